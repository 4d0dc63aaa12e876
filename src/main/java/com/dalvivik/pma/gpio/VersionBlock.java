/*
 * Tracks the highest level and the product options that GPIO blocks require. Other blocks report
 * changes through the LEVEL_CHANGED and OPTIONS_CHANGED listeners. The handlers record each
 * block's value in two static tables shared by every VersionBlock, recompute requiredLevel and
 * productOptions, and fire PROPERTY_REQUIRED_LEVEL_CHANGED or PROPERTY_PRODUCT_OPTIONS_CHANGED
 * when a total changes. readProperties feeds stored values through the same handlers, and
 * writeProperties saves the totals.
 */
package com.dalvivik.pma.gpio;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class VersionBlock extends GpioBlock
{
    public final static String PROPERTY_REQUIRED_LEVEL_CHANGED = "REQUIRED_LEVEL_CHANGED";
    public final static String PROPERTY_PRODUCT_OPTIONS_CHANGED = "PRODUCT_OPTIONS_CHANGED";

    private final static String NAME = "Version Block";
    /**
     * Maps each option bit to the Vector of blocks that use it. It is static, so every instance
     * shares it and any reset clears it.
     */
    private final static Hashtable OPTION_INFO = new Hashtable();
    /**
     * Last reported level for each block, excluding this block itself; also static.
     */
    private final static Hashtable LEVEL_INFO = new Hashtable();

    int requiredLevel = 0;
    int productOptions = 0;

    public VersionBlock()
    {
        id = 1;
        name = NAME;

        ADD_ChangeListener(new PropertyChangeListener()
                           {
                               public void propertyChange(PropertyChangeEvent evt)
                               {
                                   // The event source is the reporting block, and the new value is
                                   // its option mask or, in the second listener, its level.
                                   handleOptionsChanged((GpioBlock)evt.getSource(),
                                                        ((Number)evt.getNewValue()).intValue());
                               }
                           },
                           "OPTIONS_CHANGED");

        ADD_ChangeListener(new PropertyChangeListener()
                           {
                               public void propertyChange(PropertyChangeEvent evt)
                               {
                                   handleLevelChanged((GpioBlock)evt.getSource(),
                                                      ((Number)evt.getNewValue()).intValue());
                               }
                           },
                           "LEVEL_CHANGED");
    }

    private void handleLevelChanged(GpioBlock gpioBlock, int level)
    {
        // Levels fed in by this block itself, from readProperties or reset, are not recorded, so a
        // later scan does not see them.
        if(gpioBlock != this)
        {
            LEVEL_INFO.put(gpioBlock, level);
        }

        // Example: with recorded levels A=3 and B=5 and requiredLevel 5, B reports 2. That is not
        // higher, so the scan over A=3 and B=2 gives 3.
        int newLevel = 0;
        if(level > requiredLevel)
        {
            //this level is higher than the highest we currently know about
            newLevel = level;
        }
        else
        {
            //find the highest level used
            Enumeration list = LEVEL_INFO.elements();
            while(list.hasMoreElements())
            {
                level = ((Number)list.nextElement()).intValue();
                if(level > newLevel)
                {
                    newLevel = level;
                }
            }
        }
        if(newLevel != requiredLevel)
        {
            // The event fires before requiredLevel is updated, so a listener that calls
            // getRequiredLevel during it still sees the old value.
            firePropertyChanged(PROPERTY_REQUIRED_LEVEL_CHANGED, requiredLevel, newLevel);
            requiredLevel = newLevel;
        }
    }

    private void handleOptionsChanged(GpioBlock src, int newOptions)
    {
        int optionBit, i;
        Vector blocks;

        // Only bit 0 (option value 1) is tracked; other bits in newOptions are ignored.
        for(i = 0; i < 1; i ++)
        {
            optionBit = 1 << i;

            //ensure there is a vector set up for each options
            if(!OPTION_INFO.containsKey(optionBit))
            {
                OPTION_INFO.put(optionBit, new Vector());
            }
            blocks = (Vector)OPTION_INFO.get(optionBit);

            //if the option is set register the block with the list of those using the option
            if((newOptions & optionBit) > 0)
            {
                if(blocks.size() == 0)
                {
                    //if it was 0 then the overall option is changing from off to on
                    productOptions |= optionBit;
                    firePropertyChanged(PROPERTY_PRODUCT_OPTIONS_CHANGED, optionBit, true, "A");
                }

                // This block is never listed, so only other blocks keep an option counted as in
                // use.
                if(src != this)
                {
                    blocks.add(src);
                }
            }
            else
            {
                // Vector.remove drops the first matching entry and does nothing when the block is
                // not listed.
                blocks.remove(src);

                if(blocks.size() == 0)
                {
                    //if it was 0 then the overall option is changing from on to off
                    productOptions &= ~optionBit;
                    firePropertyChanged(PROPERTY_PRODUCT_OPTIONS_CHANGED, optionBit, false, "B");
                }
            }
        }
    }


    /***************************************************************************
     * gets and sets
     **************************************************************************/
    public int getRequiredLevel()
    {
        return requiredLevel;
    }

    public boolean hasProductOption(int option)
    {
        // Every bit of option must be set. With productOptions 1, hasProductOption(1) is true and
        // hasProductOption(3) is false, and an option of 0 always gives true.
        return (productOptions & option) == option;
    }


    /***************************************************************************
     * inherited and overridden calls
     **************************************************************************/
    public void setOption(boolean set, int option)
    {
        //Does nothing
    }

    public void setLevel(int level)
    {
        //Does nothing
    }

    public void reset()
    {
        super.reset();

        // The tables are cleared first so that the calls below find no other blocks. Those calls
        // bring requiredLevel and productOptions back to 0 and fire the change events.
        OPTION_INFO.clear();
        LEVEL_INFO.clear();
        handleLevelChanged(this, 0);
        handleOptionsChanged(this, 0);
    }

    /***************************************************************************
     * implement methods from gpioBlock
     **************************************************************************/
    public void readProperties(DataInputStream dis) throws IOException
    {
        // The stream holds the level, then the options, each as a short, and they are applied as
        // if this block had reported them.
        handleLevelChanged(this, dis.readShort());
        handleOptionsChanged(this, dis.readShort());
    }

    public void writeProperties(DataOutputStream dos) throws IOException
    {
        // Nothing is written while requiredLevel is 0; otherwise 4 bytes are written, the level
        // and then the options.
        if(requiredLevel > 0)
        {
            dos.writeShort(requiredLevel);
            dos.writeShort(productOptions);
        }
    }
}
