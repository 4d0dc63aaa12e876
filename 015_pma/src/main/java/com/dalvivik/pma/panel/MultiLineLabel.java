/*
 * Draws a button face whose label slots are joined and word-wrapped into centered lines of 9-point
 * Dialog text, with an optional arrow icon chosen by the bounds kind. Wrapping happens once in the
 * constructor, using the width field set by RepeatButton. paintComponent() then lays out the
 * stored lines upward from the bottom and draws the arrow near the top.
 */
package com.dalvivik.pma.panel;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.util.StringTokenizer;

public class MultiLineLabel extends RepeatButton {

  static final String [] ARROW_NAMES = {"prevarrow","nextarrow","uparrow","downarrow"};

  /**
   * Holds at most five wrapped lines; a sixth line would run past the array.
   */
  private String[] lines = new String [5];

  private String text = "";

  private FontMetrics metrics;

  private Image arrowImage = null;
  private int lineCount = 0;

  //-------------------------------------------------------------------------------------------------------------------
  // Constructor
  //-------------------------------------------------------------------------------------------------------------------
  public MultiLineLabel (AbstractPanel panel, ButtonSpec bspec, ColoredPanelBounds bounds) {
    super (panel, bspec, bounds);

    // get button text
    for (int i = 0; i < bspec.labels.length; i++)  {
      if (bspec.labels[i] != null)  {
        // Compares references: text still refers to the initial literal until the first label is
        // appended, so no space leads the text.
        if (text != "")
          text += " ";
        text += bspec.labels[i];
      }
    }

    Font font = new Font ("Dialog", Font.PLAIN, 9);
    setFont (font);
    metrics = getFontMetrics (font);

    int maxWidth = width - 4; // leave 2 pixels on each side
    // At least one non-blank label is needed, because nextToken() throws on empty text.
    StringTokenizer st = new StringTokenizer (text);
    lines[lineCount] = st.nextToken();
    int lineWidth = metrics.stringWidth (lines[lineCount]);
    int spaceWidth = metrics.stringWidth (" ");
    while (st.hasMoreTokens())  { // break into lines
      String s = st.nextToken();
      int wordWidth = metrics.stringWidth (s);
      // A word wider than maxWidth still gets a line of its own.
      if (lineWidth + spaceWidth + wordWidth > maxWidth)  {
        lines[++lineCount] = s;
        lineWidth = wordWidth;
      }
      else  {
        lineWidth += spaceWidth + wordWidth;
        lines[lineCount] = lines[lineCount] + " " + s;
      }
    }
    // Turns the last used index into a line count.
    lineCount++;

    int kind = bounds.getKind();
    // Kinds 0 to 3 pick the prev, next, up or down arrow; higher kinds show none.
    if (kind < ARROW_NAMES.length)
      arrowImage = AbstractPanel.resources.getIcon (ARROW_NAMES [kind]).getImage();
  }

  //-------------------------------------------------------------------------------------------------------------------
  // draw the text
  //-------------------------------------------------------------------------------------------------------------------
  public void paintComponent (Graphics g)  {

    g.setColor (isEnabled() ? getBackground() : disabledColor);
    g.fillRect (0, 0, width, height);

    int centerX = width / 2;

    // draw text
    int lineHeight = metrics.getHeight();
    // The last line's baseline sits half a line above the bottom. Example: height 40, line height
    // 12 and two lines give baselines at 22 and 34.
    int y = height - (lineHeight / 2)- ((lineCount - 1) * lineHeight);
    g.setColor (isEnabled() ? Color.black : pressedColor);
    
    for (int i=0; i < lineCount; i++)  {

      if (lines[i] != null)  {

        // Half the line's width, shadowing the field, so that the line centers on centerX.
        int width = metrics.stringWidth (lines[i]) / 2;
        g.drawString (lines[i], centerX - width, y + (i * lineHeight));
      }
    }

    // draw arrow image (if any)
    if (arrowImage != null)  {

      int imageWidth = arrowImage.getWidth (this);
      int imageHeight = arrowImage.getHeight (this);
      // Drawn 5 pixels from the top, centered horizontally.
      g.drawImage (arrowImage, centerX - (imageWidth / 2), 5, imageWidth, imageHeight, this);
    }
  }
}
