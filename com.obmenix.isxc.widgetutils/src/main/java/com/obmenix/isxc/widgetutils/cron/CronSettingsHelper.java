package com.obmenix.isxc.widgetutils.cron;

import com.obmenix.isxc.widgetutils.Messages;
import com.obmenix.isxc.widgetutils.ObservableErrorList;
import com.netbotz.threadsched.CronSchedule;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Observable;
import java.util.TimeZone;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DateTime;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;

/**
 * Helper class for the common gui elements used to edit
 * a weekly cron schedule (week days and time of day).
 *
 */
public class CronSettingsHelper extends Observable {

	// Default time when no schedule is configured
	private static final int DEFAULT_SCHEDULED_HOUR = 12;
	private static final int DEFAULT_SCHEDULED_MINUTE = 0;

	private static final String SPECIFY_WEEK_DAY_ERROR = "SPECIFY_WEEK_DAY_ERROR";

	private final ObservableErrorList errorList;

	/**
	 * Calendar day constants in display order; button i always stands for sortedWeekDays.get(i),
	 * both when reading and when building a schedule.
	 */
	private final List<Integer> sortedWeekDays;

	private boolean enabled;
	
	// ui components
	protected Group cronGroup;
	
	protected Button[] scheduledWeeksDayButtons;
	private DateTime scheduledDateTime;
	
	/**
	 * Builds the widgets at once; initializeData must run afterwards to load a schedule and set
	 * the enabled state, which also refreshes the error list.
	 */
	public CronSettingsHelper(Composite parent, final ObservableErrorList errorList) {
		this.errorList = errorList;
		this.sortedWeekDays = new ArrayList<>(CronHelper
                        .sortWeekDays(new int[] { Calendar.MONDAY, Calendar.TUESDAY, Calendar.WEDNESDAY, Calendar.THURSDAY,
                                Calendar.FRIDAY, Calendar.SATURDAY, Calendar.SUNDAY }));
		
		cronGroup = new Group(parent, SWT.NONE);
		cronGroup.setText(Messages.scheduling);
		cronGroup.setLayout(new GridLayout(2, false));
		
		makeGroup();
	}

	protected void makeGroup() {
		new Label(cronGroup, SWT.NONE).setText(Messages.scheduledDays);
		makeWeekdayButtons(cronGroup);
		makeTime(cronGroup);
	}
	
	protected void makeTime(Composite comp) {
		new Label(cronGroup, SWT.NONE).setText(Messages.scheduledTime);
		scheduledDateTime = new DateTime(cronGroup, SWT.TIME | SWT.SHORT | SWT.BORDER);
		scheduledDateTime.addSelectionListener(new SelectionAdapter() {

			public void widgetSelected(SelectionEvent e) {
				setChanged();
				notifyObservers();
				clearChanged();
			}
		});
	}
	
	protected void makeWeekdayButtons(Composite comp) {
		Composite daysComposite = new Composite(cronGroup, SWT.NONE);
		daysComposite.setLayout(new RowLayout());
		daysComposite.setLayoutData(new GridData(GridData.FILL, GridData.FILL,
                true, true));
		
		String[] shortWeekDays = new DateFormatSymbols().getShortWeekdays();

		scheduledWeeksDayButtons = new Button[7];
		for (int i = 0; i < sortedWeekDays.size(); i++) {
			Button weekDayButton = new Button(daysComposite, SWT.CHECK);
			// getShortWeekdays is indexed by the Calendar day constants (SUNDAY = 1 to SATURDAY =
			// 7), so the stored constant picks the label directly.
			weekDayButton.setText(shortWeekDays[sortedWeekDays.get(i)]);
			weekDayButton
							.addSelectionListener(new SelectionAdapter() {

								public void widgetSelected(SelectionEvent e) {
									// The error list is updated before observers are notified so
									// they see the current state; without setChanged,
									// notifyObservers does nothing.
									checkSelected();
									setChanged();
									notifyObservers();
									clearChanged();
								}
							});
			scheduledWeeksDayButtons[i] = weekDayButton;
		}
	}

	public Control getControl() {
		return cronGroup;
	}
	
    /**
     * Initialize data
     * 
     * @param enabled
     * @param cronExpression
     * @param currentTimeZone
     * @return the parsed schedule, or null if no expression was given
     */
    public CronSchedule initializeData(final boolean enabled, final String cronExpression, final TimeZone currentTimeZone) {
        this.enabled = enabled;

        CronSchedule cron = null;
        
		// A null expression means no schedule: no day is checked and the time falls back to 12:00.
		if (cronExpression != null) {
		    cron = new CronSchedule(cronExpression);
			if (cron.getWkDays() != null) {
				for (int weekDay : cron.getWkDays()) {
					// Checks the button whose position in sortedWeekDays holds that day constant.
					scheduledWeeksDayButtons[sortedWeekDays.indexOf(weekDay)]
									.setSelection(true);
				}
			}

			// If the schedule yields no time, the calendar keeps the current moment and the widget
			// shows the current time of day.
			Calendar calendar = Calendar.getInstance();
            Date scheduledTime = CronHelper.getScheduledTime (cron, currentTimeZone);
			if (scheduledTime != null) {
				calendar.setTime(scheduledTime);
			}
			scheduledDateTime.setHours(calendar.get(Calendar.HOUR_OF_DAY));
			scheduledDateTime.setMinutes(calendar.get(Calendar.MINUTE));
			scheduledDateTime.setSeconds(calendar.get(Calendar.SECOND));
		} else {
			scheduledDateTime.setHours(DEFAULT_SCHEDULED_HOUR);
			scheduledDateTime.setMinutes(DEFAULT_SCHEDULED_MINUTE);
		}

		enableCronTimeSettings(enabled);
		
		return cron;
	}

	protected void checkSelected() {
		// Missing days are an error only while enabled; disabling removes the error even with
		// nothing checked.
		if (enabled && !scheduleSelected()) {
			errorList.addError(SPECIFY_WEEK_DAY_ERROR,
					Messages.selectWeekDay);
		} else {
			errorList.removeError(SPECIFY_WEEK_DAY_ERROR);
		}
	}
	
	/**
	 * If this is enabled and no schedule is selected we are in an error state
	 * @return true if this is enabled and no week day is selected
	 */
	public boolean isInErrorState() {
		return enabled && !scheduleSelected();
	}

	/**
	 * @return true if at least one week day is selected
	 */
	protected boolean scheduleSelected() {
	    for (Button scheduledWeeksDayButton : scheduledWeeksDayButtons) {
	        if (scheduledWeeksDayButton.getSelection()) {
	            return true;
	        }
	    }
	    return false;
	}
	/**
	 * @param enable
	 */
	protected void enableCronTimeSettings(boolean enable) {
		enableCronDaySettings(enable);
		scheduledDateTime.setEnabled(enable);
		checkSelected();
	}

	/**
	 * @param enable
	 */
	protected void enableCronDaySettings(boolean enable) {
	    for (Button scheduledWeeksDayButton : scheduledWeeksDayButtons) {
	        scheduledWeeksDayButton.setEnabled(enable);
	    }
		checkSelected();
	}

	/**
	 * Set whether the schedule settings are enabled
	 * @param enable
	 */
	public void setEnabled(boolean enable) {
		this.enabled = enable;
		enableCronTimeSettings(enable);
	}
	
	/**
	 * @return whether the schedule settings are enabled
	 */
	public boolean isEnabled() {
		return enabled;
	}
	
	/**
	 * @return the cron expression for the given form ui settings
	 */
	public String getCronExpression(final TimeZone currentTimeZone) {
        // Days are set first, then CronHelper applies the widget's hour and minute in the given
        // time zone; seconds from the widget are not passed on.
        CronSchedule cron = buildCronExpression (new CronSchedule(), currentTimeZone);
        CronHelper.setScheduledTime (cron, scheduledDateTime.getHours(), scheduledDateTime.getMinutes(), currentTimeZone);
		return cron.getExpression();
	}
	
    /**
     * Builds a schedule based ONLY on the week day selection in the GUI. Does
     * NOT set the time!
     * 
     * @param cron
     * @return
     */
    protected CronSchedule buildCronExpression (final CronSchedule cron, final TimeZone currentTimeZone)
    {
        // Seven slots cover every button; selectedCount ends as the number checked, e.g. Monday
        // and Friday checked gives 2 and the array is cut to two entries.
        int[] selectedWeekDays = new int[7];
        int selectedCount = 0;
        
        for (int i = 0; i < scheduledWeeksDayButtons.length; i++) {
            if (scheduledWeeksDayButtons[i].getSelection()) {
                selectedWeekDays[selectedCount++] = sortedWeekDays.get(i);
            }
        }
        
        // Trim array to only selected days
        selectedWeekDays = Arrays.copyOf(selectedWeekDays, selectedCount);

        // Store the week days in ascending order
        Arrays.sort(selectedWeekDays);
        // Sorting by constant value puts Sunday (1) first whatever the button order.
        cron.setWkDays(selectedWeekDays);
        
        return cron;
    }
    
	/**
	 * Deselect all weekday check buttons
	 */
	protected void deselectAllWeekDays() {
        for (int i = 0; i < scheduledWeeksDayButtons.length; i++) {
            scheduledWeeksDayButtons[i].setSelection(false);
        }
    }
}
