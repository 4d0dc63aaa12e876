/*
 * Panel that edits a TimerAction. init fills one combo with the timers from GpioProperties and
 * another with the start/stop names, then selects the action's current timer and action. getAction
 * builds a new TimerAction from the two selections.
 */
package com.dalvivik.pma.gpio;

import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JLabel;

class TimerParameterPanel extends ParameterPanel {

	private JComboBox jcbTimerId;
	private JComboBox jcbTimerAction;
		
	public TimerParameterPanel(){
	}
	
	public boolean init(GpioAction action){
		
		init("timerSettings");
		
		Vector timers = GpioProperties.getEntityContainer(7);
		// The combos are created here and not in the constructor, so getAction must not run before
		// init.
		jcbTimerId = new JComboBox(timers);
		add(new JLabel("Timer:"),new GridBagConstraints(0,0,1,1,1,1,GridBagConstraints.EAST,GridBagConstraints.NONE,new Insets(5,5,0,11),0,0));
		add(jcbTimerId,new GridBagConstraints(1,0,1,1,1,1,GridBagConstraints.WEST,GridBagConstraints.HORIZONTAL,new Insets(5,5,5,5),0,0));		

		jcbTimerAction = new JComboBox(TimerAction.actions);
		add(new JLabel("Action:"),new GridBagConstraints(0,1,1,1,1,1,GridBagConstraints.EAST,GridBagConstraints.NONE,new Insets(5,5,0,11),0,0));
		add(jcbTimerAction,new GridBagConstraints(1,1,1,1,1,1,GridBagConstraints.WEST,GridBagConstraints.HORIZONTAL,new Insets(5,5,5,5),0,0));		
		
		int id = ((TimerAction)action).getTimerID();
		int size = timers.size();
		// Selects the entry whose id matches the action's timer; when none matches, the combo
		// keeps its default selection.
		for (int i = 0; i < size; i++)
		{
			GpioBaseEntity entity = (GpioBaseEntity) timers.elementAt(i);
			if (entity.getId() == id)
			{
				jcbTimerId.setSelectedIndex(i);
				break;
			}
		}
		// The stored action value is used directly as the combo index.
		jcbTimerAction.setSelectedIndex(((TimerAction)action).getAction());
		
		return true;
	}
	
	public GpioAction getAction(){
		TimerAction ta = new TimerAction();
		// With no timer selected, for example when the timer list is empty, the id is left unset.
		Object timer = jcbTimerId.getSelectedItem();
		if (timer != null)
			ta.setTimerID(((GpioTimer)timer).getId());
		ta.setAction(jcbTimerAction.getSelectedIndex());
		return ta;
	}
	
}
