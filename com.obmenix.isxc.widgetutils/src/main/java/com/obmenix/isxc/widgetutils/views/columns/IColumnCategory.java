package com.obmenix.isxc.widgetutils.views.columns;

/**
 * defines a columns category
 */
public interface IColumnCategory {

	String getId();

	String getViewId();

	String getDisplayName();

	String getSortOrder();
}
