package com.dalvivik.pma.products;

import java.util.TimerTask;

import javax.swing.JOptionPane;

/**
 * Task scheduler for keeping track of the
 * Beta software's demonstration period.
 */
class BClosure2 extends TimerTask {

  /**
   * The ProductFrame object to interact with.
   */
  private final  ProductFrame owner;

  /**
   * Constructor.
   *
   * @param frame the ProductFrame contains this BClosure2
   */
  BClosure2(ProductFrame frame) {
    owner = frame;
  }// End Constructor

  /**
   * Main entry into the BClosure2 which
   * runs the demo period tasks.
   */
  public void run() {

    // The counter is static on ProductFrame and shared with BClosure3. Each run handles one step:
    // 0 shows expiry, 1 shows the one-minute warning, 2 is silent, 3 shows closing, and 4 or more
    // exits.
    if(ProductFrame.counter == 0)
    {
      JOptionPane.showMessageDialog(null,
          "This Beta version has exceed its demonstration period.\n" +
          "Please save all your files or you will lose your work.\n",
          "Beta Demonstration Period Has Expired!",
          JOptionPane.ERROR_MESSAGE);
    }
    else if (ProductFrame.counter == 1)
    {
      JOptionPane.showMessageDialog(null,
          "This program will close in one minute.\n" +
          "Please save all your files or you will lose your work.\n",
          "Beta Demonstration Period Has Expired!",
          JOptionPane.ERROR_MESSAGE);
    }
    else if(ProductFrame.counter == 3)
    {
      JOptionPane.showMessageDialog(null,
          "Closing now!\n" +
          "Call Vendorco for more information on getting a released version.",
          "Beta Demonstration Period Has Expired!",
          JOptionPane.ERROR_MESSAGE);
    } // End if - counter condition
    else if(ProductFrame.counter >= 4)
    {
      owner.exitApplication();
    } // End if - shutdown condition

    // The counter advances on every run, including the silent step.
    ProductFrame.counter++;
  } // End run()

} // End BClosure2
