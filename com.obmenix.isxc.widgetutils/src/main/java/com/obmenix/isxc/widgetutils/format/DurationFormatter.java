package com.obmenix.isxc.widgetutils.format;

import com.obmenix.isxc.widgetutils.Messages;

import java.text.MessageFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Locale;

/**
 * Simple class that generates a string describing a duration in longer
 * time units.  Handles large durations as well (months, days, years). Not
 * intended to replace more precise duration classes.
 * 
 * <p>Use as follows:
 * <pre>
 * long duration = ...
 * String formatedDuration = DurationFormatter.format(duration);
 * </pre>
 * 
 * The results will be sorted from longest time unit to shortest, joined by
 * the separator.  Seconds are only shown for durations shorter than a minute.
 * 
 * @see com.obmenix.isxc.widgetutils.Messages Review this class for the various
 * string resources used by this class.
 */
public final class DurationFormatter {

	/**
	 * Built once for the default locale when the class loads and shared by every call.
	 */
	private static final NumberFormat NUMBER_FORMAT = NumberFormat.getInstance(); 
	// limit values to at most two fraction digits
	static {
		NUMBER_FORMAT.setMaximumFractionDigits(2);
	}
	
	private DurationFormatter() {
		super();
	}

	/**
	 * Use this method to generate a string of a duration.
	 * @param ms	duration length, in milliseconds (!)
	 * @return String containing a formatted string representing the duration.
	 */
	public static String format(final long ms) {
		return format(ms, Locale.getDefault());
	}
	
	/**
	 * Use this method to generate a string of a duration.
	 * @param ms	duration length, in milliseconds (!)
	 * @param locale locale to utilize
	 * @return String containing a formatted string representing the duration.
	 */
	public static String format(final long ms, final Locale locale) {
		StringBuilder sb = new StringBuilder();
		String seperator = Messages.seperator;
		// Milliseconds are truncated to whole seconds, so 1999 ms counts as 1 s.
		int seconds = (int)(ms / 1000);
		
		// A year is 365 days and a month is 30 days. Each step takes whole units and subtracts
		// them. For example, 90061 s yields 1 day (86400), then 1 hour (3600), then 1 minute (60),
		// and the remaining 1 s is not shown.
		if (seconds >= (24 * 60 * 60 * 365)) {
			// Holds the span of the whole years in seconds, not their count. getStringValue turns
			// the span into a count.
			int years = ((seconds / (24 * 60 * 60 * 365)) * (24 * 60 * 60 * 365));
			sb.append(getStringValue(years));
			seconds -= years;
		}

		if (seconds >= (24 * 60 * 60 * 30)) {
			int months = ((seconds / (24 * 60 * 60 * 30)) * (24 * 60 * 60 * 30));
			if (sb.length() > 0) {
				sb.append(seperator);
			}
			sb.append(getStringValue(months));
			seconds -= months;
		}

		if (seconds >= (24 * 60 * 60)) {
			int days = ((seconds / (24 * 60 * 60)) * (24 * 60 * 60));
			if (sb.length() > 0) {
				sb.append(seperator);
			}
			sb.append(getStringValue(days));
			seconds -= days;
		}

		if (seconds >= (60 * 60)) {
			int hours = ((seconds/(60 * 60)) * (60 * 60));
			if (sb.length() > 0) {
				sb.append(seperator);
			}
			sb.append(getStringValue(hours));
			seconds -= hours;
		}

		if (seconds >= (60)) {
			int minutes = ((seconds/60) * 60);
			if (sb.length() > 0) {
				sb.append(seperator);
			}
			sb.append(getStringValue(minutes));
			seconds -= minutes;
		}
		
		// Seconds appear only when no larger unit was written. A value of 0 gives the
		// less-than-a-second text.
		if (seconds >= 0 && sb.length() == 0) {
			if (sb.length() > 0) {
				sb.append(seperator);
			}
			sb.append(getStringValue(seconds));
		}
		return sb.toString();
	}

	/**
	 * Picks the largest unit the span reaches and shows a fractional count, so 5400 s becomes 1.5
	 * hours.
	 */
	private static String getStringValue(final int seconds) {
		if (seconds == 0 ) {
			return format(Messages.timeValue_lessThanASecond, seconds);
		}
		if (seconds < 60) {
			return format(Messages.timeValue_seconds, seconds);
		}
		if (seconds < (60 * 60)) {
			return format(Messages.timeValue_minutes, (seconds/60.0));
		}
		if (seconds < (60 * 60 * 24)) {
			return format(Messages.timeValue_hours, (seconds/(60.0 * 60.0)));
		}
		if (seconds < (24 * 60 * 60 * 30)) {
			return format(Messages.timeValue_days, (seconds/(24.0 * 60.0 * 60.0)));
		}
		if (seconds < (24 * 60 * 60 * 365)) {
			return format(Messages.timeValue_months, (seconds/(24.0 * 60.0 * 60.0 * 30.0)));
		}
		return format(Messages.timeValue_years, (seconds/(24.0 * 60.0 * 60.0 * 365.0)));
	}
	
	/**
	 * Formatting and parsing back cuts the value to two fraction digits before MessageFormat
	 * applies its own formatting. If parsing fails, the formatted number is returned without the
	 * message text.
	 */
	private static String format(final String key, final double value) {
		String result = NUMBER_FORMAT.format(value);
		try {
			return MessageFormat.format(key, NUMBER_FORMAT.parse(result));
		} catch (ParseException e) {
			return result;
		}
	}
}
