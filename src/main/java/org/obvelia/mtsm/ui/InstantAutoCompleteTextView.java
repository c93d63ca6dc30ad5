package org.obvelia.mtsm.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

/** An AutoCompleteTextView that offers its suggestions from the first character on. */
public class InstantAutoCompleteTextView extends AutoCompleteTextView {
	public InstantAutoCompleteTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean enoughToFilter() {
		// The default waits for the threshold's characters; this filters even on empty text.
		return true;
	}
}
