/*
 * Runs on a background thread to push Kerberos settings from a WirelessSettingsDialog to the
 * printer and report the result in message boxes. It works through the owner's fields:
 * kbSendStopped gates the loop, sender holds the config object for this send, and messageText
 * carries the result text that later picks the status label. Each pass ends by setting
 * kbSendStopped, which ends the loop, and afterwards the flag is cleared again so a later thread
 * can send. Success, a reported error and an exception each end in a dialog, then the send button
 * and fields are restored.
 */
package com.dalvivik.pma.printerdb;

import com.dalvivik.pma.components.PrinterSettingsNetworkConfig;

import javax.swing.JOptionPane;

import org.jdom.Element;

/**
 * Thread class used to send Kerberos properties.
 */
class KerberosSendThread extends Thread {
	/**
	 * Dialog whose fields this thread reads and updates; the thread keeps no state of its own.
	 */
	private final WirelessSettingsDialog owner;

	/**
	 * Create a new KerberosSendThread.
	 *
	 * @param owner the WirelessSettingsDialog
	 */
	KerberosSendThread(WirelessSettingsDialog owner) {
		this.owner = owner;
	}

	/**
	 * Run the thread.
	 */
	public void run() {
		// The try covers building and applying, so an exception becomes an error dialog instead of
		// skipping the button reset below.
		try {
			// If kbSendStopped is already true at start, nothing is sent, but the reset below
			// still runs and clears it.
			while (!owner.kbSendStopped) {
				// A fresh config object per send, built from the current printer id and props, and
				// stored on the owner rather than in a local.
				owner.sender = new PrinterSettingsNetworkConfig(owner.getPrinterId(), owner.props);
				Element element = owner.sender.buildKerberosElement();
				// An "error" attribute means the properties could not be assembled; then nothing
				// is applied and that attribute's text is shown instead.
				if (element.getAttribute("error") == null) {
					// apply Kerberos properties to printer
					owner.messageText = owner.sender.applyKerberosProperties(element);
					// Only the exact text "No errors" counts as success; any other returned text
					// is treated as a failure.
					if (!owner.messageText.equals("No errors")) {
						// aborted is a static flag on PrinterSettingsNetworkConfig; when set, a
						// partial-apply warning replaces the returned text.
						if (PrinterSettingsNetworkConfig.aborted) {
							owner.messageText = "Kerberos property settings have been aborted.\n"
												+ "Some of the settings may already have been changed.\n"
												+ " Please send the Kerberos properties again\n"
												+ " to insure all the settings are correct.\n";
						} else {
							owner.messageText = "Telnet error occurred while sending the new \n"
												+ "  Kerberos settings to the printer.\n\n "
												+ owner.messageText
												+ "\n\nPlease send values again.";
						}
						// display error message
						JOptionPane
								.showMessageDialog(
												owner.dialog,
												owner.messageText,
												owner.bundle
														.getString("sendKerberosSettingsFailure"),
												JOptionPane.ERROR_MESSAGE);
					} else {
						// display ok message
						owner.messageText = 
							"In order for the new property values to take effect, the\n"
							+ "printer must be rebooted.  This can be done by pressing\n"
							+ "the 'Update' button below and waiting approximately 1\n"
							+ "minute to access the printer, while it is rebooting.\n";
						// On success the user is told a reboot is needed, and the Update button is
						// enabled to do it.
						JOptionPane.showMessageDialog(
												owner.dialog,
												owner.messageText,
												owner.bundle.getString("sendProperties"),
												JOptionPane.INFORMATION_MESSAGE);
						owner.setButtonEnabled("update", true);
					}
				} else {
					owner.messageText = element.getAttributeValue("error");
					// display error message
					JOptionPane
							.showMessageDialog(
											owner.dialog,
											owner.messageText,
											owner.bundle
													.getString("sendKerberosSettingsFailure"),
											JOptionPane.ERROR_MESSAGE);
				}
				owner.kbSendStopped = true;
			}
		} catch (Exception e) {
			owner.messageText = "Telnet error occurred while sending the new \n"
								+ "  Kerberos settings to the printer.\n\n "
								+ e
								+ "\n\nPlease send values again.";
			JOptionPane.showMessageDialog(owner.dialog, owner.messageText,
										owner.bundle.getString("sendKerberosSettingsFailure"), JOptionPane.ERROR_MESSAGE);
		}
		// Reached also after a reported exception, so the buttons below are always
		// re-enabled.
		owner.kbSendStopped = false;
		// now enable/disable buttons so that properties can once again be sent
		owner.sendKbButton
				.setText(owner.bundle.getLabel("send"));
		owner.sendKbButton
				.setBackground(owner.sendButtonColor);
		owner.sendKbButton.setActionCommand("sendKbData");
		owner.getKbValuesButton.setEnabled(true);
		owner.kbStatusField.setText("");
		// Shows readMessage only when "new values" occurs after the first character of
		// messageText; otherwise sendMessage.
		if (owner.messageText.indexOf("new values") > 0) {
			owner.kbStatusField.setText(owner.bundle
					.getLabel("readMessage"));
		} else {
			owner.kbStatusField.setText(owner.bundle
					.getLabel("sendMessage"));
		}
		// Password and confirm fields are cleared after every attempt, whether it succeeded or
		// not.
		owner.kbPasswordField.setText("");
		owner.kbConfirmField.setText("");
		owner.subTabs.repaint();
	}

}
