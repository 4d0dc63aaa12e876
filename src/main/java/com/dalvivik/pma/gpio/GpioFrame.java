/*
 * Main GPIO window. It uploads the GPIO map from a printer into the editor and downloads edited
 * data to a printer, each through a PrinterSession built from a remembered PrinterConfig.
 * uploadPrinter and downloadPrinter persist between calls and are saved and restored through
 * writePrinterProperties and extractPrinterProperties. The name GPIO_Dummy marks a placeholder
 * that forces the properties dialog on the next transfer. A download first checks that the
 * connected printer type matches the configured model, then hands the image to a background
 * FileDownloader thread.
 */
package com.dalvivik.pma.gpio;

import java.util.Observable;
import java.util.Observer;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

import org.jdom.Element;

import com.dalvivik.pma.event.PrinterConfig;
import com.dalvivik.pma.event.PrinterPropertiesDialog;
import com.dalvivik.pma.event.PrinterSession;
import com.dalvivik.pma.event.PrinterWaiter;
import com.dalvivik.pma.util.FileDownloader;
import com.dalvivik.pma.util.FlashFileUploader;
import com.dalvivik.pma.util.FlashImage;
import com.dalvivik.pma.util.ResourceUiFactory;

public class GpioFrame extends BasicGpioManager
{

  protected PrinterConfig uploadPrinter   = null;
  protected PrinterConfig downloadPrinter = null;

  public GpioFrame()
  {
    // Any failure during construction ends the process with exit status 2.
    try {
      init();
      setVisible(true);
      aboutActionPerformed(true);

    } catch (Exception e) {
      System.exit(2);
    }

  }

  @Override
  protected boolean uploadFlashFile()
  {
    PrinterSession session = getUploadTarget();

    if (session != null) {

      FlashFileUploader u = new FlashFileUploader();
      // The uploader reports progress as String arguments, which are passed to showStatus.
      u.addObserver(new Observer()
      {
        @Override
        public void update(Observable o, Object arg)
        {
          showStatus((String) arg, 10);
        }
      });

      FlashImage image = u.readFile(session, "_gpiomap.dat");

      if (image != null) {

        // After a successful parse the document is flagged as needing save, the checksum is reset
        // to 0 and the properties action is enabled.
        if (this.parseGpioData(image.getData())) {
          ResourceUiFactory.setSystemFlag("SAVE_NEEDED", new Boolean(true));
          this.versionControl.setCheckSum(0);
          resources.getAction("properties").setEnabled(true);
        }

        // file is cleared whether or not parsing succeeded.
        file = null;

      }
    }

    // Returns false in every case, including after a successful upload.
    return false;
  }

  protected PrinterSession getUploadTarget()
  {
    boolean useLastSelected = ((JCheckBoxMenuItem) ResourceUiFactory.findMenuItem(menuBar1, "jcbUpUseLastSelected")).getState();

    // The dialog opens when reuse is switched off, when no printer is remembered yet, or when the
    // remembered one is the GPIO_Dummy placeholder written by writePrinterProperties.
    if (!useLastSelected || uploadPrinter == null || uploadPrinter.getPrinterName().equals("GPIO_Dummy")) {

      if (uploadPrinter == null) {
        uploadPrinter = new PrinterConfig();
      }
      uploadPrinter.setPrinterName("Upload Printer");

      PrinterPropertiesDialog properties = new PrinterPropertiesDialog(this, uploadPrinter);

      // When the dialog reports not valid, null is returned and callers skip the transfer.
      if (!properties.isValid())
        return null;

    }

    return new PrinterSession(uploadPrinter);
  }

  /**
   * Same flow as getUploadTarget, but driven by the download menu item and downloadPrinter.
   */
  protected PrinterSession getDownloadTarget()
  {
    boolean useLastSelected = ((JCheckBoxMenuItem) ResourceUiFactory.findMenuItem(menuBar1, "jcbDownUseLastSelected")).getState();

    if (!useLastSelected || downloadPrinter == null || downloadPrinter.getPrinterName().equals("GPIO_Dummy")) {

      if (downloadPrinter == null) {
        downloadPrinter = new PrinterConfig();
      }
      downloadPrinter.setPrinterName("Download Printer");

      PrinterPropertiesDialog properties = new PrinterPropertiesDialog(this, downloadPrinter);

      if (!properties.isValid())
        return null;

    }

    return new PrinterSession(downloadPrinter);
  }

  @Override
  protected void downloadFlashFile(byte[] data)
  {

    PrinterSession session = getDownloadTarget();

    if (session != null) {
      PrinterWaiter connectionRequester = null;

      try {

        // Ownership must be claimed before the session is opened; any thrown message ends in the
        // error dialog from the catch below.
        if (!session.tryClaimOwner(this)) {
          throw new Exception("printer busy.");
        }

        connectionRequester = session.openSessionFor(this);

        if (connectionRequester == null) {
          throw new Exception("Could not connect to printer!");
        }

        // Each printer type group has to match the configured model: types 0, 1, 7 and 8 need
        // model 1, types 2, 3 and 6 need 0, and type 9 needs 3. Types 4, 5, 10 and unknown types
        // abort.
        switch (session.getPrinterType()) {
          case 0:
          case 1:
          case 7:
          case 8:

            if (GpioProperties.getPrinterModel() != 1) {
              throw new Exception("Model mismatch, configuration not designed for impact.");
            }

            break;

          case 2:
          case 3:
          case 6:

            if (GpioProperties.getPrinterModel() != 0) {
              throw new Exception("Model mismatch, configuration not designed for thermal.");
            }

            break;

          case 4:
          case 5:
          case 10:

            throw new Exception("GPIO not supported on this printer model.");

          case 9:

            if (GpioProperties.getPrinterModel() != 3) {
              throw new Exception("Model mismatch, configuration not designed for T4M.");
            }

            break;

          default:

            throw new Exception("Unknown printer model.");

        }

        session.setCountdown(this, 0);

        // When the system property DEFINE_INTERNAL_GPIO is ON, the target name is _gpioint.dat;
        // otherwise it is _gpiomap.dat, the same name that upload reads.
        FlashImage image = new FlashImage((System.getProperty("DEFINE_INTERNAL_GPIO", "OFF").equals("ON") ? "_gpioint.dat" : "_gpiomap.dat"), "GPIO", data, (byte) 65);

        // The transfer runs on its own thread, so this method returns before it finishes and
        // exceptions raised there never reach the catch below.
        new Thread(new FileDownloader(this, session, image)).start();

      } catch (Exception a_exc) {

        JOptionPane.showMessageDialog(
            this,
            new JLabel(a_exc.getMessage()),
            resources.getTitle("error") + " - " + "Download Aborted",
            JOptionPane.ERROR_MESSAGE);

      } finally {

        // remove the waiter for printer connection
        session.deleteObserver(connectionRequester);
      }

    }

  }

  @Override
  public void extractPrinterProperties(Element elem)
  {
    // Each call that has a PrinterProperty child fills the first empty slot, upload before
    // download; once both are set, further elements are ignored.
    if (elem.getChild("PrinterProperty") != null) {

      PrinterConfig printer = PrinterConfig.fromXml(elem);

      if (uploadPrinter == null) {
        uploadPrinter = printer;

      } else if (downloadPrinter == null) {
        downloadPrinter = printer;
      }

    }
  }

  @Override
  public void writePrinterProperties(Element rootElement)
  {
    Element elem = null;

    // Writes upload first and download second, the order in which extractPrinterProperties refills
    // the slots. A missing printer is saved as a GPIO_Dummy placeholder, so both entries are
    // always written.
    elem = new Element("Entry");
    if (uploadPrinter == null) {
      uploadPrinter = new PrinterConfig();
      uploadPrinter.setPrinterName("GPIO_Dummy");
    }
    elem.addContent(uploadPrinter.toXml());
    rootElement.addContent(elem);

    elem = new Element("Entry");
    if (downloadPrinter == null) {
      downloadPrinter = new PrinterConfig();
      downloadPrinter.setPrinterName("GPIO_Dummy");
    }
    elem.addContent(downloadPrinter.toXml());
    rootElement.addContent(elem);
  }

  @Override
  protected boolean closeActionPerformed()
  {

    // After trying to save, the process exits with status 0 even if saving throws; only a cancel
    // in the save prompt keeps the window open and returns false.
    if (checkIfSaveNeeded() != JOptionPane.CANCEL_OPTION) {
      try {

        saveProperties();

      } catch (Exception anEx) {
        System.out.println(anEx);
      } finally {
        System.exit(0);
      }
    }

    return false;
  }

  @Override
  protected void aboutActionPerformed(boolean beforeLogin)
  {

  }

  @Override
  protected String getProductInfo()
  {
    return "'";
  }

}
