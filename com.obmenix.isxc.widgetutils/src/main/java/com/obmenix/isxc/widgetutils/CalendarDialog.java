/*
 * Shows a title-less calendar popup and blocks until the user picks or dismisses a date. open
 * builds a shell holding a DateTime calendar and OK/Cancel buttons, places it near the given point
 * without letting it run past the right or bottom of the display, and spins the display's event
 * loop until the shell is disposed. OK replaces the selectedDate field with the picked day at
 * midnight. Cancel, or clicking outside the popup, disposes the shell and leaves the initial date
 * in place, which open then returns.
 */
package com.obmenix.isxc.widgetutils;

import java.util.Calendar;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DateTime;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class CalendarDialog extends Dialog
{
	/**
	 * Holds the date that open returns; it is reset to initialDate at the start of each open call,
	 * so an instance can be reopened.
	 */
	private Calendar selectedDate;

	/**
	 * @wbp.parser.constructor
	 */
	public CalendarDialog(Shell parent, int style)
	{
		super(parent, style);
	}
	
	public CalendarDialog(Shell parent)
	{
		super(parent, 0);
	}
	
	public Object open(Point location, Calendar initialDate)
	{
		Shell parent = getParent();
		final Shell shell = new Shell(parent, SWT.BORDER);
		
		GridLayout gl_shell = new GridLayout();
		gl_shell.marginWidth = 0;
		gl_shell.marginHeight = 0;
		gl_shell.verticalSpacing = 0;
		shell.setLayout(gl_shell);
		
		final DateTime dateTime = new DateTime(shell, SWT.CALENDAR);
		selectedDate = initialDate;
		// Calendar.MONTH and DateTime months are both zero-based, so the month passes straight
		// through; a null initialDate throws a NullPointerException here.
		dateTime.setDate(initialDate.get(Calendar.YEAR), initialDate.get(Calendar.MONTH),
				initialDate.get(Calendar.DAY_OF_MONTH));
		
		Composite composite = new Composite(shell, SWT.NONE);
		GridLayout gl_composite = new GridLayout(2, true);
		gl_composite.marginHeight = 0;
		gl_composite.verticalSpacing = 0;
		
		composite.setLayout(gl_composite);
		GridData gd_composite = new GridData();
		gd_composite.horizontalAlignment = SWT.RIGHT;
		composite.setLayoutData(gd_composite);
		
		Button okButton = new Button(composite, SWT.PUSH);
		okButton.setText(IDialogConstants.OK_LABEL);
		okButton.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		okButton.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent event)
			{
				selectedDate = Calendar.getInstance();
				// clear() unsets every field, so the unset hour, minute, second and millisecond
				// resolve to zero and the result is midnight of the picked day in the default time
				// zone.
				selectedDate.clear();
				selectedDate.set(Calendar.DAY_OF_MONTH, dateTime.getDay());
				selectedDate.set(Calendar.MONTH, dateTime.getMonth());
				selectedDate.set(Calendar.YEAR, dateTime.getYear());
				shell.dispose();
			}
		});
		
		Button cancelButton = new Button(composite, SWT.PUSH);
		cancelButton.setText(IDialogConstants.CANCEL_LABEL);
		cancelButton.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		cancelButton.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent event)
			{
				shell.dispose();
			}
		});
		
		shell.pack();
		Rectangle clientArea = shell.getDisplay().getClientArea();
		
		Point size = shell.getSize();
		// Largest x and y that keep the whole shell inside the display's client area. For a
		// 1920-wide area at x 0 and a 250-wide shell, minX is 1670, so a requested x of 1800 is
		// pulled back to 1670; only the right and bottom edges are limited.
		int minX = clientArea.x + clientArea.width - size.x;
		int minY = clientArea.y + clientArea.height - size.y;
		
		shell.setLocation(new Point(Math.min(minX,  location.x), Math.min(minY, location.y)));
		shell.open();
		// Losing activation, for example by clicking elsewhere, closes the popup just as Cancel
		// does.
		shell.addShellListener(new ShellAdapter()
		{
			@Override
			public void shellDeactivated(ShellEvent event)
			{
				shell.dispose();
			}
		});
		
		Display display = parent.getDisplay();
		// Nested event loop: open returns only once the shell is disposed, so it must run on the
		// display's UI thread.
		while (!shell.isDisposed())
		{
			if (!display.readAndDispatch())
				display.sleep();
		}
		
		return selectedDate;
	}
}
