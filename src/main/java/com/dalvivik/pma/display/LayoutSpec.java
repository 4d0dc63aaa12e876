/*
 * Holds seven integers that are set once by the constructor and read only through getters;
 * LampSpec builds on it.
 */
package com.dalvivik.pma.display;

class LayoutSpec {
   private int startX;
   private int startY;
   private int endX;
   private int endY;
   private int padding;
   private int spacing;
   private int borderWidth;

   public LayoutSpec(int startX, int startY, int endX, int endY, int padding, int spacing, int width) {
      this.startX = startX;
      this.startY = startY;
      // The end values are stored as given, and nothing checks them against the start values.
      this.endX = endX;
      this.endY = endY;
      this.padding = padding;
      this.spacing = spacing;
      // The constructor's width argument becomes borderWidth.
      borderWidth = width;
   }

   public int getStartX() { return startX; }
   public int getStartY() { return startY; }
   public int getEndX() { return endX; }
   public int getEndY() { return endY; }
   public int getPadding() { return padding; }
   public int getSpacing() { return spacing; }
   public int getBorderWidth() { return borderWidth; }
}
