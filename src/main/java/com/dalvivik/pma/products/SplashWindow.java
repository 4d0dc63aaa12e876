/*
 * Shows an undecorated window centred on the screen, with the product's splash image above its
 * text lines. The window closes when the user presses the mouse on it, or after a fixed delay
 * measured by a background thread. That thread sleeps for the delay and then hands the closing
 * work to the Swing event thread.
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
  int textXpos, textYpos, textHeight, numOfLines;
  /**
   * 15000 ms, so the splash closes on its own about 15 seconds after it is shown.
   */
  final int takedownDelayMs = 15000; // milliseconds

  public SplashWindow(Frame parent, PmaProductVersion info)
  {

    super(parent);

    ImageIcon img = new ImageIcon(Toolkit.getDefaultToolkit().getImage(getClass().getResource(info.getSplashImageName())));
    getContentPane().add(new JLabel(img), BorderLayout.NORTH);

    JTextArea textArea = new JTextArea();
    getContentPane().add(textArea, BorderLayout.SOUTH);

    textArea.setForeground(Color.white);
    textArea.setBackground(Color.black);
    textArea.setFont(new Font("Arial", Font.BOLD, 11));

    String[] message = info.getSplashText();
    textArea.append("\n"); // start with a blank line
    // Stops at the first null entry, so unfilled trailing slots of the splash array are skipped.
    for (int i = 0; ((i < message.length) && (message[i] != null)); i++) {
      textArea.append("   " + message[i] + "\n");
    }

    // Must run before getBounds so the centring below uses the window's final packed size.
    pack();

    Dimension screenDim = Toolkit.getDefaultToolkit().getScreenSize();
    Rectangle winDim = getBounds();
    // Centres the window; for example, a 1920x1080 screen and a 400x300 window give the location
    // (760, 390).
    setLocation((screenDim.width - winDim.width) / 2, (screenDim.height - winDim.height) / 2);

    addMouseListener(new MouseAdapter() {
      @Override
      public void mousePressed(MouseEvent me) {
        setVisible(false);
        dispose();
      }
    });

    final Runnable closerRunner = new Runnable() {
      @Override
      public void run() {
        setVisible(false);
        dispose();
      }
    };

    Runnable waitRunner = new Runnable() {
      @Override
      public void run() {
        try {
          Thread.sleep(takedownDelayMs);
          // Runs the close on the Swing event thread and waits for it to finish; an interrupt or
          // an invocation error lands in the catch and is printed.
          SwingUtilities.invokeAndWait(closerRunner);
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    };

    setVisible(true);

    // after some delay, close the window
    Thread splashThread = new Thread(waitRunner, "SplashThread");
    // Started only after the window is visible, so the delay counts from when the splash appears.
    splashThread.start();
  } // end constructor

} // end class SplashWindow
