/*
 * Orders two timestamps given in one fixed text format by parsing both to Date.
 */
package com.beltalin.kppw.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class DateUtil {

	// 比较两个 "yyyy-MM-dd HH:mm:ss" 时间，早的在前
	public static int compareTime(String time1, String time2) {
		// A new formatter per call means concurrent callers share no SimpleDateFormat state.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
		try {
			return format.parse(time1).compareTo(format.parse(time2));
		} catch (ParseException e) {
			e.printStackTrace();
			// Text that does not parse is reported as equal (0) rather than thrown.
			return 0;
		}
	}
}
