package com.dalvivik.pma.pdb;

import com.dalvivik.pma.products.ProductFrame;

import java.awt.Frame;
import java.awt.Image;
import java.awt.image.FilteredImageSource;
import java.awt.image.ImageProducer;
import java.awt.image.RGBImageFilter;

import javax.swing.ImageIcon;

/**
 * Loads the tree icons and makes green, yellow and red copies of the printer icons by recoloring
 * gray pixels.
 */
public class NodeIcons implements PrinterTreeConstants {

    //filter colors
    private static final int GRAY = -4144960; //opaque RGB (192, 192, 192)
    private static final int RED = -65536; //opaque RGB (255, 0, 0)
    private static final int GREEN = -16711936; //opaque RGB (0, 255, 0)
    private static final int YELLOW = -256; //opaque RGB (255, 255, 0)

    /**
     * Null until loadIcons runs; the getters then throw NullPointerException.
     */
    private ImageIcon[] icons = null;;
    private Image[] images = null;
    private String[] iconNames = new String[] {
                                 "config", "noConfig",
                                 "folder", "noFolder",
                                 "folderOpen", "noFolderOpen",
                                 "printer", "noPrinter",
                                 "download", "noDownload",
                                 "subnet", "noSubnet",
                                 "blueFlg", "controlright",
                                 "controldown"
                                 };
    /**
     * The first 15 constants must match the order of iconNames; 15 to 20 are filled by recoloring.
     */
    private static final int ICON_CONFIG = 0,
                             ICON_NO_CONFIG = 1,
                             ICON_FOLDER = 2,
                             ICON_NO_FOLDER = 3,
                             ICON_FOLDER_OPEN = 4,
                             ICON_NO_FOLDER_OPEN = 5,
                             ICON_PRINTER = 6,
                             ICON_NO_PRINTER = 7,
                             ICON_DOWNLOAD = 8,
                             ICON_NO_DOWNLOAD = 9,
                             ICON_SUBNET = 10,
                             ICON_NO_SUBNET = 11,
                             ICON_BLUE_FLAG = 12,
                             ICON_CONTROL_RIGHT = 13,
                             ICON_CONTROL_DOWN = 14,
                             ICON_GREEN_PRINTER = 15,
                             ICON_GREEN_NO_PRINTER = 16,
                             ICON_YELLOW_PRINTER = 17,
                             ICON_YELLOW_NO_PRINTER = 18,
                             ICON_RED_PRINTER = 19,
                             ICON_RED_NO_PRINTER = 20,
                             ICON_COUNT = 21;

    /**
     * <p>Method: loadIcons</p>
     * @param parent frame used to create the recolored images
     */
    public void loadIcons(Frame parent){
        icons = new ImageIcon[ICON_COUNT];
        for(int n = 0; n < iconNames.length; n++){
            // A new array is created just above, so this check is always true.
            if (icons[n] == null){
                icons[n] = ProductFrame.resources.getImageIcon(iconNames[n]);
            }
        }

        //Printer colored icon
        icons[ICON_GREEN_PRINTER] = new ImageIcon(recolorImage(parent,
            icons[ICON_PRINTER].getImage(),
            GRAY, GREEN));
        // Only exact opaque gray pixels change; other shades stay as they are.
        icons[ICON_GREEN_NO_PRINTER] = new ImageIcon(recolorImage(parent,
            icons[ICON_NO_PRINTER].getImage(),
            GRAY, GREEN));
        icons[ICON_YELLOW_PRINTER] = new ImageIcon(recolorImage(parent,
            icons[ICON_PRINTER].getImage(),
            GRAY, YELLOW));
        icons[ICON_YELLOW_NO_PRINTER] = new ImageIcon(recolorImage(parent,
            icons[ICON_NO_PRINTER].getImage(),
            GRAY, YELLOW));
        icons[ICON_RED_PRINTER] = new ImageIcon(recolorImage(parent,
            icons[ICON_PRINTER].getImage(),
            GRAY, RED));
        icons[ICON_RED_NO_PRINTER] = new ImageIcon(recolorImage(parent,
            icons[ICON_NO_PRINTER].getImage(),
            GRAY, RED));
    }


  /**
   * Returns the right arrow when expanded is true and the down arrow otherwise.
   */
  public ImageIcon getControlIcon(boolean expanded){
      if(expanded)
          return icons[ICON_CONTROL_RIGHT];
      else
          return icons[ICON_CONTROL_DOWN];
  }

  /**
   * Get the correct icon, depending on tree node type
   * @param type int
   * @param configuredFlg boolean
   * @param expanded boolean
   * @param state int
   * @return ImageIcon
   */
  public ImageIcon getNodeIcon(int type, boolean configuredFlg, boolean expanded,
                               int state){
      // Unknown types and printer states give null.
      ImageIcon result = null;

      switch (type) {
          case 0:
              result = icons[configuredFlg?
                      ICON_CONFIG : ICON_NO_CONFIG];
              break;
          case 1:
          case 5:
          case 6:
              //open or closed
              if (expanded)
                  result = icons[configuredFlg?
                          ICON_FOLDER_OPEN : ICON_NO_FOLDER_OPEN];
              else
                  result = icons[configuredFlg?
                          ICON_FOLDER : ICON_NO_FOLDER];
              break;
          case 2:
              //colored or gray
              switch (state) {
                case 0:
                  result = icons[configuredFlg?
                      ICON_PRINTER : ICON_NO_PRINTER];
                  break;
                case 1:
                  result = icons[configuredFlg?
                      ICON_GREEN_PRINTER : ICON_GREEN_NO_PRINTER];
                  break;
                case 2:
                  result = icons[configuredFlg?
                      ICON_YELLOW_PRINTER : ICON_YELLOW_NO_PRINTER];
                  break;
                case 3:
                  result = icons[configuredFlg?
                      ICON_RED_PRINTER : ICON_RED_NO_PRINTER];
                  break;
              }
              break;
          case 3:
              result = icons[configuredFlg?
                      ICON_DOWNLOAD : ICON_NO_DOWNLOAD];
              break;
          case 4:
              result = icons[configuredFlg?
                      ICON_SUBNET : ICON_NO_SUBNET];
              break;
          // The flag icon is the same whatever configuredFlg is.
          case 8:  //always colored
             result = icons[ICON_BLUE_FLAG];

              break;
      }

      return result;
  }

  //**********************************************************************
  // Private Methods
  //**********************************************************************
  /**
   * Def: Create an image in new color from a source image.
   *
   * General purpose, may be used with Icon for other purpose as well.
   *
   * @param srcImage Image
   * @return Image
   */
  Image recolorImage(Frame parent, Image srcImage, int colorOld, int colorNew) {
      ColorReplaceFilter filter = new ColorReplaceFilter(colorOld, colorNew);
      ImageProducer ip = new FilteredImageSource(srcImage.getSource(), filter);
      // Needs a parent that can create images, so loadIcons needs a valid frame.
      return parent.createImage(ip);
  }

  /**
    * Def: Used to map arbitrary color to another  arbitrary color.
    *
    */
  static class ColorReplaceFilter
    extends RGBImageFilter {
    int fromColor;
    int toColor;

    /**
     * Description: Replace the source color.
     *
     * @param fromRGB int Search for this color
     * @param toRGB int Replace with this color
     */
    public ColorReplaceFilter(int fromRGB, int toRGB) {
      this.fromColor = fromRGB;
      this.toColor = toRGB;
      // Safe for indexed images since the result depends only on the color, not x and y; the
      // filter then changes the palette, not each pixel.
      canFilterIndexColorModel = true;
    }

    /**
     * Desc: When colors match convert to the replacement we want.
     *
     * @param x int
     * @param y int
     * @param rgb int
     * @return int
     */
    public int filterRGB(int x, int y, int rgb) {
      // Exact match including alpha, so a semi-transparent gray stays unchanged.
      if (rgb == fromColor)
        rgb = toColor;
      return rgb;

    }

  }


}
