package com.dalvivik.pma.gpio;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTable;

/**
 * Mouse listener starting an edit on a double click in the selected table.
 */
class ConfigFrameDoubleClickAdapter extends MouseAdapter
{
	/** The containing GpioConfigFrame */
	private final GpioConfigFrame owner;

	/**
	 * Create a new listener with the given owning object
	 * 
	 * @param owner the GpioConfigFrame which will receive events
	 */
	ConfigFrameDoubleClickAdapter(final GpioConfigFrame owner)
	{
		this.owner = owner;
	}

	/**
	 * Start the edit action when the user double-clicks on a mapping.
	 * 
	 * @param e the MouseEvent which started the operation
	 */
	public void mouseClicked(final MouseEvent e)
	{
		// The table is fetched per click, so clicks on a table that is no longer selected are
		// ignored.
		JTable table = owner.table;
		// Check for double click:
		if (e.getSource() == table && e.getClickCount() == 2 && table.getSelectedRowCount() > 0)
		{
			// Runs only on a double click on the selected table with at least one row selected.
			owner.editMapping();
		}
	}
}
