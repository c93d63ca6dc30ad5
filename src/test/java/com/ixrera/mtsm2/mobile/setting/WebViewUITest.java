/*
 * Tests WebViewUI's JavaScript bridge and the results it sends back to the page, with the StandIns
 * MTS server serving the page URL. The first test calls the bridge's ivrSet by reflection, the way
 * the WebView would. It then follows the started CallinVoiceSettings, edits and uploads the text,
 * and checks the corp's ivr3 field on the server. The second test feeds onActivityResult directly
 * and reads the javascript: URL the view loaded last. web() builds the activity from the url,
 * title and showTitle extras.
 */
package com.ixrera.mtsm2.mobile.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.JavascriptInterface;
import android.widget.EditText;

import com.ixrera.mtsm.activity.setting.CallinVoiceSettings;
import com.ixrera.mtsm2.mobile.ui.ProgressWebView;
import com.ixrera.util.SharePreferenceUtil;
import com.yiqiao.app.R;

import java.lang.reflect.Method;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.obvelia.mtsm.ui.MtsmApplication;
import org.obvelia.mtsm.ui.StandIns;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The web host: a page calls the "mtsm" bridge (ivrSet) to set the inbound voice prompt, which
 * CallinVoiceSettings uploads (updIvrContent); other results come back to the page.
 */
@RunWith(RobolectricTestRunner.class)
public class WebViewUITest {

	@Before
	public void signedIn() throws Exception {
		StandIns.mts();
		SharePreferenceUtil sp = StandIns.signIn();
	}

	@After
	public void stop() {
		StandIns.stop();
	}

	@Test
	public void thePagesIvrSetOpensTheVoicePromptWhichUploadsTheText() throws Exception {
		WebViewUI web = web();
		Object bridge = shadowOf(webView(web)).getJavascriptInterface("mtsm");
		// getMethod finds only public methods. The annotation check matters because the WebView
		// exposes only @JavascriptInterface methods to a page.
		Method ivrSet = bridge.getClass().getMethod("ivrSet", String.class);
		assertTrue(ivrSet.isAnnotationPresent(JavascriptInterface.class));
		// the page's call, as the WebView makes it
		ivrSet.setAccessible(true);
		// VOICEID 3 picks the field the upload writes, ivr3 as asserted below, and CONTENT fills
		// the editor with 欢迎.
		ivrSet.invoke(bridge, "{\"VOICEID\":3,\"PROPERTY\":0,\"CONTENT\":\"欢迎\"}");
		Intent started = shadowOf(web).getNextStartedActivity();
		assertEquals(CallinVoiceSettings.class.getName(), started.getComponent().getClassName());

		CallinVoiceSettings voice = Robolectric.buildActivity(CallinVoiceSettings.class, started).setup().get();
		EditText text = (EditText) voice.findViewById(R.id.text_content);
		assertEquals("欢迎", text.getText().toString());
		text.setText("您好，欢迎致电示例科技");
		voice.findViewById(R.id.right_text).performClick();
		// The screen finishes after the upload, so once isFinishing holds, the toast and the
		// server record can be read.
		StandIns.waitFor(voice::isFinishing);
		assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
		assertEquals("您好，欢迎致电示例科技", StandIns.mts.first("corps", "id", 755800300).get("ivr3"));

		// Hands the voice screen's result to the web host by hand, because the two activities were
		// built separately.
		shadowOf(web).receiveResult(started, shadowOf(voice).getResultCode(), shadowOf(voice).getResultIntent());
		assertEquals(Activity.RESULT_OK, shadowOf(voice).getResultCode());
	}

	@Test
	public void aChosenPersonGoesBackToThePageEscaped() throws Exception {
		WebViewUI web = web();
		// The apostrophe tests the escaping into a single-quoted JavaScript argument: 张三's must
		// arrive as 张三\'s.
		Intent chosen = new Intent().putExtra("type", "1").putExtra("data", "张三's");
		// request code 1 is the person selector's
		web.onActivityResult(1, Activity.RESULT_OK, chosen);
		assertEquals("javascript:javascriptProcess('1','张三\\'s')", shadowOf(webView(web)).getLastLoadedUrl());
	}

	private static WebViewUI web() {
		Intent intent = new Intent(MtsmApplication.getInstance(), WebViewUI.class)
				.putExtra("url", "http://127.0.0.1:" + StandIns.mts.getPort() + "/manage").putExtra("title", "管理").putExtra("showTitle", true);
		WebViewUI web = Robolectric.buildActivity(WebViewUI.class, intent).setup().get();
		assertNotNull(webView(web));
		return web;
	}

	private static ProgressWebView webView(WebViewUI web) {
		return (ProgressWebView) web.findViewById(R.id.webView01);
	}
}
