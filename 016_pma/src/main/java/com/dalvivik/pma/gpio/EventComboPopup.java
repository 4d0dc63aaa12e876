package com.dalvivik.pma.gpio;

import javax.swing.JComboBox;
import javax.swing.plaf.metal.MetalComboBoxUI;

/** Popup that stays open when a separator entry is chosen */
class EventComboPopup extends MetalComboBoxUI.MetalComboPopup {
	private final DClosure ui;
	EventComboPopup(DClosure cbui, JComboBox cb) {
		cbui.super(cb);
		ui = cbui;
	}  // EventComboPopup(DClosure, JComboBox)
	
	public void hide() {
		// If a separator is selected, hiding is skipped, so the popup stays open until a real item
		// is chosen.
		Object event = comboBox.getItemAt(list.getSelectedIndex());
		if (event instanceof GpioItem) {
			if (((GpioItem)event).getType() == GpioItem.SEPARATOR) return;
		}
		super.hide();
	}  // hide()
}
