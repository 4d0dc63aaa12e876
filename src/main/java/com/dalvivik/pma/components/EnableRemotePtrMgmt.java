/*
 * Enables remote printer management on one printer over Telnet and shows the result in a dialog.
 * The constructor stores the parent frame and printer properties and reads the IP address once.
 * init chooses the root password and then calls sendTelnetCmd. That method logs in as root, sends
 * "enable printermgr" and treats the reply as success when it contains "ok\r\n" or "ok:".
 */
package com.dalvivik.pma.components;

import com.dalvivik.pma.device.PrinterProperties;
import com.dalvivik.pma.products.ProductFrame;

import javax.swing.JOptionPane;

/**
 * Enables remote printer management on a printer over Telnet and
 * reports the result in a message dialog.
 *
 */
public class EnableRemotePtrMgmt
{
	ProductFrame frame = null;
	private PrinterProperties pp = null;
	private String ipAddress = "";
	/**
	 * Only args[0] is used; it holds the login password.
	 */
	private String [] args = new String [4];

	public EnableRemotePtrMgmt(ProductFrame parent,
							   PrinterProperties ptrProps)
	{
		frame = parent;
		pp = ptrProps;
		ipAddress = pp.getIpAddress();
	}

	public void init()
	{
		// A blank Telnet root password becomes a single space before login.
		if (pp.getTelnetRootPassword().length() > 0)
		{
			args[0] = pp.getTelnetRootPassword();
		}
		else
			args[0] = " ";
		if (sendTelnetCmd())
		{
			JOptionPane.showMessageDialog(frame,
										 ProductFrame.resources.getMessage("rpmEnabled"),
										 ProductFrame.resources.getTitle("rpmEnabled"),
										 JOptionPane.PLAIN_MESSAGE);
		}
		else
			JOptionPane.showMessageDialog(frame,
										  ProductFrame.resources.getMessage("rpmFailed"),
										  ProductFrame.resources.getTitle("rpmFailed"),
										  JOptionPane.ERROR_MESSAGE);
   }

	/**
	 * Execute a Telnet command on the host.
	 *
	 * @return boolean telnet was a success.
	 */
	public boolean sendTelnetCmd()
	{
		boolean success = false;
		String response = "";
		Telnet telCmd = new Telnet();

		try
		{
			// A failed login becomes an exception, so it ends in the same false result as any
			// other error.
			if (!telCmd.init(ipAddress, "root", args[0]))
				throw new Exception("Error: Cannot open socket connection to printer at IP address "+ipAddress);

			response = telCmd.sendCommand("enable printermgr");
			if ((response.indexOf("ok\r\n") >= 0) || (response.indexOf("ok:") >= 0))
				success = true;
			else
				success = false;
		}
		catch (Exception e)
		{
			System.out.println(e.getMessage());
			success = false;
		}
		finally
		{
			// The session is closed after success and failure alike.
			telCmd.closeTelnetSession();
		}
		return success;
	}
}
