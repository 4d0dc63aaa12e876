/*
 * Runs a background thread that reads single-letter commands from a tagged printer-connection
 * transfer and applies them to the operator panel: buzzer state, cursor control and LED bit masks.
 * The constructor starts the thread, and run opens the transfer, loops until requestStop, then
 * ends the transfer. readByte hands out bytes from the current block and fetches a new block only
 * when that one is used up. The pending flag marks leftover bytes so run can keep reading without
 * polling. Every handler rechecks stopRequested after reading, because readByte returns 0 when a
 * stop cuts its wait short.
 */
package com.dalvivik.pma.panel;

import com.dalvivik.pma.pdb.PrinterConnection;
import com.dalvivik.pma.file.BitMask;
import com.dalvivik.pma.util.HexCodec;
import com.dalvivik.pma.util.PpmUtils;

import java.awt.Toolkit;

/**
 * Thread used to execute commands from the operator panel interface. Commands are read from the interface and
 * dispatched to the OperatorPanel.
 */
class CommandThread extends Thread
{

   protected OperatorPanel2 owner = null;

   protected PrinterConnection link = null;

   /**
    * Identifies this transfer to the link on every begin, status, read and end call.
    */
   protected String tag = "****PLLB";

   /**
    * Volatile so that a requestStop call from another thread is seen by the loop and by readByte's
    * wait.
    */
   protected volatile boolean stopRequested = false;

   /**
    * True while the current block still holds unread bytes.
    */
   protected boolean pending = false;

   byte buffer[] = null;

   int bufferPos = 0;

   public CommandThread(OperatorPanel2 owner, PrinterConnection pmaLink)
   {
      this.owner = owner;
      link = pmaLink;
      start();
   }

   public void run()
   {
      byte command;

      link.beginTransfer(this, tag);

      while (!stopRequested)
      {
         // A command is handled when bytes are left over or the link reports new data; otherwise
         // the thread sleeps 50 ms.
         if (pending || link.getTransferStatus(this, tag) > 0)
         {
            command = readByte();

            if (!stopRequested)
            {
               // An unknown command letter is dropped after its byte has been consumed.
               switch (command)
               {
                  case 'B':
                     handleBuzzer();
                     break;
                  case 'C':
                     handleKey();
                     break;
                  case 'D':
                     handleLed(true);
                     break;
                  case 'P':
                     handleLed(false);
                     break;
               }
            }
         }
         else
         {
            PpmUtils.pause(50);
         }

         // beep while the buzzer is on
         if (owner.getState() == 1)
         {
            Toolkit.getDefaultToolkit().beep();
         }

      }
      link.endTransfer(this, tag);
   }

   public void requestStop()
   {
      stopRequested = true;
   }

   void handleBuzzer()
   {
      // A buzzer command carries one code byte; code '1' sets state 2 and also starts panel
      // flashing.
      byte code = readByte();
      if (!stopRequested)
      {
         switch (code)
         {
            case '0': // BUZZER_OFF 
               owner.setState(0);
               break;
            case '1': // BLINKING_BUZZER_ON
               owner.setState(2);
               owner.startFlashing();
               break;
            case '2': // BUZZER_ON
               owner.setState(1);
               break;
            default:
               // invalid code, report it
               System.out.println("Received invalid buzzer command");
               break;
         }
      }
   }

   /**
    * An LED command carries a state letter and two hex digits forming an 8-bit mask; 'D' targets
    * components 0–7 and 'P' components 8–15.
    */
   void handleLed(boolean on)
   {
      byte stateLetter = readByte();
      byte highDigit = readByte();
      byte lowDigit = readByte();
      if (!stopRequested)
      {
         // Two hex digits form one byte, high digit first, e.g. "3" and "1" give 0x31.
         int paramValue = (Character.digit((char) highDigit, 16) << 4) + Character.digit((char) lowDigit, 16);
         // An unrecognised letter is passed on as its raw byte value, and Indicator.setState
         // leaves its mask unchanged for anything but 0, 1 or 2.
         byte state = stateLetter;

         switch (stateLetter)
         {
            case 'B':
               state = 2; // blink
               break;
            case 'F':
               state = 0; // off
               break;
            case 'O':
               state = 1; // on
               break;
            default:
               // unknown codes are passed through unchanged
               break;
         }
         int offset = on ? 0 : 8; // offset to indicators component array
         BitMask bf = new BitMask(8, paramValue);

         if (bf.getCount() > 0)
         {
            for (int pos = 0; pos < 8; pos++)
            {
               if (bf.isSet(pos))
               {
                  Indicator c = owner.components[pos + offset];
                  if (c != null)
                  {
                     // The bit index must be set before setState, since the indicator updates only
                     // the mask bit at that index.
                     c.setBitIndex(pos);
                     c.setState(state);
                     if (state == 2)
                     {
                        owner.startFlashing();
                     }
                  }
               }
            }
         }
      }
   }

   void handleKey()
   {
      // 'F' turns the cursor off. 'O' is followed by two hex characters giving a position that
      // LineDisplay splits into row pos / 64 and column pos % 64, so 70 becomes row 1, column 6.
      byte command = readByte();

      if (!stopRequested)
      {
         switch (command)
         {
            case 'F':
               // CursorEnd
               owner.display.setCursor(-1);
               break;
            case 'O':
               // CursorOn
               char highDigit = (char)readByte();
               char lowDigit = (char)readByte();
               if (!stopRequested)
               {
                  String numbers = new StringBuffer().append("").append(highDigit).append(lowDigit).toString();
                  int cursorPos = (new HexCodec(numbers).toInt());
                  owner.display.setCursor(cursorPos);
                  owner.startFlashing();
               }
               break;
         }
      }
   }

   /**
    * Reads the next command byte, fetching a new block from the link when the current one is used up.
    */
   public byte readByte()
   {
      // With no bytes left over, this waits in 50 ms steps until the link reports data, ignoring
      // interrupts and returning 0 if a stop is requested.
      if (!pending)
      {
         while (link.getTransferStatus(this, tag) == 0)
         {
            if (stopRequested)
            {
               return 0;
            }
            try
            {
               sleep(50);
            }
            catch (InterruptedException e)
            {
            }
         }
         buffer = link.readBlock(this, tag);
         bufferPos = 0;
      }
      byte b = buffer[bufferPos++];
      // A 4-byte block leaves pending true after its first three reads and false after the fourth.
      pending = (bufferPos != buffer.length);
      return b;
   }
}
