package com.dalvivik.pma.oppanel;

/**
 *  This stores the information to display an Indicator or Indicator led,
 *  such as location and colors.
 */
public class IndicatorInfo extends PanelComponentInfo
{
  /** color in 'off' state */
  int colorOff;
  /** color in 'on' state */
  int colorOn;
  /** flag to turn 'on'/'off' indicator */
  boolean isOn = false;

  /**
    * Constructor
    *
    * @param x center x
    * @param y center y
    * @param w diameter of indicator
    * @param h height of indicator
    * @param iColOff indicator color when off
    * @param iColOn indicator color when on
    * @param lw width of label
    * @param lh height of label
    * @param labelAlignment label alignment position
    */
  public IndicatorInfo(int x, int y, int w, int h, int iColOff, int iColOn, int lw, int lh, int labelAlignment)
  {
    // The colors are kept as ints; the indicator state starts off unless the boolean constructor
    // sets it.
    super(x, y, w, h, lw, lh, labelAlignment);

    colorOff = iColOff;
    colorOn = iColOn;
  }

  /**
    * Constructor
    *
    * @param x center x
    * @param y center y
    * @param w diameter of indicator
    * @param h height of indicator
    * @param iColOff indicator color when off
    * @param iColOn indicator color when on
    * @param lw width of label
    * @param lh height of label
    */
  public IndicatorInfo(int x, int y, int w, int h, int iColOff, int iColOn, int lw, int lh)
  {
    // Uses label alignment 0 by default.
    this(x, y, w, h, iColOff, iColOn, lw, lh, 0);
  }

  /**
    * Constructor
    *
    * @param x center x
    * @param y center y
    * @param w diameter of indicator
    * @param h height of indicator
    * @param iColOff indicator color when off
    * @param iColOn indicator color when on
    * @param lw width of label
    * @param lh height of label
    * @param b indication state setup
    */
  public IndicatorInfo(int x, int y, int w, int h, int iColOff, 
                       int iColOn, int lw, int lh, boolean b)
  {
    // Same as the eight-argument form with alignment 0, then sets the starting on or off state.
    this(x, y, w, h, iColOff, iColOn, lw, lh, 0);
    isOn = b; 
  }

  /** The off and on colours and the starting state, as panels outside this package read them. */
  public int getColorOff() { return colorOff; }
  public int getColorOn() { return colorOn; }
  public boolean isInitiallyOn() { return isOn; }
}
