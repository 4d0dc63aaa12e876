package com.dalvivik.pma.panel;

import java.awt.Color;
import java.awt.event.MouseEvent;

import javax.swing.ImageIcon;

/**
 * Image button whose icon set is chosen by the layout color.
 */
public class ImageButton extends RepeatButton {
	
	// released, pressed and shift icons
	ImageIcon[] icons = new ImageIcon[4];

	
	/**
	 * Constructs an <code>ImageButton</code> instance.
	 * @param owner the parent panel.
	 * @param def a ButtonSpec instance.
	 * @param spec a ColoredButtonLayout instance.
	 */
	public ImageButton(ConfigDialog owner, ButtonSpec def, ColoredButtonLayout spec) {
		super (owner, def, spec);
		setBorder(null);
		setContentAreaFilled(false);
		
		// Any color that is not black gets the blue icons.
		if (spec.getColor().getRGB() == Color.black.getRGB()) {
			icons[0] = new ImageIcon(getClass().getResource("/com/dalvivik/pma/images/black_released.gif"));
			icons[1] = new ImageIcon(getClass().getResource("/com/dalvivik/pma/images/black_pressed.gif"));
			icons[2] = new ImageIcon(getClass().getResource("/com/dalvivik/pma/images/black_shift.gif"));
			// There is no rollover icon, so hovering does not change the look.
			setIcon(icons[0]);
			setPressedIcon(icons[1]);
		} else {
			icons[0] = new ImageIcon(getClass().getResource("/com/dalvivik/pma/images/blue_released.gif"));
			icons[1] = new ImageIcon(getClass().getResource("/com/dalvivik/pma/images/blue_pressed.gif"));
			icons[2] = new ImageIcon(getClass().getResource("/com/dalvivik/pma/images/blue_shift.gif"));
			setIcon(icons[0]);
			setPressedIcon(icons[1]);
		}
	}


	/**
     * Called when the mouse button is released.  Depending upon
     * the state of the Shift key, this button is either registered
     * with the parent panel or its command is set.
     * @param event a MouseEvent instance.
     */
	@Override
	public void mouseReleased(MouseEvent event) {
		super.mouseReleased(event);
		// Show the shift icon after the parent has handled the release.
				if (this.isEnabled()) {
					if (event.isShiftDown()) {
						// The shift icon stays until resetBackground restores the released icon.
						setIcon(icons[2]);
					}
				}
	}

	/**
	 * Restores the released icon.
	 */
	@Override
	public void resetBackground() {
		 setIcon(icons[0]);
	}



}
