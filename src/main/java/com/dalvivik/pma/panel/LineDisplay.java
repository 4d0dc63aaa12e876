package com.dalvivik.pma.panel;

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

import com.dalvivik.pma.printer.PrinterMonitor;

/**
 * Displays the current operator panel display contents using 2 lines of text in a monospaced font.
 */
public class LineDisplay extends JPanel implements Observer
{
   /**
    * Light green fill shared by the buffer, the widget background and inverted text; index 0 of
    * greyModel and index 1 of blackModel.
    */
   public static final int backgroundRgb = 0xC0FFC0;           // display background
   public static final int defaultLevel = 0;
   public static final Color backgroundColor = new Color(backgroundRgb);
   public static final Color foregroundColor = new Color(defaultLevel);
   /**
    * Two-entry palette with the background at index 0 and black at index 1, so a cleared 1-bit
    * pixel shows as background.
    */
   protected static IndexColorModel greyModel = new IndexColorModel(1, 2, new int []{backgroundRgb, defaultLevel}, 0,
         false, -1, 0);
   /**
    * Same two colours with the indices swapped; the display buffer is built on this palette.
    */
   protected static IndexColorModel blackModel = new IndexColorModel(1, 2, new int []{defaultLevel, backgroundRgb}, 0,
         false, -1, 0);
   protected OperatorPanel2 owner = null;
   /**
    * Only rows 0 and 1 start non-null; drawRow skips null rows, so rows 2 to 7 stay blank until
    * update or setRow fills them.
    */
   protected String rows[] = new String[]
      {"", "", null, null, null, null, null, null};
   protected boolean highlighted[] = new boolean[]
      {false, false, false, false, false, false, false, false};
   protected int rowValues[] = new int[]
      {0, 0, 0, 0, 0, 0, 0, 0};
   protected int rowHeight;           // character row height
   protected int textWidth;           // text width for selected 'level'
   protected int charCellWidth;       // display width per character for selected 'level'
   protected int charsPerRow;         // characters per row for the selected 'level'
   protected int baseline = 0;        // text baseline in pixels
   protected int charAdvance = 0;     // character advance in pixels
   protected Insets insets;
   int cursorRow = 0;
   int cursorColumn = 0;
   boolean cursorVisible = false;
   boolean cursorActive = false;

   protected BufferedImage buffer = null;
   private boolean suspended = false;

   /**
    * Sets bounds and clears the buffer only; insets, rowHeight and charsPerRow are set by the
    * three-argument constructor, which drawRow and computeFont rely on.
    */
   public LineDisplay(OperatorPanel2 owner, Rectangle slot)
   {
      this.owner = owner;
      setBounds(slot);
      // One bit per pixel sized to the slot; everything is drawn here first and paintComponent
      // just copies it.
      buffer = new BufferedImage(slot.width, slot.height, BufferedImage.TYPE_BYTE_BINARY, blackModel);
      redrawBuffer();
   }

   public void redrawBuffer()
   {
      Graphics g = buffer.getGraphics();
      g.setColor(backgroundColor);
      g.fillRect(0, 0, buffer.getWidth(), buffer.getHeight());
   }

   /**
    * Hook invoked for the command execution notification; does nothing here.
    */
   public void onCommand(int reference)
   {
      return;
   }

   public LineDisplay(OperatorPanel2 owner, Rectangle slot, int level)
   {
      this(owner, slot);

      SoftBevelBorder bb = new SoftBevelBorder(BevelBorder.LOWERED);

      setBorder(bb);
      insets = bb.getBorderInsets(this);

      // Two text rows share the slot height, e.g. a 40 pixel slot gives 20 pixel rows.
      rowHeight = slot.height / 2;
      textWidth = slot.width - (insets.left + insets.right);

      switch (level)
      {
         case 1: //'40' level
            charsPerRow = 40;
            break;
         case 2: //'24' level
            charsPerRow = 24;
            break;
         default: //'16' level
            charsPerRow = 16;
      }
      // Integer division, e.g. 330 pixels of text width at the '24' level gives 13 pixel cells.
      charCellWidth = textWidth / charsPerRow;
   }

   public void addNotify()
   {
      super.addNotify();
      // Font metrics need a display peer, so the font is chosen only once the component is added.
      computeFont();

      owner.onDisplayShown(this);
   }

   public void removeNotify()
   {
      super.removeNotify();
      owner.onDisplayHidden(this);
   }

   protected void computeFont()
   {
      // This is the largest font which is bold and monospaced.
      // We iterate through the sizes until one fits the row height and the available character width.
      int size = 16;
      Font font = new Font("monospaced", Font.BOLD, size);
      FontMetrics metrics = getFontMetrics(font);
      boolean computed = false;

      while (!computed && size > 1)
      {
         // Steps down one point at a time until the font is no taller than a row and a character
         // is narrower than a cell; if nothing fits it stops at one point.
         if ((metrics.getHeight() > rowHeight) || (metrics.charWidth('A') >= charCellWidth))
         {
            font = new Font("monospaced", Font.BOLD, --size);
            metrics = getFontMetrics(font);
         }
         else
         {
            computed = true;
         }
      }
      // Puts the baseline so descenders end at the bottom of the row.
      baseline = rowHeight - metrics.getDescent();
      charAdvance = metrics.charWidth('A');
      setFont(font);

      setBackground(backgroundColor);
   }

   public void setCursorVisible(boolean enabled)
   {
      cursorVisible = enabled;
      drawRow(cursorRow);
   }

   /**
    * Sets text cursor enable and position in the display.
    * 
    * @param cursorPos -1 for cursor off; else cursor position.
    */
   public void setCursor(int cursorPos)
   {
      // Turning the cursor off only repaints; the cursor cell already drawn in the buffer stays
      // until its row is drawn again.
      if (cursorPos == -1)
      {
         cursorActive = false;
         cursorVisible = false;
         if (!suspended)
         {
            repaint();
         }
      }
      else
      {
         // Positions are encoded with 64 columns per row, e.g. 70 means row 1, column 6.
         cursorRow = cursorPos / 64;
         cursorColumn = cursorPos % 64;
         cursorActive = true;
      }
   }

   /**
    * Gets the current text cursor position. Only valid when the cursor is enabled.
    */
   public int getCursorPosition()
   {
      int pos = -1;
      if (cursorActive)
      {
         pos = (cursorRow * 64) + cursorColumn;
      }
      return pos;
   }

   protected void drawRow(int row)
   {
      String text = rows[row];

      if (text == null)
      {
         return;
      }
      // Text longer than the row is clipped to charsPerRow characters.
      if (text.length() > charsPerRow)
      {
         text = text.substring(0, charsPerRow);
      }
      Graphics g = buffer.getGraphics();
      // Each row after the first is moved up by 2 pixels, so rows overlap slightly.
      int y = (row * (rowHeight - 2)) + insets.top;

      // Highlighted rows are drawn inverted and never show the cursor.
      if (highlighted[row])
      {
         g.setColor(foregroundColor);
         g.fillRect(insets.left, y, textWidth, rowHeight);
         g.setColor(backgroundColor);
         g.drawString(text, insets.left, y + baseline);
      }
      else
      {
         g.setColor(backgroundColor);
         g.fillRect(insets.left, y, textWidth, rowHeight);

         g.setColor(foregroundColor);
         g.drawString(text, insets.left, y + baseline);

         if ((row == cursorRow) && (cursorVisible == true))
         {
            int x = insets.left + (cursorColumn * charAdvance);
            // A cursor past the end of the row text blinks over a blank.
            String cursorText = (cursorColumn < rows[cursorRow].length())
               ? rows[cursorRow].substring(cursorColumn, cursorColumn + 1) : " ";
            g.setColor(foregroundColor);
            g.fillRect(x, y, charAdvance, rowHeight);
            g.setColor(backgroundColor);
            g.drawString(cursorText, x, y + baseline);
         }
      }
   }

   public void paintComponent(Graphics g)
   {
      g.drawImage(buffer, 0, 0, null);
   }

   public void update(Observable target, Object command)
   {
      if (command instanceof Integer)
      {
         int index = ((Integer)command).intValue();
         // Indexes outside the eight row slots are ignored.
         if ((index < 0) || (index >= rows.length))
         {
            return;
         }
         String row = ((PrinterMonitor)target).getSlot(index);
         rows[index] = row;
         // The highlight flag for the row comes from the monitor's duplex field.
         highlighted[index] = ((PrinterMonitor)target).duplex;
         rowValues[index] = ((PrinterMonitor)target).slotPages[index];
         drawRow(index);
      }
      else if (command instanceof Long)
      {
         switch (((Long)command).intValue())
         {
            case 0: // suspend repainting
               suspended = true;
               break;
            case 1: // resume repainting
               suspended = false;
               repaint();
               break;
            case 2: // clear the buffer
               redrawBuffer();
               break;
            case 4: // execute the current command
               onCommand(((PrinterMonitor)target).getCurrentPage());
               break;
            default:
               break;
         }
      }
   }

   public void setRow(int row, String text)
   {
      if ((row < 0) || (row >= rows.length) || text == null)
      {
         return;
      }
      // Redraws only when the text changes or the current row is still null.
      if ((rows[row] == null) || (text.compareTo(rows[row]) != 0))
      {
         rows[row] = text;
         drawRow(row);
      }
   }

   public String getDisplayText()
   {
      // Only the first two rows are returned, joined with no separator.
      return new StringBuffer().append(rows[0]).append(rows[1]).toString();
   }

   public boolean isCursorActive()
   {
      return cursorActive;
   }

   public int getCharsPerRow()
   {
      return charsPerRow;
   }

}
