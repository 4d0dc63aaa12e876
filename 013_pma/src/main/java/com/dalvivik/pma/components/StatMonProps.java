/*
 * Holds the status monitor settings in public fields and stores them, through JDOM, as the XML
 * file status.pro under ProductFrame.ppmHome. load parses the file into doc, and readDocument then
 * copies each section into the fields. save and init work the other way: createDocument builds a
 * fresh doc from the fields, and that doc is written out as indented UTF-8. The static setDefault,
 * readXml and saveXml methods of the job and recipient classes fill and write the Vectors, so this
 * class only decides which section each list belongs to. When a section is missing, flags and
 * numbers keep their previous values, but the poll, discovery and known-printer lists are emptied
 * on every read.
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

public class StatMonProps {
   // Tag List
   private static final String ELEM_STATUSMONPROPS       = "StatMonProps";

   /**
    * Section element names: general, discovery and polling sit directly under the root; printnet
    * and known_printers sit inside discovery, with one printer element per known printer.
    */
   private static final String ELEM_GENERAL              = "general";
   private static final String ELEM_PRINTNET             = "printnet";
   private static final String ELEM_DISCOVERY            = "discovery";

   private static final String ELEM_POLLING              = "polling";
   private static final String ELEM_KNOWN_PRINTERS       = "known_printers";
   private static final String ELEM_PRINTER              = "printer";
   private static final String ELEM_EMAIL_SERVER         = "email_server";

   // Attribute list
   private static final String ATTR_NOTIFICATION         = "notification";
   /**
    * Attribute names on the general element do not match their fields one to one: discover_polling
    * carries discoverRanges and polling carries polling, the pairing that createDocument and
    * readGeneralProperties both use.
    */
   private static final String ATTR_DISCOVERY            = "discovery";
   private static final String ATTR_DISCOVERY_POLLING    = "discover_polling";
   private static final String ATTR_DISCOVER_KNOWN_PRINTER = "discover_known_printers";
   private static final String ATTR_DISCOVER_PRINTNET    = "discover_printnet";
   private static final String ATTR_DISCOVER_POLLING     = "polling";
   private static final String ATTR_NOTIFY_EMAIL         = "notification_email";
   private static final String ATTR_NOTIFY_SYSLOG        = "notification_syslog";
   private static final String ATTR_NOTIFY_LOGFILE       = "notification_logfile";

   /**
    * Attribute on the printnet element that holds printNetWaitSecs.
    */
   private static final String ATTR_RESPONSEWAIT         = "response_wait";

   private static final String ATTR_ADDRESS              = "address";

   /**
    * Attribute on the polling element that holds snmpPacingMsec.
    */
   private static final String ATTR_SNMP_PACING          = "snmp_pacing_ms";

   private static final String ATTR_SENDER               = "sender";
   private static final String ATTR_SUBJECT              = "subject";
   private static final String ATTR_PORT                 = "port";

   /**
    * These discovery flags are combined with the list sizes in isDiscoveryEnabled, so setting a
    * flag alone does not turn discovery on.
    */
   public boolean                discovery               = true;
   public boolean                discoverKnownPrinters   = true;
   public boolean                discoverPrintNet        = true;
   public boolean                discoverRanges          = true;

   public boolean                polling                 = true;

   public boolean                notification            = true;
   public boolean                notificationEmail       = true;
   public boolean                notificationSyslog      = true;
   public boolean                notificationLogfile     = true;

   public int                    printNetWaitSecs        = 5;

   /**
    * Keyed by the resolved IP text from addKnownPrinter, with the address text as the caller gave
    * it as the value; only the values are written out, so each one is resolved again on load.
    */
   public Hashtable              knownPrinters           = new Hashtable();

   public Vector                 printNetJobs            = new Vector();
   public Vector                 discoverPollJobs        = new Vector();
   public Vector                 pollJobs                = new Vector();
   /**
    * Static, so a load on any instance changes the pacing value that every instance sees.
    */
   static public Integer         snmpPacingMsec          = new Integer(100);

   public Vector                 emailRecipients         = new Vector();
   public Vector                 sysLogRecipients        = new Vector();
   public Vector                 logFileRecipients       = new Vector();

   public int                    emailport               = 25;
   /**
    * Starts empty rather than null, so createDocument still writes an email_server element with an
    * empty address.
    */
   public String                 emailServerAdd          = "";
   public String                 emailSender             = "printermanager@yourcompany.com";
   public String                 emailSubject            = "Printer Status";

   /**
    * createDocument replaces both of these together, while load replaces only doc, which is why
    * readDocument fetches the root again.
    */
   private Element               rootElement             = new Element(ELEM_STATUSMONPROPS);
   private Document              doc                     = new Document(rootElement);

   /**
    * Each setDefault call receives the Vector that its class fills with starting entries, so a new
    * instance holds a usable configuration even before load is called.
    */
   public StatMonProps() {
      rootElement = doc.getRootElement();

      // Initialize the default values for the following arrays
      PrintNetJob.setDefault(printNetJobs);
      DiscoverPollJob.setDefault(discoverPollJobs);
      PollJob.setDefault(pollJobs);
      EmailNotification.setDefault(emailRecipients);
      SysLogNotification.setDefault(sysLogRecipients);
      LogFileNotification.setDefault(logFileRecipients);
   }

   /**
    * Builds a brand-new document from the current fields, so nothing parsed earlier is kept.
    * Sections are appended in the order general, discovery, polling, notification; readDocument
    * finds them by name, so this order does not matter for reading.
    */
   void createDocument() {
      boolean hasSysLog = false;
      boolean hasEmail = false;
      boolean hasLogFile = false;

      rootElement = new Element(ELEM_STATUSMONPROPS);
      doc = new Document(rootElement);
      rootElement = doc.getRootElement();

      // *****************************************************
      // General information
      // *****************************************************
      Element section = new Element(ELEM_GENERAL);
      rootElement.addContent(section);
      // Each flag is written through PpmUtils.addBooleanAttribute, and readGeneralProperties reads
      // each one back with a default of true.
      PpmUtils.addBooleanAttribute(section, ATTR_NOTIFICATION, notification);
      PpmUtils.addBooleanAttribute(section, ATTR_DISCOVERY, discovery);
      PpmUtils.addBooleanAttribute(section, ATTR_DISCOVERY_POLLING, discoverRanges);
      PpmUtils.addBooleanAttribute(section, ATTR_DISCOVER_KNOWN_PRINTER, discoverKnownPrinters);
      PpmUtils.addBooleanAttribute(section, ATTR_DISCOVER_PRINTNET, discoverPrintNet);
      PpmUtils.addBooleanAttribute(section, ATTR_DISCOVER_POLLING, polling);
      PpmUtils.addBooleanAttribute(section, ATTR_NOTIFY_EMAIL, notificationEmail);
      PpmUtils.addBooleanAttribute(section, ATTR_NOTIFY_SYSLOG, notificationSyslog);
      PpmUtils.addBooleanAttribute(section, ATTR_NOTIFY_LOGFILE, notificationLogfile);

      // *****************************************************
      // Discovery information
      // *****************************************************
      section = new Element(ELEM_DISCOVERY);
      rootElement.addContent(section);

      // Save the discovery polling elements
      DiscoverPollJob.saveXml(section, discoverPollJobs);

      // The printnet element, and with it response_wait, is written only when jobs exist; on read,
      // its absence leaves printNetJobs empty and printNetWaitSecs unchanged.
      if (printNetJobs.size() > 0) {
         // Save the printnet elements
         Element printNetEle = new Element(ELEM_PRINTNET);
         section.addContent(printNetEle);
         PpmUtils.addIntAttribute(printNetEle, ATTR_RESPONSEWAIT, printNetWaitSecs);
         PrintNetJob.saveXml(printNetEle, printNetJobs);
      }

      // Save the known printers
      Element knownPrintersEle = new Element(ELEM_KNOWN_PRINTERS);
      section.addContent(knownPrintersEle);
      // Enumerates the stored address texts, not the resolved IP keys.
      Enumeration enumList = knownPrinters.elements();
      while (enumList.hasMoreElements()) {
         Element item = new Element(ELEM_PRINTER);
         knownPrintersEle.addContent(item);
         item.setAttribute(new Attribute(ATTR_ADDRESS, (String)enumList.nextElement()));
      }

      // *****************************************************
      // Polling information
      // *****************************************************
      section = new Element(ELEM_POLLING);
      rootElement.addContent(section);
      PpmUtils.addIntAttribute(section, ATTR_SNMP_PACING, snmpPacingMsec.intValue());
      PollJob.saveXml(section, pollJobs);

      // *****************************************************
      // Notifications
      // *****************************************************
      section = new Element(ATTR_NOTIFICATION);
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

      // The section is attached to the root only when at least one recipient list has entries.
      if (hasSysLog || hasEmail || hasLogFile) {
         rootElement.addContent(section);
      }

      // Save the Email server information
      if (emailServerAdd != null) {
         Element eleServer = new Element(ELEM_EMAIL_SERVER);
         eleServer.setAttribute(new Attribute(ATTR_ADDRESS, emailServerAdd));
         eleServer.setAttribute(new Attribute(ATTR_SENDER, emailSender));
         eleServer.setAttribute(new Attribute(ATTR_SUBJECT, emailSubject));
         eleServer.setAttribute(new Attribute(ATTR_PORT, String.valueOf(emailport)));
         section.addContent(eleServer);
      }
   }

   /**
    * Fetches the root again because load may have replaced doc. General, polling and discovery are
    * read through their own methods, then the notification section.
    */
   void readDocument() {
      rootElement = doc.getRootElement();

      // *****************************************************
      // General information
      // *****************************************************
      readGeneralProperties(rootElement);

      // *****************************************************
      // Polling information
      // *****************************************************
      readPollingProperties(rootElement);

      // *****************************************************
      // Discovery information
      // *****************************************************
      readDiscoveryProperties(rootElement);

      // *****************************************************
      // Notifications
      // *****************************************************
      Element element = rootElement.getChild(ATTR_NOTIFICATION);
      // Without a notification section, the three recipient lists and the email server fields keep
      // their current contents.
      if (element != null) {
         readSysLogProperties(element);
         readEmailProperties(element);
         readLogFileProperties(element);

         Element serverElement = element.getChild(ELEM_EMAIL_SERVER);
         if (serverElement != null) {
            // All four attributes must be present: a missing one makes getValue throw
            // NullPointerException, and a non-numeric port makes Integer.valueOf throw
            // NumberFormatException. load calls readDocument outside its try block, so neither
            // exception is caught there.
            emailServerAdd = serverElement.getAttribute(ATTR_ADDRESS).getValue();
            emailSender = serverElement.getAttribute(ATTR_SENDER).getValue();
            emailSubject = serverElement.getAttribute(ATTR_SUBJECT).getValue();
            emailport = Integer.valueOf(serverElement.getAttribute(ATTR_PORT).getValue());
         }
      }
   }

   /**
    * Without a general element every flag keeps its value; when the element exists, any missing
    * attribute sets its flag to true.
    */
   void readGeneralProperties(Element rootElement) {
      Element generalElement = rootElement.getChild(ELEM_GENERAL);
      if (generalElement == null) {
         return;
      }
      discovery = PpmUtils.getBooleanAttribute(generalElement, ATTR_DISCOVERY, true);
      discoverKnownPrinters = PpmUtils.getBooleanAttribute(generalElement, ATTR_DISCOVER_KNOWN_PRINTER, true);
      discoverPrintNet = PpmUtils.getBooleanAttribute(generalElement, ATTR_DISCOVER_PRINTNET, true);
      discoverRanges = PpmUtils.getBooleanAttribute(generalElement, ATTR_DISCOVERY_POLLING, true);
      polling = PpmUtils.getBooleanAttribute(generalElement, ATTR_DISCOVER_POLLING, true);
      notification = PpmUtils.getBooleanAttribute(generalElement, ATTR_NOTIFICATION, true);
      notificationEmail = PpmUtils.getBooleanAttribute(generalElement, ATTR_NOTIFY_EMAIL, true);
      notificationSyslog = PpmUtils.getBooleanAttribute(generalElement, ATTR_NOTIFY_SYSLOG, true);
      notificationLogfile = PpmUtils.getBooleanAttribute(generalElement, ATTR_NOTIFY_LOGFILE, true);
   }

   void readPollingProperties(Element rootElement) {
      // The list is emptied before the section is checked, so a file without a polling section
      // leaves no poll jobs. The pacing keeps its value when the section is missing and becomes
      // 100 when only the attribute is missing.
      pollJobs.removeAllElements();
      Element pollingElement = rootElement.getChild(ELEM_POLLING);
      if (pollingElement != null) {
         snmpPacingMsec = PpmUtils.getIntAttribute(pollingElement, ATTR_SNMP_PACING, 100);
         PollJob.readXml(pollingElement, pollJobs);
      }
   }

   void readDiscoveryProperties(Element rootElement) {
      // All three lists are cleared first because the readXml methods and addKnownPrinter only
      // append.
      printNetJobs.removeAllElements();
      discoverPollJobs.removeAllElements();
      knownPrinters.clear();

      Element discoveryElement = rootElement.getChild(ELEM_DISCOVERY);
      if (discoveryElement == null) {
         return;
      }

      DiscoverPollJob.readXml(discoveryElement, discoverPollJobs);

      Element printnet = discoveryElement.getChild(ELEM_PRINTNET);
      if (printnet != null) {
         // A printnet element without response_wait gives a 3-second wait, whereas the field
         // starts at 5.
         printNetWaitSecs = PpmUtils.getIntAttribute(printnet, ATTR_RESPONSEWAIT, 3);
         PrintNetJob.readXml(printnet, printNetJobs);
      }

      Element printers = discoveryElement.getChild(ELEM_KNOWN_PRINTERS);
      if (printers != null) {
         List list = printers.getChildren(ELEM_PRINTER);
         for (int i=0; i<list.size(); i++) {
            Element printer = (Element) list.get(i);
            // Every printer element must carry an address attribute. Addresses pass through
            // addKnownPrinter, so they are resolved again and unresolvable ones drop out.
            String address = printer.getAttribute(ATTR_ADDRESS).getValue();
            addKnownPrinter(address);
         }
      }
   }

   void readSysLogProperties(Element NotificationElement) {
      // Cleared first because readXml appends to whatever the Vector already holds; the email and
      // log file readers follow the same pattern.
      sysLogRecipients.removeAllElements();

      SysLogNotification.readXml(NotificationElement, sysLogRecipients);
   }

   void readEmailProperties(Element NotificationElement) {
      emailRecipients.removeAllElements();

      EmailNotification.readXml(NotificationElement, emailRecipients);
   }

   void readLogFileProperties(Element NotificationElement) {
      logFileRecipients.removeAllElements();

      LogFileNotification.readXml(NotificationElement, logFileRecipients);
   }

   /**
    * Ignores null and empty text. Because names are keyed by their resolved IP, two names
    * resolving to the same IP share one entry, and the later call replaces the stored text.
    */
   public void addKnownPrinter(String address) {
      if (address != null && address.length()>0) {
         // Key the printer by its resolved IP address
         try {
            // InetAddress.getByName may perform a blocking name lookup for host names.
            knownPrinters.put(InetAddress.getByName(address).getHostAddress(), address);
         } catch (UnknownHostException ex) {
            // Unresolvable addresses are skipped
         }
      }
   }

   String getFilename() {
      // Builds the path from ProductFrame.ppmHome and the platform separator, so ppmHome must be
      // set before load, save or init runs.
      return ProductFrame.ppmHome + System.getProperty("file.separator") + "status.pro";
   }

   /**
    * If the file cannot be opened or parsed, doc is left as it was, and init tries to write a
    * default file built from the current fields. In every case readDocument then runs on whatever
    * doc holds.
    */
   public void load() {
      File file = null;
      try {
         file = new File(getFilename());
         SAXBuilder builder = new SAXBuilder();
         // Accepts Java encoding names, and turns off external entities and external DTD loading
         // so that parsing reads only the file itself.
         builder.setFeature("http://apache.org/xml/features/allow-java-encodings", true);
         builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
         builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
         builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
         doc = builder.build(file);
      } catch (Exception ex) {
         // Could not read the PPM XML config file
         System.out.println("Could not read " + getFilename() + " file: " + ex);
         // init runs createDocument only after the output file opens, so if the open fails, doc
         // keeps its earlier content for the readDocument that follows.
         try {
            // Create a default configuration file, when exception occurs
            init();
         } catch (Exception initEx) {
            // Could not write the PPM XML config file
            System.out.println("Error writing " + getFilename() + " file: " + initEx);
         }
      }
      readDocument();
   }

   /**
    * Writes the current fields as a new file; load uses it to create a default configuration when
    * the existing file cannot be read.
    */
   public void init() throws IOException {
      FileOutputStream outputStream = new FileOutputStream(getFilename());
      XMLOutputter outputter = new XMLOutputter("  ", true, "UTF-8");
      createDocument();
      outputter.output(doc, outputStream);
      outputStream.close();
   }

   public void save() throws IOException {
      FileOutputStream outputStream = new FileOutputStream(getFilename());
      XMLOutputter outputter = new XMLOutputter("  ", true, "UTF-8");
      // Empties the old tree before createDocument swaps in a new root and document built from the
      // fields.
      rootElement.removeChildren();
      createDocument();
      outputter.output(doc, outputStream);
      outputStream.close();
   }

   /**
    * Discovery must be on, and at least one source must be usable. Example: with discovery true,
    * no known printers, discoverPrintNet false, and discoverRanges true but zero discover poll
    * jobs, the method returns false; turning on discoverPrintNet alone makes it true, whatever
    * printNetJobs holds.
    */
   public boolean isDiscoveryEnabled() {
      if (!discovery) {
         return false;
      }
      if ((discoverKnownPrinters && knownPrinters.size()>0) ||
          discoverPrintNet || (discoverRanges && discoverPollJobs.size()>0)) {
         return true;
      } else {
         return false;
      }
   }
}
