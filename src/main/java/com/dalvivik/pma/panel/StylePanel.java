/*
 * Paints either a lowered bevelled rectangle or an oval, filled on each paint with one of two
 * inherited colours picked by the inherited active flag.
 */
package com.dalvivik.pma.panel;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.border.SoftBevelBorder;

public class StylePanel extends StatefulPanel {

	public static final int STYLE_DEFAULT = 0;
	public static final int STYLE_ROUND = 1;

	private int style = STYLE_DEFAULT;
	private Color borderColor = Color.lightGray;

	/**
	 * Passing a spec selects the oval style, while the other constructor keeps the default style
	 * and adds a lowered soft bevel border.
	 */
	public StylePanel(ConfigDialog parent, ButtonSpec spec, ExtendedButtonLayout layout) {

		super(parent, spec, layout);
		this.style = STYLE_ROUND;
	}

	public StylePanel(ConfigDialog parent, ExtendedButtonLayout layout) {

		super(parent, layout);
		this.setBorder(new SoftBevelBorder(SoftBevelBorder.LOWERED));
	}

	/**
	 * Only stores the value, so the change shows at the next repaint; any value other than
	 * STYLE_ROUND paints in the default branch.
	 */
	public void setStyle(int style) {

		this.style = style;
	}

	public void setBorderColor(Color borderColor) {

		this.borderColor = borderColor;
	}

	@Override
	public void paintComponent(Graphics g) {

		switch (style) {

		// Paints without calling super. Black covers the corners outside the ovals, and the
		// state-coloured oval goes over the border-coloured one; on a 20x10 panel it is 19x9 at 1,
		// 1.
		case STYLE_ROUND:

			int w = getWidth();
			int h = getHeight();

			g.setColor(Color.black);
			g.fillRect(0, 0, w, h);

			g.setColor(borderColor);
			g.fillOval(0, 0, w, h);

			g.setColor(active ? edgeColor : fillColor);
			g.fillOval(1, 1, w - 1, h - 1);

			break;

		default:

			// The background is set before super paints, so the inherited fill uses this paint's
			// state colour.
			setBackground(active ? edgeColor : fillColor);
			super.paintComponent(g);
			break;
		}
	}
}
