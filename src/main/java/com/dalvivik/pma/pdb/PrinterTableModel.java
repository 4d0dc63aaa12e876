package com.dalvivik.pma.pdb;

import java.util.Vector;

import javax.swing.table.AbstractTableModel;

import com.dalvivik.pma.products.ProductFrame;
import com.dalvivik.pma.util.MessageBundle;

/**
 * A five-column view over a shared vector of LedState rows; edits write straight into those
 * objects.
 */
class PrinterTableModel extends AbstractTableModel {
    private static MessageBundle messages = ProductFrame.resources;
    public static final String printerNameHeader = messages.getLabel("printerName");
    public static final String panelMsgHeader = messages.getLabel("panelMsg");
    public static final String statusHeader = messages.getLabel("status");
    public static final String ribbonminderHeader = messages.getLabel("ribbonminder");
    public static final String onHeader = messages.getLabel("on");
    private final String[] columnNames;
    private Vector rows;

    public PrinterTableModel(Vector vector) {
        this.columnNames = new String[]{printerNameHeader, panelMsgHeader, statusHeader, ribbonminderHeader, onHeader};
        this.rows = vector;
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
    public Object getValueAt(int n2, int n3) {
        Object object = null;
        // Rows past the end return null instead of throwing; unknown columns also give null.
        if (n2 < this.rows.size()) {
            LedState ledState = (LedState)this.rows.elementAt(n2);
            switch (n3) {
                case 0: {
                    object = ledState.printerName;
                    break;
                }
                case 1: {
                    object = ledState.statusText;
                    break;
                }
                case 2: {
                    object = new Integer(ledState.getLedState());
                    break;
                }
                case 3: {
                    object = ledState.errorThreshold;
                    break;
                }
                case 4: {
                    object = ledState.offlineFlag;
                    break;
                }
            }
        }
        return object;
    }

    @Override
    public String getColumnName(int n2) {
        return this.columnNames[n2];
    }

    @Override
    public Class getColumnClass(int n2) {
        // The type comes from row 0, so this throws on an empty table or when a row 0 value is
        // null.
        return this.getValueAt(0, n2).getClass();
    }

    @Override
    public boolean isCellEditable(int n2, int n3) {
        LedState ledState = (LedState)this.rows.elementAt(n2);
        // Only the "on" column can be edited, and not while lastState is -1.
        return n3 == 4 && ledState.lastState != -1;
    }

    @Override
    public void setValueAt(Object object, int n2, int n3) {
        if (n2 < this.rows.size()) {
            LedState ledState = (LedState)this.rows.elementAt(n2);
            switch (n3) {
                case 0: {
                    ledState.printerName = (String)object;
                    break;
                }
                case 1: {
                    ledState.statusText = (String)object;
                    break;
                }
                case 2: {
                    // Each cast throws if the value has the wrong type for its column.
                    ledState.ledState = (Integer)object;
                    break;
                }
                case 3: {
                    ledState.errorThreshold = (Integer)object;
                    break;
                }
                case 4: {
                    ledState.offlineFlag = (Boolean)object;
                    // the "on" flag changes how the ribbon column is drawn
                    this.fireTableCellUpdated(n2, n3 - 1);
                    break;
                }
            }
        }
    }

}
