/*
 * Exports the viewer's table as delimited text. It opens a dialog prefilled with the default file
 * name from tep, and only when the user confirms with both a file name and a delimiter does it
 * pass them to the inherited exportTable. Subclasses decide which headers are written and in what
 * column order. getEncoding picks the character set of the output from the JVM default locale.
 */
package com.obmenix.isxc.widgetutils.export;

import com.obmenix.isxc.widgetutils.Messages;

import java.util.Locale;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.ui.PlatformUI;

/**
 * A TXT Export action that exports a table to a file. A dialog is presented for the user to pick the delimiter. See
 * subclasses for exportHeaders() and getColumnOrder().
 */
public abstract class AbstractBaseExportTxtAction extends BaseExportAction {

    /**
     * Set from tep again on every run, so each dialog starts with the provider's current default
     * name.
     */
    private String defaultFilename;

    /**
     * Constructor
     * 
     * @param viewer
     * @param tep
     */
    public AbstractBaseExportTxtAction(ColumnViewer viewer, IViewerExportProvider tep) {
        super(viewer, tep);
        setId("com.obmenix.isxc.reports.ui.exportsensorhistorytabletxtaction"); //$NON-NLS-1$
        setText(Messages.exportTXTLabel);
    }

    @Override
    public void run() {
        defaultFilename = tep.getDefaultFileName();
        ChooseDelimiterExportDialog fileDialog = new ChooseDelimiterExportDialog(PlatformUI.getWorkbench()
                .getActiveWorkbenchWindow().getShell(), defaultFilename);
        // Cancelling or closing the dialog skips the export entirely.
        if (fileDialog.open() == IDialogConstants.OK_ID) {
            String filename = fileDialog.getFilename();
            String delimiter = fileDialog.getDelimiter();
            // A missing file name or delimiter also skips the export, so exportTable never
            // receives null for either.
            if (filename != null && delimiter != null) {
                exportTable(filename, delimiter);
            }
        }
    }

    @Override
    protected abstract void exportHeaders(String exportDelimiter, StringBuilder exportFileString, int[] columnOrder);

    @Override
    protected abstract int[] getColumnOrder();
    
    @Override
    protected String getEncoding() {
        String encoding = "windows-1252"; //$NON-NLS-1$
        Locale defaultLocale = Locale.getDefault();
        // Korean, Japanese, Chinese or Russian languages get UTF-8 and every other locale gets
        // windows-1252; for example ja_JP matches on language "ja" and gives UTF-8, while en_US
        // falls through to windows-1252.
        if (defaultLocale.equals(Locale.KOREA) || defaultLocale.equals(Locale.JAPANESE)
                || defaultLocale.equals(Locale.CHINESE) || defaultLocale.getLanguage()
                .equalsIgnoreCase("ko") || defaultLocale.getLanguage().equalsIgnoreCase("ja") || defaultLocale.getLanguage().equalsIgnoreCase("zh") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                || defaultLocale.getLanguage().equalsIgnoreCase("ru")) { //$NON-NLS-1$
            encoding = "UTF-8"; //$NON-NLS-1$
        }
        return encoding;
    }
}
