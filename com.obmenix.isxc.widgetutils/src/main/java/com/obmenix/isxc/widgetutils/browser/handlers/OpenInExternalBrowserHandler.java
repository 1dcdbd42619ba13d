/*
 * Sends the page shown in the active browser view to an external browser through launchExternally,
 * if the active part of the active workbench page is a browser view.
 */
package com.obmenix.isxc.widgetutils.browser.handlers;

import com.obmenix.isxc.widgetutils.browser.IBrowserViewPart;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;

public class OpenInExternalBrowserHandler extends AbstractHandler {

    @Override
    public Object execute(ExecutionEvent event) throws ExecutionException {
        IWorkbenchPart viewPart = PlatformUI.getWorkbench()
                .getActiveWorkbenchWindow().getActivePage().getActivePart();
        // Any other active part makes the command do nothing, and the event argument is never
        // read.
        if (viewPart instanceof IBrowserViewPart) {
            IBrowserViewPart browserViewPart = (IBrowserViewPart) viewPart;
            browserViewPart.launchExternally();
        }
        return null;
    }

}
