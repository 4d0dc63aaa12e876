package com.dalvivik.pma.products;

import java.util.TimerTask;

import javax.swing.JOptionPane;

/**
 * Task scheduler for showing dialog and shutting down the program
 * if internal exception or error occurs.
 */
class BClosure3 extends TimerTask {

  /**
   * The ProductFrame object to interact with.
   */
  private final  ProductFrame owner;

  /**
   * Constructor.
   *
   * @param frame the ProductFrame contains this BClosure3
   */
  BClosure3(ProductFrame frame) {
    owner = frame;
  }// End Constructor

  /**
   * Main entry into the BClosure3 which
   * runs the shutdown period tasks.
   */
  public void run() {

    // Steps: 0 warns of the shutdown, 1 is silent, and 2 or more shows the closing dialog and
    // exits.
    if(ProductFrame.counter == 0)
    {
      JOptionPane.showMessageDialog(null,
          "This program has detected an internal error and will shut down" +
          " in one minute!\n Please save all your files or you will lose your work."+
          "\n Error code #5551212.",
          "Internal Program Error Detected",
          JOptionPane.ERROR_MESSAGE);
    }
    else if(ProductFrame.counter >= 2)
    {
      JOptionPane.showMessageDialog(null,
          "Closing now!\n" +
          "Call Vendorco and report Error code #5551212!",
          "Internal Program Error Detected",
          JOptionPane.ERROR_MESSAGE);

      // The message dialog is modal, so the exit happens only after the user dismisses it.
      owner.exitApplication();
    } // End if - shutdown condition

    // The counter is shared with BClosure2 through ProductFrame.
    ProductFrame.counter++;
  } // End run()

} // End BClosure3
