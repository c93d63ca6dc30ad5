/*
 * Robolectric tests of MeetingChatView and of MeetingChatManager's member refresh. startMeeting
 * creates a meeting through MeetingManageUI and waits until the local ConfDao row has state 1;
 * openFromPersonalMessages reaches the chat screen as a user does; cell reads a label of the
 * member strip; hangUpLisi uses the first photo's menu. The tests then act on the screen and check
 * the server rows in StandIns.mts, the local DAOs, toasts and SIP events. Listener records the two
 * manager callbacks that the refresh test needs.
 */
package com.ixrera.mtsm.mvp.meetingchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.ixrera.mts.mobile.persistence.dao.ConfDao;
import com.ixrera.mts.mobile.persistence.dao.MsgP2MDao;
import com.ixrera.mts.mobile.persistence.model.MsgP2M;
import com.ixrera.mts.mobile.util.Tools;
import com.ixrera.mtsm.activity.MainActivity;
import com.ixrera.mtsm.activity.RecordByOrderType.OrdersListActivity;
import com.ixrera.mtsm.activity.oa.OrderTestSupport;
import com.ixrera.mtsm.bean.New_Address_Bean;
import com.ixrera.mtsm.protocol.bean.OnlyResult;
import com.ixrera.mtsm.widget.ChoserPersonShowSelectPhoto;
import com.ixrera.mtsm2.mobile.ChatTestSupport;
import com.ixrera.mtsm2.mobile.chat.ChatFooter1;
import com.ixrera.mtsm2.mobile.meeting.MeetingChat;
import com.ixrera.mtsm2.mobile.meeting.MeetingManageUI;
import com.yiqiao.app.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.obvelia.mtsm.ui.StandIns;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.mts.MtsServer;

/**
 * The meeting chat: 张三 (the seed account) starts a meeting with 李四, opens it from 个人消息 and
 * talks, hangs 李四 up and calls him back in or removes him, sends a picture, dissolves the meeting
 * and restarts it, all against the MTS and SIP stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class MeetingChatViewTest {

	@After
	public void stop() {
		// Runs after each test, failed ones included.
		ChatTestSupport.stop();
	}

	@Test
	public void theCreatorTalksCallsAMemberBackInAndDissolvesTheMeeting() throws Exception {
		MainActivity main = ChatTestSupport.loginToMain();
		final Map<String, Object> conf = startMeeting(main, "周会");
		MeetingChatView meeting = openFromPersonalMessages(main);
		assertEquals("周会", ((TextView) meeting.findViewById(R.id.nav_title)).getText().toString());
		final ChoserPersonShowSelectPhoto members = (ChoserPersonShowSelectPhoto) meeting.findViewById(R.id.meeting_members);
		// Each member cell reads name, newline, status, and the strip ends with the 添加 cell.
		StandIns.waitFor(() -> cell(members, 0).equals("李四\n正在呼叫") && cell(members, 1).equals("添加"));
		final ListView list = (ListView) meeting.findViewById(R.id.chatting_history_lv);
		// The start notice is prefixed with a two-digit time, so for example "09:30 张三发起会议"
		// matches.
		assertTrue(ChatTestSupport.texts(list).toString(), ChatTestSupport.texts(list).stream().anyMatch(t -> t.matches("\\d\\d:\\d\\d 张三发起会议")));

		// a text is shown once it is sent, and goes to the meeting
		ChatFooter1 footer = (ChatFooter1) meeting.findViewById(R.id.nav_footer);
		footer.setText("大家好");
		footer.sendBtn.performClick();
		// The text must first appear in the local list, then as a Msg row on the server with that
		// type and content.
		StandIns.waitFor(() -> ChatTestSupport.texts(list).contains("大家好"));
		StandIns.waitFor(() -> !StandIns.mts.all("Msg", "type", 2099201, "content", "大家好").isEmpty());

		// the creator hangs 李四 up and calls him in again from his photo
		final Map<String, Object> lisi = StandIns.mts.first("ConfUser", "confid", conf.get("ID"), "tel", "13900000000");
		hangUpLisi(members);
		members.performItemClick(members.getChildAt(0), 0, 0);
		ShadowAlertDialog choice = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		// After a hang-up the first item of the photo menu is 呼入; before it, item 0 was 挂断.
		assertEquals("呼入", choice.getItems()[0].toString());
		choice.clickOnItem(0);
		StandIns.waitFor(() -> Integer.valueOf(1).equals(lisi.get("state")));

		// dissolving asks first
		meeting.findViewById(R.id.meeting_release).performClick();
		// Dissolving shows a confirmation first; only its confirm button goes on.
		AlertDialog sure = ShadowAlertDialog.getLatestAlertDialog();
		sure.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Waits for both the server's state 2 and the screen finishing.
		StandIns.waitFor(() -> Integer.valueOf(2).equals(conf.get("state")) && meeting.isFinishing());
	}

	@Test
	public void aHungUpMemberIsRemovedFromTheMeeting() throws Exception {
		MainActivity main = ChatTestSupport.loginToMain();
		Map<String, Object> conf = startMeeting(main, "物流例会");
		final ChoserPersonShowSelectPhoto members = (ChoserPersonShowSelectPhoto) openFromPersonalMessages(main).findViewById(R.id.meeting_members);
		StandIns.waitFor(() -> cell(members, 0).equals("李四\n正在呼叫"));
		hangUpLisi(members);
		members.performItemClick(members.getChildAt(0), 0, 0);
		// Item 1 of the photo menu is 删除.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // 删除
		// With the only invited member gone, the 添加 cell moves to position 0.
		StandIns.waitFor(() -> cell(members, 0).equals("添加"));
		assertEquals("移除成功", ShadowToast.getTextOfLatestToast());
		assertNull(StandIns.mts.first("ConfUser", "confid", conf.get("ID"), "tel", "13900000000"));
	}

	@Test
	public void aPictureSentInTheMeetingIsAnnouncedToTheOtherMembers() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // the camera writes to the card
		MainActivity main = ChatTestSupport.loginToMain();
		// Map values are typed Object, so the mid is read through Number.
		int mid = ((Number) startMeeting(main, "图片会").get("mid")).intValue();
		MeetingChatView meeting = openFromPersonalMessages(main);
		((ChatFooter1) meeting.findViewById(R.id.nav_footer)).showBtn.performClick();
		// The button with id new_process_functionchose_broadcast in the function area opens the
		// picture source dialog.
		meeting.findViewById(R.id.new_process_functionchose_broadcast).performClick();
		// Item 0 is the camera in this screen, matching takePhoto's item order.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // 拍照
		ChatTestSupport.takePhoto(meeting);
		// 李四 (userid 12) is told, and his app can fetch the picture
		StandIns.waitFor(() -> StandIns.mts.first("Msg", "type", 2099202, "receivers", "12") != null);
		String name = (String) StandIns.mts.first("Msg", "type", 2099202).get("content");
		// The local copy is deleted first, so a true result from downloadMeetingImage means the
		// picture was fetched again.
		new File(Tools.meetingImgFolder(mid) + name).delete();
		assertTrue(Tools.downloadMeetingImage(mid, name));
	}

	@Test
	public void aDissolvedMeetingRestartedFromItsScreenOpensTheNewMeeting() throws Exception {
		MainActivity main = ChatTestSupport.loginToMain();
		final int mid = ((Number) startMeeting(main, "仓储周会").get("mid")).intValue();
		MeetingChatView meeting = openFromPersonalMessages(main);
		meeting.findViewById(R.id.meeting_release).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// the server's end message reaches the app over SIP
		StandIns.waitFor(() -> new ConfDao().getByMid(mid).getState() == 2);

		// Reopened after the end, the screen shows 重新开会 on the release button.
		MeetingChatView ended = openFromPersonalMessages(main);
		Button restart = (Button) ended.findViewById(R.id.meeting_release);
		assertEquals("重新开会", restart.getText().toString());
		restart.performClick();
		// the screen calls the new meeting after its 10 s wait, with the main looper running
		StandIns.waitFor(() -> shadowOf(ended).peekNextStartedActivity() != null);
		MeetingChatView restarted = (MeetingChatView) OrderTestSupport.follow(ended, MeetingChatView.class);
		// The restart adds a second Conf row with the same name; its mid must be the new screen's
		// tid, as a string.
		Object newMid = StandIns.mts.all("Conf", "name", "仓储周会").get(1).get("mid");
		assertEquals(String.valueOf(newMid), restarted.getIntent().getStringExtra("tid"));
		// At least one recorded SIP event must carry code 2082.
		assertTrue(StandIns.sip.getEvents().stream().anyMatch(e -> e.event == 2082));
	}

	/** 挂断 on 李四's photo (the strip's first cell); he then shows 已挂机. */
	private static void hangUpLisi(final ChoserPersonShowSelectPhoto members) throws Exception {
		// getChildAt(0) is the view of the first cell, clicked at position 0.
		members.performItemClick(members.getChildAt(0), 0, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // 挂断
		StandIns.waitFor(() -> cell(members, 0).equals("李四\n已挂机"));
	}

	@Test
	public void aPollThatFailsDoesNotEndTheMeetingButTheServersEndDoes() throws Exception {
		MainActivity main = ChatTestSupport.loginToMain();
		Map<String, Object> conf = startMeeting(main, "例会");
		final int mid = ((Number) conf.get("mid")).intValue();
		// The manager is used without a screen; analysisIntent reads the meeting from the tid
		// extra.
		MeetingChatManager manager = new MeetingChatManager();
		Intent intent = new Intent();
		intent.putExtra("tid", String.valueOf(mid));
		assertTrue(manager.analysisIntent(intent));

		// With the server closed the member refresh below fails.
		StandIns.mts.close();
		Listener failed = new Listener();
		manager.findPersonPhotoInMeetingItems(failed);
		StandIns.waitFor(() -> failed.members != null);
		// A failed refresh still reports members, but must not end the meeting: no finish
		// callback, local state still 1 and 添加 as the last cell.
		assertFalse(failed.finished);
		assertEquals(1, new ConfDao().getByMid(mid).getState());
		assertEquals("添加", failed.members.get(failed.members.size() - 1).getName());

		// the server answers that the meeting has ended
		StandIns.mts = null;
		// After clearing StandIns.mts a server is obtained again, and only the meeting's Conf row
		// is inserted, with state 2.
		MtsServer server = OrderTestSupport.server();
		server.insert("Conf", MtsServer.map("ID", conf.get("ID"), "mid", mid, "corpid", conf.get("corpid"), "state", 2));
		Listener ended = new Listener();
		manager.findPersonPhotoInMeetingItems(ended);
		// Both callbacks are needed here: the finish notice and the member list.
		StandIns.waitFor(() -> ended.finished && ended.members != null);
		assertEquals(2, new ConfDao().getByMid(mid).getState());
		// The last cell now reads 已结束 instead of 添加, and a 会议结束 message is stored locally for the
		// meeting.
		assertEquals("已结束", ended.members.get(ended.members.size() - 1).getName());
		List<String> messages = new ArrayList<String>();
		for (MsgP2M m : new MsgP2MDao().getList(mid)) {
			messages.add(m.getMessage());
		}
		assertTrue(messages.contains("会议结束"));
	}

	/**
	 * 张三 starts a meeting with 李四 on MeetingManageUI (as GroupMemberUI starts it), and the SIP
	 * channel announces the messages the server posts (created, started). Returns the server's row.
	 */
	public static Map<String, Object> startMeeting(MainActivity main, final String name) throws Exception {
		ArrayList<CharSequence> datas = new ArrayList<CharSequence>();
		// Each entry is the number and the name joined by a colon.
		datas.add("13900000000:李四");
		Intent intent = new Intent(main, MeetingManageUI.class);
		intent.putExtra("meetingName", name);
		intent.putCharSequenceArrayListExtra("datas", datas);
		MeetingManageUI manage = Robolectric.buildActivity(MeetingManageUI.class, intent).setup().get();
		manage.findViewById(R.id.start_btn).performClick();
		// started, the screen closes; whether it opens the meeting depends on the announcements'
		// timing, so the tests open it as a user does
		StandIns.waitFor(manage::isFinishing);
		// Started activities are cleared, so a meeting screen that MeetingManageUI may have opened
		// is not the next started activity found later.
		shadowOf(manage).clearNextStartedActivities();
		final Map<String, Object> conf = StandIns.mts.first("Conf", "name", name);
		// getByMid is checked for null first, as the local row may not yet exist when the wait
		// starts.
		StandIns.waitFor(() -> new ConfDao().getByMid(((Number) conf.get("mid")).intValue()) != null
				&& new ConfDao().getByMid(((Number) conf.get("mid")).intValue()).getState() == 1);
		return conf;
	}

	/** Tab 0, 个人消息, the meeting's row (as a user opens a meeting). */
	static MeetingChatView openFromPersonalMessages(MainActivity main) throws Exception {
		OrdersListActivity conversations = ChatTestSupport.openPersonalMessages(main);
		final ListView list = (ListView) conversations.findViewById(R.id.listView);
		StandIns.waitFor(() -> ChatTestSupport.rows(conversations).contains("会议"));
		int row = 0;
		// Scans for the first row containing 会议; the wait above ensures such a row exists, so the
		// loop stops inside the list.
		while (!OrderTestSupport.texts(list.getAdapter().getView(row, null, list)).contains("会议")) {
			row++;
		}
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
		return (MeetingChatView) OrderTestSupport.follow(conversations, MeetingChatView.class);
	}

	private static String cell(ChoserPersonShowSelectPhoto members, int position) {
		// Returns an empty label while the strip has fewer cells than position + 1, so waits keep
		// polling until the cell appears.
		if (members.getAdapter().getCount() <= position) {
			return "";
		}
		return ((TextView) members.getAdapter().getView(position, null, members).findViewById(R.id.name)).getText().toString();
	}

	/** The screen's side of the member refresh. */
	private static class Listener implements MeetingChatContract.OnFinishedListener {
		/**
		 * volatile so writes from whatever thread runs the callbacks are seen by the waiting test
		 * thread.
		 */
		volatile ArrayList<New_Address_Bean> members;
		volatile boolean finished;

		public void onFindPersonPhotoInMeetingItemsFinished(ArrayList<New_Address_Bean> all) {
			// A copy is kept, so later changes to the manager's list do not alter what the test
			// reads.
			members = new ArrayList<New_Address_Bean>(all);
		}

		public void onFinishMeeting() {
			finished = true;
		}

		/**
		 * The remaining callbacks are not needed by the refresh test and do nothing.
		 */
		public void oninsertItemForMsglistFinished() {
		}

		public void onupLoadPhotoFinished(String result) {
		}

		public void onSendMsgFinished(OnlyResult result) {
		}

		public void onFindMsgListViewItemsFinished(ArrayList<MeetingChat> msgList) {
		}

		public void onReleaseMeetingFinished(OnlyResult result) {
		}

		public void onaddNewPersonInToMeetingFinished(OnlyResult result) {
		}

		public void onComingCallFinished(OnlyResult result) {
		}

		public void onRemovePersonFromMeetingFinished(OnlyResult result) {
		}
	}
}
