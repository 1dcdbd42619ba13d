/*
 * Lets the user pick which tree columns are shown, with check boxes grouped by column category.
 * createButtons makes one check box per ColumnInfo under its category group and ticks it when the
 * tree column with the same header text has a nonzero width. saveCheckedColumnSettings compares
 * each box with the column's resizable flag. It hides a column by saving its width and setting it
 * to zero, or shows it by restoring that saved width. It also updates the column order, the
 * ColumnInfo visibility and any image label provider, then refreshes the tree.
 */
package com.obmenix.isxc.widgetutils.dialogs;

import com.obmenix.isxc.widgetutils.views.columns.ColumnInfo;
import com.obmenix.isxc.widgetutils.views.columns.IImageLabelProvider;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TreeColumn;

/**
 * Dialog that manages the showing/hiding column actions for the view
 */
public class TreeColumnChooserDialog extends AbstractBaseColumnChooserDialog {
    
    /**
     * Set after the super constructor returns, from the inherited viewer, which is the TreeViewer
     * passed to this constructor.
     */
    private final TreeViewer treeViewer = (TreeViewer) viewer;

    public TreeColumnChooserDialog(Shell parentShell, TreeViewer treeViewer, Collection<ColumnInfo> columns,
            Integer maxValue) {
        super(parentShell, treeViewer, columns, maxValue);
    }
    
    @Override
    protected void createButtons() {
        // Columns are matched to ColumnInfo by header text; if two columns share a text, the later
        // one wins.
        Map<String, TreeColumn> columnMap = new HashMap<String, TreeColumn>();
        for (TreeColumn column : treeViewer.getTree().getColumns()) {
            columnMap.put(column.getText(), column);
        }
        for (ColumnInfo info : columns) {
            // A column with no category goes into the OTHER_CATEGORY_ID group.
            String id = OTHER_CATEGORY_ID;
            if (info.getColumnCategory() != null) {
                id = info.getColumnCategory();
            }
            // A column whose category has no group gets no button, and saveCheckedColumnSettings
            // skips it too.
            if (groupControls.get(id) != null) {
                Button button = new Button(groupControls.get(id), SWT.CHECK);
                buttonList.put(info.getColumnName(), button);
                GridData data = new GridData(SWT.NONE, SWT.NONE, true, false);
                data.minimumWidth = 100;
                button.setLayoutData(data);
                button.setData(info);
                button.setText(info.getColumnName());
                // Columns that must always display cannot be unchecked.
                button.setEnabled(!info.isForceDisplay());
                TreeColumn column = columnMap.get(info.getColumnName());
                // A zero width marks a hidden column, so the box starts ticked only when a
                // matching column exists with some width.
                button.setSelection(column != null && column.getWidth() != 0);
            }
        }
    }

    @Override
    protected void saveCheckedColumnSettings() {
        Map<String, TreeColumn> columnMap = new HashMap<String, TreeColumn>();
        for (TreeColumn column : treeViewer.getTree().getColumns()) {
            columnMap.put(column.getText(), column);
        }
        // Starts from the current on-screen order, which moveColumn then adjusts per hidden or
        // shown column.
        int[] newColOrder = treeViewer.getTree().getColumnOrder();
        int columnPos = 0;
        for (ColumnInfo info : columns) {
            TreeColumn column = columnMap.get(info.getColumnName());
            String text = column.getText();
            if (buttonList.get(text) != null) {
                // A non-resizable column counts as already hidden, so an unticked box only hides a
                // column that is still visible, and a ticked box only restores one hidden here.
                if (!buttonList.get(text).getSelection() && column.getResizable()) {
                    // hide column
                    newColOrder = moveColumn(newColOrder, columnPos, true , columns.size());
                    int oldWidth = column.getWidth();
                    // The width is kept on the column so the show branch can put it back.
                    column.setData(RESTORED_WIDTH, oldWidth);
                    column.setWidth(0);
                    column.setResizable(false);
                    info.setVisible(false);
                    
                    if (treeViewer.getLabelProvider(columnPos) instanceof IImageLabelProvider) {
                            ((IImageLabelProvider) treeViewer.getLabelProvider(columnPos)).setIsHidden(true);
                        }
                    
                } else if (buttonList.get(text).getSelection() && !column.getResizable()) {
                    // show column
                    newColOrder = moveColumn(newColOrder, columnPos, false, columns.size());
                    // Relies on the RESTORED_WIDTH value stored when this column was hidden.
                    int oldWidth = (Integer) column.getData(RESTORED_WIDTH);
                    column.setWidth(oldWidth);
                    column.setResizable(true);
                    info.setVisible(true);
                 // attempt to show image
                    if (treeViewer.getLabelProvider(columnPos) instanceof IImageLabelProvider) {
                        ((IImageLabelProvider) treeViewer.getLabelProvider(columnPos)).setIsHidden(false);
                    }
                }
                
                // Counts only columns that have a button, so columnPos is the position among the
                // listed columns.
                columnPos++;
            }
        }
        // The new order is applied before refresh, so the redraw uses the changed widths and label
        // provider flags.
        treeViewer.getTree().setColumnOrder(newColOrder);
        treeViewer.refresh();
    }
}
