/*
 * Draws a panel indicator lamp whose background is set to colorOn or colorOff from isOn each time
 * it paints. The first constructor also creates up to four small text labels and adds them to the
 * owning panel's layered pane, placed relative to the inherited xpos and ypos. The second
 * constructor only sets the off color and a double bevel border.
 */
package com.dalvivik.pma.oppanel;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;

import javax.swing.JLabel;
import javax.swing.border.BevelBorder;
import javax.swing.border.CompoundBorder;
import javax.swing.border.SoftBevelBorder;

/**
 * This class represents a indicator.
 */
public class PnlIndicator extends PanelIndicator
{

  public PnlIndicator(PnlBase op, MapString info, IndicatorInfo indInfo) {
    super(op, info, indInfo);

    int lblWidth = indInfo.getLblWidth();
    int lblHeight = indInfo.getLblHeight();

    // a label can have max 4 lines, so that two indicators can be placed on
    // top of each other
    setBorder(new SoftBevelBorder(SoftBevelBorder.LOWERED));

    int yOffSet = 0;
    int align = indInfo.getLblAlign();
    // Label slots are placed by index. With lblHeight 12 and a non-left alignment, slots 0 to 3
    // land 24 and 12 pixels above ypos, then 10 and 20 below it, each shifted 15 pixels left. Left
    // alignment adds the current height to y and puts the label at width plus 5.
    for (int i = 0; i < info.label.length; i++) {
      if (info.label[i] != null) {
        JLabel l = new JLabel(info.label[i], align);
        switch (i) {
        case 0:
          yOffSet = -lblHeight * 2;
          break;
        case 1:
          yOffSet = -lblHeight;
          break;
        case 2:
          yOffSet = 10;
          break;
        case 3:
          yOffSet = 20;
        default:
        }

        yOffSet += (align == JLabel.LEFT) ? getHeight() : 0;
        int xOffSet = (align == JLabel.LEFT) ? getWidth() + 5 : -15;
        l.setFont(new Font("Dialog", Font.PLAIN, 9));
        l.setBounds(xpos + xOffSet, ypos + yOffSet, lblWidth, lblHeight);
        l.setForeground(Color.black);
        op.getLayeredPane().add(l);
      } // end if
    } // end for(int i=0;...
  }

  public PnlIndicator(PnlBase op, IndicatorInfo iInfo) {
    super(op, iInfo);

    setBackground(colorOff);

    setBorder(new CompoundBorder(new BevelBorder(BevelBorder.LOWERED), new BevelBorder(BevelBorder.RAISED)));
  } // end of Constructor PnlIndicator(PnlBase op, IndicatorInfo iInfo)

  public void paint(Graphics g) {
    // The color is chosen at paint time, so a change to isOn shows on the next repaint.
    setBackground(isOn ? colorOn : colorOff);
    super.paint(g);
  }

}
