/*
 * Edits an output GpioAction, laid out as relay settings when its id is 258 and as optocoupler
 * settings otherwise. acceptsAction builds the panel and loads the pin number, mode and pulse
 * duration from the action. modeListener keeps mode and the enabled controls in step with the
 * radio buttons and the relay toggle. getAction copies these values into a new GpioAction with the
 * stored action's name and id, so acceptsAction must run first.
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

class OutputConfigPanel extends EntityPanel {
   private JRadioButton[] actionButtons = new JRadioButton[]{new JRadioButton(resources.getText("state")), new JRadioButton(resources.getText("pulse")), new JRadioButton(resources.getText("repeatedPulse"))};
   /**
    * Shows the pin number counted from 1; acceptsAction sets its maximum for each action.
    */
   private NumberSpinner countField = new NumberSpinner(1L, 1L, 8L);
   /**
    * Pulse duration in milliseconds, moved in steps of 50 once acceptsAction sets the step.
    */
   private NumberSpinner pulseField = new NumberSpinner(250L, 50L, 2147483597L);
   /**
    * Value written to ioState: 0 or 1 for the state action (1 when the relay toggle is selected),
    * 2 for pulse, 3 for repeated pulse.
    */
   private int mode = 0;
   /**
    * Toggle used only with the state action; its icons depend on relay or optocoupler.
    */
   private JRadioButton relayButton = new JRadioButton();
   public static final int STATE = 0;
   public static final int PULSE = 1;
   public static final int REPEATED_PULSE = 2;
   private ActionListener modeListener = new ActionListener() {
      public void actionPerformed(ActionEvent ae) {
         Object source = ae.getSource();
         // Choosing state disables the duration and enables the toggle, whose selection gives mode
         // 0 or 1; either pulse button disables the toggle and enables the duration.
         if (source == OutputConfigPanel.this.actionButtons[0]) {
            OutputConfigPanel.this.pulseField.setEnabled(false);
            OutputConfigPanel.this.relayButton.setEnabled(true);
            OutputConfigPanel.this.mode = OutputConfigPanel.this.relayButton.isSelected() ? 1 : 0;
         } else if (source == OutputConfigPanel.this.relayButton) {
            OutputConfigPanel.this.mode = OutputConfigPanel.this.relayButton.isSelected() ? 1 : 0;
         } else if (source == OutputConfigPanel.this.actionButtons[1]) {
            OutputConfigPanel.this.pulseField.setEnabled(true);
            OutputConfigPanel.this.relayButton.setEnabled(false);
            OutputConfigPanel.this.mode = 2;
         } else if (source == OutputConfigPanel.this.actionButtons[2]) {
            OutputConfigPanel.this.pulseField.setEnabled(true);
            OutputConfigPanel.this.relayButton.setEnabled(false);
            OutputConfigPanel.this.mode = 3;
         }

      }
   };

   public boolean acceptsAction(GpioAction ga) {
      this.action = ga;
      boolean isRelay = ga.id == 258;
      this.initBorder(isRelay ? "relaySettings" : "optocouplerSettings");
      // Optocouplers allow up to 16 pins when block 7 reports extended IO and 8 otherwise, and
      // relays always allow 4; the label and the count maximum use the same limit.
      boolean optoCount16 = ((ConfigurationBlock)this.owner.getBlock(7)).isExtendedIOEnabled();
      this.add(new JLabel(resources.getText("number") + (isRelay ? " (1..4)" : (optoCount16 ? " (1..16)" : " (1..8)"))), new GridBagConstraints(2, 0, 1, 1, 1.0D, 1.0D, 17, 0, new Insets(0, 5, 5, 11), 0, 0));
      this.countField.setPreferredSize(new Dimension(50, 21));
      this.countField.setMaximum(isRelay ? 4 : (optoCount16 ? 16 : 8));
      this.add(this.countField, new GridBagConstraints(2, 1, 1, 1, 1.0D, 1.0D, 17, 0, new Insets(0, 5, 0, 5), 0, 0));
      this.relayButton.setIcon(isRelay ? resources.getIcon("relaicon") : resources.getIcon("optoicon"));
      this.relayButton.setSelectedIcon(isRelay ? resources.getIcon("relaysel") : resources.getIcon("optosel"));
      this.relayButton.setPressedIcon(isRelay ? resources.getIcon("relapres") : resources.getIcon("optopres"));
      this.relayButton.setRolloverIcon(isRelay ? resources.getIcon("relayrol") : resources.getIcon("optoroll"));
      this.relayButton.setRolloverSelectedIcon(isRelay ? resources.getIcon("relarsel") : resources.getIcon("optorsel"));
      this.relayButton.addActionListener(this.modeListener);
      this.add(new JLabel(resources.getText("action")), new GridBagConstraints(0, 0, 1, 1, 1.0D, 1.0D, 17, 0, new Insets(0, 5, 0, 5), 0, 0));
      this.add(this.actionButtons[0], new GridBagConstraints(0, 1, 1, 1, 0.0D, 1.0D, 17, 0, new Insets(0, 5, 0, 5), 0, 0));
      this.add(this.relayButton, new GridBagConstraints(1, 1, 1, 1, 0.0D, 1.0D, 17, 0, new Insets(0, 5, 0, 5), 0, 0));
      this.add(this.actionButtons[1], new GridBagConstraints(0, 2, 2, 1, 0.0D, 1.0D, 17, 0, new Insets(0, 5, 0, 5), 0, 0));
      this.add(this.actionButtons[2], new GridBagConstraints(0, 3, 2, 1, 0.0D, 1.0D, 17, 0, new Insets(0, 5, 0, 5), 0, 0));
      this.add(new JLabel(resources.getText("pulseDuration") + " (ms)"), new GridBagConstraints(2, 2, 1, 1, 1.0D, 1.0D, 17, 0, new Insets(0, 5, 0, 11), 0, 0));
      this.pulseField.setStep(50);
      this.pulseField.setPreferredSize(new Dimension(100, 21));
      this.add(this.pulseField, new GridBagConstraints(2, 3, 1, 1, 1.0D, 1.0D, 17, 0, new Insets(0, 5, 0, 5), 0, 0));
      // The group makes the three action buttons mutually exclusive, and the relay toggle stays
      // outside it.
      ButtonGroup group = new ButtonGroup();

      for(int i = 0; i < this.actionButtons.length; ++i) {
         group.add(this.actionButtons[i]);
         this.actionButtons[i].addActionListener(this.modeListener);
      }

      // Pins are stored from 0 and shown from 1; getAction subtracts 1 again.
      this.countField.applyValue((long)(ga.pinNumber + 1));
      this.mode = ga.ioState;
      // Modes 0 and 1 select the state button and set the toggle from the mode; mode 2 or 3
      // selects actionButtons[mode - 1], the pulse or repeated pulse button, and disables the
      // toggle.
      if (this.mode < 2) {
         this.actionButtons[0].setSelected(true);
         this.pulseField.setEnabled(false);
         this.relayButton.setSelected(this.mode == 1);
      } else {
         this.actionButtons[this.mode - 1].setSelected(true);
         this.pulseField.setEnabled(true);
         this.relayButton.setEnabled(false);
      }

      // The duration is loaded unchanged, without snapping to the 50 ms step.
      this.pulseField.applyValue((long)ga.pulseDuration);
      return true;
   }

   /**
    * Builds a new action instead of changing the stored one; the values come from the spinner
    * models, which hold typed text only after it has been committed.
    */
   public GpioAction getAction() {
      GpioAction answer = new GpioAction(this.action.name, this.action.id);
      answer.ioState = this.mode;
      answer.pinNumber = this.countField.getValue() - 1;
      answer.pulseDuration = this.pulseField.getValue();
      return answer;
   }
}
