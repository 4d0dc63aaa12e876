/*
 * Turns a printer's wireless, WEP, Kerberos and mobile IP settings into JDOM "Printer" elements,
 * then replays those elements to the printer as telnet commands. The build methods read the
 * PrinterSettings held in printer and check its values. They return either a filled "Printer"
 * element or one that carries only an "error" attribute with the first failed check. The apply
 * methods read such an element, put the root password and interface number into the shared params
 * array, and call sendCommand once per setting in a fixed order. Each sequence stops at the first
 * failure or when the static aborted flag is set. sendCommand opens a new TelnetSession2 for every
 * command and counts a reply that contains "ok" as success.
 */
package com.dalvivik.pma.components;

import com.dalvivik.pma.status.PrinterSettings;
import com.dalvivik.pma.products.ProductFrame;
import org.jdom.Element;

/**
 * An instance is tied to one IP address. Its params array is overwritten by every apply, test and
 * reset call, so one instance should not run two of these at once.
 */
public class PrinterSettingsNetworkConfig {

  /**
   * Command codes for sendCommand's switch. Each code picks one telnet command template, and most
   * templates take their value from an attribute of the element passed in.
   */
  public static final byte SET_WEP_KEY             = 1;
  public static final byte SET_DEFAULT_WEP_KEY     = 2;
  /**
   * sendCommand matches this code with the literal case 3 rather than the constant, so the two
   * must stay equal.
   */
  public static final byte SET_DEFAULT_WEP_KEY_ZERO     = 3;
  public static final byte SET_SSID                = 4;
  public static final byte SET_NETWORK_MODE        = 5;
  public static final byte SET_TRANSMIT_RATE       = 6;
  public static final byte SET_ANTENNA_DIVERSITY   = 7;
  public static final byte SET_SUB_CHANNEL         = 8;
  public static final byte SET_PREAMBLE_LENGTH     = 9;
  public static final byte SET_POWER_SAVER_MODE    = 10;
  public static final byte SET_MOBILE_IP           = 11;
  public static final byte SET_MOBILE_SECURITY_KEY = 12;
  public static final byte SET_REGISTRATION_TIMEOUT = 13;
  public static final byte SET_DELAY_TIME          = 14;
  public static final byte SET_TRANSMIT_POWER      = 15;
  public static final byte SET_INTERNATIONAL_ROAMING = 16;
  public static final byte SET_CLOCK_SKEW          = 17;
  public static final byte SET_TICKET_LIFETIME     = 18;
  public static final byte SET_RENEWABLE_LIFETIME  = 19;
  public static final byte SET_PRINT_SERVER_NAME   = 20;
  public static final byte SET_KDC_NAME            = 21;
  public static final byte SET_KDC_REALM           = 22;
  public static final byte SET_KDC_PORT            = 23;
  public static final byte SET_KERBEROS_PASSWORD   = 24;
  public static final byte SET_KERBEROS_ENABLED    = 25;

  /**
   * Sends the bare "reset" command; it needs no element or interface number.
   */
  public static final byte RESET_PRINTER           = 26;
  public static final byte SET_AUTHENTICATION      = 27;
  public static final byte SET_LEAP_PASSWORD       = 28;
  public static final byte SET_LEAP_USERNAME       = 29;

  /**
   * Settings source for every build method and for the Kerberos ones, and the record whose
   * password fields the apply methods clear after sending. It is null when the first constructor
   * finds no stored record.
   */
  private PrinterSettings printer;
  /**
   * Host that sendCommand, testConnection and sendResetCommand connect to.
   */
  private String ipAddress = "";

  /**
   * Unit sizes for the Kerberos range checks. For example SECONDS_PER_DAY/96 is 900 seconds and
   * MINUTES_PER_DAY/96 is 15 minutes, which is the clock skew limit.
   */
  private static final int SECONDS_PER_DAY = 86400;
  private static final int MINUTES_PER_DAY = 1440;
  private static final int HOURS_PER_DAY   = 24;
  /**
   * Length limits checked in validateKerberosProperties. The KDC name and KDC realm share the 127
   * limit.
   */
  private static final int MAX_KDC_NAME_LENGTH = 127;
  private static final int MAX_KERBEROS_PASSWORD_LENGTH = 40;

  /**
   * Static, so it is shared by every instance. This class only reads it: between apply steps and
   * before each WEP key.
   */
  public static boolean aborted = false;

  // params[] contains the fields for the telnet command (i.e. root password,
  // interface number, key number, etc).
  private String[] params = new String[4];

  /**
   * Looks up the stored printer record by IP address. When there is none, printer stays null and
   * the build methods report that the printer could not be located.
   */
  public PrinterSettingsNetworkConfig(String ipAddress) {
    this.ipAddress = ipAddress;
    com.dalvivik.pma.device.PrinterProperties stored = ProductFrame.getDatabase().findPrinterProperties(ipAddress);
    // The printer field is null exactly when the lookup returns null; otherwise it is filled from
    // the stored record.
    printer = (stored == null) ? null : com.dalvivik.pma.pdb.PrinterDataBase.sessionSettings(stored);

  }

  /**
   * Uses the given settings directly, with no database lookup; printer may be passed as null.
   */
  public PrinterSettingsNetworkConfig(String ipAddress, PrinterSettings printer) {
    this.ipAddress = ipAddress;
    this.printer = printer;
  }

  /**
   * Sends the wireless settings in a fixed order and returns "No errors", "Abort" or the message
   * of the first step that failed. Every step after the first runs only if the one before it
   * succeeded and aborted is not set. So the first failure leaves its message in ret and skips all
   * later steps.
   */
  public String applyWirelessProperties(Element printerElement) {
    String ret = "";
    boolean success = false;
    // params[0] is the root login that sendCommand uses. params[1] is the interface number put
    // into every "store ifc" command.
    Element e = printerElement.getChild("TelnetRootPassword");
    params[0] = e.getAttributeValue("password");
    params[1] = printerElement.getAttributeValue("iFNum");

    Element wirelessProperties =
      printerElement.getChild("WirelessProperties");

    // The SSID step runs without checking aborted; every later step checks it.
    success = sendCommand(wirelessProperties,SET_SSID);
    if (success)
      success = true;
    else
      ret = "Error: Failure occurred while setting the essid.";

    if (success && !aborted) {
      success = sendCommand(wirelessProperties,SET_NETWORK_MODE);
      if (success)
        success = true;
      else
        ret = "Error: Failure occurred while setting the network mode.";
    }

    if (success && !aborted) {
      success = sendCommand(wirelessProperties,SET_ANTENNA_DIVERSITY);
      if (success)
        success = true;
      else
        ret = "Error: Failure occurred while setting the antenna diversity.";
    }

    if (success && !aborted) {
      success = sendCommand(wirelessProperties,SET_PREAMBLE_LENGTH);
      if (success)
        success = true;
      else
        ret = "Error: Failure occurred while setting the preamble length.";
    }

    if (success && !aborted) {
      success = sendCommand(wirelessProperties,SET_POWER_SAVER_MODE);
      if (success)
        success = true;
      else
        ret = "Error: Failure occurred while setting the power saver mode.";
    }

    if (success && !aborted) {
      success = sendCommand(wirelessProperties,SET_INTERNATIONAL_ROAMING);
      if (success)
        success = true;
      else
        ret = "Error: Failure occurred while setting International Roaming.";
    }


    // Only "adhoc" or "pseudo" (any case) send the transmit rate, sub-channel and transmit power.
    // Any other mode, such as "infrastructure", skips those three and leaves success as it was.
    String mode = wirelessProperties.getAttributeValue("networkMode");
    boolean adhocOrPseudo = ((mode.equalsIgnoreCase("adhoc")) ||
                             (mode.equalsIgnoreCase("pseudo")));
    if (adhocOrPseudo) {
      if (success && !aborted) {
        success = sendCommand(wirelessProperties,SET_TRANSMIT_RATE);
        if (success)
          success = true;
        else
          ret = "Error: Failure occurred while setting the transmit rate.";
      }

      if (success && !aborted) {
        success = sendCommand(wirelessProperties,SET_SUB_CHANNEL);
        if (success)
          success = true;
        else
          ret = "Error: Failure occurred while setting the sub channel.";
      }

      if (success && !aborted) {
        success = sendCommand(wirelessProperties,SET_TRANSMIT_POWER);
        if (success)
          success = true;
        else
          ret = "Error: Failure occurred while setting the transmit power.";
      }
    }

    if (success && !aborted) {
      success = sendCommand(wirelessProperties,SET_AUTHENTICATION);
      if (success)
        success = true;
      else
        ret = "Error: Failure occurred while setting the authentication.";
    }

    // Reads the printer field, so printer must be non-null once the authentication step succeeds.
    // When getAuthMode() returns 3, the LEAP username and then the password are sent.
    if (success && !aborted && printer.getAuthMode()==3){
    	success = sendCommand(wirelessProperties,SET_LEAP_USERNAME);
        if (success)
          success = true;
        else
          ret = "Error: Failure occurred while setting the LEAP username.";
    }
    
    if (success && !aborted && printer.getAuthMode()==3){
      // An empty password attribute sends nothing and keeps success true. A non-empty one is sent,
      // and the stored password and domain are cleared whether or not the send succeeded.
      if (wirelessProperties.getAttributeValue("password").equals("")){
          success = true;
        } else {
      	    success = sendCommand(wirelessProperties,SET_LEAP_PASSWORD);
            if (success)
              success = true;
            else
              ret = "Error: Failure occurred while setting the LEAP password.";
            
            // reset password in DB so it is not stored.
            printer.setPassword("");
            printer.setDomain("");
        }
    
    }
    
    // aborted takes priority: the result is "Abort" even when an earlier step had already set an
    // error message. For example, if the network mode step fails and aborted is false, success is
    // false, so ret keeps "Error: Failure occurred while setting the network mode.".
    if (success && !aborted)
       ret = "No errors";
    else if (aborted)
       ret = "Abort";

    return ret;
  }


   /**
    * Logs in and sends "debug kerberos" to check that the telnet command prompt works. The reply
    * "unknown command" means the prompt is not initialized. The session is closed afterwards.
    */
   public boolean testConnection(Element printerElement) {
            boolean success = false;
            int rCode = 0;

            String errMsg = "";
            TelnetSession2 telnet = new TelnetSession2();
            Element e = printerElement.getChild("TelnetRootPassword");
            // Also leaves the root password in params[0], where later sendCommand calls on this
            // instance reuse it.
            params[0] = e.getAttributeValue("password");

            try {
              if (telnet.connect(ipAddress, "root", params[0])) {
                String cmd = "debug kerberos";

                 // Use "debug kerberos" cmd to test telnet cmd prompt,
                 // "debug kerberos" cmd argument is not important.
                 // Produces a negative response only when telnet-cmd prompt has
                 // not been initialized.
                String response = telnet.sendCommand(cmd);
                // Only the text "unknown command" counts as failure, so any other reply, including
                // other error text, returns true.
                if( response.indexOf("unknown command") >= 0) {
                     success = false;
                } else {
                     success = true;
                }
                // The session is closed only on the path where the connection was opened and a
                // reply came back.
                telnet.disconnect();
              } else {
                    errMsg = "Error: Cannot open socket connection to printer at IP address ";
                    // A failed connect is turned into an exception, so the catch prints the
                    // message with the IP address and returns false.
                    throw new Exception(errMsg + ipAddress);
              }
            } catch (Exception e2) {
                 success = false;
                 // Print to console only, not to GUI.
                 System.out.println(e2.getMessage());
             }
            return success;
        }


  /**
   * Needs a non-null printer. A stored root password replaces params[0] only when it is non-empty;
   * otherwise params[0] keeps whatever an earlier call left there, which starts as null.
   */
  public void sendResetCommand() {
    boolean success = false;

    if (printer.getTelnetRootPassword().length() > 0)
      params[0] = printer.getTelnetRootPassword();

    // A failed send and any exception end here with no result, so the caller never learns whether
    // the reset was delivered.
    try {
      // Try to send the message to the printer via telnet.
      success = sendCommand(null,RESET_PRINTER);
      if (!success)
        throw new Exception("Send Falilure");
    }
    catch (Exception e) {
      // Failures are ignored.
    }
  }

  /**
   * With "enabled" set to "true" (any case) and selectedKey "2", keys 1 to 4 are sent if
   * non-empty, then "store ifc <iFNum> wlan defkey 2". With selectedKey "0" no keys are sent, only
   * "wlan defkey 0". When WEP is disabled nothing is sent and an info message is returned.
   */
  public String applyWepProperties(Element printerElement) {
    String ret = "";
    Element e = printerElement.getChild("TelnetRootPassword");
    params[0] = e.getAttributeValue("password");
    params[1] = printerElement.getAttributeValue("iFNum");

    Element wep = printerElement.getChild("WEP");

    try {
      if (wep.getAttributeValue("enabled").equalsIgnoreCase("true")) {
        String key = wep.getAttributeValue("selectedKey");

        if (!key.equalsIgnoreCase("0")) {
          // Must run before params[2] is set below, because sendWepKeys overwrites params[2] with
          // each key number.
          sendWepKeys(wep);

          params[2] = key;
          if (!sendCommand(null,SET_DEFAULT_WEP_KEY))
            throw new Exception("Send Falilure");

          ret = "No errors";
          // aborted is checked only after the default key was sent. An abort during key sending
          // arrives instead as the "Abort" exception from sendWepKeys.
          if (aborted)
            ret = "Abort";
        }
        else {
          if (!sendCommand(null,SET_DEFAULT_WEP_KEY_ZERO))
            throw new Exception("Send Falilure");
          ret = "No errors";
        }
      }
      else
        ret = "Info: WEP encryption is disabled.";
    }
    catch (Exception e2) {
      // sendWepKeys throws with the message "Abort" when aborted is set. That text is passed
      // through so the caller can tell a cancel from a send failure, which gets the generic
      // message.
      if (e2.getMessage().equals("Abort"))
         ret = e2.getMessage();
      else
         ret = "Error in sending WEP keys to the printer.";
    }
    return ret;
  }

  /**
   * Sends the Kerberos settings in this order: clock skew, ticket lifetime, renewable lifetime,
   * print server name, KDC name, realm, port, password, enable. Only the root password goes into
   * params, because none of these commands uses the interface number.
   */
  public String applyKerberosProperties(Element printerElement) {
    String ret = "";
    boolean success = false;

    Element e = printerElement.getChild("TelnetRootPassword");
    params[0] = e.getAttributeValue("password");

    Element kerberosProperties = printerElement.getChild("Kerberos");

    // An empty clockSkew leaves success false and ret empty. Every later step is then skipped and
    // the method returns "" with nothing sent.
    if (!kerberosProperties.getAttributeValue("clockSkew").equals("")) {
      success = sendCommand(kerberosProperties,SET_CLOCK_SKEW);
      if (success)
        success = true;
      else
        ret = "Error: Failure occurred while setting the Clock Skew.";
    }

    if (success && !aborted) {
      // An empty value stops the remaining steps.
      success = false;
      String s = kerberosProperties.getAttributeValue("ticketLifetime");
      if (!s.equals("")) {
        success = sendCommand(kerberosProperties,SET_TICKET_LIFETIME);
        if (success)
          success = true;
        else
          ret = "Error: Failure occurred while setting the Ticket Lifetime.";
      }
    }

    if (success && !aborted) {
      success = false;
      String s = kerberosProperties.getAttributeValue("renewableLifetime");
      if (!s.equals("")) {
        success = sendCommand(kerberosProperties,SET_RENEWABLE_LIFETIME);
        if (success)
          success = true;
        else
          ret = "Error: Failure occurred while setting the Renewable Lifetime.";
      }
    }

    // From here on an empty value is optional: it skips that command but sets success true so the
    // sequence goes on. The three lifetime steps above instead stop everything.
    if (success && !aborted) {
      String s = kerberosProperties.getAttributeValue("printServerName");
      if (!s.equals("")) {
        success = sendCommand(kerberosProperties,SET_PRINT_SERVER_NAME);
        if (success)
          success = true;
        else
          ret = "Error: Failure occurred while setting the Print Server name.";
      }
      else
        success = true;
    }

    if (success && !aborted) {
      String s = kerberosProperties.getAttributeValue("nameKDC");
      if (!s.equals("")) {
        success = sendCommand(kerberosProperties,SET_KDC_NAME);
        if (success)
          success = true;
        else
          ret = "Error: Failure occurred while setting the KDC name.";
      }
      else
        success = true;
    }

    if (success && !aborted) {
      String s = kerberosProperties.getAttributeValue("realmKDC");
      if (!s.equals("")) {
        success = sendCommand(kerberosProperties,SET_KDC_REALM);
        if (success)
          success = true;
        else
          ret = "Error: Failure occurred while setting the KDC realm.";
      }
      else
        success = true;
    }

    if (success && !aborted) {
      String s = kerberosProperties.getAttributeValue("portKDC");
      if (!s.equals("")) {
        success = sendCommand(kerberosProperties,SET_KDC_PORT);
        if (success)
          success = true;
        else
          ret = "Error: Failure occurred while setting the KDC port.";
      }
      else
        success = true;
    }

    if (success && !aborted) {
      // The principal and realm name are cleared after any attempt to send a non-empty password,
      // even a failed one.
      String s = kerberosProperties.getAttributeValue("password");
      if (!s.equals("")) {
        success = sendCommand(kerberosProperties,SET_KERBEROS_PASSWORD);
        if (success)
          success = true;
        else
          ret = "Error: Failure occurred while setting the password.";
        // reset password in DB so it is not stored.
        printer.setPrincipal("");
        printer.setRealmName("");

      }
      else
        success = true;
    }

    // The enable step always runs last when everything before it succeeded, and it sends the
    // "activate" attribute.
    if (success && !aborted) {
      success = sendCommand(kerberosProperties,SET_KERBEROS_ENABLED);
      if (success)
        success = true;
      else
        ret = "Error: Failure occurred while setting Kerberos enable.";
    }

    if (success && !aborted)
      ret = "No errors";
    else if (aborted)
      ret = "Abort";

    return ret;
  }

  /**
   * Passes the four mobile IP codes to sendCommand in order and stops at the first failure. It
   * returns that step's message, or an empty string when every step succeeds or aborted ends the
   * sequence early; it never returns "No errors" or "Abort".
   */
  public String applyMobileIpProperties(Element printerElement) {
    String ret = "";
    boolean success = false;
    Element e = printerElement.getChild("TelnetRootPassword");
    params[0] = e.getAttributeValue("password");
    params[1] = printerElement.getAttributeValue("iFNum");

    Element mobilIpProperties = printerElement.getChild("MobileIPProperties");

    success = sendCommand(mobilIpProperties,SET_MOBILE_IP);
    if (success)
      success = true;
    else
      ret = "Error: Failure occurred while setting the " +
            "Mobile IP address.";

    if (success && !aborted) {
      success = sendCommand(mobilIpProperties,SET_MOBILE_SECURITY_KEY);
      if (success)
        success = true;
      else
        ret = "Error: Failure occurred while setting the " +
               "Mobile IP security key.";
    }

    if (success && !aborted) {
      success = sendCommand(mobilIpProperties,SET_REGISTRATION_TIMEOUT);
      if (success)
        success = true;
      else
        ret = "Error: Failure occurred while setting the " +
               "registration timeout.";
    }

    if (success && !aborted) {
      success = sendCommand(mobilIpProperties,SET_DELAY_TIME);
      if (success)
        success = true;
      else
        ret = "Error: Failure occurred while setting the " +
               "delay time.";
    }

    return ret;
  }

  /**
   * Builds a template element with the same structure the build methods produce, filled with fixed
   * defaults. WEP is disabled and every key is empty, so applyWepProperties would send nothing.
   * The Kerberos child is added only when ProductFrame.OEMCfgID is not 1.
   */
  public static Element createDefaultPrinterElement() {

    Element printer = new Element("Printer");

    printer.setAttribute("enabled",           "false");
    printer.setAttribute("name",              "A Printer");
    printer.setAttribute("ipAddress",         "0.0.0.0");
    printer.setAttribute("iFNum",             "2");

    Element trpElem = new Element("TelnetRootPassword");
    trpElem.setAttribute("password",          "");
    printer.addContent(trpElem);

    Element wpelem = new Element("WirelessProperties");
    wpelem.setAttribute("essid",              "101");
    wpelem.setAttribute("networkMode",        "infrastructure");
    wpelem.setAttribute("powerSaverMode",     "CAM");
    wpelem.setAttribute("antennaDiversity",   "diverse");
    wpelem.setAttribute("transmissionRate",   "auto");
    wpelem.setAttribute("subChannel",         "default");
    wpelem.setAttribute("preambleLength",     "default");
    wpelem.setAttribute("transmitPower",      "100");
    wpelem.setAttribute("internationalRoaming", "false");
    printer.addContent(wpelem);

    Element welem = new Element("WEP");
    welem.setAttribute("enabled",             "false");
    welem.setAttribute("selectedKey",         "0");

    Element e = new Element("Key1");
    e.setAttribute("value",                   "");
    e.setAttribute("type",                    "Hex");
    welem.addContent(e);

    e = new Element("Key2");
    e.setAttribute("value",                   "");
    e.setAttribute("type",                    "Hex");
    welem.addContent(e);

    e = new Element("Key3");
    e.setAttribute("value",                   "");
    e.setAttribute("type",                    "Hex");
    welem.addContent(e);

    e = new Element("Key4");
    e.setAttribute("value",                   "");
    e.setAttribute("type",                    "Hex");
    welem.addContent(e);
    printer.addContent(welem);

    Element keelem = new Element("Kerberos");
    keelem.setAttribute("enabled",            "false");
    keelem.setAttribute("activate",                    "false");
    keelem.setAttribute("clockSkew",                   "300");
    keelem.setAttribute("clockSkewUnit",          "seconds");
    keelem.setAttribute("ticketLifetime",            "43200");
    keelem.setAttribute("ticketUnit",             "seconds");
    keelem.setAttribute("renewableLifetime",           "0");
    keelem.setAttribute("renewableUnit",          "seconds");
    keelem.setAttribute("printServerName",            "");
    keelem.setAttribute("portKDC",                    "");
    keelem.setAttribute("nameKDC",                    "");
    keelem.setAttribute("realmKDC",                   "");
    keelem.setAttribute("password",                   "");
    if(ProductFrame.OEMCfgID != 1)
    printer.addContent(keelem);

    return printer;
  }



  /**
   * Checks the wireless settings in order: SSID length, sub-channel, transmit power, then shared
   * authentication. Each check runs only while no earlier one has failed, so errMsg holds the
   * first problem. On any failure the returned element carries only an "error" attribute.
   */
  public Element buildWirelessElement() {
    Element printerE = new Element("Printer");
    String errMsg = "";
    boolean error = false;

    if (printer == null) {
      errMsg = "Printer could not be located the the database.\n";
      error = true;
    }

    try {
      // With a null printer, error is already set and this call throws. The catch then keeps the
      // "could not be located" message because errMsg is non-empty.
      int nLength = printer.getSsid().length();

      // Strip off the quotes from the length calculation.
      if (printer.getSsid().indexOf('\"')==0)
        nLength -= 2;

      if (!error && nLength > 32) {
        errMsg = "ESSID length must < 33.\n";
        error = true;
      }

      // "default" is accepted as is. Anything else must parse as an integer from 0 to 15, so "16"
      // or "ch1" fails.
      if (!error && !printer.getChannel().equals("default")) {
        try {
          int channel = Integer.parseInt(printer.getChannel());
          if ((channel < 0) || (channel > 15)) {
            errMsg = "Sub-Channel number must be between 0 and 15 or \n " +
                     "set to default. Please re-enter the Sub-Channel number.";
            error = true;
          }
        }
        catch (NumberFormatException nfe) {
          errMsg = "Sub-Channel number must be between 0 and 15 or \n " +
                   "set to default. Please re-enter the Sub-Channel number.";
          error = true;
        }
      }

      if (!error) {
        try {
          String s = printer.getTxPower();
          int txPower = Integer.parseInt(s);
          if ((txPower < 0) || (txPower > 100)) {
            errMsg = "Transmit power must be between 0 and 100  \n" +
                     " percent (Do not include the % sign).\n " +
                     "Please re-enter the Transmit power.";
            error = true;
          }
        }
        catch (NumberFormatException nfe) {
          errMsg = "Transmit power must be between 0 and 100  \n" +
                   " percent (Do not include the % sign).\n " +
                   "Please re-enter the Transmit power.";
          error = true;
        }
      }

      if (!error) {
        String authMode = printer.getAuthModeName();
        // Shared authentication is refused unless the default WEP key is active.
        if (authMode.equals("shared") && !printer.isDefaultKeyActive()) {
          errMsg = "In order to set Authentication to 'shared', WEP Encryption \n" +
                   "must be enabled.\n\nPlease set up the WEP information under the WEP Encryption\n" +
                   "tab first and then set Authentication to 'shared'.";
          error = true;
        }
      }

      // Throwing sends every validation failure through the same catch as unexpected exceptions.
      // errMsg wins when set; otherwise the exception's own message is used.
      if (error)
        throw new Exception(errMsg);

      printerE.setAttribute("enabled",       "true");
      printerE.setAttribute("name",          printer.getPrinterName());
      printerE.setAttribute("ipAddress",     printer.getIpAddress());
      printerE.setAttribute("iFNum",         printer.getInterfaceNumber());

      Element trpElem = new Element("TelnetRootPassword");
      trpElem.setAttribute("password",      printer.getTelnetRootPassword());
      printerE.addContent(trpElem);

      Element wpelem = new Element("WirelessProperties");
      wpelem.setAttribute("essid",          printer.getSsid());
      wpelem.setAttribute("networkMode",    printer.getModeName());
      wpelem.setAttribute("powerSaverMode", printer.getPowerMgmtName());
      wpelem.setAttribute("antennaDiversity",printer.getAntennaName());
      wpelem.setAttribute("transmissionRate",printer.getSpeedName());
      wpelem.setAttribute("subChannel",     printer.getChannel());
      wpelem.setAttribute("preambleLength", printer.getPreambleName());
      wpelem.setAttribute("transmitPower",  printer.getTxPower());
      wpelem.setAttribute("authentication", printer.getAuthModeName());
      wpelem.setAttribute("internationalRoaming", printer.getInternalLabel());
      
         // The username and password attributes are always written, as "" when no value is set.
         // applyWirelessProperties relies on this when it tests the password with equals("").
         if (printer.getUser().length() > 0)
           wpelem.setAttribute("username",     printer.getUser());
         else
           wpelem.setAttribute("username", "");
            

      if (printer.getPassword().length() > 0)
        wpelem.setAttribute("password",     printer.getPassword());
      else
        wpelem.setAttribute("password", "");

      printerE.addContent(wpelem);
    }
    catch (Exception e) {
      if (errMsg.length()==0)
        errMsg = e.getMessage();
      printerE.setAttribute("error",errMsg);
    }

    return printerE;
  }

  /**
   * Uses the printer parameter, not the field, so it can check settings other than those loaded by
   * the constructor. The mobile IP address comes from getGroup and is required. The registration
   * timeout (getHostname, 5 to 3600) and delay time (getRegion, 1 to 10) are checked only when
   * non-empty.
   */
  public Element buildMobileIpElement(PrinterSettings printer) {
    Element printerE = new Element("Printer");
    String errMsg = "";
    boolean error = false;

    // A null argument sets error, so every later check is skipped and the catch returns this
    // message.
    if (printer == null) {
      errMsg = "Printer could not be located the the database.\n";
      error = true;
    }

    try {
      if (!error && printer.getGroup().length()==0) {
          errMsg = "Please enter the mobile IP address.\n";
          error = true;
      }

      if (!error && printer.getHostname().length() > 0) {
        try {
          int timeout = Integer.parseInt(printer.getHostname());
          if ((timeout < 5) || (timeout > 3600)) {
            errMsg = "Registration timeout must be between 5 and 3600 \n " +
                     "seconds. Please re-enter the registration timeout value.";
            error = true;
          }
        }
        catch (NumberFormatException nfe) {
          errMsg = "Registration timeout must be between 5 and 3600 \n " +
                   "seconds. Please re-enter the registration timeout value.";
          error = true;
        }
      }

      if (!error && printer.getRegion().length() > 0) {
        try {
          int delayTime = Integer.parseInt(printer.getRegion());
          if ((delayTime < 1) || (delayTime > 10)) {
            errMsg = "Delay time must be between 1 and 10 \n " +
                     "seconds. Please re-enter the delay time.";
            error = true;
          }
        }
        catch (NumberFormatException nfe) {
          errMsg = "Delay time must be between 1 and 10 \n " +
                   "seconds. Please re-enter the delay time.";
          error = true;
        }
      }

      if (error)
        throw new Exception(errMsg);

      printerE.setAttribute("enabled",       "true");
      printerE.setAttribute("name",          printer.getPrinterName());
      printerE.setAttribute("ipAddress",     printer.getIpAddress());
      printerE.setAttribute("iFNum",         printer.getInterfaceNumber());

      Element trpElem = new Element("TelnetRootPassword");
      trpElem.setAttribute("password",      printer.getTelnetRootPassword());
      printerE.addContent(trpElem);

      // The element attributes map as follows: mobileIP from getGroup, mobileSecurityKey from
      // getVendor, registrationTimeout from getHostname, delayTime from getRegion.
      Element mip = new Element("MobileIPProperties");
      mip.setAttribute("mobileIP",             printer.getGroup());
      mip.setAttribute("mobileSecurityKey",    printer.getVendor());
      mip.setAttribute("registrationTimeout",  printer.getHostname());
      mip.setAttribute("delayTime",            printer.getRegion());
      printerE.addContent(mip);
    }
    catch (Exception e) {
      if (errMsg.length()==0)
        errMsg = e.getMessage();
      printerE.setAttribute("error",errMsg);
    }

    return printerE;
  }

  /**
   * Any validation failure stops the build, and its message becomes the "error" attribute. No
   * iFNum is written because the Kerberos commands do not use it.
   */
  public Element buildKerberosElement() {
    Element printerE = new Element("Printer");

    try {
      validateKerberosProperties();

      printerE.setAttribute("enabled",             "true");
      printerE.setAttribute("name",                printer.getPrinterName());
      printerE.setAttribute("ipAddress",           printer.getIpAddress());

      Element trpElem = new Element("TelnetRootPassword");
      trpElem.setAttribute("password",            printer.getTelnetRootPassword());
      printerE.addContent(trpElem);

      Element keelem = new Element("Kerberos");
      keelem.setAttribute("clockSkew",            printer.getClockSkew());
      String cSkewUnit = printer.getClockSkewUnit();
      // The clock skew unit becomes "s" only for "second(s)"; every other value, including unknown
      // ones, becomes "m".
      if (cSkewUnit.equalsIgnoreCase("second(s)"))
         cSkewUnit = "s";
      else
         cSkewUnit = "m";

      keelem.setAttribute("clockSkewUnit",        cSkewUnit);

      keelem.setAttribute("ticketLifetime",       printer.getTicketLifetime());
      String tLifeUnit = printer.getTicketLifetimeUnit();
      // The lifetime units map second(s) to s, minute(s) to m and hour(s) to h; anything else
      // becomes d. For example ticketLifetime 12 with "hour(s)" is later sent as "store kerberos
      // config tktlife 12 h".
      if (tLifeUnit.equalsIgnoreCase("second(s)"))
         tLifeUnit = "s";
      else if (tLifeUnit.equalsIgnoreCase("minute(s)"))
         tLifeUnit = "m";
      else if (tLifeUnit.equalsIgnoreCase("hour(s)"))
         tLifeUnit = "h";
      else
         tLifeUnit = "d";
      keelem.setAttribute("ticketUnit",           tLifeUnit);

      keelem.setAttribute("renewableLifetime",    printer.getRenewableLifetime());
      String rLifeUnit = printer.getRenewableLifetimeUnit();
      if (rLifeUnit.equalsIgnoreCase("second(s)"))
         rLifeUnit = "s";
      else if (rLifeUnit.equalsIgnoreCase("minute(s)"))
         rLifeUnit = "m";
      else if (rLifeUnit.equalsIgnoreCase("hour(s)"))
         rLifeUnit = "h";
      else
         rLifeUnit = "d";
      keelem.setAttribute("renewableUnit",        rLifeUnit);

      if (printer.getPsName().length()>0)
        keelem.setAttribute("printServerName",    printer.getPsName());
      else
        keelem.setAttribute("printServerName", "");

      if (printer.getKdcPort().length()>0)
        keelem.setAttribute("portKDC",            printer.getKdcPort());
      else
        keelem.setAttribute("portKDC", "");

      if (printer.getKdcName().length()>0)
        keelem.setAttribute("nameKDC",            printer.getKdcName());
      else
        keelem.setAttribute("nameKDC", "");

      if (printer.getKdcRealm().length()>0)
        keelem.setAttribute("realmKDC",           printer.getKdcRealm());
      else
        keelem.setAttribute("realmKDC", "");

      // The Kerberos password attribute is taken from getPrincipal.
      if (printer.getPrincipal().length()>0)
        keelem.setAttribute("password",               printer.getPrincipal());
      else
        keelem.setAttribute("password", "");

     // sendCommand lowercases this value and sends it in "store kerberos opts".
     keelem.setAttribute("activate",               printer.getAuthOption());
     printerE.addContent(keelem);
    } catch(Exception e) {
      printerE.setAttribute("error",               e.getMessage());
    }
    return printerE;
  }

  /**
   * Runs the Kerberos checks in order. It throws an Exception whose message is the first failed
   * check, so a normal return always gives false.
   */
  private boolean validateKerberosProperties() throws Exception {
    boolean error = false;
    String errMsg = "";

    if (printer == null) {
      errMsg = "Printer could not be located the the database.\n";
      error = true;
    }

    if (!error) {
      try {
        int clockSkew = Integer.parseInt(printer.getClockSkew());
        String timeUnit = printer.getClockSkewUnit();
        if (timeUnit.equalsIgnoreCase("second(s)")) {
           // In seconds the allowed range is 60 to 900; in minutes it is 1 to 15. Any other unit
           // string passes without a range check.
           if (clockSkew < 60 || clockSkew > (SECONDS_PER_DAY/96)) {
             errMsg = "Clock Skew must be between 60 seconds and 15 minutes.\n " +
                      "Please re-enter the Clock Skew value.";
             error = true;
           }
        } else if (timeUnit.equalsIgnoreCase("minute(s)")) {
           if (clockSkew < 1 || clockSkew > (MINUTES_PER_DAY/96)) {
             errMsg = "Clock Skew must be between 60 seconds and 15 minutes.\n " +
                      "Please re-enter the Clock Skew value.";
             error = true;
           }
        }
      }
      catch (NumberFormatException nfe) {
            errMsg = "Clock Skew must be between 60 seconds and 15 minutes.\n " +
                     "Please re-enter the Clock Skew value.";
            error = true;
      }
    }

    if (!error) {
      try {
        int ticketLife = Integer.parseInt(printer.getTicketLifetime());
        String timeUnit = printer.getTicketLifetimeUnit();
        if ( timeUnit.equalsIgnoreCase("second(s)") ) {
           // No more than 3 days.
           if (ticketLife < 300 || ticketLife > ( 3*SECONDS_PER_DAY) ) {
              errMsg = "Ticket Lifetime must be between 300 seconds and \n" +
                       " 3 days. Please re-enter the Ticket Lifetime value.";
              error = true;
           }
        } else if (timeUnit.equalsIgnoreCase("minute(s)")) {
           if (ticketLife < 5 || ticketLife > ( 3*MINUTES_PER_DAY) ) {
              errMsg = "Ticket Lifetime must be between 300 seconds and \n" +
                       " 3 days. Please re-enter the Ticket Lifetime value.";
              error = true;
           }
        } else if (timeUnit.equalsIgnoreCase("hour(s)")) {
           if (ticketLife < 1 || ticketLife > (3*HOURS_PER_DAY) ) {
              errMsg = "Ticket Lifetime must be between 300 seconds and \n" +
                       " 3 days. Please re-enter the Ticket Lifetime value.";
              error = true;
           }
        } else if (ticketLife < 1 || ticketLife > 3 ) {
              errMsg = "Ticket Lifetime must be between 300 seconds and \n" +
                       " 3 days. Please re-enter the Ticket Lifetime value.";
              error = true;
        }
      }
      catch (NumberFormatException nfe) {
              errMsg = "Ticket Lifetime must be between 300 seconds and \n" +
                       " 3 days. Please re-enter the Ticket Lifetime value.";
              error = true;
      }
    }

    if (!error) {
       try {
          int renewableLife = Integer.parseInt(printer.getRenewableLifetime());
          // If renewableLife has been set to '0' perform no further tests.
          if (renewableLife != 0) {
             // A non-zero renewable lifetime may be up to 7 days: 300 to 604800 seconds, 5 to
             // 10080 minutes, 1 to 168 hours, otherwise 1 to 7 days.
             String timeUnit = printer.getRenewableLifetimeUnit();
             if (timeUnit.equalsIgnoreCase("second(s)")) {
                // No more than 7 days.
                if (renewableLife < 300 || renewableLife > ( 7*SECONDS_PER_DAY) ) {
                   errMsg = "Renewable Lifetime must be 0 or between 300 seconds and \n" +
                            " 7 days. Please re-enter the Renewable Lifetime value.";
                   error = true;
                }
             } else if (timeUnit.equalsIgnoreCase("minute(s)")) {
                if (renewableLife < 5 || renewableLife > ( 7*MINUTES_PER_DAY) ) {
                   errMsg = "Renewable Lifetime must be 0 or between 300 seconds and \n" +
                            " 7 days. Please re-enter the Renewable Lifetime value.";
                   error = true;
                }
             } else if (timeUnit.equalsIgnoreCase("hour(s)")) {
                if (renewableLife < 1 || renewableLife > (7*HOURS_PER_DAY)) {
                   errMsg = "Renewable Lifetime must be 0 or between 300 seconds and \n" +
                            " 7 days. Please re-enter the Renewable Lifetime value.";
                   error = true;
                }
             } else if (renewableLife < 1 || renewableLife > ( 7 )) {
                   errMsg = "Renewable Lifetime must be 0 or between 300 seconds and \n" +
                            " 7 days. Please re-enter the Renewable Lifetime value.";
                   error = true;
             }
          }
       }
       catch (NumberFormatException nfe) {
              errMsg = "Renewable Lifetime must be 0 or between 300 seconds and \n" +
                       " 7 days. Please re-enter the Renewable Lifetime value.";
              error = true;
       }
    }

    try {
      int port = 0;
      if (!error && printer.getKdcPort().length() > 0) {
        // An empty port is allowed, as applyKerberosProperties skips it. Only the upper bound is
        // checked.
        port = Integer.parseInt(printer.getKdcPort());
        if (port > 65535) {
          errMsg = "KDC Port must be between 0 and 65535\n Please re-enter " +
                   "the KDC Port value.";
          error = true;
        }
      }
    }
    catch (NumberFormatException nfe) {
      errMsg = "KDC Port must be between 0 and 65535\n Please re-enter " +
               "the KDC Port value.";
      error = true;
    }

    if (!error) {
      // getPrincipal is the value buildKerberosElement writes as the Kerberos password, so the
      // 40-character limit applies to it.
      if (printer.getPrincipal().length() > MAX_KERBEROS_PASSWORD_LENGTH) {
        errMsg = "Kerberos Password is allowed a maximum of 40 \n " +
                 "characters. Please re-enter the Kerberos Password.";
        error = true;
      }
    }

    if (!error) {
      // The print server name limit is the literal 63, separate from the constants.
      if (printer.getPsName().length() > 63) {
        errMsg = "Print Server name is allowed a maximum of 63 \n " +
                 "characters. Please re-enter the Print Server name.";
        error = true;
      }
    }

    if (!error) {
      if (printer.getKdcName().length() > MAX_KDC_NAME_LENGTH) {
        errMsg = "KDC Name is allowed a maximum of 127 \n " +
                 "characters. Please re-enter the KDC Name.";
        error = true;
      }
    }

    if (!error) {
      if (printer.getKdcRealm().length() > MAX_KDC_NAME_LENGTH) {
        errMsg = "KDC Realm is allowed a maximum of 127 \n " +
                 "characters. Please re-enter the KDC Realm.";
        error = true;
      }
    }

    if (error)
      throw new Exception(errMsg);

    return error;
  }

  /**
   * Checks only that printer is present; the key values are copied without checks. Settings keys 0
   * to 3 become Key1 to Key4, which are the names sendWepKeys reads back.
   */
  public Element buildWepElement() {
    Element printerE = new Element("Printer");
    String errMsg = "";

    try {
      if (printer == null) {
        errMsg = "Printer could not be located the the database.\n";
        throw new Exception(errMsg);
      }
      printerE.setAttribute("enabled",       "true");
      printerE.setAttribute("name",          printer.getPrinterName());
      printerE.setAttribute("ipAddress",     printer.getIpAddress());
      printerE.setAttribute("iFNum",         printer.getInterfaceNumber());

      Element e = new Element("TelnetRootPassword");
      e.setAttribute("password",            printer.getTelnetRootPassword());
      printerE.addContent(e);

      Element welem = new Element("WEP");
      welem.setAttribute("enabled",         printer.getDefaultKeyText());
      // selectedKey comes from getPageMode as a decimal string. applyWepProperties treats "0" as
      // setting the default key to 0 without sending any keys.
      welem.setAttribute("selectedKey",     Integer.toString(printer.getPageMode()));

      e = new Element("Key1");
      e.setAttribute("value",               printer.getWepKey(0));
      e.setAttribute("type",                printer.getWepKeyFormat(0));
      welem.addContent(e);

      e = new Element("Key2");
      e.setAttribute("value",               printer.getWepKey(1));
      e.setAttribute("type",                printer.getWepKeyFormat(1));
      welem.addContent(e);

      e = new Element("Key3");
      e.setAttribute("value",               printer.getWepKey(2));
      e.setAttribute("type",                printer.getWepKeyFormat(2));
      welem.addContent(e);

      e = new Element("Key4");
      e.setAttribute("value",               printer.getWepKey(3));
      e.setAttribute("type",                printer.getWepKeyFormat(3));
      welem.addContent(e);
      printerE.addContent(welem);

    }
    catch (Exception e) {
      if (errMsg.length()==0)
         errMsg = e.getMessage();
      printerE.setAttribute("error",errMsg);
    }

    return printerE;
  }

  // Sends each non-empty key; ASCII keys are prefixed with '$'.
  private void sendWepKeys(Element wep) throws Exception {
    String errMsg = "";
    String e2 = "";

    // Send the 4 wep keys to the printer.
    for (int i=1;i<5;i++) {
      if (aborted)
        throw new Exception("Abort");

      String number = Integer.toString(i);
      params[2] = number;

      Element keyElem = wep.getChild("Key" + number);
      String key = keyElem.getAttributeValue("value");
      // Empty keys are skipped, not sent. For example Key2 holding abcde with type "Ascii" (any
      // case) sends "store ifc <iFNum> wlan key 2 $abcde"; any other type sends the value
      // unchanged.
      if (key.length() > 0) {
        String type = keyElem.getAttributeValue("type");
        if (type.equalsIgnoreCase("Ascii"))
          params[3] = "$" + key;
        else
          params[3] = key;
        boolean success = sendCommand(wep,SET_WEP_KEY);
        if (!success)
          throw new Exception("Send Falilure");
      }
    }
  }

  /**
   * Logs in as root with params[0], builds one command from the code and elem or params, sends it
   * and closes the session. A reply containing "ok\r\n" or "ok:" returns true. A failed connect,
   * an exception or an unknown code returns false and prints only to the console. elem may be null
   * only for the codes whose templates ignore it: WEP key, default key, key zero and reset.
   */
  public boolean sendCommand(Element elem,int command) {
    boolean success = false;
    int rCode = 0;

    String errMsg = "";
    String response = "";
    TelnetSession2 telnet = new TelnetSession2();

    try
    {
    // params[0] must be set before this call; every apply method sets it from its
    // TelnetRootPassword child.
    if (telnet.connect(ipAddress, "root", params[0])) {
      String cmd = "";
      switch (command)
      {
        case SET_WEP_KEY:
          cmd = "store ifc " +
                 params[1] + " wlan key " + params[2] + " " + params[3];
          break;
        case SET_DEFAULT_WEP_KEY:
          cmd = "store ifc " +
                 params[1] + " wlan defkey " + params[2];
          break;
        case 3:
          cmd = "store ifc " +
                params[1] + " wlan defkey " + "0";
          break;
        case SET_SSID:
          cmd = "store ifc " +
                         params[1] + " wlan ssid " + elem.getAttributeValue("essid");
          break;
        case SET_NETWORK_MODE:
          // Any case is accepted for the mode. "infrastructure" is renamed to "managed", so
          // "Infrastructure" with interface 2 becomes "store ifc 2 wlan mode managed".
          String mode = elem.getAttributeValue("networkMode").toLowerCase();
          if (mode.equals("infrastructure"))
            mode = "managed";
          cmd = "store ifc " + params[1] + " wlan mode " + mode;
          break;
        case SET_TRANSMIT_RATE:
          cmd = "store ifc " + params[1] + " wlan speed " + elem.getAttributeValue("transmissionRate").toLowerCase();
          break;
        case SET_ANTENNA_DIVERSITY:
          cmd = "store ifc " + params[1] + " wlan antenna " + elem.getAttributeValue("antennaDiversity").toLowerCase();
          break;
        case SET_SUB_CHANNEL:
          cmd = "store ifc " + params[1] + " wlan channel " + elem.getAttributeValue("subChannel").toLowerCase();
          break;
        case SET_PREAMBLE_LENGTH:
          // The ESSID, preamble, print server name, KDC values and passwords keep their case; most
          // other values are lowercased.
          cmd = "store ifc " + params[1] + " wlan preamble " + elem.getAttributeValue("preambleLength");
          break;
        case SET_POWER_SAVER_MODE:
          cmd = "store ifc " + params[1] + " wlan pmm " + elem.getAttributeValue("powerSaverMode").toLowerCase();
          break;
        case SET_TRANSMIT_POWER:
          cmd = "store ifc " + params[1] + " wlan txpwr " + elem.getAttributeValue("transmitPower").toLowerCase();
          break;
        case SET_INTERNATIONAL_ROAMING:
          cmd = "store ifc " + params[1] + " wlan opts " + elem.getAttributeValue("internationalRoaming").toLowerCase();
          break;
        case SET_CLOCK_SKEW:
          cmd = "store kerberos config clockskew " + elem.getAttributeValue("clockSkew").toLowerCase() + " " + elem.getAttributeValue("clockSkewUnit").toLowerCase();
          break;
        case SET_TICKET_LIFETIME:
          cmd = "store kerberos config tktlife " + elem.getAttributeValue("ticketLifetime").toLowerCase() + " " + elem.getAttributeValue("ticketUnit").toLowerCase();
          break;
        case SET_RENEWABLE_LIFETIME:
          cmd = "store kerberos config renewlife " + elem.getAttributeValue("renewableLifetime").toLowerCase() + " " + elem.getAttributeValue("renewableUnit").toLowerCase();
          break;
        case SET_PRINT_SERVER_NAME:
          cmd = "store pserver name " + elem.getAttributeValue("printServerName");
          break;
        case SET_KDC_NAME:
          cmd = "store kerberos config kname " + elem.getAttributeValue("nameKDC");
          break;
        case SET_KDC_REALM:
          cmd = "store kerberos config krealm " + elem.getAttributeValue("realmKDC");
          break;
        case SET_KDC_PORT:
          cmd = "store kerberos config kport " + elem.getAttributeValue("portKDC");
          break;
        case SET_KERBEROS_PASSWORD:
          // The Kerberos password is wrapped in double quotes, unlike the LEAP password below.
          cmd = "store kerberos password " + "\"" + elem.getAttributeValue("password") + "\"";
          break;
        case SET_KERBEROS_ENABLED:
          cmd = "store kerberos opts " + elem.getAttributeValue("activate").toLowerCase();
          break;
        case RESET_PRINTER:
          cmd = "reset";
          break;
        case SET_AUTHENTICATION:
          cmd = "store ifc " + params[1] + " wlan auth " + elem.getAttributeValue("authentication").toLowerCase();
          break;
        case SET_LEAP_USERNAME:
            // The LEAP username is lowercased before sending, but the LEAP password keeps its
            // case.
            cmd = "store ifc " + params[1] + " wlan user " + elem.getAttributeValue("username").toLowerCase();
            break;
        case SET_LEAP_PASSWORD:
            cmd = "store ifc " + params[1] + " wlan pass " + elem.getAttributeValue("password");
            break;

        // An unknown code leaves cmd empty, so nothing is sent below. response stays "", which
        // makes the result false.
        default:
          System.out.println("Incorrect Telnet Command.");
          break;
      }
        // Unknown commands are not sent.
        if (cmd.length() > 0)
          response = telnet.sendCommand(cmd);
        // An "ok" anywhere in the reply counts, followed either by a line break or by a colon.
        if ((response.indexOf("ok\r\n") >= 0) || (response.indexOf("ok:") >= 0))
              success = true;
           else
              success = false;
           telnet.disconnect();


     } else {
        errMsg = "Error: Cannot open socket connection to printer at IP address ";
        throw new Exception(errMsg + ipAddress);
     }
  }
  catch (Exception e) {
    // Errors go only to the console; callers see just the false result and build their own
    // message.
    System.out.println(e.getMessage());
    success = false;
  }

  return success;
  }

}
