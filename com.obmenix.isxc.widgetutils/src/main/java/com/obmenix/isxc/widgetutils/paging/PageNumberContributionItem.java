/*
 * Toolbar item showing an editable page number between two labels, kept in step with a
 * ReportPageObservable. The labels come from splitting the Messages.pagexofx pattern at its
 * placeholders. A verify listener refuses edits that do not leave a number from 1 to the total
 * page count. A modify listener waits 500 ms after typing stops before changing the page. Observer
 * updates call refresh, which rewrites the field with both listeners detached so the change is not
 * fed back to the observable. refresh does nothing until fill has created the field.
 */
package com.obmenix.isxc.widgetutils.paging;

import com.obmenix.isxc.logging.Logger;
import com.obmenix.isxc.widgetutils.Messages;
import com.obmenix.isxc.widgetutils.WidgetUtils;

import java.util.Observable;
import java.util.Observer;

import org.eclipse.jface.action.ContributionItem;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

public class PageNumberContributionItem extends ContributionItem implements
		Observer {
	private static final String EMPTY_STRING = "";
	private final TextModifyListener tmListener = new TextModifyListener();
	private final NumbersOnlyVerifyListener verifyListener = new NumbersOnlyVerifyListener();
	private Text text;

	private Label front;
	private Label end;

	/**
	 * Debounces edits. Each keystroke increments the counter and schedules a 500 ms timer, and
	 * only the timer whose decrement brings the counter back to zero acts. Typing 1 then 2 quickly
	 * therefore yields a single change to page 12.
	 */
	private class TextModifyListener implements ModifyListener {

		private int searchCounter = 0;

		@Override
		public void modifyText(ModifyEvent e) {
			try {
				searchCounter++;
				Display.getCurrent().timerExec(500, new Runnable() {

					@Override
					public void run() {
						if (--searchCounter == 0) {
							if (text != null && !text.isDisposed()
									&& !EMPTY_STRING.equals(text.getText())) {
								// The typed value is accepted only within 1 to the total page
								// count before the page is changed.
								Integer newValue = Integer.valueOf(text
										.getText());
								if (newValue <= reportPageObservable.getTotalPages()
										&& newValue > 0) {
									setPageAsText();
								}
							}
						}
					}

				});
			} catch (NumberFormatException exception) {
				Display.getCurrent().beep();
			}
		}
	}

	/**
	 * Builds the prospective text by splicing e.text into the current text between e.start and
	 * e.end, then refuses it unless it is a number from 1 to the total. For example, "1" plus a
	 * typed "2" gives "12", which is refused when there are 10 pages.
	 */
	private class NumbersOnlyVerifyListener implements VerifyListener {

		@Override
		public void verifyText(VerifyEvent e) {
			// Deletions always pass, so the field can be emptied; the modify timer ignores empty
			// text.
			if (e.character == SWT.BS || e.character == SWT.DEL) {
				e.doit = true;
			} else {
				try {
					int parseInt = Integer.parseInt(text.getText().substring(0, e.start) + e.text
							+ text.getText().substring(e.end));
					if (parseInt > reportPageObservable.getTotalPages()
							|| parseInt < 1) {
						e.doit = false;
					}
				} catch (Exception ex) {
					// Empty, non-numeric or int-overflowing results end up here and are refused.
					e.doit = false;
				}
			}
		}
	}

	private ReportPageObservable reportPageObservable;

	public PageNumberContributionItem(ReportPageObservable reportPageObservable) {
		this.reportPageObservable = reportPageObservable;
		reportPageObservable.addObserver(this);
	}

	Composite pageNumberComp;

	void refresh() {

		// Nothing to update before createControl has built the field, or after it has been
		// disposed.
		if (text == null || text.isDisposed()) {
			return;
		}
		try {
			// With no pages the field is blanked and disabled; otherwise it shows the current
			// page.
			if (reportPageObservable.getTotalPages() < 1L) {
				text.setEnabled(false);
				setupPageNumberField(EMPTY_STRING);
			} else {
				String page = Long.toString(reportPageObservable.getPage());
				setupPageNumberField(page);
				text.setEnabled(true);
			}
			end.setText(getEndString());
			front.setText(getFrontString());
			// Repacked because the label texts change length with the total page count.
			pageNumberComp.pack();
		} catch (Exception e) {
			Logger.getInstance().logError("Error refreshing the page number.", e);
		}
	}

	private void setupPageNumberField(String page) {
		/*
		 * Remove the listeners while updating the page number field otherwise
		 * it will set the page number to the current number and this will loop
		 * back to setting it back one because the page listener in the
		 * compositetable will get notified of the page change and set this
		 * label again
		 */
		text.removeVerifyListener(verifyListener);
		text.removeModifyListener(tmListener);
		text.setText(page);
		text.addModifyListener(tmListener);
		text.addVerifyListener(verifyListener);
	}

	private Control createControl(Composite parent) {

		pageNumberComp = new Composite(parent, SWT.NONE);
		GridLayout gl = new GridLayout(3, false);
		gl.marginHeight = 0;
		gl.marginWidth = 0;
		pageNumberComp.setLayout(gl);
		pageNumberComp.setLayoutData(new GridData(SWT.DEFAULT, SWT.CENTER,
				false, false));


		front = new Label(pageNumberComp, SWT.SHADOW_OUT);

		front.setText(getFrontString());

		// A hard coded width hint is not suitable because the localized
		// versions might change, so the average character width is used
		// to compute the size of the end label.
		front.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));

		// Measures the average character width for the end label; the GC is disposed as soon as
		// the width is known.
		GC gc = new GC(Display.getDefault());
		int avcwidth = gc.getFontMetrics().getAverageCharWidth();

		text = new Text(pageNumberComp, SWT.BORDER);
		text.addModifyListener(tmListener);

		GridData gridData = new GridData(SWT.CENTER, SWT.CENTER, false, false);

		gridData.widthHint = 30;

		text.setLayoutData(gridData);
		text.addVerifyListener(verifyListener);

		end = new Label(pageNumberComp, SWT.SHADOW_OUT);
		end.setText(getEndString());

		GridData endData = new GridData(SWT.LEFT, SWT.CENTER, false, false);
		long total = reportPageObservable.getTotalPages();

		String totalStr = String.valueOf(total);

		String message = Messages.pagexofx;

		// Keeps the text between the end of {1} and the start of {0}, which assumes {1} comes
		// first in the pattern. For example, "Page {1} of {0}" leaves " of ".
		message = message.substring(message.indexOf("{1}") + 3, message.indexOf("{0}"));

		/*
		 * character length of # of pages + character length of the text
		 * between the placeholders + 3 spaces
		 */
		int width = avcwidth * (totalStr.length() + message.length() + 3);
		gc.dispose();

		endData.widthHint = width;

		end.setLayoutData(endData);

		// Fills in the page number and labels now that the field exists; fill(ToolBar) relies on
		// the resulting pack for its width.
		refresh();
                WidgetUtils.addTabHighlighting(parent);
		return pageNumberComp;
	}

	private String getFrontString() {
		String message = Messages.pagexofx;
		// The front label is everything before {1}; any {0} in it is bound to the total page
		// count.
		String returnString = message.substring(0, message.indexOf("{1}"));
		if (returnString.contains("{0}")) {
			returnString = NLS.bind(returnString, Long.valueOf(reportPageObservable.getTotalPages()));
		}
		return returnString;
	}

	private String getEndString() {
		String message = Messages.pagexofx;
		// The end label starts after the first closing brace, so "Page {1} of {0}" with 120 pages
		// gives " of 120".
		String returnString = message.substring(message.indexOf('}') + 1);
		if (returnString.contains("{0}")) {
			returnString = NLS.bind(returnString, Long.valueOf(reportPageObservable.getTotalPages()));
		}
		return returnString;
	}

	@Override
	public final void fill(Composite parent) {
		createControl(parent);
	}

	@Override
	public void fill(ToolBar parent, int index) {

		final ToolItem toolitem = new ToolItem(parent, SWT.SEPARATOR, index);
		final Control control = createControl(parent);
		// Uses the size that refresh packed inside createControl.
		toolitem.setWidth(pageNumberComp.getSize().x);
		toolitem.setControl(control);
	}

	private void setPageAsText()  {
		try {

			final int pageIndex = Integer.parseInt(text.getText());

				// Shows the busy cursor while the observable changes page.
				BusyIndicator.showWhile(null, new Runnable() {

					@Override
					public void run() {
						reportPageObservable.setPage(pageIndex);
					}
				});

		} catch (NumberFormatException e) {
			Display.getCurrent().beep();
		}

	}

	@Override
	public void update(Observable observable, Object arg) {
		if (observable instanceof ReportPageObservable) {
			this.reportPageObservable = (ReportPageObservable) observable;
			refresh();
		}
	}

	@Override
	public void dispose() {
		// Detaching stops the observable from keeping a reference to this item and calling refresh
		// on it.
		reportPageObservable.deleteObserver(this);
		super.dispose();
	}

}
