/*
 * Holds the flash file system figures and status of one printer and turns them into display text:
 * setFlashFileInfo parses a hex reply into free, in-use and trashed byte counts for the main flash
 * and, for a 48-byte reply, the EFC flash as well. getToolTip picks its text by ffsVersion, and
 * toString shows the printer name with the current status. getToolTip keeps state between calls:
 * while lastStatus is set it alternates that message with the normal tip, and when EFC is
 * installed it alternates main and EFC figures, so repeated calls return different text.
 */
package com.dalvivik.pma.components;

import com.dalvivik.pma.device.Printer;
import com.dalvivik.pma.util.ResourceHandler;

class PrinterFlashFileSystemInfo {

  public final static int STATUS_NONE = 0;
  public final static int STATUS_GET_FILE_INFO = 1;
  public final static int STATUS_OPTIMIZING = 2;
  public final static int STATUS_DELETING_FILES = 3;
  public final static int STATUS_GETTING_FILE_DATA = 4;
  public final static int STATUS_INFO_LOADED = 5;

  private final static int KILO_BYTE = 1024;
  private final static int KILO_BYTE_100 = KILO_BYTE * 100;
  private final static int MEGA_BYTE = KILO_BYTE * 1024;
  private final static int MEGA_BYTE_100 = MEGA_BYTE * 100;


  private boolean showStatus = true;
  protected String printerName = null;
  protected Printer printer = null;
  protected Object[] files = null;
  /**
   * Each count stays -1 until setFlashFileInfo parses a reply, and getMemorySizeInfo would show
   * that as "-1b".
   */
  protected long mainFlashFree = -1;
  protected long mainFlashInUse = -1;
  protected long mainFlashTrashed = -1;
  protected long efcFlashFree = -1;
  protected long efcFlashInUse = -1;
  protected long efcFlashTrashed = -1;
  /**
   * -1 means no version is known yet; getToolTip chooses its text from this value and replaces any
   * value other than -1 through 3 with 3.
   */
  protected int ffsVersion = -1;
  protected int status = STATUS_NONE;
  /**
   * Set only by getToolTip for an unknown version; nothing shown clears it, so from then on it
   * takes every other tooltip call.
   */
  protected String lastStatus = null;
  private boolean showPrinterFlash = true;

  /**
   * Each field is eight hex digits decoded by Long.parseLong with radix 16, so "00010000" gives
   * 65536. A 48-byte reply carries six fields, main flash then EFC; any other length of 24 or more
   * fills only the three main fields from its first 24 bytes. A null or shorter reply leaves the
   * counts as they were except mainFlashTrashed, which becomes 1. Non-hex text makes parseLong
   * throw NumberFormatException.
   */
  public void setFlashFileInfo(byte[] b) {
    if (b != null && b.length >= 24) {
      if (b.length == 48) // efc flash file system has 48
      {
        mainFlashFree = Long.parseLong(new String(b, 0, 8), 16);
        mainFlashInUse = Long.parseLong(new String(b, 8, 8), 16);
        mainFlashTrashed = Long.parseLong(new String(b, 16, 8), 16);

        efcFlashFree = Long.parseLong(new String(b, 24, 8), 16);
        efcFlashInUse = Long.parseLong(new String(b, 32, 8), 16);
        efcFlashTrashed = Long.parseLong(new String(b, 40, 8), 16);
      }
      else {
        mainFlashFree = Long.parseLong(new String(b, 0, 8), 16);
        mainFlashInUse = Long.parseLong(new String(b, 8, 8), 16);
        mainFlashTrashed = Long.parseLong(new String(b, 16, 8), 16);
      }
    }
    else mainFlashTrashed = 1; // no usable info, set trash = 1
  }

  /**
   * private method to display size information in bytes, Kb or Mb
   */
  private String getMemorySizeInfo(long size) {
    String result = "";
    // Below 100 KB the size shows in bytes, below 100 MB in whole kilobytes by integer division,
    // otherwise in whole megabytes: 150000 gives "146kb" and 209715200 gives "200Mb".
    if (size < KILO_BYTE_100) result = size + "b";
    else
      if (size < MEGA_BYTE_100) result = (size / KILO_BYTE) + "kb";
      else result = (size / MEGA_BYTE) + "Mb";
    return (result);
  }

  /**
   * Returns the tool tip describing the flash file system state of the
   * printer.
   */
  public String getToolTip() {

    // showStatus flips on each call while lastStatus is set, so the status message and the normal
    // tip take turns.
    if ((lastStatus != null) && showStatus) {
      showStatus = false;
      return (ResourceHandler.getMessageText("ffs11") + " '" + printerName + "' - " + lastStatus);
    }
    showStatus = true;

    String toolTip = "";
    boolean isEFCInstalled = false;

    if (printer != null) {
      // Without a printer, isEFCInstalled stays false and only the main flash figures are shown.
      isEFCInstalled = printer.getPrinterProperties().efcInstalled;
    }

    // Versions -1, 0 and 1 give fixed messages; versions 2 and 3 show the parsed flash figures.
    switch (ffsVersion) {
    case -1: {
        toolTip = ResourceHandler.getMessageText("ffs1") + " '" + printerName + "', " +
        ResourceHandler.getLabelText("use") + "' "    +
        ResourceHandler.getLabelText("getFileInfo")  + "' " +
        ResourceHandler.getMessageText("ffs2");
        break;
      }

    case 0: {
        toolTip = ResourceHandler.getMessageText("ffs3") + " '" + printerName + "' - " +
        ResourceHandler.getMessageText("ffs4");
        break;
      }

    case 1: {
        toolTip = ResourceHandler.getMessageText("ffs5") + " '" + printerName + "' - " +
        ResourceHandler.getMessageText("ffs6");
        break;
      }

    case 2:
    case 3: {
        if (isEFCInstalled) { // if EFC installed then alternate printer and
          // efc tips

          if (showPrinterFlash) // show printer ffs
          {
            toolTip = ResourceHandler.getMessageText("ffs7") + " '" + printerName + "' - ";
            toolTip += ResourceHandler.getLabelText("free") + " " + getMemorySizeInfo(mainFlashFree);
            toolTip += ", " + ResourceHandler.getLabelText("inuse") + " " + getMemorySizeInfo(mainFlashInUse);
            toolTip += ", " + ResourceHandler.getLabelText("trashed") + " " + getMemorySizeInfo(mainFlashTrashed);
          }
          else // show efc ffs
          {
            toolTip = ResourceHandler.getMessageText("ffs8") + " '" + printerName + "' - ";
            toolTip += ResourceHandler.getLabelText("free") + " " + getMemorySizeInfo(efcFlashFree);
            toolTip += ", " + ResourceHandler.getLabelText("inuse") + " " + getMemorySizeInfo(efcFlashInUse);
            toolTip += ", " + ResourceHandler.getLabelText("trashed") + " " + getMemorySizeInfo(efcFlashTrashed);
          }
          // Flipping showPrinterFlash after each tip makes the next call show the other flash:
          // main, then EFC, then main again.
          if (showPrinterFlash) showPrinterFlash = false;
          else showPrinterFlash = true;
        }
        else { // no efc then just printer flash
          toolTip = ResourceHandler.getMessageText("ffs7") + " '" + printerName + "' - ";
          toolTip += ResourceHandler.getLabelText("free") + " " + getMemorySizeInfo(mainFlashFree);
          toolTip += ", " + ResourceHandler.getLabelText("inuse") + " " + getMemorySizeInfo(mainFlashInUse);
          toolTip += ", " + ResourceHandler.getLabelText("trashed") + " " + getMemorySizeInfo(mainFlashTrashed);
        }
        break;
      }

    // An unknown version records lastStatus and sets ffsVersion to 3, yet this call returns an
    // empty tooltip; later calls show the status message and the version 3 figures in turn.
    default:{
        lastStatus = ResourceHandler.getMessageText("ffs9") + " '" + printerName + "' " +
        ResourceHandler.getMessageText("ffs10");
        ffsVersion = 3; // assume FFS version 3 for unknown versions
        break;
      }
    }

    return (toolTip);
  }

  /**
   * Returns the printer name followed by the current status.
   */
  @Override
  public String toString() {
    // A null printerName is printed as "null" by string concatenation.
    String result = printerName + " - ";

    switch (status) {
    case STATUS_GET_FILE_INFO:{
        result += ResourceHandler.getMessageText("ffs12") + "...";
        break;
      }
    case STATUS_OPTIMIZING:{
        result += ResourceHandler.getMessageText("optimizing") + "...";
        break;
      }
    case STATUS_DELETING_FILES:{
        result += ResourceHandler.getMessageText("ffs13") + "...";
        break;
      }
    case STATUS_GETTING_FILE_DATA:{
        result += ResourceHandler.getMessageText("ffs14") + "...";
        break;
      }
    case STATUS_INFO_LOADED:{
        result += ResourceHandler.getMessageText("ffs15") + ":" +
        ((files == null) ? " 0" : (" " + files.length));
        break;
      }
    default:{
        result += ResourceHandler.getMessageText("ffs16");
        break;
      }
    }

    return (result);
  }
}
