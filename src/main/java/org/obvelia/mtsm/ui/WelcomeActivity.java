/*
 * Splash activity that saves any deep-link URL from a VIEW intent and then picks the next screen
 * from saved preferences. onCreate shows the splash layout, stores the decoded link and posts
 * startAct to the main thread. startAct opens the tour screen for a stored user. Otherwise it
 * opens the role-specific screen under auto-login, or the login screen, and then finishes the
 * splash.
 */
package org.obvelia.mtsm.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;

import com.ixrera.mtsm.activity.MainActivity;
import com.ixrera.mtsm.activity.telmanage.TelManageActiviry;
import com.ixrera.mtsm.activity.tour.TourMainActivity;
import com.ixrera.mtsm.mvp.login.LoginActivity;
import com.ixrera.mtsm.utils.UIUtils;
import com.ixrera.mtsm2.mobile.service.LocationService;
import com.yiqiao.app.R;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class WelcomeActivity extends Activity {
	private Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.splash);

		getIntentData();

		handler = new Handler();
		// Even with zero delay, startAct runs only after onCreate returns and the current
		// main-loop message ends.
		handler.postDelayed(startAct, 0);

	}

	/**
	 * Reads the linkurl query parameter from a VIEW intent's URI, URL-decodes it as UTF-8 and
	 * saves it to shared preferences; other actions store nothing.
	 */
	private void getIntentData() {
		Intent intent = getIntent();
		if (intent != null) {

			String intentAction = intent.getAction();
			if (Intent.ACTION_VIEW.equals(intentAction)) {

				String link = intent.getData().getQueryParameter("linkurl");
				String linkUrl = null;

				// links without a "linkurl" parameter are ignored
				if (link != null) {
					try {
						// For example, "a%20b" decodes to "a b"; a malformed percent escape throws
						// IllegalArgumentException, which leaves linkUrl null, so nothing is
						// saved.
						linkUrl = URLDecoder.decode(link, "UTF-8");
					} catch (UnsupportedEncodingException e) {
					} catch (IllegalArgumentException e) {
					}
				}

				if (linkUrl != null) {
					MtsmApplication.getSharePreferenceUtil().setLinkUrl(linkUrl);
				}
			}
		}
	}

	/**
	 * Picks the next screen from stored preferences; the finish call at the end takes the splash
	 * off the back stack.
	 */
	Runnable startAct = new Runnable() {

		@Override
		public void run() {

			String userId = MtsmApplication.getSharePreferenceUtil().getUserId();

			if (userId != null && !userId.equals("")) {
				Intent submain = new Intent(WelcomeActivity.this, TourMainActivity.class);
				startActivity(submain);
				
				String GpsUserId=MtsmApplication.getSharePreferenceUtil().getGpsUserID();
				// The location service starts only when the logged-in user matches the stored GPS
				// user id.
				if(userId.equals(GpsUserId)){
				Intent intent=new Intent(WelcomeActivity.this,LocationService.class);
				startService(intent);
				}
			} else {
				if (MtsmApplication.getSharePreferenceUtil().getAutoLogin()) {
					int roleId = MtsmApplication.getSharePreferenceUtil().getRoleId();
					// A stored role equal to the role_comm_manager integer resource goes to the
					// telephone-management screen, flagged as the main activity; any other role
					// gets MainActivity.
					if (UIUtils.getInteger(R.integer.role_comm_manager) == roleId) {
						Intent telManageActiviry = new Intent(WelcomeActivity.this, TelManageActiviry.class);
						telManageActiviry.putExtra("isMainActivity", true);
						startActivity(telManageActiviry);
					} else {
						startActivity(new Intent(WelcomeActivity.this, MainActivity.class));
					}
				} else {
					startActivity(new Intent(WelcomeActivity.this, LoginActivity.class));
				}
			}
			WelcomeActivity.this.finish();
		}
	};
}
