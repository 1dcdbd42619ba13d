package com.obmenix.isxc.widgetutils.browser;

import java.util.Observable;

public class BrowserProgressObservable extends Observable {
	private boolean isVisible;
	private int selection;
	
	/**
	 * @param aBoolean whether the progress bar should be shown
	 */
	public void setVisible(boolean aBoolean) {
		isVisible = aBoolean;
		setChanged();
	}
	
	public boolean isVisible() {
		return isVisible;
	}
	
	/**
	 * @param aSelection The new selection for the progress bar
	 */
	public void setSelection(int aSelection) {
		selection = aSelection;
		setChanged();
	}
	
	public int getSelection() {
		return selection;
	}
}
