/*
 * Builds a resizable column chooser dialog that stacks one scrolling group per contributed column
 * category, plus a catch-all group for columns with no category, and drops categories that no
 * column uses. Subclasses fill the groups with buttons in createButtons and store the choice in
 * saveCheckedColumnSettings, which runs before the dialog closes on OK. Every button in buttonList
 * shares one selection listener that records minimum and maximum selection errors in errorList.
 * The dialog observes that list: on each notification it shows the first error and disables OK, or
 * clears the message and enables OK.
 */
package com.obmenix.isxc.widgetutils.dialogs;

import com.obmenix.isxc.widgetutils.Messages;
import com.obmenix.isxc.widgetutils.ObservableErrorList;
import com.obmenix.isxc.widgetutils.readers.ColumnCategoryReader;
import com.obmenix.isxc.widgetutils.views.columns.ColumnInfo;
import com.obmenix.isxc.widgetutils.views.columns.ColumnsInfo;
import com.obmenix.isxc.widgetutils.views.columns.IColumnCategory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

/**
 * Stacked Category column chooser
 *
 */
public abstract class AbstractBaseColumnChooserDialog extends TitleAreaDialog implements Observer {

  public static final String RESTORED_WIDTH = "restoredWidth";

  /**
   * Used both as the title of the group for uncategorized columns and as that group's key in
   * groupControls.
   */
  protected static final String OTHER_CATEGORY_ID = Messages.otherCategoryId;

  /**
   * Key under which the too-many-columns error is stored in errorList; the listener adds and
   * removes the error by this same key.
   */
  public static final String MAX_SELECTED_ERROR = "MAX_COUNT_ERROR";

  private static final String MIN_SELECTED_ERROR = "MIN_COLUMNS_SELECTED";

  protected final ColumnViewer viewer;
  protected final Collection<ColumnInfo> columns;

  protected Collection<IColumnCategory> categories;
  /**
   * Check buttons keyed by an id the subclass chooses; createButtons must fill this map before
   * createDialogArea attaches the validation listener, and close detaches the listener from each
   * entry.
   */
  protected final Map<String, Button> buttonList = new HashMap<String, Button>();
  /**
   * Columns whose category is null, gathered in the constructor; when this set is non-empty, an
   * extra group is built for them.
   */
  protected Collection<ColumnInfo> otherColumns = new HashSet<ColumnInfo>();
  /**
   * Maps a category id, or OTHER_CATEGORY_ID, to the three-column content composite inside that
   * category's scrolled group, where createButtons can place buttons.
   */
  protected Map<String, Composite> groupControls = new HashMap<String, Composite>();

  protected final ObservableErrorList errorList = new ObservableErrorList();

  /**
   * Upper limit on checked buttons; null means no upper limit is checked.
   */
  private final Integer maxValue;
  private ValidateSelectionListener selectedListener;

  /**
   * @param parentShell
   */
  public AbstractBaseColumnChooserDialog(Shell parentShell, ColumnViewer viewer, Collection<ColumnInfo> columns) {
    this(parentShell, viewer, columns, null);
  }



  /**
   * @param parentShell
   * @param maxSelection
   */
  public AbstractBaseColumnChooserDialog(Shell parentShell, ColumnViewer viewer, Collection<ColumnInfo> columns,
      Integer maxSelection) {
    super(parentShell);
    setShellStyle(getShellStyle() | SWT.RESIZE);
    this.maxValue = maxSelection;
    this.viewer = viewer;
    this.columns = columns;
    // The uncategorized set and the pruned category list must be ready here, before
    // createDialogArea builds one group per entry.
    categories = ColumnCategoryReader.getContributedColumnCategories();
    initializeDefaultCategory(columns);
    removeUnusedCategories(columns, categories);
    // Registering as observer lets notifications from errorList reach update, which drives the
    // message area and the OK button.
    errorList.addObserver(this);
  }

  /*
   * Searches throught all the columns to make find the columns that are not
   * assigned to a category
   */
  private void initializeDefaultCategory(Collection<ColumnInfo> columns) {
    for (ColumnInfo columnInfo : columns) {
      if (columnInfo.getColumnCategory() == null) {
        otherColumns.add(columnInfo);
      }
    }
  }

  @Override
  public boolean close() {
    // The shared listener is detached before buttonList is cleared, because afterwards the buttons
    // can no longer be reached through the map.
    Collection<Button> values = buttonList.values();
    for (Button button : values) {
      button.removeSelectionListener(selectedListener);
    }
    buttonList.clear();
    otherColumns.clear();
    groupControls.clear();
    return super.close();
  }

  private void removeUnusedCategories(Collection<ColumnInfo> columns, Collection<IColumnCategory> categories) {
    // Categories to drop are collected first and removed afterwards, since removing from a
    // collection while iterating it with for-each can throw ConcurrentModificationException.
    List<IColumnCategory> removeThese = new ArrayList<IColumnCategory>();
    for (IColumnCategory columnCategory : categories) {
      boolean hasCategory = false;
      for (ColumnInfo columnInfo : columns) {
        // A category is kept as soon as one column names its id, and a null column category never
        // matches; with categories A and B and columns only in A, B is removed.
        if ((columnInfo.getColumnCategory() != null) && columnInfo.getColumnCategory().equals(columnCategory.getId())) {
          hasCategory = true;
          break;
        }
      }
      if (!hasCategory) {
        removeThese.add(columnCategory);
      }
    }
    for (IColumnCategory columnCategory : removeThese) {
      // This removes from the field, which is the same collection the constructor passes in as
      // categories.
      this.categories.remove(columnCategory);
    }
    removeThese.clear();
  }

  @Override
  protected void configureShell(Shell newShell) {
    super.configureShell(newShell);
    PlatformUI.getWorkbench().getHelpSystem().setHelp(newShell, "com.obmenix.isxc.widgetutils.AbstractBaseColumnChooserDialogContextId");
    newShell.setText(Messages.selectColumnsDialogTitle);
  }

  /*
   * (non-Javadoc)
   *
   * @see org.eclipse.jface.dialogs.Dialog#create()
   */
  @Override
  public void create() {
    super.create();
    setTitle(Messages.selectColumnsDialogTitle);
    setMessage(Messages.selectColumnsDialogText);
  }

  /*
   * (non-Javadoc)
   *
   * @see org.eclipse.jface.dialogs.Dialog#createDialogArea(org.eclipse.swt.widgets.Composite)
   */
  @Override
  protected Control createDialogArea(Composite parent) {
    Composite composite = new Composite((Composite) super.createDialogArea(parent), SWT.NONE);
    GridData compositeData = new GridData(GridData.FILL_BOTH);
    composite.setLayoutData(compositeData);
    // Categories
    composite.setLayout(new GridLayout(1, false));
    // allow for bottom buttons and messages
    int heightHint = 40;
    if (!categories.isEmpty()) {
      for (IColumnCategory category : categories) {
        Group groupControl = new Group(composite, SWT.VERTICAL);
        groupControl.setText(category.getDisplayName());
        GridData groupData = new GridData(GridData.FILL_BOTH);
        groupData.minimumHeight = 120;
        heightHint += groupData.minimumHeight;
        groupControl.setLayoutData(groupData);
        groupControl.setLayout(new GridLayout(1, false));
        final ScrolledComposite scrolled = new ScrolledComposite(groupControl, SWT.VERTICAL);
        scrolled.setExpandHorizontal(true);
        scrolled.setExpandVertical(true);
        scrolled.setMinHeight(100);
        GridData scrollData = new GridData(GridData.FILL_BOTH);
        scrollData.verticalIndent = 0;
        scrollData.horizontalIndent = 0;
        scrollData.minimumHeight = 100;
        scrolled.setLayoutData(scrollData);
        scrolled.setLayout(new GridLayout(1, false));

        final Composite content = new Composite(scrolled, SWT.NONE);
        GridData contentData = new GridData(GridData.FILL_BOTH);
        content.setLayoutData(contentData);
        content.setLayout(new GridLayout(3, false));

        // On each resize, the content's preferred height is recomputed at the current client
        // width, so the content wraps to the visible width and scrolls only vertically.
        scrolled.addControlListener(new ControlAdapter() {
          @Override
          public void controlResized(ControlEvent e) {
            Rectangle r = scrolled.getClientArea();
            scrolled.setMinSize(content.computeSize(r.width, SWT.DEFAULT));
          }
        });
        scrolled.setContent(content);
        // The content composite is stored rather than the group, so buttons placed through
        // groupControls land inside the scrolling area.
        groupControls.put(category.getId(), content);
      }
    }
    // Same layout as a category group, built only when at least one column has no category.
    if (!otherColumns.isEmpty()) {
      Group groupControl = new Group(composite, SWT.NONE);
      groupControl.setText(OTHER_CATEGORY_ID);
      GridData groupData = new GridData(GridData.FILL_BOTH);
      groupData.minimumHeight = 120;
      heightHint += groupData.minimumHeight;
      groupControl.setLayoutData(groupData);
      groupControl.setLayout(new GridLayout(1, false));
      final ScrolledComposite scrolled = new ScrolledComposite(groupControl, SWT.VERTICAL);
      scrolled.setExpandHorizontal(true);
      scrolled.setExpandVertical(true);
      scrolled.setMinHeight(100);
      GridData scrollData = new GridData(GridData.FILL_BOTH);
      scrollData.verticalIndent = 0;
      scrollData.horizontalIndent = 0;
      scrollData.minimumHeight = 100;
      scrolled.setLayoutData(scrollData);
      scrolled.setLayout(new GridLayout(1, false));

      final Composite content = new Composite(scrolled, SWT.NONE);
      GridData contentData = new GridData(GridData.FILL_BOTH);
      content.setLayoutData(contentData);
      content.setLayout(new GridLayout(3, false));
      scrolled.addControlListener(new ControlAdapter() {

        @Override
        public void controlResized(ControlEvent e) {
          Rectangle r = scrolled.getClientArea();
          scrolled.setMinSize(content.computeSize(r.width, SWT.DEFAULT));
        }
      });
      scrolled.setContent(content);
      groupControls.put(OTHER_CATEGORY_ID, content);
    }
    // Applies the height sum built up above.
    compositeData.heightHint = heightHint;
    selectedListener = new ValidateSelectionListener();
    // Buttons must be in buttonList before the loop below, because the listener is attached only
    // to the buttons present at this point.
    createButtons();
    Collection<Button> values = buttonList.values();
    for (Button button : values) {
      button.addSelectionListener(selectedListener);
    }
    return composite;
  }

  protected abstract void createButtons();

  /*
   * (non-Javadoc)
   *
   * @see org.eclipse.jface.dialogs.Dialog#okPressed()
   */
  @Override
  protected void okPressed() {
    // Settings are saved first because super.okPressed closes the dialog and disposes the buttons
    // whose states are read.
    saveCheckedColumnSettings();
    super.okPressed();
  }

  protected abstract void saveCheckedColumnSettings();

  protected void enableOK(boolean enabled) {
    // getButton returns null until the button bar has been created, so an error raised before that
    // changes only the message.
    if (getButton(IDialogConstants.OK_ID) != null) {
      getButton(IDialogConstants.OK_ID).setEnabled(enabled);
    }
  }

  private void postMessage(boolean isError, String errorMessage) {
    if (isError) {
      enableOK(false);
      setErrorMessage(errorMessage);
    } else {
      setErrorMessage(null);
      enableOK(true);
    }
  }

  /**
   * Moves the checked column within the column order of the viewer.
   * 
   * @param columnOrder
   * @param checkedColPos
   * @return correctOrder
   */
  protected int[] moveColumn(final int[] columnOrder, final int checkedColPos, final boolean moveToEnd, final int numOfCols) {
    // Delegates to ColumnsInfo with this dialog's viewer and returns the column order it computes.
    return ColumnsInfo.moveColumn(viewer, columnOrder, checkedColPos, moveToEnd);
  }

  public void update(Observable observable, Object data) {
    // Called through the Observer interface when errorList notifies; with several errors only the
    // first in the values' iteration order is shown, and OK stays disabled until the error map is
    // empty.
    if (this.errorList.getErrors().size() > 0) {
      Collection<String> values = this.errorList.getErrors().values();
      Object[] array = values.toArray();
      postMessage(true, (String) array[0]);
    } else {
      postMessage(false, null);
    }

  }

  protected class ValidateSelectionListener implements SelectionListener {

    // Do nothing
    public void widgetDefaultSelected(SelectionEvent e) {
    }

    // Checks that at least one column is selected and, if a maximum is set,
    // that no more than the maximum are selected; records an error otherwise
    public void widgetSelected(SelectionEvent e) {
      Collection<Button> values = buttonList.values();
      boolean isOneSelected = false;
      for (Button button : values) {
        // A button counts only if it is checked and is not the event's item; when no other button
        // qualifies, the minimum-selection error is recorded.
        if (button.getSelection() && button != e.item) {
          isOneSelected = true;
          break;
        }
      }
      if (!isOneSelected) {
        errorList.addError(MIN_SELECTED_ERROR, Messages.atLeastOneColumnSelectedMessage);
      } else {
        errorList.removeError(MIN_SELECTED_ERROR);
      }
      if (maxValue != null) {
        int selected = 0;
        boolean problem = false;
        for (Button button : values) {
          if (button.getSelection()) {
            selected++;
          }
          // Counting stops as soon as the count passes the limit; with maxValue 3, reaching a
          // fourth checked button sets problem.
          if (selected > maxValue) {
            problem = true;
            break;
          }
        }
        if (problem) {
          // NLS.bind fills the message's placeholder with maxValue.
          errorList.addError(MAX_SELECTED_ERROR, NLS.bind(Messages.tooManyColumnsPicked, maxValue));
        } else {
          errorList.removeError(MAX_SELECTED_ERROR);
        }
      }
    }
  }

}
