/*
 * Edits a paper-move action. loadSettings lays out a grid with a distance field, a toTof check box
 * and forward/backward radio buttons, filled from an existing StatusAction. buildSettings reads
 * those controls back into a new StatusAction. The check box and the radio buttons are created in
 * the constructor, but the distance field is created only in loadSettings. So loadSettings must
 * run before buildSettings is called or the check box is clicked.
 */
package com.dalvivik.pma.gpio;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JRadioButton;

class MovePaperPanel extends EntityEditor {

  public static final int DIRECTION_FORWARD = 0;

  public static final int DIRECTION_BACKWARD = 1;

  private JCheckBox toTofBox;

  private NumberField distanceField;

  private JRadioButton[] directionButtons;

  MovePaperPanel() {
    super();
    toTofBox = new JCheckBox(texts.getText("toTof"));
    directionButtons = new JRadioButton[] {
        new JRadioButton(texts.getText("forward")),
        new JRadioButton(texts.getText("backward")) };
  }

  public boolean loadSettings(GpioAction2 actionData) {
    setTitleKey("movePaperSettings");
    // The caller must pass a StatusAction; any other GpioAction2 makes this cast throw
    // ClassCastException.
    StatusAction action = (StatusAction) actionData;
    add(new JLabel(texts.getText("distance") + ":"), new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 11), 0, 0));

    toTofBox.setSelected(action.isToTof());
    // The listener keeps the distance field enabled exactly when the box is unchecked, which
    // matches the initial state set below. The box is created once, so each further loadSettings
    // call adds another listener to it.
    toTofBox.addActionListener(new ActionListener() {

      public void actionPerformed(ActionEvent e) {
        distanceField.setEnabled(!toTofBox.isSelected());
      }
    });
    add(toTofBox, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 11), 0, 0));

    distanceField = new NumberField(action.getDistance(),
                                   action.getMinDistance(), action.getMaxDistance());
    distanceField.setEnabled(!action.isToTof());
    distanceField.setPreferredSize(new Dimension(50, 21));
    add(distanceField, new GridBagConstraints(0, 2, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 0), 0, 0));

    add(new JLabel("/" + action.getResolution() + "\""), new GridBagConstraints(1, 2, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 5), 0, 0));

    add(new JLabel(texts.getText("direction") + ":"), new GridBagConstraints(2, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 0, 5, 11), 0, 0));
    ButtonGroup group = new ButtonGroup();
    for (int i = 0; i < directionButtons.length; i++) {
      group.add(directionButtons[i]);
      add(directionButtons[i], new GridBagConstraints(2, i + 1, 1, 1, 0.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 5, 5), 0, 0));
    }
    // The radio index matches the direction constants: 0 (DIRECTION_FORWARD) is forward and 1
    // (DIRECTION_BACKWARD) is backward.
    directionButtons[(action.isForward() == true) ? DIRECTION_FORWARD
                    : DIRECTION_BACKWARD].setSelected(true);
    return true;
  }

  public GpioAction2 buildSettings() {
    StatusAction action = new StatusAction();
    action.setDistance(distanceField.getValue());
    action.setToTof(toTofBox.isSelected());
    // Only button 0 is checked. Both buttons share a ButtonGroup, so when button 0 is not
    // selected, forward is false and the direction is backward.
    action.setForward(directionButtons[0].isSelected());
    // Output mode 1 gives edge 3; any other mode gives 0. These equal EDGE_BOTH and EDGE_NONE in
    // GpioEntity2.
    action.setEdge(manager.getOutputMode() == 1 ? 3 : 0);
    return action;
  }
}
