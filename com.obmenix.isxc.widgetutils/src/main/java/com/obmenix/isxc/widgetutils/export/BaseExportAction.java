/*
 * Exports the rows of a table or tree viewer to a delimited text file, with each cell quoted.
 * exportTable recreates the file and runs a forked, cancelable progress task. That task builds the
 * header row on the UI thread through the subclass's exportHeaders, removes the trailing delimiter
 * and writes the header. writeItems then formats each data item on the UI thread with
 * printColumnData and writes it as one line. Subclasses supply the header text, the character
 * encoding and the column display order. I/O and task errors are logged and not rethrown.
 */
package com.obmenix.isxc.widgetutils.export;

import com.obmenix.isxc.logging.Logger;
import com.obmenix.isxc.widgetutils.Messages;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.util.Collection;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.CellLabelProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;

/**
 * Base action for exporting data to a file.
 */
public abstract class BaseExportAction extends Action {
    /**
     * Rows end with the platform line separator.
     */
    protected static final String NEWLINE = System.getProperty("line.separator"); //$NON-NLS-1$
    /**
     * Cells are wrapped in quotes, and quotes inside a cell are doubled.
     */
    protected static final String QUOTE = "\""; //$NON-NLS-1$
    protected final ColumnViewer viewer;
    protected final IViewerExportProvider tep;

    /**
     * Constructor
     * 
     * @param viewer
     * @param tep
     */
    public BaseExportAction(ColumnViewer viewer, IViewerExportProvider tep) {
        this.viewer = viewer;
        this.tep = tep;
    }

    /**
     * exportTable exports table data using an action to delegate the data preparation and export string building.
     */
    public void exportTable(final String filename, final String exportDelimiter) {
        File exportFile = new File(filename);
        // An old file is deleted so createNewFile can succeed; if createNewFile returns false,
        // nothing is exported.
        if (exportFile.exists()) {
            exportFile.delete();
        }
        try {
            if (exportFile.createNewFile()) {
                ProgressMonitorDialog pmd = new ProgressMonitorDialog(PlatformUI.getWorkbench()
                        .getActiveWorkbenchWindow().getShell());
                // fork=true runs the task off the UI thread and cancelable=true lets the user stop
                // it between rows.
                pmd.run(true, true, new IRunnableWithProgress() {
                    // These fields belong to the runnable so the syncExec block and the rest of
                    // run can share them.
                    int[] columnOrder;
                    final StringBuilder exportFileString = new StringBuilder();
                    BufferedWriter writer = null;

                    @Override
                    public void run(final IProgressMonitor monitor) throws InvocationTargetException,
                            InterruptedException {
                        // The item count sets the total work for the progress monitor, one unit
                        // per item.
                        Collection tableItems = tep.getData();
                        monitor.beginTask(Messages.BaseExportAction_exportData, tableItems.size());

                        // Widgets can only be read on the UI thread, so the header is built there;
                        // syncExec blocks until it is done.
                        Display.getDefault().syncExec(new Runnable() {
                            @Override
                            public void run() {
                                columnOrder = getColumnOrder();
                                // add header row
                                exportHeaders(exportDelimiter, exportFileString, columnOrder);
                            }
                        });

                        // Removes only one character, so the delimiter must be one character long;
                        // for example "\"A\";\"B\";" becomes "\"A\";\"B\"".
                        exportFileString.deleteCharAt(exportFileString.lastIndexOf(exportDelimiter));
                        exportFileString.append(NEWLINE);
                        try {
                            // Opening a FileOutputStream on the path truncates the file just
                            // created and writes in the subclass's encoding.
                            writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(filename),
                                    getEncoding()));
                            writer.write(exportFileString.toString());
                            // With no items, the file holds only the header row.
                            if (tableItems != null && !tableItems.isEmpty()) {
                                writeItems(exportDelimiter, monitor, tableItems, writer);
                            }
                            writer.flush();
                            writer.close();
                        } catch (UnsupportedEncodingException e) {
                            Logger.getInstance().logError(null, e);
                        } catch (IOException e) {
                            Logger.getInstance().logError(null, e);
                        } finally {
                            // The finally block closes the writer when an exception skipped the
                            // close above; closing an already closed BufferedWriter has no effect.
                            if (writer != null) {
                                try {
                                    writer.close();
                                } catch (IOException e) {
                                    Logger.getInstance().logError(null, e);
                                }
                            }
                        }
                    }
                });
            }
        } catch (IOException ioe) {
            Logger.getInstance().logError(null, ioe);
        } catch (InvocationTargetException e) {
            Logger.getInstance().logError(null, e);
        } catch (InterruptedException e) {
            Logger.getInstance().logError(null, e);
        }
    }

    /**
     * Appends one quoted cell and a delimiter for each visible column in the given order. Columns
     * with zero width (hidden) and columns whose provider is not a ColumnLabelProvider are skipped
     * entirely. A null text still gets its delimiter, so it leaves an empty cell. For example, the
     * text a"b becomes "a""b" followed by the delimiter.
     */
    protected void printColumnData(Object dce, int[] columnOrder, StringBuilder exportFileString, String exportDelimiter) {
        for (int i = 0; i < columnOrder.length; i++) {
            boolean isVisible = true;

            if (viewer instanceof TreeViewer) {
                isVisible = ((TreeViewer) viewer).getTree().getColumn(columnOrder[i]).getWidth() != 0;
            } else if (viewer instanceof TableViewer) {
                isVisible = ((TableViewer) viewer).getTable().getColumn(columnOrder[i]).getWidth() != 0;
            }

            if (isVisible) {
                CellLabelProvider labelProvider = viewer.getLabelProvider(columnOrder[i]);
                if (labelProvider instanceof ColumnLabelProvider) {
                    if (((ColumnLabelProvider) labelProvider).getText(dce) != null) {
                        exportFileString.append(QUOTE).append(((ColumnLabelProvider) labelProvider).getText(dce)
                                .replace(QUOTE, QUOTE + QUOTE)).append(QUOTE);
                    }
                    exportFileString.append(exportDelimiter);
                }
            }
        }
    }

    /**
     * Implementations must follow each header with a delimiter, because exportTable strips only
     * the last one.
     */
    protected abstract void exportHeaders(final String exportDelimiter, final StringBuilder exportFileString,
            int[] columnOrder);

    /**
     * Override to determine which text encoding to use for this particular export
     * 
     * @return the name of the charset to write the file with
     */
    protected abstract String getEncoding();

    /**
     * Writes one line per item and checks for cancellation before each one. On cancel it flushes
     * and returns, which leaves a partial file with the rows written so far. The column order is
     * read again for every row, inside the UI-thread block.
     */
    protected void writeItems(final String exportDelimiter, final IProgressMonitor monitor,
            Collection tableItems, final BufferedWriter writer) throws IOException {
        for (final Object dce : tableItems) {
            if (monitor.isCanceled()) {
                writer.flush();
                return;
            }

            Display.getDefault().syncExec(new Runnable() {
                @Override
                public void run() {
                    StringBuilder export = new StringBuilder();
                    printColumnData(dce, getColumnOrder(), export, exportDelimiter);
                    // Drops the trailing delimiter left by printColumnData before ending the line.
                    export.deleteCharAt(export.lastIndexOf(exportDelimiter));
                    export.append(NEWLINE);
                    
                    try {
                        writer.write(export.toString());
                    } catch (IOException e) {
                        Logger.getInstance().logError(null, e);
                    }
                }
            });
            // One unit per item, matching the total given to beginTask.
            monitor.worked(1);
        }
    }

    /**
     * Returns column indices in display order; callers invoke it on the UI thread.
     */
    protected abstract int[] getColumnOrder();
}
