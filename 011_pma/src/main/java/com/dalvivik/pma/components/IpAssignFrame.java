/*
 * Builds a form for assigning a network address to a printer by its hardware (MAC) address. The
 * constructor first shows a Continue/Cancel warning and builds and shows the form only if the user
 * goes on. The Assign button's mouse listener reads the five fields and normalises the MAC text to
 * colon-separated groups. It then checks each address in turn and passes the values to a
 * PrinterFinder, which sends the assignment. The message bundle is held in a static field, because
 * the static nested listener classes read their labels and messages from it.
 */
package com.dalvivik.pma.components;

import com.dalvivik.pma.layout.GridBagConstraintsCreator;
import com.dalvivik.pma.gui.WindowLocator;
import com.dalvivik.pma.printerdb.PrinterTree;
import com.dalvivik.pma.printerdb.PrinterTreeConstants;
import com.dalvivik.pma.products.ProductFrame;
import com.dalvivik.pma.util.MessageBundle;

import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Enumeration;
import java.util.StringTokenizer;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

//~--- classes ----------------------------------------------------------------

public class IpAssignFrame
    extends JFrame
    implements PrinterTreeConstants,
               ActionListener {

    // members =================================================================

    // private  section, data ---------------------------
    static MessageBundle resources = null;
    /**
     * Number of hex digits in a MAC written without separators (six bytes of two digits each);
     * formatHardware takes the unseparated path only at exactly this length.
     */
    static int macLength           = 12;
    static int macGroupSize        = 6;

    JTextField broadcastField;    // ip to broadcast on network
    JTextField hardwareField;     // hardware (MAC) address
    JTextField ipField;           // ip network address
    JTextField maskField;         // subnet mask
    JTextField gatewayField;      // gateway ip
    /**
     * Assigning is driven by this button's own mouse listener, not by actionPerformed.
     */
    AssignButton assignButton;
    JButton cancelButton;

    // frame handles
    ProductFrame parent;

    // ===== END CLASS VARIABLES ===================================================

    //~--- inner classes --------------------------------------------------------

static class IpAssignWindowCloser extends WindowAdapter {

    private final IpAssignFrame theFrame;

    IpAssignWindowCloser(IpAssignFrame f) {
        theFrame = f;
    }

    /**
     * Same hide-then-dispose steps as closeFrame, so closing from the title bar also releases the
     * native window.
     */
    public void windowClosing(WindowEvent e) {
        theFrame.setVisible(false);
        theFrame.dispose();
    }
}

    //~--- constructors ---------------------------------------------------------

 /** Constructs an instance of <code>IpAssignFrame</code>. */
 public IpAssignFrame(ProductFrame parent) {
	// Created here, before the warning dialog; buildLayout only gives it a label and a listener.
	cancelButton = new JButton();
	this.parent = parent;
    try {
        // Reloaded by every new frame because the field is static and shared with the nested
        // listener classes.
        resources = new MessageBundle('e', "com.dalvivik.pma.resources.IpAssign");    	
    } catch(Exception e) {
    	// On failure only a console line is printed, and resources keeps its previous value.
    	System.out.println("Excepton in construct IpAssignFrame(), \n\n"+e.toString());
    }

    // The returned value is the index of the clicked option: 0 for continue, 1 for cancel, or -1
    // if the dialog is closed; cancel is the default.
    int option = JOptionPane.showOptionDialog(parent,resources.getMessage("warning"),
                resources.getDialogTitle("warning"),JOptionPane.DEFAULT_OPTION,
                JOptionPane.WARNING_MESSAGE,null,
                 new Object[]{resources.getLabel("continue"), resources.getLabel("cancel")},
                 resources.getLabel("cancel"));
	 // Only index 1 stops here, leaving a built-but-never-shown frame with no layout; -1 from a
	 // closed dialog falls through and opens the form.
	 if (option==1) {return; }

    // buildLayout ends with pack, so the frame has its final size before it is positioned and
    // shown.
    buildLayout();
    WindowLocator.centerOnFrame(parent,this);
    setVisible(true);
    addWindowListener(new IpAssignWindowCloser(this));
}

/**
 * Lays out a five-row label/field grid in an etched panel, with a button row below it, then fixes
 * the frame at its packed size.
 */
void buildLayout() {
	JPanel p;

    // create components
    Container cp = getContentPane();
    cp.setLayout(new GridBagLayout());

    // panel
    p = new JPanel(new GridBagLayout());
    p.setBorder(BorderFactory.createEtchedBorder());
    // A default GridLayout puts all components in one row at equal width, so both buttons get the
    // same size.
    JPanel p1 = new JPanel(new GridLayout());

    // labels again
    JLabel broadcastLbl = new JLabel(resources.getLabel("broadcastIp")+":");
    JLabel hardwareLbl  = new JLabel(resources.getLabel("hardware") + ":");
    JLabel ipLbl        = new JLabel(resources.getLabel("ip") + ":");
    JLabel maskLbl      = new JLabel(resources.getLabel("mask") + ":");
    JLabel gatewayLbl   = new JLabel(resources.getLabel("gateway") + ":");

    // text fields defaults
    broadcastField = new JTextField("255.255.255.255",15);
    // prefill the hardware address from the first selected printer
    Enumeration selectedPrinters = ProductFrame.getPrinterTree().getSelections(2).elements();
    // Only the first selected printer is used; with no selection the hardware field starts empty.
    if (selectedPrinters.hasMoreElements()) {
     String s = ((PrinterTree)selectedPrinters.nextElement()).getPrinterProperties().getHardwareAddress();
     hardwareField = new JTextField(s,15);    	
    } else {
    	hardwareField = new JTextField(15);
    }

    // These fields always start blank and must be filled before Assign will proceed.
    ipField        = new JTextField(15);
    maskField      = new JTextField(15);
    gatewayField   = new JTextField(15);

    // layout the components
    p.add(broadcastLbl, new GridBagConstraintsCreator(0, 0, 1, 1, 1.0, 1.0,
            GridBagConstraints.EAST, GridBagConstraints.NONE,
                new Insets(11, 12,0,0), 0,0));
    // Labels sit in column 0 and fields in column 1, with gridy giving the row; only fields get
    // the 11-pixel right inset.
    p.add(broadcastField, new GridBagConstraintsCreator(1, 0, 1, 1, 1.0, 1.0,
            GridBagConstraints.EAST, GridBagConstraints.NONE,
                new Insets(11, 12,0,11), 0,0));
    p.add(hardwareLbl, new GridBagConstraintsCreator(0, 1, 1, 1, 1.0, 1.0,
            GridBagConstraints.EAST, GridBagConstraints.NONE,
                new Insets(11, 12,0,0), 0,0));
    p.add(hardwareField, new GridBagConstraintsCreator(1, 1, 1, 1, 1.0, 1.0,
            GridBagConstraints.EAST, GridBagConstraints.NONE,
                new Insets(11, 12,0,11), 0,0));
    p.add(ipLbl, new GridBagConstraintsCreator(0, 2, 1, 1, 1.0, 1.0,
            GridBagConstraints.EAST, GridBagConstraints.NONE,
                new Insets(11, 12,0,0), 0,0));
    p.add(ipField, new GridBagConstraintsCreator(1, 2, 1, 1, 1.0, 1.0,
            GridBagConstraints.EAST, GridBagConstraints.NONE,
                new Insets(11, 12,0,11), 0,0));
    p.add(maskLbl, new GridBagConstraintsCreator(0, 3, 1, 1, 1.0, 1.0,
            GridBagConstraints.EAST, GridBagConstraints.NONE,
                new Insets(11, 12,0,0), 0,0));
    p.add(maskField, new GridBagConstraintsCreator(1, 3, 1, 1, 1.0, 1.0,
            GridBagConstraints.EAST, GridBagConstraints.NONE,
                new Insets(11, 12,0,11), 0,0));
    // The last row alone gets a bottom inset of 12 to close the panel's margin.
    p.add(gatewayLbl, new GridBagConstraintsCreator(0, 4, 1, 1, 1.0, 1.0,
            GridBagConstraints.EAST, GridBagConstraints.NONE,
                new Insets(11, 12,12,0), 0,0));
    p.add(gatewayField, new GridBagConstraintsCreator(1, 4, 1, 1, 1.0, 1.0,
            GridBagConstraints.EAST, GridBagConstraints.NONE,
                new Insets(11, 12,12,11), 0,0));

    // The button keeps a reference to this frame so its listener can read the fields and close the
    // frame.
    assignButton = new AssignButton(this, resources.getLabel("assign"));
    // Only the cancel button reaches actionPerformed.
    cancelButton.addActionListener(this);
    
    setTitle(resources.getFrameTitle("Title"));
    p1.add(assignButton);
    cancelButton.setText(resources.getLabel("cancel"));
    p1.add(cancelButton);
    // Row 0 of the content pane holds the form, and row 1 holds the buttons anchored to the right.
    cp.add(p, new GridBagConstraintsCreator(0, 0, 1, 1, 1.0, 1.0,
            GridBagConstraints.CENTER, GridBagConstraints.NONE,
                new Insets(5, 5, 5, 5), 0, 0));
    cp.add(p1, new GridBagConstraintsCreator(0, 1, 1, 1, 1.0, 1.0,
            GridBagConstraints.EAST, GridBagConstraints.NONE,
                new Insets(5, 5, 5, 5), 0, 0));

    pack();
    // The size fixed by pack stays, so the grid never stretches.
    setResizable(false);
}


/**
 * Closes the frame.
 */
void closeFrame() {
    setVisible(false);
    dispose();
}

//~--- methods --------------------------------------------------------------

/**
 * This action is performed whenever an event occurs.
 *
 * @param        e: ActionEvent
 */
public void actionPerformed(ActionEvent e) {
    // Compared by reference, since cancelButton is the only registered source.
    if (e.getSource() == cancelButton) {
        closeFrame();
    }
}



//~--- inner classes --------------------------------------------------------

static class AssignButton extends JButton {
    /**
     * Gives the listener access to the form fields and closeFrame.
     */
    private final IpAssignFrame theFrame;

    /**
        * Constructs an instance of <code>AssignButton</code>.
        *
        * @param      f parent frame
        * @param      text label
        */
    public AssignButton(IpAssignFrame f, String text) {
          theFrame = f;
          setText(text);
        // The whole assign sequence runs on mouse press.
        addMouseListener(new AssignMouseListener(this));
    }

    // ===== EVENT HANDLERS, ACTION METHODS =====

    //~--- inner classes ------------------------------------------------------

    // event handlers ---------------------------------

    static class AssignMouseListener
          extends MouseAdapter
          implements MouseListener {

        /**
         * Overwritten from the fields on every press.
         */
        String hardware;    // MAC address as entered
        String ip;          // ip address
        String mask;        // subnet mask
        String gateway;     // ip address of gateway

        InetAddress broadcastAddr;    // ip to broadcast on network
        InetAddress ipAddr;            // ip network address
        InetAddress maskAddr;         // subnet mask
        InetAddress gatewayAddr;      // gateway ip

        /**
         * Shared by all validation steps; showError clears it, and each later step runs only while
         * it is still true.
         */
        boolean valid;
        int hardwareIndex;           // contents offset for mac address check

        private final AssignButton theHandler;

        AssignMouseListener(AssignButton handler) {
            theHandler = handler;
        }

        /**
         * Marks the input as invalid and shows an error popup.
         *
         * @param      msg error message
         */
        void showError(String msg) {
            // Cleared before the modal dialog, so the caller sees the failure as soon as the
            // dialog returns.
            valid = false;
            // With a null parent the dialog is not tied to the form; its single button just
            // dismisses it.
            JOptionPane.showOptionDialog(null,
                                        msg,
                                        resources
                                            .getDialogTitle("errorWindow"),JOptionPane
                                                .DEFAULT_OPTION, JOptionPane
                                                    .WARNING_MESSAGE, null,
                                                        new Object[] { resources
                                                            .getLabel("cancel") }, resources.getLabel("cancel"));
        }

        //~--- get methods --------------------------------------------------------

        // private section------------------------------

        /**
         * Parses one hex byte of the hardware address.
         *
         * @param      val hex digits
         * @return     the byte, or 0 if the digits were invalid
         */
        byte parseHardwareByte(String val) {
            byte theByte = 0;
            try {
                // The cast keeps the low eight bits: "FF" parses to 255 and becomes the byte -1.
                theByte = (byte) Integer.parseInt(val, 16);
            } catch (NumberFormatException nfe) {
                // After the error the method still returns 0, so callers must check valid.
                showError(resources.getMessage("invalidHardware"));
            }
            return theByte;
        }

        /**
         * Formats the hardware address as colon separated groups.
         *
         * @return     hardware address in standard format,          or
         *          empty String if there was a formatting error
         */
        String formatHardware() {
            String theMacDigits = "";
            String theGrouping  = "";

            // convert string to obvious 6 byte mac address if possible
            hardwareIndex = 0;
            // Accepted lengths are 12 to 17: twelve bare digits, up to six two-digit groups with
            // five separators.
            int length = hardware.length();
            if ((length > 11) && (length < 18)) {
                // Any 12-character text is read as six pairs, e.g. "0011AABBCCDD" gives
                // "00:11:AA:BB:CC:DD".
                if (length == macLength) {

                    // unseparated
                    while (hardwareIndex < macLength) {
                        String group =
                            new String(hardware.substring(hardwareIndex,
                                                          hardwareIndex + 2));
                        theGrouping = theGrouping + group + ":";
                        hardwareIndex += 2;
                    }
                    // Drops the trailing colon added after the last pair.
                    theMacDigits = theGrouping.substring(0,
                            theGrouping.length() - 1);
                } else {    // separated should have been 6
                    // Text that already holds a colon is taken as is once it has six hex groups.
                    if (hardware.indexOf(':') >= 0) {    // try common
                        // The -1 limit keeps trailing empty strings, so "00:11:22:33:44:55:"
                        // yields seven groups and is rejected.
                        String[] groups = hardware.split(":", -1);
                        boolean wellFormed = (groups.length == 6);
                        for (int i = 0; wellFormed && i < groups.length; i++) {
                            // Each group must be one or two hex digits; a shorter form such as
                            // "0:1:2:3:4:5" (11 characters) is already refused by the length
                            // check.
                            wellFormed = groups[i].matches("[0-9A-Fa-f]{1,2}");
                        }
                        if (wellFormed) {
                            // Returned unchanged, keeping its letter case and any single-digit
                            // groups.
                            theMacDigits = hardware;
                        } else {
                            showError(resources.getMessage("invalidHardware"));
                        }
                    } else {
                        // StringTokenizer skips empty tokens, so adjacent separators count as one.
                        StringTokenizer toker = new StringTokenizer(hardware,
                                                    ".,-");
                        // For example "00-11-22-33-44-55" (17 characters) becomes
                        // "00:11:22:33:44:55".
                        if (toker.countTokens() == 6) {    // we have
                            while (toker.hasMoreTokens()) {
                                String group =
                                    new String(toker.nextToken());
                                theGrouping = theGrouping + group + ":";
                                // Here the index counts groups, ending at 6, unlike the
                                // unseparated path where it ends at 12.
                                hardwareIndex++;
                            }
                            theMacDigits = theGrouping.substring(0,
                                    theGrouping.length() - 1);
                        } else {
                            showError(resources.getMessage("invalidHardware"));
                        }
                    }
                }
            } else {
                showError(resources.getMessage("invalidHardware"));
            }
            // An empty string signals failure to mousePressed.
            return theMacDigits;
        }

        // ===== VALIDATION METHODS =====

        /**
         * Validates an address field; shows the warning if it is empty or
         * cannot be resolved.
         *
         * @param        address: InetAddress
         * @param      text String
         * @param      warning String
         */
        void validateAddress(InetAddress address, String text, String warning) {

            // validate address
            if (text.length() == 0) {    // no text?
                showError(warning);
            } else {

                // address not valid?
                try {
                    // A literal dotted address is parsed without a lookup; other text goes through
                    // name resolution and passes if it resolves.
                    address = InetAddress.getByName(text);
                } catch (UnknownHostException exc) {
                    // Resolution failure reports this field's own message and clears valid.
                    showError(warning);
                }
            }
        }

        // mouse observers --------------------------------

        // ===== MOUSE OBSERVER METHODS =====

        /**
         * Handles a mouse button being pressed on a component.
         *
         * @param        e: MouseEvent
         */
        public void mousePressed(MouseEvent e) {

            // extract target and value information
            valid = false;
            String broadcastTxt = "255.255.255.255";
            // The default is replaced at once by the field's current text.
            broadcastTxt = theHandler.theFrame.broadcastField.getText();
            hardware = theHandler.theFrame.hardwareField.getText();
            ip = theHandler.theFrame.ipField.getText();
            mask = theHandler.theFrame.maskField.getText();
            gateway = theHandler.theFrame.gatewayField.getText();

            // filled fields? if so validate field content for correctness
            if (!broadcastTxt.equals("")
                    && !hardware.equals("")
                    && !ip.equals("")
                    && !mask.equals("")
                    && !gateway.equals("")) {
                valid = true;
            } else {
                // This message is fixed English text, not taken from the resource bundle.
                JOptionPane.showMessageDialog(null,
                        "All data fields must be filled.",
                        "Incomplete Data",
                        JOptionPane.WARNING_MESSAGE);
            }
            if (valid) {    // fix hardware format before validate
                // The normalised colon form replaces the raw text and is what gets sent to the
                // printer.
                hardware = formatHardware();
                if (hardware.equals("")) {
                    valid = false;
                }
            }
            // Addresses are checked in the order broadcast, IP, mask, gateway, so only the first
            // bad one is reported.
            if (valid) {
                validateAddress(broadcastAddr, broadcastTxt,
                                resources.getMessage("invalidReply"));
            }
            if (valid) {
                validateAddress(ipAddr, ip,
                                resources.getMessage("invalidIP"));
            }
            if (valid) {
                validateAddress(maskAddr, mask,
                                resources.getMessage("invalidMask"));
            }
            if (valid) {
                validateAddress(gatewayAddr, gateway,
                                resources.getMessage("invalidGateway"));
            }
            if (valid) {    // call printer finder method to assign ip

                // establish print entry
                PrinterFinder finder =
                    new PrinterFinder(theHandler.theFrame.parent.getPrinterTypesArray());

                // initialize must come first: it creates the route table and the discovery socket
                // that addNetwork uses.
                finder.initialize();
                // Argument order matches addNetwork: broadcast, hardware, ip, mask, gateway.
                finder.addNetwork(broadcastTxt,hardware,ip,mask,gateway);
            }
            // addNetwork prints its failures to the console and never touches valid, so the frame
            // closes once the inputs pass the checks.
            if (valid) {
                theHandler.theFrame.closeFrame();
            }
        }

     } /* IpAssignFrame.AssignButton.AssignMouseListener*/

} /* IpAssignFrame.AssignButton*/

}
