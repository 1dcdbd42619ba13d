/*
 * Modal, resizable dialog that collects a target file path and a field delimiter for an export.
 * The Choose button opens a save FileDialog and appends .txt when the name lacks it. It then shows
 * the path in a read-only field and enables OK only while a path is chosen. Four radio buttons
 * choose semicolon (the default), comma, tab or space. okPressed turns the selection into the
 * delimiter string, which callers read with getFilename and getDelimiter after the dialog closes.
 */
package com.obmenix.isxc.widgetutils.export;

import com.obmenix.isxc.widgetutils.Messages;
import com.obmenix.isxc.widgetutils.WidgetUtils;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * A dialog to choose the delimiter in a file export.
 */
public class ChooseDelimiterExportDialog extends Dialog {

    /**
     * ALL_TXT filters the file dialog, and TXT is the suffix forced onto the chosen name.
     */
    private static final String ALL_TXT = "*.txt"; //$NON-NLS-1$
    private static final String TXT = ".txt"; //$NON-NLS-1$
    private static final String SPACE = " "; //$NON-NLS-1$
    private static final String TAB = "\t"; //$NON-NLS-1$
    private static final String COMMA = ","; //$NON-NLS-1$
    private static final String SEMICOLON = ";"; //$NON-NLS-1$
    private Composite parent;
    private Button commaButton;
    private Button semiColonButton;
    private Button tabButton;
    private Button spaceButton;
    /**
     * Seeds the file dialog and is replaced by its result, which is null if that dialog was
     * cancelled.
     */
    private String filename;
    /**
     * Stays null until OK is pressed.
     */
    private String delimiter;
    private Text fileText;

    /**
     * Constructor
     * 
     * @param parent
     */
    public ChooseDelimiterExportDialog(Shell parent) {
        // Starts with an empty file name.
        this(parent, ""); //$NON-NLS-1$
    }

    /**
     * Constructor
     * 
     * @param parent
     * @param filename
     */
    public ChooseDelimiterExportDialog(Shell parent, String filename) {
        super(parent);
        // Adds resizing and application modality to the default dialog shell style.
        setShellStyle(getShellStyle() | SWT.RESIZE | SWT.APPLICATION_MODAL);
        this.filename = filename;
    }

    /**
     * @see org.eclipse.jface.window.Window#configureShell(org.eclipse.swt.widgets.Shell)
     */
    @Override
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        newShell.setText(Messages.chooseExportSettingsTitle);
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        // Kept so the Choose listener can reach the shell for its FileDialog.
        this.parent = parent;
        Composite contents = new Composite(parent, SWT.NONE);
        contents.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        contents.setLayout(new GridLayout(1, false));

        Button chooseButton = new Button(contents, SWT.PUSH);
        chooseButton.setText(Messages.chooseButton);
        chooseButton.addSelectionListener(new SelectionListener() {

            public void widgetDefaultSelected(SelectionEvent e) {
                // Stub method
            }

            public void widgetSelected(SelectionEvent e) {
                FileDialog dialog = new FileDialog(ChooseDelimiterExportDialog.this.parent.getShell(), SWT.SAVE);
                // Makes the FileDialog ask for confirmation before overwriting an existing file.
                dialog.setOverwrite(true);
                String[] extensions = { ALL_TXT };
                dialog.setFilterExtensions(extensions);
                dialog.setFileName(filename);
                // A cancelled FileDialog returns null, which clears the earlier choice and
                // disables OK below. For example, "report" becomes "report.txt" and "data.csv"
                // becomes "data.csv.txt".
                filename = dialog.open();
                if (filename != null && !filename.endsWith(TXT)) {
                    filename += TXT;
                }
                if (filename != null) {
                    fileText.setText(filename);
                    getButton(IDialogConstants.OK_ID).setEnabled(true);
                } else {
                    getButton(IDialogConstants.OK_ID).setEnabled(false);
                }
            }
        });

        // Read-only, so only the Choose button sets the path.
        fileText = new Text(contents, SWT.BORDER | SWT.READ_ONLY);
        GridData gridData = new GridData(SWT.FILL, SWT.CENTER, true, false);
        gridData.widthHint = 300;
        fileText.setLayoutData(gridData);

        Label chooseDelimiterLabel = new Label(contents, SWT.NONE);
        chooseDelimiterLabel.setLayoutData(new GridData());
        chooseDelimiterLabel.setText(Messages.chooseDelimiterLabel);

        semiColonButton = new Button(contents, SWT.RADIO);
        semiColonButton.setLayoutData(new GridData());
        semiColonButton.setText(Messages.semicolonDelimiterLabel);
        // Radio buttons in the same composite exclude each other, so with semicolon preselected
        // exactly one delimiter is always chosen.
        semiColonButton.setSelection(true);

        commaButton = new Button(contents, SWT.RADIO);
        commaButton.setLayoutData(new GridData());
        commaButton.setText(Messages.commaDelimiterLabel);

        tabButton = new Button(contents, SWT.RADIO);
        tabButton.setLayoutData(new GridData());
        tabButton.setText(Messages.tabDelimiterLabel);

        spaceButton = new Button(contents, SWT.RADIO);
        spaceButton.setLayoutData(new GridData());
        spaceButton.setText(Messages.spaceDelimiterLabel);

        // Applies the shared tab highlighting to the dialog area.
        WidgetUtils.addTabHighlighting(parent);

        return contents;
    }

    @Override
    protected void okPressed() {
        if (semiColonButton.getSelection()) {
            delimiter = SEMICOLON;
        } else if (commaButton.getSelection()) {
            delimiter = COMMA;
        } else if (tabButton.getSelection()) {
            delimiter = TAB;
        } else if (spaceButton.getSelection()) {
            delimiter = SPACE;
        }
        super.okPressed();
    }

    /**
     * Getter method
     * 
     * @return the filename.
     */
    public String getFilename() {
        return filename;
    }

    /**
     * Getter method
     * 
     * @return the delimiter that was selected
     */
    public String getDelimiter() {
        return delimiter;
    }
    
    @Override
    protected Control createContents(Composite parent) {
        // The OK button exists only after super.createContents has built the button bar.
        Control result = super.createContents(parent);
        Button button = getButton(IDialogConstants.OK_ID);
        // the button will be visible because it was created in createContents, but won't be enabled until the user
        // selects a file to export
        button.setEnabled(false);
        return result;
    }    
}
