/*
 * Shows its title as text or, once the image flag is set, as a left-hand icon with the text
 * cleared.
 */
package com.ixrera.mts.mobile.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * 标题栏按钮：显示文字，或（setImageFlag(true)时）显示图标。
 */
public class MMImageButton extends Button {
	private boolean imageFlag;

	public MMImageButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setTitle(int resId) {
		setText(resId);
	}

	public void setImageFlag(boolean imageFlag) {
		this.imageFlag = imageFlag;
	}

	public void setTitleLogo(Drawable logo) {
		// With the flag unset the logo is ignored, so setImageFlag(true) must be called before
		// setTitleLogo.
		if (imageFlag) {
			setText("");
			setCompoundDrawablesWithIntrinsicBounds(logo, null, null, null);
		}
	}
}
