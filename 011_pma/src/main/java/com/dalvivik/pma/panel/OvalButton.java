package com.dalvivik.pma.panel;

import java.awt.Color;
import java.awt.event.MouseEvent;

import javax.swing.ImageIcon;

/**
 * Oval image button whose icon set is chosen by the layout color.
 */
public class OvalButton extends ArrowLabelPanel {
	// released, pressed, shift and rollover icons
	ImageIcon[] icons = new ImageIcon[4];
	
	/**
	 * Picks the four icons by exact RGB match on the layout color; any color other than black,
	 * blue, yellow or green falls back to the mint set.
	 */
	public OvalButton(ConfigDialog owner, ButtonSpec def, ColoredButtonLayout spec) {
		super (owner, def, spec);
		setBorder(null);
		setContentAreaFilled(false);
		// Set after the parent constructor has run, so it overrides whatever value the parent
		// left.
		this.opaque = true;
		if (spec.getColor().getRGB() == Color.black.getRGB()) {
			icons[0] = new ImageIcon(getClass().getResource("/com/dalvivik/pma/images/black_oval_released.gif"));
			icons[1] = new ImageIcon(getClass().getResource("/com/dalvivik/pma/images/black_oval_pressed.gif"));
			icons[2] = new ImageIcon(getClass().getResource("/com/dalvivik/pma/images/black_oval_shift.gif"));
			icons[3] = new ImageIcon(getClass().getResource("/com/dalvivik/pma/images/black_oval_rollover.gif"));
		} else
			if (spec.getColor().getRGB() == Color.blue.getRGB()) {
			icons[0] = new ImageIcon(getClass().getResource("/com/dalvivik/pma/images/blue_oval_released.gif"));
			icons[1] = new ImageIcon(getClass().getResource("/com/dalvivik/pma/images/blue_oval_pressed.gif"));
			icons[2] = new ImageIcon(getClass().getResource("/com/dalvivik/pma/images/blue_oval_shift.gif"));
			icons[3] = new ImageIcon(getClass().getResource("/com/dalvivik/pma/images/blue_oval_rollover.gif"));
			} else
			if (spec.getColor().getRGB() == Color.yellow.getRGB()) {	
		icons[0] = new ImageIcon(getClass().getResource("/com/dalvivik/pma/images/yellow_oval_released.gif"));
		icons[1] = new ImageIcon(getClass().getResource("/com/dalvivik/pma/images/yellow_oval_pressed.gif"));
		icons[2] = new ImageIcon(getClass().getResource("/com/dalvivik/pma/images/yellow_oval_shift.gif"));
		icons[3] = new ImageIcon(getClass().getResource("/com/dalvivik/pma/images/yellow_oval_rollover.gif"));
			}else if (spec.getColor().getRGB() == Color.green.getRGB()) {
				icons[0] = new ImageIcon(getClass().getResource("/com/dalvivik/pma/images/green_oval_released.gif"));
				icons[1] = new ImageIcon(getClass().getResource("/com/dalvivik/pma/images/green_oval_pressed.gif"));
				icons[2] = new ImageIcon(getClass().getResource("/com/dalvivik/pma/images/green_oval_shift.gif"));
				icons[3] = new ImageIcon(getClass().getResource("/com/dalvivik/pma/images/green_oval_rollover.gif"));
				}else 
					{
					
				icons[0] = new ImageIcon(getClass().getResource("/com/dalvivik/pma/images/mint_oval_released.gif"));
				icons[1] = new ImageIcon(getClass().getResource("/com/dalvivik/pma/images/mint_oval_pressed.gif"));
				icons[2] = new ImageIcon(getClass().getResource("/com/dalvivik/pma/images/mint_oval_shift.gif"));
				icons[3] = new ImageIcon(getClass().getResource("/com/dalvivik/pma/images/mint_oval_rollover.gif"));
					}
		// The shift icon in slot 2 is not installed here; it is only shown after a shifted
		// release.
		setIcon(icons[0]);
		setPressedIcon(icons[1]);
		setRolloverIcon(icons[3]);
	}
	
	/**
     * Called when the mouse button is released.  Depending upon
     * the state of the Shift key, this button is either registered
     * with the parent panel or its command is set.
     * @param event a MouseEvent instance.
     */
	@Override
	public void mouseReleased(MouseEvent event) {
		// The parent runs first so registration with the owner is done before the icon changes.
		super.mouseReleased(event);
		// Show the shift icon after the parent has handled the release.
				if (this.isEnabled()) {
					if (event.isShiftDown()) {
						setIcon(icons[2]);
						// The rollover icon is swapped too, or moving the mouse over the button
						// would bring back the normal look while it is still registered.
						setRolloverIcon(icons[2]);
					}
				}
		
	}

	/**
     * Restores the released and rollover icons.
     */
	@Override
	public void resetBackground() {
		 // Replaces the parent's background reset, because this button shows its state through
		 // icons rather than its background color.
		 setIcon(icons[0]);
		 setRolloverIcon(icons[3]);
	}


}
