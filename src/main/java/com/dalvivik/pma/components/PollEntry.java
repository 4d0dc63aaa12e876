/*
 * Holds one polling schedule row: a printer or folder name, an IP range, an enable flag, three
 * timing values and an opaque scheduler handle. Rows move to and from a table editor through
 * getValues and setValues, and to and from XML `job` elements through writeJobs and readJobs. Both
 * paths use the column order in columnNames. createDefaultJobs seeds a fresh list. close
 * unregisters the entry from the shared poller daemon once setHandle has stored a handle.
 */
package com.dalvivik.pma.components;

import com.dalvivik.pma.products.ProductFrame;
import com.dalvivik.pma.util.PpmUtils;

import java.util.List;
import java.util.Vector;

import org.jdom.Attribute;
import org.jdom.Element;

/**
 * A single polling schedule entry.
 */
class PollEntry extends ConfigItem {

    /**
     * The order of these names must match getValues, setValues and the editors in
     * getColumnChoices.
     */
    static final String[] columnNames = new String[] { "Printer/Folder", "First IP", "Last IP", "Enable",
                "Initial Delay (S)", "Poll Interval (S)", "Response Wait (MS)" };

    /**
     * There is one width per column; getColumnChoices uses this length as the column count.
     */
    static final int[] columnWidths = new int[] { 100, 75, 75, 50, 120, 120, 140 };

    /**
     * Printer or folder name, column 0; it is stored without validation.
     */
    String name = "";

    String firstIp = "";

    String lastIp = "";

    /**
     * Kept as text; setValues and readJobs turn anything other than a case-insensitive "true" into
     * "false".
     */
    String enabled = "true";

    int initialDelaySec = 10;

    int intervalSec = 60;

    int snmpWaitMs = 300;

    /**
     * Stays null until setHandle is called; readJobs never restores it, so entries loaded from XML
     * start unregistered.
     */
    Object handle = null;

    /**
     * Constructor
     */
    PollEntry() {
    }

    public void close() {
        // Without a handle there is nothing registered, so close does nothing.
        if (handle != null) {
            ProductFrame.snmpPollerDaemon.removeSchedule(handle);
        }
    }

    public Object getHandle() {
        return handle;
    }

    /**
     * Create a set of default jobs.
     */
    public static void createDefaultJobs(Vector configItems) {
        PollEntry job;

        // The discovery job first runs after 30 s and then every 10*60 = 600 s; the root folder
        // job runs after 60 s and then every 60 s. Both keep empty IPs, "true" and a 300 ms wait.
        job = new PollEntry();
        job.name = "Discovery:";
        job.initialDelaySec = 30;
        job.intervalSec = 10 * 60;
        configItems.addElement(job);

        job = new PollEntry();
        job.name = "Folder: root";
        job.initialDelaySec = 60;
        job.intervalSec = 60;
        configItems.addElement(job);
    }

    /**
     * Associate the snmp subscription object with this item.
     */
    public void setHandle(Object handle) {
        this.handle = handle;
    }

    /**
     * Get the names of the items.
     */
    public String[] getColumnNames() {
        return columnNames;
    }

    /**
     * Get the column widths.
     */
    public int[] getColumnWidths() {
        return columnWidths;
    }

    /**
     * Get the column editors.
     */
    public Vector getColumnChoices() {
        Vector list = new Vector();

        // The column count is the width array length, 7. Column 0 gets whatever addDeviceChoices
        // adds, column 3 a false/true choice, and every other column null.
        int cols = getColumnWidths().length;
        for (int col = 0; col < cols; col++) {
            switch (col) {
            case 0:
                addDeviceChoices(list,true); // printer name completer
                break;

            case 3:
                String[] strs2 = new String[] { "false", "true" };
                list.addElement(strs2);
                break;

            default:
                list.addElement(null);
                break;
            }
        }

        return list;
    }

    /**
     * Get the row data to display.
     */
    public Vector getValues() {
        Vector list = new Vector();
        list.addElement(this.name);
        list.addElement(this.firstIp);
        list.addElement(this.lastIp);
        list.addElement(this.enabled);
        // Numbers are turned into strings because setValues reads every cell back as a String.
        list.addElement(String.valueOf(this.initialDelaySec));
        list.addElement(String.valueOf(this.intervalSec));
        list.addElement(String.valueOf(this.snmpWaitMs));
        return list;
    }

    /**
     * Set the fields from the row data.
     */
    public void setValues(Vector list) throws ConfigItem.ValidationException {
        // k walks the row in columnNames order, so the row must hold at least 7 elements in that
        // order.
        int k = 0;
        String addr = "";

        // printer or folder name
        this.name = (String) list.elementAt(k++);

        // snmp addresses
        addr = (String) list.elementAt(k++);
        // A blank first IP leaves the previous firstIp in place rather than clearing it.
        if (addr.length() > 0) {
            validateValue(addr, 1);
            this.firstIp = addr;
        }

        addr = (String) list.elementAt(k++);
        if (addr.length() > 0) {
            validateValue(addr, 1);
            this.lastIp = addr;
        } else if (firstIp.length() > 0) {
            throw new ConfigItem.ValidationException(5, addr);
        }

        // enable
        this.enabled = (String) list.elementAt(k++);
        // A case-insensitive "true" is kept as typed, so "TRUE" stays "TRUE"; any other text
        // becomes "false".
        if (this.enabled.toLowerCase().equals("true")) {
        } else {
            this.enabled = "false";
        }

        // intervals
        this.initialDelaySec = parseIntOrDefault(list, k++, 10);
        this.intervalSec = parseIntOrDefault(list, k++, 60);
        this.snmpWaitMs = parseIntOrDefault(list, k++, 300);
    }

    /**
     * Integer.parseInt throws NumberFormatException for text, blanks and null, so "15" gives 15
     * while "1.5", "" and null give defaultValue. A non-String element still fails with
     * ClassCastException.
     */
    static int parseIntOrDefault(Vector list, int index, int defaultValue) {
        int value = defaultValue;
        try {
            String s = (String) list.elementAt(index);
            value = Integer.parseInt(s);
        } catch (NumberFormatException ex) {
        }
        return value;
    }

    /**
     * Write the configItems to the xml file.
     */
    public static void writeJobs(Element rootElem, Vector configItems) {
        // Each item becomes one `job` child of rootElem, in list order. readJobs restores the same
        // order.
        for (int j = 0; j < configItems.size(); j++) {
            PollEntry job = (PollEntry) configItems.elementAt(j);

            Element jobElem = new Element("job");
            rootElem.addContent(jobElem);

            jobElem.setAttribute(new Attribute("name", job.name));
            jobElem.setAttribute(new Attribute("first", job.firstIp));
            jobElem.setAttribute(new Attribute("last", job.lastIp));
            jobElem.setAttribute(new Attribute("enable", job.enabled));
            PpmUtils.addIntAttribute(jobElem, "initial_delay_sec", job.initialDelaySec);
            PpmUtils.addIntAttribute(jobElem, "interval_sec", job.intervalSec);
            PpmUtils.addIntAttribute(jobElem, "snmp_wait_ms", job.snmpWaitMs);
        }
    }

    /**
     * Read the configItems from the xml file.
     */
    @SuppressWarnings("rawtypes")
	public static void readJobs(List jobList, Vector configItems) {
        for (int m = 0; m < jobList.size(); m++) {
            Element jobElem = (Element) jobList.get(m);

            PollEntry job = new PollEntry();
            // Missing string attributes read as "", so an absent enable attribute ends up "false".
            job.name = PpmUtils.getStringAttribute(jobElem, "name", "");
            job.firstIp = PpmUtils.getStringAttribute(jobElem, "first", "");
            job.lastIp = PpmUtils.getStringAttribute(jobElem, "last", "");
            job.enabled = PpmUtils.getStringAttribute(jobElem, "enable", "");
            // Missing or unknown enable values read back as "false", matching setValues.
            if (job.enabled.toLowerCase().equals("true")) {
            } else {
                job.enabled = "false";
            }
            // Integer defaults mirror the field initializers, so absent attributes load as 10, 60
            // and 300.
            job.initialDelaySec = PpmUtils.getIntAttribute(jobElem, "initial_delay_sec", 10);
            job.intervalSec = PpmUtils.getIntAttribute(jobElem, "interval_sec", 60);
            job.snmpWaitMs = PpmUtils.getIntAttribute(jobElem, "snmp_wait_ms", 300);
            configItems.addElement(job);
        }
    }
    
}
