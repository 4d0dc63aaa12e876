package com.dalvivik.pma.oppanel;

import java.awt.Color;

import javax.swing.ImageIcon;

/**
 * Oval key of the operator panel, painted from four images picked by the key color:
 * 0 released, 1 pressed, 2 shifted, 3 rollover. (The applet panel has the same key as
 * OvalButton on its own panel class.)
 */
public class PnlOvalButton extends PnlButton {

  ImageIcon[] icons = new ImageIcon[4];

  public PnlOvalButton(PnlBase op, MapString info, KeyInfo keyInfo) {
    super(op, info, keyInfo);
    setBorder(null);
    setContentAreaFilled(false);
    // the icons draw the key
    paintBySuper = true;

    String color;
    if (keyInfo.getColor().getRGB() == Color.black.getRGB()) {
      color = "black";
    } else if (keyInfo.getColor().getRGB() == Color.blue.getRGB()) {
      color = "blue";
    } else if (keyInfo.getColor().getRGB() == Color.yellow.getRGB()) {
      color = "yellow";
    } else if (keyInfo.getColor().getRGB() == Color.green.getRGB()) {
      color = "green";
    } else {
      color = "mint";
    }
    String[] states = { "released", "pressed", "shift", "rollover" };
    for (int i = 0; i < states.length; i++) {
      icons[i] = new ImageIcon(getClass().getResource("/com/dalvivik/pma/images/" + color + "_oval_" + states[i] + ".gif"));
    }
    setIcon(icons[0]);
    setPressedIcon(icons[1]);
    setRolloverIcon(icons[3]);
  }

  /**
   * Shows the shifted image after a key release with SHIFT down.
   */
  protected void handleShiftKeyPressed() {
    setIcon(icons[2]);
    setRolloverIcon(icons[2]);
  }

  /**
   * Restores the normal images.
   */
  public void resetColor() {
    setIcon(icons[0]);
    setRolloverIcon(icons[3]);
  }
}
