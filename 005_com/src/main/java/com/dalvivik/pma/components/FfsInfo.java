/*
 * Holds the flash file system figures and status of one printer and turns them into status lines.
 * parseInfo fills the flash and EMC counters from a hex reply, and getStatusText builds a message
 * from ffsSupportLevel and those counters. toString reports the current operation. getStatusText
 * keeps state between calls: a stored lastError is shown on every other call, and on printers with
 * EMC the flash and EMC figures take turns.
 */
package com.dalvivik.pma.components;

import com.dalvivik.pma.printer.PrinterMaintenance;

class FfsInfo
{
    /**
     * Values for operation; toString reports STATE_IDLE, and any value outside 1 to 5, as not
     * loaded.
     */
    public static final int STATE_IDLE = 0;
    public static final int STATE_UPLOADING = 1;
    public static final int STATE_OPTIMIZING = 2;
    public static final int STATE_DELETING = 3;
    public static final int STATE_GETTING_DATA = 4;
    public static final int STATE_FILES_FOUND = 5;

    private static final int KILOBYTE = 1024;
    /**
     * 102400 bytes; below this formatSize prints plain bytes.
     */
    private static final int SIZE_LIMIT_KB = (KILOBYTE * 100);
    private static final int MEGABYTE = (KILOBYTE * KILOBYTE);
    /**
     * 104857600 bytes; below this formatSize prints kilobytes, and at or above it megabytes.
     */
    private static final int SIZE_LIMIT_MB = (MEGABYTE * 100);

    /**
     * True when the next getStatusText call may show lastError. Each call flips it, so error and
     * normal text alternate.
     */
    private boolean statusPending = true;
    protected String printerName = null;
    protected PrinterMaintenance printer = null;
    protected Object[] files = null;
    /**
     * All counters stay at -1 until parseInfo reads a reply.
     */
    protected long freeFlash = -1;
    protected long inUseFlash = -1;
    protected long trashedFlash = -1;
    protected long freeEmc = -1;
    protected long inUseEmc = -1;
    protected long trashedEmc = -1;
    /**
     * -1 means not yet known. getStatusText handles 0 to 3 and resets any other value to 3.
     */
    protected int ffsSupportLevel = -1;
    protected int operation = 0;
    protected String lastError = null;
    /**
     * Which figure an EMC printer shows next in getStatusText: true for flash, false for EMC.
     */
    private boolean showEmcInfo = true;


    public void parseInfo(byte[] data)
    {

        // A null or short reply only sets trashedFlash to 1 and leaves all other counters as they
        // were.
        if ((data == null) || (data.length < 24))
        {
            this.trashedFlash = 1;
        }
        else if (data.length == 48)
        {
            // printer with EMC: six 8-digit hex values
            this.freeFlash = Long.parseLong(new String(data, 0, 8), 16);
            this.inUseFlash = Long.parseLong(new String(data, 8, 8), 16);
            // Each 8-character slice is parsed as hex, so "0001A000" gives 106496. A non-hex
            // character makes Long.parseLong throw NumberFormatException out of parseInfo.
            this.trashedFlash = Long.parseLong(new String(data, 16, 8), 16);
            this.freeEmc = Long.parseLong(new String(data, 24, 8), 16);
            this.inUseEmc = Long.parseLong(new String(data, 32, 8), 16);
            this.trashedEmc = Long.parseLong(new String(data, 40, 8), 16);
        }
        else
        {
            // printer with no EMC: three 8-digit hex values
            this.freeFlash = Long.parseLong(new String(data, 0, 8), 16);
            // Any length from 24 upward other than 48 is read as three values, and the EMC
            // counters keep their previous values.
            this.inUseFlash = Long.parseLong(new String(data, 8, 8), 16);
            this.trashedFlash = Long.parseLong(new String(data, 16, 8), 16);
        }//endif

    } //parseInfo()


    private String formatSize(long size)
    {
        // For example, 50000 gives "50000b", 500000 gives "488kb" (500000 / 1024 rounded down),
        // and 200000000 gives "190Mb".
        return (size < SIZE_LIMIT_KB) ? size + "b" : (size < SIZE_LIMIT_MB) ? size / KILOBYTE + "kb" : size / MEGABYTE + "Mb";
    } //formatSize()


    public String getStatusText()
    {
        String s = "";
        // A pending error is returned on its own and clears the flag. The next call sets the flag
        // again and falls through to the normal text.
        if ((this.lastError != null) && this.statusPending)
        {
            this.statusPending = false;
            return "Last status for '" + this.printerName + "' - " + this.lastError;
        }//endif
        this.statusPending = true;
        // With no printer the EMC branch is never taken.
        boolean emc = (this.printer != null) ? this.printer.getPrinter().hasEmc : false;

        switch (this.ffsSupportLevel)
        {
            case -1:
            {
                s = "FFS information not available for '" + this.printerName + "', use 'Get File Info' to upload.";
                break;
            }//endcase

            case 0:
            {
                s = "Extended FFS commands not supported on '" + this.printerName + "' - upgrade printer firmware.";
                break;
            }//endcase

            case 1:
            {
                s = "FFS info not supported on '" + this.printerName + "' - upgrade printer firmware.";
                break;
            }//endcase

            case 2:
            case 3:
            {
                if (emc)
                {
                    // Flash figures come first, EMC figures on the next call, and so on; the
                    // toggle below runs on every call for an EMC printer.
                    if (this.showEmcInfo)
                    {
                        s = "Printer Flash info for '" + this.printerName + "' - ";
                        s = s + "free " + formatSize(this.freeFlash);
                        s = s + ", in use " + formatSize(this.inUseFlash);
                        s = s + ", trashed " + formatSize(this.trashedFlash);
                    }
                    else
                    {
                        s = "EMC info for '" + this.printerName + "' - ";
                        s = s + "free " + formatSize(this.freeEmc);
                        s = s + ", in use " + formatSize(this.inUseEmc);
                        s = s + ", trashed " + formatSize(this.trashedEmc);
                    }//endif
                    if (this.showEmcInfo)
                    {
                        this.showEmcInfo = false;
                    }
                    else
                    {
                        this.showEmcInfo = true;
                    }//endif
                }
                else
                {
                    s = "Printer Flash info for '" + this.printerName + "' - ";
                    s = s + "free " + formatSize(this.freeFlash);
                    s = s + ", in use " + formatSize(this.inUseFlash);
                    s = s + ", trashed " + formatSize(this.trashedFlash);
                }//endif
                break;
            }//endcase

            default:
            {
                // An unknown level stores an error, pins the level to 3 and returns an empty
                // string. The next call shows the error, and the one after that shows the level-3
                // figures.
                this.lastError = "Not all FFS features from '" + this.printerName + "' are supported, upgrade ATK software.";
                this.ffsSupportLevel = 3;
                break;
            }//endcase

        }//endswitch

        return s;
    } //getStatusText()


    public String toString()
    {
        String msg = this.printerName + " - ";
        switch (this.operation)
        {
            case STATE_UPLOADING:
            {
                msg += "Uploading File Info...";
                break;
            }//endcase

            case STATE_OPTIMIZING:
            {
                msg += "Optimizing...";
                break;
            }//endcase

            case STATE_DELETING:
            {
                msg += "Deleting Files...";
                break;
            }//endcase

            case STATE_GETTING_DATA:
            {
                msg += "Getting File Data...";
                break;
            }//endcase

            case STATE_FILES_FOUND:
            {
                // A null file list is reported as 0 files.
                msg += "Files found:" + ((files == null) ? " 0" : (" " + files.length));
                break;
            }//endcase

            default:
            {
                msg += "FFS Info Not Loaded";
                break;
            } //endcase

        } //endswitch
        return msg;
    } //toString()


} //FfsInfo

/* End of FfsInfo.java */
