/*
 * Supplies the tree icons for each node type, active or not, and the expand control icons.
 * loadIcons must run before either getter, since until then the icon array is null. It loads
 * fifteen named icons, then derives six printer variants by swapping one gray pixel colour for
 * green, yellow or red. getIcon picks an index from node type, the active flag, the selected flag
 * for folder-like nodes and a status code for printers.
 */
package com.dalvivik.pma.printerdb;

import com.dalvivik.pma.products.ProductFrame;

import java.awt.Frame;
import java.awt.Image;
import java.awt.image.FilteredImageSource;
import java.awt.image.RGBImageFilter;

import javax.swing.ImageIcon;

public class PrinterIcons implements PrinterTreeConstants {
  /**
   * Full ARGB values; the filter compares whole pixels, so only opaque pixels of exactly this gray
   * are replaced.
   */
  private static final int COLOR_GRAY    = 0xffc0c0c0;
  private static final int COLOR_RED     = 0xffff0000;
  private static final int COLOR_GREEN   = 0xff00ff00;
  private static final int COLOR_YELLOW  = 0xffffff00;

  private ImageIcon icons[] = null;
  private Image images[] = null;

  /**
   * Order matches ICON_CONFIG through ICON_CONTROL_DOWN, indices 0 to 14; each name is looked up
   * through the message source.
   */
  private String iconNames[] = { "config",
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
                                 "controldown"};
  private static final int ICON_CONFIG = 0;
  private static final int ICON_NO_CONFIG = 1;
  private static final int ICON_FOLDER = 2;
  private static final int ICON_NO_FOLDER = 3;
  private static final int ICON_FOLDER_OPEN = 4;
  private static final int ICON_NO_FOLDER_OPEN = 5;
  private static final int ICON_PRINTER = 6;
  private static final int ICON_NO_PRINTER = 7;
  private static final int ICON_DOWNLOAD = 8;
  private static final int ICON_NO_DOWNLOAD = 9;
  private static final int ICON_SUBNET = 10;
  private static final int ICON_NO_SUBNET = 11;
  private static final int ICON_BLUE_FLAG = 12;
  private static final int ICON_CONTROL_RIGHT = 13;
  private static final int ICON_CONTROL_DOWN = 14;

  /**
   * Slots 15 to 20 hold the recoloured printer images, making ICON_COUNT 21.
   */
  private static final int ICON_PRINTER_GREEN = 15;
  private static final int ICON_NO_PRINTER_GREEN = 16;
  private static final int ICON_PRINTER_YELLOW = 17;
  private static final int ICON_NO_PRINTER_YELLOW = 18;
  private static final int ICON_PRINTER_RED = 19;
  private static final int ICON_NO_PRINTER_RED= 20;

  private static final int ICON_COUNT = ICON_NO_PRINTER_RED+1;

  public PrinterIcons() {
  }
  public void loadIcons(Frame parent) {
    icons=new ImageIcon[ICON_COUNT];

    for (int i=0; i<iconNames.length; i++) {
      if (icons[i]==null) {
        icons[i]=ProductFrame.messages.getIcon(iconNames[i]);
      }
    }

    // Each variant is drawn from the plain or "no" printer icon with its gray turned into the
    // status colour.
    icons[ICON_PRINTER_GREEN]=new ImageIcon(recolorImage(parent, icons[ICON_PRINTER].getImage(), COLOR_GRAY, COLOR_GREEN));
    icons[ICON_NO_PRINTER_GREEN]=new ImageIcon(recolorImage(parent, icons[ICON_NO_PRINTER].getImage(), COLOR_GRAY, COLOR_GREEN));
    icons[ICON_PRINTER_YELLOW]=new ImageIcon(recolorImage(parent, icons[ICON_PRINTER].getImage(), COLOR_GRAY, COLOR_YELLOW));
    icons[ICON_NO_PRINTER_YELLOW]=new ImageIcon(recolorImage(parent, icons[ICON_NO_PRINTER].getImage(), COLOR_GRAY, COLOR_YELLOW));
    icons[ICON_PRINTER_RED]=new ImageIcon(recolorImage(parent, icons[ICON_PRINTER].getImage(), COLOR_GRAY, COLOR_RED));
    icons[ICON_NO_PRINTER_RED]=new ImageIcon(recolorImage(parent, icons[ICON_NO_PRINTER].getImage(), COLOR_GRAY, COLOR_RED));
  }
  public ImageIcon getControlIcon(boolean expanded) {
    // Returns the control-right icon when expanded is true and the control-down icon otherwise.
    return (expanded?icons[ICON_CONTROL_RIGHT]:icons[ICON_CONTROL_DOWN]);
  }
  /**
   * Types 1, 5 and 6 share the folder icons; type 8 ignores active; any other type, or a printer
   * status outside 0 to 3, yields null.
   */
  public ImageIcon getIcon(int type, boolean active, boolean selected, int status) {
    ImageIcon icon=null;

    // depending on node type, use different icons
    switch (type) {
      case 0:
        icon=icons[(active?ICON_CONFIG:ICON_NO_CONFIG)];
        break;
      case 1:
      case 5:
      case 6:
        if (selected) {
          icon=icons[(active?ICON_FOLDER_OPEN:ICON_NO_FOLDER_OPEN)];
        } else {
          icon=icons[(active?ICON_FOLDER:ICON_NO_FOLDER)];
        }
        break;
      case 2:
        // printer icon colored by printer status
        switch (status) {
          case 0:
            icon=icons[(active?ICON_PRINTER:ICON_NO_PRINTER)];
            break;
          case 1:
            icon=icons[(active?ICON_PRINTER_GREEN:ICON_NO_PRINTER_GREEN)];
            break;
          case 2:
            icon=icons[(active?ICON_PRINTER_YELLOW:ICON_NO_PRINTER_YELLOW)];
            break;
          case 3:
            icon=icons[(active?ICON_PRINTER_RED:ICON_NO_PRINTER_RED)];
            break;
        }
        break;
      case 3:
        icon=icons[(active?ICON_DOWNLOAD:ICON_NO_DOWNLOAD)];
        break;
      case 4:
        icon=icons[(active?ICON_SUBNET:ICON_NO_SUBNET)];
        break;
      case 8:
        icon=icons[ICON_BLUE_FLAG];
        break;
      default:
        break;
    }

    return(icon);
  }
  Image recolorImage(Frame parent, Image image, int oldColor, int newColor) {
    Image newImage;

    // create color filter
    ColorFilter colorFilter = new ColorFilter(oldColor, newColor);

    // get image with filtered colors
    FilteredImageSource filteredSource = new FilteredImageSource(image.getSource(), colorFilter);
    // The parent frame creates the image from the filtered source, so pixels pass through the
    // filter as the original image is produced.
    newImage=parent.createImage(filteredSource);

    return(newImage);
  }
  class ColorFilter extends RGBImageFilter {
    int fromColor;
    int toColor;

    public ColorFilter(int fromColor, int toColor) {
      this.fromColor=fromColor;
      this.toColor=toColor;
      // Lets the filter recolour a palette instead of each pixel, which holds because filterRGB
      // ignores x and y.
      this.canFilterIndexColorModel=true;
    }

    public int filterRGB(int x, int y, int rgb) {
      if (rgb==fromColor) {
        rgb=toColor;
      }
      return(rgb);
    }
  }
}
