/*
 * Builds a three-column table of fixed device rows and wires it to the plug-in's filter bar,
 * column setup and export actions. createPartControl must run first: it fills the viewer,
 * columnsInfo and contentProvider fields that getAdapter, getData and setFocus read. The viewer
 * and the filter bar share one content provider, and getData exports what that provider holds in
 * filteredInput.
 */
package com.obmenix.isxc.widgetutils.example;

import com.obmenix.isxc.widgetutils.export.ExportMenuAction;
import com.obmenix.isxc.widgetutils.export.ExportTableCSVAction;
import com.obmenix.isxc.widgetutils.export.ExportTableTxtAction;
import com.obmenix.isxc.widgetutils.export.IViewerExportProvider;
import com.obmenix.isxc.widgetutils.sorters.GenericHostnameSorter;
import com.obmenix.isxc.widgetutils.sorters.GenericTextSorter;
import com.obmenix.isxc.widgetutils.views.BaseCountableContentProvider;
import com.obmenix.isxc.widgetutils.views.ColumnViewerFilter;
import com.obmenix.isxc.widgetutils.views.CustomViewerFilterBar;
import com.obmenix.isxc.widgetutils.views.columns.ColumnInfo;
import com.obmenix.isxc.widgetutils.views.columns.TableColumnsInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.part.ViewPart;

/**
 * A table of made-up devices, set up the way the client's views use the widget plug-in: managed columns with
 * sorters, a filter bar with an item count, the export menu and, through its adapters, the Configure Columns
 * command.
 */
public class DevicesView extends ViewPart implements IViewerExportProvider {

	public static final String ID = "com.obmenix.isxc.widgetutils.example.devicesView"; //$NON-NLS-1$

	/**
	 * Each row is name, address and type, read by the column indexes 0, 1 and 2 given in
	 * createPartControl; List.of makes the input unmodifiable.
	 */
	private static final List<String[]> DEVICES = List.of(
			new String[] { "Rack A1 appliance", "10.0.0.12", "Appliance" }, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			new String[] { "Rack A1 camera pod", "10.0.0.9", "Camera pod" }, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			new String[] { "Rack B4 UPS", "10.0.0.101", "UPS" }, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			new String[] { "Cooling unit 2", "192.168.1.20", "Cooling" }, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			new String[] { "Server room PDU", "172.16.0.5", "PDU" }); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

	private TableViewer viewer;

	private TableColumnsInfo columnsInfo;

	private DeviceContentProvider contentProvider;

	@Override
	public void createPartControl(Composite parent) {
		parent.setLayout(new GridLayout(1, false));
		CustomViewerFilterBar filterBar = new CustomViewerFilterBar(parent, SWT.NONE);
		viewer = new TableViewer(parent, SWT.BORDER | SWT.FULL_SELECTION);
		viewer.getTable().setHeaderVisible(true);
		viewer.getTable().setLinesVisible(true);
		viewer.getControl().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		columnsInfo = new TableColumnsInfo(viewer, ID) {
		};
		// Only the address column gets NetworkCategory.ID as its category, which makes column()
		// give it the hostname sorter; name and type get the text sorter.
		columnsInfo.createColumns(column("name", "Name", 0, null), //$NON-NLS-1$ //$NON-NLS-2$
				column("address", "Address", 1, NetworkCategory.ID), //$NON-NLS-1$ //$NON-NLS-2$
				column("type", "Type", 2, null)); //$NON-NLS-1$ //$NON-NLS-2$

		contentProvider = new DeviceContentProvider();
		// JFace's setInput rejects a viewer without a content provider, so the provider is set
		// here, and the input comes last, after the filter bar is wired.
		viewer.setContentProvider(contentProvider);
		filterBar.setViewer(viewer);
		filterBar.setContentProvider(contentProvider);
		filterBar.setFilter(new ColumnViewerFilter(viewer));
		viewer.setInput(DEVICES);

		ExportMenuAction exportMenu = new ExportMenuAction("Export", "Export the table"); //$NON-NLS-1$ //$NON-NLS-2$
		// Both export actions get this view as their IViewerExportProvider, which supplies getData
		// and getDefaultFileName; CSV is added first and is also the default action.
		ExportTableCSVAction exportCSV = new ExportTableCSVAction(viewer, this);
		exportMenu.getMenuManager().add(exportCSV);
		exportMenu.getMenuManager().add(new ExportTableTxtAction(viewer, this));
		exportMenu.setDefaultAction(exportCSV);
		ActionContributionItem exportItem = new ActionContributionItem(exportMenu);
		exportItem.setMode(ActionContributionItem.MODE_FORCE_TEXT); // the plug-in's icon is a blank placeholder
		getViewSite().getActionBars().getToolBarManager().add(exportItem);
	}

	/**
	 * The same label provider goes to the ColumnInfo and to its sorter, so the sorter works from
	 * the provider that renders element[index].
	 */
	private static ColumnInfo column(String id, String title, final int index, String category) {
		ColumnLabelProvider labels = new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return ((String[]) element)[index];
			}
		};
		// The constant-first equals yields false for a null category, so name and type fall to
		// GenericTextSorter instead of throwing.
		ColumnInfo info = new ColumnInfo(id, title, 250, labels,
				NetworkCategory.ID.equals(category) ? new GenericHostnameSorter(labels) : new GenericTextSorter(labels));
		info.setColumnCategory(category);
		return info;
	}

	/**
	 * ConfigureColumnsHandler asks for the viewer as TreeViewer.class and checks whether it is a table or a tree.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public <T> T getAdapter(Class<T> adapter) {
		if (adapter == TreeViewer.class) {
			return (T) viewer;
		}
		// For ColumnInfo.class this answers with columnsInfo.getColumns(); any other type goes to
		// ViewPart's getAdapter.
		if (adapter == ColumnInfo.class) {
			return (T) columnsInfo.getColumns();
		}
		return super.getAdapter(adapter);
	}

	/**
	 * Called off the display thread while exporting.
	 * 
	 * @return the rows that pass the filter
	 */
	@Override
	public Collection<Object> getData() {
		// Copying gives the export its own list instead of the provider's filteredInput field.
		return new ArrayList<>(contentProvider.getFilteredInput());
	}

	@Override
	public String getDefaultFileName() {
		return "devices"; //$NON-NLS-1$
	}

	@Override
	public void setFocus() {
		viewer.getControl().setFocus();
	}

	/**
	 * Extends the base provider for its updateData and its filteredInput field; getFilteredInput
	 * exposes that field to the outer view.
	 */
	private static class DeviceContentProvider extends BaseCountableContentProvider implements IStructuredContentProvider {

		@SuppressWarnings("unchecked")
		@Override
		public Object[] getElements(Object input) {
			// The cast holds because DEVICES is the only input this view sets.
			return updateData((Collection<? super Object>) input);
		}

		List<Object> getFilteredInput() {
			return filteredInput;
		}
	}
}
