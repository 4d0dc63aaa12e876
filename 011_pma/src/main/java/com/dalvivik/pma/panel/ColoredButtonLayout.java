package com.dalvivik.pma.panel;

import java.awt.Color;

/** 
 * Button layout with a color, a button kind and an enabled flag
 */
public class ColoredButtonLayout extends ButtonLayout {
    private Color color;
    private int kind;
    private boolean enabled;

    /**
     * The kind value selects the arrow artwork in ArrowButton: 0, 2 and 3 have their own images,
     * and any other value falls through to the last branch.
     */
    public ColoredButtonLayout(int l, int t, int w, int h, Color c, int kind, int asize, int shad, int g,boolean enabled) {
        super(l,t,w,h,asize,shad,g);
        this.color=c;
        this.kind=kind;
        this.enabled=enabled;
    }

    public Color getColor() {
        return color;
    }
    
    public int getKind() {
    	return kind;
    }
    
    public boolean isEnabled() {
        return enabled;
    }
}
