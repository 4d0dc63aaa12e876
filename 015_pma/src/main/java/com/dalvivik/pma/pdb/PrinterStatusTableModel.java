/*
 * Presents a caller-supplied Vector of SupplyStatus objects as a five-column table whose column
 * names are localized strings. Reads and writes go directly to the fields of those objects, so
 * edits made through the table change the shared objects. Only the check-box column can be edited,
 * and only on rows whose level is not -1.
 */
package com.dalvivik.pma.pdb;

import java.util.Vector;

import javax.swing.table.AbstractTableModel;

import com.dalvivik.pma.products.MainFrame;
import com.dalvivik.pma.util.ResourceUiFactory;

class PrinterStatusTableModel
    extends AbstractTableModel
{
  /**
   * Static and initialised when the class loads, so MainFrame.resources must already be set before
   * this model is first used.
   */
  private static ResourceUiFactory messages = MainFrame.resources;

  /**
   * The header strings are public so that other code can refer to the same column names.
   */
  public static final String printerNameColumn = messages.getString("printerName");
  public static final String panelMsgColumn = messages.getString("panelMsg");
  public static final String statusColumn = messages.getString("status");
  public static final String ribbonminderColumn = messages.getString("ribbonminder");
  public static final String onColumn = messages.getString("on");

  private final String[] columnNames =
      {
      printerNameColumn, panelMsgColumn, statusColumn, ribbonminderColumn,
      onColumn
  };
  /**
   * Holds the caller's vector itself, not a copy, so the row count follows whatever the caller
   * adds or removes.
   */
  private Vector rows;

  public PrinterStatusTableModel(Vector data) {
    rows = data;
  }

  public int getColumnCount() {
    return columnNames.length;
  }

  public int getRowCount() {
    return rows.size();
  }

  /**
   * A row past the end, or a column outside 0 to 4, yields null instead of throwing.
   */
  public Object getValueAt(int row, int col) {
    Object value = null;

    if (row < rows.size()) {
      SupplyStatus status = (SupplyStatus) rows.elementAt(row);
      switch (col) {
        case 0:
          value = status.label;
          break;
        case 1:
          value = status.text;
          break;
        case 2:
          // The status column is computed on every read through computeState rather than taken
          // from a stored field.
          value = new Integer(status.computeState());
          break;
        case 3:
          value = status.maxLimit;
          break;
        case 4:
          value = status.present;
          break;
      }
    }

    return value;
  }

  public String getColumnName(int col) {
    return (columnNames[col]);
  }

  public Class getColumnClass(int c) {
    // The class is taken from row 0's value, so this throws when the table is empty or that cell
    // holds null.
    return (getValueAt(0, c).getClass());
  }

  /*
    Only the check-box column is editable, and only for rows whose
    level is not -1.
   */
  public boolean isCellEditable(int row, int col) {
    boolean flag;
    SupplyStatus status;

    // Unlike getValueAt, this does no bounds check on row.
    status = (SupplyStatus) rows.elementAt(row);
    // For example, column 4 on a row with level 5 gives true, while column 4 on a row with level
    // -1, or any other column, gives false.
    flag = col == 4 && status.level != -1;
    return flag;
  }

  public void setValueAt(Object value, int row, int col) {
    if (row < rows.size()) {
      SupplyStatus status = (SupplyStatus) rows.elementAt(row);
      switch (col) {
        case 0:
          status.label = (String) value;
          break;
        case 1:
          status.text = (String) value;
          break;
        case 2:
          // This writes ribbonState, but reads of column 2 come from computeState, so the written
          // value shows only through that computation.
          status.ribbonState = (Integer) value;
          break;
        case 3:
          status.maxLimit = (Integer) value;
          break;
        case 4:
          status.present = (Boolean) value;
          // After the check box changes, listeners are notified about column 3 (the ribbon-minder
          // cell) of the same row.
          fireTableCellUpdated(row, col - 1);
          break;
      }
    }
  }
}
