package com.obmenix.isxc.widgetutils;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.internal.dialogs.FilteredPreferenceDialog;

/**
 * Static helpers only; the private constructor keeps the class from being instantiated.
 */
public final class HelpUtils 
{
	
	private HelpUtils()
	{
	}
	
	/**
	 * Iterates through the control tree to find any Text items and adds a help
	 * listener to them that forwards the help request to the dialog's tree.
	 */
	public static void addHelpListenerToText(Control[] children, final FilteredPreferenceDialog dialog) 
	{		
		// Walks the tree depth-first. A Text is not searched further, and any other non-Composite
		// control is skipped.
		for (Control child : children) 
		{
			if (child instanceof Text) 
			{
				child.addListener(SWT.Help, new Listener() 
				{
					@Override
					public void handleEvent(Event event) 
					{
						// A fresh empty Event is sent, so the tree's help listeners never see the
						// fields of the original event.
						dialog.getTreeViewer().getTree().notifyListeners(SWT.Help, new Event());
					}
				});
			} 
			else if(child instanceof Composite)
			{
				addHelpListenerToText(((Composite) child).getChildren(), dialog);
			}
		}
	}

}
