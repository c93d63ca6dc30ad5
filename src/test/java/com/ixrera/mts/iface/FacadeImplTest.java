/*
 * Checks that FacadeImpl.listRelay syncs incrementally against the MtsServer that
 * SettingTestSupport.signIn prepares. Each call returns only rows not sent before, so a repeat
 * call is empty until a new row is inserted on the server.
 */
package com.ixrera.mts.iface;

import static org.junit.Assert.assertEquals;

import com.ixrera.mts.mobile.persistence.model.Relay;
import com.ixrera.mtsm2.mobile.setting.SettingTestSupport;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.obvelia.mtsm.ui.StandIns;
import org.robolectric.RobolectricTestRunner;

import standin.mts.MtsServer;

/** The sync calls send the key saved by the last one, so the server answers only what changed since. */
@RunWith(RobolectricTestRunner.class)
public class FacadeImplTest {

	@Before
	public void signedIn() throws Exception {
		SettingTestSupport.signIn();
	}

	@After
	public void stop() {
		SettingTestSupport.stop();
	}

	@Test
	public void eachSyncGetsOnlyTheRowsChangedSinceTheLast() throws Exception {
		FacadeImpl facade = new FacadeImpl();
		List<Relay> first = facade.listRelay(755800300);
		assertEquals(1, first.size());
		assertEquals("075586000000", first.get(0).getLnub());
		// The same call with nothing changed must return no rows, not the earlier row again.
		assertEquals(0, facade.listRelay(755800300).size());
		// A new Relay for the same company must be the only row of the next sync, with its own
		// LNUB.
		StandIns.mts.insert("Relay", MtsServer.map("CORPID", 755800300, "LNUB", "075586000001"));
		List<Relay> next = facade.listRelay(755800300);
		assertEquals(1, next.size());
		assertEquals("075586000001", next.get(0).getLnub());
	}
}
