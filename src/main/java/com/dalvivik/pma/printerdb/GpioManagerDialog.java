/*
 * GPIO frame embedded in a product frame. It reports product info, hides the help menu, saves
 * properties when it closes, and gets printer sessions for download and upload from the parent
 * frame. A remembered printer is reused or a new one is chosen.
 */
package com.dalvivik.pma.printerdb;

import com.dalvivik.pma.event.PrinterSession;
import com.dalvivik.pma.gpio.GpioProperties;
import com.dalvivik.pma.gpio.GpioFrame;
import com.dalvivik.pma.products.ProductFrame;
import com.dalvivik.pma.products.PmaProductVersion;
import com.dalvivik.pma.util.ResourceUiFactory;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JOptionPane;

public class GpioManagerDialog
    extends GpioFrame
{
  private ProductFrame parent = null;
  private PmaProductVersion product = null;

  public GpioManagerDialog(ProductFrame parent, PmaProductVersion product)
  {
    super();
    this.parent = parent;
    this.product = product;
        VERSION_MESSAGE = resources.getMessage("agmVersionRequiredPNE");
  }

  @Override
  public void init() throws Exception
  {
      // The property defaults to BAS_GPIOManager. Only ADV_GPIOManager sets option 1, and it is
      // set before super.init() is called.
      if(System.getProperty("GPIO_VERSION", "BAS_GPIOManager").equals("ADV_GPIOManager"))
          GpioProperties.setOption(1);
          super.init();
          ResourceUiFactory.findComponent(this.getJMenuBar(), "help").setVisible(false);
  }

  @Override
  public String getProductInfo()
  {
    // Uses element 1 of the splash text, so that array needs at least two entries; with no product
    // it shows "N/A".
    return (product == null ? "N/A" : "GPIO Manager, part of the " + product.getApplicTitle() + " - " + product.getSplashText()[1]);
  }

  public void refresh()
  {
    // Refresh means closing: the user may be asked about saving, and the frame is hidden.
    this.closeActionPerformed();
  }

  @Override
  protected boolean closeActionPerformed()
  {
    // Any answer except Cancel hides the frame and saves properties; Cancel keeps it open and
    // returns false.
    if (checkIfSaveNeeded() != JOptionPane.CANCEL_OPTION) {
        this.setVisible(false);
        saveProperties();
        return true;
    } else {
        return false;
    }
  }

  @Override
  protected PrinterSession getDownloadTarget()
  {
    PrinterSession session = null;

    // The last printer is reused only when the menu option is ticked, one is remembered, and it
    // isn't the "GPIO_Dummy" placeholder. Otherwise the user chooses, and the choice is remembered
    // only if a session came back.
    if ( ( (JCheckBoxMenuItem) ResourceUiFactory.findComponent(menuBar1, "jcbDownUseLastSelected")).getState() == true &&
        downloadPrinter != null && !downloadPrinter.getPrinterName().equals("GPIO_Dummy"))
    {
      session = parent.attachEventSession(downloadPrinter.getPrinterName());
    }
    else
    {
      session = parent.chooseEventSession(this);
      if (session != null)
        downloadPrinter = session.getPrinterInfo();
    }

    return session;
  }

  @Override
  protected PrinterSession getUploadTarget()
  {
    PrinterSession session = null;

    // Same rule as for downloads, using the upload menu option and upload printer.
    if ( ( (JCheckBoxMenuItem) ResourceUiFactory.findComponent(menuBar1, "jcbUpUseLastSelected")).getState() == true &&
        uploadPrinter != null && !uploadPrinter.getPrinterName().equals("GPIO_Dummy"))
    {
      session = parent.attachEventSession(uploadPrinter.getPrinterName());
    }
    else
    {
      session = parent.chooseEventSession(this);
      if (session != null)
        uploadPrinter = session.getPrinterInfo();
    }

    return session;
  }

}
