/*
 * Adds spacing and margin to the base layout values. They are package-visible fields with no
 * getters, so only code in this package can read them.
 */
package com.dalvivik.pma.panel;

/** 
 * Button layout with additional spacing and margin values
 */
public class ExtendedButtonLayout extends ButtonLayout {

    int spacing,margin;

    public ExtendedButtonLayout(int l, int t, int w, int h, int spacing, int margin, int asize, int shad, int g) {
        super(l,t,w,h,asize,shad,g);
        this.spacing=spacing;
        this.margin=margin;
    }

    /**
     * The shorter form passes a gap of 0.
     */
    public ExtendedButtonLayout(int l, int t, int w, int h, int spacing, int margin, int asize, int shad) {
    	this(l,t,w,h,spacing,margin,asize,shad,0);
    }

}
