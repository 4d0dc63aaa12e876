/*
 * Draws the mapping table's column headers with the header's own colors and font. Columns 1 to 3
 * get the mapping, event and action icons, and column 0 gets no icon.
 */
package com.dalvivik.pma.gpio;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;

class GpioTableHeaderRenderer extends DefaultTableCellRenderer {
    Icon mappingIcon;
    Icon eventIcon;
    Icon actionIcon;
    private final GpioBase.GpioTable mappingTable;

    GpioTableHeaderRenderer(final GpioBase.GpioTable mappingTable) {
        this.mappingTable = mappingTable;
        // Each icon is taken once from a throwaway instance and reused for every header cell.
        mappingIcon = new Mapping().getIcon();
        eventIcon = new GpioEvent().getIcon();
        actionIcon = new GpioAction().getIcon();
    }

    public Component getTableCellRendererComponent(final JTable table, final Object value, final boolean isSelected, final boolean hasFocus, final int row, final int column) {
        // One renderer serves every header cell, so colors and font are reapplied on each call;
        // with no table or header, the previous ones stay.
        if (table != null) {
            final JTableHeader tableHeader = table.getTableHeader();
            if (tableHeader != null) {
                this.setForeground(tableHeader.getForeground());
                this.setBackground(tableHeader.getBackground());
                this.setFont(tableHeader.getFont());
            }
        }
        switch (column) {
            case 0: {
                this.setIcon(null);
                break;
            }
            case 1: {
                this.setIcon(this.mappingIcon);
                break;
            }
            case 2: {
                this.setIcon(this.eventIcon);
                break;
            }
            case 3: {
                this.setIcon(this.actionIcon);
                break;
            }
        }
        // A null header value shows as empty text.
        this.setText((value == null) ? "" : value.toString());
        return this;
    }
}
