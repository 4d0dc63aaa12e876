/*
 * Shows an undecorated window centered on screen, with an image above a white-on-black block of
 * product text lines. It hides and disposes itself after fifteen seconds or at the first mouse
 * press, whichever comes first. The constructor does all of this and returns while the window is
 * still showing.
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
  int posX;
  int posY;
  int width;
  int height;
  final int displayMillis = 15000; // display for 15 seconds
  
  public SplashWindow(Frame parent, ProductDescriptor pd) {
    super(parent);
    
    Toolkit toolkit = Toolkit.getDefaultToolkit();
   
    ImageIcon icon =
      new ImageIcon(toolkit.getImage(getClass().getResource(pd.getVersion())));
    getContentPane().add(new JLabel(icon), BorderLayout.NORTH);
    
    JTextArea legal = new JTextArea();
    getContentPane().add(legal, BorderLayout.SOUTH);
    legal.setForeground(Color.white);
    legal.setBackground(Color.black);
    Font font = new Font("Dialog", Font.BOLD, 13);
    legal.setFont(font);
    String[] names = pd.getNames();
    legal.append("\n");
    for (int i=0; i < names.length; i++) {
      legal.append("   "+names[i]+"\n");
    }
    
    // Packing first gives the real size needed for centering; for example, a 400x300 window on a
    // 1024x768 screen lands at 312, 234.
    pack();
    Dimension screenSize = toolkit.getScreenSize();
    Rectangle sr = getBounds();
    setLocation(
      (screenSize.width - sr.width) / 2,
      (screenSize.height - sr.height) / 2);
    
    final Runnable closeRunner = new Runnable() {
      public void run() {
        setVisible(false);
        dispose();
      }
    };
    
    // hide automatically after the display time
    final Runnable waitRunner = new Runnable() {
      public void run() {
        try {
          Thread.sleep(displayMillis);
          // The sleeping thread hands the closing work to the Swing event thread.
          SwingUtilities.invokeAndWait(closeRunner);
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    };
    
    addMouseListener(new MouseAdapter() {
      public void mousePressed(MouseEvent me) {
        setVisible(false);
        dispose();
      }
    });
    
    setVisible(true);
    new Thread(waitRunner, "SplashThread").start();
  }
}
