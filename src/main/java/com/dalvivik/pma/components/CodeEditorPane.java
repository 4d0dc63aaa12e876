/*
 * A Swing editor pane that shows a document of byte-valued characters in one of four renderings:
 * plain text with control characters hidden, control characters as red dots, control characters as
 * names from a table, or a hex dump with an address column, two hex digits per byte and a
 * printable column. The pane keeps the mode, the hex caret column, the insert/overwrite flag and a
 * bounded undo list, and its nested caret, view and editor kit read those fields directly, so a
 * mode or nibble change alters geometry and caret drawing at once. Single typed characters pass
 * through replaceSelection, which in hex mode builds a byte from two keystrokes. Searches put
 * every match into a highlighter, and find next/previous walk those highlights, rebuilding them
 * first whenever a document edit has marked them stale. Bytes come in through loadBytes or
 * insertBytes and go out through getContentBytes, one char per byte via ISO8859_1.
 */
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
import java.io.IOException;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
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
import javax.swing.text.View;
import javax.swing.text.ViewFactory;
import javax.swing.undo.UndoableEdit;

import com.dalvivik.pma.file.HexDigits;
import com.dalvivik.pma.file.MessageBundle;

/**
 * Receives the undoable edits of its own document and keeps them in undoHistory so Ctrl+Z in
 * processComponentKeyEvent can revert them one at a time.
 */
public class CodeEditorPane extends JEditorPane implements UndoableEditListener {
  
  /**
   * Shared by every pane; the shown code uses it to register the mode actions, to build the popup
   * menu and to fetch the status and not-found strings.
   */
  public static MessageBundle resources = new MessageBundle('e',"com.dalvivik.pma.resources.PpmEditorPane");
  
  private JPopupMenu popupMenu;
  /**
   * Scratch segment shared with EditorView, which loads document text into it for measuring and
   * hit-testing; its contents are only valid until the next load.
   */
  private Segment segment = new Segment();
  /**
   * Holds the last search text and ignore-case flag; selectMatch rebuilds highlights from it when
   * they are stale, and showSearchDialog replaces it with the dialog's result.
   */
  private SearchPanel searchOptions = new SearchPanel();
  // undo history
  private int maxUndoLevels = 500;
  /**
   * Oldest edit first, newest last; never grows past maxUndoLevels because undoableEditHappened
   * evicts from the front.
   */
  private Vector undoHistory = new Vector(maxUndoLevels);
  // search highlights
  protected LayeredHighlighter highlighter = new DefaultHighlighter();
  /**
   * Set by selectMatch and cleared by ModeCaret whenever the selection collapses to a single
   * point.
   */
  private boolean hasMatch = false;
      
  /**
   * The highlight last selected by a search; ModeCaret reselects it when focus returns and drops
   * it when focus is lost.
   */
  protected Highlighter.Highlight currentMatch = null;
  /**
   * Each channel of the selection color is raised by 30 and capped at 255, so a channel of 100
   * becomes 130 and one of 240 becomes 255; this runs during field setup, after the superclass
   * constructor has installed the UI that supplies the selection color.
   */
  protected Highlighter.HighlightPainter matchPainter = new DefaultHighlighter.DefaultHighlightPainter(
    new Color(Math.min(255, getSelectionColor().getRed() + 30),
         Math.min(255, getSelectionColor().getGreen() + 30),
         Math.min(255, getSelectionColor().getBlue() + 30)));

  /**
   * Four 14-point Courier faces indexed in the order plain, bold, italic, bold-italic.
   */
  protected static Font[] fonts = new Font[] {
    new Font("Courier", Font.PLAIN, 14),
    new Font("Courier", Font.BOLD, 14),
    new Font("Courier", Font.ITALIC, 14),
    new Font("Courier", Font.BOLD + Font.ITALIC, 14)
  };
  
  protected static Color[] colors = new Color[] {
    Color.blue, Color.magenta, Color.red, new Color(0, 100, 0)
  };
  
  /**
   * 1024 * 1024 = 1,048,576.
   */
  public static final int MAX_SIZE = 1024 * 1024;
  /**
   * Values for mode; setMode switches between them and ModeAction maps the action names "normal",
   * "dot", "mnemonic" and "hex" onto them.
   */
  public static final int MODE_NORMAL = 0;
  public static final int MODE_DOT = 1;
  public static final int MODE_MNEMONIC = 2;
  public static final int MODE_HEX = 3;
  /**
   * Values for nibbleState, which only changes while in hex mode; every setMode to a different
   * mode resets it to KIND_SECOND.
   */
  public static final short KIND_NONE = 0;
  public static final short KIND_FIRST = 1;
  public static final short KIND_SECOND = 2;
  
  /**
   * Characters per hex row, used by the view for layout, painting and hit-testing;
   * getCaretCoordinates divides by its own literal 16 instead.
   */
  private int bytesPerRow = 16;
  /**
   * Snapshot of the selection taken at the start of each EditorView.paint; modelToView uses it to
   * give selected characters their full width.
   */
  protected int selectionStart;
  protected int selectionEnd;
  private int mode = MODE_NORMAL;
  // hex mode caret column: 0 = high nibble, 1 = low nibble, 2 = text column
  private int nibbleState = KIND_SECOND;
  /**
   * Filled in by EditorView.updateFromContainer when the font changes; it stays null until the
   * view first updates, and getLineRect returns null while it is.
   */
  private FontMetrics fontMetrics;
  private JComponent parent = this;
  /**
   * Set by replaceSelection and insertText, cleared only through setModified(false).
   */
  private boolean modified = false;
  /**
   * Flipped when the Insert key is released; replaceSelection picks insertHexDigit or
   * overwriteHexDigit from it.
   */
  private boolean insertMode = true;
  /**
   * Starts true so the first find builds highlights before walking them.
   */
  private boolean highlightsStale = true;
  /**
   * Off by default, so showPopup does nothing until setPopupEnabled(true) is called.
   */
  private boolean popupEnabled = false;
  private String dotPadding = "................................................................";
  private char[] charBuffer = new char[256];
  
  /**
   * The editor kit must be installed first because setEditorKit creates a fresh document; the undo
   * and change listeners below attach to that document, and a later document swap would leave them
   * on the old one.
   */
  public CodeEditorPane() {    
    setFont(new Font("Monospaced", Font.PLAIN, 12));
    setEditorKit(new EditorKit(this));
    setCaret(new ModeCaret(this));
    highlighter.install(this);
    // Each name becomes a ModeAction registered under that name; ModeAction.actionPerformed
    // compares against these same strings, so a rename has to be made in both places.
    String[] actions = new String[] {
      "normal", "dot", "mnemonic", "hex",
      "find", "next", "previous", "jcbEbcdic"
    };
    for (int counter = 0; counter < actions.length; counter++) {
      AbstractAction action = new ModeAction(this, actions[counter]);
      resources.register(
        action.getValue(Action.NAME)
        , action
      );
    }
    popupMenu = resources.getPopupMenu("menubarPopUp");
    addMouseListener(new EditorPopupListener(this));
    getDocument().addUndoableEditListener(this);
    getDocument().addDocumentListener(new javax.swing.event.DocumentListener() {
      public void insertUpdate(DocumentEvent event) {markStale(); }
      public void removeUpdate(DocumentEvent event) {markStale(); }
      public void changedUpdate(DocumentEvent event) {markStale(); }
      // Every edit marks the highlights stale, so the next search rebuilds them even when there
      // were none.
      private void markStale() {
        highlightsStale = true;
      }
    });
  }
  
  /**
   * Clears the clip area with the background before the normal painting, so space the view does
   * not draw, such as past the last hex row, shows no stale pixels.
   */
  public void paint(Graphics graphics) {
    Rectangle rectangle = graphics.getClipBounds();
    graphics.setColor(getBackground());
    graphics.fillRect(rectangle.x, rectangle.y, rectangle.width, rectangle.height);
    super.paint(graphics);
  }
  
  public void processFocusEvent(FocusEvent event) {
    // refreshCaret runs before the superclass dispatches the event to the caret's focusGained,
    // which then reselects any current match that the caret moves would otherwise have collapsed.
    if (event.getID() == FocusEvent.FOCUS_GAINED) {
      refreshCaret();
    }
    super.processFocusEvent(event);
  }
  
  public void setPopupEnabled(boolean enabled) {
    this.popupEnabled = enabled;
  }
  
  public boolean getModified() {
    return modified;
  }
  
  /**
   * Clearing the flag also empties the undo history, so edits made before a load or save cannot be
   * undone afterwards.
   */
  public void setModified(boolean modified) {
    this.modified = modified;
    if (!this.modified) {
      undoHistory.removeAllElements();
    }
  }
  
  /**
   * With the limit of 500, the 501st recorded edit evicts the oldest one, keeping the list at 500
   * entries.
   */
  public void undoableEditHappened(UndoableEditEvent event) {
    undoHistory.addElement(event.getEdit());
    if (undoHistory.size() > maxUndoLevels) {
      undoHistory.removeElementAt(0);  // drop the oldest edit
    }
  }
  
  // Ctrl+Z undoes, F3/F4 search, Insert toggles insert mode;
  // in hex mode Tab and the arrow keys move between nibbles and the text column
  public void processComponentKeyEvent(KeyEvent event) {
    int id = event.getID();
    int keyCode = event.getKeyCode();
    char keyChar = event.getKeyChar();
    
    if (id == KeyEvent.KEY_PRESSED) {
      if (event.isControlDown()) {
        switch(keyCode) {
          case KeyEvent.VK_Z:
            // Pops the newest edit whether or not it can still be undone, so an edit that refuses
            // to undo does not block the older ones; there is no redo list, undone edits are
            // simply dropped.
            if (undoHistory.size() > 0) {
              UndoableEdit undoable = (UndoableEdit) undoHistory.lastElement();
              if (undoable.canUndo()) {
                undoable.undo();
              }
              undoHistory.removeElement(undoable);
            }
            // Consumed even when the history is empty, so Ctrl+Z never reaches the superclass key
            // handling.
            event.consume();
            break;
        }
      }
    }
    else if (id == KeyEvent.KEY_RELEASED) {
      if (keyCode == KeyEvent.VK_F3) {
        findNext();
        event.consume();
      }
      else if (keyCode == KeyEvent.VK_F4) {
        findPrevious();
        event.consume();
      }
      else if (keyCode == KeyEvent.VK_INSERT) {
        insertMode = !insertMode;
      }
    }
    // This block runs for pressed, released and typed events alike, after the shared handling
    // above.
    if (mode == MODE_HEX) {
      if (keyCode == KeyEvent.VK_TAB  || keyChar == '\t') {
        if (id == KeyEvent.KEY_PRESSED) {
          // Tab on press jumps from either nibble to the text column, or from the text column to
          // the high nibble of the same byte.
          nibbleState = nibbleState == KIND_SECOND ? KIND_NONE : KIND_SECOND;
          refreshCaret();
        }
        if (isManagingFocus()) {
          event.consume();
        }
      }
      else if (id == KeyEvent.KEY_PRESSED) {
        switch (keyCode) {
          // Left from the low nibble moves to the high nibble and is consumed so the caret stays
          // on the byte; from the high nibble it switches to the low nibble and lets the event
          // through, so the caret lands on the low nibble of the previous byte.
          case KeyEvent.VK_LEFT:
            if (nibbleState != KIND_SECOND) {
              if (nibbleState == KIND_FIRST) {
                nibbleState = KIND_NONE;
                event.consume();
              }
              else {
                nibbleState = KIND_FIRST;
              }
            }
            break;
          // Right from the high nibble moves to the low nibble of the same byte and is consumed;
          // from the low nibble it switches to the high nibble and lets the caret advance to the
          // next byte.
          case KeyEvent.VK_RIGHT:
            if (nibbleState != KIND_SECOND) {
              if (nibbleState == KIND_NONE) {
                nibbleState = KIND_FIRST;
                event.consume();
              }
              else {
                nibbleState = KIND_NONE;
              }
            }
            break;
        }
        // Widths in hex mode depend on nibbleState, so layout is refreshed after every hex-mode
        // key press.
        revalidate();
      }
    }
    if (!event.isConsumed()) {
      super.processComponentKeyEvent(event);
    }
  }
  
  /**
   * Moves the caret one place forward and back to fire caret updates and redraw it at the current
   * nibble; setDot also moves the mark, so any selection is dropped, and at the document end the
   * first move is clamped to the same spot.
   */
  private void refreshCaret() {
    Caret caret = getCaret();
    int caretPos = caret.getDot();
    caret.setDot(Math.min(caretPos + 1, getDocument().getLength()));
    caret.setDot(caretPos);
  }
  
  public void replaceSelection(String content) {
    // A lone character with no selection, or with the caret at the start of a backward selection,
    // goes through the nibble-aware helpers; in any mode but hex nibbleState is KIND_SECOND there,
    // so they fall back to ordinary insert or overwrite.
    if (content.length() == 1 && (getCaret().getDot() == getSelectionStart()) ) { 
      if (insertMode) {
        insertHexDigit(content);
      }
      else {
        overwriteHexDigit(content);
      }
    }
    else {
      super.replaceSelection(content);
    }
    // Marked modified even when a non-hex key in a nibble column inserted nothing.
    modified = true;
  }
  
  /**
   * Inserts a new byte over two keystrokes: typing 'a' on the high nibble inserts 0xA0 and moves
   * the caret back onto it, then typing '7' on the low nibble rewrites it as 0xA0 & 0xF0 + 7 =
   * 0xA7 and places the caret after it; characters that are not hex digits are ignored in the
   * nibble columns.
   */
  private void insertHexDigit(String text) {
    if (nibbleState != KIND_SECOND) {
      int digit = "0123456789ABCDEF".indexOf(text.toUpperCase(), 0);
      if (digit != -1) {
        Caret caret = getCaret();
        if (nibbleState == KIND_FIRST) {
          String selected;
          int caretPos = caret.getDot();
          setSelectionStart(caretPos);
          setSelectionEnd(++caretPos);
          selected = getSelectedText();
          // At the document end nothing can be selected, so the old byte counts as 0.
          char selectedChar = selected == null ? 0 : selected.charAt(0);
          text = (char) ((selectedChar & 0xF0) + digit) + "";
          nibbleState = KIND_NONE;
          super.replaceSelection(text);
          // caretPos was already incremented above, so the caret ends just past the completed
          // byte.
          caret.setDot(caretPos);
        }
        else {
          text = (char) (digit << 4) + "";
          nibbleState = KIND_FIRST;
          super.replaceSelection(text);
          caret.setDot(caret.getDot() - 1);
        }
      }
    }
    else {
      super.replaceSelection(text);
    }
  }
  
  /**
   * Replaces one nibble of the byte at the caret: on the high nibble, 0x3C with '9' becomes 0x9C
   * and the caret stays on it; on the low nibble, 0x9C with '2' becomes 0x92 and the caret moves
   * past it. At the document end the empty selection turns this into an insert of the digit over a
   * zero byte.
   */
  private void overwriteHexDigit(String text) {
    Caret caret = getCaret();
    int caretPos = caret.getDot();
    if (nibbleState != KIND_SECOND) {
      int digit = "0123456789ABCDEF".indexOf(text.toUpperCase(), 0);
      if (digit != -1) {
        select(caretPos, caretPos + 1);
        String selected = getSelectedText();
        char selectedChar = selected == null ? 0 : selected.charAt(0);
        if (nibbleState == KIND_FIRST) {
          text = (char) ((selectedChar & 0xF0) + digit) + "";
          nibbleState = KIND_NONE;
          super.replaceSelection(text);
        }
        else {
          text = (char) ((digit << 4) + (selectedChar & 0x0F)) + "";
          nibbleState = KIND_FIRST;
          super.replaceSelection(text);
          caret.setDot(caretPos);
        }
      }
    }
    else {
      // In the text column a typed character replaces the next one; at the document end
      // getCharAtCaret yields a space and select clamps to an empty range, so the character is
      // inserted instead.
      char caretChar = getCharAtCaret();
      // don't replace the newline at the end
      if (caretChar != '\n') {
        select(caretPos, caretPos + 1);
      }
      super.replaceSelection(text);
    }
  }
  
  public void setMode(int newMode) {
    // Setting the current mode again does nothing; a real change puts the caret back in the text
    // column and relays out, since preferred spans differ by mode.
    if (mode != newMode) {
      nibbleState = KIND_SECOND;
      mode = newMode;
      revalidate();
      repaint();
    }
  }
  
  public void changeMode(int newMode) {
    setMode(newMode);
  }
  
  public int getNibbleState() {
    return nibbleState;
  }
  
  /**
   * The three strings are looked up in the shared resource bundle under the keys "insert",
   * "overwrite" and "readOnly".
   */
  public String getStatusText() {
    String status = "";
    if (isEditable()) {
      status = insertMode
               ? CodeEditorPane.resources.getString("insert")
               : CodeEditorPane.resources.getString("overwrite");
    }
    else {
      status = CodeEditorPane.resources.getString("readOnly");
    }
    return status;
  }
  
  public boolean isInsertMode() {
    return insertMode;
  }
  
  /**
   * Falls back to a space when the caret sits at the document end, where reading one character
   * fails.
   */
  public char getCharAtCaret() {
    char result = ' ';
    try {
      result = getText(getCaret().getDot(), 1).charAt(0);
    }
    catch (BadLocationException ble) {
    }
    return result;
  }
  
  public int getMode() {
    return mode;
  }
  
  /**
   * Stores the options and rebuilds the highlights immediately but selects nothing; a later find
   * call does the selecting.
   */
  public void findTextWithOptions(String findString, boolean ignoreCase) {
    searchOptions.setText(findString);
    searchOptions.setIgnoreCase(ignoreCase);
    highlightMatchesCase(findString, ignoreCase);
  }
  
  public void findText(String findString) {
    findTextWithOptions(findString, false);
  }
  
  public boolean findFirst() {
    return selectMatch(0, false);
  }
  
  /**
   * Searches backwards from the last offset for the last match that ends before it, wrapping to
   * the final match when none does.
   */
  public boolean findLast() {
    return selectMatch(getDocument().getLength() - 1, true);
  }
  
  public boolean findNext() {
    Caret caret = getCaret();
    int caretPos = caret.getDot();
    boolean differ = (caretPos != caret.getMark());
    // With a selection (the current match) the search starts at the selection end so the same
    // match is not found again.
    return selectMatch(differ ? getSelectionEnd() : caretPos, false);
  }
  
  /**
   * After a search select the dot is at the current match's end, and matches must end strictly
   * before the start position, so the current one is skipped; without a selection the +1 lets a
   * match ending exactly at the caret count, e.g. caret 10 and match 6 to 10 gives 10 < 11.
   */
  public boolean findPrevious() {
    Caret caret = getCaret();
    int caretPos = caret.getDot();
    boolean differ = (caretPos != caret.getMark());
    return selectMatch(caretPos + (differ ? 0 : 1), true);
  }
  
  public int getDocumentLength() {
    return getDocument().getLength();
  }
  
  public int getTextLength() {
    return getDocumentLength();
  }
  
  /**
   * Zero-based: in hex mode dot 35 gives row 2, column 3; otherwise the row is the line index and
   * the column the offset within that line.
   */
  public Point getCaretCoordinates() {
    Point result = new Point(0, 0);
    int caretPos = getCaret().getDot();
    if (mode == MODE_HEX) {
      result.y = caretPos / 16;
      result.x = caretPos % 16;
    }
    else {
      Document doc = getDocument();
      Element map = doc.getDefaultRootElement();
      result.y = map.getElementIndex(caretPos);
      result.x = caretPos - map.getElement(result.y).getStartOffset();
    }
    return result;
  }
  
  /**
   * Only when the dialog reports itself valid and the text is non-empty are the highlights rebuilt
   * with its options and the first match from the document start selected; the dialog is disposed
   * after either branch.
   */
  public void showSearchDialog() {
    FindDialog dialog = new FindDialog(null, "Search data");
    dialog.setOptions(searchOptions);
    dialog.show();
    if (dialog.isValid()) {
      searchOptions = dialog.getOptions();
      String findText = searchOptions.getText();
      if (findText.length() > 0) {
        highlightMatchesCase(findText, searchOptions.isIgnoreCase());
        findFirst();
        requestFocus();
      }
    }
    dialog.dispose();
  }
  
  protected void highlightMatches(String target) {
    highlightMatchesChars(target.toCharArray(), false);
  }
  
  protected void highlightMatchesCase(String target, boolean ignoreCase) {
    highlightMatchesChars(target.toCharArray(), ignoreCase);
  }
  
  /**
   * Scans every start offset and compares character by character, uppercasing both sides when case
   * is ignored; after a match it jumps past it, so "aa" in "aaaa" highlights offsets 0 and 2 but
   * not 1. An empty target adds nothing yet still clears the stale flag; an exception leaves the
   * flag set.
   */
  protected void highlightMatchesChars(char[] target, boolean ignoreCase) {
    try {
      highlighter.removeAllHighlights();
      Document document = getDocument();
      int documentLength = document.getLength();
      Segment targetSegment = new Segment();
      // Last start at which the target still fits: a document of 10 characters and a 3-character
      // target give starts 0 to 7.
      int maximum = documentLength - target.length;
      boolean match;
      for (int counter = 0; counter <= maximum && target.length > 0; counter += (match ? target.length : 1)) {
        match = true;
        // The segment may point into the document's own array, so reads below index from
        // targetSegment.offset rather than from 0.
        document.getText(counter, target.length, targetSegment);
        for (int innerCounter = 0; match == true && innerCounter < target.length; ) {
          char sourceChar = ignoreCase
                            ? Character.toUpperCase(targetSegment.array[targetSegment.offset + innerCounter])
                            : targetSegment.array[targetSegment.offset + innerCounter];
          char targetChar = ignoreCase
                            ? Character.toUpperCase(target[innerCounter++])
                            : target[innerCounter++];
          if (sourceChar != targetChar) {
            match = false;
          }
        }
        if (match == true) {
          highlighter.addHighlight(
            counter
            , counter + target.length
            , matchPainter);
        }
      }
      highlightsStale = false;
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }
  
  public int insertBytes(byte[] bytes) {
    return insertBytesRange(bytes, 0, bytes.length);
  }
  
  /**
   * Bytes are decoded one char per byte and appended at the document end, not at the caret, so
   * success returns count; bad indices, an encoding failure or a failed insert return 0.
   */
  public int insertBytesRange(byte[] bytes, int startPos, int count) {
    int bytesInserted = count;
    try {
      bytesInserted = insertText(new String(bytes, startPos, count, "ISO8859_1"));
    }
    catch (Exception e) {
      bytesInserted = 0;
    }
    return bytesInserted;
  }
  
  /**
   * Always appends at the end regardless of the caret and returns the number of characters added,
   * or 0 when the insert throws.
   */
  public int insertText(String content) {
    int stringLength = content.length();
    Document doc = getDocument();
    try {
      doc.insertString(doc.getLength(), content, null);
      modified = true;
    }
    catch (BadLocationException ble) {
      stringLength = 0;
    }
    return stringLength;
  }
  
  /**
   * getText goes through EditorKit.write; characters above 0xFF cannot be encoded in ISO8859_1 and
   * come out as the encoder's replacement byte, and the pre-sized zero array is returned only if
   * the conversion throws.
   */
  public byte[] getContentBytes() {
    int length = getDocument().getLength();
    byte[] content = new byte[length];
    try {
      String contentString = getText();
      content = contentString.getBytes("ISO8859_1");
    }
    catch (Exception e) {
      e.printStackTrace();
    }
    return content;
  }
  
  /**
   * The superclass fills the document through EditorKit.read; the caret is then moved back to the
   * start.
   */
  public void setText(String text) {
    super.setText(text);
    setCaretPosition(0);
  }
  
  /**
   * One byte per char maps each byte 0..255 to the same char, with a manual masking fallback
   * giving the identical result; any other width leaves the document as it was, yet it is still
   * marked unmodified and true is returned.
   */
  public boolean loadBytes(byte[] data, int bytesPerChar) {
    switch (bytesPerChar) {
      case 1:
        try {
          setText(new String(data, 0, data.length, "ISO8859_1"));
        }
        catch (UnsupportedEncodingException uee) {
          char[] characters = new char[data.length];
          for (int counter = 0; counter < characters.length; counter++) {
            characters[counter] = (char)(data[counter] & 0xFF);
          }
          setText(new String(characters));
        }
        break;
      case 2:
        // Two bytes per char keeps only the second byte of each pair, so {0x00, 0x41, 0x00, 0x42}
        // becomes "AB", and an odd trailing byte is dropped: 5 bytes give 2 chars.
        char[] characters = new char[data.length / bytesPerChar];
        // start the reader up one byte into the blocks of 2 bytes so that the
        // null bytes of every unicode character can be skipped
        int counter = 1;
        for (int innerCounter = 0; innerCounter < characters.length; innerCounter++) {
          characters[innerCounter] = (char)(data[counter] & 0xFF);
          counter = counter + bytesPerChar;
        }
        setText(new String(characters));
        break;
      default:
        break;
    }
    setModified(false);
    return true;
  }
  
  public void moveCaretToEnd() {
    getCaret().setDot(getDocument().getLength());
  }
  
  /**
   * Forward picks the first highlight starting at or after position, backward the last one ending
   * strictly before it; when none qualifies it wraps to the first or last highlight, selects it,
   * and still returns false.
   */
  private boolean selectMatch(int position, boolean backwards) {
    boolean found = false;
    if (highlightsStale == true) {
      highlightMatchesCase(searchOptions.getText(), searchOptions.isIgnoreCase());
    }
    Highlighter.Highlight[] matches = highlighter.getHighlights();
    if (matches.length > 0) {
      requestFocus();
      int counter = backwards ? matches.length - 1 : 0;
      if (backwards) {
        while (counter >= 0 && found == false) {
          int advance = counter--;
          found = position > matches[advance].getEndOffset();
        }
      }
      else {
        while (counter < matches.length && found == false) {
          int advance = counter++;
          found = position <= matches[advance].getStartOffset();
        }
      }

      // The loops leave counter one step past the match they tested, so forward takes counter - 1
      // and backward counter + 1; e.g. forward with starts 5, 20, 40 and position 18 tests index
      // 1, stops with counter 2, and selects index 1.
      currentMatch = matches[backwards ? found == true ? counter + 1 : matches.length - 1 : found == true ? counter - 1 : 0];
      select(currentMatch.getStartOffset(), currentMatch.getEndOffset());
      hasMatch = true;
    }
    else {
      hasMatch = false;
      currentMatch = null;
      // Shown only when there are no highlights at all; a wrap with matches present selects
      // silently.
      javax.swing.JOptionPane.showMessageDialog(
        getParent()
        , CodeEditorPane.resources.getMessage("stringNotFound")
        , CodeEditorPane.resources.getMessage("information")
        , JOptionPane.INFORMATION_MESSAGE
      );
    }
    return found;
  }
  
  private void showPopup(int x, int y) {
    if (popupEnabled) {
      popupMenu.show(this, x, y);
    }
  }
  
  // used by the mouse listener to open the popup menu
  static void showPopup(CodeEditorPane pane, int x, int y) {
    pane.showPopup(x, y);
  }
  
  /**
   * In hex mode draws its own thin XOR line, shifted by one character on the low nibble, and
   * widens the repaint area to match; other modes use the default caret.
   */
  static class ModeCaret extends DefaultCaret {
    private Rectangle caretBounds;
    private final CodeEditorPane owner;
    
    public ModeCaret(CodeEditorPane owner) {
      this.owner = owner;
      // DefaultCaret is itself a Rectangle, so the bounds start as the caret's own rectangle until
      // the first hex paint replaces them.
      caretBounds = this;
      setBlinkRate(500);
    }
    
    /**
     * selectMatch sets currentMatch and then requests focus, so the match is selected once focus
     * actually arrives.
     */
    public void focusGained(FocusEvent event) {
      if (owner.currentMatch != null) {
        owner.select(owner.currentMatch.getStartOffset(), owner.currentMatch.getEndOffset());
      }
      super.focusGained(event);
    }
    
    /**
     * The superclass handler is not called; the caret is only hidden and the remembered match
     * forgotten.
     */
    public void focusLost(FocusEvent event) {
      setVisible(false);
      owner.currentMatch = null;
    }
    
    protected void fireStateChanged() {
      super.fireStateChanged();
      // Once the selection collapses, the search match is no longer shown, so the flag is cleared
      // and the whole pane repainted.
      if (getDot() == getMark()) {
        owner.hasMatch = false;
        getComponent().repaint();
      }
    }
    
    public void paint(Graphics graphics) {
      if (isVisible() && owner.mode == CodeEditorPane.MODE_HEX) {
        try {
          JTextComponent component = getComponent();
          // determine location and width
          int caretPos = getDot();
          Rectangle caretBounds = component.getUI().modelToView(component, caretPos, null);
          int charWidth = owner.fontMetrics.charWidth('m');
          // modelToView already places x at the byte's hex pair via the hex widths; the low nibble
          // shifts it one more character to the right.
          caretBounds.x += owner.nibbleState == CodeEditorPane.KIND_FIRST ? charWidth : 0;
          // draw the caret in XOR mode
          graphics.setColor(component.getCaretColor());
          graphics.setXORMode(component.getBackground());
          graphics.drawLine(
            caretBounds.x
            , caretBounds.y + 1
            , caretBounds.x
            , caretBounds.y + (caretBounds.height - 2)
          );
          // modify caret size
          caretBounds.width = charWidth * 2;
          // Kept so damage can size the repaint region; the width of two characters covers both
          // digits of the pair.
          this.caretBounds = caretBounds;
        }
        catch (BadLocationException ble) {
        }
      }
      else {
        super.paint(graphics);
      }
    }
    
    /**
     * Repaints from 2 pixels left of the given spot across the last painted caret width plus 4, so
     * the XOR line is cleared wherever within the pair it was drawn.
     */
    protected synchronized void damage(Rectangle rectangle) {
      if (owner.mode == CodeEditorPane.MODE_HEX && rectangle != null) {
        x = rectangle.x - 2;
        y = rectangle.y;
        width = caretBounds.width + 4;
        height = caretBounds.height;
        repaint();
      }
      else {
        super.damage(rectangle);
      }
    }
  }
  
  /**
   * Lays out and paints the whole document itself: in hex mode as fixed rows of bytesPerRow
   * characters, otherwise by the root element's lines. It tracks the widest line so the preferred
   * width stays current without rescanning on every edit.
   */
  static class EditorView extends View {
    private Color addressColor; 
    private Color selectedColor;
    private Color textColor;
    private JTextComponent textComponent;
    private Document document;
    private char[] hexBuffer;
    private Element longestLine;
    Font lastFont;
    private final CodeEditorPane owner;
    
    public EditorView(CodeEditorPane owner, Element element) {
      super(element);
      this.owner = owner;
      addressColor = new Color(0, 100, 0); // dark green
      // Reused for each byte: the first two slots get overwritten with its hex digits and the
      // trailing space separates pairs.
      hexBuffer = new char[] { '0', '0', ' ' };
    }
    
    protected final Segment getSegment() {
      return owner.segment;
    }
    
    public float getPreferredSpan(int axis) {
      updateFromContainer();
      float result = -1;
      switch (axis) {
        case View.X_AXIS:
          if (owner.mode == CodeEditorPane.MODE_HEX) {
            // Eleven characters for the address plus three per byte for the hex column and one per
            // byte for the printable column; 16 bytes per row and a 7-pixel 'm' give (11 + 64) * 7
            // = 525.
            result = ((11 + (owner.bytesPerRow * 4)) * owner.fontMetrics.charWidth('m'));
          }
          else {
            result = getLineWidth(longestLine);
          }
          break;
        case View.Y_AXIS:
          if (owner.mode == CodeEditorPane.MODE_HEX) {
            // The root's end offset is the length plus one, so 32 characters give 33 / 16 + 1 = 3
            // rows, one more than the full rows.
            result = (((getElement().getEndOffset() / owner.bytesPerRow) + 1) * owner.fontMetrics.getHeight());
          }
          else {
            result = (getElement().getElementCount() * owner.fontMetrics.getHeight());
          }
          break;
        default:
          throw new IllegalArgumentException("Invalid axis: " + axis);
      }
      return result;
    }
    
    public void preferenceChanged(View view, boolean width, boolean height) {
      // The document's "lineLimit" property is cleared before the size change is passed up.
      getDocument().putProperty("lineLimit", null);
      super.preferenceChanged(view, width, height);
    }
    
    public void insertUpdate(DocumentEvent event, Shape shape, ViewFactory vf) {
      handleDocumentChange(event, shape, vf);
    }
    
    public void removeUpdate(DocumentEvent event, Shape shape, ViewFactory vf) {
      handleDocumentChange(event, shape, vf);
    }
    
    public void changedUpdate(DocumentEvent event, Shape shape, ViewFactory vf) {
      handleDocumentChange(event, shape, vf);
    }
    
    void handleDocumentChange(DocumentEvent event, Shape shape, ViewFactory vf) {
      updateFromContainer();
      // While the pane is not showing, only the widest line is recomputed; repainting waits until
      // it is.
      if (textComponent.isShowing()) {
        
        DocumentEvent.ElementChange change = event.getChange(getElement());
        Element[] addedLines = change != null ? change.getChildrenAdded() : null;
        Element[] removedLines = change != null ? change.getChildrenRemoved() : null;
        // Lines were added or removed: added ones are compared against the current widest, and a
        // full rescan happens only if the widest line itself was removed.
        if ((addedLines != null && addedLines.length > 0) || (removedLines != null && removedLines.length > 0)) {
          
          if (addedLines != null) {
            int lineWidth = getLineWidth(longestLine);
            for (int counter = 0; counter < addedLines.length; counter++) {
              int width = getLineWidth(addedLines[counter]);
              if (width > lineWidth) {
                lineWidth = width;
                longestLine = addedLines[counter];
              }
            }
          }
          
          if (removedLines != null) {
            for (int counter = 0; counter < removedLines.length; counter++) {
              if (removedLines[counter] == longestLine) {
                recomputeLongestLine();
                break;
              }
            }
          }
          
          preferenceChanged(null, true, true);
          textComponent.repaint();
        }
        else {
          Element element = getElement();
          // A change within one line: in hex mode the repaint runs from the edited row down to the
          // last row because later bytes shift, e.g. an edit at offset 40 with 16 per row repaints
          // from row 2 to the end.
          int startLine = owner.mode == CodeEditorPane.MODE_HEX
                          ? event.getOffset() / owner.bytesPerRow
                          : element.getElementIndex(event.getOffset());
          repaintRange(
            startLine // top
            , (owner.mode == CodeEditorPane.MODE_HEX
               ? getElement().getEndOffset() / owner.bytesPerRow
               : startLine) // bottom
            , shape // view allocation
            , textComponent);
          if (owner.mode != CodeEditorPane.MODE_HEX) {
            DocumentEvent.EventType eventType = event.getType();
            // An insert can only make its own line wider, so just that line is measured; a removal
            // from the widest line may shrink it, which forces a rescan.
            if (eventType == DocumentEvent.EventType.INSERT) {
              Element textElement = element.getElement(startLine);
              int lineWidth = getLineWidth(longestLine);
              if (textElement == longestLine) {
                preferenceChanged(null, true, false);
              }
              else if (getLineWidth(textElement) > lineWidth) {
                longestLine = textElement;
                preferenceChanged(null, true, false);
              }
            }
            else if (eventType == DocumentEvent.EventType.REMOVE && element.getElement(startLine) == longestLine) {
              recomputeLongestLine();
              preferenceChanged(null, true, false);
            }
          }
          else {
            preferenceChanged(null, true, true);
            textComponent.repaint();
          }
        }
      }
      else {
        recomputeLongestLine();
      }
    }
    
    /**
     * Repaints the union of the two row rectangles; before font metrics exist the rectangles are
     * null and the whole component is repainted, and with no allocation nothing is repainted.
     */
    private void repaintRange(int beginIndex, int endIndex, Shape shape, Component component) {
      if (shape != null) {
        Rectangle startRect = getLineRect(shape, beginIndex);
        Rectangle endRect = getLineRect(shape, endIndex);
        if (startRect != null && endRect != null) {
          Rectangle damageRect = startRect.union(endRect);
          component.repaint(damageRect.x, damageRect.y, damageRect.width, damageRect.height);
        }
        else {
          component.repaint();
        }
      }
    }
    
    /**
     * Scans every line; on equal widths the earlier line is kept.
     */
    private void recomputeLongestLine() {
      Element parent = getElement();
      int longestLineWidth = -1;
      int lineCount = parent.getElementCount();
      for (int counter = 0; counter < lineCount; counter++) {
        Element line = parent.getElement(counter);
        int width = getLineWidth(line);
        if (width > longestLineWidth) {
          longestLineWidth = width;
          longestLine = line;
        }
      }
    }
    
    /**
     * Finds the row holding position, measures the text from the row start up to position, and
     * returns a rectangle at that x on that row.
     */
    public Shape modelToView(int position, Shape shape, Position.Bias bias) throws BadLocationException {
      document = getDocument();
      Element rootElement = document.getDefaultRootElement();
      int lineIndex = rootElement.getElementIndex(position);
      Element line = rootElement.getElement(lineIndex);
      // Hex rows are cut by offset: with 16 per row, position 35 is row 2, starting at 32, with 3
      // characters before it.
      int selectedLine = owner.mode == CodeEditorPane.MODE_HEX 
                         ? Math.min(rootElement.getEndOffset(), (position / owner.bytesPerRow))
                         : lineIndex;
      Rectangle rectangle = getLineRect(shape, selectedLine);
      int startOffset = owner.mode == CodeEditorPane.MODE_HEX 
                        ? selectedLine * owner.bytesPerRow
                        : line.getStartOffset();
      document.getText(startOffset, position - startOffset, owner.segment);
      char ch = owner.segment.array[Math.max(0, owner.segment.offset + (owner.segment.count - 1))];
      // advance to the spot that x goes to
      rectangle.x += getSegmentWidth(owner.segment);
      // selected characters get their full width, others a one pixel caret
      rectangle.width = (position >= owner.selectionStart && position < owner.selectionEnd) ? getCharWidth(ch) : 1;
      rectangle.height = owner.fontMetrics.getHeight();
      return rectangle;
    }
    
    /**
     * Clicks above the view map to its start and below to its last offset; otherwise the row comes
     * from y, and the column from x through xToIndex. The result is clamped to the document
     * length.
     */
    public int viewToModel(float fx, float fy, Shape shape, Position.Bias[] bias) {
      int offset = 0;
      int x = (int)fx;
      int y = (int)fy;
      bias[0] = Position.Bias.Forward;

      Rectangle allocation = shape.getBounds();
      document = getDocument();
      if (y < allocation.y) {
        offset = getStartOffset();
      }
      else if (y > allocation.y + allocation.height) {
        offset = getEndOffset() - 1;
      }
      else {
        Element root = document.getDefaultRootElement();
        int row = Math.abs((y - allocation.y) / owner.fontMetrics.getHeight());
        if (owner.mode == CodeEditorPane.MODE_HEX) {
          // A row past the last character leaves endIndex below startIndex and maps to endIndex;
          // hit-testing in hex mode can also change the owner's nibbleState through xToIndex.
          int startIndex = row * owner.bytesPerRow;
          int endIndex = Math.min(startIndex + owner.bytesPerRow, root.getEndOffset());
          if (endIndex < startIndex) {
            offset = endIndex;  
          }
          else {
            row = startIndex;
            loadSegment(row, endIndex);
            row += xToIndex(allocation.x, x, owner.segment);
            offset = row;
          }
        }
        else if (row >= root.getElementCount()) {
          offset = getEndOffset() - 1;
        }
        else {
          Element line = root.getElement(row);
          // Left of the text goes to the line start and right of it to the line end.
          if (x < allocation.x) {
            offset = line.getStartOffset();
          }
          else if (x > allocation.x + allocation.width) {
            offset = line.getEndOffset();
          }
          else {
            int column = line.getStartOffset();
            loadSegment(column, line.getEndOffset());
            column += xToIndex(allocation.x, x, owner.segment);
            offset = column;
          }
        }
      }
      return Math.min(offset, document.getLength());
    }
    
    /**
     * Both branches compare against toX as given; fromX is not subtracted.
     */
    private int xToIndex(int fromX, int toX, Segment segment) {
      int index = 0;
      if (owner.mode == CodeEditorPane.MODE_HEX) {
        int afterAddress = 0;
        int charWidth = owner.fontMetrics.charWidth('m');
        // The hex layout has a 10-character address area, then 3 characters per byte, then the
        // printable column after one separating character.
        int beforePrintableCount = 10 * charWidth;
        int eachHexCount = charWidth * 3;
        int beforePrintableStart = beforePrintableCount;
        int printableStart = beforePrintableCount + (owner.bytesPerRow * 3 * charWidth);
        int nibbleState = owner.nibbleState;
        if (toX > beforePrintableStart) {
          if (toX < printableStart) {
            // With a 7-pixel 'm' and 16 per row the hex column spans 70 to 406: x = 100 gives byte
            // (100 - 70) / 21 = 1, and 100 - 91 = 9 > 7 puts it on the low nibble.
            afterAddress = (toX - beforePrintableStart) / eachHexCount;
            nibbleState = ((toX - (beforePrintableStart + (afterAddress * eachHexCount))) > charWidth)
                          ? CodeEditorPane.KIND_FIRST
                          : CodeEditorPane.KIND_NONE;
          }
          else {
            // In the printable column x = 420 gives (420 - (70 + 7 + 336)) / 7 = 1, capped at
            // bytesPerRow; clicks left of the hex column leave the index at 0 and the nibble
            // unchanged.
            afterAddress = Math.min((toX - (beforePrintableStart + charWidth + (owner.bytesPerRow * eachHexCount))) / charWidth, owner.bytesPerRow);
            nibbleState = CodeEditorPane.KIND_SECOND;
          }
        }
        index = afterAddress;
        if (nibbleState != owner.nibbleState) {
          owner.nibbleState = nibbleState;
          owner.repaint();
        }
      }
      else {
        // Adds character widths until reaching toX and returns the character under it: with
        // 7-pixel characters, toX = 15 stops after three with width 21 and gives index 2.
        int position = segment.offset;
        int end = position + segment.count;
        int segmentWidth = 0;
        while (position < end && segmentWidth < toX) {
          segmentWidth += getCharWidth(segment.array[position++]);
        }
        index = (position - 1) - segment.offset;
      }
      return Math.max(0, index);
    }
    
    /**
     * A null line counts as 0 wide.
     */
    protected int getLineWidth(Element line) {
      int result = 0;
      if (line != null) {
        loadSegment(line.getStartOffset(), line.getEndOffset());
        result = getSegmentWidth(owner.segment);
      }
      return result;
    }
    
    private int getSegmentWidth(Segment segment) {
      int result = 0;
      int endPosition = segment.offset + segment.count;
      if (owner.mode != CodeEditorPane.MODE_HEX) {
        for (int position = segment.offset; position < endPosition; position++) {
          result = result + getCharWidth(segment.array[position]);
        }
      }
      else {
        // In the text column the width covers the address, the whole hex column and the preceding
        // printable characters, plus 5 pixels: 3 characters before position with 16 per row give
        // (10 + 48 + 3) * cw + 5.
        if (owner.nibbleState == CodeEditorPane.KIND_SECOND) {
          result = (10 + (3 * owner.bytesPerRow)) + segment.count;
          result = result * owner.fontMetrics.charWidth('m');
          result = result + 5;
        }
        else {
          // On either nibble each preceding byte takes three characters after the 10-character
          // address: 3 bytes give (9 + 10) * cw.
          result = (segment.count * 3 + 10) * owner.fontMetrics.charWidth('m');
        }
      }
      return result;
    }
    
    /**
     * Widths here match what the paint helpers draw for each mode.
     */
    private int getCharWidth(char letter) {
      int width = owner.fontMetrics.charWidth(letter);
      if (owner.mode == CodeEditorPane.MODE_MNEMONIC) {
        // Control characters below 32 take the width of their name from ControlCharNames; the
        // rest, 127 to 159, take the width of a dot.
        if (Character.isISOControl(letter)) {
          int letterCode = letter & 0xff;
          width = letterCode < 32 ? owner.fontMetrics.stringWidth(ControlCharNames.names[letterCode])
                  : owner.fontMetrics.charWidth('.');
        }
      }
      else if (owner.mode == CodeEditorPane.MODE_NORMAL) {
        // Plain mode neither draws nor advances for control characters.
        width = Character.isISOControl(letter) ? 0 : width;
      }
      else if (owner.mode == CodeEditorPane.MODE_DOT) {
        width = Character.isISOControl(letter) ? owner.fontMetrics.charWidth('.') : width;
      }
      else if (owner.mode == CodeEditorPane.MODE_HEX) {
         // In the nibble columns each character counts triple, the width of a hex pair and its
         // space.
         width = owner.nibbleState == CodeEditorPane.KIND_SECOND ? width : width * 3;
      }
      return width;
    }
    
    public void paint(Graphics graphics, Shape allocation) {
      updateFromContainer();
      if (textComponent.isVisible()) {
        // Taken here so modelToView, called during painting, sees the current selection.
        owner.selectionStart = owner.getSelectionStart();
        owner.selectionEnd = owner.getSelectionEnd();
        Rectangle allocationRectangle = (Rectangle)allocation;
        graphics.setFont(textComponent.getFont());
        textColor = textComponent.isEnabled() ? textComponent.getForeground()
                                              : textComponent.getDisabledTextColor();
        selectedColor = textComponent.getCaret().isSelectionVisible() ? textComponent.getSelectedTextColor()
                                                                      : textColor;
        Rectangle clipRectangle = graphics.getClipBounds();
        int fontHeight = owner.fontMetrics.getHeight();
        
        // calculate start and end lines
        int bottomClipLine = Math.max(
          0
          , (((allocationRectangle.y + allocationRectangle.height) - (clipRectangle.y + clipRectangle.height)) / fontHeight)
        );
        int topClipLine = Math.max(0, ((clipRectangle.y) - allocationRectangle.y) / fontHeight);
        int lineCount = allocationRectangle.height / fontHeight;
        
        // calculate starting x & y coordinates
        Rectangle startLine = getLineRect(allocation, topClipLine);
        int baseline = startLine.y + owner.fontMetrics.getAscent();
        int x = startLine.x;
        
        // determine number of lines to draw
        Element root = document.getDefaultRootElement();
        int rightMostLine = 
          owner.mode == CodeEditorPane.MODE_HEX 
          ? (root.getEndOffset() / owner.bytesPerRow) + 1
          : root.getElementCount();
        // Capped at the number of rows the document really has.
        lineCount = Math.min(rightMostLine, lineCount - bottomClipLine);
        // Now the index of the last row, whose highlights run to lineEnd; earlier rows stop one
        // character short.
        rightMostLine--;
        
        // get highlighting
        Highlighter highlighter = textComponent.getHighlighter();
        LayeredHighlighter layeredHighlighter = null;
        if (highlighter instanceof LayeredHighlighter) {
          layeredHighlighter = (LayeredHighlighter)highlighter;
        }
        
        // draw each line
        for (int counter = topClipLine; counter < lineCount; counter++) {
          // In hex mode the element is looked up from the row's first offset, but only the row
          // number decides what is drawn.
          Element element = 
            owner.mode == CodeEditorPane.MODE_HEX 
            ? root.getElement(root.getElementIndex(counter * owner.bytesPerRow))
            : root.getElement(counter);
          int lineStart =
            owner.mode == CodeEditorPane.MODE_HEX 
            ? counter * owner.bytesPerRow
            : element.getStartOffset();
          int lineEnd =
            owner.mode == CodeEditorPane.MODE_HEX 
            ? Math.min(lineStart + owner.bytesPerRow, getElement().getEndOffset())
            : Math.min(element.getEndOffset(), owner.getDocumentLength() - 1);
          if (layeredHighlighter != null) {
            layeredHighlighter.paintLayeredHighlights(
              graphics
              , lineStart
              , counter == rightMostLine ? lineEnd : lineEnd - 1
              , allocation
              , textComponent
              , this
            );
          }
          paintLine(counter, element, graphics, x, baseline);
          baseline += fontHeight;
        }
      }
    }
    
    /**
     * Hex rows start with the row's first offset, encoded by HexDigits, then shift the bytes 10
     * 'm' widths right, the same address width that xToIndex assumes. A failure is printed so the
     * remaining rows still draw.
     */
    protected void paintLine(int currentLine, Element element, Graphics graphics, int x, int y) {
      try {
        if (owner.mode == CodeEditorPane.MODE_HEX) {
          int startOffset = currentLine * owner.bytesPerRow;
          graphics.setColor(addressColor);
          graphics.drawString(new String(HexDigits.encode((long) startOffset)), x, y);
          x += (10 * owner.fontMetrics.stringWidth("m"));
        }
        paintLineText(currentLine, element, graphics, x, y);
      }
      catch (Exception e) {
        e.printStackTrace();
      }
    }
    
    private int paintLineText(int currentLine, Element element, Graphics graphics, int x, int y) throws BadLocationException {
      int startOffset = 
        owner.mode == CodeEditorPane.MODE_HEX 
        ? currentLine * owner.bytesPerRow
        : element.getStartOffset();
      int endOffset =
        owner.mode == CodeEditorPane.MODE_HEX 
        ? Math.min(startOffset + owner.bytesPerRow, document.getLength())
        : element.getEndOffset();
      // The min guards the extra row that getPreferredSpan counts: 32 characters at 16 per row
      // make row 2 start and end at 32, which paints nothing.
      return paintSegment(graphics, x, y, Math.min(startOffset, endOffset), endOffset);
    }

    /**
     * Row index times line height, full allocation width; null until font metrics are set.
     */
    private Rectangle getLineRect(Shape allocation, int index) {
      Rectangle result = null;
      if (owner.fontMetrics != null) {
        Rectangle rectangle = allocation.getBounds();
        result = new Rectangle(
          rectangle.x
          , rectangle.y + (index * owner.fontMetrics.getHeight())
          , rectangle.width
          , owner.fontMetrics.getHeight()
        );
      }
      return result;
    }
    
    /**
     * Fills the shared segment; on a bad range the error is printed and the segment keeps its
     * previous contents.
     */
    private void loadSegment(int start, int end) {
      try {
        getDocument().getText(start, end - start, owner.segment);
      }
      catch (BadLocationException e) {
        e.printStackTrace();
      }
    }
    
    /**
     * Called at the top of painting, sizing and change handling; metrics are recomputed only when
     * a different Font object is installed.
     */
    final void updateFromContainer() {
      textComponent = (JTextComponent) getContainer();
      document = getDocument();
      Font font = textComponent.getFont();
      if (lastFont != font) {
        owner.fontMetrics = textComponent.getFontMetrics(font);
        lastFont = font;
      }
    }
    
    /**
     * The text is copied out of the shared segment so the paint helpers index from 0 and are
     * unaffected when the segment is reused.
     */
    protected int paintSegment(Graphics graphics, int x, int y, int start, int end) throws BadLocationException {
      try {
        loadSegment(start, Math.min(end, owner.getDocumentLength()));
        String segmentText = new String(owner.segment.array, owner.segment.offset, owner.segment.count);
        char[] characters = segmentText.toCharArray();
        
        // color the text of segment
        graphics.setColor(textColor);
        if (owner.mode == CodeEditorPane.MODE_NORMAL) {
          x = paintPlainChars(characters, graphics, x, y);
        }
        else if (owner.mode == CodeEditorPane.MODE_DOT) {
          x = paintDotChars(characters, graphics, x, y);
        }
        else if (owner.mode == CodeEditorPane.MODE_MNEMONIC) {
          x = paintMnemonicChars(characters, graphics, x, y);
        }
        else if (owner.mode == CodeEditorPane.MODE_HEX) {
          x = paintHexChars(characters, graphics, x, y, start);
        }
      }
      catch (Exception e) {
        e.printStackTrace();
      }
      return x; // x position of the end of the drawn segment
    }
    
    /**
     * Draws each run of printable characters at once; control characters end a run and are skipped
     * with no advance, matching their zero width in plain mode.
     */
    private int paintPlainChars(char[] characters, Graphics graphics, int x, int y) {
      int prechange = 0;
      int start = 0;
      int xStart = x;
      for (int counter = 0; counter < characters.length; counter++) {
        if (Character.isISOControl(characters[counter])) {
          if (prechange > 0) {
            graphics.drawChars(characters, start, prechange, xStart, y);
            prechange = 0;
          }
          xStart = x;  
          start = counter + 1;
        }
        else {
          prechange++;
          x = x + owner.fontMetrics.charWidth(characters[counter]);
        }
      }
      if (prechange > 0) {
        graphics.drawChars(characters, start, prechange, xStart, y);
      }
      return x;
    }
    
    private int paintDotChars(char[] characters, Graphics graphics, int x, int y) {
      int prechange = 0;
      int start = 0;
      int xStart = x;
      for (int counter = 0; counter < characters.length; counter++) {
        if (Character.isISOControl((char)(characters[counter] & 0xFF))) {
          if (prechange > 0) {
            graphics.setColor(textColor);
            graphics.drawString(new String(characters, start, prechange), xStart, y);
            prechange = 0;
            xStart = x;
          }
          graphics.setColor(Color.red);
          graphics.drawString(".", xStart, y);
          x = x + owner.fontMetrics.stringWidth(".");
          xStart = x;
          start = counter + 1;
        }
        else {
          prechange++;
          x = x + owner.fontMetrics.charWidth(characters[counter]);
        }
      }
      if (prechange > 0) {
        graphics.setColor(textColor);
        graphics.drawString(new String(characters, start, prechange), xStart, y);
        xStart = x;
      }
      return x;
     
    }    
    
    /**
     * Like the dot rendering, but characters below 32 are drawn as their names from
     * ControlCharNames, and other control characters as a dot.
     */
    private int paintMnemonicChars(char[] characters, Graphics graphics, int x, int y) {
      int prechange = 0;
      int start = 0;
      int xStart = x;
      for (int counter = 0; counter < characters.length; counter++) {
        char character = characters[counter];
        if (Character.isISOControl(character)) {
          if (prechange > 0) {
            graphics.setColor(textColor);
            graphics.drawString(new String(characters, start, prechange), xStart, y);
            prechange = 0;
            xStart = x;
          }
          String mnemonic = character < 32 ? ControlCharNames.names[character]
                          : ".";
          graphics.setColor(Color.red);
          graphics.drawString(mnemonic, xStart, y);
          x = x + owner.fontMetrics.stringWidth(mnemonic);
          xStart = x;
          start = counter + 1;
        }
        else {
          prechange++;
          x = x + owner.fontMetrics.charWidth(characters[counter]);
        }
      }
      if (prechange > 0) {
        graphics.setColor(textColor);
        graphics.drawString(new String(characters, start, prechange), xStart, y);
        xStart = x;
      }
      return x;
    }    

    private int paintHexChars(char[] characters, Graphics graphics, int x, int y, int offsetIndex) {
      int prechange = 0;
      int start = 0;
      
      // upon printing each character on a hex editor 
      char hexCode;
      int charWidth = owner.fontMetrics.charWidth('m');
      // The printable column is placed from x = 0, not from x: a row start gives (11 + 0 + 48) *
      // cw with 16 per row, while x already includes the address width.
      int xPlainStart = charWidth * (11 + (offsetIndex % owner.bytesPerRow));
      xPlainStart = xPlainStart + (charWidth * (3 * owner.bytesPerRow));
    
      // build a segment string of the hex codes to pull up all at once
      StringBuffer buffer = new StringBuffer(3 * owner.bytesPerRow);
      for (int counter = 0; counter < characters.length; counter++) {
        char character = characters[counter];
        hexCode = character;
        // Only the low byte is shown, e.g. 'A' becomes "41 ".
        hexBuffer[0] = (char)(HexDigits.digits[((hexCode & 0xF0) >> 4)]);
        hexBuffer[1] = (char)(HexDigits.digits[(hexCode & 0x0F)]);
        // A control character first flushes the pending run of hex pairs in blue and its text,
        // then draws its own pair, red below 32 and blue otherwise, with a dot in the printable
        // column.
        if (Character.isISOControl(character)) {
          if (prechange > 0) {
            String hexString = buffer.toString();
            graphics.setColor(Color.blue);
            graphics.drawString(hexString, x, y);
            graphics.setColor(textColor);
            graphics.drawString(new String(characters, start, prechange), xPlainStart, y);
            // The printable column advances one 'm' width per character, assuming a fixed-width
            // font.
            xPlainStart += prechange * charWidth;
            x = x + owner.fontMetrics.stringWidth(hexString);
          }
          graphics.setColor(character < 32 ? Color.red : Color.blue);
          String hexText = new String(hexBuffer);
          graphics.drawString(hexText, x, y);
          graphics.drawString(".", xPlainStart, y);
          xPlainStart += charWidth;
          x = x + owner.fontMetrics.stringWidth(hexText);
          buffer.setLength(0);
          prechange = 0;
          start = counter + 1;
        }
        else {
          buffer.append(hexBuffer);
          prechange++;
        }
      }
      if (prechange > 0) {
        graphics.setColor(Color.blue);
        String hexString = buffer.toString();
        graphics.drawString(hexString, x, y);
        graphics.setColor(textColor);
        graphics.drawString(new String(characters, start, prechange), xPlainStart, y);
        x = x + owner.fontMetrics.stringWidth(hexString);
      }
      return x;
    }
  }
  
  /**
   * Supplies the custom view and moves text in and out in chunks of 4096 characters without any
   * translation, so carriage returns and other control bytes survive a round trip.
   */
  static class EditorKit extends DefaultEditorKit {
    private final CodeEditorPane owner;
    
    EditorKit(CodeEditorPane owner) {
      this.owner = owner;
    }
    
    public ViewFactory getViewFactory() {
      // Each call makes a new factory bound to the same pane.
      return owner.new EditorViewFactory();
    }
    
    /**
     * Appends each chunk right after the previous one, starting at the given position, with
     * characters left unchanged.
     */
    public void read(Reader in, Document doc, int position) throws IOException, BadLocationException {
      char[] characters = new char[4096];
      int bytesRead;
      while ((bytesRead = in.read(characters, 0, characters.length)) != -1) {
        doc.insertString(position, new String(characters, 0, bytesRead), null);
        position = position + bytesRead;
      }
    }
    
    /**
     * Rejects ranges outside the document, then writes in chunks: a count of 10000 goes out as
     * 4096, 4096 and 1808 before the final flush.
     */
    public void write(Writer writer, Document document, int position, int count) throws IOException, BadLocationException {
      if ((position < 0) || ((position + count) > document.getLength())) {
        throw new BadLocationException("DefaultEditorKit.write", position);
      }
      Segment segment = new Segment();
      int start = position;
      int end = count;
      while (end > 0) {
        int bytesRead = Math.min(end, 4096);
        document.getText(start, bytesRead, segment);
        writer.write(segment.array, segment.offset, segment.count);
        start = start + bytesRead;
        end = end - bytesRead;
      }
      writer.flush();
    }
  }
  
  /**
   * An inner class so every view it creates is bound to the enclosing pane.
   */
  class EditorViewFactory implements ViewFactory {
    public View create(Element element) {
      return new EditorView(CodeEditorPane.this, element);
    }
  }
  
  /**
   * Runs whichever behavior matches its name; names without a branch do nothing when performed.
   */
  static class ModeAction extends AbstractAction {
    private final CodeEditorPane owner;
    
    public ModeAction(CodeEditorPane owner, String name) {
      super(name);
      this.owner = owner;
    }
    
    public void actionPerformed(ActionEvent event) {
      Object source = event.getSource();
      String actionName = getValue(Action.NAME).toString();
      int pendingMode = owner.mode;
      if (actionName.equals("normal")) {
        owner.setMode(CodeEditorPane.MODE_NORMAL);
      }
      else if (actionName.equals("dot")) {
        owner.setMode(CodeEditorPane.MODE_DOT);
      }
      else if (actionName.equals("mnemonic")) {
        owner.setMode(CodeEditorPane.MODE_MNEMONIC);
      }
      else if (actionName.equals("hex")) {
        owner.setMode(CodeEditorPane.MODE_HEX);
      }
      else if (actionName.equals("next")) {
        owner.findNext();
      }
      else if (actionName.equals("previous")) {
        owner.findPrevious();
      }
      else if (actionName.equals("find")) {
        owner.showSearchDialog();
      }
    }
  }
}
