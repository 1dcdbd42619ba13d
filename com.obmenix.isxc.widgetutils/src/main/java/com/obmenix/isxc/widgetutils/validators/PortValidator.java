/*
 * Validates port text on each edit. Parseable values from 1 to 65535 clear the page's port error
 * and anything else adds it. The finally block refreshes the wizard buttons in every case.
 */
package com.obmenix.isxc.widgetutils.validators;

import com.obmenix.isxc.widgetutils.ErrorMessagingWizardPage;
import com.obmenix.isxc.widgetutils.Messages;

import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Text;

/**
 * Validates a field for a TCP or UDP port value.
 */
public class PortValidator implements ModifyListener {

	private final ErrorMessagingWizardPage page;

	private static final String BAD_PORT_ID = "badport";

	public PortValidator(ErrorMessagingWizardPage page) {
		this.page = page;
	}

	public void modifyText(ModifyEvent event) {
		Text widget = (Text) event.widget;
		String text = widget.getText(); 

		try {
			int port = Integer.parseInt(text);
			// Zero is rejected, so "0" adds the error while "65535" removes it.
			if (port > 0 && port <= 65535) {
				page.getErrorList().removeError(BAD_PORT_ID);
			} else {
				page.getErrorList().addError(BAD_PORT_ID, Messages.badPortMessage);
			}
		} catch (NumberFormatException nfe) {
			// Non-numeric or empty text, such as "", lands here and adds the error.
			page.getErrorList().addError(BAD_PORT_ID, Messages.badPortMessage);
			page.getWizard().getContainer().updateButtons();
		} finally {
			page.getWizard().getContainer().updateButtons();
		}
	}
}
