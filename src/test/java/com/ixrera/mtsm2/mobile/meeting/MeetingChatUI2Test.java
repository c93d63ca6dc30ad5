/*
 * Drives MeetingChatUI2 under Robolectric after ChatTestSupport.loginToMain and checks the outcome
 * in StandIns.mts rows, in the local ConfDao and in the views. startNewMeeting is the shared path:
 * it sets WiFi, names the meeting, returns one chosen contact through the member strip's selector
 * and confirms the start dialog. The whiteboard tests call StandIns.whiteboard before any meeting
 * starts and then open the board in the sliding drawer. Server work ends asynchronously, so each
 * result is polled with StandIns.waitFor.
 */
package com.ixrera.mtsm2.mobile.meeting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ixrera.mts.mobile.persistence.dao.ConfDao;
import com.ixrera.mtsm.activity.MainActivity;
import com.ixrera.mtsm.mvp.meetingchat.MeetingChatViewTest;
import com.ixrera.mtsm2.mobile.BroadcastManager;
import com.ixrera.mtsm2.mobile.ChatTestSupport;
import com.ixrera.mtsm2.mobile.contact.ContactSelectorResult;
import com.ixrera.mtsm2.mobile.ui.HorizontalListView;
import com.yiqiao.app.R;

import java.util.ArrayList;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.obvelia.mtsm.ui.StandIns;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/**
 * MeetingChatUI2: a new meeting, as the address list's 会议 opens it (a member is chosen and the
 * meeting starts), an ended meeting restarted, and their whiteboard on the whiteboard stand-in
 * that the MTS stand-in names.
 */
@RunWith(RobolectricTestRunner.class)
public class MeetingChatUI2Test {

	@After
	public void stop() {
		ChatTestSupport.stop();
	}

	@Test
	public void aChosenMemberIsInTheNewMeeting() throws Exception {
		MainActivity main = ChatTestSupport.loginToMain();
		startNewMeeting(main, "碰头会");
		// The Conf row exists only after the start request reaches the server, so the test waits
		// for it by name before reading its ID.
		StandIns.waitFor(() -> StandIns.mts.first("Conf", "name", "碰头会") != null);
		Map<String, Object> conf = StandIns.mts.first("Conf", "name", "碰头会");
		// The member row must match both the new meeting's ID and the phone number that
		// startNewMeeting gave the chosen contact.
		assertNotNull(StandIns.mts.first("ConfUser", "confid", conf.get("ID"), "tel", "13900000000"));
	}

	@Test
	public void theWhiteboardOfANewMeetingOpensOnTheServerThatGetConfigNames() throws Exception {
		MainActivity main = ChatTestSupport.loginToMain();
		StandIns.whiteboard();
		MeetingChatUI2 ui = startNewMeeting(main, "评审会");
		// the name is fixed once the meeting exists
		StandIns.waitFor(() -> !ui.findViewById(R.id.meetingName).isEnabled());
		ui.findViewById(R.id.add_white_board).performClick();
		final View board = ui.getFragmentManager().findFragmentById(R.id.sliding_content).getView();
		// An info line ending in "(1/1)" is the same loaded-board sign that
		// MeetingWhiteboardFragmentTest.showPage checks.
		StandIns.waitFor(() -> ((TextView) board.findViewById(R.id.TV_Info)).getText().toString().endsWith("(1/1)"));
		// and closes again
		ui.findViewById(R.id.add_white_board).performClick();
		assertEquals(View.GONE, ui.findViewById(R.id.slidingdrawer).getVisibility());
	}

	@Test
	public void theWhiteboardButtonOpensNothingBeforeTheMeetingExists() throws Exception {
		MainActivity main = ChatTestSupport.loginToMain();
		// The activity is built from a bare intent with no name, no members and no start, so no
		// meeting exists.
		MeetingChatUI2 ui = Robolectric.buildActivity(MeetingChatUI2.class, new Intent(main, MeetingChatUI2.class)).setup().get();
		ui.findViewById(R.id.add_white_board).performClick();
		// Neither the first click nor the second opens the drawer, so with no meeting the button
		// does not toggle it.
		assertEquals(View.GONE, ui.findViewById(R.id.slidingdrawer).getVisibility());
		ui.findViewById(R.id.add_white_board).performClick();
		assertEquals(View.GONE, ui.findViewById(R.id.slidingdrawer).getVisibility());
	}

	@Test
	public void theWhiteboardOfARestartedMeetingOpensOnTheServerThatGetConfigNames() throws Exception {
		MainActivity main = ChatTestSupport.loginToMain();
		StandIns.whiteboard();
		// a meeting started on MeetingManageUI, which fetches no config; the server then ends it
		final Map<String, Object> conf = MeetingChatViewTest.startMeeting(main, "复盘会");
		final int mid = ((Number) conf.get("mid")).intValue();
		// Writing state 2 into the server's row is how the test ends the meeting; the app's copy
		// learns of it only through the message below.
		conf.put("state", 2);
		ChatTestSupport.messageFromColleague(2097680, mid, conf.get("ID"), "复盘会");
		// The colleague's message and receiveMsg together carry the change to the app; the wait
		// below confirms that ConfDao's copy reached state 2.
		BroadcastManager.receiveMsg("0");
		StandIns.waitFor(() -> new ConfDao().getByMid(mid).getState() == 2);

		wifi(main);
		Intent intent = new Intent(main, MeetingChatUI2.class);
		// The tid extra, the mid as a string, makes the screen reopen the ended meeting instead of
		// a blank one.
		intent.putExtra("tid", String.valueOf(mid));
		MeetingChatUI2 ui = Robolectric.buildActivity(MeetingChatUI2.class, intent).setup().get();
		ui.findViewById(R.id.restart_btn).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		StandIns.waitFor(() -> "会议发起成功。".equals(ShadowToast.getTextOfLatestToast()));
		// the app's meeting runs again, under its name
		StandIns.waitFor(() -> new ConfDao().getByMid(mid).getState() == 1 && "复盘会".equals(new ConfDao().getByMid(mid).getName()));
		ui.findViewById(R.id.add_white_board).performClick();
		final View board = ui.getFragmentManager().findFragmentById(R.id.sliding_content).getView();
		StandIns.waitFor(() -> ((TextView) board.findViewById(R.id.TV_Info)).getText().toString().endsWith("(1/1)"));
	}

	/** A new meeting as the address list's 会议 opens it: named, 李四 chosen, started (over WiFi, without recording). */
	private static MeetingChatUI2 startNewMeeting(MainActivity main, String name) {
		wifi(main);
		MeetingChatUI2 ui = Robolectric.buildActivity(MeetingChatUI2.class, new Intent(main, MeetingChatUI2.class)).setup().get();
		((EditText) ui.findViewById(R.id.meetingName)).setText(name);

		// the strip's last cell chooses members
		HorizontalListView strip = (HorizontalListView) ui.findViewById(R.id.horizon_listview);
		// The add cell is the last position; with three cells, for example, add is 2.
		int add = strip.getAdapter().getCount() - 1;
		strip.performItemClick(strip.getAdapter().getView(add, null, strip), add, add);
		Intent selector = shadowOf(ui).getNextStartedActivity();
		ContactSelectorResult lisi = new ContactSelectorResult();
		lisi.setName("李四");
		lisi.setTel("13900000000");
		ArrayList<CharSequence> chosen = new ArrayList<CharSequence>();
		chosen.add(lisi);
		// RESULT_OK with the "datas" list hands the chosen contact back as if the selector had
		// returned it.
		shadowOf(ui).receiveResult(selector, Activity.RESULT_OK, new Intent().putCharSequenceArrayListExtra("datas", chosen));

		ui.findViewById(R.id.start_btn).performClick();
		// The start button raises a dialog, and its negative button is answered to go ahead.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		return ui;
	}

	/** The meeting is started over WiFi only. */
	private static void wifi(Context context) {
		// Replaces the shadow ConnectivityManager's active network with a connected WiFi one
		// before the activity is built, so the start that follows finds WiFi.
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
	}
}
