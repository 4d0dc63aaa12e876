/*
 * Holds the OdvPrinter sessions listed in OdvPrintersFrame's printer table, one session per row in
 * a Vector. addPrinter creates a session from a printer tree entry unless its name is already
 * listed. The row actions call one session method and then refresh every row. Edits to the
 * startable flag or the file name update the session and, when accepted, are saved through the
 * frame.
 */
package com.dalvivik.pma.barcodeverify;

import com.dalvivik.pma.bvfy.OdvPrinter;
import com.dalvivik.pma.bvfy.OdvPrintersFrame;

import com.dalvivik.pma.pdb.PrinterTree;
import com.dalvivik.pma.device.PrinterProperties;

import java.io.IOException;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;

/**
* Stores all relevant table information.
*/
class PrinterListModel extends AbstractTableModel {
  /**
   * Header strings come from OdvPrintersFrame's shared resources; their number sets the column
   * count.
   */
  String[] headers = OdvPrintersFrame.resources.getArray("odvTableHeaders");
  Vector rows = new Vector();
  OdvPrintersFrame frame;

  /** Default to first row.*/
  int selectedRow = 0;

  public PrinterListModel(OdvPrintersFrame frame) {
    this.frame = frame;
  }

  /**
  Add the printer to the list.
  */
  OdvPrinter addPrinter(PrinterTree pt, String outputFile) {
    // A null tree, or a printer name that isDuplicate matches in any listed session, gives null
    // and adds nothing. Without a file name one is made from the printer name: printer Line1 gives
    // Line1.odv, or Line1.dm when the frame allows RFID.
    if (pt == null) return null;

    PrinterProperties prop = pt.getPrinterProperties();
    if (hasPrinter(prop.getName())) return null;

    // create a default file giving the printer name
    if (outputFile == null) {
      if (frame.allowRfid == false)
        outputFile = prop.getName() + ".odv";
      else
        outputFile = prop.getName() + ".dm";
    }

    OdvPrinter bvs = new OdvPrinter(frame, prop, outputFile,
      frame.allowBarcodes, frame.allowRfid);
    // The new session is appended, so its row index is the old size.
    rows.addElement(bvs);
    fireTableRowsInserted(rows.size() - 1, rows.size() - 1);
    return bvs;
  }

  /**
  @return true if a listed printer matches the key.
  */
  boolean hasPrinter(String key) {
    for (int i = 0; i < getRowCount(); i++) {
      if (getPrinter(i).isDuplicate(key)) return true;
    }
    return false;
  }

  void removeRow(int row) {
    // The session is closed before it leaves the list.
    OdvPrinter session = (OdvPrinter) rows.elementAt(row);
    session.close();
    rows.removeElementAt(row);
    fireTableRowsDeleted(rows.size() - 1, rows.size() - 1);
  }

  /** update the configuration file. */
  void saveAll() {
    // A failed save is ignored.
    try {
      frame.save();
    }
    catch (IOException ex) {
    }
  }

  void startPrinter(int row) {
    ((OdvPrinter) rows.elementAt(row)).load();
    // A change to one session refreshes every row, since column 2 shows each session's state.
    fireTableRowsUpdated(0, getRowCount() - 1);
  }

  void resetPrinter(int row) {
    ((OdvPrinter) rows.elementAt(row)).startNow();
    fireTableRowsUpdated(0, getRowCount() - 1);
  }

  void refreshPrinter(int row) {
    ((OdvPrinter) rows.elementAt(row)).startStartable();
    fireTableRowsUpdated(0, getRowCount() - 1);
  }

  void runPrinter(int row) {
    ((OdvPrinter) rows.elementAt(row)).end();
    fireTableRowsUpdated(0, getRowCount() - 1);
  }

  boolean isClosed(int row) {
    // States are compared as plain strings, such as closed here and stopped, connecting,
    // collecting or error in setValueAt.
    return ((OdvPrinter) rows.elementAt(row)).getState().equals("closed");
  }

  void openPrinter(int row) {
    ((OdvPrinter) rows.elementAt(row)).close();
    fireTableRowsUpdated(0, getRowCount() - 1);
  }

  /** remove all the rows. */
  void clearAll() {
    rows.removeAllElements();
    fireTableRowsDeleted(rows.size() - 1, rows.size() - 1);
  }

  public int getRowCount() {
    return rows.size();
  }

  public int getColumnCount() {
    return headers.length;
  }

  /**
  * Return the same column headers for each model.
  */
  public String getColumnName(int col) {
    return headers[col];
  }

  public Class getColumnClass(int col) {
    return getValueAt(0, col).getClass();
  }

  /** model pattern methods, implement the table events */
  public Object getValueAt(int row, int col) {
    // Columns are the name, the startable flag, the translated state plus backlog text, the passed
    // and failed label counts as Integer, and the file name.
    switch (col) {
      case 0: {
        return getPrinter(row).getName();
      }
      case 1: {
        return getPrinter(row).getStartable();
      }
      case 2: {
        return OdvPrintersFrame.resources.getString(getPrinter(row).getState()) + getPrinter(row).getBacklogText();
      }
      case 3: {
        return new Integer(getPrinter(row).getPassedLabels());
      }
      case 4: {
        return new Integer(getPrinter(row).getFailedLabels());
      }
      case 5: {
        return getPrinter(row).getOdvFilename();
      }
      default: return "";
    }
  }

  /** allow editing only in the second column. */
  public boolean isCellEditable(int row, int col) {
    // Only the startable flag can be edited from the table; setValueAt also accepts column 5 when
    // it is called directly.
    if (col == 1) return true;
    return false;
  }

  public void setValueAt(Object value, int row, int col) {
    // if success write to configuration file
    boolean success = false;
    OdvPrinter session;

    switch (col) {
      case 1: {
        session = getPrinter(row);
        // The startable flag changes only while the session is stopped, connecting, collecting or
        // in error; otherwise the edit is dropped and nothing is saved, though all rows are still
        // refreshed.
        if (session.getState().equals("stopped")
          || session.getState().equals("connecting")
          || session.getState().equals("collecting")
          || session.getState().equals("error")) {

          session.setStartable( (Boolean) value);
          success = true;
        }
        break;
      }
      case 5: {
        session = getPrinter(row);
        session.setOdvFilename( (String) value);
        success = true;
        break;
      }
    }

    fireTableRowsUpdated(0, getRowCount() - 1);

    // Only accepted edits are written to the configuration file, through saveAll.
    if (success) saveAll();
  }

  public OdvPrinter getPrinter(int row) {
    return (OdvPrinter) rows.elementAt(row);
  }
}
