/*
 * Shows a BarcodeDeviation cell's value through the inherited setValue, and 0 for any other
 * non-null value. One renderer instance is returned for every cell.
 */
package com.dalvivik.pma.barcodeverify;

import com.dalvivik.pma.components.VuMeterBar;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * Renders the barcode graded value in the Barcode Verify GUI
 */

public class BarcodeCellRenderer
        extends VuMeterBar
        implements TableCellRenderer {

    public Component getTableCellRendererComponent(JTable table,
            Object value,
            boolean isSelected,
            boolean hasFocus,
            int row,
            int column) {

        // A null cell returns the component unchanged, so it shows whatever value the previously
        // rendered cell left.
        if (value == null) {
            return this;
        }

        if (value instanceof BarcodeDeviation) {
            setValue(((BarcodeDeviation) value).getValue());
        } else {
            setValue(0);
        }

        return this;
    }
}
