/*
 * Drives the widget utilities through real SWT dialogs on the shell inherited from ShellTest. Each
 * dialog test opens its dialog without blocking, edits its controls directly, then reads back the
 * result or whether OK is enabled. Validators and the observable error list feed one error message
 * to a wizard page, and the change flag passes tab changes on to its observers. The remaining
 * tests cover the information area, mouse-wheel scrolling and where help events on a preference
 * page end up.
 */
package com.obmenix.isxc.widgetutils.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obmenix.isxc.widgetutils.ErrorMessagingWizardPage;
import com.obmenix.isxc.widgetutils.HelpUtils;
import com.obmenix.isxc.widgetutils.InformationAreaComposite;
import com.obmenix.isxc.widgetutils.ObservableChangeFlag;
import com.obmenix.isxc.widgetutils.ObservableErrorList;
import com.obmenix.isxc.widgetutils.ScrollManager;
import com.obmenix.isxc.widgetutils.TabComposite;
import com.obmenix.isxc.widgetutils.dialogs.ComboDialog;
import com.obmenix.isxc.widgetutils.dialogs.DoubleInputDialog;
import com.obmenix.isxc.widgetutils.validators.IntegerValidator;
import com.obmenix.isxc.widgetutils.validators.IpAddressValidator;
import com.obmenix.isxc.widgetutils.validators.PortValidator;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import org.eclipse.jface.preference.PreferenceManager;
import org.eclipse.jface.preference.PreferenceNode;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.internal.dialogs.FilteredPreferenceDialog;
import org.junit.jupiter.api.Test;

/**
 * Dialogs, wizard pages with validators, the information area, scrolling and help.
 */
public class DialogsTest extends ShellTest {


	/** The client's wizard page: a count, an address and a port, each with its validator. */
	static class AddressPage extends ErrorMessagingWizardPage {
		/**
		 * Package-visible so the test can type into each field once the wizard dialog has created
		 * the page.
		 */
		Text count;
		Text address;
		Text port;

		AddressPage() {
			super("address");
		}

		@Override
		public void createControl(Composite parent) {
			Composite fields = new Composite(parent, SWT.NONE);
			fields.setLayout(new GridLayout());
			count = new Text(fields, SWT.BORDER);
			// The tag names this field in the integer validator's message, which the test expects
			// as "Count must be a whole number." for this field.
			count.setData(IntegerValidator.WIDGET_NAME_TAG, "Count");
			// Each validator listens for modifications and reports to this page, so typing into a
			// field updates the page's error message and completeness at once.
			count.addModifyListener(new IntegerValidator(this));
			address = new Text(fields, SWT.BORDER);
			address.addModifyListener(new IpAddressValidator(this));
			port = new Text(fields, SWT.BORDER);
			port.addModifyListener(new PortValidator(this));
			// The wizard can show the page only once its control has been set.
			setControl(fields);
		}
	}

	@Test
	public void comboDialogReturnsTheChosenValueOrTheTypedText() {
		Map<String, String> languages = new LinkedHashMap<>();
		languages.put("English", "en_US");
		languages.put("French", "fr_FR");
		// The last argument preselects by value: fr_FR is mapped back to its label, French, which
		// the combo shows.
		ComboDialog dialog = new ComboDialog(shell, "Language", "Choose a language", languages, "fr_FR");
		// Without blocking, open returns at once, so the test can work the dialog's controls
		// itself.
		dialog.setBlockOnOpen(false);
		dialog.open();
		Combo combo = UI.find(dialog.getShell(), Combo.class).get(0);
		// The LinkedHashMap keeps insertion order, and the combo items are expected in that order.
		assertEquals(List.of("English", "French"), List.of(combo.getItems()));
		assertEquals("French", combo.getText());
		Button ok = UI.button(dialog.getShell(), "OK");
		// An empty combo disables OK, and a non-empty label enables it again.
		combo.setText("");
		assertFalse(ok.getEnabled());
		combo.setText("English");
		assertTrue(ok.getEnabled());
		UI.click(ok);
		// Choosing a label returns its mapped value, not the label itself.
		assertEquals("en_US", dialog.getSelectedValue());

		// No message and no preselection; text typed by hand that matches no label is returned
		// unchanged.
		ComboDialog typed = new ComboDialog(shell, "Language", null, languages, null);
		typed.setBlockOnOpen(false);
		typed.open();
		UI.find(typed.getShell(), Combo.class).get(0).setText("de_DE");
		UI.click(UI.button(typed.getShell(), "OK"));
		assertEquals("de_DE", typed.getSelectedValue());
	}

	@Test
	public void doubleInputDialogValidatesBothTexts() {
		// Each text has its own validator, which returns null for valid input or else a message to
		// show.
		DoubleInputDialog dialog = new DoubleInputDialog(shell, "Device", "Name", "", text -> text.isEmpty() ? "Name is needed" : null,
				"Port", "x", text -> text.matches("\\d+") ? null : "Port is a number");
		dialog.setBlockOnOpen(false);
		dialog.open();
		List<Text> texts = UI.find(dialog.getShell(), Text.class);
		Button ok = UI.button(dialog.getShell(), "OK");
		texts.get(0).setText("");
		// The third text holds the message. The name's error is shown while both inputs are
		// invalid, because the port still holds "x".
		assertEquals("Name is needed", texts.get(2).getText());
		texts.get(0).setText("ups");
		assertEquals("Port is a number", texts.get(2).getText());
		assertFalse(ok.getEnabled());
		texts.get(1).setText("8080");
		assertTrue(ok.getEnabled());
		UI.click(ok);
		// OK keeps both values so they can be read after the dialog has closed.
		assertEquals(List.of("ups", "8080"), List.of(dialog.getValue1(), dialog.getValue2()));

		// Null validators are accepted, and Cancel leaves both values null even though initial
		// texts were given.
		DoubleInputDialog cancelled = new DoubleInputDialog(shell, "Device", "Name", "ups", null, "Port", "80", null);
		cancelled.setBlockOnOpen(false);
		cancelled.open();
		UI.click(UI.button(cancelled.getShell(), "Cancel"));
		assertNull(cancelled.getValue1());
		assertNull(cancelled.getValue2());
	}

	@Test
	public void wizardPageShowsTheValidatorsErrors() {
		AddressPage page = new AddressPage();
		// performFinish is not reached in this test; canFinish follows the page's completeness.
		Wizard wizard = new Wizard() {
			@Override
			public boolean performFinish() {
				return true;
			}
		};
		wizard.addPage(page);
		WizardDialog dialog = new WizardDialog(shell, wizard);
		dialog.setBlockOnOpen(false);
		dialog.open();

		// Each string is expected to be rejected with the same message and to keep the wizard from
		// finishing.
		for (String bad : new String[] { "0.1.2.3", "1.1.1.1", "256.1.1.1", "1.2.3", "1.2.3.4.", "a.b.c.d" }) {
			page.address.setText(bad);
			assertEquals("Enter a valid IP address.", page.getErrorMessage(), bad);
			assertFalse(wizard.canFinish());
		}
		page.address.setText("10.0.0.1");
		assertNull(page.getErrorMessage());
		assertTrue(wizard.canFinish());

		// Ports run from 1 to 65535: 0 and 65536 lie just outside that range, and x is not a
		// number.
		for (String bad : new String[] { "0", "65536", "x" }) {
			page.port.setText(bad);
			assertEquals("Enter a port from 1 to 65535.", page.getErrorMessage(), bad);
		}
		// The port is made valid first, so the count's error is the only one left to show.
		page.port.setText("8080");
		page.count.setText("x");
		assertEquals("Count must be a whole number.", page.getErrorMessage());
		page.count.setText("3");
		assertTrue(page.isPageComplete());

		// An error added by hand under an id is shown just like a validator's error, and the page
		// stays incomplete until the error is removed by the same id.
		page.getErrorList().addError("server", "The server refused.");
		assertEquals("The server refused.", page.getErrorMessage());
		assertFalse(page.isPageComplete());
		page.getErrorList().removeError("server");
		assertNull(page.getErrorMessage());
		dialog.close();
	}

	@Test
	public void errorListKeepsOneMessageAnIdAndItsKindsApart() {
		ObservableErrorList list = new ObservableErrorList();
		// A one-element array lets the lambda count notifications.
		int[] notified = { 0 };
		list.addObserver((observable, argument) -> notified[0]++);
		list.addError("port", "Bad port");
		// A second error under the same id neither replaces the first text nor notifies again, so
		// the count stays at 1.
		list.addError("port", "Other text");
		assertEquals("Bad port", list.getErrorMessage());
		assertEquals(1, notified[0]);
		// Warnings and infos are kept apart from errors even under the same id, so removing the
		// port error leaves the port warning in place.
		list.addWarning("port", "Unusual port");
		list.addInfo("saved", "Saved");
		assertEquals("Unusual port", list.getWarningMessage());
		assertEquals("Saved", list.getInfoMessage());
		list.removeError("port");
		assertNull(list.getErrorMessage());
		assertEquals("Unusual port", list.getWarningMessage());
		list.addError("port", "Bad port");
		// remove clears the id from every kind, and the info stored under another id stays.
		list.remove("port");
		assertTrue(list.getErrors().isEmpty() && list.getWarnings().isEmpty());
		assertEquals("Saved", list.getInfoMessage());
	}

	@Test
	public void tabCompositeSignalsChanges() {
		ObservableChangeFlag flag = new ObservableChangeFlag();
		List<Object> changes = new ArrayList<>();
		flag.addObserver((observable, argument) -> changes.add(String.valueOf(argument)));
		// The tab is given the flag, so its signalChange reaches the flag's observers.
		TabComposite tab = new TabComposite(shell, new ObservableErrorList(), flag) {
			@Override
			public void okPressed() {
			}

			@Override
			public String getTitle() {
				return "General";
			}
		};
		tab.signalChange();
		flag.signalChange("address");
		// The tab signals with no argument, which String.valueOf turns into "null"; signalling the
		// flag directly passes the id through.
		assertEquals(List.of("null", "address"), changes);
	}

	@Test
	public void informationAreaShowsItsMessages() {
		InformationAreaComposite area = new InformationAreaComposite(shell, SWT.NONE);
		area.setMessage("Too many devices");
		area.setSubMessage("Narrow the filter");
		List<Label> labels = UI.find(area, Label.class);
		// Label 0 holds the icon, and labels 1 and 2 hold the message and the sub-message.
		assertNotNull(labels.get(0).getImage());
		assertEquals(List.of("Too many devices", "Narrow the filter"), List.of(labels.get(1).getText(), labels.get(2).getText()));
		assertNotNull(area.getBackgroundImage());

		// Showing the inner composite restores its height hint to SWT.DEFAULT, and hiding it sets
		// the hint to 0 so the layout gives it no space.
		area.showInnerComposite(true);
		assertTrue(area.getInnerComposite().getVisible());
		assertEquals(SWT.DEFAULT, ((GridData) area.getInnerComposite().getLayoutData()).heightHint);
		area.showInnerComposite(false);
		assertFalse(area.getInnerComposite().getVisible());
		assertEquals(0, ((GridData) area.getInnerComposite().getLayoutData()).heightHint);

		// The images are captured before disposal; disposing the shell is expected to dispose both
		// the icon and the background image.
		Image icon = labels.get(0).getImage();
		Image background = area.getBackgroundImage();
		shell.dispose();
		assertTrue(icon.isDisposed());
		assertTrue(background.isDisposed());
	}

	@Test
	public void mouseWheelScrollsTheRegisteredScrolledComposite() {
		// The 2000-pixel content is far taller than the 200-pixel shell, so the vertical bar has
		// room to scroll.
		ScrolledComposite scrolled = new ScrolledComposite(shell, SWT.V_SCROLL);
		Composite content = new Composite(scrolled, SWT.NONE);
		content.setSize(100, 2000);
		scrolled.setContent(content);
		shell.setSize(200, 200);
		shell.layout();
		Control inside = new Button(content, SWT.PUSH);
		Event wheel = new Event();
		// A negative count is a downward turn of the wheel.
		wheel.count = -3;

		// With a control inside the scrolled composite registered, one wheel event scrolls by one
		// vertical increment. After the shell is registered, the same event no longer moves the
		// origin.
		ScrollManager.getInstance().registerScrollable(inside);
		inside.notifyListeners(SWT.MouseVerticalWheel, wheel);
		int scrolledBy = scrolled.getOrigin().y;
		ScrollManager.getInstance().registerScrollable(shell);
		inside.notifyListeners(SWT.MouseVerticalWheel, wheel);
		assertEquals(scrolled.getVerticalBar().getIncrement(), scrolledBy);
		assertEquals(scrolledBy, scrolled.getOrigin().y);

		// After the registered area is disposed, a wheel event on the shell must not throw. The
		// display's exception handler is swapped to collect anything thrown and then restored.
		ScrollManager.getInstance().registerScrollable(inside);
		scrolled.dispose();
		List<RuntimeException> thrown = new ArrayList<>();
		Consumer<RuntimeException> handler = UI.display().getRuntimeExceptionHandler();
		UI.display().setRuntimeExceptionHandler(thrown::add);
		shell.notifyListeners(SWT.MouseVerticalWheel, wheel);
		UI.display().setRuntimeExceptionHandler(handler);
		assertEquals(List.of(), thrown);
	}

	@Test
	public void helpOnAPreferenceTextGoesToTheDialogsTree() {
		PreferenceManager pages = new PreferenceManager();
		pages.addToRoot(new PreferenceNode("page", new PreferencePage("Page") {
			@Override
			protected Control createContents(Composite parent) {
				return new Text(parent, SWT.BORDER);
			}
		}));
		FilteredPreferenceDialog dialog = new FilteredPreferenceDialog(shell, pages) {
		};
		dialog.setBlockOnOpen(false);
		dialog.open();
		int[] helped = { 0 };
		// Counts the help events that reach the dialog's tree.
		dialog.getTreeViewer().getTree().addListener(SWT.Help, event -> helped[0]++);
		// HelpUtils attaches listeners to texts found under the given controls. Help on the page's
		// text, the last text found, is expected to reach the tree exactly once.
		HelpUtils.addHelpListenerToText(dialog.getShell().getChildren(), dialog);
		List<Text> texts = UI.find(dialog.getShell(), Text.class);
		texts.get(texts.size() - 1).notifyListeners(SWT.Help, new Event());
		assertEquals(1, helped[0]);
		dialog.close();
	}
}
