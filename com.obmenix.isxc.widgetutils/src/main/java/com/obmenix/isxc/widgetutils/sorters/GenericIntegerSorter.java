/*
 * Orders viewer elements by the integer value of their label text, and the inherited inverse
 * sorter flips that order. Blank or null labels sort after filled ones, and labels that do not
 * parse as integers compare as equal.
 */
package com.obmenix.isxc.widgetutils.sorters;

import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.Viewer;

/**
 * A generic sorter for comparing Integers.
 * 
 */
public class GenericIntegerSorter extends AbstractInvertableViewerSorter {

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
	public GenericIntegerSorter(final ILabelProvider labelProvider) {
		super();
		this.labelProvider = labelProvider;
	}

	@Override
	public int compare(final Viewer viewer, Object e1, Object e2) {
		String str1 = this.labelProvider.getText(e1);
		String str2 = this.labelProvider.getText(e2);

		try {

			if ((str1 == null) || str1.isEmpty()) {
				// Both blank gives 0; only the first blank gives 1, so blanks sort last.
				return ((str2 == null) || str2.isEmpty()) ? 0 : 1;
			} else if ((str1 != null) && ((str2 == null) || (str2.isEmpty()))) {
				return -1;
			} else {
				// For example, "3" against "10" gives -7, so 3 comes before 10, unlike plain text
				// order.
				return  (Integer.parseInt(str1) - Integer.parseInt(str2));
			}
		} catch (NumberFormatException ne) {
			// Reached if either label is not an integer; for example, "n/a" against "5" gives 0.
			return 0;
		}
		
		
	}
	
}
