/*
 * Draws a panel key from images rather than a painted rectangle. It picks a black or a blue image
 * set from the colour it is given, and swaps to the shift image when KeyButton's mouse handling
 * registers the key on a shift-release.
 */
package com.dalvivik.pma.display;

import java.awt.Color;
import java.awt.event.MouseEvent;

import javax.swing.ImageIcon;

class IconKeyButton extends KeyButton {
   ImageIcon icons[] = new ImageIcon[4];
   //----------------------------------------------------------------
   public IconKeyButton(PanelFrame panel, KeySpec def, Color level) {
      super(panel, def);

      // With no border and no filled content area, only the icons show.
      setBorder(null);
      setContentAreaFilled(false);
      // Any colour whose RGB differs from black, not only blue, selects the blue images.
      if (level.getRGB() == Color.black.getRGB()) {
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
   }
//-----------------------------------------------------------
   public void mouseReleased(MouseEvent event) {
      super.mouseReleased(event);
      if (isEnabled()) {
         // A shift-release is the case where KeyButton registers the key and sets cyan, and the
         // shift image stands in for that colour here.
         if (event.isShiftDown())
            setIcon(icons[2]);
      }
   }
//--------------------------------------------------------------------
   public void resetColor() {
      setIcon(icons[0]);
   }
}
