/*
 * From CorpSettingUI, two rows start SubManageUI and CorpAdminUI. The captured CorpAdminUI intent
 * is replayed into a built screen, whose counts come from the MTS server, and the url of its
 * monitor row is checked. CorpInfoUI shows fields written into the corp row and keeps one of them
 * in the preferences.
 */
package com.ixrera.mtsm2.mobile.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.yiqiao.app.R;

import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.obvelia.mtsm.ui.MtsmApplication;
import org.obvelia.mtsm.ui.StandIns;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Corp settings -> corp administration (getCorpInfo counts, monitor pages) and the corp's info fields. */
@RunWith(RobolectricTestRunner.class)
public class CorpAdminUITest {

	@Before
	public void signedIn() throws Exception {
		SettingTestSupport.signIn();
	}

	@After
	public void stop() {
		SettingTestSupport.stop();
	}

	@Test
	public void corpAdministrationShowsTheCountsAndOpensTheMonitorPages() throws Exception {
		CorpSettingUI settings = Robolectric.setupActivity(CorpSettingUI.class);
		settings.findViewById(R.id.ll_gngl).performClick();
		assertEquals(SubManageUI.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
		settings.findViewById(R.id.ll_qywg).performClick();
		// The started intent is kept so that CorpAdminUI is built from exactly what the settings
		// screen sent.
		Intent next = shadowOf(settings).getNextStartedActivity();
		assertEquals(CorpAdminUI.class.getName(), next.getComponent().getClassName());

		CorpAdminUI admin = Robolectric.buildActivity(CorpAdminUI.class, next).setup().get();
		// The counts load asynchronously; once the relay count shows, the other fields are checked
		// at once.
		StandIns.waitFor(() -> "1线".equals(text(admin, R.id.tv_relay_count)));
		assertEquals("075586000000", text(admin, R.id.tv_polit));
		assertEquals("1线", text(admin, R.id.tv_sub_count));

		admin.findViewById(R.id.view1).performClick();
		String url = shadowOf(admin).getNextStartedActivity().getStringExtra("url");
		// The url must point at the MTS server's port and carry the signed-in corp and user; the
		// random value is left unchecked.
		assertTrue(url, url.startsWith("http://127.0.0.1:" + StandIns.mts.getPort()
				+ "/hxtapp/onlineMonitorAction!queryIPRelayInfo.action?corpid=755800300&userid=11&random="));
	}

	@Test
	public void corpInfoShowsTheServersFieldsAndKeepsThem() throws Exception {
		Map<String, Object> corp = StandIns.mts.first("corps", "id", 755800300);
		// The fields are written into the corp row before the screen opens, so its first load
		// reads them.
		corp.put("clientPhone", "0755-86000000");
		corp.put("info2", "深圳市南山区");
		CorpInfoUI info = Robolectric.setupActivity(CorpInfoUI.class);
		StandIns.waitFor(() -> "0755-86000000".equals(text(info, R.id.tx1)));
		assertEquals("深圳市南山区", text(info, R.id.tx3));
		assertEquals("深圳市南山区", MtsmApplication.getSharePreferenceUtil().getCorpInfo3());
	}

	/**
	 * Shared with the other setting tests through a static import.
	 */
	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
