/*
 * Validates a configured executable path by finding a version properties file near it and checking
 * that its recorded major, minor and release numbers are at least 3.1.1. The path comes from the
 * constructor argument or the workbench preference store, and the setter can replace it before
 * check() runs. check() first confirms the path exists, then versionCheck() finds the version file
 * beside the executable or up to two folders above it, loads it and compares the numbers. Failures
 * show an information dialog. An unsupported version instead asks whether to open the download
 * page.
 */
package com.obmenix.isxc.widgetutils.av;

import com.obmenix.isxc.widgetutils.Messages;
import com.obmenix.isxc.widgetutils.ObservableErrorList;
import com.obmenix.isxc.widgetutils.browser.LaunchBrowserHelper;

import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

public class AdvancedViewVersionChecker {

	private final ObservableErrorList errorList = new ObservableErrorList();
	
	public static final String ADVANCED_VIEW_PATH_KEY = "ISXC_ADVANCED_VIEW_PATH";
	public static final String ALTERNATE_BROWSER_PATH_KEY = "ISXC_CLIENT_ALT_BROWSER_PATH";
	
	public static final String ADVANCED_VIEW_VERSION_FILE = "AV_VERSION";
	public static final String VERSION_FULL = "NBVERSION";
	public static final String VERSION_MAJOR = "NBMAJOR";
	public static final String VERSION_MINOR = "NBMINOR";
	public static final String VERSION_RELEASE = "NBRELEASE";

	public static final String ERROR_INVALID_PATH = "invalidPath";
	public static final String AV_DOWNLOAD_URL = "http://updates.vendor.example/botz/av/install.htm";
	
    String theAvPath;
    Shell theParent;
    private final Cursor theWaitCursor = Display.getDefault().getSystemCursor (SWT.CURSOR_WAIT);
    private final Cursor theDefaultCursor = Display.getDefault().getSystemCursor (SWT.CURSOR_ARROW);
	
    /**
     * @param aParent parent window to associate with any dialog boxes
     * @param avPath path to use for testing. If null, will use saved settings in preference store
     */
	public AdvancedViewVersionChecker(Shell aParent, String avPath) {

		theParent = aParent;
		
        if (avPath == null) {
            getSavedSettings();
        } else {
            theAvPath = avPath;
        }
	
	}
	
    /**
     * A blank path returns true, so an unset preference passes without any dialog. A path to a
     * file that does not exist shows the failure dialog and returns false. Any exception,
     * including one from a null path, is also reported through that dialog as false.
     */
    public Boolean check() {
		
		Boolean versionOk = false;

		try {
			// make sure we have a non-zero length string
			if (!theAvPath.isEmpty()) {
				// get the commandline and see if we have a valid file path
				String cmd = getCommandline(theAvPath);
				// The returned absolute path is only used as an existence test here.
				if (cmd == null) {
					MessageDialog.openInformation(Display.getDefault().getActiveShell(), Messages.avPathTestFailedTitle, Messages.avPathTestFailedMessage);
					versionOk = false;
				} else {
					versionOk = versionCheck();
				}
			} else {
				// an empty path is accepted
				versionOk = true;
			}
		} catch (Exception e1) {
			MessageDialog.openInformation(Display.getDefault().getActiveShell(), Messages.avPathTestFailedTitle, Messages.avPathTestFailedMessage);
			versionOk = false;
		}
		
		return versionOk;
	}

	public String getTheAvPath() {
		return theAvPath;
	}

	public void setTheAvPath(String theAvPath) {
		this.theAvPath = theAvPath;
	}

	/**
	 * The preference store returns an empty string for an unset key, which check() treats as
	 * acceptable.
	 */
	private void getSavedSettings() {

	    // get the advanced view executable path
	    theAvPath = PlatformUI.getPreferenceStore().getString(ADVANCED_VIEW_PATH_KEY);
	}

    private String getCommandline(String avPath) {
        File f = new File(avPath);
        
       if (f.exists()) {
           return f.getAbsolutePath();
       } else {
    	   // let caller handle this
           return null;    
       }
    }
    
    private Boolean versionCheck () {
    	
    	Boolean isSupported = false;

        try {
            
        	// The shell is disabled behind a wait cursor while the file is read. The finally block
        	// restores both even when loading or parsing throws, so the window cannot stay locked.
        	theParent.setCursor(theWaitCursor);
        	theParent.setEnabled(false);
        	
            File importFile = getAvInstallVersionFile();
            if(importFile != null) {
            	
                Properties properties = new Properties();
                try (FileInputStream versionStream = new FileInputStream(importFile)) {
                    properties.load(versionStream);
                }
                                
                String majorVersion = properties.getProperty(VERSION_MAJOR);
                String minorVersion = properties.getProperty(VERSION_MINOR);
                String releaseVersion = properties.getProperty(VERSION_RELEASE);
                String fullVersion = properties.getProperty(VERSION_FULL);
                
                // The dialog shows the full version string. Accepting it opens the download page,
                // but the result stays false either way.
                if (!isVersionSupported(majorVersion, minorVersion, releaseVersion)) {
            		if (MessageDialog.openConfirm(Display.getDefault().getActiveShell(), Messages.avPathTestFailedTitle, 
            				NLS.bind(Messages.avPathTestBadVersionMsg, fullVersion))) {
            			// open the download page
            			launchProductPage();
            		}
            		isSupported = false;
                } else {
                	isSupported = true;
                }
            } else {
        		MessageDialog.openInformation(Display.getDefault().getActiveShell(), Messages.avPathTestFailedTitle, Messages.avPathTestFailedMessage);
        		isSupported = false;
            }
            
        } catch (Exception ioe) {
        	MessageDialog.openInformation(Display.getDefault().getActiveShell(), Messages.avPathTestFailedTitle, Messages.avPathTestFailedMessage);
        	isSupported = false;
        } finally {
        	theParent.setCursor(theDefaultCursor);
        	theParent.setEnabled(true);
        }

		return isSupported;
    }
    
    private File getAvInstallVersionFile() {
    	
    	// The nearest match wins. For /opt/av/bin/av.exe the search looks in /opt/av/bin, then
    	// /opt/av, then /opt.
    	File exeFolder = new File(theAvPath).getAbsoluteFile().getParentFile();
		File importFile = checkFiles(exeFolder);
		if(importFile == null) {
		    // checkFiles accepts a null folder, so a root-level executable simply yields null
		    // here.
		    importFile = checkFiles(exeFolder.getParentFile());
		}
		// The extra null test is needed because getParentFile().getParentFile() would throw when
		// there is no first parent.
		if(importFile == null && exeFolder.getParentFile() != null) {
		    importFile = checkFiles(exeFolder.getParentFile().getParentFile());
		}
		return importFile;
    }
    
    /**
     * The name must equal the version file name exactly, case included. The first match in the
     * listing is returned.
     */
    private File checkFiles(File aDirectory) {
    	if(aDirectory != null) {
			for(File aFile : aDirectory.listFiles()) {
				if(aFile.getName().equals(ADVANCED_VIEW_VERSION_FILE)) {
						return aFile;
				}
			}
    	}
    	return null;
	}

    /**
     * Compares against the minimum 3.1.1 one level at a time, deciding at the first number that
     * differs from the minimum. For example, 4.0.0 passes at major and 2.9.9 fails at major. 3.2.0
     * passes at minor, 3.1.0 fails at release and 3.1.5 passes. A missing or non-numeric value
     * counts as unsupported.
     */
    private boolean isVersionSupported(String major, String minor, String release) {

    	try {

    		if (major == null || minor == null || release == null) {
    			return false;
    		}

    		Integer majorNum = Integer.parseInt(major);
    		Integer minorNum = Integer.parseInt(minor);
    		Integer releaseNum = Integer.parseInt(release);

    		if (majorNum > 3) {
    			return true;
    		} else if (majorNum != 3) {
    			return false;
    		}

    		if (minorNum > 1) {
    			return true;
    		} else if (minorNum != 1) {
    			return false;
    		}

    		if (releaseNum >= 1) {
    			return true;
    		} else {
    			return false;
    		}
    	} catch (NumberFormatException nfe) {
    		return false;
    	}

    }

    /**
     * Browser launch failures are ignored, so they never change the version check result.
     */
    private void launchProductPage() {
        try {
            LaunchBrowserHelper.openBrowser(AV_DOWNLOAD_URL);
        } catch (Exception e) {
        }
    }

    public ObservableErrorList getErrorList() {
        return errorList;
    }    
    
}
