/*
 * Tests the SIP login and call handling of ObveliaEngine through Receiver against a local
 * SipServer from SipTestSupport, plus the boot path that opens the portal screen. The login tests
 * pass the shared listener, which writes the outcome into result[0], and the answered poll waits
 * until that slot leaves -1. The @After method stops the server and peer through SipTestSupport,
 * and closes the MTS server if the boot test started one.
 */
package org.obvelia.mtsm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.obvelia.mtsm.SipTestSupport.ME;
import static org.obvelia.mtsm.SipTestSupport.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.ixrera.mtsm2.mobile.version.Version;
import com.ixrera.mtsm2.mobile.version.VersionUI;
import com.yiqiao.app.R;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.dratevan.sip.message.Message;
import org.dratevan.sip.provider.MethodIdentifier;
import org.dratevan.sip.provider.SipProvider;
import org.dratevan.sip.provider.SipProviderListener;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.obvelia.mtsm.ui.MtsmApplication;
import org.obvelia.mtsm.ui.Obvelia;
import org.obvelia.mtsm.ui.Receiver;
import org.obvelia.mtsm.ui.StandIns;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import standin.mts.MtsServer;
import standin.sip.SipServer;

/** SIP login against the stand-in, through Receiver.startLogin as the download screen calls it; the boot portal, which offers a newer version. */
@RunWith(RobolectricTestRunner.class)
public class ObveliaEngineTest {
	SipServer server;
	MtsServer mts;
	ObveliaEngine peer;
	final int[] result = { -1 };

	LoginListener listener = new LoginListener() {
		public void onRegisterSuccess(int line) {
			result[0] = line;
		}

		public void onRegisterFailure(int line) {
			result[0] = 100 + line;
		}
	};

	@After
	public void stop() {
		SipTestSupport.stop(server, peer);
		// Only the boot test sets mts, hence the null check.
		if (mts != null) mts.close();
	}

	Callable<Boolean> answered = new Callable<Boolean>() {
		public Boolean call() {
			return result[0] >= 0;
		}
	};

	@Test
	public void loginRegistersLineZeroAndTellsThePbxTheNetwork() throws Exception {
		server = SipTestSupport.start();
		Application app = RuntimeEnvironment.getApplication();
		Receiver.startLogin(app, listener);
		waitFor(answered);
		assertEquals(0, result[0]);
		assertTrue(server.isRegistered(ME));
		assertTrue(Receiver.isLogin());
		// The network event reaches the server apart from the registration answer, so the list is
		// polled until it holds one.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !server.getEvents().isEmpty();
			}
		});
		SipServer.Event e = server.getEvents().get(0);
		assertEquals(2097, e.event);
		assertEquals(755800300, e.corpId);
		assertEquals(42, e.param1);
		// The refresh alarm is set 15 s before the hour the registrar granted.
		assertEquals("org.obvelia.mtsm.ui.OneShotAlarm",
				shadowOf(shadowOf((android.app.AlarmManager) app.getSystemService(Application.ALARM_SERVICE)).getNextScheduledAlarm()
						.operation).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void aRefusedRegistrationReportsFailureOnLineZero() throws Exception {
		server = SipTestSupport.start("someone-else");
		Receiver.startLogin(RuntimeEnvironment.getApplication(), listener);
		waitFor(answered);
		assertEquals(100, result[0]);
		assertTrue(!Receiver.isLogin());
	}

	@Test
	public void theRefreshAlarmRenewsTheRegistration() throws Exception {
		server = SipTestSupport.start();
		Application app = RuntimeEnvironment.getApplication();
		Receiver.startLogin(app, listener);
		waitFor(answered);
		// Reset so the wait below sees only the renewal's answer.
		result[0] = -1;
		// Running the alarm's receiver directly triggers the renewal the scheduled alarm would
		// start.
		new org.obvelia.mtsm.ui.OneShotAlarm().onReceive(app, new Intent());
		waitFor(answered);
		assertEquals(0, result[0]);
	}

	@Test
	public void aRenewalAnsweredAfterTheLogoutHaltIsDropped() throws Exception {
		server = SipTestSupport.start();
		Receiver.startLogin(RuntimeEnvironment.getApplication(), listener);
		waitFor(answered);
		result[0] = -1;
		// Logout as the settings screen does it: renew, halt, clear the settings; the renewal's
		// answer is posted to the main thread before that runs again.
		Receiver.mObveliaEngine.expire();
		// Sleeps until the main looper has a task queued, at most 250 times 20 ms, so the
		// renewal's answer is posted before the halt.
		for (int i = 0; i < 250 && shadowOf(Looper.getMainLooper()).isIdle(); i++) Thread.sleep(20);
		Receiver.halt();
		MtsmApplication.getSharePreferenceUtil().clear();
		// The queued answer runs only now, after the halt and the cleared settings, and must not
		// reach the listener.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(-1, result[0]);
	}

	@Test
	public void bootRegistersAndOpensThePortalWhoseSettingsLeadToMyCompanies() throws Exception {
		server = SipTestSupport.start();
		// the portal's version check finds a newer version
		mts = StandIns.mts(StandIns.seed().replace("\"code\": 1, \"name\": \"1.0\"", "\"code\": 2, \"name\": \"2.0\""));
		final Application app = RuntimeEnvironment.getApplication();
		MtsmApplication.getSharePreferenceUtil().setAutoLogin(true);
		// A process started by the boot broadcast: nothing has run Receiver.initApplication.
		Receiver.mObveliaEngine = null;
		// Clearing the static settings holder as well as the engine lets onReceive start from
		// nothing.
		ReflectionHelpers.setStaticField(Receiver.class, "mSpUtil", null);
		new Receiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
		final Intent[] portal = { null };
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The intent is kept once found, since getNextStartedActivity removes it from the
				// queue.
				if (portal[0] == null) portal[0] = shadowOf(app).getNextStartedActivity();
				return server.isRegistered(ME) && portal[0] != null;
			}
		});
		assertEquals(Obvelia.class.getName(), portal[0].getComponent().getClassName());
		final Obvelia obvelia = Robolectric.buildActivity(Obvelia.class, portal[0]).setup().get();
		// The version check finishes in the background; peek leaves the intent queued for the get
		// below.
		waitFor(() -> shadowOf(obvelia).peekNextStartedActivity() != null);
		Intent update = shadowOf(obvelia).getNextStartedActivity();
		assertEquals(VersionUI.class.getName(), update.getComponent().getClassName());
		assertEquals("2.0", ((Version) update.getSerializableExtra("vObj")).getVersionName());
		WebView web = (WebView) obvelia.findViewById(R.id.web_container);
		assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("/mtstrade/index.do?m=go"));
		// The page's script asks for the settings through the "demo" bridge.
		Object demo = shadowOf(web).getJavascriptInterface("demo");
		// The bridge's class may not be public, so its method is reached by reflection and made
		// accessible.
		Method open = demo.getClass().getMethod("openSettingUI");
		open.setAccessible(true);
		open.invoke(demo);
		// Idling the main looper runs any work the bridge call posted before the started activity
		// is read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent settings = shadowOf(obvelia).getNextStartedActivity();
		assertEquals(MyActivity.class.getName(), settings.getComponent().getClassName());
		MyActivity my = Robolectric.buildActivity(MyActivity.class, settings).setup().get();
		my.findViewById(R.id.ll_my_corp).performClick();
		assertEquals(MyCorpActivity.class.getName(), shadowOf(my).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aResentInviteOfTheRingingCallIsNotAnswered() throws Exception {
		server = SipTestSupport.start();
		peer = SipTestSupport.peer(server, "8001");
		Receiver.startLogin(RuntimeEnvironment.getApplication(), listener);
		waitFor(answered);
		// Only responses are recorded, so the list holds the status codes this engine sends back
		// to the caller's INVITEs.
		final List<Integer> codes = new ArrayList<Integer>();
		peer.providers[0].addSipProviderListener(new MethodIdentifier("INVITE"), new SipProviderListener() {
			public void onReceivedMessage(SipProvider provider, Message msg) {
				if (!msg.isRequest()) codes.add(msg.getStatusCode());
			}
		});
		assertTrue(peer.call(ME, false, ""));
		// Waits until this side's engine rings before looking for the 180.
		SipTestSupport.waitForState(Receiver.mObveliaEngine, ObveliaEngine.INCOMING);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return codes.contains(180);
			}
		});
		// Cleared so the codes below belong to the resent INVITE only.
		codes.clear();
		// The caller heard nothing yet and sends its INVITE again.
		peer.send(0, peer.call.invite);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !codes.isEmpty();
			}
		});
		assertEquals("[180]", codes.toString());
		assertEquals(ObveliaEngine.OUTGOING, peer.state);
		assertEquals(ObveliaEngine.INCOMING, Receiver.mObveliaEngine.state);
	}
}
