/*
 * Points the corp's oaUrl in the OrderTestSupport server at a local address and loads the user
 * into the preferences from getUserInfo. It then opens OaTaskUI, checks the URL its WebView loads
 * and calls the page's "mtsm" bridge by reflection, as page script would.
 */
package com.ixrera.mtsm2.mobile.oa;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.ixrera.mtsm.activity.oa.OrderTestSupport;
import com.ixrera.mtsm.protocol.DataFromSoap;
import com.ixrera.util.SharePreferenceUtil;

import java.lang.reflect.Method;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.obvelia.mtsm.ui.MtsmApplication;
import org.obvelia.mtsm.ui.StandIns;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** OA待办: the page from getOaUrl with the user's corp, id and random, and the page's JS bridge. */
@RunWith(RobolectricTestRunner.class)
public class OaTaskUITest {

	@After
	public void stop() {
		StandIns.stop();
	}

	@Test
	public void theOaPageOpensForTheUserAndCanCloseItsScreen() throws Exception {
		OrderTestSupport.server().first("corps", "id", 755800300).put("oaUrl", "http://127.0.0.1/oa/task.jsp");
		SharePreferenceUtil sp = MtsmApplication.getSharePreferenceUtil();
		// getUserInfo's answer fills the preferences that supply the URL's corpid and userid.
		sp.initSP(new DataFromSoap().getUserInfo(OrderTestSupport.CORP, "13800000000", "123456"));
		OaTaskUI oa = Robolectric.buildActivity(OaTaskUI.class).setup().get();
		// The WebView is taken as the first child of the content view.
		final WebView page = (WebView) ((ViewGroup) oa.findViewById(android.R.id.content)).getChildAt(0);
		StandIns.waitFor(() -> shadowOf(page).getLastLoadedUrl() != null);
		assertTrue(shadowOf(page).getLastLoadedUrl(),
				shadowOf(page).getLastLoadedUrl().startsWith("http://127.0.0.1/oa/task.jsp?corpid=755800300&userid=11&random="));

		// the page calls mtsm.closeWebView()
		Object bridge = shadowOf(page).getJavascriptInterface("mtsm");
		Method close = bridge.getClass().getMethod("closeWebView");
		assertNotNull(close.getAnnotation(JavascriptInterface.class));
		// setAccessible lets the reflective call go through even when the bridge's class is not
		// public.
		close.setAccessible(true);
		close.invoke(bridge);
		assertTrue(oa.isFinishing());
	}
}
