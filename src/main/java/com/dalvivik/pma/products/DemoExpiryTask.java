/*
 * Timer task that escalates handling once the demo has expired. Each run rereads the expiry time
 * from the loader's product and, after that time has passed, shows a series of error dialogs and
 * finally asks the loader to shut the application down. It reads the loader's product field
 * directly, so that product must be set before the task first runs.
 */
package com.dalvivik.pma.products;

import java.util.TimerTask;

import javax.swing.JOptionPane;

class DemoExpiryTask extends TimerTask {

   int stage;

   long expiryTime;

   private final ProductLoader loader;

   DemoExpiryTask( ProductLoader loader ) {
      this.loader = loader;
      stage = 0;
   }

   public void run() {
      expiryTime = loader.product.getExpiryTime();
      if( System.currentTimeMillis() >= expiryTime ) {
         // stage counts only runs made after expiry: 0 shows the first warning, 1 the one-minute
         // warning, 3 the closing notice and 4 onward calls shutdown.
         if( stage == 0 ) {
            JOptionPane.showMessageDialog( null, "This application has exceed its demonstration period.\n" + "Please save all your files or you will lose your work.\n", "Demonstration Period Has Expired!", JOptionPane.ERROR_MESSAGE );
         }
         else if( stage == 1 ) {
            JOptionPane.showMessageDialog( null, "This program will close in one minute.\n" + "Please save all your files oryou will lose your work.\n ", "Demonstration Period Has Expired!", JOptionPane.ERROR_MESSAGE );
         }
         else if( stage == 3 ) {
            JOptionPane.showMessageDialog( null, "Closing now!\n" + "Call Dalvivik for more information on getting a released version.\n", "Demonstration Period Has Expired!", JOptionPane.ERROR_MESSAGE );
         }
         else if( stage >= 4 ) {
            loader.shutdown();
         }
         stage++;
      }
   }
}
