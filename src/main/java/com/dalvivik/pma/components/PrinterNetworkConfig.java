package com.dalvivik.pma.components;

import com.dalvivik.pma.event.PrinterConfig;
import com.dalvivik.pma.products.ProductFrame;
import org.jdom.Element;

/**
 * This class contains the methods, variables and constants for
 * sending the current Printer Network settings to the actual
 * printer via Telnet and for converting the current printer network
 * settings to an XML document element.
 */
public class PrinterNetworkConfig {
  
  /**
   * Sets the wep key (hex or ascii format)
   */
  public static final byte CMD_WEP_KEY_SET = 1;
  /**
   * Sets the default wep (given key is between 1 and 4)
   */
  public static final byte CMD_WEP_DEFAULT_KEY = 2;
  /**
   * Disables wep keys (default key is zero)
   */
  public static final byte CMD_WEP_DEFAULT_KEY_ZERO = 3;
  /**
   * Sets the SSID
   */
  public static final byte CMD_SSID = 4;
  /**
   * Sets the network mode
   */
  public static final byte CMD_NETWORK_MODE = 5;
  /**
   * Sets the transmit rate (transmissionRate)
   */
  public static final byte CMD_TRANSMIT_RATE = 6;
  /**
   * Sets antenna diversity
   */
  public static final byte CMD_ANTENNA_DIVERSITY = 7;
  /**
   * Sets sub channel
   */
  public static final byte CMD_SUB_CHANNEL = 8;
  /**
   * Sets preamble length
   */
  public static final byte CMD_PREAMBLE_LENGTH = 9;
  /**
   * Sets power saver mode
   */
  public static final byte CMD_POWER_SAVER = 10;
  /**
   * sets Mobile IP address
   */
  public static final byte CMD_MOBILE_IP = 11;
  /**
   * sets Mobile IP security key
   */
  public static final byte CMD_MOBILE_SECURITY_KEY = 12;
  /**
   * sets registration timeout
   */
  public static final byte CMD_REGISTRATION_TIMEOUT = 13;
  /**
   * sets delay time
   */
  public static final byte CMD_MOBILE_DELAY_TIME = 14;
  /**
   * sets transmit power
   */
  public static final byte CMD_TRANSMIT_POWER = 15;
  /**
   * sets international roaming mode
   */
  public static final byte CMD_INTERNATIONAL_ROAMING = 16;
  /**
   * Sets Kerberos clock skew
   */
  public static final byte CMD_KERBEROS_CLOCK_SKEW = 17;
  /**
   * Sets Kerberos ticket lifetime
   */
  public static final byte CMD_TICKET_LIFETIME = 18;
  /**
   * Sets Kerberos renewable lifetime
   */
  public static final byte CMD_RENEWABLE_LIFETIME = 19;
  /**
   * Sets Kerberos print server name
   */
  public static final byte CMD_PRINT_SERVER_NAME = 20;
  /**
   * Sets Kerberos KDC name
   */
  public static final byte CMD_KDC_NAME = 21;
  /**
   * Sets Kerberos KDC realm
   */
  public static final byte CMD_KDC_REALM = 22;
  /**
   * Sets Kerberos KDC port
   */
  public static final byte CMD_KDC_PORT = 23;
  /**
   * Sets Kerberos password
   */
  public static final byte CMD_KERBEROS_PASSWORD = 24;
  /**
   * Sets Kerberos enable/disable
   */
  public static final byte CMD_KERBEROS_ENABLE = 25;
  /**
   * Sets Printer reset
   */
  public static final byte CMD_RESET = 26;
  /**
   * Sets the authentication type for 802.11 mode
   */
  public static final byte CMD_AUTHENTICATION = 27;
  /**
   * Sets the password for the 802.1X network
   */
  public static final byte CMD_EAP_PASSWORD = 28;
  /**
   * Sets the username for the 802.1X network
   */
  public static final byte CMD_EAP_USERNAME = 29;
  /**
   * Sets the 802.1X EAP mode
   */
  public static final byte CMD_EAP_MODE = 30;
  /**
   * Sets the wireless profile
   */
  public static final byte CMD_PROFILE = 31;
  /**
   * Sets the WPA mode.
   */
  public static final byte CMD_WPA_MODE = 32;
  /**
   * Sets The WPA encryption option.
   */
  public static final byte CMD_WPA_CIPHER = 33;
  /**
   * Sets The WPA pass phrase.
   */
  public static final byte CMD_PASSPHRASE = 34;
  
  private static final int SECONDS_PER_DAY = 86400;
  private static final int MINUTES_PER_DAY = 1440;
  private static final int HOURS_PER_DAY = 24;
  private static final int MAX_KDC_NAME_LENGTH = 127;
  private static final int MAX_KERBEROS_PASSWORD_LENGTH = 40;
  
  //WPA pass phrase must have at least 8 characters and no more
  //than 63 characters
  private static final int MIN_PASSPHRASE_LENGTH = 8;
  private static final int MAX_PASSPHRASE_LENGTH = 63;
  
  /**
   * A static flag, so it is shared by every instance. Each apply method checks it between steps
   * and stops sending once it is true, and the returned message then becomes "Abort".
   */
  public static boolean aborted = false;
  
  private PrinterConfig printerProperties;

  private String ipAddress = "";
  /**
   * Shared argument slots for sendCommand: [0] is the Telnet root password, [1] the interface
   * number, [2] the WEP key index, and [3] the WEP key value. Each apply method fills them before
   * sending, and their values carry over from one call to the next on the same instance.
   */
  private String[] commandArgs = new String[4];

  ////////////////////////////////////////////////////////////////////////////
  public PrinterNetworkConfig(String ipAddress) {
    this.ipAddress = ipAddress;
    // printerProperties is null when the database has no entry for this address. The to*Element
    // methods report this through the "error" attribute.
    com.dalvivik.pma.device.PrinterProperties entry = ProductFrame.getDatabase().findPrinterProperties(ipAddress);
    if (entry != null) {
      // The program's database holds device.PrinterProperties: carry over what is read here.
      this.printerProperties = new PrinterConfig();
      printerProperties.setIpAddress(entry.getIpAddress());
      printerProperties.setPrinterName(entry.getName());
      printerProperties.setTelnetRootPassword(entry.getTelnetRootPassword());
    }
  }

  ////////////////////////////////////////////////////////////////////////////
  public PrinterNetworkConfig(String ipAddress,PrinterConfig properties) {
    this.ipAddress = ipAddress;
    this.printerProperties = properties;
  }

  /**
   * Sends telnet commands to the printer in order
   * to activate the given wireless settings.
   *
   * @param printerElement -- contains the wireless settings of this printer
   */
  public String applyWirelessSettings(Element printerElement, boolean profile, int eap) 
  {
    String message          = "";
    int    statusSuccess    = 1;
    Element telnetRoot, wirelessElement;

    //get the telnet password from the printerElement
    telnetRoot = printerElement.getChild("TelnetRootPassword");
    commandArgs[0] = telnetRoot.getAttributeValue("password");

    commandArgs[1] = printerElement.getAttributeValue("iFNum");
    wirelessElement = printerElement.getChild("WirelessProperties");

    //Set the SSID
    if (wirelessElement.getAttributeValue("ssid").length() > 0) 
    {   
      //Sets the SSID
      if (sendCommand(wirelessElement,CMD_SSID)) 
      {
        statusSuccess = 1;
      }
      else 
      {
        statusSuccess = 0;
        message = "Error: Failure occurred while setting the SSID.";
      }
    }
    
    //Does not need to be set when Using profiles.
    if (statusSuccess != 0 && !aborted && !profile) 
    {
      statusSuccess = 0;
      //Sets the network mode
      if (sendCommand(wirelessElement, CMD_NETWORK_MODE ))
      {
        statusSuccess = 1;
      }
      else 
      {
        message = "Error: Failure occurred while setting the network mode.";       
      }
    }

    //Set the antenna diversity
    if (statusSuccess != 0 && !aborted) 
    {
      statusSuccess = 0;
      if (sendCommand(wirelessElement,CMD_ANTENNA_DIVERSITY)) 
      {
        statusSuccess = 1;
      }
      else 
      {
        message = "Error: Failure occurred while setting the antenna diversity.";
      }
    }

    //Does not need to be set when Using profiles.
    if (statusSuccess != 0 && !aborted && !profile) 
    {
      statusSuccess = 0;
      //Sets the preamble length
      if (sendCommand(wirelessElement,CMD_PREAMBLE_LENGTH)) 
      {
        statusSuccess = 1;
      }
      else 
      {
        message = "Error: Failure occurred while setting the preamble length.";
      }
    }  
    
    //Needs to be set when Using profiles.
    if (statusSuccess != 0 && !aborted && profile) 
    {
      statusSuccess = 0;
      //Sets the profile
      if (sendCommand(wirelessElement, CMD_PROFILE))
      {
        statusSuccess = 1;
      }
      else
      {
        message = "Error: Failure occurred while setting the profile.";
      }
    }

    //Set the power management
    if (statusSuccess != 0 && !aborted) 
    {
      statusSuccess = 0;
      //Sets the power saver mode (power management)
      if (sendCommand(wirelessElement, CMD_POWER_SAVER)) 
      {
            statusSuccess = 1;
      }
      else 
      {
            message = "Error: Failure occurred while setting power management.";
      }
    }

    //Set international roaming mode
    if (statusSuccess != 0 && !aborted) 
    {
      statusSuccess = 0;
      //set the international roaming mode
      if (sendCommand(wirelessElement, CMD_INTERNATIONAL_ROAMING)) 
      {
        statusSuccess = 1;
      }
      else 
      {
        message = "Error: Failure occurred while setting International Roaming.";
      }
    }

      //Settings that only apply to ad hoc and pseudo modes
      if (wirelessElement.getAttributeValue("networkMode").equalsIgnoreCase("adhoc") || 
          wirelessElement.getAttributeValue("networkMode").equalsIgnoreCase("pseudo"))
      {

            //Set the transmit rate
            if (statusSuccess != 0 && !aborted) 
            {
              statusSuccess = 0;
              //sets the transmit rate (transmissionRate)
              if (sendCommand(wirelessElement, CMD_TRANSMIT_RATE)) 
              {
                statusSuccess = 1;
              }
              else 
              {
                message = "Error: Failure occurred while setting the transmit rate.";
              }
            }
            
            //Does not need to be set when Using profiles.
            if (statusSuccess != 0 && !aborted && !profile) 
            {
              statusSuccess = 0;
              //Sets the sub channel
              if (sendCommand(wirelessElement,CMD_SUB_CHANNEL)) 
              {
                statusSuccess = 1;
              }
              else 
              {
                message = "Error: Failure occurred while setting the sub channel.";
              }
            }

        //Set the transmit power
        if (statusSuccess != 0 && !aborted) 
        {
          statusSuccess = 0;
          //sets the transmit power of the printer wireless card
          if (sendCommand(wirelessElement,CMD_TRANSMIT_POWER)) 
          {
            statusSuccess = 1;
          }
          else 
          {
            message = "Error: Failure occurred while setting the transmit power.";
          }
        }
      }

      //Set the authentication.
      //(This check is the same no matter if this is for an infostructure, ad hoc, or pseudo)
      if (statusSuccess != 0 && !aborted) 
      {
          statusSuccess = 0;
          //Sets the Printer to authenticate the user.
          if (sendCommand(wirelessElement,CMD_AUTHENTICATION)) 
          {
            statusSuccess = 1;
          }
          else 
          {
            message = 
              "Error: Failure occurred while setting the authentication.";
          }
      }
      
      //Only set when 802.1X is in use (eap is not 0).
      if (statusSuccess != 0 && !aborted && eap != 0) 
      {
            statusSuccess = 0;
           
            //Sets the username to the 802.1X network
            if(sendCommand(wirelessElement, CMD_EAP_USERNAME))
            {
               statusSuccess = 1;
            }
            else
            {
                  message = "Error: Failure occurred while setting the EAP username.";
            }
            
            //Sets the password to the 802.1X network
            if(statusSuccess != 0 && (!wirelessElement.getAttributeValue("password").equals("")))
            {
                  statusSuccess = 0;
                  if(sendCommand(wirelessElement, CMD_EAP_PASSWORD))
                  {
                        statusSuccess = 1;
                  }
                  else
                  {
                        message = "Error: Failure occurred while setting the EAP password.";
                  }
                  
                  //Clear the encrypted password from the printer properties – so that you do not send it again to the printer
                  printerProperties.setEapUser("");
                  printerProperties.setEapPassword("");
            }
            
            if(statusSuccess != 0 && eap == 2)
            {
                  statusSuccess = 0;
                  if(sendCommand(wirelessElement, CMD_EAP_MODE))
                  {
                        statusSuccess = 1;
                  }
                  else
                  {
                        message = "Error: Failure occurred while setting the EAP mode.";
                  }
            }
      }
        

      //If WPA is selected add the WPA Mode
      if (statusSuccess != 0 && !aborted && profile) 
      {
          statusSuccess = 0;
          //Sets the WPA mode
          if(sendCommand(wirelessElement, CMD_WPA_MODE))
          {
                statusSuccess = 1;
          }
          else
          {
                message = "Error: Failure occurred while setting the WPA mode.";
          }
      }
      //If WPA is selected add the WPA Cipher
      if (statusSuccess != 0 && !aborted && profile) 
      {
          statusSuccess = 0;
          //Sets the WPA cipher
          if(sendCommand(wirelessElement, CMD_WPA_CIPHER))
          {
                statusSuccess = 1;
          }
          else
          {
                message = "Error: Failure occurred while setting the WPA mode.";
          }
      }
      //If WPA is selected add the WPA pass phrase
      if (statusSuccess != 0 && !aborted && profile) 
      {
        	// The passphrase is sent only when the WPA mode is 1. An empty passphrase counts as
        	// success, and a sent one is cleared from the WEP key field afterwards.
        	if (printerProperties.getWpaMode() == 1)
        	{
              statusSuccess = 0;
              if(wirelessElement.getAttributeValue("passPhrase").equals(""))
              {
                    statusSuccess = 1;                  	
              }
              else
              {
                    //Sets the WPA pass phrase
                    if(sendCommand(wirelessElement, CMD_PASSPHRASE))
                    {
                          statusSuccess = 1;
                    }
                    else
                    {
                          message = "Error: Failure occurred while setting the WPA Pass Phrase.";
                    }
                    //Clear the encrypted phrase from the printer properties.
                    printerProperties.setWepKey("");              	
               }
        	}
      }


      //Determine failure type and provide user with an informative message
      if (statusSuccess != 0 && !aborted) {
        message = "No errors";
      }
      else if (aborted) {
        message = "Abort";
      }
    return(message);
  }

	/**
    * Returns true if the Kerberos commands are recognized by the printer else false.
    
    * @param printerElement -- includes the telnet root password for this printer
    */
   public boolean supportsKerberos(Element printerElement) 
   {
	   String message = "";
	
	   int    result = 0;
	   
	   TelnetSession2 ts = new TelnetSession2();
	   String tResult = null;
	   
	   boolean bTrue = false;
	   
	     // get password from telnetRoot
	      Element telnetRoot = printerElement.getChild("TelnetRootPassword");
	      commandArgs[0] = telnetRoot.getAttributeValue("password");
	     
	      //Open a Telnet session
	    try 
	    {
	    	if(!ts.connect(ipAddress, "root", commandArgs[0]))
	    	{
	        throw new Exception("Error: Cannot open socket connection to printer at IP address " +
	        		ipAddress);
	    	}
	    	
	    	tResult = ts.sendCommand("debug kerberos");
	    	
	    	// The printer supports Kerberos unless its reply to "debug kerberos" contains "unknown
	    	// command". A login failure or any exception yields false.
	    	int verify = tResult.indexOf("unknown command");
	    	
	    	if(verify >= 0)
	    	{
	    		//"debug kerberos" command was NOT accepted; failure and not supported
	    		 bTrue = false;
	    	}
	    	else
	    	{
	    		//"debug kerberos" command was accepted; success and therefore supported
	    		 bTrue = true;
	    	
	    	}
	    	ts.disconnect();
	    } 
	    catch (Exception e) 
	    {
	      System.out.println(e.getMessage());
	      bTrue = false;
	    }
		   return bTrue;
   }

   /**
    * Resets the printer via Telnet, logging in with the stored root password.
    */
  public void resetPrinter()
  {
	    boolean res = false; 
	    
	    // The stored root password is used only when it is non-empty. Otherwise commandArgs[0]
	    // keeps its earlier value. Send failures are ignored.
	    if(printerProperties.getTelnetRootPassword().length() > 0)
	    {
		    //get the root
			commandArgs[0] = printerProperties.getTelnetRootPassword();
	    }
	    
	    try 
	    {
	      if (sendCommand(null, CMD_RESET)) 
	      {
	        res = true;
	      }
	      else 
	      {
	        throw new Exception("Send Falilure");
	      }
	    }
	    catch(Exception e)
	    {
	   
	    }
  }
	  
  ////////////////////////////////////////////////////////////////////////////
  /**
   * Sends telnet commands to the printer in order
   * to activate the given WEP encryption settings.
   *
   * @param printerElement -- contains the WEP settings of this printer
   */
  public String applyWepSettings(Element printerElement) {
    String message = "";
    Element telnetRoot;
    Element wepElement;

    //get password from telnetRoot
    telnetRoot = printerElement.getChild("TelnetRootPassword");
    commandArgs[0] = telnetRoot.getAttributeValue("password");
    commandArgs[1] = printerElement.getAttributeValue("iFNum");
    wepElement = printerElement.getChild("WEP");

    try {
      if (wepElement.getAttributeValue("enabled").equalsIgnoreCase("true")) {
        String selectedKey = wepElement.getAttributeValue("selectedKey");
        // A selected key of "0" means no default key, so the printer's default key is set to 0
        // instead of sending any keys.
        if (!selectedKey.equalsIgnoreCase("0")) {
          sendWepKeys(wepElement);
          // The selected key index is sent as the default key only after all the keys themselves
          // have been stored.
          commandArgs[2] = selectedKey;
          if (sendCommand(null, CMD_WEP_DEFAULT_KEY)) {
            message = "No errors";
          }
          else {
            throw new Exception("Send Falilure");
          }
          if (aborted) {
            message = "Abort";
          }
        }
        else {
          if (sendCommand(null, CMD_WEP_DEFAULT_KEY_ZERO)) {
            message = "No errors";
          }
          else {
            throw new Exception("Send Falilure");
          }
        }
      }
      else {
        message = "Info: WEP encryption is disabled.";
      }
    }
    catch(Exception e) {
      // "Abort" raised from sendWepKeys is passed through unchanged. Every other failure is
      // reported as one generic message.
      if (e.getMessage().equals("Abort")) {
        message = e.getMessage();
      }
      else {
        message = "Error in sending WEP keys to the printer.";
      }
    }
    return(message);
  }

  /**
   * Sends telnet commands to the printer in order
   * to activate the given Kerberos settings.
   *
   * @param printerElement -- contains the Kerberos settings of this printer
   */
  public String applyKerberosSettings(Element printerElement) {
    String  message = "";
    int     result = 0;
    Element telnetRoot, kerberosElement;

    // get password from telnetRoot
    telnetRoot = printerElement.getChild("TelnetRootPassword");
    commandArgs[0] = telnetRoot.getAttributeValue("password");

    kerberosElement = printerElement.getChild("Kerberos");

    // An empty clock skew leaves result at 0. Every later step is then skipped and the stored
    // message stays empty.
    if (!kerberosElement.getAttributeValue("clockSkew").equals("") ) 
    {
      //set the Kerberos clock skew
      if(sendCommand(kerberosElement, CMD_KERBEROS_CLOCK_SKEW))
      {
        result = 1;
      }
      else
      {
        message = "Error: Failure occurred while setting the Clock Skew.";
      }
    }

    // Each step runs only after the previous one succeeded. An empty optional field counts as
    // success, except for the ticket and renewable lifetimes, where an empty value stops the
    // sequence.
    if (result != 0 && !aborted) { 
      result = 0;
      if (!kerberosElement.getAttributeValue("ticketLifetime").equals(""))
      {
        //set the ticket lifetime
        if(sendCommand(kerberosElement,CMD_TICKET_LIFETIME))
        {
          result = 1;
        }
        else
        {
          message = "Error: Failure occurred while setting the Ticket Lifetime.";
        } 
      }
    }

    if (result != 0 && !aborted) { 
      result = 0;
      if (!kerberosElement.getAttributeValue("renewableLifetime").equals(""))
      {
        //Set the renewable lifetime
        if(sendCommand(kerberosElement,CMD_RENEWABLE_LIFETIME))
        {
          result = 1;
        }
        else
        {
          message = "Error: Failure occurred while setting the Renewable Lifetime.";
        } 
      }
    }

    if (result != 0 && !aborted) { 
      result = 0;
      if (!kerberosElement.getAttributeValue("printServerName").equals("")) 
      {
        //Set the Kerberos print server name
        if (sendCommand(kerberosElement, CMD_PRINT_SERVER_NAME))
        {
          result = 1;
        }
        else 
        {
          message = "Error: Failure occurred while setting the Print Server name.";
        }
      }
      else {
        result = 1;
      }
    }

    if (result != 0 && !aborted) { 
      result = 0;
      if (!kerberosElement.getAttributeValue("nameKDC").equals("")) 
      {
        // set the kdc name
        if (sendCommand(kerberosElement, CMD_KDC_NAME))
        {
          result = 1;
        }
        else 
        {
          message = "Error: Failure occurred while setting the KDC name.";
        }
      }
      else {
        result = 1;
      }
    }

    if (result != 0 && !aborted) { 
      result = 0;
      if (!kerberosElement.getAttributeValue("realmKDC").equals("")) 
      {
        //Set the kdc realm
        if (sendCommand(kerberosElement, CMD_KDC_REALM))
        {
          result = 1;
        }
        else 
        {
          message = "Error: Failure occurred while setting the KDC realm.";
        }
      }
      else
      {
        result = 1;
      }
    }

    if (result != 0 && !aborted) { 
      result = 0;
      if (!kerberosElement.getAttributeValue("portKDC").equals("")) 
      {
        //Set the kdc port
        if(sendCommand(kerberosElement, CMD_KDC_PORT))
        {
          result = 1;
        }
        else
        {
          message = "Error: Failure occurred while setting the KDC port.";
        }
      }
      else
      {
        result = 1;
      }
    }

    if (result != 0 && !aborted) { 
      result = 0;
      if (!kerberosElement.getAttributeValue("password").equals("") ) {
        //Set the Kerberos password
        if(sendCommand(kerberosElement, CMD_KERBEROS_PASSWORD))
        {
          result = 1;
        }
        else 
        {
          message = "Error: Failure occurred while setting the password.";
        }
        //Clear the encrypted password from the printer properties so you do not resend
        printerProperties.setKerberosFlags("");
        printerProperties.setKerberosOptions("");
      }
      else {
        result = 1;
      }
    }

     //Enable or Disable kerberos
     if (result != 0 && !aborted) { 
          result = 0;
          //Enable or disable kerberos authentication
          if(sendCommand(kerberosElement, CMD_KERBEROS_ENABLE))
          {
               result = 1;
          }
          else 
          {
                message = "Error: Failure occurred while setting Kerberos enable.";
          }

         
     }

     //Determine failure type and provide user with an informative message
     if (result != 0 && !aborted) { 
          message = "No errors";
     }
     else if (aborted) {
          message = "Abort";
     }
    return(message);
  }

  ////////////////////////////////////////////////////////////////////////////
  /**
   * Sends telnet commands to the printer in order
   * to activate the given mobile IP settings.
   *
   * @param printerElement -- contains the mobile IP settings of this printer
   */
  public String applyMobileIpSettings(Element printerElement) {
    String message = "";
    int    result = 0;
    Element telnetRoot, mobileIPElement;

    //get password from telnetRoot
    telnetRoot = printerElement.getChild("TelnetRootPassword");
    commandArgs[0] = telnetRoot.getAttributeValue("password");
    commandArgs[1] = printerElement.getAttributeValue("iFNum");

    mobileIPElement = printerElement.getChild("MobileIPProperties");

    //set the Mobile IP address
    if (sendCommand(mobileIPElement, CMD_MOBILE_IP)) {
      result = 1;
    }
    else {
      message = "Error: Failure occurred while setting the Mobile IP address.";
    }

    if (result != 0 && !aborted) { 
      result = 0;
      //Set the Mobile IP security key
      if (sendCommand(mobileIPElement, CMD_MOBILE_SECURITY_KEY)) {
        result = 1;
      }
      else {
        message = "Error: Failure occurred while setting the Mobile IP security key.";
      }
    }

    if (result != 0 && !aborted) { 
      result = 0;
      //Set the registration timeout
      if (sendCommand(mobileIPElement, CMD_REGISTRATION_TIMEOUT)) {
        result = 1;
      }
      else {
        message = 
          "Error: Failure occurred while setting the registration timeout.";
      }
    }

    if (result != 0 && !aborted) { 
      result = 0;
      //Set the delay time
      if (sendCommand(mobileIPElement, CMD_MOBILE_DELAY_TIME)) {
        result = 1;
      }
      else {
        message = "Error: Failure occurred while setting the delay time.";
      }
    }

    return(message);
  }

  /**
   * Creates a printer element filled with default settings.
   */
  public static Element createDefaultPrinter() {
    Element printer, credentialsElement, wirelessElement, 
    wepElement, kerberosElement;
    Element key1, key2, key3, key4;

    //create the default set for this case
      printer = new Element("Printer");
      printer.setAttribute("enabled", "false");
      printer.setAttribute("name", "A Printer");
      printer.setAttribute("ipAddress", "0.0.0.0");
      printer.setAttribute("iFNum", "2");

      credentialsElement = new Element("TelnetRootPassword");
      credentialsElement.setAttribute("password", "");
      printer.addContent(credentialsElement);

      wirelessElement = new Element("WirelessProperties");
      wirelessElement.setAttribute("essid", "101");
      wirelessElement.setAttribute("networkMode", "infrastructure");
      wirelessElement.setAttribute("powerSaverMode", "CAM");
      wirelessElement.setAttribute("antennaDiversity", "diverse");
      wirelessElement.setAttribute("transmissionRate", "auto");
      wirelessElement.setAttribute("subChannel", "default");
      wirelessElement.setAttribute("preambleLength", "default");
      wirelessElement.setAttribute("transmitPower", "100");
      wirelessElement.setAttribute("internationalRoaming", "false");
      printer.addContent(wirelessElement);

      wepElement = new Element("WEP");
      wepElement.setAttribute("enabled", "false");
      wepElement.setAttribute("selectedKey", "0");

      key1 = new Element("Key1");
      key1.setAttribute("value", "");
      key1.setAttribute("type", "Hex");
      wepElement.addContent(key1);
      key2 = new Element("Key2");
      key2.setAttribute("value", "");
      key2.setAttribute("type", "Hex");
      wepElement.addContent(key2);
      key3 = new Element("Key3");
      key3.setAttribute("value", "");
      key3.setAttribute("type", "Hex");
      wepElement.addContent(key3);
      key4 = new Element("Key4");
      key4.setAttribute("value", "");
      key4.setAttribute("type", "Hex");
      wepElement.addContent(key4);
      printer.addContent(wepElement);

      kerberosElement = new Element("Kerberos");
      kerberosElement.setAttribute("enabled", "false");
      kerberosElement.setAttribute("activate", "false");
      kerberosElement.setAttribute("clockSkew", "300");
      kerberosElement.setAttribute("clockSkewUnit", "seconds");
      kerberosElement.setAttribute("ticketLifetime", "43200");
      kerberosElement.setAttribute("ticketUnit", "seconds");
      kerberosElement.setAttribute("renewableLifetime", "0");
      kerberosElement.setAttribute("renewableUnit", "seconds");
      kerberosElement.setAttribute("printServerName", "");
      kerberosElement.setAttribute("portKDC", "");
      kerberosElement.setAttribute("nameKDC", "");
      kerberosElement.setAttribute("realmKDC", "");
      kerberosElement.setAttribute("password", "");
      // The Kerberos element is left out when oemType is 1.
      if (ProductFrame.OEMCfgID!=1)
      {
	      printer.addContent(kerberosElement);
      }
      return printer;
   }

  ////////////////////////////////////////////////////////////////////////////
  /**
   * Returns an XML element that encapsulates the wireless settings of the printer.
   *
   * @return wirelessElement -- contains the wireless settings of this printer
   */
  public Element toWirelessElement() {
    String message = "";
    int    failure = 0;
    Element printer, credentialsElement, wirelessElement;

    printer = new Element("Printer");
    try {
      if (printerProperties != null) 
      {
        int ssidLength = printerProperties.getSsid().length(); 
             
        //Surrounding double quotes do not count towards the 32 character limit
        if(printerProperties.getSsid().indexOf('"') == 0)
        {
          ssidLength -= 2;
        }
        
        if (failure == 0 && ssidLength > 32) {
          message += "SSID length must < 33.\n";
          failure = 1;
        }
        
        // The WPA passphrase is stored in the WEP key field of PrinterConfig. Only a non-empty
        // value is checked, and it must be 8 to 63 characters long.
        if(printerProperties.getWepKey().length() > 0)
        {
          if((printerProperties.getWepKey().length() < MIN_PASSPHRASE_LENGTH) || 
              (printerProperties.getWepKey().length() > MAX_PASSPHRASE_LENGTH))
          {
            message = "WPA passphrase must be a minimum of 8 characters\nand a maximum of 63 characters.\n\nPlease re-enter the passphrase.";
            failure = 1;
          }
        }
        
        if (failure == 0) {
          if (!printerProperties.getChannel().equals("default"))
          {

            //get numeric value of channel
            try {
              int channel = Integer.parseInt(printerProperties.getChannel());
              if (channel < 0 || channel > 15) {
                // Any value other than "default" must parse to a number from 0 to 15.
                message = 
                    "Sub-Channel number must be between 0 and 15 or \n set to default. Please re-enter the Sub-Channel number.";
                  failure = 1;
              }
             }
            catch(NumberFormatException e) {
              message = 
                  "Sub-Channel number must be between 0 and 15 or \n set to default. Please re-enter the Sub-Channel number.";
                failure = 1;
             }
            }
        }

        if (failure == 0) {
          //get transmit power value
          try {
            int txPower = Integer.parseInt(printerProperties.getTxPower());
            // The transmit power is a percentage from 0 to 100, with no "%" sign.
            if (txPower < 0 || txPower > 100) {
              message = 
                  "Transmit power must be between 0 and 100  \n percent (Do not include the % sign).\n Please re-enter the Transmit power.";
                failure = 1;
             }
          }
          catch (NumberFormatException e) {
            // The NumberFormatException path appends with += while the range check assigns. This
            // has the same effect here, because message is still empty whenever failure is 0.
            message += 
                    "Transmit power must be between 0 and 100  \n percent (Do not include the % sign).\n Please re-enter the Transmit power.";
            failure = 1;
          }
        }

        if(failure == 0)
        {
          //Shared authentication requires a WEP default key.
          if(printerProperties.getAuthName().equals("shared") && 
              !printerProperties.isDefaultKeyPresent())
          {
            message = "In order to set Authentication to 'shared', WEP Encryption \nmust be enabled.\n\nPlease set up the WEP information under the WEP Encryption\ntab first and then set Authentication to 'shared'.";
            failure = 1;
          }
        }
        
        //Validation errors are reported in the element's error attribute.
        if (failure != 0) {
          throw new Exception(message);
        }

        printer.setAttribute("enabled", "true");
        printer.setAttribute("name", printerProperties.getPrinterName());
        printer.setAttribute("ipAddress", printerProperties.getIpAddress());
        printer.setAttribute("iFNum", printerProperties.getInterfaceNumber());

        credentialsElement = new Element("TelnetRootPassword");
        credentialsElement.setAttribute("password", printerProperties.getTelnetRootPassword());
        printer.addContent(credentialsElement);

        wirelessElement = new Element("WirelessProperties");
        wirelessElement.setAttribute("ssid", printerProperties.getSsid());
        wirelessElement.setAttribute("networkMode", printerProperties.getModeName());
        wirelessElement.setAttribute("powerSaverMode", printerProperties.getPowerManagementName());
        wirelessElement.setAttribute("antennaDiversity", printerProperties.getAntennaName());
        wirelessElement.setAttribute("transmissionRate", printerProperties.getSpeedName());
        wirelessElement.setAttribute("subChannel", printerProperties.getChannel());
        wirelessElement.setAttribute("preambleLength", printerProperties.getPreambleName());
        wirelessElement.setAttribute("transmitPower", printerProperties.getTxPower());
        wirelessElement.setAttribute("authentication", printerProperties.getAuthName());
        wirelessElement.setAttribute("internationalRoaming", printerProperties.getInternalName());
        wirelessElement.setAttribute("profile", printerProperties.getProfileTypeText());
        wirelessElement.setAttribute("eapMode", printerProperties.getEapName());
        wirelessElement.setAttribute("wpaMode",printerProperties.getWpaModeName());
        wirelessElement.setAttribute("wpaCipher",printerProperties.getEncryptionName());
        if (printerProperties.getUsername().length() > 0)
        {
        	wirelessElement.setAttribute("username",printerProperties.getUsername());
        }
        else
        {
        	wirelessElement.setAttribute("username","");
        }
        if (printerProperties.getEapUser().length() > 0)
        {
        	wirelessElement.setAttribute("password",printerProperties.getEapUser());
        }
        else
        {
            wirelessElement.setAttribute("password","");
        }
        
        if (printerProperties.getWepKey().length() > 0)
        {
          wirelessElement.setAttribute("passPhrase",printerProperties.getWepKey());
        }
        else
        {
          wirelessElement.setAttribute("passPhrase","");
        }
        
        printer.addContent(wirelessElement);
      }
      else {
        message = "Printer could not be located the the database.\n";
        throw new Exception(message);
      }
    }
    catch(Exception e) {
      // A validation message takes priority over the exception text. The exception text is used
      // only when no message was built, for example when a getter throws.
      if (message.length() == 0) {
        message = e.getMessage();
      }
      // Validation and lookup errors are returned in the element's "error" attribute instead of
      // being thrown. The element then has no settings children.
      printer.setAttribute("error", message);
    }
    return printer;
  }

  ////////////////////////////////////////////////////////////////////////////
  /**
   * Returns an XML element that encapsulates the mobile IP settings of the printer.
   *
   * @return mobileIPElement -- contains the mobile IP settings of this printer
   */
  public Element toMobileIpElement(PrinterConfig pc) {
    String message = "";
    int    failure = 0;
    Element printer, credentialsElement, mobileIpElement;

    printer = new Element("Printer");
    if (pc != null) {
      try {
        if (failure == 0 && pc.getPskPassphraseValue().length() == 0) {
          message += "Please enter the mobile IP address.\n";
          failure = 1;
        }

        //registration timeout must be within the range 5-3600
        if (failure == 0 && pc.getBssid().length() > 0) {
          // The registration timeout is stored in the BSSID field and the delay time in the
          // network name field. Empty values skip their range checks.
          try {  
            int value = Integer.parseInt(pc.getBssid());
            if (value < 5 || value > 3600)
            {
              message = 
                "Registration timeout must be between 5 and 3600 \n seconds. Please re-enter the registration timeout value.";
              failure = 1;
            }
          }
          catch(NumberFormatException e){
              message = 
                "Registration timeout must be between 5 and 3600 \n seconds. Please re-enter the registration timeout value.";
              failure = 1;
          }
        }

        //delay time must be within the range 1-10
        if (failure == 0 && pc.getNetworkName().length() > 0) {
          try {
            int value = Integer.parseInt(pc.getNetworkName());
            if (value < 1 || value > 10) {
              message = 
                "Delay time must be between 1 and 10 \n seconds. Please re-enter the delay time.";
              failure = 1;
            }
          }
          catch(NumberFormatException e) {
            message = 
              "Delay time must be between 1 and 10 \n seconds. Please re-enter the delay time.";
            failure = 1;
          }
        }

        //Validation errors are reported in the element's error attribute.
        if (failure != 0) {
          throw new Exception(message);
        }

        printer.setAttribute("enabled", "true");
        printer.setAttribute("name", pc.getPrinterName());
        printer.setAttribute("ipAddress", pc.getIpAddress());
        printer.setAttribute("iFNum", pc.getInterfaceNumber());

        credentialsElement = new Element("TelnetRootPassword");
        credentialsElement.setAttribute("password", pc.getTelnetRootPassword());
        printer.addContent(credentialsElement);

        mobileIpElement = new Element("MobileIPProperties");
        mobileIpElement.setAttribute("mobileIP", pc.getPskPassphraseValue());
        // The mobile security key is stored in the MAC filter field.
        mobileIpElement.setAttribute("mobileSecurityKey", pc.getMacFilter());
        mobileIpElement.setAttribute("registrationTimeout", pc.getBssid());
        mobileIpElement.setAttribute("delayTime", pc.getNetworkName());
        printer.addContent(mobileIpElement);
      }
      catch(Exception e) {
        if (message.length() == 0) {
          message = e.getMessage();
        }
        printer.setAttribute("error", message);
      }
    }
    else {
      message = "Printer could not be located the the database.\n";
      failure = 1;
      if (failure != 0) {
        printer.setAttribute("error", message);
      }
    }
    return printer;
  }

  ////////////////////////////////////////////////////////////////////////////
  /**
   * Returns an XML element that encapsulates the Kerberos settings of the printer.
   *
   * @return kerberosElement -- contains the Kerberos settings of this printer
   */
  public Element toKerberosElement() {
    String message = "";
 
    Element printer, credentialsElement, kerberosElement;

    printer = new Element("Printer");
    try {
      // validateKerberos throws on any failure, so the catch below stores its message in "error".
      // When it returns normally, the value is always false.
      boolean failure = validateKerberos();

      //Validation errors are reported in the element's error attribute.
      if (!failure)
         {
            printer.setAttribute("enabled", "true");
            printer.setAttribute("name", printerProperties.getPrinterName());
            printer.setAttribute("ipAddress", printerProperties.getIpAddress());

            credentialsElement = new Element("TelnetRootPassword");
            credentialsElement.setAttribute("password", printerProperties.getTelnetRootPassword());
            printer.addContent(credentialsElement);

            kerberosElement = new Element("Kerberos");
            kerberosElement.setAttribute("clockSkew", printerProperties.getClockSkew());
            String unit = printerProperties.getClockSkewUnit();
            String setValue;
            // Display units are mapped to the single-letter units used in the Telnet command. For
            // clock skew, anything other than "second(s)" becomes "m".
            if (unit.equalsIgnoreCase("second(s)")) {
                  setValue = "s";
            }
            else {
                  setValue = "m";
            }
            kerberosElement.setAttribute("clockSkewUnit",setValue);
            kerberosElement.setAttribute("ticketLifetime", printerProperties.getTicketLifetime());
            unit = printerProperties.getTicketLifetimeUnit();
            if (unit.equalsIgnoreCase("second(s)")) {
                  setValue = "s";
            }
            else if (unit.equalsIgnoreCase("minute(s)")) {
	             setValue = "m";
            }
            else if (unit.equalsIgnoreCase("hour(s)")) {
	             setValue = "h";
            }
            else {
                  // Any unit other than seconds, minutes or hours is treated as days.
                  setValue = "d";
            }
            kerberosElement.setAttribute("ticketUnit", setValue);
            kerberosElement.setAttribute("renewableLifetime", printerProperties.getRenewableLifetime());
            unit = printerProperties.getRenewableLifetimeUnit();
            if (unit.equalsIgnoreCase("second(s)")) {
                  setValue = "s";
            }
            else if (unit.equalsIgnoreCase("minute(s)")) {
                  setValue = "m";
            }
            else if (unit.equalsIgnoreCase("hour(s)")) {
                  setValue = "h";
            }
            else {
                  setValue = "d";
            }
            kerberosElement.setAttribute("renewableUnit", setValue);
            if (printerProperties.getPsName().length() > 0)
            	{
            	kerberosElement.setAttribute("printServerName", printerProperties.getPsName());
            	}
            else
              {
                    kerberosElement.setAttribute("printServerName", "");
              }
            if (printerProperties.getKdcPort().length() > 0)
            	{
            		kerberosElement.setAttribute("portKDC", printerProperties.getKdcPort());
            	}
            else
              {
                  kerberosElement.setAttribute("portKDC","");
              }
            if (printerProperties.getKdcName().length() > 0)
            	{
            		kerberosElement.setAttribute("nameKDC", printerProperties.getKdcName());
            	}
            else
              {
                  kerberosElement.setAttribute("nameKDC","");
              }
            if (printerProperties.getKdcRealm().length() > 0)
               {
                  kerberosElement.setAttribute("realmKDC", printerProperties.getKdcRealm());
               }
              else
              {
                  kerberosElement.setAttribute("realmKDC", "");
              }
            if (printerProperties.getKerberosFlags().length() > 0)
            	{
            		// The Kerberos password is kept in the Kerberos flags field of PrinterConfig.
            		kerberosElement.setAttribute("password", printerProperties.getKerberosFlags());
            	}
            else
              {
                  kerberosElement.setAttribute("password","");
              }
            kerberosElement.setAttribute("activate", printerProperties.getKerberosAuthName());
            printer.addContent(kerberosElement);
         }
         else 
         {
            throw new Exception(message);
         }
    }
    catch(Exception e) {
      printer.setAttribute("error", e.getMessage());
    }
    return printer;
  }

  ////////////////////////////////////////////////////////////////////////////
  private boolean validateKerberos() throws Exception {
      String message = "";
      boolean failure = false;
      if (printerProperties == null) {
        message = "Printer could not be located the the database.\n";
        failure = true;
      }

      if (!failure) {
          try {
            int value = Integer.parseInt(printerProperties.getClockSkew());
            String unit = printerProperties.getClockSkewUnit();
            if (unit.equalsIgnoreCase("second(s)")) {
                  // The same range of 60 s to 15 min is checked in the chosen unit: 60 to 900
                  // seconds, or 1 to 15 minutes. Other units are not range-checked.
                  if (value < 60 || value > 900) {
                        message = "Clock Skew must be between 60 seconds and 15 minutes.\n Please re-enter the Clock Skew value.";
                        failure = true;
                  }
            }
            else {
                  if (unit.equalsIgnoreCase("minute(s)")) {
                        if (value < 1 || value > 15) {
                              message = "Clock Skew must be between 60 seconds and 15 minutes.\n Please re-enter the Clock Skew value.";
                              failure = true;
                        }
                  }
            }
          }
          catch(NumberFormatException e) {
                   message = "Clock Skew must be between 60 seconds and 15 minutes.\n Please re-enter the Clock Skew value.";
                   failure = true;
          }
      }

      if (!failure) {
          try {
              int value = Integer.parseInt(printerProperties.getTicketLifetime());
              String unit = printerProperties.getTicketLifetimeUnit();
              if (unit.equalsIgnoreCase("second(s)")) {
                    // The range of 300 seconds to 3 days is scaled to the unit. Seconds allow 300
                    // to 259200, minutes 5 to 4320, hours 1 to 72, and days 1 to 3.
                    if (value < 300 || value > SECONDS_PER_DAY * 3) {
                          message = "Ticket Lifetime must be between 300 seconds and \n 3 days. Please re-enter the Ticket Lifetime value.";
                          failure = true;
                    }
              }
              else {
                    if (unit.equalsIgnoreCase("minute(s)")) {
                          if (value < 5 || value > MINUTES_PER_DAY * 3) {
                                message = "Ticket Lifetime must be between 300 seconds and \n 3 days. Please re-enter the Ticket Lifetime value.";
                                failure = true;
                          }
                    }
                    else if (unit.equalsIgnoreCase("hour(s)")) {
                          if (value < 1 || value > HOURS_PER_DAY * 3) {
                                message = "Ticket Lifetime must be between 300 seconds and \n 3 days. Please re-enter the Ticket Lifetime value.";
                                failure = true;
                          }
                    }
                    else {
                          if (value < 1 || value > 3) {
                                message = "Ticket Lifetime must be between 300 seconds and \n 3 days. Please re-enter the Ticket Lifetime value.";
                                failure = true;
                          }
                    }
              }
          }
          catch(NumberFormatException e) {
                   message = "Ticket Lifetime must be between 300 seconds and \n 3 days. Please re-enter the Ticket Lifetime value.";
                   failure = true;
          }
      }

      if (!failure) {
        try {
            int value = Integer.parseInt(printerProperties.getRenewableLifetime());
            // 0 disables renewal and skips the range check. Otherwise the range is 300 seconds to
            // 7 days: seconds allow 300 to 604800, minutes 5 to 10080, hours 1 to 168, and days 1
            // to 7.
            if (value != 0) {
                  String unit = printerProperties.getRenewableLifetimeUnit();
                  if (unit.equalsIgnoreCase("second(s)")) {
                        if (value < 300 || value > SECONDS_PER_DAY * 7) {
                              message = "Renewable Lifetime must be 0 or between 300 seconds and \n 7 days. Please re-enter the Renewable Lifetime value.";
                              failure = true;
                        }
                  }
                  else {
                        if (unit.equalsIgnoreCase("minute(s)")) {
		              if (value < 5 || value > MINUTES_PER_DAY * 7) {
                                    message = "Renewable Lifetime must be 0 or between 300 seconds and \n 7 days. Please re-enter the Renewable Lifetime value.";
                                    failure = true;
                              }
                        }
                        else if (unit.equalsIgnoreCase("hour(s)")) {
                                 if (value < 1 || value > HOURS_PER_DAY * 7) {
                                       message = "Renewable Lifetime must be 0 or between 300 seconds and \n 7 days. Please re-enter the Renewable Lifetime value.";
                                       failure = true;
                                 }
                        }
                        else {
                              if (value < 1 || value > 7) {
                                    message = "Renewable Lifetime must be 0 or between 300 seconds and \n 7 days. Please re-enter the Renewable Lifetime value.";
                                    failure = true;
                              }
                        }
                  }
             }
          }
          catch(NumberFormatException e) {
                   message = "Renewable Lifetime must be 0 or between 300 seconds and \n 7 days. Please re-enter the Renewable Lifetime value.";
                   failure = true;
          }
      }

      try {
            if (!failure && printerProperties.getKdcPort().length() > 0) {
              // An empty port is allowed and not sent. Only the upper bound is checked here.
              int value = Integer.parseInt(printerProperties.getKdcPort());
              if (value > 65535) {
                    message = "KDC Port must be between 0 and " +
                              65535 + "\n Please re-enter the KDC Port value.";
                    failure = true;
              }
            }
      }
      catch(NumberFormatException e) {
             message = "KDC Port must be between 0 and " + 65535 +
                        "\n Please re-enter the KDC Port value.";
             failure = true;
      }
      if (!failure) {
            // The lengths are checked in a fixed order, and only the first failure is reported.
            if (printerProperties.getKerberosFlags().length() > MAX_KERBEROS_PASSWORD_LENGTH) {
                  message = "Kerberos Password is allowed a maximum of " +
                             MAX_KERBEROS_PASSWORD_LENGTH + " \n characters. Please re-enter the Kerberos Password.";
                  failure = true;
            }
      }
      if (!failure) {
            if (printerProperties.getPsName().length() > 63) {
                  message = "Print Server name is allowed a maximum of " +
                          63 + " \n characters. Please re-enter the Print Server name.";
                  failure = true;
            }
      }
      if (!failure) {
            if (printerProperties.getKdcName().length() > MAX_KDC_NAME_LENGTH) {
                  message = "KDC Name is allowed a maximum of " +
                             MAX_KDC_NAME_LENGTH + " \n characters. Please re-enter the KDC Name.";
                  failure = true;
            }
      }
      if (!failure) {
            if (printerProperties.getKdcRealm().length() > MAX_KDC_NAME_LENGTH) {
                   message = "KDC Realm is allowed a maximum of " +
                               MAX_KDC_NAME_LENGTH + " \n characters. Please re-enter the KDC Realm.";
                   failure = true;
            }
      }
      if (failure) {
        throw new Exception(message);
      }
      // Reached only when validation passed, so this always returns false.
      return failure;
  }
  ////////////////////////////////////////////////////////////////////////////
  /**
   * Returns an XML element that encapsulates the WEP encryption keys
   * of the printer.
   *
   * @return wepElement -- contains the wireless settings of this printer
   */
  public Element toWepElement() {
    String message = "";
    Element printer, credentialsElement, wepElement, key1, key2, key3, key4;

    printer = new Element("Printer");
    try {
      if (printerProperties != null) {
        printer.setAttribute("enabled", "true");
        printer.setAttribute("name", printerProperties.getPrinterName());
        printer.setAttribute("ipAddress", printerProperties.getIpAddress());
        printer.setAttribute("iFNum", printerProperties.getInterfaceNumber());

        credentialsElement = new Element("TelnetRootPassword");
        credentialsElement.setAttribute("password", printerProperties.getTelnetRootPassword());
        printer.addContent(credentialsElement);

        wepElement = new Element("WEP");
        wepElement.setAttribute("enabled", printerProperties.getDefaultKeyEnabledName());
        // The selected WEP key index is stored in the retry count field of PrinterConfig.
        wepElement.setAttribute("selectedKey", Integer.toString(
                                printerProperties.getRetryCount()));
  
        key1 = new Element("Key1");
        key1.setAttribute("value", printerProperties.getKeyEntry(0));
        key1.setAttribute("type", printerProperties.getKeyType(0));
        wepElement.addContent(key1);
        key2 = new Element("Key2");
        key2.setAttribute("value", printerProperties.getKeyEntry(1));
        key2.setAttribute("type", printerProperties.getKeyType(1));
        wepElement.addContent(key2);
        key3 = new Element("Key3");
        key3.setAttribute("value", printerProperties.getKeyEntry(2));
        key3.setAttribute("type", printerProperties.getKeyType(2));
        wepElement.addContent(key3);
        key4 = new Element("Key4");
        key4.setAttribute("value", printerProperties.getKeyEntry(3));
        key4.setAttribute("type", printerProperties.getKeyType(3));
        wepElement.addContent(key4);
        printer.addContent(wepElement);
      }
      else {
        message = "Printer could not be located the the database.\n";
        throw new Exception(message);
      }
    }
    catch(Exception e) {
      if (message.length() == 0) {
        message = e.getMessage();
      }
      printer.setAttribute("error", message);
    }
    return printer;
  }

  ////////////////////////////////////////////////////////////////////////////
  /**
   * All non-empty WEP keys are sent to the printer; throws if a send fails
   * or the operation is aborted.
   */
  private void sendWepKeys(Element wepElement) throws Exception {
    String message = "";
    String value = "";
    String keyName = "";
    int   index = 0;

    //WEP keys are numbered 1 to 4
    for(index = 1; index < 5; index++) {
      if (!aborted) {
        String indexAsString = Integer.toString(index);
        commandArgs[2] = indexAsString;
        Element keyElement = wepElement.getChild("Key" + indexAsString);
        value = keyElement.getAttributeValue("value");
        if (value.length() > 0) {
          if (keyElement.getAttributeValue("type"). 
                equalsIgnoreCase("Ascii")){
            // A "$" prefix marks an ASCII key for the printer. Hex keys are sent exactly as
            // stored.
            commandArgs[3] = "$" + value;
  
          }
          else { // must be Hex key
            commandArgs[3] = value;
          }
          if (sendCommand(wepElement, CMD_WEP_KEY_SET)) {
            message = "";
          }
          else {
            throw new Exception("Send Falilure");
          }
        }
      }
      else {
        throw new Exception("Abort");
      }
     }
   return;
  }

  ////////////////////////////////////////////////////////////////////////////
  public boolean sendCommand(Element wirelessProperties, 
                             int commandIndex) {
    int result = 0;
    String output = "";
    
    TelnetSession2 ts = new TelnetSession2();
    boolean res = false;  //send failed or success (true)

    try 
    {

    	// Every command opens its own Telnet session as "root" with commandArgs[0], so the
    	// password must be placed there before any call. A failed login is thrown and caught
    	// below, and the method then returns false.
    	if(!ts.connect(ipAddress, "root", commandArgs[0]))
      {
        throw new Exception(
         "Error: Cannot open socket connection to printer at IP address " +
          ipAddress);
    	}
    	
      switch(commandIndex) {
        case CMD_WEP_KEY_SET: //Set a wep key in hex or 'ascii format'
          // e.g., When the 3rd key is set, store ifc 2 wlan key 3 somekey
          output = ts.sendCommand(
                  "store ifc " + 
                  commandArgs[1] + 
                  " wlan key " + 
                  commandArgs[2] + 
                  " " +
                  commandArgs[3]);
          break;
        //Set the default key
        case CMD_WEP_DEFAULT_KEY: 
          // e.g., When the 3rd key is set, store ifc 2 wlan defkey 3
          output = ts.sendCommand(
                  "store ifc " + 
                  commandArgs[1] + 
                  " wlan defkey " + 
                  commandArgs[2]);
          break;
         //Disable the default key (set it to 0 which turns off WEP encryption)
        case CMD_WEP_DEFAULT_KEY_ZERO: 
          // e.g., store ifc 2 wlan defkey 0
          output = ts.sendCommand(
                  "store ifc " + 
                  commandArgs[1] + 
                  " wlan defkey " + 
                  "0");
          break;
         //Set the SSID value
        case CMD_SSID: 
          // e.g.,  store ifc 2 wlan ssid 101
          output = ts.sendCommand(
                   "store ifc " + 
                   commandArgs[1] + 
                   " wlan ssid " + 
                   wirelessProperties.getAttributeValue("ssid"));
          break;
         //Set the network mode value
        case CMD_NETWORK_MODE:
          //e.g., store ifc 2 wlan mode infrastructure  note: this must
          //be translated to "managed"
          String networkMode=wirelessProperties.getAttributeValue("networkMode").toLowerCase();
          if (networkMode.equals("infrastructure"))
          {
        	  // The printer names infrastructure mode "managed". Other modes, such as adhoc and
        	  // pseudo, are sent lowercased as they are.
        	  networkMode="managed";
          }
          output = ts.sendCommand(
                   "store ifc " + 
                   commandArgs[1] + 
                   " wlan mode " + 
                   networkMode);
          
          break;
         //Set the transmit rate (transmissionRate) value
        case CMD_TRANSMIT_RATE: 
          //e.g., store ifc 2 wlan speed auto
          output = ts.sendCommand(
                   "store ifc " + 
                   commandArgs[1] + 
                   " wlan speed " +
                   wirelessProperties.getAttributeValue("transmissionRate").toLowerCase());
          break;
         //Set the antenna diversity
        case CMD_ANTENNA_DIVERSITY: 
          //e.g., store ifc 2 wlan antenna automatic
          output = ts.sendCommand(
                   "store ifc " + 
                   commandArgs[1] + 
                   " wlan antenna " + 
                   wirelessProperties.getAttributeValue("antennaDiversity").toLowerCase());
          break;
         //Set the sub channel
        case CMD_SUB_CHANNEL: 
          //e.g., store ifc 2 wlan channel default
          //sampling of the other valid values is: 0-15
          output = ts.sendCommand(
                   "store ifc " + 
                   commandArgs[1] + 
                   " wlan channel " +
                   wirelessProperties.getAttributeValue("subChannel").toLowerCase());
          break;
         //Set the preamble length
        case CMD_PREAMBLE_LENGTH: 
          //e.g., store ifc 2 wlan preamble default
          output = ts.sendCommand(
                   "store ifc " + 
                   commandArgs[1] + 
                   " wlan preamble " + 
                   wirelessProperties.getAttributeValue("preambleLength"));
          break;
         //Set the power saver mode 
        case CMD_POWER_SAVER:
          //e.g., store ifc 2 wlan pmm cam
          output = ts.sendCommand(
                   "store ifc " + 
                   commandArgs[1] + 
                   " wlan pmm " + 
                   wirelessProperties.getAttributeValue("powerSaverMode").toLowerCase());
          break;
          //Set the transmit power
        case CMD_TRANSMIT_POWER:
          //e.g., store ifc 2 wlan txpwr 100
          output = ts.sendCommand(
                   "store ifc " + 
                   commandArgs[1] + 
                   " wlan txpwr " + 
                   wirelessProperties.getAttributeValue("transmitPower").toLowerCase());
          break;
          // Set international roaming mode
        case CMD_INTERNATIONAL_ROAMING:
          //e.g., store ifc 2 wlan opts false
          output = ts.sendCommand(
                   "store ifc " + 
                commandArgs[1] + 
                   " wlan opts " + 
                   wirelessProperties.getAttributeValue("internationalRoaming").toLowerCase());
          break;
          // Set the clock skew
        case CMD_KERBEROS_CLOCK_SKEW:
          //e.g., store kerberos config clockskew 5 m
          output = ts.sendCommand(
                   "store kerberos config clockskew " + 
                   wirelessProperties.getAttributeValue("clockSkew").toLowerCase() + 
                   " " +
                   wirelessProperties.getAttributeValue("clockSkewUnit").toLowerCase());
          break;
          // Set the ticket lifetime
        case CMD_TICKET_LIFETIME:
          //e.g., store kerberos config tktlife 12 h
          output = ts.sendCommand(
                   "store kerberos config tktlife " + 
                   wirelessProperties.getAttributeValue("ticketLifetime").toLowerCase() + 
                   " " +
                   wirelessProperties.getAttributeValue("ticketUnit").toLowerCase());
          break;
          // Set the renewable lifetime
        case CMD_RENEWABLE_LIFETIME:
          //e.g., store kerberos config renewlife 0 s
          output = ts.sendCommand(
                   "store kerberos config renewlife " + 
                   wirelessProperties.getAttributeValue("renewableLifetime").toLowerCase() + 
                   " " +
                   wirelessProperties.getAttributeValue("renewableUnit").toLowerCase());
          break;
          // Set the print server name
        case CMD_PRINT_SERVER_NAME:
          //e.g., store pserver name office_printer
          output = ts.sendCommand(
                   "store pserver name " + 
                   wirelessProperties.getAttributeValue("printServerName"));
          break;
          // Set the KDC name
        case CMD_KDC_NAME:
          output = ts.sendCommand(
                   "store kerberos config kname " + 
                   wirelessProperties.getAttributeValue("nameKDC"));
          break;
          // Set the KDC realm
        case CMD_KDC_REALM:
          output = ts.sendCommand(
                   "store kerberos config krealm " + 
                   wirelessProperties.getAttributeValue("realmKDC"));
          break;
          // Set the KDC port
        case CMD_KDC_PORT:
          //e.g., store kerberos config kport 0 or 88
          output = ts.sendCommand(
                   "store kerberos config kport " + 
                   wirelessProperties.getAttributeValue("portKDC"));
          break;
          // Set the Kerberos password
        case CMD_KERBEROS_PASSWORD:
          //e.g., store kerberos password "my secret"
          output = ts.sendCommand(
                   "store kerberos password \"" + 
                   wirelessProperties.getAttributeValue("password") + 
                   "\"");
          break;
        // Enable or Disable kerberos authentication
        case CMD_KERBEROS_ENABLE:
          //e.g., store kerberos opts on
          output = ts.sendCommand(
                   "store kerberos opts " + 
                   wirelessProperties.getAttributeValue("activate").toLowerCase());
          break;
          // Reset the printer
        case CMD_RESET:
          output = ts.sendCommand("reset");
          break;
        // Set the authentication for the 802.11 settings
        case CMD_AUTHENTICATION:
            //e.g., store ifc 1 wlan auth open
            output = ts.sendCommand(
                     "store ifc " + 
                     commandArgs[1] + 
                     " wlan auth " + 
                     wirelessProperties.getAttributeValue("authentication").toLowerCase());
            break;
        // Set the password for the Eap network 
        case CMD_EAP_PASSWORD:
            //e.g., store ifc 1 wlan pass mypassword
            output = ts.sendCommand(
                     "store ifc " + 
                     commandArgs[1] + 
                     " wlan pass " + 
                     wirelessProperties.getAttributeValue("password"));
            break;
        // Set the username for the Eap network 
        case CMD_EAP_USERNAME:
            //e.g., store ifc 1 wlan user helloworld
            if (wirelessProperties.getAttributeValue("username").equals(""))
            {
                  // An empty username is sent as a quoted single space, so the command still has
                  // an argument.
                  output = ts.sendCommand(
                        "store ifc " + 
                        commandArgs[1] + 
                        " wlan user " + 
                        "\" \"" );
            }
            else
            {
                  output = ts.sendCommand(
                        "store ifc " + 
                        commandArgs[1] + 
                        " wlan user " + 
                        wirelessProperties.getAttributeValue("username").toLowerCase());
            }
            break;
        // Set the Eap mode 
        case CMD_EAP_MODE:
            //e.g., store ifc 1 wlan eap PEAP
            output = ts.sendCommand(
                     "store ifc " + 
                     commandArgs[1] + 
                     " wlan eap " + 
                     wirelessProperties.getAttributeValue("eapMode"));
            break;
        // Set the wireless profile.
        case CMD_PROFILE:
            //e.g., store ifc 1 wlan profile CCKM
            output = ts.sendCommand(
                     "store ifc " + 
                     commandArgs[1] + 
                     " wlan profile " + 
                     wirelessProperties.getAttributeValue("profile"));
            break;
        // Set the WPA mode for printer.
        case CMD_WPA_MODE:
            //e.g., store ifc 1 wlan wpa auto
            output = ts.sendCommand(
                     "store ifc " + 
                     commandArgs[1] + 
                     " wlan wpa " + 
                     wirelessProperties.getAttributeValue("wpaMode"));
            break;
        // Set the WPA cipher for printer.
        case CMD_WPA_CIPHER:
            //e.g., store ifc 1 wlan cipher tkip
            output = ts.sendCommand(
                     "store ifc " + 
                     commandArgs[1] + 
                     " wlan cipher " + 
                     wirelessProperties.getAttributeValue("wpaCipher"));
            break;
        // Set the WPA pass phrase
        case CMD_PASSPHRASE:
            //e.g., store ifc 1 wlan passphrase test
            output = ts.sendCommand(
                     "store ifc " + 
                     commandArgs[1] + 
                     " wlan passphrase " + 
                     wirelessProperties.getAttributeValue("passPhrase"));
            break;
        default:
          System.out.println("Incorrect Telnet Command.");
          break;
      }
      // A command counts as applied only when the printer's reply contains "ok\r\n" or "ok:". Any
      // other reply, an unknown command index, or an exception during login or execute leaves the
      // result false.
      if (output.indexOf("ok\r\n") >= 0 || output.indexOf("ok:") >= 0) {
        res = true;
      }

      // The session is closed only on the success path. When login or execute throws, control
      // jumps to the catch and close is not reached.
      ts.disconnect();
    }
    catch (Exception e) {
      System.out.println(e.getMessage());
    }
  return(res);
  }
}
