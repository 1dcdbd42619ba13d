/*
 * Checks the values that the plug-in's message class, resource bundle, locale names, colour
 * palette and priority comparator return. The tests are independent of each other. The only shared
 * helper is map, which turns the bundle's lists of pairs into maps so that the checks ignore list
 * order. UI.logged captures what the plug-in's Logger reports while a missing key is read.
 */
package com.obmenix.isxc.widgetutils.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.netbotz.util.Pair;
import com.obmenix.isxc.widgetutils.ColorPalette;
import com.obmenix.isxc.widgetutils.DirectResourceBundle;
import com.obmenix.isxc.widgetutils.LocaleStrings;
import com.obmenix.isxc.widgetutils.Messages;
import com.obmenix.isxc.widgetutils.PriorityComparator;
import com.obmenix.isxc.widgetutils.PriorityRunnable;
import com.obmenix.isxc.widgetutils.labelproviders.LocaleLabelProvider;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.junit.jupiter.api.Test;

/**
 * Messages, the resource bundle and the small helpers.
 */
public class ResourcesTest {

	/**
	 * Keys each pair by its first value. Collectors.toMap throws on a duplicate key or a null
	 * value, so either case fails the test instead of being hidden.
	 */
	private static Map<String, String> map(List<Pair<String, String>> pairs) {
		return pairs.stream().collect(Collectors.toMap(Pair::getFirst, Pair::getSecond));
	}

	@Test
	public void everyMessageIsLoaded() throws Exception {
		// getFields returns only public fields, inherited ones included, so non-public message
		// fields are not checked.
		for (Field field : Messages.class.getFields()) {
			if (Modifier.isStatic(field.getModifiers()) && field.getType() == String.class) {
				String message = (String) field.get(null);
				// The field name is passed as the failure message, so a failure names the unloaded
				// key.
				assertFalse(message.startsWith("NLS missing message"), field.getName());
			}
		}
		assertEquals("Page {1} of {0}", Messages.getString("pagexofx"));
		// An unknown key comes back wrapped in exclamation marks rather than as an exception.
		assertEquals("!nothing!", Messages.getString("nothing"));
	}

	@Test
	public void resourceBundleGivesStringsCountriesStatesAndPhoneTypes() {
		assertEquals("United States", DirectResourceBundle.getStringDirect("US.CCODE"));
		List<IStatus> logged = UI.logged(() -> assertEquals("", DirectResourceBundle.getStringDirect("XX.nothing")));
		// get(0) also fails the test if nothing was logged.
		assertEquals(IStatus.ERROR, logged.get(0).getSeverity());
		assertEquals(Map.of("US", "United States", "CA", "Canada", "FR", "France"), map(DirectResourceBundle.getCountries()));
		assertEquals(Map.of("MA", "Massachusetts", "RI", "Rhode Island", "TX", "Texas"), map(DirectResourceBundle.getStates("US")));
		assertEquals(Map.of("Work", "Work", "Home", "Home", "Mobile", "Mobile"), map(DirectResourceBundle.getPhoneTypes()));
	}

	@Test
	public void languagesAndLocalesHaveNames() {
		assertEquals("French", LocaleStrings.LANG_MAP.get("fr_FR"));
		assertEquals("English (metric)", LocaleStrings.LANG_MAP.get("en_GB"));
		LocaleLabelProvider labels = new LocaleLabelProvider();
		// Both sides use the JVM's default locale, so this holds whatever that locale is.
		assertEquals(Locale.FRANCE.getDisplayName(), labels.getText(Locale.FRANCE));
		assertEquals("Default", labels.getText("Default"));
		// A value that is neither a Locale nor a String gets no label.
		assertNull(labels.getText(42));
	}

	@Test
	public void paletteNamesAndBlendsColors() {
		ColorPalette palette = ColorPalette.getInstance();
		assertEquals(new RGB(79, 166, 0), palette.getRGB(ColorPalette.SCHNEIDER_MID_GREEN));
		Color green = palette.getColor(ColorPalette.SCHNEIDER_MID_GREEN);
		assertSame(green, palette.getColor(ColorPalette.SCHNEIDER_MID_GREEN));
		assertEquals(new RGB(79, 166, 0), green.getRGB());
		assertEquals(new java.awt.Color(26, 140, 190), palette.getAWTColor(ColorPalette.SCHNEIDER_MID_BLUE));
		// The expected values take, for each channel, the lower value plus 25 percent of the gap
		// to the higher one, whichever colour holds it. For black and white: 0 + 63.75, rounded to
		// 64. For the second pair: red 60 + 10 = 70, green 100 + 25 = 125, blue 0 + 63.75 = 64.
		assertEquals(new RGB(64, 64, 64), palette.getBlendedColor(new RGB(0, 0, 0), new RGB(255, 255, 255), 25).getRGB());
		assertEquals(new RGB(70, 125, 64), palette.getBlendedColor(new RGB(100, 200, 255), new RGB(60, 100, 0), 25).getRGB());
	}

	@Test
	public void priorityComparatorPutsLowerPrioritiesFirst() {
		List<PriorityRunnable> tasks = new ArrayList<>();
		for (int priority : new int[] { 5, 1, 3 }) {
			// Each anonymous task captures its own value, because the enhanced for loop gives a
			// fresh priority variable on each pass.
			tasks.add(new PriorityRunnable() {
				public void run() { }
				public int getPriority() { return priority; }
			});
		}
		tasks.sort(new PriorityComparator());
		assertEquals(List.of(1, 3, 5), tasks.stream().map(PriorityRunnable::getPriority).collect(Collectors.toList()));
	}
}
