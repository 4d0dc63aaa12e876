package com.dalvivik.pma.widget;

import com.dalvivik.pma.oppanel.MapString;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.util.StringTokenizer;
import javax.swing.ImageIcon;

/**
 * Custom button that does text wrapping, fitting all text in the space of one button,
 * and optionally places an arrow image above the text.
 */
public class MultiLineLabel extends BaseButton {
	/**
	 * The index into this array is the layout's align value; any align at or past its length means
	 * no icon.
	 */
	static final String []iconNames = {"prevarrow", "nextarrow", "uparrow", "downarrow"};
	private String []lines = new String[5];
	private String text = "";
	private Image icon = null;
	private int lineCount = 0;
	private FontMetrics metrics;

	/**
	 * Constructs a MultiLineLabel for the given panel, descriptor, and layout spec
	 */
	public MultiLineLabel(AbstractOpPanel owner, MapString spec, StyledCell layout) {
		super(owner, spec, layout);

		// assemble the text out of the specified label(s)
		for (int i = 0; i < spec.label.length; i++) {
			if (spec.label[i] != null) {
				if (text != "") text = text + " ";
				text = text + spec.label[i];
			}
		}

		// get a font we'll ue to draw the text
		Font font = new Font("Dialog", Font.PLAIN, 9);
		setFont(font);
		metrics = this.getFontMetrics(font);

		// determine how many lines of text well be needed
		int lineWidth = width - 4;
		StringTokenizer tokens = new StringTokenizer(text);
		int totalWidth;
		int tempWidth;
		// Text without a token gives one empty line; past five wrapped lines, further words stay
		// on the last line.
		lines[lineCount] = tokens.hasMoreTokens() ? tokens.nextToken() : "";
		totalWidth = metrics.stringWidth(lines[lineCount]);
		int spaceWidth = metrics.stringWidth(" ");

		while (tokens.hasMoreTokens()) {
			String word = tokens.nextToken();
			tempWidth = metrics.stringWidth(word);

			// A word wider than the line on its own still gets a line to itself, so lines can
			// exceed lineWidth.
			if (totalWidth + spaceWidth + tempWidth > lineWidth && lineCount < lines.length - 1) {
				lines[++lineCount] = word;
				totalWidth = tempWidth;
			}
			else {
				totalWidth += spaceWidth + tempWidth;
				lines[lineCount] += (" " + word);
			}
        }
		// Turns the last used index into a count, so one word gives a count of 1.
		lineCount++;

		// check if we have an icon as well
		int align = layout.getAlign();
		if (align < iconNames.length) {
			icon = new ImageIcon(owner.resources.getResource(iconNames[align])).getImage();
		}
	}

	/**
     * Paints the text centered horizontally, centered vertically as a block, and optionally with an icon above it.
	 */
	public void paintComponent(Graphics g) {
		g.setColor(isEnabled() ? getBackground() : disabledBackground);
		g.fillRect(0, 0, width, height);

		// find where the starting baseline of the text will be
		int line_x = width / 2;
		int lineHeight = metrics.getHeight();
		// Places the first baseline so the last line's baseline sits half a line above the bottom,
		// with earlier lines stacked above it.
		int line_y = height - lineHeight / 2 - lineHeight * (lineCount - 1);
		int strWidth;

		g.setColor(isEnabled() ? Color.black : disabledForeground);
		for (int i = 0; i < lineCount; i++) {
			if (lines[i] != null) {
				// Half the string width, subtracted from the midpoint to center the line.
				strWidth = metrics.stringWidth(lines[i]) / 2;
				g.drawString(lines[i], line_x - strWidth, line_y + i * lineHeight);
			}
		}

		// draw the icon on top
		if (icon != null) {
			int w = icon.getWidth(this);
			// The icon is centered horizontally and drawn 5 pixels from the top, above the text.
			g.drawImage(icon, line_x - w / 2, 5, w, icon.getHeight(this), this);
		}
	}
}
