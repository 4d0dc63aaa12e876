/*
 * Draws ControlSequence table cells by hand instead of as plain text.
 * getTableCellRendererComponent records the sequence, column and selection state in fields, and
 * paintComponent uses them later to pick colours and a drawing routine. Column 1 shows input
 * characters with pattern boxes, column 2 shows the mode description, and column 3 shows output
 * characters with marker and protocol boxes. Every colour field is reassigned on each paint, so
 * one cell's colours never carry over to the next cell.
 */
package com.dalvivik.pma.cst;

import com.dalvivik.pma.components.ControlCharNames;

import java.awt.Color;
import java.awt.Component;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.SystemColor;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class DataCellRenderer
    extends DefaultTableCellRenderer {
  protected ControlSequence content = null;
  private char[] chars = null;
  private boolean selected = false;
  FontMetrics metrics = getFontMetrics(getFont());
  private int mode = 0;
  private int lastIndex = -1;
  private Color errorColor = Color.red;
  private Color textColor = Color.black;
  private Color background = getBackground();
  private Color patternBackground = CstUtil.patternBackground;
  private Color hintColor = errorColor;
  private Color protocolBackground = CstUtil.protocolBackground;
  private Color protocolText = errorColor;
  private Color selectionBackground = Color.black;
  private Color selectionForeground = Color.white;
  private Color dotColor = Color.blue;

  /**
   * The column index becomes the drawing mode, and the selection state is stored for
   * paintComponent to use. Both are only updated when the value is a ControlSequence.
   */
  public Component getTableCellRendererComponent(JTable table, Object value,
                                                 boolean isSelected, boolean
                                                 hasFocus, int row, int column) {

    selectionBackground = table.getSelectionBackground();
    selectionForeground = table.getSelectionForeground();

    if (value instanceof ControlSequence) {
      content = (ControlSequence) value;
      mode = column;
      selected = isSelected;
    }
    else {
      // Any other value gets a freshly constructed sequence, so paintComponent gets a non-null
      // content from this path.
      content = new ControlSequence();
    }
    return super.getTableCellRendererComponent(table, value, isSelected,
                                               hasFocus, row, column);
  }

  /**
   * Fills the background and then draws according to mode, replacing the text painting of the
   * superclass.
   */
  protected void paintComponent(Graphics g) {

    if (content == null) {
      return;
    }

    boolean invalid = content.isInvalid();
    boolean changed = content.isSameAsInput();

    // A cell is highlighted when it is invalid or when isSameAsInput returns true.
    boolean highlight = invalid || changed;

    // A selected cell takes the table's selection colours, darkened when highlighted. All
    // foreground roles use the selection foreground.
    if (selected) {
      background = highlight ? selectionBackground.darker() :
          selectionBackground;
      patternBackground = protocolBackground = background;
      hintColor = protocolText = selectionForeground;
      errorColor = selectionForeground;
      textColor = selectionForeground;
      dotColor = selectionForeground;
    }
    else {
      if (content.isEnabled()) {
        // Invalid takes priority over changed, so a cell that is both gets the red background.
        // When highlighted, the boxes share the background and the text turns black so it stays
        // readable.
        background = (invalid) ?
            Color.red.brighter() :
            (changed) ?
            Color.yellow.brighter() : getBackground();

        textColor = Color.black;
        errorColor = (highlight) ? textColor : Color.red;
        protocolBackground = (highlight) ? background : CstUtil.protocolBackground;
        protocolText = (highlight) ? textColor : Color.black;
        patternBackground = (highlight) ? background : CstUtil.patternBackground;
        hintColor = (highlight) ? textColor : Color.black;
        dotColor = (highlight) ? textColor : Color.blue;

      }
      else {
        background = getBackground();
        patternBackground = protocolBackground = background;
        hintColor = protocolText = SystemColor.inactiveCaption;
        errorColor = SystemColor.inactiveCaption;
        textColor = SystemColor.inactiveCaption;
        dotColor = SystemColor.inactiveCaption;
      }
    }

    g.setColor(background);
    g.fillRect(0, 0, getWidth(), getHeight());

    // Metrics are refreshed on each paint because the font may have changed since construction.
    metrics = getFontMetrics(getFont());

    // Columns other than 1, 2 and 3 paint only the background.
    switch (mode) {
      case 2:
        g.setColor(textColor);
        g.drawString(content.getModeDescription(), 0, metrics.getAscent());
        break;
      case 1:
        chars = content.getInputChars(true);
        paintPatterns(g);
        break;
      case 3:
        lastIndex = -1;
        chars = content.getOutputChars(true, true);
        paintProtocols(g);
        break;
      default:
        break;
    }
  }

  /**
   * Draws characters left to right and stops once x passes the cell width, so characters that do
   * not fit are dropped.
   */
  private void paintPatterns(Graphics g) {

    int w = getWidth();
    int h = getHeight();
    int x = 2;
    int y = metrics.getAscent();

    Pattern pattern;
    String label = "";
    int clen, upper, lower;
    char l, packed;
    int index = 0;
    // The blue dot is drawn after the character at position startIndex - 1, because index is
    // incremented before the comparison. A startIndex of 0 or less never matches.
    int startIndex = content.findStartIndex();
    content.isEnabled();

    while (index < chars.length && x < w) {
      // high byte carries marker flags, low byte the character itself
      packed = chars[index++];
      // For example, packed 0x0341 gives upper 3 and lower 0x41 ('A').
      upper = (packed & 0xFF00) >> 8;
      lower = (packed & 0xFF);
      l = (char) lower;
      // A marker is drawn as a boxed pattern label. The box starts 2 px right of x and is clen + 4
      // wide, and x then advances by clen + 8. With clen 20, the box spans x+2 to x+26 and the
      // next x is x+28.
      if (CstUtil.isMarker(packed, 0, content.getMode())) {

        Color fg = hintColor;

        pattern = CstManager.findPattern(l);
        label = (pattern == null) ? "Pattern Not Found!" : pattern.getText();
        clen = metrics.charsWidth(label.toCharArray(), 0, label.length());
        g.setColor(patternBackground);
        g.fillRect(x + 2, 1, clen + 4, h - 3);
        g.setColor( (pattern == null) ? errorColor : fg);
        g.drawRect(x + 2, 1, clen + 4, h - 3);
        g.drawString(label, x + 4, y);
        x += clen + 8;
      }
      else {
        // Printable codes from 32 to 127 are drawn as themselves.
        if (lower >= 32 && lower <= 127) {
          label = "" + l;
          g.setColor(textColor);
          g.drawString(label, x, y);
          x += metrics.stringWidth(label);
        }
        else {
          // Codes below 32 are shown by their ControlCharNames entry, and codes from 128 to 255
          // are shown as ".". For example, 9 gives NAMES[9] and 200 gives ".".
          label = (lower < 32) ? ControlCharNames.NAMES[lower] : ".";
          g.setColor(errorColor);
          g.drawString(label, x, y);
          x += metrics.stringWidth(label);
        }
      }

      if (index == startIndex) {
        int mid = getHeight() / 2;
        g.setColor(dotColor);
        g.fillOval(x + 2, mid - 3, 6, 6);
        x += 10;
      }
    }
  }

  /**
   * Same layout as paintPatterns, but markers show a number and no start dot is drawn.
   */
  private void paintProtocols(Graphics g) {

    int w = getWidth();
    int h = getHeight();
    int x = 2;
    int y = metrics.getAscent();

    short cstMode = content.getMode();
    content.isEnabled();
    PortConfig config;
    String label = "";
    int clen, upper, lower;
    char l, packed;
    int index = 0;

    while (index < chars.length && x < w) {
      packed = chars[index++];
      upper = (packed & 0xFF00) >> 8;
      lower = (packed & 0xFF);
      l = (char) lower;
      if (CstUtil.isMarker(packed, 1, cstMode)) {
        // The box shows the low nibble of the high byte. For example, a marker packed as 0x0341 is
        // labelled "3".
        label = "" + (upper & 0xF);
        clen = metrics.charsWidth(label.toCharArray(), 0, label.length());
        g.setColor(patternBackground);
        g.fillRect(x + 2, 1, clen + 4, h - 3);
        g.setColor(hintColor);
        g.drawRect(x + 2, 1, clen + 4, h - 3);
        g.drawString(label, x + 4, y);
        x += clen + 8;
      }
      else {
        // In mode 10, a set top bit means the low byte is a protocol number. The protocol's name
        // is drawn boxed, and continue skips drawing the raw character.
        if (cstMode == 10 && (packed & 0x8000) > 0) {
          config = CstManager.findProtocol(packed & 0x00FF);
          label = (config == null) ?
              "Protocol Not Found!" : config.toString();
          clen = metrics.charsWidth(label.toCharArray(), 0, label.length());
          g.setColor(protocolBackground);
          g.fillRect(x + 2, 1, clen + 4, h - 3);
          g.setColor( (config == null) ? errorColor : protocolText);
          g.drawRect(x + 2, 1, clen + 4, h - 3);
          g.drawString(label, x + 4, y);
          x += clen + 8;
          continue;
        }
        if (lower >= 32 && lower <= 127) {
          label = "" + l;
          g.setColor(textColor);
          g.drawString(label, x, y);
          x += metrics.stringWidth(label);
        }
        else {
          label = (lower < 32) ? ControlCharNames.NAMES[lower] : ".";
          g.setColor(errorColor);
          g.drawString(label, x, y);
          x += metrics.stringWidth(label);
        }
      }
    }
  }
}
