/*
 * Backs the printers table with a Vector of OdvPrinter entries, one per printer name, and takes
 * its headings from the odvTableHeaders resource. The add, remove and row-action methods change or
 * call into the entries, then fire table events so the view repaints. Only the Startable column is
 * editable. setValueAt saves through the owning frame after changing it or the file name.
 */
package com.dalvivik.pma.barcodeverify;

import com.dalvivik.pma.bvfy.OdvPrinter;
import com.dalvivik.pma.bvfy.OdvPrintersFrame;
import com.dalvivik.pma.device.PrinterProperties;
import com.dalvivik.pma.pdb.PrinterTree;

import java.io.IOException;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;

class OdvFileTableModel extends AbstractTableModel
{
    String columnNames[];
    Vector entries;
    OdvPrintersFrame frame;
    int selectedIndex;

    public OdvFileTableModel(OdvPrintersFrame f)
    {
        entries = new Vector();
        selectedIndex = 0;
        
        frame = f;
        
        columnNames = OdvPrintersFrame.resources.getArray("odvTableHeaders");
    }
    
    /**
     * Returns null when no tree node is given or a printer of that name is already listed. Without
     * a file name it uses the printer name plus .odv, so Line1 gives Line1.odv.
     */
    OdvPrinter addPrinter(PrinterTree cn, String fname)
    {
        if (cn != null)
        {
            PrinterProperties pp = cn.getPrinterProperties();
            if (containsPrinter(pp.getName()))
                return null;
            if (fname == null)
                fname = pp.getName() + ".odv";
            OdvPrinter g = new OdvPrinter(frame, pp, fname);
            entries.addElement(g);
            fireTableRowsInserted(entries.size()-1,entries.size()-1);
            return g;
        }
        return null;
    }

    /**
     * Each entry's isDuplicate decides the match.
     */
    boolean containsPrinter(String name)
    {
        for (int i = 0; i < getRowCount(); i++)
        {
            if (getEntry(i).isDuplicate(name))
                return true;
        }
        return false;
    }

    void removeRow(int x)
    {
        // The printer is closed before it leaves the list.
        OdvPrinter g = (OdvPrinter) entries.elementAt(x);
        g.close();
        entries.removeElementAt(x);
        // Reports the deletion at x.
        fireTableRowsDeleted(x,x);
    }
    
    /**
     * An IOException from saving is swallowed, so callers get no sign of failure.
     */
    void saveAll()
    {
        try
        {
            frame.save();
        }
        catch (IOException ie)
        {
        }
    }

    /**
     * Each row action calls one method on the chosen printer, then reports all rows as updated
     * rather than just that one.
     */
    void updateRow(int position)
    {
        OdvPrinter g = (OdvPrinter) entries.elementAt(position);
        g.load();
        fireTableRowsUpdated(0, getRowCount() - 1);
    }    

    void clearRow(int position)
    {
        OdvPrinter g = (OdvPrinter) entries.elementAt(position);
        g.startNow();
        fireTableRowsUpdated(0, getRowCount() - 1);
    }    


    void reloadRow(int position)
    {
        OdvPrinter g = (OdvPrinter) entries.elementAt(position);
        g.startStartable();
        fireTableRowsUpdated(0, getRowCount() - 1);
    }    

    void executeRow(int position)
    {
        OdvPrinter g = (OdvPrinter) entries.elementAt(position);
        g.end();
        fireTableRowsUpdated(0, getRowCount() - 1);
    }    

    void closeRow(int position)
    {
        OdvPrinter g = (OdvPrinter) entries.elementAt(position);
        g.close();
        fireTableRowsUpdated(0, getRowCount() - 1);
    }    
    
    void removeAllRows()
    {
        entries.removeAllElements();
        fireTableRowsDeleted(entries.size()-1,entries.size()-1);
    }
    
    
    public int getRowCount()
    {
        return entries.size();
    }

    public int getColumnCount()
    {
        return columnNames.length;
    }

    public String getColumnName(int column)
    {
        return columnNames[column];
    }

    /**
     * Takes the class from row 0's value, so at least one row must exist; with none, elementAt
     * throws.
     */
    public Class getColumnClass(int column)
    {
      return getValueAt(0, column).getClass();
  
    }

    public Object getValueAt(int row, int column)
    {
        switch (column)
        {
        case 0:
            return getEntry(row).getName();
        case 1:
            return getEntry(row).getStartable();
        case 2:
            // Looks up the state text in resources by the state key and appends the backlog text.
            return OdvPrintersFrame.resources.getString(
                                          getEntry(row).getState())+
                getEntry(row).getBacklogText();
        case 3:
            // Counts are boxed, so getColumnClass reports Integer for them.
            return new Integer(getEntry(row).getPassedLabels());
        case 4:
            return new Integer(getEntry(row).getFailedLabels());
        case 5: // capture file name
            return getEntry(row).getOdvFilename();
        default:
            return "";
        }
    }

    public boolean isCellEditable(int rowIndex, int mColIndex)
    {
        // Only column 1 can be edited from the table.
        if (mColIndex == 1)
            return true;
        else return false;
    }

    public void setValueAt(Object value, int row, int column)
    {
        // Column 5 is reachable only by direct calls, since isCellEditable allows just column 1;
        // either column triggers a save after the refresh.
        boolean fileChanged = false;
        switch (column)
        {
            case 1:
                getEntry(row).setStartable((Boolean) value);
                fileChanged = true;
                break;
            case 5: // capture file name
                getEntry(row).setOdvFilename((String) value);
                fileChanged = true;
                break;
            default:
                break;
        }
        fireTableRowsUpdated(0, getRowCount() - 1);
        if (fileChanged)
            saveAll();
    }

    public OdvPrinter getEntry(int index)
    {
        return (OdvPrinter) entries.elementAt(index);
    }

}
