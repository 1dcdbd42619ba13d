package com.obmenix.isxc.widgetutils.cron;

import com.netbotz.threadsched.CronSchedule;

import java.util.Calendar;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeSet;

/**
 * A helper class used to perform computations (sorting, scheduled time retrieval, etc)
 * with CronSchedule objects. 
 * 
 */
public final class CronHelper {
	private CronHelper() {
		// cannot be instantiated
	}

	/**
	 * @param cron
	 * @param currentTimeZone 
	 * @return the date object of the earliest scheduled time, with the date <br>
	 * part being the current date in the given time zone <br> 
	 * and the time part as configured, or null if no time is scheduled
	 */
	public static Date getScheduledTime(final CronSchedule cron, final TimeZone currentTimeZone) {
		int[] h = cron.getHrs();
		int[] m = cron.getMins();
		if (h == null && m == null) {
			// no scheduled time
			return null;
		}

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeZone(TimeZone.getTimeZone(currentTimeZone.getID()));
        
        if (h != null && h.length > 0) {
			calendar.set(Calendar.HOUR_OF_DAY, h[0]);
		}
		
		if (m != null && m.length > 0) {
			calendar.set(Calendar.MINUTE, m[0]);
		}
		
		return calendar.getTime();
	}
	
	/**
	 * @param cron
	 * @param hour
	 * @param minute
	 * @param currentTimeZone
	 */
	public static void setScheduledTime(final CronSchedule cron, final int hour, final int minute, final TimeZone currentTimeZone) {
	    Calendar local = Calendar.getInstance();
	    local.set(Calendar.HOUR_OF_DAY, hour);
        local.set(Calendar.MINUTE, minute);
        
        Calendar server = Calendar.getInstance(TimeZone.getTimeZone(currentTimeZone.getID()));
        server.setTime(local.getTime());
        
	    cron.setHrs(new int[] {server.get(Calendar.HOUR_OF_DAY)});
        cron.setMins(new int[] {server.get(Calendar.MINUTE)});
	}
	
	/**
	 * @param weekDays cron format weekday
	 * @return the week days ordered starting at the locale's first day of the week
	 */
	public static Collection<Integer> sortWeekDays(final int[] weekDays) {
		Set<Integer> sortedWeekDays = new TreeSet<>(new WeekDaysComparator());
		for (int weekDay : weekDays) {
			sortedWeekDays.add(weekDay);
		}
		return sortedWeekDays;
	}
	
	private static class WeekDaysComparator implements Comparator<Integer> {
		Calendar calendar = Calendar.getInstance();
		
		public int compare(Integer o1, Integer o2) {
			int weekDay1 = o1 < calendar.getFirstDayOfWeek() ? o1 + 7 : o1;
			int weekDay2 = o2 < calendar.getFirstDayOfWeek() ? o2 + 7 : o2;
			return weekDay1 - weekDay2;
		}
	}
}
