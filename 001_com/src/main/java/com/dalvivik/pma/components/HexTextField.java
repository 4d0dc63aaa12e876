/*
 * Shows a byte buffer in a text field as a two-row grid: each byte gets one cell three characters
 * wide, with its character on the top row and its two hex digits below, and the user can edit
 * either row. Each document character holds one byte value from 0 to 255, so setData and getData
 * just copy between bytes and chars. Key presses switch between the character row and the hex row,
 * step the caret between the high and low nibble, and toggle insert/overwrite and EBCDIC display.
 * replaceSelection routes typed characters into nibble-wise insert or overwrite. HexFieldView
 * paints and maps positions in fixed-width cells, and HexCaret places the caret on the row and
 * nibble that the shared hexMode and nibbleState fields select.
 */
package com.dalvivik.pma.components;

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

import com.dalvivik.pma.util.HexDigitTable;

//  ****************************************************************
//  Description:
//    A TextField supporting editing of hex octets.
//  ****************************************************************

/**
*  A graphical JTextField for entry of _hex_ pairs, with overwrite mode,
*  recognition of control characters and switching between hex
*  and ASCII modes.
*/

public class HexTextField extends JTextField
{
   /**
    * When true the caret edits the hex-digit row; when false it edits the character row.
    */
   protected boolean hexMode = false;
   /**
    * Chooses between insertHexChar and overwriteHexChar; the Insert key flips it.
    */
   protected boolean insertMode = true;
   /**
    * When true, characters typed in the character row are converted to Cp500 codes and paintChar
    * draws the EBCDIC names; Ctrl+E toggles it.
    */
   protected boolean ebcdicMode = false;
   /**
    * 1 means the next hex digit typed fills the high nibble of the byte at the caret, and 2 means
    * it fills the low nibble; the key handler and both editing methods only ever assign these two
    * values.
    */
   protected int nibbleState = 1;

   /**
    * Indexed by FONT_LARGE for the character row, FONT_NORMAL for the hex digits and FONT_SMALL
    * for control character names.
    */
   public static Font[] fonts = {new Font("Dialog", Font.BOLD, 12),
                                 new Font("Dialog", Font.PLAIN, 12),
                                 new Font("Dialog", Font.PLAIN, 9) };
   public static final int FONT_LARGE = 0;
   public static final int FONT_NORMAL = 1;
   public static final int FONT_SMALL = 2;

   /**
    * Metrics are taken once at construction, so every cell size below is fixed by these fonts.
    */
   protected FontMetrics boldMetrics = getFontMetrics(fonts[FONT_LARGE]);
   protected FontMetrics plainMetrics = getFontMetrics(fonts[FONT_NORMAL]);
   protected FontMetrics smallMetrics = getFontMetrics(fonts[FONT_SMALL]);

   /* Calculations */
   protected int lineHeight = boldMetrics.getHeight();
   protected int plainLineHeight = plainMetrics.getHeight();
   protected int smallLineHeight = smallMetrics.getAscent() + smallMetrics.getDescent();
   protected int charWidth =  boldMetrics.charWidth('n');
   /**
    * One cell per byte, three 'n' widths wide: the character or the two hex digits plus a gap. For
    * a charWidth of 8 a cell is 24 pixels.
    */
   protected int cellWidth = 3 * charWidth;

   protected static Color highlightColor = new Color(0, 100, 100);

   protected static Color[] colors = {Color.white, highlightColor, Color.red, Color.blue};

   public HexTextField()
   {
      super();
      setFont(fonts[FONT_LARGE]);
      // The caret and UI are replaced so that positions map to fixed cells rather than to the
      // glyph widths of the text.
      setCaret(new HexCaret());
      setUI(new HexTextFieldUI());
      setCursor(Cursor.getDefaultCursor());
      // JTextField normally tells its document to filter out newlines; turning that off keeps a
      // byte of value 10 stored as it is.
      getDocument().putProperty("filterNewlines", new Boolean(false));
   }


   public void setEbcdicMode(boolean mode)
   {
      ebcdicMode = mode;
   }


   public void setData(byte[] data)
   {
      // Null and empty arrays both give an empty field.
      if ((data == null) || (data.length == 0))
         setText("");
      else
      {
         char[] c = new char[data.length];
         // Masking with 0xff maps signed bytes to chars 0 to 255, so byte -1 becomes char 255.
         for (int i = 0; i < data.length; i++)
            c[i] = (char)(data[i] & 0x00ff);
         setText(new String(c));
      }
   }


   public byte[] getData()
   {
      char[] c = getText().toCharArray();
      byte[] b = new byte[c.length];
      // Only the low eight bits of each char are kept, which reverses setData; any char above 255
      // loses its high byte.
      for (int i = 0; i < b.length; i++)
         b[i] = (byte)(c[i] & 0x00ff);
      return b;
   }


   public void replaceSelection(String str)
   {
      // Only a single character with the dot at the selection start takes the nibble path.
      // Multi-character strings, and selections whose dot is at their end, go straight to the
      // default replacement.
      if ((str.length() == 1) && (getCaret().getDot() == getSelectionStart()))
      {
         // Only the character row is converted; in hex mode the typed char is read as an ASCII
         // digit.
         if (!hexMode && ebcdicMode)
         {
            // Encoding as Cp500 and decoding as ISO-8859-1 leaves one char whose value equals the
            // EBCDIC byte. On failure the character is used unconverted.
            try {
               // map the typed character to its EBCDIC (Cp500) code
               str = new String(str.getBytes("Cp500"), "ISO8859_1");
            }
            catch (Exception e) {
               System.out.println(" ERROR: PpmTextField.replaceSelection - " + e.getMessage());
            }
         }

         if (insertMode)
            insertHexChar(str.charAt(0));
         else // Overwrite mode
            overwriteHexChar(str.charAt(0));
      }
      else
         super.replaceSelection(str);
   }

   /**
    * In hex mode each accepted digit takes two calls. The first inserts a new byte holding the
    * digit as its high nibble and leaves the caret on that byte; the second rewrites that byte's
    * low nibble and moves past it. Typing 'A' inserts 0xA0, then '5' turns it into 0xA5. Non-hex
    * characters are ignored in hex mode.
    */
   private void insertHexChar(char value)
   {
      int index;

      if (hexMode)
      {
         // value is ascii mnumonic, convert to binary
         index = ("0123456789ABCDEF").indexOf(Character.toUpperCase((char)((value & 0x00FF))), 0);
         if (index != -1)
         {
            Caret caret = getCaret();
            if (nibbleState == 2)
            {
               // user has filled in hi-nibble and is filling in low end
               // we must replace the first character with the new char
               int offset = caret.getDot();
               setSelectionStart(offset);
               offset++;
               setSelectionEnd(offset);
               String original = getSelectedText();
               // When the selection is empty the typed char is used in place of the old byte.
               char matched = (original == null) ? value : original.charAt(0);
               nibbleState = 1;
               // Keeps the high nibble and any high byte of the stored char, and adds the digit as
               // the low nibble.
               super.replaceSelection("" + (char) ((matched & 0xFFF0) + index));
               // Leaves the caret after the completed byte, ready for the next high nibble.
               caret.setDot(offset);
            }
            else // nibbleState == 1
            {
               // insert a new character holding the hi-nibble
               nibbleState = 2;
               // The new byte starts with the digit shifted into the high nibble and a zero low
               // nibble.
               super.replaceSelection("" + (char) ((value & 0xFF00) + (index << 4)));
               // replaceSelection leaves the caret after the inserted char, so stepping back one
               // keeps it on the byte still waiting for its low digit.
               caret.setDot(caret.getDot() - 1);
            }
         }
      }
      else // ASCII mode
         super.replaceSelection("" + value);
   }


   /**
    * Changes the byte at the caret instead of inserting one. For the high digit it rewrites bits 4
    * to 7 and leaves the caret in place; for the low digit it rewrites bits 0 to 3 and the caret
    * ends after the byte. Over 0x3C, 'A' gives 0xAC, then '5' gives 0xA5. In ASCII mode the typed
    * char replaces the byte at the caret. At the end of the text the one-character selection is
    * empty, so the char is appended and, in hex mode, the old value counts as 0.
    */
   private void overwriteHexChar(char value)
   {
      int index;

      Caret caret = getCaret();
      int dotOffset = caret.getDot();
      if (hexMode)
      {
         index = ("0123456789ABCDEF").indexOf(Character.toUpperCase((char)((value & 0x00FF))), 0);
         // The high byte of the typed char is ORed into the old value so it survives the nibble
         // arithmetic.
         int mask = value & 0x00FF00;
         if (index != -1)
         {
      if (nibbleState == 2)
   {
   // putting low digit into the current byte
            select(dotOffset, dotOffset + 1);
      String original = getSelectedText();
      // A null selected text is taken as byte 0.
      char matched = (char) (((original == null) ? 0 :
               original.charAt(0))
         | mask);
      nibbleState = 1;
            super.replaceSelection("" + (char) ((matched & 0xFFF0) + index));
   }
         else
         {
      // putting hi digit into the current byte
      nibbleState = 2;
            select(dotOffset, dotOffset + 1);
      String original = getSelectedText();
            char matched = (char)((original == null ? 0 : original.charAt(0)) | mask);
            // 0xFF0F clears only the high nibble of the low byte, keeping the old low digit.
            super.replaceSelection("" + (char)((matched & 0xFF0F) + (index << 4)));
            // Moves the caret back onto the byte so the low digit lands in the same cell.
            caret.setDot(dotOffset);
   }
      }
   }

   else // ASCII mode
   {
      select(dotOffset, dotOffset + 1);
         super.replaceSelection("" + value);
   }
   }


   /**
    * Runs before default key handling so the nibble state is updated first; consuming an event
    * stops the default caret move.
    */
   public void processComponentKeyEvent(KeyEvent e)
   {
      // Handle special keys on key press
      int id = e.getID();
      int keyCode = e.getKeyCode();
      int modifiers = e.getModifiers();
      char keyChar = e.getKeyChar();

      switch(id)
      {
         case KeyEvent.KEY_PRESSED:
         {
            // Up moves editing to the character row; Down moves it to the hex row, always starting
            // at the high nibble.
            if (keyCode == KeyEvent.VK_UP)
            {
               if (hexMode)
               {
                  hexMode = false;
               }
            }
            else if (keyCode == KeyEvent.VK_DOWN)
            {
               if (!hexMode)
               {
                  hexMode = true;
                  nibbleState = 1;
               }
            }
            else if (keyCode == KeyEvent.VK_LEFT)
            {
               // In hex mode, Left from the low nibble only moves to the high nibble of the same
               // byte, and the event is consumed. Left from the high nibble passes on, so the
               // default moves the caret one byte left and onto that byte's low nibble.
               if (hexMode)
               {
                  if (nibbleState == 2)
                  {
                     nibbleState = 1;
                     e.consume();
                  }
                  else
                     nibbleState = 2;
               }
            }
            else if (keyCode == KeyEvent.VK_RIGHT)
            {
               // Right mirrors Left: it moves from high to low nibble in place, or from the low
               // nibble on to the next byte's high nibble.
               if (hexMode)
               {
                  if (nibbleState == 1)
                  {
                     nibbleState = 2;
                     e.consume();
                  }
                  else
                     nibbleState = 1;
               }
            }
            else if (e.isControlDown() && (keyCode == KeyEvent.VK_E))
            {
               // Only the display changes here; stored bytes are not converted.
               ebcdicMode = !ebcdicMode;
               repaint();
            }
            else if (keyCode == KeyEvent.VK_INSERT)
                  insertMode = !insertMode;
            break;
         }
      }
      // A consumed event leaves the dot unchanged, so the caret is set one place on and back to
      // make HexCaret repaint at the new nibble. Math.min keeps the temporary dot within the
      // document.
      if (!e.isConsumed())
         super.processComponentKeyEvent(e);
      else
      {
   // Jog the caret to redisplay it on the next paint
   Caret caret = getCaret();
   int dotOffset = caret.getDot();
         caret.setDot(Math.min(dotOffset + 1, getDocument().getLength()));
         caret.setDot(dotOffset);
      }
   }


   public class HexTextFieldUI extends BasicTextFieldUI
   {
      public HexTextFieldUI() { super(); }
      /**
       * Each element gets the cell-based view instead of the default field view.
       */
      public View create(Element elem) { return new HexFieldView(elem); }
   }


   /**
    * Lays out one fixed-width cell per document character, so offsets and pixels convert by
    * multiplying or dividing by cellWidth.
    */
   public class HexFieldView extends FieldView
   {
      /**
       * Reused by every paintRange call as the target of getText.
       */
      protected Segment lineBuffer = new Segment();

      public HexFieldView(Element elem)
      {
         super(elem);
      }

      public void paint(Graphics gr, Shape r)
      {
         Rectangle rect = (Rectangle) r;
         Shape originalRect = r;
         JTextComponent host = (JTextComponent) getContainer();
         // Rectangle x of upper left
         int x = Math.abs(((Rectangle) adjustAllocation(originalRect)).x) + rect.x;
         int startOffset = x / cellWidth;
         // One cell more than fits the width is painted so a partly visible cell at the right edge
         // is covered; the end is capped at the document length.
         int endOffset = Math.min(getDocument().getLength(), startOffset + (rect.width / cellWidth) + 1);
         Highlighter hilite = host.getHighlighter();
         LayeredHighlighter layered = (hilite instanceof LayeredHighlighter)
                            ? (LayeredHighlighter)hilite : null;

         // Highlights are painted first so the text is drawn over them.
         if (layered != null)
            layered.paintLayeredHighlights(gr, startOffset, endOffset,
                                           r, host, this);

         try
         {
            rect.x -= (startOffset == 0) ? 0 : (x % cellWidth);
            Caret caret = getCaret();
            int dot = caret.getDot();
            int mark = caret.getMark();

            // if there is a selection, paint up to three segments
            if (mark != dot && HexTextField.this.hasFocus())
            {
               // Selection segments are worked out only while the field has focus and the
               // selection is not empty; otherwise the whole range is painted with highlight
               // false.
               int startSelectOffset = Math.min(dot, mark);
               int endSelectOffset = Math.max(dot, mark);
               int xS = rect.x;

               // The visible cells lie wholly inside the selection here. The later cases cover the
               // selection starting in view, only ending in view, or lying outside it. Each
               // paintRange returns the x where the next segment starts.
               if ((startOffset >= startSelectOffset)
                  && (startOffset <= endSelectOffset)  &&
                  (endOffset >= startSelectOffset) && (endOffset
                  <= endSelectOffset))
               {  // entire selection is good
                  xS = paintRange(gr, xS, rect.y, startOffset, endOffset,
                                  true);
               }
               else if ((startSelectOffset >= startOffset) && (startSelectOffset
                   <= endOffset))
               {
                  if ((endSelectOffset >= startOffset) && (endSelectOffset
                      <= endOffset))
                  {   // 1st segment bad, 2nd is select, 3rd bad
                      xS = paintRange(gr, xS, rect.y, startOffset, startSelectOffset, false);
      xS = paintRange(gr, xS, rect.y, startSelectOffset, endSelectOffset, true);
      xS = paintRange(gr, xS, rect.y, endSelectOffset, endOffset, false);
                  }
                  else
                  {   // 1st segment is bad, 2nd is select, 3rd not formed
                      xS = paintRange(gr, xS, rect.y, startOffset, startSelectOffset, false);
      xS = paintRange(gr, xS, rect.y, startSelectOffset, endOffset, true);
   }
               }
               else if (endSelectOffset >= startOffset && endSelectOffset <=
                        endOffset)
               {  // 1st segment select, 2d is selected, 3rd is bad
                  xS = paintRange(gr, xS, rect.y, startOffset, endSelectOffset, true);
   xS = paintRange(gr, xS, rect.y, endSelectOffset, endOffset, false);
               }
               else
      {  // range no longer has or overlaps selection
                  xS = paintRange(gr, rect.x, rect.y, startOffset, endOffset,
                      false);
      }
            }
            else //  no selection no worries...
               paintRange(gr, rect.x, rect.y, startOffset, endOffset, false);
         }
         catch (BadLocationException e) { }
      }


      /**
       * The caret x for an offset is the left edge of its cell: for pos 3 and cellWidth 24 it is
       * 72 pixels right of the adjusted allocation.
       */
      public Shape modelToView(int pos, Shape a, Position.Bias b) throws BadLocationException
      {
         Rectangle r = adjustAllocation(a).getBounds();
         r.x += pos * cellWidth;
         r.width = 1;
         return r;
      }


      /**
       * Points above or left of the field give 0, and points below or right give getEndOffset() -
       * 1. Any other point is divided by cellWidth under the same cap, so a click anywhere in a
       * cell selects that cell's offset.
       */
      public int viewToModel(float fx, float fy, Shape a, Position.Bias b[])
      {
         b[0] = Position.Bias.Forward;
         Rectangle rect = adjustAllocation(a).getBounds();
         int x = (int)fx;
         int y = (int)fy;

         if (y < rect.y)
            return 0;
         else if (y > (rect.y + rect.height))
            return getEndOffset() - 1;
         else if (x < rect.x)
            return 0;
         else if (x > (rect.x + rect.width))
            return getEndOffset() - 1;
         else
            return Math.min((Math.abs(rect.x) + x)/cellWidth, getEndOffset() - 1);
      }


      /**
      * Paint a contiguous range of characters in the specified highlight color
   *
   * @param g The graphics context
   * @param x The x-location to paint the text
   * @param y The y-location to paint the text
   * @param p0 The begining offset into the buffer
   * @param p1 The end offset into the buffer
   * @return x location of the end of the range
      */
      protected int paintRange(Graphics g, int x, int y, int p0, int p1, boolean highlight) throws BadLocationException
      {
         // p0 is incremented per character, so each paintChar gets its own document offset.
         Document model = getDocument();
         model.getText(p0, p1 - p0, lineBuffer);
         char[] pBuff = lineBuffer.array;

         for (int i = lineBuffer.offset + lineBuffer.count, j = lineBuffer.offset; j < i; j++)
            x = paintChar(pBuff[j], g, x, y, p0++, highlight);

         return x;
      }


      /**
      * Paint a character in the specified highlight color
   *
   * @param g The graphics context
   * @param x The x-location to paint the character
   * @param y The y-location to paint the character
   * @param p The offset of the character
   */
      protected int paintChar(char c, Graphics g, int x, int y, int p, boolean highlight)
      {
         // Convert c from signed to unsigned
         c = (char)(c & 0xFF);
         // The character row is drawn at this baseline and the hex row at baseline + lineHeight.
         final int baseline = y + (lineHeight - boldMetrics.getDescent());

         if (ebcdicMode)
         {
            // Codes below 0x40 show as a red dot; the rest are looked up in upperNames at c -
            // 0x40, so byte 0x40 uses entry 0.
            if (c < '@')
            {
      g.setFont(fonts[HexTextField.FONT_LARGE]);
      g.setColor(isEnabled() ? Color.red : SystemColor.textInactiveText);
               g. drawString(".", x + 1, baseline);
            }
            else
            {
               // Paint the ascii character
               g.setFont(fonts[FONT_LARGE]);
               g.setColor(isEnabled() ? Color.black : SystemColor.textInactiveText);
               g. drawString(""+ControlCharNames.upperNames[c-0x40], x + 1, baseline);
            }
         }
         else // ASCII MODE
         {
            // Codes below 0x20 are drawn by name in the small font, bytes 0x80 and above as a red
            // dot, and printable ASCII as itself.
            if (c < ' ')
      {
      g.setFont(fonts[FONT_SMALL]);
      g.setColor(isEnabled() ? Color.red : SystemColor.textInactiveText);
               g.drawString(ControlCharNames.controlNames[c], x, baseline);
      }
      else if (c >= 0x80)
      {
      g.setFont(fonts[HexTextField.FONT_LARGE]);
      g.setColor(isEnabled() ? Color.red : SystemColor.textInactiveText);
               g. drawString(".", x + 1, baseline);
      }
      else
      {
               // Paint the ascii character
   g.setColor(isEnabled() ? Color.black : SystemColor.textInactiveText);
            g.setFont(fonts[FONT_LARGE]);
               g. drawString("" + c, x + 1, baseline);
            }
   }

         // Paint the hex string
         g.setFont(fonts[FONT_NORMAL]);
         g.setColor(isEnabled() ? Color.blue : SystemColor.textInactiveText);
         // The hex row always shows the stored byte: 0xA5 draws 'A' at x + 1 and '5' one charWidth
         // further right.
         g.drawString(new String(""+ (char) HexDigitTable.digits[(c & 0xF0) >> 4]), x + 1, baseline + lineHeight);
         g.drawString(new String(""+ (char) HexDigitTable.digits[c & 0x0F]), x + 1 + charWidth, baseline + lineHeight);
         // Each character advances x by a whole cell, whatever its glyph width.
         return x + cellWidth;
      }


      public float getPreferredSpan(int axis)
      {
         float retVal;

         switch (axis)
         {
            case View.X_AXIS:
               // width of all characters in input plus one as room for adding input
               retVal = (getDocument().getLength() + 1) * cellWidth;
               break;
            case View.Y_AXIS:
               // The height fits the bold character row above the plain hex row.
               retVal = lineHeight + plainLineHeight + 1;
               break;
            default:
               retVal = super.getPreferredSpan(axis);
               break;
         }
         return retVal;
      }
   }


   /**
    * Draws a one-pixel vertical caret, blinking every 500 ms, on the row hexMode selects, using
    * XOR drawing against the background colour.
    */
   protected class HexCaret extends DefaultCaret
   {
      public HexCaret()
      {
         setBlinkRate(500);
      }

      protected Rectangle computeCaretBounds(Graphics g)
      {
         Rectangle r = null;

         try
         {
            JTextField comp = (JTextField) getComponent();
            int dot = getDot();
            // The caret starts lineDown pixels below its row's top and is shortened by the same
            // amount.
            int lineDown = boldMetrics.getLeading();

            r = comp.getUI().modelToView(comp, dot, null);
            if (hexMode)
            {
               // On the hex row the caret moves down one lineHeight and one charWidth right when
               // the low nibble is next, so it stands before the digit being edited.
               r.x += ((nibbleState == 2) ? charWidth : 0);
               r.y += lineHeight + lineDown;
               r.height = plainLineHeight - lineDown;
            }
            else
            {
               r.y += lineDown;
               r.height = lineHeight - lineDown;
            }

            g.setColor(comp.getCaretColor());
            g.setXORMode(comp.getBackground());
         }
         catch(BadLocationException ble) {}

         // r stays null if the offset cannot be mapped, and paint then draws nothing.
         return r;
      }


      public void paint(Graphics g)
      {
         Rectangle r = computeCaretBounds(g);
         if (isVisible() && (r != null))
            g.drawLine(r.x, r.y, r.x , r.y + r.height);
      }


      /**
       * The repaint area is widened 4 pixels to the left and to cellWidth + 8, so the caret line
       * in either nibble position is redrawn with its cell.
       */
      protected synchronized void damage(Rectangle r)
      {
         if (r != null)
         {
            // give room for drawing divider chars
     this.x = r.x - 4;
     this.y = r.y;
     this.width = cellWidth + 8;
     this.height = r.height;
     repaint();
         }
      }
   }
}
