/*
 * Builds a borderless arrow button whose look and clickable area come from image resources and a
 * polygon chosen in the constructor, based on the parent panel's indicator, its panel type and the
 * button's direction. The icons array holds four states that the Swing icon setters and the shift
 * and release methods switch between. Overriding contains with the polygon means only clicks
 * inside the arrow shape count as hits, not the whole rectangle.
 */
package com.dalvivik.pma.oppanel;

import java.awt.Polygon;
import java.awt.Shape;

import javax.swing.ImageIcon;

/**
 * Buttons placed on the operator interface.
 */
public class ArrowButton extends BaseButton {

  /**
   * Slots by state: 0 released, 1 pressed, 2 shift, 3 rollover; the constructor fills every slot
   * on each path.
   */
  ImageIcon[] icons = new ImageIcon[4];
  /**
   * Outline in the button's own coordinates, used by contains for hit testing.
   */
  Shape hotspot;
  
  /**
   * Direction codes tested here: 2 up, 3 down, 0 right (the "prev" image on the other path), and
   * any other value takes the last branch (left or "next").
   */
  public ArrowButton(OperatorPanel parentPanel, ButtonListener listener, ButtonInfo buttonInfo) {
    super(parentPanel, listener, buttonInfo);
    
    setBorder(null);
    setContentAreaFilled(false);
    
    // With an ExtendedPanel indicator, images come from one of two prefixed peg sets and the
    // bounds are sized from the released image; the other branches use the fixed black_ctrl set.
    if (parentPanel.getIndicator() instanceof ExtendedPanel) {
      int partId=parentPanel.getPanelType();
      // panel type 10 uses the "sato_" image set, all others the "grey_peg_" set
      String partName = partId == 10 ? "sato_" : "grey_peg_";
      
      if (buttonInfo.getDirection() == 2) {
        icons[0] = new ImageIcon(getClass().getResource(
            "/com/dalvivik/pma/images/" + partName + "up_released.gif"));
        icons[1] = new ImageIcon(getClass().getResource(
            "/com/dalvivik/pma/images/" + partName + "up_pressed.gif"));
        icons[3] = new ImageIcon(getClass().getResource(
            "/com/dalvivik/pma/images/" + partName + "up_roll.gif"));
        // Type 10 gets a 7-point outline with a closing point; otherwise a 6-point pointed shape.
        // For example, (15,10) lies inside the up outline, but the corner (0,0) is above the edge
        // from (0,6) to (10,0), so a click there misses the button.
        hotspot = partId == 10 ? new Polygon(new int[] { 8, 9, 17, 17, 0, 0, 8 }, new int[] {
            0, 0, 12, 14, 14, 12, 0 },
            7) : new Polygon(new int[] {0, 10, 20, 30, 15, 0}, 
                             new int[] {6, 0, 0, 6, 21, 6}, 
                             6);
      } else if (buttonInfo.getDirection() == 3) {
        icons[0] = new ImageIcon(getClass().getResource(
            "/com/dalvivik/pma/images/" + partName + "down_released.gif"));
        icons[1] = new ImageIcon(getClass().getResource(
            "/com/dalvivik/pma/images/" + partName + "down_pressed.gif"));
        icons[3] = new ImageIcon(getClass().getResource(
            "/com/dalvivik/pma/images/" + partName + "down_roll.gif"));
        hotspot = partId == 10 ? new Polygon(new int[] { 0, 17, 17, 9, 8, 0, 0 }, new int[] {
            0, 0, 2, 14, 14, 2, 0 },
            7) : new Polygon(new int[] {15, 30, 20, 10, 0, 15},
                             new int[] {0, 15, 21, 21, 15, 0},
                             6);
        
      } else if (buttonInfo.getDirection() == 0) {
        icons[0] = new ImageIcon(getClass().getResource(
            "/com/dalvivik/pma/images/" + partName + "right_released.gif"));
        icons[1] = new ImageIcon(getClass().getResource(
            "/com/dalvivik/pma/images/" + partName + "right_pressed.gif"));
        icons[3] = new ImageIcon(getClass().getResource(
            "/com/dalvivik/pma/images/" + partName + "right_roll.gif"));
        hotspot = partId == 10 ? new Polygon(new int[] { 12, 14, 14, 12, 0, 0, 12 }, new int[] {
            0, 0, 17, 17, 9, 8, 0 },
            7) : new Polygon(new int[] {0, 15, 22, 22, 15, 0},
                             new int[] {15, 0, 10, 20, 30, 15},
                             6);
      } else {
        icons[0] = new ImageIcon(getClass().getResource(
            "/com/dalvivik/pma/images/" + partName + "left_released.gif"));
        icons[1] = new ImageIcon(getClass().getResource(
            "/com/dalvivik/pma/images/" + partName + "left_pressed.gif"));
        icons[3] = new ImageIcon(getClass().getResource(
            "/com/dalvivik/pma/images/" + partName + "left_roll.gif"));
        hotspot = partId == 10 ? new Polygon(new int[] { 0, 2, 14, 14, 2, 0, 0 }, new int[] {
            0, 0, 8, 9, 17, 17, 0 },
            7) : new Polygon(new int[] {6, 21, 6, 0, 0, 6},
                             new int[] {0, 15, 30, 20, 10, 0},
                             6);        
      }
      // This image set has no separate shift image, so the shift state reuses the pressed picture.
      icons[2] = icons[1];
      // Width and height come from the released image, so setBounds below makes the button exactly
      // that image's size at the position given by buttonInfo.
      width = icons[0].getIconWidth();
      height = icons[0].getIconHeight();
      setBounds(buttonInfo.getX(), buttonInfo.getY(), width, height);
    } else if (buttonInfo.getDirection() == 2) {
      // Unlike the peg set, this set has its own shift image in slot 2 and a "rollover" file name
      // for slot 3.
      icons[0] = new ImageIcon(getClass().getResource(
        "/com/dalvivik/pma/images/black_ctrl_up_released.gif"));
      icons[1] = new ImageIcon(getClass().getResource(
        "/com/dalvivik/pma/images/black_ctrl_up_pressed.gif"));
      icons[2] = new ImageIcon(getClass().getResource(
        "/com/dalvivik/pma/images/black_ctrl_up_shift.gif"));
      icons[3] = new ImageIcon(getClass().getResource(
        "/com/dalvivik/pma/images/black_ctrl_up_rollover.gif"));    
      hotspot = new Polygon(new int[] {1, 16, 30, 45, 32, 14},
                            new int[] {10, 2, 2, 10, 23, 23},
                            6);

    } else if (buttonInfo.getDirection() == 3) {
      icons[0] = new ImageIcon(getClass().getResource(
        "/com/dalvivik/pma/images/black_ctrl_down_released.gif"));
      icons[1] = new ImageIcon(getClass().getResource(
        "/com/dalvivik/pma/images/black_ctrl_down_pressed.gif"));
      icons[2] = new ImageIcon(getClass().getResource(
        "/com/dalvivik/pma/images/black_ctrl_down_shift.gif"));
      icons[3] = new ImageIcon(getClass().getResource(
        "/com/dalvivik/pma/images/black_ctrl_down_rollover.gif"));    
      hotspot = new Polygon(new int[] {14, 32, 45, 30, 16, 1},
          new int[] {1, 1, 14, 22, 22, 14},
          6);

    } else if (buttonInfo.getDirection() == 0) {
      icons[0] = new ImageIcon(getClass().getResource(
        "/com/dalvivik/pma/images/black_ctrl_prev_released.gif"));
      icons[1] = new ImageIcon(getClass().getResource(
        "/com/dalvivik/pma/images/black_ctrl_prev_pressed.gif"));
      icons[2] = new ImageIcon(getClass().getResource(
        "/com/dalvivik/pma/images/black_ctrl_prev_shift.gif"));
      icons[3] = new ImageIcon(getClass().getResource(
        "/com/dalvivik/pma/images/black_ctrl_prev_rollover.gif"));    
      hotspot = new Polygon(new int[] {10, 23, 23, 10, 2, 2},
                            new int[] {1, 13, 32, 45, 30, 16},
                            6);
    } else {
      icons[0] = new ImageIcon(getClass().getResource(
        "/com/dalvivik/pma/images/black_ctrl_next_released.gif"));
      icons[1] = new ImageIcon(getClass().getResource(
        "/com/dalvivik/pma/images/black_ctrl_next_pressed.gif"));
      icons[2] = new ImageIcon(getClass().getResource(
        "/com/dalvivik/pma/images/black_ctrl_next_shift.gif"));
      icons[3] = new ImageIcon(getClass().getResource(
        "/com/dalvivik/pma/images/black_ctrl_next_rollover.gif"));
      hotspot = new Polygon(new int[] {1, 14, 22, 22, 14, 1},
                            new int[] {14, 1, 16, 30, 45, 32},
                            6);
    }
    // Slot 2 is not installed here; it is only shown when showShiftIcon is called.
    setIcon(icons[0]);
    setPressedIcon(icons[1]);
    setRolloverIcon(icons[3]);
  }

  /**
   * Swing calls this for mouse hit tests, so events outside the polygon are not delivered to this
   * button even within its bounds.
   */
  @Override
  public boolean contains(int x, int y) {
    return hotspot.contains(x, y);
  }

  /**
   * The shift image is also set as the rollover icon, so it stays visible while the pointer hovers
   * over the button.
   */
  @Override
  protected void showShiftIcon() {
    setIcon(icons[2]);
    setRolloverIcon(icons[2]);
  }

  /**
   * Change the icon back to it's normal look
   */
  @Override
  public void showReleasedIcon() {
    // Restores slots 0 and 3, undoing both changes made by showShiftIcon.
    setIcon(icons[0]);
    setRolloverIcon(icons[3]);
  }

}
