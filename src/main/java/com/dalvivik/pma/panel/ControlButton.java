/*
 * Builds a borderless image button for one of four arrow directions, choosing its four icons and a
 * polygon hit area from the kind stored in its bounds. Icon slots hold the released, pressed,
 * shift and rollover images. Slot 2 matches no standard Swing state, so it is applied only by
 * mouseReleased when shift is held, and resetBackground restores the released and rollover images.
 * The contains override limits the clickable area to the polygon.
 */
package com.dalvivik.pma.panel;

import java.awt.Shape;
import java.awt.event.MouseEvent;

import javax.swing.ImageIcon;

public class ControlButton extends RepeatButton {
  /**
   * Index 0 is released, 1 pressed, 2 shift and 3 rollover; every branch of the constructor fills
   * all four.
   */
  ImageIcon[] icons = new ImageIcon[4];
  /**
   * Polygon in the button's own pixel coordinates; it replaces the usual rectangle test in
   * contains.
   */
  Shape hitArea;

  public ControlButton(ConfigDialog adapter, ButtonSpec spec, ColoredButtonLayout bounds) {
    super(adapter, spec, bounds);

    setBorder(null);
    setContentAreaFilled(false);

    // Kind 2 selects up, 3 down and 0 prev; any other value falls through to next.
    if ( bounds.getKind() == 2 ) {
      icons[0] =
        new ImageIcon(
          getClass().getResource("/com/dalvivik/pma/images/black_ctrl_up_released.gif"));
      icons[1] =
        new ImageIcon(
          getClass().getResource("/com/dalvivik/pma/images/black_ctrl_up_pressed.gif"));
      icons[2] =
        new ImageIcon(
          getClass().getResource("/com/dalvivik/pma/images/black_ctrl_up_shift.gif"));
      icons[3] =
        new ImageIcon(
          getClass().getResource("/com/dalvivik/pma/images/black_ctrl_up_rollover.gif"));

      // Six vertices in button pixels; a point such as (0,0) lies left of the smallest x of 1, so
      // it is outside the button.
      hitArea =
        new java.awt.Polygon(
          new int[] { 1, 16, 30, 45, 32, 14 },
          new int[] { 10, 2, 2, 10, 23, 23 },
          6);
    } else
      if ( bounds.getKind() == 3 ) {
        icons[0] =
          new ImageIcon(
            getClass().getResource("/com/dalvivik/pma/images/black_ctrl_down_released.gif"));
        icons[1] =
          new ImageIcon(
            getClass().getResource("/com/dalvivik/pma/images/black_ctrl_down_pressed.gif"));
        icons[2] =
          new ImageIcon(
            getClass().getResource("/com/dalvivik/pma/images/black_ctrl_down_shift.gif"));
        icons[3] =
          new ImageIcon(
            getClass().getResource("/com/dalvivik/pma/images/black_ctrl_down_rollover.gif"));

        hitArea =
          new java.awt.Polygon(
            new int[] { 14, 32, 45, 30, 16, 1 },
            new int[] { 1, 1, 14, 22, 22, 14 },
            6);
      } else
        if ( bounds.getKind() == 0 ) {
          icons[0] =
            new ImageIcon(
              getClass().getResource("/com/dalvivik/pma/images/black_ctrl_prev_released.gif"));
          icons[1] =
            new ImageIcon(
              getClass().getResource("/com/dalvivik/pma/images/black_ctrl_prev_pressed.gif"));
          icons[2] =
            new ImageIcon(
              getClass().getResource("/com/dalvivik/pma/images/black_ctrl_prev_shift.gif"));
          icons[3] =
            new ImageIcon(
              getClass().getResource("/com/dalvivik/pma/images/black_ctrl_prev_rollover.gif"));

          // The prev and next outlines span y from 1 to 45, while up and down span x from 1 to 45.
          hitArea =
            new java.awt.Polygon(
              new int[] { 10, 23, 23, 10, 2, 2 },
              new int[] { 1, 13, 32, 45, 30, 16 },
              6);
        } else {
          icons[0] =
            new ImageIcon(
              getClass().getResource("/com/dalvivik/pma/images/black_ctrl_next_released.gif"));
          icons[1] =
            new ImageIcon(
              getClass().getResource("/com/dalvivik/pma/images/black_ctrl_next_pressed.gif"));
          icons[2] =
            new ImageIcon(
              getClass().getResource("/com/dalvivik/pma/images/black_ctrl_next_shift.gif"));
          icons[3] =
            new ImageIcon(
              getClass().getResource("/com/dalvivik/pma/images/black_ctrl_next_rollover.gif"));

          hitArea =
            new java.awt.Polygon(
              new int[] { 1, 14, 22, 22, 14, 1 },
              new int[] { 14, 1, 16, 30, 45, 32 },
              6);
        }
    // Starts from the released image; icons[2] is held back for the shift case.
    setIcon(icons[0]);
    setPressedIcon(icons[1]);
    setRolloverIcon(icons[3]);
  }

  /**
   * Swing tests mouse positions with contains, so presses, rollovers and releases count only
   * inside hitArea.
   */
  public boolean contains(int x, int y) {
    return hitArea.contains(x, y);
  }

  public void mouseReleased(MouseEvent e) {
    super.mouseReleased(e); // let parent do the work

    // On an enabled button, a release with shift held puts the shift image in both the normal and
    // rollover slots, and they stay that way until resetBackground.
    if ( isEnabled() )
      if ( e.isShiftDown() ) {
        setIcon(icons[2]);
        setRolloverIcon(icons[2]);
      }
  }

  /**
   * The pressed icon is never changed, so only the normal and rollover slots need restoring.
   */
  public void resetBackground() {
    setIcon(icons[0]);
    setRolloverIcon(icons[3]);
  }
}
