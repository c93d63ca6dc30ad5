/*
 * Dialog with a fixed title whose whole content is one padded TextView. Callers fill the text with
 * setContent, and a touch outside the dialog closes it.
 */
package com.ixrera.mtsm.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.util.TypedValue;
import android.widget.TextView;

import com.ixrera.mtsm.utils.UIUtils;

/**
 * 支付成功提示框（MainActivity 收到 "egt_money" 广播时弹出），显示广播带来的内容。
 */
public class PaymentSuccDialog extends Dialog {

	private TextView content;

	public PaymentSuccDialog(Context context) {
		super(context);
		setTitle("支付成功");
		setCanceledOnTouchOutside(true);
		content = new TextView(context);
		// 16dp of padding converted to pixels for the screen's density.
		int padding = UIUtils.dip2px(16);
		content.setPadding(padding, padding, padding, padding);
		content.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		setContentView(content);
	}

	public void setContent(String text) {
		content.setText(text);
	}
}
