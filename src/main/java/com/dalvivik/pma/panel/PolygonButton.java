/*
 * Defines an action button shaped as an octagon whose cut corners depend on the layout kind, and
 * which draws up to four centred label lines itself. The constructor builds the polygon, picks the
 * text color, measures each non-null label to centre it and fixes the first baseline. contains
 * limits hits to the polygon, so Swing ignores clicks in the cut corners. paintComponent fills the
 * shape and draws the lines. paintBorder outlines it in the disabled foreground color, adding a
 * white copy one pixel lower right when enabled.
 */
package com.dalvivik.pma.panel;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Polygon;

import javax.swing.JButton;

/**
 * Button with an octagonal outline.
 */
public class PolygonButton extends ActionButton
{
   private Polygon shape;
   private int lineHeight;
   private int lineCount;
   private int firstLineY;
   /**
    * Starting x for each packed label line.
    */
   private int lineX[] = new int[4];
   /**
    * Non-null labels packed in order; lineCount says how many are used.
    */
   private String lines[] = new String[4];
   private Color textColor;

   public PolygonButton(OperatorPanel2 owner, ButtonSpec specs, ColoredButtonLayout layoutInfo)
   {
      super(owner, specs, layoutInfo);

      setContentAreaFilled(false);
      int shapeType = layoutInfo.getKind();
      int clipX, clipY;
      // Shrinking by 2 keeps the polygon, and its border copy shifted by one pixel, inside the
      // component.
      int w = width - 2;
      int h = height - 2;
      switch (shapeType)
      {
         case 0:
            // left corners cut deeply

            clipY = (h - 4) / 2;
            // Kind 0 cuts the left corners (h − 4) / 2 deep and the right ones 3; with h 20 the
            // left edge shrinks to y 8 to 12.
            shape = new Polygon(new int[]
               { 0, 0, clipY, w - 3, w, w, w - 3, clipY }, new int[]
               { h - clipY, clipY, 0, 0, 3, h - 3, h, h }, 8);
            setHorizontalAlignment(JButton.RIGHT);
            setMargin(new Insets(0, 0, 0, 3));
            break;
         case 1:
            // right corners cut deeply

            clipY = (h - 4) / 2;
            shape = new Polygon(new int[]
               { 0, 0, 3, w - clipY, w, w, w - clipY, 3 }, new int[]
               { h - 3, 3, 0, 0, clipY, h - clipY, h, h }, 8);
            setHorizontalAlignment(JButton.LEFT);
            setMargin(new Insets(0, 3, 0, 0));
            break;
         case 2:
            // top corners cut deeply

            clipX = (w - 4) / 2;
            // The same clip sets both x and y, so with w 30 the top edge runs only from x 13 to
            // 17.
            shape = new Polygon(new int[]
               { 0, 0, clipX, w - clipX, w, w, w - 3, 3 }, new int[]
               { h - 3, clipX, 0, 0, clipX, h - 3, h, h }, 8);
            setMargin(new Insets(0, 0, 0, 0));
            break;
         case 3:
            // bottom corners cut deeply

            clipX = (w - 4) / 2;
            shape = new Polygon(new int[]
               { 0, 0, 3, w - 3, w, w, w - clipX, clipX }, new int[]
               { h - clipX, 3, 0, 0, 3, h - clipX, h, h }, 8);
            setMargin(new Insets(0, 0, 0, 0));
            break;
         default:
            // all corners slightly cut

            shape = new Polygon(new int[]
               { 0, 0, 3, w - 3, w, w, w - 3, 3 }, new int[]
               { h - 3, 3, 0, 0, 3, h - 3, h, h }, 8);
            setMargin(new Insets(0, 0, 0, 0));
            break;
      }

      // text color is white on NAVY_COLOR switches, black otherwise
      textColor = (layoutInfo.getColor().getRGB() == PanelLayout.NAVY_COLOR.getRGB()) ? Color.white : Color.black;
      setForeground(textColor);

      // We need to determine the size and horizontal start of each of the labels.
      Font font = new Font("Dialog", Font.PLAIN, 9);
      setFont(font);
      FontMetrics metrics = getFontMetrics(font);
      lineHeight = metrics.getHeight();

      for (int i = 0; i < specs.labels.length; i++)
      {
         if (specs.labels[i] != null)
         {
            // Compute start of this line of text.
            lines[lineCount] = specs.labels[i];
            // Centres the text in the shape; w 40 and text width 24 give x 8, and text wider than
            // w is clamped to 0.
            lineX[lineCount] = w / 2 - metrics.stringWidth(lines[lineCount]) / 2;
            lineX[lineCount] = (lineX[lineCount] < 0) ? 0 : lineX[lineCount];
            lineCount++;
         }
      }
      setFocusPainted(false);
      // firstLineY is the baseline of the first line, with later lines one line height lower.
      if (layoutInfo.getKind() == 1)
      {
         // The text starts just below the top edge.
         firstLineY = lineHeight + 2;
      }
      else
      {
         // A single line is vertically centered, multiple lines start at the middle.
         firstLineY =(lineCount == 1) ? (h / 2 + lineHeight / 2) : h / 2;
      }
   }

   public boolean contains(int x, int y)
   {
      return shape.contains(x, y);
   }

   protected void paintComponent(Graphics g)
   {
      Color color;
      Color textColor;

      if (isEnabled())
      {
         // A pressed button fills light gray while its text keeps the normal color.
         color = getModel().isPressed() ? Color.lightGray : getBackground();
         textColor = this.textColor;
      }
      else
      {
         color = disabledBackground;
         textColor = disabledForeground;
      }
      g.setColor(color);
      g.fillPolygon(shape);
      g.setColor(textColor);

      // render the text
      for (int i = 0; i < lineCount; i++)
      {
         g.drawString(lines[i], lineX[i], firstLineY + (i * lineHeight));
      }
   }

   protected void paintBorder(Graphics g)
   {
      g.setColor(disabledForeground);
      g.drawPolygon(shape);

      if (isEnabled())
      {
         // The white copy is drawn one pixel down and right of the gray outline.
         g.translate(1, 1);
         g.setColor(Color.white);
         g.drawPolygon(shape);
      }
   }
}
