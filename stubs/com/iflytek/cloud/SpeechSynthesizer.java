/*
 * Stand-in for the iFlytek speech SDK (a speech service, not rebuilt): only the members the app
 * calls. There is no speech engine here, so nothing is spoken.
 */
package com.iflytek.cloud;

import android.content.Context;

public class SpeechSynthesizer {

	public static SpeechSynthesizer createSynthesizer(Context context, InitListener listener) {
		return new SpeechSynthesizer();
	}

	public boolean setParameter(String key, String value) {
		return true;
	}

	public int startSpeaking(String text, SynthesizerListener listener) {
		return 0;
	}
}
