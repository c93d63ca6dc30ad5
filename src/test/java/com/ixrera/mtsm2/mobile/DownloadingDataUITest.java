/*
 * Runs DownloadingDataUI after a sign-in against the MTS and SIP servers run by StandIns and
 * checks where it leads. The main screen starts, the number is registered over SIP, and pid 21's
 * name, extension and role are stored. A second case makes GetGroup fail and expects the same
 * hand-off to MainActivity. The @After hook halts the engine held in Receiver, clears the static
 * isLogin0 flag and stops the servers, because this static state would otherwise carry into the
 * next test.
 */
package com.ixrera.mtsm2.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.ixrera.mts.mobile.persistence.dao.PersonDao;
import com.ixrera.mtsm.activity.MainActivity;
import com.ixrera.util.SharePreferenceUtil;
import com.yiqiao.app.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.obvelia.mtsm.ui.MtsmApplication;
import org.obvelia.mtsm.ui.Receiver;
import org.obvelia.mtsm.ui.StandIns;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The first download after choosing a company: role check, the sync workers, GetGroup, the SIP login, then the main screen. */
@RunWith(RobolectricTestRunner.class)
public class DownloadingDataUITest {

	@After
	public void stop() {
		if (Receiver.mObveliaEngine != null) {
			Receiver.mObveliaEngine.halt();
		}
		Receiver.mObveliaEngine = null;
		Receiver.isLogin0 = false;
		StandIns.stop();
	}

	@Test
	public void theFirstDownloadFillsTheTablesAndLogsInToSip() throws Exception {
		StandIns.mts();
		StandIns.sip();
		SharePreferenceUtil sp = StandIns.signIn();

		final DownloadingDataUI download = Robolectric.setupActivity(DownloadingDataUI.class);
		// The download works off the main thread, so the test waits until it has started an
		// activity before checking which one.
		StandIns.waitFor(() -> shadowOf(download).peekNextStartedActivity() != null);
		assertEquals(MainActivity.class.getName(), shadowOf(download).getNextStartedActivity().getComponent().getClassName());
		assertTrue(StandIns.sip.isRegistered("13800000000"));
		assertEquals("张三", new PersonDao().getPersonNameByPid("21"));
		assertEquals("801", sp.getUserFjh());
		// The stored role is compared with the app's role_default integer resource.
		assertEquals(MtsmApplication.getInstance().getResources().getInteger(R.integer.role_default), sp.getRoleId());

		// The main screen keeps SIP registered while the phone sleeps.
		Robolectric.setupActivity(MainActivity.class).sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		// Idling the main looper delivers the screen-off broadcast before the engine and the
		// registration are checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(Receiver.mObveliaEngine != null && StandIns.sip.isRegistered("13800000000"));
	}

	@Test
	public void aFailingGetGroupStillLogsInAndOpensTheMainScreen() throws Exception {
		StandIns.mts();
		StandIns.sip();
		StandIns.signIn();
		// the server fails GetGroup: the stand-in answers it with a SOAP Fault
		StandIns.mts.on("GetGroup", c -> {
			// From here on, every GetGroup request throws inside the server handler.
			throw new IllegalStateException("group service down");
		});

		final DownloadingDataUI download = Robolectric.setupActivity(DownloadingDataUI.class);
		// Despite the fault, the download must still reach the main screen and the SIP
		// registration.
		StandIns.waitFor(() -> shadowOf(download).peekNextStartedActivity() != null);
		assertEquals(MainActivity.class.getName(), shadowOf(download).getNextStartedActivity().getComponent().getClassName());
		assertTrue(StandIns.sip.isRegistered("13800000000"));
	}
}
