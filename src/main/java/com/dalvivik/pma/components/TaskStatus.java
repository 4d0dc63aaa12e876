/*
 * Pairs a flash file entry with a task state code and renders them as a one-line status message.
 */
package com.dalvivik.pma.components;

import com.dalvivik.pma.util.FlashFileEntry;

/**
 * A class to display the state of the current task
 *
 */
class TaskStatus {
    public static final int STATE_IDLE           = 0;
    public static final int STATE_UPLOADING      = 1;
    public static final int STATE_DELETING       = 2;
    public static final int STATE_SAVING         = 3;
    public static final int STATE_CHECKING       = 4;
    public static final int STATE_SAVED          = 5;
    public static final int STATE_SECURITY_ERROR = 6;

    protected int state = STATE_IDLE;
    /**
     * With no entry set, toString reports the not-found text whatever the state.
     */
    protected FlashFileEntry item = null;

    /* Return a string descriptor of the current state */
    public String toString() {
	String str = "";

	if (item==null) return "<ERROR FILE NOT FOUND>";

	switch (state) {
	case STATE_UPLOADING:
	    return item.getName()+" - Uploading Data...";
	case STATE_DELETING:
	    return str+item.getName()+" - Deleting...";
	case STATE_SAVING:
	    return str+item.getName()+" - Saving...";
	case STATE_CHECKING:
	    return str+item.getName()+" - Checking...";
	case STATE_SAVED:
	    return str+item.getName()+" - Saved";
	case STATE_SECURITY_ERROR:
	    return str+item.getName()+" - Security Error!";
	// STATE_IDLE and any unlisted code fall back to the entry's own toString.
	default:
	    return item.toString();
	}
    }
}
