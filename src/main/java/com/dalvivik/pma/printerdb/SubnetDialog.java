/*
 * Modal dialog editing a subnet's name, network id, mask and gateway, stored together as one name
 * string. formatSubnet builds "name (idis=a, maskis=b, gatewayis=c)" using the localized labels,
 * with each address padded by normalizeAddress to fifteen characters; parseSubnet cuts those fixed
 * widths back out. setName fills the fields from such a string and getName rebuilds it from the
 * fields. OK and Cancel both hide the dialog, and only OK sets the flag that isValid reports.
 */
package com.dalvivik.pma.printerdb;

import com.dalvivik.pma.layout.GridBagConstraintsCreator;
import com.dalvivik.pma.products.ProductFrame;
import com.dalvivik.pma.ui.DialogPlacer;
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

public class SubnetDialog extends JDialog implements ActionListener {
  /**
   * Set by OK only; nothing here clears it again.
   */
  boolean valid=false;
  private ResourceUiFactory strings = ProductFrame.messages;
  private JLabel subnetLabel = new JLabel(strings.getLabel("subnetName"));
  private JLabel networkIdLabel = new JLabel(strings.getLabel("networkId"));
  private JLabel networkMaskLabel = new JLabel(strings.getLabel("networkMask"));
  private JLabel gatewayLabel = new JLabel(strings.getLabel("gateway"));

  private JTextField subnetField = new JTextField(32);
  private JTextField networkIdField = new JTextField(16);
  private JTextField networkMaskField = new JTextField(16);
  private JTextField gatewayField = new JTextField(16);

  private JButton okButton = new JButton(strings.getLabel("ok"));
  private JButton cancelButton = new JButton(strings.getLabel("cancel"));

  public SubnetDialog(Frame parent, String title) {
    super(parent, title, true);

    try {
      Container container = getContentPane();

      container.setLayout(new GridBagLayout());

      JPanel subnetPanel = new JPanel(new GridBagLayout());
      subnetPanel.setBorder(new EtchedBorder());

      subnetPanel.add(subnetLabel,
                      new GridBagConstraintsCreator(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE,
                                          new Insets(11, 12, 0, 0), 0, 0));
      subnetPanel.add(subnetField, new GridBagConstraintsCreator(1, 0, 1, 1, 1.0, 1.0, GridBagConstraints.WEST,
                                                       GridBagConstraints.NONE, new Insets(11, 12, 0, 12), 0, 6));
      subnetPanel.add(networkIdLabel,
                      new GridBagConstraintsCreator(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE,
                                          new Insets(5, 12, 0, 0), 0, 0));
      subnetPanel.add(networkIdField, new GridBagConstraintsCreator(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                                                          GridBagConstraints.NONE, new Insets(5, 12, 0, 12), 0, 6));
      subnetPanel.add(networkMaskLabel,
                      new GridBagConstraintsCreator(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE,
                                          new Insets(5, 12, 0, 0), 0, 0));
      subnetPanel.add(networkMaskField, new GridBagConstraintsCreator(1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                                                            GridBagConstraints.NONE, new Insets(5, 12, 0, 12), 0, 6));
      subnetPanel.add(gatewayLabel,
                      new GridBagConstraintsCreator(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE,
                                          new Insets(5, 12, 11, 0), 0, 0));
      subnetPanel.add(gatewayField, new GridBagConstraintsCreator(1, 3, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                                                        GridBagConstraints.NONE, new Insets(5, 12, 11, 12), 0, 6));

      JPanel p = new JPanel(new GridLayout());
      ((GridLayout)p.getLayout()).setHgap(5);
      p.add(okButton, null);
      p.add(cancelButton, null);

      container.add(subnetPanel,
                    new GridBagConstraintsCreator(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                                        new Insets(5, 12, 5, 12), 0, 0));
      container.add(p, new GridBagConstraintsCreator(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE,
                                           new Insets(5, 12, 5, 12), 0, 0));

      okButton.addActionListener(this);
      cancelButton.addActionListener(this);

      pack();
      setResizable(false);

      // position relative to the parent frame
      DialogPlacer.place(parent, this);
    } catch (Exception exception) {
      exception.printStackTrace();
    }
  }

  /**
   * Overrides Component.isValid to report whether OK was pressed.
   */
  public boolean isValid() {
    return valid;
  }
  public String getName() {
    // Rebuilds the stored form, normalizing each address as it goes.
    return formatSubnet(subnetField.getText(), networkIdField.getText(), 
                        networkMaskField.getText(), gatewayField.getText());
  }
  public void setName(String name) {
    Vector s = parseSubnet(name);

    subnetField.setText((String)s.elementAt(0));
    networkIdField.setText((String)s.elementAt(1));
    networkMaskField.setText((String)s.elementAt(2));
    gatewayField.setText((String)s.elementAt(3));
  }
  public static Vector parseSubnet(String name) {
    Vector s=null;

    int index = name.lastIndexOf("(");
    int id = name.indexOf("=", index) + 1;
    int mask = name.indexOf("=", id + 15) + 1;
    int gateway = name.indexOf("=", mask + 15) + 1;
    s = new Vector();
    s.addElement(name.substring(0, index - 1));
    s.addElement(name.substring(id, id + 15));
    s.addElement(name.substring(mask, mask + 15));
    s.addElement(name.substring(gateway, gateway + 15));

    return s;
  }
  /**
   * Trims each field and pads each address, so parseSubnet reads back exactly what is written
   * here.
   */
  public static String formatSubnet(String subnet, String id, String mask, String gateway) {
    return subnet.trim() + " (" + 
           ProductFrame.messages.getLabel("idis") + "=" + 
           normalizeAddress(id.trim()) + ", " + 
           ProductFrame.messages.getLabel("maskis") + "=" +
           normalizeAddress(mask.trim()) + ", " + 
           ProductFrame.messages.getLabel("gatewayis") + "=" +
           normalizeAddress(gateway.trim()) + ")";
  }
  /**
   * Hiding the modal dialog lets the caller's setVisible(true) return, then the caller checks
   * isValid.
   */
  public void actionPerformed(ActionEvent e) {
    if (e.getSource() == okButton) {
      valid = true;
    }

    setVisible(false);
  }
  public static String normalizeAddress(String address) {
    String result;
    int firstDot = address.indexOf(".");
    int secondDot = address.substring(firstDot + 1).indexOf(".") + firstDot + 1;
    int thirdDot = address.substring(secondDot + 1).indexOf(".") + secondDot + 1;
    int octet1 = 0;
    int octet2 = 0;
    int octet3 = 0;
    int octet4 = 0;

    try {
      octet1 = Integer.parseInt(address.substring(0, firstDot));
      octet2 = Integer.parseInt(address.substring(firstDot + 1, secondDot));
      octet3 = Integer.parseInt(address.substring(secondDot + 1, thirdDot));
      octet4 = Integer.parseInt(address.substring(thirdDot + 1));
    } catch (NumberFormatException e1) {
      // unparsable parts stay 0
    } catch (IndexOutOfBoundsException e2) {
      // missing parts stay 0
    }

    // format as dotted quad with each part zero-padded to three digits
    result = Integer.toString(octet1 + 1000).substring(1, 4) + "." + Integer.toString(octet2 + 1000).substring(1, 4) + "."
             + Integer.toString(octet3 + 1000).substring(1, 4) + "." + Integer.toString(octet4 + 1000).substring(1, 4);

    return result;
  }
}
