/*
 * Turns an observable error list into wizard page state: the constructor registers the page on its
 * own list, so each change notification runs update, which blocks completion and shows an error
 * while errors exist, else clears it.
 */
package com.obmenix.isxc.widgetutils;

import java.util.Collection;
import java.util.Observable;
import java.util.Observer;

import org.eclipse.jface.wizard.WizardPage;

public abstract class ErrorMessagingWizardPage extends WizardPage implements Observer
{
	private final ObservableErrorList errorList;
	
	public ErrorMessagingWizardPage(String pageName)
	{
		super(pageName);
		errorList = new ObservableErrorList();
		errorList.addObserver(this);
	}
	
	public ObservableErrorList getErrorList()
	{
		return errorList;
	}
	
	@Override
	public void update(Observable observable, Object arg) 
	{
		if (errorList.getErrors().size() > 0)
		{
			Collection<String> values = errorList.getErrors().values();
			Object[] array = values.toArray();
			// Shows only one error: whichever value the map's values() iterates first.
			postMessage(true, (String) array[0]);
		}
		else
		{
			postMessage(false, null);
		}
	}
	
	private void postMessage(boolean isError, String errorMessage)
	{
		if (isError)
		{
			setPageComplete(false);
			setErrorMessage(errorMessage);
		}
		else
		{
			setErrorMessage(null);
			setPageComplete(true);
		}
	}
	
}
