package com.dalvivik.pma.oppanel;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Polygon;

/**
 * <p>Title: ShapedButton</p>
 * <p>Description: (Mostly) pushbutton which can be drawn as several different shapes. </p>
 */
public class ShapedButton extends EnableableComponent {


/*=================Variables======================== */

  /**
   * Goemetrical shape of the button.
   */
  private Polygon shape;


  /**
   * Height of each line of text drawn on the button.
   */
  private int lineHeight;


  /**
   * X position of each line of text.
   */
  private int[] labelX      = new int[4];

  /**
   * Y position of the first line of text.
   */
  private int textY;

  /**
   * Number of lines of text to draw.
   */
  private int labelCount;

  /**
   * Text to be drawn on this button.
   */
  private String[] labels   = new String[4];

  /**
   * Color used for drawing text.
   */
  private Color textColor;


/*=================Methods======================== */

  /**
   * Class constructor.
   * @param toPanel Handle to the panel
   * @param model ItemModel describing the button we should construct
   * @param spec ButtonSpec object containing sizing information for this button
   */
   public ShapedButton(PanelLayoutBase toPanel, ItemModel model, ButtonSpec spec) {
     // get attributes from the ItemModel.

     super(toPanel,model,spec);
     setContentAreaFilled(false);

     int kind = spec.getKind();

     // drawing width and height
     int compW   = width - 2;
     int compH   = height - 2;

     int bw;  // length of the angled edge
     switch (kind) {
     case 0:  // left
       // bw is the angled edge length, about half the drawing height, so the pointed end forms
       // near a 45-degree tip; e.g. compH=24 gives bw=10.
       bw = (compH-4) / 2;
       // Eight points trace the outline clockwise from the lower left, with 3 px corner cuts on
       // the square end.
       shape = new Polygon(new int[] {0,0,bw,compW-3,compW,compW,compW-3,bw},
                           new int[] {compH-bw,bw,0,0,3,compH-3,compH,compH}, 8);
       // Text is pushed away from the pointed end so it stays inside the square part.
       setHorizontalAlignment(RIGHT);
       setMargin(new Insets(0,0,0,3));
       break;
     case 1:  // right
       bw = (compH-4) / 2;
       shape = new Polygon(new int[] {0,0,3,compW-bw,compW,compW,compW-bw,3},
                           new int[] {compH-3,3,0,0,bw,compH-bw,compH,compH}, 8);
       setHorizontalAlignment(LEFT);
       setMargin(new Insets(0,3,0,0));
       break;
     case 2:  // up
       bw = (compW-4) / 2;
       shape = new Polygon(new int[] {0,0,bw,compW-bw,compW,compW,compW-3,3},
                           new int[] {compH-3,bw,0,0,bw,compH-3,compH,compH}, 8);
       setMargin(new Insets(0,0,0,0));
       break;
     case 3:  // down
       bw = (compW-4) / 2;
       shape = new Polygon(new int[] {0,0,3,compW-3,compW,compW,compW-bw,bw},
                           new int[] {compH-bw,3,0,0,3,compH-bw,compH,compH}, 8);
       setMargin(new Insets(0,0,0,0));
       break;
     default:
       shape = new Polygon(new int[] {0,0,3,compW-3,compW,compW,compW-3,3},
                           new int[] {compH-3,3,0,0,3,compH-3,compH,compH}, 8);
       setMargin(new Insets(0,0,0,0));
       break;
     }

     // Colours are compared by RGB value; only the navy fill gets white text.
     textColor = spec.getFillColor().getRGB() == PanelLayouts.NAVY_BLUE.getRGB() ? Color.white : Color.black;
     setForeground(textColor);
     Font f = new Font("Dialog",Font.PLAIN,9);
     setFont(f);
     FontMetrics fm = getFontMetrics(f);
     lineHeight = fm.getHeight();

     for(int i=0; i< model.labels.length; i++) {
       if (model.labels[i] != null) {
         // Null label slots are skipped, so the drawn lines are packed in order; at most four
         // lines fit.
         labels[labelCount] = model.labels[i];
         // precompute the centered X position of this line
         labelX[labelCount] = (compW / 2) - (fm.stringWidth(labels[labelCount]) / 2);
         // Text wider than the button is clamped to start at the left edge rather than a negative
         // x.
         if (labelX[labelCount] < 0)
           labelX[labelCount] = 0;
         labelCount++;
       }
     }
     setFocusPainted(false);
     // top-aligned text starts near the top; otherwise a single line is centered vertically
     if (spec.getLabelAlign() == TOP)
       textY = lineHeight+2;
     else
       textY = (labelCount == 1) ? ((compH / 2) + (lineHeight / 2)) : compH / 2;
   }

  /**
   * Overridden to return true only when the point passed is within
   * the geometrically defined shape.
   * @param x x coordinate to check
   * @param y y coordinate to check
   * @return true if the coordinate is within this component, false otherwise.
   */
  public boolean contains(int x,int y){
    // Limits hit testing to the polygon, so clicks on the cut corners do not press the button.
    return shape.contains(x,y);
  }

  /**
   * Render this button.
   * @param g Graphic context onto which this button should be rendered.
   */
  protected void paintComponent(Graphics g) {

    Color ffc, btnc; // face and text colors

    if (isEnabled()) {
      // Pressed state is shown only by a light grey face; disabled buttons use the disabled
      // colours instead.
      ffc  = getModel().isPressed() ? Color.lightGray : getBackground();
      btnc = textColor;
    }
    else {
      ffc  = disabledBackground;
      btnc = disabledColor;
    }

    g.setColor(ffc);
    g.fillPolygon(shape);
    g.setColor(btnc);

    for (int i=0;i<labelCount;i++) {
      g.drawString(labels[i],labelX[i],textY + (lineHeight*i));
    }
  }  // paintComponent

  /**
   * Render this buttons border.
   * @param g Graphic context onto which this buttons border should be rendered.
   */
  protected void paintBorder(Graphics g) {
    g.setColor(disabledColor);
    g.drawPolygon(shape);

    if (isEnabled()) {
      // Redraws the outline offset by one pixel in white to give a raised edge; the translate is
      // not undone.
      g.translate(1,1);
      g.setColor(Color.white);
      g.drawPolygon(shape);
    }
  } // paintBorder

}
