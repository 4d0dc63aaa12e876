package com.dalvivik.pma.components;

import com.dalvivik.pma.util.HexString;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.SystemColor;
import java.awt.event.KeyEvent;

import javax.swing.JTextField;
import javax.swing.plaf.TextUI;
import javax.swing.plaf.basic.BasicTextFieldUI;
import javax.swing.text.BadLocationException;
import javax.swing.text.Caret;
import javax.swing.text.DefaultCaret;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.FieldView;
import javax.swing.text.Highlighter;
import javax.swing.text.JTextComponent;
import javax.swing.text.LayeredHighlighter;
import javax.swing.text.Position;
import javax.swing.text.Segment;
import javax.swing.text.View;

/**
 * This implements a hex/ebcdic/mnemonic buffer viewer.
 * User can switch to hex mode and edit. Highlight selected. etc.
 */
public class PpmTextField
  extends JTextField
{
  /**
   * nibble is 1 when the caret is on the high hex digit of the current character and 2 when it is
   * on the low digit.
   */
  protected boolean hexEdit = false;
  protected boolean insertMode = true;
  protected boolean ebcdic = false;
  protected int nibble = 1;

  public static Font[] fonts = {
    new Font("Dialog", Font.BOLD, 12),
    new Font("Dialog", Font.PLAIN, 12),
    new Font("Dialog", Font.PLAIN, 9)
  };
  public static final int FONT_TEXT = 0;
  public static final int FONT_HEX = 1;
  public static final int FONT_MNEMONIC = 2;

  /**
   * The metrics are taken once from the static fonts. Replacing an entry in fonts later does not
   * resize the view.
   */
  protected FontMetrics fontMetrics1 = getFontMetrics(fonts[FONT_TEXT]); 
  protected FontMetrics fontMetrics2 = getFontMetrics(fonts[FONT_HEX]);
  protected FontMetrics fontMetrics3 = getFontMetrics(fonts[FONT_MNEMONIC]);
  protected int fontHeight1 = fontMetrics1.getHeight();
  protected int fontHeight2 = fontMetrics2.getHeight();
  protected int fontHeight3 = fontMetrics3.getAscent() + fontMetrics3.getDescent();
  protected int fontWidth1 = fontMetrics1.charWidth('n');
  /**
   * Each character cell is three 'n' widths wide, with room for the glyph and two hex digits below
   * it.
   */
  protected int charWidth = fontWidth1 * 3;

  protected static Color darkgreen = new Color(0, 100, 100);
  protected static Color colorArray[] = {
    Color.white, darkgreen, Color.red, Color.blue
  };

  public PpmTextField() {
    super();
    setFont(fonts[FONT_TEXT]);
    setCaret(new PpmFieldCaret());
    setUI(new PpmTextFieldUI());
    setCursor(Cursor.getDefaultCursor());

    // define character filter
    getDocument().putProperty("filterNewlines", new Boolean(false));
  }

  public void setEbcdic(boolean f) {
    ebcdic = f;
  }

  /**
   * Each byte maps to the char with the same 0-255 value, so getBuffer gives the same bytes back.
   */
  public void setText(byte[] bBuf) {
    if ( (bBuf == null) || (bBuf.length == 0) ) {
      setText("");
      return;
    }
    char[] cBuf = new char[bBuf.length];
    for (int index = 0; index < bBuf.length; index++) {
      cBuf[index] = (char)(bBuf[index] & 0x00FF);
    }
    setText(new String(cBuf));
  }

  public byte[] getBuffer() {
    char[] cBuf = getText().toCharArray();
    byte[] bBuf = new byte[cBuf.length];
    for (int index = 0; index < bBuf.length; index++) {
      // Only the low byte of each char is kept, so the attribute bits from hex editing are
      // dropped.
      bBuf[index] = (byte)(cBuf[index] & 0x00FF);
    }
    return bBuf;
  }

  public void replaceSelection(String content) {
    // Only single-character typing at the selection start goes through hex or overwrite handling.
    // Pastes and other replacements are inserted as they are.
    if (content.length() == 1 && getCaret().getDot() == getSelectionStart()) {
      if (!hexEdit && ebcdic) {
        try {
          // In EBCDIC text mode the typed char is converted to its Cp500 byte and stored as that
          // byte's value. If the conversion fails, the char is kept unchanged.
          content = new String(content.getBytes("Cp500"), "ISO8859_1");
        } catch (Exception ex) {
          System.out.println(" ERROR: PpmTextField.replaceSelection - " + ex.getMessage());
        }
      }
      if (insertMode) {
        insertSelection(content.charAt(0));
      } else {
        overwriteSelection(content.charAt(0));
      }
    } else {
      super.replaceSelection(content);
    }
  }

  private void insertSelection(char c) {
    if (hexEdit) {
      // Only hex digits are accepted in hex mode, and other keys are ignored. Example: 'a' gives
      // index 10.
      int index = "0123456789ABCDEF".indexOf(Character.toUpperCase((char)(c & 0x00FF)), 0);
      if (index != -1) {
        Caret caret = getCaret();
        // The second digit replaces the low nibble of the char inserted by the first digit.
        // Example: typing "4", then "1" gives 0x41.
        if (nibble == 2) {
          int pos = caret.getDot();
          setSelectionStart(pos);
          pos++;
          setSelectionEnd(pos);
          String selection = getSelectedText();
          c = (selection == null) ? c : selection.charAt(0);
          nibble = 1;
          super.replaceSelection("" + (char)((c & 0xFFF0) + index));
          caret.setDot(pos);
        } else {
          nibble = 2;
          super.replaceSelection("" + (char)( (c & 0xFF00) + (index << 4) ));
          // After the first digit the caret steps back onto the new char so the second digit edits
          // it.
          caret.setDot(caret.getDot() - 1);
        }
      }
    } else {
      super.replaceSelection("" + c);
    }
  }

  private void overwriteSelection(char c) {
    Caret caret = getCaret();
    int pos = caret.getDot();
    if (hexEdit) {
      int index = "0123456789ABCDEF".indexOf(Character.toUpperCase((char)(c & 0x00FF)), 0);
      int attr = c & 0xFF00;
      if (index != -1) {
        // Overwrite selects the char under the caret. At the end of the text nothing is selected,
        // so 0 is used as the base.
        select(pos, pos + 1);
        String selection = getSelectedText();
        c = (char)((selection == null ? 0 : selection.charAt(0)) | attr);
        if (nibble == 2) {
          nibble = 1;
          super.replaceSelection("" + (char)((c & 0xFFF0) + index));
        } else {
          nibble = 2;
          // The high nibble is replaced and the low nibble is kept. The caret stays put so the
          // second digit edits the same char.
          super.replaceSelection("" + (char)((c & 0xFF0F) + (index << 4)));
          caret.setDot(pos);
        }
      }
    } else {
      select(pos, pos + 1);
      super.replaceSelection("" + c);
    }
  }

  public void processComponentKeyEvent(KeyEvent ke) {
    int eventId = ke.getID();
    int keyCode = ke.getKeyCode();
    int keyModifiers = ke.getModifiers();
    char keyChar = ke.getKeyChar();
    switch (eventId) {
    case KeyEvent.KEY_PRESSED:
      // The up and down arrows switch between the text row and the hex row. Entering the hex row
      // always starts at the high digit.
      if (keyCode == KeyEvent.VK_UP && hexEdit) {
        hexEdit = false;
      } else if (keyCode == KeyEvent. VK_DOWN && !hexEdit) {
        hexEdit = true;
        nibble = 1;
      } else if (keyCode == KeyEvent.VK_LEFT && hexEdit) {
        // Left and right first move between the two digits and consume the key. Only the next
        // press reaches the normal caret movement.
        if (nibble == 2) {
          nibble = 1;
          ke.consume();
        } else {
          nibble = 2;
        }
      } else if (keyCode == KeyEvent.VK_RIGHT && hexEdit) {
        if (nibble == 1) {
          nibble = 2;
          ke.consume();
        } else {
          nibble = 1;
        }
      } else if (ke.isControlDown() && keyCode == KeyEvent.VK_E) {
        ebcdic = !ebcdic;
        repaint();
      } else if (keyCode == KeyEvent.VK_INSERT) {
        insertMode = !insertMode;
      }
      break;
    }
    if (!ke.isConsumed()) {
      super.processComponentKeyEvent(ke);
    } else {
      // When a key is consumed, the caret is moved away and back so it repaints at the other
      // nibble position.
      Caret caret = getCaret();
      int dot = caret.getDot();
      caret.setDot(Math.min(dot + 1, getDocument().getLength()));
      caret.setDot(dot);
    }
  }

///////////////////////////////////////////////////////////////////////////////
  protected class PpmFieldCaret extends DefaultCaret {
    public PpmFieldCaret() {
      super();
      setBlinkRate(500);
    }

    protected Rectangle getCaretRectangle(Graphics g) {
      Rectangle caretRectangle = null;
      try {
        JTextField component = (JTextField) getComponent();
        int dot = getDot();
        int leading = fontMetrics1.getLeading();

        TextUI mapper = component.getUI();
        caretRectangle = mapper.modelToView(component, dot, null);
        if (hexEdit) {
          // In hex mode the caret goes under the hex row, shifted one digit width when it is on
          // the low nibble.
          caretRectangle.x += (nibble == 2) ? fontWidth1 : 0;
          caretRectangle.y += fontHeight1 + leading;
          caretRectangle.height = fontHeight2 - leading;
        } else {
          caretRectangle.y += leading;
          caretRectangle.height = fontHeight1 - leading;
        }
        g.setColor(Color.BLACK);
        // XOR drawing means painting the caret a second time erases it.
        g.setXORMode(component.getBackground());
      } catch (BadLocationException e) {}
      return caretRectangle;
    }

    public void paint(Graphics g) {
      Rectangle r = getCaretRectangle(g);
      if (isVisible() && r != null) {
        g.drawLine(r.x, r.y, r.x, r.y + r.height);
      }
    }

    /**
     * Damages the area surrounding the caret to cause
     * it to be repainted in a new location.
     *
     * @param r  the current location of the caret
     */
    protected synchronized void damage(Rectangle r) {
      if (r != null) {
        // The repaint area is wider than one cell (4 px on each side) so the nibble-shifted caret
        // is fully cleared.
        x = r.x - 4;
        y = r.y;
        width = charWidth + 8;
        height = r.height;
        repaint();
      }
    }
  } // end of PpmFieldCaret

///////////////////////////////////////////////////////////////////////////////
  public class PpmTextFieldUI
    extends BasicTextFieldUI
  {
    public View create(Element elem) {
      return new PpmFieldView(elem);
    }
  } // end of PpmTextFieldUI

///////////////////////////////////////////////////////////////////////////////
  public class PpmFieldView
    extends FieldView
  {
    protected Segment lineBuffer = new Segment();

    public PpmFieldView(Element elem) {
      super(elem);
    }

    /**
     * Renders the visible characters, each as a text glyph with its
     * hex value below, marking the selected range.
     *
     * @param g the rendering surface to use
     * @param allocation the allocated region to render into
     */
    public void paint(Graphics g, Shape allocation) {
      Rectangle clip = (Rectangle)allocation;
      Shape originalA = allocation;

      // determine location
      JTextComponent host = (JTextComponent)getContainer();
      Rectangle alloc = (Rectangle)adjustAllocation(originalA);
      int currX = Math.abs(alloc.x) + clip.x;
      // The first visible character index comes from the scroll offset plus the clip x, at a fixed
      // charWidth per char.
      int start = currX / charWidth;
      int end = Math.min( getDocument().getLength(),
                          start + clip.width / charWidth + 1);

      Highlighter highlighter = host.getHighlighter();
      LayeredHighlighter layeredHighlighter =
        highlighter instanceof LayeredHighlighter ?
          (LayeredHighlighter)highlighter : null;

      if (layeredHighlighter != null) {
        layeredHighlighter.paintLayeredHighlights(
          g, start, end, allocation, host, this);
      }

      // paint text
      try {
        // The clip is moved left by the partial cell so a character cut off at the left edge still
        // lines up with its cell.
        clip.x -= (start == 0) ? 0 : currX % charWidth;
        Caret caret = PpmTextField.this.getCaret();
        int dot = caret.getDot();
        int mark = caret.getMark();
        // The selection is only drawn while the field has focus.
        if ( (mark != dot) && (PpmTextField.this.hasFocus()) ) {
          int sel0 = Math.min(dot, mark);
          int sel1 = Math.max(dot, mark);	
          int x = clip.x;
          if ((start >= sel0) && (start <= sel1) &&
               (end >= sel0) && (end <= sel1)) {
            // entire view is selected
            drawText(g, x, clip.y, start, end, true);
          } else if ((sel0 >= start) && (sel0 <= end)) {
            if ((sel1 >= start) && (sel1 <= end)) {
              //  some of view is selected (x)
              //   start       end
              // --+-------------+----
              //         +---
              //        sel0 sel1
              x = drawText(g, x, clip.y, start, sel0, false);
              x = drawText(g, x, clip.y, sel0, sel1, true);
              x = drawText(g, x, clip.y, sel1, end, false);
            } else {
              // part of view is selected (x)
              //   start       end
              // --+-------------+----
              //        +--------------
              //       sel0           sel1
              x = drawText(g, x, clip.y, start, sel0, false);
              x = drawText(g, x, clip.y, sel0, end, true);
            }
          } else if ((sel1 >= start) && (sel1 <= end)) {
            // part of view is selected (x)
            //   start       end
            // --+-------------+----
            //  ----------+
            //          sel1
            x = drawText(g, x, clip.y, start, sel1, true);
            x = drawText(g, x, clip.y, sel1, end, false);
          } else {	
            // selection outside of view (x)
            //   start       end
            // --+-------------+----
            //                        ---
            //                 sel0 sel1
            drawText(g, clip.x, clip.y, start, end, false);
          }
        } else {
          drawText(g, clip.x, clip.y, start, end, false);
        }
      } catch (BadLocationException e) {}
    }

    /**
     * Converts a position in the document into a physical
     * location on the view. Every character takes charWidth pixels.
     *
     * @param pos the desired document position &gt;= 0
     * @param a the area to allocate out of the view
     * @param bias the position bias (unused)
     * @return the bounding box of the given position is returned
     * @exception BadLocationException  if the given position does not
     *   represent a valid location in the associated document
     * @see View#viewToModel
     */
    public Shape modelToView(int pos, Shape a, Position.Bias bias)
      throws BadLocationException
    {
      Rectangle alloc = adjustAllocation(a).getBounds();
      // All positions are fixed width, so a position maps to x = pos * charWidth with no font
      // measuring.
      alloc.x += ( pos * charWidth );
      alloc.width = 1;  // a narrow width is friendlier to the caret painter.
      return alloc;
    }

    /**
     * Provides a mapping from the view coordinate space to the logical
     * coordinate space of the model. The bias is always Position.Bias.Forward.
     *
     * @param fx the X coordinate >= 0
     * @param fy the Y coordinate >= 0
     * @param a the allocated region in which to render
     * @param bias filled in with the bias of the returned position
     * @return the location within the model that best represents the
     *  given point in the view
     */
    public int viewToModel(float fx, float fy, Shape a, Position.Bias[] bias)
    {
      bias[0] = Position.Bias.Forward;
      Rectangle alloc = adjustAllocation(a).getBounds();
      int x = (int) fx;
      int y = (int) fy;
      if (y < alloc.y) {
        // above the area covered by this view, so the position
        // is assumed to be at the beginning of the coverage of
        // this view.
        return 0;
      } else if (y > alloc.y + alloc.height) {
        // below the area covered by this view, so the position
        // is assumed to be at the end of the coverage of
        // this view.
        return getEndOffset() - 1;
      }

      // positioned within the coverage of this view vertically,
      // so we figure out which character is covered.
      int baseX = alloc.x;
      if (x < baseX) {
        return 0;
      } else if (x > alloc.x + alloc.width) {
        return getEndOffset()-1;
      }

      int absX = Math.abs(alloc.x) + x;
      // This is the inverse of modelToView. It is capped at the last offset so a click past the
      // text lands on the end.
      int pos = absX / charWidth;
      return Math.min(pos, getEndOffset() - 1);
    }

    /**
     * Renders the document characters from start to end.
     *
     * @param g the graphics context
     * @param x the starting X position >= 0
     * @param y the starting Y position >= 0
     * @param start the first document position to render
     * @param end the position after the last one to render
     * @param selected whether the range is selected
     * @return the X position after the rendered characters
     */
    protected int drawText(Graphics g, int x, int y, int start, int end, boolean selected) throws BadLocationException {
      Document doc = getDocument();
      doc.getText(start, end - start, lineBuffer);
      char[] txt = lineBuffer.array;
      int n = lineBuffer.offset+lineBuffer.count;
      for (int i = lineBuffer.offset; i < n; i++) {
        x = drawCharacter(txt[i], g, x, y, start++, selected);
      }
      return x;
    }

    protected int drawCharacter(char value, Graphics g, int x, int y, int pos, boolean selected) {
      // Only the low byte is shown, so the attribute bits set during hex editing do not show.
      value = (char)(value & 0x00FF);
      y += fontHeight1 - fontMetrics1.getDescent();
      if (ebcdic) {
        // In EBCDIC mode, values below 0x40 have no table entry (the table index is value - 64)
        // and are drawn as a red dot.
        if (value < '@') {
          g.setFont(fonts[FONT_TEXT]);
          g.setColor(isEnabled() ? Color.red : SystemColor.textInactiveText);
          g.drawString(".", x+1, y);
        } else {
          g.setFont(fonts[FONT_TEXT]);
          g.setColor(isEnabled() ? Color.black : SystemColor.textInactiveText);
          g.drawString("" + ConvertTables.ebcdicToAscii[value - 64], x+1, y);
        }
      } else {
        // Control codes are drawn as small mnemonics. Values 0x80 and above are drawn as a red
        // dot.
        if (value < 0x20) {
          g.setFont(fonts[FONT_MNEMONIC]);
          g.setColor(isEnabled() ? Color.red : SystemColor.textInactiveText);
          g.drawString(ConvertTables.ctrlCodesClean[(int) value], x, y);
        } else {
          if (value >= 0x80) {
            g.setFont(fonts[FONT_TEXT]);
            g.setColor(isEnabled() ? Color.red : SystemColor.textInactiveText);
            g.drawString(".", x + 1, y);
          } else {
            g.setColor(isEnabled() ? Color.black : SystemColor.textInactiveText);
            g.setFont(fonts[FONT_TEXT]);
            g.drawString("" + value, x + 1, y);
          }
        }
      }
        // hex value below the character
        g.setFont(fonts[FONT_HEX]);
        g.setColor(isEnabled() ? Color.blue : SystemColor.textInactiveText);
        // The two hex digits are drawn one text row lower, high nibble first, one 'n' width apart.
        g.drawString(new String("" + (char) HexString.binToHex[(value & 0xF0) >> 4]), x + 1, y + fontHeight1);
        g.drawString(new String("" + (char) HexString.binToHex[value & 0x0F]), x + 1 + fontWidth1, y + fontHeight1);
      return x + charWidth;
    }

    /**
     * Determines the preferred span for this view along an
     * axis.
     *
     * @param axis may be either View.X_AXIS or View.Y_AXIS
     * @return   the span >= 0
     */
    public float getPreferredSpan(int axis) {
      float result = 0.0f;
      switch (axis) {
      case View.X_AXIS:
	// One extra cell is reserved so the caret has room after the last character.
	result = (getDocument().getLength() + 1) * charWidth;
	break;
      case View.Y_AXIS:
        // The height holds the text row, the hex row and one pixel.
        result = fontHeight1 + fontHeight2 + 1;
	break;
      default:
	result = super.getPreferredSpan(axis);
	break;
      }
      return result;
    }
  } // end of PpmFieldView

///////////////////////////////////////////////////////////////////////////////
// end of PpmTextField
}
