package com.dalvivik.pma.components;

import com.dalvivik.pma.layout.GridBagConstraintsCreator;
import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.SystemColor;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.border.BevelBorder;
import javax.swing.border.SoftBevelBorder;

/**
 * A panel that shows data as a hex dump or as text and lets the user edit it.
 */
public class HexEditPanel extends JPanel implements AdjustmentListener {
    
    com.dalvivik.pma.util.MessageBundle messages = new com.dalvivik.pma.util.MessageBundle('e', "com.dalvivik.pma.resources.Maint");
    
    public final short MODE_NONE = 0;
	public final short MODE_ONE = 1;
	public final short MODE_TWO = 2;
	
	public final short ENTRY_HIGH_NIBBLE = 0;
	public final short ENTRY_LOW_NIBBLE = 1;
	public final short ENTRY_CHAR = 2;
	public final short ENTRY_VIEW = 3;
	
	public final short MAX_ROW_WIDTH = 256;
	public final int MAX_DATA_SIZE = 131072;	// 128 Kilo-bytes
	public final int MAX_LINE_COUNT = 5000;
	public final int INFO_LABEL_COUNT = 6;
	
	public final int DEFAULT_VISIBLE_ROWS = 5;
	
	public final short STATE_START = 0;
	public final short STATE_MIDDLE = 1;
	public final short STATE_END = 2;
	public final short STATE_WRAP = 3;
	
	public final short STATE_FILL = 4;
	public final short ROW_LABEL_KIND = 5;
	
	public final byte FLAG_MARKED = 0x01;
	public final byte FLAG_CONTROL = 0x02;
	public final byte FLAG_MASK = 0x03;
	
	public final short LAYOUT_SCROLL = 0;
	public final short LAYOUT_CURSOR = 1;
	public final short LAYOUT_TEXT = 2;
	
	public final short VIEW_HEX = 0;
	public final short VIEW_ASCII = 1;
	public final short VIEW_MIXED = 2;
	public final short VIEW_BITS = 3;
	
	protected BorderLayout layout = new BorderLayout();
	protected Font [] fonts = { new Font("Courier", Font.PLAIN, 14), new Font("Courier", Font.BOLD, 14),
			new Font("Courier", Font.ITALIC, 14), new Font("Courier", Font.BOLD | Font.ITALIC, 14)};
	
	protected Color[] byteColors = new Color[] {Color.blue, Color.magenta, Color.red, new Color(0, 100, 0)};
	protected Graphics graphics;
	protected FontMetrics fontMetrics;
	protected int panelHeight;
	protected int panelWidth;
	protected int ascent;
	protected int layoutMode = LAYOUT_TEXT;
	
	protected int lineHeight;					// Line height
	protected int charWidth;					// Character width
	protected int hexStartX;					// Starting point of hex columns
	protected int asciiStartX;				// Starting point of the ascii text column
	protected int hexCellWidth;				// Width of three hex characters with spaces that make up a ASCII character
	
	protected int editState = ENTRY_VIEW;
	
	protected Color addressColor = new Color( 0, 100, 0 );
	protected Color accentColor = new Color( 0, 0, 150 );
	protected Color selectionColor = new Color(0, 0, 150);
	protected Color normalColor = Color.blue;
	protected Color warnColor = Color.red;
	protected Color textColor = Color.white;
	protected Color cursorHighlightColor = Color.yellow;
	
	protected String searchText = new String();
	protected int[] lineStarts = new int[MAX_LINE_COUNT];   // offsets to the beginning of each line
	
	protected boolean searchMatched = false;
	protected int maxLineLength = 0;
	protected int horizontalOffset = 0;  // leading character position of current view
	protected int displayMode = VIEW_HEX;
	protected String pendingText = "";
	protected int colorState = STATE_START;
	protected int drawColor = ROW_LABEL_KIND;
	protected int pendingCount = 0;
	protected JFrame parentFrame = null;
	private int lastLineIndex = 0;  // index of the last line in lineStarts
	private int visibleRows = 0;			// Number of rows can be visible on the canvas
	private int visibleCols = 0;			// Number of columns can be visible on the canvas
	
	private int topRow = 0;  // index of the top row visible in the editor
	private int previousTopRow;
	private int previousCursor = 0;
	private int cursor = 0;
	
	private int searchStart = 0;
	
	private int selectionStart;
	private int selectionEnd;
	private byte[] data = new byte[0];	// The byte array representing the data.
	private byte[] byteFlags = new byte[0]; // flags for each byte.
	// ACTION FLAGS
	
	private boolean insertMode   = false;		// If true, performs insert -- else, overwrite.
	
	// END ACTION FLAGS
	
	private boolean redrawPending = true;
	private boolean viewOnly = false;
	private boolean compressSpaces = false;
	private boolean searchIgnoreCase = false;
	
	JPanel caseLabelsPanel = new JPanel(new GridBagLayout());
	JLabel[] infoLabels = new JLabel[INFO_LABEL_COUNT];
    JLabel statusLabel = new JLabel();
    BorderLayout infoLayout = new BorderLayout();
    JScrollBar verticalBar = new JScrollBar();
    JScrollBar horizontalBar = new JScrollBar();
    JPanel southPanel = new JPanel();
    BorderLayout southLayout = new BorderLayout();
    
    // MODIFIED FLAG
    
    private boolean modified  = false;
	
	public HexEditPanel(JFrame parentFrame) {
		
		this.parentFrame = parentFrame;
		try {
			
			initComponents();
			fontMetrics = getFontMetrics(fonts[MODE_NONE]); // Font metrics
			
			lineHeight = fontMetrics.getHeight();	// Line height of the font
			charWidth = fontMetrics.charWidth('W'); // Character width of the font
			
			data = new byte[0];   // Initialize the data
			resetCursorMetrics();
			
		} catch (Exception ex) {
			
			ex.printStackTrace();			
		}
	}
	
	/**
	 * Prepares some needed components.
	 */
	private void initComponents() throws Exception {
		
		horizontalBar.setOrientation(JScrollBar.HORIZONTAL);
		horizontalBar.setEnabled(true);
		horizontalBar.setBackground(SystemColor.control);
		horizontalBar.setMaximum(0);
		
		southLayout.setVgap(2);
		southPanel.setLayout(southLayout);
		
        setBackground(Color.white);
        setBorder(new BevelBorder(BevelBorder.LOWERED));
		statusLabel.setFont(new Font("Dialog", Font.PLAIN, 10));        
		verticalBar.setBackground(SystemColor.control);
		verticalBar.setMaximum(0);
		
        setLayout(layout);
        add( verticalBar, BorderLayout.EAST );        
        
		int nCaseGridy = 0;
		int nCaseGridheight = 1;
		int nCaseGridwidth = 1;
		int nCaseAnchor = GridBagConstraints.WEST;
		int nCaseFill = GridBagConstraints.BOTH;
		
		// Add the info labels
        for(int i = 0; i < INFO_LABEL_COUNT; i++) {
        	
			infoLabels[i] = new JLabel();
			infoLabels[i].setBorder(new SoftBevelBorder(BevelBorder.LOWERED));
			infoLabels[i].setPreferredSize( new Dimension(75, 20));				
			caseLabelsPanel.add(infoLabels[i], new GridBagConstraintsCreator(i, nCaseGridy, nCaseGridwidth, nCaseGridheight, 1D, 1D, nCaseAnchor, nCaseFill, new Insets(2, 2, 2,2), 0, 0));
		}
        
        add( new EditorCanvas( this ), BorderLayout.CENTER ); // The canvas will be rendered in the center
        
    	// Horizontal scroll bar
    	southPanel.add(caseLabelsPanel, BorderLayout.SOUTH); // STATUS BOTTOM LABEL
    	southPanel.add(horizontalBar, BorderLayout.NORTH);
        add( southPanel, BorderLayout.SOUTH);
        
        verticalBar.addAdjustmentListener( this );
        horizontalBar.addAdjustmentListener( this );

	}
	
	/**
	 * Returns true when the value in the editor has changed.
	 */
	public boolean isModified() {		
		return modified;
	}
	
	/**
	 * Sets true when the value in the editor has changed.
	 */
	public void setModified(boolean isModified) {		
		modified = isModified;
	}	
	/**
	 * Enables the view-only mode.
	 */
	public void enableViewOnly()  {
		setViewOnly(true);
	}
	
	/**
	 * Enables or disables the view-only mode.
	 */
	public void setViewOnly(boolean isViewOnly) {
		
		viewOnly = isViewOnly;
		if (viewOnly) {
			displayMode = VIEW_HEX;
		}
	}
	
	/**
	 * Sets the current display mode.
	 */
	public void setDisplayMode(int mode) {
		
		if ((! viewOnly) && (this.displayMode != mode)) {
			
			this.displayMode = mode;
			if (layoutMode == LAYOUT_TEXT) {
				rebuildLineIndex(0);
				redrawPending = true;
				scrollToOffset(cursor, true, true);
			}
		}
	}
	
	public void setLayoutMode(int mode) {
		
		switch(mode) {
			
			case LAYOUT_SCROLL:
				
				if (! viewOnly)
				resetToPageStart();
				break;
			
			case LAYOUT_TEXT:
				
				rebuildLineIndex(0);
				redrawPending = true;
				scrollToOffset(cursor, true, true);
				break;
			
			default:
				
				// do nothing
				break;
		}
	}
	
	
	/**
	 * Loads the given data into the hex editor.
	 * Returns false if the data was truncated to the maximum size.
	 */
	public boolean loadData(byte [] input, int mode) {
		
		// VARIABLES
		boolean result;
		int i = 0;
		int j = 0;
		// Mode is the number of input bytes per data byte. MODE_ONE means 1:1, and MODE_TWO means
		// a flag byte followed by a data byte, so 10 input bytes give 5 data bytes. MODE_NONE (0)
		// would cause a division by zero here.
		int length = input.length / mode;
		// END VARIABLES
		
		if( length > MAX_DATA_SIZE ) {
			
			length = MAX_DATA_SIZE;
			result = false;
		} else {
			
			result = true;
		}
		
		data = new byte[length];
		byteFlags = new byte[length];
		
		switch(mode) {
  			
			case MODE_ONE: {
				
				System.arraycopy(input, 0, data, 0, length);
				
				for(i = 0; i < length; i++ ) {
					
					markControlChar(i);
				}
				
				break;
			}
			
			case MODE_TWO: {
				
				j = 0;
				
				for( i = 0; i < length; i++ ) {
					
					// From each flag byte only the marked bit is kept. The control bit is
					// recomputed from the data byte by markControlChar.
					byteFlags[ i ] = (byte)( input[ j++ ] & FLAG_MARKED );
					data[ i ] = input[ j++ ];
					markControlChar( i );
				}
				
				break;
			}
			
			// Any other mode leaves both arrays filled with zeros at the computed length.
			default: break;
		}
		
		// END MODE
		
		resetCursorMetrics();
		setLayoutMode( layoutMode );
    	redrawPending = true;
    	repaint();
		
    	// Any non-empty load counts as a modification, and an empty load clears the flag.
    	if (data.length > 0) {
    		
    		modified = true;
    	} else {
    		
    		modified = false;
    	}

		return result;
	}
	
	/**
	 * Converts the input text to bytes and loads it.
	 */
	public void setText(String value) {
		
		loadData(value.getBytes(), MODE_ONE);
	}
	
	/**
	 * Gets the byte array representing the data.
	 */
	public byte [] getData() {		
		return data;
	}
	
	/**
	 * Gets the data represented as a string.
	 */
	public String getDataAsString() {		
		return new String(data);
	}
	
	/**
	 * Gets the length of the byte array representing the data.
	 */
	public int getLength() {		
		return data.length;
	}
	
	/**
	 * Sets the control-character attribute for the given byte.
	 */
	private void markControlChar(int offset) {
		
		// Bytes 0 to 31 count as control characters. A byte of 0x80 or above is not one, because
		// of the 0xFF mask.
		if ((data[ offset ] & 0xFF ) < 32 ) {
			
			byteFlags[ offset ] |= FLAG_CONTROL;
			
		} else {
			
			byteFlags[ offset ] &= ~FLAG_CONTROL;
		}
	}
	
	/**
	 * Sets the text used for search operations.
	 */
	public void setSearchText(String value, boolean ignoreCase) {
		
		this.searchText = value;
		this.searchIgnoreCase = ignoreCase;
	}
	
	
	public void setSearchTextDefault(String value) {
		setSearchText(value, false);
	}
	
	/**
	 * This function starts at the beginning of the text on a search, finding the first instance of
	 * the pattern.
	 */
	public boolean findFirst() {
		
		this.searchStart = -1;
		searchMatched = false;
		return search(true);
	}
	
	/**
	 * This searches for the next occurence of the search text.
	 */
	public boolean findNext() {
		
		return search(true);
	}
	
	/**
	 * Method called to find the last occurence of the search text.
	 */
	public boolean findLast() {
		
		this.searchStart = data.length - 1;
		return search(false);
	}
	
	/**
	 * Similar to findNext, but in reverse.
	 */
	public boolean findPrevious() {
		
		return search(false);
	}
	
	/**
	 * The search function finds the next occurrence of the search text and
	 * highlights it.  If the search fails, a simple dialog is displayed.
	 */
	private boolean search(boolean forward) {
		
		// VARIABLES
		
		int start = this.searchStart;
		int displayStart = 0;
		boolean matched = false;
		// The search text is encoded as loaded text is, and both sides are read one char per byte,
		// so offsets in text match byte offsets in data.
		String pattern = new String(searchText.getBytes(), StandardCharsets.ISO_8859_1);
		int length = pattern.length();
		int max = 0;
		String text = new String(data, StandardCharsets.ISO_8859_1);
		
		// END VARIABLES
		
		if (forward) {
			
			// When the search text is longer than the data, max is negative and the loop never
			// runs.
			max = data.length - length;
			
			// If start is on the cursor, move past the searched text
			if (this.searchStart == cursor) {
				
				start += length;
			}
			
			while((start <= max) && (matched == false)) {				
				if (text.regionMatches(searchIgnoreCase, start, pattern, 0, length)) {					
					matched = true;
				}
				
				start++;
			}
			
			if (matched) {
				
				// start has already been advanced once past the match, so it is stepped back here.
				// The backward search does the same in the opposite direction.
				this.searchStart = start - 1;
			}
			
		} else { // find backwards
			
			// If start is on the cursor, move past the searched text
			if (this.searchStart == cursor) {
				
				start--;
			}
			
			while((start >= 0) && (matched == false)) {
			
				if (text.regionMatches(searchIgnoreCase, start, pattern, 0, length)) {
					
					matched = true;
				}
				
				start--;
			}
			
			if (matched) {
				
				this.searchStart = start + 1;
			}
		}
		
		if (matched) {
			
			if (layoutMode == LAYOUT_TEXT) {
				
				searchMatched = true;
				cursor = this.searchStart;
				scrollToOffset(this.searchStart, false, false);
				
			} else {
				
				cursor = previousCursor = this.searchStart;
				// The hex layouts show 16 bytes per row. The match row is scrolled to roughly the
				// middle: a match at offset 320 with 10 visible rows puts row 20 - 5 = 15 at the
				// top.
				displayStart = cursor / 16;
				displayStart -= visibleRows / 2;
				setTopRow(displayStart);
				// Selects the matched bytes, from the cursor to the cursor plus the text length
				// minus 1, inclusive.
				extendSelection(cursor + (length - 1));
			}
			
		} else {
			// After a failed search, the next search starts from the cursor again.
			this.searchStart = cursor;
			
			JOptionPane.showMessageDialog(this, messages.getString("stringnotfound"), parentFrame.getTitle(), JOptionPane.INFORMATION_MESSAGE);
			redrawPending = true;
			repaint();
		}
		
		return matched;
	}
	
	
	private void resetToPageStart() {
		
		horizontalBar.setVisibleAmount(MAX_ROW_WIDTH);
		cursor = lineStarts[topRow];
		setTopRow(cursor / 16);
		ensureCursorVisible();
		layoutMode = LAYOUT_SCROLL;
		updateRowCount();
	}
	
	/**
	 * Builds the array of line start offsets.
	 * @param beginOffset the beginning offset
	 */
	private void rebuildLineIndex(int beginOffset) {
		
		int column = 0;
		int totalSize = data.length;
		int charSize = 0;
		int offset = beginOffset;
		
		// Find the starting point and the column reached so far on that line.
		if (offset == 0) {
			lastLineIndex = 0;
			lineStarts[lastLineIndex] = 0;
			maxLineLength = 0;
		} else {
			// When appending after a line feed, the new data starts its own line. Otherwise the
			// column continues from where the previous last line stopped.
			if (data[ offset - 1] == 0x0A) { // line feed marks end of line
				
				column = 0;
				lineStarts[++lastLineIndex] = offset;
			} else {
				
				column = offset - lineStarts[ lastLineIndex ];
			}
		}
		redrawPending = true;
		
		// Scan chars and record start offsets
		if (displayMode == VIEW_ASCII) {
			
			charSize = 1;
		} else {
			
			charSize = 0;
		} // else calc for VIEW_MIXED inside loop
		
		while (offset < totalSize) {
			
			// Marked bytes take no room on the line.
			if ((byteFlags[offset] & FLAG_MARKED) == FLAG_MARKED) {
				
				offset++;
				continue;
			}
			// Check if the current byte is unprintable (control character)
			if ((data[ offset ] & 0xFF ) < 32 ) {
				
				if (displayMode == VIEW_MIXED) {
					
					// data[offset] is signed here, but this branch only runs for values from 0 to
					// 31, so it is a valid non-negative index.
					charSize = ControlCharNames.NAMES[ data[ offset ] ].length();
				}
				
				// A control name that would run past MAX_ROW_WIDTH starts a new line at this byte.
				if (column + charSize > MAX_ROW_WIDTH) {
					
					// lineStarts has a fixed length of MAX_LINE_COUNT, and lastLineIndex is not
					// checked against it here.
					lineStarts[ ++lastLineIndex ] = offset;
					
					if (column > maxLineLength) {
						maxLineLength = column;
						
					}
					
					column = 0;
					
				} else {
					column += charSize;
				}
				
				// A line feed ends the line unless it is the last byte, so trailing data never
				// produces an empty final line.
				if ((data[ offset ] == 10) && (offset < (totalSize - 1)))  { // Is it a new line?
					
					lineStarts[ ++lastLineIndex ] = offset + 1;
					
					if (column > maxLineLength) {
						
						maxLineLength = column;
					}
					
					column = 0;
				}
				
			} else {  // Normal text
				
				// The last byte is not counted, so a final line of exactly 256 printable bytes
				// does not open another empty line.
				if (offset < (totalSize - 1)) {
					column++;
					
					// Printable text wraps every 256 columns, and a wrapped line always sets
					// maxLineLength to the full width.
					if (column == MAX_ROW_WIDTH) { // Reached one row
						
						lineStarts[ ++lastLineIndex ] = offset + 1;
						maxLineLength = MAX_ROW_WIDTH;
						column = 0;
					}
				}
			}
			
			offset++;
		}
		
		if (column > maxLineLength) {
			
			maxLineLength = column;
		}
		
		// The scroll bar ranges cover lastLineIndex + 1 lines and maxLineLength + 1 columns.
		verticalBar.setMaximum(lastLineIndex + 1);
		verticalBar.setVisibleAmount(panelHeight / lineHeight);
		horizontalBar.setMaximum(maxLineLength + 1);
		horizontalBar.setVisibleAmount(panelWidth / charWidth);
		layoutMode = LAYOUT_TEXT;
		searchMatched = false;
	}
	
	/**
	 * Inserts the given bytes at the end of the data field and returns
	 * the number of bytes inserted.
	 */
	public int insert(byte [] newData) {
		
		// VARIABLES
		
		int beginOffset = 0;
		int offset = data.length;
		
		// END VARIABLES
		
		beginOffset = insertAt(newData, data.length);
		
		// Scrolling and the partial line rebuild happen only when at least one byte was actually
		// inserted.
		if (beginOffset > 0) {
			
			if (layoutMode == LAYOUT_TEXT) {
				
				// Rescans only from the old end of the data onward, reusing the line starts that
				// are already recorded.
				rebuildLineIndex(offset);
			}
			
			scrollToEnd();
		}

		return beginOffset;
	}

	/**
	 * Inserts the contents of the given string.
	 */
	public int insertText(String newData) {
		
		return insert(newData.getBytes());
	}
	
	/**
	 * Returns the index in lineStarts where the given byte offset occurs.
	 */
	private int findLineIndex(int byteOffset) {
		
		int i = 0;
		
		// This is a linear scan over the line starts. It returns the last line whose start is at
		// or before the offset, and -1 when the offset comes before line 0.
		while(i <= lastLineIndex) {
			
			if (lineStarts[ i ] > byteOffset) {
				return i - 1;
			} else {
				i++;
			}
		}
		
		return lastLineIndex;
	}
	
	/**
	 * Scrolls the panel to make the given offset most visible.
	 */
	private void scrollToOffset( int offset, boolean top, boolean retainColumn) {
		
		// VARIABLES
		
		int index = findLineIndex(offset);
		
		// END VARIABLES
		
		if (top) {
			
			setTopRow(index);
		} else {
			
			setTopRow( index - visibleRows / 2 );
		}
		
		if (retainColumn == false) {
			
			// Centres the offset's column horizontally. setLeftOffset keeps the result within
			// 0..maxLineLength - visibleAmount.
			setLeftOffset(offset - lineStarts[ index ] - horizontalBar.getVisibleAmount() / 2);
			redrawPending = true;
		}

		repaint();
	}
	
	/**
	 * Scrolls to the end of the data.
	 */
	public void scrollToEnd() {
		
		scrollToOffset(data.length, true, true);
	}
	
	/**
	 * Draws the editor area in text mode.
	 */
	private void paintTextMode() {
		
		graphics.setColor(Color.white);
		
		drawColor = ROW_LABEL_KIND;
		// VARIABLES
		
		int offset = (ascent - lineHeight);
		
		// END VARIABLES
		
		graphics.fillRect(0, 0, panelWidth, panelHeight);
		paintLines(topRow, topRow + visibleRows, offset);
		previousTopRow = topRow;
	}
	
	/**
	 * Draws the pending text segment and returns the x position after it.
	 */
	private int drawSegment(int offset, int baseline, boolean inSelection) {
		
		// VARIABLES
		
		int width = charWidth * pendingText.length();  // calculate the pending width
		
		// END VARIABLES
		
		// SET COLOR
		
		if (inSelection) {
			
			graphics.setColor( selectionColor );
			// The highlight rectangle is drawn one line height above a baseline that is shifted
			// down by 4 pixels, so it covers the glyphs.
			graphics.fillRect( offset, baseline + 4 - lineHeight, width, lineHeight );
			graphics.setColor( Color.white );
			// Uses a value that matches no colour state, so the next segment outside the selection
			// always sets its colour again.
			drawColor = ROW_LABEL_KIND - 1;
			
		} else if (drawColor != colorState) {
			
			if (colorState == STATE_MIDDLE) {
				
				graphics.setColor(warnColor);
				drawColor = STATE_MIDDLE;
				
			} else {
				
				graphics.setColor(normalColor);
				drawColor = STATE_START;
			}
		}

		// END SET COLOR
		
		// DRAW PENDING
		
		graphics.drawString(pendingText, offset, baseline);
		
		// END DRAW PENDING
		
		offset += width;
		pendingText = "";
		
		return offset;
	}
	
	/**
	 * Repaints the row at the given line number.
	 */
	private void paintLine(int lineIndex, int baseline) {
		
		// VARIABLES
		
		boolean inSelection = false;
		int index = 0;
		pendingText = "";
		String pendingSpaces = "";
		int xPos = 5;    // x-offset
		
		int startIndex = lineStarts[ lineIndex ];
		// horizontalOffset counts bytes from the start of the line, not screen columns, so in
		// mixed view the scrolling is approximate.
		startIndex += horizontalOffset;
		index = startIndex;
		
		int endIndex;
		
		if (lineIndex < lastLineIndex) {
			
			// End of row is start of next row minus 1.
			endIndex = lineStarts[ lineIndex + 1] - 1;
			
		} else {
			
			endIndex = data.length - 1;
		}
		
		int thisLength = 0;
		
		if (viewOnly) {
			
			if (startIndex <= endIndex) {
				
				// The length endIndex - startIndex leaves out the last byte of the line, because
				// endIndex is inclusive.
				pendingText = new String(data, startIndex, endIndex - startIndex);
				drawSegment(xPos, baseline, inSelection);
			}
			
		} else {
			
			// Scan through and compose the string in pieces.
			// Non-printable control characters are shown in highlight color.
			while(index <= endIndex && (thisLength <= visibleCols)) {
				
				// Check if the current char is a marked character
				if ((byteFlags[ index ] & FLAG_MARKED) == FLAG_MARKED) {
					
					index++;
					continue;
				}
				
				// Start or end of match?
				if (searchMatched && (index >= searchStart)) {
					
					if (index < searchStart + searchText.length() ) {
						
						if (! inSelection) {
							
							xPos = drawSegment(xPos, baseline, inSelection);
							inSelection = true;
						}
						
					} else {
						
						xPos = drawSegment(xPos, baseline, inSelection);
						inSelection = false;
					}
				}
				
				if ((data[ index ] & 0xFF) >= ' ') {
					
					if (compressSpaces) {
						
						if ((data[ index ] & 0xFF) == ' ') {
							
							// When a line starts scrolled inside a run of spaces, the spaces to
							// the left are counted too, so the run is measured in full.
							if (index == startIndex) {
								
								int preIndex = index;
								
								while ((preIndex > lineStarts[lineIndex]) && (data[preIndex - 1] & 0xFF) == ' ') {
									pendingSpaces = new StringBuffer().append(pendingSpaces).append(" ").toString();
									preIndex--;
								}
							}
							
							pendingSpaces = new StringBuffer().append(pendingSpaces).append(" ").toString();
							
						} else {
							
							int pendingLength = pendingSpaces.length();
							
							// A run of more than 10 spaces is replaced by a "<n SPACES>" marker in
							// the warning colour. Shorter runs are drawn as they are.
							if (pendingLength > 10) {
								
								// Insert an indicator of the number of spaces removed
								xPos = drawSegment(xPos, baseline, inSelection);
								colorState = STATE_MIDDLE;
								pendingText = "<" + new Integer(pendingLength).toString() + " SPACES>";
								thisLength += pendingText.length();
								xPos = drawSegment(xPos, baseline, inSelection);
								colorState = STATE_START;
								
							} else {
								
								pendingText = new StringBuffer().append(pendingText).append(pendingSpaces).toString();
								thisLength += pendingLength;
							}
							
							pendingSpaces = "";
							pendingText = new StringBuffer().append(pendingText).append(new String(data, index, 1)).toString();
							thisLength ++;
						}
						
					} else {
						
						pendingText = new StringBuffer().append(pendingText).append(new String(data, index, 1)).toString();
						thisLength ++;
					}
					
				} else {
					
					// In hex view control bytes are left out of the text. ASCII view shows them as
					// ".", and mixed view shows their names.
					if (displayMode != VIEW_HEX) {
						
						xPos = drawSegment(xPos, baseline, inSelection);
						
						colorState = STATE_MIDDLE;
						
						if (displayMode == VIEW_ASCII) {
							
							pendingText = ".";
							thisLength ++;
							
						} else {	// VIEW_MIXED
							
							pendingText = ControlCharNames.NAMES[ data[ index ] ];
							thisLength += pendingText.length();
						}
						xPos = drawSegment(xPos, baseline, inSelection);
						colorState = STATE_START;
					}
				}
				index++;
			}
			
			if (pendingText.length() > 0) {
				
				drawSegment(xPos, baseline, inSelection);
			}
		}
	}
	
	/**
	 * Renders the given range of lines.
	 */
	private void paintLines(int startrow, int ballywho, int offset) {
		
		// VARIABLES
		
		int endrow = Math.min(ballywho, lastLineIndex);
		int rowNum = startrow;
		
		// END VARIABLES

		while(rowNum <= endrow ) {
			
			offset += lineHeight;
			paintLine(rowNum, offset);
			rowNum ++;
		}
		
		redrawPending = false;
	}
	
	/**
	 * Renders data in Hexadecimal fashion.
	 */
	private void paintHexLines() {
		
		// VARIABLES
		
		int i = 0;
		int hexOffset = ascent - lineHeight;
		int rowDelta = topRow - previousTopRow;
		int address = topRow;
		int endRow = 0;
		
		// END VARIABLES
		
		graphics.setColor(Color.white); // Set the background white
 		graphics.fillRect(0, 0, panelWidth, panelHeight); // Draw widthxheight rectangle (white background)
		
		endRow = topRow + visibleRows; // The last row to be drawn on the canvas
		
		// In the hex layouts a row is always 16 bytes, so row r starts at byte r * 16.
		address = topRow * 16; // picks the row start offset in the data
		
		for(i = topRow; (i <= endRow) && (i <= lastLineIndex); i++) {
			
			graphics.setColor(addressColor);
			graphics.drawString(new String(com.dalvivik.pma.util.HexUtil.formatHexWords((long) address)), 5, hexOffset += lineHeight);
			
			int j = address;
			address += 16;
			paintHexRow(j, address);
		}
		
		previousTopRow = topRow;
	}
	
	private void paintHexRow(int offset, int hexEndRange) {
		
		// VARIABLES
		int xPos = 0;
		String hexString;
		int byteNum = 0;
		int byteState = STATE_START;
		int x = 0;
		int y = 0;
		
		// END VARIABLES
		
		hexString = "   ";
		// The cell's y position comes from the byte's row relative to topRow, not from the
		// baseline used for the address.
		y = ((offset / 16) - topRow) * lineHeight;
		int value = 0;
		String tmpString;
		
		while((offset < hexEndRange) && (offset < data.length)) {
			
			byteNum = offset % 16; // the column of the byte in its row
			x = asciiStartX + (byteNum * charWidth); // x coordinate for the text character
			hexString = " ";
			xPos = hexStartX + (byteNum * hexCellWidth);
			
			value = data[offset];
			value &= 0x0FF;
			hexString += (char)com.dalvivik.pma.util.HexUtil.HEX_DIGITS[value / 16]; // a space followed by the two hex digits
			hexString += (char)com.dalvivik.pma.util.HexUtil.HEX_DIGITS[value % 16];
			
			// Switches to the bold font while the marked flag changes. The index is the marked
			// flag value, 0 or 1.
			if ((byteFlags[offset] & FLAG_MARKED) != byteState) { // The previous and current flags are not the same. Thus, set the new font to be used
				
				byteState = (byteFlags[offset]&FLAG_MARKED);
				graphics.setFont(fonts[byteState]);
			}
			
			if ((offset == cursor) || (isInSelection(offset) == true)) { // Highlight the byte under the cursor or in the selection.
				
				graphics.setColor(Color.black); // set color to black
				graphics.fillRect(xPos+4, y, hexCellWidth, lineHeight); // black rectangle behind the hex cell
				graphics.fillRect(x, y, charWidth, lineHeight); // black rectangle behind the ascii character
				graphics.setColor(textColor);
				graphics.drawString(hexString, xPos + 2, y + ascent);
				graphics.setColor(cursorHighlightColor);
				
				tmpString = "" +(char)value;
				
				graphics.drawString(tmpString, x, y + ascent);
			} else {
				
				// Bytes below 0x20 and from 0x80 up are shown as "." in the character column. The
				// highlighted cell draws the raw char.
				if ((value < 0x20) || (value >= 0x80)) {
					tmpString = ".";
				} else {
					tmpString = "" +(char)value;
				}
				
				// The cell colour is chosen by the marked and control bits together: index 0 to 3
				// into byteColors.
				graphics.setColor(byteColors[byteFlags[offset] & FLAG_MASK]);
				graphics.drawString(hexString, xPos + 2, y + ascent);
				graphics.setColor(Color.black);
				graphics.drawString(tmpString, x, y + ascent);
			}
			
			offset++;
		}
	}
	
	/**
	 * Returns true if the given offset is between the defined start and end values
	 * of the current selection.
	 */
	private boolean isInSelection(int offset) 	{
		
		// VARIABLES
		
		boolean result;
		
		// END VARIABLES
		
		if ((selectionEnd - selectionStart) != 0) {
			
			if ((offset >= selectionStart) && (offset <= selectionEnd)) {
				
				result = true;
				
			} else {
				
				result = false;
			}
			
		} else {
			
			result = false;
		}
		
		return result;
	}
	
	/**
	 * Sets the ending position of the selection.
	 */
	private void extendSelection(int offset) {
		
		selectionStart = Math.min(cursor, offset);
		selectionEnd = Math.max(cursor, offset);
		
		repaint();
	}

	/**
	 * Computes the display metrics of the cursor and sets it to the
	 * initial position.
	 */
	private void resetCursorMetrics() {
		
		ascent = fontMetrics.getAscent();
		topRow = 0;
		cursor = 0;
		previousCursor = 0;
	}

	/**
	 * Moves the cursor to the given offset.
	 */
	private void moveCursor(int newOffset) {
		
		cursor = clampOffset(newOffset);
		ensureCursorVisible();
		repaint();
	}
	
	/**
	 * Scrolls the canvas so the cursor will be visible.
	 */
	private void ensureCursorVisible() {
		
		// VARIABLES
		
		int currByteRow = cursor / 16;
		int topRowInEditor = currByteRow - topRow;
		
		// END VARIABLES
		
		if (topRowInEditor > (visibleRows - 1)) {
			
			// Moving one row past the bottom scrolls by one row, Ctrl+End goes to the last page,
			// and any other jump scrolls a full page.
			if ((Math.abs(cursor - previousCursor) / 16) == 1) {
				
				setTopRow(topRow + 1);
				
			} else if (cursor == (data.length - 1)) {
				
				setTopRow(lastLineIndex - visibleRows);
			} else {
				
				setTopRow(topRow + visibleRows);
			}
			
			// Whenever the view scrolls, layoutMode is set to LAYOUT_SCROLL. When no scroll is
			// needed it is set to LAYOUT_CURSOR.
			layoutMode = LAYOUT_SCROLL;
			
		} else if (topRowInEditor < 0) {
			
			if (topRowInEditor == -1) {
				
				setTopRow(topRow - 1);
			} else if (cursor == 0) {
				
				setTopRow(0);
			} else {
				
				setTopRow(topRow - visibleRows);
			}
			
			layoutMode = LAYOUT_SCROLL;
		} else {
			
			layoutMode = LAYOUT_CURSOR;
		}
	}
	
	/**
	 * Enforces that the given byte offset be valid.
	 */
	
	private int clampOffset(int offset) {
		
		// VARIABLES
		
		int result;
		
		// END VARIABLES
		
		if (offset < 0) {
			
			result = 0;
		} else if (offset >= data.length - 1) {
			
			result = data.length - 1;
		} else {
			
			result = offset;
		}
		
		return result;
	}
	
	/**
	 * Handles keystrokes sent from the canvas component.
	 */
	private void handleKey(KeyEvent event) {
		
		// VARIABLES
		
		int keyCode = event.getKeyCode();
		int newOffset = cursor;
		
		// END VARIABLES
		
		if (event.isActionKey()) {
			
			newOffset = computeNavigationTarget(event, newOffset);
			
		} else if (keyCode == KeyEvent.VK_DELETE) {
			
			deleteSelection();
			
		} else if (keyCode == KeyEvent.VK_BACK_SPACE) {
			
			if (editState != ENTRY_VIEW) {
				
				// Backspace with no selection first selects the byte before the cursor.
				if ((selectionEnd - selectionStart) == 0) {
					
					// cursor can go to -1 here when it was at offset 0.
					cursor--;
					selectionEnd = cursor;
					selectionStart = cursor;
				}
				
				deleteSelection();
				newOffset = cursor;
			}
			
		} else if (editState != ENTRY_VIEW) {
			
			// ENTRY CASE: Some edit or entry
			editByte(event);
			newOffset = cursor;
			moveCursor( cursor );
		}
		
		// Any navigation clears the selection by extending it to the new cursor position.
		if (newOffset != cursor) { // Move to the new offset and collapse the selection onto it.
			
			moveCursor( newOffset );
			extendSelection( cursor );
		}
	}
	
	/**
	 * Updates the navigation target based on the pressed key.
	 */
	
	private int computeNavigationTarget(KeyEvent event, int target) {
		
		// VARIABLES
		int offset = target;
		// END VARIABLES
		
		switch (event.getKeyCode()) {
			
			case KeyEvent.VK_UP:
				
				offset = cursor - 16;
				break;
			
			case KeyEvent.VK_DOWN:
				
				offset = cursor + 16;
				break;
			
			case KeyEvent.VK_LEFT:
				
				offset = offset - 1;
				break;
			
			case KeyEvent.VK_RIGHT:
				
				offset++;
				break;
			
			case KeyEvent.VK_PAGE_UP:
				
				offset -= (visibleRows * 16);
				break;
			
			case KeyEvent.VK_PAGE_DOWN:
				
				offset += (visibleRows * 16);
				break;
			
			case KeyEvent.VK_INSERT:
				
				// Insert only toggles insert mode. The offset stays the same, so no move happens.
				insertMode = insertMode ? false : true;
				break;
			
			case KeyEvent.VK_HOME:
				
				if (event.isControlDown()) {
					
					offset = 0;
					
				} else {
					
					offset = offset - (cursor % 16);
				}
				
				break;
			
			case KeyEvent.VK_END:
				
				if (event.isControlDown()) {
					
					offset = data.length - 1;
					
				} else {
					
					// Goes to column 15 of the current row, which can be past the data end.
					// moveCursor clamps it.
					offset += (15 - (cursor % 16));
				}
				
				break;
			
			default: break;
		}
		
		return offset;
	}
	
	/**
	 * Edits the current byte based on the pressed key.
	 */
	private void editByte(KeyEvent event) {
		
		// VARIABLES
		
		byte nibble = 0;
		
		// END VARIABLES
		
		if (data.length == 0) {
			
			data = new byte[1];
			byteFlags = new byte[1];
			cursor = 0;
		}
		
		// editState is compared with the STATE_* constants, which share values with ENTRY_*: START
		// is the high nibble, MIDDLE the low nibble, END character entry.
		switch(editState) {
			
			case STATE_START:
				
				nibble = com.dalvivik.pma.util.HexUtil.hexValueOf(event.getKeyCode());
				
				if (nibble >= 0) {
					
					// The high nibble is stored alone first. The second key ORs in the low nibble:
					// typing A then 5 gives 0xA5.
					nibble = (byte) (nibble << 4);
					
					if (insertMode) {
						
						insertAt(new byte[]{nibble}, cursor);
						// insertAt leaves the cursor one past the insertion, so it is moved back
						// to the new byte for the low nibble.
						cursor--;
					} else {  // Overwrite mode
						
						data[ cursor ] = nibble;
					}
					
					editState = STATE_MIDDLE;
				}
				break;
			
			case STATE_MIDDLE:
				
				nibble = com.dalvivik.pma.util.HexUtil.hexValueOf(event.getKeyCode());
				
				if (nibble >= 0) {
					
					data[ cursor ] |= nibble;
					markControlChar(cursor);
					editState = STATE_START;
					cursor++;
				}
				break;
			
			case STATE_END:
				
				byte ch = (byte)event.getKeyChar();
				
				// A key char above 127 turns into a negative byte and is ignored, just like 0.
				if (ch > 0) {
					
					if (insertMode) {
						
						insertAt(new byte[]{ch}, cursor);
						int offset = cursor;
						markControlChar(offset);
						
					} else {  // Overwrite mode.
						
						data[ cursor ] = ch;
						markControlChar(cursor++);
					}
				}
				
				break;
			
			default: break;
		}
	}
	
	/**
	 * Updates the information text near the bottom of the panel.
	 */
	private void updateInfoLabels() {
		
		if (layoutMode == LAYOUT_TEXT) {
			
			int lastVisible = topRow + visibleRows;
			
			// The last shown line number is limited to the total line count.
			if (lastVisible > (lastLineIndex + 1)) {
				
				lastVisible = lastLineIndex + 1;
			}
			
			infoLabels[STATE_START].setText(new StringBuffer().append(messages.getString("total")).append(": ").append(lastLineIndex + 1).toString());
			infoLabels[STATE_MIDDLE].setText(new StringBuffer().append(messages.getString("first")).append(": ").append(topRow + 1).toString());
			infoLabels[STATE_END].setText( new StringBuffer().append(messages.getString("last")).append(": ").append(lastVisible).toString());
			infoLabels[STATE_WRAP].setText( messages.getString("textmode"));

			infoLabels[STATE_FILL].setText("");
			infoLabels[ROW_LABEL_KIND].setText("");
			
		} else {
			
			infoLabels[STATE_START].setText(new StringBuffer().append(messages.getString("length")).append(": ").append(data.length).toString());
			infoLabels[STATE_MIDDLE].setText(new StringBuffer().append(messages.getString("row")).append(": ").append((cursor / 16) + 1).toString());
			infoLabels[STATE_END].setText(new StringBuffer().append(messages.getString("column")).append(": ").append((cursor % 16) + 1).toString());
			
			String text = "";
			
			if (editState == ENTRY_VIEW) {
				
				text = messages.getString("viewmode");
				
			} else if (editState == ENTRY_CHAR) {
				
				text = messages.getString("asciiedit");
				
			} else {	// ENTRY_HIGH_NIBBLE or ENTRY_LOW_NIBBLE
				
				text = messages.getString("hexedit");
			}
			
			infoLabels[STATE_WRAP].setText(text);
			
			if (insertMode) {
				
				infoLabels[STATE_FILL].setText( messages.getString("insert"));
			} else {
				
				infoLabels[STATE_FILL].setText( messages.getString("overwrite"));
			}
			
			text = "";
			
			if (data.length > 0) {
				
				// The cursor index is not clamped here, so a cursor of -1 would be out of range.
				if ((byteFlags[ cursor ] & FLAG_MARKED) > 0) {
					
					text = messages.getString("piset");
					
				} else if ((data[ cursor ] & 0xFF) < 32) {
					
					text = ControlCharNames.NAMES[ data[ cursor ] ];
				}
			}
			
			infoLabels[ROW_LABEL_KIND].setText(text);
		}
	}
	
	/**
	 * Sets the top-displayed row and updates the vertical
	 * scroll bar accordingly.
	 */
	private boolean setTopRow(int value) {
		
		// VARIABLES
		
		boolean updated = false;
		
		// END VARIABLES
		
		if (value < 0) {
			
			value = 0;
			
		} else if (value > lastLineIndex - visibleRows + 1) {
			
			value = lastLineIndex - visibleRows + 1;
			
			if (value < 0) {
				
				value = 0;
			}
		}
		
		if (topRow != value) {
			
			topRow = value;
			updated = true;
			verticalBar.setValue(topRow);
		}
		
		return updated;
	}
	
	/**
	 * Sets the left-displayed offset and updates the horizontal scroll bar accordingly.
	 */
	private boolean setLeftOffset(int value) {
		
		// VARIABLES
		
		boolean updated = false;
		int maxValue = maxLineLength - horizontalBar.getVisibleAmount();
		
		// END VARIABLES
		
		if (maxValue < 0) {
			
			maxValue = 0;
		}
		
		if (value < 0) {
			
			value = 0;
		} else if (value > maxValue) {
			
			value = maxValue;
		}
		
		if (horizontalOffset != value) {

			horizontalOffset = value;
			updated = true;
			redrawPending = true;
			horizontalBar.setValue(horizontalOffset);
		}

		return updated;
	}
	
	/**
	 * Handles keystrokes sent from the canvas component in text mode.
	 */
	private void handleTextKey(KeyEvent event) {
		
		// VARIABLES
		
		int keyCode = event.getKeyCode();
		int topLine = topRow;
		int leftOffset = horizontalOffset;
		
		// END VARIABLES
		
		switch(keyCode) {
			
			case KeyEvent.VK_PAGE_UP:
				
				topLine -= visibleRows;
				break;
			
			case KeyEvent.VK_PAGE_DOWN:
				
				topLine += visibleRows;
				break;
			
			case KeyEvent.VK_HOME:
				
				if (event.isControlDown()) {
					
					topLine = 0;
				} else {
					
					leftOffset = 0;
				}
				
				break;
			
			case KeyEvent.VK_END:
				
				if (event.isControlDown()) {
					
					topLine = lastLineIndex - visibleRows + 1;
					
				} else {
					
					leftOffset = maxLineLength;
				}
				
				break;
			
			case KeyEvent.VK_UP:
				
				topLine--;
				break;
			
			case KeyEvent.VK_DOWN:
				
				topLine++;
				break;
			
			case KeyEvent.VK_LEFT:
				
				leftOffset--;
				break;
			
			case KeyEvent.VK_RIGHT:
				
				leftOffset++;
				break;
			
			case KeyEvent.VK_TAB:
				
				if (searchText.length() > 0) {
					
					if (event.isShiftDown()) {
						
						findPrevious();
					} else {
						
						findNext();
					}
				}
				
				break;
			
			default: break;
		}
		
		// Short-circuit evaluation means the horizontal offset is applied only if the vertical
		// position did not change.
		if (((topLine != topRow) && (setTopRow(topLine))) || ((leftOffset != horizontalOffset) && (setLeftOffset(leftOffset)))) {
			repaint();
		}
	}
	
	/**
	 * Deletes the data between the current selection start and end
	 * values.
	 */
	private void deleteSelection() {
		
		// VARIABLES
		
		String before, after;
		int afterLength;
		String flagsBefore, flagsAfter;
		// END VARIABLES
		
		if ((editState != ENTRY_VIEW) && (! updating)) {
			// The static updating flag makes a delete that is already in progress ignore a nested
			// delete. It is shared by every instance of this panel.
			updating = true;
			// Runs only when the selection does not cover every byte; when it does, the else
			// branch empties both arrays. The selection is inclusive, so 3 selected bytes out of
			// 10 leave 10 - 3 = 7 bytes.
			if ((data.length - ((selectionEnd - selectionStart) + 1)) > 0) {
				
				// Cut the selected range out of the data and the flag arrays.
				afterLength = (data.length - 1) - (selectionEnd + 1);
				// The cut goes through String and back to bytes one char per byte, so the result
				// length equals the kept byte count. byteFlags is rebuilt the same way and has to
				// stay the same length as data.
				before = new String(data, StandardCharsets.ISO_8859_1);
				before = before.substring(0, selectionStart);
				after = new String(data, StandardCharsets.ISO_8859_1);
				after = after.substring(selectionEnd + 1);
				data = (new StringBuffer().append(before).append(after).toString()).getBytes(StandardCharsets.ISO_8859_1);
				flagsBefore = new String(byteFlags);
				flagsBefore = flagsBefore.substring(0, selectionStart);
				flagsAfter = new String(byteFlags);
				flagsAfter = flagsAfter.substring(selectionEnd + 1);
				byteFlags = (new StringBuffer().append(flagsBefore).append(flagsAfter).toString()).getBytes();

			} else {
				
				data = new byte[0];
				byteFlags = new byte[0];
			}
			
			updateRowCount();
			modified = true;
			selectionStart = selectionEnd = cursor;
			updating = false;
		}
	}
	
	/**
	 * Inserts the given bytes at the given offset and returns
	 * the number of bytes inserted.
	 */
	private int insertAt(byte [] newData, int offset) {
		
		// VARIABLES
		
		int end = 0;
		String result;
		String before;
		String after;
		String flagsBefore, flagsAfter;
		
		// END VARIABLES
		
		updating = true;
		// Caps the data at MAX_DATA_SIZE. With 131070 bytes loaded and 5 to insert, only 2 are
		// kept, and when nothing fits the call returns 0 without changing the data.
		if ((data.length + newData.length) > MAX_DATA_SIZE) {
			
			int allowedSize = (MAX_DATA_SIZE - data.length);
			
			if (allowedSize <= 0) {
				
				updating = false;
				return 0;
			}
			
			newData = Arrays.copyOf(newData, allowedSize);
		}

		if (newData.length > 0) {
			
			end = offset + newData.length;
			
			// The new bytes are spliced in between the text before and after the offset, through a
			// String round trip that keeps one char per byte.
			before = new String(data, 0, offset, StandardCharsets.ISO_8859_1);
			after = new String(data, offset, data.length - offset, StandardCharsets.ISO_8859_1);
			result = before + (new String(newData, StandardCharsets.ISO_8859_1)) + after;
			data = result.getBytes(StandardCharsets.ISO_8859_1);
			
			// Update flag field
			flagsBefore = new String(byteFlags, 0, offset);
			flagsAfter = new String(byteFlags, offset, byteFlags.length - offset);
			// The new slots in the flag array are first filled with copies of the inserted bytes.
			// The loop below then clears each one and sets only its control flag, so inserted
			// bytes never start out marked.
			result = flagsBefore + (new String(newData, StandardCharsets.ISO_8859_1)) + flagsAfter;
			byteFlags = result.getBytes(StandardCharsets.ISO_8859_1);
			int loop = offset;
			
			while(loop < end) {
				
				byteFlags[loop] = 0;
				markControlChar(loop);
				loop++;
			}
			
			// Only in the hex layouts does insertion recount the rows and put the cursor just
			// after the insertion point, limited to the last byte. The text layout rebuilds its
			// line index in the caller instead.
			if (layoutMode != LAYOUT_TEXT) {
				
				updateRowCount();
				previousCursor = cursor;
				// Assigns previousCursor before cursor changes, because ensureCursorVisible
				// compares the two to decide between scrolling one row or a full page.
				cursor = Math.min(offset + 1, data.length - 1);
			}
		}
		
		modified = true;
		updating = false;
		
		return newData.length;
	}
	
	/**
	 * Updates the number of rows in the panel and sets other
	 * properties that depend on that value.
	 */
	private void updateRowCount() {
		
		// For 32 bytes this gives index 2, so an extra row is counted when the length is a
		// multiple of 16.
		lastLineIndex = data.length / 16;
		verticalBar.setMaximum(lastLineIndex + 1);
		redrawPending = true;
		// Recounting the rows may shorten the data, so the cursor is clamped again.
		cursor = clampOffset(cursor);
		repaint();
	}
	
	/**
	 * Converts the given screen coordinates to a byte offset in
	 * the editor data.
	 */
	private int pointToOffset(Point point) {
		
		int newRow = point.y / lineHeight;
		
		if(editState != ENTRY_VIEW) {
			
			// Clicking the hex grid returns to high-nibble entry. Clicking the character column
			// switches to character entry.
			editState = STATE_START;
		}
		
		// These colours are swapped so that the field being edited shows the yellow text.
		textColor = Color.yellow;
		cursorHighlightColor = Color.white;
		int newColumn;

		if (point.x < hexStartX) {  // hit the address field
			
			newColumn = 0;
		} else if (point.x > asciiStartX) {  // hit the character field 
			newColumn = (point.x - asciiStartX) / charWidth;
			
			if (editState != ENTRY_VIEW) {
				editState = ENTRY_CHAR;
			}
			
			textColor = Color.white;
			cursorHighlightColor = Color.yellow;
			
		} else {
			// hit a byte in the grid
			if (point.x > (asciiStartX - charWidth)) { // next cell occupied... either the next offset or the ascii
				
				// get rid of the spacing in the hex grid
				point.x -= charWidth;
			}
			
			newColumn = (point.x - hexStartX) / hexCellWidth;
		}
		
		// The result may be past the data end. Callers clamp it.
		return ((topRow + newRow) * 16) + newColumn;
	}

	/**
	 * Handler for scrolling events.
	 */
	public void adjustmentValueChanged(AdjustmentEvent event) {
		
		if (layoutMode == LAYOUT_TEXT) {
			
			if (event.getSource() == verticalBar) {
				
				topRow = event.getValue();
				
			} else {
				
				horizontalOffset = event.getValue();
				redrawPending = true;
			}
			
		} else {
			
			// In the hex layouts both scroll bars set topRow.
			topRow = event.getValue();
		}
		
		repaint();
	}
	
	/**
	 * This is the canvas where all the hex bytes are rendered.
	 */
	static class EditorCanvas extends JPanel {
		
		private final HexEditPanel panel;
		
		/**
		 * Constructs a new EditorCanvas.
		 */
		public EditorCanvas(HexEditPanel panel) {
			
			this.panel = panel;
			
			// Enable events for mouse and key
			enableEvents(AWTEvent.MOUSE_EVENT_MASK | AWTEvent.KEY_EVENT_MASK );
			
		}
		
		public void setBounds(int x, int y, int width, int height) {
			
			panel.panelWidth = width;
			panel.panelHeight = height;
			// The visible metrics are computed from the canvas size before the superclass sets the
			// bounds. The column positions assume a 10-char address field and a hex area that ends
			// at column 59.
			panel.visibleRows = panel.panelHeight 
			                        / panel.lineHeight;	// Calculate the canvas' visible rows
			panel.visibleCols = ( panel.panelWidth - 10 ) 
			                        / panel.charWidth;
			
			panel.verticalBar.setVisibleAmount(panel.visibleRows);
			panel.verticalBar.setBlockIncrement(panel.visibleRows - 1);
			panel.hexStartX = 10 * 
			                       panel.charWidth;
			panel.asciiStartX = 59 * 
			                    panel.charWidth;
			panel.hexCellWidth = 3 * panel.charWidth;
			panel.setTopRow(panel.topRow);
			panel.setLeftOffset(panel.horizontalOffset);
			panel.redrawPending = true;
			
			if (panel.layoutMode == panel.LAYOUT_TEXT) {
				
				panel.horizontalBar.setVisibleAmount(panel.visibleCols);
			}
			
			super.setBounds(x, y, width, height);
		}
		
		/**
		 * Handles mouse events sent from the canvas.
		 */
		public void processMouseEvent(MouseEvent event) {
			
			if (event.getID() == MouseEvent.MOUSE_CLICKED) {
				
				if (panel.layoutMode != panel.LAYOUT_TEXT) {
					
					if (event.isShiftDown()) {
						
						// Extend selection
						panel.extendSelection(panel.clampOffset(panel.pointToOffset(event.getPoint())));
						
					} else {
						
						panel.moveCursor(panel.pointToOffset(event.getPoint()));
						panel.extendSelection(panel.cursor);
					}
				}
				
				requestFocus();
			}
		}
		
		/**
		 * Handles key events sent from the canvas.
		 */
		public void processKeyEvent(KeyEvent event) {
			
			if (event.getID() == KeyEvent.KEY_PRESSED) {
				
				// VARIABLES
				
				int keyCode = event.getKeyCode();
				boolean controlDown = event.isControlDown();
				boolean handled = false;
				
				// END VARIABLES
				
				switch (keyCode) {
					
					case KeyEvent.VK_TAB:
						
						// Find the next or previous match of the search text
						
						if (panel.searchText.length() > 0) {
							
							if (event.isShiftDown()) {
								
								panel.findPrevious();
								
							} else {
								
								panel.findNext();
							}
							
							handled = true;
						}
						
						break;
					
					case KeyEvent.VK_H:
						
						if (controlDown) {
							
							if (panel.layoutMode != panel.LAYOUT_SCROLL) {
								
								panel.setLayoutMode(panel.LAYOUT_SCROLL);
								handled = true;
							}
							
						}
						
						break;
					
					case KeyEvent.VK_T:
						
						if (controlDown) {
							
							if (panel.layoutMode != panel.LAYOUT_TEXT) {
								
								panel.setLayoutMode(panel.LAYOUT_TEXT);
								handled = true;
							}
						}
						
						break;
					
					case KeyEvent.VK_E:  // Hex edit mode
						
						if (controlDown) {
							
							if (panel.editState != panel.STATE_START) {
								
								// Sets the value 0, the same as STATE_START, which starts hex
								// entry at the high nibble.
								panel.editState = 0;
								handled = true;
							}
						}
						
						break;
					
					case KeyEvent.VK_P:  // Toggle the marked flag of the current byte
						
						if (controlDown) {
							if (panel.editState != panel.ENTRY_VIEW) {
								// Flips the marked flag of the byte under the cursor. The cursor
								// is not clamped first.
								panel.byteFlags[panel.cursor] ^= 0x01;
								handled = true;
							}
						}
						
						break;
					
					case KeyEvent.VK_V:  // View only mode
						
						if (controlDown) {
							
							if (panel.editState != panel.ENTRY_VIEW) {
								
								panel.editState = panel.ENTRY_VIEW;
								handled = true;
							}
						}
						
						break;
					
					default:
						
						break;
				}
				
				if (! handled) {
					
					switch (panel.layoutMode) {
						
						case 0:  // LAYOUT_SCROLL
						case 1:  // LAYOUT_CURSOR
							
							//attempt to insert or overwrite text
							panel.handleKey(event);
							break;
						
						case 2:  // LAYOUT_TEXT
							
							panel.handleTextKey(event);
							break;
						
						default:
							
							break;
					}
				}
				
				panel.updateInfoLabels();
			}
		}
		
		/**
		 * Paints the canvas
		 */
		public void paintComponent(Graphics g) {
			
			panel.graphics = g;
			if (panel.data.length == 0) { // Nothing to show: clear the canvas to white
				
				g.setColor(Color.white);
				g.fillRect(0, 0, getWidth(), getHeight());
				
			} else {
				
				g.setFont(panel.fonts[panel.MODE_NONE]); // set the default to hex view fonts[0]
				
				switch(panel.layoutMode) {
					
					
					case 0:  // LAYOUT_SCROLL
						
						panel.paintHexLines();
						break;
					
					default:
						
						panel.paintTextMode();
						break;
					
					case 1:  // LAYOUT_CURSOR
						
						panel.paintHexLines();
						break;
				}
				
				// After each paint a hex view goes back to LAYOUT_SCROLL, so LAYOUT_CURSOR lasts
				// only until the next repaint.
				if (panel.layoutMode != panel.LAYOUT_TEXT) {
					
					panel.layoutMode = panel.LAYOUT_SCROLL;
				}
			}
			
			panel.updateInfoLabels();
		}
	}
	
	
	static boolean updating = false;
}
