/*
 * Paints an indicator in one of two styles. In MODE_OVAL it draws a filled oval ringed by
 * borderColor, and in MODE_PLAIN it draws a plain panel whose background is set on each paint.
 * Both styles use currentColor while active and offColor otherwise. The spec constructor selects
 * the oval style, while the cell-only constructor keeps plain mode and adds a sunken bevel border.
 */
package com.dalvivik.pma.widget;

import com.dalvivik.pma.oppanel.MapString;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.border.SoftBevelBorder;

/** Indicator drawn either as a plain panel or as a filled oval
surrounded by a border color.
*/
public class OvalPanel extends IndicatorPanel {
	public static final int MODE_PLAIN = 0;
	public static final int MODE_OVAL = 1;
	private int mode = MODE_PLAIN;
	private Color borderColor = Color.lightGray;

	public OvalPanel(AbstractOpPanel o, MapString spec, GridCell cell) {
		super(o, spec, cell);
		mode = MODE_OVAL;
		// Not being opaque leaves the area outside the oval unpainted, so the parent shows through
		// at the corners.
		setOpaque(false);
	}

	public OvalPanel(AbstractOpPanel o, GridCell cell) {
		super(o, cell);
		setBorder(new SoftBevelBorder(SoftBevelBorder.LOWERED));
		setOpaque(false);
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public void setBorderColor(Color color) {
		borderColor = color;
	}

	@Override
	public void paintComponent(Graphics g) {
		switch (mode) {
			case MODE_OVAL:
				int w = this.getWidth();
				int h = this.getHeight();
				g.setColor(borderColor);
				g.fillOval(0, 0, w, h);
				g.setColor(active ? currentColor : offColor);
				// The inner oval is shifted by one pixel, so a thin rim of borderColor stays
				// visible around it.
				g.fillOval(1, 1, w - 1, h - 1);
				break;
			case MODE_PLAIN:
			default:
				setBackground(active ? currentColor : offColor);
				super.paintComponent(g);
				break;
		}
	}
}
