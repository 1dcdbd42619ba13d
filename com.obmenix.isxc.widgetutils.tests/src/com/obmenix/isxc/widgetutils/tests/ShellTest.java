package com.obmenix.isxc.widgetutils.tests;

import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;

/**
 * Gives each test an open shell of the running workbench's display.
 */
abstract class ShellTest {

	protected Shell shell;

	@BeforeEach
	public void openShell() {
		// A fresh shell for each test; closeShell disposes it together with every widget the test
		// created on it.
		shell = new Shell(UI.display());
		shell.setLayout(new FillLayout());
		shell.open();
	}

	@AfterEach
	public void closeShell() {
		shell.dispose();
	}
}
