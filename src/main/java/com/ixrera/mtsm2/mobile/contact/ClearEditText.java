/*
 * EditText that shows a clear icon at its right end while it has text, and empties itself when a
 * finger lifts over that icon. The icon is the right compound drawable from the layout if one is
 * set, otherwise a platform close icon, sized to 1.5 times the text size. onTextChanged keeps the
 * icon in step, so both typing and setText update it.
 */
package com.ixrera.mtsm2.mobile.contact;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * 带清除按钮的输入框：有内容时右侧显示清除图标，点击图标清空内容。
 * The screens' text watchers also call handleClearButton; it runs on every text change of its
 * own as well.
 */
public class ClearEditText extends EditText {

	private Drawable clearDrawable;

	public ClearEditText(Context context) {
		super(context);
		init();
	}

	public ClearEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ClearEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		// Index 2 is the right drawable; handleClearButton keeps the other three as they are.
		clearDrawable = getCompoundDrawables()[2];
		if (clearDrawable == null) {
			clearDrawable = getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
		}
		// E.g. 16px text gives a 24px square icon; bounds must be set because setCompoundDrawables
		// draws with the drawable's own bounds.
		int size = (int) (getTextSize() * 1.5f);
		clearDrawable.setBounds(0, 0, size, size);
		handleClearButton();
	}

	/** 有内容时显示清除图标，否则隐藏 */
	public void handleClearButton() {
		// onTextChanged can run before init assigns the drawable, for instance while the
		// superclass constructor sets the initial text, so the guard avoids a null drawable.
		if (clearDrawable == null) {
			return;
		}
		Drawable[] d = getCompoundDrawables();
		boolean show = getText().length() > 0;
		setCompoundDrawables(d[0], d[1], show ? clearDrawable : null, d[3]);
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		handleClearButton();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Counts only ACTION_UP, only while the icon is showing, and only within an icon-wide
		// strip just inside the right padding; the event is then consumed so no cursor move
		// follows.
		if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
				&& event.getX() > getWidth() - getPaddingRight() - clearDrawable.getBounds().width()) {
			setText("");
			return true;
		}
		return super.onTouchEvent(event);
	}
}
