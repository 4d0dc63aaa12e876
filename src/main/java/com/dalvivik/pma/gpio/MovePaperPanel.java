/*
 * Edits a paper-move action with a top-of-form checkbox, a distance spinner bounded by the
 * entity's maximum, and a forward/backward radio pair. acceptsAction creates the spinner and lays
 * out every control from a MovePaperEntity, so it must run before getAction. getAction reads the
 * controls into a new entity and sets its level from the owner's printer model.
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

class MovePaperPanel extends EntityPanel {

  /**
   * These constants double as indexes into directionButtons, so they must match the order of the
   * array built in the constructor.
   */
  public static final int DIRECTION_FORWARD = 0;
  public static final int DIRECTION_BACKWARD = 1;

  private JCheckBox toTofCheckBox;
  private NumberSpinner distanceField;
  private JRadioButton[] directionButtons;


  MovePaperPanel() {
    super();

    // The controls are created here, but their state is set in acceptsAction.
    toTofCheckBox = new JCheckBox(resources.get("toTof"));

    directionButtons = new JRadioButton[] {
                       new JRadioButton(resources.get("forward")),
                       new JRadioButton(resources.get("backward")),
    };
  }


  public boolean acceptsAction(GpioAction action) {

    initBorder("movePaperSettings");

    MovePaperEntity movePaperEntity = (MovePaperEntity) action;

    // select distance group
    add(new JLabel(new StringBuffer().append(resources.get("distance")).append(":").toString()),
            new GridBagConstraints(0, 0, 1, 1, 0, 0,
            GridBagConstraints.WEST, GridBagConstraints.NONE,
            new Insets(5, 5, 5, 11), 0, 0));

    // set to top of form option
    toTofCheckBox.setSelected(movePaperEntity.isTopOfForm());
    // Checking top-of-form disables the distance spinner. The listener reads distanceField, which
    // is assigned only further down this method.
    toTofCheckBox.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        distanceField.setEnabled(!toTofCheckBox.isSelected());
      }
    });
    add(toTofCheckBox, new GridBagConstraints(0, 1, 1, 1, 1, 1,
    GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
    new Insets(0, 5, 5, 11), 0, 0));

    // distance in decimal or metric
    distanceField = new NumberSpinner(movePaperEntity.getDistance(), 1, movePaperEntity.getMaxDistance());
    distanceField.setEnabled(!movePaperEntity.isTopOfForm());
    distanceField.setPreferredSize(new Dimension(50, 21));
    add(distanceField, new GridBagConstraints(0, 2, 1, 1, 1, 1,
    GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
    new Insets(0, 5, 5, 0), 0, 0));

    // unit of measure
    add(new JLabel(new StringBuffer().append("/").append(movePaperEntity.getResolutionLabel()).append("\"").toString()),
            new GridBagConstraints(1, 2, 1, 1, 1, 1,
            GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
            new Insets(0, 5, 5, 5), 0, 0));

    // paper feed direction
    add(new JLabel(new StringBuffer().append(resources.get("direction")).append(":").toString()),
            new GridBagConstraints(2, 0, 1, 1, 1, 0,
            GridBagConstraints.WEST, GridBagConstraints.NONE,
            new Insets(5, 0, 5, 11), 0, 0));
    // The group makes the two buttons exclusive. They sit in column 2, rows 1 and 2, below the
    // direction label.
    ButtonGroup directionGroup = new ButtonGroup();
    for (int i = 0; i < directionButtons.length; i++) {
      directionGroup.add(directionButtons[i]);
      add(directionButtons[i], new GridBagConstraints(2, i + 1, 1, 1, 0, 1,
              GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
              new Insets(0, 0, 5, 5), 0, 0));
    }

    // select direction
    directionButtons[movePaperEntity.isForward() ? DIRECTION_FORWARD : DIRECTION_BACKWARD].setSelected(true);

    return true;
  } 


  public GpioAction getAction() {
    
    MovePaperEntity movePaperEntity = new MovePaperEntity();

    // The distance is copied even when top-of-form is checked, so the entity receives both values.
    movePaperEntity.setDistance(distanceField.getValue());
    movePaperEntity.setTopOfForm(toTofCheckBox.isSelected());
    // Forward is true only when the first button is selected. acceptsAction always selects one
    // button, so otherwise the direction is backward.
    movePaperEntity.setForward(directionButtons[DIRECTION_FORWARD].isSelected());

    // Level is 3 when the owner reports printer model 1, and 0 for any other model.
    movePaperEntity.setLevel((owner.getPrinterModel() == 1) ? 3 : 0);
    return movePaperEntity;
  }

}
