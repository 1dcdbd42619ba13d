package com.obmenix.isxc.widgetutils.views;

import com.obmenix.isxc.widgetutils.ColorPalette;
import com.obmenix.isxc.widgetutils.Messages;

import java.util.ArrayList;
import java.util.Collection;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * This class supports a filter text control and clear button.
 * <p>
 * The client that uses this class registers a {@link ICountableContentProvider}, a {@link StructuredViewer} and a
 * {@link ICustomViewerFilter}.
 * <p>
 * The {@link ICountableContentProvider} reports the number of items shown and the total number of items.
 * The number shown vs. the total is indicated in this class's total label.
 */
public class CustomViewerFilterBar extends Composite implements IChangeListener {

    /**
     * Debounce delay for typing, in milliseconds.
     */
    private final static int DELAY_BEFORE_ACTIVE = 1000; // 1000 = one second

    /**
     * Shared descriptor. Each bar creates its own image from it and disposes that image with the
     * widget.
     */
    private final static ImageDescriptor CLEAR = AbstractUIPlugin.imageDescriptorFromPlugin("com.obmenix.isxc.widgetutils",
            "resources/images/Undo.png");
    private Image clearIcon;

    private ICustomViewerFilter viewFilter;

    private StyledText filterText;

    private StructuredViewer viewer;

    private Label itemsShownLabel;

    private ICountableContentProvider contentProvider;

    private final Composite parent;

    private Button clearFilterButton;

    private Color filterColor;

    private String labelFormat = Messages.itemsShownLabel;

    private Combo filterColumnCombo;

    private ModifyListener modifylistener;

    /**
     * When false, runFilter skips filtering but still notifies the filter bar listeners.
     */
    private boolean canRunFilter;

    /**
     * True while the field holds text, as set by key release, clearText, clear and
     * setTextForFilter.
     */
    private boolean isActive;

    private final Collection<IFilterBarListener> listeners;

    /**
     * Setup the filter bar UI and layout
     *
     * @param parent
     *        the parent
     * @param style
     *        the style for the underlying {@link Composite}
     */
    public CustomViewerFilterBar(Composite parent, int style) {
        super(parent, style);

        this.parent = parent;
        this.listeners = new ArrayList<IFilterBarListener>();
        this.canRunFilter = true;

        setupLayout();
        createContents();
    }

    private void setupLayout() {
        // Four columns: search label, filter text, clear button and item count label.
        GridLayout gridLayout = new GridLayout(4, false);
        gridLayout.verticalSpacing = 2;
        gridLayout.horizontalSpacing = 2;
        gridLayout.marginWidth = 0;
        setLayout(gridLayout);

        GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, false);
        gridData.heightHint = 30;
        setLayoutData(gridData);
    }

    private void createContents() {
        Label filterLabel = new Label(this, SWT.NONE);
        filterLabel.setText(Messages.searchLabel);

        filterText = new StyledText(this, SWT.SEARCH | SWT.ICON_CANCEL | SWT.SINGLE | SWT.BORDER);
        filterText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
        ColorPalette cp = ColorPalette.getInstance();
        RGB widgetRGB = cp.getRGB(ColorPalette.SCHNEIDER_MID_GREEN);
        RGB listRGB = PlatformUI.getWorkbench().getDisplay().getSystemColor(SWT.COLOR_LIST_BACKGROUND).getRGB();
        // Background used while a filter is entered; it is disposed in dispose().
        filterColor = cp.getBlendedColor(widgetRGB, listRGB, 75);

        filterText.addKeyListener(new KeyListener() {
            @Override
            public void keyPressed(KeyEvent e) {
                // Enter runs the filter at once instead of waiting for the debounce timer.
                if (filterText.isFocusControl() && (e.character == SWT.CR)) {
                    runFilter();
                } else {
                    // Keyword styling is rebuilt on every key press: all styles are cleared, then
                    // each AND, NOT and OR occurrence is bolded.
                    filterText.setStyleRange(null);
                    String text = filterText.getText();
                    if (text.contains(Messages.AND) || text.contains(Messages.OR) || text.contains(Messages.NOT)) {
                        if (text.contains(Messages.AND)) {
                            styleKeyword(Messages.AND, text);
                        }
                        if (text.contains(Messages.NOT)) {
                            styleKeyword(Messages.NOT, text);
                        }
                        if (text.contains(Messages.OR)) {
                            styleKeyword(Messages.OR, text);
                        }
                    } else {
                        filterText.setStyleRange(null);
                    }
                }
            }

            private void styleKeyword(String keyword, String text) {
                // With the leading space, an index found in the padded text equals the keyword's
                // offset in the original. For example, "a AND b" becomes " a AND b", " AND " is
                // found at 2, and "AND" starts at 2 in the original. A keyword is styled only once
                // a space follows it.
                text = " " + text; // so a keyword at the beginning is matched too
                for (int pointer = 0; pointer < text.length();) {
                    int startIndex = text.indexOf(" " + keyword + " ", pointer);
                    if (startIndex < 0) {
                        break;
                    }
                    int length = keyword.length();
                    // Moves past this keyword so the next search starts after it.
                    pointer = startIndex + length;

                    StyleRange sr = new StyleRange(startIndex, length, filterText.getForeground(), filterText.getBackground(),
                            SWT.BOLD);

                    // Each call adds a range; earlier ranges stay until setStyleRange(null).
                    filterText.setStyleRange(sr);
                }
            }

            @Override
            public void keyReleased(KeyEvent e) {
                // Runs on key release so the button, background and active flag reflect the text
                // after the key took effect.
                if (filterText.getText().isEmpty()) {
                    clearFilterButton.setEnabled(false);
                    filterText.setBackground(PlatformUI.getWorkbench().getDisplay().getSystemColor(SWT.COLOR_LIST_BACKGROUND));
                    isActive = false;
                } else {
                    filterText.setBackground(filterColor);
                    clearFilterButton.setEnabled(true);
                    isActive = true;
                }
            }
        });
        modifylistener = new ModifyListener() {
            private int searchCounter = 0;

            @Override
            public void modifyText(ModifyEvent e) {
                // Each edit schedules a timer, and only the timer that returns the count to 0
                // filters. For example, typing "abc" within a second queues three timers, and only
                // the third runs the filter.
                searchCounter++;
                Display.getCurrent().timerExec(DELAY_BEFORE_ACTIVE, new Runnable() {

                    /**
                     * Update the search results and decrement the 'searchCounter'.
                     * If the searchCounter is greater than 0 we must not apply the filter because the search text is
                     * still updated by the user.
                     * If the searchCounter == 0 the user has finished updating the search text and then apply filter.
                     * If viewer is not set, do not fail as it may be set shortly after the filter bar is setup
                     */
                    @Override
                    public void run() {
                        if (--searchCounter == 0) {
                            if (viewer == null || viewer.getControl() == null || viewer.getControl().isDisposed()) {
                                return;
                            }
                            runFilter(); // update the results
                        }
                    }
                });
            }
        };
        filterText.addModifyListener(modifylistener);

        clearFilterButton = new Button(this, SWT.PUSH);
        clearIcon = CLEAR.createImage();
        // The icon is released when this composite is disposed.
        addDisposeListener(new DisposeListener() {
            @Override
            public void widgetDisposed(DisposeEvent e) {
                clearIcon.dispose();
            }
        });
        clearFilterButton.setText(Messages.clearLabel);
        clearFilterButton.setImage(clearIcon);
        clearFilterButton.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
        clearFilterButton.setEnabled(!filterText.getText().isEmpty());
        clearFilterButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                clear();
            }
        });

        itemsShownLabel = new Label(this, SWT.PUSH);
        GridData gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
        itemsShownLabel.setAlignment(SWT.RIGHT);
        itemsShownLabel.setLayoutData(gd);
    }

    public void setLabelFormat(String format) {
        this.labelFormat = format;
    }

    /**
     * Returns the filter column combo, or <code>null</code> if this feature is not enabled.
     *
     * @return the filter column combo or <code>null</code>
     */
    public Combo getCombo() {
        return filterColumnCombo;
    }

    /**
     * @see org.eclipse.swt.widgets.Composite#dispose()
     */
    @Override
    public void dispose() {
        filterColor.dispose();
        super.dispose();
    }

    /**
     * Sets the filter.
     *
     * @param viewFilter
     *        the new filter
     */
    public void setFilter(ICustomViewerFilter viewFilter) {
        this.viewFilter = viewFilter;
    }

    /**
     * Gets the item shown label count
     *
     * @return the label showing the item count
     */
    public Label getItemShownLabel() {
        return itemsShownLabel;
    }

    /**
     * Sets the content provider and registers to be notified when its count changes
     *
     * @param contentProvider
     *        the contentProvider for this provider
     */
    public void setContentProvider(ICountableContentProvider contentProvider) {
        this.contentProvider = contentProvider;
        // Registers this bar so countChanged keeps the item count label current.
        this.contentProvider.addChangeListener(this);
    }

    /**
     * The <code>Viewer</code> for this filter bar to interact with
     *
     * @param viewer
     *        the {@link StructuredViewer} that this filter bar will be used on to filter
     */
    public void setViewer(StructuredViewer viewer) {
        this.viewer = viewer;
    }

    /**
     * Perform the filter with the filter text
     */
    public void runFilter() {
        if (canRunFilter() && viewFilter != null && viewer != null) {
            String filterString = filterText.getText();
            int chosenColumnIndex = -1;

            if (filterColumnCombo != null) {
                int columnIndex = filterColumnCombo.getSelectionIndex();
                // Combo entry 0, or no selection, gives a null name. No header matches null, so
                // the index stays -1 and all columns are searched.
                String columnName = columnIndex > 0 ? filterColumnCombo.getItem(columnIndex) : null;

                // Only tree viewers get a column; for other viewers the filter keeps its previous
                // column index.
                if (viewer instanceof TreeViewer) {
                    Tree tree = ((TreeViewer) viewer).getTree();
                    for (int i = 0; i < tree.getColumnCount(); i++) {
                        TreeColumn column = tree.getColumn(i);
                        if (column.getText().equals(columnName)) {
                            chosenColumnIndex = i;
                            break;
                        }
                    }

                    viewFilter.setColumn(chosenColumnIndex);
                }
            }

            viewFilter.setFilterText(filterString);

            // The filter text is stored even when the refresh is skipped because the workbench is
            // not running or the control is gone.
            if (PlatformUI.isWorkbenchRunning() && (viewer != null && viewer.getControl() != null && !viewer.getControl().isDisposed())) {
                BusyIndicator.showWhile(Display.getDefault(), new Runnable() {
                    @Override
                    public void run() {
                        contentProvider.setTextFilter(viewFilter); // needed to update the count of items shown and total label
                        viewer.refresh();
                    }
                });
                // Expands the tree so matches inside collapsed branches are visible.
                if (!filterText.getText().isEmpty()) {
                    if (viewer instanceof TreeViewer) {
                        ((TreeViewer) viewer).expandAll();
                    }
                }
                if (parent instanceof ICustomViewerFilterBarNotify) {
                    ((ICustomViewerFilterBarNotify) parent).doFilterCompleteAction();
                }
            }
        }
        // Listeners are notified on every call, including when filtering was skipped.
        for (IFilterBarListener listener : listeners) {
            listener.filterRun();
        }
    }

    private boolean canRunFilter() {
        return canRunFilter;
    }

    public void setRunFilterBarFilter(boolean run) {
        this.canRunFilter = run;
    }

    public void setFilterData(String key, Object value) {
        filterText.setData(key, value);
    }

    /**
     * Gets the viewFilter.
     *
     * @return the viewFilter
     */
    public ICustomViewerFilter getViewFilter() {
        return viewFilter;
    }

    /**
     * Gets the filterText.
     *
     * @return the filterText
     */
    public StyledText getFilterText() {
        return filterText;
    }

    /**
     * Gets the viewer.
     *
     * @return the viewer
     */
    public StructuredViewer getViewer() {
        return viewer;
    }

    /**
     * Gets the contentProvider.
     *
     * @return the contentProvider
     */
    public ICountableContentProvider getContentProvider() {
        return contentProvider;
    }

    /**
     * Updates the text to indicate how many items are shown
     */
    @Override
    public void countChanged(int newCount, int numberShownIfNotFiltered, int totalCount) {
        if (PlatformUI.isWorkbenchRunning()) {
            if (itemsShownLabel != null && !itemsShownLabel.isDisposed()) {
                // {0} is the number shown and {1} the total count.
                itemsShownLabel.setText(NLS.bind(labelFormat, new Object[] {
                        Integer.valueOf(newCount), Integer.valueOf(totalCount)
                }));
                itemsShownLabel.getParent().layout(); // change in label can cause layout change
            }
        }
    }

    /**
     * Add a listener to this filter bar that uses it
     *
     * @param listener
     */
    public void addFilterBarListener(IFilterBarListener listener) {
        // Adding the same listener twice has no effect.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeFilterBarListener(IFilterBarListener listener) {
        listeners.remove(listener);
    }

    /**
     * check if the filter is active
     *
     * @return true if the filter field contains filter text
     */
    public boolean isFilterActive() {
        return isActive;
    }

    /**
     * Clears the text in the filter field.
     */
    public void clearText() {
        // The modify listener stays attached, so clearing the text reruns the filter after the
        // debounce delay rather than immediately.
        filterText.setText(""); //$NON-NLS-1$
        clearFilterButton.setEnabled(false);
        filterText.setBackground(PlatformUI.getWorkbench().getDisplay().getSystemColor(SWT.COLOR_LIST_BACKGROUND));
        isActive = false;
    }

    /**
     * Clears filter.
     */
    public void clear() {
        // This setText has already fired the modify listener, so a debounced run follows a second
        // later in addition to the immediate one below.
        filterText.setText("");
        clearFilterButton.setEnabled(false);
        filterText.setBackground(PlatformUI.getWorkbench().getDisplay().getSystemColor(SWT.COLOR_LIST_BACKGROUND));
        // Detached so the filter run below is not counted as a user edit.
        filterText.removeModifyListener(modifylistener);
        runFilter(); // remove any existing filtering
        filterText.addModifyListener(modifylistener);
        isActive = false;
    }

    /**
     * Sets text in the filter field and sets the {@link StyledText} as if the text was entered manually. Use this method when a filter is to
     * be set programmatically.
     * <p>
     * This leaves the appearance of the {@link StyledText} such that it appears it contained an active filter. The {@link #runFilter()} method
     * is also invoked, this will fire the filter as well as updating the views particular to this implementation.
     *
     * @param text
     */
    public void setTextForFilter(String text) {
        // setText fires the modify listener, so the filter also runs again after the debounce
        // delay.
        filterText.setText(text);
        filterText.setBackground(filterColor);
        clearFilterButton.setEnabled(true);
        runFilter();
        // Set after runFilter, so listeners called during filterRun still see the previous
        // isFilterActive value.
        isActive = true;
    }
}
