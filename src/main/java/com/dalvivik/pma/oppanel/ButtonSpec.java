package com.dalvivik.pma.oppanel;

import java.awt.Color;

/** This class defines a button: geometry, label characteristics,
 * fill color, kind and whether it is rounded.
 */
 
public class ButtonSpec extends Geometry {

    private Color fillColor;
    /**
     * kind holds one of the PanelLayouts.MODE_ values, 0 to 5.
     */
    private int kind;
    /**
     * rounded is true only for the idle and active slots in most tables; navButtons and
     * modeButtons also set it on other entries.
     */
    private boolean rounded;

    public ButtonSpec(int the_x, int the_y, int the_w, int the_h, Color fc,
        int the_kind, int lw, int lh, int align, boolean rnd) {

        super(the_x,the_y,the_w,the_h,lw,lh,align);
        fillColor = fc;
        kind = the_kind;
        rounded = rnd;
    }

    public Color getFillColor() {
        return (fillColor);
    }

    public int getKind() {
        return (kind);
    }

    public boolean isRounded() {
        return (rounded);
    }

}
