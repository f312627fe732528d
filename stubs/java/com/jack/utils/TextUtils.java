// Stands in for the private com.jack helper library (com.jack.utils.TextUtils), which no registry serves.
package com.jack.utils;

import java.util.Calendar;

public class TextUtils {

	/**
	 * Age in whole years today of someone born on that day. month is 0-based, as Calendar.MONTH
	 * gives it; the age goes up on the birthday itself.
	 */
	public static int getAge(int year, int month, int day) {
		Calendar now = Calendar.getInstance();
		int age = now.get(Calendar.YEAR) - year;
		int nowMonth = now.get(Calendar.MONTH);
		if (nowMonth < month || (nowMonth == month && now.get(Calendar.DAY_OF_MONTH) < day)) {
			age--;
		}
		return age;
	}
}
