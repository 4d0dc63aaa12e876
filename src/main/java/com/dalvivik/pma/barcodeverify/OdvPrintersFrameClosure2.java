package com.dalvivik.pma.barcodeverify;

import com.dalvivik.pma.bvfy.OdvPrintersFrame;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTable;

/**
 * Mouse listener for the printer table; only double clicks on a column are examined.
 */
class OdvPrintersFrameClosure2 extends MouseAdapter
{

    public void mouseClicked(MouseEvent _ev)
    {
        int _col =
            tableView.getColumnModel().getColumnIndexAtX(_ev.getX());
        // The view index is mapped to the model index so reordered columns still resolve to the
        // right data column.
        _col = tableView.convertColumnIndexToModel(_col);
        if (_ev.getClickCount() == 2)
        {
            if (_col != -1)
            {
                // Shift held means the reverse order; the computed value is not used further here.
                boolean newOrder = (_ev.getModifiers() & InputEvent.SHIFT_MASK) == 0;
            }
        }
    }

    private final JTable tableView;
    private final OdvPrintersFrame outer;

    OdvPrintersFrameClosure2(OdvPrintersFrame odvprintersframe1, JTable jtable)
    {
        outer = odvprintersframe1;
        tableView = jtable;
    }
}
