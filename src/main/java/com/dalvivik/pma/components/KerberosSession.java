package com.dalvivik.pma.components;

/**
 * ListKerberos under the names this line of the code calls it: reads the
 * printer's Kerberos settings over telnet.
 */
public class KerberosSession extends ListKerberos {

  public boolean authenticate(String host, String login, String password) {
    return read(host, login, password);
  }

  public String getProperty(String name) {
    return getKerberosParameter(name);
  }
}
