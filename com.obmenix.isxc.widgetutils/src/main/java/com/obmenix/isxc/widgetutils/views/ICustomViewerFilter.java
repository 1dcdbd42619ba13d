package com.obmenix.isxc.widgetutils.views;

import org.eclipse.jface.viewers.IFilter;

/**
 * Typically notified by a {@link CustomViewerFilterBar}. This class allows the filter mechanism to be set up in many
 * ways, but any implementation will be called by the filter text field via {@link #setFilterText(String)}.
 */
public interface ICustomViewerFilter extends IFilter {

    /**
     * Sets the filter text.
     *
     * @param filterText the new filter text
     */
    public void setFilterText(String filterText);

    /**
     * Sets the column. This will be called when the column is selected with the dropdown in the filter bar. In the case
     * of a table, the column index will be the actual column index, for a tree
     * viewer this will the column index in the tree.
     *
     * @param columnIndex the new column
     */
    public void setColumn(int columnIndex);
}
