package com.dalvivik.pma.pdb;

import com.dalvivik.pma.bundle.BasicCstManager;
import com.dalvivik.pma.products.ProductFrame;
import com.dalvivik.pma.status.PrinterSession;
import com.dalvivik.pma.util.ResourceUiFactory;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JOptionPane;

/**
 * Toolbar manager that runs inside the main frame instead of as a standalone app, so quitting
 * closes the manager rather than exiting.
 */
public class DownloadCstManager extends BasicCstManager {
    protected ProductFrame parent = null;

    /**
     * Constructor for the DownloadCstManager object
     *
     * @param _parent parent frame
     */
    public DownloadCstManager(ProductFrame _parent) {
        // No frame is passed to the base class; the owning MainFrame is kept in parent instead.
        super(null);

        try {
            parent = _parent;

            // turn off menubar's help item
            ResourceUiFactory.findComponent(menuBar, "help").setVisible(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles user quitting the dialog
     */
    protected void exitApp() {
        int answer = confirmDiscardChanges();

        // Any answer other than Cancel, whether the user saves or discards, goes on to shut the
        // manager down.
        if (answer != JOptionPane.CANCEL_OPTION) {
            if (testDialog != null) {
                testDialog.setVisible(false);
                testDialog = null;
            }

            clearEntryContainers();
            saveSettings();

            setVisible(false);
            dispose();
        }
    }

    /**
     * Prompts for save changes
     */
    private void applyOrRefresh(boolean apply) {
        boolean retval = confirmClose(apply);

        // A false result from the save prompt closes the manager.
        if (!retval) {
            setVisible(false);
            dispose();
        }
    }

    /**
     * Refreshes the display
     */
    public void refresh() {
        applyOrRefresh(false);
    }

    /**
     * Chooses the printer session to download to; a new choice is
     * remembered unless the last selection is reused
     *
     * @return the chosen printer session, or null
     */
    protected PrinterSession selectDownloadPrinter() {
        PrinterSession temp_printerSession = null;
        JCheckBoxMenuItem useLast = (JCheckBoxMenuItem) ResourceUiFactory.findComponent(menuBar,
                "jcbDownUseLastSelected");

        // Both branches prompt for a printer; only a fresh choice replaces the remembered download
        // target, and "PAA_Dummy" counts as no remembered printer.
        if (useLast.getState() && (downloadPrinter != null) &&
                    !downloadPrinter.getPrinterName().equals("PAA_Dummy")) {
            temp_printerSession = parent.selectAttachedPrinter(this);
        } else {
            temp_printerSession = parent.selectAttachedPrinter(this);

            if (temp_printerSession != null) {
                downloadPrinter = temp_printerSession.getSessionInfo();
            }
        }

        return temp_printerSession;
    }

    /**
     * Chooses the printer session to upload from; a new choice is
     * remembered unless the last selection is reused
     *
     * @return the chosen printer session, or null
     */
    protected PrinterSession selectUploadPrinter() {
        PrinterSession temp_printerSession = null;
        JCheckBoxMenuItem useLast = (JCheckBoxMenuItem) ResourceUiFactory.findComponent(menuBar,
                "jcbUpUseLastSelected");

        // Same pattern as getDownloadTarget, but it remembers the upload printer in printerProps.
        if (useLast.getState() && (uploadPrinter != null) &&
                    !uploadPrinter.getPrinterName().equals("PAA_Dummy")) {
            temp_printerSession = parent.selectAttachedPrinter(this);
        } else {
            temp_printerSession = parent.selectAttachedPrinter(this);

            if (temp_printerSession != null) {
                uploadPrinter = temp_printerSession.getSessionInfo();
            }
        }

        return temp_printerSession;
    }
}
