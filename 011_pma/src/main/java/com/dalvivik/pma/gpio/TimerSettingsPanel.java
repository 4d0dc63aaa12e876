/*
 * Lets the user pick a timer and a timer state for an action. acceptsAction fills two combo boxes,
 * one from the owner's entity list fetched with 7 and one from GpioTimer.stateNames, then
 * preselects the action's timer and state. getAction reads both selections back into a new
 * GpioTimer.
 */
package com.dalvivik.pma.gpio;

import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JLabel;

class TimerSettingsPanel extends EntityPanel {

  private JComboBox timerCombo;
  private JComboBox actionCombo;


  public boolean acceptsAction(GpioAction action) {

    initBorder("timerSettings");

    Vector timers = owner.getEntities(7);
    timerCombo = new JComboBox(timers);

    add(new JLabel("Timer:"), new GridBagConstraints(0, 0, 1, 1, 1, 1,
            GridBagConstraints.EAST, GridBagConstraints.NONE,
            new Insets(5, 5, 0, 11), 0, 0));
    add(timerCombo, new GridBagConstraints(1, 0, 1, 1, 1, 1,
            GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
            new Insets(5, 5, 5, 5), 0, 0));

    actionCombo = new JComboBox(GpioTimer.stateNames);

    add(new JLabel("Action:"), new GridBagConstraints(0, 1, 1, 1, 1, 1,
            GridBagConstraints.EAST, GridBagConstraints.NONE,
            new Insets(5, 5, 0, 11), 0, 0));
    add(actionCombo, new GridBagConstraints(1, 1, 1, 1, 1, 1,
            GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
            new Insets(5, 5, 5, 5), 0, 0));

    // The timer is found by a linear search on id. If no entry matches, the combo keeps its
    // default selection, which is the first timer, or none when the list is empty.
    int timerId = ((GpioTimer) action).getTimerId();
    int size = timers.size();
    for (int i = 0; i < size; i++) {
      if (((AbstractGpioEntity) timers.elementAt(i)).getId() == timerId) {
        timerCombo.setSelectedIndex(i);
        break;
      }
    }

    // The stored state is used directly as the combo index, so it must lie within the range of
    // stateNames.
    actionCombo.setSelectedIndex(((GpioTimer) action).getState());

    return true;
  }

  public GpioAction getAction() {
    GpioTimer gpioTimer = new GpioTimer();
    // The state is read back as the selected index, the inverse of how acceptsAction chose it.
    gpioTimer.setTimerId(((TimerEntity) timerCombo.getSelectedItem()).getId());
    gpioTimer.setState(actionCombo.getSelectedIndex());
    return gpioTimer;
  }

}
