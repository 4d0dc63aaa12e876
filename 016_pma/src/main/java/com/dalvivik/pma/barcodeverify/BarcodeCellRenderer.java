/*
 * Renders a table cell from a BarcodeDeviation. The deviation's value is shown on this
 * ValueIndicator, but a non-null alternate view is returned in its place. A null value leaves the
 * indicator unchanged, and any other value shows 0.
 */
package com.dalvivik.pma.barcodeverify;

import com.dalvivik.pma.components.ValueIndicator;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

public class BarcodeCellRenderer extends  ValueIndicator implements TableCellRenderer {

    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
            int row, int column) {

        if (value == null)
            return this;

        if (value instanceof BarcodeDeviation) {
            setValue(((BarcodeDeviation) value).getValue());
            Component altView = (Component) ((BarcodeDeviation) value).getAlternateView();
            if (altView != null)
                return altView;
        } else {
            setValue(0);
        }

        return this;
    }
}
