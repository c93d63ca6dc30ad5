/*
 * Robolectric tests of the chat with a phone number, opened as type 2 with the number as tid. The
 * first sends a text, checks the footer is emptied, and finds the text both under personal
 * messages and in the history of the chat reopened from that row. The second takes a picture and
 * waits until it is stored as a local P2P message and its file is held by the server, read through
 * reflection on the server's private files map. open builds the chat screen as the app starts it.
 */
package com.ixrera.mtsm.activity.oa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.widget.ListView;

import com.ixrera.mts.mobile.persistence.dao.MsgP2PDao;
import com.ixrera.mtsm.activity.MainActivity;
import com.ixrera.mtsm.activity.RecordByOrderType.OrdersListActivity;
import com.ixrera.mtsm.utils.UIUtils;
import com.ixrera.mtsm2.mobile.ChatTestSupport;
import com.ixrera.mtsm2.mobile.chat.ChatFooter1;
import com.yiqiao.app.R;

import java.lang.reflect.Field;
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

import standin.mts.MtsServer;

/**
 * The chat with a phone number (ttype 2): a sent text is listed under 个人消息, and its row opens that
 * chat again with the text in its history; a picture taken in it is kept and uploaded.
 */
@RunWith(RobolectricTestRunner.class)
public class UnifiedCorrespondedTest {

	@After
	public void stop() throws Exception {
		// Runs after each test, failed ones included.
		OrderTestSupport.stop();
	}

	@Test
	public void aTextToAPhoneNumberIsKeptInItsChat() throws Exception {
		MainActivity main = OrderTestSupport.loginToMain();
		UnifiedCorresponded chat = open("13912345678");
		ChatFooter1 footer = (ChatFooter1) chat.findViewById(R.id.nav_footer);
		footer.setText("您好，明天上门");
		footer.sendBtn.performClick();
		// A sent text clears the footer's field.
		assertEquals("", footer.getText().toString());
		// The chat is closed before personal messages are opened, as a user leaves it.
		chat.finish();

		OrdersListActivity personal = ChatTestSupport.openPersonalMessages(main);
		final ListView rows = (ListView) personal.findViewById(R.id.listView);
		OrderTestSupport.waitFor(() -> ChatTestSupport.texts(rows).contains("您好，明天上门"));
		// Exactly one row: the conversation with this number.
		assertEquals(1, rows.getCount());
		rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
		UnifiedCorresponded again = (UnifiedCorresponded) OrderTestSupport.follow(personal, UnifiedCorresponded.class);
		// The reopened chat receives the number back as its tid.
		assertEquals("13912345678", again.getIntent().getStringExtra("tid"));
		ListView history = (ListView) again.findViewById(R.id.chatting_history_lv);
		List<String> texts = new ArrayList<String>();
		// Texts are gathered from every history row, since the message need not be in a particular
		// row.
		for (int i = 0; i < history.getAdapter().getCount(); i++) {
			texts.addAll(OrderTestSupport.texts(history.getAdapter().getView(i, null, history)));
		}
		assertTrue(texts.toString(), texts.contains("您好，明天上门"));
	}

	@Test
	@SuppressWarnings("unchecked")
	public void aPictureTakenInAPhoneNumbersChatIsKeptAndUploaded() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // the camera writes to the card
		OrderTestSupport.loginToMain();
		UnifiedCorresponded chat = open("13912345678");
		((ChatFooter1) chat.findViewById(R.id.nav_footer)).showBtn.performClick();
		chat.findViewById(R.id.add_pic_btn).performClick();
		// In this chat's picture dialog the camera is item 1, while the meeting screen's dialog
		// puts it at item 0.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // 拍照
		ChatTestSupport.takePhoto(chat);
		// The wait ends once the local store holds exactly one message for this chat; its message
		// text is the picture's file name.
		OrderTestSupport.waitFor(() -> new MsgP2PDao().getList(2, "13912345678", 1).size() == 1);
		final String name = new MsgP2PDao().getList(2, "13912345678", 1).get(0).getMessage();
		// The server's files map is private, so it is read by reflection; an upload is found under
		// the key "pic/" plus that file name.
		Field files = MtsServer.class.getDeclaredField("files");
		files.setAccessible(true);
		OrderTestSupport.waitFor(() -> ((Map<String, byte[]>) files.get(StandIns.mts)).containsKey("pic/" + name));
	}

	/** As a phone number's chat is opened (ttype 2, the number as tid). */
	private static UnifiedCorresponded open(String number) {
		Intent intent = new Intent(UIUtils.getContext(), UnifiedCorresponded.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("ttype", 2);
		intent.putExtra("tid", number);
		return Robolectric.buildActivity(UnifiedCorresponded.class, intent).setup().get();
	}
}
