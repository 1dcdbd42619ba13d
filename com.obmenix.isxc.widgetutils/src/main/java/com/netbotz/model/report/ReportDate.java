package com.netbotz.model.report;

/**
 * The time span of a report: a date relative to now or a calendar period.
 */
public class ReportDate {

	/** Spans that end now. */
	public enum RelativeDate {
		LASTHOUR, LAST6HOURS, LAST12HOURS, LASTDAY, LASTWEEK, LASTMONTH
	}

	/** Calendar periods. */
	public enum CalendarDate {
		THISDAY, THISWEEK, THISMONTH, LASTMONTH
	}

	private final RelativeDate relativeDate;
	private final CalendarDate calendarDate;

	public ReportDate(RelativeDate relativeDate) {
		this.relativeDate = relativeDate;
		this.calendarDate = null;
	}

	public ReportDate(CalendarDate calendarDate) {
		this.relativeDate = null;
		this.calendarDate = calendarDate;
	}

	/**
	 * @return the relative date this was built from, or null
	 */
	public RelativeDate getRelativeDate() {
		return relativeDate;
	}

	/**
	 * @return the calendar date this was built from, or null
	 */
	public CalendarDate getCalendarDate() {
		return calendarDate;
	}
}
