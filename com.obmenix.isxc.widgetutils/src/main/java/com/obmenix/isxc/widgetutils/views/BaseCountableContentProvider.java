package com.obmenix.isxc.widgetutils.views;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.viewers.IFilter;
import org.eclipse.swt.widgets.Label;

/**
 * Base class for countable content providers that is responsible for keeping the count as well as sending out
 * notifications to all interested parties. Also manages and applies all filters.<br>
 * This class is NOT thread-safe.
 */
public class BaseCountableContentProvider implements ICountableContentProvider {

	/** A <code>String</code> constant for the text filter ID to use when adding or querying filters using the filter ID. */
	public static final String TEXT_FILTER = "TEXT_FILTER";

	/** A <code>String</code> constant for the toggle filter ID to use when adding or querying filters using the filter ID. */
	public static final String TOGGLE_FILTER = "TOGGLE_FILTER";

	/**
	 * Synchronization object used since it is expected that the count will be modified from several threads.
	 */
	protected final Object countingItems = new Object();

	/** A label that can be used to show the item count outside the viewer. */
	protected Label amountLabel;

	/** {@link Comparator} to apply when the data is set. */
	protected Comparator<Object> comparator;

	/** The items we're sorting through. */
	protected Collection<? super Object> input;

	/** The count of top level items currently being managed by this class. */
	protected int topLevelItemCount;

	/** The filters and their IDs to be applied to this content provider's data. */
	protected Map<String, IFilter> filters = new HashMap<String, IFilter>();

	/** Any listeners on count changes. */
	protected List<IChangeListener> changeListeners = new ArrayList<IChangeListener>();

	/**<code>filteredInput</code> is the filtered data to be shown.*/
	protected List<Object> filteredInput = new ArrayList<Object>();

	/**
	 * Sets the comparator used to sort the data, then filters and sorts the data again.
	 * 
	 * @param comparator The comparator to use. Can be null for no sorting.
	 */
	@Override
	@SuppressWarnings("unchecked")
	public void setComparator(Comparator<?> comparator) {
		this.comparator = (Comparator<Object>) comparator;
		dataChanged();
	}

	/**
	 * Sets the data, filters and sorts.
	 * 
	 * @param incoming The collection to set.
	 * @return The set data. The collection is sorted and filtered at this point.
	 */
	protected Object[] updateData(Collection<? super Object> incoming) {
		input = incoming;

		dataChanged();

		synchronized (countingItems) {
			topLevelItemCount = incoming.size();
		}

		return filteredInput.toArray();
	}

	/**
	 * Applies filters, sorts, and fires a change event with the filtered and total sizes.
	 */
	protected void dataChanged() {
		if (input != null) {
			filteredInput.clear();
			for (Object ca : input) {
				if (filters != null) {
					if (filter(ca)) {
						filteredInput.add(ca);
					}
				} else {
					filteredInput.add(ca);
				}
			}

			if (comparator != null) {
				Collections.sort(filteredInput, comparator);
			}

			fireChange(filteredInput.size(), 0, input.size());
		}
	}

	/**
	 * Applies all the filters to the given object, returning false if any filter rejects it or true if none do.
	 * 
	 * @param obj The object to filter.
	 * @return False if the object is filtered.
	 */
	protected boolean filter(final Object obj) {
		for (IFilter filter : filters.values()) {
			if (!filter.select(obj)) {
				return false;
			}
		}
		return true;
	}

	@Override
	public void setTextFilter(IFilter filter) {
		setFilter(TEXT_FILTER, filter);
	}

	/**
	 * Sets the correct filter for the given id.
	 * 
	 * @param id One of this class' filter IDs.
	 * @param filter The filter to set.
	 */
	public void setFilter(String id, IFilter filter) {
		filters.put(id, filter);
		dataChanged();
	}

	public IFilter getFilter(String id) {
		return filters.get(id);
	}

	@Override
	public void addChangeListener(IChangeListener listener) {
		changeListeners.add(listener);
	}

	protected void fireChange(int filteredSize, int whatWeWantToShow, int totalSize) {
		for (IChangeListener listener : changeListeners) {
			listener.countChanged(filteredSize, whatWeWantToShow, totalSize);
		}
	}
}
