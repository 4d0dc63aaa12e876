/*
 * Maps printer-tree node kinds to icons loaded through ProductFrame.resources, with an enabled and
 * a disabled image for each kind. loadIcons must run first: it fills the array that getIcon and
 * getControlIcon index, and both throw NullPointerException before that.
 */
package com.dalvivik.pma.pdb;

import com.dalvivik.pma.products.ProductFrame;

import javax.swing.ImageIcon;

/** Returns images for different node types */
public class TreeIcons implements PrinterTreeConstants
{
  ImageIcon[] icons = null;
  /**
   * Names come in pairs, enabled then disabled, at even and odd positions. The index constants
   * below depend on this order, so inserting a name shifts every later icon.
   */
  String[] iconNames =
  {
    "config",
    "noConfig",
    "folder",
    "noFolder",
    "folderOpen",
    "noFolderOpen",
    "printer",
    "noPrinter",
    "download",
    "noDownload",
    "subnet",
    "noSubnet",
    "blueFlg",
    "noBlueFlg",
    "greenFlg",
    "noGreenFlg",
    "redFlg",
    "noRedFlg",
    "yellowFlg",
    "noYellowFlg",
    "controlright",
    "controldown"
  };

  //Indexes into the icon array, in the order of iconNames
  public static final int CONFIG = 0;
  public static final int NO_CONFIG = 1;
  public static final int FOLDER = 2;
  public static final int NO_FOLDER = 3;
  public static final int FOLDER_OPEN = 4;
  public static final int NO_FOLDER_OPEN = 5;
  public static final int PRINTER = 6;
  public static final int NO_PRINTER = 7;
  public static final int DOWNLOAD = 8;
  public static final int NO_DOWNLOAD = 9;
  public static final int SUBNET = 10;
  public static final int NO_SUBNET = 11;
  public static final int BLUE_FLG = 12;
  public static final int NO_BLUE_FLG = 13;
  public static final int GREEN_FLG = 14;
  public static final int NO_GREEN_FLG = 15;
  public static final int RED_FLG = 16;
  public static final int NO_RED_FLG = 17;
  public static final int YELLOW_FLG = 18;
  public static final int NO_YELLOW_FLG = 19;
  public static final int CONTROL_RIGHT = 20;
  public static final int CONTROL_DOWN = 21;

  /** Loads the icons into an internal array */
  public void loadIcons()
  {
    // Each call allocates a fresh array, so calling loadIcons again reloads every icon.
    icons = new ImageIcon[iconNames.length];
    for (int i = 0; i < iconNames.length; i++)
      if (icons[i] == null)
        icons[i] = ProductFrame.resources.loadIcon(iconNames[i]);
  }

  public ImageIcon getControlIcon(boolean isExpanded)
  {
    // An expanded node gets index 20 (CONTROL_RIGHT); a collapsed node gets index 21
    // (CONTROL_DOWN).
    if (isExpanded)
    {
      return icons[20];
    }
    else
    {
      return icons[21];
    }
  }

  /**
   * isExpanded only matters for the folder types and netStatus only for type 8; an unlisted node
   * type, such as 7, returns null.
   */
  public ImageIcon getIcon(int nodeType, boolean isEnabled, boolean isExpanded,
      int netStatus)
  {
    ImageIcon icon = null;

    //Select image based on node type
    switch (nodeType)
    {
      case 0:
        icon = icons[isEnabled ? CONFIG : NO_CONFIG];
        break;
      case 1:
      // Types 1, 5 and 6 share the folder images and switch to the open variant when expanded.
      case 5:
      case 6:
        if (isExpanded)
          icon = icons[isEnabled ? FOLDER_OPEN : NO_FOLDER_OPEN];
        else
          icon = icons[isEnabled ? FOLDER : NO_FOLDER];
        break;
      case 2:
        icon = icons[isEnabled ? PRINTER : NO_PRINTER];
        break;
      case 3:
        icon = icons[isEnabled ? DOWNLOAD : NO_DOWNLOAD];
        break;
      case 4:
        icon = icons[isEnabled ? SUBNET : NO_SUBNET];
        break;
      case 8:
        //Select flag colour based on network status
        switch (netStatus)
        {
          case 0:
            icon = icons[isEnabled ? BLUE_FLG : NO_BLUE_FLG];
            break;
          case 1:
            icon = icons[isEnabled ? GREEN_FLG : NO_GREEN_FLG];
            break;
          case 2:
            icon = icons[isEnabled ? YELLOW_FLG : NO_YELLOW_FLG];
            break;
          case 3:
            icon = icons[isEnabled ? RED_FLG : NO_RED_FLG];
            break;
          default:
            icon = null;
            break;
        }
        break;
      default:
        icon = null;
        break;
    }
    return icon;
  }
}
