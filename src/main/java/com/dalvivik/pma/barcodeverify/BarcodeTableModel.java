package com.dalvivik.pma.barcodeverify;

import java.util.Vector;

import javax.swing.table.AbstractTableModel;

/**
 * Table model containing all barcode records.  It's a wrapper for the Vector that actually
 * stores the records so it can have methods that provide table semantics instead of
 * list semantics.
 */

class BarcodeTableModel
        extends AbstractTableModel {
    // vector containing the data displayed in the table
    Vector rows;
    // headers to use in each column
    String[] headers;
    // indicates whether new rows are inserted at the top of the table
    boolean sortNewestFirst;
    // array of column classes used for reflection
    Class[] columnClasses;

    // indicates the number of barcode records that do NOT contain any failures
    int passedCount;

    /**
     *  constructor for a new table containing all barcode information from the printer
     */
    public BarcodeTableModel(Vector rowset) {
        // Reads the frame's static bundle, so the frame must load resources before building this
        // model.
        headers = BarcodeVerificationFrame.bundle.getStringArray("barcodeTableHeaders");
        sortNewestFirst = false;

        // create the class objects for each column type 
        columnClasses = new Class[]{
                (integerClass == null) ? (integerClass = classForName("java.lang.Integer")) : integerClass,
                (stringClass == null) ? (stringClass = classForName("java.lang.String")) : stringClass,
                (deviationClass == null) ? (deviationClass = classForName("com.dalvivik.pma.bvfy.BarcodeDeviation")) : deviationClass,
                (stringClass == null) ? (stringClass = classForName("java.lang.String")) : stringClass
        };

        // store the given vector of barcode records
        rows = rowset;

        // recompute the number of records with 0 failures
        recountPassed();
    }

    /**
     * adds a new barcode record to the table
     */
    void addBarcode(BarcodeRecord barcode) {
        if (sortNewestFirst) {
            // With newest first, rows shift down, yet the insert event still names the last index.
            rows.insertElementAt(barcode, 0);
        } else {
            rows.addElement(barcode);
        }
        if (barcode.failureFlags == 0) {
            // Updated incrementally here; removals recount from scratch instead.
            passedCount++;
        }
        // generate an event informing listeners that a new row was added at the end of the table
        fireTableRowsInserted(rows.size() - 1, rows.size() - 1);


    }

    /**
     * removes one of the stored records and notifies the table that an update is needed
     */
    void removeBarcode(int index) {
        // The caller passes a row index that must be valid in the vector.
        rows.removeElementAt(index);
        // keep the passed counter in step with the remaining records
        recountPassed();
        // A removal is reported as an insert event; listeners still refresh the status line from
        // it.
        fireTableRowsInserted(rows.size() - 1, rows.size() - 1);
    }

    /**
     * remove all barcode records from the table
     */
    void clearRows() {
        rows.removeAllElements();

        // reset the records counter
        passedCount = 0;

        // After clearing, the indexes in the event are -1.
        fireTableRowsInserted(rows.size() - 1, rows.size() - 1);
    }

    // methods of AbstractTableModel
    // --------------------------------------------------------------------------
    // returns the # of rows in the table
    public int getRowCount() {
        return rows.size();
    }

    // returns the # of columns in the table
    public int getColumnCount() {
        return headers.length;
    }

    // returns the column name in a table header
    public String getColumnName(int column) {
        return headers[column];
    }

    // returns the data displayed in a table
    public Object getValueAt(int row, int column) {
        // get the barcode record to display
        BarcodeRecord barcode = getBarcode(row);

        // return object at the specified column
        switch (column) {
            case 0:
                // return index number within the displayed rows
                if (sortNewestFirst) {
                    // Numbers rows from oldest as 1, so the top row gets the highest number when
                    // newest are first.
                    return new Integer(rows.size() - row);
                } else {
                    return new Integer(row + 1);
                }
            case 1:
                // return type of failure detected
                return barcode.getFailureName();
            case 2:
                // return graded value
                return barcode.deviation;
            case 3:
                // return parsed message
                return barcode.parsedData;
            // This column lies beyond getColumnCount only if the headers list fewer than five
            // names.
            case 4:
                // return unparsed message
                return new String(barcode.data);
            default:
                // return an invalid value
                return "";
        }
    }

    /**
     * returns the bar code record object stored at the given row of the table
     */
    public BarcodeRecord getBarcode(int row) {
        return (BarcodeRecord) rows.elementAt(row);
    }

    /**
     * returns all the barcode record objects
     */
    public BarcodeRecord[] getAllBarcodes() {
        BarcodeRecord[] set = new BarcodeRecord[rows.size()];
        for (int i = 0; i < rows.size(); i++) {
            set[i] = getBarcode(i);
        }
        return set;
    }

    /**
     * recomputes the # of barcode records with no failures
     */
    void recountPassed() {
        // reset the counter
        passedCount = 0;

        // scan the list
        for (int i = 0; i < rows.size(); i++) {
            if ((getBarcode(i)).failureFlags == 0) {
                passedCount++;
            }
        }
    }

    /**
     * returns the class that can display this column.
     */
    public Class getColumnClass(int column) {
        // Holds four classes, so a fifth column index would be out of bounds here.
        return columnClasses[column];
    }

    // cached class objects for the column types
    static Class integerClass, stringClass, deviationClass;

    // looks up a class by name
    static Class classForName(String clname) {
        try {
            return Class.forName(clname);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
