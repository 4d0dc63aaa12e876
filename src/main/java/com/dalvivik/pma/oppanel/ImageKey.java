package com.dalvivik.pma.oppanel;

import java.awt.Color;
import java.awt.event.MouseEvent;

import javax.swing.ImageIcon;

// ImageKey is a graphical key for virtual operator panels, here the image icons are loaded.

public class ImageKey extends BaseKey
{
    // The icons are stored in an array:
    // 0:released, 1:pressed, 2:shifted
    ImageIcon[] icons = new ImageIcon[4];
    
    // The constructor requires a panel (parent) for the button, a definition object and component layout object.
    public ImageKey(AbstractOpPanel parent, KeyDefinition def, KeyInfo layout) {
        // Image key with two icon sets: black keys, or blue for every other color.
        super(parent,def,layout);
        
        setBorder(null);
        setContentAreaFilled(false);
        
        // Choose the icons by the color of the key.
        if (layout.getColor().getRGB() == Color.black.getRGB()) {
            icons[0] = new ImageIcon(getClass().getResource("/com/dalvivik/pma/images/black_released.gif"));
            icons[1] = new ImageIcon(getClass().getResource("/com/dalvivik/pma/images/black_pressed.gif"));
            icons[2] = new ImageIcon(getClass().getResource("/com/dalvivik/pma/images/black_shift.gif"));
            setIcon(icons[0]);
            setPressedIcon(icons[1]);
        } 
        else {
            icons[0] = new ImageIcon(getClass().getResource("/com/dalvivik/pma/images/blue_released.gif"));
            icons[1] = new ImageIcon(getClass().getResource("/com/dalvivik/pma/images/blue_pressed.gif"));
            icons[2] = new ImageIcon(getClass().getResource("/com/dalvivik/pma/images/blue_shift.gif"));
            setIcon(icons[0]);
            setPressedIcon(icons[1]);
        } 
        
    } // end constructor

    /**
     * If shift is down, set the current icon to shifted.
     */
    public void mouseReleased(MouseEvent me) {
        // The base class queues the key first; the shifted icon then marks it until
        // resetBackground.
        super.mouseReleased(me);
        if (this.isEnabled()) {
            if (me.isShiftDown()) {
                // Only the main icon is swapped; the pressed icon stays unchanged.
                setIcon(icons[2]);
            }
        }
    }

    /**
     * Sets the current icon back to the default image.
      */
    public void resetBackground()
    {    
        setIcon(icons[0]);
    }
}
