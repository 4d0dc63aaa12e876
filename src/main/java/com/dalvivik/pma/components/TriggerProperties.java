/*
 * Holds the start and stop trigger settings that TriggerModule.init reads when a recording begins:
 * the trigger strings, how many matches each needs, the offsets, case sensitivity and an optional
 * length limit. The setters for strings, counts and offsets ignore any value above MAX_LENGTH,
 * MAX_COUNT or MAX_OFFSET and keep the old value without reporting it.
 */
package com.dalvivik.pma.components;

public class TriggerProperties  {

	private  String strStartTrigger;
	private  String strStopTrigger;
	private  int iStartTrigCount;
	private  int iStopTrigCount;
	private  int iStartTrigOffset;
	private  int iStopTrigOffset;
	private  boolean bStartTrigIgnoreCase;
	private  boolean bStopTrigIgnoreCase;
	private  boolean bStopOnLength;
	private  int iMaxToSave;

	static final int MAX_LENGTH = 256;
	static final int MAX_COUNT  = 9999;
	static final int MAX_OFFSET = 99999;
	
	/**
	 * The defaults give two empty triggers, which TriggerModule.init turns into
	 * NO_TRIGGER_DEFINED, and counts of 1, so the first match fires. iMaxToSave is read only once
	 * bStopOnLength is true.
	 */
	public  TriggerProperties(){
	   strStartTrigger = "";
	   strStopTrigger  = "";
	   iStartTrigCount = 1;				
	   iStopTrigCount  = 1;	   
	   iStartTrigOffset= 0;
	   iStopTrigOffset = 0;
	   bStartTrigIgnoreCase = false;
	   bStopTrigIgnoreCase  = false;
	   bStopOnLength = false;
	   iMaxToSave = 1;
    }
	
	public String getStartTrigger() {
		return strStartTrigger;
	}

	public void setStartTrigger(String strTrigger) {
	    // A null argument throws NullPointerException here. A 257-character string leaves the
	    // previous trigger in place.
	    if(strTrigger.length() <= MAX_LENGTH)
			strStartTrigger = strTrigger;
	}

	public int getStartTrigCount() {
		return iStartTrigCount;
	}

	public void setStartTrigCount(int iCount) {
		// A count of 10000 is ignored and the previous count stays.
		if(iCount <= MAX_COUNT)
			iStartTrigCount = iCount;
	}

	public int getStartTrigOffset() {
		return iStartTrigOffset;
	}

	public void setStartTrigOffset(int iOffset) {
		if(iOffset <= MAX_OFFSET)	
			iStartTrigOffset = iOffset;
	}

	public boolean getStartTrigIgnoreCase() {
		return bStartTrigIgnoreCase;
	}

	public void setStartTrigIgnoreCase(boolean bIgnoreCase) {
		this.bStartTrigIgnoreCase = bIgnoreCase;
	}

	public String getStopTrigger() {
		return strStopTrigger;
	}

	public void setStopTrigger(String strTrigger) {
		if(strTrigger.length() <= MAX_LENGTH)
			strStopTrigger = strTrigger;
	}

	public int getStopTrigCount() {
		return iStopTrigCount;
	}

	public void setStopTrigCount(int iCount) {
		if(iCount <= MAX_COUNT)	
			iStopTrigCount = iCount;
	}

	public int getStopTrigOffset() {
		return iStopTrigOffset;
	}

	public void setStopTrigOffset(int iOffset) {
		if(iOffset <= MAX_OFFSET)	
			iStopTrigOffset = iOffset;
	}

	public boolean getStopTrigIgnoreCase() {
		return bStopTrigIgnoreCase;
	}

	public void setStopTrigIgnoreCase(boolean bIgnoreCase) {
		this.bStopTrigIgnoreCase = bIgnoreCase;
	}

	public boolean getStopOnLength(){
		return bStopOnLength;
	}

	public void setStopOnLength(boolean b){
		this.bStopOnLength = b;
	}

	public int getMaxToSave(){
		return iMaxToSave;
	}

	/**
	 * Reads the same field as getMaxToSave.
	 */
	public int getMaxToSaveToBuffer(){
		return iMaxToSave;
	}

	public void setMaxToSave(int iMax){
		this.iMaxToSave = iMax;
	}
}
