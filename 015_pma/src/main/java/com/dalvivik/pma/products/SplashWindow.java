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
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTextArea;
import javax.swing.JWindow;

/**
 * This class shows the JPG file on startup for 15 seconds. On click it closes.
 */
public class SplashWindow extends JWindow {
  int pendingCount;
  int pendingIndex;
  int pendingHeight;
  int pendingWidth;
  
  final int DISPLAY_MS=15000;
  
  /**
   * Constructor.
   * @param parent the parent frame for the splash window.
   * @param studioIdentity the studio identity.
   */
  public SplashWindow (Frame parent, ProductIdentity studioIdentity) {
    super(parent);

    // Add the image to a panel
    URL imageURL = null;
    // The path is resolved on the classpath; a missing resource gives a null URL.
    imageURL = getClass().getResource(studioIdentity.getImagePath());
    ImageIcon icon = new ImageIcon(Toolkit.getDefaultToolkit().getImage(imageURL));
    getContentPane().add(new JLabel(icon), BorderLayout.NORTH);
        
    // Add info contents to a text area
    JTextArea tArea = new JTextArea();
    getContentPane().add(tArea, BorderLayout.SOUTH);
    tArea.setForeground(Color.white);
    tArea.setBackground(Color.black);
    tArea.setFont(new Font("Dialog", Font.BOLD, 13));
    String[] infoLines = studioIdentity.getInfoLines();
    tArea.append("\n");
    // Null entries are appended as the text "null"; ProductSplashWindow skips them instead.
    for( int i=0; i < infoLines.length; i++ ) {
      tArea.append("   " + infoLines[i] + "\n");
    }
       
    // Initialize the window and place in the center of the screen
    pack();
    Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
    Rectangle objectSize = this.getBounds();
    // Centers on the whole screen, not over the parent frame.
    setLocation((screenSize.width - objectSize.width)/2, 
                (screenSize.height - objectSize.height)/2);

    // Dismiss the window on a mouse click
    addMouseListener(new MouseAdapter() {
      /** Event which dismisses the splash window */
      public void mousePressed (MouseEvent e) {
        setVisible(false);
        dispose();
      }
    });

    // Both the click and the timer dispose the window; disposing twice is harmless.
    Runnable closerRunner = new Runnable() {
      public void run() {
        setVisible(false);
        dispose();
      }
    };
        
    // Set the window visible
    Runnable waitRunner = new Runnable() {
      public void run() {
        try {
          Thread.sleep(DISPLAY_MS);
          // Closing runs on the event thread because Swing components must be changed there.
          javax.swing.SwingUtilities.invokeAndWait(closerRunner);
        } catch (Exception e) { e.printStackTrace(); }
      }
    };
        
    // Shown before the timer thread starts so the 15 second count begins once it is visible.
    setVisible(true);
    // Start thread to dismiss window
    new Thread(waitRunner, "SplashThread").start();
  }//constructor
}
