/*
 * Draws a key as a triangle in the system control colour on its background, pointing left, up,
 * down or right as set by the lamp layout's level. Optional text labels from slots 1 and 2 go
 * above and below it.
 */
package com.dalvivik.pma.display;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.SystemColor;

import javax.swing.JLabel;

class TriangleKey extends KeyButton {
   int xPoints[];
   int yPoints[];
   private int direction = 1;      // pointing right
   private int margin = 7;
//-----------------------------------------------------------------
   public TriangleKey(PanelFrame panel, KeySpec def) {
      super(panel, def);

      int offset = 0;
      int labelWidth = layout.getLabelWidth();
      int labelHeight = layout.getLabelHeight();
      int align = layout.getLabelAlignment();
      // Centres the label over the box in panel coordinates, because labels are added to the
      // layered pane and not to the key. For example, left 100, labelWidth 60 and box width 40
      // give 90.
      int hOffset = layout.getLeft() - (labelWidth - layout.getBoxWidth()) / 2;
      int arrowHeight = Math.min(height, width);
      // Keeps the triangle from inverting on small keys: if the smaller side is under twice the
      // 7-pixel margin, the margin becomes half that side, so a 10 by 12 key gets margin 5.
      margin = ((arrowHeight - (margin * 2)) < 0) ? arrowHeight / 2 : margin;
      // Must come after the margin and size are set, since the polygon points are computed from
      // width, height and margin.
      setDirection(panel.lamps[def.textWidth].getLevel());
      if (def.labels[1] != null) {
        JLabel label = new JLabel(def.labels[1], align);
        Font f = new Font("Dialog", Font.PLAIN, 9);
        label.setFont(f);
        label.setForeground(Color.black);
        label.setBounds(hOffset, top - labelHeight, labelWidth, labelHeight);
        panel.getLayeredPane().add(label);
      }
      if (def.labels[2] != null) {
        JLabel label = new JLabel(def.labels[2], align);
        Font f = new Font("Dialog", Font.PLAIN, 9);
        label.setFont(f);
        label.setForeground(Color.black);
        label.setBounds(hOffset, top + layout.getBoxHeight(), labelWidth, labelHeight);
        panel.getLayeredPane().add(label);
      }
   }
//-------------------------------------------------------------------------------
   public void setDirection(int dir) {
      direction = dir;
      switch (direction) {
         case 0:         // pointing left
            xPoints = new int[] {margin, width - margin, width - margin};
            yPoints = new int[] {(height / 2), margin, height - margin};
            break;
         case 2:         // pointing up
            xPoints = new int[] {margin, (width / 2), width - margin};
            yPoints = new int[] {height - margin, margin, height - margin};
            break;
         case 3:         // pointing down
            xPoints = new int[] {margin, (width / 2), width - margin};
            yPoints = new int[] {margin, height - margin, margin};
            break;
         // Level 1 and any unlisted value point right.
         default:
            xPoints = new int[] {margin, width - margin, margin};
            yPoints = new int[] {margin, height / 2, height - margin};
            break;
      }
   }
//--------------------------------------------------------------------------------
   public void paintComponent(Graphics g) {
      g.setColor(isEnabled() ? getBackground() : Color.gray);
      g.fillRect(0, 0, width, height);
      g.setColor(SystemColor.control);
      g.fillPolygon(xPoints, yPoints, 3);
   }
}
