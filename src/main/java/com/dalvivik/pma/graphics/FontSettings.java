/*
 * Keeps one shared static font state for rendering: selectFont sets family and style from an id
 * and two flags, setFontSize sets the size, and each rebuilds currentFont from the stored family,
 * style and size.
 */
package com.dalvivik.pma.graphics;

import com.dalvivik.pma.layout.ViewerFrame;

import java.awt.Font;

public class FontSettings {

  public static Font currentFont = new Font("Monospaced", Font.PLAIN, 10);
  public static String fontFamily = "Monospaced";
  
  public static int plainStyle = Font.PLAIN;
  public static int defaultStyle = Font.BOLD;
  
  public static int fontSize = 10;
  public static int styleFlags = Font.PLAIN;
  
  public static void setFontSize(int arg_font_size){
    // Keeps the current family and style, and stores the new size in fontSize.
    fontSize = arg_font_size;
    currentFont = new Font(fontFamily, styleFlags, arg_font_size);    
  }//end setFontSize()

  public static void selectFont(int m_id, String m_serial, boolean m_bold, boolean m_italic){
    // Font.PLAIN is 0, BOLD 1 and ITALIC 2, so adding builds the style: bold and italic together
    // give 3.
    styleFlags = Font.PLAIN;
    if(m_bold)  styleFlags++;
    if(m_italic) styleFlags+=2;
    switch(m_id){
          case 90993:
            fontFamily = "Monospaced";
            break;
          case 91409:
            fontFamily = "Monospaced";
            break;
          case 92250:
            fontFamily = "Serif";
            break;
          case 93779:
            fontFamily = "SansSerif";
            break;
          case 93952:
            fontFamily = "Monospaced";
            break;
          // An unknown id keeps the previous family and only adds a notice to the page selector
          // list.
          default:
            ViewerFrame.pageSelector.addItem("Font number "+m_id+" not available.");
            break;
    }
    
    // Uses the stored fontSize, including any size set through setFontSize.
    currentFont = new Font(fontFamily, styleFlags, fontSize);
    
  }//end selectFont()
  
}
