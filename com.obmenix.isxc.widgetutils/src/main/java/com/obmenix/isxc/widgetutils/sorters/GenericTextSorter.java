package com.obmenix.isxc.widgetutils.sorters;

import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.Viewer;

/**
 * A Generic Text Sorter.
 * 
 * 
 */
public class GenericTextSorter extends AbstractInvertableViewerSorter {

	/**
	 * The Empty String.
	 */
	private static final String EMPTY_STRING = "";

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
	public GenericTextSorter(final ILabelProvider labelProvider) {
		super();
		this.labelProvider = labelProvider;
	}

	@Override
	public int compare(final Viewer viewer, Object e1, Object e2) {
		String str1 = this.labelProvider.getText(e1);
		String str2 = this.labelProvider.getText(e2);
		if (str1 == null)
			str1 = EMPTY_STRING;
		if (str2 == null)
			str2 = EMPTY_STRING;

		return collator.compare(str1.toLowerCase(), str2.toLowerCase());
	}

}
