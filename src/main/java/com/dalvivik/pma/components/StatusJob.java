package com.dalvivik.pma.components;

import com.dalvivik.pma.products.ProductFrame;
import com.dalvivik.pma.util.PpmUtils;

import java.util.List;
import java.util.Vector;

import org.jdom.Element;

//
// Description
//    This class is a specification of a Status Monitor job. Each job is
//    shown as a table row whose columns are described by the subclass.
//
abstract public class StatusJob {
  /**
   * Codes carried by StatusJobException to say which kind of value failed validation.
   */
  static final int NO_ERROR = 0;
  static final int INVALID_IP_ADDRESS = 1;
  static final int INVALID_SUBNET_ADDRESS = 2;
  static final int INVALID_SUBNET_MASK = 3;
  static final int INVALID_GATEWAY_ADDRESS = 4;
  static final int NO_SECOND_IP_ADDRESS = 5;

  //
  // If an improperly formatted value is added to a column, an exception is thrown
  //
  public class StatusJobException extends Exception {
    int problemType = NO_ERROR;
    String problemStr = "";

    public StatusJobException(int type, String value) {
      problemType = type;
      problemStr = value;
    }
  }

  //
  // Returns column names and widths
  //
  abstract public String[] getColumnNames();

  abstract public int[] getColumnWidths();

  //
  // Initialize job
  //
  public void init() {
  }

  //
  // Returns the choices (comboboxes) for each column
  //

  public Vector getColumnChoices() {
    Vector vector = new Vector();
    // One null choice per column means plain text entry. The column count comes from
    // getColumnWidths, so the names and widths arrays must stay the same length.
    int columns = getColumnWidths().length;
    for (int i = 0; i < columns; i++) {
      vector.addElement(null);
    }
    return vector;
  }

  //
  // Adds the standard device list to the column choices
  //
  public void addDeviceChoices(Vector vector, boolean discovery) {
    addDeviceChoices(vector, discovery, false);
  }

  /**
   * The array is sized for every folder and printer plus the fixed entries. Folder index 0 is
   * skipped because "Folder: root" is always added, so in the worst case the array keeps one or
   * more trailing null slots, for example when printers are filtered out by v3 or discovery is
   * false.
   */
  public void addDeviceChoices(Vector vector, boolean discovery, boolean v3) {
    Vector fn = ProductFrame.getPdb().getFolderNames(null);
    Vector pn = ProductFrame.getPdb().getPrinterNames(null);

    String[] pdbnames = new String[fn.size() + pn.size() + 2];
    int index = 0;
    pdbnames[index++] = "Folder: root";
    if (discovery) {
      pdbnames[index++] = "Discovery:";
    }
    pdbnames[index++] = "Range:";
    for (int j = 1; j < fn.size(); j++) {
      pdbnames[index++] = "Folder: " + (String) fn.elementAt(j);
    }

    for (int j = 0; j < pn.size(); j++) {
      String printername = (String) pn.elementAt(j);
      if (!v3 || ProductFrame.getPdb().isCompatibleByName(printername, 3)) {
        pdbnames[index++] = "Printer: " + printername;
      }
    }
    vector.addElement(pdbnames);
  }

  public void addDeviceChoices(Vector vector) {
    addDeviceChoices(vector, false);
  }

  //
  // Get the values of this object as a vector
  //
  abstract public Vector getValues();

  //
  // Set the values of this object from a vector
  //
  abstract public void setValues(Vector vector) throws StatusJobException;

  //
  // Close the job
  //
  public void close() {
  }

  //
  // Remove a vector of jobs from the lists
  //
  static public void remove(Vector jobs) {
    // Each job is closed before the list is cleared so it can release its resources.
    for (int i = 0; i < jobs.size(); i++) {
      StatusJob job = (StatusJob) jobs.elementAt(i);
      job.close();
    }
    jobs.removeAllElements();
  }

  public void checkAddress(String ipAddr, int failureCode) throws StatusJobException {
    if (PpmUtils.checkInternetAddress(ipAddr) == false) {
      throw new StatusJobException(failureCode, ipAddr);
    }
  }

  /**
   * The static setDefault, saveXml and readXml here do nothing; subclasses declare their own
   * static versions, and these are not overridden, so callers must name the subclass.
   */
  public static void setDefault(Vector vector) {
  }

  public static void saveXml(Element base, Vector vector) {
  }

  public static void readXml(java.util.List list, Vector vector) {
  }

  public static int getIntValue(String str, int dft) {
    int value = dft;
    try {
      value = Integer.parseInt(str);
    } catch (NumberFormatException e) {
    }
    return value;
  }
}
