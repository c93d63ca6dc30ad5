/*
 * Puts a voice mail from the colleague on the server, pulls it with receiveMsg, and waits until it
 * is stored locally. It then follows the single 个人消息 row to VoiceMailUI, whose list must show the
 * sender's name. Playing the entry asks the server for a recording it does not hold. The failure
 * must show as a toast while the entry stays listed.
 */
package com.ixrera.mtsm2.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.ixrera.mts.mobile.persistence.dao.VoiceMailDao;
import com.ixrera.mtsm.activity.MainActivity;
import com.ixrera.mtsm.activity.RecordByOrderType.OrdersListActivity;
import com.ixrera.mtsm.activity.oa.OrderTestSupport;
import com.yiqiao.app.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.obvelia.mtsm.ui.StandIns;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** A voice mail is listed under 个人消息 and on VoiceMailUI; a recording the server lacks is reported. */
@RunWith(RobolectricTestRunner.class)
public class VoiceMailUITest {

	@After
	public void stop() {
		ChatTestSupport.stop();
	}

	@Test
	public void aVoiceMailIsListedAndAMissingRecordingReported() throws Exception {
		MainActivity main = ChatTestSupport.loginToMain();
		ChatTestSupport.messageFromColleague(1064968, "13900000000", "vm_20240502.voc", "");
		// The fetch is triggered directly because nothing announces the message.
		BroadcastManager.receiveMsg("0");
		StandIns.waitFor(() -> !new VoiceMailDao().getList().isEmpty());

		OrdersListActivity personal = ChatTestSupport.openPersonalMessages(main);
		final ListView rows = (ListView) personal.findViewById(R.id.listView);
		// The list is filled asynchronously, so the click waits for its one row.
		StandIns.waitFor(() -> rows.getCount() == 1);
		rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
		VoiceMailUI mails = (VoiceMailUI) OrderTestSupport.follow(personal, VoiceMailUI.class);
		ListView list = (ListView) mails.findViewById(R.id.lv_voicemail);
		assertTrue(ChatTestSupport.texts(list).toString(), ChatTestSupport.texts(list).contains("李四"));

		list.getAdapter().getView(0, null, list).findViewById(R.id.play).performClick();
		StandIns.waitFor(() -> "留言不存在。".equals(ShadowToast.getTextOfLatestToast()));
		// The failed play must not drop the entry from the list.
		assertEquals(1, list.getAdapter().getCount());
	}
}
