/*
 * A modal splash window for a product. It loads an image resource named by the product's getName,
 * waits until the image has finished loading, then sizes and centres itself on the parent. Its
 * labels are drawn in white as a left-aligned block ending near the bottom-right corner. Because
 * the dialog is modal, setVisible(true) at the end of the constructor blocks until it is closed,
 * so every field that paint reads must be set before that call.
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

import javax.swing.JDialog;

import com.dalvivik.pma.gui.WindowLocator;

public class SplashDialog extends JDialog {

   // instance variables
   Image splashImage;
   String[] labels;
   Font font;
   int labelX;
   int labelY;
   int lineHeight;
   int labelCount;

   // constants
   final static int WIDTH = 420;
   final static int HEIGHT = 300;

   public SplashDialog(Frame parent, ProductInfo product) {

      super();

      MediaTracker tracker = new MediaTracker(this);
      // getResource resolves a relative name against this class's package.
      splashImage = Toolkit.getDefaultToolkit().getImage(this.getClass().getResource(product.getName()));
      tracker.addImage(splashImage, 0);
      try {
         // Blocks until the image has loaded or failed; an interrupt ends the wait early.
         tracker.waitForID(0);
      }
      catch (InterruptedException ie) {
         // ignore
      }
      this.setSize(WIDTH, HEIGHT);
      WindowLocator.centerOnFrame(parent, this);

      labels = product.getLabels();
      labelCount = labels.length;

      font = new Font("Dialog", Font.BOLD, 13);
      FontMetrics metrics = this.getFontMetrics(font);

      // determine the width of the longest label
      int labelWidth = 0;
      // The widest label sets a single x for all lines. For example, a widest label of 200 px
      // gives labelX = 420 - 10 - 200 = 210.
      for (int i = 0; i < labelCount; i++) {
         if (metrics.stringWidth(labels[i]) > labelWidth) {
            labelWidth = metrics.stringWidth(labels[i]);
         }
      }
      // determine the height of a single line label
      lineHeight = (metrics.getAscent() + metrics.getDescent());

      // set the position of the labels
      labelX = (WIDTH - 10 - labelWidth);
      // y values are text baselines. For example, 3 labels with a lineHeight of 16 give labelY =
      // 300 - 48 = 252, so the baselines fall at 252, 268 and 284.
      labelY = (HEIGHT - (labelCount * lineHeight));

      this.setModal(true);
      this.setVisible(true);
   }

   public void paint(Graphics g) {
      // Nothing is painted, not even the labels, when the image is null.
      if (splashImage != null) {
         g.drawImage(splashImage, 0, 15, this);
         g.setFont(font);
         g.setColor(Color.white);
         for (int i = 0; i < labelCount; i++) {
            g.drawString(labels[i], labelX, (labelY + (i * lineHeight)));
         }
      }
   }
}
