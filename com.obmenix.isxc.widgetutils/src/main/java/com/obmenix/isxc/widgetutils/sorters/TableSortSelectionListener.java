package com.obmenix.isxc.widgetutils.sorters;

import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.TableColumn;

/**
 * Sorts a table viewer by a column when its header is clicked; a click on the column that is already sorted
 * inverts the order.
 */
public class TableSortSelectionListener implements SelectionListener {

	private final TableViewer viewer;
	private final TableColumn column;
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
	public TableSortSelectionListener(TableViewer viewer, TableColumn column, AbstractInvertableViewerSorter sorter,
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
		if (viewer.getTable().getSortColumn() == column) {
			currentSorter = ((InvertableSorter) viewer.getSorter()).getInverseSorter();
		} else if (!keepDirection) {
			currentSorter = defaultSorter;
		}
		viewer.getTable().setSortColumn(column);
		viewer.getTable().setSortDirection(currentSorter.getSortDirection());
		viewer.setSorter(currentSorter);
	}

	@Override
	public void widgetDefaultSelected(SelectionEvent e) {
		widgetSelected(e);
	}
}
