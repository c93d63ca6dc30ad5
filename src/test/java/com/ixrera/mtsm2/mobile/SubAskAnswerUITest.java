package com.ixrera.mtsm2.mobile;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.RadioButton;

import com.ixrera.mts.mobile.persistence.dao.SubnumberAskAnswerDao;
import com.ixrera.mtsm.activity.MainActivity;
import com.yiqiao.app.R;

import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.obvelia.mtsm.ui.StandIns;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.mts.MtsServer;

/** An extension-permission request of a colleague reaches the admin, who grants it. */
@RunWith(RobolectricTestRunner.class)
public class SubAskAnswerUITest {

	@After
	public void stop() {
		ChatTestSupport.stop();
	}

	/** The request as the MTS server holds it. */
	private Map<String, Object> ask;
	private int askId;

	/**
	 * 李四 asks for national calls (class 1002) on extension 801, to the seed account; the admin
	 * opens the request as its chat row does.
	 */
	private SubAskAnswerUI openTheAsk() throws Exception {
		MainActivity main = ChatTestSupport.loginToMain();
		// insert returns the row the server keeps, so the status the server sets on answering can
		// be read from this map.
		ask = StandIns.mts.insert("SubnumberAsk", MtsServer.map("corpid", 755800300, "userid", 12,
				"subnub", "801", "clazz", 1002, "affectbits", 0, "service", 0, "stime", "2024-05-02 10:00:00", "status", 0,
				"dealuser", 11, "dtime", ""));
		ask.put("id", ask.get("ID"));
		askId = ((Number) ask.get("ID")).intValue();
		// The message carries the request id and extension 801 as its two params.
		ChatTestSupport.messageFromColleague(67125312, askId, "801", "");
		BroadcastManager.receiveMsg("0");
		// The answer screen reads the request from the local table, so it opens only once the
		// intake has stored it there.
		StandIns.waitFor(() -> new SubnumberAskAnswerDao().getSubnumberAskAnswer(askId) != null);

		Intent intent = new Intent(main, SubAskAnswerUI.class);
		intent.putExtra("askId", askId);
		final SubAskAnswerUI answer = Robolectric.buildActivity(SubAskAnswerUI.class, intent).setup().get();
		// The checked radio shows the screen has loaded the requested class.
		StandIns.waitFor(() -> ((RadioButton) answer.findViewById(R.id.sub_guonei)).isChecked());
		return answer;
	}

	@Test
	public void theAdminGrantsTheAskedClass() throws Exception {
		final SubAskAnswerUI answer = openTheAsk();
		answer.findViewById(R.id.btn_agree).performClick();
		StandIns.waitFor(() -> answer.isFinishing());
		assertEquals(1, ask.get("status"));
		// Granting sets extension 801 on the server to the requested class.
		assertEquals(1002, StandIns.mts.first("Subnumber", "SUBNUB", "801").get("CLASS"));
	}

	@Test
	public void anAnswerTheServerNeverGotIsNotTakenForDone() throws Exception {
		final SubAskAnswerUI answer = openTheAsk();
		// the MTS server goes down before the admin answers
		StandIns.mts.close();
		answer.findViewById(R.id.btn_agree).performClick();
		StandIns.waitFor(() -> answer.isFinishing());
		assertEquals("提交失败。", ShadowToast.getTextOfLatestToast());
		// After a failure the local request stays at status 0, so it is still open.
		assertEquals(0, new SubnumberAskAnswerDao().getSubnumberAskAnswer(askId).getStatus());
	}
}
