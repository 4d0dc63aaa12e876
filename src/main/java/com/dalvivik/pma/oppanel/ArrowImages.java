/*
 * Loads the panel's arrow button images by position in ARROW_NAMES. It resolves each image's URL
 * through the shared PanelLayoutBase resources bundle and loads it with the default AWT toolkit;
 * the color argument is never read.
 */
package com.dalvivik.pma.oppanel;

import java.awt.Color;
import java.awt.Component;
import java.awt.Image;
import java.awt.Toolkit;

public class ArrowImages extends Component
{

  // ATTRIBUTE: number of arrows in the button set
  public static final int ARROW_COUNT = 4;

  static final String[] ARROW_NAMES = {"prevarrow", "nextarrow",
                                       "uparrow", "downarrow"};

  public ArrowImages()
  {
  }

  public static Image getArrowImage(int index, Color activeColor)
  {
    Image result = null;
    // An index at or past ARROW_COUNT (4) yields null rather than an image.
    if (index < ARROW_COUNT)
      result = Toolkit.getDefaultToolkit().getImage(PanelLayoutBase.resources.
                                                    getImageUrl(ARROW_NAMES[index]));
    return result;
  }

}
