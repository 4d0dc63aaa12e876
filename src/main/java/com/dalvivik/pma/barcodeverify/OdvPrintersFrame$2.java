package com.dalvivik.pma.barcodeverify;

import com.dalvivik.pma.bvfy.OdvPrintersFrame;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTable;
import javax.swing.table.TableColumnModel;

public class OdvPrintersFrame$2 extends MouseAdapter{

    public OdvPrintersFrame$2(OdvPrintersFrame barcodeprintersframe, JTable jtable) {
        tableView = jtable;
    }

    public void mouseClicked(MouseEvent mouseevent) {
        TableColumnModel tablecolumnmodel = tableView.getColumnModel();
        int i = tablecolumnmodel.getColumnIndexAtX(mouseevent.getX());
        int j = tableView.convertColumnIndexToModel(i);
        // The empty statement means a double-click on a header column does nothing.
        if (mouseevent.getClickCount() == 2 && j != -1) ;
    }
    private final JTable tableView;
}
