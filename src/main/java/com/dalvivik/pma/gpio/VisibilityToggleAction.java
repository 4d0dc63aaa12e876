package com.dalvivik.pma.gpio;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/*
 * Action that toggles the visibility of a label.
 */
class VisibilityToggleAction extends AbstractAction {
	private final GpioMapFrame.PropertyLabel label;
	private final GpioMapFrame frame;
	
	VisibilityToggleAction(GpioMapFrame frame, GpioMapFrame.PropertyLabel label) {
		this.frame = frame;
		this.label = label;
	}
    
	/**
	 * Toggle the visibility of the label.
	 */
	public void actionPerformed(ActionEvent e) {
		label.setVisible(!label.isVisible());
	}        
}
