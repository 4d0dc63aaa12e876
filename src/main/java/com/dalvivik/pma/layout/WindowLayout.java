/*
 * Static helpers for placing windows. placeDialog sizes a window to 640x400 on screens at least
 * 800 pixels wide, or to almost the full screen otherwise, then centres it. centerWindow puts a
 * window over the middle of a container and clamps it to the screen. setEnabledRecursive enables
 * or disables a whole component tree.
 */
package com.dalvivik.pma.layout;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.Window;

public class WindowLayout {

  public static void placeDialog(Frame parent,Window window) {
    Dimension screendim = Toolkit.getDefaultToolkit().getScreenSize();
    if(screendim.width >= 800)
      window.setSize(640, 400);
    else
      window.setSize(screendim.width-10, screendim.height -10);
    centerOn(parent,window);
  }

  public static void centerOn(Frame component,Window window) {
    centerWindow(component,window);
  }

  public static void centerWindow(Container component,Window window) {
    Point location = component.getLocation();
    Dimension parentdim = component.getSize();
    Dimension screendim = Toolkit.getDefaultToolkit().getScreenSize();
    Dimension dim = window.getSize();

    // Parent at (100,50) sized 800x600 and window 640x400: x = 100+400-320 = 180, y = 50+300-200 =
    // 150.
    int x = location.x + parentdim.width / 2 - dim.width / 2;
    int y = location.y + parentdim.height / 2 - dim.height / 2;

    if(x < 0)
      x = 0;
    else if(x + dim.width > screendim.width)
           x = screendim.width - dim.width;

    if(y < 0)
      y = 0;
    else if(y + dim.height > screendim.height)
           y = screendim.height - dim.height;

    window.setLocation(x, y);
  }

  static public void setEnabledRecursive(Container container, boolean enabled)
  {
    container.setEnabled(enabled);
    Component[] components = container.getComponents();
    for (int i = 0; i < components.length; i++){
      // Only Container children are walked, and each container is set before its children.
      if (components[i] instanceof Container)
        setEnabledRecursive((Container)components[i], enabled);
    }
  }


}
