/*
 * Contract for a content provider that accepts a JFace filter, a comparator and change listeners.
 */
package com.obmenix.isxc.widgetutils.views;

import java.util.Comparator;

import org.eclipse.jface.viewers.IFilter;

public interface ICountableContentProvider {
    void setTextFilter(IFilter filter);

    void setComparator(Comparator<?> comparator);

    void addChangeListener(IChangeListener listener);
}
