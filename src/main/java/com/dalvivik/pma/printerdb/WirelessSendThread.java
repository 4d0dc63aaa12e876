package com.dalvivik.pma.printerdb;

import com.dalvivik.pma.components.PrinterSettingsNetworkConfig;

import javax.swing.JOptionPane;

import org.jdom.Element;

/**
 * Thread class used to send wireless properties.
 */
class WirelessSendThread extends Thread {
	
	private final WirelessSettingsDialog owner;
	
	/**
	 * Create a new WirelessSendThread.
	 *
	 * @param owner the WirelessSettingsDialog
	 */
	WirelessSendThread(WirelessSettingsDialog owner) {
		this.owner = owner;
	}

	/**
	 * Run the thread.
	 */
	public void run() {
		try {
			// The loop body runs at most once, because it always sets sendStopped at its end; a
			// stop requested before the thread starts skips sending entirely.
			while (!owner.sendStopped) {
				// get values from the fields on the dialog.
				owner.collectGeneralFields();
				
				// A fresh PrinterNetworkConfig is built per send so it picks up the props just
				// collected from the dialog fields.
				owner.sender = new PrinterSettingsNetworkConfig(owner.getPrinterId(), owner.props);
				Element element = owner.sender.buildWirelessElement();
				// An "error" attribute means the element could not be built from the props, so
				// nothing is sent to the printer.
				if (element.getAttribute("error") == null) {
					// apply wireless properties to printer
					owner.messageText = owner.sender.applyWirelessProperties(element);
					// Only the exact text "No errors" counts as success; any other returned text
					// is treated as a failure message.
					if (!owner.messageText.equals("No errors")) {

						// The aborted flag is static on PrinterNetworkConfig, so it reflects the
						// most recent send by any instance.
						if (PrinterSettingsNetworkConfig.aborted) {
							owner.messageText = "Wireless property settings have been aborted.\n"
												+ "Some of the settings may already have been changed.\n"
												+ " Please send the wireless properties again\n"
												+ " to insure all the settings are correct.\n";
						} else {
							owner.messageText = "Telnet error occurred while sending the new \n"
												+ "  wireless properties to the printer.\n\n "
												+ owner.messageText
												+ "\n\nPlease send the properties again.";
						}
						// display error message
						JOptionPane.showMessageDialog(
													owner.dialog,
													owner.messageText,
													owner.bundle
															.getString("sendWirelessPropsFailure"),
													JOptionPane.ERROR_MESSAGE);
					} else {
						// display ok message
						owner.messageText = "In order for the new property values to take effect, the\n"
											+ "printer must be rebooted.  This can be done by pressing\n"
											+ "the 'Update' button below and waiting approximately 1\n"
											+ "minute to access the printer, while it is rebooting.\n";
						JOptionPane
								.showMessageDialog(
												owner.dialog,
												owner.messageText,
												owner.bundle
														.getString("sendProperties"),
												JOptionPane.INFORMATION_MESSAGE);
						// clear password fields
						owner.leapPasswordField.setText("");
						// Password fields are cleared only after a successful send, so a failed
						// send keeps them for retrying.
						owner.leapConfirmField.setText("");
						owner.setButtonEnabled("update", true);
					}
				} else {
					owner.messageText = element
							.getAttributeValue("error");
					// display error message
					JOptionPane
							.showMessageDialog(
											owner.dialog,
											owner.messageText,
											owner.bundle
													.getString("sendWirelessPropsFailure"),
											JOptionPane.ERROR_MESSAGE);
				}
				owner.sendStopped = true;
			}
		} catch (Exception e) {
			owner.messageText = "Telnet error occurred while sending the new \n"
								+ "  wireless properties to the printer.\n\n "
								+ e
								+ "\n\nPlease send the properties again.";
			JOptionPane.showMessageDialog(owner.dialog, owner.messageText,
										owner.bundle.getString("sendWirelessPropsFailure"), JOptionPane.ERROR_MESSAGE);
		}
		// An exception is reported above, and the reset below also runs after a failure, always re-arming
		// the send button.
		owner.sendStopped = false;
		// now enable/disable buttons so that properties can once again be sent
		owner.sendGeneralButton
				.setText(owner.bundle.getLabel("send"));
		owner.sendGeneralButton
				.setBackground(owner.sendButtonColor);
		// Restoring the "send" command lets the next click start a new send instead of a stop.
		owner.sendGeneralButton.setActionCommand("send");
		owner.sendStatusField.setText("");
		owner.sendStatusField.setText(owner.bundle
				.getLabel("sendMessage"));
		owner.mainTabs.repaint();
	}

}
