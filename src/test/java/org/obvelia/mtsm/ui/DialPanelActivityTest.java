/*
 * Drives DialPanelActivity by clicking its keys, after a SIP login that first stores the call type
 * in shared preferences. Call type 0 hands the number to the system dialer, logs it and redials
 * it. SOFT_PHONE rings a peer on the local SIP server, and its pickup key rings *34#. CALL_BACK
 * sends the number to a local MTS server and opens the call-out screen. The tearDown stops the
 * server and the peer, which some tests leave null.
 */
package org.obvelia.mtsm.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.ixrera.mts.mobile.persistence.dao.MsgP2PDao;
import com.ixrera.mts.mobile.persistence.dao.SubnumberDao;
import com.ixrera.mts.mobile.persistence.model.Subnumber;
import com.ixrera.mtsm.utils.LiteOrmDBUtil;
import com.ixrera.mtsm2.mobile.chat.IvpnCallOutSrceeUI;
import com.ixrera.util.SharePreferenceUtil;
import com.yiqiao.app.R;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.obvelia.mtsm.ObveliaEngine;
import org.obvelia.mtsm.SipTestSupport;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.mts.MtsServer;
import standin.sip.SipServer;

/** The dial pad: a phone call, a VoIP call and call pickup, each from the keys to the call. */
@RunWith(RobolectricTestRunner.class)
public class DialPanelActivityTest {
	SipServer server;
	ObveliaEngine peer;
	Application app = RuntimeEnvironment.getApplication();
	SharePreferenceUtil sp;

	@After
	public void stop() {
		SipTestSupport.stop(server, peer);
	}

	/**
	 * Each call builds a new activity. Each character maps to a key: '*' to buttonstar, '#' to
	 * buttonpound and a digit to keys[c - '0'], so '7' clicks R.id.button7.
	 */
	DialPanelActivity dial(String digits) {
		DialPanelActivity a = Robolectric.setupActivity(DialPanelActivity.class);
		int[] keys = { R.id.button0, R.id.button1, R.id.button2, R.id.button3, R.id.button4, R.id.button5,
				R.id.button6, R.id.button7, R.id.button8, R.id.button9 };
		for (char c : digits.toCharArray())
			a.findViewById(c == '*' ? R.id.buttonstar : c == '#' ? R.id.buttonpound : keys[c - '0']).performClick();
		return a;
	}

	/** Logs in to SIP as the download screen does. */
	void login(int callType) throws Exception {
		server = SipTestSupport.start();
		sp = MtsmApplication.getSharePreferenceUtil();
		// The call type is stored before startLogin, and it selects the dialing path taken below.
		sp.setCallType(callType);
		Receiver.startLogin(app, null);
		SipTestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return Receiver.mObveliaEngine.isRegistered();
			}
		});
	}

	@Test
	public void aPhoneCallGoesToTheDialerAndIsLoggedAndRedialled() throws Exception {
		login(0);
		// The database is created before dialing so the call can be logged.
		LiteOrmDBUtil.createDb();
		DialPanelActivity a = dial("10086");
		a.findViewById(R.id.startdial).performClick();
		Intent call = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:10086", call.getDataString());
		assertTrue(a.isFinishing());
		// The call log must hold an entry for the dialed number.
		assertEquals("10086", new MsgP2PDao().getLastMsg(2, "10086").getNumberl());
		assertTrue(shadowOf(app).getBroadcastIntents().toString().contains("RELOAD_HUIHUA"));

		// With no digits entered, pressing dial fills the digits field with the last number
		// instead of calling.
		DialPanelActivity again = dial("");
		again.findViewById(R.id.startdial).performClick();
		assertEquals("10086", ((TextView) again.findViewById(R.id.digitsText)).getText().toString());
	}

	@Test
	public void aVoipCallRingsThePeerAndOpensTheCallScreen() throws Exception {
		login(SharePreferenceUtil.SOFT_PHONE);
		peer = SipTestSupport.peer(server, "8001");
		dial("8001").findViewById(R.id.startdial).performClick();
		// The call counts as placed once the peer's engine reaches state 1.
		SipTestSupport.waitForState(peer, 1);
		assertTrue(shadowOf(app).getBroadcastIntents().toString().contains("CALLING_IN_SIP"));
	}

	@Test
	public void groupPickupCallsThePickupCode() throws Exception {
		login(SharePreferenceUtil.SOFT_PHONE);
		peer = SipTestSupport.peer(server, "*34#");
		// The user's extension and a Subnumber record for 8000 are stored before the pickup key is
		// pressed.
		sp.setUserFjh("8000");
		Subnumber mine = new Subnumber();
		mine.setId("1");
		mine.setSubnub("8000");
		mine.setCpg(1);
		new SubnumberDao().saveOrUpdate(mine);
		dial("").findViewById(R.id.startdd).performClick();
		SipTestSupport.waitForState(peer, 1);
	}

	@Test
	public void aCallbackAsksTheServerToCallAndShowsTheCallOutScreen() throws Exception {
		login(SharePreferenceUtil.CALL_BACK);
		// Port 0 lets the server choose a free port; getPort below passes the real one to the app.
		MtsServer mts = MtsServer.start(0);
		try {
			sp.setserverIp("127.0.0.1");
			sp.setWebPort(mts.getPort());
			sp.setUserId("11");
			sp.setPassword("123456");
			sp.setMobilePhone("13800000000");
			dial("10086").findViewById(R.id.startdial).performClick();
			final Intent[] started = { null };
			// The callback request runs off the main thread, so the next started activity is
			// polled; started keeps the one found.
			SipTestSupport.waitFor(new Callable<Boolean>() {
				public Boolean call() {
					started[0] = shadowOf(app).getNextStartedActivity();
					return started[0] != null;
				}
			});
			assertEquals(IvpnCallOutSrceeUI.class.getName(), started[0].getComponent().getClassName());
			assertEquals("10086", started[0].getStringExtra("telin"));
		} finally {
			mts.close();
		}
	}
}
