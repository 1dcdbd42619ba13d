/*
 * Keeps a single process-wide table of named RGB values and hands out SWT colors, AWT colors and
 * blends built from them. The constructor fills the RGB table from the name constants and builds
 * two ordered name lists. getColor then creates each SWT Color lazily on first request and caches
 * it in colorDictionary, so repeated calls for the same name share one Color. Colors are created
 * on Display.getDefault(), and the cached ones are disposed only from finalize.
 */
package com.obmenix.isxc.widgetutils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;

public final class ColorPalette
{

	
	public static final String SCHNEIDER_WHITE           = "SCHNEIDER_WHITE";
	public static final String CUSTOM_LIGHT_GRAY         = "CUSTOM_LIGHT_GRAY";
	
	public static final String SCHNEIDER_DARK_GREEN      = "SCHNEIDER_DARK_GREEN";
	public static final String SCHNEIDER_MID_GREEN       = "SCHNEIDER_MID_GREEN";
	public static final String SCHNEIDER_LIGHT_GREEN     = "SCHNEIDER_LIGHT_GREEN";
	public static final String SCHNEIDER_LIGHTEST_BLUE   = "SCHNEIDER_FILTER_GREEN";
	
	public static final String SCHNEIDER_DARK_BLUE       = "SCHNEIDER_DARK_BLUE";
	public static final String SCHNEIDER_MID_BLUE        = "SCHNEIDER_MID_BLUE";
	public static final String SCHNEIDER_LIGHT_BLUE      = "SCHNEIDER_LIGHT_BLUE";
	
	public static final String SCHNEIDER_DARK_RED        = "SCHNEIDER_DARK_RED";
	public static final String SCHNEIDER_MID_RED         = "SCHNEIDER_MID_RED";
	public static final String SCHNEIDER_LIGHT_RED       = "SCHNEIDER_LIGHT_RED";
	
	public static final String SCHNEIDER_DARK_ORANGE     = "SCHNEIDER_DARK_ORANGE";
	public static final String SCHNEIDER_MID_ORANGE      = "SCHNEIDER_MID_ORANGE";
	public static final String SCHNEIDER_LIGHT_ORANGE    = "SCHNEIDER_LIGHT_ORANGE";
	
	public static final String SCHNEIDER_DARK_YELLOW     = "SCHNEIDER_DARK_YELLOW";
	public static final String SCHNEIDER_MID_YELLOW      = "SCHNEIDER_MID_YELLOW";
	public static final String SCHNEIDER_LIGHT_YELLOW    = "SCHNEIDER_LIGHT_YELLOW";
	
	public static final String SCHNEIDER_BLACK           = "SCHNEIDER_BLACK";
	public static final String SCHNEIDER_DARK_GREY       = "SCHNEIDER_DARK_GREY";
	public static final String SCHNEIDER_GRAY            = "SCHNEIDER_GRAY";
	public static final String SCHNEIDER_LIGHT_GRAY      = "SCHNEIDER_LIGHT_GRAY";
	public static final String SCHNEIDER_LIGHTER_GRAY    = "SCHNEIDER_LIGHTER_GRAY";
	public static final String SCHNEIDER_LIGHTEST_GRAY   = "SCHNEIDER_LIGHTEST_GRAY";
	
	/**
	 * Lazily filled cache of SWT colors keyed by name; entries are created by getColor and never
	 * removed.
	 */
	private final Map<String, Color> colorDictionary;
	/**
	 * Fixed name-to-RGB table filled once by initDefinedColors; every lookup method reads from it.
	 */
	private final Map<String, RGB> rgbDictionary;
	
	/**
	 * mainColors holds the four mid tones; colors holds fifteen names: the mid, then dark, then
	 * light tones of green, blue, red, orange and yellow, in that order.
	 */
	private final List<String> mainColors;
	private final List<String> colors;
	
	private static final ColorPalette INSTANCE;
	
	/**
	 * The instance is built once, when the class is initialized, so getInstance never returns
	 * null.
	 */
	static
	{
		INSTANCE = new ColorPalette();
	}
	 
	
	private ColorPalette()
	{
		colorDictionary = new HashMap<String,Color>();
		rgbDictionary = new HashMap<String,RGB>();
		// Must run before any lookup, since every getter reads rgbDictionary.
		initDefinedColors();
		
		mainColors = new ArrayList<String>();
		
		mainColors.add(SCHNEIDER_MID_GREEN);
		mainColors.add(SCHNEIDER_MID_BLUE);
		mainColors.add(SCHNEIDER_MID_RED);
		mainColors.add(SCHNEIDER_MID_ORANGE);
		
		colors = new ArrayList<String>();
		colors.add(SCHNEIDER_MID_GREEN);
		colors.add(SCHNEIDER_MID_BLUE);
		colors.add(SCHNEIDER_MID_RED);
		colors.add(SCHNEIDER_MID_ORANGE);
		colors.add(SCHNEIDER_MID_YELLOW);
		
		colors.add(SCHNEIDER_DARK_GREEN);
		colors.add(SCHNEIDER_DARK_BLUE);
		colors.add(SCHNEIDER_DARK_RED);
		colors.add(SCHNEIDER_DARK_ORANGE);
		colors.add(SCHNEIDER_DARK_YELLOW);
		
		colors.add(SCHNEIDER_LIGHT_GREEN);
		colors.add(SCHNEIDER_LIGHT_BLUE);
		colors.add(SCHNEIDER_LIGHT_RED);
		colors.add(SCHNEIDER_LIGHT_ORANGE);
		colors.add(SCHNEIDER_LIGHT_YELLOW);
	}
	
	private void initDefinedColors()
	{
		rgbDictionary.put(SCHNEIDER_WHITE, new RGB(255, 255, 255));
		rgbDictionary.put(CUSTOM_LIGHT_GRAY, new RGB(230, 230, 230));
		
		rgbDictionary.put(SCHNEIDER_DARK_GREEN, new RGB(0, 149, 48));
		rgbDictionary.put(SCHNEIDER_MID_GREEN, new RGB(79, 166, 0));
		rgbDictionary.put(SCHNEIDER_LIGHT_GREEN, new RGB(135, 210, 0));
		
		rgbDictionary.put(SCHNEIDER_DARK_BLUE, new RGB(27, 20, 100));
		rgbDictionary.put(SCHNEIDER_MID_BLUE, new RGB(26, 140, 190));
		rgbDictionary.put(SCHNEIDER_LIGHT_BLUE, new RGB(66, 180, 230));
		rgbDictionary.put(SCHNEIDER_LIGHTEST_BLUE, new RGB(191, 211, 233));
		
		rgbDictionary.put(SCHNEIDER_DARK_RED, new RGB(204, 0, 0));
		rgbDictionary.put(SCHNEIDER_MID_RED, new RGB(177, 0, 67));
		rgbDictionary.put(SCHNEIDER_LIGHT_RED,  new RGB(255, 102, 102));
		
		rgbDictionary.put(SCHNEIDER_DARK_ORANGE, new RGB(255, 102, 0));
		rgbDictionary.put(SCHNEIDER_MID_ORANGE, new RGB(204, 102, 0));
		rgbDictionary.put(SCHNEIDER_LIGHT_ORANGE, new RGB(251, 176, 59));
		
		rgbDictionary.put(SCHNEIDER_DARK_YELLOW, new RGB(255, 209, 0));
		rgbDictionary.put(SCHNEIDER_MID_YELLOW, new RGB(230, 179, 0));
		rgbDictionary.put(SCHNEIDER_LIGHT_YELLOW, new RGB(255, 255, 102));
		
		rgbDictionary.put(SCHNEIDER_BLACK, new RGB(0, 0, 0));
		rgbDictionary.put(SCHNEIDER_DARK_GREY, new RGB(60, 60, 60));
		rgbDictionary.put(SCHNEIDER_GRAY, new RGB(98, 100, 105));
		rgbDictionary.put(SCHNEIDER_LIGHT_GRAY, new RGB(159, 160, 164));
		rgbDictionary.put(SCHNEIDER_LIGHTER_GRAY, new RGB(189, 190, 194));
		rgbDictionary.put(SCHNEIDER_LIGHTEST_GRAY, new RGB(224, 225, 229));
	}
	
	public static ColorPalette getInstance()
	{
		return INSTANCE;
	}
	
	/**
	 * Returns the live list, not a copy, so changes made by a caller are seen by every other user
	 * of the singleton; the same holds for getColors.
	 */
	public List<String> getMainColors()
	{
		return mainColors;
	}
	
	public List<String> getColors()
	{
		return colors;
	}
	
	/**
	 * Example: the first call for the mid-blue name creates Color(26, 140, 190) and stores it, and
	 * later calls return that same object, so callers must not dispose it. An unknown name finds
	 * no RGB, and SWT rejects the resulting null with an IllegalArgumentException.
	 */
	public Color getColor(String colorName)
	{
		Color result = colorDictionary.get(colorName);
		
		if (result == null)
		{
			result = new Color(Display.getDefault(), rgbDictionary.get(colorName));
			colorDictionary.put(colorName, result);
		}
		
		return result;
	}
	
	public RGB getRGB(String colorName)
	{
		return rgbDictionary.get(colorName);
	}
	
	/**
	 * Builds a new AWT Color on each call; an unknown name throws a NullPointerException at
	 * rgb.red.
	 */
	public java.awt.Color getAWTColor(String colorName)
	{
		RGB rgb = rgbDictionary.get(colorName);
		return new java.awt.Color(rgb.red, rgb.green, rgb.blue);
	}
	
	/**
	 * Gets a blended color. For each RGB channel the result lies the
	 * specified percentage of the way from the lower of the two channel
	 * values to the higher one.
	 */
	public Color getBlendedColor(RGB startColor, RGB endColor, int percent)
	{
		// Each channel starts from the lower value, so swapping startColor and endColor gives the
		// same result. Example with dark green (0,149,48) and mid green (79,166,0) at 50 percent:
		// red 0 + round(39.5) = 40, green 149 + round(8.5) = 158, blue 0 + round(24) = 24. Percent
		// is not clamped, so values above 100 push a channel past the higher input.
		int r = Math.min(startColor.red, endColor.red) + 
		        Math.round(Math.abs(startColor.red - endColor.red) * (percent/100f));
		int g = Math.min(startColor.green, endColor.green) + 
		        Math.round(Math.abs(startColor.green - endColor.green) * (percent/100f));
		int b = Math.min(startColor.blue, endColor.blue) + 
		        Math.round(Math.abs(startColor.blue - endColor.blue) * (percent/100f));
		
		// The blended Color is not stored in colorDictionary, so it is neither shared nor disposed
		// by this class.
		return new Color(Display.getDefault(), r, g, b);
	}
	
	@Override
	protected void finalize() throws Throwable 
	{
		// Disposes only the colors cached by getColor; colors from getBlendedColor are not tracked
		// here.
		for (Color color : colorDictionary.values())
			color.dispose();
		
		super.finalize();
	}
	
}
