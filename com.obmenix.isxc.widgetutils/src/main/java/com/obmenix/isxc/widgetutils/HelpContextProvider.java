/*
 * Keeps a map from component ids to help context ids for lookup, plus a parent object that is
 * stored and returned but not used by the lookups.
 */
package com.obmenix.isxc.widgetutils;

import java.util.HashMap;
import java.util.Map;

/**
 * Provides context help ids that help Java Help understand what topic you want it to display.
 *
 */
public class HelpContextProvider 
{

	private Object parent;
	private final HashMap<String,String> contextMap;
	
	public HelpContextProvider(Object parent)
	{
		this.parent = parent;
		contextMap = new HashMap<String,String>();
	}
	
	public Object getParent()
	{
		return parent;
	}
	
	public void setParent(Object parent)
	{
		this.parent = parent;
	}
	
	public Map<String, String> getContexts()
	{
		// Returns the live map, so callers' changes alter this provider's mappings.
		return this.contextMap;
	}
	
	public void putContext(String componentId, String contextId)
	{
		this.contextMap.put(componentId, contextId);
	}
	
	public String getContext(String componentId)
	{
		return this.contextMap.get(componentId);
	}
	
	public void removeContext(String componentId)
	{
		this.contextMap.remove(componentId);
	}
	
}
