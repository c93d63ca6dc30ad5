package org.obvelia.mtsm.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/** The dial pad's number field: it keeps its cursor, but the pad's keys type into it, not the soft keyboard. */
public class DigitsEditText extends EditText {
	public DigitsEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Needs API 21 or later.
		setShowSoftInputOnFocus(false);
	}
}
