package com.dalvivik.pma.gpio;

import java.awt.print.PrinterException;

/**
 * Prints the owner's job on a separate thread
 */
class PrintSetupJobThread extends Thread
{
   /**
    * The print setup whose printJob this thread prints.
    */
   private final GpioPrintSetup owner;

   /**
    * Constructs the thread
    */
   PrintSetupJobThread(GpioPrintSetup ps)
   {
      owner = ps;
   }

   @Override
   public void run()
   {
      // A PrinterException ends the thread silently, so callers get no failure signal.
      try {
         // Print the owner's printer job
         owner.printJob.print();
      }
      catch (PrinterException pe) {
         // Ignored
      }
   }
}
