/*
 * Describes one syslog recipient as a table row stored in the inherited settings map: address,
 * port, a device entry, first and last, one enable or disable flag per event column, and a
 * comment. Column names, widths and popup choices describe the table, and getValues and setValues
 * convert between the map and a row Vector in column order. appendMessage collects text that
 * sendPending sends as a single UDP datagram to the stored address and port. The static
 * writeRecipients and readRecipients save and restore a list of recipients as XML elements.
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

/*******************************************************************************
 * SyslogRecipient This defines the format of a Syslog notification recipient.
 * 
 */
public class SyslogRecipient extends NotificationSettings {

    // power cart build
    static final String[] COLUMN_NAMES_WITH_POWER_CART = { "Machine Address", "Port", "Device", "First", "Last", "Offline",
            "Warning", "Media Input", "Media Output", "Media Path", "Marker", "Cutter",
            "Barcode", "Scanner", "Label", "Intervention Needed", "Consumables", "Power Cart", "Comment" };
    /**
     * Widths match names index by index; getColumnChoices counts columns from the widths array, so
     * each pair must keep equal lengths.
     */
    static final int[] COLUMN_WIDTHS_WITH_POWER_CART = { 120, 50, 50, 50, 50, 75, 75, 100, 100, 100, 50, 50, 50, 50, 50, 140,100,100,
            75 };

    /**
     * The same columns without Power Cart: 18 entries, so the flag columns are indexes 5 to 16,
     * while the 19-entry set runs its flags to 17.
     */
    static final String[] COLUMN_NAMES = { "Machine Address", "Port", "Device", "First", "Last", "Offline", "Warning",
            "Media Input", "Media Output", "Media Path", "Marker", "Cutter",
            "Barcode", "Scanner", "Label", "Intervention Needed", "Consumables", "Comment" };
    static final int[] COLUMN_WIDTHS = { 120, 50, 50, 50, 50, 75, 75, 100, 100, 100, 50, 50, 50, 50, 50, 140,100,
            75 };

    /**
     * Text waiting to be sent; cleared only after a successful send.
     */
    String pendingText = "";

    /***************************************************************************
     * init Set the default values for our column values.
     */
    public void init() {
        // The fixed text columns and the comment start empty, and the port defaults to 514, the
        // standard syslog UDP port.
        settings.put("address", "");
        settings.put("port", new Integer(514));
        settings.put("type", "Folder: root");
        settings.put("first", "");
        settings.put("last", "");
        settings.put("comment", "");

        String[] names = getColumnNames();

        // Each flag is keyed by its column display name, such as "Offline", and starts as enable;
        // the range skips the five fixed columns and the trailing comment.
        for (int i = 5; i < names.length - 1; i++)
            settings.put(names[i], "enable");
    }

    /***************************************************************************
     * appendMessage Append a string to our outgoing message.
     */
    void appendMessage(String str) {
        // Records are joined with no separator, so any delimiter must already be part of str.
        if (str.length() != 0) { // empty records are a no-op
            if (pendingText.length() == 0) { // first new record
                pendingText = str;
            } else
                pendingText += str;
        }
    }

    /***************************************************************************
     * sendPending Send the collected message as one UDP datagram.
     */
    void sendPending() {
        try {
            if (pendingText.length() == 0) // no records for us
                return;

            // A new socket for each send; connect fixes the destination so the packet needs no
            // address, and the finally block closes the socket even when sending fails.
            DatagramSocket socket = new DatagramSocket();
            try {
            socket.connect(InetAddress.getByName((String) settings.get("address")), ((Integer) settings.get("port")).intValue());

            // getBytes uses the platform default charset.
            byte[] bytes = pendingText.getBytes();

            socket.send(new DatagramPacket(bytes, bytes.length));
            socket.disconnect();
            } finally {
            socket.close();
            }
            // Reached only after a successful send; after an IOException the text stays pending
            // and goes out on the next call together with anything appended since.
            pendingText = "";
        } catch (IOException e) {
            System.out.println("SysLogNotification error:" + e);
        }
    }

    // /////////////////////////////////////////////////////////////////////////
    // column information, for table column headers
    /***************************************************************************
     * getColumnNames Return a collection of our column names.
     */
    public String[] getColumnNames() {
    	// Read on every call, so names, widths and the flag ranges in init, getValues and
    	// setValues all follow the current value; anything other than "true" selects the shorter
    	// set.
    	String power = System.getProperty("POWERCART_OPTION", "false");
        if (power.equals("true"))
            return COLUMN_NAMES_WITH_POWER_CART;
    	return COLUMN_NAMES;
    }

    /***************************************************************************
     * getColumnWidths Return a collection of our preferred column widths.
     */
    public int[] getColumnWidths() {
    	String power = System.getProperty("POWERCART_OPTION", "false");
        if (power.equals("true"))
            return COLUMN_WIDTHS_WITH_POWER_CART;
    	return COLUMN_WIDTHS;
    }

    /***************************************************************************
     * getColumnChoices Return a collection of our popup menu column values.
     */
    public Vector getColumnChoices() {
        Vector vector = new Vector();
        int len = getColumnWidths().length;

        for (int i = 0; i < len; i++) {

            // Index 2 gets the job list from addDeviceChoices; the flag columns get the enable or
            // disable pair, the rest no menu.
            if (i == 2) // Device field
                addDeviceChoices(vector);
            else if ((i >= 5) && (i < len - 1))
                vector.addElement(new String[] { "enable", "disable" });
            else
                vector.addElement(null);
        }

        return vector;
    }

    /***************************************************************************
     * getValues Return a collection of our row values.
     */
    public Vector getValues() {
        Vector vector = new Vector();

        vector.addElement((String) settings.get("address"));
        // The Integer port becomes a string so that every row cell is a String.
        vector.addElement(String.valueOf(((Integer) settings.get("port")).intValue()));
        vector.addElement((String) settings.get("type"));
        vector.addElement((String) settings.get("first"));
        vector.addElement((String) settings.get("last"));

        String[] names = getColumnNames();

        // Flags are looked up by column name in column order, so each value lands at the same
        // index as its header.
        for (int i = 5; i < names.length - 1; i++)
            vector.addElement((String) settings.get(names[i]));

        vector.addElement((String) settings.get("comment"));

        return vector;
    }

    /***************************************************************************
     * setValues Set our current record to a given collection of values.
     */
    public void setValues(Vector vector) {
        settings.put("address", (String) vector.elementAt(0));
        // The port cell must hold a decimal integer; otherwise NumberFormatException leaves only
        // the address changed.
        settings.put("port", new Integer((String) vector.elementAt(1)));
        settings.put("type", (String) vector.elementAt(2));
        settings.put("first", (String) vector.elementAt(3));
        settings.put("last", (String) vector.elementAt(4));

        String[] names = getColumnNames();

        for (int i = 5; i < names.length - 1; i++)
            settings.put(names[i], (String) vector.elementAt(i));

        // Taken from the last element, which is the comment column only when the vector has
        // exactly one entry per column.
        settings.put("comment", (String) vector.elementAt(vector.size() - 1));
    }

    /***************************************************************************
     * writeRecipients Write an XML definition for our recipient records.
     */
    public static void writeRecipients(Element element, Vector recipients) {
        // All recipients go under one syslog_recipients child of element, one syslog_recipient
        // each; every entry in recipients must be a SyslogRecipient.
        Element recipientEl = new Element("syslog_recipients");

        element.addContent(recipientEl);

        for (Enumeration e = recipients.elements(); e.hasMoreElements();) {
            SyslogRecipient recipient = (SyslogRecipient) e.nextElement();
            Element el = new Element("syslog_recipient");

            recipientEl.addContent(el);

            el.setAttribute(new Attribute("address", (String) recipient.settings.get("address")));
            el.setAttribute(new Attribute("port", String.valueOf(((Integer) recipient.settings.get("port")).intValue())));
            el.setAttribute(new Attribute("type", (String) recipient.settings.get("type")));
            
            
            // A missing first, last or comment value is written as the literal "none".
            if ((String) recipient.settings.get("first") != null)
                el.setAttribute(new Attribute("first", (String) recipient.settings.get("first")));
            else
                el.setAttribute(new Attribute("first", "none"));
            
            if ((String) recipient.settings.get("last") != null)
                el.setAttribute(new Attribute("last", (String) recipient.settings.get("last")));
            else
                el.setAttribute(new Attribute("last", "none"));
            
            if ((String) recipient.settings.get("comment") != null)
                el.setAttribute(new Attribute("comment", (String) recipient.settings.get("comment")));
            else
                el.setAttribute(new Attribute("comment", "none"));
            
            // add any device-specific options
            saveSettings(el, recipient.settings);
        }
    }

    /***************************************************************************
     * readRecipients Load our recipient records out of the given elements.
     */
    public static void readRecipients(List children, Vector vector) {
        String str;
        int intValue = 0;

        for (int i = 0; i < children.size(); i++) {
            Element el = (Element) children.get(i);
            SyslogRecipient recipient = new SyslogRecipient();

            // init runs first so the defaults and flag entries exist before the attributes and
            // loadSettings overwrite them; a missing address, type, first, last or comment becomes
            // an empty string.
            recipient.init();
            str = PpmUtils.getStringAttribute(el, "address", "");
            recipient.settings.put("address", str);

            // Unlike the other attributes, port has no default: it must be present and numeric,
            // otherwise an exception ends the loop and only the recipients read so far remain in
            // vector.
            intValue = Integer.valueOf(el.getAttribute("port").getValue()).intValue();
            recipient.settings.put("port", new Integer(intValue));

            recipient.settings.put("type", PpmUtils.getStringAttribute(el, "type", ""));
            recipient.settings.put("first", PpmUtils.getStringAttribute(el, "first", ""));
            recipient.settings.put("last", PpmUtils.getStringAttribute(el, "last", ""));
            recipient.settings.put("comment", PpmUtils.getStringAttribute(el, "comment", ""));

            // add any device-specific options
            loadSettings(el, recipient);
            // Recipients are appended, and vector is not cleared first.
            vector.addElement(recipient);
        }
    }
}
