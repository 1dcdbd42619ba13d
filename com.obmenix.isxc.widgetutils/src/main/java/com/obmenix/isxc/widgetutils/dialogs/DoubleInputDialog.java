/*
 * Asks for two text values in one modal dialog, each with an optional label and an optional
 * validator. Every edit in either field runs validateInput. It shows the first failing message and
 * enables OK only when there is no message. createDialogArea builds the fields, and
 * createButtonsForButtonBar runs afterwards and fills in the initial values. So those values are
 * checked once the OK button exists, and invalid starting text opens with OK disabled. When the
 * dialog closes, getValue1 and getValue2 return the entered text after OK, or null after Cancel.
 */
package com.obmenix.isxc.widgetutils.dialogs;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.resource.StringConverter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class DoubleInputDialog extends Dialog {

	private final String title;
	private final String labelValue1;
	private final String labelValue2;
	/**
	 * Holds the initial text until a button is pressed, then the entered text or null.
	 */
	private String value1;
	private String value2;
	private final IInputValidator validator1;
	private final IInputValidator validator2;

	private Button okButton;
	private Text text1;
	private Text text2;
	private Text errorMessageText;
	/**
	 * Kept so that a message set before the widgets exist is shown once the dialog area is built.
	 */
	private String errorMessage;

	public DoubleInputDialog(Shell parentShell, String dialogTitle,
			String dataLabel1, String initialValue1, IInputValidator validator1,
			String dataLabel2, String initialValue2, IInputValidator validator2) {
		super(parentShell);
		this.title = dialogTitle;
		this.labelValue1 = dataLabel1;
		this.labelValue2 = dataLabel2;
		this.validator1 = validator1;
		this.validator2 = validator2;

		// A null initial value becomes "", so the dialog opens with an empty field and a getter
		// called before any button press returns "" rather than null.
		if (initialValue1 == null) {
			value1 = "";
		} else {
			value1 = initialValue1;
		}
		if (initialValue2 == null){
		  value2= "";
		} else {
		  value2 = initialValue2;
		}
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.Dialog#buttonPressed(int)
	 */
	@Override
	protected void buttonPressed(int buttonId) {
		// The text must be read before super.buttonPressed closes the dialog, because closing
		// disposes the Text widgets.
		if (buttonId == IDialogConstants.OK_ID) {
			value1 = text1.getText();
			value2 = text2.getText();
		} else {
			value1 = null;
			value2 = null;
		}
		super.buttonPressed(buttonId);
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
		// Setting the text fires the modify listeners. Because the OK button already exists at
		// this point, a validator that rejects the initial value disables OK straight away.
		text1.setFocus();
		if (value1 != null) {
			text1.setText(value1);
			text1.selectAll();
		}
		if (value2 != null){
		  text2.setText(value2);
		}
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite) super.createDialogArea(parent);
		if (labelValue1 != null) {

			Label label = new Label(composite, SWT.WRAP);
			label.setText(labelValue1);
			GridData data = new GridData(GridData.GRAB_HORIZONTAL
					| GridData.GRAB_VERTICAL | GridData.HORIZONTAL_ALIGN_FILL
					| GridData.VERTICAL_ALIGN_CENTER);
			data.widthHint = convertHorizontalDLUsToPixels(IDialogConstants.MINIMUM_MESSAGE_AREA_WIDTH);
			label.setLayoutData(data);
			label.setFont(parent.getFont());
		}

		text1 = new Text(composite, getInputTextStyle());
		text1.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		text1.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				validateInput();
			}
		});

		// This label is always created, without the null check used for the first one, so
		// dataLabel2 must be non-null for SWT to accept it as label text.
		Label label = new Label(composite, SWT.WRAP);
		label.setText(labelValue2);
		GridData data = new GridData(GridData.GRAB_HORIZONTAL
				| GridData.GRAB_VERTICAL | GridData.HORIZONTAL_ALIGN_FILL
				| GridData.VERTICAL_ALIGN_CENTER);
		data.widthHint = convertHorizontalDLUsToPixels(IDialogConstants.MINIMUM_MESSAGE_AREA_WIDTH);
		label.setLayoutData(data);
		label.setFont(parent.getFont());

		text2 = new Text(composite, getInputTextStyle());
		text2.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		text2.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				validateInput();
			}
		});

		// Place to put error message text.
		errorMessageText = new Text(composite, SWT.READ_ONLY | SWT.WRAP);
		errorMessageText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		errorMessageText.setBackground(errorMessageText.getDisplay()
				.getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
		// Set the error message text
		setErrorMessage(errorMessage);

		applyDialogFont(composite);

		return composite;
	}

	protected Button getOkButton() {
		return okButton;
	}

	protected Text getText1() {
		return text1;
	}

	protected Text getText2() {
		return text2;
	}

	protected IInputValidator getValidator1() {
		return validator1;
	}

	protected IInputValidator getValidator2() {
		return validator2;
	}

	public String getValue1() {
		return value1;
	}

	public String getValue2() {
		return value2;
	}

	protected void validateInput() {
		String errorMessage = null;
		if (validator1 != null) {
			errorMessage = validator1.isValid(text1.getText());
		}
		// The second field is checked only if the first passes. If both are invalid, only the
		// first validator's message is shown.
		if (validator2 != null && errorMessage == null) {
			errorMessage = validator2.isValid(text2.getText());
		}
		// important not to treat "" (blank error) the same as null
		// (no error)
		setErrorMessage(errorMessage);
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
		// Before the area exists or after disposal, only the field is updated.
		if (errorMessageText != null && !errorMessageText.isDisposed()) {
			// A null message shows a blank two-line placeholder, which keeps room for an error
			// without showing one.
			errorMessageText.setText(errorMessage == null ? " \n " //$NON-NLS-1$
					: errorMessage);
			// A whitespace-only message hides the text area but still counts as an error for the
			// OK button. For example, "" hides the text and also disables OK.
			boolean hasError = errorMessage != null
					&& (StringConverter.removeWhiteSpaces(errorMessage))
							.length() > 0;
			errorMessageText.setEnabled(hasError);
			errorMessageText.setVisible(hasError);
			errorMessageText.getParent().update();
			// Access the ok button by id.
			Button button = getButton(IDialogConstants.OK_ID);
			if (button != null) {
				button.setEnabled(errorMessage == null);
			}
		}
	}

	/**
	 * Subclasses can override this to change the style of both input fields.
	 */
	protected int getInputTextStyle() {
		return SWT.SINGLE | SWT.BORDER;
	}
	
}
