/*
 * Adapts a Vector of LedStatus rows to a five-column Swing table: printer name, panel message,
 * computed status, ribbon limit and the on flag. The column headings come from the message bundle.
 * Reads and writes go straight to the LedStatus objects. Only the on column is editable, and only
 * for rows whose level is not -1. Changing it also signals an update of the ribbon cell beside it.
 */
package com.dalvivik.pma.pdb;

import java.util.Vector;

import javax.swing.table.AbstractTableModel;

import com.dalvivik.pma.file.MessageBundle;
import com.dalvivik.pma.products.ProductFrame;

class PrinterStatusTableModel extends AbstractTableModel {

    private static MessageBundle bundle=ProductFrame.resources;
    public final static String printerNameKey=bundle.getText("printerName");
    public final static String panelMsgKey=bundle.getText("panelMsg");
    public final static String statusKey=bundle.getText("status");
    public final static String ribbonminderKey=bundle.getText("ribbonminder");
    public final static String onKey=bundle.getText("on");


    /**
     * This order must match the column cases in getValueAt and setValueAt.
     */
    private final String[] columnNames = {printerNameKey,
                                          panelMsgKey,
                                          statusKey,
                                          ribbonminderKey,
                                          onKey};

    private Vector rows;

    /**
     * Constructs a <code>PrinterStatusTableModel</code> for the given rows.
     *
     * @param rows The <code>Vector</code> of printers.
     */
    public PrinterStatusTableModel(Vector rows) {
        this.rows=rows;
    }

    public int getColumnCount() {
        return columnNames.length;
    }

    public int getRowCount() {
        return rows.size();
    }

    public Object getValueAt(int row, int column) {
        Object toReturn=null;
        // Rows at or past the end yield null instead of an exception.
        if (row<rows.size()) {
            LedStatus led=(LedStatus) rows.elementAt(row);
            switch(column) {
                case 0:
                    toReturn=led.label;
                break;
                case 1:
                    toReturn=led.key;
                break;
                case 2:
                    // Status is recomputed by computeStatus on every read, not taken from a stored
                    // field.
                    toReturn=new Integer(led.computeStatus());
                break;
                case 3:
                    toReturn=led.highLimit;
                break;
                case 4:
                    toReturn=led.flag;
                break;
            }
        }
        return toReturn;
    }

    public String getColumnName(int column) {
            return columnNames[column];
    }

    public Class getColumnClass(int column) {
                // The class is taken from row 0's value; with no rows getValueAt returns null, so
                // this call needs at least one row and a non-null value.
                return getValueAt(0,column).getClass();
  }

  public boolean isCellEditable(int row, int column) {
    LedStatus led=(LedStatus) rows.elementAt(row);

    // Level -1 rows keep their on flag read-only.
    if (column==4 && led.level!=-1)
      return true;

    return false;
  }

  public void setValueAt(Object aValue, int row, int column) {
    if (row<rows.size()) {
      LedStatus led=(LedStatus) rows.elementAt(row);
      switch(column) {
        case 0:
          led.label=(String) aValue;
        break;
        case 1:
          led.key=(String) aValue;
        break;
        case 2:
          led.status=((Integer) aValue).intValue();
        break;
        case 3:
          led.highLimit=((Integer) aValue).intValue();
        break;
        case 4:
          led.flag=((Boolean) aValue).booleanValue();
          // Also fires an update for column 3, the ribbonminder cell to its left, whose display
          // can depend on the flag.
          fireTableCellUpdated(row, column-1);
        break;
      }
    }
  }
}
