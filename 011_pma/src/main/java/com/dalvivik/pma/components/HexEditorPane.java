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

import com.dalvivik.pma.util.HexCodec;
import com.dalvivik.pma.util.MessageBundle;

/**
 * Subclass of JEditorPane providing the edit modes <i>normal</i>, <i>dot</i>, <i>mnemonic</i> and <i>hex</i>:
 * a special <code>View</code> shows the content in a form depending on the active mode; hex mode allows
 * editing of single nibbles; undo with ctrl-Z; search with highlighting of all matches.
 *
 * @see     ModeEditorKit
 * @see     ModeView
 */
public class HexEditorPane extends JEditorPane implements UndoableEditListener {

  public static MessageBundle resources = 
    new MessageBundle('e',"com.dalvivik.pma.resources.PpmEditorPane");

  private JPopupMenu     popupMenu;

  private Segment                  segmentBuffer = new Segment();
  private SearchOptionsPanel       searchOptions = new SearchOptionsPanel();

  private int                      undoLimit     = 500;
  private Vector                   undoEdits     = new Vector(undoLimit);

  protected LayeredHighlighter     highlighter        = new DefaultHighlighter();
  private boolean                  highlightActive    = false;
  protected Highlighter.Highlight
                                   currentHighlight   = null;
  protected Highlighter.HighlightPainter
                                   highlightPainter   = new DefaultHighlighter
    .DefaultHighlightPainter(new Color(Math.min(255, getSelectionColor().getRed()   + 30),
                                       Math.min(255,getSelectionColor().getGreen() + 30),
                                       Math.min(255,getSelectionColor().getBlue()  + 30)));

  protected static Font[] fonts  = new Font[]{ new Font("Courier",Font.PLAIN,14),
                                               new Font("Courier",Font.BOLD, 14),
                                               new Font("Courier",Font.ITALIC, 14),
                                               new Font("Courier",Font.ITALIC|Font.BOLD, 14)
  };

  protected static Color[] colors = new Color[]{ Color.blue,Color.magenta,Color.red,new Color(0,100,0)};

  public final static int  MAX_TEXT_SIZE         = 1048576;

  /** Normal edit mode */
  public final static int    MODE_NORMAL           = 0;
  /** ASCII edit mode (control characters shown as dots) */
  public final static int    MODE_DOT              = 1;
  /** ASCII edit mode (control characters shown as mnemonics) */
  public final static int    MODE_MNEMONIC         = 2;
  /** Hexadecimal edit mode */
  public final static int    MODE_HEX              = 3;

  /** Hex edit mode: text alignment left */
  public final static short  ALIGN_LEFT            = 0;
  /** Hex edit mode: text alignment center*/
  public final static short  ALIGN_CENTER          = 1;
  /** Hex edit mode: text alignment right */
  public final static short  ALIGN_RIGHT           = 2;

  private int        rowWidth           = 16;

  protected int         selectionStartOffset;
  protected int         selectionEndOffset;
  
  private int        editMode           = MODE_NORMAL;
  private int        nibbleState        = ALIGN_RIGHT;
  private FontMetrics
                     metrics;

  private boolean    modified           = false;
  private boolean    insertMode         = true;
  private boolean    highlightsStale    = true;
  private boolean    popupEnabled       = false;

  private JFrame     frame              = null;
 /////////////////////////////////////////////////////////////////////////////////
  public HexEditorPane(JFrame joFrame)
  {
    this();
    frame = joFrame;
  }
 /////////////////////////////////////////////////////////////////////////////////    
 public HexEditorPane() {

    super();

    setFont(new Font("Monospaced",Font.PLAIN,12));

    setEditorKit(new ModeEditorKit(this));
    setCaret(new ModeCaret(this));
    highlighter.install(this);

    String[] commands = {"normal","dot","mnemonic","hex",
                         "find","next","previous","jcbEbcdic"};

    for ( int i=0;i<commands.length;++i ) {
      AbstractAction action      = new ModeAction(this,commands[i]);
      resources.registerAction(action.getValue(Action.NAME),action);
    }

    popupMenu = resources.createPopupMenu("menubarPopUp");

    resources.getAction("next").setEnabled(false);
    resources.getAction("previous").setEnabled(false);

    getDocument().addUndoableEditListener(this);

    getDocument().addDocumentListener(new DocumentListener() {
      public void insertUpdate(DocumentEvent evt)  { markChanged(); }
      public void removeUpdate(DocumentEvent evt)  { markChanged(); }
      public void changedUpdate(DocumentEvent evt) { markChanged(); }

      private void markChanged() {
        modified = true;
        if (highlighter.getHighlights().length > 0)
          highlightsStale = true;
      }
    });

  }

  public void paint(Graphics g) {

    Rectangle clipBounds = g.getClipBounds();

    g.setColor(getBackground());
    g.fillRect(clipBounds.x, clipBounds.y, clipBounds.width, clipBounds.height);

    super.paint(g);
  }

  public void processMouseEvent(MouseEvent evt) {
    
    switch (evt.getID()) {
	case MouseEvent.MOUSE_PRESSED:
	case MouseEvent.MOUSE_CLICKED:
	case MouseEvent.MOUSE_RELEASED:
	    if (evt.isPopupTrigger() && popupEnabled) {
		    popupMenu.show(this, evt.getX(), evt.getY());
		    evt.consume();
	    }
	    break;
	default:
	    break;
    }
    
    if (!evt.isConsumed())
      super.processMouseEvent(evt);
  }
  
  public void processFocusEvent(FocusEvent e) {

    if (e.getID() == FocusEvent.FOCUS_LOST) {
      if (popupMenu.isVisible()) {
        e = new FocusEvent((Component)e.getSource(), e.getID(), true);
      } else {
        currentHighlight = null;
      }
    }

    super.processFocusEvent(e);
  }

  public void setPopupEnabled(boolean b)
  {
	  popupEnabled = b;
  }
  
  /** Returns "true" if the contents of the editor has been modified. */
  public boolean isModified() { return modified; }

  /**
   * Sets the modification state of this editor. Should be called with "false" after the
   * editor has received new content.
   */
  public void setModified(boolean b) {
    modified = b;
    if (!modified) {
      // clear the undo history
      undoEdits.removeAllElements();
    }
  }

  /**
   * Catches undoable edits. These are then collected in a list (vector), from where they are
   * taken if someone presses ctrl-Z.
   */
  public void undoableEditHappened(UndoableEditEvent evt) {

    undoEdits.addElement(evt.getEdit());
    if (undoEdits.size() > undoLimit)
      undoEdits.removeElementAt(0);
  }

  public void processComponentKeyEvent(KeyEvent e) {

    int id      = e.getID();
    int keyCode = e.getKeyCode();
    char keyChar = e.getKeyChar();

    if (id == KeyEvent.KEY_PRESSED) {

      if (e.isControlDown()) {
        if (keyCode == KeyEvent.VK_Z) {
          // ctrl-z for undo;
          // all special behaviour are handled in the undo list (Vector, "undoEdits")
          // and in the undoableEditHappened method.
          if (undoEdits.size() > 0) {
            UndoableEdit edit = (UndoableEdit)undoEdits.lastElement();
            if (edit.canUndo()) {
              edit.undo();
            }
            undoEdits.removeElement(edit);
          }
          e.consume();
        } else if (keyCode == KeyEvent.VK_F)  {
          showFindDialog();
          e.consume();
        }
      }

    } else if (id == KeyEvent.KEY_RELEASED) {

      if (keyCode == KeyEvent.VK_F3) {
        if (searchOptions.isBackward())
          findPrevious();
        else
          findNext();
        requestFocus();
        e.consume();
      } else if (keyCode == KeyEvent.VK_INSERT) {
        insertMode = !insertMode;
      }
    }

    if (editMode == MODE_HEX) {
      if (keyCode == KeyEvent.VK_TAB || keyChar == '\u0009') {

        if (id == KeyEvent.KEY_PRESSED)
          nibbleState = nibbleState == ALIGN_RIGHT ? ALIGN_LEFT : ALIGN_RIGHT;
        e.consume();

      } else if (id == KeyEvent.KEY_PRESSED) {

        switch (keyCode) {
          case KeyEvent.VK_RIGHT :
            if (nibbleState != ALIGN_RIGHT) {
              if (nibbleState == ALIGN_LEFT) { nibbleState = ALIGN_CENTER; e.consume(); }
              else                            nibbleState = ALIGN_LEFT;
            }
            break;
          case KeyEvent.VK_LEFT:
            if (nibbleState != ALIGN_RIGHT) {
              if (nibbleState == ALIGN_CENTER) { nibbleState = ALIGN_LEFT; e.consume(); }
              else                              nibbleState = ALIGN_CENTER;
            }
            break;
        }
        revalidate();
      }
    }

    if (!e.isConsumed())
      super.processComponentKeyEvent(e);
  }


  public void replaceSelection(String text) {

    if (text.length() == 1 && getCaret().getDot() == getSelectionStart()) {

      if (insertMode)
        overwriteHexDigit(text);
      else
        insertHexDigit(text);

    } else {

      super.replaceSelection(text);
    }
  }

  private void overwriteHexDigit(String replaceText) {

    if (nibbleState != ALIGN_RIGHT) {

      int replaceValue = "0123456789ABCDEF".indexOf(replaceText.toUpperCase(),0);
      if (replaceValue != -1) {

        Caret caret = getCaret();
        String text = null;

        if (nibbleState == ALIGN_CENTER) {

          int dot = caret.getDot();
          setSelectionStart(dot);
          dot += 1;
          setSelectionEnd(dot);
          text = getSelectedText();
          char oldChar = text == null ? (char)0 : text.charAt(0);
          text = "" + (char)((oldChar & 0xf0) + replaceValue);
          nibbleState = ALIGN_LEFT;
          super.replaceSelection(text);
          caret.setDot(dot);

        } else {

          text = "" + (char)(replaceValue << 4);
          nibbleState = ALIGN_CENTER;
          super.replaceSelection(text);
          caret.setDot(caret.getDot()-1);
        }
      }
    } else {
      super.replaceSelection(replaceText);
    }
  }

  private void insertHexDigit(String replaceText) {

    Caret caret     = getCaret();
    int caretOffset = caret.getDot();

    if (nibbleState != ALIGN_RIGHT) {

      int replaceValue = "0123456789ABCDEF".indexOf(replaceText.toUpperCase(),0);
      if (replaceValue != -1) {

        // select the char at the caret
        select(caretOffset,caretOffset+1);

        String text        = getSelectedText();
        char oldChar       = text == null ? (char)0 : text.charAt(0);
        String replaceText2 = null;

        if (nibbleState == ALIGN_CENTER) {

          replaceText2 = "" + (char)((oldChar & 0xf0) + replaceValue);
          nibbleState = ALIGN_LEFT;
          super.replaceSelection(replaceText2);

        } else {

          replaceText2 = "" + (char)((replaceValue << 4) + (oldChar & 0x0f));
          nibbleState = ALIGN_CENTER;
          super.replaceSelection(replaceText2);
          caret.setDot(caretOffset);
        }
      }
    } else {
      if (getCharAtCaret() != '\n')
        select(caretOffset,caretOffset+1);
      super.replaceSelection(replaceText);
    }
  }

  /** Sets the editor mode. */
  public void setEditMode(int mode) {

    if (editMode != mode) {
      nibbleState = ALIGN_RIGHT;
      editMode = mode;
      revalidate();
      repaint();
    }
  }

  public void setMode(int m)
  {
	  setEditMode(m);
  }
  
  /** Returns the nibble state used for hex edit mode. */
  public int getNibbleState() {
    return nibbleState;
  }

  /** Returns a string with the insert/overwrite or read-only status. */
  public String getStatusText() {

    String text = "";

    if (isEditable()) {
      text = insertMode ? resources.getLabel("insert") : resources.getLabel("overwrite");
    } else {
      text = resources.getLabel("readOnly");
    }

    return text;
  }

  /** Returns "true" if the editor has been put into insert mode. */
  public boolean isInsertMode() {
    return insertMode;
  }

  /** Returns the character located at the caret. */
  public char getCharAtCaret() {
    char ch = 0;
    try {
      ch = getText(getCaret().getDot(),1).charAt(0);
    } catch (BadLocationException e) {
      ch = ' ';
    }
    return ch;
  }

  /** Returns the current editor mode. */
  public int getEditMode() {
    return editMode;
  }


  /** Returns a status string describing position in editor, current selection, and more. */
  public String toString() {

    String str = "";
    Document doc = getDocument();
    int start = getSelectionStart();
    int end = getSelectionEnd();
    int len = end - start;

    str = str + "Total: " + doc.getLength();
    str = str + " - Pos: " + getCaretPosition();
    str = str + " - Selection: " +
    ((len > 0) ? (start + ".." + end + " - Length: ") : "") +
    len;

    return str;

  }

  /**
   * Stores the value of the find parameters and highlights all matches.
   * @param searchText value of the search text parameter
   * @param ignoreCase value of the ignore case parameter
   * @param backward value of the backward direction parameter
   */
  public void findWithOptions(String searchText, boolean ignoreCase, boolean backward) {
    searchOptions.setBackward(backward);
    searchOptions.setSearchText(searchText);
    searchOptions.setIgnoreCase(ignoreCase);
    highlightMatches();
  }

  /**
   * Stores the find parameters, keeping the current direction, and highlights all matches.
   * @param searchText value of the search text parameter
   * @param ignoreCase value of the ignore case parameter
   */
  public void findText(String searchText, boolean ignoreCase) {
    findWithOptions(searchText, ignoreCase, searchOptions.isBackward());
  }

  /**
   * Stores the search text, keeping the other options, and highlights all matches.
   * @param searchText text to find
   */
  public void find(String searchText) {
    findText(searchText, searchOptions.isIgnoreCase());
  }

  /**
   * Finds the first occurrence in the search scope.
   * @return "true" if successful
   */
  public boolean findFirst() {
    return searchHighlight(0,false);
  }

  /**
   * Finds the last occurrence in the search scope.
   * @return "true" if successful
   */
  public boolean findLast() {
    return searchHighlight(getDocument().getLength()-1,true);
  }

  /**
   * Finds the next occurrence in the search scope.
   * @return "true" if successful
   */
  public boolean findNext() {
    return searchHighlight(getCaret().getDot(), false);
  }

  /**
   * Finds the previous occurrence in the search scope.
   * @return "true" if successful
   */
  public boolean findPrevious() {
    return searchHighlight(getCaret().getDot(), true);
  }

  public boolean findInEditDirection()
  {
	  boolean ret = false;
	  
	  if(searchOptions.isBackward())
		  ret = findPrevious();
	  else
		  ret = findNext();
	  return ret;
  }

  /**
   * Returns the length of the document.
   * @return number of characters in the document
   */
  public int getDocumentLength() {
    return getDocument().getLength();
  }

  public int getTextLength() {
    return getDocumentLength();
  }

  /**
   * Returns the caret position in a <code>Point</code> object.
   * @return the <code>Point</code>
   */
  public Point getCaretPoint() {

    Point caretPoint = new Point(0,0);

    // values are zero based
    int lineOffset = getCaret().getDot();

    if (editMode == MODE_HEX) {

      caretPoint.y = lineOffset / 16;
      caretPoint.x = lineOffset % 16;

    } else {

      // the line number is retrieved from the root element of the document model
      Element lineElement = getDocument().getDefaultRootElement();
      caretPoint.y = lineElement.getElementIndex(lineOffset);
      caretPoint.x = lineOffset - lineElement.getElement(caretPoint.y).getStartOffset();
    }

    return caretPoint;
  }

  /**
   * Shows the search dialog and selects a match.
   * @return "false" if user cancelled the dialog
   */
  public boolean showFindDialog() {

    boolean retVal = false;

    // Determine the new selection.
    Caret caret = getCaret();
    int selectionOffset = caret.getDot();
 	int selectionMark   = caret.getMark();
    
    int hlBeginOffset = currentHighlight == null ? -1 : currentHighlight.getStartOffset();
    int hlEndOffset = currentHighlight == null ? -1 : currentHighlight.getEndOffset();

    try {
      boolean  endOfLine = Utilities.getRowEnd(this,selectionOffset)
                            != Utilities.getRowEnd(this,selectionMark);
      searchOptions.setGlobalScope(!endOfLine);
    } catch (BadLocationException e) {
      System.out.println(e);
    }

    // Show dialog
    if (searchOptions.showSearchDialog(frame)) {

      highlightMatches();

      setCaretPosition(selectionOffset);

      // find
      if (searchOptions.isBackward()) {
        if (searchOptions.isEntireScope())
          findLast();
        else
          findPrevious();
      } else {
        if (searchOptions.isEntireScope())
          findFirst();
        else
          findNext();
      }

      retVal = true;
    } else {
      highlighter.removeAllHighlights();
    }

    MessageBundle.findMenuItem(popupMenu, "next").setEnabled(retVal);
    MessageBundle.findMenuItem(popupMenu, "previous").setEnabled(retVal);

    return retVal;
  }

  /**
   * Sets the search text; this will restart the search on change.
   * @param searchText
   */
  protected void setSearchText(String searchText) {
    searchOptions.setSearchText(searchText);
    highlightMatches();
  }

  /**
   * Sets the search parameters after initialization.
   * @param searchText text to find
   * @param ignoreCase if <code>true</code>, case of letters is ignored
   */
  protected void setSearchTextWithOptions(String searchText, boolean ignoreCase) {
    searchOptions.setSearchText(searchText);
    searchOptions.setIgnoreCase(ignoreCase);
    highlightMatches();
  }

  /**
   * Scans the entire document or just the selection to highlight all matches of the
   * search parameters.
   */
  protected void highlightMatches() {

    try {
      highlighter.removeAllHighlights();

      char[] sText = searchOptions.getSearchText().toCharArray();
      if (sText.length <= 0) return;
      
      Document doc = getDocument();
      int len = doc.getLength();

      Segment segment = new Segment();
      boolean ignoreCase = searchOptions.isIgnoreCase();

      boolean global = searchOptions.isGlobal();
      int startOffset = global ? 0 : getSelectionStart();
      int endOffset = (global ? len : getSelectionEnd()) - sText.length;

      boolean match;
      for (int i=startOffset;i<=endOffset;i += match ? sText.length : 1) {
        match = true;
        doc.getText(i,sText.length,segment);
        for (int j=0;(match == true) && (j<sText.length);) {
          match = !ignoreCase ?
            segment.array[segment.offset+j] == sText[j++] :
            Character.toUpperCase(segment.array[segment.offset+j]) == Character.toUpperCase(sText[j++]);
        }
        if (match == true)
          highlighter.addHighlight(i,i+sText.length,highlightPainter);
      }

      highlightsStale = false;

    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Appends a byte array to this editor's contents.
   *
   * @param  bytes byte array to be appended.
   *
   * @return number of bytes which have been appended.
   */
  public int appendBytes(byte[] bytes) {
    return appendBytesRange(bytes,0,bytes.length);
  }

  /**
   * Appends a range of byte array to this editor's contents.
   *
   * @param  bytes  byte array containing the segment to be appended.
   * @param  offset starting index of the segment.
   * @param  length length of the segment.
   *
   * @return number of bytes which have been appended.
   */
  public int appendBytesRange(byte[] bytes, int offset, int length) {

    try { length = appendText(new String(bytes,offset,length,"ISO8859_1")); }
    catch (Exception e) { length = 0; }
    return length;
  }

  /**
   * Appends a string of characters to this editor's contents.
   *
   * @param  text string of characters to be appended.
   *
   * @return number of characters which have been appended.
   */
  public int appendText(String text) {

    int length = text.length();

    Document doc = getDocument();

    try {
      doc.insertString(doc.getLength(),text,null);
    } catch (BadLocationException exc) {
      length = 0;
    }

    return length;
  }

  /** Returns the text stored in this editor as a byte array */
  public byte[] getBytes2() {

    byte[] bytes = new byte[getDocument().getLength()];

    try { bytes = getText().getBytes("ISO8859_1"); } catch (Exception e) { e.printStackTrace(); }

    return bytes;
  }

  /**
   * Replaces the contents of this editor and moves the caret to the start.
   * @param text the new contents for this editor
   */
  public void setText(String text) {
    super.setText(text);
    setCaretPosition(0);
  }

  public boolean loadBytes(byte[] fileArray, int type) {

    switch (type) {

      case 1 : // binary mode
        try {
          setText(new String(fileArray,0,fileArray.length,"ISO8859_1"));
        } catch (UnsupportedEncodingException ex) {
          char[] cArray = new char[fileArray.length];
          for (int i=0;i<cArray.length;++i) {
            cArray[i] = (char)(fileArray[i]&0xff);
          }
          setText(new String(cArray));
        }
        break;

      case 2 : // unicode
        char[] cArray = new char[fileArray.length/type];
        int i = 1;
        for ( int j=0;j<cArray.length;++j,i += type)
          cArray[j] = (char)(fileArray[i]&0xff);
        setText(new String(cArray));
        break;
    }

    setModified(false);
    return true;
  }

  public void moveCaretToEnd() {
    getCaret().setDot(getDocument().getLength());
  }

  // ///////////////////////////////////////////////////////////////////////////////////////
  //
  //  Private methods
  //
  // ///////////////////////////////////////////////////////////////////////////////////////


  /**
   * Scans the document for the next occurrence of the search pattern specified in member
   * variables. To achieve this, the highlighter of the editor and its <code>highlightPainter</code>
   * are used. If no more occurrences are left through the scan direction, the user will be asked to
   * continue searching from the other end.
   *
   * @param highlightOffset offset from which the search starts
   * @param backward scan direction
   */
  private boolean searchHighlight( int highlightOffset, boolean backward ) {

    boolean result = false;

    // rebuild highlights if they are stale due to a document modification
    if (highlightsStale) {
      highlightMatches();
    }

    // every match of the search pattern is highlighted, so we can fetch them here
    Highlighter.Highlight[] highlights = highlighter.getHighlights();

    // only perform a search if there are highlights to search through
    if ( highlights.length > 0 ) {

      requestFocus();

      // Start iterating at the last or first highlight dependent on direction.
      int index = backward ? highlights.length-1 : 0;

      // Determine if there is another highlight in the search direction.
      if (backward) {
        highlightOffset = getCaret().getMark() == highlightOffset ? highlightOffset : highlightOffset -1;
        // find highlight before caret
        while(index >= 0 && !result) {
          result = highlightOffset >= highlights[index--].getEndOffset();
        }
      } else {
        // find highlight after caret
        while(index < highlights.length && !result) {
          result = highlightOffset <= highlights[index++].getStartOffset();
        }
      }

      if (!result)
      {
    	String  message;

        message = backward ? resources.getMessage("reachedBeginning") : resources.getMessage("reachedEnd");

        if ( JOptionPane.showConfirmDialog(getParent(), message, resources.getTitle("question"),
        JOptionPane.YES_NO_OPTION,JOptionPane.QUESTION_MESSAGE) == JOptionPane.YES_OPTION ){
          // Select the first highlight of the other side.
          int highlightOffset2 = backward ? highlights.length-1 : 0;

          currentHighlight = highlights[highlightOffset2];
          select(currentHighlight.getStartOffset(), currentHighlight.getEndOffset());
          highlightActive = true;

        } else {
          // Reset search all together
          highlightActive = false;
          currentHighlight = null;

        }
      } else {
        // Select the highlight found; the loop has moved the index one step past it.
        currentHighlight = highlights[backward? index + 1  : index - 1];
        select(currentHighlight.getStartOffset(), currentHighlight.getEndOffset());
        highlightActive = true;
      }
    } else {
      highlightActive = false;
      currentHighlight = null;
      JOptionPane.showMessageDialog(getParent(),resources.getMessage("stringNotFound"),
      resources.getMessage("information"), JOptionPane.INFORMATION_MESSAGE);
    }

    return result;
  }


  // ///////////////////////////////////////////////////////////////////////////////////////
  //
  //  Inner classes
  //
  // ///////////////////////////////////////////////////////////////////////////////////////


  /** This factory is used to create the editor's different view components. */
  class ModeViewFactory implements ViewFactory {

    public View create(Element element) {
      return new ModeView(HexEditorPane.this,element);
    }
  }

  /**
   * A view that shows control characters according to the edit mode: hidden, as dots,
   * as mnemonics or together with their hexadecimal values.
   */
  static class ModeView extends View {

    private Color   addressColor      = new Color(0,100,0);
    private Color   foregroundColor;

    private JTextComponent
                    textComponent;
    private Document
                    document;

    private char[]  placeholderChars  =  new char[]{'0','0',' '};
    private Element longestLine;

    Font lastFont;

    private final HexEditorPane owner;

    public ModeView(HexEditorPane owner,final Element elem) {
      super(elem);
      this.owner = owner;
    }

    /**
     * @return the buffer used for rendering this view.
     */
    protected final Segment getSegment() { return owner.segmentBuffer; }

    /**
     * Computes preferred size for the view in the x or y direction,
     * depending on the requested axis.
     * @param axis specifies which view axis is requested: its value is either
     *        <code>View.X_AXIS</code> or <code>View.Y_AXIS</code>
     * @return the preferred span of this view along the given axis.
     */
    public float getPreferredSpan(int axis) {

      refreshMetrics();

      float ret = -1;
      int n = -1;

      switch (axis) {
        case HORIZONTAL :
          if (owner.editMode == MODE_HEX) {
            n = 11 + (owner.rowWidth * 4);
            ret = n * owner.metrics.charWidth('m');
          } else {
            ret = measureLineWidth(longestLine);
          }
          break;
        case VERTICAL   :
          if (owner.editMode == MODE_HEX)
            n = (getElement().getEndOffset() / owner.rowWidth)  + 1;
          else
            n = getElement().getElementCount();
          ret = n * owner.metrics.getHeight();
          break;
        default :
          throw new IllegalArgumentException("Invalid axis: " + axis);
      }
      return ret;
    }

    public void preferenceChanged(View v,boolean width,boolean height){
      getDocument().putProperty("lineLimit",null);
      super.preferenceChanged(v, width, height);
    }

    public void insertUpdate(DocumentEvent changes, Shape a, ViewFactory f) {
      updateFromChange(changes, a, f);
    }

    public void removeUpdate(DocumentEvent changes, Shape a, ViewFactory f) {
      updateFromChange(changes, a, f);
    }

    public void changedUpdate(DocumentEvent changes, Shape a, ViewFactory f) {
      updateFromChange(changes, a, f);
    }

    void updateFromChange(DocumentEvent changes,Shape allocation,ViewFactory f) {

      refreshMetrics();

      if (!textComponent.isShowing()) {
        recomputeLongestLine();
        return;
      }

      DocumentEvent.ElementChange ec = changes.getChange(getElement());
      Element[] added   = (ec != null) ? ec.getChildrenAdded()   : null;
      Element[] removed = (ec != null) ? ec.getChildrenRemoved() : null;

      if (((added   != null) && (added.length   >  0)) ||
      ((removed != null) && (removed.length >  0))){

        // Lines added/removed!  Must recalc longest line.
        if (added != null) {
          int longestWidth = measureLineWidth(longestLine);
          for (int i = 0; i < added.length; i++) {
            int itsWidth = measureLineWidth(added[i]);
            if (itsWidth > longestWidth) {
              longestWidth = itsWidth;
              longestLine  = added[i];
            }
          }
        }

        if (removed != null) {
          for (int i = 0; i < removed.length; i++) {
            if (removed[i] == longestLine) {
              recomputeLongestLine();
              break;
            }
          }
        }

        // Maximum span of this view (i.e. longest line width or document height) changed.
        // Inform the container control to update its scrollbars etc.
        preferenceChanged(null, true, true);
        textComponent.repaint();

      } else {

        Element elem = getElement();
        int lnum = owner.editMode == MODE_HEX ? changes.getOffset() / owner.rowWidth : elem.getElementIndex(changes.getOffset());

        // Repaint the affected range
        repaintRange(lnum,owner.editMode == MODE_HEX ? getElement().getEndOffset() / owner.rowWidth : lnum,allocation,textComponent);

        if (owner.editMode != MODE_HEX) {

          if (changes.getType() == DocumentEvent.EventType.INSERT){
            // Recalc longest if change length of longest.
            int longestWidth = measureLineWidth(longestLine);
            Element lineElem = elem.getElement(lnum);
            if (lineElem == longestLine) {
              preferenceChanged(null, true, false);
            } else if (measureLineWidth(lineElem) > longestWidth) {
              longestLine = lineElem;
              preferenceChanged(null, true, false);
            }

          } else if (changes.getType() == DocumentEvent.EventType.REMOVE) {
            if (elem.getElement(lnum) == longestLine) {
              recomputeLongestLine();
              preferenceChanged(null, true, false);
            }
          }

        } else {
          preferenceChanged(null, true, true);
          textComponent.repaint();
        }
      }
    }

    private void repaintRange(int lstart,int lend,Shape allocation,Component c) {
      if (allocation != null) {
        // derive rectangles of first and last line in range
        Rectangle r0 = lineRect(allocation,lstart);
        Rectangle r1 = lineRect(allocation,lend);
        if (r0 != null && r1 != null) {
          // repaint bounding rectangle of first and last line
          Rectangle rup = r0.union(r1);
          c.repaint(rup.x, rup.y, rup.width, rup.height);
        } else {
          c.repaint();
        }
      }
    }

    private void recomputeLongestLine() {

      Element elem = getElement();
      int     n    = elem.getElementCount();
      int     max  = -1;

      for (int i = 0; i < n; i++) {
        Element lineElem = elem.getElement(i);
        int itsWidth     = measureLineWidth(lineElem);
        if (itsWidth > max) {
          max = itsWidth;
          longestLine = lineElem;
        }
      }
    }

    /**
     * Map a position in the model to a position in the view
     * @return the bounding box of the given position is returned
     * @exception  BadLocationException if pos is not the valid range that the view represents
     */
    public Shape modelToView(int pos, Shape a, Position.Bias b) throws BadLocationException {

      document      = getDocument();

      Element elem              = document.getDefaultRootElement();
      int   lineNumber          = elem.getElementIndex(pos);
      Element lineElem          = elem.getElement(lineNumber);

      int   line                = owner.editMode == MODE_HEX ? Math.min(elem.getEndOffset(),pos / owner.rowWidth) : lineNumber;

      // returns the one-line rectangular shape which is where the offset (position is located)
      Rectangle rect            = lineRect(a,line);

      int lineStart             = owner.editMode == MODE_HEX? line * owner.rowWidth : lineElem.getStartOffset();

      // Must measure to pos in steps of line segments.
      document.getText(lineStart,pos - lineStart,owner.segmentBuffer);           // fetch data into segment buffer

      char ch = owner.segmentBuffer.array[Math.max(0,owner.segmentBuffer.offset + (owner.segmentBuffer.count-1))];

      rect.x += measureSegmentWidth(owner.segmentBuffer);
      // second part handles selection: with width of 1 you will
      // produce small blue line behind caret because of selection mark
      rect.width = pos >= owner.selectionStartOffset && pos < owner.selectionEndOffset ?
        charAdvance(ch) : 1;

      rect.height = owner.metrics.getHeight();

      return rect;
    }

    /**
     * Provides the mapping from the view coordinate space to the logical coordinate space of the model.
     * @param  fx the X coordinate >= 0
     * @param  fy the Y coordinate >= 0
     * @param  a  the allocated region to render into
     * @return the location within the model that best represents the given point in the view
     */
    public int viewToModel(float fx, float fy, Shape a, Position.Bias[] bias) {

      int     pos                   = 0;
      int     ix                    = (int)fx;
      int     iy                    = (int)fy;
      bias[0]                       = Position.Bias.Forward;
      Rectangle alloc               = a.getBounds();
      document                      = getDocument();
      // compute the position in the text

      if (iy < alloc.y) {
        // above the area covered by this view, so the the position is assumed to be the start of the coverage for this view.
        pos = getStartOffset();

      } else if (iy > alloc.y + alloc.height) {
        // below the area covered by this view, so the the position is assumed to be the end of the coverage for this view.
        pos = getEndOffset() - 1;

      } else {
        // positioned within the coverage of this view vertically, so we figure out which line the point corresponds to.
        // if the line is greater than the number of lines contained, then simply use the last line as it represents the last possible place we can position to.
        Element                 elem = document.getDefaultRootElement();

        int                    line = Math.abs((iy - alloc.y) / owner.metrics.getHeight());

        if (owner.editMode == MODE_HEX) {
          int     start           = (line * owner.rowWidth);
          int     end             = Math.min(start + owner.rowWidth,elem.getEndOffset());
          if (end < start){
            pos                   = end;
          } else {
            loadSegment(start,end);
            pos   = start + offsetWithinLine (alloc.x, ix, owner.segmentBuffer);
          }

        } else {

          if (line >= elem.getElementCount()) {
            pos   = getEndOffset() - 1;
          } else {
          // Determine the offset into the appropriate line. this is returned as
          // pos.
            Element             lineElem = elem.getElement(line);
            if (ix < alloc.x) {
              pos = lineElem.getStartOffset();
            } else if (ix > alloc.x + alloc.width) {
              pos = lineElem.getEndOffset();
            } else {
              int start           = lineElem.getStartOffset();
              loadSegment(start,lineElem.getEndOffset());
              pos   = start + offsetWithinLine (alloc.x, ix, owner.segmentBuffer);
            }
          }
        }
      }

      return Math.min(pos,document.getLength());
    }

    private int offsetWithinLine(int x0, int x1, Segment buf){

      int nx                    = 0;

      if (owner.editMode == MODE_HEX) {

        int charWidth = owner.metrics.charWidth('m');
        int hexX      = charWidth * 10;
        int delta     = charWidth * 3;

        int ca        = owner.nibbleState;
        int mx        = 0;
        if (x1 > hexX) {
          if (x1 < (hexX + (owner.rowWidth * 3) * charWidth)){
            mx        = (x1 - hexX) / delta;
            ca        = x1 - (hexX + (mx * delta)) > charWidth ? ALIGN_CENTER : ALIGN_LEFT;
          } else {
            mx        = x1 - (hexX + charWidth + (owner.rowWidth * delta));
            if ((mx  /= charWidth) > owner.rowWidth) mx  = owner.rowWidth;
            ca        = ALIGN_RIGHT;
          }
        }
        nx            = mx;

        if (ca != owner.nibbleState){
          owner.nibbleState = ca;
          owner.repaint();
        }

      } else {

        int idx                 = buf.offset;
        int end                 = idx + buf.count;
        int ix                  = 0;

        // Walk along the character summing the text until the given x.
        while ((idx < end) && (ix < x1)) {
          ix    += charAdvance(buf.array[idx++]);
        }
        nx            =  (idx - 1) - buf.offset;
      }

      return Math.max(0,nx);
    }

    /**
     * Measure the width of the given element assuming it will start at position x in the view.
     * Returns the distance from x to the end of the line.
     *
     * @param elem Element to be measured
     * @return     int Width of the element
     */
    protected int measureLineWidth(Element elem) {

      if (elem != null) {
        loadSegment(elem.getStartOffset(),elem.getEndOffset());
        return measureSegmentWidth(owner.segmentBuffer);
      }

      return 0;
    }

    /**
     * Measures the width of a text segment.
     * @param buffer specifies the text segment
     * @return the length of the segment calculated from the character's widths
     */
    private int measureSegmentWidth(Segment buffer) {

      int nw                    = 0;
      int idx                   = buffer.offset;
      int end                   = idx + buffer.count;

      if (owner.editMode == MODE_HEX) {

        if (owner.nibbleState == ALIGN_RIGHT) {
          int len       = 10 + (owner.rowWidth * 3);
          nw            = ((len + buffer.count) * owner.metrics.charWidth('m')) + 5;

        } else {
          nw            = ((buffer.count * 3) + 10) * owner.metrics.charWidth('m');
        }

      } else {
        // Sum over each character.
        while (idx < end) {
          nw    += charAdvance(buffer.array[idx++]);
        }
      }
      return nw;
    }

    private int charAdvance(char ch) {

      int  nw   = owner.metrics.charWidth(ch);
      if (owner.editMode == MODE_MNEMONIC) {
        if (Character.isISOControl(ch)) {
          int cc        = ch &0xff;
          nw    = cc < 32 ? owner.metrics.stringWidth(ControlCharNames.NAMES[cc]) : owner.metrics.charWidth('.');
        }

      } else if (owner.editMode == MODE_NORMAL) {
        nw              = Character.isISOControl(ch) ? 0 : nw;

      } else if (owner.editMode == MODE_DOT) {
        nw = Character.isISOControl(ch) ? owner.metrics.charWidth('.') : nw;

      } else if (owner.editMode == MODE_HEX) {
        nw      = owner.nibbleState == ALIGN_RIGHT ? nw : nw * 3;
      }

      return nw;
    }

    /**
     * Renders the portion of the model specified by the Element set on this ModeView.
     * @param g the graphic context
     * @param a Shape
     */
    public void paint(Graphics g, Shape a) {

      refreshMetrics();

      if (!textComponent.isVisible()) return;

      owner.selectionStartOffset = owner.getSelectionStart();
      owner.selectionEndOffset   = owner.getSelectionEnd();

      Rectangle r                = (Rectangle) a;
      g.setFont(textComponent.getFont());

      foregroundColor            = textComponent.isEnabled() ?
      textComponent.getForeground() : textComponent.getDisabledTextColor();

      Rectangle clip  = g.getClipBounds();
      int height      = owner.metrics.getHeight();
      int epad        = Math.max(0,(r.y + r.height - (clip.y + clip.height)) / height);

      int spos= Math.max(0,(clip.y - r.y) / height);
      int epos= (r.height / height);
      Rectangle line0 = lineRect(a,spos);
      int y           = line0.y + owner.metrics.getAscent();
      int x           = line0.x;
      Element elem    = document.getDefaultRootElement();
      int lineMax     = owner.editMode == MODE_HEX ? (elem.getEndOffset() / owner.rowWidth) + 1 : elem.getElementCount();
      int em          = Math.min(lineMax,epos - epad);
      int lineMax0    = ((owner.editMode == MODE_HEX ? (elem.getEndOffset() / owner.rowWidth) + 1 : elem.getElementCount()) - 1);

      Highlighter                  h    = textComponent.getHighlighter();
      LayeredHighlighter           lh   = h instanceof LayeredHighlighter ? (LayeredHighlighter)h : null;

      for (int line = spos; line < em; line++) {

        Element lineElem    = owner.editMode == MODE_HEX ? elem.getElement(elem.getElementIndex(line * owner.rowWidth)) : elem.getElement(line);
        int localSpos       = owner.editMode == MODE_HEX? line * owner.rowWidth : lineElem.getStartOffset();

        int localEpos       = owner.editMode == MODE_HEX ? Math.min(localSpos + owner.rowWidth,getElement().getEndOffset()) : Math.min(lineElem.getEndOffset(),owner.getDocumentLength()-1);

        if (lh != null)
          lh.paintLayeredHighlights(g,localSpos,line == lineMax0 ? localEpos : localEpos -1,a,textComponent,this);
        drawLine(line,lineElem,g,x,y);
        y                 += height;
      }
    }

    protected void drawLine(int lineNumber,Element lineElem,Graphics g,int x,int y) {

      try {
        int x0                    = x;
        int x1                    = x;
        if (owner.editMode == MODE_HEX) {
          g.setColor(addressColor);
          x1                      += 10 * owner.metrics.stringWidth("m");
          g.drawString(new String(HexCodec.toHexWords((long)(lineNumber * owner.rowWidth))),x0,y);
          x0                      = x1;
        }

        drawLineContents(lineNumber,lineElem,g,x0,y);
      } catch (Exception ex) { ex.printStackTrace(); }
    }

    private int drawLineContents(int lineNumber,Element lineElem,Graphics g,int x,int y) throws BadLocationException
    {
      // Fetch desired range in the document, or at least as much as will fit in the view which may have been scrolled left.
      // local start position, or view's display position if ending smaller
      int localSpos       = owner.editMode == MODE_HEX? lineNumber * owner.rowWidth : lineElem.getStartOffset();
      // local end position, or view's display position if ending smaller
      int localEpos       = owner.editMode == MODE_HEX ? Math.min(localSpos + owner.rowWidth, document.getLength()) : lineElem.getEndOffset();

      x                   = drawSegment(g,x,y,Math.min(localSpos,localEpos),localEpos);

      return x;
    }

    private Rectangle lineRect(Shape a,int line) {

      Rectangle ret     = null;
      if (owner.metrics != null) {
        Rectangle alloc   = a.getBounds();
        ret               = new Rectangle(alloc.x,alloc.y + (line * owner.metrics.getHeight()),alloc.width,owner.metrics.getHeight());
      }
      return ret;
    }

    private void loadSegment(int start,int end)
    {
      Segment segment   = owner.segmentBuffer;
      try { getDocument().getText(start,end - start,segment); }
      catch (BadLocationException ex) { ex.printStackTrace(); }
    }

    final void refreshMetrics() {

      textComponent = (JTextComponent)getContainer();
      document      = getDocument();
      Font f        = textComponent.getFont();

      if (lastFont != f) {
        owner.metrics      = textComponent.getFontMetrics(f);
        lastFont     = f;
      }
    }
    /**
     * Draws the part of the text belonging to one line only according to the
     * current editor mode.
     *
     * @param  g             graphic context in which the text is drawed.
     * @param  x             abscisse of the starting point of the draw.
     * @param  y             ordinate of the starting point of the draw.
     * @param  p0            starting offset.
     * @param  p1            final offset.
     *
     * @return abscisse of the end of the drawed part of the text.
     */
    protected int drawSegment(Graphics g,int x,int y,int p0,int p1)
    throws BadLocationException
    {
      try {

        // get line of text from the document
        loadSegment(p0,Math.min(p1,owner.getDocumentLength()));
        char[] chars  = new String(owner.segmentBuffer.array,owner.segmentBuffer.offset,owner.segmentBuffer.count).toCharArray();

        g.setColor(foregroundColor);

        if (owner.editMode == MODE_NORMAL) {

          x             = drawCharsPlain(chars,g,x,y);

        } else if (owner.editMode == MODE_DOT) {

          x             = drawCharsSymbolic(chars,g,x,y);

        } else if (owner.editMode == MODE_MNEMONIC) {

          x             = drawCharsMnemonic(chars,g,x,y);

        } else if (owner.editMode == MODE_HEX) {

          x             = drawCharsHex(chars,g,x,y,p0);
        }
      } catch (Exception e) { e.printStackTrace(); }

      return x;
    }

    private int drawCharsPlain(char[] chars,Graphics g,int x,int y) {

      int idx                   = 0;
      int xi                    = x;
      int len                   = 0;
      int off                   = 0;

      while (idx < chars.length) {

        if (Character.isISOControl(chars[idx])) {
          if (len > 0) {
            g.drawChars(chars,off,len,x,y);
            len = 0;
          }
          off   = idx + 1;
          x     =  xi;
        } else {
          ++len;
          xi+=  owner.metrics.charWidth(chars[idx]);
        }
        idx++;
      }

      if (len > 0) {
        g.drawChars(chars,off,len,x,y);
      }

      return xi;
    }

    private int drawCharsSymbolic(char[] chars,Graphics g,int x,int y) {

      int idx                   = 0;
      int xi                    = x;
      int len                   = 0;
      int off                   = 0;
      String sym                = ".";

      while (idx < chars.length) {

        if (Character.isISOControl((char)(chars[idx]&0xff))) {
          if (len > 0) {
            g.setColor(foregroundColor);
            g.drawString(new String(chars,off,len),x,y);
            len = 0;
            x   = xi;
          }
          g.setColor(Color.red);
          g.drawString(sym,x,y);
          xi += owner.metrics.stringWidth(sym);
          x   = xi;
          off = idx + 1;
        } else {
          ++len;
          xi+=  owner.metrics.charWidth(chars[idx]);
        }
        idx++;
      }

      if (len > 0) {
        g.setColor(foregroundColor);
        g.drawString(new String(chars,off,len),x,y);
        x   = xi;
      }

      return x;
    }

    private int drawCharsMnemonic(char[] chars,Graphics g,int x,int y) {

      int idx                   = 0;
      int xi                    = x;
      int len                   = 0;
      int off                   = 0;
      String sym                = "";

      while (idx < chars.length) {
        char ch = chars[idx];

        if (Character.isISOControl(ch)) {
          if (len > 0) {
            g.setColor(foregroundColor);
            g.drawString(new String(chars,off,len),x,y);
            len = 0;
            x   = xi;
          }
          sym = ch < 32 ? ControlCharNames.NAMES[ch] : ".";
          g.setColor(Color.red);
          g.drawString(sym,x,y);
          xi += owner.metrics.stringWidth(sym);
          x   = xi;
          off = idx + 1;
        } else {
          ++len;
          xi+=  owner.metrics.charWidth(chars[idx]);
        }
        idx++;
      }

      if (len > 0) {
        g.setColor(foregroundColor);
        g.drawString(new String(chars,off,len),x,y);
        x   = xi;
      }

      return x;
    }

    private int drawCharsHex(char[] chars,Graphics g,int x,int y,int p0) {

      int idx     = 0;
      int len     = 0;
      int off     = 0;

      int charWidth             = owner.metrics.charWidth('m');
      int hexX                  = (charWidth * (11 + (p0 % owner.rowWidth)))+ (owner.rowWidth * (3 * charWidth));
      StringBuffer        buffer= new StringBuffer(owner.rowWidth * 3);
      char                ch;

      while (idx < chars.length) {

        ch                      = chars[idx];

        placeholderChars[0] = (char)HexCodec.HEX_DIGITS[(ch&0xf0)>>4];
        placeholderChars[1] = (char)HexCodec.HEX_DIGITS[ch&0xf];

        if (Character.isISOControl(ch)) {
          if (len > 0) {
            String         str01  = buffer.toString();
            g.setColor(Color.blue);
            g.drawString(str01,x,y);
            x                    += owner.metrics.stringWidth(str01);
            g.setColor(foregroundColor);
            g.drawString(new String(chars,off,len),hexX,y);
            hexX                    += charWidth * len;
          }
          g.setColor(ch < 32 ? Color.red : Color.blue);
          String        str02   = new String(placeholderChars);
          g.drawString(str02,x,y);
          g.drawString(".",hexX,y);
          hexX                  += charWidth;
          x                     += owner.metrics.stringWidth(str02);

          buffer.setLength(0);
          len                    = 0;
          off                    = idx + 1;

        } else {
          buffer.append(placeholderChars);
          ++len;
        }
        idx++;
      }

      if (len > 0) {

        g.setColor(Color.blue);
        String         str01    = buffer.toString();
        g.drawString(str01,x,y);
        g.setColor(foregroundColor);
        g.drawString(new String(chars,off,len),hexX,y);

        x += owner.metrics.stringWidth(str01);
      }

      return x;
    }
  }

  static class ModeCaret extends DefaultCaret {

    private Rectangle   lastCaretRect;
    private final HexEditorPane owner;

    public ModeCaret(HexEditorPane owner) {
      super();
      this.owner = owner;
      lastCaretRect       = this;
      setBlinkRate(500);
    }

    public void focusGained(FocusEvent e) {

      if (owner.currentHighlight != null){
        owner.select(owner.currentHighlight.getStartOffset(),
                     owner.currentHighlight.getEndOffset());
      }
      super.focusGained(e);
    }

    protected void fireStateChanged() {
      super.fireStateChanged();
      if (getDot() == getMark()) {
        owner.highlightActive = false;
        getComponent().repaint();
      }
    }

    public void paint(Graphics g) {

      if (owner.editMode == MODE_HEX) {
        if (!isVisible()) return;

        try {
          JTextComponent component    = getComponent();
          int dotOffset               = getDot();
          Rectangle r                 = component.getUI().modelToView(component, dotOffset, null);

          int charWidth               = owner.metrics.charWidth('m');
          r.x                         += owner.nibbleState == ALIGN_CENTER ? charWidth : 0;

          if (r == null || (r.width == 0 && r.height == 0)) return;

          if (width > 0 && height > 0 && !contains(r)) damage(r);

          g.setColor(component.getCaretColor());
          g.drawLine(r.x, r.y+1, r.x, r.y + (r.height-2));

          r.width = charWidth * 2;
          lastCaretRect = r;

        } catch (BadLocationException e) {
          System.out.println(e);
        }

      } else { super.paint(g); }
    }

    protected synchronized void damage(Rectangle r){

      if (owner.editMode == MODE_HEX) {
        if (r != null) {
          x = r.x - 2;
          y = r.y;
          width = lastCaretRect.width + 4;
          height = lastCaretRect.height;
          repaint();
        }
      } else {
        super.damage(r);
      }
    }
  }
  /** Editor kit creating the mode views. */
  static class ModeEditorKit extends DefaultEditorKit {

    private final HexEditorPane owner;

    ModeEditorKit(HexEditorPane owner) {
      this.owner = owner;
    }

    public ViewFactory getViewFactory() {
      return owner.new ModeViewFactory();
    }

    /**
     * Insert the contents of the reader into the given document.
     *
     * @param in       input reader
     * @param document modified document
     * @param offset   character offset to start inserting
     */
    public void read(Reader in, Document document, int offset)
    throws IOException, BadLocationException {

      char[] buff = new char[4096];
      int nch;
      while ((nch = in.read(buff, 0, buff.length)) != -1) {
        document.insertString(offset, new String(buff, 0, nch), null);
        offset += nch;
      }
    }

    /**
     * Write content from a document to the given stream, using Document.getText.
     *
     * @param out stream to write to
     * @param document document to fetch content from
     * @param offset  starting offset
     * @param len   size of content to write in characters.
     */
    public void write(Writer out, Document document, int offset, int len)
    throws IOException, BadLocationException {

      if ((offset < 0) || ((offset + len) > document.getLength())) {
        throw new BadLocationException("DefaultEditorKit.write",
                                       offset);
      }
      Segment segment                 = new Segment();

      final int inc                   = 4096;

      int max                         = offset + len;
      for (int pos = offset; pos < max; pos += inc) {
        int n       = Math.min(len, inc);
        document.getText(pos, n, segment);
        out.write(segment.array, segment.offset, segment.count);
        len         -= n;
      }
      out.flush();
    }
  }


  /** Action for modus switch and searching. */
  static class ModeAction extends AbstractAction {

    private final HexEditorPane owner;

    public ModeAction(HexEditorPane owner,String name) {
      super(name);
      this.owner = owner;
    }

    public void actionPerformed(ActionEvent e) {
      Object source = e.getSource();

      String  command= getValue(Action.NAME).toString();
      int thisMode   = owner.editMode;

      if (command.equals("normal")) {
        owner.setEditMode(MODE_NORMAL);

      } else if (command.equals("dot")) {
        owner.setEditMode(MODE_DOT);

      } else if (command.equals("mnemonic")) {
        owner.setEditMode(MODE_MNEMONIC);

      } else if (command.equals("hex")) {
        owner.setEditMode(MODE_HEX);

      } else if (command.equals("next")) {
        owner.findNext();

      } else if (command.equals("previous")) {
        owner.findPrevious();

      } else if (command.equals("find")) {
        owner.showFindDialog();
      } 
    }
  }
}
