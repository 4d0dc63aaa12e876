/*
 * Loads one of four arrow images through the default AWT toolkit, turning the arrow's name into a
 * path with ProductFrame.resources.
 */
package com.dalvivik.pma.display;

import com.dalvivik.pma.products.ProductFrame;

import java.awt.Color;
import java.awt.Component;
import java.awt.Image;
import java.awt.Toolkit;

/*******
* Loads the arrow images.
*/
public class ArrowIcons extends Component {
   static final String[] ARROW_NAMES = {"prevarrow", "nextarrow", "uparrow", "downarrow"};
   
   public static final int ARROW_COUNT = 4;
   
   public static Image loadArrowIcon(int index, Color c) {
      Image icon = null;
      // An index at or past ARROW_COUNT returns null instead of reading past ARROW_NAMES.
      if (index < ARROW_COUNT) {   
         icon = Toolkit.getDefaultToolkit().getImage(ProductFrame.resources.getPath(ARROW_NAMES[index]));
      }
      return icon;
   }     
}
