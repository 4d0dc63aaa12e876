/*
 * Shows a warning, then a form that collects a reply address, hardware address, IP address, mask
 * and gateway, and hands them to NetworkDiscovery for the printer type taken from ProductFrame.
 * The constructor asks for confirmation first, and builds and shows the form only when the first
 * option is chosen. Pressing the assign button runs AssignClickListener. It reads the five fields,
 * parses the hardware address and checks each address in turn, clearing one shared inputValid flag
 * on the first failure. Only when every check passes is the entry sent through addSubnetEntry and
 * the frame closed; otherwise the frame stays open for correction.
 */
package com.dalvivik.pma.components;

import com.dalvivik.pma.layout.GridBagConstraintsCreator;
import com.dalvivik.pma.dialogs.WindowLocator;
import com.dalvivik.pma.pdb.PrinterTree;
import com.dalvivik.pma.pdb.PrinterTreeConstants;
import com.dalvivik.pma.products.ProductFrame;
import com.dalvivik.pma.util.MessageBundle;

import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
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

/**
 * Frame for assigning an IP address, subnet mask and gateway to a printer
 * identified by its hardware (MAC) address.
 */
public class IpAssignFrame extends JFrame implements PrinterTreeConstants {
    /**
     * Static and reassigned by every constructor; the nested static listener classes read their
     * titles and error texts from it, so it has to be loaded before any button press.
     */
    static MessageBundle resources = null;

    /**
     * Length of a hardware address written as bare hex digits: six bytes of two digits each, so
     * "00A0C91234AB" is read as 00, A0, C9, 12, 34, AB.
     */
    static int MAC_HEX_LENGTH = 12;
    /**
     * Number of groups a delimited hardware address must split into, one per byte.
     */
    static int MAC_GROUP_COUNT = 6;

    JTextField replyIpField;
    JTextField hardwareField;
    JTextField ipField;
    JTextField maskField;
    JTextField gatewayField;
    AssignButton assignButton;
    /**
     * Set from ProductFrame.oemType in the constructor and passed to NetworkDiscovery when an
     * entry is assigned.
     */
    int printerId = 0;

    public IpAssignFrame(ProductFrame pframe) {
        printerId = ProductFrame.oemType;
        try {
            // Loaded before the dialog below, which already needs its texts; a failure here is
            // only printed to the console.
            resources = new MessageBundle('e',"com.dalvivik.pma.resources.IpAssign");
        } catch (Exception exc) {
            System.out.println("Excepton in construct IpAssignFrame(), \n\n" +
                exc.toString());
        }

        // Display a dialog with a warning message and a choice of buttons that have the
        // caption "Continue" and "Cancel".
        // If the user presses the "Cancel" button or closes the dialog,
        // then don't show this frame.
        int selection = JOptionPane.showOptionDialog(pframe, resources.getMessage("warning"),
                resources.getTitle("warning"), JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE,
                null, new Object[] { resources.getLabel("continue"), resources.getLabel("cancel") },
                resources.getLabel("cancel"));
        // Index 0 is the Continue option. Cancel gives 1 and closing the dialog gives
        // JOptionPane.CLOSED_OPTION (-1); in both cases the constructor returns with no layout
        // built and the frame never shown.
        if (selection != 0) {
            return;
        }

        // buildLayout ends with pack, so the frame has its final size before it is centred on the
        // parent and shown.
        buildLayout();

        // center on the parent frame
        WindowLocator.centerOnFrame(pframe, this);
        setVisible(true);

        // Closing the window hides and disposes the frame, just as a successful assignment does.
        addWindowListener(new WindowCloseListener(this));
    }

    /**
     * Lays out five label and field rows in an etched panel above a one-button row, then packs the
     * frame and fixes its size.
     */
    void buildLayout() {
        Container cp = getContentPane();
        cp.setLayout(new GridBagLayout());

        JPanel fieldSection = new JPanel(new GridBagLayout());
        fieldSection.setBorder(BorderFactory.createEtchedBorder());
        Container buttonSection = new JPanel(new GridLayout());

        JLabel replyIpLab = new JLabel(resources.getLabel("replyIp") + ":");
        JLabel hardwareLab = new JLabel(resources.getLabel("hardware") + ":");
        JLabel ipLab = new JLabel(resources.getLabel("ip") + ":");
        JLabel maskLab = new JLabel(resources.getLabel("mask") + ":");
        JLabel gatewayLab = new JLabel(resources.getLabel("gateway") + ":");

        // create text fields and add defaults, if appropriate
        replyIpField = new JTextField("255.255.255.255", 15);
        // The reply field above defaults to the IPv4 limited broadcast address. The hardware field
        // is prefilled with the MAC address of the first entry returned by getSelections(2), if
        // there is one; otherwise it starts empty and must be typed in.
        Enumeration e = ProductFrame.getPrinterDataBase().getSelections(2).elements();
        if (e.hasMoreElements()) {
            PrinterTree printerTree = (PrinterTree)e.nextElement();
            PrintModuleProperties pmp = printerTree.getPrinterProperties();
            String mac = pmp.getMACAddress();
            hardwareField = new JTextField(mac, 15);
        } else {
            hardwareField = new JTextField(15);
        }
        ipField = new JTextField(15);
        maskField = new JTextField(15);
        gatewayField = new JTextField(15);

        // Labels sit in column 0 and fields in column 1, one row per value from 0 to 4; every row
        // gets an 11-pixel top inset, and fields get an extra 11-pixel right inset.
        fieldSection.add(replyIpLab, new GridBagConstraintsCreator(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.EAST,
                GridBagConstraints.NONE, new Insets(11, 12, 0, 0), 0, 0));
        fieldSection.add(replyIpField, new GridBagConstraintsCreator(1, 0, 1, 1, 1.0, 1.0, GridBagConstraints.EAST,
                GridBagConstraints.NONE, new Insets(11, 12, 0, 11), 0, 0));

        fieldSection.add(hardwareLab, new GridBagConstraintsCreator(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.EAST,
                GridBagConstraints.NONE, new Insets(11, 12, 0, 0), 0, 0));
        fieldSection.add(hardwareField, new GridBagConstraintsCreator(1, 1, 1, 1, 1.0, 1.0, GridBagConstraints.EAST,
                GridBagConstraints.NONE, new Insets(11, 12, 0, 11), 0, 0));

        fieldSection.add(ipLab, new GridBagConstraintsCreator(0, 2, 1, 1, 1.0, 1.0, GridBagConstraints.EAST,
                GridBagConstraints.NONE, new Insets(11, 12, 0, 0), 0, 0));
        fieldSection.add(ipField, new GridBagConstraintsCreator(1, 2, 1, 1, 1.0, 1.0, GridBagConstraints.EAST,
                GridBagConstraints.NONE, new Insets(11, 12, 0, 11), 0, 0));

        fieldSection.add(maskLab, new GridBagConstraintsCreator(0, 3, 1, 1, 1.0, 1.0, GridBagConstraints.EAST,
                GridBagConstraints.NONE, new Insets(11, 12, 0, 0), 0, 0));
        fieldSection.add(maskField, new GridBagConstraintsCreator(1, 3, 1, 1, 1.0, 1.0, GridBagConstraints.EAST,
                GridBagConstraints.NONE, new Insets(11, 12, 0, 11), 0, 0));

        // Only the last row adds a 12-pixel bottom inset, spacing the final row from the etched
        // border.
        fieldSection.add(gatewayLab, new GridBagConstraintsCreator(0, 4, 1, 1, 1.0, 1.0, GridBagConstraints.EAST,
                GridBagConstraints.NONE, new Insets(11, 12, 12, 0), 0, 0));
        fieldSection.add(gatewayField, new GridBagConstraintsCreator(1, 4, 1, 1, 1.0, 1.0, GridBagConstraints.EAST,
                GridBagConstraints.NONE, new Insets(11, 12, 12, 11), 0, 0));

        // The button keeps a reference to this frame, which its listener uses to read the fields,
        // get printerId and close the frame.
        assignButton = new AssignButton(this, resources.getLabel("assign"));

        setTitle(resources.getString("Title"));
        buttonSection.add(assignButton);
        cp.add(fieldSection, new GridBagConstraintsCreator(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER,
                GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
        cp.add(buttonSection, new GridBagConstraintsCreator(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.EAST,
                GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
        // pack sizes the frame to the preferred size of its rows, and setResizable(false) keeps
        // that size fixed.
        pack();
        setResizable(false);
    } // buildLayout

    /**
     * Called by the assign listener after a successful assignment.
     */
    void closeFrame() {
        setVisible(false);
        dispose();
    }

    /** Hides and disposes the frame when its window is closed. */
    static class WindowCloseListener extends WindowAdapter {
        private final IpAssignFrame root;
        WindowCloseListener(IpAssignFrame root) {
            this.root = root;
        }
        public void windowClosing(WindowEvent event) {
            root.setVisible(false);
            root.dispose();
            return;
        }
    }

    /**
     * Button that keeps its owning frame, so its press listener can reach the frame's fields,
     * printer id and closeFrame.
     */
    static class AssignButton extends JButton {
        // validates the entered data and sends the assignment
        static class AssignClickListener extends MouseAdapter implements MouseListener {
            /**
             * Texts read from the frame on each press. One listener instance lives as long as the
             * button, so these hold the values of the latest press.
             */
            String hardwareAddress;
            String ipAddressText;
            String maskText;
            String gatewayText;

            InetAddress replyInetAddress;
            InetAddress ipInetAddress;
            InetAddress maskInetAddress;
            InetAddress gatewayInetAddress;

            /**
             * Cleared by showError and by an empty field; every later step of mousePressed runs
             * only while it is still true.
             */
            boolean inputValid;
            /**
             * In the delimited form this counts parsed bytes; in the bare-hex form it holds the
             * character position, stepping by 2.
             */
            int macByteCount;
            byte[] macBytes;

            private final AssignButton button;

            AssignClickListener(AssignButton button) {
                this.button = button;
            }

            /**
             * Marks the input invalid before showing the message with a single Cancel button, so
             * callers only need to check inputValid afterwards.
             */
            void showError(String errMsg) {
                inputValid = false;
                JOptionPane.showOptionDialog(null, errMsg, resources.getTitle("errorWindow"),
                        JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE, null,
                        new Object[] { resources.getLabel("cancel") }, resources.getLabel("cancel"));
            }

            /**
             * Parses one group as hexadecimal; a non-hex group reports the error and yields 0. The
             * cast keeps the low eight bits, so "A0" gives 160 stored as -96, and a long group
             * such as "1FF" (511) becomes 0xFF.
             */
            byte parseHexByte(String t) {
                int value = 0;

                try {
                    value = Integer.parseInt(t, 16);
                } catch (NumberFormatException e) {
                  // not a hexadecimal number
                  showError(resources.getMessage("invalidHardware"));
                }
                return (byte)value;
            } // parseHexByte

            byte[] parseHardwareAddress() {
                macBytes = new byte[6];
                macByteCount = 0;

                // With exactly twelve characters, the text is taken as six two-digit hex pairs
                // with no separators.
                if (hardwareAddress.length() == MAC_HEX_LENGTH) { // expect no delimiters
                    while (macByteCount < MAC_HEX_LENGTH) { // macByteCount == current position in string
                        String t = new String(hardwareAddress.substring(macByteCount, macByteCount + 2));
                        // Positions 0, 2, 4 and so on map to bytes 0, 1, 2; for "00A0C91234AB",
                        // position 2 reads "A0" into byte 1.
                        macBytes[macByteCount / 2] = parseHexByte(t); // macByteCount / 2 == current index of mac byte
                        macByteCount += 2;
                    }
                } else { // use delimiters
                    // Colon, dot, comma and hyphen all separate groups, so "0:a0:c9:12:34:ab" and
                    // "00-A0-C9-12-34-AB" both give six tokens; a group may have a single digit,
                    // such as "0".
                    StringTokenizer st = new StringTokenizer(hardwareAddress, ":.,-");
                    // need to parse each split into a value 0-ff or 00-ff
                    if (st.countTokens() != MAC_GROUP_COUNT) {
                        // Any token count other than six is rejected at once with an empty array,
                        // before any group is parsed.
                        showError(resources.getMessage("invalidHardware"));
                        return new byte[0];
                    }
                    while(st.hasMoreTokens()) {
                        String t = new String(st.nextToken());
                        macBytes[macByteCount] = parseHexByte(t);
                        macByteCount++;
                    }
                    if (macByteCount != MAC_GROUP_COUNT) {
                        showError(resources.getMessage("invalidHardware"));
                    }
                }
                return macBytes;
            } // parseHardwareAddress

            void validateHost(InetAddress inetAddress, String hostString, String invalidMessage) {
                // empty input
                if (hostString.length() == 0) {
                    showError(invalidMessage);
                    return;
                }

                try {
                    InetAddress.getByName(hostString);
                } catch (UnknownHostException e) {
                    showError(invalidMessage);
                }
            } // validateHost

           /**
            * Each later check runs only while inputValid is still true. The frame is closed only
            * after a valid entry, so a rejected entry can be corrected in place.
            */
           public void mousePressed(MouseEvent e) {
                // Reacts on the button press rather than on a full click, and starts each attempt
                // from an invalid state.
                inputValid = false;
                String defaultSubnet = "255.255.255.255";

                // All five fields are read again on every press, so corrections made after a
                // rejected attempt are picked up.
                String replyIpString = button.frame.replyIpField.getText();
                hardwareAddress = button.frame.hardwareField.getText();
                ipAddressText = button.frame.ipField.getText();
                maskText  = button.frame.maskField.getText();
                gatewayText = button.frame.gatewayField.getText();
                // Any empty field shows a fixed English warning, and inputValid stays false.
                if (replyIpString.equals("") || hardwareAddress.equals("")
                    || ipAddressText.equals("") || maskText.equals("")  ||  gatewayText.equals("")){
                    JOptionPane.showMessageDialog(null,
                    "All data fields must be filled.","Incomplete Data", JOptionPane.WARNING_MESSAGE);
                } else {
                    inputValid = true;
                }
                // A malformed hardware address reports its own error through showError, which
                // clears inputValid and so skips every check below.
                parseHardwareAddress();
                if (inputValid) {
                    // The four addresses are checked in the order reply, IP, mask, gateway; only
                    // the first failing one is reported.
                    validateHost(replyInetAddress, replyIpString, resources.getMessage("invalidReply"));
                }
                if (inputValid) {
                    validateHost(ipInetAddress, ipAddressText, resources.getMessage("invalidIP"));
                }
                if (inputValid) {
                    validateHost(maskInetAddress, maskText, resources.getMessage("invalidMask"));
                }
                if (inputValid) {
                    validateHost(gatewayInetAddress, gatewayText, resources.getMessage("invalidGateway"));
                }
                if (inputValid == true) {
                    // Called in this order: a new NetworkDiscovery for the frame's printer id,
                    // then init, then addSubnetEntry with the hardware, IP, mask and gateway texts
                    // as typed.
                    NetworkDiscovery npd = new NetworkDiscovery( button.frame.printerId );
                    npd.init();
                    npd.addSubnetEntry(hardwareAddress, ipAddressText, maskText, gatewayText);
                }
                // Closed only on success; on a validation failure the frame stays open.
                if (inputValid) {
                    button.frame.closeFrame();
                }
            } // mousePressed
        } // AssignClickListener

        private final IpAssignFrame frame;

        /**
         * Sets the caption and registers one AssignClickListener, which holds this button to reach
         * the frame.
         */
        public AssignButton(IpAssignFrame frame, String captLab) {
            this.frame = frame;
            setText(captLab);
            addMouseListener(new AssignClickListener(this));
        } // AssignButton
    } // AssignButton
} // IpAssignFrame
