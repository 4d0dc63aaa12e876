/*
 * Edits an output action for a relay or an optocoupler: load lays out a channel spinner, an icon
 * toggle, three grouped radio buttons and a pulse duration spinner and seeds them from the given
 * action, a shared listener keeps the mode and enabled controls in step as the user clicks, and
 * createAction copies the result into a new GpioAction. The stored mode is 0 for state with the
 * icon unselected, 1 for state with it selected, 2 for pulse and 3 for repeated pulse. load must
 * run before createAction, which reads the kept action.
 */
package com.dalvivik.pma.gpio;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JRadioButton;

/**
 * Class used to implement the Output Action Panel on the Condition Editor Dialog
 */

class OutputActionPanel extends GpioPanel
{
	// action button indexes
	
	public static final int ACTION_STATE = 0;
	
	/**
	 * These are button indexes, not stored modes: the pulse buttons map to their index plus 1,
	 * because mode 1 means state with the icon selected.
	 */
	public static final int ACTION_PULSE = 1;
	
	public static final int ACTION_REPEATED_PULSE = 2;
	
	// action selection buttons
	
	private JRadioButton[] actionButtons = new JRadioButton[] {
		new JRadioButton(resources.getString("state")),
		new JRadioButton(resources.getString("pulse")),
		new JRadioButton(resources.getString("repeatedPulse"))
	};
	
	// numeric spinner for target channel
	
	private SpinnerField channelSpinner = new SpinnerField(1L,1L,8L);
	
	// numeric spinner for target duration
	
	private SpinnerField pulseSpinner = new SpinnerField(250L,50L,2147483597L);
	
	// current action mode
	
	private int mode = ACTION_STATE;

	// output selector
	
	private JRadioButton iconButton = new JRadioButton();
	
	// action listener for this panel
	
	private ActionListener actionListener = new ActionListener()
	{
		public void actionPerformed(ActionEvent e)
		{
			Object source = e.getSource();
			
			if (source == actionButtons[ACTION_STATE]) {
				pulseSpinner.setEnabled(false);
				iconButton.setEnabled(true);
				// Back in state mode the icon toggle is usable again and decides the mode:
				// selected gives 1, unselected 0.
				mode = (iconButton.isSelected() ? ACTION_PULSE : ACTION_STATE);
			} else if (source == iconButton) {
				mode = (iconButton.isSelected() ? ACTION_PULSE : ACTION_STATE);
			} else if (source == actionButtons[ACTION_PULSE]) {
				pulseSpinner.setEnabled(true);
				iconButton.setEnabled(false);
				// Pulse and repeated pulse disable the icon toggle and store modes 2 and 3.
				mode = ACTION_PULSE+1;
			} else if (source == actionButtons[ACTION_REPEATED_PULSE]) {
				pulseSpinner.setEnabled(true);
				iconButton.setEnabled(false);
				mode = ACTION_REPEATED_PULSE+1;
			}
		}
	};
	
	//////////////////////////////////////////////////////////////////////////////
	
	public boolean load(GpioAction ga)
	{
		// keep the action being edited
		
		action = ga;
		
		// set up panel heading
		
		boolean isRelay = (action.target == 258);
		
		// A target of 258 selects relay text, icons and a limit of 4 channels; any other target is
		// shown as an optocoupler.
		setHeading((isRelay ? "relaySettings" : "optocouplerSettings"));
		
		// determine capabilities
		
		boolean upTo16 = ((ChannelSettings) editor.getSettings(7)).supportsSixteenChannels();
		
		// create target number spinner
		
		add(new JLabel(resources.getString("number")+(isRelay ? " (1..4)" : (upTo16 ? " (1..16)" : " (1..8)"))),
				new GridBagConstraints(2,0,1,1,1,1,GridBagConstraints.WEST,
						GridBagConstraints.NONE,
						new Insets(0,5,5,11),0,0));
		channelSpinner.setPreferredSize(new Dimension(50,21));
		// The limit is 4 for a relay, otherwise 16 when the ChannelSettings supports sixteen
		// channels, else 8, matching the range shown in the label.
		channelSpinner.setMaximum(isRelay ? 4 : (upTo16 ? 16 : 8));
		add(channelSpinner,
				new GridBagConstraints(2,1,1,1,1,1,GridBagConstraints.WEST,
						GridBagConstraints.NONE,
						new Insets(0,5,0,5),0,0));
		
		// create icon button
		
		iconButton.setIcon(isRelay ? resources.getIcon("relaicon") :
				resources.getIcon("optoicon"));
		iconButton.setSelectedIcon((isRelay ? resources.getIcon("relaysel") :
				resources.getIcon("optosel")));
		iconButton.setPressedIcon((isRelay ? resources.getIcon("relapres") :
				resources.getIcon("optopres")));
		iconButton.setRolloverIcon((isRelay ? resources.getIcon("relayrol") :
				resources.getIcon("optoroll")));
		iconButton.setRolloverSelectedIcon((isRelay ? resources.getIcon("relarsel") :
				resources.getIcon("optorsel")));
		iconButton.addActionListener(actionListener);
		
		// create action panel
		
		add(new JLabel(resources.getString("action")),
				new GridBagConstraints(0,0,1,1,1,1,GridBagConstraints.WEST,
						GridBagConstraints.NONE,
						new Insets(0,5,0,5),0,0));
		add(actionButtons[ACTION_STATE], new GridBagConstraints(0,1,1,1,0,1,GridBagConstraints.WEST,
				GridBagConstraints.NONE,
				new Insets(0,5,0,5),0,0));
		add(iconButton,new GridBagConstraints(1,1,1,1,0,1,GridBagConstraints.WEST,
				GridBagConstraints.NONE,
				new Insets(0,5,0,5),0,0));
		
		add(actionButtons[ACTION_PULSE], new GridBagConstraints(0,2,2,1,0,1,GridBagConstraints.WEST,
				GridBagConstraints.NONE,
				new Insets(0,5,0,5),0,0));
		add(actionButtons[ACTION_REPEATED_PULSE], new GridBagConstraints(0,3,2,1,0,1,GridBagConstraints.WEST,
				GridBagConstraints.NONE,
				new Insets(0,5,0,5),0,0));
		
		// create duration spinner

		add(new JLabel(resources.getString("pulseDuration")+" (ms)"),
				new GridBagConstraints(2,2,1,1,1,1,GridBagConstraints.WEST,
						GridBagConstraints.NONE,
						new Insets(0,5,0,11),0,0));
		pulseSpinner.setStep(50);
		pulseSpinner.setPreferredSize(new Dimension(100,21));
		add(pulseSpinner,
				new GridBagConstraints(2,3,1,1,1,1,GridBagConstraints.WEST,
						GridBagConstraints.NONE,
						new Insets(0,5,0,5),0,0));
		
		// group the action buttons
		
		ButtonGroup bg = new ButtonGroup();
		// Grouping makes the three buttons exclusive, and each reports to the same listener as the
		// icon toggle.
		for (int i=0;i < actionButtons.length;i++) {
			bg.add(actionButtons[i]);
			actionButtons[i].addActionListener(actionListener);
		}
		
		// initialize state

		channelSpinner.setValue(action.channel+1);
		mode = action.mode;
		// Modes below 2 select the state button, with the icon selected only for mode 1; higher
		// modes map back to a button by subtracting 1, so mode 3 selects index 2, repeated pulse.
		if (mode < ACTION_PULSE+1) {
			actionButtons[ACTION_STATE].setSelected(true);
			pulseSpinner.setEnabled(false);
			iconButton.setSelected(mode == ACTION_PULSE);
		} else {
			actionButtons[mode-1].setSelected(true);
			pulseSpinner.setEnabled(true);
			iconButton.setEnabled(false);
		}
		// The duration is loaded in every mode, so switching to a pulse shows the stored value.
		pulseSpinner.setValue(action.duration);
		
		return true;
	}
	
	//////////////////////////////////////////////////////////////////////////////
	
	public GpioAction createAction()
	{
		// The new action keeps the loaded action's id and target.
		GpioAction ga = new GpioAction(action.actionId, action.target);
		ga.mode = mode;
		// The spinner counts from 1 while the action stores channels from 0: spinner 3 saves
		// channel 2, undoing the +1 in load.
		ga.channel = channelSpinner.getValue()-1;
		// Duration is saved even in state modes, where its spinner is disabled.
		ga.duration = pulseSpinner.getValue();
		return ga;
	}
	
	//////////////////////////////////////////////////////////////////////////////
}
