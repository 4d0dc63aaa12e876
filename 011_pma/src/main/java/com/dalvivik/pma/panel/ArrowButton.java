/*
 * Shows a borderless arrow button whose image set and six-point click outline are picked by the
 * layout's kind: 2 loads the up images, 3 the down images, 0 the prev images, and every other
 * value the next images. Mouse hits count only inside that outline. A shift-release puts in a
 * separate image that stays until resetBackground puts back the normal and rollover images.
 */
package com.dalvivik.pma.panel;

import java.awt.Polygon;
import java.awt.Shape;
import java.awt.event.MouseEvent;

import javax.swing.ImageIcon;

public class ArrowButton extends RepeatButton {
    /**
     * Slots keep the same order in every branch: 0 is the normal icon, 1 the pressed icon, 2 the
     * icon shown after a shift-release, and 3 the rollover icon.
     */
    ImageIcon[] icons = new ImageIcon[4];
    /**
     * The outline in the button's own pixel coordinates. The final else branch means it is set for
     * every kind, so contains never sees null.
     */
    Shape hitShape;

    public ArrowButton(ConfigDialog panel, ButtonSpec specs, ColoredButtonLayout layout) {
        super(panel, specs, layout);
        // With no border and no content fill, only the icon image is painted.
        setBorder(null);
        setContentAreaFilled(false);
        if (layout.getKind()==2) {
            icons[0] = new ImageIcon(this.getClass().getResource(
                    "/com/dalvivik/pma/images/black_ctrl_up_released.gif"));
            icons[1] = new ImageIcon(this.getClass().getResource(
                    "/com/dalvivik/pma/images/black_ctrl_up_pressed.gif"));
            icons[2] = new ImageIcon(this.getClass().getResource(
                    "/com/dalvivik/pma/images/black_ctrl_up_shift.gif"));
            icons[3] = new ImageIcon(this.getClass().getResource(
                    "/com/dalvivik/pma/images/black_ctrl_up_rollover.gif"));
            // The up and down outlines span about 45 pixels across and 23 down (x 1..45, y 1..23).
            hitShape = new Polygon(
                    new int[] {
                    1, 16, 30, 45, 32, 14
            }, new int[] {
                    10, 2, 2, 10, 23, 23
            }, 6);
        } else if (layout.getKind()==3) {
            icons[0] = new ImageIcon(this.getClass().getResource(
                    "/com/dalvivik/pma/images/black_ctrl_down_released.gif"));
            icons[1] = new ImageIcon(this.getClass().getResource(
                    "/com/dalvivik/pma/images/black_ctrl_down_pressed.gif"));
            icons[2] = new ImageIcon(this.getClass().getResource(
                    "/com/dalvivik/pma/images/black_ctrl_down_shift.gif"));
            icons[3] = new ImageIcon(this.getClass().getResource(
                    "/com/dalvivik/pma/images/black_ctrl_down_rollover.gif"));
            hitShape = new Polygon(
                    new int[] {
                    14, 32, 45, 30, 16, 1
            }, new int[] {
                    1, 1, 14, 22, 22, 14
            }, 6);
        } else if (layout.getKind()==0) {
            icons[0] = new ImageIcon(this.getClass().getResource(
                    "/com/dalvivik/pma/images/black_ctrl_prev_released.gif"));
            icons[1] = new ImageIcon(this.getClass().getResource(
                    "/com/dalvivik/pma/images/black_ctrl_prev_pressed.gif"));
            icons[2] = new ImageIcon(this.getClass().getResource(
                    "/com/dalvivik/pma/images/black_ctrl_prev_shift.gif"));
            icons[3] = new ImageIcon(this.getClass().getResource(
                    "/com/dalvivik/pma/images/black_ctrl_prev_rollover.gif"));
            // The prev and next outlines are the transposed shape, about 23 across and 45 down (x
            // 1..23, y 1..45).
            hitShape = new Polygon(
                    new int[] {
                    10, 23, 23, 10, 2, 2
            }, new int[] {
                    1, 13, 32, 45, 30, 16
            }, 6);
        } else {
            icons[0] = new ImageIcon(this.getClass().getResource(
                    "/com/dalvivik/pma/images/black_ctrl_next_released.gif"));
            icons[1] = new ImageIcon(this.getClass().getResource(
                    "/com/dalvivik/pma/images/black_ctrl_next_pressed.gif"));
            icons[2] = new ImageIcon(this.getClass().getResource(
                    "/com/dalvivik/pma/images/black_ctrl_next_shift.gif"));
            icons[3] = new ImageIcon(this.getClass().getResource(
                    "/com/dalvivik/pma/images/black_ctrl_next_rollover.gif"));
            hitShape = new Polygon(
                    new int[] {
                    1, 14, 22, 22, 14, 1
            }, new int[] {
                    14, 1, 16, 30, 45, 32
            }, 6);
        }
        // Slot 2 is not installed here; only mouseReleased uses it.
        setIcon(icons[0]);
        setPressedIcon(icons[1]);
        setRolloverIcon(icons[3]);
    }

    /**
     * Swing uses contains for mouse hit testing, so a click in a corner outside the arrow polygon
     * neither presses nor rolls over the button.
     */
    public boolean contains(int x, int y) {
        return hitShape.contains(x, y);
    }
    
    /**
     * The superclass handles the release first. The shift image then replaces both the normal and
     * rollover icons, so it still shows while the pointer hovers.
     */
    public void mouseReleased(MouseEvent ev) {
        super.mouseReleased(ev);
        if (isEnabled() && ev.isShiftDown()) {
            setIcon(icons[2]);
            setRolloverIcon(icons[2]);
        }
    }

    /**
     * Only the icons that mouseReleased can replace are restored; the pressed icon is never
     * changed.
     */
    public void resetBackground() {
        setIcon(icons[0]);
        setRolloverIcon(icons[3]);
    }
}
