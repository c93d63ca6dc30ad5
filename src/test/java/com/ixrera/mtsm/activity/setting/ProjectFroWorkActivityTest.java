/*
 * Robolectric test of the work-type settings screen. A user who is not an admin pressing edit only
 * gets a toast; once the admin flag is set in shared preferences, edit opens
 * EditProjectFroWorkActivity. A new name is entered on EditStringActivity and its result is passed
 * back by hand, after which the list grows and the server holds the new type. A second name's
 * result is then delivered with the server closed, and the test expects a failure toast and the
 * latest dialog no longer showing.
 */
package com.ixrera.mtsm.activity.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixrera.mtsm.activity.oa.OrderTestSupport;
import com.ixrera.mtsm.utils.UIUtils;
import com.yiqiao.app.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.obvelia.mtsm.ui.MtsmApplication;
import org.obvelia.mtsm.ui.StandIns;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** 工作项目: the corp's order categories; an admin adds one, and a refresh that fails closes its dialog. */
@RunWith(RobolectricTestRunner.class)
public class ProjectFroWorkActivityTest {

	@After
	public void stop() throws Exception {
		// Runs after each test, failed ones included.
		OrderTestSupport.stop();
	}

	@Test
	public void anAdminAddsAWorkType() throws Exception {
		OrderTestSupport.loginToMain();
		// ServiceFragment's row 工作项目 starts it so
		final ProjectFroWorkActivity work = Robolectric.buildActivity(ProjectFroWorkActivity.class,
				new Intent(UIUtils.getContext(), ProjectFroWorkActivity.class)).setup().get();
		final ListView types = (ListView) work.findViewById(R.id.list);
		// The seeded company has a single type, 维修.
		OrderTestSupport.waitFor(() -> types.getCount() == 1);
		assertEquals("维修", ((TextView) types.getAdapter().getView(0, null, types).findViewById(R.id.title)).getText());
		work.findViewById(R.id.edit).performClick();
		// The admin check reads shared preferences, so the flag is set there before the second
		// try.
		assertEquals(true, ShadowToast.showedToast("不是管理员无法编辑"));

		MtsmApplication.getSharePreferenceUtil().setADMIN(true);
		work.findViewById(R.id.edit).performClick();
		EditProjectFroWorkActivity edit = (EditProjectFroWorkActivity) OrderTestSupport.follow(work, EditProjectFroWorkActivity.class);
		final ListView editList = (ListView) edit.findViewById(R.id.list);
		// With one type the edit list has two rows, and row 1 creates a new type; after adding,
		// the new type sits at row 1 and the create row moves to row 2, as the taps below show.
		assertEquals(2, editList.getCount());
		editList.getAdapter().getView(1, null, editList).performClick();
		// peek leaves the started intent in place for follow, and keeps it so the result can be
		// routed back.
		Intent toString = shadowOf(edit).peekNextStartedActivityForResult().intent;
		EditStringActivity name = (EditStringActivity) OrderTestSupport.follow(edit, EditStringActivity.class);
		((EditText) name.findViewById(R.id.new_editdetail_input)).setText("保洁");
		name.findViewById(R.id.new_editdetail_save).performClick();
		OrderTestSupport.waitFor(() -> name.isFinishing());
		// The edit screen gets the name screen's result code and intent by hand, as the runner
		// does not pass them on.
		shadowOf(edit).receiveResult(toString, shadowOf(name).getResultCode(), shadowOf(name).getResultIntent());
		OrderTestSupport.waitFor(() -> editList.getCount() == 3);
		assertEquals("保洁", ((TextView) editList.getAdapter().getView(1, null, editList).findViewById(R.id.title)).getText());
		assertNotNull(StandIns.mts.first("OrderClass", "corpid", OrderTestSupport.CORP, "typename", "保洁"));

		// the network drops once the next type is saved: the refresh fails, and its dialog closes
		editList.getAdapter().getView(2, null, editList).performClick();
		Intent toString2 = shadowOf(edit).peekNextStartedActivityForResult().intent;
		EditStringActivity name2 = (EditStringActivity) OrderTestSupport.follow(edit, EditStringActivity.class);
		((EditText) name2.findViewById(R.id.new_editdetail_input)).setText("绿化");
		name2.findViewById(R.id.new_editdetail_save).performClick();
		OrderTestSupport.waitFor(() -> name2.isFinishing());
		// Closed after the second name is saved and before its result reaches the edit screen, so
		// the refresh that follows runs without a server.
		StandIns.mts.close();
		shadowOf(edit).receiveResult(toString2, shadowOf(name2).getResultCode(), shadowOf(name2).getResultIntent());
		OrderTestSupport.waitFor(() -> ShadowToast.showedToast("刷新失败"));
		// The latest dialog must be closed after the failure rather than left on screen.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}
}
