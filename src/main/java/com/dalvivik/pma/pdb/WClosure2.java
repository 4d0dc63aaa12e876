package com.dalvivik.pma.pdb;

import com.dalvivik.pma.components.PrinterConfig;

import javax.swing.JOptionPane;

import org.jdom.Element;

/**
 * Sends the Kerberos property.
 */
class WClosure2 extends Thread {

  /**
   * The {@link WirelessKerberosDialog WirelessKerberosDialog} that owns
   * this thread.
   */
  private final WirelessKerberosDialog owner;

  /**
   * Constructor.
   *
   * @param owner The {@link WirelessKerberosDialog WirelessKerberosDialog}
   * that owns this {@link WClosure2 WClosure2}.
   */
  WClosure2(WirelessKerberosDialog owner) {
    this.owner = owner;
  }

  /**
   * Sends the new Kerberos property info to the printer.
   */
  public void run() {
    try {
      while (!owner.stopKbRequested) {
        owner.telnetSender = new PrinterConfig(owner.getPrinterIp(),
            owner.printerProps);
        Element err = owner.telnetSender.toKerberosElement();
        if (err.getAttribute("error") == null) {
          owner.message = owner.telnetSender.applyKerberos(err);
          if (!owner.message.equals("No errors")) {

            // Display which part of the sending failed
            if (PrinterConfig.aborted) {
              owner.message = "Kerberos property settings have been " +
                  "aborted.\nSome of the settings may already have " +
                  "been changed.\n Please send the Kerberos properties again" +
                  "\n to insure " +
                  "all the settings are correct.\n";
            }// End if
            else {
              owner.message = "Telnet error occured while sending "+
                "the new \n  Kerberos settings to the printer.\n\n "+
                owner.message + "\n\nPlease send values again.";
            }// End else
            // Notify user of a sending failure
            JOptionPane.showMessageDialog(owner.dialog, owner.message,
                owner.messages.getTitle("sendKerberosSettingsFailure"),
                JOptionPane.ERROR_MESSAGE);
          }// Endif telnetSender.applyKerberos()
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
        }// Endif telnetSender.toKerberosElement()
        else { // toKerberosElement() reported an error
          owner.message = err.getAttributeValue("error");
          JOptionPane.showMessageDialog(owner.dialog, owner.message,
              owner.messages.getTitle("sendKerberosSettingsFailure"),
              JOptionPane.ERROR_MESSAGE);
        }//End else
        owner.stopKbRequested = true;
      }//End while
    }// End try
    catch (Exception ex) {
      owner.message = "Telnet error occured while sending "+
        "the new \n  Kerberos settings to the printer.\n\n "+
        ex + "\n\nPlease send values again.";
      JOptionPane.showMessageDialog(owner.dialog, owner.message,
          owner.messages.getTitle("sendKerberosSettingsFailure"),
          JOptionPane.ERROR_MESSAGE);
    }

    owner.stopKbRequested = false;
    owner.sendKerberosButton.setText(owner.messages.getLabel("send"));
    owner.sendKerberosButton.setBackground(owner.sendButtonColor);
    owner.sendKerberosButton.setActionCommand("sendKbData");
    owner.getKerberosButton.setEnabled(true);

    // Clear message area
    owner.kerberosMessageField.setText("");

    // Display proper default string for messages based on thread's execution.
    if (owner.message.indexOf("new values") > 0) {
      owner.kerberosMessageField.setText(owner.messages.getLabel("readMessage"));
    }
    else {
      owner.kerberosMessageField.setText(owner.messages.getLabel("sendMessage"));
    }

    // Clear contents of text fields
    owner.kerberosPasswordField.setText("");
    owner.confirmPasswordField.setText("");
    owner.kerberosTabs.repaint();

  }// End run()
}
