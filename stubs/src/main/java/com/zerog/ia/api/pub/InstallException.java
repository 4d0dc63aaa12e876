// Stand-in for the installer host's com.zerog.ia.api.pub.InstallException (installer runtime, not on Maven Central).
package com.zerog.ia.api.pub;

/** Thrown by a custom code action to stop the installation. */
public class InstallException extends Exception {

  public InstallException() {
  }

  public InstallException(String message) {
    super(message);
  }
}
