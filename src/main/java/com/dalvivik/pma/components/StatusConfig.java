/*
 * Holds the printer-monitoring settings as public fields and turns them into and out of an XML
 * document kept as status.pro under ProductFrame.ppmHome. load parses that file, writing a default
 * file when it cannot be read, and then readConfig copies each section into the fields. save and
 * saveDocument rebuild the document from the fields with buildDocument and write it as indented
 * UTF-8. Helper classes such as PollJob and SubnetConfig read and write the collection fields.
 * shouldDiscover combines the discovery flags with those collections.
 */
package com.dalvivik.pma.components;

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

import com.dalvivik.pma.products.ProductFrame;

public class StatusConfig {

  // General general flags
  public boolean discoveryEnabled = true;

  // General discovery flags
  public boolean knownPrintersEnabled = true;
  public boolean printnetEnabled = true;
  public boolean pollingDiscoveryEnabled = true;

  // General polling enable
  public boolean pollingEnabled = true;

  // General notification flags
  public boolean notificationEnabled = true;
  public boolean emailEnabled = true;
  public boolean syslogEnabled = true;
  public boolean logfileEnabled = true;

  // General discovery config
  public int responseWait = 3;
  /**
   * Keyed by the resolved numeric host address, with the address as entered as the value, so two
   * entries that resolve to one host share a single slot.
   */
  public Hashtable knownPrinters = new Hashtable();
  public Vector printnetJobs = new Vector();
  public Vector polledRanges = new Vector();
  public Vector pollingJobs = new Vector();
  /**
   * Stored as the polling element's snmp_pacing_ms attribute and read back as 100 when that
   * attribute is missing.
   */
  public int snmpPacingMs = 100;

  // General notification config
  public Vector emailRecipients = new Vector();
  public Vector syslogRecipients = new Vector();
  public Vector logfileRecipients = new Vector();
  public int emailPort = 25;
  /**
   * buildDocument adds an email_server element whenever this is non-null, so the empty default is
   * written too.
   */
  public String emailAddress = "";
  public String emailSender = "printermanager@yourcompany.com";
  public String emailSubject = "Printer Status";

  /**
   * Both are replaced by load and by each buildDocument; rootElement is fetched from document
   * again after each replacement.
   */
  private Element rootElement = new Element("StatMonProps");
  private Document document = new Document(rootElement);

  /**
   * Seeds the collections with defaults through the helper classes before any load. readConfig
   * always replaces the polling and discovery lists, but replaces the recipient lists only when
   * the file has a notification section.
   */
  public StatusConfig() {
    rootElement = document.getRootElement();
    SubnetConfig.addNew(printnetJobs);
    ConfigItem.setDefault(polledRanges);
    PollJob.setDefault(pollingJobs);
    ConfigItem.setDefault(emailRecipients);
    ConfigItem.setDefault(syslogRecipients);
    ConfigItem.setDefault(logfileRecipients);
  }

  /**
   * Builds a fresh document from the fields and drops the previous one. The sections are general
   * (every flag as an attribute), discovery (polled ranges, subnet jobs and known printers),
   * polling (pacing and jobs) and notification.
   */
  void buildDocument() {
    Element element;
    boolean print_syslog = false;
    boolean print_email = false;
    boolean print_logfile = false;

    rootElement = new Element("StatMonProps");
    document = new Document(rootElement);
    rootElement = document.getRootElement();

    //--------------------------------------------------------------------
    // General settings including flags to enable/disable individual items
    //--------------------------------------------------------------------
    element = new Element("general");
    rootElement.addContent(element);

    PpmUtils.addBooleanAttribute(element, "notification", notificationEnabled);

    PpmUtils.addBooleanAttribute(element, "discovery", discoveryEnabled);
    PpmUtils.addBooleanAttribute(element, "discover_polling", pollingDiscoveryEnabled);
    PpmUtils.addBooleanAttribute(element, "discover_known_printers", knownPrintersEnabled);
    PpmUtils.addBooleanAttribute(element, "discover_printnet", printnetEnabled);

    PpmUtils.addBooleanAttribute(element, "polling", pollingEnabled);

    PpmUtils.addBooleanAttribute(element, "notification_email", emailEnabled);
    PpmUtils.addBooleanAttribute(element, "notification_syslog", syslogEnabled);
    PpmUtils.addBooleanAttribute(element, "notification_logfile", logfileEnabled);

    //------------------------------------------------------------
    // Discovery config including lists of subnets and IP addresses
    //------------------------------------------------------------
    element = new Element("discovery");
    rootElement.addContent(element);

    PolledRange.writeRanges(element, polledRanges);
    SubnetConfig.writeXml(element, printnetJobs, responseWait);

    Element knownElement = new Element("known_printers");
    element.addContent(knownElement);
    // Writes the hashtable's values, which are the addresses as entered, not the resolved keys.
    Enumeration list = knownPrinters.elements();
    Element printerElement;
    while (list.hasMoreElements()) {
      printerElement = new Element("printer");
      knownElement.addContent(printerElement);
      printerElement.setAttribute(new Attribute("address", (String) list.nextElement()));
    }

    //------------------------------------------------------------
    // Polling config including lists of polling jobs
    //------------------------------------------------------------
    element = new Element("polling");
    rootElement.addContent(element);
    PpmUtils.addIntAttribute(element, "snmp_pacing_ms", snmpPacingMs);
    PollJob.saveXml(element, pollingJobs);

    //------------------------------------------------------------
    // Notification config including SysLog recipients, EMail recipients,
    // and EMail server information
    //------------------------------------------------------------
    Element nfyElement = new Element("notification");

    if (!syslogRecipients.isEmpty()) {
      print_syslog = true;
      SyslogRecipient.writeRecipients(nfyElement, syslogRecipients);
    }
    if (!emailRecipients.isEmpty()) {
      print_email = true;
      EmailRecipientEntry.writeRecipients(nfyElement, emailRecipients);
    }
    if (!logfileRecipients.isEmpty()) {
      print_logfile = true;
      LogFileEntry.writeEntries(nfyElement, logfileRecipients);
    }

    // The notification element is attached to the root only when at least one recipient list is
    // non-empty; with all three empty the section is left out.
    if (print_syslog || print_email || print_logfile) {
      rootElement.addContent(nfyElement);
    }

    if (emailAddress != null) {
      Element emailElement = new Element("email_server");
      emailElement.setAttribute(new Attribute("address", emailAddress));
      emailElement.setAttribute(new Attribute("sender", emailSender));
      emailElement.setAttribute(new Attribute("subject", emailSubject));
      emailElement.setAttribute(new Attribute("port", String.valueOf(emailPort)));
      nfyElement.addContent(emailElement);
    }

  }

  // Parse the document structure to fill in the values of the instance
  // variables for this class. The variables represent the configuration data
  // that is stored in the status.pro file.
  void readConfig() {
    rootElement = document.getRootElement();

    readGeneralSettings(rootElement);
    readPollingSettings(rootElement);
    readDiscoverySettings(rootElement);

    Element nfyElement = rootElement.getChild("notification");

    // Without a notification section, the three recipient lists and the email settings keep their
    // current values, such as the constructor defaults.
    if (nfyElement != null) {
      readSyslogRecipients(nfyElement);
      readEmailRecipients(nfyElement);
      readLogfileRecipients(nfyElement);

      Element emailElement = nfyElement.getChild("email_server");
      if (emailElement != null) {
        emailAddress = emailElement.getAttribute("address").getValue();
        emailSender = emailElement.getAttribute("sender").getValue();
        emailSubject = emailElement.getAttribute("subject").getValue();
        // The port must be a decimal integer; otherwise Integer.valueOf throws
        // NumberFormatException, which propagates out of readConfig and load.
        emailPort = Integer.valueOf(emailElement.getAttribute("port").getValue());
      }
    }
  }

  /**
   * A missing general section leaves every flag unchanged, while a missing attribute sets that one
   * flag to true.
   */
  void readGeneralSettings(Element rootElement) {
    Element generalElement = rootElement.getChild("general");
    if (generalElement == null) {
      return;
    }
    discoveryEnabled = PpmUtils.getBooleanAttribute(generalElement, "discovery", true);
    knownPrintersEnabled = PpmUtils
        .getBooleanAttribute(generalElement, "discover_known_printers", true);
    printnetEnabled = PpmUtils.getBooleanAttribute(generalElement, "discover_printnet", true);
    pollingDiscoveryEnabled = PpmUtils.getBooleanAttribute(generalElement, "discover_polling", true);
    pollingEnabled = PpmUtils.getBooleanAttribute(generalElement, "polling", true);
    notificationEnabled = PpmUtils.getBooleanAttribute(generalElement, "notification", true);
    emailEnabled = PpmUtils.getBooleanAttribute(generalElement, "notification_email", true);
    syslogEnabled = PpmUtils.getBooleanAttribute(generalElement, "notification_syslog", true);
    logfileEnabled = PpmUtils.getBooleanAttribute(generalElement, "notification_logfile", true);
  }

  /**
   * The job list is cleared before the section is checked, so a file without a polling section
   * ends with no jobs while snmpPacingMs keeps its value.
   */
  void readPollingSettings(Element rootElement) {
    pollingJobs.removeAllElements();
    Element pollingElement = rootElement.getChild("polling");
    if (pollingElement == null) {
      return;
    }
    snmpPacingMs = PpmUtils.getIntAttribute(pollingElement, "snmp_pacing_ms", 100);
    List children = pollingElement.getChildren("job");
    PollJob.readXml(children, pollingJobs);
  }

  /**
   * Empties subnet jobs, polled ranges and known printers first, so a missing section or
   * subsection leaves them empty. responseWait changes only when a printnet element exists, and is
   * 3 if its attribute is missing.
   */
  void readDiscoverySettings(Element rootElement) {
    printnetJobs.removeAllElements();
    polledRanges.removeAllElements();
    knownPrinters.clear();

    Element discoveryElement = rootElement.getChild("discovery");
    if (discoveryElement == null) {
      return;
    }

    Element pollElement = discoveryElement.getChild("polled_ranges");
    if (pollElement != null) {
      PolledRange.readRanges(pollElement.getChildren("range"), polledRanges);
    }

    Element printnetElement = discoveryElement.getChild("printnet");
    if (printnetElement != null) {
      responseWait = PpmUtils.getIntAttribute(printnetElement, "response_wait", 3);
      SubnetConfig.readXml(printnetElement.getChildren("printnetjob"), printnetJobs);
    }

    pollElement = discoveryElement.getChild("known_printers");
    if (pollElement == null) {
      return;
    }

    List children = pollElement.getChildren("printer");
    for (int i = 0; i < children.size(); i++) {
      // Each address goes through addKnownPrinter, so unresolvable ones are dropped and addresses
      // that resolve to one host collapse into one entry.
      addKnownPrinter(((Element) children.get(i)).getAttribute("address").getValue());
    }
  }

  /**
   * Each recipient reader clears its list and refills it only when its wrapper element exists; an
   * absent wrapper leaves the list empty.
   */
  void readSyslogRecipients(Element rootElement) {
    Element element = rootElement.getChild("syslog_recipients");
    syslogRecipients.removeAllElements();
    if (element != null) {
      SyslogRecipient.readRecipients(element.getChildren("syslog_recipient"), syslogRecipients);
    }
  }

  /**
   * Same pattern as the syslog reader, for the email_recipients wrapper.
   */
  void readEmailRecipients(Element rootElement) {
    Element element = rootElement.getChild("email_recipients");
    emailRecipients.removeAllElements();
    if (element != null) {
      EmailRecipientEntry.readRecipients(element.getChildren("email_recipient"), emailRecipients);
    }
  }

  /**
   * Same pattern again, for the logfile_recipients wrapper.
   */
  void readLogfileRecipients(Element rootElement) {
    Element element = rootElement.getChild("logfile_recipients");
    logfileRecipients.removeAllElements();
    if (element != null) {
      LogFileEntry.readEntries(element.getChildren("logfile_recipient"), logfileRecipients);
    }
  }

  /**
   * Ignores null, empty and unresolvable input; otherwise the key is getHostAddress. For example,
   * a host name and its numeric address that resolve to one host share one entry, holding
   * whichever string was added last. Resolving a host name may need a DNS lookup.
   */
  public void addKnownPrinter(String ip) {
    if (ip != null && ip.length() > 0) {
      try {
        knownPrinters.put(InetAddress.getByName(ip).getHostAddress(), ip);
      }
      catch (UnknownHostException e) {
      }
    }
  }

  /**
   * Used for both reading and writing: ppmHome, then the platform file separator, then status.pro.
   */
  String getConfigPath() {
    return ProductFrame.ppmHome + System.getProperty("file.separator") + "status.pro";
  }

  /**
   * On any parse or I/O failure it writes a default file built from the current fields. readConfig
   * then reads whatever document is current, normally the one just built. readConfig runs outside
   * the try, so its own exceptions propagate to the caller.
   */
  public void load() {
    try {
      File file = new File(getConfigPath());

      SAXBuilder builder = new SAXBuilder();
      // Lets the parser accept Java encoding names in the XML declaration.
      builder.setFeature("http://apache.org/xml/features/allow-java-encodings", true);
      // Do not resolve external entities or DTDs
      builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
      builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
      document = builder.build(file);
    }
    catch (Exception ex) {
      System.out.println("Could not read " + getConfigPath() + " file: " + ex);
      try {
        saveDocument();
      }
      catch (Exception ex2) {
        System.out.println("Error writing " + getConfigPath() + " file: " + ex2);
      }
    }
    readConfig();
  }

  /**
   * Rebuilds the document from the fields and writes it with a two-space indent, new lines and
   * UTF-8 encoding. The file is opened, and so emptied, before the build runs.
   */
  public void saveDocument() throws IOException {
    FileOutputStream ostream = new FileOutputStream(getConfigPath());
    XMLOutputter output = new XMLOutputter("  ", true, "UTF-8");
    buildDocument();
    output.output(document, ostream);
    ostream.close();
  }

  /**
   * Differs from saveDocument only in first removing the children of the current root;
   * buildDocument then creates a new root anyway.
   */
  public void save() throws IOException {
    FileOutputStream ostream = new FileOutputStream(getConfigPath());
    XMLOutputter output = new XMLOutputter("  ", true, "UTF-8");
    rootElement.removeChildren();
    buildDocument();
    output.output(document, ostream);
    ostream.close();
  }

  /**
   * printnetEnabled alone is enough, whatever printnetJobs holds. For example, with discovery on,
   * known printers on but none added, printnet off, and polling discovery on with one range, the
   * result is true from the last check.
   */
  public boolean shouldDiscover() {
    // If discovery is not enabled, obviously we should not discover
    if (!discoveryEnabled) {
      return false;
    }
    // If known printers discovery is enabled and there are known printers, we should discover
    if (knownPrintersEnabled && (knownPrinters.size() > 0)) {
      return true;
    }
    // If we have printnet and it is enabled, we should discover
    if (printnetEnabled) {
      return true;
    }
    // If polling discover is enabled and there are polled ranges, then we should discover
    if (pollingDiscoveryEnabled && (polledRanges.size() > 0)) {
      return true;
    }
    return false;
  }
}
