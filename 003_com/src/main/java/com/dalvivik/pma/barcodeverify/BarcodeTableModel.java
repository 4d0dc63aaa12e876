package com.dalvivik.pma.barcodeverify;

import java.io.IOException;

import javax.swing.JLabel;
import javax.swing.table.AbstractTableModel;

/**
 * Data model for the table of barcodes. Backs with a BarcodeDatabase.
 */

class BarcodeTableModel
      extends AbstractTableModel {

  // tell the JTable what to show in the column headers
  String columnHeaders[] = BarcodeVerificationFrame.resources.getStringArray("barcodeTableHeaders");

  BarcodeVerificationFrame window;

  public BarcodeTableModel (BarcodeVerificationFrame frame) {
    this.window = frame;
  }

  public BarcodeDatabase getBarcodeData () {
    return window.session.getDatabase();
  }

  /**
   * Row count at the last auto-scroll; reset to 0 while auto-scroll is off so turning it back on
   * scrolls again.
   */
  int lastRowCount = 0;

  /**
   * Transform the given row index into an index into the data store. This
   * preserves each row in the table view's association with a unique element
   * in the data store.
   */
  int toDataRow (int row) {
    // With the labels-only filter on, view rows map through the database index; otherwise view and
    // data rows are the same.
    if (window.labelsOnlyBox.isSelected()) {
      if (getBarcodeData() != null)
        return getBarcodeData().indexAt(row);
    }
    return row;
  }

  /**
   * Refresh the contents of the table based on the contents of the data store.
   * If auto-scrolling is on and rows were added, scroll to the end of the table.
   */
  void refresh () {
    if (window.autoScrollBox.isSelected()) {
      int rowCount = getRowCount();
      // A growing table or a pending change scrolls to the end; dirty is then set so the
      // data-changed event below always fires after scrolling.
      if ((lastRowCount < rowCount) || window.dirty) {
        lastRowCount = rowCount;
        window.table.scrollRectToVisible(window.table.getCellRect(rowCount, 0, true));
        window.dirty = true;
      }
    }
    else {
      lastRowCount = 0;
    }
    if (window.dirty) {
      // The whole table is redrawn at most once per refresh, and only when something changed.
      this.fireTableDataChanged();
      window.dirty = false;
    }
  }

  /**
   * Pass the given row index to the data store, and tell the table view to
   * refresh its contents.
   */
  void removeRow (int row) {
    if (getBarcodeData() != null) {
      getBarcodeData().onRecordIndexed(row);
      refresh();
    }
  }

  /**
   * Notify the data store and refresh the view.
   */
  void clearRows () {
    if (getBarcodeData() != null) {
      getBarcodeData().onIndexBuilt();
      refresh();
    }
  }

  // table model contract
  // some return values depend on a stored value (maintained by the 
  // BarcodeDatabase via indexing) so we check whether filter is active

  /**
   * Determine the current number of rows to display.
   * @return the current number of rows to display.
   */
  public int getRowCount () {
    if (getBarcodeData() == null) {
      return 0;
    }
    else {
      // Filtered views count indexed records; unfiltered views count all stored records.
      if (window.labelsOnlyBox.isSelected()) {
        return getBarcodeData().getRecordCount();
      }
      else {
        return getBarcodeData().countRecords();
      }
    }
  }

  /**
   * Determine the current number of columns to display.
   * @return the current number of columns to display.
   */
  public int getColumnCount () {
    return columnHeaders.length;
  }

  /**
   * Get the column title at the given index.
   * @return the column title at the given index.
   * @param column the index of the column title to return.
   */
  public String getColumnName (int column) {
    return columnHeaders[column];
  }

  /**
   * return a datum for the table to display. 
   * Can't be null. 
   * @param row Where in the list of of barcodes? 
   * @param column Which bit of information about the barcode?
   * @return an object containing a string or swing component
   */
  public Object getValueAt (int row, int column) {

    // A null result from getRowValues, after a read error or with no database, makes the array
    // access below throw.
    Object[] dataRow = getRowValues(toDataRow(row));

    switch (column) {
      case 0:
        return (String) dataRow[0]; // Barcode Number
      case 1:
        return new JLabel((String) dataRow[1]); // label
      case 2:
        BarcodeDeviation dev = new BarcodeDeviation(); // Deviation
        Integer intProxy = (Integer) dataRow[2];
        if (intProxy == null) {
          dev.setAlternateView(new JLabel(""));
        }
        else if (intProxy.intValue() == 65536) {
          dev.setAlternateView(new JLabel("Comm Error"));
        }
        else {
          dev.setValue((Integer) dataRow[2]);
        }
        return dev;
      case 3:
        return (String) dataRow[3];
      default:
        return "";
    }
  }

  public BarcodeReport getBarcode (int row) {
    BarcodeReport barcodeReport = null;
    if (getBarcodeData() != null) {
      try {
        barcodeReport = getBarcodeData().getBarcode(row);
      }
      catch (IOException ioe) {
        System.out.println("Error reading ODV barcode "+ioe);
      }
    }
    return barcodeReport;
  }

  public Object[] getRowValues (int row) {
    Object[] values = null;
    if (getBarcodeData() != null) {
      try {
        values = getBarcodeData().getRowValues(row);
      }
      catch (IOException ioe) {
        System.out.println("Error reading ODV barcode "+ioe);
      }
    }
    return values;
  }

  public Class getColumnClass (int column) {
    // Column classes come from the value in row 0, so this needs at least one readable row.
    return this.getValueAt(0, column).getClass();
  }
}
