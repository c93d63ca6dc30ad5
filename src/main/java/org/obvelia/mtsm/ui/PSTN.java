/*
 * Turns the URI it was started with into a phone call through an ACTION_CALL intent, then finishes
 * at once, so the activity has no screen of its own.
 */
package org.obvelia.mtsm.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.ixrera.mtsm2.mobile.MyActivity;

public class PSTN extends MyActivity {
	static void callPSTN(String uri) {
		// Everything after the first colon is taken as the number. A URI without a colon, or with
		// nothing after it, places no call.
		if (uri.indexOf(":") >= 0) {
			String number = uri.substring(uri.indexOf(":") + 1);

			if (!number.equals("")) {
				// A "+" is appended unless the default preference "pref" equals "PSTN". With the
				// default "SIP", "tel:555" becomes the number "555+".
				Intent intent = new Intent(Intent.ACTION_CALL, Uri.fromParts
						("tel",Uri.decode(number) + 
						(!PreferenceManager.getDefaultSharedPreferences(Receiver.mContext)
					    		   .getString("pref", "SIP").equals("PSTN") ? 
				    				   "+" : ""),null));
				// NEW_TASK is set because Receiver.mContext need not be an activity.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				Receiver.mContext.startActivity(intent);
			}
		}
	}

	@Override
	public void onCreate(Bundle saved) {
		super.onCreate(saved);
		// callPSTN reads Receiver.mContext, so it is set here when no context has been stored yet.
		if (Receiver.mContext == null) {
			Receiver.mContext = this;
		}
		Intent intent = getIntent();
		if (intent != null) {
			Uri uri = intent.getData();
			if (uri != null) {
				callPSTN(uri.toString());
			}
		}
		finish();
	}
}
