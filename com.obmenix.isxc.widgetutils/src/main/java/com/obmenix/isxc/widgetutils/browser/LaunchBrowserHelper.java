package com.obmenix.isxc.widgetutils.browser;

import com.obmenix.isxc.logging.Logger;
import com.obmenix.varlib.model.devices.Bot;
import com.obmenix.varlib.model.devices.Device;
import com.obmenix.varlib.model.devices.Pod;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.StringRequestEntity;
import org.apache.commons.httpclient.util.EncodingUtil;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * Opens URLs in the OS default browser, a user-chosen executable or an internal workbench view,
 * chosen from preference-store settings.
 */
public final class LaunchBrowserHelper {

	public static final String ALTERNATE_BROWSER_PATH_KEY = "ISXC_CLIENT_ALT_BROWSER_PATH";
	/**
	 * This key holds a BrowserType name; getBrowserType also accepts a boolean string here.
	 */
	public static final String USE_ALTERNATE_BROWSER_KEY = "ISXC_CLIENT_USE_DEFAULT_BROWSER";
	public static final String USE_INTERNAL_BROWSER_FOR_DEVICE_LAUNCH_KEY = "ISXC_CLIENT_USE_INTERNAL_BROWSER_FOR_DEVICE_LAUNCH";
	private static final String INTERNAL_BROWSER_VIEW_ID = "com.obmenix.isxc.device.ui.views.browserlaunchtodevice";
	private static final String USER_KEY = "login_username";
	private static final String PASS_KEY = "login_password";
	private static final String LANG_KEY = "prefLanguage";
	private static final String APC_AUTH_URL_SUFFIX = "Forms/login1";
	private static final String ENCODING = "UTF-8";
	private static final String HTTP_HEADER_LOCATION_KEY = "Location";
	private static final String APC_DEFAULT_URL = "https://www.vendor.example";
	private static final String INFRASTRUXURE_SERVER = "Data Center Expert Server";
	private static final String ISXO_SERVER = "Data Center Operation Server";
	/**
	 * Matches versions V4_2_ to V9_9_ and any major of 5 or above. For example, "V4_2_1" and
	 * "V5_0_3" match, while "V4_1_9" and "V3_5_0" do not.
	 */
	private static final String EXTERNAL_BOT_STRING = "(?:V[4-9]_[2-9]_.*|V[5-9]_[0-9]_.*)";
	private static final Pattern EXTERNAL_BOT_FORMAT = Pattern
			.compile(EXTERNAL_BOT_STRING);

	/** The different types of browsers available for launching. */
	public enum BrowserType {
		/**
		 * Launch with a browser that is inside ISXC.
		 */
		INTERNAL,

		/**
		 * The default browser is the browser that the OS will launch when using
		 * Desktop.browse()
		 */
		DEFAULT,

		/**
		 * Launch a user defined browser.
		 */
		ALTERNATE;
	}

	private LaunchBrowserHelper() {
		// this is a utility class and we shouldn't construct an instance
	}

	/**
	 * Returns {absolute path, url} for Runtime.exec, or null when the executable does not exist.
	 * The url is passed as a single argument, unsplit.
	 */
	public static String[] getCommandline(String browserPath, String url) {
		String[] path = new String[2];
		File f = new File(browserPath);

		if (f.exists()) {
			path[0] = f.getAbsolutePath();
			path[1] = url;

			return path;
		} else {
			// let caller handle this
			return null;
		}
	}

	/**
	 * @return A {@link String} constant equal to
	 *         {@value #APC_DEFAULT_URL}.
	 */
	public static String getDefaultUrl() {
		return APC_DEFAULT_URL;
	}

	/**
	 * Returns a {@link BrowserType} representing the current browser type that
	 * is set in the
	 * {@link IPreferenceStore#getString(String) PlatformUI#getPreferenceStore}.
	 * 
	 * @return The {@link BrowserType} currently set in the parameter. Will
	 *         default to {@link BrowserType#DEFAULT} if the value in the
	 *         parameter is not recognized.
	 */
	public static BrowserType getBrowserType() {

		String browserType = PlatformUI.getPreferenceStore().getString(
				USE_ALTERNATE_BROWSER_KEY);
		if (browserType != null) {
			try {
				// Case is ignored, so "alternate" selects ALTERNATE.
				return BrowserType.valueOf(browserType.toUpperCase());
			} catch (IllegalArgumentException e) {
				// A boolean value of true selects the alternate browser
				if (Boolean.valueOf(browserType)) {
					return BrowserType.ALTERNATE;
				}
			}
		}
		return BrowserType.DEFAULT;
	}

	public static boolean isDeviceLaunchUseInternal() {
		// The internal browser is the default until the key has been stored.
		boolean useInternal = true;
		if (PlatformUI.getPreferenceStore().contains(
				USE_INTERNAL_BROWSER_FOR_DEVICE_LAUNCH_KEY)) {
			useInternal = PlatformUI.getPreferenceStore().getBoolean(
					USE_INTERNAL_BROWSER_FOR_DEVICE_LAUNCH_KEY);
		}
		return useInternal;
	}

	public static void setDeviceLaunchUseInternal(boolean useInternal) {
		// Stored as the string "true" or "false", which getBoolean reads back.
		PlatformUI.getPreferenceStore().setValue(
				USE_INTERNAL_BROWSER_FOR_DEVICE_LAUNCH_KEY,
				String.valueOf(useInternal));
	}

	/**
	 * Sets the {@link BrowserType} of the browser to use in the
	 * {@link IPreferenceStore#setValue(String, String) PlatformUI#getPreferenceStore}.
	 * 
	 * @param type
	 *            The {@link BrowserType}.
	 */
	public static void setBrowserType(BrowserType type) {
		PlatformUI.getPreferenceStore().setValue(USE_ALTERNATE_BROWSER_KEY,
				type.name());
	}

	/**
	 * Returns the alternate browser path that is set in the
	 * {@link IPreferenceStore#getString(String) PlatformUI#getPreferenceStore}.
	 * 
	 * @return The previously set browser path or an empty string if no path has been set.
	 */
	public static String getBrowserPath() {
		return PlatformUI.getPreferenceStore().getString(ALTERNATE_BROWSER_PATH_KEY);
	}
	/**
	 * Sets the alternate browser path to be used in the
	 * {@link IPreferenceStore#setValue(String, String) PlatformUI#getPreferenceStore}.
	 * 
	 * @param path
	 *            The path of the alternate browser.
	 */
	public static void setBrowserPath(String path) {
		PlatformUI.getPreferenceStore().setValue(ALTERNATE_BROWSER_PATH_KEY,
				path);
	}

	/**
	 * Method to launch the default or the alternate web browser, based on user
	 * preferences, to display the given URL.
	 * 
	 * @param aUrl
	 *            - The URL to be passed to the web browser.
	 * 
	 * @return True if the launch was successful.
	 */
	public static boolean openBrowser(String aUrl) {
		return openBrowser(aUrl, getBrowserType(), PlatformUI.getPreferenceStore()
				.getString(ALTERNATE_BROWSER_PATH_KEY));
	}

	private static boolean isLinux() {
		boolean rv = false;
		String os = System.getProperty("os.name").toLowerCase();

		if (os.contains("linux") || os.contains("unix")) {
			rv = true;
		}
		return rv;
	}

	/**
	 * Tries Desktop.browse. Only on Linux without BROWSE support does it fall back to gnome-open,
	 * then kde-open. Failures are logged and returned as false, never thrown.
	 */
	private static boolean openOsDefaultBrowser(String url) {
		boolean rv = false;
		try {
			if (Desktop.isDesktopSupported()) {
				Desktop desktop = Desktop.getDesktop();
				if (desktop.isSupported(Desktop.Action.BROWSE)) {
					desktop.browse(new URI(url));
					rv = true;
				} else {
					if (isLinux()) {
						String[] cmd = getCommandline("/usr/bin/gnome-open", url);
						if (cmd != null) {
							try {
								Runtime.getRuntime().exec(
										cmd);
								// True means the process started, not that the page opened.
								rv = true;
							} catch (IOException ex) {
								Logger.getInstance().logWarning(
										"Error launching gnome-open.", ex);
							}
						}
						// kde-open is tried only when gnome-open is missing or failed to start.
						if (!rv) {
							cmd = getCommandline("/usr/bin/kde-open", url);
							if (cmd != null) {
								try {
									Runtime.getRuntime().exec(
											cmd);
									rv = true;
								} catch (IOException ex) {
									Logger.getInstance().logWarning(
											"Error launching kde-open.", ex);
								}
							}
						}
						if (!rv) {
							Logger.getInstance().logError(
									"Error launching browser - No supported browser found.");
						}
					} else {
						Logger.getInstance()
								.logError(
										"Error launching browser - Desktop Browse action is not supported.");
					}
				}
			} else {
				Logger.getInstance().logError(
						"Error launching browser - Desktop is not supported.");
			}
		} catch (Exception ex) {
			Logger.getInstance().logError("Error launching browser.", ex);
		}
		return rv;
	}

	/**
	 * Launches the user defined {@link BrowserType} to the specified
	 * {@link String} <code>url</code>.
	 * 
	 * @param url
	 *            The {@link String} URL to launch the browser to.
	 * @param browserType
	 *            The {@link BrowserType} of the browser to launch.
	 * @param alternateBrowserPath
	 *            A {@link String} representing the path to the users alternate
	 *            browser. May be null if Default Browser is specified.
	 * @return True if it was successful.
	 */
	public static boolean openBrowser(String url,
			BrowserType browserType, String alternateBrowserPath) {
		try {

			// A null type matches neither constant and falls through to the internal view branch.
			if (BrowserType.DEFAULT.equals(browserType)) {

				return openOsDefaultBrowser(url);

			} else if (BrowserType.ALTERNATE.equals(browserType)) {

				// A browser executable that does not exist returns false without logging.
				String[] cmd = getCommandline(alternateBrowserPath, url);
				if (cmd != null) {
					Runtime.getRuntime().exec(cmd);
					return true;
				} else {
					return false;
				}
			} else {

				IWorkbenchWindow window = PlatformUI.getWorkbench()
						.getActiveWorkbenchWindow();
				IWorkbenchPage page = window.getActivePage();

				if (page == null) {
					return false;
				}

				URL launchUrlObject = new URL(url);
				// The host serves as the view's secondary id, so each host gets its own browser
				// view and repeat launches to that host reuse it.
				String secondaryId = launchUrlObject.getHost();
				// Read before showView, which would make the view visible and lose its earlier
				// state.
				boolean wasViewVisible = isBrowserViewVisible(secondaryId);

				IViewPart viewPart = page.showView(INTERNAL_BROWSER_VIEW_ID,
						secondaryId, IWorkbenchPage.VIEW_ACTIVATE);

				// If the view was open but hidden, it is only brought forward and false is
				// returned; the page is not reloaded.
				if ((viewPart instanceof IBrowserViewPart) && !wasViewVisible) {
					// No credentials are available here, so just go to the URL
					((IBrowserViewPart) viewPart).go(launchUrlObject);
					return true;
				}

			}
		} catch (Exception e) {
			Logger.getInstance().logError("Error launching browser.", e);
			return false;
		}
		// Also reached when the shown view is not an IBrowserViewPart.
		return false;
	}

	/**
	 * Launches the configured web browser to the given URL, optionally using
	 * forms based authentication to auto-login to the given device if required.
	 * 
	 * @param url
	 *            The {@link String} used for this launch.
	 * @param username
	 *            The {@link String} username to use.
	 * @param password
	 *            The {@link String} password to use.
	 * @param useApcFormBased
	 *            True if the device login form should be used, false otherwise.
	 * @param device
	 *            The {@link Device} to launch to.
	 * @param supportsLanguagePacks
	 *            True to send the language preference with the login form,
	 *            false otherwise.
	 * @return True if the launch was successful.
	 */
	public static boolean openDeviceBrowser(String url, String username, String password,
			boolean useApcFormBased, Device device, boolean supportsLanguagePacks) {
		// use the already-calculated 'launch URL' as the one we'll use for auth
		String launchUrl = url;

		// If the form login yields no URL, the plain URL is launched instead.
		if (useApcFormBased) {
			// get special auth url string
			String authUrl = getApcLoggedInUrl(url, username,
					password, supportsLanguagePacks);
			if (authUrl != null) {
				launchUrl = authUrl;
			}
		}
		try {
			// select the browser based on the device and the user's preference

			boolean isForceExternal = device.getWebLaunchProperty()
					.isForceExternal();

			// Determine launch types.
			boolean useInternal = !isForceExternal
					&& !is42BotOrISXC(device)
					&& !isNB5(device)
					&& LaunchBrowserHelper.isDeviceLaunchUseInternal();
			BrowserType browserType = (useInternal ? BrowserType.INTERNAL
					: getBrowserType());

			if (BrowserType.DEFAULT.equals(browserType)) {

				return openOsDefaultBrowser(launchUrl);

			} else if (BrowserType.ALTERNATE.equals(browserType)) {

				String path = PlatformUI.getPreferenceStore().getString(
						ALTERNATE_BROWSER_PATH_KEY);
				String[] cmd = getCommandline(path, launchUrl);
				if (cmd != null) {
					Runtime.getRuntime().exec(cmd);
					return true;
				} else {
					return false;
				}

			} else {

				IWorkbenchWindow window = PlatformUI.getWorkbench()
						.getActiveWorkbenchWindow();
				IWorkbenchPage page = window.getActivePage();

				if (page == null) {
					return false;
				}

				URL launchUrlObject = new URL(launchUrl);
				String secondaryId = launchUrlObject.getHost();
				boolean wasViewVisible = isBrowserViewVisible(secondaryId);

				IViewPart viewPart = page.showView(INTERNAL_BROWSER_VIEW_ID,
						secondaryId, IWorkbenchPage.VIEW_ACTIVATE);

				// The credentials are passed to the view even when launchUrl already came from the
				// form login.
				if ((viewPart instanceof IBrowserViewPart) && !wasViewVisible) {
					// Only go to the URL when the view was not already open
					// in the background
					((IBrowserViewPart) viewPart).go(launchUrlObject, username,
							password, device);
				} else {
					// An open but hidden view is brought forward without reloading and reported as
					// false.
					return false;
				}

				return true;
			}
		} catch (Exception e) {
			Logger.getInstance().logError("Error launching browser.", e);
			return false;
		}
	}

	/**
	 * Returns a URL whereby the current session is authorized for a web
	 * device, using the device's form-based authentication.
	 * 
	 * <p>
	 * If the user credentials provided to this method fail, the method will
	 * return null.
	 * 
	 * @param deviceUrl
	 *            The base url of the device to be authorized.
	 * @param username
	 *            - the user name for this device.
	 * @param password
	 *            - the password for this device.
	 * @param supportsLanguagePacks
	 *            - send the language preference with the login form.
	 * 
	 * @return The secure url on success, else null.
	 */
	public static String getApcLoggedInUrl(String deviceUrl, String username,
			String password, boolean supportsLanguagePacks) {
		// Any null argument skips the login request.
		if (null == deviceUrl || null == username || null == password) {
			return null;
		}

		HttpClient client = new HttpClient();
		PostMethod post = new PostMethod(deviceUrl + APC_AUTH_URL_SUFFIX);
		String encodedAuth;

		if (supportsLanguagePacks) {
			encodedAuth = EncodingUtil
					.formUrlEncode(new NameValuePair[] {
							new NameValuePair(USER_KEY, username),
							new NameValuePair(PASS_KEY, password),
							// Add the language preference
							new NameValuePair(LANG_KEY, "00000000") }, ENCODING);
		} else {
			encodedAuth = EncodingUtil.formUrlEncode(new NameValuePair[] {
					new NameValuePair(USER_KEY, username),
					new NameValuePair(PASS_KEY, password) }, ENCODING);
		}
		try {
			post.setRequestEntity(new StringRequestEntity(encodedAuth,
					"application/x-www-form-urlencoded", null));
			int response = client.executeMethod(post);
			// Only a 303 redirect counts as a successful login; any other status, including 200 or
			// 302, returns null.
			if (HttpStatus.SC_SEE_OTHER != response) {
				return null;
			}
			Header location = post
					.getResponseHeader(HTTP_HEADER_LOCATION_KEY);
			if (null == location) {
				return null;
			}
			boolean isRelative = location.getValue().startsWith("/");
			if (isRelative) {
				return deviceUrl + location.getValue().substring(1);
			} else {
				return location.getValue();
			}

		} catch (HttpException e) {
			Logger.getInstance().logError("Error logging in to the device.", e);
		} catch (IOException e) {
			Logger.getInstance().logError("Error logging in to the device.", e);
		} finally {
			// Released on every path out of the try, including the early returns.
			post.releaseConnection();
		}

		return null;

	}

	/**
	 * True for a Bot whose version matches EXTERNAL_BOT_FORMAT and for the two named server types;
	 * any other device gives false.
	 */
	public static boolean is42BotOrISXC(Device device) {
		boolean result = false;
		if (device instanceof Bot) {
			String version = ((Bot) device).getVersion();

			// matches() requires the whole version string to fit the pattern, not just a part of
			// it.
			Matcher botMatcher = EXTERNAL_BOT_FORMAT.matcher(version);
			result = botMatcher.matches();
		} else if (device.getType().equals(INFRASTRUXURE_SERVER)
				|| device.getType().equals(ISXO_SERVER)) {
			result = true;
		}
		return result;
	}

	public static boolean isNB5(Device device) {
		return (device instanceof Pod)
				&& ((Pod) device).supportsRestCameraPolling();
	}

	/**
	 * This method checks if the browser view is currently opened but not
	 * visible.
	 * 
	 * @param secondaryId
	 *            The Id of the browser view to check.
	 * @return true if the browser view is open but not visible, false otherwise.
	 */
    public static boolean isBrowserViewVisible(String secondaryId) {
        // True only when the view exists and is hidden. A view that is not open, or is showing,
        // gives false.
        IWorkbenchPage page = PlatformUI.getWorkbench()
                .getActiveWorkbenchWindow().getActivePage();
        boolean result = false;
        IViewReference viewRef = page.findViewReference(INTERNAL_BROWSER_VIEW_ID, secondaryId);
        // getPart(false) does not restore a view that has not been created yet, so such a view
        // counts as not open.
        if (viewRef != null && viewRef.getPart(false) != null) {
            result = !page.isPartVisible(viewRef.getPart(false));
        }
		return result;
    }
}
