package com.dalvivik.pma.panel;

import com.dalvivik.pma.components.PrinterMonitor;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;
import java.util.Observable;
import java.util.Observer;

import javax.swing.JPanel;
import javax.swing.border.SoftBevelBorder;

/**
 * Two-line text display that mirrors the panel model; rows are 0 and 1 and each line is clipped to
 * the column count chosen by the style.
 */
public class TextDisplay extends JPanel implements Observer {

   static final Color bgColor = new Color(0xC0FFC0);
   
   AbstractPanel host = null;
   String[] lines = { "", "" };
   int cursorRow = 0;
   int cursorCol = 0;
   int rowHeight;
   int usableWidth;
   int charsPerLine;
   private int columns;
   int baseline = 0;
   int charWidth = 0;
   Insets insets;
   boolean cursorVisible = false;
   boolean cursorActive = false;
   
   public TextDisplay(AbstractPanel host, Rectangle bounds, int style) {
      this.host = host;
      setBounds(bounds);

      SoftBevelBorder border = new SoftBevelBorder(SoftBevelBorder.LOWERED);
      setBorder(border);
      insets = border.getBorderInsets(this);
      // Each of the two rows gets half the component height, so a 40-pixel-high display gives
      // 20-pixel rows.
      rowHeight = bounds.height / 2;
      usableWidth = bounds.width - (insets.left + insets.right);
      // the style selects the number of text columns
      switch (style) {
      case 0:
         columns = 16;
         break;
      case 1:
         columns = 40;
         break;
      case 2:
         columns = 24;
         break;
      default:
         columns = 16;
      }
      // Pixels available per character cell, e.g. 200 usable pixels over 16 columns gives 12;
      // fitFont shrinks the font until a glyph is narrower than this.
      charsPerLine = usableWidth / columns;
   }

   public void addNotify() {
      super.addNotify();
      fitFont();
      host.onIndicatorChanged(this);
   }

   public void removeNotify() {
      super.removeNotify();
      host.onIndicatorSet(this);
   }

   /**
    * Decide on a font and fit it to the display
    */
   void fitFont() {
      int fontSize = 16;
      Font font = new Font("monospaced", Font.BOLD, fontSize);
      FontMetrics metrics = getFontMetrics(font);

      boolean aligned = false;
      // Steps the size down one point at a time from 16 until a glyph fits both the row height and
      // the cell width; there is no lower bound, so a very small display keeps shrinking the font.
      while (!aligned) {

         if (metrics.getHeight() <= rowHeight
               && metrics.charWidth('A') < charsPerLine) {
            aligned = true;
         } else {
            font = new Font("monospaced", Font.BOLD, --fontSize);
            metrics = getFontMetrics(font);
         }
      }

      // Baseline sits one descent above the bottom of the row so descenders stay inside it.
      baseline = rowHeight - metrics.getDescent();
      charWidth = metrics.charWidth('A');
      setFont(font);
      setBackground(bgColor);
   }

   public void setCursorVisible(boolean visible) {
      cursorVisible = visible;
      repaint();
   }

   public void setCursor(int pos) {
      // a pos of -1 means hide the cursor
   
      if (pos == -1){
         // Only the hide path repaints; a new position shows on the next repaint, such as one from
         // setCursorVisible.
         cursorActive = false;             
         cursorVisible = false;
         repaint();
      }
      else{
         // Positions pack the row into the high part and the column into the low six bits, so 0x45
         // is row 1, column 5; getCursorPosition reverses this.
         cursorRow = pos / 0x40;
         cursorCol = pos % 0x40;
         cursorActive = true;
      }
   }
   
   public int getCursorPosition(){
      int pos = -1;
      if (cursorActive){
         pos = (cursorRow * 0x40) + cursorCol;
      }
      return pos;
   }

   /*
    * Renders an argument string on the display at the appropriate line
    * position.
    * @param g - graphic context
    * @param text - line of text to render
    * @param row - indices into the lines array allowed are only 0 or 1
    */
   private void drawLine(Graphics g, String text, int row) {
      // Row 1 starts two pixels above the halfway point, pulling the second line up slightly.
      int y = (row * (rowHeight - 2));
      
      g.setColor(Color.black);
      // the component keeps track of its display lines in its internal array
      lines[row] = text;
      // Draw the string such that it starts the plotting at <insets.left>
      // so that there will always be a left and right border and doesn't
      // go over max allowed number of text columns.
      if (text.length() > columns){
         g.drawString(text.substring(0,columns), insets.left, y + baseline);
      }
      else{
         g.drawString(text, insets.left, y + baseline);         
      }
      
      // only draw the cursor on the appropriate target row
      if (row == cursorRow && cursorVisible) {
         int x = insets.left + (cursorCol * charWidth);
         //invert the character at the current cursor position (a blank past the end of the text)
         String ucChar = cursorCol < lines[cursorRow].length()
               ? lines[cursorRow].substring(cursorCol, cursorCol + 1) : " ";
         g.setColor(Color.black);
         g.fillRect(x, y, charWidth, y + rowHeight);
         g.setColor(bgColor);
         g.drawString(ucChar, x, y + baseline);
      }
   }

   /*
    * Overrides the paintComponent to paint a light green background
    * and draw the 2 pieces of text on it.
    */   
   public void paintComponent(Graphics g) {
      g.setColor(bgColor);
      g.fillRect(0, 0, this.getWidth(), this.getHeight());
      
      drawLine(g, lines[0], 0);
      drawLine(g, lines[1], 1);
   }

   /*
    * Observer interface implementation.
    * The lines of text are updated only when they change, with the text
    * taken from the PanelModel.
    */
   public void update(Observable model, Object row) {

      // The model passes the changed row number as the notification argument; anything not an
      // Integer fails the cast.
      int r = ((Integer) row).intValue();
      // TODO - what to do if relay row is outside 0..1 ?
      if (r < 0) return;
      // ask the model for the new string of text (row update) 
      String s = ((PrinterMonitor) model).getMessage(r);
      // if the new string content differs from the current display content
      // then force a display repaint operation
      if (s.compareTo(lines[r]) != 0) {
         lines[r] = s;
         repaint();
      }
   }

   /*
    * If the specified row (<row>) is a valid one and the argument string
    * differs from the stored line, stores it and repaints the display.
    */
   public void setLine(int row, String s){
      // Only negative rows are rejected; rows above 1 index past the two-element array.
      if (row < 0) return;
      
      if (s.compareTo(lines[row]) != 0) {
         lines[row] = s;
         repaint();
      }
   }
   
   /*
    * Concatenates the 2 line buffers of the pseudo screen.
    */
   public String getText() {
      StringBuffer buf = new StringBuffer();
      buf.append(lines[0]);
      buf.append(lines[1]);
      return buf.toString();
   }
   
   public boolean isCursorActive(){
      return cursorActive;
   }
   
   public int getColumns() {
      return columns;
   }
}
