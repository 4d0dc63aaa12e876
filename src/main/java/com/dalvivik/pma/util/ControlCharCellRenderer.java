/*
 * Renders list cells with the default renderer's setup for colors, text and selection, but paints
 * the text itself one character at a time. Characters below 32 are drawn in red as their entry in
 * ControlCharNames.names, and all other characters are drawn in the normal foreground. Items that
 * implement IconSource get their icon painted before the text.
 */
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

/** Renders a list of strings, showing names for embedded control characters. */
public class ControlCharCellRenderer extends DefaultListCellRenderer{
  /**
   * Measured once from the font the component has when it is built; a later font change does not
   * update these metrics.
   */
  FontMetrics metrics = getFontMetrics(getFont());

  public Component getListCellRendererComponent (
    JList list,
    Object value,
    int index,
    boolean isSelected,
    boolean cellHasFocus
  ){
    super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
    // The icon is reset for every cell because the same component draws all of them.
    if(value instanceof IconSource) setIcon( ((IconSource)value).getIcon() );
    else setIcon(null);
    return this;
  }

  public void paintComponent(Graphics g){
    char [] chars = getText().toCharArray();
    int height = metrics.getHeight();
    int textStartPos = 2;
    Rectangle r = g.getClipBounds();
    Color normalColor = getForeground();
    g.setColor(getBackground());
    // Fills the clip area first, since nothing below paints the background.
    g.fillRect(r.x, r.y, r.width, r.height);
    Icon icon = getIcon();
    if( icon!=null ){
      icon.paintIcon(this, g, textStartPos, 0);
      textStartPos += icon.getIconWidth();
    }
    // Drawing stops once the x position reaches the clip width, so long text is cut off at the
    // cell edge; the baseline sits at the font height.
    for( int i=0; i<chars.length && textStartPos < r.width; i++ ){
      if(chars[i]<32){
        g.setColor(Color.red);
        // The names array is indexed directly by the character code, 0 to 31.
        g.drawString(ControlCharNames.names[chars[i]], textStartPos,height);
        textStartPos +=metrics.stringWidth(ControlCharNames.names[chars[i]]);
      }
      else{
        g.setColor(normalColor);
        g.drawChars(chars, i, 1, textStartPos, height);
        textStartPos += metrics.charWidth(chars[i]);
      }
    }
  }
}
