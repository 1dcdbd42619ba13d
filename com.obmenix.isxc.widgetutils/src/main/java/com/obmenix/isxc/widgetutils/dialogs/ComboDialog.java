/*
 * Shows a dialog with an optional wrapped message and an editable drop-down listing the keys of
 * the values map, and reports the chosen value after OK. The map works as label-to-value: the
 * initial value is shown as a key that maps to it, and on OK a typed or picked key is turned back
 * into its value, while any other non-empty text is returned as typed. OK is enabled only while
 * the combo text is non-empty.
 */
package com.obmenix.isxc.widgetutils.dialogs;

import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

@SuppressWarnings("restriction")
public class ComboDialog extends Dialog {

	private final String title;
	private final String message;
	private final String initialValue;
	private String selectedValue;
	private final Map<String, String> values;

	private Button okButton;
	private Combo valuesCombo;

	public ComboDialog(Shell parentShell, String dialogTitle,
			String dialogMessage, Map<String, String> values, String initialValue) {
		super(parentShell);
		this.title = dialogTitle;
		this.message = dialogMessage;
		this.values = values;
		this.initialValue = initialValue;
	}	

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.dialogs.Dialog#okPressed()
	 */
	@Override
	protected void okPressed() {
		// Empty text leaves selectedValue unchanged; with the map {Red -> r}, the text Red yields
		// r and the text blue yields blue.
		if (!valuesCombo.getText().isEmpty()) {
			if (values.containsKey(valuesCombo.getText())) {
				selectedValue = values.get(valuesCombo.getText());
			} else {
				selectedValue = valuesCombo.getText();
			}
		}
		super.okPressed();
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		if (title != null) {
			shell.setText(title);
		}
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		okButton = createButton(parent, IDialogConstants.OK_ID,
				IDialogConstants.OK_LABEL, true);
		createButton(parent, IDialogConstants.CANCEL_ID,
				IDialogConstants.CANCEL_LABEL, false);
		// JFace creates the dialog area before the button bar, so valuesCombo already exists here
		// and any initial text decides OK's starting state.
		okButton.setEnabled(!valuesCombo.getText().isEmpty());
		valuesCombo.setFocus();
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite) super.createDialogArea(parent);
		if (message != null) {
			Label label = new Label(composite, SWT.WRAP);
			label.setText(message);
			GridData data = new GridData(GridData.GRAB_HORIZONTAL
					| GridData.GRAB_VERTICAL | GridData.HORIZONTAL_ALIGN_FILL
					| GridData.VERTICAL_ALIGN_CENTER);
			data.widthHint = convertHorizontalDLUsToPixels(IDialogConstants.MINIMUM_MESSAGE_AREA_WIDTH);
			label.setLayoutData(data);
			label.setFont(parent.getFont());
		}

		valuesCombo = new Combo(composite, SWT.DROP_DOWN);
		GridData gridData = new GridData(SWT.FILL, SWT.CENTER, true, false);
		valuesCombo.setLayoutData(gridData);

		for (String key : values.keySet()) {
			valuesCombo.add(key);
		}

		valuesCombo.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				// The setText calls below fire this listener before the button bar exists, while
				// okButton is still null.
				if (okButton != null && !okButton.isDisposed()) {
					okButton.setEnabled(!valuesCombo.getText().isEmpty());
				}
			}
		});
		if (initialValue != null) {
		  // When several keys share the value, the first key in the map's iteration order is
		  // shown; a value that is not in the map is shown as raw text.
		  if (values.containsValue(initialValue)){
        Iterator<Entry<String, String>> iterator = values.entrySet().iterator();
        while (iterator.hasNext()) {
          Entry<String, String> entry = iterator.next();
          if (initialValue.equals(entry.getValue())) {
            valuesCombo.setText(entry.getKey());
            break;
          }
        }
		  } else {
		    valuesCombo.setText(initialValue);
		  }
		}

		applyDialogFont(composite);

		return composite;
	}

	protected Button getOkButton() {
		return okButton;
	}

	public String getInitialValue() {
		return this.initialValue;
	}

	/**
	 * Stays null if OK was never pressed, for example after Cancel.
	 */
	public String getSelectedValue() {
		return selectedValue;
	}

}
