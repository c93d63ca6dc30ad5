/*
 * Holds one quick-action entry: an icon and a title, both looked up from resources once in the
 * constructor and never changed afterwards.
 */
package com.ixrera.mts.quick_action_bar;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * 快捷操作条上的一项：图标和文字。
 */
public class QuickAction {
	public final Drawable mDrawable;
	public final CharSequence mTitle;

	public QuickAction(Context ctx, int drawableId, int titleId) {
		mDrawable = ctx.getResources().getDrawable(drawableId);
		mTitle = ctx.getResources().getString(titleId);
	}
}
