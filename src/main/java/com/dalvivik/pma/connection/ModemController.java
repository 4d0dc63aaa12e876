package com.dalvivik.pma.connection;

import com.dalvivik.pma.ctrlport.CtrlPort;
import com.dalvivik.pma.ctrlport.ModemProperties;
import com.dalvivik.pma.util.PpmUtils;

/**
 * Drives a Hayes modem on the session's serial control port: reset, dial or wait for the
 * printer's call back, hang up. Progress and errors go to the session's host.
 */
public class ModemController {
  // Numeric result codes (the modem is set to ATV0)
  private static final int CANCELLED = -2;
  private static final int NO_RESPONSE = -1;
  private static final int OK = 0;
  private static final int CONNECT = 1;
  private static final int NO_CARRIER = 3;
  private static final int ERROR = 4;
  private static final int NO_DIALTONE = 6;
  private static final int BUSY = 7;
  private static final int NO_ANSWER = 8;

  private com.dalvivik.pma.event.PrinterSession host;
  private CtrlPort port;
  private ModemProperties modemProps;
  private byte[] readBuffer = new byte[100];
  private byte[] responseBuffer = new byte[100];
  private boolean connected = false;

  /** Resets and initialises the modem. */
  public boolean open(PrinterSession session) {
    host = session.getHost();
    port = session.ctrlPort;
    modemProps = session.printerProperties.getModemProperties();
    host.postMessage(0, "", 0);
    port.sendBytes("ATZ\r".getBytes());
    PpmUtils.pause(1000);

    String response = "";
    boolean ok = false;
    for (int tries = 0; !ok && tries < 30; tries++) {
      int n = port.readBytes(readBuffer);
      if (n > 0) {
        response += new String(readBuffer, 0, n);
        ok = response.indexOf("OK") != -1 || response.indexOf('0') != -1;
      }
    }
    if (!ok) {
      host.postCode(42);
      return false;
    }
    host.postMessage(1, "", 0);
    port.sendBytes("ATE0V0\r".getBytes());
    PpmUtils.pause(200);
    int n = port.readBytes(readBuffer);
    if (n < 2 || readBuffer[n - 2] != '0') {
      host.postCode(43);
      return false;
    }
    return true;
  }

  /** Dials the printer's number. */
  public boolean dial() {
    String setup = "AT" + (modemProps.getWaitForDialTone() ? "X4" : "X1") + "s12=50&D0\r";
    int result = sendCommand(setup, 3000, false);
    if (result == OK) {
      host.postMessage(2, modemProps.getPhoneNumber() + ".", 0);
      result = sendCommand((modemProps.getDialMethod() == 0 ? "ATDT" : "ATDP")
          + modemProps.getPhoneNumber() + "\r", 60000, true);
    }
    handleResult(result);
    return connected;
  }

  public boolean hangUp() {
    if (connected) {
      host.postMessage(4, "", 4);
      PpmUtils.pause(1500);
      if (sendCommand("+++", 3000, false) == OK && sendCommand("ATH0\r", 3000, false) != NO_RESPONSE) {
        host.postMessage(8, "", 4);
        connected = false;
      } else {
        host.postCode(45);
      }
    }
    return !connected;
  }

  /** Waits up to the given seconds for the printer to call back, and answers. */
  public boolean waitForAnswer(int seconds) {
    int result = sendCommand("ATS0=1\r", 3000, false);
    if (result != OK) {
      host.postCode(45);
      return false;
    }
    host.postMessage(6, "", 0);
    result = readResponseCode(seconds * 1000, true);
    if (result == CANCELLED) {
      port.sendBytes("ATS0=0\r".getBytes());
      host.postMessage(12, "", 0);
    } else if (result == CONNECT) {
      host.postMessage(7, "", 0);
      handleResult(readResponseCode(10000, false));
    } else {
      host.postCode(50);
    }
    return connected;
  }

  private void handleResult(int result) {
    switch (result) {
    case NO_RESPONSE: host.postCode(46); break;
    case ERROR:       host.postCode(45); break;
    case BUSY:        host.postCode(44); break;
    case NO_ANSWER:   host.postCode(47); break;
    case NO_CARRIER:  host.postCode(48); break;
    case NO_DIALTONE: host.postCode(49); break;
    case CANCELLED:   host.postMessage(12, "", 0); break;
    default:
      host.postMessage(3, "", 2);
      connected = true;
    }
  }

  private int sendCommand(String command, int timeoutMillis, boolean abortable) {
    port.sendBytes(command.getBytes());
    return readResponseCode(timeoutMillis, abortable);
  }

  /** Reads the numeric result code; the last byte (CR) ends it. */
  private int readResponseCode(int timeoutMillis, boolean abortable) {
    int length = 0;
    for (int used = 0; used < timeoutMillis; used += 100) {
      if (abortable && host.isCancelled()) {
        port.sendBytes("@".getBytes());
        PpmUtils.pause(1000);
        port.sendBytes("ATZ\r".getBytes());
        PpmUtils.pause(1000);
        return CANCELLED;
      }
      PpmUtils.pause(100);
      int n = port.readBytes(readBuffer);
      for (int i = 0; i < n && length < responseBuffer.length; i++)
        responseBuffer[length++] = readBuffer[i];
      if (length >= 2) {
        PpmUtils.pause(1000);
        n = port.readBytes(readBuffer);
        for (int i = 0; i < n && length < responseBuffer.length; i++)
          responseBuffer[length++] = readBuffer[i];
        int code = 0;
        for (int i = 0; i < length - 1; i++)
          code = (responseBuffer[i] == '\r' || responseBuffer[i] == '\n') ? 0 : code * 10 + (responseBuffer[i] - '0');
        return code;
      }
    }
    return NO_RESPONSE;
  }
}
