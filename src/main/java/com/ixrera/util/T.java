/*
 * Shows a long toast whose text comes from a string resource id.
 */
package com.ixrera.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Toast shortcuts.
 */
public class T {
	public static void showLong(Context context, int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_LONG).show();
	}
}
