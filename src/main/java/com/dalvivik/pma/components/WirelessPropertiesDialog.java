/*
 * Shows a dialog that prepares a wireless.xml file describing the wireless, WEP and Kerberos
 * settings of printers, lists its contents, checks them and then pushes them to each enabled
 * printer. On opening, load either keeps an existing file or writes a new one from the printer
 * database or from a default template, then parses it into doc and prints it into the text area.
 * Start launches a batch thread that re-parses the file, runs verifyDocument and, only if no
 * errors were counted, sendWirelessProperties, which queues one SendWirelessPropsTask per printer
 * on a thread pool. The tasks report through the shared printerResponses table, and the dispatcher
 * polls that table until no printer is still running, then prints every collected result. The text
 * area, doc, file and the stopWireless flag are shared between the Swing side, the batch thread
 * and the tasks.
 */
package com.dalvivik.pma.components;

import com.dalvivik.pma.device.PrinterProperties;
import com.dalvivik.pma.layout.DialogManager;
import com.dalvivik.pma.pdb.PrinterDataBase;
import com.dalvivik.pma.pdb.PrinterTree;
import com.dalvivik.pma.pdb.PrinterTreeConstants;
import com.dalvivik.pma.products.ProductFrame;
import com.dalvivik.pma.util.ResourceHandler;
import com.dalvivik.pma.util.ThreadPool;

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
import java.util.Hashtable;
import java.util.List;
import java.util.ListIterator;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import org.jdom.Comment;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;

/**
 * The dialog is its own ActionListener for both buttons. Every text the user sees, from load
 * messages to per-printer results, is appended to the single text area ta.
 */
public class WirelessPropertiesDialog extends JDialog implements PrinterTreeConstants, ActionListener {

  /**
   * Supplies the button labels, the overwrite-confirmation message and its title through getLabel,
   * getMessage and getTitle.
   */
  ResourceHandler resources = new ResourceHandler('e', "com.dalvivik.pma.resources.Maint");
  PrinterDataBase pdb;

  /**
   * Set by load to the parsed wireless.xml, or to the file returned by createFileFromPDB or
   * createDefaultFile. That can be null when save hits FileNotFoundException. The batch thread
   * parses this same file again on every Start, so edits saved to the file after the dialog opened
   * are what get verified and sent.
   */
  File file = null;
  boolean encryption40bit = false;
  /**
   * Loop flag of the batch thread. Each pass sets it true, either when verification fails or at
   * the end of sendWirelessProperties. The thread resets it to false as it finishes, and Start
   * clears it before a new run.
   */
  boolean stopWireless = false;

  /**
   * The running batch, if any. actionPerformed checks isAlive on it so that a second run cannot
   * start while an aborted one is still winding down.
   */
  Thread batchThread;

  Vector validPrinters = new Vector();
  public String[] WEPKeys = new String[4];
  /**
   * Each call to sendWirelessProperties adds one SendWirelessPropsTask per printer element to this
   * pool.
   */
  ThreadPool threadpool = new ThreadPool(1,10,1000);
  protected Hashtable printerResponses = new Hashtable();

  /**
   * Frames each printer's block in the result text that the tasks build.
   */
  protected static final String DIVIDER = "--------------------------------------------------------------------------------\n";

  JButton btnStart = new JButton(resources.getLabel("start"));
  JButton btnCancel = new JButton(resources.getLabel("cancel"));

  //save the background color
  private Color bkgColor;
  /**
   * Read-only output area for the whole dialog: load messages, the document listing, the
   * verification report and the send results.
   */
  JTextArea ta = new JTextArea();

  // Kerberos related constants
  private static final int SECONDS_PER_DAY = 24*60*60;
  /**
   * These day lengths give the Kerberos limits in each unit. Three days is 3*86400 = 259200
   * seconds, 3*1440 = 4320 minutes or 3*24 = 72 hours. Seven days is 604800 seconds, 10080 minutes
   * or 168 hours. MINUTES_PER_DAY/24 = 60 also serves as the 60-second clock-skew minimum.
   */
  private static final int MINUTES_PER_DAY = 24*60;
  private static final int HOURS_PER_DAY   = 24;

  /**
   * One limit covers both the KDC name and the KDC realm. This constant and the password limit are
   * checked in verifyKerberosProperties and also printed into the header comment, so the written
   * guidance and the check stay in step.
   */
  private static final int MAX_KDC_LENGTH = 127;
  private static final int MAX_PASSWORD_LENGTH = 40;

  /**
   * Replaced whenever a document is built or parsed. Each reader and verifier refetches the root
   * from doc before walking the printer elements.
   */
  private Element rootElement;
  private Document doc;

  /**
   * Checked failure inside checkKeyContents. Its message text selects the user-facing explanation:
   * the length variants end in "=<n>" with the observed length, and that number is cut back out
   * for display.
   */
  class WEPKeysException extends Exception {
    public WEPKeysException() {

    }
    public WEPKeysException(String s) {
      super(s);
    }
  }

  /**
   * Stores the database and sets the owner frame and title only; the content is built later by
   * init.
   */
  public WirelessPropertiesDialog(PrinterDataBase pdb) {
    super(pdb.frame, ResourceHandler.getTitleText("wirelessProperties"));

    this.pdb = pdb;
  }

  /**
   * Turns one printer's stored properties into a Printer element in the file's vocabulary, the
   * reverse of the value rewriting done in SendWirelessPropsTask. The WirelessProperties, WEP and,
   * conditionally, Kerberos children are added in that order, which is the order readDocument
   * lists them.
   */
  public Element createPrinter(PrinterProperties pp) {
    Element printer = new Element("Printer");

    printer.setAttribute("enabled", "true");
    printer.setAttribute("name", pp.getName());
    printer.setAttribute("ipAddress", pp.getIpAddress());
    printer.setAttribute("iFNum", pp.getIFnum());

    Element root = new Element("TelnetRootPassword");

    root.setAttribute("password", pp.getTelnetRootPassword());
    printer.addContent(root);

    Element wirelessProp = new Element("WirelessProperties");

    wirelessProp.setAttribute("essid", pp.getSSID());

    // The printer's "managed" mode is written as "infrastructure", the word
    // verifyWirelessProperties accepts; any other mode string is copied unchanged.
    if(pp.getNetworkModeStr().equalsIgnoreCase("managed"))
      wirelessProp.setAttribute("networkMode", "infrastructure");
    else
      wirelessProp.setAttribute("networkMode", pp.getNetworkModeStr());

    // A power mode of "off" becomes "CAM", which the verifier accepts and the send task turns back
    // into "off".
    if(pp.getPowerModeStr().equalsIgnoreCase("off"))
      wirelessProp.setAttribute("powerSaverMode", "CAM");
    else
      wirelessProp.setAttribute("powerSaverMode", pp.getPowerModeStr());

    wirelessProp.setAttribute("antennaDiversity", pp.getAntennaDiversityStr());

    wirelessProp.setAttribute("transmissionRate", pp.getTxRateStr());

    wirelessProp.setAttribute("preambleLength", pp.getPreambleStr());

    wirelessProp.setAttribute("subChannel", pp.getSubChannel());

    wirelessProp.setAttribute("transmitPower", pp.getTxPower());

    // The boolean becomes the string "true" or "false", the only two values
    // verifyWirelessProperties allows for roaming.
    wirelessProp.setAttribute("internationalRoaming", (new Boolean(pp.getInternationalRoaming())).toString());
    wirelessProp.setAttribute("authentication", pp.getAuthenticationStr()); // TelnetWireless sends it
    printer.addContent(wirelessProp);

    Element wep = new Element("WEP");

    // Only the enabled flag and the selected key number come from the printer. All four key values
    // are written empty with type Hex, and checkKeyContents accepts an empty value, so the user
    // must type the keys into the file.
    wep.setAttribute("enabled", pp.getWEPEnabledStr());
    wep.setAttribute("selectedKey", pp.getSelectedWEPKeyStr());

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

    Element kerberosValues = new Element("Kerberos");

    // the Kerberos section starts out disabled
    kerberosValues.setAttribute("enabled", "false");
    // "enabled" is fixed to "false" while "activate" reflects the printer. The verifier, the
    // readers and the send task all gate on "enabled", so the Kerberos section stays inert until
    // the user turns it on in the file.
    kerberosValues.setAttribute("activate", new Boolean(pp.getKerberosEnabled()).toString());

    // clock skew
    kerberosValues.setAttribute("clockSkew", pp.getClockSkew());
    // The unit is the text before "(" plus "s"; for example, "minute(s)" gives "minute" + "s" =
    // "minutes". A unit string without "(" makes indexOf return -1, so substring throws.
    // createFileFromPDB catches that and prints the stack trace, leaving this printer out.
    kerberosValues.setAttribute("clockSkewUnit", (pp.getClockSkewUnit()).substring(0, pp.getClockSkewUnit().indexOf("(")) + "s");

    // ticket
    kerberosValues.setAttribute("ticketLifetime", pp.getTicketLifetime());
    kerberosValues.setAttribute("ticketUnit", (pp.getTicketLifetimeUnit()).substring(0,pp.getTicketLifetimeUnit().indexOf("(")) + "s");

    // renewable
    kerberosValues.setAttribute("renewableLifetime", pp.getRenewableLifetime());
    kerberosValues.setAttribute("renewableUnit",(pp.getRenewableLifetimeUnit()).substring(0,pp.getRenewableLifetimeUnit().indexOf("(")) + "s");

    if (pp.getPSName().length() > 0)
      kerberosValues.setAttribute("printServerName", pp.getPSName());
    else
      kerberosValues.setAttribute("printServerName", "");

    if (pp.getKDCName().length() > 0)
      kerberosValues.setAttribute("nameKDC", pp.getKDCName());
    else
      kerberosValues.setAttribute("nameKDC", "");

    if (pp.getKDCRealm().length() > 0)
      kerberosValues.setAttribute("realmKDC", pp.getKDCRealm());
    else
      kerberosValues.setAttribute("realmKDC", "");

    kerberosValues.setAttribute("portKDC", pp.getKDCPort());

    if (pp.getKerberosPassword().length() > 0)
      kerberosValues.setAttribute("password", pp.getKerberosPassword());
    else
      kerberosValues.setAttribute("password", "");

    // The Kerberos child is attached only when OEMCfgID is not 1, the same condition under which
    // readDocument, verifyDocument and the send task look at Kerberos at all.
    if (ProductFrame.OEMCfgID != 1) {
      printer.addContent(kerberosValues);
    }

    return(printer);
  }

  /**
   * Runs on the batch thread after verifyDocument has passed. It marks and queues every printer,
   * sleeps briefly, then spins over the printer list until no "_Done" entry reads "running". After
   * that it appends each printer's collected buffer in document order.
   */
  protected void sendWirelessProperties() {
    boolean allDone = false;
    String IpAddress = new String();
    Vector ipAddrs = new Vector();

    rootElement = doc.getRootElement();
    // getChildren returns only element children, so the header comments in the file are never
    // taken for printers.
    List printers = rootElement.getChildren();

    ta.setText("");

    ta.append("The wireless properties are being sent to the printers.\n\n"
              + "In order for the new property values and encryption\n"
              + "keys to take effect, the printer will be automatically rebooted.\n"
              + "If errors are detected, the printer in error will not be rebooted\n"
              + "and the errors will be displayed.\n\n"
              + "Please allow at least one minute after the status\n"
              + "information appears before accessing the printers.\n\n"
              + "To abort the batch mode process, press the Stop key.\n\n"
              + "Warning: If the batch process is aborted the printers may\n"
              + "end up in an unknown state.\n"
              );

    // Send all the requests to the threads at once.
    ListIterator i = printers.listIterator();

    // Entries of an earlier run are dropped, and each enabled printer is marked "running" before
    // its task is queued, so a task that has not started yet is waited for.
    synchronized(printerResponses) {
      printerResponses.clear();
    }

    while(i.hasNext()) {
      Element printerElement = new Element("Ptr");
      // The task works on a detached deep copy. Its in-place rewrites, such as essid to ssid, CAM
      // to off and infrastructure to managed, therefore never reach the document that this method
      // keeps iterating.
      printerElement = (Element) ((Element) i.next()).clone();

      if ("true".equals(printerElement.getAttributeValue("enabled"))) {
        synchronized(printerResponses) {
          printerResponses.put(printerElement.getAttributeValue("ipAddress") + "_Done", "running");
        }
      }
      // Disabled printers are queued as well, but their task's run does nothing and no "_Done"
      // entry is made for them, so they never hold up the wait below.
      threadpool.add(new SendWirelessPropsTask(printerElement));
    }

    try {
      // A fixed one-second pause before polling starts; the "running" marks placed above already
      // keep unstarted tasks counted as pending.
      Thread.sleep(1000); // Wait for threads to catch up with the main thread.
    } catch (InterruptedException e) {
      e.printStackTrace();
    }

    // Wait for all the work to be done by the threads
    while(!allDone) {
      allDone = true;
      i = printers.listIterator();

      while(i.hasNext()) {
        Element printerElement = (Element) i.next();
        IpAddress = printerElement.getAttributeValue("ipAddress");

        synchronized(printerResponses) {
          String response = (String) printerResponses.get(IpAddress + "_Done");
          
          if(response != null && response.equals("running"))
            allDone = false;
        }
        
        if(!ipAddrs.contains(IpAddress))
          ipAddrs.addElement(IpAddress);
      }
    }
    
    i = ipAddrs.listIterator();
    
    // Retrieve all responses
    while (i.hasNext()) {
      // Only addresses whose task finished have a buffer; for disabled printers the lookup is null
      // and nothing is appended.
      String printerIP = (String) i.next();
      
      // Display the responses
      StringBuffer responseBuf = (StringBuffer) printerResponses.get(printerIP);
      
      if (responseBuf != null)
        ta.append(responseBuf.toString());      
    }
    
    // Ends the batch thread's loop, so one Start produces exactly one send pass.
    stopWireless = true;
  }

  /**
   * Lists every printer element in the text area. Enabled ones get name, address and full property
   * sections. Disabled ones that have both a name and an address get a warning line only. Elements
   * without an "enabled" attribute are reported as errors.
   */
  void readDocument() {
    rootElement = doc.getRootElement();
    List printers = rootElement.getChildren();

    ListIterator i = printers.listIterator();

    while(i.hasNext()){
      Element printerElement = (Element) i.next();

      if (printerElement.getAttribute("enabled") != null) {
        if(printerElement.getAttributeValue("enabled").equals("true")){
          ta.append("--------------------------------------------------------------------------------\n" + "\n");

          // Only display printer name if enabled is true
          if(printerElement.getAttribute("name") != null)
            ta.append("Printer Name = " + printerElement.getAttributeValue("name") + "\n");
          else
            ta.append("Printer Name = " + "\n");

          if(printerElement.getAttribute("ipAddress") != null)
            ta.append("IP Address = " + printerElement.getAttributeValue("ipAddress") + "\n");
          else
            ta.append("IP Address = " + "\n");

          // Sections print in wireless, WEP, Kerberos order. Kerberos is skipped when OEMCfgID is
          // 1, matching the file createPrinter writes in that case.
          readWirelessProperties(printerElement);
          readWEPProperties(printerElement);

          if (ProductFrame.OEMCfgID != 1) {
            readKerberosProperties(printerElement);
          }
        }
        else {
          // A disabled printer lacking either the name or the address attribute adds nothing to
          // the listing.
          if(printerElement.getAttribute("name") != null && printerElement.getAttribute("ipAddress") != null) {
            ta.append("--------------------------------------------------------------------------------\n" + "\n");
            ta.append("Warning: printer shown below is disabled. \n");
            ta.append("Printer Name = " + printerElement.getAttributeValue("name") + "\n");
            ta.append("IP Address = " + printerElement.getAttributeValue("ipAddress") + "\n");
          }
        }
      }
      else {
        // Without a name attribute, the divider and error line are skipped and only an empty name
        // line and the address line appear.
        if(printerElement.getAttribute("name") != null) {
          ta.append("--------------------------------------------------------------------------------\n" + "\n");
          ta.append("Error: 'enable' element missing from " +  "\n");
          ta.append("Printer Name = " + printerElement.getAttributeValue("name")  + "\n");
        }
        else
          ta.append("Printer Name = "  + "\n");

        if(printerElement.getAttribute("ipAddress") != null)
          ta.append("IP Address = " + printerElement.getAttributeValue("ipAddress") + "\n");
        else
          ta.append("IP Address = " + "\n");
      }
    }
  }

  /**
   * Prints the Kerberos section with each missing attribute shown as an empty value. Unit
   * attributes are normalised for display only; an unrecognised unit is shown lowercased as
   * stored. Any exception thrown while reading is swallowed, which cuts the section short without
   * affecting the rest of the listing.
   */
  void readKerberosProperties(Element printer) {
    Element propsElement;

    try {
      ta.append("--------------------------------------------------------------------------------\n");
      ta.append("Kerberos Properties " + "\n");
      ta.append("--------------------------------------------------------------------------------\n");

      // retrieve the kerberos properties
      propsElement = printer.getChild("Kerberos");

      if (propsElement == null) {
        ta.append("Missing Kerberos element. " + "\n");

        return;
      }

      // Kerberos Enabled or not
      if (propsElement.getAttributeValue("enabled") != null) {
        if (((propsElement.getAttributeValue("enabled")).equalsIgnoreCase("true"))) {
          ta.append("Enabled = true " + "\n");
        }
        else {
          ta.append("Enabled = false " + "\n");
        }
      }
      else
        ta.append("Enabled =  " + "\n");

      // Activate Kerberos or not
      if (propsElement.getAttributeValue("activate") != null) {
        if (((propsElement.getAttributeValue("activate")).equalsIgnoreCase("true")))
          ta.append("Activate = true " + "\n");
        else
          ta.append("Activate = false " + "\n");
      }
      else
        ta.append("Activate =  " + "\n");

      // Clock Skew
      if (propsElement.getAttribute("clockSkew") != null)
        ta.append("Clock Skew = " + (propsElement.getAttributeValue("clockSkew")) + "\n");
      else

        ta.append("Clock Skew = " + "\n");

      // The clock skew unit is matched by substring on the lowercased value, so "Seconds", "sec"
      // and "seconds" all print as "second(s)". Only seconds and minutes are recognised here.
      if (propsElement.getAttribute("clockSkewUnit") != null) {
        String units = "";

        units = propsElement.getAttributeValue("clockSkewUnit").toLowerCase();

        if (units.indexOf("sec") >= 0)
          units = "second(s)";
        else if (units.indexOf("min") >= 0)
          units = "minute(s)";

        ta.append("Clock Skew Units = " + units + "\n");
      }
      else
        ta.append("Clock Skew Units = " + "\n");

      // Ticket
      if (propsElement.getAttribute("ticketLifetime") != null)
        ta.append("Ticket Lifetime = " +  (propsElement.getAttributeValue("ticketLifetime")) + "\n");
      else
        ta.append("Ticket Lifetime = " + "\n");

      if (propsElement.getAttribute("ticketUnit") != null) {
        String units = "";

        units = propsElement.getAttributeValue("ticketUnit").toLowerCase();

        // Ticket units also accept hours and days. For example, "Hours" lowercases to "hours",
        // contains "hour" and prints as "hour(s)".
        if (units.indexOf("sec") >= 0)
          units = "second(s)";
        else if (units.indexOf("min") >= 0)
          units = "minute(s)";
        else if (units.indexOf("hour") >= 0)
          units = "hour(s)";
        else if (units.indexOf("day") >= 0)
          units = "day(s)";

        ta.append("Ticket Lifetime Units= " + units + "\n" );
      }
      else
        ta.append("Ticket Lifetime Units= " + "\n" );

      // Renewable Lifetime
      if (propsElement.getAttribute("renewableLifetime")!= null)
        ta.append("Renewable Lifetime = " + (propsElement.getAttributeValue("renewableLifetime")) + "\n");
      else
        ta.append("Renewable Lifetime = " + "\n");

      if (propsElement.getAttribute("renewableUnit") != null) {
        String units = "";

        units = propsElement.getAttributeValue("renewableUnit").toLowerCase();

        if (units.indexOf("sec") >= 0)
          units = "second(s)";
        else if (units.indexOf("min") >= 0)
          units = "minute(s)";
        else if (units.indexOf("hour") >= 0)
          units = "hour(s)";
        else if (units.indexOf("day") >= 0)
          units = "day(s)";

        ta.append("Renewable Lifetime Units = " + units + "\n" );
      }
      else
        ta.append("Renewable Lifetime Units = " + "\n" );

      // Print Server Name
      if (propsElement.getAttribute("printServerName") != null)
        ta.append("Print Server Name = " + (propsElement.getAttributeValue("printServerName")) + "\n");
      else
        ta.append("Print Server Name = " + "\n");

      // KDC (Key Distribution Center) Name
      if (propsElement.getAttribute("nameKDC") != null)
        ta.append("KDC Name = " + propsElement.getAttributeValue("nameKDC") + "\n");
      else
        ta.append("KDC Name = " + "\n");

      // KDC Realm
      if (propsElement.getAttribute("realmKDC") != null)
        ta.append("KDC Realm = " + propsElement.getAttributeValue("realmKDC") + "\n");
      else
        ta.append("KDC Realm = " + "\n");

      if (propsElement.getAttribute("portKDC") != null)
        ta.append("KDC Port = " + propsElement.getAttributeValue("portKDC") + "\n");
      else
        ta.append("KDC Port = " + "\n");

      if (propsElement.getAttribute("password") != null)
        ta.append("Password = " + propsElement.getAttributeValue("password") + "\n");
      else
        ta.append("Password = " + "\n");

    }
    catch (Exception e) {
    
    }
  }

  /**
   * Prints the wireless section. When the element is missing, the error line is written and an
   * exception is thrown on purpose, which the empty catch absorbs. That skips the remaining lines
   * while readDocument goes on to the WEP section.
   */
  void readWirelessProperties(Element printer) {
    Element propsElement = printer.getChild("WirelessProperties");

    try {
      ta.append("--------------------------------------------------------------------------------\n");
      ta.append("Wireless Properties " + "\n");
      ta.append("--------------------------------------------------------------------------------\n");

      if(propsElement == null) {
        ta.append("Error: Missing WirelessProperties element. " + "\n");
        throw new Exception("No printers");
      }

      if(propsElement.getAttribute("essid") != null)
        ta.append("ESSID = " + propsElement.getAttributeValue("essid") + "\n");
      else
        ta.append("ESSID = " + "\n");

      if(propsElement.getAttribute("networkMode") != null) {
        // Any mode containing "man", such as "managed", is rewritten to "Infrastructure" in the
        // loaded document itself before display. Start parses the file again, so this rewrite
        // never reaches verification or sending.
        if(propsElement.getAttributeValue("networkMode").indexOf("man") >= 0)
          propsElement.setAttribute("networkMode", "Infrastructure");

        ta.append("Network mode = " + propsElement.getAttributeValue("networkMode") + "\n" );
      }
      else
        ta.append("Network mode = " + "\n" );

      if(propsElement.getAttribute("powerSaverMode") != null)
        ta.append("Power Saver mode = " + propsElement.getAttributeValue("powerSaverMode") + "\n");
      else
        ta.append("Power Saver mode = " + "\n");

      if(propsElement.getAttribute("antennaDiversity") != null)
        ta.append("Antenna diversity = " + propsElement.getAttributeValue("antennaDiversity") + "\n");
      else
        ta.append("Antenna diversity = " + "\n");

      if(propsElement.getAttribute("transmissionRate") != null)
        ta.append("Transmission rate = " + propsElement.getAttributeValue("transmissionRate") + "\n" );
      else
        ta.append("Transmission rate = " + "\n" );

      if(propsElement.getAttribute("subChannel") != null)
        ta.append("Sub Channel = " + propsElement.getAttributeValue("subChannel")+ "\n" );
      else
        ta.append("Sub Channel = " + "\n" );

      if(propsElement.getAttribute("preambleLength") != null)
        ta.append("Preamble Length = " + propsElement.getAttributeValue("preambleLength")+ "\n" );
      else
        ta.append("Preamble Length = " + "\n" );

      if(propsElement.getAttribute("transmitPower") != null)
        ta.append("Transmit Power = " + propsElement.getAttributeValue("transmitPower")+ "\n" );
      else
        ta.append("Transmit Power = " + "\n" );

      if(propsElement.getAttribute("internationalRoaming") != null)
        ta.append("International Roaming Enabled = " + propsElement.getAttributeValue("internationalRoaming")+ "\n" );
      else
        ta.append("International Roaming Enabled = " + "\n" );
    }
    catch(Exception e) {
    
    }
  }

  /**
   * Prints the WEP section. Each present key shows its value and type as stored; a missing
   * attribute is concatenated as the text "null".
   */
  void readWEPProperties(Element printer) {
    ta.append("--------------------------------------------------------------------------------\n");
    ta.append("WEP Properties " + "\n");
    ta.append("--------------------------------------------------------------------------------\n");

    Element wepElement = printer.getChild("WEP");

    if(wepElement == null) {
      ta.append("Could not find WEP Element " + "\n");
      return;
    }

    if(wepElement.getAttribute("enabled") != null)
      ta.append("WEP Enabled = " + wepElement.getAttributeValue("enabled") + "\n");
    else
      ta.append("WEP Enabled = " + "\n");

    if(wepElement.getAttribute("selectedKey") != null)
      ta.append("WEP Selected Key = " + wepElement.getAttributeValue("selectedKey") + "\n");
    else
      ta.append("WEP Selected Key = " + "\n");

    // key 1
    Element key1Element = wepElement.getChild("Key1");

    // Keys are looked up by the fixed names Key1 to Key4; an absent key element prints an empty
    // value and no type line.
    if(key1Element != null) {
      ta.append("WEP Key 1 = " + key1Element.getAttributeValue("value") + "\n");
      ta.append("Value type = " + key1Element.getAttributeValue("type") + "\n");
    }
    else
      ta.append("WEP Key 1 = " + "\n");

    // key 2
    Element key2Element = wepElement.getChild("Key2");

    if(key2Element != null) {
      ta.append("WEP Key 2 = " + key2Element.getAttributeValue("value") + "\n");
      ta.append("Value type = " + key2Element.getAttributeValue("type") + "\n");
    }
    else
      ta.append("WEP Key 2 = " + "\n");

    // key 3
    Element key3Element = wepElement.getChild("Key3");

    if(key3Element != null) {
      ta.append("WEP Key 3 = " + key3Element.getAttributeValue("value") + "\n");
      ta.append("Value type = " + key3Element.getAttributeValue("type") + "\n");
    }
    else
      ta.append("WEP Key 3 = " + "\n");

    // key 4
    Element key4Element = wepElement.getChild("Key4");

    if(key4Element != null) {
      ta.append("WEP Key 4 = " + key4Element.getAttributeValue("value") + "\n");
      ta.append("Value type = " + key4Element.getAttributeValue("type") + "\n");
    }
    else
      ta.append("WEP Key 4 = " + "\n");
  }

  /**
   * Runs each section check on every enabled printer and adds one to the error count per failing
   * section. It returns true only when the count stays at zero, and only then does the batch
   * thread send anything. Disabled printers are neither reported nor counted.
   */
  boolean verifyDocument() {
    int verifyErrorCnt = 0;
    boolean verifyWPError = false;
    boolean verifyWEPError = false;
    boolean verifyKBPError = false;

    rootElement = doc.getRootElement();
    List printers = rootElement.getChildren();

    ta.append("--------------------------------------------------------------------------------" + "\n");
    ta.append("Verifying the contents of the wireless.xml file." + "\n");
    ta.append("If any errors are found below, please correct" + "\n"
              + "them in the wireless.xml file or set the \n"
              + " 'Printer enabled' attribute to false for the \n"
              + " printer with the errors." + "\n");
    ta.append("--------------------------------------------------------------------------------" + "\n");

    ListIterator i = printers.listIterator();

    while(i.hasNext()) {

      Element printerElement = (Element) i.next();

      if ((printerElement.getAttributeValue("enabled")).equalsIgnoreCase("true")) {
        ta.append("--------------------------------------------------------------------------------\n");
        ta.append("Printer Name = " + printerElement.getAttributeValue("name")  + "\n");
        ta.append("IP Address = " + printerElement.getAttributeValue("ipAddress") + "\n");

        // iFNum gates all section checks for the printer; its value is only tested for presence,
        // not content.
        if (printerElement.getAttribute("iFNum") != null) {
          verifyWPError = verifyWirelessProperties(printerElement);

          if(!verifyWPError)
            ta.append("No errors were found." + "\n");
          else
            verifyErrorCnt++;

          verifyWEPError = verifyWEPProperties(printerElement);

          if(!verifyWEPError) {
            // The WEP success line appears only when WEP is enabled; a disabled WEP section has
            // already printed its own "disabled" line in verifyWEPProperties.
            if (((printerElement.getChild("WEP")).getAttributeValue("enabled")).equalsIgnoreCase("true"))
              ta.append("No errors were found." + "\n");
          }
          else
            verifyErrorCnt++;

          // Kerberos is verified only when OEMCfgID is not 1, because createPrinter omits the
          // Kerberos element then and its absence would otherwise count as an error.
          if (ProductFrame.OEMCfgID != 1) {
            verifyKBPError = verifyKerberosProperties(printerElement);

            if(!verifyKBPError) {
              if (((printerElement.getChild("Kerberos")).getAttributeValue("enabled")).equalsIgnoreCase("true"))
                ta.append("No errors were found." + "\n");

            }
            else
              verifyErrorCnt++;
          }
        } else {
          // Without iFNum, none of the section checks run for this printer, and it counts as one
          // error.
          ta.append("Error: Missing iFNum. Validation cannot proceed!");
          verifyErrorCnt++;
        }
      }
    }

    if(verifyErrorCnt > 0)
      return false;

    return true;
  }

  /**
   * Returns true when an error was found. A missing Kerberos element is an error with no message.
   * When "enabled" is not "true", only a "disabled" line is printed and no error is raised. A
   * missing or unparsable number, or a missing or unknown unit, is an error. Password, server
   * name, port, KDC name and realm produce only warnings when absent.
   */
  boolean verifyKerberosProperties(Element printer) {
    boolean verifyError = false;
    Element propsElement;

    propsElement = printer.getChild("Kerberos");

    if(propsElement == null) {
      verifyError = true;
      return verifyError;
    }

    ta.append("--------------------------------------------------------------------------------\n");
    ta.append("Checking Kerberos Properties:" + "\n" + "\n");

    if((propsElement.getAttributeValue("enabled")).equalsIgnoreCase("true")) {

      // clock skew
      if(propsElement.getAttribute("clockSkew") != null) {
        try {
          int skew =  Integer.parseInt(propsElement.getAttributeValue("clockSkew"));

          // given the range with unit
          if(propsElement.getAttribute("clockSkewUnit") != null) {
            String unit =  propsElement.getAttributeValue("clockSkewUnit").toLowerCase();

            // The unit is matched by substring, in any case, as the send task reads it.
            if (unit.indexOf("second") >= 0) {
              // range 60 - 900 seconds
              if ((skew < (MINUTES_PER_DAY/24)) || (skew > 15*(MINUTES_PER_DAY/24))) {
                ta.append("Error: Invalid Clock Skew." + "\n" +
                          "Clock Skew  must be between 60 seconds and 15 minutes."+ "\n" + "\n");
                verifyError = true;
              }
            }
            else if (unit.indexOf("minute") >= 0) {
              // range 1 - 15 minutes
              if ((skew < 1) || (skew > 15)) {
                ta.append("Error: Invalid Clock Skew." + "\n" +
                          "Clock Skew  must be between 60 seconds and 15 minutes."+ "\n" + "\n");
                verifyError = true;
              }
            }
            else {
              verifyError = true;
              ta.append("Error: Invalid Clock Skew Units." + "\n" +
                        "Clock Skew units must be in seconds or minutes."+ "\n" + "\n");
            }
          }
          else {
            verifyError = true;
            ta.append("Error: Clock Skew Units Missing." + "\n" +
                      "Clock Skew units must be in seconds or minutes."+ "\n" + "\n");
          }
        } catch(NumberFormatException nfe) {
          ta.append("Error: Invalid Clock Skew." + "\n" +
                    "Clock Skew must be between 60 seconds and 15 minutes." + "\n" + "\n");
          verifyError = true;
        }
      }
      else {
        ta.append("Error: Missing Clock Skew." + "\n");
        verifyError = true;
      }

      // ticket
      if(propsElement.getAttribute("ticketLifetime") != null) {
        try {
          int ticket =  Integer.parseInt(propsElement.getAttributeValue("ticketLifetime"));

          // given the unit
          if(propsElement.getAttribute("ticketUnit") != null) {
            String unit = propsElement.getAttributeValue("ticketUnit").toLowerCase();

            if (unit.indexOf("second") >= 0) {
              // range 300 seconds - 3 days
              if ((ticket < 300) || (ticket > 3*SECONDS_PER_DAY)) {
                ta.append("Error: Invalid Ticket Lifetime." + "\n" +
                          "Ticket Lifetime must be between 300 seconds and 3 days." + "\n" + "\n");
                verifyError = true;
              }
            }
            else if (unit.indexOf("minute") >= 0) {
              // range 5 minutes - 3 days
              if ((ticket < 5) || (ticket > 3*MINUTES_PER_DAY)) {
                ta.append("Error: Invalid Ticket Lifetime." + "\n" +
                          "Ticket Lifetime must be between 300 seconds and 3 days." + "\n" + "\n");
                verifyError = true;
              }
            }
            else if (unit.indexOf("hour") >= 0) {
              // range 1 hour - 3 days
              if ((ticket < 1) || (ticket > 3*HOURS_PER_DAY)) {
                ta.append("Error: Invalid Ticket Lifetime." + "\n" +
                          "Ticket Lifetime must be between 300 seconds and 3 days." + "\n" + "\n");
                verifyError = true;
              }
            }
            else if (unit.indexOf("day") >= 0) {
              if ((ticket < 1) || (ticket > 3)) {
                ta.append("Error: Invalid Ticket Lifetime." + "\n" +
                          "Ticket Lifetime must be between 300 seconds and 3 days." + "\n" + "\n");
                verifyError = true;
              }
            }
            else {
              verifyError = true;
              ta.append("Error: Invalid Ticket Lifetime Units." + "\n" +
                        "Ticket Lifetime units must be in seconds,minutes,hours or days." + "\n" + "\n");
            }
          } else {
            verifyError = true;
            ta.append("Error: Ticket Lifetime Units Missing." + "\n" +
                      "Ticket Lifetime units must be in seconds,minutes,hours or days." + "\n" + "\n");
          }
        } catch(NumberFormatException nfe) {
          ta.append("Error: Invalid Ticket Lifetime." + "\n" +
                    "Ticket Lifetime must be between 300 seconds and 3 days." + "\n" + "\n");
          verifyError = true;
        }
      }
      else {
        ta.append("Error: Missing Ticket Lifetime." + "\n");
        verifyError = true;
      }

      // renewable
      if(propsElement.getAttribute("renewableLifetime") != null) {
        try {
          int renewable =  Integer.parseInt(propsElement.getAttributeValue("renewableLifetime"));

          if(propsElement.getAttribute("renewableUnit") != null) {
            String unit = propsElement.getAttributeValue("renewableUnit");

            if (unit.indexOf("second") >= 0) {
              // range 300 seconds - 7 days
              if ((renewable > 0) && ((renewable < 300) || (renewable > 7*SECONDS_PER_DAY))) {
                ta.append("Error: Invalid Renewable Lifetime." + "\n" +
                          "Renewable Lifetime must be between 300 seconds and 7 days." + "\n" + "\n");
                verifyError = true;
              }
              
            }
            else if (unit.indexOf("minute") >= 0) {
              // range 5 minutes - 7 days (7*MINUTES_PER_DAY)
              if ((renewable > 0) && (( renewable < 5) || (renewable > 7*MINUTES_PER_DAY))) {
                ta.append("Error: Invalid Renewable Lifetime." + "\n" +
                          "Renewable Lifetime must be between 300 seconds and 7 days." + "\n" + "\n");
                verifyError = true;
              }
              
            }
            else if (unit.indexOf("hour") >= 0) {
              // range 1 hours - 7 days (7*HOURS_PER_DAY)
              if ((renewable > 0) && ((renewable < 1) || (renewable > 7*HOURS_PER_DAY))) {
                ta.append("Error: Invalid Renewable Lifetime." + "\n" +
                          "Renewable Lifetime must be between 300 seconds and 7 days." + "\n" + "\n");
                verifyError = true;
              }
            }
            else if (unit.indexOf("day") >= 0) {
              // range 1 - 7 days
              if ((renewable > 0) && ((renewable < 1) || (renewable > 7))) {
                ta.append("Error: Invalid Renewable Lifetime." + "\n" +
                          "Renewable Lifetime must be between 300 seconds and 7 days." + "\n" + "\n");
                verifyError = true;
              }

            }
            else {
              verifyError = true;
              ta.append("Error: Invalid Renewable Lifetime Units." + "\n" +
                        "Renewable Lifetime units must be in seconds,minutes,hours or days." + "\n" + "\n");
            }
          }
          else {
            verifyError = true;
            ta.append("Error: Renewable Lifetime Units Missing." + "\n" +
                      "Renewable Lifetime units must be in seconds,minutes,hours or days." + "\n" + "\n");
          }
        } catch(NumberFormatException nfe) {
          ta.append("Error: Invalid Renewable Lifetime." + "\n" +
                    "Renewable Lifetime must be between 300 seconds and 7 days." + "\n" + "\n");
          verifyError = true;
        }
      }
      else {
        ta.append("Error: Missing Renewable Lifetime." + "\n");
        verifyError = true;
      }

      // password
      if(propsElement.getAttribute("password") != null) {
        // Lengths are counted in characters. More than 40 for the password, 63 for the print
        // server name, or 127 for the KDC name or realm is an error; a missing attribute is only a
        // warning.
        if (propsElement.getAttributeValue("password").length() > MAX_PASSWORD_LENGTH) {
          ta.append("Error: Invalid Kerberos password." + "\n" +
                    "A maximum of " +
                    MAX_PASSWORD_LENGTH + " characters is allowed" +
                    " for the Kerberos password ." + "\n" + "\n");
          verifyError = true;
        }
      }
      else {
        ta.append("Warning: Missing Kerberos Password." + "\n");
      }

      // Print Server Name
      if(propsElement.getAttribute("printServerName") != null) {
        if (propsElement.getAttributeValue("printServerName").length() > 63) {
          ta.append("Error: Invalid Print Server name." + "\n" +
                    "Print Server name is allowed a maximum of " +
                    63 + " characters." + "\n" + "\n");
          verifyError = true;
        }
      }
      else {
        ta.append("Warning: Missing Print Server name." + "\n");
      }

      // KDC Port
      if(propsElement.getAttribute("portKDC") != null) {
        try {
          // The port must parse as an integer, and values above 65535 are rejected.
          int port = Integer.parseInt(propsElement.getAttributeValue("portKDC"));

          if (port > 65535) {
            ta.append("Error: Invalid KDC port value." + "\n" +
                      " KDC port number must be between 0 and 65535." + "\n" + "\n");
            verifyError = true;
          }
        } catch (NumberFormatException nfe) {
          ta.append("Error: Invalid KDC port value." + "\n" +
                    " KDC port number must be between 0 and 65535." + "\n" + "\n");
          verifyError = true;
        }
      }
      else {
        ta.append("Warning: Missing KDC port." + "\n");
      }

      // KDC Name
      if(propsElement.getAttribute("nameKDC") != null) {
        if (propsElement.getAttributeValue("nameKDC").length() > MAX_KDC_LENGTH) {
          ta.append("Error: Invalid KDC name." + "\n" +
                    "KDC name is allowed a maximum of " +
                    MAX_KDC_LENGTH + " characters." + "\n" + "\n");
          verifyError = true;
        }
      }
      else {
        ta.append("Warning: Missing KDC name." + "\n");
      }

      // KDC Realm
      if(propsElement.getAttribute("realmKDC") != null) {
        if (propsElement.getAttributeValue("realmKDC").length() > MAX_KDC_LENGTH) {
          ta.append("Error: Invalid KDC realm." + "\n" +
                    "KDC realm is allowed a maximum of " +
                    MAX_KDC_LENGTH + " characters." + "\n" + "\n");
          verifyError = true;
        }
      }
      else {
        ta.append("Warning: Missing KDC realm." + "\n");
      }
    }
    else
      ta.append("Kerberos is disabled." + "\n");

    return verifyError;
  }

  /**
   * Returns true when an error was found, and a missing WirelessProperties element is an error
   * without a message. A missing or unknown network mode stops the checks at once, since the rate,
   * sub-channel and power rules below depend on the mode.
   */
  boolean verifyWirelessProperties(Element printer) {
    boolean verifyError = false;
    Element propsElement = printer.getChild("WirelessProperties");

    if(propsElement == null) {
      verifyError = true;
      return verifyError;
    }

    ta.append("--------------------------------------------------------------------------------\n");
    ta.append("Checking Wireless Properties:" + "\n" + "\n");

    if(propsElement.getAttribute("essid") != null) {
      int essidLength = propsElement.getAttributeValue("essid").length();

      // A value that starts with a double quote is taken to be quoted, and the two quote
      // characters are not counted. For example, "\"Office\"" has length 8 and counts as 6; the
      // limit is 32.
      if(propsElement.getAttributeValue("essid").indexOf('"') == 0)
        essidLength -= 2;

      if(essidLength > 32)  {
        ta.append("Error: Invalid ESSID." + "\n" +
                  "ESSID length must < 33." + "\n" + "\n");
        verifyError = true;
      }
    }
    else {
      ta.append("Error: Missing ESSID." + "\n");
      verifyError = true;
    }

    if(propsElement.getAttribute("networkMode") != null) {
      // The mode is matched case-insensitively against infrastructure, adhoc and pseudo; the empty
      // branches accept the value.
      if(propsElement.getAttributeValue("networkMode").equalsIgnoreCase("infrastructure")) {
      }
      else if(propsElement.getAttributeValue("networkMode").equalsIgnoreCase("adhoc"))  {
      }
      else if(propsElement.getAttributeValue("networkMode").equalsIgnoreCase("pseudo")) {
      }
      else {
        ta.append("Error: Invalid network mode." + "\n" +
                  "Valid network modes are Infrastructure, AdHoc and Pseudo." + "\n" +
                  "Further validation of the wireless properties" + "\n" +
                  " cannot be performed until this is corrected." + "\n");
        verifyError = true;

        return verifyError;
      }
    }
    else {
      ta.append("Error: Missing network mode." + "\n" +
                "Further validation checking cannot be performed " + "\n" +
                "until this is corrected." + "\n");
      verifyError = true;

      return verifyError;
    }

    if(propsElement.getAttribute("powerSaverMode") != null) {
      // The power saver mode must be CAM in any case or an integer from 1 to 5. "7" and "x" both
      // end up with the same message, through the range test and the parse failure respectively.
      if(propsElement.getAttributeValue("powerSaverMode").equalsIgnoreCase("CAM")) {
      }
      else {
        String message = "";

        try {
          int powerSaverMode =  Integer.parseInt(propsElement.getAttributeValue("powerSaverMode"));

          if(powerSaverMode < 1 || powerSaverMode > 5) {
            message ="Power Saver mode can either be 'CAM'," + "\n" +
                     "or set to a value of 1-5 " + "\n" + "\n";
            verifyError = true;
          }
        }
        catch(NumberFormatException nfe) {
          message = "Power Saver mode can either be 'CAM'," + "\n" +
                    "or set to a value of 1-5 " + "\n" + "\n";
          verifyError = true;
        }

        if (message.length() > 0)
          ta.append("Error: Invalid Power Saver mode." + "\n" + message);
      }
    }
    else {
      ta.append("Error: Missing Power Saver mode." + "\n");
      verifyError = true;
    }

    if(propsElement.getAttribute("antennaDiversity") != null) {
      if(propsElement.getAttributeValue("antennaDiversity").equalsIgnoreCase("primary")){
      }
      else if(propsElement.getAttributeValue("antennaDiversity").equalsIgnoreCase("auxiliary")){
      }
      else if(propsElement.getAttributeValue("antennaDiversity").equalsIgnoreCase("diverse")){
      }
      else{
        verifyError = true;
        ta.append("Error: Invalid antenna diversity." + "\n" +
                  "Antenna diversity can be set to primary, " + "\n" +
                  "auxiliary or diverse." + "\n" + "\n");
      }
    }
    else {
      ta.append("Error: Missing antenna diversity." + "\n");
      verifyError = true;
    }

    if(propsElement.getAttribute("preambleLength") != null) {
      if(propsElement.getAttributeValue("preambleLength").equalsIgnoreCase("default")) {
      }
      else if(propsElement.getAttributeValue("preambleLength").equalsIgnoreCase("long")) {
      }
      else if(propsElement.getAttributeValue("preambleLength").equalsIgnoreCase("short")) {
      }
      else {
        verifyError = true;
        ta.append("Error: Invalid Preamble length." + "\n" +
                  "Preamble length can be set to long, short, or default." + "\n" + "\n");
      }
    }
    else {
      ta.append("Error: Missing Preamble length." + "\n");
      verifyError = true;
    }

    if(propsElement.getAttribute("internationalRoaming") != null) {
      if(propsElement.getAttributeValue("internationalRoaming").equalsIgnoreCase("true")) {
      }
      else if(propsElement.getAttributeValue("internationalRoaming").equalsIgnoreCase("false")) {
      }
      else {
        verifyError = true;
        ta.append("Error: Invalid International roaming value." + "\n" +
                  "International roaming  can be set to true, or false." + "\n" + "\n");
      }
    }
    else {
      ta.append("Error: Missing International roaming value." + "\n");
      verifyError = true;
    }

    // Transmission rate, sub-channel and transmit power are checked only in AdHoc or Pseudo mode.
    // In infrastructure mode they are not looked at. Rates must equal "1", "2", "5" or "11"
    // exactly, or "auto" in any case.
    if(propsElement.getAttribute("networkMode") != null) {
      if((propsElement.getAttributeValue("networkMode")).equalsIgnoreCase("AdHoc") ||
              (propsElement.getAttributeValue("networkMode")).equalsIgnoreCase("Pseudo")) {
        if(propsElement.getAttribute("transmissionRate") != null) {
          if((propsElement.getAttributeValue("transmissionRate")).equals("1")) {
          }
          else if((propsElement.getAttributeValue("transmissionRate")).equals("2")) {
          }
          else if((propsElement.getAttributeValue("transmissionRate")).equals("5")) {
          }
          else if((propsElement.getAttributeValue("transmissionRate")).equals("11")) {
          }
          else if((propsElement.getAttributeValue("transmissionRate")).equalsIgnoreCase("auto")) {
          }
          else {
            verifyError = true;
            ta.append("Error: Invalid transmission rate." + "\n" +
                      "Transmission rate can be set to either 1, 2, 5, 11 " + "\n" +
                      "or auto for 1 Mbps, 2Mbps, 5.5 Mbps" + "\n" +
                      "11 Mbps or automatic respectively." + "\n" + "\n");
          }
        }
        else {
          ta.append("Error: Missing transmission rate." + "\n");
          verifyError = true;
        }

        // A missing sub-channel is accepted. Otherwise it must be exactly "default" or an integer
        // from 1 to 15.
        if(propsElement.getAttribute("subChannel") != null) {
          String subChan = propsElement.getAttributeValue("subChannel");

          if(subChan.equals("default")) {
          }
          else {
            try {
              Integer.parseInt(subChan);

              if(Integer.parseInt(subChan) < 1 || Integer.parseInt(subChan) > 15) {
                verifyError = true;
                ta.append("Error: Invalid sub channel number." + "\n" +
                          "Sub channel can be set to 1 thru 15 or default." + "\n" + "\n");
              }
            }
            catch(NumberFormatException nf) {
              verifyError = true;
              ta.append("Error: Invalid sub channel number." + "\n" +
                        "Sub channel can be set to 1 thru 15 or default." + "\n" + "\n");
            }
          }
        }

        if(propsElement.getAttribute("transmitPower") != null) {
          String txPwr = propsElement.getAttributeValue("transmitPower");

          try {
            int intCheck =  Integer.parseInt(txPwr);

            // Transmit power is a percentage from 0 to 100; "101" or "full" fails.
            if(intCheck < 0 || intCheck > 100) {
              verifyError = true;
              ta.append("Error: Invalid transmit power." + "\n" +
                        "Transmit power is 0 to 100." + "\n" +
                        "(This is in percent not milliwatts)." + "\n" + "\n");
            }
          }
          catch(NumberFormatException nf) {
            verifyError = true;
            ta.append("Error: Invalid transmit power." + "\n" +
                      "Transmit power is 0 to 100." + "\n" +
                      "(This is in percent not milliwatts)." + "\n" + "\n");
          }
        }
        else {
          ta.append("Error: Missing transmit power." + "\n");
          verifyError = true;
        }
      }
    }

    return verifyError;
  }

  /**
   * Returns true when an error was found, and a missing WEP element is an error without a message.
   * With "enabled" absent nothing is checked and no error is raised. With it not "true", only a
   * "disabled" line is printed. When enabled, the selected key must be 0 to 4 and each present key
   * must pass checkKeyContents.
   */
  boolean verifyWEPProperties(Element printer) {
    boolean verifyWEPError = false;
    Element wepElement = printer.getChild("WEP");

    if(wepElement == null) {
      verifyWEPError = true;
      return verifyWEPError;
    }

    ta.append("--------------------------------------------------------------------------------\n");
    ta.append("Checking WEP Properties:" + "\n" + "\n");

    if(wepElement.getAttribute("enabled") != null) {
      if((wepElement.getAttributeValue("enabled")).equalsIgnoreCase("true")) {
        if(wepElement.getAttribute("selectedKey") != null) {
          // This parse has no catch here. A non-numeric selectedKey throws NumberFormatException
          // out through verifyDocument to the batch thread, whose catch prints the error and ends
          // the run without sending.
          int selectedKey =  Integer.parseInt(wepElement.getAttributeValue("selectedKey"));

          if(selectedKey < 0 || selectedKey > 4) {
            verifyWEPError = true;
            ta.append("Error: Selected key numbers can only be 0-4." + "\n");
            ta.append("Selecting '0' disables WEP encryption." + "\n");
          }
        }

        // key 1
        Element key1Element = wepElement.getChild("Key1");

        if (key1Element != null) {
          if (!checkKeyContents(key1Element,1))
            verifyWEPError = true;
        }

        // key 2
        Element key2Element = wepElement.getChild("Key2");

        if (key2Element != null) {
          if (!checkKeyContents(key2Element,2))
            verifyWEPError = true;
        }

        // key 3
        Element key3Element = wepElement.getChild("Key3");

        if (key3Element != null) {
          if (!checkKeyContents(key3Element,3))
            verifyWEPError = true;
        }

        // key 4
        Element key4Element = wepElement.getChild("Key4");

        if (key4Element != null) {
          if (!checkKeyContents(key4Element,4))
            verifyWEPError = true;
        }
      }
      else
        ta.append("WEP keys are disabled." + "\n");
    }

    return verifyWEPError;
  }

  /**
   * Returns true for an empty value or a well-formed key and false after appending a message. The
   * type "Ascii" is matched in any case; any other type is validated as hex. Only WEPKeysException
   * is caught here, so a missing value or type attribute makes the equals calls throw
   * NullPointerException to the caller.
   */
  private boolean checkKeyContents(Element key, int keyNumber) {
    String message = "";
    boolean valid = false;

    try {
      String keyData = key.getAttributeValue("value");
      String type = key.getAttributeValue("type");

      if(!keyData.equals("")) {
        if(type.equalsIgnoreCase("Ascii")) {
          // Validate ASCII input
          if(!((keyData.length() != 5) ^ (keyData.length() != 13)))
            throw new WEPKeysException("Ascii Length Error Length=" + Integer.toString(keyData.length()));

          valid = true;
        }
        else {
          // Validate Hex input
          if(!((keyData.length() != 10) ^ (keyData.length() != 26)))
            throw new WEPKeysException("Hex Length Error Length=" + Integer.toString(keyData.length()));

          try {
            for(int i = 0; i < keyData.length(); i++) {
              // Each character is parsed alone in base 16, so "0A1b" passes while a "G" anywhere
              // throws NumberFormatException, which becomes the content error.
              Integer.parseInt(String.valueOf(keyData.charAt(i)), 16);
            }
          }

          catch(NumberFormatException e) {
            throw new WEPKeysException("Hex Content Error");
          }

          valid = true;
        }
      }
      else
        valid = true;
    }
    catch(WEPKeysException ekeys) {
      String errorMsg = ekeys.getMessage();

      // The length messages are found by prefix. The character count is the text after "=", for
      // example "7" from "Ascii Length Error Length=7".
      if(errorMsg.indexOf("Ascii Length Error") >= 0) {
        message = "ASCII format error in Key " + Integer.toString(keyNumber) + ":" + "\n" + "\n" +
                  "You entered " + errorMsg.substring(errorMsg.indexOf("=")+1) +
                  " characters" + "\n" +
                  "You must enter exactly 5 ASCII characters" + "\n" +
                  "when you are using 40 bit encryption" +  "\n" +
                  "or exactly 13 ASCII characters when you" + "\n" +
                  "are using 128 bit encryption with ASCII format." + "\n";
      }
      else if(errorMsg.indexOf("Hex Length Error") >= 0) {
        message = "Hex format error in Key " + Integer.toString(keyNumber) + ":" + "\n" + "\n" +
                  "You entered " + errorMsg.substring(errorMsg.indexOf("=")+1) +
                  " characters." + "\n" +
                  "You must enter exactly 10 HEX characters" + "\n" +
                  "when you are using 40 bit encryption or" + "\n" +
                  "exactly 26 HEX characters when you are" + "\n" +
                  "using 128 bit encryption with Hex format." + "\n";
      }
      else if(errorMsg.equals("Hex Content Error")) {
        message = "Error in Key " + Integer.toString(keyNumber) + "\n" + "\n" +
                  "When Hex format is selected, the key value" + "\n" +
                  "must consists of hex numbers (0-9,A-F) only." + "\n" +
                  "Please correct all characters that are not hex" + "\n" +
                  "or select the ASCII format.";
      }

      ta.append(message + "\n");
    }

    return valid;
  }

  /**
   * The file lives directly in ProductFrame.ppmHome; save builds the same path independently, so
   * both must change together.
   */
  String getFilename(){
    return ProductFrame.ppmHome + System.getProperty("file.separator") + "wireless.xml";
  }

  /**
   * Decides which wireless.xml to show. An existing file is kept only if the user answers No to
   * the overwrite prompt. Otherwise a file is generated from the printer database, or from
   * defaults when that yields no printers. The chosen file is then parsed into doc and listed.
   */
  public void load() {
    String message = "";
    boolean overwrite = false;

    try {
      file = new File(getFilename());

      // Display warning when file exists and ask user if they want to overwrite
      if(file.exists()){
        int answer = JOptionPane.showConfirmDialog(this
                , resources.getMessage("xmlOverwrite")
                , resources.getTitle("overwriteFile")
                , JOptionPane.YES_NO_OPTION);

        if (answer == JOptionPane.YES_OPTION){
          overwrite = true;
        }
        else{
          overwrite = false;
        }
      }

      // Existing file with No means keep it and only ask the user to check it. No file, or Yes,
      // means regenerate, with a different explanatory message depending on which generator
      // produced the file.
      if(file.exists() && overwrite == false){
        message = "Please verify the data below." + "\n"
                  + "If anything needs to be corrected, press the cancel " + "\n"
                  + "button and correct the data in the wireless.xml file." + "\n";
      }
      else {
        // Create the document from the printer database.
        file = createFileFromPDB();
        message = "A wireless.xml file has been created from " + "\n"
                  + "the wireless printers in your database." + "\n"+" "+ "\n"
                  + "Please check the values and make any corrections " + "\n"
                  + "necessary in the wireless.xml file." + "\n";

        // createFileFromPDB returns null both when no printer element was produced and when saving
        // failed; either way the default template is written instead.
        if(file == null) {
          file = createDefaultFile();
          message ="A wireless.xml file has been created from " + "\n"
                   + "default values. You must edit this file to " + "\n"
                   + "use it for the wireless printers that " + "\n"
                   + "are on your network." + "\n" + " ";
        }
      }

      ta.append(message);

      SAXBuilder builder = new SAXBuilder();

      // The first feature lets the parser accept Java encoding names in the XML declaration; the
      // other two stop the parser from fetching external entities.
      builder.setFeature("http://apache.org/xml/features/allow-java-encodings", true);
      // do not resolve external entities
      builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
      builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      // If parsing throws, doc keeps whatever was built before, such as the document just
      // generated, and that is what readDocument then lists.
      doc = builder.build(file);
    }
    catch(Exception e) {
      System.out.println(e.getMessage());
      ta.append("\nError: the wireless.xml file could not be read.\n" + e.getMessage() + "\n");
    }

    // readDocument runs even after an exception above, so the text area shows whatever document is
    // currently loaded, if any.
    if (doc != null)
      readDocument();
  }

  /**
   * Builds a fresh document from the database selection and saves it. Hardwired-side entries are
   * always kept. A wireless-side entry is dropped when some hardwired entry's interface link names
   * its address, so a printer reachable both ways appears once. Returns null when no Printer
   * element was added.
   */
  File createFileFromPDB() {
    Vector ethernetInterfaces = new Vector();
    Vector wirelessInterfaces = new Vector();
    Vector filteredPrinters = new Vector(); // all the printers

    try {
      // add start tag
      rootElement = new Element("WirelessPrinters");
      doc = new Document(rootElement);
      rootElement = doc.getRootElement();

      Enumeration printers = pdb.getSelections(2).elements();

      while (printers.hasMoreElements()) {
        PrinterTree printerNode = (PrinterTree) printers.nextElement();
        PrinterProperties pp = printerNode.getPrinterProperties();

        // The two flags are tested independently, so an entry with both set lands in both lists.
        if(pp.isWirelessHardwiredSide()) {
          ethernetInterfaces.addElement(pp);
        }

        if(pp.isWirelessAntennaSide()) {
          wirelessInterfaces.addElement(pp);
        }
      }

      // Match up the interface links.
      for(int i = 0; i < ethernetInterfaces.size(); i++) {
        PrinterProperties pp = (PrinterProperties) ethernetInterfaces.elementAt(i);
        String matchingIP = pp.getInterfaceLink();

        if(matchingIP.length() > 0) {
          for(int j = 0; j < wirelessInterfaces.size(); j++) {
            PrinterProperties testPP = (PrinterProperties) wirelessInterfaces.elementAt(j);

            if(testPP.getIpAddress().equalsIgnoreCase(matchingIP)) {
              wirelessInterfaces.remove(j);
              break;
            }
          }
        }
      }

      // Combine the ethernet interfaces with the unmatched wireless interfaces
      filteredPrinters.addAll(ethernetInterfaces);
      filteredPrinters.addAll(wirelessInterfaces);

      // The interception warning is added only when unmatched wireless-side entries remain, since
      // those are configured over the wireless link itself.
      if(wirelessInterfaces.size() > 0) {
        // add comments
        Comment securityMsg = addSecurityHeader();

        rootElement.addContent(securityMsg);
      }

      // add comments
      Comment header = addHeader();

      // The header comment precedes the printers, so the generated file documents its allowed
      // values at the top.
      rootElement.addContent(header);

      for(int i = 0; i < filteredPrinters.size(); i++) {
        PrinterProperties pp = (PrinterProperties) filteredPrinters.elementAt(i);

        rootElement.addContent(createPrinter(pp));
      }
    } catch(Exception e) {
      e.printStackTrace();
    }

    // If no printers were found return null.
    if(rootElement.getChildren().isEmpty())
      return null;

    // Reached only when at least one Printer element exists, because getChildren counts elements
    // and not the comments. save writes doc and returns the file, or null if the file could not be
    // created.
    return save();
  }

  /**
   * Returned as a comment node so it sits in the file without being read as a printer.
   */
  private Comment addSecurityHeader() {
    Comment header = new Comment("Warning:" + "\n"
                                 + "Data will be transmitted over a wireless link" + "\n"
                                 + "and could be intercepted by unauthorized parties." + "\n" + "\n");

    return header;
  }

  /**
   * Builds the reference comment describing every attribute and its allowed values. The Kerberos
   * limits are filled in from the same constants verifyKerberosProperties checks. The Kerberos
   * part is included only when OEMCfgID is not 1, matching whether createPrinter writes that
   * section.
   */
  private Comment addHeader() {
    String propsComments = "Printer enabled: false, true (false causes the remote" + "\n"
                           + "   management software to skip the printer update)" + "\n"
                           + "   name: A Printer (the name of the printer in the printer" + "\n"
                           + "   datebase)" + "\n"
                           + "   ipAddress: 0.0.0.0 (IP address of the printer)" + "\n"
                           + "   iFNum: 2 (this setting must always be 2)" + "\n"
                           + "\n"
                           + "TelnetRootPassword" + "\n"
                           + "   password: <null> (NIC password)" + "\n"
                           + "   <null> indicates that there is nothing in the allotted space." + "\n"
                           + "\n"
                           + "WirelessProperties" + "\n"
                           + "   essid: 101 (1 to 32 character string)" + "\n"
                           + "   networkMode: infrastructure, adhoc, pseudo " + "\n"
                           + "   powerSaverMode: CAM, 1 to 5 (CAM is Continuous Access Mode)" + "\n"
                           + "   antennaDiversity: diverse, primary, auxiliary" + "\n"
                           + "   transmissionRate: auto, 1, 2, 5, 11" + "\n"
                           + "   subChannel: default, 1 to 15" + "\n"
                           + "   preambleLength: default, long, short" + "\n"
                           + "   transmitPower: 100 (figure is in percent, range is 1 to 100)" + "\n"
                           + "   internationalRoaming: false, true" + "\n"
                           + "\n"
                           + "WEP" + "\n"
                           + "   enabled: false, true (false causes the remote management" + "\n"
                           + "   software to ignore the rest of the WEP section)" + "\n"
                           + "   selectedKey: 0, 1 to 4 (0 disables WEP encryption)" + "\n"
                           + "   Key1-Key4: <null> " + "\n"
                           + "      value: <null>" + "\n"
                           + "      For  40 bit encryption (ASCII) use  5 characters" + "\n"
                           + "      For 128 bit encryption (ASCII) use 13 characters" + "\n"
                           + "      For  40 bit encryption (Hex)   use 10 characters" + "\n"
                           + "      For 128 bit encryption (Hex)   use 26 characters)" + "\n"
                           + "      type: ASCII, Hex" + "\n"
                           + "\n";

    String kerberosComments = "Kerberos" + "\n"
                              + "   enabled: false, true (false causes the remote management" + "\n"
                              + "   software to ignore the rest of the Kerberos section)" + "\n"
                              + "   activate: false, true (true causes the printer to use" + "\n"
                              + "   Kerberos when the printer is using a wireless connection)" + "\n"
                              + "   clockSkew: 300 (range is 60 seconds to 15 minutes)" + "\n"
                              + "   clockSkewUnit: seconds, minutes" + "\n"
                              + "   ticketLifetime: 43200 (range is 300 seconds to 3 days)" + "\n"
                              + "   ticketUnit: seconds, minutes, hours, days" + "\n"
                              + "   renewableLifetime 0 (range is 300 seconds to 7 days;" + "\n"
                              + "   0 means there is no renew limit and the remote management" + "\n"
                              + "   software ignores the renewableUnit value)" + "\n"
                              + "   renewableUnit: seconds, minutes, hours, days" + "\n"
                              + "   printServerName: <null> (maximum of "
                              + 63 + " printable characters;" + "\n"
                              + "   in the Windows environment, the user name defined in the" + "\n"
                              + "   Windows server has to be changed accordingly)" + "\n"
                              + "   IMPORTANT: The KDC settings must match those configured in" + "\n"
                              + "   the Access Point." + "\n"
                              + "   portKDC:  <null> (range is 0 to 65535)" + "\n"
                              + "   nameKDC:  <null> (maximum of "
                              + MAX_KDC_LENGTH + " printable characters)" + "\n"
                              + "   realmKDC: <null> (maximum of "
                              + MAX_KDC_LENGTH + " printable characters)" + "\n"
                              + "   password: <null> (maximum of "
                              + MAX_PASSWORD_LENGTH + " printable characters, excluding" + "\n"
                              + "   the '" + '"' + "' character)" + "\n";

    String allComments = "";

    if (ProductFrame.OEMCfgID != 1) {
      allComments = propsComments + kerberosComments;
    }
    else {
      allComments = propsComments;
    }

    Comment header = new Comment(allComments);

    return header;
  }

  /**
   * Writes a template file holding the header and one printer element produced by
   * TelnetWireless.createPrinterElement. Any exception is printed and the document is saved as far
   * as it got.
   */
  File createDefaultFile() {
    try {
      rootElement = new Element("WirelessPrinters");
      doc = new Document(rootElement);
      rootElement = doc.getRootElement();

      // add comments
      Comment header = addHeader();
      rootElement.addContent(header);

      // add the default text
      rootElement.addContent(TelnetWireless.createPrinterElement());
    } catch(Exception e) {
      e.printStackTrace();
    }

    // Create a default file
    return save();
  }

  /**
   * Builds the content, which includes loading the file, sizes the dialog to it, centers it on the
   * database frame and shows it. Any exception is only printed.
   */
  public void init() {
    try{
      buildDialog();

      pack();
      setResizable(true);
      DialogManager.centerToParent(pdb.frame, this);
      setResizable(false);
      setVisible(true);
    } catch(Exception e) {
      e.printStackTrace();
    }
  }

  public void buildDialog() {
    ta.setRows(20);
    ta.setColumns(30);
    // load fills the text area first; moving the caret to 0 afterwards makes the view start at the
    // top of that output rather than at its end.
    load();

    ta.setCaretPosition(0);
    ta.setEditable(false);

    Box boxAcceptance = new Box(BoxLayout.X_AXIS);
    boxAcceptance.add(Box.createRigidArea(new Dimension(90, 0)));
    boxAcceptance.add(btnStart);
    boxAcceptance.add(Box.createRigidArea(new Dimension(5, 0)));
    boxAcceptance.add(btnCancel);
    boxAcceptance.add(Box.createHorizontalGlue());

    Container c = getContentPane();

    c.setLayout(new BoxLayout(c, BoxLayout.Y_AXIS));
    c.add(new JScrollPane(ta)) ;
    c.add(Box.createVerticalStrut(20));
    c.add(boxAcceptance);
    c.add(Box.createVerticalGlue());

    // Remembers the normal Start colour so it can be restored after a run has turned the button
    // red.
    bkgColor = btnStart.getBackground() ;
    btnStart.setFocusPainted(false);
    // The action command, not the label, tells actionPerformed whether this button currently means
    // start or stop.
    btnStart.setActionCommand("start");

    btnStart.addActionListener(this);
    btnCancel.addActionListener(this);
  }

  /**
   * Writes doc to wireless.xml in ppmHome. FileNotFoundException returns null, which makes callers
   * fall back. IOException during writing is only reported, and the file is still returned.
   */
  public File save() {
    File file = null;

    try {
      file = new File(ProductFrame.ppmHome + System.getProperty("file.separator") + "wireless.xml");
      FileOutputStream f = new FileOutputStream(file);

      // XMLOutputter is configured to indent with two spaces, put elements on new lines and encode
      // as UTF-8.
      XMLOutputter outputter = new XMLOutputter("  ", true, "UTF-8");
      outputter.output(doc, f);
      f.close();
    }catch(FileNotFoundException fnf) {
      System.out.println("The file wireless.xml could not be created.");
      file = null;
    }catch(IOException ioe) {
      System.out.println("Could not write the document to wireless.xml file.");
    }

    return file;
  }

  /**
   * Start launches the batch thread and turns itself into a red Stop button with Cancel disabled.
   * Stop raises TelnetWireless.abort and restores the buttons at once. Any other source, that is
   * Cancel, hides the dialog.
   */
  public void actionPerformed(ActionEvent e) {
    if (e.getSource() == btnStart){
      //start the process
      if (e.getActionCommand().equals("start")){
        // Stop returns the button to Start before the thread ends, so this guard keeps two batch
        // runs from overlapping.
        if (batchThread != null && batchThread.isAlive()) {
          ta.append("\nThe previous run is still stopping. Please wait and press Start again.\n");
          return;
        }
        stopWireless = false;
        // Clears any abort raised by an earlier Stop so it does not cancel the new run.
        TelnetWireless.abort = false;
        ta.setText("");

        //create a thread
        batchThread= new Thread() {
          public void run() {
            try{
              SAXBuilder builder = new SAXBuilder();
              builder.setFeature("http://apache.org/xml/features/allow-java-encodings", true);
              // do not resolve external entities
              builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
              builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
              // The file is parsed again here, so the run uses the file's current contents rather
              // than the document shown at load.
              doc = builder.build(file);

              // Both outcomes set stopWireless, so the loop runs one pass: send after a clean
              // verification, or stop after errors.
              while(!stopWireless) {
                ta.setText("");
                
                if(verifyDocument())
                  sendWirelessProperties();
                else
                  stopWireless = true;
              }
            } catch(Exception e){
              ta.append("\nError: " + e.toString() + "\n");
            }
            
            //update the button and enable the close button
            stopWireless=false;
            // The thread restores the buttons itself when it ends, whether it finished, failed or
            // was stopped.
            btnStart.setText(resources.getLabel("start"));
            btnStart.setBackground(bkgColor);
            btnCancel.setEnabled(true);
            btnStart.setActionCommand("start");
          }
        };

        batchThread.start();

        btnStart.setText(resources.getLabel("stop"));
        btnStart.setBackground(Color.red);
        btnCancel.setEnabled(false);
        btnStart.setActionCommand("stop");
      }
      else { //stop the thread
        // Only the shared flag is raised here; the running tasks report "Abort" from their
        // TelnetWireless calls and the batch thread ends after collecting their results.
        TelnetWireless.abort = true;
        btnStart.setText(resources.getLabel("start"));
        btnStart.setBackground(bkgColor);
        btnCancel.setEnabled(true);
        btnStart.setActionCommand("start");
      }
    } else //close button
      setVisible(false);
  }

  /**
   * Sends one printer's settings. It rewrites the cloned element into the values TelnetWireless
   * reads, then sends wireless properties, WEP keys and Kerberos settings in that order, recording
   * each outcome in buf. It publishes buf under the printer's address and reboots the printer only
   * if no step failed or was aborted.
   */
  class SendWirelessPropsTask implements Runnable {
    String response = "";
    /**
     * Set when the WEP step returns "Abort", which skips the Kerberos step for this printer.
     */
    boolean abortFlag = false;
    boolean wepEnabled = false;
    boolean kerberosEnabled = false;
    Element printerElement;
    StringBuffer buf = new StringBuffer();
    TelnetWireless twPtr;

    public SendWirelessPropsTask(Element printer) {
      printerElement = printer;
    }

    public void run() {
      Element propsElement;
      String IpAddress;
      int errorCount = 0;

      // Only an exact "true" runs the task; for any other value nothing is recorded, which matches
      // the dispatcher marking only exact "true" printers as running.
      if((printerElement.getAttributeValue("enabled")).equals("true")) {
        IpAddress = printerElement.getAttributeValue("ipAddress");
        
        synchronized(printerResponses) {
          printerResponses.put(IpAddress + "_Done", "running");
        }

        buf.append("\n"
                + DIVIDER
                + "Sending wireless properties to: "
                + printerElement.getAttributeValue("name")
                + "\n"
                + "IP Address: "
                + IpAddress
                + "\n"
                + DIVIDER
                + "Results:");

        twPtr = new TelnetWireless(IpAddress);

        // Get the WirelessProperties
        propsElement = printerElement.getChild("WirelessProperties");
        // the file names the network "essid"; TelnetWireless reads "ssid"
        propsElement.setAttribute("ssid", propsElement.getAttributeValue("essid"));

        // The reverse of createPrinter: the file's "infrastructure" goes back to "managed". adhoc
        // and pseudo are sent unchanged.
        if((propsElement.getAttributeValue("networkMode")).equalsIgnoreCase("infrastructure")) {
          propsElement.setAttribute("networkMode", "managed");
        }

        String pm = propsElement.getAttributeValue("powerSaverMode");

        // Maps CAM to "off" and levels 1 to 5 to "100", "250", "500", "750" and "1000"; for
        // example, "3" becomes "500". Values outside this table are sent as they are.
        if(pm.equalsIgnoreCase("CAM"))
          propsElement.getAttribute("powerSaverMode").setValue("off");
        else if(pm.equals("1"))
          propsElement.getAttribute("powerSaverMode").setValue("100");
        else if(pm.equals("2"))
          propsElement.getAttribute("powerSaverMode").setValue("250");
        else if(pm.equals("3"))
          propsElement.getAttribute("powerSaverMode").setValue("500");
        else if(pm.equals("4"))
          propsElement.getAttribute("powerSaverMode").setValue("750");
        else if(pm.equals("5"))
          propsElement.getAttribute("powerSaverMode").setValue("1000");

        String ad = propsElement.getAttributeValue("antennaDiversity");

        // Only "auxiliary" is shortened to "aux"; primary and diverse are sent unchanged.
        if(ad.equalsIgnoreCase("auxiliary"))
          propsElement.getAttribute("antennaDiversity").setValue("aux");

        String interRoamingStr = propsElement.getAttributeValue("internationalRoaming");

        // Exactly "true" becomes "intnl"; any other value becomes "-intnl".
        if(interRoamingStr.equals("true"))
          propsElement.getAttribute("internationalRoaming").setValue("intnl");
        else
          propsElement.getAttribute("internationalRoaming").setValue("-intnl");

        // get the WEP properties
        propsElement = printerElement.getChild("WEP");

        if((propsElement.getAttributeValue("enabled")).equalsIgnoreCase("true"))
          wepEnabled = true;
        else
          wepEnabled = false;

        // get the Kerberos properties (absent when the file was created for IBM)
        propsElement = printerElement.getChild("Kerberos");

        // A missing Kerberos element or any "enabled" other than "true" leaves kerberosEnabled
        // false, so propsElement is never dereferenced below when it is null.
        if(propsElement != null && (propsElement.getAttributeValue("enabled")).equalsIgnoreCase("true"))
          kerberosEnabled = true;
        else
          kerberosEnabled = false;

        boolean notIBM = false;

        if (ProductFrame.OEMCfgID != 1)
          notIBM = true;
        else
          notIBM = false;
         
        // Activate becomes "auth" or "-auth", and each unit becomes a single letter. A clock skew
        // unit containing "second" becomes "s" and anything else "m". Ticket and renewable units
        // become "s", "m" or "h" by substring, else "d"; for example, "Minutes" becomes "m".
        if (kerberosEnabled && notIBM) {
          String activateStr = propsElement.getAttributeValue("activate");

          if(activateStr.equals("true"))
            propsElement.getAttribute("activate").setValue("auth");
          else
            propsElement.getAttribute("activate").setValue("-auth");

          // A missing unit attribute would throw here; verification stops the send before that.
          String tempStr = propsElement.getAttributeValue("clockSkewUnit");

          // Lowercasing lets "Seconds" and "SECONDS" both map to "s".
          tempStr = tempStr.toLowerCase();

          if(tempStr.indexOf("second") >= 0)
            tempStr = "s";
          else
            tempStr = "m";

          propsElement.setAttribute("clockSkewUnit", tempStr);

          tempStr = propsElement.getAttributeValue("ticketUnit");

          tempStr = tempStr.toLowerCase();

          if(tempStr.indexOf("second") >= 0)
            tempStr = "s";
          else if(tempStr.indexOf("minute") >= 0)
            tempStr = "m";
          else if(tempStr.indexOf("hour") >= 0)
            tempStr = "h";
          else
            tempStr = "d";

          propsElement.setAttribute("ticketUnit", tempStr);

          tempStr = propsElement.getAttributeValue("renewableUnit");

          if(tempStr.indexOf("second") >= 0)
            tempStr = "s";
          else if(tempStr.indexOf("minute") >= 0)
            tempStr = "m";
          else if(tempStr.indexOf("hour") >= 0)
            tempStr = "h";
          else
            tempStr = "d";

          propsElement.setAttribute("renewableUnit", tempStr);
        }

        // Send the wireless properties
        response = twPtr.sendWirelessProps(printerElement, false, 0);

        // WEP and Kerberos are attempted only after the wireless properties were set; a failed or
        // aborted first step records one error and ends the sends.
        if(response.equals("No errors")) {
          buf.append("\n" + "Wireless properties successfully set." + "\n");

          // Send Network Key - if WEP encryption enabled
          if (wepEnabled) {
            response = twPtr.sendWEPEncryption(printerElement);

            if(response.equals("No errors"))
              buf.append("\n" + "WEP keys successfully set." + "\n");
            else if (response.equals("Abort")) {
              buf.append("\n" + "Setting WEP Keys aborted by user." + "\n");
              errorCount++;
              abortFlag = true;
            }
            else {
              buf.append("\n" + response + "\n");
              errorCount++;
            }
          } else
            buf.append("\n" + "Info: WEP element is disabled." + "\n");

          // Send Kerberos Properties - if enabled
          if (kerberosEnabled && (abortFlag != true) && notIBM) {
            if (twPtr.isKerberosSupported(printerElement)) {
              response = twPtr.sendKerberosSettings(printerElement);

              System.out.println("Printer IP = " + IpAddress + "\nResponse = " + response);

              if(response.equals("No errors"))
                buf.append("\n" + "Kerberos properties successfully set." + "\n");
              else if (response.equals("Abort")) {
                buf.append("\n" + "Setting Kerberos properties aborted by user." + "\n");
                errorCount++;
              } else {
                buf.append("\n" + response + "\n");
                errorCount++;
              }
            } else {
              buf.append("\n" + "Info: This printer does not support Kerberos." + "\n");
            }
          } else if ((abortFlag != true) && (notIBM)) {
            buf.append("\n" + "Info: Kerberos element is disabled." + "\n");
          } else if(abortFlag != true) {
            buf.append("\n" + "Info: This printer does not support Kerberos." + "\n");
          }
        }
        else if(response.equals("Abort")) {
          buf.append("\n" + "Setting wireless properties aborted by user." + "\n");
          errorCount++;
        }
        else {
          buf.append("\n" + response + "\n");
          errorCount++;
        }
        
        // Both entries are written under one lock, so the dispatcher finds the buffer present
        // whenever it sees "done".
        synchronized(printerResponses) {
          printerResponses.put(IpAddress, buf);
          printerResponses.put(IpAddress + "_Done", "done");
        }

        // Aborted steps are counted as errors too, so only printers whose every attempted step
        // reported "No errors" are reset.
        if(errorCount == 0) {
          buf.append("\n" + "Rebooting printer." + "\n");
          twPtr.resetNIC();
        }

        buf.append(DIVIDER);
      }
    }
  }
}
