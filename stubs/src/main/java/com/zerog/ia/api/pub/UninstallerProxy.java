// Stand-in for the installer host's com.zerog.ia.api.pub.UninstallerProxy (installer runtime, not on Maven Central).
package com.zerog.ia.api.pub;

import java.io.ByteArrayInputStream;
import java.io.DataInput;
import java.io.DataInputStream;

/** What an action sees of the uninstaller: the log it wrote at install time. */
public class UninstallerProxy {

  private final DataInput logInput;

  UninstallerProxy(byte[] log) {
    logInput = new DataInputStream(new ByteArrayInputStream(log));
  }

  public DataInput getLogInput() {
    return logInput;
  }
}
