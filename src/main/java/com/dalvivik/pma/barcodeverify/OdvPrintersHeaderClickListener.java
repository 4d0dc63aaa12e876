/*
 * Handles clicks on a table header. The click's x position is mapped to a view column and then to
 * a model column index. On a double-click over a column, it reads whether Shift was held.
 */
package com.dalvivik.pma.barcodeverify;

import com.dalvivik.pma.bvfy.OdvPrintersFrame;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTable;

class OdvPrintersHeaderClickListener extends MouseAdapter
{

    public void mouseClicked(MouseEvent event)
    {
        int column =
            tableView.getColumnModel().getColumnIndexAtX(event.getX());
        // Converting to the model index keeps the result right after columns are dragged into a
        // new order. A click outside any column stays -1 through the conversion.
        column = tableView.convertColumnIndexToModel(column);
        if (event.getClickCount() == 2)
        {
            if (column != -1)
            {
                boolean newOrder = (event.getModifiers() & InputEvent.SHIFT_MASK) == 0;
            }
        }
    }

    private final JTable tableView;
    private final OdvPrintersFrame outer;

    OdvPrintersHeaderClickListener(OdvPrintersFrame frame, JTable table)
    {
        outer = frame;
        tableView = table;
    }
}
