/*
 * Timer task that uses the shared static ProductFrame.timerCount as its stage. At 0 it warns of
 * shutdown, at 1 it does nothing, and from 2 on it shows a closing notice and calls
 * Exit_actionPerformed.
 */
package com.dalvivik.pma.products;

import java.util.TimerTask;

class BClosure3 extends TimerTask {
  private final ProductFrame mainFrame;

  BClosure3( final ProductFrame mainFrame )
  {
    this.mainFrame = mainFrame;
  }

      /**
       * The action to be performed by this timer task.
       */
      public void run() {
        if( ProductFrame.timerCount == 0 )
          javax.swing.JOptionPane.showMessageDialog(null, "This program has detected an internal error and will shut down in one minute!\n Please save all your files or you will lose your work.\n Error code #5551212.", "Internal Program Error Detected", javax.swing.JOptionPane.ERROR_MESSAGE);
        else
        if( ProductFrame.timerCount >= 2 ) {
          javax.swing.JOptionPane.showMessageDialog(null, "Closing now!\nCall Contoso and report Error code #5551212!", "Internal Program Error Detected", javax.swing.JOptionPane.ERROR_MESSAGE);
          mainFrame.Exit_actionPerformed();
        }
        // BClosure2 also increments this counter, so every task that advances it shifts these
        // stages.
        ProductFrame.timerCount++;
      }
    }
