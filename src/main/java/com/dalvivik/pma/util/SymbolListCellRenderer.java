package com.dalvivik.pma.util;

import com.dalvivik.pma.components.ControlCharNames;

import java.awt.Color;
import java.awt.Component;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.JList;

public class SymbolListCellRenderer extends DefaultListCellRenderer {

  /**
   * Metrics are taken once from the font at construction, so a later font change leaves widths and
   * heights out of step.
   */
  FontMetrics metrics = getFontMetrics(getFont());  

  /*
   * Return a rendering component for each cell
   * @return Component
   * @param JList list
   * @param Object value
   * @param int index
   * @param boolean isSelected
   * @param boolean hasFocus
   */
  public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean hasFocus) {
    // Super sets text, colours and font; only the icon is replaced here.
    super.getListCellRendererComponent(list, value, index, isSelected, hasFocus);
    if (value instanceof Entity) {
      setIcon(((Entity)value).getIcon());
    } else setIcon(null);
    return this;
  } // getListCellRendererComponent



  public void  paintComponent (Graphics g) {
    char[] chars = getText().toCharArray();
    int x = 2;
    // Uses the full line height as the baseline y, which puts the text slightly lower than ascent
    // alone would.
    int ascent = metrics.getHeight();

    Rectangle clip = g.getClipBounds();
    Color current = getForeground();
    g.setColor(getBackground());
    g.fillRect(clip.x, clip.y, clip.width, clip.height);

    Icon figure = getIcon();
    if (figure != null) {
      figure.paintIcon(this, g, x, 0);
      x += figure.getIconWidth();
    } //end if

    // Stops once x passes the right edge of the clip, so characters beyond the visible area are not measured
    // or drawn.
    for (int i=0; (i < chars.length && x < clip.x + clip.width); i++) {
      if (chars[i] < 32) { 
        // draw non-printable characters as red labels, using g.drawString
        g.setColor(Color.red);
        // Control characters 0 to 31 index the names table, so it must hold at least 32 entries.
        g.drawString(ControlCharNames.names[(int)chars[i]], x, ascent);
        int displayWidth = metrics.stringWidth(ControlCharNames.names[(int)chars[i]]);
        x += displayWidth;
      } else {
        // draw printable characters
        g.setColor(current);
        g.drawChars(chars, i, 1, x, ascent);
        x += metrics.charWidth(chars[i]);
      } // end if
    } // end for

  } // end paintComponent

} // SymbolListCellRenderer
