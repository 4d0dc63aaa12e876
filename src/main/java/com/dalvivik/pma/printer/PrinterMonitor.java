package com.dalvivik.pma.printer;


import com.dalvivik.pma.pdb.PrinterConnection;
import com.dalvivik.pma.ctrlport.PortReaderThread;
import com.dalvivik.pma.ctrlport.OutputSink;
import com.dalvivik.pma.panel.ImageCache;
import com.dalvivik.pma.util.CompressionCodec;

import java.awt.Image;
import java.io.ByteArrayOutputStream;
import java.util.Observable;

/**
 * The PrinterMonitor class acts as a repository for up to eight
 * Marquee slots and the Fault and EMC limit settings.  Objects of this
 * class can be used by various GUI classes to show the state
 * of the Marquee, etc., in a real-time manner.
 */
public class PrinterMonitor
  extends Observable
  implements OutputSink, PrinterListener
{
  /** Slot mode: off. */
  public static final int MODE_OFF = 0;
  /** Slot mode: on. */
  public static final int MODE_ON = 1;
  /** Slot mode: paused. */
  public static final int MODE_PAUSE = 2;
  /** Slot mode: reset. */
  public static final int MODE_RESET = 3;
  /** Slot mode: error. */
  public static final int MODE_ERROR = 4;
  /** Slot mode: unknown. */
  public static final int MODE_UNKNOWN = -1;

  /** The warning level setting for none. */
  public static final int LEVEL_NONE = 0;
  /** The warning level setting for low. */
  public static final int LEVEL_LOW  = 1;
  /** The warning level setting for high. */
  public static final int LEVEL_HIGH = 2;

  /** Simple array storage of slot messages. */
  private String[] slots = { "", "", "", "", "", "", "", "" };
  /** The current faulted state. */
  private boolean faulted     = false;
  /** The current extended settings state. */
  private boolean extended    = false;
  /** The current extended page count setting. */
  private int pageCount       = 100;
  /** The current extended page limit setting. */
  private int pageLimit       = 50;
  /** The current standard buffer limit setting. */
  private int bufferLimit     = 100;
  /** The selected instance number. */
  private int selectedIndex  = -1;


  /** The owning printer. */
  private PrinterConnection printer = null;

  /** Periodic ****PLCD command to get slot messages and states. */
  private PortReaderThread plcdRequest = new PortReaderThread(this, "****PLCD", 0L);
  /** Periodic ****FALT command to get fault state. */
  private PortReaderThread faultRequest = new PortReaderThread(this, "****FALT");
  /** Periodic ****RBMD command to get instance and page setttings. */
  private PortReaderThread rbmdRequest  = new PortReaderThread(this, "****RBMD");

  /** Status value. */
  private int status = 0;

  /** Last time each slot was updated. */
  private long[] lastUpdate = new long[this.slots.length];

  /** Flag to indicate we're waiting on the buffer limit value. */
  private boolean awaitingValue = false;
  /** Flag to indicate if we're waiting for current table state. */
  private boolean checkingTable = false;
  /** Flag set if table mismatch message is detected. */
  private boolean tableMismatch = false;
  /** Current running token storage between events (RBMD). */
  private String token = "";
  /** Current page setting given from status blocks (PLCD). */
  private int currentPage = 0;
  /** Clip page number per slot, taken from status blocks (PLCD). */
  public int[] slotPages = { 0, 0, 0, 0, 0, 0, 0, 0 };
  /** Duplex flag. */
  public boolean duplex = false;
  /** Storage for 0x06 delimited messages. */
  private ByteArrayOutputStream buffer = new ByteArrayOutputStream();
  /** Minimun time to hold message to prevent flashing. */
  private int minDelay = 300;
  /** Flag to indicate this monitor is active. */
  private volatile boolean running = false;


  /**
   * All three pollers start here, so responses can reach append2 before the constructor returns.
   */
  public PrinterMonitor(PrinterConnection printer) {
    this.printer = printer;

    this.plcdRequest.start();
    this.faultRequest.start();
    this.rbmdRequest.start();

    // no message hold delay for model codes 9 and above
    if (printer.getMode() >= 9)
      this.minDelay = 0;
  }


  /**
   * Indicate that this monitor and its internal components should stop.
   * This simply stops all the command threads.
   */
  public void stopAll() {
    this.plcdRequest.requestStop();
    this.faultRequest.requestStop();
    this.rbmdRequest.requestStop();
  }


  /**
   * Set the slot's message string at the given index.  The
   * slot index valid range is 0 to 7.
   *
   * @param value The message to set at the given index.
   * @param index The slot index to set.
   */
  public void setSlot(String value, int index) {
    // Indexes outside 0 to 7 throw ArrayIndexOutOfBoundsException and no observers are notified.
    this.slots[index] = value;

    // send notification of the slot's change
    this.notifyObservers(new Integer(index));
  } // end of setSlot


  /**
   * Send notifyObservers.
   *
   * @param value Parameter to send to the notification.
   */
  public void notifyObservers(Object value) {
    // Observable only delivers notifications while its changed flag is set, so setting it here
    // makes every call notify.
    setChanged();
    super.notifyObservers(value);
  } // end of notifyObservers


  /**
   * Get the current message string at the given index.  The
   * slot index valid range is 0 to 7.
   *
   * @param index The slot index to get.
   * @return The message at the given slot index.
   */
  public String getSlot(int index) {
    return this.slots[index];
  } // end of getSlot


  /**
   * Set a flag indicating that the current transfer has
   * completed.
   *
   * @param id if the command that is now done.
   */
  public void markDone(String id) {
    // nothing to do here
  }


  /**
   * Append raw data to this sink for a particular command.
   *
   * @param id if the command.
   * @param b The raw data to append.
   */
  public void append2(String id, byte[] b) {
    // Empty or null chunks are dropped before the dispatch on id.
    if ((null == b) || (b.length == 0))
      return;

    // distribute the data based on its corresponding command
    if (id.equals("****PLCD"))
      parsePlcd(b);
    else if (id.equals("****FALT"))
      parseFault(b);
    else if (id.equals("****RBMD"))
      parseLimits(b);
  } // end of append2


  /**
   * Get a handle to this monitors owning printer instance.
   *
   * @return The owning printer instance.
   */
  public PrinterConnection getTarget() {
    return this.printer;
  } // end of getTarget


  /**
   * Sets the faulted state.
   *
   * @param value The desired faulted state.
   */
  public void setFaulted(boolean value) {
    this.faulted = value;

    // notify of the state change
    this.setChanged();
    // An Integer of -1 tells observers that a setting changed, as opposed to a slot index from 0
    // to 7.
    this.notifyObservers(new Integer(-1));
  } // end of setFaulted


  /**
   * Gets the faulted state.
   *
   * @return The current faulted state.
   */
  public boolean isFaulted() {
    return this.faulted;
  } // end of isFaulted


  /**
   * Set the state of the extended EMC/clip page settings.
   *
   * @param value The extended settings state.
   */
  public void setExtended(boolean value) {
    this.extended = value;
  } // end of setExtended



  /**
   * Get the state of the extended EMC/clip page settings.
   *
   * @return The current extended state.
   */
  public boolean isExtended() {
    return this.extended;
  } // end of isExtended


  /**
   * Set the extended setting page count value.
   *
   * @param value The page count value to set.
   */
  public void setPageCount(int value) {
    this.pageCount = value;

    // notify of the setting change
    this.setChanged();
    this.notifyObservers(new Integer(-1));
  } // end of setPageCount


  /**
   * Get the extended setting page count value.
   *
   * @return The current extended setting page count value.
   */
  public int getPageCount() {
    return this.pageCount;
  } // end of getPageCount


  /**
   * Set the extended settings EMC page limit value.
   *
   * @param value The page limit value to set.
   */
  public void setPageLimit(int value) {
    this.pageLimit = value;

    // notify of the setting change
    this.setChanged();
    this.notifyObservers(new Integer(-1));
  } // end of setPageLimit


  /**
   * Get the current page limit value.
   *
   * @return The current page limit value.
   */
  public int getPageLimit() {
    return this.pageLimit;
  } // end of getPageLimit


  /**
   * Set the non-extended setting buffer limit value.
   *
   * @param value The buffer limit value to set.
   */
  public void setBufferLimit(int value) {
    this.bufferLimit = value;

    // notify of the setting change
    this.setChanged();
    this.notifyObservers(new Integer(-1));
  } // end of setBufferLimit


  /**
   * Get the current non-extended setting buffer limit value.
   *
   * @return The current non-extended setting buffer limit value.
   */
  public int getBufferLimit() {
    return this.bufferLimit;
  } // end of getBufferLimit


  /**
   * Set the selected instance number.
   *
   * @param value The instance settings index selected.
   */
  public void setSelectedIndex(int value) {
    this.selectedIndex = value;

    // notify of the state change
    this.setChanged();
    this.notifyObservers(new Integer(-1));
  } // end of setSelectedIndex


  /**
   * Get the selected instance number.
   *
   * @return The instance number currently established.
   */
  public int getSelectedIndex() {
    return this.selectedIndex;
  } // end of getSelectedIndex


  /**
   * Parse a response from the printer with respect to fault
   * information (responds with ASCII representation).
   *
   * @param data The raw data to parse.
   */
  private void parseFault(byte[] data) {
    // scan the String to find the fault status message (1 or 0)
    boolean newState = false;
    // Only the last byte of the chunk decides the state: the result is true only when that byte is
    // '1'.
    for (int i = 0; i < data.length; i++) {
      newState = (data[i] == 0x31);
    }
    this.setFaulted(newState);
  } // end of parseFault


  /**
   * Parse a response from the printer with respect to page
   * limit information (responds with ASCII representation).
   *
   * @param data The raw data to parse.
   */
  private void parseLimits(byte[] data) {
    // lookout for specific fields with the response data
    if (this.extended) {
      // The token survives across calls, so a number split over two chunks is still joined before
      // its 'A' or 'B' terminator.
      for (int i = 0; i < data.length; i++) {
        if (data[i] == 65) {
          // 'A' == page count
          try {
            this.setPageCount(Integer.parseInt(this.token));
          }
          catch (Exception e) {
            // A missing or non-numeric token is reported as -1.
            this.setPageCount(-1);
          }
          this.token = "";
        }
        else if (data[i] == 66) {
          // 'B' == page limit
          try {
            this.setPageLimit(Integer.parseInt(this.token));
          }
          catch (Exception e) {
            this.setPageLimit(-1);
          }
          this.token = "";
        }
        else
          // not a break character, append to token
          this.token += (char)data[i];
      }
    } // end if (extended)
    else {
      // The state alternates per value: one instance digit, then buffer limit digits up to 'A'.
      // For example, "3100A" gives index 3 and limit 100.
      for (int i = 0; i < data.length; i++) {
        if (this.awaitingValue) {
          // collect the buffer limit digits up to the 'A' terminator
          if (data[i] == 65) {
            // 'A' == buffer limit
            try {
              this.setBufferLimit(Integer.parseInt(this.token));
            }
            catch (Exception e) {
              // A bad buffer limit resets the selected index to -1 and leaves the buffer limit
              // unchanged.
              this.setSelectedIndex(-1);
            }
            this.token = "";
            this.awaitingValue = false;
          }
          else
            // not a break character, append to token
            this.token += (char)data[i];
        }
        else {
          // first character is always the instance value to follow in future chars
          this.setSelectedIndex(data[i] - 0x30);
          this.awaitingValue = true;
        }
      } // end for
    } // end else
  } // end of parseLimits


  /**
   * Indicates that the table mismatch message was received from
   * the PLCD response.
   *
   * @return True if a table mismatch is indicated.
   */
  public boolean isTableMismatch() {
    return this.tableMismatch;
  }


  /**
   * Called by an external entity when we are checking against
   * the loaded table status.
   *
   * @param check The state of table checking.
   */
  public void setCheckingTable(boolean check) {
    this.checkingTable = check;
    // Each new check starts clean, so a mismatch seen during an earlier check is cleared.
    this.tableMismatch = false;
  }


  /**
   * Get the current Marquee page based on control code from
   * the ****PLCD polling action.
   *
   * @return The current marquee page.
   */
  public int getCurrentPage() {
    return this.currentPage;
  }


  /**
   * Parse a response from the printer with respect to slot
   * information (responds with ASCII representation).
   *
   * @param data The raw data to parse.
   */
  private void parsePlcd(byte[] data) {
    // indicate start of an update run
    this.notifyObservers(new Long(0L));

    // run through the data finding break characters (0x06)
    for (int i = 0; i < data.length; i++) {
      // Bytes after the final 0x06 stay in the buffer and become the start of the first message in
      // the next chunk.
      if (data[i] != 0x06)
        // not a break character, append to buffer
        this.buffer.write(data[i]);
      else {
        // this is a message break, so buffer should have the data

        byte [] token = buffer.toByteArray();
        // Two adjacent 0x06 bytes give an empty token, and token[0] then throws, which would end
        // this parse run.
        int key = token[0];
        switch (key) {
          case 82 : // 'R' entry, duplex flag
            boolean dup = (token[1] == 49); // '1'
            if (dup != this.duplex) {
              this.duplex = dup;
              this.notifyObservers(new Long(3L));
            }
            break;
          case 73 : // 'I' entry, image status
            parseImageStatus(token);
            break;
          case 70 : // 'F' entry, current clip page
            // Only a single digit is read, so pages from 0 to 9 are supported.
            int page = token[1] - 48; // '0'
            if (this.currentPage != page) {
              this.currentPage = page;
              this.notifyObservers(new Long(4L));
            }
            break;
          default : // slot status fields
            this.parseSlot(token);
        }

        // reset buffer to be recycled
        this.buffer.reset();
      } // end else
    } // end for loop

    // indicate that updating is complete for this run
    this.notifyObservers(new Long(1L));
  } // end of parsePlcd


  /**
   * Gets the slot number and slot message from the
   * PLCD response.
   *
   * @param data The raw token from the PLCD response.
   */
  private void parseSlot(byte[] data) {
    try {
      // slot intro is a digit from '0' to '7'
      int midex = 0;
      // Only a leading digit from 0 to 7 counts as a slot; any other key byte drops the token
      // silently.
      if ( data[midex] < 0x30 || data[midex] > 0x37 ) // invalid SID
        return;
      int slot = data[midex++] - 0x30;

      // record the current clip page for this slot
      this.slotPages[slot] = this.currentPage;

      // the rest is the message
      String msg = CompressionCodec.bytesToStringRange(data, midex, data.length-midex);
      // During a table check the hold delay is skipped, and only slot 0 is scanned for the
      // mismatch text.
      if (this.checkingTable) {
        if ((slot == 0) && (!this.tableMismatch)) {
          // search for table mismatch message
          this.tableMismatch = (msg.indexOf("TABLE MISMATCH") != -1);
        }
      }
      else if (minDelay > 0){
        // Sleeping here blocks the thread delivering the PLCD responses for up to minDelay ms.
        long elapsed = System.currentTimeMillis() - lastUpdate[slot];
        // delay announcing a different message declaration
        if ((msg.trim().length() > 0) && (elapsed < minDelay))
          Thread.sleep((int) (minDelay - elapsed));
      }
      this.setSlot(msg, slot); // notify changes if any
      // The timestamp is taken after notifying, so the hold window is measured from the moment the
      // message was shown.
      lastUpdate[slot] = System.currentTimeMillis();

    } // end try block
    // if there's a problem detecting the mode or slot, assume no change
    catch (Exception e) {
    }
  } // end of parseSlot


  /**
   * Parse an image status entry and notify listening components
   * with the matching image.
   */
  private void parseImageStatus(byte[] data ) {
    try {
      String str = new String(data);
      // The fields are two hex digits each, following the 'I' key: color, width, height, image id,
      // then the duplex flag.
      int color  = Integer.parseInt(str.substring(1, 3), 16);
      int width  = Integer.parseInt(str.substring(3, 5), 16);
      int height = Integer.parseInt(str.substring(5, 7), 16);
      int pngID  = Integer.parseInt(str.substring(7, 9), 16);
      // The duplex flag is changed here without the Long 3 notification that the 'R' entry sends.
      this.duplex = (Integer.parseInt(str.substring(9, 11), 16) == 1);
      Image image = ImageCache.getImage(2, pngID);

      // Ids with no cached image produce no notification.
      if (image != null) {
        setChanged();
        notifyObservers(
          new Object[] {
            new Integer(color),
            new Integer(width),
            image,
            new Boolean(duplex)
          }
        );
      }
    }
    catch (Exception e) {
      // ignore malformed entries
    }
  } // end of parseImageStatus


} // end of PrinterMonitor class
