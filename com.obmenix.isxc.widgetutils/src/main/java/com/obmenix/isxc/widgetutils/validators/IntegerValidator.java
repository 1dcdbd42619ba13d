package com.obmenix.isxc.widgetutils.validators;

import com.obmenix.isxc.widgetutils.ErrorMessagingWizardPage;
import com.obmenix.isxc.widgetutils.Messages;

import java.text.MessageFormat;

import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Text;

/**
 * Validates that a text field contains an integer value.
 */
public class IntegerValidator implements ModifyListener { 

	private final ErrorMessagingWizardPage page;

	private static final String BAD_INT_ID = "badint";

	/** The key of the widget data holding the field name used in error IDs and messages. */
	public static final String WIDGET_NAME_TAG = "fieldName";

	public IntegerValidator(ErrorMessagingWizardPage page) {
		this.page = page;
	}

	public void modifyText(ModifyEvent event) {
		Text widget = (Text) event.widget;
		String text = widget.getText(); 

		try {
			Integer.parseInt(text);
			page.getErrorList().removeError(BAD_INT_ID + widget.getData(WIDGET_NAME_TAG));
			page.getWizard().getContainer().updateButtons();
		} catch (NumberFormatException nfe) {
			page.getErrorList().addError(BAD_INT_ID + widget.getData(WIDGET_NAME_TAG),
					MessageFormat.format(Messages.badIntegerMessage, widget.getData(WIDGET_NAME_TAG)));
			page.getWizard().getContainer().updateButtons();
		}
	}
}
