package com.dalvivik.pma.pdb;

import com.dalvivik.pma.device.Printer;
import com.dalvivik.pma.gpio.GpioProperties;
import com.dalvivik.pma.gpio.SaGpioManager;
import com.dalvivik.pma.products.ProductFrame;
import com.dalvivik.pma.util.ResourceHandler;

import javax.swing.JCheckBoxMenuItem;

/**
 * Description: Contains the GPIO Config Manager Dialog.<br>
 */
public class GpioConfigManager extends SaGpioManager {

  private ProductFrame parent = null;

  public GpioConfigManager(ProductFrame f) {
    parent = f;
  }

  /**
   * override initialize
   */
  public void init() throws Exception {
    // Advanced mode is chosen only when the GPIO_VERSION system property is "ADV_GPIOManager".
    // This must happen before super.initialize() so the base panel is built in that mode.
    if (System.getProperty("GPIO_VERSION", "BAS_GPIOManager").equals("ADV_GPIOManager"))
      GpioProperties.setOption(1);
    super.init();

    ResourceHandler.getMenuItem(getJMenuBar(), "help").setVisible(false);
  }

  /**
   * Close the dialog unless an operation is in progress
   */
  public void close() {
    closeActionPerformed();
  }

  /**
   * return true if it's OK to close this dialog, false otherwise
   * 
   * @return true/false
   */
  protected boolean closeActionPerformed() {

    // An operation state of 2 means a transfer is running; closing is refused and false is
    // returned.
    if (ResourceHandler.GET_BOOLEAN_PROPERTY("PROCESSING")) // return false if Up/Down is in progress
      return false;

    // The dialog is hidden before cleanup runs.
    setVisible(false);
    saveProperties();

    return true;
  }

  /**
   * Choose the printer to download from
   */
  protected Printer getDownloadPrinter() {
    Printer pmD = null;
    JCheckBoxMenuItem m = ((JCheckBoxMenuItem) ResourceHandler.getMenuItem(menuBar1,
        "jcbDownUseLastSelected"));
    // The remembered printer is reused only when the option is checked and the printer is not the
    // "GPIO_Dummy" placeholder.
    if (m.getState() == true && downloadPrinterProps != null
        && !downloadPrinterProps.getName().equals("GPIO_Dummy")) {
      // We have the information perform the autodownload
      pmD = this.parent.getPrinterConnection(downloadPrinterProps.getName());
    } else {
      // Make the user choose a printer
      pmD = this.parent.getPrinterConnection(this);
      if (pmD != null)
        downloadPrinterProps = pmD.getPrinterProperties();
    }
    return pmD;

  }

  /**
   * Choose the printer to upload to
   */
  protected Printer getUploadPrinter() {
    Printer pmU = null;
    JCheckBoxMenuItem m = ((JCheckBoxMenuItem) ResourceHandler.getMenuItem(menuBar1,
        "jcbUpUseLastSelected"));
    if (m.getState() == true && uploadPrinterProps != null
        && !uploadPrinterProps.getName().equals("GPIO_Dummy")) {
      // We have the information perform the autoupload
      pmU = this.parent.getPrinterConnection(uploadPrinterProps.getName());
    } else {
      // Make the user choose a printer
      pmU = this.parent.getPrinterConnection(this);
      if (pmU != null)
        uploadPrinterProps = pmU.getPrinterProperties();
    }
    return pmU;

  }

}
