/*
 * Presents an action button drawn entirely with image icons loaded as classpath resources, chosen
 * by the panel model and the layout color. The icon array has four slots: 0 released, 1 pressed, 2
 * highlighted and 3 rollover. Model 9 uses blue, green or grey peg images and sizes the button to
 * the released image. Other models use black or blue images, and their rollover reuses the
 * released image. highlight switches both the normal and the rollover icon to slot 2, and
 * resetAppearance puts back slots 0 and 3.
 */
package com.dalvivik.pma.panel;

import java.awt.Color;

import javax.swing.ImageIcon;

/**
 * Button which has different images based on the button's state.
 */
public class IconButton extends ActionButton
{
   /**
    * Indexed 0 released, 1 pressed, 2 highlighted, 3 rollover.
    */
   ImageIcon icons[] = new ImageIcon[4];

   public IconButton(OperatorPanel2 owner, ButtonSpec specs, ColoredButtonLayout layoutInfo)
   {
      super(owner, specs, layoutInfo);

      // With no border and no content fill, only the image is drawn.
      setBorder(null);
      setContentAreaFilled(false);
      if (owner.getModel() == 9)
      {
         // Colors are matched by RGB value, so any Color instance with the same value counts.
         if (layoutInfo.getColor().getRGB() == PanelLayout.BLUE_COLOR.getRGB())
         {
            icons[0] = new ImageIcon(getClass().getResource("/com/dalvivik/pma/images/bl_peg_released.gif"));
            icons[1] = new ImageIcon(getClass().getResource("/com/dalvivik/pma/images/bl_peg_pressed.gif"));
            icons[3] = new ImageIcon(getClass().getResource("/com/dalvivik/pma/images/bl_peg_roll.gif"));
         }
         else if (layoutInfo.getColor().getRGB() == PanelLayout.PURE_GREEN_COLOR.getRGB())
         {
            icons[0] = new ImageIcon(getClass().getResource("/com/dalvivik/pma/images/gr_peg_released.gif"));
            icons[1] = new ImageIcon(getClass().getResource("/com/dalvivik/pma/images/gr_peg_pressed.gif"));
            icons[3] = new ImageIcon(getClass().getResource("/com/dalvivik/pma/images/gr_peg_roll.gif"));
         }
         else
         {
            icons[0] = new ImageIcon(getClass().getResource("/com/dalvivik/pma/images/grey_peg_released.gif"));
            icons[1] = new ImageIcon(getClass().getResource("/com/dalvivik/pma/images/grey_peg_pressed.gif"));
            icons[3] = new ImageIcon(getClass().getResource("/com/dalvivik/pma/images/grey_peg_roll.gif"));
         }
         // This leaves highlight showing the pressed peg image.
         icons[2] = icons[1]; // peg buttons have no separate shift image
         // The bounds are reset from the layout position to the released image's own size.
         width = icons[0].getIconWidth();
         height = icons[0].getIconHeight();
         this.setBounds(layoutInfo.getLeft(), layoutInfo.getTop(), width, height);
      }
      else
      {
         // Only exact black gets the black images; every other color falls back to blue.
         if (layoutInfo.getColor().getRGB() == Color.black.getRGB())
         {
            icons[0] = new ImageIcon(getClass().getResource("/com/dalvivik/pma/images/black_released.gif"));
            icons[1] = new ImageIcon(getClass().getResource("/com/dalvivik/pma/images/black_pressed.gif"));
            icons[2] = new ImageIcon(getClass().getResource("/com/dalvivik/pma/images/black_shift.gif"));
         }
         else
         {
            icons[0] = new ImageIcon(getClass().getResource("/com/dalvivik/pma/images/blue_released.gif"));
            icons[1] = new ImageIcon(getClass().getResource("/com/dalvivik/pma/images/blue_pressed.gif"));
            icons[2] = new ImageIcon(getClass().getResource("/com/dalvivik/pma/images/blue_shift.gif"));
         }
         // Rollover shows the plain released image for these buttons.
         icons[3] = icons[0];
      }
      setIcon(icons[0]);
      setPressedIcon(icons[1]);
      setRolloverIcon(icons[3]);
   }

   protected void highlight()
   {
      setIcon(icons[2]);
      // The rollover icon changes too, so the highlight stays visible while the pointer is over
      // the button.
      setRolloverIcon(icons[2]);
   }

   public void resetAppearance()
   {
      setIcon(icons[0]);
      setRolloverIcon(icons[3]);
   }
}
