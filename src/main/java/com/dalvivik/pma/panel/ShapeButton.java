package com.dalvivik.pma.panel;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Polygon;

import javax.swing.SwingConstants;

/**
 * Button drawn as an eight-sided polygon with clipped corners; kind 0 to 3 point left, right, up
 * and down, other values give a plain clipped rectangle.
 */
public class ShapeButton extends RepeatButton {

   private Polygon shape;

   /*
    * Text line height, number of text lines and the baseline of the first line.
    */
   private int lineHeight, lineCount, textTop;
   private int[] textX = new int[4];
   private String[] labels = new String[4];
   private Color textColor;

   public ShapeButton(ConfigDialog host, ButtonSpec btnSpec,
         ColoredButtonLayout panelSpec) {
      super(host, btnSpec, panelSpec);

      setContentAreaFilled(false);

      int kind = panelSpec.getKind();
      // The shape is drawn two pixels inside the bounds to leave room for the border drawn again
      // shifted by one pixel.
      int largerX = width - 2;
      int largerY = height - 2;

      // determine the shape
      switch (kind) {
      case 0:
         // points left
         int hsy = (largerY - 4) / 2;
         shape = new Polygon(
               new int[] { 0, 0, hsy, largerX - 3, largerX, largerX,
                     largerX - 3, hsy }, new int[] { largerY - hsy, hsy, 0, 0,
                     3, largerY - 3, largerY, largerY }, 8);
         setHorizontalAlignment(SwingConstants.RIGHT);
         setMargin(new Insets(0, 0, 0, 3));
         break;
      case 1:
         // points right
         int hsY = (largerY - 4) / 2;
         shape = new Polygon(new int[] { 0, 0, 3, largerX - hsY, largerX,
               largerX, largerX - hsY, 3 }, new int[] { largerY - 3, 3, 0, 0,
               hsY, largerY - hsY, largerY, largerY }, 8);
         setHorizontalAlignment(SwingConstants.LEFT);
         setMargin(new Insets(0, 3, 0, 0));
         break;
      case 2:
         // points up
         int hsx = (largerX - 4) / 2;
         shape = new Polygon(new int[] { 0, 0, hsx, largerX - hsx, largerX,
               largerX, largerX - 3, 3 }, new int[] { largerY - 3, hsx, 0, 0,
               hsx, largerY - 3, largerY, largerY }, 8);
         setMargin(new Insets(0, 0, 0, 0));
         break;
      case 3:
         // points down
         hsx = (largerX - 4) / 2;
         shape = new Polygon(new int[] { 0, 0, 3, largerX - 3, largerX,
               largerX, largerX - hsx, hsx }, new int[] { largerY - hsx, 3, 0,
               0, 3, largerY - hsx, largerY, largerY }, 8);
         setMargin(new Insets(0, 0, 0, 0));
         break;
      default:
         shape = new Polygon(new int[] { 0, 0, 3, largerX - 3, largerX,
               largerX, largerX - 3, 3 }, new int[] { largerY - 3, 3, 0, 0, 3,
               largerY - 3, largerY, largerY }, 8);
         setMargin(new Insets(0, 0, 0, 0));
      }

      // determine the text color: white on dark background and black
      // on light background.
      textColor = (panelSpec.getColor().getRGB() == ControlLayouts.NAVY.getRGB()) ? Color.white
            : Color.black;
      setForeground(textColor);

      Font font = new Font("Dialog", Font.PLAIN, 9);

      setFont(font);
      FontMetrics metrics = getFontMetrics(font);
      lineHeight = metrics.getHeight();
      for (int i = 0; i < btnSpec.labels.length; i++) {
         if (btnSpec.labels[i] != null) {
            // Null labels are skipped, so at most four text lines are packed in order and
            // lineCount counts only the present ones.
            labels[lineCount] = btnSpec.labels[i];
            textX[lineCount] = (largerX / 2)
                  - (metrics.stringWidth(labels[lineCount]) / 2);
            // if text width > largerX , make sure text starts at the baseline
            // of x, so change the refX to 0.
            if (textX[lineCount] < 0) {
               textX[lineCount] = 0;
            }

            lineCount++;
         }
      }

      // no focus rectangle
      setFocusPainted(false);

      // adjust the vertical centering to the actual text height
      if (panelSpec.getGap() == 1)
         textTop = lineHeight + 2;
      else
         textTop = (lineCount == 1) ? ((largerY / 2) + (lineHeight / 2))
               : (largerY / 2);
   }

   /*
    * Operation <contains> determines positive mouse event behavior based
    * on the boundaries of the specified shape in relation to the moused XY
    * position. This polymorphic override suppresses normal mouse
    * responsiveness to the rectangular boundaries of the button i.e.
    * default superclass behavior.
    */
   public boolean contains(int x, int y) {
      // Clicks outside the polygon, such as in the clipped corners, are not treated as hits on the
      // button.
      return shape.contains(x, y);
   }

   /**
    * Paint the button using the new color
    */
   protected void paintComponent(Graphics g) {
      Color back, text;
      if (isEnabled()) {
         back = (getModel().isPressed()) ? Color.lightGray : getBackground();
         text = textColor;
      } else {
         back = disabledBackground;
         text = disabledForeground;
      }
      g.setColor(back);
      g.fillPolygon(shape);
      g.setColor(text);
      for (int i = 0; i < lineCount; i++) {
         g.drawString(labels[i], textX[i], textTop + i * lineHeight);
      }
   }

   /**
    * Paint the border of the button using a simple stroke.
    */
   protected void paintBorder(Graphics g) {
      g.setColor(disabledForeground);
      g.drawPolygon(shape);
      if (isEnabled()) {
         // The white outline is offset by one pixel to give a raised edge, drawn only while
         // enabled.
         g.translate(1, 1);
         g.setColor(Color.white);
         g.drawPolygon(shape);
      }
   }

}
