/*
 * Resets a password through the find-password screen. It requests a code for the number, reads the
 * issued code back with checkCode, types it with a new password twice and confirms. A fresh SOAP
 * client then checks that the new password logs in and the old one does not.
 */
package com.ixrera.mtsm.mvp.findpassworld;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import com.ixrera.mtsm.protocol.DataFromSoap;
import com.yiqiao.app.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.obvelia.mtsm.ui.MtsmApplication;
import org.obvelia.mtsm.ui.StandIns;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Resetting a password on the MTS stand-in: sendCheckNo, bakMM; then only the new password logs in. */
@RunWith(RobolectricTestRunner.class)
public class FindPasswordActivityTest {

	@After
	public void stop() {
		// Stops the servers after the test so the next test starts its own.
		StandIns.stop();
	}

	@Test
	public void resetsThePassword() throws Exception {
		StandIns.mts();
		final FindPasswordActivity a = Robolectric.setupActivity(FindPasswordActivity.class);
		((EditText) a.findViewById(R.id.cellphone_input)).setText("13800000000");
		a.findViewById(R.id.send_verification_code_view).performClick();
		final String sent = MtsmApplication.getInstance().getString(R.string.send_verification_code_success);
		// The success toast marks the end of the code request; only then does the server hold a
		// code to read back.
		StandIns.waitFor(() -> sent.equals(ShadowToast.getTextOfLatestToast()));

		((EditText) a.findViewById(R.id.verification_code_input)).setText(StandIns.mts.checkCode("13800000000"));
		((EditText) a.findViewById(R.id.passworld_input)).setText("newpw1");
		((EditText) a.findViewById(R.id.passworld_repeat_input)).setText("newpw1");
		a.findViewById(R.id.makesure_button).performClick();
		// The success view turning visible is the signal that the reset has finished.
		StandIns.waitFor(() -> a.findViewById(R.id.update_passworld_succ_view).getVisibility() == View.VISIBLE);

		DataFromSoap soap = new DataFromSoap();
		assertTrue(soap.setAccountLogin("13800000000", "newpw1") > 0);
		// A result of zero or less counts as a refused login.
		assertTrue(soap.setAccountLogin("13800000000", "123456") <= 0);
	}
}
