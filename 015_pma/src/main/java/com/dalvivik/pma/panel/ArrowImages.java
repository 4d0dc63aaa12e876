/*
 * Loads one of the four arrow images listed in arrowNames, turning its name into a location
 * through AbstractPanel's shared resources and the default toolkit.
 */
package com.dalvivik.pma.panel;

import java.awt.Color;
import java.awt.Component;
import java.awt.Image;
import java.awt.Toolkit;

public class ArrowImages extends Component {
  public static final int arrowCount = 4;

  final static String[] arrowNames =
    new String[] { "prevarrow", "nextarrow", "uparrow", "downarrow" };

  public static Image loadArrowImage(int index, Color foreground) {
    Image result = null;

    // The result stays null for any index from arrowCount upward.
    if (index < arrowCount) {
      result =
        Toolkit.getDefaultToolkit().getImage(
          AbstractPanel.resources.getResource(arrowNames[index]));
    }
    return result;
  }
}
