/*
 * Opens a new meeting from the address tab's huiyi button and taps the last head cell to start
 * SelectorUI2 for a result. In the corp book tab it ticks the seed account and confirms. The
 * picker's result intent must then carry one ContactSelectorResult with that name and number.
 * position finds a row by its tx2 text and serves both as the wait condition and to locate the row
 * to tick.
 */
package com.ixrera.mtsm2.mobile.contact;

import static com.ixrera.mtsm.mvp.addresslist.AddressTestSupport.addressTab;
import static com.ixrera.mtsm.mvp.addresslist.AddressTestSupport.follow;
import static com.ixrera.mtsm.mvp.addresslist.AddressTestSupport.followForResult;
import static com.ixrera.mtsm.mvp.addresslist.AddressTestSupport.start;
import static com.ixrera.mtsm.mvp.addresslist.AddressTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixrera.mtsm.activity.MainActivity;
import com.ixrera.mtsm.mvp.addresslist.AddressTestSupport;
import com.ixrera.mtsm2.mobile.meeting.MeetingChatUI2;
import com.ixrera.mtsm2.mobile.meeting.MeetingUser;
import com.yiqiao.app.R;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The number picker, from a new meeting's add cell: a colleague ticked in the corp book comes back as a number. */
@RunWith(RobolectricTestRunner.class)
public class SelectorUI2Test {

	@After
	public void stop() {
		AddressTestSupport.stop();
	}

	@Test
	public void aTickedColleagueComesBackWithNameAndNumber() throws Exception {
		MainActivity main = start();
		ListView tab = addressTab(main);
		((View) tab.getParent()).findViewById(R.id.huiyi).performClick();
		MeetingChatUI2 meeting = (MeetingChatUI2) follow(main, MeetingChatUI2.class);
		final AdapterView<?> heads = (AdapterView<?>) meeting.findViewById(R.id.horizon_listview);
		// Waits until the heads have loaded and the last item has type 1, so the add cell exists
		// before it is clicked.
		waitFor(() -> heads.getAdapter().getCount() > 0
				&& ((MeetingUser) heads.getAdapter().getItem(heads.getAdapter().getCount() - 1)).getType() == 1);
		// the last cell adds members
		int add = heads.getAdapter().getCount() - 1;
		heads.performItemClick(heads.getAdapter().getView(add, null, heads), add, add);
		// followForResult returns the picker that the meeting started for a result.
		final SelectorUI2 picker = (SelectorUI2) followForResult(meeting, SelectorUI2.class);

		// the corp book tab
		((View) picker.findViewById(R.id.neixian).getParent()).performClick();
		final ListView contacts = (ListView) picker.findViewById(R.id.contact_lv);
		waitFor(() -> position(contacts, "张三") >= 0);
		View row = contacts.getAdapter().getView(position(contacts, "张三"), null, contacts);
		View check = row.findViewById(R.id.item_chk);
		long now = SystemClock.uptimeMillis();
		// Only an ACTION_DOWN at (1,1) is sent to the check box, and the test expects that alone
		// to tick it.
		check.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
		picker.findViewById(R.id.ok_btn).performClick();

		// No wait is used, so ok_btn must set the result and finish at once.
		assertEquals(true, picker.isFinishing());
		ArrayList<CharSequence> datas = shadowOf(picker).getResultIntent().getCharSequenceArrayListExtra("datas");
		assertEquals(1, datas.size());
		// The list entry is stored as a CharSequence and cast back to its real type.
		ContactSelectorResult chosen = (ContactSelectorResult) datas.get(0);
		assertEquals("张三", chosen.getName());
		assertEquals("13800000000", chosen.getTel());
	}

	private static int position(ListView list, String name) {
		// Returns the first position whose tx2 text equals name, or -1 when none does. Rows
		// without tx2 are skipped, and each call builds one view per row.
		for (int i = 0; i < list.getCount(); i++) {
			View tx2 = list.getAdapter().getView(i, null, list).findViewById(R.id.tx2);
			if (tx2 != null && name.equals(((TextView) tx2).getText().toString())) {
				return i;
			}
		}
		return -1;
	}
}
