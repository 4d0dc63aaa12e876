/*
 * Builds an arrow-style panel button whose four icons and clickable polygon depend on the key type
 * and on whether the panel's LCD is a GraphicLcd. In the graphic case, the images come from a name
 * prefix chosen by panel type, and the button's bounds are set from the key position and the
 * released image's size. In the other case, fixed black_ctrl images are loaded, including a
 * separate shift image. The icon slots filled by the constructor are swapped later by
 * handleShiftKeyPressed and resetColor, while contains limits mouse hits to the polygon.
 */
package com.dalvivik.pma.oppanel;

import java.awt.Polygon;
import java.awt.Shape;

import javax.swing.ImageIcon;

/**
  * This class creates a panel button used to Browse the LCD contents.
  *
  */

public class BrowseButton extends PanelButton
{
  /**
   * Slot 0 is released, 1 pressed, 2 shift and 3 rollover; both constructor branches fill all four
   * before the closing setIcon calls read them.
   */
  ImageIcon[] imageIcon = new ImageIcon[4];
  /**
   * Each constructor branch assigns this, so contains always has a polygon to test; its
   * coordinates are relative to the button's own origin.
   */
  Shape shape;

  public BrowseButton(PnlBase op, MapString info, KeyInfo keyInfo)
  {
    super(op, info, keyInfo);

    // With no border and no filled content area, only the icon is painted.
    setBorder(null);
    setContentAreaFilled(false);

    // The LCD class alone decides which image family and polygon set are used.
    if (op.getLcd() instanceof GraphicLcd)
    {
      int panelType = op.getPanelType();
      // Panel type 10 takes the first prefix; every other panel type takes the second.
      String preFix = (panelType == 10) ? "sato_" : "grey_peg_";

      // set shape and pressed icon
      if (keyInfo.getType() == 2)
      {
        // Type 2 loads the up images. On panels other than 10, its polygon runs
        // (0,6),(10,0),(20,0),(30,6),(15,21), so the point (15,10) hits the button but the image
        // corner (0,0) misses.
        imageIcon[0] = new ImageIcon(getClass().getResource("/com/dalvivik/pma/images/" + preFix + "up_released.gif"));
        imageIcon[1] = new ImageIcon(getClass().getResource("/com/dalvivik/pma/images/" + preFix + "up_pressed.gif"));
        imageIcon[3] = new ImageIcon(getClass().getResource("/com/dalvivik/pma/images/" + preFix + "up_roll.gif"));
        // set shape
        shape = (panelType == 10) ? new Polygon( new int[] { 8, 9, 17, 17, 0, 0, 8 }, 
                                                 new int[] { 0, 0, 12, 14, 14, 12, 0 }, 7 ) :
                                    new Polygon( new int[] { 0, 10, 20, 30, 15, 0 },
                                                 new int[] { 6, 0, 0, 6, 21, 6 }, 6 );
      }
      else if (keyInfo.getType() == 3)
      {
        // Type 3 loads the down images, with the up polygon mirrored top to bottom.
        imageIcon[0] = new ImageIcon(getClass().getResource("/com/dalvivik/pma/images/" + preFix + "down_released.gif"));
        imageIcon[1] = new ImageIcon(getClass().getResource("/com/dalvivik/pma/images/" + preFix + "down_pressed.gif"));
        imageIcon[3] = new ImageIcon(getClass().getResource("/com/dalvivik/pma/images/" + preFix + "down_roll.gif"));
        // set shape
        shape = (panelType == 10) ? new Polygon( new int[] { 0, 17, 17, 9, 8, 0, 0 },
                                                 new int[] { 0, 0, 2, 14, 14, 2, 0 }, 7 ) :
                                    new Polygon( new int[] { 15, 30, 20, 10, 0, 15 },
                                                 new int[] { 0, 15, 21, 21, 15, 0 }, 6 );

      }
      else if (keyInfo.getType() == 0)
      {
        // Type 0 loads the right images here, while the non-graphic branch maps the same type to
        // prev.
        imageIcon[0] = new ImageIcon(getClass().getResource("/com/dalvivik/pma/images/" + preFix + "right_released.gif"));
        imageIcon[1] = new ImageIcon(getClass().getResource("/com/dalvivik/pma/images/" + preFix + "right_pressed.gif"));
        imageIcon[3] = new ImageIcon(getClass().getResource("/com/dalvivik/pma/images/" + preFix + "right_roll.gif"));
        // set shape
        shape = (panelType == 10) ? new Polygon( new int[] { 12, 14, 14, 12, 0, 0, 12 },
                                                 new int[] { 0, 0, 17, 17, 9, 8, 0 }, 7 ) :
                                    new Polygon( new int[] { 0, 15, 22, 22, 15, 0 },
                                                 new int[] { 15, 0, 10, 20, 30, 15 }, 6 );
      }
      else
      {
        // Any type other than 0, 2 or 3 falls through to the left images.
        imageIcon[0] = new ImageIcon(getClass().getResource("/com/dalvivik/pma/images/" + preFix + "left_released.gif"));
        imageIcon[1] = new ImageIcon(getClass().getResource("/com/dalvivik/pma/images/" + preFix + "left_pressed.gif"));
        imageIcon[3] = new ImageIcon(getClass().getResource("/com/dalvivik/pma/images/" + preFix + "left_roll.gif"));
        shape = (panelType == 10) ? new Polygon( new int[] { 0, 2, 14, 14, 2, 0, 0 },
                                                 new int[] { 0, 0, 8, 9, 17, 17, 0 }, 7 ) :
                                    new Polygon( new int[] { 6, 21, 6, 0, 0, 6 },
                                                 new int[] { 0, 15, 30, 20, 10, 0 }, 6 );
      }
      // These panels have no shift image, so the shifted look reuses the pressed image.
      imageIcon[2] = imageIcon[1];

      // size is taken from the released image
      width = imageIcon[0].getIconWidth();
      height = imageIcon[0].getIconHeight();
    
      // The button is placed at the key's position, sized to match the released image.
      setBounds(keyInfo.getX(), keyInfo.getY(), width, height);
    }
    else
    {
      // set shape and pressed icon
      if (keyInfo.getType() == 2)
      {
        // The black_ctrl images do not depend on panel type, and slot 2 gets its own shift image.
        imageIcon[0] = new ImageIcon(getClass().getResource("/com/dalvivik/pma/images/black_ctrl_up_released.gif"));
        imageIcon[1] = new ImageIcon(getClass().getResource("/com/dalvivik/pma/images/black_ctrl_up_pressed.gif"));
        imageIcon[2] = new ImageIcon(getClass().getResource("/com/dalvivik/pma/images/black_ctrl_up_shift.gif"));
        imageIcon[3] = new ImageIcon(getClass().getResource("/com/dalvivik/pma/images/black_ctrl_up_rollover.gif"));
        shape = new Polygon( new int[] { 1, 16, 30, 45, 32, 14 }, new int[] { 10, 2, 2, 10, 23, 23 }, 6 );
      }
      else if (keyInfo.getType() == 3)
      {
        imageIcon[0] = new ImageIcon(getClass().getResource("/com/dalvivik/pma/images/black_ctrl_down_released.gif"));
        imageIcon[1] = new ImageIcon(getClass().getResource("/com/dalvivik/pma/images/black_ctrl_down_pressed.gif"));
        imageIcon[2] = new ImageIcon(getClass().getResource("/com/dalvivik/pma/images/black_ctrl_down_shift.gif"));
        imageIcon[3] = new ImageIcon(getClass().getResource("/com/dalvivik/pma/images/black_ctrl_down_rollover.gif"));
        shape = new Polygon( new int[] { 14, 32, 45, 30, 16, 1 }, new int[] { 1, 1, 14, 22, 22, 14 }, 6 );
      }
      else if (keyInfo.getType() == 0)
      {
        imageIcon[0] = new ImageIcon(getClass().getResource("/com/dalvivik/pma/images/black_ctrl_prev_released.gif"));
        imageIcon[1] = new ImageIcon(getClass().getResource("/com/dalvivik/pma/images/black_ctrl_prev_pressed.gif"));
        imageIcon[2] = new ImageIcon(getClass().getResource("/com/dalvivik/pma/images/black_ctrl_prev_shift.gif"));
        imageIcon[3] = new ImageIcon(getClass().getResource("/com/dalvivik/pma/images/black_ctrl_prev_rollover.gif"));
        // This polygon is taller than it is wide (y reaches 45, x only 23), unlike the up and down
        // shapes.
        shape = new Polygon( new int[] { 10, 23, 23, 10, 2, 2 }, new int[] { 1, 13, 32, 45, 30, 16 }, 6 );
      }
      else
      {
        // Types other than 0, 2 or 3 get the next images.
        imageIcon[0] = new ImageIcon(getClass().getResource("/com/dalvivik/pma/images/black_ctrl_next_released.gif"));
        imageIcon[1] = new ImageIcon(getClass().getResource("/com/dalvivik/pma/images/black_ctrl_next_pressed.gif"));
        imageIcon[2] = new ImageIcon(getClass().getResource("/com/dalvivik/pma/images/black_ctrl_next_shift.gif"));
        imageIcon[3] = new ImageIcon(getClass().getResource("/com/dalvivik/pma/images/black_ctrl_next_rollover.gif"));
        shape = new Polygon( new int[] { 1, 14, 22, 22, 14, 1 }, new int[] { 14, 1, 16, 30, 45, 32 }, 6 );
      }
    }

    // The pressed icon is set only here; the shift handling swaps just the normal and rollover
    // icons.
    setIcon(imageIcon[0]);
    setPressedIcon(imageIcon[1]);
    setRolloverIcon(imageIcon[3]);
  }

  /**
    * Use shape to determine if given point is within the bounds
    * of the control.
    *
    * @param x x-axis value
    * @param y y-axis value
    * @return true if point lies in bounds
    */
  @Override
  public boolean contains(int x, int y)
  {
    // Overriding contains makes clicks or hovers outside the polygon miss the button, even when
    // they fall inside its rectangle.
    return shape.contains(x, y);
  }

  /**
    * Called when the shift key is pressed.
    * Method sets the shift image icon
    */
  @Override
  protected void handleShiftKeyPressed()
  {
    setIcon(imageIcon[2]);
    // The rollover icon is also replaced, so hovering does not bring back the unshifted rollover
    // image.
    setRolloverIcon(imageIcon[2]);
  }

  /**
    * Restores the normal and rollover image icons.
    */
  @Override
  public void resetColor()
  {
    // Restores slots 0 and 3, undoing both changes made by handleShiftKeyPressed.
    setIcon(imageIcon[0]);
    setRolloverIcon(imageIcon[3]);
  }

}
