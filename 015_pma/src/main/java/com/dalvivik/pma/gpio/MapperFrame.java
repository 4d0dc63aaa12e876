package com.dalvivik.pma.gpio;

import com.dalvivik.pma.pdb.PrinterProperties;
import com.dalvivik.pma.pdb.PrinterSession;
import com.dalvivik.pma.util.FileDataBlock;
import com.dalvivik.pma.util.FileUploader;

import java.util.Observable;
import java.util.Observer;

import org.jdom.Element;

/**
 * Stand-alone GPIO configuration frame.
 */
public class MapperFrame extends GpioConfigFrame {

    protected PrinterProperties printerProperties = null;
    protected PrinterProperties savedProperties = null;

    public MapperFrame() {
        super();
        try {
            initFrame();
            this.setVisible(true);
            showAbout(true);
        }
        catch (Exception e) {
            // Any startup failure ends the process with status 2.
            System.exit(2);
        }
    }

    /**
     * Upload the GPIO map file from the printer and load it.
     */
    protected void runOperation() {
        // The base frame has no upload target, so nothing happens unless a subclass supplies one.
        PrinterSession provider = getUploadTarget();
        if (provider != null) {
            FileUploader uploader = new FileUploader();
            uploader.addObserver(new Observer() {
                public void update(Observable observable, Object arg) {
                    showMessage((String) arg, 10);
                }
            }
            );
            FileDataBlock fdb = uploader.sendCommand(provider, "_gpiomap.dat");

            if (fdb != null) {
                showMessage("File uploaded", 8);
                loadConfig(fdb.getData());
                // Clears the file so a later save does not overwrite a local file with printer
                // data.
                this.currentFile = null;
                setModified(true);
            }
        }
    }

    protected PrinterSession getUploadTarget() {
        return null;
    }

    protected PrinterSession getDownloadTarget() {
        return null;
    }

    protected void downloadData(byte[] data) {
    }

    public void loadEntry(Element e) {
    }

    public void saveEntry(Element e) {
    }

    protected boolean confirmClose() {
        switch (confirmSaveChanges()) {
            // Answer 2 keeps the window open; any other answer saves settings and exits.
            case 2:
                return false;

            default:
                loadSettings();
                System.exit(0);
        }
        return false;
    }

    protected void showAbout(boolean onStartup) {
    }

}
