package com.ixrera.mts.mobile.util;

/**
 * String checks.
 */
public class StringUtil {
	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	/**
	 * True for a non-empty run of the digits 0-9 only, so "0755" is numeric and "12a" or "" is not.
	 */
	public static boolean isNumeric(String str) {
		if (isEmpty(str)) {
			return false;
		}
		for (int i = 0; i < str.length(); i++) {
			char c = str.charAt(i);
			// Only ASCII digits count; signs, spaces, points and other scripts' digits give false.
			if (c < '0' || c > '9') {
				return false;
			}
		}
		return true;
	}
}
