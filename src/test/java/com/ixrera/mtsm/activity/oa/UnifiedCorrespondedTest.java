package com.ixrera.mtsm.activity.oa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import com.ixrera.mtsm.activity.MainActivity;
import com.ixrera.mtsm.activity.RecordByOrderType.OrdersListActivity;
import com.ixrera.mtsm.utils.UIUtils;
import com.ixrera.mtsm2.mobile.ChatTestSupport;
import com.ixrera.mtsm2.mobile.chat.ChatFooter1;
import com.yiqiao.app.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The chat with a phone number (ttype 2): a sent text is listed under 个人消息, and its row opens that
 * chat again with the text in its history.
 */
@RunWith(RobolectricTestRunner.class)
public class UnifiedCorrespondedTest {

	@After
	public void stop() throws Exception {
		OrderTestSupport.stop();
	}

	@Test
	public void aTextToAPhoneNumberIsKeptInItsChat() throws Exception {
		MainActivity main = OrderTestSupport.loginToMain();
		// The chat is opened directly with a phone number, the way the app opens one.
		UnifiedCorresponded chat = open("13912345678");
		ChatFooter1 footer = (ChatFooter1) chat.findViewById(R.id.nav_footer);
		footer.setText("您好，明天上门");
		footer.sendBtn.performClick();
		// The footer empties its input once the text has been sent.
		assertEquals("", footer.getText().toString());
		// The chat is finished first, so the row and history below must come from what was kept.
		chat.finish();

		OrdersListActivity personal = ChatTestSupport.openPersonalMessages(main);
		final ListView rows = (ListView) personal.findViewById(R.id.listView);
		OrderTestSupport.waitFor(() -> ChatTestSupport.texts(rows).contains("您好，明天上门"));
		// One phone number gives one row.
		assertEquals(1, rows.getCount());
		// Tapping the row must reopen the chat with the same number as tid.
		rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
		UnifiedCorresponded again = (UnifiedCorresponded) OrderTestSupport.follow(personal, UnifiedCorresponded.class);
		assertEquals("13912345678", again.getIntent().getStringExtra("tid"));
		ListView history = (ListView) again.findViewById(R.id.chatting_history_lv);
		List<String> texts = new ArrayList<String>();
		// The texts of every history row are gathered, since the sent text may be in any of them.
		for (int i = 0; i < history.getAdapter().getCount(); i++) {
			texts.addAll(OrderTestSupport.texts(history.getAdapter().getView(i, null, history)));
		}
		// The gathered texts serve as the failure message, so a failure shows what the history
		// held.
		assertTrue(texts.toString(), texts.contains("您好，明天上门"));
	}

	/** As a phone number's chat is opened (ttype 2, the number as tid). */
	private static UnifiedCorresponded open(String number) {
		Intent intent = new Intent(UIUtils.getContext(), UnifiedCorresponded.class);
		// An activity started from the application context needs FLAG_ACTIVITY_NEW_TASK.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("ttype", 2);
		intent.putExtra("tid", number);
		return Robolectric.buildActivity(UnifiedCorresponded.class, intent).setup().get();
	}
}
