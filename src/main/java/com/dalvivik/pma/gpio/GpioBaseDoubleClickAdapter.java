/*
 * Opens the editor for the selected mapping when a row of the owner's currently selected table is
 * double-clicked.
 */
package com.dalvivik.pma.gpio;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class GpioBaseDoubleClickAdapter extends MouseAdapter {
    private final GpioBase owner;

    GpioBaseDoubleClickAdapter(final GpioBase owner) {
        this.owner = owner;
    }

    public void mouseClicked(final MouseEvent mouseEvent) {
        final GpioBase.GpioTable currentTableView = owner.getSelectedTable();
        // Clicks from any other table, single clicks and clicks with no row selected are ignored.
        if (mouseEvent.getSource() == currentTableView && mouseEvent.getClickCount() == 2 && currentTableView.getSelectedRowCount() > 0) {
            owner.editSelectedMapping();
        }
    }
}
