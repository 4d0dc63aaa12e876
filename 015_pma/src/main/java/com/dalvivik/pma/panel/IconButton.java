package com.dalvivik.pma.panel;

import java.awt.Color;
import java.awt.event.MouseEvent;

import javax.swing.ImageIcon;

/**
 * Button painted entirely by icons: released, pressed and a shift state shown after a shift-click.
 */
public class IconButton extends RepeatButton {

   // hard code indices to the array of  icons that will paint the
   // button in its various states:
   // unpressed, pressed, and shift-pressed.
   ImageIcon icons[] = new ImageIcon[4];

   public IconButton(AbstractPanel host, ButtonSpec btnSpec,
         ColoredPanelBounds panelSpec) {
      super(host, btnSpec, panelSpec);

      // no border rendered around the icon - it adds visual complexity
      // that is unnecessary
      setBorder(null);

      // the icons paint the whole button, so the content area is not filled
      setContentAreaFilled(false);

      // Compared by RGB value so any black Color instance selects the black icon set; every other
      // color uses the blue set.
      if (panelSpec.getColor().getRGB() == Color.black.getRGB()) {
         icons[0] = new ImageIcon(getClass().getResource(
               "/com/dalvivik/pma/images/black_released.gif"));
         icons[1] = new ImageIcon(getClass().getResource(
               "/com/dalvivik/pma/images/black_pressed.gif"));
         icons[2] = new ImageIcon(getClass().getResource(
               "/com/dalvivik/pma/images/black_shift.gif"));

         setIcon(icons[0]);
         setPressedIcon(icons[1]);
      } else {
         icons[0] = new ImageIcon(getClass().getResource(
               "/com/dalvivik/pma/images/blue_released.gif"));
         icons[1] = new ImageIcon(getClass().getResource(
               "/com/dalvivik/pma/images/blue_pressed.gif"));
         icons[2] = new ImageIcon(getClass().getResource(
               "/com/dalvivik/pma/images/blue_shift.gif"));

         setIcon(icons[0]);
         setPressedIcon(icons[1]);
         
      }
   }

   /*
    * Shows the shift icon when the button is released with shift held down.
    */
   public void mouseReleased(MouseEvent me) {

      super.mouseReleased(me);
      // Runs after the superclass release so the shift icon replaces whatever icon that handling
      // left; refreshBackground restores the released one.
      if (this.isEnabled() && me.isShiftDown()) {
         // shift button click state has occurred
         setIcon(icons[2]); /// represents shift pressed
      }
   }

   /**
    * Restores the released icon.
    */
   public void refreshBackground() {
      setIcon(icons[0]);
   }

}
