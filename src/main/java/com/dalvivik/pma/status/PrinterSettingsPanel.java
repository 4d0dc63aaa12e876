package com.dalvivik.pma.status;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JTabbedPane;

import com.dalvivik.pma.device.PrinterProperties;
import com.dalvivik.pma.device.PrinterPropertyTabs;
import com.dalvivik.pma.util.ResourceHandler;

/**
 * Printer settings tabs for a PrinterSettings: the built PrinterPropertyTabs edit a copy of the
 * settings, which validateInput writes back.
 */
public class PrinterSettingsPanel extends PrinterPropertyTabs {
    ResourceHandler resources = new ResourceHandler('e', "com.dalvivik.pma.resources.Device");
    PrinterSettings settings;
    PrinterProperties copy;

    /**
     * flags: 1 identification tab, 2 information tab, 4 serial tab left out; the connection
     * tabs are always shown.
     */
    public PrinterSettingsPanel(PrinterSettings settings, Vector names, int flags) {
        this(settings, toProperties(settings), names, flags);
    }

    private PrinterSettingsPanel(PrinterSettings settings, PrinterProperties copy, Vector names, int flags) {
        super(copy, names, (flags & 3) | 8 | ((flags & 4) == 0 ? 4 : 0));
        this.settings = settings;
        this.copy = copy;
    }

    private static PrinterProperties toProperties(PrinterSettings s) {
        PrinterProperties p = new PrinterProperties();
        p.setName(s.getPrinterName());
        p.setDescription(s.getDescription());
        p.setUserPassword(s.getUserPassword());
        p.setRootPassword(s.getRootPassword());
        p.setGuestPassword(s.getGuestPassword());
        p.setTelnetRootPassword(s.getTelnetRootPassword());
        p.setRootPasswordEnabled(s.getRootPasswordEnabled());
        p.setAccessMethod(s.getAccessMethod());
        p.setDownloadTimeout(s.getDownloadTimeout());
        p.setDownloadInitialDelay(s.getSessionTimeout());
        p.setIpAddress(s.getIpAddress());
        p.setTcpPort(s.getTcpPort());
        p.setTimeOut(s.getTimeOut());
        p.setDownloadMode(s.getDownloadMode());
        p.setSerialSettings(s.getSerialSettings());
        p.setModemProps(s.getModemProperties());
        p.location = s.location;
        p.serialnumber = s.serialNumber;
        return p;
    }

    public JTabbedPane getPanel() throws Exception {
        return buildDialog();
    }

    public void attach(ActionListener listener) {
        addActions(listener);
    }

    public boolean handleAction(ActionEvent event) {
        return actionPerformed(event);
    }

    /** Applies the tabs; on success the values go back into the settings. */
    public int validateInput() {
        int result = applySettings();
        if (result != VALID_SETTINGS) {
            return result;
        }
        settings.setPrinterName(copy.getName());
        settings.setDescription(copy.getDescription());
        settings.setUserPassword(copy.getUserPassword());
        settings.setRootPassword(copy.getRootPassword());
        settings.setGuestPassword(copy.getGuestPassword());
        settings.setTelnetRootPassword(copy.getTelnetRootPassword());
        settings.setRootPasswordEnabled(copy.getRootPasswordEnabled());
        settings.setAccessMethod(copy.getAccessMethod());
        settings.setDownloadTimeout(copy.getDownloadTimeout());
        settings.setSessionTimeout(copy.getDownloadInitialDelay());
        settings.setIpAddress(copy.getIpAddress());
        settings.setTcpPort(copy.getTcpPort());
        settings.setTimeOut(copy.getTimeOut());
        settings.setDownloadMode(copy.getDownloadMode());
        settings.setSerialSettings(copy.getSerialSettings());
        settings.setModemProperties(copy.getModemProps());
        settings.refresh();
        return result;
    }
}
