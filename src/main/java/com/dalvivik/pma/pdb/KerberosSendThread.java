package com.dalvivik.pma.pdb;

import com.dalvivik.pma.components.PrinterTelnetConfigurator;

import javax.swing.JOptionPane;

import org.jdom.Element;

/**
 * Background worker that sends the Kerberos settings, mirroring GeneralWirelessSendThread but with its own flag,
 * button and message field.
 */
class KerberosSendThread extends Thread
{
  private final IntEnumMenuEditor owner;

  KerberosSendThread( IntEnumMenuEditor aParent )
  {
    owner = aParent;
  }

  @Override
  public void run()
  {
    try
    {
      // The body always sets kbSendAborted, so at most one send happens for each start of this
      // thread.
      while( !owner.kbSendAborted )
      {
        // Create a telnet connection to the printer.
        owner.printerConnection = new PrinterTelnetConfigurator( owner.getPrinterIpAddress(), owner.printerProperties );

        Element results = owner.printerConnection.kerberosPropertiesToElement();

        if( results.getAttribute( "error" ) == null )
        {
          owner.dialogMessage = owner.printerConnection.applyKerberosSettings( results );

          // If no error occurred, inform the user and prompt to reboot.

          if( !owner.dialogMessage.equals( "No errors" ) )
          {
            if( PrinterTelnetConfigurator.aborted )
            {
              owner.dialogMessage = "Kerberos property settings have been aborted.\nSome of the settings may already have been changed.\n Please send the Kerberos properties again\n to insure all the settings are correct.\n";
            }
            else
            {
              owner.dialogMessage = "Telnet error occurred while sending the new \n  Kerberos settings to the printer.\n\n " + owner.dialogMessage + "\n\nPlease send values again.";
            }
            JOptionPane.showMessageDialog( owner.dialog, owner.dialogMessage, owner.strings.getTitle( "sendKerberosSettingsFailure" ), JOptionPane.ERROR_MESSAGE );
          }
          else
          {
            owner.dialogMessage = "In order for the new property values to take effect, the\nprinter must be rebooted.  This can be done by pressing\nthe 'Update' button below and waiting approximately 1\nminute to access the printer, while it is rebooting.\n";
            JOptionPane.showMessageDialog( owner.dialog, owner.dialogMessage, owner.strings.getTitle( "sendProperties" ), JOptionPane.INFORMATION_MESSAGE );
            owner.setButtonEnabled( "update", true );
          }
        }
        else
        {
          owner.dialogMessage = results.getAttributeValue( "error" );
          JOptionPane.showMessageDialog( owner.dialog, owner.dialogMessage, owner.strings.getTitle( "sendKerberosSettingsFailure" ), JOptionPane.ERROR_MESSAGE );
        }
        // This stops the loop; the flag is reset to false below so later sends can run.
        owner.kbSendAborted = true;
      }
    }
    catch( Exception e )
    {
      owner.dialogMessage = "Telnet error occurred while sending the new \n  Kerberos settings to the printer.\n\n " + e + "\n\nPlease send values again.";
      JOptionPane.showMessageDialog( owner.dialog, owner.dialogMessage, owner.strings.getTitle( "sendKerberosSettingsFailure" ), JOptionPane.ERROR_MESSAGE );
    }

    // reset the button
    owner.kbSendAborted = false;
    // Resetting the button happens after the try block, so it also runs when an exception is
    // caught.
    owner.sendKbButton.setText( owner.strings.getText( "send" ) );
    owner.sendKbButton.setBackground( owner.defaultButtonColor );
    owner.sendKbButton.setActionCommand( "sendKbData" );
    owner.getKbValuesButton.setEnabled( true );
    owner.kbMessageField.setText( "" );

    // Show the read prompt when the last message mentions new values.
    if( owner.dialogMessage.indexOf( "new values" ) > 0 )
    {
      owner.kbMessageField.setText( owner.strings.getText( "readMessage" ) );
    }
    else
    {
      owner.kbMessageField.setText( owner.strings.getText( "sendMessage" ) );
    }
    // The password fields are cleared on every outcome, unlike GeneralWirelessSendThread, which clears them only on
    // success.
    owner.kbPasswordField.setText( "" );
    owner.kbConfirmPasswordField.setText( "" );
    owner.kbTabs.repaint();
    return;
  }
}
