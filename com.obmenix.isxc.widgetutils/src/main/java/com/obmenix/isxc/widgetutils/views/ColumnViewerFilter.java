package com.obmenix.isxc.widgetutils.views;

import org.eclipse.jface.viewers.CellLabelProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TreeColumn;

/**
 * Filters the items of a {@link ColumnViewer} by matching the filter text against the labels of the viewer's shown
 * columns. If the filter text is empty then this will match the item no matter what.
 */
public class ColumnViewerFilter implements ICustomViewerFilter {

	/** The filter text. Empty text matches all items. */
	private String filterText;

	/** The name of the column to filter against. Null means all columns. */
	private final String columnName;

	/** A column viewer used to help search during filtering of its elements. */
	private final ColumnViewer viewer;

	/** The column to filter in. -1 means all columns. */
	private int chosenColumnIndex = -1;

	/**
	 * Creates a filter with empty text and no column name that will return true on all elements until filter text is
	 * set.
	 * 
	 * @param viewer The viewer this filter is for and to use to match items against.
	 */
	public ColumnViewerFilter(final ColumnViewer viewer) {
		// Empty filter text matches every element until text is set.
		this.filterText = "";
		this.columnName = null;
		this.viewer = viewer;
	}

	/**
	 * Creates a new column viewer filter that filters the given viewer's items against the given filtertext. If the column
	 * name is null, then it is assumed all columns will be queried.
	 * 
	 * @param filterText Filtering text typically based off of a text field.
	 * @param columnName The column to filter on.
	 * @param viewer The viewer to install the filter into and to help use for label provider management.
	 */
	public ColumnViewerFilter(final String filterText, final String columnName, final ColumnViewer viewer) {
		// Lowercased once here so matching does not redo it per element. Text passed to
		// setFilterText is stored as given.
		this.filterText = filterText.toLowerCase(); // save time (do text once)
		this.columnName = columnName;
		this.viewer = viewer;
	}

	/**
	 * Returns the text this filter is using to match against.
	 * 
	 * @return the text
	 */
	protected String getFilterText() {
		return filterText;
	}

	@Override
	public void setFilterText(final String filterText) {
		this.filterText = filterText;
	}

	@Override
	public boolean select(final Object toTest) {

		boolean result = false;
		// The labels of all contributing columns are joined with tab separators into one string,
		// e.g. "\thost1\tonline", and the filter text is matched against that.
		StringBuilder allColumnsLabel = new StringBuilder();

		// Nothing in the filter text, they match everything, else we match the filter text against the column labels
		if (filterText.isEmpty()) {

			result = true;
		} else if (viewer instanceof TreeViewer) {
			TreeColumn[] columns = ((TreeViewer) viewer).getTree().getColumns();

			if (chosenColumnIndex == -1) {
				// We search all columns instead of just the one selected in the filter (that is -1 or hasn't been set yet)
				for (int columnIndex = 0; columnIndex < columns.length && !result; columnIndex++) {
					// A non-null columnName restricts the search to columns whose header text
					// equals it.
					if (columnName == null || columns[columnIndex].getText().equals(columnName)) {
						CellLabelProvider labelProvider = viewer.getLabelProvider(columnIndex);
						// Only columns with a ColumnLabelProvider that are currently shown
						// contribute text.
						if (labelProvider instanceof ColumnLabelProvider && isColumnShown(columns, columnIndex)) {
							allColumnsLabel.append('\t').append(((ColumnLabelProvider) labelProvider).getText(toTest));
						}
					}
				}
			} else {
				// The filter has chosen a column
				if (columnName == null || columns[chosenColumnIndex].getText().equals(columnName)) {
					CellLabelProvider labelProvider = viewer.getLabelProvider(chosenColumnIndex);
					if (labelProvider instanceof ColumnLabelProvider && isColumnShown(columns, chosenColumnIndex)) {
						allColumnsLabel.append('\t').append(((ColumnLabelProvider) labelProvider).getText(toTest));
					}
				}
			}

			result = allColumnsLabel != null && FilterUtils.compare(allColumnsLabel.toString(), filterText);

			if (result)
				return result;

		} else if (viewer instanceof TableViewer) {
			TableColumn[] columns = ((TableViewer) viewer).getTable().getColumns();

			if (chosenColumnIndex == -1) {
				// We search all columns instead of just the one selected in the filter (that is -1 or hasn't been set yet)
				for (int columnIndex = 0; columnIndex < columns.length && !result; columnIndex++) {
					if (columnName == null || columns[columnIndex].getText().equals(columnName)) {
						CellLabelProvider labelProvider = viewer.getLabelProvider(columnIndex);
						if (labelProvider instanceof ColumnLabelProvider && isColumnShown(columns, columnIndex)) {
							allColumnsLabel.append('\t').append(((ColumnLabelProvider) labelProvider).getText(toTest));
						}
					}
				}
			} else {
				// The filter has chosen a column
				if (columnName == null || columns[chosenColumnIndex].getText().equals(columnName)) {
					CellLabelProvider labelProvider = viewer.getLabelProvider(chosenColumnIndex);
					if (labelProvider instanceof ColumnLabelProvider && isColumnShown(columns, chosenColumnIndex)) {
						allColumnsLabel.append('\t').append(((ColumnLabelProvider) labelProvider).getText(toTest));
					}
				}
			}

			result = allColumnsLabel != null && FilterUtils.compare(allColumnsLabel.toString(), filterText);

			if (result)
				return result;
		}

		return result;
	}

	/**
	 * Check if a column is shown.
	 * 
	 * @param columns
	 * @param columnIndex
	 * @return True if the given column is shown, false otherwise.
	 */
	private boolean isColumnShown(TableColumn[] columns, int columnIndex) {
		// if resizable is false, the TableColumn is hidden
		return columns[columnIndex].getResizable();
	}

	/**
	 * Check if a column is shown.
	 * 
	 * @param columns
	 * @param columnIndex
	 * @return True if the given column is shown, false otherwise.
	 */
	private boolean isColumnShown(TreeColumn[] columns, int columnIndex) {
		// if resizable is false, the TreeColumn is hidden
		return columns[columnIndex].getResizable();
	}

	@Override
	public void setColumn(int columnIndex) {
		// -1 returns to searching all columns.
		this.chosenColumnIndex = columnIndex;
	}
}
