package com.dalvivik.pma.barcodeverify;

import com.dalvivik.pma.bvfy.OdvPrintersFrame;

import com.dalvivik.pma.pdb.PrinterTree;
import com.dalvivik.pma.printer.PrinterProperties;

import java.io.IOException;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;

/**
* Stores all relevant table information.
*/
class PrinterListModel extends AbstractTableModel {
  String[] headers = OdvPrintersFrame.resources.getStringArray("odvTableHeaders");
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
  BarcodeVerifier addPrinter(PrinterTree pt, String outputFile) {
    if (pt == null) return null;

    PrinterProperties prop = pt.getPrinterProperties();
    // Printers already in the list are ignored, so adding one twice returns null.
    if (hasPrinter(prop.getPrinterName())) return null;

    // create a default file giving the printer name
    if (outputFile == null) {
      // Without an output file, the name is built from the printer name, with .dm in RFID mode and
      // .odv otherwise.
      if (frame.allowRfid == false)
        outputFile = prop.getPrinterName() + ".odv";
      else
        outputFile = prop.getPrinterName() + ".dm";
    }

    BarcodeVerifier bvs = new BarcodeVerifier(frame, prop, outputFile,
      frame.allowBarcodes, frame.allowRfid);
    rows.addElement(bvs);
    fireTableRowsInserted(rows.size() - 1, rows.size() - 1);
    return bvs;
  }

  /**
  @return true if a listed printer matches the key.
  */
  boolean hasPrinter(String key) {
    for (int i = 0; i < getRowCount(); i++) {
      if (getPrinter(i).matchesTarget(key)) return true;
    }
    return false;
  }

  void removeRow(int row) {
    BarcodeVerifier session = (BarcodeVerifier) rows.elementAt(row);
    session.close();
    rows.removeElementAt(row);
    // The deleted-rows event uses the new last index rather than the removed row, and gives -1
    // when the list becomes empty.
    fireTableRowsDeleted(rows.size() - 1, rows.size() - 1);
  }

  /** update the configuration file. */
  void saveAll() {
    try {
      frame.save();
    }
    catch (IOException ex) {
    }
  }

  void startPrinter(int row) {
    ((BarcodeVerifier) rows.elementAt(row)).start2();
    fireTableRowsUpdated(0, getRowCount() - 1);
  }

  void resetPrinter(int row) {
    ((BarcodeVerifier) rows.elementAt(row)).reconnectAsync();
    fireTableRowsUpdated(0, getRowCount() - 1);
  }

  void refreshPrinter(int row) {
    ((BarcodeVerifier) rows.elementAt(row)).reconnectIfCollecting();
    fireTableRowsUpdated(0, getRowCount() - 1);
  }

  void runPrinter(int row) {
    ((BarcodeVerifier) rows.elementAt(row)).halt();
    fireTableRowsUpdated(0, getRowCount() - 1);
  }

  boolean isClosed(int row) {
    // A closed session is recognised only by the exact status string "closed".
    return ((BarcodeVerifier) rows.elementAt(row)).status.equals("closed");
  }

  void openPrinter(int row) {
    ((BarcodeVerifier) rows.elementAt(row)).close();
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
    // Column classes come from row 0, so an empty list throws here.
    return getValueAt(0, col).getClass();
  }

  /** model pattern methods, implement the table events */
  public Object getValueAt(int row, int col) {
    switch (col) {
      case 0: {
        return getPrinter(row).getTargetId();
      }
      case 1: {
        return getPrinter(row).getCollecting();
      }
      case 2: {
        return OdvPrintersFrame.resources.getString(getPrinter(row).getStatus()) + getPrinter(row).getBacklogNote();
      }
      case 3: {
        return new Integer(getPrinter(row).getPassCount());
      }
      case 4: {
        return new Integer(getPrinter(row).getFailCount());
      }
      case 5: {
        return getPrinter(row).getDatabaseName();
      }
      default: return "";
    }
  }

  /** allow editing only in the second column. */
  public boolean isCellEditable(int row, int col) {
    if (col == 1) return true;
    return false;
  }

  public void setValueAt(Object value, int row, int col) {
    // if success write to configuration file
    boolean success = false;
    BarcodeVerifier session;

    switch (col) {
      case 1: {
        session = getPrinter(row);
        // Collecting can be toggled only in these four states; in any other state the edit is
        // ignored and nothing is saved.
        if (session.getStatus().equals("stopped")
          || session.getStatus().equals("connecting")
          || session.getStatus().equals("collecting")
          || session.getStatus().equals("error")) {

          session.setCollecting( (Boolean) value);
          success = true;
        }
        break;
      }
      case 5: {
        session = getPrinter(row);
        session.setDatabaseName( (String) value);
        success = true;
        break;
      }
    }

    fireTableRowsUpdated(0, getRowCount() - 1);

    // Only an accepted edit writes the configuration; an IOException from saving is ignored.
    if (success) saveAll();
  }

  public BarcodeVerifier getPrinter(int row) {
    return (BarcodeVerifier) rows.elementAt(row);
  }
}
