/*
 * Provides a modal dialog for a subnet name and its network id, mask and gateway, plus static
 * helpers that join these into one display string and split it again. setName fills the four
 * fields by splitting such a string, getName rebuilds it from the current field text, and valid
 * records whether OK closed the dialog. Addresses in the string are always padded to 15 characters
 * by padAddress, which is what lets splitAddress cut them out at fixed offsets.
 */
package com.dalvivik.pma.printerdb;

import com.dalvivik.pma.layout.GridBagConstraintsCreator;
import com.dalvivik.pma.ui.DialogPlacer;
import com.dalvivik.pma.products.ProductFrame;
import com.dalvivik.pma.util.ResourceUiFactory;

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

public class NetworkSettingsDialog extends JDialog implements ActionListener {
    /**
     * Set to true by the OK button and not reset by any code here, so once OK has been pressed it
     * stays true for the dialog's lifetime.
     */
    boolean valid = false;
    private ResourceUiFactory messages = ProductFrame.messages;
    private JLabel subnetLabel = new JLabel(messages.getString("subnetName"));
    private JLabel networkIdLabel = new JLabel(messages.getString("networkId"));
    private JLabel networkMaskLabel = new JLabel(messages.getString("networkMask"));
    private JLabel gatewayLabel = new JLabel(messages.getString("gateway"));
    private JTextField subnetField = new JTextField(32);
    private JTextField networkIdField = new JTextField(16);
    private JTextField networkMaskField = new JTextField(16);
    private JTextField gatewayField = new JTextField(16);
    private JButton okButton = new JButton(messages.getString("ok"));
    private JButton cancelButton = new JButton(messages.getString("cancel"));

    public NetworkSettingsDialog(Frame parent, String title) {
        // The true argument makes the dialog modal, so showing it blocks the caller until a button
        // hides it.
        super(parent, title, true);
        try {
            Container c = getContentPane();
            GridBagLayout gridBag = new GridBagLayout();
            c.setLayout(gridBag);
            JPanel mainPanel = new JPanel(new GridBagLayout());
            mainPanel.setBorder(new EtchedBorder());
            mainPanel.add(subnetLabel,
                    new GridBagConstraintsCreator(0, 0, 1, 1, 0.0, 0.0,
                            GridBagConstraints.EAST,
                            GridBagConstraints.NONE, new Insets(11, 12, 0, 0),
                            0, 0));
            mainPanel.add(subnetField,
                    new GridBagConstraintsCreator(1, 0, 1, 1, 1.0, 1.0,
                            GridBagConstraints.WEST,
                            GridBagConstraints.NONE, new Insets(11, 12,
                                    0, 12), 0, 6));
            mainPanel.add(networkIdLabel,
                    new GridBagConstraintsCreator(0, 1, 1, 1, 0.0, 0.0,
                            GridBagConstraints.EAST,
                            GridBagConstraints.NONE, new Insets(5, 12, 0, 0),
                            0, 0));
            mainPanel.add(networkIdField,
                    new GridBagConstraintsCreator(1, 1, 1, 1, 0.0, 0.0,
                            GridBagConstraints.WEST,
                            GridBagConstraints.NONE, new Insets(5, 12, 0,
                                    12), 0, 6));
            mainPanel.add(networkMaskLabel,
                    new GridBagConstraintsCreator(0, 2, 1, 1, 0.0, 0.0,
                            GridBagConstraints.EAST,
                            GridBagConstraints.NONE, new Insets(5, 12, 0, 0), 0,
                            0));
            mainPanel.add(networkMaskField,
                    new GridBagConstraintsCreator(1, 2, 1, 1, 0.0, 0.0,
                            GridBagConstraints.WEST,
                            GridBagConstraints.NONE, new Insets(5, 12, 0,
                                    12), 0, 6));
            mainPanel.add(gatewayLabel,
                    new GridBagConstraintsCreator(0, 3, 1, 1, 0.0, 0.0,
                            GridBagConstraints.EAST,
                            GridBagConstraints.NONE, new Insets(5, 12, 11, 0),
                            0, 0));
            mainPanel.add(gatewayField,
                    new GridBagConstraintsCreator(1, 3, 1, 1, 0.0, 0.0,
                            GridBagConstraints.WEST,
                            GridBagConstraints.NONE, new Insets(5, 12, 11,
                                    12), 0, 6));
            JPanel bottomPanel = new JPanel(new GridLayout());
            ((GridLayout) bottomPanel.getLayout()).setHgap(5);
            bottomPanel.add(okButton, null);
            bottomPanel.add(cancelButton, null);
            c.add(mainPanel,
                    new GridBagConstraintsCreator(0, 1, 1, 1, 1.0, 1.0,
                            GridBagConstraints.CENTER,
                            GridBagConstraints.BOTH, new Insets(5, 12, 5, 12),
                            0, 0));
            c.add(bottomPanel,
                    new GridBagConstraintsCreator(0, 2, 1, 1, 0.0, 0.0,
                            GridBagConstraints.EAST,
                            GridBagConstraints.NONE, new Insets(5, 12, 5, 12),
                            0, 0));
            okButton.addActionListener(this);
            cancelButton.addActionListener(this);
            pack();
            setResizable(false);
            DialogPlacer.position(parent, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Overrides Component.isValid, so here it answers whether OK was pressed.
     */
    public boolean isValid() {
        return valid;
    }

    public String getName() {
        return formatAddress(subnetField.getText(), networkIdField.getText(),
                networkMaskField.getText(), gatewayField.getText());
    }

    public void setName(String name) {
        Vector v = splitAddress(name);
        subnetField.setText((String) v.elementAt(0));
        networkIdField.setText((String) v.elementAt(1));
        networkMaskField.setText((String) v.elementAt(2));
        gatewayField.setText((String) v.elementAt(3));
    }
    
    
/**
 * The subnet is everything before the paren minus the one character ahead of it, which is the
 * space formatAddress writes. Each address is a 15-character slice at a constant distance after
 * the paren, so the slices line up only when the id, mask and gateway labels have the lengths
 * those constants assume. A string with no "(" gives parenIndex -1, and substring then throws
 * StringIndexOutOfBoundsException; so does a string too short for the last slice.
 */
public static Vector splitAddress(String address) {
      int parenIndex = address.indexOf("(");
      Vector v = new Vector();
      v.addElement(address.substring(0, parenIndex - 1));
      v.addElement(address.substring(parenIndex + 4, parenIndex + 4 + 15));
      v.addElement(address.substring(parenIndex + 11 + 15, parenIndex + 11 + 15 + 15));
      v.addElement(address.substring(parenIndex + 51, parenIndex + 51 + 15));
      return(v);
    }


    public static String formatAddress(String subnet, String id, String mask, String gateway) {
      return(subnet.trim() + " (" + ProductFrame.messages.getString("idis") + "="
          + NetworkSettingsDialog.padAddress(id.trim()) + ", " + ProductFrame.messages.getString("maskis") + "=" + NetworkSettingsDialog.padAddress(mask.trim()) + ", " + ProductFrame.messages.getString("gatewayis") + "="
          + NetworkSettingsDialog.padAddress(gateway.trim()) + ")");
    }

    /**
     * OK and Cancel both just hide the dialog; the caller tells them apart through isValid.
     */
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == okButton) {
            valid = true;
        }
        setVisible(false);
    }

    public static String padAddress(String address) {
        int firstDot = address.indexOf(".");
        int secondDot = address.substring(firstDot + 1).indexOf(".") + firstDot + 1;
        int thirdDot = address.substring(secondDot + 1).indexOf(".") + secondDot + 1;
        int oct1 = 0;
        int oct2 = 0;
        int oct3 = 0;
        int oct4 = 0;
        try {
            oct1 = Integer.parseInt(address.substring(0, firstDot));
            oct2 = Integer.parseInt(address.substring(firstDot + 1, secondDot));
            oct3 = Integer.parseInt(address.substring(secondDot + 1, thirdDot));
            oct4 = Integer.parseInt(address.substring(thirdDot + 1));
        } catch (NumberFormatException e) {
        } catch (StringIndexOutOfBoundsException e) {
        }
        return Integer.toString(oct1 + 1000).substring(1, 4) + "."
                + Integer.toString(oct2 + 1000).substring(1, 4) + "."
                + Integer.toString(oct3 + 1000).substring(1, 4) + "."
                + Integer.toString(oct4 + 1000).substring(1, 4);
    }
}
