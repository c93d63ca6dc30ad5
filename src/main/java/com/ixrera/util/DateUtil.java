package com.ixrera.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Date text helpers. nowDateTime gives the "yyyy-MM-dd HH:mm:ss" form that the stored stime and
 * updatetime columns use.
 */
public class DateUtil {
	public static final String DATE_TIME_PATTERN = "yyyy-MM-dd HH:mm:ss";

	public static String nowDateTime() {
		return convertDateToString(DATE_TIME_PATTERN, new Date());
	}

	public static String convertDateToString(String pattern, Date date) {
		// Each call creates a new SimpleDateFormat, so these methods can run on any thread; one
		// shared instance could not. The default time zone applies.
		return new SimpleDateFormat(pattern).format(date);
	}

	/**
	 * Throws ParseException when the text does not start with the pattern; text after the matched
	 * part is ignored.
	 */
	public static Date convertStringToDate(String pattern, String text) throws ParseException {
		return new SimpleDateFormat(pattern).parse(text);
	}
}
