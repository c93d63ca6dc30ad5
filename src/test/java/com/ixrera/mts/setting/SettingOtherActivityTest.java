/*
 * Saves WLAN on and 3G off before the screen starts and checks that each SwitchButton shows that
 * value. It then clicks both and expects both stored values flipped.
 */
package com.ixrera.mts.setting;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ixrera.util.SharePreferenceUtil;
import com.ixrera.util.SwitchButton;
import com.yiqiao.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.obvelia.mtsm.ui.MtsmApplication;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The network settings: each switch shows its saved choice and saves a new one. */
@RunWith(RobolectricTestRunner.class)
public class SettingOtherActivityTest {

	@Test
	public void theSwitchesShowAndSaveTheNetworkChoices() {
		SharePreferenceUtil sp = MtsmApplication.getSharePreferenceUtil();
		sp.setWlan(true);
		sp.set3g(false);
		// The saved values are set before setupActivity, because the switches must already show
		// them once the screen is up.
		SettingOtherActivity other = Robolectric.setupActivity(SettingOtherActivity.class);
		SwitchButton wlan = (SwitchButton) other.findViewById(R.id.sw_use_wlan);
		SwitchButton g3 = (SwitchButton) other.findViewById(R.id.sw_use_3g);
		assertTrue(wlan.isChecked());
		assertFalse(g3.isChecked());
		wlan.performClick();
		g3.performClick();
		// One click each must flip both stored values, with no separate save step.
		assertFalse(sp.getWlan());
		assertTrue(sp.get3g());
	}
}
