/*
 * Two integer selection-mode constants: create is 0 and open is 1.
 */
package com.ixrera.mtsm2.mobile.ui.filedialog;

public class SelectionMode {
	public static final int MODE_CREATE = 0;
	public static final int MODE_OPEN = 1;
}
