/*
 * Paints table cells for CST entries by hand instead of as plain text.
 * getTableCellRendererComponent records the entry, column and its selected, error, warning and
 * inactive state in fields, and paintComponent later reads those fields to pick a colour scheme
 * and draw the cell. Column 1 shows the input characters, column 2 the mode description and column
 * 3 the output, with references to other entities drawn as labelled boxes looked up in PaaBase
 * containers. One instance serves every cell, so each call overwrites that shared state.
 */
package com.dalvivik.pma.bundle;

import com.dalvivik.pma.paa.CstEntryField;
import com.dalvivik.pma.paa.PaaEntity;

import com.dalvivik.pma.components.ControlCharNames;

import java.awt.Color;
import java.awt.Component;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.SystemColor;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Table cell renderer for CST entries
 */
public class PatternCellRenderer extends DefaultTableCellRenderer {
  protected CstEntry cellValue = null;
  /**
   * One decoder is reused for every input character in paintValueSegments.
   */
  protected CstCharacter decoder = new CstCharacter('0');
  private char[] chars = null;

  /**
   * Replaced in paintComponent by metrics for the font of the graphics actually painting.
   */
  FontMetrics fontMetrics = getFontMetrics(getFont());

  private int column, selectedIndex = -1;

  private PaaEntity entity;
  private int entityType;

  private Color foreground, highlight;
  private Color errorColor = Color.red, textColor = Color.black;
  private Color normalColor = getBackground(),
                selectionBackground = Color.black,
                selectionForeground = Color.white;
  private Color arrowColor = Color.blue;

  private boolean selected = false,
          inactive = false,
          error = false,
          warning = false,
          emphasized = false;

  public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
    selectionBackground = table.getSelectionBackground();  // track L&F updates
    selectionForeground = table.getSelectionForeground();

    // A value that is not a CstEntry is drawn as an empty entry, so after this call cellValue is
    // never null.
    cellValue = (value instanceof CstEntry) ? (CstEntry) value : new CstEntry();
    this.column = column;
    selected = isSelected;
    error = cellValue.hasError();
    warning = cellValue.hasWarning();
    // Inactive entries are painted in the inactive caption colour unless selected.
    inactive = cellValue.hasFlag(16384); // inactive flag
    emphasized = (error || warning);

    return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
  }

  /**
   * super.paintComponent is not called, so only the filled background and what the column case
   * draws appear; columns other than 1 to 3 show just the background.
   */
  protected void paintComponent(Graphics g) {
    if (cellValue != null) {
      fontMetrics = getFontMetrics(g.getFont());

      // Selection takes precedence over inactive, which takes precedence over error and warning;
      // an error gives the error background, a warning the warning background, and with either the
      // red and blue accents switch to the text colour.
      if (selected) {
        normalColor = (emphasized) ? selectionBackground.darker() : selectionBackground;
        errorColor = selectionForeground;
        textColor = selectionForeground;
        arrowColor = selectionForeground;
      } else if (inactive) {
        normalColor = getBackground();
        errorColor = SystemColor.inactiveCaption;
        textColor = SystemColor.inactiveCaption;
        arrowColor = SystemColor.inactiveCaption;
      } else {
        normalColor = (error ? CstEntryField.errorColor :
                  (warning ? CstEntryField.warningColor :
                        getBackground()));
        textColor = Color.black;
        errorColor = (emphasized) ? textColor : Color.red;
        arrowColor = (emphasized) ? textColor : Color.blue;
      }
      // clear background
      g.setColor(normalColor);
      g.fillRect(0, 0, getWidth(), getHeight());

      switch (column) {
        case 1:   // input
          chars = cellValue.inputChars(true);
          paintValueSegments(g);
          break;

        case 2:   // mode description
          g.setColor(textColor);
          g.drawString(cellValue.describeMode(), 0, fontMetrics.getAscent());
          break;

        case 3:   // output
          selectedIndex = -1;
          chars = cellValue.collectOutput(true, true);
          paintCodeSegments(g);
          break;
      }
    }
  }

  private void paintValueSegments(Graphics g) {
    int width = getWidth();
    int height = getHeight();
    int x = 2, baseline = fontMetrics.getAscent(), i = 0, j, textWidth;
    // The arrow is drawn once this many chars have been consumed.
    int splitIndex = cellValue.findEndIndex();
    boolean visible = !cellValue.hasFlag(16384);
    String text = "";
    int s = 1, e = 1, kind;

    // Stops at the cell's right edge, so chars beyond the visible width are not decoded.
    while (i < chars.length && x < width) {
      decoder.decode(chars[i++]);
      
      if (decoder.hasCategory()) {
        j = 0;

        // Categories map to entity types 0, 1, 2 and 4; category 0 labels are numbered by s and
        // category 2 labels by e, each counting from 1 in order of appearance, so two category 0
        // refs show as 1: and 2:, while the other categories keep j = 0 and get no number.
        switch(kind = decoder.getCategory()) {
          case 0: 
            entityType = 0;
            highlight = CstEntryField.patternColor;
            j = s ++;
            break;

          case 1:
            entityType = 1;
            highlight = CstEntryField.patternColor;
            break;

          case 2:
            entityType = 2;
            highlight = CstEntryField.variableColor;
            j = e ++;
            break;

          case 3:
            entityType = 4;
            highlight = CstEntryField.attributeColor;
            break;
        }
        // The decoded low value is the entity id; a missing entity is drawn as Not Found! in the
        // error colour unless the cell is selected or inactive.
        entity = PaaBase.findEntryInContainer(decoder.getLow(), entityType);
        if (entity == null) {
          text = "Not Found!";
          foreground = (!selected && !inactive) ? CstEntryField.errorColor : textColor;
        } else {
          foreground = textColor;
          text = (j == 0 ? "" : "" + j + ": ") + entity.getName();
        }
        textWidth = fontMetrics.stringWidth(text);
        g.setColor((!selected && !inactive) ? highlight : normalColor);
        // Boxes start 2 px in and are textWidth + 4 wide, and advancing by textWidth + 8 leaves a
        // 2 px gap on each side; category 1 boxes are filled but not outlined.
        g.fillRect(x + 2, 1, textWidth + 4, height - 3);
        g.setColor(foreground);
        if (kind != 1) g.drawRect(x + 2, 1, textWidth + 4, height - 3);

        g.drawString(text, x + 4, baseline);
        x += textWidth + 8 ;
      } else {
        char c = (char) decoder.getLow();

        // Printable characters draw as themselves; control codes below space use their
        // ControlCharNames name and others a dot, both in the error colour.
        if (c >= ' ' && c <= '\177') {
          text = "" + c;
          foreground = textColor;
        } else {
          text = (c < ' ') ? ControlCharNames.names[c] : ".";
          foreground = errorColor;
        }
        textWidth = fontMetrics.stringWidth(text);
        // clear match flag
        decoder.clearFlags(32);
        // Any flag still set after that gives the character a formatted-pattern backdrop.
        if (decoder.hasFlags()) {
          g.setColor(CstEntryField.formattedPatternColor);
          g.fillRect(x, 1, textWidth, height - 2);
        }
        g.setColor(foreground);
        g.drawString(text, x, baseline);
        x += textWidth;
      }
      // show arrow after the split index
      if (i == splitIndex) {
        g.setColor(!selected && !inactive ? arrowColor : textColor);
        g.drawString(" -> ", x, baseline);
        x += fontMetrics.stringWidth(" -> ");
      }
    }
  }

  /**
   * Draws the output chars: literal characters as text, and codes by their high nibble as boxes
   * labelled from the sub value.
   */
  private void paintCodeSegments(Graphics g) {
    int width = getWidth();
    int height = getHeight();
    int x = 2, baseline = fontMetrics.getAscent(), i = 0, j;
    cellValue.getMode();
    boolean visible = !cellValue.hasFlag(16384);
    String text = "";

    while (i < chars.length && x < width) {
      CstCharacter ch = new CstCharacter(chars[i++]);
      
      if (ch.getHighNibble() == -1) {    // = string is character, not direction code
        char c = (char) ch.getLow();

        if (c >= ' ' && c <= '\177') {
          text = "" + c;
          g.setColor(textColor);
          g.drawString(text, x, baseline);
          x += fontMetrics.stringWidth(text);
        } else {
          text = (c < ' ') ? ControlCharNames.names[c] : ".";
          g.setColor(errorColor);
          g.drawString(text, x, baseline);
          x += fontMetrics.stringWidth(text);
        }
        continue;
      }

      j = ch.getSubValue();

      // Nibble 3 looks up an attribute (type 4) and 8 a formatted pattern (type 3); 2 shows a
      // 1-based variable number, 1 shows sub value + 1 and 0 the sub value itself, so sub value 0
      // prints 1 for nibbles 1 and 2 but 0 for nibble 0.
      switch (ch.getHighNibble()) {
        case 3: {
          PaaEntity e = PaaBase.findEntryInContainer(j, 4);
          foreground = e == null ? CstEntryField.errorColor : textColor;
          highlight = CstEntryField.attributeColor;
          text = (e == null) ? "Not Found!" : e.getName();
          break;
        }

        case 8: {
          PaaEntity e = PaaBase.findEntryInContainer(j, 3);
          foreground = e == null ? CstEntryField.errorColor : textColor;
          highlight = CstEntryField.formattedPatternColor;
          text = (e == null) ? "Not Found!" : e.getName();
          break;
        }

        case 2:
          foreground = Color.black;
          highlight = CstEntryField.variableColor;
          text = "" + (1 + j);
          break;

        case 1:
          j ++;    // intentional fall through
        case 0:
          foreground = Color.black;
          highlight = CstEntryField.patternColor;
          text = "" + j;
          break;
      }
      // j is reused here as the label's pixel width, giving the same box geometry as the input
      // column.
      j = fontMetrics.charsWidth(text.toCharArray(), 0, text.length());
      g.setColor((!selected && !inactive) ? highlight : normalColor);
      g.fillRect(x + 2, 1, j + 4, height - 3);
      
      g.setColor(foreground);
      g.drawRect(x + 2, 1, j + 4, height - 3);

      g.drawString(text, x + 4, baseline);
      x += j + 8;
    }
  }
}
