package com.dalvivik.pma.pdb;

import com.dalvivik.pma.layout.GridBagConstraintsCreator;
import java.awt.Container;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EtchedBorder;

import com.dalvivik.pma.file.MessageBundle;
import com.dalvivik.pma.layout.WindowLayout;
import com.dalvivik.pma.products.ProductFrame;

public class SubnetConfigDialog extends JDialog implements ActionListener {
 
    /**
     * This is set true only when OK is pressed and is never set back to false in this class.
     */
    boolean                valid = false;
    
    private MessageBundle  messages              = ProductFrame.resources;
    private JLabel         subnetNameLabel       = new JLabel(messages.getString("subnetName")); 
    private JLabel         networkIdLabel        = new JLabel(messages.getString("networkId")); 
    private JLabel         networkMaskLabel      = new JLabel(messages.getString("networkMask")); 
    private JLabel         gatewayLabel          = new JLabel(messages.getString("gateway")); 
    private JTextField     subnetNameField       = new JTextField(32);
    private JTextField     networkIdField        = new JTextField(16);
    private JTextField     networkMaskField      = new JTextField(16);
    private JTextField     gatewayField          = new JTextField(16);
    private JButton        okButton              = new JButton(messages.getString("ok"));
    private JButton        cancelButton          = new JButton(messages.getString("cancel"));
    
    public SubnetConfigDialog(Frame parent, String name)
    {
        // The dialog is modal, so the caller's call to show it blocks until actionPerformed hides
        // it. The caller can then read isValid and getName.
        super(parent, name, true);
        try {
            Container contentPane = getContentPane();
            contentPane.setLayout(new GridBagLayout());
            
            JPanel panel = new JPanel(new GridBagLayout());
            panel.setBorder(new EtchedBorder());
            // First row
            panel.add(subnetNameLabel, new GridBagConstraintsCreator(0, 0, 1, 1, 0.0, 0.0, 
                    GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(11, 12, 0, 0), 0, 0));
            // Only the name field carries weight in its panel, so the other rows stay at their
            // preferred width.
            panel.add(subnetNameField, new GridBagConstraintsCreator(1, 0, 1, 1, 1.0, 1.0, 
                    GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(11, 12, 0, 12), 0, 6));
            // Second row
            panel.add(networkIdLabel, new GridBagConstraintsCreator(0, 1, 1, 1, 0.0, 0.0, 
                    GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 12, 0, 0), 0, 0));
            panel.add(networkIdField, new GridBagConstraintsCreator(1, 1, 1, 1, 0.0, 0.0,
                    GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 12, 0, 12), 0, 6));
            // Third row
            panel.add(networkMaskLabel, new GridBagConstraintsCreator(0, 2, 1, 1, 0.0, 0.0,
                    GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 12, 0, 0), 0, 0));
            panel.add(networkMaskField, new GridBagConstraintsCreator(1, 2, 1, 1, 0.0, 0.0, 
                    GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 12, 0, 12), 0, 6));
            // Fourth row
            panel.add(gatewayLabel, new GridBagConstraintsCreator(0, 3, 1, 1, 0.0, 0.0, 
                    GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 12, 11, 0), 0, 0));
            panel.add(gatewayField, new GridBagConstraintsCreator(1, 3, 1, 1, 0.0, 0.0, 
                    GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 12, 11, 12), 0, 6));
            
            // Button row
            JPanel southPanel = new JPanel(new GridLayout());
            ((GridLayout)southPanel.getLayout()).setHgap(5);
            southPanel.add(okButton, null);
            southPanel.add(cancelButton, null);
            
            // The field panel is the only component with weight, so it takes any extra space and
            // the button row keeps its natural size at the right.
            contentPane.add(panel, new GridBagConstraintsCreator(0, 1, 1, 1, 1.0, 1.0, 
                    GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 12, 5, 12), 0, 0));
            contentPane.add(southPanel, new GridBagConstraintsCreator(0, 2, 1, 1, 0.0, 0.0, 
                    GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 12, 5, 12), 0, 0));
            
            // Configure events
            okButton.addActionListener(this);
            cancelButton.addActionListener(this);
            
            // Final inits
            pack();
            // This is fixed after pack so the dialog keeps the size computed from its contents.
            setResizable(false);
            // The dialog is centred after pack because centring depends on the final size.
            WindowLayout.centerOn(parent, this);
            
        } catch (Exception e) {
            // A failure while building the layout is only printed, so the dialog can still be
            // constructed without all of its parts.
            e.printStackTrace();
        }
    }
    
    /**
     * Return whether the dialog was closed with OK.
     * @return  true if the user confirmed the dialog, false if it was cancelled.
     */
    public boolean isValid() {
        return valid;
    }
    
    /**
     * Return the subnet name constructed from the rest of the fields.
     * @return the name of the subnet
     */
    public String getName() {
        // The addresses are normalised to 3-digit parts here, so a value read back later through
        // setName shows the padded form rather than what was typed.
        return buildDisplayName(subnetNameField.getText(), networkIdField.getText(), 
                networkMaskField.getText(), gatewayField.getText());
    }
    
    /**
     * Split a given display name into fields and insert those fields into the dialog.
     * @param displayName the display name to split
     */
    public void setName(String displayName) {
        // The list must hold exactly the four parts in the order name, network id, mask, gateway.
        // A display name that splitDisplayName cannot cut fails before any field is set.
        Vector splitFellow = splitDisplayName(displayName);
        subnetNameField.setText((String) splitFellow.elementAt(0));
        networkIdField.setText((String) splitFellow.elementAt(1));
        networkMaskField.setText((String) splitFellow.elementAt(2));
        gatewayField.setText((String) splitFellow.elementAt(3));
    }
    
    /**
     * Split a given display name into fields.
     * @param displayName the display name to split
     * @return the name, network id, net mask and gateway
     */
    public static Vector splitDisplayName(String displayName) {
        // split String into 4 Strings
        // Name - network id - netMask - gateway
        // this assumes the strings are padded to 15 characters...
        int lastParen = displayName.lastIndexOf("(");
        Vector splitFellow = new Vector();
        // The name ends one character before the parenthesis, which drops the space that
        // buildDisplayName inserts before it.
        splitFellow.addElement(displayName.substring(0, lastParen -1));
        // The offsets assume the layout buildDisplayName produces, where each address is padded to
        // 15 characters (four 3-digit parts plus three dots). Each address is read as a
        // 15-character slice: +4 to +19, +26 to +41 and +51 to +66 from the parenthesis. These
        // fixed gaps only line up if the "idis", "maskis" and "gatewayis" texts have the lengths
        // the offsets were sized for.
        splitFellow.addElement(displayName.substring(lastParen + 4, lastParen + 19));
        splitFellow.addElement(displayName.substring(lastParen + 26, lastParen + 41));
        splitFellow.addElement(displayName.substring(lastParen + 51, lastParen + 66)); 
        return splitFellow;
    }
    
    
    /**
     * Build a display name based upon the four sections given.
     * @param name the subnet name
     * @param networkId the network id
     * @param netMask the network mask
     * @param gateway the gateway
     * @return the display name
     */
    public static String buildDisplayName(String name, String networkId, String netMask, String gateway) {
        // Each part is trimmed first so that stray spaces cannot shift the fixed positions that
        // splitDisplayName reads.
        String displayName = name.trim() +
                " (" +ProductFrame.resources.getString("idis")+ "=" + formatIpAddress(networkId.trim()) + ", " +
                ProductFrame.resources.getString("maskis")+ "=" + formatIpAddress(netMask.trim()) + ", " +
                ProductFrame.resources.getString("gatewayis")+ "=" + formatIpAddress(gateway.trim()) + ")";
        return displayName;
    }

    /**
     * Both buttons only hide the dialog. Only OK sets valid; Cancel leaves it as it was.
     */
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == okButton) {
            valid = true;
        }      
        setVisible(false);
    }
    
    /**
     * This makes sure that the ip address is set to be 3 digits per item in the address.
     * @param ipAddress the address to format
     * @return the address with each part padded to 3 digits
     */
    public static String formatIpAddress(String ipAddress) {
        int firstDot = ipAddress.indexOf(".");
        int secondDot = ipAddress.substring(1 + firstDot).indexOf(".") + firstDot+1;
        int lastDot = ipAddress.substring(1 + secondDot).indexOf(".") + secondDot +1;
        int firstValue = 0;
        int secondValue = 0;
        int thirdValue = 0;
        int lastValue = 0;
        // Parts are parsed left to right. If one is not a number, the parts before it keep their
        // values and it and the later parts stay 0, printed as "000".
        try {
            firstValue = Integer.parseInt(ipAddress.substring(0, firstDot));
            secondValue = Integer.parseInt(ipAddress.substring(1 + firstDot, secondDot));
            thirdValue = Integer.parseInt(ipAddress.substring(1 + secondDot, lastDot));
            lastValue = Integer.parseInt(ipAddress.substring(1 + lastDot));
        } catch (NumberFormatException aioobe) {
        } catch (StringIndexOutOfBoundsException aioobe) {
        }
        
        return "" + Integer.toString(1000 + firstValue).substring(1, 4) + "." + 
        Integer.toString(1000 + secondValue).substring(1, 4) + "." + 
        Integer.toString(1000 + thirdValue).substring(1, 4) + "." + 
        Integer.toString(1000 + lastValue).substring(1, 4);

        
    }
    
}
