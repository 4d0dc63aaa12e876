/*
 * Runs one send of the wireless settings to the printer on a background thread and shows the
 * result in a message box. Each send uses a new TelnetSession, which is stored on the owning
 * dialog. The dialog's wirelessSendDone flag guards the loop. When the send ends, the thread puts
 * the send button and message label back to their idle state.
 */
package com.dalvivik.pma.pdb;

import com.dalvivik.pma.components.TelnetSession;

import javax.swing.JOptionPane;

import org.jdom.Element;

class MClosure extends Thread {
    private final WirelessPropertiesDialog dialog;

    MClosure(WirelessPropertiesDialog dialog) {
        this.dialog = dialog;
    }

    /**
     * The loop body always ends by setting wirelessSendDone, so it runs at most once per start. An
     * exception leaves the loop early and lands in the catch. If the flag is already true on
     * entry, nothing is sent and only the idle state is restored.
     */
    public void run() {
        try {
            while (!this.dialog.wirelessSendDone) {
                this.dialog.prepareWirelessSend();
                this.dialog.telnetSession = new TelnetSession(this.dialog.getTelnetTarget(), this.dialog.telnetSettings);
                Element document = this.dialog.telnetSession.sendWirelessProperties();
                // An "error" attribute on the returned element means the send itself failed, and
                // its value is shown as the whole message.
                if (document.getAttribute("error") == null) {
                    this.dialog.message = this.dialog.telnetSession.getWirelessResult(document);
                    // Only the exact result text "No errors" counts as success. Success shows an
                    // information box (type 1), clears both key fields and runs the dialog's
                    // "update" action. Any other result is shown as an error box (type 0).
                    if (this.dialog.message.equals("No errors")) {
                        this.dialog.message = "In order for the new property values to take effect, the\nprinter must be rebooted.  This can be done by pressing\nthe 'Update' button below and waiting approximately 1\nminute to access the printer, while it is rebooting.\n";
                        JOptionPane.showMessageDialog(this.dialog.dialogParent, this.dialog.message, this.dialog.resources.getTitle("sendProperties"), 1);
                        this.dialog.wirelessKeyField.setText("");
                        this.dialog.wirelessKeyConfirmField.setText("");
                        this.dialog.performAction("update", true);
                    } else {
                        // aborted is a static flag on TelnetSession, so it is read from the class
                        // and not from this session.
                        if (TelnetSession.aborted) {
                            this.dialog.message = "Wireless property settings have been aborted.\nSome of the settings may already have been changed.\n Please send the wireless properties again\n to insure all the settings are correct.\n";
                        } else {
                            this.dialog.message = new StringBuffer().append("Telnet error occurred while sending the new \n  wireless properties to the printer.\n\n ").append(this.dialog.message).append("\n\nPlease send the properties again.").toString();
                        }
                        JOptionPane.showMessageDialog(this.dialog.dialogParent, this.dialog.message, this.dialog.resources.getTitle("sendWirelessPropsFailure"), 0);
                    }
                } else {
                    this.dialog.message = document.getAttributeValue("error");
                    JOptionPane.showMessageDialog(this.dialog.dialogParent, this.dialog.message, this.dialog.resources.getTitle("sendWirelessPropsFailure"), 0);
                }
                this.dialog.wirelessSendDone = true;
            }
        } catch (Exception e) {
            this.dialog.message = new StringBuffer().append("Telnet error occurred while sending the new \n  wireless properties to the printer.\n\n ").append(String.valueOf(e)).append("\n\nPlease send the properties again.").toString();
            JOptionPane.showMessageDialog(this.dialog.dialogParent, this.dialog.message, this.dialog.resources.getTitle("sendWirelessPropsFailure"), 0);
        }
        // This reset runs after success, failure or an exception, so the flag is false again and
        // the button's action command is back to "send" for the next press.
        this.dialog.wirelessSendDone = false;
        this.dialog.wirelessSendButton.setText(this.dialog.resources.getText("send"));
        this.dialog.wirelessSendButton.setBackground(this.dialog.defaultButtonColor);
        this.dialog.wirelessSendButton.setActionCommand("send");
        this.dialog.wirelessMessageLabel.setText("");
        this.dialog.wirelessMessageLabel.setText(this.dialog.resources.getText("sendMessage"));
        this.dialog.wirelessPanel.repaint();
    }
}
