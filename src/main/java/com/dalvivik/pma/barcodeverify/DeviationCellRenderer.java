/*
 * Draws table cells as a VuMeter gauge. A BarcodeDeviation sets the meter level, any other
 * non-null value sets it to zero, and null returns the meter as is.
 */
package com.dalvivik.pma.barcodeverify;

import com.dalvivik.pma.components.VuMeter;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

public class DeviationCellRenderer extends VuMeter implements
    TableCellRenderer {

  public Component getTableCellRendererComponent(final JTable table,
      final Object value, final boolean isSelected, final boolean hasFocus,
      final int row, final int column) {

    // The same meter instance serves every cell, so a null cell shows whatever level the previous
    // cell left.
    if (value == null) {
      return this;
    }

    if (value instanceof BarcodeDeviation) {
      setValue(((BarcodeDeviation) value).getValue());
      final Component alternate =
          (Component) ((BarcodeDeviation) value).getAlternateView();
      // A non-null alternate view replaces the meter for this cell.
      if (alternate != null) {
        return alternate;
      }
    } else {
      setValue(0);
    }
    return this;
  }
}
