package com.ixrera.mtsm2.mobile.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import com.ixrera.mtsm.activity.MainActivity;
import com.ixrera.mtsm2.mobile.ChatTestSupport;
import com.yiqiao.app.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.obvelia.mtsm.ui.StandIns;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The one-to-one chat with a colleague: a sent text is shown and heads the conversation. */
@RunWith(RobolectricTestRunner.class)
public class P2PChatUITest {

	@After
	public void stop() {
		ChatTestSupport.stop();
	}

	@Test
	public void aSentTextIsShownAndHeadsTheConversation() throws Exception {
		MainActivity main = ChatTestSupport.loginToMain();
		// as ContactInfoUI opens the chat with 李四 (pid 22)
		Intent intent = new Intent(main, P2PChatUI.class);
		intent.putExtra("ttype", 1);
		intent.putExtra("tid", "22");
		P2PChatUI chat = Robolectric.buildActivity(P2PChatUI.class, intent).setup().get();
		ChatFooter1 footer = (ChatFooter1) chat.findViewById(R.id.nav_footer);
		footer.setText("明天见");
		footer.sendBtn.performClick();
		assertEquals("", footer.getText().toString());
		assertTrue(ChatTestSupport.texts((ListView) chat.findViewById(R.id.chatting_history_lv)).contains("明天见"));
		assertTrue(ChatTestSupport.rows(ChatTestSupport.openPersonalMessages(main)).contains("明天见"));
	}
}
