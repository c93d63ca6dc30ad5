/*
 * Static helper that unlocks an android.hardware.Camera, so that another process, such as a media
 * recorder, can use it.
 */
package org.obvelia.mtsm.ui;

import android.hardware.Camera;

public class VideoCameraNew {
	static void unlock(Camera camera) {
		camera.unlock();
	}
}
