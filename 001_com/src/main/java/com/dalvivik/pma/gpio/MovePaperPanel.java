/*
 * Builds a Swing editor for a move-paper action. load lays out a distance field with its unit
 * label, a to-TOF checkbox and a forward/backward radio pair, filled from a MovePaperEntity. save
 * reads those widgets back into a new MovePaperEntity. load must run before save, because save
 * reads distanceField, which only load creates.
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

/**
 * This class edits a MovePaper GPIO entity.
 */
class MovePaperPanel extends ActionEditor {
  /**
   * Index into directionButtons; save takes forward from the button at this index.
   */
  public static final int DIRECTION_FORWARD = 0;

  public static final int DIRECTION_BACKWARD = 1;

  private JCheckBox toTofCheckBox = new JCheckBox(messages.getString("toTof"));

  private LongEditor distanceField;

  private JRadioButton[] directionButtons = { new JRadioButton(messages.getString("forward")),
      new JRadioButton(messages.getString("backward")), };

  /**
   * Loads the data.
   * 
   * @param data The GpioAction.
   * @return TRUE if successful.
   */
  @Override
  public boolean load(GpioAction data) {
    setHeading("movePaperSettings");

    int i;

    // The cast requires that load is given a MovePaperEntity; any other GpioAction throws
    // ClassCastException.
    MovePaperEntity mp = (MovePaperEntity) data;

    add(new JLabel(messages.getString("distance") + ":"), new GridBagConstraints(0, 0, 1, 1, 0.0,
        0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 11), 0, 0));

    toTofCheckBox.setSelected(mp.isTof());
    toTofCheckBox.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        // The distance is editable only while TOF is unchecked.
        distanceField.setEnabled(!toTofCheckBox.isSelected());
      }
    });
    add(toTofCheckBox, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.WEST,
        GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 11), 0, 0));

    distanceField =
        new LongEditor(mp.getDistance(), mp.getUnitType(), mp.getLimit());

    // Matches the state the listener would set, so an entity loaded with TOF on shows the distance
    // disabled.
    distanceField.setEnabled(!mp.isTof());
    distanceField.setPreferredSize(new Dimension(50, 21));
    add(distanceField, new GridBagConstraints(0, 2, 1, 1, 1.0, 1.0, GridBagConstraints.WEST,
        GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 0), 0, 0));
    add(new JLabel("/" + mp.getUnitLabel() + "\""), new GridBagConstraints(1, 2, 1, 1, 1.0, 1.0,
        GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 5), 0, 0));

    add(new JLabel(messages.getString("direction") + ":"), new GridBagConstraints(2, 0, 1, 1, 1.0,
        0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 0, 5, 11), 0, 0));
    // The group makes the buttons exclusive; row i + 1 puts forward at row 1 and backward at row 2
    // under the direction label.
    ButtonGroup b = new ButtonGroup();
    for (i = 0; i < directionButtons.length; i++) {
      b.add(directionButtons[i]);
      add(directionButtons[i], new GridBagConstraints(2, i + 1, 1, 1, 0.0, 1.0,
          GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 5, 5), 0, 0));
    }
    // Index 0 is forward and 1 is backward, as in DIRECTION_FORWARD and DIRECTION_BACKWARD.
    directionButtons[mp.isForward() ? 0 : 1].setSelected(true);

    return true;
  }

  /**
   * Get the data entered in this panel.
   * 
   * @return the data.
   */
  @Override
  public GpioAction save() {
    MovePaperEntity mp = new MovePaperEntity();
    // The distance is saved even when TOF is selected and the field is disabled.
    mp.setDistance(distanceField.getValue());
    mp.setTof(toTofCheckBox.isSelected());
    mp.setForward(directionButtons[DIRECTION_FORWARD].isSelected());
    // A counter of exactly 1 gives sub-type 3; any other count, such as 2, gives 0.
    mp.setSubType(config.getCounter() == 1 ? 3 : 0);
    return mp;
  }

}
