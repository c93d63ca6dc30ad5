/*
 * Tests the company list against a local MtsServer started on a free port, with the server IP and
 * web port in the settings pointed at it. The first test adds a company through MyCorpAddActivity
 * and waits for it to finish with RESULT_OK after the server check. It then hands that result to
 * the list and checks the list now holds 755800300. The second test writes a company row straight
 * into the MyCorpDate table, taps it and follows the login activity through to DownloadingDataUI.
 * next() takes each started activity from the application's shadow.
 */
package org.obvelia.mtsm;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.ixrera.mts.mobile.db.SqliteGlobal;
import com.ixrera.mts.mobile.persistence.model.MyCorpDate;
import com.ixrera.mtsm2.mobile.DownloadingDataUI;
import com.ixrera.util.SharePreferenceUtil;
import com.yiqiao.app.R;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.obvelia.mtsm.ui.LogMtscActivity;
import org.obvelia.mtsm.ui.MtsmApplication;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.mts.MtsServer;

/** My companies (legacy "my" screen): "add" checks a company's user with the server and saves it; a saved company logs in. */
@RunWith(RobolectricTestRunner.class)
public class MyCorpActivityTest {
	/**
	 * Set by server(), which each test calls first, and closed after every test.
	 */
	MtsServer mts;
	Application app = RuntimeEnvironment.getApplication();

	@After
	public void stop() {
		mts.close();
	}

	/**
	 * Polls the application's started-activity queue, because the start can follow a server reply.
	 * The one-element array lets the anonymous class hand the intent out.
	 */
	Intent next() throws Exception {
		final Intent[] started = { null };
		SipTestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// getNextStartedActivity removes the intent it returns, so each call of next()
				// yields the next start.
				started[0] = shadowOf(app).getNextStartedActivity();
				return started[0] != null;
			}
		});
		return started[0];
	}

	SharePreferenceUtil server() throws Exception {
		// Port 0 lets the server pick a free port, which getPort reads back.
		mts = MtsServer.start(0);
		SharePreferenceUtil sp = MtsmApplication.getSharePreferenceUtil();
		sp.setserverIp("127.0.0.1");
		sp.setWebPort(mts.getPort());
		return sp;
	}

	@Test
	public void addingACompanyChecksTheUserWithTheServerAndListsIt() throws Exception {
		server();
		MyCorpActivity list = Robolectric.setupActivity(MyCorpActivity.class);
		list.findViewById(R.id.iv_addcrop).performClick();
		Intent add = next();
		assertEquals(MyCorpAddActivity.class.getName(), add.getComponent().getClassName());
		final MyCorpAddActivity form = Robolectric.buildActivity(MyCorpAddActivity.class, add).setup().get();
		((EditText) form.findViewById(R.id.et_corpid)).setText("755800300");
		((EditText) form.findViewById(R.id.et_userid)).setText("11");
		((EditText) form.findViewById(R.id.et_loginPwd1)).setText("123456");
		form.findViewById(R.id.btn_save_corpinfo).performClick();
		SipTestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return form.isFinishing();
			}
		});
		assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
		// Robolectric does not pass the form's result to the list by itself, so it is delivered by
		// hand.
		shadowOf(list).receiveResult(add, Activity.RESULT_OK, null);
		ListView corps = (ListView) list.findViewById(R.id.listView1);
		assertEquals(1, corps.getAdapter().getCount());
		assertEquals("755800300", ((MyCorpDate) corps.getAdapter().getItem(0)).getcorpId());
	}

	@Test
	public void aSavedCompanyLogsIn() throws Exception {
		SharePreferenceUtil sp = server();
		ContentValues corp = new ContentValues();
		corp.put("CORPID", "755800300");
		corp.put("USERID", "11");
		corp.put("PASSWD", "123456");
		corp.put("CORPNAME", "示例科技");
		corp.put("ISLOGINED", "0");
		// Writing the row directly skips the add form and gives a saved company with a known user
		// and password.
		new SqliteGlobal(app).getWritableDatabase().insert("MyCorpDate", null, corp);

		MyCorpActivity list = Robolectric.setupActivity(MyCorpActivity.class);
		ListView corps = (ListView) list.findViewById(R.id.listView1);
		// Tapping row 0 must start the login activity for that company.
		shadowOf(corps).performItemClick(0);
		Intent login = next();
		assertEquals(LogMtscActivity.class.getName(), login.getComponent().getClassName());
		// setup() runs the login, and next() then waits for it to start the data download screen.
		Robolectric.buildActivity(LogMtscActivity.class, login).setup();
		assertEquals(DownloadingDataUI.class.getName(), next().getComponent().getClassName());
		// The login stores the chosen company's id in the settings.
		assertEquals("755800300", sp.getCorpId());
	}
}
