/*
 * Keeps the viewer's current font as shared static state. Face, style and size are stored
 * separately, and font is rebuilt from all three after each change.
 */
package com.dalvivik.pma.layout;

import java.awt.Font;

public class FontSettings {
   public static Font font = new Font("Monospaced", Font.PLAIN, 10);
   public static int sizeCode = 1;
   public static String fontFace = "Monospaced";
   public static int fontSize = 10;
   public static int fontNumber = 0;
   public static int fontStyle = Font.PLAIN;

   /**
    * The parameter shadows the static fontSize field, so it is stored explicitly and
    * selectFont later rebuilds with the new size.
    */
   public static void setFontSize(int fontSize) {
      FontSettings.fontSize = fontSize;
      font = new Font(fontFace, fontStyle, fontSize); 
   }

   public static void selectFont(int fontNumber, String params, boolean bolded, boolean italic) {
      fontStyle = Font.PLAIN;
      // Style adds AWT's bit values, bold 1 and italic 2, so both together give 3, which is
      // Font.BOLD | Font.ITALIC.
      if (bolded) {
      	fontStyle++;
      }
      if (italic) {
      	fontStyle = fontStyle + 2;
      }
      switch (fontNumber) {
         case 90993:
            fontFace = "Monospaced";
            break;
         case 93952:
            fontFace = "Monospaced";
            break;
         case 91409:
            fontFace = "Monospaced";
            break;
         case 92250:
            fontFace = "Serif";
	        break;
         case 93779:
            fontFace = "SansSerif";
	        break;
         default:
		    // An unknown number is reported in the page selector, and fontFace keeps its previous
		    // value.
		    ViewerFrame.pageSelector.addItem("Font number " 
		                           + fontNumber + " not available.");
	        break;
      }
	  font = new Font(fontFace, fontStyle, fontSize);
   }   
}
