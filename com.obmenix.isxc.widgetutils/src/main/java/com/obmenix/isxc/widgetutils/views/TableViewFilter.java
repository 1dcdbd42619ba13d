package com.obmenix.isxc.widgetutils.views;

import com.obmenix.isxc.widgetutils.views.columns.ColumnInfo;
import com.obmenix.isxc.widgetutils.views.columns.TableColumnsInfo;

import java.util.List;

import org.eclipse.jface.viewers.CellLabelProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;

/**
 * Support filtering in a table viewer.
 */
public class TableViewFilter implements ICustomViewerFilter {
    private String filterText;
    private final TableColumnsInfo columnsInfo;

    public TableViewFilter(TableColumnsInfo columnsInfo) {
        this.columnsInfo = columnsInfo;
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
     * Determines if an element should be included in the table
     */
    @Override
    public boolean select(Object toTest) {
        // A null or empty filter keeps every element.
        boolean rv = true;

        if ((filterText != null) && !filterText.isEmpty()) {
            StringBuilder allColumnsLabel = new StringBuilder();
            List<ColumnInfo> cols = columnsInfo.getColumns();
            for (ColumnInfo columnInfo : cols) {
                CellLabelProvider lp = columnInfo.getLabelProvider();

                if (lp instanceof ColumnLabelProvider) {
                    // Tabs keep one column's text from running into the next, so a term cannot
                    // match across a column boundary. Only ColumnLabelProvider columns take part,
                    // hidden ones included.
                    allColumnsLabel.append('\t').append(((ColumnLabelProvider) lp).getText(toTest));
                }
            }
            rv = FilterUtils.compare(allColumnsLabel.toString(), filterText); // now we have the label, determine if it should be included via its term
        }

        return rv;
    }

    /**
     * The chosen column is ignored; this filter always searches every column known to columnsInfo.
     */
    @Override
    public void setColumn(int columnIndex) {
        
    }
    
    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        return getClass().getName() + ":" + filterText;
    }

}
