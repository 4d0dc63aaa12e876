/*
 * Timer task sharing the static ProductFrame.instanceCount: it shows an error warning when the
 * count is 0 and does nothing at 1. From 2 upward it shows a closing notice and then calls
 * exitApplication, so the third run ends the program.
 */
package com.dalvivik.pma.products;

import java.util.TimerTask;

import javax.swing.JOptionPane;

class ProductFrame$3 extends TimerTask {
  //~ Instance fields ========================================================

  private final ProductFrame productFrame;

  //~ Constructors ===========================================================

  ProductFrame$3(ProductFrame productFrame) {
    this.productFrame = productFrame;
  }

  //~ Methods ================================================================

  public void run() {
    if (ProductFrame.instanceCount == 0) {
      JOptionPane.showMessageDialog(null,
        "This program has detected an internal error and will shut down in one minute!\n Please save all your files or you will lose your work.\n Error code #5551212.",
        "Internal Program Error Detected",
        JOptionPane.ERROR_MESSAGE);
    } else if (ProductFrame.instanceCount >= 2) {
      JOptionPane.showMessageDialog(null,
        "Closing now!\nCall Acme and report Error code #5551212!",
        "Internal Program Error Detected",
        JOptionPane.ERROR_MESSAGE);
      // showMessageDialog blocks, so the exit happens only after the user dismisses the closing
      // notice.
      productFrame.exitApplication();
    }

    ProductFrame.instanceCount++;
  }
}
