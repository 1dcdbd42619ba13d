/*
 * Lets the user pick a time window in one of two radio-selected modes: a preset from a combo
 * holding every RelativeDate value followed by every CalendarDate value, or an explicit start and
 * end date typed into DateTime controls or chosen through a calendar popup. The constructor builds
 * all controls, and each radio click reruns the enablement logic so only the active mode's
 * controls are usable. Callers check useRange or useRelative, then read either
 * getRelativeSelection as a ReportDate or getStartTime and getEndTime as epoch milliseconds;
 * hasError, getErrorId and getErrorMessage give an id and message pair shaped for
 * ObservableErrorList.addError.
 */
package com.obmenix.isxc.widgetutils;

import com.obmenix.isxc.util.TimeUtils;
import com.netbotz.model.report.ReportDate;
import com.netbotz.model.report.ReportDate.CalendarDate;
import com.netbotz.model.report.ReportDate.RelativeDate;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DateTime;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.plugin.AbstractUIPlugin;

public class  RelativeAndRangeTimeComposite extends Composite {

	/**
	 * Fixed id returned by getErrorId, letting a caller add and later remove the same
	 * invalid-range entry.
	 */
	private static final String INVALID_DATE_ERROR_ID = "invalidDate";

	private Label startDateLabel;

	private Button relativeButton;

	private Label endDateLabel;

	private ComboViewer relativeCombo;

	private Button rangeButton;

	private DateTime startdate;

	private Button startButton;

	private DateTime enddate;

	private Button endButton;

	/**
	 * One image shared by both calendar buttons; it is an OS resource not freed with the widgets,
	 * so dispose releases it.
	 */
	private Image calendarImage;

	private Group timeGroup;

	public RelativeAndRangeTimeComposite(Composite parent, int style) {
		super(parent, style);
		GridLayout gl = new GridLayout();
		// No horizontal margin, so the group lines up with the parent's edges.
		gl.marginWidth = 0;
		setLayout(gl);
		createDateArea(this);
	}
	
	public Composite getGroup() {
		return timeGroup;
	}	

	private void createDateArea(Composite content) {
		// Group that has the time selectable fields in it for start and end
		// date
		timeGroup = new Group(content, SWT.NONE);
		timeGroup.setText(Messages.chooseDateLabel);
		timeGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		// Two columns and the creation order below put each radio button in the first row and its
		// controls directly beneath it: the preset combo under relativeButton, the date range
		// under rangeButton.
		GridLayout gridLayout = new GridLayout(2, false);
		gridLayout.horizontalSpacing = 25;
		timeGroup.setLayout(gridLayout);
		// top radio button associated with the relative drop down choice
		relativeButton = new Button(timeGroup, SWT.RADIO);
		relativeButton.setText(Messages.relativeDateLabel);
		relativeButton.setLayoutData(new GridData(SWT.BEGINNING, SWT.BEGINNING,
				false, false));
		relativeButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				adjustTimeControlEnablement();
			}});
		// Relative mode is the default. setSelection fires no selection event, so the initial
		// enablement is applied by the explicit call at the end of this method.
		relativeButton.setSelection(true);

		
		// bottom radio button that is associated with the daterange control choice
		rangeButton = new Button(timeGroup, SWT.RADIO);
		rangeButton.setText(Messages.rangedateLabel);
		rangeButton.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));
		rangeButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				adjustTimeControlEnablement();
			}});
		rangeButton.setSelection(false);

		Composite relativeComposite = new Composite(timeGroup, SWT.NONE);
		relativeComposite.setLayoutData(new GridData(SWT.BEGINNING, SWT.BEGINNING, false, false));
		relativeComposite.setLayout(new GridLayout(1, false));
		relativeCombo = new ComboViewer(relativeComposite, SWT.READ_ONLY);
		relativeCombo.getCombo().setLayoutData(new GridData(SWT.BEGINNING, SWT.BEGINNING, false, false));
		relativeCombo.setContentProvider(new RelativeDateContentProvider());
		relativeCombo.setLabelProvider(new RelativeDateLabelProvider());
		ReportDate.RelativeDate[] relativeDates = ReportDate.RelativeDate
				.values();
		
		CalendarDate[] values = CalendarDate.values();
		// Relative presets come first, then calendar presets, which fixes their order in the
		// combo.
		List<Enum<?>> dates = new ArrayList<Enum<?>>();
		for (ReportDate.RelativeDate relativeDate : relativeDates) {
			dates.add(relativeDate);
		}
		for (CalendarDate calendarDate : values) {
			dates.add(calendarDate);
		}
		
		relativeCombo.setInput(dates);
		// Preselects the first RelativeDate, so that enum needs at least one constant.
		relativeCombo.setSelection(new StructuredSelection(relativeDates[0]));

		Composite rangeComposite = new Composite(timeGroup, SWT.NONE);
		// Six columns hold label, date field and calendar button for start, then the same three
		// for end, on one row.
		rangeComposite.setLayout(new GridLayout(6, false));
		rangeComposite.setLayoutData(new GridData(SWT.BEGINNING, SWT.BEGINNING, false, false));

		ImageDescriptor imageDescriptor = AbstractUIPlugin.imageDescriptorFromPlugin(
				"com.obmenix.isxc.widgetutils", "resources/images/icon_agenda.gif");
		calendarImage = imageDescriptor.createImage();
		startDateLabel = new Label(rangeComposite, SWT.NONE);
		startDateLabel.setText(Messages.startDateLabel);
		startDateLabel.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, false,
				false));
		startdate = new DateTime(rangeComposite, SWT.BORDER);
		startdate.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, false, false));

		final IWorkbenchWindow window = PlatformUI.getWorkbench()
		.getActiveWorkbenchWindow();
			
		startButton = new Button(rangeComposite, SWT.PUSH);
		startButton.setImage(calendarImage);
		startButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The popup opens at the mouse position, seeded with the field's current date, and
				// its result is cast to Calendar and written back into the field.
				CalendarDialog calendarDialog = new CalendarDialog(getShell());
				setDateTime(startdate, (Calendar) calendarDialog.open(window
						.getWorkbench().getDisplay().getCursorLocation(),
						getCalendar(startdate)));}});

		endDateLabel = new Label(rangeComposite, SWT.NONE);
		endDateLabel.setText(Messages.endDateLabel);
		endDateLabel.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, false,
				false));
		enddate = new DateTime(rangeComposite, SWT.BORDER);
		enddate.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, false, false));

		endButton = new Button(rangeComposite, SWT.PUSH);
		endButton.setImage(calendarImage);
		endButton.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				CalendarDialog calendarDialog = new CalendarDialog(getShell());
				setDateTime(enddate, (Calendar) calendarDialog.open(window
						.getWorkbench().getDisplay().getCursorLocation(),
						getCalendar(enddate)));

			}
		});

		// With relative preselected, this leaves the combo enabled and all six range controls
		// disabled.
		adjustTimeControlEnablement();
	}

	public Combo getRelativeCombo() {
		return relativeCombo.getCombo();
	}

	public Button getRangeButton() {
		return rangeButton;
	}

	public Button getRelativeButton() {
		return relativeButton;
	}

	@Override
	public void dispose() {
		if (calendarImage != null && !calendarImage.isDisposed()) {
			calendarImage.dispose();
		}
		super.dispose();
	}


	public boolean useRange() {
		return rangeButton.getSelection();
	}

	public boolean useRelative() {
		return relativeButton.getSelection();
	}

	/**
	 * Sets only this button: programmatic setSelection neither clears the other radio nor fires an
	 * event, so callers set both buttons and then call adjustTimeControlEnablement2 to refresh
	 * enablement.
	 */
	public void setUseRelative(boolean selected) {
		relativeButton.setSelection(selected);
	}
	
	public void setUseRange(boolean selected) {
		rangeButton.setSelection(selected);		
	}

	/**
	 * Maps the combo's first selected element to a ReportDate built from whichever enum it belongs
	 * to; returns null when nothing is selected or the element is neither type.
	 */
	public ReportDate getRelativeSelection() {
		ReportDate reportDate = null;
		if (relativeCombo.getSelection() instanceof StructuredSelection) {
			Object firstElement = ((StructuredSelection) relativeCombo
					.getSelection()).getFirstElement();
			if (firstElement instanceof RelativeDate) {
				reportDate = new ReportDate((RelativeDate) firstElement);
			}else if (firstElement instanceof CalendarDate) {
				reportDate = new ReportDate((CalendarDate) firstElement);
			}
		}
		return reportDate;
	}

	/**
	 * add a selection listener to monitor the start and end date controls
	 * 
	 * @param listener
	 */
	public void addSelectionListener(SelectionListener listener) {
		startdate.addSelectionListener(listener);
		enddate.addSelectionListener(listener);
		// Registering on the buttons too makes the listener fire after a popup pick; SWT calls
		// listeners in the order added, so the constructor's listener has already written the
		// chosen date when this one runs.
		startButton.addSelectionListener(listener);
		endButton.addSelectionListener(listener);

	}

	/*
	 * Public variant of adjustTimeControlEnablement for callers that change
	 * the radio selection.
	 */
	public void adjustTimeControlEnablement2() {
		// Same body as the private method, so an edit to one must be copied to the other.
		startDateLabel.setEnabled(rangeButton.getSelection());
		startdate.setEnabled(rangeButton.getSelection());
		startButton.setEnabled(rangeButton.getSelection());
		endDateLabel.setEnabled(rangeButton.getSelection());
		enddate.setEnabled(rangeButton.getSelection());
		endButton.setEnabled(rangeButton.getSelection());
		relativeCombo.getControl().setEnabled(relativeButton.getSelection());
	}

	private void adjustTimeControlEnablement() {
		// Range controls follow rangeButton and the combo follows relativeButton independently, so
		// if both or neither radio is selected, both or neither side is enabled.
		startDateLabel.setEnabled(rangeButton.getSelection());
		startdate.setEnabled(rangeButton.getSelection());
		startButton.setEnabled(rangeButton.getSelection());
		endDateLabel.setEnabled(rangeButton.getSelection());
		enddate.setEnabled(rangeButton.getSelection());
		endButton.setEnabled(rangeButton.getSelection());
		relativeCombo.getControl().setEnabled(relativeButton.getSelection());
	}

	private void setDateTime(DateTime dateTime, Calendar calendar) {
		// Calendar.MONTH and DateTime months both count from 0, so January passes through as 0
		// without adjustment.
		dateTime.setDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE));
	}

	private Calendar getCalendar(DateTime dateTime) {
		Calendar calendar = Calendar.getInstance();
		// clear zeroes every field, including the time of day, so the result is midnight of the
		// chosen date in the default time zone.
		calendar.clear();
		calendar.set(Calendar.YEAR, dateTime.getYear());
		calendar.set(Calendar.MONTH, dateTime.getMonth());
		calendar.set(Calendar.DATE, dateTime.getDay());
		return calendar;
	}

	
	/**
	 * Returns the start date rounded down to the last midnight.
	 */
	public long getStartTime() {
		Calendar cal = Calendar.getInstance();
		
		// set(year, month, day) keeps the current time of day from getInstance, so rounding to
		// midnight is what makes the result independent of when it is called.
		cal.set(startdate.getYear(), startdate.getMonth(), startdate.getDay());
		return TimeUtils.roundToLastMidnight(cal.getTime());
	}

	/**
	 * Returns the current time if the end date is today, otherwise the
	 * end date rounded up to the next midnight.
	 */
	public long getEndTime() {
		
		Calendar cal = Calendar.getInstance();
		
		cal.set(enddate.getYear(), enddate.getMonth(), enddate.getDay());
		Calendar currentCal = Calendar.getInstance();
		
		// Year, month and day are compared with now: an end date of today ends the range at the
		// present moment rather than in the future; any other day, past or future, rounds up.
		if (currentCal.get(Calendar.YEAR) == cal.get(Calendar.YEAR) && 
			currentCal.get(Calendar.MONTH) == cal.get(Calendar.MONTH) &&
			currentCal.get(Calendar.DATE) == cal.get(Calendar.DATE)) {
			return System.currentTimeMillis();
		} else {		
			return TimeUtils.roundToNextMidnight(cal.getTime());
		}
	}

	

	private static class RelativeDateContentProvider implements
			IStructuredContentProvider {

		@Override
		public Object[] getElements(Object inputElement) {
			// The input must be a List; any other input yields null elements.
			if (inputElement instanceof List<?>) {
				return ((List<?>) inputElement).toArray();
			}
			return null;
		}

		@Override
		public void dispose() {
			/* empty */
		}

		@Override
		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
			// Refreshing on input change makes the combo show the new list at once.
			viewer.refresh();
		}
	}

	private static class RelativeDateLabelProvider implements ILabelProvider {

		@Override
		public Image getImage(Object element) {
			return null;
		}

		@Override
		public String getText(Object element) {
			String result = null;
			if (element instanceof RelativeDate) {
				RelativeDate date = (RelativeDate) element;
				// Preset constants without a case here fall to default and get a null label.
				switch (date) {
				case LASTMONTH:
					result = Messages.lastMonth;
					break;
				case LAST12HOURS:
					result = Messages.last12Hours;
					break;
				case LAST6HOURS:
					result = Messages.last6Hours;
					break;
				case LASTDAY:
					result = Messages.lastDay;
					break;
				case LASTHOUR:
					result = Messages.lastHour;
					break;
				case LASTWEEK:
					result = Messages.lastWeek;
					break;
				default:
					break;
				}
			} else if (element instanceof CalendarDate) {
				CalendarDate date = (CalendarDate) element;
				switch (date) {
				case THISDAY:
					result = Messages.thisDay;
					break;
				case THISMONTH:
					result = Messages.thisMonth;
					break;
				case THISWEEK:
					result = Messages.thisWeek;
					break;
				// CalendarDate.LASTMONTH uses a separate message from RelativeDate.LASTMONTH, so
				// the two same-named constants show different text in one combo.
				case LASTMONTH:
					result = Messages.lastMonthForReal;
					break;
				default:
					break;
				}
			}
			return result;
		}

		@Override
		public void addListener(ILabelProviderListener listener) {
			/* empty */
		}

		@Override
		public void dispose() {
			/* empty */
		}

		@Override
		public boolean isLabelProperty(Object element, String property) {
			// No property change triggers a label update.
			return false;
		}

		@Override
		public void removeListener(ILabelProviderListener listener) {
			/* empty */
		}
	}

	public String getErrorMessage() {
		return Messages.dateRangeInvalidErrorMessage;
	}

	public boolean hasError() {
		long startTime = getStartTime();
		long endTime = getEndTime();

		// Using >= makes an empty or inverted range an error. Example: a start of day D gives D at
		// 00:00; an end of day D-1, not today, rounds up to D at 00:00, the values are equal, so
		// this is an error. Start and end both on day D-1 give D-1 at 00:00 to D at 00:00, which
		// passes.
		return startTime >= endTime;
	}

	public String getErrorId() {
		return INVALID_DATE_ERROR_ID;
	}

	/**
	 * The selection takes effect only for elements in the combo's input, that is the enum
	 * constants added in createDateArea.
	 */
	public void setRelativeSelection(StructuredSelection structuredSelection) {
		relativeCombo.setSelection(structuredSelection);		
	}

	public void setStartDate(long startTime) {
		Calendar date = Calendar.getInstance();
		date.setTimeInMillis(startTime);
		// Only the calendar date in the default time zone is kept; the time of day in startTime is
		// dropped, and getStartTime later rounds to that day's midnight.
		startdate.setDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DATE));
	}

	public void setEndDate(long endTime) {
		Calendar date = Calendar.getInstance();
		date.setTimeInMillis(endTime);
		enddate.setDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DATE));
	}

	public void removeSelectionListener(
			SelectionListener invalidDateSelectionListener) {

		// Must receive the same listener instance passed to addSelectionListener to detach it from
		// all four controls.
		startdate.removeSelectionListener(invalidDateSelectionListener);
		enddate.removeSelectionListener(invalidDateSelectionListener);
		startButton.removeSelectionListener(invalidDateSelectionListener);
		endButton.removeSelectionListener(invalidDateSelectionListener);		
	}

}
