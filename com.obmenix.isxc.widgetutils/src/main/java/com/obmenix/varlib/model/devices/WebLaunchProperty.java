package com.obmenix.varlib.model.devices;

/**
 * How the web pages of a device are launched.
 */
public class WebLaunchProperty {

	private final boolean forceExternal;

	/**
	 * @param forceExternal true if the device must be launched in an external browser
	 */
	public WebLaunchProperty(boolean forceExternal) {
		this.forceExternal = forceExternal;
	}

	public boolean isForceExternal() {
		return forceExternal;
	}
}
