package com.obmenix.isxc.widgetutils.sorters;

import java.text.Collator;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;

/**
 * An Invertable Viewer Sorter.
 * 
 * 
 */
public abstract class InvertableSorter extends ViewerSorter {

	@Override
	public abstract int compare(Viewer viewer, Object e1, Object e2);

	/**
	 * @return The SWT Sort Direction Constant (SWT.UP or SWT.DOWN).
	 */
	public abstract int getSortDirection();

	/**
	 * @return The Inverse Viewer Sorter.
	 */
	public abstract InvertableSorter getInverseSorter();

	/**
	 * The Collator for modifying the sorting according to the current locale.
	 */
	protected final Collator collator = Collator.getInstance();

}
