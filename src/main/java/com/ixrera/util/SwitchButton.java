package com.ixrera.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Switch;

/**
 * On/off switch used in layouts; the checked state and its listener are those of the platform
 * Switch.
 */
public class SwitchButton extends Switch {
	/**
	 * For creation in code; layout inflation uses the AttributeSet constructor.
	 */
	public SwitchButton(Context context) {
		super(context);
	}

	public SwitchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
