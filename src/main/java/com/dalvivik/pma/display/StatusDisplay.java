/*
 * Shows two lines of printer status text in a green-tinted, lowered-bevel panel and can draw a
 * block cursor over one character. It observes the panel's status object from addNotify until
 * removeNotify. Each notification carries a line index, and the display repaints only when that
 * line's text has changed. The bold monospaced font is chosen once, in addNotify, to fit half the
 * panel's height and a 16- or 40-column character cell.
 */
package com.dalvivik.pma.display;

import com.dalvivik.pma.components.PrinterMonitor;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.Observable;
import java.util.Observer;

import javax.swing.JPanel;
import javax.swing.border.SoftBevelBorder;

class StatusDisplay extends JPanel implements Observer {
   final static int BACKGROUND_COLOR = 0xc0ffc0;
   final static int FLAG_MAX = 2;
   PanelFrame panel = null;
   String lines[] = {"", ""};
   int cursorRow = 0;
   int cursorColumn = 0;
   int lineHeight;
   int textWidth;
   int charWidth;
   int baseline = 0;
   int charCellWidth = 0;
   boolean cursorOn = false;
//----------------------------------------------------------------------------------
   public StatusDisplay(PanelFrame panel, Rectangle bounds, int width) {
      super();
      this.panel = panel;
      lineHeight = bounds.height / 2;
      textWidth = bounds.width - 4;
      // A width of 0 means a 16-column display and any other value means 40 columns. For example,
      // a bounds width of 324 gives textWidth 320 and a 20-pixel cell for 16 columns.
      charWidth = (width == 0) ? textWidth / 16 : textWidth / 40;
      setBounds(bounds);
      setBorder(new SoftBevelBorder(SoftBevelBorder.LOWERED));
   }
//-------------------------------------------------------------------------------------
   public void addNotify() {
      super.addNotify();
      fitFont();
      panel.getStatus().addObserver(this);
   }
//-------------------------------------------------------------------------------------
   public void removeNotify() {
      super.removeNotify();
      panel.getStatus().deleteObserver(this);
   }
//-------------------------------------------------------------------------------------
   void fitFont() {
      Font ft;
      int size = 16;
      ft = new Font("monospaced", Font.BOLD, size);
      FontMetrics fm = getFontMetrics(ft);
      boolean fit = false;
      while (!fit && size > 1) {
         // Shrinks the bold font one point at a time from 16 until it fits both the line height
         // and the character cell, or reaches one point.
         if (fm.getHeight() > lineHeight || fm.charWidth('A') >= charWidth) {
            ft = new Font("monospaced", Font.BOLD, --size);
            fm = getFontMetrics(ft);
         }
         else
            fit = true;
      }
      // The baseline sits one descent above the bottom of a line, so descenders stay inside it.
      baseline = lineHeight - fm.getDescent();
      charCellWidth = fm.charWidth('A');
      setFont(ft);
      setBackground(new Color(BACKGROUND_COLOR));
   }
//-------------------------------------------------------------------------------------
   public void setCursorVisible(boolean visible) {
      cursorOn = visible;
      repaint();
   }
//-------------------------------------------------------------------------------------
   public void setCursor(int position) {
      if (position == -1)
         cursorOn = false;
      else {
         // Positions are encoded as row times 64 plus column, so 70 gives row 1, column 6. A value
         // of -1 hides the cursor, while any other value moves it without showing it.
         cursorRow = position / 64;
         cursorColumn = position % 64;
      }
   }
//-------------------------------------------------------------------------------------
   private void drawLine(Graphics g, String text, int line) {
      int top = line * lineHeight;
      g.setColor(new Color(BACKGROUND_COLOR));
      g.fillRect(0, top, textWidth + 4, top + lineHeight);
      g.setColor(Color.black);
      lines[line] = text;
      g.drawString(text, 2, top + baseline);
      // The cursor cell is drawn inverted: a black block with the character under it, or a space
      // past the line's end, in the background colour.
      if (line == cursorRow && cursorOn) {
         int left = 2 + (cursorColumn * charCellWidth);
         String ch = (cursorColumn < lines[cursorRow].length())
            ? lines[cursorRow].substring(cursorColumn, cursorColumn + 1) : " ";
         g.setColor(Color.black);
         g.fillRect(left, top, charCellWidth, top + lineHeight);
         g.setColor(new Color(BACKGROUND_COLOR));
         g.drawString(ch, left, top + baseline);
      }
   }
//-------------------------------------------------------------------------------------
   public void paintComponent(Graphics g) {
      drawLine(g, lines[0], 0);
      drawLine(g, lines[1], 1);
   }
//------------------------------------------------------------------------------
   public void update(Observable p, Object a) {
      int line;
      // Negative indexes are ignored.
      line = (Integer)a;
      if (line < 0)
         return;
      String text = ((PrinterMonitor)p).getMessage(line);
      // Comparing first avoids a repaint for notifications that repeat the current text.
      if (text.compareTo(lines[line]) != 0) {
         lines[line] = text;
         repaint();
      }
   }
}
