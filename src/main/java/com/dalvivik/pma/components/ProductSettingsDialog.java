/*
 * A non-modal dialog that edits the shared StatMonProps object held by
 * ProductFrame.snmpPollerDaemon, across nested tabs for discovery, status polling and alert
 * delivery. Each job or recipient list is shown by a TableEditor bound directly to one Vector
 * inside those settings. Values flow into the widgets through loadControls once every widget
 * exists. They flow back out through applyChanges, which stops cell editing, copies the widgets
 * and table rows into settings and then calls settings.save(). Every button, including each
 * editor's buttons, reports to actionPerformed, which checks the action command first and then the
 * event source.
 */
package com.dalvivik.pma.components;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Observable;
import java.util.Observer;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import com.dalvivik.pma.products.ProductFrame;
import com.dalvivik.pma.util.ResourceUiFactory;
import com.dalvivik.pma.window.ButtonDialog;
import com.dalvivik.pma.ui.DialogPlacer;

/**
 * Serves as the listener for all its own buttons and as an Observer whose update does nothing.
 */
public class ProductSettingsDialog extends ButtonDialog implements Observer {
    /**
     * Indices into TableEditor.buttons; buildPanel shows only the first visibleRows buttons, so
     * BROWSE and CLEAR appear only on an editor built with 4 rows, which is the log editor.
     */
    public static int ADD_INDEX = 0;
    public static int REMOVE_INDEX = 1;
    public static int BROWSE_INDEX = 2;
    public static int CLEAR_INDEX = 3;
    /**
     * Static and replaced by each new dialog; TableEditor's button initializers and every tab
     * builder read it, so it must be set before buildContent runs.
     */
    static ResourceUiFactory resources3 = null;

    //Source frame
    ProductFrame product = null;
    /**
     * Read when the dialog is constructed; the dialog writes its fields in place, so applied
     * changes are visible to everything sharing this object.
     */
    StatMonProps settings = ProductFrame.snmpPollerDaemon.props;

    //Common
    JCheckBox statusMonitorCheck = null;

    //Discovery tab
    JCheckBox discoveryCheck = null;
    JCheckBox knownPrintersCheck = null;
    JCheckBox printNetCheck = null;
    JCheckBox polledCheck = null;

    //Alerts tab
    JCheckBox notificationCheck = null;
    JCheckBox logFileCheck = null;
    JCheckBox emailCheck = null;
    JCheckBox syslogCheck = null;

    //Known Printers
    JButton clearAllButton = null;
    JButton deletePrinterButton = null;
    JList knownPrinterList = null;
    /**
     * Filled by loadKnownPrinters and read back by saveKnownPrinters; the JList only displays it.
     */
    DefaultListModel knownPrinterModel = new DefaultListModel();
    JTextField smtpServerField = null;
    JTextField smtpPortField = null;
    JTextField smtpSubjectField = null;
    JTextField smtpSenderField = null;
    JTextField pacingField = null;
    JTextField printNetWaitField = null;
    JPanel mainPanel = null;    //Our content panel

    /**
     * Holds only the most recently opened log viewer, which closeWindow hides and disposes.
     */
    JFrame logViewer = null;

    //Other
    TableEditor statusEditor = null;
    TableEditor printNetEditor = null;
    TableEditor polledEditor = null;
    TableEditor emailEditor = null;
    TableEditor syslogEditor = null;
    TableEditor logEditor = null;

    public ProductSettingsDialog (ProductFrame frame) {
        // Passes no owner to the superclass; getOwner supplies the product frame instead.
        super(null, new String[]{"ok", "cancel", "apply"});
        product = frame;
        // Must run before buildContent, since every label and TableEditor button text comes from
        // resources3.
        try {
            resources3 = new ResourceUiFactory('e', "com.dalvivik.pma.resources.Snmp");
        } catch (Exception x) {
            System.out.println("Exception in construct SnmpWalkFrame(),\n\n" + x.toString());
        }

        // Window listener.
        this.addWindowListener(new WindowCloseAdapter(this));
        setResizable(true);
        buildContent();
        setModal(false);
        setVisible(true);
        setResizable(false);
    }

    /**
     * Reports the product frame as owner when there is one, despite the null owner given to the
     * superclass.
     */
    public Window getOwner() {
        return (product == null) ?
            super.getOwner() : (Window)product;
    }

    /**
     * Tabs are built first because loadControls touches every widget they create; pack then sizes
     * the dialog, including each 400x150 table scroll pane.
     */
    public void buildContent() {
        mainPanel = new JPanel();
        addTabs(mainPanel);
        addToContentPanel(mainPanel, BorderLayout.CENTER);
        setTitle(resources3.getLabel("statusMonitor"));
        loadControls();

        pack();
    }

    /**
     * Discovery is added first, so it is the first tab shown.
     */
    void addTabs(JPanel pane) {
        JTabbedPane tabs = new JTabbedPane();
        pane.add(tabs, BorderLayout.NORTH);
        discoveryTab(tabs);
        statusTab(tabs);
        alertTab(tabs);
    }

    void statusTab(JTabbedPane tabs) {
        Container pane = new JPanel(new GridBagLayout());
        tabs.add(pane, resources3.getString("statuspollingoptions"));

        //Enable status monitoring
        statusMonitorCheck = new JCheckBox(resources3.getString("enablestatusmonitoring"));
        statusMonitorCheck.setSelected(settings.polling);
        pane.add(statusMonitorCheck, new GridBagConstraints(0, 0, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5,5,11,5), 0, 0));

        //SNMP pacing
        pane.add(new JLabel(resources3.getString("snmppacing") + " :"), new GridBagConstraints(1, 0, 1, 1, 1, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5,5,11,11), 0, 0));
        // The "100" placeholder is overwritten by loadControls with StatMonProps.snmpPacingMsec.
        pacingField = new JTextField("100", 10);
        pane.add(pacingField, new GridBagConstraints(2, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5,0,11,5), 0, 0));

        // Two visible rows means only the Add and Remove buttons are laid out beside the table.
        statusEditor = new TableEditor(this, settings.pollJobs, new PollJob().getClass(), 2);
        JPanel statusPanel = statusEditor.buildPanel();
        // A gridwidth of 3 spans the checkbox, label and field columns of the row above.
        pane.add(statusPanel, new GridBagConstraints(0, 1, 3, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0,0,5,0), 0, 0));
    }

    void discoveryTab(JTabbedPane tabs) {
        Container pane = new JPanel(new GridBagLayout());
        tabs.add(pane, resources3.getString("discovery"));

        //Enable printer discovery
        discoveryCheck = new JCheckBox(resources3.getString("enableprinterdiscovery"));
        discoveryCheck.setSelected(settings.discovery);
        pane.add(discoveryCheck, new GridBagConstraints(0, 0, 1, 1, 1, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(5,5,11,5), 0, 0));

        JTabbedPane discoveryTabs = new JTabbedPane();
        pane.add(discoveryTabs, new GridBagConstraints(0, 1, 1, 1, 1, 1, GridBagConstraints.NORTH, GridBagConstraints.BOTH, new Insets(0,5,5,5), 0, 0));

        printNetTab(discoveryTabs);
        polledTab(discoveryTabs);
        knownPrintersTab(discoveryTabs);

        //Finish building discoveryTabs
        discoveryTabs.setSelectedIndex(0);
    }

    void knownPrintersTab(JTabbedPane tabs) {
        Container pane = new JPanel(new GridBagLayout());
        tabs.add(pane, resources3.getString("knownprintersdiscovery"));

        //Enable known printer discovery
        knownPrintersCheck = new JCheckBox(resources3.getString("enableknownprinterdiscovery"));
        knownPrintersCheck.setSelected(settings.discoverKnownPrinters);
        pane.add(knownPrintersCheck, new GridBagConstraints(0, 0, 1, 1, 1, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(5,5,11,5), 0, 0));

        knownPrinterList = new JList(knownPrinterModel);
        // The list spans grid rows 1 and 2 so that the two buttons in column 1 stack beside it.
        pane.add (new JScrollPane(knownPrinterList), new GridBagConstraints(0, 1, 1, 2, 1, 1, GridBagConstraints.NORTH, GridBagConstraints.BOTH, new Insets(0,5,5,5), 0, 0));
        clearAllButton = new JButton(resources3.getString("clearAllPrinters"));
        // actionPerformed recognises these buttons by source identity, not by command text.
        listenTo(clearAllButton);
        deletePrinterButton = new JButton(resources3.getString("deletePrinter"));
        listenTo(deletePrinterButton);
        pane.add(clearAllButton, new GridBagConstraints(1, 1, 1, 1, 0, 0, GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL, new Insets(0,0,5,5), 0, 0));
        pane.add(deletePrinterButton, new GridBagConstraints(1, 2, 1, 1, 0, 0, GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL, new Insets(0,0,5,5), 0, 0));
    }

    void printNetTab(JTabbedPane tabs) {
        Container pane = new JPanel(new GridBagLayout());
        tabs.add(pane, resources3.getString("printnetdiscovery"));

        //Enable printnet discovery
        printNetCheck = new JCheckBox(resources3.getString("enableprintnetdiscovery"));
        printNetCheck.setSelected(settings.discoverPrintNet);
        pane.add(printNetCheck, new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5,5,5,11), 0, 0));

        //Time to wait for response
        pane.add(new JLabel(resources3.getString("printnetresponsewait") + " :"), new GridBagConstraints(1, 0, 1, 1, 1, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5,0,5,11), 0, 0));
        // The "10" placeholder is overwritten by loadControls with settings.printNetWaitSecs.
        printNetWaitField = new JTextField("10", 10);
        pane.add(printNetWaitField, new GridBagConstraints(2, 0, 1, 1, 1, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5,0,5,5), 0, 0));

        printNetEditor = new TableEditor(this, settings.printNetJobs, new PrintNetJob().getClass(), 2);
        JPanel printnetPanel = printNetEditor.buildPanel();
        pane.add(printnetPanel, new GridBagConstraints(0, 2, 3, 1, 1, 1, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(0,0,5,0), 0, 0));
    }

    void polledTab(JTabbedPane tabs) {
        Container pane = new JPanel(new GridBagLayout());
        tabs.add(pane, resources3.getString("polleddiscovery"));

        //Enable polled discovery
        polledCheck = new JCheckBox(resources3.getString("enablepolleddiscovery"));
        // The polled checkbox maps to settings.discoverRanges, while its table edits
        // settings.discoverPollJobs.
        polledCheck.setSelected(settings.discoverRanges);
        pane.add(polledCheck, new GridBagConstraints(0, 0, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5,5,5,5), 0, 0));

        polledEditor = new TableEditor(this, settings.discoverPollJobs, new DiscoverPollJob().getClass(), 2);
        JPanel polledPanel = polledEditor.buildPanel();
        pane.add(polledPanel, new GridBagConstraints(0, 1, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0,0,5,0), 0, 0));
    }

    void emptyHook() {}

    void alertTab(JTabbedPane tabs) {
        Container pane = new JPanel(new GridBagLayout());
        tabs.add(pane, resources3.getString("alertdeliveryoptions"));

        //Enable notification
        notificationCheck = new JCheckBox(resources3.getString("enablenotification"));
        notificationCheck.setSelected(settings.notification);
        pane.add(notificationCheck, new GridBagConstraints(0, 0, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5,5,5,5), 0, 0));

        JTabbedPane alertTabs = new JTabbedPane();
        pane.add(alertTabs, new GridBagConstraints(0, 1, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0,0,5,0), 0, 0));

        alertLogTab(alertTabs);
        emailTab(alertTabs);
        syslogTab(alertTabs);
    }

    void alertLogTab(JTabbedPane tabs) {
        Container pane = new JPanel(new GridBagLayout());
        tabs.add(pane, resources3.getString("alertlog"));

        //Enable logFile
        logFileCheck = new JCheckBox(resources3.getString("enablelogfile"));
        logFileCheck.setSelected(settings.notificationLogfile);
        pane.add(logFileCheck, new GridBagConstraints(0, 0, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5,5,5,5), 0, 0));

        // Four visible rows give this editor Add, Remove, Browse and Clear.
        logEditor = new TableEditor(this, settings.logFileRecipients, new LogFileNotification().getClass(), 4);
        JPanel pollPanel = logEditor.buildPanel();
        pane.add(pollPanel, new GridBagConstraints(0, 1, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0,0,5,0), 0, 0));
    }

    /**
     * Opens a new read-only frame each time it is called. The path is the LOGINFILE_DIR system
     * property, or ProductFrame.ppmHome when that property is unset, followed by the file
     * separator and the name. For example, "alerts.log" with no property set reads ppmHome + "/" +
     * "alerts.log" on Unix.
     */
    void showLogFile(String logFile) {
        logViewer = new JFrame();
        logViewer.getContentPane().setLayout(new BorderLayout());
        JTextArea logText = new JTextArea();
        logText.setEditable(false);
        logText.setBackground(Color.white);
        logText.setForeground(Color.red);
        logText.setFont(new Font("Courier", Font.PLAIN, 12));
        String slash = System.getProperty("file.separator");
        String logDir = ProductFrame.ppmHome;
        logText.append(LogFile.readData((System.getProperty("LOGINFILE_DIR", logDir)) + slash + logFile));
        JScrollPane scroller = new JScrollPane(logText);
        logViewer.getContentPane().add(scroller, BorderLayout.CENTER);
        logViewer.setTitle(logFile);
        logViewer.pack();
        // Centres the viewer over this dialog.
        DialogPlacer.center(this, logViewer);
        logViewer.setVisible(true);
    }

    void emailTab(JTabbedPane tabs) {
        Container pane = new JPanel(new GridBagLayout());
        tabs.add(pane, resources3.getString("emailalerts"));

        //Enable email
        emailCheck = new JCheckBox(resources3.getString("enableemail"));
        emailCheck.setSelected(settings.notificationEmail);
        pane.add(emailCheck, new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5,5,5,5), 0, 0));

        // The text fields are seeded from settings here, and loadControls sets them again.
        smtpServerField = new JTextField(settings.emailServerAdd, 20);
        pane.add(new JLabel(resources3.getString("smtpserver") + " :"), new GridBagConstraints(0, 1, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0,5,5,5), 0, 0));
        pane.add(smtpServerField, new GridBagConstraints(1, 1, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0,5,5,5), 0, 0));

        smtpSubjectField = new JTextField(settings.emailSubject, 20);
        pane.add(new JLabel(resources3.getString("smtpsubject") + " :"), new GridBagConstraints(0, 2, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0,5,5,5), 0, 0));
        pane.add(smtpSubjectField, new GridBagConstraints(1, 2, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0,5,5,5), 0, 0));

        smtpSenderField = new JTextField(settings.emailSender, 20);
        pane.add(new JLabel(resources3.getString("smtpsender") + " :"), new GridBagConstraints(0, 3, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0,5,5,5), 0, 0));
        pane.add(smtpSenderField, new GridBagConstraints(1, 3, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0,5,5,5), 0, 0));

        // The port is shown as text; saveControls parses it back with new Integer, which throws
        // NumberFormatException on input such as "" or "25a".
        smtpPortField = new JTextField(String.valueOf(settings.emailport), 6);
        pane.add(new JLabel(resources3.getString("smtpport") + " :"), new GridBagConstraints(0, 4, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0,5,5,5), 0, 0));
        pane.add(smtpPortField, new GridBagConstraints(1, 4, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0,5,5,5), 0, 0));

        emailEditor = new TableEditor(this, settings.emailRecipients, new EmailNotification().getClass(), 2);
        JPanel emailPanel = emailEditor.buildPanel();
        pane.add(emailPanel, new GridBagConstraints(0, 5, 2, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0,0,5,0), 0, 0));
    }

    void syslogTab(JTabbedPane tabs) {
        Container pane = new JPanel(new GridBagLayout());
        tabs.add(pane, resources3.getString("syslog"));

        //Enable syslog
        syslogCheck = new JCheckBox(resources3.getString("enablesyslog"));
        syslogCheck.setSelected(settings.notificationSyslog);
        pane.add(syslogCheck, new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5,5,5,5), 0, 0));

        syslogEditor = new TableEditor(this, settings.sysLogRecipients, new SysLogNotification().getClass(), 2);
        JPanel syslogPanel = syslogEditor.buildPanel();
        pane.add(syslogPanel, new GridBagConstraints(0, 5, 2, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0,0,5,0), 0, 0));
    }

    /**
     * Also used by TableEditor.buildPanel, so every editor button reaches actionPerformed.
     */
    void listenTo(JButton button) {
        (button).addActionListener(this);
    }

    /**
     * The command checks come before the source checks. For both "ok" and "apply", a bad number is
     * only printed. With "ok", the dialog then stays open because closeWindow is never reached.
     */
    public void actionPerformed(ActionEvent e) {
        Object src = e.getSource();
        String cmd = e.getActionCommand();

        if (cmd.equals("apply")) {
            try {
                applyChanges();
            } catch (NumberFormatException x) {
                System.out.println("Invalid number: " + x);
            }
        } else if (cmd.equals("ok")) {
            try {
                applyChanges();
                closeWindow();
            } catch (NumberFormatException x) {
                System.out.println("Invalid number: " + x);
            }
        } else if (cmd.equals("cancel")) {
            closeWindow();
        } else if (src == clearAllButton) {
            knownPrinterModel.clear();
        } else if (src == deletePrinterButton) {
            // Removes from the highest selected index down. With rows {1,3} selected, 3 goes first
            // and then 1; going upward would remove 1 and then the item that had shifted into slot
            // 3.
            int[] iter = knownPrinterList.getSelectedIndices();
            for (int i=iter.length-1; i>=0; --i) {
                knownPrinterModel.remove(iter[i]);
            }
        } else if (src == statusEditor.buttons[ADD_INDEX]) {
            // Only the status editor commits or stops a pending cell edit before adding or
            // removing rows.
            statusEditor.stopEditing();
            statusEditor.addRow2();
        } else if (src == statusEditor.buttons[REMOVE_INDEX]) {
            statusEditor.stopEditing();
            statusEditor.removeRows(statusEditor.selectedRows());
        } else if (src == printNetEditor.buttons[ADD_INDEX]) {
            printNetEditor.addRow2();
        } else if (src == printNetEditor.buttons[REMOVE_INDEX]) {
            printNetEditor.removeRows(printNetEditor.selectedRows());
        } else if (src == polledEditor.buttons[ADD_INDEX]) {
            polledEditor.addRow2();
        } else if (src == polledEditor.buttons[REMOVE_INDEX]) {
            polledEditor.removeRows(polledEditor.selectedRows());
        } else if (src == emailEditor.buttons[ADD_INDEX]) {
            emailEditor.addRow2();
        } else if (src == emailEditor.buttons[REMOVE_INDEX]) {
            emailEditor.removeRows(emailEditor.selectedRows());
        } else if (src == syslogEditor.buttons[ADD_INDEX]) {
            syslogEditor.addRow2();
        } else if (src == syslogEditor.buttons[REMOVE_INDEX]) {
            syslogEditor.removeRows(syslogEditor.selectedRows());
        } else if (src == logEditor.buttons[ADD_INDEX]) {
            logEditor.addRow2();
        } else if (src == logEditor.buttons[REMOVE_INDEX]) {
            logEditor.removeRows(logEditor.selectedRows());
        } else if (src == logEditor.buttons[BROWSE_INDEX]) {
            // Column 0 of the log table is taken as the log file name; with no row selected,
            // selectedRow is -1, and the model's getValueAt turns the failed read into "".
            int rowNum = logEditor.selectedRow();
            String logFile = logEditor.valueAt(rowNum, 0);
            showLogFile(logFile);
        } else if (src == logEditor.buttons[CLEAR_INDEX]) {
            int rowNum = logEditor.selectedRow();
            String logFile = logEditor.valueAt(rowNum, 0);
            // Opens the named log and clears it; any IOException is printed and the dialog carries
            // on.
            LogFile logFileViewer = new LogFile(logFile);
            try {
                logFileViewer.open();
                logFileViewer.clear();
            } catch (IOException e1) {
                System.out.println("LogFile clear error: "+e1);                
            }
        }
    }
    /**
     * Stopping every editor first commits the text still being typed into its model; without it,
     * saveItems would read the previous cell value.
     */
    private void applyChanges() {
        statusEditor.stopEditing();
        printNetEditor.stopEditing();
        polledEditor.stopEditing();
        emailEditor.stopEditing();
        syslogEditor.stopEditing();
        logEditor.stopEditing();
        saveControls();
        try {
            // If saving fails, the error is only printed, and the in-memory settings keep the
            // changes already copied in.
            settings.save();
        } catch (IOException e1) {
            System.out.println("Can not save Information" + e1);
        }
    }

    /**
     * All three numbers are parsed before any settings field is written, so a
     * NumberFormatException from any of them leaves settings untouched.
     */
    void saveControls() {
        Integer waitSecs = new Integer(printNetWaitField.getText());
        Integer pacingMsec = new Integer(pacingField.getText());
        Integer emailPort = new Integer(smtpPortField.getText());
        //Discovery
        settings.discovery = discoveryCheck.isSelected();
        settings.discoverKnownPrinters = knownPrintersCheck.isSelected();
        settings.discoverPrintNet = printNetCheck.isSelected();
        settings.discoverRanges = polledCheck.isSelected();

        //Monitoring
        settings.polling = statusMonitorCheck.isSelected();

        //Alerts
        settings.notification = notificationCheck.isSelected();
        settings.notificationEmail = emailCheck.isSelected();
        settings.notificationSyslog = syslogCheck.isSelected();
        settings.notificationLogfile = logFileCheck.isSelected();

        //Other
        settings.printNetWaitSecs = waitSecs;
        // Pacing is a static field of StatMonProps, not a field of this settings instance.
        StatMonProps.snmpPacingMsec = pacingMsec;
        settings.emailport = emailPort;
        settings.emailServerAdd = smtpServerField.getText();
        settings.emailSender = smtpSenderField.getText();
        settings.emailSubject = smtpSubjectField.getText();
        saveKnownPrinters();

        //Saving the items from the tables to the SnmpServer
        statusEditor.saveItems();
        printNetEditor.saveItems();
        polledEditor.saveItems();
        emailEditor.saveItems();
        syslogEditor.saveItems();
        logEditor.saveItems();
    }

    void saveKnownPrinters() {
        // Each name is stored as both key and value, so duplicate names in the list collapse to
        // one entry.
        settings.knownPrinters.clear();
        for (int i=0; i<knownPrinterModel.size(); ++i) {
            String printer = (String)knownPrinterModel.elementAt(i);
            settings.knownPrinters.put(printer, printer);
        }
    }

    /**
     * Mirrors saveControls field for field. It reloads the tables, even though each TableEditor
     * constructor already loaded them once.
     */
    void loadControls() {
        //Discovery
        discoveryCheck.setSelected(settings.discovery);
        knownPrintersCheck.setSelected(settings.discoverKnownPrinters);
        printNetCheck.setSelected(settings.discoverPrintNet);
        polledCheck.setSelected(settings.discoverRanges);

        //Monitoring
        statusMonitorCheck.setSelected(settings.polling);

        //Alerts
        notificationCheck.setSelected(settings.notification);
        emailCheck.setSelected(settings.notificationEmail);
        syslogCheck.setSelected(settings.notificationSyslog);
        logFileCheck.setSelected(settings.notificationLogfile);

        //Other
        printNetWaitField.setText(String.valueOf(settings.printNetWaitSecs));
        pacingField.setText(String.valueOf(StatMonProps.snmpPacingMsec));
        smtpPortField.setText(String.valueOf(settings.emailport));
        smtpServerField.setText(settings.emailServerAdd);
        smtpSenderField.setText(settings.emailSender);
        smtpSubjectField.setText(settings.emailSubject);
        loadKnownPrinters();

        //Loading the items from the SnmpServer settings to the tables
        statusEditor.loadItems();
        printNetEditor.loadItems();
        polledEditor.loadItems();
        emailEditor.loadItems();
        syslogEditor.loadItems();
        logEditor.loadItems();
    }

    /**
     * Appends to the model without clearing it, in the order the map enumerates its keys;
     * buildContent calls it once per dialog.
     */
    void loadKnownPrinters() {
        for (Enumeration iter = settings.knownPrinters.keys();  iter.hasMoreElements(); ) {
            knownPrinterModel.addElement(iter.nextElement());
        }
    }

    /**
     * Hides and disposes any open log viewer, resets the daemon's warnedAboutNoPollJobs flag, and
     * disposes the dialog. Finally it clears the product frame's statusFrame reference.
     */
    void closeWindow() {
        this.setVisible(false);
        if (logViewer != null) {
            logViewer.setVisible(false);
            logViewer.dispose();
        }
        ProductFrame.snmpPollerDaemon.warnedAboutNoPollJobs = false;
        dispose();
        product.statusFrame = null;
    }

    @Override
    public void dispose() {
        super.dispose();
    }

    public void update(Observable o, Object arg) {}

    //Multi-purpose table editor
    static class TableEditor {
        /**
         * Four buttons are created for every editor, with labels read from resources3 during field
         * initialization; buildPanel adds only the first visibleRows of them.
         */
        JButton[] buttons = {
            new JButton(resources3.getString("add")),
            new JButton(resources3.getString("remove")),
            new JButton(resources3.getString("browse")),
            new JButton(resources3.getString("clear"))
        };
        JTable table = null;
        /**
         * Sets both how many buttons buildPanel shows and how many grid rows the table spans;
         * values above 4 would index past buttons.
         */
        int visibleRows = 2;
        /**
         * The Vector owned by the settings object, not a copy; saveItems rewrites its contents.
         */
        Vector items;
        /**
         * Must be a StatusJob type with a no-argument constructor; newItem instantiates it as a
         * template for column names, widths, choices and blank rows.
         */
        Class rowClass;
        /**
         * Stays false until applyColumnWidths runs, which the model's first getValueAt triggers
         * lazily.
         */
        boolean loaded = false;
        private final ProductSettingsDialog dialog;

        /**
         * Column names come from a fresh template item. Columns are created from the model before
         * rows are loaded, and cell editors are attached only after the columns exist.
         */
        public TableEditor(ProductSettingsDialog dialog, Vector items, Class rowClass, int visibleRows) {
            this.dialog = dialog;
            this.items = items;
            this.rowClass = rowClass;
            SettingsTableColumnModel columnModel = new SettingsTableColumnModel(this);
            table = new JTable(new TableEditorModel(this, newItem().getColumnNames()), columnModel);
            table.createDefaultColumnsFromModel();
            this.visibleRows = visibleRows;
            loadItems();
            setupEditors();
        }

        /**
         * Returns null if instantiation or init throws, because the exception is swallowed.
         */
        StatusJob newItem() {
            StatusJob newItem = null;
            try {
                newItem = (StatusJob)rowClass.newInstance();
                newItem.init();
            } catch (Exception x) {
            }
            return newItem;
        }

        /**
         * With auto-resize off, columns keep their widths and the scroll pane can scroll sideways.
         * Each call registers the shown buttons with the dialog again, so it is called once per
         * editor.
         */
        public JPanel buildPanel() {
            JPanel result = new JPanel(new GridBagLayout());
            table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
            JScrollPane scroll = new JScrollPane(table);
            scroll.setPreferredSize(new Dimension(400,150));
            result.add((JComponent)scroll, new GridBagConstraints(0, 0, 1, visibleRows, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 0, 5), 0, 0));
            for (int i=0; i<visibleRows; ++i) {
                result.add(buttons[i], new GridBagConstraints(1, i, 1, 1, 0, 0, GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 0, 5), 0, 0));
                dialog.listenTo(buttons[i]);
            }
            return result;
        }

        //Setup column editors
        void setupEditors() {
            // columnEditorSpecs holds one entry per column: a String[] of choices gives a combo
            // box editor, and null gives a text editor that starts on a single click. For example,
            // specs {null, ["up","down"]} make column 0 free text and column 1 a two-choice list.
            int columnCount = table.getModel().getColumnCount();
            Vector columnEditorSpecs = columnEditorSpecs();
            for (int i=0; i<columnCount; ++i) {
            	//Set up the editor for each column
                String[] options = (String[])columnEditorSpecs.elementAt(i);
                if (options != null) {  //Column options come from list of selections
                	JComboBox comboBox = new JComboBox(options);
                    setCellEditor2(i, new DefaultCellEditor(comboBox));
                } else { //Column editor allows text input
                	JTextField field = new JTextField();
                    DefaultCellEditor textEditor = new DefaultCellEditor(field);
                    setCellEditor2(i, textEditor);
                    textEditor.setClickCountToStart(1);
                }
            }
        }

        public void setCellEditor2(int columnIndex, DefaultCellEditor textEditor){
            TableColumn column = table.getColumnModel().getColumn(columnIndex);
            column.setCellEditor(textEditor);
        }

        /**
         * Commits the cell currently being edited, if any, into the model.
         */
        public void stopEditing() {
            if (table.getCellEditor() != null) {
            	table.getCellEditor().stopCellEditing();
            }
        }

        /**
         * The new row takes its values from a fresh template item, and editors are attached again
         * afterwards.
         */
        public void addRow2() {
            ((TableEditorModel)table.getModel()).addRow(newRowData());
            setupEditors();
        }

        /** Create List containing cells for a new row of information */
        public Vector newRowData() {
            return newItem().getValues();
        }

        /** Load all the items */
        @SuppressWarnings("unchecked")
        public void loadItems() {
            // Each bound item's getValues vector becomes one row, and setRows replaces every
            // existing row.
            Vector rowData = new Vector();
            for (int i=0; i<items.size(); ++i) {
                rowData.addElement(((StatusJob)items.elementAt(i)).getValues());
            }
            ((TableEditorModel)table.getModel()).setRows(rowData);
            setupEditors();
        }

        @SuppressWarnings("unchecked")
        public void saveItems() {
            // Clears the bound items and then adds one fresh item per table row. A row rejected by
            // setValues is printed, but its item is still added.
            Vector contents = (((TableEditorModel)table.getModel()).getDataVector());
            StatusJob.remove(items);
            for (int i=0; i<contents.size(); ++i) {
                Vector row = (Vector)contents.elementAt(i);
                StatusJob item = newItem();
                try { item.setValues(row); } catch (StatusJob.StatusJobException x) { System.out.println(x); }
                items.addElement(item);
            }
        }

        /**
         * Cancels cell editing before rows are removed, then removes in descending order, because
         * JTable returns selected indices in ascending order. Column minimum widths are then
         * applied again.
         */
        public void removeRows(int[] rowNumbers) {
            TableEditorModel model = ((TableEditorModel)table.getModel());
            for (int i=rowNumbers.length-1; i >=0; --i) {
                for (int j = 0; j < model.getColumnCount(); ++j) {
                    table.getCellEditor(i, j).cancelCellEditing();
                }
            }
            for (int i=rowNumbers.length-1; i >=0; --i) {
                model.removeRow(rowNumbers[i]);
            }
            applyColumnWidths();
        }

        public int rowCount() {
            return ((TableEditorModel)table.getModel()).getRowCount();
        }

        public int[] selectedRows() {
            return table.getSelectedRows();
        }

        public int selectedRow() {
            return table.getSelectedRow();
        }

        public String valueAt(int row, int column) {
            return (String)table.getValueAt(row, column);
        }

        /**
         * Only positive widths are applied. For example, widths {120, 0} set a 120-pixel minimum
         * on column 0 and leave column 1 as it is.
         */
        public void applyColumnWidths() {
            TableColumnModel columnModel = table.getColumnModel();
            int[] columnWidths = newItem().getColumnWidths();
            for (int i = 0; i < columnWidths.length; ++i) {
                if (columnWidths[i] > 0) {
                    columnModel.getColumn(i).setMinWidth(columnWidths[i]);
                }
            }
            loaded = true;
        }

        /** Return Vector containing editor resources.  Default values user text entry, no preselection. */
        public Vector columnEditorSpecs() {
            return newItem().getColumnChoices();
        }

        /** Return a row of values to be entered into table. */
        public Vector rowValues() {
            return newItem().getValues();
        }

        //Table model holding the rows shown in the editor
        static class TableEditorModel extends DefaultTableModel {
            /**
             * Column names are fixed by the row class, so getColumnCount ignores the width of the
             * data vector.
             */
            String[] columnNames;
            private final TableEditor editor;

            public TableEditorModel(TableEditor editor, String[] columnNames) {
                this.editor = editor;
                //Load up the column names
                this.columnNames = columnNames;
            }

            /**
             * Uses row 0 to decide the class; with an empty table the guarded getValueAt returns
             * "", so every column reports String.
             */
            public Class getColumnClass(int col) {
                return getValueAt(0, col).getClass();
            }

            /**
             * Any read outside the rows or columns is printed and answered with "" instead of
             * throwing.
             */
            public Object getValueAt(int row, int column) {
                if (! editor.loaded) {
                  editor.applyColumnWidths();
                }
                try {
                    return (super.getValueAt(row, column));
                } catch (Exception x) {
                    System.out.println("Error: SingleTableModel getValueAt("+row+","+column+") for "+editor.rowClass);
                    return new String("");
                }
            }

            /**
             * Builds the header vector from the stored names so that setDataVector keeps the same
             * columns.
             */
            public void setRows(Vector rowData) {
                Vector colHeads = new Vector();
                for (int i=0; i<columnNames.length; ++i) {
                    colHeads.addElement(columnNames[i]);
                }
                setDataVector(rowData, colHeads);
            }

            public int getColumnCount() {
                return columnNames.length;
            }

            public String getColumnName(int columnIndex) {
                return columnNames[columnIndex];
            }
        }
    }

}
