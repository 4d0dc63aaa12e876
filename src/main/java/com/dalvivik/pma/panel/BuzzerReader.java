package com.dalvivik.pma.panel;

import com.dalvivik.pma.pdb.PrinterConnection;
import com.dalvivik.pma.util.BitFlags;
import com.dalvivik.pma.util.HexFormatter;
import com.dalvivik.pma.util.PpmUtils;

import java.awt.Toolkit;

/**
 * Background thread that reads panel commands tagged for this protocol from the printer session
 * and applies them to the host.
 */
class BuzzerReader extends Thread {
  protected ConfigDialog        host        = null;
  protected PrinterConnection      link        = null;
  protected String              protocolTag = "****PLLB";
  protected volatile boolean    stopped     = false;
  protected boolean             hasBytes    = false;
  byte                          buffer[]    = null;
  int                           bufferPos   = 0;

  /*
    Constructor
  */
  public BuzzerReader(ConfigDialog host, PrinterConnection link) {
    this.host = host;
    this.link = link;
    // start execution of the class as a thread
    start();
  }

  /*
    run
  */
  public void run() {

    // Register the client
    link.beginTransfer(this, protocolTag);

    // ask for and read in the next command byte;
    while (!stopped) {
      byte command;

      // Polls every 50 ms while neither buffered bytes nor new session data exist, so requestStop
      // is noticed within one pause.
      if (!hasBytes && (link.getTransferStatus(this, protocolTag) <= 0)) {
        PpmUtils.pause(50L);
      } else {
        command = readByte();
        if (!stopped) {

          switch (command) {
            case 'B':
              // buzzer command
              handleBuzzer();
              break;
            case 'P':
              handleLedCommand(false);
              break;
            case 'D':
              handleLedCommand(true);
              break;
            case 'C':
              // character and cursor
              handleSelectCommand();
              break;
            default:
              // drop any byte we don't recognize
          }
        }
      }

      // Host state 1 means the beeper is sounding continuously, so it beeps once per loop pass
      // until a silence command arrives.
      if (host.getState() == 1) {
        Toolkit.getDefaultToolkit().beep();
      }
    }

    // Unregister the client
    link.endTransfer(this, protocolTag);
  } // method run

  /*
    Asks the reader loop to end.
  */
  public void requestStop() {
    stopped = true;
  }

  /*
    handleBuzzer
  */
  void handleBuzzer() {
    // get the on/off and repetition information
    byte command = readByte();
    if (!stopped) {

      switch (command) {
        // silence beeper
        case '0':
          host.setState(0);
          break;

        // chirp the beeper
        case '1':
          host.setState(2);
          host.startBlink();
          break;

        // sound beeper
        case '2':
          host.setState(1);
          break;

        // deal with invalid commands
        default: {
          System.out.println("Received invalid buzzer command");
        }
      }
    }
  }

  /*
    handleLedCommand
  */
  void handleLedCommand(boolean is_indicators) {
    // get degree of scope
    byte scope = readByte();
    byte msbHex = readByte();
    byte lsbHex = readByte();

    int type = 0;

    if (!stopped) {
      // An unknown scope falls through with type 0, the same as 'F'.
      switch (scope) {
        case 'F':
          type = 0;
          break;

        case 'O':
          type = 1;
          break;

        case 'B':
          type = 2;
          break;
      }
      // Two ASCII hex digits form one byte, so "3" "5" gives 0x35 and "F" "F" gives 0xFF.
      int ledCode = ((Character.digit((char) msbHex, 16) << 4) + Character.digit((char) lsbHex, 16));

      // Indicator commands drive slots 0 to 7 and LED commands drive slots 8 to 15.
      int offset = (is_indicators) ? 0 : (8);
      BitFlags ledFlags = new BitFlags(8, ledCode);
      // process each bit starting from zeroth
      if (ledFlags.getCount() > 0) {
        for (int i = 0; i < 8; ++i)
          if (ledFlags.isSet(i) && (host.items[i + offset] != null)) {
            host.items[i + offset].setState(type);
            if (type == 2)
               host.startBlink();			
          }
      }
    }
  }

  /*
    Handles the cursor command: 'F' hides the cursor, 'O' sets it to the
    position given by the next two hex digits.
   */
  void handleSelectCommand() {
    int cursor = -1;
    byte selectMode = readByte();

    if (!stopped) {
      switch (selectMode) {
        case 'F':
          // turn off cursor
          host.indicator.setCursorPosition(-1);
          break;
        case 'O':
          // set character and cursor
          char msb = (char) readByte();
          char lsb = (char) readByte();
          if (!stopped) {
             // Two hex characters give a packed row and column position as decoded by
             // TextDisplay.setCursor.
             cursor = new HexFormatter((new StringBuffer("").append(msb).append(lsb)
                   .toString())).toInt();
             host.indicator.setCursorPosition(cursor);
             host.startBlink();
          }
      }
    }
  }

  /**
   * Reads the next byte from the source array.
   */
  public byte readByte() {
    // Blocks until data arrives; on stop it returns 0, which callers discard by checking stopped.
    if (!hasBytes) {
      while (link.getTransferStatus(this, protocolTag) == 0) {
        if (stopped) {
          return 0;
        }
        try {
          Thread.sleep(50);
        } catch (InterruptedException e) { /* discard */
        }
      }
      buffer = link.readBlock(this, protocolTag);
      bufferPos = 0;
    }
    byte val = buffer[bufferPos++];
    // When the block is used up the next call fetches a fresh one from the session.
    hasBytes = (bufferPos != buffer.length);
    return val;
  }
}
