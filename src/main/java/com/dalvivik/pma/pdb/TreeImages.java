/*
 * Static cache of tree node icons. LOAD_IMAGES fetches the sixteen named icons from the product
 * resources once and derives six printer status icons by recolouring them. It must run before any
 * getter, since until then icons is null. getImageIcon chooses an icon from a node's type code,
 * active flag, expansion and state, and getControlIcon picks the expand or collapse arrow.
 */
package com.dalvivik.pma.pdb;

import com.dalvivik.pma.products.ProductFrame;

import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.FilteredImageSource;
import java.awt.image.RGBImageFilter;

import javax.swing.ImageIcon;

public class TreeImages implements PrinterTreeConstants {

	/**
	 * Opaque ARGB values; a pixel is recoloured only when its whole value equals RGB_GRAY.
	 */
	private static final int RGB_GRAY = 0xFFC0C0C0;
	private static final int RGB_RED = 0xFFFF0000;
	private static final int RGB_GREEN = 0xFF00FF00;
	private static final int RGB_YELLOW = 0xFFFFFF00;

  private static ImageIcon[] icons = null;

  /**
   * Order must match the index constants 0 to 15 below, since LOAD_IMAGES stores each name's icon
   * at its position.
   */
  private static String[] imageNames = {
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
    "controlright",
    "controldown",
    "usb16"
  };


  private static final int CONFIG_ICON = 0;
  private static final int CONFIG_DISABLED_ICON = 1;
  private static final int FOLDER_ICON = 2;
  private static final int FOLDER_DISABLED_ICON = 3;
  private static final int FOLDER_OPEN_ICON = 4;
  private static final int FOLDER_OPEN_DISABLED_ICON = 5;
  private static final int PRINTER_ICON = 6;
  private static final int PRINTER_DISABLED_ICON = 7;
  private static final int DOWNLOAD_ICON = 8;
  private static final int DOWNLOAD_DISABLED_ICON = 9;
  private static final int SUBNET_ICON = 10;
  private static final int SUBNET_DISABLED_ICON = 11;
  private static final int BLUE_FLAG_ICON = 12;
  private static final int RIGHT_ARROW_ICON = 13;
  private static final int DOWN_ARROW_ICON = 14;
  public static final int USB_ICON = 15;
  private static final int LAST_ICON = USB_ICON;

  /**
   * Indexes 16 to 21 hold the recoloured printer icons, built after the loaded ones.
   */
  private static final int PRINTER_OK_ICON = 16;
  private static final int PRINTER_OK_DISABLED_ICON = 17;
  private static final int PRINTER_WARNING_ICON = 18;
  private static final int PRINTER_WARNING_DISABLED_ICON = 19;
  private static final int PRINTER_ERROR_ICON = 20;
  private static final int PRINTER_ERROR_DISABLED_ICON = 21;

  /**
   * Sixteen loaded icons plus six derived ones.
   */
  private static final int ICON_COUNT = 22;
  private static boolean loaded = false;


  private TreeImages() {

  }


  public static void LOAD_IMAGES() {

    if (loaded) {
      return;
    }

    // Set before loading, so every later call returns at once.
    loaded = true;
    icons = new ImageIcon[ICON_COUNT];

    for (int i = 0; i < imageNames.length; i++) {
      if (icons[i] == null) {
        icons[i] = ProductFrame.resources.getImageIcon(imageNames[i]);
      }
    }

    // status-coloured printer icons are derived by recolouring the gray pixels
    icons[PRINTER_OK_ICON] = new ImageIcon(replaceColor(icons[PRINTER_ICON].getImage(), RGB_GRAY, RGB_GREEN));
    icons[PRINTER_OK_DISABLED_ICON] = new ImageIcon(replaceColor(icons[PRINTER_DISABLED_ICON].getImage(), RGB_GRAY, RGB_GREEN));

    icons[PRINTER_WARNING_ICON] = new ImageIcon(replaceColor(icons[PRINTER_ICON].getImage(), RGB_GRAY, RGB_YELLOW));
    icons[PRINTER_WARNING_DISABLED_ICON] = new ImageIcon(replaceColor(icons[PRINTER_DISABLED_ICON].getImage(), RGB_GRAY, RGB_YELLOW));

    icons[PRINTER_ERROR_ICON] = new ImageIcon(replaceColor(icons[PRINTER_ICON].getImage(), RGB_GRAY, RGB_RED));
    icons[PRINTER_ERROR_DISABLED_ICON] = new ImageIcon(replaceColor(icons[PRINTER_DISABLED_ICON].getImage(), RGB_GRAY, RGB_RED));
  }


  public static ImageIcon getControlIcon(boolean closed) {
    // A closed node shows the right arrow, an open one the down arrow.
    if (closed) {
      return icons[RIGHT_ARROW_ICON];
    }
    else {
      return icons[DOWN_ARROW_ICON];
    }
  }


  public static ImageIcon getImageIcon(int type) {
    // Indexes outside the array give null rather than an exception.
    return type >= 0 && type < icons.length ? icons[type] : null;
  }



  /**
   * Types 1, 5 and 6 share the folder icons, and printers pick by state. So type 2, inactive,
   * state 2 gives PRINTER_WARNING_DISABLED_ICON, and a state outside 0 to 3 gives null. Type 8
   * ignores active, and any other type gives null.
   */
  public static ImageIcon getImageIcon(int type, boolean active,
                                       boolean expanded, int state) {

    ImageIcon icon = null;

    switch (type) {

      case 0:
        icon = icons[active ? CONFIG_ICON : CONFIG_DISABLED_ICON];
        break;
      case 1:
      case 5:
      case 6:
        if (expanded) {
          icon = icons[active ? FOLDER_OPEN_ICON : FOLDER_OPEN_DISABLED_ICON];
        }
        else {
          icon = icons[active ? FOLDER_ICON : FOLDER_DISABLED_ICON];
        }
        break;
      case 2:
        switch (state) {
          case 0:
            icon = icons[active ? PRINTER_ICON : PRINTER_DISABLED_ICON];
              break;
          case 1:
            icon = icons[active ? PRINTER_OK_ICON :PRINTER_OK_DISABLED_ICON];
            break;
          case 2:
            icon = icons[active ? PRINTER_WARNING_ICON :PRINTER_WARNING_DISABLED_ICON];
              break;
          case 3:
            icon = icons[active ? PRINTER_ERROR_ICON :PRINTER_ERROR_DISABLED_ICON];
            break;
        }
        break;
      case 3:
        icon = icons[active ? DOWNLOAD_ICON :DOWNLOAD_DISABLED_ICON];
        break;
      case 4:
        icon = icons[active ? SUBNET_ICON :SUBNET_DISABLED_ICON];
        break;
      case 8:
        icon = icons[BLUE_FLAG_ICON];
        break;
      default:
        icon = null;
    }

    return icon;
  }


  static class RGBReplacementFilter extends RGBImageFilter {
   int from, to;

   public RGBReplacementFilter(int from, int to) {
      this.from = from;
      this.to = to;
      // Setting canFilterIndexColorModel is valid because filterRGB ignores x and y, so indexed
      // images are filtered through their colour table instead of pixel by pixel.
      canFilterIndexColorModel = true;
   }

   @Override
   public int filterRGB(int x, int y, int rgb) {
      // Only an exact match, alpha included, is replaced.
      if (rgb == from) {
          rgb = to;
      }
      return rgb;
    }
  }


  static Image replaceColor(Image img, int from, int to) {
    // The filtered result is a new Image; the source image is left unchanged.
    return Toolkit.getDefaultToolkit()
          .createImage(new FilteredImageSource(img.getSource(), new RGBReplacementFilter(from, to)));
  }

}
