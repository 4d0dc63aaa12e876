package com.dalvivik.pma.oppanel;

import java.awt.Polygon;
import java.awt.Shape;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
  * This class creates an image button for the panel.
  *
  */

public class ImageButton extends PanelButton 
{

  /**
   * Stays null when fewer than four image resources are given; the shift and reset handlers then
   * do nothing.
   */
  Icon imageIcon[] = null;
  Shape shape;


  /**
   * 
   * @param info MapString
   */
  public ImageButton(PnlBase op, MapString info, KeyInfo keyInfo)
  {
    super(op, info, keyInfo);
    setBorder(null);
    setContentAreaFilled(false);

    // At least four entries are required because indexes 0 to 3 are used: normal, rollover,
    // pressed and shift.
    if (keyInfo.imageUrl != null && keyInfo.imageUrl.length > 3)
    {
      imageIcon = new ImageIcon[keyInfo.imageUrl.length];
      for (int i=0; i<keyInfo.imageUrl.length; i++)
      {
        imageIcon[i] = new ImageIcon(getClass().getResource(keyInfo.imageUrl[i]));
      }
      // With images present, the first image sets the size and the width and height from KeyInfo
      // are not used.
      width = imageIcon[0].getIconWidth();
      height = imageIcon[0].getIconHeight();
      setIcon(imageIcon[0]);
      setRolloverIcon(imageIcon[1]);
      setPressedIcon(imageIcon[2]);
    }
    else
    {
      width = keyInfo.getWidth();
      height = keyInfo.getHeight();
    }

    // set polygon
    if (keyInfo.xPoints != null && keyInfo.yPoints != null)
    {
      // The vertex count is taken from xPoints, so yPoints must be at least as long.
      shape = new Polygon( keyInfo.xPoints, keyInfo.yPoints, keyInfo.xPoints.length );
    }
    else 
    {
      // Without given points the hit area is the full rectangle, closed by repeating the first
      // vertex.
      shape = new Polygon( new int[] {0, width, width, 0, 0},
                           new int[] {0, 0, height, height, 0 }, 5 );
    }

    setBounds(keyInfo.getX(), keyInfo.getY(), width, height);
  }

  /**
    * Use shape to determine if given point is within the bounds
    * of the control.
    *
    * @param x x-axis value
    * @param y y-axis value
    * @return true if point lies in bounds
    */
  @Override
  public boolean contains(int x, int y)
  {
    return shape.contains(x, y);
  }

  /**
    * Called when the shift key is pressed.
    * Method sets the shift image icon
    */
  @Override
  protected void handleShiftKeyPressed()
  {
    if (imageIcon != null) 
    {
      setIcon(imageIcon[3]);
      setRolloverIcon(imageIcon[3]);
    }
  }

  /**
    * Restores the normal and rollover image icons.
    */
  @Override
  public void resetColor()
  {
    if (imageIcon != null) 
    {
      setIcon(imageIcon[0]);
      setRolloverIcon(imageIcon[1]);
    }
  }

}
