/*
 * FrameLayout built from layout attributes through its single constructor; it adds three private
 * fields and no behaviour of its own.
 */
package com.ixrera.mtsm2.mobile.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MyFrame extends FrameLayout {
	private boolean isSlide = false;
	private int downX;
	private int downY;

	public MyFrame(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
