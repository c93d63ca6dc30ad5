/*
 * Drives the extension settings screens against the StandIns MTS server. Each test signs in and
 * takes the server's Subnumber row for extension 801 as a live map: fields put into it before an
 * activity starts are what that activity loads, and the screens' updates are read back from the
 * same map. SubFunUI shows the row and opens CallDivertUI. CallDivertUI shows the DIVERT fields
 * and saves a typed number through InputDialog. VoiceMailBoxUI switches the mailbox and keeps its
 * schedules in MtsmApplication.voiceMailBoxSettings. Requests finish off the main thread, so
 * checks that follow an action go through StandIns.waitFor.
 */
package com.ixrera.mtsm2.mobile.setting;

import static com.ixrera.mtsm2.mobile.setting.CorpAdminUITest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.ixrera.mtsm2.mobile.ui.DeleteDialog;
import com.ixrera.mtsm2.mobile.ui.InputDialog;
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

/** The extension's functions (getSubFunction, updSubDND), its diverts and its voice mailbox. */
@RunWith(RobolectricTestRunner.class)
public class SubFunUITest {

	/**
	 * The server's row for extension 801. Seeding it before setupActivity changes what the screen
	 * shows, and the screens' writes show up in it.
	 */
	private Map<String, Object> ext;

	@Before
	public void signedIn() throws Exception {
		SettingTestSupport.signIn();
		ext = StandIns.mts.first("Subnumber", "SUBNUB", "801");
	}

	@After
	public void stop() {
		SettingTestSupport.stop();
	}

	@Test
	public void doNotDisturbIsSwitchedAndTheDivertButtonOpensTheDiverts() throws Exception {
		ext.put("DIVERT2", "13900000009");
		SubFunUI fun = Robolectric.setupActivity(SubFunUI.class);
		// Waits for the yyyx_ll section to become visible, which the test uses as the sign that
		// the functions have loaded before tx2 is read.
		StandIns.waitFor(() -> fun.findViewById(R.id.yyyx_ll).getVisibility() == View.VISIBLE);
		assertEquals("否", text(fun, R.id.tx2));
		fun.findViewById(R.id.miandarao).performClick();
		// The change is sent asynchronously, so the wait passes only once bit 0x20 of the row's
		// SERVICE value is set.
		StandIns.waitFor(() -> (((Number) ext.get("SERVICE")).intValue() & 0x20) != 0);

		fun.findViewById(R.id.ll5).performClick();
		// Robolectric records the started intent instead of launching it, so the diverts screen is
		// built from that intent by hand.
		Intent divert = shadowOf(fun).getNextStartedActivity();
		assertEquals(CallDivertUI.class.getName(), divert.getComponent().getClassName());
		CallDivertUI diverts = Robolectric.buildActivity(CallDivertUI.class, divert).setup().get();
		StandIns.waitFor(() -> "13900000009".equals(text(diverts, R.id.tx2)));
		// DIVERT1 was never seeded, so its row reads empty while the seeded DIVERT2 shows in tx2.
		assertEquals("", text(diverts, R.id.tx1));
	}

	@Test
	public void aTappedDivertIsSavedWithTheTypedNumber() throws Exception {
		ext.put("DIVERT1", "13900000001");
		CallDivertUI diverts = Robolectric.setupActivity(CallDivertUI.class);
		StandIns.waitFor(() -> "13900000001".equals(text(diverts, R.id.tx1)));
		diverts.findViewById(R.id.iv3).performClick();
		Intent ask = shadowOf(diverts).getNextStartedActivity();
		assertEquals(InputDialog.class.getName(), ask.getComponent().getClassName());
		// Answers the InputDialog as if " 13900000004 " were typed with spaces around it. The
		// asserts below expect 13900000004 trimmed, shown in tx3 and stored as DIVERT4, the field
		// behind iv3.
		shadowOf(diverts).receiveResult(ask, Activity.RESULT_OK, new Intent().putExtra("input", " 13900000004 "));
		StandIns.waitFor(() -> "13900000004".equals(text(diverts, R.id.tx3)));
		assertEquals("13900000004", ext.get("DIVERT4"));
	}

	@Test
	public void theVoiceMailboxIsSwitchedOnAndKeepsItsSchedules() throws Exception {
		VoiceMailBoxUI box = Robolectric.setupActivity(VoiceMailBoxUI.class);
		// Waits until the latest dialog, if any, is no longer showing before the switch is tapped.
		StandIns.waitFor(() -> !dialogShowing());
		box.findViewById(R.id.voicemailbox_onoff).performClick();
		// Both parts are needed: bit 0x04 of SERVICE shows the server got the change, and the
		// closed dialog shows the screen has handled the reply before the application flag is
		// read.
		StandIns.waitFor(() -> (((Number) ext.get("SERVICE")).intValue() & 0x04) != 0 && !dialogShowing());
		assertTrue(MtsmApplication.getInstance().isLiuyanlanjie());

		box.findViewById(R.id.add).performClick();
		Intent addIntent = shadowOf(box).getNextStartedActivity();
		VoiceMailBoxAddUI add = Robolectric.buildActivity(VoiceMailBoxAddUI.class, addIntent).setup().get();
		add.findViewById(R.id.onoff).performClick();
		TimePicker time = (TimePicker) add.findViewById(R.id.timePicker1);
		// Hour 7 and minute 5 appear in the list as the zero-padded 07:05.
		time.setCurrentHour(7);
		time.setCurrentMinute(5);
		add.findViewById(R.id.save_btn).performClick();
		// Delivers the add screen's result to the box by hand, because the two activities were
		// built separately and Robolectric does not pass results between them.
		shadowOf(box).receiveResult(addIntent, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
		ListView list = (ListView) box.findViewById(R.id.lv_voicemailbox);
		// Time, day type and state joined by single spaces, the same way row() builds the text.
		assertEquals("07:05 工作日 开启", row(list, 0));
		assertEquals(1, MtsmApplication.voiceMailBoxSettings.size());

		// A long press on row 0 opens DeleteDialog. Its RESULT_OK answer must empty both the
		// adapter and the shared settings list.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		Intent ask = shadowOf(box).getNextStartedActivity();
		assertEquals(DeleteDialog.class.getName(), ask.getComponent().getClassName());
		shadowOf(box).receiveResult(ask, Activity.RESULT_OK, null);
		assertEquals(0, list.getAdapter().getCount());
		assertEquals(0, MtsmApplication.voiceMailBoxSettings.size());
	}

	/**
	 * getLatestDialog returns the dialog created most recently in this test, or null when none was
	 * made.
	 */
	private static boolean dialogShowing() {
		android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		return d != null && d.isShowing();
	}

	private static String row(ListView list, int position) {
		// Builds a fresh row view from the adapter instead of reading the ListView's children,
		// which exist only after a layout pass.
		View v = list.getAdapter().getView(position, null, list);
		return ((TextView) v.findViewById(R.id.time)).getText() + " " + ((TextView) v.findViewById(R.id.day)).getText() + " "
				+ ((TextView) v.findViewById(R.id.seton)).getText();
	}
}
