/*
 * Exports the viewer's table as comma-separated values. It opens a save dialog filtered to *.csv
 * and prefilled with tep's default file name, and adds a .csv suffix when the chosen name lacks
 * one. It then calls the inherited exportTable with a comma delimiter. Subclasses supply headers
 * and column order, while getEncoding maps the default locale to a regional legacy code page.
 */
package com.obmenix.isxc.widgetutils.export;

import com.obmenix.isxc.widgetutils.Messages;

import java.util.Locale;

import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.ui.PlatformUI;

/**
 * A CSV Export action that exports a table to a file. See subclasses for exportHeaders() and getColumnOrder().
 */
public abstract class AbstractExportCSVAction extends BaseExportAction {

    private static final String ALL_CSV = "*.csv"; //$NON-NLS-1$
    private static final String CSV = ".csv"; //$NON-NLS-1$

    /**
     * Constructor
     * 
     * @param viewer
     * @param tep
     */
    public AbstractExportCSVAction(ColumnViewer viewer, IViewerExportProvider tep) {
        super(viewer, tep);
        setId("com.obmenix.isxc.reports.ui.exportsensorhistorytablecsvaction"); //$NON-NLS-1$
        setText(Messages.exportCSVLabel);
    }

    @Override
    public void run() {
        FileDialog fileDialog = new FileDialog(PlatformUI
                .getWorkbench().getActiveWorkbenchWindow().getShell(), SWT.SAVE);
        // With overwrite on, the dialog asks the user to confirm before an existing file is
        // replaced.
        fileDialog.setOverwrite(true);
        String[] extensions = { ALL_CSV };
        fileDialog.setFilterExtensions(extensions);
        fileDialog.setFileName(tep.getDefaultFileName());
        // Null here means the user cancelled, and nothing is exported.
        String filename = fileDialog.open();
        // The suffix check is case-sensitive: "report" becomes "report.csv", and "data.CSV"
        // becomes "data.CSV.csv".
        if (filename != null && !filename.endsWith(CSV)) {
            filename += CSV;
        }
        if (filename != null) {
            exportTable(filename, ","); //$NON-NLS-1$
        }
    }

    @Override
    protected String getEncoding() {
        String encoding = "windows-1252"; //$NON-NLS-1$
        Locale defaultLocale = Locale.getDefault();
        // Branches are tested in order and the first match wins: Korean gives x-IBM949, Japanese
        // gives Shift_JIS, Chinese gives GB2312, Russian gives windows-1251, and anything else
        // keeps windows-1252; for example zh_CN yields GB2312.
        if (defaultLocale.getLanguage().equalsIgnoreCase("ko") || Locale.getDefault().equals(Locale.KOREA)) { //$NON-NLS-1$
            encoding = "x-IBM949"; //$NON-NLS-1$
        } else if (defaultLocale.getLanguage().equalsIgnoreCase("ja") || Locale.getDefault().equals(Locale.JAPANESE)) { //$NON-NLS-1$
            encoding = "Shift_JIS"; //$NON-NLS-1$
        } else if (defaultLocale.getLanguage().equalsIgnoreCase("zh") || Locale.getDefault().equals(Locale.CHINESE)) { //$NON-NLS-1$
            encoding = "GB2312"; //$NON-NLS-1$
        } else if (defaultLocale.getLanguage().equalsIgnoreCase("ru")) { //$NON-NLS-1$
            encoding = "windows-1251"; //$NON-NLS-1$
        }
        return encoding;
    }
}
