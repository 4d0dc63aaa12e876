package com.dalvivik.pma.gpio;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Listens for mouse events on the GPIO mapping table.
 *
 */
class A7Closure2 extends MouseAdapter
{

	/**
	 * The GPIO mapping frame.
	 */
	private final GpioMappingFrame frame;
	
	/**
	 * Constructor.
	 * 
	 * @param frame - A <code>GpioMappingFrame</code> object.
	 */
	A7Closure2(GpioMappingFrame frame)
	{ this.frame = frame; }
	
	/**
	 * Edits the selected mapping on a double click on the table.
	 * 
	 * @param event - The <code>MouseEvent</code>.
	 */
	public void mouseClicked(MouseEvent event)
	{
	    GpioMappingFrame.MappingTable table = frame.getCurrentTable();
	    // Only double clicks on the table currently shown are handled, and only when a row is
	    // selected.
	    if (event.getSource() == table &&
            	 event.getClickCount() == 2 &&
            	 table.getSelectedRowCount() > 0)
      {
        frame.editSelectedMapping();
      }
	}

}
