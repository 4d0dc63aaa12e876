/*
 * Backs the printer table. Each row is a LabelVerifier built from one printer's settings, and the
 * six columns show name, running state, status text with backlog, pass count, fail count and
 * address text, under headers read from the odvTableHeaders resource array. The row commands call
 * one lifecycle method on the chosen verifier and then tell the table to repaint every row. Edits
 * to the running or address column go straight to the verifier and are then persisted through the
 * frame's save method; an IOException from that save is shown in an error dialog.
 */
package com.dalvivik.pma.barcodeverify;

import com.dalvivik.pma.status.PrinterSettings;
import com.dalvivik.pma.printerdb.PrinterTree;

import java.io.IOException;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.table.AbstractTableModel;

class PrinterTableModel extends AbstractTableModel {

   
    public PrinterTableModel(OdvPrintersFrame barcodeprintersframe) {
        super();
        columnNames = OdvPrintersFrame.resources.getStringArray("odvTableHeaders");
        rows = new Vector();
        cursor = 0;
        frame = barcodeprintersframe;
    }

    /**
     * Returns null and adds nothing when printer2 is null or a row already has that printer name.
     * A null s is replaced by the printer name plus ".dm" when the frame allows RFID, otherwise
     * ".odv", so a printer named Line3 gets Line3.odv.
     */
    LabelVerifier addPrinter(PrinterTree printer2, String s) {
        if (printer2 == null) {
            return null;
        }
        PrinterSettings printer1 = printer2.getPrinterProperties();
        if (containsPrinter(printer1.getPrinterName())) {
            return null;
        }
        if (s == null) {
            if (frame.allowRfid) {
                s = (new StringBuffer()).append(printer1.getPrinterName()).append(".dm").toString();
            } else {
                s = (new StringBuffer()).append(printer1.getPrinterName()).append(".odv").toString();
            }
        }
        LabelVerifier labelverifier = new LabelVerifier(((OdvPrintersFrame)(frame)), printer1, s, frame.allowBarcodes,
                frame.allowRfid);
        rows.addElement(labelverifier);
        // The row is appended, so its index is the new size minus one.
        fireTableRowsInserted(rows.size() - 1, rows.size() - 1);
        return labelverifier;
    }

    boolean containsPrinter(String s) {
        for (int i = 0; i < getRowCount(); i++) {
            if (getPrinter(i).isPrinterNamed(s)) {
                return true;
            }
        }
        return false;
    }

    void removeRow(int i) {
        ((LabelVerifier) rows.elementAt(i)).shutdown();
        rows.removeElementAt(i);
        // Notifies the index of the row actually removed.
        fireTableRowsDeleted(i, i);
    }

    void saveFile() {
        try {
            frame.save();
        } catch (IOException ioexception) {
            JOptionPane.showMessageDialog(null, ioexception.toString(), null, JOptionPane.ERROR_MESSAGE);
        }
    }

    void resetRow(int i) {
        ((LabelVerifier) rows.elementAt(i)).startLoad();
        fireTableRowsUpdated(0, getRowCount() - 1);
    }

    void refreshRow(int i) {
        ((LabelVerifier) rows.elementAt(i)).reconnect();
        fireTableRowsUpdated(0, getRowCount() - 1);
    }

    void processRow(int i) {
        ((LabelVerifier) rows.elementAt(i)).restartConnection();
        fireTableRowsUpdated(0, getRowCount() - 1);
    }
    
    void runRow(int i) {
        ((LabelVerifier) rows.elementAt(i)).stopVerify();
        fireTableRowsUpdated(0, getRowCount() - 1);
    }

    boolean isStopped(int i) {
        // status is compared by calling equals on the stored object, so it must be non-null.
        Object obj = ((LabelVerifier) rows.elementAt(i)).status;
        return obj.equals("stopped");
    }

    void stopRow(int i) {
        ((LabelVerifier) rows.elementAt(i)).shutdown();
        fireTableRowsUpdated(0, getRowCount() - 1);
    }

    void removeAllRows() {
        rows.removeAllElements();
        fireTableRowsDeleted(rows.size() - 1, rows.size() - 1);
    }

    public int getRowCount() {
        return rows.size();
    }

    public int getColumnCount() {
        return columnNames.length;
    }

    public String getColumnName(int i) {
        return columnNames[i];
    }

    public Class getColumnClass(int i) {
        // The class comes from the value in row 0, so this needs at least one row.
        return getValueAt(0, i).getClass();
    }

    public Object getValueAt(int i, int j) {
        // Any column past 5 gets an empty string. Column 2 joins the resource text looked up by
        // the status key with the backlog text.
        switch(j) {
        case 0:
            return getPrinter(i).getPrinterName();

        case 1:
            return getPrinter(i).isRunning();

        case 2:
            StringBuffer stringbuffer = new StringBuffer();
            stringbuffer.append(OdvPrintersFrame.resources.getString(getPrinter(i).getStatus()));
            stringbuffer.append(getPrinter(i).getBacklogText());
            return stringbuffer.toString();

        case 3:
            return new Integer(getPrinter(i).getPassCount());

        case 4:
            return new Integer(getPrinter(i).getFailCount());

        case 5:
            return getPrinter(i).getAddressText();
        }
        return "";
    }

    public boolean isCellEditable(int i, int j) {
        if (j == 1) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Only columns 1 and 5 change the verifier and trigger a save; any other column just repaints
     * the rows. Column 5 is handled here even though isCellEditable lets the table edit only
     * column 1.
     */
    public void setValueAt(Object obj, int i, int j) {
        boolean flag = false;
        switch(j) {
        case 1:
            getPrinter(i).setRunning((Boolean) obj);
            flag = true;
            break;

        case 5:
            getPrinter(i).setAddress((String) obj);
            flag = true;
            break;

        }
        fireTableRowsUpdated(0, getRowCount() - 1);
        if (flag) {
            saveFile();
        }
    }

    public LabelVerifier getPrinter(int i) {
        return (LabelVerifier) rows.elementAt(i);
    }

    String columnNames[];
    Vector rows;
    OdvPrintersFrame frame;
    
    int cursor;
}
