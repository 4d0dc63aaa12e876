/*
 * Sends Kerberos settings from a PrinterPropertiesPanel to its printer on a separate thread, using
 * the same one-pass loop guarded by kerberosSendDone. A fresh PrinterConfigurator builds the
 * Kerberos element. An element with an error attribute is reported without sending; otherwise
 * applyKerberos sends it, and the returned text decides success. Afterwards the flag is cleared,
 * the send and read buttons are reset, the password and confirm fields are emptied, and the status
 * label is chosen from the result text.
 */
package com.dalvivik.pma.printerdb;

import com.dalvivik.pma.components.PrinterConfigurator;

import java.awt.Cursor;

import javax.swing.JOptionPane;

import org.jdom.Element;

class KClosure2 extends Thread {

    private final PrinterPropertiesPanel panel;

    KClosure2(PrinterPropertiesPanel panel) {
        this.panel = panel;
    }

    public void run() {
        try {
            while (!panel.kerberosSendDone) {
                // build a Kerberos properties element using existing
                // properties and the current values for the Kerberos
                // fields in the card
                panel.configurator = new PrinterConfigurator(panel.getPrinterData(), panel.printerSettings);
                Element el = panel.configurator.buildKerberosElement();
                // if new Kerberos element is error free, send it to the
                // printer
                if (el.getAttribute("error") == null) {
                    panel.resultMessage = panel.configurator.applyKerberos(el);

                    // Only the exact text "No errors" counts as success. Otherwise the message
                    // depends on PrinterConfigurator.abortRequested, and the telnet wording embeds
                    // the returned text.
                    if (!panel.resultMessage.equals("No errors")) {
                        if (PrinterConfigurator.abortRequested)
                            panel.resultMessage = "Kerberos property settings have been aborted.\n"
                                    + "Some of the settings may already have been changed.\n"
                                    + " Please send the Kerberos properties again\n"
                                    + " to insure all the settings are correct.\n";
                        else
                            panel.resultMessage = "Telnet error occurred while sending the new \n"
                                    + "  Kerberos settings to the printer.\n"
                                    + "\n "
                                    + panel.resultMessage
                                    + "\n\n" + "Please send values again.";
                        JOptionPane.showMessageDialog(panel.dialogParent, panel.resultMessage,
                                panel.messages
                                        .getTitle("sendKerberosSettingsFailure"),
                                JOptionPane.ERROR_MESSAGE);
                    } else {
                        panel.resultMessage = "In order for the new property values to take effect, the\n"
                                + "printer must be rebooted.  This can be done by pressing\n"
                                + "the 'Update' button below and waiting approximately 1\n"
                                + "minute to access the printer, while it is rebooting.\n";
                        JOptionPane.showMessageDialog(panel.dialogParent,
                                panel.resultMessage, panel.messages
                                        .getTitle("sendProperties"),
                                JOptionPane.INFORMATION_MESSAGE);
                        panel.setButtonEnabled("update",true);
                    }
                } else {
                    panel.resultMessage = el.getAttributeValue("error");
                    JOptionPane.showMessageDialog(panel.dialogParent,
                            panel.resultMessage, panel.messages
                                    .getTitle("sendKerberosSettingsFailure"),
                            JOptionPane.ERROR_MESSAGE);
                }
                panel.kerberosSendDone = true;
                // The cursor is reset here and again in the catch, so it returns to default
                // whichever way the send ends.
                panel.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
            }
        } catch (Exception e) {
            // Exceptions are wrapped in a fixed lead-in plus the exception text and shown after
            // the cursor is restored.
            panel.resultMessage = "Error occurred while sending the new \n"
                    + "  Kerberos settings to the printer.\n"
                    + "\n " + e;
            panel.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
            JOptionPane.showMessageDialog(panel.dialogParent, panel.resultMessage,
                    panel.messages.getTitle("sendKerberosSettingsFailure"),
                    JOptionPane.ERROR_MESSAGE);
        }
        panel.kerberosSendDone = false;
        // change send button back to prior state
        panel.kerberosSendButton.setText(panel.messages.getString("send"));
        panel.kerberosSendButton.setBackground(panel.defaultButtonColor);
        panel.kerberosSendButton.setActionCommand("sendKbData");
        // The read button is re-enabled whatever the outcome.
        panel.kerberosReadButton.setEnabled(true);
        panel.kerberosStatusLabel.setText("");

        // readMessage is shown only when "new values" occurs after index 0 of resultMessage. None
        // of the fixed texts built here contain that phrase, so only text passed through from the
        // configurator, the error attribute or the exception can select it.
        if (panel.resultMessage.indexOf("new values") > 0)
            panel.kerberosStatusLabel.setText(panel.messages.getString("readMessage"));
        else
            panel.kerberosStatusLabel.setText(panel.messages.getString("sendMessage"));
        // The password and confirmation fields are cleared after every attempt, successful or not.
        panel.kerberosPasswordField.setText("");
        panel.kerberosConfirmField.setText("");

        panel.kerberosPanel.repaint();
    }
}
