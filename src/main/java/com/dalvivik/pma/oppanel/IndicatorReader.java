package com.dalvivik.pma.oppanel;

import com.dalvivik.pma.device.Printer;
import com.dalvivik.pma.util.BitArray;
import com.dalvivik.pma.util.HexString;
import com.dalvivik.pma.util.PpmUtils;

import java.awt.Toolkit;

/**
  * This thread is spawned for handling "Buzzer", "Cursor Flash"
  * and "Indicator/LED" related commands.
  *
  */

class IndicatorReader extends Thread
{
  protected PnlBase op = null;
  protected Printer printer = null;
  /**
   * The fixed stream name this reader registers with the printer.
   */
  protected String streamName = "****PLLB";
  protected volatile boolean stopReader = false;

  /**
   * True while inBuf still holds unread bytes, so the loop must not wait on the stream.
   */
  protected boolean dataInBuffer = false;
  byte []inBuf = null;
  int index = 0;



   /**
    * @param op PnlBase
    * @param printer Printer
    */
   public IndicatorReader(PnlBase op, Printer printer)
   {
     this.op = op;
     this.printer = printer;
     start();  //  start this thread
   }

   @Override
   public void run()
   {
     byte cmd;

     printer.addStreamReader(this, streamName);

     while (!stopReader)
     {
       // Buffered bytes are used first; the stream is only polled when the buffer is empty.
       if (!dataInBuffer && printer.getAvailable(this, streamName) <= 0)
       {
         PpmUtils.pause(50);
       }
       else
       {
         cmd = getByte();
         // getByte returns 0 when a stop happens mid-wait, and that byte must not be taken as a
         // command.
         if (!stopReader) {
	         switch (cmd)
	         {
	           case 'B':    // buzzer command
	             executeBuzzerCmd();
	             break;
	           case 'P':    // indicator OFF command
	             executeLampLedCmd(false);
	             break;
	           case 'D':    // indicator ON command
	             executeLampLedCmd(true);
	             break;
	           case 'C':    // cursor command
	             executeCursorFlashCmd();
	             break;
	           default:     // invalid command so ignore it.
	             break;
	         }
         }
       }
       // Buzzer state 1, continuous, beeps once on every loop pass, about every 50 ms while idle.
       if (op.getBuzzerState() == 1)
       {
         Toolkit.getDefaultToolkit().beep();
       }
     }  // end-while (!stopReader)
     printer.removeStreamReader(this,streamName);
   }

   /**
    * Asks the reader loop to end.
    */
   public void stopReading()
   {
     stopReader = true;
   }

  /**
    * Turn buzzer ON, OFF or sound with timer
    */
   void executeBuzzerCmd()
   {
     byte action = getByte();
     if (!stopReader) {
	     switch (action)
	     {
	       case '0':   // off
	         op.setBuzzerState(0);    // turn buzzer off
	         break;
	       case '1':   // timed
	         // State 2 is the timed buzzer and relies on the panel timer to end it.
	         op.setBuzzerState(2);
	         op.startTimer();
	         break;
	       case '2':   // on
	         op.setBuzzerState(1);
	         break;
	       default:
	         System.out.println("Received invalid buzzer command");
	         break;
	       }
     }
  }


  /**
    * This method executes the turn led/indicators on, off or blink.
    *
    * @param isLed boolean value true = led; false = indicator
    */
  void executeLampLedCmd(boolean isLed)
  {
    byte action = getByte();
    byte hiMap = getByte();
    byte loMap = getByte();
    // Map the Indicator for the printer to the correct position on the op panel.
    if (!stopReader) {
	    // Each map byte is an ASCII hex digit, so "21" gives (2<<4)+1 = 33.
	    // Digits '0' to '9' and 'A' to 'F' are both read by their hex value.
	    int param = (Character.digit((char) hiMap, 16) << 4) + Character.digit((char) loMap, 16);
	    // Map the state since it is different to our indicator state, who's default is 0
	    switch (action)
	    {
	      case 'O': // ON
		     action = 1;
		     break;
	      case 'F': // OFF
		     action = 0;
		     break;
	      case 'B': // BLINK
		     action = 2;
		     break;
	    } // end-switch
	
		    // LED bits map to indicator slots 0-7 and indicator bits to slots 8-15 of op.indArr.
		    int offSet = isLed ? 0 : 8;
		    PanelIndicator indicator;
		    // Any action letter other than O, F or B is passed on unchanged as the state.
		    BitArray bitMap = new BitArray(8,param);
		    
		    if ( bitMap.getBitsSet() > 0)
		    {
		      for (int j = 0; j < 8; j++) 
		      {
		        if (bitMap.testBit(j))
		        {
		          int iIndex = j + offSet;
		          indicator = op.indArr[iIndex];
		          if (indicator != null)
		          {
		            indicator.setActiveBit(j); // The bit within the byte that invoked it
		            indicator.setState(action);
		            if (action == 2)
		            {
		              op.startTimer();       // start printer timer to blink LED
		            }
		          }
		        }
		      }
		    }  // end-if bitMap.getBitsSet() > 0
    }
  }

  /**
    * Method to set the the cursor flash position
    */
  void executeCursorFlashCmd()
  {
    byte action = getByte();
    if (!stopReader) {
    	switch (action)
	    {
	      case 'F': // Flash off the cursor
	        op.lcd.setFlashInfo(-1);
	        break;
	      case 'O': // Position the cursor to flash
	        char hiPos = (char) getByte();
	        char loPos = (char) getByte();
	        if (!stopReader) {
		        // The two characters are read as a hex cursor position, so "1A" gives 26.
		        int cursorPos = (new HexString(""+hiPos+loPos)).toInt();
		        op.lcd.setFlashInfo(cursorPos);
		        // cursor flashing needs the timer
		        op.startTimer();
	        }
	        break;  
    	} // end-switch
    }  // end-if !stopReader
  }

  /**
    * Gets a single byte from data stream. If no data in buffer
    * thread will sleep.
    *
    * @return byte of data
    */
  public byte getByte()
  {
    if (!dataInBuffer)
    {
      // does demultiplexer have any bytes needing to be read
      while ( printer.getAvailable(this, streamName) == 0)
      {
    	if (stopReader)
    	{
    		return 0;
    	} 
        try
        {
          sleep(50);    // sleep for some time
        }
        catch (InterruptedException ie)
        {
        }
      }    // end-while
      inBuf = printer.getBytes(this, streamName);
      index = 0;     // set index to first byte
    }
    // Assumes getBytes returned at least one byte; an empty array would throw here.
    byte b = inBuf[index++];
    // The flag drops once the last byte of the chunk is consumed, and the next call fetches a new
    // chunk.
    dataInBuffer = !(index == inBuf.length);    // check if more data in inBuf
    return b;
  }
}
