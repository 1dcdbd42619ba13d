package com.obmenix.isxc.widgetutils.views.columns;

import com.obmenix.isxc.widgetutils.sorters.AbstractInvertableViewerSorter;

import org.eclipse.jface.viewers.CellLabelProvider;

public class ColumnInfo {
	private final String id;
	private final CellLabelProvider provider;
	private String columnTitle;
	private final AbstractInvertableViewerSorter sorter;
	private String columnCategory;
	private boolean forceDisplay;
	private int width = DEFAULT_WIDTH;
	private boolean defaultEnabled = DEFAULT_VISIBILITY;
	private boolean visible = defaultEnabled;
	private static final int DEFAULT_WIDTH = 200;
	private static final boolean DEFAULT_VISIBILITY = true;
	
	/**
	 * creates a column info for use in a table
	 * 
	 * @param id should be unique for this table. this is the key for preferences, so this id should not be changed if possible
	 * @param columnName name of the column in the UI
	 * @param provider label provider for the column
	 * @param sorter sorter for the column. if not needed, pass null
	 */
	public ColumnInfo(String id, String columnName, CellLabelProvider provider, AbstractInvertableViewerSorter sorter) {
		this.id = id;
		this.provider = provider;
		this.columnTitle = columnName;
		this.sorter = sorter;
	}
	
	/**
	 * creates a column info for use in a table
	 * 
	 * @param id should be unique for this table. this is the key for preferences, so this id should not be changed if possible
	 * @param columnName name of the column in the UI
	 * @param width desired width for the column.
	 * @param provider label provider for the column
	 * @param sorter sorter for the column. if not needed, pass null
	 */
	public ColumnInfo(String id, String columnName, int width, CellLabelProvider provider, AbstractInvertableViewerSorter sorter) {
		this.id = id;
		this.provider = provider;
		this.columnTitle = columnName;
		this.sorter = sorter;
		this.width = width;
	}

	/**
	 * gets the id of the column, should be unique in the scope of the columns owned - used for preference ID.  get is used for storing an display properties such as visible/width
	 * the id of a column should not change if at all possible because of preference storage.
	 * 
	 * @return
	 */
	public String getId() {
		return id;
	}
	
	public boolean isDefaultEnabled() {
		return defaultEnabled;
	}

	public ColumnInfo setDefaultEnabled(boolean value) {
		defaultEnabled = value;
		visible = value;
		return this;
	}

	/**
	 * get the column name.  may be set to something other than default, this should not be used to get an id
	 * 
	 * @return
	 */
	public String getColumnName() {
		return columnTitle;
	}

	public CellLabelProvider getLabelProvider() {
		return provider;
	}

	public AbstractInvertableViewerSorter getSorter() {
		return sorter;
	}
	/**
	 * set the column category
	 * 
	 * @param columnCategory
	 */
	public void setColumnCategory(String columnCategory) {
		this.columnCategory = columnCategory;
	}

	/**
	 * get the column category
	 * 
	 * @return
	 */
	public String getColumnCategory() {
		return columnCategory;
	}
	/**
	 * get the width of the column
	 * 
	 * @return
	 */
	public int getWidth() {
		return width;
	}
	/**
	 * set the width.
	 * 
	 * @param value
	 */
	public void setWidth(int value) {
		width = value;
	}
	/**
	 * if true, always display this column
	 * 
	 * @return
	 */
	public boolean isForceDisplay() {
		return forceDisplay;
	}
	/**
	 * if set to true, always display this column
	 * 
	 * @param value
	 */
	public void setForceDisplay(boolean value) {
		this.forceDisplay = value;
	}

	
    /**
     * may be used to override the original column name for display - may also be used for translations
     * 
     * @param newName
     */
	public void setColumnName(String newName) {
		this.columnTitle = newName;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}
}
