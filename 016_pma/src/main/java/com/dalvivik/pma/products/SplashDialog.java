/*
 * Modal splash dialog that draws an image from the resource path returned by desc.getVersion(). It
 * overlays the descriptor's name lines in white bold text, placed in the bottom-right corner. The
 * constructor waits for the image, measures the text and then shows the dialog, so it blocks until
 * the dialog is closed.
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

public class SplashDialog extends javax.swing.JDialog {

   Image image;

   String[] lines;

   Font font;

   int textX;

   int textY;

   int lineHeight;

   int lineCount;

   final static int windowWidth = 420;

   final static int windowHeight = 300;

   public SplashDialog( Frame parent, ProductDescriptor desc ) {
      MediaTracker tracker = new MediaTracker( this );
      image = Toolkit.getDefaultToolkit( ).getImage( getClass( ).getResource( desc.getVersion( ) ) );
      tracker.addImage( image, 0 );
      try {
         // Blocks until the image is loaded, so the first paint can draw it. An interrupt just
         // ends the wait early.
         tracker.waitForID( 0 );
      }
      catch( InterruptedException ie ) {
      }

      setSize( windowWidth, windowHeight );
      com.dalvivik.pma.hexview.ConfigSupport.centerOver( parent, this );

      lines = desc.getNames( );
      lineCount = lines.length;
      font = new Font( "Dialog", Font.BOLD, 13 );

      FontMetrics metrics = getFontMetrics( font );

      int width = 0;
      for( int n = 0; n < lineCount; n++ ) {
         if( metrics.stringWidth( lines[n] ) > width ) width = metrics.stringWidth( lines[n] );
      }

      lineHeight = metrics.getAscent( ) + metrics.getDescent( );

      // Right-aligns the block 10 pixels from the edge; a widest line of 200 gives textX = 420 -
      // 10 - 200 = 210.
      textX = windowWidth - 10 - width;
      // Places the block at the bottom: with 2 lines of height 16, textY = 300 - 32 = 268, and the
      // baselines fall at 268 and 284.
      textY = windowHeight - lineCount * lineHeight;

      setModal( true );
      setVisible( true );
   }

   public void paint( Graphics g ) {
      if( image != null ) {
         g.drawImage( image, 0, 15, this );

         g.setFont( font );
         g.setColor( Color.white );

         for( int n = 0; n < lineCount; n++ ) {
            g.drawString( lines[n], textX, textY + n * lineHeight );
         }
      }
   }
}
