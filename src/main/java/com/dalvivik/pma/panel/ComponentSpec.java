package com.dalvivik.pma.panel;

/**
 * Place and colours of a lamp or indicator on the panel image: the off colour and the on colour
 * (ExtendedButtonLayout's spacing and margin), the label width and height, the label alignment
 * (its gap) and whether the lamp starts lit.
 */
public class ComponentSpec extends ExtendedButtonLayout {

	public boolean lit;

	public ComponentSpec(int x, int y, int w, int h, int offRgb, int onRgb, int labelWidth, int labelHeight) {
		this(x, y, w, h, offRgb, onRgb, labelWidth, labelHeight, false);
	}

	public ComponentSpec(int x, int y, int w, int h, int offRgb, int onRgb, int labelWidth, int labelHeight,
			int alignment) {
		super(x, y, w, h, offRgb, onRgb, labelWidth, labelHeight, alignment);
	}

	public ComponentSpec(int x, int y, int w, int h, int offRgb, int onRgb, int labelWidth, int labelHeight,
			boolean lit) {
		super(x, y, w, h, offRgb, onRgb, labelWidth, labelHeight);
		this.lit = lit;
	}
}
