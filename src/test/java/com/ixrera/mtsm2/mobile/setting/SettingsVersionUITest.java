/*
 * Opens the version screen, checks the label shows 版本：1.0, then taps back and checks that the
 * activity finishes.
 */
package com.ixrera.mtsm2.mobile.setting;

import static com.ixrera.mtsm2.mobile.setting.CorpAdminUITest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.yiqiao.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The Mine tab's version row (setting.VersionUI): the installed version name, and back. */
@RunWith(RobolectricTestRunner.class)
public class SettingsVersionUITest {

	@Test
	public void showsTheInstalledVersion() {
		// setupActivity runs create, start and resume, so the label is filled before it is read.
		VersionUI version = Robolectric.setupActivity(VersionUI.class);
		assertEquals("版本：1.0", text(version, R.id.version_tx));
		version.findViewById(R.id.back).performClick();
		assertTrue(version.isFinishing());
	}
}
