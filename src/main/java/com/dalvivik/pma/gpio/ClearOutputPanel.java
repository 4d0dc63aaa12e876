/*
 * Edits the online lamp's state for a GpioAction. acceptsAction lays out a state combo (Off, On,
 * Blink) and a one-entry lamp combo, then selects the state taken from the given OnlineLedState.
 * getAction turns the selected combo index back into a new OnlineLedState, so the combo index and
 * the state value are the same number.
 */
package com.dalvivik.pma.gpio;

import java.awt.GridBagConstraints;
import java.awt.Insets;

import javax.swing.JComboBox;
import javax.swing.JLabel;

/**
 * Panel for editing the state of the online lamp.
 *
 */
class ClearOutputPanel extends EntityPanel {

	private JComboBox stateCombo = new JComboBox(new String[]{"Off", "On", "Blink"});
	private JComboBox ledCombo = new JComboBox(new String[]{"Online Lamp"});

	/**
	 *
	 * @param block GpioAction
	 * @return boolean
	 */
	public boolean acceptsAction(GpioAction block) {

		// Lays out the components and loads the state; it returns true for every block it gets.
		initBorder("blinkSettings");

		add(new JLabel("State:"),
			new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0,
								   GridBagConstraints.EAST,
								   GridBagConstraints.NONE,
								   new Insets(5, 5, 5, 11), 0, 0));
		add(stateCombo,
			new GridBagConstraints(1, 0, 1, 1, 1.0, 1.0,
								   GridBagConstraints.WEST,
								   GridBagConstraints.HORIZONTAL,
								   new Insets(5, 0, 5, 5), 0, 0));
		add(new JLabel("Led/Lamp:"),
			new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
								   GridBagConstraints.EAST,
								   GridBagConstraints.HORIZONTAL,
								   new Insets(5, 5, 5, 11), 0, 0));
		add(ledCombo,
			new GridBagConstraints(1, 1, 1, 1, 1.0, 1.0,
								   GridBagConstraints.WEST,
								   GridBagConstraints.HORIZONTAL,
								   new Insets(5, 0, 5, 5), 0, 0));

		// The block must be an OnlineLedState, and its getMissingRef value is used as the combo
		// index, so it has to lie in 0..2.
		stateCombo.setSelectedIndex( ( (OnlineLedState) block).getMissingRef());
		return true;
	}

	/**
	 *
	 * @return GpioAction
	 */
	public GpioAction getAction() {
		// Only the state combo is read; the lamp combo has a single entry and is not consulted.
		OnlineLedState list = new OnlineLedState();
		list.setState(stateCombo.getSelectedIndex());

		return list;
	}

}
// EOF ClearOutputPanel.java
