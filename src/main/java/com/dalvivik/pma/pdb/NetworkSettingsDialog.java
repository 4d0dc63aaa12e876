/*
 * A modal dialog that edits a subnet name, network id, mask and gateway, and converts them to and
 * from one display string. getName joins the four fields through formatSettings, which zero-pads
 * every address with normalizeAddress, and setName cuts such a string back apart with splitFields
 * at fixed offsets that depend on that padded width. The caller shows the dialog, and once it is
 * hidden, checks isValid to learn whether OK closed it.
 */
package com.dalvivik.pma.pdb;

import com.dalvivik.pma.layout.GridBagConstraintsCreator;
import com.dalvivik.pma.dialogs.WindowLocator;
import com.dalvivik.pma.products.ProductFrame;
import com.dalvivik.pma.util.MessageBundle;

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
	boolean valid = false;
	private MessageBundle messages = ProductFrame.resources;

	/**
	 * Labels and buttons are built during field initialization from ProductFrame.resources, so
	 * that bundle must already be loaded when the dialog is constructed.
	 */
	private JLabel subnetLabel = new JLabel(messages.getString("subnetName"));
	private JLabel networkIdLabel = new JLabel(messages.getString("networkId"));
	private JLabel maskLabel = new JLabel(messages.getString("networkMask"));
	private JLabel gatewayLabel = new JLabel(messages.getString("gateway"));

	private JTextField subnetField = new JTextField(32);
	private JTextField networkIdField = new JTextField(16);
	private JTextField maskField = new JTextField(16);
	private JTextField gatewayField = new JTextField(16);

	private JButton okButton = new JButton(messages.getString("ok"));
	private JButton cancelButton = new JButton(messages.getString("cancel"));

	public NetworkSettingsDialog(Frame parentFrame, String title) {
		super(parentFrame, title, true);

		try {
			Container cp = getContentPane();
			JPanel fieldPanel;
			JPanel buttonPanel;

			cp.setLayout(new GridBagLayout());
			fieldPanel = new JPanel(new GridBagLayout());
			fieldPanel.setBorder(new EtchedBorder());

			fieldPanel.add(subnetLabel, new GridBagConstraintsCreator(0, 0, 1, 1, 0.0,
					0.0, GridBagConstraints.EAST, GridBagConstraints.NONE,
					new Insets(11, 12, 0, 0), 0, 0));
			fieldPanel.add(subnetField, new GridBagConstraintsCreator(1, 0, 1, 1, 1.0,
					1.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
					new Insets(11, 12, 0, 12), 0, 6));

			fieldPanel.add(networkIdLabel, new GridBagConstraintsCreator(0, 1, 1, 1, 0.0,
					0.0, GridBagConstraints.EAST, GridBagConstraints.NONE,
					new Insets(5, 12, 0, 0), 0, 0));
			fieldPanel.add(networkIdField, new GridBagConstraintsCreator(1, 1, 1, 1, 0.0,
					0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
					new Insets(5, 12, 0, 12), 0, 6));

			fieldPanel.add(maskLabel, new GridBagConstraintsCreator(0, 2, 1, 1, 0.0, 0.0,
					GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5,
							12, 0, 0), 0, 0));
			fieldPanel.add(maskField, new GridBagConstraintsCreator(1, 2, 1, 1, 0.0, 0.0,
					GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5,
							12, 0, 12), 0, 6));

			fieldPanel.add(gatewayLabel, new GridBagConstraintsCreator(0, 3, 1, 1, 0.0,
					0.0, GridBagConstraints.EAST, GridBagConstraints.NONE,
					new Insets(5, 12, 11, 0), 0, 0));
			fieldPanel.add(gatewayField, new GridBagConstraintsCreator(1, 3, 1, 1, 0.0,
					0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
					new Insets(5, 12, 11, 12), 0, 6));

			buttonPanel = new JPanel(new GridLayout());
			((GridLayout) buttonPanel.getLayout()).setHgap(5);
			buttonPanel.add(okButton, null);
			buttonPanel.add(cancelButton, null);

			cp.add(fieldPanel, new GridBagConstraintsCreator(0, 1, 1, 1, 1.0, 1.0,
					GridBagConstraints.CENTER, GridBagConstraints.BOTH,
					new Insets(5, 12, 5, 12), 0, 0));

			cp.add(buttonPanel, new GridBagConstraintsCreator(0, 2, 1, 1, 0.0, 0.0,
					GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5,
							12, 5, 12), 0, 0));

			okButton.addActionListener(this);
			cancelButton.addActionListener(this);

			pack();
			setResizable(false);
			WindowLocator.centerOnFrame(parentFrame, this);
		} catch (Exception error) {
			error.printStackTrace();
		}
	}

	/**
	 * Overrides Component.isValid, so it reports whether OK was pressed rather than AWT layout
	 * validity.
	 */
	public boolean isValid() {
		return valid;
	}

	/**
	 * Overrides Component's name property: the name read and written here is the formatted
	 * settings string.
	 */
	public String getName() {
		return formatSettings(subnetField.getText(), networkIdField.getText(),
				maskField.getText(), gatewayField.getText());
	}

	public void setName(String name) {
		Vector v;

		v = splitFields(name);
		subnetField.setText((String) v.elementAt(0));
		networkIdField.setText((String) v.elementAt(1));
		maskField.setText((String) v.elementAt(2));
		gatewayField.setText((String) v.elementAt(3));
	}

	/**
	 * The subnet name is everything before the last "(" minus its leading space, so a name
	 * containing parentheses still splits. Each address is read as 15 characters in the padded
	 * form nnn.nnn.nnn.nnn, starting at paren+4, paren+26 and paren+51. These offsets line up with
	 * formatSettings output only when the idis, maskis and gatewayis strings are 2, 4 and 7
	 * characters long.
	 */
	public static Vector splitFields(String settings) {
		int paren = settings.lastIndexOf("(");
		Vector v = new Vector();

		v.addElement(settings.substring(0, paren - 1));
		v.addElement(settings.substring(paren + 4, paren + 19));
		v.addElement(settings.substring(paren + 26, paren + 41));
		v.addElement(settings.substring(paren + 51, paren + 66));
		return v;
	}

	public static String formatSettings(String subnetName, String networkId,
			String mask, String gateway) {
		return new StringBuffer().append(subnetName.trim()).append(" (")
		.append(ProductFrame.resources.getString("idis")).append("=")
		.append(normalizeAddress(networkId.trim())).append(", ")
		.append(ProductFrame.resources.getString("maskis")).append("=")
		.append(normalizeAddress(mask.trim())).append(", ")
		.append(ProductFrame.resources.getString("gatewayis")).append("=")
		.append(normalizeAddress(gateway.trim())).append(")")
		.toString();

	}

	/**
	 * Any other source, such as Cancel, only hides the dialog. Nothing resets valid, so an
	 * instance that was once closed with OK keeps reporting true.
	 */
	public void actionPerformed(ActionEvent event) {
		if (event.getSource() == okButton) {
			valid = true;
		}
		// Hiding a modal dialog lets the caller's blocking show return.
		this.setVisible(false);
	}

	public static String normalizeAddress(String addr) {
		// Pads each dotted part to three digits.
		int dot1 = addr.indexOf(".");
		int dot2 = dot1 + addr.substring(dot1 + 1).indexOf(".") + 1;
		int dot3 = dot2 + addr.substring(dot2 + 1).indexOf(".") + 1;

		int octet1 = 0;
		int octet2 = 0;
		int octet3 = 0;
		int octet4 = 0;

		// Parsing stops at the first failure, so that octet and every later one stay 0, while
		// earlier octets keep their parsed values.
		try {
			octet1 = Integer.parseInt(addr.substring(0, dot1));
			octet2 = Integer.parseInt(addr.substring(dot1 + 1, dot2));
			octet3 = Integer.parseInt(addr.substring(dot2 + 1, dot3));
			octet4 = Integer.parseInt(addr.substring(dot3 + 1));
		} catch (java.lang.NumberFormatException e) {
		} catch (java.lang.StringIndexOutOfBoundsException e) {
		}

		// Adding 1000 and keeping characters 1 to 3 pads each octet to three digits, for example 7
		// becomes "1007" and then "007". This holds for octet values 0 to 999.
		return new StringBuffer()
		.append(Integer.toString(octet1 + 1000).substring(1, 4)).append(".")
		.append(Integer.toString(octet2 + 1000).substring(1, 4)).append(".")
		.append(Integer.toString(octet3 + 1000).substring(1, 4)).append(".")
		.append(Integer.toString(octet4 + 1000).substring(1, 4)).toString();
	}
}
