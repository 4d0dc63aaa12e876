/*
 * Sends wireless, WEP and Kerberos settings to a print server over telnet, and builds the XML
 * Printer elements that carry those settings. The to*Element methods and buildMobileIpElement
 * validate values from a PrinterProperties record and return an element, putting any validation
 * message in an error attribute instead of throwing. The apply methods take such an element, copy
 * the root password and, where needed, the interface number into the shared telnetArgs array, then
 * call sendCommand once per setting in a fixed order, stopping at the first failure or when the
 * static aborted flag is set. Each sendCommand call opens its own telnet session and reads
 * telnetArgs, so that array must be filled before it runs.
 */
package com.dalvivik.pma.components;

import com.dalvivik.pma.pdb.PrinterProperties;
import com.dalvivik.pma.products.ProductFrame;

import org.jdom.Element;

public class PrinterConfig {

	/**
	 * Command codes matched by the switch in sendCommand, where most map to one telnet store
	 * command. A code with no case there falls to the default branch and makes sendCommand return
	 * false.
	 */
	public static final byte CMD_WEP_KEY = 1;
	public static final byte CMD_WEP_DEFAULT_KEY = 2;
	public static final byte CMD_WEP_DEFAULT_KEY_ZERO = 3;
	public static final byte CMD_ESSID = 4;
	public static final byte CMD_NETWORK_MODE = 5;
	public static final byte CMD_TRANSMIT_RATE = 6;
	public static final byte CMD_ANTENNA_DIVERSITY = 7;
	public static final byte CMD_SUB_CHANNEL = 8;
	public static final byte CMD_PREAMBLE_LENGTH = 9;
	public static final byte CMD_POWER_SAVER_MODE = 10;
	public static final byte CMD_MOBILE_IP = 11;
	public static final byte CMD_MOBILE_SECURITY_KEY = 12;
	public static final byte CMD_REGISTRATION_TIMEOUT = 13;
	public static final byte CMD_DELAY_TIME = 14;
	public static final byte CMD_TRANSMIT_POWER = 15;
	public static final byte CMD_INTERNATIONAL_ROAMING = 16;
	public static final byte CMD_KERBEROS_CLOCK_SKEW = 17;
	public static final byte CMD_KERBEROS_TICKET_LIFETIME = 18;
	public static final byte CMD_KERBEROS_RENEWABLE_LIFETIME = 19;
	public static final byte CMD_PRINT_SERVER_NAME = 20;
	public static final byte CMD_KDC_NAME = 21;
	public static final byte CMD_KDC_REALM = 22;
	public static final byte CMD_KDC_PORT = 23;
	public static final byte CMD_KERBEROS_PASSWORD = 24;
	public static final byte CMD_KERBEROS_ENABLE = 25;
	public static final byte CMD_RESET = 26;

	/**
	 * Per-day unit counts used by validateKerberos to scale its day limits into the chosen unit,
	 * e.g. 3 days is 259200 seconds, 4320 minutes or 72 hours.
	 */
	private static final int SECONDS_PER_DAY = 86400;
	private static final int MINUTES_PER_DAY = 1440;
	private static final int HOURS_PER_DAY = 24;
	/**
	 * Length cap shared by the KDC name check and the KDC realm check.
	 */
	private static final int MAX_KDC_NAME_LENGTH = 127;
	private static final int MAX_KERBEROS_PASSWORD_LENGTH = 40;

	/**
	 * Static, so it is shared by every instance. The apply methods and sendWepKeys check it
	 * between telnet commands, and once it is true they stop and report Abort. Nothing in this
	 * class sets it back to false, so it stays in effect for later calls until it is reset from
	 * outside.
	 */
	public static boolean aborted = false;

	/**
	 * Stored settings for this printer. toElement, toWepElement and validateKerberos check it for
	 * null and report that the printer could not be located.
	 */
	private PrinterProperties properties;
	/**
	 * Address for every telnet login. It comes from the constructor, not from the element passed
	 * to an apply method.
	 */
	private String ipAddress = "";
	// [0] root password, [1] interface number, [2] WEP key index, [3] WEP key value
	private String[] telnetArgs = new String[4];

	public PrinterConfig(String ipAddress){
		this.ipAddress = ipAddress;
		// Looks the record up by address in the program's database through ProductFrame.
		properties = ProductFrame.getDatabase().findPrinterProperties(ipAddress);
	}

	public PrinterConfig(String ipAddress, PrinterProperties p){
		this.ipAddress = ipAddress;
		properties = p;
	}

	/**
	 * Sends the WirelessProperties settings in a fixed order: ESSID, network mode, antenna
	 * diversity, preamble, power saver mode and international roaming. Transmit rate, sub channel
	 * and transmit power are sent only when the mode is adhoc or pseudo. Each step runs only if
	 * the previous one succeeded and aborted is false, so the result names the first step that
	 * failed. Full success gives No errors, and Abort takes priority over any error message.
	 */
	public String applyWireless(Element printer){
		String result = "";
		boolean ok = false;
		// Slot 0 is the telnet login password and slot 1 the interface number inserted into every
		// 'store ifc' command.
		Element elm = printer.getChild("TelnetRootPassword");
		telnetArgs[0] = elm.getAttributeValue("password");
		telnetArgs[1] = printer.getAttributeValue("iFNum");

		Element essidElm = printer.getChild("WirelessProperties");

		if(sendCommand(essidElm, CMD_ESSID)){
			ok = true;
		}else{
			result = "Error: Failure occurred while setting the essid.";
		}

		if(ok && !aborted){
			ok = false;
			if(sendCommand(essidElm, CMD_NETWORK_MODE)){
				ok = true;
			}else{
				result = "Error: Failure occurred while setting the network mode.";
			}
		}

		if(ok && !aborted){
			ok = false;
			if(sendCommand(essidElm, CMD_ANTENNA_DIVERSITY)){
				ok = true;
			}else{
				result = "Error: Failure occurred while setting the antenna diversity.";
			}
		}

		if(ok && !aborted){
			ok = false;
			if(sendCommand(essidElm, CMD_PREAMBLE_LENGTH)){
				ok = true;
			}else{
				result = "Error: Failure occurred while setting the preamble length.";
			}
		}

		if(ok && !aborted){
			ok = false;
			if(sendCommand(essidElm, CMD_POWER_SAVER_MODE)){
				ok = true;
			}else{
				result = "Error: Failure occurred while setting the power saver mode.";
			}
		}

		if(ok && !aborted){
			ok = false;
			if(sendCommand(essidElm, CMD_INTERNATIONAL_ROAMING)){
				ok = true;
			}else{
				result = "Error: Failure occurred while setting International Roaming.";
			}
		}

		// The mode test runs even after an earlier failure, but each inner step still checks ok,
		// so nothing more is sent.
		if(essidElm.getAttributeValue("networkMode").equalsIgnoreCase("adhoc") ||
			essidElm.getAttributeValue("networkMode").equalsIgnoreCase("pseudo")){

			if(ok && !aborted){
				ok = false;
				if(sendCommand(essidElm, CMD_TRANSMIT_RATE)){
					ok = true;
				}else{
					result = "Error: Failure occurred while setting the transmit rate.";
				}
			}

			if(ok && !aborted){
				ok = false;
				if(sendCommand(essidElm, CMD_SUB_CHANNEL)){
					ok = true;
				}else{
					result = "Error: Failure occurred while setting the sub channel.";
				}
			}

			if(ok && !aborted){
				ok = false;
				if(sendCommand(essidElm, CMD_TRANSMIT_POWER)){
					ok = true;
				}else{
					result = "Error: Failure occurred while setting the transmit power.";
				}
			}

		}

		// If a step fails, ok is false and its message stays. If aborted was set after a
		// successful step, ok is still true, the remaining steps are skipped and the result
		// becomes Abort.
		if(ok && !aborted)
			result = "No errors";
		else if(aborted)
			result = "Abort";

		return result;
	}

	
	
	/**
	 * Logs in as root with the element's password and runs 'debug kerberos'. Returns true when the
	 * reply does not contain 'unknown command'. A failed login or any exception is printed and
	 * gives false. Unlike sendCommand, this does not look for an ok marker.
	 */
	public boolean checkConnection(Element printerNode){
		boolean success = false;
		String response;
		TelnetSession2 t = new TelnetSession2();

		Element elm = printerNode.getChild("TelnetRootPassword");
		telnetArgs[0] = elm.getAttributeValue("password");

		try{
			if(!t.login(ipAddress, "root", telnetArgs[0]))
				throw new Exception("Error: Cannot open socket connection to printer at IP address "+ipAddress);
			response = t.execute("debug kerberos");
			if(response.indexOf("unknown command") >= 0)
				success = false;
			else {
				success = true;
			}
		}catch(Exception e){
			System.out.println(e.getMessage());
			success = false;
		}
		
		
		return success;
	}

	
	/**
	 * Sends the reset command. An empty stored password leaves telnetArgs[0] as an earlier call
	 * set it, which is null on a fresh instance. Any failure is swallowed, so the caller gets no
	 * sign of whether the reset happened.
	 */
	public void resetPrinter(){

			if(properties.getTelnetRootPassword().length() > 0)
				telnetArgs[0] = properties.getTelnetRootPassword();
			
			
			try{
				if(!sendCommand(null, CMD_RESET))
					throw new Exception("Send Falilure");
			}catch(Exception e){
			}
			
		}

	
	
	/**
	 * When WEP is enabled and selectedKey is '0', only 'defkey 0' is sent and no key values are
	 * written. Otherwise every non-empty key is stored through sendWepKeys, and then the selected
	 * index is made the default key. Returns No errors, Abort, the WEP-disabled info message, or
	 * one generic error for any other failure.
	 */
	public String applyWep(Element printer){

		String result = "";
		Element elm = printer.getChild("TelnetRootPassword");
		telnetArgs[0] = elm.getAttributeValue("password");
		telnetArgs[1] = printer.getAttributeValue("iFNum");

		Element wepNode = printer.getChild("WEP");

		try{
			if(wepNode.getAttributeValue("enabled").equalsIgnoreCase("true")){

				String keyIndex = wepNode.getAttributeValue("selectedKey");

				if(keyIndex.equalsIgnoreCase("0")){
					if(!sendCommand(null, CMD_WEP_DEFAULT_KEY_ZERO)){
						throw new Exception("Send Falilure");
					}else
						result = "No errors";
				}else{
					sendWepKeys(wepNode);

					// sendWepKeys leaves slot 2 at 4 when its loop ends, so the selected index
					// must be written back before the defkey command.
					telnetArgs[2] = keyIndex;

					if(!sendCommand(null, CMD_WEP_DEFAULT_KEY)){
						throw new Exception("Send Falilure");
					}else
						result = "No errors";

					// Reached only after defkey succeeded. An abort raised inside sendWepKeys
					// arrives through the catch instead.
					if(aborted)
						result = "Abort";
				}
			}else{
				result = "Info: WEP encryption is disabled.";
			}
		}catch(Exception e){
			// sendWepKeys throws with the message Abort, which is passed through. Send failures
			// and all other exceptions become one generic message.
			if(e.getMessage().equals("Abort"))
				result = e.getMessage();
			else
				result = "Error in sending WEP keys to the printer.";
		}
		return result;
	}

	/**
	 * Sends the Kerberos settings in this order: clock skew, ticket lifetime, renewable lifetime,
	 * print server name, KDC name, realm, port, password and finally the enable option. The first
	 * three must be non-empty for the chain to go on; an empty one leaves ok false, no later
	 * command is sent and the result stays empty. The later fields count as done when they are
	 * empty. telnetArgs[1] is not set, because none of these commands takes an interface number.
	 */
	public String applyKerberos(Element printer) {
		String result = "";
		boolean ok = false;
		Element elm = printer.getChild("TelnetRootPassword");
		telnetArgs[0] = elm.getAttributeValue("password");

		Element kerberosNode = printer.getChild("Kerberos");
		if (!kerberosNode.getAttributeValue("clockSkew").equals("")) {
			if (sendCommand(kerberosNode, CMD_KERBEROS_CLOCK_SKEW)) {
				ok = true;
			} else {
				result = "Error: Failure occurred while setting the Clock Skew.";
			}
		}

		if (ok && !aborted) {
			ok = false;
			if (!kerberosNode.getAttributeValue("ticketLifetime").equals("")) {
				if (sendCommand(kerberosNode, CMD_KERBEROS_TICKET_LIFETIME)) {
					ok = true;
				} else {
					result = "Error: Failure occurred while setting the Ticket Lifetime.";
				}
			}
		}

		if (ok && !aborted) {
			ok = false;
			if (!kerberosNode.getAttributeValue("renewableLifetime").equals("")) {
				if (sendCommand(kerberosNode, CMD_KERBEROS_RENEWABLE_LIFETIME)) {
					ok = true;
				} else {
					result = "Error: Failure occurred while setting the Renewable Lifetime.";
				}
			}
		}

		if (ok && !aborted) {
			ok = false;
			if (!kerberosNode.getAttributeValue("printServerName").equals("")) {
				if (sendCommand(kerberosNode, CMD_PRINT_SERVER_NAME)) {
					ok = true;
				} else {
					result = "Error: Failure occurred while setting the Print Server name.";
				}
			} else
				ok = true;
		}

		if (ok && !aborted) {
			ok = false;
			if (!kerberosNode.getAttributeValue("nameKDC").equals("")) {
				if (sendCommand(kerberosNode, CMD_KDC_NAME)) {
					ok = true;
				} else {
					result = "Error: Failure occurred while setting the KDC name.";
				}
			} else
				ok = true;
		}

		if (ok && !aborted) {
			ok = false;
			if (!kerberosNode.getAttributeValue("realmKDC").equals("")) {
				if (sendCommand(kerberosNode, CMD_KDC_REALM)) {
					ok = true;
				} else {
					result = "Error: Failure occurred while setting the KDC realm.";
				}
			} else
				ok = true;
		}

		if (ok && !aborted) {
			ok = false;
			if (!kerberosNode.getAttributeValue("portKDC").equals("")) {
				if (sendCommand(kerberosNode, CMD_KDC_PORT)) {
					ok = true;
				} else {
					result = "Error: Failure occurred while setting the KDC port.";
				}
			} else
				ok = true;
		}

		if (ok && !aborted) {
			ok = false;
			if (!kerberosNode.getAttributeValue("password").equals("")) {
				if (sendCommand(kerberosNode, CMD_KERBEROS_PASSWORD)) {
					ok = true;
				} else {
					result = "Error: Failure occurred while setting the password.";
				}
				// The stored password and its confirmation are cleared after the attempt, whether
				// or not it succeeded.
				properties.setKerberosPassword("");
				properties.setKbConfirmPassword("");
			} else
				ok = true;
		}

		if (ok && !aborted) {
			ok = false;
			// Sent whenever every earlier step passed, with the activate attribute lowercased.
			if (sendCommand(kerberosNode, CMD_KERBEROS_ENABLE)) {
				ok = true;
			} else {
				result = "Error: Failure occurred while setting Kerberos enable.";
			}
		}

		if (ok && !aborted)
			result = "No errors";
		else if (aborted)
			result = "Abort";

		return result;
	}

	/**
	 * Passes the four Mobile IP settings to sendCommand in order, stopping at the first step that
	 * returns false or when aborted is set. The result is the failed step's message, or an empty
	 * string if no step failed.
	 */
	public String applyMobileIp(Element printer){

		String result = "";
		boolean ok = false;
		Element elm = printer.getChild("TelnetRootPassword");
		telnetArgs[0] = elm.getAttributeValue("password");
		telnetArgs[1] = printer.getAttributeValue("iFNum");

		Element mobileIpNode = printer.getChild("MobileIPProperties");

		if(sendCommand(mobileIpNode, CMD_MOBILE_IP)){
			ok = true;
		}else{
			result = "Error: Failure occurred while setting the Mobile IP address.";
		}

		if(ok && !aborted){
			ok = false;
			if(sendCommand(mobileIpNode, CMD_MOBILE_SECURITY_KEY)){
				ok = true;
			}else{
				result = "Error: Failure occurred while setting the Mobile IP security key.";
			}
		}

		if(ok && !aborted){
			ok = false;
			if(sendCommand(mobileIpNode, CMD_REGISTRATION_TIMEOUT)){
				ok = true;
			}else{
				result = "Error: Failure occurred while setting the registration timeout.";
			}
		}

		if(ok && !aborted){
			ok = false;
			if(sendCommand(mobileIpNode, CMD_DELAY_TIME)){
				ok = true;
			}else{
				result = "Error: Failure occurred while setting the delay time.";
			}
		}

		return result;
	}

	/**
	 * Builds a template Printer element with every child the apply methods read: telnet password,
	 * wireless properties, four empty Hex WEP keys, and Kerberos. The Kerberos defaults are a
	 * 300-second clock skew, a 43200-second ticket lifetime (12 hours) and a renewable lifetime of
	 * 0, which validateKerberos accepts as no renewal.
	 */
	public static Element createDefaultElement(){
		Element defaultElm = new Element("Printer");
		defaultElm.setAttribute("enabled", "false");
		defaultElm.setAttribute("name", "A Printer");
		defaultElm.setAttribute("ipAddress", "0.0.0.0");
		defaultElm.setAttribute("iFNum", "2");

		 Element elm = new Element("TelnetRootPassword");
		 elm.setAttribute("password", "");
		 defaultElm.addContent(elm);

		 elm = new Element("WirelessProperties");
		 elm.setAttribute("essid", "101");
		 elm.setAttribute("networkMode", "infrastructure");
		 elm.setAttribute("powerSaverMode", "CAM");
		 elm.setAttribute("antennaDiversity", "diverse");
		 elm.setAttribute("transmissionRate", "auto");
		 elm.setAttribute("subChannel", "default");
		 elm.setAttribute("preambleLength", "default");
		 elm.setAttribute("transmitPower", "100");
		 elm.setAttribute("internationalRoaming", "false");
		 defaultElm.addContent(elm);

		 Element wepElm = new Element("WEP");
		 wepElm.setAttribute("enabled", "false");
		 wepElm.setAttribute("selectedKey", "0");

		 elm = new Element("Key1");
		 elm.setAttribute("value", "");
		 elm.setAttribute("type", "Hex");
		 wepElm.addContent(elm);
		 elm = new Element("Key2");
		 elm.setAttribute("value", "");
		 elm.setAttribute("type", "Hex");
		 wepElm.addContent(elm);
		 elm = new Element("Key3");
		 elm.setAttribute("value", "");
		 elm.setAttribute("type", "Hex");
		 wepElm.addContent(elm);
		 elm = new Element("Key4");
		 elm.setAttribute("value", "");
		 elm.setAttribute("type", "Hex");
		 wepElm.addContent(elm);
		 defaultElm.addContent(wepElm);

		 elm = new Element("Kerberos");
		 elm.setAttribute("enabled", "false");
		 elm.setAttribute("activate", "false");
		 elm.setAttribute("clockSkew", "300");
		 elm.setAttribute("clockSkewUnit", "seconds");
		 elm.setAttribute("ticketLifetime", "43200");
		 elm.setAttribute("ticketUnit", "seconds");
		 elm.setAttribute("renewableLifetime", "0");
		 elm.setAttribute("renewableUnit", "seconds");
		 elm.setAttribute("printServerName", "");
		 elm.setAttribute("portKDC", "");
		 elm.setAttribute("nameKDC", "");
		 elm.setAttribute("realmKDC", "");
		 elm.setAttribute("password", "");
		 // Kerberos is left out of the default config for OEM type 1
		 if(ProductFrame.oemType != 1)
		 	defaultElm.addContent(elm);

		return defaultElm;
	}

	/**
	 * Validates the stored wireless settings and returns a Printer element holding the telnet
	 * password and WirelessProperties, as applyWireless expects. The checks run in order and stop
	 * at the first error: ESSID length, sub channel, then transmit power. On any error the element
	 * gets only an error attribute and no children.
	 */
	public Element toElement(){
		String errorMsg = "";
		boolean error = false;
		Element printer = new Element("Printer"), elm;

		// A null record still enters the try block. The first getter then throws, and the catch
		// keeps this message because errorMsg is already set.
		if(properties == null){
			errorMsg = "Printer could not be located the the database.\n";
			error = true;
		}

		try{

			int essidLength = properties.getESSID().length();
			// A value that starts with a quote is counted without its two surrounding quotes, e.g.
			// a quoted value 8 characters long counts as 6 against the limit of 32.
			if(properties.getESSID().indexOf('"') == 0)
				essidLength -= 2;

			if(!error && essidLength > 32){
				errorMsg = "ESSID length must < 33.\n";
				error = true;
			}

			if(!error){
				// 'default' skips the range check. Any other value must parse to 0 through 15, so
				// both '16' and 'auto' fail with the same message.
				if(!properties.getSubChannel().equals("default")){
					try{
						int channel = Integer.parseInt(properties.getSubChannel());
						if(channel < 0 || channel > 15){
							errorMsg = "Sub-Channel number must be between 0 and 15 or \n"+
										" set to default. Please re-enter the Sub-Channel number.";
							error = true;
						}
					}catch(NumberFormatException e){
						errorMsg = "Sub-Channel number must be between 0 and 15 or \n"+
									" set to default. Please re-enter the Sub-Channel number.";
						error = true;
					}
				}
			}

			if(!error){
				try{
					// The value must be a bare integer, so '50%' fails to parse and gets the same
					// message as 150.
					int transmitPower = Integer.parseInt(properties.getTransmitPower());
					if(transmitPower < 0 || transmitPower > 100){
						errorMsg = "Transmit power must be between 0 and 100  \n" +
									" percent (Do not include the % sign).\n"+
									" Please re-enter the Transmit power.";
						error = true;
					}
				}catch(NumberFormatException e){
					errorMsg = "Transmit power must be between 0 and 100  \n" +
								" percent (Do not include the % sign).\n"+
								" Please re-enter the Transmit power.";

					error = true;
				}
			}

			if(error)
				throw new Exception(errorMsg);

			printer.setAttribute("enabled", "true");
			printer.setAttribute("name", properties.getName());
			printer.setAttribute("ipAddress", properties.getIpAddress());
			printer.setAttribute("iFNum", properties.getIFnum());

			elm = new Element("TelnetRootPassword");
			elm.setAttribute("password", properties.getTelnetRootPassword());
			printer.addContent(elm);

			elm = new Element("WirelessProperties");
			elm.setAttribute("essid", properties.getESSID());
			elm.setAttribute("networkMode", properties.getNetworkModeStr());
			elm.setAttribute("powerSaverMode", properties.getPowerModeStr());
			elm.setAttribute("antennaDiversity", properties.getAntennaDiversityStr());
			elm.setAttribute("transmissionRate", properties.getTxRateStr());
			elm.setAttribute("subChannel", properties.getSubChannel());
			elm.setAttribute("preambleLength", properties.getPreambleStr());
			elm.setAttribute("transmitPower", properties.getTransmitPower());
			elm.setAttribute("internationalRoaming", properties.getInterRoamingStr());
			printer.addContent(elm);
		}catch(Exception e){
			// Keeps the validation message; any other exception falls back to its own message.
			if(errorMsg.length() == 0)
				errorMsg = e.getMessage();
			printer.setAttribute("error", errorMsg);
		}

		return printer;
	}

	/**
	 * Validates the record passed in rather than the stored one, and builds the element
	 * applyMobileIp reads. The mobile IP is required. Registration timeout (5 to 3600) and delay
	 * time (1 to 10) are checked only when non-empty, so blank values pass and are written as
	 * empty attributes. A null record makes the first getter throw, and the null message survives
	 * through the catch.
	 */
	public Element buildMobileIpElement(PrinterProperties printerProperty){
		String errorMsg = "";
		boolean error = false;
		Element printer = new Element("Printer");

		if(printerProperty == null){
			errorMsg = "Printer could not be located the the database.\n";
			error = true;
		}

		try{

			if(!error && printerProperty.getMobileIP().length() == 0){
				errorMsg = "Please enter the mobile IP address.\n";
				error = true;
			}

			if(!error && printerProperty.getRegTimeout().length() > 0){
				try{
					int regTimeout = Integer.parseInt(printerProperty.getRegTimeout());
					if(regTimeout < 5 || regTimeout > 3600){
						errorMsg = "Registration timeout must be between 5 and 3600 \n"+
									" seconds. Please re-enter the registration timeout value.";
						error = true;
					}
				}catch(NumberFormatException e){
					errorMsg = "Registration timeout must be between 5 and 3600 \n"+
								" seconds. Please re-enter the registration timeout value.";
					error = true;
				}
			}

			if(!error && printerProperty.getDelayTime().length() > 0){
				try{
					int delayTime = Integer.parseInt(printerProperty.getDelayTime());
					if(delayTime < 1 || delayTime > 10){
						errorMsg = "Delay time must be between 1 and 10 \n"+
									" seconds. Please re-enter the delay time.";
						error = true;
					}
				}catch(NumberFormatException e){
					errorMsg = "Delay time must be between 1 and 10 \n"+
								" seconds. Please re-enter the delay time.";
					error = true;
				}
			}

			if(error)
				throw new Exception(errorMsg);

			printer.setAttribute("enabled", "true");
			printer.setAttribute("name", printerProperty.getName());
			printer.setAttribute("ipAddress", printerProperty.getIpAddress());
			printer.setAttribute("iFNum", printerProperty.getIFnum());

			Element elm = new Element("TelnetRootPassword");
			elm.setAttribute("password", printerProperty.getTelnetRootPassword());
			printer.addContent(elm);

			Element mbIp = new Element("MobileIPProperties");
			mbIp.setAttribute("mobileIP", printerProperty.getMobileIP());
			mbIp.setAttribute("mobileSecurityKey", printerProperty.getMobileSecurityKey());
			mbIp.setAttribute("registrationTimeout", printerProperty.getRegTimeout());
			mbIp.setAttribute("delayTime", printerProperty.getDelayTime());
			printer.addContent(mbIp);
		}catch(Exception e){
			if(errorMsg.length() == 0)
				errorMsg = e.getMessage();
			printer.setAttribute("error", errorMsg);
		}
		return printer;
	}
	
	
	/**
	 * Builds the element applyKerberos reads. validateKerberos throws on the first invalid value;
	 * that message becomes the error attribute and the element then has no children. Display units
	 * such as 'second(s)' are turned into the single letters sent in the telnet commands. No iFNum
	 * attribute is written, since applyKerberos does not use one.
	 */
	public Element toKerberosElement(){
		Element printer = new Element("Printer"), elm;
		Element kerbElm;

		try{
			validateKerberos();
			printer.setAttribute("enabled", "true");
			printer.setAttribute("name", properties.getName());
			printer.setAttribute("ipAddress", properties.getIpAddress());
			
			

			elm = new Element("TelnetRootPassword");
			elm.setAttribute("password", properties.getTelnetRootPassword());
			printer.addContent(elm);

			kerbElm = new Element("Kerberos");
			kerbElm.setAttribute("clockSkew", properties.getClockSkew());
			
			// Anything other than 'second(s)' becomes m, so any other clock skew unit is sent as
			// minutes.
			String temp = properties.getClockSkewUnit();
			String value = "m";
			if(temp.equalsIgnoreCase("second(s)"))
				value = "s";
			kerbElm.setAttribute("clockSkewUnit", value);
			
			kerbElm.setAttribute("ticketLifetime", properties.getTicketLifetime());
			
			temp = properties.getTicketLifetimeUnit();
			// Defaults to d, so a unit other than seconds, minutes or hours is sent as days. This
			// matches the last branch of validateKerberos, which checks such values against day
			// limits.
			value = "d";
			if(temp.equalsIgnoreCase("second(s)"))
				value = "s";
			else if(temp.equalsIgnoreCase("minute(s)"))
				value = "m";
			else if(temp.equalsIgnoreCase("hour(s)"))
				value = "h";
			kerbElm.setAttribute("ticketUnit", value);
			
			kerbElm.setAttribute("renewableLifetime", properties.getRenewableLifetime());
			
			temp = properties.getRenewableLifetimeUnit();
			value = "d";
			if(temp.equalsIgnoreCase("second(s)"))
				value = "s";
			else if(temp.equalsIgnoreCase("minute(s)"))
				value = "m";
			else if(temp.equalsIgnoreCase("hour(s)"))
				value = "h";
			kerbElm.setAttribute("renewableUnit", value);

			if(properties.getPSName().length()>0)
				kerbElm.setAttribute("printServerName", properties.getPSName());
			else
				kerbElm.setAttribute("printServerName", "");
				
			if(properties.getKDCPort().length()>0)
				kerbElm.setAttribute("portKDC", properties.getKDCPort());
			else
				kerbElm.setAttribute("portKDC", "");
		
			if(properties.getKDCName().length()>0)
				kerbElm.setAttribute("nameKDC", properties.getKDCName());
			else
				kerbElm.setAttribute("nameKDC", "");
			
			if(properties.getKDCRealm().length()>0)
				kerbElm.setAttribute("realmKDC", properties.getKDCRealm());
			else
				kerbElm.setAttribute("realmKDC", "");
			
			if(properties.getKerberosPassword().length()>0)
				kerbElm.setAttribute("password", properties.getKerberosPassword());
			else
				kerbElm.setAttribute("password", "");
			
			// Carries the stored on/off value that applyKerberos sends last as the opts command.
			kerbElm.setAttribute("activate", properties.getKerberos());

			printer.addContent(kerbElm);

		}catch(Exception e){
			printer.setAttribute("error", e.getMessage());
		}

		return printer;
	}
	
	/**
	 * Checks the stored Kerberos values in order. It throws an Exception carrying the first
	 * failing message, and returns false when every check passes. Each check runs only if no
	 * earlier one failed, so the first message wins.
	 */
	private boolean validateKerberos() throws Exception{
		
		String errorMsg = "";
		boolean error = false;

		if(properties == null){
			errorMsg = "Printer could not be located the the database.\n";
			error = true;
		}

		if(!error){
			try{
				// Clock skew must be 60 to 900 seconds or 1 to 15 minutes. With any other unit,
				// only the integer parse is checked.
				int clockSkew = Integer.parseInt(properties.getClockSkew());
				String units = properties.getClockSkewUnit();
				if(units.equalsIgnoreCase("second(s)")){
					if(clockSkew < 60 || clockSkew > 900){
						errorMsg = "Clock Skew must be between 60 seconds and 15 minutes.\n"+
									" Please re-enter the Clock Skew value.";
						error = true;
					}
				}else if(units.equalsIgnoreCase("minute(s)")){
					if(clockSkew < 1 || clockSkew > 15){
						errorMsg = "Clock Skew must be between 60 seconds and 15 minutes.\n"+
									" Please re-enter the Clock Skew value.";
						error = true;
					}
				}
			}catch(NumberFormatException e){
				errorMsg = "Clock Skew must be between 60 seconds and 15 minutes.\n"+
							" Please re-enter the Clock Skew value.";
				error = true;
			}
		}

		
		if(!error){
			try{
				int ticket = Integer.parseInt(properties.getTicketLifetime());
				String units = properties.getTicketLifetimeUnit();
				if(units.equalsIgnoreCase("second(s)")){
					// Every branch bounds the same span of 300 seconds to 3 days: 300 to 259200
					// seconds, 5 to 4320 minutes, 1 to 72 hours, or 1 to 3 for any other unit,
					// which is read as days.
					if(ticket < 300 || ticket > SECONDS_PER_DAY * 3){
						errorMsg = "Ticket Lifetime must be between 300 seconds and \n"+
									" 3 days. Please re-enter the Ticket Lifetime value.";
						error = true;
					}
				}else if(units.equalsIgnoreCase("minute(s)")){
					if(ticket < 5 || ticket > MINUTES_PER_DAY * 3){
						errorMsg = "Ticket Lifetime must be between 300 seconds and \n"+
									" 3 days. Please re-enter the Ticket Lifetime value.";
						error = true;
					}
				}else if(units.equalsIgnoreCase("hour(s)")){
					if(ticket < 1 || ticket > HOURS_PER_DAY * 3){
						errorMsg = "Ticket Lifetime must be between 300 seconds and \n"+
									" 3 days. Please re-enter the Ticket Lifetime value.";
						error = true;
					}
				}else if(ticket < 1 || ticket > 3){
					errorMsg = "Ticket Lifetime must be between 300 seconds and \n"+
								" 3 days. Please re-enter the Ticket Lifetime value.";
					error = true;
				}
			}catch(NumberFormatException e){
				errorMsg = "Ticket Lifetime must be between 300 seconds and \n"+
							" 3 days. Please re-enter the Ticket Lifetime value.";
				error = true;
			}
		}	
		
		if(!error){
			try{
				int recp = Integer.parseInt(properties.getRenewableLifetime());
				// 0 turns renewal off and skips the range check. Otherwise the span is 300 seconds
				// to 7 days: 300 to 604800 seconds, 5 to 10080 minutes, 1 to 168 hours, or 1 to 7
				// days.
				if(recp != 0){
					String units = properties.getRenewableLifetimeUnit();
					if(units.equalsIgnoreCase("second(s)")){
						if(recp < 300 || recp > SECONDS_PER_DAY * 7){
							errorMsg = "Renewable Lifetime must be 0 or between 300 seconds and \n"+
										" 7 days. Please re-enter the Renewable Lifetime value.";
							error = true;
						}
					}else if(units.equalsIgnoreCase("minute(s)")){
						if(recp < 5 || recp > MINUTES_PER_DAY * 7){
							errorMsg = "Renewable Lifetime must be 0 or between 300 seconds and \n"+
										" 7 days. Please re-enter the Renewable Lifetime value.";
							error = true;
						}
					}else if(units.equalsIgnoreCase("hour(s)")){
						if(recp < 1 || recp > HOURS_PER_DAY * 7){
							errorMsg = "Renewable Lifetime must be 0 or between 300 seconds and \n"+
										" 7 days. Please re-enter the Renewable Lifetime value.";
							error = true;
						}
					}else if(recp < 1 || recp > 7){
						errorMsg = "Renewable Lifetime must be 0 or between 300 seconds and \n"+
									" 7 days. Please re-enter the Renewable Lifetime value.";
						error = true;
					}
				}
			}catch(NumberFormatException e){
				errorMsg = "Renewable Lifetime must be 0 or between 300 seconds and \n"+
							" 7 days. Please re-enter the Renewable Lifetime value.";
				error = true;
			}
		}

		// Runs outside the !error guard, so a non-numeric port replaces any earlier message. An
		// empty port is allowed. Only the upper bound of 65535 is checked, so negative ports pass.
		try{
			if(!error && properties.getKDCPort().length() > 0 &&
				Integer.parseInt(properties.getKDCPort()) > 0xffff){
				errorMsg = "KDC Port must be between 0 and 65535\n"+
							" Please re-enter the KDC Port value.";
				error = true;
			}
		}catch(NumberFormatException e){
			errorMsg = "KDC Port must be between 0 and 65535\n"+
						" Please re-enter the KDC Port value.";
			error = true;
		}

		
		// Lengths are counted in Java chars: the password may have up to 40, the print server name
		// up to 63, and the KDC name and realm up to 127 each.
		if(!error &&
			properties.getKerberosPassword().length() > MAX_KERBEROS_PASSWORD_LENGTH){

			errorMsg = "Kerberos Password is allowed a maximum of 40 \n"+
						" characters. Please re-enter the Kerberos Password.";
			error = true;
		}


		if(!error &&
			properties.getPSName().length() > 63){

			errorMsg = "Print Server name is allowed a maximum of 63 \n"+
						" characters. Please re-enter the Print Server name.";
			error = true;
		}

		
		if(!error &&
			properties.getKDCName().length() > MAX_KDC_NAME_LENGTH){

			errorMsg = "KDC Name is allowed a maximum of 127 \n"+
						" characters. Please re-enter the KDC Name.";
			error = true;
		}

		if(!error &&
			properties.getKDCRealm().length() > MAX_KDC_NAME_LENGTH){

			errorMsg = "KDC Realm is allowed a maximum of 127 \n"+
						" characters. Please re-enter the KDC Realm.";
			error = true;
		}
		
		
		if(error)
			throw new Exception(errorMsg);
		
		return error;
	}
	

	/**
	 * Copies the stored WEP state into the element applyWep reads. Key indexes 0 to 3 become
	 * children Key1 to Key4, matching the 1-based names sendWepKeys looks up. Key values and types
	 * are not validated here.
	 */
	public Element toWepElement(){
		String errorMsg = "";
		Element printer = new Element("Printer"), wepElm, elm;

		try{
			if(properties == null){
				errorMsg = "Printer could not be located the the database.\n";
				throw new Exception(errorMsg);
			}

			printer.setAttribute("enabled", "true");
			printer.setAttribute("name", properties.getName());
			printer.setAttribute("ipAddress", properties.getIpAddress());
			printer.setAttribute("iFNum", properties.getIFnum());

			elm = new Element("TelnetRootPassword");
			elm.setAttribute("password", properties.getTelnetRootPassword());
			printer.addContent(elm);

			wepElm = new Element("WEP");
			wepElm.setAttribute("enabled", properties.getWEPEnabledStr());
			// Written in decimal. applyWep treats '0' specially and sends no key values in that
			// case.
			wepElm.setAttribute("selectedKey",
									Integer.toString(properties.getSelectedWEPKey()));

			elm = new Element("Key1");
			elm.setAttribute("value", properties.getWEPKey(0));
			elm.setAttribute("type", properties.getWEPKeyType(0));
			wepElm.addContent(elm);
			elm = new Element("Key2");
			elm.setAttribute("value", properties.getWEPKey(1));
			elm.setAttribute("type", properties.getWEPKeyType(1));
			wepElm.addContent(elm);
			elm = new Element("Key3");
			elm.setAttribute("value", properties.getWEPKey(2));
			elm.setAttribute("type", properties.getWEPKeyType(2));
			wepElm.addContent(elm);
			elm = new Element("Key4");
			elm.setAttribute("value", properties.getWEPKey(3));
			elm.setAttribute("type", properties.getWEPKeyType(3));
			wepElm.addContent(elm);
			printer.addContent(wepElm);
		}catch(Exception e){
			if(errorMsg.length() == 0)
				errorMsg = e.getMessage();
			printer.setAttribute("error", errorMsg);
		}

		return printer;
	}


	/**
	 * Stores Key1 to Key4 in turn, setting telnetArgs[2] to the 1-based index and telnetArgs[3] to
	 * the key text before each send. Empty keys are skipped. It throws Abort if the flag is set
	 * before any key, and Send Falilure on the first refused key, so the keys after it are not
	 * sent.
	 */
	private void sendWepKeys(Element wepNode)throws Exception{
		String keyIndex = "";
		Element elm;
		String key;

		for(int i = 1; i < 5; i++){
			if(aborted)
				throw new Exception("Abort");

			keyIndex = Integer.toString(i);
			// Set even for empty keys, so after a full loop slot 2 holds 4.
			telnetArgs[2] = keyIndex;

			elm = wepNode.getChild("Key"+ keyIndex);
			key = elm.getAttributeValue("value");

			if(key.length() > 0){
				// ASCII keys are marked with a leading '$'
				if(elm.getAttributeValue("type").equalsIgnoreCase("Ascii")){
					telnetArgs[3] = '$' + key;
				}else{
					telnetArgs[3] = key;
				}

				if(!sendCommand(wepNode, CMD_WEP_KEY))
					throw new Exception("Send Falilure");
			}
		}
	}


	// Opens a telnet session as root, sends one command and reports whether the printer answered ok.
	public boolean sendCommand(Element printer, int command){
		// Every call opens a new session and logs in as root with telnetArgs[0], so each setting
		// costs one login. Success means the reply contains 'ok' followed by CRLF, or 'ok:'. A
		// failed login, a code with no case, or any exception gives false after the message is
		// printed. printer may be null only for the WEP key, default key and reset codes, which do
		// not read it.
		String response = "";
		String result = "";
		TelnetSession2 t = new TelnetSession2();
		try{
			if(!t.login(ipAddress, "root", telnetArgs[0]))
				throw new Exception("Error: Cannot open socket connection to printer at IP address "+ipAddress);
			switch(command){
				case CMD_WEP_KEY:
					// Slot 1 is the interface number, slot 2 the key index from 1 to 4, and slot 3
					// the key text, already prefixed with '$' for ASCII keys.
					response = t.execute("store ifc " + telnetArgs[1] +
													" wlan key " +
													telnetArgs[2] +
													" " +
													telnetArgs[3]);
					break;
				case CMD_WEP_DEFAULT_KEY:
					response = t.execute("store ifc " + telnetArgs[1] +
													" wlan defkey " +
													telnetArgs[2]);
					break;
				case CMD_WEP_DEFAULT_KEY_ZERO:
					response = t.execute("store ifc " + telnetArgs[1] +
													" wlan defkey " +
													"0");
					break;
				case CMD_ESSID:
					// The ESSID is sent unchanged, not lowercased, and keeps any surrounding
					// quotes.
					response = t.execute("store ifc " + telnetArgs[1] +
													" wlan ssid " +
													printer.getAttributeValue("essid"));
					break;
				case CMD_NETWORK_MODE:
					// The element's 'infrastructure' is sent as 'managed'; adhoc and pseudo pass
					// through lowercased.
					String networkMode = printer.getAttributeValue("networkMode").toLowerCase();
					if(networkMode.equals("infrastructure"))
						networkMode = "managed";
					response = t.execute("store ifc " + telnetArgs[1] +
													" wlan mode " +
													networkMode);
					break;
				case CMD_TRANSMIT_RATE:
					response = t.execute("store ifc " + telnetArgs[1] +
													" wlan speed " +
													printer.getAttributeValue("transmissionRate").toLowerCase());
					break;
				case CMD_ANTENNA_DIVERSITY:
					response = t.execute("store ifc " + telnetArgs[1] +
													" wlan antenna " +
													printer.getAttributeValue("antennaDiversity").toLowerCase());
					break;
				case CMD_SUB_CHANNEL:
					response = t.execute("store ifc " + telnetArgs[1] +
													" wlan channel " +
													printer.getAttributeValue("subChannel").toLowerCase());
					break;
				case CMD_PREAMBLE_LENGTH:
					response = t.execute("store ifc " + telnetArgs[1] +
													" wlan preamble " +
													printer.getAttributeValue("preambleLength"));
					break;
				case CMD_POWER_SAVER_MODE:
					response = t.execute("store ifc " + telnetArgs[1] +
													" wlan pmm " +
													printer.getAttributeValue("powerSaverMode").toLowerCase());
					break;
				case CMD_TRANSMIT_POWER:
					response = t.execute("store ifc " + telnetArgs[1] +
													" wlan txpwr " +
													printer.getAttributeValue("transmitPower").toLowerCase());
					break;
				case CMD_INTERNATIONAL_ROAMING:
					response = t.execute("store ifc " + telnetArgs[1] +
													" wlan opts " +
													printer.getAttributeValue("internationalRoaming").toLowerCase());
					break;
				case CMD_KERBEROS_CLOCK_SKEW:
					// Value and unit are joined with a space, e.g. clock skew 5 with unit m
					// becomes 'store kerberos config clockskew 5 m'.
					response = t.execute("store kerberos config clockskew " +
												printer.getAttributeValue("clockSkew").toLowerCase() +
												" " +
												printer.getAttributeValue("clockSkewUnit").toLowerCase());
					break;
				case CMD_KERBEROS_TICKET_LIFETIME:
					response = t.execute("store kerberos config tktlife " +
												printer.getAttributeValue("ticketLifetime").toLowerCase() +
												" " +
												printer.getAttributeValue("ticketUnit").toLowerCase());
					break;
				case CMD_KERBEROS_RENEWABLE_LIFETIME:
					response = t.execute("store kerberos config renewlife " +
												printer.getAttributeValue("renewableLifetime").toLowerCase() +
												" " +
												printer.getAttributeValue("renewableUnit").toLowerCase());
					break;
				case CMD_PRINT_SERVER_NAME:
					response = t.execute("store pserver name " +
													printer.getAttributeValue("printServerName"));
					break;
				case CMD_KDC_NAME:
					response = t.execute("store kerberos config kname " +
													printer.getAttributeValue("nameKDC"));
					break;
				case CMD_KDC_REALM:
					response = t.execute("store kerberos config krealm " +
													printer.getAttributeValue("realmKDC"));
					break;
				case CMD_KDC_PORT:
					response = t.execute("store kerberos config kport " +
													printer.getAttributeValue("portKDC"));
					break;
				case CMD_KERBEROS_PASSWORD:
					// The password is wrapped in double quotes.
					response = t.execute("store kerberos password \"" +
										printer.getAttributeValue("password")+"\"");
					break;
				case CMD_KERBEROS_ENABLE:
					response = t.execute("store kerberos opts " +
												printer.getAttributeValue("activate").toLowerCase());
					break;		
				case CMD_RESET:
					response = t.execute("reset");
					break;
				default:
					System.out.println("Incorrect Telnet Command.");
			}

			// An empty reply, such as the default case leaves, matches neither marker, so the call
			// returns false.
			if(response.indexOf("ok\r\n") >= 0 || response.indexOf("ok:") >= 0)
				result = "No errors";
			t.close();
		}catch(Exception e){
			System.out.println(e.getMessage());
		}
		return (result.equals("No errors"));
	}

}
