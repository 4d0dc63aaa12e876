/*
 * Runs one send of the Kerberos settings to the printer on a background thread and reports the
 * outcome in a message box. It works like the wireless send but has no preparation step. The
 * dialog's kerberosSendDone flag guards the loop and is cleared at the end. The thread then
 * re-enables the read button, resets the send button and label, and clears the password fields.
 */
package com.dalvivik.pma.pdb;

import com.dalvivik.pma.components.TelnetSession;

import javax.swing.JOptionPane;

import org.jdom.Element;

class MClosure2 extends Thread {
    private final WirelessPropertiesDialog dialog;

    MClosure2(WirelessPropertiesDialog dialog) {
        this.dialog = dialog;
    }

    /**
     * The body ends by setting kerberosSendDone, so it runs at most once per start, and an
     * exception jumps straight to the catch. If the flag is true on entry, nothing is sent and
     * only the UI reset runs.
     */
    public void run() {
        try {
            while (!this.dialog.kerberosSendDone) {
                this.dialog.telnetSession = new TelnetSession(this.dialog.getTelnetTarget(), this.dialog.telnetSettings);
                Element document = this.dialog.telnetSession.sendKerberosSettings();
                // An "error" attribute on the returned element marks a failed send, and its value
                // becomes the entire message.
                if (document.getAttribute("error") == null) {
                    this.dialog.message = this.dialog.telnetSession.getKerberosResult(document);
                    // Only the exact text "No errors" is success: an information box (type 1) is
                    // shown and the dialog's "update" action runs. Every other result shows an
                    // error box (type 0).
                    if (this.dialog.message.equals("No errors")) {
                        this.dialog.message = "In order for the new property values to take effect, the\nprinter must be rebooted.  This can be done by pressing\nthe 'Update' button below and waiting approximately 1\nminute to access the printer, while it is rebooting.\n";
                        JOptionPane.showMessageDialog(this.dialog.dialogParent, this.dialog.message, this.dialog.resources.getTitle("sendProperties"), 1);
                        this.dialog.performAction("update", true);
                    } else {
                        // aborted is static on TelnetSession, so the check reads the class-wide
                        // state.
                        if (TelnetSession.aborted) {
                            this.dialog.message = "Kerberos property settings have been aborted.\nSome of the settings may already have been changed.\n Please send the Kerberos properties again\n to insure all the settings are correct.\n";
                        } else {
                            this.dialog.message = new StringBuffer().append("Telnet error occurred while sending the new \n  Kerberos settings to the printer.\n\n ").append(this.dialog.message).append("\n\nPlease send values again.").toString();
                        }
                        JOptionPane.showMessageDialog(this.dialog.dialogParent, this.dialog.message, this.dialog.resources.getTitle("sendKerberosSettingsFailure"), 0);
                    }
                } else {
                    this.dialog.message = document.getAttributeValue("error");
                    JOptionPane.showMessageDialog(this.dialog.dialogParent, this.dialog.message, this.dialog.resources.getTitle("sendKerberosSettingsFailure"), 0);
                }
                this.dialog.kerberosSendDone = true;
            }
        } catch (Exception e) {
            this.dialog.message = new StringBuffer().append("Telnet error occurred while sending the new \n  Kerberos settings to the printer.\n\n ").append(e.toString()).append("\n\nPlease send values again.").toString();
            JOptionPane.showMessageDialog(this.dialog.dialogParent, this.dialog.message, this.dialog.resources.getTitle("sendKerberosSettingsFailure"), 0);
        }
        // Runs on every outcome, so the next press sends again, using the "sendKbData" command,
        // and reading is allowed again.
        this.dialog.kerberosSendDone = false;
        this.dialog.kerberosSendButton.setText(this.dialog.resources.getText("send"));
        this.dialog.kerberosSendButton.setBackground(this.dialog.defaultButtonColor);
        this.dialog.kerberosSendButton.setActionCommand("sendKbData");
        this.dialog.kerberosReadButton.setEnabled(true);
        this.dialog.kerberosMessageLabel.setText("");
        // indexOf > 0 ignores a match at position 0. None of the fixed texts above contains "new
        // values", so the read prompt appears only when the session result, an "error" attribute
        // or an exception text supplies that phrase after the first character.
        if (this.dialog.message.indexOf("new values") > 0) {
            this.dialog.kerberosMessageLabel.setText(this.dialog.resources.getText("readMessage"));
        } else {
            this.dialog.kerberosMessageLabel.setText(this.dialog.resources.getText("sendMessage"));
        }
        // Unlike the wireless send, the password and confirm fields are cleared on every outcome,
        // not only on success.
        this.dialog.kerberosPasswordField.setText("");
        this.dialog.kerberosConfirmField.setText("");
        this.dialog.kerberosPanel.repaint();
    }
}
