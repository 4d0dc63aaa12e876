package com.dalvivik.pma.gpio;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * A mouse click handler that edits the selected mapping on a double-click.
 */
class DoubleClickAdapter extends MouseAdapter {
	private final GpioMapFrame frame;
	
	/**
	 * Create a mouse click handler.
	 * 
	 * @param frame the frame to handle
	 */
	DoubleClickAdapter(GpioMapFrame frame) {
		this.frame = frame;
	}
    
	/**
	 * Handle a (double) mouse click event.
	 */
	public void mouseClicked(MouseEvent e) {
		GpioMapFrame.MappingTableView view = frame.getCurrentTableView();
		// Editing needs a double click on the current table view with at least one row selected.
		if (e.getSource() == view && 
			e.getClickCount() == 2 &&
			view.getSelectedRowCount() > 0) {
			frame.editSelectedMapping();
		}
	}
}
