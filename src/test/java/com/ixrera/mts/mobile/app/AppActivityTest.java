/*
 * Drives AppActivity under Robolectric. Its ListView must have three rows, and the row at position
 * 1 must read "自动外呼". Tapping position 0 must start nothing, while tapping position 1 must start
 * AutoCallActivity, which is then built from that intent.
 */
package com.ixrera.mts.mobile.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.yiqiao.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The older apps list: its three entries; the second opens the auto calls. */
@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {

	@Test
	public void theAppsAreListedAndAutoCallOpens() {
		AppActivity apps = Robolectric.setupActivity(AppActivity.class);
		ListView list = (ListView) apps.findViewById(R.id.listView1);
		assertEquals(3, list.getAdapter().getCount());
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("自动外呼", ((TextView) row.findViewById(R.id.app_name)).getText().toString());
		// Position 0 must start no activity, which the null from getNextStartedActivity shows.
		list.performItemClick(null, 0, 0);
		assertEquals(null, shadowOf(apps).getNextStartedActivity());
		list.performItemClick(null, 1, 1);
		Intent autoCall = shadowOf(apps).getNextStartedActivity();
		assertEquals(AutoCallActivity.class.getName(), autoCall.getComponent().getClassName());
		// Building AutoCallActivity from the captured intent checks that it can start with what
		// AppActivity put into it.
		Robolectric.buildActivity(AutoCallActivity.class, autoCall).setup();
	}
}
