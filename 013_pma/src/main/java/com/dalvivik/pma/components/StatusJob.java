/*
 * Abstract base for the job entries that the monitor settings keep in Vectors and show as GUI
 * table rows. Subclasses supply the column names, widths and row values, while this class supplies
 * per-column choice lists, a device list built from ProductFrame.getPdb(), address checking and
 * integer parsing. The static setDefault, saveXml and readXml methods do nothing here, and because
 * static methods are hidden rather than overridden, callers such as StatMonProps must name the
 * subclass to reach a working version.
 */
package com.dalvivik.pma.components;

import com.dalvivik.pma.products.ProductFrame;
import com.dalvivik.pma.util.PpmUtils;

import java.util.Vector;

import org.jdom.Element;

public abstract class StatusJob {
   protected static final String ATTR_ADDRESS      = "address";
   protected static final String ATTR_COMMENT      = "comment";
   protected static final String ATTR_TYPE         = "type";
   protected static final String ATTR_FIRST        = "first";
   protected static final String ATTR_LAST         = "last";
   protected static final String ATTR_PORT         = "port";
   protected static final String ATTR_NAME         = "name";

   /**
    * Prefixes that label each entry in the device choice list built by addDeviceChoices.
    */
   public static final String    TYPE_DISCOVERY    = "Discovery:";
   public static final String    ALL_PRINTERS_TYPE = "Folder: root";
   public static final String    FOLDER_NAME_TYPE  = "Folder: ";
   public static final String    PRINTER_NAME_TYPE = "Printer: ";
   public static final String    RANGE_TYPE        = "Range:";

   protected static final String ENABLE            = "enable";
   protected static final String DISABLE           = "disable";
   protected static final String NONE              = "none";

   /**
    * The strings "true" and "false".
    */
   protected static final String TRUE              = Boolean.toString(true);
   protected static final String FALSE             = Boolean.toString(false);
   protected static final String[] CHOICE_ENABLE   = { ENABLE, DISABLE };
   protected static final Object CHOICE_DEVICE     = new Object();

   // Error code
   static final int NO_ERROR                       = 0;
   static final int INVALID_IP_ADDRESS             = 1;
   static final int INVALID_SUBNET_ADDRESS         = 2;
   static final int INVALID_SUBNET_MASK            = 3;
   static final int INVALID_GATEWAY_ADDRESS        = 4;
   static final int NO_SECOND_IP_ADDRESS           = 5;

   public abstract String[] getColumnNames();      // GUI
   public abstract int[] getColumnWidths();        // GUI

   /**
    * An inner, non-static class, so each exception is created from a StatusJob instance, as
    * checkAddress does; it carries an error code and the rejected text.
    */
   public class StatusJobException extends Exception {
      int    problemType = NO_ERROR;
      String problemStr = "";

      public StatusJobException(int type, String value) {
         problemType = type;
         problemStr = value;
      }
   }

   public void init() {
   }

   /**
    * Returns one null slot per column, counted from getColumnWidths, so that subclasses can put a
    * choice list into any slot.
    */
   public Vector getColumnChoices() {
      Vector choices = new Vector();
      int columns = getColumnWidths().length;
      for (int i=0; i<columns; i++) {
         choices.addElement(null);
      }
      return choices;
   }

   public void addDeviceChoices(Vector choices, boolean discovery) {
      addDeviceChoices(choices, discovery, false);
   }

   /**
    * Builds one array with room for every folder and printer plus two, and adds that whole array
    * to choices as a single element. Example: 3 folder names, 2 printers and discovery on give 7
    * slots, filled with root, Discovery:, Range:, two folders from index 1 and two printers. With
    * discovery off, or printers left out by the snmpV3 filter, the trailing slots stay null.
    */
   public void addDeviceChoices(Vector choices, boolean discovery, boolean snmpV3) {
      Vector folderNames = ProductFrame.getPdb().getFolderNames(null);
      Vector printerNames = ProductFrame.getPdb().getPrinterNames(null);
      String pdbnames[] = new String[folderNames.size()
                                   + printerNames.size()
                                   + 2];
      int index = 0;

      // All printers
      pdbnames[index++] = ALL_PRINTERS_TYPE;

      if (discovery) {
         // Discovery polling:
         pdbnames[index++] = TYPE_DISCOVERY;
      }

      // IP address polling
      pdbnames[index++] = RANGE_TYPE;

      // Folder names are taken from index 1 on, so the first name is not listed as a Folder entry.
      for (int j=1; j<folderNames.size(); j++) {
         pdbnames[index++] = FOLDER_NAME_TYPE +
                             (String) folderNames.elementAt(j);
      }

      for (int j=0; j<printerNames.size(); j++) {
         String printername = (String) printerNames.elementAt(j);
         // When snmpV3 is set, only printers that the database reports compatible when passed 3
         // are listed.
         if (!snmpV3 || ProductFrame.getPdb().isCompatibleByName(printername, 3)) {
            pdbnames[index++] = PRINTER_NAME_TYPE +
                                printername;
         }
      }
      choices.addElement(pdbnames);
   }

   public void addDeviceChoices(Vector choices) {
      addDeviceChoices(choices, false);
   }

   public abstract Vector getValues();             // GUI

   public abstract void setValues(Vector values)   // GUI
                             throws StatusJobException;

   public void close() {
   }

   /**
    * Closes each job before emptying the Vector, so every element must be a StatusJob or the cast
    * throws ClassCastException.
    */
   public static void remove(Vector jobs) {
      // Walk thru all entries and close them
      for (int i=0; i<jobs.size(); i++) {
         StatusJob job = (StatusJob)jobs.elementAt(i);
         job.close();
      }
      // Get rid of all jobs
      jobs.removeAllElements();
   }

   /**
    * Raises StatusJobException with the caller's failure code and the rejected text when PpmUtils
    * rejects the address.
    */
   public void checkAddress(String ipAddr, int failureCode)
                     throws StatusJobException {
      if (!PpmUtils.checkInternetAddress(ipAddr)) {
            throw new StatusJobException(failureCode, ipAddr);
      }
   }

   /**
    * These three static methods are placeholders; StatMonProps calls the subclass versions by
    * class name.
    */
   public static void setDefault(Vector vector) {
      // Subclasses provide their own version to add default list
   }

   public static void saveXml(Element base, Vector vector) {
      // Subclasses provide their own version to add current values in element
   }

   public static void readXml(Element base, Vector vector) {
      // Subclasses provide their own version to read current values in element
   }

   /**
    * Falls back to the default on any text that Integer.parseInt rejects, including null, which
    * also raises NumberFormatException. Example: "42" gives 42, while "abc" gives defaultValue.
    */
   public static int getIntValue(String text, int defaultValue) {
      int value = defaultValue;
      try {
         value = Integer.parseInt(text);
      } catch (NumberFormatException ex) {
         // Invalid value, keep the default
      }
      return value;
   }
}
