/*
 * Table model holding a list of Mapping rows plus a separate power-up Mapping that is never among
 * the visible rows. Every cell returns the whole Mapping of its row. Rows are added, removed or
 * cleared with matching table events. read and write2 move the whole table as a count that
 * includes the power-up mapping, then the power-up mapping, then each row; an empty table yields
 * RESULT_EMPTY. setPowerUpState and getPowerUpState reach the bit mask of the power-up mapping's
 * action.
 */
package com.dalvivik.pma.gpio;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;

import com.dalvivik.pma.util.MessageBundle;

/**
 * Mapping Table Model.
 */
public class MappingTableModel extends AbstractTableModel
{
	public MessageBundle messages = GpioConfigFrame.resources;

	public static int RESULT_OK = 0;
	public static int RESULT_EMPTY = 1;

	public static final int COLUMN_NAME = 0;
	public static final int COLUMN_EVENT = 1;
	public static final int COLUMN_ACTION = 2;
	public static final int COLUMN_PARAMETERS = 3;

	//------------------------------------------------------------------------
	// Vector storage for rows.
	//------------------------------------------------------------------------
	private Vector rows = new Vector(10);

	//------------------------------------------------------------------------
	// Power-up state mapping, written ahead of the rows.
	//------------------------------------------------------------------------
	private Mapping powerUpMapping = new Mapping("Defined Power-up State",
		new GpioEvent("GPIO Power Up", GpioEvent.PSA_POWERED_UP),
		new GpioAction("Default GPIO Input State", GpioAction.ACTION_INIT_GPIO));

	/**
	 * The order must match the COLUMN_* indexes.
	 */
	private String[] columnNames = {
		messages.getText("name"),
		messages.getText("event"),
		messages.getText("action"),
		messages.getText("parameters")
	};

	//------------------------------------------------------------------------
	// Informational methods.
	//------------------------------------------------------------------------
	/**
	 * Returns the row count.
	 */
	public int getRowCount()
	{
		return rows.size();
	}

	/**
	 * Returns the column count.
	 */
	public int getColumnCount()
	{
		return columnNames.length;
	}

	/**
	 * Returns the specified column name.
	 */
	public String getColumnName(int column)
	{
		return columnNames[column];
	}

	/**
	 * Returns the Mapping class for every column.
	 */
	public Class getColumnClass(int column)
	{
		// JTable picks the cell renderer by this class, so every column uses the one chosen for
		// Mapping.
		return Mapping.class;
	}

	//------------------------------------------------------------------------
	// Value methods.
	//------------------------------------------------------------------------
	/**
	 * Returns the mapping of the given row.
	 */
	public Object getValueAt(int row, int column)
	{
		// The column is ignored; each cell gets the whole row.
		return (Mapping)rows.elementAt(row);
	}

	public Mapping getMapping(int row)
	{
		// An out-of-range row yields a new, empty Mapping that is not added to the table, instead
		// of null.
		if (row >= 0 && row < rows.size())
		{
			return (Mapping)rows.elementAt(row);
		}

		return new Mapping();
	}

	/**
	 * Ignores the value; cells are not edited.
	 */
	public void setValueAt(Object aValue, int rowIndex, int columnIndex)
	{
	}

	public void addMapping(Mapping mapping)
	{
		int index = rows.size();

		rows.addElement(mapping);
		// The event is fired after adding, with the new last index as both bounds.
		fireTableRowsInserted(index, index); // send new table event
	}

	public void removeRows(int[] selection)
	{
		if (selection.length > 0)
		{
			int index = selection.length - 1;

			// Removes from the last selected index downward so lower indexes stay valid; this
			// expects the ascending order that JTable.getSelectedRows returns.
			for (int i = index; i >= 0; --i)
			{
				rows.removeElementAt(selection[i]);
			}

			// A single event spans from the first to the last selected index.
			fireTableRowsDeleted(selection[0], selection[index]);
		}
	}

	public void clearRows()
	{
		if (rows.size() > 0)
		{
			// An already empty table fires no event.
			rows.clear();
			fireTableDataChanged();
		}
	}

	public void setPowerUpState(int state)
	{
		// Only the low 8 bits are kept; for example, 0x1FF is stored as 0xFF.
		powerUpMapping.getGpioAction().inputStateBitMask = state & 0xFF;
	}

	public int getPowerUpState()
	{
		return powerUpMapping.getGpioAction().inputStateBitMask;
	}

	public int read(DataInputStream input) throws IOException
	{
		int value = input.readShort();

		// A count of zero returns before the power-up mapping or the rows are touched.
		if (value == 0) // size of table
		{
			return RESULT_EMPTY;
		}

		// The power-up mapping is replaced by whatever object read returns.
		powerUpMapping = (Mapping)powerUpMapping.read(input); // power-up state

		rows.clear();

		// The count includes the power-up mapping, so counting starts at 1; for example, a count
		// of 4 reads 3 rows.
		for (int i = 1; i < value; ++i)
		{
			Mapping mapping = (Mapping)new Mapping().read(input);

			rows.addElement(mapping);
		}

		fireTableDataChanged();

		return RESULT_OK;
	}

	public int write2(DataOutputStream output) throws IOException
	{
		int size = rows.size();

		// With no rows, nothing is written, not even the power-up mapping.
		if (size == 0) // size of table
		{
			return RESULT_EMPTY;
		}

		// Example: 3 rows write a count of 4.
		output.writeShort(size + 1); // + power-up state
		powerUpMapping.write(output);

		for (int i = 0; i < size; ++i)
		{
			((Mapping)rows.elementAt(i)).write(output);
		}

		return RESULT_OK;
	}
}
