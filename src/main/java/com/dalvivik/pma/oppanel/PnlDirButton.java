/*
 * Draws a direction key as a filled rectangle with a triangle pointing the way given by the
 * KeyInfo type. Label 1 goes above the key and label 2 below it, both centred on the panel's
 * layered pane.
 */
package com.dalvivik.pma.oppanel;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.SystemColor;

import javax.swing.JLabel;

/**
* This is a subclass of JButton for the direction buttons
*/
public class PnlDirButton extends PanelButton
{
  private int[] xPoints, yPoints;
  /**
   * Margin between the key edge and the triangle. It shrinks in the constructor for small keys.
   */
  private int insets = 7;
  
  public PnlDirButton(PnlBase op, MapString info, KeyInfo keyInfo)
  {
    super(op, info, keyInfo);
    
    int ypos = keyInfo.getY();
    int lblTopOffs = 0;
    int lblWidth = keyInfo.getLblWidth();
    int lblHeight = keyInfo.getLblHeight();
    int lblAlign = keyInfo.getLblAlign();
    // Centres the labels over the key, e.g. lblWidth 60 and width 40 start them 10 px left of it.
    int lblXpos = keyInfo.getX() - (lblWidth - width)/2;
    int smallSide = Math.min(height, width);
    
    // If the smaller side is under 14 px the inset becomes half of it, e.g. a 10 px side gives 5,
    // so the triangle collapses to a point on that axis.
    insets = (smallSide - (insets*2)) < 0 ? smallSide/2:insets;

    // Must run after the inset is adjusted, because setType builds the triangle from it.
    setType(keyInfo.getType());
    
    if(info.label[1] != null)
    {
      JLabel l = new JLabel(info.label[1], lblAlign);
      l.setFont(new Font("Dialog", Font.PLAIN, 9));
      l.setForeground(Color.black);
      l.setBounds(lblXpos, ypos-lblHeight, lblWidth, lblHeight);
      op.getLayeredPane().add(l);
    }
    
    if(info.label[2] != null)
    {
      JLabel l = new JLabel(info.label[2], lblAlign);
      l.setFont(new Font("Dialog", Font.PLAIN, 9));
      l.setForeground(Color.black);
      l.setBounds(lblXpos, ypos + keyInfo.getHeight(), lblWidth, lblHeight);
      op.getLayeredPane().add(l);
    }
  }
  
  /**
   * Type 2 points up, 3 down and 0 left. Type 1 and any other value point right.
   */
  public void setType(int type)
  {
    switch(type)
    {
      case 2:
        xPoints = new int[]{insets, width/2, width-insets};
        yPoints = new int[]{height-insets, insets, height-insets};
        break;
              
      case 3:
        xPoints = new int[]{insets, width/2, width-insets};
        yPoints = new int[]{insets, height-insets, insets};
        break;
              
      case 0:
        xPoints = new int[]{insets, width-insets, width-insets};
        yPoints = new int[]{height/2, insets, height-insets};
        break;
              
      default:
      case 1:
        xPoints = new int[]{insets, width-insets, insets};
        yPoints = new int[]{insets, height/2, height-insets};
        break;
    }
  }
  
  public void paintComponent(Graphics g)
  {
    g.setColor(isEnabled() ? getBackground():Color.gray);
    g.fillRect(0, 0, width, height);
    // Triangle is drawn in the system control colour over the key's fill.
    g.setColor(SystemColor.control);
    g.fillPolygon(xPoints, yPoints, 3);
  }
}
