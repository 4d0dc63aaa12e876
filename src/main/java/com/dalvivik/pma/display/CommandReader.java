package com.dalvivik.pma.display;

import com.dalvivik.pma.ctrlport.ProtocolReader;
import com.dalvivik.pma.file.BitMask;
import com.dalvivik.pma.file.HexDigits;

/** Reads the commands received from the printer and translates them
 *  into indicator, buzzer and alarm states */
class CommandReader extends Thread {
   protected PanelFrame panel;
   protected ProtocolReader port;
   protected String portName;
   protected int indicatorBank;
   protected int indicatorState;
   protected int buzzerMode = 0;
   protected volatile boolean stopRequested = false;
   protected boolean hasBufferedBytes = false;
   byte [] buffer = null;
   int bufferPos = 0;
//------------------------------------------------------
   public CommandReader(PanelFrame panel, String portName) {
      this.panel = panel;
      this.portName = portName;
      port = panel.port;
   }
//------------------------------------------------------
   public void run() {
      byte command;
      port.writeStream(this, portName);
      while (!stopRequested) {
         if (hasBufferedBytes || port.availableBytes(this, portName) > 0) {
            command = readByte();
            if (!stopRequested)
               switch (command) {
                  case 'B':               //Bx sets the buzzer mode (0, 1 or 2)
                     handleBuzzerCommand();
                     break;
                  case 'C':               //CF off, COxx on with a two-digit hex value
                     handleAlarmCommand();
                     break;

                  case 'P':       //POnn on, PFnn off, PBnn blinking for indicators 8-15
                     handleIndicatorCommand(false);
                     break;

                  case 'D':       //DOnn on, DFnn off, DBnn blinking for indicators 0-7
                     handleIndicatorCommand(true);
                     break;

               }
         }
         else
            try {
               Thread.sleep(50);
            } catch (Exception ignore) {}
         if (buzzerMode == 2)
            System.out.println("\u0007");
      }
      port.removeStream(this, portName);
      try {
         Thread.sleep(1000);
      } catch (Exception e) {
         e.printStackTrace(System.err);
      }
   }
//-----------------------------------------------------------------
   public void requestStop() {
      stopRequested = true;
   }

//----------------------------------------------------------------------
   void handleBuzzerCommand() {
      byte opcode;

      opcode = readByte();
      if (!stopRequested)
         switch (opcode) {
            case '0':
               buzzerMode = 0;
               panel.flashState.clear(12);
               break;
            case '1':
               buzzerMode = 1;
               panel.flashState.set(12);
               if (!panel.blinkTimer.isRunning())
                  panel.blinkTimer.start();
               break;
            case '2':
               buzzerMode = 2;
               panel.flashState.clear(12);
               break;
            default:
               System.out.println("Received invalid buzzer command");
               break;
         }
   }

//------------------------------------------------------------------------
   void handleIndicatorCommand(boolean current) {
      byte opcode;
      byte highDigit;
      byte lowDigit;

      opcode = readByte();
      highDigit = readByte();
      lowDigit = readByte();
      if (!stopRequested) {
         switch (opcode) {
            case 'O':
               indicatorState = 0;
               break;
            case 'F':
               indicatorState = 1;
               break;
            case 'B':
               indicatorState = 4;
               break;
            default:
               break;
         }
         int indicatorCode = (Character.digit((char) highDigit, 16) << 4) + Character.digit((char) lowDigit, 16);
         indicatorBank = current ? 0 : 8;
         BitMask bits = new BitMask(8, indicatorCode);
         if (bits.getCount() > 0) {
            for (int i = 0; i < 8; i++) {
               if (bits.isSet(i)) {
                  if (panel.components[i + indicatorBank] == null)
                     System.out.println("Invalid indicator code received");
                  else
                     panel.components[i + indicatorBank].handleCommand(indicatorState,
                        (i + indicatorBank), panel);
               }
            }
         }
      }
   }

//-------------------------------------------------------------------------
   void handleAlarmCommand() {
      byte opcode;
      char highDigit;
      char lowDigit;

      opcode = readByte();
      if (!stopRequested) {
         switch (opcode) {
            case 'O':                           //Turn on at the hex value that follows
               panel.flashState.set(13);
               highDigit = (char)readByte();
               lowDigit = (char)readByte();
               int alarmValue;
               if (!stopRequested) {
                  alarmValue = new HexDigits("" + highDigit + lowDigit).intValue();
                  panel.indicator.setCursor(alarmValue);
                  if (!panel.blinkTimer.isRunning())
                     panel.blinkTimer.start();
               }
               break;

            case 'F':                           //Turn off
               panel.flashState.clear(13);
               panel.indicator.setCursor(-1);
               break;

         }
      }
   }
//-------------------------------------------------------------------------
   public byte readByte() {
      if (!hasBufferedBytes) {
         while (port.availableBytes(this, portName) == 0) {
            if (stopRequested)
               return 0;
            else
               try {
                  Thread.sleep(50);
               } catch (InterruptedException ignore) {}
         }
         buffer = port.readStreamBytes(this, portName);
         bufferPos = 0;
      }
      byte ch = buffer[bufferPos++];
      hasBufferedBytes = (bufferPos != buffer.length);
      return ch;
   }
}
