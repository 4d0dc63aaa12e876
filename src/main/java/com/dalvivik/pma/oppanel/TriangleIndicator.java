package com.dalvivik.pma.oppanel;

import java.awt.Color;
import java.awt.Font;
import java.awt.SystemColor;

import javax.swing.JLabel;

/**
 * <p>Title: TriangleIndicator</p>
 * <p>Description: Custom component that draws a triangular indicator.</p>
 */
public class TriangleIndicator extends EnableableComponent {

/*=================Variables======================== */

  /**
   * Array of X points within the triangle.
   */
  private int[] xPoints;

  /**
   * Array of Y points within the triangle.
   */
  private int[] yPoints;

  /**
   * Extra margin to leave around the drawn indicator (in pixels).
   */
  private int margin = 7;

/*=================Methods======================== */

  /**
   * Class constructor.
   * @param toPanel Handle to the panel
   * @param model ItemModel describing the button we should construct
   * @param spec ButtonSpec object containing sizing information for this button
   */
  public TriangleIndicator(PanelLayoutBase toPanel, ItemModel model, ButtonSpec spec) {
    super(toPanel,model,spec);
    int y     = spec.getY();
    int x     = 0;
    int w     = spec.getLabelWidth();
    int h     = spec.getLabelHeight();
    int align = spec.getLabelAlign();
    // Centres the label area over the component; e.g. w=60, width=40 shifts x left by 10.
    x         = spec.getX() - ((w - width) / 2);
    int mindim = Math.min(height,width);
    // If two margins do not fit in the smaller side, margin becomes half that side, e.g. a 10 px
    // side gives 5, collapsing the triangle to a point.
    margin = mindim-(margin*2) < 0 ? mindim/2 : margin;
    // Must run after margin is settled, because the point arrays are built from it.
    setDirection(spec.getKind());
    // position this label
    JLabel txt;
    // Only label slots 1 (above) and 2 (below) are drawn; other slots are ignored.
    if (model.labels[1] != null) {
      txt = new JLabel(model.labels[1],align);
      txt.setFont(new Font("Dialog",Font.PLAIN,9));
      txt.setForeground(Color.black);
      txt.setBounds(x,y-h,w,h);
      toPanel.getLayeredPane().add(txt);
    }
    if (model.labels[2] != null) {
      txt = new JLabel(model.labels[2],align);
      txt.setFont(new Font("Dialog",Font.PLAIN,9));
      txt.setForeground(Color.black);
      txt.setBounds(x,y+spec.getHeight(),w,h);
      toPanel.getLayeredPane().add(txt);
    }
  }

  /**
   * Set the direction that the triangle faces.
   * @param direction Direction that triangle should face: 0 left, 2 up, 3 down, anything else right.
   */
  public void setDirection(int direction) {
    switch (direction) {
    case 0:
      // Each case builds three points inset by margin; width and height must already be set by the
      // superclass.
      xPoints = new int[] {margin,width-margin,width-margin};
      yPoints = new int[] {height/2,margin,height-margin};
      break;
    case 2:
      xPoints = new int[] {margin,width/2,width-margin};
      yPoints = new int[] {height-margin,margin,height-margin};
      break;
    case 3:
      xPoints = new int[] {margin,width/2,width-margin};
      yPoints = new int[] {margin,height-margin,margin};
      break;
    default:
      xPoints = new int[] {margin,width-margin,margin};
      yPoints = new int[] {margin,height/2,height-margin};
      break;
    }
  }

  /**
   * Render this component's graphic representation.
   * @param g Graphic context onto which the component should paint itself.
   */
  public void paintComponent(java.awt.Graphics g) {
    g.setColor(isEnabled() ? getBackground() : Color.gray);
    g.fillRect(0,0,width,height);
    g.setColor(SystemColor.control);
    g.fillPolygon(xPoints,yPoints,3);
  }

}
