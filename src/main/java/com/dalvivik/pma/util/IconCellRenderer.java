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

/**
 * Cell renderer that displays the icon if one exists, and handles non-printable
 * characters.
 */
public class IconCellRenderer
    extends DefaultListCellRenderer {
  /** attribute to hold the font-dependent metrics **/
  FontMetrics metrics = getFontMetrics(getFont());

  /**
   * Extend the superclass method so that the value may be displayed using an Icon.
   *
   * @param list JList
   * @param value Object
   * @param index int
   * @param isSelected boolean
   * @param cellHasFocus boolean
   * @return Component
   */
  @Override
  public Component getListCellRendererComponent(JList list, Object value,
                                                int index, boolean isSelected,
                                                boolean cellHasFocus) {
    // The superclass sets the text and the colors first; only the icon is replaced afterwards.
    super.getListCellRendererComponent(list, value, index, isSelected,
                                       cellHasFocus);

    // handle icon here
    if (value instanceof IconSource) {
      setIcon( ( (IconSource) value).getIcon());
    }
    else {
      setIcon(null);
    }
    return this;
  }

  /**
   * Paints the icon and the text, showing control characters by name in red.
   *
   * @param g Graphics
   */
  @Override
  public void paintComponent(Graphics g) {
    // Pull out the characters to display.
    char[] characters = getText().toCharArray();

    // The font height is used as the baseline, which puts the text a little lower than the font
    // ascent would.
    int baseLine = metrics.getHeight();
    int xpos = 2; // add a small margin
    Rectangle bounds = g.getClipBounds();
    Color foreground = getForeground();
    g.setColor(getBackground());

    // The whole clip area is cleared, since this replaces the superclass painting.
    g.fillRect(bounds.x, bounds.y, bounds.width, bounds.height);

    Icon ic = getIcon();

    if (ic != null) {
      ic.paintIcon(this, g, xpos, 0);
      xpos+=ic.getIconWidth();
    }

    // stop drawing once the text passes the clip width
    for (int i = 0; i < characters.length && xpos < bounds.width; i++) {
      // Characters below a space (0 to 31) are drawn by name in red. This relies on
      // ControlCharNames.names having at least 32 entries.
      if (characters[i] < ' ') {
        g.setColor(Color.red);
        g.drawString(ControlCharNames.names[characters[i]], xpos, baseLine);

        xpos += metrics.stringWidth(ControlCharNames.names[characters[i]]);

      }
      else {
        g.setColor(foreground);
        g.drawChars(characters, i, 1, xpos, baseLine);
        xpos += metrics.charWidth(characters[i]);
      }
    }
  }
}
