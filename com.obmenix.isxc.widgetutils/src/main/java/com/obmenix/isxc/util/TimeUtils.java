package com.obmenix.isxc.util;

import java.util.Calendar;
import java.util.Date;

/**
 * Date rounding in the default time zone.
 */
public final class TimeUtils {

	private TimeUtils() {
	}

	/**
	 * @return the midnight that starts the day of the date, in milliseconds
	 */
	public static long roundToLastMidnight(Date date) {
		// Uses the default time zone and locale, so the result depends on both.
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		// HOUR_OF_DAY, not HOUR, so afternoon times also go to 0.
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		return calendar.getTimeInMillis();
	}

	/**
	 * @return the midnight that ends the day of the date, in milliseconds
	 */
	public static long roundToNextMidnight(Date date) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(roundToLastMidnight(date));
		// Adding one calendar day rather than 24 hours keeps the result on midnight where a day
		// has 23 or 25 hours.
		calendar.add(Calendar.DATE, 1);
		return calendar.getTimeInMillis();
	}
}
