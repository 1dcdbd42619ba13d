package com.obmenix.isxc.widgetutils.example;

import com.obmenix.isxc.widgetutils.views.columns.IColumnCategory;

/**
 * The column category of the devices view's network columns.
 */
public class NetworkCategory implements IColumnCategory {

	public static final String ID = "network"; //$NON-NLS-1$

	@Override
	public String getId() {
		return ID;
	}

	@Override
	public String getViewId() {
		return DevicesView.ID;
	}

	@Override
	public String getDisplayName() {
		return "Network"; //$NON-NLS-1$
	}

	@Override
	public String getSortOrder() {
		return "1"; //$NON-NLS-1$
	}
}
