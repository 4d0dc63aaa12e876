/*
 * Shows one barcode report as a two-column parameter/value table. The frame keeps the report, and
 * the inner model asks it for the row count and every cell. The model keeps AbstractTableModel's
 * default, so cells are not editable. The constructor sizes the frame to half the screen width and
 * a third of its height, centres it and makes it visible.
 */
package com.dalvivik.pma.barcodeverify;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Toolkit;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

public class BarcodeDetailsFrame
extends JFrame
{
    BarcodeReport barcode;

    JTable table;
    DetailsTableModel model;


    public BarcodeDetailsFrame(int index, BarcodeReport b)
    {
        // The title is one-based: index 0 gives Barcode 1.
        super("Details for Barcode "+(index+1));
        barcode = b;

        model = new DetailsTableModel(this);
        table = new JTable(model);

        centerOnScreen();

        getContentPane().add(new JScrollPane(table), BorderLayout.CENTER);

        // All selection is off, so the table only displays.
        table.setCellSelectionEnabled(false);
        table.setColumnSelectionAllowed(false);
        table.setRowSelectionAllowed(false);


        setVisible(true);
    }

    void centerOnScreen()
    {
        Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
        setSize(dim.width*1/2, dim.height*1/3);  // half the screen width, a third of its height
        Dimension size = getSize(); // Gets dialog's computed size.
        // For example, a 1920x1080 screen gives a 960x360 frame placed at 480,360.
        setLocation((dim.width - size.width) / 2, (dim.height - size.height) / 2);
    }


    /**
     * Hides the window and frees its native resources.
     */
    public void closeDetails()
    {
        setVisible(false);
        dispose();
    }

    static class DetailsTableModel
    extends AbstractTableModel
    {
        /**
         * The frame whose barcode supplies the rows and cells.
         */
        private final BarcodeDetailsFrame detailsFrame;
        String[] columnNames;

        public DetailsTableModel(BarcodeDetailsFrame pdb)
        {
            detailsFrame = pdb;
            columnNames = new String[] { "Parameter", "Value" };
        }

        /**
         * Number of rows to displayed in the table.
         */
        public int getRowCount()
        {
            return detailsFrame.barcode.getRecordSize();
        }


        /**
         * Number of columns to display in the table.
         */
        public int getColumnCount()
        {
            return columnNames.length;
        }

        /**
         * Column heading.
         */
        public String getColumnName(int column)
        {
            return columnNames[column];
        }

        /**
         * Value of the cell.
         */
        public Object getValueAt(int row, int column)
        {
            return detailsFrame.barcode.getPropertyValue(row, column);
        }


    }
}
