/*
 * Sends the owning panel's wireless properties to the printer on its own thread, then restores the
 * panel's send controls. run prepares the send, opens a new telnet session to the printer address,
 * sends the properties and shows either an error or a reboot notice based on the returned element.
 * The owner's wirelessSendDone flag guards the loop and is cleared again at the end, so a later
 * send can start.
 */
package com.dalvivik.pma.pdb;

import com.dalvivik.pma.components.PrinterTelnetSession;

import javax.swing.JOptionPane;

import org.jdom.Element;

class KClosure extends Thread {

  private final PrinterSettingsPanel owner;
  KClosure(PrinterSettingsPanel owner) {
    this.owner = owner;
  }

  /** Send the wireless properties to the printer and report the result */
  public void run() {
  try {
    // The body sets wirelessSendDone at its end, so the loop makes one pass. If the flag is
    // already true when run starts, nothing is sent and only the controls below are reset.
    while (!owner.wirelessSendDone) {
      owner.prepareWirelessSend();

       owner.telnetSession = new PrinterTelnetSession(owner.getPrinterAddress(),
                            owner.sessionOptions);

      Element jdomError2;
       jdomError2 = owner.telnetSession.sendWirelessProperties();
       // If the element has no error attribute, the send went through and the result text is read
       // from it. Otherwise the attribute's value is the message shown.
       if (jdomError2.getAttribute("error") == null) {
        owner.statusMessage = owner.telnetSession.
            getWirelessResult(jdomError2);
        if (!owner.statusMessage.equals("No errors")) {
           // The static aborted flag on the session class separates an abort from other telnet
           // errors. On abort, the notice replaces the result text instead of wrapping it.
           if (PrinterTelnetSession.aborted) {
            owner.statusMessage = "Wireless property settings have been aborted.\n" +
                "Some of the settings may already have been changed.\n " +
                "Please send the wireless properties again\n" +
                " to insure all the settings are correct.\n";
          }
          else {
            owner.statusMessage = "Telnet error occurred while sending the new \n  " +
                "wireless properties to the printer.\n\n " +
                owner.statusMessage + "\n\nPlease send the properties again.";
          }
          JOptionPane.showMessageDialog(owner.dialogParent, owner.statusMessage,
                                        owner.strings.getTitle(
                                    "sendWirelessPropsFailure"),
                                        JOptionPane.ERROR_MESSAGE);
        }
        else {
          owner.statusMessage =
              "In order for the new property values to take effect, the\n" +
              "printer must be rebooted.  This can be done by pressing\n" +
              "the 'Update' button below and waiting approximately 1\n" +
              "minute to access the printer, while it is rebooting.\n";
          JOptionPane.showMessageDialog(owner.dialogParent, owner.statusMessage,
                                        owner.strings.getTitle("sendProperties"),
                                        JOptionPane.INFORMATION_MESSAGE);

          // The key and its confirmation are cleared only after a successful send.
          owner.wirelessKeyField.setText("");
          owner.wirelessKeyConfirmField.setText("");
          owner.performCommand("update", true);
         }
      }
      else {
        owner.statusMessage = jdomError2.getAttributeValue("error");
        JOptionPane.showMessageDialog(owner.dialogParent, owner.statusMessage,
                                      owner.strings.getTitle(
                                  "sendWirelessPropsFailure"), JOptionPane.ERROR_MESSAGE);
      }
    owner.wirelessSendDone = true;
    }
  }
  catch (Exception ex) {
     //ignored; the send controls are reset below
  }
  // This point is reached after success, failure or a swallowed exception. The flag goes back to
  // false and the button gets back its "send" label, colour and action command.
  owner.wirelessSendDone = false;
  owner.wirelessSendButton.setText(owner.strings.getString("send"));
  owner.wirelessSendButton.setBackground(owner.sendButtonColor);
  owner.wirelessSendButton.setActionCommand("send");

  owner.wirelessMessageLabel.setText("");
  owner.wirelessMessageLabel.setText(owner.strings.getString("sendMessage"));

  owner.wirelessPanel.repaint();
}

}
