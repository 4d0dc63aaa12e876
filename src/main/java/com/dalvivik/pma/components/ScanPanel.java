/*
 * A Swing dialog that keeps a wireless.xml file of printer settings, shows its contents, checks
 * them and, on Start, pushes each enabled printer's wireless properties and WEP keys over the
 * network. Opening goes through showDialog, then buildUi, then loadDocument. If wireless.xml is
 * absent, loadDocument first writes it from the selected wireless printers in the database, or
 * from a default printer element, and then parses it and lists every printer in the text area. The
 * Start button launches a PropertiesSendThread with this dialog and turns into a Stop button that
 * calls abort on the current PrinterConfigurator. The methods share document, rootElement,
 * wepKeys, use40BitEncryption and sender. validateWep must run before formatWepKey, because it
 * sets the encryption width that formatWepKey reads.
 */
package com.dalvivik.pma.components;

import com.dalvivik.pma.pdb.PrinterDataBase;
import com.dalvivik.pma.device.PrinterProperties;
import com.dalvivik.pma.pdb.PrinterTree;
import com.dalvivik.pma.pdb.PrinterTreeConstants;
import com.dalvivik.pma.dialogs.WindowLocator;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.List;
import java.util.ListIterator;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;

/**
 * The ScanPanel class is responsible for sending wireless properties and wep keys
 * information to one or multiple wireless printers on the network.
 */

public class ScanPanel extends JDialog implements PrinterTreeConstants, ActionListener{
  /**
   * Supplies the localized labels "start", "cancel" and "stop" for the two buttons.
   */
  com.dalvivik.pma.util.MessageBundle strings = new com.dalvivik.pma.util.MessageBundle('e',"com.dalvivik.pma.resources.Maint");

  PrinterDataBase printerDataBase;
  /**
   * Written only by validateWep, from the WEP encryption attribute, and read by formatWepKey to
   * require 10 or 26 hex characters. If a printer has no encryption attribute, the value left by
   * an earlier printer stays in force, and before any call it means 128-bit.
   */
  boolean use40BitEncryption = false;
  /**
   * Cleared when Start is pressed and set at the end of sendProperties, including when the loop
   * ends early on an abort.
   */
  boolean finished = false;
  /**
   * A new thread is created on every Start press; the dialog keeps only the most recent one.
   */
  Thread worker;
  Vector items = new Vector();
  /**
   * Replaced for each enabled printer in sendProperties. It is the object the Stop button aborts,
   * so it is null until the first printer is reached.
   */
  PrinterConfigurator sender;
  /**
   * Filled by validateWep from the most recently validated printer. sendProperties refills it
   * for each printer before sending its keys.
   */
  public String[] wepKeys = new String[4];
  JButton startButton = new JButton(strings.getString("start"));
  JButton cancelButton = new JButton(strings.getString("cancel"));
  /**
   * Captured in buildUi so that Stop can restore the Start button's colour after it has been
   * painted red.
   */
  Color defaultBackground;
  JTextArea outputArea = new JTextArea();
  /**
   * Re-read from document at the start of most methods. createFromDatabase and
   * createDefaultDocument point it at a newly built root.
   */
  private Element rootElement;
  /**
   * Holds either the parsed wireless.xml or a document built in memory by the create methods.
   * sendProperties edits its attributes in place.
   */
  private Document document;

  /**
   * Only stores the database and uses its frame as the dialog owner; no UI is built until
   * showDialog.
   */
  public ScanPanel(PrinterDataBase printerDataBase){
    super(printerDataBase.frame,"Wireless Properties");
    this.printerDataBase = printerDataBase;
  }

  /**
   * Builds one Printer element from live printer properties, marked enabled, with a
   * TelnetRootPassword child, a WirelessProperties child and a WEP child. No preamble attribute is
   * written, so validateWirelessProperties reports a missing preamble for such a printer until the
   * file is edited.
   */
  public Element buildPrinterElement(PrinterProperties properties){
    Element pElement = new Element("Printer");
    pElement.setAttribute("enabled","true");
    pElement.setAttribute("name",properties.getName());
    pElement.setAttribute("ipAddress",properties.getIpAddress());
    pElement.setAttribute("iFNum",properties.getIFnum());

    Element rElement = new Element("TelnetRootPassword");
    rElement.setAttribute("password",properties.getTelnetRootPassword());

    Element wireless = new Element("WirelessProperties");
    wireless.setAttribute("ssid",properties.getSSID());
    wireless.setAttribute("operationalMode",properties.getOpModeStr());
    wireless.setAttribute("powerMode",properties.getPowerModeStr());
    wireless.setAttribute("antennaDiversity",properties.getAntennaDiversityStr());
    wireless.setAttribute("transmissionRate",properties.getTxRateStr());
    wireless.setAttribute("subChannel",properties.getSubChannel());
    wireless.setAttribute("transmitPower",properties.getTxPower());
    // Stored as the text "true" or "false". validateWirelessProperties accepts these values, and
    // sendProperties later rewrites them to "intnl" or "-intnl".
    wireless.setAttribute("internationalRoaming",new Boolean(properties.getInternationalRoaming()).toString());


    // New entries start with WEP disabled and four empty keys. validateWep then reports "WEP keys
    // are disabled" and leaves every wepKeys slot untouched.
    Element wepElement = new Element("WEP");
    wepElement.setAttribute("state","disabled");
    wepElement.setAttribute("encryption","40bit");

    Element key1 = new Element("Key1");
    key1.setAttribute("value","");
    wepElement.addContent(key1);
    Element key2 = new Element("Key2");
    key2.setAttribute("value","");
    wepElement.addContent(key2);
    Element key3 = new Element("Key3");
    key3.setAttribute("value","");
    wepElement.addContent(key3);
    Element key4 = new Element("Key4");
    key4.setAttribute("value","");
    wepElement.addContent(key4);

    pElement.addContent(rElement);
    pElement.addContent(wireless);
    pElement.addContent(wepElement);

    return pElement;
  }

  /**
   * Walks every Printer child and, for each enabled one, converts some attributes in place into
   * the values sent to the printer. It then sends the wireless properties, and only if that
   * returns exactly "No errors" it validates and sends the WEP keys. A result of "Abort" from
   * either send stops the whole loop, so the remaining printers are skipped.
   */
  protected void sendProperties(){
    String errors,svrMsg = "";
    Element printer,wirelessElement;

    rootElement = document.getRootElement();
    List printers = rootElement.getChildren();
    outputArea.setText("");
    outputArea.append("The wireless properties are being sent to the printers.\nPress the Stop key to abort the batch mode process.\n\nNote:\nIn order for the new property values \nand encryption keys to take effect, \nthe printer must be rebooted.");
    ListIterator prtIt = printers.listIterator();
    while(prtIt.hasNext()){
      printer = (Element)prtIt.next();
      // Only the exact text "true" selects a printer here, unlike validateAll, which ignores case.
      // Every Printer element needs an enabled attribute for this comparison.
      if(printer.getAttributeValue("enabled").equals("true")){
        outputArea.append("\n----------------------------------------\n");
        outputArea.append("Sending wireless properties to: "+printer.getAttributeValue("name")+"\n");
        String address = printer.getAttributeValue("ipAddress");
        outputArea.append("IP Address: "+address+ "\n");
        outputArea.append("----------------------------------------\n");
        outputArea.append("Errors:");
        // A fresh configurator is made per printer address; the Stop handler aborts whichever one
        // is current.
        sender = new PrinterConfigurator(address);
        wirelessElement = printer.getChild("WirelessProperties");
        // Power levels 1 to 5 are replaced by 100, 250, 500, 750 and 1000, so "3" is sent as
        // "500". Any other value, such as "off", passes through unchanged.
        String pMode = wirelessElement.getAttributeValue("powerMode");
        if(pMode.equals("1")){
          wirelessElement.getAttribute("powerMode").setValue("100");
        }else if(pMode.equals("2")){
          wirelessElement.getAttribute("powerMode").setValue("250");
        }else if(pMode.equals("3")){
          wirelessElement.getAttribute("powerMode").setValue("500");
        }else if(pMode.equals("4")){
          wirelessElement.getAttribute("powerMode").setValue("750");
        }else if(pMode.equals("5")){
          wirelessElement.getAttribute("powerMode").setValue("1000");
        }


        // "auxiliary" in any case is shortened to "aux"; "primary" and "diverse" are sent as
        // written.
        if (wirelessElement.getAttributeValue("antennaDiversity").equalsIgnoreCase("auxiliary")) {
	            wirelessElement.getAttribute("antennaDiversity").setValue("aux");
        }

        // Only the exact text "true" becomes "intnl"; every other value becomes "-intnl".
        if (wirelessElement.getAttributeValue("internationalRoaming").equals("true") ) {
	            wirelessElement.getAttribute("internationalRoaming").setValue("intnl");
        } else {
	            wirelessElement.getAttribute("internationalRoaming").setValue("-intnl");
        }



        // The returned text decides the branch: "No errors" continues to WEP, "Abort" ends the
        // batch, and anything else is printed below as this printer's errors.
        errors = sender.sendWirelessProperties(printer);
        if(errors.equals("No errors")){
          // A new array keeps a previous printer's keys from being sent. Slots that validateWep
          // does not fill, for a disabled WEP or a missing Key element, stay null. Its boolean
          // result is not used here; only the keys it formats and its printed checks matter.
          wepKeys = new String[4];
          validateWep(printer);
          errors =sender.sendWepKeys(printer,wepKeys);
          // An abort during the WEP step also ends the loop, after the wireless properties were
          // already sent to this printer.
          if(errors.equals("Abort")){
            outputArea.append("\nSetting wireless properties aborted by user.\n");
            outputArea.append("----------------------------------------\n");
            break;
          }else{
            outputArea.append("     None\n");
            outputArea.append("\nProperties successfully set.\n");
          }
        }else{
          if(errors.equals("Abort")){
            outputArea.append("\nSetting wireless properties aborted by user.\n");
            outputArea.append("----------------------------------------\n");
            break;
          }
        }
        // On success this prints sendWepKeys' returned text after the success lines; on a wireless
        // failure it prints the error text from sendWirelessProperties.
        outputArea.append("\n"+errors+"\n");
        outputArea.append("----------------------------------------\n");
      }
    }
    // Reached both after the last printer and after a break on abort.
    finished = true;
  }

  /**
   * Lists every Printer element in the output area. Enabled printers get their name, address,
   * wireless and WEP details. Disabled printers get only a warning, and only when both name and
   * address exist. A missing enabled attribute is reported instead of being treated as disabled.
   */
  void showPrinters(){
    rootElement = document.getRootElement();
    List printers = rootElement.getChildren();
    ListIterator prtIt = printers.listIterator();
    while(prtIt.hasNext()){
      Element printer = (Element)prtIt.next();
      // This is the only loop in the dialog that checks for a missing enabled attribute before
      // comparing it. A value such as "TRUE" fails the exact test below and is listed as disabled.
      if(printer.getAttribute("enabled") != null){
        if(printer.getAttributeValue("enabled").equals("true")){
          outputArea.append("----------------------------------------\n");
          if(printer.getAttribute("name") != null){
            outputArea.append("Printer Name = " + printer.getAttributeValue("name") + "\n");
          }else{
            outputArea.append("Printer Name = \n");
          }
          if(printer.getAttribute("ipAddress") != null){
            outputArea.append("IP Address = " + printer.getAttributeValue("ipAddress") + "\n");
          }else{
            outputArea.append("IP Address = \n");
          }
          showWirelessProperties(printer);
          showWepProperties(printer);
        }else{
          if(printer.getAttribute("name") != null && printer.getAttribute("ipAddress") != null){
            outputArea.append("----------------------------------------\n");
            outputArea.append("Warning: printer shown below is disabled. \n");
            outputArea.append("Printer Name = " + printer.getAttributeValue("name") + "\n");
            outputArea.append("IP Address = " + printer.getAttributeValue("ipAddress") + "\n");
          }
        }
      }else{
        if(printer.getAttribute("name") != null){
          outputArea.append("----------------------------------------\n");
          outputArea.append("Error: 'enable' element missing from \n");
          outputArea.append("Printer Name = " + printer.getAttributeValue("name") + "\n");
        }else{
          // When both enabled and name are missing, no separator line is printed before this
          // entry.
          outputArea.append("Printer Name = \n");
        }
        if(printer.getAttribute("ipAddress") != null){
          outputArea.append("IP Address = " + printer.getAttributeValue("ipAddress") + "\n");
        }else{
          outputArea.append("IP Address = \n");
        }
      }
    }
  }
  /**
   * Prints each known wireless attribute as "label = value", or with an empty value when the
   * attribute is absent. The exception thrown for a missing WirelessProperties element is caught
   * by the empty catch at the end, so only the error line appears.
   */
  void showWirelessProperties(Element pr){
    Element wirelessElement = pr.getChild("WirelessProperties");
    try{
      if(wirelessElement == null){
        outputArea.append("Error: Missing WirelessProperties element. \n");
        throw new Exception("No printers");
      }
      outputArea.append("----------------------------------------\n");
      outputArea.append("Wireless Properties \n");
      outputArea.append("----------------------------------------\n");
      if(wirelessElement.getAttribute("ssid") != null){
        outputArea.append("ssid = " + wirelessElement.getAttributeValue("ssid") + "\n");
      }else{
        outputArea.append("ssid = \n");
      }
      if(wirelessElement.getAttribute("operationalMode") != null){
        outputArea.append("Operational mode = " + wirelessElement.getAttributeValue("operationalMode") + "\n");
      }else{
        outputArea.append("Operational mode = \n");
      }
      if(wirelessElement.getAttribute("powerMode") != null){
        outputArea.append("Power mode = " +
                          wirelessElement.getAttributeValue("powerMode") + "\n");
      }else{
        outputArea.append("Power mode = \n");
      }
      if(wirelessElement.getAttribute("antennaDiversity") != null){
        outputArea.append("Antenna diversity = " +
                          wirelessElement.getAttributeValue("antennaDiversity") + "\n");
      }else{
        outputArea.append("Antenna diversity = \n");
      }
      if(wirelessElement.getAttribute("transmissionRate") != null){
        outputArea.append("Transmission rate = " +
                          wirelessElement.getAttributeValue("transmissionRate") + "\n");
      }else{
        outputArea.append("Transmission rate = \n");
      }
      if(wirelessElement.getAttribute("subChannel") != null){
        outputArea.append("Sub Channel = " +
                          wirelessElement.getAttributeValue("subChannel") + "\n");
      }else{
        outputArea.append("Sub Channel = \n");
      }
      if(wirelessElement.getAttribute("preamble") != null){
        outputArea.append("Preamble Length = " +
                          wirelessElement.getAttributeValue("preamble") + "\n");
      }else{
        outputArea.append("Preamble Length = \n");
      }
      if(wirelessElement.getAttribute("transmitPower") != null){
        outputArea.append("Transmit Power = " +
                          wirelessElement.getAttributeValue("transmitPower") + "\n");
      }else{
        outputArea.append("Transmit Power = \n");
      }
      if(wirelessElement.getAttribute("internationalRoaming") != null){
        outputArea.append("International Roaming Enabled = " +
                          wirelessElement.getAttributeValue("internationalRoaming") + "\n");
      }else{
        outputArea.append("International Roaming Enabled = \n");
      }
    }catch(Exception e){}
  }
  /**
   * Prints the WEP state, encryption, selected key and four key values. A Key element without a
   * value attribute prints as "null" through string concatenation.
   */
  void showWepProperties(Element pr){
    String note = "";
    String keyVal = "";
    Element wepElement = pr.getChild("WEP");
    if(wepElement == null){
      outputArea.append("Could not find WEP Element \n");
      return;
    }
    outputArea.append("----------------------------------------\n");
    outputArea.append("WEP Properties \n");
    outputArea.append("----------------------------------------\n");
    if(wepElement.getAttribute("state") != null){
      outputArea.append("WEP Enabled = " + wepElement.getAttributeValue("state")
                        + "\n");
    }else{
      outputArea.append("WEP Enabled = \n");
    }
    if(wepElement.getAttribute("encryption") != null){
      outputArea.append("WEP Encryption = " +
                        wepElement.getAttributeValue("encryption") + "\n");
    }else{
      outputArea.append("WEP Encryption = \n");
    }
    if(wepElement.getAttribute("selectedKey") != null){
      outputArea.append("WEP Selected Key = " +
                        wepElement.getAttributeValue("selectedKey") + "\n");
    }else{
      outputArea.append("WEP Selected Key = \n");
    }
    Element wep = wepElement.getChild("Key1");
    if(wep != null){
      outputArea.append("WEP Key 1 = " +
                        wep.getAttributeValue("value") + "\n");
    }else{
      outputArea.append("WEP Key 1 = \n");
    }
    wep = wepElement.getChild("Key2");
    if(wep != null){
      outputArea.append("WEP Key 2 = " +
                        wep.getAttributeValue("value") + "\n");
    }else{
      outputArea.append("WEP Key 2 = \n");
    }
    wep = wepElement.getChild("Key3");
    if(wep != null){
      outputArea.append("WEP Key 3 = " +
                        wep.getAttributeValue("value") + "\n");
    }else{
      outputArea.append("WEP Key 3 = \n");
    }
    wep = wepElement.getChild("Key4");
    if(wep != null){
      outputArea.append("WEP Key 4 = " +
                        wep.getAttributeValue("value") + "\n");
    }else{
      outputArea.append("WEP Key 4 = \n");
    }
  }
  /**
   * Returns true only when no enabled printer produced a validation error. A missing iFNum prints
   * a message and adds to errorCount. Printers match "enabled" ignoring case here.
   */
  boolean validateAll(){
    int waypointCount = 0;
    int errorCount = 0;
    int itemsSelected = 0;
    int notUsed = 0;
    boolean returnStatus = true;

    // Appends to whatever loadDocument already wrote rather than clearing the area.
    rootElement = document.getRootElement();
    List printers = rootElement.getChildren();
    outputArea.append("----------------------------------------\n");
    outputArea.append("Verifying the contents of the wireless.xml file.\n" +
                      "If any errors are found below, please correct\n"+
                      "them in the wireless.xml file or set the \n 'Printer enabled' attribute to false for the \n printer with the errors.\n");
    outputArea.append("----------------------------------------\n");
    ListIterator prtIt = printers.listIterator();
    while(prtIt.hasNext()){
      Element printer = (Element)prtIt.next();
      // The printer's enabled attribute must be present. Any case of "true" counts here, so "TRUE"
      // is validated even though sendProperties will not send it.
      if(printer.getAttributeValue("enabled").equalsIgnoreCase("true")){
        outputArea.append("----------------------------------------\n");
        outputArea.append("Printer Name = " + printer.getAttributeValue("name") + "\n");
        outputArea.append("IP Address = " + printer.getAttributeValue("ipAddress") + "\n");
        // iFNum is only required to be present; its value is never examined.
        if(printer.getAttribute("iFNum") != null){
          // validateWirelessProperties returns true when it found an error, so false here means
          // the wireless section passed.
          if(validateWirelessProperties(printer) == false){
            outputArea.append("No errors were found.\n");
          }else{
            errorCount++;
          }
          // Besides checking, validateWep sets use40BitEncryption and writes formatted keys into
          // wepKeys. The array is not reset between printers, so afterwards a slot holds the last
          // key written to it by any enabled printer.
          if(validateWep(printer)){
            errorCount++;
          }else{
            // validateWep only returns false when a WEP element exists; its state attribute may
            // still be missing.
            if("enabled".equalsIgnoreCase(printer.getChild("WEP").getAttributeValue("state"))){
              outputArea.append("No errors were found.\n");
            }
          }
        }else{
          outputArea.append("Error: Missing iFNum. Validation cannot proceed!");
          errorCount++;
        }
      }
    }
    // One failing printer is enough to make the whole file invalid.
    if(errorCount > 0){
      returnStatus = false;
    }else{
      returnStatus = true;
    }
    return returnStatus;
  }
  /**
   * Returns true when an error was found. A missing WirelessProperties element returns true
   * without printing anything. The other checks run only after the operational mode is known to be
   * infrastructure or adhoc. Transmission rate, sub channel and transmit power are checked for ad
   * hoc mode only.
   */
  boolean validateWirelessProperties(Element pr){
    boolean error = false;
    Element wp = pr.getChild("WirelessProperties");
    if(wp == null){
      error = true;
      return error;
    }
    outputArea.append("----------------------------------------\n");
    outputArea.append("Checking Wireless Properties:\n\n");
    if(wp.getAttribute("ssid") != null){
      String x = wp.getAttributeValue("ssid");
      int keyLen = x.length();
      // Length is counted in Java characters: an empty SSID or one of 33 characters fails, while 1
      // to 32 pass.
      if(keyLen < 1 || keyLen > 32){
        outputArea.append("Error: Invalid SSID.\n"+
                          "SSID length must > 0 and < 33.\n\n");
        error = true;
      }
    }else{
      outputArea.append("Error: Missing SSID.\n");
      error = true;
    }
    if(wp.getAttribute("operationalMode") != null){
      if((wp.getAttributeValue("operationalMode").equalsIgnoreCase("infrastructure"))
         || (wp.getAttributeValue("operationalMode").equalsIgnoreCase("adhoc"))){
        if(wp.getAttribute("powerMode") != null){
          // "off" in any case skips the numeric check. Otherwise the value must parse to 1 to 5,
          // so "0", "6" and "low" all produce the same message.
          if(!wp.getAttributeValue("powerMode").equalsIgnoreCase("off")){
            String outMsg = "";
            try{
              String x = wp.getAttributeValue("powerMode");
              int i=Integer.parseInt(x);
              if(i<1 || i>5){
                outMsg = "Power saver mode can either be 'off' (CAM),\n"+
                  "or set to a value of 1-5 \n\n";
                error = true;
              }
            }catch(NumberFormatException e){
              outMsg = "Power saver mode can either be 'off' (CAM),\n"+
                "or set to a value of 1-5 \n\n";
              error = true;
            }
            if(!outMsg.equals("")){
              outputArea.append("Error: Invalid power saver mode.\n"+
                                outMsg);
            }
          }
        }else{
          outputArea.append("Error: Missing power saver mode.\n");
          error = true;
        }
        if(wp.getAttribute("antennaDiversity") != null){
          if(!(wp.getAttributeValue("antennaDiversity").equalsIgnoreCase("primary")) &&
             !(wp.getAttributeValue("antennaDiversity").equalsIgnoreCase("auxiliary")) &&
             !(wp.getAttributeValue("antennaDiversity").equalsIgnoreCase("diverse"))){
            error = true;
            outputArea.append("Error: Invalid antenna diversity.\n"+
                              "Antenna diversity can be set to primary, \n"+
                              "auxiliary or diverse.\n\n");
          }
        }else{
          outputArea.append("Error: Missing antenna diversity.\n");
          error = true;
        }
        if(wp.getAttribute("preamble") != null){
          if(!(wp.getAttributeValue("preamble").equalsIgnoreCase("default")) &&
             !(wp.getAttributeValue("preamble").equalsIgnoreCase("long")) &&
             !(wp.getAttributeValue("preamble").equalsIgnoreCase("short"))){
            error = true;
            outputArea.append("Error: Invalid preamble length.\n"+
                              "Preamble can be set to long, short, or default.\n\n");
          }
        }else{
          outputArea.append("Error: Missing preamble length.\n");
          error = true;
        }
        if(wp.getAttribute("internationalRoaming") != null){
          if(!(wp.getAttributeValue("internationalRoaming").equalsIgnoreCase("true")) &&
             !(wp.getAttributeValue("internationalRoaming").equalsIgnoreCase("false"))){
            error = true;
            outputArea.append("Error: Invalid International roaming value.\n"+
                              "International roaming  can be set to true, or false.\n\n");
          }
        }else{
          outputArea.append("Error: Missing International roaming value.\n");
          error = true;
        }
        // Ignoring case makes "adhoc" match here too; infrastructure mode skips the three checks
        // below.
        if(wp.getAttributeValue("operationalMode").equalsIgnoreCase("AdHoc")){
          if(wp.getAttribute("transmissionRate") != null){
            // Only the exact strings 1, 2, 5 and 11 are allowed, or "auto" in any case, so "5.5"
            // is rejected.
            if(!(wp.getAttributeValue("transmissionRate").equals("1")) &&
               !(wp.getAttributeValue("transmissionRate").equals("2")) &&
               !(wp.getAttributeValue("transmissionRate").equals("5")) &&
               !(wp.getAttributeValue("transmissionRate").equals("11")) &&
               !(wp.getAttributeValue("transmissionRate").equalsIgnoreCase("auto"))){
              error = true;
              outputArea.append("Error: Invalid transmission rate.\n" +
                                "Transmission rate can be set to either 1, 2, 5, 11 \n" +
                                "or auto for 1 Mbps, 2Mbps, 5.5 Mbps\n" +
                                "11 Mbps or automatic respectively.\n\n");
            }
          }else{
            outputArea.append("Error: Missing transmission rate.\n");
            error = true;
          }
          // A missing subChannel passes silently, unlike a missing transmitPower. Only the exact
          // word "default" skips the number test, and numbers 0 through 15 pass.
          if(wp.getAttribute("subChannel") != null){
            String x = wp.getAttributeValue("subChannel");
            if(!x.equals("default")){
              try{
                int i = Integer.parseInt(x);
                if((Integer.parseInt(x) < 0) ||
                   (Integer.parseInt(x) > 15)){
                  error = true;
                  outputArea.append("Error: Invalid sub channel number.\n" +
                                    "Sub channel can be set to 1 thru 15 or default.\n\n");
                }
              }catch(NumberFormatException e){
                error = true;
                outputArea.append("Error: Invalid sub channel number.\n" +
                                  "Sub channel can be set to 1 thru 15 or default.\n\n");
              }
            }

          }
          if(wp.getAttribute("transmitPower") != null){
            String x = wp.getAttributeValue("transmitPower");
            try{
              int i = Integer.parseInt(x);
              // Any integer from 0 to 100 passes; a non-number such as "50%" fails through the
              // parse exception.
              if((Integer.parseInt(x) < 0) ||
                 (Integer.parseInt(x) > 100)){
                error = true;
                outputArea.append("Error: Invalid transmit power.\n" +
                                  "Transmit power is 1 to 100.\n" +
                                  "(This is in percent not milliwatts).\n\n");
              }
            }catch(NumberFormatException e){
              error = true;
              outputArea.append("Error: Invalid transmit power.\n" +
                                "Transmit power is 1 to 100.\n" +
                                "(This is in percent not milliwatts).\n\n");
            }
          }else{
            outputArea.append("Error: Missing transmit power.\n");
            error = true;
          }
        }

      }else{
        // An unknown mode sets the error and skips every remaining check for this printer.
        outputArea.append("Error: Invalid operational mode.\n"+
                          "Valid operational modes are Infrastructure and AdHoc.\n"+
                          "Further validation checking cannot be performed \n"+
                          "until this is corrected.\n");
        error = true;
      }
    }else{
      outputArea.append("Error: Missing operational mode.\n"+
                        "Further validation checking cannot be performed \n"+
                        "until this is corrected.\n");
      error = true;
    }
    return error;
  }
  /**
   * Returns true on an error. A missing WEP element returns true without printing anything. The
   * checks below run only when state is "enabled" in any case; a missing state attribute skips
   * them all and returns false. An encryption value other than 40bit or 128bit returns at once,
   * before any key is formatted. Slots for absent Key elements keep their earlier contents.
   */
  boolean validateWep(Element pr){
    String key1="",key2="",key3="",key4="";
    String note = "";
    boolean error = false;
    Element wepElement = pr.getChild("WEP");
    if(wepElement == null){
      error = true;
      return error;
    }
    outputArea.append("----------------------------------------\n");
    outputArea.append("Checking WEP Properties:\n\n");
    if(wepElement.getAttribute("state") != null){
      String wepState = wepElement.getAttributeValue("state");
      // Any other state, such as "disabled", only prints a notice and leaves the keys unchecked.
      if(wepState.equalsIgnoreCase("enabled")){
        if(wepElement.getAttribute("encryption") != null){
          if((wepElement.getAttributeValue("encryption").equalsIgnoreCase("40bit"))){
            use40BitEncryption = true;
          }else{
            if((wepElement.getAttributeValue("encryption").equalsIgnoreCase("128bit"))){
              use40BitEncryption = false;
            }else{
              error = true;
              outputArea.append("Error: Only 40bit or 128bit encryption is allowed.\n");
              return error;
            }
          }
        }
        if(wepElement.getAttribute("selectedKey") != null){
          // A non-numeric selectedKey leaves keyNum at 0 and is reported as out of range.
          int keyNum = 0;
          try{
            keyNum = Integer.parseInt(wepElement.getAttributeValue("selectedKey"));
          }catch(NumberFormatException e){
          }
          // For example, "5" or "0" fails. A missing selectedKey attribute is not reported.
          if(keyNum < 1 || keyNum > 4){
            error = true;
            outputArea.append("Error: Selected key numbers can only be 1-4.\n");
          }
        }
        Element wep = wepElement.getChild("Key1");
        if(wep != null){
          String keyNumber = "1";
          // Each Key element that is present must carry a value attribute, because formatWepKey
          // calls methods on it directly.
          key1 = wep.getAttributeValue("value");
          wepKeys[0] = formatWepKey(key1, 1);
          if (wepKeys[0].equals("Error") ) {
            error = true;
          }
        }
        wep = wepElement.getChild("Key2");
        if(wep != null){
          String keyNumber = "2";
          key2 = wep.getAttributeValue("value");
          wepKeys[1] = formatWepKey(key2, 2);
          if (wepKeys[1].equals("Error") ) {
            error = true;
          }
        }
        wep = wepElement.getChild("Key3");
        if(wep != null){
          String keyNumber = "3";
          key3 = wep.getAttributeValue("value");
          wepKeys[2] = formatWepKey(key3, 3);
          if (wepKeys[2].equals("Error") ) {
            error = true;
          }
        }
        wep = wepElement.getChild("Key4");
        if(wep != null){
          String keyNumber = "4";
          key4 = wep.getAttributeValue("value");
          wepKeys[3] = formatWepKey(key4, 4);
          if (wepKeys[3].equals("Error") ) {
            error = true;
          }
        }
      }else{
        outputArea.append("WEP keys are disabled.\n");
      }
    }
    return error;
  }
  /**
   * Turns a hex key into colon-separated byte pairs, e.g. a 40-bit key "0A1B2C3D4E" becomes
   * "0A:1B:2C:3D:4E". An empty key returns an empty string without any check. On a wrong length or
   * a non-hex pair it prints a message and returns the literal "Error", which the callers test
   * for.
   */
  private String formatWepKey(String wepKey, int keyNum){
    String errorMsg = "";
    String key = "";
    String cookedKey = "";
    int keySize = 0;

    try{
      if (!wepKey.equals("")) {
        if (use40BitEncryption) {
          // 40-bit keys need 10 characters, giving 5 pairs; 128-bit keys need 26, giving 13 pairs.
          if (wepKey.length() != 10)      throw new LengthException(this,"40 Bit Length Error");
          keySize = 5;
        } else {
          if (wepKey.length() != 26)      throw new LengthException(this,"128 Bit Length Error");
          keySize = 13;
        }

        int startPos = 0;
        int endPos = 2;
        for (int i=0; i<keySize; i++) {
          // The parsed number is used only to reject non-hex pairs; the pair is copied as written,
          // so letter case is preserved.
          int x = Integer.parseInt(wepKey.substring(startPos,endPos),16);
          key = key + wepKey.substring(startPos,endPos) + ":";
          startPos = startPos + 2;
          endPos = endPos + 2;
        }
        // Drops the colon appended after the last pair.
        cookedKey =  key.substring(0,key.length()-1);
      }
    }catch (NumberFormatException nfe){
      errorMsg = "Error: in WEP Key " + keyNum + "\n" +
        "The value of a WEP key consists of HEX numbers (0-9,A-F) only.\n" +
        "Please correct all non-HEX characters.";
      outputArea.append(errorMsg + "\n");
      cookedKey = "Error";
    }catch(LengthException le){
      // The branch is picked by message text, so these strings must stay identical to the ones
      // thrown above.
      if (le.getMessage().equals("40 Bit Length Error")) {
        errorMsg = "Error: in WEP Key " + keyNum + "\n"
          + "You must enter exactly 10 HEX characters \n"
          + "when you are using 40 bit encryption.";
      } else if (le.getMessage().equals("128 Bit Length Error")) {
        errorMsg = "Error in WEP Key " + keyNum + "\n"
          + "You must enter exactly 26 HEX characters \n"
          + "when you are using 128 bit encryption.";
      }

      outputArea.append(errorMsg + "\n");
      cookedKey = "Error";
    }
    return cookedKey;
  }
  /**
   * saveDocument builds the same path on its own, so both places must change together.
   */
  String getWirelessFilePath(){
    String filePath = com.dalvivik.pma.products.ProductFrame.ppmHome +
      System.getProperty("file.separator") + "wireless.xml";
    return filePath;
  }

  /**
   * Uses the wireless.xml file in the home directory. If the file is missing, it is first created
   * from the wireless printers in the database. If none are found, a default document is written
   * instead. Errors while parsing are only printed, and showPrinters runs only when a
   * document is held.
   */
  public void loadDocument(){
    Object laser = null;
    String note = "";
    File configFile;
    String message;
    try{
      // Get the file path
      configFile = new java.io.File(getWirelessFilePath());
      // An absent file is first built from the database. If that yields nothing, the default
      // document is used instead, and the message shown matches the source that was used.
      if (!configFile.exists()){
        configFile = createFromDatabase();
        message = "A wireless.xml file has been created from \n"+
          " the wireless printers in your database. \n" +
          "Please check the values and make any corrections \n"+
          "necessary in the wireless.xml file.\n";
        // null comes back either when no selected printer is wireless or when saveDocument could
        // not create the file.
        if(configFile == null){
          configFile = createDefaultDocument();
          message = "A wireless.xml file has been created from \n" +
            "default values. You must edit this file to \n"+
            "use it for the wireless printers that \n"+
            "are on your network.\n ";
        }
      }else{
        message = "Please verify the data below.\n" +
          "If anything needs to be corrected, press the cancel \n"+
          "button and correct the data in the wireless.xml file.\n";
      }
      outputArea.append(message);
      SAXBuilder builder = new SAXBuilder();
      // Asks the underlying Apache parser to accept Java encoding names in the XML declaration.
      builder.setFeature("http://apache.org/xml/features/allow-java-encodings",true);
      // After a create method ran, this re-reads the file that was just saved. If parsing throws,
      // document still holds what the create method built in memory, so showPrinters below can
      // list it.
      document = builder.build(configFile);
    }catch(Exception e){
      System.out.println(e.getMessage());
    }
    if(document != null){
      showPrinters();
    }
  }

  /**
   * Collects the database's selected printers and keeps those whose interface reports WLAN. For
   * each one it loads the wireless properties and adds a Printer element. An exception part-way
   * through is printed and keeps the elements added so far. With no elements it returns null
   * without writing anything; otherwise it saves and returns the file.
   */
  File createFromDatabase(){
    PrinterProperties properties;
    try{
      rootElement = new Element("WirelessPrinters");
      document = new Document(rootElement);
      rootElement=document.getRootElement();
      Enumeration selections = printerDataBase.getSelections(2).elements();
      while (selections.hasMoreElements()) {
        PrinterTree item = (PrinterTree) selections.nextElement();
        properties = item.getPrinterProperties();
        if(properties.lIfc.isWlan()){
          properties.loadWirelessProperties();
          rootElement.addContent(buildPrinterElement(properties));
        }
      }
    }catch(Exception e){
      e.printStackTrace();
    }
    if(rootElement.getChildren().isEmpty()){
      File configFile = null;
      return configFile;
    }else{
      return saveDocument();
    }
  }
  /**
   * Always writes a file holding the single default printer element, even when building that
   * element failed.
   */
  File createDefaultDocument(){
    try{
      rootElement = new Element("WirelessPrinters");
      document = new Document(rootElement);
      rootElement=document.getRootElement();
      rootElement.addContent(PrinterConfigurator.createDefaultPrinterElement());
    }catch(Exception e){
      e.printStackTrace();
    }
    return saveDocument();
  }

  /**
   * The text area is sized to 20 rows by 30 columns before pack, and the dialog is centred on the
   * database frame. Any exception while building or showing is only printed.
   */
  public void showDialog(){
    try{
      buildUi();
      pack();
      setResizable(true);
      WindowLocator.centerOnFrame(printerDataBase.frame,this);
      setResizable(false);
      setVisible(true);
    }catch(Exception e){
      e.printStackTrace();
    }
  }
  /**
   * loadDocument runs before the caret is moved to 0, so the view opens at the top of the loaded
   * text rather than at its end.
   */
  public void buildUi(){
    outputArea.setRows(20);
    outputArea.setColumns(30);
    loadDocument();
    outputArea.setCaretPosition(0);
    outputArea.setEditable(false);
    Box buttons = new Box(BoxLayout.X_AXIS);
    buttons.add(Box.createRigidArea(new Dimension(90,0)));
    buttons.add(startButton);
    buttons.add(Box.createRigidArea(new Dimension(5,0)));
    buttons.add(cancelButton);
    buttons.add(Box.createHorizontalGlue());
    Container container = getContentPane();
    container.setLayout(new BoxLayout(container,BoxLayout.Y_AXIS));
    container.add(new JScrollPane(outputArea));
    container.add(Box.createVerticalStrut(20));
    container.add(buttons);
    container.add(Box.createVerticalGlue());
    defaultBackground = startButton.getBackground();
    startButton.setFocusPainted(false);
    // The action command, not the label, tells Start from Stop, because the label comes from the
    // message bundle.
    startButton.setActionCommand("start");
    startButton.addActionListener(this);
    cancelButton.addActionListener(this);
  }
  /**
   * Writes document to wireless.xml with two-space indents, new lines and UTF-8, replacing any
   * existing file. If the file cannot be opened it returns null. On a later write error it still
   * returns the file object.
   */
  public File saveDocument(){
    File file = null;
    try{
      file = new File(com.dalvivik.pma.products.ProductFrame.ppmHome +
                      System.getProperty("file.separator")+
                      "wireless.xml");
      FileOutputStream fileOutputStream = new FileOutputStream(file);
      XMLOutputter xmlOutput = new XMLOutputter("  ",true,"UTF-8");
      xmlOutput.output(document,fileOutputStream);
      fileOutputStream.close();
    }catch(FileNotFoundException e){
      System.out.println("The file wireless.xml could not be created.");
      file = null;
    }catch(IOException e){
      System.out.println("Could not write the document to wireless.xml file.");
    }
    return file;
  }
  /**
   * The Start button toggles between two roles. Start clears the output, starts a worker, paints
   * the button red and disables Cancel. Stop aborts the current sender and restores the button at
   * once, without waiting for the worker. Any other source, which is only Cancel, hides the
   * dialog.
   */
  @Override
public void actionPerformed(ActionEvent e){
    String wirelessVERS = "";
    if(e.getSource() == startButton ){
      if(e.getActionCommand().equals("start")){
        finished = false;
        // sendProperties clears the area again when it begins.
        outputArea.setText("");
        worker = new PropertiesSendThread(this);
        worker.start();

        startButton.setText(strings.getString("stop"));
        startButton.setBackground(Color.red);
        cancelButton.setEnabled(false);
        startButton.setActionCommand("stop");
      }else {
        // no sender exists until the worker has reached the first printer
        if(sender != null){
          sender.abort();
        }
        startButton.setText(strings.getString("start"));
        startButton.setBackground(defaultBackground);
        cancelButton.setEnabled(true);
        startButton.setActionCommand("start");
      }
    }else{
      setVisible(false);
    }
  }
  /**
   * A checked exception that formatWepKey throws and catches itself, to jump to the length error
   * branch; its message text selects the error wording.
   */
  static class LengthException extends Exception {
    private final ScanPanel outer;
    public LengthException(ScanPanel outer) {
      this.outer=outer;
    }

    public LengthException(ScanPanel outer,String message){
      super(message);
      this.outer=outer;
    }

  };

}
