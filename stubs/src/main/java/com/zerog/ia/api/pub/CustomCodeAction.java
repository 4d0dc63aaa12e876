// Stand-in for the installer host's com.zerog.ia.api.pub.CustomCodeAction (installer runtime, not on Maven Central).
package com.zerog.ia.api.pub;

/** An action the installer runs at install time and, with its log, at uninstall time. */
public abstract class CustomCodeAction {

  public abstract void install(InstallerProxy ip) throws InstallException;

  public abstract void uninstall(UninstallerProxy up) throws InstallException;

  public abstract String getInstallStatusMessage();

  public abstract String getUninstallStatusMessage();
}
