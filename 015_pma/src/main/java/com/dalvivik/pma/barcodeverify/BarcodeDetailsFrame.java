/*
 * Opens a window that shows one BarcodeReport as a read-only two-column table of parameter and
 * value pairs. The constructor stores the report first and then builds the model, because the
 * model reads its row count and every cell through the frame's barcode field. The window is then
 * sized to half the screen width and one third of its height, centered and shown. closeDetails
 * hides the window and releases it.
 */
package com.dalvivik.pma.barcodeverify;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Toolkit;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

/**
 * Presents additional data for the selected barcode.
 */
public class BarcodeDetailsFrame extends JFrame {
    DetailsTableModel detailsModel;
    JTable table;
    BarcodeReport barcode; // Data item for which we show the details

    public BarcodeDetailsFrame(int n, BarcodeReport barcode) {
        super("Details for " + barcode.getIdentifier());

        // Assigned before the model and table are created, because every row count and cell lookup
        // goes through this field.
        this.barcode = barcode;
        this.detailsModel = new DetailsTableModel(this);
        this.table = new JTable(this.detailsModel);
        this.centerWindow();
        this.getContentPane().add(new JScrollPane(this.table), BorderLayout.CENTER);
        this.table.setCellSelectionEnabled(false);
        this.table.setColumnSelectionAllowed(false);
        this.table.setRowSelectionAllowed(false);
        this.setVisible(true);
    }

    void centerWindow() {
        final Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        // For example, a 1920x1080 screen gives a 960x360 window.
        setSize(screenSize.width * 1 / 2, screenSize.height * 1 / 3);
        // Set the window to appear centered
        final Dimension dt = this.getSize();
        // Continuing that example, the window is placed at (480, 360).
        this.setLocation((screenSize.width - dt.width) / 2, (screenSize.height - dt.height) / 2);

    }

    public void closeDetails() {
        this.setVisible(false); // Destroy this frame
        this.dispose();
    }

    static class DetailsTableModel extends AbstractTableModel {
        String[] columnNames;
        private final BarcodeDetailsFrame outer;

        public DetailsTableModel(BarcodeDetailsFrame frame) {
            this.outer = frame;
            this.columnNames = new String[] { "Parameter", "Value" };
        }

        /**
         * There is one row per field of the report, so a report with no fields gives an empty
         * table.
         */
        public int getRowCount() {
            return (this.outer.barcode.getFieldCount());
        }

        public int getColumnCount() {
            return (this.columnNames.length);
        }

        public String getColumnName(int n) {
            return (this.columnNames[n]);
        }

        public Object getValueAt(int nRow, int col) {
            // The view row and column are passed unchanged, because no sorting or filtering sits
            // between this table and the report.
            return (this.outer.barcode.getPropertyAt(nRow, col));
        }
    }

}
