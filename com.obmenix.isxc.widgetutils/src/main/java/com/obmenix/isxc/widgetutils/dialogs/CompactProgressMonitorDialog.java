/*
 * Shows a progress dialog that has only a message line and a progress bar, with a caller-chosen
 * shell title and no button bar. The constructor stores the message, and the base class's message
 * area is built from it. open() then puts the message back after the base class has shown its own
 * task text. createDialogAndButtonArea builds only the dialog area. That area supplies the
 * progress indicator that the inherited monitor reports work to.
 */
package com.obmenix.isxc.widgetutils.dialogs;

import org.eclipse.jface.dialogs.ProgressIndicator;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public class CompactProgressMonitorDialog extends ProgressMonitorDialog {
	private final String title;
	private final String compactMessage;
	
	public CompactProgressMonitorDialog(Shell parent, String title, String message) {
		super(parent);
		// Sets the inherited message field before any widget exists, so that createMessageArea
		// labels the dialog with this text.
		this.message = message;
		this.title = title;
		this.compactMessage = message;

	}

	@Override
	public int open() {
		// The base open() may have replaced the label text with its default task name, so the
		// caller's message is restored here.
		int result = super.open();
		// JFace shows its default task name on open; show the message until the operation names its task
		if (messageLabel != null) {
			message = compactMessage;
			messageLabel.setText(message);
		}
		return result;
	}
	
	@Override
	protected void createDialogAndButtonArea(Composite parent) {
		// create only the dialog area, without a button bar
		dialogArea = createDialogArea(parent);		
		applyDialogFont(parent);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		// message area above the progress indicator
		createMessageArea(parent);
		
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout(1,false));
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		// Spanning two columns puts the indicator on its own row below the icon and message pair
		// instead of beside them.
		gd.horizontalSpan = 2;
		composite.setLayoutData(gd);

		// The inherited progressIndicator must be assigned here because the base class's progress
		// monitor drives it.
		progressIndicator = new ProgressIndicator(composite);
		progressIndicator.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true,
				false));
		
		return composite;
	}
	
	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(title);
	}
}
