package com.dalvivik.pma.cst;

import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Shape;

import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.plaf.basic.BasicTextFieldUI;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.Position;
import javax.swing.text.View;
import javax.swing.text.ViewFactory;

/**
 * Text field of the CST manager whose chars are packed cells (attribute bits in the high byte):
 * references are drawn as labelled boxes, control codes by name. The manager's cut, copy and
 * paste act on the field that has the focus when it is an InputEditor.
 */
public class InputEditor extends JTextField {

  /** Which field this is, one of the CstUtil field numbers. */
  protected int field;
  /** The CST mode the cells are shown for. */
  protected int mode = 0;

  public InputEditor(int field) {
    this.field = field;
    setUI(new CellFieldUI());
  }

  public int getMode() {
    return mode;
  }

  /** Text a cell is drawn as. */
  protected String getCellLabel(char packed) {
    return CstUtil.getLabel(packed, field, mode);
  }

  /** True if the cell is drawn as a box. */
  protected boolean isCellBoxed(char packed) {
    return CstUtil.isBoxed(packed, field, mode);
  }

  int cellWidth(FontMetrics fm, char packed) {
    int w = fm.stringWidth(getCellLabel(packed));
    return isCellBoxed(packed) ? w + 8 : w;
  }

  class CellFieldUI extends BasicTextFieldUI {
    public View create(Element elem) {
      return new CellView(elem);
    }
  }

  /** Lays the cells out on one line; each cell is as wide as its label (plus the box). */
  class CellView extends View {

    CellView(Element elem) {
      super(elem);
    }

    private String cells() {
      try {
        return getDocument().getText(0, getDocument().getLength());
      } catch (BadLocationException e) {
        return "";
      }
    }

    private FontMetrics metrics() {
      return getFontMetrics(getFont());
    }

    private int xOf(String text, int pos, FontMetrics fm) {
      int x = 2;
      for (int i = 0; i < pos && i < text.length(); i++) {
        x += cellWidth(fm, text.charAt(i));
      }
      return x;
    }

    public void paint(Graphics g, Shape a) {
      Rectangle r = a.getBounds();
      FontMetrics fm = metrics();
      String text = cells();
      int y = r.y + (r.height - fm.getHeight()) / 2 + fm.getAscent();
      int x = r.x + 2;
      g.setFont(getFont());
      for (int i = 0; i < text.length(); i++) {
        char packed = text.charAt(i);
        String label = getCellLabel(packed);
        int w = fm.stringWidth(label);
        if (isCellBoxed(packed)) {
          boolean protocol = !CstUtil.isMarker(packed, field, mode);
          g.setColor(protocol ? CstUtil.protocolBackground : CstUtil.patternBackground);
          g.fillRect(x + 2, r.y + 1, w + 4, r.height - 3);
          g.setColor(getForeground());
          g.drawRect(x + 2, r.y + 1, w + 4, r.height - 3);
          g.drawString(label, x + 4, y);
          w += 8;
        } else {
          int lower = packed & 0xFF;
          g.setColor((lower >= 32 && lower <= 127) ? getForeground() : java.awt.Color.red);
          g.drawString(label, x, y);
        }
        x += w;
      }
    }

    public float getPreferredSpan(int axis) {
      FontMetrics fm = metrics();
      if (axis == View.X_AXIS) {
        String text = cells();
        return xOf(text, text.length(), fm) + 2;
      }
      return fm.getHeight() + 2;
    }

    public Shape modelToView(int pos, Shape a, Position.Bias b) throws BadLocationException {
      Rectangle r = a.getBounds();
      return new Rectangle(r.x + xOf(cells(), pos, metrics()), r.y, 1, r.height);
    }

    public int viewToModel(float fx, float fy, Shape a, Position.Bias[] bias) {
      bias[0] = Position.Bias.Forward;
      Rectangle r = a.getBounds();
      FontMetrics fm = metrics();
      String text = cells();
      int x = r.x + 2;
      for (int i = 0; i < text.length(); i++) {
        int w = cellWidth(fm, text.charAt(i));
        if (fx < x + w / 2) {
          return i;
        }
        x += w;
      }
      return text.length();
    }

    public void insertUpdate(DocumentEvent e, Shape a, ViewFactory f) {
      preferenceChanged(null, true, false);
      repaint();
    }

    public void removeUpdate(DocumentEvent e, Shape a, ViewFactory f) {
      preferenceChanged(null, true, false);
      repaint();
    }

    public void changedUpdate(DocumentEvent e, Shape a, ViewFactory f) {
      preferenceChanged(null, true, false);
      repaint();
    }
  }
}
