/*
 * Declares one no-argument listener callback, filterRun, that implementing classes provide.
 */
package com.obmenix.isxc.widgetutils.views;

public interface IFilterBarListener {
    public void filterRun();
}
