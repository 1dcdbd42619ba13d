/*
 * Contract for an Eclipse view that browses URLs, optionally with credentials and a device, plus
 * history, home, reload and external launch.
 */
package com.obmenix.isxc.widgetutils.browser;

import com.obmenix.varlib.model.devices.Device;

import java.net.URL;

import org.eclipse.ui.IViewPart;

public interface IBrowserViewPart extends IViewPart {

	public void go(URL url);

	public void go(URL url, String username, String password,
			Device launchedDevice);

	public boolean goBack();

	public boolean goForward();

	public void goHome();

	public void refresh();

	public void launchExternally();
}
