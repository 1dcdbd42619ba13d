/*
 * Orders viewer elements by the number their label text parses to under the default-locale
 * NumberFormat; labels that fail to parse compare greater than numeric ones, and two such labels
 * fall back to locale-aware text order.
 */
package com.obmenix.isxc.widgetutils.sorters;

import java.text.Collator;
import java.text.NumberFormat;

import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.Viewer;

/**
 * A simple comparator for sorting based on Numbers.
 * 
 * 
 */
public class NumberSorter extends AbstractInvertableViewerSorter {

	/**
	 * The backing label provider.
	 */
	private final ILabelProvider labelProvider;

	/**
	 * Default constructor.
	 * 
	 * @param labelProvider
	 *            The backing label provider.
	 */
	public NumberSorter(ILabelProvider labelProvider) {
		super();
		this.labelProvider = labelProvider;
	}

	@Override
	public int compare(Viewer viewer, Object e1, Object e2) {

		String str1 = this.labelProvider.getText(e1);
		String str2 = this.labelProvider.getText(e2);
		Number n1;
		Number n2;
		try {
			// parse reads only a leading numeric prefix, so "12abc" gives 12; any exception leaves
			// n1 null.
			n1 = NumberFormat.getInstance().parse(str1);
		} catch (Exception e) {
			n1 = null;
		}
		try {
			n2 = NumberFormat.getInstance().parse(str2);
		} catch (Exception e) {
			n2 = null;
		}
		if ((n1 == null) && (n2 != null)) {
			return 1;
		} else if ((n1 != null) && (n2 == null)) {
			return -1;
		} else if ((n1 != null) && (n2 != null)) {
			// Comparing as doubles lets Long and Double results mix, so 3 against 2.5 returns
			// positive.
			return Double.compare(n1.doubleValue(), n2.doubleValue());
		} else if ((n1 == null) && (n2 == null)) {
			return Collator.getInstance().compare(str1, str2);
		}
		return 0;
	}

}
