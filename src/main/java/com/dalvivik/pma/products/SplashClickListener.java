package com.dalvivik.pma.products;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Closes and disposes the given SplashWindow2 when the mouse is pressed over the component this
 * listener is attached to.
 */
class SplashClickListener extends MouseAdapter {

   private final SplashWindow2 window;

   SplashClickListener( SplashWindow2 window ) {
      this.window = window;
   }

   public void mousePressed( MouseEvent e ) {
      window.setVisible( false );
      window.dispose();
   }
}
