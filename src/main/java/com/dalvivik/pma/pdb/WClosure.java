package com.dalvivik.pma.pdb;

import com.dalvivik.pma.components.PrinterConfig;

import javax.swing.JOptionPane;

import org.jdom.Element;

/**
 * Sends all wireless printer properties that need to be changed.
 */
class WClosure extends Thread {

  /**
   * The {@link WirelessKerberosDialog WirelessKerberosDialog} that owns
   * this thread.
   */
  private final WirelessKerberosDialog owner;

  /**
   * Constructor.
   *
   * @param owner The {@link WirelessKerberosDialog WirelessKerberosDialog}
   * that owns this {@link WClosure WClosure}.
   */
  WClosure(WirelessKerberosDialog owner) {
    this.owner = owner;
  }

  /**
   * Sends the new wireless properties to the printer.
   */
  public void run() {
    try {
      while (!owner.stopRequested) {
        owner.collectProperties();
        owner.telnetSender = new PrinterConfig(
            owner.getPrinterIp(), owner.printerProps);
        Element err = owner.telnetSender.toElement();
        if (err.getAttribute("error") == null) {
          owner.message = owner.telnetSender.applyWireless(err);
          if (!owner.message.equals("No errors")) {

            // Display which part of the sending failed
            if (PrinterConfig.aborted) {
              owner.message = "Wireless property settings have been aborted.\n" +
                  "Some of the settings may already have been changed.\n " +
                  "Please send the wireless properties again\n to insure " +
                  "all the settings are correct.\n";
            }// End if
            else {
              owner.message = "Telnet error occured while sending "+
                "the new \n  wireless properties to the printer.\n\n "+
                owner.message + "\n\nPlease send the properties again.";
            }// End else
            // Notify user of a sending failure
            JOptionPane.showMessageDialog(owner.dialog,owner.message,
                owner.messages.getTitle("sendWirelessPropsFailure"),
                JOptionPane.ERROR_MESSAGE);
          }// Endif telnetSender.applyWireless()
          else { // All properties were applied successfully
            owner.message = "In order for the new property values to " +
                "take effect, the\nprinter must be rebooted.  This can be " +
                "done by pressing\nthe 'Update' button below and waiting " +
                "approximately 1\nminute to access the printer, while it is" +
                " rebooting.\n";
            // Notify user of all property settings being sent
            JOptionPane.showMessageDialog(owner.dialog, owner.message,
                owner.messages.getTitle("sendProperties"),
                JOptionPane.INFORMATION_MESSAGE);
            owner.setButtonEnabled("update", true);
          }
        }// Endif telnetSender.toElement()
        else { // toElement() reported an error
          owner.message = err.getAttributeValue("error");
          JOptionPane.showMessageDialog(owner.dialog, owner.message,
              owner.messages.getTitle("sendWirelessPropsFailure"),
              JOptionPane.ERROR_MESSAGE);
        } // End else
        owner.stopRequested = true;
      } // End while
    } catch (Exception ex) {
      owner.message = "Error occured while sending the new \n  wireless " +
          "properties to the printer.\n\n " + ex +
          "\n\nPlease send the properties again.";
      JOptionPane.showMessageDialog(owner.dialog, owner.message,
          owner.messages.getTitle("sendWirelessPropsFailure"),
          JOptionPane.ERROR_MESSAGE);
    }

    owner.stopRequested = false;
    owner.sendGeneralButton.setText(owner.messages.getLabel("send"));
    owner.sendGeneralButton.setBackground(owner.sendButtonColor);
    owner.sendGeneralButton.setActionCommand("send");

    // Clear message area
    owner.messageField.setText("");
    owner.messageField.setText(owner.messages.getLabel("sendMessage"));
    owner.tabs.repaint();
  }

}
