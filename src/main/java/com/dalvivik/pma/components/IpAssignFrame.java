/*
 * A frame that collects a reply (broadcast) address, a hardware address, an IP address, a mask and
 * a gateway for one printer, then hands them to PrintNet.assign. The constructor first shows a
 * warning with continue and cancel choices, and it builds, centers and shows the frame only when
 * cancel is not chosen. The hardware field is prefilled from the first node of the product
 * database selection. Each press on the assign button runs a chain of checks gated by validData:
 * any failure shows a dialog and leaves the frame open, while success sends the assignment and
 * disposes the frame.
 */
package com.dalvivik.pma.components;

import com.dalvivik.pma.layout.DialogManager;
import com.dalvivik.pma.layout.GridBagConstraintsCreator;
import com.dalvivik.pma.pdb.PrinterTree;
import com.dalvivik.pma.pdb.PrinterTreeConstants;
import com.dalvivik.pma.products.ProductFrame;
import com.dalvivik.pma.util.ResourceHandler;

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
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class IpAssignFrame extends JFrame implements PrinterTreeConstants, ActionListener
{
    /**
     * Static, so it is shared by every instance and by the inner listener classes; each
     * constructor call replaces it.
     */
    static ResourceHandler resources = null;
    /**
     * Length of a bare hardware address with no separators. validateHardwareAddress compares the
     * text length with it and walks the text in steps of 2 up to it.
     */
    static int             numberOfHardwareAddress    = 12;
    static int             pairOfHardwareAddress    = 6;
    JTextField             replyIpTextField;
    JTextField             hardwareTextField;
    JTextField             ipTextField;
    JTextField             maskTextField;
    JTextField             gatewayTextField;
    AssignButton           btnAssign;
    JButton                btnCancel                    = new JButton();
    /**
     * Owner of the warning dialog and of centering, and the source of the OEM list given to
     * PrintNet.
     */
    ProductFrame           parent;

	public IpAssignFrame(ProductFrame parent) 
    {
		super();

		this.parent = parent;

		 try
        {
            resources = new ResourceHandler('e', "com.dalvivik.pma.resources.IpAssign");
        }
        catch (Exception e)
        {
            System.out.println("Excepton in construct IpAssignFrame(), \n\n" + e.toString());
        }

        // The options array puts continue at index 0 and cancel at index 1, with cancel
        // preselected; showOptionDialog returns the index of the chosen button.
        int yesno = JOptionPane.showOptionDialog(parent, 
            resources.getMessage("warning"), 
            resources.getTitle("warning"), 
            JOptionPane.DEFAULT_OPTION, 
            JOptionPane.WARNING_MESSAGE, 
            null,
            new Object[] { resources.getLabel("continue"), 
            resources.getLabel("cancel") }, 
            resources.getLabel("cancel"));

        // Index 1 (cancel) equals JOptionPane.NO_OPTION, so choosing cancel returns before the
        // frame is built or made visible.
        if (yesno == JOptionPane.NO_OPTION)
        {
            return;
        }

		// Building comes first so the frame has been packed to its size before it is centered and
		// shown.
		buildFrame();
        
        DialogManager.centerToParent(parent, this);
        
        ImageIcon img = new ImageIcon(getClass().getResource("/com/dalvivik/pma/images/autoIDIcon.gif"));
        
        setIconImage(img.getImage());
        setVisible(true);
        // Closing the window hides and disposes the frame, as cancel does.
        addWindowListener(new MyListener());
	}

	void buildFrame()
    {
        Container contentPane = getContentPane();
        contentPane.setLayout(new GridBagLayout());

        JPanel pnlMain = new JPanel(new GridBagLayout());
        pnlMain.setBorder(BorderFactory.createEtchedBorder());
        JPanel pnlButton = new JPanel(new GridLayout());

        JLabel replyIpLabel    = new JLabel(resources.getLabel("broadcastIp") + ":");
        JLabel hardwareLabel    = new JLabel(resources.getLabel("hardware") + ":");
        JLabel ipLabel      = new JLabel(resources.getLabel("ip") + ":");
        JLabel maskLabel      = new JLabel(resources.getLabel("mask") + ":");
        JLabel gatewayLabel      = new JLabel(resources.getLabel("gateway") + ":");
        
        // The reply address starts as the limited broadcast address, and the user may edit it.
        replyIpTextField    = new JTextField("255.255.255.255", 15);
        // Only the first selected node is used; with no selection the hardware field starts empty.
        Enumeration en = ProductFrame.getPdb().getSelections(2).elements();
        if (en.hasMoreElements()) {
            PrinterTree pnode = (PrinterTree) en.nextElement();
            String hwsStr = pnode.getPrinterProperties().getMACAddress();
            if (hwsStr.length() == 0) {
                // no MAC address known: take it from the description after ", "
                hwsStr = pnode.getPrinterProperties().getDescription();
                // If the description has no ", ", the whole description is used.
                // For "Printer, 00A0B1C2D3E4" this yields "00A0B1C2D3E4".
                int comma = hwsStr.indexOf(", ");
                hwsStr = hwsStr.substring(comma < 0 ? 0 : comma+2, hwsStr.length());
            }
            hardwareTextField    = new JTextField(hwsStr, 15);
        }
        else hardwareTextField    = new JTextField(15);
        
        ipTextField                    = new JTextField(15);        
        maskTextField                    = new JTextField(15);
        gatewayTextField                    = new JTextField(15);
        
        // Labels sit in column 0 and fields in column 1, on rows 0 to 4; only the last row has a
        // bottom inset of 12.
        pnlMain.add(replyIpLabel,        new GridBagConstraintsCreator(0, 0, 1, 1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(11, 12, 0, 0), 0, 0));
        pnlMain.add(replyIpTextField,    new GridBagConstraintsCreator(1, 0, 1, 1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(11, 12, 0, 11), 0, 0));
        pnlMain.add(hardwareLabel,    new GridBagConstraintsCreator(0, 1, 1, 1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(11, 12, 0, 0), 0, 0));
        pnlMain.add(hardwareTextField,        new GridBagConstraintsCreator(1, 1, 1, 1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(11, 12, 0, 11), 0, 0));
        pnlMain.add(ipLabel,        new GridBagConstraintsCreator(0, 2, 1, 1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(11, 12, 0, 0), 0, 0));
        pnlMain.add(ipTextField,                new GridBagConstraintsCreator(1, 2, 1, 1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(11, 12, 0, 11), 0, 0));
        pnlMain.add(maskLabel,            new GridBagConstraintsCreator(0, 3, 1, 1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(11, 12, 0, 0), 0, 0));
        pnlMain.add(maskTextField,        new GridBagConstraintsCreator(1, 3, 1, 1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(11, 12, 0, 11), 0, 0));
        pnlMain.add(gatewayLabel,                new GridBagConstraintsCreator(0, 4, 1, 1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(11, 12, 12, 0), 0, 0));
        pnlMain.add(gatewayTextField,                new GridBagConstraintsCreator(1, 4, 1, 1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(11, 12, 12, 11), 0, 0));

        // AssignButton reacts to its own mouse presses. Only btnCancel is routed to this frame's
        // actionPerformed.
        btnAssign = new AssignButton(resources.getLabel("assign"));
        btnCancel.addActionListener(this);
        setTitle(resources.getResourceString("Title"));
        pnlButton.add(btnAssign);
        btnCancel.setText(resources.getLabel("cancel"));
        pnlButton.add(btnCancel);

        // The field panel goes on row 0 and the button panel below it, aligned east.
        contentPane.add(pnlMain, new GridBagConstraintsCreator(0, 0, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
        contentPane.add(pnlButton, new GridBagConstraintsCreator(0, 1, 1, 1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));

        pack();
        setResizable(false);
    }

    /**
     * Shared close path for cancel and for a successful assign.
     */
    void close_actionPerformed()
    {
        setVisible(false);
        dispose();
    }

    class MyListener extends WindowAdapter
    {
        @Override
        public void windowClosing(WindowEvent e)
        {
            setVisible(false);
            dispose();
        }
    }

    /**
     * A button whose mouse listener validates the fields and sends the assignment.
     */
    class AssignButton extends JButton
    {
        public AssignButton(String text)
        {
            setText(text);
            addMouseListener(new MyListener());
        }

        /**
         * Holds the text read on each press. validData gates every later step, and any helper that
         * reports an error clears it.
         */
        class MyListener extends MouseAdapter implements MouseListener
        {
            String hardwareString;
            String ipString;
            String maskString;
            String gatewayString;

            InetAddress replyIpAddress;
            InetAddress ipAddress;
            InetAddress maskAddress;
            InetAddress gatewayAddress;
            
            boolean validData;
            int count;

            /**
             * Clearing validData here is what makes the later steps in mousePressed skip; the
             * dialog offers a single cancel button.
             */
            void createErrorMessage(String errorMessage)
            {
                validData = false;
                JOptionPane.showOptionDialog(null, errorMessage, 
                    resources.getTitle("errorWindow"), 
                    JOptionPane.DEFAULT_OPTION, 
                    JOptionPane.WARNING_MESSAGE, 
                    null,
                    new Object[] {resources.getLabel("cancel") }, 
                    resources.getLabel("cancel"));
            }

            /**
             * Reads the text as hexadecimal and narrows it to a byte, so "A0" gives 160, which
             * becomes (byte) -96. Text that does not parse shows an error and returns 0.
             */
            byte calByte(String text)
            {
                int temp = 0;

                try
                {
                    temp = Integer.parseInt(text, 16);
                }
                catch (NumberFormatException exception)
                {
                    createErrorMessage(resources.getMessage("invalidHardware"));
                }

                return ((byte)temp);
            }

            /**
             * Normalises the hardware address to colon-separated form. Twelve hex characters such
             * as "00A0B1C2D3E4" become "00:A0:B1:C2:D3:E4". Text with six parts separated by '.',
             * ',' or '-' is rejoined with ':'. Text that already contains ':' passes unchanged
             * once it has six hex groups.
             * Returns "" on error.
             */
            String validateHardwareAddress()
            {
                String temp = "";
                String newHardwareStr = "";
                count = 0;

                int macLength = hardwareString.length();
                // Accepts lengths 12 to 17: 12 is the bare form, and 17 is six 2-character groups
                // with five separators, such as "00:A0:B1:C2:D3:E4".
                if (macLength > 11 && macLength < 18) {

                    // For "00A0B1C2D3E4", count takes the values 0, 2, 4, 6, 8 and 10, giving
                    // "00:", "A0:", and so on up to "E4:". The pairs are not checked for hex
                    // digits here.
                    if (macLength == numberOfHardwareAddress) {
                        while (count < numberOfHardwareAddress)
                        {
                            temp = new String(hardwareString.substring(count, count+2));
                            newHardwareStr += temp+":";
                            count += 2;
                        }

                        // Removes the trailing ':' that the loop adds after the last pair.
                        newHardwareStr = newHardwareStr.substring(0, newHardwareStr.length()-1);
                    }
                    else {
                        int idx = hardwareString.indexOf(':');
                        if (idx < 0) {
                            // StringTokenizer treats a run of separators as one, so
                            // "00--A0-B1-C2-D3-E4" still yields six tokens. The tokens are not
                            // checked for hex digits.
                            StringTokenizer st = new StringTokenizer(hardwareString, ".,-");
                            if (st.countTokens() == 6) {
                                while (st.hasMoreTokens()) {
                                    temp = new String(st.nextToken());
                                    newHardwareStr += temp+":";
                                    count++;
                                }
                                newHardwareStr = newHardwareStr.substring(0, newHardwareStr.length()-1);
                            }
                            else {
                                createErrorMessage(resources.getMessage("invalidHardware"));
                            }
                        }
                        else {
                            // A limit of -1 keeps trailing empty groups. "00:A0:B1:C2:D3:"
                            // therefore splits into six groups with an empty last one, which then
                            // fails the 1-to-2 hex digit pattern.
                            String[] groups = hardwareString.split(":", -1);
                            boolean wellFormed = (groups.length == 6);
                            for (int i = 0; wellFormed && i < groups.length; i++) {
                                wellFormed = groups[i].matches("[0-9A-Fa-f]{1,2}");
                            }
                            if (wellFormed)
                                newHardwareStr = hardwareString;
                            else
                                createErrorMessage(resources.getMessage("invalidHardware"));
                        }
                   }
                }
                else {
                    createErrorMessage(resources.getMessage("invalidHardware"));
                }

                // An empty result is the error signal that mousePressed tests for.
                return newHardwareStr;
            }

            /**
             * Empty text is rejected without a lookup. Otherwise InetAddress.getByName parses
             * literal addresses and may resolve host names through DNS, so text that is not
             * numeric can pass if it resolves.
             */
            void validateInetAddress(InetAddress tempAddress, String text, String errorMessage)
            {
                if (text.length() == 0)
                {
                    createErrorMessage(errorMessage);
                    return;
                }

                try
                {
                    tempAddress = InetAddress.getByName(text);
                }
                catch (UnknownHostException exception)
                {
                    createErrorMessage(errorMessage);
                }
            }

            @Override
            public void mousePressed(MouseEvent e)
            {
                // Cleared on each press so that the outcome of a previous press cannot carry over.
                validData = false;

                final String emptyString                = "";
                String broadcastString = "255.255.255.255";
                broadcastString                = replyIpTextField.getText();
                hardwareString                = hardwareTextField.getText();
                ipString                = ipTextField.getText();
                maskString                = maskTextField.getText();
                gatewayString                = gatewayTextField.getText();

                {
                    // Check if all data fields are filled.
                    if ((broadcastString.equals(emptyString)) || (hardwareString.equals(emptyString))
                        || (ipString.equals(emptyString)) || (maskString.equals(emptyString))
                        || (gatewayString.equals(emptyString)))
                    {
                        // If any field is empty, validData stays false, every later step is
                        // skipped and the frame stays open.
                        JOptionPane.showMessageDialog(null, "All data fields must be filled.", 
                            "Incomplete Data", JOptionPane.WARNING_MESSAGE);
                    }
                    else    validData = true;

                    if (validData)
                    {
                        // The normalised colon form replaces the typed text and is what reaches
                        // assign.
                        hardwareString = validateHardwareAddress();

                        // hardwareString is only empty on an error.
                        if (hardwareString.equals(emptyString))    validData = false;
                    }

                    // The checks run in the order reply, IP, mask, gateway. The first failure
                    // clears validData, so each press shows at most one error dialog.
                    if (validData)
                        validateInetAddress(replyIpAddress, broadcastString, 
                            resources.getMessage("invalidReply"));

                    if (validData)
                        validateInetAddress(ipAddress, ipString, 
                            resources.getMessage("invalidIP"));
                    
                    if (validData)
                        validateInetAddress(maskAddress, maskString, 
                            resources.getMessage("invalidMask"));

                    if (validData)
                        validateInetAddress(gatewayAddress, gatewayString, 
                            resources.getMessage("invalidGateway"));

                    if (validData)
                    {
                        // A new PrintNet is built from the parent's OEM list on each successful
                        // press, and init is called before assign. The assign call receives the
                        // field texts, with the hardware text normalised.
                        PrintNet printNet = new PrintNet(parent.getOems());
                        printNet.init();
                        printNet.assign(broadcastString, hardwareString, ipString, maskString, gatewayString);
                    }
                }

                // The frame closes only when every check passed and assign was called.
                if (validData)    close_actionPerformed();
            }
        }
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        // Only btnCancel is registered with this listener, so this check selects the cancel path.
        if (e.getSource() == btnCancel)
        {
            close_actionPerformed();
        }
    }

}
