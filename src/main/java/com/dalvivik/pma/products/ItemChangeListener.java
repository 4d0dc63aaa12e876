package com.dalvivik.pma.products;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * This class forwards item state changes to the printer preferences dialog.
 */
class ItemChangeListener implements ItemListener {

	/**
	 * Gets every event from the constructor; it must not be null.
	 */
	PrinterPreferencesDialog panel;

	/**
	 * Constructor
	 */
	ItemChangeListener(PrinterPreferencesDialog c) {
		panel = c;
	}

	/**
	 * Passes every item event to the dialog unchanged.
	 */
	public void itemStateChanged(ItemEvent evt) {
		panel.onItemChanged(evt);
	}
}
