package com.obmenix.isxc.widgetutils.comparators;

import java.util.Locale;

public class LocaleComparator<E> extends InvertableComparator<E> {
    
	/* (non-Javadoc)
	 * @see com.obmenix.isxc.widgetutils.comparators.InvertableComparator#compareObjs(java.lang.Object, java.lang.Object)
	 */
	@Override
	protected int compareObjs(E o1, E o2) {
		int retVal = 0;
	    // Strings sort after every non-String; two Locales compare by display name in the default
	    // locale; any other pair compares as equal.
	    if(o1 instanceof String && o2 instanceof String) {
	        retVal = collator.compare(o1, o2);
	    } else if(o1 instanceof String && !( o2 instanceof String ) ) {
	        retVal = 1; // bubble this one down
	    } else if(o2 instanceof String && !( o1 instanceof String ) ) {
	        retVal = -1; // float this one up
	    } else if(o1 instanceof Locale && o2 instanceof Locale) {
	        // get the display name of each
	        retVal = collator.compare(((Locale)o1).getDisplayName(), ((Locale)o2).getDisplayName());
	    }
	    return retVal;
	}
}
