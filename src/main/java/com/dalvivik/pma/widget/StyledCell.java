/*
 * Holds the style of a widget on top of the base geometry: its color, alignment, bold flag, an
 * optional index and label, and a visibility flag. Only the visibility flag can change after
 * construction. The shorter constructors pass an index of -1 and a null label to the full one.
 */
package com.dalvivik.pma.widget;

import com.dalvivik.pma.oppanel.Geometry;

import java.awt.Color;

/** StyledCell characteristics that set how widgets are displayed.
*/
public class StyledCell extends Geometry {
	private Color color;
	private int align;
	private boolean bold;
	private int index = -1;
	private String label = null;
	private boolean visible = true;

	public StyledCell(int x, int y, int w, int h, Color color, int align,
		int descent, int kerning, int ascent, boolean bold) {
		this(x, y, w, h, color, align, descent, kerning, ascent, bold, -1, null);
	}

	public StyledCell(int x, int y, int w, int h, Color color, int align,
		int descent, int kerning, int ascent, boolean bold, int index) {
		this(x, y, w, h, color, align, descent, kerning, ascent, bold, index, null);
	}

	public StyledCell(int x, int y, int w, int h, Color color, int align,
		int descent, int kerning, int ascent, boolean bold, int index, String label) {
		// The Geometry constructor receives descent, kerning and ascent in that order, which is
		// the reverse of how GridCell passes them.
		super(x, y, w, h, descent, kerning, ascent);
		this.color = color;
		this.align = align;
		this.bold = bold;
		this.index = index;
		this.label = label;
	}

	/**
	 * LabelledButton adds its surrounding labels only while this flag is true.
	 */
	public void setVisible(boolean visible) { this.visible = visible; }
	public boolean isVisible() { return visible; }

	public Color getColor() { return color; }

	public int getAlign() { return align; }

	public boolean isBold() { return bold; }

	public int getIndex() { return index; }

	public String getLabel() { return label; }
}
