package com.obmenix.isxc.widgetutils.views.columns;

/**
 * if preferences for columns used to be organized differently, this will allow us to get them for migration.
 */
public interface ILegacyColumn {

	String getOldColumnId();
}
