/*
 * Opens MulCallActivity for conference 77 with member 8001 after a SIP login, and checks that its
 * controls reach the server as events. Hold produces 0x828 carrying the conference and the member.
 * A MULCAL_STATE_CHANGE broadcast updates the member's status text. Closing the call, once
 * confirmed, produces 2087 and finishes the activity.
 */
package org.obvelia.mtsm.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.ixrera.mts.mobile.persistence.model.ConfUsers;
import com.yiqiao.app.R;

import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.obvelia.mtsm.SipTestSupport;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.sip.SipServer;

/** The multi-party call screen: member control and the end of the call go to the PBX. */
@RunWith(RobolectricTestRunner.class)
public class MulCallActivityTest {
	SipServer server;

	@After
	public void stop() {
		SipTestSupport.stop(server);
	}

	/**
	 * True only when the newest recorded event has the given code; an empty list gives false.
	 */
	Callable<Boolean> event(final int event) {
		return new Callable<Boolean>() {
			public Boolean call() {
				List<SipServer.Event> events = server.getEvents();
				return events.size() > 0 && events.get(events.size() - 1).event == event;
			}
		};
	}

	@Test
	public void holdStateAndCloseReachThePbx() throws Exception {
		server = SipTestSupport.start();
		Receiver.startLogin(RuntimeEnvironment.getApplication(), null);
		SipTestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return Receiver.mObveliaEngine.isRegistered();
			}
		});
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MulCallActivity.class);
		intent.putExtra("hm", "8001").putExtra("confid", 77);
		MulCallActivity a = Robolectric.buildActivity(MulCallActivity.class, intent).setup().get();

		a.findViewById(R.id.btn_talk2hold).performClick();
		SipTestSupport.waitFor(event(0x828));
		// The newest event is the hold request just awaited, carrying the conference id and member
		// number.
		SipServer.Event hold = server.getEvents().get(server.getEvents().size() - 1);
		assertEquals(77, hold.param1);
		assertEquals("8001", hold.param3);

		ConfUsers user = new ConfUsers();
		user.setConfid(77);
		user.setTel("8001");
		user.setState(3);
		// State 3 for this conference and member must show as the in-call text.
		a.sendBroadcast(new Intent("MULCAL_STATE_CHANGE").putExtra("user", user));
		// The broadcast is delivered on the main looper, so it runs before the text is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("通话中", ((TextView) a.findViewById(R.id.talk2status)).getText().toString());

		a.findViewById(R.id.btn_close).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		SipTestSupport.waitFor(event(2087));
		assertTrue(a.isFinishing());
	}
}
