// Stands in for the private com.jack helper library (com.jack.utils.DateUtils), which no registry serves.
package com.jack.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

	/**
	 * Reads a date written "yyyy-MM-dd" (anything after the day, such as a time, is ignored).
	 * Returns null when the text is null or not such a date.
	 */
	public static Date getDate(String text) {
		if (text == null) {
			return null;
		}
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
		format.setLenient(false);
		try {
			return format.parse(text.trim());
		} catch (ParseException e) {
			Trace.d("DateUtils: not a date: " + text);
			return null;
		}
	}
}
