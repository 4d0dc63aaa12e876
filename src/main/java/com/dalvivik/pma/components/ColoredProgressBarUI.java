/*
 * Look-and-feel delegate that paints a VuMeter as a bar growing left or right from a blue centre
 * line. The bar is green while the value lies between the meter's minimum and maximum good marks,
 * and red for the part beyond them. Install and uninstall only check that the component is a
 * VuMeter.
 */
package com.dalvivik.pma.components;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicProgressBarUI;

public class ColoredProgressBarUI extends BasicProgressBarUI {

  private Point scratchPoint = new Point();


  public ColoredProgressBarUI() {
    scratchPoint = new Point();
  }


  public static ComponentUI createUI(final JComponent foo) {
    return new ColoredProgressBarUI();
  }


  @Override
  public void installUI(final JComponent c) {
    // The casts check that the component is a VuMeter and fail with ClassCastException
    // otherwise.
    VuMeter foo;
    foo = (VuMeter) c;

  }


  @Override
  public void uninstallUI(final JComponent c) {
    VuMeter foo;
    foo = (VuMeter) c;
  }


  @Override
  public void paint(final Graphics g, final JComponent c) {
    Insets i;
    i = c.getInsets();
    g.translate(i.left, i.top);
    int width = c.getWidth() - i.left - i.right;
    int height = c.getHeight() - i.top - i.bottom;
    int y = height / 4;
    int h = height / 2;
    int max = ((VuMeter) c).getMaximum();
    int x = width / 2;
    // Values are scaled to half the inner width, multiplying before dividing to keep precision; a
    // maximum of zero throws ArithmeticException. Example: width 200, max 100, value 80, max good
    // 60 gives x 100, v 80 and highMark 60, so green covers 100 to 160 and red 160 to 180.
    int v = (width / 2 * ((VuMeter) c).getValue()) / max;
    int highMark = (width / 2 * ((VuMeter) c).getMaxGood()) / max;
    int lowMark = (width / 2 * ((VuMeter) c).getMinGood()) / max;

    if (v > highMark) {
      g.setColor(Color.green);
      g.fillRect(x, y, highMark, h);
      g.setColor(Color.red);
      g.fillRect(x + highMark, y, v - highMark, h);
    } else if (v < lowMark) {
      g.setColor(Color.green);
      g.fillRect(x + lowMark, y, -lowMark, h);
      g.setColor(Color.red);
      g.fillRect(x + lowMark - (-v + lowMark), y, -v + lowMark, h);
    } else {
      g.setColor(Color.green);
      if (v >= 0) {
        g.fillRect(x, y, v, h);
      } else {
        g.fillRect(x + v, y, -v, h);
      }

    }

    g.setColor(Color.blue);
    g.drawLine(x, height / 8, x, (height * 7 / 8));
    g.translate(-i.left, -i.top);
  }
}
