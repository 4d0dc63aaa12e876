package com.dalvivik.pma.gpio;

import java.util.Observable;
import java.util.Observer;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

import org.jdom.Element;

import com.dalvivik.pma.device.PrinterObserver;
import com.dalvivik.pma.device.Printer;
import com.dalvivik.pma.device.PrinterProperties;
import com.dalvivik.pma.device.PropertyEditor;
import com.dalvivik.pma.util.FlashFileDownloader;
import com.dalvivik.pma.util.FlashFileUploader;
import com.dalvivik.pma.util.PrinterFile;
import com.dalvivik.pma.util.ResourceHandler;

/**
 * Extends GpioManagerFrame by implementing the upload/download
 * members to work with a real printer.
 */
public class PrinterManagerFrame extends BasicGpioManager {

   /**
    * The upload and download printers are kept separately, so reading a map and sending one can
    * target different printers.
    */
   protected PrinterProperties uploadPrinter   = null;
   protected PrinterProperties downloadPrinter = null;

   /**
    * Constructor
    */
   public PrinterManagerFrame() {
      // Any failure while building or showing the window ends the process with exit status 2.
      try {
         init();
         setVisible(true);
         aboutActionPerformed(true);
      } catch(Exception ex) {
         System.exit(2);
      }
   }
   /**
    * Reads the GPIO map from the upload printer and loads it.
    */
   protected boolean uploadFlashFile() {
      Printer pm =  resolveUploadPrinter();
      if(pm != null) {
         FlashFileUploader uploader = new FlashFileUploader();
         uploader.addObserver(new Observer() {
            public void update(Observable observable, Object status) {
               showStatus((String)status, 10);
            }
         });
         // The map is read from the printer file named _gpiomap.dat, the same name that
         // sendToPrinter writes.
         PrinterFile image = uploader.uploadFile(pm, "_gpiomap.dat");
         if(image != null) {
            if(parseGpioData(image.getData()))
               ResourceHandler.SET_BOOLEAN_PROPERTY("SAVE_NEEDED", true);
            // The loaded map has no backing file, so a later save has to ask for a file name.
            file = null;
         }
      }
      return false;
   }
   /**
    * Resolve the printer to use.  If the UI has been configured to
    * use the last upload printer, then check if one has been set.
    * <p>If an upload printer has not been set then the printer properties
    * dialog is displayed.
    * @return newly configured PrinterConnection object
    */
   protected Printer resolveUploadPrinter() {
      JCheckBoxMenuItem jcbUseLastSelected = (JCheckBoxMenuItem)ResourceHandler.getMenuItem(menuBar1, "jcbUpUseLastSelected");
      // The selection dialog is shown when reuse is turned off, when no printer is set yet, or
      // when the stored printer is the GPIO_Dummy placeholder that writeExtraEntries saves for an
      // unset printer.
      if(jcbUseLastSelected.getState() == false ||
         uploadPrinter == null ||
         uploadPrinter.getName().equals("GPIO_Dummy")) {
         if(uploadPrinter == null)
            uploadPrinter = new PrinterProperties();
         uploadPrinter.setName("Upload Printer");
         PropertyEditor psDlg = new PropertyEditor(this, uploadPrinter);
         // Returns null when the dialog is not confirmed; callers then do nothing.
         if(!psDlg.isValid())
            return null;
      }
      return new Printer(uploadPrinter);
   }
   /**
    * Resolve the printer to use.  If the UI has been configured to
    * use the last download printer, then check if one has been set.
    * <p>If a download printer has not been set then the printer properties
    * dialog is displayed.
    * @return newly configured PrinterConnection object
    */
   protected Printer resolveDownloadPrinter() {
      JCheckBoxMenuItem jcbUseLastSelected = (JCheckBoxMenuItem)ResourceHandler.getMenuItem(menuBar1, "jcbDownUseLastSelected");
      // Same rule as resolveUploadPrinter, applied to the download printer and its own menu item.
      if(jcbUseLastSelected.getState() == false ||
         downloadPrinter == null ||
         downloadPrinter.getName().equals("GPIO_Dummy")) {
         if(downloadPrinter == null)
            downloadPrinter = new PrinterProperties();
         downloadPrinter.setName("Download Printer");
         PropertyEditor psDlg = new PropertyEditor(this, downloadPrinter);
         if(!psDlg.isValid())
            return null;
      }
      return new Printer(downloadPrinter);
   }
   /**
    * Send data to printer.
    * @param data Serialized image data.
    */
   protected void downloadFlashFile(byte[] data) {
      PrinterObserver waitGui = null;
      boolean locked = false;
      Printer pm = resolveDownloadPrinter();
      if(pm != null) {
         try {
            // The printer is claimed before the session is opened and the model is checked, so no
            // other owner can use it during the check.
            if(!pm.getExclusiveAccess(this)) {  // lock the printer
               throw new Exception("printer busy.");
            }
            locked = true;
            if((waitGui = pm.getObserverForExclusiveOwner(this)) == null)
               throw new Exception("Could not connect to printer!");
            // The printer model code must agree with the document mode: codes 0, 1, 7 and 8 need
            // mode 1 (impact), and codes 2, 3 and 6 need mode 0 (thermal). Codes 4, 5, 9 and 10
            // and any other code abort the download.
            switch(pm.getModel()) {
               case 0:
               case 1:
               case 7:
               case 8:
                  if(GpioProperties.getPrinterModel() != 1)
                     throw new Exception("Model mismatch, configuration not designed for impact.");
                  break;
               case 2:
               case 3:
               case 6:
                  if(GpioProperties.getPrinterModel() != 0)
                     throw new Exception("Model mismatch, configuration not designed for thermal.");
                  break;
               case 4:
               case 5:
               case 9:
               case 10:
                  throw new Exception("GPIO not supported on this printer model.");
               default:
                  throw new Exception("Unknown printer model.");
            }
            // The claim is released before the download thread starts. If any check above throws,
            // this line is skipped and the finally block releases the owner.
            pm.giveUpExclusiveAccess(this, 0); // unlock the printer
            locked = false;

            // setup the task thread
            Runnable r = new FlashFileDownloader(this, pm, new PrinterFile("_gpiomap.dat", "GPIO", data, (byte)65));
            // The transfer runs on its own thread, so this method returns before the download
            // finishes.
            new Thread(r).start();

         } catch(Exception ex) {
            JOptionPane.showMessageDialog(this,
                                          new JLabel(ex.getMessage()),
                                          resources.getTitle("error")+" - Download Aborted",
                                          JOptionPane.ERROR_MESSAGE
                                         );
         } finally {
            // This runs on every path. waitGui is still null if acquireSession failed or was never
            // reached.
            pm.deleteObserver(waitGui);
            if(locked)
               pm.giveUpExclusiveAccess(this, 0); // unlock the printer
         }
      }
   }
   /**
    * Reads a printer from a settings entry; the first one becomes the
    * upload printer, the second the download printer.
    */
   public void extractPrinterProperties(Element entry) {
      // Entries without a PrinterProperty child are ignored. The first printer entry becomes the
      // upload printer, the second the download printer, and any later ones are dropped.
      if(entry.getChild("PrinterProperty") != null) {
         PrinterProperties pp = PrinterProperties.decodeXmlElement(entry);
         if(uploadPrinter == null)
            uploadPrinter = pp;
         else if(downloadPrinter == null)
            downloadPrinter = pp;
      }
   }
   /**
    * Writes the upload and download printers as settings entries.
    * A printer that has not been set is written with the name
    * GPIO_Dummy.
    */
   public void writePrinterProperties(Element settings) {
      Element entry = null;
      entry = new Element("Entry");
      // Writing settings also sets the field itself to a GPIO_Dummy printer. resolveUploadPrinter
      // later treats that name as unset.
      if(uploadPrinter == null) {
        uploadPrinter = new PrinterProperties();
        uploadPrinter.setName("GPIO_Dummy");
      }
      entry.addContent(uploadPrinter.encodeXmlElement());
      settings.addContent(entry);
      entry = new Element("Entry");
      if(downloadPrinter == null) {
        downloadPrinter = new PrinterProperties();
        downloadPrinter.setName("GPIO_Dummy");
      }
      entry.addContent(downloadPrinter.encodeXmlElement());
      settings.addContent(entry);
   }
   /**
    * Exits the application unless the user cancels.
    */
   protected boolean closeActionPerformed() {
      // Any answer except cancel exits with status 0, even if loadSettingsFile throws, because the
      // exit is in the finally block.
      if(checkIfSaveNeeded() != JOptionPane.CANCEL_OPTION) {
         try {
            saveProperties();
         } catch (Exception ex) {
             System.out.println(ex);
         } finally {
            System.exit(0);
         }
      }
      // Only reached on cancel; the application keeps running.
      return false;
   }
  /**
   * empty method
   */
  protected void aboutActionPerformed(boolean showSplash) {     // override in subclass
     ;
  }
  /**
   * Names the program in the notes of saved files.
   */
  protected String getProductInfo() {
     return resources.getTitle("application");
  }
}
