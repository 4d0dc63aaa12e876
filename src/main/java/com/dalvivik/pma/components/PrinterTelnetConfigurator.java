/*
 * Validates printer settings held in PrinterProperties and turns them into JDOM "Printer"
 * elements, then pushes the settings in those elements to a printer as text commands over telnet.
 * Each *ToElement builder either returns an element whose children the matching apply method
 * reads, or an element carrying only an "error" attribute. The apply methods, testConnection and
 * resetPrinter first load the root password and interface number into the shared telnetParams
 * slots. They then call sendTelnetCommand once per setting, and each call opens its own session
 * and judges success from the reply text. A static aborted flag, shared by every instance, is
 * checked between steps so that a long run can be stopped part way.
 */
package com.dalvivik.pma.components;

import com.dalvivik.pma.device.PrinterProperties;
import com.dalvivik.pma.products.ProductFrame;

import org.jdom.Element;

/**
 * Each instance sends to the single IP address given to its constructor and always logs in as user
 * root; telnetParams keeps whatever the last call stored there.
 */
public class PrinterTelnetConfigurator {
    /// Telnet Command Types
    public static final byte CMD_WEP_KEY               = 1;
    /**
     * Sends slot 2 as the default key; the element is not read, so null is accepted.
     */
    public static final byte CMD_DEFAULT_KEY           = 2;
    /**
     * Sends a literal default key of 0 and reads neither the element nor slot 2.
     */
    public static final byte CMD_DEFAULT_KEY_ZERO      = 3;
    public static final byte CMD_SSID                  = 4;
    public static final byte CMD_NETWORK_MODE          = 5;
    public static final byte CMD_TRANSMIT_RATE         = 6;
    public static final byte CMD_ANTENNA_DIVERSITY     = 7;
    public static final byte CMD_SUB_CHANNEL           = 8;
    public static final byte CMD_PREAMBLE_LENGTH       = 9;
    public static final byte CMD_POWER_SAVER           = 10;
    public static final byte CMD_MOBILE_IP             = 11;
    public static final byte CMD_MOBILE_SECURITY_KEY   = 12;
    public static final byte CMD_REGISTRATION_TIMEOUT  = 13;
    public static final byte CMD_DELAY_TIME            = 14;
    public static final byte CMD_TRANSMIT_POWER        = 15;
    public static final byte CMD_INTERNATIONAL_ROAMING = 16;
    public static final byte CMD_KERBEROS_CLOCK_SKEW   = 17;
    public static final byte CMD_KERBEROS_TICKET_LIFETIME    = 18;
    public static final byte CMD_KERBEROS_RENEWABLE_LIFETIME = 19;
    public static final byte CMD_PRINT_SERVER_NAME     = 20;
    public static final byte CMD_KDC_NAME              = 21;
    public static final byte CMD_KDC_REALM             = 22;
    public static final byte CMD_KDC_PORT              = 23;
    public static final byte CMD_KERBEROS_PASSWORD     = 24;
    public static final byte CMD_KERBEROS_ENABLE       = 25;
    /**
     * The reset command reads no element and no slot apart from the login password.
     */
    public static final byte CMD_RESET                 = 26;
    public static final byte CMD_AUTHENTICATION        = 27;
    public static final byte CMD_LEAP_PASSWORD         = 28;
    public static final byte CMD_LEAP_USERNAME         = 29;

    /**
     * Day lengths in three units: 86400 = 1440 × 60 = 24 × 3600.
     */
    private static final int SECONDS_PER_DAY      = 86400;
    private static final int MINUTES_PER_DAY      = 1440;
    private static final int HOURS_PER_DAY        = 24;
    /**
     * validateKerberosProperties uses this limit for both the KDC name and the KDC realm: 127
     * characters pass and 128 fail.
     */
    private static final int MAX_KDC_NAME_LENGTH  = 127;
    /**
     * A Kerberos password of 41 or more characters makes validateKerberosProperties throw.
     */
    private static final int MAX_KERBEROS_PASSWORD_LENGTH = 40;
    /**
     * The flag is static, so one value covers every instance. The apply methods and sendWepKeys
     * read it between steps. Nothing in this class ever sets it back to false, so once it is true,
     * every later apply call reports Abort until other code clears it.
     */
    public static boolean aborted = false;

    /**
     * Data source for the wireless, Kerberos and WEP builders and for resetPrinter.
     * applyWirelessSettings reads its authentication code from here. It may be null when the
     * database lookup finds nothing, and those builders turn that case into an error attribute.
     */
    private PrinterProperties printerProperties;
    /**
     * Every telnet session opened by this class connects to this address.
     */
    private String ipAddress = "";
    /**
     * Shared slots for command arguments. Slot 0 is the root login password, slot 1 is the
     * interface number placed after "store ifc", slot 2 is a WEP key index or default key, and
     * slot 3 is the WEP key text. A caller must fill every slot its command uses before sending,
     * because old values stay in place.
     */
    private String[] telnetParams = new String[4];


    /**
     * Finds this printer's properties by IP in the database returned by ProductFrame.getPdb(), and
     * keeps whatever that lookup returns, including null.
     */
    public PrinterTelnetConfigurator(String ipAddress)
    {
        this.ipAddress            = ipAddress;

        printerProperties = ProductFrame.getPdb().findPrinterProperties(ipAddress);
    }


    /**
     * Uses the given properties as they are, with no database lookup.
     */
    public PrinterTelnetConfigurator(String ipAddress, PrinterProperties printerProperties)
    {
        this.ipAddress            = ipAddress;
        this.printerProperties    = printerProperties;

    }


    /**
     * Sends the wireless settings from the WirelessProperties child, one telnet command per
     * setting. It stops at the first failure or as soon as aborted is true. Returns "No errors",
     * "Abort", or the message of the step that failed. The element must have TelnetRootPassword
     * and WirelessProperties children; otherwise getChild returns null and the next call on it
     * throws, and nothing here catches that.
     */
    public String applyWirelessSettings(Element printerElement)
    {
        String errorMessage = "";
        boolean noErrorFlag = false;
        Element telnetElement = null;
        Element wirelessElement = null;

        // Slot 0 is used for the login of every step below, and slot 1 picks the interface in each
        // "store ifc" command.
        telnetElement       = printerElement.getChild("TelnetRootPassword");
        telnetParams[0]     = telnetElement.getAttributeValue("password");
        telnetParams[1]     = printerElement.getAttributeValue("iFNum");

        wirelessElement = printerElement.getChild("WirelessProperties");

        // Every step follows one pattern: clear noErrorFlag, then set it again only when the send
        // succeeds. A failure therefore skips all later steps, and its message is the one still
        // held at the end.
        noErrorFlag = false;
        if(sendTelnetCommand(wirelessElement, PrinterTelnetConfigurator.CMD_SSID))
          noErrorFlag = true;
        else
          errorMessage = "Error: Failure occurred while setting the essid.";

        if(noErrorFlag && !aborted)
        {
          noErrorFlag = false;
          // sendTelnetCommand turns "infrastructure" into "managed" before sending the mode.
          if(sendTelnetCommand(wirelessElement, PrinterTelnetConfigurator.CMD_NETWORK_MODE))
            noErrorFlag = true;
          else
            errorMessage = "Error: Failure occurred while setting the network mode.";
        }

        if(noErrorFlag && !aborted)
        {
          noErrorFlag = false;
          if(sendTelnetCommand(wirelessElement, PrinterTelnetConfigurator.CMD_ANTENNA_DIVERSITY))
            noErrorFlag = true;
          else
            errorMessage = "Error: Failure occurred while setting the antenna diversity.";
        }

        if(noErrorFlag && !aborted)
        {
          noErrorFlag = false;
          if(sendTelnetCommand(wirelessElement, PrinterTelnetConfigurator.CMD_PREAMBLE_LENGTH))
            noErrorFlag = true;
          else
            errorMessage = "Error: Failure occurred while setting the preamble length.";
        }

        if(noErrorFlag && !aborted)
        {
          noErrorFlag = false;
          if(sendTelnetCommand(wirelessElement, PrinterTelnetConfigurator.CMD_POWER_SAVER))
            noErrorFlag = true;
          else
            errorMessage = "Error: Failure occurred while setting the power saver mode.";
        }

        if(noErrorFlag && !aborted)
        {
          noErrorFlag = false;
          if(sendTelnetCommand(wirelessElement, PrinterTelnetConfigurator.CMD_INTERNATIONAL_ROAMING))
            noErrorFlag = true;
          else
            errorMessage = "Error: Failure occurred while setting International Roaming.";
        }

        // Transmit rate, sub channel and transmit power are sent only when networkMode is "adhoc"
        // or "pseudo", in any case. In other modes these three steps are skipped and noErrorFlag
        // passes through unchanged. A missing networkMode attribute makes getAttributeValue return
        // null, and this line then throws.
        if (wirelessElement.getAttributeValue("networkMode").equalsIgnoreCase("adhoc") ||
            wirelessElement.getAttributeValue("networkMode").equalsIgnoreCase("pseudo")) {
            if(noErrorFlag && !aborted)
            {
              noErrorFlag = false;
              if(sendTelnetCommand(wirelessElement, PrinterTelnetConfigurator.CMD_TRANSMIT_RATE))
                noErrorFlag = true;
              else
                errorMessage = "Error: Failure occurred while setting the transmit rate.";
            }

            if(noErrorFlag && !aborted)
            {
              noErrorFlag = false;
              if(sendTelnetCommand(wirelessElement, PrinterTelnetConfigurator.CMD_SUB_CHANNEL))
                noErrorFlag = true;
              else
                errorMessage = "Error: Failure occurred while setting the sub channel.";
            }

            if(noErrorFlag && !aborted)
            {
              noErrorFlag = false;
              if(sendTelnetCommand(wirelessElement, PrinterTelnetConfigurator.CMD_TRANSMIT_POWER))
                noErrorFlag = true;
              else
                errorMessage = "Error: Failure occurred while setting the transmit power.";
            }
        }

        // Reads the "authentication" attribute, which wirelessPropertiesToElement always writes.
        if(noErrorFlag && !aborted)
        {
          noErrorFlag = false;
          if(sendTelnetCommand(wirelessElement, PrinterTelnetConfigurator.CMD_AUTHENTICATION))
            noErrorFlag = true;
          else
            errorMessage = "Error: Failure occurred while setting the authentication.";
        }

        // Authentication code 3 adds the LEAP username and password steps. The code is read from
        // printerProperties, not from the element, so both must describe the same printer.
        if(noErrorFlag && !aborted && printerProperties.getAuthentication() == 3)
        {
          noErrorFlag = false;
          if(sendTelnetCommand(wirelessElement, PrinterTelnetConfigurator.CMD_LEAP_USERNAME))
            noErrorFlag = true;
          else
            errorMessage = "Error: Failure occurred while setting the LEAP username.";
        }

        if(noErrorFlag && !aborted && printerProperties.getAuthentication() == 3)
        {
          noErrorFlag = false;
          // An empty password attribute counts as success and nothing is sent. The equals call
          // requires the attribute to exist.
          if(!wirelessElement.getAttributeValue("password").equals(""))
          {
            if(sendTelnetCommand(wirelessElement, PrinterTelnetConfigurator.CMD_LEAP_PASSWORD))
               noErrorFlag = true;
            else
              errorMessage = "Error: Failure occurred while setting the LEAP password.";

            // After a non-empty password has been sent, the stored EAP password and confirmation
            // are blanked whether or not the send succeeded.
            printerProperties.setEAPPassword("");            
            printerProperties.setEAPConfirm("");
          }
          else
            noErrorFlag = true;
        }

        // Abort takes priority over both success and any earlier failure message. With no abort, a
        // failed step's message is returned as it was set.
        if(noErrorFlag && !aborted)
          errorMessage = "No errors";
        else if(aborted)
          errorMessage = "Abort";

        return errorMessage;
    }

    /**
     * Logs in as root with the element's password and sends "debug kerberos". Returns true only
     * when the login succeeds and the reply does not contain "unknown command". A failed login or
     * any exception is printed and gives false.
     */
    public boolean testConnection(Element printerElement) {
        boolean connT = false;
        String errorMessage = "";
        Telnet tS = new Telnet();
        Element telnetElement = null;

        telnetElement = printerElement.getChild("TelnetRootPassword");
        // Only slot 0 is filled, and it stays there for later sendTelnetCommand calls on this
        // instance.
        telnetParams[0] = telnetElement.getAttributeValue("password");

        try {
            if (!tS.init(this.ipAddress, "root", telnetParams[0])) {
                throw new Exception("Error: Cannot open socket connection to printer"
                                    + " at IP address "
                                    + this.ipAddress);
            } else {
                String response = tS.sendCommand("debug kerberos");
                // The text is searched for anywhere in the reply. Any other reply, even an empty
                // one, is treated as a working connection.
                if (response.indexOf("unknown command") >= 0) {
                    connT = false;
                } else {
                    connT = true;
                }
                // The session is closed here because this method talks to Telnet directly rather
                // than going through sendTelnetCommand.
                tS.closeTelnetSession();
            }
        } catch (Exception ex) {
            System.out.println(ex.getMessage());
            connT = false;
        }

        return connT;

    }

    /**
     * Sends "reset" to the printer. Slot 0 takes the stored root password when it is non-empty;
     * otherwise the password an earlier call left in slot 0 is used. The method returns nothing,
     * and a failed send ends in the empty catch.
     */
    public void resetPrinter()
    {
        if(printerProperties.getTelnetRootPassword().length() > 0)
          telnetParams[0] = printerProperties.getTelnetRootPassword();

        try
        {
          // CMD_RESET reads no element, so null is passed.
          if(!sendTelnetCommand(null, PrinterTelnetConfigurator.CMD_RESET))
            throw new Exception("Send Falilure");
        }
        catch(Exception e)
        {}
    }

    /**
     * Acts only when the WEP child's enabled attribute is "true", in any case. If selectedKey is
     * not "0", it sends every non-empty key and then makes selectedKey the default. If selectedKey
     * is "0", it sends only default key 0. Returns "No errors", "Abort", the WEP-disabled info
     * text, or one generic error string.
     */
    public String applyWepSettings(Element printerElement)
    {
      Element telnetElement = null;
      Element wepElement = null;
      String  results = null;

      telnetElement   = printerElement.getChild("TelnetRootPassword");
      telnetParams[0] = telnetElement.getAttributeValue("password");
      // Slot 1 must be set before sendWepKeys, because every key command includes the interface
      // number.
      telnetParams[1] = printerElement.getAttributeValue("iFNum");
      wepElement      = printerElement.getChild("WEP");

      try
      {
          if (wepElement.getAttributeValue("enabled").equalsIgnoreCase("true"))
          {
            String defaultKey = wepElement.getAttributeValue("selectedKey");

            if (!defaultKey.equalsIgnoreCase("0"))
            {
                // sendWepKeys writes each key index into slot 2 and ends with "4", so slot 2 must
                // be set to the default key afterwards. If these two lines were swapped, key 4
                // would become the default whatever selectedKey said.
                sendWepKeys(wepElement);
                this.telnetParams[2] = defaultKey;

                // For example, selectedKey "2" with iFNum "2" sends "store ifc 2 wlan defkey 2".
                if(!sendTelnetCommand(null, PrinterTelnetConfigurator.CMD_DEFAULT_KEY))
                  throw new Exception("Send Falilure");

                results = "No errors";
                // The flag is read again after the default key was sent. An abort raised during
                // that send still reports Abort, even though the command already went out.
                if(aborted)
                  results = "Abort";

            }
            else
            {
              // This path sends "wlan defkey 0" and does not read the flag.
              if(!sendTelnetCommand(null, PrinterTelnetConfigurator.CMD_DEFAULT_KEY_ZERO))
                throw new Exception("Send Falilure");

              results = "No errors";
            }
          }
          else
            results = "Info: WEP encryption is disabled.";
        }
        catch(Exception e)
        {
          // sendWepKeys throws with the message "Abort" when it sees the flag between keys, and
          // that message is passed through. Every other failure, including a send failure, becomes
          // the generic error text.
          if ("Abort".equals(e.getMessage()))
              results = e.getMessage();
            else
              results = "Error in sending WEP keys to the printer.";
        }

        return results;
    }


    /**
     * Sends the Kerberos child's settings in a fixed order: clock skew, ticket lifetime, renewable
     * lifetime, print server name, KDC name, realm, port, password, then the enable option. Stops
     * at the first failure or when aborted is true. Returns "No errors", "Abort" or the failing
     * step's message.
     */
    public String applyKerberosSettings(Element printerElement)
    {
        String                 errorMessage     = "";
        boolean noErrorFlag = false;
        Element telnetElement = null;
        Element kerberosElement = null;

        // Slot 1 is left alone because no Kerberos command includes an interface number.
        telnetElement       = printerElement.getChild("TelnetRootPassword");
        telnetParams[0]     = telnetElement.getAttributeValue("password");
        kerberosElement     = printerElement.getChild("Kerberos");

        // The first three values have no else branch. An empty clock skew, ticket lifetime or
        // renewable lifetime leaves noErrorFlag false, so every later step is skipped. The method
        // then returns an empty string, or "Abort" if the flag is set.
        if(!kerberosElement.getAttributeValue("clockSkew").equals(""))
        {
          if(sendTelnetCommand(kerberosElement, PrinterTelnetConfigurator.CMD_KERBEROS_CLOCK_SKEW))
            noErrorFlag = true;
          else
            errorMessage = "Error: Failure occurred while setting the Clock Skew.";
        }

        if(noErrorFlag && !aborted)
        {
          noErrorFlag = false;
          if(!kerberosElement.getAttributeValue("ticketLifetime").equals(""))
          {
            if(sendTelnetCommand(kerberosElement, PrinterTelnetConfigurator.CMD_KERBEROS_TICKET_LIFETIME))
              noErrorFlag = true;
            else
              errorMessage = "Error: Failure occurred while setting the Ticket Lifetime.";
          }
        }

        if(noErrorFlag && !aborted)
        {
          noErrorFlag = false;
          if(!kerberosElement.getAttributeValue("renewableLifetime").equals(""))
          {
            if(sendTelnetCommand(kerberosElement, PrinterTelnetConfigurator.CMD_KERBEROS_RENEWABLE_LIFETIME))
              noErrorFlag = true;
            else
              errorMessage = "Error: Failure occurred while setting the Renewable Lifetime.";
          }
        }

        if(noErrorFlag && !aborted)
        {
          noErrorFlag = false;
          // From this step on, an empty attribute counts as success, so optional values can be
          // left blank without ending the sequence.
          if(!kerberosElement.getAttributeValue("printServerName").equals(""))
          {
            if(sendTelnetCommand(kerberosElement, PrinterTelnetConfigurator.CMD_PRINT_SERVER_NAME))
              noErrorFlag = true;
            else
              errorMessage = "Error: Failure occurred while setting the Print Server name.";
          }
          else
            noErrorFlag = true;
        }

        if(noErrorFlag && !aborted)
        {
          noErrorFlag = false;
          if(!kerberosElement.getAttributeValue("nameKDC").equals(""))
          {
            if(sendTelnetCommand(kerberosElement, PrinterTelnetConfigurator.CMD_KDC_NAME))
              noErrorFlag = true;
            else
              errorMessage = "Error: Failure occurred while setting the KDC name.";
          }
          else
            noErrorFlag = true;
        }

        if(noErrorFlag && !aborted)
        {
          noErrorFlag = false;
          if(!kerberosElement.getAttributeValue("realmKDC").equals(""))
          {
            if(sendTelnetCommand(kerberosElement, PrinterTelnetConfigurator.CMD_KDC_REALM))
              noErrorFlag = true;
            else
              errorMessage = "Error: Failure occurred while setting the KDC realm.";
          }
          else
            noErrorFlag = true;
        }

        if(noErrorFlag && !aborted)
        {
           noErrorFlag = false;
           if(!kerberosElement.getAttributeValue("portKDC").equals(""))
           {
             if(sendTelnetCommand(kerberosElement, PrinterTelnetConfigurator.CMD_KDC_PORT))
               noErrorFlag = true;
             else
               errorMessage = "Error: Failure occurred while setting the KDC port.";
           }
           else
             noErrorFlag = true;
        }

        if(noErrorFlag && !aborted)
        {
          noErrorFlag = false;
          if(!kerberosElement.getAttributeValue("password").equals(""))
          {
            // The password is the only Kerberos value sent inside double quotes.
            if(sendTelnetCommand(kerberosElement, PrinterTelnetConfigurator.CMD_KERBEROS_PASSWORD))
              noErrorFlag = true;
            else
              errorMessage = "Error: Failure occurred while setting the password.";

            // The stored password and confirmation are blanked once a send has been attempted,
            // whether it succeeded or not.
            printerProperties.setKerberosPassword("");
            printerProperties.setKbConfirmPassword("");
          }
          else
            noErrorFlag = true;
        }

        if(noErrorFlag && !aborted)
        {
          noErrorFlag = false;
          // The "activate" attribute is lowercased into "store kerberos opts", so "True" is sent
          // as "store kerberos opts true".
          if(sendTelnetCommand(kerberosElement, PrinterTelnetConfigurator.CMD_KERBEROS_ENABLE))
            noErrorFlag = true;
          else
            errorMessage = "Error: Failure occurred while setting Kerberos enable.";
        }

        if(noErrorFlag && !aborted)
          errorMessage = "No errors";
        else if(aborted)
          errorMessage = "Abort";

        return errorMessage;
    }


    /**
     * Runs the mobile IP address, security key, registration timeout and delay time steps through
     * sendTelnetCommand. It stops at the first failure or when aborted is true. Returns the
     * failing step's message, otherwise the empty string it started with.
     */
    public String applyMobileIpSettings(Element printerElement)
    {
      String errorMessage = "";
      boolean noErrorFlag = false;
      Element telnetElement = null;
      Element mobileIpElement = null;

      telnetElement       = printerElement.getChild("TelnetRootPassword");
      telnetParams[0]     = telnetElement.getAttributeValue("password");
      // Fills slots 0 and 1 from the element in the same way as the wireless and WEP methods.
      telnetParams[1]     = printerElement.getAttributeValue("iFNum");

      mobileIpElement     = printerElement.getChild("MobileIPProperties");

      noErrorFlag = false;
      if(sendTelnetCommand(mobileIpElement, PrinterTelnetConfigurator.CMD_MOBILE_IP))
        noErrorFlag = true;
      else
        errorMessage = "Error: Failure occurred while setting the Mobile IP address.";

      if(noErrorFlag && !aborted)
      {
        noErrorFlag = false;
        if(sendTelnetCommand(mobileIpElement, PrinterTelnetConfigurator.CMD_MOBILE_SECURITY_KEY))
          noErrorFlag = true;
        else
          errorMessage = "Error: Failure occurred while setting the Mobile IP security key.";
      }

      if(noErrorFlag && !aborted)
      {
        noErrorFlag = false;
        if(sendTelnetCommand(mobileIpElement, PrinterTelnetConfigurator.CMD_REGISTRATION_TIMEOUT))
          noErrorFlag = true;
        else
          errorMessage = "Error: Failure occurred while setting the registration timeout.";
      }

      if(noErrorFlag && !aborted)
      {
        noErrorFlag = false;
        if(sendTelnetCommand(mobileIpElement, PrinterTelnetConfigurator.CMD_DELAY_TIME))
          noErrorFlag = true;
        else
          errorMessage = "Error: Failure occurred while setting the delay time.";
      }



      return errorMessage;
    }


    /**
     * Builds a disabled placeholder element with the child layout the apply methods read: a
     * TelnetRootPassword with an empty password, WirelessProperties, and WEP with four empty Hex
     * keys and selectedKey "0". A Kerberos child is added unless ProductFrame.OEMCfgID is 1. The
     * method is static and uses no instance state.
     */
    public static Element createDefaultPrinterElement()
    {
        Element printerElement    = null;
        Element telnetPasswordElement = null;
        Element wirelessPropertiesElement = null;
        Element wepPropertiesElement = null;
        Element kerberosPropertiesElement = null;
        Element key1Element       = null;
        Element key2Element       = null;
        Element key3Element       = null;
        Element key4Element       = null;

        printerElement = new Element("Printer");
        printerElement.setAttribute("enabled", "false");
        printerElement.setAttribute("name", "A Printer");
        printerElement.setAttribute("ipAddress", "0.0.0.0");
        // Becomes slot 1, so commands built from this element start with "store ifc 2".
        printerElement.setAttribute("iFNum", "2");

        telnetPasswordElement = new Element("TelnetRootPassword");
        telnetPasswordElement.setAttribute("password", "");
        printerElement.addContent(telnetPasswordElement);

        //WIRELESS PROPERTIES
        wirelessPropertiesElement = new Element("WirelessProperties");
        wirelessPropertiesElement.setAttribute("essid", "101");
        // "infrastructure" is sent as "managed" and leads applyWirelessSettings to skip the rate,
        // channel and power steps.
        wirelessPropertiesElement.setAttribute("networkMode", "infrastructure");
        wirelessPropertiesElement.setAttribute("powerSaverMode", "CAM");
        wirelessPropertiesElement.setAttribute("antennaDiversity", "diverse");
        wirelessPropertiesElement.setAttribute("transmissionRate", "auto");
        wirelessPropertiesElement.setAttribute("subChannel", "default");
        wirelessPropertiesElement.setAttribute("preambleLength", "default");
        wirelessPropertiesElement.setAttribute("transmitPower", "100");
        wirelessPropertiesElement.setAttribute("internationalRoaming", "false");
        printerElement.addContent(wirelessPropertiesElement);

        //WEP PROPERTIES
        wepPropertiesElement = new Element("WEP");
        wepPropertiesElement.setAttribute("enabled", "false");
        // With enabled "false", applyWepSettings returns its info message and sends nothing,
        // whatever selectedKey holds.
        wepPropertiesElement.setAttribute("selectedKey", "0");

          key1Element = new Element("Key1");
          key1Element.setAttribute("value", "");
          key1Element.setAttribute("type", "Hex");
          wepPropertiesElement.addContent(key1Element);

          key2Element = new Element("Key2");
          key2Element.setAttribute("value", "");
          key2Element.setAttribute("type", "Hex");
          wepPropertiesElement.addContent(key2Element);

          key3Element = new Element("Key3");
          key3Element.setAttribute("value", "");
          key3Element.setAttribute("type", "Hex");
          wepPropertiesElement.addContent(key3Element);

          key4Element = new Element("Key4");
          key4Element.setAttribute("value", "");
          key4Element.setAttribute("type", "Hex");
          wepPropertiesElement.addContent(key4Element);

        printerElement.addContent(wepPropertiesElement);

        //KERBEROS PROPERTIES
        kerberosPropertiesElement = new Element("Kerberos");
        kerberosPropertiesElement.setAttribute("enabled", "false");
        kerberosPropertiesElement.setAttribute("activate", "false");
        // The default numbers fall inside the ranges validateKerberosProperties checks for
        // seconds: 300 is within 60–900, and 43200 (12 hours) is within 300–259200. A renewable
        // lifetime of 0 skips that range check completely.
        kerberosPropertiesElement.setAttribute("clockSkew", "300");
        kerberosPropertiesElement.setAttribute("clockSkewUnit", "seconds");
        kerberosPropertiesElement.setAttribute("ticketLifetime", "43200");
        kerberosPropertiesElement.setAttribute("ticketUnit", "seconds");
        kerberosPropertiesElement.setAttribute("renewableLifetime", "0");
        kerberosPropertiesElement.setAttribute("renewableUnit", "seconds");
        kerberosPropertiesElement.setAttribute("printServerName", "");
        kerberosPropertiesElement.setAttribute("portKDC", "");
        kerberosPropertiesElement.setAttribute("nameKDC", "");
        kerberosPropertiesElement.setAttribute("realmKDC", "");
        kerberosPropertiesElement.setAttribute("password", "");
        // When OEMCfgID is 1 the element has no Kerberos child, and getChild("Kerberos") returns
        // null for it.
        if(ProductFrame.OEMCfgID != 1)
          printerElement.addContent(kerberosPropertiesElement);

        return printerElement;
    }


    /**
     * Checks the wireless fields of printerProperties in this order: null properties, ESSID
     * length, sub channel, transmit power, then shared authentication. If all pass, it returns a
     * Printer element ready for applyWirelessSettings. After the first failed check, the element
     * carries only an "error" attribute with that check's message.
     */
    public Element wirelessPropertiesToElement()
    {
        Element printerElement            = null;
        Element telnetElement             = null;
        Element wirelessPropertiesElement = null;
        String errorMessage = "";
        boolean errorFlag = false;
        int subChanNum;
        int transPower;

        printerElement = new Element("Printer");
        if(printerProperties == null)
        {
          errorMessage = "Printer could not be located the the database.\n";
          errorFlag = true;
        }

        try
        {
          // A leading double quote is taken to mean the value is quoted, so two characters are
          // subtracted. For example, "office" with its quotes has length 8 and counts as 6. Only
          // the first character is checked.
          int essidLength = printerProperties.getSSID().length();
          if(printerProperties.getSSID().indexOf('\"') == 0)
            essidLength -= 2;

          // The limit is 32 counted characters, so a quoted ESSID can be 34 characters long in
          // total.
          if(!errorFlag && essidLength > 32) {
            errorMessage = "ESSID length must < 33.\n";
            errorFlag = true;
          }

          // "default" skips the numeric check. Any other value must parse to 0–15 inclusive, and
          // both "16" and "abc" give the same message.
          if(!errorFlag && !printerProperties.getSubChannel().equals("default"))
          {
            try
            {
              subChanNum = Integer.parseInt(printerProperties.getSubChannel());
              if(subChanNum < 0 || subChanNum > 15)
              {
                errorMessage = "Sub-Channel number must be between 0 and 15 or \n " +
                               "set to default. Please re-enter the Sub-Channel number.";
                errorFlag = true;
              }
            }
            catch(NumberFormatException n)
            {
              errorMessage = "Sub-Channel number must be between 0 and 15 or \n " +
                             "set to default. Please re-enter the Sub-Channel number.";
              errorFlag = true;
            }
          }

          if(!errorFlag)
          {
            try
            {
              // "100%" fails parsing, which is why the message warns against the percent sign; "0"
              // and "100" both pass.
              transPower = Integer.parseInt(printerProperties.getTransmitPower());
              if(transPower < 0 || transPower > 100)
              {
                errorMessage = "Transmit power must be between 0 and 100 " +
                               " \n percent (Do not include the % sign).\n" +
                               " Please re-enter the Transmit power.";
                errorFlag = true;
              }
            }
            catch(NumberFormatException n)
            {
              errorMessage = "Transmit power must be between 0 and 100 " +
                             " \n percent (Do not include the % sign).\n" +
                             " Please re-enter the Transmit power.";
              errorFlag = true;
            }

          }

          // Shared authentication is rejected unless WEP is enabled in the same properties.
          if(!errorFlag && printerProperties.getAuthenticationStr().equals("shared") && !printerProperties.isWEPEnabled())
          {
            errorMessage = "In order to set Authentication to 'shared', WEP Encryption " +
                           "\nmust be enabled.\n\nPlease set up the WEP information under the " +
                           "WEP Encryption\ntab first and then set Authentication to 'shared'.";
            errorFlag = true;
          }

          // Throwing jumps to the catch before any attribute or child is added. A rejected element
          // therefore holds only the error attribute.
          if(errorFlag)
            throw new Exception(errorMessage);

          printerElement.setAttribute("enabled", "true");
          printerElement.setAttribute("name", printerProperties.getName());
          printerElement.setAttribute("ipAddress", printerProperties.getIpAddress());
          printerElement.setAttribute("iFNum", printerProperties.getIFnum());

          telnetElement = new Element("TelnetRootPassword");
          telnetElement.setAttribute("password", printerProperties.getTelnetRootPassword());
          printerElement.addContent(telnetElement);

          wirelessPropertiesElement = new Element("WirelessProperties");
          wirelessPropertiesElement.setAttribute("essid", printerProperties.getSSID());
          wirelessPropertiesElement.setAttribute("networkMode", printerProperties.getNetworkModeStr());
          wirelessPropertiesElement.setAttribute("powerSaverMode", printerProperties.getPowerModeStr());
          wirelessPropertiesElement.setAttribute("antennaDiversity", printerProperties.getAntennaDiversityStr());
          wirelessPropertiesElement.setAttribute("transmissionRate", printerProperties.getTxRateStr());
          wirelessPropertiesElement.setAttribute("subChannel", printerProperties.getSubChannel());
          wirelessPropertiesElement.setAttribute("preambleLength", printerProperties.getPreambleStr());
          wirelessPropertiesElement.setAttribute("transmitPower", printerProperties.getTransmitPower());
          wirelessPropertiesElement.setAttribute("authentication", printerProperties.getAuthenticationStr());
          wirelessPropertiesElement.setAttribute("internationalRoaming", printerProperties.getInterRoamingStr());

          // Both branches leave the attribute present. applyWirelessSettings calls equals on
          // "password", and sendTelnetCommand lowercases "username", so neither attribute can be
          // missing.
          if(printerProperties.getEAPUserName().length() > 0)
            wirelessPropertiesElement.setAttribute("username", printerProperties.getEAPUserName());
          else
            wirelessPropertiesElement.setAttribute("username", "");

          if(printerProperties.getEAPPassword().length() > 0)
            wirelessPropertiesElement.setAttribute("password", printerProperties.getEAPPassword());
          else
            wirelessPropertiesElement.setAttribute("password", "");

          printerElement.addContent(wirelessPropertiesElement);
        }
        catch(Exception e)
        {
          // A non-empty errorMessage came from a check, including the null-properties case whose
          // next call throws, and it is kept. Otherwise the exception's own message is stored.
          if(errorMessage.length() == 0)
            errorMessage = e.getMessage();

          printerElement.setAttribute("error", errorMessage);
        }

        return printerElement;
    }


    /**
     * Uses the same validate-then-build pattern as the wireless builder, but on the properties
     * passed in instead of the field. A mobile IP is required. Registration timeout and delay time
     * may be empty, but when present they must be in range.
     */
    public Element mobileIpPropertiesToElement(PrinterProperties printerPropsToCheck)
    {
        Element printerElement      = null;
        Element telnetElement       = null;
        Element mobileIpPropElement = null;
        String  errorMessage        = "";
        boolean errorFlag           = false;

        printerElement = new Element("Printer");
        if(printerPropsToCheck == null)
        {
          errorMessage = "Printer could not be located the the database.\n";
          errorFlag    = true;
        }

        try
        {
          // Every check is guarded by !errorFlag, so null properties reach the throw below without
          // being dereferenced. Only the first failing check's message survives.
          if(!errorFlag && printerPropsToCheck.getMobileIP().length() == 0)
          {
            errorMessage = "Please enter the mobile IP address.\n";
            errorFlag = true;
          }

          if(!errorFlag && printerPropsToCheck.getRegTimeout().length() > 0)
          {
            try
            {
              int timeout = Integer.parseInt(printerPropsToCheck.getRegTimeout());
              // "4" and "3601" are rejected; "5" and "3600" pass.
              if(timeout < 5 || timeout > 3600)
              {
                errorMessage = "Registration timeout must be between 5 and 3600 \n " +
                               "seconds. Please re-enter the registration timeout value.";
                errorFlag = true;
              }
            }
            catch(NumberFormatException n)
            {
              errorMessage = "Registration timeout must be between 5 and 3600 \n " +
                             "seconds. Please re-enter the registration timeout value.";
              errorFlag = true;
            }
          }

          if(!errorFlag && printerPropsToCheck.getDelayTime().length() > 0)
          {
            try
            {
              int del = Integer.parseInt(printerPropsToCheck.getDelayTime());

              // The bounds are inclusive: "1" and "10" pass, "0" and "11" fail.
              if(del < 1 || del > 10)
              {
                errorMessage = "Delay time must be between 1 and 10 \n " +
                               "seconds. Please re-enter the delay time.";
                errorFlag = true;
              }
            }
            catch(NumberFormatException n)
            {
              errorMessage = "Delay time must be between 1 and 10 \n " +
                             "seconds. Please re-enter the delay time.";
              errorFlag = true;
            }
          }

          if(errorFlag)
            throw new Exception(errorMessage);

          printerElement.setAttribute("enabled", "true");
          printerElement.setAttribute("name", printerPropsToCheck.getName());
          printerElement.setAttribute("ipAddress", printerPropsToCheck.getIpAddress());
          // Supplies iFNum for slot 1 in applyMobileIpSettings.
          printerElement.setAttribute("iFNum", printerPropsToCheck.getIFnum());

          telnetElement = new Element("TelnetRootPassword");
          telnetElement.setAttribute("password", printerPropsToCheck.getTelnetRootPassword());
          printerElement.addContent(telnetElement);

          mobileIpPropElement = new Element("MobileIPProperties");
          mobileIpPropElement.setAttribute("mobileIP", printerPropsToCheck.getMobileIP());
          mobileIpPropElement.setAttribute("mobileSecurityKey", printerPropsToCheck.getMobileSecurityKey());
          mobileIpPropElement.setAttribute("registrationTimeout", printerPropsToCheck.getRegTimeout());
          mobileIpPropElement.setAttribute("delayTime", printerPropsToCheck.getDelayTime());

          printerElement.addContent(mobileIpPropElement);
        }
        catch(Exception e)
        {
          if(errorMessage.length() == 0)
            errorMessage = e.getMessage();

          printerElement.setAttribute("error", errorMessage);
        }

        return printerElement;
    }


    /**
     * Validates through validateKerberosProperties, then writes a Kerberos child whose unit words
     * are cut to single letters for the telnet commands. Any exception, whether from validation or
     * later, leaves only an "error" attribute with its message. No iFNum attribute is written.
     */
    public Element kerberosPropertiesToElement()
    {
        Element printerElement    = null;
        Element telnetElement     = null;
        Element kerberosElement   = null;
        String  ticketUnit        = null;
        String  ticketLifetimeUnit  = null;
        String  renewableLifetimeUnit  = null;
        String  renewableUnit         = null;

        printerElement = new Element("Printer");
        try
        {
          validateKerberosProperties();

          printerElement.setAttribute("enabled", "true");
          printerElement.setAttribute("name", printerProperties.getName());
          printerElement.setAttribute("ipAddress", printerProperties.getIpAddress());

          telnetElement = new Element("TelnetRootPassword");
          telnetElement.setAttribute("password", printerProperties.getTelnetRootPassword());
          printerElement.addContent(telnetElement);

          kerberosElement = new Element("Kerberos");
          kerberosElement.setAttribute("clockSkew", printerProperties.getClockSkew());

          // Only "second(s)", in any case, maps to "s"; every other unit string becomes "m".
          if(printerProperties.getClockSkewUnit().equalsIgnoreCase("second(s)"))
            kerberosElement.setAttribute("clockSkewUnit", "s");
          else
            kerberosElement.setAttribute("clockSkewUnit", "m");

          kerberosElement.setAttribute("ticketLifetime", printerProperties.getTicketLifetime());
          ticketLifetimeUnit = printerProperties.getTicketLifetimeUnit();

          // The ticket unit maps second(s) to s, minute(s) to m, hour(s) to h, and any other
          // string to d. For example, "12" with "hour(s)" is later sent as "store kerberos config
          // tktlife 12 h".
          if(ticketLifetimeUnit.equalsIgnoreCase("second(s)"))
            ticketUnit = "s";
          else if(ticketLifetimeUnit.equalsIgnoreCase("minute(s)"))
            ticketUnit = "m";
          else if(ticketLifetimeUnit.equalsIgnoreCase("hour(s)"))
            ticketUnit = "h";
          else
            ticketUnit = "d";

          kerberosElement.setAttribute("ticketUnit", ticketUnit);

          kerberosElement.setAttribute("renewableLifetime", printerProperties.getRenewableLifetime());
          renewableLifetimeUnit = printerProperties.getRenewableLifetimeUnit();

          // The renewable lifetime uses the same four-way mapping as the ticket unit, with "d" as
          // the fallback.
          if(renewableLifetimeUnit.equalsIgnoreCase("second(s)"))
            renewableUnit = "s";
          else if(renewableLifetimeUnit.equalsIgnoreCase("minute(s)"))
            renewableUnit = "m";
          else if(renewableLifetimeUnit.equalsIgnoreCase("hour(s)"))
            renewableUnit = "h";
          else
            renewableUnit = "d";

          kerberosElement.setAttribute("renewableUnit", renewableUnit);

          if(printerProperties.getPSName().length() > 0)
            kerberosElement.setAttribute("printServerName", printerProperties.getPSName());
          else
            kerberosElement.setAttribute("printServerName", "");

          if(printerProperties.getKDCPort().length() > 0)
            kerberosElement.setAttribute("portKDC", printerProperties.getKDCPort());
          else
            kerberosElement.setAttribute("portKDC", "");

          if(printerProperties.getKDCName().length() > 0)
            kerberosElement.setAttribute("nameKDC", printerProperties.getKDCName());
          else
            kerberosElement.setAttribute("nameKDC", "");

          if(printerProperties.getKDCRealm().length() > 0)
            kerberosElement.setAttribute("realmKDC", printerProperties.getKDCRealm());
          else
            kerberosElement.setAttribute("realmKDC", "");

           if(printerProperties.getKerberosPassword().length() > 0)
            kerberosElement.setAttribute("password", printerProperties.getKerberosPassword());
          else
            kerberosElement.setAttribute("password", "");

          // The stored value is written as it is; sendTelnetCommand lowercases it when it is sent.
          kerberosElement.setAttribute("activate", printerProperties.getKerberos());

          printerElement.addContent(kerberosElement);
        }
        catch(Exception e)
        {
          printerElement.setAttribute("error", e.getMessage());
        }

        return printerElement;
    }


    /**
     * Checks the Kerberos fields of printerProperties in order and stops at the first failure. On
     * failure it throws an Exception carrying that message. When it returns, errorFlag is always
     * false.
     */
    private boolean validateKerberosProperties() throws Exception
    {
        boolean errorFlag           = false;
        String  errorMessage        = "";
        String  clockSkewUnit       = null;
        String  ticketLifetimeUnit  = null;
        String  renewableLifetimeUnit  = null;


        if(printerProperties == null)
        {
          errorMessage = "Printer could not be located the the database.\n";
          errorFlag    = true;
        }

        if(!errorFlag)
        {
          try
          {
            // Parsing comes before the unit test, so non-numeric text fails whatever the unit is.
            // The clock skew must be 60–900 for seconds or 1–15 for minutes; any other unit gets
            // no range check.
            int cSkewInt = Integer.parseInt(printerProperties.getClockSkew());

            clockSkewUnit = printerProperties.getClockSkewUnit();

            if(clockSkewUnit.equalsIgnoreCase("second(s)"))
            {
              if(cSkewInt < 60 || cSkewInt > 900)
              {
                errorMessage = "Clock Skew must be between 60 seconds and 15 minutes.\n " +
                               "Please re-enter the Clock Skew value.";
                errorFlag = true;
              }
            }
            else if(clockSkewUnit.equalsIgnoreCase("minute(s)"))
            {
              if(cSkewInt < 1 || cSkewInt > 15)
              {
                errorMessage = "Clock Skew must be between 60 seconds and 15 minutes.\n " +
                               "Please re-enter the Clock Skew value.";
                errorFlag = true;
              }
            }
          }
          catch(NumberFormatException n)
          {
            errorMessage = "Clock Skew must be between 60 seconds and 15 minutes.\n " +
                           "Please re-enter the Clock Skew value.";
            errorFlag = true;
          }
        }

        if(!errorFlag)
        {
          try
          {
            // Each unit allows 300 seconds to 3 days: 300–259200 seconds (3 × 86400), 5–4320
            // minutes (3 × 1440), 1–72 hours, and 1–3 for any other unit.
            int ticketLifeInt = Integer.parseInt(printerProperties.getTicketLifetime());
            ticketLifetimeUnit = printerProperties.getTicketLifetimeUnit();

            if(ticketLifetimeUnit.equalsIgnoreCase("second(s)"))
            {
              if(ticketLifeInt < 300 || ticketLifeInt > 259200)
              {
                errorMessage = "Ticket Lifetime must be between 300 seconds and \n" +
                               " 3 days. Please re-enter the Ticket Lifetime value.";
                errorFlag = true;
              }
            }
            else if(ticketLifetimeUnit.equalsIgnoreCase("minute(s)"))
            {
              if(ticketLifeInt < 5 || ticketLifeInt > 4320)
              {
                errorMessage = "Ticket Lifetime must be between 300 seconds and \n" +
                               " 3 days. Please re-enter the Ticket Lifetime value.";
                errorFlag = true;
              }
            }
            else if(ticketLifetimeUnit.equalsIgnoreCase("hour(s)"))
            {
              if(ticketLifeInt < 1 || ticketLifeInt > 72)
              {
                errorMessage = "Ticket Lifetime must be between 300 seconds and \n" +
                               " 3 days. Please re-enter the Ticket Lifetime value.";
                errorFlag = true;
              }
            }
            else
            {
              if(ticketLifeInt < 1 || ticketLifeInt > 3)
              {
                errorMessage = "Ticket Lifetime must be between 300 seconds and \n" +
                               " 3 days. Please re-enter the Ticket Lifetime value.";
                errorFlag = true;
              }
            }
          }
          catch(NumberFormatException n)
          {
            errorMessage = "Ticket Lifetime must be between 300 seconds and \n " +
                           "3 days. Please re-enter the Ticket Lifetime value.";
            errorFlag = true;
          }
        }

        if(!errorFlag)
        {
          try
          {
            int renewableLifeInt = Integer.parseInt(printerProperties.getRenewableLifetime());

            // 0 passes without a unit check. Other values must lie between 300 seconds and 7 days:
            // 300–604800 seconds (7 × 86400), 5–10080 minutes, 1–168 hours, or 1–7 for any other
            // unit.
            if(renewableLifeInt != 0)
            {
              renewableLifetimeUnit = printerProperties.getRenewableLifetimeUnit();

              if(renewableLifetimeUnit.equalsIgnoreCase("second(s)"))
              {
                if(renewableLifeInt < 300 || renewableLifeInt > 604800)
                {
                  errorMessage = "Renewable Lifetime must be 0 or between 300 seconds and \n" +
                                 " 7 days. Please re-enter the Renewable Lifetime value.";
                  errorFlag = true;
                }
              }
              else if(renewableLifetimeUnit.equalsIgnoreCase("minute(s)"))
              {
                if(renewableLifeInt < 5 || renewableLifeInt > 10080)
                {
                  errorMessage = "Renewable Lifetime must be 0 or between 300 seconds and \n" +
                                 " 7 days. Please re-enter the Renewable Lifetime value.";
                  errorFlag = true;
                }
              }
              else if(renewableLifetimeUnit.equalsIgnoreCase("hour(s)"))
              {
                if(renewableLifeInt < 1 || renewableLifeInt > 168)
                {
                  errorMessage = "Renewable Lifetime must be 0 or between 300 seconds and \n" +
                                 " 7 days. Please re-enter the Renewable Lifetime value.";
                  errorFlag = true;
                }
              }
              else if(renewableLifeInt < 1 || renewableLifeInt > 7)
              {
                errorMessage = "Renewable Lifetime must be 0 or between 300 seconds and \n" +
                               " 7 days. Please re-enter the Renewable Lifetime value.";
                errorFlag = true;
              }
            }
          }
          catch(NumberFormatException n)
          {
            errorMessage = "Renewable Lifetime must be 0 or between 300 seconds and \n" +
                           " 7 days. Please re-enter the Renewable Lifetime value.";
            errorFlag = true;
          }
        }

        try
        {
          // An empty port skips the check. A number above 65535 is rejected, and text that is not
          // a number fails parsing with the same message.
          if(!errorFlag && printerProperties.getKDCPort().length() > 0)
          {
            int port = Integer.parseInt(printerProperties.getKDCPort());
            if(port > 65535)
            {
              errorMessage = "KDC Port must be between 0 and 65535\n " +
                             "Please re-enter the KDC Port value.";
              errorFlag = true;
            }
          }
        }
        catch(NumberFormatException n)
        {
          errorMessage = "KDC Port must be between 0 and 65535\n " +
                         "Please re-enter the KDC Port value.";
          errorFlag = true;
        }

        // The length limits are 40 for the Kerberos password, 63 for the print server name, and
        // 127 each for the KDC name and realm.
        if(!errorFlag && printerProperties.getKerberosPassword().length() > MAX_KERBEROS_PASSWORD_LENGTH)
        {
          errorMessage = "Kerberos Password is allowed a maximum of 40 \n " +
                         "characters. Please re-enter the Kerberos Password.";
          errorFlag = true;
        }

        if(!errorFlag && printerProperties.getPSName().length() > 63)
        {
          errorMessage = "Print Server name is allowed a maximum of 63 \n " +
                         "characters. Please re-enter the Print Server name.";
          errorFlag = true;
        }

        if(!errorFlag && printerProperties.getKDCName().length() > MAX_KDC_NAME_LENGTH)
        {
          errorMessage = "KDC Name is allowed a maximum of 127 \n " +
                         "characters. Please re-enter the KDC Name.";
          errorFlag = true;
        }

        if(!errorFlag && printerProperties.getKDCRealm().length() > MAX_KDC_NAME_LENGTH)
        {
          errorMessage = "KDC Realm is allowed a maximum of 127 \n " +
                         "characters. Please re-enter the KDC Realm.";
          errorFlag = true;
        }

        if(errorFlag)
          throw new Exception(errorMessage);

        return errorFlag;
    }


    /**
     * Copies the WEP state from printerProperties into a Printer element with four key children,
     * ready for applyWepSettings. Apart from the null-properties check, no field is validated.
     */
    public Element wepPropertiesToElement()
    {
        Element printerElement      = null;
        Element telnetElement       = null;
        Element wepPropertiesElement = null;
        Element key1Element         = null;
        Element key2Element         = null;
        Element key3Element         = null;
        Element key4Element         = null;
        String  errorMessage        = "";

        printerElement = new Element("Printer");
        try
        {
          if(printerProperties == null)
          {
            errorMessage = "Printer could not be located the the database.\n";
            throw new Exception(errorMessage);
          }

          printerElement.setAttribute("enabled", "true");
          printerElement.setAttribute("name", printerProperties.getName());
          printerElement.setAttribute("ipAddress", printerProperties.getIpAddress());
          printerElement.setAttribute("iFNum", printerProperties.getIFnum());

          telnetElement = new Element("TelnetRootPassword");
          telnetElement.setAttribute("password", printerProperties.getTelnetRootPassword());
          printerElement.addContent(telnetElement);

          wepPropertiesElement = new Element("WEP");
          wepPropertiesElement.setAttribute("enabled", printerProperties.getWEPEnabledStr());
          // Written as decimal text; applyWepSettings compares it with "0" to choose its path.
          wepPropertiesElement.setAttribute("selectedKey", Integer.toString(printerProperties.getSelectedWEPKey()));

            key1Element = new Element("Key1");
            // Child names run from 1 to 4 while the property indices run from 0 to 3. Key1 holds
            // index 0, and sendWepKeys looks each child up by "Key" plus 1 to 4.
            key1Element.setAttribute("value", printerProperties.getWEPKey(0));
            key1Element.setAttribute("type",  printerProperties.getWEPKeyType(0));
            wepPropertiesElement.addContent(key1Element);

            key2Element = new Element("Key2");
            key2Element.setAttribute("value", printerProperties.getWEPKey(1));
            key2Element.setAttribute("type",  printerProperties.getWEPKeyType(1));
            wepPropertiesElement.addContent(key2Element);

            key3Element = new Element("Key3");
            key3Element.setAttribute("value", printerProperties.getWEPKey(2));
            key3Element.setAttribute("type",  printerProperties.getWEPKeyType(2));
            wepPropertiesElement.addContent(key3Element);

            key4Element = new Element("Key4");
            key4Element.setAttribute("value", printerProperties.getWEPKey(3));
            key4Element.setAttribute("type",  printerProperties.getWEPKeyType(3));
            wepPropertiesElement.addContent(key4Element);

          printerElement.addContent(wepPropertiesElement);
        }
        catch(Exception e)
        {
          if(errorMessage.length() == 0)
            errorMessage = e.getMessage();

          printerElement.setAttribute("error", errorMessage);
        }

        return printerElement;
    }


    /**
     * Sends each of Key1 to Key4 whose value is non-empty, one telnet session per key. Throws
     * "Abort" when the flag is seen before a key, or "Send Falilure" when a send fails; either way
     * the remaining keys are not sent.
     */
    private void sendWepKeys(Element wepPropertiesElement) throws Exception
    {
        String results     = "";
        String essidStatus = "";
        Element keyElement  = null;
        String  keyValue    = "";
        String  index       = "";

        for(int keyi = 1; keyi < 5; keyi++)
        {
            if(aborted)
              throw new Exception("Abort");

            index = Integer.toString(keyi);
            // Slot 2 changes for every index, including skipped empty keys, and ends at "4" after
            // the loop.
            this.telnetParams[2] = index;

            keyElement = wepPropertiesElement.getChild("Key" + index);
            keyValue = keyElement.getAttributeValue("value");

            // An empty key value sends nothing to the printer.
            if(keyValue.length() > 0)
            {
              // ASCII keys are sent with a leading '$'
              if (keyElement.getAttributeValue("type").equalsIgnoreCase("Ascii"))
                this.telnetParams[3] = "$" + keyValue;
              else
                this.telnetParams[3] = keyValue;

               // For example, an Ascii key "abcde" in Key3 on interface 2 is sent as "store ifc 2
               // wlan key 3 $abcde".
               if(!sendTelnetCommand(wepPropertiesElement, PrinterTelnetConfigurator.CMD_WEP_KEY))
                 throw new Exception("Send Falilure");
            }
        }
    }


    /**
     * Opens a new telnet session to ipAddress as root with the slot 0 password and sends the one
     * command string chosen by the code. Returns true only when the reply contains "ok\r\n" or
     * "ok:". A failed login or any exception is printed and gives false. The element may be null
     * only for the WEP key, default key and reset codes, because none of them reads it.
     */
    public boolean sendTelnetCommand(Element printerElement, int command)
     {
         boolean connT = false;
         String errorMessage = "";
         Telnet tS = new Telnet();
         String results = "";

        try
        {
            // Each call logs in again, so a wireless run of ten steps opens ten separate sessions.
            if (!tS.init(this.ipAddress, "root", this.telnetParams[0]))
            {
                throw new Exception("Error: Cannot open socket connection to printer"
                                    + " at IP address "
                                    + this.ipAddress);
            }
            else
            {

              switch (command)
              {
                  // Built only from slots 1–3. Slots "2", "1", "0123456789" produce "store ifc 2
                  // wlan key 1 0123456789".
                  case PrinterTelnetConfigurator.CMD_WEP_KEY:
                      results = tS.sendCommand("store ifc " + this.telnetParams[1] +
                                       " wlan key " + this.telnetParams[2] +
                                       " " + this.telnetParams[3]);
                      break;

                  case PrinterTelnetConfigurator.CMD_DEFAULT_KEY:
                      results = tS.sendCommand("store ifc " + telnetParams[1] + " wlan defkey " + telnetParams[2]);
                      break;

                  case PrinterTelnetConfigurator.CMD_DEFAULT_KEY_ZERO:
                      results = tS.sendCommand("store ifc " + telnetParams[1] + " wlan defkey " + "0");
                      break;

                  case PrinterTelnetConfigurator.CMD_SSID:
                      results = tS.sendCommand("store ifc " + telnetParams[1] + " wlan ssid " + printerElement.getAttributeValue("essid"));
                      break;

                  case PrinterTelnetConfigurator.CMD_NETWORK_MODE:
                      // "infrastructure" becomes "managed"; "adhoc" and "pseudo" are passed
                      // through lowercased.
                      String networkMode = printerElement.getAttributeValue("networkMode").toLowerCase();
                      if(networkMode.equals("infrastructure"))
                        networkMode = "managed";

                      results = tS.sendCommand("store ifc " + telnetParams[1] + " wlan mode " +  networkMode);
                      break;

                  case PrinterTelnetConfigurator.CMD_TRANSMIT_RATE:
                      results = tS.sendCommand("store ifc " + telnetParams[1] + " wlan speed " + printerElement.getAttributeValue("transmissionRate").toLowerCase());
                      break;

                  case PrinterTelnetConfigurator.CMD_ANTENNA_DIVERSITY:
                      results = tS.sendCommand("store ifc " + telnetParams[1] + " wlan antenna " + printerElement.getAttributeValue("antennaDiversity").toLowerCase());
                      break;

                  case PrinterTelnetConfigurator.CMD_SUB_CHANNEL:
                      results = tS.sendCommand("store ifc " + telnetParams[1] + " wlan channel " + printerElement.getAttributeValue("subChannel").toLowerCase());
                      break;

                  case PrinterTelnetConfigurator.CMD_PREAMBLE_LENGTH:
                      // The preamble length is sent with its case unchanged, unlike most wireless
                      // values.
                      results = tS.sendCommand("store ifc " + telnetParams[1] + " wlan preamble " + printerElement.getAttributeValue("preambleLength"));
                      break;

                  case PrinterTelnetConfigurator.CMD_POWER_SAVER:
                      results = tS.sendCommand("store ifc " + telnetParams[1] + " wlan pmm " + printerElement.getAttributeValue("powerSaverMode").toLowerCase());
                      break;

                  case PrinterTelnetConfigurator.CMD_TRANSMIT_POWER:
                      results = tS.sendCommand("store ifc " + telnetParams[1] + " wlan txpwr " + printerElement.getAttributeValue("transmitPower").toLowerCase());
                      break;

                  case PrinterTelnetConfigurator.CMD_INTERNATIONAL_ROAMING:
                      results = tS.sendCommand("store ifc " + telnetParams[1] + " wlan opts " + printerElement.getAttributeValue("internationalRoaming").toLowerCase());
                      break;

                  case PrinterTelnetConfigurator.CMD_KERBEROS_CLOCK_SKEW:
                      // Kerberos commands carry no interface number. The unit letter from
                      // kerberosPropertiesToElement follows the number, as in "clockskew 5 m".
                      results = tS.sendCommand("store kerberos config clockskew " + printerElement.getAttributeValue("clockSkew").toLowerCase() +
                                               " " + printerElement.getAttributeValue("clockSkewUnit").toLowerCase());
                      break;

                  case PrinterTelnetConfigurator.CMD_KERBEROS_TICKET_LIFETIME:
                      results = tS.sendCommand("store kerberos config tktlife " + printerElement.getAttributeValue("ticketLifetime").toLowerCase() +
                                               " " + printerElement.getAttributeValue("ticketUnit").toLowerCase());
                      break;

                  case PrinterTelnetConfigurator.CMD_KERBEROS_RENEWABLE_LIFETIME:
                      results = tS.sendCommand("store kerberos config renewlife " + printerElement.getAttributeValue("renewableLifetime").toLowerCase() +
                                               " " + printerElement.getAttributeValue("renewableUnit").toLowerCase());
                      break;

                  case PrinterTelnetConfigurator.CMD_PRINT_SERVER_NAME:
                      results = tS.sendCommand("store pserver name " +
                                       printerElement.getAttributeValue("printServerName"));
                      break;

                  case PrinterTelnetConfigurator.CMD_KDC_NAME:
                      results = tS.sendCommand("store kerberos config kname " +
                                       printerElement.getAttributeValue("nameKDC"));
                      break;

                  case PrinterTelnetConfigurator.CMD_KDC_REALM:
                      results = tS.sendCommand("store kerberos config krealm " +
                                       printerElement.getAttributeValue("realmKDC"));
                      break;

                  case PrinterTelnetConfigurator.CMD_KDC_PORT:
                      results = tS.sendCommand("store kerberos config kport " + printerElement.getAttributeValue("portKDC"));
                      break;

                  case PrinterTelnetConfigurator.CMD_KERBEROS_PASSWORD:
                      // Only this command wraps its value in double quotes.
                      results = tS.sendCommand("store kerberos password \"" + printerElement.getAttributeValue("password") + "\"");
                      break;

                  case PrinterTelnetConfigurator.CMD_KERBEROS_ENABLE:
                      results = tS.sendCommand("store kerberos opts " + printerElement.getAttributeValue("activate").toLowerCase());
                      break;

                  case PrinterTelnetConfigurator.CMD_RESET:
                      results = tS.sendCommand("reset");
                      break;

                  case PrinterTelnetConfigurator.CMD_AUTHENTICATION:
                      results = tS.sendCommand("store ifc " + telnetParams[1] + " wlan auth " + printerElement.getAttributeValue("authentication").toLowerCase());
                      break;

                  case PrinterTelnetConfigurator.CMD_LEAP_PASSWORD:
                      // The LEAP password keeps its case, while the username below is lowercased.
                      results = tS.sendCommand("store ifc " + telnetParams[1] + " wlan pass " + printerElement.getAttributeValue("password"));
                      break;

                  case PrinterTelnetConfigurator.CMD_LEAP_USERNAME:
                      results = tS.sendCommand("store ifc " + telnetParams[1] + " wlan user " + printerElement.getAttributeValue("username").toLowerCase());
                      break;

                  // A code with no case sends nothing and leaves results empty, so the check below
                  // gives false.
                  default:
                      System.out.println("Incorrect Telnet Command.");
                      break;
              }

              // Success depends only on the reply text. "ok:" counts wherever it appears in the
              // reply.
              if ((results.indexOf("ok\r\n") >= 0) || (results.indexOf("ok:") >= 0))
              {
                  connT = true;
              } else {
                  connT = false;
              }

              tS.closeTelnetSession();
            }
        }
        catch (Exception ex)
        {
            System.out.println(ex.getMessage());
            connT = false;
        }
        return connT;
    }

}
