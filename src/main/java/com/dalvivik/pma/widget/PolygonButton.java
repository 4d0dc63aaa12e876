/*
 * Draws a button shaped as an eight-point polygon chosen by the cell's align, and paints its own
 * label text. The same polygon decides which clicks land on the button, so clicks are tested
 * against the drawn shape rather than the bounding rectangle. The constructor computes the shape,
 * the text color and the position of each label line once. Painting fills the polygon and draws
 * the stored lines, and the border pass outlines it with a white offset highlight while enabled.
 */
package com.dalvivik.pma.widget;

import com.dalvivik.pma.oppanel.MapString;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Polygon;

public class PolygonButton extends BaseButton {

  private Polygon shape;
  private int[] textX = new int[4];
  private int lineHeight;
  private String[] lines= new String[4];
  private Color textColor;
  private int lineCount;
  private int textY;

  public PolygonButton(AbstractOpPanel o, MapString spec, StyledCell cell) {
    super(o, spec, cell);
    setContentAreaFilled(false);
    int align=cell.getAlign();
    // The shape is 2 px smaller than the button so that the outline and its 1 px shifted highlight
    // stay inside the bounds.
    int w=width-2;
    int h=height-2;
    int i;
    switch (align) {
      case 0:
        // Align 0 cuts the left end to a point. With h = 24, i = 10, giving the vertices (0,14),
        // (0,10) and (10,0) on that side, so the text is right-aligned away from it.
        i=(h-4)/2;
        shape=new Polygon(
            new int[] {0,0,i,w-3,w,w,w-3,i},
            new int[] {h-i,i,0,0,3,h-3,h,h},
            8
        );
        setHorizontalAlignment(RIGHT);
        setMargin(new Insets(0,0,0,3));
        break;
      // Align 1 mirrors this with the point on the right, while aligns 2 and 3 use i from the
      // width to point the top or the bottom, and any other value gives a rectangle with 3 px
      // corner cuts.
      case 1:
        i=(h-4)/2;
        shape=new Polygon(
            new int[] {0,0,3,w-i,w,w,w-i,3},
            new int[] {h-3,3,0,0,i,h-i,h,h},
            8
        );
        setHorizontalAlignment(LEFT);
        setMargin(new Insets(0,3,0,0));
        break;
      case 2:
        i=(w-4)/2;
        shape=new Polygon(
            new int[] {0,0,i,w-i,w,w,w-3,3},
            new int[] {h-3,i,0,0,i,h-3,h,h},
            8
        );
        setMargin(new Insets(0,0,0,0));
        break;
      case 3:
        i=(w-4)/2;
        shape=new Polygon(
            new int[] {0,0,3,w-3,w,w,w-i,i},
            new int[] {h-i,3,0,0,3,h-i,h,h},
            8
        );
        setMargin(new Insets(0,0,0,0));
        break;
      default:
        shape=new Polygon(
            new int[] {0,0,3,w-3,w,w,w-3,3},
            new int[] {h-3,3,0,0,3,h-3,h,h},
            8
        );
        setMargin(new Insets(0,0,0,0));
        break;
    }
    // Text is white only when the cell color has exactly the same RGB as the dark palette color.
    textColor=(cell.getColor().getRGB()==ColorPalette.dark.getRGB() ? Color.white : Color.black);
    setForeground(textColor);
    Font font=new Font("Dialog", Font.PLAIN, 9);
    setFont(font);
	FontMetrics metrics=getFontMetrics(font);
    lineHeight=metrics.getHeight();
    // Non-null labels are packed into consecutive lines. Each line is centered: for w = 60 and a
    // text width of 40, x = 30 - 20 = 10, and a line wider than the shape starts at 0.
    for (i=0;i<spec.label.length;i++)
    {
      if (spec.label[i] != null)
      {
        lines[lineCount]=spec.label[i];
        textX[lineCount]=(w / 2)-(metrics.stringWidth(lines[lineCount]) / 2);
        if (textX[lineCount]<0)
          textX[lineCount] = 0;
        lineCount++;
      }
    }
    setFocusPainted(false);
    // Label align 1 puts the first baseline just below the top edge. Otherwise a single line is
    // centered vertically, for example h = 30 and lineHeight = 12 gives 15 + 6 = 21, and several
    // lines start at the middle.
    if (cell.getLabelAlign()==1)
      textY=lineHeight+2;
    else
      textY=(lineCount==1 ? (h / 2)+(lineHeight / 2) : h / 2);
  }

  @Override
	public boolean contains(int x, int y) {
    return shape.contains(x,y);
  }

  @Override
  protected void paintComponent(Graphics g) {
	Color fc,bc;
	if (isEnabled()){
	  bc = (getModel().isPressed() ? Color.lightGray : getBackground());
	  fc = textColor;
	}else{
	  bc = disabledBackground;
	  fc = disabledForeground;
	}
    g.setColor(bc);
    g.fillPolygon(shape);
    g.setColor(fc);
    for (int i=0;i<lineCount;i++)
      g.drawString(lines[i],textX[i],textY+(i*lineHeight));
  }

  @Override
  protected void paintBorder(Graphics g) {
    g.setColor(disabledForeground);
    g.drawPolygon(shape);
    if (isEnabled()) {
      // The white copy is offset by one pixel to give a raised edge, and it is drawn only while
      // the button is enabled.
      g.translate(1, 1);
      g.setColor(Color.white);
      g.drawPolygon(shape);
    }
  }
}
