/*
 * Wraps an OemIdLoader and forwards identity queries to it, while getId returns the number given
 * to the constructor.
 */
package com.dalvivik.pma.products;

import java.awt.Image;
import java.util.Vector;

/** Product identity backed by the OEM identity loader */
public class ProductInfo
{
  public final static int SLOT_COUNT = 17;
  public final static int TYPE_PRIMARY = 0;
  public final static int TYPE_SECONDARY = 1;

  public final static int MODE_FIRST = 0;
  public final static int MODE_SECOND = 1;
  public final static int MODE_THIRD = 2;
  public final static int MODE_FOURTH = 3;

  protected Image cachedImage = null;
  OemIdLoader loader;
  int productId;

  /**
   * productId becomes the mode passed to each identity's init; for example, OEMIDHP picks its
   * admin lines only when the mode equals PmaProductVersion.PRODUCT_ADMIN.
   */
  public ProductInfo(int productId)
  {
    this.productId = productId;
    loader = new OemIdLoader(productId);
  }

  public int getId()
  {
    return productId;
  }

  public String[] getLines()
  {
    return loader.getLines();
  }

  public String getFrameIconPath()
  {
    return loader.getSplashPath();
  }

  public Vector getProductIds()
  {
    return loader.getProductIds();
  }
  public String getSplashPath()
  {
    return loader.getFrameIconPath();
  }
  /**
   * This needs a loaded identity, because otherwise getLines returns null and indexing it throws
   * NullPointerException.
   */
  public String getProductName()
  {
    return loader.getLines()[0];
  }
}
