package com.dalvivik.pma.components;

import com.dalvivik.pma.layout.GridBagConstraintsCreator;
import com.dalvivik.pma.util.HexString;
import com.dalvivik.pma.util.ResourceHandler;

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

public class PpmTextArea
    extends JPanel implements AdjustmentListener
{
    ResourceHandler resources = new ResourceHandler('e',
    "com.dalvivik.pma.resources.Maint");
    public final short HEX_VIEW      = 0, // both hex & text shown
                       MOVE_CURSOR   = 1, // move cursor on screen
                       TEXT_VIEW     = 2; // only text shown
    public final short HEX_1_MODE    = 0, // edit mode HEX
                       HEX_2_MODE    = 1, // edit mode HEX
                       ASCII_MODE    = 2, // edit mode ASCII
                       VIEW_MODE     = 3; // VIEW only, no edit
    public final short MAX_LENGTH    = 256;
    public final int MAX_BUFFER_SIZE = 131072;
    public final int MAX_TEXT_LINES  = 5000;
    public final int MAX_STAT_FIELDS = 6;
    public final int MARGIN          = 5; // page margins for text
    public final short PRINT_COLOR   = 0, // color for printable chars
                       CTRL_COLOR    = 1, // color for control codes
                       ADDR_COLOR    = 2, // color for addresses
                       PI_COLOR      = 3, // color for unselected PI set data
                       SELECT_COLOR  = 4, // color for highlighted search strings
                       BLANK_COLOR   = 5; // fake color for background
    public final byte PI_MASK        = 1, // mask for PI bit in color prop
                      CTRL_COLOR_MASK= 2, // mask for a control in color prop
                      COLOR_MASK     = 3; // mask for color prop
    public final short DONT_SHOW     = 0, // hide control codes in text view
                       SHOW_DOT      = 1, // very compact view, control codes shown as dot
                       SHOW_NAME     = 2; // compact view, control codes show name
    public final short PLAIN_FONT    = 0,
                       BOLD_FONT     = 1,
                       ITALIC_FONT   = Font.ITALIC,
                       BOLDIT_FONT   = BOLD_FONT | ITALIC_FONT; // bold italic
    protected BorderLayout bLayout = new BorderLayout();
    protected Font[] fontArray =
        {
        new Font("Courier", PLAIN_FONT, 14),
        new Font("Courier", BOLD_FONT, 14),
        new Font("Courier", ITALIC_FONT, 14),
        new Font("Courier", BOLDIT_FONT, 14)};
    protected Color[] color =
        {
        Color.blue,
        Color.magenta,
        Color.red,
        new Color(0, 100, 0)};
    protected Graphics offscreenGraphics;
    protected FontMetrics fontMetrics;
    protected int textHeight, // height of text area
    textWidth, // width of text area
        vpos, // base line of first text line
        drawMode = TEXT_VIEW, // HEX or TEXT view
        fontHeight, // height of font
        fontWidth, // width of font
        hexXOffset, // start of hex area
        tailXOffset, // start of trailing area
        widthHexCrsr, // width of hex digit
        editMode = VIEW_MODE; // HEX1 HEX2 or TEXT edit modes
    protected Color adrsColor = new Color(0, 100, 0);
    protected Color piColor = new Color(0, 0, 150);
    protected Color selectColor = new Color(0, 0, 150);
    protected Color prntColor = Color.blue;
    protected Color ctrlColor = Color.red;
    protected Color crsrHex = Color.white;
    protected Color crsrAscii = Color.yellow;
    protected String searchString = new String();
    protected int[] startIndex = new int[MAX_BUFFER_SIZE + 1]; //index positions for each line
    protected boolean selectText = false; //true when find, displays text selection
    protected int longestLine = 0; //length of longest line in text mode
    protected int leftMostChar = 0, // first character displayed in text mode
    ccViewMode = DONT_SHOW; // control code view mode
    protected String lineString = ""; // temp holder for more efficient drawing in text mode
    protected int textColor = PRINT_COLOR;
    protected int currColor =
        BLANK_COLOR; //init support to more efficiently change font and color
    protected int xPos = 0;
    protected JFrame parentFrame = null;
    private int lastLine = 0, // last line in text mode
        visibleLines = 0, // number of lines that can drawn on screen
        visibleChars = 0, // number of characters that can be shown in a row
        topLine = 0, // first line shown on screen
        prevTopLine, // top line of previous screen shown
        prevPos = 0, // previous buffer position of cursor
        cursorPos = 0, // position of cursor in buffer
        findPos = 0; // start of current find
    private int rangeStart; // start cursor index for a range
    private int rangeEnd; // end cursor index for a range
    private byte[] buffer = new byte[0]; // buffer to hold data
    /**
     * Parallel to buffer, one entry per byte: bit 0 is the PI flag (PI_MASK) and bit 1 is set for
     * bytes below 0x20 (CTRL_COLOR_MASK); the low two bits together index the color array.
     */
    private byte[] charProps =
        new byte[0]; // color and mode properties for each character in the buffer
    private boolean insertEnabled = false;
    private boolean fullRepaint = true; //all objects are repainted when true
    private boolean textViewOnly = false;
    private boolean compressSpaces = false;
    private boolean ignoreCase = false;
    private boolean saveNeeded = false; //true when current buffer must be saved prior to loading another
    //buffer
    static boolean processing = false;
    JPanel pnlStatus = new JPanel(new GridBagLayout());
    JLabel[] lblPanlStat = new JLabel[MAX_STAT_FIELDS];
    JLabel lblStatus = new JLabel();
    BorderLayout borderLayout1 = new BorderLayout();
    JScrollBar verticalScrollbar = new JScrollBar();
    JScrollBar horizontalScrollbar = new JScrollBar();
    JPanel pnlSouth = new JPanel();
    BorderLayout borderLayout2 = new BorderLayout();

    public PpmTextArea(JFrame parent)
    {
        parentFrame = parent;
        try
        {
            jbInit();
            fontMetrics = getFontMetrics(fontArray[0]);
            fontHeight = fontMetrics.getHeight();
            fontWidth = fontMetrics.charWidth('W');
            buffer = new byte[0];
            init();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private void jbInit() throws Exception
    {
        horizontalScrollbar.setOrientation(JScrollBar.HORIZONTAL);
        horizontalScrollbar.setEnabled(true);
        horizontalScrollbar.setBackground(SystemColor.control);
        horizontalScrollbar.setMaximum(0);
        borderLayout2.setVgap(2);
        pnlSouth.setLayout(borderLayout2);
        setBackground(Color.white);
        setBorder(new BevelBorder(BevelBorder.LOWERED));
        lblStatus.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 10));
        verticalScrollbar.setBackground(SystemColor.control);
        verticalScrollbar.setMaximum(0);
        setLayout(bLayout);
        add(verticalScrollbar, BorderLayout.EAST);
        final int x = 3;
        int y = 1;
        int w = 90;
        int h = 19;
        for (int i = 0; i < MAX_STAT_FIELDS; i++)
        {
            lblPanlStat[i] = new JLabel();
            lblPanlStat[i].setBorder(new SoftBevelBorder(BevelBorder.LOWERED));
            lblPanlStat[i].setPreferredSize(new Dimension(75, 20));
            pnlStatus.add(lblPanlStat[i],
                          new GridBagConstraintsCreator(i, 0, 1, 1, 1, 1,
                GridBagConstraints.WEST, GridBagConstraints.BOTH,
                new Insets(2, 2, 2, 2), 0, 0));
        }
        add(new TextPanel(), BorderLayout.CENTER);
        pnlSouth.add(pnlStatus, BorderLayout.SOUTH);
        pnlSouth.add(horizontalScrollbar, BorderLayout.NORTH);
        add(pnlSouth, BorderLayout.SOUTH);
        verticalScrollbar.addAdjustmentListener(this);
        horizontalScrollbar.addAdjustmentListener(this);
    }

    // tells if the current buffer needs to be saved
    public boolean getSaveNeeded()
    {
        return saveNeeded;
    }

    public void setSaveNeeded(boolean needed)
    {
        saveNeeded = needed;
    }

    public void setTextViewOnly()
    {
        setTextViewOnly(true);
    }

    //Sets flag to determine  is only the contents of the file shall be displayed,
    //without control codes or line limitations.
    public void setTextViewOnly(boolean mode)
    {
        textViewOnly = mode;
        if (textViewOnly)
        {
            ccViewMode = DONT_SHOW;
        }
    }

    //Sets flag to determine what mode shall be used to display control codes in text mode.
    public void setCtrlCodeViewMode(int newMode)
    {

        if (!textViewOnly && ccViewMode != newMode)
        {
            ccViewMode = newMode;
            if (drawMode == TEXT_VIEW)
            {
                initTextMode(0);
                fullRepaint = true;
                setTextPosition(cursorPos, true, true);
            }
        }
    }

    public void switchMode(int mode)
    {
        switch (mode)
        {
            case HEX_VIEW:
                if (!textViewOnly)
                {
                    initHexMode();
                }
                break;
            case TEXT_VIEW:
                initTextMode(0);
                fullRepaint = true;
                setTextPosition(cursorPos, true, true);
                break;
        }
    }

    //Resets the buffer to a byte array.
    public boolean setBuffer(byte[] buf, int bytesPerData)
    {

        // An odd trailing byte in 2-byte mode is dropped by the integer division; anything over
        // MAX_BUFFER_SIZE is cut and reported by returning false.
        int len = buf.length / bytesPerData;
        boolean bufferFits = len <= MAX_BUFFER_SIZE; //there are max limits on the size of a buffer that
        //can be used
        if (!bufferFits)
        {
            len = MAX_BUFFER_SIZE;
        }
        buffer = new byte[len];
        charProps = new byte[len];
        switch (bytesPerData)
        {
            case 1: //data is in bytes
                System.arraycopy(buf, 0, buffer, 0, len);
                for (int i = 0; i < len; i++)
                {
                    setCharProp(i);
                }
                break;
            case 2: //each character is preceded by a property byte
                int bufInd = 0;
                for (int i = 0; i < len; i++)
                {
                    // Each input pair is a property byte then a data byte; only bit 0 (PI) is
                    // kept, and the control bit is recomputed by setCharProp.
                    charProps[i] = (byte) (buf[bufInd++] & 1); //keep only the PI bit
                    buffer[i] = buf[bufInd++];
                    setCharProp(i);
                }
                break;
        }
        init();
        // Re-running the current view rebuilds the line index for the new size; init() above has
        // already reset the cursor and top line to 0.
        switchMode(drawMode); //same mode is reset with new buffer size
        fullRepaint = true;
        repaint();
        if (buffer.length > 0)
        {
            saveNeeded = true;
        }
        else
        {
            saveNeeded = false;
        }
        return bufferFits;
    }

    // resets the text to the passed in string
    public void setText(String s)
    {
        // Encodes with the JVM default charset, so the byte count can differ from s.length() for
        // non-ASCII text.
        setBuffer(s.getBytes(), 1); // uses default platform encoding of JVM
    }

    public byte[] getBuffer()
    {
        return buffer;
    }

    //Retrieves the contents of the buffer.
    public String getText()
    {
        return new String(buffer); //uses default platform encoding of JVM
    }

    //Returns the number of bytes in the buffer.
    public int length()
    {
        return buffer.length;
    }


    private void setCharProp(int indx)
    {
        // Bytes are masked to 0..255 so that values 0x80 and above are not treated as negative and
        // flagged as control codes.
        final int c = buffer[indx] & 0xFF;
        if (c < 0x20)
        {
            charProps[indx] |= CTRL_COLOR_MASK;
        }
        else
        {
            charProps[indx] &= ~CTRL_COLOR_MASK;
        }
    }

    public void setSearchString(String s, boolean iCase)
    {
        searchString = s;
        ignoreCase = iCase;
    }

    public void setSearchString(String s)
    {
        setSearchString(s, false);
    }

    public boolean findFirst()
    {
        findPos = -1;
        selectText = false;
        return findString(true);
    }

    public boolean findNext()
    {
        return findString(true);
    }

    public boolean findLast()
    {
        findPos = buffer.length - 1;
        return findString(false);
    }

    public boolean findPrev()
    {
        return findString(false);
    }

    //Search engine for the find methods.
    private boolean findString(boolean forward)
    {
        boolean found = false;
        int searchPos = findPos;
        final int searchLen = searchString.length();
        // regionMatches works on Strings, so the buffer is decoded one char per byte, which keeps
        // match positions equal to byte offsets.
        final String strBuffer = new String(buffer, StandardCharsets.ISO_8859_1); //String instead of stringBuffer
        // is used because regionMatch is only supported by String objects
        if (forward) //search from beginning to end
        {
            // The last start index where the whole search string still fits; a string longer than
            // the buffer makes this negative and nothing is found.
            final int endSearch = buffer.length - searchLen;
            // When the last match is still under the cursor, the search starts past it; a match
            // starting inside the old one is therefore skipped.
            if (findPos == cursorPos)
            {
                searchPos += searchString.length();
            }
            while ((searchPos <= endSearch) && !found)
            {
                found = strBuffer.regionMatches(ignoreCase, searchPos, searchString, 0, searchLen);
                searchPos++;
            }
            if (found)
            {
                findPos = searchPos - 1;
            }
        }
        else //seach from last byte in buffer to first byte in buffer
        {
            // Backward search steps one before the current match so that it does not find the same
            // place again.
            if (findPos == cursorPos)
            {
                searchPos--;
            }
            while ((searchPos >= 0) && !found)
            {
                found = strBuffer.regionMatches(ignoreCase, searchPos, searchString, 0, searchLen);
                searchPos--;
            }
            if (found)
            {
                findPos = searchPos + 1;
            }
        }
        if (found)
        {
            if (drawMode == TEXT_VIEW)
            {
                selectText = true;
                cursorPos = findPos;
                setTextPosition(findPos, false, false);
            }
            else
            {
                cursorPos = prevPos = findPos;
                // Hex view has 16 bytes per row; the match row is centered, e.g. a match at 800
                // with 20 visible lines gives top line 50 - 10 = 40.
                validateTopLine( (cursorPos / 16) - (visibleLines / 2));
                // Highlights the whole match, inclusive at both ends, as a hex range from the
                // cursor.
                setRange(cursorPos + (searchString.length() - 1));
            }
        }
        else
        {
            // On failure findPos goes back to the cursor, so the next find starts from there.
            findPos = cursorPos;
            JOptionPane.showMessageDialog(this, resources.getLabel("stringnotfound"),
                                          parentFrame.getTitle(),
                                          JOptionPane.INFORMATION_MESSAGE);
            fullRepaint = true;
            repaint();
        }
        return found;
    }


    //**********************
    //***  Inner classes ***
    //**********************
    class TextPanel
        extends JPanel
    {
        public TextPanel()
        {
            enableEvents(AWTEvent.KEY_EVENT_MASK | AWTEvent.MOUSE_EVENT_MASK);
        }

        public void setBounds(int x, int y, int w, int h)
        {
            // Each resize recomputes layout in character cells from the font size taken in the
            // constructor; every layout value is derived here before the super call.
            textWidth = w;
            textHeight = h;
            visibleLines = textHeight / fontHeight; // visible lines in textarea
            visibleChars = (textWidth - 2 * MARGIN) / fontWidth; // visible chars in a row
            verticalScrollbar.setVisibleAmount(visibleLines);
            verticalScrollbar.setBlockIncrement(visibleLines - 1);
            // Ten cells are reserved for the address column, and the hex area is 16 bytes of 3
            // cells plus one more (49) before the ASCII tail starts.
            hexXOffset = 10 * fontWidth; // start of hex area
            tailXOffset = hexXOffset + 49 * fontWidth;
            widthHexCrsr = 3 * fontWidth;
            validateTopLine(topLine);
            validateLeftMostChar(leftMostChar);
            fullRepaint = true;
            if (drawMode == TEXT_VIEW)
            {
                horizontalScrollbar.setVisibleAmount(visibleChars);
            }
            super.setBounds(x, y, w, h);
        }

        public void processMouseEvent(MouseEvent e)
        {
            // get mouse location where button is clicked
            if (e.getID() == MouseEvent.MOUSE_CLICKED)
            {
                if (drawMode != TEXT_VIEW)
                {
                    if (e.isShiftDown())
                    {
                        setRange(validateCursorPos(translateMousePos(e.getPoint())));
                    }
                    else
                    {
                        moveCursor(translateMousePos(e.getPoint()));
                        setRange(cursorPos);
                    }
                }
                requestFocus();
            }
        }

        public void processKeyEvent(KeyEvent e)
        {
            if (e.getID() == KeyEvent.KEY_PRESSED)
            {
                final int key = e.getKeyCode();
                final boolean ctrl = e.isControlDown();
                boolean handled = false;

                switch (key)
                {
                    case KeyEvent.VK_TAB:
                        if (searchString.length() > 0)
                        {
                            if (e.isShiftDown())
                            {
                                findPrev();
                            }
                            else
                            {
                                findNext();
                            }
                            handled = true;
                        }
                        break;

                    case KeyEvent.VK_E: // switch to HEX1 edit mode
                        if (ctrl && editMode != HEX_1_MODE)
                        {
                            editMode = HEX_1_MODE;
                            handled = true;
                        }
                        break;

                    case KeyEvent.VK_V: // turn off edit mode
                        if (ctrl && editMode != VIEW_MODE)
                        {
                            editMode = VIEW_MODE;
                            handled = true;
                        }
                        break;

                    case KeyEvent.VK_P: // set PI bit
                        if (ctrl && editMode != VIEW_MODE)
                        {
                            // Toggles only the PI bit (bit 0); the control bit in the same cell is
                            // left as it was.
                            charProps[cursorPos] ^= 1;
                            handled = true;
                        }
                        break;

                    case KeyEvent.VK_H: // switch to hex mode
                        if (ctrl && drawMode != HEX_VIEW)
                        {
                            switchMode(HEX_VIEW);
                            handled = true;
                        }
                        break;

                    case KeyEvent.VK_T: // switch to text mode
                        if (ctrl && drawMode != TEXT_VIEW)
                        {
                            switchMode(TEXT_VIEW);
                            handled = true;
                        }
                        break;

                    default:
                        break;
                }

                //unless the control keys were pressed, move to the keypressed handler of
                //the active data mode
                if (!handled)
                {
                    switch (drawMode)
                    {
                        case HEX_VIEW:
                        case MOVE_CURSOR:
                            hexKeyPressed(e);
                            break;
                        case TEXT_VIEW:
                            txtKeyPressed(e);
                            break;
                    }
                }
                updateStatus();
            }
        }

        public void paintComponent(Graphics g)
        {
            offscreenGraphics = g;
            if (buffer.length == 0)
            {
                g.setColor(Color.white);
                g.fillRect(0, 0, this.getWidth(), this.getHeight());
            }
            else
            {
                g.setFont(fontArray[PLAIN_FONT]);
                switch (drawMode)
                {
                    case HEX_VIEW:
                    case MOVE_CURSOR:
                        redrawHex();
                        break;
                    default:
                        redrawText();
                }
                // A MOVE_CURSOR paint is one-shot; the mode falls back to HEX_VIEW so that later
                // paints do a full hex redraw.
                if (drawMode != TEXT_VIEW)
                {
                    drawMode = HEX_VIEW;
                }
            }
            updateStatus();
        }
    }



    //****************
    //*** Display ***
    //****************
    //**************************
    //*** hex data support methods ***
    //*****************************-
    private void initHexMode()
    {
        horizontalScrollbar.setVisibleAmount(MAX_LENGTH);
        // Hex view starts at the first byte of the text line that was on top, then uses the
        // 16-byte row that holds it.
        cursorPos = startIndex[topLine];
        bufferSizeChanged();
        validateTopLine(cursorPos / 16);
        validateScreenPos();
        drawMode = HEX_VIEW;
    }

    //******************************
    //*** textmode support methods *
    //******************************
    //This method iterates through the data and sets the start index positions for each line of
    //text. It accounts for control codes, blank spaces and soft page breaks.

    private void initTextMode(int bufIndex)
    {
        final int bufLen = buffer.length;
        int lineLength;
        // Index 0 rebuilds the whole line table; a nonzero index continues from an append, either
        // extending the open last line or starting a new one after a line feed.
        if (bufIndex == 0)
        {
            lineLength = 0;
            lastLine = 0;
            startIndex[lastLine] = 0;
            longestLine = 0;
        }
        else if (buffer[bufIndex - 1] != '\n')
        {
            lineLength = bufIndex - startIndex[lastLine];
        }
        else
        {
            lineLength = 0;
            startIndex[++lastLine] = bufIndex;
        }
        fullRepaint = true;
        int ccLen; //this is the length of the control char with the appropriate view mode
        if (ccViewMode == SHOW_DOT)
        {
            ccLen = 1; //character length in show_dot mode = 1
        }
        else
        {
            ccLen = 0; //dont_show mode and show_name mode have length = 0
        }

        while (bufIndex < bufLen)
        {
            // Bytes with the PI bit set take no width and never end a line.
            if ( (charProps[bufIndex] & PI_MASK) == PI_MASK)
            {
                bufIndex++;
                continue; //pi data is skipped during this part of the initialization
            }

            if ( (buffer[bufIndex] & 0xFF) < 0x20)
            { //this is a control code (<0x20)
                // ccViewMode is compared with ASCII_MODE, which has the same value (2) as
                // SHOW_NAME, so in name view each control code adds its table name length.
                if (ccViewMode == ASCII_MODE)
                {
                    ccLen = ConvertTables.ctrlCodes[buffer[bufIndex]].length();
                }
                // A line holds at most MAX_LENGTH (256) display cells; a control code that would
                // go past that starts a new line at itself.
                if (lineLength + ccLen > MAX_LENGTH)
                { //wrap to the next line if
                    //the current line will be greater than
                    //256 characters if you include the ccLen
                    startIndex[++lastLine] = bufIndex;
                    if (lineLength > longestLine)
                    {
                        longestLine = lineLength;
                    }
                    lineLength = 0;
                }
                else
                {
                    lineLength += ccLen; //add the length of the control code to
                    //the cuurent string length
                }

                if (buffer[bufIndex] == '\n')
                { //for a line feed line wrap,
                    //the index of the next line is always the bufIndex + 1 of the
                    //line feed character
                    if (bufIndex < bufLen - 1)
                    { //as long as there are more chars
                        //after the line feed, start the new line
                        startIndex[++lastLine] = bufIndex + 1;
                        if (lineLength > longestLine)
                        {
                            longestLine = lineLength;
                        }
                        lineLength = 0;
                    }
                }
            }
            else if (bufIndex < bufLen - 1)
            { //for non-control characers, add the length to the line
                //accumulator
                if ( ++lineLength == MAX_LENGTH)
                { //if the current line reaches 256 chars, wrap to next line
                    // Printable runs wrap exactly at 256 cells; the next line starts after the
                    // 256th byte.
                    startIndex[++lastLine] = bufIndex + 1;
                    longestLine = MAX_LENGTH;
                    lineLength = 0;
                }
            }
            bufIndex++;
        }

        if (lineLength > longestLine)
        {
            longestLine = lineLength;
        }
        // The scrollbar maximum is lastLine + 1 because line numbers are zero based.
        verticalScrollbar.setMaximum(lastLine + 1);
        verticalScrollbar.setVisibleAmount(textHeight / fontHeight);
        horizontalScrollbar.setMaximum(longestLine + 1);
        horizontalScrollbar.setVisibleAmount(textWidth / fontWidth);
        drawMode = TEXT_VIEW;
        selectText = false;
    }

    //***************************
    //*** String manipulation ***
    //***************************
    //Adds new data to the currently loaded buffer.
    public int append(byte[] dataToAppend)
    {
        int result = 0;
        final int startInitPos = buffer.length;
        result = insertRange(dataToAppend, buffer.length);
        if (result > 0)
        {
            if (drawMode == TEXT_VIEW)
            {
                // Only the appended tail is indexed, picking up from the old end of the buffer.
                initTextMode(startInitPos); //re-init with new line's data;
            }
            setToEnd();
        }
        return result;
    }

    public int append(String strToAppend)
    {
        return append(strToAppend.getBytes());
    }

    //**************************
    //***  Screen positioning  ***/
    //**************************
    private int findLineNum(int bufIndex)
    {
        // In hex view each line holds 16 bytes.
        if (drawMode != TEXT_VIEW)
        {
            return bufIndex / 16;
        }
        // startIndex is ascending; the answer is the last line whose start is at or before
        // bufIndex, and the last line when the index is past every start.
        for (int lineNo = 0; lineNo <= lastLine; lineNo++)
        {
            if (startIndex[lineNo] > bufIndex)
            {
                return lineNo - 1;
            }
        }
        return lastLine;
    }

    private void setTextPosition(int bufIndex, boolean setToTop, boolean setToLeft)
    {
        final int lineNum = findLineNum(bufIndex);
        if (setToTop)
        {
            validateTopLine(lineNum);
        }
        else
        {
            validateTopLine(lineNum - (visibleLines / 2));
        }
        if (!setToLeft)
        {
            // Scrolls sideways so that the target column sits near the middle of the visible
            // width.
            validateLeftMostChar(bufIndex - startIndex[lineNum] -
                                 (horizontalScrollbar.getVisibleAmount() / 2));
            fullRepaint = true;
        }
        repaint();
    }

    public void setToEnd()
    {
        setTextPosition(buffer.length, true, true);
    }



    //************************
    //*** Text Mode Methods ***
    //*************************
    //This method is used to pain the screen with the appropreiate colors, fonts, text and addresses.
    //This method is called when a user scrolls up or down, or applies a find method.
    private void redrawText()
    {
        offscreenGraphics.setColor(Color.white);
        currColor = BLANK_COLOR;
        final int yPos = vpos - fontHeight;
        offscreenGraphics.fillRect(0, 0, textWidth, textHeight);
        drawTextLines(topLine, topLine + visibleLines, yPos);
        prevTopLine = topLine;
    }

    private int drawTextString(int xPos, int yPos, boolean highLight)
    {
        final int blockLen = fontWidth * lineString.length();
        if (highLight)
        {
            offscreenGraphics.setColor(selectColor);
            offscreenGraphics.fillRect(xPos, yPos + 4 - fontHeight, blockLen, fontHeight);
            offscreenGraphics.setColor(Color.white);
            currColor = SELECT_COLOR;
        }
        else if (currColor != textColor)
        {
            if (textColor == CTRL_COLOR)
            {
                offscreenGraphics.setColor(ctrlColor);
                currColor = CTRL_COLOR;
            }
            else
            {
                offscreenGraphics.setColor(prntColor);
                currColor = PRINT_COLOR;
            }
        }
        offscreenGraphics.drawString(lineString, xPos, yPos);
        xPos += blockLen;
        lineString = "";
        return xPos;
    }

    //Designed to optimize drawing text by accumulating the runs of the same font style and color
    //into 1 draw command. This is apparently much faster than drawing the text on a char by char basis.
    private void drawTextLine(int lineNo, int yPos)
    {
        boolean highLight = false;
        lineString = "";
        String spaceString = "";
        int xPos = MARGIN; //starting x position on line
        final int firstPos = startIndex[lineNo] + leftMostChar; //first character on this line
        int bufPos = firstPos;
        // A line ends just before the next line's start; the last line runs to the buffer end,
        // both inclusive.
        final int lastPos = (lineNo < lastLine) ? startIndex[lineNo + 1] - 1 : buffer.length - 1;
        int charLen = 0; //the displayable length of the text string
        if (textViewOnly)
        {
            if (firstPos <= lastPos)
            {
                // The text-only path draws through the inclusive lastPos, leaving out only a
                // trailing line feed.
                lineString = new String(buffer, firstPos,
                                        lastPos - firstPos + (buffer[lastPos] == '\n' ? 0 : 1));
                drawTextString(xPos, yPos, highLight);
            }
        }

        else
        {
            // Drawing stops once the visible width is used up.
            while ( (bufPos <= lastPos) && (charLen <= visibleChars))
            {
                if ( (charProps[bufPos] & PI_MASK) == PI_MASK)
                {
                    bufPos++; //if this block is pi data, skip it
                    continue;
                }

                // While a match is selected, the run so far is flushed at the match start and at
                // its end, so that the highlight covers only the matched bytes.
                if (selectText && bufPos >= findPos)
                {
                    if (bufPos < findPos + searchString.length())
                    {
                        if (!highLight)
                        {
                            xPos = drawTextString(xPos, yPos, highLight);
                            highLight = true;
                        }
                    }
                    else
                    {
                        xPos = drawTextString(xPos, yPos, highLight);
                        highLight = false;
                    }
                }
                if ( (buffer[bufPos] & 0xFF) < 0x20)
                { //this is a control code (<0x20)
                    if (ccViewMode != DONT_SHOW)
                    {
                        xPos = drawTextString(xPos, yPos, highLight);
                        textColor = CTRL_COLOR;
                        if (ccViewMode == SHOW_DOT)
                        {
                            lineString = ".";
                            charLen++;
                        }
                        else
                        {
                            lineString = ConvertTables.ctrlCodes[buffer[bufPos]];
                            charLen += lineString.length();
                        }
                        xPos = drawTextString(xPos, yPos, highLight);
                        textColor = PRINT_COLOR;
                    }
                }
                else if (compressSpaces)
                { //compress multiple spaces to "<### SPACES>"
                    if ( (buffer[bufPos] & 0xFF) == 0x20)
                    { //if the current character is a space
                        if (bufPos == firstPos)
                        {
                            //if first char on line is ' ', make sure the rest of the line isn't filled
                            // with spaces
                            for (int bPos = bufPos; (bPos > startIndex[lineNo]) &&
                                 ( (buffer[bPos - 1] & 0xFF) == 0x20); bPos--)
                            {
                                spaceString += " ";
                            }
                        }
                        spaceString += " "; //add space character
                    }
                    else
                    {
                        final int spcLen = spaceString.length();
                        // More than 10 pending spaces are drawn as a "<n SPACES>" marker in the
                        // control color; a run of 10 or fewer is kept as is.
                        if (spcLen > 10)
                        { //this is a string of more than 10
                            //spaces, compress it to a message
                            xPos = drawTextString(xPos, yPos, highLight); //draw the accumulated
                            // text in normal color
                            textColor = CTRL_COLOR;
                            lineString = "<" + new Integer(spcLen).toString() + " SPACES>";
                            charLen += lineString.length();
                            xPos = drawTextString(xPos, yPos, highLight);
                            textColor = PRINT_COLOR;
                        }
                        else
                        { //this is a string of less than 10 spaces, add
                            //it at the end of the line string
                            lineString += spaceString;
                            charLen += spcLen;
                        }
                        spaceString = ""; //set the space length to length 0
                        lineString += new String(buffer, bufPos, 1); //add the current non-blank character
                        //to the line string
                        charLen++;
                    }
                }
                else
                { //for non-control characters, add as much
                    //to the string as possible
                    lineString += new String(buffer, bufPos, 1); //add 1 character to the line string
                    charLen++;
                }
                bufPos++;
            }
            if (lineString.length() > 0)
            { //if there is any text to display, display it here
                drawTextString(xPos, yPos, highLight);
            }
        }
    }

    //This method draws all the text lines between start and endLine, absolute line numbers, on screen, starting
    //at screen position yPos.
    private void drawTextLines(int first, int last, int yPos)
    {
        final int lastToDraw = Math.min(last, lastLine);
        for (int lineNo = first; lineNo <= lastToDraw; lineNo++)
        {
            drawTextLine(lineNo, yPos += fontHeight);
        }
        fullRepaint = false; //repaint is complete
    }



    //************************
    //** Hex mode support methods
    //*************************
    //This method paints the screen on a position by position basis.
    private void redrawHex()
    {
        int yPos = vpos - fontHeight;
        // tmpLine is computed but not used below.
        final int tmpLine = topLine - prevTopLine;
        offscreenGraphics.setColor(Color.white);
        offscreenGraphics.fillRect(0, 0, textWidth, textHeight);

        final int last = topLine + visibleLines;
        int bufPos = (topLine * 16);
        // Each row shows 16 bytes; the row after the last full one is drawn as well, so that a
        // partial tail row shows.
        for (int i = topLine; (i <= last) && (i <= lastLine); i++)
        {
            offscreenGraphics.setColor(adrsColor);
            offscreenGraphics.drawString(new String(HexString.longAddres(bufPos)), MARGIN,
                                         yPos += fontHeight);
            final int lineStart = bufPos;
            bufPos += 16;
            drawHexLine(lineStart, bufPos);
        }
        prevTopLine = topLine;
    }

    //This method draws the current line on screen
    private void drawHexLine(int pos, int endPos)
    {
        int xPos, tailpos;
        int cc;
        String hexCursor = "   ";
        // yOffSet is the top of this row on screen; the text baseline adds vpos (the font ascent).
        final int yOffSet = ( (pos / 16) - topLine) * fontHeight;

        int selectFont = 0;
        while ( (pos < endPos) && (pos < buffer.length))
        {
            final int col = pos % 16;
            tailpos = tailXOffset + (col * fontWidth);
            xPos = hexXOffset + (col * widthHexCrsr);
            cc = buffer[pos] & 0xFF;
            hexCursor = " " + (char) HexString.binToHex[cc / 16] +
                (char) HexString.binToHex[cc % 16];
            //following line keeps from switching to same font multiple times
            if ( (charProps[pos] & PI_MASK) != selectFont)
            {
                selectFont = charProps[pos] & PI_MASK;
                offscreenGraphics.setFont(fontArray[selectFont]);
            }

            if (pos == cursorPos || isInsideRange(pos))
            {
                offscreenGraphics.setColor(Color.black);
                offscreenGraphics.fillRect(xPos + 4, yOffSet, widthHexCrsr, fontHeight);
                offscreenGraphics.fillRect(tailpos, yOffSet, fontWidth, fontHeight);
                offscreenGraphics.setColor(crsrHex);

                offscreenGraphics.drawString(hexCursor, xPos + MARGIN / 2, yOffSet + vpos);
                offscreenGraphics.setColor(crsrAscii);

                offscreenGraphics.drawString("" + (char) cc, tailpos, yOffSet + vpos);
            }
            else
            {
                // Only bytes 0x20..0x7F are drawn as themselves in the ASCII tail; all others show
                // as a dot.
                final String tail = (cc >= 0x20 && cc < 0x80) ? "" + (char) cc : ".";
                offscreenGraphics.setColor(color[charProps[pos] & COLOR_MASK]);
                offscreenGraphics.drawString(hexCursor, xPos + MARGIN / 2, yOffSet + vpos);
                offscreenGraphics.setColor(Color.black);
                offscreenGraphics.drawString(tail, tailpos, yOffSet + vpos);
            }
            pos++;
        }
    }

    private boolean isInsideRange(int pos)
    {
        // A zero-width range counts as no selection; only the cursor byte is then highlighted.
        return (rangeStart - rangeEnd == 0)
            ? false
            : ( (pos >= rangeStart) && (pos <= rangeEnd));
    }


    private void setRange(int endPos)
    {
        rangeStart = Math.min(cursorPos, endPos);
        rangeEnd = Math.max(cursorPos, endPos);
        repaint();
    }

    //************************
    //*** Cursor support methods ***
    //*******************
    //Sets all class variables that determine what should be displayed and where it is on the screen.
    private void init()
    {
        vpos = fontMetrics.getAscent();
        topLine = 0; //starting line is the 0 line
        cursorPos = 0; //thus cursor pointer is at the 0 position
        prevPos = 0;
    }

    private void moveCursor(int newPos)
    {
        cursorPos = validateCursorPos(newPos); //make sure the new cursor position is valid
        validateScreenPos();
        repaint();
    }

    //The screen is scrolled according to how the cursor has moved
    private void validateScreenPos()
    {
        int move;
        // The cursor row relative to the top line decides the scroll: one row down or up scrolls
        // by one, a jump pages, and the buffer ends pin the view.
        int currentRow = (cursorPos / 16) - topLine;
        if (currentRow > (visibleLines - 1))
        {
            move = Math.abs(cursorPos - prevPos) / 16;
            if (move == 1) //only 1 line away from prev position
            {
                validateTopLine(topLine + 1);
            }
            else if (cursorPos == buffer.length - 1)
            {
                validateTopLine( (lastLine) - visibleLines);
            }
            else
            {
                validateTopLine(topLine + visibleLines);
            }
            drawMode = HEX_VIEW;
        }
        else if (currentRow < 0)
        {
            if (currentRow == -1)
            {
                validateTopLine(topLine - 1);
            }
            else if (cursorPos == 0)
            {
                validateTopLine(0);
            }
            else
            {
                validateTopLine(topLine - visibleLines);
            }
            drawMode = HEX_VIEW;
        }
        else
        {
            drawMode = MOVE_CURSOR;
        }
    }

    //Determines that new cursor position is valid and returns it.
    private int validateCursorPos(int pos)
    {
        // The result is clamped to 0..length-1; an empty buffer gives -1.
        return (pos < 0)
            ? 0
            : (pos >= (buffer.length - 1))
            ? buffer.length - 1
            : pos;
    }

    //********************
    //*** Editing data ***
    //********************
    //The keyboard functions for hex mode.
    private void hexKeyPressed(KeyEvent e)
    {
        final int keyCode = e.getKeyCode();
        int newCursorPos = cursorPos;
        if (e.isActionKey())
        {
            newCursorPos = processActionKey(e, newCursorPos);
        }
        else
        {
            if (keyCode == KeyEvent.VK_DELETE)
            {
                deleteRange();
            }
            else if (keyCode == KeyEvent.VK_BACK_SPACE)
            {
                // nothing to delete before the first position
                if (editMode != VIEW_MODE && (cursorPos > 0 || rangeEnd - rangeStart != 0))
                {
                    if (rangeEnd - rangeStart == 0) //only 1 char selected, act like a backspace
                    {
                        final int i = cursorPos - 1;
                        cursorPos = i;
                        rangeEnd = i;
                        rangeStart = i;
                    }
                    deleteRange();
                    newCursorPos = cursorPos;
                }
            }
            else if (editMode != VIEW_MODE)
            {
                editBuffer(e);
                newCursorPos = cursorPos;
                moveCursor(cursorPos); //movecursor calls validateCursorPos
            }
        }
        if (newCursorPos != cursorPos)
        {
            moveCursor(newCursorPos); //movecursor calls validateCursorPos
            setRange(cursorPos);
        }
    }

    private int processActionKey(KeyEvent e, int newCursorPos)
    {
        final int keyCode = e.getKeyCode();
        switch (keyCode)
        {
            case KeyEvent.VK_PAGE_UP:
                newCursorPos -= (visibleLines) * 16;
                break;
            case KeyEvent.VK_PAGE_DOWN:
                newCursorPos += (visibleLines) * 16;
                break;
            case KeyEvent.VK_END:
                // End goes to the last column of the current 16-byte row, e.g. cursor 37 becomes
                // 37 + (15 - 5) = 47; with Ctrl it goes to the last byte.
                newCursorPos = (e.isControlDown())
                    ? buffer.length - 1
                    : newCursorPos + (15 - cursorPos % 16);
                break;
            case KeyEvent.VK_HOME:
                newCursorPos = (e.isControlDown())
                    ? 0
                    : newCursorPos - (cursorPos % 16);
                break;
            case KeyEvent.VK_LEFT:
                newCursorPos--;
                break;
            case KeyEvent.VK_RIGHT:
                newCursorPos++;
                break;
            case KeyEvent.VK_INSERT:
                insertEnabled = !insertEnabled;
                break;
            case KeyEvent.VK_DOWN:
                newCursorPos = cursorPos + 16;
                break;
            case KeyEvent.VK_UP:
                newCursorPos = cursorPos - 16;
                break;
        }
        return newCursorPos;
    }

    //Editing mode for hex and ascii data.
    private void editBuffer(KeyEvent key)
    {
        byte b;
        byte highNibble;
        byte lowNibble;
        byte[] charSet;
        // An empty buffer gets one zero byte so that there is a cell to overwrite or insert
        // beside.
        if (buffer.length == 0)
        {
            buffer = new byte[1];
            charProps = new byte[1];
            cursorPos = 0;
        }
        switch (editMode)
        {
            case HEX_1_MODE: //editing a hex pair, modifies first hex value
                highNibble = HexString.validHexChar(key.getKeyCode());
                if (highNibble >= 0)
                {
                    // The high nibble goes into the top four bits and the low four stay zero, so
                    // the second digit can OR into them.
                    highNibble <<= 4;
                    if (insertEnabled)
                    {
                        final byte[] inserted = {
                            highNibble};
                        insertRange(inserted, cursorPos);
                        // The cursor moves back after the insert so that HEX_2_MODE adds the low
                        // nibble into the byte just inserted.
                        cursorPos--;
                    }
                    else
                    {
                        buffer[cursorPos] = highNibble;
                    }
                    editMode = HEX_2_MODE;
                }
                break;
            case HEX_2_MODE: //edit second hex digit
                lowNibble = HexString.validHexChar(key.getKeyCode());
                if (lowNibble >= 0)
                {
                    buffer[cursorPos] |= lowNibble;
                    setCharProp(cursorPos);
                    editMode = HEX_1_MODE;
                    cursorPos++;
                }
                break;
            case ASCII_MODE:
                // Key chars that cast to zero or a negative byte, that is above 0x7F or undefined,
                // are ignored.
                b = (byte) key.getKeyChar();
                if (b > 0)
                {
                    if (insertEnabled) // insert the char to the cursor position
                    {
                        charSet = new byte[1];
                        charSet[0] = b;
                        insertRange(charSet, cursorPos);
                        setCharProp(cursorPos); // deal with pi and ctrl props for the char added
                    }
                    else
                    {
                        buffer[cursorPos] = b;
                        setCharProp(cursorPos++);
                    }
                }
                break;
        }
    }

    //****************
    //*** Scrolling ***
    //****************
    //Updates the status fields for the current view.
    private void updateStatus()
    {
        if (drawMode == TEXT_VIEW)
        {
            int lastShown = topLine + visibleLines;
            if (lastShown > lastLine + 1)
            {
                lastShown = lastLine + 1;
            }
            lblPanlStat[0].setText(resources.getLabel("total") + ": " + (lastLine + 1));
            lblPanlStat[1].setText(resources.getLabel("first") + ": " + (topLine + 1));
            lblPanlStat[2].setText(resources.getLabel("last") + ": " + lastShown);
            lblPanlStat[3].setText(resources.getLabel("textmode"));
            lblPanlStat[4].setText("");
            lblPanlStat[5].setText("");
        }
        else
        {
            lblPanlStat[0].setText(resources.getLabel("length") + ": " + buffer.length);
            lblPanlStat[1].setText(resources.getLabel("row") + ": " + ( (cursorPos / 16) + 1));
            lblPanlStat[2].setText(resources.getLabel("column") + ": " + ( (cursorPos % 16) + 1));
            String help = (editMode == VIEW_MODE)
                ? resources.getLabel("viewmode")
                : (editMode == ASCII_MODE)
                ? resources.getLabel("asciiedit")
                : resources.getLabel("hexedit");
            lblPanlStat[3].setText(help);
            lblPanlStat[4].setText( (insertEnabled)
                                   ? resources.getLabel("insert")
                                   : resources.getLabel("overwrite"));
            help = "";
            if (buffer.length > 0)
            {
                // The PI flag takes priority over the control-code name in the last status field.
                if ( (charProps[cursorPos] & PI_MASK) > 0)
                {
                    help = resources.getLabel("piset");
                }
                else if ( (buffer[cursorPos] & 0xFF) < ' ')
                {
                    help = ConvertTables.ctrlCodes[buffer[cursorPos]];
                }
            }
            lblPanlStat[5].setText(help);
        }
    }

    //Determines if the topLine that is passed in is an appropriate value. If not it adjusts it
    //appropreitely.
    private boolean validateTopLine(int newTop)
    {
        boolean changed = false;
        // The top line is clamped to 0..lastLine - visibleLines + 1, so that the last page stays
        // full when there are enough lines.
        if (newTop < 0)
        {
            newTop = 0;
        }
        else if (newTop > lastLine - visibleLines + 1)
        {
            newTop = lastLine - visibleLines + 1;
            if (newTop < 0)
            {
                newTop = 0;
            }
        }
        if (topLine != newTop)
        {
            topLine = newTop;
            changed = true;
            verticalScrollbar.setValue(topLine);
        }
        return changed;
    }

    //Allows user to move left or right in the text area to see more characters.
    private boolean validateLeftMostChar(int newLeft)
    {
        boolean changed = false;
        // The left edge is kept so that the longest line's end still fills the view.
        int maxLeft = longestLine - horizontalScrollbar.getVisibleAmount();
        if (maxLeft < 0)
        {
            maxLeft = 0;
        }
        if (newLeft < 0)
        {
            newLeft = 0;
        }
        else if (newLeft > maxLeft)
        {
            newLeft = maxLeft;
        }
        if (leftMostChar != newLeft)
        {
            leftMostChar = newLeft;
            changed = true;
            fullRepaint = true;
            horizontalScrollbar.setValue(leftMostChar);
        }
        return changed;
    }

    //***********************
    //*** Movement in text mode ***
    //*************************-
    //Processes the input keystrokes in text mode.
    private void txtKeyPressed(KeyEvent e)
    {
        boolean test = false;
        final int key = e.getKeyCode();
        int newTopLine = topLine;
        int newLeftMostChar = leftMostChar;
        switch (key)
        {
            case KeyEvent.VK_TAB:
                if (searchString.length() > 0)
                {
                    if (e.isShiftDown())
                    {
                        findPrev();
                    }
                    else
                    {
                        findNext();
                    }
                }
                break;
            case KeyEvent.VK_PAGE_UP:
                newTopLine -= (visibleLines);
                break;
            case KeyEvent.VK_PAGE_DOWN:
                newTopLine += (visibleLines);
                break;
            case KeyEvent.VK_END:
                if (e.isControlDown())
                {
                    newTopLine = lastLine - visibleLines + 1;
                }
                else
                {
                    newLeftMostChar = longestLine;
                }
                break;
            case KeyEvent.VK_HOME:
                if (e.isControlDown())
                {
                    newTopLine = 0;
                }
                else
                {
                    newLeftMostChar = 0;
                }
                break;
            case KeyEvent.VK_LEFT:
                newLeftMostChar--;
                break;
            case KeyEvent.VK_RIGHT:
                newLeftMostChar++;
                break;
            case KeyEvent.VK_DOWN:
                newTopLine++;
                break;
            case KeyEvent.VK_UP:
                newTopLine--;
                break;
        }
        if ( (newTopLine != topLine &&
              validateTopLine(newTopLine)) ||
            (newLeftMostChar != leftMostChar &&
             validateLeftMostChar(newLeftMostChar)))
        {
            repaint();
        }
    }


    private void deleteRange()
    {
        // The static processing flag blocks re-entry while a delete or insert is running.
        if (editMode != VIEW_MODE && !processing)
        {
            processing = true;
            // The range is inclusive at both ends, so a single selected byte (rangeStart ==
            // rangeEnd) removes one byte; an empty result drops both arrays to length zero.
            final int newLen = buffer.length - (rangeEnd - rangeStart + 1);
            if (newLen > 0)
            {
                final int endCount = buffer.length - 1 - (rangeEnd + 1);
                // The bytes before and after the range are copied as they are, so the result
                // keeps buffer.length - (rangeEnd - rangeStart + 1) bytes.
                final int tailLen = buffer.length - (rangeEnd + 1);
                byte[] kept = new byte[newLen];
                System.arraycopy(buffer, 0, kept, 0, rangeStart);
                System.arraycopy(buffer, rangeEnd + 1, kept, rangeStart, tailLen);
                buffer = kept;

                // charProps is cut the same way as buffer, so both arrays stay the same length.
                kept = new byte[newLen];
                System.arraycopy(charProps, 0, kept, 0, rangeStart);
                System.arraycopy(charProps, rangeEnd + 1, kept, rangeStart, tailLen);
                charProps = kept;
            }
            else
            {
                buffer = new byte[0];
                charProps = new byte[0];
            }
            bufferSizeChanged();
            saveNeeded = true;
            // After a delete the selection collapses onto the cursor, so isInsideRange reports
            // false until a new range is set.
            rangeStart = rangeEnd = cursorPos;
            processing = false;
        }
    }

    //Inserts data into the current buffer. This method will not account for data that extends past
    //MAX_BUFFER_SIZE. It will only insert the data that there is room for.
    private int insertRange(byte[] b, int pos)
    {
        processing = true;
        if ( (buffer.length + b.length) > MAX_BUFFER_SIZE)
        {
            final int spaceLeft = MAX_BUFFER_SIZE - buffer.length;
            if (spaceLeft <= 0) //nothing can be inserted without exceeding the buffer limits
            {
                processing = false;
                return 0;
            }
            // Input is cut to the space left under MAX_BUFFER_SIZE; the returned count is the
            // length after that cut.
            b = Arrays.copyOf(b, spaceLeft);
        }
        if (b.length > 0)
        {
            final int endOfRange = pos + b.length;
            // The bytes are joined by copying; charProps gets new cells at the same place so that
            // they line up with the inserted bytes before they are reset below.
            final byte[] joined = new byte[buffer.length + b.length];
            System.arraycopy(buffer, 0, joined, 0, pos);
            System.arraycopy(b, 0, joined, pos, b.length);
            System.arraycopy(buffer, pos, joined, endOfRange, buffer.length - pos);
            buffer = joined;

            final byte[] props = new byte[charProps.length + b.length];
            System.arraycopy(charProps, 0, props, 0, pos);
            System.arraycopy(charProps, pos, props, endOfRange, charProps.length - pos);
            charProps = props;

            // Each inserted cell is cleared (PI off) and then only the control bit is set from
            // the new byte.
            for (int i = pos; i < endOfRange; i++)
            {
                charProps[i] = 0;
                setCharProp(i);
            }
            // In text view the caller re-runs initTextMode instead, so the hex line count and
            // cursor are left alone here.
            if (drawMode != TEXT_VIEW) //this methods also updates the position parameters for the
            {
                //buffer
                bufferSizeChanged();
                prevPos = cursorPos;
                // The cursor moves to the byte after the first inserted one, kept inside the
                // buffer; HEX_1_MODE undoes that step right after the call so that the low nibble
                // lands on the inserted byte.
                cursorPos = Math.min(pos + 1, buffer.length - 1);
            }
        }
        saveNeeded = true;
        processing = false;
        return b.length;
    }

    private void bufferSizeChanged()
    {
        // Hex line count comes from 16 bytes per row; e.g. 40 bytes gives lastLine 2.
        lastLine = buffer.length / 16;
        verticalScrollbar.setMaximum(lastLine + 1);
        fullRepaint = true;
        cursorPos = validateCursorPos(cursorPos);
        repaint();
    }

    //**********************
    //*** Mouse Handling ***
    //**********************
    private int translateMousePos(Point mousePos)
    {
        // Clicks map to a 16-byte row and a column; clicks in the ASCII tail switch editing to
        // ASCII, other clicks to hex.
        final int row = mousePos.y / fontHeight;
        int col;
        if (editMode != VIEW_MODE)
        {
            editMode = HEX_1_MODE;
        }

        crsrHex = Color.yellow;
        crsrAscii = Color.white;

        if (mousePos.x < hexXOffset)
        {
            col = 0;
        }
        else if (mousePos.x > tailXOffset)
        {
            col = (mousePos.x - tailXOffset) / fontWidth;
            if (editMode != VIEW_MODE)
            {
                editMode = ASCII_MODE;
            }
            crsrHex = Color.white;
            crsrAscii = Color.yellow;
        }
        else
        {
            // A click in the gap just before the tail is moved back one cell, so that it picks
            // byte 15, not a sixteenth column.
            if (mousePos.x > tailXOffset - fontWidth)
            {
                mousePos.x -= fontWidth;
            }
            col = (mousePos.x - hexXOffset) / widthHexCrsr;
        }
        return ( (topLine + row) * 16) + col;
    }

    /**
     * Scrollbar values are taken directly as the top line or left column, with no validation.
     */
    public void adjustmentValueChanged(AdjustmentEvent e)
    {
        if (drawMode == TEXT_VIEW)
        {
            if (e.getSource() == verticalScrollbar)
            {
                topLine = e.getValue();
            }
            else
            {
                leftMostChar = e.getValue();
                fullRepaint = true;
            }
        }
        else
        {
            topLine = e.getValue();
        }
        repaint();
    }
}
