/*
 * Draws GPIO mapping rows in a table. The renderer stores each cell's mapping, column and
 * selection, then paints the name, event or action itself rather than the label text. Boolean
 * cells use one shared check box. Flag bits on the mapping choose warning colours. Info strings
 * are drawn character by character, so control codes, high codes and delimiter markers each get
 * their own glyphs and colours.
 */
package com.dalvivik.pma.gpio;

import java.awt.Color;
import java.awt.Component;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.SystemColor;

import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

import com.dalvivik.pma.components.ControlCharNames;
import com.dalvivik.pma.util.NamedEntity;

/**
 * <p>Title: GpioCellRenderer</p>
 * <p>Description: GpioCellRenderer renders Gpio mappings
 * as table cells</p>
 */
public class GpioCellRenderer extends DefaultTableCellRenderer
{
  private Mapping mapping = null;
  private boolean selected = false;
  private FontMetrics metrics = getFontMetrics(getFont());
  private int column = 0;
  private JCheckBox checkBox = new JCheckBox();
  private boolean flagged = false;
  private boolean firstFlag = false;
  private boolean secondFlag = false;
  private Color errorColor = Color.red;
  private Color foreground = Color.black;
  private Color background = getBackground();
  private Color selectionBackgroundColor = Color.black;
  private Color selectionForegroundColor = Color.white;
  private Color lightRed = new Color(1, 0.85f, 0.85f);
  private Color lightYellow = new Color(1, 1f, 0.85f);

  /**
   * The same instance paints every cell in turn, so each call stores that cell's state in fields
   * for paintComponent to use.
   */
  public Component getTableCellRendererComponent(JTable table,
      Object value, boolean isSelected, boolean hasFocus, int row, int column)
  {
    selectionBackgroundColor = table.getSelectionBackground();
    selectionForegroundColor = table.getSelectionForeground();
    if (value instanceof Mapping)
    {
      this.mapping = (Mapping) value;
      this.column = column;
      this.selected = isSelected;
    }
    else if (value instanceof Boolean)
    {
      // Boolean cells return the shared check box and never reach paintComponent.
      checkBox.setSelected(((Boolean) value).booleanValue());
      return checkBox;
    }
    else
    {
      mapping = new Mapping();
    }
    // A row with bit 1 set is drawn in the inactive caption colour, and this also suppresses the
    // error and delimiter colours.
    flagged = mapping.testFlag(1);
    return super.getTableCellRendererComponent(table, value, isSelected,
        hasFocus, row, column);
  }

  /**
   * Painting skips the superclass, so the label text is never drawn, and columns other than 1 to 3
   * paint nothing.
   */
  @Override
  protected void paintComponent(Graphics g)
  {
    if (mapping != null)
    {
      switch (column)
      {
        case 1: // draw the name
          paintName(g);
          break;
        case 2: // draw the gpio event
          firstFlag = mapping.testFlag(65536);
          secondFlag = mapping.testFlag(131072);
          paintItem(g, mapping.getGpioEvent());
          break;
        case 3: // draw the gpio action
          firstFlag = mapping.testFlag(262144);
          secondFlag = mapping.testFlag(524288);
          paintItem(g, mapping.getGpioAction());
          break;
      }
    }
  }

  private void paintName(Graphics g)
  {
    if (selected)
    {
      background = selectionBackgroundColor;
      foreground = flagged ? SystemColor.inactiveCaption : selectionForegroundColor;
    }
    else
    {
      background = getBackground();
      foreground = flagged ? SystemColor.inactiveCaption : Color.black;
    }
    g.setColor(background);
    g.fillRect(0, 0, getWidth(), getHeight());
    g.setColor(foreground);
    g.drawString(mapping.getName(), 2, metrics.getAscent());
  }

  private void paintItem(Graphics g, AbstractGpioEntity entity)
  {
    int width = getWidth();
    int y = metrics.getAscent();
    int offset = 2;
    String str = "";
    // Selected cells show the first flag as red text and the second as yellow text. Unselected
    // cells show them as a light red or light yellow background instead. When both flags are set,
    // the first one wins.
    if (selected)
    {
        background = selectionBackgroundColor;
        foreground = firstFlag ? Color.red :
            secondFlag ? Color.yellow :
            flagged ? SystemColor.inactiveCaption
            : selectionForegroundColor;
    }
    else
    {
      background = firstFlag ? lightRed :
          secondFlag ? lightYellow : getBackground();
      foreground = flagged ? SystemColor.inactiveCaption : Color.black;
    }
    g.setColor(background);
    g.fillRect(0, 0, getWidth(), getHeight());
    if (entity.hasFlag(1))
    {
      Icon ico = entity.getAgmIcon();
      ico.paintIcon(this, g, offset, 0);
      offset += ico.getIconWidth();
    }
    char[] buffer = entity.getInfo().toCharArray();
    g.setColor(foreground);
    // Drawing stops once the x offset reaches the cell width, so long info strings are cut off
    // rather than wrapped.
    for (int i = 0; i < buffer.length && offset < width; i++)
    {
      int code = buffer[i];
      // Codes below 0x20 are replaced by their entry in the control character name table and drawn
      // in the error colour, e.g. code 9 draws names[9].
      if (code < 0x20)
      {
        str = ControlCharNames.names[(int) code];
        Color c = g.getColor();
        g.setColor(flagged ? foreground : errorColor);
        g.drawString(str, offset, y);
        offset += metrics.stringWidth(str);
        g.setColor(c);
      }
      else if (code < 0x7f)
      {
        g.drawChars(buffer, i, 1, offset, y);
        offset += metrics.charWidth(buffer[i]);
      }
      else if (code < 0xff)
      {
        // Codes from 0x7f up to 0xfe are drawn as a single dot. Codes of 0xff and above, other
        // than the two delimiter markers, are skipped without moving the offset.
        Color c = g.getColor();
        g.setColor(flagged ? foreground : errorColor);
        g.drawString(".", offset, y);
        offset += metrics.stringWidth(".");
        g.setColor(c);
      }
      else if (code == 0x104)
      {
        // Code 0x104 maps to delimiter index 4, and the colour works as a toggle. The first marker
        // is drawn in the current colour and then switches to magenta. The next marker, seen while
        // magenta, switches back and is drawn normally, so text between a pair is magenta unless
        // the row is flagged.
        code -= 0x100;
        if (g.getColor() == Color.magenta)
        {
          g.setColor(foreground);
          g.drawChars(NamedEntity.DELIMITERS, code, 1,
                      offset, y);
        }
        else
        {
          g.drawChars(NamedEntity.DELIMITERS, code, 1,
                      offset, y);
          g.setColor(flagged ? foreground :
                     Color.magenta);
        }
        offset += metrics.charWidth(NamedEntity.DELIMITERS[code]);
      }
      else if (code == 0x100)
      {
        // Code 0x100 maps to delimiter index 0 and toggles blue the same way. For example, markers
        // around "abc" draw the opening delimiter normally, abc in blue, and the closing delimiter
        // normally again.
        code -= 0x100;
        if (g.getColor() == Color.blue)
        {
          g.setColor(foreground);
          g.drawChars(NamedEntity.DELIMITERS, code, 1,
                      offset, y);
        }
        else
        {
          g.drawChars(NamedEntity.DELIMITERS, code, 1,
                      offset, y);
          g.setColor(flagged ? foreground : Color.blue);
        }
        offset += metrics.charWidth(NamedEntity.DELIMITERS[code]);
      }
    }
  }

  public GpioCellRenderer()
  {
  }
}
