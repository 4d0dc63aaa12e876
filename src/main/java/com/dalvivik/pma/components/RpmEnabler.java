package com.dalvivik.pma.components;

import com.dalvivik.pma.event.PrinterConfig;
import com.dalvivik.pma.products.ProductFrame;

import javax.swing.JOptionPane;

/**
 * Enables printer management on a printer by logging in over telnet as root.
 */
public class RpmEnabler {

	ProductFrame parent;
	private PrinterConfig printer;
	private String ipAddress = "";
	private String[] credentials = new String[4]; // index 0:password

	public RpmEnabler(ProductFrame frame,
			  PrinterConfig ppi) {
		parent = frame;
		printer = ppi;
		ipAddress = printer.getIpAddress();

	}

	public void showEnableResult() {
		if ( (printer.getTelnetRootPassword().length() > 0)) {
			credentials[0] = printer.getTelnetRootPassword();
		}
		else {
			// An empty password is sent as a single space because the login fails without one.
			credentials[0] = " "; // doesn't work without at least space
		}

		// do it
		if (enablePrinterManager()) {
			// printer mgr has been enabled

			JOptionPane.showMessageDialog(parent,
					ProductFrame.messages.getMessage(
				"rpmEnabled"),
					ProductFrame.messages.getTitle(
				"rpmEnabled"),
					JOptionPane.PLAIN_MESSAGE);
		}
		else {
		// printer mgr could not be enabled

		JOptionPane.showMessageDialog(parent,
						  ProductFrame.messages.getMessage(
				"rpmFailed"),
						  ProductFrame.messages.getTitle(
						 "rpmFailed"),
						  JOptionPane.ERROR_MESSAGE);
		}
		return;
	}

	public boolean enablePrinterManager() {
		boolean retval = false;
		TelnetSession2 telnetSession = new TelnetSession2();
		String rspmsg = "";

		try { // attempt to enable the printer manager

		// connect to printer remote mgt using 'root'
		if (telnetSession.connect(ipAddress,
					  "root",
					  credentials[0]
					 )) {
			// enable printer management
			rspmsg = telnetSession.sendCommand("enable printermgr");
			// see if rpm is now enabled
			if ( (rspmsg.indexOf("ok\r\n") >= 0) ||
			(rspmsg.indexOf("ok:") >= 0)) {
			 retval = true;
			}
		   }
		else {
			// A failed connect is turned into an exception so that one path logs it and returns
			// false.
			throw new Exception(
			"Error: Cannot open socket connection to printer at" +
			" IP address " + ipAddress);
		}
		}

		catch (Exception e) {
		System.out.println(e.getMessage());
		retval = false;
		}
		finally {
		// The session is closed in every case, success or failure.
		telnetSession.disconnect();
		}
		return retval;

	}
}
