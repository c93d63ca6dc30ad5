/*
 * Reaches ChoseCropActivity through the tour's Mine tab, with an account saved as user 1, login
 * 13800000000 and password 123456 against the server StandIns.mts starts. Tapping the company must
 * start DownloadingDataUI and store corp 755800300, pid 21 and user 11. With a wrong password the
 * screen must show "登录失败", start nothing and leave the corp id empty. StandIns.stop runs after
 * each test.
 */
package com.ixrera.mtsm.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TextView;

import com.ixrera.mtsm.activity.tour.TourMainActivity;
import com.ixrera.mtsm2.mobile.DownloadingDataUI;
import com.ixrera.util.SharePreferenceUtil;
import com.yiqiao.app.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.obvelia.mtsm.ui.MtsmApplication;
import org.obvelia.mtsm.ui.StandIns;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Mine -> 我的企业: getUserCorp lists the companies; tapping one logs in to it (getUserInfo, initSP). */
@RunWith(RobolectricTestRunner.class)
public class ChoseCropActivityTest {

	private SharePreferenceUtil sp;

	@Before
	public void signedInAccount() throws Exception {
		StandIns.mts();
		sp = MtsmApplication.getSharePreferenceUtil();
		sp.setUserId("1");
		sp.setLoginId("13800000000");
		sp.setPassword("123456");
	}

	@After
	public void stop() {
		StandIns.stop();
	}

	@Test
	public void choosingACompanyLogsInToItAndStartsTheDownload() throws Exception {
		ChoseCropActivity chose = companies();
		ListView list = (ListView) chose.findViewById(R.id.listView);
		assertEquals("示例科技", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.corpname)).getText());
		list.performItemClick(null, 0, 0);
		// The tap's effect is not there at once, so the test polls with waitFor until an activity
		// start is recorded.
		StandIns.waitFor(() -> shadowOf(chose).peekNextStartedActivity() != null);
		assertEquals(DownloadingDataUI.class.getName(), shadowOf(chose).getNextStartedActivity().getComponent().getClassName());
		// The stored ids must now be the company login's: the user id changes from 1 to 11.
		assertEquals("755800300", sp.getCorpId());
		assertEquals("21", sp.getpId());
		assertEquals("11", sp.getUserId());
	}

	@Test
	public void aRefusedCompanyLoginStaysOnTheList() throws Exception {
		ChoseCropActivity chose = companies();
		// The password is changed only after the list has loaded, so only the company login is
		// refused.
		sp.setPassword("654321");
		((ListView) chose.findViewById(R.id.listView)).performItemClick(null, 0, 0);
		StandIns.waitFor(() -> ShadowToast.showedToast("登录失败"));
		assertNull(shadowOf(chose).getNextStartedActivity());
		// An empty corp id shows that nothing from the failed login was stored.
		assertEquals("", sp.getCorpId());
	}

	/** The tour's Mine tab, row 0 (我的企业): the company list it opens. */
	private static ChoseCropActivity companies() throws Exception {
		// The Mine tab is item 2 of the pager's adapter, and its list row 0 opens the company
		// list.
		final TourMainActivity tour = Robolectric.setupActivity(TourMainActivity.class);
		FragmentPagerAdapter tabs = (FragmentPagerAdapter) ((ViewPager) tour.findViewById(R.id.viewPager)).getAdapter();
		((ListView) tabs.getItem(2).getView().findViewById(R.id.listView)).performItemClick(null, 0, 0);
		// peekNextStartedActivity leaves the intent in place, so getNextStartedActivity can still
		// take it on the next line.
		StandIns.waitFor(() -> shadowOf(tour).peekNextStartedActivity() != null);
		Intent next = shadowOf(tour).getNextStartedActivity();
		assertEquals(ChoseCropActivity.class.getName(), next.getComponent().getClassName());
		// The activity is built from the captured intent, so it receives whatever extras the tour
		// put into it.
		return Robolectric.buildActivity(ChoseCropActivity.class, next).setup().get();
	}
}
