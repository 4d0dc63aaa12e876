/*
 * Background thread that sends the panel's Kerberos settings to the printer over telnet, shows the
 * outcome in a dialog and then restores the Kerberos controls. It follows the same steps as the
 * wireless sender thread but uses the sendingKerberos flag, does not call resetState, and clears
 * the two Kerberos fields on every run, not only on success. The loop body runs at most once
 * because it ends by setting sendingKerberos to true. Exceptions are swallowed, so the reset after
 * the loop always runs.
 */
package com.dalvivik.pma.pdb;

import com.dalvivik.pma.components.TelnetSender;

import javax.swing.JOptionPane;

import org.jdom.Element;

class KClosure2 extends Thread {
   private final PropertiesPanel owner;

   KClosure2(PropertiesPanel panel) {
      owner = panel;
   }

   public void run() {
      try {

         while (!owner.sendingKerberos) {
            owner.sender = new TelnetSender(owner.buildSettings(), owner.printerAddress);
            Element root = owner.sender.sendKerberos();
            if (root.getAttribute("error") == null) {
               owner.result = owner.sender.parseKerberosResult(root);
               // Any parsed result other than exactly "No errors" is a failure;
               // TelnetSender.aborted picks which failure text is shown.
               if (!owner.result.equals("No errors")) {
                  if (TelnetSender.aborted)
                     owner.result = "Kerberos property settings have been aborted.\n"
                        + "Some of the settings may already have been changed.\n Please send"
                        + " the Kerberos properties again\n to insure all the settings" + " are correct.\n";
                  else
                     owner.result = "Telnet error occurred while sending the new \n  Kerberos"
                        + " settings to the printer.\n\n " +
                        owner.result + "\n\nPlease send values again.";
                  JOptionPane.showMessageDialog(owner.parentComponent, owner.result, owner.strings
                     .getTitle("sendKerberosSettingsFailure"), JOptionPane.ERROR_MESSAGE);
               } else {
                  owner.result = "In order for the new property values to take effect, the\n"
                     + "printer must be rebooted.  This can be done by pressing\n"
                     + "the 'Update' button below and waiting approximately 1\n"
                     + "minute to access the printer, while it is rebooting.\n";
                  JOptionPane.showMessageDialog(owner.parentComponent, owner.result, owner.strings
                     .getTitle("sendProperties"), JOptionPane.INFORMATION_MESSAGE);
                  owner.enableControls("update", true);
               }
            } else {
               owner.result = root.getAttributeValue("error");
               JOptionPane.showMessageDialog(owner.parentComponent, owner.result, owner.strings
                  .getTitle("sendKerberosSettingsFailure"), JOptionPane.ERROR_MESSAGE);
            }

            owner.sendingKerberos = true;
         }
      } catch (Exception e) {
      }

      // Clearing the flag and restoring the "sendKbData" command lets the next press of the button
      // start a new send.
      owner.sendingKerberos = false;
      owner.sendKbButton.setText(owner.strings.getString("send"));
      owner.sendKbButton.setBackground(owner.sendButtonBackground);
      owner.sendKbButton.setActionCommand("sendKbData");
      // The read button is enabled again here whatever the outcome.
      owner.readKbButton.setEnabled(true);
      owner.kbMessageLabel.setText("");

      // The read message is chosen only when "new values" occurs after the first character of
      // result; a match at position 0 or no match shows the send message.
      if (owner.result.indexOf("new values") > 0)
         owner.kbMessageLabel.setText(owner.strings.getString("readMessage"));
      else
         owner.kbMessageLabel.setText(owner.strings.getString("sendMessage"));

      owner.kbField1.setText("");
      owner.kbField2.setText("");
      owner.kerberosPanel.repaint();
   }
}
