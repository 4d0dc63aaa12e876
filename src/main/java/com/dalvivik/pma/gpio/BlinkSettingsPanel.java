/*
 * Swing panel that edits a `BlinkState`. `acceptsAction` adds the labelled state and lamp combos
 * to the panel and selects the state of the action it is given. `getAction` then builds a new
 * `BlinkState` from the selected index. The combo order Off, On, Blink matches the state values 0,
 * 1 and 2.
 */
package com.dalvivik.pma.gpio;

import java.awt.GridBagConstraints;
import java.awt.Insets;

import javax.swing.JComboBox;
import javax.swing.JLabel;

class BlinkSettingsPanel extends EntityPanel {
   private JComboBox stateCombo = new JComboBox(new String[] { "Off", "On", "Blink"});
   private JComboBox lampCombo = new JComboBox( new String[] {"Online Lamp"});
   
   public BlinkSettingsPanel() {
   }

   /**
    * Casts its argument to `BlinkState`, so any other action type throws ClassCastException;
    * otherwise it always returns true.
    */
   public boolean acceptsAction(GpioAction tempAction) {
      //make frame
      initBorder("blinkSettings");
      //define layout
      this.add(new JLabel("State:"), new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 11), 0, 0));
      this.add(stateCombo, new GridBagConstraints(1, 0, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5,0,5,5), 0,0));
      this.add(new JLabel("Led/Lamp:"), new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 11), 0, 0));
      this.add(lampCombo, new GridBagConstraints(1, 1, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 5, 5), 0, 0));
      
      BlinkState actionState = (BlinkState)tempAction;
      stateCombo.setSelectedIndex(actionState.getStatus());
      return true;
   }


   public GpioAction getAction() { 
   		BlinkState retVal = new BlinkState();
   		// Only the state combo is read, so the returned action keeps the default lamp of 1.
   		retVal.setState(stateCombo.getSelectedIndex());
return retVal;}
}
