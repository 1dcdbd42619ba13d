/*
 * Exercises the browser-launching helper, device login, the browser command handlers, the Advanced
 * View version check and the administrator property tester inside a running workbench. Before each
 * test, LaunchBrowserHelper is pointed at the browser.sh script under the stubs.dir directory and
 * opened-urls.log is cleared; tests expect that script to append every URL it receives, and
 * opened() polls the file for them. Device tests start DeviceLogin.java as a child JVM, read its
 * port from its first stdout line and later read the form bodies it echoes. After every test the
 * process is destroyed and the administrator flag is reset. Internal-browser tests find
 * BrowserView parts by view id plus host as secondary id, and hide them afterwards so later tests
 * get fresh views.
 */
package com.obmenix.isxc.widgetutils.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obmenix.isxc.login.ServerConnectionData;
import com.obmenix.isxc.widgetutils.av.AdvancedViewVersionChecker;
import com.obmenix.isxc.widgetutils.browser.IBrowserViewPart;
import com.obmenix.isxc.widgetutils.browser.LaunchBrowserHelper;
import com.obmenix.isxc.widgetutils.browser.LaunchBrowserHelper.BrowserType;
import com.obmenix.isxc.widgetutils.browser.handlers.BrowserBackHandler;
import com.obmenix.isxc.widgetutils.browser.handlers.BrowserForwardHandler;
import com.obmenix.isxc.widgetutils.browser.handlers.BrowserHomeHandler;
import com.obmenix.isxc.widgetutils.browser.handlers.BrowserRefreshHandler;
import com.obmenix.isxc.widgetutils.browser.handlers.OpenInExternalBrowserHandler;
import com.obmenix.varlib.model.devices.Bot;
import com.obmenix.varlib.model.devices.Device;
import com.obmenix.varlib.model.devices.Pod;
import com.obmenix.varlib.model.devices.WebLaunchProperty;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.expressions.EvaluationContext;
import org.eclipse.core.expressions.EvaluationResult;
import org.eclipse.core.expressions.TestExpression;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.ViewPart;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Browser launching, device login, the browser handlers, the Advanced View check and the administrator test.
 */
public class BrowserTest {

	/**
	 * View id under which internal-browser views open; each instance's secondary id is the host of
	 * the URL it shows, such as device-a.example or 127.0.0.1.
	 */
	static final String BROWSER_VIEW = "com.obmenix.isxc.device.ui.views.browserlaunchtodevice";
	/**
	 * Directory of helper scripts, read from the stubs.dir system property; Paths.get rejects a
	 * null value, so class initialisation fails if the property is unset.
	 */
	static final Path STUBS = Paths.get(System.getProperty("stubs.dir"));
	static final Path OPENED = STUBS.resolve("opened-urls.log");

	/**
	 * Both fields are read when the test instance is constructed, so an active workbench window
	 * with an active page must exist by then.
	 */
	private final IPreferenceStore store = PlatformUI.getPreferenceStore();
	private final IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
	private Process device;
	/**
	 * Reader over the child's stdout: its first line carries the port and each later line echoes a
	 * login form it received.
	 */
	private BufferedReader deviceOutput;

	/** The internal browser view of the client's device plug-in: records what it is asked to do. */
	public static class BrowserView extends ViewPart implements IBrowserViewPart {
		/**
		 * Every call is recorded as a string so tests can assert on the exact sequence the helper
		 * and the handlers produce.
		 */
		final List<String> calls = new ArrayList<>();
		private Composite control;

		@Override
		public void createPartControl(Composite parent) {
			// A bare composite gives setFocus a control to focus.
			control = new Composite(parent, 0);
		}

		@Override
		public void setFocus() {
			control.setFocus();
		}

		public void go(URL url) { calls.add("go " + url); }
		/**
		 * Credentials variant used by device launches: records the URL and user only, so a test
		 * sees "go <url> apc".
		 */
		public void go(URL url, String user, String password, Device device) { calls.add("go " + url + " " + user); }
		/**
		 * ArrayList.add returns true, so back and forward always report success.
		 */
		public boolean goBack() { return calls.add("back"); }
		public boolean goForward() { return calls.add("forward"); }
		public void goHome() { calls.add("home"); }
		public void refresh() { calls.add("refresh"); }
		public void launchExternally() { calls.add("external"); }
	}

	/**
	 * Clears the URL log so opened(n) counts only this test's launches, and selects the ALTERNATE
	 * browser at browser.sh so external launches land in that log.
	 */
	@BeforeEach
	public void useTheBrowserStandIn() throws Exception {
		Files.deleteIfExists(OPENED);
		LaunchBrowserHelper.setBrowserType(BrowserType.ALTERNATE);
		LaunchBrowserHelper.setBrowserPath(STUBS.resolve("browser.sh").toString());
	}

	/**
	 * Destroys the child JVM and clears the administrator flag so the next test starts as a
	 * non-administrator.
	 */
	@AfterEach
	public void stopTheDevice() {
		if (device != null) {
			device.destroy();
		}
		ServerConnectionData.getInstance().setAdministrator(false);
	}

	/** Starts the device stand-in and returns its URL. */
	private String startDevice() throws Exception {
		// Uses the running JVM's own java binary to launch DeviceLogin.java from source, with apc
		// and secret as the credentials it accepts.
		String java = Paths.get(System.getProperty("java.home"), "bin", "java").toString();
		device = new ProcessBuilder(java, STUBS.resolve("DeviceLogin.java").toString(), "apc", "secret").start();
		deviceOutput = new BufferedReader(new InputStreamReader(device.getInputStream()));
		return "http://127.0.0.1:" + deviceOutput.readLine().substring("PORT ".length()) + "/";
	}

	/** Waits for the browser stand-in to record the given number of URLs and returns them. */
	private static List<String> opened(int count) throws Exception {
		// Polls up to 100 times with 50 ms pauses, about five seconds, until the log exists and
		// holds at least count lines.
		for (int i = 0; i < 100 && (!Files.exists(OPENED) || Files.readAllLines(OPENED).size() < count); i++) {
			UI.sleep(50);
		}
		// Returns whatever was logged even when fewer than count lines arrived, so the caller's
		// assertion shows the shortfall; returns an empty list if the file never appeared.
		return Files.exists(OPENED) ? Files.readAllLines(OPENED) : List.of();
	}

	/**
	 * The setters write through to the workbench store, and writing the alternate-browser key as
	 * "false" directly turns ALTERNATE into DEFAULT. The device-launch internal flag defaults to
	 * true and is reset to that default at the end.
	 */
	@Test
	public void browserPreferencesLiveInTheWorkbenchStore() {
		assertEquals(BrowserType.ALTERNATE, LaunchBrowserHelper.getBrowserType());
		assertEquals(STUBS.resolve("browser.sh").toString(), LaunchBrowserHelper.getBrowserPath());
		store.setValue(LaunchBrowserHelper.USE_ALTERNATE_BROWSER_KEY, "true");
		assertEquals(BrowserType.ALTERNATE, LaunchBrowserHelper.getBrowserType());
		store.setValue(LaunchBrowserHelper.USE_ALTERNATE_BROWSER_KEY, "false");
		assertEquals(BrowserType.DEFAULT, LaunchBrowserHelper.getBrowserType());
		LaunchBrowserHelper.setBrowserType(BrowserType.INTERNAL);
		assertEquals(BrowserType.INTERNAL, LaunchBrowserHelper.getBrowserType());

		store.setToDefault(LaunchBrowserHelper.USE_INTERNAL_BROWSER_FOR_DEVICE_LAUNCH_KEY);
		assertTrue(LaunchBrowserHelper.isDeviceLaunchUseInternal());
		LaunchBrowserHelper.setDeviceLaunchUseInternal(false);
		assertFalse(LaunchBrowserHelper.isDeviceLaunchUseInternal());
		store.setToDefault(LaunchBrowserHelper.USE_INTERNAL_BROWSER_FOR_DEVICE_LAUNCH_KEY);
	}

	@Test
	public void openBrowserStartsTheChosenBrowser() throws Exception {
		// The one-argument form uses the browser chosen in setup, so the URL becomes the first log
		// line.
		assertTrue(LaunchBrowserHelper.openBrowser("http://device-a.example/status"));
		assertEquals(List.of("http://device-a.example/status"), opened(1));
		// A nonexistent browser path makes the launch report false instead of throwing.
		assertFalse(LaunchBrowserHelper.openBrowser("http://device-a.example/", BrowserType.ALTERNATE, "/no/such/browser"));

		// With the DEFAULT type the test expects false and an error status; UI.logged collects the
		// statuses logged while the runnable runs.
		List<IStatus> logged = UI.logged(
				() -> assertFalse(LaunchBrowserHelper.openBrowser("http://device-a.example/", BrowserType.DEFAULT, null)));
		assertEquals("Error launching browser - Desktop is not supported.", logged.get(0).getMessage());
	}

	@Test
	public void internalBrowserShowsTheDevicesViewWithTheUrl() throws Exception {
		// INTERNAL opens a BrowserView whose secondary id is the URL's host; getView(false)
		// returns the existing part without restoring it.
		assertTrue(LaunchBrowserHelper.openBrowser("http://device-a.example/status", BrowserType.INTERNAL, null));
		BrowserView viewA = (BrowserView) page.findViewReference(BROWSER_VIEW, "device-a.example").getView(false);
		assertEquals(List.of("go http://device-a.example/status"), viewA.calls);

		// Opening another host makes a second view that covers the first; a later URL for device-a
		// then reports false, and the first view gets no second go call.
		LaunchBrowserHelper.openBrowser("http://device-b.example/", BrowserType.INTERNAL, null);
		assertFalse(page.isPartVisible(viewA));
		assertFalse(LaunchBrowserHelper.openBrowser("http://device-a.example/other", BrowserType.INTERNAL, null));
		assertEquals(1, viewA.calls.size());
		// Both views are hidden so later tests create fresh instances with empty call lists.
		page.hideView(viewA);
		page.hideView(page.findViewReference(BROWSER_VIEW, "device-b.example"));
	}

	@Test
	public void deviceLoginReturnsTheLoggedInUrl() throws Exception {
		String url = startDevice();
		String loggedIn = LaunchBrowserHelper.getApcLoggedInUrl(url, "apc", "secret", false);
		// The login result is the device URL plus NMC/<word>/; the dots are escaped because the
		// URL is used inside a regular expression.
		assertTrue(loggedIn.matches(url.replace(".", "\\.") + "NMC/\\w+/"), loggedIn);
		// The device echoes the form body it received, which shows the user name and password
		// fields that were sent.
		assertEquals("FORM login_username=apc&login_password=secret", deviceOutput.readLine());

		assertTrue(LaunchBrowserHelper.getApcLoggedInUrl(url, "apc", "secret", true).startsWith(url + "NMC/"));
		// Passing true adds the prefLanguage field to the same form.
		assertEquals("FORM login_username=apc&login_password=secret&prefLanguage=00000000", deviceOutput.readLine());

		// A rejected password, a null password and an unreachable port each yield null instead of
		// an exception.
		assertNull(LaunchBrowserHelper.getApcLoggedInUrl(url, "apc", "wrong", false));
		assertNull(LaunchBrowserHelper.getApcLoggedInUrl(url, "apc", null, false));
		assertNull(LaunchBrowserHelper.getApcLoggedInUrl("http://127.0.0.1:1/", "apc", "secret", false));
	}

	@Test
	public void deviceLaunchPicksTheBrowserFromTheDevice() throws Exception {
		WebLaunchProperty internal = new WebLaunchProperty(false);
		// is42BotOrISXC accepts a Bot at V4_2_0 or later (V5_0_3 included) and rejects V4_1_9; it
		// accepts a Device typed Data Center Operation Server but not a UPS.
		assertTrue(LaunchBrowserHelper.is42BotOrISXC(new Bot("Appliance", internal, "V4_2_0")));
		assertTrue(LaunchBrowserHelper.is42BotOrISXC(new Bot("Appliance", internal, "V5_0_3")));
		assertFalse(LaunchBrowserHelper.is42BotOrISXC(new Bot("Appliance", internal, "V4_1_9")));
		assertTrue(LaunchBrowserHelper.is42BotOrISXC(new Device("Data Center Operation Server", internal)));
		assertFalse(LaunchBrowserHelper.is42BotOrISXC(new Device("UPS", internal)));
		// isNB5 follows the Pod's boolean constructor argument.
		assertTrue(LaunchBrowserHelper.isNB5(new Pod("Pod", internal, true)));
		assertFalse(LaunchBrowserHelper.isNB5(new Pod("Pod", internal, false)));

		String url = startDevice();
		// A UPS whose launch property is true, launched with login true, goes to the external
		// browser with the logged-in NMC URL.
		assertTrue(LaunchBrowserHelper.openDeviceBrowser(url, "apc", "secret", true, new Device("UPS", new WebLaunchProperty(true)),
				false));
		assertTrue(opened(1).get(0).startsWith(url + "NMC/"));
		// The 4.2 Bot launched with login false opens the plain device URL, which is logged as the
		// second line.
		assertTrue(LaunchBrowserHelper.openDeviceBrowser(url, "apc", "secret", false, new Bot("Appliance", internal, "V4_2_0"),
				false));
		assertEquals(url, opened(2).get(1));

		assertTrue(LaunchBrowserHelper.openDeviceBrowser(url, "apc", "secret", true, new Device("UPS", internal), false));
		BrowserView view = (BrowserView) page.findViewReference(BROWSER_VIEW, "127.0.0.1").getView(false);
		assertTrue(view.calls.get(0).matches("go " + url.replace(".", "\\.") + "NMC/\\w+/ apc"), view.calls.toString());
		page.hideView(view);
	}

	@Test
	public void browserHandlersActOnTheActiveBrowserView() throws Exception {
		// Each handler runs twice: first with a table view active, where it must not throw, then
		// with a new BrowserView activated under the secondary id handlers.
		List<AbstractHandler> handlers = List.of(new BrowserBackHandler(), new BrowserForwardHandler(),
				new BrowserHomeHandler(), new BrowserRefreshHandler(), new OpenInExternalBrowserHandler());
		ViewPart other = (ViewPart) page.showView(ColumnsTest.TABLE_VIEW);
		for (AbstractHandler handler : handlers) {
			handler.execute(new ExecutionEvent());
		}
		BrowserView view = (BrowserView) page.showView(BROWSER_VIEW, "handlers", IWorkbenchPage.VIEW_ACTIVATE);
		for (AbstractHandler handler : handlers) {
			handler.execute(new ExecutionEvent());
		}
		// The five calls arrive in handler order, mapping back, forward, home, refresh and
		// open-externally onto the active view.
		assertEquals(List.of("back", "forward", "home", "refresh", "external"), view.calls);
		page.hideView(view);
		page.hideView(other);
	}

	/**
	 * Runs AdvancedViewVersionChecker.check on the workbench shell. With no answer, check is
	 * called directly. With an answer, UI.withShell waits for the shell titled Advanced View and
	 * clicks the button labelled answer[0] while check runs. The one-element array lets the lambda
	 * store the result.
	 */
	private static boolean check(String path, String... answer) throws Exception {
		Shell parent = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
		boolean[] result = { false };
		if (answer.length == 0) {
			result[0] = new AdvancedViewVersionChecker(parent, path).check();
		} else {
			UI.withShell(s -> "Advanced View".equals(s.getText()), dialog -> UI.click(UI.button(dialog, answer[0])),
					() -> result[0] = new AdvancedViewVersionChecker(parent, path).check());
		}
		return result[0];
	}

	@Test
	public void advancedViewCheckNeedsVersionThreeOneOne() throws Exception {
		Path install = Files.createTempDirectory("av");
		// The executable sits at bin/x86/av under a temp install root; AV_VERSION is later written
		// into that root, two levels above bin/x86.
		Path exe = Files.createDirectories(install.resolve("bin/x86")).resolve("av");
		Files.createFile(exe);
		// An empty path passes without a dialog; a missing file, or an install with no AV_VERSION,
		// fails after the dialog is acknowledged with OK.
		assertTrue(check(""));
		assertFalse(check(install.resolve("missing").toString(), "OK"));
		assertFalse(check(exe.toString(), "OK"));

		Files.write(install.resolve("AV_VERSION"), List.of("NBVERSION=3.1.1", "NBMAJOR=3", "NBMINOR=1", "NBRELEASE=1"));
		// Version 3.1.1 passes without a dialog.
		assertTrue(check(exe.toString()));
		store.setValue(AdvancedViewVersionChecker.ADVANCED_VIEW_PATH_KEY, exe.toString());
		// A null path falls back to the executable stored under ADVANCED_VIEW_PATH_KEY.
		assertTrue(check(null));

		Files.write(install.resolve("AV_VERSION"), List.of("NBVERSION=3.0.9", "NBMAJOR=3", "NBMINOR=0", "NBRELEASE=9"));
		// 3.0.9 is below 3.1.1, so the check fails whichever button is pressed; only OK opens the
		// download URL, which is why exactly one URL is logged.
		assertFalse(check(exe.toString(), "Cancel"));
		assertFalse(check(exe.toString(), "OK"));
		assertEquals(List.of(AdvancedViewVersionChecker.AV_DOWNLOAD_URL), opened(1));
	}

	@Test
	public void administratorTesterAnswersWithTheLoginsFlag() throws Exception {
		// The tester is found by namespace and property name, and its answer follows the
		// ServerConnectionData administrator flag, which starts false because the @AfterEach
		// method resets it.
		TestExpression isAdministrator = new TestExpression("com.obmenix.isxc.widgetutils", "isAdministrator", null, null);
		EvaluationContext context = new EvaluationContext(null, List.of());
		assertEquals(EvaluationResult.FALSE, isAdministrator.evaluate(context));
		ServerConnectionData.getInstance().setAdministrator(true);
		assertEquals(EvaluationResult.TRUE, isAdministrator.evaluate(context));
	}
}
