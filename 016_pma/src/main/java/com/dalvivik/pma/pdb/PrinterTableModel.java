/*
 * Presents a Vector of PrinterEntry objects as a five-column Swing table, one row per entry, with
 * localized column headers. getValueAt and setValueAt map column indexes 0 to 4 onto the name,
 * panel message, status, ribbon level and ribbonminder fields. Only column 4 can be edited, and
 * only for entries whose ribbonState is not -1. The Vector reference is kept rather than copied,
 * so rows its owner adds show up on the next row-count query.
 */
package com.dalvivik.pma.pdb;

import java.util.Vector;

import javax.swing.table.AbstractTableModel;

import com.dalvivik.pma.products.ProductFrame;
import com.dalvivik.pma.util.MessageBundle;

class PrinterTableModel extends AbstractTableModel {
  /**
   * Headers are read from the shared bundle when the class loads, so ProductFrame.messages must
   * already be set by then.
   */
  private static MessageBundle messages = ProductFrame.messages;
  public static final String printerNameColumn = messages.getLabel("printerName");
  public static final String panelMsgColumn = messages.getLabel("panelMsg");
  public static final String statusColumn = messages.getLabel("status");
  public static final String ribbonminderColumn = messages.getLabel("ribbonminder");
  public static final String onColumn = messages.getLabel("on");
  
  private final String[] columnNames = {
    printerNameColumn, panelMsgColumn, statusColumn,
    ribbonminderColumn, onColumn
  };
  private Vector rows;
  
  public PrinterTableModel(Vector rows) {
    super();
    this.rows = rows;
  }

  public int getColumnCount() {
    return columnNames.length;
  }

  public int getRowCount() {
    return rows.size();
  }

  public Object getValueAt(int row, int col)
  {
    Object value = null;
    // Rows past the end yield null instead of throwing.
    if (row < rows.size()) {
      PrinterEntry r = 
        (PrinterEntry) rows.elementAt(row);
      switch(col) {
        case 0: value = r.name; break;
        case 1: value = r.panelMessage; break;
        case 2: value = new Integer(r.getStatus()); break;
        case 3: value = r.ribbonLevel; break;
        case 4: value = r.ribbonminderOn; break;
      }
    }
    return value;
  }
  
  public String getColumnName(int column)
  {
    return columnNames[column];
  }
  
  public Class getColumnClass(int c) {
    return getValueAt(0, c).getClass();
  }
  public boolean isCellEditable(int row, int col) {
    PrinterEntry r = (PrinterEntry) rows.elementAt(row);
    return (col == 4 && r.ribbonState != -1);
  }
  public void setValueAt(Object value, int row, int col)
  {
    if (row < rows.size()) {
      PrinterEntry r = 
        (PrinterEntry) rows.elementAt(row);
      switch(col) {
        case 0: r.name = (String) value; break;
        case 1: r.panelMessage = (String) value; break;
        case 2: r.status = ((Integer) value).intValue(); break;
        case 3: r.ribbonLevel = ((Integer) value).intValue(); break;
        case 4: r.ribbonminderOn = ((Boolean) value).booleanValue();
                // Also tells the table to repaint column 3, the ribbon level cell, of the same
                // row.
                fireTableCellUpdated(row, col-1); break;
      }
    }
  }
  
}
