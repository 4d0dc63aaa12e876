/*
 * Undecorated splash window showing the product image above its info lines, centered on the parent
 * frame or on the screen. The constructor builds, packs and shows the window itself. It then
 * starts a background thread that sleeps fifteen seconds and closes the window on the event
 * thread; a mouse listener given this window is also attached. Construction therefore has visible
 * side effects and does not block.
 */
package com.dalvivik.pma.products;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Toolkit;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTextArea;
import javax.swing.JWindow;
import javax.swing.SwingUtilities;

public class SplashWindow2 extends JWindow {

   final int displayMillis = 15000; // 15 seconds

   public SplashWindow2( Frame parent, ProductInfo product ) {

      super( parent );
      Container cPane = getContentPane();

      //set up image, add to window
      ImageIcon splashIcon = new ImageIcon( Toolkit.getDefaultToolkit().getImage( getClass().getResource( product.getImagePath() ) ) );
      cPane.add( new JLabel( splashIcon ), BorderLayout.NORTH );

      //set up product text, add to window
      JTextArea splashText = new JTextArea();
      cPane.add( splashText, BorderLayout.SOUTH );

      splashText.setForeground( Color.white );
      splashText.setBackground( Color.black );
      splashText.setFont( new Font( "Dialog", Font.BOLD, 13 ) );

      String[] info = product.getInfoLines();
      splashText.append( "\n" );
      for( int n = 0; n < info.length; n++ ) {
         // Null entries are skipped, so unused info slots add no blank lines; each shown line is
         // indented three spaces.
         if( info[n] != null ) splashText.append( "   " + info[n] + "\n" );
      }

      // Packing comes before centering so the size used for positioning is final.
      pack();

      //center the splash window over the products main window
      if( parent != null ) {
         com.dalvivik.pma.dialogs.WindowLocator.centerOnContainer( parent, this );
      }
      else {
         com.dalvivik.pma.dialogs.WindowLocator.centerOnScreen( this );
      }

      this.addMouseListener( new SplashClickListener( this ) );

      //close the window by itself after displayMillis
      Runnable closerRunner = new Runnable() {
         public void run() {
            setVisible( false );
            dispose();
         }
      };

      Runnable waitRunner = new Runnable() {
         public void run() {
            try {
               Thread.sleep( displayMillis );
               // Hiding and disposing run on the event dispatch thread; if the sleep is
               // interrupted, the error is printed and the window stays open.
               SwingUtilities.invokeAndWait( closerRunner );
            }
            catch( Exception e ) {
               e.printStackTrace();
            }
         }
      };

      // Shown before the closing thread starts, so the fifteen seconds count from display.
      setVisible( true );

      Thread splashThread = new Thread( waitRunner, "SplashThread" );
      splashThread.start();
   }
}
