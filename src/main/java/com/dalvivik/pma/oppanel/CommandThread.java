package com.dalvivik.pma.oppanel;

import com.dalvivik.pma.pdb.PrinterConnection;
import com.dalvivik.pma.util.HexUtil;
import com.dalvivik.pma.util.IntBitSet;
import com.dalvivik.pma.util.PpmUtils;

import java.awt.Toolkit;

/**
 * <p> Title: CommandThread </p>
 * <p> Description: This class runs as a background thread and processes
 *     control Operator Panel commands from the printer. </p>
 */

class CommandThread extends Thread {

/*============== Variables============================*/

  /**
   * A handle to the panel.
   */
  protected PanelLayoutBase panel = null;

  /**
   * A handle to the Printer connection.
   */
  protected PrinterConnection queue = null;

  /**
   * A unique key that identifies this stream on the connection.
   */
  protected String key = "****PLLB";

  /**
   * Internal variable to let us know if we should stop.
   */
  protected volatile boolean stopRequested = false;

  /**
   * Internal variable that says the current input buffer has more characters.
   */
  protected boolean hasMoreBytes = false;

  /**
   * Buffered data from the printer.
   */
  byte[] buffer = null;

  /**
   * Index of the next byte to be read from the buffer.
   */
  int bufferIndex = 0;

/*============== Methods============================*/

  /**
   * Class constructor.
   * @param toPanel Handle to the panel
   * @param conn Handle to the printer connection
   */
  public CommandThread(PanelLayoutBase toPanel, PrinterConnection conn) {
    panel = toPanel;
    queue = conn;
    // The thread starts itself, so both fields must be assigned before this call or run() could
    // see them null.
    this.start();
  }

  /**
   * Operator Panel control polling loop.
   */
  public void run() {
    byte cmd = 0;

    queue.beginTransfer(this,key);

    while (!stopRequested) {

      // Poll only when the current block is used up and the connection reports no data; a
      // non-positive status means idle.
      if (!hasMoreBytes && queue.getTransferStatus(this,key) <= 0) {
        PpmUtils.pause(50);  // wait for something to happen
      }
      else {
        cmd = readByte();
        // readByte returns 0 when a stop is requested, so the command is dropped rather than acted
        // on.
        if (!stopRequested) {
          switch (cmd) {
            case 'B':
              handleBuzzerCommand();
              break;
           case 'C':
              handleCharCommand();
              break;
           case 'D':
              handleIndicatorCommand(true);
              break;
           case 'P':
              handleIndicatorCommand(false);
              break;
           default:
              break;
          }
        }
      }

      // While the panel is in error status (1), this beeps on every pass, roughly every 50 ms when
      // idle.
      if (panel.getStatusCode() == 1) {  // error status
        Toolkit.getDefaultToolkit().beep();
      }

    }

    // Pairs with beginTransfer using the same key; it runs only after the loop exits on
    // requestStop.
    queue.endTransfer(this,key);
  }

  /**
   * Request termination of the polling loop
   */
  public void requestStop() {
    stopRequested = true;
  }

  /**
   * Process a buzzer command from the printer.
   */
  void handleBuzzerCommand() {
    byte typ = readByte();
    if (!stopRequested) {
      switch (typ) {
        case '0':
          // Buzzer codes map as '0' neutral (0), '1' busy (2, with busy timer), '2' error (1).
          panel.setStatusCode(0);  // neutral
          break;
        case '1':
          panel.setStatusCode(2);  // busy
          panel.startBusyTimer();
          break;
       case '2':
          panel.setStatusCode(1);  // error
          break;
        default:
          System.out.println("Received invalid buzzer command");
          break;
      }
    }
  }

  /**
   * Process an indicator command from the printer.
   * @param which True to update the first set of items, false to update the second set
   */
  void handleIndicatorCommand(boolean which) {
    byte typ, highDigit, lowDigit;
    typ = readByte();
    // All three bytes are read before checking stopRequested so a partial command is never
    // applied.
    highDigit = readByte();
    lowDigit = readByte();
    int newStat = 0;

    if (!stopRequested) {

      // lamp states: 0 off, 1 on, 2 flashing
      switch (typ) {
        case 'B':
          newStat = 2;
          break;
        case 'F':
          newStat = 0;
          break;
        case 'O':
          newStat = 1;
          break;
        // An unknown state letter leaves newStat at 0, turning the selected lamps off.
        default:
          break;
      }

      // Two ASCII hex digits form one byte mask, high nibble first; e.g. "12" gives (1<<4)+2 = 18,
      // lamps 1 and 4.
      int newVal      = (Character.digit((char) highDigit, 16)<<4) + Character.digit((char) lowDigit, 16);
      // Indicators 0-7 come from 'D' commands and 8-15 from 'P' commands.
      int offset      = which ? 0 : 8;
      IntBitSet ibits = new IntBitSet(8,newVal);

      if (ibits.getCount() > 0) {
        for (int i=0; i<8; i++)
          if (ibits.containsBit(i)) {
            if (panel.components[i+offset] == null)
              System.out.println("Invalid indicator code received");
            else {
              panel.components[i+offset].setState(newStat);
              if (newStat == 2) {
                panel.startBusyTimer();
              }
            }
          }
      }
    }
  }

  /**
   * Process a character display update command from the printer.
   */
  void handleCharCommand() {
    byte typ;
    typ = readByte();
    if (!stopRequested) {
      switch (typ) {
        case 'O':
          char highDigit = (char) readByte();
          char lowDigit = (char) readByte();
          if (!stopRequested) {
            // The two characters are parsed as a hex pair, e.g. "4A" gives 74.
            int code = new HexUtil(highDigit + "" + lowDigit).parseHex();
            panel.display.setState(code);
            panel.startBusyTimer();
          }
          break;
        case 'F':
          // A state of -1 blanks the character display.
          panel.display.setState(-1);
          break;
        default:
         break;
      }
    }
  }

  /**
   * Read a single byte from the input buffer,
   * @return Byte from buffer.
   */
  public byte readByte() {

    if (!hasMoreBytes) { // current buffer has been exhausted
      // Blocks until data arrives or a stop is requested, sleeping 50 ms between checks.
      while (queue.getTransferStatus(this,key)==0) { // wait for data to be available
        if (stopRequested) {
          return 0; // didn't totally wait... program terminating anyway
        }
        else try {
          Thread.sleep(50);
        }
        catch (InterruptedException ie) {
          // nothing to do here
        }
      }
      // ask Connection for a block of data
      buffer = queue.readBlock(this,key);
      bufferIndex = 0;
    }

    // Assumes readBlock returned a non-empty array; an empty block would throw here.
    byte b = buffer[bufferIndex++];
    // Once the block is consumed, the next call fetches a new block from the connection.
    hasMoreBytes = (bufferIndex == buffer.length) ? false : true;
    return b;
  }

}
