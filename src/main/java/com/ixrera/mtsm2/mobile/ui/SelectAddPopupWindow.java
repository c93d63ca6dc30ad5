/*
 * Popup sized to its content, whose single vertical layout takes the caller's click listener.
 */
package com.ixrera.mtsm2.mobile.ui;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

/**
 * 标题栏按钮下弹出的窗口，点一下交给调用者的监听（它关闭窗口）。
 */
public class SelectAddPopupWindow extends PopupWindow {

	public SelectAddPopupWindow(Activity context, View.OnClickListener itemsOnClick) {
		super(context);
		LinearLayout menuView = new LinearLayout(context);
		menuView.setOrientation(LinearLayout.VERTICAL);
		// The listener is set on the whole menu view, so a click anywhere in it passes that view
		// to the listener.
		menuView.setOnClickListener(itemsOnClick);
		setContentView(menuView);
		setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// Focusable so the window takes input while it is shown.
		setFocusable(true);
		setOutsideTouchable(true);
	}
}
