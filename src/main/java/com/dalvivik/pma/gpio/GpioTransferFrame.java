/*
 * Moves the GPIO map file "_gpiomap.dat" between the editor and a printer: performUpload reads it
 * from a printer and parses it into the editor, and sendToPrinter checks the printer type against
 * the configured model, then writes the data on a background thread. Each direction keeps its own
 * PrinterSettings. A settings dialog picks that printer unless the matching "use last selected"
 * menu item is checked and a real printer is stored. writeOtherEntries saves both settings as two
 * XML Entry elements, and readOtherEntry reads them back in the same order.
 */
package com.dalvivik.pma.gpio;

import java.util.Observable;
import java.util.Observer;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

import org.jdom.Element;

import com.dalvivik.pma.status.JobWaiter;
import com.dalvivik.pma.status.PrinterPropertiesDialog;
import com.dalvivik.pma.status.PrinterSession;
import com.dalvivik.pma.status.PrinterSettings;
import com.dalvivik.pma.util.DownloadTask;
import com.dalvivik.pma.util.LinkFileUploader;
import com.dalvivik.pma.util.FlashFileEntry;
import com.dalvivik.pma.util.MessageBundle;

public class GpioTransferFrame extends GpioMapEditor {
   /**
    * Printer that performUpload reads from; null until chosen or loaded, and named "GPIO_Dummy"
    * when only the placeholder was saved.
    */
   protected PrinterSettings uploadPrinter = null;
   /**
    * Printer that sendToPrinter writes to; it follows the same null and placeholder rules as
    * uploadPrinter.
    */
   protected PrinterSettings downloadPrinter = null;

   protected void performUpload() {
      PrinterSession session = this.getUploadSession();
      if (session != null) {
         LinkFileUploader u = new LinkFileUploader();
         // Passes each String the uploader notifies its observers with to showStatus.
         u.addObserver(new Observer() {
            public void update(Observable o, Object arg) {
               GpioTransferFrame.this.showStatus((String)arg, 10);
            }
         });
         FlashFileEntry f = u.downloadFile(session, "_gpiomap.dat");
         if (f != null) {
            // On success the parsed map replaces the editor content; currentFile is cleared and
            // the modified flag set, since the content now comes from the printer rather than from
            // a file.
            this.parseData(f.getData());
            this.currentFile = null;
            this.setModified(true);
         }

      }
   }

   protected PrinterSession getUploadSession() {
      // The dialog is skipped only when the checkbox is ticked and a stored printer exists that
      // isn't the "GPIO_Dummy" placeholder written by writeOtherEntries, so that placeholder
      // counts as no choice.
      if (!((JCheckBoxMenuItem)MessageBundle.findComponent(this.menuBar1, "jcbUpUseLastSelected")).getState() || this.uploadPrinter == null || this.uploadPrinter.getPrinterName().equals("GPIO_Dummy")) {
         if (this.uploadPrinter == null) {
            this.uploadPrinter = new PrinterSettings();
         }

         // Any stored name, including the placeholder, is overwritten before the dialog opens; if
         // the dialog isn't valid afterwards the method returns null and the caller does nothing.
         this.uploadPrinter.setPrinterName("Upload Printer");
         PrinterPropertiesDialog dlg = new PrinterPropertiesDialog(this, this.uploadPrinter);
         if (!dlg.isValid()) {
            return null;
         }
      }

      return new PrinterSession(this.uploadPrinter);
   }

   protected PrinterSession getDownloadSession() {
      // Same rules as getUploadSession, driven by the download checkbox and downloadPrinter.
      if (!((JCheckBoxMenuItem)MessageBundle.findComponent(this.menuBar1, "jcbDownUseLastSelected")).getState() || this.downloadPrinter == null || this.downloadPrinter.getPrinterName().equals("GPIO_Dummy")) {
         if (this.downloadPrinter == null) {
            this.downloadPrinter = new PrinterSettings();
         }

         this.downloadPrinter.setPrinterName("Download Printer");
         PrinterPropertiesDialog dlg = new PrinterPropertiesDialog(this, this.downloadPrinter);
         if (!dlg.isValid()) {
            return null;
         }
      }

      return new PrinterSession(this.downloadPrinter);
   }

   protected void sendToPrinter(byte[] data) {
      PrinterSession session = this.getDownloadSession();
      if (session != null) {
         JobWaiter waitFor = null;

         try {
            // A printer that can't be locked aborts the send, and the catch below shows the busy
            // message.
            if (!session.tryLock(this)) {
               throw new Exception("printer busy.");
            }

            // waitFor is removed as an observer in the finally block, after success and after
            // failure alike.
            waitFor = session.acquireSession(this);
            // Rejects the send when the printer type's family (impact, thermal or laser, per the
            // messages) differs from GpioProperties.getPrinterModel(), and rejects any type code
            // not listed.
            switch(session.getPrinterType()) {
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
               if (GpioProperties.getPrinterModel() != 2) {
                  throw new Exception("Model mismatch, configuration not designed for laser.");
               }
               break;
            default:
               throw new Exception("Unknown printer model.");
            }

            // Sets the idle timeout to 0 and hands the file to DownloadTask on a new thread, so
            // this method returns without waiting for the transfer.
            session.setIdleTimeoutFor(this, 0);
            FlashFileEntry f = new FlashFileEntry("_gpiomap.dat", "GPIO", data, (byte)'A');
            (new Thread(new DownloadTask(this, session, f))).start();
         } catch (Exception e) {
            // Any failure, including the busy and model checks, appears as an error dialog; the
            // return still runs the finally block.
            JOptionPane.showMessageDialog(this, new JLabel(e.getMessage()), this.resources.getString("error") + " - Download Aborted", JOptionPane.ERROR_MESSAGE);
            return;
         } finally {
            session.deleteObserver(waitFor);
         }

      }
   }

   /**
    * If building the layout fails, the application exits with status 2.
    */
   public GpioTransferFrame() {
      try {
         this.buildLayout();
         this.setVisible(true);
         this.onVisibleChanged(true);
      } catch (Exception e) {
         System.exit(2);
      }

   }

   protected void onVisibleChanged(boolean visible) {
   }

   protected boolean closeActionPerformed() {
      // A promptSaveChanges result of 2 cancels: false is returned without saving settings or
      // exiting.
      if (this.promptSaveChanges() == 2) {
         return false;
      } else {
         try {
            // An error while saving settings is only printed; finally exits with status 0 either
            // way, so the return below is never reached.
            this.persistSettings();
         } catch (Exception e) {
            System.out.println(e);
         } finally {
            System.exit(0);
         }

         return false;
      }
   }

   public void readOtherEntry(Element entry) {
      // Only entries with a PrinterProperty child are read: the first fills uploadPrinter, the
      // second downloadPrinter, and any later ones are ignored, matching the order
      // writeOtherEntries uses.
      if (entry.getChild("PrinterProperty") != null) {
         PrinterSettings prop = PrinterSettings.fromXmlElement(entry);
         if (this.uploadPrinter == null) {
            this.uploadPrinter = prop;
         } else if (this.downloadPrinter == null) {
            this.downloadPrinter = prop;
         }

      }
   }

   /**
    * Always writes two entries, upload first, then download; a missing printer is replaced by a
    * "GPIO_Dummy" placeholder, which is also kept in the field and which the session getters treat
    * as no choice.
    */
   public void writeOtherEntries(Element root) {
      Element uploadEntry = new Element("Entry");
      if (this.uploadPrinter == null) {
         this.uploadPrinter = new PrinterSettings();
         this.uploadPrinter.setPrinterName("GPIO_Dummy");
      }

      uploadEntry.addContent(this.uploadPrinter.toXmlElement());
      root.addContent(uploadEntry);
      Element downloadEntry = new Element("Entry");
      if (this.downloadPrinter == null) {
         this.downloadPrinter = new PrinterSettings();
         this.downloadPrinter.setPrinterName("GPIO_Dummy");
      }

      downloadEntry.addContent(this.downloadPrinter.toXmlElement());
      root.addContent(downloadEntry);
   }
}
