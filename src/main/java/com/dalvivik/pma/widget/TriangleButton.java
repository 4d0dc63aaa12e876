/*
 * Draws a button as a filled rectangle with a triangle in the system control color pointing in the
 * direction of the cell's align. It is gray when disabled and uses its background color otherwise.
 * Only labels 1 and 2 of the spec are used: one goes above the button and one below it, centered
 * horizontally.
 */
package com.dalvivik.pma.widget;

import com.dalvivik.pma.oppanel.MapString;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.SystemColor;

import javax.swing.JLabel;

public class TriangleButton extends BaseButton {
  private int[] xs;
  private int[] ys;
  private int inset = 7;
  
  public TriangleButton(AbstractOpPanel o,MapString spec,StyledCell cell)
  {
	super(o,spec,cell);
	int y = cell.getY();
    int row = 0;
	int w = cell.getLabelWidth();
	int h = cell.getLabelHeight();
	int labelAlign = cell.getLabelAlign();
	// Shifts the label left by half the extra width. For a button 20 px wide and a label 40 px
	// wide, x moves 10 px left.
	int x = cell.getX()-(w-width)/2; //to center align the text over the button
    int diameter = Math.min(height,width);
    // An inset larger than half the smaller side would cross the triangle's points. For a 10x12
    // button the diameter is 10 and 10 - 14 < 0, so the inset becomes 5.
    if (diameter-(inset * 2) < 0)
    {
      inset = diameter / 2;
    }
    // This call must come after the inset is adjusted, because the vertices read inset.
    setShape(cell.getAlign());
	if ((spec.label[1] != null)) {
	  JLabel label = new JLabel(spec.label[1],labelAlign);
	  label.setFont(new Font("Dialog", Font.PLAIN, 9));
	  label.setForeground(Color.black);
	  label.setBounds(x, y - h, w, h);
	  o.getLayeredPane().add(label);
	}
	if (spec.label[2] != null) {
	  JLabel label = new JLabel(spec.label[2],labelAlign);
	  label.setFont(new Font("Dialog", Font.PLAIN, 9));
	  label.setForeground(Color.black);
	  label.setBounds(x, y + cell.getHeight(), w, h);
	  o.getLayeredPane().add(label);
	}
  }

  public void setShape(int direction)
  {
    // Direction 0 points left, 2 up and 3 down, and any other value points right.
    switch (direction) {
	   case 0:
		 xs = new int[]{ inset, width - inset, width - inset};
		 ys = new int[]{ height / 2, inset, height - inset};
	     break;
       case 2:
         xs = new int[]{ inset,width / 2, width - inset};
         ys = new int[] {height - inset,inset, height - inset};
         break;
       case 3:
         xs = new int[] {inset,width / 2, width - inset};
         ys = new int[] {inset,height - inset,inset};
         break;
       default:
         xs = new int[] { inset,width - inset, inset};
         ys = new int[] {inset,height / 2, height - inset};
         break;
     }

  }

  @Override
  public void paintComponent(Graphics g) {
	g.setColor((isEnabled() ? getBackground() : Color.gray));
    g.fillRect(0, 0, width, height);
    g.setColor(SystemColor.control);
    g.fillPolygon(xs, ys, 3);
  }
}
