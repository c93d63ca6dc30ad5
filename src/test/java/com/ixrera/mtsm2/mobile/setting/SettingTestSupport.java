package com.ixrera.mtsm2.mobile.setting;

import com.ixrera.util.SharePreferenceUtil;

import org.obvelia.mtsm.ui.MtsmApplication;
import org.obvelia.mtsm.ui.Receiver;
import org.obvelia.mtsm.ui.StandIns;

/** The corp settings screens' start: the MTS stand-in and a user signed in to its corp. */
public class SettingTestSupport {

	/**
	 * Signs the seed's user (extension 801) in to the seed corp, as login and the company choice
	 * do; the SIP side only as far as the extension settings need it.
	 */
	public static SharePreferenceUtil signIn() throws Exception {
		StandIns.mts();
		SharePreferenceUtil sp = StandIns.signIn();
		// the first download stores the extension (getUserInfo's FJH); these screens start without it
		sp.setUserFjh("801");
		Receiver.initApplication(MtsmApplication.getInstance());
		return sp;
	}

	public static void stop() {
		// Clears the static engine so the next test in the same JVM does not start with it.
		Receiver.mObveliaEngine = null;
		StandIns.stop();
	}
}
