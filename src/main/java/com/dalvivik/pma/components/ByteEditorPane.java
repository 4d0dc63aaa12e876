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

import com.dalvivik.pma.util.HexFormatter;
import com.dalvivik.pma.util.ResourceUiFactory;

public class ByteEditorPane extends JEditorPane implements UndoableEditListener {
    // handle localized messages and resources for ByteEditorPane
    public static ResourceUiFactory messages = new ResourceUiFactory(
            'e', "com.dalvivik.pma.resources.PpmEditorPane"); //$NON-NLS-1$

    // various editor states and features
    private JPopupMenu popupMenu;
    private Segment segment = new Segment();
    private FindPanel searchState = new FindPanel();
    private int maxUndoLevels = 500;
    private Vector undoEdits = new Vector(maxUndoLevels); // store the most recent undoable edits
    protected LayeredHighlighter highlighter = new DefaultHighlighter();
    private boolean findSelected = false;
    protected Highlighter.Highlight currentHighlight = null;

    // set custom highlight dimmed color that builds on the current selection
    // color
    protected Highlighter.HighlightPainter highlightPainter = new DefaultHighlighter.DefaultHighlightPainter(
            new Color(
                    Math.min(255, getSelectionColor().getRed() + 30),
                    Math.min(255, getSelectionColor().getGreen() + 30),
                    Math.min(255, getSelectionColor().getBlue() + 30)));

    // array of fonts
    protected static Font fonts[] = new Font[] {
            new Font("Courier", Font.PLAIN, 14), //$NON-NLS-1$
            new Font("Courier", Font.BOLD, 14), //$NON-NLS-1$
            new Font("Courier", Font.ITALIC, 14), //$NON-NLS-1$
            new Font("Courier", Font.BOLD + Font.ITALIC, 14) }; //$NON-NLS-1$

    // array of colors
    protected static Color colors[] = new Color[] { Color.blue, Color.magenta,
            Color.red, new Color(0, 100, 0) };

    public static final int FIND_ALL_FLAG = 0x00100000;

    // various editing modes - (Normal, Dot, Mnemonic, Hex)
    public static final int MODE_NORMAL = 0; // control characters are not
                                             // rendered
    public static final int MODE_DOT = 1; // control characters are rendered
                                          // with "."
    public static final int MODE_MNEMONIC = 2; // control characters are
                                               // rendered with labels
    public static final int MODE_HEX = 3; // bytes are rendered with hexadecimal
                                          // notation
    public static final short ALIGN_LEFT = 0;
    public static final short ALIGN_CENTER = 1;
    public static final short ALIGN_RIGHT = 2;

    // nibble positions used while hex editing
    private static final int NIBBLE_LEFT = 0;
    private static final int NIBBLE_RIGHT = 1;
    private static final int NIBBLE_NONE = 2;

    // hex editing state
    private int bytesPerRow = 16; // default number of bytes per row for hex
    // selection start and end cached while painting so that modelToView(..)
    // doesn't have to query them each time it is called
    protected int selectionStartCache;
    protected int selectionEndCache;
    private int mode = MODE_NORMAL; // current editing mode
    private int nibble = NIBBLE_NONE; // none, left or right
    private FontMetrics metrics; // used for hex editing
    private boolean modified = false; // determines whether the document was
                                      // modified
    private boolean insertMode = true; // 'Insert' mode
    private boolean highlightsStale = true; // determines whether the highlights
                                            // can be trusted
    private boolean popupEnabled = false; // enable / disable popup menu
    private JFrame frame = null;

    /**
     * JFrame containing this pane.
     * 
     * @param fr
     *            enclosing frame
     */
    public ByteEditorPane(JFrame fr) {
        this();
        frame = fr;
    }

    /**
     * Instantiate a ByteEditorPane
     */
    public ByteEditorPane() {
        super();

        // set the initial font and editor config
        setFont(new Font("Monospaced", Font.PLAIN, 12)); //$NON-NLS-1$

        // use the custom editor kit that renders the document in the current
        // display mode
        setEditorKit(new HexEditorKit());

        // use the caret that knows about the hex nibbles
        setCaret(new BlockCaret());

        // install the highlighter used for the search results
        highlighter.install(this);

        // initialize the mode actions
        String[] modeActions = { "normal", "dot", "mnemonic", "hex", "find", "next", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
                "previous", "jcbEbcdic" }; //$NON-NLS-1$ //$NON-NLS-2$
        for (String modeAction : modeActions) {
            ModeAction action = new ModeAction(modeAction);
            messages.putAction(action.getValue(Action.NAME), action);
        }

        // load the popup menu and disable next / previous until a search is
        // performed
        popupMenu = messages.createPopupMenu("menubarPopUp"); //$NON-NLS-1$
        messages.getAction("next").setEnabled(false); //$NON-NLS-1$
        messages.getAction("previous").setEnabled(false); //$NON-NLS-1$

        // record the undoable edits for our own undo handling
        getDocument().addUndoableEditListener(this);

        // add the documentlistener for identifying changes to the document
        getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void insertUpdate(DocumentEvent e) {
                markChanged();
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                markChanged();
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
                markChanged();
            }

            private void markChanged() {
                modified = true;
                // the document was modified, so the highlights are no longer
                // valid, even when there were none
                highlightsStale = true;
            }
        });
    }

    /**
     * Render background.
     * 
     * @param g
     *            graphics context
     */
    @Override
    public void paint(Graphics g) {
        // fill the background with the current background color before painting
        // the text document
        Rectangle r = g.getClipBounds();
        g.setColor(getBackground());
        g.fillRect(r.x, r.y, r.width, r.height);

        // do whatever else must be done in order to paint the document
        super.paint(g);
    }

    /**
     * Process a mouse button event.
     * 
     * @param e
     *            event
     */
    @Override
    public void processMouseEvent(MouseEvent e) {
        switch (e.getID()) {
        case MouseEvent.MOUSE_CLICKED:
        case MouseEvent.MOUSE_RELEASED:
        case MouseEvent.MOUSE_PRESSED:
            // The popup trigger can arrive on press, release or click depending on the platform,
            // so all three are checked.
            if (e.isPopupTrigger() && popupEnabled) {
                popupMenu.show(this, e.getX(), e.getY());
                e.consume();
            }
            break;
        }

        // A consumed popup event is not passed on, so it does not also move the caret.
        if (!e.isConsumed()) {
            super.processMouseEvent(e);
        }
    }

    /**
     * Process a focus gained or lost event.
     * 
     * @param e
     *            event
     */
    @Override
    public void processFocusEvent(FocusEvent e) {
        if (e.getID() == FocusEvent.FOCUS_LOST) {
            // if the popup is visible then treat the focus loss as temporary
            if (popupMenu.isVisible()) {
                // A focus loss caused by opening the popup is made temporary so the selection and
                // search highlight survive.
                e = new FocusEvent((Component) e.getSource(), e.getID(), true);
            } else {
                // forget the current search selection so it isn't restored
                // when the focus comes back
                currentHighlight = null;
            }
        }

        super.processFocusEvent(e);
    }

    /**
     * @param b
     *            true if popup should be active
     */
    public void setPopupEnabled(boolean b) {
        popupEnabled = b;
    }

    /**
     * Determine if the document was modified Useful for prompting the end user
     * for saving the document.
     * 
     * @return true if the document was modified, false otherwise
     */
    public boolean isModified() {
        return modified;
    }

    /**
     * Sets the modified state for the document.
     * 
     * @param b
     *            true or false
     */
    public void setModified(boolean b) {
        modified = b;
        // Clearing the modified flag also drops the undo history, so edits before a save cannot be
        // undone.
        if (!modified) {
            undoEdits.removeAllElements();
        }
    }

    /**
     * Process events generated by an undo manager.
     * 
     * @param evt
     *            event
     */
    @Override
    public void undoableEditHappened(UndoableEditEvent evt) {
        undoEdits.addElement(evt.getEdit());
        // Only the last maxUndoLevels edits are kept; the oldest is dropped first.
        if (undoEdits.size() > maxUndoLevels) {
            undoEdits.removeElementAt(0);
        }
    }

    /**
     * Handle key processing.
     * 
     * @param e
     *            The key event
     */
    @Override
    public void processComponentKeyEvent(KeyEvent e) {
        int id = e.getID();
        int keyCode = e.getKeyCode();
        char chr = e.getKeyChar();

        // handle undo, find, search again and the insert toggle
        if (id == KeyEvent.KEY_PRESSED) {
            if (e.isControlDown()) {
                if (keyCode == KeyEvent.VK_Z) {
                    // do our own undo using the recorded edits
                    if (undoEdits.size() > 0) {
                        // The newest edit is undone and removed even if it cannot be undone, so
                        // Ctrl+Z never repeats on the same edit.
                        UndoableEdit u = (UndoableEdit) undoEdits.lastElement();
                        if (u.canUndo()) {
                            u.undo();
                        }
                        undoEdits.removeElement(u);
                    }
                    e.consume();
                } else if (keyCode == KeyEvent.VK_F) {
                    doFind();
                    e.consume();
                }
            }
        } else if (id == KeyEvent.KEY_RELEASED) {
            // F3 repeats the last search in its direction, on key release.
            if (keyCode == KeyEvent.VK_F3) {
                if (searchState.isBackward()) {
                    searchBackwardFromCaret();
                } else {
                    searchForwardFromCaret();
                }
                requestFocus();
                e.consume();
            } else if (keyCode == KeyEvent.VK_INSERT) {
                insertMode = !insertMode;
            }
        }

        // filter tabs if we are in hex mode
        if (mode == MODE_HEX) {
            // In hex mode Tab switches between nibble editing and ASCII editing and is consumed so
            // focus stays here.
            if (keyCode == KeyEvent.VK_TAB || chr == '\t') {
                if ((id == KeyEvent.KEY_PRESSED)) {
                    nibble = (nibble == NIBBLE_NONE) ? NIBBLE_LEFT
                            : NIBBLE_NONE;
                }

                // consume the event so we don't move the focus from this
                // component
                e.consume();
            } else if (id == KeyEvent.KEY_PRESSED) {
                switch (keyCode) {
                case KeyEvent.VK_RIGHT:
                    // Arrows move between the two digits of a byte; only moving within the byte
                    // consumes the key, otherwise the caret also moves to the next byte.
                    if (nibble != NIBBLE_NONE) {
                        if (nibble == NIBBLE_LEFT) {
                            nibble = NIBBLE_RIGHT;
                            e.consume();
                        } else {
                            nibble = NIBBLE_LEFT;
                        }
                    }
                    break;

                case KeyEvent.VK_LEFT:
                    if (nibble != NIBBLE_NONE) {
                        if (nibble == NIBBLE_RIGHT) {
                            nibble = NIBBLE_LEFT;
                            e.consume();
                        } else {
                            nibble = NIBBLE_RIGHT;
                        }
                    }
                    break;
                }

                // repaint the screen
                revalidate();
            }
        }

        // pass the event to anyone else if it wasn't already 'handled' above
        if (!e.isConsumed()) {
            super.processComponentKeyEvent(e);
        }
    }

    /**
     * Do custom processing for single typed characters (especially hex editing
     * mode).
     * 
     * @param content
     *            new content
     */
    @Override
    public void replaceSelection(String content) {
        // Only single characters typed at the selection start get nibble handling; pastes and
        // multi-character replacements go straight to the default behaviour. Note that the
        // insertMode flag selects the overwrite path here.
        if (content.length() == 1
                && getCaret().getDot() == getSelectionStart()) {
            if (insertMode) {
                typeOverwrite(content);
            } else {
                typeInsert(content);
            }
        } else {
            super.replaceSelection(content);
        }
    }

    /**
     * Overwrite.
     * 
     * @param content
     *            text to use
     */
    private void typeOverwrite(String content) {
        // only works for single character input (which happens during normal
        // user editing)
        if (nibble != NIBBLE_NONE) {
            // check if the character can be converted to a hexadecimal digit
            int hexIdx = "0123456789ABCDEF".indexOf(content.toUpperCase(), 0); //$NON-NLS-1$

            // only execute if the input value can be converted to a hexadecimal
            // number
            if (hexIdx != -1) {
                Caret caret = getCaret();

                if (nibble == NIBBLE_RIGHT) {
                    // get the caret position and create a character
                    int position = caret.getDot();

                    // now select the only character and get the byte value
                    // so the hi nibble is kept when the low nibble is
                    // replaced
                    setSelectionStart(position);
                    position++;
                    setSelectionEnd(position);

                    String ch = getSelectedText();

                    // A missing byte (caret at the end of the document) is treated as zero.
                    char val = (ch == null) ? 0 : ch.charAt(0);

                    // The high nibble of the existing byte is kept and the typed digit replaces
                    // the low nibble; e.g. byte 0x4A with digit 7 gives (0x40 + 7) = 0x47.
                    content = "" + (char) ((val & 0xF0) + hexIdx);//$NON-NLS-1$
                    nibble = NIBBLE_LEFT;

                    // pass on the content to the parent class
                    super.replaceSelection(content);

                    // finally reset the caret
                    caret.setDot(position);
                } else {
                    // set the content for the hi nibble replacement
                    content = "" + (char) (hexIdx << 4);//$NON-NLS-1$
                    nibble = NIBBLE_RIGHT;

                    // pass on the content to the parent class
                    super.replaceSelection(content);

                    // reset the caret to the same byte but this time have a
                    // right nibble caret
                    caret.setDot(caret.getDot() - 1);
                }
            }
        } else {
            // no nibbles are being shown
            // pass on the content to the parent class
            super.replaceSelection(content);
        }
    }

    /**
     * Insert.
     * 
     * @param content
     *            text to use
     */
    private void typeInsert(String content) {
        // only works for single character input (which happens during normal
        // user editing)
        Caret caret = getCaret();
        int position = caret.getDot();

        if (nibble != NIBBLE_NONE) {
            // check if the character can be converted to a hexadecimal digit
            int hexIdx = "0123456789ABCDEF".indexOf(content.toUpperCase(), 0); //$NON-NLS-1$

            // only execute if the input value can be converted to a hexadecimal
            // number
            if (hexIdx != -1) {
                // get the byte to modify
                select(position, position + 1);
                String ch = getSelectedText();

                char val = (ch == null) ? 0 : ch.charAt(0);

                if (nibble == NIBBLE_RIGHT) {
                    // replace the low nibble
                    content = "" + (char) ((val & 0xF0) + hexIdx);//$NON-NLS-1$
                    nibble = NIBBLE_LEFT;

                    // pass on the modified content to the parent class
                    super.replaceSelection(content);
                } else {
                    // replace the hi nibble
                    content = "" + (char) ((hexIdx << 4) + (val & 0x0F));//$NON-NLS-1$
                    nibble = NIBBLE_RIGHT;

                    // pass on the modified content to the parent class
                    super.replaceSelection(content);

                    // reset the caret location now
                    caret.setDot(position);
                }
            }
        } else {
            // first reset the selection (if necessary) to avoid overwritting
            // line breaks
            if (getCharAtCaret() != '\n') {
                select(position, position + 1);
            }

            // replace the selection (if any) with the typed character
            // pass on the modified content to the parent class
            super.replaceSelection(content);
        }
    }

    /**
     * The display mode is one of the following: <br/>
     * MODE_NORMAL - simply displays the text while skipping the control
     * characters MODE_DOT - text is displayed with a value for all control
     * characters of "." MODE_MNEMONIC - display the control characters as
     * labels (NL, SOH, DLE, SUB, ..) MODE_HEX - display the document in
     * hexadecimal.
     * 
     * @param newMode
     *            new mode
     */
    public void setMode(int newMode) {
        // check if we actually have to do anything
        if (mode != newMode) {
            // be sure that the nibble is set to none because the bytes will
            // shift if switching modes
            nibble = NIBBLE_NONE;
            mode = newMode;

            // redraw the screen
            revalidate();
            repaint();
        }
    }

    /**
     * @param newMode
     *            new mode
     */
    public void setDisplayMode(int newMode) {
        setMode(newMode);
    }

    /**
     * Used to query the current nibble selection.
     * 
     * @return current nibble
     */
    public int getNibble() {
        return nibble;
    }

    /**
     * Return a label (insert, overwrite or read only) for the current insert
     * mode setting.
     * 
     * @return label
     */
    public String getInsertModeLabel() {
        String modeLbl = ""; //$NON-NLS-1$

        if (isEditable()) {
            modeLbl = insertMode ? messages.getLabel("insert") : messages //$NON-NLS-1$
                    .getLabel("overwrite"); //$NON-NLS-1$
        } else {
            modeLbl = messages.getLabel("readOnly"); //$NON-NLS-1$
        }

        return modeLbl;
    }

    /**
     * Determines if document is in ‘Insert’ mode.
     * 
     * @return true if document is in ‘Insert’ mode
     */
    public boolean isInsertMode() {
        return insertMode;
    }

    /**
     * Return the character at the current location of the caret.
     * 
     * @return character at the current caret
     */
    public char getCharAtCaret() {
        char ch;
        try {
            ch = getText(getCaret().getDot(), 1).charAt(0);
        } catch (BadLocationException ex) {
            ch = ' ';
        }
        return ch;
    }

    /**
     * Get current display mode.
     * 
     * @return MODE_xxx Normal, Dot, Mnemonic, or Hex
     */
    public int getMode() {
        return mode;
    }

    /**
     * Returns a formatted string that includes ‘Total’, ‘Selection’ and
     * ‘Position’ statistics. Designed to assist with the status bar
     * information.
     * 
     * @return formatted ‘Total’, ‘Selection’ and ‘Position’ statistics
     */
    @Override
    public String toString() {
        String rc = ""; //$NON-NLS-1$
        Document doc = getDocument();
        int selectionStart = getSelectionStart();
        int selectionEnd = getSelectionEnd();
        int length = selectionEnd - selectionStart;

        rc += "Total: " + doc.getLength(); //$NON-NLS-1$
        rc += " - Pos: " + getCaretPosition(); //$NON-NLS-1$
        rc += " - Selection: " //$NON-NLS-1$
                + ((length > 0) ? (selectionStart + ".." + selectionEnd + " - Length: ") : "") //$NON-NLS-1$ //$NON-NLS-2$
                + length;

        return rc;
    }

    /**
     * Set up the search status and highlight the matches.
     * 
     * @param searchPattern
     *            text pattern to search for
     * @param ignCase
     *            case sensitivity flag
     * @param backward
     *            direction flag
     */
    public void startSearch(String searchPattern, boolean ignCase,
            boolean backward) {
        // reset the searching patterns
        searchState.setBackward(backward);
        searchState.setSearchText(searchPattern);
        searchState.setIgnoreCase(ignCase);
        highlightAll();
    }

    /**
     * @param searchPattern
     *            text pattern to search for
     * @param ignCase
     *            case sensitivity flag
     */
    public void searchFrom(String searchPattern, boolean ignCase) {
        // search using the current direction
        startSearch(searchPattern, ignCase, searchState.isBackward());
    }

    /**
     * @param searchPattern
     *            text pattern to search for
     */
    public void findText(String searchPattern) {
        // search using the current direction and case sensitivity
        searchFrom(searchPattern, searchState.isIgnoreCase());
    }

    /**
     * @return true if findMatch() succeeds
     */
    public boolean searchFromStart() {
        return findMatch(0, false);
    }

    /**
     * @return true if findMatch() succeeds
     */
    public boolean searchBackwardFromEnd() {
        return findMatch(getDocument().getLength() - 1, true);
    }

    /**
     * @return true if findMatch() succeeds
     */
    public boolean searchForwardFromCaret() {
        return findMatch(getCaret().getDot(), false);
    }

    /**
     * @return true if findMatch() succeeds
     */
    public boolean searchBackwardFromCaret() {
        return findMatch(getCaret().getDot(), true);
    }

    /**
     * @return true if search succeeds
     */
    public boolean findFromCaret() {
        if (searchState.isBackward()) {
            return searchBackwardFromCaret();
        } else {
            return searchForwardFromCaret();
        }
    }

    /**
     * Determine the document length.
     * 
     * @return document length
     */
    public int getLength2() {
        return getDocument().getLength();
    }

    /**
     * Return the length of the underlying document.
     * 
     * @return length of the underlying document
     */
    public int getDocumentLength() {
        return getLength2();
    }

    /**
     * Return the current caret coordinates based on the view mode.
     * 
     * @return X, Y coordinates
     */
    public Point getCaretCoordinates() {
        Point p = new Point(0, 0);
        int caretPos = getCaret().getDot();

        if (mode == MODE_HEX) {
            // In hex mode coordinates are row and column within a 16-byte row, not document lines.
            p.y = caretPos / 16;
            p.x = caretPos % 16;
        } else {
            Element root = getDocument().getDefaultRootElement();

            p.y = root.getElementIndex(caretPos);
            p.x = caretPos - root.getElement(p.y).getStartOffset();
        }

        return p;
    }

    /**
     * Show the find dialog and perform the search.
     * 
     * @return true if a find was executed
     */
    public boolean doFind() {
        boolean rc = false; // no find operation was performed

        Caret caret = getCaret();
        int caretPos = caret.getDot();
        int markPos = caret.getMark();
        int hiStart = (currentHighlight == null) ? -1 : currentHighlight
                .getStartOffset();
        int hiEnd = (currentHighlight == null) ? -1 : currentHighlight
                .getEndOffset();

        try { // see if the caret and mark is on the same line
            // The selection counts as one row when caret and mark share the same row end.
            boolean multiRow = Utilities.getRowEnd(this, caretPos) != Utilities
                    .getRowEnd(this, markPos);

            // search the whole document unless the selection spans several
            // rows
            searchState.setGlobalScope(multiRow == false);
        } catch (BadLocationException ble) {
            System.out.println(ble);
        }

        if (searchState.showDialog(frame)) {
            // update all the highlights for the new / updated search text
            highlightAll();

            // reset the caret position so we can use the search functions again
            setCaretPosition(caretPos);

            if (searchState.isBackward()) {
                if (searchState.isEntireScope()) {
                    searchBackwardFromEnd();
                } else {
                    searchBackwardFromCaret();
                }
            } else {
                if (searchState.isEntireScope()) {
                    searchFromStart();
                } else {
                    searchForwardFromCaret();
                }
            }

            // a find operation was performed
            rc = true;
        } else {
            highlighter.removeAllHighlights();
        }

        // update the next and previous actions
        ResourceUiFactory messages = ByteEditorPane.messages;
        messages.findMenuItem(popupMenu, "next") //$NON-NLS-1$
                .setEnabled(rc);
        messages = ByteEditorPane.messages;
        messages.findMenuItem(popupMenu, "previous") //$NON-NLS-1$
                .setEnabled(rc);

        return rc;
    }

    /**
     * Sets the search pattern and performs a search throughout the document.
     * 
     * @param newPattern
     *            search string
     */
    protected void setSearchPattern(String newPattern) {
        searchState.setSearchText(newPattern);
        highlightAll();
    }

    /**
     * Sets the search pattern and the case sensitivity of the search.
     * 
     * @param newPattern
     *            new search text
     * @param ignoreCase
     *            ignore case flag
     */
    protected void setSearchPatternOptions(String newPattern,
            boolean ignoreCase) {
        searchState.setSearchText(newPattern);
        searchState.setIgnoreCase(ignoreCase);
        highlightAll();
    }

    /**
     * Highlight all the occurrences of the search pattern
     * <p/>
     * We highlight all the text first for performance gain when finding the
     * next or previous occurrences (since we have all the start and end
     * pointers already computed).
     */
    protected void highlightAll() {
        try {
            highlighter.removeAllHighlights();
            char[] pattern = searchState.getSearchText().toCharArray();

            // An empty search text clears every highlight and adds none.
            if (pattern.length <= 0) {
                return;
            }

            Document doc = getDocument();
            int total = doc.getLength();
            Segment segment = new Segment();
            boolean ignoreCase = searchState.isIgnoreCase();
            boolean allFlag = searchState.isGlobal();
            int i = allFlag ? 0 : getSelectionStart();
            // In either scope the last start tried leaves room for the whole pattern; e.g. length
            // 100, pattern 4 stops at 96.
            int end = (allFlag ? total : getSelectionEnd()) - pattern.length;

            while (i <= end) {
                boolean found = true;

                // Each possible start reads pattern.length characters and compares them, in upper
                // case when ignoreCase is set.
                doc.getText(i, pattern.length, segment);

                for (int j = 0; found == true && j < pattern.length; j++) {
                    char textChar = ignoreCase ? Character.toUpperCase(segment
                            .array[segment.offset + j]) : segment.array[segment.offset
                            + j];
                    char patternChar = ignoreCase ? Character.toUpperCase(pattern[j])
                            : pattern[j];

                    if (textChar != patternChar) {
                        found = false;
                    }
                }

                if (found == true) {
                    // add the highlight for this match
                    highlighter.addHighlight(i, i + pattern.length,
                            highlightPainter);
                }

                // After a match the scan skips past it, so matches never overlap; e.g. "aa" in
                // "aaaa" matches at 0 and 2.
                i += (found) ? pattern.length : 1;
            }

            // Highlights are marked current only after a full rebuild; an exception leaves them
            // stale so the next search rebuilds them.
            highlightsStale = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Insert a byte array into the document.
     * 
     * @param buffer
     *            bytes to insert
     * @return length of content inserted
     */
    public int insertBytes(byte[] buffer) {
        return insertBytesRange(buffer, 0, buffer.length);
    }

    /**
     * Insert a range of bytes from a byte array into the document.
     * 
     * @param buffer
     *            bytes to insert
     * @param off
     *            offset
     * @param len
     *            count
     * @return length of content inserted
     */
    public int insertBytesRange(byte[] buffer, int off, int len) {
        int rc = len;

        try {
            // ISO8859_1 maps each byte 0-255 to the character of the same value, so the text holds
            // one character per byte.
            String s = new String(buffer, off, len, "ISO8859_1"); //$NON-NLS-1$
            rc = insertText(s);
        } catch (Exception ex) {
            rc = 0;
        }

        return rc;
    }

    /**
     * Insert a string into the document.
     * 
     * @param content
     *            text to insert
     * @return length of content inserted
     */
    public int insertText(String content) {
        int rc = content.length();
        Document doc = getDocument();

        try {
            doc.insertString(doc.getLength(), content, null);
        } catch (BadLocationException e) {
            rc = 0;
        }

        return rc;
    }

    /**
     * Retrieve the document contents as an array of bytes.
     * 
     * @return array of bytes
     */
    public byte[] getBytes2() {
        byte[] rc = new byte[getDocument().getLength()];

        try {
            // Each character is encoded back to one byte; characters above 0xFF are not
            // representable in ISO8859_1.
            rc = getText().getBytes("ISO8859_1"); //$NON-NLS-1$
        } catch (Exception e) {
            e.printStackTrace();
        }

        return rc;
    }

    /**
     * Replace the current document with the given content.
     * <p/>
     * This is an overridden method from JTextComponent and does extra steps to
     * reset the caret.
     * 
     * @param content
     *            text to insert
     */
    @Override
    public void setText(String content) {
        super.setText(content);

        // reset the caret position
        setCaretPosition(0);
    }

    /**
     * Set the byte array for this document.
     * 
     * @param buffer
     *            bytes to set
     * @param bytesPerChar
     *            number of bytes per character
     * @return true if successful
     */
    public boolean setBytes(byte[] buffer, int bytesPerChar) {
        switch (bytesPerChar) {
        case 1:
            try {
                setText(new String(buffer, 0, buffer.length, "ISO8859_1")); //$NON-NLS-1$
            } catch (UnsupportedEncodingException uee) {
                // create the characters, handling bytes greater than 128
                char[] content = new char[buffer.length];
                for (int i = 0; i < content.length; i++) {
                    // Masking with 0xff turns signed bytes into 0-255; e.g. byte -1 becomes 0xFF.
                    content[i] = (char) (buffer[i] & 0xff);
                }

                // convert back into a string
                setText(new String(content));
            }
            break;

        case 2:
            // For two bytes per character only the second byte of each pair is kept; an odd
            // trailing byte is dropped.
            char[] c = new char[buffer.length / bytesPerChar];

            // keep the second byte of each character
            int cdx = 0;
            for (int ix = 1; cdx < c.length; ix += bytesPerChar) {
                c[cdx++] = (char) (buffer[ix] & 0xff);
            }

            setText(new String(c));
            break;
        }

        // Loading new content does not count as a change.
        setModified(false);

        return true;
    }

    /**
     * Move the caret to the end of the document in an efficient manner.
     */
    public void moveCaretToEnd() {
        getCaret().setDot(getDocument().getLength());
    }

    /**
     * Select the first highlight after the given position (or before it when
     * searching backward). When there is none, the user is asked whether the
     * search should wrap around.
     * 
     * @param pos
     *            position
     * @param back
     *            backward flag
     * @return true if a highlight was found without wrapping
     */
    private boolean findMatch(int pos, boolean back) {
        boolean rc = false;

        // update the highlights if they are stale
        if (highlightsStale) {
            highlightAll();
        }

        Highlighter.Highlight[] hilites = highlighter.getHighlights();
        if (hilites.length > 0) {
            requestFocus();

            // The scan starts from the last highlight going backward, or the first going forward.
            int start = back ? hilites.length - 1 : 0;

            if (back) {
                // searching backwards
                if (pos != getCaret().getMark()) {
                    pos--;
                }

                // on a match, start ends one before the matching highlight
                for (; start >= 0 && !rc; start--) {
                    // Backward search takes the last highlight ending at or before pos.
                    if (pos >= hilites[start].getEndOffset()) {
                        rc = true;
                    }
                }
            } else {
                // on a match, start ends one after the matching highlight
                for (; start < hilites.length && !rc; start++) {
                    // Forward search takes the first highlight starting at or after pos.
                    if (pos <= hilites[start].getStartOffset()) {
                        rc = true;
                    }
                }
            }

            // With no match in this direction the user may wrap to the first or last highlight;
            // the method then still returns false.
            if (!rc) {
                String msg = back ? messages.getMessage("reachedBeginning") //$NON-NLS-1$
                        : messages.getMessage("reachedEnd"); //$NON-NLS-1$
                String title = messages.getTitle("question"); //$NON-NLS-1$
                int result = JOptionPane.showConfirmDialog(this.getParent(),
                        msg, title, JOptionPane.YES_NO_OPTION,
                        JOptionPane.QUESTION_MESSAGE);

                if (result == JOptionPane.YES_OPTION) {
                    // wrap around to the last / first highlight
                    currentHighlight = hilites[back ? (hilites.length - 1) : 0];

                    // set the selection to the next highlight found
                    select(currentHighlight.getStartOffset(),
                            currentHighlight.getEndOffset());

                    findSelected = true;
                } else {
                    findSelected = false;
                    currentHighlight = null;
                }
            } else {
                // we found the next match in the search direction
                currentHighlight = hilites[back ? (start + 1) : (start - 1)];

                // set the selection to the previous / next highlight found
                select(currentHighlight.getStartOffset(),
                        currentHighlight.getEndOffset());

                findSelected = true;
            }
        } else {
            findSelected = false;
            currentHighlight = null;

            // could not find the selection, let the user know
            JOptionPane.showMessageDialog(this.getParent(), messages
                    .getMessage("stringNotFound"), //$NON-NLS-1$
                    messages.getMessage("information"), JOptionPane.INFORMATION_MESSAGE); //$NON-NLS-1$
        }

        return rc;
    }

    /**
     * Caret that is drawn on the current nibble in hex mode.
     */
    class BlockCaret extends DefaultCaret {
        /**
         * Starts as the caret itself, whose bounds are the default repaint area, until paint()
         * stores the hex cell rectangle.
         */
        private Rectangle r = this; // container rectangle for the block caret

        /**
         * Init blink rate.
         */
        public BlockCaret() {
            super();
            setBlinkRate(500);
        }

        /**
         * @param e
         *            event
         */
        @Override
        public void focusGained(FocusEvent e) {
            // The last search match is reselected when focus returns, so it stays visible.
            if (currentHighlight != null) {
                // restore the selection when focus is regained on this
                // component
                select(currentHighlight.getStartOffset(),
                        currentHighlight.getEndOffset());
            }

            // allow the default to process the focus gained event
            super.focusGained(e);
        }

        @Override
        protected void fireStateChanged() {
            super.fireStateChanged();

            // A caret with no selection means no search match is selected any more.
            if (getDot() == getMark()) {
                findSelected = false;

                // repaint so the cleared selection is shown
                getComponent().repaint();
            }
        }

        /**
         * @param g
         *            graphics context
         */
        @Override
        public void paint(Graphics g) {
            if (mode == MODE_HEX) {
                if (isVisible()) {
                    try {
                        JTextComponent c = getComponent();
                        int dot = getDot();
                        Rectangle rect = c.getUI().modelToView(c, dot, null);

                        // determine the offset to take into account the current
                        // nibble setting
                        int charWidth = metrics.charWidth('m');

                        // add the hi / low nibble offset to the x position
                        rect.x += (nibble == NIBBLE_RIGHT) ? charWidth
                                : 0;

                        if (rect == null) {
                            return;
                        }

                        if (rect.width == 0 && rect.height == 0) {
                            return;
                        }

                        if (width > 0 && height > 0 && !contains(rect)) {
                            damage(rect);
                        }

                        g.setColor(c.getCaretColor());
                        g.drawLine(rect.x, rect.y + 1, rect.x, rect.y
                                + (rect.height - 2));

                        // save the location of the current caret in the original
                        // rectangle marker
                        rect.width = 2 * charWidth;
                        r = rect;
                    } catch (BadLocationException e) {
                        System.out.println(e);
                    }
                }
            } else {
                super.paint(g);
            }
        }

        /**
         * @param r
         *            rectangle to lock for damaging
         */
        @Override
        protected synchronized void damage(Rectangle r) {
            if (mode == MODE_HEX) {
                if (r != null) {
                    // The repaint area is widened by 2 pixels on each side of the two-digit cell
                    // held in this.r, not the passed rectangle's width.
                    x = r.x - 2;
                    y = r.y;
                    // save the new width of the caret
                    width = this.r.width + 4;
                    height = this.r.height;
                    repaint();
                }
            } else {
                super.damage(r);
            }
        }
    }

    // //////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // Inner Class - HexDumpView
    // //////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    class HexDumpView extends View {
        private Color offsetColor = new Color(0, 100, 0);
        private Color textColor;
        private JTextComponent textComponent;
        private Document document;
        private char[] hexChars = new char[] { '0', '0', ' ' };

        private Element longestElement; // the element currently known to be the
                                        // longest
        Font cachedFont;

        // //////////////////////////////////////////////////////////////////////////////////////////////////////////////////
        /**
         * Instantiates a new hex dump view.
         * 
         * @param elem
         *            the elem
         */
        public HexDumpView(Element elem) {
            super(elem);
        }

        /**
         * This could be unsafe if one called to paint to a different thread
         * (i.e. arbitrary code might run, change the shared segment). Use only
         * on the GUI thread. Can be useful to avoid the overhead associated
         * with allocation though.
         * 
         * @return the segment
         */
        protected final Segment getSegment() {
            return segment;
        }

        // //////////////////////////////////////////////////////////////////////////////////////////////////////////////////
        /* (non-Javadoc)
 * @see javax.swing.text.View#getPreferredSpan(int) */
        @Override
        public float getPreferredSpan(int axis) {
            // update the metrics information in case it has changed
            updateMetrics();

            float rc = -1.0f;

            switch (axis) {
            case View.X_AXIS: {
                if (mode == MODE_HEX) {
                    // Hex row width in characters: 10 for the offset column, 1 separator, 3 per
                    // hex byte and 1 per ASCII byte; e.g. 16 bytes gives 11 + 64 = 75 characters.
                    rc = (11 + bytesPerRow * 4) * metrics.charWidth('m');
                } else {// other display modes
                    rc = measureElement(longestElement);
                }
            }
                break;

            case View.Y_AXIS:
                // number of lines times the font height
                if (mode == MODE_HEX) {
                    // Row count is the end offset divided by bytesPerRow plus one; e.g. end offset
                    // 33 with 16 per row gives 3 rows.
                    rc = (getElement().getEndOffset() / bytesPerRow + 1)
                            * metrics.getHeight();
                } else {// other display modes
                    rc = getElement().getElementCount() * metrics.getHeight();
                }
                break;

            default:
                throw new IllegalArgumentException("Invalid axis: " + axis); //$NON-NLS-1$
            }

            return rc;
        }

        // //////////////////////////////////////////////////////////////////////////////////////////////////////////////////
        /* (non-Javadoc)
 * @see javax.swing.text.View#preferenceChanged(javax.swing.text.View,
 * boolean, boolean) */
        @Override
        public void preferenceChanged(View child, boolean width, boolean height) {
            // clear the cached line limit property of the document
            getDocument().putProperty("lineLimit", null); //$NON-NLS-1$

            // allow for the normal preference changed on the view
            super.preferenceChanged(child, width, height);
        }

        // //////////////////////////////////////////////////////////////////////////////////////////////////////////////////
        /* (non-Javadoc)
 * @see javax.swing.text.View#insertUpdate(javax.swing.event.DocumentEvent,
 * java.awt.Shape, javax.swing.text.ViewFactory) */
        @Override
        public void insertUpdate(DocumentEvent e, Shape a, ViewFactory f) {
            handleChange(e, a, f);
        }

        // //////////////////////////////////////////////////////////////////////////////////////////////////////////////////
        /* (non-Javadoc)
 * @see javax.swing.text.View#removeUpdate(javax.swing.event.DocumentEvent,
 * java.awt.Shape, javax.swing.text.ViewFactory) */
        @Override
        public void removeUpdate(DocumentEvent e, Shape a, ViewFactory f) {
            handleChange(e, a, f);
        }

        // //////////////////////////////////////////////////////////////////////////////////////////////////////////////////
        /* (non-Javadoc)
 * @see
 * javax.swing.text.View#changedUpdate(javax.swing.event.DocumentEvent,
 * java.awt.Shape, javax.swing.text.ViewFactory) */
        @Override
        public void changedUpdate(DocumentEvent e, Shape a, ViewFactory f) {
            handleChange(e, a, f);
        }

        // //////////////////////////////////////////////////////////////////////////////////////////////////////////////////
        /**
         * @param e
         *            document event
         * @param shape
         *            shape of view
         * @param f
         *            view factory
         */
        void handleChange(DocumentEvent e, Shape shape, ViewFactory f) {
            updateMetrics();

            if (textComponent.isShowing()) {
                // check whether lines were added or removed
                DocumentEvent.ElementChange ec = e.getChange(getElement());
                Element[] addedElements = (ec == null) ? null : ec
                        .getChildrenAdded();
                Element[] removedElements = (ec == null) ? null : ec
                        .getChildrenRemoved();

                if ((addedElements != null && addedElements.length > 0)
                        || (removedElements != null && removedElements.length > 0)) {
                    // Only added lines can be longer than the current longest, so only they are
                    // measured.
                    if (addedElements != null) {
                        // optimally find the longest element in the added
                        // elements array
                        int longestSize = measureElement(longestElement);
                        for (int i = 0; i < addedElements.length; i++) {
                            int size = measureElement(addedElements[i]);

                            if (size > longestSize) {
                                longestSize = size;
                                longestElement = addedElements[i];
                            }
                        }
                    }

                    // if the longest element was removed then go find the new
                    // longest
                    if (removedElements != null) {
                        for (int i = 0; i < removedElements.length; i++) {
                            // If the longest line was removed the whole document is measured
                            // again.
                            if (removedElements[i] == longestElement) {
                                recomputeLongest();
                                break;
                            }
                        }
                    }

                    // update the preference for both x and y since we can alter
                    // both in one event
                    preferenceChanged(null, true, true);

                    // repaint the component
                    textComponent.repaint();
                } else {
                    // check line by line for differences
                    Element root = getElement();
                    // In hex mode every row from the changed one to the end is repainted, because
                    // an edit shifts all later bytes.
                    int line = (mode == MODE_HEX) ? (e.getOffset() / bytesPerRow)
                            : root.getElementIndex(e.getOffset());
                    // repaint the changed range
                    repaintRange(line,
                            (mode == MODE_HEX) ? (getElement().getEndOffset() / bytesPerRow)
                                    : line, shape, textComponent);

                    if (mode != MODE_HEX) {
                        if (e.getType() == DocumentEvent.EventType.INSERT) {
                            int longestSize = measureElement(longestElement);
                            Element el = root.getElement(line);
                            if (el == longestElement) {
                                preferenceChanged(null, true, false);
                            } else if (measureElement(el) > longestSize) {
                                longestElement = el;
                                preferenceChanged(null, true, false);
                            }
                        } else if (e.getType() == DocumentEvent.EventType.REMOVE) {
                            if (root.getElement(line) == longestElement) {
                                recomputeLongest();
                                preferenceChanged(null, true, false);
                            }
                        }
                    } else {
                        // update the preference for both x and y since we can
                        // alter both in one event
                        preferenceChanged(null, true, true);

                        // repaint the component
                        textComponent.repaint();
                    }
                }
            }
        }

        // //////////////////////////////////////////////////////////////////////////////////////////////////////////////////
        /**
         * Repaint the given view range. Note you have to query the text
         * component directly during painting as the property change might
         * result in a new text component.
         * 
         * @param p0
         *            starting line
         * @param p1
         *            ending line
         * @param a
         *            allocation
         * @param tc
         *            text component to repaint
         */
        private void repaintRange(int p0, int p1, Shape a, Component tc) {
            if (a != null) {
                Rectangle r0 = getRowRect(a, p0);
                Rectangle r1 = getRowRect(a, p1);
                if (r0 != null && r1 != null) {
                    Rectangle two = r0.union(r1);

                    tc.repaint(two.x, two.y, two.width, two.height);
                } else {
                    tc.repaint();
                }
            }
        }

        // //////////////////////////////////////////////////////////////////////////////////////////////////////////////////
        /**
         * Computes the longest element per line in the document.
         */
        private void recomputeLongest() {
            int maxLength = -1;
            Element root = getElement();
            int lineCount = root.getElementCount();
            for (int i = 0; i < lineCount; i++) {
                Element line = root.getElement(i);
                int length = measureElement(line);
                if (length > maxLength) {
                    maxLength = length;
                    longestElement = line;
                }
            }
        }

        // //////////////////////////////////////////////////////////////////////////////////////////////////////////////////
        /* (non-Javadoc)
 * @see javax.swing.text.View#modelToView(int, java.awt.Shape,
 * javax.swing.text.Position.Bias) */
        @Override
        public Shape modelToView(int pos, Shape shape, Position.Bias b)
                throws BadLocationException {
            document = getDocument();

            Element root = document.getDefaultRootElement();
            int currentLine = root.getElementIndex(pos);
            Element currentElem = root.getElement(currentLine);

            // for hex editing lines are rendered every bytesPerRow
            currentLine = (mode == MODE_HEX) ? Math.min(
                    root.getEndOffset(), (pos / bytesPerRow)) : currentLine;

            // get the start line rectangle built at [x, y = 0, width, height]
            Rectangle rect = getRowRect(shape, currentLine);

            // start offset of the line being measured
            int alloc = (mode == MODE_HEX) ? currentLine * bytesPerRow
                    : currentElem.getStartOffset();

            // The text from the start of the row up to pos is measured to find the caret's x
            // offset within the row.
            document.getText(alloc, pos - alloc, segment);
            // Math.max guards the empty-segment case (pos at row start), where count is 0 and the
            // index would otherwise fall one before the offset.
            char c = segment.array[Math.max(0, segment.offset
                    + (segment.count - 1))];

            int stringX = measureSegment(segment);

            rect.x += stringX;

            // Positions inside the cached selection get the width of a character so the selection
            // covers it; all other positions get a 1-pixel caret.
            rect.width = (pos < selectionStartCache || pos >= selectionEndCache) ? 1
                    : (measureChar(c));

            rect.height = metrics.getHeight();

            return rect;
        }

        // //////////////////////////////////////////////////////////////////////////////////////////////////////////////////
        /* (non-Javadoc)
 * @see javax.swing.text.View#viewToModel(float, float, java.awt.Shape,
 * javax.swing.text.Position.Bias[]) */
        @Override
        public int viewToModel(float fx, float fy, Shape shape, Position.Bias[] bias) {

            int rc;
            int x = (int) fx;
            int y = (int) fy;
            bias[0] = Position.Bias.Forward;
            Rectangle alloc = shape.getBounds();
            document = getDocument();
            // Points above the view map to its start and points below to its last position.
            if (y < alloc.y) {
                // above the intial rectangle, return the start essentially
                rc = getStartOffset();
            } else if (y > alloc.y + alloc.height) {
                // below the intial rectangle, return the end essentially
                rc = getEndOffset() - 1;
            } else {
                Element map = document.getDefaultRootElement();

                // for hex editing lines are rendered every bytesPerRow
                int lineIndex = Math.abs((y - alloc.y) / metrics.getHeight());

                if (mode == MODE_HEX) {
                    int p0 = lineIndex * bytesPerRow;

                    // the p1 must not be greater than the document
                    int p1 = Math.min(p0 + bytesPerRow, map.getEndOffset());

                    if (p1 < p0) {
                        rc = p1;
                    } else {
                        loadSegment(p0, p1);
                        rc = p0 + columnAt(alloc.x, x, segment);
                    }
                } else if (lineIndex >= map.getElementCount()) {
                    rc = getEndOffset() - 1;
                } else {
                    Element line = map.getElement(lineIndex);
                    if (x < alloc.x) {
                        // point is to left of bounds
                        rc = line.getStartOffset();
                    } else if (x > alloc.x + alloc.width) {
                        // point is to right of bounds
                        rc = line.getEndOffset();
                    } else {
                        int p0 = line.getStartOffset();

                        // locate the character within the line
                        loadSegment(p0, line.getEndOffset());
                        rc = p0 + columnAt(alloc.x, x, segment);
                    }
                }
            }

            // The result is capped at the document length.
            return Math.min(rc, document.getLength());
        }

        // //////////////////////////////////////////////////////////////////////////////////////////////////////////////////
        /**
         * Determines the column location of the given position. The position
         * must be located within the given segment. Uses linear search and
         * actual width measurement. In hex mode this also updates the nibble
         * under the position.
         * 
         * @param x0
         *            left edge of the allocation
         * @param x
         *            x position to locate
         * @param line
         *            text segment
         * @return column location
         */
        private int columnAt(int x0, int x, Segment line) {
            int currentX;
            int nextX = 0;
            int n = 0;
            int p = line.offset;

            if (mode == MODE_HEX) {
                // take into account 10 char for offset, + 3 for each hex byte
                int charWidth = metrics.charWidth('m');
                // Hex rows start with a 10-character offset column, then 3 characters per byte
                // (two digits and a space).
                int hexWidth = 10 * charWidth;
                int hexByteWidth = 3 * charWidth;

                // get the new nibble alignment (if used)
                int newNibble = nibble;

                if (x > hexWidth) {
                    if (x < hexWidth + 3 * bytesPerRow * charWidth) {
                        int newX = (x - hexWidth);
                        // Byte column from x; e.g. with charWidth 8, x = 120 is 40 pixels into the
                        // hex area, so n = 40 / 24 = 1.
                        n = newX / hexByteWidth;

                        // determine the left / right nibble side
                        int offX = hexWidth + n * hexByteWidth;

                        // the new coordinate is the offset from the current
                        // x-offset
                        offX = x - offX;

                        // now adjust the caret location if the x-offset is
                        // crossing a nibble boundary
                        newNibble = (offX > charWidth) ? NIBBLE_RIGHT
                                : NIBBLE_LEFT;
                    } else {
                        // start of the ASCII dump: hex area + 1 char space
                        int adjHexX = hexWidth + charWidth + 3 * bytesPerRow
                                * charWidth;
                        int asciiX = (x - adjHexX);

                        // no nibble alignment
                        newNibble = NIBBLE_NONE;

                        // character number within the ASCII dump
                        n = Math.min(asciiX / charWidth, bytesPerRow);
                    }
                }

                // trigger the repaint and reset the new nibble alignment
                if (newNibble != nibble) {
                    // repaint the screen using the new nibble
                    nibble = newNibble;
                    repaint();
                }
            } else {
                // other display modes
                for (currentX = 0; p < line.offset + line.count
                        && nextX < x; currentX = nextX) {

                    nextX = currentX + measureChar(line.array[p++]);
                }

                // The loop stops one character past the one containing x, so one is subtracted;
                // Math.max below keeps an empty line at column 0.
                n = p - 1 - line.offset;
            }

            // Never negative, so the returned position is not before the row start.
            return Math.max(0, n);
        }

        // //////////////////////////////////////////////////////////////////////////////////////////////////////////////////
        /**
         * Return the width of an element.
         * 
         * @param element
         *            element to measure
         * @return the width size of the element
         */
        protected int measureElement(Element element) {
            int rc = 0;

            if (element != null) {
                loadSegment(element.getStartOffset(), element.getEndOffset());
                rc = measureSegment(segment);
            }

            return rc;
        }

        // //////////////////////////////////////////////////////////////////////////////////////////////////////////////////
        /**
         * Measure a character segment width.
         * 
         * @param segment
         *            characters segment of the element to measure
         * @return the width size of the segment
         */
        private int measureSegment(Segment segment) {
            int rc = 0;
            int endOffset = segment.offset + segment.count;
            int charWidth;

            if (mode == MODE_HEX) {
                if (nibble == NIBBLE_NONE) {
                    // measurements used for the hex view (no nibble)
                    charWidth = metrics.charWidth('m');
                    // take into account 10 char for offset, + 3 for each hex
                    // byte
                    int stringOffset = (10 + bytesPerRow * 3)
                            * charWidth;

                    // In hex mode without a nibble the width is the offset column plus all hex
                    // cells, then one character per measured byte, plus 5 pixels.
                    rc = stringOffset + (segment.count * charWidth) + 5;
                } else {
                    // 3 characters per byte plus the offset column
                    charWidth = (segment.count * 3 + 10) * metrics.charWidth('m');
                    rc = charWidth;
                }
            } else {
                for (int i = segment.offset; i < endOffset; i++) {
                    rc += measureChar(segment.array[i]);
                }
            }

            return rc;
        }

        // //////////////////////////////////////////////////////////////////////////////////////////////////////////////////
        // Measure the pixel length of a Java char
        /**
         * @param ch
         *            the ch
         * @return character width
         */
        private int measureChar(char ch) {
            int rc = metrics.charWidth(ch);

            if (mode == MODE_NORMAL) {
                // Control characters take no room in normal mode because they are not drawn.
                rc = (Character.isISOControl(ch)) ? 0 : rc;
            } else if (mode == MODE_DOT) {
                rc = (Character.isISOControl(ch)) ? metrics.charWidth('.') : rc;
            } else if (mode == MODE_MNEMONIC) {
                if (Character.isISOControl(ch)) {
                    int i = ch & 0xFF;
                    // Control characters below 32 are as wide as their label; other control
                    // characters such as 0x7F are drawn as '.'.
                    rc = (i < 32) ? metrics
                            .stringWidth(ControlCharNames.names[i]) : metrics
                            .charWidth('.');
                }
            } else if (mode == MODE_HEX) {
                // With a nibble active each character counts three character widths, matching a
                // hex cell.
                rc = (nibble == NIBBLE_NONE) ? rc : rc * 3;
            }

            return rc;
        }

        // //////////////////////////////////////////////////////////////////////////////////////////////////////////////////
        // - implementation of the View class interface
        // Rendering
        /* (non-Javadoc)
 * @see javax.swing.text.View#paint(java.awt.Graphics, java.awt.Shape) */
        @Override
        public void paint(Graphics g, Shape allocation) {
            updateMetrics();

            if (textComponent.isVisible()) {
                // update the selection cache used by modelToView
                selectionStartCache = getSelectionStart();
                selectionEndCache = getSelectionEnd();

                // now proceed with the usual paint through delegation
                Rectangle alloc = (Rectangle) allocation;
                g.setFont(textComponent.getFont());
                textColor = textComponent.isEnabled() ? textComponent
                        .getForeground() : textComponent.getDisabledTextColor();
                Rectangle clip = g.getClipBounds();
                int height = metrics.getHeight();
                // Lines of the allocation below the clip area are not painted; e.g. alloc bottom
                // 400, clip bottom 200, height 20 skips 10 lines.
                int logSkipLines = Math.max(0,
                        (alloc.y + alloc.height - (clip.y + clip.height))
                                / height);
                // The first line painted is the first intersecting the clip area.
                int startLine = Math.max(0, (clip.y - alloc.y) / height);
                int linesPerRegion = (alloc.height / height);

                // rectangle of the first line to paint
                Rectangle firstLine = getRowRect(allocation, startLine);

                int baseLine = firstLine.y + metrics.getAscent();
                int baseXDisp = firstLine.x;
                Element root = document.getDefaultRootElement();
                // In hex mode the line count is rows of bytesPerRow bytes rather than document
                // elements.
                int currentLine = (mode == MODE_HEX) ? (root.getEndOffset() / bytesPerRow + 1)
                        : root.getElementCount();
                int lineTo = Math
                        .min(currentLine, linesPerRegion - logSkipLines);
                int lastLine = currentLine - 1;
                int startOffset, endOffset;

                // Let highlighter draw before painting the text
                Highlighter highlighter;
                LayeredHighlighter layered;
                highlighter = textComponent.getHighlighter();
                layered = (highlighter instanceof LayeredHighlighter) ? (LayeredHighlighter) highlighter
                        : null;

                // now run through each line and paint it
                Element currentElem;
                for (int i = startLine; i < lineTo; i++) {
                    currentElem = (mode == MODE_HEX) ? root
                            .getElement(root.getElementIndex(i * bytesPerRow))
                            : root.getElement(i);
                    startOffset = (mode == MODE_HEX) ? (i)
                            * bytesPerRow : currentElem.getStartOffset();
                    // Hex rows end at the next row boundary or the end of the element, whichever
                    // comes first.
                    endOffset = (mode == MODE_HEX) ? Math.min((i) * bytesPerRow
                            + bytesPerRow, getElement().getEndOffset())
                            : Math.min(currentElem.getEndOffset(), getLength2() - 1);
                    if (layered != null) {
                        layered.paintLayeredHighlights(g, startOffset,
                                // the last line may not have a line separator
                                // attached
                                (i == lastLine) ? endOffset : endOffset - 1,
                                allocation, textComponent, this);
                    }

                    // paint the current line
                    paintRow(i, currentElem, g, baseXDisp, baseLine);

                    // increment the baseline counter
                    baseLine += height;
                }
            }
        }

        // //////////////////////////////////////////////////////////////////////////////////////////////////////////////////
        // adapted method to render hex rows
        /**
         * @param startLine
         *            starting line to paint
         * @param currentElem
         *            current elements to paint
         * @param g
         *            graphics context
         * @param baseXDisp
         *            starting x position
         * @param baseLine
         *            baseline of the text
         */
        protected void paintRow(int startLine, Element currentElem, Graphics g, int baseXDisp, int baseLine) {
            try {
                if (mode == MODE_HEX) {
                    g.setColor(offsetColor);
                    g.drawString(new String(HexFormatter
                            .formatOffset((long) ((startLine) * bytesPerRow))),
                            baseXDisp, baseLine);

                    // skip past the offset column
                    baseXDisp += 10 * metrics.stringWidth("m"); //$NON-NLS-1$
                }

                paintLine(startLine, currentElem, g, baseXDisp, baseLine);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // //////////////////////////////////////////////////////////////////////////////////////////////////////////////////
        /**
         * @param startLine
         *            starting line to paint
         * @param currentElem
         *            current elements to paint
         * @param g
         *            graphics context
         * @param baseXDisp
         *            starting x position
         * @param baseLine
         *            baseline of the text
         * @return the int
         * @throws BadLocationException
         *             the bad location exception
         */
        private int paintLine(int startLine, Element currentElem, Graphics g, int baseXDisp, int baseLine) throws BadLocationException {
            int startOffset = (mode == MODE_HEX) ? (startLine)
                    * bytesPerRow : currentElem.getStartOffset();

            // for the last line the end offset must not exceed the document
            int endOffset = (mode == MODE_HEX) ? Math.min(startOffset
                    + bytesPerRow, document.getLength())
                    : currentElem.getEndOffset();
            return paintText(g, baseXDisp, baseLine,
                    Math.min(startOffset, endOffset), endOffset);
        }

        // //////////////////////////////////////////////////////////////////////////////////////////////////////////////////
        /**
         * Computes the rectangle of the given row.
         * 
         * @param a
         *            shape
         * @param row
         *            row
         * @return rectangle of the row, or null if no metrics are known yet
         */
        private Rectangle getRowRect(Shape a, int row) {
            Rectangle rc = null;

            if (metrics != null) {
                Rectangle alloc = a.getBounds();
                // Rows are stacked at fixed metrics height; null is returned before any metrics
                // have been loaded.
                rc = new Rectangle(alloc.x, alloc.y + row * metrics.getHeight(),
                        alloc.width, metrics.getHeight());
            }
            return rc;
        }

        // //////////////////////////////////////////////////////////////////////////////////////////////////////////////////
        /**
         * Loads a segment for text at the given position.
         * 
         * @param start
         *            the offset into the text model where rendering is to begin
         * @param end
         *            the offset into the text model where rendering will end
         */
        private void loadSegment(int start, int end) {
            try {
                getDocument().getText(start, end - start, segment);
            } catch (BadLocationException e) {
                e.printStackTrace();
            }
        }

        // //////////////////////////////////////////////////////////////////////////////////////////////////////////////////
        /**
         * Fetch the metrics for the currently selected font. This method caches
         * the information and only fetches the metrics when the font has
         * changed. One should normally call this method before every draw
         * operation. This method caches the following things:
         * <ul>
         * <li>textComponent - the container for the text display</li>
         * <li>document - the document being rendered</li>
         * <li>metrics - font matrics for the container font</li>
         * </ul>
         */
        final void updateMetrics() {
            textComponent = (JTextComponent) getContainer();
            document = getDocument();
            Font font = textComponent.getFont();

            // Metrics are refetched only when the font object changes.
            if (cachedFont != font) {
                metrics = textComponent.getFontMetrics(font);
                cachedFont = font;
            }

        }

        // //////////////////////////////////////////////////////////////////////////////////////////////////////////////////
        /**
         * Paint a range of text to the given graphics object starting at the
         * given vertical position, according to the current display mode.
         * 
         * @param g
         *            the graphics context
         * @param baseXDisp
         *            the starting x position
         * @param baseLine
         *            the y position at which the text is painted
         * @param startOffset
         *            the start offset of the line to paint
         * @param endOffset
         *            the end offset of the line to paint
         * @return the x location where the drawing left off
         * @throws BadLocationException
         *             the bad location exception
         */
        protected int paintText(Graphics g, int baseXDisp, int baseLine, int startOffset, int endOffset) throws BadLocationException {
            try {
                // never go past the end of the document
                endOffset = Math.min(endOffset, getLength2());
                loadSegment(startOffset, endOffset);
                char[] characters = new String(segment.array, segment.offset,
                        segment.count).toCharArray();

                g.setColor(textColor);

                if (mode == MODE_NORMAL) {
                    baseXDisp = paintTextSkippingControls(characters, g,
                            baseXDisp, baseLine);
                } else if (mode == MODE_DOT) {
                    baseXDisp = paintTextWithDots(characters, g, baseXDisp,
                            baseLine);
                } else if (mode == MODE_MNEMONIC) {
                    baseXDisp = paintTextWithMnemonics(characters, g, baseXDisp,
                            baseLine);
                } else if (mode == MODE_HEX) {
                    baseXDisp = paintHexBytes(characters, g, baseXDisp,
                            baseLine, startOffset);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return baseXDisp;
        }

        /**
         * Paint the text while skipping over common ISO control chars.
         * 
         * @param characters
         *            characters to render
         * @param g
         *            graphics context
         * @param xpos
         *            starting x position
         * @param baseline
         *            baseline of the text
         * @return next x position
         */
        private int paintTextSkippingControls(char[] characters, Graphics g, int xpos, int baseline) {
            int nextX = xpos;
            int runStart = 0;
            int numChars = 0;

            // compute the number of characters skipping the control characters
            for (int i = 0; i < characters.length; i++) {
                if (Character.isISOControl(characters[i])) {
                    if (numChars > 0) {
                        // Runs of printable characters are drawn together; control characters are
                        // skipped without advancing x.
                        g.drawChars(characters, runStart, numChars, xpos,
                                baseline);

                        // reset the character count
                        numChars = 0;
                    }

                    // reset the initial character location
                    runStart = i + 1;
                    xpos = nextX;
                } else {
                    // count the total characters
                    numChars++;
                    nextX += metrics.charWidth(characters[i]);
                }
            }

            // paint the last string if one exists
            if (numChars > 0) {
                g.drawChars(characters, runStart, numChars, xpos, baseline);
            }

            return nextX;
        }

        /**
         * Paint the text using a dot notation to signify control characters.
         * 
         * @param characters
         *            characters to render
         * @param g
         *            graphics context
         * @param xpos
         *            starting x position
         * @param baseline
         *            baseline of the text
         * @return next x position
         */
        private int paintTextWithDots(char[] characters, Graphics g, int xpos, int baseline) {
            int nextX = xpos;
            int numChars = 0;
            int runStart = 0;

            for (int i = 0; i < characters.length; i++) {
                // find the next control character and mark it in red with a
                // '.'
                if (Character.isISOControl((char) (characters[i] & 0xFF))) {
                    if (numChars > 0) {
                        // set the paint color to the desired text color
                        g.setColor(textColor);
                        g.drawString(new String(characters, runStart, numChars),
                                xpos, baseline);

                        numChars = 0;
                        xpos = nextX;
                    }

                    // identify the control character with a red '.'
                    g.setColor(Color.red);
                    g.drawString(".", xpos, baseline); //$NON-NLS-1$
                    nextX += metrics.stringWidth("."); //$NON-NLS-1$
                    xpos = nextX;

                    // set the location of the next valid character found
                    runStart = i + 1;
                } else {
                    numChars++;
                    nextX += metrics.charWidth(characters[i]);
                }
            }

            // paint the remaining characters with the text color
            if (numChars > 0) {
                g.setColor(textColor);
                g.drawString(new String(characters, runStart, numChars), xpos,
                        baseline);
                xpos = nextX;
            }

            return xpos;
        }

        /**
         * Paint the text using abbreviations to signify control characters.
         * 
         * @param characters
         *            characters to render
         * @param g
         *            graphics context
         * @param xpos
         *            starting x position
         * @param baseline
         *            baseline of the text
         * @return next x position
         */
        private int paintTextWithMnemonics(char[] characters, Graphics g, int xpos, int baseline) {
            int nextX = xpos;
            int numChars = 0;
            int runStart = 0;

            for (int i = 0; i < characters.length; i++) {
                char ch = characters[i];

                // find the next control character and mark it in red with its
                // mnemonic
                if (Character.isISOControl(ch)) {
                    if (numChars > 0) {
                        // set the paint color to the desired text color
                        g.setColor(textColor);
                        g.drawString(new String(characters, runStart, numChars),
                                xpos, baseline);

                        numChars = 0;
                        xpos = nextX;
                    }

                    // identify the control character with its red mnemonic
                    // (or a '.' above 0x1F)
                    String name = (int) ch < 0x20 ? ControlCharNames.names[ch] : "."; //$NON-NLS-1$
                    g.setColor(Color.red);
                    g.drawString(name, xpos, baseline);
                    nextX += metrics.stringWidth(name);
                    xpos = nextX;

                    // set the location of the next valid character found
                    runStart = i + 1;
                } else {
                    numChars++;
                    nextX += metrics.charWidth(characters[i]);
                }
            }

            // paint the remaining characters with the text color
            if (numChars > 0) {
                g.setColor(textColor);
                g.drawString(new String(characters, runStart, numChars), xpos,
                        baseline);
                xpos = nextX;
            }

            return xpos;
        }

        /**
         * A device for writing out the contents of the document as a hex dump.
         * 
         * @param characters
         *            characters to render
         * @param g
         *            graphics context
         * @param xpos
         *            starting x position
         * @param baseline
         *            baseline of the text
         * @param startOffset
         *            the dump offset (used to start dumping on the correct
         *            alignment)
         * @return next x position
         */
        private int paintHexBytes(char[] characters, Graphics g, int xpos, int baseline, int startOffset) {
            int numChars = 0;
            int runStart = 0;

            // the ASCII dump starts after the offset column, one space and the
            // hex bytes
            int charWidth = metrics.charWidth('m');
            // The ASCII column for this row starts after 11 characters plus the hex cells, shifted
            // by the row start's position within a row.
            int textX = charWidth
                    * (11 + startOffset % bytesPerRow)
                    + 3 * bytesPerRow * charWidth;

            StringBuffer sbuff = new StringBuffer(bytesPerRow * 3);

            for (int i = 0; i < characters.length; i++) {
                char hexChar = characters[i];

                // Each byte becomes two hex digits followed by the space already held in
                // hexChars[2].
                hexChars[0] = (char) HexFormatter.hexDigits[(hexChar & 0xF0) >> 4];
                hexChars[1] = (char) HexFormatter.hexDigits[hexChar & 0x0F];

                // find the next control character and mark it with a '.'
                if (Character.isISOControl(hexChar)) {
                    // paint the previous valid hex from the segment buff
                    if (numChars > 0) {
                        String s = sbuff.toString();
                        // paint the hex that precedes the control char
                        g.setColor(Color.blue);
                        g.drawString(s, xpos, baseline);

                        // now paint the corresponding Ascii characters for the
                        // hex characters that were just dumped
                        g.setColor(textColor);
                        g.drawString(new String(characters, runStart, numChars),
                                textX, baseline);

                        // The ASCII position advances one fixed width per character because the
                        // font is treated as monospaced here.
                        textX += numChars * charWidth;
                        xpos += metrics.stringWidth(s);
                    }

                    // Bytes below 0x20 are shown in red and other control characters in blue, each
                    // with '.' in the ASCII column.
                    g.setColor((hexChar < 0x20) ? Color.red : Color.blue);
                    String ann = new String(hexChars);
                    g.drawString(ann, xpos, baseline);

                    // draw the ASCII character of the invalid character
                    g.drawString(".", textX, baseline); //$NON-NLS-1$
                    textX += charWidth;

                    xpos += metrics.stringWidth(ann);

                    // set the buffer to zero length
                    sbuff.setLength(0);

                    // set the location of the next valid character found
                    numChars = 0;
                    runStart = i + 1;
                } else {
                    // append the hex bytes for the final hex string characters
                    sbuff.append(hexChars);
                    numChars++;
                }
            }

            // paint the buffered characters (if any remain)
            if (numChars > 0) {
                g.setColor(Color.blue);
                String ann = sbuff.toString();
                g.drawString(ann, xpos, baseline);

                g.setColor(textColor);
                g.drawString(new String(characters, runStart, numChars), textX,
                        baseline);

                // update the width render width
                xpos += metrics.stringWidth(ann);
            }

            return xpos;
        }
    }

    /**
     * Custom editor kit.
     */
    // //////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    class HexEditorKit extends DefaultEditorKit {
        @Override
        public ViewFactory getViewFactory() {
            return new HexDumpViewFactory();
        }

        /**
         * Inserts content from the given stream.
         *
         * @param in
         *            The stream to read from
         * @param doc
         *            The destination for the insertion.
         * @param pos
         *            The location in the document to place the content.
         * @throws IOException
         *             on any I/O error
         * @throws BadLocationException
         *             if pos represents an invalid location within the
         *             document.
         */
        @Override
        public void read(Reader in, Document doc, int pos) throws IOException, BadLocationException {
            char[] buff = new char[4096];
            int nch;
            // Text is read in 4096-character blocks and inserted in order, advancing pos after
            // each.
            while ((nch = in.read(buff, 0, buff.length)) != -1) {
                doc.insertString(pos, new String(buff, 0, nch), null);
                pos += nch;
            }
        }

        /**
         * Stores the contents of the document in the given stream.
         *
         * @param out
         *            The stream to write to
         * @param doc
         *            The source for the write.
         * @param pos
         *            The location in the document to fetch the content.
         * @param len
         *            The amount to write out.
         * @throws IOException
         *             on any I/O error
         * @throws BadLocationException
         *             pos represents an invalid location within the document.
         */
        @Override
        public void write(Writer out, Document doc, int pos, int len) throws IOException, BadLocationException {
            // A range extending past the document end is rejected before anything is written.
            if ((pos < 0) || ((pos + len) > doc.getLength())) {
                throw new BadLocationException("DefaultEditorKit.write", //$NON-NLS-1$
                        pos);
            }
            Segment seg = new Segment();
            int nleft = len;
            int offs = pos;
            while (nleft > 0) {
                // Text is written in blocks of at most 4096 characters.
                int nch = Math.min(nleft, 4096);
                doc.getText(offs, nch, seg);
                out.write(seg.array, seg.offset, seg.count);
                nleft -= nch;
                offs += nch;
            }
            out.flush();
        }
    }

    /**
     * Custom view factory.
     */
    // //////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    class HexDumpViewFactory implements ViewFactory {
        // //////////////////////////////////////////////////////////////////////////////////////////////////////////////////
        public View create(Element elem) {
            return new HexDumpView(elem);
        }
    }

    // ////////////////////////////////////////////////////////////////////////////////////////////////////////
    // Actions
    // ////////////////////////////////////////////////////////////////////////////////////////////////////////
    class ModeAction extends AbstractAction {
        // pass on the name of the action to be used
        public ModeAction(String n) {
            super(n);
        }

        /**
         * @param e
         *            event
         */
        @Override
        public void actionPerformed(ActionEvent e) {
            Object src = e.getSource();
            String actionName = getValue(Action.NAME).toString();

            // Determine which of the actions was taken and either set the mode
            // or run the search
            if (actionName.equals("normal")) { //$NON-NLS-1$
                setMode(MODE_NORMAL);
            } else if (actionName.equals("dot")) { //$NON-NLS-1$
                setMode(MODE_DOT);
            } else if (actionName.equals("mnemonic")) { //$NON-NLS-1$
                setMode(MODE_MNEMONIC);
            } else if (actionName.equals("hex")) { //$NON-NLS-1$
                setMode(MODE_HEX);
            } else if (actionName.equals("next")) { //$NON-NLS-1$
                searchForwardFromCaret();
            } else if (actionName.equals("previous")) { //$NON-NLS-1$
                searchBackwardFromCaret();
            } else if (actionName.equals("find")) { //$NON-NLS-1$
                doFind();
            }
        }
    }
}
