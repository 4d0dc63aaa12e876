/*
 * Holds the Network Status Monitor settings in public fields and converts them to and from a JDOM
 * tree stored as status.pro under ProductFrame.ppmHome. load parses the file into document, then
 * loadFromDocument copies the general, polling, discovery and notification sections into the
 * fields. save and clearAndSave rebuild document from the fields with buildDocument before writing
 * it. List-valued settings are read and written by helper types such as PollEntry and
 * PolledIpRange, which also supply the defaults the constructor adds. If the file cannot be read,
 * load tries to save the current settings and then reads document back.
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

/**
 * This class represents the whole configuration for the Network Status Monitor
 * and is used during the load/edit/save cycle.  It holds the general,
 * discovery, polling and notification settings, and methods for reading
 * and writing this configuration as XML.
 */
public class StatusMonitorConfig {

    //*** General Tab ***
    public boolean discovery = true;
    /**
     * Each flag is written as an attribute of the general element; loadGeneral treats an absent
     * attribute as true.
     */
    public boolean discoverKnownPrinters = true;
    public boolean discoverPrintnet = true;
    public boolean discoverPolling = true;
    public boolean polling = true;
    public boolean notification = true;
    public boolean notificationEmail = true;
    public boolean notificationSyslog = true;
    public boolean notificationLogfile = true;

    //*** Discovery Tab ***
    public int responseWait = 5;

    // Known printers, keyed by host address, holding the address as entered
    public Hashtable knownPrinters = new Hashtable();
    // PrintNet settings
    public Vector printnetJobs = new Vector();
    // Polling settings
    public Vector polledRanges = new Vector();

    //*** Poll Tab ***
    public Vector pollingJobs = new Vector();
    /**
     * Static, so all instances share one value and loadPolling replaces it for every instance. It
     * is written as snmp_pacing_ms, and 100 is used when that attribute is missing.
     */
    public static Integer snmpPacingMs = new Integer(100);

    //*** Notification Tab ***
    public Vector emailRecipients = new Vector();
    /**
     * Each recipient list is written under the notification element only when it has entries.
     */
    public Vector syslogRecipients = new Vector();
    public Vector logfileRecipients = new Vector();
    /**
     * Written as text in the port attribute of email_server and parsed back with Integer.valueOf.
     */
    public int emailPort = 25;
    public String emailAddress = "";
    public String emailSender = "printermanager@yourcompany.com";
    public String emailSubject = "Printer Status";

    // XML
    private Element rootElement = new Element("StatMonProps");
    /**
     * Replaced whole by load and by buildDocument; rootElement is taken from it again after each
     * replacement.
     */
    private Document document = new Document(rootElement);

    //**************************************************************************
    public StatusMonitorConfig() {
        // loadPolling and loadDiscovery clear the lists filled here, so these defaults last only
        // until a document is loaded. The three recipient lists are reset only when a notification
        // element exists.
        rootElement = document.getRootElement();
        // Add the default entries
        NetworkOptions.addDefault(printnetJobs);
        PolledIpRange.setDefault(polledRanges);
        PollEntry.createDefaultJobs(pollingJobs);
        EmailRecipients.setDefault(emailRecipients);
        SyslogRecipient.setDefault(syslogRecipients);
        LogFileRecord.setDefault(logfileRecipients);
    }

    //**************************************************************************
    void buildDocument() {
        // Each call builds a new document from the current fields and drops the previous tree, so
        // the output never depends on what was loaded.
        Element nextElement;
        int units = 0, addr1 = 0, addr2 = 0;

        rootElement = new Element("StatMonProps");
        document = new Document(rootElement);
        rootElement = document.getRootElement();

        // general
        Element general = new Element("general");
        rootElement.addContent(general);
        PpmUtils.addBooleanAttribute(general, "notification", notification);
        PpmUtils.addBooleanAttribute(general, "discovery", discovery);
        PpmUtils.addBooleanAttribute(general, "discover_polling", discoverPolling);
        PpmUtils.addBooleanAttribute(general, "discover_known_printers", discoverKnownPrinters);
        PpmUtils.addBooleanAttribute(general, "discover_printnet", discoverPrintnet);
        PpmUtils.addBooleanAttribute(general, "polling", polling);
        PpmUtils.addBooleanAttribute(general, "notification_email", notificationEmail);
        PpmUtils.addBooleanAttribute(general, "notification_syslog", notificationSyslog);
        PpmUtils.addBooleanAttribute(general, "notification_logfile", notificationLogfile);

        // Discovery
        Element parent = new Element("discovery");
        rootElement.addContent(parent);

        // Polling ranges
        PolledIpRange.saveRanges(parent, polledRanges);

        // Printnet jobs
        NetworkOptions.writeXml(parent, printnetJobs, responseWait);

        // Known printers
        Element sub = new Element("known_printers");
        parent.addContent(sub);
        // Writes the stored values, which are the addresses as entered, not the resolved keys;
        // Hashtable enumeration order is unspecified, so printer order in the file can vary.
        for (Enumeration elements = knownPrinters.elements(); elements.hasMoreElements();) {
            nextElement = new Element("printer");
            sub.addContent(nextElement);
            nextElement.setAttribute(new Attribute("address", (String) elements.nextElement()));
        }

        // Polling
        parent = new Element("polling");
        rootElement.addContent(parent);

        // SnmpPacingMs attribute
        PpmUtils.addIntAttribute(parent, "snmp_pacing_ms", snmpPacingMs.intValue());

        // Jobs
        PollEntry.writeJobs(parent, pollingJobs);

        // Notification
        parent = new Element("notification");
        // On load a missing section gives an empty list, so skipping empty lists here still
        // round-trips them as empty.
        boolean sysLog = syslogRecipients.isEmpty() ? false : true;
        if (sysLog) {
            SyslogRecipient.writeRecipients(parent, syslogRecipients);
        } // If

        // Try to write the Email settings.
        boolean mail = emailRecipients.isEmpty() ? false : true;
        if (mail) {
            EmailRecipients.writeRecipients(parent, emailRecipients);
        } // If

        // Try to write the LogFile settings.
        boolean logFile = logfileRecipients.isEmpty() ? false : true;
        if (logFile) {
            LogFileRecord.writeRecipients(parent, logfileRecipients);
        } // If

        // The notification element is always added, so the email server settings and emptied
        // recipient lists are saved as well.
        rootElement.addContent(parent);

        // Email/SMTP
        if (emailAddress != null) {
            Element smtp = new Element("email_server");
            smtp.setAttribute(new Attribute("address", emailAddress));
            smtp.setAttribute(new Attribute("sender", emailSender));
            smtp.setAttribute(new Attribute("subject", emailSubject));
            smtp.setAttribute(new Attribute("port", String.valueOf(emailPort)));
            parent.addContent(smtp);
        } // If
    } // buildDocument()

    //**************************************************************************
    void loadFromDocument() {
        // Missing sections affect the fields differently. Without general the flags keep their
        // values, and without polling or discovery those lists come back empty. Without
        // notification the recipient lists and email settings keep their current values.
        rootElement = document.getRootElement();
        loadGeneral(rootElement);
        loadPolling(rootElement);
        loadDiscovery(rootElement);
        Element notification = rootElement.getChild("notification");
        if (notification != null) {
            loadSyslogRecipients(notification);
            loadEmailRecipients(notification);
            loadLogfileRecipients(notification);
            Element emailServer = notification.getChild("email_server");
            if (emailServer != null) {
                // All four attributes must be present, because JDOM's getAttribute returns null
                // for a missing one. A non-numeric port makes Integer.valueOf throw
                // NumberFormatException.
                emailAddress = emailServer.getAttribute("address").getValue();
                emailSender = emailServer.getAttribute("sender").getValue();
                emailSubject = emailServer.getAttribute("subject").getValue();
                emailPort = Integer.valueOf(emailServer.getAttribute("port").getValue()).intValue();
            } // If Smtp
        } // If notification
    } // loadFromDocument()

    //**************************************************************************
    void loadGeneral(Element root) {
        Element general = root.getChild("general");
        if (general == null) {
            return;
        } // if

        discovery = PpmUtils.getBooleanAttribute(general, "discovery", true);
        discoverKnownPrinters = PpmUtils.getBooleanAttribute(general, "discover_known_printers", true);
        discoverPrintnet = PpmUtils.getBooleanAttribute(general, "discover_printnet", true);
        discoverPolling = PpmUtils.getBooleanAttribute(general, "discover_polling", true);
        polling = PpmUtils.getBooleanAttribute(general, "polling", true);
        notification = PpmUtils.getBooleanAttribute(general, "notification", true);
        notificationEmail = PpmUtils.getBooleanAttribute(general, "notification_email", true);
        notificationSyslog = PpmUtils.getBooleanAttribute(general, "notification_syslog", true);
        notificationLogfile = PpmUtils.getBooleanAttribute(general, "notification_logfile", true);
    } // loadGeneral()

    //**************************************************************************
    void loadPolling(Element root) {
        // Cleared before the element check, so a file without polling ends with no jobs while
        // snmpPacingMs keeps its value.
        pollingJobs.removeAllElements();
        Element polling = root.getChild("polling");
        if (polling == null) {
            return;
        } // if

        // SnmpPacingMs atttribute
        snmpPacingMs = new Integer(PpmUtils.getIntAttribute(polling, "snmp_pacing_ms", 100));

        // Jobs
        List jobs = polling.getChildren("job");
        PollEntry.readJobs(jobs, pollingJobs);
    } // loadPolling()

    //**************************************************************************
    void loadDiscovery(Element root) {
        printnetJobs.removeAllElements();
        polledRanges.removeAllElements();
        knownPrinters.clear();
        Element discovery = root.getChild("discovery");
        if (discovery == null) {
            return;
        } // if

        // Polling
        Element polledRangesElement = discovery.getChild("polled_ranges");
        if (polledRangesElement != null) {
            PolledIpRange.loadRanges(polledRangesElement.getChildren("range"), polledRanges);
        }
        // Printnet
        Element printnet = discovery.getChild("printnet");
        if (printnet != null) {
            // A printnet element without response_wait sets the wait to 3, not the field's initial
            // 5.
            responseWait = PpmUtils.getIntAttribute(printnet, "response_wait", 3);
            NetworkOptions.readXml(printnet.getChildren("printnetjob"), printnetJobs);
        }
        // Known printers
        Element printers = discovery.getChild("known_printers");
        if (printers != null) {
            List elements = printers.getChildren("printer");
            for (int i = 0; i < elements.size(); i++) {
                // Each stored address goes back through addKnownPrinter, so it is resolved again,
                // and names that no longer resolve are dropped.
                addKnownPrinter(((Element) elements.get(i)).getAttribute("address").getValue());
            }
        }
    } // loadDiscovery

    //**************************************************************************
    void loadSyslogRecipients(Element root) {
        Element syslogParam = root.getChild("syslog_recipients");
        // Cleared before filling, so an absent syslog_recipients element leaves the list empty;
        // the email and logfile loaders below work the same way.
        syslogRecipients.removeAllElements();
        if (syslogParam != null) {
            SyslogRecipient.readRecipients(syslogParam.getChildren("syslog_recipient"),
                    syslogRecipients);
        }
    } // loadSyslogRecipients

    //**************************************************************************
    void loadEmailRecipients(Element root) {
        Element emailParam = root.getChild("email_recipients");
        emailRecipients.removeAllElements();
        if (emailParam != null) {
            EmailRecipients.readRecipients(emailParam.getChildren("email_recipient"),
                    emailRecipients);
        }
    } // loadEmailRecipients

    //**************************************************************************
    void loadLogfileRecipients(Element root) {
        Element logParam = root.getChild("logfile_recipients");
        logfileRecipients.removeAllElements();
        if (logParam != null) {
            LogFileRecord.readRecipients(logParam.getChildren("logfile_recipient"),
                    logfileRecipients);
        }
    } // loadLogfileRecipients

    //**************************************************************************
    public void addKnownPrinter(String address) {
        InetAddress addr;
        // Null or empty input is ignored.
        if (address == null || address.length() <= 0) {
            return;
        }
        try {
            addr = InetAddress.getByName(address);
            knownPrinters.put(addr.getHostAddress(), address);
        } catch (UnknownHostException e) {
        }
    } // addKnownPrinter()

    //**************************************************************************
    String statusFilePath() {
        // Save the config into the home directory
        return (new StringBuffer().append(ProductFrame.ppmHome))
                .append(System.getProperty("file.separator"))
                .append("status.pro").toString();
    } // statusFilePath()

    //*****************************************************************************
    public void load() {
        SAXBuilder builder;

        File inputFile = null;
        try {
            inputFile = new File(statusFilePath());
            // Any exception in this block goes to the catch, including a missing or malformed file
            // and a setFeature call the parser rejects.
            builder = new SAXBuilder();
            // Accept Java encoding names in the XML declaration
            builder.setFeature("http://apache.org/xml/features/allow-java-encodings", true);
            // Do not resolve external entities
            builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
            builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            document = builder.build(inputFile);
        } catch (Exception e) {
            System.out.println("Could not read " + statusFilePath() + " file: " + e);
            try {
                // Writing the current fields creates the file for the next start. Once save
                // reaches buildDocument, document mirrors those fields and loadFromDocument below
                // reads them back.
                save();
            } catch (Exception ee) {
                System.out.println("Error writing " + statusFilePath() + " file: " + ee);
            }
        } // catch
        loadFromDocument();
    } // load()

    //**************************************************************************
    public void save() throws IOException {
        // Opening the stream truncates status.pro before the document is built and written.
        FileOutputStream fos = new FileOutputStream(statusFilePath());
        // Indents with two spaces, writes new lines and declares UTF-8 encoding.
        XMLOutputter out = new XMLOutputter("  ", true, "UTF-8");
        buildDocument();
        out.output(document, fos);
        fos.close();
    } // save()

    //**************************************************************************
    public void clearAndSave() throws IOException {
        FileOutputStream fos = new FileOutputStream(statusFilePath());
        XMLOutputter out = new XMLOutputter("  ", true, "UTF-8");
        // buildDocument then installs a new root, so the written file holds the same content save
        // would produce.
        rootElement.removeChildren();
        buildDocument();
        out.output(document, fos);
        fos.close();
    } // clearAndSave()

    //**************************************************************************
    public boolean hasDiscoveryTargets() {
        // Discovery must be on and at least one source usable: known printers or polled ranges
        // only when their lists are non-empty, PrintNet whenever its flag is set. For example,
        // discovery on, known printers on with an empty table, PrintNet off and discoverPolling on
        // with one range gives true.
        if (!discovery) {
            return false;
        }
        if ((discoverKnownPrinters && knownPrinters.size() > 0)
                || discoverPrintnet
                || (discoverPolling && polledRanges.size() > 0)) {
            return true;
        }
        return false;
    } // hasDiscoveryTargets()

} // class StatusMonitorConfig

//******************************************************************************
