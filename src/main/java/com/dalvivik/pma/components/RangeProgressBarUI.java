package com.dalvivik.pma.components;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicProgressBarUI;

public
class RangeProgressBarUI extends BasicProgressBarUI {

  private Point point = new Point();

  public RangeProgressBarUI() {
    // Repeats the field initializer; the point is not otherwise used in the code shown.
    point = new Point();
  }

  public static ComponentUI createUI(JComponent c) {
    return new RangeProgressBarUI();
  }

  public void installUI(JComponent c) {
    // The cast fails fast with a ClassCastException if this UI is installed on anything but a
    // VuMeter.
    VuMeter vu = (VuMeter) c;
  }

  public void uninstallUI(JComponent c) {
    VuMeter vu = (VuMeter) c;
  }

  public void paint(Graphics g, JComponent c) {
    Insets b = c.getInsets(); // area for border
    g.translate(b.left, b.top);

    int iWidth = c.getWidth() - (b.left + b.right);
    int iHeight = c.getHeight() - (b.top + b.bottom);

    // The bar fills the middle half of the height, from 1/4 to 3/4; e.g. a height of 40 gives a
    // bar from 10 with thickness 20.
    int iMiddleTop = iHeight / 4;
    // centre line runs from 1/8 to 7/8 of the height
    int iLineTop = iHeight / 8;
    int iLineBottom = 7 * iHeight / 8;

    int iMaxValue = ( (VuMeter)c).getMaximum();
    // Values are scaled so the maximum reaches half the width from the centre; e.g. width 200,
    // maximum 100 and value 50 give 50 pixels. A maximum of zero throws here.
    int iValue = iWidth/2 * ( (VuMeter) c).getValue() / iMaxValue;
    int iPositiveLevel = iWidth/2 * ( (VuMeter) c).getMaxGood() / iMaxValue;
    int iNegativeLevel = iWidth/2 * ( (VuMeter) c).getMinGood() / iMaxValue;
    int iMiddleLeft = iWidth / 2;

    int iMiddleWidth = iHeight / 2;

    // Above the positive level, the part up to the level is green and the excess red.
    if (iValue > iPositiveLevel) {
      g.setColor(Color.green);
      g.fillRect(iMiddleLeft,iMiddleTop,iPositiveLevel,iMiddleWidth);
      g.setColor(Color.red);
      g.fillRect(iMiddleLeft+iPositiveLevel,iMiddleTop,iValue-iPositiveLevel,iMiddleWidth);
    } else if (iValue < iNegativeLevel) {
      g.setColor(Color.green);
      g.fillRect(iMiddleLeft+iNegativeLevel,iMiddleTop,-iNegativeLevel,iMiddleWidth);
      g.setColor(Color.red);
      g.fillRect(iMiddleLeft+iNegativeLevel-(-iValue + iNegativeLevel),iMiddleTop,(-iValue + iNegativeLevel),iMiddleWidth);
    } else {
      g.setColor(Color.green);
      if (iValue >= 0) {
        g.fillRect(iMiddleLeft,iMiddleTop,iValue,iMiddleWidth);
      }
      else {
        g.fillRect(iMiddleLeft+iValue,iMiddleTop,-iValue,iMiddleWidth);
      }
    }
    g.setColor(Color.blue);
    g.drawLine(iMiddleLeft,iLineTop,iMiddleLeft,iLineBottom);

    // Restores the translation so later painting on the shared graphics is not shifted by the
    // insets.
    g.translate(-b.left, -b.top); // undo transform
  }
}
