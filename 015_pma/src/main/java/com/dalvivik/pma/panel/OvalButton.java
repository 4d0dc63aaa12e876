/*
 * Shows a button as one of five oval GIF sets, chosen by the exact RGB of the bounds color: black,
 * blue, yellow, green, or mint for any other color. Each set has four icons, for the released,
 * pressed, shift and rollover states. A shift-click switches the normal and rollover icons to the
 * shift image, and refreshBackground() puts the released and rollover images back.
 */
package com.dalvivik.pma.panel;

import java.awt.Color;
import java.awt.event.MouseEvent;

import javax.swing.ImageIcon;

/**
 *
 * The OvalButton displays an oval image button.
 */

//---------------------------------------------------------------------------------------------------------------------
public class OvalButton extends LabelledButton {

  ImageIcon [] icons = new ImageIcon [4];  // 0: released icon, 1: pressed icon, 2: shift pressed icon, 3: rollover icon

  //-------------------------------------------------------------------------------------------------------------------
  public OvalButton(AbstractPanel panel, ButtonSpec bspec, ColoredPanelBounds bounds) {
    super (panel, bspec, bounds);
    setBorder (null) ;
    setContentAreaFilled (false);
    plainPaint = true;

    // RGB values are compared exactly, so a color that is nearly black falls through to the mint
    // set.
    if (bounds.getColor().getRGB() == Color.black.getRGB()) {
      // Each image must be on the classpath; getResource() returns null for a missing one, and the
      // icon cannot then be built.
      icons [0] = new ImageIcon (getClass().getResource("/com/dalvivik/pma/images/black_oval_released.gif"));
      icons [1] = new ImageIcon (getClass().getResource("/com/dalvivik/pma/images/black_oval_pressed.gif"));
      icons [2] = new ImageIcon (getClass().getResource("/com/dalvivik/pma/images/black_oval_shift.gif"));
      icons [3] = new ImageIcon (getClass().getResource("/com/dalvivik/pma/images/black_oval_rollover.gif"));
    }
    else if (bounds.getColor().getRGB() == Color.blue.getRGB()) {
      icons [0] = new ImageIcon (getClass().getResource("/com/dalvivik/pma/images/blue_oval_released.gif"));
      icons [1] = new ImageIcon (getClass().getResource("/com/dalvivik/pma/images/blue_oval_pressed.gif"));
      icons [2] = new ImageIcon (getClass().getResource("/com/dalvivik/pma/images/blue_oval_shift.gif"));
      icons [3] = new ImageIcon (getClass().getResource("/com/dalvivik/pma/images/blue_oval_rollover.gif"));
    }
    else if (bounds.getColor().getRGB() == Color.yellow.getRGB()) {
      icons [0] = new ImageIcon (getClass().getResource("/com/dalvivik/pma/images/yellow_oval_released.gif"));
      icons [1] = new ImageIcon (getClass().getResource("/com/dalvivik/pma/images/yellow_oval_pressed.gif"));
      icons [2] = new ImageIcon (getClass().getResource("/com/dalvivik/pma/images/yellow_oval_shift.gif"));
      icons [3] = new ImageIcon (getClass().getResource("/com/dalvivik/pma/images/yellow_oval_rollover.gif"));
    }
    else if (bounds.getColor().getRGB() == Color.green.getRGB()) {
      icons [0] = new ImageIcon (getClass().getResource("/com/dalvivik/pma/images/green_oval_released.gif"));
      icons [1] = new ImageIcon (getClass().getResource("/com/dalvivik/pma/images/green_oval_pressed.gif"));
      icons [2] = new ImageIcon (getClass().getResource("/com/dalvivik/pma/images/green_oval_shift.gif"));
      icons [3] = new ImageIcon (getClass().getResource("/com/dalvivik/pma/images/green_oval_rollover.gif"));
    }
    else {
      icons [0] = new ImageIcon (getClass().getResource("/com/dalvivik/pma/images/mint_oval_released.gif"));
      icons [1] = new ImageIcon (getClass().getResource("/com/dalvivik/pma/images/mint_oval_pressed.gif"));
      icons [2] = new ImageIcon (getClass().getResource("/com/dalvivik/pma/images/mint_oval_shift.gif"));
      icons [3] = new ImageIcon (getClass().getResource("/com/dalvivik/pma/images/mint_oval_rollover.gif"));
    }

    // The shift icon is not registered with JButton here; index 2 is applied only through
    // setIcon() after a shift-click.
    setIcon (icons [0]);
    setPressedIcon (icons [1]);
    setRolloverIcon (icons [3]);
  }

  //-------------------------------------------------------------------------------------------------------------------
  // Show the shift icon after a shift-click
  //-------------------------------------------------------------------------------------------------------------------
  public void mouseReleased (MouseEvent mie)  {
    super.mouseReleased (mie);
    // Only enabled buttons switch to the shift icon. Setting it as the rollover icon too keeps it
    // showing while the pointer stays over the button.
    if (isEnabled() && mie.isShiftDown()) {
      setIcon (icons [2]);
      setRolloverIcon (icons [2]);
    }
  }

  //-------------------------------------------------------------------------------------------------------------------
  // Restore the normal icons
  //-------------------------------------------------------------------------------------------------------------------
  public void refreshBackground ()  {
    // Does not call the superclass version, so only the icons change here.
    setIcon (icons [0]);
    setRolloverIcon (icons [3]);
  }
}
