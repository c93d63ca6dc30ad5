/*
 * Signs in through StandIns, builds MainActivity and checks its three-page adapter:
 * NewRecordFragment first, AddressListFragment second and SeetingFragment third. The setting view
 * must move the pager to page 2, whose list has three rows. Confirming the dialog from the last
 * row must clear the user id and finish the activity. It must also blank the androidev column of
 * user 11 on the server.
 */
package com.ixrera.mtsm.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TextView;

import com.ixrera.mtsm.fragment.NewRecordFragment;
import com.ixrera.mtsm.mvp.addresslist.AddressListFragment;
import com.ixrera.mtsm.mvp.setting.SeetingFragment;
import com.ixrera.util.SharePreferenceUtil;
import com.yiqiao.app.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.obvelia.mtsm.ui.StandIns;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The main screen of a company login: its three tabs, the settings rows and the logout from them. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@After
	public void stop() {
		StandIns.stop();
	}

	@Test
	public void threeTabsAndTheSettingsTabLogsOut() throws Exception {
		StandIns.mts();
		SharePreferenceUtil sp = StandIns.signIn();

		final MainActivity main = Robolectric.setupActivity(MainActivity.class);
		ViewPager pager = (ViewPager) main.findViewById(R.id.viewPager);
		FragmentStatePagerAdapter tabs = (FragmentStatePagerAdapter) pager.getAdapter();
		assertEquals(3, tabs.getCount());
		assertTrue(tabs.getItem(0) instanceof NewRecordFragment);
		assertTrue(tabs.getItem(1) instanceof AddressListFragment);
		// Clicking the setting view must select page 2 of the pager.
		main.findViewById(R.id.setting).performClick();
		assertEquals(2, pager.getCurrentItem());

		SeetingFragment settings = (SeetingFragment) tabs.getItem(2);
		ListView rows = (ListView) settings.getView().findViewById(R.id.listView);
		assertEquals(3, rows.getCount());
		assertEquals("个人信息", text(rows, 0));
		assertEquals("个人收藏", text(rows, 1));
		assertEquals("退出", text(rows, 2));
		// Tapping the last row opens an AlertDialog, and its positive button confirms the logout.
		rows.performItemClick(null, 2, 2);
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Logout is awaited rather than checked at once, and both conditions must hold at the same
		// time.
		StandIns.waitFor(() -> "".equals(sp.getUserId()) && main.isFinishing());
		// androidev of user 11 must now be "" on the server, which shows the logout reached it.
		assertEquals("", StandIns.mts.first("users", "userid", 11).get("androidev"));
	}

	/**
	 * Renders row i through the adapter and returns the text of its R.id.text view.
	 */
	private static String text(ListView rows, int i) {
		return ((TextView) rows.getAdapter().getView(i, null, rows).findViewById(R.id.text)).getText().toString();
	}
}
