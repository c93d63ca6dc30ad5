/*
 * Tests the login screen against the MTS server started by StandIns. The logIn helper builds a
 * fresh LoginActivity, fills both fields, clears toasts, clicks login and waits for either a toast
 * or a started activity. A successful login must open the tour and save the account's id, login id
 * and name. Refusals are checked by their toast text. The version check runs before the login: a
 * newer server version opens VersionUI, and a failed check ends the attempt with its toast.
 */
package com.ixrera.mtsm.mvp.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.ixrera.mtsm.activity.tour.TourMainActivity;
import com.ixrera.mtsm2.mobile.version.Version;
import com.ixrera.mtsm2.mobile.version.VersionUI;
import com.ixrera.util.SharePreferenceUtil;
import com.sun.net.httpserver.HttpServer;
import com.yiqiao.app.R;

import java.net.InetSocketAddress;


import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.obvelia.mtsm.ui.MtsmApplication;
import org.obvelia.mtsm.ui.StandIns;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Logging in to an account on the MTS stand-in: version check, setAccountLogin, getAccountInfo, then the tour. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	/**
	 * Holds the screen that the latest logIn call built.
	 */
	private LoginActivity login;

	@After
	public void stop() {
		StandIns.stop();
	}

	@Test
	public void logsInAndOpensTheTour() throws Exception {
		StandIns.mts();
		Intent next = logIn("13800000000", "123456");
		assertEquals(TourMainActivity.class.getName(), next.getComponent().getClassName());
		SharePreferenceUtil sp = MtsmApplication.getSharePreferenceUtil();
		// The preferences are filled from the server's replies, so they hold the account's id,
		// login and name.
		assertEquals("1", sp.getUserId());
		assertEquals("13800000000", sp.getLoginId());
		assertEquals("张三", sp.getAccName());
	}

	@Test
	public void anEmptyFieldOrAWrongPasswordIsRefusedWithItsMessage() throws Exception {
		StandIns.mts();
		// An empty password is refused with its toast and starts no activity, so logIn returns
		// null.
		assertNull(logIn("13800000000", ""));
		assertEquals(string(R.string.username_passworld_should_not_empty), ShadowToast.getTextOfLatestToast());
		assertNull(logIn("13800000000", "654321"));
		assertEquals(string(R.string.wrong_username_passworld), ShadowToast.getTextOfLatestToast());
		// After two refusals nothing was saved, so the user id is still empty.
		assertEquals("", MtsmApplication.getSharePreferenceUtil().getUserId());
	}

	@Test
	public void theServerVersionDecidesBeforeTheLogin() throws Exception {
		// a newer version on the server: the update screen instead of the login
		StandIns.mts(StandIns.seed().replace("\"code\": 1,", "\"code\": 2,"));
		// The seed's version code is raised from 1 to 2, so the check finds a newer version and
		// the started intent carries it as vObj.
		Intent next = logIn("13800000000", "123456");
		assertEquals(VersionUI.class.getName(), next.getComponent().getClassName());
		assertEquals(2, ((Version) next.getSerializableExtra("vObj")).getVersionCode());

		// a server without the version file: the attempt ends with its message
		StandIns.stop();
		// Port 0 takes a free port. The server has no contexts, so it answers each request with
		// 404 and the version check fails.
		HttpServer bare = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		bare.start();
		// The app's web port is pointed at the bare server.
		MtsmApplication.getSharePreferenceUtil().setWebPort(bare.getAddress().getPort());
		assertNull(logIn("13800000000", "123456"));
		assertEquals(string(R.string.check_version_failed), ShadowToast.getTextOfLatestToast());
		bare.stop(0);
	}

	/** Types both fields into a new login screen and presses login; the screen it opens, or null when none. */
	private Intent logIn(String user, String password) throws Exception {
		login = Robolectric.setupActivity(LoginActivity.class);
		((EditText) login.findViewById(R.id.username_input)).setText(user);
		((EditText) login.findViewById(R.id.passworld_input)).setText(password);
		// Toasts from an earlier attempt are cleared, so the wait below only sees this attempt's
		// toast.
		ShadowToast.reset();
		login.findViewById(R.id.login).performClick();
		// Either outcome ends the wait: a toast for a refusal, or a started activity for a login
		// or the update screen.
		StandIns.waitFor(() -> ShadowToast.getTextOfLatestToast() != null || shadowOf(login).peekNextStartedActivity() != null);
		// Returns null when nothing started; otherwise it removes and returns the started intent.
		return shadowOf(login).getNextStartedActivity();
	}

	private static String string(int id) {
		return MtsmApplication.getInstance().getString(id);
	}
}
