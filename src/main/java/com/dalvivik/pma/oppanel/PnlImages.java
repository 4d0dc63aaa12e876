/*
 * Maps image indices 0 to 3 to previous, next, up and down arrow resources and loads them through
 * the panel's resources.
 */
package com.dalvivik.pma.oppanel;

import java.awt.Color;
import java.awt.Component;
import java.awt.Image;
import java.awt.Toolkit;

public class PnlImages extends Component
{
  public static final int TOT_IMAGES = 4;

  static final String[] imageNames =
    { 
    "prevarrow",
    "nextarrow",
    "uparrow",
    "downarrow"
    };
  
  public static Image getImage(int index, Color color)
  {
      Image jimg = null;
      
      // Indices from TOT_IMAGES up return null.
      if(index < TOT_IMAGES)
      {
          jimg = Toolkit.getDefaultToolkit().getImage(PnlBase.resources.getImageURL(imageNames[index]));
      }

      return jimg;
  }
}
