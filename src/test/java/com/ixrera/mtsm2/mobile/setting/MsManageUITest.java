/*
 * Signs in and downloads the corp's person list with Tools.sychPersonZip, then drives MsManageUI.
 * The first test reads and saves the introduction and publishes news, checking the server's
 * MsIntroduce and MsNews rows. The second removes the user's Person row and downloads again, so
 * every request fails and the loading dialog must still close.
 */
package com.ixrera.mtsm2.mobile.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.EditText;
import android.widget.LinearLayout;

import com.ixrera.mts.mobile.util.Tools;
import com.yiqiao.app.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.obvelia.mtsm.ui.StandIns;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The merchant settings: the signed-in person's introduction (get/addMsIntroduce) and news (addNews). */
@RunWith(RobolectricTestRunner.class)
public class MsManageUITest {

	@Before
	public void signedInWithTheAddressBook() throws Exception {
		SettingTestSupport.signIn();
		Tools.sychPersonZip(755800300);
	}

	@After
	public void stop() {
		SettingTestSupport.stop();
	}

	@Test
	public void theIntroductionIsReadAndSavedAndNewsIsPublished() throws Exception {
		// The introduction row is inserted before the screen opens, keyed to PDID "21", which the
		// save below updates.
		StandIns.mts.insert("MsIntroduce", standin.mts.MtsServer.map("CORPID", 755800300, "PDID", "21", "TYPE", "0", "REMARK", "家常菜"));
		MsManageUI ms = Robolectric.setupActivity(MsManageUI.class);
		EditText introduce = (EditText) ms.findViewById(R.id.introduce);
		StandIns.waitFor(() -> "家常菜".equals(introduce.getText().toString()));
		introduce.setText("家常菜，十点营业");
		ms.findViewById(R.id.btn_ok1).performClick();
		StandIns.waitFor(() -> "请求发送成功。".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("家常菜，十点营业", StandIns.mts.first("MsIntroduce", "PDID", "21").get("REMARK"));

		((LinearLayout) ms.findViewById(R.id.lllayout)).getChildAt(1).performClick();
		((EditText) ms.findViewById(R.id.title)).setText("新菜");
		((EditText) ms.findViewById(R.id.news)).setText("本周推出鱼香肉丝");
		// The toast is reset because the news save shows the same text as the introduction save;
		// without the reset the wait would pass at once.
		ShadowToast.reset();
		ms.findViewById(R.id.btn_ok2).performClick();
		StandIns.waitFor(() -> "请求发送成功。".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("本周推出鱼香肉丝", StandIns.mts.first("MsNews", "TITLE", "新菜").get("REMARK"));
		ms.findViewById(R.id.back).performClick();
		assertEquals(true, ms.isFinishing());
	}

	@Test
	public void aUserWithoutAnAddressBookEntryGetsTheFailureAndTheLoadingDialogCloses() throws Exception {
		// the corp removed the signed-in user's person from its address book; the next download drops it
		StandIns.mts.delete("Person", StandIns.mts.first("Person", "USERID", 11));
		// The second download runs after the delete, so the local address book no longer holds the
		// signed-in user.
		Tools.sychPersonZip(755800300);
		MsManageUI ms = Robolectric.setupActivity(MsManageUI.class);
		StandIns.waitFor(() -> "请求发送失败。".equals(ShadowToast.getTextOfLatestToast()));
		// After the failed load the loading dialog must be closed, not left showing.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		// Reset for the same reason as above: both failures show one text.
		ShadowToast.reset();
		((EditText) ms.findViewById(R.id.introduce)).setText("家常菜");
		ms.findViewById(R.id.btn_ok1).performClick();
		StandIns.waitFor(() -> "请求发送失败。".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}
}
