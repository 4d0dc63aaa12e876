/*
 * Draws a button as an eight-sided polygon whose cut corners depend on the layout kind, and limits
 * clicks to that shape. The constructor builds the outline, picks the text colour, and works out
 * each label's centred x position and a shared baseline. paintComponent fills the outline and
 * draws the labels one line height apart. paintBorder draws the outline, then draws a white copy
 * shifted one pixel down and right when the button is enabled.
 */
package com.dalvivik.pma.panel;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Polygon;

import javax.swing.SwingConstants;

/**
 *
 * Overrides the paint methods to draw a JButton as a polygon.
 * contains() tests points against that polygon outline.
 */
public class PolygonButton extends RepeatButton {
  private Polygon outline;
  private int lineHeight;
  private int labelCount;
  private int[] labelX = new int[4];
  private String[] labels = new String[4];
  private Color textColor;
  private int textBaseline;

  ////////////////////////////////////////////////////////////////////////////
  // Constructor

  public PolygonButton(ConfigDialog printer, ButtonSpec spec, ColoredButtonLayout layout) {
    // draw superclass elements
    super(printer, spec, layout);
    setContentAreaFilled(false);

    // define polygon
    int side = layout.getKind();
    // Both dimensions shrink by two so that the highlight copy of the outline, drawn one pixel
    // down and right in paintBorder, still fits inside the component.
    int height = this.height - 2; // leave room for the offset highlight border
    int width = this.width - 2; // leave room for the offset highlight border

    switch(side) {
      case 0: // left
      {
        // Kind 0 points the left side: with height 20 and width 40, mid is 8, giving x
        // {0,0,8,37,40,40,37,8} and y {12,8,0,0,3,17,20,20}, so the left edge narrows to y 8..12
        // and the right corners are cut by 3 pixels.
        int mid = (height - 4) / 2;
        outline = new Polygon(new int[] {0, 0, mid, width - 3, width, width, width - 3, mid},
            new int[] {height - mid, mid, 0, 0, 3, height - 3, height, height}, 8);
        this.setHorizontalAlignment(SwingConstants.RIGHT);
        setMargin(new Insets(0, 0, 0, 3));
      }
      break;
      case 1: // right
      {
        int mid = (height - 4) / 2;
        outline = new Polygon(new int[] {0, 0, 3, width - mid, width, width, width - mid, 3},
            new int[] {height - 3, 3, 0, 0, mid, height - mid, height, height}, 8);
        setHorizontalAlignment(SwingConstants.LEFT);
        setMargin(new Insets(0, 3, 0, 0));
      }
      break;
      case 2: // up
      {
        // Kinds 2 and 3 take mid from the width instead, so the top or bottom edge is the one
        // drawn to a point.
        int mid = (width - 4) / 2;
        outline = new Polygon(new int[] {0, 0, mid, width - mid, width, width, width - 3, 3},
            new int[] {height - 3, mid, 0, 0, mid, height - 3, height, height}, 8);
        setMargin(new Insets(0, 0, 0, 0));
      }
      break;
      case 3: // down
      {
        int mid = (width - 4) / 2;
        outline = new Polygon(new int[] {0, 0, 3, width - 3, width, width, width - mid, mid},
            new int[] {height - mid, 3, 0, 0, 3, height - mid, height, height}, 8);
        setMargin(new Insets(0, 0, 0, 0));
      }
      break;
      default:
        outline = new Polygon(new int[] {0, 0, 3, width - 3, width, width, width - 3, 3},
            new int[] {height - 3, 3, 0, 0, 3, height - 3, height, height}, 8);
        setMargin(new Insets(0, 0, 0, 0));
        break;
    }

    // Text is white only when the layout colour has the same RGB value as ControlLayouts.NAVY, and
    // black otherwise.
    textColor = layout.getColor().getRGB() == ControlLayouts.NAVY.getRGB()?Color.white:Color.black;
    setForeground(textColor);
    Font font = new Font("Dialog", Font.PLAIN, 9);
    setFont(font);
    FontMetrics fm = getFontMetrics(font);
    lineHeight = fm.getHeight();

    for (int i=0; i<spec.labels.length; i++) {
      if (spec.labels[i] != null) {
        labels[labelCount] = spec.labels[i];
        // Centres each non-null label over the shrunken width; a 50-pixel label on width 40 gives
        // 20 - 25 = -5, which is clamped to 0.
        labelX[labelCount] = width/2 - fm.stringWidth(labels[labelCount])/2;
        if (labelX[labelCount] < 0) {
          labelX[labelCount] = 0;
        }
        labelCount += 1;
      }
    }
    setFocusPainted(false);
    // A gap of 1 starts the text near the top. Otherwise a single label is centred vertically, so
    // height 20 and line height 12 give 16, while several labels start at mid-height and run
    // downward.
    if (layout.getGap() == 1) {
      textBaseline = lineHeight + 2;
    } else {
      textBaseline = labelCount == 1?height / 2 + lineHeight / 2:height / 2;
    }
  }


  ////////////////////////////////////////////////////////////////////////////
  // Swing component overrides

  public boolean contains(int x, int y) {
    // Hit testing uses the outline, so presses in the cut corners do not reach the button.
    return outline.contains(x, y);
  }

  protected void paintComponent(Graphics g) {

    Color color, textColor;
    if (isEnabled()) {
      color = getModel().isPressed()?Color.lightGray:getBackground();
      textColor = this.textColor;
    } else {
      color = disabledBackground;
      textColor = disabledForeground;
    }
    g.setColor(color);
    g.fillPolygon(outline);
    g.setColor(textColor);
    for (int i=0; i<labelCount; i++) {
      g.drawString(labels[i], labelX[i], textBaseline + lineHeight * i);
    }
  }


  protected void paintBorder(Graphics g) {
    g.setColor(disabledForeground);
    g.drawPolygon(outline);
    if (isEnabled()){ // draw hilite border
      g.translate(1, 1);
      g.setColor(Color.white);
      g.drawPolygon(outline);
    }
  }
}
