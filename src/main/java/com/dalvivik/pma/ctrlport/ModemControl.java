package com.dalvivik.pma.ctrlport;

import com.dalvivik.pma.device.Printer;
import com.dalvivik.pma.session.PmaSession;
import com.dalvivik.pma.session.PmaSessionMsgTxt;
import com.dalvivik.pma.util.PpmUtils;

/**
 * Drives a dial-up modem on the session's serial control port with AT
 * commands (numeric result codes): initialize, dial, hang up and wait for a
 * call back. Progress and failures go to the printer as session messages.
 */
public class ModemControl implements PmaSessionMsgTxt {

  // numeric modem result codes (ATV0)
  private static final int RESULT_OK = 0;
  private static final int RESULT_CONNECT = 1;
  private static final int RESULT_RING = 2;
  private static final int RESULT_NO_CARRIER = 3;
  private static final int RESULT_ERROR = 4;
  private static final int RESULT_NO_DIAL_TONE = 6;
  private static final int RESULT_BUSY = 7;
  private static final int RESULT_NO_ANSWER = 8;
  private static final int RESULT_TIMEOUT = -1;
  private static final int RESULT_CANCELED = -2;

  private PmaSession session;
  private Printer printer;
  private ModemProperties settings;
  private boolean connected = false;

  /**
   * Resets the modem and switches it to numeric responses without echo.
   */
  public boolean init(PmaSession session) {
    this.session = session;
    this.printer = session.getPrinter();
    this.settings = printer.getPrinterProperties().getModemProps();

    printer.setStatus(SEARCHING_MODEM, "", 0);
    if (sendCommand("ATZ\r", 3000, false) == RESULT_TIMEOUT) {
      printer.setError(MODEM_NOT_FOUND);
      return false;
    }
    printer.setStatus(INITIALIZING_MODEM, "", 0);
    if (sendCommand("ATE0V0\r", 3000, false) != RESULT_OK) {
      printer.setError(MODEM_INIT_FAILED);
      return false;
    }
    return true;
  }

  /**
   * Dials the printer's phone number.
   */
  public boolean connect() {
    String setup = "AT" + (settings.getWaitForDialTone() ? "X4" : "X1") + "S12=50&D0\r";
    int result = sendCommand(setup, 3000, false);
    if (result == RESULT_OK) {
      String dial = (settings.getDialMethod() == 0 ? "ATDT" : "ATDP") + settings.getPhoneNumber() + "\r";
      printer.setStatus(DIALING, settings.getPhoneNumber() + ".", 0);
      result = sendCommand(dial, 60000, true);
    }
    reportResult(result);
    return connected;
  }

  /**
   * Hangs up; true when the line is down.
   */
  public boolean disconnect() {
    if (!connected)
      return true;
    printer.setStatus(HANG_UP_MODEM, "", 4);
    PpmUtils.pause(1500);
    write("+++");
    PpmUtils.pause(1500);
    if (sendCommand("ATH0\r", 3000, false) == RESULT_TIMEOUT) {
      printer.setError(MODEM_COMMAND_ERROR);
    }
    else {
      printer.setStatus(DISCONNECTED_MODEM, "", 4);
      connected = false;
    }
    return !connected;
  }

  /**
   * Waits for the printer's call back and answers it.
   */
  public boolean waitForCall(int seconds) {
    if (sendCommand("ATS0=1\r", 3000, false) != RESULT_OK) {
      printer.setError(MODEM_COMMAND_ERROR);
      return false;
    }
    printer.setStatus(WAIT_FOR_CALLBACK, "", 0);
    int result = awaitResponse(seconds * 1000, true);
    if (result == RESULT_RING) {
      printer.setStatus(ANSWERING_CALL, "", 0);
      result = awaitResponse(60000, true);
    }
    if (result == RESULT_TIMEOUT) {
      write("ATS0=0\r");
      printer.setError(CALL_BACK_TIME_OUT);
      return false;
    }
    reportResult(result);
    return connected;
  }

  private void reportResult(int result) {
    switch (result) {
    case RESULT_CANCELED:
      printer.setStatus(CANCELED, "", 0);
      break;
    case RESULT_TIMEOUT:
      printer.setError(MODEM_TIMEOUT);
      break;
    case RESULT_NO_CARRIER:
      printer.setError(MODEM_NO_CARRIER);
      break;
    case RESULT_ERROR:
    case RESULT_OK:
      printer.setError(MODEM_COMMAND_ERROR);
      break;
    case RESULT_NO_DIAL_TONE:
      printer.setError(MODEM_NO_DIAL_TONE);
      break;
    case RESULT_BUSY:
      printer.setError(MODEM_LINE_BUSY);
      break;
    case RESULT_NO_ANSWER:
      printer.setError(MODEM_NO_ANSWER);
      break;
    default: // CONNECT and CONNECT <speed>
      printer.setStatus(CONNECTION_MADE, "", 2);
      connected = true;
    }
  }

  private void write(String s) {
    session.ctrlport.writeBytes(s.getBytes());
  }

  private int sendCommand(String command, int timeout, boolean cancelable) {
    write(command);
    return awaitResponse(timeout, cancelable);
  }

  /**
   * Reads the modem until a numeric result code ends with CR.
   */
  private int awaitResponse(int timeout, boolean cancelable) {
    byte[] buf = new byte[100];
    StringBuffer response = new StringBuffer();
    long stopTime = System.currentTimeMillis() + timeout;

    while (System.currentTimeMillis() < stopTime) {
      if (cancelable && printer.isCancelConnect()) {
        write("\r");
        PpmUtils.pause(1000);
        write("ATZ\r");
        return RESULT_CANCELED;
      }
      int n = session.ctrlport.readBytes(buf);
      for (int i = 0; i < n; i++) {
        char c = (char) buf[i];
        if (c == '\r') {
          String code = response.toString().trim();
          response.setLength(0);
          if (code.length() > 0) {
            try {
              return Integer.parseInt(code);
            }
            catch (NumberFormatException e) {
              // echo or text result before ATV0: keep reading
              if (code.equals("OK"))
                return RESULT_OK;
            }
          }
        }
        else if (c != '\n') {
          response.append(c);
        }
      }
      if (n <= 0)
        PpmUtils.pause(100);
    }
    return RESULT_TIMEOUT;
  }
}
