/*
 * Gives a panel key an icon-only look. The constructor picks released, pressed, shift and rollover
 * images by panel type and key color, and installs them as the button's icons. Slot 0 holds the
 * released image, 1 pressed, 2 the shift look and 3 rollover. handleShiftKeyPressed swaps the
 * shift image into both the normal and rollover states, and resetColor restores slots 0 and 3.
 */
package com.dalvivik.pma.oppanel;

import java.awt.Color;

import javax.swing.ImageIcon;

/**
 * This class represents a key drawn with image icons.
 */

public class ThermalButton
    extends PanelButton {

  ImageIcon[] imageIcon = new ImageIcon[4];

  public ThermalButton(PnlBase op, MapString info, KeyInfo keyInfo) {
    super(op, info, keyInfo);

    setBorder(null);
    setContentAreaFilled(false);

    // Use image icon for button appearance
    if (op.getPanelType() == 9) {
      // Colors are compared by RGB value, so any color other than the two matched ones gets the
      // grey set on this panel type.
      if (keyInfo.getColor().getRGB() == PnlInfo.BLUE.getRGB()) {
        imageIcon[0] = new ImageIcon(getClass().getResource("/com/dalvivik/pma/images/bl_peg_released.gif"));
        imageIcon[1] = new ImageIcon(getClass().getResource("/com/dalvivik/pma/images/bl_peg_pressed.gif"));
        imageIcon[3] = new ImageIcon(getClass().getResource("/com/dalvivik/pma/images/bl_peg_roll.gif"));

      }
      else if (keyInfo.getColor().getRGB() == PnlInfo.GREEN.getRGB()) {
        imageIcon[0] = new ImageIcon(getClass().getResource("/com/dalvivik/pma/images/gr_peg_released.gif"));
        imageIcon[1] = new ImageIcon(getClass().getResource("/com/dalvivik/pma/images/gr_peg_pressed.gif"));
        imageIcon[3] = new ImageIcon(getClass().getResource("/com/dalvivik/pma/images/gr_peg_roll.gif"));
      }
      else {
        // gray for all other colors
        imageIcon[0] = new ImageIcon(getClass().getResource("/com/dalvivik/pma/images/grey_peg_released.gif"));
        imageIcon[1] = new ImageIcon(getClass().getResource("/com/dalvivik/pma/images/grey_peg_pressed.gif"));
        imageIcon[3] = new ImageIcon(getClass().getResource("/com/dalvivik/pma/images/grey_peg_roll.gif"));
      }
      // This panel type has no separate shift image, so the pressed image serves as the shift
      // look.
      imageIcon[2] = imageIcon[1];

      // The button is resized to the released icon's dimensions and placed at the key's configured
      // position.
      width = imageIcon[0].getIconWidth();
      height = imageIcon[0].getIconHeight();
      setBounds(keyInfo.getX(), keyInfo.getY(), width, height);
    }
    else {
      if (keyInfo.getColor().getRGB() == Color.black.getRGB()) {
        imageIcon[0] = new ImageIcon(getClass().getResource("/com/dalvivik/pma/images/black_released.gif"));
        imageIcon[1] = new ImageIcon(getClass().getResource("/com/dalvivik/pma/images/black_pressed.gif"));
        imageIcon[2] = new ImageIcon(getClass().getResource("/com/dalvivik/pma/images/black_shift.gif"));
      }
      else {
        imageIcon[0] = new ImageIcon(getClass().getResource("/com/dalvivik/pma/images/blue_released.gif"));
        imageIcon[1] = new ImageIcon(getClass().getResource("/com/dalvivik/pma/images/blue_pressed.gif"));
        imageIcon[2] = new ImageIcon(getClass().getResource("/com/dalvivik/pma/images/blue_shift.gif"));
      }
      // With no rollover image here, hovering shows the released image.
      imageIcon[3] = imageIcon[0];
    }
    setIcon(imageIcon[0]);
    setPressedIcon(imageIcon[1]);
    setRolloverIcon(imageIcon[3]);

  } // end constructor

  /**
   * Callback routine after SHIFT key has been pressed
   */
  protected void handleShiftKeyPressed() {
    // Rollover is replaced too, so hovering during shift does not bring back the normal image.
    setIcon(imageIcon[2]);
    setRolloverIcon(imageIcon[2]);
  }

  /**
   * Restores the normal icons.
   */
  public void resetColor() {
    setIcon(imageIcon[0]);
    setRolloverIcon(imageIcon[3]);
  }

} // end of ThermalButton()
