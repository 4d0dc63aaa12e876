/*
 * A background thread that sends wireless settings from a WirelessConfigDialog to a printer and
 * then resets that dialog's controls. It builds the settings, opens a PrinterConfigurator on the
 * dialog's IP address, turns the settings into an element and sends it, and shows a message box
 * for the result. It shares state with the dialog through its telnetRunning, telnetSession and
 * statusMessage fields.
 */
package com.dalvivik.pma.pdb;

import com.dalvivik.pma.components.PrinterConfigurator;
import com.dalvivik.pma.components.WirelessPrinterProperties;

import javax.swing.JOptionPane;

import org.jdom.Element;

class WirelessSendThread extends Thread {

	private final WirelessConfigDialog dialog;

	WirelessSendThread(WirelessConfigDialog dialog) {
		this.dialog = dialog;
	}

	public void run() {
		String propTypes = "";

		try {
			// The body runs at most once, because telnetRunning is set true at its end. If the
			// flag is already true when the thread starts, nothing is sent.
			while (!dialog.telnetRunning) {
				WirelessPrinterProperties wirelessSettings = dialog
						.buildWirelessSettings();

				dialog.telnetSession = new PrinterConfigurator(dialog.getIpAddress());
				Element propertiesElement = dialog.telnetSession
						.buildWirelessElement(wirelessSettings);
				// An "error" attribute on the built element means the settings could not be turned
				// into properties. Its text is shown, and nothing is sent.
				if (propertiesElement.getAttribute("error") == null) {
					propTypes = dialog.telnetSession
							.sendWirelessProperties(propertiesElement);
					// Any reply other than exactly "No errors" counts as a failure, and isAborted
					// decides whether the abort text or the general telnet text is shown.
					if (!propTypes.equals("No errors")) {
						if (dialog.telnetSession.isAborted()) {
							dialog.statusMessage = "User aborted wireless parameter settings.\n"
								+ "Some of the settings may have"
								+ " been changed.\n Please update your wireless settings again \n"
								+ " to insure the correct settings. \n";
						} else {
							dialog.statusMessage = "Telnet error occured while sending the"
								+ " properties \n  to the printer. Please send properties again.";
						}
						JOptionPane.showMessageDialog(
								dialog.ownerDialog,
								dialog.statusMessage,
								dialog.bundle
								.getTitle("sendWirelessPropsFailure"),
								JOptionPane.ERROR_MESSAGE);
					} else {
						dialog.statusMessage = "In order for the new property values \n"
							+ "to take effect, the printer must be rebooted.";
						JOptionPane.showMessageDialog(
								dialog.ownerDialog,
								dialog.statusMessage,
								dialog.bundle.getTitle("rebootPrinter"),
								JOptionPane.INFORMATION_MESSAGE);
					}
				} else {
					dialog.statusMessage = propertiesElement
					.getAttributeValue("error");
					JOptionPane.showMessageDialog(dialog.ownerDialog,
							dialog.statusMessage, dialog.bundle
							.getTitle("sendWirelessPropsFailure"),
							JOptionPane.ERROR_MESSAGE);
				}
				dialog.telnetRunning = true;
			}
		} catch (Exception t) {
			dialog.statusMessage = "Telnet error occured while sending the"
				+ " properties \n  to the printer. Please send properties again.";
			JOptionPane.showMessageDialog(dialog.ownerDialog,
					dialog.statusMessage, dialog.bundle
					.getTitle("sendWirelessPropsFailure"),
					JOptionPane.ERROR_MESSAGE);
		}
		// Reached after success, failure or an exception, so the flag, the update button and the
		// message field are always restored.
		dialog.telnetRunning = false;
		dialog.updateButton.setText(dialog.bundle.getString("update"));
		dialog.updateButton.setBackground(dialog.defaultButtonColor);
		dialog.updateButton.setActionCommand("update");
		dialog.messageField.setText("");
		dialog.messageField.setText(dialog.bundle
				.getString("updateMessage"));
		dialog.mainTabs.repaint();
	}
}
