/*
 * Edits a TimerEntity with one combo box of the timers in properties (entity type 7) and one of
 * TimerEntity.ACTION_NAMES. loadSettings creates both combos, so it must run before getSettings.
 * It selects the timer whose ID matches the settings' target. getSettings builds a new TimerEntity
 * from the two selections.
 */
package com.dalvivik.pma.gpio;

import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JLabel;

class TimerSettingsPanel extends EntityEditor
{
	private JComboBox timerCombo,
	actionCombo;

	public boolean loadSettings(GpioAction2 settings)
	{
		setPanelName("timerSettings");

		Vector timers = properties.getEntities(7);
		timerCombo = new JComboBox(timers);
		add(new JLabel("Timer:"),
		new GridBagConstraints(0, 0, 1, 1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 0, 11), 0, 0));

		add(timerCombo,
		new GridBagConstraints(1, 0, 1, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));

		actionCombo = new JComboBox(TimerEntity.ACTION_NAMES);
		add(new JLabel("Action:"),
		new GridBagConstraints(0, 1, 1, 1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 0, 11), 0, 0));

		add(actionCombo,
		new GridBagConstraints(1, 1, 1, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));

		int targetId = ((TimerEntity)settings).getTargetId();
		int size = timers.size();
		// Linear search by ID. If nothing matches, for example a target of -1, the combo keeps the
		// first timer that DefaultComboBoxModel selects by default.
		for (int i = 0; i < size; i++)
		{
			if (((DisplayItem)timers.elementAt(i)).getId() == targetId)
			{
				timerCombo.setSelectedIndex(i);
				break;
			}
		}

		actionCombo.setSelectedIndex(((TimerEntity)settings).getAction());
		return true;
	}

	public GpioAction2 getSettings()
	{
		TimerEntity settings = new TimerEntity();
		Object timer = timerCombo.getSelectedItem();
		// The selection is null only when there are no timers, and then the target stays -1. Every
		// item must be a GpioTimer for this cast.
		if (timer != null)
			settings.setTargetId(((GpioTimer)timer).getId());
		settings.setAction(actionCombo.getSelectedIndex());
		return settings;
	}
}
