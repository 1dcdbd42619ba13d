package com.obmenix.isxc.widgetutils.sorters;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;

/**
 * Simple abstract implementation of the InvertableSorter to handle the
 * Ascending and Descending cases.
 * 
 * 
 */
public abstract class AbstractInvertableViewerSorter extends InvertableSorter {

	/**
	 * The Inverse Sorter for this one.
	 */
	private final InvertableSorter inverse;

	{
		// Set up the InverseSorter as an anonymous inner class.
		this.inverse = new InvertableSorter() {

			@Override
			public int compare(Viewer viewer, Object e1, Object e2) {
				return -1
						* AbstractInvertableViewerSorter.this.compare(viewer,
								e1, e2);
			}

			@Override
			public InvertableSorter getInverseSorter() {
				return AbstractInvertableViewerSorter.this;
			}

			@Override
			public int getSortDirection() {
				return SWT.UP;
			}

		};
	}

	@Override
	public InvertableSorter getInverseSorter() {
		return this.inverse;
	}

	@Override
	public int getSortDirection() {
		return SWT.DOWN;
	}

	@Override
	public abstract int compare(Viewer viewer, Object e1, Object e2);

}
