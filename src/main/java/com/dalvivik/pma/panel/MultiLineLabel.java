package com.dalvivik.pma.panel;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.util.StringTokenizer;

/**
 * Button that wraps its label text over several centered lines.
 */
public class MultiLineLabel extends RepeatButton {

	static final String[] ARROW_NAMES = { "prevarrow", "nextarrow", "uparrow", "downarrow" };
	/**
	 * Room for at most five wrapped lines; words past the fifth line are added to the last line.
	 */
	private String[] lines = new String[5];
	private String text = "";
	private Image image = null;
	private int lineCount = 0;
	private FontMetrics metrics;


	/**
	 * Constructs a <code>MultiLineLabel</code> instance.
	 * @param owner the parent panel.
	 * @param def a ButtonSpec instance.
	 * @param spec a ColoredButtonLayout instance.
	 */
	public MultiLineLabel(ConfigDialog owner, ButtonSpec def, ColoredButtonLayout spec) {
		super(owner, def, spec);

		/*
		 * Join all non-null labels, separated by single spaces.
		 */
		for (int i=0; i<def.labels.length;i++) {
			if (def.labels[i] != null) {
				// This is a reference comparison; it works here only because the field starts as
				// the empty literal and every append makes a new string.
				if (this.text != "")
					this.text += " ";
				this.text += def.labels[i];
			}
		}
		

		Font f = new Font("Dialog", Font.PLAIN, 9);
		this.setFont(f);
		// Metrics used to wrap and center the text.
		metrics = this.getFontMetrics(f); 
		// Leaves a two-pixel margin on each side of the wrapped text.
		int maxwidth = width - 4;
		
		StringTokenizer tokenizer = new StringTokenizer(this.text);
		// An empty or all blank joined text gives one empty line.
		lines[lineCount] = tokenizer.hasMoreTokens() ? tokenizer.nextToken() : "";
		int totalwidth = metrics.stringWidth(lines[lineCount]);
		
		int spacewidth = metrics.stringWidth(" ");
		
		while (tokenizer.hasMoreTokens()) {
			String tmpstring = tokenizer.nextToken();
			int tmpwidth = metrics.stringWidth(tmpstring);
			// A word wider than maxwidth still gets a line to itself and is never split.
			if ((totalwidth + spacewidth + tmpwidth) > maxwidth && lineCount < lines.length - 1) {
				// Start a new line
				lines[++lineCount] = tmpstring;
				totalwidth = tmpwidth;
			} else {
				// Add to the current line 
				totalwidth = totalwidth + spacewidth + tmpwidth;
				lines[lineCount] = new StringBuffer().append(lines[lineCount]).append(" ").append(tmpstring).toString();
			}
		}
		lineCount++;   // turn the index of the last line into a count

		int kind = spec.getKind();
		// Only kinds 0 to 3 get an arrow image; a negative kind would fail the array lookup.
		if (kind < ARROW_NAMES.length) {
			image = (ConfigDialog.bundle.getIcon(ARROW_NAMES[kind])).getImage();
		}
	}

	/**
	 * Called when a redraw is requested.  This method repaints the background,
	 * then writes the label lines centered in the background
	 * rectangle.  Finally, if there is an image associated with this instance,
	 * then the image is drawn horizontally centered near the top.
	 * @param g a <code>Graphics</code> instance.
	 */
	@Override
	public void paintComponent(Graphics g) {
		g.setColor(isEnabled() ? this.getBackground() : this.disabledBackground);
		g.fillRect(0, 0, width, height);

		int x = width / 2;
		int fontHeight = metrics.getHeight();
		// The bottom line sits half a font height above the bottom edge; for example height 40,
		// font height 12 and three lines give a first baseline of 40 - 6 - 24 = 10.
		int y = height - (fontHeight/2) - (fontHeight * (lineCount-1)); 
		
		g.setColor(isEnabled() ? Color.black : this.disabledForeground);
		
		for (int i=0; i<lineCount; i++)
			if (lines[i] != null) {
				int half = metrics.stringWidth(lines[i]) / 2;
				g.drawString(lines[i], x - half, y + (i*fontHeight));
			}

		if (this.image != null) {
			int imageWidth = this.image.getWidth(this);
			g.drawImage(this.image, x - (imageWidth / 2), 5, imageWidth, this.image.getHeight(this), this);
		}
	}

}
