package com.obmenix.varlib.model.devices;

/**
 * A monitoring appliance.
 */
public class Bot extends Device {

	private final String version;

	/**
	 * @param version the firmware version, such as V4_2_0
	 */
	public Bot(String type, WebLaunchProperty webLaunchProperty, String version) {
		super(type, webLaunchProperty);
		this.version = version;
	}

	public String getVersion() {
		return version;
	}
}
