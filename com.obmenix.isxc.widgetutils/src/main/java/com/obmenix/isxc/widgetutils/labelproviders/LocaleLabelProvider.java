package com.obmenix.isxc.widgetutils.labelproviders;

import java.util.Locale;

import org.eclipse.jface.viewers.LabelProvider;

/**
 * Represent each locale by their display name.  This label provider
 * will also work with Strings.
 */
public class LocaleLabelProvider extends LabelProvider {

	/**
	 * Constructor.
	 */
	public LocaleLabelProvider() {
		super();
	}

	@Override
	public String getText(Object element) {
		if (element instanceof String) {
			return (String)element;
		}
		if (element instanceof Locale) {
			return ((Locale)element).getDisplayName();
		}
		return null;
	}
}
