/*
 * Holds the flash file system state of one printer entry and turns it into display strings. The
 * state is three byte counts parsed from a raw header, an info state code, the current operation
 * code and an optional status message. parseHeader fills the counts, describeFileInfo builds a
 * status line from infoState and lastStatus, and toString labels the entry by its operation.
 */
package com.dalvivik.pma.components;

import com.dalvivik.pma.status.PrinterSession;

class FfsInfo {

  protected String fileName = null;
  protected PrinterSession fileEntry = null;
  protected Object[] files = null;
  protected long freeBytes = -1;
  protected long inUseBytes = -1;
  protected long trashedBytes = -1;
  protected int infoState = -1;
  private boolean summaryPending = true;
  /**
   * Holds one of the codes declared below; toString shows any other value with the not-loaded
   * text.
   */
  protected int operation = NONE;
  protected String lastStatus = null;

  /**
   * Field operation takes on one of the following values.
   */
  public static final int NONE = 0;
  public static final int GETTING_INFO = 1;
  public static final int OPTIMIZING = 2;
  public static final int DELETING = 3;
  public static final int GETTING_DATA = 4;
  public static final int FILES_FOUND = 5;
  /**
   * Byte size constants useful for formatting the size for display.
   */
  private static final int KILOBYTE = 1024;
  /**
   * formatSize prints sizes under 102400 bytes in bytes and sizes under 104857600 bytes in
   * kilobytes.
   */
  private static final int SMALL_SIZE_LIMIT = 100 * KILOBYTE;
  private static final int MEGABYTE = KILOBYTE * KILOBYTE;
  private static final int LARGE_SIZE_LIMIT = 100 * MEGABYTE;

  /**
   * Parse the requested header info into fields.
   */
  public void parseHeader(byte[] rawData) {
    // The header needs at least 24 bytes, read as three 8-character hexadecimal fields in the
    // order free, in use, trashed. A field of 00001000 parses to 4096, and a non-hex character
    // makes Long.parseLong throw NumberFormatException.
    if ((rawData == null) || (rawData.length < 24)) {
      trashedBytes = 1;
    } else {
      freeBytes = Long.parseLong(new String(rawData, 0, 8), 16);
      inUseBytes = Long.parseLong(new String(rawData, 8, 8), 16);
      trashedBytes = Long.parseLong(new String(rawData, 16, 8), 16);
    }
  }

  /**
   * Format the size for display.
   * (Use b for small, kb for medium and Mb for large sizes, with no fraction).
   */
  private String formatSize(long bytes) {
    // Division truncates, so 150000 bytes gives 146kb and 50000 bytes stays 50000b.
    String size = ((bytes < SMALL_SIZE_LIMIT)
            ? (bytes + "b")
            : ((bytes < LARGE_SIZE_LIMIT)
            ? ((bytes / KILOBYTE) + "kb")
            : ((bytes / MEGABYTE) + "Mb")));
    return (size);
  }

  public String describeFileInfo() {
    String result = "";
    // While lastStatus is set, calls alternate between the status message and the state summary,
    // because summaryPending flips in each branch.
    if ((lastStatus != null) && summaryPending) {
      summaryPending = false;
      result = "Last status for '" + fileName + "' - " + lastStatus;
    } else {
      summaryPending = true;
      switch (infoState) {
        case -1:
          result = "FFS information not available for '" + fileName + "', use 'Get File Info' to upload.";
          break;
        case 0:
          result = "Extended FFS commands not supported on '" + fileName + "' - upgrade printer firmware.";
          break;
        case 1:
          result = "FFS info not supported on '" + fileName + "' - upgrade printer firmware.";
          break;
        case 2:
          result = "FFS info for '" + fileName + "' - ";
          result += "free " + formatSize(freeBytes);
          result += ", in use " + formatSize(inUseBytes);
          result += ", trashed " + formatSize(trashedBytes);
          break;
        default:
          // Unknown state: remember a status message and treat the info as available
          lastStatus = "Not all FFS features from '" + fileName + "' are supported, upgrade ATK software.";
          // This call returns an empty string. The next call, with summaryPending true, returns
          // the stored message, and the call after that gives the state 2 size summary.
          infoState = 2;
          break;
      }
    }
    return result;
  }

  public String toString() {
    String lead = fileName + " - ";
    String result;
    switch (operation) {
      case GETTING_INFO:
        result = lead + "Uploading File Info...";
        break;
      case OPTIMIZING:
        result = lead + "Optimizing...";
        break;
      case DELETING:
        result = lead + "Deleting Files...";
        break;
      case GETTING_DATA:
        result = lead + "Getting File Data...";
        break;
      case FILES_FOUND:
        // A null files array is shown as zero files.
        result = lead + "Files found:" + ((files == null) ? " 0" : (" " + files.length));
        break;
      case NONE:
      default:
        result = lead + "FFS Info Not Loaded";
        break;
    }
    return result;
  }

} // public class FfsInfo
