/*
 * Pushes wireless, WEP and Mobile IP settings to one printer, and builds the JDOM Printer elements
 * that feed those pushes. Build methods check user input against fixed ranges and add name,
 * address, interface number and root password from the database record found by IP in the
 * constructor. On a validation failure they return a bare Printer element carrying an error
 * attribute. Send methods copy password and interface number from the element into the shared
 * commandValues array, then call sendSetting once per setting in a fixed order. They stop at the
 * first failure or an abort.
 */
package com.dalvivik.pma.components;

import com.dalvivik.pma.device.PrinterProperties;
import com.dalvivik.pma.products.ProductFrame;

import org.jdom.Element;

public class PrinterConfigurator {

  /**
   * Command selectors for sendSetting; they are only compared in its switch, so each needs only a
   * distinct value.
   */
  public static final byte CMD_WEP_KEY = 0x01;
  public static final byte CMD_DEFAULT_WEP_KEY = 0x02;
  public static final byte CMD_DEFAULT_WEP_KEY_ZERO = 0x03;
  public static final byte CMD_SSID = 0x04;
  public static final byte CMD_OPERATIONAL_MODE = 0x05;
  public static final byte CMD_TRANSMIT_RATE = 0x06;
  public static final byte CMD_ANTENNA_DIVERSITY = 0x07;
  public static final byte CMD_SUB_CHANNEL = 0x08;
  public static final byte CMD_PREAMBLE = 0x09;
  public static final byte CMD_POWER_MODE = 0x0A;
  public static final byte CMD_MOBILE_IP = 0x0B;
  public static final byte CMD_MOBILE_SECURITY_KEY = 0x0C;
  public static final byte CMD_REGISTRATION_TIMEOUT = 0x0D;
  public static final byte CMD_DELAY_TIME = 0x0E;
  public static final byte CMD_TRANSMIT_POWER = 0x0F;
  public static final byte CMD_INTERNATIONAL_ROAMING = 0x11;

  /**
   * Database record for this printer's IP; the build methods report a null record as a printer
   * missing from the database.
   */
  private PrinterProperties pp = null;
  /**
   * Address used for every login in sendSetting.
   */
  private String ip = "";

  /**
   * Arguments shared by the send methods and sendSetting: index 0 holds the root password, 1 the
   * interface number, 2 a key number or the default key, and 3 a key value. Each public send
   * method rewrites 0 and 1 first, so values from an earlier call do not carry over into them.
   */
  private String[] commandValues = null;

  /**
   * Set by abort and never cleared. The send methods check it between steps, so an abort takes
   * effect at the next check and lasts for the rest of this object's life.
   */
  private boolean aborted = false;

  /***
   * Instantiate the printer configurator. This object does not edit the data
   * base, it only provides methods for pushing data to one printer in the
   * database only.
   ***/

  public PrinterConfigurator(String ipAddress) {

    commandValues = new String[4];
    ip = ipAddress;
    // The lookup is done once here; later changes to the database are not seen by this object.
    pp = ProductFrame.getPdb().findPrinterProperties(ipAddress);

  }

  /**
   * Sends SSID, operational mode, antenna diversity, preamble, power mode and international
   * roaming. Only in ad-hoc mode does it then send transmit rate, sub channel and transmit power.
   * Each step runs only if every earlier step succeeded and no abort was seen, so the message
   * names the first failing setting. Returns No errors, Abort (which wins over an error) or that
   * failure message.
   */
  public String sendWirelessProperties(Element printer) {
    boolean okay = false;
    String msg = "";

    Element password = printer.getChild("TelnetRootPassword");
    commandValues[0] = password.getAttributeValue("password");
    commandValues[1] = printer.getAttributeValue("iFNum");

    Element wireless = printer.getChild("WirelessProperties");

    okay = sendSetting(wireless, CMD_SSID);
    if (!okay) {
      msg = "Error: Failure occured while setting the ssid.";
    }

    if (okay && (!aborted)) {
      okay = false;
      okay = sendSetting(wireless, CMD_OPERATIONAL_MODE);
      if (!okay) {
        msg = "Error: Failure occured while setting the operational mode.";
      }
    }

    if (okay && (!aborted)) {
      okay = false;
      okay = sendSetting(wireless, CMD_ANTENNA_DIVERSITY);
      if (!okay) {
        msg = "Error: Failure occured while setting the antenna diversity.";
      }
    }

    if (okay && (!aborted)) {
      okay = false;
      okay = sendSetting(wireless, CMD_PREAMBLE);
      if (!okay) {
        msg = "Error: Failure occured while setting the preamble length.";
      }
    }

    if (okay && (!aborted)) {
      okay = false;
      okay = sendSetting(wireless, CMD_POWER_MODE);
      if (!okay) {
        msg = "Error: Failure occured while setting the power mode.";
      }
    }

    if (okay && (!aborted)) {
      okay = false;
      okay = sendSetting(wireless, CMD_INTERNATIONAL_ROAMING);
      if (!okay) {
        msg = "Error: Failure occured while setting International Roaming.";
      }
    }

    // The comparison ignores case, so AdHoc or ADHOC also adds the three ad-hoc steps, while the
    // Infrastructure default skips them.
    String op = wireless.getAttributeValue("operationalMode");

    if (op.equalsIgnoreCase("adhoc")) {

      if (okay && (!aborted)) {
        okay = false;
        okay = sendSetting(wireless, CMD_TRANSMIT_RATE);
        if (!okay) {
          msg = "Error: Failure occured while setting the transmit rate.";
        }
      }

      if (okay && (!aborted)) {
        okay = false;
        okay = sendSetting(wireless, CMD_SUB_CHANNEL);
        if (!okay) {
          msg = "Error: Failure occured while setting the sub channel.";
        }
      }

      if (okay && (!aborted)) {
        okay = false;
        okay = sendSetting(wireless, CMD_TRANSMIT_POWER);
        if (!okay) {
          msg = "Error: Failure occured while setting the transmit power.";
        }
      }
    }

    // Abort is checked again here, so an abort during the last step reports Abort even if that
    // step succeeded.
    if (okay && (!aborted)) {
      msg = "No errors";
    } else if (aborted) {
      msg = "Abort";
    }

    return msg;
  }

  /**
   * Sends the WEP settings from the element with key values from wepKeys, which must hold four
   * entries, index 0 being key 1. A disabled state sends nothing. Selected key 0 only sets the
   * default key to 0. Otherwise keys 1 to 4 are sent, empty ones skipped, followed by the default
   * key.
   */
  public String sendWepKeys(Element printer, String[] wepKeys) {

    boolean okay = true;

    String msg = "";
    Element password = printer.getChild("TelnetRootPassword");
    commandValues[0] = password.getAttributeValue("password");
    commandValues[1] = printer.getAttributeValue("iFNum");

    try {
      Element wep = printer.getChild("WEP");
      String state = wep.getAttributeValue("state");

      // Only the text disabled, in any case, turns WEP off; any other state value counts as
      // enabled.
      if (state.equalsIgnoreCase("disabled")) {
        msg = "Info: WEP encryption is disabled.";
      } else {
        String defKey = wep.getAttributeValue("selectedKey");
        commandValues[2] = defKey;
        if (defKey.equalsIgnoreCase("0")) {
          // no key selected: only the default key 0 is sent.
          okay = sendSetting(null, CMD_DEFAULT_WEP_KEY_ZERO);
          if (!okay) {
            msg = "Failure occured while setting the default WEP key to 0.";
            throw new Exception(msg);
          }
          msg = "No errors";
        } else {

          // do the keys.
          for (int i = 1; i < 5; i++) {
            if (aborted) {
              msg = "Abort";
              throw new Exception(msg);
            }

            okay = sendWepKey(wepKeys, i);
            if (!okay) {
              msg = "Failure occurred while sending the WEP keys.";
              throw new Exception(msg);
            } // if not okay
          } // for

          // do the default key setting
          defKey = wep.getAttributeValue("selectedKey");
          commandValues[2] = defKey;
          okay = sendSetting(null, CMD_DEFAULT_WEP_KEY);
          if (!okay) {
            msg = "Failure occured while setting the default WEP key";
            throw new Exception(msg);
          }
          msg = "No errors";
          if (aborted) {
            msg = "Abort";
          }
        } // else key is not 0.
      } // else state is enabled.
    } catch (Exception e) {
      // Only an abort keeps its own text; every other failure, including the step messages above,
      // becomes one generic error message.
      if (e.getMessage().equals("Abort")) {
        msg = e.getMessage();
      } else {
        msg = "Error in sending WEP keys to the printer.";
      } // else 
    } // try-catch

    return msg;
  }

  /**
   * Sends Mobile IP address, security key, registration timeout and delay time in that order,
   * stopping at the first failure or an abort. Unlike the other send methods it returns an empty
   * string on both success and abort; only a failure gives a message.
   */
  public String sendMobileIpProperties(Element printer) {
    String msg = "";
    boolean b = false;

    Element password = printer.getChild("TelnetRootPassword");
    commandValues[0] = password.getAttributeValue("password");
    commandValues[1] = printer.getAttributeValue("iFNum");

    Element mip = printer.getChild("MobileIPProperties");

    b = sendSetting(mip, CMD_MOBILE_IP);
    if (!b) {
      msg = "Error: Failure occured while setting the Mobile IP address.";
    }

    if (b && (!aborted)) {
      b = false;
      b = sendSetting(mip, CMD_MOBILE_SECURITY_KEY);
      if (!b) {
        msg = "Error: Failure occured while setting the Mobile IP security key.";
      }
    }

    if (b && (!aborted)) {
      b = false;
      b = sendSetting(mip, CMD_REGISTRATION_TIMEOUT);
      if (!b) {
        msg = "Error: Failure occured while setting the registration timeout.";
      }
    }

    if (b && (!aborted)) {
      b = false;
      b = sendSetting(mip, CMD_DELAY_TIME);
      if (!b) {
        msg = "Error: Failure occured while setting the delay time.";
      }
    }

    return msg;
  }

  public void abort() {
    aborted = true;
  }

  public static Element createDefaultPrinterElement() {
    Element printer = new Element("Printer");
    printer.setAttribute("enabled", "false");
    printer.setAttribute("name", "A Printer");
    printer.setAttribute("ipAddress", "0.0.0.0");
    printer.setAttribute("iFNum", "2");

    // Create the root password element
    Element password = new Element("TelnetRootPassword");
    password.setAttribute("password", "");
    printer.addContent(password);

    // Create the wireless element
    Element wireless = new Element("WirelessProperties");
    wireless.setAttribute("ssid", "101");
    wireless.setAttribute("operationalMode", "Infrastructure");
    wireless.setAttribute("powerMode", "off");
    wireless.setAttribute("antennaDiversity", "Diverse");
    wireless.setAttribute("transmissionRate", "Auto");
    wireless.setAttribute("subChannel", "default");
    wireless.setAttribute("preamble", "default");
    wireless.setAttribute("transmitPower", "100");
    wireless.setAttribute("internationalRoaming", "false");
    printer.addContent(wireless);

    // Create the WEP element
    Element wep = new Element("WEP");
    wep.setAttribute("state", "disabled");
    wep.setAttribute("encryption", "40bit");
    wep.setAttribute("selectedKey", "0");

    Element key1 = new Element("Key1");
    key1.setAttribute("value", "");
    wep.addContent(key1);
    Element key2 = new Element("Key2");
    key2.setAttribute("value", "");
    wep.addContent(key2);
    Element key3 = new Element("Key3");
    key3.setAttribute("value", "");
    wep.addContent(key3);
    Element key4 = new Element("Key4");
    key4.setAttribute("value", "");
    wep.addContent(key4);

    printer.addContent(wep);
    return printer;
  }

  /**
   * Validates the wireless input. If it passes, returns a Printer element with the record's name,
   * address, interface and password, plus a WirelessProperties child in the form
   * sendWirelessProperties reads. Checks run in order and the first failure wins: record present,
   * SSID length 1 to 32, sub channel default or 0 to 15, transmit power 0 to 100. A failure yields
   * a Printer with only an error attribute, which callers should test for.
   */
  public Element buildWirelessElement(WirelessPrinterProperties ss) {

    String msg = "";
    boolean okay = true;
    int temp = 0;
    Element printer = new Element("Printer");

    if (pp == null) {
      msg = "Printer could not be located the the database.\n";
      okay = false;
    }
    try {
      // The SSID length is read even when the record is missing, but only the first failed check's
      // message is kept.
      temp = ss.getESSID().length();
      if (okay) {
        if ( (temp < 1) || (temp > 32)) {
          okay = false;
          msg = "SSID length must > 0 and < 33.\n";
        }
      }
      if (okay) {
        // The literal default skips the number check and is sent as it is; for example 15 passes,
        // while 16 or x fail.
        if (! ss.getSubChannel().equals("default")) {
          try {
          temp = Integer.parseInt(ss.getSubChannel());
          if ( (temp < 0) || (temp > 15)) {
            okay = false;
            msg =
                "Sub-Channel number must be between 0 and 15 or \n set to default. Please re-enter the Sub-Channel number.";
          }
          }
          catch (NumberFormatException n) {
            okay = false;
            msg =
                "Sub-Channel number must be between 0 and 15 or \n set to default. Please re-enter the Sub-Channel number.";
          } // catch
        } // if default 
      } // if okay
      if (okay) {
        try {
        temp = Integer.parseInt(ss.getTransmitPower());
        if ( (temp < 0) || (temp > 100)) {
          okay = false;
          msg =
              "Transmit power must be between 0 and 100  \n percent (Do not include the % sign).\n Please re-enter the Transmit power.";
        }
        }
        catch (NumberFormatException n) {
          okay = false;
          msg =
              "Transmit power must be between 0 and 100  \n percent (Do not include the % sign).\n Please re-enter the Transmit power.";
        } // catch
      } // if okay

      if (okay) {

        printer.setAttribute("enabled", "true");

        printer.setAttribute("name", pp.getName());
        printer.setAttribute("ipAddress", pp.getIpAddress());
        printer.setAttribute("iFNum", pp.getIFnum());

        // Create the root password element
        Element password = new Element("TelnetRootPassword");
        password.setAttribute("password", pp.getTelnetRootPassword());
        printer.addContent(password);

        // Create the wireless element
        Element wireless = new Element("WirelessProperties");
        wireless.setAttribute("ssid", ss.getESSID());
        wireless.setAttribute("operationalMode", ss.getNetworkModeStr());
        wireless.setAttribute("powerMode", ss.getPowerModeStr());
        wireless.setAttribute("antennaDiversity", ss.getAntennaDiversityStr());
        wireless.setAttribute("transmissionRate", ss.getTxRateStr());
        wireless.setAttribute("subChannel", ss.getSubChannel());
        wireless.setAttribute("preamble", ss.getPreambleStr());
        wireless.setAttribute("transmitPower", ss.getTransmitPower());
        wireless.setAttribute("internationalRoaming",
                              ss.getInterRoaming());
        printer.addContent(wireless);

      } // if okay
      else {
        // Sends the validation message through the catch below so it ends up as the error
        // attribute.
        throw new Exception(msg);
      }
    }

    catch (Exception e) {
      // msg is still empty only when something other than validation threw, such as a getter
      // returning null; then the exception's own message is used.
      if (msg.length() == 0) {
        msg = e.getMessage();
      }
      printer.setAttribute("error", msg);
    }

    return printer;
  }

  /**
   * Follows the pattern of buildWirelessElement for Mobile IP: record present, mobile IP not
   * empty, registration timeout 5 to 3600 seconds and delay time 1 to 10 seconds. Timeout and
   * delay are optional: an empty value skips its check and is copied into the element empty.
   */
  public Element buildMobileIpElement(WirelessPrinterProperties ss) {
    String msg = "";
    int temp;
    boolean okay = true;
    Element printer = new Element("Printer");

    if (pp == null) {
      msg = "Printer could not be located the the database.\n";
      okay = false;
    }
    try {
      if (okay) {
        if (ss.getMobileIP().length() == 0) {
          okay = false;
          msg = "Please enter the mobile IP address.\n";
        } // if length 
      } // if okay

      if (okay) {
        if (ss.getRegTimeout().length() > 0) {
         try {
          temp = Integer.parseInt(ss.getRegTimeout());
          // Example: 4 or 3601 fail and 5 or 3600 pass; non-numeric text fails through the catch.
          if ( (temp < 5) || (temp > 3600)) {
            okay = false;
            msg =
                "Registration timeout must be between 5 and 3600 \n seconds. Please re-enter the registration timeout value.";
          }
         }
         catch (NumberFormatException n) {
          okay = false;
          msg =
              "Registration timeout must be between 5 and 3600 \n seconds. Please re-enter the registration timeout value.";
         }
        } // if 
      } // if okay

      if (okay) {
        if (ss.getDelayTime().length() > 0) {
         try {
          temp = Integer.parseInt(ss.getDelayTime());
          if ( (temp < 1) || (temp > 10)) {
            okay = false;
            msg =
                "Delay time must be between 1 and 10 \n seconds. Please re-enter the delay time.";
          }
         }
         catch (NumberFormatException n) {
          okay = false;
          msg =
              "Delay time must be between 1 and 10 \n seconds. Please re-enter the delay time.";
         }
        } // if 
      } // if okay

      if (okay) {

        printer.setAttribute("enabled", "true");

        printer.setAttribute("name", pp.getName());
        printer.setAttribute("ipAddress", pp.getIpAddress());
        printer.setAttribute("iFNum", pp.getIFnum());

        // Create the root password element
        Element password = new Element("TelnetRootPassword");
        password.setAttribute("password", pp.getTelnetRootPassword());
        printer.addContent(password);

        // Create the mobile IP element
        Element mobileIP = new Element("MobileIPProperties");
        mobileIP.setAttribute("mobileIP", ss.getMobileIP());
        mobileIP.setAttribute("mobileSecurityKey", ss.getMobileSecurityKey());
        mobileIP.setAttribute("registrationTimeout",
                              ss.getRegTimeout());
        mobileIP.setAttribute("delayTime", ss.getDelayTime());
        printer.addContent(mobileIP);

      } // if okay
      else {
        throw new Exception(msg);
      }
    }

    catch (Exception e) {
      if (msg.length() == 0) {
        msg = e.getMessage();
      }
      printer.setAttribute("error", msg);
    }
    return printer;
  }

  /**
   * Builds a Printer element with WEP always marked enabled, using the record's encryption,
   * selected key and four keys, where record index 0 becomes Key1. Only a missing record fails,
   * giving the error attribute.
   */
  public Element buildWepElement() {
    String msg = "";
    Element printer = new Element("Printer");
    try {
      if (pp == null) {
        msg = "Printer could not be located the the database.\n";
        throw new Exception(msg);
      }

      printer.setAttribute("enabled", "true");
      printer.setAttribute("name", pp.getName());
      printer.setAttribute("ipAddress", pp.getIpAddress());
      printer.setAttribute("iFNum", pp.getIFnum());

      Element password = new Element("TelnetRootPassword");
      password.setAttribute("password", pp.getTelnetRootPassword());

      printer.addContent(password);

      // WEP
      Element wep = new Element("WEP");
      wep.setAttribute("state", "enabled");
      wep.setAttribute("encryption", pp.getEncryptionStr());

      // Stored as decimal text so that sendWepKeys can compare it with 0.
      wep.setAttribute("selectedKey", Integer.toString(pp.getSelectedWEPKey()));

      Element key1 = new Element("Key1");
      key1.setAttribute("value", pp.getWEPKey(0));
      wep.addContent(key1);

      Element key2 = new Element("Key2");
      key2.setAttribute("value", pp.getWEPKey(1));
      wep.addContent(key2);

      Element key3 = new Element("Key3");
      key3.setAttribute("value", pp.getWEPKey(2));
      wep.addContent(key3);

      Element key4 = new Element("Key4");
      key4.setAttribute("value", pp.getWEPKey(3));
      wep.addContent(key4);

      printer.addContent(wep);

    }
    catch (Exception e) {
      if (msg.length() == 0) {
        msg = e.getMessage();
      }
      printer.setAttribute("error", msg);
    }

    return printer;

  }

  /**
   * Sends key i, with i from 1 to 4, whose value sits at wepKeys[i - 1]. It leaves i in
   * commandValues[2], which the caller must restore before setting the default key.
   */
  private boolean sendWepKey(String[] wepKeys, int i) {
    boolean okay = false;
    commandValues[2] = Integer.toString(i);
    // empty keys are skipped
    commandValues[3] = wepKeys[i - 1];
    if (commandValues[3].length() > 0) {
      okay = sendSetting(null, CMD_WEP_KEY);
    } else {
      // A skipped empty key counts as success so the loop goes on to the next key.
      okay = true;
    }
    return okay;
  }

  /**
   * Logs in as root with commandValues[0], sends one command built from commandValues and the
   * element's attributes, logs out, and reports whether the reply contains ok followed by CRLF. A
   * failed login or any exception gives false. The WEP commands do not read the element, so it may
   * be null for them; the other commands read its attributes. Example: interface 2 and ssid 101
   * send store ifc 2 wlan ssid 101.
   */
  public boolean sendSetting(Element printer, int command) {
    boolean success = false;
    String result = "";

    // A new connection is made on each call, so every setting gets its own login session.
    ParserBase conn = new ParserBase();

    try {

      if (conn.login(ip, "root", commandValues[0])) {

        switch (command) {

          case CMD_WEP_KEY:
            // sends the key number [1..4] and the key value

            result = conn.sendCommand("store ifc " + commandValues[1]
                                      + " wlan key " +
                                      commandValues[2] + " " +
                                      commandValues[3]);

            break;

          case CMD_DEFAULT_WEP_KEY:
            result = conn.sendCommand("store ifc " + commandValues[1]
                                      + " wlan defkey "
                                      + commandValues[2]);
            break;

          case CMD_DEFAULT_WEP_KEY_ZERO:
            result = conn.sendCommand("store ifc " + commandValues[1]
                                      + " wlan defkey " + "0");
            break;

          case CMD_SSID:
            result = conn.sendCommand("store ifc " + commandValues[1]
                                      + " wlan ssid "
                                      + printer.getAttributeValue("ssid"));
            break;

          case CMD_OPERATIONAL_MODE:
            // Lowercased first, so Infrastructure in any case becomes managed and AdHoc becomes
            // adhoc.
            String temp = printer.getAttributeValue("operationalMode").toLowerCase();
            if (temp.equals("infrastructure")) temp = "managed";
            result = conn.sendCommand("store ifc " + commandValues[1]
                                      + " wlan mode " + temp);
            break;

          case CMD_TRANSMIT_RATE:
            result = conn.sendCommand("store ifc " + commandValues[1]
                                      + " wlan speed "
                                      +
                                      printer.getAttributeValue("transmissionRate").toLowerCase());
            break;

          case CMD_ANTENNA_DIVERSITY:
            result = conn.sendCommand("store ifc " + commandValues[1]
                                      + " wlan antenna "
                                      +
                                      printer.getAttributeValue("antennaDiversity").toLowerCase());
            break;

          case CMD_SUB_CHANNEL:

            result = conn.sendCommand("store ifc " + commandValues[1]
                                      + " wlan channel "
                                      +
                                      printer.getAttributeValue("subChannel").toLowerCase());
            break;

          case CMD_PREAMBLE:
            // The preamble is sent without lowercasing, unlike the other settings.
            result = conn.sendCommand("store ifc " + commandValues[1]
                                      + " wlan preamble "
                                      +
                                      printer.getAttributeValue("preamble"));
            break;

          case CMD_POWER_MODE:
            result = conn.sendCommand("store ifc " + commandValues[1]
                                      + " wlan pmm "
                                      +
                                      printer.getAttributeValue("powerMode").toLowerCase());
            break;

          case CMD_TRANSMIT_POWER:

            result = conn.sendCommand("store ifc " + commandValues[1]
                                      + " wlan txpwr "
                                      +
                                      printer.getAttributeValue("transmitPower").toLowerCase());

            break;

          case CMD_INTERNATIONAL_ROAMING:
            result = conn.sendCommand("store ifc " + commandValues[1]
                                      + " wlan opts "
                                      +
                                      printer.getAttributeValue("internationalRoaming").toLowerCase());

            break;

          default:
            // Unknown codes send nothing; result stays empty, so the call reports false after
            // logging out.
            System.out.println("Incorrect Telnet Command.");
            break;
        }

        // Success only needs ok followed by CRLF somewhere in the reply, so other text around it
        // is allowed.
        int r = result.indexOf("ok\r\n");
        if (r >= 0) {
          success = true;
        } else {
          success = false;
        }
        conn.logout();
      }
      else {
        throw new Exception("Error: Cannot open socket connection to printer at IP address "
                            + ip);
      }
    }
    catch (Exception e) {
      System.out.println(e.getMessage());
      success = false;
    }
    return success;
  }

  
  /**
   * Maps the record's network mode: 1 gives adhoc, while 0 and any other value give managed.
   */
  public String getOperationalModeName() {
    String result = "";
    int mode = pp.getNetworkMode();
    switch (mode) {
      case 0:
        result = "managed";
        break;
      case 1:
        result = "adhoc";
        break;
      default:
        result = "managed";
        break;
    }

    return result;
  }

  /**
   * 0 to 3 map to rates 1, 2, 5 and 11; any other value gives auto.
   */
  public String getTxRateName() {
    String result = "";
    int rate = pp.getTxRate();
    switch (rate) {
      case 0:
        result = "1";
        break;
      case 1:
        result = "2";
        break;
      case 2:
        result = "5";
        break;
      case 3:
        result = "11";
        break;
      default:
        result = "auto";
        break;
    }

    return result;
  }

  /**
   * 0 gives primary, 1 gives aux, and 2 or any other value gives diverse.
   */
  public String getAntennaDiversityName() {
    String result = "";
    int ad = pp.getAntennaDiversity();
    switch (ad) {
      case 0:
        result = "primary";
        break;
      case 1:
        result = "aux";
        break;
      case 2:
        result = "diverse";
        break;
      default:
        result = "diverse";
        break;
    }

    return result;

  }

  /**
   * Lets callers tell after a send whether abort was requested; the flag stays true once set.
   */
  public boolean isAborted() {
    return aborted;
  }

};
