package com.dalvivik.pma.printerdb;

import com.dalvivik.pma.gpio.GpioProperties;
import com.dalvivik.pma.gpio.GpioTransferFrame;
import com.dalvivik.pma.products.ProductFrame;
import com.dalvivik.pma.status.PrinterSession;
import com.dalvivik.pma.util.MessageBundle;

import javax.swing.JCheckBoxMenuItem;

public class PrinterTreeSelectDialog extends GpioTransferFrame {
  
  private ProductFrame parent = null;

  public PrinterTreeSelectDialog(ProductFrame parent) {
    super();
    this.parent = parent;
  }

 
  @Override
  public void buildLayout() throws Exception {
	    // BASIC/ADVANCED GPIOManager User Interface
		String GPIO_version = System.getProperty("GPIO_VERSION", "BAS_GPIOManager");
		// Only the exact value "ADV_GPIOManager" switches to version 1; any other value, or none,
		// keeps the default.
		if (GPIO_version.equals("ADV_GPIOManager")) {
			GpioProperties.setOption(1);
		}
	  
    // The version must be set before the superclass builds the layout, since that layout may
    // depend on it.
    super.buildLayout();
    MessageBundle.findComponent(getJMenuBar(), "help").setVisible(false);
  } // buildLayout
  
  public void onCancel() {
    closeActionPerformed();
  } // end onCancel

  protected boolean closeActionPerformed() {
    // 2 means a transfer is still running
    if (promptSaveChanges() != 2) {
      setVisible(false);
 
      // The window is hidden before shutdown so it disappears at once.
      persistSettings();
      return true;
    }

    return false;
  } // exitApplication


  protected PrinterSession getDownloadSession() {

    PrinterSession session = null;

    // reuse the last session-proxy if the flag is checked, otherwise get a session from the parent application
    if ((((JCheckBoxMenuItem) MessageBundle.findComponent(menuBar1, "jcbDownUseLastSelected")).getState() == true) &&
        (downloadPrinter != null) &&
        (!downloadPrinter.getPrinterName().equals("GPIO_Dummy"))) {

      // reuse the last session
      session = ProductFrame.getDatabase().attachSession(downloadPrinter.getPrinterName());
    }else {

      // get a session from the parent application
      if ((session = this.parent.selectAttachedPrinter(this)) != null) {
        // The chosen printer is remembered only when the user picked one, so cancelling keeps the
        // previous choice.
        downloadPrinter = session.getSessionInfo();
      }
    }
    return session;
  }

  protected PrinterSession getUploadSession() {

    PrinterSession session = null;

    // reuse the last session-proxy if the flag is checked, otherwise get a session from the parent application
    if ((((JCheckBoxMenuItem) MessageBundle.findComponent(menuBar1, "jcbUpUseLastSelected")).getState() == true) &&
        (uploadPrinter     != null) &&
        (!uploadPrinter.getPrinterName().equals("GPIO_Dummy"))) {

      // reuse the last session
      session = ProductFrame.getDatabase().attachSession(uploadPrinter.getPrinterName());
    }else {

      // get a session from the parent application
      if ((session = this.parent.selectAttachedPrinter(this)) != null) {
        // The last upload printer is kept separate from the download one, so each direction reuses
        // its own choice.
        uploadPrinter = session.getSessionInfo();
      }
    }
    return session;
  }

}
