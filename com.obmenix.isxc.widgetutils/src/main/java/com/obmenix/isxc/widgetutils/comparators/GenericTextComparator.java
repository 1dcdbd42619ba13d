/*
 * Orders viewer elements by the label text that one label provider gives them, ignoring case, and
 * puts blank labels after non-blank ones before any direction flip.
 */
package com.obmenix.isxc.widgetutils.comparators;

import org.eclipse.jface.viewers.ILabelProvider;

public class GenericTextComparator extends InvertableComparator<Object> {

	private static final String EMPTY_STRING = "";
	private final ILabelProvider labelProvider;

	public GenericTextComparator(ILabelProvider labelProvider) {
		super();
		this.labelProvider = labelProvider;
	}

	@Override
	protected int compareObjs(Object o1, Object o2) {
		// get the value for the current column from each node
		String str1 = labelProvider.getText(o1);
		String str2 = labelProvider.getText(o2);
		// Null and empty labels count as equal blanks. InvertableComparator.compare flips the
		// result unless the direction is SWT.DOWN, so blanks come first in the other direction.
		if ((str1 == null) || EMPTY_STRING.equals(str1)) {
			return ((str2 == null) || EMPTY_STRING.equals(str2)) ? 0 : 1;
		} else if ((str2 == null) || EMPTY_STRING.equals(str2)) {
			return -1;
		}
		// Lowercasing first means "apple" against "Banana" compares "apple" with "banana", which
		// gives a negative result.
		return collator.compare(str1.toLowerCase(), str2.toLowerCase());
	}
}
