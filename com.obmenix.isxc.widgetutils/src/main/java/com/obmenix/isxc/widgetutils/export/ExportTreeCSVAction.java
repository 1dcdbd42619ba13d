/*
 * Supplies the tree-specific parts of a CSV export by overriding two hooks of the abstract CSV
 * action. The header row and the column order are both read from the TreeViewer's underlying Tree.
 */
package com.obmenix.isxc.widgetutils.export;

import org.eclipse.jface.viewers.TreeViewer;

/**
 * CSV action specifically for use against a TreeViewer.
 */
public class ExportTreeCSVAction extends AbstractExportCSVAction {

	/**
	 * Constructor for all arguments.
	 * 
	 * @param viewer
	 * @param tep
	 */
	public ExportTreeCSVAction(TreeViewer viewer, IViewerExportProvider tep) {
		super(viewer, tep);
	}

	@SuppressWarnings("rawtypes")
	@Override
	protected void exportHeaders(String exportDelimiter,
			StringBuilder exportFileString, int[] columnOrder) {
		for (int i = 0; i < columnOrder.length; i++) {
			boolean isVisible = true;
			if (viewer instanceof TreeViewer) {
				TreeViewer treeViewer = (TreeViewer) viewer;
				// A column with zero width counts as hidden and is left out of the header row.
				if (treeViewer.getTree().getColumn(columnOrder[i]).getWidth() == 0) {
					isVisible = false;
				}
			}
			if (isVisible) {
				// Each visible title is quoted and followed by the delimiter, so the row ends with
				// a trailing delimiter. For example, columns A and B with a comma give "A","B",
				exportFileString.append("\"").append(((TreeViewer) viewer).getTree().getColumn(columnOrder[i]).getText()).append("\"");
				exportFileString.append(exportDelimiter);
			}
		}		
	}

	@Override
	protected int[] getColumnOrder() {
		// Returns column indices in their displayed order, which can differ from creation order.
		return ((TreeViewer)viewer).getTree().getColumnOrder();
	}
}
