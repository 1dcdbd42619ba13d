package com.obmenix.isxc.widgetutils;

import com.obmenix.isxc.logging.Logger;
import com.netbotz.util.Pair;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.MissingResourceException;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

/**
 * Wrapper class for ResourceBundle that provides a function which gets strings directly
 * from the resource bundle file and getting countries and states directly from the resource file.
 *
 */
@SuppressWarnings("serial")
public class DirectResourceBundle extends PropertyResourceBundle 
{
	private static final String BUNDLE_NAME = "com.obmenix.isxc.widgetutils.resource";
	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);
	private static final Logger LOGGER = Logger.getInstance();
	private static final String EMPTY_STRING = "";
	
	public DirectResourceBundle(InputStream input) throws IOException 
	{
		super(input);
	}
	
	public static String getStringDirect( String key )
	{
		try
		{
			return RESOURCE_BUNDLE.getString(key);
		}
		catch (MissingResourceException exception)
		{
			LOGGER.logError(exception.getKey() + " could not be located in the resource bundle.", exception);
			return EMPTY_STRING;
		}
	}
	
	/**
	 * Gets a List of state names and keys from the resource bundle
	 * that are localized to the specified country code.
	 */
	public static List<Pair<String,String>> getStates(String countryCode)
	{
		List<Pair<String,String>> states = new ArrayList<Pair<String,String>>();
		
		@SuppressWarnings("rawtypes")
		Enumeration e = RESOURCE_BUNDLE.getKeys();
		while(e.hasMoreElements())
		{
			String key = (String) e.nextElement();
			
			if (key.length() == 5 && key.endsWith("." + countryCode))
			{
				String value = RESOURCE_BUNDLE.getString(key);
				key = key.replace("." + countryCode, "");
				states.add(new Pair<String,String>(key, value));
			}
		
		}
		
		return states;
	}
	
	/**
	 * Gets a List of names and keys from the resource bundle
	 * that provide a localized country name.
	 */
	public static List<Pair<String,String>> getCountries()
	{
		List<Pair<String,String>> countries = new ArrayList<Pair<String,String>>();
		
		@SuppressWarnings("rawtypes")
		Enumeration e = RESOURCE_BUNDLE.getKeys();
		while(e.hasMoreElements())
		{
			String key = (String) e.nextElement();
			
			if (key.length() == 8 && key.endsWith(".CCODE"))
			{
				String value = RESOURCE_BUNDLE.getString(key);
				key = key.replace(".CCODE", "");
				countries.add(new Pair<String,String>(key, value));
			}
		
		}
		
		return countries;
	}
	
	/**
	 * Gets a List of phone type names and keys from the resource bundle
	 */
	public static List<Pair<String,String>> getPhoneTypes()
	{
		List<Pair<String,String>> phoneTypes = new ArrayList<Pair<String,String>>();
		
		@SuppressWarnings("rawtypes")
		Enumeration e = RESOURCE_BUNDLE.getKeys();
		while(e.hasMoreElements())
		{
			String key = (String) e.nextElement();
			
			if (key.endsWith(".PhoneType"))
			{
				String value = RESOURCE_BUNDLE.getString(key);
				key = key.replace(".PhoneType", "");
				phoneTypes.add(new Pair<String,String>(key, value));
			}
		
		}
		
		return phoneTypes;
	}
}
