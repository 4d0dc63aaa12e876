package com.dalvivik.pma.barcodeverify;

import com.dalvivik.pma.bvfy.OdvPrintersFrame;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTable;

public class OdvPrintersFrame$3 extends MouseAdapter{

    public OdvPrintersFrame$3(OdvPrintersFrame barcodeprintersframe, JTable jtable) {
        printersFrame = barcodeprintersframe;
        tableView = jtable;
    }

    public void mouseClicked(MouseEvent mouseevent) {
        // Row comes from the y position divided by row height, which holds only while all rows
        // have the same height.
        int i = mouseevent.getY() / tableView.getRowHeight();
        if (i >= tableView.getRowCount() || i < 0) {
            return;
        }
        if (mouseevent.getClickCount() == 2) {
            printersFrame.odvData_actionPerformed();
        }
    }

    private final JTable tableView;
    private final OdvPrintersFrame printersFrame;
}
