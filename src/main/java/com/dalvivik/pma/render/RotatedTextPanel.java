/*
 * Draws one line of text at a fixed canvas point, turned by 0 to 3 quarter turns. The constructor
 * converts the vertical and horizontal positions to pixels through UnitScale, stores the
 * attributes, and upper-cases the text once if asked. Each paint measures the text in the current
 * font, then resizes and moves the panel to fit, so the bounds depend on the font in use at paint
 * time.
 */
package com.dalvivik.pma.render;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;

import javax.swing.JPanel;

/**
 * Text Panel.  Draws text on screen, turned by quarter turns, with a black
 * background if inverted.
 */
@SuppressWarnings("serial")
class RotatedTextPanel extends JPanel {

  private boolean inverted;
  private boolean filled;
  private int depth;
  private boolean bold;
  private boolean italic;
  private int rotation;
  private boolean uppercase;
  private boolean underline;
  private boolean outline;
  private int level;
  private boolean shadow;
  private boolean border;
  private int x;
  private int y;
  private int fontIndex;
  @SuppressWarnings("unused")
  private int pageNumber;
  private String text;
  private int ascent;
  private int leading;
  private int width;
  private int height;

  /**
   * orientation is a quarter-turn count, and the panel's bounds stay unset until the first paint.
   */
  RotatedTextPanel(int orientation, int fontSize, int extraLevels,
      int vres, int hres, int fontScheme, int pageOffset, boolean inverted,
      boolean expanded, boolean bold, boolean italic, boolean uppercase,
      boolean underline, boolean outline, boolean shadow, boolean border, String text) {
    super();
    rotation = orientation;
    depth = fontSize;
    level = extraLevels;
    y = UnitScale.toVerticalPixels(vres);

    x = UnitScale.toHorizontalPixels(hres);
    fontIndex = fontScheme;
    pageNumber = pageOffset;
    this.inverted = inverted;
    filled = expanded;
    this.bold = bold;
    this.italic = italic;
    this.uppercase = uppercase;
    this.underline = underline;
    this.outline = outline;
    this.shadow = shadow;
    this.border = border;
    this.text = text;
    if (uppercase) 
      this.text = text.toUpperCase();

  }


  @Override
  public void paintComponent(Graphics g) {
    Graphics2D g2 = (Graphics2D) g;
    if (inverted) {
      super.paintComponent(g2);
    }
    // FontManager holds the chosen font as shared state, so resizeFont must run before currentFont
    // is read.
    FontManager.resizeFont(fontIndex);
    g2.setFont(FontManager.currentFont);
    FontMetrics fm = g2.getFontMetrics();
    width =  fm.stringWidth(text);
    height = fm.getHeight();
    ascent = fm.getAscent();
    leading = fm.getLeading();
  AffineTransform at = new AffineTransform();
  // The bounds keep (x, y) as the anchor. With width 40, height 12, x 100 and y 50, rotation 0
  // gives bounds (100, 38, 40, 12), so the text sits above y, while rotation 3 gives (88, 10, 12,
  // 40). Each translation moves the origin to the corner the rotation swings the text into, so the
  // text stays inside the panel. Any other rotation value sets no bounds.
  if (rotation == 3) {
    at.setToTranslation(0, width);
    setBounds(x -height, y - width, height, width);
  }
  else if(rotation == 2) {
    at.setToTranslation(width, height);
    setBounds(x -width, y, width, height);
    
  }
  else if (rotation == 1) {
    at.setToTranslation(height, 0);
    setBounds(x, y, height, width);
  }
  else if(rotation == 0) {
    setBounds(x, y - height, width, height);
  }  
  g2.transform(at);
  // The rotation is applied after the translation, inside the translated space; for rotation 0
  // both transforms are identities.
  at.setToRotation(rotation*Math.PI /2.);
  g2.transform(at);
    
    if (inverted) {
      this.setBackground(Color.black);
      this.setForeground(Color.white);
    }
    // Drawing the baseline at ascent plus leading puts the top of the line at the panel's edge in
    // the rotated space.
    g2.drawString(text, 0.0F, ascent + leading);
    
 }
}
