package com.dalvivik.pma.display;

/**
 * This class describes a generic rectangle for use in a LED image.
 */
class ColoredRect extends LayoutSpec {
  int fillColor;
  int borderColor;

  public ColoredRect(int x, int y,
                     int width, int height,
                     int fillColor, int borderColor,
                     int spacing, int padding, int borderWidth) {
    super(x, y, width, height, spacing, padding, borderWidth);
    this.fillColor = fillColor;
    this.borderColor = borderColor;
  }

  /**
   * Uses a border width of 0.
   */
  public ColoredRect(int x, int y,
                     int width, int height,
                     int fillColor, int borderColor,
                     int spacing, int padding) {
    this(x, y, width, height, fillColor, borderColor, spacing, padding, 0);
  }
}
