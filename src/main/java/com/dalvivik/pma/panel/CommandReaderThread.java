package com.dalvivik.pma.panel;

import com.dalvivik.pma.status.PrinterSession;
import com.dalvivik.pma.file.BitMask;
import com.dalvivik.pma.util.HexCodec;
import com.dalvivik.pma.util.PpmUtils;

import java.awt.Toolkit;

/**
 * This is the class responsible for executing panel commands received from the port.
 */
class CommandReaderThread extends Thread {

  protected ConfigDialog printer = null;
  protected PrinterSession port = null;
  protected volatile boolean stopRequested = false;
  /**
   * Every port call passes this id along with the thread.
   */
  protected String portID = "****PLLB";
  protected boolean commandPending = false;
  byte[] buffer = null;
  int bufferPos = 0;

/*------------------------------------------------------------------------------*/
/* Constructors                                                          PUBLIC */
/*------------------------------------------------------------------------------*/
  public CommandReaderThread(ConfigDialog printer, PrinterSession port) {
    super();
    this.printer = printer;
    this.port = port;
    start();
  }

/*------------------------------------------------------------------------------*/
/* Methods                                                               PUBLIC */
/*------------------------------------------------------------------------------*/
  /**
   * Reads command bytes from the port and dispatches them until a stop is requested.
   */
  public void run() {
    port.startTransfer(this, portID);
    while(!stopRequested) {
      // commandPending means bytes from the last block are still unread, so they are handled
      // before the port is polled again.
      if (commandPending || port.pollTransfer(this, portID) > 0) {
        byte request = readByte();
        // readByte returns 0 when stopped mid-wait, and that byte must not be dispatched as a
        // command.
        if (!stopRequested) {
          switch (request) {
            case 'B':
              handleBuzzerCommand();
              break;
            case 'C':
              handleDisplayCommand();
              break;
            case 'D':
              applyOutputMask (true);
              break;
            case 'P':
              applyOutputMask(false);
              break;
            default:
              //unknown or unsupported command code
          }
        }
      } else {
        PpmUtils.pause(50);
      }
      // This beeps on every pass, about every 50 ms while idle, for as long as the printer stays
      // in state 1.
      if (printer.getState() == 1) {
        //sound the buzzer while it is switched on
        Toolkit.getDefaultToolkit().beep();
      }
    }
    port.finishTransfer(this, portID);
  }

  public void requestStop() {
    stopRequested = true;
  }

  /**
   * Reads a buzzer command byte ('0', '1' or '2') and sets the printer state from it.
   */
  void handleBuzzerCommand() {
    byte customizationB = readByte();
    if (stopRequested) return;
    // The buzzer codes are mapped as '2' to state 1 (steady), '1' to state 2 with blinking, and
    // '0' to state 0.
    switch (customizationB) {
      case '2':
        printer.setState(1);
        break;
      case '1':
        printer.setState(2);
        printer.startBlink();
        break;
      case '0':
        printer.setState(0);
        break;
      default:
        System.out.println("Received invalid buzzer command");
    }
  }

  /**
   * firstHalf picks items 0-7 and otherwise picks items 8-15 of printer.items.
   */
  void applyOutputMask(boolean firstHalf) {
    byte type = readByte();
    byte first = readByte();
    byte second = readByte();

    // All three bytes are read before this check, so a stop in the middle drops the whole command.
    if(stopRequested) {
      return;
    }

    // Convert commanded type to a state value
    int state = 0;
    switch(type) {
      case 'F':
        state = 0;
        break;
      case 'B':
        state = 2;
        break;
      case 'O':
        state = 1;
        break;
    }
    // Each byte counts as a digit from '0', so "2" then "5" gives 2*16+5 = 37. Bytes above '9' are
    // not treated as hex letters.
    int muxCount = (first - '0')*16 + (second - '0');
    int muxOffset = firstHalf ? 0 : 8;

    BitMask mask = new BitMask(8, muxCount);
    if (mask.getCount() > 0) {
      for (int i=0; i<8; ++i) {
        if (mask.isSet(i) && printer.items[i+muxOffset]!=null) {
          printer.items[i+muxOffset].setState(state);
          // A blink starts for each item set to state 2, once per matching bit.
          if (state == 2) {
            printer.startBlink();
          }
        }
      }
    }
  }

  /**
   * Handle the commands which turn off the cursor, or that which positions
   * the cursor.
   */
  void handleDisplayCommand() {
    byte item = readByte();
    if(stopRequested) {
      return;
    }

    HexCodec codec;
    switch (item) {
      case 'O': { //Position
        byte positionSpec1 = readByte();
        byte positionSpec2 = readByte();
      // A stop during either read leaves the cursor where it is.
      if (stopRequested) break;
        codec = new HexCodec("" + (char)positionSpec1 + (char)positionSpec2);
        int position = codec.toInt();
        printer.indicator.setCursorPosition(position);
        printer.startBlink();
        break;
      }
      case 'F':
        // Position -1 turns the cursor off.
        printer.indicator.setCursorPosition(-1);
        break;
    }
  }

/*------------------------------------------------------------------------------*/
/* Input                                                                 PUBLIC */
/*------------------------------------------------------------------------------*/
  /**
   * Returns the next command byte, reading a new block from the port once the
   * previous one is used up.  Returns 0 if a stop is requested while waiting.
   */
  public byte readByte() {
    // A new block is read only after the last one is used up, so leftover bytes are never lost.
    if (!commandPending) {
      while (port.pollTransfer(this, portID) == 0) {
        if(stopRequested) {
          return 0;
        }else {
          try{
            sleep(50);
          } catch(InterruptedException e) {}
        }
      }
      buffer = port.readTransfer(this, portID);
      bufferPos = 0;
    }
    // This assumes readTransfer returned a non-empty block; an empty one would index past its end.
    byte result = buffer[bufferPos++];
    // Pending stays true until the last byte of the block has been taken.
    commandPending = !(bufferPos == buffer.length);

    return result;
  }

}
