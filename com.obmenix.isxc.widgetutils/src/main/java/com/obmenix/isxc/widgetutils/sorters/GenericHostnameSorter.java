package com.obmenix.isxc.widgetutils.sorters;

import java.text.Collator;
import java.util.Locale;

import org.eclipse.jface.util.Util;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.Viewer;

/**
 * A Generic Text Sorter for hostnames.
 * 
 * 
 */
public class GenericHostnameSorter extends AbstractInvertableViewerSorter {

	/**
	 * The backing label provider.
	 */
	private final ILabelProvider labelProvider;

	/**
	 * Default constructor.
	 * 
	 * @param labelProvider
	 *            The backing label provider.
	 */
	public GenericHostnameSorter(final ILabelProvider labelProvider) {
		super();
		this.labelProvider = labelProvider;
	}

	@Override
	public int compare(final Viewer viewer, Object e1, Object e2) {
		String str1 = this.labelProvider.getText(e1);
		String str2 = this.labelProvider.getText(e2);
		// Null labels become empty strings, which never split into four parts and so take the
		// string sort.
		if (str1 == null) {
			str1 = "";
		}
		if (str2 == null) {
			str2 = "";
		}

		return compareIpAddress(str1, str2);
	}

	/**
	 * Private Utility method to compare IP Addresses.
	 * 
	 * @param ipAddress1
	 *            The one IPAddress to compare.
	 * @param ipAddress2
	 *            The other IPAddress to compare.
	 * @return 0 if equal, a negative value if ipAddress2 is greater, a
	 *         positive value if ipAddress1 is greater.
	 */
	private static int compareIpAddress(final String ipAddress1,
			final String ipAddress2) {
		String[] split1 = ipAddress1.split("\\.");
		String[] split2 = ipAddress2.split("\\.");
		int compare = 0;

		if ((split1.length == 4) && (split2.length == 4)) {
			// Compare each part
			for (int i = 0; i < 4; i++) {
				long value1;
				try {
					value1 = Long.parseLong(split1[i]);
				} catch (NumberFormatException e) {
					// -1 marks a non-numeric part. At the first such part, the non-numeric side
					// sorts after the numeric one.
					value1 = -1;
				}
				long value2;
				try {
					value2 = Long.parseLong(split2[i]);
				} catch (NumberFormatException e) {
					value2 = -1;
				}
				if ((value1 == -1) || (value2 == -1)) {
					if ((value1 == -1) && (value2 != -1)) {
						// value1 is greater
						compare = 1;
						break;
					} else if ((value1 != -1) && (value2 == -1)) {
						// value2 is greater
						compare = -1;
						break;
					} else {
						// Neither are valid numbers, so do a String sort
						compare = Collator.getInstance().compare(ipAddress1,
								ipAddress2);
						break;
					}
				} else {
					compare = Util.compare(value1, value2);
					if (compare != 0) {
						break;
					}
				}
			}

		} else {
			// Not both in dotted four-part form, so do a String sort
			compare = Collator.getInstance().compare(
					ipAddress1.toLowerCase(Locale.getDefault()),
					ipAddress2.toLowerCase(Locale.getDefault()));
		}
		return compare;
	}

}
