package com.dalvivik.pma.panel;

import java.awt.Color;

/** 
 * Button layout with a color, a button kind and an enabled flag
 */
public class ColoredButtonLayout extends ButtonLayout {
    private Color color;
    private int kind;
    private boolean enabled;
    private int keyCode = -1;
    private String toolTip;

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

    /**
     * Same, with the key that presses the button from the keyboard.
     */
    public ColoredButtonLayout(int l, int t, int w, int h, Color c, int kind, int asize, int shad, int g, boolean enabled, int keyCode) {
        this(l,t,w,h,c,kind,asize,shad,g,enabled);
        this.keyCode=keyCode;
    }

    /**
     * Same, with a tool tip for the button.
     */
    public ColoredButtonLayout(int l, int t, int w, int h, Color c, int kind, int asize, int shad, int g, boolean enabled, int keyCode, String toolTip) {
        this(l,t,w,h,c,kind,asize,shad,g,enabled,keyCode);
        this.toolTip=toolTip;
    }

    /** The tool tip given with the layout, or null. */
    public String getToolTip() {
        return toolTip;
    }

    /** The key bound to the button, or -1 for none. */
    public int getKeyCode() {
        return keyCode;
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
