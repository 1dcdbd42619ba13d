/*
 * Keeps the column layout of a JFace tree or table viewer (order, visibility and width) in the
 * workbench preference store. Each column is stored under the key "columnOrderKey.id" with a value
 * "position:visible:width". createColumns builds each column from its ColumnInfo, seeds a default
 * preference from the list index and restores saved visibility and width. It then calls the
 * setupCategories hook and initColumnOrder, which may first convert legacy preferences and then
 * rebuilds the display order. Move and resize listeners on every column save the layout back
 * through writePreferences. Hidden columns are width 0, not resizable, and keep their real width
 * under RESTORED_WIDTH.
 */
package com.obmenix.isxc.widgetutils.views.columns;

import com.obmenix.isxc.widgetutils.sorters.TableSortSelectionListener;
import com.obmenix.isxc.widgetutils.sorters.TreeSortSelectionListener;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.jface.viewers.ViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.ui.PlatformUI;

public abstract class ColumnsInfo {

	/**
	 * Widget data key that links each SWT column to the ColumnInfo it was built from;
	 * writePreferences, initColumnOrder, updateColumn and removeColumn use it to find the info
	 * again.
	 */
	public static final String COLUMN_INFO = "columnInfo";
	/**
	 * Widget data key holding the width a column returns to when shown; writePreferences saves it
	 * in place of a zero width.
	 */
	public static final String RESTORED_WIDTH = "restoredWidth";
	/**
	 * Separates the columnOrderKey prefix from the column id in preference keys.
	 */
	private static final String COLUMN_ATTRIBUTE_KEY_TOKEN = ".";
	/**
	 * Separates the position, visible and width fields of a stored value, as in "2:true:120".
	 */
	protected static final String COLUMN_ATTRIBUTE_VALUE_TOKEN = ":";
	/**
	 * Written over the numbered legacy entries once they are converted.
	 */
	private static final String EMPTY_STRING = "";
	
	/**
	 * Cache of ColumnInfo by id, filled through addColumnToInfoCache.
	 */
	protected Map<String, ColumnInfo> columns;

	/**
	 * Ids in the order they were first cached; getColumns returns infos in this order.
	 */
	protected List<String> orderedColumns;
	
	/**
	 * Only TreeViewer and TableViewer are handled; for any other viewer, createColumn returns null
	 * and the order methods see zero columns.
	 */
	protected ColumnViewer viewer;
	/**
	 * Prefix of every preference key, so that viewers with different keys keep separate layouts.
	 */
	private final String columnOrderKey;
	
	public ColumnsInfo(ColumnViewer viewer, String columnOrderKey) {

		this.viewer = viewer;
		this.columns = new HashMap<>();
		this.orderedColumns = new ArrayList<>();
		this.columnOrderKey = columnOrderKey;
	}

	
	/**
	 * Order matters: the default preference ("index:defaultEnabled:width") is set before
	 * createColumn reads the store, so a column with no saved value takes that default.
	 * initColumnOrder runs only after all columns exist, because it walks every viewer column.
	 */
	public void createColumns(List<ColumnInfo> infolist) {

		int i = 0;

		for (ColumnInfo info : infolist) {

			PlatformUI.getPreferenceStore().setDefault(makeKey(info.getId()), makeValue(i, info.isDefaultEnabled(), info.getWidth()));

			ViewerColumn tvc = createColumn(info);

			// The sort listener is only constructed and its reference is not kept, so it must hook
			// itself onto the column in its constructor; SWT.DOWN is the sort direction passed to
			// it.
			if (info.getSorter() != null) {

				if (tvc instanceof TreeViewerColumn) {
					new TreeSortSelectionListener((TreeViewer) viewer, ((TreeViewerColumn) tvc).getColumn(), info.getSorter(), SWT.DOWN, false);
				} else if( tvc instanceof TableViewerColumn) {
					new TableSortSelectionListener((TableViewer) viewer, ((TableViewerColumn) tvc).getColumn(), info.getSorter(), SWT.DOWN, false);
				}
			}
			i++;
		}

		// Subclass hook, called after all columns exist and before the order is restored.
		setupCategories();

		initColumnOrder();
	}
	
	/**
	 * This method is used when you are adding columns at runtime. You need to add the column to the
	 * viewer using setLabelProvider and setWidth. The column is cached only if its id is not already known.
	 */
	public void addColumnToInfoCache(ColumnInfo info) {
		
		// First registration wins: a repeated id is neither cached again nor reordered, so the
		// earlier ColumnInfo stays in the map.
		if (!orderedColumns.contains(info.getId())) {
			columns.put(info.getId(), info);
			orderedColumns.add(info.getId());
		}
	}
	
	/**
	 * Hides one tree column. columnPos is searched as a column index inside the order array and
	 * moved to its end. The width goes to RESTORED_WIDTH, the column shrinks to 0 and is locked
	 * against resizing. The image label provider, if there is one, is told the column is hidden.
	 */
	public static void hideColumn(TreeViewer treeViewer, int columnPos, TreeColumn column, boolean setColumnOrderNow) {
		int[] newColOrder = treeViewer.getTree().getColumnOrder();
		// moveColumn reorders this array in place; the new order reaches the tree only when
		// setColumnOrderNow is true, otherwise only the width and resize changes apply.
		newColOrder = ColumnsInfo.moveColumn(treeViewer, newColOrder, columnPos, true);
		
		//Move column to end of tree so user does not try to adjust it
		int oldWidth = column.getWidth();
		column.setData(ColumnsInfo.RESTORED_WIDTH, oldWidth);
		column.setWidth(0);
		column.setResizable(false);
		//Get image label provider and set is hidden
		if(treeViewer.getLabelProvider(columnPos) instanceof IImageLabelProvider) {
			((IImageLabelProvider)treeViewer.getLabelProvider(columnPos)).setIsHidden(true);
		}
		if(setColumnOrderNow) {
			treeViewer.getTree().setColumnOrder(newColOrder);
		}
	}

	/**
	 * Same steps as the list version, using the array index as the default position.
	 */
	public void createColumns(ColumnInfo... infolist) {

		for (int i=0; i<infolist.length; i++) {

			ColumnInfo info = infolist[i];

			PlatformUI.getPreferenceStore().setDefault(makeKey(info.getId()), makeValue(i, info.isDefaultEnabled(), info.getWidth()));

			ViewerColumn tvc = createColumn(info);

			if (info.getSorter() != null) {

				if (tvc instanceof TreeViewerColumn) {
					new TreeSortSelectionListener((TreeViewer) viewer, ((TreeViewerColumn) tvc).getColumn(), info.getSorter(), SWT.DOWN, false);
				} else if( tvc instanceof TableViewerColumn) {
					new TableSortSelectionListener((TableViewer) viewer, ((TableViewerColumn) tvc).getColumn(), info.getSorter(), SWT.DOWN, false);
				}
			}
		}

		setupCategories();

		initColumnOrder();
	}

	/**
	 * The new column is cached even when the viewer is neither tree nor table and null is
	 * returned.
	 */
	public ViewerColumn createColumn(ColumnInfo info) {

		ViewerColumn viewerColumn = null;
		if(viewer instanceof TreeViewer) {
			viewerColumn = new TreeViewerColumn((TreeViewer) viewer, SWT.NONE);
			initTreeViewerColumn((TreeViewerColumn) viewerColumn, info);
		}
		else if(viewer instanceof TableViewer) {
			viewerColumn = new TableViewerColumn((TableViewer) viewer, SWT.NONE);
			initTableViewerColumn((TableViewerColumn) viewerColumn, info);
		}
		
		addColumnToInfoCache(info);
		
		return viewerColumn;
	}
	
	/**
	 * Applies the ColumnInfo to a table column. getString returns the stored value or, when none
	 * is set, the default from createColumns. Fields 1 and 2 of that value override the
	 * ColumnInfo's visibility and width.
	 */
	private void initTableViewerColumn(TableViewerColumn tvc, ColumnInfo info) {

		tvc.setLabelProvider(info.getLabelProvider());
		tvc.getColumn().setText(info.getColumnName());

		String columnAttribute = PlatformUI.getPreferenceStore().getString(makeKey(info.getId()));

		int width = info.getWidth();
		boolean isVisible = info.isDefaultEnabled();

		if(!(columnAttribute == null || columnAttribute.isEmpty())) {

			String[] attributes = columnAttribute.split(ColumnsInfo.COLUMN_ATTRIBUTE_VALUE_TOKEN);

			// A value with one field keeps the ColumnInfo's own visibility and width.
			if(attributes.length>1) {

				isVisible = Boolean.parseBoolean(attributes[1]);
				width = Integer.parseInt(attributes[2]);
			}
		}	

		// A hidden column is drawn at width 0, but its real width is still kept under
		// RESTORED_WIDTH so it can be shown or saved later.
		tvc.getColumn().setWidth(isVisible ? width : 0);
		info.setVisible(isVisible);

		tvc.getColumn().setData(ColumnsInfo.RESTORED_WIDTH, width);

		tvc.getColumn().setData(COLUMN_INFO, info);
		TableColumn tableColumn = tvc.getColumn();
		tableColumn.setMoveable(true);
		// writePreferences is deferred with asyncExec so it runs after the move or resize event is
		// done and reads the final order and widths. Every move or resize queues one save.
		tableColumn.addListener(SWT.Move, new Listener() {

			@Override
			public void handleEvent(Event event) {

				Display.getDefault().asyncExec(new Runnable() {

					@Override
					public void run() {

						writePreferences();
					}
				});
			}
		});

		// A hidden column is not resizable, so the user cannot drag its zero width open.
		tableColumn.setResizable(isVisible);

		tableColumn.addListener(SWT.Resize, new Listener() {

			@Override
			public void handleEvent(Event event) {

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
	 * Tree copy of initTableViewerColumn: same preference parsing, data keys and listeners,
	 * applied to a TreeColumn.
	 */
	protected void initTreeViewerColumn(TreeViewerColumn tvc, ColumnInfo info) {

		tvc.setLabelProvider(info.getLabelProvider());
		tvc.getColumn().setText(info.getColumnName());

		String columnAttribute = PlatformUI.getPreferenceStore().getString(makeKey(info.getId()));

		int width = info.getWidth();
		boolean isVisible = info.isDefaultEnabled();

		if(!(columnAttribute == null || columnAttribute.isEmpty())) {

			String[] attributes = columnAttribute.split(ColumnsInfo.COLUMN_ATTRIBUTE_VALUE_TOKEN);

			if(attributes.length>1) {

				isVisible = Boolean.parseBoolean(attributes[1]);
				width = Integer.parseInt(attributes[2]);
			}
		}	

		tvc.getColumn().setWidth(isVisible ? width : 0);
		info.setVisible(isVisible);

		tvc.getColumn().setData(ColumnsInfo.RESTORED_WIDTH, width);

		tvc.getColumn().setData(COLUMN_INFO, info);
		TreeColumn treeColumn = tvc.getColumn();
		treeColumn.setMoveable(true);
		treeColumn.addListener(SWT.Move, new Listener() {

			@Override
			public void handleEvent(Event event) {

				Display.getDefault().asyncExec(new Runnable() {

					@Override
					public void run() {

						writePreferences();
					}
				});
			}
		});

		treeColumn.setResizable(isVisible);

		treeColumn.addListener(SWT.Resize, new Listener() {

			@Override
			public void handleEvent(Event event) {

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
	 * Empty by default; subclasses override it to run code after the columns are built.
	 */
	protected void setupCategories() {

	}

	/**
	 * Saves every column of a live viewer under both its id key and its column-name key. Nothing
	 * is written once the control is disposed.
	 */
	public synchronized void writePreferences() {

		if(viewer != null && viewer.getControl() != null && !viewer.getControl().isDisposed()) {

			if(viewer instanceof TreeViewer) {
				int[] columnPositions = ((TreeViewer) viewer).getTree().getColumnOrder();

				for(int columnNumber=0;columnNumber<((TreeViewer) viewer).getTree().getColumnCount();columnNumber++) {

					TreeColumn column = ((TreeViewer) viewer).getTree().getColumn(columnNumber);

					// A column counts as visible exactly when its current width is non-zero.
					boolean visible = column.getWidth() != 0;

					ColumnInfo info = (ColumnInfo) column.getData(COLUMN_INFO);
					// For a hidden column, the width saved is the one under RESTORED_WIDTH, so
					// showing it later gives back its last width.
					int width = column.getWidth() != 0 ? column.getWidth() : (int) column.getData(RESTORED_WIDTH);

					// The position is the index in the display order that holds this creation
					// index: for order [2,0,1], column 0 is at position 1.
					int position = -1;
					for(int i=0;i<columnPositions.length;i++) {
						if(columnPositions[i] == columnNumber) {
							position=i;
						}
					}

					// The name-keyed copy is read first by initColumnOrder, so a saved layout can
					// still follow a column whose id changed but whose title did not.
					PlatformUI.getPreferenceStore().setValue(makeKey(info.getId()), makeValue(position, visible, width));

					//Also store the value keyed by column name
					PlatformUI.getPreferenceStore().setValue(makeKey(info.getColumnName()), makeValue(position, visible, width));
				}
			}
			else if(viewer instanceof TableViewer) {
				int[] columnPositions = ((TableViewer) viewer).getTable().getColumnOrder();

				for(int columnNumber=0;columnNumber<((TableViewer) viewer).getTable().getColumnCount();columnNumber++) {

					TableColumn column = ((TableViewer) viewer).getTable().getColumn(columnNumber);

					boolean visible = column.getWidth() != 0;

					ColumnInfo info = (ColumnInfo) column.getData(COLUMN_INFO);
					int width = column.getWidth() != 0 ? column.getWidth() : (int) column.getData(RESTORED_WIDTH);

					int position = -1;
					for(int i=0;i<columnPositions.length;i++) {
						if(columnPositions[i] == columnNumber) {
							position=i;
						}
					}

					PlatformUI.getPreferenceStore().setValue(makeKey(info.getId()), makeValue(position, visible, width));

					//Also store the value keyed by column name
					PlatformUI.getPreferenceStore().setValue(makeKey(info.getColumnName()), makeValue(position, visible, width));
				}
			}
		}
	}

	/**
	 * Rebuilds the display order from the store. Legacy entries are converted first. Each column's
	 * position is read, clashes are resolved by pushing later entries up, and the sorted positions
	 * are turned into the order array passed to setColumnOrder.
	 */
	protected void initColumnOrder() {

		Map<Integer, String> storeValues = new HashMap<>();

		//Convert old stuff if needed
		convertOldColumnPreferences();

		int columnCount = 0;
		if(viewer instanceof TreeViewer) {
			columnCount = ((TreeViewer) viewer).getTree().getColumnCount();
		}
		else if(viewer instanceof TableViewer) {
			columnCount = ((TableViewer) viewer).getTable().getColumnCount();
		}
		
		for(int columnNumber=0;columnNumber<columnCount;columnNumber++) {

			ColumnInfo info = null;
			if(viewer instanceof TreeViewer) {
				TreeColumn treeColumn = ((TreeViewer) viewer).getTree().getColumn(columnNumber);
				info = (ColumnInfo) treeColumn.getData(COLUMN_INFO);
			}
			else if(viewer instanceof TableViewer) {
				TableColumn tableColumn = ((TableViewer) viewer).getTable().getColumn(columnNumber);
				info = (ColumnInfo) tableColumn.getData(COLUMN_INFO);
			}

			// Lookup order is the name key, then the id key, then the id key's default value.
			String makeKey = makeKey(info.getId());
			String columnAttribute = PlatformUI.getPreferenceStore().getString(makeKey);

			String tryNameKey = makeKey(info.getColumnName());
			if(!PlatformUI.getPreferenceStore().getString(tryNameKey).isEmpty()) {
				columnAttribute = PlatformUI.getPreferenceStore().getString(tryNameKey);
			}

			if(columnAttribute.isEmpty()) {		
				columnAttribute = PlatformUI.getPreferenceStore().getDefaultString(makeKey);
			}

			// Only field 0, the position, is used here; width and visibility were already applied
			// when the column was created.
			String[] attributes = columnAttribute.split(ColumnsInfo.COLUMN_ATTRIBUTE_VALUE_TOKEN);

			int position=-1;
			if(attributes.length>0) {
				position = Integer.parseInt(attributes[0]);
			}

			// Positions map to column ids. A second column with the same position takes that slot,
			// and every entry at or above it moves up by one. For example, A=0, B=1, then C=1
			// gives A=0, C=1, B=2.
			if(storeValues.get(position) == null) {
				storeValues.put(position, info.getId());
			}
			else {
				//re store all items greater then or equal to position adding one
				Map<Integer, String> fixPositions = new HashMap<>();
				// The entries are collected first, the old keys removed, and then everything is
				// put back one higher, so that a shifted entry never overwrites one not yet moved.
				Set<Entry<Integer, String>> entrySet = storeValues.entrySet();
				for(Entry<Integer, String> entry : entrySet) {
					if(entry.getKey() >= position) {
						fixPositions.put(entry.getKey(), entry.getValue());
					}
				}

				Set<Integer> keySet = fixPositions.keySet();
				for(Integer staleKey : keySet) {
					storeValues.remove(staleKey);
				}

				Set<Entry<Integer, String>> fixedEntrySet = fixPositions.entrySet();
				for(Entry<Integer, String> entry : fixedEntrySet) {
					storeValues.put(entry.getKey()+1, entry.getValue());
				}

				//put in the new item
				storeValues.put(position, info.getId());
			}
		}

		// Each column adds exactly one entry and shifts keep the count, so with distinct ids there
		// are as many keys as columns. The keys may have gaps or start at -1; only their sorted
		// order counts.
		Set<Integer> keySet = storeValues.keySet();

		List<Integer> sortList = new ArrayList<>();
		for(Integer integer : keySet) {
			sortList.add(integer);
		}

		Collections.sort(sortList);

		ColumnInfo info = null;
		int columnPositions[] = null;
		if(viewer instanceof TreeViewer) {
			columnPositions = ((TreeViewer) viewer).getTree().getColumnOrder();
		}
		else if(viewer instanceof TableViewer) {
			columnPositions = ((TableViewer) viewer).getTable().getColumnOrder();
		}
		
		// count walks the display slots 0, 1, 2 … while keys are taken in ascending order; each
		// slot gets the creation index of the column whose id is stored at that key.
		int count = 0;
		for(Integer key : sortList) {
			for(int columnNumber=0;columnNumber<columnCount;columnNumber++) {
				if(viewer instanceof TreeViewer) {
					TreeColumn treeColumn = ((TreeViewer) viewer).getTree().getColumn(columnNumber);
					info = (ColumnInfo) treeColumn.getData(COLUMN_INFO);
				}
				else if(viewer instanceof TableViewer) {
					TableColumn tableColumn = ((TableViewer) viewer).getTable().getColumn(columnNumber);
					info = (ColumnInfo) tableColumn.getData(COLUMN_INFO);
				}

				if(info.getId().equals(storeValues.get(key))) {
					columnPositions[count]=columnNumber;
					break;
				}
			}
			count++;
		}

		if(viewer instanceof TreeViewer) {
			((TreeViewer) viewer).getTree().setColumnOrder(columnPositions);
		}
		else if(viewer instanceof TableViewer) {
			((TableViewer) viewer).getTable().setColumnOrder(columnPositions);
		}
	}

	/**
	 * Runs only when areOldPreferences finds a legacy entry. Steps: non-legacy columns are marked
	 * hidden at position -1. Numbered slots 0 to 11 are matched by old id to legacy columns and
	 * copied to id keys with the slot as position. The slots are then blanked. For trees, hidden
	 * columns are moved to the end. Legacy columns that were never matched are shown at their old
	 * id position.
	 */
	private void convertOldColumnPreferences() {

		if(areOldPreferences()) {

			int columnCount = 0;
			if (viewer instanceof TreeViewer) {
				columnCount = ((TreeViewer) viewer).getTree().getColumnCount();
			} else if (viewer instanceof TableViewer) {
				columnCount = ((TableViewer) viewer).getTable().getColumnCount();
			}

			ColumnInfo info = null;
			TreeColumn treeColumn = null;
			TableColumn tableColumn = null;

			// Maps creation index to tree column; for tables the column stored here is null, and
			// the map is only read in the tree branch.
			Map<Integer, TreeColumn> moveToEndList = new HashMap<Integer, TreeColumn>();//(columnNumber, treecolumn)

			for (int columnNumber = 0; columnNumber < columnCount; columnNumber++) {
				if (viewer instanceof TreeViewer) {
					treeColumn = ((TreeViewer) viewer).getTree().getColumn(columnNumber);
					info = (ColumnInfo) treeColumn.getData(COLUMN_INFO);
				} else if (viewer instanceof TableViewer) {
					tableColumn = ((TableViewer) viewer).getTable().getColumn(columnNumber);
					info = (ColumnInfo) tableColumn.getData(COLUMN_INFO);
				}

				// A column with no legacy id has no old setting to carry over, so it starts hidden
				// with its default width kept for restoring.
				if (!(info instanceof ILegacyColumn)) {
					PlatformUI.getPreferenceStore().setDefault(makeKey(info.getId()), makeValue(-1, false, info.getWidth()));
					PlatformUI.getPreferenceStore().setValue(makeKey(info.getId()), makeValue(-1, false, info.getWidth()));
					//need to move this one to the end, then we will move the real items from the end to the preferenced position
					//and this will help keep the rest of the columns in a preferenced manner
					moveToEndList.put(columnNumber,treeColumn);
					//hide the column
					if (viewer instanceof TreeViewer) {
						treeColumn.setWidth(0);
						treeColumn.setResizable(false);
						treeColumn.setData(ColumnsInfo.RESTORED_WIDTH, info.getWidth());
					} else {
						tableColumn.setWidth(0);
						tableColumn.setResizable(false);
						tableColumn.setData(ColumnsInfo.RESTORED_WIDTH, info.getWidth());
					}
				}
			}

			Collection<String> foundColumnIds = new HashSet<String>();

			// Legacy settings sit under the numbered keys 0 to 11; the first field of each value
			// is an old column id.
			for (int columnNumber = 0; columnNumber <= 11; columnNumber++) {
				String columnInfo = PlatformUI.getPreferenceStore().getString(makeKey(String.valueOf(columnNumber)));
				if (!columnInfo.isEmpty()) {
					String[] attributes = columnInfo.split(ColumnsInfo.COLUMN_ATTRIBUTE_VALUE_TOKEN);
					if (attributes.length == 3) {
						int oldColumnId = Integer.parseInt(attributes[0]);
						for (int colNum = 0; colNum < columnCount; colNum++) {
							if (viewer instanceof TreeViewer) {
								treeColumn = ((TreeViewer) viewer).getTree().getColumn(colNum);
								info = (ColumnInfo) treeColumn.getData(COLUMN_INFO);
							} else if (viewer instanceof TableViewer) {
								tableColumn = ((TableViewer) viewer).getTable().getColumn(colNum);
								info = (ColumnInfo) tableColumn.getData(COLUMN_INFO);
							}

							// The matching legacy column's settings are then re-read from the
							// entry keyed by that old id, and written under its new id with the
							// slot number as position.
							if ((info instanceof ILegacyColumn) && Integer.parseInt(((ILegacyColumn) info).getOldColumnId()) == oldColumnId) {
								//found the column matching the old column id
								columnInfo = PlatformUI.getPreferenceStore().getString(makeKey(String.valueOf(oldColumnId)));
								if (!columnInfo.isEmpty()) {
									//the column is defined, so we need to move it to the right postion
									attributes = columnInfo.split(ColumnsInfo.COLUMN_ATTRIBUTE_VALUE_TOKEN);
									if (attributes.length == 3) {
										boolean visible = Boolean.parseBoolean(attributes[1]);
										int width = Integer.parseInt(attributes[2]);
										PlatformUI.getPreferenceStore().setDefault(makeKey(info.getId()), makeValue(columnNumber, visible, width));
										PlatformUI.getPreferenceStore().setValue(makeKey(info.getId()), makeValue(columnNumber, visible, width));
										foundColumnIds.add(info.getId());
										// A hidden legacy column is queued to move to the end and
										// zeroed; a visible one gets its saved width straight
										// away.
										if( !visible ) {
											if (viewer instanceof TreeViewer) {
												moveToEndList.put(colNum,treeColumn);
												//Just make sure we disable and put it at the end
												treeColumn.setWidth(0);
												treeColumn.setResizable(false);
												treeColumn.setData(ColumnsInfo.RESTORED_WIDTH, width);
											} else {
												tableColumn.setWidth(0);
												tableColumn.setResizable(false);
												tableColumn.setData(ColumnsInfo.RESTORED_WIDTH, width);
											}
											break;
										}
										else {
											if (viewer instanceof TreeViewer) {
												treeColumn.setWidth(width);
												treeColumn.setData(ColumnsInfo.RESTORED_WIDTH, width);
											} else {
												tableColumn.setWidth(width);
												tableColumn.setData(ColumnsInfo.RESTORED_WIDTH, width);
											}
											break;
										}
									}
								}
							}
						}
					}
				}
			}

			// Blanking the numbered keys makes areOldPreferences false next time, as long as no
			// legacy column's old id key still holds a three-field value.
			for (int columnNumber = 0; columnNumber <= 11; columnNumber++) {
				PlatformUI.getPreferenceStore().setValue(makeKey(String.valueOf(columnNumber)), ColumnsInfo.EMPTY_STRING);
			}

			// Tree-only pass. count goes 0, -1, -2 …, so the index searched for is the map key
			// plus the number of earlier moves. Each moved column is then stored as hidden at
			// position equal to the column count.
			if (viewer instanceof TreeViewer) {
				TreeViewer treeViewer = (TreeViewer) viewer;
				Set<Entry<Integer, TreeColumn>> entrySet = moveToEndList.entrySet();
				int count = 0;
				for (Entry<Integer, TreeColumn> entry : entrySet) {

					if (viewer instanceof TreeViewer) {
						treeColumn = ((TreeViewer) viewer).getTree().getColumn(entry.getKey());
						info = (ColumnInfo) treeColumn.getData(COLUMN_INFO);
					}

					moveColumn(treeViewer, treeViewer.getTree().getColumnOrder(), entry.getKey()-count, true);
					count--;

					PlatformUI.getPreferenceStore().setDefault(makeKey(info.getId()), makeValue(treeViewer.getTree().getColumnCount(), false, info.getWidth()));
					PlatformUI.getPreferenceStore().setValue(makeKey(info.getId()), makeValue(treeViewer.getTree().getColumnCount(), false, info.getWidth()));
				}
			}

			// Legacy columns with no matching old slot are made visible at full width, with their
			// old id as position.
			for (int colNum = 0; colNum < columnCount; colNum++) {
				if (viewer instanceof TreeViewer) {
					treeColumn = ((TreeViewer) viewer).getTree().getColumn(colNum);
					info = (ColumnInfo) treeColumn.getData(COLUMN_INFO);
				} else if (viewer instanceof TableViewer) {
					tableColumn = ((TableViewer) viewer).getTable().getColumn(colNum);
					info = (ColumnInfo) tableColumn.getData(COLUMN_INFO);
				}

				if ((info instanceof ILegacyColumn) && !foundColumnIds.contains(info.getId())) {
					PlatformUI.getPreferenceStore().setDefault(makeKey(info.getId()), makeValue(Integer.parseInt(((ILegacyColumn) info).getOldColumnId()), true, info.getWidth()));
					PlatformUI.getPreferenceStore().setValue(makeKey(info.getId()), makeValue(Integer.parseInt(((ILegacyColumn) info).getOldColumnId()), true, info.getWidth()));
					//need to enable the column and set it to full width
					if (viewer instanceof TreeViewer) {
						treeColumn.setWidth(info.getWidth());
					} else {
						tableColumn.setWidth(info.getWidth());
					}
				}
			}
		}
		
	}
	
	/**
	 * True as soon as any legacy column has a three-field value under its old id key; columns
	 * without a legacy id are never checked.
	 */
	private boolean areOldPreferences() {
		
		boolean result = false;
		
		int columnCount = 0;
		if(viewer instanceof TreeViewer) {
			columnCount = ((TreeViewer) viewer).getTree().getColumnCount();
		}
		else if(viewer instanceof TableViewer) {
			columnCount = ((TableViewer) viewer).getTable().getColumnCount();
		}
		
		ColumnInfo info = null;
		TreeColumn treeColumn = null;
		TableColumn tableColumn = null;
		for(int columnNumber=0;columnNumber<columnCount;columnNumber++) {
			
			if(viewer instanceof TreeViewer) {
				treeColumn = ((TreeViewer) viewer).getTree().getColumn(columnNumber);
				info = (ColumnInfo) treeColumn.getData(COLUMN_INFO);
			}
			else if(viewer instanceof TableViewer) {
				tableColumn = ((TableViewer) viewer).getTable().getColumn(columnNumber);
				info = (ColumnInfo) tableColumn.getData(COLUMN_INFO);
			}
			
			if(info instanceof ILegacyColumn) {
				//column is using old preferences
				String columnAttributeLegacy = PlatformUI.getPreferenceStore().getString(makeKey(((ILegacyColumn) info).getOldColumnId()));
				if(!columnAttributeLegacy.isEmpty()) {
					String[] attributes = columnAttributeLegacy.split(COLUMN_ATTRIBUTE_VALUE_TOKEN);
					if(attributes.length==3) {
						result = true;
						break;
					}
				}					
			}
		}
		
		return result;
	}
	
	/**
	 * Fixed position 1 is passed, but it is ignored when moveToEnd is true.
	 */
	public static int[] moveColumn(ColumnViewer viewer, int[] columnOrder, int checkedColPos, boolean moveToEnd) {
		return moveColumnToPosition(viewer, columnOrder, checkedColPos, moveToEnd, 1);
	}

	/**
	 * Moves the entry whose value equals checkedColPos, a creation index and not a slot. It
	 * changes columnOrder in place and returns the same array. If no entry matches, shift stays 0
	 * and every element is copied onto itself, so the array is unchanged.
	 */
	public static int[] moveColumnToPosition(ColumnViewer viewer, int[] columnOrder,
			int checkedColPos, boolean moveToEnd, int desiredPosition) {
		int[] colOrder = columnOrder;
		int movingColumnValue = -1;//save off the value that we need to move
		//after a check is found we use this short to shift left or right depending on move to end
		short shift = 0;
		int numColumns = 0;
		if (viewer instanceof TreeViewer) {
			numColumns = ((TreeViewer)viewer).getTree().getColumnCount();
		} else if (viewer instanceof TableViewer) {
			numColumns = ((TableViewer)viewer).getTable().getColumnCount();
		}

		// Forward pass: after the match, each later element is copied one slot left. [0,1,2,3]
		// with checkedColPos 1 becomes [0,2,3,3], and the last slot then gets 1, giving [0,2,3,1].
		if (moveToEnd) {
			for(int i = 0; i < numColumns; i++) {
				colOrder[i + shift] = colOrder[i];
				if(colOrder[i]==checkedColPos){// found check column so shift left;
					movingColumnValue = colOrder[i];
					shift = -1;
				}
			}
		}
		else {
			// Backward pass from the end down to desiredPosition: after the match, each earlier
			// element moves one slot right. [0,1,2,3] with checkedColPos 2 and desiredPosition 0
			// becomes [0,0,1,3], then slot 0 gets 2, giving [2,0,1,3].
			for(int i = numColumns - 1; i >= desiredPosition; i--) {
				colOrder[i + shift] = colOrder[i];
				if(colOrder[i]==checkedColPos){// found check column so shift right;
					movingColumnValue = colOrder[i];
					shift = 1;
				}
			}
		}

		// The shift sign tells which pass found the value and so where it goes: the last slot or
		// desiredPosition.
		if(movingColumnValue > -1 && shift == -1)//only set if we found something
		{
			colOrder[colOrder.length-1] = movingColumnValue;
		}
		else if (movingColumnValue > -1 && shift == 1) {
			colOrder[desiredPosition] = movingColumnValue;
		}
		return colOrder;
	}	
	
	/**
	 * Example: prefix "view" and id "size" give "view.size". Legacy code also passes old numeric
	 * ids and column names.
	 */
	protected String makeKey(String id)
	{
		return  columnOrderKey + ColumnsInfo.COLUMN_ATTRIBUTE_KEY_TOKEN + id;
	}

	/**
	 * Example: makeValue(2, true, 120) gives "2:true:120", which the readers split on ":" to get
	 * position, visibility and width.
	 */
	protected String makeValue(int columnPosition, boolean visible, int width)
	{
		StringBuilder sb = new StringBuilder();
		sb.append(String.valueOf(columnPosition)).append(ColumnsInfo.COLUMN_ATTRIBUTE_VALUE_TOKEN).append(String.valueOf(visible)).append(ColumnsInfo.COLUMN_ATTRIBUTE_VALUE_TOKEN).append(String.valueOf(width));
		return sb.toString();
	}

	/**
	 * Returns a new list in first-cached order; changing it does not touch the cache.
	 */
	public List<ColumnInfo> getColumns(){
		List<ColumnInfo> result = new ArrayList<>();
		for(String columnId : orderedColumns)
		{
			result.add(columns.get(columnId));
		}		
		return result;
	}
	
	/**
	 * Renames both the cached info and the first viewer column whose attached info has this id.
	 * Columns with no COLUMN_INFO data are skipped, and the layout preferences are not rewritten.
	 */
	public void updateColumn(String columnId, String columnTitle){
		//Update the cache
		ColumnInfo cachedInfo = columns.get(columnId);
		if(cachedInfo != null) {
			cachedInfo.setColumnName(columnTitle);
		}
		//update the UI
		if(viewer instanceof TreeViewer) {
			TreeColumn[] treeColumns = ((TreeViewer) viewer).getTree().getColumns();
			TreeColumn updateColumn = null;
			for(TreeColumn treeColumn : treeColumns) {
				ColumnInfo info = null;
				if(treeColumn.getData(COLUMN_INFO)!=null) {
					info = (ColumnInfo) treeColumn.getData(COLUMN_INFO);
					if(info.getId().equals(columnId)) {
						info.setColumnName(columnTitle);
						updateColumn = treeColumn;
						break;
					}
				}
			}
			
			if(updateColumn!=null) {
				updateColumn.setText(columnTitle);
			}
		}
		else if(viewer instanceof TableViewer) {
			TableColumn[] tableColumns = ((TableViewer) viewer).getTable().getColumns();
			TableColumn updateColumn = null;
			for(TableColumn tableColumn : tableColumns) {
				ColumnInfo info = null;
				if(tableColumn.getData(COLUMN_INFO)!=null) {
					info = (ColumnInfo) tableColumn.getData(COLUMN_INFO);
					if(info.getId().equals(columnId)) {
						info.setColumnName(columnTitle);
						updateColumn = tableColumn;
						break;
					}
				}
			}
			
			if(updateColumn!=null) {
				updateColumn.setText(columnTitle);
			}
		}
	}
	
	/**
	 * Drops the id from the cache and disposes the first viewer column whose attached info has
	 * that id. For a null id, nothing is removed from the cache and no column matches. The stored
	 * preference entries for the id stay in the store.
	 */
	public void removeColumn(String removeColumnId){
		//Remove the column from cache
		if(removeColumnId!=null) {
			columns.remove(removeColumnId);
			orderedColumns.remove(removeColumnId);
		}
		
		//update the UI
		if(viewer instanceof TreeViewer) {
			TreeColumn[] treeColumns = ((TreeViewer) viewer).getTree().getColumns();
			TreeColumn deleteColumn = null;
			for(TreeColumn treeColumn : treeColumns) {
				ColumnInfo info = null;
				if(treeColumn.getData(COLUMN_INFO)!=null) {
					info = (ColumnInfo) treeColumn.getData(COLUMN_INFO);
					if(info.getId().equals(removeColumnId)) {
						deleteColumn = treeColumn;
						break;
					}
				}
			}
			
			// The width is set to 0 before dispose so the column takes no space for the rest of
			// the dispose.
			if(deleteColumn!=null) {
				deleteColumn.setWidth(0);
				deleteColumn.dispose();
			}
		}
		else if(viewer instanceof TableViewer) {
			TableColumn[] tableColumns = ((TableViewer) viewer).getTable().getColumns();
			TableColumn deleteColumn = null;
			for(TableColumn tableColumn : tableColumns) {
				ColumnInfo info = null;
				if(tableColumn.getData(COLUMN_INFO)!=null) {
					info = (ColumnInfo) tableColumn.getData(COLUMN_INFO);
					if(info.getId().equals(removeColumnId)) {
						deleteColumn = tableColumn;
						break;
					}
				}
			}
			
			if(deleteColumn!=null) {
				deleteColumn.setWidth(0);
				deleteColumn.dispose();
			}
		}
	}
}
