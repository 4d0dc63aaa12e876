/*
 * Adds a color and a level to the seven-number layout record. It then exposes the inherited fields
 * again under button names, so the same stored numbers can be read either as coordinates or as box
 * and label sizes.
 */
package com.dalvivik.pma.display;

import java.awt.Color;

class LampSpec extends LayoutSpec {
   private Color color;
   private int level;
      
   public LampSpec(int startX, int startY, int endX, int endY, Color color, int height, int padding, int spacing, int width) {
      super(startX, startY, endX, endY, padding, spacing, width);
      this.color = color;
      // The height argument is stored as the level, which getShape also returns.
      level = height;
   }
   
   public Color getColor() { return color; }
   public int getLevel() { return level; }

   // The names the buttons read the table columns by: box, label size and shape code.
   public int getLeft() { return getStartX(); }
   public int getTop() { return getStartY(); }
   /**
    * The end values are returned unchanged as the box size; no start value is subtracted.
    */
   public int getBoxWidth() { return getEndX(); }
   public int getBoxHeight() { return getEndY(); }
   public int getLabelWidth() { return getPadding(); }
   public int getLabelHeight() { return getSpacing(); }
   public int getLabelAlignment() { return getBorderWidth(); }
   public int getShape() { return level; }
}
