/*
 * Shows an undecorated splash window that carries the product's splash image with its banner lines
 * printed below it, white on black. The constructor builds, packs, centers and shows the window
 * itself. It then starts a background thread that closes the window after displayMillis, and a
 * mouse press closes it earlier.
 */
package com.dalvivik.pma.products;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTextArea;
import javax.swing.JWindow;
import javax.swing.SwingUtilities;

public class SplashWindow extends JWindow {
  //~ Instance fields ========================================================

  int unusedIndex;
  int unusedCount;
  int unusedOffset;
  int unusedSize;

  /* Duration to show window (in milliseconds). */
  final int displayMillis = 15000;

  //~ Constructors ===========================================================

  public SplashWindow(Frame parent, ProductInfo product) {
    super(parent);

    ImageIcon imageIcon =
      new ImageIcon(Toolkit.getDefaultToolkit().getImage(getClass()
          .getResource(product.getSplashImagePath())));
    JLabel label = new JLabel(imageIcon);
    getContentPane().add(label, BorderLayout.NORTH);

    JTextArea ta = new JTextArea();
    getContentPane().add(ta, BorderLayout.SOUTH);
    ta.setForeground(Color.white);
    ta.setBackground(Color.black);
    ta.setFont(new Font("Dialog", Font.BOLD, 13));

    String[] banners = product.getBanners();
    ta.append("\n");

    for (int i = 0; i < banners.length; i++) {
      ta.append("   " + banners[i] + "\n");
    }

    // Packing before reading the bounds makes the centering use the real laid-out size rather than
    // a zero size.
    pack();

    Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
    Rectangle internalFrameSize = this.getBounds();
    // Centers on the screen: a 1024x768 screen and a 400x300 window give a location of (312, 234).
    this.setLocation((screenSize.width - internalFrameSize.width) / 2,
      (screenSize.height - internalFrameSize.height) / 2);
    // A click closes at once, but the sleeper thread still runs closerRunner later on the already
    // disposed window.
    addMouseListener(new MouseAdapter() {
        public void mousePressed(MouseEvent event) {
          setVisible(false);
          dispose();
        }
      });

    final Runnable closerRunner = new Runnable() {
        public void run() {
          setVisible(false);
          dispose();
        }
      };

    Runnable sleeper = new Runnable() {
        public void run() {
          try {
            Thread.sleep(displayMillis);
            // invokeAndWait runs the close on the event dispatch thread, where Swing components
            // must be changed.
            SwingUtilities.invokeAndWait(closerRunner);
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
      };

    // The window is shown before the timer thread starts, so the 15 seconds count from when it
    // becomes visible.
    setVisible(true);

    // Let the splash window display for displayMillis,
    // then vanish.
    Thread splashThread = new Thread(sleeper, "SplashThread");
    splashThread.start();
  }
}
