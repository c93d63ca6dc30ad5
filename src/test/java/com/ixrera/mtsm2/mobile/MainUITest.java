/*
 * Exercises the older main screens after a full login. The first case starts a meeting and puts a
 * colleague's meeting message on the server. It has BroadcastManager fetch everything after the
 * highest known id, opens the meeting from MainUI's list and sends the first face through the chat
 * footer, which must reach the server's Msg table. The other two cases open SubAskUI for dealUser
 * 12 and check the SubnumberAsk row filed on submit. One checks the chosen call class, the other
 * an extension the server assigns before login.
 */
package com.ixrera.mtsm2.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.ixrera.mts.mobile.persistence.dao.MsgP2MDao;
import com.ixrera.mts.mobile.persistence.model.MsgP2M;
import com.ixrera.mtsm.activity.MainActivity;
import com.ixrera.mtsm.activity.oa.OrderTestSupport;
import com.ixrera.mtsm.mvp.meetingchat.MeetingChatViewTest;
import com.ixrera.mtsm2.mobile.chat.ChatFooter1;
import com.ixrera.mtsm2.mobile.meeting.MeetingChatUI;
import com.yiqiao.app.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.obvelia.mtsm.ui.JazzyViewPager;
import org.obvelia.mtsm.ui.MtsmApplication;
import org.obvelia.mtsm.ui.StandIns;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.mts.MtsServer;

/**
 * The older main screens: MainUI lists a meeting and opens it in the older meeting chat, which
 * shows a member's text and sends a face; MainUI2 opens the extension request, which goes to the
 * admin chosen for it.
 */
@RunWith(RobolectricTestRunner.class)
public class MainUITest {

	@After
	public void stop() {
		ChatTestSupport.stop();
	}

	@Test
	public void aMeetingOpensFromTheConversationsAndAFaceIsSentToIt() throws Exception {
		MainActivity main = ChatTestSupport.loginToMain();
		Map<String, Object> conf = MeetingChatViewTest.startMeeting(main, "月会");
		// 李四 writes in the meeting
		ChatTestSupport.messageFromColleague(2099201, conf.get("mid"), conf.get("ID"), "我到了");
		// Asking for messages after the stored max id makes the client pick up the injected row
		// with no push.
		BroadcastManager.receiveMsg(String.valueOf(MtsmApplication.getSharePreferenceUtil().getMaxMsgId()));
		// The message is awaited in the local database, keyed by the meeting's mid, before MainUI
		// is built to list it.
		StandIns.waitFor(() -> texts(((Number) conf.get("mid")).intValue()).contains("我到了"));
		MainUI mainUI = Robolectric.buildActivity(MainUI.class, new Intent(main, MainUI.class)).setup().get();
		final ListView conversations = (ListView) mainUI.findViewById(R.id.listView1);
		StandIns.waitFor(() -> ChatTestSupport.texts(conversations).contains("月会"));
		// Position 0 is clicked because the meeting is expected to be the first conversation
		// listed.
		conversations.performItemClick(conversations.getAdapter().getView(0, null, conversations), 0, 0);
		MeetingChatUI meeting = (MeetingChatUI) OrderTestSupport.follow(mainUI, MeetingChatUI.class);

		assertTrue(ChatTestSupport.texts((ListView) meeting.findViewById(R.id.chatting_history_lv)).contains("我到了"));
		ChatFooter1 footer = (ChatFooter1) meeting.findViewById(R.id.nav_footer);
		footer.faceBtn.performClick();
		JazzyViewPager pager = (JazzyViewPager) meeting.findViewById(R.id.face_pager);
		// The pager's first page is instantiated by hand to reach its GridView of faces, and
		// clicking the first cell puts that face's code into the footer text.
		GridView faces = (GridView) pager.getAdapter().instantiateItem(pager, 0);
		faces.performItemClick(faces.getAdapter().getView(0, null, faces), 0, 0);
		assertEquals("[微笑]", footer.getText().toString());
		footer.sendBtn.performClick();
		// The send is confirmed on the server by a Msg row with the same type the colleague's
		// meeting message used and the face code as content.
		StandIns.waitFor(() -> !StandIns.mts.all("Msg", "type", 2099201, "content", "[微笑]").isEmpty());
	}

	/** The stored texts of a meeting. */
	private static List<String> texts(int mid) {
		List<String> texts = new ArrayList<String>();
		// Only contains is used on the result, so the order getList returns does not matter.
		for (MsgP2M m : new MsgP2MDao().getList(mid)) {
			texts.add(m.getMessage());
		}
		return texts;
	}

	@Test
	public void theSecondMainScreenOpensTheExtensionRequestWhichGoesToTheChosenAdmin() throws Exception {
		MainActivity main = ChatTestSupport.loginToMain();
		MainUI2 mainUI2 = Robolectric.buildActivity(MainUI2.class, new Intent(main, MainUI2.class)).setup().get();
		mainUI2.findViewById(R.id.set).performClick();
		// follow only confirms that the set button starts SubAskUI, and the screen it returns is
		// not used.
		OrderTestSupport.follow(mainUI2, SubAskUI.class);

		// as a contact's ask button opens it, for the admin 李四 (userid 12)
		final SubAskUI ask = Robolectric.buildActivity(SubAskUI.class, new Intent(main, SubAskUI.class).putExtra("dealUser", 12))
				.setup().get();
		// The button label gains the extension number once the user's data has loaded, so
		// submitting waits for that prefix.
		StandIns.waitFor(() -> ((TextView) ask.findViewById(R.id.btn_sub)).getText().toString().startsWith("提交申请(号码"));
		((RadioButton) ask.findViewById(R.id.sub_guonei)).setChecked(true);
		ask.findViewById(R.id.btn_sub).performClick();
		// The screen finishes after the submit completes, so the server row is read only then.
		StandIns.waitFor(() -> ask.isFinishing());
		Map<String, Object> row = StandIns.mts.first("SubnumberAsk", "dealuser", 12);
		assertEquals(1002, row.get("clazz"));
	}

	@Test
	public void theExtensionRequestIsFiledUnderTheExtensionShownForTheTab() throws Exception {
		// on the server the seed account (stored extension 801) has the CTI extension 803
		MtsServer s = OrderTestSupport.server();
		// Info type -7 with the value 803 for pid 21 assigns that extension, and the Subnumber row
		// makes 803 a known extension with its own name and class.
		s.insert("AdInfoType", MtsServer.map("CORPID", 755800300, "INFOID", -7, "NAME", "CTI分机", "BTNTYPE", 1, "PRI", 3, "BOOKID", -1,
				"DATASHOWTYPE", 1, "DATADEFAULT", ""));
		s.insert("MuchInfo", MtsServer.map("CORPID", 755800300, "BOOKID", -1, "PID", 21, "INFOID", -7, "INFO", "803", "BTNTYPE", 1));
		s.insert("Subnumber", MtsServer.map("CORPID", 755800300, "SUBNUB", "803", "NAME", "张三", "CPG", 0, "CLAZZ", 1, "CLASS", 1,
				"SERVICE", 0, "SEQ_ID", 2, "SUBLNUB", "", "DNTYPE", 0));
		// Login comes after the inserts so the download includes them.
		MainActivity main = OrderTestSupport.loginToMain();

		final SubAskUI ask = Robolectric.buildActivity(SubAskUI.class, new Intent(main, SubAskUI.class).putExtra("dealUser", 12))
				.setup().get();
		// The label must name 803 rather than the stored 801, showing that the extension from the
		// server is the one used.
		StandIns.waitFor(() -> ((TextView) ask.findViewById(R.id.btn_sub)).getText().toString().equals("提交申请(号码803)"));
		ask.findViewById(R.id.btn_sub).performClick();
		StandIns.waitFor(() -> ask.isFinishing());
		assertEquals("803", StandIns.mts.first("SubnumberAsk", "dealuser", 12).get("subnub"));
	}
}
