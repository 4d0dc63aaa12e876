/*
 * Builds an arrow key button whose four images and polygon hit outline depend on whether the
 * panel's status display is a CharImageDisplay and on the cell's alignment. The constructor fills
 * the images by role and installs the released, pressed and rollover icons; highlight and reset
 * then switch the normal and rollover icons between the highlight image and those defaults, and
 * contains limits hits to the arrow outline.
 */
package com.dalvivik.pma.widget;

import com.dalvivik.pma.oppanel.MapString;

import java.awt.Polygon;
import java.awt.Shape;

import javax.swing.ImageIcon;

/**
 * <code>PanelButton.java</code> This class provides a display button for Control Panel image keys. It is tailored to
 * provide the correct image for the position of the Key of which it represents a portion.
 */
public class PanelButton extends BaseButton {

    /**
     * Slots by role: 0 released, 1 pressed, 2 highlight, 3 rollover; both constructor branches
     * fill all four.
     */
    ImageIcon images[] = new ImageIcon[4];
    /**
     * Outline in the button's own coordinates, measured from its top-left corner.
     */
    Shape hitArea;

    public PanelButton(AbstractOpPanel panel, MapString list, StyledCell cell) {
        super(panel, list, cell);
        setBorder(null);
        setContentAreaFilled(false);

        if (panel.getStatusLight() instanceof CharImageDisplay) { // Grey peg
            int panelType = panel.getPanelType();
            // Panel type 10 gets a different image name prefix and seven-point outlines; other
            // panel types use six-point outlines.
            String myPicture = panelType == 10 ? "sato_" : "grey_peg_";

            // Alignment picks the arrow: 2 is up, 3 is down, 0 is right and anything else is left.
            if (cell.getAlign() == 2) {
                images[0] = new ImageIcon(getClass().getResource("/com/dalvivik/pma/images/" + myPicture
                        + "up_released.gif"));
                images[1] = new ImageIcon(getClass().getResource("/com/dalvivik/pma/images/" + myPicture
                        + "up_pressed.gif"));
                images[3] = new ImageIcon(getClass().getResource("/com/dalvivik/pma/images/" + myPicture
                        + "up_roll.gif"));

                // The first point is repeated at the end to close the outline; the six-point up
                // outline runs (0,6), (10,0), (20,0), (30,6), (15,21), covering x 0 to 30 and y 0
                // to 21.
                hitArea = (panelType == 10) ? new Polygon(new int[] { 8, 9, 17, 17, 0, 0, 8 },
                        new int[] { 0, 0, 12, 14, 14, 12, 0 }, 7) : new Polygon(
                        new int[] { 0, 10, 20, 30, 15, 0 }, new int[] { 6, 0, 0, 6, 21, 6 }, 6);
            } else if (cell.getAlign() == 3) {
                images[0] = new ImageIcon(getClass().getResource("/com/dalvivik/pma/images/" + myPicture
                        + "down_released.gif"));
                images[1] = new ImageIcon(getClass().getResource("/com/dalvivik/pma/images/" + myPicture
                        + "down_pressed.gif"));
                images[3] = new ImageIcon(getClass().getResource("/com/dalvivik/pma/images/" + myPicture
                        + "down_roll.gif"));

                hitArea = (panelType == 10) ? new Polygon(new int[] { 0, 17, 17, 9, 8, 0, 0 },
                        new int[] { 0, 0, 2, 14, 14, 2, 0 }, 7) : new Polygon(new int[] { 15, 30, 20, 10, 0, 15 },
                        new int[] { 0, 15, 21, 21, 15, 0 }, 6);
            } else if (cell.getAlign() == 0) {
                images[0] = new ImageIcon(getClass().getResource("/com/dalvivik/pma/images/" + myPicture
                        + "right_released.gif"));
                images[1] = new ImageIcon(getClass().getResource("/com/dalvivik/pma/images/" + myPicture
                        + "right_pressed.gif"));
                images[3] = new ImageIcon(getClass().getResource("/com/dalvivik/pma/images/" + myPicture
                        + "right_roll.gif"));

                hitArea = (panelType == 10) ? new Polygon(new int[] { 12, 14, 14, 12, 0, 0, 12 },
                        new int[] { 0, 0, 17, 17, 9, 8, 0 }, 7) : new Polygon(new int[] { 0, 15, 22, 22, 15, 0 },
                        new int[] { 15, 0, 10, 20, 30, 15 }, 6);
            } else {
                images[0] = new ImageIcon(getClass().getResource("/com/dalvivik/pma/images/" + myPicture
                        + "left_released.gif"));
                images[1] = new ImageIcon(getClass().getResource("/com/dalvivik/pma/images/" + myPicture
                        + "left_pressed.gif"));
                images[3] = new ImageIcon(getClass().getResource("/com/dalvivik/pma/images/" + myPicture
                        + "left_roll.gif"));

                hitArea = (panelType == 10) ? new Polygon(new int[] { 0, 2, 14, 14, 2, 0, 0 },
                        new int[] { 0, 0, 8, 9, 17, 17, 0 }, 7) : new Polygon(new int[] { 6, 21, 6, 0, 0, 6 },
                        new int[] { 0, 15, 30, 20, 10, 0 }, 6);
            }
            // These images have no separate highlight art, so a highlighted key shows its pressed
            // image.
            images[2] = images[1];
            // Bounds take the released image's size so the outline coordinates line up with the
            // drawn image.
            width = images[0].getIconWidth();
            height = images[0].getIconHeight();
            setBounds(cell.getX(), cell.getY(), width, height);
        } else { // Black text

            // Here alignment 2 and 3 are still up and down, but 0 uses the prev images and
            // anything else the next images; this branch leaves the bounds unchanged.
            if (cell.getAlign() == 2) {
                images[0] = new ImageIcon(getClass().getResource("/com/dalvivik/pma/images/black_ctrl_up_released.gif"));
                images[1] = new ImageIcon(getClass().getResource("/com/dalvivik/pma/images/black_ctrl_up_pressed.gif"));
                images[2] = new ImageIcon(getClass().getResource("/com/dalvivik/pma/images/black_ctrl_up_shift.gif"));
                images[3] = new ImageIcon(getClass().getResource("/com/dalvivik/pma/images/black_ctrl_up_rollover.gif"));

                // Each black outline lists six distinct corners; the up shape spans x 1 to 45 and
                // y 2 to 23.
                hitArea = new Polygon(new int[] { 1, 16, 30, 45, 32, 14 }, new int[] { 10, 2, 2, 10, 23, 23 }, 6);
            } else if (cell.getAlign() == 3) {
                images[0] = new ImageIcon(getClass().getResource("/com/dalvivik/pma/images/black_ctrl_down_released.gif"));
                images[1] = new ImageIcon(getClass().getResource("/com/dalvivik/pma/images/black_ctrl_down_pressed.gif"));
                images[2] = new ImageIcon(getClass().getResource("/com/dalvivik/pma/images/black_ctrl_down_shift.gif"));
                images[3] = new ImageIcon(getClass().getResource("/com/dalvivik/pma/images/black_ctrl_down_rollover.gif"));

                hitArea = new Polygon(new int[] { 14, 32, 45, 30, 16, 1 }, new int[] { 1, 1, 14, 22, 22, 14 }, 6);
            } else if (cell.getAlign() == 0) {
                images[0] = new ImageIcon(getClass().getResource("/com/dalvivik/pma/images/black_ctrl_prev_released.gif"));
                images[1] = new ImageIcon(getClass().getResource("/com/dalvivik/pma/images/black_ctrl_prev_pressed.gif"));
                images[2] = new ImageIcon(getClass().getResource("/com/dalvivik/pma/images/black_ctrl_prev_shift.gif"));
                images[3] = new ImageIcon(getClass().getResource("/com/dalvivik/pma/images/black_ctrl_prev_rollover.gif"));

                hitArea = new Polygon(new int[] { 10, 23, 23, 10, 2, 2 }, new int[] { 1, 13, 32, 45, 30, 16 }, 6);
            } else {
                images[0] = new ImageIcon(getClass().getResource("/com/dalvivik/pma/images/black_ctrl_next_released.gif"));
                images[1] = new ImageIcon(getClass().getResource("/com/dalvivik/pma/images/black_ctrl_next_pressed.gif"));
                images[2] = new ImageIcon(getClass().getResource("/com/dalvivik/pma/images/black_ctrl_next_shift.gif"));
                images[3] = new ImageIcon(getClass().getResource("/com/dalvivik/pma/images/black_ctrl_next_rollover.gif"));

                hitArea = new Polygon(new int[] { 1, 14, 22, 22, 14, 1 }, new int[] { 14, 1, 16, 30, 45, 32 }, 6);
            }

        }
        // The highlight image is not installed here; highlight sets it later.
        setIcon(images[0]);
        setPressedIcon(images[1]);
        setRolloverIcon(images[3]);
    }

    /**
     * Swing calls contains when routing mouse events, so points outside the outline, such as image
     * corners, neither press nor roll over the button.
     */
    @Override
    public boolean contains(int x, int y) {
        return hitArea.contains(x, y);
    }

    /**
     * Both icons change so that hovering over a highlighted key keeps showing the highlight image.
     */
    @Override
    protected void highlight() {
        setIcon(images[2]);
        setRolloverIcon(images[2]);
    }

    /**
     * Restores the released and rollover images set by the constructor; the pressed icon is never
     * changed.
     */
    @Override
    public void reset() {
        setIcon(images[0]);
        setRolloverIcon(images[3]);
    }
}
