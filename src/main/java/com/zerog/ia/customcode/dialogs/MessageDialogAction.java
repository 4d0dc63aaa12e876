/*
 * During install, optionally shows a message dialog and records the chosen button, then writes
 * install details to the installer log and an install.txt report under the install directory.
 * During uninstall it reads those details back from the log, derives an eight-character uninstall
 * code from the stored key and the current time, writes it to uninstall.txt and shows it in a
 * dialog. Both halves share the log as a stream, so uninstall must read fields in the order
 * install wrote them.
 */
package com.zerog.ia.customcode.dialogs;

import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Date;

public class MessageDialogAction extends CustomCodeAction {
    
  private static final String INSTALL_MESSAGE = "Showing message";
  private static final String UNINSTALL_MESSAGE = "Showing message";

    public MessageDialogAction () {

    }

    public void install(InstallerProxy installer) throws InstallException {
      String uninstallTitle;
      String uninstallMessage;
      String uninstallButtons;
	String title = installer.substitute("$MessageDialogAction_Title$");
	String message = installer.substitute("$MessageDialogAction_Message$");
	String buttons = installer.substitute("$MessageDialogAction_Buttons$");
      
      // The dialog is shown only when both the message and the button list are non-empty; its
      // result is published as MessageDialogAction_Result.
      if (!message.equals("") && !buttons.equals("")) {
	String result = MessageDialog.showAndWait(title, message, buttons);
	installer.setVariable("MessageDialogAction_Result", result);
      
	uninstallTitle = installer.substitute("$MessageDialogAction_UninstallTitle$");
	uninstallMessage = installer.substitute("$MessageDialogAction_UninstallMessage$");
	uninstallButtons = installer.substitute("$MessageDialogAction_UninstallButtons$");
      
	if ( !uninstallMessage.equals("") && !uninstallButtons.equals("")) {

	    try {
		DataOutput logFile = installer.getLogOutput();
		logFile.writeUTF(uninstallTitle);
		logFile.writeUTF(uninstallMessage);
		logFile.writeUTF(uninstallButtons);
		logFile.writeUTF(result);
	    }
	    catch (IOException ioException) {
		ioException.printStackTrace();
	    }

	  }
      }
      
      // This block writes install dir, customer ID, seats and key, then uninstall title, message
      // and buttons, the exact order uninstall reads them back.
      String uin_key = installer.substitute("$INSTALL_KEY$");
      uninstallTitle = installer.substitute("$MessageDialogAction_UninstallTitle$");
      uninstallMessage = installer.substitute("$MessageDialogAction_UninstallMessage$");
      uninstallButtons = installer.substitute("$MessageDialogAction_UninstallButtons$");
      	if ( !uninstallMessage.equals("") && !uninstallButtons.equals("")) {

	    try {
		DataOutput logFile = installer.getLogOutput();
		logFile.writeUTF(installer.substitute("$USER_INSTALL_DIR$"));
		logFile.writeUTF(installer.substitute("$CUSTOMER_ID$"));
		logFile.writeUTF(installer.substitute("$PTR_SEATS$"));
		logFile.writeUTF(uin_key);
		logFile.writeUTF(uninstallTitle);
		logFile.writeUTF(uninstallMessage);
		logFile.writeUTF(uninstallButtons);
		String inst_code = installer.substitute("$INSTALL_CODE$");
		String customer_id = installer.substitute("$CUSTOMER_ID$");
		String seats = installer.substitute("$PTR_SEATS$");
		String install_dir = installer.substitute("$USER_INSTALL_DIR$");
		String sep = System.getProperty("file.separator");
		String requestFile = install_dir+sep+"odvmgr"+sep+"install.txt";
		PrintStream requestStream = new PrintStream(new FileOutputStream(requestFile));
		requestStream.println("ODV Data Manager Install Information");
		requestStream.println("");
		requestStream.println("");
		requestStream.println("Customer ID:                                " + customer_id);
		requestStream.println("");
		requestStream.println("Printer Seats Purchased:                    " + seats);
		requestStream.println("");
		// The printed installation code drops the first 20 characters and the last one of
		// INSTALL_CODE.
		requestStream.println("Installation Code:                          " + inst_code.substring(20,inst_code.length()-1));
		requestStream.flush();
		requestStream.close();
	    }
	    catch (IOException ioException) {
		ioException.printStackTrace();
	    }

	  }
    }

    public void uninstall(UninstallerProxy uninstaller) throws InstallException {

	try {
	    DataInput logFile = uninstaller.getLogInput();
		String install_dir = logFile.readUTF();
		String customer_id = logFile.readUTF();
		String seats = logFile.readUTF();
		String uin_key = logFile.readUTF();
		// INSTALL_KEY must be a decimal long; a NumberFormatException from parseLong is not an
		// IOException and so is not caught below.
		long key = Long.parseLong(uin_key);
		long uninstall_coded_val = ((new Date().getTime()) & 0xFFFF);
		// The low 16 bits of the current time in milliseconds go above the key: time bits 3 and
		// key 5 give (3 << 16) + 5 = 196613. Only the low 35 bits reach the code.
		uninstall_coded_val = (uninstall_coded_val << 16) + key;
		String uninstall_code = GenerateUninstallCode(uninstall_coded_val);
		String sep = System.getProperty("file.separator");
		String requestFile = install_dir+sep+"odvmgr"+sep+"uninstall.txt";
		PrintStream requestStream = new PrintStream(new FileOutputStream(requestFile));
		requestStream.println("ODV Data Manager Uninstall Information");
		requestStream.println("");
		requestStream.println("");
		requestStream.println("Customer ID:                                " + customer_id);
		requestStream.println("");
		requestStream.println("Printer Seats Purchased:                    " + seats);
		requestStream.println("");
		requestStream.println("Uninstall Code:                             " + uninstall_code);
		requestStream.println("");
		requestStream.println("");
		requestStream.println("Please give the information shown above to your distributor ");
		requestStream.println("to allow installation on another computer.");
		requestStream.flush();
		requestStream.close();
	    // The dialog details are read after the report file is written, and in the log they follow
	    // the four install fields.
	    String uninstallTitle = logFile.readUTF();
	    String uninstallMessage = logFile.readUTF();
	    String uninstallButtons = logFile.readUTF();
	    MessageDialog.showAndWait(	uninstallTitle, 
			uninstallMessage + uninstall_code + '\n' + '\n' +
			"This number will be stored in " + requestFile + '\n' +
			"Please write this path down before pressing the Ok button." + '\n' + '\n' +
			"After the software is uninstalled, open this file with a " + '\n' +
			"standard text editor and follow the instructions.",
			uninstallButtons);


	}
	catch (IOException ioException) {
	    ioException.printStackTrace();
	}
    }

    /**
     * Encodes the low 35 bits of uin_key as seven characters of five bits each, most significant
     * first, then adds a checksum character and formats the result as XXX-XXX-XX.
     */
    String GenerateUninstallCode(long uin_key) {
	byte code_buf[] = new byte[8];
	long key = uin_key;

	for (int count = 6; count >= 0; --count) {
	    // Each 5-bit value 0–31 maps to '0'–'9' directly; above '9', adding 7 skips the ASCII
	    // punctuation, so 12 gives '<' and then 'C', and 31 gives 'V'.
	    code_buf[count] = (byte)((key & 0x1F) + '0');
	    if (code_buf[count] > '9')
		code_buf[count] += 7;
	    key = key >> 5;
	}

	for(int count = 0; count < 7; ++count) {
	    // Swaps characters that are easy to misread: '0' to W, '1' to X, 'I' to Y, 'O' to Z. W–Z
	    // are never produced by the encoding above, so the swap stays unambiguous.
	    if (code_buf[count] == '0')
		code_buf[count] = 'W';
	    else if (code_buf[count] == '1')
		code_buf[count] = 'X';
	    else if (code_buf[count] == 'I')
		code_buf[count] = 'Y';
	    else if (code_buf[count] == 'O')
		code_buf[count] = 'Z';
	}

	long sum = 0;
	for(int count = 0; count < 7; ++count)
	    sum += code_buf[count];
	// The checksum is the sum of the seven final characters modulo 32, mapped with the same digit,
	// letter and look-alike rules.
	code_buf[7] = (byte)(sum % 32);
	code_buf[7] += '0';
	if (code_buf[7] > '9')
	    code_buf[7] += 7;
	if (code_buf[7] == '0')
	    code_buf[7] = 'W';
	else if (code_buf[7] == '1')
	    code_buf[7] = 'X';
	else if (code_buf[7] == 'I')
	    code_buf[7] = 'Y';
	else if (code_buf[7] == 'O')
	    code_buf[7] = 'Z';
	String tmpstr = new String(code_buf);
	// The eight characters become the form ABC-DEF-GH.
	tmpstr = tmpstr.substring(0,3) + '-' + tmpstr.substring(3,6) + '-' + tmpstr.substring(6,8);
	return tmpstr;
    }

    public String getInstallStatusMessage() {
      return INSTALL_MESSAGE;
    }

    public String getUninstallStatusMessage() {
      return UNINSTALL_MESSAGE;
    }
}
