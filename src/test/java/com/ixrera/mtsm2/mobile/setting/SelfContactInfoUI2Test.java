/*
 * After sign-in, the person list, the much-info list and the info types are downloaded before
 * either screen opens. The first test reads SelfContactInfoUI2's rows from its adapter. The second
 * goes through SelfSettingUI: the name is edited in InputValueUI, whose result is passed back by
 * hand, and the password in UpdPwdUI, checked against the server's account row and the
 * preferences.
 */
package com.ixrera.mtsm2.mobile.setting;

import static com.ixrera.mtsm2.mobile.setting.CorpAdminUITest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixrera.mts.mobile.util.Tools;
import com.ixrera.util.MD5;
import com.yiqiao.app.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.obvelia.mtsm.ui.MtsmApplication;
import org.obvelia.mtsm.ui.StandIns;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Own info (the synced contact fields of the signed-in person) and own settings (name, password). */
@RunWith(RobolectricTestRunner.class)
public class SelfContactInfoUI2Test {

	@Before
	public void signedInWithTheAddressBook() throws Exception {
		SettingTestSupport.signIn();
		Tools.sychPersonZip(755800300);
		Tools.sychMuchInfoZip(755800300);
		Tools.sychInfoType(755800300);
	}

	@After
	public void stop() {
		SettingTestSupport.stop();
	}

	@Test
	public void ownInfoListsTheExtensionRowsFirstThenTheOtherFields() throws Exception {
		SelfContactInfoUI2 self = Robolectric.setupActivity(SelfContactInfoUI2.class);
		ListView list = (ListView) self.findViewById(R.id.lv_muchinfo);
		// More than three rows means that rows beyond the three extension rows have loaded.
		StandIns.waitFor(() -> list.getAdapter().getCount() > 3);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			// The "" makes + join the two CharSequences as strings, so "分机:" and "801" become
			// "分机:801".
			rows.add(((TextView) row.findViewById(R.id.typename)).getText() + "" + ((TextView) row.findViewById(R.id.info)).getText());
		}
		// The three extension rows come first, each with an empty info.
		assertEquals("[移动分机:, 固定分机:, CTI分机:]", rows.subList(0, 3).toString());
		assertTrue(rows.toString(), rows.contains("手机:13800000000") && rows.contains("分机:801"));
	}

	@Test
	public void ownSettingsChangeTheNameAndThePassword() throws Exception {
		// This row map is read again after the edits, so the assertions expect the server's
		// updates to appear in it.
		Map<String, Object> account = StandIns.mts.first("accounts", "account", "13800000000");
		SelfSettingUI settings = Robolectric.setupActivity(SelfSettingUI.class);
		settings.findViewById(R.id.self_name_row).performClick();
		Intent nameIntent = shadowOf(settings).getNextStartedActivity();
		InputValueUI input = Robolectric.buildActivity(InputValueUI.class, nameIntent).setup().get();
		((EditText) input.findViewById(R.id.contact_group_add_tv)).setText("张三丰");
		input.findViewById(R.id.contact_group_add_commit_btn).performClick();
		// The commit finishes InputValueUI; the test waits until it is finishing before taking its
		// result.
		StandIns.waitFor(input::isFinishing);
		// Robolectric does not pass results between activities by itself, so InputValueUI's code
		// and intent are handed to the settings screen here.
		shadowOf(settings).receiveResult(nameIntent, shadowOf(input).getResultCode(), shadowOf(input).getResultIntent());
		assertEquals("张三丰", text(settings, R.id.self_name));
		assertEquals("张三丰", account.get("name"));

		settings.findViewById(R.id.self_pwd_row).performClick();
		UpdPwdUI pwd = Robolectric.buildActivity(UpdPwdUI.class, shadowOf(settings).getNextStartedActivity()).setup().get();
		((EditText) pwd.findViewById(R.id.old_mm)).setText("123456");
		((EditText) pwd.findViewById(R.id.new_mm1)).setText("654321");
		((EditText) pwd.findViewById(R.id.new_mm2)).setText("654321");
		pwd.findViewById(R.id.submit).performClick();
		StandIns.waitFor(() -> "修改成功!".equals(ShadowToast.getTextOfLatestToast()));
		// The server keeps the password as the uppercase MD5 hex of the new text, while the
		// preferences keep the plain text.
		assertEquals(new MD5("654321").compute().toUpperCase(), account.get("pwd"));
		assertEquals("654321", MtsmApplication.getSharePreferenceUtil().getPassword());
	}
}
