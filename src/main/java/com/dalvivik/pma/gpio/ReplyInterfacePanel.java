/*
 * Shows a reply text field and an interface combo box for a reply action and builds a new action
 * from them. acceptsAction lays out the components and loads the given action's reply data and
 * interface type. getAction reads both fields back into a new GpioAction with id 768. The combo
 * lists INTERFACE_NAMES entries 1 to 3, so the selected index is always one less than the
 * interface type.
 */
package com.dalvivik.pma.gpio;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.Insets;

import javax.swing.JComboBox;
import javax.swing.JLabel;

import com.dalvivik.pma.components.PpmTextField;

/**
 * This panel displays the reply entry to the user.
 */

class ReplyInterfacePanel extends EntityPanel
{
  /**
   * Entry 0 of INTERFACE_NAMES is left out, which is why index and interface type differ by one.
   */
  private static final String[] REPLY_OPTIONS =
  {GpioConstants.INTERFACE_NAMES[1],
   GpioConstants.INTERFACE_NAMES[2],
   GpioConstants.INTERFACE_NAMES[3]};

  private PpmTextField replyField = new PpmTextField();
  private JComboBox interfaceCombo = new JComboBox(REPLY_OPTIONS);

  public boolean acceptsAction(GpioAction action)
  {
    // The whole layout is built here, so this must run before the fields are shown or read.
    initBorder("replyToHostSettings");

    this.add(new JLabel(resources.getString("reply") + ":"),
             new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, 
                                    GridBagConstraints.EAST,
                                    GridBagConstraints.NONE, 
                                    new Insets(0, 22, 0, 11), 0, 0));

    replyField.setPreferredSize(new Dimension(100, 40));

    this.add(replyField,
             new GridBagConstraints(1, 0, 1, 1, 1.0, 1.0,
                                    GridBagConstraints.CENTER,
                                    GridBagConstraints.HORIZONTAL,
                                    new Insets(0, 0, 0, 5), 0, 0));

    //JLABEL 2
    this.add(new JLabel(resources.getString("interface") + ":"), 
             new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, 
                                    GridBagConstraints.EAST,
                                    GridBagConstraints.NONE, 
                                    new Insets(0, 22, 0, 11), 0, 0));

    //JCOMBO 2
    this.add(interfaceCombo,
             new GridBagConstraints(1, 1, 1, 1, 0.0, 1.0,
                                    GridBagConstraints.CENTER, 
                                    GridBagConstraints.HORIZONTAL,
                                    new Insets(0, 0, 0, 5), 200, 0));

    // Maps the type onto the shorter list: interface type 2 selects index 1.
    interfaceCombo.setSelectedIndex(action.interfaceType - 1);

    replyField.setText(action.replyData);
    // Always returns true, so every action passed in is accepted.
    return true;
  }

  public GpioAction getAction()
  {
    // A new action is built on each call, so the action given to acceptsAction is never modified.
    GpioAction mappingAction = new GpioAction("", 768);

    mappingAction.replyData = replyField.getBuffer();
    // Reverses the offset used in acceptsAction: index 0 gives interface type 1.
    mappingAction.interfaceType = interfaceCombo.getSelectedIndex() + 1;
    return mappingAction;
  }
}
