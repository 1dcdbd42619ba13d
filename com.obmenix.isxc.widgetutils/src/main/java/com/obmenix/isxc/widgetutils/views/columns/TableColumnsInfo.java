package com.obmenix.isxc.widgetutils.views.columns;

import com.obmenix.isxc.widgetutils.sorters.TableSortSelectionListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.ui.PlatformUI;

/**
 * Creates the columns of a TableViewer and keeps each column's order, visibility and width in the
 * workbench preference store under "columnOrderKey.id", stored as "position:visible:width".
 */
public abstract class TableColumnsInfo {
	public static final String COLUMN_INFO = "columnInfo";
	public static final String RESTORED_WIDTH = "restoredWidth"; //$NON-NLS-1$
	private static final String COLUMN_ATTRIBUTE_KEY_TOKEN = "."; //$NON-NLS-1$
	protected static final String COLUMN_ATTRIBUTE_VALUE_TOKEN = ":"; //$NON-NLS-1$
	private static final String EMPTY_STRING = ""; //$NON-NLS-1$
	private final String columnOrderKey;
	protected List<ColumnInfo> columns;
	protected TableViewer viewer; 
	
	public TableColumnsInfo(TableViewer viewer, String columnOrderKey){
		this.viewer = viewer;
		columns = new ArrayList<ColumnInfo>();
		this.columnOrderKey = columnOrderKey;
	}
	
	/**
	 * create columns in the the viewer owned by this object. if the window preferences do not contain information about the
	 * columns, default values are used.
	 * 
	 * @param infolist list of columns to be created
	 */
	public void createColumns(List<ColumnInfo> infolist) {
		int i = 0;
		for (ColumnInfo info : infolist) {
			// The list index is registered as the default position before the column is built, so
			// both the width lookup and initColumnOrder fall back to "i:enabled:width" when
			// nothing is stored.
			PlatformUI.getPreferenceStore().setDefault(makeKey(info.getId()), makeValue(i, info.isDefaultEnabled(), info.getWidth()));
			TableViewerColumn tvc = createColumn(info);
			if (info.getSorter() != null) {
				new TableSortSelectionListener(viewer, tvc.getColumn(), info.getSorter(), SWT.DOWN, false);
			}
			columns.add(info);
			i++;
		}
		setupCategories();
		initColumnOrder();
	}

	/**
	 * create columns in the the viewer owned by this object
	 * 
	 * @param infolist variable list of columns to be created.
	 */
	public void createColumns(ColumnInfo... infolist) {
		for (int i = 0; i < infolist.length; i++) {
			ColumnInfo info = infolist[i];
			PlatformUI.getPreferenceStore().setDefault(makeKey(info.getId()), makeValue(i, info.isDefaultEnabled(), info.getWidth()));
			TableViewerColumn tvc = createColumn(info);
			if (info.getSorter() != null) {
				new TableSortSelectionListener(viewer, tvc.getColumn(), info.getSorter(), SWT.DOWN, false);
			}
			columns.add(info);
		}
		setupCategories();
		initColumnOrder();
	}
	
	/**
	 * create an specific column within the viewer
	 * 
	 * @param info
	 * @return TableViewerColumn
	 */
	protected TableViewerColumn createColumn(ColumnInfo info) {
		TableViewerColumn tvc = new TableViewerColumn(viewer, SWT.NONE); 
		initTreeViewerColumn (tvc, info);
		return tvc;
	}

	protected void initTreeViewerColumn (TableViewerColumn tvc, ColumnInfo info){
		tvc.setLabelProvider(info.getLabelProvider());
		tvc.getColumn().setText(info.getColumnName());

		String columnAttribute = PlatformUI.getPreferenceStore().getString(makeKey(info.getId()));
		int width = info.getWidth();
		boolean isVisible = info.isDefaultEnabled();
		// A stored value overrides the default visibility and width. For example, "3:false:80"
		// gives a hidden column whose width to show it again is 80.
		if(columnAttribute != null && !columnAttribute.isEmpty()){
			String [] attributes = columnAttribute.split(COLUMN_ATTRIBUTE_VALUE_TOKEN);
			if(attributes.length > 1){
				isVisible = Boolean.parseBoolean(attributes[1]);
				width = Integer.parseInt(attributes[2]);
			}
		}
		
		// A hidden column is kept at width 0. RESTORED_WIDTH keeps the real width so it survives
		// hiding and is what gets written back.
		tvc.getColumn().setWidth(isVisible ? width : 0);
		tvc.getColumn().setData(RESTORED_WIDTH, width);
		
		tvc.getColumn().setData(COLUMN_INFO, info); // save the info for later retrieval
		TableColumn tableColumn = tvc.getColumn();

		tableColumn.setMoveable(true);

		// The write is queued with asyncExec so it runs after this event is handled and reads the
		// order and width the table has settled on.
		tableColumn.addListener(SWT.Move, new Listener() {
	        public void handleEvent(Event event) { 
	        	Display.getDefault().asyncExec(new Runnable() {
					@Override
					public void run() {
						writePreferences();
					}
	        	});
	        }
		});

		// A hidden column cannot be resized, so it can't be dragged open from width 0.
		tableColumn.setResizable(isVisible);
		
		tableColumn.addListener(SWT.Resize, new Listener() {
	        public void handleEvent (Event event) { 
	        	Display.getDefault().asyncExec(new Runnable() {
					@Override
					public void run() {
						writePreferences();
					}
	        	});
	        }
	      });						
	}
	
	/**
	 * make any categories as necessary - this may not be specifically needed for some views.
	 * we can use categories to give column higher level functions such as filtering and resize
	 */
	protected void setupCategories() {
		
	}
	
	/**
	 * write preferences out for any table the user changed
	 */
	protected synchronized void writePreferences() {
		// The queued write can run after the view has closed, so a disposed table is skipped.
		if (viewer != null && viewer.getControl() != null && !viewer.getControl().isDisposed()) {
	    int[] columnPositions = viewer.getTable().getColumnOrder();
	    boolean visible;
	    for (int columnNumber = 0; columnNumber < viewer.getTable().getColumnCount(); columnNumber++) {
		    TableColumn column = viewer.getTable().getColumn(columnNumber);
		    visible = column.getWidth() != 0;
		    ColumnInfo info = (ColumnInfo)column.getData(COLUMN_INFO);
		    // A width of 0 means hidden, so the width saved before hiding is stored instead.
		    int width = column.getWidth() != 0 ? column.getWidth() : (int)column.getData(RESTORED_WIDTH);
		    // The position is where this column appears on screen. With order [2,0,1], column 0 is
		    // at position 1.
		    int position = -1;
		    for (int i = 0; i < columnPositions.length; i++) {
		    		if (columnPositions[i] == columnNumber) {
		    			position = i;
		    		}
		    }
		    PlatformUI.getPreferenceStore().setValue(makeKey(info.getId()), makeValue(position, visible, width));
	  		}
		 }
	}
	
	/**
	 * order the columns in the order currently set in the preferences
	 */
	protected void initColumnOrder() {
	    Map<Integer, String> storeValues = new HashMap<Integer, String>();

	    // Legacy entries are moved to the current key before any value is read.
	    convertOldColumnPreferences(); // if there is an old column that needs to be converted, do it now
	    
	    for (int columnNumber = 0; columnNumber < viewer.getTable().getColumnCount(); columnNumber++) {
		    TableColumn column = viewer.getTable().getColumn(columnNumber);
		    ColumnInfo info = (ColumnInfo)column.getData(COLUMN_INFO);
		    String makeKey = makeKey(info.getId());
		    String columnAttribute =  PlatformUI.getPreferenceStore().getString(makeKey);
		    if(columnAttribute.isEmpty()){
		    	columnAttribute =  PlatformUI.getPreferenceStore().getDefaultString(makeKey);
		    }
		    String[] attributes = columnAttribute.split(COLUMN_ATTRIBUTE_VALUE_TOKEN);
		    int position = -1;
		    if(attributes.length > 0){
		    	position = Integer.parseInt(attributes[0]);
		    }
		    
			// When two columns claim the same position, every entry at that position or above
			// moves up one and the newcomer takes the slot. For example, {0:a,1:b} with c at 0
			// becomes {0:c,1:a,2:b}.
			if(storeValues.get(position) == null) {
				storeValues.put(position, info.getId());
			} else {
				Map<Integer, String> fixPositions = new HashMap<Integer, String>();
				Set<Map.Entry<Integer, String>> entrySet = storeValues.entrySet();
				for(Map.Entry<Integer, String> entry : entrySet) {
					if(entry.getKey() >= position) {
						fixPositions.put(entry.getKey(), entry.getValue());
					}
				}
				
				Set<Integer> keySet = fixPositions.keySet();
				for(Integer integer : keySet) {
					storeValues.remove(integer);
				}
				
				Set<Map.Entry<Integer, String>> fixedEntrySet = fixPositions.entrySet();
				for(Map.Entry<Integer, String> entry : fixedEntrySet) {
					storeValues.put(entry.getKey() + 1, entry.getValue());
				}
				storeValues.put(position, info.getId());
			}
		}
		
		// Every column adds exactly one entry, so the sorted keys fill display slots 0..n-1 in
		// order and close any gaps.
		Set<Integer> keySet = storeValues.keySet();
		List<Integer> sortList = new ArrayList<Integer>(keySet);
		Collections.sort(sortList);
	    int[] columnPositions = viewer.getTable().getColumnOrder();
		int count = 0;
		for (Integer key : sortList) {
		    for (int columnNumber = 0; columnNumber < viewer.getTable().getColumnCount(); columnNumber++) {
			    TableColumn column = viewer.getTable().getColumn(columnNumber);
			    ColumnInfo info = (ColumnInfo)column.getData(COLUMN_INFO);
				if(info.getId().equals(storeValues.get(key))) {
					columnPositions[count] = columnNumber;
				}
		    }
			count++;
		}		
		viewer.getTable().setColumnOrder(columnPositions);
	}	

    /**
     * look for old column ids and convert them to the new ones
     */
	private void convertOldColumnPreferences() {
		
	    for (int columnNumber = 0; columnNumber < viewer.getTable().getColumnCount(); columnNumber++) {
		    TableColumn column = viewer.getTable().getColumn(columnNumber);
		    ColumnInfo info = (ColumnInfo)column.getData(COLUMN_INFO);
		    if (info instanceof ILegacyColumn) {
			    String columnAttributeLegacy = PlatformUI.getPreferenceStore().getString(makeKey(((ILegacyColumn)info).getOldColumnId()));
			    if(!columnAttributeLegacy.isEmpty()){
			    	String[] attributes = columnAttributeLegacy.split(COLUMN_ATTRIBUTE_VALUE_TOKEN);
			    	// Only a complete three-field legacy value is copied. The old key is then
			    	// emptied so the copy happens only once.
			    	if (attributes.length == 3) {
			    		int position = Integer.parseInt(attributes[0]);
			    		boolean visible = Boolean.parseBoolean(attributes[1]);
			    		int width = Integer.parseInt(attributes[2]);
			    		PlatformUI.getPreferenceStore().setValue(makeKey(info.getId()), makeValue(position,visible,width));
			    		PlatformUI.getPreferenceStore().setValue(makeKey(((ILegacyColumn)info).getOldColumnId()), EMPTY_STRING); // clear out the old one
			    	}
			    }
		    }
		}
	}
	
	/**
	 * move the designated column in the order.
	 * 
	 * @param columnOrder
	 * @param checkedColPos
	 * @param moveToEnd
	 * @return reordered column index
	 */
	public int[] moveColumn (int[] columnOrder, int checkedColPos, boolean moveToEnd){
		// This is the caller's array, so the reordering is done in place.
		int [] colOrder = columnOrder;
		int movingColumnValue = -1;
		short shift = 0; 
		// checkedColPos is a column index held in the order array. Moving it to the end shifts the
		// later entries left. For example, [0,1,2,3] with 1 becomes [0,2,3,1].
		if (moveToEnd) {
			for (int i=0; i<viewer.getTable().getColumns().length; i++){
				colOrder[i+shift] = colOrder[i];
				// find the column index 
				if (colOrder[i] == checkedColPos) {
					movingColumnValue = colOrder[i];
					shift = -1;
				}
			}
		} else {
			// Moving it to the front shifts the earlier entries right. For example, [0,1,2,3] with
			// 2 becomes [2,0,1,3].
			for (int i=viewer.getTable().getColumns().length-1; i>=0; i--) {
				colOrder[i+shift] = colOrder[i];
				// find the column index 
				if (colOrder[i] == checkedColPos) {
					movingColumnValue = colOrder[i];
					shift = 1;
				}
			}			
		}
		
		// If the index is not found, the order is returned unchanged.
		if (movingColumnValue > -1 && shift == -1) {
			colOrder[colOrder.length-1] = movingColumnValue;
		} else if (movingColumnValue > -1 && shift == 1) {
			colOrder[0] = movingColumnValue;
		}
		return colOrder;
	}


	/**
	 * make key value for columns
	 * 
	 * @param id
	 * @return string id for the column within the scope of the view
	 */
	protected String makeKey(String id) {
		return columnOrderKey + COLUMN_ATTRIBUTE_KEY_TOKEN + id;
	}

	/**
	 * make a value string for the column that is a delimited list of position, visible and width
	 * 
	 * @param columnPosition
	 * @param visible
	 * @param width
	 * @return string value
	 */
	protected String makeValue(int columnPosition, boolean visible,
			int width) {
		StringBuilder sb = new StringBuilder();
		sb.append(columnPosition).append(COLUMN_ATTRIBUTE_VALUE_TOKEN).append(visible).append(COLUMN_ATTRIBUTE_VALUE_TOKEN).append(width);
		return sb.toString();
	}
	  /**
     * @return columns associated to be associated with specific viewer
     */
    public List<ColumnInfo> getColumns(){
    	return columns;
    }

}
