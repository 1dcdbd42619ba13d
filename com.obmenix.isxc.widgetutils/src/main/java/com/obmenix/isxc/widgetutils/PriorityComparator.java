/*
 * Orders PriorityRunnable objects by ascending priority, so lower numbers sort first.
 */
package com.obmenix.isxc.widgetutils;

import java.util.Comparator;

public class PriorityComparator implements Comparator<PriorityRunnable> {

	@Override
	public int compare(PriorityRunnable o1, PriorityRunnable o2) {
		return o1.getPriority() - o2.getPriority();
	}

}
