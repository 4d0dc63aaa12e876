package com.dalvivik.pma.components;

/**
 * Captures a byte stream between an optional start trigger and an optional stop trigger, buffering
 * the received bytes as chars of a String with one char per byte.
 */
public class TriggerModule {

   private String strBufferedData;
   private String strStartTrigger;
   private String strStopTrigger;
   private boolean bStopTrigSatisfied;
   private boolean bIgnoreCaseStart;
   private boolean bIgnoreCaseStop;
   private int iStartTrigLen;
   private int iStopTrigLen;
   private int iStartTrigCount;
   private int iStopTrigCount;
   private int iStartOffset;
   private int iStopOffset;
   private int iBlockSize;
   private int iStatus;
   private int iTrigsFound;
   private int iReceived;
   private int iIndex;
   private int iStart;
   private int iStop;
   private int iMaxSaved;
   private int iSaved;
   private final int BLOCK_SIZE = 100;
   protected final int WAIT_FOR_TRIGGER  = 0;
   protected final int RECORDING_STARTED = 1;
   protected final int RECORDING_STOPPED = 2;
   protected final int NO_TRIGGER_DEFINED = 3;

   /**
    * This method initializes the trigger module for a new recording.
    * @param trigProps A <code>TriggerProperties</code> object containing
    * the properties of the triggers for recording.
    * @see		TriggerProperties
    */
   public void init(TriggerProperties trigProps) {
      strBufferedData = "";

      bStopTrigSatisfied = false;
      iTrigsFound = 0;
      iReceived = 0;
      iIndex = 0;
      iStart = 0;
      iStop = 0;
      iSaved = 0;

      strStartTrigger = trigProps.getStartTrigger();
      iStartTrigLen = strStartTrigger.length();
      iStartTrigCount = trigProps.getStartTrigCount();
      iStartOffset = trigProps.getStartTrigOffset();
      bIgnoreCaseStart = trigProps.getStartTrigIgnoreCase();
      
      strStopTrigger = trigProps.getStopTrigger();
      iStopTrigLen = strStopTrigger.length();
      iStopTrigCount = trigProps.getStopTrigCount();
      iStopOffset = trigProps.getStopTrigOffset();
      bIgnoreCaseStop = trigProps.getStopTrigIgnoreCase();

      if(trigProps.getStopOnLength()){
    	  iMaxSaved = trigProps.getMaxToSave();
      } else {
    	  iMaxSaved = 0;
      }
      
      // No start trigger but a stop trigger means recording begins at once; neither trigger means
      // every byte is kept with no trigger checks.
      if (iStartTrigLen == 0){
    	  if(iStopTrigLen == 0){
    		  iStatus = NO_TRIGGER_DEFINED;
    	  } else {
    		  iStatus  = RECORDING_STARTED;
    	  }
      } else {
    	  iStatus  = WAIT_FOR_TRIGGER;
      }
   }

   /**
    * This method gets the numbers of bytes buffered for this trigger
    * module.
    * @return	The
    * number of bytes buffered as an <code>int</code>.
    */
   public int getBufferSize() {
      return iSaved;
   }

   public int getReceivedSize(){
	   return iReceived;
   }
   
   
   /**
    * This method gets the buffer for this trigger module.
    * @return	The
    * buffered data as a byte array.
    */
   public byte[] getBuffer() {
      // Each char holds one byte value (0 to 255), so masking restores the original byte.
      byte[] buffer = new byte[strBufferedData.length()];

      for (int i=0; i<strBufferedData.length();i++)
         buffer[i] = (byte)(strBufferedData.charAt(i)&0xFF); 
      return buffer;
   }

   /**
    * This method returns the current status of the trigger module.
    * @return	Returns the current status. 
    */
   public int getStatus() {
      return iStatus;
   }

   protected void endRecording() {
      iStatus = RECORDING_STOPPED;     
      // Trims the buffer down to the saved count; chars received after the stop point in the same
      // block are discarded.
      strBufferedData = strBufferedData.substring(0,Math.min(iSaved,strBufferedData.length()));
   }
   
   /**
    * Reverse data bypasses trigger checks and always counts as both received and saved.
    */
   protected void addReverseData(byte[] b,int count){

	   char[] tmpBuf = new char[count];

       for (int i = 0; i<count; i++) {
          tmpBuf[i] = (char)(b[i] & 0xff);
       }
       strBufferedData = strBufferedData.concat(new String(tmpBuf));
       iIndex+=count;
       iReceived+=count;
       iSaved+=count;
       
   }
   
   protected void add(byte[] b, int dataSize) {
      // Keeps only the last byte of each dataSize group, so 6 bytes with dataSize 2 give 3 chars
      // from indexes 1, 3 and 5; any trailing partial group is dropped.
      char [] tmpBuf = new char[b.length / dataSize];

      // strip out face byte, if necessary.

      for(int i = dataSize - 1, j = 0;i < b.length ;i += dataSize, j++){
	  	 tmpBuf[j] = (char)(b[i] & 0xff);
      }
      strBufferedData = strBufferedData.concat(new String(tmpBuf));

      if (iStatus == NO_TRIGGER_DEFINED){
    	  iReceived = iSaved = strBufferedData.length(); 
      } else {

	      // Look for start trigger; if found, set flag.

          loop:
    	  for (int loop=0; loop<tmpBuf.length; loop++){

    		 if (iStatus == RECORDING_STOPPED)
    		    break loop;

    		 iReceived++;
    		 iIndex++;

    		 if (iStatus == WAIT_FOR_TRIGGER) {
    			// While waiting, trims the head in 100-byte steps so the buffer stays bounded but
    			// still holds the trigger plus the bytes of the start offset before it.
    			if (iIndex > iStartTrigLen + iStartOffset + BLOCK_SIZE){
    			   strBufferedData = strBufferedData.substring(BLOCK_SIZE);
    			   iIndex -= BLOCK_SIZE;
    			}

    			// iIndex is one past the newest char, so the trigger is matched ending at the byte
    			// just received.
    			if (iIndex >= iStartTrigLen && strBufferedData.regionMatches(bIgnoreCaseStart,iIndex - iStartTrigLen, strStartTrigger, 0, iStartTrigLen)){
   				   iTrigsFound++;

   				   if (iTrigsFound == iStartTrigCount){
   					   // Example: iIndex 50, trigger length 4, offset 10 gives 36, so 36 chars are
   					   // cut and the kept data starts 10 bytes before the trigger.
   					   int iAdjustValue  = iIndex - iStartTrigLen - iStartOffset;

   					   if (iAdjustValue > 0){
   						  strBufferedData = strBufferedData.substring(iAdjustValue);
   						  iIndex -= iAdjustValue;									
   					   }
   					   iStart = iIndex - iStartTrigLen;
   					   iStatus = RECORDING_STARTED;
   					   // The saved count starts with the trigger and the pre-trigger bytes kept
   					   // before it, which are already in the buffer.
   					   iSaved = iIndex;
   					   // The same counter is reused for counting stop trigger hits.
   					   iTrigsFound = 0;
   				   }
   			    }
   		 	} else {
   		 		// iStatus is RECORDING_STARTED
   		 		iSaved++;

   				if (bStopTrigSatisfied){
   					// After the stop trigger, recording continues for iStopOffset more bytes
   					// before it ends.
   					if ((iIndex - iStop) >= iStopOffset){
   						endRecording();
   					}
   				} else {
   					// Requiring more than iStopTrigLen bytes since iStart keeps the stop match
   					// from overlapping the start trigger.
   					if (iStopTrigLen > 0 && (iIndex - iStart) > iStopTrigLen && strBufferedData.regionMatches(bIgnoreCaseStop, iIndex - iStopTrigLen, strStopTrigger, 0, iStopTrigLen)) {
   						iTrigsFound++;
   						if (iTrigsFound == iStopTrigCount){
   							bStopTrigSatisfied = true;
   							iStop = iIndex;
   							if (iStopOffset == 0){
			  	    	  endRecording();
   							}
   						}
   					}
   				}
   				// The length limit compares against iIndex, a buffer position, and only applies
   				// when stop-on-length is enabled.
   				if (iMaxSaved > 0 && iIndex >= iMaxSaved){
   					endRecording();
   				}
   		 	}
   		 }
      }
   }
}
