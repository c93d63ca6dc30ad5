/*
 * Runs VoIP call scenarios between the app's engine, signed in as ME through Receiver, and peer
 * engines registered on a local SipServer. Before each test, login starts the server, registers
 * peer 8001, waits for the app's registration and then records every matching broadcast. Each test
 * drives calls through Receiver's static entry points or ObveliaEngine methods. It then polls with
 * waitFor until engine states, recorded broadcasts or the server's event list match, and asserts
 * on them. Receiver.call_state is static and follows only the app's call, so the state helper
 * compares it for me alone.
 */
package org.obvelia.mtsm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.obvelia.mtsm.SipTestSupport.ME;
import static org.obvelia.mtsm.SipTestSupport.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.ixrera.mtsm2.mobile.app.PlayingRecord;
import com.ixrera.mtsm2.sip.util.SipCall;
import com.ixrera.mtsm2.sip.util.SipCallback;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.dratevan.sip.message.Message;
import org.dratevan.sip.provider.MethodIdentifier;
import org.dratevan.sip.provider.SipProvider;
import org.dratevan.sip.provider.SipProviderListener;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.obvelia.media.RtpStreamReceiver;
import org.obvelia.mtsm.ui.MtsmApplication;
import org.obvelia.mtsm.ui.Receiver;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.sip.SipServer;

/**
 * VoIP calls between the app (Receiver's engine, user ME) and a second phone (user 8001) through
 * the SIP stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class VoipCallTest {
	SipServer server;
	ObveliaEngine peer, third;
	ObveliaEngine me;
	Application app;
	/**
	 * Filled only by the receiver registered at the end of login, in arrival order, so broadcasts
	 * sent during login are never recorded and lookups return the earliest match.
	 */
	final List<Intent> broadcasts = new ArrayList<Intent>();

	@Before
	public void login() throws Exception {
		// The server must run before the peer is created, since the peer registers on it.
		server = SipTestSupport.start();
		peer = SipTestSupport.peer(server, "8001");
		app = RuntimeEnvironment.getApplication();
		Receiver.startLogin(app, null);
		// The app's engine is read back from Receiver after startLogin rather than built here.
		me = Receiver.mObveliaEngine;
		// Registration finishes asynchronously, so the test polls instead of asserting once.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return me.isRegistered();
			}
		});
		IntentFilter filter = new IntentFilter();
		for (String action : new String[] { "OPEN_CALL_WINDOWS", "VOIP_CALL_ANSWER", "CALL_STOP", "CALLING_IN_SIP",
				"RECEIVE_WORDSIPMSG", "android.intent.action.USER_LOGOUT_BYELSEWHERE", "PALY_RECORD_START", "PALY_RECORD_STOP", "OPEN_MEETING_WINDOWS" })
			filter.addAction(action);
		app.registerReceiver(new BroadcastReceiver() {
			public void onReceive(Context context, Intent intent) {
				broadcasts.add(intent);
			}
		}, filter);
	}

	@After
	public void stop() {
		// third is set only by tests that need a second peer; it is passed either way.
		SipTestSupport.stop(server, peer, third);
	}

	/**
	 * True when e.state equals s and, for me only, Receiver.call_state equals s too; for any other
	 * engine the second test compares call_state with itself and always holds. Example:
	 * state(peer, INCALL) ignores the app's call state.
	 */
	Callable<Boolean> state(final ObveliaEngine e, final int s) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return e.state == s && Receiver.call_state == (e == me ? s : Receiver.call_state);
			}
		};
	}

	/**
	 * Null until a broadcast with that action has been recorded, which lets callers use it as a
	 * poll condition.
	 */
	Intent broadcast(String action) {
		for (Intent i : broadcasts)
			if (i.getAction().equals(action)) return i;
		return null;
	}

	/** The call window opened for a call in the given state (1 ringing, 2 calling out). */
	Intent callWindow(int cstatus) {
		// A missing cstatus extra reads as 0, so such an intent never matches 1 or 2.
		for (Intent i : broadcasts)
			if (i.getAction().equals("OPEN_CALL_WINDOWS") && i.getIntExtra("cstatus", 0) == cstatus) return i;
		return null;
	}

	/** Only the engine's own state: Receiver's is shared by both phones here. */
	Callable<Boolean> engineState(final ObveliaEngine e, final int s) {
		return new Callable<Boolean>() {
			public Boolean call() {
				// Unlike state, this never looks at Receiver.call_state, which belongs to the
				// app's call alone.
				return e.state == s;
			}
		};
	}

	/** Places a VoIP call from the dial pad's entry point and lets the peer answer. */
	void callPeer() throws Exception {
		Receiver.startcall("8001", false, "");
		// The peer answers only once its engine reports INCOMING.
		waitFor(engineState(peer, ObveliaEngine.INCOMING));
		peer.answercall();
		// Returns with both me.state and Receiver.call_state at INCALL.
		waitFor(state(me, ObveliaEngine.INCALL));
	}

	@Test
	public void anOutgoingCallOpensTheCallWindowConnectsAndHangsUp() throws Exception {
		callPeer();
		// cstatus 2 selects the window opened for the outgoing side.
		Intent window = callWindow(2);
		assertEquals("8001", window.getStringExtra("tel"));
		assertEquals(2, window.getIntExtra("cstatus", 0));
		assertEquals(Receiver.CALL_VOIP, Receiver.curcall_type);
		assertTrue(broadcast("VOIP_CALL_ANSWER") != null);
		// Waits until the static RtpStreamReceiver.good passes 10 before hanging up.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return RtpStreamReceiver.good > 10;
			}
		});
		Receiver.endcall();
		// The peer's end is awaited first, then the app's engine and Receiver together.
		waitFor(engineState(peer, ObveliaEngine.IDLE));
		waitFor(state(me, ObveliaEngine.IDLE));
		assertTrue(broadcast("CALL_STOP") != null);
	}

	@Test
	public void anIncomingCallRingsWithTheCallersNumberAndIsAnswered() throws Exception {
		assertTrue(peer.call(ME, false, ""));
		waitFor(state(me, ObveliaEngine.INCOMING));
		// Receiver.lastcnumber is expected to hold the caller's user name.
		assertEquals("8001", Receiver.lastcnumber);
		Intent window = callWindow(1);
		assertEquals("8001", window.getStringExtra("tel"));
		assertEquals(1, window.getIntExtra("cstatus", 0));
		Receiver.answercall();
		waitFor(engineState(peer, ObveliaEngine.INCALL));
		waitFor(state(me, ObveliaEngine.INCALL));
	}

	@Test
	public void aMeetingCallingInOpensTheMeetingWindow() throws Exception {
		// The test expects confid to be the digits after CONF in the caller's name: CONF1234567
		// gives 1234567.
		third = SipTestSupport.peer(server, "CONF1234567");
		third.call(ME, false, "");
		waitFor(state(me, ObveliaEngine.INCOMING));
		assertEquals(1234567, broadcast("OPEN_MEETING_WINDOWS").getIntExtra("confid", 0));
	}

	@Test
	public void aRejectedIncomingCallEndsAtTheCaller() throws Exception {
		peer.call(ME, false, "");
		waitFor(state(me, ObveliaEngine.INCOMING));
		// Ending a call that is still INCOMING rejects it, and both sides return to IDLE.
		Receiver.endcall();
		waitFor(engineState(peer, ObveliaEngine.IDLE));
		waitFor(state(me, ObveliaEngine.IDLE));
	}

	@Test
	public void inCallControlsReachThePeer() throws Exception {
		final List<String> info = new ArrayList<String>();
		// Registered before the call so no INFO request is missed; only request bodies are
		// collected.
		peer.providers[0].addSipProviderListener(new MethodIdentifier("INFO"), new SipProviderListener() {
			public void onReceivedMessage(SipProvider provider, Message msg) {
				if (msg.isRequest()) info.add(msg.getBody());
			}
		});
		callPeer();
		// Exactly one INFO is expected, and its body must begin with Signal=5.
		Receiver.sendDTMF('5');
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return info.size() == 1;
			}
		});
		assertTrue(info.get(0).startsWith("Signal=5"));

		// Checked right away without waitFor: speaker(0) turns the speakerphone on and leaves
		// speakermode at 0.
		Receiver.speaker(0);
		assertTrue(((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).isSpeakerphoneOn());
		assertEquals(0, RtpStreamReceiver.speakermode);

		me.togglemute();
		assertTrue(me.call.sender.muted);

		// Each toggle is awaited separately, so HOLD is seen before the call returns to INCALL.
		me.togglehold();
		waitFor(state(me, ObveliaEngine.HOLD));
		me.togglehold();
		waitFor(state(me, ObveliaEngine.INCALL));

		// Transfer: the peer is handed over to 8002, and this phone's call ends.
		third = SipTestSupport.peer(server, "8002");
		Receiver.transfer("8002");
		waitFor(engineState(me, ObveliaEngine.IDLE));
		waitFor(engineState(third, ObveliaEngine.INCOMING));
		// The peer is expected in OUTGOING, placing the new call to 8002 itself.
		assertEquals(ObveliaEngine.OUTGOING, peer.state);
	}

	@Test
	public void aPhoneCallHoldsTheVoipCallUntilItEnds() throws Exception {
		callPeer();
		app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, "OFFHOOK"));
		// Advances the main looper's clock by 5 s so that delayed work posted for the phone-state
		// change also runs.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		waitFor(state(me, ObveliaEngine.HOLD));
		// When the phone call goes idle, the VoIP call leaves HOLD.
		app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, "IDLE"));
		waitFor(state(me, ObveliaEngine.INCALL));
	}

	@Test
	public void chatTextGoesToThePeerAsSipMessage() throws Exception {
		// The peer sends the text to ME; the app must broadcast it with the text in msg and the
		// sender in pid.
		peer.sendMessage(0, "你好", ME);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return broadcast("RECEIVE_WORDSIPMSG") != null;
			}
		});
		Intent text = broadcast("RECEIVE_WORDSIPMSG");
		assertEquals("你好", text.getStringExtra("msg"));
		assertEquals("8001", text.getStringExtra("pid"));
	}

	@Test
	public void thePbxControlMessagesReachTheApp() throws Exception {
		// A server message waiting (SENDMBMSG) is fetched and acknowledged (2082).
		assertTrue(server.sendControl(ME, (short) 0, 755800300, 0x822, 5, 1, ""));
		// Only the first 2082 event is checked, and its param1 must be the 5 passed above.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				for (SipServer.Event e : server.getEvents())
					if (e.event == 2082) return e.param1 == 5;
				return false;
			}
		});
		// Logged in elsewhere: the app hears it is put offline.
		assertTrue(server.sendControl(ME, (short) 0, 755800300, SipServer.USEROFFLINE, 0, 0, ""));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return broadcast("android.intent.action.USER_LOGOUT_BYELSEWHERE") != null;
			}
		});
		assertFalse(broadcasts.isEmpty());
	}

	@Test
	public void aRecordingPlayedByPhoneUsesTheSpeakerAndEndsTheRecordingMode() throws Exception {
		final String recording = "1001*0*20240101";
		// The recording's name doubles as the peer's user name, so playing it rings this peer.
		third = SipTestSupport.peer(server, recording);
		((MtsmApplication) app).setPlayingRecord(new PlayingRecord());
		char[] callType = new char[44];
		// The TSipCallType bytes are written as text into a 44-char buffer; that exact text must
		// arrive as the INVITE's Subject header.
		TSipCallType.YQBinToText(callType, 44, new TSipCallType(755800300, 4, 5, 120, 0).getBuf(), 20);
		assertTrue(Receiver.startrecplay(recording, false, String.valueOf(callType)));
		waitFor(engineState(third, ObveliaEngine.INCOMING));
		assertEquals(String.valueOf(callType), third.call.invite.getHeader("Subject"));
		third.answercall();
		final AudioManager am = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Playback counts as started only when the start broadcast has been sent and the
				// speakerphone is on.
				return broadcast("PALY_RECORD_START") != null && am.isSpeakerphoneOn();
			}
		});
		// The peer ending the call must stop recording mode, turn the speaker off and reset
		// curcall_type to CALL_UNVALID.
		third.rejectcall();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return broadcast("PALY_RECORD_STOP") != null;
			}
		});
		assertFalse(am.isSpeakerphoneOn());
		assertEquals(Receiver.CALL_UNVALID, Receiver.curcall_type);
	}

	@Test
	public void aControlPacketSentThroughSipCallIsConfirmedByThePbx() throws Exception {
		// One-element array so the anonymous callback can set it.
		final boolean[] accepted = { false };
		new SipCall(new SipCallback() {
			public void success() {
				accepted[0] = true;
			}

			public void fault() {
			}
		}).sendSipMsg(2080, 77, 0, "");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return accepted[0];
			}
		});
		// Read only after success, so the newest server event is the packet just sent: event 2080,
		// param1 77.
		SipServer.Event e = server.getEvents().get(server.getEvents().size() - 1);
		assertEquals(2080, e.event);
		assertEquals(77, e.param1);
	}
}
