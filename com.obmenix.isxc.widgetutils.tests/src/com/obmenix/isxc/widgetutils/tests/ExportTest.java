/*
 * Exports two fixed rows from tables and trees through the CSV and text export actions into a new
 * temporary folder. Each file is read back with a named charset to check its header, column order,
 * quoting and delimiter. The rows come from the provider, but which columns appear and in what
 * order comes from the viewer: zero-width columns are left out, and the table's display order is
 * followed. The last tests run the actions' own dialogs and the export menu action.
 */
package com.obmenix.isxc.widgetutils.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obmenix.isxc.widgetutils.export.ChooseDelimiterExportDialog;
import com.obmenix.isxc.widgetutils.export.ExportMenuAction;
import com.obmenix.isxc.widgetutils.export.ExportTableCSVAction;
import com.obmenix.isxc.widgetutils.export.ExportTableTxtAction;
import com.obmenix.isxc.widgetutils.export.ExportTreeCSVAction;
import com.obmenix.isxc.widgetutils.export.ExportTreeTxtAction;
import com.obmenix.isxc.widgetutils.export.IViewerExportProvider;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Exporting tables and trees to files.
 */
public class ExportTest extends ShellTest {

	private static final String[] TITLES = { "Name", "Address", "Type" };

	private Path folder;
	/**
	 * Not final, because the locale test swaps in a single row and the provider reads this field
	 * at export time. JUnit creates a new instance for each test, so the swap does not carry over
	 * to other tests.
	 */
	private List<Object> rows = List.of(new String[] { "Rack é", "10.0.0.1", "UPS" },
			new String[] { "Cooling", "10.0.0.2", "CRAC" });

	private final IViewerExportProvider provider = new IViewerExportProvider() {
		@Override
		public Collection<Object> getData() {
			return rows;
		}

		@Override
		public String getDefaultFileName() {
			return "devices";
		}
	};

	@BeforeEach
	public void createFolder() throws Exception {
		// A new folder for each test keeps names such as chosen.csv from colliding between tests.
		folder = Files.createTempDirectory("export");
	}

	/** A table whose columns show Type, Name and the hidden Address, in that order. */
	private TableViewer table() {
		TableViewer viewer = new TableViewer(shell);
		for (int i = 0; i < 3; i++) {
			TableViewerColumn column = new TableViewerColumn(viewer, SWT.NONE);
			column.getColumn().setText(TITLES[i]);
			// The Address column gets width 0, which the export treats as hidden.
			column.getColumn().setWidth(i == 1 ? 0 : 80);
			column.getColumn().setMoveable(true);
			column.setLabelProvider(ColumnsTest.labels(i));
		}
		// The display order becomes Type, Name, Address, and the exported header follows it.
		viewer.getTable().setColumnOrder(new int[] { 2, 0, 1 });
		return viewer;
	}

	private TreeViewer tree() {
		TreeViewer viewer = new TreeViewer(shell);
		for (int i = 0; i < 3; i++) {
			TreeViewerColumn column = new TreeViewerColumn(viewer, SWT.NONE);
			column.getColumn().setText(TITLES[i]);
			column.getColumn().setWidth(i == 1 ? 0 : 80);
			column.setLabelProvider(ColumnsTest.labels(i));
		}
		return viewer;
	}

	private String read(String name, String encoding) throws Exception {
		// Decoding with an explicit charset checks the bytes the export wrote, for example é in
		// windows-1252.
		return new String(Files.readAllBytes(folder.resolve(name)), Charset.forName(encoding));
	}

	@Test
	public void tableExportWritesTheVisibleColumnsInTheirOrder() throws Exception {
		// Every cell is quoted, each row ends with a bare newline, and the delimiter is the one
		// passed in.
		new ExportTableCSVAction(table(), provider).exportTable(folder.resolve("table.csv").toString(), ",");
		assertEquals("\"Type\",\"Name\"\n\"UPS\",\"Rack é\"\n\"CRAC\",\"Cooling\"\n", read("table.csv", "windows-1252"));

		new ExportTableTxtAction(table(), provider).exportTable(folder.resolve("table.txt").toString(), ";");
		assertEquals("\"Type\";\"Name\"\n\"UPS\";\"Rack é\"\n\"CRAC\";\"Cooling\"\n", read("table.txt", "windows-1252"));
	}

	@Test
	public void treeExportWritesTheVisibleColumns() throws Exception {
		// The tree's columns are never reordered, so the visible ones come out in creation order,
		// Name then Type.
		new ExportTreeTxtAction(tree(), provider).exportTable(folder.resolve("tree.txt").toString(), "\t");
		assertEquals("\"Name\"\t\"Type\"\n\"Rack é\"\t\"UPS\"\n\"Cooling\"\t\"CRAC\"\n", read("tree.txt", "windows-1252"));

		new ExportTreeCSVAction(tree(), provider).exportTable(folder.resolve("tree.csv").toString(), ",");
		assertTrue(read("tree.csv", "windows-1252").startsWith("\"Name\",\"Type\"\n"));
	}

	@Test
	public void exportEncodingFollowsTheLocale() throws Exception {
		Locale locale = Locale.getDefault();
		rows = List.of((Object) new String[] { "日本", "", "" });
		try {
			// Japan is the default locale only around the two exports and is restored in finally.
			// Under it, the CSV file is expected in Shift_JIS and the text file in UTF-8.
			Locale.setDefault(Locale.JAPAN);
			new ExportTableCSVAction(table(), provider).exportTable(folder.resolve("ja.csv").toString(), ",");
			new ExportTableTxtAction(table(), provider).exportTable(folder.resolve("ja.txt").toString(), ",");
		} finally {
			Locale.setDefault(locale);
		}
		assertTrue(read("ja.csv", "Shift_JIS").endsWith("\"日本\"\n"));
		assertTrue(read("ja.txt", "UTF-8").endsWith("\"日本\"\n"));
	}

	@Test
	public void csvActionAsksForTheFileAndAddsTheExtension() throws Exception {
		// The name is given without an extension, and the action is expected to add .csv to it.
		AtomicBoolean answered = UI.answerFileDialog(folder.resolve("chosen").toString());
		new ExportTableCSVAction(table(), provider).run();
		answered.set(true);
		assertTrue(read("chosen.csv", "windows-1252").startsWith("\"Type\",\"Name\"\n"));
	}

	@Test
	public void textActionExportsWithTheChosenDelimiter() throws Exception {
		boolean[] okEnabled = new boolean[2];
		// In the first run of the dialog, OK must stay disabled until a file is chosen. The
		// delimiter is then switched from Semicolon to Space, which appears between the quoted
		// cells.
		UI.withShell(s -> s.getData() instanceof ChooseDelimiterExportDialog, dialog -> {
			okEnabled[0] = UI.button(dialog, "OK").getEnabled();
			AtomicBoolean answered = UI.answerFileDialog(folder.resolve("chosen").toString());
			UI.click(UI.button(dialog, "Choose File..."));
			answered.set(true);
			okEnabled[1] = UI.button(dialog, "OK").getEnabled();
			UI.check(UI.button(dialog, "Semicolon"), false);
			UI.check(UI.button(dialog, "Space"), true);
			UI.click(UI.button(dialog, "OK"));
		}, () -> new ExportTableTxtAction(table(), provider).run());
		assertFalse(okEnabled[0]);
		assertTrue(okEnabled[1]);
		assertTrue(new File(folder.toFile(), "chosen.txt").exists());
		assertTrue(read("chosen.txt", "windows-1252").startsWith("\"Type\" \"Name\"\n\"UPS\" \"Rack é\"\n"));

		// When the delimiter buttons are left alone, the semicolon is used, and .txt is added to
		// the chosen name.
		UI.withShell(s -> s.getData() instanceof ChooseDelimiterExportDialog, dialog -> {
			AtomicBoolean answered = UI.answerFileDialog(folder.resolve("default").toString());
			UI.click(UI.button(dialog, "Choose File..."));
			answered.set(true);
			UI.click(UI.button(dialog, "OK"));
		}, () -> new ExportTableTxtAction(table(), provider).run());
		assertTrue(read("default.txt", "windows-1252").startsWith("\"Type\";\"Name\"\n"));
	}

	@Test
	public void exportMenuListsItsActionsAndRunsTheDefault() {
		int[] runs = { 0 };
		Action csv = new Action("CSV") {
			@Override
			public void run() {
				runs[0]++;
			}
		};
		ExportMenuAction menuAction = new ExportMenuAction("Export", "Export the table");
		menuAction.getMenuManager().add(csv);
		menuAction.getMenuManager().add(new Action("Text") {
		});
		Menu menu = menuAction.getMenuCreator().getMenu(shell);
		// Sending Show fills the menu from the manager, with both actions listed in the order they
		// were added.
		menu.notifyListeners(SWT.Show, new Event());
		assertEquals(2, menu.getItemCount());
		assertEquals("Text", menu.getItem(1).getText());

		// With no default action set, run does nothing. A disabled default is skipped too, so the
		// count stays at 0 until csv is enabled again.
		menuAction.run();
		menuAction.setDefaultAction(csv);
		csv.setEnabled(false);
		menuAction.run();
		assertEquals(0, runs[0]);
		csv.setEnabled(true);
		menuAction.run();
		assertEquals(1, runs[0]);
	}
}
