/*
 * Modal dialog that edits a subnet entry in four text fields and converts it to and from a single
 * display string. setName splits a string into the fields with parseFields, and getName joins the
 * fields again through formatSettings, which pads each address with formatAddress. Either button
 * hides the dialog, but only OK sets valid, which isValid reports; a caller reads isValid and
 * getName after the modal dialog returns. parseFields reads the addresses at fixed offsets, so it
 * depends on the exact layout that formatSettings produces.
 */
package com.dalvivik.pma.pdb;

import com.dalvivik.pma.layout.GridBagConstraintsCreator;
import com.dalvivik.pma.gui.ActionRegistry;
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

public class IpAddressDialog extends JDialog implements ActionListener {

   /**
    * Set only by OK and never reset, so a dialog shown again after an earlier OK still reports
    * true.
    */
   boolean valid = false;

   private ResourceUiFactory strings = ProductFrame.messages;
   private JLabel subnetLabel = new JLabel(strings.getString("subnetName"));
   private JLabel networkIdLabel = new JLabel(strings.getString("networkId"));
   private JLabel networkMaskLabel = new JLabel(strings.getString("networkMask"));
   private JLabel gatewayLabel = new JLabel(strings.getString("gateway"));
   /**
    * The subnet field is 32 columns wide and each address field 16.
    */
   private JTextField subnetField = new JTextField(32);
   private JTextField networkIdField = new JTextField(16);
   private JTextField networkMaskField = new JTextField(16);
   private JTextField gatewayField = new JTextField(16);
   private JButton okButton = new JButton(strings.getString("ok"));
   private JButton cancelButton = new JButton(strings.getString("cancel"));

   public IpAddressDialog(Frame parent, String name) {
      super(parent, name, true);
      // Any exception while building the layout is printed, and the dialog is left partly built.
      try {
         Container container = getContentPane();
         container.setLayout(new GridBagLayout());
         JPanel interior = new JPanel(new GridBagLayout());
         interior.setBorder(new EtchedBorder());
         interior.add(subnetLabel, new GridBagConstraintsCreator(0, 0, 1, 1, // x, y, width, height
            0.0, 0.0, // wx, wy
            GridBagConstraints.EAST, // anchor
            GridBagConstraints.NONE, // fill
            new Insets(11, 12, 0, 0), // insets
            0, 0)); // pads
         interior.add(subnetField, new GridBagConstraintsCreator(1, 0, 1, 1, // x, y, width, height
            1.0, 1.0, // wx, wy
            GridBagConstraints.WEST, // anchor
            GridBagConstraints.NONE, // fill
            new Insets(11, 12, 0, 12), // insets
            0, 6)); // pads
         interior.add(networkIdLabel, new GridBagConstraintsCreator(0, 1, 1, 1, // x, y, width, height
            0.0, 0.0, // wx, wy
            GridBagConstraints.EAST, // anchor
            GridBagConstraints.NONE, // fill
            new Insets(5, 12, 0, 0), // insets
            0, 0)); // pads
         interior.add(networkIdField, new GridBagConstraintsCreator(1, 1, 1, 1, // x, y, width, height
            0.0, 0.0, // wx, wy
            GridBagConstraints.WEST, // anchor
            GridBagConstraints.NONE, // fill
            new Insets(5, 12, 0, 12), // insets
            0, 6)); // pads
         interior.add(networkMaskLabel, new GridBagConstraintsCreator(0, 2, 1, 1, // x, y, width, height
            0.0, 0.0, // wx, wy
            GridBagConstraints.EAST, // anchor
            GridBagConstraints.NONE, // fill
            new Insets(5, 12, 0, 0), // insets
            0, 0)); // pads
         interior.add(networkMaskField, new GridBagConstraintsCreator(1, 2, 1, 1, // x, y, width, height
            0.0, 0.0, // wx, wy
            GridBagConstraints.WEST, // anchor
            GridBagConstraints.NONE, // fill
            new Insets(5, 12, 0, 12), // insets
            0, 6)); // pads
         interior.add(gatewayLabel, new GridBagConstraintsCreator(0, 3, 1, 1, // x, y, width, height
            0.0, 0.0, // wx, wy
            GridBagConstraints.EAST, // anchor
            GridBagConstraints.NONE, // fill
            new Insets(5, 12, 11, 0), // insets
            0, 0)); // pads
         interior.add(gatewayField, new GridBagConstraintsCreator(1, 3, 1, 1, // x, y, width, height
            0.0, 0.0, // wx, wy
            GridBagConstraints.WEST, // anchor
            GridBagConstraints.NONE, // fill
            new Insets(5, 12, 11, 12), // insets
            0, 6)); // pads

         JPanel buttons = new JPanel(new GridLayout());
         ((GridLayout) buttons.getLayout()).setHgap(5);
         buttons.add(okButton, null);
         buttons.add(cancelButton, null);

         container.add(interior, new GridBagConstraintsCreator(0, 1, 1, 1, // x, y, width, height
            1.0, 1.0, // wx, wy
            GridBagConstraints.CENTER, // anchor
            GridBagConstraints.BOTH, // fill
            new Insets(5, 12, 5, 12), // insets
            0, 0)); // pads
         container.add(buttons, new GridBagConstraintsCreator(0, 2, 1, 1, // x, y, width, height
            0.0, 0.0, // wx, wy
            GridBagConstraints.EAST, // anchor
            GridBagConstraints.NONE, // fill
            new Insets(5, 12, 5, 12), // insets
            0, 0)); // pads

         okButton.addActionListener(this);
         cancelButton.addActionListener(this);
         pack();
         setResizable(false);
         ActionRegistry.register(parent, this);
      } catch (Exception ex) {
         ex.printStackTrace();
      }
   }

   /**
    * Overrides Component.isValid, so it reports whether OK was pressed instead of the AWT layout
    * state.
    */
   public boolean isValid() {
      return valid;
   }

   /**
    * Overrides Component.getName to return the formatted entry instead of a component name;
    * setName is its inverse.
    */
   public String getName() {
      return formatSettings(subnetField.getText(), networkIdField.getText(), networkMaskField
         .getText(), gatewayField.getText());
   }

   public void setName(String text) {
      // Expects text in the form built by formatSettings; parseFields always returns four
      // elements, in field order.
      Vector fields = parseFields(text);
      subnetField.setText((String) fields.elementAt(0));
      networkIdField.setText((String) fields.elementAt(1));
      networkMaskField.setText((String) fields.elementAt(2));
      gatewayField.setText((String) fields.elementAt(3));
   }

   /**
    * Splits a string built by formatSettings into subnet name, network id, mask and gateway.
    */
   public static Vector parseFields(String text) {
      // The last "(" is used, so a subnet name that itself contains "(" stays whole; text with no
      // "(" makes the substring calls throw.
      int InParen = text.lastIndexOf("(");
      Vector parsedNameVector = new Vector();
      // InParen - 1 drops the space that formatSettings puts before "(".
      String subnet = text.substring(0, InParen - 1);
      // Each address is 15 characters, as formatAddress makes it. The offsets 4, 26 and 51 assume
      // the idis, maskis and gatewayis messages are 2, 4 and 7 characters long: "(" + 2 + "="
      // gives 4, 19 + ", " + 4 + "=" gives 26, and 41 + ", " + 7 + "=" gives 51.
      String netID = text.substring(InParen + 4, InParen + 19);
      String netMask = text.substring(InParen + 26, InParen + 41);
      String gateWay = text.substring(InParen + 51, InParen + 66);
      parsedNameVector.addElement(subnet);
      parsedNameVector.addElement(netID);
      parsedNameVector.addElement(netMask);
      parsedNameVector.addElement(gateWay);
      return parsedNameVector;
   }

   public static String formatSettings(String subnetName, String netID, String netMask,
      String gateway) {

      // Every part is trimmed before it is joined, and the three labels come from the message
      // bundle, so the output changes with the bundle.
      StringBuffer sb = new StringBuffer(subnetName.trim());
      sb.append(" (");
      sb.append(ProductFrame.messages.getString("idis"));
      sb.append("=");
      sb.append(formatAddress(netID.trim()));
      sb.append(", ");
      sb.append(ProductFrame.messages.getString("maskis"));
      sb.append("=");
      sb.append(formatAddress(netMask.trim()));
      sb.append(", ");
      sb.append(ProductFrame.messages.getString("gatewayis"));
      sb.append("=");
      sb.append(formatAddress(gateway.trim()));
      sb.append(")");
      return sb.toString();
   }

   /*
    * Message Actions
    */

   public void actionPerformed(ActionEvent e) {
      if (e.getSource() == okButton) {
         valid = true;
      }
      // Both buttons only hide the dialog, which ends the caller's modal setVisible(true) call.
      setVisible(false);
   }

   /**
    * Takes a dotted IP address string and pads each of its four parts to three digits.
    */
   public static String formatAddress(String address) {
      String displayAddress;

      // Expects four dot-separated numbers; with fewer dots the missing parts are left at 0.
      int Dot1 = address.indexOf(".");
      // Each later dot is found in the rest of the string and shifted back to an index in the
      // whole string. A missing dot yields the previous dot's index, so the next substring range
      // is reversed and throws.
      int Dot2 = address.substring(Dot1 + 1).indexOf(".") + Dot1 + 1;
      int Dot3 = address.substring(Dot2 + 1).indexOf(".") + Dot2 + 1;
      int iAddress1 = 0;
      int iAddress2 = 0;
      int iAddress3 = 0;
      int iAddress4 = 0;
      try {

         iAddress1 = Integer.parseInt(address.substring(0, Dot1));
         iAddress2 = Integer.parseInt(address.substring(Dot1 + 1, Dot2));
         iAddress3 = Integer.parseInt(address.substring(Dot2 + 1, Dot3));
         iAddress4 = Integer.parseInt(address.substring(Dot3 + 1));
      } catch (NumberFormatException ne) {

      } catch (IndexOutOfBoundsException ie) {

      }

      StringBuffer sb = new StringBuffer(Integer.toString(iAddress1 + 1000).substring(1, 4));
      sb.append(".");
      sb.append(Integer.toString(iAddress2 + 1000).substring(1, 4));
      sb.append(".");
      sb.append(Integer.toString(iAddress3 + 1000).substring(1, 4));
      sb.append(".");
      sb.append(Integer.toString(iAddress4 + 1000).substring(1, 4));
      displayAddress = sb.toString();
      return displayAddress;
   }
}
