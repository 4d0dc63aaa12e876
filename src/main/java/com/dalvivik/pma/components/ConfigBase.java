package com.dalvivik.pma.components;

/**
 * Base of the telnet readers of a print server's settings, under the older names of the built
 * Telnet session: log in, run a command, log out.
 */
public class ConfigBase extends Telnet {

  /** Opens the telnet port of the host for this user; true if the connection was opened. */
  public boolean authenticate(String host, String username, String password) {
    return init(host, username, password);
  }

  /** The printer's reply to the command, or a text holding "Error" if no session opens. */
  public String runCommand(String command) {
    return sendCommand(command);
  }

  public void disconnect() {
    closeTelnetSession();
  }
}
