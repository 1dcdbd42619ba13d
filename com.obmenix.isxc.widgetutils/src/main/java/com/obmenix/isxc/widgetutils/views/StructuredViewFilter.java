package com.obmenix.isxc.widgetutils.views;

import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.StructuredViewer;

/**
 * Defines a model filter that uses the viewer's label provider to filter a model
 */
public class StructuredViewFilter implements ICustomViewerFilter {
    private String filterText;
    private final StructuredViewer viewer;


    public StructuredViewFilter(StructuredViewer viewer) {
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
        boolean rv = true;

        if (filterText.isEmpty()) {
            rv = true;
        } else {
            String label = null;
            if (viewer.getLabelProvider() instanceof DelegatingStyledCellLabelProvider) {
                label = ((DelegatingStyledCellLabelProvider) viewer.getLabelProvider()).getStyledStringProvider().getStyledText(toTest)
                        .toString();
            } else {
                ILabelProvider labelprov = (ILabelProvider) viewer.getLabelProvider();
                label = labelprov.getText(toTest);
            }
            
            rv = (label != null) && FilterUtils.compare(label, filterText); // now we have the label, determine if it should be included via its term
        }

        return rv;
    }

    @Override
    public void setColumn(int columnIndex) {
        
    }
}
