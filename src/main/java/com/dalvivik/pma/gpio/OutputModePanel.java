/*
 * Edits the output settings of a relay or optocoupler action. init stores the action and sizes the
 * channel spinner to the hardware: 4 relays, or 16 or 8 outputs depending on extended IO. It then
 * lays out the controls and loads the pin, mode and pulse duration. The shared listener keeps mode
 * in step with the radio buttons and the toggle, and getAction builds a new action from mode and
 * the spinners. init must run before getAction, because getAction copies the name and id of the
 * action that init stored.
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

class OutputModePanel extends ParameterPanel {

  private JRadioButton[] modeButtons =
    new JRadioButton[] {
      new JRadioButton(resources.getString("state")),
      new JRadioButton(resources.getString("pulse")),
      new JRadioButton(resources.getString("repeatedPulse"))};
  /**
   * Shown numbers are 1-based, while action.pinNumber holds the 0-based channel.
   */
  private GpioSpinBox channelSpinner = new GpioSpinBox(1L, 1L, 8L);

  /**
   * Pulse length in milliseconds, stepping by 50; it is enabled only for the two pulse modes.
   */
  private GpioSpinBox durationSpinner = new GpioSpinBox(250L, 50L, 2147483597L);

  /**
   * Stored mode code: 0 is state, 1 is state with the toggle on, 2 is pulse and 3 is repeated
   * pulse.
   */
  private int mode = 0;

  private JRadioButton relayToggle = new JRadioButton();

  public static final int MODE_STATE = 0;
  public static final int MODE_RELAY = 1;
  public static final int MODE_PULSE = 2;

  /**
   * Maps each click to a mode code and enables either the toggle or the duration spinner while
   * disabling the other.
   */
  private ActionListener selectionListener = new ActionListener() {
    public void actionPerformed(ActionEvent e) {
      Object source = e.getSource();
      if (source == modeButtons[MODE_STATE]) {
        durationSpinner.setEnabled(false);
        relayToggle.setEnabled(true);
        mode = relayToggle.isSelected() ? MODE_RELAY : MODE_STATE;
      } else if (source == relayToggle) {
        // The toggle matters only while the state button is selected, since the other modes
        // disable it.
        mode = relayToggle.isSelected() ? MODE_RELAY : MODE_STATE;
      } else if (source == modeButtons[MODE_RELAY]) {
        durationSpinner.setEnabled(true);
        relayToggle.setEnabled(false);
        mode = MODE_PULSE;
      } else if (source == modeButtons[MODE_PULSE]) {
        durationSpinner.setEnabled(true);
        relayToggle.setEnabled(false);
        mode = 3;
      }
    }
  };

  public boolean init(GpioAction action) {
    gpioAction = action;

    // Action id 258 selects the relay layout and icons; any other id is treated as an optocoupler.
    boolean isRelay = action.id == 258;
    init(isRelay ? "relaySettings" : "optocouplerSettings");
    // Extended IO in configuration block 7 raises the optocoupler range from 8 to 16.
    boolean latch =
      ((ConfigurationBlock) GpioProperties.getBlock(7)).isExtendedIOEnabled();

    add(
      new JLabel(resources.getString("number") + (isRelay ? " (1..4)" : (latch ? " (1..16)" : " (1..8)"))),
      new GridBagConstraints(
        2,
        0,
        1,
        1,
        1.0,
        1.0,
        GridBagConstraints.WEST,
        GridBagConstraints.NONE,
        new Insets(0, 5, 5, 11),
        0,
        0));
    channelSpinner.setPreferredSize(new Dimension(50, 21));
    // Overrides the 1..8 range set at construction; for example, a relay action allows channels 1
    // to 4.
    channelSpinner.setMaximum(isRelay ? 4 : latch ? 16 : 8);
    add(
      channelSpinner,
      new GridBagConstraints(
        2,
        1,
        1,
        1,
        1.0,
        1.0,
        GridBagConstraints.WEST,
        GridBagConstraints.NONE,
        new Insets(0, 5, 0, 5),
        0,
        0));

    // The toggle shows only icons, picked from the relay or optocoupler set to match the layout.
    relayToggle.setIcon(isRelay ? resources.getImageIcon("relaicon") : resources.getImageIcon("optoicon"));
    relayToggle.setSelectedIcon(isRelay ? resources.getImageIcon("relaysel") : resources.getImageIcon("optosel"));
    relayToggle.setPressedIcon(isRelay ? resources.getImageIcon("relapres") : resources.getImageIcon("optopres"));
    relayToggle.setRolloverIcon(isRelay ? resources.getImageIcon("relayrol") : resources.getImageIcon("optoroll"));
    relayToggle.setRolloverSelectedIcon(isRelay ? resources.getImageIcon("relarsel") : resources.getImageIcon("optorsel"));
    relayToggle.addActionListener(selectionListener);

    add(
      new JLabel(resources.getString("action")),
      new GridBagConstraints(
        0,
        0,
        1,
        1,
        1.0,
        1.0,
        GridBagConstraints.WEST,
        GridBagConstraints.NONE,
        new Insets(0, 5, 0, 5),
        0,
        0));
    add(
      modeButtons[MODE_STATE],
      new GridBagConstraints(
        0,
        1,
        1,
        1,
        0.0,
        1.0,
        GridBagConstraints.WEST,
        GridBagConstraints.NONE,
        new Insets(0, 5, 0, 5),
        0,
        0));
    add(
      relayToggle,
      new GridBagConstraints(
        1,
        1,
        1,
        1,
        0.0,
        1.0,
        GridBagConstraints.WEST,
        GridBagConstraints.NONE,
        new Insets(0, 5, 0, 5),
        0,
        0));
    add(
      modeButtons[1],
      new GridBagConstraints(
        0,
        2,
        2,
        1,
        0.0,
        1.0,
        GridBagConstraints.WEST,
        GridBagConstraints.NONE,
        new Insets(0, 5, 0, 5),
        0,
        0));
    add(
      modeButtons[2],
      new GridBagConstraints(
        0,
        3,
        2,
        1,
        0.0,
        1.0,
        GridBagConstraints.WEST,
        GridBagConstraints.NONE,
        new Insets(0, 5, 0, 5),
        0,
        0));
    add(
      new JLabel(resources.getString("pulseDuration") + " (ms)"),
      new GridBagConstraints(
        2,
        2,
        1,
        1,
        1.0,
        1.0,
        GridBagConstraints.WEST,
        GridBagConstraints.NONE,
        new Insets(0, 5, 0, 11),
        0,
        0));

    durationSpinner.setIncrement(50);
    durationSpinner.setPreferredSize(new Dimension(100, 21));
    add(
      durationSpinner,
      new GridBagConstraints(
        2,
        3,
        1,
        1,
        1.0,
        1.0,
        GridBagConstraints.WEST,
        GridBagConstraints.NONE,
        new Insets(0, 5, 0, 5),
        0,
        0));

    // The group keeps the three mode buttons mutually exclusive; the toggle stays outside it so
    // that it can be switched on its own.
    ButtonGroup enforcer = new ButtonGroup();
    for (int i = 0; i < modeButtons.length; i++) {
      enforcer.add(modeButtons[i]);
      modeButtons[i].addActionListener(selectionListener);
    }

    // Pin 0 is shown as channel 1.
    channelSpinner.setValue(action.pinNumber + 1);

    mode = action.ioState;
    // Modes 0 and 1 both select the state button and differ only in the toggle; modes 2 and 3
    // select button mode - 1, so mode 3 selects the repeated-pulse button at index 2.
    if (mode < MODE_PULSE) {
      modeButtons[MODE_STATE].setSelected(true);
      durationSpinner.setEnabled(false);
      relayToggle.setSelected(mode == MODE_RELAY);
    } else {
      modeButtons[mode - 1].setSelected(true);
      durationSpinner.setEnabled(true);
      relayToggle.setEnabled(false);
    }

    durationSpinner.setValue(action.pulseDuration);

    return true;
  }

  public GpioAction getAction() {
    GpioAction result = new GpioAction(gpioAction.name, gpioAction.id);
    result.ioState = mode;
    // Converts back to 0-based, so shown channel 3 is stored as pin 2.
    result.pinNumber = channelSpinner.getValue() - 1;
    result.pulseDuration = durationSpinner.getValue();

    return result;
  }

}
