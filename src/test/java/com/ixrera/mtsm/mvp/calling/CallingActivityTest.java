/*
 * Exercises the IP-call screen against a local SIP server. The setup logs the app in as a soft
 * phone, dials peer 8001 through Receiver, builds CallingActivity from the intent the application
 * started, and has the peer answer. Each test then ends the call from one side and checks that the
 * screen finishes. The teardown stops the server and the peer after every test.
 */
package com.ixrera.mtsm.mvp.calling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.ixrera.util.SharePreferenceUtil;
import com.yiqiao.app.R;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.obvelia.mtsm.ObveliaEngine;
import org.obvelia.mtsm.SipTestSupport;
import org.obvelia.mtsm.ui.MtsmApplication;
import org.obvelia.mtsm.ui.Receiver;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.sip.SipServer;

/** The IP-call screen: opened for a VoIP call from the dial pad, it hangs up and closes with the call. */
@RunWith(RobolectricTestRunner.class)
public class CallingActivityTest {
	SipServer server;
	ObveliaEngine peer;
	Application app = RuntimeEnvironment.getApplication();
	CallingActivity screen;

	@Before
	public void callPeer() throws Exception {
		server = SipTestSupport.start();
		// The call type is set before the login, so it is already in place when Receiver logs in
		// and dials.
		MtsmApplication.getSharePreferenceUtil().setCallType(SharePreferenceUtil.SOFT_PHONE);
		peer = SipTestSupport.peer(server, "8001");
		Receiver.startLogin(app, null);
		// Dialing waits for the engine's registration, so startcall runs on a registered engine.
		SipTestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return Receiver.mObveliaEngine.isRegistered();
			}
		});
		Receiver.startcall("8001", false, "");
		// A one-element array lets the anonymous Callable hand the intent it found back out,
		// because captured locals must be effectively final.
		final Intent[] started = { null };
		SipTestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// getNextStartedActivity removes each intent it returns, so an intent for another
				// activity is dropped and the next poll looks at the following one.
				started[0] = shadowOf(app).getNextStartedActivity();
				return started[0] != null && started[0].getComponent().getClassName().equals(CallingActivity.class.getName());
			}
		});
		// The screen is built from the started intent, so it shows the dialed number 8001.
		screen = Robolectric.buildActivity(CallingActivity.class, started[0]).setup().get();
		assertEquals("8001", ((TextView) screen.findViewById(R.id.phone_num)).getText().toString());
		// The peer answers only after it reports state 1.
		SipTestSupport.waitForState(peer, 1);
		peer.answercall();
	}

	@After
	public void stop() {
		SipTestSupport.stop(server, peer);
	}

	@Test
	public void theHangUpButtonEndsTheCall() throws Exception {
		screen.findViewById(R.id.hangup).performClick();
		// The hang-up is checked on the peer's side first: its state must return to 0, and only
		// then is the screen expected to be finishing.
		SipTestSupport.waitForState(peer, 0);
		assertTrue(screen.isFinishing());
	}

	@Test
	public void theScreenClosesWhenThePeerHangsUp() throws Exception {
		// The peer rejects only after Receiver.call_state has reached 3.
		SipTestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return Receiver.call_state == 3;
			}
		});
		peer.rejectcall();
		// The screen finishes asynchronously, so the test polls for it instead of asserting once.
		SipTestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return screen.isFinishing();
			}
		});
	}
}
