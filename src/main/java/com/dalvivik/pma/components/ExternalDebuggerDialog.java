package com.dalvivik.pma.components;

import com.dalvivik.pma.layout.GridBagConstraintsCreator;
import java.awt.Color;
import java.awt.Container;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.WindowEvent;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.MissingResourceException;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.UIManager;

import com.dalvivik.pma.gui.WindowLocator;
import com.dalvivik.pma.status.PrinterConstants;
import com.dalvivik.pma.status.PrinterSession;

/**
 * External Debugger Dialog.
 * Shows the local host and the ports on which the debug channels are available.
 */
public class ExternalDebuggerDialog extends BaseFrame implements PrinterConstants {

    private DebugChannel sydChannel;
    private DebugChannel miscChannel;
    private int port;
    private InetAddress localHost;
    private String title = "";

    /**
     * Constructor.
     * 
     * @param parent Parent Frame
     * @param printer Printer session
     * @param port Port identifier string
     */
    public ExternalDebuggerDialog(Frame parent, PrinterSession printer, String port) {
        // The resource bundle name is passed to the base frame before any field below is set.
        super(parent, printer, "com.dalvivik.pma.resources.DebugTerm");

        try {
            // A missing resource skips the rest of this block, so the title, local host and port
            // keep their defaults and the port stays 0.
            this.title = messages.getText("TitleExt");
            this.setTitle(this.title + " ["+printer.getSessionName()+"]");
            // If the local host cannot be resolved, localHost stays null and the labels show
            // "null" in place of an address.
            this.localHost = InetAddress.getLocalHost();
            // A port string that is not a number falls back to 9001; the misc channel then uses
            // 9002.
            this.port = Integer.parseInt(port);
        } catch (UnknownHostException e) {
            System.out.println("Can't determine Local Host IP.");
        } catch (MissingResourceException e) {
            System.out.println("Can't find resource file.");
        } catch (NumberFormatException e){
            this.port  = 9001;
        }
    }

    /**
     * Initialize the panels.
     * 
     * @return always true
     */
    public boolean build() {

        // The property defaults to "enabled", so the server is only switched active here when
        // EXT_DBG_KEEPALIVE is set to some other value.
        if (!"enabled".equals(System.getProperty("EXT_DBG_KEEPALIVE", "enabled"))) {
            this.device.setSleepMode(true);
        }

        /*
         * --------------------------------------------- Construct the GUI
         * components
         */
        String title_00 = " " + messages.getLabel("port") + " ";
        JLabel infoArea1 = new JLabel(" " + messages.getLabel("debugAvailableOn") + " " + this.localHost + title_00 + this.port + " ");
        // The misc channel always sits one port above the debug channel, e.g. 9001 and 9002.
        JLabel infoArea2 = new JLabel(" " + messages.getLabel("miscAvailableOn") + " " + this.localHost + title_00 + (this.port + 1) + " ");
        JLabel icon = new JLabel("", UIManager.getIcon("OptionPane.informationIcon"), JLabel.LEFT);

        infoArea1.setForeground(Color.black);
        infoArea2.setForeground(Color.black);

        /*
         * --------------------------------------------- Construct the overall
         * layout
         */
        Container frameContainer = this.getContentPane();
        frameContainer.setLayout(new GridBagLayout());

        // The size is set before positioning so the locator centres a window of its final size.
        this.setSize(500,120);
        WindowLocator.positionOver(this.ownerFrame, this);

        /*
         * --------------------------------------------- Place the GUI Component
         * in column order, then row order
         */
        frameContainer.add(icon, new GridBagConstraintsCreator(0, // column
                0, // row
                1, // column span
                1, // row span
                0.0, // x weight
                0.0, // y weight
                GridBagConstraints.WEST, // anchor
                GridBagConstraints.NONE, // fill
                new Insets(0, 0, 0, 0), // insets
                0, // padding x
                0)); // padding y

        frameContainer.add(infoArea1, new GridBagConstraintsCreator(1, // column
                0, // row
                1, // column span
                1, // row span
                0.0, // x weight
                0.0, // y weight
                GridBagConstraints.WEST, // anchor
                GridBagConstraints.NONE, // fill
                new Insets(0, 12, 0, 12), // insets
                0, // padding x
                0)); // padding y

        frameContainer.add(infoArea2, new GridBagConstraintsCreator(1, // column
                1, // row
                1, // column span
                1, // row span
                0.0, // x weight
                0.0, // y weight
                GridBagConstraints.WEST, // anchor
                GridBagConstraints.NONE, // fill
                new Insets(0, 12, 0, 12), // insets
                0, // padding x
                0)); // padding y

        // The channels are opened last, after the labels already show their ports; dispose closes
        // whichever of them exist.
        this.sydChannel = new DebugChannel(this.device, ".SYD",this.port);
        this.miscChannel = new DebugChannel(this.device, "MISC",this.port +1);
        return true;
    }

    /**
     * Deactivate the debug server when closing.
     */
    public void requestClose() {
        super.requestClose();
        // The server is deactivated after the base session close has run.
        this.device.setSleepMode(false);
    }

    public int getDialogType() {
        return 3;
    }

    public int getComponentId() {
        return getDialogType();
    }

    void confirmClose() {
        Object[] options = { messages.getLabel("close"), messages.getLabel("cancel") };
        // The default button is "cancel", so pressing Enter does not close the session.
        int n = JOptionPane.showOptionDialog(this, messages.getMessage("closeWarning"), messages.getTitle("warning"), JOptionPane.DEFAULT_OPTION,
                JOptionPane.WARNING_MESSAGE, null, options, messages.getLabel("cancel"));

        // Only the first option, "close", ends the session; cancel or dismissing the dialog leaves
        // it open.
        if (n == 0) {
            requestClose();
        }
    }

    public void dispose() {
        if (null != this.sydChannel) {
            this.sydChannel.close();
        }
        if (null != this.miscChannel) {
            this.miscChannel.close();
        }
        super.dispose();
    }

    protected void processWindowEvent(WindowEvent e) {
        switch (e.getID()) {
        // Closing is intercepted so the user must confirm; the window event is not passed on to
        // the base class.
        case WindowEvent.WINDOW_CLOSING: {
            confirmClose();
            break;
        }

        default: {
            super.processWindowEvent(e);
            break;
        }
        }
    }
    
}
