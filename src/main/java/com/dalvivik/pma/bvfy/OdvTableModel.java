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

/**
 * Encapsulates the vector of printers. Methods for load, refresh, and start.
 */
public class OdvTableModel extends javax.swing.table.AbstractTableModel
{

  /**
   * Table model for the ODV printers, one row per printer, keyed by printer name.
   */
  String[] headers;
  Vector printers;
  com.dalvivik.pma.bvfy.OdvPrintersFrame frame;
  int extDbCtr = 0;
  boolean useDailyODVFile = false;
  String odvFileName = "";

  /**
   * Creates the printers vector and headers array.
   */
  public OdvTableModel(
      com.dalvivik.pma.bvfy.OdvPrintersFrame frame)
  {
    headers = com.dalvivik.pma.bvfy.OdvPrintersFrame.resources
        .getArray("odvTableHeaders");
    printers = new Vector();
    this.frame = frame;
  }

  /**
   * Adds a non-duplicate entry to the printers vector. If duplicate is found null is returned, otherwise a new printer is added to
   * vector.
   * 
   * @param printerNode
   *          the printer to add to the vector
   * @param historyfile
   *          the history file name
   * @return returns the OdvPrinter that was added to the vector
   */
  com.dalvivik.pma.bvfy.OdvPrinter add(
      com.dalvivik.pma.pdb.PrinterTree printerNode, String historyfile)
  {
    if (printerNode == null)
    {
      return null;
    }
    com.dalvivik.pma.device.PrinterProperties props = printerNode
        .getPrinterProperties();
    // ---Reject duplicates
    if (isDuplicate(props.getName()))
    {
      return null;
    }

    com.dalvivik.pma.products.ProductPreferences prefs = com.dalvivik.pma.products.ProductFrame
        .getPreferences();

    String idStr = "";
    java.text.DateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
    Date date = new Date();
    // For example, a printer named P1 on 2024-03-05 without a given file gets P1_20240305.dm with
    // RFID, or P1_20240305.odv without.
    idStr = "_" + dateFormat.format(date);

    // autoreport determinations
    if ((prefs.odvDMoption == 1)
        && (com.dalvivik.pma.bvfy.OdvPrintersFrame.isAutoReportRunning == false))
    {
      // With option 1 and no auto report running, the given file name is dropped and the dated
      // default is used.
      historyfile = null;
    }

    // ---If there is no name, select one as default
    if (historyfile == null)
    { // need default history file name.
      if (frame.allowRfid == true)
        historyfile = props.getName() + idStr + ".dm";
      else
        historyfile = props.getName() + idStr + ".odv";
    }

    // Holds the file name of the most recently added printer only.
    odvFileName = historyfile;

    // ---Create a new OdvPrinter with proper variables
    com.dalvivik.pma.bvfy.OdvPrinter printer = new com.dalvivik.pma.bvfy.OdvPrinter(
        frame, props, historyfile, frame.allowBarcodes, frame.allowRfid);
    // ---Add the printer to vector and notify table of changes
    printers.addElement(printer);
    // The row is announced only after it is added, so the view never asks for a row that is not
    // there yet.
    fireTableRowsInserted(printers.size() - 1, printers.size() - 1);
    return printer;
  }

  /**
   * Checks to see if printer already exists.
   */
  boolean isDuplicate(String name)
  {
    for (int i = 0; i < getRowCount(); i++)
    {
      if (get(i).isDuplicate(name))
      {
        return true;
      }

    }
    return false;
  }

  /**
   * Removes printer from printers vector.
   */
  // remove printer
  public void remove(int indx)
  {
    get(indx).close();
    // The printer is closed before it is removed so its connection is not left open.
    printers.removeElementAt(indx);

    fireTableRowsDeleted(indx, indx);
  }

  void saveSettings()
  {
    try
    {
      frame.save();
    }
    catch (java.io.IOException ioe)
    {
      javax.swing.JOptionPane.showMessageDialog(null, ioe.toString(), null, javax.swing.JOptionPane.ERROR_MESSAGE);
    }
  }

  /**
   * Loads the printer at the given index.
   */
  public void load(int indx)
  {
    get(indx).load();
    // All rows are refreshed, not just indx, since a change to one printer can show up in other
    // rows.
    fireTableRowsUpdated(0, getRowCount() - 1);
  }

  /**
   * Starts the printer at the given index.
   */
  void start(int indx)
  {
    get(indx).startNow();
    fireTableRowsUpdated(0, getRowCount() - 1);
  }

  /**
   * Calls startStartable for the printer at the given index.
   */
  void startStartable(int indx)
  {
    get(indx).startStartable();
    fireTableRowsUpdated(0, getRowCount() - 1);
  }

  /**
   * Ends the printer at the given index.
   */
  public void end(int indx)
  {
    get(indx).end();
    fireTableRowsUpdated(0, getRowCount() - 1);
  }

  /**
   * Checks whether the printer at the given index is closed.
   */
  boolean isClosed(int indx)
  {
    return get(indx).state.equals("closed");
  }

  /**
   * Closes the printer at the given index.
   */
  void disconnect(int indx)
  {
    get(indx).close();
    fireTableRowsUpdated(0, getRowCount() - 1);
  }

  void removeAll()
  {
    int count = printers.size();
    printers.removeAllElements();

    if (count > 0)
    {
      fireTableRowsDeleted(0, count - 1);
    }
  }

  /**
   * Returns the number of rows in the JTable.
   */
  public int getRowCount()
  {
    return (printers.size());
  }

  /**
   * Returns the number of columns in the JTable.
   */
  public int getColumnCount()
  {
    return headers.length;
  }

  /**
   * Returns the headers for the JTable.
   */
  public String getColumnName(int c)
  {
    return headers[c];
  }

  public Class getColumnClass(int c)
  {
    // Reads row 0 to find the column type, so calling this on an empty table throws.
    return getValueAt(0, c).getClass();
  }

  /**
   * Returns a given value in the JTable.
   */
  public Object getValueAt(int row, int column)
  {
    switch (column)
    {
      case 0:
        return get(row).getName();
      case 1:
        return get(row).getStartable();
      case 2:
        return com.dalvivik.pma.bvfy.OdvPrintersFrame.resources.getLabel(get(row)
            .getState())
            + get(row).getBacklogText();
      case 3:
        return new Integer(get(row).getPassedLabels());
      case 4:
        return new Integer(get(row).getFailedLabels());
      case 5:
        return get(row).getOdvFilename();
    }
    return "";
  }

  /**
   * Checks if table cell is editable.
   */
  public boolean isCellEditable(int row, int col)
  {
    if (col == 1)
    {
      return true;
    }
    else
    {
      return false;
    }
  }

  /**
   * Sets the value at a given column in the JTable.
   */
  public void setValueAt(Object value, int row, int column)
  {
    boolean update = false;
    switch (column)
    {
      case 1: // StartOnLoad
        // StartOnLoad can only change in these four states; in any other state the edit is ignored
        // and nothing is saved.
        if (get(row).getState().equals("stopped")
            || get(row).getState().equals("connecting")
            || get(row).getState().equals("collecting")
            || get(row).getState().equals("error"))
        {
          get(row).setStartable((Boolean) value);
          update = true;
        }
        break;
      // Column 5 is not editable through isCellEditable, so this case is reached only by direct
      // calls.
      case 5: // Log file name
        get(row).setOdvFilename((String) value);
        update = true;
        break;
    }

    fireTableRowsUpdated(0, getRowCount() - 1);
    if (update)
    {
      saveSettings();
    }
  }

  /**
   * Returns a printer at a given index.
   */
  // get printer at index
  public com.dalvivik.pma.bvfy.OdvPrinter get(int indx)
  {
    return (com.dalvivik.pma.bvfy.OdvPrinter) printers.elementAt(indx);
  }

  /**
   * Finds the index for a given printer object.
   */
  public int findPrinterIndex(com.dalvivik.pma.pdb.PrinterTree node)
  {
    // If no printer name matches, 0 is returned, which can't be told apart from a match on the
    // first row.
    int index = 0; // default to first printer
    for (int i = 0; i < printers.size(); i++)
    {
      if (node.getPrinterName().equals((get(i).getName())))
      {
        index = i;
        break;
      }
    }
    return index;
  }

}
