package com.obmenix.isxc.widgetutils.paging;

import java.util.Observable;

/**
 * Observable class holding the current page and total amount of pages for a
 * given report.
 * 
 */
public class ReportPageObservable extends Observable {

	/**
	 * Holds the current page.
	 */
	private long currentPage;

	/**
	 * Holds the total number of pages.
	 */
	private long totalPages;

	public long getPage() {
		return currentPage;
	}

	public long getTotalPages() {
		return totalPages;
	}

	public void setPage(long currentPage) {
		this.currentPage = currentPage;
		setChanged();
		notifyObservers();
	}

	public void setTotalPages(int totalPages) {
		this.totalPages = totalPages;
		if (totalPages > 0) {
			// we need to set a current page
			currentPage = 1;
		}

		setChanged();
		notifyObservers();
	}

	public void setTotalPages(long totalPages) {
		this.totalPages = totalPages;
		if (totalPages > 0) {
			// we need to set a current page
			currentPage = 1;
		}

		setChanged();
		notifyObservers();
	}

}
