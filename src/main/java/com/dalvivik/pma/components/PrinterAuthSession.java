package com.dalvivik.pma.components;

/**
 * ListIfc under the names this line of the code calls it: reads the
 * printer's stored interfaces and wireless settings over telnet.
 */
public class PrinterAuthSession extends ListIfc {

  public void authenticate(String host, String login, String password) {
    read(host, login, password);
  }

  /** True when the read found a wireless interface. */
  public boolean isAuthenticated() {
    return isWlan();
  }

  public String getProperty(String name) {
    return getWlanParameter(name);
  }

  /** An 802.11g card: one antenna, so no diversity (the flag the send path takes). */
  public boolean isSingleAntenna() {
    return is802_11_gCard();
  }

  public boolean isEncrypted() {
    return is802_11_gCard();
  }
}
