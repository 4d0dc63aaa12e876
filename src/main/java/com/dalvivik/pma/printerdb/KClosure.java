/*
 * Sends the wireless settings from a PrinterPropertiesPanel to its printer on a separate thread
 * and reports the outcome in dialogs. A fresh PrinterConfigurator builds a wireless element from
 * the panel's data. An element with an error attribute is reported without sending; otherwise it
 * is applied along with the operator's password state. The loop body runs at most once per start
 * because it sets wirelessSendDone at its end. The flag is cleared again afterwards, and the send
 * button, status label and cursor are restored every time, so another send can follow.
 */
package com.dalvivik.pma.printerdb;

import com.dalvivik.pma.components.PasswordState;
import com.dalvivik.pma.components.PrinterConfigurator;

import java.awt.Cursor;

import javax.swing.JOptionPane;

import org.jdom.Element;

class KClosure extends Thread {

    private final PrinterPropertiesPanel panel;

    KClosure(PrinterPropertiesPanel panel) {
        this.panel = panel;
    }

    public void run() {
        // Stays false when the settings carry no PasswordState, so false is then passed to
        // applyWirelessSettings.
        boolean pw = false;

        try {
            while (!panel.wirelessSendDone) {
                panel.prepareWirelessSend();
                // build a wireless properties element from the existing
                // properties and the current values of the wireless fields
                panel.configurator = new PrinterConfigurator(panel.getPrinterData(), panel.printerSettings);
                Element el = panel.configurator.buildWirelessElement();
                // if new wireless element is error free, send it to the
                // printer
                if (el.getAttribute("error") == null) {
                    // check if password has been set by operator.
                    PasswordState pwSecurity = panel.printerSettings
                            .getPasswordState();
                    if (pwSecurity != null) {
                        pw = pwSecurity.isPasswordSet();
                    }
                    panel.resultMessage = panel.configurator.applyWirelessSettings(el,
                            pw);

                    // Success is recognised only by the exact text "No errors"; any other result
                    // is a failure. It is worded as an abort when
                    // PrinterConfigurator.abortRequested is set, and otherwise as a telnet error
                    // that quotes the returned text.
                    if (!panel.resultMessage.equals("No errors")) {
                        if (PrinterConfigurator.abortRequested)
                            panel.resultMessage = "Wireless property settings have been aborted.\n"
                                    + "Some of the settings may already have been changed.\n"
                                    + " Please send the wireless properties again\n"
                                    + " to insure all the settings are correct.\n";
                        else
                            panel.resultMessage = "Telnet error occurred while sending the new \n"
                                    + "  wireless properties to the printer.\n"
                                    + "\n "
                                    + panel.resultMessage
                                    + "\n\n"
                                    + "Please send the properties again.";

                        JOptionPane.showMessageDialog(panel.dialogParent, panel.resultMessage,
                                panel.messages
                                        .getTitle("sendWirelessPropsFailure"),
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

                        // The WEP key fields are emptied only after a successful send; on failure
                        // they keep what was typed.
                        panel.wepKey1Field.setText("");
                        panel.wepKey2Field.setText("");
                        panel.wepKey3Field.setText("");
                        panel.wepKey4Field.setText("");
                        panel.setButtonEnabled("update",true);
                    }
                } else {
                    panel.resultMessage = el.getAttributeValue("error");
                    JOptionPane.showMessageDialog(panel.dialogParent,
                            panel.resultMessage, panel.messages
                                    .getTitle("sendWirelessPropsFailure"),
                            JOptionPane.ERROR_MESSAGE);
                }
                // Ends the loop after one pass; an exception leaves the loop through the catch
                // instead.
                panel.wirelessSendDone = true;
            }
        } catch (Exception e) {
            // Any exception, including one from building or applying the element, is shown as its
            // toString text.
            panel.resultMessage = e.toString();
            JOptionPane.showMessageDialog(panel.dialogParent,
                    panel.resultMessage, panel.messages
                            .getTitle("sendWirelessPropsFailure"),
                    JOptionPane.ERROR_MESSAGE);
        }
        // Runs after success, failure or exception. It puts the flag back to false so the next
        // thread starting this loop sends again, and resets the button's text, colour and action
        // command to "send".
        panel.wirelessSendDone = false;
        // change send button back to prior state
        panel.wirelessSendButton.setText(panel.messages.getString("send"));
        panel.wirelessSendButton.setBackground(panel.defaultButtonColor);
        panel.wirelessSendButton.setActionCommand("send");
        panel.wirelessStatusLabel.setText("");

        panel.wirelessStatusLabel.setText(panel.messages.getString("sendMessage"));
        panel.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        panel.wirelessPanel.repaint();
    }
}
