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

import com.dalvivik.pma.util.ComponentLocator;
import com.dalvivik.pma.util.HexFormatter;

public class HexEditorPane extends JEditorPane implements UndoableEditListener {
    public static ComponentLocator resources = new ComponentLocator('e', "com.dalvivik.pma.resources.PpmEditorPane");
    private JPopupMenu popupMenu;
    private Segment segment = new Segment();
    private FindOptions findOptions = new FindOptions();

    private int undoLimit = 500;
    private Vector undoEdits = new Vector(undoLimit);

    protected LayeredHighlighter highlighter = new DefaultHighlighter();
    private boolean matchSelected = false;
    protected Highlighter.Highlight currentMatch = null;
    /**
     * Match highlights use the selection colour lightened by 30 per channel, clamped to 255, so
     * they stand apart from the real selection.
     */
    protected Highlighter.HighlightPainter matchPainter = new DefaultHighlighter.DefaultHighlightPainter(
        new Color(Math.min(255, getSelectionColor().getRed() + 30),
        Math.min(255, getSelectionColor().getGreen() + 30),
        Math.min(255, getSelectionColor().getBlue() + 30)));

    protected static Font[] fonts =
        {
            new Font("Courier", Font.PLAIN, 14),
            new Font("Courier", Font.BOLD, 14),
            new Font("Courier", Font.ITALIC, 14),
            new Font("Courier", Font.ITALIC | Font.BOLD, 14) };
    protected static Color[] colors =
        { Color.blue, Color.magenta, Color.red, new Color(0, 100, 0)};

    /**
     * 1024 * 512 * 2 = 1,048,576 characters.
     */
    public final static int MAX_DOC_LENGTH = 1024 * 512 * 2;

    public final static int MODE_NORMAL = 0;
    public final static int MODE_DOT = 1;
    public final static int MODE_MNEMONIC = 2;
    public final static int MODE_HEX = 3;
    public final static short STYLE_PLAIN = 0;
    public final static short STYLE_DOT = 1;
    public final static short STYLE_MNEMONIC = 2;

    private int bytesPerRow = 16;
    protected int selectionStartCache, selectionEndCache;
    private int viewMode = MODE_NORMAL;
    // params for HEX mode
    private int nibble = STYLE_MNEMONIC; // position of the caret within a byte in hex mode
    private FontMetrics metrics;
    private boolean modified = false;
    private boolean insertMode = true;
    private boolean highlightsDirty = true;
    private boolean popupEnabled = false;

    private String dotPadding =
        "................................................................";
    private char[] charBuffer = new char[256];
    private JFrame parentFrame = null;

    /**
     * Constructor
     */
    public HexEditorPane(JFrame parent) {
        this();
        parentFrame = parent;
    }

    public HexEditorPane() {
        setFont(new Font("Monospaced", Font.PLAIN, 12));
        setEditorKit(new HexEditorKit(this));
        setCaret(new HexCaret(this));
        highlighter.install(this);

        String[] modes =
            {
                "normal",
                "dot",
                "mnemonic",
                "hex",
                "find",
                "next",
                "previous",
                "jcbEbcdic" };
        for (int k = 0; k < modes.length; k++) {
            AbstractAction modeAction = new ModeAction(this, modes[k]);
            resources.registerAction(
                modeAction.getValue("Name"),
                modeAction);
        }

        // Instantiate context menu
        popupMenu = resources.getComponent("menubarPopUp");
        // disable find next/previous
        resources.getAction("next").setEnabled(false);
        resources.getAction("previous").setEnabled(false);

        // register Undo listener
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
                // Any change moves existing match offsets, so the matches are marked dirty and
                // rebuilt before the next search.
                if (highlighter.getHighlights().length > 0) {
                    highlightsDirty = true;
                }
            }
        });

    } // end of constructor

    public void paint(Graphics g) {
        // Fill the dirty region
        Rectangle clip = g.getClipBounds();
        // The clip area is cleared first because the line views only draw glyphs and highlights
        // and never fill their own background.
        g.setColor(getBackground());
        g.fillRect(clip.x, clip.y, clip.width, clip.height);
        super.paint(g);
    } // end of paint

    /**
     * Handles incomming mouse events
     */
    public void processMouseEvent(MouseEvent event) {
        switch (event.getID()) {
            case MouseEvent.MOUSE_CLICKED :
            case MouseEvent.MOUSE_PRESSED :
            case MouseEvent.MOUSE_RELEASED :
                // Popup triggers differ between platforms, so pressed, released and clicked are
                // all checked; a consumed trigger is not passed on to the caret.
                if (event.isPopupTrigger() && popupEnabled) {
                    popupMenu.show(this, event.getX(), event.getY());
                    event.consume();
                }
                break;
        }
        if (!event.isConsumed()) {
            super.processMouseEvent(event);
        }
    } // processMouseEvent

    /**
     * Handles incomming focus events to sync with PopUp Menu.
     * A focus loss while the popup menu is visible is treated as temporary;
     * any other focus loss drops the current match.
     */
    public void processFocusEvent(FocusEvent event) {
        switch (event.getID()) {
            case FocusEvent.FOCUS_LOST :
                // While the popup menu is open, focus loss is passed on as temporary so the
                // selection and current match stay in place for the menu commands.
                if (popupMenu.isVisible()) {
                    event =
                        new FocusEvent(
                            (Component) event.getSource(),
                            event.getID(),
                            true);
                } else {
                    // A permanent focus loss forgets the match; otherwise HexCaret.focusGained
                    // would select it again.
                    currentMatch = null;
                }
                break;
        } // end of switch on FocusEvent type

        super.processFocusEvent(event);
    } // end of processFocusEvent

    public void setPopupEnabled(boolean enabled) {
        popupEnabled = enabled;
    }

    public boolean isModified() {
        return modified;
    }

    public void setModified(boolean flag) {
        modified = flag;
        // Marking the pane unmodified also drops all undo history, so undo cannot go back past a
        // save or load.
        if (!modified) {
            // Clear the undo buffer
            undoEdits.removeAllElements();
        }
    }

    public void undoableEditHappened(UndoableEditEvent e) {
        undoEdits.addElement(e.getEdit());
        // The undo stack holds at most undoLimit edits; once past that, the oldest is dropped.
        if (undoEdits.size() > undoLimit) {
            undoEdits.removeElementAt(0);
        }
    }

    public void processComponentKeyEvent(KeyEvent evt) {
        int id = evt.getID();
        int keyCode = evt.getKeyCode();
        char keyChar = evt.getKeyChar();

        if (id == KeyEvent.KEY_PRESSED) {
            if (evt.isControlDown()) {
                if (keyCode == KeyEvent.VK_Z) {
                    // Undo
                    if (undoEdits.size() > 0) {
                        UndoableEdit edit =
                            (UndoableEdit) undoEdits.lastElement();
                        if (edit.canUndo())
                            edit.undo();
                        undoEdits.removeElement(edit);
                    }
                    evt.consume();
                } else if (keyCode == KeyEvent.VK_F) {
                    // FIND
                    showFindDialog();
                    evt.consume();
                }
            }
        } else if (id == KeyEvent.KEY_RELEASED) {
            if (keyCode == KeyEvent.VK_F3) {
                if (findOptions.isBackward()) {
                    findPrevious();
                } else {
                    findNext();
                }
                requestFocus();
                evt.consume();
            } else if (keyCode == KeyEvent.VK_INSERT) {
                insertMode = !insertMode;
            }
        }

        if (this.viewMode == MODE_HEX) {
            // Any key other than Tab in hex mode may change the nibble position; in the text
            // column the arrow keys are left to the default caret.
            if (keyCode != KeyEvent.VK_TAB && keyChar != '\t') {
                if (id == KeyEvent.KEY_PRESSED) {
                    switch (keyCode) {
                        case KeyEvent.VK_LEFT :
                            // Left moves from the low nibble to the high nibble within the same
                            // byte and consumes the key; from the high nibble the key passes on so
                            // the caret moves to the previous byte's low nibble.
                            if (nibble != STYLE_MNEMONIC) {
                                if (nibble == STYLE_DOT) {
                                    nibble = STYLE_PLAIN;
                                    evt.consume();
                                } else
                                    nibble = STYLE_DOT;
                            }
                            break;
                        case KeyEvent.VK_RIGHT :
                            // Right moves from the high nibble to the low nibble of the same byte;
                            // from the low nibble the key passes on and the caret moves to the
                            // next byte's high nibble.
                            if (nibble != STYLE_MNEMONIC) {
                                if (nibble == STYLE_PLAIN) {
                                    nibble = STYLE_DOT;
                                    evt.consume();
                                } else
                                    nibble = STYLE_PLAIN;
                            }
                            break;
                    }
                    revalidate();
                }
            } else {
                // Tab switches between the hex digits and the text column
                if (id == KeyEvent.KEY_PRESSED) {
                    // Tab toggles between the text column and the high nibble; nudgeCaret then
                    // makes the caret repaint at the new column.
                    nibble = (nibble == STYLE_MNEMONIC) ? STYLE_PLAIN : STYLE_MNEMONIC;
                    nudgeCaret();
                }
                if (isManagingFocus()) {
                    evt.consume();
                }
            }
        }
        if (!evt.isConsumed()) {
            // keyPressed events will pass through
            super.processComponentKeyEvent(evt);
        }
    } // end of processComponentKeyEvent

    /**
     * Setting the dot forward and then back triggers caret change events, and so a repaint,
     * without moving the caret in the end. At the end of the document the first call leaves the
     * dot where it is.
     */
    private void nudgeCaret() {
        Caret caret = getCaret();
        int dot = caret.getDot();
        caret.setDot(Math.min(dot + 1, getDocument().getLength()));
        caret.setDot(dot);
    }

    /**
     * Routes a single typed character through the insert or overwrite handling
     */
    public void replaceSelection(String content) {
        // Only a single typed character with no selection ahead of the caret goes through the
        // nibble handling; pastes and replaced selections take the normal path.
        if (content.length() == 1
            && getCaret().getDot() == getSelectionStart()) {
            if (insertMode)
                insertHexDigitFirst(content);
            else
                overtypeHexDigit(content);
        } else {
            super.replaceSelection(content);
        }

    } // end of replaceSelection

    /**
     * Insert mode
     */
    private void insertHexDigitFirst(String content) {
        if (nibble != STYLE_MNEMONIC) {
            // The typed character is looked up in the upper-case digit table, so 'a' and 'A' both
            // give 10 and any non-hex character returns -1 and is dropped without effect.
            int value = "0123456789ABCDEF".indexOf(content.toUpperCase(), 0);
            if (value != -1) {
                Caret caret = getCaret();
                if (nibble == STYLE_DOT) {
                    int dot = caret.getDot();
                    setSelectionStart(dot);
                    dot++;
                    setSelectionEnd(dot);
                    String select = getSelectedText();
                    // A null selection means the caret is at the end of the document; the merge
                    // then starts from 0.
                    char orignal = (select == null) ? 0 : select.charAt(0);
                    // The low nibble is merged into the byte just inserted: its high nibble is
                    // kept and the typed value added, e.g. 0xA0 then '5' gives 0xA5. When nothing
                    // can be selected at the caret the original counts as 0.
                    content = ("" + (char) ((orignal & 0xf0) + value));
                    nibble = STYLE_PLAIN;
                    super.replaceSelection(content);
                    caret.setDot(dot);
                } else { // INSERT
                    // Inserting at the high nibble creates a new character holding only that
                    // nibble, e.g. typing 'A' inserts (char) 0xA0; the caret is moved back onto it
                    // so the next digit fills its low nibble.
                    content = ("" + (char) (value << 4));
                    nibble = STYLE_DOT;
                    super.replaceSelection(content);
                    caret.setDot(caret.getDot() - 1);
                } // end of position within hex view
            } // end of value is within range
        } else { // nibble == mnemonic
            super.replaceSelection(content);
        } // end of mode is HEX
    } // end of insertHexDigitFirst

    /**
     * overwite mode
     */
    private void overtypeHexDigit(String content) {
        Caret caret = getCaret();
        int dot = caret.getDot();
        // In the text column the character at the caret is not selected when it
        // is the end of the line ('\n'), so the typed character is inserted there.
        if (nibble != STYLE_MNEMONIC) {
            int value = "0123456789ABCDEF".indexOf(content.toUpperCase(), 0);
            if (value != -1) {
                select(dot, dot + 1);
                String select = getSelectedText();
                char original = (select == null) ? 0 : select.charAt(0);
                if (nibble == STYLE_DOT) {
                    // Overtyping the low nibble keeps the original high nibble, e.g. original 0x3C
                    // with '7' typed gives 0x37; the caret is left after the byte so typing moves
                    // on to the next one.
                    content = ("" + (char) ((original & 0xf0) + value));
                    nibble = STYLE_PLAIN;
                    super.replaceSelection(content);
                } else { // STYLE_PLAIN
                    // Overtyping the high nibble keeps the original low nibble, e.g. original 0x3C
                    // with 'A' typed gives 0xAC; the caret is put back on the same byte for its
                    // low nibble.
                    content = ("" + (char) ((value << 4) + (original & 0xf)));
                    nibble = STYLE_DOT;
                    super.replaceSelection(content);
                    caret.setDot(dot);
                } // end of position within hex view
            } // end of value is within range
        } else { // nibble == mnemonic
            if (getCharAtCaret() != '\n') {
                select(dot, dot + 1);
            } // if caret is at end of line, skip select to insert data
            super.replaceSelection(content);
        } // end of mode is HEX
    } // end of overtypeHexDigit

    public void setViewMode(int mode) {
        if (this.viewMode == mode)
            return;
        // Each mode change returns the caret to the text column so a nibble position from hex mode
        // does not carry over.
        this.nibble = STYLE_MNEMONIC;
        this.viewMode = mode;

        revalidate();
        repaint();

    } // end of setViewMode

    public void applyViewMode(int viewMode) {
        setViewMode(viewMode);
    }

    public int getViewMode() {
        // This returns the caret's nibble position, not the view mode; getViewModeValue returns
        // the view mode.
        return nibble;
    }

    /**
     * Report the current editing mode: insert, overwrite or read-only
     * @return String description of the editing mode
     */
    public String getInsertModeText() {
        String desc = "";
        if (this.isEditable()) {
            desc =
                insertMode ? resources.getString("insert") : resources.getString("overwrite");
        } else {
            desc = resources.getString("readOnly");
        }
        return desc;
    }

    /**
     * @return the insertMode
     */
    public boolean isInsertMode() {
        return insertMode;
    }

    /**
     * Return character at caret position.
     * @return character at caret, or a space if there is none
     */
    public char getCharAtCaret() {
        char result = ' ';
        try {
            String s = getText(getCaret().getDot(), 1);
            result = s.charAt(0);
        } catch (BadLocationException bl) {
            // do nothing
        }
        return result;
    }

    public int getViewModeValue() {
        return viewMode;
    }

    public String toString() {
        String newLine = new String("");
        Document doc = getDocument();
        int selStart = getSelectionStart();
        int selEnd = getSelectionEnd();
        int selLength = selEnd - selStart;
        newLine += "Total: " + doc.getLength();
        newLine += " - Pos: " + getCaretPosition();
        newLine +=
            " - Selection: "
                + ((selLength > 0) ? "" + selStart + ".." + selEnd + " - Length: " : "")
                + selLength;
        return newLine;
    }

    public void findText(
        String pattern,
        boolean ignoreCase,
        boolean backward) {
        findOptions.setBackward(backward);
        findOptions.setPattern(pattern);
        findOptions.setIgnoreCase(ignoreCase);
        highlightMatches();
    }

    public void searchText(String pattern, boolean ignoreCase) {
        findText(pattern, ignoreCase, findOptions.isBackward());
    }

    public void findFirstMatch(String pattern) {
        searchText(pattern, findOptions.isIgnoreCase());
    }

    public boolean findFirst() {
        return searchHighlights(0, false);
    }

    public boolean findLast() {
        return searchHighlights(getDocument().getLength() -1, true);
    }

    public boolean findNext() {
        return searchHighlights(getCaret().getDot(), false);
    }

    public boolean findPrevious() {
        return searchHighlights(getCaret().getDot(), true);
    }

    public boolean findInCurrentDirection() {
        if (findOptions.isBackward())
            return findPrevious();
        else
            return findNext();
    }

    public int getDocumentLength() {
        return getDocument().getLength();
    }

    public int getTextLength() {
        return getDocumentLength();
    }

    public Point getCaretPoint() {
        int caret = getCaret().getDot();
        Point pt = new Point(0, 0);
        if (this.viewMode == MODE_HEX) {
            pt.y = caret / bytesPerRow;
            pt.x = caret % bytesPerRow;
        } else {
            Document doc = getDocument();
            Element root = doc.getDefaultRootElement();
            pt.y = root.getElementIndex(caret);

            Element line = root.getElement(pt.y);
            pt.x = caret - line.getStartOffset();
        }
        return pt;
    } // end of getCaretPoint

    /**
     * Displays a dialog for entering a search pattern and search options.
     */
    public boolean showFindDialog() {
        int dot = getCaret().getDot();
        int mark = getCaret().getMark();
        int currentStart =
            (currentMatch == null) ? -1 : currentMatch.getStartOffset();
        int currentEnd =
            (currentMatch == null) ? -1 : currentMatch.getEndOffset();
        try {
            // Single row is set when caret and mark are on the same visual row, i.e. there is no
            // selection spanning several rows.
            findOptions.setSingleRow(
                (Utilities.getRowEnd(this, dot)
                    == Utilities.getRowEnd(this, mark)));
        } catch (BadLocationException e) {
            System.out.println(e);
        }
        boolean found = false;
        if (findOptions.showFindDialog(parentFrame)) {
            highlightMatches();
            // The caret returns to where it was before the dialog so findNext and findPrevious
            // search from the user's position.
            setCaretPosition(dot);
            if (findOptions.isBackward()) {
                if (findOptions.isWrapAround()) {
                    findLast();
                } else {
                    findPrevious();
                }
            } else {
                if (findOptions.isWrapAround()) {
                    findFirst();
                } else {
                    findNext();
                }
            }
            found = true;
        } else {
            highlighter.removeAllHighlights();
        }
        // Next and previous are enabled whenever the dialog was confirmed, whether or not any
        // match turned up.
        ComponentLocator.findMenuItem(popupMenu, "next").setEnabled(found);
        ComponentLocator.findMenuItem(popupMenu, "previous").setEnabled(found);
        return found;
    } // end of showFindDialog

    /**
     * Sets the pattern used for the find function and highlights all matches in the document.
     * @param pattern The pattern which should be find
     */
    protected void setFindPattern(String pattern) {
        findOptions.setPattern(pattern);
        highlightMatches();
    }

    /**
     * Sets the pattern used for the find function and highlights all matches in the document.
     * @param pattern The pattern which should be find
     * @param ignoreCase Specify if the pattern should be search case insensivly.
     */
    protected void setFindPatternOptions(String pattern, boolean ignoreCase) {
        findOptions.setPattern(pattern);
        findOptions.setIgnoreCase(ignoreCase);
        highlightMatches();
    }

    /**
     * Highlights all matches of the find pattern, either in the whole document
     * or within the current selection.
     */
    protected void highlightMatches() {
        try {
            highlighter.removeAllHighlights();
            char[] pattern = findOptions.getPattern().toCharArray();
            // An empty pattern clears all highlights and stops, which leaves nothing for a search
            // to find.
            if (pattern.length <= 0)
                return;
            Document doc = getDocument();
            int docLen = doc.getLength();
            Segment tmp = new Segment();

            boolean ignoreCase = findOptions.isIgnoreCase();
            boolean wholeFile = findOptions.isWholeFile();
            int start = wholeFile ? 0 : getSelectionStart();
            // For the whole file the last start that can still fit the pattern is docLen -
            // pattern.length, e.g. 100 - 3 = 97. In selection mode the last start is the
            // selection end minus pattern.length, so a match stays inside the selection.
            int end =
                wholeFile
                    ? docLen - pattern.length
                    : getSelectionEnd() - pattern.length;
            for (int i = start; i <= end;) { // index chars in doc with match
                boolean match = true;
                doc.getText(i, pattern.length, tmp);
                for (int j = 0; match == true && j < (pattern.length);) { // index chars in pattern
                    char first =
                        ignoreCase
                            ? Character.toUpperCase(
                                tmp.array[tmp.offset + j])
                            : tmp.array[tmp.offset + j];
                    char second =
                        ignoreCase
                            ? Character.toUpperCase(pattern[j++])
                            : pattern[j++];
                    if (first != second)
                        match = false;
                } // end of compare chars in pattern to doc
                if (match == true) {
                    highlighter.addHighlight(
                        i,
                        i + pattern.length,
                        matchPainter);
                    // After a match, scanning resumes at its end, so matches never overlap: "aa"
                    // in "aaaa" gives two, not three.
                    i = i + pattern.length;
                } else {
                    i++;
                }
            } // end of for chars in document to match
            // The flag is cleared only after a full rebuild; if an exception is thrown it stays
            // set.
            highlightsDirty = false;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    } // end of highlightMatches

    public int appendBytes(byte[] data) {
        return appendBytesRange(data, 0, data.length);
    }

    public int appendBytesRange(byte[] data, int offset, int length) {
        int numMoved = length;
        try {
            String passedString =
                new String(data, offset, length, "ISO8859_1");
            numMoved = appendText(passedString);
        } catch (Exception ex) {
            numMoved = 0;
        }
        return numMoved;
    } // end of appendBytesRange

    /**
     * Append text to end of document
     * @param passedString String text to append to end of document
     * @return int number of characters added to end of document
     */
    public int appendText(String passedString) {
        int numMoved = passedString.length();
        Document doc = getDocument();
        try {
            doc.insertString(doc.getLength(), passedString, null);
        } catch (BadLocationException ex) {
            numMoved = 0;
        }
        return numMoved;
    }

    public byte[] toBytes() {
        // byte to isoLatin-1 char codepage is a 1 to 1 mapping
        byte[] data = new byte[getDocument().getLength()];
        try {
            // The reverse of loading: each char 0-255 becomes one byte. If the encoding fails, a
            // zero-filled array of document length is returned.
            data = getText().getBytes("ISO8859_1");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return data;
    } // end of toBytes

    public void setText(String doc) {
        super.setText(doc);
        // Caret is moved back to the start, since the caret position is not guaranteed after
        // replacing the text.
        setCaretPosition(0);
    }

    public boolean loadBytes(byte[] data, int charWidth) {
        switch (charWidth) {
            case 1 : // one byte per character
                try {
                    setText(new String(data, 0, data.length, "ISO8859_1"));
                } catch (UnsupportedEncodingException ex) {
                    // This fallback builds the same 1:1 byte-to-char mapping by hand.
                    char[] tmp = new char[data.length];
                    for (int i = 0; i < tmp.length; i++) {
                        tmp[i] = (char) (data[i] & 0xFF);
                    }
                    setText(new String(tmp));
                }
                break;
            case 2 : // two bytes per character: keep the second byte of each pair
                // With two bytes per character only the second byte of each pair is kept, e.g.
                // bytes 00 41 00 42 give "AB"; a trailing odd byte is ignored.
                char[] tmp = new char[data.length / charWidth];
                for (int i = 1, z = 0; z < tmp.length; z++) {
                    tmp[z] = (char) (data[i] & 0xFF);
                    i += charWidth;
                }
                setText(new String(tmp));
                break;
        }
        // Loading resets the modified flag set by the document listener and clears the undo
        // history.
        setModified(false);
        return true;
    } // end of loadBytes

    public void moveCaretToEnd() {
        getCaret().setDot(getDocument().getLength());
    }

    private boolean searchHighlights(int carot, boolean backward) {
        boolean found = false;
        // The matches are rebuilt here only if the document changed since the last highlight pass.
        if (highlightsDirty) {
            highlightMatches();
        }
        Highlighter.Highlight[] matches;
        matches = highlighter.getHighlights();
        if (matches.length > 0) {
            requestFocus();
            int z = (backward ? matches.length-1 : 0);
            if (backward) {
                // If mark does not equal caret position decrement, so the selected match
                // is not found again
                if (carot != getCaret().getMark()) {
                    // With a match selected, dot and mark differ and the dot is that match's end;
                    // stepping back one stops the same match being found again.
                    carot--;
                }
                while (z >= 0 && found == false) {
                    // Searching backward takes the last match that ends at or before the caret, so
                    // a match ending at the caret counts.
                    found = carot >= matches[z].getEndOffset();
                    z = z - 1;
                } // end of while loop for backward masks
            } else {
                while (z < matches.length && found == false) {
                    // Searching forward takes the first match that starts at or after the caret;
                    // after a selected match the caret sits at its end, so the next one is found.
                    found = carot <= matches[z].getStartOffset();
                    z = z + 1;
                } // end of while loop for forward masks
            } // end of if backward is true
            if (found == false) {
                String desc = backward ? resources.getMessage("reachedBeginning") : resources.getMessage("reachedEnd");
                int choice =
                    JOptionPane.showConfirmDialog(
                        getParent(),
                        desc,
                        resources.getTitle("question"), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
                if (choice == JOptionPane.YES_OPTION) {
                    // wrap around to the first or last match
                    currentMatch = matches[backward ? matches.length-1 : 0];
                    select(currentMatch.getStartOffset(), currentMatch.getEndOffset());
                    matchSelected = true;
                } else {
                    matchSelected = false;
                    currentMatch = null;
                }
            } else {
                // The loop variable has already been moved past the hit, so it is stepped back by
                // one in the search direction.
                currentMatch = (backward ? matches[z+1] : matches[z-1]);
                select(currentMatch.getStartOffset(), currentMatch.getEndOffset());
                matchSelected = true;
            } // end of if not found
        } else {
            matchSelected = false;
            currentMatch = null;
            JOptionPane.showMessageDialog(
                getParent(),
                resources.getMessage("stringNotFound"),
                resources.getMessage("information"),
                JOptionPane.INFORMATION_MESSAGE);
        } // end of if matches found
        return found;
    } // end of searchHighlights

    static class HexEditorKit extends DefaultEditorKit {
        private final HexEditorPane pane;

        HexEditorKit(HexEditorPane pane) {
            this.pane = pane;
        }

        public ViewFactory getViewFactory() {
            return this.pane.new HexViewFactory();
        }

        public void read(Reader in, Document doc, int pos)
            throws IOException, BadLocationException {
            // Text is read in 4096-character blocks, each inserted after the previous one.
            char[] buff = new char[1024 * 4];
            for (int len = 0; (len = in.read(buff, 0, buff.length))
                != -1;) {
                doc.insertString(pos, new String(buff, 0, len), null);
                pos += len;
            }
        } // end of read

        public void write(Writer out, Document doc, int pos, int len)
            throws IOException, BadLocationException {
            // The range must lie inside the document; it is then written in blocks of at most 4096
            // characters.
            if ((pos >= 0) && ((pos + len) <= doc.getLength())) {
                Segment s = new Segment();
                int nleft = len;
                int nBlock = 1024 * 4;
                int offs = pos;
                while (nleft > 0) {
                    int nwrite = (nleft < nBlock) ? nleft : nBlock;
                    doc.getText(offs, nwrite, s);
                    out.write(s.array, s.offset, s.count);
                    nleft -= nwrite;
                    offs += nwrite;
                }
                out.flush();
            } else {
                throw new BadLocationException("DefaultEditorKit.write", pos);
            }
        } // end of write

    } // end of class HexEditorKit

    static class HexCaret extends DefaultCaret {
        private Rectangle lastCaretRect;
        private final HexEditorPane pane;

        public HexCaret(HexEditorPane pane) {
            this.pane = pane;
            // Until the first hex paint the last caret rectangle is the caret itself, so damage
            // has a size to use.
            lastCaretRect = this;
            setBlinkRate(500);
        } // end of constructor

        public void focusGained(FocusEvent evt) {
            // When focus comes back, the current match is selected again so find next continues
            // from it.
            if (this.pane.currentMatch != null) {
                this.pane.select(this.pane.currentMatch.getStartOffset(),this.pane.currentMatch.getEndOffset());
            }
            super.focusGained(evt);
        } // end of focusGained

        protected void fireStateChanged() {
            super.fireStateChanged();
            // When the selection has collapsed, no match is selected any more and the pane is
            // repainted to remove old selection painting.
            if (getDot() == getMark()) {
                this.pane.matchSelected = false;
                getComponent().repaint();
            }
        } // end of fireStateChanged

        public void paint(Graphics g) {
            if (this.pane.viewMode != MODE_HEX || !isVisible()) {
                super.paint(g);
            } else {
                // HEX mode
                try {
                    JTextComponent c = getComponent();
                    int dot = getDot();
                    Rectangle r =
                        c.getUI().modelToView(c, dot, null);
                    int aChar = this.pane.metrics.charWidth('m');
                    // On the low nibble the caret is drawn one character width to the right,
                    // beside the second hex digit.
                    r.x +=
                        (this.pane.nibble == STYLE_DOT ? aChar : 0);

                    g.setColor(c.getCaretColor());
                    // XOR mode lets the next paint at the same spot erase the caret line when it
                    // blinks.
                    g.setXORMode(c.getBackground());
                    g.drawLine(
                        r.x,
                        r.y+1,
                        r.x,
                        r.y+(r.height-1)-1);
                    r.width = aChar * 2;
                    lastCaretRect = r;
                } catch (BadLocationException e) {
                }
            }
        } // end of paint

        // Draw over the byte if the caret moves to describe the nibble size
        protected synchronized void damage(Rectangle r) {
            if ((this.pane.viewMode == MODE_HEX) && (r != null)) {
                // The repaint area is 2 pixels wider on each side so the XOR line on the byte
                // border is fully cleared.
                x = r.x - 2; // -2 for XMODE over borders
                y = r.y;
                width = lastCaretRect.width + 4; // 2 hex digits plus a margin on both sides
                height = lastCaretRect.height;
                repaint();
            } else {
                super.damage(r);
            }
        } // end of damage

    } // end of nested class

    class HexViewFactory implements ViewFactory {
        public View create(Element elem) {
            View view = new HexLineView(HexEditorPane.this, elem);
            return view;
        }
    }

    static class HexLineView extends View {
        private Color addressColor;
        private Color textColor;
        private Color foreground;
        private JTextComponent textComponent;
        private Document document;

        private char[] hexBuffer;
        private Element longestLine;
        Font cachedFont;
        private final HexEditorPane pane;

        public HexLineView(HexEditorPane pane, Element elem) {
            super(elem);
            this.pane = pane;
            this.addressColor = new Color(0, 100, 0);
            this.hexBuffer = new char[] { '0', '0', ' ' };
        }

        protected final Segment getSegment() {
            return this.pane.segment;
        }

        /**
         * Used to determine the span of the lines in the associated Element.
         * 
         * Returns the float value of the requested span.
         */
        public float getPreferredSpan(int axis) {
            syncWithComponent();
            float size = -1;

            switch (axis) {
                case View.X_AXIS :
                    if (this.pane.viewMode == MODE_HEX) {
                        // 11 address columns plus 4 per byte: with 16 bytes per row that is 11 +
                        // 64 = 75 character widths of 'm'.
                        int numChars = 11 + this.pane.bytesPerRow * 4; // address column, then 3 hex characters and 1 text character per byte
                        size = numChars * this.pane.metrics.charWidth('m');
                    } else {
                        size = getLineWidth(longestLine);
                    }
                    break;
                case View.Y_AXIS :
                    if (this.pane.viewMode == MODE_HEX) {
                        // One row per bytesPerRow characters plus one, e.g. end offset 33 with 16
                        // per row gives 33 / 16 + 1 = 3 rows.
                        size = this.pane.metrics.getHeight() * (getElement().getEndOffset() / this.pane.bytesPerRow + 1);
                    } else {
                        size = this.pane.metrics.getHeight() * getElement().getElementCount();
                    }
                    break;
                default :
                    throw new IllegalArgumentException("Invalid axis: " + axis);
            }
            return size;
        } // end of getPreferredSpan

        public void preferenceChanged(View v, boolean width, boolean height) {
            getDocument().putProperty("lineLimit", null);
            super.preferenceChanged(v, width, height);
        }

        /**
         * Invoked when text was inserted into the associated document.
         * Adjusts the preferred size for this view and repaints the container.
         * @param e the insertion event.
         * @param allocation the given allocation of the view.
         * @param vf the factory to use to rebuild if the view has children.
         * @see #removeUpdate
         */
        public void insertUpdate(DocumentEvent e, Shape allocation, ViewFactory vf) {
            handleDocumentChange(e, allocation, vf);
        }

        public void removeUpdate(DocumentEvent e, Shape allocation, ViewFactory vf) {
            handleDocumentChange(e, allocation, vf);
        }

        public void changedUpdate(DocumentEvent e, Shape a, ViewFactory f) {
            handleDocumentChange(e, a, f);
        }

        void handleDocumentChange(DocumentEvent e, Shape allocation, ViewFactory vf) {
            syncWithComponent();

            if (textComponent.isShowing()) {
                Element elem = getElement();
                DocumentEvent.ElementChange ec = e.getChange(elem);
                Element[] added = (ec != null) ? ec.getChildrenAdded() : null;
                Element[] removed =
                    (ec != null) ? ec.getChildrenRemoved() : null;

                if ((added != null && added.length > 0)
                    || (removed != null && removed.length > 0)) {

                    // See if any of the added lines becomes the new largest line.
                    if (added != null) {
                        int longest = getLineWidth(longestLine);
                        for (int i = 0; i < added.length; i++) {
                            int l = getLineWidth(added[i]);
                            if (l > longest) {
                                longest = l;
                                longestLine = added[i];
                            }
                        }
                    }
                    // See if current largest line was possibly removed.
                    if (removed != null) {
                        for (int i = 0; i < removed.length; i++) {
                            if (removed[i] == longestLine) {
                                findLongestLine();
                                break;
                            }
                        }
                    }
                    preferenceChanged(null, true, true);
                    textComponent.repaint();
                } else {
                    // Did not add/remove lines, so assume it was a change type event
                    int line = elem.getElementIndex(e.getOffset());
                    if (this.pane.viewMode == MODE_HEX) {
                        // In hex mode the visual row is computed from the offset, not the line
                        // element; the repaint goes from there to the last row because the
                        // following bytes all shift.
                        line = e.getOffset() / this.pane.bytesPerRow;
                    }
                    repaintLines(
                        line,
                        (this.pane.viewMode == MODE_HEX) ? getElement().getEndOffset() / this.pane.bytesPerRow : line,
                        allocation,
                        textComponent);
                    if (this.pane.viewMode != MODE_HEX) {
                        if (e.getType() == DocumentEvent.EventType.INSERT) {
                            // Check for new longest line
                            int longest = getLineWidth(longestLine);
                            Element nextLine = elem.getElement(line);
                            if (nextLine == longestLine) {
                                //longest existing line was modified
                                preferenceChanged(null, true, false);
                            } else {
                                int l = getLineWidth(nextLine);
                                if (l > longest) {
                                    longestLine = nextLine;
                                    preferenceChanged(null, true, false);
                                }
                            }
                        } else if (e.getType() == DocumentEvent.EventType.REMOVE) {
                            // If the longest line was changed, search for the longest line again.
                            Element nextLine = elem.getElement(line);
                            if (nextLine == longestLine) {
                                findLongestLine();
                                preferenceChanged(null, true, false);
                            }
                        }
                    } else {
                        preferenceChanged(null, true, true);
                        textComponent.repaint();
                    }
                }
            }
        } // end of handleDocumentChange

        /**
         * Repaint between two lines.
         */
        private void repaintLines(int startLine, int endLine, Shape allocation, Component host) {
            if (allocation == null) {
                return;
            }
            Rectangle p0 = getLineRectangle(allocation, startLine);
            Rectangle p1 = getLineRectangle(allocation, endLine);
            if ((p0 == null) || (p1 == null)) {
                host.repaint();
            } else {
                Rectangle rect = p0.union(p1);
                host.repaint(rect.x, rect.y, rect.width, rect.height);
            }
        }

        // Determine width of longest line in element
        private void findLongestLine() {
            Element elem = getElement();
            int lines = elem.getElementCount();
            int longest = -1;

            for (int i = 0; i < lines; i++) {
                Element line = elem.getElement(i);
                int w = getLineWidth(line);

                if (w > longest) {
                    longest = w;
                    longestLine = line;
                }
            }
        }

        /**
         * Method to forward modelToView calls to.
         */
        public Shape modelToView(
            int position,
            Shape allocation,
            Position.Bias bias)
            throws BadLocationException {

            this.document = getDocument();
            Element root = this.document.getDefaultRootElement();
            int lineNumber = root.getElementIndex(position);
            Element line;
            Rectangle lineRect;

            line = root.getElement(lineNumber);
            int visualLine = lineNumber;
            if (this.pane.viewMode == MODE_HEX) {
                // The visual row is the offset divided by bytes per row, e.g. position 37 is row 2
                // with 16 per row.
                visualLine = Math.min(root.getEndOffset(), position / this.pane.bytesPerRow);
            }
            lineRect = getLineRectangle(allocation, visualLine);

            // position is a 0-based index into the document, which means that it
            // is also the length of the line! The start offset is also the length
            // to subtract.
            int lineStart = line.getStartOffset();
            if (this.pane.viewMode == MODE_HEX) {
                lineStart = visualLine * this.pane.bytesPerRow;
            }
            this.document.getText(lineStart, position - lineStart, this.pane.segment);

            // The last character before the position is measured; with an empty segment the index
            // is clamped to the segment start.
            char ch = this.pane.segment.array[Math.max(0, this.pane.segment.offset + (this.pane.segment.count-1))];
            lineRect.x += getSegmentWidth(this.pane.segment);
            // Inside the cached selection the rectangle is one character wide so the selection
            // covers it; elsewhere it is one pixel, as a caret.
            lineRect.width = (position >= this.pane.selectionStartCache && position < this.pane.selectionEndCache) ? getCharWidth(ch) : 1;
            lineRect.height = this.pane.metrics.getHeight();
            return lineRect;
        } // end of modelToView

        /**
         * Method to forward viewToModel calls to.
         */
        public int viewToModel(
            float fx,
            float fy,
            Shape allocation,
            Position.Bias[] bias) {
            int mod;
            int x = (int) fx;
            int y = (int) fy;

            bias[0] = Position.Bias.Forward;
            Rectangle alloc = allocation.getBounds();

            this.document = getDocument();
            if (y < alloc.y) {
                // Above the view, so return the start of the view.
                mod = getStartOffset();
            } else if (y > alloc.y + alloc.height) {
                // Below the view, so return the end of it.
                mod = getEndOffset() - 1;
            } else {
                Element root = this.document.getDefaultRootElement();
                // Rows are a fixed font height, e.g. y 50 pixels below the top with height 16
                // gives row 3.
                int lineIndex = Math.abs((y - alloc.y) / this.pane.metrics.getHeight());

                if (this.pane.viewMode == MODE_HEX) {
                    int start = lineIndex * this.pane.bytesPerRow;
                    int end = Math.min(start + this.pane.bytesPerRow, root.getEndOffset());
                    if (end < start) {
                        mod = end;
                    } else {
                        loadSegment(start, end);
                        // Get column at x
                        int col = findColumnAtX(alloc.x, x, this.pane.segment);
                        mod = (start + col);
                    }
                } else if (lineIndex >= root.getElementCount()) {
                    // On virtual last line of view, so return end of model
                    mod = getEndOffset() - 1;
                } else {
                    Element line = root.getElement(lineIndex);

                    if (x < alloc.x) {
                        // point is to the left of the line
                        mod = line.getStartOffset();
                    } else if (x > alloc.x + alloc.width) {
                        // point is to the right of the line
                        mod = line.getEndOffset();
                    } else {
                        // Determine the offset into the text
                        int p0 = line.getStartOffset();
                        loadSegment(p0, line.getEndOffset());
                        int col = findColumnAtX(alloc.x, x, this.pane.segment);
                        mod = p0 + col;
                    }
                }
            }
            return Math.min(mod, this.document.getLength());
        } // end of viewToModel

        /**
         * 
         * @param curX int location of where the pixel begins that string starts
         * @param clickX int pixel location caret was clicked on
         * @param seg Segment incoming cover text
         * @return int number of characters from initial location pixel curX to pixel clickX
         */
        private int findColumnAtX(int curX, int clickX, Segment seg) {
            int col = 0;
            int nibble;
            if (this.pane.viewMode == MODE_HEX) {
                // determine nibble side to highlight
                int aChar = this.pane.metrics.charWidth('m');
                int midWid = aChar * 10;
                int hexWid = aChar * 3;
                nibble = this.pane.nibble;
                if (clickX > midWid) {
                    // clicked mouse to the right of the address column
                    if (clickX < midWid + (hexWid * this.pane.bytesPerRow)) {
                        col = ((clickX - midWid) / hexWid);
                        int byteStart = midWid + (hexWid * col);
                        // A click in the first third of a hex cell selects the high nibble;
                        // further right selects the low nibble.
                        nibble = clickX - byteStart > hexWid / 3 ? STYLE_DOT : STYLE_PLAIN;
                    } else {
                        // Clicks right of the hex columns map to the text column, clamped to
                        // bytesPerRow.
                        col =
                            Math.min((clickX - ((midWid + aChar) + (this.pane.bytesPerRow * hexWid))) / aChar, this.pane.bytesPerRow);
                        nibble = STYLE_MNEMONIC;
                    }
                }
                // Clicking can change the nibble as a side effect of hit testing, so the pane is
                // repainted to move the caret.
                if (nibble != this.pane.nibble) {
                    this.pane.nibble = nibble;
                    this.pane.repaint();
                }
            } else {
                int offs = seg.offset;
                int alloc = offs + seg.count;
                int cellWidth = 0;
                for (; offs < alloc; ) {
                    if (cellWidth >= clickX)
                        break;
                    cellWidth += getCharWidth(seg.array[offs++]);
                }
                // The column is the last character whose left edge is before the click; max(0,
                // col) covers an empty line.
                col = offs - 1 - seg.offset;
            }
            return Math.max(0, col);
        }

        /** 
         * Used to calculate the width of a given line
         * @param chunk the line element
         */
        protected int getLineWidth(Element chunk) {
            if (chunk != null) {
                loadSegment(chunk.getStartOffset(), chunk.getEndOffset());
                return getSegmentWidth(this.pane.segment);
            }
            return 0;
        }

        /**
         * Used to calculate the width of a given segment
         * @param seg the segment
         */
        private int getSegmentWidth(Segment seg) {
            int segSize = 0;
            int offs = seg.offset;
            int alloc = offs + seg.count;
            if (this.pane.viewMode == MODE_HEX) {
                if (this.pane.nibble == STYLE_MNEMONIC) {
                    int hexLen = (this.pane.bytesPerRow * 3) + 10; // 3 characters per byte plus the address column
                    segSize =
                        ((hexLen + seg.count) * this.pane.metrics.charWidth('m')) + 5;
                } else {
                    segSize = ((seg.count * 3) + 10) * this.pane.metrics.charWidth('m');
                }
            } else {
                for (; offs < alloc; offs++)
                    segSize += getCharWidth(seg.array[offs]);
            } // end of if viewing hex
            return segSize;
        } // end of getSegmentWidth

        /**
         * Used to calculate the displayed width of a given character
         * @param ch the character
         */
        private int getCharWidth(char ch) {
            int charWidth = this.pane.metrics.charWidth(ch);
            switch (this.pane.viewMode) {
                case MODE_NORMAL :
                    charWidth = (Character.isISOControl(ch)) ? 0 : charWidth;
                    break;
                case MODE_DOT :
                    charWidth = (Character.isISOControl(ch)) ? this.pane.metrics.charWidth('.') : charWidth;
                    break;
                case MODE_MNEMONIC :
                    if (Character.isISOControl(ch)) {
                        int iCh = ch & 0xff;
                        // Control codes below 0x20 are as wide as their name; other control codes
                        // take one dot.
                        charWidth = (iCh < 0x20) ? this.pane.metrics.stringWidth(CharCodec.CONTROL_NAMES[iCh]) : this.pane.metrics.charWidth('.');
                    } // end of if isISOControl
                    break;
                case MODE_HEX :
                    // Outside the text column a hex byte takes three character widths: two digits
                    // and a space.
                    charWidth = (this.pane.nibble == STYLE_MNEMONIC) ? charWidth : charWidth * 3;
                    break;
            } // end of switch on viewMode
            return charWidth;
        } // end of getCharWidth

        /*
         * Renders the visible lines using the given rendering surface and
         * area on that surface, painting the layered highlights first.
         * 
         * @param g the rendering surface to use
         * @param allocation the allocated region to render into
         */
        public void paint(Graphics g, Shape allocation) {
            syncWithComponent();
            if (textComponent.isVisible()) {
                // The selection is cached here for modelToView, which uses it to size the
                // rectangle at each position.
                this.pane.selectionStartCache = this.pane.getSelectionStart();
                this.pane.selectionEndCache = this.pane.getSelectionEnd();
                Rectangle alloc = (Rectangle) allocation;
                g.setFont(textComponent.getFont());
                foreground =
                    (textComponent.isEnabled())
                        ? textComponent.getForeground()
                        : textComponent.getDisabledTextColor();
                textColor =
                    (textComponent.getCaret().isSelectionVisible())
                        ? textComponent.getSelectedTextColor()
                        : foreground;

                Rectangle clip = g.getClipBounds();
                int height = this.pane.metrics.getHeight();
                // Only the rows crossing the clip area are painted: startSkip rows above and
                // endSkip rows below are skipped.
                int endSkip = Math.max(0, (alloc.y + alloc.height - (clip.y + clip.height)) / height);
                int startSkip = Math.max(0, (clip.y - alloc.y) / height);
                int numQualifiedLines = alloc.height / height;
                Rectangle lineArea = getLineRectangle(allocation, startSkip);
                // x coordinate of the left boundary of the paintable area
                // y coordinate of the top boundary of the paintable area + ascent
                int tmpAscent = lineArea.y + this.pane.metrics.getAscent();
                int x = lineArea.x;
                int y = tmpAscent;
                Document doc = document;
                Element root = doc.getDefaultRootElement();
                int totalDocLines =
                    (this.pane.viewMode == MODE_HEX) ? root.getEndOffset() / this.pane.bytesPerRow + 1 : root.getElementCount();
                int endLine = Math.min(totalDocLines, numQualifiedLines - endSkip);
                totalDocLines = totalDocLines - 1;
                Highlighter hilite = textComponent.getHighlighter();
                LayeredHighlighter lhilite = (hilite instanceof LayeredHighlighter) ? (LayeredHighlighter) hilite : null;
                // loop through lines/rows of the JTextComponent
                for (int element = startSkip; element < endLine; element = element + 1) {
                    Element lineElement;
                    lineElement = (this.pane.viewMode == MODE_HEX)
                            ? root.getElement(root.getElementIndex(element * this.pane.bytesPerRow))
                            : root.getElement(element);
                    int startOffset = (this.pane.viewMode == MODE_HEX) ? element * this.pane.bytesPerRow : lineElement.getStartOffset();
                    int endOffset =
                        (this.pane.viewMode == MODE_HEX) ? Math.min(startOffset + this.pane.bytesPerRow, getElement().getEndOffset()) : 
                            Math.min(lineElement.getEndOffset(), this.pane.getDocumentLength() - 1);

                    if (lhilite != null) {
                        lhilite.paintLayeredHighlights(
                            g,
                            startOffset,
                            (element == totalDocLines) ? endOffset : endOffset-1,
                            allocation,
                            textComponent,
                            this);
                    }
                    paintLine(element, lineElement, g, x, y);

                    y += height;
                } // end of loop over all lines
            } // end of view is visible
        } // end of paint

        protected void paintLine(
            int row,
            Element lineElement,
            Graphics g,
            int x,
            int y) {
            int xOffset = x;
            String header = "";
            try {
                if (this.pane.viewMode == MODE_HEX) {
                    g.setColor(addressColor);
                    header = new String(HexFormatter.formatAddress((long)(row * this.pane.bytesPerRow)));
                    g.drawString(header, x, y);
                    // Hex digits start 10 character widths to the right, after the address.
                    xOffset = x + (10 * this.pane.metrics.stringWidth("m"));
                }
                xOffset = paintLineText(row, lineElement, g, xOffset, y);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } // end of paintLine

        private int paintLineText(int row, Element lineElement, Graphics g, int x, int y) throws BadLocationException {
            int startOffset = (this.pane.viewMode == MODE_HEX) ? row * this.pane.bytesPerRow : lineElement.getStartOffset();
            int endOffset = (this.pane.viewMode == MODE_HEX) ? Math.min(startOffset + this.pane.bytesPerRow, document.getLength()) : lineElement.getEndOffset();
            return paintRange(g, x, y, Math.min(startOffset, endOffset), endOffset);
        } // end paintLineText

        private int paintRange(Graphics g, int x, int y, int start, int end) throws BadLocationException {
            try {
                loadSegment(start, Math.min(end, this.pane.getDocumentLength()));
                char[] chars = new String(this.pane.segment.array, this.pane.segment.offset, this.pane.segment.count).toCharArray();
                g.setColor(foreground);
                if (this.pane.viewMode == MODE_NORMAL) {
                    x = paintTextChars(chars, g, x, y);
                } else if (this.pane.viewMode == MODE_DOT) {
                    x = paintTextWithControls(chars, g, x, y);
                } else if (this.pane.viewMode == MODE_MNEMONIC) {
                    x = paintMnemonicChars(chars, g, x, y);
                } else if (this.pane.viewMode == MODE_HEX) {
                    x = paintHexDump(chars, g, x, y, start);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return x;
        } // end of paintRange

        // Display Modes Renderers
        
        /**
         * Paints the text, leaving out control characters.
         */
        private int paintTextChars(char[] chars, Graphics graphics, int x, int y) {
            int xOffset = x;
            int phraseLength = 0;
            int start = 0;
            for (int z = 0; z < chars.length; z++) {
                char ch = chars[z];
                if (Character.isISOControl(ch)) {
                    if (phraseLength > 0) {
                        graphics.drawChars(chars, start, phraseLength, x, y);
                        phraseLength = 0;
                    } // end of phraseLength > 0
                    start = z + 1;
                    x = xOffset;
                } else {
                    phraseLength++;
                    xOffset += this.pane.metrics.charWidth(ch);
                } // end of if isISOControl
            } // end of for over segment
            if (phraseLength > 0) {
                graphics.drawChars(chars, start, phraseLength, x, y);
            }
            return xOffset;
        } // end of paintTextChars

        /**
         * Paints the text, showing control characters as red dots.
         */
        private int paintTextWithControls(char[] chars, Graphics graphics, int x, int y) {
            int xOffset = x;
            int phraseLength = 0;
            int start = 0;
            for (int z = 0; z < chars.length; z++) {
                char ch = (char) (chars[z] & 0xff);
                if (Character.isISOControl(ch)) {
                    if (phraseLength > 0) {
                        graphics.setColor(foreground);
                        graphics.drawString(new String(chars, start, phraseLength), x, y);
                        phraseLength = 0;
                        x = xOffset;
                    } // end of phraseLength > 0
                    graphics.setColor(Color.red);
                    graphics.drawString(".", x, y);
                    xOffset += this.pane.metrics.stringWidth(".");
                    x = xOffset;
                    start = z + 1;
                } else {
                    phraseLength++;
                    xOffset += this.pane.metrics.charWidth(chars[z]);
                } // end of if isISOControl
            } // end of for over segment
            if (phraseLength > 0) {
                graphics.setColor(foreground);
                graphics.drawString(new String(chars, start, phraseLength), x, y);
                x = xOffset;
            }
            return x;
        } // end of paintTextWithControls

        /**
         * Paints the text, showing control characters as red mnemonics.
         */
        private int paintMnemonicChars(char[] chars, Graphics graphics, int x, int y) {
            int xOffset = x;
            int phraseCache = 0;
            int start = 0;
            for (int z = 0; z < chars.length; z++) {
                char ch = chars[z];
                if (Character.isISOControl(ch)) {
                    if (phraseCache > 0) {
                        graphics.setColor(foreground);
                        graphics.drawString(new String(chars, start, phraseCache), x, y);
                        phraseCache = 0;
                        x = xOffset;
                    } // end of phraseCache > 0
                    String word = (ch < 0x20) ? CharCodec.CONTROL_NAMES[ch] : ".";
                    graphics.setColor(Color.red);
                    graphics.drawString(word, x, y);
                    xOffset += this.pane.metrics.stringWidth(word);
                    x = xOffset;
                    start = z + 1;
                } else {
                    phraseCache++;
                    xOffset += this.pane.metrics.charWidth(chars[z]);
                } // end of if isISOControl
            } // end of for over segment
            if (phraseCache > 0) {
                graphics.setColor(foreground);
                graphics.drawString(new String(chars, start, phraseCache), x, y);
                x = xOffset;
            }
            return x;
        } // end of paintMnemonicChars

        /**
         * Paints the hex digits of a row and the matching text column.
         */
        private int paintHexDump(char[] chars, Graphics graphics, int x, int y, int offs) {
            int phraseCache = 0;
            int start = 0;
            int aChar = this.pane.metrics.charWidth('m');
            // The text column starts after 11 widths of address and gap plus 3 widths per byte,
            // shifted by the column of the first byte in this row.
            int xOffset = (aChar * (11 + offs % this.pane.bytesPerRow)) + this.pane.bytesPerRow * (aChar * 3);
            StringBuffer hexBuff = new StringBuffer((this.pane.bytesPerRow * 3));
            for (int z = 0; z < chars.length; z++) {
                char ch = chars[z];
                // Each byte is drawn as two hex digits plus a space, high nibble first.
                hexBuffer[0] = (char) HexFormatter.HEX_DIGITS[(ch & 0xF0) >> 4];
                hexBuffer[1] = (char) HexFormatter.HEX_DIGITS[ch & 0xF];
                if (Character.isISOControl(ch)) {
                    if (phraseCache > 0) {
                        String hexLine = hexBuff.toString();
                        graphics.setColor(Color.blue);
                        graphics.drawString(hexLine, x, y);
                        graphics.setColor(foreground);
                        graphics.drawString(new String(chars, start, phraseCache), xOffset, y);
                        xOffset += (aChar * phraseCache);
                        x += this.pane.metrics.stringWidth(hexLine);
                    } // end of phraseCache > 0
                    // Bytes below 0x20 are drawn red and other control characters blue; in the
                    // text column both show a dot.
                    graphics.setColor((ch < 0x20) ? Color.red : Color.blue);
                    String hexLine = new String(hexBuffer);
                    graphics.drawString(hexLine, x, y);
                    graphics.drawString(".", xOffset, y);
                    xOffset += aChar;
                    x += this.pane.metrics.stringWidth(hexLine);

                    hexBuff.setLength(0);
                    phraseCache = 0;
                    start = z + 1;
                } else {
                    hexBuff.append(hexBuffer);
                    phraseCache = phraseCache + 1;
                } // end of if isISOControl
            } // end of for over segment
            if (phraseCache > 0) {
                graphics.setColor(Color.blue);
                String tmp = hexBuff.toString();
                graphics.drawString(tmp, x, y);
                graphics.setColor(foreground);
                graphics.drawString(new String(chars, start, phraseCache), xOffset, y);
                x += this.pane.metrics.stringWidth(tmp);
            }
            return x;
        } // end of paintHexDump

        private Rectangle getLineRectangle(Shape a, int line) {
            Rectangle r = null;
            // Without metrics no line rectangle can be computed yet; callers treat null as repaint
            // everything.
            if (this.pane.metrics != null) {
                Rectangle bounds = a.getBounds();
                r =
                    new Rectangle(
                        bounds.x,
                        bounds.y + (line * this.pane.metrics.getHeight()),
                        bounds.width,
                        this.pane.metrics.getHeight());
            }
            return r;
        }

        private void loadSegment(int start, int end) {
            try {
                getDocument().getText(start, end - start, this.pane.segment);
            } catch (BadLocationException ex) {
                ex.printStackTrace();
            }
        }

        // Sync View to current TextComponent state
        final void syncWithComponent() {
            Component c = getContainer();
            textComponent = (JTextComponent) c;
            document = getDocument();
            // refresh the font metrics when the font changes
            Font f = textComponent.getFont();
            // Metrics are shared by the whole pane and recomputed only when the font object
            // changes; views before the first sync would see null metrics.
            if (cachedFont != f) {
                this.pane.metrics = textComponent.getFontMetrics(f);
                cachedFont = f;
            }
        } // end of syncWithComponent

    } // end of nested class HexLineView

    static class ModeAction extends AbstractAction {
        private final HexEditorPane pane;

        public ModeAction(HexEditorPane pane, String modeName) {
            super(modeName);
            this.pane = pane;
        }

        public void actionPerformed(ActionEvent evt) {
            // The mode name given when the action was created selects which pane operation runs;
            // unknown names do nothing.
            evt.getSource();
            String modeName = getValue("Name").toString();
            int currentMode = this.pane.viewMode;

            if (modeName.equals("normal")) {
                this.pane.setViewMode(MODE_NORMAL);
            } else if (modeName.equals("dot")) {
                this.pane.setViewMode(MODE_DOT);
            } else if (modeName.equals("mnemonic")) {
                this.pane.setViewMode(MODE_MNEMONIC);
            } else if (modeName.equals("hex")) {
                this.pane.setViewMode(MODE_HEX);
            } else if (modeName.equals("next")) {
                this.pane.findNext();
            } else if (modeName.equals("previous")) {
                this.pane.findPrevious();
            } else if (modeName.equals("find")) {
                this.pane.showFindDialog();
            }
        } // end of actionPerformed

    } // end of class ModeAction
    
} // end of class HexEditorPane
