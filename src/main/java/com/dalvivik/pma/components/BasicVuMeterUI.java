/*
 * Paints a VuMeter as a horizontal bar that grows left or right from the centre of the component.
 * The bar is green while the value lies between the minimum and maximum good levels, and red for
 * the part beyond them. A blue line marks the centre.
 */
package com.dalvivik.pma.components;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicProgressBarUI;

public class BasicVuMeterUI
    extends BasicProgressBarUI
{
    private Point lastPoint;

    public BasicVuMeterUI()
    {
        lastPoint = new Point();
    }

    public static ComponentUI createUI(JComponent component)
    {
        return new BasicVuMeterUI();
    }

    public void installUI(JComponent component)
    {
        VuMeter vumeter = (VuMeter)component;
    }

    public void uninstallUI(JComponent component)
    {
        VuMeter vumeter = (VuMeter)component;
    }

    public void paint(Graphics g, JComponent component)
    {
        Insets insets = component.getInsets();
        g.translate(insets.left, insets.top);
        int fieldwidth = component.getWidth() - insets.left - insets.right;
        int fieldheight = component.getHeight() - insets.top - insets.bottom;
        // The bar fills the middle half of the height, from one quarter down to three quarters.
        int barbottom = fieldheight / 4;
        int barheight = fieldheight / 2;
        int max = ((VuMeter)component).getMaximum();
        int barmax = fieldwidth / 2;
        // Values are scaled so that the maximum reaches half the width. With a 200-pixel field and
        // a maximum of 100, a value of 60 and a maxGood of 40 give 40 green pixels and 20 red ones
        // right of centre. A maximum of zero throws ArithmeticException.
        int value = barmax * ((VuMeter)component).getValue() / max;
        int maxGood = barmax * ((VuMeter)component).getMaxGood() / max;
        int minGood = barmax * ((VuMeter)component).getMinGood() / max;
        if(value > maxGood)
        {
            g.setColor(Color.green);
            g.fillRect(barmax, barbottom, maxGood, barheight);
            g.setColor(Color.red);
            g.fillRect(barmax + maxGood, barbottom, value - maxGood, barheight);
        } else
        if(value < minGood)
        {
            g.setColor(Color.green);
            // When minGood is negative, the width -minGood makes the green run span from that
            // point up to the centre, and the red run then extends further left by minGood minus
            // value.
            g.fillRect(barmax + minGood, barbottom, -minGood, barheight);
            g.setColor(Color.red);
            int len = -value + minGood;
            g.fillRect((barmax + minGood) - len, barbottom, len, barheight);
        } else
        {
            g.setColor(Color.green);
            if(value >= 0)
                g.fillRect(barmax, barbottom, value, barheight);
            else
                g.fillRect(barmax + value, barbottom, -value, barheight);
        }
        g.setColor(Color.blue);
        g.drawLine(barmax, fieldheight / 8, barmax, (7 * fieldheight) / 8);
        // Undoing the inset translation leaves the Graphics origin as it was received.
        g.translate(-insets.left, -insets.top);
    }
}
