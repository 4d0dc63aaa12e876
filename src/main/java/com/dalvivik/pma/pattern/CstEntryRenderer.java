package com.dalvivik.pma.pattern;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Renders a CST entry row of the entry table: input, mode and output columns, with the error and
 * warning colours of the pattern field behind entries that failed validation.
 */
public class CstEntryRenderer extends DefaultTableCellRenderer {

  public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
      boolean hasFocus, int row, int column) {
    CstEntry entry = (value instanceof CstEntry) ? (CstEntry) value : new CstEntry();
    String text;
    switch (column) {
    case 1:
      text = entry.getInputString();
      break;
    case 2:
      text = entry.describeMode();
      break;
    default:
      text = entry.getOutputText();
      break;
    }
    super.getTableCellRendererComponent(table, text, isSelected, hasFocus, row, column);
    if (!isSelected) {
      setBackground(entry.hasError() ? PatternTextPane.pinkColor
          : entry.hasWarning() ? PatternTextPane.yellowColor : table.getBackground());
    }
    return this;
  }
}
