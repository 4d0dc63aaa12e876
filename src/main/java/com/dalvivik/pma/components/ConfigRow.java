package com.dalvivik.pma.components;

import com.dalvivik.pma.products.ProductFrame;
import com.dalvivik.pma.util.PpmUtils;

import java.util.List;
import java.util.Vector;

import org.jdom.Element;

/**
 * Base class for rows in the job or discovery configuration table.
 * This class defines the spreadsheet-like behavior of the table.
 */
public abstract class ConfigRow
{

    /** Index of PRINTER column. */
    static final int COLUMN_PRINTER = 0;
    /** Index of FIRST IP column. */
    static final int COLUMN_FIRST_IP = 1;
    /** Index of LAST IP column. */
    static final int COLUMN_LAST_IP = 2;
    /** Index of ENABLE column. */
    static final int COLUMN_ENABLE = 3;
    /** Index of INITIAL DELAY column. */
    static final int COLUMN_INITIAL_DELAY = 4;
    /** Index of POLL INTERVAL column. */
    static final int COLUMN_POLL_INTERVAL = 5;

    /**
     * Returns a list of column names.
     */
    public abstract String[] getColumnNames();

    /**
     * Returns a list of the initial width of each column, in pixels.
     */
    public abstract int[] getColumnWidths();

    /** Reset this row for new use. */
    public void reset() {
	;
    }

    /**
     * Returns the editor to use for each column.
     * By default every column gets a null entry.
     */
    public Vector createEditors() {
	Vector editors = new Vector();

	// One entry per column, so the editor vector's size always matches getColumnWidths().length.
	int numColumns = getColumnWidths().length;
	for (int ii = 0; ii < numColumns; ++ii) {
	    editors.addElement(null);
	}
	return editors;
    }

    /**
     * Adds a list of choices for the first column.
     */
    public void addChoices(Vector editors, boolean discoveryOK) {
	addFilteredChoices(editors, discoveryOK, false);
    }

    /**
     * Adds a list of choices for the first column.  Optionally lists
     * only the printers compatible with product type 3.
     */
    public void addFilteredChoices(Vector editors, 
				   boolean discoveryOK, boolean statsOK) {
	Vector folderNames = ProductFrame.getPdb().getFolderNames(null);
	Vector printerNames = ProductFrame.getPdb().getPrinterNames(null);

	// convert to an array
	String[] choices =
	    new String[1 + folderNames.size() + printerNames.size() + 1];
	// The array is sized for root, "Range:" and one trailing slot. It holds every folder and
	// printer even when "Discovery:" is left out or printers are filtered, so unused trailing
	// slots stay null.
	int ii = 0;
	choices[ii++] = "Folder: root";
	if (discoveryOK) {
	    choices[ii++] = "Discovery:";
	}
	choices[ii++] = "Range:";

	// add folders
	for (int xx = 1; xx < folderNames.size(); ++xx) {
	    choices[ii++] = "Folder: " + (String) folderNames.elementAt(xx);
	}

	// add printers
	for (int xx = 0; xx < printerNames.size(); ++xx) {
	    String name = (String) printerNames.elementAt(xx);
	    // When statsOK is false every printer is listed. Otherwise only those the database reports
	    // compatible with type 3 are listed.
	    if (! statsOK ||
		ProductFrame.getPdb()
		.isCompatibleByName(name, 3)) {
		choices[ii++] = "Printer: " + name;
	    }
	}
	// The whole choice array becomes a single editor entry, the one for the first column.
	editors.addElement(choices);
    }

    /**
     * Build a list containing the choices for the first cell.
     */
    public void addDefaultChoices(Vector editors) {
	addChoices(editors, false);
    }

    /** Returns a list of the values from each cell in this row. */
    public abstract Vector getValues();

    /**
     * Takes the current row's values from the contents of each cell
     * in the table's current row.
     */
    public abstract void setValues(Vector v)
	throws ValidationException;

    /** Frees any resources used by this row. */
    public void dispose() {
	;
    }

    /** Disposes every row in the vector and empties it. */
    public static void disposeAll(Vector v) {
	// The size is read once before the loop, so the vector must not change while rows are
	// disposed.
	int numItems = v.size();
	for (int ii = 0; ii < numItems; ++ii) {
	    ConfigRow row = (ConfigRow) v.elementAt(ii);
	    row.dispose();
	}
	// Rows are disposed first and only then removed, so every handle is released before the
	// references are dropped.
	v.removeAllElements();
    }

    /**
     * An exception that indicates a value in a specific column
     * is not valid.
     */
    public class ValidationException
	extends Exception
    {

	/** Code identifying the bad value. */
	int code = 0;

	/** The bad value. */
	String value = "";

	/** Constructor. */
	public ValidationException(int newCode, String newValue) {
	    code = newCode;
	    value = newValue;
	}
    }

    /** Validate an IP address.
     */
    public void validateAddress(String text, int column)
	throws ValidationException {
	boolean isValid = PpmUtils.checkInternetAddress(text);
	if (! isValid) {
	    throw new ValidationException(column, text);
	}
    }

    /** Creates initial table data, if necessary. */
    public static void populateDefaults(Vector v) {
    }

    /** Generates XML and appends to the specified element. */
    public static void saveToXml(Element element, Vector rowData) {
    }

    /** Parses the specified list of XML elements and adds items to a vector. */
    public static void loadFromXml(List xmlList, Vector vector) {
    }

    /**
     * Parse a decimal integer and return the default value if
     * the string doesn't contain a valid integer.
     */
    public static int parseIntOrDefault(String s, int defValue) {
	int value = defValue;
	try {
	    // Any text that is not a decimal integer, including an empty string, yields defValue. A
	    // null string also lands here, because parseInt reports it as a NumberFormatException.
	    value = Integer.parseInt(s);
	} catch (NumberFormatException e) {
	}
	return value;
    }
}
