/*
 * A stand-alone GPIO configuration frame that shows itself on construction and can fetch the map
 * file "_gpiomap.dat" over a printer connection and load it. The target lookups, download and XML
 * entry hooks are empty here. Because getUploadTarget returns null, runOperation stops at once in
 * this class.
 */
package com.dalvivik.pma.gpio;

import com.dalvivik.pma.pdb.PrinterProperties;
import com.dalvivik.pma.pdb.PrinterConnection;
import com.dalvivik.pma.util.BundleEntry;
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
            this.setVisible(true);
            showAbout(true);
        }
        catch (Exception e) {
            // Any exception while showing the frame at startup ends the whole process with status
            // 2.
            System.exit(2);
        }
    }

    /**
     * Upload the GPIO map file from the printer and load it.
     */
    protected void runOperation() {
        PrinterConnection provider = getUploadTarget();
        if (provider != null) {
            FileUploader uploader = new FileUploader();
            uploader.addObserver(new Observer() {
                public void update(Observable observable, Object arg) {
                    // Each uploader notification is cast to String, so an argument of another type
                    // throws ClassCastException.
                    showStatus((String) arg, 10);
                }
            }
            );
            BundleEntry fdb = uploader.openFile(provider, "_gpiomap.dat");

            if (fdb != null) {
                showStatus("File uploaded", 8);
                loadFromBytes(fdb.getData());
                // The loaded data no longer belongs to a file on disk, so currentFile is cleared
                // and the content is marked as unsaved.
                this.currentFile = null;
                setModified(true);
            }
        }
    }

    protected PrinterConnection getUploadTarget() {
        return null;
    }

    protected PrinterConnection getDownloadTarget() {
        return null;
    }

    protected void downloadData(byte[] data) {
    }

    public void loadEntry(Element e) {
    }

    public void saveEntry(Element e) {
    }

    protected boolean confirmClose() {
        // Answer 2 keeps the frame open; any other answer exits the process with status 0, so the
        // final return is reached only in form.
        switch (confirmDiscardChanges()) {
            case 2:
                return false;

            default:
                System.exit(0);
        }
        return false;
    }

    protected void showAbout(boolean onStartup) {
    }

}
