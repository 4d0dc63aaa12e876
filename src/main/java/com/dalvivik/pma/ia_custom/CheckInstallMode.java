package com.dalvivik.pma.ia_custom;

import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Sets INSTALL_MODE to "automatic" or "manual" depending on whether a
 * connection to the vendor web site can be opened.
 */
public class CheckInstallMode extends CustomCodeAction {
  private static final String INSTALL_MESSAGE = "";
  private static final String UNINSTALL_MESSAGE = "";

  private String pathName = "";

  public void CheckInstallMode() { }

  /**
   * The graphical installer calls the install method to instruct a
   * custom code action class to perform it's installation-time actions.
   */
  public void install(InstallerProxy ip) throws InstallException {
    try {
      URL theURL = new URL("http://www.printer-vendor.example");
      try {
        // The following code will throw an exception if there is a
        // problem opening the connection.
        theURL.openConnection().connect();
        ip.setVariable("INSTALL_MODE","automatic");
      } catch (IOException e) {
        ip.setVariable("INSTALL_MODE","manual");
      }
      System.out.println("Installation Mode = " + ip.substitute("$INSTALL_MODE$"));
    } catch (MalformedURLException e) {
      System.out.println("Bad URL " + e.toString());
    }

  }

  /**
   * The itbuilder calls the uninstall method to instruct a
   * custom code action class to perform it's uninstallation-time
   * actions.
   */
  public void uninstall(UninstallerProxy proxy) throws InstallException {
  }

  /**
   * The graphical installer can query a custom code action class to
   * obtain an appropriate status message to display while the custom code's
   * install method is in progress.
   */
  public String getInstallStatusMessage() {
    return (INSTALL_MESSAGE);
  }

  /**
   * The itbuilder can query a custom code action class to
   * obtain an appropriate status message to display while the custom
   * code's uninstall method is in progress.
   **/
  public String getUninstallStatusMessage() {
    return (UNINSTALL_MESSAGE);
  }

}
