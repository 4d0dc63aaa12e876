package com.dalvivik.pma.gpio;

import com.dalvivik.pma.util.ResourceHandler;

import java.awt.GridBagLayout;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

/**
 * Panel of the action parameters dialog that edits one kind of action: init shows the action,
 * getAction builds a new action from the controls.
 */
abstract class ParameterPanel extends JPanel {

	protected static ResourceHandler resources = GpioEntity.resources;

	/** The action passed to init. */
	protected GpioAction gpioAction;

	/**
	 * Sets the grid bag layout and a border titled with the bundle title of the key.
	 */
	protected void init(String titleKey) {
		removeAll();
		setLayout(new GridBagLayout());
		setBorder(BorderFactory.createTitledBorder(resources.getTitle(titleKey)));
	}

	public abstract boolean init(GpioAction action);

	public abstract GpioAction getAction();
}
