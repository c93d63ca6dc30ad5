/*
 * A lazily created singleton: getInstance builds the instance on its first call and returns that
 * same object afterwards.
 */
package com.ixrera.mtsm2.mobile;

public class BackRunning {
	private static BackRunning instance;
	private boolean test_b = true;

	private BackRunning() {
	}

	public static BackRunning getInstance() {
		if (instance == null)
			instance = new BackRunning();
		return instance;
	}
}
