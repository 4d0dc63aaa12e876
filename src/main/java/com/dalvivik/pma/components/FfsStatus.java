/*
 * Holds one printer's flash file system counters and state and turns them into display text.
 * parseCounters fills the flash and EMC counters from a reply made of hex digits. getStatusText
 * builds a status line from ffsState and those counters, and toString names the current operation.
 * getStatusText keeps state between calls: it alternates the last-status message with the counter
 * line, and for printers with EMC it alternates the flash and EMC counters.
 */
package com.dalvivik.pma.components;

import com.dalvivik.pma.event.PrinterSession;

class FfsStatus {

   public static final int STATE_IDLE = 0;
   public static final int STATE_UPLOADING = 1;
   public static final int STATE_OPTIMIZING = 2;
   public static final int STATE_DELETING = 3;
   public static final int STATE_GETTING_DATA = 4;
   public static final int STATE_FILES_FOUND = 5;

   private static final int KILOBYTE = 1024;
   /**
    * These are the thresholds formatSize uses: 102400 bytes, 1048576 bytes, and 104857600 bytes,
    * which is 100 times the megabyte value despite the gigabyte name.
    */
   private static final int KILOBYTE_LIMIT = (100 * KILOBYTE);
   private static final int MEGABYTE_LIMIT = (KILOBYTE * KILOBYTE);
   private static final int GIGABYTE_LIMIT = (100 * MEGABYTE_LIMIT);

	/** Form a status line once after the last error and once after the status update. */
	private boolean showLastStatus = true;

	/**
	 * Content populated from last refresh
	 */
	protected String printerName = null;  
	protected PrinterSession flashInfo = null;
   protected Object[] fileList = null;
	/**
	 * The counters stay at -1 until parseCounters fills them.
	 */
	protected long freeFlash = -1;
	protected long inUseFlash = -1;
	protected long trashedFlash = -1;
   protected long emcFree = -1;
	protected long emcInUse = -1;
	protected long emcTrashed = -1;
   /**
    * -1 means no FFS information has been loaded, 0 and 1 give firmware-upgrade messages, and 2
    * and 3 show the counters. getStatusText turns any other value into 3.
    */
   protected int ffsState = -1;
	protected int operation = STATE_IDLE;
	protected String lastStatus = null;


	// ---------------- Initializers
	
	
	/**
	 * Re-calculate counters - message length dependent
    * This is always overwritten each time 
	 */
	public void parseCounters(byte raw[]) {
      
      // Each counter takes 8 ASCII hex digits, so 24 bytes hold the three flash counters and 48
      // bytes add the three EMC counters.
      int hexLen = 8;
      
		// Null or short input only sets trashedFlash to 1; the other counters keep their last
		// values.
		if (raw == null || raw.length < 24) {
         trashedFlash = 1;
		}
      else {
		  // Exactly 48 bytes reads six fields, while any other length of 24 or more reads only the
		  // first three and leaves the EMC counters unchanged. For example, the field 0001F400
		  // parses to 128000.
		  if (raw.length == 48) {
				freeFlash = Long.parseLong(new String(raw, 0, hexLen), 16);
				inUseFlash = Long.parseLong(new String(raw, hexLen, hexLen), 16);
				trashedFlash = Long.parseLong(new String(raw, hexLen*2, hexLen), 16);
            
				emcFree = Long.parseLong(new String(raw, hexLen*3, hexLen), 16);
				emcInUse = Long.parseLong(new String(raw, hexLen*4, hexLen), 16);
				emcTrashed = Long.parseLong(new String(raw, hexLen*5, hexLen), 16);
         }
         else {
				freeFlash = Long.parseLong(new String(raw, 0, hexLen), 16);
				inUseFlash = Long.parseLong(new String(raw, hexLen, hexLen), 16);
				trashedFlash = Long.parseLong(new String(raw, hexLen*2, hexLen), 16);
         }
		}
	}





	// ---------------- Accessors

   /**
    * Get string for counters - scaled to b, kb or Mb
    */
   private String formatSize(long value) {

      // Values under 102400 stay in bytes, and integer division truncates the rest. For example,
      // 150000 gives 146kb, and 200000000 is past 104857600 and gives 190Mb.
      if (value < KILOBYTE_LIMIT) {
         return value + "b";

      } else if (value < GIGABYTE_LIMIT) {
         return (value / KILOBYTE) + "kb";

      } else {
         return (value / MEGABYTE_LIMIT) + "Mb";
      }
   }


	/**
	 * Form, based on available data, a status String reflecting current printer's status.
	 */
	public String getStatusText() {

      // When lastStatus is set, calls alternate. This branch returns the message and clears
      // showLastStatus, so the next call falls through to the counter line and sets it back to
      // true.
      if (lastStatus != null && showLastStatus) {
         showLastStatus = false;
         return "Last status for '" + printerName + "' - " + lastStatus;

      } else { 
         // Alternate between selecting a lastStatus & giving current FFS
         showLastStatus = true;
      }
      
		String outString = "";
      boolean usesEmc = false;
      
      if (flashInfo != null) {
         // EMC counts as present only when the session state exists and reports a positive
         // emcSize.
         usesEmc = flashInfo.getSessionState() != null && flashInfo.getSessionState().emcSize > 0;
      }

		switch(ffsState) {
         case -1:
            outString = "FFS information not available for '" + printerName + 
                              "', use 'Get File Info' to upload.";
            break;
            
			case 0:
				outString = "Extended FFS commands not supported on '" + printerName + 
								"' - upgrade printer firmware.";
				break;
			//------------------------------------------------------------------

			case 1:
				outString = "FFS info not supported on '" + printerName + 
								"' - upgrade printer firmware.";
				break;
			//------------------------------------------------------------------

			case 2:
			case 3:

            // On printers with EMC, each call flips showEmcInfo, so successive calls alternate
            // between the flash line and the EMC line, starting with flash.
            if (usesEmc) {
   		      if (showEmcInfo) {
   		         outString = "Printer Flash info for '" + printerName + "' - ";
                  outString += "free " + formatSize(freeFlash);
   		         outString += ", in use " + formatSize(inUseFlash);
                  outString += ", trashed " + formatSize(trashedFlash);
                  
               } else {
                  outString = "EMC info for '" + printerName + "' - ";
                  outString += "free " + formatSize(emcFree);
                  outString += ", in use " + formatSize(emcInUse);
                  outString += ", trashed " + formatSize(emcTrashed);
               }
               
               if (showEmcInfo) showEmcInfo = false;
               else showEmcInfo = true;
                  
            } else {
               outString = "Printer Flash info for '" + printerName + "' - ";
               outString += "free " + formatSize(freeFlash);
		         outString += ", in use " + formatSize(inUseFlash);
               outString += ", trashed " + formatSize(trashedFlash);
            }
				break;
			//------------------------------------------------------------------

			default:
				// An unknown state returns an empty string for this call, stores a message in
				// lastStatus, and forces ffsState to 3. showLastStatus was just set to true, so
				// the next call returns that message and the call after it shows the counters.
				lastStatus = "Not all FFS features from '" + printerName + 
								"' are supported, upgrade ATK software.";
            ffsState = 3;
				break;
		}
		
		return outString;
	}
	
   /**
    * Kept across calls, and read and flipped only in getStatusText.
    */
   private boolean showEmcInfo = true;
   
	public String toString() {
		String name = printerName + " - ";

		switch(operation) {
			case STATE_UPLOADING:
				name += "Uploading File Info...";
				break;
			//------------------------------------------------------------------

			case STATE_OPTIMIZING:
				name += "Optimizing...";
				break;
			//------------------------------------------------------------------

			case STATE_DELETING:
				name += "Deleting Files...";
				break;
			//------------------------------------------------------------------

			case STATE_GETTING_DATA:
				name += "Getting File Data...";
				break;
			//------------------------------------------------------------------

			case STATE_FILES_FOUND:
				// A null fileList is reported as zero files.
				name += "Files found:" + ( (fileList == null)? " 0" : " " + fileList.length);
				break;
			//------------------------------------------------------------------

         case STATE_IDLE:
			// STATE_IDLE and any unknown operation share the not-loaded text.
			default:
				name += "FFS Info Not Loaded";
		}

		return name;
	}
	
}
