/*
 * Toolbar action that moves a paged report view to page 1. It registers with its
 * ReportPageObservable and, on each notification, recomputes its enabled state from the current
 * page and total page count; run only changes the page while that state holds.
 */
package com.obmenix.isxc.widgetutils.paging;

import com.obmenix.isxc.widgetutils.Messages;

import java.util.Observable;
import java.util.Observer;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * Transitions the browsing to the first page of a report.
 */
public class FirstPageAction extends Action implements Observer {

	private static final ImageDescriptor ICON = 
		AbstractUIPlugin.imageDescriptorFromPlugin(
				"com.obmenix.isxc.widgetutils",
			"resources/images/first.gif");
	private static final ImageDescriptor DISABLED_ICON = 
		AbstractUIPlugin.imageDescriptorFromPlugin(
				"com.obmenix.isxc.widgetutils",
			"resources/images/firstd.gif");
	
	private ReportPageObservable reportPageObservable;
	
	/**
	 * Constructor.
	 */
	public FirstPageAction(ReportPageObservable reportPageObservable) {
		
		setToolTipText(Messages.goToFirstPage);
		setImageDescriptor(ICON);
		setDisabledImageDescriptor(DISABLED_ICON);
		this.reportPageObservable = reportPageObservable;
		reportPageObservable.addObserver(this);
		// Starts disabled until the first page notification arrives.
		setEnabled(false);
	}

	@Override
	public boolean isEnabled() {
		long pageCount = reportPageObservable.getTotalPages();
		long currentPage = reportPageObservable.getPage();
		// For example, page 3 of 10 enables it, while page 1 or a zero page count disables it.
		return currentPage != 1 && pageCount > 0;
	}
	
	@Override
	public void run() {
		// Re-checks rather than trusting the cached enabled flag.
		if (isEnabled()) {
			reportPageObservable.setPage(1);
		}
		super.run();
	}

	public void update(Observable observable, Object arg) {
		if (observable instanceof ReportPageObservable) {
			this.reportPageObservable = (ReportPageObservable) observable;
			// Pushes the freshly computed state through setEnabled so listeners see the change.
			setEnabled(isEnabled());
		}
	}

}
