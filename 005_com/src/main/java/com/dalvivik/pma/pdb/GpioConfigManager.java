package com.dalvivik.pma.pdb;

import com.dalvivik.pma.gpio.PrinterConfigPanel;
import com.dalvivik.pma.pdb.PrinterConnection;
import com.dalvivik.pma.products.ProductFrame;
import com.dalvivik.pma.util.MessageBundle;

import javax.swing.JCheckBoxMenuItem;

/**
 * Description: Contains the GPIO Config Manager Dialog.<br>
 */
public class GpioConfigManager extends PrinterConfigPanel {

  private ProductFrame parent = null;

  public GpioConfigManager(ProductFrame f) {
    parent = f;
  }

  /**
   * override initialize
   */
  public void initialize() throws Exception {
    // Advanced mode is chosen only when the GPIO_VERSION system property is "ADV_GPIOManager".
    // This must happen before super.initialize() so the base panel is built in that mode.
    if (System.getProperty("GPIO_VERSION", "BAS_GPIOManager").equals("ADV_GPIOManager"))
      gpioConfig.setMode(1);
    super.initialize();

    MessageBundle.findComponent(getJMenuBar(), "help").setVisible(false);
  }

  /**
   * Close the dialog unless an operation is in progress
   */
  public void onCancel() {
    confirmQuit();
  }

  /**
   * return true if it's OK to close this dialog, false otherwise
   * 
   * @return true/false
   */
  protected boolean confirmQuit() {

    // An operation state of 2 means a transfer is running; closing is refused and false is
    // returned.
    if (getOperationState() == 2) // return false if Up/Down is in progress
      return false;

    // The dialog is hidden before cleanup runs.
    setVisible(false);
    cleanup();

    return true;
  }

  /**
   * Choose the printer to download from
   */
  protected PrinterConnection getDownSelection() {
    PrinterConnection pmD = null;
    JCheckBoxMenuItem m = ((JCheckBoxMenuItem) MessageBundle.findComponent(menuBar,
        "jcbDownUseLastSelected"));
    // The remembered printer is reused only when the option is checked and the printer is not the
    // "GPIO_Dummy" placeholder.
    if (m.getState() == true && lastDownPrinter != null
        && !lastDownPrinter.getName().equals("GPIO_Dummy")) {
      // We have the information perform the autodownload
      pmD = this.parent.attachPrinterByName(lastDownPrinter.getName());
    } else {
      // Make the user choose a printer
      pmD = this.parent.chooseAndAttachPrinter(this);
      if (pmD != null)
        lastDownPrinter = pmD.getProperties();
    }
    return pmD;

  }

  /**
   * Choose the printer to upload to
   */
  protected PrinterConnection getUpSelection() {
    PrinterConnection pmU = null;
    JCheckBoxMenuItem m = ((JCheckBoxMenuItem) MessageBundle.findComponent(menuBar,
        "jcbUpUseLastSelected"));
    if (m.getState() == true && lastUpPrinter != null
        && !lastUpPrinter.getName().equals("GPIO_Dummy")) {
      // We have the information perform the autoupload
      pmU = this.parent.attachPrinterByName(lastUpPrinter.getName());
    } else {
      // Make the user choose a printer
      pmU = this.parent.chooseAndAttachPrinter(this);
      if (pmU != null)
        lastUpPrinter = pmU.getProperties();
    }
    return pmU;

  }

}
