/*
 * Table model listing monitored printers, one OdvPrinter per row, in a Vector this model owns. The
 * OdvPrintersFrame supplies the headers through its static resources and the allowBarcodes and
 * allowRfid flags used when entries are created. Row operations call the chosen OdvPrinter and
 * then fire an update for every row so the state and count columns redraw. Editing the startable
 * flag or the filename column triggers frame.save through saveAll.
 */
package com.dalvivik.pma.barcode;

import com.dalvivik.pma.bvfy.OdvPrinter;
import com.dalvivik.pma.bvfy.OdvPrintersFrame;
import com.dalvivik.pma.device.PrinterProperties;
import com.dalvivik.pma.pdb.PrinterTree;

import java.io.IOException;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;

/*****************************************************************************
 * table of the monitored printers and their verifiers
 */
class OdvPrintersTableModel
    extends AbstractTableModel {
  /**
   * Read once when the model is built, so the frame's static resources must be loaded first. The
   * column count follows this array, while getValueAt serves columns 0 to 5 and returns "" for any
   * other.
   */
  String[] headers = OdvPrintersFrame.resources.getArray("odvTableHeaders");
  Vector entries;

  OdvPrintersFrame frame;

  int unusedCount = 0;

  /***************************************************************************
   * @param frame the owning printers frame
   */
  public OdvPrintersTableModel(OdvPrintersFrame frame) {
    this.entries = new Vector();
    this.frame = frame;
  }

  OdvPrinter addPrinter(PrinterTree root, String tempFileName) {
      // Returns null for a null tree or a name already listed. Without a file name the default is
      // the printer name plus ".dm" when the frame allows RFID, otherwise ".odv"; "Line1" becomes
      // "Line1.dm". The new entry is appended and only its row is announced.
      if (root == null) {
          return null;
      };
      PrinterProperties config = root.getPrinterProperties();
      if (hasPrinter(config.getName())) {
          return null;
      };
      if (tempFileName == null) {
      if (frame.allowRfid) {
          tempFileName = config.getName() + ".dm";
      }
      else {
          tempFileName = config.getName() + ".odv";
      }
      }
      final OdvPrinter entry = new OdvPrinter(this.frame,
                                                        config, tempFileName, frame.allowBarcodes, frame.allowRfid );
      entries.addElement(entry);
      fireTableRowsInserted(entries.size() - 1, entries.size() - 1);
      return entry;
  }

  boolean hasPrinter(String printer) {
    for (int i = 0; i < getRowCount(); i++) {
      // Duplicate detection is left to each entry's isDuplicate.
      if (getPrinter(i).isDuplicate(printer)) {
        return true;
      }
    }
    return false;
  }

  void removePrinter(int row) {
      ( (OdvPrinter) entries.elementAt(row)).close();
      entries.removeElementAt(row);
      fireTableRowsDeleted(entries.size() - 1,
                           entries.size() - 1);
  }

  void saveAll() {
    try {
      // An IOException from save is discarded.
      frame.save();
    }
    catch (IOException e) {
    }
  }

  void startPrinter(int row) {
      ( (OdvPrinter) entries.elementAt(row)).load();
      fireTableRowsUpdated(0,
                           getRowCount() - 1);
  }

  void stopPrinter(int row) {
      ( (OdvPrinter) entries.elementAt(row)).startNow();
      fireTableRowsUpdated(0,
                           getRowCount() - 1);
  }

  void disconnectPrinter(int row) {
    ( (OdvPrinter) entries.elementAt(row)).startStartable();
    fireTableRowsUpdated(0,
                         getRowCount() - 1);
}

void closePrinter(int row) {
    ( (OdvPrinter) entries.elementAt(row)).end();
    fireTableRowsUpdated(0,
                         getRowCount() - 1);
}

boolean isPrinterClosed(int row) {
  // A row counts as closed only when its state equals "closed".
  return   ( (OdvPrinter) entries.elementAt(row)).getState().equals("closed");

}
  void resetPrinter(int row) {
    ( (OdvPrinter) entries.elementAt(row)).close();
    fireTableRowsUpdated(0,
                         getRowCount() - 1);
  }

  void clearPrinters() {
    entries.removeAllElements();
    fireTableRowsDeleted(entries.size() - 1,
                         entries.size() - 1);
  }

  /***************************************************************************
   * @see TableModel#getRowCount()
   */
  public int getRowCount() {
    return entries.size();
  }

  /**
   * @see AbstractTableModel#getColumnCount()
   */
  public int getColumnCount() {
    return headers.length;
  }

  /**
   * @see AbstractTableModel#getColumnName(int)
   */
  public String getColumnName(int c) {
    return headers[c];
  }

  /**
   * @see AbstractTableModel#getColumnClass(int)
   */
  public Class getColumnClass(int col) {
        // Takes the class from row 0, so with no entries elementAt(0) throws
        // ArrayIndexOutOfBoundsException.
        return getValueAt(0, col).getClass();
    }

  /**
   * @see AbstractTableModel#getValueAt(int, int)
   */
  public Object getValueAt(int r, int c) {
    switch (c) {
      case 0:
          return getPrinter(r).getName();
      case 1: return getPrinter(r).getStartable();
      case 2: return OdvPrintersFrame.resources.getLabel(getPrinter(r).getState()) + getPrinter(r).getBacklogText();
      case 3: return new Integer(getPrinter(r).getPassedLabels());
      case 4: return new Integer(getPrinter(r).getFailedLabels());
      case 5: return getPrinter( r).getOdvFilename();

    }
    return "";
  }


  /**
   * @see AbstractTableModel#isCellEditable(int, int)
   */
  public boolean isCellEditable(int rowIndex, int columnIndex) {
      // Only column 1, the startable flag, is editable in the table.
      if ( columnIndex == 1 )
          return true;
      else
          return false;
  }

  /**
   * @see AbstractTableModel#setValueAt(Object, int, int)
   */
  public void setValueAt(Object value, int r, int c) {
    boolean saveNeeded = false;
    switch (c) {
      case 1:
		  
		  // The startable flag changes only in the stopped, connecting, collecting or error
		  // states. In any other state the edit is dropped and nothing is saved, but all rows are
		  // still refreshed.
		  if (getPrinter(r).getState().equals("stopped") ||
			  getPrinter(r).getState().equals("connecting") ||
			  getPrinter(r).getState().equals("collecting") ||
			  getPrinter(r).getState().equals("error") ) {
			  getPrinter(r).setStartable( (Boolean)value);
			  saveNeeded = true;
		  }
          break;
      case 5:
          getPrinter(r).setOdvFilename( (String)value);
          saveNeeded = true;
          break;
      default:
          break;
    }
    fireTableRowsUpdated(0, getRowCount() - 1);
    if (saveNeeded) {
      saveAll();
    }
  }

  public OdvPrinter getPrinter(int index) {
        return ( (OdvPrinter) entries.elementAt(index));
    }

  public int indexOfPrinter(PrinterTree tree) {
    // Returns the first entry whose name matches the tree's printer name, or 0 when none matches,
    // the same value as a match on the first row.
    int result = 0;
    for (int i = 0; i < entries.size(); i++) {

		if (tree.getPrinterName().equals(( (OdvPrinter) entries.get(i)).getName())) {
            result = i;
            break;
        }
    }
    return result;
  }

}
