/*
 * Runs a modal dialog to edit a subnet entry held as a single display string, and converts between
 * that string and four text fields. buildAddressName writes the string as the subnet name followed
 * by a bracket of three labelled addresses. padIpAddress pads each address to fixed-width octets.
 * splitAddressFields then cuts the string apart again at fixed character offsets. setName fills
 * the fields by splitting, and getName rebuilds the string from them. After the dialog is shown,
 * callers check isValid to learn whether OK was pressed.
 */
package com.dalvivik.pma.pdb;

import com.dalvivik.pma.layout.GridBagConstraintsCreator;
import com.dalvivik.pma.products.MainFrame;
import com.dalvivik.pma.util.ResourceUiFactory;
import com.dalvivik.pma.ui.DialogPlacer;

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

public class IpAddressDialog extends JDialog implements ActionListener {
    /**
     * Set to true only by the OK button and never cleared here, so Cancel or closing the window
     * leaves it false.
     */
    boolean valid = false;
    private ResourceUiFactory strings = MainFrame.resources;
    private JLabel subnetLabel = new JLabel(strings.getString("subnetName"));
    private JLabel networkIdLabel = new JLabel(strings.getString("networkId"));
    private JLabel networkMaskLabel = new JLabel(strings.getString("networkMask"));
    private JLabel gatewayLabel = new JLabel(strings.getString("gateway"));
    private JTextField subnetField = new JTextField(32);
    private JTextField networkIdField = new JTextField(16);
    private JTextField networkMaskField = new JTextField(16);
    private JTextField gatewayField = new JTextField(16);
    private JButton okButton = new JButton(strings.getString("ok"));
    private JButton cancelButton = new JButton(strings.getString("cancel"));

    /**
     * Overrides Component.isValid to report whether OK was pressed, rather than the component's
     * layout state.
     */
    public boolean isValid() {
        return this.valid;
    }

    /**
     * Overrides Component.getName to rebuild the combined string, so the values come back trimmed
     * and with padded addresses.
     */
    public String getName() {
        return buildAddressName(subnetField.getText(),
            networkIdField.getText(),
            networkMaskField.getText(),
            gatewayField.getText());
    }

    /**
     * Expects the layout produced by buildAddressName. Each field receives the fixed-width
     * substring from splitAddressFields, including its zero padding.
     */
    public void setName(String name) {
        Vector fields = splitAddressFields(name);
        subnetField.setText((String) fields.elementAt(0));
        networkIdField.setText((String) fields.elementAt(1));
        networkMaskField.setText((String) fields.elementAt(2));
        gatewayField.setText((String) fields.elementAt(3));
    }

    /**
     * Splits at fixed offsets from the first "(" and returns four strings in order: subnet,
     * network, mask and gateway. If there is no "(", openParen is -1, so substring(0, -2) throws
     * StringIndexOutOfBoundsException.
     */
    public static Vector splitAddressFields(String name) {
        int openParen = name.indexOf("(");
        Vector fields = new Vector();
        // openParen - 1 drops the space that buildAddressName writes before "(".
        fields.addElement(name.substring(0, openParen - 1));
        fields.addElement(name.substring(openParen + 4, openParen + 19));
        fields.addElement(name.substring(openParen + 26, openParen + 41));
        fields.addElement(name.substring(openParen + 51, openParen + 66));
        return fields;
    }

    public IpAddressDialog(Frame parent, String title) {
        // The dialog is modal, so a caller's setVisible(true) blocks until actionPerformed hides
        // the dialog.
        super(parent, title, true);
        try {
            Container dialogContentPane = this.getContentPane();
            dialogContentPane.setLayout(new GridBagLayout());
            JPanel editPanel = new JPanel(new GridBagLayout());
            editPanel.setBorder(new EtchedBorder());
            editPanel.add(subnetLabel,
                new GridBagConstraintsCreator(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, 0,
                    new Insets(11, 12, 0, 0), 0, 0));
            editPanel.add(subnetField,
                new GridBagConstraintsCreator(1, 0, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, 0,
                    new Insets(11, 12, 0, 12), 0, 6));
            editPanel.add(networkIdLabel,
                new GridBagConstraintsCreator(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, 0,
                    new Insets(5, 12, 0, 0), 0, 0));
            editPanel.add(networkIdField,
                new GridBagConstraintsCreator(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, 0,
                    new Insets(5, 12, 0, 12), 0, 6));
            editPanel.add(networkMaskLabel,
                new GridBagConstraintsCreator(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, 0,
                    new Insets(5, 12, 0, 0), 0, 0));
            editPanel.add(networkMaskField,
                new GridBagConstraintsCreator(1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, 0,
                    new Insets(5, 12, 0, 12), 0, 6));
            editPanel.add(gatewayLabel,
                new GridBagConstraintsCreator(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, 0,
                    new Insets(5, 12, 11, 0), 0, 0));
            editPanel.add(gatewayField,
                new GridBagConstraintsCreator(1, 3, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, 0,
                    new Insets(5, 12, 11, 12), 0, 6));
            // A single-row GridLayout gives OK and Cancel equal widths, with a 5-pixel gap between
            // them.
            JPanel buttonPanel = new JPanel(new GridLayout());
            ((GridLayout) buttonPanel.getLayout()).setHgap(5);
            buttonPanel.add(okButton, null);
            buttonPanel.add(cancelButton, null);
            dialogContentPane.add(editPanel,
                new GridBagConstraintsCreator(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, 1,
                    new Insets(5, 12, 5, 12), 0, 0));
            dialogContentPane.add(buttonPanel,
                new GridBagConstraintsCreator(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, 0,
                    new Insets(5, 12, 5, 12), 0, 0));
            okButton.addActionListener(this);
            cancelButton.addActionListener(this);
            this.pack();
            this.setResizable(false);
            // Centring happens after pack, so the final size is used to place the dialog over its
            // parent.
            DialogPlacer.center(parent, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String buildAddressName(String subnet, String network,
        String mask, String gateway) {
        StringBuffer sb = new StringBuffer();
        sb.append(subnet.trim());
        sb.append(" (");
        sb.append(MainFrame.resources.getString("idis"));
        sb.append("=");
        sb.append(padIpAddress(network.trim()));
        sb.append(", ");
        sb.append(MainFrame.resources.getString("maskis"));
        sb.append("=");
        sb.append(padIpAddress(mask.trim()));
        sb.append(", ");
        sb.append(MainFrame.resources.getString("gatewayis"));
        sb.append("=");
        sb.append(padIpAddress(gateway.trim()));
        sb.append(")");
        return sb.toString();
    }

    /**
     * Both buttons hide the dialog, which releases the blocked modal show call. Only OK sets
     * valid.
     */
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == okButton) {
            valid = true;
        }
        this.setVisible(false);
    }

    public static String padIpAddress(String shortAddress) {
        int dot1 = shortAddress.indexOf(".");
        // indexOf runs on the text after the previous dot, so the previous position plus one is
        // added back to get an index in the whole string. When no further dot exists this yields
        // dot2 == dot1, which makes the substring below throw.
        int dot2 = shortAddress.substring(dot1 + 1).indexOf(".") + dot1 + 1;
        int dot3 = shortAddress.substring(dot2 + 1).indexOf(".") + dot2 + 1;
        int byte1 = 0;
        int byte2 = 0;
        int byte3 = 0;
        int byte4 = 0;
        // On a non-numeric or missing octet the parsing stops; that octet and all later ones keep 0, while
        // earlier ones keep their parsed values.
        try {
            byte1 = Integer.parseInt(shortAddress.substring(0, dot1));
            byte2 = Integer.parseInt(shortAddress.substring(dot1 + 1, dot2));
            byte3 = Integer.parseInt(shortAddress.substring(dot2 + 1, dot3));
            byte4 = Integer.parseInt(shortAddress.substring(dot3 + 1));
        } catch (NumberFormatException nfe) {
        } catch (StringIndexOutOfBoundsException sioobe) {
        }
        // Adding 1000 and keeping characters 1 to 3 gives zero-padded digits for values 0 to 999,
        // e.g. 7 becomes "1007" and then "007".
        return new StringBuffer().append(Integer.toString(byte1 + 1000).substring(1, 4))
            .append(".")
            .append(Integer.toString(byte2 + 1000).substring(1, 4))
            .append(".")
            .append(Integer.toString(byte3 + 1000).substring(1, 4))
            .append(".")
            .append(Integer.toString(byte4 + 1000).substring(1, 4))
            .toString();
    }

}
