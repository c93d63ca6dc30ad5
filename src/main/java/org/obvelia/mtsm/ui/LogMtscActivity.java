package org.obvelia.mtsm.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import com.ixrera.mtsm.protocol.DataFromSoap;
import com.ixrera.mtsm2.mobile.DownloadingDataUI;
import com.ixrera.util.SharePreferenceUtil;
import com.yiqiao.app.R;

import org.json.JSONObject;

/**
 * Logs in to a company: the extras "corpid", "userid" and "password" name it (a saved company),
 * otherwise the company id alone with the stored login. The user's profile for that company is
 * fetched (getUserInfo) and stored, then the download screen takes over.
 */
public class LogMtscActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The dialog cannot be cancelled, so the user stays here until the worker posts back and
		// this screen finishes.
		final ProgressDialog progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getString(R.string.logging));
		progressDialog.setCancelable(false);
		progressDialog.show();
		final SharePreferenceUtil sp = MtsmApplication.getSharePreferenceUtil();
		Bundle extras = getIntent().getExtras();
		// The intent must carry extras, or getExtras() is null. "corpid" has no default; userid
		// and password fall back to the stored login.
		final String corpid = extras.getString("corpid");
		final String userid = extras.getString("userid", sp.getLoginId());
		final String password = extras.getString("password", sp.getPassword());
		// Made on the main thread, so the posted result runs there, where the dialog and
		// startActivity belong.
		final Handler handler = new Handler();
		new Thread(new Runnable() {
			public void run() {
				JSONObject userresult = new DataFromSoap().getUserInfo(corpid, userid, password);
				// A refused login answers without "user": nothing is stored, as on the company list.
				final boolean ok = userresult != null && userresult.optJSONObject("user") != null;
				// Preferences are written only on success, so a refused login leaves the stored
				// company as it was.
				if (ok) sp.initSP(userresult);
				handler.post(new Runnable() {
					public void run() {
						progressDialog.dismiss();
						if (ok) startActivity(new Intent(LogMtscActivity.this, DownloadingDataUI.class));
						else Toast.makeText(LogMtscActivity.this, "登录失败", Toast.LENGTH_LONG).show();
						// Finishes on both outcomes. On failure the screen underneath shows again.
						finish();
					}
				});
			}
		}).start();
	}
}
