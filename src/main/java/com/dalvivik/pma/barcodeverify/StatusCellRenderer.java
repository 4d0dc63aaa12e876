/*
 * Colors a status label red when its text starts with neither Pass nor Comm Error, and returns the
 * model's own label as the cell.
 */
package com.dalvivik.pma.barcodeverify;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

////////////////////////////////////////////////////////////////////////////////

/**
 * Renders the status cell, shown in red unless it starts with "Pass" or "Comm Error".
 */

////////////////////////////////////////////////////////////////////////////////

class StatusCellRenderer extends DefaultTableCellRenderer
{
  public Component getTableCellRendererComponent(JTable table, Object value,
                                                    boolean isSelected,
                                                    boolean hasFocus,
                                                    int row,
                                                    int column) {
      // The model must hold JLabel values in this column; any other value throws
      // ClassCastException, and null fails at getText.
      JLabel label = (JLabel)value;
      // indexOf(...) != 0 means the text does not start with that prefix, so Fail turns red and
      // Pass 2 is left alone; no other color is set here, so a label stays red once recolored.
      if (label.getText().indexOf("Pass") != 0 &&
          label.getText().indexOf("Comm Error") != 0) {
        label.setForeground(Color.red);
      }
      return label;
  }
}
