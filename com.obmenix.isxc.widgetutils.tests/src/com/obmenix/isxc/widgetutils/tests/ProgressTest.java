/*
 * Exercises the paging actions and the page number item, which all share one ReportPageObservable,
 * so a change made through one shows in the others' enabled state or text. It also covers the
 * spinning status-bar action, the browser progress bar and the compact progress dialog. Spinner
 * records each image it is asked to show and the thread that updates its text, so the tests can
 * check both.
 */
package com.obmenix.isxc.widgetutils.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obmenix.isxc.widgetutils.browser.BrowserProgressObservable;
import com.obmenix.isxc.widgetutils.browser.HideOnCompleteProgressListener;
import com.obmenix.isxc.widgetutils.browser.ProgressBarContributionItem;
import com.obmenix.isxc.widgetutils.dialogs.CompactProgressMonitorDialog;
import com.obmenix.isxc.widgetutils.paging.FirstPageAction;
import com.obmenix.isxc.widgetutils.paging.LastPageAction;
import com.obmenix.isxc.widgetutils.paging.NextPageAction;
import com.obmenix.isxc.widgetutils.paging.PageNumberContributionItem;
import com.obmenix.isxc.widgetutils.paging.PreviousPageAction;
import com.obmenix.isxc.widgetutils.paging.ReportPageObservable;
import com.obmenix.isxc.widgetutils.statusbar.ProgressStatusBarAction;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.ProgressEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.junit.jupiter.api.Test;

/**
 * Paging, status-bar progress and browser progress.
 */
public class ProgressTest extends ShellTest {


	/** The client's status bar action: records what the status line would show. */
	static class Spinner extends ProgressStatusBarAction {
		/**
		 * Every image descriptor passed to update, in order, repeats included.
		 */
		final List<ImageDescriptor> frames = new ArrayList<>();
		boolean added;
		boolean removed;
		/**
		 * The thread that last ran updateText.
		 */
		Thread textUpdater;

		Spinner() {
			super("Loading", "Loading the report");
		}

		@Override
		public void update() {
			frames.add(getImageDescriptor());
		}

		@Override
		public void addAction() {
			added = true;
		}

		@Override
		public void removeAction() {
			removed = true;
		}

		@Override
		protected void updateText() {
			textUpdater = Thread.currentThread();
		}
	}

	@Test
	public void pagingActionsMoveWithinTheReport() {
		ReportPageObservable pages = new ReportPageObservable();
		FirstPageAction first = new FirstPageAction(pages);
		PreviousPageAction previous = new PreviousPageAction(pages);
		NextPageAction next = new NextPageAction(pages);
		LastPageAction last = new LastPageAction(pages);
		// With no total set, all four actions are disabled.
		assertFalse(first.isEnabled() || previous.isEnabled() || next.isEnabled() || last.isEnabled());

		// Setting a total moves to page 1, where only next and last are enabled.
		pages.setTotalPages(3);
		assertEquals(1, pages.getPage());
		assertFalse(first.isEnabled() || previous.isEnabled());
		assertTrue(next.isEnabled() && last.isEnabled());
		next.run();
		assertEquals(2, pages.getPage());
		assertTrue(first.isEnabled() && previous.isEnabled());
		last.run();
		assertEquals(3, pages.getPage());
		// next on the last page and previous on the first page leave the page unchanged.
		next.run();
		assertEquals(3, pages.getPage());
		previous.run();
		first.run();
		assertEquals(1, pages.getPage());
		previous.run();
		assertEquals(1, pages.getPage());

		// A new total resets the page to 1 even after a move to page 2, and the long overload
		// behaves the same way.
		pages.setPage(2);
		pages.setTotalPages(5L);
		assertEquals(1, pages.getPage());
	}

	@Test
	public void pageNumberItemShowsAndTakesThePage() {
		ReportPageObservable pages = new ReportPageObservable();
		ToolBar toolBar = new ToolBar(shell, SWT.NONE);
		PageNumberContributionItem item = new PageNumberContributionItem(pages);
		// The text stays disabled until a total exists.
		item.fill(toolBar, 0);
		Text text = UI.find(toolBar, Text.class).get(0);
		assertFalse(text.getEnabled());

		pages.setTotalPages(5);
		List<String> labels = UI.find(toolBar, Label.class).stream().map(Label::getText).collect(Collectors.toList());
		// The labels around the text read "Page " and " of" followed by the total.
		assertEquals(List.of("Page ", " of 5"), labels);
		assertEquals("1", text.getText());
		pages.setPage(3);
		assertEquals("3", text.getText());

		// A typed page is applied after a delay. 9 lies outside 1 to 5 and is ignored, leaving the
		// page at 4.
		text.setText("4");
		UI.pump(700);
		assertEquals(4, pages.getPage());
		text.setText("9");
		UI.pump(700);
		assertEquals(4, pages.getPage());
	}

	@Test
	public void statusBarActionSpinsUntilStopped() throws Exception {
		Spinner spinner = new Spinner();
		// start takes the text and tooltip from the constructor and adds the action; stop clears
		// the image and removes the action.
		spinner.start();
		assertEquals("Loading", spinner.getText());
		assertEquals("Loading the report", spinner.getToolTipText());
		assertTrue(spinner.added);
		UI.pump(500);
		spinner.stop();
		assertNull(spinner.getImageDescriptor());
		assertTrue(spinner.removed);
		// While running, update receives at least three distinct frames, among them frame 2 of the
		// plugin's spinner images.
		assertTrue(spinner.frames.stream().distinct().count() >= 3);
		assertTrue(spinner.frames.contains(AbstractUIPlugin.imageDescriptorFromPlugin("com.obmenix.isxc.widgetutils",
				"resources/images/spinner/spinner_frame_2.png")));

		// Calling refresh from a background thread is expected to run updateText on the display
		// thread; the join and the pump give that call time to arrive.
		Thread background = new Thread(spinner::refresh);
		background.start();
		background.join();
		UI.pump(50);
		assertSame(UI.display().getThread(), spinner.textUpdater);
	}

	@Test
	public void browserProgressShowsWhileLoading() {
		BrowserProgressObservable progress = new BrowserProgressObservable();
		ToolBar toolBar = new ToolBar(shell, SWT.NONE);
		new ProgressBarContributionItem(progress).fill(toolBar, 0);
		ProgressBar bar = UI.find(toolBar, ProgressBar.class).get(0);
		assertFalse(bar.getVisible());

		HideOnCompleteProgressListener listener = new HideOnCompleteProgressListener(progress);
		// 30 of 120 shows the bar at 25 percent.
		ProgressEvent event = new ProgressEvent(toolBar);
		event.current = 30;
		event.total = 120;
		listener.changed(event);
		assertTrue(progress.isVisible());
		assertTrue(bar.getVisible());
		assertEquals(25, bar.getSelection());

		// A total of 0 counts as complete: the bar hides and the selection drops to 0.
		event.total = 0;
		listener.changed(event);
		assertFalse(bar.getVisible());
		assertEquals(0, progress.getSelection());
	}

	@Test
	public void compactProgressDialogShowsItsTitleAndMessageOnly() throws Exception {
		CompactProgressMonitorDialog dialog = new CompactProgressMonitorDialog(shell, "Report", "Reading the report");
		List<String> seen = new ArrayList<>();
		// With fork and cancelable both false, run calls the lambda on this thread while the
		// dialog is open, so its shell can be read. The dialog is expected to show its title and
		// message and no buttons.
		dialog.run(false, false, monitor -> {
			Shell dialogShell = dialog.getShell();
			seen.add(dialogShell.getText());
			UI.find(dialogShell, Label.class).forEach(label -> seen.add(label.getText()));
			seen.add("buttons: " + UI.find(dialogShell, Button.class).size());
		});
		assertEquals("Report", seen.get(0));
		assertTrue(seen.contains("Reading the report"));
		assertTrue(seen.contains("buttons: 0"));
	}
}
