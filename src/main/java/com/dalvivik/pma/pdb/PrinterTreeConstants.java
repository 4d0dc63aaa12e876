package com.dalvivik.pma.pdb;

/**
 * The node types, status states and download-preserve modes used by PrinterTree are each numbered
 * from 0 within their own group, so a value from one group can equal a value from another.
 */
public interface PrinterTreeConstants {

    public final static int PTC_CONFIG	            = 0;
    public final static int PTC_FOLDER	            = 1;
    public final static int PTC_PRINTER	            = 2;
    public final static int PTC_UPGRADE	            = 3;
    public final static int PTC_SUBNET	            = 4;
    public final static int PTC_PNLOC	            = 5;
    public final static int PTC_PNPTRS	            = 6;
    /**
     * PTC_FREE is the default type of a new node. It has no name in setTypeName.
     */
    public final static int PTC_FREE	            = 7;
    public final static int PTC_STATUS              = 8;
    /**
     * PTC_TYPES equals the number of type constants before it.
     */
    public final static int PTC_TYPES               = 9;

    public final static int PTC_STATUS_STALE        = 0; //get status not done...
    public final static int PTC_STATUS_OK           = 1; //printer ok...
    public final static int PTC_STATUS_WARNING      = 2; //printer has a warning...
    public final static int PTC_STATUS_ERROR        = 3; //printer has an error...

    /**
     * PTC_PRESERVE_NOT_SET is the default download mode of a new node.
     */
    public final static int PTC_PRESERVE_NOT_SET               = 0; // Mode not set
    public final static int PTC_PRESERVE_NOT_APPLICABLE        = 1; // Feature not on printer...
    public final static int PTC_PRESERVE_NONE                  = 2; // No Settings to Preserve
    public final static int PTC_PRESERVE_CONFIG_ONLY           = 3; // Preserve Configuration Only
    public final static int PTC_PRESERVE_FLASH_ONLY            = 4; // Preserve Flash Files Only
    public final static int PTC_PRESERVE_CONFIG_AND_FLASH      = 5; // Preserve Configuration and Flash Files
    /**
     * This mode has no string name in the mapping methods.
     */
    public final static int PTC_SKIP_THIS_ENTRY                = 6; // Skip this entry
}
