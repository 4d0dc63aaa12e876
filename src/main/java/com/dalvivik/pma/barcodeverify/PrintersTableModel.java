/*
 * Lists one VerifySession per printer in a JTable, keeping them in a Vector whose positions are
 * the row indices. addPrinter creates a session with a default file name and skips duplicates. The
 * start, stop, reset, refresh and close operations act on the session at a row and then fire an
 * update across all rows. Editing column 1 or 5 writes the new value to the session and saves
 * through the owner frame.
 */
package com.dalvivik.pma.barcodeverify;

import com.dalvivik.pma.config.PrinterProperties;
import com.dalvivik.pma.pdb.PrinterTree;

import java.io.IOException;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;

/**
 * Displays the printer sessions in a JTable.
 * 
 */
class PrintersTableModel extends AbstractTableModel
{
	String[] headers;

	Vector printers;

	OdvPrintersFrame owner;

    int lastIndex;

    /**
	 * Construct an instance of this class.
	 * 
	 * @param owner Parent window for this class.
	 */
	public PrintersTableModel(OdvPrintersFrame owner)
	{
	    this.lastIndex = 0;
		printers = new Vector();
		this.owner = owner;
		headers = OdvPrintersFrame.resources.getStringArray("odvTableHeaders");
	}

	/**
	 * Returns null for a null tree or for a name already listed. Without a file name it uses the
	 * printer name plus ".dm" when the owner allows RFID, otherwise plus ".odv"; for example, "P1"
	 * becomes "P1.odv".
	 */
	VerifySession addPrinter(PrinterTree p, String fileName)
	{
		if (p == null)
		{
			return null;
		}
		PrinterProperties ps = p.getPrinterProperties();
		// Duplicates are found by asking each session isFile with the printer name.
		if (containsPrinter(ps.getName()))
		{
		    return null;
		}
		
		if (fileName == null)
		{
			if (owner.allowRfid)
			{
				fileName = ps.getName() + ".dm";				
			}
			else
		    {
		        fileName = ps.getName() + ".odv";
		    }
		}
		VerifySession vs = new VerifySession(owner, ps, fileName, owner.allowBarcodes, owner.allowRfid);
		printers.addElement(vs);
		// The new session is always appended, so the inserted row is the last one.
		fireTableRowsInserted(printers.size() - 1, printers.size() - 1);
		return vs;
	}

	boolean containsPrinter(String name)
	{
		for (int i = 0; i < getRowCount(); i += 1)
		{
			if (getPrinter(i).isFile(name))
			{
				return true;
			}
		}
		return false;
	}
	
	void removePrinter(int index)
	{
		// The session is closed before it leaves the list.
		VerifySession vs = (VerifySession) printers.elementAt(index);
		vs.close();
		printers.removeElementAt(index);
		fireTableRowsDeleted(index, index);
	}

	void savePrinters()
	{
		try
		{
			owner.save();
		}
		catch (IOException ioe)
		{
		}
	}

	void startPrinter(int index)
	{
		VerifySession vs = (VerifySession) printers.elementAt(index);
		vs.start();
		// Every row is announced as updated, not just the changed one.
		fireTableRowsUpdated(0, getRowCount() - 1);
	}
	
	void stopPrinter(int index)
	{
		VerifySession vs = (VerifySession) printers.elementAt(index);
		vs.connect();
		fireTableRowsUpdated(0, getRowCount() - 1);
	}

	void resetPrinter(int index)
	{
		VerifySession session = (VerifySession) printers.elementAt(index);
		session.reconnectIfNeeded();
		fireTableRowsUpdated(0, getRowCount() - 1);
	}

	void refreshPrinter(int index)
	{
		VerifySession session = (VerifySession) printers.elementAt(index);
		session.reset();
		fireTableRowsUpdated(0, getRowCount() - 1);
	}

	boolean isStopped(int index)
	{
		VerifySession session = (VerifySession) printers.elementAt(index);
		// Compares the session's status field with the string "stopped".
		return session.status.equals("stopped");
	}

	void closePrinter(int index)
	{
		VerifySession vs = (VerifySession) printers.elementAt(index);
		vs.close();
		fireTableRowsUpdated(0, getRowCount() - 1);
	}

	void removeAllPrinters()
	{
		printers.removeAllElements();
		fireTableRowsDeleted(printers.size() - 1, printers.size() - 1);
	}

	public int getRowCount()
	{
		return printers.size();
	}

	public int getColumnCount()
	{
		return headers.length;
	}

	public String getColumnName(int index)
	{
		return headers[index];
	}
	
	public Class getColumnClass(int c)
	{
		// The column class is taken from row 0's value.
		return getValueAt(0, c).getClass();
	}

	public Object getValueAt(int row, int col)
	{
		switch (col)
		{
			case 0: 
				return getPrinter(row).getFileName();
			case 1: 
				return getPrinter(row).getConnected();
			case 2: 
				// The status column combines the localized status with the backlog text.
				return OdvPrintersFrame.resources.getString(getPrinter(row).getStatus()) + getPrinter(row).getBacklogText();
			case 3: 
				return new Integer(getPrinter(row).getTotalCount());
			case 4: 
				return new Integer(getPrinter(row).getFailureCount());
			case 5:
                return getPrinter(row).getDisplayName();
		}
		return "";
	}

	public boolean isCellEditable(int row, int col)
	{
		// Only the column-1 value can be edited from the table.
		return col == 1;
	}
	
	public void setValueAt(Object value, int row, int col)
    {
        boolean isDirty = false;
        switch (col)
        {
            case 1:
                getPrinter(row).setConnected((Boolean)value);
                isDirty = true;
                break;

            case 5:
                getPrinter(row).setDisplayName((String)value);
                isDirty = true;
                break;

            default:
                break;
        }
        // All rows are announced as changed; a save follows only when column 1 or column 5 was
        // written.
        fireTableRowsUpdated(0, getRowCount()-1);
        if (isDirty)
        {
            savePrinters();
        }
    }

	public VerifySession getPrinter(int row)
	{
		return (VerifySession) printers.elementAt(row);
	}
}
