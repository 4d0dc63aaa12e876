/*
 * Window that moves the map file "_gpiomap.dat" between printers and the editor:
 * uploadConfiguration reads it from a printer and loads its bytes into the map, while
 * downloadConfiguration sends given bytes to a printer on a separate thread. Each picks its
 * printer through a chooser method that reuses the remembered PrinterProperties when its menu
 * checkbox is ticked, and otherwise shows a PrinterChooserDialog. saveState writes the upload
 * printer's entry before the download printer's, and restoreState fills the fields in that same
 * order.
 */
package com.dalvivik.pma.gpio;

import java.util.Observable;
import java.util.Observer;

import javax.swing.JCheckBoxMenuItem;

import org.jdom.Element;

import com.dalvivik.pma.config.PrinterChooserDialog;
import com.dalvivik.pma.config.PrinterConnection;
import com.dalvivik.pma.config.PrinterProperties;
import com.dalvivik.pma.util.DownloadTask;
import com.dalvivik.pma.util.FileUploader;
import com.dalvivik.pma.util.FlashFileEntry;

/**
*
* Class used to implement the GPIO window
*
*/

public class GpioWindow extends GpioFrame {

    // active uploader printer properties

    protected PrinterProperties uploadPrinter = null;
    
    // last selected download printer properties

    protected PrinterProperties downloadPrinter = null;

    // default constructor for GpioWindow

    public GpioWindow() {
        super();

        try {
            // Any exception while building or showing the frame ends the process with status 2,
            // and the bringToFront call below does nothing because this class overrides it with an
            // empty body.
            initFrame();

            // show the frame
            setVisible(true);

            // bring to front
            bringToFront(true);

        } catch (Exception e) {
            System.exit(2);
        }
    }

    //////////////////////////////////////////////////////////////////////////////

    // upload configuration file from printer

    protected void uploadConfiguration() {
        PrinterConnection pcx = chooseUploadPrinter();

        if (pcx != null) {
            // upload file from printer

            FileUploader fup = new FileUploader();

            // Each progress notification from the uploader is cast to String and passed to
            // showMessage with a duration argument of 10.
            fup.addObserver(new Observer() {
                public void update(Observable o, Object arg) {
                    GpioWindow.this.showMessage((String) arg, 10);
                }
            });

            FlashFileEntry ffe = fup.upload(pcx, "_gpiomap.dat");

            // A null entry from upload leaves the current map untouched.
            if (ffe != null) {
                showMessage("File uploaded", 8);
                // load into map

                byte[] b = ffe.getData();
                loadMap(b);
                // The uploaded map is tied to no file and is flagged modified, so it counts as
                // unsaved data.
                currentFile = null;
                setModified(true);
            }
        }
    }

    //////////////////////////////////////////////////////////////////////////////

    // show printer choosers for configuration upload

    protected PrinterConnection chooseUploadPrinter() {
        // The dialog is skipped only when the checkbox is ticked and a printer other than the
        // "GPIO_Dummy" placeholder is remembered; a placeholder written by saveState and read back
        // by restoreState still forces the chooser.
        if (!((JCheckBoxMenuItem) locator.find(menuBar, "jcbUpUseLastSelected"))
                .getState()
                || uploadPrinter == null
                || uploadPrinter.getName().equals("GPIO_Dummy")) {
            // show printer chooser for upload printer

            if (uploadPrinter == null) {
                uploadPrinter = new PrinterProperties();
            }
            uploadPrinter.setName("Upload Printer");
            // A dialog that is not valid is taken as a cancel, and the null return makes
            // uploadConfiguration do nothing.
            if (!new PrinterChooserDialog(this, uploadPrinter).isValid()) {
                return null; // user cancelled operation
            }
        }

        return new PrinterConnection(uploadPrinter);
    }

    //////////////////////////////////////////////////////////////////////////////

    // show printer chooser for configuration download

    protected PrinterConnection chooseDownloadPrinter() {
        // Same reuse rule as the upload chooser, driven by its own checkbox and field.
        if (!((JCheckBoxMenuItem) locator.find(menuBar,
                "jcbDownUseLastSelected")).getState()
                || downloadPrinter == null
                || downloadPrinter.getName().equals("GPIO_Dummy")) {
            // show printer chooser for download printer

            if (downloadPrinter == null) {
                downloadPrinter = new PrinterProperties();
            }
            downloadPrinter.setName("Download Printer");
            if (!new PrinterChooserDialog(this, downloadPrinter).isValid()) {
                return null; // user cancelled operation
            }
        }

        return new PrinterConnection(downloadPrinter);
    }

    //////////////////////////////////////////////////////////////////////////////

    // download map file to printer

    protected void downloadConfiguration(byte[] b) {
        PrinterConnection pcx = chooseDownloadPrinter();

        if (pcx != null) {
            // The entry reuses the file name that upload reads, and DownloadTask runs on a new
            // thread, so this method returns before the transfer ends.
            FlashFileEntry ffe = new FlashFileEntry(
                    "_gpiomap.dat", "GPIO", b, (byte) 65);

            // do the download

            new Thread(new DownloadTask(this, pcx, ffe)).start();
        }
    }

    //////////////////////////////////////////////////////////////////////////////

    // update state from persistent storage

    public void restoreState(Element elem) {
        // Only elements with a PrinterProperty child count; the first fills the upload printer,
        // the second the download printer, and later ones are ignored while both are set.
        if (elem.getChild("PrinterProperty") != null) {
            PrinterProperties ppx = PrinterProperties.fromElement(elem);
            if (uploadPrinter == null) // first save = upload
            {
                uploadPrinter = ppx;
            } else if (downloadPrinter == null) // next save = download
            {
                downloadPrinter = ppx;
            }
        }
    }

    //////////////////////////////////////////////////////////////////////////////

    // save state to persistent storage

    public void saveState(Element elem) {
        // add printer property to element

        Element entry = new Element("Entry");
        // Missing printers become "GPIO_Dummy" placeholders kept in the fields, so two entries are
        // always written and the choosers treat them as not chosen.
        if (uploadPrinter == null) {
            uploadPrinter = new PrinterProperties();
            uploadPrinter.setName("GPIO_Dummy");
        }
        entry.addContent(uploadPrinter.toElement());
        elem.addContent(entry);

        entry = new Element("Entry");
        if (downloadPrinter == null) {
            downloadPrinter = new PrinterProperties();
            downloadPrinter.setName("GPIO_Dummy");
        }
        entry.addContent(downloadPrinter.toElement());
        elem.addContent(entry);
    }

    //////////////////////////////////////////////////////////////////////////////

    protected void bringToFront(boolean veto) {
        // toss out events
    }

    // respond to closing by terminating application

    protected boolean closeWindow() {
        // Any confirmExit result other than 2 saves settings and exits with status 0, even when
        // saving throws; with 2 the window stays open.
        if (confirmExit() != 2) {
            try {
                saveSettings();
            } catch (Exception e) {
                System.out.println(e);
            } finally {
                System.exit(0);
            }
        }
        return false;
    }

}
