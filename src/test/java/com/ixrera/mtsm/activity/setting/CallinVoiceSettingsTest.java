/*
 * Drives CallinVoiceSettings, opened with a JSON "data" extra giving VOICEID, PROPERTY and
 * CONTENT, through playback, recording with the talk button, and upload. Each test first starts
 * the MtsServer and signs in, and StandIns.stop runs after each one. A successful save shows 上传成功,
 * finishes the screen and leaves the corp row 755800300 with field ivr<VOICEID> set to
 * ivr/755800300/<VOICEID>. A failed save shows 上传失败, closes the wait dialog and keeps the screen
 * open.
 */
package com.ixrera.mtsm.activity.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.ixrera.mts.mobile.util.Tools;
import com.ixrera.util.SharePreferenceUtil;
import com.yiqiao.app.R;

import java.io.FileOutputStream;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.obvelia.mtsm.ui.MtsmApplication;
import org.obvelia.mtsm.ui.StandIns;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The inbound voice prompt as a recording: it plays (again) and uploads (updIvrFile); a failed upload. */
@RunWith(RobolectricTestRunner.class)
public class CallinVoiceSettingsTest {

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
	public void aRecordingPlaysMoreThanOnceAndIsUploaded() throws Exception {
		// the recording the talk button leaves behind: headerless A-law, 0xD5 is silence
		byte[] voc = new byte[1600];
		// Every one of the 1600 bytes gets the same value, so the file holds only the sound the
		// comment above names.
		Arrays.fill(voc, (byte) 0xD5);
		// The file is written under Tools.tempFolderInOrders() before the screen opens, so it is
		// already there when play is pressed.
		FileOutputStream out = new FileOutputStream(Tools.tempFolderInOrders() + "ivrset.voc");
		out.write(voc);
		out.close();
		// PROPERTY 1 with empty CONTENT, unlike the other two tests, which open with PROPERTY 0.
		CallinVoiceSettings voice = open("{\"VOICEID\":4,\"PROPERTY\":1,\"CONTENT\":\"\"}");
		View play = voice.findViewById(R.id.play);
		// Each pass waits until the play button's background is back to the play_to drawable, so
		// the second click starts from the same state as the first and shows playback can run
		// again.
		for (int i = 0; i < 2; i++) {
			play.performClick();
			StandIns.waitFor(() -> shadowOf(play.getBackground()).getCreatedFromResId() == R.drawable.play_to);
		}
		// Neither playback may leave a toast behind.
		assertEquals(null, ShadowToast.getTextOfLatestToast());

		voice.findViewById(R.id.right_text).performClick();
		StandIns.waitFor(voice::isFinishing);
		assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
		// The field name and the path both end in 4, the VOICEID from the JSON.
		assertEquals("ivr/755800300/4", StandIns.mts.first("corps", "id", 755800300).get("ivr4"));
	}

	@Test
	public void aGreetingRecordedWithTheTalkButtonIsUploaded() throws Exception {
		StandIns.microphone();
		try {
			CallinVoiceSettings voice = open("{\"VOICEID\":5,\"PROPERTY\":0,\"CONTENT\":\"欢迎致电\"}");
			// The shift button is pressed before the talk button is touched.
			voice.findViewById(R.id.shift).performClick();
			View talk = voice.findViewById(R.id.talk);
			long t = SystemClock.uptimeMillis();
			// Down and up events are 2200 ms apart in event time, and the thread sleeps the same
			// 2200 ms in between, so the press also lasts that long in real time.
			talk.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
			Thread.sleep(2200);
			talk.dispatchTouchEvent(MotionEvent.obtain(t, t + 2200, MotionEvent.ACTION_UP, 5, 5, 0));
			// The play button is visible after the release, which shows the press left a recording
			// to upload.
			assertEquals(View.VISIBLE, voice.findViewById(R.id.play).getVisibility());

			voice.findViewById(R.id.right_text).performClick();
			StandIns.waitFor(voice::isFinishing);
			assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
			assertEquals("ivr/755800300/5", StandIns.mts.first("corps", "id", 755800300).get("ivr5"));
		} finally {
			// Clearing the ShadowAudioRecord source in finally keeps it from carrying over to
			// later tests, even when an assertion fails.
			ShadowAudioRecord.clearSource();
		}
	}

	@Test
	public void aFailedUploadClosesTheWaitDialogAndStays() throws Exception {
		CallinVoiceSettings voice = open("{\"VOICEID\":3,\"PROPERTY\":0,\"CONTENT\":\"\"}");
		voice.findViewById(R.id.right_text).performClick();
		// The dialog is taken right after the click, before any waiting, so it is the one shown
		// while the upload runs.
		Dialog wait = ShadowDialog.getLatestDialog();
		StandIns.waitFor(() -> "上传失败".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(wait.isShowing());
		assertFalse(voice.isFinishing());
	}

	private static CallinVoiceSettings open(String json) {
		// setup() takes the activity through create, start and resume with the JSON in the "data"
		// extra.
		Intent intent = new Intent(MtsmApplication.getInstance(), CallinVoiceSettings.class).putExtra("data", json);
		return Robolectric.buildActivity(CallinVoiceSettings.class, intent).setup().get();
	}
}
