/*
 * Checks the filter bar and the filters behind it against three fixed rows, each holding a name
 * and an address. RowProvider passes its input through the base class's updateData, which applies
 * the installed filters and comparator and reports the counts. It also gives each fixed row one
 * child, so tree expansion can be seen. The filter tests call each filter's select on the rows
 * directly, while the bar tests follow typing, clearing, Enter and keyword styling through a real
 * table or tree.
 */
package com.obmenix.isxc.widgetutils.tests;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obmenix.isxc.widgetutils.Messages;
import com.obmenix.isxc.widgetutils.filters.TreeViewerPatternFilter;
import com.obmenix.isxc.widgetutils.views.BaseCountableContentProvider;
import com.obmenix.isxc.widgetutils.views.ColumnViewerFilter;
import com.obmenix.isxc.widgetutils.views.CustomViewerFilterBar;
import com.obmenix.isxc.widgetutils.views.FilterUtils;
import com.obmenix.isxc.widgetutils.views.FilteredTreeWithFilter;
import com.obmenix.isxc.widgetutils.views.ICustomViewerFilter;
import com.obmenix.isxc.widgetutils.views.ICustomViewerFilterBarNotify;
import com.obmenix.isxc.widgetutils.views.StructuredViewFilter;
import com.obmenix.isxc.widgetutils.views.TableViewFilter;
import com.obmenix.isxc.widgetutils.views.TableViewFilter2;
import com.obmenix.isxc.widgetutils.views.TreeViewFilter;
import com.obmenix.isxc.widgetutils.views.columns.TableColumnsInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;

import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider;
import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider.IStyledLabelProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.junit.jupiter.api.Test;

/**
 * The filter bar, the filters and the countable content provider.
 */
public class FilterTest extends ShellTest {

	static final List<Object> ROWS = List.of(new String[] { "Rack one", "10.0.0.1" }, new String[] { "rack two", "10.0.0.2" },
			new String[] { "cooling", "192.168.0.1" });


	/** The client's content provider. */
	static class RowProvider extends BaseCountableContentProvider implements ITreeContentProvider {
		@SuppressWarnings("unchecked")
		@Override
		public Object[] getElements(Object input) {
			// updateData filters and sorts the input and notifies the change listeners; the cast
			// assumes the input is a collection.
			return updateData((Collection<? super Object>) input);
		}

		@Override
		public Object[] getChildren(Object parent) {
			// Only the fixed rows have children: each gets one child named after it, and since a
			// child is not in ROWS it has no children of its own.
			return hasChildren(parent) ? new Object[] { new String[] { ((String[]) parent)[0] + " child", "" } } : new Object[0];
		}

		@Override
		public Object getParent(Object element) {
			return null;
		}

		@Override
		public boolean hasChildren(Object element) {
			return ROWS.contains(element);
		}
	}

	static class NotifiedComposite extends Composite implements ICustomViewerFilterBarNotify {
		/**
		 * Counts the calls made when the bar finishes filtering; the bar is created inside this
		 * composite.
		 */
		int filtered;

		NotifiedComposite(Composite parent) {
			super(parent, SWT.NONE);
			setLayout(new GridLayout());
		}

		@Override
		public void doFilterCompleteAction() {
			filtered++;
		}
	}

	private TableViewer table(Composite parent) {
		TableViewer viewer = new TableViewer(parent);
		for (int i = 0; i < 2; i++) {
			TableViewerColumn column = new TableViewerColumn(viewer, SWT.NONE);
			column.getColumn().setText(i == 0 ? "Name" : "Address");
			column.getColumn().setWidth(100);
			column.setLabelProvider(ColumnsTest.labels(i));
		}
		viewer.setContentProvider(new RowProvider());
		return viewer;
	}

	private TreeViewer tree(Composite parent) {
		TreeViewer viewer = new TreeViewer(parent);
		for (int i = 0; i < 2; i++) {
			TreeViewerColumn column = new TreeViewerColumn(viewer, SWT.NONE);
			column.getColumn().setText(i == 0 ? "Name" : "Address");
			column.getColumn().setWidth(100);
			column.setLabelProvider(ColumnsTest.labels(i));
		}
		viewer.setContentProvider(new RowProvider());
		return viewer;
	}

	/**
	 * Collects the names of the rows the filter selects, in ROWS order, without any viewer.
	 */
	private static List<Object> shown(ICustomViewerFilter filter) {
		List<Object> shown = new ArrayList<>();
		for (Object row : ROWS) {
			if (filter.select(row)) {
				shown.add(((String[]) row)[0]);
			}
		}
		return shown;
	}

	@Test
	public void filterBarFiltersTheViewerAndCountsItsItems() {
		NotifiedComposite parent = new NotifiedComposite(shell);
		CustomViewerFilterBar bar = new CustomViewerFilterBar(parent, SWT.NONE);
		TableViewer viewer = table(parent);
		RowProvider provider = (RowProvider) viewer.getContentProvider();
		// The bar is given the viewer, the content provider it counts items from, and a filter,
		// all before the input is set.
		bar.setViewer(viewer);
		bar.setContentProvider(provider);
		bar.setFilter(new ColumnViewerFilter(viewer));
		int[] runs = { 0 };
		bar.addFilterBarListener(() -> runs[0]++);
		viewer.setInput(ROWS);
		shell.layout(true, true);
		// The label reads shown count of total count.
		assertEquals("3 of 3 items shown", bar.getItemShownLabel().getText());

		StyledText text = bar.getFilterText();
		text.setText("RACK");
		// Filtering waits after typing. After a short pause all three rows still show; after a
		// longer one, only the two rows whose names contain RACK in any case remain. The parent's
		// completion hook and the bar listener each run once.
		UI.pump(300);
		assertEquals(3, viewer.getTable().getItemCount());
		UI.pump(1000);
		assertEquals(2, viewer.getTable().getItemCount());
		assertEquals("2 of 3 items shown", bar.getItemShownLabel().getText());
		assertEquals(1, parent.filtered);
		assertEquals(1, runs[0]);

		// Clear empties the text and shows every row again straight away.
		UI.click(UI.button(bar, "Clear"));
		assertEquals(3, viewer.getTable().getItemCount());
		assertEquals("", text.getText());

		text.setFocus();
		text.setText("cooling");
		// Enter applies the filter at once, without the typing delay.
		Event enter = new Event();
		enter.character = SWT.CR;
		text.notifyListeners(SWT.KeyDown, enter);
		assertEquals(1, viewer.getTable().getItemCount());
		bar.clear();
		assertEquals(3, viewer.getTable().getItemCount());
		assertFalse(bar.isFilterActive());

		// setTextForFilter filters immediately. OR keeps rows matching either term, here cooling
		// by 192 and rack two by two.
		bar.setTextForFilter("192 OR two");
		assertEquals(2, viewer.getTable().getItemCount());
		assertTrue(bar.isFilterActive());

		// Keywords are styled on key events. In "a AND NOT b", AND starts at 2 and is bold, and
		// NOT starts at 6 and is 3 long.
		text.setText("a AND NOT b");
		Event key = new Event();
		key.keyCode = SWT.SHIFT;
		text.notifyListeners(SWT.KeyDown, key);
		StyleRange[] ranges = text.getStyleRanges();
		assertEquals(2, ranges.length);
		assertEquals(2, ranges[0].start);
		assertEquals(SWT.BOLD, ranges[0].fontStyle);
		assertEquals(6, ranges[1].start);
		assertEquals(3, ranges[1].length);
	}

	@Test
	public void filterBarExpandsAFilteredTree() {
		CustomViewerFilterBar bar = new CustomViewerFilterBar(shell, SWT.NONE);
		TreeViewer viewer = tree(shell);
		bar.setViewer(viewer);
		bar.setContentProvider((RowProvider) viewer.getContentProvider());
		bar.setFilter(new TreeViewFilter("", null, viewer));
		viewer.setInput(ROWS);
		// Both 10.0.0.x rows match, and matching tree rows are expected to be expanded.
		bar.setTextForFilter("10.0.0");
		assertEquals(2, viewer.getTree().getItemCount());
		assertTrue(viewer.getTree().getItem(0).getExpanded());
	}

	@Test
	public void filterUtilsCombinesTerms() {
		// Matching ignores case and looks for the term inside the text, so "rack" matches "Rack
		// One".
		assertTrue(FilterUtils.compare("Rack One", "rack"));
		assertFalse(FilterUtils.compare("Rack One", "two"));
		assertTrue(FilterUtils.compare("Rack One", "rack AND one"));
		assertFalse(FilterUtils.compare("Rack One", "rack AND two"));
		assertTrue(FilterUtils.compare("Rack One", "two OR one"));
		// "rack NOT one" means rack but not one, so it fails; a leading NOT on its own negates its
		// term.
		assertFalse(FilterUtils.compare("Rack One", "rack NOT one"));
		assertTrue(FilterUtils.compare("Rack One", "NOT two"));
		// The keywords come from the static Messages fields, so translated AND and NOT work too;
		// the fields are restored in finally.
		String and = Messages.AND;
		String not = Messages.NOT;
		try {
			Messages.AND = "UND";
			Messages.NOT = "NICHT";
			assertTrue(FilterUtils.compare("Rack One", "rack UND one"));
			assertFalse(FilterUtils.compare("Rack One", "rack NICHT one"));
		} finally {
			Messages.AND = and;
			Messages.NOT = not;
		}
	}

	@Test
	public void columnFiltersMatchTheShownColumns() {
		TableViewer viewer = table(shell);
		ColumnViewerFilter filter = new ColumnViewerFilter(viewer);
		assertEquals(3, shown(filter).size());
		// With no column set, all shown columns are searched: 10.0 matches both 10.0.0.x
		// addresses, and cooling matches by name.
		filter.setFilterText("10.0 OR cooling");
		assertEquals(List.of("Rack one", "rack two", "cooling"), shown(filter));
		// Column 1 holds the address, so cooling's name no longer counts.
		filter.setColumn(1);
		assertEquals(List.of("Rack one", "rack two"), shown(filter));
		filter.setColumn(-1);
		// Back on all columns, a column that cannot be resized is skipped, leaving only the match
		// on the name cooling.
		viewer.getTable().getColumn(1).setResizable(false);
		assertEquals(List.of("cooling"), shown(filter));
		viewer.getTable().getColumn(1).setResizable(true);
		// Naming the Address column searches that column alone, and no address contains Rack.
		assertEquals(List.of(), shown(new ColumnViewerFilter("Rack", "Address", viewer)));

		// Only the Name column is searched, so 192 finds nothing and only the two rack names pass.
		TableViewFilter2 tableFilter = new TableViewFilter2("", "Name", viewer);
		assertEquals(3, shown(tableFilter).size());
		tableFilter.setFilterText("rack OR 192");
		assertEquals(List.of("Rack one", "rack two"), shown(tableFilter));

		TreeViewer tree = tree(shell);
		// With a null column every column is searched. 192 appears only in cooling's address, and
		// making that column non-resizable hides the match.
		TreeViewFilter treeFilter = new TreeViewFilter("192", null, tree);
		assertEquals(List.of("cooling"), shown(treeFilter));
		tree.getTree().getColumn(1).setResizable(false);
		assertEquals(List.of(), shown(treeFilter));
		treeFilter.setColumn(0);
		treeFilter.setFilterText("two");
		assertEquals(List.of("rack two"), shown(treeFilter));

		TableViewer columnsViewer = new TableViewer(shell);
		// The id is made unique for each run.
		TableColumnsInfo columns = new TableColumnsInfo(columnsViewer, "test.filter" + System.nanoTime()) {
		};
		columns.createColumns(ColumnsTest.info("name", 0, null), ColumnsTest.info("address", 1, null));
		// Address is hidden by width 0 and cannot be resized, yet the filter built from the
		// columns info still finds 192 in it.
		columnsViewer.getTable().getColumn(1).setWidth(0);
		columnsViewer.getTable().getColumn(1).setResizable(false);
		TableViewFilter allColumns = new TableViewFilter(columns);
		allColumns.setFilterText("192");
		assertEquals(List.of("cooling"), shown(allColumns));
	}

	@Test
	public void structuredFilterUsesTheViewersLabels() {
		TableViewer viewer = new TableViewer(shell);
		viewer.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				return ((String[]) element)[1];
			}
		});
		// The filter matches against the viewer's label provider text, which here is the address.
		StructuredViewFilter filter = new StructuredViewFilter(viewer);
		filter.setFilterText("");
		assertEquals(3, shown(filter).size());
		filter.setFilterText("192");
		assertEquals(List.of("cooling"), shown(filter));

		class Styled extends LabelProvider implements IStyledLabelProvider {
			@Override
			public StyledString getStyledText(Object element) {
				return new StyledString(((String[]) element)[0]);
			}
		}
		// With a styled label provider, the styled string is matched instead, which here is the
		// name.
		viewer.setLabelProvider(new DelegatingStyledCellLabelProvider(new Styled()));
		filter.setFilterText("rack");
		assertEquals(List.of("Rack one", "rack two"), shown(filter));
	}

	@Test
	public void countableProviderAppliesEveryFilterAndTheComparator() {
		RowProvider provider = new RowProvider();
		int[] counts = new int[3];
		// The listener receives the shown, unfiltered and total counts; the unfiltered count is
		// not checked.
		provider.addChangeListener((shown, unfiltered, total) -> {
			counts[0] = shown;
			counts[2] = total;
		});
		provider.setFilter(BaseCountableContentProvider.TEXT_FILTER, row -> !((String[]) row)[0].equals("Rack one"));
		provider.setFilter(BaseCountableContentProvider.TOGGLE_FILTER, row -> ((String[]) row)[1].startsWith("1"));
		provider.setComparator(Comparator.comparing((Object row) -> ((String[]) row)[1]).reversed());
		Object[] elements = provider.getElements(new ArrayList<>(ROWS));
		assertArrayEquals(new Object[] { ROWS.get(2), ROWS.get(1) }, elements);
		assertEquals(2, counts[0]);
		assertEquals(3, counts[2]);
	}

	@Test
	public void filteredTreesShowTheirFilterAndMatchAnyColumn() {
		TreeViewerPatternFilter patternFilter = new TreeViewerPatternFilter();
		FilteredTreeWithFilter filteredTree = new FilteredTreeWithFilter(shell, SWT.BORDER, patternFilter);
		// A new filtered tree shows the hint text fully selected, so typing replaces it.
		assertEquals(Messages.typeFilterText, filteredTree.getFilterControl().getText());
		assertEquals(new Point(0, Messages.typeFilterText.length()), filteredTree.getFilterControl().getSelection());

		TreeViewer viewer = filteredTree.getViewer();
		for (int i = 0; i < 2; i++) {
			new TreeViewerColumn(viewer, SWT.NONE).setLabelProvider(ColumnsTest.labels(i));
		}
		viewer.setContentProvider(new RowProvider());
		viewer.setInput(ROWS);
		// The pattern filter searches every column: 168 appears only in cooling's address.
		patternFilter.setPattern("168");
		assertTrue(patternFilter.isElementVisible(viewer, ROWS.get(2)));
		assertFalse(patternFilter.isElementVisible(viewer, ROWS.get(0)));
	}
}
