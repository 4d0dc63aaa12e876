package com.dalvivik.pma.ia_custom;

import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.util.Date;

/**
 * Provide start time value for key generation
 */

public class StartTime extends CustomCodeAction {
  private static final String INSTALL_MESSAGE = "";
  private static final String UNINSTALL_MESSAGE = "";

  long startTime;
  boolean isLoaded = false;

  public void StartTime(){}

  /**
   * The graphical installer calls the install method to instruct a
   * custom code action class to perform it's installation-time actions.
   */
  public void install(InstallerProxy ip) throws InstallException {


    // Only the first call per instance records a time, so re-running the action does not move the
    // start and shorten the elapsed time GenerateKey measures.
    if(isLoaded)return;
        isLoaded = true;

    Date now = new Date();
    startTime = now.getTime();

    // Milliseconds since the epoch as a decimal string; GenerateKey reads it with Long.parseLong.
    ip.setVariable("SNP_START_TIME", String.valueOf(startTime));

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
