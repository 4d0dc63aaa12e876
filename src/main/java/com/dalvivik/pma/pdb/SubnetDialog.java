/*
 * Modal dialog for entering a subnet's name, network ID, network mask and gateway. The four values
 * travel as one normalized string: makeNormalizedText joins them as the name followed by a
 * parenthesised list of labelled, zero-padded addresses, and splitNormalizedText cuts such a
 * string back into four parts. getName and setName use this string, so callers read and fill the
 * dialog through one value, and isValid reports whether OK closed it. normalizeIpAddress pads each
 * address to a fixed width, which is what lets splitting work by fixed offsets.
 */
package com.dalvivik.pma.pdb;

import com.dalvivik.pma.layout.DialogManager;
import com.dalvivik.pma.layout.GridBagConstraintsCreator;
import com.dalvivik.pma.products.ProductFrame;
import com.dalvivik.pma.util.ResourceHandler;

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
   * Set true when OK is pressed; nothing here sets it back to false.
   */
  boolean valid = false;
  private ResourceHandler resources = ProductFrame.resources;
  private JLabel lblName = new JLabel(resources.getLabel("subnetName"));
  private JLabel lblNetIdLabel = new JLabel(resources.getLabel("networkId"));
  private JLabel lblNetMaskLabel = new JLabel(resources.getLabel("networkMask"));
  private JLabel lblGatewayLabel = new JLabel(resources.getLabel("gateway"));
  private JTextField txtfName = new JTextField(32);
  private JTextField txtfNetId = new JTextField(16);
  private JTextField txtfNetMask = new JTextField(16);
  private JTextField txtfGateway = new JTextField(16);
  private JButton btnOk = new JButton(resources.getLabel("ok"));
  private JButton btnCancel = new JButton(resources.getLabel("cancel"));


  public SubnetDialog(Frame frame, String title) {
    // Modal, so showing the dialog blocks the caller until actionPerformed hides it.
    super(frame, title, true);

    try {
      Container c = this.getContentPane();
      c.setLayout(new GridBagLayout());

      JPanel controlPanel = new JPanel(new GridBagLayout());
      controlPanel.setBorder(new EtchedBorder());
      controlPanel.add(lblName              ,new GridBagConstraintsCreator(0, 0, 1, 1, 0.0, 0.0,
                                                                     GridBagConstraints.EAST,
                                                                     GridBagConstraints.NONE,
                                                                     new Insets(11, 12, 0, 0), 0, 0));
      controlPanel.add(txtfName              ,new GridBagConstraintsCreator(1, 0, 1, 1, 1.0, 1.0,
                                                                     GridBagConstraints.WEST,
                                                                     GridBagConstraints.NONE,
                                                                     new Insets(11, 12, 0, 12), 0, 6));
      controlPanel.add(lblNetIdLabel        ,new GridBagConstraintsCreator(0, 1, 1, 1, 0.0, 0.0,
                                                                     GridBagConstraints.EAST,
                                                                     GridBagConstraints.NONE,
                                                                     new Insets(5, 12, 0, 0), 0, 0));
      controlPanel.add(txtfNetId         ,new GridBagConstraintsCreator(1, 1, 1, 1, 0.0, 0.0,
                                                                     GridBagConstraints.WEST,
                                                                     GridBagConstraints.NONE,
                                                                     new Insets(5, 12, 0, 12), 0, 6));
      controlPanel.add(lblNetMaskLabel        ,new GridBagConstraintsCreator(0, 2, 1, 1, 0.0, 0.0,
                                                                     GridBagConstraints.EAST,
                                                                     GridBagConstraints.NONE,
                                                                     new Insets(5, 12, 0, 0), 0, 0));
      controlPanel.add(txtfNetMask         ,new GridBagConstraintsCreator(1, 2, 1, 1, 0.0, 0.0,
                                                                     GridBagConstraints.WEST,
                                                                     GridBagConstraints.NONE,
                                                                     new Insets(5, 12, 0, 12), 0, 6));
      controlPanel.add(lblGatewayLabel        ,new GridBagConstraintsCreator(0, 3, 1, 1, 0.0, 0.0,
                                                                     GridBagConstraints.EAST,
                                                                     GridBagConstraints.NONE,
                                                                     new Insets(5, 12, 11, 0), 0, 0));
      controlPanel.add(txtfGateway         ,new GridBagConstraintsCreator(1, 3, 1, 1, 0.0, 0.0,
                                                                     GridBagConstraints.WEST,
                                                                     GridBagConstraints.NONE,
                                                                     new Insets(5, 12, 11, 12), 0, 6));
      JPanel buttonPanel = new JPanel(new GridLayout());
      ((GridLayout)buttonPanel.getLayout()).setHgap(5);
      buttonPanel.add(btnOk, null);
      buttonPanel.add(btnCancel, null);

      // The form fills the dialog and stretches in both directions, with the buttons right-aligned
      // on the row beneath it.
      c.add(controlPanel            ,new GridBagConstraintsCreator(0, 1, 1, 1, 1.0, 1.0,
                                                                 GridBagConstraints.CENTER,
                                                                 GridBagConstraints.BOTH,
                                                                 new Insets(5, 12, 5, 12), 0, 0));
      c.add(buttonPanel            ,new GridBagConstraintsCreator(0, 2, 1, 1, 0.0, 0.0,
                                                              GridBagConstraints.EAST,
                                                              GridBagConstraints.NONE,
                                                              new Insets(5, 12, 5, 12), 0, 0));

      btnOk.addActionListener(this);
      btnCancel.addActionListener(this);

      pack();
      this.setResizable(false);
      DialogManager.centerToParent(frame, this);
    }
    catch (Exception e) {
      // A failure while building is only printed; the constructor still returns.
      e.printStackTrace();
    }
  }


  /**
   * Returns true only after OK; this method takes the place of Component.isValid for the dialog.
   */
  public boolean isValid() {
    return valid;
  }


  /**
   * Returns the composed normalized string, not the component name Component.getName would give.
   */
  public String getName() {
    return makeNormalizedText(txtfName.getText(), txtfNetId.getText(), 
                              txtfNetMask.getText(), txtfGateway.getText());
  }


  public void setName(String text) {
    // The text must be in the form makeNormalizedText builds, or splitting throws.
    Vector split = splitNormalizedText(text);

    txtfName.setText((String)split.elementAt(0));
    txtfNetId.setText((String)split.elementAt(1));
    txtfNetMask.setText((String)split.elementAt(2));
    txtfGateway.setText((String)split.elementAt(3));
  }


  public static Vector splitNormalizedText(String text) {
    // lastIndexOf lets a name that contains parentheses still split at the final one, provided the
    // labels contain none.
    int cmtpos = text.lastIndexOf("(");
    // Each address begins after an '=' and is exactly 15 characters wide, so the search for the
    // next '=' starts 15 past the current address.
    int id = text.indexOf("=", cmtpos) + 1;
    int mask = text.indexOf("=", id + 15) + 1;
    int gateway = text.indexOf("=", mask + 15) + 1;
    Vector split = new Vector();

    // cmtpos-1 drops the space before the parenthesis: for "Lab (..." cmtpos is 4 and the name is
    // "Lab". With no parenthesis cmtpos is -1 and substring throws.
    split.addElement(text.substring(0, cmtpos-1));
    split.addElement(text.substring(id, id+15));
    split.addElement(text.substring(mask, mask+15));
    split.addElement(text.substring(gateway, gateway+15));
    return split;
  }


  public static String makeNormalizedText(String name, 
					  String netId, 
					  String netMask, 
					  String gateway) {
    // Every field is trimmed, and addresses are padded so each sits as 15 characters between its
    // '=' and the following ', ' or ')'.
    return name.trim() + " (" +
              ProductFrame.resources.getLabel("idis") + "=" +
              normalizeIpAddress(netId.trim()) + ", " +
              ProductFrame.resources.getLabel("maskis") + "=" +
              normalizeIpAddress(netMask.trim()) + ", " +
              ProductFrame.resources.getLabel("gatewayis") + "=" +
              normalizeIpAddress(gateway.trim()) + ")";
  }


  public void actionPerformed(ActionEvent e) {

    // Both buttons hide the dialog; only OK marks it valid.
    if (e.getSource() == btnOk) {
      this.valid = true;
    }

    this.setVisible(false);
  }


  public static String normalizeIpAddress(String text) {
    int dot1 = text.indexOf(".");
    int dot2 = text.substring(dot1+1).indexOf(".") + dot1 + 1;
    int dot3 = text.substring(dot2+1).indexOf(".") + dot2 + 1;
    int octet1 = 0, octet2 = 0, octet3 = 0, octet4 = 0;

    // A parse or index error stops the parsing; octets read before it keep their values and the
    // rest stay 0, so text without dots gives 000.000.000.000.
    try {
      octet1 = Integer.parseInt(text.substring(0, dot1));
      octet2 = Integer.parseInt(text.substring(dot1+1, dot2));
      octet3 = Integer.parseInt(text.substring(dot2+1, dot3));
      octet4 = Integer.parseInt(text.substring(dot3+1));
    }
    catch (NumberFormatException e) {
    }
    catch (IndexOutOfBoundsException e) {
    }

    return Integer.toString(octet1 + 1000).substring(1, 4) + "." +
           Integer.toString(octet2 + 1000).substring(1, 4) + "." +
           Integer.toString(octet3 + 1000).substring(1, 4) + "." +
           Integer.toString(octet4 + 1000).substring(1, 4);
  }
}
