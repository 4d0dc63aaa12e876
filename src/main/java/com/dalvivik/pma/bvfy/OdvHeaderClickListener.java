/*
 * Listens for clicks on a table header, works out which model column lies under the pointer, and
 * checks whether the click was a double click.
 */
package com.dalvivik.pma.bvfy;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTable;
import javax.swing.table.TableColumnModel;

class OdvHeaderClickListener extends MouseAdapter {
    final OdvPrintersFrame printersFrame;
    final JTable table;

    OdvHeaderClickListener(OdvPrintersFrame printersFrame, JTable table) {
        super();
        this.printersFrame = printersFrame;
        this.table = table;
    }

    @Override
    public void mouseClicked(MouseEvent event) {
        TableColumnModel tableColumnModel = this.table.getColumnModel();
        // getColumnIndexAtX gives the view column, or -1 past the last column; the conversion
        // keeps -1 as -1 and undoes any column reordering by the user.
        int colIdx = tableColumnModel.getColumnIndexAtX(event.getX());
        colIdx = this.table.convertColumnIndexToModel(colIdx);
        if (event.getClickCount() == 2 && colIdx != -1) {
        }

    }
}
