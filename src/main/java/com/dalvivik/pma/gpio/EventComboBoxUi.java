package com.dalvivik.pma.gpio;

import javax.swing.JComboBox;
import javax.swing.plaf.basic.ComboPopup;
import javax.swing.plaf.metal.MetalComboBoxUI;

/**
 * Look-and-feel for the EventComboBox, supplying its own popup.
 */
class EventComboBoxUi extends MetalComboBoxUI
{
	/** The containing EventComboBox */
	private final JComboBox owner;

	/**
	 * Create a new UI for the given owner box.
	 * 
	 * @param owner the EventComboBox which uses this UI
	 */
	EventComboBoxUi(final JComboBox owner)
	{
		// Kept for reference; the popup itself is built from the inherited comboBox.
		this.owner = owner;
	}

	public ComboPopup createPopup()
	{
		// Replaces the default popup so that hiding can be refused for some entries.
		return new EventComboPopup(this, comboBox);
	}
}
