package com.dalvivik.pma.gpio;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.Insets;

import javax.swing.JComboBox;
import javax.swing.JLabel;

import com.dalvivik.pma.components.PpmTextField;

/**
 * The class <code>ReplyToHostPanel</code> implements a GPIO action panel.
 *
 */
class ReplyToHostPanel extends EntityPanel
{
    /**
     * Offers interfaces 1 to 3 only; combo index 0 corresponds to interface 1.
     */
    private static final String replyOptions[] =
    {
	GpioConstants.INTERFACE_NAMES[1], GpioConstants.INTERFACE_NAMES[2], GpioConstants.INTERFACE_NAMES[3]
    };

    private PpmTextField replySelector = new PpmTextField();
    private JComboBox interfaceCombo = new JComboBox(replyOptions);

    /**
     * Updates components of this object from an action.
     *
     * @param action - action used to update this object
     * @return - true if successful, false otherwise
     */
    public boolean acceptsAction(GpioAction action)
    {
	int iRow = 0;

	// Components are added on every call, so this is meant to be run once per panel instance.
	initBorder("replyToHostSettings");

	add(new JLabel(resources.getString("reply") + ":"), new GridBagConstraints(0, iRow, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 22, 0, 11), 0, 0));
	replySelector.setPreferredSize(new Dimension(100, 40));
	add(replySelector, new GridBagConstraints(1, iRow, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 5), 0, 0));
	++iRow;
	
	add(new JLabel(resources.getString("interface") + ":"), new GridBagConstraints(0, iRow, 1, 1, 1, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 22, 0, 11), 0, 0));
	add(interfaceCombo, new GridBagConstraints(1, iRow, 1, 1, 0, 1, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 5), 200, 0));

	// replyTarget is 1-based while the combo is 0-based; a target outside 1 to 3 gives an index
	// the combo rejects.
	interfaceCombo.setSelectedIndex(action.interfaceType - 1);
	replySelector.setText(action.replyData);
	return true;
    }

    /**
     * Reads the contents of the panel back into a GPIO action.
     *
     * @return - a GPIO action for the current parameter selections
     */
    public GpioAction getAction()
    {
	// 768 is the action id this panel produces; the reply target is converted back to 1-based
	// below.
	GpioAction action = new GpioAction("", 768);
	action.replyData = replySelector.getBuffer();
	action.interfaceType = interfaceCombo.getSelectedIndex() + 1;
	return action;
    }
}
