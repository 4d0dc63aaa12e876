package com.dalvivik.pma.panel;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;
import java.util.Observable;
import java.util.Observer;

import javax.swing.JPanel;
import javax.swing.border.BevelBorder;
import javax.swing.border.SoftBevelBorder;

import com.dalvivik.pma.status.PrinterMonitor;

/**
 * Two-line LCD display of the operator panel.
 */
public class LcdDisplay extends JPanel implements Observer {

	/**
	 * LCD background color.
	 */
	static final Color BACKGROUND_COLOR = new Color(0xc0ffc0);

	/**
	 * ConfigDialog object which instantiated this object.
	 */
	ConfigDialog owner = null;
	
	/**
	 * Array of Strings with LCD text.
	 */
	String[] lines = {"", ""};
	
	/**
	 * Line with cursor position.
	 */
	int selectedLine = 0;
	
	/**
	 * Cursor position.
	 */
	int cursorColumn = 0;
	
	/**
	 * Line height.
	 */
	int lineHeight;
	
	/**
	 * Line width.
	 */
	int lineWidth;
	
	/**
	 * Pixel width available per character.
	 */
	int charsPerLine;

	/**
	 * Max. chars per line.
	 */
	private int maxChars;
	
	/**
	 * Baseline.
	 */
	int baseline = 0;
	
	/**
	 * Char. width.
	 */
	int charWidth = 0;
	
	/**
	 * Border insets.
	 */
	Insets insets;
	
	/**
	 * Cursor visibility;
	 */
	boolean cursorVisible = false;
	
	/**
	 * Cursor status.
	 */
	boolean cursorActive = false;
	

	/**
	 * LcdDisplay constructor.
	 * @param owner the parent panel.
	 * @param bounds the display bounds.
	 * @param maxChars line size selector: 1 for 40 chars, 2 for 24 chars, otherwise 16 chars.
	 */
	public LcdDisplay(ConfigDialog owner, Rectangle bounds, int maxChars) {
		this.owner = owner;
		this.setBounds(bounds);
		SoftBevelBorder border = new SoftBevelBorder(BevelBorder.LOWERED);
		this.setBorder(border);
		this.insets = border.getBorderInsets(this);
		// Two lines share the height equally.
		this.lineHeight = bounds.height / 2;
		this.lineWidth = bounds.width - (this.insets.left + this.insets.right);
		// The selector must be 1, 2 or 0; anything else gets the 16-character width.
		switch (maxChars) {
			case 1:
				this.maxChars = 40;
				break;
			case 2:
				this.maxChars = 24;
				break;
			case 0:
			default:
				this.maxChars = 16;
				break;
		}
		// This is pixels per character, not a character count: for example, a 200-pixel line at 16
		// characters gives 12.
		this.charsPerLine = this.lineWidth / this.maxChars;
	}

	/**
	 * Custom add notify implementation.
	 */
	@Override
	public void addNotify() {
		super.addNotify();
		this.fitFont();
		// Fonts can only be measured once the component has a peer, so the font is fitted here and
		// not in the constructor.
		this.owner.onIndicatorSet(this);
	}

	/**
	 * Custom remove notify implementation.
	 */
	@Override
	public void removeNotify() {
		super.removeNotify();
		this.owner.setIndicator(this);
	}

	/**
	 * Shrinks a bold monospaced font from 16 points until it fits the line height and character width.
	 */
	void fitFont() {
		boolean fits = false;
		int pointSize = 16;
		Font font = new Font("monospaced", Font.BOLD, pointSize);
		FontMetrics metrics = this.getFontMetrics(font);
		while (!fits && pointSize > 1) {
			// If even a very small size fails to fit, the loop stops at one point.
			if (metrics.getHeight() <= this.lineHeight && (metrics.charWidth('A') < this.charsPerLine)) {
				fits = true;
			} else {
				pointSize--;
				font = new Font("monospaced", Font.BOLD, pointSize);
				metrics = this.getFontMetrics(font);
			}
		}
		this.baseline = this.lineHeight - metrics.getDescent();
		this.charWidth = metrics.charWidth('A');
		this.setFont(font);
		this.setBackground(LcdDisplay.BACKGROUND_COLOR);
	}

	/**
	 * Shows or hides the cursor, depending upon the passed argument.
	 * @param visible a boolean value indicating whether or not the cursor is visible.
	 */
	public void setCursorVisible(boolean visible) {
		this.cursorVisible = visible;
		this.repaint();
	}

	/**
	 * Sets the cursor position within the LCD menu.
	 * @param pos an integer representing the cursor position. Legal values are -1, or
	 * 0 to 127.  -1 means to turn the cursor off.
	 */
	public void setCursorPosition(int pos) {
		if (pos == -1) {
			this.cursorActive = false;
			this.cursorVisible = false;
			this.repaint();
		} else {
			// Each line holds 64 positions: 70 gives line 1, column 6. Positions of 128 or more
			// give a line index beyond the two lines.
			int line = pos / 64;
			int column = pos % 64;
			this.selectedLine = line;
			this.cursorColumn = column;
			// The cursor stays hidden until setCursorVisible is called, and nothing is repainted
			// here.
			this.cursorActive = true;
		}
	}

	
	/**
	 * Obtains the current cursor position within the LCD menu.
	 * @return an integer representing the cursor position.  Possible values are -1, or
	 * 0 to 127, where -1 indicates that the cursor is off.
	 */
	public int getCursorPosition() {
		int pos = -1;
		if (this.cursorActive) {
			pos = (this.selectedLine * 64) + this.cursorColumn;
		}
		return pos;
	}

	/**
	 * Displays the passed line in the given graphics context.
	 * @param g the current graphics context.
	 * @param line the line of text to display.
	 * @param lineNum an integer representing the index of the line to display,
	 * legal values being 0 and 1.
	 */
	private void drawLine(Graphics g, String line, int lineNum) {
		// The second line is drawn two pixels higher than a full line height, so the lines overlap
		// slightly.
		int yoffset = lineNum * (this.lineHeight - 2);
		g.setColor(Color.black);
		this.lines[lineNum] = line;
		if (line.length() > this.maxChars) {
			g.drawString(line.substring(0, this.maxChars), this.insets.left, yoffset + this.baseline);
		} else {
			g.drawString(line, this.insets.left, yoffset + this.baseline);
		}
		
		/*
		 * If the current line is the one with the cursor, and the cursor is
		 * visible, draw a solid black block at the cursor column and redraw
		 * the covered character on it in the background color.
		 */
		if (lineNum == this.selectedLine && this.cursorVisible) {
			int xOffset = this.insets.left + (this.cursorColumn * this.charWidth);
			// A cursor column at or past the end of the line text blinks over a blank.
			String subText = (this.cursorColumn < this.lines[this.selectedLine].length())
				? this.lines[this.selectedLine].substring(this.cursorColumn, this.cursorColumn + 1) : " ";
			g.setColor(Color.black);
			// The fourth argument is a height, so on line 1 the block reaches below the panel;
			// clipping keeps it inside.
			g.fillRect(xOffset, yoffset, this.charWidth, yoffset + this.lineHeight);
			g.setColor(LcdDisplay.BACKGROUND_COLOR);
			g.drawString(subText, xOffset, yoffset + this.baseline);
		}
	}

	/**
	 * Repaints the current component.
	 * @param g a Graphics instance.
	 */
	@Override
	public void paintComponent(Graphics g) {
		g.setColor(LcdDisplay.BACKGROUND_COLOR);
		g.fillRect(0, 0, this.getWidth(), this.getHeight());
		this.drawLine(g, this.lines[0], 0);
		this.drawLine(g, this.lines[1], 1);
	}


	/**
	 * Interface method that is called when the observed class changes. The passed argument is
	 * expected to be an Integer with a value of 0 or 1, the indices for upper and lower LCD lines,
	 * respectively. If <code>arg</code> is lower than zero, an early return is made and this method
	 * does nothing. Otherwise, if the desired line differs from what's on this instance currently,
	 * this instance's text buffer is updated, and the instance is repainted.  Any value other than
	 * 0 or 1 will cause an <code>ArrayIndexOutOfBounds</code> exception to be thrown.
	 * 
	 * @param observable the observed object which made the detection.
	 * @param arg the index of the line requiring rendering.
	 */
	@Override
	public void update(Observable observable, Object arg) {
		// A non-Integer argument throws ClassCastException, and a null one throws
		// NullPointerException when unboxed.
		int index = (Integer) arg;

		if (index < 0)
			return;

		String line = ((PrinterMonitor) observable).getMessage(index);
		// Repaints only when the text changes, which avoids a redraw on repeated identical
		// updates.
		if (line.compareTo(this.lines[index]) != 0) {
			this.lines[index] = line;
			this.repaint();
		}
	}

	/**
	 * Sets the text for the passed line number.
	 * @param lineNum an integer representing the line number for the text.
	 * @param text the text to display.
	 */
	public void setLine(int lineNum, String text) {
		if (lineNum < 0) {
			return;
		}
		// A null text throws here; an index above 1 throws out of range.
		if (text.compareTo(this.lines[lineNum]) != 0) {
			this.lines[lineNum] = text;
			this.repaint();
		}
	}

	/**
	 * Obtains the text with both lines concatenated.
	 * @return a String value with the upper and lower lines appended.
	 */
	public String getText() {
		return new StringBuffer().append(this.lines[0]).append(this.lines[1]).toString();
	}

	public boolean isCursorActive() {
		return this.cursorActive;
	}

	public int getMaxChars() {
		return this.maxChars;
	}

}
