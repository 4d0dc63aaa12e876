package com.dalvivik.pma.oppanel;

import com.dalvivik.pma.device.LcdText;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.awt.image.DataBuffer;
import java.awt.image.IndexColorModel;
import java.util.Observable;
import java.util.Observer;

import javax.swing.JPanel;
import javax.swing.border.SoftBevelBorder;

/**
 * Text-mode LCD view that renders rows into an off-screen binary image and copies it to the screen
 * in paintComponent. Row contents arrive through update() from the LcdText it observes.
 */
public class LcdPanel extends JPanel implements Observer {
	public static final int LCD_GREEN_RGB = 0xc0ffc0;
	public static final int BLACK_RGB = 0x000000;
	public static final Color BACKGROUND_COLOR = new Color(LCD_GREEN_RGB);
	public static final Color FOREGROUND_COLOR = new Color(BLACK_RGB);
	
	/** A 1-bit indexed color model with light green (for zero) and black (for one) colors. */
	protected static IndexColorModel normalPalette = 
			new IndexColorModel(1, 2, new int[] { LCD_GREEN_RGB, BLACK_RGB }, 0, false, -1, DataBuffer.TYPE_BYTE);
	/** The inverted palette (light green interpreted as one, black as zero). */
	protected static IndexColorModel invertedPalette = 
			new IndexColorModel(1, 2, new int[] { BLACK_RGB, LCD_GREEN_RGB }, 0, false, -1, DataBuffer.TYPE_BYTE);

	protected AbstractOpPanel host = null;
	/**
	 * Eight row slots. Rows left null are skipped by drawRow, so only the first two draw until
	 * text is set.
	 */
	protected String[] lines = { "", "", null, null, null, null, null, null };
	protected boolean[] reverseFlags = { false, false, false, false, false, false, false, false };
	protected int[] fontTypes = { 0, 0, 0, 0, 0, 0, 0, 0 };
	protected int rowHeight;
	protected int contentWidth;
	protected int cellWidth;
	protected int columns;
	protected int baseline = 0;
	protected int glyphWidth = 0;
	protected Insets insets;
	int cursorRow = 0, cursorCol = 0;
	boolean cursorVisible = false; // if yes it means that the cursor is displayed
	boolean cursorActive = false;	// if yes it means that the cursor is enabled (can be visible or not)
	protected BufferedImage buffer = null;
	private boolean frozen = false;

	/** Constructs a new lcd panel. */
	public LcdPanel(AbstractOpPanel host, Rectangle rectangle) {
		this.host = host;
		setBounds(rectangle);
		// The buffer uses the inverted palette, so pixel value one means light green here.
		buffer = new BufferedImage(rectangle.width, rectangle.height, BufferedImage.TYPE_BYTE_BINARY, invertedPalette);
		clearBuffer();
	}

	public void clearBuffer() {
		Graphics g = buffer.getGraphics();
		g.setColor(BACKGROUND_COLOR); // light green
		g.fillRect(0, 0, buffer.getWidth(), buffer.getHeight());
	}
	
	public void setActiveFont(int idx) {		
	}

	public LcdPanel(AbstractOpPanel host, Rectangle rectangle, int type) {
		this(host, rectangle);
		SoftBevelBorder etchedBorder = new SoftBevelBorder(SoftBevelBorder.LOWERED);
		setBorder(etchedBorder);
		// Insets are only set in this constructor. drawRow dereferences them, so instances from
		// the two-argument constructor need a subclass drawRow.
		insets = etchedBorder.getBorderInsets(this);
		// Two text rows share the full height. For example, a 40-pixel panel gives rowHeight 20.
		rowHeight = rectangle.height / 2;
		contentWidth = rectangle.width - (insets.left + insets.right);
		switch (type) {
		case 1:
			columns = 40;
			break;
		case 2:
			columns = 24;
			break;
		default:
			columns = 16;
			break;
		}
		// With a 646-pixel content width and type 1 (40 columns), cellWidth is 16.
		cellWidth = contentWidth / columns;
	}

	/**
	 * Overrides method in class java.awt.Component called whenever a Component
	 * has its native peer created.
	 */
	public void addNotify() {
		super.addNotify();
		fitFont();
		if (host != null) // null for subclasses that register elsewhere
			host.addLcdObserver(this);
	}

	/**
	 * Overrides method in java.awt.Component called just before this Component
	 * is destroyed.
	 */
	public void removeNotify() {
		super.removeNotify();
		if (host != null)
			host.removeLcdObserver(this);
	}

	/**
	 * Fits a font to the panel size.
	 */
	protected void fitFont() {
		// Shrink the font until a glyph fits into one cell.
		int fontSize = 16;
		Font font = new Font("monospaced", Font.BOLD, fontSize);
		FontMetrics fm = getFontMetrics(font);
		boolean fits = false;
		while (!fits && fontSize > 1) {
			// The loop steps the size down by one until the line height fits the row and 'A' is
			// narrower than a cell, stopping at one point.
			if (fm.getHeight() > rowHeight || fm.charWidth('A') >= cellWidth) {
				font = new Font("monospaced", Font.BOLD, --fontSize);
				fm = getFontMetrics(font);
			} else {
				fits = true;
			}
		}

		// The baseline is placed so descenders end at the bottom of the row.
		baseline = rowHeight - fm.getDescent();
		glyphWidth = fm.charWidth('A');
		setFont(font);
		setBackground(BACKGROUND_COLOR);
	}

	public void setCursorVisible(boolean enable) {
		this.cursorVisible = enable;
		
		drawRow(cursorRow);
	}

	public void setCursor(int _curPosition) {
		// A position of -1 turns the cursor off, and then getCursorPosition reports -1 again.
		if (_curPosition == -1)	{// stop the cursor
			cursorActive = false;
			cursorVisible = false;
			if (!frozen) repaint();	
		}
		else {
			// The cursor position packs the row and column with a stride of 64. For example, 70
			// gives row 1, column 6, and getCursorPosition rebuilds 70.
			this.cursorRow = _curPosition / 64;
			this.cursorCol = _curPosition % 64;
			cursorActive = true;
		}
	}
	
	public int getCursorPosition() {
		int pos = -1;
		
		if (cursorActive) 
			pos = cursorRow * 64 + cursorCol;
		
		return pos;
	}
	
	
	/** Updates the specified row. */
	protected void drawRow(int row) {
		String line = lines[row];
		if (line == null) {
			return;
		} else if (line.length() > columns) {
			line = line.substring(0, columns);
		}

		Graphics g = buffer.getGraphics();

		// Rows step by rowHeight - 2, so consecutive rows overlap by two pixels.
		int rowTop = row * (rowHeight - 2) + insets.top;
		if (reverseFlags[row]) {
			g.setColor(FOREGROUND_COLOR);
			g.fillRect(insets.left, rowTop, contentWidth, rowHeight);
			g.setColor(BACKGROUND_COLOR);
			g.drawString(line, insets.left, rowTop + baseline);
		} else {
			g.setColor(BACKGROUND_COLOR);
			g.fillRect(insets.left, rowTop, contentWidth, rowHeight);
			g.setColor(FOREGROUND_COLOR);
			g.drawString(line, insets.left, rowTop + baseline);

			// Draw the cursor
			if ((row == cursorRow) && (cursorVisible)) {
				// The cursor x position uses glyphWidth, not cellWidth, to match monospaced
				// advance.
				int curPosX = insets.left + cursorCol * glyphWidth;
				// This takes the character at cursorCol from the untruncated line, or a blank when
				// the cursor sits past its end.
				String s = (cursorCol < lines[cursorRow].length())
					? lines[cursorRow].substring(cursorCol, cursorCol + 1) : " ";
				
				g.setColor(FOREGROUND_COLOR);
				g.fillRect(curPosX, rowTop, glyphWidth, rowHeight);
				g.setColor(BACKGROUND_COLOR);
				g.drawString(s, curPosX, rowTop + baseline);
			}
		}
	}

	/**
	 * Overrides method in javax.swing.JComponent.
	 * 
	 * @param g
	 *            Graphics context.
	 */
	public void paintComponent(Graphics g) {
		// drawRow only writes to the buffer, so changes appear on screen only after a repaint.
		g.drawImage(buffer, 0, 0, null);
	}

	/**
	 * Method called by the Observable object this is monitoring when it has
	 * changed.
	 * 
	 * @param arg
	 *            argument passed when its notifyObservers() method is called.
	 */
	public void update(Observable obs, Object arg) {
		if (arg instanceof Integer) {
			Integer number = (Integer) arg;
			int lineNumber = number.intValue();
			// Out-of-range row numbers are ignored. Integer arguments mean "row changed", and Long
			// arguments carry control codes.
			if (lineNumber < 0 || lineNumber >= lines.length)
				return;
			String text = ((LcdText) obs).getText(lineNumber);
			lines[lineNumber] = text;
			reverseFlags[lineNumber] = ((LcdText) obs).reverseVideo;
			fontTypes[lineNumber] = ((LcdText) obs).fontType[lineNumber];
			drawRow(lineNumber);
		} else if (arg instanceof Long) {
			Long number = (Long) arg;
			switch (number.intValue()) {
			case 0:
				// Code 0 suppresses the repaint in setCursor until code 1 lifts it and repaints.
				// Code 2 clears the buffer without a repaint.
				frozen = true;
				break;
			case 1:
				frozen = false;
				repaint();
				break;
			case 2:
				clearBuffer();
				break;
			case 4:
				setActiveFont(((LcdText) obs).getActiveFont());
				break;
			}
		}
	}

	/** Sets a line of text. */
	public void setLine(int lineNumber, String text) {
		if (lineNumber < 0 || lineNumber >= lines.length || text == null)
			return;
		// Unchanged text skips both the redraw and the repaint.
		if (!text.equals(lines[lineNumber])) {
			lines[lineNumber] = text;
			drawRow(lineNumber);
			repaint();
		}
	}

	/** Retrieves the contents of the first two lines of this lcd panel. */
	public String getText2() {
		StringBuffer text = new StringBuffer();
		text.append(lines[0]);
		text.append(lines[1]);
		return text.toString();
	}

	public boolean isCursorActive()	{ return cursorActive; }

	/** Retrieves the number of columns in this lcd. */
	public int getColumns() {
		return columns;
	}

}
