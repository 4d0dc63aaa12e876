package com.dalvivik.pma.oppanel;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Polygon;

/**
 * Provides a button that can display a shape specific for laser printers.
 */

public class LaserButton extends PanelButton {
	private Polygon polygon;                            // the polygon to draw
	private int fontHeight;                             // height of the font
	private int nrLabels;                               // number of non null labels present
	private int baseLine;                               // start of baseline
	private int[] xOffset = new int[4];                 // place the string based on alignment
	private String[] label = new String[4];             // contains the labelstrings
	private Color textColor;


	/**
	 * Build up a LaserButton.
	 *
	 * @param op           panelbase reference.
	 * @param info         MapString object representing the button contents.
	 * @param LaserButtonInfo button info.
	 */
	public LaserButton(PnlBase op, MapString info, KeyInfo LaserButtonInfo) {
		// The parent constructor supplies width and height; the polygon below is sized from them.
		super(op, info, LaserButtonInfo);
		setContentAreaFilled(false);

		// Type 0 cuts the left side into a point, type 1 the right, type 2 the top and type 3 the
		// bottom; any other value gives a rectangle with 3-pixel bevelled corners.
		int AlignSide = LaserButtonInfo.getType();
		// Sizes are reduced by 2 so the border, which is drawn again shifted by one pixel, stays
		// inside the component.
		int buttonWidth = width - 2;
		int buttonHeight = height - 2;
		int cutOut;

		// change shape based on the LaserButtonInfo type
		switch (AlignSide) {
			case 0:
				// Half the height less the corner bevels, e.g. height 24 gives buttonHeight 22 and
				// cutOut 9, so the left side narrows to a point near mid height.
				cutOut = (buttonHeight - 4) / 2;
				polygon = new Polygon(new int[]{0, 0, cutOut, buttonWidth - 3, buttonWidth,
						buttonWidth, buttonWidth - 3, cutOut},
						new int[]{buttonHeight - cutOut, cutOut, 0, 0, 3, buttonHeight - 3,
								buttonHeight, buttonHeight}, 8);
				// Text is pushed away from the pointed side, with a 3-pixel margin on the flat
				// side.
				setHorizontalAlignment(RIGHT);
				setMargin(new Insets(0, 0, 0, 3));
				break;

			case 1:
				cutOut = (buttonHeight - 4) / 2;
				polygon = new Polygon(new int[]{0, 0, 3, buttonWidth - cutOut, buttonWidth,
						buttonWidth, buttonWidth - cutOut, 3},
						new int[]{buttonHeight - 3, 3, 0, 0, cutOut, buttonHeight - cutOut,
								buttonHeight, buttonHeight}, 8);
				setHorizontalAlignment(LEFT);
				setMargin(new Insets(0, 3, 0, 0));
				break;

			case 2:
				// For vertical points the cut is taken from the width, e.g. width 40 gives
				// buttonWidth 38 and cutOut 17.
				cutOut = (buttonWidth - 4) / 2;
				polygon = new Polygon(new int[]{0, 0, cutOut, buttonWidth - cutOut, buttonWidth,
						buttonWidth, buttonWidth - 3, 3},
						new int[]{buttonHeight - 3, cutOut, 0, 0, cutOut, buttonHeight - 3,
								buttonHeight, buttonHeight}, 8);
				setMargin(new Insets(0, 0, 0, 0));
				break;

			case 3:
				cutOut = (buttonWidth - 4) / 2;
				polygon = new Polygon(new int[]{0, 0, 3, buttonWidth - 3, buttonWidth,
						buttonWidth, buttonWidth - cutOut, cutOut},
						new int[]{buttonHeight - cutOut, 3, 0, 0, 3, buttonHeight - cutOut,
								buttonHeight, buttonHeight}, 8);
				setMargin(new Insets(0, 0, 0, 0));
				break;

			default:
				polygon = new Polygon(new int[]{0, 0, 3, buttonWidth - 3, buttonWidth,
						buttonWidth, buttonWidth - 3, 3},
						new int[]{buttonHeight - 3, 3, 0, 0, 3, buttonHeight - 3,
								buttonHeight, buttonHeight}, 8);
				setMargin(new Insets(0, 0, 0, 0));
				break;
		}

		// set the color of the text
		textColor = (LaserButtonInfo.getColor().getRGB() == PnlInfo.DARKBLUE.getRGB()) ?
				Color.white : Color.black;
		setForeground(textColor);

		// calculate the label positions
		Font font = new Font("Dialog", Font.PLAIN, 9);
		setFont(font);
		FontMetrics fm = getFontMetrics(font);
		fontHeight = fm.getHeight();
		// Null labels are skipped, so the labels are packed into slots 0 to nrLabels-1; at most
		// four fit, matching the array size.
		for (int i = 0; i < info.label.length; i++) {
			if (info.label[i] != null) {
				label[nrLabels] = info.label[i];
				// Centres each label; a label wider than the button is clamped to start at x = 0.
				xOffset[nrLabels] = buttonWidth / 2 - fm.stringWidth(label[nrLabels]) / 2;
				if (xOffset[nrLabels] < 0) {
					xOffset[nrLabels] = 0;
				}
				++nrLabels;
			}
		}
		setFocusPainted(false);

		if (LaserButtonInfo.getLblAlign() == 1) {
			baseLine = fontHeight + 2;
		} else {
			// A single label is centred vertically; with several labels the first baseline is the
			// middle and the rest run downward one font height apart.
			baseLine = (nrLabels == 1) ? (buttonHeight / 2 + fontHeight / 2) : (buttonHeight / 2);
		}
	}


	/** {@inheritDoc} */
	@Override
	public boolean contains(int x, int y) {
		// Limits mouse hits to the drawn shape, so clicks in the cut-off corners miss the button.
		return polygon.contains(x, y);
	}


	/**
	 * Extends the basic paintComponent() method
	 * to change the colors based on the state
	 * of the button and to paint the label of
	 * the button.
	 */
	@Override
	protected void paintComponent(Graphics g) {
		Color drawBackground;   // the selected background color
		Color drawForeground;   // the selected foreground color

		// change background color and paint it
		if (isEnabled()) {
			drawBackground = (getModel().isPressed()) ? Color.lightGray : getBackground();
			drawForeground = textColor;
		} else {
			drawBackground = disabledBackgroundColor;
			drawForeground = disabledTextColor;
		}

		// draw the buttons polygon and labels
		g.setColor(drawBackground);
		g.fillPolygon(polygon);

		g.setColor(drawForeground);
		for (int i = 0; i < nrLabels; i++) {
			g.drawString(label[i], xOffset[i], baseLine + i * fontHeight);
		}
	}


	/**
	 * Paints the LaserButton's border
	 *
	 * @param g   the specified Graphics window
	 */
	@Override
	protected void paintBorder(Graphics g) {
		g.setColor(disabledTextColor);
		g.drawPolygon(polygon);

		if (isEnabled()) {
			// The white copy, shifted one pixel, gives a raised edge on enabled buttons only.
			g.translate(1, 1);
			g.setColor(Color.white);
			g.drawPolygon(polygon);
		}
	}

}
