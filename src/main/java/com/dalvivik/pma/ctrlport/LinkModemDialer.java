/*
 * Drives a Hayes-style modem over the session's control port. connect resets it and switches to
 * numeric replies, dial or waitForAnswer sets up a call, and hangUp drops it. sendCommand and
 * waitResponse send AT text and parse the numeric reply, and reportResult turns that code into
 * status posts and the connected flag. connect must run first, because it assigns the context,
 * port and modemProperties that every other method uses.
 */
package com.dalvivik.pma.ctrlport;

import com.dalvivik.pma.codec.PrinterSession;
import com.dalvivik.pma.codec.StatusCodes;
import com.dalvivik.pma.util.PpmUtils;

public class LinkModemDialer implements StatusCodes {
  /**
   * The two negative codes are never parsed from the modem; waitResponse assigns them itself on
   * user cancel and on timeout.
   */
  private final static int RESULT_ABORTED     = -2;
  private final static int RESULT_TIMEOUT     = -1;
  private final static int RESULT_OK          =  0;
  private final static int RESULT_CONNECT     =  2;
  private final static int RESULT_NO_CARRIER  =  3;
  private final static int RESULT_ERROR       =  4;
  private final static int RESULT_BUSY        =  6;
  private final static int RESULT_NO_ANSWER   =  7;
  private final static int RESULT_NO_DIALTONE =  8;

  private com.dalvivik.pma.status.PrinterSession   context = null;
  LinkPort port = null;
  
  private ModemProperties   modemProperties = null;

  /**
   * readBuffer is shared by connect and waitResponse. responseBuffer caps one collected reply at
   * 100 bytes.
   */
  private byte[]            readBuffer = new byte[100];
  private byte[]            responseBuffer = new byte[100];
  private int               readCount;
  
  private boolean           connected = false;

  public LinkModemDialer() {

  }

  public boolean connect(PrinterSession session)  {
    boolean initialized = false;
    String  response = "";
    int     nRetry = 0;

    context = session.getHost();
    port = session.ctrlPort;

    modemProperties = context.getSessionInfo().getModemProperties();

    context.post(0, "", 0);

    // now try to reset the modem
    (new Thread() {
       public void run() {
         port.sendData(new String("ATZ\r").getBytes());
       }
    }).start();
    
    PpmUtils.pause(1000);

    // Polls up to 30 times with no pause between reads, and accepts the reset once the text
    // gathered so far contains "OK" or the digit '0'.
    while(! initialized && nRetry++ < 30 ) {
      if(port.readBytes(readBuffer) > 0) {
        response += new String(readBuffer);

        if(response.indexOf("OK") != -1 || response.indexOf('0') != -1) {
          initialized = true;
        }
      }
    }

    if(initialized) {
      context.post(1, "", 0);

      // turn echo off and use numeric result codes
      port.sendData(new String("ATE0V0\r").getBytes());
      PpmUtils.pause(200);

      // With echo off and numeric codes, a good reply ends "0\r", so the byte two before the end
      // must be '0'. A reply shorter than 2 bytes or any other digit posts 43.
      if((readCount = port.readBytes(readBuffer)) < 2 || readBuffer[readCount-2] != '0') {
        context.postCode(43);
        initialized = false;
      }
    }
    else {
      context.postCode(42);
    }

    return initialized;
  }

  public boolean dial() {
    int result;
    String dialCmd = "AT";

    // X1 dials blind, while X4 waits for a dial tone and reports busy and no-dial-tone results.
    // S12=50 sets a one-second escape guard time, in units of 1/50 s.
    if(! modemProperties.getWaitForDialTone()) {
      dialCmd += "X1";
    }
    else {
      dialCmd += "X4";
    }

    dialCmd += "s12=50";

    // Setup gets 3 s and cannot be cancelled; the dial itself gets 60 s and honours a user cancel.
    result = sendCommand(dialCmd + "&D0\r", 3000, false);

    if(result == RESULT_OK) {
      dialCmd = (modemProperties.getDialMethod() == 0) ? "ATDT" : "ATDP";
      dialCmd += modemProperties.getPhoneNumber() + "\r";

      context.post(2, modemProperties.getPhoneNumber() + ".", 0);
      result = sendCommand(dialCmd, 60000, true);
    }

    // Also runs when setup fails, so an ERROR or timeout from setup is posted the same way as a
    // dial failure.
    reportResult(result);

    return connected;
  }

  public boolean hangUp() {
     if(! connected) {
        return true;
     }

     context.post(4, "", 4);
     
     // The pause gives the modem its guard time before "+++", so it treats the escape as a command
     // rather than data.
     PpmUtils.pause(1500);

     // Hang-up counts as done only if "+++" returns OK and ATH0 returns any code other than a
     // timeout.
     if(sendCommand("+++", 3000, false) == RESULT_OK && sendCommand("ATH0\r", 3000, false) != RESULT_TIMEOUT) {
        context.post(8, "", 4);
        connected = false;
     }
     else {
        context.postCode(45);
     }

     return ! connected;
  }

  public boolean waitForAnswer(int timeout) {
    int result;

    // ATS0=1 makes the modem answer on the first ring. On cancel, ATS0=0 turns auto-answer back
    // off.
    if(sendCommand("ATS0=1\r", 3000, false) == RESULT_OK) {
      context.post(6, "", 0);

      result = waitResponse(1000 * timeout, true);

      if(result == RESULT_ABORTED) {
        port.sendData("ATS0=0\r".getBytes());
        context.post(12, "", 0);
      }
      else if(result==RESULT_CONNECT) {
         context.post(7, "", 0);
         // After CONNECT, a second code is awaited for 10 s. A timeout there posts 46 and leaves
         // the dialer disconnected.
         result = waitResponse(10000, false);
         reportResult(result);
      }
      else {
        context.postCode(50);
      }
    }
    else {
      context.postCode(45);
    }

    return connected;
  }

  /**
   * Any code without a case, including OK and codes such as 1, falls to the default branch and
   * marks the line connected.
   */
  protected void reportResult(int result) {
    switch(result) {
    case RESULT_ABORTED:
      context.post(12, "", 0);
      break;

    case RESULT_TIMEOUT:
      context.postCode(46);
      break;

    case RESULT_NO_CARRIER:
      context.postCode(48);
      break;

    case RESULT_ERROR:
      context.postCode(45);
      break;

    case RESULT_BUSY:
      context.postCode(49);
      break;

    case RESULT_NO_ANSWER:
      context.postCode(44);
      break;

    case RESULT_NO_DIALTONE:
      context.postCode(47);
      break;

    default:
      context.post(3, "", 2);
      connected = true;
      break;
    }
  }

  protected int sendCommand(String command, int timeoutMillis, boolean cancelable) {
    port.sendData(command.getBytes());
    return waitResponse(timeoutMillis, cancelable);
  }

  /**
   * Polls every 100 ms. Once 2 or more bytes have arrived, it waits one more second for the rest,
   * then parses every byte except the last as decimal digits, resetting at CR or LF. For example,
   * "\r\n3\r" yields 3 (NO_CARRIER) and "0\r" yields 0 (OK). Only the pauses count toward the
   * timeout.
   */
  protected int waitResponse(int timeoutMillis, boolean abortable) {
    int  responseLength = 0;
    int  time = 0;
    int  lastResponse = 0;
    boolean responseReady = false;

    while(! responseReady && time < timeoutMillis) {
      // On cancel it sends "@" and then ATZ, pauses one second after each, and returns ABORTED
      // without reading a reply.
      if(abortable && context.isCancelled()) {
        port.sendData("@".getBytes());
        PpmUtils.pause(1000);
        port.sendData("ATZ\r".getBytes());
        PpmUtils.pause(1000);
        responseReady = true;
        lastResponse = RESULT_ABORTED;
      }
      else {
        PpmUtils.pause(100);
        time += 100;

        if((readCount = port.readBytes(readBuffer)) > 0) {
          for(int i=0; i<readCount && responseLength < responseBuffer.length; ++i) {
            responseBuffer[responseLength++] = readBuffer[i];
          }

          if(responseLength >= 2) {
            PpmUtils.pause(1000);

            if((readCount = port.readBytes(readBuffer)) > 0) {
              for(int i=0; i<readCount && responseLength < responseBuffer.length; ++i) {
                responseBuffer[responseLength++] = readBuffer[i];
              }
            }

            for(int i=0; i<responseLength-1; ++i) {
              if(responseBuffer[i] == '\r' || responseBuffer[i] == '\n') {
                lastResponse = 0;
              }
              else {
                lastResponse = (lastResponse * 10) + (responseBuffer[i] - 48);
              }
            }

            responseReady = true;
          }
        }
      }
    }

    // No reply of 2 or more bytes arrived before the time ran out.
    if(! responseReady) {
      lastResponse = RESULT_TIMEOUT;
    }

    return lastResponse;
  }
}
