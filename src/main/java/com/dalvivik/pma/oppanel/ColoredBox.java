package com.dalvivik.pma.oppanel;

/** This class defines a colored box shape: a lamp or an indicator.
 */
 
public class ColoredBox extends Geometry {

    /**
     * These colors are plain RGB ints, not Color objects.
     */
    int backgroundColor;
    int foregroundColor;

    public ColoredBox(int x, int y, int w, int h, int bkgnd, int fgnd,
        int lw, int lh, int la) {

        super(x,y,w,h,lw,lh,la);
        backgroundColor = bkgnd;
        foregroundColor = fgnd;
    }

    public ColoredBox(int x, int y, int w, int h, int bkgnd, int fgnd,
        int lw, int lh) {

            // The label align defaults to 0, which equals SwingConstants.CENTER.
            this(x,y,w,h,bkgnd,fgnd,lw,lh,0);
        }

}
