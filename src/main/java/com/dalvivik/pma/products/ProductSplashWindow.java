package com.dalvivik.pma.products;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTextArea;
import javax.swing.JWindow;

import com.dalvivik.pma.layout.DialogManager;

/**
 * This class shows the JPG file on startup for 15 seconds. On click it closes.
 */
public class ProductSplashWindow extends JWindow {

  final int DISPLAY_MS=15000;

  /**
   * Constructor.
   * @param parent the parent frame for the splash window.
   * @param verInfo the version information.
   */
  public ProductSplashWindow (Frame parent, ProductInfo verInfo) {
    super(parent);

    Container contentPane = getContentPane();

    // Add the image to a panel
    ImageIcon icon = new ImageIcon(Toolkit.getDefaultToolkit().getImage(getClass().getResource(verInfo.getImagePath())));
    contentPane.add(new JLabel(icon), BorderLayout.NORTH);

    // Add info contents to a text area
    JTextArea tArea = new JTextArea();
    contentPane.add(tArea, BorderLayout.SOUTH);
    tArea.setForeground(Color.white);
    tArea.setBackground(Color.black);
    tArea.setFont(new Font("Dialog", Font.BOLD, 13));
    String[] infoLines = verInfo.getInfoLines();
    tArea.append("\n");
    for( int i=0; i < infoLines.length; i++ ) {
      // Null lines are skipped so unset slots do not print as "null".
      if( infoLines[i] != null )
        tArea.append("   " + infoLines[i] + "\n");
    }

    // Initialize the window and place in the center of the screen
    pack();
    // Centers over the parent when there is one, otherwise on its own.
    if( parent != null )
      DialogManager.centerToParent(parent, this);
    else
      DialogManager.centerToScreen(this);

    // Dismiss the window on a mouse click
    addMouseListener(new MouseAdapter() {
      /** Event which dismisses the splash window */
      public void mousePressed (MouseEvent e) {
        setVisible(false);
        dispose();
      }
    });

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
          // Closing runs on the event thread; a click may have disposed the window already.
          javax.swing.SwingUtilities.invokeAndWait(closerRunner);
        } catch (Exception e) { e.printStackTrace(); }
      }
    };

    setVisible(true);
    // Start thread to dismiss window
    new Thread(waitRunner, "SplashThread").start();

  }//constructor
}
