/*
 * Collects a printer's hardware address, a reply address and the new IP, mask and gateway, checks
 * them, and hands them to a DhcpMessage that is sent as a BOOTP reply. The constructor loads the
 * labels into the static resources bundle and asks the user to continue. It then builds the form,
 * centers it on the parent and shows it. Pressing the assign button runs AssignClickListener,
 * which reads the frame's text fields through the button's parent link and validates them in a
 * fixed order, skipping later checks once the shared valid flag is cleared. After a send that
 * throws no IOException the frame closes itself; a send error leaves it open.
 */
package com.dalvivik.pma.components;

import com.dalvivik.pma.layout.GridBagConstraintsCreator;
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
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.StringTokenizer;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import com.dalvivik.pma.file.MessageBundle;
import com.dalvivik.pma.layout.WindowLayout;

/**
 * Frame to assign addresses to a printer by sending a BOOTP reply.
 */

public class IpAssignFrame extends JFrame {

	/**
	 * Static, so the nested static listener classes can read it without a frame reference; each
	 * new frame replaces it with a freshly loaded bundle.
	 */
	static MessageBundle resources = null;
	static int hardwareHexLength = 12 ; // number of hex chars in ethernet address
	static int hardwareOctets = 6; // number of octets in ethernet address

	/**
	 * Read by AssignClickListener through AssignButton.parent on every press; buildLayout creates
	 * them, so it must run before any press.
	 */
	JTextField replyIpField;
	JTextField hardwareField;
	JTextField ipField;
	JTextField maskField;
	JTextField gatewayField;

	AssignButton assignButton;

	/**
	 * Asks for confirmation, then builds and shows the frame.
	 */
	public IpAssignFrame(JFrame frame) {

		try {
			// Any failure while loading is only printed, so resources keeps whatever value it had
			// before.
			resources = new MessageBundle('e',
					"com.dalvivik.pma.resources.IpAssign");
		}
		catch (Exception e) {
			System.out.println("Excepton in construct IpAssignFrame(), \n\n"
					+ e.toString());
		}

		Object[] options = {
				resources.getLabel("continue"),
				resources.getLabel("cancel") };

		// Option indexes follow the options array: 0 is continue and 1 is cancel, and cancel is
		// also the initially selected button.
		int n = JOptionPane.showOptionDialog(frame,
				resources.getMessage("warning"),
				resources.getTitle("warning"), JOptionPane.DEFAULT_OPTION,
				JOptionPane.WARNING_MESSAGE, null, options,
				resources.getLabel("cancel"));
		// Only index 1 stops here, leaving the frame unbuilt and invisible; any other result goes
		// on to build it.
		if (n == 1) {
			return;
		}

		buildLayout();

		// Center the frame on the parent.
		WindowLayout.centerOn(frame, this);

		// Make the frame visible
		this.setVisible(true);

		// Added after the frame is shown; closing the window hides and disposes it, as closeWindow
		// does.
		addWindowListener(new WindowCloseAdapter(this));
	}

	// User interface builder
	/***************************************************************************/
	void buildLayout() {

		// Fixed size: pack() at the end sets the frame to the preferred size of its panels.
		this.setResizable(false);

		// get the containers for the GUI
		Container contentPane = this.getContentPane();

		// create a GridBagLayout container with grid information
		contentPane.setLayout(new GridBagLayout());

		// Two-column grid: row r holds a label in column 0 and its field in column 1, with rows 0
		// to 4 for reply, hardware, IP, mask and gateway.
		JPanel assignPanel = new JPanel(new GridBagLayout());
		assignPanel.setBorder(BorderFactory.createEtchedBorder());

		JPanel buttonPanel = new JPanel(new GridLayout());

		// create labels for the dialog.
		JLabel replyIpLabel = new JLabel(
				( (String) (resources.getLabel("replyIp"))) + ":");
		JLabel hardwareLabel = new JLabel(
				( (String) (resources.getLabel("hardware"))) + ":");
		JLabel ipLabel = new JLabel(
				( (String) (resources.getLabel("ip"))) + ":");
		JLabel maskLabel = new JLabel(
				( (String) (resources.getLabel("mask"))) + ":");
		JLabel gatewayLabel = new JLabel(
				( (String) (resources.getLabel("gateway"))) + ":");

		// create the fields
		replyIpField = new JTextField("255.255.255.255", 15);
		// These four fields start empty and each must be filled in before validation accepts it,
		// while the reply field starts with the limited-broadcast address.
		hardwareField = new JTextField(15);
		ipField = new JTextField(15);
		maskField = new JTextField(15);
		gatewayField = new JTextField(15);

		// add to assign panel
		assignPanel.add(replyIpLabel, new GridBagConstraintsCreator(0, 0, 1, 1, 1.0, 1.0
				, GridBagConstraints.EAST, GridBagConstraints.NONE,
				new Insets(11, 12, 0, 0), 0, 0));
		assignPanel.add(replyIpField, new GridBagConstraintsCreator(1, 0, 1, 1, 1.0, 1.0
				, GridBagConstraints.EAST, GridBagConstraints.NONE,
				new Insets(11, 12, 0, 11), 0, 0));
		assignPanel.add(hardwareLabel, new GridBagConstraintsCreator(0, 1, 1, 1, 1.0, 1.0
				, GridBagConstraints.EAST, GridBagConstraints.NONE,
				new Insets(11, 12, 0, 0), 0, 0));
		assignPanel.add(hardwareField, new GridBagConstraintsCreator(1, 1, 1, 1, 1.0, 1.0
				, GridBagConstraints.EAST, GridBagConstraints.NONE,
				new Insets(11, 12, 0, 11), 0, 0));
		assignPanel.add(ipLabel, new GridBagConstraintsCreator(0, 2, 1, 1, 1.0, 1.0
				, GridBagConstraints.EAST, GridBagConstraints.NONE,
				new Insets(11, 12, 0, 0), 0, 0));
		assignPanel.add(ipField, new GridBagConstraintsCreator(1, 2, 1, 1, 1.0, 1.0
				, GridBagConstraints.EAST, GridBagConstraints.NONE,
				new Insets(11, 12, 0, 11), 0, 0));
		assignPanel.add(maskLabel, new GridBagConstraintsCreator(0, 3, 1, 1, 1.0, 1.0
				, GridBagConstraints.EAST, GridBagConstraints.NONE,
				new Insets(11, 12, 0, 0), 0, 0));
		assignPanel.add(maskField, new GridBagConstraintsCreator(1, 3, 1, 1, 1.0, 1.0
				, GridBagConstraints.EAST, GridBagConstraints.NONE,
				new Insets(11, 12, 0, 11), 0, 0));
		// Only the last row adds a 12-pixel bottom inset, giving the etched panel its lower
		// margin.
		assignPanel.add(gatewayLabel, new GridBagConstraintsCreator(0, 4, 1, 1, 1.0, 1.0
				, GridBagConstraints.EAST, GridBagConstraints.NONE,
				new Insets(11, 12, 12, 0), 0, 0));
		assignPanel.add(gatewayField, new GridBagConstraintsCreator(1, 4, 1, 1, 1.0, 1.0
				, GridBagConstraints.EAST, GridBagConstraints.NONE,
				new Insets(11, 12, 12, 11), 0, 0));

		// create the assign button and set values
		assignButton = new AssignButton(this, resources.getLabel("assign"));

		// add them to the appropriate containers
		this.setTitle(resources.getWindowTitle("Title"));

		// Button Panel components
		buttonPanel.add(assignButton);

		// add the panel
		contentPane.add(assignPanel, new GridBagConstraintsCreator(0, 0, 1, 1, 1.0, 1.0
				, GridBagConstraints.CENTER, GridBagConstraints.NONE,
				new Insets(5, 5, 5, 5), 0, 0));
		// Row 1 of the content pane, anchored east, so the button sits under the right side of the
		// form.
		contentPane.add(buttonPanel, new GridBagConstraintsCreator(0, 1, 1, 1, 1.0, 1.0
				, GridBagConstraints.EAST, GridBagConstraints.NONE,
				new Insets(5, 5, 5, 5), 0, 0));

		this.pack();
	}

	/**
	 * Hides and disposes the frame; the listener calls it only after a send that threw no
	 * IOException.
	 */
	void closeWindow() {
		setVisible(false);
		dispose();
	}

	/***************************************************************************/
	/**
	 * Button that sends the BOOTP reply with the entered addresses.
	 */
	static class AssignButton extends JButton {

		/**
		 * Back-reference used by the listener as parent.parent to reach the frame's text fields
		 * and closeWindow.
		 */
		private final IpAssignFrame parent;

		public AssignButton(IpAssignFrame parent, String value) {
			this.parent = parent;
			this.setText(value);
			// The work runs on mouse press, through a MouseListener rather than an ActionListener.
			addMouseListener(new AssignClickListener(this));
		}

		static class AssignClickListener extends MouseAdapter implements MouseListener {

			private final AssignButton parent;

			AssignClickListener(AssignButton parent) {
				this.parent = parent;
			}

			/**
			 * Per-press state shared by the helper methods below; one listener serves every press,
			 * so mousePressed overwrites these each time.
			 */
			String hardwareText;
			String ipText;
			String maskText;
			String gatewayText;

			InetAddress replyIpAddress;
			InetAddress ipAddress;
			InetAddress maskAddress;
			InetAddress gatewayAddress;

			/**
			 * Cleared by showError and checked by mousePressed after each step; reset to true at
			 * the start of every press.
			 */
			boolean valid;

			/**
			 * Write position into hardwareBytes; in the 12-character path it counts hex
			 * characters, in the delimited path it counts octets.
			 */
			int byteIndex;
			byte[] hardwareBytes;

			/**
			 * Mark the input invalid and place up an error dialog.
			 */
			void showError(String errorMessage) {
				// Every error path goes through here, which is what stops mousePressed from going
				// on to later steps.
				valid = false;
				Object[] options = { resources.getLabel("cancel") };
				String msg = errorMessage;
				String title = resources.getTitle("errorWindow");
				JOptionPane.showOptionDialog(null, msg,
						title, JOptionPane.DEFAULT_OPTION,
						JOptionPane.WARNING_MESSAGE, null, options,
						resources.getLabel("cancel"));
			}

			/**
			 * Parse one octet of the hardware address from hex to a byte.
			 */
			byte parseHexByte(String octets) {
				int i = 0;
				try {
					// Radix 16: "1A" gives 26 and "FF" gives 255, which the cast at the return
					// turns into the byte -1.
					i = Integer.parseInt(octets, 16);
				}
				catch (NumberFormatException etoi) {
					// On failure the error is shown and 0 is returned, so callers must check valid
					// rather than the byte.
					showError(resources.getMessage("invalidHardware"));
				}
				return (byte) i;
			}

			/**
			 * Parse the hardware address, either as 12 hex chars or as six
			 * octets separated by one of ":.,-".
			 */
			byte[] parseHardware() {
				// Always six bytes, filled in order from the first octet.
				hardwareBytes = new byte[hardwareOctets];

				byteIndex = 0;

				// Exactly 12 characters means undelimited hex, as in "0011223344AA"; any other
				// length is tokenized.
				if (hardwareText.length() == hardwareHexLength) {
					String octets;
					for (int i = 0; i < hardwareHexLength; i += 2) {
						octets = new String(hardwareText.substring(i, i + 2));
						// byteIndex advances by 2 along with i, so byteIndex/2 maps hex pairs
						// starting at 0, 2, ..., 10 to bytes 0 to 5.
						hardwareBytes[byteIndex/2] = parseHexByte(octets);
						byteIndex+=2;
					}
				}
				else {
					// Any mix of the four delimiters splits the text, so "00:11-22.33,44:AA"
					// yields six tokens.
					StringTokenizer st = new StringTokenizer(hardwareText, ":.,-");
					// A wrong count returns an empty array right after the error, and valid stays
					// false, so no message is built.
					if (st.countTokens() != hardwareOctets) {
						showError(resources.getMessage(
								"invalidHardware"));
						return new byte[0];
					}
					else {
						String octets;
						while (st.hasMoreTokens()) {
							octets = new String(st.nextToken());
							hardwareBytes[byteIndex] = parseHexByte(octets);
							byteIndex++;
						}
						if (byteIndex != hardwareOctets) {
							showError(resources.getMessage(
									"invalidHardware"));
						}
					}
				}

				return hardwareBytes;
			}

			/**
			 * Verify that an address is given and can be resolved; shows the
			 * error message otherwise.
			 */
			void validateAddress(InetAddress address, String token, String errorMessage) {
				// An empty field fails before any lookup; otherwise InetAddress.getByName must
				// accept the text, which for a dotted quad needs no lookup and for a host name may
				// query DNS.
				if (token.length() == 0) {
					showError(errorMessage);
					return;
				}

				try {
					address = InetAddress.getByName(token);
				}
				catch (UnknownHostException e) {
					showError(errorMessage);
					return;
				}
			}

			public void mousePressed(MouseEvent e) {

				valid = true;

				String errorMessage = "";
				String defaultBroadcast = "255.255.255.255";
				// The fields are read once per press through the button's frame link.
				String replyText = parent.parent.replyIpField.getText();
				hardwareText = parent.parent.hardwareField.getText();
				ipText = parent.parent.ipField.getText();
				maskText = parent.parent.maskField.getText();
				gatewayText = parent.parent.gatewayField.getText();

				byte[] hardware = parseHardware();

				if (valid) {
					errorMessage = resources.getMessage(
							"invalidReply");
					validateAddress(replyIpAddress, replyText, errorMessage);
				}

				if (valid) {

					errorMessage = resources.getMessage(
							"invalidIP");
					validateAddress(ipAddress, ipText, errorMessage);

				}

				if (valid) {

					errorMessage = resources.getMessage(
							"invalidMask");
					validateAddress(maskAddress, maskText, errorMessage);

				}

				if (valid) {

					errorMessage = resources.getMessage(
							"invalidGateway");
					validateAddress(gatewayAddress, gatewayText, errorMessage);

				}

				if (valid) {
					DhcpMessage templateMsg;
					templateMsg = new DhcpMessage();

					System.out.println("Sending BOOTP reply to " + replyText);

					// The template is built first, then the MAC, your-address and option addresses
					// are set on it before sending.
					templateMsg.buildTemplate();

					try {
						templateMsg.setMacAddressBytes(hardware);
						templateMsg.setYourAddress(ipText);
						templateMsg.setOptionAddresses(maskText, gatewayText);
					}
					catch (java.net.UnknownHostException ehost) {
						// A resolve failure here is only printed; the send below still runs.
						System.out.println("Error: Could not resolve new addresses or mask");
					}

					try {
						templateMsg.send(replyText);
					}
					catch (IOException e5) {
						System.out.println("Error with BOOTP reply: " + e5);
						// A send failure is reported and the window stays open.
						showError("Error with BOOTP reply: " + e5);
						return;
					}

					// Reached only when send returned normally.
					parent.parent.closeWindow();
				}
			}
		}
	}

	/***************************************************************************/
	/**
	 * close the current window
	 */
	static class WindowCloseAdapter extends WindowAdapter {

		private final IpAssignFrame parent;

		WindowCloseAdapter(IpAssignFrame parent) {
			this.parent = parent;
		}

		public void windowClosing(WindowEvent e) {
			parent.setVisible(false);
			parent.dispose();
		}
	}
}
