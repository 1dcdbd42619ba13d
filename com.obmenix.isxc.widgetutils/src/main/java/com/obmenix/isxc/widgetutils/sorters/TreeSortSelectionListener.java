package com.obmenix.isxc.widgetutils.sorters;

import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.TreeColumn;

/**
 * Sorts a tree viewer by a column when its header is clicked; a click on the column that is already sorted
 * inverts the order.
 */
public class TreeSortSelectionListener implements SelectionListener {

	private final TreeViewer viewer;
	private final TreeColumn column;
	private final InvertableSorter defaultSorter;
	private final boolean keepDirection;
	private InvertableSorter currentSorter;

	/**
	 * @param viewer the viewer to sort
	 * @param column the column whose header sorts the viewer
	 * @param sorter the sorter of the column
	 * @param defaultDirection SWT.UP or SWT.DOWN, the direction of the first sort
	 * @param keepDirection if true, sorting by this column again after another one keeps its last direction
	 */
	public TreeSortSelectionListener(TreeViewer viewer, TreeColumn column, AbstractInvertableViewerSorter sorter,
			int defaultDirection, boolean keepDirection) {
		this.viewer = viewer;
		this.column = column;
		this.keepDirection = keepDirection;
		this.defaultSorter = sorter.getSortDirection() == defaultDirection ? sorter : sorter.getInverseSorter();
		this.currentSorter = defaultSorter;
		column.addSelectionListener(this);
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		if (viewer.getTree().getSortColumn() == column) {
			currentSorter = ((InvertableSorter) viewer.getSorter()).getInverseSorter();
		} else if (!keepDirection) {
			currentSorter = defaultSorter;
		}
		viewer.getTree().setSortColumn(column);
		viewer.getTree().setSortDirection(currentSorter.getSortDirection());
		viewer.setSorter(currentSorter);
	}

	@Override
	public void widgetDefaultSelected(SelectionEvent e) {
		widgetSelected(e);
	}
}
