package com.dalvivik.pma.oppanel;

import java.awt.Color;
import java.awt.event.MouseEvent;

import javax.swing.ImageIcon;

/**
 * Oval key that paints itself from a set of four images picked by the key color.
 */
public class OvalButton extends LabeledKey {
    
    // The icons are stored in an array:
    // 0:released, 1:pressed, 2:shifted, 3:rollover
    ImageIcon[] icons;
    
    // The constructor requires a panel (parent) for the button, a definition object and component layout object.
    public OvalButton(AbstractOpPanel parent, KeyDefinition def, KeyInfo layout) {
        super(parent, def, layout);
        
        // Slot 2 (shifted) is never given to the button here; it is only swapped in on a shift
        // release.
        icons = new ImageIcon[4];
        setBorder(null);
        setContentAreaFilled(false);
        // Setting this flag makes LabeledKey.paintComponent defer to JButton painting, so the
        // icons show.
        customPaint = true; // Let the button paint its icons.
        
        // Choose the set of 4 icons by the color of the key.
        if (layout.getColor().getRGB() == Color.black.getRGB()) {
            icons[0] = new ImageIcon(getClass().getResource("/com/dalvivik/pma/images/black_oval_released.gif"));
            icons[1] = new ImageIcon(getClass().getResource("/com/dalvivik/pma/images/black_oval_pressed.gif"));
            icons[2] = new ImageIcon(getClass().getResource("/com/dalvivik/pma/images/black_oval_shift.gif"));
            icons[3] = new ImageIcon(getClass().getResource("/com/dalvivik/pma/images/black_oval_rollover.gif"));
        } 
        else if (layout.getColor().getRGB() == Color.blue.getRGB()) {
            icons[0] = new ImageIcon(getClass().getResource("/com/dalvivik/pma/images/blue_oval_released.gif"));
            icons[1] = new ImageIcon(getClass().getResource("/com/dalvivik/pma/images/blue_oval_pressed.gif"));
            icons[2] = new ImageIcon(getClass().getResource("/com/dalvivik/pma/images/blue_oval_shift.gif"));
            icons[3] = new ImageIcon(getClass().getResource("/com/dalvivik/pma/images/blue_oval_rollover.gif"));
        } 
        else if (layout.getColor().getRGB() == Color.yellow.getRGB()) {
            icons[0] = new ImageIcon(getClass().getResource("/com/dalvivik/pma/images/yellow_oval_released.gif"));
            icons[1] = new ImageIcon(getClass().getResource("/com/dalvivik/pma/images/yellow_oval_pressed.gif"));
            icons[2] = new ImageIcon(getClass().getResource("/com/dalvivik/pma/images/yellow_oval_shift.gif"));
            icons[3] = new ImageIcon(getClass().getResource("/com/dalvivik/pma/images/yellow_oval_rollover.gif"));
        }  
        else if (layout.getColor().getRGB() == Color.green.getRGB()) {
            icons[0] = new ImageIcon(getClass().getResource("/com/dalvivik/pma/images/green_oval_released.gif"));
            icons[1] = new ImageIcon(getClass().getResource("/com/dalvivik/pma/images/green_oval_pressed.gif"));
            icons[2] = new ImageIcon(getClass().getResource("/com/dalvivik/pma/images/green_oval_shift.gif"));
            icons[3] = new ImageIcon(getClass().getResource("/com/dalvivik/pma/images/green_oval_rollover.gif"));
        }  
        else {
            icons[0] = new ImageIcon(getClass().getResource("/com/dalvivik/pma/images/mint_oval_released.gif"));
            icons[1] = new ImageIcon(getClass().getResource("/com/dalvivik/pma/images/mint_oval_pressed.gif"));
            icons[2] = new ImageIcon(getClass().getResource("/com/dalvivik/pma/images/mint_oval_shift.gif"));
            icons[3] = new ImageIcon(getClass().getResource("/com/dalvivik/pma/images/mint_oval_rollover.gif"));
        }
        
        setIcon(icons[0]);
        setPressedIcon(icons[1]);
        setRolloverIcon(icons[3]);
        
    } // end constructor

    /**
     * If shift is down, set the current icon to shifted.
     */
    @Override
    public void mouseReleased(MouseEvent me) {
        // The base class runs first, so a shift release queues the key code before the icon
        // changes.
        super.mouseReleased(me);

        if (isEnabled()) {
            if (me.isShiftDown()) {
                setIcon(icons[2]);
                // The rollover icon changes as well; otherwise hovering would bring back the
                // normal image while the key is still marked.
                setRolloverIcon(icons[2]);
            }
        }
    }

    /**
     * Sets the current icon back to the default image.
      */
    public void resetBackground()
    {    
        // Undoes the shifted state set in mouseReleased, restoring both icons together.
        setIcon(icons[0]);
        setRolloverIcon(icons[3]);
    }
}
