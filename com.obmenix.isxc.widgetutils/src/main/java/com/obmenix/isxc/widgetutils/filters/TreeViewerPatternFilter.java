package com.obmenix.isxc.widgetutils.filters;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.ui.dialogs.PatternFilter;

/**
 * Variant of PatternFilter for use with a TreeViewer.
 * 
 * Only difference between this class and the PatternFilter behavior is 
 * that it will search all columns in a TreeViewer.  By default, the PatternFilter
 * looks strictly at the first column.
 */
public class TreeViewerPatternFilter extends PatternFilter {

	/**
	 * Constructor.
	 */
	public TreeViewerPatternFilter() {
		super();
		this.setIncludeLeadingWildcard(true);
	}

	/**
	 * Just like super implementation, with the exception that the class will
	 * search all columns within the Tree for matches.
	 */
	@Override
	protected boolean isLeafMatch(Viewer viewer, Object element) {
		boolean isMatching = false;

		/* Every column of the TreeViewer is expected to have a
		 * ColumnLabelProvider.
		 */
		TreeViewer treeViewer = (TreeViewer)viewer;
		int numColumns = treeViewer.getTree().getColumnCount();
		for (int i=0; i<numColumns; i++) {
			ColumnLabelProvider labelProvider = (ColumnLabelProvider)treeViewer.getLabelProvider(i);
			if (wordMatches(labelProvider.getText(element))) {
				isMatching = true;
				break;
			}
		}	
		return isMatching;
	}
}
