/*
 * A QuickActionWidget laid out as a horizontal row. It adds nothing beyond the base popup.
 */
package com.ixrera.mts.quick_action_bar;

import android.content.Context;

/**
 * 横排的快捷操作条。
 */
public class QuickActionBar extends QuickActionWidget {

	public QuickActionBar(Context context) {
		super(context);
	}
}
