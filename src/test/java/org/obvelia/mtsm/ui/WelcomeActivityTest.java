/*
 * Checks where WelcomeActivity routes for different stored logins. Nothing stored goes to login,
 * and a stored user id goes to the tour. Automatic login goes to the main screen or the
 * phone-management screen by role. A link whose decoded query holds a stray percent must still
 * lead to login and leave the stored link URL empty.
 */
package org.obvelia.mtsm.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.ixrera.mtsm.activity.MainActivity;
import com.ixrera.mtsm.activity.telmanage.TelManageActiviry;
import com.ixrera.mtsm.activity.tour.TourMainActivity;
import com.ixrera.mtsm.mvp.login.LoginActivity;
import com.ixrera.util.SharePreferenceUtil;
import com.yiqiao.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The launcher routes by what is stored: nobody, a signed-in account, or an automatic company login. */
@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

	@Test
	public void routesByTheStoredLogin() {
		SharePreferenceUtil sp = MtsmApplication.getSharePreferenceUtil();
		// Fresh preferences, with no user and no automatic login, route to LoginActivity.
		assertEquals(LoginActivity.class.getName(), next());

		sp.setUserId("1");
		assertEquals(TourMainActivity.class.getName(), next());

		// The user id is cleared first, so the route depends only on automatic login and the role.
		sp.setUserId("");
		sp.setAutoLogin(true);
		sp.setRoleId(MtsmApplication.getInstance().getResources().getInteger(R.integer.role_default));
		assertEquals(MainActivity.class.getName(), next());

		sp.setRoleId(MtsmApplication.getInstance().getResources().getInteger(R.integer.role_comm_manager));
		assertEquals(TelManageActiviry.class.getName(), next());
	}

	@Test
	public void aLinkWithAStrayPercentStillStartsTheApp() {
		// The %25 decodes to a lone %, leaving 100%off, in which %of is no valid escape.
		Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("mtsm://open?linkurl=100%25off"));
		WelcomeActivity splash = Robolectric.buildActivity(WelcomeActivity.class, link).setup().get();
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals("", MtsmApplication.getSharePreferenceUtil().getLinkUrl());
		assertEquals(LoginActivity.class.getName(),
				shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
	}

	/** The screen the splash goes on to. */
	private static String next() {
		// A new splash each time, so each check reads the preferences as they stand now.
		WelcomeActivity splash = Robolectric.setupActivity(WelcomeActivity.class);
		// Runs the splash's posted work so it can start the next activity.
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(splash).getNextStartedActivity().getComponent().getClassName();
	}
}
