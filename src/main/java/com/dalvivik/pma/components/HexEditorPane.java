package com.dalvivik.pma.components;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Caret;
import javax.swing.text.DefaultCaret;
import javax.swing.text.DefaultEditorKit;
import javax.swing.text.DefaultHighlighter;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.Highlighter;
import javax.swing.text.JTextComponent;
import javax.swing.text.LayeredHighlighter;
import javax.swing.text.Position;
import javax.swing.text.Segment;
import javax.swing.text.Utilities;
import javax.swing.text.View;
import javax.swing.text.ViewFactory;
import javax.swing.undo.UndoableEdit;

import com.dalvivik.pma.util.HexUtil;
import com.dalvivik.pma.util.MessageBundle;

public class HexEditorPane extends JEditorPane implements UndoableEditListener {

    /**
     * A single MessageBundle is shared by all panes.
     */
    public static MessageBundle bundle = new MessageBundle('e', "com.dalvivik.pma.resources.PpmEditorPane");

    // privates
    private JPopupMenu popupMenu;
    private Segment segment = new Segment();
    private SearchPanel settings = new SearchPanel();
    private int undoLimit = 500;
    private Vector undoEdits = new Vector(undoLimit);
    private boolean selectionFound = false;
    protected Highlighter.Highlight currentMatch = null;
    // register for text-match selections
    protected LayeredHighlighter highlighter = new DefaultHighlighter();
    // and painter
    protected Highlighter.HighlightPainter matchPainter = new DefaultHighlighter.DefaultHighlightPainter(new Color(Math.min(255, getSelectionColor().getRed() + 30), Math.min(255, getSelectionColor().getGreen() + 30), Math.min(255, getSelectionColor().getBlue() + 30)));

    private FontMetrics metrics;

    private boolean modified = false;

    private boolean insertMode = true;

    // true if the highlights must be recomputed before the next search
    private boolean highlightsDirty = true;

    private boolean popupEnabled = false;

    // register font/color options
    protected static Font[] fonts = new Font[]
            {new Font("Courier", Font.PLAIN, 14),
                    new Font("Courier", Font.BOLD, 14),
		            new Font("Courier", Font.ITALIC, 14),
                    new Font("Courier", Font.ITALIC | Font.BOLD, 14)};
    protected static Color[] colors = new Color[]{Color.blue, Color.magenta, Color.red, new Color(0, 100, 0)};
    public static final int MAX_LENGTH = 1024 * 1024;

    public static final int MODE_NORMAL = 0;
    public static final int MODE_DOT = 1;
    public static final int MODE_MNEMONIC = 2;
    public static final int MODE_HEX = 3;

    public static final short NIBBLE_HIGH = 0x00;
    public static final short NIBBLE_LOW = 0x01;
    public static final short NIBBLE_NONE = 0x02;

    private int bytesPerRow = 16;
    protected int selStart;
    protected int selEnd;

    // one of the above render modes
    private int mode = MODE_NORMAL;

    // nibble under the caret in hex mode
    private int nibble = NIBBLE_NONE;

    private String filler = "................................................................";
    private char[] charCache = new char[256];

    private JFrame frame = null;

    public HexEditorPane(JFrame frame) {
        this();
        this.frame = frame;
    }

    public HexEditorPane() {
        super();
        Font font = new Font("Monospaced", Font.PLAIN, 12);
        setFont(font);
        setEditorKit(new HexEditorKit(this));
        setCaret(new HexCaret(this));
        highlighter.install(this);
        // load all general actions
        AbstractAction actions[] = new AbstractAction[]{
                new HexEditorPane.EditorAction(this, "normal"),
                new HexEditorPane.EditorAction(this, "dot"),
                new HexEditorPane.EditorAction(this, "mnemonic"),
                new HexEditorPane.EditorAction(this, "hex"),
                new HexEditorPane.EditorAction(this, "find"),
                new HexEditorPane.EditorAction(this, "next"),
                new HexEditorPane.EditorAction(this, "previous"),
                new HexEditorPane.EditorAction(this, "jcbEbcdic")};
        for (int i = 0; i < actions.length; i++) {
            // Actions are registered in the shared static bundle by name, so every new pane
            // re-registers them and the last pane created owns the names.
            bundle.putAction(actions[i].getValue(Action.NAME), actions[i]);
        }
        // initialize popup menu
        popupMenu = bundle.buildPopupMenu("menubarPopUp");
        Action nextAction = bundle.getAction("next");
        // next/previous start disabled until a find has been confirmed.
        nextAction.setEnabled(false);
        Action prevAction = bundle.getAction("previous");
        prevAction.setEnabled(false);
        //Setup for undo/redo feature. 
        getDocument().addUndoableEditListener(this);
        getDocument().addDocumentListener(new DocumentListener() {
            public void insertUpdate(DocumentEvent e) {
                markChanged();
            }

            public void removeUpdate(DocumentEvent e) {
                markChanged();
            }

            public void changedUpdate(DocumentEvent e) {
                markChanged();
            }

            private void markChanged() {
                modified = true;
                // Any change marks the highlights stale, so the next findMatch rescans.
                // existing matches are stale now
                highlightsDirty = true;
            }
        });
    }

    public void paint(Graphics g) {
        Rectangle clipRect = g.getClipBounds();
        g.setColor(getBackground());
        // The clip area is cleared first because the root view paints only glyphs, not a
        // background.
        g.fillRect(clipRect.x, clipRect.y, clipRect.width, clipRect.height);
        super.paint(g);
    }

    /**
     * Fire popup menu for returning AWT events
     */
    public void processMouseEvent(MouseEvent event) {
        switch (event.getID()) {
            case MouseEvent.MOUSE_CLICKED:
            case MouseEvent.MOUSE_RELEASED:
            case MouseEvent.MOUSE_PRESSED:
                // The pressed, released and clicked cases fall through to default. The popup
                // trigger differs by platform, so all three are checked.
                if (event.isPopupTrigger() && popupEnabled) {
                    // fire menu
                    popupMenu.show(this, event.getX(), event.getY());
                    event.consume();
                }
            default:
                break;
        }
        if (!event.isConsumed()) {
            super.processMouseEvent(event);
        }
    }

    public void processFocusEvent(FocusEvent event) {
        switch (event.getID()) {
            case FocusEvent.FOCUS_GAINED:
                break;
            case FocusEvent.FOCUS_LOST:
                // While the popup menu is open, the focus loss is re-issued as temporary so the
                // current match survives. A real focus loss drops currentMatch.
                if (popupMenu.isVisible()) {
                    // fake transfer of the focus to
                    // support popup- component from losing focus
                    event = new FocusEvent((Component) event.getSource(),
                            event.getID(), true);
                } else {
                    // stop highlighting when focus goes away
                    currentMatch = null;
                }
                break;
        }
        super.processFocusEvent(event);
    }

    public void setPopupEnabled(boolean state) {
        this.popupEnabled = state;
    }

    /**
     * @return true if the document changed since the flag was last cleared.
     */
    public boolean isModified() {
        return modified;
    }

    public void setModified(boolean isModified) {
        modified = isModified;
        if (!modified) {
            // Clearing the modified flag also drops the undo history, so undo cannot step back
            // past a save or load point.
            undoEdits.removeAllElements();
        }
    }

    
    // accumulate any modification done to the document.
    public void undoableEditHappened(UndoableEditEvent e) {
        undoEdits.addElement(e.getEdit());
        // Undo history is capped at undoLimit entries. The oldest is dropped first.
        if (undoEdits.size() > undoLimit) {
            undoEdits.removeElementAt(0);
        }
    }

    /**
     * Handles undo, find and the hex nibble navigation keys.
     */
    public void processComponentKeyEvent(KeyEvent event) {
        int id = event.getID();
        int keyCode = event.getKeyCode();
        char keyChar = event.getKeyChar();
        if (id == KeyEvent.KEY_PRESSED) {
            if (event.isControlDown()) {
                if (keyCode == KeyEvent.VK_Z) {
                    if (undoEdits.size() > 0) {
                        UndoableEdit ue = (UndoableEdit) undoEdits.lastElement();
                        if (ue.canUndo()) {
                            ue.undo();
                        }
                        // The edit is discarded even if it could not be undone. There is no redo
                        // list, so an undone edit is gone.
                        undoEdits.removeElement(ue);
                    }
                    event.consume();
                } else if (keyCode == KeyEvent.VK_F) { // show find panel
                    showFind();
                    // swallow keystroke
                    event.consume();
                }
            }
        } else if (id == KeyEvent.KEY_RELEASED) {
            switch (keyCode) {
                // jump to prev/next result
                case KeyEvent.VK_F3:
                    if (settings.isBackward()) {
                        findPrevious();
                    } else {
                        findNext();
                    }
                    // ensure the caret blinks...
                    requestFocus();
                    // swallow event
                    event.consume();
                    break;
                // toggle insert.overwrite mode
                case KeyEvent.VK_INSERT:
                    insertMode = !insertMode;
                    break;
                default:
                    break;
            }
        }
        // hex mode: tab toggles the text column, arrows step through nibbles
        if (mode == MODE_HEX) {
            if ((keyCode == KeyEvent.VK_TAB) ||
                    (keyChar == KeyEvent.VK_TAB)) {
                if (id == KeyEvent.KEY_PRESSED) {
                    // Tab switches between the text column (NIBBLE_NONE) and the hex column
                    // (starting at the high nibble).
                    nibble = nibble == NIBBLE_NONE ? NIBBLE_HIGH : NIBBLE_NONE;
                    // trigger caret redraw
                    nudgeCaret();
                }
                // Tab is swallowed only when the component manages focus itself. Otherwise focus
                // traversal still sees it.
                if (isManagingFocus()) {
                    event.consume();
                }
            } else {
                // arrow keys step between the high and low nibble; the caret
                // only moves when the step crosses a byte boundary
                if (id == KeyEvent.KEY_PRESSED) {
                    // The label lets every nibble case leave the outer switch at once. The event
                    // is consumed only when the step stays inside the current byte, so the default
                    // caret movement runs only when crossing a byte.
                    swallow:
                    switch (keyCode) {
                        case KeyEvent.VK_LEFT:
                            switch (nibble) {
                                case NIBBLE_HIGH:
                                    // Left from a high nibble lands on the low nibble of the
                                    // previous byte. The event is not consumed, so the caret moves
                                    // back one char.
                                    nibble = NIBBLE_LOW;
                                    break swallow;
                                case NIBBLE_LOW:
                                    // Left from a low nibble stays on the same byte, so the caret
                                    // movement is suppressed.
                                    nibble = NIBBLE_HIGH;
                                    event.consume();
                                    break swallow;
                                case NIBBLE_NONE:
                                    break swallow;
                            }
                            break;
                        case KeyEvent.VK_RIGHT:
                            switch (nibble) {
                                case NIBBLE_HIGH:
                                    // Right from the high nibble stays on the same byte.
                                    nibble = NIBBLE_LOW;
                                    event.consume();
                                    break swallow;
                                case NIBBLE_LOW:
                                    // Right from the low nibble passes the key on, so the caret
                                    // moves to the next byte's high nibble.
                                    nibble = NIBBLE_HIGH;
                                    break swallow;
                                case NIBBLE_NONE:
                                    break swallow;
                            }
                            break;
                    }
                    // this might trigger a layout of the caret
                    revalidate();
                }
            }
        }
        if (!event.isConsumed()) {
            super.processComponentKeyEvent(event);
        }
    }

    /**
     * Moves the dot one step forward and back so the caret fires a change and repaints after a
     * nibble switch. The forward step is clamped to the document length, so at the very end it is
     * a no-op move.
     */
    private void nudgeCaret() {
        Caret cs = getCaret();
        int offset = cs.getDot();
        cs.setDot(Math.min(offset + 1, getDocument().getLength()));
        cs.setDot(offset);
    }

    public void replaceSelection(String content) {
        // Only a single typed char with no selection ahead of the caret goes through nibble
        // handling. Pastes and replacements of a selection use the normal path.
        if ((content.length() == 1) && (getCaret().getDot() == getSelectionStart())) {
            if (insertMode) {
                // insert mode
                insertHexDigit(content);
            } else {
                // overwrite mode
                overwriteHexDigit(content);
            }
        } else {
            super.replaceSelection(content);
        }
    }

    /**
     * Parses the given character to an int and enters it at caret location.
     */
    private void insertHexDigit(String chunkIn) {
        // That's the chunk the user typed in
        if (nibble != NIBBLE_NONE) {
            String ui = "0123456789ABCDEF";
            int nibbleValue = ui.indexOf(chunkIn.toUpperCase(), 0);
            if (nibbleValue != -1) {
                Caret cs = getCaret();
                if (nibble == NIBBLE_LOW) {
                    int offset = cs.getDot();
                    setSelectionStart(offset);
                    setSelectionEnd(++offset);
                    String selText = getSelectedText();
                    char originalCharacter = (selText == null) ? 0 : selText.charAt(0);
                    // The low nibble replaces the bottom four bits and keeps the top four of the
                    // existing char. For example, an existing 0xA0 with '5' typed becomes 0xA5. A
                    // missing char (end of document) counts as 0.
                    char newChar = (char) ((originalCharacter & 0xf0) + nibbleValue);
                    chunkIn = new StringBuffer().append("").append(newChar).toString();
                    nibble = NIBBLE_HIGH;
                    super.replaceSelection(chunkIn);
                    // offset was pre-incremented at the selection above, so the caret moves on to
                    // the byte after the one just completed.
                    cs.setDot(offset);
                } else {
                    // In insert mode a high-nibble digit always inserts a new char whose low
                    // nibble is zero. For example, typing 'A' inserts 0xA0.
                    char newChar = (char) (nibbleValue << 4);
                    chunkIn = new StringBuffer().append("").append(newChar).toString();
                    nibble = NIBBLE_LOW;
                    super.replaceSelection(chunkIn);
                    // keep the caret on the new byte for its low nibble
                    cs.setDot(cs.getDot() - 1);
                }
            }
        } else {
            super.replaceSelection(chunkIn);
        }
    }

    /**
     * Parses the given character to an int and enters it at caret location.
     */
    private void overwriteHexDigit(String chunkIn) {
        // That's the chunk the user typed in
        Caret cs = getCaret();
        int offset = cs.getDot();
        if (nibble != NIBBLE_NONE) {
            String ui = "0123456789ABCDEF";
            int nibbleValue = ui.indexOf(chunkIn.toUpperCase(), 0);
            if (nibbleValue != -1) {
                select(offset, offset + 1);
                String selText = getSelectedText();
                char originalCharacter = (selText == null) ? 0 : selText.charAt(0);
                if (nibble == NIBBLE_LOW) {
                    // The low-nibble overwrite keeps the high bits. Unlike the high-nibble branch,
                    // the caret is left where replaceSelection puts it, which is after the byte.
                    char newChar = (char) ((originalCharacter & 0xf0) + nibbleValue);
                    chunkIn = new StringBuffer().append("").append(newChar).toString();
                    nibble = NIBBLE_HIGH;
                    super.replaceSelection(chunkIn);
                } else {
                    // In overwrite mode the high nibble keeps the existing low nibble. For
                    // example, 0x3C with '7' typed becomes 0x7C.
                    char newChar = (char) ((nibbleValue << 4) + (originalCharacter & 0x0f));
                    chunkIn = new StringBuffer().append("").append(newChar).toString();
                    nibble = NIBBLE_LOW;
                    super.replaceSelection(chunkIn);
                    // stay on this byte for the low nibble
                    cs.setDot(offset);
                }
            }
        } else {
            // Overwrite the next character...
            if (getCharAtCaret() != '\n') select(offset, offset + 1);
            super.replaceSelection(chunkIn);
        }
    }

    /**
     * Switches the render mode and resets the nibble position.
     */
    public void setMode(int mode) {
        if (this.mode != mode) {
            // A mode change drops nibble positioning, so hex editing starts again in the text
            // column.
            this.nibble = NIBBLE_NONE;
            this.mode = mode;
            revalidate();
            repaint();
        }
    }

    public void selectMode(int mode) {
        setMode(mode);
    }

    public int getNibble() {
        return nibble;
    }

    public String getModeLabel() {
        String state = "";
        if (isEditable()) {
            state = insertMode ? bundle.getLabel("insert") : bundle.getLabel("overwrite");
        } else {
            state = bundle.getLabel("readOnly");
        }
        return state;
    }

    public boolean isInsertMode() {
        return insertMode;
    }

    public char getCharAtCaret() {
        char result = 0;
        try {
            // Reading past the end throws, so a caret at the document end reports a space.
            result = getText(getCaret().getDot(), 1).charAt(0);
        } catch (BadLocationException ex) {
            result = ' ';
        }
        return result;
    }

    public int getMode() {
        return mode;
    }

    /**
     * Returns any additional information for components state
     * (ie: selection..)
     */
    public String toString() {
        String result = "";
        Document doc = getDocument();
        int selStart = getSelectionStart();
        int selEnd = getSelectionEnd();
        int selLength = selEnd - selStart;
        result += "Total: " + doc.getLength();
        result += " - Pos: " + getCaretPosition();
        result += " - Selection: " + (selLength > 0 ? (selStart + ".." + selEnd + " - Length: ") : "") + selLength;
        return result;
    }

    /**
     * Setup the searvh buffer.
     */
    public void setSearchOptions(String uiSearch, boolean ignoreCase, boolean backward) {
        settings.setBackward(backward);
        settings.setText(uiSearch);
        settings.setIgnoreCase(ignoreCase);
        highlightMatches();
    }

    public void updateSearch(String uiSearch, boolean ignoreCase) {
        setSearchOptions(uiSearch, ignoreCase, settings.isBackward());
    }

    public void applySearchText(String uiSearch) {
        updateSearch(uiSearch, settings.isIgnoreCase());
    }

    /**
     * Looks for the first occurrence from the document start
     */
    public boolean findFirst() {
        return findMatch(0, false);
    }

    /**
     * Searches backward from the document end
     */
    public boolean findLast() {
        return findMatch(getDocument().getLength(), true);
    }

    /**
     * Searches for the nextz match starting at current caret position
     */
    public boolean findNext() {
        return findMatch(getCaret().getDot(), false);
    }

    /**
     * Searches for the next match before current caret position
     */
    public boolean findPrevious() {
        return findMatch(getCaret().getDot(), true);
    }

    /**
     * Execute find just in the search direction requested
     */
    public boolean findInDirection() {
        if (settings.isBackward()) {
            return findPrevious();
        } else {
            return findNext();
        }
    }

    public int getDocumentLength() {
        Document doc = getDocument();
        return doc.getLength();
    }

    public int getTextLength() {
        return getDocumentLength();
    }

    /**
     * Returns the caret's location as a 0-based column (x) and line (y)
     */
    public Point getCaretLocation() {
        Point loc = new Point(0, 0);
        Caret cs = getCaret();
        int position = cs.getDot();
        if (mode == MODE_HEX) {
            // In hex mode the location is derived from the byte offset. For example, offset 37
            // with 16 bytes per row is line 2, column 5.
            loc.y = position / bytesPerRow; // line
            loc.x = position % bytesPerRow; // caretX
        } else {
            // get root element
            Element root = getDocument().getDefaultRootElement();
            // get text line index
            loc.y = root.getElementIndex(position);
            // column = offset - line start
            loc.x = position - root.getElement(loc.y).getStartOffset();
        }
        return loc;
    }

    /**
     * main 'find' action handler
     */
    public boolean showFind() {
        boolean matchFound = false;
        Caret cs = getCaret();
        int start = cs.getDot();
        int end = cs.getMark();
        int sh = currentMatch == null ? -1 : currentMatch.getStartOffset();
        int eh = currentMatch == null ? -1 : currentMatch.getEndOffset();
        try {
            // If dot and mark end on different rows the search is limited to the selection. On the
            // same row it covers the whole document.
            int startRow = Utilities.getRowEnd(this, start);
            int endRow = Utilities.getRowEnd(this, end);
            boolean isRowSelection = startRow != endRow;
            settings.setGlobalScope(!isRowSelection);
        } catch (BadLocationException ex) {
            System.out.println(ex);
        }
        // show the search dialog
        if (settings.showDialog(frame)) {
            highlightMatches();
            matchFound = true;
            // reset caret position
            setCaretPosition(start);
            if (settings.isBackward()) {
                if (settings.isEntireScope()) {
                    findLast();
                } else {
                    findPrevious();
                }
            } else {
                if (settings.isEntireScope()) {
                    findFirst();
                } else {
                    findNext();
                }
            }
        } else {
            highlighter.removeAllHighlights();
        }
        // next/previous in the popup become usable only after a successful dialog and are disabled
        // again on cancel.
        Action nextAction = MessageBundle.getPopupAction(popupMenu, "next");
        nextAction.setEnabled(matchFound);
        Action prevAction = MessageBundle.getPopupAction(popupMenu, "previous");
        prevAction.setEnabled(matchFound);
        return matchFound;
    }

    /**
     * Sets the search text and refreshes the highlights.
     */
    protected void setSearchText(String text) {
        settings.setText(text);
        highlightMatches();
    }

    protected void setSearchPattern(String matchPattern, boolean ic) {
        settings.setText(matchPattern);
        settings.setIgnoreCase(ic);
        highlightMatches();
    }

    /**
     * Highlight all matches....
     */
    protected void highlightMatches() {
        try {
            highlighter.removeAllHighlights();
            char[] pattern = settings.getText().toCharArray();
            // An empty search text leaves no highlights, and findMatch then reports "not found".
            if (pattern.length <= 0) {
                return;
            }
            Document doc = getDocument();
            int docLen = doc.getLength();
            Segment patternSegment = new Segment();
            boolean isIgnoreCase = settings.isIgnoreCase();
            boolean isGlobal = settings.isGlobal();
            int startPos = isGlobal ? 0 : getSelectionStart();
            // In global scope the last candidate start is docLen - pattern.length, so every
            // getText stays inside the document. For example, docLen 10 with a 3-char pattern
            // tests starts 0 through 7. Otherwise the current selection bounds are used.
            int endPos = isGlobal ? docLen - pattern.length : getSelectionEnd() - pattern.length;
            while (startPos <= endPos) {
                // compare the pattern against the text at startPos
                boolean found = true;
                doc.getText(startPos, pattern.length, patternSegment);
                int patIdx = 0;
                while (found && patIdx < pattern.length) {
                    char strC = isIgnoreCase ? Character.toUpperCase(patternSegment.array[patternSegment.offset + patIdx]) : patternSegment.array[patternSegment.offset + patIdx];
                    // patIdx is advanced inside the comparison, so each iteration consumes one
                    // pattern char whether or not it matches.
                    if (strC != (isIgnoreCase ? Character.toUpperCase(pattern[patIdx++]) : pattern[patIdx++])) {
                        found = false;
                    }
                }
                // match found ? add these locations
                if (found) {
                    highlighter.addHighlight(startPos, startPos + pattern.length, matchPainter);
                    // next pos
                    startPos += pattern.length;
                } else {
                    startPos++;
                }
            }
            // This is cleared only after a full scan. An exception leaves the flag as it was, so
            // the next findMatch rescans.
            highlightsDirty = false;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    ///////////////////////////////
    //  setText
    //  setBytes
    ///////////////////////////////

    /**
     * Appends an optimized string representation from the given bytes
     */
    public int appendBytes(byte[] bytes) {
        return appendBytesRange(bytes, 0, bytes.length);
    }

    /**
     * Appends an optimized string representation from the given bytes
     *
     * @param bytes source bytes
     * @param start first byte to append
     * @param end   number of bytes to append
     */
    public int appendBytesRange(byte[] bytes, int start, int end) {
        int result = end;
        try {
            // The third argument of this String constructor is a length, not an end index.
            // ISO-8859-1 turns each byte into one char, so the document length equals the byte
            // count.
            String value = new String(bytes, start, end, "ISO8859_1");
            result = appendString(value);
        } catch (Exception ex) {
            result = 0;
        }
        return result;
    }

    /**
     * append the given value to the current document
     *
     * @return the number of characters appended, 0 on failure
     */
    public int appendString(String value) {
        int result = value.length();
        Document doc = getDocument();
        try {
            doc.insertString(doc.getLength(), value, null);
        } catch (BadLocationException ex) {
            result = 0;
        }
        return result;
    }

    public byte[] getBytes3() {
        Document doc = getDocument();
        byte[] result = new byte[doc.getLength()];
        try {
            // single-byte encoding keeps one byte per character
            String text = getText();
            // If encoding fails the zero-filled array of document length is returned instead.
            result = text.getBytes("ISO8859_1");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }

    public void setText(String s) {
        super.setText(s);
        setCaretPosition(0);
    }

    /**
     * Sets the given bytes as new text and respecting the given stride.
     * 1 = single byte
     * 2 = double byte, the second byte of each pair is used
     */
    public boolean setBytes(byte[] bytes, int stride) {
        boolean result = true;
        switch (stride) {
            case 1: {
            	try {
            		setText(new String(bytes,0,bytes.length,"ISO8859_1"));
            	} catch(java.io.UnsupportedEncodingException uee) {
            		// should never happen
            		char[] chars = new char[bytes.length];
            		// Masking with 0xFF maps each byte to char 0..255, the same mapping ISO-8859-1
            		// decoding gives.
            		for (int i = 0; i < chars.length; i++) chars[i] = (char)(bytes[i] & 0xFF);
            		setText(new String(chars));
            	}
                break;
            }
            case 2: {
                // Stride 2 keeps only the second byte of each pair. For example, 6 bytes give 3
                // chars taken from indices 1, 3 and 5. With an odd length the trailing byte is
                // dropped.
                char[] chars = new char[bytes.length / stride];
                for (int i = 0, j = 1; i < chars.length; i++, j += stride) {
                    chars[i] = (char) (bytes[j] & 0x00FF);
                }
                setText(new String(chars));
                break;
            }
            default:
                break;
        }
        // setText fires document events that set modified to true. It is reset here so freshly
        // loaded bytes count as unmodified.
        setModified(false);
        return result;
    }

    ///////////////////////////////
    //  moveCaretToEnd
    ///////////////////////////////

    /**
     * Repositions the view at document location
     */
    public void moveCaretToEnd() {
        Caret caret = getCaret();
        Document doc = getDocument();
        int length = doc.getLength();
        caret.setDot(length);
    }

    ///////////////////////////////
    //  PRIVATES
    ///////////////////////////////

    private boolean findMatch(int matchPos, boolean backSearch) {
        boolean matchFound = false;
        // renew highlights
        if (highlightsDirty) {
            highlightMatches();
        }
        // fetch matches.
        Highlighter.Highlight[] matches = highlighter.getHighlights();
        if (matches.length > 0) {
            // set focus
            requestFocus();
            // Both loops step idx past the match they test, so the chosen match is at idx + 1 when
            // searching backward and idx - 1 when searching forward.
            int idx = backSearch ? matches.length - 1 : 0;
            if (backSearch) {
                int startPos = matchPos;
                // With a selection (dot differs from mark) the dot sits at the end of the selected
                // match. Stepping back one makes startPos fall below that match's end, so the
                // current match is skipped and the one before it is found.
                if (startPos == getCaret().getDot() && startPos != getCaret().getMark()) {
                    startPos--;
                }
                // idx ends one below the match found
                while (idx >= 0 && !matchFound) {
                    int mp = idx;
                    matchFound = startPos >= matches[mp].getEndOffset();
                    idx = mp - 1;
                }
            } else {
                // idx ends one above the match found
                while (idx < matches.length && !matchFound) {
                    // The first match starting at or after the dot wins. After a select the dot is
                    // at the match end, so repeating the search moves on to the next match.
                    matchFound = matchPos <= matches[idx++].getStartOffset();
                }
            }
            // nothing found in this direction: offer to wrap around
            if (!matchFound) {
                String message = backSearch ?
                        bundle.getMessage("reachedBeginning") :
                        bundle.getMessage("reachedEnd");
                int confRes = JOptionPane.showConfirmDialog(getParent(),
                        message, bundle.getTitle("question"),
                        JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
                if (confRes == JOptionPane.YES_OPTION) {
                    // wrap around
                    currentMatch = matches[backSearch ? matches.length - 1 : 0];
                    select(currentMatch.getStartOffset(), currentMatch.getEndOffset());
                    selectionFound = true;
                } else {
                    selectionFound = false;
                    currentMatch = null;
                }
            } else {
                // select the match found
                currentMatch = matches[backSearch ? idx + 1 : idx - 1];
                select(currentMatch.getStartOffset(), currentMatch.getEndOffset());
                selectionFound = true;
            }
        } else {
            selectionFound = false;
            currentMatch = null;
            JOptionPane.showMessageDialog(getParent(),
                    bundle.getMessage("stringNotFound"),
                    bundle.getMessage("information"),
                    JOptionPane.INFORMATION_MESSAGE);
        }
        return matchFound;
    }

    //===================================================================================
    // INNER CLASSES
    //===================================================================================

    static class HexCaret extends DefaultCaret {

        private Rectangle highlightRect;
        private final HexEditorPane editor;

        public HexCaret(HexEditorPane editor) {
            this.editor = editor;
            highlightRect = this;
            setBlinkRate(500);
        }

        public void focusGained(FocusEvent e) {
            // reset the hightlight to currentMatch
            if (editor.currentMatch != null) {
                editor.select(editor.currentMatch.getStartOffset(),
                        editor.currentMatch.getEndOffset());
            }
            super.focusGained(e);
        }

        protected void fireStateChanged() {
            super.fireStateChanged();
            // selection collapsed: the found match is no longer selected
            if (getDot() == getMark()) {
                // A collapsed selection means the found match is no longer shown as selected.
                editor.selectionFound = false;
                // schedule a repaint to trigger the cancel.
                getComponent().repaint();
            }
        }

        public void paint(Graphics g) {
            if (editor.mode == HexEditorPane.MODE_HEX && isVisible()) {
                try {
                    JTextComponent comp = getComponent();
                    int dot = getDot();
                    Rectangle r = comp.getUI().modelToView(comp, dot, null);
                    int w = editor.metrics.charWidth('m');
                    // shift to the low nibble
                    r.x += editor.nibble == NIBBLE_LOW ? w : 0;
                    g.setColor(comp.getCaretColor());
                    // paint caret at caret highlight
                    g.setXORMode(comp.getBackground());
                    g.drawLine(r.x, r.y + 1, r.x, r.y + (r.height - 2));
                    // The highlight rect is widened to the two hex digits so damage() repaints the
                    // whole byte.
                    r.width = 2 * w;
                    highlightRect = r;
                } catch (BadLocationException e) {
                }
            } else {
                super.paint(g);
            }
        }

        protected synchronized void damage(Rectangle r) {
            //noinspection NonPrivateFieldAccessedInSynchronizedContext
            if ((editor.mode == HexEditorPane.MODE_HEX) &&
                    (r != null)) {
                // The damaged area is padded by 2 px on each side to cover the XOR caret line at
                // either digit.
                x = r.x - 2;
                y = r.y;
                width = highlightRect.width + 4;
                height = highlightRect.height;
                repaint();
            } else {
                super.damage(r);
            }
        }
    }

    static class EditorRootView extends View {

        private Color addressColor;
        private Color textColor;
        private Color activeColor;
        private JTextComponent textComponent;
        private Document document;
        private char[] hexBuffer;
        private Element longestLine;
        Font cachedFont;

        private final HexEditorPane editor;

        public EditorRootView(HexEditorPane editor, Element elem) {
            super(elem);
            this.editor = editor;
            addressColor = new Color(0, 100, 0);
            hexBuffer = new char[]{'0', '0', ' '};
        }

        protected final Segment getSegment() {
            return editor.segment;
        }

        public float getPreferredSpan(int axis) {
            refreshFromComponent();
            float prefAlong = -1;
            switch (axis) {
                case View.X_AXIS:
                    // cheat : estimate maxline by longest line
                    if (editor.mode == HexEditorPane.MODE_HEX) {
                        // address[10] + (hex )
                        prefAlong = (10 + 1 + (editor.bytesPerRow * 4))
                                * editor.metrics.charWidth('m');
                    } else {
                        prefAlong = getElementWidth(longestLine);
                    }
                    break;
                case View.Y_AXIS:
                    if (editor.mode == HexEditorPane.MODE_HEX) {
                        // For example, endOffset 33 gives 1 + 33/16 = 3 rows.
                        int rows = 1 + (getElement().getEndOffset() / editor.bytesPerRow);
                        prefAlong = rows * editor.metrics.getHeight();
                    } else {
                        prefAlong = getElement().getElementCount()
                                * editor.metrics.getHeight();
                    }
                    break;
                default: {
                    throw new IllegalArgumentException("Invalid axis: " + axis);
                }
            }
            return prefAlong;
        }

        public void preferenceChanged(View child, boolean width, boolean height) {
            // Dropping the cached "lineLimit" property forces it to be recomputed after a size
            // change.
            getDocument().putProperty("lineLimit", null);
            super.preferenceChanged(child, width, height);
        }

        /**
         * Updates the longest line cache and repaints the changed range.
         */
        public void insertUpdate(DocumentEvent changes, Shape a, ViewFactory f) {
            updateView(changes, a, f);
        }

        /**
         * Updates the longest line cache and repaints the changed range.
         */
        public void removeUpdate(DocumentEvent changes, Shape a, ViewFactory f) {
            updateView(changes, a, f);
        }

        /**
         * Updates the longest line cache and repaints the changed range.
         */
        public void changedUpdate(DocumentEvent changes, Shape a, ViewFactory f) {
            updateView(changes, a, f);
        }

        void updateView(DocumentEvent changes, Shape a, ViewFactory f) {
            refreshFromComponent();
            if (textComponent.isShowing()) {
                // if element structure changed, just invalidate the span
                Element elem = getElement();
                DocumentEvent.ElementChange ec = changes.getChange(elem);
                Element[] removed = ec != null ? ec.getChildrenRemoved() : null;
                Element[] added = ec != null ? ec.getChildrenAdded() : null;
                // Lines were added or removed. The longest-line cache is updated from the added
                // lines and rescanned only if the cached line itself was removed.
                if (((added != null) && (added.length > 0))
                        || ((removed != null) && (removed.length > 0))) {
                    // view structure may have changed
                    if (added != null) {
                        int max = getElementWidth(longestLine);
                        // find the longest element
                        for (int i = 0; i < added.length; i++) {
                            int current = getElementWidth(added[i]);
                            if (current > max) {
                                // we have a new longest element
                                max = current;
                                longestLine = added[i];
                            }
                        }
                    }
                    if (removed != null) {
                        // check if we have removed the longest element
                        boolean elementRemoved = false;
                        for (int i = 0; i < removed.length; i++) {
                            if (removed[i] == longestLine) {
                                elementRemoved = true;
                                break;
                            }
                        }
                        if (elementRemoved) {
                            // have to find the new longest element
                            recomputeLongestLine();
                        }
                    }
                    // width and height may both have changed
                    preferenceChanged(null, true, true);
                    // get scheduled for paint
                    textComponent.repaint();
                } else {
                    // modified text, possibly for the longest element
                    int modifedIndex = editor.mode == HexEditorPane.MODE_HEX ? changes.getOffset()
                            / editor.bytesPerRow
                            : elem.getElementIndex(changes.getOffset());
                    // In hex mode the repaint runs from the changed row down to the last row,
                    // because an insert or delete shifts every later byte.
                    int firstLine = editor.mode == HexEditorPane.MODE_HEX ? modifedIndex
                            : modifedIndex;
                    int lastLine = editor.mode == HexEditorPane.MODE_HEX ? getElement().getEndOffset()
                            / editor.bytesPerRow
                            : modifedIndex;
                    // repaint the length of the buffer
                    repaintRange(firstLine, lastLine, a, textComponent);
                    // if hex mode, we must figure out all
                    // changes
                    if (editor.mode != HexEditorPane.MODE_HEX) {
                        if (changes.getType() == DocumentEvent.EventType.INSERT) {
                            // Check to see if the line changed was the longest line
                            int max = getElementWidth(longestLine);
                            Element longerMatch = elem.getElement(firstLine);
                            if (longerMatch == longestLine) {
                                // we know this is the longest line, but we want to recompute
                                // it since it has changed
                                preferenceChanged(null, true, false);
                            } else if (getElementWidth(longerMatch) > max) {
                                // longest line is now this line because it is longer
                                longestLine = longerMatch;
                                preferenceChanged(null, true, false);
                            }
                        } else if (changes.getType() == DocumentEvent.EventType.REMOVE) {
                            // check to see if the longest line was removed, and if so find
                            // the new longest line.  we don't care what line was removed
                            // or what the new line is.
                            Element longerMatch = elem.getElement(firstLine);
                            if (longerMatch == longestLine) {
                                recomputeLongestLine();
                                preferenceChanged(null, true, false);
                            }
                        }
                    } else { // modified Hex Data Model
                        // width and height may both have changed
                        preferenceChanged(null, true, true);
                        // get scheduled for paint
                        textComponent.repaint();
                    }
                }
            } else {
                recomputeLongestLine();
            }
        }

        /**
         * Repaint the given line range
         * Return without action, if shape is null
         */
        private void repaintRange(int firstLine, int lastLine, Shape allocation, Component host) {
            if (allocation != null) {
                Rectangle alloc0 = getLineRect(allocation, firstLine);
                Rectangle alloc1 = getLineRect(allocation, lastLine);
                if (alloc0 != null && alloc1 != null) {
                    Rectangle alloc = alloc0.union(alloc1);
                    host.repaint(alloc.x, alloc.y, alloc.width, alloc.height);
                } else {
                    host.repaint();
                }
            }
        }

        /**
         * Scan the root element for the longest line.  This
         * will set the cached longest line.  This is potentially a heavyweight operation.
         */
        private void recomputeLongestLine() {
            int maxWidth = -1;
            Element elem = getElement();
            int n = elem.getElementCount();
            for (int i = 0; i < n; i++) {
                Element line = elem.getElement(i);
                int width = getElementWidth(line);
                if (width > maxWidth) {
                    maxWidth = width;
                    longestLine = line;
                }
            }
        }

        /**
         * Maps a document offset to its rectangle in the view.
         *
         * @param pos the document offset
         * @param a   the allocated region of the view
         * @return the bounding box of the given position
         * @throws BadLocationException if the given position does
         *  not represent a valid location in the associated document
         * @see View#modelToView
         */
        public Shape modelToView(int pos, Shape a, Position.Bias b) throws BadLocationException {
            document = getDocument();
            Element root = document.getDefaultRootElement();
            int lineNumber = root.getElementIndex(pos);
            Element elem = root.getElement(lineNumber);
            // In hex mode rows are fixed runs of bytesPerRow, so the row comes from the offset and
            // not from the line elements.
            lineNumber = editor.mode == HexEditorPane.MODE_HEX ?
                    Math.min(root.getEndOffset(), pos / editor.bytesPerRow)
                    : lineNumber;
            Rectangle r = getLineRect(a, lineNumber);
            int x = editor.mode == HexEditorPane.MODE_HEX ?
                    lineNumber * editor.bytesPerRow :
                    elem.getStartOffset();
            // Position cursor at current char
            document.getText(x, pos - x, editor.segment);
            // When pos equals the line start the segment is empty and offset + count - 1 points
            // one before the segment. The max only keeps the index from going negative when the
            // segment starts at 0.
            char lastChar = editor.segment.array[Math.max(0, editor.segment.offset + (editor.segment.count - 1))];
            x = getSegmentWidth(editor.segment);
            r.x += x;
            r.width = pos >= editor.selStart && pos < editor.selEnd ? getCharWidth(lastChar) : 1;
            r.height = editor.metrics.getHeight();
            return r;
        }

        /**
         * Provides a mapping from the view coordinate space to the logical
         * coordinate space of the model.
         *
         * @param fx        the X coordinate
         * @param fy        the Y coordinate
         * @param a  the allocated region to render into
         * @return the location within the model that best represents the
         *  given point in the view
         * @see View#viewToModel
         */
        public int viewToModel(float fx, float fy, Shape a, Position.Bias[] bias) {
            int offs = 0;
            int x = (int) fx;
            int y = (int) fy;
            bias[0] = Position.Bias.Forward;
            Rectangle alloc = a.getBounds();
            document = getDocument();
            if (y < alloc.y) {
                // above the area covered by this view, so the the position
                // is assumed to be the start of the coverage for this view.
                offs = getStartOffset();
            } else if (y > alloc.y + alloc.height) {
                // below the area covered by this view, so the the position
                // is assumed to be the end of the coverage for this view.
                offs = getEndOffset() - 1;
            } else {
                // positioned within the coverage of this view vertically,
                // so we figure out which line the point corresponds to.
                // if the line is greater than the number of lines contained, then
                // simply use the last line as it represents the last possible place
                // we can position to.
                Element root = document.getDefaultRootElement();
                // The row is the distance from the top divided by the line height. For example, y
                // 50 above a 16 px line height gives row 3.
                int lineIndex = Math.abs((y - alloc.y) / editor.metrics.getHeight());
                if (editor.mode == HexEditorPane.MODE_HEX) {
                    int minOffset = lineIndex * editor.bytesPerRow;
                    int maxOffset = root.getEndOffset();
                    // limit by end of segment if defined
                    if (maxOffset < minOffset) {
                        offs = maxOffset;
                    } else {
                        loadSegment(minOffset, Math.min(minOffset + editor.bytesPerRow, maxOffset));
                        offs = minOffset + getColumnAtX(alloc.x, x, editor.segment);
                    }
                } else if (lineIndex >= root.getElementCount()) {
                    // Beyond the end of the document.
                    offs = getEndOffset() - 1;
                } else {
                    // Get the element for the given y value.
                    Element line = root.getElement(lineIndex);
                    if (x < alloc.x) {
                        // point is to the left of the line
                        offs = line.getStartOffset();
                    } else if (x > alloc.x + alloc.width) {
                        // point is to the right of the line
                        offs = line.getEndOffset();
                    } else {
                        int minOffset = line.getStartOffset();
                        int maxOffset = line.getEndOffset();
                        offs = minOffset;
                        loadSegment(minOffset, maxOffset);
                        offs = minOffset + getColumnAtX(alloc.x, x, editor.segment);
                    }
                }
            }
            // The result is clamped so that clicks past the end never yield an offset beyond the
            // document length.
            return Math.min(offs, document.getLength());
        }

        /**
         * @param X       left edge of the view
         * @param x       X to stop measuring at
         * @param segment Text to measure
         * @return char index at given location
         */
        private int getColumnAtX(int X, int x, Segment segment) {
            int result = 0;
            if (editor.mode == HexEditorPane.MODE_HEX) {
                // the address offset
                int w = editor.metrics.charWidth('m');
                // caretX = ( mouseXPosition - OffsetX) / (charWidth * 3)
                int ad = 10 * w;
                int nd = 3 * w;
                int newNibble = editor.nibble;
                if (x > ad) {
                    // in hex area..
                    if (x < ad + (editor.bytesPerRow * 3 * w)) {
                        result = (x - ad) / nd;
                        newNibble = (x - (ad + (result * nd))) > w ? NIBBLE_LOW : NIBBLE_HIGH;
                    } else {
                        // inside text area
                        result = Math.min((x - ((ad + w) + (editor.bytesPerRow * nd))) / w,
                                editor.bytesPerRow);
                        newNibble = HexEditorPane.NIBBLE_NONE;
                    }
                }
                // Clicking also moves the nibble cursor, and a repaint is needed to show it.
                if (newNibble != editor.nibble) {
                    editor.nibble = newNibble;
                    editor.repaint();
                }
            } else {
                int n = segment.offset + segment.count;
                int currentWidth = 0;
                int idx = segment.offset;
                while (idx < n && currentWidth < x) {
                    currentWidth += getCharWidth(segment.array[idx]);
                    idx++;
                }
                // idx has already stepped past the char whose width crossed x, so subtracting 1
                // gives that char's column.
                result = idx - 1 - segment.offset;
            }
            return Math.max(0, result);
        }

        /**
         * Returns the width of the given element, or 0 if the
         * element is null.
         *
         * @param line the element
         */
        protected int getElementWidth(Element line) {
            int result = 0;
            if (line != null) {
                loadSegment(line.getStartOffset(), line.getEndOffset());
                result = getSegmentWidth(editor.segment);
            }
            return result;
        }

        private int getSegmentWidth(Segment s) {
            int result = 0;
            int n = s.offset + s.count;
            if (editor.mode != MODE_HEX) {
                for (int i = s.offset; i < n; i++) {
                    result += getCharWidth(s.array[i]);
                }
            } else { // hex
                if (editor.nibble == NIBBLE_NONE) {
                    int dataFiller = (10 + (editor.bytesPerRow * 3));
                    // In the text column the width counts the full address and hex area before the
                    // chars, plus a 5 px margin.
                    result = ((s.count + dataFiller) * editor.metrics.charWidth('m')) + 5;
                } else {
                    // hex = address + (data * 3)
                    result = ((10 + (s.count * 3)) * editor.metrics.charWidth('m'));
                }
            }
            return result;
        }

        private int getCharWidth(char ch) {
            int charWidth = editor.metrics.charWidth(ch);
            if (editor.mode == HexEditorPane.MODE_MNEMONIC) {
                if (Character.isISOControl(ch)) {
                    int cv = ch & 0xff;
                    // C0 controls below 32 use their name width. Other ISO controls (127 to 159)
                    // show as a dot.
                    charWidth = (cv < 32)
                            ? editor.metrics.stringWidth(ControlCharNames.NAMES[cv])
                            : editor.metrics.charWidth('.');
                }
            } else if (editor.mode == HexEditorPane.MODE_NORMAL) {
                // Normal mode draws nothing for control chars, matching paintNormalChars which
                // skips them.
                charWidth = Character.isISOControl(ch) ? 0 : charWidth;
            } else if (editor.mode == HexEditorPane.MODE_DOT) {
                charWidth = Character.isISOControl(ch) ? editor.metrics.charWidth('.') : charWidth;
            } else if (editor.mode == HexEditorPane.MODE_HEX) {
                // return plain charwidth
                charWidth = (editor.nibble == NIBBLE_NONE) ? charWidth :
                        charWidth * 3;
            }
            return charWidth;
        }

        /**
         * Renders text
         *
         * @param a        the region to render into
         * @param g        the graphics context
         */
        public void paint(Graphics g, Shape a) {
            refreshFromComponent();
            if (textComponent.isVisible()) {
                editor.selStart = editor.getSelectionStart();
                editor.selEnd = editor.getSelectionEnd();
                Rectangle alloc = (Rectangle) a;
                g.setFont(textComponent.getFont());
                // determine selection colors
                activeColor = textComponent.isEnabled() ? textComponent.getForeground()
                        : textComponent.getDisabledTextColor();
                textColor = textComponent.getCaret().isSelectionVisible()
                        ? textComponent.getSelectedTextColor()
                        : activeColor;
                Rectangle clip = g.getClipBounds();
                // set the vertical geometry
                int height = editor.metrics.getHeight();
                // The clip decides which rows are painted. fromIndex is the first row touching the
                // clip, measured from the top of the view.
                int fromLines = Math.max(0, (alloc.y + alloc.height - (clip.y + clip.height)) / height);
                int fromIndex = Math.max(0, (clip.y - alloc.y) / height);
                int toLines = alloc.height / height;
                // y is the base line for text, translate over to the top of the line.
                alloc = getLineRect(a, fromIndex);
                int y = alloc.y + editor.metrics.getAscent();
                int x = alloc.x;
                Document doc = document;
                Element root = doc.getDefaultRootElement();
                int lineCount = editor.mode == HexEditorPane.MODE_HEX ?
                        (root.getEndOffset() / editor.bytesPerRow) + 1 :
                        root.getElementCount();
                int lineEnds = Math.min(lineCount, toLines - fromLines);
                // lineCount now holds the last row index, used below to include the final char in
                // the highlight.
                lineCount--;
                Highlighter h = textComponent.getHighlighter();
                LayeredHighlighter dh = h instanceof LayeredHighlighter ?
                        (LayeredHighlighter) h : null;
                for (int line = fromIndex; line < lineEnds; line++) {
                    Element lineElement = editor.mode == HexEditorPane.MODE_HEX ?
                            root.getElement(root.getElementIndex(line * editor.bytesPerRow)) :
                            root.getElement(line);
                    int p0 = editor.mode == HexEditorPane.MODE_HEX ? line * editor.bytesPerRow :
                            lineElement.getStartOffset();
                    int p1 = editor.mode == HexEditorPane.MODE_HEX ?
                            Math.min(p0 + editor.bytesPerRow,
                                    getElement().getEndOffset()) :
                            Math.min(lineElement.getEndOffset(), editor.getDocumentLength() - 1);
                    if (dh != null) {
                        // Highlights stop one short of p1 except on the last row, so a line's
                        // trailing separator is not highlighted.
                        dh.paintLayeredHighlights(g, p0, line == lineCount ? p1 : p1 - 1,
                                a, textComponent, this);
                    }
                    paintLine(line, lineElement, g, x, y);
                    y += height;
                }
            }
        }

        /**
         * Render a single line
         *
         * @param line      Line no to render
         * @param lineElement Line element
         * @param g            Graphics to render to
         * @param x            PX Position caretX
         * @param y            PX Position Y, baseline
         */
        protected void paintLine(int line, Element lineElement, Graphics g, int x, int y) {
            try {
                if (editor.mode == HexEditorPane.MODE_HEX) {
                    g.setColor(addressColor);
                    // paint address part of hex render
                    char[] address = new String(HexUtil.formatHexWords((long) (line * editor.bytesPerRow))).toCharArray();
                    g.drawString(new String(address), x, y);
                    // The address column is 10 'm' widths, matching the offsets used in
                    // getColumnAtX and getSegmentWidth.
                    x += (10 * editor.metrics.stringWidth("m"));
                }
                paintLineSegment(line, lineElement, g, x, y);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        /**
         * Render a single line segment
         *
         * @param line      Line no to render
         * @param lineElement Line element
         * @param g            Graphics to render to
         * @param x            PX Position caretX
         * @param y            PX Position Y, baseline
         */
        private int paintLineSegment(int line, Element lineElement, Graphics g, int x, int y) throws BadLocationException {
            int p0 = editor.mode == HexEditorPane.MODE_HEX ?
                    line * editor.bytesPerRow :
                    lineElement.getStartOffset();
            int p1 = editor.mode == HexEditorPane.MODE_HEX ?
                    Math.min(p0 + editor.bytesPerRow, document.getLength()) :
                    lineElement.getEndOffset();
            return paintSegment(g, x, y, Math.min(p0, p1), p1);
        }

        /**
         * Fetches the rectangle of the given line.
         *
         * @param allocation the allocated region for the view.
         * @param index      the line index
         * @return the line rectangle, or null if no font metrics are known yet
         */
        private Rectangle getLineRect(Shape allocation, int index) {
            // fetch allocation spot
            Rectangle alloc = null;
            // This returns null before any metrics exist. repaintRange then repaints the whole
            // host.
            if (editor.metrics != null) {
                Rectangle bounds = allocation.getBounds();
                alloc = new Rectangle(bounds.x, bounds.y
                        + (index * editor.metrics.getHeight()),
                        bounds.width, editor.metrics.getHeight());
            }
            return alloc;
        }

        /**
         * Fetch a segment from the buffer
         */
        private void loadSegment(int p0, int p1) {
            try {
                getDocument().getText(p0, p1 - p0, editor.segment);
            } catch (BadLocationException ex) {
                ex.printStackTrace();
            }
        }

        /**
         * Update cached values computed from the component's properties.
         */
        final void refreshFromComponent() {
            textComponent = (JTextComponent) getContainer();
            document = getDocument();
            Font newFont = textComponent.getFont();
            // The metrics are recomputed only when the font object changes. Until the first
            // refresh they are null, and getLineRect returns null.
            if (cachedFont != newFont) {
                // fonts has changed, recache .
                editor.metrics = textComponent.getFontMetrics(newFont);
                cachedFont = newFont;
            }
        }

        /**
         * Renders using the given rendering surface and area on
         * that surface.  This is implemented to simply render
         * the text in the associated document.
         *
         * @param g  the rendering surface to use
         * @param p0 the starting document location to use
         * @param p1 the ending document location to use
         * @param x  the starting caretX
         * @param y  the starting y
         * @return the updated caretX
         */
        protected int paintSegment(Graphics g, int x, int y, int p0, int p1) throws BadLocationException {
            try {
                loadSegment(p0, Math.min(p1, editor.getDocumentLength()));
                char[] pc = new String(editor.segment.array, editor.segment.offset, editor.segment.count).toCharArray();
                g.setColor(activeColor);
                if (editor.mode == HexEditorPane.MODE_NORMAL) {
                    x = paintNormalChars(pc, g, x, y);
                } else if (editor.mode == HexEditorPane.MODE_DOT) {
                    x = paintDotChars(pc, g, x, y);
                } else if (editor.mode == HexEditorPane.MODE_MNEMONIC) {
                    x = paintMnemonicChars(pc, g, x, y);
                } else if (editor.mode == HexEditorPane.MODE_HEX) {
                    x = paintHexChars(pc, g, x, y, p0);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return x;
        }

        private int paintNormalChars(char[] pc, Graphics g, int x, int y) {
            int caretX = x;
            char ch;
            int width = 0;
            int cCount = 0;
            int cOffset = 0;
            for (int i = 0; i < pc.length; i++) {
                ch = pc[i];
                if (Character.isISOControl(ch)) {
                    if (cCount > 0) {
                        g.drawChars(pc, cOffset, cCount, x, y);
                        cCount = 0;
                    }
                    cOffset = i + 1;
                    x = caretX;
                } else {
                    cCount++;
                    width = editor.metrics.charWidth(ch);
                    caretX += width;
                }
            }
            if (cCount > 0) {
                g.drawChars(pc, cOffset, cCount, x, y);
            }
            return caretX;
        }

        private int paintDotChars(char[] pc, Graphics g, int x, int y) {
            int caretX = x;
            char ch;
            int width = 0;
            int cCount = 0;
            int cOffset = 0;
            for (int i = 0; i < pc.length; i++) {
                ch = pc[i];
                // Only the low byte is tested, so a char above 0xFF is judged by its lowest 8
                // bits.
                if (Character.isISOControl((char) (ch & 0xff))) {
                    if (cCount > 0) {
                        g.setColor(activeColor);
                        String output = new String(pc, cOffset, cCount);
                        g.drawString(output, x, y);
                        cCount = 0;
                        x = caretX;
                    }
                    cOffset = i + 1;
                    g.setColor(Color.red);
                    g.drawString(".", x, y);
                    width = editor.metrics.stringWidth(".");
                    caretX += width;
                    x = caretX;
                } else {
                    cCount++;
                    width = editor.metrics.charWidth(ch);
                    caretX += width;
                }
            }
            if (cCount > 0) {
                g.setColor(activeColor);
                String output = new String(pc, cOffset, cCount);
                g.drawString(output, x, y);
                x = caretX;
            }
            return x;
        }

        private int paintMnemonicChars(char[] pc, Graphics g, int x, int y) {
            int caretX = x;
            char ch;
            int width = 0;
            int cCount = 0;
            int cOffset = 0;
            for (int i = 0; i < pc.length; i++) {
                ch = pc[i];
                if (Character.isISOControl(ch)) {
                    if (cCount > 0) {
                        g.setColor(activeColor);
                        String output = new String(pc, cOffset, cCount);
                        g.drawString(output, x, y);
                        cCount = 0;
                        x = caretX;
                    }
                    cOffset = i + 1;
                    String output = ch < 0x20 ?
                            ControlCharNames.NAMES[ch] : ".";
                    g.setColor(Color.red);
                    g.drawString(output, x, y);
                    width = editor.metrics.stringWidth(output);
                    caretX += width;
                    x = caretX;
                } else {
                    cCount++;
                    width = editor.metrics.charWidth(ch);
                    caretX += width;
                }
            }
            if (cCount > 0) {
                g.setColor(activeColor);
                String output = new String(pc, cOffset, cCount);
                g.drawString(output, x, y);
                x = caretX;
            }
            return x;
        }

        private int paintHexChars(char[] pc, Graphics g, int x, int y, int lineOffset) {
            char ch;
            int width = 0;
            int cCount = 0;
            int cOffset = 0;
            int addressXP = editor.metrics.charWidth('m');
            // x of the text column for the first byte of this line
            int hexXP = (addressXP * (11 + (lineOffset % editor.bytesPerRow)))
                    + (editor.bytesPerRow * (3 * addressXP));
            StringBuffer hexDataLine = new StringBuffer(editor.bytesPerRow * 3);
            for (int i = 0; i < pc.length; i++) {
                ch = pc[i];
                // hexBuffer's third slot stays a space, so each byte renders as 3 chars, for
                // example "4F ".
                hexBuffer[0] = (char) HexUtil.HEX_DIGITS[(ch & 0xf0) >> 4];
                hexBuffer[1] = (char) HexUtil.HEX_DIGITS[ch & 0x0f];
                // Control chars are drawn on their own: red hex for values below 0x20, and a dot
                // in the text column. Printable runs are batched.
                if (Character.isISOControl(ch)) {
                    //
                    // paint preceeding
                    if (cCount > 0) {
                        String hexOutput = hexDataLine.toString();
                        g.setColor(Color.blue);
                        g.drawString(hexOutput, x, y);
                        g.setColor(activeColor);
                        String txtOutput = new String(pc, cOffset, cCount);
                        g.drawString(txtOutput, hexXP, y);
                        // The text column advances one fixed width per char. This assumes the
                        // monospaced font the constructor sets.
                        hexXP += cCount * addressXP;
                        x += editor.metrics.stringWidth(hexOutput);
                    }
                    // paint new
                    g.setColor(ch < 0x20 ? Color.red : Color.blue);
                    String asciiHex = new String(hexBuffer);
                    g.drawString(asciiHex, x, y);
                    g.drawString(".", hexXP, y);
                    hexXP += addressXP;
                    x += editor.metrics.stringWidth(asciiHex);
                    // prepare new
                    hexDataLine.setLength(0);
                    cCount = 0;
                    cOffset = i + 1;
                } else {
                    hexDataLine.append(hexBuffer);
                    cCount++;
                }
            }
            if (cCount > 0) {
                g.setColor(Color.blue);
                String hexOutput = hexDataLine.toString();
                g.drawString(hexOutput, x, y);
                g.setColor(activeColor);
                String txtOutput = new String(pc, cOffset, cCount);
                g.drawString(txtOutput, hexXP, y);
                x += editor.metrics.stringWidth(hexOutput);
            }
            return x;
        }

    }

    //===================================================================================
    // INNER CLASSES
    //===================================================================================

    /**
     * Editor kit that supplies the editor's views
     */
    static class HexEditorKit extends DefaultEditorKit {

        private final HexEditorPane editor;

        HexEditorKit(HexEditorPane editor) {
            super();
            this.editor = editor;
        }

        /**
         * Returns the factory that creates the editor's root view
         */
        public ViewFactory getViewFactory() {
            // Each call creates a new factory bound to this pane, so views read this pane's mode
            // and metrics.
            return editor.new HexViewFactory();
        }

        /**
         * Inserts content from the given stream in chunks of 4096 characters.
         *
         * @param in  The stream to read from
         * @param doc The destination for the insertion.
         * @param pos The location in the document to place the parsed result.
         * @throws BadLocationException if pos represents an invalid location within the document.
         * @throws IOException          if some I/O error occurs.
         */
        public void read(Reader in, Document doc, int pos) throws IOException, BadLocationException {
            char[] pc = new char[4096];
            int nch;
            // The insert position advances by each chunk, so the chunks land in stream order.
            while ((nch = in.read(pc, 0, pc.length)) != -1) {
                doc.insertString(pos, new String(pc, 0, nch), null);
                pos += nch;
            }
        }

        /**
         * Writes content from a document to the given stream in a format appropriate for this kit
         *
         * @param out The stream to write to
         * @param doc The source for the write.
         * @param pos The location in the document to fetch the content.
         * @param len The amount to write out.
         * @throws BadLocationException if pos represents an invalid location within the document.
         * @throws IOException          on any I/O error
         */
        public void write(Writer out, Document doc, int pos, int len) throws IOException, BadLocationException {
            // Writing is rejected unless pos..pos+len lies inside the document.
            if ((pos < 0) || ((pos + len) > doc.getLength())) {
                throw new BadLocationException("DefaultEditorKit.write", pos);
            }
            Segment segment = new Segment();
            int nleft = len;
            int offs = pos;
            while (nleft > 0) {
                // Text is copied in chunks of at most 4096 chars through a reused Segment.
                int nch = Math.min(nleft, 4096);
                doc.getText(offs, nch, segment);
                out.write(segment.array, segment.offset, segment.count);
                offs += nch;
                nleft -= nch;
            }
            out.flush();
        }
    }

    /**
     * Creates the root view for the editor
     */
    class HexViewFactory implements ViewFactory {

        public View create(Element element) {
            return new EditorRootView(HexEditorPane.this, element);
        }

    }

    static class EditorAction extends AbstractAction {

        private final HexEditorPane editor;

        public EditorAction(HexEditorPane editor, String name) {
            super(name);
            this.editor = editor;
        }

        public void actionPerformed(ActionEvent e) {
            Object res = e.getSource();
            String prop = getValue(Action.NAME).toString();
            // strategy is read but not used. The mode change happens through setMode.
            int strategy = editor.mode;
            // Set the new renderer
            if (prop.equals("normal")) {
                editor.setMode(editor.MODE_NORMAL);
            } else if (prop.equals("dot")) {
                editor.setMode(editor.MODE_DOT);
            } else if (prop.equals("mnemonic")) {
                editor.setMode(editor.MODE_MNEMONIC);
            } else if (prop.equals("hex")) {
                editor.setMode(editor.MODE_HEX);
            } else if (prop.equals("next")) {
                editor.findNext();
            } else if (prop.equals("previous")) {
                editor.findPrevious();
            } else if (prop.equals("find")) {
                editor.showFind();
            }
        }

    }

}
