package com.dalvivik.pma.barcodeverify;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Toolkit;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

/**
 * This class is the Frame (windows) that is used to view Barcode Verify details in the Barcode Verify GUI
 *    of the pdb. 
 */

public class BarcodeDetailsFrame
        extends JFrame {
    // table model for displaying table
    DetailsTableModel detailsModel;
    // table
    JTable table;
    // barcode record object whose data will be displayed
    BarcodeRecord barcode;

    /**
     * constructor for pop-up window with details about the barcode
     */
    public BarcodeDetailsFrame(int index, BarcodeRecord barcode) {
        // Row indexes are zero-based, so one is added for the title to match the numbering in the
        // main table.
        super("Details for Barcode " + (index + 1));

        // store the reference to use in inner classes
        this.barcode = barcode;

        // create the table model instance
        detailsModel = new DetailsTableModel(this);

        // create the table
        table = new JTable(detailsModel);

        // Sized before the content is added, and pack is never called, so the size does not follow
        // the table.
        sizeToScreen();

        // layout the window
        getContentPane().add(new JScrollPane(table), BorderLayout.CENTER);

        // configure the table
        table.setCellSelectionEnabled(false);
        table.setColumnSelectionAllowed(false);
        table.setRowSelectionAllowed(false);

        // show the window
        setVisible(true);
    }

    /**
     * sets the size relative to the screen
     */
    void sizeToScreen() {
        // size the frame relative to the screen and center it
        Dimension scr = Toolkit.getDefaultToolkit().getScreenSize();
        // Half the screen wide and a third high, centered below.
        setSize(scr.width * 1 / 2, scr.height * 1 / 3);
        Dimension frm = getSize();
        setLocation((scr.width - frm.width) / 2, (scr.height - frm.height) / 2);
    }

    // --------------------------------------
    // data model for a popup window showing the details of a single barcode
    // -------------------------------------

    static class DetailsTableModel
            extends AbstractTableModel {
        String[] columnNames = new String[]{
                "Parameter", "Value"
        };

        /**
         * constructor
         */
        public DetailsTableModel(BarcodeDetailsFrame parent) {
            // The model reads rows straight from the parent's barcode record, so it shows whatever
            // that record holds at paint time.
            outer = parent;
        }

        /**
         * returns the # rows in the model
         */
        public int getRowCount() {
            // The number of detail rows is decided by the record itself.
            return outer.barcode.getRowCount();
        }

        /**
         * returns the # of columns in the model
         */
        public int getColumnCount() {
            return columnNames.length;
        }

        /**
         * returns the caption at each column heading
         */
        public String getColumnName(int column) {
            return columnNames[column];
        }

        /**
         * returns the data meant to appear in a table at the given row and column
         */
        public Object getValueAt(int row, int column) {
            return outer.barcode.getField(row, column);
        }

        private final BarcodeDetailsFrame outer;
    }

}
