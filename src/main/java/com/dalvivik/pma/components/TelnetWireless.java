package com.dalvivik.pma.components;

import com.dalvivik.pma.device.PrinterProperties;
import com.dalvivik.pma.products.ProductFrame;
import com.dalvivik.pma.util.ResourceHandler;

import java.text.MessageFormat;

import org.jdom.Element;

/**
********************************************************************************
* This class handles the downloading of the Wireless settings to the printer.
* It reads in the entire setup tree and will find and construct the telnet 
* command which will be used to turn on/off and actually configure the 
* wireless settings of the printer.
*
********************************************************************************
*/
public class TelnetWireless  {
	public static final byte WEP_KEY              = 0x1;
	public static final byte WEP_SELECTED_KEY     = 0x2;
	public static final byte WEP_DISABLE_KEY      = 0x3;
	public static final byte STORE_SSID           = 0x4;
	public static final byte STORE_MODE           = 0x5;
	public static final byte STORE_TXRATE         = 0x6;
	public static final byte STORE_ANTENNA        = 0x7;
	public static final byte STORE_SUBCHANNEL     = 0x8;
	public static final byte STORE_PREAMBLE       = 0x9;
	public static final byte STORE_POWERMODE      = 0xA;
	public static final byte STORE_MOBILE_IP      = 0xB;
	public static final byte STORE_MOBILE_KEY     = 0xC;
	public static final byte STORE_REG_TIMEOUT    = 0xD;
	public static final byte STORE_DELAY_TIME     = 0xE;
	public static final byte STORE_TRANSMIT_POWER = 0xF;
	public static final byte STORE_INTER_ROAMING  = 0x10;
	public static final byte STORE_CLOCK_SKEW     = 0x11;
	public static final byte STORE_TICKET_LIFETIME    = 0x12;
	public static final byte STORE_RENEWABLE_LIFETIME = 0x13;
	public static final byte STORE_PS_NAME        = 0x14;
	public static final byte STORE_KDC_NAME       = 0x15;
	public static final byte STORE_KDC_REALM      = 0x16;
	public static final byte STORE_KDC_PORT       = 0x17;
	public static final byte STORE_KERBEROS_PASSWORD = 0x18;
	public static final byte STORE_KERBEROS       = 0x19;
	public static final byte RESET_NIC            = 0x1A;
	public static final byte STORE_AUTHENTICATION = 0x1B;
	public static final byte STORE_EAP_PASSWORD   = 0x1C;
	public static final byte STORE_EAP_USERNAME   = 0x1D;
	public static final byte STORE_EAP_MODE       = 0x1E;
	public static final byte STORE_PROFILE        = 0x1F;
	public static final byte STORE_WPA_MODE       = 0x20;
	public static final byte STORE_WPA_CIPHER     = 0x21;
	public static final byte STORE_WPA_PASSPHRASE = 0x22;

	private static final int SECONDS_PER_DAY = 86400;
	private static final int MINUTES_PER_DAY = 1440;
	private static final int HOURS_PER_DAY = 24;
	private static final int MAX_KDC_LENGTH = 127;
	private static final int MAX_PASSWORD_LENGTH = 40;
	private static final int MIN_PASSPHRASE_LEN = 8;
	private static final int MAX_PASSPHRASE_LEN = 63;

	private String  ipAddress = "";
	private String[] args = new String[4];

	private PrinterProperties pp;

	public static boolean abort = false;

	/**
	 * Method TelnetWireless.
	 * @param String IpAddress - IP address of printer
	 */
	public TelnetWireless(String IpAddress) {
		ipAddress = IpAddress;
		pp = ProductFrame.getPdb().findPrinterProperties(IpAddress); // get reference to pp for access to passwords
	}

	/**
	 * Method TelnetWireless.
	 * @param String IpAddress - IP address of printer
	 * @param PrinterProperties pp 
	 */
	public TelnetWireless(String IpAddress, PrinterProperties pp) {
		ipAddress = IpAddress;
		this.pp = pp; // get reference to pp for access to passwords
	}

	/**
	 ****************************************************************************
	 * This method is what will send all telnet commands for a printer
	 * for the 'Wireless Properties' panel.  Here, I check whether or not the
	 * wireless settings should be applied to the printer.  If so, I send off
	 * the commands by the way of passing through this node and finding the
	 * requested attribute and previously stored root password and the corresponding
	 * command code for the specific value in the node.  After the specific 
	 * command code relating to the specific attribute is found the specify telnet
	 * command is called to be created and sent via telnet.  A return 
	 * <code>String</code> will be returned as a success message or a failure
	 * message.
	 * <code>sendTelnetCmd</code> to send telnet command.
	 * @param  printer - <code>Element</code> representing the printer node.
	 * @param is802_11_g - whether the wireless interface is 802.11x or 802.11g
	 * @param eapLevel - EAP Level of authentication (0, 1, or 2); 0 sends no EAP settings
	 * @return <code>String</code> representing success or failure message.
	 * @see #sendTelnetCmd
	 ****************************************************************************
	 */
	public String sendWirelessProps(Element printer, boolean is802_11_g, int eapLevel) {
		String message = "";
		boolean success = true;
		Element wpElement = null;
		Element root = null;
		String format = ResourceHandler.getMessageText("failureSettingThe");

		root = printer.getChild("TelnetRootPassword");
		args[0] = root.getAttributeValue("password");
		args[1] = printer.getAttributeValue("iFNum");
		wpElement = printer.getChild("WirelessProperties");

		if (wpElement.getAttributeValue("ssid").length() > 0) {
			if (sendTelnetCmd(wpElement, STORE_SSID))
				success = true;
			else {
				success = false;
				message = ResourceHandler.getLabelText("error") + ": " + MessageFormat.format(format, "SSID"); // Error 
			}
		}

		if (success && !abort && !is802_11_g) {
			success = false;
			if (sendTelnetCmd(wpElement, STORE_MODE))
				success = true;
			else {
				message = ResourceHandler.getLabelText("error") + ": " + MessageFormat.format(format, "network mode"); // Error 
			}
		}
		if (success && !abort) {
			success = false;
			if (sendTelnetCmd(wpElement, STORE_ANTENNA))
				success = true;
			else {
				message = ResourceHandler.getLabelText("error") + ": " + MessageFormat.format(format, "antenna diversity"); // Error 
			}
		}
		if (success && !abort && !is802_11_g) {
			success = false;
			if (sendTelnetCmd(wpElement, STORE_PREAMBLE))
				success = true;
			else {
				message = ResourceHandler.getLabelText("error") + ": " + MessageFormat.format(format, "preamble length"); // Error 
			}
		}
		
		if (success && !abort && is802_11_g) {
			success = false;
			if (sendTelnetCmd(wpElement, STORE_PROFILE))
				success = true;
			else {
				message = ResourceHandler.getLabelText("error") + ": " + MessageFormat.format(format, "profile"); // Error 
			}
		}
		
		if (success && !abort) {
			success = false;
			if (sendTelnetCmd(wpElement, STORE_POWERMODE))
				success = true;
			else {
				message = ResourceHandler.getLabelText("error") + ": " + MessageFormat.format(format, "power management"); // Error 
			}
		}
		if (success && !abort) {
			success = false;
			if (sendTelnetCmd(wpElement, STORE_INTER_ROAMING))
				success = true;
			else {
				message = ResourceHandler.getLabelText("error") + ": " + MessageFormat.format(format, "International Roaming"); // Error 
			}
		}
		if (wpElement.getAttributeValue("networkMode").equalsIgnoreCase("adhoc") ||
			wpElement.getAttributeValue("networkMode").equalsIgnoreCase("pseudo")) {
			if (success && !abort) {
				success = false;
				if (sendTelnetCmd(wpElement, STORE_TXRATE))
					success = true;
				else {
					message = ResourceHandler.getLabelText("error") + ": " + MessageFormat.format(format, "transmit rate"); // Error 
				}
			}
	
			if (success && !abort && !is802_11_g) {
				success = false;
				if (sendTelnetCmd(wpElement, STORE_SUBCHANNEL))
					success = true;
				else {
					message = ResourceHandler.getLabelText("error") + ": " + MessageFormat.format(format, "sub channel"); // Error 
				}
			}
			if (success && !abort) {
				success = false;
				if (sendTelnetCmd(wpElement, STORE_TRANSMIT_POWER))
					success = true;
				else {
					message = ResourceHandler.getLabelText("error") + ": " + MessageFormat.format(format, "transmit power"); // Error 
				}
			}
		}
		if (success && !abort) {
			success = false;
			if (sendTelnetCmd(wpElement, STORE_AUTHENTICATION))
				success = true;
			else {
				message = ResourceHandler.getLabelText("error") + ": " + MessageFormat.format(format, "authentication"); // Error 
			}
		}

		// If support 802.1x
		if (success && !abort && eapLevel != 0) {
			success = false;
			if (sendTelnetCmd(wpElement, STORE_EAP_USERNAME))
				success = true;
			else {
				message = ResourceHandler.getLabelText("error") + ": " + MessageFormat.format(format, "EAP username"); // Error 
			}
			if (success && !wpElement.getAttributeValue("password").equals("")) {
				success = false;
				if (sendTelnetCmd(wpElement, STORE_EAP_PASSWORD))
					success = true;
				else {
					message = ResourceHandler.getLabelText("error") + ": " + MessageFormat.format(format, "EAP password"); // Error 
				}
				pp.setEAPPassword(""); // clear from pp - only kept temporarily for use in properties dialog
				pp.setEAPConfirm("");
			}

			// if support advanced 802.1x (EAP), send EAP Mode setting
			if (success && eapLevel == 2){
				success = false;
				if (sendTelnetCmd(wpElement, STORE_EAP_MODE))
					success = true;
				else {
					message = ResourceHandler.getLabelText("error") + ": " + MessageFormat.format(format, "EAP mode"); // Error 
				}
			}
		}
		
		// send WPA Mode and Cipher for 802.11g only
		if (success && !abort && is802_11_g) {
			success = false;
			if (sendTelnetCmd(wpElement, STORE_WPA_MODE))
				success = true;
			else {
				message = ResourceHandler.getLabelText("error") + ": " + MessageFormat.format(format, "WPA mode"); // Error 
			}
		}
		if (success && !abort && is802_11_g) {
			success = false;
			if (sendTelnetCmd(wpElement, STORE_WPA_CIPHER))
				success = true;
			else {
				message = ResourceHandler.getLabelText("error") + ": " + MessageFormat.format(format, "WPA cipher"); // Error 
			}
		}
		
		// send WPA PassPhrase, if WPA Mode is 1 (pass phrase based)
		if (success && !abort && is802_11_g && pp.getWPAMode() == 1) {
			success = false;
			if (!wpElement.getAttributeValue("passPhrase").equals("")) {
				if (sendTelnetCmd(wpElement, STORE_WPA_PASSPHRASE))
					success = true;
				else {
					message = ResourceHandler.getLabelText("error") + ": " + MessageFormat.format(format, "WPA Pass Phrase"); // Error 
				}
				pp.setWPAPassPhrase(""); // clear from pp - only kept temporarily for use in properties dialog
			} else
				success = true; // no passPhrase to send, so just mark as success
		}

		if (success && !abort)
			message = "No errors";
		else if (abort)
			message = ResourceHandler.getLabelText("abort");

		return message;
	}

	/**
	 * checks if Kerberos is supported by printer
	 */
	public boolean isKerberosSupported(Element printer) {
		boolean supports = false;
		String response = "";
		Telnet telCmd = new Telnet();

		Element root = printer.getChild("TelnetRootPassword");
		args[0] = root.getAttributeValue("password");

		try {
			if (!telCmd.init(ipAddress, "root", args[0])) {
				throw new Exception("Error: Cannot open socket connection to printer at IP address " + ipAddress);
			}
			
			response = telCmd.sendCommand("debug kerberos");
			if (response.indexOf("unknown command") >= 0) 
				supports = false;
			else
				supports = true;
			telCmd.closeTelnetSession();

		} catch (Exception e) {
			System.out.println(e.getMessage());
			supports = false;
		}
		
		return supports;
	}
	

	
	/**
	 * Sends 'Reset' telnet command to NIC.
	 *
	 */
	public void resetNIC()  {
		if (pp.getTelnetRootPassword().length() > 0) {
			args[0] = pp.getTelnetRootPassword();
		}
		try {
			if (!sendTelnetCmd(null, RESET_NIC)) {
				throw new Exception("Send Falilure");
			}			
		} catch (Exception e) {
		}
	}

	/**
	 ****************************************************************************
	 * This method is what will send all telnet commands for a printer
	 * for the 'WEP Encryption' panel.  Here, I check whether or not the
	 * Encryption is enabled, if so I send off the commands by the way of passing
	 * through this node and finding the requested attribute and previously stored
	 * root password for the specific wireless interface number.  A return 
	 * <code>String</code> will be returned as a success or failure message.
	 * @param  printer - <code>Element</code> representing the printer node.
	 * @return <code>String</code> representing success or failure message.
	 ****************************************************************************
	 */
	public String sendWEPEncryption(Element printer)  {
		String message = "";
		Element wep = null;
		Element root = null;
		
		root = printer.getChild("TelnetRootPassword");
		args[0] = root.getAttributeValue("password");
		args[1] = printer.getAttributeValue("iFNum");

		wep = printer.getChild("WEP");
		try {
			if (wep.getAttributeValue("enabled").equalsIgnoreCase("true")) {
				String selKey = wep.getAttributeValue("selectedKey");
				if (!selKey.equalsIgnoreCase("0")) {
					sendWEPKeys(wep);
					args[2] = selKey;
					if (!sendTelnetCmd(null, WEP_SELECTED_KEY)) {
						throw new Exception("Send Falilure");
					}
					message = "No errors";
					if (abort)
						message = "Abort";
				}
				else {
					if (!sendTelnetCmd(null, WEP_DISABLE_KEY)) {
						throw new Exception("Send Falilure");
					}
					message = "No errors";
				}
			}
			else  {
				message = "Info: WEP encryption is disabled.";
			}
		} catch (Exception nfe) {
			if (nfe.getMessage().equals("Abort"))
				message = nfe.getMessage();
			else
				message = "Error in sending WEP keys to the printer.";
		} 
		return message;
	}

	/**
	 ****************************************************************************
	 * This method is what will send all telnet commands for a printer
	 * for the 'Kerberos' panel.  I send off the commands by the way of passing
	 * through this node and finding the requested attribute and previously stored
	 * root password.  A return <code>String</code> will be returned as a success
	 * or failure message.
	 * @param  printer - <code>Element</code> representing the printer node.
	 * @return <code>String</code> representing success or failure message.
	 ****************************************************************************
	 */
	public String sendKerberosSettings(Element printer) {
		String message = "";
		boolean success = false;
		Element kbe = null;
		Element root = null;

		root = printer.getChild("TelnetRootPassword");
		args[0] = root.getAttributeValue("password");
		kbe = printer.getChild("Kerberos");

		if (!kbe.getAttributeValue("clockSkew").equals("")) {
			if (sendTelnetCmd(kbe, STORE_CLOCK_SKEW))
				success = true;
			else {
				message = "Error: Failure occurred while setting the Clock Skew.";
			}
		}
		if (success && !abort) {
			success = false;
			if (!kbe.getAttributeValue("ticketLifetime").equals("")) {
				if (sendTelnetCmd(kbe, STORE_TICKET_LIFETIME))
					success = true;
				else {
					message = "Error: Failure occurred while setting the Ticket Lifetime."; // Failure
				}
			}
		}
		if (success && !abort) {
			success = false;
			if (!kbe.getAttributeValue("renewableLifetime").equals("")) {
				if (sendTelnetCmd(kbe, STORE_RENEWABLE_LIFETIME))
					success = true;
				else {
					message = "Error: Failure occurred while setting the Renewable Lifetime."; // Failure
				}
			}
		}
		if (success && !abort) {
			success = false;
			if (!kbe.getAttributeValue("printServerName").equals("")) {
				if (sendTelnetCmd(kbe, STORE_PS_NAME))
					success = true;
				else {
					message = "Error: Failure occurred while setting the Print Server name."; // Failure
				}
			}
			else success = true;
		}
		if (success && !abort) {
			success = false;
			if (!kbe.getAttributeValue("nameKDC").equals("")) {
				if (sendTelnetCmd(kbe, STORE_KDC_NAME))
					success = true;
				else {
					message = "Error: Failure occurred while setting the KDC name."; // Failure
				}
			}
			else success = true;
		}
		if (success && !abort) {
			success = false;
			if (!kbe.getAttributeValue("realmKDC").equals("")) {
				if (sendTelnetCmd(kbe, STORE_KDC_REALM))
					success = true;
				else {
					message = "Error: Failure occurred while setting the KDC realm."; // Failure
				}
			}
			else success = true;
		}
		if (success && !abort) {
			success = false;
			if (!kbe.getAttributeValue("portKDC").equals("")) {
				if (sendTelnetCmd(kbe, STORE_KDC_PORT))
					success = true;
				else {
					message = "Error: Failure occurred while setting the KDC port."; // Failure
				}
			}
			else success = true;
		}
		if (success && !abort) {
			success = false;
			if (!kbe.getAttributeValue("password").equals("")) {
				if (sendTelnetCmd(kbe, STORE_KERBEROS_PASSWORD))
					success = true;
				else {
					message = "Error: Failure occurred while setting the password."; // Failure
				}
				pp.setKerberosPassword(""); // for security, kill pp values here (only used in properties dialog)
				pp.setKbConfirmPassword("");
			}
			else success = true;
		}
		if (success && !abort) {
			success = false;
			if (sendTelnetCmd(kbe, STORE_KERBEROS))
				success = true;
			else {
				message = "Error: Failure occurred while setting Kerberos enable."; // Failure
			}
		}

		if (success && !abort)
			message = "No errors";
		else if (abort)
			message = "Abort";
		return message;
	}

	/**
	 ****************************************************************************
	 * This method is what will send all telnet commands for a printer
	 * for the 'Mobile IP Setup' panel.  I send off the commands by the way of
	 * passing through this node and finding the requested attribute and previously
	 * stored root password for the specific wireless interface number.  A return 
	 * <code>String</code> will be returned as a failure message, or empty if
	 * all commands succeeded.
	 * @param  printer - <code>Element</code> representing the printer node.
	 * @return <code>String</code> representing the failure message.
	 ****************************************************************************
	 */
	public String sendMobileIPProps(Element printer)  {
		String message = "";
		boolean success = false;
		Element mipp = null;
		Element root = null;

		root = printer.getChild("TelnetRootPassword");
		args[0] = root.getAttributeValue("password");
		args[1] = printer.getAttributeValue("iFNum");

		mipp = printer.getChild("MobileIPProperties");
		if (sendTelnetCmd(mipp, STORE_MOBILE_IP))
			success = true;
		else {
			message = "Error: Failure occurred while setting the Mobile IP address."; // Failure
		}

		if (success && !abort) {
			success = false;
			if (sendTelnetCmd(mipp, STORE_MOBILE_KEY))
				success = true;
			else {
				message = "Error: Failure occurred while setting the Mobile IP security key."; // Failure
			} 
		}
		if (success && !abort) {
			success = false;
			if (sendTelnetCmd(mipp, STORE_REG_TIMEOUT))
				success = true;
			else {
				message = "Error: Failure occurred while setting the registration timeout."; // Failure
			}			
		}
		if (success && !abort) {
			success = false;
			if (sendTelnetCmd(mipp, STORE_DELAY_TIME))
				success = true;
			else {
				message = "Error: Failure occurred while setting the delay time."; // Failure
			}			
		}
		return message;
	}

	/** 
	 ****************************************************************************
	 * Creates a printer <code>Element</code> node, using a few of the empty 
	 * nodes, that will be put inside the <code>dataSet</code> as a part of the 
	 * main <code>Element</code>.
	 * @return <code>Element</code> - printer node.
	 ****************************************************************************
	 */
	public static Element createPrinterElement() {
		Element printer = new Element("Printer");

		printer.setAttribute("enabled", "false");
		printer.setAttribute("name", "A Printer");
		printer.setAttribute("ipAddress","0.0.0.0");
		printer.setAttribute("iFNum", "2");

		Element root = new Element("TelnetRootPassword");
		root.setAttribute("password", "");
		printer.addContent(root);

		Element wireless = new Element("WirelessProperties");
		wireless.setAttribute("essid", "101");
		wireless.setAttribute("networkMode", "infrastructure");
		wireless.setAttribute("powerSaverMode", "CAM");
		wireless.setAttribute("antennaDiversity", "diverse");
		wireless.setAttribute("transmissionRate", "auto");
		wireless.setAttribute("subChannel", "default");
		wireless.setAttribute("preambleLength", "default");
		wireless.setAttribute("transmitPower", "100");
		wireless.setAttribute("internationalRoaming", "false");
		wireless.setAttribute("authentication", "open"); // sent with the other settings

		printer.addContent(wireless);

		Element wep = new Element("WEP");

		wep.setAttribute("enabled", "false");
		wep.setAttribute("selectedKey", "0");

		Element key1 = new Element("Key1");
		key1.setAttribute("value", "");
		key1.setAttribute("type", "Hex");
		wep.addContent(key1);

		Element key2 = new Element("Key2");
		key2.setAttribute("value", "");
		key2.setAttribute("type", "Hex");
		wep.addContent(key2);

		Element key3 = new Element("Key3");
		key3.setAttribute("value", "");
		key3.setAttribute("type", "Hex");
		wep.addContent(key3);

		Element key4 = new Element("Key4");
		key4.setAttribute("value", "");
		key4.setAttribute("type", "Hex");
		wep.addContent(key4);
		
		printer.addContent(wep);

		Element kerberos = new Element("Kerberos");

		kerberos.setAttribute("enabled", "false");
		kerberos.setAttribute("activate", "false");
		kerberos.setAttribute("clockSkew", "300");
		kerberos.setAttribute("clockSkewUnit", "seconds");
		kerberos.setAttribute("ticketLifetime", "43200");
		kerberos.setAttribute("ticketUnit", "seconds");
		kerberos.setAttribute("renewableLifetime", "0");
		kerberos.setAttribute("renewableUnit", "seconds");
		kerberos.setAttribute("printServerName", "");
		kerberos.setAttribute("portKDC", "");
		kerberos.setAttribute("nameKDC", "");
		kerberos.setAttribute("realmKDC", "");
		kerberos.setAttribute("password", "");

		// Kerberos settings are left out for OEM configuration 1.
		if (ProductFrame.OEMCfgID != 1) {
			printer.addContent(kerberos);
		}

		return printer;
	}

	/** 
	 ****************************************************************************
	 * Creates a printer <code>Element</code> node, using a few of the empty 
	 * nodes, that will be put inside the <code>dataSet</code> as a part of the 
	 * main <code>Element</code>.
	 * @return <code>Element</code> - printer node.
	 ****************************************************************************
	 */
	public Element createWirelessPropsElement() {
		String message = "";
		boolean verifyError = false;
		Element printer = new Element("Printer");

		if (pp == null)  {
			message = "Printer could not be located the the database.\n";
			verifyError = true;
		}

		try {
			int ssidLength = pp.getSSID().length();
			if (pp.getSSID().indexOf('"') == 0)
				ssidLength -= 2;
			if (!verifyError && ssidLength > 32) {
				message = "SSID length must < 33.\n";
				verifyError = true;
			}
			if (pp.getWPAPassPhrase().length() > 0 &&
				(pp.getWPAPassPhrase().length() < MIN_PASSPHRASE_LEN ||
				 pp.getWPAPassPhrase().length() > MAX_PASSPHRASE_LEN)) {
					message = "WPA passphrase must be a minimum of "+MIN_PASSPHRASE_LEN+" characters\n" +
						"and a maximum of "+MAX_PASSPHRASE_LEN+" characters.\n\n" +
						"Please re-enter the passphrase.";
					verifyError = true;				 	
				 }
			if (!verifyError && !pp.getSubChannel().equals("default")) {
				try {
					int channel = Integer.parseInt(pp.getSubChannel());
					if (channel < 0 || channel > 15) {
						message = "Sub-Channel number must be between 0 and 15 or \n " +
								  "set to default. Please re-enter the Sub-Channel number.";
						verifyError = true;
					}
				} catch (NumberFormatException nfe)  {
					message = "Sub-Channel number must be between 0 and 15 or \n " +
							  "set to default. Please re-enter the Sub-Channel number.";
					verifyError = true;
				}
			}
			if (!verifyError) {
				try {
					int power = Integer.parseInt(pp.getTransmitPower());
					if (power < 0 || power > 100) {
						message = "Transmit power must be between 0 and 100  \n " +
								  "percent (Do not include the % sign).\n " +
								  "Please re-enter the Transmit power.";
						verifyError = true;
					}
				} catch (NumberFormatException nfe)  {
					message = "Transmit power must be between 0 and 100  \n " +
							  "percent (Do not include the % sign).\n " +
							  "Please re-enter the Transmit power.";
					verifyError = true;
				}
			}
			// If switching authentication from WEP to 'shared', WEP must be set up first.
			if (!verifyError && pp.getAuthenticationStr().equals("shared") &&
					!pp.isWEPEnabled()) {
						message = "In order to set Authentication to 'shared', WEP Encryption \n" +
								  "must be enabled.\n" +
								  			"\nPlease set up the WEP information under the WEP Encryption\n" +
											"tab first and then set Authentication to 'shared'.";
						verifyError = true;
			}
			if (verifyError) {
				throw new Exception(message);
			}
			printer.setAttribute("enabled", "true");
			printer.setAttribute("name", pp.getName());
			printer.setAttribute("ipAddress",pp.getIpAddress());
			printer.setAttribute("iFNum", pp.getIFnum());

			Element root = new Element("TelnetRootPassword");
			root.setAttribute("password", pp.getTelnetRootPassword());
			printer.addContent(root);

			Element wirelessProp = new Element("WirelessProperties");
			wirelessProp.setAttribute("ssid", pp.getSSID());
			wirelessProp.setAttribute("networkMode", pp.getNetworkModeStr());
			wirelessProp.setAttribute("powerSaverMode", pp.getPowerModeStr());
			wirelessProp.setAttribute("antennaDiversity", pp.getAntennaDiversityStr());
			wirelessProp.setAttribute("transmissionRate", pp.getTxRateStr());
			wirelessProp.setAttribute("subChannel", pp.getSubChannel());
			wirelessProp.setAttribute("preambleLength", pp.getPreambleStr());
			wirelessProp.setAttribute("transmitPower", pp.getTransmitPower());
			wirelessProp.setAttribute("authentication", pp.getAuthenticationStr());
			wirelessProp.setAttribute("internationalRoaming", pp.getInterRoamingStr());
			wirelessProp.setAttribute("profile", pp.getProfileStr());
			wirelessProp.setAttribute("eapMode", pp.getEAPModeStr());
			wirelessProp.setAttribute("wpaMode", pp.getWPAModeStr());
			wirelessProp.setAttribute("wpaCipher", pp.getWPACipherStr());
			
			// username and password are only to be retrieved from pp if they are not blank
			// if blank, set the corresponding attribute as blank
			if (pp.getEAPUserName().length() > 0)
				wirelessProp.setAttribute("username", pp.getEAPUserName());
			else
				wirelessProp.setAttribute("username", "");

			if (pp.getEAPPassword().length() > 0)
				wirelessProp.setAttribute("password", pp.getEAPPassword());
			else
				wirelessProp.setAttribute("password", "");

			if (pp.getWPAPassPhrase().length() > 0)
				wirelessProp.setAttribute("passPhrase", pp.getWPAPassPhrase());
			else
				wirelessProp.setAttribute("passPhrase", "");
			
			printer.addContent(wirelessProp);
		} catch (Exception e) {
			if (message.length() == 0)
				message = e.getMessage();
			printer.setAttribute("error", message);
		} 
		return printer;		
	}

	/** 
	 ****************************************************************************
	 * Creates a MobileIP <code>Element</code> node, using a few of the empty 
	 * nodes, that will be put inside the <code>dataSet</code> as a part of the 
	 * main <code>Element</code>.
	 * @param  pp - <code>PrinteroProperties</code> node.
	 * @return <code>Element</code> - printer node.
	 ****************************************************************************
	 */
	public Element createMobileIPPropsElement(PrinterProperties pp) {
		String message = "";
		boolean verifyError = false;
		Element printer = new Element("Printer");

		if (pp == null)  {
			message = "Printer could not be located the the database.\n";
			verifyError = true;
		}

		try {
			if (!verifyError && pp.getMobileIP().length() == 0)  {
				message = "Please enter the mobile IP address.\n";
				verifyError = true;
			}
			if (!verifyError && pp.getRegTimeout().length() > 0) {
				try {
					int timeout = Integer.parseInt(pp.getRegTimeout());
					if (timeout < 5 || timeout > (60 * 60)) {
						message = "Registration timeout must be between 5 and 3600 \n " +
								  "seconds. Please re-enter the registration timeout value.";
						verifyError = true;
					}
				} catch (NumberFormatException nfe)  {
					message = "Registration timeout must be between 5 and 3600 \n " +
							  "seconds. Please re-enter the registration timeout value.";
					verifyError = true;
				}
			}
			if (!verifyError && pp.getDelayTime().length() > 0) {
				try {
					int delay = Integer.parseInt(pp.getDelayTime());
					if (delay < 1 || delay > 10) {
						message = "Delay time must be between 1 and 10 \n " +
								  "seconds. Please re-enter the delay time.";
						verifyError = true;
					}
				} catch (NumberFormatException nfe)  {
					message = "Delay time must be between 1 and 10 \n " +
							  "seconds. Please re-enter the delay time.";
					verifyError = true;
				}
			}
			if (verifyError) {
				throw new Exception(message);
			}
			printer.setAttribute("enabled", "true");
			printer.setAttribute("name", pp.getName());
			printer.setAttribute("ipAddress", pp.getIpAddress());
			printer.setAttribute("iFNum", pp.getIFnum());

			Element root = new Element("TelnetRootPassword");
			root.setAttribute("password", pp.getTelnetRootPassword());
			printer.addContent(root);

			Element mobileIPProps = new Element("MobileIPProperties");
			mobileIPProps.setAttribute("mobileIP", pp.getMobileIP());
			mobileIPProps.setAttribute("mobileSecurityKey", pp.getMobileSecurityKey());
			mobileIPProps.setAttribute("registrationTimeout", pp.getRegTimeout());
			mobileIPProps.setAttribute("delayTime", pp.getDelayTime());
			printer.addContent(mobileIPProps);
		} 
		catch (Exception e)  {
			if (message.length() == 0)
				message = e.getMessage();
				printer.setAttribute("error", message);
		} 
		return printer;
	}

	/** 
	 ****************************************************************************
	 * Creates a Kerberos <code>Element</code> node, using a few of the empty 
	 * nodes, that will be put inside the <code>dataSet</code> as a part of the 
	 * main <code>Element</code>.
	 * @return <code>Element</code> - printer node.
	 ****************************************************************************
	 */
	public Element createKerberosElement() {
		Element printer = new Element("Printer");

		try {
			verifyKerberosSettings();
			printer.setAttribute("enabled", "true");
			printer.setAttribute("name", pp.getName());
			printer.setAttribute("ipAddress", pp.getIpAddress());

			Element root = new Element("TelnetRootPassword");
			root.setAttribute("password", pp.getTelnetRootPassword());
			printer.addContent(root);

			Element kerberosValues = new Element("Kerberos");
			kerberosValues.setAttribute("clockSkew", pp.getClockSkew());

			String tempStr = pp.getClockSkewUnit();
			if (tempStr.equalsIgnoreCase("second(s)")) 
				tempStr = "s";
			else 
				tempStr = "m";
			kerberosValues.setAttribute("clockSkewUnit", tempStr);
			kerberosValues.setAttribute("ticketLifetime", pp.getTicketLifetime());
			tempStr = pp.getTicketLifetimeUnit();

			if (tempStr.equalsIgnoreCase("second(s)")) 
				tempStr = "s";
			else if (tempStr.equalsIgnoreCase("minute(s)")) 
				tempStr = "m";
			else if (tempStr.equalsIgnoreCase("hour(s)")) 
				tempStr = "h";
			else 
				tempStr = "d";
			kerberosValues.setAttribute("ticketUnit", tempStr);
			kerberosValues.setAttribute("renewableLifetime", pp.getRenewableLifetime());
			tempStr = pp.getRenewableLifetimeUnit();

			if (tempStr.equalsIgnoreCase("second(s)")) 
				tempStr = "s";
			else if (tempStr.equalsIgnoreCase("minute(s)")) 
				tempStr = "m";
			else if (tempStr.equalsIgnoreCase("hour(s)")) 
				tempStr = "h";
			else 
				tempStr = "d";
			kerberosValues.setAttribute("renewableUnit", tempStr);

			// if blank, just set as empty
			if (pp.getPSName().length() > 0)
				kerberosValues.setAttribute("printServerName", pp.getPSName());
			else
				kerberosValues.setAttribute("printServerName", "");

			if (pp.getKDCPort().length() > 0)
				kerberosValues.setAttribute("portKDC", pp.getKDCPort());
			else
				kerberosValues.setAttribute("portKDC", "");

			if (pp.getKDCName().length() > 0)
				kerberosValues.setAttribute("nameKDC", pp.getKDCName());
			else
				kerberosValues.setAttribute("nameKDC", "");

			if (pp.getKDCRealm().length() > 0)
				kerberosValues.setAttribute("realmKDC", pp.getKDCRealm());
			else
				kerberosValues.setAttribute("realmKDC", "");

			if (pp.getKerberosPassword().length() > 0)			
				kerberosValues.setAttribute("password", pp.getKerberosPassword());
			else
				kerberosValues.setAttribute("password", "");

			kerberosValues.setAttribute("activate", pp.getKerberos());
			printer.addContent(kerberosValues);
		} catch (Exception e)  {
			printer.setAttribute("error", e.getMessage());
		} 
		return printer;
	}

	/**
	 ****************************************************************************
	 * This method will verify the Kerberos settings, making sure that all values
	 * are valid.  If values are wrong, an <code>Exception</code> is thrown with
	 * a message, which positions itself in the error attribute of the printer
	 * node.  PrinterProperty object, <code>pp</code> is a local variable of this
	 * class, so it is not needed to be passed in to this method.
	 * @return <code>boolean</code> - <code>false</code> when the Kerberos
	 *         settings are correct.
	 * @exception Exception - The values of the Kerberos settings are invalid. 
	 ****************************************************************************
	 */
	private boolean verifyKerberosSettings() throws Exception {
		String message = "";
		boolean verifyError = false;

		if (pp == null)  {
			message = "Printer could not be located the the database.\n";
			verifyError = true;
		}
		if (!verifyError) {
			try {
				int skew = Integer.parseInt(pp.getClockSkew());
				String unit = pp.getClockSkewUnit();
				if (unit.equalsIgnoreCase("second(s)")) {
					if (skew < 60 || skew > 900) {
						message = "Clock Skew must be between 60 seconds and 15 minutes.\n " +
								  "Please re-enter the Clock Skew value.";
						verifyError = true;
					}
				} else if (unit.equalsIgnoreCase("minute(s)")) {
					if (skew < 1 || skew > 15) {
						message = "Clock Skew must be between 60 seconds and 15 minutes.\n " +
								  "Please re-enter the Clock Skew value.";
						verifyError = true;
					}
				}
			} catch (NumberFormatException nfe)  {
				message = "Clock Skew must be between 60 seconds and 15 minutes.\n " +
						  "Please re-enter the Clock Skew value.";
				verifyError = true;
			}
		}
		if (!verifyError) {
			try {
				int ticket = Integer.parseInt(pp.getTicketLifetime());
				String unit = pp.getTicketLifetimeUnit();
				if (unit.equalsIgnoreCase("second(s)")) {
					if ((ticket < 300) || (ticket > (SECONDS_PER_DAY * 3))) {	
						message = "Ticket Lifetime must be between 300 seconds and \n " +
								  "3 days. Please re-enter the Ticket Lifetime value.";
						verifyError = true;
					}
				} else if (unit.equalsIgnoreCase("minute(s)")) {
					if (ticket < 5 || ticket > (MINUTES_PER_DAY * 3)) {
						message = "Ticket Lifetime must be between 300 seconds and \n " +
								  "3 days. Please re-enter the Ticket Lifetime value.";
						verifyError = true;
					}
				} else if (unit.equalsIgnoreCase("hour(s)")) {
					if (ticket < 1 || ticket > (HOURS_PER_DAY * 3)) {
						message = "Ticket Lifetime must be between 300 seconds and \n " +
								  "3 days. Please re-enter the Ticket Lifetime value.";
						verifyError = true;
					}
				} else {
					if (ticket < 1 || ticket > 3) {
						message = "Ticket Lifetime must be between 300 seconds and \n " +
								  "3 days. Please re-enter the Ticket Lifetime value.";
						verifyError = true;
					}
				}
			} catch (NumberFormatException nfe)  {
				message = "Ticket Lifetime must be between 300 seconds and \n " +
						  "3 days. Please re-enter the Ticket Lifetime value.";
				verifyError = true;
			}
		}
		if (!verifyError) {
			try {
				int renewable = Integer.parseInt(pp.getRenewableLifetime());
				if (renewable != 0) {
					String unit = pp.getRenewableLifetimeUnit();
					if (unit.equalsIgnoreCase("second(s)")) {	
						if (renewable < 300 || renewable > (SECONDS_PER_DAY * 7)) {
							message = "Renewable Lifetime must be 0 or between 300 seconds and \n " +
									  "7 days. Please re-enter the Renewable Lifetime value.";
							verifyError = true;
						}
					} else if (unit.equalsIgnoreCase("minute(s)")) {
						if (renewable < 5 || renewable > (MINUTES_PER_DAY * 7)) {
							message = "Renewable Lifetime must be 0 or between 300 seconds and \n " +
									  "7 days. Please re-enter the Renewable Lifetime value.";
							verifyError = true;
						}
					} else if (unit.equalsIgnoreCase("hour(s)")) {
						if (renewable < 1 || renewable > (HOURS_PER_DAY * 7)) {
							message = "Renewable Lifetime must be 0 or between 300 seconds and \n " +
									  "7 days. Please re-enter the Renewable Lifetime value.";
							verifyError = true;
						}
					} else {
						if (renewable < 1 || renewable > 7) {
							message = "Renewable Lifetime must be 0 or between 300 seconds and \n " +
									  "7 days. Please re-enter the Renewable Lifetime value.";
							verifyError = true;
						}
					}
				}
			} catch (NumberFormatException nfe)  {
				message = "Renewable Lifetime must be 0 or between 300 seconds and \n " +
						  "7 days. Please re-enter the Renewable Lifetime value.";
				verifyError = true;
			}
		}
		if (!verifyError && pp.getKDCPort().length() > 0) {
			try {
				int port = Integer.parseInt(pp.getKDCPort());
				if (port > 65535) {
					message = "KDC Port must be between 0 and 65535\n " +
							  "Please re-enter the KDC Port value.";
					verifyError = true;
				}
			} catch (NumberFormatException nfe)  {
				message = "KDC Port must be between 0 and 65535\n " +
						  "Please re-enter the KDC Port value.";
				verifyError = true;
			}
		}
		if (!verifyError && pp.getKerberosPassword().length() > MAX_PASSWORD_LENGTH) {
			message = "Kerberos Password is allowed a maximum of " + MAX_PASSWORD_LENGTH + " \n " +
					  "characters. Please re-enter the Kerberos Password.";
			verifyError = true;
		}
		if (!verifyError && pp.getPSName().length() > 63) {
			message = "Print Server name is allowed a maximum of 63 \n " +
					  "characters. Please re-enter the Print Server name.";
			verifyError = true;
		}
		if (!verifyError && pp.getKDCName().length() > MAX_KDC_LENGTH) {
			message = "KDC Name is allowed a maximum of " + MAX_KDC_LENGTH + " \n " +
					  "characters. Please re-enter the KDC Name.";
			verifyError = true;
		}
		if (!verifyError && pp.getKDCRealm().length() > MAX_KDC_LENGTH) {
			message = "KDC Realm is allowed a maximum of " + MAX_KDC_LENGTH + " \n " +
					  "characters. Please re-enter the KDC Realm.";
			verifyError = true;
		}

		if (verifyError) {
			throw new Exception(message);
		}
		return verifyError;
	}

	/** 
	 ****************************************************************************
	 * Creates a WEP <code>Element</code> node, using a few of the empty 
	 * nodes, that will be put inside the <code>setup</code> as a part of the 
	 * main <code>Element</code>.
	 * @return <code>Element</code> - printer node containing the wep node.
	 ****************************************************************************
	 */
	public Element createWEPPropsElement() {
		String message = "";
		Element printer = new Element("Printer");

		try {
			if (pp == null)  {
				message = "Printer could not be located the the database.\n";
				throw new Exception(message);
			}
			printer.setAttribute("enabled", "true");
			printer.setAttribute("name", pp.getName());
			printer.setAttribute("ipAddress", pp.getIpAddress());
			printer.setAttribute("iFNum", pp.getIFnum());

			Element root = new Element("TelnetRootPassword");
			root.setAttribute("password", pp.getTelnetRootPassword());
			printer.addContent(root);

			Element wep = new Element("WEP");

			wep.setAttribute("enabled", pp.getWEPEnabledStr());
			wep.setAttribute("selectedKey", Integer.toString(pp.getSelectedWEPKey()));

			Element key1 = new Element("Key1");
			key1.setAttribute("value", pp.getWEPKey(0));
			key1.setAttribute("type", pp.getWEPKeyType(0));
			wep.addContent(key1);

			Element key2 = new Element("Key2");
			key2.setAttribute("value", pp.getWEPKey(1));
			key2.setAttribute("type", pp.getWEPKeyType(1));
			wep.addContent(key2);

			Element key3 = new Element("Key3");
			key3.setAttribute("value", pp.getWEPKey(2));
			key3.setAttribute("type", pp.getWEPKeyType(2));
			wep.addContent(key3);

			Element key4 = new Element("Key4");
			key4.setAttribute("value", pp.getWEPKey(3));
			key4.setAttribute("type", pp.getWEPKeyType(3));
			wep.addContent(key4);

			printer.addContent(wep);
		} catch (Exception e)  {
			if (message.length() == 0)
				message = e.getMessage();
				printer.setAttribute("error", message);
		} 
		return printer;
	}

	/**
	 ****************************************************************************
	 * This method will send off the four WEP keys to the printer.  It will add a
	 * '$' in front of all ascii keys and if the key is empty it will not send it
	 * to the printer.
	 * @param wep - <code>Element</code> representing the wep node in the setup
	 *        tree.
	 * @exception Exception - An error occurred in sending the keys to the 
	 *            printers.
	 ****************************************************************************
	 */
	private void sendWEPKeys(Element wep) throws Exception {
		String keyNumber = "";
		String keyValue = "";
		Element key = null;

		for (int i = 1; i < 5; i ++) {
			if (abort)
				throw new Exception("Abort");
			keyNumber = Integer.toString(i);
			args[2] = keyNumber;
			key = wep.getChild("Key" + keyNumber);
			keyValue = key.getAttributeValue("value");
			if (keyValue.length() > 0) {	// Do not send over empty keys.
				if (key.getAttributeValue("type").equalsIgnoreCase("Ascii"))
					args[3] = "$" + keyValue;
				else
					args[3] = keyValue;
				if (!sendTelnetCmd(wep, WEP_KEY)) {
					throw new Exception("Send Falilure");
				}
			}
		}
	}

	/**
	 ****************************************************************************
	 * This method will handle the execution of the commands sent by to the 
	 * printer, using the <code>Telnet</code> class.  It will create and execute
	 * a command based on the <code>command</code> argument being passed in.  If
	 * an error occurs, it will return <code>false</code>.
	 * @param  pp - <code>Element</code> representing the print node of the
	 *         setup tree.
	 * @param  command - command to be executed.
	 * @return <code>boolean</code> - successful or not.
	 ****************************************************************************
	 */
	public boolean sendTelnetCmd(Element pp, int command) {
		boolean success = false;
		String networkMode = "";
		String response = "";
		Telnet telCmd = new Telnet();

		try {
			if (!telCmd.init(ipAddress, "root", args[0])) {
				throw new Exception("Error: Cannot open socket connection to printer at IP address " + ipAddress);
			}
			switch (command) {
				case STORE_SSID:
					response = telCmd.sendCommand("store ifc " + args[1] + " wlan ssid " + pp.getAttributeValue("ssid"));
					break;
				case STORE_MODE:
					networkMode = pp.getAttributeValue("networkMode").toLowerCase();
					if (networkMode.equals("infrastructure"))
						networkMode = "managed";
					response = telCmd.sendCommand("store ifc " + args[1] + " wlan mode " + networkMode);
					break;
				case STORE_TXRATE:
					response = telCmd.sendCommand("store ifc " + args[1] + " wlan speed " + pp.getAttributeValue("transmissionRate").toLowerCase());
					break;
				case STORE_ANTENNA:
					response = telCmd.sendCommand("store ifc " + args[1] + " wlan antenna " + pp.getAttributeValue("antennaDiversity").toLowerCase());
					break;
				case STORE_SUBCHANNEL:
					response = telCmd.sendCommand("store ifc " + args[1] + " wlan channel " + pp.getAttributeValue("subChannel").toLowerCase());
					break;
				case STORE_PREAMBLE:
					response = telCmd.sendCommand("store ifc " + args[1] + " wlan preamble " + pp.getAttributeValue("preambleLength"));
					break;
				case STORE_POWERMODE:
					response = telCmd.sendCommand("store ifc " + args[1] + " wlan pmm " + pp.getAttributeValue("powerSaverMode").toLowerCase());
					break;
				case STORE_TRANSMIT_POWER:
					response = telCmd.sendCommand("store ifc " + args[1] + " wlan txpwr " + pp.getAttributeValue("transmitPower").toLowerCase());
					break;
				case STORE_INTER_ROAMING:
					response = telCmd.sendCommand("store ifc " + args[1] + " wlan opts " + pp.getAttributeValue("internationalRoaming").toLowerCase());
					break;
				case WEP_KEY:
					response = telCmd.sendCommand("store ifc " + args[1] + " wlan key " + args[2] + " " + args[3]);
					break;
				case WEP_SELECTED_KEY:
					response = telCmd.sendCommand("store ifc " + args[1] + " wlan defkey " + args[2]);
					break;
				case WEP_DISABLE_KEY:
					response = telCmd.sendCommand("store ifc " + args[1] + " wlan defkey 0");
					break;
				case STORE_CLOCK_SKEW:
					response = telCmd.sendCommand("store kerberos config clockskew " + pp.getAttributeValue("clockSkew").toLowerCase() +
								" " + pp.getAttributeValue("clockSkewUnit").toLowerCase());
					break;
				case STORE_TICKET_LIFETIME:
					response = telCmd.sendCommand("store kerberos config tktlife " + pp.getAttributeValue("ticketLifetime").toLowerCase() +
								" " + pp.getAttributeValue("ticketUnit").toLowerCase());
					break;
				case STORE_RENEWABLE_LIFETIME:
					response = telCmd.sendCommand("store kerberos config renewlife " + pp.getAttributeValue("renewableLifetime").toLowerCase()
													+ " " + pp.getAttributeValue("renewableUnit").toLowerCase());
					break;
				case STORE_PS_NAME:
					response = telCmd.sendCommand("store pserver name " + pp.getAttributeValue("printServerName"));
					break;
				case STORE_KDC_NAME:
					response = telCmd.sendCommand("store kerberos config kname " + pp.getAttributeValue("nameKDC"));
					break;
				case STORE_KDC_REALM:
					response = telCmd.sendCommand("store kerberos config krealm " + pp.getAttributeValue("realmKDC"));
					break;
				case STORE_KDC_PORT:
					response = telCmd.sendCommand("store kerberos config kport " + pp.getAttributeValue("portKDC"));
					break;
				case STORE_KERBEROS_PASSWORD:
					response = telCmd.sendCommand("store kerberos password \"" + pp.getAttributeValue("password") + "\"");
					break;
				case STORE_KERBEROS:
					response = telCmd.sendCommand("store kerberos opts " + pp.getAttributeValue("activate").toLowerCase());
					break;
				case RESET_NIC:
					response = telCmd.sendCommand("reset");
					break;
				case STORE_AUTHENTICATION:
					response = telCmd.sendCommand("store ifc " + args[1] + " wlan auth " + pp.getAttributeValue("authentication").toLowerCase());
					break;
				case STORE_EAP_PASSWORD:
					response = telCmd.sendCommand("store ifc " + args[1] + " wlan pass " + pp.getAttributeValue("password"));
					break;
				case STORE_EAP_USERNAME:
					if (pp.getAttributeValue("username").equals(""))
						response = telCmd.sendCommand("store ifc " + args[1] + " wlan user \" \"");
					else
						response = telCmd.sendCommand("store ifc " + args[1] + " wlan user " + pp.getAttributeValue("username").toLowerCase());
					break;
				case STORE_EAP_MODE:
					response = telCmd.sendCommand("store ifc " + args[1] + " wlan eap " + pp.getAttributeValue("eapMode"));
					break;
				case STORE_PROFILE:
					response = telCmd.sendCommand("store ifc " + args[1] + " wlan profile " + pp.getAttributeValue("profile"));
					break;
				case STORE_WPA_MODE:
					response = telCmd.sendCommand("store ifc " + args[1] + " wlan wpa " + pp.getAttributeValue("wpaMode"));
					break;
				case STORE_WPA_CIPHER:
					response = telCmd.sendCommand("store ifc " + args[1] + " wlan cipher " + pp.getAttributeValue("wpaCipher"));
					break;
				case STORE_WPA_PASSPHRASE:
					response = telCmd.sendCommand("store ifc " + args[1] + " wlan passphrase " + pp.getAttributeValue("passPhrase"));
					break;
				default:
					System.out.println("Incorrect Telnet Command.");
					break;
			}
			if ((response.indexOf("ok\r\n") < 0) && (response.indexOf("ok:") < 0)) 
				success = false;
			 else 
				success = true;
			telCmd.closeTelnetSession();
		} catch (Exception e)  {
			System.out.println(e.getMessage());
			success = false;
		} 
		return success;
	}

}
