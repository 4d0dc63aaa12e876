package com.dalvivik.pma.status;

import com.dalvivik.pma.components.ControlCharNames;
import com.dalvivik.pma.ctrlport.PortListener;
import com.dalvivik.pma.ctrlport.ReaderThread;

import java.util.Observable;

/**
 * Listens to the printer's control channels and extracts status information.
 */
public class PrinterMonitor extends Observable implements PortListener,PrinterConstants { 
  public static final int NONE      = -1;                /**Constants for indicating the state 
                                                                          of various pieces of * information.*/
  public static final int STATE_OFF   = 0;
  public static final int STATE_ON    = 1;
  public static final int STATE_FAULT = 2;

  private String[] messages = { "", "" };	         /**The messages received by monitoring * the channels.*/
  private boolean online = false;	                 /**Whether or not the printer is online.*/
  private boolean textMode = false;	                 /**Whether or not the printer is in * text mode.*/
  /**
   * Starts at 100, not 0, until a text-mode 'A' value arrives; a value that fails to parse becomes
   * NONE (-1).
   */
  private int pages=100;	                         /**The # of pages printed.*/
  /**
   * Starts at 50 until a text-mode 'B' value arrives; a value that fails to parse becomes NONE
   * (-1).
   */
  private int lines=50;	                         /**The # of lines printed.*/

  private int width=100;                            /* Width and position.*/
  private int position=NONE;

  /* The printer (session) that is being monitored.*/
  private PrinterSession printer = null;

  /* Listeners for the various ports that this class listens to:*/
  private ReaderThread plcdPoller = new ReaderThread(this, "****PLCD");
  private ReaderThread faultPoller = new ReaderThread(this, "****FALT");
  private ReaderThread rbmdPoller = new ReaderThread(this, "****RBMD");

  /* The data buffer stuff for parsing the PLCD data that comes in.*/
  private int channel;                    // channel/monitor to which the data applies.
  /**
   * Holds at most 100 translated bytes per frame; a longer frame overflows and is dropped in the
   * catch of parseFrame.
   */
  private byte[] buffer = new byte[100];  // buffer for received data.
  private int bufferLength = 0;           // length of data in the buffer.
  private boolean inFrame = false;        // are we in a frame yet?

  /* The last time each PLCD msg was received, in millis.*/
  private long[] lastReceived = { 0, 0 };

  /**
   * Shared between calls so that a position digit and its width value may arrive in separate
   * reads.
   */
  private boolean expectingValue = false; /** Used for parsing.*/
  private boolean checkMode = false;      /** Whether or not we're in check mode.*/
  private boolean tableMismatch = false;  /** Whether a TABLE MISMATCH message was seen in check mode.*/

  /**
   * Carries a partly received number across calls; it is cleared only when its terminator 'A' or
   * 'B' is seen.
   */
  private String token = "";              // keeps track of the token as it is parsed

// ------------------------------CONSTRUCTOR-----------------------------------------

  /** Starts monitoring the control channels.*/
  public PrinterMonitor(PrinterSession printer) {
    this.printer = printer;

    // The pollers call back into appendData as soon as they start, so printer is assigned first.
    plcdPoller.start();
    faultPoller.start();
    rbmdPoller.start();
  }

  /** Close all monitoring pipes.*/
  public void stop() {
    plcdPoller.cancel();
    faultPoller.cancel();
    rbmdPoller.cancel();
  }

// ------------------------------THE BASIC SETTERS/GETTERS FOR THIS CLASS------------------------------------

  /**
   * Sets the message received on a particular control channel. 
   * The index is the channel number.
  */
  public void setMessage(String msg, int index) { 
    // An index other than 0 or 1 throws ArrayIndexOutOfBoundsException, since only two channels
    // are kept.
    messages[index] = msg; 
    setChanged();
    notifyObservers(new Integer(index));
  }

  /**
   * Gets the message received on a particular control channel. 
   * The index is the channel number.
  */
  public String getMessage(int index) { return messages[index]; }

// ------------------------------THE PortListener INTERFACE METHODS--------------------------
  // These are the actual methods that parse messages and do such stuff.

  /* Nothing to do when a pipe closes.*/
  public void markClosed(String pipe) {}

  /* Passes the received data to the parser for its channel.*/
  public void appendData(String type, byte[] data) {
    if (type.equals("****PLCD")) {
      parseFrame(data);
    } else if (type.equals("****FALT")) {
      parseOnlineStatus(data);
    } else if (type.equals("****RBMD")) {
      parseNumericFields(data);
    }
  }

// ------------------------------METHODS TO ACCESS THE THINGS THIS CLASS KEEPS-----------------------------

  /** Returns the printer being monitored.*/
  public PrinterSession getPrinter() { return printer; }

  /**Determines whether or not the printer is online.
  * @param val turns it on or off.
  */
  public void setOnline(boolean val) {
    online = val;
    setChanged();
    notifyObservers(new Integer(NONE));  // not tied to a channel.
  }

  /** Return whether or not the printer is online.*/
  public boolean getOnline() { return online; }

  /** Keeps track of whether we are in text mode.*/
  public void setTextMode(boolean val) { textMode = val; }

  public boolean getTextMode() { return textMode; }

  /* Pages and lines.*/
  public void setPages(int val) { pages = val; setChanged(); notifyObservers(new Integer(NONE)); }
  public int getPages() { return pages; }
  public void setLines(int val) { lines = val; setChanged(); notifyObservers(new Integer(NONE)); }
  public int getLines() { return lines; }

  /* Width and position.*/
  public void setWidth(int val) { width = val; setChanged(); notifyObservers(new Integer(NONE)); }
  public int getWidth() { return width; }
  public void setPosition(int val) { position = val; setChanged(); notifyObservers(new Integer(NONE)); }
  public int getPosition() { return position; }

  /** Parses input to check whether the printer is online or offline.*/
  private void parseOnlineStatus(byte[] msg) {
    boolean on = false;
    for(int i = 0; i < msg.length; i++) {
      // Only the last byte decides the state: "01" gives online and "10" gives offline.
      on = (msg[i] == '1');
    }
    setOnline(on);
  }

  /**
   * Parses the numeric fields contained in the msg.
   * In text mode, a value ended by 'A' gives the pages and one ended by 'B' the lines.
   * Otherwise a position digit comes first, followed by a width value ended by 'A';
   * a value may arrive split across several calls.
   */
  private void parseNumericFields(byte[] msg) {
    if (textMode) {
      for(int i = 0; i < msg.length; i++) {
        if (msg[i] == 'A') {
          try {
            // An empty or non-numeric token, such as a lone "A", fails to parse and yields NONE
            // instead.
            setPages(Integer.parseInt(token));
          } catch (Exception e) {
            setPages(NONE);
          }
          token = "";
        } else if (msg[i] == 'B') {
          try {
            setLines(Integer.parseInt(token));
          } catch (Exception e) {
            setLines(NONE);
          }
          token = "";
        } else {
          // Any other byte, spaces included, is appended, so "12 A" does not parse and gives NONE.
          token = token + ((char) msg[i]);
        }
      }
    } else {
      for(int i = 0; i < msg.length; i++) {
        if (expectingValue) {
          if (msg[i] == 'A') {
            try {
              setWidth(Integer.parseInt(token));
            } catch (Exception e) {
              // A failed width parse sets position, not width, to NONE; width keeps its previous
              // value.
              setPosition(NONE);
            }
            token = "";
            expectingValue = false;
          } else {
            token = token + ((char) msg[i]);
          }
        } else {
          // A digit gives 0 to 9; a non-digit byte gives an arbitrary offset from '0'. For
          // example, "3120A" sets position 3 and width 120.
          setPosition(msg[i] - '0');
          expectingValue = true; // The value is next.
        }
      }
    }
  }

  /** Return whether or not a table mismatch was reported.*/
  public boolean getTableMismatch() { return tableMismatch; }

  /** Turns check mode on or off and clears the table mismatch flag.*/
  public void setCheckMode(boolean val) {
    checkMode = val;
    // Both entering and leaving check mode clear the flag, so a mismatch from an earlier check is
    // never reported.
    tableMismatch = false;
  }

  /**
   * Puts received data into a buffer, and records the message when the
   * end-of-frame byte (6) is received.  A frame begins with the channel
   * digit '0' or '1'; the translated bytes that follow make up the message,
   * which is then stored for that channel.
   */
  private void parseFrame(byte[] msg) {
    try {
      for(int i = 0; i < msg.length; i++) {
        if (!inFrame) { // Look for the channel digit that begins a frame.
          // Bytes before the channel digit are skipped, and so are the bytes after an end-of-frame
          // byte up to the next '0' or '1'.
          if ((msg[i] >= '0') && (msg[i] <= '1')) {
            channel = msg[i] - '0';
            inFrame = true;
          }
        } else {       // Look for the end of the message.
          // Byte 6 ends the frame, so it is never stored in the buffer.
          if (msg[i] != 6) {
            // Translate the unsigned byte value before storing it.
            buffer[bufferLength++] = (byte)ControlCharNames.translateChar(0x000ff & (int)msg[i]);
          } else { // End of frame.
            // Holds up the message until a proper amount of time has passed between messages:
            String strMessage = new String(buffer, 0, bufferLength);

            if (checkMode) {
              // Only channel 0 is checked, and the flag stays set for the rest of check mode once
              // it is seen.
              if ((channel == 0) && !tableMismatch) {
                tableMismatch = (strMessage.indexOf("TABLE MISMATCH") != -1);
              }
            } else {
              // Compare the time to see how long ago the last message was received.
              long sinceLastReceived = System.currentTimeMillis() - lastReceived[channel];
              // Only pause if this isn't the first message on that channel,
              // and wait for the remaining difference, if there is one.
              if ((getMessage(channel).trim().compareTo("") != 0) && 
                   (sinceLastReceived < 300L)) {
                Thread.sleep((int)(300L - sinceLastReceived));
              }
            }

            // Notifies of additions.
            setMessage(strMessage, channel); // Set the message just received.

            // This runs after setMessage, so observers see the complete message before the buffer
            // is reused.
            bufferLength = 0;    // Reset the buffer pointer.
            inFrame = false;
            lastReceived[channel] = System.currentTimeMillis(); // Save time of msg
          }
        }
      }
    } catch(Exception e) {
      // Overflow resets the parse state so the next channel digit starts a new frame.
      if (e instanceof ArrayIndexOutOfBoundsException) {
        // The frame did not fit in the buffer: discard it and start over.
        inFrame = false;
        bufferLength = 0;
      } else {
        // Any other failure, such as an interrupted sleep, stops the PLCD poller for good, while
        // the others keep running.
        plcdPoller.cancel();  // Stop polling the PLCD channel.
      }
    }
  }
}
