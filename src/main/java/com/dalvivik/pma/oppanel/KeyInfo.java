package com.dalvivik.pma.oppanel;

import java.awt.Color;

/**
  * Class represents key in OP panel. This class stores
  * the information (location, color, type) which will be used
  * to correctly display keys
  *
  */

public class KeyInfo extends PanelComponentInfo 
{
  private Color color;      // color of the key
  /**
   * BrowseButton reads this value as the arrow direction: 2 up, 3 down, 0 right, any other left.
   */
  private int type;         // domain of key
  private boolean repeatable;   // true if key can be repeated
  /**
   * -1 means no KeyEvent is tied to the key.
   */
  private int keyEvent = -1;       // KeyEvent value
  private String toolTip = null;

  /** Put any text in the buttons; true=display text  */
  private boolean showText = true;

  /** With image buttons, define a polygon for the clickable area */
  public int xPoints[] = null;
  /**
   * Used only together with xPoints; the polygon is built only when both are non-null.
   */
  public int yPoints[] = null;
  /** With image buttons, define the image resource names */
  public String imageUrl[] = null;


  /**
    * Creates a key object.
    *
    * @param x x location of key
    * @param y y location of key
    * @param w width of key
    * @param h height of key
    * @param kCol color of key
    * @param kType type of key (domain)
    * @param lw width of label
    * @param lh label height
    * @param labelAlignment position label is to be displayed
    */
  public KeyInfo(int x, int y, int w, int h, Color kCol,
                 int kType, int lw, int lh, int labelAlignment, boolean rpt)
  {
    // No key event and no tooltip.
    this(x, y, w, h, kCol, kType, lw, lh, labelAlignment, rpt, -1, null);
  }

  /**
    * Creates a key object.
    *
    * @param x x location of key
    * @param y y location of key
    * @param w width of key
    * @param h height of key
    * @param kCol color of key
    * @param kType type of key (domain)
    * @param lw width of label
    * @param lh label height
    * @param labelAlignment position label is to be displayed
    */
  public KeyInfo(int x, int y, int w, int h, Color kCol,
                 int kType, int lw, int lh, int labelAlignment, boolean rpt, int keyEvent)
  {
    this(x, y, w, h, kCol, kType, lw, lh, labelAlignment, rpt, keyEvent, null);
  }

  /**
    * Creates a key object with a polygon and images.
    *
    * @param x x location of key
    * @param y y location of key
    * @param w width of key
    * @param h height of key
    * @param kCol color of key
    * @param kType type of key (domain)
    * @param lw width of label
    * @param lh label height
    * @param labelAlignment position label is to be displayed
    * @param keyEvent the KeyEvent value triggered
    * @param toolTip any tooltip to include
    * @param xPoints array of fixed-points for each key
    * @param yPoints array of fixed-points for each key
    * @param imageLocations array of image-locations for each key
    */
  public KeyInfo(int x, int y, int w, int h, Color kCol, int kType, int lw, int lh, 
                 int labelAlignment, boolean rpt, int keyEvent, String toolTip, int xPoints[], int yPoints[], String imageLocations[])
  {
    // The arrays are stored by reference, so later changes by the caller are seen by the key.
    this(x, y, w, h, kCol, kType, lw, lh, labelAlignment, rpt, keyEvent, toolTip);
    this.xPoints = xPoints;
    this.yPoints = yPoints;
    this.imageUrl = imageLocations;
  }

  /**
    * Creates a key object.
    *
    * @param x x location of key
    * @param y y location of key
    * @param w width of key
    * @param h height of key
    * @param kCol color of key
    * @param kType type of key (domain)
    * @param lw width of label
    * @param lh label height
    * @param labelAlignment position label is to be displayed
    * @param keyEvent the KeyEvent value triggered
    * @param toolTip any tooltip to include
    */
  public KeyInfo(int x, int y, int w, int h, Color kCol,
                 int kType, int lw, int lh, int labelAlignment, 
                 boolean rpt, int keyEvent, String toolTip)
  {
    super(x, y, w, h, lw, lh, labelAlignment);

    this.color = kCol;
    this.type = kType;
    this.repeatable = rpt;
    this.keyEvent = keyEvent;
    this.toolTip = toolTip;
  }

  /** 
   * Put text on the key, or not? 
   * @param b true=show text
   */
  public void setShowText(boolean b)
  {
  	showText = b;
  }
  
  /** Get the showText on key setting 
   * @return true=show text
  */
  public boolean getShowtext()
  {
  	return showText;
  }
  
  /**
    * Returns the color of key
    *
    * @return color for key 
    */
  public Color getColor()
  {
    return color;
  }

  /**
    * Returns the domain of key.
    *
    * @return domain of key
    */
  public int getType()
  {
    return type;
  }

  /**
    * Returns if the key can be held down constantly.
    *
    * @return true - can be held down
    */
  public boolean isRepeatable()
  {
    return repeatable;
  }

  /**
    * Returns the keyEvent code
    *
    * @return keyEvent code
    */
  public int getKeyEvent()
  {
    return keyEvent;
  }

/**
    * Returns the Tooltip text
    *
    * @return toolTip code
    */
  public String getToolTip()
  {
    return toolTip;
  }

}
