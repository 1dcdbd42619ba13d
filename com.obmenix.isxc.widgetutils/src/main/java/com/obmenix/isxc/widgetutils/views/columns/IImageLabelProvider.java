/*
 * Contract for an implementer whose hidden flag can be set and read back.
 */
package com.obmenix.isxc.widgetutils.views.columns;

public interface IImageLabelProvider {
	public void setIsHidden(boolean isHidden);
	public boolean getIsHidden();
}
