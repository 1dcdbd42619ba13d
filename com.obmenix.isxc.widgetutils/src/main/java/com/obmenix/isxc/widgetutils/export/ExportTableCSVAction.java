/*
 * Exports a table to CSV. The header row holds the quoted column titles in display order, skips
 * zero-width (hidden) columns and puts the delimiter after each title for the base class to trim.
 */
package com.obmenix.isxc.widgetutils.export;

import org.eclipse.jface.viewers.TableViewer;

/**
 * Exports all of the data in the table to a CSV.
 */
public class ExportTableCSVAction extends AbstractExportCSVAction {
    public ExportTableCSVAction(TableViewer viewer, IViewerExportProvider tep) {
        super(viewer, tep);
    }
    
    @Override
    protected void exportHeaders(final String exportDelimiter, final StringBuilder exportFileString,
            int[] columnOrder) {
        // Follows the same visibility rule as printColumnData, so header cells line up with the
        // data cells.
        for (int i = 0; i < columnOrder.length; i++) {
            boolean isVisible = true;

            if (viewer instanceof TableViewer) {
                isVisible = ((TableViewer) viewer).getTable().getColumn(columnOrder[i]).getWidth() != 0;
            }

            if (isVisible) {
                exportFileString.append(QUOTE)
                .append(((TableViewer) viewer).getTable().getColumn(columnOrder[i]).getText()).append(QUOTE);
                exportFileString.append(exportDelimiter);
            }
        }
    }

    @Override
    protected int[] getColumnOrder() {
        // The table's display order, given as indices in column creation order.
        return ((TableViewer) viewer).getTable().getColumnOrder();
    }
}
