/*
 * Base for OEM identities: subclasses fill the four-line array, the image paths and the id in
 * init, and the getters return those fields directly, the array without a copy.
 */
package com.dalvivik.pma.products;

abstract class OemIdentity
{
  protected String[] lines =
  {
    null, null, null, null
  };
  protected String frameIconPath;
  protected String splashPath;
  protected int id;

  public OemIdentity()
  {
  }
  abstract void init(int mode);

  public int getId()
  {
    return id;
  }

  public String[] getLines()
  {
    return lines;
  }

  public String getSplashPath()
  {
    return splashPath;
  }

  public String getFrameIconPath()
  {
    return frameIconPath;
  }
}
