/*
 * Mutable holder for one column's width, order position and visibility; the constructor sets all
 * three, and each can later be read or changed alone.
 */
package com.obmenix.isxc.widgetutils.views.columns;

public class ColumnAttribute{
	int width;
	int columnOrder;
	boolean visbile;
	
	/**
	 * Arguments come as order, visibility, width, which differs from the field order.
	 */
	public ColumnAttribute(int columnOrder, boolean visbile, int width){
		this.width = width;
		this.columnOrder = columnOrder;
		this.visbile = visbile;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getColumnOrder() {
		return columnOrder;
	}

	public void setColumnOrder(int columnOrder) {
		this.columnOrder = columnOrder;
	}

	public boolean isVisbile() {
		return visbile;
	}

	public void setVisbile(boolean visbile) {
		this.visbile = visbile;
	}

}
