/*
 * Modal dialog that paints a splash image with the info lines drawn over its lower part,
 * right-aligned near the right edge. The constructor loads the image synchronously and sets a
 * fixed 420x300 size centered on the parent. It then measures the lines to get the text origin and
 * line height that paint uses, and shows itself. Because the dialog is modal, the constructor does
 * not return until the dialog is closed.
 */
package com.dalvivik.pma.products;

import com.dalvivik.pma.dialogs.WindowLocator;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;

import javax.swing.JDialog;

public class SplashDialog extends JDialog {
  //~ Instance fields ========================================================

  Image image;
  String s[];
  Font font;
  int x, y, hline;
  int n;

  //~ Static fields/initializers =============================================

  static final int DIALOG_HEIGHT = 300;
  static final int DIALOG_WIDTH = 420;

  //~ Constructors ===========================================================

  public SplashDialog(Frame parent, ProductInfo info) {
    MediaTracker tracker = new MediaTracker(this);
    image =
      Toolkit.getDefaultToolkit().getImage(getClass()
        .getResource(info.getImagePath()));
    tracker.addImage(image, 0);

    try {
      // Blocks until the image is loaded, so the first paint already has it; an interruption is
      // ignored and loading is not waited for.
      tracker.waitForID(0);
    } catch (InterruptedException interruptedexception) {
    }

    setSize(DIALOG_WIDTH, DIALOG_HEIGHT);
    // here is where we center the dialog to the parent frame
    WindowLocator.centerOnFrame(parent, this);

    s = info.getInfoLines();
    n = s.length;
    font = new Font("Dialog", Font.BOLD, 13);

    FontMetrics fontmetrics = getFontMetrics(font);
    int width = 0;

    for (int i = 0; i < n; i++)
      if (fontmetrics.stringWidth(s[i]) > width) {
        width = fontmetrics.stringWidth(s[i]);
      }

    hline = fontmetrics.getAscent() + fontmetrics.getDescent();
    x = (DIALOG_WIDTH - 10) - width;
    // Places the block at the bottom: 4 lines with a line height of 16 give y = 236, so baselines
    // fall at 236, 252, 268 and 284.
    y = DIALOG_HEIGHT - (n * hline);

    setModal(true);
    // Modal display blocks the caller here until the dialog is disposed.
    setVisible(true);
  }

  //~ Methods ================================================================

  public void paint(Graphics g) {
    // With no image nothing is drawn, the text lines included.
    if (image != null) {
      // The image is drawn 15 pixels down from the top, while the text positions are measured from
      // the dialog's full height.
      g.drawImage(image, 0, 15, this);
      g.setFont(font);
      g.setColor(Color.white);

      for (int i = 0; i < n; i++) {
        g.drawString(s[i], x, y + (i * hline));
      }
    }
  }
}
