package com.ixrera.mtsm2.mobile;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;

import com.ixrera.mts.mobile.persistence.dao.MsgP2PDao;
import com.ixrera.mts.mobile.persistence.model.MsgP2P;
import com.ixrera.mtsm.activity.MainActivity;
import com.ixrera.mtsm.activity.oa.OrderTestSupport;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.obvelia.mtsm.ui.StandIns;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

/**
 * Message intake: the main screen keeps ReceiveMsgService on an alarm; each start fetches the
 * messages after the last one (DealMsg), and the running service stores SIP texts.
 */
@RunWith(RobolectricTestRunner.class)
public class ReceiveMsgServiceTest {

	@After
	public void stop() {
		ChatTestSupport.stop();
	}

	@Test
	public void thePolledAndTheSipTextsOfAColleagueReachThePersonalMessages() throws Exception {
		MainActivity main = ChatTestSupport.loginToMain();
		Intent poll = null;
		AlarmManager alarms = (AlarmManager) main.getSystemService(Context.ALARM_SERVICE);
		// Of all scheduled alarms, the last one whose intent starts ReceiveMsgService is the poll.
		for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
			Intent intent = shadowOf(alarm.operation).getSavedIntent();
			if (intent.getComponent() != null && ReceiveMsgService.class.getName().equals(intent.getComponent().getClassName())) {
				poll = intent;
			}
		}
		assertNotNull("the main screen schedules the message poll", poll);

		// 李四 (userid 12, pid 22) writes while nothing announces it; the alarm goes off
		ChatTestSupport.messageFromColleague(1050625, "13900000000", "", "下午三点开会");
		// Starting the service with the alarm's own intent does what the alarm would do when it
		// goes off.
		Robolectric.buildService(ReceiveMsgService.class, poll).create().startCommand(0, 1);
		StandIns.waitFor(() -> texts().contains("下午三点开会"));
		// Each openPersonalMessages call opens a new list, so the second check sees the later text
		// as well.
		assertTrue(ChatTestSupport.rows(ChatTestSupport.openPersonalMessages(main)).contains("下午三点开会"));

		// a text of 李四 over SIP, as the engine hands it on to the running service
		BroadcastManager.receiveWordSipMsg("22", "收到");
		StandIns.waitFor(() -> texts().contains("收到"));
		assertTrue(ChatTestSupport.rows(ChatTestSupport.openPersonalMessages(main)).contains("收到"));
	}

	/** The stored texts of the chat with 李四. */
	private static List<String> texts() {
		List<String> texts = new ArrayList<String>();
		// Type 1 and tid "22" pick the chat with 李四, as openChatWithLisi opens it.
		for (MsgP2P p : new MsgP2PDao().getList(1, "22", 1)) {
			texts.add(p.getMessage());
		}
		return texts;
	}
}
