package com.dalvivik.pma.printerdb;

import com.dalvivik.pma.products.ProductFrame;

import java.awt.Frame;
import java.awt.Image;
import java.awt.image.FilteredImageSource;
import java.awt.image.RGBImageFilter;

import javax.swing.ImageIcon;

/**
 * <code>PrinterTreeIcons</code> handles the icons associated with tree-nodes
 * in a PrinterTree object.
 */
public class PrinterTreeIcons implements PrinterTreeConstants {

  // colors for printer icons
  private static final int COLOR_GRAY   = 0xFFC0C0C0;
  private static final int COLOR_RED    = 0xFFFF0000;
  private static final int COLOR_GREEN  = 0xFF00FF00;
  private static final int COLOR_YELLOW = 0xFFFFFF00;

  // image-icons array
  private ImageIcon[] icons   = null;
  private Image[]     images  = null;

  // the resource names for the icons
  private String[]    iconNames = new String[] {
      "config",        "noConfig",           // ICON_CONFIG          ICON_NO_CONFIG
      "folder",        "noFolder",           // ICON_FOLDER          ICON_NO_FOLDER
      "folderOpen",    "noFolderOpen",       // ICON_FOLDER_OPEN     ICON_NO_FOLDER_OPEN
      "printer",       "noPrinter",          // ICON_PRINTER         ICON_NO_PRINTER
      "download",      "noDownload",         // ICON_DOWNLOAD        ICON_NO_DOWNLOAD
      "subnet",        "noSubnet",           // ICON_SUBNET          ICON_NO_SUBNET
      "blueFlg",                             // ICON_BLUE_FLAG
      "controlright",  "controldown",        // ICON_CONTROL_RIGHT   ICON_CONTROL_DOWN
  };

  // icon array index
  private static final int ICON_CONFIG          =  0;
  private static final int ICON_NO_CONFIG       =  1;
  private static final int ICON_FOLDER          =  2;
  private static final int ICON_NO_FOLDER       =  3;
  private static final int ICON_FOLDER_OPEN     =  4;
  private static final int ICON_NO_FOLDER_OPEN  =  5;
  private static final int ICON_PRINTER         =  6;
  private static final int ICON_NO_PRINTER      =  7;
  private static final int ICON_DOWNLOAD        =  8;
  private static final int ICON_NO_DOWNLOAD     =  9;
  private static final int ICON_SUBNET          = 10;
  private static final int ICON_NO_SUBNET       = 11;
  private static final int ICON_BLUE_FLAG       = 12;
  private static final int ICON_CONTROL_RIGHT   = 13;
  private static final int ICON_CONTROL_DOWN    = 14;
  private static final int ICON_PRINTER_GREEN   = 15;
  private static final int ICON_NO_PRINTER_GREEN= 16;
  private static final int ICON_PRINTER_YELLOW  = 17;
  private static final int ICON_NO_PRINTER_YELLOW=18;
  private static final int ICON_PRINTER_RED     = 19;
  private static final int ICON_NO_PRINTER_RED  = 20;

  /**
   * The named icons fill indices 0 to 14 in iconNames order; the six recolored printer variants
   * take 15 to 20, so the count is 15 names plus 6.
   */
  private static final int ICON_COUNT           = 21;

  /**
   * <p><code>loadIcons</code> creates <code>Icon</code> objects for all of the images used in a JTree, and in the
   * node renderer to control tree expansion for each node.
   */
  public void loadIcons(Frame parent) {

    // all of the icons
    this.icons = new ImageIcon[ICON_COUNT];

    // load the named icons from the product resources
    for (int i=0; i<this.iconNames.length; i++) {
    	// The array was just allocated, so this check always passes; each slot is filled once from
    	// the resources.
    	if (this.icons[i] == null) {
    		this.icons[i] = ProductFrame.resources.getIcon(this.iconNames[i]);
    	}
    }
    
    // special icons for colored printers
    this.icons[ICON_PRINTER_GREEN]     = new ImageIcon(this.recolorImage(parent, this.icons[ICON_PRINTER   ].getImage(), COLOR_GRAY, COLOR_GREEN));
    // Every gray (0xFFC0C0C0) pixel in the base printer image becomes the target color; other
    // pixels are unchanged, so only pure gray areas are tinted.
    this.icons[ICON_NO_PRINTER_GREEN]  = new ImageIcon(this.recolorImage(parent, this.icons[ICON_NO_PRINTER].getImage(), COLOR_GRAY, COLOR_GREEN));
    this.icons[ICON_PRINTER_YELLOW]    = new ImageIcon(this.recolorImage(parent, this.icons[ICON_PRINTER   ].getImage(), COLOR_GRAY, COLOR_YELLOW));
    this.icons[ICON_NO_PRINTER_YELLOW] = new ImageIcon(this.recolorImage(parent, this.icons[ICON_NO_PRINTER].getImage(), COLOR_GRAY, COLOR_YELLOW));
    this.icons[ICON_PRINTER_RED]       = new ImageIcon(this.recolorImage(parent, this.icons[ICON_PRINTER   ].getImage(), COLOR_GRAY, COLOR_RED   ));
    this.icons[ICON_NO_PRINTER_RED]    = new ImageIcon(this.recolorImage(parent, this.icons[ICON_NO_PRINTER].getImage(), COLOR_GRAY, COLOR_RED   ));
    
  } // end loadIcons

  /**
   * <code>getControlIcon</code>
   * @param expanded boolean
   * @return ImageIcon
   */
  public ImageIcon getControlIcon(boolean expanded) {

    // Expanded returns the right-pointing control and collapsed the down-pointing one; the mapping
    // is inverted relative to the names, so keep callers consistent with it.
    return(expanded
           ? this.icons[ICON_CONTROL_RIGHT]
           : this.icons[ICON_CONTROL_DOWN]);
  } // end getControlIcon

  /**
   * <code>getNodeIcon</code>
   * @param nodeType int
   * @param selected boolean
   * @param expanded boolean
   * @param printerIcon int color variant for printer nodes
   * @return ImageIcon
   */
  public ImageIcon getNodeIcon(int nodeType, boolean selected, boolean expanded, int  printerIcon) {

    // Unknown node types and unknown printer variants leave this null, so callers must handle a
    // missing icon.
    ImageIcon icon = null;

    switch (nodeType) {
    case 0:
      icon = this.icons[selected ? ICON_CONFIG   : ICON_NO_CONFIG];
      break;

    // Types 1, 5 and 6 all share the folder icons.
    case 1:
    case 5:
    case 6:
      if (expanded) {
        icon = this.icons[selected ? ICON_FOLDER_OPEN   : ICON_NO_FOLDER_OPEN];
      } else {
        icon = this.icons[selected ? ICON_FOLDER        : ICON_NO_FOLDER];
      }
      break;

    // Printer variants 0 to 3 map to gray, green, yellow and red; any other variant yields null.
    case 2:
      // printer node: the variant selects the icon color
      switch (printerIcon) {
        case 0: icon = this.icons[selected ? ICON_PRINTER        : ICON_NO_PRINTER];
          break;

        case 1: icon = this.icons[selected ? ICON_PRINTER_GREEN : ICON_NO_PRINTER_GREEN];
          break;

        case 2: icon = this.icons[selected ? ICON_PRINTER_YELLOW : ICON_NO_PRINTER_YELLOW];
          break;

        case 3: icon = this.icons[selected ? ICON_PRINTER_RED : ICON_NO_PRINTER_RED];
          break;

        default:
          break;
      }
      break;

    case 3:
      icon = this.icons[selected ? ICON_DOWNLOAD     : ICON_NO_DOWNLOAD];
      break;

    case 4:
      icon = this.icons[selected ? ICON_SUBNET       : ICON_NO_SUBNET];
      break;

    // The flag icon ignores both selection and expansion.
    case 8:
    	icon = this.icons[ICON_BLUE_FLAG];
    	break;

    default:
      icon = null;
    } // switch (nodeType)
    return icon;
  } // end getNodeIcon

  /**
   * <p><code>recolorImage</code> is the filter code to replace colors in an image,
   * and return the new image.
   */
  Image recolorImage(Frame parent, Image image, int oldColor, int newColor) {

    // Builds a new filtered image; the source image is not modified, so the base icons stay gray.
    ColorReplaceFilter colorFilter = new ColorReplaceFilter(oldColor, newColor);

    // The parent frame creates the image, so it must be non-null when icons are loaded.
    return(parent.createImage(new FilteredImageSource(image.getSource(), colorFilter)));
  } // end recolorImage

  /**
   * <p><code>ColorReplaceFilter</code> is used to make a modified copy of an icon image.</p>
   */
  static class ColorReplaceFilter extends RGBImageFilter {

    int fromColor = 0;
    int toColor   = 0;

    public ColorReplaceFilter(int fromColor, int toColor) {
      this.fromColor = fromColor;
      this.toColor   = toColor;

      // Color replacement depends only on the pixel value, so filtering the palette of an indexed
      // image gives the same result as filtering every pixel.
      canFilterIndexColorModel = true;
    }

    public int filterRGB(int x, int y, int rgb) {
      // The comparison is exact on ARGB including alpha, so a gray pixel with any transparency is
      // not replaced.
      if (rgb == this.fromColor) {
        rgb = this.toColor;
      }

      return rgb;
    }
  }

}
