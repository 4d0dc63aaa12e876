/*
 * Holds the connection settings of one printer: name, description, user and root passwords, access
 * method code, download timeout and mode, IP address, TCP port, timeout, and serial and modem
 * settings. The getters and setters store values without checking them. edit copies every setting
 * into a PrinterConnectionDialog and shows it, then writes every value back only if the dialog
 * reports itself valid. getPassword picks the root or user password by the rootPasswordEnabled
 * flag and formats it through adjustPassword, which pads it and adds a one-letter indicator in
 * front.
 */
package com.dalvivik.pma.pdb;

import com.dalvivik.pma.ctrlport.ModemProperties;
import com.dalvivik.pma.ctrlport.PmaSerialSettings;

import java.io.Serializable;

public class PrinterProperties implements PrinterCommConstants, Serializable, Cloneable {

	/**
	 * Fixed stream ID, so serialized instances stay readable as long as this value is unchanged.
	 */
	static final long		serialVersionUID	= -2937634077907513260L;

	/**
	 * Access method codes stored in accessMethod. AccessMethod (0) is the value a new instance
	 * starts with, and isNetworkPrinter tests for codes 0 and 1.
	 */
	public static final byte	AccessMethod		= 0x00;
	public static final byte	Centronics			= 0x01;
	public static final byte	DataProducts		= 0x02;
	public static final byte	RS232_9600			= 0x03;
	public static final byte	RS232_19200			= 0x04;
	public static final byte	RS232_38400			= 0x05;
	public static final byte	RS232_115000		= 0x06;
	public static final byte	RS422_9600			= 0x07;
	public static final byte	RS422_19200			= 0x08;
	public static final byte	RS422_38400			= 0x09;
	public static final byte	RS422_115000		= 0x0A;
	public static final byte	DebugPort			= 0x0B;

	protected String			name				= "New_Printer";
	protected String			description			= "A template";
	protected String			userPassword		= "";
	protected String			rootPassword		= "";
	protected boolean			rootPasswordEnabled	= false;
	protected int				accessMethod		= AccessMethod;
	protected int				downloadTimeout		= 0;
	protected String			ipAddress			= "127.0.0.1";
	protected int				tcpPort				= 3001;
	protected int				timeOut				= 15;
	protected byte				iDownloadMode		= 0;
	protected PmaSerialSettings	serialSettings		= new PmaSerialSettings();
	protected ModemProperties	modemProps			= new ModemProperties();

	/**
	 * Public field with no accessor, so callers read and set it directly; edit neither shows nor
	 * copies it.
	 */
	public boolean showRibbonStatus = false;

	/**
	 * Stretch the passed in string according to User/Root.
	 */
	public String adjustPassword(String str, boolean root) {
		// Trimming first means surrounding spaces don't count, and a null str throws
		// NullPointerException here. Shorter values are padded with spaces to 9 characters and
		// longer ones are kept whole, so with the indicator the result is at least 10 characters.
		str = str.trim();
		int lx = str.length();
		while (lx < 9) { // pad to at least 9 characters
			str = str + " ";
			lx++;
		}

		// Indicator letter: 'B' for the root password, 'P' for the user one. For example, user
		// "abc" becomes "P" + "abc" + six spaces, 10 characters in all.
		if (root) {
			str = "B" + str; // put the indicator

		} else {
			str = "P" + str;
		}
		return (str);
	}

	public PrinterProperties() {
		super();
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return (name);
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getDescription() {
		return (description);
	}

	public String getPassword() {
		// if root password is enabled, then use the rootpassword
		if (getRootPasswordEnabled()) {
			// With root enabled, "secret" yields "Bsecret" plus three spaces. The stored password
			// fields stay unformatted.
			return (adjustPassword(this.rootPassword, true)); // root
		} else {
			return (adjustPassword(this.userPassword, false)); // non root
		}
	}

	public void setUserPassword(String userPassword) {
		this.userPassword = userPassword;
	}

	public String getUserPassword() {
		return (userPassword);
	}

	public void setRootPassword(String rootPassword) {
		this.rootPassword = rootPassword;
	}

	public String getRootPassword() {
		return (rootPassword);
	}

	public void setRootPasswordEnabled(boolean b) {
		this.rootPasswordEnabled = b;
	}

	public boolean getRootPasswordEnabled() {
		return (this.rootPasswordEnabled);
	}

	public void setAccessMethod(int m) {
		this.accessMethod = m;
	}

	public int getAccessMethod() {
		return (accessMethod);
	}

	public void setDownloadTimeout(int value) {
		this.downloadTimeout = value;
	}

	public int getDownloadTimeout() {
		return (downloadTimeout);
	}

	public void setIpAddress(String ipAddress) {
		this.ipAddress = ipAddress;
	}

	public String getIpAddress() {
		return (ipAddress);
	}

	public void setTcpPort(int tcpPort) {
		this.tcpPort = tcpPort;
	}

	public int getTcpPort() {
		return (tcpPort);
	}

	public void setTimeOut(int timeOut) {
		this.timeOut = timeOut;
	}

	public int getTimeOut() {
		return (timeOut);
	}

	public boolean edit(PrinterDataBase dataBase) {
		// The busy cursor covers dialog construction and is cleared at the end whether or not the
		// edit is accepted.
		dataBase.frame.setBusyCursor(true);

		PrinterConnectionDialog dialog =
			new PrinterConnectionDialog(dataBase, "Printer Properties");

		// Seed the dialog with the current values. The serial and modem objects are handed over as
		// the same references held here.
		dialog.setName(getName());
		dialog.setDescription(getDescription());
		dialog.setUserPassword(getUserPassword());
		dialog.setSupervisorPassword(getRootPassword());
		dialog.setSupervisorMode(getRootPasswordEnabled());

		dialog.setAccessMethod(getAccessMethod());
		dialog.setWatchdog(getDownloadTimeout());
		dialog.setIpAddress(getIpAddress());
		dialog.setPortNumber(getTcpPort());
		dialog.setTimeout(getTimeOut());
		dialog.setDownloadMethod(getDownloadMode());
		dialog.setSerialSettings(this.serialSettings);
		dialog.setModemProperties(this.modemProps);
		dialog.show();

		// Read after show returns. When false, nothing is written back and the old settings stand.
		boolean result = dialog.isValid();
		if (result) {
			setName(dialog.getName());
			setDescription(dialog.getDescription());

			setUserPassword(dialog.getUserPassword());
			setRootPassword(dialog.getSupervisorPassword());
			setRootPasswordEnabled(dialog.isSupervisorMode());

			setAccessMethod(dialog.getAccessMethod());
			setDownloadTimeout(dialog.getWatchdog());
			setIpAddress(dialog.getIpAddress());
			setTcpPort(dialog.getPortNumber());
			setTimeOut(dialog.getTimeout());
			setDownloadMode(dialog.getDownloadMethod());
			// The dialog's serial and modem objects replace the ones held here.
			setSerialSettings(dialog.getSerialSettings());
			setModemProps(dialog.getModemProperties());
		}

		dialog.dispose();
		dataBase.frame.setBusyCursor(false);
		return (result);
	}

	public void setSerialSettings(PmaSerialSettings settings) {
		this.serialSettings = settings;
	}

	public PmaSerialSettings getSerialSettings() {
		return (this.serialSettings);
	}

	public void setModemProps(ModemProperties settings) {
		this.modemProps = settings;
	}

	public ModemProperties getModemProps() {
		return (this.modemProps);
	}

	public void setDownloadMode(byte mode) {
		iDownloadMode = mode;
	}

	public byte getDownloadMode() {
		return (iDownloadMode);
	}

	/**
	 * is this printer a network type?
	 */
	public boolean isNetworkPrinter() {
		// True only for access codes 0 (AccessMethod) and 1 (Centronics). Every other code,
		// including the RS232, RS422 and debug ones, gives false.
		return ((accessMethod == AccessMethod) || (accessMethod == Centronics));
	}

}
