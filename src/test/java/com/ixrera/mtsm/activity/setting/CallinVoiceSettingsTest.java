package com.ixrera.mtsm.activity.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.ixrera.mtsm.activity.oa.OrderTestSupport;
import com.ixrera.mtsm.utils.UIUtils;
import com.yiqiao.app.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowToast;

/** 呼入语音设置 (from the web page's ivrSet): a greeting recorded by holding the talk button is uploaded. */
@RunWith(RobolectricTestRunner.class)
public class CallinVoiceSettingsTest {

	@After
	public void stop() throws Exception {
		ShadowAudioRecord.clearSource();
		OrderTestSupport.stop();
	}

	@Test
	public void aHeldRecordingIsUploadedAsTheGreeting() throws Exception {
		// the microphone: 8 kHz samples in real time
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInShortArray(short[] audioData, int offsetInShorts, int sizeInShorts, boolean isBlocking) {
				try {
					Thread.sleep(sizeInShorts / 8);
				} catch (InterruptedException e) {
				}
				return sizeInShorts;
			}
		});
		OrderTestSupport.loginToMain();
		Intent intent = new Intent(UIUtils.getContext(), CallinVoiceSettings.class);
		intent.putExtra("data", "{\"VOICEID\":3,\"PROPERTY\":0,\"CONTENT\":\"欢迎致电\"}");
		final CallinVoiceSettings settings = Robolectric.buildActivity(CallinVoiceSettings.class, intent).setup().get();
		settings.findViewById(R.id.shift).performClick();
		View talk = settings.findViewById(R.id.talk);
		assertEquals(View.VISIBLE, talk.getVisibility());

		long t = SystemClock.uptimeMillis();
		talk.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		Thread.sleep(2200);
		talk.dispatchTouchEvent(MotionEvent.obtain(t, t + 2200, MotionEvent.ACTION_UP, 5, 5, 0));
		assertEquals(View.VISIBLE, settings.findViewById(R.id.play).getVisibility());

		settings.findViewById(R.id.right_text).performClick();
		OrderTestSupport.waitFor(() -> settings.isFinishing());
		assertTrue(ShadowToast.showedToast("上传成功"));
		assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
	}
}
