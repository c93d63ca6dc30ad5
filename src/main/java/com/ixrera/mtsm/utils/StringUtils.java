package com.ixrera.mtsm.utils;

import java.util.regex.Pattern;

/**
 * String checks for the input screens.
 */
public class StringUtils {
	/**
	 * Mainland mobile numbers: 11 digits, "1" then 3-9.
	 */
	private static final Pattern CELL_PHONE = Pattern.compile("^1[3-9]\\d{9}$");

	public static boolean isEmpty(String str) {
		// Whitespace-only text counts as not empty.
		return str == null || str.length() == 0;
	}

	public static boolean isCellPhoneNum(String str) {
		// Null gives false instead of throwing. The whole string must match, so spaces or a
		// leading + fail.
		return str != null && CELL_PHONE.matcher(str).matches();
	}
}
