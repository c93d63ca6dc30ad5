package org.obvelia.mtsm;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ixrera.mtsm2.mobile.BroadcastManager;
import com.ixrera.util.SharePreferenceUtil;

import java.util.concurrent.Callable;

import org.obvelia.mtsm.ui.MtsmApplication;
import org.obvelia.mtsm.ui.Receiver;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import standin.sip.SipServer;

/** The SIP stand-in on a free localhost port, the app's SIP settings pointed at it, and waiting. */
public class SipTestSupport {
	public static final String ME = "13800000001";

	/** Starts the stand-in and saves line 0's account (user ME) and a soft-phone call type. */
	public static SipServer start(String... users) throws Exception {
		// BroadcastManager takes the application once, when it is loaded; each test has its own.
		ReflectionHelpers.setStaticField(BroadcastManager.class, "context", RuntimeEnvironment.getApplication());
		SipServer server = new SipServer(0, users);
		server.start();
		SharePreferenceUtil sp = MtsmApplication.getSharePreferenceUtil();
		sp.setCorpId("755800300");
		sp.setUserId("42");
		sp.setCallType(SharePreferenceUtil.SOFT_PHONE);
		account(server, ME);
		// As every login does first: Receiver's context and settings, which the engine's hooks use.
		Receiver.initApplication(RuntimeEnvironment.getApplication());
		return server;
	}

	/** Points line 0 at the stand-in as user; an engine started after this registers as that user. */
	public static void account(SipServer server, String user) {
		SharePreferenceUtil sp = MtsmApplication.getSharePreferenceUtil();
		sp.setSipUserName(0, user);
		sp.setServiceIp(0, "127.0.0.1");
		sp.setServicePort(0, String.valueOf(server.getPort()));
	}

	/**
	 * A second phone: its own engine registered as user on the stand-in. Its hooks into the app
	 * (Receiver, login listener) are dropped: they belong to the other phone's app, not this one.
	 */
	public static ObveliaEngine peer(SipServer server, final String user) throws Exception {
		account(server, user);
		final ObveliaEngine peer = new ObveliaEngine() {
			@Override
			void post(Runnable r) {
			}
		};
		peer.StartEnergy();
		account(server, ME);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return peer.isRegistered();
			}
		});
		return peer;
	}

	/** Waits until the engine is in the call state (0 idle, 1 ringing, 2 calling, 3 talking, 4 held). */
	public static void waitForState(final ObveliaEngine e, final int state) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return e.state == state;
			}
		});
	}

	/** Lets the main looper run until the condition holds; fails after 5 s. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		// 250 rounds of 20 ms make about 5 s, plus the time spent idling.
		for (int i = 0; i < 250; i++) {
			// Idling first lets callbacks posted to the main thread run before the condition is
			// checked.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) return;
			Thread.sleep(20);
		}
		throw new AssertionError("timed out");
	}

	/** Stops the engines and clears Receiver's call state for the next test. */
	public static void stop(SipServer server, ObveliaEngine... engines) {
		for (ObveliaEngine e : engines)
			if (e != null) e.halt();
		if (Receiver.mObveliaEngine != null) Receiver.mObveliaEngine.halt();
		// These statics outlive a test, so they are reset to the idle, logged-out values for the
		// next one.
		Receiver.mObveliaEngine = null;
		Receiver.call_state = 0;
		Receiver.curcall_type = -1;
		Receiver.isLogin0 = false;
		server.stop();
	}
}
