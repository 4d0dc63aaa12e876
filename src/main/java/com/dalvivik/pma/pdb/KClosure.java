/*
 * Background thread that sends the panel's wireless settings to the printer over telnet and
 * reports the outcome in a dialog. It reads and writes PropertiesPanel fields directly: the
 * sending flag, sender, result, and the send button and labels. The loop body runs at most once,
 * because it ends by setting sending to true; if sending is already true when the thread starts,
 * nothing is sent. In every case, including a swallowed exception, the code after the loop resets
 * sending to false and restores the send button and message label.
 */
package com.dalvivik.pma.pdb;

import com.dalvivik.pma.components.TelnetSender;

import javax.swing.JOptionPane;

import org.jdom.Element;

class KClosure extends Thread {
   private final PropertiesPanel owner;

   KClosure(PropertiesPanel panel) {
      owner = panel;
   }

   public void run() {
      try {
         while (!owner.sending) {
            owner.resetState();

            owner.sender = new TelnetSender(owner.buildSettings(), owner.printerAddress);
            Element root = owner.sender.send();
            // An error attribute on the reply root means the send itself failed, and its value is
            // shown as it is.
            if (root.getAttribute("error") == null) {
               owner.result = owner.sender.parseResult(root);

               // Any parsed result other than exactly "No errors" counts as a failure;
               // TelnetSender.aborted decides between the abort text and the telnet error text.
               if (!owner.result.equals("No errors")) {
                  if (TelnetSender.aborted)
                     owner.result = "Wireless property settings have been aborted.\n"
                        + "Some of the settings may already have been changed.\n Please send"
                        + " the wireless properties again\n to insure all the settings" + " are correct.\n";
                  else
                     owner.result = "Telnet error occurred while sending the new \n  wireless"
                        + " properties to the printer.\n\n " +
                        owner.result + "\n\nPlease send the properties again.";
                  JOptionPane.showMessageDialog(owner.parentComponent, owner.result,
                     owner.strings.getTitle("sendWirelessPropsFailure"), JOptionPane.ERROR_MESSAGE);
               } else {
                  owner.result = "In order for the new property values to take effect, the\n"
                     + "printer must be rebooted.  This can be done by pressing\n"
                     + "the 'Update' button below and waiting approximately 1\n"
                     + "minute to access the printer, while it is rebooting.\n";
                  JOptionPane.showMessageDialog(owner.parentComponent, owner.result, owner.strings
                     .getTitle("sendProperties"), JOptionPane.INFORMATION_MESSAGE);
                  // The user and password fields are cleared and update is enabled only after a
                  // successful send.
                  owner.userField.setText("");
                  owner.passwordField.setText("");
                  owner.enableControls("update", true);
               }
            } else {
               owner.result = root.getAttributeValue("error");
               JOptionPane.showMessageDialog(owner.parentComponent, owner.result, owner.strings
                  .getTitle("sendWirelessPropsFailure"), JOptionPane.ERROR_MESSAGE);

            }
            owner.sending = true;
         }
      } catch (Exception e) {
      }

      // Runs after the loop or after an exception and puts the button back on its "send" command,
      // so the next press starts a new send.
      owner.sending = false;
      owner.sendButton.setText(owner.strings.getString("send"));
      owner.sendButton.setBackground(owner.sendButtonBackground);
      owner.sendButton.setActionCommand("send");
      owner.sendMessageLabel.setText("");
      owner.sendMessageLabel.setText(owner.strings.getString("sendMessage"));
      owner.wirelessPanel.repaint();
   }
}
