/*
 * Draws a button whose four looks come from GIF resources picked by the exact RGB value of the
 * layout colour. Black, blue, yellow and green each have their own set, and any other colour gets
 * the mint set. The images stand for the released, pressed, shift-marked and rollover states.
 * highlight and resetAppearance replace the base class's background-colour changes with icon
 * swaps.
 */
package com.dalvivik.pma.panel;

import java.awt.Color;

import javax.swing.ImageIcon;

public class OvalButton extends LabelWidget
{

    /**
     * Slots hold the released, pressed, shift-marked and rollover images, in that order, as the
     * resource file names show.
     */
    ImageIcon icons[] = new ImageIcon[4];



    public OvalButton
    (OperatorPanel2  panel,
     ButtonSpec      spec,
     ColoredButtonLayout    config){

        super(panel, spec, config);

        setBorder(null);

        setContentAreaFilled(false);

        textOnly=true;

        // getRGB includes alpha, so a colour matches only if all four channels equal the named
        // constant; for example, a black with partial alpha falls through to the mint images.
        if(config.getColor().getRGB()==Color.black.getRGB())
        {
        icons[ 0 ] = new ImageIcon(getClass().getResource("/com/dalvivik/pma/images/black_oval_released.gif"));
        icons[ 1 ] = new ImageIcon(getClass().getResource("/com/dalvivik/pma/images/black_oval_pressed.gif"));
        icons[ 2 ] = new ImageIcon(getClass().getResource("/com/dalvivik/pma/images/black_oval_shift.gif"));
        icons[ 3 ] = new ImageIcon(getClass().getResource("/com/dalvivik/pma/images/black_oval_rollover.gif"));
        }
        else if(config.getColor().getRGB()==Color.blue.getRGB())
        {
        icons[ 0 ] = new ImageIcon(getClass().getResource("/com/dalvivik/pma/images/blue_oval_released.gif"));
        icons[ 1 ] = new ImageIcon(getClass().getResource("/com/dalvivik/pma/images/blue_oval_pressed.gif"));
        icons[ 2 ] = new ImageIcon(getClass().getResource("/com/dalvivik/pma/images/blue_oval_shift.gif"));
        icons[ 3 ] = new ImageIcon(getClass().getResource("/com/dalvivik/pma/images/blue_oval_rollover.gif"));
        }
        else if(config.getColor().getRGB()==Color.yellow.getRGB())
         {
        icons[ 0 ] = new ImageIcon(getClass().getResource("/com/dalvivik/pma/images/yellow_oval_released.gif"));
        icons[ 1 ] = new ImageIcon(getClass().getResource("/com/dalvivik/pma/images/yellow_oval_pressed.gif"));
        icons[ 2 ] = new ImageIcon(getClass().getResource("/com/dalvivik/pma/images/yellow_oval_shift.gif"));
        icons[ 3 ] = new ImageIcon(getClass().getResource("/com/dalvivik/pma/images/yellow_oval_rollover.gif"));
        }
        else if(config.getColor().getRGB()==Color.green.getRGB())
         {
        icons[ 0 ] = new ImageIcon(getClass().getResource("/com/dalvivik/pma/images/green_oval_released.gif"));
        icons[ 1 ] = new ImageIcon(getClass().getResource("/com/dalvivik/pma/images/green_oval_pressed.gif"));
        icons[ 2 ] = new ImageIcon(getClass().getResource("/com/dalvivik/pma/images/green_oval_shift.gif"));
        icons[ 3 ] = new ImageIcon(getClass().getResource("/com/dalvivik/pma/images/green_oval_rollover.gif"));
        }
        else {
        icons[ 0 ] = new ImageIcon(getClass().getResource("/com/dalvivik/pma/images/mint_oval_released.gif"));
        icons[ 1 ] = new ImageIcon(getClass().getResource("/com/dalvivik/pma/images/mint_oval_pressed.gif"));
        icons[ 2 ] = new ImageIcon(getClass().getResource("/com/dalvivik/pma/images/mint_oval_shift.gif"));
        icons[ 3 ] = new ImageIcon(getClass().getResource("/com/dalvivik/pma/images/mint_oval_rollover.gif"));
        }

        // Slot 2, the shift image, is not assigned here; highlight applies it later.
        setIcon(icons[0]);
        setPressedIcon( icons[1] );
        setRolloverIcon( icons[3] );

        }



	/**
	 * Sets the shift image as both the normal and the rollover icon, so a pointer hovering over a
	 * marked button still shows the mark. The pressed icon stays unchanged.
	 */
	protected void highlight() {

            setIcon(icons[2] );

            setRolloverIcon( icons[2] );
	}

	/**
	 * Puts back the released and rollover images that highlight replaced; the pressed icon was
	 * never changed, so it needs no reset.
	 */
	public void resetAppearance() {

            setIcon(icons[0]);

            setRolloverIcon( icons[3] );

	}

	}
