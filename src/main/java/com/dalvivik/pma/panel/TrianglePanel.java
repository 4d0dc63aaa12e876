package com.dalvivik.pma.panel;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.SystemColor;

import javax.swing.JLabel;

/**
 * Draws a button with a triangular icon inside it.
 */
public class TrianglePanel extends RepeatButton {

  private int [] polyX, polyY;
  /**
   * The inset of 7 is the default. The constructor halves the shorter side instead when 7 would
   * not fit.
   */
  private int inset = 7;  //margin between the button edge and any triangle vertex

/*------------------------------------------------------------------------------*/
/* Constructors                                                          PUBLIC */
/*------------------------------------------------------------------------------*/
  public TrianglePanel (ConfigDialog printer, ButtonSpec spec, ColoredButtonLayout layout) {
    super(printer, spec, layout);

    int cornerY = layout.getTop();
    int shape = layout.getGap();    //label alignment
    int space = layout.getArrowSize();  //label width
    int elevate = layout.getShadow();  //label height
    int base = layout.getHeight();
    int cornerX = layout.getLeft();
    // When the label is wider than the button this value goes left of cornerX, so the label is
    // centered over the button.
    int sideX = cornerX - (space - width)/2; //center the labels where possible

    int minimum = Math.min(height, width);
    // On a 10-pixel button 10 - 14 < 0, so the inset becomes 5 and the vertices meet in the middle
    // instead of crossing over.
    inset = (minimum - 2*inset < 0) ? minimum/2 : inset; //don't allow high insets on small buttons

    // This must run after inset is adjusted, because the vertex arrays are computed from it right
    // away.
    setDirection(layout.getKind());

    ////////////////////////////////////////////////////////////////////////////////////
    // Initialize the labels
    if (spec.labels[1] != null) {         // first label - above
      JLabel label = new JLabel(spec.labels[1], shape);
      label.setFont(new Font("Dialog", Font.PLAIN, 9));
      label.setForeground(Color.black);
      // This puts the label one label height above the button's top edge.
      label.setBounds(sideX, cornerY-elevate, space, elevate);
      printer.getLayeredPane().add(label);
    }
    if (spec.labels[2] != null) {         // second label - below
      JLabel label = new JLabel(spec.labels[2], shape);
      label.setFont(new Font("Dialog", Font.PLAIN, 9));
      label.setForeground(Color.black);
      label.setBounds(sideX, cornerY + base, space, elevate);
      printer.getLayeredPane().add(label);
    }
  }  //TrianglePanel - constructor

/*------------------------------------------------------------------------------*/
/* Methods                                                               PUBLIC */
/*------------------------------------------------------------------------------*/
  /**
   * The kind selects the direction in which the triangle points.
   */
  public void setDirection(int kind) {
    // Kind 0 points left, 2 up and 3 down; 1 and every other value point right.
    switch (kind) {
      case 0:  // left
        polyX = new int[] {inset, width - inset, width - inset};
        polyY = new int[] {height / 2, inset, height - inset};
        break;
      case 2: // up
        polyX = new int[] {inset, width / 2, width - inset};
        polyY = new int[] {height - inset, inset, height - inset};
        break;
      case 3:  // down
        polyX = new int[] {inset, width / 2, width - inset};
        polyY = new int[] {inset, height - inset, inset};
        break;
      // Here the tip is at (width - inset, height/2) and the flat side is on the left.
      default:  // right
        polyX = new int[] {inset, width - inset, inset};
        polyY = new int[] {inset, height / 2, height - inset};
        break;
    }
  }

  public void paintComponent (Graphics g) {
    g.setColor(isEnabled()?getBackground():Color.gray);
    g.fillRect(0, 0, width, height);
    g.setColor(SystemColor.control);
    // The triangle is always drawn in the control color, including when the button is disabled.
    g.fillPolygon(polyX, polyY, 3);
  }

}
