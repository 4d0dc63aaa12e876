/*
 * Builds and serves the icons for the printer tree. loadIcons fetches each named icon from the
 * product frame's message resources into the array slot with the same index. It then derives six
 * colored printer icons by swapping one exact gray pixel value for green, yellow or red. getIcon
 * and getBlueFlagIcon only read the array, so loadIcons must run first; until then the array is
 * null.
 */
package com.dalvivik.pma.pdb;

import com.dalvivik.pma.products.ProductFrame;

import java.awt.Frame;
import java.awt.Image;
import java.awt.image.FilteredImageSource;
import java.awt.image.ImageProducer;
import java.awt.image.RGBImageFilter;

import javax.swing.ImageIcon;

public class TreeIconLoader implements PrinterTreeConstants
{
  /**
   * Opaque ARGB values, the form RGBImageFilter passes to filterRGB; only pixels exactly equal to
   * GRAY are recolored.
   */
  private static final int GRAY = 0xffc0c0c0;
  private static final int RED = 0xffff0000;
  private static final int GREEN = 0xff00ff00;
  private static final int YELLOW = 0xffffff00;
  private ImageIcon[] icons = null;
  private Image[] images = null;

  /**
   * The order must match the constants CONFIG through CONTROL_DOWN, indices 0 to 14, because
   * loadIcons stores each name at its own index.
   */
  private String[] iconNames =
  {
    "config", "noConfig",
    "folder", "noFolder",
    "folderOpen", "noFolderOpen",
    "printer", "noPrinter",
    "download", "noDownload",
    "subnet", "noSubnet",
    "blueFlg", "controlright", "controldown",
  };

  private static final int CONFIG = 0;
  private static final int NO_CONFIG = CONFIG + 1;
  private static final int FOLDER = NO_CONFIG + 1;
  private static final int NO_FOLDER = FOLDER + 1;
  private static final int FOLDER_OPEN = NO_FOLDER + 1;
  private static final int NO_FOLDER_OPEN = FOLDER_OPEN + 1;
  private static final int PRINTER = NO_FOLDER_OPEN + 1;
  private static final int NO_PRINTER = PRINTER + 1;
  private static final int DOWNLOAD = NO_PRINTER + 1;
  private static final int NO_DOWNLOAD = DOWNLOAD + 1;
  private static final int SUBNET = NO_DOWNLOAD + 1;
  private static final int NO_SUBNET = SUBNET + 1;
  private static final int BLUE_FLAG = NO_SUBNET + 1;
  private static final int CONTROL_RIGHT = BLUE_FLAG + 1;
  private static final int CONTROL_DOWN = CONTROL_RIGHT + 1;
  /**
   * Slots from PRINTER_GREEN onward have no name; loadIcons fills them by colorizing, which makes
   * ICON_COUNT 21.
   */
  private static final int PRINTER_GREEN = CONTROL_DOWN + 1;
  private static final int NO_PRINTER_GREEN = PRINTER_GREEN + 1;
  private static final int PRINTER_YELLOW = NO_PRINTER_GREEN + 1;
  private static final int NO_PRINTER_YELLOW = PRINTER_YELLOW + 1;
  private static final int PRINTER_RED = NO_PRINTER_YELLOW + 1;
  private static final int NO_PRINTER_RED = PRINTER_RED + 1;

  private static final int ICON_COUNT = NO_PRINTER_RED + 1;

  public void loadIcons( Frame frame )
  {
    icons = new ImageIcon[ICON_COUNT];

    // Load all the normal icons.

    for( int i = 0; i < iconNames.length; i++ )
    {
      if( icons[i] == null )
      {
        icons[i] = ProductFrame.messages.getImageIcon( iconNames[i] );
      }
    }

    // Create colored versions of some icons.

    icons[PRINTER_GREEN] = new ImageIcon( colorize( frame, icons[PRINTER].getImage(), GRAY, GREEN ) );
    // Each colored variant filters the unchanged PRINTER or NO_PRINTER image, so those two source
    // icons keep their gray.
    icons[NO_PRINTER_GREEN] = new ImageIcon( colorize( frame, icons[NO_PRINTER].getImage(), GRAY, GREEN ) );
    icons[PRINTER_YELLOW] = new ImageIcon( colorize( frame, icons[PRINTER].getImage(), GRAY, YELLOW ) );
    icons[NO_PRINTER_YELLOW] = new ImageIcon( colorize( frame, icons[NO_PRINTER].getImage(), GRAY, YELLOW ) );
    icons[PRINTER_RED] = new ImageIcon( colorize( frame, icons[PRINTER].getImage(), GRAY, RED ) );
    icons[NO_PRINTER_RED] = new ImageIcon( colorize( frame, icons[NO_PRINTER].getImage(), GRAY, RED ) );
  }

  /**
   * A true argument yields the controlright icon and false the controldown icon.
   */
  public ImageIcon getBlueFlagIcon( boolean down )
  {
    ImageIcon result;

    if( down )
    {
      result = icons[CONTROL_RIGHT];
    }
    else
    {
      result = icons[CONTROL_DOWN];
    }
    return result;
  }

  // Returns the correct Icon based on the appropriate parameters.

  public ImageIcon getIcon( int type, boolean isPresent, boolean isExpanded, int status )
  {
    ImageIcon result = null;

    // Type 0 gives the config icons; types 1, 5 and 6 give folders, open when expanded; 2 gives
    // printers, 3 downloads, 4 subnets and 8 the blue flag. isPresent picks the normal or "no"
    // variant, and any other type yields null.
    switch( type )
    {
      case 0:
        if( isPresent )
        {
          result = icons[CONFIG];
        }
        else
        {
          result = icons[NO_CONFIG];
        }
        break;
      case 1:
      case 5:
      case 6:
        if( isExpanded )
        {
          if( isPresent )
          {
            result = icons[FOLDER_OPEN];
          }
          else
          {
            result = icons[NO_FOLDER_OPEN];
          }
        }
        else
        {
          if( isPresent )
          {
            result = icons[FOLDER];
          }
          else
          {
            result = icons[NO_FOLDER];
          }
        }
        break;
      case 2:
        // Status 0 to 3 picks the plain, green, yellow or red printer; for example, getIcon(2,
        // false, any, 2) gives NO_PRINTER_YELLOW. Any other status returns null.
        switch( status )
        {
          case 0:
            if( isPresent )
            {
              result = icons[PRINTER];
            }
            else
            {
              result = icons[NO_PRINTER];
            }
            break;
          case 1:
            if( isPresent )
            {
              result = icons[PRINTER_GREEN];
            }
            else
            {
              result = icons[NO_PRINTER_GREEN];
            }
            break;
          case 2:
            if( isPresent )
            {
              result = icons[PRINTER_YELLOW];
            }
            else
            {
              result = icons[NO_PRINTER_YELLOW];
            }
            break;
          case 3:
            if( isPresent )
            {
              result = icons[PRINTER_RED];
            }
            else
            {
              result = icons[NO_PRINTER_RED];
            }
            break;
        }
        break;
      case 3:
        if( isPresent )
        {
          result = icons[DOWNLOAD];
        }
        else
        {
          result = icons[NO_DOWNLOAD];
        }
        break;
      case 4:
        if( isPresent )
        {
          result = icons[SUBNET];
        }
        else
        {
          result = icons[NO_SUBNET];
        }
        break;
      case 8:
        result = icons[BLUE_FLAG];
        break;
    }
    return result;
  }

  /**
   * The frame only supplies createImage; the filter runs as the new image's pixels are produced
   * from the source.
   */
  Image colorize( Frame p, Image img, int oldColor, int newColor )
  {
    ColorSwapFilter f = new ColorSwapFilter( oldColor, newColor );
    ImageProducer producer = new FilteredImageSource( img.getSource(), f );
    return p.createImage( producer );
  }

  static class ColorSwapFilter extends RGBImageFilter
  {
    int fromColor;

    int toColor;

    public ColorSwapFilter( int oldColor, int newColor )
    {
      fromColor = oldColor;
      toColor = newColor;
      // The filter ignores x and y, so RGBImageFilter may recolor an indexed image's palette once
      // instead of each pixel.
      canFilterIndexColorModel = true;
    }

    @Override
    public int filterRGB( int x, int y, int rgb )
    {
      // Exact comparison: 0xffc0c0c0 becomes the new color, while a near value such as 0xffc0c0c1
      // or a partly transparent gray is kept.
      if( rgb == fromColor )
      {
        rgb = toColor;
      }
      return rgb;
    }
  }
}
