/*
 * Sends the owning panel's Kerberos settings to the printer on a separate thread, reports the
 * outcome in a dialog and then resets the Kerberos controls. Each pass opens a new telnet session
 * and checks the returned element for an error attribute. The owner's kerberosSendDone flag limits
 * the loop to one pass and is cleared afterwards. Exceptions are reported to the user, the read
 * button is re-enabled and the password fields are emptied whatever the outcome.
 */
package com.dalvivik.pma.pdb;

import com.dalvivik.pma.components.PrinterTelnetSession;

import javax.swing.JOptionPane;

import org.jdom.Element;

class KClosure2 extends Thread {

  private final PrinterSettingsPanel owner;
  KClosure2(PrinterSettingsPanel owner) {
    this.owner = owner;
  }

 /**
          * Thread to handle sending Kerberos settings to the printer.
          */
        public void run() 
        {
            try {
	          // The body sets kerberosSendDone at its end, so the loop makes one pass. If the flag
	          // is already true on entry, nothing is sent.
	          while (!owner.kerberosSendDone) 
		  {
	            owner.telnetSession = new PrinterTelnetSession(owner.getPrinterAddress(), owner.sessionOptions);

                    Element jdomError;
	            jdomError = owner.telnetSession.sendKerberosSettings();
                    if (jdomError.getAttribute("error") == null) 
		    {
		      // The result text is read from the returned element. Anything other than exactly "No
		      // errors" is treated as a failure.
		      owner.statusMessage = owner.telnetSession.getKerberosResult(jdomError);
                      if (! owner.statusMessage.equals("No errors")) 
		      {
			// PrinterTelnetSession.aborted is a static flag. When it is set, the abort notice
			// replaces the result text instead of wrapping it.
			if (PrinterTelnetSession.aborted) {
                          owner.statusMessage = "Kerberos property settings have been aborted.\n"+
			  "Some of the settings may already have been changed.\n "+
			  "Please send the Kerberos properties again\n"+
			  " to insure all the settings are correct.\n";
			}
			else
			{
	                  owner.statusMessage = "Telnet error occurred while sending the new \n  "+
				"Kerberos settings to the printer.\n\n "+
				owner.statusMessage + "\n\nPlease send values again.";
			}
	                JOptionPane.showMessageDialog(owner.dialogParent, owner.statusMessage, 
		                                      owner.strings.getTitle("sendKerberosSettingsFailure"),
			          	                       JOptionPane.ERROR_MESSAGE);
           	      }

              else      // Kerberos send was successful
              {
        	         owner.statusMessage = "In order for the new property values to take effect, the\n"+
		              "printer must be rebooted.  This can be done by pressing\n"+
		              "the 'Update' button below and waiting approximately 1\n"+
		              "minute to access the printer, while it is rebooting.\n";

		          JOptionPane.showMessageDialog(owner.dialogParent, owner.statusMessage,
			                                owner.strings.getTitle("sendProperties"),
			                                JOptionPane.INFORMATION_MESSAGE);

                   // showMessageDialog blocks this thread until the notice is closed, so the
                   // update command runs only after the user dismisses it.
                   owner.performCommand("update", true);
              }
 
           }        // jdom error = null == no problems yet
        else {      // jdom error != null receiving error information
                      owner.statusMessage = jdomError.getAttributeValue("error");

      	              JOptionPane.showMessageDialog(owner.dialogParent, owner.statusMessage,
         		         	                  owner.strings.getTitle("sendKerberosSettingsFailure"), 
                                                  JOptionPane.ERROR_MESSAGE);
              }

            owner.kerberosSendDone = true;

        } // while not done sending
      } // try the xml stuff
        catch (Exception ex) {
          // Any exception, including one thrown while opening the session, skips setting
          // kerberosSendDone. Its text is folded into the message shown here.
          owner.statusMessage = "Error occurred while sending the new \n  "+
                "Kerberos settings to the printer.\n\n "+
                ex + "\n\nPlease send values again.";
          JOptionPane.showMessageDialog(owner.dialogParent, owner.statusMessage,
                                        owner.strings.getTitle("sendKerberosSettingsFailure"),
                                        JOptionPane.ERROR_MESSAGE);
      } 

      owner.kerberosSendDone = false;
      owner.kerberosSendButton.setText(owner.strings.getString("send"));
      owner.kerberosSendButton.setBackground(owner.sendButtonColor);
      // Returns the button to its idle text, colour and "sendKbData" command, and re-enables
      // reading.
      owner.kerberosSendButton.setActionCommand("sendKbData");
      owner.kerberosReadButton.setEnabled(true);
      owner.kerberosMessageLabel.setText("");

      // Because the test is indexOf > 0, a match at the very first character does not count. None
      // of the fixed messages built in this method contain "new values", so the read prompt
      // appears only when the session's result, its error attribute or the exception text carries
      // that phrase.
      if (owner.statusMessage.indexOf("new values") > 0) 
      {
        owner.kerberosMessageLabel.setText(owner.strings.getString("readMessage"));
      }
      else
      {
        owner.kerberosMessageLabel.setText(owner.strings.getString("sendMessage"));
      }
      // The password and confirmation fields are cleared on every outcome, not only on success.
      owner.kerberosPasswordField.setText("");
      owner.kerberosConfirmField.setText("");
      owner.kerberosPanel.repaint();

    }
  };
