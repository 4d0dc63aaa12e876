/*
 * Timer task that steps through a shutdown sequence, keyed on the static
 * ProductFrame.instanceCount, which it increments on every run. It shows an expiry notice when the
 * count is 0, a one-minute warning at 1, nothing at 2 and a closing notice at 3. At 4 or more it
 * calls exitApplication.
 */
package com.dalvivik.pma.products;

import java.util.TimerTask;

import javax.swing.JOptionPane;

class ProductFrame$2 extends TimerTask {
  //~ Instance fields ========================================================

  private final ProductFrame productFrame;

  //~ Constructors ===========================================================

  ProductFrame$2(ProductFrame productFrame) {
    this.productFrame = productFrame;
  }

  //~ Methods ================================================================

  public void run() {
    if (ProductFrame.instanceCount == 0) {
      JOptionPane.showMessageDialog(null,
        "This Beta version has exceed its demonstration period.\nPlease save all your files or you will lose your work.\n",
        "Beta Demonstration Period Has Expired!",
        JOptionPane.ERROR_MESSAGE);
    } else if (ProductFrame.instanceCount == 1) {
      JOptionPane.showMessageDialog(null,
        "This program will close in one minute.\nPlease save all your files or you will lose your work.\n",
        "Beta Demonstration Period Has Expired!",
        JOptionPane.ERROR_MESSAGE);
    } else if (ProductFrame.instanceCount == 3) {
      JOptionPane.showMessageDialog(null,
        "Closing now!\nCall Acme for more information on getting a released version.",
        "Beta Demonstration Period Has Expired!",
        JOptionPane.ERROR_MESSAGE);
    } else if (ProductFrame.instanceCount >= 4) {
      productFrame.exitApplication();
    }

    // The count is raised after the check, so the fifth run (count 4) exits; each modal message
    // box blocks the timer thread until the user dismisses it.
    ProductFrame.instanceCount++;
  }
}
