/*
 * Records a voice-mail greeting for about 50 ms with WavRecord into the cache file vocown and
 * checks that the file is not empty. It then plays that file with WavTrack and waits until the
 * listener's onPlayEnd has fired.
 */
package org.obvelia.mtsm;

import static org.junit.Assert.assertTrue;
import static org.obvelia.mtsm.SipTestSupport.waitFor;

import com.ixrera.mts.mobile.util.WavTrack;

import java.io.File;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The voice-mail greeting: recorded as A-law by WavRecord, played back by WavTrack. */
@RunWith(RobolectricTestRunner.class)
public class WavRecordTest {
	@Test
	public void aRecordedGreetingPlaysToTheEnd() throws Exception {
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "vocown");
		WavRecord rec = new WavRecord();
		rec.StartRecord(file.getPath());
		// Gives the recorder time to capture some audio before it stops.
		Thread.sleep(50);
		rec.StopRecord();
		assertTrue(file.length() > 0);
		final boolean[] ended = { false };
		WavTrack track = new WavTrack();
		track.setPlayStatListener(new WavTrack.PlayStatListener() {
			public void onPlayEnd() {
				ended[0] = true;
			}
		});
		// The listener is set before playback starts, so the end cannot be missed.
		track.StartPlay(file.getPath());
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ended[0];
			}
		});
	}
}
