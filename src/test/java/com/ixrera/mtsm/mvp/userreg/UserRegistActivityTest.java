/*
 * Registers an account through the registration screen. It requests a code for a new number, reads
 * the issued code back with checkCode, sets a password twice and confirms. It then checks that the
 * form gave way to the success view and that a fresh SOAP client can log in with the new account.
 */
package com.ixrera.mtsm.mvp.userreg;

import static org.junit.Assert.assertEquals;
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

/** Registering an account on the MTS stand-in: sendCheckNo, addAccount; the account can then log in. */
@RunWith(RobolectricTestRunner.class)
public class UserRegistActivityTest {

	@After
	public void stop() {
		// Stops the servers after the test so the next test starts its own.
		StandIns.stop();
	}

	@Test
	public void registersAnAccountThatCanLogIn() throws Exception {
		StandIns.mts();
		final UserRegistActivity a = Robolectric.setupActivity(UserRegistActivity.class);
		((EditText) a.findViewById(R.id.cellphone_input)).setText("13900000001");
		a.findViewById(R.id.send_verification_code_view).performClick();
		final String sent = MtsmApplication.getInstance().getString(R.string.send_verification_code_success);
		// The success toast marks the end of the code request; only then does the server hold a
		// code to read back.
		StandIns.waitFor(() -> sent.equals(ShadowToast.getTextOfLatestToast()));

		((EditText) a.findViewById(R.id.verification_code_input)).setText(StandIns.mts.checkCode("13900000001"));
		((EditText) a.findViewById(R.id.passworld_input)).setText("abcd");
		((EditText) a.findViewById(R.id.passworld_repeat_input)).setText("abcd");
		a.findViewById(R.id.makesure_button).performClick();
		// The success view turning visible signals that registration has finished.
		StandIns.waitFor(() -> a.findViewById(R.id.update_passworld_succ_view).getVisibility() == View.VISIBLE);
		// Once the success view shows, the form view is GONE.
		assertEquals(View.GONE, a.findViewById(R.id.update_passworld_view).getVisibility());

		// The account is checked by a real login with its password; a result above zero is
		// success.
		assertTrue(new DataFromSoap().setAccountLogin("13900000001", "abcd") > 0);
	}
}
