package com.dalvivik.pma.components;

import com.dalvivik.pma.products.ProductFrame;
import com.dalvivik.pma.util.PpmUtils;

import java.util.List;
import java.util.Vector;

import org.jdom.Attribute;
import org.jdom.Element;

/**
 * One row of the discovery table: a printer, folder or address range, with its poll timing. This
 * table has seven columns; the last one holds the response wait.
 */
class DiscoveryRange
    extends ConfigRow
{
    /** Column names for the table's user interface. */
    static final String[] columnNames = {
	"Printer/Folder",
	"First IP",
	"Last IP",
	"Enable",
	"Initial Delay (S)",
	"Poll Interval (S)",
	"Response Wait (MS)"
    };

    /** Column widths for the table's user interface. */
    static final int[] columnWidths = {
	100, 75, 75, 50, 120, 120, 140
    };

    /** This object represents a range of IP address to be scanned. */
    String printerName = "";
    String firstIp = "";
    String lastIp = "";
    String enabled = "true";
    int initialDelaySec = 10;
    int pollIntervalSec = 60;
    int responseWaitMs = 300;

    /** Handle for SNMPServer . */
    Object handle = null;

    /** Frees any resources used by this row. */
    @Override
    public void dispose() {
	// Only a row that was given a handle has one to release. The field is not cleared, so
	// disposing twice releases the same handle again.
	if (handle != null) {
	    ProductFrame.snmpPollerDaemon.removeSchedule(handle);
	}
    }
    public Object getHandle() {
        return handle;
    }
    public static void populateDefaults(Vector v) {
	// Default table: a discovery job polled every 600 seconds after 30 seconds, then the root
	// folder polled every 60 seconds after 60 seconds.
	DiscoveryRange range = new DiscoveryRange();
	range.printerName = "Discovery:";
	range.initialDelaySec = 30;
	range.pollIntervalSec = 10 * 60;
	v.addElement(range);

	range = new DiscoveryRange();
	range.printerName = "Folder: root";
	range.initialDelaySec = 60;
	range.pollIntervalSec = 60;
	v.addElement(range);
    }

    public void setHandle(Object inHandle) {
        handle = inHandle;
    }

    @Override
    public String[] getColumnNames() {
	return columnNames;
    }
    @Override
    public int[] getColumnWidths() {
	return columnWidths;
    }
    @Override
    public Vector createEditors() {
	Vector editors = new Vector();

	// The column count comes from the widths array, so adding a width adds an editor slot.
	int numColumns = getColumnWidths().length;
	for (int ii = 0; ii < numColumns; ++ii) {
	    switch (ii) {
	    case COLUMN_PRINTER:
		addChoices(editors, true);
		break;
	    case COLUMN_ENABLE:
		String[] choices = new String[2];
		choices[0] = "false";
		choices[1] = "true";
		editors.addElement(choices);
		break;
	    default:
		editors.addElement(null);
		break;
	    }
	}
	return editors;
    }
    @Override
    public Vector getValues() {
	// The order must match the column indexes and the order setValues reads in.
	Vector v = new Vector();
	v.addElement(printerName);
	v.addElement(firstIp);
	v.addElement(lastIp);
	v.addElement(enabled);
	v.addElement(String.valueOf(initialDelaySec));
	v.addElement(String.valueOf(pollIntervalSec));
	v.addElement(String.valueOf(responseWaitMs));
	return v;
    }
    @Override
    public void setValues(Vector v)
	throws ValidationException {
	int ii = 0;
	String str = "";
	// read printer name
	printerName = (String) v.elementAt(ii++);
	// read first IP address
	str = (String) v.elementAt(ii++);
	// An empty cell clears the address.
	if (str.length() > 0) {
	    validateAddress(str, 1);
	}
	firstIp = str;
	// read last IP address
	str = (String) v.elementAt(ii++);
	// Both address failures report code 1, so a bad last address cannot be told apart from a bad
	// first address by its code.
	if (str.length() > 0) {
	    validateAddress(str, 1);
	} else if (firstIp.length() > 0) {
	    // a last address is required when a first address is set
	    throw new ValidationException(5, str);
	}
	lastIp = str;
	// read enable
	enabled = (String) v.elementAt(ii++);
	// Any value other than "true" in any letter case becomes "false", so only those two strings
	// are ever stored.
	if (! enabled.toLowerCase().equals("true")) {
	    enabled = "false";
	}
	// read initial delay
	initialDelaySec = parseIntAt(v, ii++, 10);
	// read poll interval
	pollIntervalSec = parseIntAt(v, ii++, 60);
	// read response wait
	responseWaitMs = parseIntAt(v, ii++, 300);
    }

    /**
     * Extracts a String from the vector at the specified location,
     * parses it into an integer, and returns the integer.
     */
    static int parseIntAt(Vector v, int ii, int defValue) {
	int value = defValue;
	try {
	    // A non-string element throws ClassCastException, and a missing index throws
	    // ArrayIndexOutOfBoundsException; neither is caught here.
	    String str = (String) v.elementAt(ii);
	    value = Integer.parseInt(str);
	} catch (NumberFormatException e) {
	}
	return value;
    }

    /** Generates XML and appends to the specified element. */
    public static void saveToXml(Element parent, Vector rowData) {
	Element jobElement = null;
	DiscoveryRange row;
	for (int ii = 0; ii < rowData.size(); ++ii) {
	    row = (DiscoveryRange) rowData.elementAt(ii);
	    jobElement = new Element("job");
	    parent.addContent(jobElement);
	    // Attribute names must match those loadFromXml reads, or saved values come back as
	    // defaults.
	    jobElement.setAttribute(new Attribute("name", row.printerName));
	    jobElement.setAttribute(new Attribute("first", row.firstIp));
	    jobElement.setAttribute(new Attribute("last", row.lastIp));
	    jobElement.setAttribute(new Attribute("enable", row.enabled));
	    PpmUtils.addIntAttribute(jobElement, "initial_delay_sec",
				    row.initialDelaySec);
	    PpmUtils.addIntAttribute(jobElement, "interval_sec",
				    row.pollIntervalSec);
	    PpmUtils.addIntAttribute(jobElement, "snmp_wait_ms",
				    row.responseWaitMs);
	}
    }

    /** Parses the specified list of XML elements and adds items to a vector. */
    public static void loadFromXml(List xmlList, Vector vector) {
	Element element;
	DiscoveryRange range;
	for (int pp = 0; pp < xmlList.size(); ++pp) {
	    element = (Element) xmlList.get(pp);
	    range = new DiscoveryRange();
	    range.printerName = PpmUtils.getStringAttribute(element, "name", "");
	    range.firstIp = PpmUtils.getStringAttribute(element, "first", "");
	    range.lastIp = PpmUtils.getStringAttribute(element, "last", "");
	    // A missing attribute reads as "", which the next step turns into "false".
	    range.enabled = PpmUtils.getStringAttribute(element, "enable", "");
	    if (! range.enabled.toLowerCase().equals("true")) {
		range.enabled = "false";
	    }
	    // Defaults of 10, 60 and 300 match the field initializers and the defaults used in
	    // setValues.
	    range.initialDelaySec = PpmUtils.getIntAttribute(element,
							     "initial_delay_sec",
							     10);
	    range.pollIntervalSec = PpmUtils.getIntAttribute(element,
							     "interval_sec",
							     60);
	    range.responseWaitMs = PpmUtils.getIntAttribute(element,
							    "snmp_wait_ms",
							    300);
	    vector.addElement(range);
	}
    }
}
