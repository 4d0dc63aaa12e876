/*
 * Swing panel that edits a SensorAction. init lays out two combo boxes and selects the action's
 * current sensor type and action, and getAction reads the selected indexes back into a new
 * SensorAction. A combo index and the stored value are the same number, so the order of
 * SensorAction's name arrays must match those values.
 */
package com.dalvivik.pma.gpio;

import java.awt.GridBagConstraints;
import java.awt.Insets;

import javax.swing.JComboBox;
import javax.swing.JLabel;

class SensorParameterPanel extends ParameterPanel {

	private JComboBox jcbSensorType;
	private JComboBox jcbSensorAction;
	
	public SensorParameterPanel(){
		 jcbSensorType = new JComboBox(SensorAction.sensorTypes);
		 jcbSensorAction = new JComboBox(SensorAction.sensorActions);
	}
	
	public boolean init(GpioAction action){
        
        init("sensorSettings");
        add(new JLabel("Sensor:"),new GridBagConstraints(0,0,1,1,1,0,GridBagConstraints.EAST,GridBagConstraints.NONE,new Insets(5,5,5,11),0,0));
        add(jcbSensorType,new GridBagConstraints(1,0,1,1,1,1,GridBagConstraints.WEST,GridBagConstraints.HORIZONTAL,new Insets(5,0,5,5),0,0));

        add(new JLabel("Action:"),new GridBagConstraints(0,1,1,1,0,0,GridBagConstraints.EAST,GridBagConstraints.HORIZONTAL,new Insets(5,5,5,11),0,0));
        add(jcbSensorAction,new GridBagConstraints(1,1,1,1,1,1,GridBagConstraints.WEST,GridBagConstraints.HORIZONTAL,new Insets(5,0,5,5),0,0));
                
        // Requires a SensorAction; any other GpioAction fails this cast with ClassCastException.
        jcbSensorType.setSelectedIndex(((SensorAction)action).getSensorType());
        jcbSensorAction.setSelectedIndex(((SensorAction)action).getSensorAction());
		return true;
	}
	
	public GpioAction getAction(){
        // Builds a fresh action instead of updating the one passed to init, so only the type and
        // action carry over from the form.
        SensorAction action = new SensorAction();
        action.setSensorType(jcbSensorType.getSelectedIndex());
        action.setSensorAction(jcbSensorAction.getSelectedIndex());
        return action;
	}
	
}
