/*
 * Mouse listener for a table header that turns the x position of a click into a model column
 * index, converting from view order because columns may have been moved.
 */
package com.dalvivik.pma.barcodeverify;

import com.dalvivik.pma.bvfy.OdvPrintersFrame;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTable;
import javax.swing.table.TableColumnModel;

public class OdvHeaderClickListener extends MouseAdapter{

    public OdvHeaderClickListener(OdvPrintersFrame frame, JTable table) {
        tableView = table;
    }

    public void mouseClicked(MouseEvent mouseevent) {
        TableColumnModel tablecolumnmodel = tableView.getColumnModel();
        int viewColumn = tablecolumnmodel.getColumnIndexAtX(mouseevent.getX());
        // A click outside every column gets -1 from getColumnIndexAtX, and
        // convertColumnIndexToModel passes that -1 through unchanged.
        int column = tableView.convertColumnIndexToModel(viewColumn);
        if (mouseevent.getClickCount() == 2 && column != -1) ;
    }
    private final JTable tableView;
}
