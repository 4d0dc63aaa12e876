/*
 * Builds a form for picking a timer and a timer action, then turns the selection back into a new
 * TimerAction. init creates both combo boxes, fills the timer box from entity list 7 and
 * preselects the values held by the given action. getAction reads the two boxes, so it can only
 * run after init.
 */
package com.dalvivik.pma.gpio;

import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JLabel;

class TimerSettingsPanel extends ParameterPanel {
    private JComboBox timerCombo;

    private JComboBox actionCombo;

    @Override
    public boolean init(GpioAction action_) {
        init("timerSettings");
        
        Vector timers = GpioProperties.getEntityContainer(7);
        // The combo is built on this same Vector, so position i in timers is position i in the
        // combo, which the id search below relies on.
        timerCombo = new JComboBox(timers);
        
        add(new JLabel("Timer:"), new GridBagConstraints(0, 0, 1, 1, 1, 1,
                GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5,
                        5, 0, 11), 0, 0));
        add(timerCombo, new GridBagConstraints(1, 0, 1, 1, 1, 1,
                GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                new Insets(5, 5, 5, 5), 0, 0));
        
        actionCombo = new JComboBox( TimerAction.actions );
        add(new JLabel("Action:"), new GridBagConstraints(0, 1, 1, 1, 1, 1,
                GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5,
                        5, 0, 11), 0, 0));
        add(actionCombo, new GridBagConstraints(1, 1, 1, 1, 1, 1,
                GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                new Insets(5, 5, 5, 5), 0, 0));
        
        int id = ( (TimerAction)action_ ).getTimerID();
    
        // If no timer has the action's id, the combo keeps its first entry selected.
        for ( int i = 0, maxi = timers.size(); i < maxi; ++i ) {
            if ( ( (GpioBaseEntity)timers.elementAt( i ) ).getId() == id ) {
                timerCombo.setSelectedIndex( i );
                break;
            }
        }
        
        // The action code is used directly as the combo index, so codes must match positions in
        // TimerAction.actions.
        actionCombo.setSelectedIndex( ( (TimerAction)action_ ).getAction() );
        return true;
    }
    
    @Override
    public GpioAction getAction() {
        TimerAction timerAction = new TimerAction();
        
        // The combo holds GpioTimer items; with an empty timer list the timer id is left unset.
        Object timer = timerCombo.getSelectedItem();
        if ( timer != null )
            timerAction.setTimerID( ((GpioTimer)timer).getId() );
        timerAction.setAction( actionCombo.getSelectedIndex() );
        
        return timerAction;
    }
}
