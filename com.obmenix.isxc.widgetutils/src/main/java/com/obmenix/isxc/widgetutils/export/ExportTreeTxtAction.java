package com.obmenix.isxc.widgetutils.export;

import org.eclipse.jface.viewers.TreeViewer;

/**
 * Export tree viewer contents to a tsv file.  This variant of the tsv action
 * is for use specifically with TreeViewer since a TreeViewer does not
 * inherently provide header information.
 */
public class ExportTreeTxtAction extends AbstractBaseExportTxtAction {

	/**
	 * Constructor for all arguments.
	 * @param viewer
	 * @param tep	provider of the data to export
	 */
	public ExportTreeTxtAction(TreeViewer viewer, IViewerExportProvider tep) {
		super(viewer, tep);
	}

	/**
	 * Tree rows carry no header text, so the header row is built from the tree's column titles.
	 * Zero-width columns are skipped, matching the data rows.
	 */
	@SuppressWarnings("rawtypes")
	@Override
	protected void exportHeaders(String exportDelimiter,
			StringBuilder exportFileString, int[] columnOrder) {
		for (int i = 0; i < columnOrder.length; i++) {
			boolean isVisible = true;
			if (viewer instanceof TreeViewer) {
				TreeViewer treeViewer = (TreeViewer) viewer;
				if (treeViewer.getTree().getColumn(columnOrder[i]).getWidth() == 0) {
					isVisible = false;
				}
			}
			if (isVisible) {
				exportFileString.append("\"").append(((TreeViewer)viewer).getTree().getColumn(columnOrder[i]).getText()).append("\"");
				exportFileString.append(exportDelimiter);
			}
		}
	}
	
	@Override
	protected int[] getColumnOrder() {
		// Returns display order as indices into the tree's columns. It is called from syncExec on
		// the display thread.
		return ((TreeViewer)viewer).getTree().getColumnOrder();
	}
}
