package com.obmenix.isxc.widgetutils.views;

import com.obmenix.isxc.widgetutils.Messages;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.dialogs.FilteredTree;
import org.eclipse.ui.dialogs.PatternFilter;

/**
 * A {@link FilteredTree} that shows its filter controls from the start, with the initial filter text selected.
 */
public class FilteredTreeWithFilter extends FilteredTree {

    private static final String FILTER_TEXT = Messages.typeFilterText;

    public FilteredTreeWithFilter(Composite parent, int treeStyle, PatternFilter filter) {
        super(parent, treeStyle, filter);

        showDisabledFilterBar();
    }

    private void showDisabledFilterBar() {
        super.showFilterControls = true;
        setInitialText(FILTER_TEXT);
        filterText.setText(FILTER_TEXT);
        filterText.setSelection(0, filterText.getText().length());
    }
}
