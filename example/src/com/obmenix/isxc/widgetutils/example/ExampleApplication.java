/*
 * Starts an Eclipse workbench with one window, sets that window's size and title, and opens it on
 * a perspective that shows only the devices view.
 */
package com.obmenix.isxc.widgetutils.example;

import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.eclipse.ui.application.WorkbenchAdvisor;
import org.eclipse.ui.application.WorkbenchWindowAdvisor;

/**
 * The example's application and its perspective: one workbench window that shows the devices view.
 */
public class ExampleApplication implements IApplication, IPerspectiveFactory {

	private static final String PERSPECTIVE_ID = "com.obmenix.isxc.widgetutils.example.perspective"; //$NON-NLS-1$

	@Override
	public Object start(IApplicationContext context) {
		// The display must exist before the workbench runs, and the finally block disposes of it
		// however the workbench ends.
		Display display = PlatformUI.createDisplay();
		try {
			int returnCode = PlatformUI.createAndRunWorkbench(display, new WorkbenchAdvisor() {
				@Override
				public String getInitialWindowPerspectiveId() {
					return PERSPECTIVE_ID;
				}

				@Override
				public WorkbenchWindowAdvisor createWorkbenchWindowAdvisor(IWorkbenchWindowConfigurer configurer) {
					configurer.setInitialSize(new Point(900, 500));
					configurer.setTitle("ISXC Widget Utilities Example"); //$NON-NLS-1$
					return new WorkbenchWindowAdvisor(configurer);
				}
			});
			// A restart return code from the workbench becomes EXIT_RESTART, and every other code
			// becomes EXIT_OK.
			return returnCode == PlatformUI.RETURN_RESTART ? EXIT_RESTART : EXIT_OK;
		} finally {
			display.dispose();
		}
	}

	@Override
	public void stop() {
		// syncExec runs the close on the display's UI thread.
		PlatformUI.getWorkbench().getDisplay().syncExec(() -> PlatformUI.getWorkbench().close());
	}

	@Override
	public void createInitialLayout(IPageLayout layout) {
		layout.setEditorAreaVisible(false);
		// With the editor area hidden, a ratio of 1.0 gives the standalone devices view the whole
		// page.
		layout.addStandaloneView(DevicesView.ID, true, IPageLayout.LEFT, 1.0f, layout.getEditorArea());
	}
}
