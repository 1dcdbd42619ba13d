/*
 * Exercises the date picker dialog, the relative-or-range time composite, the cron helpers, the
 * weekly schedule editor and the duration formatter on the shell that ShellTest opens. Each test
 * runs with US English and UTC as the JVM defaults, set before and restored after, so labels, week
 * order and midnight values are fixed. Dialogs whose open call blocks are driven through
 * UI.withShell: a timer finds the dialog with calendarOpen and runs the test's action on it, and
 * the value that open returns is kept for the assertions.
 */
package com.obmenix.isxc.widgetutils.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.netbotz.model.report.ReportDate;
import com.netbotz.model.report.ReportDate.CalendarDate;
import com.netbotz.model.report.ReportDate.RelativeDate;
import com.netbotz.threadsched.CronSchedule;
import com.obmenix.isxc.widgetutils.CalendarDialog;
import com.obmenix.isxc.widgetutils.ObservableErrorList;
import com.obmenix.isxc.widgetutils.RelativeAndRangeTimeComposite;
import com.obmenix.isxc.widgetutils.cron.CronHelper;
import com.obmenix.isxc.widgetutils.cron.CronSettingsHelper;
import com.obmenix.isxc.widgetutils.format.DurationFormatter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.DateTime;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Date pickers, time ranges, weekly schedules and durations.
 */
public class ScheduleTest extends ShellTest {

	private static final TimeZone UTC = TimeZone.getTimeZone("UTC");
	private static final TimeZone PLUS_TWO = TimeZone.getTimeZone("GMT+02:00");

	/**
	 * JUnit builds a new instance for each test method by default, so this field holds the
	 * defaults from before useUsEnglishInUtc changes them.
	 */
	private final Locale locale = Locale.getDefault();
	private final TimeZone timeZone = TimeZone.getDefault();

	@BeforeEach
	public void useUsEnglishInUtc() {
		// US English gives the expected labels and a week that starts on Sunday. UTC makes
		// midnight values independent of the host's time zone.
		Locale.setDefault(Locale.US);
		TimeZone.setDefault(UTC);
	}

	@AfterEach
	public void restoreLocaleAndTimeZone() {
		Locale.setDefault(locale);
		TimeZone.setDefault(timeZone);
	}

	private static long midnight(int year, int month, int day) {
		// The month is zero-based, as in the Calendar constants. The calendar uses the default
		// zone, which is UTC once setup has run.
		return new GregorianCalendar(year, month, day).getTimeInMillis();
	}

	/** Tells the calendar dialog once it listens for its deactivation: its open also runs the event loop before that. */
	private boolean calendarOpen(Shell dialog) {
		// Only a shell whose parent is the test shell matches, so the test shell itself and other
		// workbench shells are never picked.
		return dialog.getParent() == shell && dialog.isListening(SWT.Deactivate);
	}

	/** Opens the calendar dialog that the opener opens, lets the action use it and returns what open returned. */
	private Object calendar(Consumer<Shell> action, Calendar initial) throws Exception {
		Object[] result = { null };
		UI.withShell(this::calendarOpen, action,
				() -> result[0] = new CalendarDialog(shell).open(new Point(5000, 5000), initial));
		return result[0];
	}

	@Test
	public void calendarDialogReturnsThePickedDate() throws Exception {
		Calendar initial = new GregorianCalendar(2026, Calendar.MARCH, 14);
		Rectangle[] bounds = { null };
		Calendar picked = (Calendar) calendar(dialog -> {
			bounds[0] = dialog.getBounds();
			DateTime date = UI.find(dialog, DateTime.class).get(0);
			assertEquals(14, date.getDay());
			date.setDate(2026, Calendar.MAY, 2);
			UI.click(UI.button(dialog, "OK"));
		}, initial);
		assertEquals(midnight(2026, Calendar.MAY, 2), picked.getTimeInMillis());
		// The dialog's bottom-right pixel, at x + width - 1 and y + height - 1, must lie in the
		// client area even though the dialog was asked to open at 5000,5000.
		assertTrue(UI.display().getClientArea().contains(bounds[0].x + bounds[0].width - 1, bounds[0].y + bounds[0].height - 1));

		// assertSame: Cancel and a Deactivate event both return the very Calendar that was passed
		// in, not a copy.
		assertSame(initial, calendar(dialog -> UI.click(UI.button(dialog, "Cancel")), initial));
		assertSame(initial, calendar(dialog -> dialog.notifyListeners(SWT.Deactivate, new Event()), initial));

		Calendar leapDay = (Calendar) calendar(dialog -> UI.click(UI.button(dialog, "OK")),
				new GregorianCalendar(2028, Calendar.FEBRUARY, 29));
		assertEquals(midnight(2028, Calendar.FEBRUARY, 29), leapDay.getTimeInMillis());
	}

	@Test
	public void timeCompositeGivesTheRelativeDateOrTheRange() throws Exception {
		RelativeAndRangeTimeComposite time = new RelativeAndRangeTimeComposite(shell, SWT.NONE);
		assertEquals(List.of("Last hour", "Last 6 hours", "Last 12 hours", "Last day", "Last week", "Last 30 days", "Today",
				"This week", "This month", "Last month"), List.of(time.getRelativeCombo().getItems()));
		assertEquals(RelativeDate.LASTHOUR, time.getRelativeSelection().getRelativeDate());
		// Index 7 is This week, a calendar period, so the relative date comes back null.
		time.getRelativeCombo().select(7);
		ReportDate thisWeek = time.getRelativeSelection();
		assertEquals(CalendarDate.THISWEEK, thisWeek.getCalendarDate());
		assertNull(thisWeek.getRelativeDate());
		time.setRelativeSelection(new StructuredSelection(RelativeDate.LASTWEEK));
		assertEquals(RelativeDate.LASTWEEK, time.getRelativeSelection().getRelativeDate());

		List<DateTime> dates = UI.find(time, DateTime.class);
		assertFalse(dates.get(0).getEnabled());
		time.setUseRelative(false);
		UI.check(time.getRangeButton(), true);
		assertTrue(time.useRange());
		assertTrue(dates.get(0).getEnabled() && dates.get(1).getEnabled());
		assertFalse(time.getRelativeCombo().getEnabled());

		// The calendar openers are push buttons; check and radio buttons lack SWT.PUSH. The first
		// one found depth-first opens the start date's calendar.
		Button startCalendar = UI.find(time, Button.class).stream().filter(b -> (b.getStyle() & SWT.PUSH) != 0)
				.findFirst().orElseThrow();
		UI.withShell(this::calendarOpen, dialog -> {
			UI.find(dialog, DateTime.class).get(0).setDate(2026, Calendar.JANUARY, 5);
			UI.click(UI.button(dialog, "OK"));
		}, () -> UI.click(startCalendar));
		assertEquals(5, dates.get(0).getDay());
		assertEquals(midnight(2026, Calendar.JANUARY, 5), time.getStartTime());

		time.setEndDate(new GregorianCalendar(2026, Calendar.JANUARY, 10, 12, 0).getTimeInMillis());
		// An end of January 10 at noon reads back as January 11 at midnight. The end rounds up to
		// the next midnight, so the range covers the whole end day.
		assertEquals(midnight(2026, Calendar.JANUARY, 11), time.getEndTime());
		assertFalse(time.hasError());
		time.setStartDate(midnight(2026, Calendar.JANUARY, 12));
		// A start of January 12 lies after that end of January 11.
		assertTrue(time.hasError());
		assertEquals("The start date must be before the end date.", time.getErrorMessage());
		assertEquals("invalidDate", time.getErrorId());
		time.setEndDate(System.currentTimeMillis());
		// An end on today reads back as about the current time, not the next midnight. The five
		// seconds allow for the test's own running time.
		assertTrue(Math.abs(System.currentTimeMillis() - time.getEndTime()) < 5000);

		time.setStartDate(midnight(2027, Calendar.MARCH, 31));
		shell.forceActive(); // as the user's click on the button does: the closed dialog left no shell focused
		UI.pump(100);
		UI.withShell(this::calendarOpen, dialog -> {
			// Moving from March 31, then January 31, into shorter months checks that the picked
			// day is kept, not rolled over.
			UI.find(dialog, DateTime.class).get(0).setDate(2027, Calendar.APRIL, 30);
			UI.click(UI.button(dialog, "OK"));
		}, () -> UI.click(startCalendar));
		assertEquals(midnight(2027, Calendar.APRIL, 30), time.getStartTime());
		time.setStartDate(midnight(2027, Calendar.JANUARY, 31));
		time.setStartDate(midnight(2027, Calendar.FEBRUARY, 14));
		assertEquals(midnight(2027, Calendar.FEBRUARY, 14), time.getStartTime());
		time.setEndDate(midnight(2027, Calendar.MARCH, 31));
		// September 10 reads back as the 11th because of the next-midnight rounding.
		time.setEndDate(midnight(2027, Calendar.SEPTEMBER, 10));
		assertEquals(midnight(2027, Calendar.SEPTEMBER, 11), time.getEndTime());

		int[] selections = { 0 };
		SelectionListener listener = SelectionListener.widgetSelectedAdapter(e -> selections[0]++);
		time.addSelectionListener(listener);
		// A Selection event on the end date picker reaches the composite's listeners. After the
		// listener is removed, the second event does not, so the count stays at one.
		dates.get(1).notifyListeners(SWT.Selection, new Event());
		time.removeSelectionListener(listener);
		dates.get(1).notifyListeners(SWT.Selection, new Event());
		assertEquals(1, selections[0]);
	}

	@Test
	public void cronHelperConvertsTheScheduledTime() {
		// Minute 30, hour 14, cron day 1. CronSchedule turns cron day 1 into Calendar.MONDAY,
		// because 1 % 7 + 1 = 2.
		CronSchedule cron = new CronSchedule("30 14 * * 1");
		Calendar scheduled = Calendar.getInstance(PLUS_TWO);
		scheduled.setTime(CronHelper.getScheduledTime(cron, PLUS_TWO));
		Calendar today = Calendar.getInstance(PLUS_TWO);
		assertEquals(List.of(today.get(Calendar.DATE), 14, 30),
				List.of(scheduled.get(Calendar.DATE), scheduled.get(Calendar.HOUR_OF_DAY), scheduled.get(Calendar.MINUTE)));
		// With both minute and hour set to "*" there is no single time, so null comes back.
		assertNull(CronHelper.getScheduledTime(new CronSchedule("* * * * 1"), PLUS_TWO));

		CronHelper.setScheduledTime(cron, 9, 15, PLUS_TWO);
		// 9:15 in a zone two hours ahead of UTC is stored as hour 11, minute 15. Monday, which is
		// Calendar 2, is written back as cron day 2 - 1 = 1.
		assertEquals("15 11 * * 1", cron.getExpression());

		int[] days = { Calendar.SATURDAY, Calendar.MONDAY, Calendar.SUNDAY };
		// Copied into an ArrayList because List.equals only matches another List. With the US
		// default the week starts on Sunday.
		assertEquals(List.of(Calendar.SUNDAY, Calendar.MONDAY, Calendar.SATURDAY), new ArrayList<>(CronHelper.sortWeekDays(days)));
		Locale.setDefault(Locale.FRANCE);
		// With a French default the week starts on Monday, so Sunday moves to the end.
		// restoreLocaleAndTimeZone puts the default back afterwards.
		assertEquals(List.of(Calendar.MONDAY, Calendar.SATURDAY, Calendar.SUNDAY), new ArrayList<>(CronHelper.sortWeekDays(days)));
	}

	@Test
	public void weeklyScheduleEditorReadsAndWritesCronExpressions() {
		ObservableErrorList errors = new ObservableErrorList();
		CronSettingsHelper schedule = new CronSettingsHelper(shell, errors);
		// The seven day toggles are the only buttons the editor adds to the shell, in
		// Sunday-to-Saturday order.
		List<Button> days = UI.find(shell, Button.class);
		assertEquals(List.of("Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat"),
				days.stream().map(Button::getText).collect(Collectors.toList()));
		int[] changes = { 0 };
		schedule.addObserver((observable, argument) -> changes[0]++);

		// Cron days 1 and 3 read back as Calendar.MONDAY and Calendar.WEDNESDAY, which selects the
		// toggles at indexes 1 and 3.
		CronSchedule cron = schedule.initializeData(true, "0 9 * * 1,3", UTC);
		assertEquals(List.of(Calendar.MONDAY, Calendar.WEDNESDAY), List.of(cron.getWkDays()[0], cron.getWkDays()[1]));
		assertEquals(List.of(false, true, false, true, false, false, false),
				days.stream().map(Button::getSelection).collect(Collectors.toList()));
		assertEquals(9, UI.find(shell, DateTime.class).get(0).getHours());
		assertEquals("0 9 * * 1,3", schedule.getCronExpression(UTC));

		// Index 5 is Friday. One toggle gives one observer notification and adds cron day 5.
		UI.check(days.get(5), true);
		assertEquals(1, changes[0]);
		assertEquals("0 9 * * 1,3,5", schedule.getCronExpression(UTC));
		for (Button day : days) {
			UI.check(day, false);
		}
		assertTrue(schedule.isInErrorState());
		assertEquals("Select at least one day of the week.", errors.getErrorMessage());
		schedule.setEnabled(false);
		assertFalse(schedule.isInErrorState());
		assertNull(errors.getErrorMessage());

		Shell other = new Shell(UI.display());
		// A null expression starts at hour 12 with no day selected, so the new editor at once
		// reports the error to the shared list.
		new CronSettingsHelper(other, errors).initializeData(true, null, UTC);
		assertEquals(12, UI.find(other, DateTime.class).get(0).getHours());
		assertEquals("Select at least one day of the week.", errors.getErrorMessage());
		// ShellTest disposes only its own shell, so this one is disposed here.
		other.dispose();
	}

	@Test
	public void durationsNameTheirUnitsFromTheLongest() {
		assertEquals("less than a second", DurationFormatter.format(0));
		assertEquals("45 seconds", DurationFormatter.format(45000));
		// 90 seconds gives only "1 minutes": the remaining 30 seconds are dropped, and the unit
		// keeps its plural s even for 1.
		assertEquals("1 minutes", DurationFormatter.format(90000));
		assertEquals("3 hours, 5 minutes", DurationFormatter.format((3 * 3600 + 5 * 60) * 1000L));
		// 400 days split as 365 + 30 + 5, giving one year, one month and five days, followed by
		// the two hours.
		assertEquals("1 years, 1 months, 5 days, 2 hours", DurationFormatter.format((400 * 86400L + 7200) * 1000L));
	}
}
