/*
 * Shows a window that sends a new IP address, subnet mask and gateway to a printer picked by its
 * hardware address. The constructor first asks the user to continue or cancel. Only on continue
 * does it build the form, place it near the parent product frame and show it. Pressing the assign
 * button runs a chain of checks that share one valid flag, so the first failure skips the rest. If
 * every check passes, the values go to a PrinterDiscovery probe and the window closes; cancel and
 * the close box only hide and dispose it.
 */
package com.dalvivik.pma.components;

import com.dalvivik.pma.layout.GridBagConstraintsCreator;
import com.dalvivik.pma.ui.DialogPlacer;
import com.dalvivik.pma.printerdb.PrinterTree;
import com.dalvivik.pma.printerdb.PrinterTreeConstants;
import com.dalvivik.pma.products.ProductFrame;
import com.dalvivik.pma.util.ResourceUiFactory;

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

public class IpAssignFrame extends JFrame implements PrinterTreeConstants, ActionListener {

    /**
     * Shared by every frame and reassigned by each constructor; all labels, titles and messages in
     * the form and its dialogs are read from it.
     */
    static ResourceUiFactory resources = null;
    /**
     * Twelve hex digits, two per octet; formatHardwareAddress uses it both as the exact length of
     * an undelimited address and as its loop bound.
     */
    static int macHexLength = 12;
    static int macOctetCount = 6;

    JTextField broadcastIpField;
    JTextField hardwareField;
    JTextField ipField;  // for new ip
    JTextField maskField;
    JTextField gatewayField;
    AssignButton assignButton;
    JButton cancelButton = new JButton();

    ProductFrame parent;

    public IpAssignFrame(ProductFrame parent) {
        this.parent = parent;
        try {
            // If loading throws, the exception is printed and construction goes on with whatever
            // value resources already holds.
            resources = new ResourceUiFactory('e', "com.dalvivik.pma.resources.IpAssign");
        } catch (Exception e) {
            System.out.println("Excepton in construct IpAssignFrame(), \n\n" + e.toString());
        }
        // The choices are indexed 0 for continue and 1 for cancel; closing the dialog returns -1,
        // so only the cancel button stops setup here.
        int returnval = JOptionPane.showOptionDialog(parent, resources.getMessage("warning"),
                resources.getTitle("warning"), JOptionPane.DEFAULT_OPTION,
                JOptionPane.WARNING_MESSAGE, null,
                new Object[]{resources.getLabel("continue"), resources.getLabel("cancel")}, resources.getLabel("cancel"));
        if (returnval == 1) {
            // Leaving before buildLayout means the frame is never filled, shown or given its close
            // handler.
            return;
        }

        buildLayout();
        DialogPlacer.placeRelativeTo(parent, this);
        this.setVisible(true);
        addWindowListener(new CloseHandler());
    }

    void buildLayout() {
        Container c = getContentPane();
        c.setLayout(new GridBagLayout());
        JPanel p1 = new JPanel(new GridBagLayout());
        p1.setBorder(BorderFactory.createEtchedBorder());
        JPanel buttonPanel = new JPanel(new GridLayout());
        JLabel broadcastLabel = new JLabel(resources.getLabel("broadcastIp") + ":");
        JLabel hardwareLabel = new JLabel(resources.getLabel("hardware") + ":");
        JLabel ipLabel = new JLabel(resources.getLabel("ip") + ":");
        JLabel maskLabel = new JLabel(resources.getLabel("mask") + ":");
        JLabel gatewayLabel = new JLabel(resources.getLabel("gateway") + ":");

        // set default field values
        broadcastIpField = new JTextField("255.255.255.255", 15);

        // Only the first selected printer is used; with no selection the hardware field starts
        // empty.
        Enumeration e = ProductFrame.getDatabase().getSelections(2).elements();
        if (e.hasMoreElements()) {
            PrinterTree selected = (PrinterTree) e.nextElement();
            String value = selected.getPrinterProperties().getHardwareAddress(); // get hardware address
            if (value.length() == 0) {  // if not assigned
                value = selected.getPrinterProperties().getNetworkId();   // then use network id
                // drop off ip address
                // just supply hardware address
                int i = value.indexOf(", ");
                value = value.substring(i + 2, value.length());
            }
            hardwareField = new JTextField(value, 15);
        } else {
            hardwareField = new JTextField(15);
        }

        ipField = new JTextField(15);
        maskField = new JTextField(15);
        gatewayField = new JTextField(15);
        // Labels sit in column 0 and fields in column 1, one row each for broadcast, hardware, IP,
        // mask and gateway.
        p1.add(broadcastLabel, new GridBagConstraintsCreator(0, 0, 1, 1, 1.0, 1.0,
                GridBagConstraints.EAST, GridBagConstraints.NONE,
                new Insets(11, 12, 0, 0), 0, 0));
        p1.add(broadcastIpField, new GridBagConstraintsCreator(1, 0, 1, 1, 1.0, 1.0,
                GridBagConstraints.EAST, GridBagConstraints.NONE,
                new Insets(11, 12, 0, 11), 0, 0));
        p1.add(hardwareLabel, new GridBagConstraintsCreator(0, 1, 1, 1, 1.0, 1.0,
                GridBagConstraints.EAST, GridBagConstraints.NONE,
                new Insets(11, 12, 0, 0), 0, 0));
        p1.add(hardwareField, new GridBagConstraintsCreator(1, 1, 1, 1, 1.0, 1.0,
                GridBagConstraints.EAST, GridBagConstraints.NONE,
                new Insets(11, 12, 0, 11), 0, 0));
        p1.add(ipLabel, new GridBagConstraintsCreator(0, 2, 1, 1, 1.0, 1.0,
                GridBagConstraints.EAST, GridBagConstraints.NONE,
                new Insets(11, 12, 0, 0), 0, 0));
        p1.add(ipField, new GridBagConstraintsCreator(1, 2, 1, 1, 1.0, 1.0,
                GridBagConstraints.EAST, GridBagConstraints.NONE,
                new Insets(11, 12, 0, 11), 0, 0));
        p1.add(maskLabel, new GridBagConstraintsCreator(0, 3, 1, 1, 1.0, 1.0,
                GridBagConstraints.EAST, GridBagConstraints.NONE,
                new Insets(11, 12, 0, 0), 0, 0));
        p1.add(maskField, new GridBagConstraintsCreator(1, 3, 1, 1, 1.0, 1.0,
                GridBagConstraints.EAST, GridBagConstraints.NONE,
                new Insets(11, 12, 0, 11), 0, 0));
        // The last row gets a 12-pixel bottom inset so the etched border has room below the
        // fields.
        p1.add(gatewayLabel, new GridBagConstraintsCreator(0, 4, 1, 1, 1.0, 1.0,
                GridBagConstraints.EAST, GridBagConstraints.NONE,
                new Insets(11, 12, 12, 0), 0, 0));
        p1.add(gatewayField, new GridBagConstraintsCreator(1, 4, 1, 1, 1.0, 1.0,
                GridBagConstraints.EAST, GridBagConstraints.NONE,
                new Insets(11, 12, 12, 11), 0, 0));

        // The assign button carries its own mouse listener, so only the cancel button is routed
        // through actionPerformed.
        assignButton = new AssignButton(resources.getLabel("assign"));
        cancelButton.addActionListener(this);
        this.setTitle(resources.getString("Title"));

        buttonPanel.add(assignButton);
        cancelButton.setText(resources.getLabel("cancel"));
        buttonPanel.add(cancelButton);
        c.add(p1, new GridBagConstraintsCreator(0, 0, 1, 1, 1.0, 1.0,
                GridBagConstraints.CENTER, GridBagConstraints.NONE,
                new Insets(5, 5, 5, 5), 0, 0));
        c.add(buttonPanel, new GridBagConstraintsCreator(0, 1, 1, 1, 1.0, 1.0,
                GridBagConstraints.EAST, GridBagConstraints.NONE,
                new Insets(5, 5, 5, 5), 0, 0));
        // pack sizes the frame to its components' preferred sizes before the size is locked.
        pack();
        setResizable(false);
    }

    /**
     * Used by both cancel and a successful assign.
     */
    void close() {
        this.setVisible(false);
        this.dispose();
    }

    public void actionPerformed(ActionEvent event) {
        Object source = event.getSource();
        if (source == cancelButton) {
            close();
        }
    }

    /**
     * Holds the whole assign path: on a mouse press its listener reads the five fields, checks
     * them, then starts the probe.
     */
    class AssignButton extends JButton {

        public AssignButton(String s) {
            this.setText(s);
            this.addMouseListener(new AssignMouseListener());
        }

        //-------------------Inner Class -------------------
        class AssignMouseListener extends MouseAdapter implements MouseListener {

            /**
             * These fields keep the values of the last press; i is a loop counter shared with
             * formatHardwareAddress.
             */
            String hardwareAddress;
            String ipText;
            String maskText;
            String gatewayText;
            InetAddress broadcastInetAddress;
            InetAddress ipInetAddress;
            InetAddress maskInetAddress;
            InetAddress gatewayInetAddress;
            boolean valid;
            int i;

            /**
             * Clearing valid here is what makes every later guarded step in mousePressed skip once
             * one dialog has been shown.
             */
            void showError(String msg) {
                valid = false;
                JOptionPane.showOptionDialog(null,
                        msg,
                        resources.getTitle("errorWindow"),
                        JOptionPane.DEFAULT_OPTION,
                        JOptionPane.WARNING_MESSAGE,
                        null,
                        new Object[]{resources.getLabel("cancel")},
                        resources.getLabel("cancel"));
            }

            /**
             * Parses two hex digits into one byte, e.g. "1B" gives 27 and "FF" gives 255, which
             * the cast turns into -1; bad text shows the error and yields 0.
             */
            byte parseHardwareByte(String hexString) {
                int value = 0;
                try {
                    value = Integer.parseInt(hexString, 16);
                } catch (NumberFormatException nfe) {
                    showError(resources.getMessage("invalidHardware"));
                }
                return (byte) value;
            }

            /**
             * Accepts 12 to 17 characters and returns a colon-separated address, or "" after an
             * error dialog.
             */
            String formatHardwareAddress() {
                String theAddress = "";
                String delimiter = ":";

                i = 0;
                int len = hardwareAddress.length();
                if (len > 11 && len < 18) {
                    // Exactly 12 characters are cut into pairs, so "0080770A1B2C" becomes
                    // "00:80:77:0A:1B:2C".
                    if (len == macHexLength) {
                        while (i < macHexLength) {
                            String octet = new String(hardwareAddress.substring(i, (i + 2)));
                            theAddress += octet + delimiter;
                            i += 2;
                        }
                        // Drops the trailing colon the loop appended after the last octet.
                        theAddress = theAddress.substring(0, theAddress.length() - 1);
                    } else if (hardwareAddress.indexOf(':') < 0) {
                        // With no colon, dots, commas and dashes split the octets, e.g.
                        // "00-80-77-0A-1B-2C" (17 characters) becomes "00:80:77:0A:1B:2C"; the
                        // tokens themselves are not checked as hex.
                        StringTokenizer st = new StringTokenizer(hardwareAddress, ".,-");
                        if (st.countTokens() == 6) {
                            while (st.hasMoreTokens()) {   // for each token
                                String content = new String(st.nextToken());
                                theAddress += content + delimiter;
                                i++;
                            }
                            theAddress = theAddress.substring(0, theAddress.length() - 1);
                        } else {
                            showError(resources.getMessage("invalidHardware"));
                        }
                    } else {
                        // Text that already has a colon and a length from 13 to 17 is passed on as
                        // typed.
                        theAddress = hardwareAddress;
                    }
                } else {
                    showError(resources.getMessage("invalidHardware"));
                }
                // An empty result is the failure signal that mousePressed checks.
                return (theAddress);
            }

            /**
             * Acts on the caller only through valid: blank text or text that InetAddress.getByName
             * cannot resolve shows msg and clears it.
             */
            void validateAddress(InetAddress theAddress, String test, String msg) {
                if (test.length() == 0) {
                    showError(msg);
                    return;
                }
                try {
                    theAddress = InetAddress.getByName(test);
                } catch (UnknownHostException e) {
                    showError(msg);
                }
            }

            @Override
            public void mousePressed(MouseEvent event) {
                // Reset on each press so a result from an earlier press cannot carry over.
                valid = false;
                String broadcastIpText = "255.255.255.255";
                // The default literal is always replaced by the field's text, even when that text
                // is empty.
                broadcastIpText = broadcastIpField.getText();
                hardwareAddress = hardwareField.getText();
                ipText = ipField.getText();
                maskText = maskField.getText();
                gatewayText = gatewayField.getText();

                // Any blank field stops the chain; this dialog's text is written here instead of
                // read from resources.
                if (broadcastIpText.equals("") || hardwareAddress.equals("") || ipText.equals("")
                        || maskText.equals("") || gatewayText.equals("")) {
                    JOptionPane.showMessageDialog(null, "All data fields must be filled.",
                            "Incomplete Data", JOptionPane.WARNING_MESSAGE);
                } else {
                    valid = true;
                }

                if (valid) {
                    // Replaces the typed text with the colon form that is later sent to the probe.
                    hardwareAddress = formatHardwareAddress();   // this method produces error dialog
                    if (hardwareAddress.equals("")) {
                        valid = false;
                    }
                }


                if (valid) {
                    // Checked in order broadcast, IP, mask, gateway, so at most one error dialog
                    // appears per press.
                    validateAddress(broadcastInetAddress, broadcastIpText, resources.getMessage("invalidReply"));
                }

                if (valid) {
                    validateAddress(ipInetAddress, ipText, resources.getMessage("invalidIP"));
                }

                if (valid) {
                    validateAddress(maskInetAddress, maskText, resources.getMessage("invalidMask"));
                }

                if (valid) {
                    validateAddress(gatewayInetAddress, gatewayText, resources.getMessage("invalidGateway"));
                }


                if (valid) {
                    // The probe gets the parent's product types; startSearch runs before
                    // probeSubnet, which takes the raw field texts except the reformatted hardware
                    // address.
                    PrinterDiscovery pd = new PrinterDiscovery(IpAssignFrame.this.parent.getProductTypeArray());
                    pd.startSearch();
                    pd.probeSubnet(broadcastIpText, hardwareAddress, ipText, maskText, gatewayText);
                }

                if (valid) {
                    // On any failure the window stays open so the user can correct the fields.
                    close();
                }
            }
        }
    }

    /**
     * Closing the window hides and disposes the frame the same way close() does.
     */
    class CloseHandler extends WindowAdapter {

        @Override
        public void windowClosing(WindowEvent e) {
            IpAssignFrame.this.setVisible(false);
            IpAssignFrame.this.dispose();
        }
    }
}
