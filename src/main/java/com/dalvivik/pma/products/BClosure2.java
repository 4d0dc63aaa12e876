package com.dalvivik.pma.products;

import java.util.TimerTask;

class BClosure2 extends TimerTask {
  private final ProductFrame mainFrame;

  BClosure2( final ProductFrame mainFrame )
  {
    this.mainFrame = mainFrame;
  }

      /**
       * The action to be performed by this timer task.
       */
      public void run() {
        // Runs once per timer period and shares ProductFrame.timerCount; stage 2 shows nothing,
        // giving a quiet period before the close notice, and exit happens from stage 4 on.
        if( ProductFrame.timerCount == 0 )
          javax.swing.JOptionPane.showMessageDialog(null, "This Beta version has exceed its demonstration period.\nPlease save all your files or you will lose your work.\n", "Beta Demonstration Period Has Expired!", javax.swing.JOptionPane.ERROR_MESSAGE);
        else
        if( ProductFrame.timerCount == 1 )
          javax.swing.JOptionPane.showMessageDialog(null, "This program will close in one minute.\nPlease save all your files or you will lose your work.\n", "Beta Demonstration Period Has Expired!", javax.swing.JOptionPane.ERROR_MESSAGE);
        else
        if( ProductFrame.timerCount == 3 )
          javax.swing.JOptionPane.showMessageDialog(null, "Closing now!\nCall Contoso for more information on getting a released version.", "Beta Demonstration Period Has Expired!", javax.swing.JOptionPane.ERROR_MESSAGE);
        else
        if( ProductFrame.timerCount >= 4 )
          mainFrame.Exit_actionPerformed();
        // Incremented on every run, including after exitApplication was called.
        ProductFrame.timerCount++;
      }
    }
