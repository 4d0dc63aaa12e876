/*
 * Shows a fixed-size, screen-centred window as soon as it is constructed. The window paints the
 * product image and draws the identity lines in white as a block in its lower-right corner. The
 * constructor measures the text once, and paint reuses those positions.
 */
package com.dalvivik.pma.products;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;

public class SplashWindow extends Window
{
  Image splashImage;
  String[] lines;
  Font font;
  int textX, textY, lineHeight, lineCount;
  static final int WIDTH = 424;
  static final int HEIGHT = 304;

  public SplashWindow(Frame parent, ProductInfo productInfo)
  {
    super(parent);
    MediaTracker tracker = new MediaTracker(this);
    splashImage = Toolkit.getDefaultToolkit().getImage(getClass().getResource(productInfo.getFrameIconPath()));
    tracker.addImage(splashImage, 0);
    // Blocks until the image has loaded, so the first paint can draw it; an interrupt only ends
    // the wait.
    try
    {
      tracker.waitForID(0);
    }
    catch (InterruptedException e)
    {
    }
    setSize(WIDTH, HEIGHT);
    lines = productInfo.getLines();
    lineCount = lines.length;
    font = new Font("Dialog", Font.BOLD, 13);
    FontMetrics fm = getFontMetrics(font);
    int maxWidth = 0;
    for (int i = 0; i < lineCount; i++)
    {
      if (fm.stringWidth(lines[i]) > maxWidth)
      {
        maxWidth = fm.stringWidth(lines[i]);
      }
    }
    lineHeight = fm.getAscent() + fm.getDescent();
    // The widest line ends 10 pixels from the right edge; a widest line of 200 pixels gives textX
    // 214.
    textX = WIDTH - 10 - maxWidth;
    textY = HEIGHT - 10 - lineCount * lineHeight;

    Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
    Rectangle bounds = getBounds();
    // On a 1024x768 screen this places the 424x304 window at (300, 232).
    setLocation((d.width - bounds.width) / 2,
                (d.height - bounds.height) / 2);
    setVisible(true);
  }

  public void paint(Graphics g)
  {
    if (splashImage != null)
    {
      g.drawImage(splashImage, 0, 0, this);
      g.setFont(font);
      g.setColor(Color.white);
      for (int i = 0; i < lineCount; i++)
      {
        g.drawString(lines[i], textX, textY + (i * lineHeight));
      }
    }
  }
}
