package com.zerog.ia.customcode;

import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import edu.stanford.cs.ejalbert.BrowserLauncher;

import java.io.IOException;

/**
 * This command launches URL specified by the substituted installer variable
 * '$launchURL$' using the system's default browser. The URL falls back to a default
 * if the variable is not defined.  The BrowserLauncher class
 * provides the browser launching support.
 */
public class LaunchDefaultBrowser extends CustomCodeAction {

    public void install(InstallerProxy installer) {
	String launchurl = installer.substitute("$launchURL$");
	// Only a null substitution falls back to the default; an empty string is passed on to the
	// browser as it is.
	if (launchurl == null) {
	    launchurl = "http://www.installer-vendor.example";
	}

	// A browser that fails to open is not reported and does not stop the install.
	try {
	    BrowserLauncher.openURL(launchurl);
	} catch (IOException ioException) {
	    // Unable to launch browser; ignored
	}
    }
    
    public void uninstall(UninstallerProxy uninstaller) {
    }
 
    public java.lang.String getInstallStatusMessage() {
	return "Launching default browser ...";
    }

    public java.lang.String getUninstallStatusMessage() {
	return "";
    }
}
