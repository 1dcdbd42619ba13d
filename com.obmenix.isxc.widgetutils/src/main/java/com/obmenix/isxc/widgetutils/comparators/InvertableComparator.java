package com.obmenix.isxc.widgetutils.comparators;

import java.text.Collator;
import java.util.Comparator;

import org.eclipse.swt.SWT;

public abstract class InvertableComparator<E> implements Comparator<E> {
    
    /**
     * Zero until setSortDirection is called; every value other than SWT.DOWN reverses compareObjs,
     * so the unset state sorts reversed. Subclasses may read or set it directly.
     */
    protected int direction;
     
    protected Collator collator = Collator.getInstance();
    
    @Override
    public int compare(E o1, E o2) {
        int retVal = compareObjs(o1, o2);
        // invert the result if direction != ascending
        if(direction != SWT.DOWN) {
            // Example: compareObjs returns 2; with SWT.DOWN it stays 2, otherwise it becomes -2.
            retVal = -1 * retVal;
        }
        return retVal;
    }

    /**
     * How the viewer compares 2 objects.
     * There will be different values for different types 
     * of objects, in this case numbers or Strings. Also
     * for different platforms or locales. 
     * if (o1 < o2) return a number < 0
     * if (o1 > o2) return a number > 0
     * if (o1 == o2) return a number == 0
     * @param o1
     * @param o2
     * @return
     */    
    protected abstract int compareObjs(E o1, E o2);
    
    /**
     * Set the sort direction for this viewer
     * Menu items in the parent will use this to tell
     * the sorter what style of sorting to apply
     * SWT.DOWN = ascending, SWT.UP = descending
     * @param dir
     */
    public void setSortDirection(int dir) {
        this.direction = dir;
    }

}
