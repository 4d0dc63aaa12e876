/*
 * Holds a component's position, size and label size and alignment, set once in the constructor and
 * read through getters.
 */
package com.dalvivik.pma.oppanel;

public class PanelComponentInfo
{
  private int xCoord;
  private int yCoord;
  private int compWidth;
  private int compHeight;
  private int lblWidth;
  private int lblHeight;
  private int lblAlign;

  /**
   * Arguments are position, component size, then label width, label height and label alignment.
   */
  public PanelComponentInfo(int x, int y, int w, int h, int lw, int lh, int la)
  {
    xCoord = x;
    yCoord = y;
    compWidth = w;
    compHeight = h;
    lblWidth = lw;
    lblHeight = lh;
    lblAlign = la;
  }

  public int getX() 
  {
    return xCoord;
  }

  public int getY() 
  {
    return yCoord;
  }

  public int getWidth() 
  {
    return compWidth;
  }

  public int getHeight() 
  {
    return compHeight;
  }

  public int getLblWidth() 
  {
    return lblWidth;
  }

  public int getLblHeight() 
  {
    return lblHeight;
  }

  public int getLblAlign() 
  {
    return lblAlign;
  }
}
