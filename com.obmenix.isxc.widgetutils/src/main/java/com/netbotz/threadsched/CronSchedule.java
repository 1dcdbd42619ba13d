package com.netbotz.threadsched;

import java.util.Arrays;
import java.util.stream.Collectors;

/**
 * A cron expression of five fields: minutes, hours, day of month, month and day of week. A field is "*" for any
 * value or a comma list. Week days are read and set as java.util.Calendar numbers (1 = Sunday .. 7 = Saturday) and
 * written as cron numbers (0 = Sunday .. 6 = Saturday; 7 is Sunday too).
 */
public class CronSchedule {

	private static final String ANY = "*"; //$NON-NLS-1$

	private int[] mins;
	private int[] hrs;
	private String daysOfMonth = ANY;
	private String months = ANY;
	private int[] wkDays;

	/**
	 * Creates a schedule that runs every minute.
	 */
	public CronSchedule() {
	}

	/**
	 * @param expression a cron expression of five fields
	 */
	public CronSchedule(String expression) {
		String[] fields = expression.trim().split("\\s+"); //$NON-NLS-1$
		mins = parse(fields[0]);
		hrs = parse(fields[1]);
		daysOfMonth = fields[2];
		months = fields[3];
		int[] cronDays = parse(fields[4]);
		if (cronDays != null) {
			wkDays = Arrays.stream(cronDays).map(day -> day % 7 + 1).toArray();
		}
	}

	private static int[] parse(String field) {
		if (ANY.equals(field)) {
			return null;
		}
		return Arrays.stream(field.split(",")).mapToInt(Integer::parseInt).toArray(); //$NON-NLS-1$
	}

	private static String format(int[] values) {
		if (values == null || values.length == 0) {
			return ANY;
		}
		return Arrays.stream(values).mapToObj(String::valueOf).collect(Collectors.joining(",")); //$NON-NLS-1$
	}

	public int[] getMins() {
		return mins;
	}

	public void setMins(int[] mins) {
		this.mins = mins;
	}

	public int[] getHrs() {
		return hrs;
	}

	public void setHrs(int[] hrs) {
		this.hrs = hrs;
	}

	/**
	 * @return the week days as java.util.Calendar numbers, or null for any day
	 */
	public int[] getWkDays() {
		return wkDays;
	}

	/**
	 * @param wkDays the week days as java.util.Calendar numbers, or null for any day
	 */
	public void setWkDays(int[] wkDays) {
		this.wkDays = wkDays;
	}

	public String getExpression() {
		int[] cronDays = wkDays == null ? null : Arrays.stream(wkDays).map(day -> day - 1).toArray();
		return String.join(" ", format(mins), format(hrs), daysOfMonth, months, format(cronDays)); //$NON-NLS-1$
	}
}
