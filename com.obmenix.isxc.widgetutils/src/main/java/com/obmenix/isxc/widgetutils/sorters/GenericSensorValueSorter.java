package com.obmenix.isxc.widgetutils.sorters;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;

import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.Viewer;

/**
 * A generic sorter for comparing Sensor Value strings.
 * 
 */
public class GenericSensorValueSorter extends AbstractInvertableViewerSorter {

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
	public GenericSensorValueSorter(final ILabelProvider labelProvider) {
		super();
		this.labelProvider = labelProvider;
	}

	@Override
	public int compare(final Viewer viewer, Object e1, Object e2) {
		String str1 = this.labelProvider.getText(e1);
		String str2 = this.labelProvider.getText(e2);

		// Each label is read as a value, a space, then a unit (for example "12.5 deg C").
		return compareUnitsValue(str1.trim(), str2.trim());
	}

	/**
	 * Private Utility method to compare "Value + Units".
	 * 
	 * @param value1
	 *            The one Value Unit to compare.
	 * @param value2
	 *            The other Value Unit to compare.
	 * @return 0 if equal. A negative value if value2 is greater, a positive
	 *         value if value1 is greater.
	 */
	private int compareUnitsValue(final String value1, final String value2) {
		// Limit 2 keeps multi-word units whole: "12.5 deg C" splits into "12.5" and "deg C".
		String[] split1 = value1.split(" ", 2);
		String[] split2 = value2.split(" ", 2);
		int unitsType = 0;

		if ((split1.length == 2) && (split2.length == 2)) {
			// Compare units type strings. If different, we're done.
			unitsType = collator.compare(split1[1].trim(), split2[1].trim());
		} else {
			// Less units is less.
			if (split1.length < split2.length) {
				return -1;
			} else if (split1.length > split2.length) {
				return 1;
			}
		}

		if (unitsType != 0) {
			return unitsType;
		} else {
			// We Have the same length array and the same Units, so compare the
			// values.
			NumberFormat nf = new DecimalFormat();
			double units1;
			try {
				// If this works, then we have a decimal type.
				units1 = nf.parse(split1[0]).doubleValue();
				double units2 = nf.parse(split2[0]).doubleValue();
				if (units1 == units2) {
					return 0;
				} else {
					return (units1 > units2) ? 1 : -1;
				}
			} catch (ParseException e) {
				// Not numeric, fall back to a string comparison.
			}
			// Non-numeric values fall back to comparing the whole trimmed labels.
			return strCompare(value1, value2);
		}
	}

	/**
	 * Private Utility method to perform a string comparison.
	 * 
	 * @param str1
	 *            String to compare.
	 * @param str2
	 *            String to compare.
	 * @return 0 if equal. A negative value if str2 is greater, a positive
	 *         value if str1 is greater; empty strings sort last.
	 */
	private int strCompare(final String str1, final String str2) {
		// Empty strings sort after non-empty ones, and non-empty strings compare
		// case-insensitively.
		if ((str1 == null) || str1.isEmpty()) {
			return ((str2 == null) || str2.isEmpty()) ? 0 : 1;
		} else if ((str1 != null) && ((str2 == null) || str2.isEmpty())) {
			return -1;
		} else {
			return collator.compare(str1.toLowerCase(), str2.toLowerCase());
		}
	}

}
