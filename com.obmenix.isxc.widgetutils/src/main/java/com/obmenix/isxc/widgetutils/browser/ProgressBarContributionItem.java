/*
 * Provides a tool bar or composite progress bar that mirrors a shared BrowserProgressObservable.
 * The constructor registers the item as an observer, fill creates the bar hidden, and each update
 * copies the observable's visibility and selection onto it. fill must run before any update,
 * because update uses the bar that fill creates.
 */
package com.obmenix.isxc.widgetutils.browser;

import java.util.Observable;
import java.util.Observer;

import org.eclipse.jface.action.ContributionItem;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

public class ProgressBarContributionItem extends ContributionItem implements
		Observer {
	
	BrowserProgressObservable browserProgressObs;
	ProgressBar progressBar;
	
	public ProgressBarContributionItem(BrowserProgressObservable bpo) {
		browserProgressObs = bpo;
		bpo.addObserver(this);
	}
	
	/**
	 * Creates the progress bar for this ProgressBarContributionItem.
	 * <p>
	 * Creates a hidden ProgressBar with the style <code>SWT.NONE</code>.
	 * </p>
	 */
	private Control createControl(Composite parent) {
		progressBar = new ProgressBar(parent, SWT.NONE);
		progressBar.setVisible(false);
		return progressBar;
	}

	public final void fill(Composite parent) {
		createControl(parent);
	}

	public void fill(ToolBar parent, int index) {
		// A separator item can host an arbitrary control, and its 100 pixel width sets the bar's
		// size in the tool bar.
		ToolItem toolitem = new ToolItem(parent, SWT.SEPARATOR, index);
		Control control = createControl(parent);
		toolitem.setWidth(100);
		toolitem.setControl(control);
	}

	@Override
	public void update(Observable o, Object arg) {
		if(o instanceof BrowserProgressObservable) {
			browserProgressObs = (BrowserProgressObservable) o;
			// Visibility and selection both come from the observable, so the bar only shows the
			// state last stored there.
			progressBar.setVisible(browserProgressObs.isVisible());
			progressBar.setSelection(browserProgressObs.getSelection());
		}
	}
}
