package com.dalvivik.pma.gpio;

import java.awt.GridBagLayout;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

import com.dalvivik.pma.util.MessageBundle;

/**
 * Base for panels that edit one kind of GpioAction with a titled GridBagLayout border.
 */
abstract class EntityPanel extends JPanel
{
    protected static MessageBundle   resources       = new MessageBundle ('e', "com.dalvivik.pma.resources.GpioConfigManager");
    protected GpioProperties owner;
    protected GpioAction      action;


    /**
     * @param testAction The action to check.
     * @return True if the action is accepted by this panel, false if not.
     */
    abstract boolean acceptsAction (GpioAction testAction);


    /**
     * Returns the action of this panel.
     */
    abstract GpioAction getAction ();


    /**
     * Registers the GPIO properties with this entity panel.
     */
    public void setGpioProperties (GpioProperties owner)
    {
        this.owner = owner;
    }


    /**
     * Sets a GridBagLayout and a titled border. The parameter is a message
     * resource key for the border title.
     *
     * @return Always true.
     */
    public boolean initBorder (String borderTitle)
    {
        setLayout (new GridBagLayout());
        setBorder (BorderFactory.createTitledBorder (resources.getString (borderTitle)));

        return true;
    }
}
