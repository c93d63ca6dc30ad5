/*
 * Each test opens one corp line screen after SettingTestSupport.signIn and waits for the values
 * loaded from StandIns.mts. It then changes one value, submits, and checks the toast and the
 * server row. corp holds the seed corp's row, so values put into it beforehand are what the
 * screens load, and the screens' edits show up in it. search types a number into et_search and
 * fires the search action, as a keyboard would.
 */
package com.ixrera.mtsm2.mobile.setting;

import static com.ixrera.mtsm2.mobile.setting.CorpAdminUITest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.ixrera.mtsm2.mobile.ui.SearchEditText;
import com.yiqiao.app.R;

import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.obvelia.mtsm.ui.StandIns;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The corp's voice navigation, work schedule, extension lines and trunks. */
@RunWith(RobolectricTestRunner.class)
public class LineSettingsTest {

	private Map<String, Object> corp;

	@Before
	public void signedIn() throws Exception {
		SettingTestSupport.signIn();
		corp = StandIns.mts.first("corps", "id", 755800300);
	}

	@After
	public void stop() {
		SettingTestSupport.stop();
	}

	@Test
	public void theVoiceNavigationIsReadAndChanged() throws Exception {
		// Written before the screen opens, so the screen's first load shows it.
		corp.put("firstIvr", "欢迎致电");
		IvrSettingUI ivr = Robolectric.setupActivity(IvrSettingUI.class);
		EditText content = (EditText) ivr.findViewById(R.id.ivr_content);
		StandIns.waitFor(() -> "欢迎致电".equals(content.getText().toString()));
		content.setText("欢迎致电示例科技");
		ivr.findViewById(R.id.submit).performClick();
		StandIns.waitFor(() -> "提交完毕".equals(ShadowToast.getTextOfLatestToast()));
		// The new text from the submit must have reached the corp row.
		assertEquals("欢迎致电示例科技", corp.get("firstIvr"));
		ivr.findViewById(R.id.back).performClick();
		assertTrue(ivr.isFinishing());
	}

	@Test
	public void theWorkScheduleIsReadAndSwitched() throws Exception {
		WrkSchSettingUI wrk = Robolectric.setupActivity(WrkSchSettingUI.class);
		// The schedule loads as off, so switching it on is a change the server must record as
		// "true".
		StandIns.waitFor(() -> ((RadioButton) wrk.findViewById(R.id.wrkoff)).isChecked());
		((RadioButton) wrk.findViewById(R.id.wrkon)).setChecked(true);
		wrk.findViewById(R.id.submit).performClick();
		StandIns.waitFor(() -> "提交完毕".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("true", corp.get("wrkSch"));
	}

	@Test
	public void anExtensionsLineIsFoundAndBlocked() throws Exception {
		FjLineStatusUI line = Robolectric.setupActivity(FjLineStatusUI.class);
		search(line, "801");
		// The form becomes visible only once the lookup of 801 returns.
		StandIns.waitFor(() -> line.findViewById(R.id.form_ll).getVisibility() == View.VISIBLE);
		assertEquals("801", text(line, R.id.info_fj));
		assertEquals("127.0.0.1", text(line, R.id.info_device));
		assertEquals("1", text(line, R.id.info_channel));
		assertTrue(((RadioButton) line.findViewById(R.id.normal)).isChecked());
		((RadioButton) line.findViewById(R.id.block)).setChecked(true);
		line.findViewById(R.id.submit).performClick();
		StandIns.waitFor(() -> "重置成功".equals(ShadowToast.getTextOfLatestToast()));
		// BLOCK on the extension's Subnumber row becomes 1 after the block is submitted.
		assertEquals(1, StandIns.mts.first("Subnumber", "SUBNUB", "801").get("BLOCK"));

		// A second search, for 899, must end in that message in info_tv instead of the form.
		search(line, "899");
		StandIns.waitFor(() -> "无此中继".equals(text(line, R.id.info_tv)));
		line.findViewById(R.id.back).performClick();
		assertTrue(line.isFinishing());
	}

	@Test
	public void theExtensionConfigShowsAndFreesTheLine() throws Exception {
		// The line starts blocked, so the screen must show block checked, and choosing normal must
		// set BLOCK back to 0.
		StandIns.mts.first("Subnumber", "SUBNUB", "801").put("BLOCK", 1);
		SubConfigUI config = Robolectric.setupActivity(SubConfigUI.class);
		search(config, "801");
		StandIns.waitFor(() -> config.findViewById(R.id.form_ll).getVisibility() == View.VISIBLE);
		assertEquals("127.0.0.1", text(config, R.id.info_device));
		assertTrue(((RadioButton) config.findViewById(R.id.block)).isChecked());
		((RadioButton) config.findViewById(R.id.normal)).setChecked(true);
		config.findViewById(R.id.submit).performClick();
		StandIns.waitFor(() -> "重置成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, StandIns.mts.first("Subnumber", "SUBNUB", "801").get("BLOCK"));
	}

	@Test
	public void theTrunksAreListedWithTheirState() throws Exception {
		RelayStatusUI relays = Robolectric.setupActivity(RelayStatusUI.class);
		ListView list = (ListView) relays.findViewById(R.id.relaylistview);
		// Exactly one trunk row is expected; its number and status are read from the adapter's own
		// view for position 0.
		StandIns.waitFor(() -> list.getAdapter().getCount() == 1);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("075586000000", ((TextView) row.findViewById(R.id.relay_dn)).getText().toString());
		assertEquals("离线", ((TextView) row.findViewById(R.id.relay_status)).getText().toString());
	}

	private static void search(Activity a, String fjh) {
		SearchEditText et = (SearchEditText) a.findViewById(R.id.et_search);
		et.setText(fjh);
		// IME_ACTION_SEARCH is sent to the field directly, the same action a keyboard's search key
		// sends.
		et.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
	}

	static boolean waiting() {
		// True only while a dialog has been shown and is still showing; when no dialog has been
		// shown it returns false.
		Dialog d = ShadowDialog.getLatestDialog();
		return d != null && d.isShowing();
	}
}
