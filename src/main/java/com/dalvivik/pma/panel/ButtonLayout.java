/*
 * Holds a button's position, size, arrow size, shadow and gap. They are set once in the
 * constructor and exposed only through getters, so no code, subclasses included, can change them
 * later.
 */
package com.dalvivik.pma.panel;

public class ButtonLayout {
	private int left, top;
	private int width;
	private int height;
	private int arrowSize;
	private int shadow;
	private int gap;

	/**
	 * Subclasses put their extra arguments between h and asize, so their parameter order differs
	 * from this one.
	 */
	public ButtonLayout(int l, int t, int w, int h, int asize, int shad, int g) {
		left = l;
		top = t;
		width = w;
		height = h;
		arrowSize = asize;
        shadow=shad;
        gap=g;
	}

	public int getLeft() {
		return left;
	}

	public int getTop() {
		return top;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public int getArrowSize() {
		return arrowSize;
	}

    public int getShadow() {
        return shadow;
    }

    public int getGap() {
        return gap;
    }
}
