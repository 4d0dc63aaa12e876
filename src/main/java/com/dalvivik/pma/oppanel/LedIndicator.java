package com.dalvivik.pma.oppanel;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.border.SoftBevelBorder;

/**
 * Displays a component that acts like a LED.
 */

public class LedIndicator extends PanelIndicator {
	/** shaped as a rectangle. */
	public static final int RECT_SHAPE = 0;

	/** shaped as an oval or ellipse. */
	public static final int OVAL_SHAPE = 1;


	private int shape = RECT_SHAPE;                // sets the shape of the Led.
	private Color borderColor = Color.lightGray;   // color of the border.

	//--- constructor ------------------------------------------------------------------------
	/**
	 * Build up an LedIndicator.
	 *
	 * @param op           panelbase reference.
	 * @param info         the MapString info.
	 * @param indicatorInfo the IndicatorInfo object associated with the indicator.
	 */
	public LedIndicator(PnlBase op, MapString info, IndicatorInfo indicatorInfo) {
		super(op, info, indicatorInfo);
		// The MapString form is always drawn as an oval, the other form keeps the rectangle with a
		// lowered bevel.
		shape = LedIndicator.OVAL_SHAPE;
		setOpaque(false);
	}

	//--- constructor ------------------------------------------------------------------------
	/**
	 * Build up an LedIndicator.
	 *
	 * @param op        panelbase reference.
	 * @param indicatorInfo the IndicatorInfo object associated with the indicator.
	 */
	public LedIndicator(PnlBase op, IndicatorInfo indicatorInfo) {
		super(op, indicatorInfo);
		setBorder(new SoftBevelBorder(SoftBevelBorder.LOWERED));
		setOpaque(false);
	}

	//--- setShape ---------------------------------------------------------------------------
	/**
	 * set the shape of the Led.
	 *
	 * @param shap the new shape.
	 */
	public void setShape(int shap) {
		shape = shap;
	}

	//--- setBorderColor ---------------------------------------------------------------------
	/**
	 * set the color of the (boundery) border.
	 *
	 * @param color the new border color.
	 */
	public void setBorderColor(Color color) {
		borderColor = color;
	}

	//--- paintComponent ---------------------------------------------------------------------
	/**
	 * paint an oval or a rectangle in the correct color.
	 *
	 * @param g the grapthics ojbect to use for the painting.
	 */
	@Override
	public void paintComponent(Graphics g) {
		switch (shape) {

			case OVAL_SHAPE:
				int w = getWidth();
				int h = getHeight();
				g.setColor(borderColor);
				// The border colour fills the full oval and the state colour is drawn over it,
				// leaving a ring about one pixel wide.
				g.fillOval(0, 0, w, h);
				g.setColor(isOn ? colorOn : colorOff);
				g.fillOval(1, 1, w - 1, h - 1);
				break;

			default:
				// Rectangles paint through the background colour, so the parent's paint must
				// follow the colour change.
				setBackground(isOn ? colorOn : colorOff);
				super.paintComponent(g);
		}

	}

}
