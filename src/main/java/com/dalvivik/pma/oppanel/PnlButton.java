/*
 * Rectangular panel key whose look depends on the label alignment in its KeyInfo. Alignment 10
 * makes it an ordinary JButton showing label 1. Alignment 11 shows no labels. Any other value
 * paints a flat rectangle and, when text is shown, places up to four small labels and optional
 * arrow images around it on the panel's layered pane.
 */
package com.dalvivik.pma.oppanel;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;

import javax.swing.ImageIcon;
import javax.swing.JLabel;

public class PnlButton extends PanelButton
{
  /**
   * True when the standard JButton painting is used instead of the flat rectangle.
   */
  protected boolean paintBySuper = false;

  public PnlButton(PnlBase op, MapString info, KeyInfo keyInfo)
  {
    super(op, info, keyInfo);

    switch(keyInfo.getLblAlign())
    {
      case 10:
        // Placeholder text shown when label 1 is missing.
        setText(info.label[1] == null ? "<NO LABEL!>" : info.label[1]);
        paintBySuper = true;
        break;

      case 11:
        break;

      default:
        // Labels are placed only when the KeyInfo asks for text.
        if(keyInfo.getShowtext())
        {
          extractLabelPostion();
        }
    }
  }

   /** Places the labels (and optional arrow images) around the button
       on the layered pane of the panel. */
  private void extractLabelPostion()
  {
    int lblTopOffs = 0;    
    int lblWidth = keyInfo.getLblWidth();
    int lblHeight = keyInfo.getLblHeight();
    int lblAlign = keyInfo.getLblAlign();
    int xpos = keyInfo.getX();
    int ypos = keyInfo.getY();
    
    int lblLeftOffs = -(lblWidth - width)/2;

    // Alignment 4 puts labels 5 px right of the key. Otherwise they are centred: lblWidth 60 and
    // width 40 give -10, so the label starts 10 px left of the key.
    lblLeftOffs = (lblAlign == 4) ? width + 5:(-(lblWidth - width)/2);

    for(int i=0;i<info.label.length;i++)
    {
      if(info.label[i] != null)
      {
        // Label index picks the row. With height 30 and lblHeight 12, the offsets are -24, -12, 30
        // and 60 for indices 0 to 3.
        switch(i)
        {
          case 0:
            lblTopOffs = -lblHeight*2;
            break;
          case 1:
            lblTopOffs = -lblHeight;
            break;
          case 2:
            lblTopOffs = height;
            break;
          case 3:
            lblTopOffs = height*2;
            break;
        }

        // Alignment 4 moves each row down by half the key height plus a label height, e.g. index 1
        // goes from -12 to -12+15+12 = 15.
        lblTopOffs += (lblAlign == 4 ? (height/2 + lblHeight):0);

        if(info.addOn[i] != null)
        {
          ImageIcon icon = null;

          // up uses image 2 and down uses image 3. The arrow goes at a fixed offset of 30 px right
          // and 20 px above the key, sized 21 by 20.
          if(info.addOn[i] == "up")
          {
            PnlImages pnlImages = new PnlImages();
            icon = new ImageIcon(pnlImages.getImage(2, Color.black));
          }
          else if(info.addOn[i] == "down")
          {
            PnlImages pnlImages = new PnlImages();
            icon = new ImageIcon(pnlImages.getImage(3, Color.black));
          }
          if(icon != null)
          {
            JLabel label = new JLabel(icon);
            label.setBounds(xpos+30, ypos-20, 21, 20);

            op.getLayeredPane().add(label);
          }
        }


        // Alignment 4 is passed to JLabel as 2, which is SwingConstants.LEFT, so text placed right
        // of the key is left-aligned.
        JLabel label = new JLabel(info.label[i], lblAlign == 4 ? 2:lblAlign);
        label.setFont(new Font("Dialog", Font.PLAIN, 9));
        label.setForeground(Color.black);
        label.setBounds(xpos+lblLeftOffs, ypos+lblTopOffs, lblWidth, lblHeight);
        label.setBounds(xpos+lblLeftOffs, ypos+lblTopOffs, label.getWidth(), label.getHeight());

        op.getLayeredPane().add(label);
      }
    }    
  }

  /**
   * Flat painting fills the key with its colour, or gray when disabled. No border or text is
   * drawn.
   */
  public void paintComponent(Graphics g)
  {
     if(paintBySuper)
     {
      super.paintComponent(g);
     }
     else
     {
       g.setColor(isEnabled() ? getBackground():Color.gray);
       g.fillRect(0, 0, width, height);
     }
  }

}
