/*
 * Shows a button on one of five sets of oval GIF pictures, chosen by matching the cell's color.
 * The constructor picks the set and installs the normal, pressed and rollover pictures. highlight
 * swaps in the shift picture for both the normal and the rollover image, and reset restores the
 * pair the constructor installed. The pressed picture is set once and neither method touches it.
 */
package com.dalvivik.pma.widget;

import com.dalvivik.pma.oppanel.MapString;

import java.awt.Color;

import javax.swing.ImageIcon;

/**
 * Button drawn as a text label on an oval background picture.
 */
public class OvalButton
   extends LabelledButton
{
   /**
    * Filled once by the constructor, always with all four slots. Slot 0 is the released picture, 1
    * is pressed, 2 is shift (used only by highlight) and 3 is rollover.
    */
   ImageIcon icons[] = new ImageIcon[4];

   /**
    * Create a new OvalButton consisting of a text label centered on an oval 
    * background picture of a requested color.
    * 
    * @param panel AbstractOpPanel
    * @param btnSpec MapString
    * @param cell StyledCell
    */
   public OvalButton(AbstractOpPanel panel, MapString btnSpec, StyledCell cell)
   {
      super(panel, btnSpec, cell);
      
      // Removing the border and turning off content-area filling keeps Swing from painting the
      // standard button frame and background, so only the oval picture appears.
      this.setBorder(null);
      this.setContentAreaFilled(false);
      
      textOnly = true;

      // The match uses getRGB, which packs alpha with red, green and blue, so only an exact ARGB
      // match picks a set. For example, new Color(0, 0, 255) matches Color.blue and gets the blue
      // pictures, while any unlisted color such as red falls through to the mint set.
      if (cell.getColor().getRGB() == Color.black.getRGB())
      {
         // black
         icons[0] = new ImageIcon(getClass().getResource("/com/dalvivik/pma/images/black_oval_released.gif"));
         icons[1] = new ImageIcon(getClass().getResource("/com/dalvivik/pma/images/black_oval_pressed.gif"));
         icons[2] = new ImageIcon(getClass().getResource("/com/dalvivik/pma/images/black_oval_shift.gif"));
         icons[3] = new ImageIcon(getClass().getResource("/com/dalvivik/pma/images/black_oval_rollover.gif"));
      }
      else if (cell.getColor().getRGB() == Color.blue.getRGB())
      {
         // blue
         icons[0] = new ImageIcon(getClass().getResource("/com/dalvivik/pma/images/blue_oval_released.gif"));
         icons[1] = new ImageIcon(getClass().getResource("/com/dalvivik/pma/images/blue_oval_pressed.gif"));
         icons[2] = new ImageIcon(getClass().getResource("/com/dalvivik/pma/images/blue_oval_shift.gif"));
         icons[3] = new ImageIcon(getClass().getResource("/com/dalvivik/pma/images/blue_oval_rollover.gif"));
      }
      else if (cell.getColor().getRGB() == Color.yellow.getRGB())
      {
         // yellow
         icons[0] = new ImageIcon(getClass().getResource("/com/dalvivik/pma/images/yellow_oval_released.gif"));
         icons[1] = new ImageIcon(getClass().getResource("/com/dalvivik/pma/images/yellow_oval_pressed.gif"));
         icons[2] = new ImageIcon(getClass().getResource("/com/dalvivik/pma/images/yellow_oval_shift.gif"));
         icons[3] = new ImageIcon(getClass().getResource("/com/dalvivik/pma/images/yellow_oval_rollover.gif"));
      }
      else if (cell.getColor().getRGB() == Color.green.getRGB())
      {
         // green
         icons[0] = new ImageIcon(getClass().getResource("/com/dalvivik/pma/images/green_oval_released.gif"));
         icons[1] = new ImageIcon(getClass().getResource("/com/dalvivik/pma/images/green_oval_pressed.gif"));
         icons[2] = new ImageIcon(getClass().getResource("/com/dalvivik/pma/images/green_oval_shift.gif"));
         icons[3] = new ImageIcon(getClass().getResource("/com/dalvivik/pma/images/green_oval_rollover.gif"));
      }
      else
      {
         // mint (light green)
         icons[0] = new ImageIcon(getClass().getResource("/com/dalvivik/pma/images/mint_oval_released.gif"));
         icons[1] = new ImageIcon(getClass().getResource("/com/dalvivik/pma/images/mint_oval_pressed.gif"));
         icons[2] = new ImageIcon(getClass().getResource("/com/dalvivik/pma/images/mint_oval_shift.gif"));
         icons[3] = new ImageIcon(getClass().getResource("/com/dalvivik/pma/images/mint_oval_rollover.gif"));
      }
      
      // The shift picture in slot 2 is not installed here; it appears only after highlight is
      // called.
      setIcon(icons[0]);
      setPressedIcon(icons[1]);
      
      setRolloverIcon(icons[3]);
   }
   
   @Override
   protected void highlight()
   {
      // The rollover image is replaced as well, so moving the pointer over a highlighted button
      // keeps showing the shift picture instead of the normal rollover one.
      this.setIcon(icons[2]);
      this.setRolloverIcon(icons[2]);
   }
   
   @Override
   public void reset()
   {
      // These two calls must match the normal and rollover images the constructor installs, so
      // that a reset button looks the same as a freshly built one.
      this.setIcon(icons[0]);
      this.setRolloverIcon(icons[3]);
   }
}
