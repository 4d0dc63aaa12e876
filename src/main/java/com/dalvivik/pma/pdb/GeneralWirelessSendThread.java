/*
 * Background worker that saves the general wireless values, opens a telnet configurator to the
 * printer, reads the wireless properties as an XML element and applies them, reporting the outcome
 * in a dialog. It shares state with the editor through the editor's fields: the generalSendAborted
 * flag, the connection, the message text and the send button. Whatever the outcome, it then clears
 * the flag and restores the send button and message field.
 */
package com.dalvivik.pma.pdb;

import com.dalvivik.pma.components.PrinterTelnetConfigurator;

import javax.swing.JOptionPane;

import org.jdom.Element;

class GeneralWirelessSendThread extends Thread
{
  private final IntEnumMenuEditor owner;

  GeneralWirelessSendThread( IntEnumMenuEditor aParent )
  {
    owner = aParent;
  }

  @Override
  public void run()
  {
    try
    {
      // The body runs at most once, because each pass ends by setting the flag. If the flag is
      // already set at start, nothing is sent and only the reset below runs.
      while( !owner.generalSendAborted )
      {
        owner.saveGeneralValues();

        // Create a telnet connection to the printer.
        owner.printerConnection = new PrinterTelnetConfigurator( owner.getPrinterIpAddress(), owner.printerProperties );

        Element results = owner.printerConnection.wirelessPropertiesToElement();

        // No error attribute means the request succeeded.
        if( results.getAttribute( "error" ) == null )
        {
          owner.dialogMessage = owner.printerConnection.applyWirelessSettings( results );

          // If no error occurred, inform the user and prompt to reboot.

          if( !owner.dialogMessage.equals( "No errors" ) )
          {
            // The configurator's static aborted flag chooses the aborted wording over the
            // telnet-error wording, which embeds the reply.
            if( PrinterTelnetConfigurator.aborted )
            {
              owner.dialogMessage = "Wireless property settings have been aborted.\nSome of the settings may already have been changed.\n Please send the wireless properties again\n to insure all the settings are correct.\n";
            }
            else
            {
              owner.dialogMessage = "Telnet error occurred while sending the new \n  wireless properties to the printer.\n\n " + owner.dialogMessage + "\n\nPlease send the properties again.";
            }

            JOptionPane.showMessageDialog( owner.dialog, owner.dialogMessage, owner.strings.getTitle( "sendWirelessPropsFailure" ), JOptionPane.ERROR_MESSAGE );
          }
          else
          {
            owner.dialogMessage = "In order for the new property values to take effect, the\nprinter must be rebooted.  This can be done by pressing\nthe 'Update' button below and waiting approximately 1\nminute to access the printer, while it is rebooting.\n";

            JOptionPane.showMessageDialog( owner.dialog, owner.dialogMessage, owner.strings.getTitle( "sendProperties" ), JOptionPane.INFORMATION_MESSAGE );
            // clear the password text fields
            owner.leapPasswordField.setText( "" );
            owner.leapConfirmField.setText( "" );

            // The update button is enabled only after a successful apply.
            owner.setButtonEnabled( "update", true );

          }
        }
        else
        {
          // An element that carries an error attribute is not applied; the attribute's value is
          // shown as the whole message.
          owner.dialogMessage = results.getAttributeValue( "error" );
          JOptionPane.showMessageDialog( owner.dialog, owner.dialogMessage, owner.strings.getTitle( "sendWirelessPropsFailure" ), JOptionPane.ERROR_MESSAGE );
        }
        owner.generalSendAborted = true;
      }
    }
    catch( Exception e )
    {
      owner.dialogMessage = "Telnet error occurred while sending the new \n  wireless properties to the printer.\n\n " + e + "\n\nPlease send the properties again.";
      JOptionPane.showMessageDialog( owner.dialog, owner.dialogMessage, owner.strings.getTitle( "sendWirelessPropsFailure" ), JOptionPane.ERROR_MESSAGE );
    }

    // This cleanup also runs when an exception ends the loop early, after the error is shown.
    owner.generalSendAborted = false;
    owner.sendGeneralButton.setText( owner.strings.getText( "send" ) );
    owner.sendGeneralButton.setBackground( owner.defaultButtonColor );
    owner.sendGeneralButton.setActionCommand( "send" );
    owner.generalMessageField.setText( "" );
    owner.generalMessageField.setText( owner.strings.getText( "sendMessage" ) );
    owner.mainTabs.repaint();

    return;
  }
}
