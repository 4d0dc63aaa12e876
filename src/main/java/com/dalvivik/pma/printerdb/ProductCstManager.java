/*
 * CST manager window tied to a product frame. It supplies product info through an anonymous
 * ProductIdentify, cleans up and saves settings on quit, and gets download and upload sessions
 * from the parent frame. A remembered printer is reused or a new one is chosen.
 */
package com.dalvivik.pma.printerdb;

import com.dalvivik.pma.event.PrinterSession;
import com.dalvivik.pma.pattern.BasicCstManager;
import com.dalvivik.pma.products.PmaProductVersion;
import com.dalvivik.pma.products.ProductIdentify;
import com.dalvivik.pma.products.ProductFrame;
import com.dalvivik.pma.util.ResourceUiFactory;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JOptionPane;

public class ProductCstManager
    extends BasicCstManager
{
  protected ProductFrame parent = null;
  private PmaProductVersion product2 = null;
  /**
   * toString reads product2 each time it runs, so it shows the product set in the constructor, or
   * "N/A" if that was null.
   */
  private ProductIdentify productEntry = new ProductIdentify()
  {
      @Override
      public String toString()
      {
        return (product2 == null ? "N/A" : "CST Manager, part of the " + product2
                .getApplicTitle() + " - " + product2.getSplashText()[1]);
      }
    };

  public ProductCstManager(ProductFrame parent, PmaProductVersion product)
  {
    super(null);
    // Any exception here is only printed, and construction still finishes.
    try
    {
      this.parent = parent;
      product2 = product;

      ResourceUiFactory.findComponent(this.getJMenuBar(), "help").setVisible(false);

      this.product = productEntry;
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
    }
  }

  @Override
  protected void quitApp()
  {
    // Cancel leaves the window open; any other answer disposes it, hides and drops the test frame,
    // clears containers, then saves settings.
    if (this.confirmUnsavedChanges() != JOptionPane.CANCEL_OPTION)
    {
      dispose();
      if (testFrame != null)
      {
        testFrame.setVisible(false);
        testFrame = null;
      }

      clearContainers();

      this.saveSettings();
    }
  }

  private void checkDevice(boolean forceFirstDiscovery)
  {
    // The window is disposed only when confirmChanges returns false; refresh passes false.
    if (!confirmChanges(forceFirstDiscovery))
    {
      dispose();
    }
  }

  public void refresh()
  {
    checkDevice(false);
  }

  @Override
  protected PrinterSession getDownloadPrinter()
  {
    PrinterSession session = null;

    // Reuses the last printer only when the option is ticked, a printer is remembered, and it
    // isn't "PAA_Dummy"; otherwise the user chooses. A null choice keeps the earlier printer.
    if ( ( (JCheckBoxMenuItem) ResourceUiFactory.findComponent(menuBar,
        "jcbDownUseLastSelected")).getState() == true
        && downloadPrinter != null &&
        !downloadPrinter.getPrinterName().equals("PAA_Dummy"))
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
   protected PrinterSession getUploadPrinter()
  {
    PrinterSession session = null;

    // Same rule as for downloads, using the upload menu option and upload printer.
    if ( ( (JCheckBoxMenuItem) ResourceUiFactory.findComponent(menuBar, "jcbUpUseLastSelected")).
        getState() == true && uploadPrinter != null &&
        !uploadPrinter.getPrinterName().equals("PAA_Dummy"))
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
