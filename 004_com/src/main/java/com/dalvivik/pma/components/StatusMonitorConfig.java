/*
 * Holds the status monitor's settings in public fields and moves them to and from an XML file
 * named status.pro under ProductFrame.homeDir. The constructor fills the list fields with
 * defaults. load parses the file with JDOM into statusDocument, writing a file from those defaults
 * first if parsing fails, and readNotification then copies the document into the fields. save and
 * saveReset go the other way: buildDocument rebuilds the whole document from the fields and an
 * outputter writes it. Several list sections are written and read by static helpers of other
 * classes, each given the parent element and its Vector, and isDiscoveryNeeded combines the flags
 * and list sizes into one decision.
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

// We are keeping SNMP pacing XML in polling

public class StatusMonitorConfig {
   /**
    * buildDocument writes these flags as attributes of the general element, and readGeneral reads
    * them back. readGeneral defaults each missing attribute to true, which matches these initial
    * values.
    */
   public boolean discoveryEnabled = true;
   public boolean discoverKnownPrinters = true;
   public boolean discoverPrintnet = true;
   public boolean discoverPolling = true;
   public boolean pollingEnabled = true;
   public boolean notificationEnabled = true;
   public boolean notificationEmail = true;
   public boolean notificationSyslog = true;
   public boolean notificationLogfile = true;

   /**
    * The PrintnetJobs helper writes this value with the printnet jobs. readDiscovery takes it from
    * the printnet element's response_wait attribute and falls back to 3, not 5, when that
    * attribute is missing.
    */
   public int printnetResponseWait = 5;
   /**
    * Keys are host addresses resolved by addKnownPrinter and values are the strings as given. Two
    * names that resolve to one address keep only the last one put, and buildDocument writes the
    * values, not the keys.
    */
   public Hashtable knownPrinters = new Hashtable();

   public Vector printnetJobs = new Vector();
   public Vector polledRanges = new Vector();
   public Vector pollingJobs = new Vector();

   /**
    * Static, so every instance shares one pacing value and the last readPolling of any instance
    * wins. It is stored under the polling element as snmp_pacing_ms and defaults to 100 when
    * absent.
    */
   public static Integer snmpPacingMs = new Integer(100);


   public Vector emailRecipients = new Vector();
   public Vector syslogRecipients = new Vector();
   public Vector logfileRecipients = new Vector();

   public int emailPort = 25;
   public String emailServerAddress = "";
   public String emailSender = "printermanager@yourcompany.com";
   public String emailSubject = "Printer Status";


   /**
    * buildDocument replaces the root and the document together, while load replaces the document
    * alone, so the read path fetches rootElement from statusDocument again before reading.
    */
   private Element rootElement = new Element("StatMonProps");
   private Document statusDocument = new Document(rootElement);


   public StatusMonitorConfig() {
      // Reads the root back from the document so the field refers to the document's actual root
      // element.
      rootElement = statusDocument.getRootElement();


      // Add default settings...
      PrintnetJobs.populateDefaults(printnetJobs);
      // Each list is filled by its own class's populateDefaults. The pairing of field and class
      // (polledRanges with BlockEditorPanel, pollingJobs with DiscoveryRange, and so on) is the
      // same pairing buildDocument and the read methods use, and it must stay matched for a round
      // trip to work.
      BlockEditorPanel.populateDefaults(polledRanges);
      DiscoveryRange.populateDefaults(pollingJobs);

      ValueBlock.populateDefaults(emailRecipients);
      GpioEntity.populateDefaults(syslogRecipients);
      LogfileBlock.populateDefaults(logfileRecipients);
   }




   /***
    * Build over and over..
    */
   void buildDocument() {
      // Common clear-out
      rootElement = new Element("StatMonProps");
      // A fresh root and document on every call mean nothing from a previous build or from a
      // loaded file survives, so the output reflects only the current field values.
      statusDocument = new Document(rootElement);
      rootElement = statusDocument.getRootElement();


      // General Options
      Element generalElem = new Element("general");
      rootElement.addContent(generalElem);
      // These attribute names must match the ones readGeneral looks up, or the value silently
      // reverts to true on the next load.
      PpmUtils.addBooleanAttribute(generalElem, "notification", notificationEnabled);
      PpmUtils.addBooleanAttribute(generalElem, "discovery", discoveryEnabled);
      PpmUtils.addBooleanAttribute(generalElem, "discover_polling", discoverPolling);
      PpmUtils.addBooleanAttribute(generalElem, "discover_known_printers", discoverKnownPrinters);
      PpmUtils.addBooleanAttribute(generalElem, "discover_printnet", discoverPrintnet);
      PpmUtils.addBooleanAttribute(generalElem, "polling", pollingEnabled);
      PpmUtils.addBooleanAttribute(generalElem, "notification_email", notificationEmail);
      PpmUtils.addBooleanAttribute(generalElem, "notification_syslog", notificationSyslog);
      PpmUtils.addBooleanAttribute(generalElem, "notification_logfile", notificationLogfile);





      // Build Network Discovery Section
      Element discoveryElem = new Element("discovery");
      // Polled ranges, printnet jobs and known printers all go inside this discovery element,
      // which readDiscovery reads back.
      rootElement.addContent(discoveryElem);

      // Polling Ranges
      BlockEditorPanel.saveToXml(discoveryElem, polledRanges);

      // Printnet
      PrintnetJobs.saveToXml(discoveryElem, printnetJobs, printnetResponseWait);


      // Build KNOWN PRINTERS Section
      Element knownElem = new Element("known_printers");
      discoveryElem.addContent(knownElem);

      // Enumerates the Hashtable's values, the names as entered, in no defined order. Entries that
      // resolve to the same address were already collapsed, so each address yields one printer
      // element.
      Enumeration e = knownPrinters.elements();
      while (e.hasMoreElements()) {
         Element priElem = new Element("printer");
         knownElem.addContent(priElem);

         String knownAddr = (String)e.nextElement();
         Attribute addrElem = new Attribute("address", knownAddr);
         priElem.setAttribute(addrElem);
      }




      // Build Polling Section
      Element pollingElem = new Element("polling");
      rootElement.addContent(pollingElem);

      // Global SNMP Pacing
      PpmUtils.addIntAttribute(pollingElem, "snmp_pacing_ms", snmpPacingMs.intValue());

      // Polling jobs go after the pacing attribute inside the same polling element, and
      // readPolling reads them from its job children.
      DiscoveryRange.saveToXml(pollingElem, pollingJobs);




      // Build Notification Section
      Element notificationElem = new Element("notification");


      // Syslog - only write if entries
      boolean wrote_anything = false;
      // Each recipient section is skipped when its list is empty. The read methods then find no
      // section element and leave that list empty, so an empty list round-trips as empty rather
      // than as defaults. The notification element itself is added even when all three lists are
      // empty.
      if (!syslogRecipients.isEmpty()) {
         wrote_anything = true;
         GpioEntity.saveToXml(notificationElem, syslogRecipients);
      }

      // Email - only write if there is any
      if (!emailRecipients.isEmpty()) {
         wrote_anything = true;
         ValueBlock.saveToXml(notificationElem, emailRecipients);
      }

      // Logfile - only write if there is any
      if (!logfileRecipients.isEmpty()) {
         wrote_anything = true;
         LogfileBlock.saveToXml(notificationElem, logfileRecipients);
      }

      // Write it!
      rootElement.addContent(notificationElem);



      // Write out system-wide email settings
      if (emailServerAddress != null) {
         // Runs whenever the address is non-null, including the initial empty string.
         // notificationElem is already attached to the root, so adding email_server to it here
         // still reaches the output. The port is stored as decimal text for readNotification's
         // Integer.valueOf.
         Element emailSq = new Element("email_server");
         emailSq.setAttribute(new Attribute("address", emailServerAddress));
         emailSq.setAttribute(new Attribute("sender", emailSender));
         emailSq.setAttribute(new Attribute("subject", emailSubject));
         emailSq.setAttribute(new Attribute("port", String.valueOf(emailPort)));

         notificationElem.addContent(emailSq);
      }

   }



   
   
   /***
    * Once you've unpacked from XML, populate ourselves so we can work with this stuff.
    */
   void readNotification() {
      // Reads whatever statusDocument currently holds: the parsed file after a successful load, or
      // the built document after a fallback save. The general, polling and discovery sections are
      // read independently, and each returns early when its element is missing.
      rootElement = statusDocument.getRootElement();


      
      // General settings
      readGeneral(rootElement);

      // Polling
      readPolling(rootElement);
      
      // Discovery
      readDiscovery(rootElement);

      
      // Notification
      Element notificationElem = rootElement.getChild("notification");

      // Without a notification element, the three recipient lists and the email settings keep
      // their current values. readPolling and readDiscovery behave differently, because they clear
      // their lists first.
      if (notificationElem != null) {
         // Syslog
         readSyslogRecipients(notificationElem);

         // Email
         readEmailRecipients(notificationElem);

         // Logfile
         readLogfileRecipients(notificationElem);

         // Email server
         Element emailSq = notificationElem.getChild("email_server");

         // The port text must parse as an int; for example, port="587" gives emailPort 587.
         if (emailSq != null) {
            Attribute nextAttr = emailSq.getAttribute("address");
            emailServerAddress = nextAttr.getValue();
            nextAttr = emailSq.getAttribute("sender");
            emailSender = nextAttr.getValue();
            nextAttr = emailSq.getAttribute("subject");
            emailSubject = nextAttr.getValue();
            nextAttr = emailSq.getAttribute("port");
            emailPort = Integer.valueOf(nextAttr.getValue()).intValue();
         }

      }
   }

   
   
   
   /***
    * General settings
    */
   void readGeneral(Element rootElem) {
      Element generalElem = rootElem.getChild("general");
      // A missing general element leaves every flag at its current value instead of resetting it
      // to true.
      if (generalElem == null) return;
      
      discoveryEnabled = PpmUtils.getBooleanAttribute(generalElem, "discovery", true);
      discoverKnownPrinters = PpmUtils.getBooleanAttribute(generalElem, "discover_known_printers", true);
      discoverPrintnet = PpmUtils.getBooleanAttribute(generalElem, "discover_printnet", true);
      discoverPolling = PpmUtils.getBooleanAttribute(generalElem, "discover_polling", true);
      pollingEnabled = PpmUtils.getBooleanAttribute(generalElem, "polling", true);
      notificationEnabled = PpmUtils.getBooleanAttribute(generalElem, "notification", true);
      notificationEmail = PpmUtils.getBooleanAttribute(generalElem, "notification_email", true);
      notificationSyslog = PpmUtils.getBooleanAttribute(generalElem, "notification_syslog", true);
      notificationLogfile = PpmUtils.getBooleanAttribute(generalElem, "notification_logfile", true);
   }

   
   
   /***
    * Read Polling Jobs
    */
   void readPolling(Element rootElem) {
      // You want to be able to call this routine by itself
      pollingJobs.removeAllElements();
      
      // Polling
      Element pollingElem = rootElem.getChild("polling");
      // With no polling element, pollingJobs stays empty after the clear above and snmpPacingMs
      // keeps its value.
      if (pollingElem == null) return;

      // Read global SNMP pacing
      snmpPacingMs = new Integer(PpmUtils.getIntAttribute(pollingElem, "snmp_pacing_ms", 100));
      
      // Process each discovery range
      DiscoveryRange.loadFromXml(pollingElem.getChildren("job"), pollingJobs);
   }

   
   
   
   /***
    * Clear and read Discovery-portion of XML.
    */
   void readDiscovery(Element rootElem) {
      // You want to be able to call this routine by itself
      printnetJobs.removeAllElements();
      // All three discovery collections are cleared before the early return, so a document without
      // a discovery element leaves them empty. printnetResponseWait is not reset.
      polledRanges.removeAllElements();
      knownPrinters.clear();


      // Discovery
      Element discoveryElem = rootElem.getChild("discovery");
      if (discoveryElem == null) return;
      
      // Polled Ranges
      Element pollEl = discoveryElem.getChild("polled_ranges");
      if (pollEl != null) {
         BlockEditorPanel.loadFromXml(pollEl.getChildren("range"), polledRanges);
      }

      // Printnet
      Element printnetElem = discoveryElem.getChild("printnet");
      if (printnetElem != null) {
         printnetResponseWait = PpmUtils.getIntAttribute(printnetElem, "response_wait", 3);
         PrintnetJobs.loadFromXml(printnetElem.getChildren("printnetjob"), printnetJobs);
      }


      // Known Printers
      Element knownElem = discoveryElem.getChild("known_printers");
      if (knownElem != null) {
         List children = knownElem.getChildren("printer");

         // Each address goes through addKnownPrinter, so names that no longer resolve are dropped
         // on load and the map is keyed by the current resolution.
         for (int i=0; i<children.size(); i++) {
            Element nextElem = (Element)children.get(i);
            Attribute nextAttr = nextElem.getAttribute("address");
            addKnownPrinter(nextAttr.getValue());
         }

      }
   }




   /***
    * Parse out SYSLOG recipients
    */
   void readSyslogRecipients(Element rootElem) {
      Element recipientsElem = rootElem.getChild("syslog_recipients");
      // The list is cleared before the lookup, so a notification element without syslog_recipients
      // empties it.
      syslogRecipients.removeAllElements();
      if (recipientsElem != null)
         GpioEntity.loadFromXml(recipientsElem.getChildren("syslog_recipient"), syslogRecipients);
   }


   /***
    * Parse out EMAIL recipients
    */
   void readEmailRecipients(Element rootElem) {
      Element recipientsElem = rootElem.getChild("email_recipients");
      // Uses the same clear-then-load pattern as readSyslogRecipients, on the email_recipients
      // element and its email_recipient children.
      emailRecipients.removeAllElements();
      if (recipientsElem != null)
         ValueBlock.loadFromXml(recipientsElem.getChildren("email_recipient"), emailRecipients);
   }


   /***
    * Parse out LOGFILE recipients
    */
   void readLogfileRecipients(Element rootElem) {
      Element recipientsElem = rootElem.getChild("logfile_recipients");
      // Uses the same clear-then-load pattern, on the logfile_recipients element and its
      // logfile_recipient children.
      logfileRecipients.removeAllElements();
      if (recipientsElem != null)
         LogfileBlock.loadFromXml(recipientsElem.getChildren("logfile_recipient"), logfileRecipients);
   }




   // ---------------- Entry management

   /***
    * Add printer by address (instead of name).
    * Centralize to get
    * a) Consistent and unique IP-address keys
    * b) Consistent exception handling
    */
   public void addKnownPrinter(String newPrinter) {
      // Null or empty input is ignored before any name lookup.
      if ( (newPrinter == null) || (newPrinter.length() < 1) ) return;

      // When resolution throws UnknownHostException, the printer is not added and nothing is
      // reported.
      try {
         String inetAddr = InetAddress.getByName(newPrinter).getHostAddress();
         knownPrinters.put(inetAddr, newPrinter);

      } catch (UnknownHostException uhe) {
      }
   }






   // ---------------- Runtime Methods


   String getFilePath() {
      // Built from ProductFrame.homeDir and the platform separator, so every load and save uses
      // the same status.pro file.
      return ProductFrame.homeDir + System.getProperty("file.separator") +
                           "status.pro";
   }



   /***
    * Runtime method to load from the on-disk file.
    */
   public void load() {
      try {
         final File statusFile = new File(getFilePath());
         SAXBuilder builder = new SAXBuilder();
         //set features
         builder.setFeature("http://apache.org/xml/features/allow-java-encodings", true);
         // These Xerces features stop the parser from resolving external entities or loading an
         // external DTD while it builds the document. allow-java-encodings lets the XML
         // declaration name a Java encoding.
         builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
         builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
         builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
         statusDocument = builder.build(statusFile);

      } catch (Exception fe) {
         // Any failure lands here, including a missing file. save then writes a file from the
         // current field values, and if the output stream opens, buildDocument also replaces
         // statusDocument.
         System.out.println("Could not read " + getFilePath() + " file: " + fe);
         try {
            save();
         } catch (Exception se) {
            System.out.println("Error writing " + getFilePath() + " file: " + se);
         }
      }
      // Runs after both success and failure. After a successful fallback save, it reads back the
      // document just built from the current values.
      readNotification();
   }



   /***
    * Save notification information to file (not necessarily to console).
    */
   public void save() throws IOException {
      FileOutputStream fos = new FileOutputStream(getFilePath());
      // Uses a two-space indent, line breaks turned on, and UTF-8 encoding.
      XMLOutputter outputter = new XMLOutputter("  ", true, "UTF-8");

      // The file is opened before the document is rebuilt, so a failure to open it leaves
      // statusDocument unchanged.
      buildDocument();
      outputter.output(statusDocument, fos);
      fos.close();
   }


   /***
    * Zap the document, re-write.
    */
   public void saveReset() throws IOException {
      FileOutputStream fos = new FileOutputStream(getFilePath());
      XMLOutputter outputter = new XMLOutputter("  ", true, "UTF-8");

      // Empties the children of the root currently held. buildDocument then installs a new root
      // anyway, so the written file has the same content that save would write.
      rootElement.removeChildren();
      buildDocument();
      outputter.output(statusDocument, fos);
      fos.close();
   }






   /***
    * Decide whether to or not to proceed with discovery based upon multiple, possible unset criteria.
    */
   public boolean isDiscoveryNeeded() {
      
      // Acts as a master switch: with discovery off, no other flag or list matters.
      if (!discoveryEnabled) return false;
      
      // Printnet discovery alone is enough and needs no list, while known printers and polled
      // ranges count only when their list is non-empty. For example, with discoverPrintnet false,
      // knownPrinters empty, and two polled ranges with discoverPolling true, the result is true.
      if ( (discoverKnownPrinters && (knownPrinters.size() > 0)) ||
            discoverPrintnet ||
            (discoverPolling && (polledRanges.size() > 0)) ) {
         return true;
      }
      return false;
   }
}
