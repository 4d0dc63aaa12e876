/*
 * Table model that keeps a Vector of OdvPrinter objects, one per row, and turns row actions from
 * OdvPrintersFrame into calls on those printers. add builds the printer for a tree node, choosing
 * its history file name, and appends a row. The other row actions call the matching OdvPrinter
 * method and then fire an update over every row, because the state column may change. Edits to the
 * startable flag or the file name are saved through the frame.
 */
package com.dalvivik.pma.bvfy;

import com.dalvivik.pma.device.PrinterProperties;
import com.dalvivik.pma.pdb.PrinterTree;
import com.dalvivik.pma.products.ProductFrame;
import com.dalvivik.pma.products.ProductPreferences;

import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;

/* This class extends AbstractTableModel
 * displays the table of OADV printers 
 * connected to PPM 
 */
class OdvTableModel
    extends AbstractTableModel {
  String[] headers = OdvPrintersFrame.resources.getArray("odvTableHeaders");
  Vector printers = new Vector();
  OdvPrintersFrame frame;
  int extDbCtr = 0;
  boolean useDailyODVFile = false;
  /**
   * Holds the name chosen by the most recent add; each later add overwrites it.
   */
  String odvFileName = "";

  public OdvTableModel(OdvPrintersFrame frame) {
    this.frame = frame;
  }

  /**
   * Returns null and adds nothing for a null node or for a printer name already in the table.
   */
  OdvPrinter add(PrinterTree printerNode, String historyfile) {
    if (printerNode == null) {
      return null;
    }
    PrinterProperties props = printerNode.getPrinterProperties();
    if (isDuplicate(props.getName())) {
      return null;
    }
    //create a date based id string to append to the odv file name
    ProductPreferences prefs = ProductFrame.getPreferences();
    String idStr = "";
    // With option 1, a per-day file is used: the suffix is "_" plus the current date formatted as
    // yyyyMMdd, and any history file passed in is discarded. For example, printer Line1 with RFID
    // allowed gets Line1_, then the eight date digits, then ".dm".
    if (prefs.odvDMoption == 1) {
      DateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
      java.util.Date date = new java.util.Date();
      idStr = "_" + dateFormat.format(date);
      historyfile = null;
    }
    // default file name is based on printer name
    if (historyfile == null) {
      if (frame.allowRfid) {
        historyfile = props.getName() + idStr + ".dm";
      } else {
        historyfile = props.getName() + idStr + ".odv";
      }
    }
    odvFileName = historyfile;

    OdvPrinter printer = new OdvPrinter(frame, props, historyfile,
                                        frame.allowBarcodes, frame.allowRfid);
    printers.addElement(printer);
    fireTableRowsInserted(printers.size() - 1, printers.size() - 1);

    return printer;
  }

  boolean isDuplicate(String name) {
    for (int i = 0; i < getRowCount(); i++) {
      if (get(i).isDuplicate(name)) {
        return true;
      }
    }
    return false;
  }

  void remove(int indx) {
    ((OdvPrinter) printers.elementAt(indx)).close();
    printers.removeElementAt(indx);
    fireTableRowsDeleted(indx, indx);
  }

  void saveSettings() {
    // An IOException from saving is ignored, so a failed save keeps the change in the table and
    // shows no message.
    try {
      frame.save();
    } catch (IOException e) {}
  }

  void load(int indx) {
    ( (OdvPrinter) printers.elementAt(indx)).load();
    fireTableRowsUpdated(0, getRowCount() - 1);
  }

  void start(int indx) {
    ( (OdvPrinter) printers.elementAt(indx)).startNow();
    fireTableRowsUpdated(0, getRowCount() - 1);
  }

  void startStartable(int indx) {
    ( (OdvPrinter) printers.elementAt(indx)).startStartable();
    fireTableRowsUpdated(0, getRowCount() - 1);
  }
  
  void end(int indx) {
    ( (OdvPrinter) printers.elementAt(indx)).end();
    fireTableRowsUpdated(0, getRowCount() - 1);
  }

  boolean isClosed(int indx) {
    // True only when the printer's state string is exactly "closed".
    return ( (OdvPrinter) printers.elementAt(indx)).state.equals("closed");
  }

  void disconnect(int indx) {
    ( (OdvPrinter) printers.elementAt(indx)).close();
    fireTableRowsUpdated(0, getRowCount() - 1);
  }

  void removeAll() {
    printers.removeAllElements();
    fireTableRowsDeleted(printers.size() - 1, printers.size() - 1);
  }

  public int getRowCount() {
    return printers.size();
  }

  public int getColumnCount() {
    return headers.length;
  }

  public String getColumnName(int c) {
    return headers[c];
  }

  //returns the class of the object whose row contents matches the col index
  public Class getColumnClass(int c) {
    // The class is taken from the value in row 0, so the table must hold at least one printer when
    // this is called.
    return getValueAt(0, c).getClass(); // e.g. String, Boolean, Integer
  }

  public Object getValueAt(int row, int column) {
    switch (column) {
      case 0:
        return get(row).getName();
      case 1:
        return get(row).getStartable();
      case 2:
        // Shows the localized label for the printer's state, followed by its backlog text.
        return (OdvPrintersFrame.resources.getLabel(get(row).getState()) +
            get(row).getBacklogText());
      case 3:
        return new Integer(get(row).getPassedLabels());
      case 4:
        return new Integer(get(row).getFailedLabels());
      case 5:
        return (get(row).getOdvFilename());

      default:
        return "";
    }
  }

  public boolean isCellEditable(int row, int col) {
    // Only the startable column can be edited from the table; the file name column changes only
    // through direct setValueAt calls.
    if (col == 1) {
      return true;
    }
    return false;
  }

  public void setValueAt(Object value, int row, int column) {
    boolean update = false;
    switch (column) {
      case 1:
        // The startable flag changes only in the stopped, connecting, collecting or error states;
        // in any other state the edit is dropped and nothing is saved.
        if (get(row).getState().equals("stopped") || get(row).getState().equals(
            "connecting") ||
            get(row).getState().equals("collecting") ||
            get(row).getState().equals("error")) {
          get(row).setStartable( ( (Boolean) value).booleanValue());
          update = true;
        }
        break;
      case 5://odvFilename
        get(row).setOdvFilename( (String) value);
        update = true;
        break;
      default:
        break;
    }
    // Fired even when nothing changed, so the view redraws the old value.
    fireTableRowsUpdated(0, getRowCount() - 1);
    if (update) {
      saveSettings();
    }
  }

  public OdvPrinter get(int indx) {
    return (OdvPrinter) printers.elementAt(indx);
  }

  /**
   * Matches by printer name and returns the first matching row; when no name matches, the result
   * is 0, the same as a match on row 0.
   */
  public int findPrinterIndex(PrinterTree node) {
    int index = 0;
    for (int i = 0; i < printers.size(); i++) {
      if (node.getPrinterName().equals( ( (OdvPrinter) printers.get(i)).getName())) {
        index = i;
        break;
      }
    }
    return index;
  }
}
