package com.obmenix.isxc.widgetutils.views;

import org.eclipse.jface.viewers.CellLabelProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.TreeColumn;

/**
 * Support filtering in a tree viewer.
 */
public class TreeViewFilter implements ICustomViewerFilter {
    private String filterText;
    private final String columnName;
    private final TreeViewer viewer;
    /**
     * -1 searches all tree columns. Otherwise this is an index into the tree's columns, below
     * their count.
     */
    private int chosenColumnIndex = -1;

    public TreeViewFilter(String filterText, String columnName, TreeViewer viewer) {
        this.filterText = filterText;
        this.columnName = columnName;
        this.viewer = viewer;
    }

    /**
     * Sets the filter text.
     *
     * @param filterText
     *        the new filter text
     */
    @Override
    public void setFilterText(String filterText) {
        this.filterText = filterText;
    }

    /**
     * Determines if an element should be included in a tree
     */
    @Override
    public boolean select(Object toTest) {
        StringBuilder allColumnsLabel = new StringBuilder();

        boolean rv = true;

        // Requires a non-null filterText; empty text keeps every element.
        if (filterText.isEmpty()) {
            rv = true;
        } else {
            final TreeColumn[] columns = viewer.getTree().getColumns();

            if (chosenColumnIndex == -1) {
                for (int columnIndex = 0; columnIndex < columns.length; columnIndex++) {

                    // A non-null columnName limits the search to columns whose header text equals
                    // it.
                    if ((columnName == null) || columns[columnIndex].getText().equals(columnName)) {
                        CellLabelProvider labelProvider = viewer.getLabelProvider(columnIndex);
                        if (labelProvider instanceof ColumnLabelProvider) {
                            // Hidden columns are left non-resizable by ColumnsInfo, so their text
                            // is skipped.
                            if (isColumnShown(columns, columnIndex)) {
                                allColumnsLabel.append('\t').append(((ColumnLabelProvider) labelProvider).getText(toTest));
                            }
                        }
                    }
                }
            } else {
                if ((columnName == null) || columns[chosenColumnIndex].getText().equals(columnName)) {
                    CellLabelProvider labelProvider = viewer.getLabelProvider(chosenColumnIndex);
                    if (labelProvider instanceof ColumnLabelProvider) {
                        if (isColumnShown(columns, chosenColumnIndex)) {
                            allColumnsLabel.append('\t').append(((ColumnLabelProvider) labelProvider).getText(toTest));
                        }
                    }
                }
            }

            // With no contributing column the label is "", so any positive term rejects the
            // element.
            rv = FilterUtils.compare(allColumnsLabel.toString(), filterText); // now we have the label, determine if it should be included via its term
        }
        return rv;
    }

    /**
     * Uses resizable as the visibility flag that ColumnsInfo maintains.
     */
    private boolean isColumnShown(TreeColumn[] columns, int columnIndex) {
        return columns[columnIndex].getResizable();
    }

    /**
     * Sets the column. This will be called when the column is selected with the dropdown in the filter bar. In the case of a table, the column
     * index will be the actual column index, for a tree
     * viewer this will the column index in the tree.
     *
     * @param columnIndex
     *        the new column
     */
    @Override
    public void setColumn(int columnIndex) {
        this.chosenColumnIndex = columnIndex;
    }

    /**
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        return getClass().getName() + ":" + filterText;
    }


}
