package com.dalvivik.pma.messages;

import com.dalvivik.pma.ctrlport.CtrlPort;
import com.dalvivik.pma.ctrlport.ConnectThread;
import com.dalvivik.pma.ctrlport.ModemDialer;
import com.dalvivik.pma.ctrlport.PmaSerialCtrlPort;
import com.dalvivik.pma.ctrlport.PortReaderThread;
import com.dalvivik.pma.ctrlport.SocketPort;
import com.dalvivik.pma.printer.PrinterListener;
import com.dalvivik.pma.printer.PrinterMaintenance;
import com.dalvivik.pma.printer.PrinterProperties;
import com.dalvivik.pma.util.ByteDecoder;
import com.dalvivik.pma.util.HexCodec;
import com.dalvivik.pma.util.PpmUtils;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.net.ConnectException;
import java.net.NoRouteToHostException;
import java.net.UnknownHostException;
import java.security.SecureRandom;

import javax.swing.Timer;

/**
 * Application-specific session object.
 * This class is created by the printer maintenance object to open and manage a
 * session with a specific printer.  The session encapsulates the following:<ul>
 * <li>Opening the control port
 * <li>Starting the control port reader thread
 * <li>Opening a session with the printer
 * <li>Closing the session
 * <li>Stopping the control port reader thread
 * <li>Closing the control port
 * </ul>
 * To the application, a session is essentially a request to open, use, and then
 * close the port in a matter similar to opening a file.
 */

public class PrinterSession
    implements PrinterListener, MessageTable, ActionListener {
  /** Printer control port connection. */
  public CtrlPort primaryPort = null;

  /** NETPrinting port connection. */
  public CtrlPort netPort = null;

  /** The type of connection (100 when no port is open). */
  public int connectionType = 100;

  /** The control port reader thread. */
  public PortReaderThread ctrlThread = null;

  /** The properties for the printer we are configured for. */
  protected PrinterProperties printerProps;

  /** The maintenance password. */
  public String password = "          ";

  private boolean sessionOpen = false;
  private boolean closing = false;

  private int softwareId = -1;
  private int versionId = -1;

  protected ModemDialer secureSession = null;

  protected byte[] readBuffer = null;
  protected int readPos = 0;

  protected boolean traceOutput = false;

  protected boolean idle = false;
  protected boolean keepAliveSuppressed = false;

  protected volatile boolean writeLocked = false;

  /** Makes the check and the setting of writeLocked one step. */
  private final Object writeLock = new Object();

  /** Flag to say that disconnect is underway. */
  protected boolean disconnecting = false;

  private PrinterMaintenance owner;

  /** Last set of characters used in challenge-response. */
  protected byte challenge[] = new byte[12];

  protected int securityViolations = 0;

  private int maxRetries = 0;
  private static final int IDLE_TIMEOUT_SECS = 60;

  protected long lastActivityTime = System.currentTimeMillis();
  private Timer activityTimer = new Timer(IDLE_TIMEOUT_SECS * 1000, this);
  private Timer idleTimer = new Timer(10 * 1000, this);

  private static final int STATE_NONE = -1;
  private static final int STATE_IDLE = 0;
  private static final int STATE_OPENING = 1;
  private static final int STATE_OPEN = 2;
  private static final int STATE_CLOSING = 3;

  private ConnectThread portConnector = null;

  private boolean rebooted = false;

  /**
   * Constructor.  Associates the session with its owner.
   * @param owner the "owning" maintenance object.
   */
  public PrinterSession (PrinterMaintenance owner) {
    this.owner = owner;
    idleTimer.setRepeats(false);
  }

  private void stopCtrlThread() {
    ctrlThread.stopReader();
    while (ctrlThread.isAlive()) {
      PpmUtils.pause(10);
    }
  }

  private void startCtrlThread() {
    ctrlThread = new PortReaderThread();
    ctrlThread.setErrorHandler(this);
    ctrlThread.setPort(primaryPort);
  }

  /**
   * Attempt to open a session with the associated printer.
   * @return true if a session was successfully opened.
   */
  public boolean openSession() {

    if (!openPort()) {
      return false;
    }

    startCtrlThread();

    int sessionStatus = initSession();

    if (sessionStatus == STATE_OPEN) {
      // Report the missing reply, depending on the connection type
      if ((connectionType != 1)
          && (connectionType != 0)) {
        reportStatus(41, true);
      } else {
        reportStatus(39, true);
      }
    }

    if (!sessionOpen) {
      disconnectPort();
    } else {
      // Dial-up requires us to re-initialize now:
      if (((connectionType == 4)
          || (connectionType == 5))
          && (printerProps.getMaintenanceProps().getEnableCallBack())) {
        String callBackString = printerProps.getMaintenanceProps().getCallBackNumber() + "*";
        writeBytesOpt(new String('\u001f' + callBackString).getBytes(), false);
        owner.notifyState(5, callBackString, 0);
        PpmUtils.pause(3000);
        stopCtrlThread();
        ctrlThread = null;
        // hang up and wait for printer dial back:
        sessionOpen = false;
        if (secureSession.hangUp()) {
          if (!secureSession.answer(80)) {
            if (!primaryPort.closePort()) {
              reportStatus(58, true);
            }
            primaryPort = null;
          } else {
            // We now have the "secondary secure session" 
            // Restart the read thread and hit the open session sequence
            startCtrlThread();
            sessionStatus = initSession();
            if (sessionStatus != 0) {
              if (sessionStatus != STATE_OPENING) {
                reportStatus(41, true);
              }
              disconnectPort();
            }
          }
        }
      }
    }

    if (sessionOpen) {
      activityTimer.start();
      setKeepAliveSuppressed(false);
    }

    return sessionOpen;
  }

  /**
   * Open the printer control port.
   */

  public boolean openPort() {
    boolean portWasOpened = true;
    int waitSecs = 0;

    if (printerProps != null) {
      // We only know how to talk to the printer on the control port
      connectionType = printerProps.getConnectionType();
      switch (connectionType) {
        case 0:
        case 1:

          primaryPort = new SocketPort();
          primaryPort.setErrorHandler(this);
          primaryPort.setLabel(printerProps.getHostName());
          primaryPort.setTimeout(printerProps.getTimeout());
          maxRetries = 15; // this would take up to 15 sec to get an answer
          waitSecs = printerProps.getResponseTimeout();
          break;

        case 2:
        case 3:
        case 4:
        case 5:

          primaryPort = new PmaSerialCtrlPort();
          ((PmaSerialCtrlPort)primaryPort).setPort(printerProps.getSerialPort(),
              ((connectionType == 4)
                  || (connectionType == 5)));
          maxRetries = 10;
          waitSecs = maxRetries;
          break;

        default:
          return false;
      }

      if ((portConnector == null) || !portConnector.isAlive()) {
        portConnector = new ConnectThread(this, waitSecs);
        portConnector.start();
      }

      int tick = 0;
      while (portConnector.isAlive() && !portConnector.isInterrupted()
          && !owner.isHalted()) {
        if (tick++ % 50 == 0) {
          owner.notifyState(10, "", 0);
        }
        PpmUtils.pause(100);
      }

      if (owner.isHalted()) {
        return false;
      }

      int resultCode = portConnector.getResultCode();
      if (resultCode != -1) {
        reportStatus(resultCode, true);
        return false;
      } else if (portConnector.isTimedOut()) {
        reportStatus(52, true);
        return false;
      }

      // Modem connections must be dialed before use

      if ((connectionType == 4)
          || (connectionType == 5)) {
        secureSession = new ModemDialer();
        portWasOpened = (secureSession.initModem(this));
        if (portWasOpened) {
          if (owner.isHalted()) {
            portWasOpened = false;
          } else {
            portWasOpened = secureSession.dial();
          }
        }
        if (!portWasOpened) {
          primaryPort.closePort();
        }
      }

    } else {
      System.out
          .println("Session error: No printer properties set");
    }
    return portWasOpened;
  }

  private int beginSession() {
    // Send ESC code with no bit set
    writeByteOpt((byte) 27, false);
    writeBytesOpt(new String("").getBytes(), false);

    // wait for printer to close
    PpmUtils.pause(1000);

    // Send OPEN code with no bit set
    String msg = "" + '\u0018' + password.substring(0, 10);

    // Generate the challenge-response characters
    SecureRandom r = new SecureRandom();

    r.nextBytes(challenge);
  
    // Note:  All generated characters are within range 0x40 to 0x7f.
  
    for (int i = 0; i < challenge.length; i++) {
      challenge[i] &= 0x7f;
      challenge[i] |= 0x40;
    }
  
    msg += new String(challenge);

    if (owner.isHalted()) {
      return STATE_OPENING;
    } else {
      writeBytesOpt(msg.getBytes(), false);
    }
  
    int result = waitForReply(true);

    if (result == STATE_OPEN) {
      // assume something on the line
      System.out.println("No response, trying to exit debugger");
      writeString("");
      flushOutput();
  
      writeBytesOpt(msg.getBytes(), false);
      result = waitForReply(true);
    }
    return result;
  }

  private int initSession() {
  
    ctrlThread.write(this, "INITSESN");
    readBuffer = null;
    readPos = 0;
    int result = beginSession();

    if (result == 0) {
      byte replyChar[] = new byte[1];
      boolean handled = false;
      result = readBytes(replyChar.length, replyChar);
      if (result == 0) {
        if (replyChar[0] == 64) {
          // Printer responded with challenge string
          handled = readChallengeResponse(replyChar[0]);
          if (!handled) {
            result = readBytes(replyChar.length, replyChar);
          }
        } else {
          writeByteOpt((byte) 27, false);
        }
      }

      if (!handled && (result == 0)) {
        System.out.println("Session open result code = " + replyChar[0]);
        switch (replyChar[0]) {
          case 51: // Normal case
            if (!readVersionIds()) {
              System.out.println("Could not read OEM and version IDs");
              reportStatus(53, false);
            } else {
              sessionOpen = true;
              securityViolations = 0;
              System.out.println("Session correctly opened");
            }
            break;

          case 52:
            reportStatus(36, false);
            break;

          case 53:
            reportStatus(35, false);
            break;

          case 55:
            reportStatus(38, false);
            break;

          case 56: // Good but with a warning
            if (!readVersionIds()) {
              System.out.println("Could not read OEM and version IDs");
              reportStatus(53, false);
            } else {
              sessionOpen = true;
              securityViolations = 0;
              reportStatus(20, false);
            }
            break;

          case 57:
            System.out.println("Security violation");
            reportStatus(51, false);
            break;

          case 65:
            System.out.println("Conflicting Access");
            reportStatus(57, false);
            break;

          default:
            System.out.println("Unexpected response on begin session: "
                + replyChar[0]);
            reportStatus(53, false);
            result = STATE_CLOSING;
            break;
        }
      }
    }

    ctrlThread.clearSink(this, "INITSESN");
    return result;
  }

  private void reportStatus(int code, boolean bSendEvent) {
    if (bSendEvent || !disconnecting) {
      owner.postStatus(code);
    }
  }

  protected boolean readChallengeResponse(byte response) {
    int state = 0;
    boolean responseFailed = false;
    byte replyChar[] = new byte[1];

    ByteDecoder decoder = new ByteDecoder();
    decoder.feed(response);

    while ((state == 0) && !responseFailed) {
      if (readBytes(replyChar.length, replyChar) == 0) {
        int status = decoder.feed(replyChar[0]);
        if (status == -1) {
          responseFailed = true;
        } else if (status == 2) {
          if (decoder.getValue() == 24) {
            state = 1;
          } else {
            responseFailed = true;
          }
        }
      } else {
        responseFailed = true;
      }
    }

    // We should now have the interleaved challenge and answer characters
    if (state == 1) {
      byte bytes[] = decoder.getBytes();

      byte printerChallenge[] = new byte[12];
      byte serverAnswer[] = new byte[12];

      for (int i = 0, byteIndex = 0; i < 12; i++) {
        printerChallenge[i] = bytes[byteIndex++];
        serverAnswer[i] = bytes[byteIndex++];
      }

      ChallengeCodec codec = new ChallengeCodec(challenge);

      if (codec.verify(printerChallenge)) {
        ChallengeCodec codec2 = new ChallengeCodec(serverAnswer);
        writeSync(codec2.encode(), 10);
      } else {
        securityViolations++;
        if (securityViolations == 3) {
          reportStatus(51, true);
          System.out
              .println("Third security violation:  Printer Manager locked");
          do {
          } while (true);
        } else {
          String msg = "@@@@@@@@@@@@";
          writeBytesOpt(new String(msg).getBytes(), false);
        }
      }
    }
    return responseFailed;
  }

  /**
   * Set the session "idle" state.
   *
   * @param flag true=printer is idle and can be closed if necessary.
   */
  public void setIdle(boolean flag) {
    if (idle != flag) {
      idle = flag;

      long now = System.currentTimeMillis();
      if (!idle) {
        idleTimer.setInitialDelay((int)(lastActivityTime - now));
        idleTimer.start();
      } else if (idleTimer.isRunning()) {
        idleTimer.stop();
      }
    }
  }

  /**
   * Close this session.  The session and port will be closed.
   */
  public void closeSession() {
    // Only one close runs at a time; other callers wait for it to finish.
    synchronized (this) {
      if (closing) {
        while (closing) {
          PpmUtils.pause(50);
        }
        return;
      }
      closing = true;
    }

    owner.notifyState(25, "", 0);
    sessionOpen = false;
    activityTimer.stop();

    if (ctrlThread != null) {

      ctrlThread.write(this, "INITSESN");

      if (rebooted) {
        System.out.println("Printer rebooted, session closed by printer.");
      } else {
        if (sendCloseQuery() == 0) {
          byte replyChar[] = new byte[1]; // The return code from the printer
          if (readBytes(replyChar.length, replyChar) == 0) {
            switch (replyChar[0]) {
              case 49:
                System.out.println("Session correctly closed");
                break;

              case 50:
                reportStatus(37, true);
                System.out
                    .println("Session correctly closed Printer Not Password Protected");
                break;

              case 53:
                reportStatus(35, true);
                break;

              default:
                System.out.println("Unexpected session close response "
                    + replyChar[0]);
                reportStatus(53, true);
                break;
            }
          } else {
            System.out.println("Closing session"
                + "failed: No printer response");
          }
        } else {
          System.out.println("Closing session"
              + "failed: No printer response");
        }
      }
      ctrlThread.clearSink(this, "INITSESN");
      disconnectPort();
    } else {
      System.out.println("Closing session" + "failed: No stream available.");
    }
    connectionType = 100;

    //Notify close the port.
    owner.onPortClosed(this);

    closing = false;
  }

  private int sendCloseQuery() {
    // Close session request
    writeByteOpt((byte) 26, false);
    // Check for reply
    return waitForReply(false);
  }

  /**
   * Called by the parent maintenance object to inform us that the current owner
   * has changed.
   * @param owner the new use of this object or null if not in use.
   */
  public void ownerChanged(PrinterMaintenance owner) {
    if (owner == this.owner) {
      disconnectPort();
    }
  }

  private void disconnectPort() {
    owner.notifyState(13, " ", 0);
    ctrlThread.stopReader();
    while (ctrlThread.isAlive()) {
      PpmUtils.pause(10);
    }

    if ((connectionType == 4)
        || (connectionType == 5)) {
      secureSession.hangUp();
    }
    if (!primaryPort.closePort()) {
      if (primaryPort instanceof PmaSerialCtrlPort) {
        reportStatus(58, true);
      }
    }
    owner.notifyState(14, " ", 4);
    ctrlThread = null;
    primaryPort = null;
  }

  private int waitForReply(boolean abort) {
  
    // Returns 0 when data is waiting, 1 if aborted, 2 on timeout, 59 on error
  
    int replyCount = 0;
    int result = 0;
    do {
      try {
        if (ctrlThread.available(this, "INITSESN") != 0) {
          return result;
        }
        if ((abort) && (owner.isHalted())) {
          result = STATE_OPENING;
        } else {
          PpmUtils.pause(1000);
          replyCount++;
        }
      } catch (Exception e) {
        result = 59;
      }
    } while ((result == 0) && (replyCount < maxRetries));
  
    if (result == 0) {
      result = STATE_OPEN;
    }

    return result;
  }

  private int readBytes(int byteCount, byte buffer[]) {
    int byteIndex = 0;
    int result = 0;

    while ((byteIndex < byteCount) && (result == 0)) {
      if ((readBuffer != null) && (readPos <= readBuffer.length - 1)) {
        buffer[byteIndex++] = readBuffer[readPos++];
      } else {
        readPos = 0;
        result = waitForReply(false);
        if (result == 0) {
          readBuffer = ctrlThread.readAvailable(this,
              "INITSESN");
        } else {
          readBuffer = null;
        }
      }
    }
    return result;
  }

  private boolean readVersionIds() {

    boolean parseOk = false;

    byte versionids[] = new byte[4];
    String idString;

    if (readBytes(versionids.length, versionids) == 0) {
      idString = new String(versionids, 0, 2);
      softwareId = (new HexCodec(idString)).toInt();
      System.out.println("Printer software ID: " + softwareId);
      idString = new String(versionids, 2, 2);
      versionId = (new HexCodec(idString)).toInt();
      System.out.println(versionId + "");
      parseOk = true;
    }
    return parseOk;
  }

  /**
   * Get the printer software ID.
   * @return the software identifer, or -1 if it has not been read.
   */
  public int getSoftwareId() {
    return softwareId;
  }

  /**
   * Get the printer hardware version ID.
   * @return the hardware version identifer, or -1 if it has not been read.
   */
  public int getVersionId() {
    return versionId;
  }

  /**
   * Check if a session is open on the communications port.
   * @return true if open.
   */
  public boolean isSessionOpen() {
    return sessionOpen;
  }

  /**
   * Check if the session is in the process of being disconnected.
   * @return true if disconnect request active.
   */
  public boolean isDisconnecting() {
    return disconnecting;
  }

  /**
   * Check if the session is in the process of being closed.
   * @return true if closing request active.
   */
  public boolean isClosing() {
    return closing;
  }

  /**
   * Supply the properties of the printer to communicate with.
   * @param p the printer properties object.
   */
  public void setPrinterProps(PrinterProperties p) {
    printerProps = p;
  }

  /**
   * Get the owner of this session.
   * @return the owning maintenance module.
   */
  public PrinterMaintenance getOwner() {
    return owner;
  }

  /**
   * Set the printer password.
   * @param pass the password to use.
   */
  public void setPassword(String pass) {
    password = pass;
  }

  /**
   * Change printer password.
   * The result depends on the response from the printer.
   * @param msg the new password.
   * @return true if accepted.
   */
  public boolean changePassword(String msg) {
    if (!sessionOpen) {
      return false;
    }
    boolean status = false;

    if (password.compareTo(msg) == 0) {
      return true;
    }

    ctrlThread.write(this, "INITSESN");

    String changePasswordMsg = "" + '\u0019' + msg;

    writeMessage(new String(changePasswordMsg).getBytes());

    // This can potentially take a long time...
    if (waitForReply(false) != 0) {
      return false;
    }

    byte replyChar[] = new byte[1]; // The return code from the printer

    if (readBytes(replyChar.length, replyChar) != 0) {
      return false;
    }
    ctrlThread.clearSink(this, "INITSESN");
    switch (replyChar[0]) {
      case 48:
      case 54:
        status = true;
        password = msg;
        break;

      case 52:
        reportStatus(36, true);
        break;

      case 55:
        reportStatus(38, true);
        break;

      default:
        System.out.println("Unexpected session response "
            + "after change password " + replyChar[0]);
        reportStatus(53, true);
        break;
    }
    return status;

  }

  /**
   * Get the current password for the printer.
   * @return the password string.
   */
  public String getPassword() {
    return password;
  }

  /**
   * Reset session password.
   * The password is set to ten spaces and the next login will use
   * this default.
   */
  public void resetPassword() {
    password = "          ";
  }

  /**
   * Check if the current password is valid.
   * The password is considered valid if it is empty or starts with 'B'.  If
   * not, an error code is generated for future display.
   * @return boolean true if the password appears to be a valid one.
   */
  public boolean checkPassword() {
    if (!password.equals("") && (password.charAt(0) != 'B')) {
      reportStatus(38, true);
      return false;
    }
    return true;
  }

  private void writeString(String msg) {
    byte queueData[] = new byte[1];
    byte chars[] = msg.getBytes();

    for (int i = 0; i < msg.length(); i++) {
      queueData[0] = chars[i];
      primaryPort.sendBytes(queueData);
      if (traceOutput) {
        System.out.println("Out: " + queueData[0] + " "
            + new String(queueData));
      }
      PpmUtils.pause(100);
    }
  }

  /**
   * Flush any output pending on the port.
   * This issues a null message.
   */
  protected void flushOutput() {
    writeString("");
  }

  /** Send 100 empty messages, draining any reply after each. */
  protected void sendProbe() {
    ctrlThread.write(this, "INITSTM$");

    for (int i = 0; i < 100; i++) {
      writeMessage(new String("").getBytes());
      ctrlThread.readAvailable(this, "INITSTM$");
      System.out.print(".");
    }
    ctrlThread.clearSink(this, "INITSTM$");
  }

  protected void clearLine() {
    writeString("");
  }

  private void acquireWriteLock() {
    synchronized (writeLock) {
      while (writeLocked) {
        PpmUtils.pause(10);
      }
      writeLocked = true;
    }
  }

  private void waitAck(int seconds) {
    boolean paCounter = true;

    if (seconds > 0) {
      paCounter = waitForBytes(seconds);
    } else {
      ctrlThread.clearSink(this, "INITOKCM");
    }

    writeLocked = false;
    if (!paCounter && sessionOpen) {
      reportStatus(64, false);

      // No acknowledgement: treat the printer as rebooted
      rebooted = true;
    }
  }

  private boolean waitForBytes(int seconds) {
    boolean status = false;

    while (!status && (primaryPort.getIdleSeconds() <= seconds)) {
      if (ctrlThread.available(this, "INITOKCM") != 0) {
        status = true;
        ctrlThread.readAvailable(this, "INITOKCM");
      } else {
        PpmUtils.pause(100);
      }
    }
    ctrlThread.clearSink(this, "INITOKCM");

    return status;
  }

  /**
   * Write a byte message to the control port.
   * @param msgBytes the bytes to send.
   */
  public void writeFrame(byte msgBytes[]) {
    ctrlThread.write(this, "INITOKCM");
    if (ctrlThread.available(this, "INITOKCM") != 0) {
      ctrlThread.readAvailable(this, "INITOKCM");
    }

    if (sessionOpen) {
      try {
        primaryPort.writeBytes(msgBytes, 3);
      } catch (IOException e) {
        reportStatus(60, true);
      }
    } else {
      primaryPort.sendBytes(msgBytes);
    }
  }

  /**
   * Write a repeated sequence of bytes.
   * @param msgBytes the bytes to be written.
   * @param count the number of times to write these bytes.
   * @param timeout the ACK timeout, if nonzero.
   */

  public void writeRepeated(byte msgBytes[], int count, int timeout) {
    while (count > 0) {
      writeSync(msgBytes, timeout);
      count--;
    }
  }

  /**
   * Write a byte message to the control port.
   * @param target the byte to send.
   * @param timeout the ACK timeout, if nonzero.
   */
  public void writeByte(byte target, int timeout) {
    writeSync(new byte[] {target}, timeout);
  }

  /**
   * Write a byte message to the control port.
   * This version waits up to the predefined response timeout.
   * @param data the bytes to send.
   */
  public void writeMessage(byte[] data) {
    writeSync(data, printerProps.getResponseTimeout());
  }

  /**
   * Write a byte message to the control port.
   * This version waits up to the predefined response timeout.
   * @param target the byte to send.
   */
  public void writeByteMessage(byte target) {
    writeByte(target, printerProps.getResponseTimeout());
  }

  /**
   * Write a byte array to the control port.
   * This version allows you to specify whether the request should wait up to
   * the standard response timeout, or simply return immediately.
   * @param data the byte array to send.
   * @param wait true if we should wait for a written response.
   */
  public void writeBytesOpt(byte[] data, boolean wait) {
    writeSync(data, wait ? printerProps.getResponseTimeout() : 0);
  }

  /**
   * Write a single byte to the control port.
   * This version allows you to specify whether the request should wait up to
   * the standard response timeout, or simply return immediately.
   * @param target the byte to send.
   * @param wait true if we should wait for a written response.
   */
  public void writeByteOpt(byte target, boolean wait) {
    writeSync(new byte[] {target}, wait ? printerProps.getResponseTimeout() : 0);
  }

  /**
   * General control port write routine.
   * This is the only way to transfer information to the control port.  Only one
   * thread may be active in this method at a time.  A side-effect is that the
   * printer reader thread is started and stopped.
   * @param msg the message to write.
   * @param timeout ACK timeout in seconds.  If zero, the ACK failure is ignored.
   */
  public void writeSync(byte[] msg, int timeout) {
    acquireWriteLock();
    writeFrame(msg);
    waitAck(timeout);
  }

  /**
   * Disconnect the printer, if requested.
   * @param quiet true if we should not signal changes in port status.
   * @param timeout not used.
   */
  public void disconnect(boolean quiet, int timeout) {
    synchronized (this) {
      if (disconnecting) {
        return;
      }
      disconnecting = true;
    }

    if (!quiet) {
      owner.notifyState(9, "", 0);
    }
    doClose(quiet);
    disconnecting = false;
  }

  /**
   * Close the port if requested.
   * @param timeout not used.
   */
  public void disconnectNow(int timeout) {
    disconnect(false, timeout);
  }

  private void doClose(boolean quiet) {

    activityTimer.stop();
    sessionOpen = false;

    if (primaryPort != null) {
      int keepAliveSecs = owner.getPrinter().reconnectSecs;

      if (owner.getPointer() == 52) {
        if (keepAliveSecs < 1200) {
          keepAliveSecs = 1200; // at least 20 minutes
        }
      }

      long stopAt = System.currentTimeMillis() + keepAliveSecs * 1000;

      while (!sessionOpen && (System.currentTimeMillis() < stopAt)) {
        if (primaryPort instanceof SocketPort) {
          reconnectPort(System.currentTimeMillis() + 10000);
        }
        initSession();
      }
    }

    disconnecting = false;
    if (!sessionOpen) {
      reportStatus(66, !quiet);
    } else {
      rebooted = false;
      activityTimer.start();
      owner.notifyState(21, "", 2);
    }
  }

  /**
   * Close and re-open the provided port.
   * Primarily used to clean up after communications failures.
   * @param deadline the time (in milliseconds) at which we should terminate.
   */
  private void reconnectPort(long deadline) {

    ctrlThread.shutdown(true);
    while (ctrlThread.isBusy()
        && (System.currentTimeMillis() < deadline)) {
      PpmUtils.pause(50);
    }

    if (ctrlThread.isBusy()) {
      // We think we've lost the port
      return;
    }

    try {
      primaryPort.closePort();
      primaryPort.init();
    } catch (Exception e) {
      return;
    }

    ctrlThread.resetState();
    while (!ctrlThread.isBusy()
        && (System.currentTimeMillis() < deadline)) {
      PpmUtils.pause(50);
    }
  }

  /**
   * Open connection from NETprinting port.
   * Note:  This should closed eventually by the caller.
   * @return true if opened ok.
   */
  public boolean openNetPort() {
    boolean status = false;

    int defaultPort = 3010;

    if (printerProps != null) {
      connectionType = printerProps.getConnectionType();
      switch (connectionType) {

        case 0:
        case 1:
          netPort = new SocketPort();
          netPort.setErrorHandler(this);
          netPort.setLabel(printerProps.getHostName());

          try {
            defaultPort = Integer.parseInt(System.getProperty("NIC_DLPORT",
                "3010"));
          } catch (NumberFormatException nfe) {
            // leave the default
          }

          netPort.setTimeout(defaultPort);

          try {
            int open = netPort.init();
            if (open == 0) {
              status = true;
            } else if (open == 1) {
              reportStatus(33, true);
            } else {
              reportStatus(34, true);
            }
          } catch (UnknownHostException e) {
            reportStatus(31, true);
          } catch (ConnectException e) {
            reportStatus(40, true);
          } catch (NoRouteToHostException e) {
            reportStatus(32, true);
          } catch (Exception e) {
            reportStatus(30, true);
          }
          break;

        default:
          // We don't know how to do this print job
          return false;
      }
    } else {
      System.out.println("\r\nSession error:" + " No printer properties set");
    }
    return status;
  }

  /**
   * Send message over NETprinting port, opening it if necessary.
   * @param data the data to send.
   * @return true if successful.
   */
  public boolean sendNet(byte[] data) throws IOException {
    if ((netPort == null) && !openNetPort()) {
      netPort = null;
      return false;
    }
    netPort.writeBytes(data, 0);
    return true;
  }

  /**
   * Close the NETprinting port.
   */
  public void closeNetPort() {
    if (netPort != null) {
      netPort.closePort();
      netPort = null;
    }
  }

  /**
   * Set the server session "close" flag.
   * When true, session close occurred due to printer reboot.
   * @param reboot true the session was closed due to printer reboot.
   */
  public void setRebooted(boolean reboot) {
    rebooted = reboot;
  }

  /**
   * Check if the printer has been rebooted.
   * @return true if reboot occurred.
   */
  public boolean isRebooted() {
    return rebooted;
  }

  /**
   * Set keepalive suppression.
   * @param suppress true if keepalive shouldn't happen.
   */
  public void setKeepAliveSuppressed(boolean suppress) {
    keepAliveSuppressed = suppress;
  }

  /**
   * Extend the keepalive timeout from the current time.
   * @param timeoutSecs the minimum number of seconds to extend from now.
   */
  public void extendIdleTimeout(int timeoutSecs) {
    long minTimeout = Math.max(1, timeoutSecs * 1000);
    lastActivityTime = Math.max(System.currentTimeMillis() + minTimeout,
        lastActivityTime);
  }

  /** Send a keepalive message, if it's time to do so. */
  private void sendKeepAliveIfIdle() {
    // Make sure that at least IDLE_TIMEOUT_SECS has elapsed since the
    // last write.

    long writeTimeoutSecs = primaryPort.getSecondsSinceWrite();
    if (!owner.canConnect() || (writeTimeoutSecs < IDLE_TIMEOUT_SECS)) {
      return;
    }

    if (!keepAliveSuppressed) {
      writeMessage(new String("").getBytes());
    }
  }

  private void onTimer(ActionEvent e) {
    if (e.getSource() == activityTimer) {
      sendKeepAliveIfIdle();
    } else if (e.getSource() == idleTimer) {
      if (!idle) {
        closeSession();
      }
    }
  }

  /**
   * Background timer "ticks" for session maintenance tasks.
   * @param e the incoming timer event.
   */
  public void actionPerformed(final ActionEvent e) {
    new Thread() {
      public void run() {
        onTimer(e);
      }
    }.start();
  }
}
