/*
 * Holds the status-monitor settings as public fields and mirrors them to an XML file, status.pro,
 * using JDOM. load parses the file into doc, then readDocument copies the general, polling,
 * discovery and notification sections into the fields. Each list is cleared before it is refilled.
 * If parsing fails, init writes a file from the current fields and the same read then takes those
 * values back. save rebuilds the whole tree from the fields through createDocument and overwrites
 * the file. Job and recipient lists are written and read by the static saveXml and readXml methods
 * of their own classes.
 */
package com.dalvivik.pma.components;

import com.dalvivik.pma.products.ProductFrame;
import com.dalvivik.pma.util.PpmUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;

//
// Description
//    Reads and writes the status monitor properties file.
//    If the file cannot be read, it is written with the current properties.
//
public class StatMonProps {
  /**
   * The JDOM tree last built by createDocument or parsed by load; readDocument always reads from
   * this tree.
   */
  private Document doc;
  public boolean discovery = true;
  public boolean discoverKnownPrinters = true;
  public boolean discoverKnownNames = false;
  public boolean discoverPrintNet = true;
  public boolean discoverRanges = true;
  public boolean polling = true;
  public boolean notification = true;
  public boolean notificationEmail = true;
  public boolean notificationSyslog = true;
  public boolean notificationLogfile = true;
  /**
   * Written by PrintNetJob.saveXml; on reading, a printnet element without response_wait gives 3,
   * not this initial 5.
   */
  public int printNetWaitSecs = 5;
  /**
   * Keyed by the resolved numeric IP text and valued by the address as entered, so two entries
   * resolving to the same IP collapse into one, the later winning; only the values are saved.
   */
  public Hashtable knownPrinters = new Hashtable();
  /**
   * Key and value are both the first dot-separated label of the resolved host name.
   */
  public Hashtable knownPrinterNames = new Hashtable();
  public Vector printNetJobs = new Vector();
  public Vector discoverPollJobs = new Vector();
  public Vector pollJobs = new Vector();
  /**
   * Static, so one pacing value is shared by every instance, and reading any polling section
   * changes it for all of them; 100 is also the read default.
   */
  public static Integer snmpPacingMsec = new Integer(100);
  public Vector emailRecipients = new Vector();
  public Vector sysLogRecipients = new Vector();
  public Vector logFileRecipients = new Vector();
  public int emailport = 25;
  public String emailServerAdd = "";
  public String emailSender = "printermanager@yourcompany.com";
  public String emailSubject = "Printer Status";

  private Element rootElement = new Element("StatMonProps");

  /**
   * Starts with an empty root so save or init can run before load; each job and recipient list is
   * filled through its class's static setDefault.
   */
  public StatMonProps() {
    doc = new Document(rootElement);
    rootElement = doc.getRootElement();
    PrintNetJob.setDefault(printNetJobs);
    DiscoverPollJob.setDefault(discoverPollJobs);
    PollJob.setDefault(pollJobs);
    EmailNotification.setDefault(emailRecipients);
    SysLogNotification.setDefault(sysLogRecipients);
    LogFileNotification.setDefault(logFileRecipients);
  }

  /**
   * Replaces doc and rootElement with a new tree built from the fields, in the order general,
   * discovery, polling, notification; the boolean flags go through PpmUtils and the lists through
   * each class's saveXml.
   */
  void createDocument() {
    boolean hasSysLog = false;
    boolean hasEmail = false;
    boolean hasLogFile = false;
    rootElement = new Element("StatMonProps");
    doc = new Document(rootElement);
    rootElement = doc.getRootElement();

    // build the general section
    Element section = new Element("general");
    rootElement.addContent(section);
    PpmUtils.addBooleanAttribute(section, "notification", notification);
    PpmUtils.addBooleanAttribute(section, "discovery", discovery);
    PpmUtils.addBooleanAttribute(section, "discover_polling", discoverRanges);
    PpmUtils.addBooleanAttribute(section, "discover_known_printers", discoverKnownPrinters);
    PpmUtils.addBooleanAttribute(section, "discover_known_hostname", discoverKnownNames);
    PpmUtils.addBooleanAttribute(section, "discover_printnet", discoverPrintNet);
    PpmUtils.addBooleanAttribute(section, "polling", polling);
    PpmUtils.addBooleanAttribute(section, "notification_email", notificationEmail);
    PpmUtils.addBooleanAttribute(section, "notification_syslog", notificationSyslog);
    PpmUtils.addBooleanAttribute(section, "notification_logfile", notificationLogfile);

    // build the discovery section
    section = new Element("discovery");
    rootElement.addContent(section);
    DiscoverPollJob.saveXml(section, discoverPollJobs);
    PrintNetJob.saveXml(section, printNetJobs, printNetWaitSecs);
    Element knownPrintersElement = new Element("known_printers");
    section.addContent(knownPrintersElement);
    // Only the values are written, as address attributes; the IP keys are rebuilt by
    // addKnownPrinter when the file is read.
    Enumeration enumList = knownPrinters.elements();
    while (enumList.hasMoreElements()) {
      Element printerElement = new Element("printer");
      knownPrintersElement.addContent(printerElement);
      printerElement.setAttribute(new Attribute("address", (String) enumList.nextElement()));
    }
    Element knownNamesElement = new Element("known_names");
    section.addContent(knownNamesElement);
    Enumeration enumList1 = knownPrinterNames.elements();
    while (enumList1.hasMoreElements()) {
      Element hostElement = new Element("printer");
      knownNamesElement.addContent(hostElement);
      hostElement.setAttribute(new Attribute("hostname", (String) enumList1.nextElement()));
    }

    // now build the polling section
    section = new Element("polling");
    rootElement.addContent(section);
    PpmUtils.addIntAttribute(section, "snmp_pacing_ms", snmpPacingMsec.intValue());
    PollJob.saveXml(section, pollJobs);

    // now build the notification section
    section = new Element("notification");

    // The notification element is attached when at least one recipient list is non-empty or email
    // server info is present, so it holds the email server settings as well.
    hasSysLog = !sysLogRecipients.isEmpty();
    if (hasSysLog) {
      SysLogNotification.saveXml(section, sysLogRecipients);
    }

    hasEmail = !emailRecipients.isEmpty();
    if (hasEmail) {
      EmailNotification.saveXml(section, emailRecipients);
    }

    hasLogFile = !logFileRecipients.isEmpty();

    if (hasLogFile) {
      LogFileNotification.saveXml(section, logFileRecipients);
    }
    if (hasSysLog || hasEmail || hasLogFile || emailServerAdd != null) {
      rootElement.addContent(section);
    }

    // add email server info
    if (emailServerAdd != null) {
      Element eleServer = new Element("email_server");
      eleServer.setAttribute(new Attribute("address", emailServerAdd));
      eleServer.setAttribute(new Attribute("sender", emailSender));
      eleServer.setAttribute(new Attribute("subject", emailSubject));
      eleServer.setAttribute(new Attribute("port", String.valueOf(emailport)));
      section.addContent(eleServer);
    }
  }

  /**
   * Polling and discovery readers clear their lists themselves, but the three recipient lists are
   * cleared only when a notification element exists, otherwise they keep their current contents.
   */
  void readDocument() {
    rootElement = doc.getRootElement();
    readGeneralProperties(rootElement);
    readPollingProperties(rootElement);
    readDiscoveryProperties(rootElement);
    Element element = rootElement.getChild("notification");
    if (element != null) {
      readSysLogProperties(element);
      readEmailProperties(element);
      readLogFileProperties(element);
      Element serverElement = element.getChild("email_server");
      if (serverElement != null) {
        // All four email_server attributes must be present and port must be a decimal integer,
        // otherwise the getValue or parse call throws out of readDocument.
        emailServerAdd = (serverElement.getAttribute("address")).getValue();
        emailSender = (serverElement.getAttribute("sender")).getValue();
        emailSubject = (serverElement.getAttribute("subject")).getValue();
        emailport = Integer.valueOf((serverElement.getAttribute("port")).getValue()).intValue();
      }

    }
  }

  /**
   * A missing general section leaves every flag unchanged; a missing attribute reads as true,
   * including discover_known_hostname whose field starts false.
   */
  void readGeneralProperties(Element rootElement) {
    Element generalElement = rootElement.getChild("general");
    if (generalElement == null) {
      return;
    }

    discovery = PpmUtils.getBooleanAttribute(generalElement, "discovery", true);
    discoverKnownPrinters = PpmUtils.getBooleanAttribute(generalElement, "discover_known_printers", true);
    discoverKnownNames = PpmUtils.getBooleanAttribute(generalElement, "discover_known_hostname", true);
    discoverPrintNet = PpmUtils.getBooleanAttribute(generalElement, "discover_printnet", true);
    discoverRanges = PpmUtils.getBooleanAttribute(generalElement, "discover_polling", true);
    polling = PpmUtils.getBooleanAttribute(generalElement, "polling", true);
    notification = PpmUtils.getBooleanAttribute(generalElement, "notification", true);
    notificationEmail = PpmUtils.getBooleanAttribute(generalElement, "notification_email", true);
    notificationSyslog = PpmUtils.getBooleanAttribute(generalElement, "notification_syslog", true);
    notificationLogfile = PpmUtils.getBooleanAttribute(generalElement, "notification_logfile", true);
  }

  /**
   * The poll list is emptied before the section check, so a file with no polling element yields no
   * poll jobs and keeps the previous pacing value.
   */
  void readPollingProperties(Element rootElement) {
    pollJobs.removeAllElements();

    Element pollingElement = rootElement.getChild("polling");
    if (pollingElement == null) {
      return;
    }

    snmpPacingMsec = new Integer(PpmUtils.getIntAttribute(pollingElement, "snmp_pacing_ms", 100));
    PollJob.readXml(pollingElement.getChildren("job"), pollJobs);
  }

  /**
   * All four discovery collections are cleared first, so absent subelements leave them empty
   * rather than holding earlier entries.
   */
  void readDiscoveryProperties(Element rootElement) {
    printNetJobs.removeAllElements();
    discoverPollJobs.removeAllElements();
    knownPrinters.clear();
    knownPrinterNames.clear();

    Element discoveryElement = rootElement.getChild("discovery");
    if (discoveryElement == null) {
      return;
    }

    Element discoverpoll = discoveryElement.getChild("polled_ranges");
    if (discoverpoll != null) {
      DiscoverPollJob.readXml(discoverpoll.getChildren("range"), discoverPollJobs);
    }

    Element printnet = discoveryElement.getChild("printnet");
    if (printnet != null) {
      printNetWaitSecs = PpmUtils.getIntAttribute(printnet, "response_wait", 3);
      List list = printnet.getChildren("printnetjob");
      PrintNetJob.readXml(list, printNetJobs);
    }

    Element printers = discoveryElement.getChild("known_printers");
    if (printers != null) {
      List list = printers.getChildren("printer");
      for (int i = 0; i < list.size(); i++) {
        Element printer = (Element) list.get(i);
        // Each printer element must carry an address attribute; addresses that no longer resolve
        // are dropped by addKnownPrinter without a message.
        String address = printer.getAttribute("address").getValue();
        addKnownPrinter(address);
      }
    }

    Element printerNames = discoveryElement.getChild("known_names");
    if (printerNames != null) {
      List list = printerNames.getChildren("printer");
      for (int i = 0; i < list.size(); i++) {
        Element name = (Element) list.get(i);
        String hostName = name.getAttribute("hostname").getValue();
        addKnownNames(hostName);
      }
    }
  }

  void readSysLogProperties(Element NotificationElement) {
    Element sysElement = NotificationElement.getChild("syslog_recipients");
    sysLogRecipients.removeAllElements();
    if (sysElement != null) {
      SysLogNotification.readXml(sysElement.getChildren("syslog_recipient"), sysLogRecipients);
    }
  }

  void readEmailProperties(Element NotificationElement) {
    Element emailElement = NotificationElement.getChild("email_recipients");
    emailRecipients.removeAllElements();
    if (emailElement != null) {
      EmailNotification.readXml(emailElement.getChildren("email_recipient"), emailRecipients);
    }
  }

  void readLogFileProperties(Element NotificationElement) {
    Element logFileElement = NotificationElement.getChild("logfile_recipients");
    logFileRecipients.removeAllElements();
    if (logFileElement != null) {
      LogFileNotification.readXml(logFileElement.getChildren("logfile_recipient"), logFileRecipients);
    }
  }

  public void addKnownPrinter(String address) {
    if (address != null && address.length() > 0) {
      try {
        knownPrinters.put(InetAddress.getByName(address).getHostAddress(), address);
      } catch (UnknownHostException e) {
      }
    }
  }

  /**
   * Resolves the input and keeps only the first label of the host name, so
   * "lab-printer.example.org" is stored as key and value "lab-printer"; an unresolvable name is
   * printed to standard output and skipped.
   */
  public void addKnownNames(String address) {
    if (address != null && address.length() > 0) {
      try {
        String hostName = InetAddress.getByName(address).getHostName();
        String[] hostSplit = hostName.split("\\.");
        knownPrinterNames.put(hostSplit[0], hostSplit[0]);
      } catch (UnknownHostException uhe) {
        System.out.println(uhe);
      }
    }
  }

  String getFilename() {
    // The file sits directly inside ProductFrame.ppmHome, joined with the platform's separator.
    return ProductFrame.ppmHome + System.getProperty("file.separator") + "status.pro";
  }

  /**
   * Any parse failure, including a missing file, falls back to init, which sets doc to the tree it
   * writes, so readDocument below always has a document and reads back the current field values.
   */
  public void load() {
    File file = null;
    try {
      file = new File(getFilename());
      SAXBuilder builder = new SAXBuilder();
      // Lets the XML declaration name a Java encoding as well as an IANA one.
      builder.setFeature("http://apache.org/xml/features/allow-java-encodings", true);
      // do not resolve external entities
      builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
      builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      doc = builder.build(file);
    } catch (Exception e) {
      System.out.println("Could not read " + getFilename() + " file: " + e);
      try {
        init();
      } catch (Exception e1) {
        System.out.println("Error writing " + getFilename() + " file: " + e1);
      }
    }
    readDocument();
  }

  /**
   * Writes the current field values as indented UTF-8 XML, replacing the whole file; load calls
   * this when the file cannot be parsed.
   */
  public void init() throws IOException {
    FileOutputStream f = new FileOutputStream(getFilename());
    // Two-space indent, new lines between elements, UTF-8 encoding.
    XMLOutputter outputter = new XMLOutputter("  ", true, "UTF-8");
    createDocument();
    outputter.output(doc, f);
    f.close();
  }

  public void save() throws IOException {
    FileOutputStream f = new FileOutputStream(getFilename());
    XMLOutputter outputter = new XMLOutputter("  ", true, "UTF-8");

    // Empties the previous tree before createDocument replaces doc and rootElement with a new one.
    rootElement.removeChildren();
    createDocument();
    outputter.output(doc, f);
    f.close();
  }

  /**
   * Enabled only with the master flag on and at least one usable source: known printers or names
   * with non-empty tables, PrintNet with no list needed, or polled ranges with at least one job.
   * Example: discoverPrintNet false, discoverRanges true but discoverPollJobs empty, both tables
   * empty, gives false.
   */
  public boolean isDiscoveryEnabled() {
    if (!discovery) {
      return false;
    }
    if ((discoverKnownPrinters && knownPrinters.size() > 0) || (discoverKnownNames && knownPrinterNames.size() > 0)
        || discoverPrintNet || (discoverRanges && discoverPollJobs.size() > 0)) {
      return true;
    } else {
      return false;
    }
  }
}
