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

import com.dalvivik.pma.util.HexFormatter;
import com.dalvivik.pma.util.ResourceUiFactory;

/**
 * Component for editing/viewing hex data
 */
public class HexEditor extends JPanel implements AdjustmentListener {

    ResourceUiFactory messages = new ResourceUiFactory('e', "com.dalvivik.pma.resources.Maint");

    // View state
    public final short MODE_SEEK = 0;
    public final short MODE_SCROLL = 1;
    public final short MODE_TEXT = 2;

    // edit mode - depends on mouse position
    public final short EDIT_HEX_HIGH = 0;
    public final short EDIT_HEX_LOW = 1;
    public final short EDIT_ASCII = 2;
    public final short EDIT_VIEW = 3; // edit disabled (view only)

    public final short MAX_LINE_WIDTH = 256; // maximum no. of bytes per line
    public final int MAX_BUFFER_SIZE = 128 * 1024; // maximum total buffer size
    public final int MAX_LINES = 5000; // max number of lines in text display mode

    public final int INFO_LABEL_COUNT = 6; // number of information panel labels
    public final int VISIBLE_ROWS_DEFAULT = 5;

    // Indices for infoLabels
    public final short LABEL_TOTAL = 0; // "TOTAL" or "LENGTH" depending on view
    public final short LABEL_FIRST = 1;
    public final short LABEL_LAST = 2;
    public final short LABEL_MODE = 3; // "TEXTMODE" or edit mode
    public final short LABEL_INSERT = 4; // "INSERT" or "OVERWRITE"
    public final short LABEL_SELECTION = 5; // info on the byte at the cursor (PISET or control char name)

    // Constants for character flags
    public final byte FLAG_PISET = 0x01;
    public final byte FLAG_CONTROL = 0x02;
    public final byte FLAG_BOTH = 0x03;

    // Highlighted line types
    public final short CURSOR_NONE = 0;
    public final short CURSOR_ROW = 1;
    public final short CURSOR_COLUMN = 2;

    public final short PANE_HEX = 0;
    public final short PANE_TEXT = 1;
    public final short PANE_VIEW = 2;
    public final short PANE_INFO = 3;

    protected BorderLayout mainLayout = new BorderLayout();
    protected Font[] fonts = new Font[] {
        new Font("Courier", Font.PLAIN, 14),
        new Font("Courier", Font.BOLD, 14),
        new Font("Courier", Font.ITALIC, 14),
        new Font("Courier", Font.BOLD | Font.ITALIC, 14)
    };
    protected Color[] flagColors = new Color[] {
        Color.blue,
        Color.magenta,
        Color.red,
        new Color(0, 100, 0) // dark green
    };

    protected Graphics graphics;
    protected FontMetrics metrics;
    protected int viewHeight; // height of hex editor display pane
    protected int viewWidth; // width of hex editor display pane
    protected int ascent;
    protected int viewState = MODE_TEXT; // MODE_SEEK, MODE_SCROLL or MODE_TEXT
    protected int lineHeight; // pixel height of one row
    protected int charWidth; // pixel width of one column
    protected int hexStartX; // where hex column starts (pixels)
    protected int asciiStartX; // where ascii column starts (pixels)
    protected int hexSpacing; // pixel width of one hex cell
    protected int editMode = EDIT_VIEW;
    protected Color offsetColor = new Color(0, 100, 0); // dark green
    protected Color highlightColor = new Color(0, 0, 150);
    protected Color selectionColor = new Color(0, 0, 150); // search match highlight color
    protected Color hexColor = Color.blue;
    protected Color redColor = Color.red;
    protected Color cursorTextColor = Color.white;
    protected Color cursorBgColor = Color.yellow;
    protected String searchPattern = new String();
    protected int[] lineStarts = new int[MAX_LINES]; // text mode
    protected boolean hasSearchMatch = false; // (text mode)
    protected int maxRowWidth = 0; // length of longest text line (text mode)
    protected int horizontalScroll = 0; // horizontal scroll amount (characters)
    protected int charDisplayMode = 0;
    protected String pendingText = "";
    protected int highlightState = 0;
    protected int currentColorState = 5;
    protected int pendingCount = 0;
    protected JFrame owner = null;

    private int maxLineIndex = 0;
    private int visibleRows = 0;
    private int visibleColumns = 0;
    private int topRow = 0;
    private int lastTopRow;
    private int lastCursor = 0;
    private int cursor = 0;
    private int searchIndex = 0;
    private int selectionStart;
    private int selectionEnd;
    private byte[] data = new byte[0];
    private byte[] flags = new byte[0];
    private boolean insertMode = false;
    private boolean needsRepaint = true;
    private boolean frozen = false;
    private boolean showSpaces = false;
    private boolean ignoreCase = false;
    private boolean modified = false;
    static boolean busy = false;
    JPanel infoPanel = new JPanel(new GridBagLayout());
    JLabel[] infoLabels = new JLabel[INFO_LABEL_COUNT];
    JLabel sizingLabel = new JLabel();
    BorderLayout infoLayout = new BorderLayout();
    JScrollBar rowScrollBar = new JScrollBar();
    JScrollBar columnScrollBar = new JScrollBar();
    JPanel scrollPanel = new JPanel();
    BorderLayout scrollLayout = new BorderLayout();

    /**
     * HexEditor constructor
     */
    public HexEditor(JFrame frmOwner) {
        super();

        this.owner = frmOwner;

        try {
            initComponents();

            metrics = getFontMetrics(fonts[0]);
            lineHeight = metrics.getHeight();
            charWidth = metrics.charWidth('W');
            data = new byte[0];
            resetView();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Initialize all components
     */
    private void initComponents() throws Exception {
        columnScrollBar.setOrientation(JScrollBar.HORIZONTAL);
        columnScrollBar.setEnabled(true);
        columnScrollBar.setBackground(SystemColor.control);
        columnScrollBar.setMaximum(0);
        scrollLayout.setVgap(2);
        scrollPanel.setLayout(scrollLayout);
        this.setBackground(Color.white);
        this.setBorder(new BevelBorder(BevelBorder.LOWERED));
        sizingLabel.setFont(new Font("Dialog", Font.PLAIN, 10));
        rowScrollBar.setBackground(SystemColor.control);
        rowScrollBar.setMaximum(0);
        this.setLayout(mainLayout);
        this.add(rowScrollBar, BorderLayout.EAST);

        int _totalRows = 3;
        int _totalCol = 1;
        int _gridw = 90;
        int _gridh = 19;

        for (int i = 0; i < INFO_LABEL_COUNT; i++) {
            infoLabels[i] = new JLabel();
            infoLabels[i].setBorder(new SoftBevelBorder(BevelBorder.LOWERED));
            infoLabels[i].setPreferredSize(new Dimension(75, 20));
            infoPanel.add(infoLabels[i], new GridBagConstraintsCreator(i, 0, 1, 1, 1.0, 1.0,
                                                             GridBagConstraints.WEST, GridBagConstraints.BOTH,
                                                             new Insets(2, 2, 2, 2), 0, 0));
        }
        this.add(new EditorPanel(), BorderLayout.CENTER);
        scrollPanel.add(infoPanel, BorderLayout.SOUTH);
        scrollPanel.add(columnScrollBar, BorderLayout.NORTH);
        this.add(scrollPanel, BorderLayout.SOUTH);
        rowScrollBar.addAdjustmentListener(this);
        columnScrollBar.addAdjustmentListener(this);
    }

    /**
     * Indicate if data has been modified
     *
     * @return true if so, false if not
     */
    public boolean isModified() {
        return modified;
    }

    /**
     * Set whether data has been modified or not
     *
     * @param modified true if so, false if not
     */
    public void setModified(boolean modified) {
        this.modified = modified;
    }

    /**
     * Freeze the display to make speed the fastest (text view only)
     */
    public void freeze() {
        setFrozen(true);
    }

    /**
     * Set the display "frozen" or not.  While frozen, text lines are drawn
     * as they are, the display format can't be changed and seek mode can't
     * be entered.
     *
     * @param frozen
     */
    public void setFrozen(boolean frozen) {
        this.frozen = frozen;

        if (this.frozen) {
            // control characters are not shown
            this.charDisplayMode = 0;
        }
    }

    /**
     * Set display of control characters in text mode
     *
     * @param format 0 = not shown, 1 = shown as '.', 2 = shown by name
     */
    public void setDisplayFormat(int format) {
        if (!frozen) {
            if (charDisplayMode != format) {
                charDisplayMode = format;

                if (viewState == MODE_TEXT) {
                    layoutLines(0);
                    needsRepaint = true;
                    scrollToOffset(cursor, true, true);
                }
            }
        }
    }

    /**
     * Set the view state
     *
     * @param state can be MODE_SEEK or MODE_TEXT; other values are ignored
     */
    public void setViewState(int state) {
        switch (state) {
        case MODE_SEEK:
            if (!frozen) {
                enterSeekMode();
            }

            break;

        case MODE_TEXT:
            layoutLines(0);
            needsRepaint = true;
            scrollToOffset(cursor, true, true);

            break;

        default:
            break;
        }
    }

    /**
     * Load data from a byte array
     *
     * @param srcArray the source array - either character bytes or
     * PISET/character pairs depending on stride
     * @param stride the bytes taken per character: 1 = characters only, 2 =
     * PISET/character duplets
     * @return true if the data was fully loaded, false if it was truncated
     */
    public boolean loadData(byte[] srcArray, int stride) {
        // The division counts characters, not bytes: with stride 2 a source of 10 bytes yields 5
        // data bytes, and any odd trailing byte is dropped. The result is capped at
        // MAX_BUFFER_SIZE and the return value reports whether that cap cut the input.
        int copySize = srcArray.length / stride;
        boolean didFit = (copySize <= MAX_BUFFER_SIZE);

        if (!didFit) {
            copySize = MAX_BUFFER_SIZE;
        }

        // re-init our arrays
        data = new byte[copySize];
        flags = new byte[copySize];

        // Only strides 1 and 2 copy anything; any other stride leaves data and flags as freshly
        // zeroed arrays of copySize bytes.
        switch (stride) {
        case 1:
            System.arraycopy(srcArray, 0, data, 0, copySize);

            // recompute flags
            for (int i = 0; i < copySize; i++) {
                markControlChar(i);
            }

            break;

        case 2:
            int srcI = 0;

            for (int i = 0; i < copySize; i++) {
                // Each pair is read as flag byte first, then character byte. Only bit 0
                // (FLAG_PISET) survives from the source flag; the control bit is always recomputed
                // from the character by markControlChar.
                flags[i] = (byte) (srcArray[srcI++] & 0x01); // flag bytes only use 1 bit
                data[i] = srcArray[srcI++];
                markControlChar(i);
            }

            break;
        }

        resetView();
        // Reapplying the current view state rebuilds text line starts (MODE_TEXT) or the hex row
        // count (MODE_SEEK) for the new buffer; MODE_SCROLL matches neither case and is left as it
        // is.
        setViewState(viewState);
        needsRepaint = true;
        repaint();

        // A non-empty load counts as a modification, so isModified() is true right after loading
        // data; only an empty load clears it.
        if (data.length > 0) {
            modified = true;
        } else {
            modified = false;
        }

        return didFit;
    }

    /**
     * Load text data for display.
     *
     * @param textData the text to load
     */
    public void loadText(String textData) {
        loadData(textData.getBytes(), 1);
    }

    /**
     * Get the data array
     *
     * @return byte array
     */
    public byte[] getData() {
        return data;
    }

    /**
     * Get a String representation of the data array/buffer
     *
     * @return the String
     */
    public String getText() {
        return new String(data);
    }

    /**
     * Get the number of characters/bytes in the current data
     *
     * @return the length
     */
    public int getLength() {
        return data.length;
    }

    /**
     * Check the character specified by the index and mark it as a control
     * character if it is
     *
     * @param i the character index to set the flag at
     */
    private void markControlChar(int i) {
        // The byte is masked to 0..255 first, since Java bytes are signed and values 0x80..0xFF
        // would otherwise read as negative and count as control characters.
        if ((((int) data[i]) & 0xFF) < 32) {
            flags[i] |= FLAG_CONTROL;
        } else {
            // Only the control bit is cleared; the PISET bit set by the caller is kept.
            flags[i] &= ~FLAG_CONTROL;
        }
    }

    /**
     * Set the search pattern
     *
     * @param pattern the string to search for
     * @param ignoreCase true to ignore case when searching
     */
    public void setSearchPattern(String pattern, boolean ignoreCase) {
        searchPattern = pattern;
        this.ignoreCase = ignoreCase;
    }

    /**
     * Set the search pattern, passing false for the ignoreCase flag
     *
     * @param pattern the string to search for
     */
    public void setSearchPatternIgnoringCase(String pattern) {
        setSearchPattern(pattern, false);
    }

    /**
     * Find the first occurrence of the search pattern from the start of the
     * data array
     *
     * @return true if found, false if not
     */
    public boolean findFirst() {
        searchIndex = -1;
        hasSearchMatch = false;

        return searchFrom(true);
    }

    /**
     * Find the next occurrence of the search pattern from the cursor position
     *
     * @return true if found, false if not
     */
    public boolean findNext() {
        return searchFrom(true);
    }

    /**
     * Find the last occurrence of the search pattern from the end of the
     * data array
     *
     * @return true if found, false if not
     */
    public boolean findLast() {
        searchIndex = data.length - 1;

        return searchFrom(false);
    }

    /**
     * Find the previous occurrence of the search pattern
     *
     * @return true if found, false if not
     */
    public boolean findPrevious() {
        return searchFrom(false);
    }

    /**
     * Search forward or backward for the pattern from the current search index
     * position.  In text mode a match is highlighted and centered on the
     * display; otherwise the cursor is moved to it, its row is centered and
     * the match is selected.
     *
     * @param forward true to search forward, false to search backward
     * @return true if the pattern was found
     */
    private boolean searchFrom(boolean forward) {
        boolean match = false;
        int i = searchIndex;
        // The pattern is encoded like loaded text, and both sides are read one character per byte,
        // so index i in hayStack matches index i in data.
        String pattern = new String(searchPattern.getBytes(), StandardCharsets.ISO_8859_1);
        int patLength = pattern.length();
        String hayStack = new String(data, StandardCharsets.ISO_8859_1); // convert data to String object

        if (forward) {
            // Last start index at which a full pattern still fits; for 100 bytes and a 4-character
            // pattern that is 96. With an empty pattern it equals data.length, so the loop matches
            // at once.
            int highestIndex = data.length - patLength;

            // skip past old match
            if (searchIndex == cursor) {
                i += patLength;
            }

            // find the pattern starting at the search index
            while (i <= highestIndex && !match) {
                match = hayStack.regionMatches(ignoreCase, i, pattern, 0, patLength);
                // The index is advanced even after a match, which is why the match start is i - 1
                // below.
                i++;
            }

            if (match) {
                searchIndex = i - 1;
            }
        } else {
            // skip past old match
            if (searchIndex == cursor) {
                i--;
            }

            // find the pattern starting at search index
            while (i >= 0 && !match) {
                match = hayStack.regionMatches(ignoreCase, i, pattern, 0, patLength);
                i--;
            }

            if (match) {
                searchIndex = i + 1;
            }
        }

        if (match) {
            if (viewState == MODE_TEXT) {
                hasSearchMatch = true;
                cursor = searchIndex;
                scrollToOffset(searchIndex, false, false);
            } else {
                // Outside text mode the match row is centered using 16 bytes per hex row, and the
                // selection covers every byte of the match.
                cursor = lastCursor = searchIndex;
                this.scrollRowsTo((cursor / 16) - (visibleRows / 2));
                extendSelection(cursor + (patLength - 1));
            }
        } else {
            // reset the search index and pop up a message box
            searchIndex = cursor;
            // Uses the owner frame title for the dialog, so owner must be non-null whenever a
            // search can fail.
            JOptionPane.showMessageDialog(this, messages.getLabel("stringnotfound"),
                                          this.owner.getTitle(), JOptionPane.INFORMATION_MESSAGE);

            // repaint the display so search pattern is removed
            needsRepaint = true;
            repaint();
        }

        return match;
    }

    /**
     * Put the editor into seek (hex) mode
     */
    private void enterSeekMode() {
        // Make the horizontal scroll bar indicate a screen full of columns
        columnScrollBar.setVisibleAmount(MAX_LINE_WIDTH);
        // The cursor is placed at the first byte of the top text line so the same region stays on
        // screen after switching to hex; lineStarts must still hold a valid text layout at this
        // point.
        cursor = lineStarts[topRow];
        updateLineCount();
        scrollRowsTo(cursor / 16);
        scrollCursorIntoView();
        viewState = MODE_SEEK;
    }

    /**
     * Compute the line start offsets and the longest line width for the
     * text display, starting at the given offset.
     */
    private void layoutLines(int beginOffset) {
        int i = 0;
        int length = data.length;
        int lineColCount = 0; // number of columns in current line
        int charSize = 0;

        // Every line start is a distinct offset below length, so length + 1 entries always suffice.
        if (lineStarts.length < length + 1) {
            lineStarts = Arrays.copyOf(lineStarts, length + 1);
        }

        // Offset 0 rebuilds the whole layout. Any other offset continues an earlier layout, so
        // lineStarts and maxLineIndex must still describe data up to beginOffset, as when
        // appending.
        if (beginOffset == 0) {
            // starting at the very beginning - reset
            lineColCount = 0;
            maxLineIndex = 0;
            lineStarts[maxLineIndex] = 0;
            maxRowWidth = 0;
        } else {
            // The character before the new bytes decides whether the appended text opens a new
            // line or continues the last one.
            if (data[beginOffset - 1] == '\n') {
                // starting at the beginning of a line
                lineColCount = 0;
                lineStarts[++maxLineIndex] = beginOffset;
            } else {
                // starting in the middle of a line
                lineColCount = beginOffset - lineStarts[maxLineIndex];
            }
        }

        needsRepaint = true;

        // control characters shown as '.' take one column
        if (charDisplayMode == 1) {
            charSize = 1;
        }

        i = beginOffset;

        while (i < length) {
            // PISET-flagged bytes are never displayed in text mode, so they take up no columns.
            if ((flags[i] & FLAG_PISET) == FLAG_PISET) {
                i++;

                continue;
            }

            if ((((int) data[i]) & 0xFF) < 32) { // declare ascii as UNSIGNED
                if (charDisplayMode == 2) { // control characters shown by name
                    // Reached only for bytes 0..31, so the signed byte is a valid non-negative
                    // index into NAMES.
                    charSize = ControlCharNames.NAMES[data[i]].length();
                }

                // A control character that would overflow MAX_LINE_WIDTH starts a new line at
                // itself; otherwise its width is added to the current line.
                if ((lineColCount + charSize) > MAX_LINE_WIDTH) {
                    // lineStarts has been sized above to hold a start for every line.
                    lineStarts[++maxLineIndex] = i;

                    if (lineColCount > maxRowWidth) {
                        maxRowWidth = lineColCount;
                    }

                    lineColCount = 0; // new line
                } else {
                    lineColCount += charSize;
                }

                if (data[i] == '\n') {
                    // A newline as the very last byte opens no empty trailing line.
                    if (i < (length - 1)) {
                        lineStarts[++maxLineIndex] = i + 1;

                        if (lineColCount > maxRowWidth) {
                            maxRowWidth = lineColCount;
                        }

                        lineColCount = 0;
                    }
                }
            } else {
                // The last byte is not counted, so a final line of exactly MAX_LINE_WIDTH
                // characters does not open an extra empty line.
                if (i < (length - 1)) { // don't increment column count on last character
                    // Printable text wraps hard after 256 columns; the next line begins at the
                    // following byte.
                    if (++lineColCount == MAX_LINE_WIDTH) {
                        lineStarts[++maxLineIndex] = i + 1;
                        maxRowWidth = MAX_LINE_WIDTH;
                        lineColCount = 0;
                    }
                }
            }

            i++;
        }

        if (lineColCount > maxRowWidth) {
            maxRowWidth = lineColCount;
        }

        rowScrollBar.setMaximum(maxLineIndex + 1);
        // The visible amounts are computed from the pane size in pixels; lineHeight and charWidth
        // come from the font metrics set in the constructor.
        rowScrollBar.setVisibleAmount(viewHeight / lineHeight);
        columnScrollBar.setMaximum(maxRowWidth + 1);
        columnScrollBar.setVisibleAmount(viewWidth / charWidth);
        viewState = MODE_TEXT;
        hasSearchMatch = false;
    }

    /**
     * Append an array of bytes to the end of the data
     *
     * @param insertedBytes the new bytes to append
     * @return the number of bytes that were inserted
     */
    public int insertBytes(byte[] insertedBytes) {
        int beginOffset = 0;
        int length = data.length;
        // Bytes are always appended at the end; the old length is kept so text layout can continue
        // from the first new byte.
        int j = insertAt(insertedBytes, data.length);

        if (j > 0) {
            // In text mode only the new tail is laid out, which avoids recomputing all earlier
            // line starts.
            if (viewState == MODE_TEXT) {
                layoutLines(length);
            }

            scrollToEnd();
        }

        return j;
    }

    /**
     * Append text to the end of the data
     *
     * @param text String containing the new text to append
     * @return the number of bytes that were inserted
     */
    public int insertText(String text) {
        return insertBytes(text.getBytes());
    }

    /**
     * Return the index of the line containing the specified offset
     *
     * @param offset the offset to check the line for
     * @return the line index containing the offset
     */
    private int lineForOffset(int offset) {
        // Outside text mode rows always hold 16 bytes.
        if (viewState != MODE_TEXT) {
            return offset / 16;
        }
        // Linear scan of line starts; returns the last line whose start is at or before offset. An
        // offset before the first start would give -1, but lineStarts[0] is always 0.
        for (int i = 0; i <= maxLineIndex; i++) {
            if (lineStarts[i] > offset) {
                return i - 1;
            }
        }

        return maxLineIndex;
    }

    /**
     * Scroll the display so that a specified offset is at the top or in the
     * center of the screen.
     *
     * @param offset the offset to scroll to
     * @param isOnTop set to true if the offset should be at the top of the
     * display
     * @param setCursor if false, also scroll horizontally so that the offset
     * is centered
     */
    private void scrollToOffset(int offset, boolean isOnTop, boolean setCursor) {
        int dest = lineForOffset(offset);

        if (isOnTop) {
            scrollRowsTo(dest);
        } else {
            // Centering: with 20 visible rows the target line is placed 10 rows below the top;
            // scrollRowsTo clamps negative values to 0.
            scrollRowsTo(dest - (visibleRows / 2));
        }

        if (!setCursor) {
            // Centers the offset horizontally inside its line; e.g. column 300 with 80 visible
            // columns scrolls to column 260.
            scrollColumnsTo(offset - lineStarts[dest] - (columnScrollBar.getVisibleAmount() / 2));
            needsRepaint = true;
        }

        repaint();
    }

    /**
     * Scroll to the end of the data array
     */
    public void scrollToEnd() {
        scrollToOffset(data.length, true, true);
    }

    /**
     * Paint the text rows of the HexEditor.  This method is intended for
     * paint(Graphics g) to call.
     */
    private void paintTextRows() {
        int j = ascent - lineHeight;

        graphics.setColor(Color.white);
        // 5 matches no pane or cursor value, so the first text run always sets its color.
        currentColorState = 5;
        graphics.fillRect(0, 0, viewWidth, viewHeight);
        paintLines(topRow, topRow + visibleRows, j);
        lastTopRow = topRow;
    }

    /**
     * Print any pending text, perhaps in highlighted mode, and reset pending
     * buffers and character counts.
     *
     * @param startX screen pixel x coordinate for the beginning of the text
     * @param baseY screen y coordinate of the text baseline (used directly,
     *        no changes made)
     * @param highlight true to print highlighted, false to print normally
     * @return the baseline x coordinate after printing the text
     */
    private int drawTextRun(int startX, int baseY, boolean highlight) {
        int endX;
        int pixelLength;

        pixelLength = charWidth * pendingText.length();

        if (highlight) {
            // draw search match text
            graphics.setColor(selectionColor);
            // The fill starts lineHeight - 4 pixels above the baseline to cover the whole glyph
            // cell.
            graphics.fillRect(startX, baseY + 4 - lineHeight, pixelLength, lineHeight);
            graphics.setColor(Color.white);
            // 4 is a state no normal run uses, so the run after a highlight always resets the
            // color.
            currentColorState = 4;
        }
        else if (currentColorState != highlightState) {
            if (highlightState == CURSOR_ROW) {
                graphics.setColor(redColor);
                // PANE_TEXT equals CURSOR_ROW, so the red state is recognised by the comparison
                // above on the next run.
                currentColorState = PANE_TEXT;
            } else {
                graphics.setColor(hexColor);
                currentColorState = PANE_HEX;
            }
        }

        graphics.drawString(pendingText, startX, baseY);
        endX = startX + pixelLength;
        pendingText = ""; // reset the write buffer

        return endX;
    }

    /**
     * Paint one text row of the HexEditor based on horizontalScroll and
     * visibleColumns.
     *
     * @param row the line to print
     * @param baseY the y coordinate for text display (used directly, no change)
     */
    private void paintLine(int row, int baseY) {
        String spaceBuf = "";
        boolean inSelection = false;
        int spaces = 0;
        int startColumns = 5; // before # of spaces is checked, default 5 pixels
        int i = 0;
        int charCount = 0;
        int curX = startColumns;
        // horizontalScroll is added to the line start, so a scroll wider than a short line makes
        // startOffset pass lastOffset and the line is drawn empty.
        int startOffset = lineStarts[row] + horizontalScroll;
        // A line ends one byte before the next line's start; the last line runs to the end of the
        // data.
        int lastOffset = ((row < maxLineIndex)
                          ? lineStarts[row + 1] - 1
                          : data.length - 1);

        pendingText = "";
        i = startOffset;

        if (frozen) {
            if (i <= lastOffset) {
                // Frozen lines are drawn as raw bytes without PISET skipping, control-character
                // handling or search highlight; this is the fast path.
                pendingText = new String(data, i, lastOffset - i + (data[lastOffset] == '\n' ? 0 : 1));
                drawTextRun(curX, baseY, inSelection); // no return necessary
            }
        }
        else {
            // Stops once the visible width is filled; the <= lets one extra column be drawn so
            // partly visible text reaches the right edge.
            while (i <= lastOffset && charCount <= visibleColumns) {
                if ((flags[i] & FLAG_PISET) == FLAG_PISET) {
                    ++i; // do not print the character, just skip it

                    continue;
                }

                // begin normal text print
                if (hasSearchMatch && (i >= searchIndex)) {
                    if (i < (searchIndex + searchPattern.length())) {
                        if (!inSelection) {
                            curX = drawTextRun(curX, baseY, inSelection);
                            inSelection = true;
                        }
                    } else {
                        curX = drawTextRun(curX, baseY, inSelection);
                        inSelection = false;
                    }
                }

                if ((((int) data[i]) & 0xFF) < 32) { // control characters

                    if (charDisplayMode == 0) {
                        ++i;

                        continue; // simply don't print the char
                    }

                    // Write the char in red
                    curX = drawTextRun(curX, baseY, inSelection);
                    highlightState = CURSOR_ROW;

                    if (charDisplayMode == 1) {
                        pendingText = ".";
                        ++charCount;
                    }
                    else { // charDisplayMode == 2: show the name
                        // The signed byte is 0..31 here because of the mask test above, so it is a
                        // valid NAMES index.
                        pendingText = ControlCharNames.NAMES[data[i]];
                        charCount += pendingText.length();
                    }

                    curX = drawTextRun(curX, baseY, inSelection);
                    highlightState = CURSOR_NONE;
                } else if (showSpaces) {
                    if ((((int) data[i]) & 0xff) == 32) {
                        // When the line begins with a space inside a run of spaces, spaces before
                        // the line start are counted too, so the run length shown is that of the
                        // whole run.
                        if (i == startOffset) { // if at first byte of line

                            /*
                             * Seek back from beginning of line and add spaces
                             * to line+1 buffer.
                             */
                            int j = i;

                            while (j > lineStarts[row]) { // while still on same line
                                if ((((int) data[j - 1]) & 0xff) == 32) { // if prev char is space
                                    --j; // keep checking
                                    spaceBuf += " "; // add to buffer
                                } else {
                                    break; // end when not space
                                }
                            }
                        }

                        spaceBuf += " ";
                    } else {
                        /*
                         * Add to numSpaces and outBuff, reset spaceBuf, then
                         * add the last character.
                         */
                        spaces = spaceBuf.length();

                        // Runs longer than ten spaces are shortened to a red "<n SPACES>" marker;
                        // shorter runs are drawn as they are.
                        if (spaces > 10) {
                            curX = drawTextRun(curX, baseY, inSelection);
                            highlightState = CURSOR_ROW;
                            pendingText = "<"
                                          + (new Integer(spaces)).toString()
                                          + " SPACES>";
                            charCount += pendingText.length();
                            curX = drawTextRun(curX, baseY, inSelection);
                            highlightState = CURSOR_NONE;
                        } else {
                            // Spaces are only output once a non-space character follows, so
                            // trailing spaces at the end of a line are never drawn.
                            pendingText += spaceBuf;
                            charCount += spaces;
                        }

                        spaceBuf = "";
                        pendingText += new String(data, i, 1);
                        ++charCount;
                    }
                } else {
                    pendingText += new String(data, i, 1);
                    ++charCount;
                }

                ++i;
            }

            if (pendingText.length() > 0) {
                curX = drawTextRun(curX, baseY, inSelection);
            }
        }
    }

    /**
     * Paint the lines of text in the text display (MODE_TEXT)
     *
     * @param firstLine sequential index of the first line to be printed
     * @param lastLine sequential index of the last line to be printed
     * @param baseY starting y coordinate of text display
     */
    private void paintLines(int firstLine, int lastLine, int baseY) {
        // The last row asked for may be past the data; drawing stops at the last laid-out line.
        int minRow = Math.min(lastLine, maxLineIndex);
        int curY = baseY;

        for (int curRow = firstLine; curRow <= minRow; curRow++) {
            // The baseline is moved down before each row, which is why the caller starts at ascent
            // - lineHeight.
            curY += lineHeight;
            paintLine(curRow, curY);
        }

        needsRepaint = false;
    }

    /**
     * Paint the HexEditor component in hex display
     */
    private void paintHexRows() {
        int baseline = ascent - lineHeight;
        int lastcomponent = topRow + visibleRows;
        // Hex rows always hold 16 bytes, so the first byte shown is topRow * 16.
        int offset = topRow * 16;
        int offsetReset = offset;
        int prevTopRow = lastTopRow;

        lastTopRow = topRow;
        // The change in top row is computed but never read afterwards in this method.
        prevTopRow = lastTopRow - prevTopRow;
        graphics.setColor(Color.white);
        graphics.fillRect(0, 0, viewWidth, viewHeight);

        for (int row = topRow; row <= lastcomponent && row <= maxLineIndex; row++) {
            graphics.setColor(offsetColor);
            graphics.drawString(new String(HexFormatter.formatOffset(offset)), 5, baseline += lineHeight);
            offsetReset = offset;
            offset += 16;
            paintHexBytes(offsetReset, offset);
        }
    }

    /**
     * Paint hex codes for bytes from index 'start' to index 'end' at the
     * specified baseline
     */
    private void paintHexBytes(int start, int end) {
        String str = "   "; // string to print
        int col;
        // The y position is relative to the top visible row; the top of a cell, not a baseline.
        int yOffset = ((start / 16) - topRow) * lineHeight;
        int i = start;
        int fri = 0;
        int hex;
        int ascii = 0;
        int asciiX;
        int hexX;

        while (i < end) {
            if (i >= data.length) {
                break;
            }

            col = i % 16;
            asciiX = asciiStartX + (col * charWidth);
            hexX = hexStartX + (col * hexSpacing);

            ascii = (int) data[i];
            ascii &= 0xFF;
            hex = ascii;
            // Each cell is a space plus two upper/lower hex digits; the leading space separates
            // cells.
            str = " " + (char) HexFormatter.HEX_DIGITS[hex / 16] + (char) HexFormatter.HEX_DIGITS[hex % 16];

            // The font changes only when the PISET bit changes: index 0 is plain, index 1 is bold
            // for PISET bytes.
            if ((flags[i] & FLAG_PISET) != fri) {
                fri = flags[i] & FLAG_PISET;
                graphics.setFont(fonts[fri]);
            }

            if (i == cursor || isInSelection(i)) {
                graphics.setColor(Color.black);
                // draw high and low nybble highlights
                graphics.fillRect(hexX + 4, yOffset, hexSpacing, lineHeight);
                // draw ascii character highlight
                graphics.fillRect(asciiX, yOffset, charWidth, lineHeight);
                // draw text highlight (of high and low nybbles)
                graphics.setColor(cursorTextColor);
                graphics.drawString(str, hexX + 2, yOffset + ascent);
                // draw cursor ascii
                graphics.setColor(cursorBgColor);
                graphics.drawString("" + (char) ascii, asciiX, yOffset + ascent);
            } else {
                String asciiStr;

                // Only printable 7-bit ASCII is shown as itself in the ASCII column; everything
                // else is shown as '.'.
                if (ascii >= 32 && ascii < 128) {
                    asciiStr = "" + (char) ascii;
                } else {
                    asciiStr = ".";
                }

                // Flag bits 0..3 pick a color: plain, PISET, control, or both.
                graphics.setColor(flagColors[flags[i] & 0x03]);
                graphics.drawString(str, hexX + 2, yOffset + ascent);
                graphics.setColor(Color.black);
                graphics.drawString(asciiStr, asciiX, yOffset + ascent);
            }

            i++;
        }
    }

    /**
     * Determine if a particular byte is within the boundaries of the user's
     * text selection.
     *
     * @param checkIndex offset of the byte to check for
     * @return boolean result
     */
    private boolean isInSelection(int checkIndex) {
        // user has not made a selection
        if ((selectionStart - selectionEnd) == 0) {
            return false;
        }

        // offset is before or after selection
        if (checkIndex < selectionStart || checkIndex > selectionEnd) {
            return false;
        }

        return true;
    }

    /**
     * Make the user's text selection go from 'cursor' to 'toOffset', and update
     * the display to reflect the new selection.
     *
     * @param toOffset the last offset to be in the selection (assuming cursor
     *        is the first)
     */
    private void extendSelection(int toOffset) {
        // Start and end are ordered, so selecting backwards from the cursor works the same way as
        // forwards.
        selectionStart = Math.min(cursor, toOffset);
        selectionEnd = Math.max(cursor, toOffset);

        this.repaint();
    }

    /**
     * Reset the view.
     */
    private void resetView() {
        // Needs metrics, so it must run after the metrics are set in the constructor.
        ascent = metrics.getAscent();
        topRow = 0;
        cursor = 0;
        lastCursor = 0;
    }

    /**
     * Move the cursor to a byte offset within the editor's buffer
     *
     * @param offset the new offset of the cursor
     */
    private void moveCursorTo(int offset) {
        cursor = clampOffset(offset);
        scrollCursorIntoView();
        this.repaint();
    }

    /**
     * Scroll the display so that the cursor is in view, if it is not already.
     */
    private void scrollCursorIntoView() {
        // Check if new cursor is below page
        int checkRow = (cursor / 16) - topRow;

        if (checkRow > (visibleRows - 1)) {
            // A move of exactly one row scrolls by one line; longer jumps page instead.
            if ((Math.abs(cursor - lastCursor) / 16) == 1) {
                scrollRowsTo(topRow + 1);
            } else {
                // If cursor is at the end of the data buffer, let it be displayed at the
                // bottom of the editor's screen
                if (cursor == (data.length - 1)) {
                    scrollRowsTo(maxLineIndex - visibleRows);
                } else {
                    scrollRowsTo(topRow + visibleRows);
                }
            }

            viewState = MODE_SEEK;
        }
        // else check if new cursor is above page
        else if (checkRow < 0) {
            if (checkRow == -1) {
                scrollRowsTo(topRow - 1);
            } else {
                if (cursor == 0) {
                    scrollRowsTo(0);
                } else {
                    scrollRowsTo(topRow - visibleRows);
                }
            }

            viewState = MODE_SEEK;
        } else {
            viewState = MODE_SCROLL;
        }
    }

    /**
     * Keeps number passed as an offset into the buffer at a reasonable value,
     * returning this value.
     *
     * @param i the byte offset
     * @return the modified byte offset
     */
    private int clampOffset(int i) {
        // Clamps to 0..length-1. For empty data this returns -1, so callers must not index data
        // with the result then.
        return (i < 0)
               ? 0
               : (i >= (data.length - 1))
               ? (data.length - 1)
               : i;
    }

    /**
     * Handle a key pressed in hex editing (seek) mode
     *
     * @param e KeyEvent of the key pressed
     */
    private void handleEditKey(KeyEvent e) {
        int vk = e.getKeyCode();
        int altCursor = cursor;
        if (e.isActionKey()) {
            altCursor = moveByKey(e, altCursor);
        } else if (vk == KeyEvent.VK_DELETE) {
            deleteSelection();
        } else if (vk == KeyEvent.VK_BACK_SPACE) {
            if (editMode != EDIT_VIEW && (cursor > 0 || (selectionEnd - selectionStart) != 0)) {
                // Without a selection, backspace first selects the byte before the cursor so the
                // delete below removes it.
                if ((selectionEnd - selectionStart) == 0) {
                    --cursor;
                    selectionEnd = cursor;
                    selectionStart = cursor;
                }

                deleteSelection();
                altCursor = cursor;
            }
        } else if (editMode != EDIT_VIEW) {
            typeKey(e);
            altCursor = cursor;
            moveCursorTo(cursor);
        }
        // Any cursor move collapses the selection to the new cursor.
        if (altCursor != cursor) {
            moveCursorTo(altCursor);
            extendSelection(cursor);
        }
    }

    /**
     * Move the cursor relative to a key name, such as the arrow keys
     *
     * @param e KeyEvent of the key pressed
     * @param altCursor desired cursor position
     * @return the new desired cursor position
     */
    private int moveByKey(KeyEvent e, int altCursor) {
        switch (e.getKeyCode()) {
        case KeyEvent.VK_HOME:
            if (e.isControlDown()) {
                altCursor = 0;
            } else {
                // Home moves to column 0 of the row, e.g. from offset 37 to 32.
                altCursor -= (cursor % 16);
            }
            break;
        case KeyEvent.VK_END:
            if (e.isControlDown()) {
                altCursor = data.length - 1;
            } else {
                // End moves to column 15 of the row, e.g. from offset 37 to 47; moveCursorTo
                // clamps past the data end.
                altCursor += (15 - (cursor % 16));
            }
            break;
        case KeyEvent.VK_LEFT:
            altCursor--;
            break;
        case KeyEvent.VK_RIGHT:
            altCursor++;
            break;
        case KeyEvent.VK_UP:
            altCursor = cursor - 16;
            break;
        case KeyEvent.VK_DOWN:
            altCursor = cursor + 16;
            break;
        case KeyEvent.VK_PAGE_UP:
            altCursor -= (visibleRows * 16);
            break;
        case KeyEvent.VK_PAGE_DOWN:
            altCursor += (visibleRows * 16);
            break;
        case KeyEvent.VK_INSERT:
            // The insert toggle changes no position; the returned cursor is unchanged.
            insertMode = !insertMode;
            break;
        }
        return altCursor;
    }

    /**
     * Process key presses in edit (seek) mode for editable data.  This
     * method is called by processKeyEvent().
     *
     * @param e the KeyEvent fired by the key press
     */
    private void typeKey(KeyEvent e) {
        // Typing into an empty buffer first makes a single zero byte to edit.
        if (data.length == 0) {
            data = new byte[1];
            flags = new byte[1];
            cursor = 0;
        }

        byte byteval;
        switch (editMode) {
        case EDIT_HEX_HIGH:
            byteval = HexFormatter.hexDigitValue(e.getKeyCode()); // map char to a-f or 0-9 (0 - 15)

            if (byteval >= 0) {
                // The high nibble is written first with the low nibble cleared; the second key ORs
                // in the low nibble.
                byteval = (byte) (byteval << 4);

                if (insertMode) {
                    insertAt(new byte[] {
                        byteval
                    }, cursor);
                    // insertAt leaves the cursor one past the inserted byte, so it is moved back
                    // to let the low nibble go into the same byte.
                    --cursor; // move back to current character from the one inserted
                } else {
                    data[cursor] = byteval; // affect overwrite
                }

                editMode = EDIT_HEX_LOW;
            }

            break;
        case EDIT_HEX_LOW:
            byteval = HexFormatter.hexDigitValue(e.getKeyCode()); // map char to a-f or 0-9 (0 - 15)

            if (byteval >= 0) {
                // In insert mode this completes the byte just inserted rather than the following
                // one.
                data[cursor] |= byteval; // modify the byte
                markControlChar(cursor);
                editMode = EDIT_HEX_HIGH;
                ++cursor;
            }

            break;
        case EDIT_ASCII:
            byteval = (byte) e.getKeyChar();

            // Java bytes are signed, so characters 128..255 (negative here) are ignored along with
            // NUL.
            if (byteval > 0) { // if char is not null
                if (insertMode) {
                    insertAt(new byte[] {
                        byteval
                    }, cursor);
                    markControlChar(cursor);
                } else {
                    data[cursor] = byteval; // affect overwrite
                    markControlChar(cursor);

                    ++cursor;
                }
            }

            break;
        } // switch editMode
    } // typeKey()

    /**
     * Update information labels under the editor based on current status
     */
    private void updateInfoLabels() {
        if (viewState == MODE_TEXT) {
            int lastRow = topRow + visibleRows;

            // The last visible row is limited to the real line count so the label does not show
            // rows past the data.
            if (lastRow > (maxLineIndex + 1)) {
                lastRow = maxLineIndex + 1;
            }

            infoLabels[LABEL_TOTAL].setText(messages.getLabel("total") + ": " + (maxLineIndex + 1));
            infoLabels[LABEL_FIRST].setText(messages.getLabel("first") + ": " + (topRow + 1));
            infoLabels[LABEL_LAST].setText(messages.getLabel("last") + ": " + lastRow);
            infoLabels[LABEL_MODE].setText(messages.getLabel("textmode"));
            infoLabels[LABEL_INSERT].setText("");
            infoLabels[LABEL_SELECTION].setText("");
        } else {
            infoLabels[LABEL_TOTAL].setText(messages.getLabel("length") + ": " + data.length);
            infoLabels[LABEL_FIRST].setText(messages.getLabel("row") + ": " + ((cursor / 16) + 1));
            infoLabels[LABEL_LAST].setText(messages.getLabel("column") + ": " + ((cursor % 16) + 1));

            String labelVal = "";

            if (editMode == EDIT_VIEW) {
                labelVal = messages.getLabel("viewmode");
            } else if (editMode == EDIT_ASCII) {
                labelVal = messages.getLabel("asciiedit");
            } else {
                labelVal = messages.getLabel("hexedit");
            }

            infoLabels[LABEL_MODE].setText(labelVal);
            infoLabels[LABEL_INSERT].setText(insertMode ? messages.getLabel("insert") : messages.getLabel("overwrite"));

            String selectionVal = "";

            if (data.length > 0) {
                // The cursor can be at most length-1 here because it is clamped after every change
                // of length.
                if ((flags[cursor] & FLAG_PISET) > 0) {
                    selectionVal = messages.getLabel("piset");
                } else if ((((int) data[cursor]) & 0xff) < 32) {
                    // Reached only for values 0..31, so the signed byte is a valid index.
                    selectionVal = ControlCharNames.NAMES[data[cursor]];
                }
            }

            infoLabels[LABEL_SELECTION].setText(selectionVal);
        }
    }

    /**
     * Scroll to the top of any line
     *
     * @param index the line index to scroll to
     * @return true if a change was made, false if not
     */
    private boolean scrollRowsTo(int index) {
        boolean result = false;

        if (index < 0) {
            index = 0;
        } else if (index > (maxLineIndex - visibleRows + 1)) {
            index = maxLineIndex - visibleRows + 1;

            if (index < 0) {
                index = 0; // if entire screen is full, don't let index be negative
            }
        }

        if (topRow != index) {
            topRow = index;
            result = true;
            rowScrollBar.setValue(topRow);
        }

        return result;
    }

    /**
     * Scroll columns horizontally (text mode)
     *
     * @param col the column to scroll to
     * @return true if a change was made, false if not
     */
    private boolean scrollColumnsTo(int col) {
        boolean result = false;
        int maxLeftScroll = 0;

        // Determine where the right edge of the screen can go without
        // displaying empty space
        maxLeftScroll = maxRowWidth - columnScrollBar.getVisibleAmount();

        if (maxLeftScroll < 0) {
            maxLeftScroll = 0;
        }

        if (col < 0) {
            col = 0;
        } else if (col > maxLeftScroll) {
            col = maxLeftScroll;
        }

        if (horizontalScroll != col) {
            horizontalScroll = col;
            result = true;
            needsRepaint = true;
            columnScrollBar.setValue(horizontalScroll);
        }

        return result;
    }

    /**
     * Handle key presses in normal viewing mode (MODE_TEXT) by changing the
     * editor's vertical and horizontal scroll amounts depending on the key
     * pressed.
     *
     * @param e the KeyEvent fired on key press
     */
    private void handleViewKey(KeyEvent e) {
        int destRowB = 0;
        int destColB = 0;
        int keyIndex = e.getKeyCode();

        destRowB = topRow;
        destColB = horizontalScroll;

        // Convert key to a direction and amount for vertical and horizontal
        // scroll
        switch (keyIndex) {
        case KeyEvent.VK_HOME:

            // This combines beginning of line and first line, to help cut the
            // number of cases for the switch statement

            if (e.isControlDown()) {
                destRowB = 0;
            } else {
                destColB = 0;
            }

            break;
        case KeyEvent.VK_END:

            // Combines end of line and last line, to help cut the number of
            // cases for the switch statement

            if (e.isControlDown()) {
                // Ctrl+End puts the last line at the bottom; scrollRowsTo clamps short data to row
                // 0.
                destRowB = maxLineIndex - visibleRows + 1;
            } else {
                destColB = maxRowWidth;
            }

            break;
        case KeyEvent.VK_LEFT:
            --destColB;

            break;

        case KeyEvent.VK_RIGHT:
            ++destColB;

            break;

        case KeyEvent.VK_UP:
            --destRowB;

            break;

        case KeyEvent.VK_DOWN:
            ++destRowB;

            break;

        case KeyEvent.VK_PAGE_UP:
            destRowB -= visibleRows;

            break;

        case KeyEvent.VK_PAGE_DOWN:
            destRowB += visibleRows;

            break;

        case KeyEvent.VK_TAB:

            if (searchPattern.length() > 0) {
                if (e.isShiftDown()) {
                    findPrevious();
                } else {
                    findNext();
                }
            }
        } // switch

        // Now check ranges/bounds and scroll *only* when necessary

        if ((destRowB != topRow && scrollRowsTo(destRowB))
            || (destColB != horizontalScroll && scrollColumnsTo(destColB))) {
            this.repaint();
        }
    }

    /**
     * Delete the current selection, adjusting the cursors as necessary and
     * repainting.
     */
    private void deleteSelection() {
        if (editMode != EDIT_VIEW) {

            // if user is not already in the process of deleting a selection
            if (!busy) {

                // so next delete doesn't come in
                busy = true;

                // The number of bytes that would be left: 10 bytes with selection 2..4 leave 7.
                int rightSideLength = data.length - (selectionEnd - selectionStart + 1);

                if (rightSideLength > 0) { // some characters remain after deletion
                    rightSideLength = data.length - 1 - (selectionEnd + 1);

                    // Keep the bytes before and after the selection

                    String dataString = new String(data, StandardCharsets.ISO_8859_1);
                    String left_data = dataString.substring(0, selectionStart);
                    String right_data = dataString.substring(selectionEnd + 1);

                    // Concatenate left_data and right_data
                    data = (left_data + right_data).getBytes(StandardCharsets.ISO_8859_1);

                    // Adjust flags in a similar manner
                    // to how data is adjusted above

                    String selectionString = new String(flags);
                    String left_flags = selectionString.substring(0, selectionStart);
                    String right_flags = selectionString.substring(selectionEnd + 1);

                    flags = (left_flags + right_flags).getBytes();
                } else {

                    // Everything is deleted, so make data a newly initialized
                    // array
                    data = new byte[0];
                    flags = new byte[0];
                }

                updateLineCount();
                modified = true;
                // The selection shrinks to the cursor, which updateLineCount has already clamped
                // to the new length.
                selectionStart = cursor;
                selectionEnd = cursor;

                // allow another call to deleteSelection to be made
                busy = false;
            }
        }
    }

    /**
     * Insert a sequence of bytes at the specified offset from the beginning
     * of the current data array.
     *
     * @param inserted the new sequence of bytes to insert
     * @param offset the offset to insert the bytes at
     * @return the number of bytes that were inserted
     */
    private int insertAt(byte[] inserted, int offset) {
        // busy is static, so the flag is shared by every HexEditor instance.
        busy = true;

        if ((data.length + inserted.length) > MAX_BUFFER_SIZE) {
            int remaining = MAX_BUFFER_SIZE - data.length;

            if (remaining <= 0) {
                busy = false;
                return 0;
            }

            // Input over the cap is cut to the room left, e.g. 100 free bytes keep the first 100
            // inserted bytes.
            inserted = Arrays.copyOf(inserted, remaining);
        }

        if (inserted.length > 0) {
            String leftString;
            String rightString;
            int lastOffsetInserted = offset + inserted.length;

            // Create strings of data left of the insertion point and right
            // of the insertion point
            leftString = new String(data, 0, offset, StandardCharsets.ISO_8859_1);
            rightString = new String(data, offset, data.length - offset, StandardCharsets.ISO_8859_1);

            // Concatenate left and right strings with insert bytes in
            // the middle
            data = (leftString + (new String(inserted, StandardCharsets.ISO_8859_1)) + rightString)
                    .getBytes(StandardCharsets.ISO_8859_1);
            leftString = new String(flags, 0, offset);
            rightString = new String(flags, offset, flags.length - offset);
            // The flags array grows by the same length as data; the copied bytes act as
            // placeholders and are overwritten below.
            flags = (leftString + (new String(inserted, StandardCharsets.ISO_8859_1)) + rightString)
                    .getBytes(StandardCharsets.ISO_8859_1);

            // re-calculate flags from "offset" up to (but not including)
            // "lastOffsetInserted"

            for (int i = offset; i < lastOffsetInserted; i++) {
                // New bytes never carry PISET; only the control bit is recomputed.
                flags[i] = 0;
                markControlChar(i);
            }

            if (viewState != MODE_TEXT) {
                updateLineCount();
                lastCursor = cursor;
                // Outside text mode the cursor moves to one past the insertion point, limited to
                // the last byte.
                cursor = Math.min(offset + 1, data.length - 1);
            }
        }

        modified = true;
        busy = false;

        return inserted.length;
    }

    /**
     * Recompute the number of hex rows, keep the cursor within the data and
     * repaint.
     */
    private void updateLineCount() {
        // One hex row per 16 bytes. This is the index of the last row, which is empty when the
        // length is a multiple of 16 (e.g. 32 bytes give index 2).
        maxLineIndex = data.length / 16;

        rowScrollBar.setMaximum(maxLineIndex + 1);

        needsRepaint = true;
        cursor = clampOffset(cursor);
        this.repaint();
    }

    /**
     * Translate mouse coordinates to an offset into the editor's component
     * at those coordinates (relative to the beginning of the byte array).
     *
     * @param p the display coordinates (mouse-click coordinates)
     * @return an offset in relation to the beginning of the editor's buffer
     */
    private int pointToOffset(Point p) {
        // The row is relative to the top of the view; topRow is added at the end.
        int row = p.y / lineHeight;
        int col;

        if (editMode != EDIT_VIEW) {
            editMode = EDIT_HEX_HIGH;
        }

        cursorTextColor = Color.yellow;
        cursorBgColor = Color.white;

        if (p.x < hexStartX) {
            col = 0;
        } else if (p.x > asciiStartX) {
            col = (p.x - asciiStartX) / charWidth;

            if (editMode != EDIT_VIEW) {
                editMode = EDIT_ASCII;
            }

            cursorTextColor = Color.white;
            cursorBgColor = Color.yellow;
        } else {
            // The gap just before the ASCII column maps to the last hex cell and not past it.
            if (p.x > (asciiStartX - charWidth)) {
                p.x -= charWidth;
            }

            col = (p.x - hexStartX) / hexSpacing;
        }

        // The result can lie past the data end; callers clamp it.
        return ((topRow + row) * 16) + col;
    }

    public void adjustmentValueChanged(AdjustmentEvent evt) {
        // In text mode the horizontal bar drives horizontalScroll; in hex mode every adjustment is
        // treated as a row change.
        if (viewState == MODE_TEXT) {
            if (evt.getSource() == rowScrollBar) {
                topRow = evt.getValue();
            } else {
                horizontalScroll = evt.getValue();
                needsRepaint = true;
            }
        } else {
            topRow = evt.getValue();
        }

        repaint();
    }

    class EditorPanel extends JPanel {
        public EditorPanel() {
            this.enableEvents(AWTEvent.KEY_EVENT_MASK + AWTEvent.MOUSE_EVENT_MASK);
        }

        @Override
        public void setBounds(int x, int y, int width, int height) {
            viewWidth = width;
            viewHeight = height;
            // The hex layout is 10 columns for the offset, 16 cells of 3 columns starting at
            // column 10, then ASCII from column 59.
            visibleRows = viewHeight / lineHeight;
            visibleColumns = (viewWidth - 10) / charWidth;
            rowScrollBar.setVisibleAmount(visibleRows);
            // Paging leaves one row of overlap for context.
            rowScrollBar.setBlockIncrement(visibleRows - 1); // allow one line of context to be the same
            hexStartX = 10 * charWidth; // i.e. leave space for offset (column)
            asciiStartX = 59 * charWidth;
            hexSpacing = 3 * charWidth;
            scrollRowsTo(topRow);
            scrollColumnsTo(horizontalScroll);
            needsRepaint = true;

            if (viewState == MODE_TEXT) {
                columnScrollBar.setVisibleAmount(visibleColumns);
            }

            // The layout fields are updated before the superclass call so that any painting the
            // bounds change triggers uses the new size.
            super.setBounds(x, y, width, height);
        }

        @Override
        public void processMouseEvent(MouseEvent e) {
            if (e.getID() == MouseEvent.MOUSE_CLICKED) {
                if (viewState != MODE_TEXT) {
                    if (e.isShiftDown()) {
                        extendSelection(clampOffset(pointToOffset(e.getPoint())));
                    } else {
                        moveCursorTo(pointToOffset(e.getPoint()));
                        extendSelection(cursor);
                    }
                }

                this.requestFocus();
            }
        }

        @Override
        public void processKeyEvent(KeyEvent e) {
            if (e.getID() == KeyEvent.KEY_PRESSED) {
                int vk = e.getKeyCode();
                boolean ctlDown = e.isControlDown();
                boolean handled = false;

                switch (vk) {
                case KeyEvent.VK_H: // ctrl+H - hex editor mode
                    if (ctlDown) {
                        if (viewState != MODE_SEEK) {
                            setViewState(MODE_SEEK);
                            handled = true;
                        }
                    }

                    break;

                case KeyEvent.VK_E: // ctrl+E - edit mode (hex editing)
                    if (ctlDown) {
                        if (editMode != EDIT_HEX_HIGH) {
                            editMode = EDIT_HEX_HIGH;
                            handled = true;
                        }
                    }

                    break;

                case KeyEvent.VK_T: // ctrl+T - text editor mode
                    if (ctlDown) {
                        if (viewState != MODE_TEXT) {
                            setViewState(MODE_TEXT);
                            handled = true;
                        }
                    }

                    break;

                case KeyEvent.VK_V: // ctrl+V - view mode
                    if (ctlDown) {
                        if (editMode != EDIT_VIEW) {
                            editMode = EDIT_VIEW;
                            handled = true;
                        }
                    }

                    break;

                case KeyEvent.VK_P: // ctrl+P - toggle PISET flag for current character
                    if (ctlDown) {
                        if (editMode != EDIT_VIEW) {
                            // Toggles only the PISET bit; the control bit is left unchanged.
                            flags[cursor] ^= FLAG_PISET;
                            handled = true;
                        }
                    }

                    break;

                case KeyEvent.VK_TAB: // TAB/SHIFT + TAB will find next/previous search occurrance
                    if (searchPattern.length() > 0) {
                        if (e.isShiftDown()) {
                            findPrevious();
                        } else {
                            findNext();
                        }

                        handled = true;
                    }

                    break;

                default:
                    break;
                } // switch

                if (!handled) { // Switch on the current mode
                    switch (viewState) {
                    case MODE_SEEK: // User is scrolling through or editing the data
                    case MODE_SCROLL:
                        handleEditKey(e);

                        break;

                    case MODE_TEXT: // User is just viewing the data or doing a search
                        handleViewKey(e);

                        break;

                    default:
                        break;
                    }
                }

                updateInfoLabels();
            }
        }

        /**
         * Paint the Component based on the state of the display: hex rows in
         * seek and scroll mode, text lines otherwise.
         */
        @Override
        public void paintComponent(Graphics g) {
            graphics = g;

            if (data.length == 0) {
                g.setColor(Color.white);
                g.fillRect(0, 0, this.getWidth(), this.getHeight());
            } else {
                g.setFont(fonts[0]);

                switch (viewState) {
                case MODE_SEEK:
                case MODE_SCROLL:
                    paintHexRows();

                    break;
                default:
                    paintTextRows();

                    break;
                }

                // MODE_SCROLL lasts for a single paint; after that the state returns to MODE_SEEK.
                if (viewState != MODE_TEXT) {
                    viewState = MODE_SEEK;
                }
            }

            updateInfoLabels();
        }
    }
}
