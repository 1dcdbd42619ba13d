/*
 * Maps SWT browser load progress to a percentage on a shared BrowserProgressObservable: it is
 * shown when loading starts, and zeroed and hidden on completion or an unknown total.
 */
package com.obmenix.isxc.widgetutils.browser;

import org.eclipse.swt.browser.ProgressEvent;
import org.eclipse.swt.browser.ProgressListener;

public class HideOnCompleteProgressListener implements ProgressListener {
	
	BrowserProgressObservable bpo;
	
	public HideOnCompleteProgressListener(BrowserProgressObservable observable) {
		bpo = observable;
	}

	@Override
	public void changed(ProgressEvent event) {
		if (event.total != 0) {
			// Integer percentage, for example current 30 of total 120 gives 3000 / 120 = 25.
			int ratio = event.current * 100 / event.total;
			if (bpo.getSelection() <= 0) {
				bpo.setVisible(true);
			}
			bpo.setSelection(ratio);
			bpo.notifyObservers(bpo);
		} else {
			completed(event);
		}
		
	}

	@Override
	public void completed(ProgressEvent event) {
		bpo.setSelection(0);
		bpo.setVisible(false);
		bpo.notifyObservers(bpo);
	}
}
