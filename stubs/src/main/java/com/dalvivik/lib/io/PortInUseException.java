// Stand-in for the vendor USB driver library com.dalvivik.lib.io (native, not available):
// thrown when a port is already owned by another user.
package com.dalvivik.lib.io;

public class PortInUseException extends Exception {

  /** the owner that holds the port */
  public String currentOwner;

  public PortInUseException(String currentOwner) {
    super("Port in use by " + currentOwner);
    this.currentOwner = currentOwner;
  }
}
