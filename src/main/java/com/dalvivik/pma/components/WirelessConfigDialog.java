package com.dalvivik.pma.components;

import com.dalvivik.pma.pdb.PrinterDataBase;
import com.dalvivik.pma.pdb.PrinterTree;
import com.dalvivik.pma.printerdb.PrinterTreeConstants;
import com.dalvivik.pma.device.PrinterProperties;
import com.dalvivik.pma.products.ProductFrame;
import com.dalvivik.pma.ui.DialogPlacer;
import com.dalvivik.pma.util.ResourceUiFactory;
import com.dalvivik.pma.util.TaskExecutor;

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
 * Dialog that validates wireless.xml and sends its wireless, WEP and
 * Kerberos settings to the printers listed in it.
 */
public class WirelessConfigDialog extends JDialog implements PrinterTreeConstants, ActionListener{
  /**
   * Supplies the Start, Stop and Cancel button labels and the title of the overwrite prompt.
   */
  ResourceUiFactory resources = new ResourceUiFactory('e',"com.dalvivik.pma.resources.Maint");
  PrinterDataBase printerDb;
  /**
   * Set by loadConfig to the file that was kept or written, and re-parsed by the worker thread on
   * every Start. It can be null when saveDocument could not create the file.
   */
  File wirelessFile = null;
  boolean dirty = false;
  /**
   * Exit flag for the worker thread's loop. sendToPrinters sets it when all printers have
   * finished, and the worker sets it when validation fails. actionPerformed clears it before a run
   * and the worker clears it again when it ends, so each Start begins from false.
   */
  boolean sendDone = false;
  /**
   * The thread of the current or last run. actionPerformed refuses a new Start while it is still
   * alive, so two runs never share `results` and `document`.
   */
  Thread worker;
  Vector printerList = new Vector();
  public String [] wepKeys = new String [4];
  /**
   * Receives one PrinterTask per printer element from sendToPrinters. The tasks run apart from the
   * worker thread, which only learns of their progress through `results`.
   */
  TaskExecutor sendQueue = new TaskExecutor(1,10,1000);
  /**
   * Shared between the worker thread and the PrinterTasks, and always locked on itself. The key
   * ip+"_Done" maps to "running" or "done", and the key ip maps to that printer's StringBuffer
   * log. Printers with the same IP address share both entries.
   */
  protected Hashtable results = new Hashtable();
  /**
   * Eighty dashes and a newline, used to frame every section in the summary and in the per-printer
   * send logs.
   */
  protected static final String SEPARATOR = "--------------------------------------------------------------------------------\n";

  JButton startButton = new JButton(resources.getLabel("start"));
  JButton cancelButton = new JButton(resources.getLabel("cancel"));
  /**
   * Captured in buildLayout before the Start button is ever turned red, so both the Stop handler
   * and the end of the worker thread can restore the original color.
   */
  Color defaultBackground;

  /**
   * The one output surface of the dialog. The summary, the validation messages and the send logs
   * all land here, written from both the event thread and the worker thread.
   */
  JTextArea outputArea = new JTextArea();

  /**
   * Used to express the day-based Kerberos limits in each unit; for example, 3 days is 3 * 86400 =
   * 259200 seconds.
   */
  private static final int SECONDS_PER_DAY = 86400;
  private static final int MINUTES_PER_DAY = 1440;
  private static final int HOURS_PER_DAY = 24;
  /**
   * Upper length bound shared by the KDC name and the KDC realm checks in validateKerberos.
   */
  private static final int MAX_NAME_LENGTH = 127;
  private static final int MAX_PASSWORD_LENGTH = 40;
  /**
   * Reassigned by every method that reads or builds the document, so it always refers to the root
   * of whichever `document` was set last.
   */
  private Element rootElement;
  /**
   * The parsed or built wireless.xml tree. It is replaced by createFromPrinters,
   * createDefaultFile, loadConfig and the worker thread, and read by showSummary, validateFile and
   * sendToPrinters.
   */
  Document document;

  /**
   * Only stores the database and uses its frame as the owner; the layout and the file load happen
   * later, in showDialog.
   */
  public WirelessConfigDialog(PrinterDataBase pDb) {
    super(pDb.frame, "Wireless Properties");
    printerDb = pDb;
  }

  /**
   * Builds the printer element used to write out the wireless.xml file
   * @param config the printer's properties
   * @return the built printer element
   */
  public Element buildPrinterElement(PrinterProperties config) {
    // Produces an element carrying every attribute that showSummary, validateFile and PrinterTask
    // later read back. Generated entries are always written with enabled="true".
    Element printerElement = new Element("Printer");

    printerElement.setAttribute("enabled", "true");
    printerElement.setAttribute("name", config.getName());
    printerElement.setAttribute("ipAddress", config.getIpAddress());
    printerElement.setAttribute("iFNum", config.getIFnum());

    Element telnetRootPassword = new Element("TelnetRootPassword");
    telnetRootPassword.setAttribute("password", config.getTelnetRootPassword());
    printerElement.addContent(telnetRootPassword);

    Element wirelessProperties = new Element("WirelessProperties");
    wirelessProperties.setAttribute("essid", config.getSSID());
    // The file uses "infrastructure" where the properties say "managed" (in any case). PrinterTask
    // turns it back into "managed" before sending, so a round trip keeps the value.
    if( config.getNetworkModeStr().equalsIgnoreCase("managed") ){
      wirelessProperties.setAttribute("networkMode", "infrastructure");
    }
    else{
      wirelessProperties.setAttribute("networkMode", config.getNetworkModeStr());
    }

    // The property value "off" is written as "CAM", and PrinterTask maps "CAM" back to "off"; any
    // other power mode is copied unchanged.
    if( config.getPowerModeStr().equalsIgnoreCase("off") ){
      wirelessProperties.setAttribute("powerSaverMode", "CAM");
    }
    else {
      wirelessProperties.setAttribute("powerSaverMode", config.getPowerModeStr());
    }

    wirelessProperties.setAttribute("antennaDiversity", config.getAntennaDiversityStr());
    wirelessProperties.setAttribute("transmissionRate", config.getTxRateStr());
    wirelessProperties.setAttribute("preambleLength", config.getPreambleStr());
    wirelessProperties.setAttribute("subChannel", config.getSubChannel());
    wirelessProperties.setAttribute("transmitPower", config.getTxPower());
    // Written as the text "true" or "false", the only two values validateWireless accepts.
    wirelessProperties.setAttribute("internationalRoaming",
                     (new Boolean(config.getInternationalRoaming())).toString());
    printerElement.addContent(wirelessProperties);

    Element wep = new Element("WEP");
    wep.setAttribute("enabled",(config.getWEPEnabledStr()));
    wep.setAttribute("selectedKey",config.getSelectedWEPKeyStr());

    // All four WEP keys are written empty, with Hex type, whatever the printer's properties hold.
    // validateWepKey treats an empty value as valid, so a generated file passes the WEP check
    // until keys are entered.
    Element key1 = new Element("Key1");
    key1.setAttribute("value","");
    key1.setAttribute("type","Hex");
    wep.addContent(key1);

    Element key2 = new Element("Key2");
    key2.setAttribute("value","");
    key2.setAttribute("type","Hex");
    wep.addContent(key2);

    Element key3 = new Element("Key3");
    key3.setAttribute("value","");
    key3.setAttribute("type","Hex");
    wep.addContent(key3);

    Element key4 = new Element("Key4");
    key4.setAttribute("value","");
    key4.setAttribute("type","Hex");
    wep.addContent(key4);

    printerElement.addContent(wep);

    Element kerberos = new Element("Kerberos");
    // enabled is written as "false" while activate carries the printer's Kerberos flag.
    // PrinterTask only sends Kerberos when enabled is "true", so generated entries skip Kerberos
    // until the file is edited.
    kerberos.setAttribute("enabled","false");
    kerberos.setAttribute("activate",(new Boolean(config.getKerberosEnabled())).toString());
    kerberos.setAttribute("clockSkew",config.getClockSkew());

    // Each unit text must contain "(". The text before it gets an "s" added, so "second(s)"
    // becomes "seconds", a form the unit checks in validateKerberos recognize.
    kerberos.setAttribute("clockSkewUnit",config.getClockSkewUnit().substring(0,config.getClockSkewUnit().indexOf("("))+"s");

    kerberos.setAttribute("ticketLifetime",config.getTicketLifetime());
    kerberos.setAttribute("ticketUnit",config.getTicketLifetimeUnit().substring(0,config.getTicketLifetimeUnit().indexOf("(")) + "s");

    kerberos.setAttribute("renewableLifetime",config.getRenewableLifetime());
    kerberos.setAttribute("renewableUnit",config.getRenewableLifetimeUnit().substring(0,config.getRenewableLifetimeUnit().indexOf("("))+"s");

    // Each of these branches ends with the attribute present, empty when the property is empty, so
    // the summary and the validator find every Kerberos attribute in a generated entry.
    if( config.getPSName().length() > 0 ){
      kerberos.setAttribute("printServerName",config.getPSName());
    }
    else{
      kerberos.setAttribute("printServerName", "");
    }

    if( config.getKDCName().length() > 0 ){
      kerberos.setAttribute("nameKDC", config.getKDCName());
    }
    else{
      kerberos.setAttribute("nameKDC","");
    }
    if( config.getKDCRealm().length() > 0 ){
      kerberos.setAttribute("realmKDC", config.getKDCRealm());
    }
    else{
      kerberos.setAttribute("realmKDC","");
    }

    // The KDC port is copied as text; validateKerberos later requires it to parse as an integer no
    // larger than 65535.
    kerberos.setAttribute("portKDC",config.getKDCPort());

    if( config.getKerberosPassword().length() > 0 ){
      kerberos.setAttribute("password", config.getKerberosPassword());
    }
    else{
      kerberos.setAttribute("password", "");
    }

    // The Kerberos element is left out for product type 1
    if (ProductFrame.OEMCfgID != 1) {
        printerElement.addContent(kerberos);
    }

    return printerElement;
  }


  /**
   * Handles sending all printers in xml file
   */
  protected void sendToPrinters(){
    // Runs on the worker thread after validateFile has passed. It marks each enabled printer as
    // running, queues a clone of every printer element (PrinterTask itself ignores disabled ones),
    // waits for all running entries to turn "done", and then prints the logs in file order.
    boolean done = false;
    Vector abortedIps = new Vector();
    rootElement = document.getRootElement();
    List printerElements = rootElement.getChildren();
    // Replaces the validation report that validateFile just wrote with the notice about sending
    // and rebooting.
    outputArea.setText("");

    outputArea.append("The wireless properties are being sent to the printers.\n\n"+
                      "In order for the new property values and encryption\n"+
                      "keys to take effect, the printer will be automatically rebooted.\n"+
                      "If errors are detected, the printer in error will not be rebooted\n"+
                      "and the errors will be displayed.\n\n"+
                      "Please allow at least one minute after the status\n"+
                      "information appears before accessing the printers.\n\n"+
                      "To abort the batch mode process, press the Stop key.\n\n"+
                      "Warning: If the batch process is aborted the printers may\n"+
                      "end up in an unknown state.\n");

    // Drops the logs and done markers left by an earlier run, so the poll below cannot see stale
    // "done" entries.
    synchronized(results){
      results.clear();
    }
    for( ListIterator printerIter = printerElements.listIterator(); printerIter.hasNext(); ){
     Element rootClone = new Element("Ptr");
     Element printer = ((Element) printerIter.next());
     // Each task gets its own deep copy, because PrinterTask rewrites attribute values in place
     // (managed, off, intnl, auth, unit letters) and those changes must not reach `document`.
     rootClone = (Element) printer.clone();
     // Marked running before the task is queued, so the poll cannot find the entry missing and
     // finish before the task has started. The same case-sensitive "true" test is used in
     // PrinterTask.
     if( "true".equals(printer.getAttributeValue("enabled")) ){
       synchronized(results){
         results.put(printer.getAttributeValue("ipAddress")+"_Done","running");
       }
     }
     sendQueue.enqueue( new PrinterTask(rootClone) );
    }

    // sleep
    try {
      // Gives the queued tasks a moment to start before the first polling pass.
      Thread.sleep(1000);
    } catch (InterruptedException e) {
      e.printStackTrace();
    }
    //check the results hashtable
    while(!done){
      // Each pass starts out assuming completion and is reset whenever any printer's entry still
      // reads "running". Missing entries, as for disabled printers, count as finished, so the loop
      // ends once every enabled printer's task has stored "done".
      done = true;
      for( ListIterator printerIter = printerElements.listIterator(); printerIter.hasNext(); ){
        Element printer = ((Element) printerIter.next());
        String ip = printer.getAttributeValue("ipAddress");

        synchronized(results){
         String printerDone = (String) results.get(ip+"_Done");
          if((printerDone != null) && printerDone.equals("running")){
            done = false;
          }
        }
        // Collects each IP address once, in file order; this list only sets the order in which the
        // logs are printed below.
        if( !abortedIps.contains(ip)) {
          abortedIps.addElement(ip);
        }
      }
    }

    for( ListIterator printerIter = abortedIps.listIterator(); printerIter.hasNext(); ){
      String ip = (String)printerIter.next();
      // Disabled printers never store a log, so they have no entry here and add nothing to the
      // output.
      StringBuffer statLog = (StringBuffer)results.get(ip);
      if( statLog != null ){
        outputArea.append(statLog.toString());
      }
    }
    // Ends the worker thread's loop after this single send pass.
    sendDone = true;
  }


  /**
   * Writes one block per printer element. enabled="true" (case-sensitive) gives the name, the IP
   * address and the wireless, WEP and Kerberos sections. Any other enabled value gives a disabled
   * warning, and only when both the name and the IP address exist. A missing enabled attribute
   * gives an error block. getChildren returns only elements, so the header and warning comments in
   * the file are skipped.
   */
  void showSummary(){
    rootElement = document.getRootElement();
    List printerElements = rootElement.getChildren();

    for( ListIterator printerIter = printerElements.listIterator(); printerIter.hasNext(); ){

      Element element = ((Element) printerIter.next());
      if (element.getAttribute("enabled") != null) {
        if (element.getAttributeValue("enabled").equals("true")) {
          outputArea.append(SEPARATOR + "\n");
          if (element.getAttribute("name") != null) {
            outputArea.append("Printer Name = " + element.getAttributeValue("name") + "\n");
          } else {
            outputArea.append("Printer Name = " + "\n");
          }

          if (element.getAttribute("ipAddress") != null) {
            outputArea.append("IP Address = " + element.getAttributeValue("ipAddress") + "\n");
          } else {
            outputArea.append("IP Address = " + "\n");
          }

          appendWirelessSection(element);
          appendWepSection(element);
          // The Kerberos section is left out for product type 1
          if (ProductFrame.OEMCfgID != 1) {
            appendKerberosSection(element);
          }
        } else {
          if ((element.getAttribute("name") != null) && (element.getAttribute("ipAddress") != null)) {
            outputArea.append(SEPARATOR+"\n");
            outputArea.append("Warning: printer shown below is disabled. \n");
            outputArea.append("Printer Name = " + element.getAttributeValue("name") + "\n");
            outputArea.append("IP Address = " + element.getAttributeValue("ipAddress") + "\n");
          }
        }
      } else {
        // When the name is also missing, no separator or error line is written, only the blank
        // name and IP lines.
        if (element.getAttribute("name") != null) {
          outputArea.append(SEPARATOR+"\n");
          outputArea.append("Error: 'enable' element missing from " + "\n");
          outputArea.append("Printer Name = " + element.getAttributeValue("name") + "\n");
        } else {
          outputArea.append("Printer Name = " + "\n");
        }
        if (element.getAttribute("ipAddress") != null) {
          outputArea.append("IP Address = " + element.getAttributeValue("ipAddress") + "\n");
        } else {
          outputArea.append("IP Address = " + "\n");
        }
      }
    }
  }

  /**
   * Missing attributes are shown with a blank value, and the two flags print as true or false,
   * with any text other than "true" shown as false. Unit texts are lower-cased and folded to
   * labels such as "second(s)"; unmatched units print lower-cased as they are. Any exception ends
   * the section quietly, keeping the lines already written.
   */
  void appendKerberosSection(Element element ){
    try{
      outputArea.append(SEPARATOR);
      outputArea.append("Kerberos Properties " + "\n");
      outputArea.append(SEPARATOR);
      Element kerberos = element.getChild("Kerberos");

      if( kerberos == null){
        outputArea.append("Missing Kerberos element. " + "\n");
        return;
      }
      if( kerberos.getAttributeValue("enabled") != null){
        if (kerberos.getAttributeValue("enabled").equalsIgnoreCase("true")) {
          outputArea.append("Enabled = " + "true" + " \n");
        } else {
          outputArea.append("Enabled = " + "false" + " \n");
        }
      }else{
        outputArea.append("Enabled = " + " \n");
      }
      if( kerberos.getAttributeValue("activate") != null ){
          if( kerberos.getAttributeValue("activate").equalsIgnoreCase("true") ){
            outputArea.append("Activate = "+"true"+ " \n");
          }else{
            outputArea.append("Activate = "+"false"+ " \n");
          }
      }else{
        outputArea.append("Activate = " + " \n");
      }

      if( kerberos.getAttribute("clockSkew") != null ){
        outputArea.append("Clock Skew = "+kerberos.getAttributeValue("clockSkew")+"\n");
      }
      else{
        outputArea.append("Clock Skew = "+"\n");
      }

      if( kerberos.getAttribute("clockSkewUnit") != null ){
        String clockSkewUnit = "";
        clockSkewUnit = kerberos.getAttributeValue("clockSkewUnit").toLowerCase();

        // For example, "Seconds" becomes "seconds", which contains "sec" and prints as
        // "second(s)". Clock skew has only two labels, so "hours" would print as "hours".
        if( clockSkewUnit.indexOf("sec") >= 0){ // found second(s)
          clockSkewUnit = "second(s)";
        }else if(clockSkewUnit.indexOf("min") >= 0){
          clockSkewUnit ="minute(s)";
        }

        outputArea.append("Clock Skew Units = "+ clockSkewUnit +"\n");
      }
      else{
        outputArea.append("Clock Skew Units = "+"\n");
      }

      if( kerberos.getAttribute("ticketLifetime") != null ){
        outputArea.append("Ticket Lifetime = "+ kerberos.getAttributeValue("ticketLifetime")+ "\n");
      }
      else{
        outputArea.append("Ticket Lifetime = "+ "\n");
      }
      if( kerberos.getAttribute("ticketUnit") != null){
        String ticketUnit = "";
        ticketUnit = kerberos.getAttributeValue("ticketUnit").toLowerCase();
        // Checked in order, first match wins: "sec", "min", "hour", then "day"; "days" becomes
        // "day(s)".
        if( ticketUnit.indexOf("sec") >= 0){ // found second(s)
          ticketUnit = "second(s)";
        }else if(ticketUnit.indexOf("min") >= 0){
          ticketUnit ="minute(s)";
        }else if(ticketUnit.indexOf("hour") >= 0){
          ticketUnit ="hour(s)";
        }else if(ticketUnit.indexOf("day") >= 0){
          ticketUnit ="day(s)";
        };

        outputArea.append("Ticket Lifetime Units= "+ ticketUnit+ "\n");
      }
      else{
        outputArea.append("Ticket Lifetime Units= "+ "\n");
      }
      if( kerberos.getAttribute("renewableLifetime") != null){
        outputArea.append("Renewable Lifetime = "+kerberos.getAttributeValue("renewableLifetime")+"\n");
      }
      else{
        outputArea.append("Renewable Lifetime = "+"\n");
      }
      if( kerberos.getAttribute("renewableUnit") != null){
        String renewUnit = "";
        renewUnit = kerberos.getAttributeValue("renewableUnit").toLowerCase();
        if( renewUnit.indexOf("sec") >= 0){ // found second(s)
          renewUnit = "second(s)";
        }else if(renewUnit.indexOf("min") >= 0){
          renewUnit ="minute(s)";
        }else if(renewUnit.indexOf("hour") >= 0){
          renewUnit ="hour(s)";
        }else if(renewUnit.indexOf("day") >= 0){
          renewUnit ="day(s)";
        };

        outputArea.append("Renewable Lifetime Units = "+renewUnit+"\n");
      }
      else{
        outputArea.append("Renewable Lifetime Units = "+"\n");
      }

      if( kerberos.getAttribute("printServerName") != null){
        outputArea.append("Print Server Name = "+kerberos.getAttributeValue("printServerName")+"\n");
      }
      else{
        outputArea.append("Print Server Name = " + "\n");
      }

      if( kerberos.getAttribute("nameKDC") != null){
        outputArea.append("KDC Name = "+ kerberos.getAttributeValue("nameKDC")+"\n");
      }
      else{
        outputArea.append("KDC Name = "+"\n");
      }

      if(  kerberos.getAttribute("realmKDC") != null){
        outputArea.append("KDC Realm = "+kerberos.getAttributeValue("realmKDC")+ "\n");
      }
      else{
        outputArea.append("KDC Realm = "+ "\n");
      }

      if( kerberos.getAttribute("portKDC") != null){
        outputArea.append("KDC Port = " +kerberos.getAttributeValue("portKDC") + "\n");
      }
      else{
        outputArea.append("KDC Port = " + "\n");
      }
      if(  kerberos.getAttribute("password") != null){
        outputArea.append("Password = " + kerberos.getAttributeValue("password") + "\n");
      }
      else{
        outputArea.append("Password = "+"\n");
      }
    }catch(Exception e){

    }
  }

  /**
   * A missing WirelessProperties element writes an error line and throws, and the catch at the end
   * stops the section there. The remaining attributes print one per line, blank when absent.
   */
  void appendWirelessSection(Element element){
    Element wireless = element.getChild("WirelessProperties");
    try{
      outputArea.append(SEPARATOR);
      outputArea.append("Wireless Properties " + "\n");
      outputArea.append(SEPARATOR);
      if( wireless == null ){
        outputArea.append("Error: Missing WirelessProperties element. " + "\n");
        throw new Exception("No printers");
      }

      if(wireless.getAttribute("essid") != null){
        outputArea.append("ESSID = " +wireless.getAttributeValue("essid") + "\n");
      }
      else{
        outputArea.append("ESSID = " + "\n");
      }

      if( wireless.getAttribute("networkMode") != null) {
       // Any network mode containing "man", such as "managed", is rewritten in the in-memory
       // document to "Infrastructure" before printing. The file on disk is unchanged, and the
       // worker re-parses the file on Start.
       if( wireless.getAttributeValue("networkMode").indexOf("man") >= 0 ){
         wireless.setAttribute("networkMode","Infrastructure");
       }
      outputArea.append("Network mode = "+wireless.getAttributeValue("networkMode")+"\n");
      }
      else{
        outputArea.append("Network mode = "+"\n");
      }

      if( wireless.getAttribute("powerSaverMode") != null) {
        outputArea.append("Power Saver mode = "+wireless.getAttributeValue("powerSaverMode")+"\n");
      }
      else{
        outputArea.append("Power Saver mode = "+"\n");
      }

      if( wireless.getAttribute("antennaDiversity") != null) {
        outputArea.append("Antenna diversity = "+wireless.getAttributeValue("antennaDiversity")+"\n");
      }
      else{
        outputArea.append("Antenna diversity = "+"\n");
      }

      if( wireless.getAttribute("transmissionRate") != null ){
        outputArea.append("Transmission rate = "+wireless.getAttributeValue("transmissionRate")+"\n");
      }
      else{
        outputArea.append("Transmission rate = "+"\n");
      }

      if( wireless.getAttribute("subChannel") != null ){
        outputArea.append("Sub Channel = "+wireless.getAttributeValue("subChannel")+"\n");
      }
      else{
        outputArea.append("Sub Channel = "+"\n");
      }

      if( wireless.getAttribute("preambleLength") != null){
        outputArea.append("Preamble Length = "+wireless.getAttributeValue("preambleLength")+"\n");
      }
      else{
        outputArea.append("Preamble Length = "+"\n");
      }

      if( wireless.getAttribute("transmitPower") != null ){
        outputArea.append("Transmit Power = "+wireless.getAttributeValue("transmitPower")+"\n");
      }
      else{
        outputArea.append("Transmit Power = "+"\n");
      }

      if( wireless.getAttribute("internationalRoaming") != null){
        outputArea.append("International Roaming Enabled = "+wireless.getAttributeValue("internationalRoaming")+"\n");
      }
      else{
        outputArea.append("International Roaming Enabled = "+"\n");
      }

    }catch(Exception e){

    }
  }

  /**
   * Prints the WEP flags and the value and type of each of Key1 to Key4; a missing key prints only
   * a blank value line. Unlike the other two sections, there is no exception handling here.
   */
  void appendWepSection(Element element){
      outputArea.append(SEPARATOR);
      outputArea.append("WEP Properties " + "\n");
      outputArea.append(SEPARATOR);
      Element wep = element.getChild("WEP");
      if (wep == null) {
        outputArea.append("Could not find WEP Element " + "\n");
      }
      else{
        if(wep.getAttribute("enabled") != null){
          outputArea.append("WEP Enabled = " + wep.getAttributeValue("enabled") + "\n");
        }
        else{
          outputArea.append("WEP Enabled = " +  "\n");
        }

        if( wep.getAttribute("selectedKey") != null){
          outputArea.append("WEP Selected Key = "+wep.getAttributeValue("selectedKey")+"\n");
        }
        else{
          outputArea.append("WEP Selected Key = " + "\n");
        }

        Element wepKey1 = wep.getChild("Key1");
        if( wepKey1 != null ){
          outputArea.append("WEP Key 1 = " + wepKey1.getAttributeValue("value") + "\n");
          outputArea.append("Value type = " + wepKey1.getAttributeValue("type") + "\n");
        }
        else{
          outputArea.append("WEP Key 1 = " + "\n");
        }
        Element wepKey2 = wep.getChild("Key2");
        if( wepKey2 != null ){
          outputArea.append("WEP Key 2 = " + wepKey2.getAttributeValue("value") + "\n");
          outputArea.append("Value type = " + wepKey2.getAttributeValue("type") + "\n");
        }
        else{
          outputArea.append("WEP Key 2 = " + "\n");
        }
        Element wepKey3 = wep.getChild("Key3");
        if( wepKey3 != null){
          outputArea.append("WEP Key 3 = " + wepKey3.getAttributeValue("value") + "\n");
          outputArea.append("Value type = " + wepKey3.getAttributeValue("type") + "\n");
        }
         else{
            outputArea.append("WEP Key 3 = " + "\n");
         }
        Element wepKey4 = wep.getChild("Key4");
        if( wepKey4 != null){
          outputArea.append("WEP Key 4 = " + wepKey4.getAttributeValue("value") + "\n");
          outputArea.append("Value type = " + wepKey4.getAttributeValue("type") + "\n");
        }
        else{
          outputArea.append("WEP Key 4 = " + "\n");
        }
      }
  }

  /**
   * Returns true only when no enabled printer produced an error. The three validators return true
   * when they find errors, so a false result here means "No errors were found." Disabled printers
   * are skipped without a message, and every error message goes into outputArea.
   */
  boolean validateFile(){
    int errorCount = 0;
    int nullCount = 0;
    int notSupportedCount = 0;
    int supportedCount = 0;

    rootElement = document.getRootElement();
    List printerElements = rootElement.getChildren();
    outputArea.append("--------------------------------------------------------------------------------\n");
    outputArea.append("Verifying the contents of the wireless.xml file.\n"+
                      "If any errors are found below, please correct\n"+
                      "them in the wireless.xml file or set the \n"+
                      " 'Printer enabled' attribute to false for the \n"+
                      " printer with the errors.\n");
    outputArea.append("--------------------------------------------------------------------------------\n");
    ListIterator printerIter = printerElements.listIterator();
    while (printerIter.hasNext()) {
      Element printer = (Element)printerIter.next();
      // Every printer element is expected to carry an enabled attribute; here, unlike showSummary
      // and PrinterTask, the comparison ignores case.
      if( printer.getAttributeValue("enabled").equalsIgnoreCase("true") ){
        outputArea.append("--------------------------------------------------------------------------------\n");
        outputArea.append("Printer Name = " + printer.getAttributeValue("name") + "\n");
        outputArea.append("IP Address = " + printer.getAttributeValue("ipAddress") + "\n");

        // Without iFNum none of the three sections are checked, and the printer counts as one
        // error.
        if( printer.getAttribute("iFNum") != null ){
          // One error is counted per failing section, not per bad attribute.
          if(!validateWireless(printer)){
            outputArea.append("No errors were found.\n");
          }
          else{
            errorCount++;
          }

          if(!validateWep(printer)){
            // Reached only when validateWep found the WEP element, so getChild cannot be null.
            // When WEP is disabled, validateWep has already written "WEP keys are disabled.", so
            // no extra line is written.
            if( printer.getChild("WEP").getAttributeValue("enabled").equalsIgnoreCase("true" ) ){
              outputArea.append("No errors were found.\n");
            }
          }
          else{
            errorCount++;
          }

          // A missing Kerberos element makes validateKerberos report an error. For OEMCfgID 1 the
          // section is not checked at all, matching the generated file that leaves it out.
          if (ProductFrame.OEMCfgID != 1) {
	          if(!validateKerberos(printer)){
	            if( printer.getChild("Kerberos").getAttributeValue("enabled").equalsIgnoreCase("true" )  ){
	              outputArea.append("No errors were found.\n");
	            }

	          }else{
	            errorCount++;
	          }

          }

        }
        else{
          outputArea.append("Error: Missing iFNum. Validation cannot proceed!");
          errorCount++;
        }
      }
    }

    if( errorCount > 0 ){
      return false;
    }
    else{
      return true;
    }
  }

  /**
   * Validates the data in the Kerberos element
   * @param printer the printer element
   * @return true if errors were found or the element is missing, otherwise false
   */
  boolean validateKerberos(Element printer){
    // passed starts true and is set false at each error, and the method returns its inverse. A
    // missing Kerberos element returns true, meaning an error, without writing anything. The
    // checks run only when enabled is "true" (any case); otherwise only the disabled note is
    // written.
    boolean passed = true;
    Element kerberos = printer.getChild("Kerberos");
    if(kerberos == null){
      return passed;
    }

    outputArea.append("--------------------------------------------------------------------------------\n");
    outputArea.append("Checking Kerberos Properties:\n\n");
    if( kerberos.getAttributeValue("enabled").equalsIgnoreCase("true")) {
      int clockSkew;
      int ticketLifetime;
      int renewableLifetime;

      if( kerberos.getAttribute("clockSkew") != null ){
        try{
          clockSkew = Integer.parseInt(kerberos.getAttributeValue("clockSkew"));
          if( kerberos.getAttribute("clockSkewUnit") != null){
            String clockSkewUnit = kerberos.getAttributeValue("clockSkewUnit").toLowerCase();
            // Units are matched by substring after lower-casing, so "Seconds" and "minutes" both
            // work but "sec" does not. Both ranges cover the same span: 60 to 900 seconds is 1 to
            // 15 minutes. For example, 300 seconds passes and 16 minutes fails.
            if( clockSkewUnit.indexOf("second") >= 0 ){
              if((clockSkew < 60) || (clockSkew > 900))
              {
                passed = false;
                outputArea.append("Error: Invalid Clock Skew."+
                                  "\nClock Skew  must be between 60 seconds and 15 minutes.\n\n");
              }
            }
            else if( clockSkewUnit.indexOf("minute") >= 0){
              if((clockSkew < 1) || (clockSkew > 15))
              {
                passed = false;
                outputArea.append("Error: Invalid Clock Skew."+
                                  "\nClock Skew  must be between 60 seconds and 15 minutes.\n\n");
              }
            }
            else{
              passed = false;
              outputArea.append("Error: Invalid Clock Skew Units."+
                                "\nClock Skew units must be in seconds or minutes.\n\n");
            }
          }
          else
          {
            passed = false;
            outputArea.append("Error: Clock Skew Units Missing."+
                              "\nClock Skew units must be in seconds or minutes.\n\n");
          }
        }
        catch(NumberFormatException e )
        {
          outputArea.append("Error: Invalid Clock Skew." +
                            "\nClock Skew must be between 60 seconds and 15 minutes.\n\n");
          passed = false;
        }
      } else {
        outputArea.append("Error: Missing Clock Skew.\n");
        passed = false;
      }

      if( kerberos.getAttribute("ticketLifetime") != null ){
        try{
          // A value that is not an integer lands in the catch below and gets the same range
          // message as a value out of range.
          ticketLifetime = Integer.parseInt(kerberos.getAttributeValue("ticketLifetime"));
          if( kerberos.getAttribute("ticketUnit") != null ){
            String ticketUnit = kerberos.getAttributeValue("ticketUnit").toLowerCase();
            if( ticketUnit.indexOf("second") >= 0 ){
              // The span of 300 seconds to 3 days in each unit: 300 to 259200 seconds, 5 to 4320
              // minutes (1440 * 3), 1 to 72 hours, or 1 to 3 days.
              if((ticketLifetime < 300) || (ticketLifetime > SECONDS_PER_DAY * 3))
              {
                passed = false;
                outputArea.append("Error: Invalid Ticket Lifetime." +
                                  "\nTicket Lifetime must be between 300 seconds and 3 days.\n\n");
              }
            }
            else if( ticketUnit.indexOf("minute") >= 0){
              if((ticketLifetime < 5) || (ticketLifetime > MINUTES_PER_DAY * 3))
              {
                passed = false;
                outputArea.append("Error: Invalid Ticket Lifetime." +
                                  "\nTicket Lifetime must be between 300 seconds and 3 days.\n\n");
              }
            }
            else if( ticketUnit.indexOf("hour") >= 0){
              if((ticketLifetime < 1) || (ticketLifetime > HOURS_PER_DAY * 3))
              {
                passed = false;
                outputArea.append("Error: Invalid Ticket Lifetime." +
                                  "\nTicket Lifetime must be between 300 seconds and 3 days.\n\n");
              }
            }
            else if(ticketUnit.indexOf("day") >= 0){
              if((ticketLifetime < 1) || (ticketLifetime > 3))
              {
                passed = false;
                outputArea.append("Error: Invalid Ticket Lifetime." +
                                  "\nTicket Lifetime must be between 300 seconds and 3 days.\n\n");
              }
            }
            else{
              passed = false;
              outputArea.append("Error: Invalid Ticket Lifetime Units."+
                                "\nTicket Lifetime units must be in seconds,minutes,hours or days.\n\n");
            }
          }
          else
          {
            passed = false;
            outputArea.append("Error: Ticket Lifetime Units Missing."+
                              "\nTicket Lifetime units must be in seconds,minutes,hours or days.\n\n");
          }
        }
        catch( NumberFormatException e ){
          outputArea.append("Error: Invalid Ticket Lifetime."+
                            "\nTicket Lifetime must be between 300 seconds and 3 days.\n\n");
          passed = false;
        }
      }
      else{
        outputArea.append("Error: Missing Ticket Lifetime.\n");
        passed = false;
      }

      if( kerberos.getAttribute("renewableLifetime") != null ){
        try{
          renewableLifetime = Integer.parseInt(kerberos.getAttributeValue("renewableLifetime"));
          if( kerberos.getAttribute("renewableUnit") != null ){
            String renewableUnit = kerberos.getAttributeValue("renewableUnit").toLowerCase();
            if( renewableUnit.indexOf("second") >= 0 ){
              // Values that are not above zero skip the range check, which matches the header's
              // note that 0 means no renew limit. Otherwise the span is 300 seconds to 7 days: 300
              // to 604800 seconds, 5 to 10080 minutes, 1 to 168 hours, or 1 to 7 days.
              if((renewableLifetime > 0) &&
                 ((renewableLifetime < 300) || (renewableLifetime > SECONDS_PER_DAY * 7 )))
              {
                passed = false;
                outputArea.append("Error: Invalid Renewable Lifetime."+
                                  "\nRenewable Lifetime must be between 300 seconds and 7 days.\n\n");
              }
            }
            else if( renewableUnit.indexOf("minute") >= 0){
              if((renewableLifetime > 0) &&
                 ((renewableLifetime < 5) || (renewableLifetime > MINUTES_PER_DAY * 7 )))
              {
                passed = false;
                outputArea.append("Error: Invalid Renewable Lifetime."+
                                  "\nRenewable Lifetime must be between 300 seconds and 7 days.\n\n");
              }
            }
            else if( renewableUnit.indexOf("hour") >= 0){
              if((renewableLifetime > 0) &&
                 ((renewableLifetime < 1) || (renewableLifetime > HOURS_PER_DAY * 7 )))
              {
                passed = false;
                outputArea.append("Error: Invalid Renewable Lifetime."+
                                  "\nRenewable Lifetime must be between 300 seconds and 7 days.\n\n");
              }
            }
            else if(renewableUnit.indexOf("day") >= 0){
              if((renewableLifetime > 0) &&
                 ((renewableLifetime < 1) || (renewableLifetime > 7)))
              {
                passed = false;
                outputArea.append("Error: Invalid Renewable Lifetime."+
                                  "\nRenewable Lifetime must be between 300 seconds and 7 days.\n\n");
              }
            }
            else{
              passed = false;
              outputArea.append("Error: Invalid Renewable Lifetime Units."+
                                "\nRenewable Lifetime units must be in seconds,minutes,hours or days.\n\n");
            }
          }
          else
          {
            passed = false;
            outputArea.append("Error: Renewable Lifetime Units Missing."+
                              "\nRenewable Lifetime units must be in seconds,minutes,hours or days.\n\n");
          }
        }
        catch( NumberFormatException e ){
          outputArea.append("Error: Invalid Renewable Lifetime."+
                            "\nRenewable Lifetime must be between 300 seconds and 7 days.\n\n");
          passed = false;
        }
      }
      else{
        outputArea.append("Error: Missing Renewable Lifetime.\n");
        passed = false;
      }

      // The remaining length and port checks fail only on bad values. A missing password, print
      // server name, port, KDC name or KDC realm only writes a warning and leaves passed
      // unchanged.
      if( kerberos.getAttribute("password") != null ){
        if(kerberos.getAttributeValue("password").length() > MAX_PASSWORD_LENGTH){
          outputArea.append("Error: Invalid Kerberos password." +
                            "\nA maximum of " + Integer.toString(MAX_PASSWORD_LENGTH) +
                            " characters is allowed for the Kerberos password .\n\n");
          passed = false;
        }
      }
      else{
        outputArea.append("Warning: Missing Kerberos Password.\n");
      }

      if( kerberos.getAttribute("printServerName") != null ){
        if(kerberos.getAttributeValue("printServerName").length() > 63 ){
          outputArea.append("Error: Invalid Print Server name." +
                            "\nPrint Server name is allowed a maximum of 63 characters.\n\n");
          passed = false;
        }
      }
      else{
        outputArea.append("Warning: Missing Print Server name.\n");
      }

      if( kerberos.getAttribute("portKDC") != null ){
        try{
          // A port above 65535 or text that does not parse as an integer fails; for example, "88"
          // passes and "70000" fails.
          if(Integer.parseInt(kerberos.getAttributeValue("portKDC")) > 65535){
            outputArea.append("Error: Invalid KDC port value.\n KDC port number must be between 0 and 65535.\n\n");
            passed = false;
          }
        }
        catch(NumberFormatException e ){
         outputArea.append("Error: Invalid KDC port value.\n KDC port number must be between 0 and 65535.\n\n");
         passed = false;
        }
      }
      else{
        outputArea.append("Warning: Missing KDC port.\n");
      }

      if( kerberos.getAttribute("nameKDC") != null ){
        if(kerberos.getAttributeValue("nameKDC").length() > MAX_NAME_LENGTH){
          outputArea.append("Error: Invalid KDC name." +
                            "\nKDC name is allowed a maximum of " + MAX_NAME_LENGTH + " characters.\n\n");
          passed = false;
        }
      }
      else{
        outputArea.append("Warning: Missing KDC name.\n");
      }

      if( kerberos.getAttribute("realmKDC") != null ){
        if(kerberos.getAttributeValue("realmKDC").length() > MAX_NAME_LENGTH){
          outputArea.append("Error: Invalid KDC realm." +
                            "\nKDC realm is allowed a maximum of " +MAX_NAME_LENGTH + " characters.\n\n");
          passed = false;
        }
      }
      else{
        outputArea.append("Warning: Missing KDC realm.\n");
      }

    } else {
      outputArea.append("Kerberos is disabled.\n");
    }

    return !passed;
  }
  /**
   * Validates the data in the wireless properties element
   * @param printer the printer element
   * @return true if errors were found or the element is missing, otherwise false
   */
  boolean validateWireless(Element printer){
    // Same result rule as validateKerberos: true means errors or a missing element. An invalid
    // network mode stops every check after the ESSID, and the transmission rate, sub channel and
    // transmit power are checked only in AdHoc or Pseudo mode.
    boolean passed = true;

    Element wireless = printer.getChild("WirelessProperties");
    if(wireless == null){
      return passed;
    }

    //description
    outputArea.append("--------------------------------------------------------------------------------\n");
    outputArea.append("Checking Wireless Properties:\n\n");

    int essidLength = 0;
    if( wireless.getAttribute("essid") != null){
      essidLength = wireless.getAttributeValue("essid").length();
      // A value that starts with a double quote is taken to carry a pair of quotes, which do not
      // count; for example, a quoted abc has 5 characters and counts as 3. At most 32 characters
      // are allowed.
      if( wireless.getAttributeValue("essid").indexOf(0x22) == 0 ){
        // compensate for the quotes which are not part of the length
        essidLength -= 2;
      }
      if( essidLength > 32){
        passed = false;
        outputArea.append("Error: Invalid ESSID.\nESSID length must < 33.\n\n");
      }
    }
    else{
      outputArea.append("Error: Missing ESSID.\n");
      passed = false;
    }

    if( wireless.getAttribute("networkMode") != null){
      if( !wireless.getAttributeValue("networkMode").equalsIgnoreCase("infrastructure") &&
          !wireless.getAttributeValue("networkMode").equalsIgnoreCase("adhoc") &&
          !wireless.getAttributeValue("networkMode").equalsIgnoreCase("pseudo"))
      {
        passed = false;
        outputArea.append("Error: Invalid network mode.\nValid network modes are Infrastructure, AdHoc and Pseudo.\n"+
                          "Further validation of the wireless properties\n cannot be performed until this is corrected.\n");
      }
      else
      {
        String pSaverMode;
        int pMode;

        if( wireless.getAttribute("powerSaverMode") != null){
          // "CAM" in any case passes; anything else must parse as an integer from 1 to 5.
          // pSaverMode stays empty unless a check failed, and that decides whether the error line
          // is written.
          if( !wireless.getAttributeValue("powerSaverMode").equalsIgnoreCase("CAM") ){
             pSaverMode = "";
            try{
              pMode = Integer.parseInt(wireless.getAttributeValue("powerSaverMode"));
              if((pMode <1) || (pMode > 5)){
                passed = false;
                pSaverMode = "Power Saver mode can either be 'CAM',\nor set to a value of 1-5 \n\n";
              }
            } catch(NumberFormatException e){
              passed = false;
              pSaverMode = "Power Saver mode can either be 'CAM',\nor set to a value of 1-5 \n\n";
            }
            if( pSaverMode.length() > 0 ){
              outputArea.append("Error: Invalid Power Saver mode.\n" + pSaverMode);
            }
          }
        }
        else
        {
          passed = false;
          outputArea.append("Error: Missing Power Saver mode.\n");
        }

        if( wireless.getAttribute("antennaDiversity") != null){
          if(!wireless.getAttributeValue("antennaDiversity").equalsIgnoreCase("primary") &&
             !wireless.getAttributeValue("antennaDiversity").equalsIgnoreCase("auxiliary") &&
             !wireless.getAttributeValue("antennaDiversity").equalsIgnoreCase("diverse"))
          {
              passed = false;
              outputArea.append("Error: Invalid antenna diversity.\nAntenna diversity can be set to primary, \n"+
                                "auxiliary or diverse.\n\n");
          }
        }else{
          passed = false;
          outputArea.append("Error: Missing antenna diversity.\n");
        }

        if( wireless.getAttribute("preambleLength") != null){
          if( !wireless.getAttributeValue("preambleLength").equalsIgnoreCase("default") &&
              !wireless.getAttributeValue("preambleLength").equalsIgnoreCase("long") &&
              !wireless.getAttributeValue("preambleLength").equalsIgnoreCase("short"))
          {
            passed = false;
            outputArea.append("Error: Invalid Preamble length.\nPreamble length can be set to long, short, or default.\n\n");
          }
        }else{
            passed = false;
            outputArea.append("Error: Missing Preamble length.\n");
        }

        if( wireless.getAttribute("internationalRoaming") != null ){
          if(!wireless.getAttributeValue("internationalRoaming").equalsIgnoreCase("true") &&
             !wireless.getAttributeValue("internationalRoaming").equalsIgnoreCase("false"))
          {
            passed = false;
            outputArea.append("Error: Invalid International roaming value.\n" +
                              "International roaming  can be set to true, or false.\n\n");
          }
        }
        else{
          passed = false;
          outputArea.append("Error: Missing International roaming value.\n");
        }

      // Infrastructure mode skips the checks below, so its rate, sub channel and power are never
      // checked.
      if( wireless.getAttributeValue("networkMode").equalsIgnoreCase("AdHoc") ||
          wireless.getAttributeValue("networkMode").equalsIgnoreCase("Pseudo")){
        if( wireless.getAttribute("transmissionRate") != null){
          // The numeric rates must match exactly, "1", "2", "5" or "11"; only "auto" is compared
          // without regard to case.
          if( !wireless.getAttributeValue("transmissionRate").equals("1") &&
              !wireless.getAttributeValue("transmissionRate").equals("2") &&
              !wireless.getAttributeValue("transmissionRate").equals("5") &&
              !wireless.getAttributeValue("transmissionRate").equals("11") &&
              !wireless.getAttributeValue("transmissionRate").equalsIgnoreCase("auto"))
          {
            passed = false;
            outputArea.append("Error: Invalid transmission rate.\nTransmission rate can be set to either 1, 2, 5, 11 \n"+
                              "or auto for 1 Mbps, 2Mbps, 5.5 Mbps\n11 Mbps or automatic respectively.\n\n");
          }
        }else{
          passed = false;
          outputArea.append("Error: Missing transmission rate.\n");
        }

        // A missing sub channel is not an error. "default" must be lower case; any other value
        // must be an integer from 1 to 15, so "07" passes as 7.
        if( wireless.getAttribute("subChannel") != null ){
          String subChannel = wireless.getAttributeValue("subChannel");

          if( !subChannel.equals("default") ){
           try{
             subChannel = Integer.toString(Integer.parseInt(subChannel)) ;
             if(Integer.parseInt(subChannel) < 1 || Integer.parseInt(subChannel) > 15){
               passed = false;
               outputArea.append("Error: Invalid sub channel number.\nSub channel can be set to 1 thru 15 or default.\n\n");
             }
           }
           catch(NumberFormatException nfe){
             passed = false;
             outputArea.append("Error: Invalid sub channel number.\nSub channel can be set to 1 thru 15 or default.\n\n");
           }
          }
        }

        if( wireless.getAttribute("transmitPower") != null ){
          String xPower = wireless.getAttributeValue("transmitPower");

          try{
            int transmitPower = Integer.parseInt(xPower);
            // The range is 0 to 100 percent, inclusive.
            if((transmitPower < 0) || (transmitPower > 100))
            {
              passed = false;
              outputArea.append("Error: Invalid transmit power.\nTransmit power is 0 to 100.\n(This is in percent not milliwatts).\n\n");
            }
          }
          catch(NumberFormatException nfe){
            passed = false;
            outputArea.append("Error: Invalid transmit power.\nTransmit power is 0 to 100.\n(This is in percent not milliwatts).\n\n");
          }
        }
        else{
          outputArea.append("Error: Missing transmit power.\n");
          passed = false;
        }
     }
    }

  }
  else{
      passed = false;
      outputArea.append("Error: Missing network mode.\n"+
                        "Further validation checking cannot be performed \n"+
                        "until this is corrected.\n") ;
    }

    return !passed;
  }

// WEP keys must be 5 or 13 characters if ascii, 10 or 26 hex digits if hex
  boolean validateWep(Element printer){
    // Returns true when errors are found or the WEP element is missing. A missing enabled
    // attribute skips every check and passes. When WEP is enabled, selectedKey must be 0 to 4, and
    // each key element present is checked in turn; absent keys are skipped.
    boolean passed = true;
    Element wep = printer.getChild("WEP");
    if( wep == null){
      return passed;
    }

    outputArea.append("--------------------------------------------------------------------------------\n");
    outputArea.append("Checking WEP Properties:\n\n");

    if( wep.getAttribute("enabled") != null){
      if( wep.getAttributeValue("enabled").equalsIgnoreCase("true")){
        if( wep.getAttribute("selectedKey") != null){
          int selectedKey = Integer.parseInt(wep.getAttributeValue("selectedKey"));
          if( (selectedKey < 0) || (selectedKey > 4) )
          {
            passed = false;
            outputArea.append("Error: Selected key numbers can only be 0-4.\n");
            outputArea.append("Selecting '0' disables WEP encryption.\n");
          }
        }

        Element wepKey = null;
        wepKey = wep.getChild("Key1");
        if( wepKey != null){
          // Every key is checked even after one fails, so each bad key writes its own message.
          if( !validateWepKey(wepKey,1) ){
            passed = false;
          }
        }

        wepKey = wep.getChild("Key2");
        if( wepKey != null){
          if( !validateWepKey(wepKey,2) ){
            passed = false;
          }
        }

        wepKey = wep.getChild("Key3");
        if( wepKey != null){
          if( !validateWepKey(wepKey,3) ){
            passed = false;
          }
        }

        wepKey = wep.getChild("Key4");
        if( wepKey != null){
          if( !validateWepKey(wepKey,4) ){
            passed = false;
          }
        }
      }
      else{
        outputArea.append("WEP keys are disabled.\n");
      }
    }

    return !passed;
  }

  /**
   * Returns true when the key is usable. An empty value counts as an unset key and passes. Type
   * "Ascii" (any case) needs 5 or 13 characters, and any other type is treated as hex, needing 10
   * or 26 hex digits. Each failure is raised as a KeyFormatException whose message the catch turns
   * into the text shown to the user.
   */
  private boolean validateWepKey(Element key, int id){
    boolean isValid = true;
    String msg = "";

    try{

      String keyValue = key.getAttributeValue("value");
      String keyType = key.getAttributeValue("type");
      int keyLen = keyValue.length();

      if( !keyValue.equals("") ){
        if( keyType.equalsIgnoreCase("Ascii") ){
          // The test passes only for exactly 5 or 13 characters. For 5, (false ^ true) is true, so
          // nothing is thrown. For 7, (true ^ true) is false, the negation is true, and the length
          // error is thrown.
          if( !((keyLen != 5) ^
                (keyLen != 13)) )
          {
            // The length follows "=" so that the catch can take it back out with substring; for
            // example, "Length=12" yields "12".
            throw new KeyFormatException("Ascii Length Error Length=" + Integer.toString(keyLen));
          }
        }
        else{
          if( !((keyLen != 10) ^
                (keyLen != 26)) )
          {
            throw new KeyFormatException("Hex Length Error Length="+Integer.toString(keyLen));
          }
          else{
            try{
              int testVal;
              int keyIndex;

              // Only the parse matters, since testVal is never read. Any character outside 0-9,
              // a-f and A-F, such as 'G', throws and is reported as a content error.
              for( keyIndex = 0; keyIndex < keyLen; keyIndex++ ){
                testVal = Integer.parseInt(String.valueOf(keyValue.charAt(keyIndex)),16);
              }
            }
            catch(NumberFormatException e ){
              throw new KeyFormatException("Hex Content Error");
            }
          }
        }
      }
    }
    catch( KeyFormatException kfe){
      // The user message is chosen by matching the message text: the two length errors by
      // substring, and the content error by exact match.
      String err_string = kfe.getMessage();
   if(err_string.indexOf("Ascii Length Error") >= 0){
       msg = "ASCII format error in Key "+Integer.toString(id)+":\n"+
             "\nYou entered "+err_string.substring(err_string.indexOf("=")+1)+" characters\n"+
             "You must enter exactly 5 ASCII characters\n"+
             "when you are using 40 bit encryption\n"+
             "or exactly 13 ASCII characters when you\n"+
             "are using 128 bit encryption with ASCII format.\n";
     } else if(err_string.indexOf("Hex Length Error") >= 0){
       msg = "Hex format error in Key "+Integer.toString(id)+":\n"+
             "\nYou entered "+err_string.substring(err_string.indexOf("=")+1) + " characters.\n"+
             "You must enter exactly 10 HEX characters\n"+
             "when you are using 40 bit encryption or\n"+
             "exactly 26 HEX characters when you are\n"+
             "using 128 bit encryption with Hex format.\n";
          }
        else if(err_string.equals("Hex Content Error")){
          msg = "Error in Key "+Integer.toString(id)+"\n"+
                "\nWhen Hex format is selected, the key value\n"+
                "must consists of hex numbers (0-9,A-F) only.\n"+
                "Please correct all characters that are not hex\n"+
                "or select the ASCII format.";
        }

        outputArea.append(msg+"\n");
        isValid = false;
      }

    return isValid;
  }

    /**
     * Gives the same path that saveDocument builds on its own, so both must stay in step.
     */
    String wirelessFilePath(){
        return ProductFrame.ppmHome + System.getProperty("file.separator") + "wireless.xml";
    }

  /**
   * Loads wireless.xml, creating it first when it is missing or the user
   * chooses to overwrite it
   */
 public void loadConfig(){
   // If the file exists, the user is asked whether to overwrite it. Any answer other than Yes,
   // including closing the prompt, keeps the existing file. Otherwise a file is built from the
   // database printers, or from defaults when there are none. The file is then parsed from disk,
   // even when it was just written, and the summary is shown only if a document is available.
   String msg = "";
   int selection = 0;
   try{
        wirelessFile = new File(wirelessFilePath());
        if( wirelessFile.exists() ) {   // query if they want to overwrite if it already exists
            selection = JOptionPane.showConfirmDialog( this,
                                                       "A wireless.xml file has been found\n"+
                                                       " in your working directory.\n\n"+
                                                       " Do you want to overwrite it?\n",
                                                       resources.getTitle("overwriteFile"),
                                                       JOptionPane.YES_NO_OPTION);
        }
        else
        {
          // With no file present, the flow acts as though the user agreed to overwrite, so a new
          // file is always generated.
          selection = JOptionPane.YES_OPTION;
        }

        if( wirelessFile.exists() && (selection != JOptionPane.YES_OPTION) ){
          // if wireless.xml exists and answer to overwrite query is NOT YES, just display the existing one
          msg = "Please verify the data below.\n"+
                "If anything needs to be corrected, press the cancel \n"+
                "button and correct the data in the wireless.xml file.\n";
        }else{
          // attempt to create wireless.xml from printer database
          wirelessFile = createFromPrinters();
          msg = "A wireless.xml file has been created from \n"+
                "the wireless printers in your database.\n \n"+
                "Please check the values and make any corrections \n"+
                "necessary in the wireless.xml file.\n";
          // createFromPrinters returns null when no printer elements were produced or the file
          // could not be saved.
          if( wirelessFile == null){
            // no printers to take values from, fall back to defaults
            wirelessFile = createDefaultFile();
            msg = "A wireless.xml file has been created from \n" +
                  "default values. You must edit this file to \n"+
                  "use it for the wireless printers that \n"+
                  "are on your network.\n ";
          }
       }
       outputArea.append(msg);

       SAXBuilder builder = new SAXBuilder();
       // Parses with Java encoding names allowed and with external general and parameter entities
       // turned off, the same settings the worker thread uses.
       builder.setFeature("http://apache.org/xml/features/allow-java-encodings", true);
       builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
       builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
       document = builder.build(wirelessFile);

      }catch(Exception e){
      // A null wirelessFile or a parse failure ends up here. The message goes to the console and
      // to outputArea, and the summary below runs only if `document` holds a tree.
      System.out.println( e.getMessage());
      outputArea.append("\nError: the wireless.xml file could not be read.\n" + e.getMessage() + "\n");
    }
    if( document != null ){
      showSummary();
    }
  }

  /**
   * Builds a new document from the printers that getSelections(2) returns. Printers on the wired
   * side come first, then the antenna-side printers that are not linked to one of them. Returns
   * null when no printer element was added or the file could not be written.
   */
  File createFromPrinters(){
    PrinterTree pTree;
    PrinterProperties ppConfig;
    Vector wirelessPrinters = new Vector();
    Vector printersWiredFirst = new Vector();
    Vector allPrinters = new Vector();

    try{
    // Create a default copy of "wireless.xml" and write it to the home directory
      rootElement = new Element("WirelessPrinters");
      document = new Document(rootElement);
      rootElement = document.getRootElement();

      Vector nb_printSelections =
           printerDb.getSelections( 2 );

      Enumeration e;
      for (e = nb_printSelections.elements(); e.hasMoreElements(); ) {
        pTree = (PrinterTree) e.nextElement();
        ppConfig = pTree.getPrinterProperties();
        // The two tests are independent, so one printer can land in both lists.
        if( ppConfig.isWirelessHardwiredSide() ){
          printersWiredFirst.addElement( ppConfig );
        }
        if( ppConfig.isWirelessAntennaSide() ){
          wirelessPrinters.addElement(ppConfig);
        }
      }

      Comment commenter;

      // drop wireless entries whose address is linked to a wired printer
      for( int row = 0; row < printersWiredFirst.size(); row++){
        // A wired printer with an empty interface link removes nothing.
        String wiredIp = (( PrinterProperties )printersWiredFirst.elementAt(row)).getInterfaceLink();
        if( wiredIp.length() > 0 ){
          for( int x = 0; x < wirelessPrinters.size(); x++ ){
            if(((PrinterProperties)wirelessPrinters.elementAt(x)).getIpAddress().equalsIgnoreCase(wiredIp)){
              // The break removes at most one wireless entry per wired printer, the first whose IP
              // address matches the link without regard to case.
              wirelessPrinters.remove(x);
              break;
            }
          }
        }
      }

      allPrinters.addAll(printersWiredFirst);
      allPrinters.addAll(wirelessPrinters);

      // The wireless-link warning comment is added only when wireless entries remain after the
      // filtering above.
      if(wirelessPrinters.size() > 0 ){
        commenter = createWarningComment();
        rootElement.addContent(commenter);
      }

      commenter = createHeaderComment();
      rootElement.addContent(commenter);

      for (int row = 0; row < allPrinters.size(); row++) {
        PrinterProperties printerProperties = (PrinterProperties) allPrinters.elementAt(row);
        rootElement.addContent(buildPrinterElement(printerProperties));
      }
    }catch(Exception e){
      e.printStackTrace();
    }

    // getChildren counts only elements, so a document holding just the comments counts as empty
    // and null is returned.
    if( rootElement.getChildren().isEmpty() ){
      return null;
    }

    return saveDocument();
  }

  private Comment createWarningComment() {
    Comment commenter;
    String comment = "Warning:\n" +
        "Data will be transmitted over a wireless link\n" +
        "and could be intercepted by unauthorized parties.\n\n";
    commenter = new Comment(comment);
    return commenter;
  }

    /**
     * Builds the explanatory comment placed at the top of every written file. The Kerberos part is
     * left out for OEMCfgID 1, matching buildPrinterElement and the validators.
     */
    private Comment createHeaderComment() {

        Comment commenter;
        StringBuffer stringBuffer = new StringBuffer();

        String sPart1 = "Printer enabled: false, true (false causes the remote\n"+
                "   management software to skip the printer update)\n"+
                "   name: A Printer (the name of the printer in the printer\n"+
                "   datebase)\n"+
                "   ipAddress: 0.0.0.0 (IP address of the printer)\n"+
                "   iFNum: 2 (this setting must always be 2)\n\n"+
                "TelnetRootPassword\n"+
                "   password: <null> (NIC password)\n"+
                "   <null> indicates that there is nothing in the allotted space.\n\n"+
                "WirelessProperties\n"+
                "   essid: 101 (1 to 32 character string)\n"+
                "   networkMode: infrastructure, adhoc, pseudo \n"+
                "   powerSaverMode: CAM, 1 to 5 (CAM is Continuous Access Mode)\n"+
                "   antennaDiversity: diverse, primary, auxiliary\n"+
                "   transmissionRate: auto, 1, 2, 5, 11\n"+
                "   subChannel: default, 1 to 15\n"+
                "   preambleLength: default, long, short\n"+
                "   transmitPower: 100 (figure is in percent, range is 1 to 100)\n"+
                "   internationalRoaming: false, true\n\n"+
                "WEP\n"+
                "   enabled: false, true (false causes the remote management\n"+
                "   software to ignore the rest of the WEP section)\n"+
                "   selectedKey: 0, 1 to 4 (0 disables WEP encryption)\n"+
                "   Key1-Key4: <null> \n"+
                "      value: <null>\n"+
                "      For  40 bit encryption (ASCII) use  5 characters\n"+
                "      For 128 bit encryption (ASCII) use 13 characters\n"+
                "      For  40 bit encryption (Hex)   use 10 characters\n"+
                "      For 128 bit encryption (Hex)   use 26 characters)\n"+
                "      type: ASCII, Hex\n\n";


        String sPart2 = "Kerberos\n" +
                        "   enabled: false, true (false causes the remote management\n"+
                        "   software to ignore the rest of the Kerberos section)\n"+
                        "   activate: false, true (true causes the printer to use\n"+
                        "   Kerberos when the printer is using a wireless connection)\n"+
                        "   clockSkew: 300 (range is 60 seconds to 15 minutes)\n"+
                        "   clockSkewUnit: seconds, minutes\n"+
                        "   ticketLifetime: 43200 (range is 300 seconds to 3 days)\n"+
                        "   ticketUnit: seconds, minutes, hours, days\n"+
                        "   renewableLifetime 0 (range is 300 seconds to 7 days;\n"+
                        "   0 means there is no renew limit and the remote management\n"+
                        "   software ignores the renewableUnit value)\n"+
                        "   renewableUnit: seconds, minutes, hours, days\n" +
                        "   printServerName: <null> (maximum of 63 printable characters;\n" +
                        "   in the Windows environment, the user name defined in the\n" +
                        "   Windows server has to be changed accordingly)\n"+
                        "   IMPORTANT: The KDC settings must match those configured in\n"+
                        "   the Access Point.\n"+
                        "   portKDC:  <null> (range is 0 to 65535)\n"+
                        "   nameKDC:  <null> (maximum of 127 printable characters)\n"+
                        "   realmKDC: <null> (maximum of 127 printable characters)\n"+
                        "   password: <null> (maximum of 40 printable characters, excluding\n"+
                        "   the '\"' character)\n";

         String sPart3 = "";


    // The Kerberos section is left out for product type 1
        if (ProductFrame.OEMCfgID != 1) {
            sPart3 = sPart1 + sPart2;
        }
        else {
            sPart3 = sPart1;
        }

    stringBuffer.append(sPart3);
    commenter = new Comment(stringBuffer.toString());

   return commenter;
  }

  /**
   * Writes the header comment and one default printer element to wireless.xml, and returns null
   * when saveDocument could not create the file.
   */
  File createDefaultFile() {
    File wFile = null;

    try {
      rootElement = new Element("WirelessPrinters");
      document = new Document(rootElement);
      rootElement = document.getRootElement();

      Comment commenter = createHeaderComment();
      rootElement.addContent(commenter);

      rootElement.addContent(PrinterNetworkConfig.createDefaultPrinter());
    } catch (Exception e) {
      e.printStackTrace();
    }
    wFile = saveDocument();
    return wFile;
  }


  /**
   * Display wireless configuration dialog
   */
  public void showDialog() {
    // buildLayout also loads the file and fills the summary, so the prompt and all loading happen
    // before the dialog is shown. Exceptions are only printed.
    try{
      buildLayout();
      pack();
      setResizable(true);
      DialogPlacer.place( printerDb.frame, this );
      setResizable(false);
      setVisible(true);
    }catch(Exception e){
        e.printStackTrace();
    }
  }

  /**
   * Construct the layout
   */
  public void buildLayout() {
    // loadConfig runs before the caret is moved to 0, so the dialog opens at the top of the
    // summary rather than at its end.
    Container contentPane;
    Box buttonPanel;

    outputArea.setRows(20);
    outputArea.setColumns(30);

    loadConfig();
    outputArea.setCaretPosition(0);
    outputArea.setEditable(false);

    buttonPanel = new Box(BoxLayout.X_AXIS);
    buttonPanel.add(Box.createRigidArea(new Dimension(90, 0)));
    buttonPanel.add(startButton);
    buttonPanel.add(Box.createRigidArea(new Dimension(5, 0)));
    buttonPanel.add(cancelButton);
    buttonPanel.add(Box.createHorizontalGlue());

    contentPane = getContentPane();
    contentPane.setLayout( new BoxLayout(contentPane, BoxLayout.Y_AXIS));
    contentPane.add(new JScrollPane(outputArea));
    contentPane.add( Box.createVerticalStrut(20) );
    contentPane.add(buttonPanel);
    contentPane.add( Box.createVerticalGlue() );

    // Read before any handler can turn the button red.
    defaultBackground = startButton.getBackground();
    startButton.setFocusPainted(false);
    // The action command toggles between "start" and "stop" and is what actionPerformed reads to
    // choose between starting and stopping. Cancel has no command; it is recognized because it is
    // not the Start button.
    startButton.setActionCommand("start");
    startButton.addActionListener(this);
    cancelButton.addActionListener(this);
  }
  /**
   * Saves the document to wireless.xml in the home directory
   * @return the written file, or null if it could not be created
   */
  public File saveDocument(){
    // Writes `document` to the wireless.xml file in ProductFrame.ppmHome and returns null only
    // when the file cannot be opened; after another IOException the File is still returned.
    File wirelessFile = null;

    try{
      wirelessFile = new File(ProductFrame.ppmHome +
                            System.getProperty("file.separator") +
                            "wireless.xml");
      FileOutputStream out = new FileOutputStream(wirelessFile);
      // JDOM's outputter with a two-space indent, new lines on, and UTF-8 encoding.
      XMLOutputter outputter = new XMLOutputter("  ",true,"UTF-8");
      outputter.output(document, out);
      out.close();
    }catch(FileNotFoundException fnf){
      System.out.println("The file wireless.xml could not be created.");
      wirelessFile = null;
    }catch(IOException ioe){
      System.out.println("Could not write the document to wireless.xml file.");
    }

    return wirelessFile;
  }

  /**
   * Starts or stops sending the settings, or hides the dialog on cancel.
   */
  public void actionPerformed(ActionEvent ae) {
    // Start refuses to run while the last worker is alive, resets both abort flags, and launches a
    // new worker, turning the button into a red Stop and disabling Cancel. Stop sets the static
    // PrinterNetworkConfig.aborted flag and restores the button at once, without waiting for the
    // worker. Any other source hides the dialog.
    if(ae.getSource() == startButton) {
      if(ae.getActionCommand().equals("start")) {
        if( worker != null && worker.isAlive() ) {
          outputArea.append("\nThe previous run is still stopping. Please wait and press Start again.\n");
          return;
        }
        sendDone = false;
        PrinterNetworkConfig.aborted = false;
        outputArea.setText("");

        worker = new Thread() {
            public void run() {
              try {
                SAXBuilder builder = new SAXBuilder();
                builder.setFeature("http://apache.org/xml/features/allow-java-encodings", true);
                builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
                builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                // Re-reading the file picks up edits made after loadConfig showed the summary.
                document = builder.build(wirelessFile);

                // The loop makes one pass: validateFile either fails and sets sendDone here, or
                // passes and sendToPrinters sets it at the end.
                while( !sendDone ) {
                  outputArea.setText("");
                  if( validateFile() ) {
                    sendToPrinters();
                  } else {
                    // done flag is needed to complete loop
                    sendDone = true;
                  }
                }
              }
              catch(Exception e) {
                outputArea.append("\nError: " + e.toString() + "\n");
              }
              // Resets the flag and the buttons when the run ends, whether it finished, failed
              // validation or threw.
              sendDone = false;
              startButton.setText( resources.getLabel("start") );
              startButton.setBackground( defaultBackground   );
              cancelButton.setEnabled(true);
              startButton.setActionCommand("start");
            }
          };

        worker.start();

        startButton.setText( resources.getLabel("stop") );
        startButton.setBackground( Color.red );
        cancelButton.setEnabled(false);
        startButton.setActionCommand("stop");
      } else {
          // The worker keeps running until the tasks notice the abort; a Start pressed before that
          // shows the "still stopping" message.
          PrinterNetworkConfig.aborted = true;
          startButton.setText( resources.getLabel("start") );
          startButton.setBackground( defaultBackground   );
          cancelButton.setEnabled(true);
          startButton.setActionCommand("start");
      }
    } else {
      setVisible(false);
    }
  }

  /**
   * Sends one printer's settings on sendQueue using its own cloned element, and reports back
   * through `results`.
   */
  class PrinterTask implements Runnable {
    String result = "";
    /**
     * Set when the WEP step returns "Abort"; it suppresses the Kerberos step and the Kerberos info
     * lines.
     */
    boolean aborted = false;
    boolean wepEnabled = false;
    boolean kerberosEnabled = false;
    Element printer;
    /**
     * Stored in `results` under the IP address; sendToPrinters later appends it to outputArea.
     */
    StringBuffer log = new StringBuffer();
    PrinterNetworkConfig sender;

    public PrinterTask(Element printer){
      this.printer = printer;
    }

    public void run(){
      int errorCount = 0;
      boolean kerberosAllowed;

      // Case-sensitive, as in sendToPrinters, so a disabled printer is not pre-marked there and
      // does nothing here.
      if (printer.getAttributeValue("enabled").equals("true")) {
        String ip = printer.getAttributeValue("ipAddress");
        synchronized(results){
          results.put(ip+"_Done","running");
        }

        log.append("\n" + SEPARATOR);
        log.append("Sending wireless properties to: " + printer.getAttributeValue("name") + "\n");
        log.append("IP Address: " + ip + "\n");
        log.append(SEPARATOR);
        log.append("Results:");
        sender = new PrinterNetworkConfig(ip);
        Element wireless = printer.getChild("WirelessProperties");
        String networkMode = wireless.getAttributeValue("networkMode");
        // Values are mapped to the forms sent to the printer: "infrastructure" becomes "managed",
        // "CAM" becomes "off", and power levels 1 to 5 become "100", "250", "500", "750" and
        // "1000". Other values stay unchanged.
        if( networkMode.equalsIgnoreCase("infrastructure") ){
          wireless.setAttribute("networkMode", "managed");
        }

        String pMode = wireless.getAttributeValue("powerSaverMode");
        if (pMode.equalsIgnoreCase("CAM")) {
          wireless.getAttribute("powerSaverMode").setValue("off");
        } else if (pMode.equals("1")) {
          wireless.getAttribute("powerSaverMode").setValue("100");
        } else if (pMode.equals("2")) {
          wireless.getAttribute("powerSaverMode").setValue("250");
        } else if (pMode.equals("3")) {
          wireless.getAttribute("powerSaverMode").setValue("500");
        } else if (pMode.equals("4")) {
          wireless.getAttribute("powerSaverMode").setValue("750");
        } else if (pMode.equals("5")) {
          wireless.getAttribute("powerSaverMode").setValue("1000");
        }

        String antennaDiversity = wireless.getAttributeValue("antennaDiversity");
        // Only "auxiliary" is shortened to "aux"; "primary" and "diverse" are sent as written.
        if ( antennaDiversity.equalsIgnoreCase("auxiliary") ) {
          wireless.getAttribute("antennaDiversity").setValue("aux");
        }

        String roaming = wireless.getAttributeValue("internationalRoaming");
        // Only the exact lower-case "true" becomes "intnl"; every other value becomes "-intnl".
        if( roaming.equals("true") ){
          wireless.getAttribute("internationalRoaming").setValue("intnl");
        }
        else{
          wireless.getAttribute("internationalRoaming").setValue("-intnl");
        }

        Element wep = printer.getChild("WEP");
        if( wep.getAttributeValue("enabled").equalsIgnoreCase("true") ){
          wepEnabled = true;
        }
        else{
          wepEnabled = false;
        }

        Element kerberos = printer.getChild("Kerberos");
        // A missing Kerberos element is treated as Kerberos disabled.
        if( kerberos != null && kerberos.getAttributeValue("enabled").equalsIgnoreCase("true") ){
          kerberosEnabled = true;
        }
        else{
          kerberosEnabled = false;
        }

        // For OEMCfgID 1, Kerberos is never converted or sent, whatever the element says.
        if (ProductFrame.OEMCfgID != 1) {
            kerberosAllowed = true;
        }
        else {
            kerberosAllowed = false;
        }

        // The Kerberos conversions run only when Kerberos will be sent. activate becomes "auth"
        // only for the exact "true", and each unit is reduced to one letter. Clock skew units
        // without "second" become "m", and ticket and renewable units not matching second, minute
        // or hour become "d"; for example, "Hours" becomes "h".
        if (kerberosEnabled && kerberosAllowed) {
          String activate = kerberos.getAttributeValue("activate");
          if( activate.equals("true") ){
            kerberos.getAttribute("activate").setValue("auth");
          }else{
            kerberos.getAttribute("activate").setValue("-auth");
          }

          String clockSkewUnit = kerberos.getAttributeValue("clockSkewUnit");
          // shorten the units to the single letter the printer expects
          clockSkewUnit = kerberos.getAttributeValue("clockSkewUnit").toLowerCase();
          if( clockSkewUnit.indexOf("second") >= 0){ // found second(s)
            clockSkewUnit = "s";
          }else{
            clockSkewUnit ="m";
          }
          kerberos.setAttribute("clockSkewUnit",clockSkewUnit);

          String ticketUnit = kerberos.getAttributeValue("ticketUnit");
          ticketUnit = kerberos.getAttributeValue("ticketUnit").toLowerCase();
          if( ticketUnit.indexOf("second") >= 0){ // found second(s)
            ticketUnit = "s";
          }else if(ticketUnit.indexOf("minute") >= 0){
            ticketUnit ="m";
          }else if(ticketUnit.indexOf("hour") >= 0){
            ticketUnit ="h";
          }else{
            ticketUnit ="d";
          }
          kerberos.setAttribute("ticketUnit",ticketUnit);

          String renewableUnit = kerberos.getAttributeValue("renewableUnit");
          renewableUnit = kerberos.getAttributeValue("renewableUnit").toLowerCase();
          if( renewableUnit.indexOf("second") >= 0){ // found second(s)
            renewableUnit = "s";
          }else if(renewableUnit.indexOf("minute") >= 0){
            renewableUnit ="m";
          }else if(renewableUnit.indexOf("hour") >= 0){
            renewableUnit ="h";
          }else{
            renewableUnit ="d";
          }
          kerberos.setAttribute("renewableUnit",renewableUnit);
        }
        // if everything is OK, send the wireless settings first
        result = sender.applyWirelessSettings(printer, false, 0);

        // if wireless settings are OK, proceed to send the wep keys
        if( result.equals("No errors") ){
          // The steps run in order: wireless, then WEP if enabled, then Kerberos. Kerberos is sent
          // only if it is enabled and allowed, WEP was not aborted, and supportsKerberos confirms
          // the printer can take it. A result other than "No errors" counts as an error, and
          // "Abort" gets its own message.
          log.append("\nWireless properties successfully set.\n");
          if(wepEnabled){
            result = sender.applyWepSettings(printer);
            if( result.equals("No errors") ){
              log.append("\nWEP keys successfully set.\n");
            }
            else{ // show error; an abort also skips sending kerberos properties
              if( result.equals("Abort") ){
                log.append("\nSetting WEP Keys aborted by user.\n");
                errorCount++;
                aborted = true;
              } else {
                  log.append("\n" + result + "\n");
                errorCount++;
              }
            }
          } else {
              log.append("\nInfo: WEP element is disabled.\n");
          }

          if (kerberosEnabled && !aborted && kerberosAllowed) {
            if (sender.supportsKerberos(printer) ) {
              // send the kerberos properties
              result = sender.applyKerberosSettings(printer);
              System.out.println("Printer IP = " + ip + "\n" + "Response = " + result);
              if (result.equals("No errors")) {
                log.append("\nKerberos properties successfully set.\n");
              } else {
                  if( result.equals("Abort") ){
                    log.append("\nSetting Kerberos properties aborted by user.\n");
                  }
                  else{
                    log.append("\n" + result + "\n");
                  }
                errorCount++;
              }
            } else {
              log.append("\nInfo: This printer does not support Kerberos.\n");
            }
          } else if (!aborted && kerberosAllowed) {
            log.append("\nInfo: Kerberos element is disabled.\n");
          } else if (!aborted) {
            log.append("\nInfo: This printer does not support Kerberos.\n");
          }
        } else {
          if( result.equals("Abort") ){
            log.append("\nSetting wireless properties aborted by user.\n");
          }
          else{
            log.append("\n" + result + "\n");
          }
          errorCount++;
        }

        // Stored before the reboot call, so the poll in sendToPrinters can end without waiting for
        // resetPrinter. The lines appended below go into the same StringBuffer.
        synchronized(results){
          results.put(ip,log);
          results.put(ip+"_Done","done");
        }

        // reset the printer
        if( errorCount == 0 ){
          log.append("\nRebooting printer.\n");
          sender.resetPrinter();
        }

        log.append(SEPARATOR);
      }
    }
  }

  /**
   * Carries the failure kind, and for length errors "=" plus the length, in its message, which
   * validateWepKey parses back into a user message.
   */
  class KeyFormatException extends Exception {
    public KeyFormatException(){
    }

    public KeyFormatException(String message){
      super(message);
    }
  }
}
