package com.dalvivik.pma.gpio;

import com.dalvivik.pma.util.LocalizedStrings;

import java.awt.GridBagLayout;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

//============================================================================
/**
 * Abstract class for panels used to edit a GpioAction.
 */
abstract class EntityPanel extends JPanel {

    // global resources
    protected static LocalizedStrings resources = new LocalizedStrings('e',
        "com.dalvivik.pma.resources.GpioConfigManager");

    // the manager this panel belongs to
    protected GpioManager owner;

    // the action described by this panel
    protected GpioAction content;

    /**
     * Update display with latest content.
     */
    abstract boolean updateFrom(GpioAction content);

    abstract GpioAction getAction();

    public void setOwner(GpioManager owner) {
        this.owner = owner;
    }

    // ========================================================================
    /**
     * Set labeled box layout.
     */
    public boolean initTitled(String title) {
        this.setLayout(new GridBagLayout());
        setBorder(BorderFactory.createTitledBorder(resources.getString(title)));
        return true;
    }

}
