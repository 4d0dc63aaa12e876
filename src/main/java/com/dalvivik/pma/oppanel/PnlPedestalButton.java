package com.dalvivik.pma.oppanel;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.util.StringTokenizer;

/**
 * This button appears on the Pedestal Panel.
 *
 **/
public class PnlPedestalButton
    extends PanelButton {

  static final String[] imageNames = { "prevarrow", "nextarrow", "uparrow", "downarrow" };

  private String[] label = new String[5];
  private String s = "";
  private Image img = null;
  private int nrLabels = 0;
  private FontMetrics fontMetrics;

  public PnlPedestalButton(PnlBase op, MapString info, KeyInfo keyInfo) {
    super(op, info, keyInfo);

    // combine the labels to one longer string first, so the label can be laid out
    // in the button area
    for (int i = 0; i < info.label.length; i++) {
      if (info.label[i] != null) {
        // Compares references; this works because s is the "" literal until the first label is
        // added.
        if (s != "") {
          s = s + " ";
        }
        s = s + info.label[i];
      }
    }

    // do the layout: the label must be broken down to fit
    // in the button area
    Font font = new Font("Dialog", Font.PLAIN, 9);
    setFont(font);
    fontMetrics = getFontMetrics(font);

    // Words are added to a line while they fit in the button width minus 4 pixels; a longer word
    // still gets its own line.
    int maxSpace = width - 4; // minus borders
    StringTokenizer st = new StringTokenizer(s);
    // Needs at least one non-blank label, or nextToken throws; more than five lines overflow the
    // label array.
    label[nrLabels] = st.nextToken();
    int stringWidth = fontMetrics.stringWidth(label[nrLabels]);
    int spaceWidth = fontMetrics.stringWidth(" ");

    while (st.hasMoreTokens()) {
      String tmp = st.nextToken();

      int tmpWidth = fontMetrics.stringWidth(tmp);

      if ( (stringWidth + spaceWidth + tmpWidth) > maxSpace) {
        label[++nrLabels] = tmp;
        stringWidth = tmpWidth;
      }
      else {
        stringWidth += spaceWidth + tmpWidth;
        label[nrLabels] = new StringBuilder().append(label[nrLabels]).append(" ").append(tmp).toString();
      }
    }
    // Converts the last index into a line count.
    nrLabels++;

    int keyType = keyInfo.getType();
    // Types 0 to 3 get an arrow image drawn near the top of the button.
    if (keyType < imageNames.length) {
      img = PnlBase.resources.getImageIcon(imageNames[keyType]).getImage();
    }
  } // end PnlPedestalButton constructor

  /**
   * The overriden method for the button look, manually draw the button and label.
   *
   * @param g
   */
  public void paintComponent(Graphics g) {
    g.setColor(isEnabled() ? getBackground() : disabledBackgroundColor);
    g.fillRect(0, 0, width, height);
    int center = width / 2;
    int fontHeight = fontMetrics.getHeight();

    // Lines are stacked upward from the bottom so the last line sits half a font height above the
    // bottom edge.
    int baseLine = height - fontHeight / 2 - fontHeight * (nrLabels - 1);
    g.setColor(isEnabled() ? Color.black : disabledTextColor);
    for (int i = 0; i < nrLabels; i++) {
      if (label[i] != null) {
        int stringOffset = fontMetrics.stringWidth(label[i]) / 2;
        g.drawString(label[i], center - stringOffset, baseLine + i * fontHeight);
      }
    }
    if (img != null) {
      int width = img.getWidth(this);
      g.drawImage(img, center - width / 2, 5, width, img.getHeight(this), this);
    }
  } // end paintComponent

}
