/*
 * Checks ColumnsInfo and TableColumnsInfo: column creation, saving each column's layout in the
 * workbench preference store, header-click sorting, the sorter and comparator rules, category
 * reading and the column chooser dialogs. Columns come from info(), which pairs a label provider
 * reading one index of a String[] row with a text sorter over it. tree() and table() build flat
 * viewers on the shell inherited from ShellTest. Preference keys get a System.nanoTime() suffix so
 * that layout stored by earlier runs is not picked up. The chooser tests open ColumnsView through
 * the workbench and run ConfigureColumnsHandler, while UI.withShell drives the dialog it opens.
 */
package com.obmenix.isxc.widgetutils.tests;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obmenix.isxc.widgetutils.comparators.AbstractInvertableComparator;
import com.obmenix.isxc.widgetutils.comparators.DeviceGroupComparator;
import com.obmenix.isxc.widgetutils.comparators.GenericHostnameComparator;
import com.obmenix.isxc.widgetutils.comparators.GenericTextComparator;
import com.obmenix.isxc.widgetutils.comparators.LocaleComparator;
import com.obmenix.isxc.widgetutils.dialogs.TableColumnChooserDialog;
import com.obmenix.isxc.widgetutils.dialogs.TreeColumnChooserDialog;
import com.obmenix.isxc.widgetutils.handlers.ConfigureColumnsHandler;
import com.obmenix.isxc.widgetutils.readers.ColumnCategoryReader;
import com.obmenix.isxc.widgetutils.sorters.GenericHostnameSorter;
import com.obmenix.isxc.widgetutils.sorters.GenericIntegerSorter;
import com.obmenix.isxc.widgetutils.sorters.GenericSensorValueSorter;
import com.obmenix.isxc.widgetutils.sorters.GenericTextSorter;
import com.obmenix.isxc.widgetutils.sorters.NumberSorter;
import com.obmenix.isxc.widgetutils.views.columns.ColumnInfo;
import com.obmenix.isxc.widgetutils.views.columns.ColumnsInfo;
import com.obmenix.isxc.widgetutils.views.columns.IColumnCategory;
import com.obmenix.isxc.widgetutils.views.columns.ILegacyColumn;
import com.obmenix.isxc.widgetutils.views.columns.TableColumnsInfo;
import com.obmenix.varlib.model.devices.DeviceGroup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.IHandlerService;
import org.eclipse.ui.part.ViewPart;
import org.junit.jupiter.api.Test;

/**
 * Columns, sorting and the column chooser.
 */
public class ColumnsTest extends ShellTest {

	/**
	 * View ids that ColumnsView checks to choose a tree or a table; BrowserTest also shows
	 * TABLE_VIEW as its non-browser view.
	 */
	static final String TREE_VIEW = "com.obmenix.isxc.widgetutils.tests.columns.tree";
	static final String TABLE_VIEW = "com.obmenix.isxc.widgetutils.tests.columns.table";
	/**
	 * Rows are String arrays whose names differ in case and whose addresses need octet-wise
	 * comparison; by name they sort Alpha, beta, gamma.
	 */
	static final Object[] ROWS = { new String[] { "beta", "10.0.0.10", "2" }, new String[] { "Alpha", "10.0.0.9", "1" },
			new String[] { "gamma", "9.1.1.1", "3" } };

	private final IPreferenceStore store = PlatformUI.getPreferenceStore();

	/**
	 * Category for the tree view; Status and Unused inherit its view id and override id and sort
	 * order, while Unused also keeps the Network display name.
	 */
	public static class Network implements IColumnCategory {
		public String getId() { return "network"; }
		public String getViewId() { return TREE_VIEW; }
		public String getDisplayName() { return "Network"; }
		public String getSortOrder() { return "3"; }
	}

	public static class Status extends Network {
		public String getId() { return "status"; }
		public String getDisplayName() { return "Status"; }
		public String getSortOrder() { return "20"; }
	}

	public static class Unused extends Network {
		public String getId() { return "unused"; }
		public String getSortOrder() { return "1"; }
	}

	/** The client's view: a tree or a table, after its id, that adapts to its viewer and its ColumnInfos. */
	public static class ColumnsView extends ViewPart {
		/**
		 * Either a TreeViewer or a TableViewer, chosen by view id in createPartControl.
		 */
		ColumnViewer viewer;
		/**
		 * The ColumnInfo list produced by the columns info; the chooser tests set forceDisplay on
		 * it and read isVisible from it.
		 */
		List<ColumnInfo> columns;

		@Override
		public void createPartControl(Composite parent) {
			// The nanoTime suffix gives each view instance its own preference key, so a reopened
			// view does not restore the layout an earlier test left.
			String key = getViewSite().getId() + System.nanoTime();
			// Columns a and b belong to the network and status categories and c to none, which the
			// tree chooser shows under Other.
			ColumnInfo[] infos = { info("a", 0, "network"), info("b", 1, "status"), info("c", 2, null) };
			if (getViewSite().getId().equals(TREE_VIEW)) {
				viewer = new TreeViewer(parent);
				ColumnsInfo columnsInfo = new ColumnsInfo(viewer, key) {
				};
				columnsInfo.createColumns(infos);
				columns = columnsInfo.getColumns();
			} else {
				viewer = new TableViewer(parent);
				TableColumnsInfo columnsInfo = new TableColumnsInfo((TableViewer) viewer, key) {
				};
				columnsInfo.createColumns(infos);
				columns = columnsInfo.getColumns();
			}
		}

		@SuppressWarnings("unchecked")
		@Override
		public <T> T getAdapter(Class<T> adapter) {
			// Returns the viewer for TreeViewer.class and the ColumnInfo list for
			// ColumnInfo.class; any other type goes to the ViewPart default.
			if (adapter == TreeViewer.class) {
				return (T) viewer;
			}
			return adapter == ColumnInfo.class ? (T) columns : super.getAdapter(adapter);
		}

		@Override
		public void setFocus() {
			viewer.getControl().setFocus();
		}
	}

	/**
	 * ColumnInfo carrying the id under which a column's layout was stored before; the legacy test
	 * shows the entry at key.<oldId> moved to key.<id> and the old entry cleared.
	 */
	static class LegacyColumnInfo extends ColumnInfo implements ILegacyColumn {
		private final String oldId;

		LegacyColumnInfo(ColumnInfo info, String oldId) {
			// Copies id, name, width and labels from the wrapped info but passes no sorter.
			super(info.getId(), info.getColumnName(), info.getWidth(), info.getLabelProvider(), null);
			this.oldId = oldId;
		}

		@Override
		public String getOldColumnId() {
			return oldId;
		}
	}

	/**
	 * Each element is a String[] row, and the provider shows the cell at index; for example, index
	 * 1 of the first row gives 10.0.0.10.
	 */
	static ColumnLabelProvider labels(int index) {
		return new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return ((String[]) element)[index];
			}
		};
	}

	/**
	 * Header is the id in upper case and width is 100 plus index, with a text sorter over the same
	 * labels: info("b", 1, ...) gives header B, width 101, cells from index 1. The chooser tests
	 * find their check boxes by these upper-case headers.
	 */
	static ColumnInfo info(String id, int index, String category) {
		ColumnLabelProvider labels = labels(index);
		ColumnInfo info = new ColumnInfo(id, id.toUpperCase(), 100 + index, labels, new GenericTextSorter(labels));
		info.setColumnCategory(category);
		return info;
	}

	static List<String> texts(Item[] items) {
		// Item texts in display order, used to check row order after sorting.
		return Arrays.stream(items).map(Item::getText).collect(Collectors.toList());
	}

	/**
	 * Flat tree viewer: the input array supplies the top-level elements, and none of them has
	 * children.
	 */
	private TreeViewer tree() {
		TreeViewer viewer = new TreeViewer(shell);
		viewer.setContentProvider(new ITreeContentProvider() {
			public Object[] getElements(Object input) { return (Object[]) input; }
			public Object[] getChildren(Object parent) { return new Object[0]; }
			public Object getParent(Object element) { return null; }
			public boolean hasChildren(Object element) { return false; }
		});
		return viewer;
	}

	/**
	 * Table viewer whose input is the row array itself.
	 */
	private TableViewer table() {
		TableViewer viewer = new TableViewer(shell);
		viewer.setContentProvider(ArrayContentProvider.getInstance());
		return viewer;
	}

	/**
	 * Order {2, 0, 1} shows c, a, b, so each stored value holds display position, visibility and
	 * width. a becomes 1:true:150 after its resize, hidden b becomes 2:false:101 and keeps its
	 * width, and c becomes 0:true:102. UI.pump lets pending UI events run before the store is
	 * read.
	 */
	@Test
	public void treeColumnsKeepTheUsersLayoutInThePreferences() {
		String key = "test.tree" + System.nanoTime();
		TreeViewer viewer = tree();
		new ColumnsInfo(viewer, key) {
		}.createColumns(List.of(info("a", 0, null), info("b", 1, null), info("c", 2, null)));
		Tree tree = viewer.getTree();
		tree.setColumnOrder(new int[] { 2, 0, 1 });
		tree.getColumn(0).setWidth(150);
		ColumnsInfo.hideColumn(viewer, 1, tree.getColumn(1), true);
		UI.pump(100);
		assertEquals("1:true:150", store.getString(key + ".a"));
		assertEquals("2:false:101", store.getString(key + ".b"));
		assertEquals("0:true:102", store.getString(key + ".c"));

		// A new viewer under the same key restores the order and the width, and the hidden column
		// comes back at width 0 and not resizable.
		tree.dispose();
		TreeViewer again = tree();
		new ColumnsInfo(again, key) {
		}.createColumns(List.of(info("a", 0, null), info("b", 1, null), info("c", 2, null)));
		assertArrayEquals(new int[] { 2, 0, 1 }, again.getTree().getColumnOrder());
		assertEquals(150, again.getTree().getColumn(0).getWidth());
		assertEquals(0, again.getTree().getColumn(1).getWidth());
		assertFalse(again.getTree().getColumn(1).getResizable());
	}

	/**
	 * Order {1, 2, 0} shows b, c, a, so a is stored at position 2; shrinking c to width 0 counts
	 * as hiding it, stored as 1:false:102 with its earlier width.
	 */
	@Test
	public void tableColumnsKeepTheUsersLayoutInThePreferences() {
		String key = "test.table" + System.nanoTime();
		TableViewer viewer = table();
		new TableColumnsInfo(viewer, key) {
		}.createColumns(info("a", 0, null), info("b", 1, null), info("c", 2, null));
		Table table = viewer.getTable();
		table.setColumnOrder(new int[] { 1, 2, 0 });
		table.getColumn(2).setWidth(0);
		UI.pump(100);
		assertEquals("2:true:100", store.getString(key + ".a"));
		assertEquals("1:false:102", store.getString(key + ".c"));

		// Recreating the viewer restores the order and the zero width, while a keeps its default
		// 100.
		table.dispose();
		TableViewer again = table();
		new TableColumnsInfo(again, key) {
		}.createColumns(info("a", 0, null), info("b", 1, null), info("c", 2, null));
		assertArrayEquals(new int[] { 1, 2, 0 }, again.getTable().getColumnOrder());
		assertEquals(0, again.getTable().getColumn(2).getWidth());
		assertEquals(100, again.getTable().getColumn(0).getWidth());
	}

	/**
	 * Entry key.7 belongs to legacy column b: it moves to key.b and key.7 is cleared, and position
	 * 0 puts b first, giving order {1, 0}.
	 */
	@Test
	public void legacyColumnPreferencesAreConverted() {
		String key = "test.legacy" + System.nanoTime();
		store.setValue(key + ".7", "0:true:77");
		TableViewer viewer = table();
		new TableColumnsInfo(viewer, key) {
		}.createColumns(info("a", 0, null), new LegacyColumnInfo(info("b", 1, null), "7"));
		assertEquals("0:true:77", store.getString(key + ".b"));
		assertEquals("", store.getString(key + ".7"));
		assertArrayEquals(new int[] { 1, 0 }, viewer.getTable().getColumnOrder());

		// Entries under legacy ids 0 and 1 move to x and y; y's false flag leaves it at width 0,
		// while x gets 120.
		store.setValue(key + ".0", "0:true:120");
		store.setValue(key + ".1", "1:false:90");
		TreeViewer tree = tree();
		new ColumnsInfo(tree, key) {
		}.createColumns(new LegacyColumnInfo(info("x", 0, null), "0"), new LegacyColumnInfo(info("y", 1, null), "1"));
		assertEquals("", store.getString(key + ".0"));
		assertEquals("0:true:120", store.getString(key + ".x"));
		assertTrue(store.getString(key + ".y").contains(":false:"));
		assertEquals(120, tree.getTree().getColumn(0).getWidth());
		assertEquals(0, tree.getTree().getColumn(1).getWidth());

		// Under prefix key+"x" only the legacy column has a stored entry; the test expects it
		// restored at 130 and the new column z at width 0, here with ColumnsInfo on a table
		// viewer.
		store.setValue(key + "x.0", "0:true:130");
		TableViewer last = table();
		new ColumnsInfo(last, key + "x") {
		}.createColumns(new LegacyColumnInfo(info("x", 0, null), "0"), info("z", 1, null));
		assertEquals("0:true:130", store.getString(key + "x.x"));
		assertEquals(130, last.getTable().getColumn(0).getWidth());
		assertEquals(0, last.getTable().getColumn(1).getWidth());
	}

	/**
	 * The move methods take the current order and return a new one: moving 2 with false from {0,
	 * 1, 2} yields {0, 2, 1}, moving it to position 0 yields {2, 0, 1}, and moving 0 with true
	 * yields {1, 2, 0}.
	 */
	@Test
	public void columnsMoveRenameAndGo() {
		TableViewer viewer = table();
		ColumnsInfo columns = new ColumnsInfo(viewer, "test.edit" + System.nanoTime()) {
		};
		columns.createColumns(info("a", 0, null), info("b", 1, null), info("c", 2, null));
		assertArrayEquals(new int[] { 0, 2, 1 }, ColumnsInfo.moveColumn(viewer, new int[] { 0, 1, 2 }, 2, false));
		assertArrayEquals(new int[] { 2, 0, 1 },
				ColumnsInfo.moveColumnToPosition(viewer, new int[] { 0, 1, 2 }, 2, false, 0));
		assertArrayEquals(new int[] { 1, 2, 0 }, ColumnsInfo.moveColumn(viewer, new int[] { 0, 1, 2 }, 0, true));

		// updateColumn renames both the header and the ColumnInfo; removeColumn drops both the
		// widget and the list entry, leaving b and c in order.
		columns.updateColumn("b", "Bee");
		assertEquals("Bee", viewer.getTable().getColumn(1).getText());
		assertEquals("Bee", columns.getColumns().get(1).getColumnName());

		columns.removeColumn("a");
		assertEquals(2, viewer.getTable().getColumnCount());
		assertEquals(List.of("b", "c"), columns.getColumns().stream().map(ColumnInfo::getId).collect(Collectors.toList()));
	}

	/**
	 * The first header click sorts ascending with Alpha before beta and marks the header SWT.DOWN;
	 * a second click on the same header inverts to SWT.UP. Clicking another header and coming back
	 * starts ascending again.
	 */
	@Test
	public void headerClicksSortByTheColumnThenInvert() {
		TableViewer viewer = table();
		new TableColumnsInfo(viewer, "test.sort" + System.nanoTime()) {
		}.createColumns(info("name", 0, null), info("address", 2, null));
		viewer.setInput(ROWS);
		Table table = viewer.getTable();
		UI.click(table.getColumn(0));
		assertEquals(List.of("Alpha", "beta", "gamma"), texts(table.getItems()));
		assertSame(table.getColumn(0), table.getSortColumn());
		assertEquals(SWT.DOWN, table.getSortDirection());
		UI.click(table.getColumn(0));
		assertEquals(List.of("gamma", "beta", "Alpha"), texts(table.getItems()));
		assertEquals(SWT.UP, table.getSortDirection());
		UI.click(table.getColumn(1));
		UI.click(table.getColumn(0));
		assertEquals(List.of("Alpha", "beta", "gamma"), texts(table.getItems()));

		// Tree columns follow the same rule: two clicks end descending, marked SWT.UP.
		TreeViewer tree = tree();
		new ColumnsInfo(tree, "test.sort" + System.nanoTime()) {
		}.createColumns(info("name", 0, null));
		tree.setInput(ROWS);
		TreeColumn column = tree.getTree().getColumn(0);
		UI.click(column);
		UI.click(column);
		assertEquals(List.of("gamma", "beta", "Alpha"), texts(tree.getTree().getItems()));
		assertSame(column, tree.getTree().getSortColumn());
		assertEquals(SWT.UP, tree.getTree().getSortDirection());
	}

	/** Labels the elements, which are their own text. */
	private final LabelProvider text = new LabelProvider() {
		@Override
		public String getText(Object element) {
			return (String) element;
		}
	};

	/**
	 * Calls the sorter with no viewer and reduces the result to -1, 0 or 1, so assertions do not
	 * depend on its magnitude.
	 */
	private static int compare(ViewerComparator sorter, String text1, String text2) {
		return Integer.signum(sorter.compare(null, text1, text2));
	}

	/**
	 * Text order puts apple before Banana, so case does not decide, and puts null first; the
	 * inverse sorter flips the sign. The integer sorter compares numerically, puts empty text
	 * after numbers and treats empty and null as equal; NumberSorter puts non-numeric text such as
	 * n/a after numbers.
	 */
	@Test
	public void sortersOrderAsTheirRulesSay() {
		GenericTextSorter textSorter = new GenericTextSorter(text);
		assertEquals(-1, compare(textSorter, "apple", "Banana"));
		assertEquals(-1, compare(textSorter, null, "a"));
		assertEquals(1, compare(textSorter.getInverseSorter(), "apple", "Banana"));

		GenericIntegerSorter integerSorter = new GenericIntegerSorter(text);
		assertEquals(-1, compare(integerSorter, "9", "10"));
		assertEquals(1, compare(integerSorter, "", "10"));
		assertEquals(-1, compare(integerSorter, "10", ""));
		assertEquals(0, compare(integerSorter, "", null));

		NumberSorter numberSorter = new NumberSorter(text);
		assertEquals(-1, compare(numberSorter, "9", "10"));
		assertEquals(-1, compare(numberSorter, "100", "n/a"));
		assertEquals(1, compare(numberSorter, "n/a", "100"));

		GenericHostnameSorter hostnameSorter = new GenericHostnameSorter(text);
		assertEquals(-1, compare(hostnameSorter, "10.0.0.9", "10.0.0.10"));
		assertEquals(-1, compare(hostnameSorter, "a.b.c.d", "a.b.c.e"));
		assertEquals(-1, compare(hostnameSorter, "Alpha.example", "beta"));

		GenericSensorValueSorter sensorSorter = new GenericSensorValueSorter(text);
		assertEquals(-1, compare(sensorSorter, "30 V", "5 W"));
		assertEquals(-1, compare(sensorSorter, "5 V", "30 V"));
		assertEquals(-1, compare(sensorSorter, "5", "1 V"));
		assertEquals(0, compare(sensorSorter, "", ""));
	}

	/**
	 * setSortDirection(1024) gives the natural order and 128 its inverse. In natural order the
	 * text comparator puts apple before Banana, empty text after any text, and treats empty and
	 * null as equal. The anonymous subclass supplies only compareValues and still gets the
	 * inversion.
	 */
	@Test
	public void comparatorsInvertUnlessAscending() {
		GenericTextComparator textComparator = new GenericTextComparator(text);
		textComparator.setSortDirection(1024);
		assertTrue(textComparator.compare("apple", "Banana") < 0);
		assertTrue(textComparator.compare("", "apple") > 0);
		assertEquals(0, textComparator.compare("", null));
		textComparator.setSortDirection(128);
		assertTrue(textComparator.compare("apple", "Banana") > 0);

		AbstractInvertableComparator lengths = new AbstractInvertableComparator() {
			@Override
			protected int compareValues(Object value1, Object value2) {
				return ((String) value1).length() - ((String) value2).length();
			}
		};
		lengths.setSortDirection(1024);
		assertTrue(lengths.compare("a", "bb") < 0);
		lengths.setSortDirection(128);
		assertTrue(lengths.compare("a", "bb") > 0);

		// The hostname comparator puts the dotted address before the name, and zeta after host.
		GenericHostnameComparator hostnameComparator = new GenericHostnameComparator(text);
		hostnameComparator.setSortDirection(1024);
		assertTrue(hostnameComparator.compare("10.0.0.9", "10.0.0.10") < 0);
		assertTrue(hostnameComparator.compare("10.0.0.9", "host") < 0);
		assertTrue(hostnameComparator.compare("zeta", "host") > 0);

		// In the natural direction the two locales come first, France before Germany, with the
		// Default string last; the inverse direction reverses the whole list.
		List<Object> languages = new ArrayList<>(List.of(Locale.GERMANY, "Default", Locale.FRANCE));
		LocaleComparator<Object> localeComparator = new LocaleComparator<>();
		localeComparator.setSortDirection(1024);
		languages.sort(localeComparator);
		assertEquals(List.of(Locale.FRANCE, Locale.GERMANY, "Default"), languages);
		localeComparator.setSortDirection(128);
		languages.sort(localeComparator);
		assertEquals(List.of("Default", Locale.GERMANY, Locale.FRANCE), languages);

		// The group built with true sorts before any other group in both argument orders,
		// returning exactly -1 or 1; other groups put alpha before Beta.
		DeviceGroupComparator groupComparator = new DeviceGroupComparator();
		DeviceGroup unassigned = new DeviceGroup("Unassigned", true);
		assertEquals(-1, groupComparator.compare(null, unassigned, new DeviceGroup("A", false)));
		assertEquals(1, groupComparator.compare(null, new DeviceGroup("A", false), unassigned));
		assertTrue(groupComparator.compare(null, new DeviceGroup("alpha", false), new DeviceGroup("Beta", false)) < 0);
	}

	@Test
	public void readerListsContributedCategoriesBySortOrderAndSkipsUnloadable() {
		List<String> ids = ColumnCategoryReader.getContributedColumnCategories().stream().map(IColumnCategory::getId)
				.collect(Collectors.toList());
		// Sort orders are strings but are compared as numbers: 1, 3, 20 gives unused, network,
		// status, whereas string order would put "20" before "3".
		assertEquals(List.of("unused", "network", "status"), ids);
	}

	/**
	 * Hides any open instance first so showView creates a new part and runs createPartControl
	 * again with a fresh preference key.
	 */
	private static ColumnsView showView(String id) throws Exception {
		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		page.hideView(page.findViewReference(id));
		return (ColumnsView) page.showView(id);
	}

	/**
	 * Runs ConfigureColumnsHandler with the view id and the column maximum as command parameters,
	 * a null maximum included. The event's application context is the handler service's current
	 * state, so the handler sees the live workbench.
	 */
	private static void configureColumns(String viewId, String maxColumns) throws Exception {
		Map<String, String> parameters = new HashMap<>();
		parameters.put(ConfigureColumnsHandler.VIEW_ID, viewId);
		parameters.put(ConfigureColumnsHandler.MAX_COLUMNS, maxColumns);
		IHandlerService handlers = PlatformUI.getWorkbench().getService(IHandlerService.class);
		new ConfigureColumnsHandler().execute(new ExecutionEvent(null, parameters, null, handlers.getCurrentState()));
	}

	/**
	 * Column b is forced visible, so its check box is disabled. Groups follow the categories:
	 * Network, Status, then Other for c. Unchecking A hides column 0: width 0, not resizable,
	 * moved to the end of the order, and its ColumnInfo reports not visible.
	 */
	@Test
	public void treeChooserGroupsColumnsAndHidesTheUncheckedOnes() throws Exception {
		ColumnsView view = showView(TREE_VIEW);
		view.columns.get(1).setForceDisplay(true);
		Tree tree = ((TreeViewer) view.viewer).getTree();
		List<String> groups = new ArrayList<>();
		UI.withShell(s -> s.getData() instanceof TreeColumnChooserDialog, dialog -> {
			UI.find(dialog, Group.class).forEach(group -> groups.add(group.getText()));
			assertFalse(UI.button(dialog, "B").getEnabled());
			UI.check(UI.button(dialog, "A"), false);
			UI.click(UI.button(dialog, "OK"));
		}, () -> configureColumns(TREE_VIEW, null));
		assertEquals(List.of("Network", "Status", "Other"), groups);
		assertEquals(0, tree.getColumn(0).getWidth());
		assertFalse(tree.getColumn(0).getResizable());
		assertArrayEquals(new int[] { 1, 2, 0 }, tree.getColumnOrder());
		assertFalse(view.columns.get(0).isVisible());

		// Reopening the chooser shows A unchecked, and checking it again restores width 100.
		UI.withShell(s -> s.getData() instanceof TreeColumnChooserDialog, dialog -> {
			assertFalse(UI.button(dialog, "A").getSelection());
			UI.check(UI.button(dialog, "A"), true);
			UI.click(UI.button(dialog, "OK"));
		}, () -> configureColumns(TREE_VIEW, null));
		assertEquals(100, tree.getColumn(0).getWidth());
		assertTrue(view.columns.get(0).isVisible());
	}

	/**
	 * The table chooser is application modal; unchecking C sets the column width to 0 and keeps
	 * the former 102 under RESTORED_WIDTH on the column.
	 */
	@Test
	public void tableChooserHidesTheUncheckedColumns() throws Exception {
		ColumnsView view = showView(TABLE_VIEW);
		UI.withShell(s -> s.getData() instanceof TableColumnChooserDialog, dialog -> {
			assertTrue((dialog.getStyle() & SWT.APPLICATION_MODAL) != 0);
			UI.check(UI.button(dialog, "C"), false);
			UI.click(UI.button(dialog, "OK"));
		}, () -> configureColumns(TABLE_VIEW, null));
		Table table = ((TableViewer) view.viewer).getTable();
		assertEquals(0, table.getColumn(2).getWidth());
		assertEquals(102, table.getColumn(2).getData(ColumnsInfo.RESTORED_WIDTH));
	}

	/**
	 * With a maximum of 2 the chooser opens with all three columns checked. Unchecking A clears
	 * any error; checking it again reports the limit and disables OK; unchecking all three reports
	 * the minimum and disables OK too.
	 */
	@Test
	public void chooserKeepsBetweenOneColumnAndTheMaximum() throws Exception {
		showView(TREE_VIEW);
		// Results are copied into arrays inside the dialog callback and asserted after it returns.
		String[] messages = new String[3];
		boolean[] okEnabled = new boolean[2];
		UI.withShell(s -> s.getData() instanceof TreeColumnChooserDialog, dialog -> {
			TitleAreaDialog chooser = (TitleAreaDialog) dialog.getData();
			Button ok = UI.button(dialog, "OK");
			UI.check(UI.button(dialog, "A"), false);
			messages[0] = chooser.getErrorMessage();
			UI.check(UI.button(dialog, "A"), true);
			messages[1] = chooser.getErrorMessage();
			okEnabled[0] = ok.getEnabled();
			UI.check(UI.button(dialog, "A"), false);
			UI.check(UI.button(dialog, "B"), false);
			UI.check(UI.button(dialog, "C"), false);
			messages[2] = chooser.getErrorMessage();
			okEnabled[1] = ok.getEnabled();
		}, () -> configureColumns(TREE_VIEW, "2"));
		assertNull(messages[0]);
		assertEquals("No more than 2 columns can be shown.", messages[1]);
		assertFalse(okEnabled[0]);
		assertEquals("At least one column must be selected.", messages[2]);
		assertFalse(okEnabled[1]);
	}
}
