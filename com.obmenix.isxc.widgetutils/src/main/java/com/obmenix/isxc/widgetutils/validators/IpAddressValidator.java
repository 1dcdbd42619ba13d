/*
 * Validates dotted IPv4 text on each edit. It adds or clears one error entry on the owning wizard
 * page and refreshes the wizard buttons every time. The checks run in order, and the first failure
 * adds the error and returns, so only input that passes all of them removes it.
 */
package com.obmenix.isxc.widgetutils.validators;

import com.obmenix.isxc.widgetutils.ErrorMessagingWizardPage;
import com.obmenix.isxc.widgetutils.Messages;

import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Text;

public class IpAddressValidator implements ModifyListener { 

	/**
	 * The split pattern escapes this with a backslash because split takes a regex, where a bare
	 * dot matches any character.
	 */
	private static final String OCTET_DELIM = "."; 

	/**
	 * This key lets add and remove act on the same error entry.
	 */
	private static final String BAD_IP_RANGE_ID = "badiprange";

	private final ErrorMessagingWizardPage page;

	public IpAddressValidator(ErrorMessagingWizardPage page) {
		this.page = page;
	}

	public void modifyText(ModifyEvent event) {
		Text text = (Text) event.widget;
		String ip = text.getText();

		String[] octets = ip.split("\\" + OCTET_DELIM);

		if (octets.length != 4) {
			page.getErrorList().addError(BAD_IP_RANGE_ID, Messages.badIpMessage);
			page.getWizard().getContainer().updateButtons();
			return;
		}

		// isIntValue guards parseInt so that a non-numeric first octet is not parsed here and
		// falls through to the loop below, which reports it.
		if (isIntValue(octets[0]))
			if (Integer.parseInt(octets[0]) == 0) {
				page.getErrorList().addError(BAD_IP_RANGE_ID, Messages.badIpMessage);
				page.getWizard().getContainer().updateButtons();
				return;
			}

		if (isIntValue(octets[0]) && isIntValue(octets[1]) && isIntValue(octets[2]) && isIntValue(octets[3])) {
			if (Integer.parseInt(octets[0]) == 1 && Integer.parseInt(octets[1]) == 1 && Integer.parseInt(octets[2]) == 1
					&& Integer.parseInt(octets[3]) == 1) {
				page.getErrorList().addError(BAD_IP_RANGE_ID, Messages.badIpMessage);
				page.getWizard().getContainer().updateButtons();
				return;
			}
		}

		for (String octet : octets) {
			try {
				int valInt = Integer.parseInt(octet);
				if (valInt < 0 || valInt > 255) {
					page.getErrorList().addError(BAD_IP_RANGE_ID, Messages.badIpMessage);
					page.getWizard().getContainer().updateButtons();
					return;
				}
			} catch (NumberFormatException nfe) {
				page.getErrorList().addError(BAD_IP_RANGE_ID, Messages.badIpMessage);
				page.getWizard().getContainer().updateButtons();
				return;
			}
		}
		// split drops trailing empty strings, so "10.0.0.1." yields four octets and passes the
		// loop; only this check rejects it.
		if (ip.endsWith(".")) {
			page.getErrorList().addError(BAD_IP_RANGE_ID, Messages.badIpMessage);
			page.getWizard().getContainer().updateButtons();
			return;
		}
		page.getErrorList().removeError(BAD_IP_RANGE_ID);
		page.getWizard().getContainer().updateButtons();
	}

	public boolean isIntValue(String anOctet) {
		try {
			Integer.parseInt(anOctet);
		} catch (NumberFormatException nfe) {
			return false;
		}
		return true;
	}
}
