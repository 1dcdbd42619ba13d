/*
 * Supplies localized UI strings from the messages bundle in two ways. The static initializer has
 * NLS assign each public static String field the value of the bundle key spelled exactly like the
 * field, so callers read plain fields such as Messages.searchLabel. getString instead looks up a
 * key at call time in a separately loaded ResourceBundle with the same base name, for keys chosen
 * at runtime.
 */
package com.obmenix.isxc.widgetutils;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.eclipse.osgi.util.NLS;

public final class Messages extends NLS {
	private static final String BUNDLE_NAME = "com.obmenix.isxc.widgetutils.messages"; //$NON-NLS-1$
	/**
	 * Loaded eagerly when the class initializes; if no bundle exists for this base name, getBundle
	 * throws MissingResourceException and class initialization fails, so every field access fails
	 * with it.
	 */
	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle
			.getBundle(BUNDLE_NAME);

	/**
	 * No instances: all state is static.
	 */
	private Messages() {
	}

	/**
	 * Each field name is its bundle key, so renaming a field, including names spelled like
	 * seperator or lanugageRussian, means renaming the key in the properties files too.
	 */
	public static String searchLabel;

	public static String clearLabel;

	public static String last12Hours;

	public static String last6Hours;

	public static String lastDay;

	public static String lastHour;

	public static String lastMonth;

	public static String lastMonthForReal;

	public static String lastWeek;

	public static String thisDay;

	public static String thisMonth;

	public static String thisWeek;

	public static String relativeDateLabel;

	public static String rangedateLabel;

	public static String startDateLabel;

	public static String endDateLabel;

	public static String chooseDateLabel;
	
	public static String dateRangeInvalidErrorMessage;
	
	public static String goToFirstPage;
	
	public static String goToLastPage;
	
	public static String goToNextPage;
	
	public static String goToPreviousPage;
	
	public static String pagexofx;
	
	public static String exportCSVLabel;
	
	public static String exportTXTLabel;
	
	public static String chooseExportSettingsTitle;
	
	public static String chooseButton;
	
	public static String chooseDelimiterLabel;
	
	public static String semicolonDelimiterLabel;
	
	public static String commaDelimiterLabel;
	
	public static String tabDelimiterLabel;
	
	public static String spaceDelimiterLabel;
	
	public static String typeFilterText;
	
	public static String seperator;
	
	public static String timeValue_days;
	
	public static String timeValue_hours;
	
	public static String timeValue_minutes;
	
	public static String timeValue_months;
	
	public static String timeValue_lessThanASecond;
	
	public static String timeValue_seconds;
	
	public static String timeValue_years;

	public static String scheduling;
	
	public static String scheduledDays;
	
	public static String scheduledTime;
	
	public static String selectWeekDay;
	
	public static String passwordsMustMatch;
	
	public static String verify;
	
	public static String stringTooShort;
	
	public static String badIpMessage;
	
	public static String badIntegerMessage;
	
	public static String badPortMessage;
	
	public static String avPathTestFailedMessage;

	public static String avPathTestBadVersionMsg;

	public static String avPathTestFailedTitle;
	
	public static String NOT;
	
	public static String OR;
	
	public static String AND;
	
	public static String itemsShownLabel;
	
	public static String selectColumnsDialogTitle;
	
	public static String selectColumnsTooltipText;
	
	public static String selectColumnsDialogText;
	
	public static String atLeastOneColumnSelectedMessage;
	
	public static String BaseExportAction_exportData;
	
	public static String otherCategoryId;

	public static String tooManyColumnsPicked;

	public static String languageEnglish;

	public static String languageEnglishMetric;

	public static String languageJapanese;

	public static String languageSimplifiedChinese;

	public static String lanugageRussian;

	public static String languageFrench;

	public static String languageKorean;

	public static String languagePortugueseBr;

	public static String languageSpanish;

	public static String languageItalian;

	public static String languageGerman;

	public static String proclamationButtonDefaultHandlerText;

	public static String proclamationDialogDismiss;

	public static String proclamationDialogExitButton;

    static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * Looks up key in the bundle for the default locale at call time; a missing key yields the key
	 * wrapped in exclamation marks, for example "!fooLabel!" for fooLabel, so the gap shows in the
	 * UI instead of throwing.
	 */
	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			// The char '!' joined with the String key gives string concatenation, not numeric
			// addition, because one operand is a String.
			return '!' + key + '!';
		}
	}
}
