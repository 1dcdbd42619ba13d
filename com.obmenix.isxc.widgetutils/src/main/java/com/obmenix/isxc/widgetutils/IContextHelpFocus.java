package com.obmenix.isxc.widgetutils;

/**
 * Forces the current context help to utilize the context information of the
 * implemented preference page so it can display the right help page dependent
 * on the current selected tree context.
 *
 */
public interface IContextHelpFocus 
{

	/**
	 * Sets focus of the parent shell to the current page and throws
	 * help request.
	 */
	abstract void setInitialFocus();
	
}
