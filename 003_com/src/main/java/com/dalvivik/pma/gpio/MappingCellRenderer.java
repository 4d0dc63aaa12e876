package com.dalvivik.pma.gpio;

import com.dalvivik.pma.components.ControlCharNames;

import java.awt.Color;
import java.awt.Component;
import java.awt.FontMetrics;
import java.awt.Graphics;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * MappingCellRenderer draws mappings as table cells.
 * There are 4 columns:
 *  0. Mapping name
 *  1. Event name
 *  2. Action name
 *  3. Action with its parameters
 */

public class MappingCellRenderer extends DefaultTableCellRenderer {

  protected Mapping mapping = null;
  private char[] chars = null;
  private boolean selected = false;

  /**
   * This is only a starting value; paintComponent fetches the metrics again for the current font.
   */
  FontMetrics fontMetrics = getFontMetrics(getFont());
  private int column = 0;

  private Color invalidColor = Color.red;
  private Color foregroundColor = Color.black;
  private Color background = getBackground();

  private Color selectionBackground = Color.black;
  private Color selectionForeground = Color.white;

  /**
   * Returns the renderer.
   * @param table JTable
   * @param value Object
   * @param isSelected boolean
   * @param cellHasFocus boolean
   * @param row int
   * @param column int
   * @return Component
   */
  public Component getTableCellRendererComponent(JTable table,
                                                 Object value,
                                                 boolean isSelected,
                                                 boolean cellHasFocus, int row,
                                                 int column) {
    // Selection colours are read on every call so the cell follows the table's current look.
    selectionBackground = table.getSelectionBackground();
    selectionForeground = table.getSelectionForeground();

    if (value instanceof Mapping) {
      mapping = (Mapping)value;
      this.column = column;
      selected = isSelected;
    }
    else {
      // A value that is not a Mapping is drawn as an empty mapping. The column and selected state
      // keep whatever the last Mapping set.
      mapping = new Mapping();
    }

    return super.getTableCellRendererComponent(table, value, isSelected,
                                               cellHasFocus, row, column);

  }

  /**
   * Paints the cell for the current column.
   * @param g Graphics
   */
  protected void paintComponent(Graphics g) {
    // The cell text is drawn here by hand, one column at a time. This is what lets column 3 mix
    // colours within a single cell.
    if (mapping != null) {
      if (selected) {
        background = selectionBackground;
        invalidColor = selectionForeground;
        foregroundColor = selectionForeground;
      }
      else {
        background = getBackground();
        foregroundColor = Color.black;
        invalidColor = Color.red;
      }
      g.setColor(background);
      g.fillRect(0, 0, getWidth(), getHeight());

      fontMetrics = getFontMetrics(getFont());
      g.setColor(foregroundColor);

      // The 2-pixel inset keeps text off the cell edge. Using the ascent as y puts the top of the
      // glyphs at the top of the cell.
      int x = 2;
      int y = fontMetrics.getAscent();

      switch (column) {
        case 0: //name
          g.drawString(mapping.getName(), x, y);
          break;

        case 1: //event
          g.drawString(mapping.getGpioEvent().getDescription3(), x, y);
          break;

        case 2: //action
          g.drawString(mapping.getGpioAction().getDisplayName(), x, y);
          break;

        case 3: //full action (with parameters)
          paintAction(g);
          break;

        default:

      }
    }
  }

  /**
   * Type 768 draws the reply bytes one at a time. Bytes 0x20..0x7f use the foreground colour;
   * control codes below 0x20 show their ControlCharNames entry and other bytes show "." in
   * invalidColor. Drawing of bytes stops once x reaches the cell width, then " -> " and the
   * interface name follow.
   */
  private void paintAction(Graphics g) {
    int w = getWidth();
    int h = getHeight();
    int x = 2;
    int y = fontMetrics.getAscent();

    GpioEvent ga = mapping.getGpioAction();
    switch (ga.getType()) {
      case 768: ///send reply to host
        byte[] bytes = ga.replyBytes;
        int pos = 0;
        char c;
        String s = "";
        while (bytes != null && pos < bytes.length && x < w) {
          // Masking with 0xff turns the signed byte into 0..255. Without it, bytes 0x80..0xff
          // would give negative chars.
          c = (char)(bytes[pos++] & 0xff);
          if (c >= 0x20 && c <= 0x7f) { ///valid
            s = "" + c;
            g.setColor(foregroundColor);
            g.drawString(s, x, y);
            x += fontMetrics.stringWidth(s);
          }
          else { ///invalid, red font
            s = c < 0x20 ? ControlCharNames.NAMES[c] : "."; ///substitute control code with its name
            g.setColor(invalidColor);
            g.drawString(s, x, y);
            x += fontMetrics.stringWidth(s);
          }
        }
        s = " -> ";
        g.setColor(Color.blue);
        g.drawString(s, x, y);
        g.setColor(foregroundColor);
        x += fontMetrics.stringWidth(s);
        s = GpioItem.INTERFACE_NAMES[ga.interfaceId] + " interface.";
        g.drawString(s, x, y);
        break;

      default:
        g.setColor(foregroundColor);
        g.drawString(ga.getDescription2(), x, y);
        break;
    }
  }
}
