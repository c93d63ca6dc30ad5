/*
 * Static helper that reconnects to and re-locks a Camera; an IOException is swallowed, so the
 * caller gets no sign that it failed.
 */
package org.obvelia.mtsm.ui;

import android.hardware.Camera;

import java.io.IOException;

public class VideoCameraNew2 {
	static void reconnect(Camera camera) {
		try {
			camera.reconnect();
		} catch (IOException e) {
		}
	}
}
