/*
 * Modal dialog that loads the product splash image, waits for it to load, and centers itself over
 * the parent. It then paints the info lines in white in the lower-right area over the image. The
 * constructor computes all the text placement once, and paint only reuses those fields.
 */
package com.dalvivik.pma.products;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.net.URL;

import javax.swing.JDialog;

import com.dalvivik.pma.ui.DialogPlacer;

public class SplashDialog extends JDialog {
  Image splashImage;
  String [] lines;
  Font font;
  int textX;
  int textY;
  int lineHeight;
  int lineCount;

  static final int WIDTH =  420;
  static final int HEIGHT = 300;

  public SplashDialog(Frame parent, ProductIdentity prodId) {
    MediaTracker tracker = new MediaTracker(this);

    // Get the splash image
    URL imageURL = getClass().getResource(prodId.getImagePath());
    splashImage = Toolkit.getDefaultToolkit().getImage(imageURL);
    tracker.addImage(splashImage, 0);

	  try {
      // Blocks until the image has loaded. An interrupt is ignored and construction carries on.
      tracker.waitForID(0);
    }
    catch (InterruptedException e) {}

    setSize(WIDTH, HEIGHT);

    DialogPlacer.centerOver(parent, this);

    // Get and store the info lines

    lines = prodId.getInfoLines();
    lineCount = lines.length;

    // Figure text font
    font = new Font("Dialog", Font.BOLD, 13);

    // Figure text bounding box
    FontMetrics fontMetrics = getFontMetrics(font);
    int width = 0;
    for (int i=0; i<lineCount; i++) {
      // Only the widest line sets textX, so shorter lines start at the same x and end before the
      // right margin.
      if (fontMetrics.stringWidth(lines[i]) > width)
        width = fontMetrics.stringWidth(lines[i]);
    }

    // Store placement parameters
    lineHeight = fontMetrics.getAscent() + fontMetrics.getDescent();
    // Example: a widest line of 200 px gives 420 - 10 - 200 = 210, so that line ends 10 px from
    // the right edge.
    textX = WIDTH - 10 - width;
    // Example: 5 lines of height 16 give 300 - 80 = 220, which is the baseline of the first line.
    textY = HEIGHT - lineCount * lineHeight;

    // Show splash dialog
    setModal(true);
    // The dialog is modal, so this call blocks and the constructor returns only after the dialog
    // is hidden.
    setVisible(true);
  }

  public void paint(Graphics g) {
    if (splashImage != null) {
      // Draw image at upper left corner
      g.drawImage(splashImage, 0, 15, this);

      // Set text attributes
      g.setFont(font);
      g.setColor(Color.white);

      // Draw text
      for (int i=0; i<lineCount; i++) {
        g.drawString(lines[i], textX, textY + i*lineHeight);
      }
    }
  }
}
