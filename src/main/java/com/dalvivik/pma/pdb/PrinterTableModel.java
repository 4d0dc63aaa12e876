/*
 * Swing table model that shows a Vector of LedState rows in five columns: printer name, panel
 * message, status, ribbon value and the on flag. Header texts come from ProductFrame.resources
 * when the class loads. Reads and writes go straight to the LedState objects in the Vector, so the
 * table reflects changes made elsewhere to that same Vector. Only the on column is editable, and
 * only for rows whose lastState is not -1.
 */
package com.dalvivik.pma.pdb;

import java.util.Vector;

import javax.swing.table.AbstractTableModel;

import com.dalvivik.pma.products.ProductFrame;
import com.dalvivik.pma.util.MessageBundle;

class PrinterTableModel extends AbstractTableModel {
    private static MessageBundle messages = ProductFrame.resources;
    public static final String printerNameHeader = messages.getLabel("printerName");
    public static final String panelMsgHeader = messages.getLabel("panelMsg");
    public static final String statusHeader = messages.getLabel("status");
    public static final String ribbonminderHeader = messages.getLabel("ribbonminder");
    public static final String onHeader = messages.getLabel("on");
    private final String[] columnNames;
    private Vector rows;

    /**
     * Keeps the given Vector itself as the row list, so rows added to or removed from it change
     * what the table shows.
     */
    public PrinterTableModel(Vector ledStates) {
        this.columnNames = new String[]{printerNameHeader, panelMsgHeader, statusHeader, ribbonminderHeader, onHeader};
        this.rows = ledStates;
    }

    @Override
    public int getColumnCount() {
        return this.columnNames.length;
    }

    @Override
    public int getRowCount() {
        return this.rows.size();
    }

    @Override
    public Object getValueAt(int row, int column) {
        Object value = null;
        // A row past the end, or a column outside 0..4, yields null instead of throwing.
        if (row < this.rows.size()) {
            LedState ledState = (LedState)this.rows.elementAt(row);
            switch (column) {
                case 0: {
                    value = ledState.printerName;
                    break;
                }
                case 1: {
                    value = ledState.statusText;
                    break;
                }
                case 2: {
                    // Column 2 shows the value computed by getLedState(), boxed, while setValueAt
                    // writes the ledState field directly.
                    value = new Integer(ledState.getLedState());
                    break;
                }
                case 3: {
                    value = ledState.errorThreshold;
                    break;
                }
                case 4: {
                    value = ledState.offlineFlag;
                    break;
                }
            }
        }
        return value;
    }

    @Override
    public String getColumnName(int column) {
        return this.columnNames[column];
    }

    @Override
    public Class getColumnClass(int column) {
        // Reports the runtime class of row 0's value in that column, and JTable picks the renderer
        // and editor for the column by that class.
        return this.getValueAt(0, column).getClass();
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        LedState ledState = (LedState)this.rows.elementAt(row);
        // This gates the editor to column 4, and setValueAt is where the edited value then lands.
        return column == 4 && ledState.lastState != -1;
    }

    @Override
    public void setValueAt(Object value, int row, int column) {
        // Rows out of range are ignored, and the value must already have the type the column's
        // field takes, or the cast throws ClassCastException.
        if (row < this.rows.size()) {
            LedState ledState = (LedState)this.rows.elementAt(row);
            switch (column) {
                case 0: {
                    ledState.printerName = (String)value;
                    break;
                }
                case 1: {
                    ledState.statusText = (String)value;
                    break;
                }
                case 2: {
                    ledState.ledState = (Integer)value;
                    break;
                }
                case 3: {
                    ledState.errorThreshold = (Integer)value;
                    break;
                }
                case 4: {
                    ledState.offlineFlag = (Boolean)value;
                    // the "on" flag changes how the ribbon column is drawn
                    this.fireTableCellUpdated(row, column - 1);
                    break;
                }
            }
        }
    }

}
