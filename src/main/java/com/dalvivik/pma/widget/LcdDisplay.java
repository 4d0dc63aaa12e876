package com.dalvivik.pma.widget;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.awt.image.IndexColorModel;

import javax.swing.JPanel;
import javax.swing.border.BevelBorder;
import javax.swing.border.SoftBevelBorder;

/**
 * Implements the part of the LCD panel that is manifest in the gui.  You give it strings to
 * display on each line along with an optional inverted indicator, and call it to repaint
 * itself where needed.
 */
public class LcdDisplay extends JPanel {
	/** color of back portion of each character cell */
	public static final int GRAY_RGB = 0xc0ffc0;

	/** color of front portion of each character cell */
	public static final int BLACK_RGB = 0x000000;

	/** the LCD background color */
	public static final java.awt.Color GRAY = new java.awt.Color(GRAY_RGB);

	/** the actual LCD black color */
	public static final java.awt.Color BLACK = new java.awt.Color(BLACK_RGB);

	/**
	 * One-bit models mapping pixel 0 and 1 to gray and black, or the reverse; the buffer uses
	 * blackGrayModel.
	 */
	protected static IndexColorModel grayBlackModel =
		new IndexColorModel(1, 2, new int[] {GRAY_RGB, BLACK_RGB}, 0, false, 0xffffffff, java.awt.image.DataBufferByte.TYPE_BYTE);
	protected static IndexColorModel blackGrayModel =
		new IndexColorModel(1, 2, new int[] {BLACK_RGB, GRAY_RGB}, 0, false, 0xffffffff, java.awt.image.DataBufferByte.TYPE_BYTE);

	/** array of strings for each line to display */
	protected String []lines = {"", "", null, null, null, null, null, null};

	/** indicates whether a line should be displayed inverted */
	protected boolean [] inverted = {false, false, false, false, false, false, false, false};

	/** values stored along with each line */
	protected int [] lineValues = {0, 0, 0, 0, 0, 0, 0, 0};

	/** height of a row, in other words a single line of text in current font */
	protected int rowHeight;

	/** width of a row between insets */
	protected int contentWidth;

	/** width available to each character cell */
	protected int charWidth;

	/** how many characters per line based on our desired # lines/columns */
	protected int charsPerLine;

	/** stores the y-coordinate of the text cursor (baseline) on a row */
	protected int baselineOffset = 0;

	/** stores the width of a character in current font */
	protected int charPixelWidth = 0;

	/** our component insets */
	protected Insets insets;

	/** current cursor row and column */
	int cursorRow = 0;
	int cursorCol = 0;

	/** should the cursor draw itself? */
	boolean cursorVisible = false; 

	/** goes true when cursor is present */
	boolean cursorSet = false;

	/** set while showing a wait blinker */
	boolean showingWait = false;
	String waitDetail = null;

	private int waitTicks = 0;
	javax.swing.Timer waitTimer = new javax.swing.Timer(1000, new ActionListener() {
		public void actionPerformed(ActionEvent ae) {
			waitTicks++;
			repaint();
		}
	});

	protected BufferedImage buffer = null;
	private boolean frozen = false;

	public LcdDisplay(AbstractOpPanel owner, Rectangle bounds) {
		setBounds(bounds);
		// A one-bit image; drawing colors are mapped to the nearest of its two entries.
		buffer = new BufferedImage(bounds.width, bounds.height, BufferedImage.TYPE_BYTE_BINARY, blackGrayModel);

		clearBuffer();
	}

	public void clearBuffer() {
		Graphics g = buffer.getGraphics();

		g.setColor(GRAY);
		g.fillRect(0, 0, buffer.getWidth(), buffer.getHeight());
	}

	public void setWaiting(boolean onOff, String status) {
		showingWait = onOff;
		waitDetail = status;

		if (showingWait) {
			waitTicks = 0;

			// change the operation of this timer in the background
			waitTimer.setRepeats(true);
			waitTimer.setInitialDelay(0);

			// start timer, it will repeat every second until stopped
			waitTimer.restart();
		}
		else {
			waitTimer.stop();
			repaint();
		}
	}

	public void selectLine(int lineNum) {
	}

	/**
	 * Constructs a bordered display whose characters per line depend on the display type.
	 */
	public LcdDisplay(AbstractOpPanel owner, Rectangle bounds, int displayType) {
		this(owner, bounds);

		SoftBevelBorder border = new SoftBevelBorder(BevelBorder.LOWERED);

		setBorder(border);
		insets = border.getBorderInsets(this);

		// Two rows share the height; a row at 40 pixels of height gives rows 20 high.
		this.rowHeight = bounds.height / 2;
		this.contentWidth = bounds.width - (insets.left + insets.right);

		switch (displayType) {
			case 1:
				charsPerLine = 40;
				break;
			case 2:
				charsPerLine = 24;
				break;
			default:
				charsPerLine = 16;
				break;
		}

		// Integer division: 300 pixels over 24 characters gives cells 12 wide, leftover pixels
		// unused.
		this.charWidth = contentWidth / charsPerLine;
	}

	/***************************************************************************************
	 * Called when we're added to a container.  Sets a font and related items based on
	 * the parent container's size.  Automatically repaints to reflect the chosen font.
	 ***************************************************************************************/
	public void addNotify() {
		super.addNotify();
		fitFont();
	}

	/***************************************************************************************
	 * Called when removed from a container.
	 ***************************************************************************************/
	public void removeNotify() {
		super.removeNotify();
	}

	/***************************************************************************************
	 * Finds a font that fits in each line of the LCD.  Tries to find the largest font in
	 * 'monospaced' style, starting at 16 points, that fits.
	 ***************************************************************************************/
	protected void fitFont() {
		int size = 16;
		Font font = new Font("monospaced", Font.BOLD, size);
		FontMetrics metrics = getFontMetrics(font);
		boolean done = false;

		while (!done && size > 1) {
			// Shrinks one point at a time until the line height fits the row and a character is
			// narrower than the cell.
			if (metrics.getHeight() <= rowHeight) {
				if (metrics.charWidth('A') < charWidth)
					done = true;
				else {
					font = new Font("monospaced", Font.BOLD, --size);
					metrics = getFontMetrics(font);
				}
			}
			else {
				font = new Font("monospaced", Font.BOLD, --size);
				metrics = getFontMetrics(font);
			}
		}

		// Baseline sits the descent above the row bottom so descenders stay inside the row.
		baselineOffset = rowHeight - metrics.getDescent();
		charPixelWidth = metrics.charWidth('A');
		setFont(font);
		setBackground(GRAY);
	} 

	/***************************************************************************************
	 * Shows or hides the cursor and redraws the cursor's line.
	 ***************************************************************************************/
	public void setCursorVisible(boolean onOff) {
		cursorVisible = onOff;
		drawLine(cursorRow);
	}

	public void setCursorIndex(int index) {
		if (index == -1) {
			cursorSet = false;
			cursorVisible = false;

			if (!frozen)
				repaint();
		}
		else {
			// A cursor index packs row and column as row * 64 + column, so 130 means row 2, column
			// 2.
			cursorRow = index / 64;
			cursorCol = index % 64;

			cursorSet = true;
		}
	}

	public int getCursorIndex() {
		int index = -1;

		if (cursorSet)
			index = cursorRow * 64 + cursorCol;

		return index;
	}

	/***************************************************************************************
	 * Paints a single line of the LCD.  Handles both regular and inverted video, as well
	 * as the cursor (block character), the latter always in regular video.
	 ***************************************************************************************/
	protected void drawLine(int row) {
		String line = lines[row];

		if (line == null)
			return;
		else if (line.length() > charsPerLine)
			line = line.substring(0, charsPerLine);

		// get the graphics context
		Graphics g = buffer.getGraphics();
		// Each row after the first starts 2 pixels higher than a plain row stride, so rows overlap
		// slightly.
		int ypos = row * (rowHeight - 2) + insets.top;

		if (inverted[row]) {
			g.setColor(BLACK);
			g.fillRect(insets.left, ypos, contentWidth, rowHeight);
			g.setColor(GRAY);
			g.drawString(line, insets.left, ypos + baselineOffset);
		}
		else {
			// paint with regular background
			g.setColor(GRAY);
			g.fillRect(insets.left, ypos, contentWidth, rowHeight);
			g.setColor(BLACK);
			g.drawString(line, insets.left, ypos + baselineOffset);

			if (row == cursorRow && cursorVisible) {
				// draw cursor - first extract the character it "blinks" over
				int xPos = insets.left + cursorCol * charPixelWidth;
				// A cursor past the end of the untrimmed line blinks over a blank.
				String cursorChar = cursorCol < lines[cursorRow].length()
					? lines[cursorRow].substring(cursorCol, cursorCol + 1) : " ";

				g.setColor(BLACK);
				g.fillRect(xPos, ypos, charPixelWidth, rowHeight);
				g.setColor(GRAY);
				g.drawString(cursorChar, xPos, ypos + baselineOffset);
			}
		}
	} 

	public void paintComponent(Graphics g) {
		if (!showingWait) {
			g.drawImage(buffer, 0, 0, null);
		}
		else {
			g.setColor(GRAY);
			g.fillRect(0, 0, buffer.getWidth(), buffer.getHeight());
			g.setFont(new Font("monospaced", Font.BOLD, 12));
			FontMetrics fm = g.getFontMetrics();
			g.setColor(BLACK);
			// Shows one to five dots, one more per timer tick, cycling every five seconds.
			g.drawString("Please Wait" + ".....".substring(0, 1 + (waitTicks % 5)), 2, fm.getHeight());

			if (waitDetail != null)
				g.drawString(waitDetail, 2, fm.getHeight() * 2);
		}
	}

	/***************************************************************************************
	 * Sets a line along with its inverted flag and value, and draws it into the buffer.
	 ***************************************************************************************/
	public void setLine(int row, String value, boolean inverse, int valueIndex) {
		// Rows outside the arrays are ignored instead of throwing.
		if (row < 0 || row >= lines.length)
			return;

			lines[row] = value;
			inverted[row] = inverse;
			lineValues[row] = valueIndex;
			drawLine(row);
	}

	public void handleCommand(int code, Object arg) {
		switch (code) {
			case 0:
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
				selectLine(((Integer)arg).intValue());	// in subclass
				break;
		}
	}

	public void showMessage(String msg1, String msg2) {
		clearBuffer();
		setLineText(0, msg1);
		setLineText(1, msg2);
		drawLine(0);
		drawLine(1);
		repaint();
	}

	/**
	 * Set text to be displayed on a specific line of the display.  Used by this class,
	 * its subclasses, and perhaps others.
	 */
	public void setLineText(int row, String text) {
		if (row < 0 || row >= lines.length)
			return;
		else if (text == null)
			return;

		// if is is different from current line, store it and go repaint
		if (lines[row] == null || text.compareTo(lines[row]) != 0) {
			lines[row] = text;
			drawLine(row);
			repaint();
		}
	}

	public String getText() {
		// Null rows concatenate as the text "null".
		return lines[0] + lines[1];
	}

	public boolean hasCursor() {
		return cursorSet;
	}

	public int getCharsPerLine() {
		return charsPerLine;
	}
}
