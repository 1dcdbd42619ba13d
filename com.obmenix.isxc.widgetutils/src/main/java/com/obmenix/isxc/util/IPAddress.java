package com.obmenix.isxc.util;

/**
 * A dotted IPv4 address, compared numerically.
 */
public class IPAddress implements Comparable<IPAddress> {

	private final long value;

	/**
	 * @param address a dotted IPv4 address such as 10.0.0.1
	 * @throws IllegalArgumentException if the text is no IPv4 address
	 */
	public IPAddress(String address) {
		String[] octets = address.split("\\.", -1); //$NON-NLS-1$
		if (octets.length != 4) {
			throw new IllegalArgumentException(address);
		}
		long result = 0;
		for (String octet : octets) {
			if (!octet.matches("\\d{1,3}") || Integer.parseInt(octet) > 255) { //$NON-NLS-1$
				throw new IllegalArgumentException(address);
			}
			result = (result << 8) + Integer.parseInt(octet);
		}
		value = result;
	}

	@Override
	public int compareTo(IPAddress other) {
		return Long.compare(value, other.value);
	}
}
