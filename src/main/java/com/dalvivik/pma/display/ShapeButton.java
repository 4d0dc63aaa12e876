/*
 * A KeyButton drawn and hit-tested as an eight-sided polygon instead of a rectangle. The
 * constructor picks the polygon from the layout's shape code, chooses white text for NAVY keys and
 * black otherwise, and precomputes each label's x offset and the first baseline. paintComponent
 * fills the polygon and draws the labels one line apart, paintBorder outlines it, and contains
 * delegates to the polygon so clicks outside the shape miss the button.
 */
package com.dalvivik.pma.display;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Polygon;

import javax.swing.SwingConstants;

class ShapeButton extends KeyButton {

  private Polygon shape;
  private String[] labels = new String[4];
  private int[] labelX = new int[4];
  private int labelCount;
  private Color textColor;
  private int lineHeight;
  private int labelBaseY;

  public ShapeButton(PanelFrame frame, KeySpec layout, Color keyColor) {
    super(frame, layout);
    setContentAreaFilled(false);
    // Shape 0 bevels the left side by sx, 1 the right, 2 the top and 3 the bottom; any other code
    // gives a rectangle with 3-pixel corner cuts. Example: height 24 gives h 22 and sx 9, so shape
    // 0's left edge runs from y 9 to 13 and slopes to x 9 at top and bottom.
    int shape = this.layout.getShape();
    // Two pixels under the component size, so the outline paintBorder repeats one pixel down and
    // right still lands inside.
    int w = width - 2;
    int h = height - 2;
    int sx = 0;
    switch (shape) {
      case 0:
        sx = (h - 4) / 2;
        this.shape = new Polygon(new int[] {0, 0, sx, w - 3, w, w, w - 3, sx},
                                 new int[] {h - sx, sx, 0, 0, 3, h - 3, h, h},
                                 8);
        this.setHorizontalAlignment(SwingConstants.RIGHT);
        this.setMargin(new Insets(0, 0, 0, 3));
        break;
      case 1:
        sx = (h - 4) / 2;
        this.shape = new Polygon(new int[] {0, 0, 3, w - sx, w, w, w - sx, 3},
                                 new int[] {h - 3, 3, 0, 0, sx, h - sx, h, h},
                                 8);
        this.setHorizontalAlignment(SwingConstants.LEFT);
        this.setMargin(new Insets(0, 3, 0, 0));
        break;
      case 2:
        sx = (w - 4) / 2;
        this.shape = new Polygon(new int[] {0, 0, sx, w - sx, w, w, w - 3, 3},
                                 new int[] {h - 3, sx, 0, 0, sx, h - 3, h, h},
                                 8);
        this.setMargin(new Insets(0, 0, 0, 0));
        break;
      case 3:
        sx = (w - 4) / 2;
        this.shape = new Polygon(new int[] {0, 0, 3, w - 3, w, w, w - sx, sx},
                                 new int[] {h - sx, 3, 0, 0, 3, h - sx, h, h},
                                 8);
        this.setMargin(new Insets(0, 0, 0, 0));
        break;
      default:
        this.shape = new Polygon(new int[] {0, 0, 3, w - 3, w, w, w - 3, 3},
                                 new int[] {h - 3, 3, 0, 0, 3, h - 3, h, h},
                                 8);
        this.setMargin(new Insets(0, 0, 0, 0));
        break;
    }
    // Compared by RGB value, so any Color with NAVY's RGB gets white text, not only the NAVY
    // instance.
    textColor = (keyColor.getRGB() == ButtonLayouts.NAVY.getRGB())
        ? Color.white
        : Color.black;
    setForeground(textColor);
    Font f = new Font("Dialog", Font.PLAIN, 9);
    setFont(f);
    FontMetrics metrics = getFontMetrics(f);
    lineHeight = metrics.getHeight();
    for (int i = 0; i < layout.labels.length; i++) {
      if (layout.labels[i] != null) {
        labels[this.labelCount] = layout.labels[i];
        // Non-null labels are packed into consecutive slots and each is centered on w, clamped at
        // 0 when wider than the key; for example w 48 and text width 30 give x 9.
        labelX[this.labelCount] =
            w / 2 - metrics.stringWidth(labels[this.labelCount]) / 2;
        if (labelX[this.labelCount] < 0) {
          labelX[this.labelCount] = 0;
        }
        this.labelCount++;
      }
    }
    setFocusPainted(false);
    // Border width 1 puts the first baseline one line plus 2 pixels from the top; otherwise one
    // label sits half a line below the middle and several labels start at the middle.
    if (this.layout.getBorderWidth() == 1) {
      labelBaseY = lineHeight + 2;
    } else {
      labelBaseY = (this.labelCount == 1)
          ? (h / 2) + (lineHeight / 2)
          : h / 2;
    }
  }

  @Override
  public boolean contains(int x, int y) {
    return shape.contains(x, y);
  }

  @Override
  protected void paintComponent(Graphics g) {
    Color fill;
    Color text;
    if (isEnabled()) {
      fill = getModel().isPressed()
          ? Color.lightGray
          : getBackground();
      text = textColor;
    } else {
      fill = disabledBackground;
      text = disabledColor;
    }
    g.setColor(fill);
    g.fillPolygon(shape);
    g.setColor(text);
    for (int i = 0; i < labelCount; i++) {
      g.drawString(labels[i], labelX[i], labelBaseY + (i * lineHeight));
    }
  }

  @Override
  protected void paintBorder(Graphics g) {
    g.setColor(disabledColor);
    g.drawPolygon(shape);
    if (isEnabled()) {
      g.translate(1, 1);
      g.setColor(Color.white);
      g.drawPolygon(shape);
    }
  }

}
