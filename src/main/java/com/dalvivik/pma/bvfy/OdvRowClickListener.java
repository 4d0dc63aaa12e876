/*
 * Opens the printer data view when a row of the table is double-clicked.
 */
package com.dalvivik.pma.bvfy;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTable;

class OdvRowClickListener extends MouseAdapter {
    final OdvPrintersFrame printersFrame;
    final JTable table;

    OdvRowClickListener(OdvPrintersFrame printersFrame, JTable table) {
        super();
        this.printersFrame = printersFrame;
        this.table = table;
    }

    @Override
    public void mouseClicked(MouseEvent event) {
        // Integer division by the fixed row height maps y to a row, e.g. y=45 with height 16 gives
        // row 2; the row only gates the call and is not passed to the handler.
        int rowIdx = event.getY() / this.table.getRowHeight();
        if (rowIdx < this.table.getRowCount() && rowIdx >= 0 && event.getClickCount() == 2) {
            this.printersFrame.odvData_actionPerformed();
        }

    }
}
