package com.dalvivik.pma.components;

import com.dalvivik.pma.util.FirmwareImage;

//TaskStatusLabel

// This package-private class indicates the current status of a file
// being transferred. For each file, a label is created containing the
// filename, as well as its current status.
//
class TaskStatusLabel {
    public static final int STATE_NEW = 0;
    public static final int STATE_UPLOADING = 1;
    public static final int STATE_DELETING = 2;
    public static final int STATE_SAVING = 3;
    public static final int STATE_CHECKING = 4;
    public static final int STATE_SAVED = 5;
    public static final int STATE_SECURITY_ERROR = 6;
    protected int state = STATE_NEW;
    protected FirmwareImage fileEntry = null;

    // toString method returns the filename and current state,
    // or the file entry's own text when no transfer state applies.
    public String toString() {
        String extra = "", str;

        // Without a file entry, every state shows the same error text.
        if (fileEntry != null) {
            switch(state) {
                case STATE_DELETING : 
                    str = extra + fileEntry.getName() + " - Deleting...";
                    break;
                case STATE_UPLOADING: 
                    str = fileEntry.getName() + " - Uploading Data...";
                    break;
                case STATE_SAVING   : 
                    str = extra + fileEntry.getName() + " - Saving..."; 
                    break;
                case STATE_CHECKING :
                    str = extra + fileEntry.getName() + " - Checking...";   
                    break;
                case STATE_SAVED: 
                    str = extra + fileEntry.getName() + " - Saved"; 
                    break;
                case STATE_SECURITY_ERROR:
                    str=extra+fileEntry.getName()+" - Security Error!";
                    break;
                // STATE_NEW and any unknown state fall back to the entry's own text.
                default  : 
                    str = fileEntry.toString();
                    break;
            }
            // Compressed files get a prefix, but not when the text is empty, so the default case
            // never becomes just the prefix.
            if ((str.length() > 0) && (fileEntry.isCompressed())) {
                str = "[EMC] " + str;
            }
        } else {
            str = "<ERROR FILE NOT FOUND>";
        }
        return str;
    }       
}// end of class TaskStatusLabel
