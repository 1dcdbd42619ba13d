package com.obmenix.varlib.model.devices;

/**
 * A monitored device.
 */
public class Device {

	private final String type;
	private final WebLaunchProperty webLaunchProperty;

	/**
	 * @param type the device type, such as "Data Center Expert Server"
	 * @param webLaunchProperty how the device's web pages are launched
	 */
	public Device(String type, WebLaunchProperty webLaunchProperty) {
		this.type = type;
		this.webLaunchProperty = webLaunchProperty;
	}

	public String getType() {
		return type;
	}

	public WebLaunchProperty getWebLaunchProperty() {
		return webLaunchProperty;
	}
}
