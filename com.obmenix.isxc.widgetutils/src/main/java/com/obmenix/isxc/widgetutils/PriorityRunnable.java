package com.obmenix.isxc.widgetutils;

/**
 * A task with a priority; PriorityComparator orders the lower numbers first.
 */
public interface PriorityRunnable extends Runnable {

	/**
	 * Any int, including a negative one, is a valid priority.
	 */
	int getPriority();
}
