/*
 * Robolectric test that follows a text broadcast from creation to resending. Two numbers are added
 * on AutoCallAddActivity by feeding the input screen's result straight back, the text is sent, and
 * the call state of one number is then set directly on its server row in StandIns.mts. The test
 * reaches each later screen (personal messages, the task list, the detail, the member screen) by
 * following the intent the previous screen started, and waits on background work with
 * StandIns.waitFor. It ends by making a second task from the task row and checking that the list
 * reloads with it.
 */
package com.ixrera.mts.mobile.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.ixrera.mtsm.activity.MainActivity;
import com.ixrera.mtsm.activity.RecordByOrderType.OrdersListActivity;
import com.ixrera.mtsm.activity.oa.OrderTestSupport;
import com.ixrera.mtsm2.mobile.ChatTestSupport;
import com.yiqiao.app.R;

import java.util.Arrays;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.obvelia.mtsm.ui.StandIns;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * A broadcast (紧急会议) by text: made on AutoCallAddActivity, listed under 个人消息 and on
 * AutoCallActivity, its numbers with their call state on AutoCallDetailActivity, and a failed number
 * sent again from AutoCallMemberActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class AutoCallActivityTest {

	/**
	 * Runs after each test, failed ones included, so the next test starts from a fresh session.
	 */
	@After
	public void stop() {
		ChatTestSupport.stop();
	}

	@Test
	public void aTextBroadcastIsListedWithTheStateOfItsNumbers() throws Exception {
		MainActivity main = ChatTestSupport.loginToMain();
		AutoCallAddActivity add = Robolectric.buildActivity(AutoCallAddActivity.class, new Intent(main, AutoCallAddActivity.class))
				.setup().get();
		// 李四, and a number that no contact has
		for (String tel : new String[] { "13900000000", "13933334444" }) {
			// Each click starts the number input screen; it is not run, and its result is
			// delivered by hand with the number in the "result" extra.
			add.findViewById(R.id.add_outcorp_phone_num).performClick();
			Intent input = shadowOf(add).getNextStartedActivity();
			shadowOf(add).receiveResult(input, Activity.RESULT_OK, new Intent().putExtra("result", tel));
		}
		// The text field and send button are used after switching to the voice panel, as a user
		// does.
		add.findViewById(R.id.btn_voice_panel).performClick();
		((EditText) add.findViewById(R.id.edtautocallinputtts)).setText("下午停电检修");
		add.findViewById(R.id.ibtn_send_tts).performClick();
		// Waiting for the screen to close ensures the task's rows exist on the server before one
		// of them is changed below.
		StandIns.waitFor(() -> add.isFinishing());
		// the call to 李四 went through
		StandIns.mts.first("TimerCallUser", "TELNO", "13900000000").put("STATE", 0);

		OrdersListActivity personal = ChatTestSupport.openPersonalMessages(main);
		final ListView rows = (ListView) personal.findViewById(R.id.listView);
		StandIns.waitFor(() -> ChatTestSupport.texts(rows).contains("下午停电检修"));
		// Opens row 0; the wait above only ensured the broadcast's text appears somewhere in the
		// list.
		rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
		AutoCallActivity calls = (AutoCallActivity) OrderTestSupport.follow(personal, AutoCallActivity.class);
		final ListView tasks = (ListView) calls.findViewById(R.id.listView1);
		StandIns.waitFor(() -> ChatTestSupport.texts(tasks).contains("下午停电检修"));

		tasks.performItemClick(tasks.getAdapter().getView(0, null, tasks), 0, 0);
		AutoCallDetailActivity detail = (AutoCallDetailActivity) OrderTestSupport.follow(calls, AutoCallDetailActivity.class);
		assertEquals("下午停电检修", ((EditText) detail.findViewById(R.id.edtautocallinputtts)).getText().toString());
		final ListView numbers = (ListView) detail.findViewById(R.id.listView1);
		// Both numbers added at the start must be listed before the rows are read.
		StandIns.waitFor(() -> numbers.getAdapter().getCount() == 2);
		// each member with its name (the number where no contact has it), its number and its state
		assertEquals(Arrays.asList("李四", "13900000000", "成功", "删除"),
				OrderTestSupport.texts(numbers.getAdapter().getView(0, null, numbers)));
		// The second number has no contact, so it appears as both name and number, and its state
		// row was left untouched on the server.
		assertEquals(Arrays.asList("13933334444", "13933334444", "等待呼叫", "删除"),
				OrderTestSupport.texts(numbers.getAdapter().getView(1, null, numbers)));

		// the member screen of the task: a number that failed is sent again
		final Map<String, Object> number = StandIns.mts.first("TimerCallUser", "TELNO", "13900000000");
		// The server row is set to -1 before the member screen opens; pressing the row's del
		// button is then expected to change it to 2, which the wait below checks.
		number.put("STATE", -1);
		tasks.getAdapter().getView(0, null, tasks).findViewById(R.id.imageButton1).performClick();
		AutoCallMemberActivity members = (AutoCallMemberActivity) OrderTestSupport.follow(calls, AutoCallMemberActivity.class);
		// Window focus is given by hand before the member list is awaited.
		members.onWindowFocusChanged(true);
		final ListView states = (ListView) members.findViewById(R.id.qunzu_mm_lv);
		StandIns.waitFor(() -> ChatTestSupport.texts(states).contains("13900000000"));
		states.getAdapter().getView(0, null, states).findViewById(R.id.del).performClick();
		StandIns.waitFor(() -> Integer.valueOf(2).equals(number.get("STATE")));

		// a new task of the broadcast, made from its row: the task list reloads with it
		tasks.getAdapter().getView(0, null, tasks).findViewById(R.id.btn_newtask).performClick();
		// The new-task button starts AutoCallAddActivity for a result; the test builds that screen
		// from the same intent and later returns its result code to the task screen.
		Intent request = shadowOf(calls).getNextStartedActivityForResult().intent;
		AutoCallAddActivity second = Robolectric.buildActivity(AutoCallAddActivity.class, request).setup().get();
		second.findViewById(R.id.btn_voice_panel).performClick();
		((EditText) second.findViewById(R.id.edtautocallinputtts)).setText("明早八点开会");
		second.findViewById(R.id.ibtn_send_tts).performClick();
		StandIns.waitFor(() -> second.isFinishing());
		shadowOf(calls).receiveResult(request, shadowOf(second).getResultCode(), null);
		StandIns.listAgreesWithItsAdapterWhileWorkersRun(tasks);
		StandIns.waitFor(() -> ChatTestSupport.texts(tasks).contains("明早八点开会"));
	}
}
