package com.dalvivik.pma.gpio;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/** Listener on the table displaying GPIO configuration mappings */
class DClosure4 extends MouseAdapter {
	/**
	 * A double click on the mapping table opens the selected mapping for editing.
	 */
	private final GpioConfigFrame frame;
	DClosure4(GpioConfigFrame gcf) {
		frame = gcf;
	}  // DClosure4(GpioConfigFrame)

	public void mouseClicked(MouseEvent event) {
    	if (event.getSource() == frame.mappingTable) {
    		if (event.getClickCount() == 2) {
    			// The row count is checked first, so a double click on empty space does nothing.
    			if (frame.mappingTable.getSelectedRowCount() > 0) {
    				frame.editSelectedMapping();
    			}
    		}
    	}
    }  // mouseClicked(MouseEvent)
}  // class DClosure4
