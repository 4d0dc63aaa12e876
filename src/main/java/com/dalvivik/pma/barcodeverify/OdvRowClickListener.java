/*
 * Mouse listener on the printers table that opens the frame's data view on a double-click over an
 * existing row.
 */
package com.dalvivik.pma.barcodeverify;

import com.dalvivik.pma.bvfy.OdvPrintersFrame;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTable;

public class OdvRowClickListener extends MouseAdapter{

    public OdvRowClickListener(OdvPrintersFrame frame, JTable table) {
        printersFrame = frame;
        tableView = table;
    }

    public void mouseClicked(MouseEvent mouseevent) {
        // This assumes every row has the same height: with 16-pixel rows, a click at y 40 gives
        // row 2. Clicks below the last row are ignored.
        int row = mouseevent.getY() / tableView.getRowHeight();
        if (row >= tableView.getRowCount() || row < 0) {
            return;
        }
        if (mouseevent.getClickCount() == 2) {
            printersFrame.odvData_actionPerformed();
        }
    }

    private final JTable tableView;
    private final OdvPrintersFrame printersFrame;
}
