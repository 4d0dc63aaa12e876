package com.dalvivik.pma.oppanel;

/** This class defines a geometric section of a panel.
 * It is used as a base class defining geometry in several
 * different definitions.
 */
 
public class Geometry {

    /**
     * All values are fixed at construction, and there are no setters.
     */
    private int x;
    private int y;
    private int width;
    private int height;
    private int labelWidth;
    private int labelHeight;
    /**
     * labelAlign holds a SwingConstants value, such as 0 for CENTER, 2 for LEFT or 4 for RIGHT.
     */
    private int labelAlign;

    public Geometry(int the_x, int the_y, int the_w, int the_h, int lw, int lh,
        int align) {

        x = the_x;
        y = the_y;
        width = the_w;
        height = the_h;
        labelWidth = lw;
        labelHeight = lh;
        labelAlign = align;
    }

    public int getX() {
        return (x);
    }

    public int getY() {
        return (y);
    }

    public int getWidth() {
        return (width);
    }

    public int getHeight() {
        return (height);
    }

    public int getLabelWidth() {
        return (labelWidth);
    }

    public int getLabelHeight() {
        return (labelHeight);
    }

    public int getLabelAlign() {
        return (labelAlign);
    }

}
