package com.dalvivik.pma.widget;

import com.dalvivik.pma.oppanel.MapString;

import java.awt.Color;

import javax.swing.ImageIcon;

/**
 * Button drawn with images for its released, pressed, selected and rollover states.
 */
public class IconButton extends BaseButton {
	ImageIcon []icons = new ImageIcon[4];

	/**
	 * Constructs the button and initializes the set of icons that will correspond
	 * to its various states.
	 */
	public IconButton(AbstractOpPanel owner, MapString spec, StyledCell layout) {
		super(owner, spec, layout);

		setBorder(null);
		setContentAreaFilled(false);

		// Panel type 9 uses peg images chosen by color and sized from the image; others keep
		// layout size.
		if (owner.getPanelType() == 9) {
			// set up the icons used for various states
			if (layout.getColor().getRGB() == ColorPalette.BLUE.getRGB()) {
				icons[0] = new ImageIcon(getClass().getResource("/com/dalvivik/pma/images/bl_peg_released.gif"));
				icons[1] = new ImageIcon(getClass().getResource("/com/dalvivik/pma/images/bl_peg_pressed.gif"));
				icons[3] = new ImageIcon(getClass().getResource("/com/dalvivik/pma/images/bl_peg_roll.gif"));
			}
			else if (layout.getColor().getRGB() == ColorPalette.GREEN.getRGB()) {
				icons[0] = new ImageIcon(getClass().getResource("/com/dalvivik/pma/images/gr_peg_released.gif"));
				icons[1] = new ImageIcon(getClass().getResource("/com/dalvivik/pma/images/gr_peg_pressed.gif"));
				icons[3] = new ImageIcon(getClass().getResource("/com/dalvivik/pma/images/gr_peg_roll.gif"));
			}
			else {
				icons[0] = new ImageIcon(getClass().getResource("/com/dalvivik/pma/images/grey_peg_released.gif"));
				icons[1] = new ImageIcon(getClass().getResource("/com/dalvivik/pma/images/grey_peg_pressed.gif"));
				icons[3] = new ImageIcon(getClass().getResource("/com/dalvivik/pma/images/grey_peg_roll.gif"));
			}

			// Peg buttons show the pressed image when highlighted, having no separate shift image.
			icons[2] = icons[1];

			// have the icon determine our size
			width = icons[0].getIconWidth();
			height = icons[0].getIconHeight();
			setBounds(layout.getX(), layout.getY(), width, height);
		}
		else {
			if (layout.getColor().getRGB() == Color.black.getRGB()) {
				icons[0] = new ImageIcon(getClass().getResource("/com/dalvivik/pma/images/black_released.gif"));
				icons[1] = new ImageIcon(getClass().getResource("/com/dalvivik/pma/images/black_pressed.gif"));
				icons[2] = new ImageIcon(getClass().getResource("/com/dalvivik/pma/images/black_shift.gif"));
			}
			else {
				icons[0] = new ImageIcon(getClass().getResource("/com/dalvivik/pma/images/blue_released.gif"));
				icons[1] = new ImageIcon(getClass().getResource("/com/dalvivik/pma/images/blue_pressed.gif"));
				icons[2] = new ImageIcon(getClass().getResource("/com/dalvivik/pma/images/blue_shift.gif"));
			}

			// Non-peg buttons have no rollover image, so rollover shows the released one.
			icons[3] = icons[0];
		}

		// Index 0 released, 1 pressed, 2 highlighted, 3 rollover; highlight and reset swap these.
		setIcon(icons[0]);
		setPressedIcon(icons[1]);
		setRolloverIcon(icons[3]);
	}

	/**
	 * Sets the button to show the correct icon for it being selected as part of a multi-key operation
	 * triggered by the shift key.
	 */
	protected void highlight() {
		setIcon(icons[2]);
		setRolloverIcon(icons[2]);
	}
	
	/* (non-Javadoc)
	 * @see com.dalvivik.pma.widget.BaseButton#reset()
	 */
	public void reset() {
		setIcon(icons[0]);
		setRolloverIcon(icons[3]);
	}
}
