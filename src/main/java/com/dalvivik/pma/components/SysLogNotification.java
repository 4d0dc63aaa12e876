/*
 * Represents one syslog recipient whose settings live in notificationTable under fixed keys, plus
 * one "enable" or "disable" entry per alert column title. The table editor reads and writes a row
 * through getColumnNames, getColumnChoices, getValues and setValues, whose element order must
 * follow the column order. The static saveXml and readXml move a list of recipients to and from
 * the syslog_recipients element that StatMonProps stores. Status text gathered by addMsg goes out
 * through sendLog as a single UDP datagram. The POWERCART_OPTION system property chooses which of
 * the two column sets is used.
 */
package com.dalvivik.pma.components;

import com.dalvivik.pma.util.PpmUtils;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

import org.jdom.Attribute;
import org.jdom.Element;

//
// Description
//    This class gets printer status and can report it to a syslog recipient.
//    The reporting can be selected individually for each printer status condition.
//

public class SysLogNotification extends Notification {
  /**
   * Used when POWERCART_OPTION is "true"; titles from index 5 up to the one before Comment double
   * as alert keys in notificationTable.
   */
  static final String[] columnNames = { "Machine Address", "Port", "Device", "First", "Last", "Offline", "Warning",
      "Media Input", "Media Output", "Media Path", "Marker", "Cutter", "Barcode", "RFID", "Scanner", "Label",
      "Intervention Needed", "Consumables", "Power Cart", "Comment" };
  /**
   * Widths pair with columnNames by index, so both arrays must keep the same length.
   */
  static final int[] columnWidths = { 120, 50, 50, 50, 50, 75, 75, 100, 100, 100, 50, 50, 50, 50, 50, 50, 140, 100, 100,
      75 };
  /**
   * Has 19 columns instead of 20, without Power Cart; alert values are keyed by title, so the
   * swapped RFID and Barcode order changes only column position.
   */
  static final String[] columnNamesSubset = { "Machine Address", "Port", "Device", "First", "Last", "Offline", "Warning",
      "Media Input", "Media Output", "Media Path", "Marker", "Cutter", "RFID", "Barcode", "Scanner", "Label",
      "Intervention Needed", "Consumables", "Comment" };
  static final int[] columnWidthsSubset = { 120, 50, 50, 50, 50, 75, 75, 100, 100, 100, 50, 50, 50, 50, 50, 50, 140, 100,
      75 };
  /**
   * Pending syslog text, built by addMsg and cleared by sendLog after a successful send.
   */
  String message = "";

  //
  // Initializes the notification
  //
  public void init() {
    // Defaults are port 514 (the standard syslog UDP port), the whole device tree, no address
    // range and every alert enabled. The loop gives 13 alert keys (indices 5 to 17) with the
    // subset columns, or 14 with Power Cart.
    notificationTable.put("address", "");
    notificationTable.put("port", new Integer(514));
    notificationTable.put("type", "Folder: root");
    notificationTable.put("first", "");
    notificationTable.put("last", "");
    notificationTable.put("comment", "");
    String[] columnTitles = getColumnNames();
    for (int i = 5; i < columnTitles.length - 1; i++) {
      notificationTable.put(columnTitles[i], "enable");
    }
  }

  //
  // Adds a message
  //
  void addMsg(String msg) {
    // Appends with no separator, so callers must supply any line break themselves; empty input
    // leaves the message unchanged.
    if (msg.length() == 0) {
      return;
    }

    if (message.length() == 0) {
      message = msg;
    } else {
      message = message + msg;
    }
  }

  //
  // Notifies the recipient of a status change
  //
  void sendLog() {
    // Sends the whole accumulated message as one UTF-8 datagram to the address and port in
    // notificationTable. On an unknown host or send error the error is printed and the message is
    // kept, so the next call resends it with any text added meanwhile.
    try {
      if (message.length() == 0) {
        return;
      }
      DatagramSocket socket = new DatagramSocket();
      try {
      socket.connect(InetAddress.getByName((String) notificationTable.get("address")),
          ((Integer) notificationTable.get("port")).intValue());
      byte[] buffer = message.getBytes("UTF-8");
      DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
      socket.send(packet);
      socket.disconnect();
      } finally {
      socket.close();
      }
      message = "";
    } catch (IOException ioe) {
      System.out.println("SysLogNotification error:" + ioe);
    }
  }

  //
  // Returns column names and widths
  //
  public String[] getColumnNames() {
    // The property is read on every call, so names and widths must be requested under the same
    // setting or their lengths differ.
    if (System.getProperty("POWERCART_OPTION", "false").equals("true")) {
      return columnNames;
    } else {
      return columnNamesSubset;
    }
  }

  public int[] getColumnWidths() {
    if (System.getProperty("POWERCART_OPTION", "false").equals("true")) {
      return columnWidths;
    } else {
      return columnWidthsSubset;
    }
  }

  public Vector getColumnChoices() {
    Vector vector = new Vector();
    int columns = getColumnWidths().length;
    for (int i = 0; i < columns; i++) {
      // Column 2, Device, gets the folder, range and printer list; alert columns get enable or
      // disable; address, port, range ends and comment stay free text (null).
      if (i == 2) {
        addDeviceChoices(vector);
      } else if (i >= 5 && i < columns - 1) {
        vector.addElement(new String[] { "enable", "disable" });
      } else {
        vector.addElement(null);
      }
    }
    return vector;
  }

  //
  // Convert the object to a vector
  //
  public Vector getValues() {
    // Order must match getColumnNames: address, port as text, type, first, last, alert values in
    // title order, then comment; with the subset columns this gives 19 elements.
    Vector vector = new Vector();
    vector.addElement((String) notificationTable.get("address"));
    vector.addElement(String.valueOf(((Integer) notificationTable.get("port")).intValue()));
    vector.addElement((String) notificationTable.get("type"));
    vector.addElement((String) notificationTable.get("first"));
    vector.addElement((String) notificationTable.get("last"));
    String[] columnTitles = getColumnNames();
    for (int i = 5; i < columnTitles.length - 1; i++) {
      vector.addElement((String) notificationTable.get(columnTitles[i]));
    }
    vector.addElement((String) notificationTable.get("comment"));
    return vector;
  }

  //
  // Convert a vector to the object
  //
  public void setValues(Vector vector) throws StatusJobException {
    // Inverse of getValues, and the port text must parse as an integer. Values are stored as they
    // are checked, so entries written before a failing check stay changed.
    notificationTable.put("address", (String) vector.elementAt(0));
    notificationTable.put("port", new Integer((String) vector.elementAt(1)));
    notificationTable.put("type", (String) vector.elementAt(2));
    String tempStr = "";
    tempStr = (String) vector.elementAt(3);
    // An empty first address clears the stored value.
    if (tempStr.length() > 0) {
      checkAddress(tempStr, INVALID_IP_ADDRESS);
      notificationTable.put("first", tempStr);
    } else {
      notificationTable.put("first", "");
    }
    tempStr = (String) vector.elementAt(4);
    if (tempStr.length() > 0) {
      checkAddress(tempStr, INVALID_IP_ADDRESS);
      notificationTable.put("last", tempStr);
    } else if (((String) notificationTable.get("first")).length() > 0) {
      throw new StatusJobException(NO_SECOND_IP_ADDRESS, tempStr);
    } else {
      notificationTable.put("last", "");
    }
    String[] columnTitles = getColumnNames();
    for (int i = 5; i < columnTitles.length - 1; i++) {
      notificationTable.put(columnTitles[i], (String) vector.elementAt(i));
    }
    // Comment comes from the vector's final element, which is the last column for either column
    // set.
    notificationTable.put("comment", (String) vector.elementAt(vector.size() - 1));
  }

  //
  // Add a collection to the xml document
  //
  public static void saveXml(Element base, Vector recipients) {
    // Adds a syslog_recipients element even for an empty vector; the port entry must be an
    // Integer.
    Element ele = new Element("syslog_recipients");
    base.addContent(ele);

    Enumeration e = recipients.elements();
    while (e.hasMoreElements()) {
      SysLogNotification sysLogRecipient = (SysLogNotification) e.nextElement();
      Element recipientElement = new Element("syslog_recipient");
      ele.addContent(recipientElement);

      recipientElement.setAttribute(new Attribute("address", (String) sysLogRecipient.notificationTable.get("address")));
      recipientElement.setAttribute(new Attribute("port",
          String.valueOf(((Integer) sysLogRecipient.notificationTable.get("port")).intValue())));
      recipientElement.setAttribute(new Attribute("type", (String) sysLogRecipient.notificationTable.get("type")));
      // A null first, last or comment is written as "none".
      if ((String) sysLogRecipient.notificationTable.get("first") != null) {
        recipientElement.setAttribute(new Attribute("first", (String) sysLogRecipient.notificationTable.get("first")));
      } else {
        recipientElement.setAttribute(new Attribute("first", "none"));
      }
      if ((String) sysLogRecipient.notificationTable.get("last") != null) {
        recipientElement.setAttribute(new Attribute("last", (String) sysLogRecipient.notificationTable.get("last")));
      } else {
        recipientElement.setAttribute(new Attribute("last", "none"));
      }
      if ((String) sysLogRecipient.notificationTable.get("comment") != null) {
        recipientElement.setAttribute(new Attribute("comment", (String) sysLogRecipient.notificationTable.get("comment")));
      } else {
        recipientElement.setAttribute(new Attribute("comment", "none"));
      }
      // Notification.setAlerts writes the alert settings from the same table.
      setAlerts(recipientElement, sysLogRecipient.notificationTable);
    }
  }

  //
  // Read a collection from an xml document
  //
  public static void readXml(java.util.List list, Vector vector) {
    String address = "";
    int port = 0;

    for (int i = 0; i < list.size(); i++) {
      Element syslog_recipient = (Element) list.get(i);
      SysLogNotification sysLog = new SysLogNotification();
      // init runs first so every key has its default before the stored attributes are applied;
      // attributes other than port default to "".
      sysLog.init();

      address = PpmUtils.getStringAttribute(syslog_recipient, "address", "");
      sysLog.notificationTable.put("address", address);
      // The port attribute must exist and hold a decimal integer, otherwise this line throws and
      // later recipients are not read.
      port = Integer.valueOf((syslog_recipient.getAttribute("port")).getValue()).intValue();
      sysLog.notificationTable.put("port", new Integer(port));
      sysLog.notificationTable.put("type", PpmUtils.getStringAttribute(syslog_recipient, "type", ""));
      sysLog.notificationTable.put("first", PpmUtils.getStringAttribute(syslog_recipient, "first", ""));
      sysLog.notificationTable.put("last", PpmUtils.getStringAttribute(syslog_recipient, "last", ""));
      sysLog.notificationTable.put("comment", PpmUtils.getStringAttribute(syslog_recipient, "comment", ""));
      Notification.readAlertEnables(syslog_recipient, sysLog);
      vector.addElement(sysLog);
    }
  }
}
