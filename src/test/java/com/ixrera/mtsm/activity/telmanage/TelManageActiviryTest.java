/*
 * Exercises TelManageActiviry and the two screens its rows open: LinePhoneManageActivity from the
 * trunk at row 1 and SubManageActivity from an extension row. Each test starts the MtsServer,
 * keeps its corps row 755800300 in corp so it can be changed before a screen loads, and signs in.
 * The helpers read a row as "left=right" text, tap a row and return the intent it started, pick
 * the first entry of a list dialog, and run an EditInputDetailActivity themselves, handing its
 * result back to the calling screen with receiveResult. Child screens are built from the returned
 * intents with Robolectric.buildActivity.
 */
package com.ixrera.mtsm.activity.telmanage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ixrera.mtsm.activity.detail.EditInputDetailActivity;
import com.ixrera.util.SharePreferenceUtil;
import com.yiqiao.app.R;

import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.obvelia.mtsm.ui.MtsmApplication;
import org.obvelia.mtsm.ui.StandIns;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.mts.MtsServer;

/**
 * The communication manager's main screen (GetCorpInfo, getCorpSub, ListIadSipSubNumber): the trunk
 * row opens the trunk setup (GetMtsAid, ListSipSvrGrp, SetMtsCorp_Sip), an extension row the
 * binding of that extension (AddIadSipSub, UpdSipSub, UpdSipSubPswd).
 */
@RunWith(RobolectricTestRunner.class)
public class TelManageActiviryTest {

	/**
	 * The tests read saved fields back from this same map after a save, so it is used as the
	 * server's stored corp row, and changes put into it show up when a screen next loads.
	 */
	private Map<String, Object> corp;

	@Before
	public void signedInCommManager() throws Exception {
		StandIns.mts();
		corp = StandIns.mts.first("corps", "id", 755800300);
		SharePreferenceUtil sp = StandIns.signIn();
	}

	@After
	public void stop() {
		StandIns.stop();
	}

	@Test
	public void theListShowsTheTrunkAndEachExtensionWithItsNumber() throws Exception {
		TelManageActiviry tel = telManage();
		// Row 1 is the trunk with its number, and row 3 the heading of the extension columns.
		assertEquals("总机号码=075586000000", row(tel, 1));
		assertEquals("分机短号=分机长号", row(tel, 3));
		// position throws an AssertionError if no row reads "801=801".
		position(tel, "801=801");
		assertEquals("退出", ((TextView) tel.findViewById(R.id.new_actionbar_text)).getText().toString());
	}

	@Test
	public void openingATrunkStoresCarrierAreaNumberAndPassword() throws Exception {
		// With mtsAid and lineGrp at -1 and no lineArea, linePhone or linePwd, the trunk row reads
		// 点击编辑, as the next assertion checks.
		corp.put("mtsAid", -1);
		corp.put("lineGrp", -1);
		corp.remove("lineArea");
		corp.remove("linePhone");
		corp.remove("linePwd");
		TelManageActiviry tel = telManage();
		assertEquals("总机号码=点击编辑", row(tel, 1));
		// click returns the intent the tap started, and the trunk screen is built from it by hand.
		LinePhoneManageActivity line = Robolectric.buildActivity(LinePhoneManageActivity.class, click(tel, 1)).setup().get();
		StandIns.waitFor(() -> "运营商=请选择".equals(row(line, 1)));

		// Rows 1 and 2 each open a list dialog; taking the first entry gives carrier 本机 and area
		// 默认中继组.
		click(line, 1);
		chooseFirst(line);
		StandIns.waitFor(() -> "运营商=本机".equals(row(line, 1)));
		click(line, 2);
		chooseFirst(line);
		StandIns.waitFor(() -> "地区=默认中继组".equals(row(line, 2)));
		// Rows 4 and 5 open an EditInputDetailActivity; type fills it, saves, and feeds the result
		// back to line.
		type(line, click(line, 4), "075586001111");
		type(line, click(line, 5), "line-secret");
		StandIns.waitFor(() -> "密码=line-secret".equals(row(line, 5)));

		line.findViewById(R.id.actionbar_save).performClick();
		StandIns.waitFor(line::isFinishing);
		assertEquals("开通成功", ShadowToast.getTextOfLatestToast());
		assertEquals(Activity.RESULT_OK, shadowOf(line).getResultCode());
		// Picking the first carrier and the first area stores 1 in both mtsAid and lineGrp.
		assertEquals(1, corp.get("mtsAid"));
		assertEquals(1, corp.get("lineGrp"));
		assertEquals("默认中继组", corp.get("lineArea"));
		assertEquals("075586001111", corp.get("linePhone"));
		assertEquals("line-secret", corp.get("linePwd"));
	}

	@Test
	public void aTrunkIsNotOpenedWithoutItsCarrierOrItsArea() throws Exception {
		// a corp without a carrier has mtsAid 0
		corp.put("mtsAid", 0);
		TelManageActiviry tel = telManage();
		LinePhoneManageActivity line = Robolectric.buildActivity(LinePhoneManageActivity.class, click(tel, 1)).setup().get();
		StandIns.waitFor(() -> "运营商=请选择".equals(row(line, 1)));
		line.findViewById(R.id.actionbar_save).performClick();
		// The toast is checked straight after the click with no wait, so this check happens before
		// anything is sent to the server.
		assertEquals("请选择运营商", ShadowToast.getTextOfLatestToast());

		// a carrier and a stored line group, but no area name
		corp.put("mtsAid", 1);
		corp.remove("lineArea");
		// A new main screen is opened so the trunk page loads the corp as it is now, with a
		// carrier and no area name.
		TelManageActiviry again = telManage();
		LinePhoneManageActivity area = Robolectric.buildActivity(LinePhoneManageActivity.class, click(again, 1)).setup().get();
		// Both rows must have loaded before save is pressed, or the wrong check could fire.
		StandIns.waitFor(() -> "运营商=本机".equals(row(area, 1)) && "地区=请选择".equals(row(area, 2)));
		area.findViewById(R.id.actionbar_save).performClick();
		assertEquals("请选择运地区", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void bindingANewExtensionNeedsItsPasswordTyped() throws Exception {
		// Extension 802 with an empty ACCTERM and PASWD, so it has no binding and no password yet.
		StandIns.mts.insert("Subnumber", MtsServer.map("CORPID", 755800300, "SUBNUB", "802", "NAME", "", "CPG", 0, "CLAZZ", 1, "CLASS", 1,
				"SERVICE", 0, "SEQ_ID", 2, "SUBLNUB", "", "DNTYPE", 0, "ACCTERM", "", "PASWD", ""));
		TelManageActiviry tel = telManage();
		// With an empty long number the row reads "802=".
		int row = position(tel, "802=");
		SubManageActivity sub = Robolectric.buildActivity(SubManageActivity.class, click(tel, row)).setup().get();
		StandIns.waitFor(() -> "密码=".equals(row(sub, 5)));
		type(sub, click(sub, 3), "13900000002");
		StandIns.waitFor(() -> "电话号码=13900000002".equals(row(sub, 3)));

		sub.findViewById(R.id.actionbar_save).performClick();
		assertEquals("密码不可为空", ShadowToast.getTextOfLatestToast());
		// The refused save leaves ACCTERM on the server unchanged.
		assertEquals("", StandIns.mts.first("Subnumber", "SUBNUB", "802").get("ACCTERM"));

		type(sub, click(sub, 5), "pw802");
		StandIns.waitFor(() -> "密码=pw802".equals(row(sub, 5)));
		sub.findViewById(R.id.actionbar_save).performClick();
		StandIns.waitFor(sub::isFinishing);
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
		Map<String, Object> bound = StandIns.mts.first("Subnumber", "SUBNUB", "802");
		assertEquals("13900000002", bound.get("ACCTERM"));
		assertEquals("pw802", bound.get("PASWD"));
	}

	@Test
	public void aBoundExtensionKeepsItsPasswordWhenOnlyTheNumberChanges() throws Exception {
		TelManageActiviry tel = telManage();
		SubManageActivity sub = Robolectric.buildActivity(SubManageActivity.class, click(tel, position(tel, "801=801"))).setup().get();
		// A bound extension shows its password masked; the test never types a new one.
		StandIns.waitFor(() -> "密码=******".equals(row(sub, 5)));
		type(sub, click(sub, 3), "13900000001");
		StandIns.waitFor(() -> "电话号码=13900000001".equals(row(sub, 3)));
		sub.findViewById(R.id.actionbar_save).performClick();
		StandIns.waitFor(sub::isFinishing);
		Map<String, Object> bound = StandIns.mts.first("Subnumber", "SUBNUB", "801");
		assertEquals("13900000001", bound.get("ACCTERM"));
		// The stored password stays "801-sip" when only the phone number was changed.
		assertEquals("801-sip", bound.get("PASWD"));
	}

	/** The screen DownloadingDataUI opens for a communication manager, once its list is there. */
	private static TelManageActiviry telManage() throws Exception {
		// The screen is opened with isMainActivity set to true.
		Intent intent = new Intent(MtsmApplication.getInstance(), TelManageActiviry.class).putExtra("isMainActivity", true);
		TelManageActiviry tel = Robolectric.buildActivity(TelManageActiviry.class, intent).setup().get();
		// More than four rows means the trunk and at least one extension have loaded.
		StandIns.waitFor(() -> list(tel).getAdapter().getCount() > 4);
		return tel;
	}

	private static ListView list(Activity a) {
		return (ListView) a.findViewById(R.id.listview);
	}

	/** A row as the screen shows it: "left=right". */
	private static String row(Activity a, int position) {
		ListView list = list(a);
		// A position past the end reads as null, so a wait on that row keeps waiting instead of
		// failing.
		if (position >= list.getAdapter().getCount()) {
			return null;
		}
		// getView with a null convertView builds a new view, so the text comes from the adapter's
		// current data.
		View v = list.getAdapter().getView(position, null, list);
		// A row view without a left_text reads as an empty string.
		if (v.findViewById(R.id.left_text) == null) {
			return "";
		}
		return ((TextView) v.findViewById(R.id.left_text)).getText() + "=" + ((TextView) v.findViewById(R.id.right_text)).getText();
	}

	private static int position(Activity a, String row) {
		for (int i = 0; i < list(a).getAdapter().getCount(); i++) {
			if (row.equals(row(a, i))) {
				return i;
			}
		}
		throw new AssertionError("no row " + row);
	}

	/** Taps a row; returns the screen it opened. */
	private static Intent click(Activity a, int position) {
		// The click has no view; position is passed as both position and id.
		list(a).performItemClick(null, position, position);
		// getNextStartedActivity takes the intent off the queue, so each tap returns only the
		// screen it started.
		return shadowOf(a).getNextStartedActivity();
	}

	/** Picks the first entry of the ListViewDialog the tap opened. */
	private static void chooseFirst(Activity a) {
		// The looper is run until idle so the dialog the tap asked for is showing before it is
		// read.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		dialog.getListView().performItemClick(null, 0, 0);
		// Running the looper again lets the pick take effect, so the dialog is closed by the next
		// line.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
	}

	/** Types a value into the EditInputDetailActivity the row opened and saves it there. */
	private static void type(Activity a, Intent edit, String value) {
		// Guards that the tapped row really opened the text editor.
		assertEquals(EditInputDetailActivity.class.getName(), edit.getComponent().getClassName());
		EditInputDetailActivity input = Robolectric.buildActivity(EditInputDetailActivity.class, edit).setup().get();
		((TextView) input.findViewById(R.id.new_editdetail_input)).setText(value);
		input.findViewById(R.id.new_editdetail_save).performClick();
		// The editor's result code and data are handed to the calling screen as the result for
		// that same intent.
		shadowOf(a).receiveResult(edit, shadowOf(input).getResultCode(), shadowOf(input).getResultIntent());
	}
}
