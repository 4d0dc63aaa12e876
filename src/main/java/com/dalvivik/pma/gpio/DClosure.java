/*
 * Metal combo-box look whose popup is an EventComboPopup, which stays open while a separator item
 * is selected.
 */
package com.dalvivik.pma.gpio;

import javax.swing.plaf.basic.ComboPopup;
import javax.swing.plaf.metal.MetalComboBoxUI;

class DClosure extends MetalComboBoxUI {
    private final GpioConfigFrame.EventComboBox eventComboBox;
	DClosure(GpioConfigFrame.EventComboBox comboBox) {
		eventComboBox = comboBox;
	}  // DClosure(EventComboBox)

	public ComboPopup createPopup() {
    	return(new EventComboPopup(this,comboBox));
	}  // createPopup()
}
