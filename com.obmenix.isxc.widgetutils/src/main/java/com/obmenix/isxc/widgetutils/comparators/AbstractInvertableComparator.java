package com.obmenix.isxc.widgetutils.comparators;

import java.text.Collator;
import java.util.Comparator;

import org.eclipse.swt.SWT;

public abstract class AbstractInvertableComparator implements Comparator {
    
    /**
     * Zero until setSortDirection is called, and any value other than SWT.DOWN reverses
     * compareValues, so an unset comparator sorts in reverse.
     */
    private int direction;
     
    protected Collator collator = Collator.getInstance();
    
    /* (non-Javadoc)
     * @see java.util.Comparator#compare(java.lang.Object, java.lang.Object)
     */
    public int compare(Object value1, Object value2) {
        // Example: compareValues gives -3; with SWT.DOWN the result stays -3, with SWT.UP or an
        // unset direction it becomes 3.
        int retVal = compareValues(value1, value2);
        // invert the result if direction != ascending
        if(direction != SWT.DOWN) {
            retVal = -1 * retVal;
        }
        return retVal;
    }
    
    /**
     * How the viewer compares 2 objects.
     * There will be different values for different types 
     * of objects, in this case numbers or Strings. Also
     * for different platforms or locales. 
     * if (value1 < value2) return a number < 0
     * if (value1 > value2) return a number > 0
     * if (value1 == value2) return a number == 0
     * @param value1
     * @param value2
     * @return
     */    
    protected abstract int compareValues(Object value1, Object value2);
    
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
