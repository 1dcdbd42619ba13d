/*
 * Broadcasts a change to all Observers, optionally with an argument, by marking changed first.
 */
package com.obmenix.isxc.widgetutils;

import java.util.Observable;

public class ObservableChangeFlag extends Observable {

	public void signalChange() {
		setChanged();
		notifyObservers();
	}

	public void signalChange(Object object) {
		setChanged();
		notifyObservers(object);
	}

}
