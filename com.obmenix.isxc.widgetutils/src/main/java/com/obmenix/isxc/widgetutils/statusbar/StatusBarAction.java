package com.obmenix.isxc.widgetutils.statusbar;

import org.eclipse.jface.action.Action;
import org.eclipse.swt.widgets.Display;

/**
 * Action for showing status in a status bar. To modify the UI of the entry, change the text or the icon and call
 * refresh(), which updates asynchronously on the display thread.
 */
public abstract class StatusBarAction extends Action {

	/**
	 * Updates this actions name/icon/tooltip in the status bar.
	 */
	protected abstract void updateText();

	/**
	 * Causes a text update on the status bar.
	 */
	public void refresh() {
		// asyncExec lets refresh be called from any thread. updateText runs later on the UI
		// thread, after refresh has returned.
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				updateText();
			}
		});
	}
}
