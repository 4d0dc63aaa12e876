/*
 * Keeps an ordered Vector of OdvPrinter controllers for an OdvPrintersFrame, one controller per
 * table row. Each controller's name, startable flag, localized state with backlog text, passed and
 * failed label counts and file name become columns 0 to 5. addPrinter builds a controller from a
 * PrinterTree unless a matching name is already listed. The row-action methods call the controller
 * at the given row and then report every row as updated. Edits to the startable column are written
 * back and followed by a save through the owner.
 */
package com.dalvivik.pma.barcodeverify;

import com.dalvivik.pma.bvfy.OdvPrinter;
import com.dalvivik.pma.bvfy.OdvPrintersFrame;
import com.dalvivik.pma.device.PrinterProperties;
import com.dalvivik.pma.pdb.PrinterTree;

import java.io.IOException;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.table.AbstractTableModel;

/**
 * This table model manages the printers which are being viewed. It uses a vector
 * to manage the associated instances of OdvPrinter.
 */
class PrinterTableModel extends AbstractTableModel {
    /**
     * Loaded from the resources array, so the column count is that array's length; getValueAt
     * fills indexes 0 to 5 and returns blank for any other index.
     */
    String[] columnNames;
    Vector printers;
    OdvPrintersFrame owner;
    int anchor = 0; // Range of newly-selected rows starts here

    /**
     * Create empty table model
     *
     */
    public PrinterTableModel(OdvPrintersFrame odv) {
        super();

        this.columnNames = OdvPrintersFrame.resources.getArray("odvTableHeaders");
        this.printers = new Vector();
        this.owner = odv;
    }

    /**
     * Add a new OdvPrinter/printer to the set.
     *
     * @param tree
     *            PrinterTree object describing the printer
     *
     */
    OdvPrinter addPrinter(PrinterTree tree, String odvName) {
        if (tree == null) {
            return (null);
        }
        final PrinterProperties  pr = tree.getPrinterProperties();
        // A name already in the table gives null and adds no row, so callers must handle null for
        // a duplicate as well as for a null tree.
        if (this.containsPrinter(pr.getName())) {
            return (null);
        }
        // The default file name follows the owner's RFID setting: printer "P1" becomes "P1.dm"
        // when RFID is allowed, and "P1.odv" otherwise.
        if (odvName == null) {
            if (this.owner.allowRfid) {
                odvName = pr.getName() + ".dm";
            }
            else {
                odvName = pr.getName() + ".odv";
            }
        }
        final OdvPrinter controller = new OdvPrinter(this.owner, pr, odvName, this.owner.allowBarcodes, this.owner.allowRfid);
        printers.addElement(controller);
        // The new controller is always appended, so the insert event covers only the last index;
        // adding a third printer fires rows 2 to 2.
        this.fireTableRowsInserted(this.printers.size() - 1, this.printers.size() - 1);
        return (controller);
    }

    boolean containsPrinter(String strName) {
        for (int n1 = 0; n1 < this.getRowCount(); n1++) {
            // Matching is left to each controller's isDuplicate, and the scan stops at the first
            // match.
            if (this.getPrinterAt(n1).isDuplicate(strName)) {
                return (true);
            }
        }
        return (false);
    }

    /**
     * Remove the Nth OdvPrinter from our vector. Cleans up any
     * resources used by this printer.
     *
     */
    void removePrinter(int row) {
        // The controller is closed before it is removed, so its resources are released while it
        // can still be reached.
        final OdvPrinter controller = (OdvPrinter) printers.elementAt(row);
        controller.close();
        printers.removeElementAt(row);
        this.fireTableRowsDeleted(row, row);
    }

    /**
     * An IOException from save is reported.
     */
    void saveAll() {
        try {
            this.owner.save();
        }
        catch (IOException e) {
            JOptionPane.showMessageDialog(null, e.toString(), null, JOptionPane.ERROR_MESSAGE);
        }
    }

    // For use by menus associated with Action buttons
    void startPrinter(int row) {
        ((OdvPrinter) printers.elementAt(row)).load();
        // All rows are reported as updated, not only the given row.
        this.fireTableRowsUpdated(0, this.getRowCount() - 1);
    }

    void stopPrinter(int row) {
        ((OdvPrinter) printers.elementAt(row)).startNow();
        this.fireTableRowsUpdated(0, this.getRowCount() - 1);
    }

    void pausePrinter(int row) {
        ((OdvPrinter) printers.elementAt(row)).startStartable();
        this.fireTableRowsUpdated(0, this.getRowCount() - 1);
    }

    void resetPrinter(int row) {
        ((OdvPrinter) printers.elementAt(row)).end();
        this.fireTableRowsUpdated(0, this.getRowCount() - 1);
    }

    boolean isStopped(int row) {
        // The state is compared with the literal "stopped", the same key that column 2 looks up in
        // the resources.
        return (((OdvPrinter) printers.elementAt(row)).getState().equals("stopped"));
    }

    void closePrinter(int row) {
        ((OdvPrinter) printers.elementAt(row)).close();
        this.fireTableRowsUpdated(0, this.getRowCount() - 1);
    }

    void clearPrinters() {
        this.printers.removeAllElements();
        this.fireTableRowsDeleted(this.printers.size() - 1, this.printers.size() - 1);
    }

    public int getRowCount() {
        return (this.printers.size());
    }

    public int getColumnCount() {
        return (this.columnNames.length);
    }

    public String getColumnName(int col) {
        return (this.columnNames[col]);
    }

    /**
     * The class comes from the cell in row 0, so at least one printer must be present; for
     * example, columns 3 and 4 give Integer.
     */
    public Class getColumnClass(int n) {
        return (this.getValueAt(0, n).getClass());
    }

    public Object getValueAt(int row, int col) {
        switch (col) {
            case 0:
                return (this.getPrinterAt(row).getName());
            case 1:
                return (this.getPrinterAt(row).getStartable());
            case 2:
                // The state is a resource key, so the displayed text is its localized form with
                // the backlog text appended.
                return (OdvPrintersFrame.resources.getString(this.getPrinterAt(row).getState()) + this.getPrinterAt(row).getBacklogText());
            case 3:
                return (new Integer(this.getPrinterAt(row).getPassedLabels()));
            case 4:
                return (new Integer(this.getPrinterAt(row).getFailedLabels()));
            case 5:
                return (this.getPrinterAt(row).getOdvFilename());
            default:
                return ("");
        }
    }

    public boolean isCellEditable(int row, int col) {
        // Column 1, the startable flag, is the only editable column.
        if (col == 1) {
            return (true);
        }
        return (false);
    }

    public void setValueAt(Object value, int row, int col) {
        boolean bAllowRename = false;

        switch (col) {
            case 0:
                break;
            case 1:
                // The editor must supply a Boolean here, or the cast throws.
                this.getPrinterAt(row).setStartable((Boolean) value);
                bAllowRename = true;
                break;
            case 2:
                break;

            case 5:
                this.getPrinterAt(row).setOdvFilename((String) value);
                bAllowRename = true;
                break;
        }
        // Every row is reported as updated, even for columns 0 and 2, whose edits are ignored.
        this.fireTableRowsUpdated(0, this.getRowCount() - 1);
        if (bAllowRename) {
            this.saveAll();
        }
    }

    /**
     * Public function to get data about ith element in the vector of
     * printers.
     *
     */
    public OdvPrinter getPrinterAt(int n) {
        return ((OdvPrinter) printers.elementAt(n));
    }
}
