/*
 * Adds one flag to Device, fixed at construction and read through supportsRestCameraPolling; type
 * and launch property pass straight to Device.
 */
package com.obmenix.varlib.model.devices;

/**
 * A sensor pod.
 */
public class Pod extends Device {

	private final boolean restCameraPolling;

	public Pod(String type, WebLaunchProperty webLaunchProperty, boolean restCameraPolling) {
		super(type, webLaunchProperty);
		this.restCameraPolling = restCameraPolling;
	}

	public boolean supportsRestCameraPolling() {
		return restCameraPolling;
	}
}
