/*
 * Replacement for the xUtils bitmap loader (no registry serves it). The app only holds one
 * (EGTCustomerAdapter) and loads its pictures through universal-image-loader, so it has no members.
 */
package com.lidroid.xutils;

import android.content.Context;

public class BitmapUtils {

	public BitmapUtils(Context context) {
	}
}
