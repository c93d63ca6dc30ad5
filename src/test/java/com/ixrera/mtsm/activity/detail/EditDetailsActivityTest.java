package com.ixrera.mtsm.activity.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.ixrera.mtsm.activity.oa.OrderTestSupport;
import com.ixrera.mtsm.utils.UIUtils;
import com.yiqiao.app.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.obvelia.mtsm.ui.MtsmApplication;
import org.obvelia.mtsm.ui.StandIns;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A person's details, edited by an admin one item at a time (SetPersonInfo2), then shown again. */
@RunWith(RobolectricTestRunner.class)
public class EditDetailsActivityTest {

	@After
	public void stop() throws Exception {
		OrderTestSupport.stop();
	}

	@Test
	public void anAdminRenamesAColleague() throws Exception {
		OrderTestSupport.loginToMain();
		// Marks the signed-in account as admin, the role this edit flow is tested for.
		MtsmApplication.getSharePreferenceUtil().setADMIN(true);
		// the address list and the order screen's avatars open it so
		Intent intent = new Intent(UIUtils.getContext(), DetailsActivity.class);
		// Person 22 is 李四, the colleague that OrderTestSupport.server seeds.
		intent.putExtra("personId", "22");
		intent.putExtra("bookid", "-1");
		DetailsActivity details = Robolectric.buildActivity(DetailsActivity.class, intent).setup().get();
		final ListView shown = (ListView) details.findViewById(R.id.new_details_content);
		OrderTestSupport.waitFor(() -> texts(shown).contains("李四"));
		details.findViewById(R.id.new_details_edit).performClick();
		// Kept for the receiveResult at the end, which needs the request intent the edit screen
		// was started with.
		Intent toEdit = shadowOf(details).peekNextStartedActivityForResult().intent;
		final EditDetailsActivity edit = (EditDetailsActivity) OrderTestSupport.follow(details, EditDetailsActivity.class);
		final ListView rows = (ListView) edit.findViewById(R.id.edit_details_list);
		OrderTestSupport.waitFor(() -> rows.getCount() > 0);
		// Passing all texts as the message shows what was listed if the check fails.
		assertTrue(texts(rows).toString(), texts(rows).containsAll(Arrays.asList("姓名", "李四", "部门", "办公室")));

		// Row 0 is the name row; the input screen it opens is checked for 李四 below.
		rows.performItemClick(null, 0, 0);
		Intent toInput = shadowOf(edit).peekNextStartedActivityForResult().intent;
		final EditInputDetailActivity input = (EditInputDetailActivity) OrderTestSupport.follow(edit, EditInputDetailActivity.class);
		assertEquals("李四", ((EditText) input.findViewById(R.id.new_editdetail_input)).getText().toString());
		((EditText) input.findViewById(R.id.new_editdetail_input)).setText("李思");
		input.findViewById(R.id.new_editdetail_save).performClick();
		OrderTestSupport.waitFor(() -> input.isFinishing());
		// The server already holds the new name before any result is handed back.
		assertEquals("李思", StandIns.mts.first("Person", "PID", 22).get("NAME"));

		shadowOf(edit).receiveResult(toInput, shadowOf(input).getResultCode(), shadowOf(input).getResultIntent());
		OrderTestSupport.waitFor(() -> texts(rows).contains("李思"));
		// Finishing the edit screen must leave RESULT_OK, which details relies on to reload.
		edit.finish();
		assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
		shadowOf(details).receiveResult(toEdit, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
		OrderTestSupport.waitFor(() -> texts(shown).contains("李思"));
	}

	/**
	 * Builds each row's view fresh from the adapter and joins their visible texts in row order. An
	 * empty list gives an empty result.
	 */
	private static List<String> texts(ListView rows) {
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < rows.getCount(); i++) {
			texts.addAll(OrderTestSupport.texts(rows.getAdapter().getView(i, null, rows)));
		}
		return texts;
	}
}
