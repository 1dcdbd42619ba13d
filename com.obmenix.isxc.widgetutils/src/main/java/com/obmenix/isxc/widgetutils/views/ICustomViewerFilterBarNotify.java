/*
 * Declares one no-argument callback, doFilterCompleteAction, for implementers to supply.
 */
package com.obmenix.isxc.widgetutils.views;

public interface ICustomViewerFilterBarNotify {
    public void doFilterCompleteAction();
}
