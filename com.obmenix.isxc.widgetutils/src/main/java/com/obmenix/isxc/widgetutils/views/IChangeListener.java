package com.obmenix.isxc.widgetutils.views;

/**
 * Interface used to be notified of a numerical change via a change to an item count
 *
 */
public interface IChangeListener {
    public void countChanged(int newCount, int countShownIfUnfiltered, int countTotal);
}
