package com.ixrera.util;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;

/**
 * Dialog shortcuts.
 */
public class DialogUtil {
	/**
	 * A spinner dialog with the given message. It is returned unshown and cancelable: callers
	 * show() it before their work and dismiss() it after.
	 */
	public static Dialog getLoadingDialog(Context context, String msg) {
		ProgressDialog dialog = new ProgressDialog(context);
		// Spinner style, so no progress value has to be updated.
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialog.setMessage(msg);
		return dialog;
	}
}
