package com.dalvivik.pma.graphics;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;

import javax.swing.JPanel;

//Rotated Text Panel
class RotatedTextPanel extends JPanel 
  {
  private int rotation;// myRotation
  private int offset;// myOffset
  private int pivot;// myPivot
  private int top;// myTop
  private int left;// myLeft
  private int fontNumber;// myFontNumber
  private int fontSize;// myFontSize
  private boolean opaque;// myOpaque
  private boolean underlined;// myUnderlined
  private boolean shadow;// myShadow
  private boolean outlined;// myOutlined
  private boolean upperCase;// myUpperCase
  private boolean bordered;// myBordered
  private boolean filled;// myFilled
  private boolean hollow;// myHollow
  private boolean selected;// mySelected
  private String text;// myText
  private int width;// myWidth
  private int height;// myHeight
  private int ascent;// myAscent
  private int leading;// myLeading
    
/**
 * @param given_rotation
 * @param given_x_offset
 * @param given_y_offset
 * @param given_top
 * @param given_left
 * @param given_font_number
 * @param given_font_size
 * @param given_opaque
 * @param given_underlined
 * @param given_shadow
 * @param given_outlined
 * @param given_upper_case
 * @param given_bordered
 * @param given_filled
 * @param given_hollow
 * @param given_selected
 * @param given_text
 */
  RotatedTextPanel(int given_rotation, int given_x_offset, int given_y_offset, int given_top,
        int given_left, int given_font_number, int given_font_size, boolean given_opaque,
        boolean given_underlined, boolean given_shadow, boolean given_outlined, boolean given_upper_case,
        boolean given_bordered, boolean given_filled, boolean given_hollow, boolean given_selected, String given_text) {

      rotation = given_rotation;
      offset = given_x_offset;
      pivot = given_y_offset;
      top = Units.toPixelsRound(given_top);
      left = Units.toPixels((double) given_left);
      fontNumber = given_font_number;
      fontSize = given_font_size;
      opaque = given_opaque;
      underlined = given_underlined;
      shadow = given_shadow;
      outlined = given_outlined;
      upperCase = given_upper_case;
      bordered = given_bordered;
      filled = given_filled;
      hollow = given_hollow;
      selected = given_selected;
      text = given_text;
      // The text is stored in upper case once here, so later width measurement uses the converted
      // string.
      if (upperCase)
        text = given_text.toUpperCase();
  }

  /**
   * Intercepts the native AWT paintComponent method to render this component onto the
   * input Graphics context.
   * 
   * @param given_graphics cast to Graphics2D
   */
  public void paintComponent(Graphics given_graphics) {
      Graphics2D g2d = (Graphics2D) given_graphics;
      // The background is cleared only when opaque; otherwise whatever is underneath shows
      // through.
      if (opaque)
        super.paintComponent(g2d);
      // The font number is passed as the point size to setFontSize.
      FontSettings.setFontSize(fontNumber);
      g2d.setFont(FontSettings.currentFont);
      FontMetrics metrics = g2d.getFontMetrics();
      // Metrics are taken after setting the font, and the bounds below depend on them.
      width = metrics.stringWidth(text);
      height = metrics.getHeight();
      ascent = metrics.getAscent();
      leading = metrics.getLeading();
      AffineTransform at = new AffineTransform();  // create AffineTransform object
      // Rotation counts quarter turns: 3 is 270 degrees. Translating down by the text width keeps
      // the rotated glyphs inside the panel, and the bounds run upward from top.
      if (rotation == 3){
        at.setToTranslation(0.0, width);            // set at to translate by (tx, ty)
        setBounds(left-height, top-width, height, width); //x,y,w,h
      }
      else if (rotation == 2){
        // At 180 degrees the text is drawn from the far corner, so translate by the full width and
        // height. The panel extends left of left.
        at.setToTranslation(width, height);            // set at to translate by (tx, ty)
        setBounds(left-width, top, width, height); //x,y,w,h
      }
      else if (rotation == 1){
        // At 90 degrees translate right by the line height, so the panel is height wide and width
        // tall.
        at.setToTranslation(height, 0.0);            // set at to translate by (tx, ty)
        setBounds(left, top, height, width); //x,y,w,h
      }
      else if (rotation == 0){
        // Unrotated text sits above top, which acts as the baseline position.
        setBounds(left, top-height, width, height); //x,y,w,h
      }
      // The translation is applied before the rotation, so the rotation turns about the translated
      // origin. Any other rotation value gets an identity translate.
      g2d.transform(at);
      // For example, 1 gives PI/2 radians.
      at.setToRotation(rotation*Math.PI/2);            // set at to rotate by angle theta
      g2d.transform(at);
      if(opaque){
          // The colours are set after drawing has started and take effect on a later paint.
          this.setBackground(Color.black);
          this.setForeground(Color.white);
      }
      // Baseline at ascent plus leading, measured in the rotated frame.
      g2d.drawString(text, 0.0F, ascent+leading);  
  }
}//end RotatedTextPanel class
