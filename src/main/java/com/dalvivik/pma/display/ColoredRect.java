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

  // Box edges under the names the key panels read.
  public int getLeft() { return getStartX(); }
  public int getTop() { return getStartY(); }
  public int getBoxWidth() { return getEndX(); }
  public int getBoxHeight() { return getEndY(); }
}
