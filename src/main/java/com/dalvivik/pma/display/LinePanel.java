/*
 * Shows up to eight rows of printer panel text, drawn into a two-color off-screen image that
 * paintComponent copies to the screen. As an Observer of a PrinterStatus, it reloads and redraws
 * one row on an Integer notification. Long codes suppress or resume repainting, clear the image,
 * or report a new line count. The font is sized to the row height and column count when the panel
 * joins a container, and a selection packs row and cursor column into one int.
 */
package com.dalvivik.pma.display;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.awt.image.IndexColorModel;
import java.util.Observable;
import java.util.Observer;

import javax.swing.JPanel;
import javax.swing.border.BevelBorder;
import javax.swing.border.SoftBevelBorder;

import com.dalvivik.pma.status.PrinterStatus;

public class LinePanel extends JPanel implements Observer {
   /**
    * Packed RGB used for the background Color and as a palette entry in both two-entry color
    * models.
    */
   public static final int BACKGROUND_RGB = 12648384;

   public static final int OFF = 0;

   public static final Color backgroundColor = new Color(BACKGROUND_RGB);

   public static final Color foregroundColor = new Color(0);

   /**
    * Both models hold the same two colors in opposite index order. The buffer is built with
    * blackOnGrayModel, where index 0 is black.
    */
   protected static IndexColorModel grayOnBlackModel = new IndexColorModel(1, 2, new int[] {
         BACKGROUND_RGB, 0 }, 0, false, -1, 0);

   protected static IndexColorModel blackOnGrayModel = new IndexColorModel(1, 2, new int[] { 0,
         BACKGROUND_RGB }, 0, false, -1, 0);

   protected PanelHost host = null;

   /**
    * Eight row slots, matched by inverted and lineValues. paintLine skips null rows, and rows 0
    * and 1 form the header text.
    */
   protected String[] lines = { "", "", null, null, null, null, null, null };

   protected boolean[] inverted = new boolean[8];

   protected int[] lineValues = new int[8];

   protected int lineHeight;

   protected int lineWidth;

   protected int maxCharWidth;

   protected int columns;

   protected int baseline = 0;

   protected int charWidth = 0;

   protected Insets margins;

   int selectedRow = 0;

   int cursorColumn = 0;

   boolean cursorVisible = false;

   boolean selected = false;

   protected BufferedImage buffer = null;

   private boolean repaintSuppressed = false;

   /**
    * margins, lineHeight, lineWidth, columns and maxCharWidth are set only by the three-argument
    * constructor, and paintLine and fitFont read them.
    */
   public LinePanel(PanelHost ph, Rectangle r) {
      host = ph;
      setBounds(r);
      // The image matches the panel bounds, so paintComponent can draw it at the origin.
      buffer = new BufferedImage(r.width, r.height, BufferedImage.TYPE_BYTE_BINARY, blackOnGrayModel);
      clear();
   }

   public LinePanel(PanelHost ph, Rectangle r, int space) {
      this(ph, r);
      SoftBevelBorder b = new SoftBevelBorder(BevelBorder.LOWERED);
      setBorder(b);
      margins = b.getBorderInsets(this);
      // Each row gets half the panel height. The line width excludes the bevel insets and is
      // divided by the column count; for example, 196 pixels with space 1 gives 40 columns of at
      // most 4 pixels each.
      lineHeight = r.height / 2;
      lineWidth = r.width - (margins.left + margins.right);
      // Space 1 gives 40 columns and 2 gives 24; 0 or any other value falls to 16.
      switch (space) {
         default:
         case 0:
            columns = 16;
            break;
         case 1:
            columns = 40;
            break;
         case 2:
            columns = 24;
            break;
      }
      maxCharWidth = lineWidth / columns;
   }

   public void clear() {
      Graphics g = buffer.getGraphics();
      g.setColor(backgroundColor);
      g.fillRect(0, 0, buffer.getWidth(), buffer.getHeight());
   }

   /**
    * Empty hook, called with the new line count on notification code 4.
    */
   public void onLineCountChanged(int numLines) {
   }

   public void addNotify() {
      super.addNotify();
      // Fitting happens when the panel joins a container, and the panel then registers with its
      // host; removeNotify undoes the registration.
      fitFont();
      host.addPanel(this);
   }

   @Override
   public void removeNotify() {
      super.removeNotify();
      host.removePanel(this);
   }

   protected void fitFont() {
      // Starts at 16 point bold monospaced and drops one point at a time until the font height
      // fits the row and the width of 'A' is strictly below maxCharWidth.
      int fontSize = 16;
      Font f = new Font("monospaced", Font.BOLD, fontSize);
      FontMetrics fm = getFontMetrics(f);
      boolean notDone = true;

      while (notDone) {
         if ((fm.getHeight() <= lineHeight) && (fm.charWidth('A') < maxCharWidth)) {
            notDone = false;
         } else {
            f = new Font("monospaced", Font.BOLD, --fontSize);
            fm = getFontMetrics(f);
         }
      }

      // The baseline sits one descent above the row bottom so descenders stay within the row.
      // charWidth is used later to place the cursor.
      baseline = lineHeight - fm.getDescent();
      charWidth = fm.charWidth('A');
      setFont(f);
      setBackground(backgroundColor);
   }

   public void setCursorVisible(boolean visible) {
      cursorVisible = visible;
      // Only the selected row is redrawn into the buffer; the screen shows it on the next repaint.
      paintLine(selectedRow);
   }

   // The selection is encoded as row * 64 + column
   public void setSelection(int line) {
      // -1 clears both the selection and the cursor. Any other value is split, so 130 gives row 2
      // and column 2. Setting a selection does not repaint, and the column must stay below 64 for
      // getSelection to return the same value.
      if (line == -1) {
         selected = false;
         cursorVisible = false;
         if (!repaintSuppressed) {
            repaint();
         }
      } else {
         selectedRow = line / 64;
         cursorColumn = line % 64;
         selected = true;
      }
   }

   public int getSelection() {
      // Returns -1 while nothing is selected.
      int line = -1;
      if (selected) {
         line = (selectedRow * 64) + cursorColumn;
      }
      return line;
   }

   protected void paintLine(int number) {
      String text = lines[number];
      if (text == null) {
         return; // Paint nothing
      }
      // Text is cut to the column count before drawing.
      if (text.length() > columns) {
         text = text.substring(0, columns); // Trim text to fit
      }
      Graphics g = buffer.getGraphics();
      // Rows step by lineHeight - 2 from the top inset. With lineHeight 20 and a top inset of 2,
      // row 1 starts at y 20.
      int y = (number * (lineHeight - 2)) + margins.top;
      // An inverted row draws background-colored text on a foreground fill and never shows the
      // cursor.
      if (inverted[number]) {
         g.setColor(foregroundColor);
         g.fillRect(margins.left, y, lineWidth, lineHeight);
         g.setColor(backgroundColor);
         g.drawString(text, margins.left, y + baseline);
      } else {
         g.setColor(backgroundColor);
         g.fillRect(margins.left, y, lineWidth, lineHeight);
         g.setColor(foregroundColor);
         g.drawString(text, margins.left, y + baseline);
         // Now draw the cursor if selected (it's a character highlight)
         if ((number == selectedRow) && cursorVisible) {
            int x = margins.left + (cursorColumn * charWidth);
            // The cursor redraws the single character at cursorColumn in reverse colors, so
            // cursorColumn must fall within the selected row's text.
            String theChar = lines[selectedRow].substring(cursorColumn, cursorColumn + 1);
            g.setColor(foregroundColor);
            g.fillRect(x, y, charWidth, y + lineHeight);
            g.setColor(backgroundColor);
            g.drawString(theChar, x, y + baseline);
         }
      }
   }

   @Override
   public void paintComponent(Graphics g) {
      // Only the buffer is drawn, so row changes reach the screen after paintLine has updated it
      // and a repaint follows.
      g.drawImage(buffer, 0, 0, null);
   }

   public void update(Observable o, Object arg) {
      // An Integer names one row, and out-of-range indices are ignored. Otherwise the row's text,
      // the status's single lineInverted flag and that row's attribute are copied in, and the row
      // is redrawn. Both branches cast the observable to PrinterStatus.
      if (arg instanceof Integer) {
         int n = ((Integer) arg).intValue();
         if ((n < 0) || (n >= lines.length)) {
            return; // Invalid line number
         }
         String theLine = ((PrinterStatus) o).getLineText(n);
         lines[n] = theLine;
         inverted[n] = ((PrinterStatus) o).lineInverted;
         lineValues[n] = ((PrinterStatus) o).lineAttributes[n];
         paintLine(n);
      } else if (arg instanceof Long) {
         // Code 0 suppresses repainting and 1 lifts that and repaints; the flag gates only the
         // repaint in setSelection(-1). Code 2 clears the buffer, 4 passes the new line count to
         // onLineCountChanged, and other codes are ignored.
         switch (((Long) arg).intValue()) {
            case 0:
               repaintSuppressed = true;
               break;

            case 1:
               repaintSuppressed = false;
               repaint();
               break;

            case 2:
               clear();
               break;

            case 4: {
               int numLines = ((PrinterStatus) o).getLineCount();
               onLineCountChanged(numLines);
            }
               break;

            default:
               break;
         }
      }
   }

   public void setLine(int row, String text) {
      // Out-of-range rows and null text are ignored, and unchanged text causes no redraw. A change
      // redraws the row into the buffer and schedules a repaint.
      if (row < 0 || row >= lines.length || text == null)
         return;

      if (lines[row] == null || text.compareTo(lines[row]) != 0) {
         lines[row] = text;
         paintLine(row);
         repaint();
      }
   }

   // add the text in lines 0 and 1 containing header data
   public String getHeaderText() {
      // Joins rows 0 and 1 with no separator.
      return new StringBuffer().append(lines[0]).append(lines[1]).toString();
   }

   // Is the line selected
   public boolean isSelected() {
      return selected;
   }

   // Get number of columns
   public int getColumns() {
      return columns;
   }
}
