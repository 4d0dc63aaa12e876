package com.dalvivik.pma.gpio;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/*
 * Action that toggles the visibility of a label.
 */
class VisibilityToggleAction extends AbstractAction {
	private final GpioBase.StatusLabel label;
	private final GpioBase frame;
	
	VisibilityToggleAction(GpioBase frame, GpioBase.StatusLabel label) {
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
