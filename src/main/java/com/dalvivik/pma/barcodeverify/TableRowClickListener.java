/*
 * On a double click inside the table, opens the details window for the selected row, after
 * checking that the click lies within the table's rows.
 */
package com.dalvivik.pma.barcodeverify;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTable;

class TableRowClickListener extends MouseAdapter {
    private final JTable tableView;
    private final BarcodeVerificationFrame outer;

    TableRowClickListener(BarcodeVerificationFrame outer, JTable table) {
        super();
        this.outer = outer;
        this.tableView = table;
    }

    public void mouseClicked(MouseEvent e) { // Determine the row that was clicked
        // Each row has the same height, so a click at y 45 with 16-pixel rows maps to row 2.
        final int nRowClicked = e.getY() / this.tableView.getRowHeight();
        if (nRowClicked >= this.tableView.getRowCount() || nRowClicked < 0) {
            return;
        }
        if (e.getClickCount() == 2) { // Open the details frame
            this.outer.openDetails();
        }
    }
}
