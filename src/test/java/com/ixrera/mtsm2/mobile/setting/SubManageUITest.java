/*
 * Exercises SubManageUI against the StandIns MTS server. Setup gives corp 755800300 a firstIvr
 * text, and each test waits for that text in ivr_content as the sign the page has loaded. A test
 * picks a page by clicking a child of lllayout by index and adds extension 801 by answering the
 * SelectorUI3 request with choose801. It then sets that page's fields, presses the page's OK
 * button and waits for the success toast before reading the server's records. The pages live in
 * one activity, so a value picked on one page can be checked against another.
 */
package com.ixrera.mtsm2.mobile.setting;

import static com.ixrera.mtsm2.mobile.setting.CorpAdminUITest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.ixrera.mtsm2.mobile.contact.ContactSelectorResult;
import com.ixrera.mtsm2.mobile.contact.SelectorUI3;
import com.yiqiao.app.R;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.obvelia.mtsm.ui.StandIns;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Function management: the voice navigation page and the call class of chosen extensions. */
@RunWith(RobolectricTestRunner.class)
public class SubManageUITest {

	@Before
	public void signedIn() throws Exception {
		SettingTestSupport.signIn();
		// Puts a known text into the field that feeds ivr_content, giving the tests a way to see
		// when loading has finished.
		StandIns.mts.first("corps", "id", 755800300).put("firstIvr", "欢迎致电");
	}

	@After
	public void stop() {
		SettingTestSupport.stop();
	}

	/** The contact selector answers with 张三 on extension 801. */
	private static void choose801(SubManageUI manage, Intent selector) {
		// The result travels in the datas extra through putCharSequenceArrayListExtra, so
		// ContactSelectorResult has to be a CharSequence for the list to accept it.
		ContactSelectorResult chosen = new ContactSelectorResult();
		chosen.setName("张三");
		chosen.setTel("801");
		ArrayList<CharSequence> datas = new ArrayList<CharSequence>();
		datas.add(chosen);
		shadowOf(manage).receiveResult(selector, Activity.RESULT_OK, new Intent().putCharSequenceArrayListExtra("datas", datas));
	}

	@Test
	public void chosenExtensionsGetTheCheckedCallClass() throws Exception {
		SubManageUI manage = Robolectric.setupActivity(SubManageUI.class);
		StandIns.waitFor(() -> "欢迎致电".equals(((EditText) manage.findViewById(R.id.ivr_content)).getText().toString()));

		((LinearLayout) manage.findViewById(R.id.lllayout)).getChildAt(1).performClick();
		// Selecting child 1, the call-class page, must leave its add button visible.
		assertEquals(View.VISIBLE, manage.findViewById(R.id.add).getVisibility());
		manage.findViewById(R.id.add).performClick();
		Intent selector = shadowOf(manage).getNextStartedActivity();
		assertEquals(SelectorUI3.class.getName(), selector.getComponent().getClassName());
		choose801(manage, selector);
		// After one extension is chosen, the count label reads 1记录.
		assertEquals("1记录", text(manage, R.id.countquanxian));

		((RadioButton) manage.findViewById(R.id.sub_guonei)).setChecked(true);
		// With sub_guonei checked, OK sends the call class for 801, and the assert below expects
		// CLASS 1002.
		manage.findViewById(R.id.btn_ok2).performClick();
		StandIns.waitFor(() -> "请求发送成功。".equals(ShadowToast.getTextOfLatestToast()));
		// assertEquals boxes 1002 as an Integer, so it passes only if the server keeps CLASS as an
		// Integer, not as a Long or a String.
		assertEquals(1002, StandIns.mts.first("Subnumber", "SUBNUB", "801").get("CLASS"));
	}

	@Test
	public void alarmKeepsItsOwnDateAfterABillingDateIsPicked() throws Exception {
		SubManageUI manage = Robolectric.setupActivity(SubManageUI.class);
		StandIns.waitFor(() -> "欢迎致电".equals(((EditText) manage.findViewById(R.id.ivr_content)).getText().toString()));

		((LinearLayout) manage.findViewById(R.id.lllayout)).getChildAt(3).performClick();
		manage.findViewById(R.id.add).performClick();
		Intent selector = shadowOf(manage).getNextStartedActivity();
		choose801(manage, selector);
		manage.findViewById(R.id.setDate).performClick();
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Months are zero-based in DatePickerDialog, so month 0 is January and the label reads
		// 2030-01-15.
		date.updateDate(2030, 0, 15);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		manage.findViewById(R.id.setTime).performClick();
		TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
		// Hour 9 and minute 5 are shown as 09:05 and, per the asserts at the end, sent as 0905.
		time.updateTime(9, 5);
		time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		StandIns.waitFor(() -> "2030-01-15".equals(text(manage, R.id.setDate)) && "09:05".equals(text(manage, R.id.setTime)));

		// the enterprise billing page's start date, picked before the alarm is sent
		((LinearLayout) manage.findViewById(R.id.lllayout)).getChildAt(4).performClick();
		// setDate21 sits on child 4. Picking 2030-01-01 here must not replace the alarm page's
		// 2030-01-15.
		manage.findViewById(R.id.setDate21).performClick();
		DatePickerDialog start = (DatePickerDialog) ShadowDialog.getLatestDialog();
		start.updateDate(2030, 0, 1);
		start.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		StandIns.waitFor(() -> "2030-01-01".equals(text(manage, R.id.setDate21)));

		((LinearLayout) manage.findViewById(R.id.lllayout)).getChildAt(3).performClick();
		// Back on the alarm page, sending must still use the alarm's own date. This shows the two
		// date pickers keep separate values.
		manage.findViewById(R.id.btn_ok3).performClick();
		StandIns.waitFor(() -> "请求发送成功。".equals(ShadowToast.getTextOfLatestToast()));
		// TimerAlm stores DAY as yyyy-MM-dd and TIME as HHmm, without the colon.
		assertEquals("2030-01-15", StandIns.mts.first("TimerAlm", "SUBNUB", "801").get("DAY"));
		assertEquals("0905", StandIns.mts.first("TimerAlm", "SUBNUB", "801").get("TIME"));
	}
}
