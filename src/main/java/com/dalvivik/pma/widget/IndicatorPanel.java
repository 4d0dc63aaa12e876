package com.dalvivik.pma.widget;

import com.dalvivik.pma.oppanel.MapString;

import java.awt.Color;

import javax.swing.JLayeredPane;

/**
 * Base panel for an indicator light.  Tracks which of up to eight bits are on, and whether
 * the indicator is steady or blinking.
 */
public abstract class IndicatorPanel extends javax.swing.JPanel {
	protected Color offColor;
	protected Color currentColor;
	protected int x, y;
	protected boolean active = false;
	private int bitIndex = 0;
	private int bits = 0;
	private Color []colors = new Color[8];
	private boolean blinking = false;

	/**
	 * Constructs an IndicatorPanel instance using the given parameters
	 * @param owner panel the indicator is added to
	 * @param spec descriptor holding the indicator's bit
	 * @param cell position, size and colors of the indicator
	 */
	public IndicatorPanel(AbstractOpPanel owner, MapString spec, GridCell cell) {
		x = cell.getX();
		y = cell.getY();
		offColor = new Color(cell.columnIndex);
		currentColor = new Color(cell.rowIndex);
		active = cell.fullSpan;
		this.bitIndex = spec.lastBit;
		// bitIndex must be under 8, or this store throws.
		colors[bitIndex] = currentColor;  // currentColor is turned on at this point

		// position and size depends on subclass specs
		setBounds(x, y, cell.getWidth(), cell.getHeight());

		// put this panel in front so the image will show above the field background
		owner.getLayeredPane().add(this, new Integer(JLayeredPane.DEFAULT_LAYER.intValue() + 1));
	}

	public IndicatorPanel(AbstractOpPanel owner, GridCell cell) {
		currentColor = new Color(cell.rowIndex);
		offColor = new Color(cell.columnIndex);
		active = cell.fullSpan;
		colors[bitIndex] = currentColor;

		setBounds(cell.getX(), cell.getY(), cell.getWidth(), cell.getHeight());
		owner.getLayeredPane().add(this);
	}

	public void setColor(int bit, Color color) {
		// Negative bits are not rejected and would throw.
		if (bit < colors.length)
			colors[bit] = color;
	}

	public void setBit(int bit) {
		if (bit < colors.length)
			bitIndex = bit;
	}

	// 0 = off, 1 = on, 2 = blinking
	public int getState() {
		// Blinking outranks on; any set bit means on.
		return (blinking) ? 2 : bits > 0 ? 1 : 0;
	}

	public final void setState(int code) {
		int oldBits = bits;

		// turn on the specified bit of the bitfield, or turn if off in down state
		switch (code) {
			case 0:
				// Turning off clears only this indicator's bit; other bits keep it active.
				bits &= ~(1 << bitIndex);
				break;
			case 1:
				blinking = false;
				bits |= (1 << bitIndex);
				currentColor = colors[bitIndex];
				break;
			case 2:
				bits |= (1 << bitIndex);
				currentColor = colors[bitIndex];
				blinking = true;
				break;
		}

		// set active flag based on bits' logical result, and only force repaint if bits changed
		if (bits > 0)
			active = true;
		else {
			active = false;
			// Blinking always ends once no bits remain set.
			blinking = false;
		}

		if (oldBits != bits)
			repaint();
	}

	public void setActive(boolean state) {
		active = state;
		repaint();
	}
}
