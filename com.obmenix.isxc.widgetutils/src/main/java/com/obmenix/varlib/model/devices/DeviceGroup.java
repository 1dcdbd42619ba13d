package com.obmenix.varlib.model.devices;

/**
 * A group of devices.
 */
public class DeviceGroup {

	private final String label;
	private final boolean unassigned;

	/**
	 * @param unassigned true for the group of devices that belong to no other group
	 */
	public DeviceGroup(String label, boolean unassigned) {
		this.label = label;
		this.unassigned = unassigned;
	}

	public String getLabel() {
		return label;
	}

	public boolean isUnassigned() {
		return unassigned;
	}
}
