package com.obmenix.isxc.widgetutils.handlers;

import com.obmenix.isxc.widgetutils.dialogs.AbstractBaseColumnChooserDialog;
import com.obmenix.isxc.widgetutils.dialogs.TableColumnChooserDialog;
import com.obmenix.isxc.widgetutils.dialogs.TreeColumnChooserDialog;
import com.obmenix.isxc.widgetutils.views.columns.ColumnInfo;

import java.util.Collection;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.HandlerUtil;
import org.eclipse.ui.part.ViewPart;

/**
 * Command that will bring up a table/controller column configure dialog.
 * This dialog box will communicate all hidden/shown columns in the table or
 * tree viewer.  The dialog will also telegraph the label provider specified
 * in the view to determine which other columns are available for display.
 * 
 * You must specify the viewId of the view that will be controlling the
 * columns that are to be displayed.  This command does not control the data 
 * or the nature of the information contained within any of the columns.
 * 
 * You must also specify a command parameter of type MAX_COLUMNS if you
 * want to limit the number of columns that can be shown.  This counts
 * both the columns being shown and the number of columns that can be 
 * manually added to the viewer.
 * 
 * This class is typically wired together as follows from other plugins:
 * <pre>
 *     &lt;command 	name="Configure Report Columns..."
 *  			  	image="check.png" 
 *  			 	hoverImage="check.png" 
 *  			  	disabledImage="check.png"
 *            		description="Add or remove columns visible in report" 
 *            		categoryId="report common category"
 *            		id="example.reportmgr.configureColumnsCommand" 
 *            		helpContextId="example.reportmgr.makereport">
 *           		<commandParameter type="string" optional="false" id="com.obmenix.isxc.widgetutils.configureColumnsViewId" name="View ID"/>
 *           		<commandParameter type="int" optional="true" id="com.obmenix.isxc.widgetutils.maxColumnsParameter" name="Maximum # of Columns"/>
 *     &lt;/command>
 *     &lt;handler 	commandId="example.reportmgr.configureColumnsCommand" 
 *               	class="com.obmenix.isxc.widgetutils.handlers.ConfigureColumnsHandler">
 *       			&lt;parameter name="com.obmenix.isxc.widgetutils.configureColumnsViewId" value="example.reportmgr.actionsView"/>
 *       			&lt;parameter name="com.obmenix.isxc.widgetutils.maxColumnsParameter" value="8"/>
 *     &lt;/handler>
 * </pre>
 * 
 * As can be seen, there is one mandatory argument:
 * <ul>
 * <li><b>com.obmenix.isxc.widgetutils.configureColumnsViewId</b></br>Mandatory argument
 * that must include the view id that is controlling the state of the columns.  
 * For example, example.reportmgr.actionsView in the include 
 * example above. 
 * <li><b>com.obmenix.isxc.widgetutils.maxColumnsParameter</b></br>Optional
 * argument that specifies the max number of columns that can be 
 * displayed by the viewer comprised of both shown and columns that can
 * be added by the column chooser dialog.
 * </ul>
 */
public class ConfigureColumnsHandler extends AbstractHandler {

	// Parameter identifier for command that specifies which view this column
	// configuration command interacts with.
	// Mandatory.
	public static final String VIEW_ID = "com.obmenix.isxc.widgetutils.configureColumnsViewId";
	
	// Parameter identifier for max number of columns, if needed.  Default is
	// not to enforce.
	// Optional.
	public static final String MAX_COLUMNS = "com.obmenix.isxc.widgetutils.maxColumnsParameter";
	
	/**
	 * Constructor.
	 */
	public ConfigureColumnsHandler() {
		super();
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		// Grab from the event the viewId of the view we need for looking up contents
		String viewId = event.getParameter(VIEW_ID);
		String maxColumns = event.getParameter(MAX_COLUMNS);
		// findView returns null when the view is not open in the active page, and then the command
		// does nothing.
		ViewPart viewPart = (ViewPart) PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().findView(viewId);

		if (viewPart != null) {
			// The adapter is asked for TreeViewer.class, but the instanceof checks below also
			// accept a TableViewer answer and pick the matching dialog from it.
			Object viewerAdapter = viewPart.getAdapter(TreeViewer.class);
			// The view supplies its column descriptions through getAdapter(ColumnInfo.class); the
			// cast is unchecked, so the view must return a Collection of ColumnInfo.
			Collection<ColumnInfo> columnInfo = (Collection<ColumnInfo>)viewPart.getAdapter(ColumnInfo.class);
			AbstractBaseColumnChooserDialog dialog = null;
			if (viewerAdapter instanceof TreeViewer) {
				TreeViewer treeViewer = (TreeViewer)viewerAdapter;
				// Null means no column limit. Only the tree dialog receives the limit; the table
				// dialog is built without one.
				Integer maxValue = null;
				if (maxColumns != null) {
					// A parameter value that is not an integer throws NumberFormatException out of
					// execute.
					maxValue = Integer.valueOf(maxColumns);
				}
				dialog = new TreeColumnChooserDialog(HandlerUtil.getActiveShell(event), treeViewer, columnInfo, maxValue);
			} else if (viewerAdapter instanceof TableViewer) {
				TableViewer viewer = (TableViewer)viewerAdapter;
				dialog = new TableColumnChooserDialog(HandlerUtil.getActiveShell(event), viewer, columnInfo); 			
			}
			// A viewer that is neither a TreeViewer nor a TableViewer leaves dialog null, so
			// nothing opens.
			if (dialog != null) {
				dialog.open();
			}
		}

		return null;
	}
}
