/*
 * Creates OEM identity objects by reflection from a fixed list of class names and initialises each
 * with the given mode. It records each identity's id, and the getters then delegate to the last
 * instance created. A class that cannot be found, instantiated, cast or initialised is skipped
 * without any error.
 */
package com.dalvivik.pma.products;

import java.util.Vector;

/** Instantiates each available OEM identity class; the last one loaded is kept */
class OemIdLoader
{
  private OemIdentity loadedProduct = null;
  private Vector productIds = new Vector();

  private String[] classNames =
  {
    "com.dalvivik.pma.products.OEMIDHP",
    "com.dalvivik.pma.products.OEMIDVector",
    "com.dalvivik.pma.products.OEMIDDalvivik"
  };
  private Class productClass = null;

  public OemIdLoader(int mode)
  {
    for (int i = 0; i < classNames.length; i++)
    {
      try
      {
        productClass = Class.forName(classNames[i]);
        // loadedProduct is assigned before init runs, so an instance whose init throws still
        // replaces the previous one, but its id is not recorded.
        loadedProduct = (OemIdentity) productClass.newInstance();
        loadedProduct.init(mode);
        productIds.addElement(new Integer(loadedProduct.getId()));
      }
      catch (Exception e)
      {
      }
    }
  }

  public Vector getProductIds()
  {
    return productIds;
  }

  /**
   * These getters return null when none of the classes could be instantiated.
   */
  public String[] getLines()
  {
    return loadedProduct != null ? loadedProduct.getLines() : null;
  }
  public String getSplashPath()
  {
    return loadedProduct != null ? loadedProduct.getSplashPath() : null;
  }
  public String getFrameIconPath()
  {
    return loadedProduct != null ? loadedProduct.getFrameIconPath() : null;
  }
}
