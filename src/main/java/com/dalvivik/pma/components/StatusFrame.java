/*
 * Presents a modal settings dialog for status monitoring, printer discovery and alert delivery,
 * editing the StatMonProps object held by the poller daemon that ProductFrame exposes. init builds
 * three tabs, then readStatMonProps copies props into the check boxes, text fields, the
 * known-printer list and six SingleTable grids. Each grid wraps one job Vector from props. Ok and
 * Apply run endEdit, which commits open cell edits and copies the controls back into props through
 * saveStatMonProps. It then writes props to storage only when that step succeeded. The constructor
 * must run before any grid is built, because SingleTable labels its buttons from the static
 * resources field that the constructor loads.
 */
package com.dalvivik.pma.components;

import com.dalvivik.pma.layout.BaseDialog;
import com.dalvivik.pma.layout.DialogManager;
import com.dalvivik.pma.products.ProductFrame;
import com.dalvivik.pma.util.ResourceHandler;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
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
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * actionPerformed handles the ok, cancel and apply commands by action command and every other
 * button by comparing the event source with the known buttons.
 */
public class StatusFrame extends BaseDialog implements Observer
{
    // static values
    public static int   BUTTON_ADD       = 0;

    public static int   BUTTON_REMOVE    = 1;

    public static int   BUTTON_BROWSE    = 2;

    public static int BUTTON_CLEAR = 3;

    /**
     * Static and reassigned by each constructor; SingleTable field initializers read it, so it
     * must be loaded before any grid is created. If loading fails the exception is only printed
     * and the field keeps whatever it held before.
     */
    static ResourceHandler resources = null;

    /**
     * Owner frame, set to null in close_actionPerformed; while it is set, getOwner reports it
     * instead of the superclass value.
     */
    ProductFrame                                            productFrame = null;

    /**
     * Captured once at construction and is the same object the poller daemon holds, so the
     * assignments in saveStatMonProps change the daemon's props in memory whether or not
     * props.save() later succeeds.
     */
    StatMonProps                                            props = ProductFrame.snmpPollerDaemon.props;

    JCheckBox                                               jckMonitorEnable = null;

    JCheckBox                                               jckDiscoveryEnable = null;

    JCheckBox jckKnownPrintersDiscoveryEnable = null;

    JCheckBox                                               jckPrintnetDiscoveryEnable = null;

    JCheckBox                                               jckPollDiscoveryEnable = null;

    JCheckBox                                               jckNotificationEnable = null;

    JCheckBox                                               jckLogfileEnable = null;

    JCheckBox                                               jckEmailEnable = null;

    JCheckBox                                               jckSyslogEnable = null;

    JButton jbtnClearKnownPrinters = null;

    JButton jbtnDeleteKnownPrinter = null;

    JList                                                   knownPrintersList = null;

    /**
     * Backs knownPrintersList; it is filled from the keys of props.knownPrinters and written back
     * as entries whose key and value are the same string.
     */
    DefaultListModel<String>                                knownPrintersModel = new DefaultListModel<String>();

    JTextField   jtSmtpServer     = null;

    JTextField   jtSmtpPort       = null;

    JTextField jtSmtpSubject = null;

    JTextField jtSmtpSender = null;

    /**
     * The pacing field and the PrintNet wait field below are built with placeholder text that
     * readStatMonProps replaces with values from props before the dialog is shown.
     */
    JTextField                                              jtSnmpPacing       = null;

    JTextField                                              jtPrintNetWait     = null;

    JPanel                                                  panelMain          = null;
    /**
     * Holds only the most recently opened log viewer; each Browse replaces it, and
     * close_actionPerformed disposes just this one.
     */
    JDialog logDialog = null;


    /**
     * One grid per job list in props: poll jobs, PrintNet subnets, polled discovery ranges, and
     * email, syslog and log-file recipients.
     */
    SingleTable             pollTable          = null;

    SingleTable             locatorSubnetsTable = null;

    SingleTable         locatorRangesTable = null;

    SingleTable             emailClientsTable  = null;

    SingleTable             syslogClientsTable = null;

    SingleTable             logFileClientsTable = null;

    /**
     * The three names become BaseDialog buttons, and actionPerformed recognises them by comparing
     * the action command with these same strings. Closing the window through its frame control
     * runs the same cleanup as Cancel.
     */
    public StatusFrame(ProductFrame productFrame)
    {
        super(productFrame, new String[] { "ok", "cancel", "apply" });
        this.productFrame = productFrame;
        try
        {
            resources = new ResourceHandler('e', "com.dalvivik.pma.resources.Snmp");
        }
        catch (Exception e)
        {
            System.out.println("Resource file Snmp.properties was not found,\n\n" + e.toString());
        }

        this.addWindowListener(new WindowAdapter() {
                public void windowClosing(WindowEvent e)
                {
                    close_actionPerformed();
                }
            });
    }

    public Window getOwner()
    {
        return (productFrame == null ? super.getOwner() : (Window)productFrame);
    }

    /**
     * Must be called after construction to build and show the dialog. readStatMonProps
     * dereferences every control and grid field, so it has to follow buildTabbedPanels.
     */
    public void init()
    {
        panelMain = new JPanel();
        setResizable(true);

        // build components
        buildTabbedPanels(panelMain);
        addControl(panelMain, "Center");

        setTitle(resources.getTitle("statusMonitor"));
        readStatMonProps();

        pack();
        // A modal dialog blocks in setVisible(true) until it is hidden, so the setResizable(false)
        // below only runs after the dialog has been closed.
        setModal(true);
        setVisible(true);

        setResizable(false);
    }

    /**
     * Tab order follows the call order: discovery, then polling, then alert delivery.
     */
    void buildTabbedPanels(JPanel parent)
    {
        JTabbedPane top = new JTabbedPane();
        parent.add(top, BorderLayout.NORTH);

        buildDiscoveryPanel(top);
        buildPollPanel(top);
        buildDeliveryPanel(top);
    }

    void buildPollPanel(JTabbedPane parent)
    {
        JPanel top = new JPanel(new GridBagLayout());
        parent.add(top, resources.getLabel("statuspollingoptions"));

        jckMonitorEnable = new JCheckBox(resources.getLabel("enablestatusmonitoring"));
        jckMonitorEnable.setSelected(props.polling);
        // The check box in column 0 and the label and pacing field in columns 1 and 2 share row 0;
        // the poll grid below spans all three columns with full weight, so it takes the extra
        // space.
        top.add(jckMonitorEnable, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
                GridBagConstraints.NONE, new Insets(5, 5, 11, 5), 0, 0));

        top.add(new JLabel(resources.getLabel("snmppacing") + " :"), new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0,
                GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 11, 11), 0, 0));
        jtSnmpPacing = new JTextField("100", 10);
        top.add(jtSnmpPacing, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                GridBagConstraints.NONE, new Insets(5, 0, 11, 5), 0, 0));

        // Built with two buttons, so only add and remove appear beside the poll jobs. The class is
        // used only to create fresh PollJob prototypes for headers, column widths, choices and new
        // rows.
        pollTable = new SingleTable(props.pollJobs, new PollJob().getClass(), 2);
        top.add(pollTable.build(), new GridBagConstraints(0, 1, 3, 1, 1.0, 1.0, GridBagConstraints.CENTER,
                GridBagConstraints.BOTH, new Insets(0, 0, 5, 0), 0, 0));

    }

    void buildDiscoveryPanel(JTabbedPane parent)
    {
        JPanel top = new JPanel(new GridBagLayout());
        parent.add(top, resources.getLabel("discovery"));

        jckDiscoveryEnable = new JCheckBox(resources.getLabel("enableprinterdiscovery"));
        jckDiscoveryEnable.setSelected(props.discovery);
        top.add(jckDiscoveryEnable, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST,
                GridBagConstraints.NONE, new Insets(5, 5, 11, 5), 0, 0));

        // Nested tabs for the three discovery methods; PrintNet is added first and is the tab
        // selected at the end of this method.
        JTabbedPane tab = new JTabbedPane();
        top.add(tab, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.NORTH, GridBagConstraints.BOTH,
                new Insets(0, 5, 5, 5), 0, 0));

        // printnet discovery
        buildPrintNetDiscoveryPanel(tab);
        
        //poller discovery
        buildPolledDiscoveryPanel(tab);

        // known Printers discovery
        buildKnownPrintersDiscoveryPanel(tab);
        
        tab.setSelectedIndex(0);
    }

    void buildKnownPrintersDiscoveryPanel(JTabbedPane parent)
    {
        JPanel top = new JPanel(new GridBagLayout());
        parent.add(top, resources.getLabel("knownprintersdiscovery"));

        this.jckKnownPrintersDiscoveryEnable = new JCheckBox(resources.getLabel("enableknownprinterdiscovery"));
        jckKnownPrintersDiscoveryEnable.setSelected(props.discoverKnownPrinters);
        top.add(jckKnownPrintersDiscoveryEnable, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST,
                GridBagConstraints.NONE, new Insets(5, 5, 11, 5), 0, 0));

        // The list shares knownPrintersModel, so Clear and Delete in actionPerformed change what
        // is shown directly; nothing reaches props until saveKnownPrinters runs on Ok or Apply.
        this.knownPrintersList = new JList<String>(this.knownPrintersModel);
        JScrollPane scrollPane = new JScrollPane(knownPrintersList);

        // The list spans grid rows 1 and 2, so the clear and delete buttons stack one per row in
        // column 1 beside it.
        top.add(scrollPane, new GridBagConstraints(0, 1, 1, 2, 1.0, 1.0,
                GridBagConstraints.NORTH, GridBagConstraints.BOTH,
                new Insets(0, 5, 5, 5), 0, 0));

        this.jbtnClearKnownPrinters = new JButton(resources.getLabel("clearAllPrinters"));
        this.jbtnClearKnownPrinters.addActionListener(this);
        this.jbtnDeleteKnownPrinter = new JButton(resources.getLabel("deletePrinter"));
        this.jbtnDeleteKnownPrinter.addActionListener(this);

        top.add(jbtnClearKnownPrinters, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0,
                GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL,
                new Insets(0, 0, 5, 5), 0, 0));

        top.add(jbtnDeleteKnownPrinter, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0,
                GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL,
                new Insets(0, 0, 5, 5), 0, 0));
    }
    
    void buildPrintNetDiscoveryPanel(JTabbedPane parent)
    {
        JPanel top = new JPanel(new GridBagLayout());
        parent.add(top, resources.getLabel("printnetdiscovery"));

        jckPrintnetDiscoveryEnable = new JCheckBox(resources.getLabel("enableprintnetdiscovery"));
        jckPrintnetDiscoveryEnable.setSelected(props.discoverPrintNet);
        top.add(jckPrintnetDiscoveryEnable, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                GridBagConstraints.NONE, new Insets(5, 5, 5, 11), 0, 0));

        top.add(new JLabel(resources.getLabel("printnetresponsewait") + " :"), new GridBagConstraints(1, 0, 1, 1, 1.0,
                0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 0, 5, 11), 0, 0));

        jtPrintNetWait = new JTextField("10", 10);
        top.add(jtPrintNetWait, new GridBagConstraints(2, 0, 1, 1, 1.0, 0.0, GridBagConstraints.EAST,
                GridBagConstraints.NONE, new Insets(5, 0, 5, 5), 0, 0));

        // The subnet grid starts at grid row 2 and spans all three columns under the check box,
        // label and wait field.
        locatorSubnetsTable = new SingleTable(props.printNetJobs, new PrintNetJob().getClass(), 2);
        top.add(locatorSubnetsTable.build(), new GridBagConstraints(0, 2, 3, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST,
                GridBagConstraints.BOTH, new Insets(0, 0, 5, 0), 0, 0));
        
    }

    void buildPolledDiscoveryPanel(JTabbedPane parent)
    {
        JPanel top = new JPanel(new GridBagLayout());
        parent.add(top, resources.getLabel("polleddiscovery"));

        jckPollDiscoveryEnable = new JCheckBox(resources.getLabel("enablepolleddiscovery"));
        jckPollDiscoveryEnable.setSelected(props.discoverRanges);
        top.add(jckPollDiscoveryEnable, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
                GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));

        locatorRangesTable = new SingleTable(props.discoverPollJobs, new DiscoverPollJob().getClass(), 2);
        top.add(locatorRangesTable.build(), new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER,
                GridBagConstraints.BOTH, new Insets(0, 0, 5, 0), 0, 0));
  
    }
    
    void discoverPrinters()
    {
    }

    void buildDeliveryPanel(JTabbedPane parent)
    {

        JPanel top = new JPanel(new GridBagLayout());
        parent.add(top, resources.getLabel("alertdeliveryoptions"));

        // Master switch stored as props.notification; the log, email and syslog tabs below each
        // carry their own switch.
        jckNotificationEnable = new JCheckBox(resources.getLabel("enablenotification"));
        jckNotificationEnable.setSelected(props.notification);
        top.add(jckNotificationEnable, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
                GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));

        JTabbedPane tab = new JTabbedPane();
        top.add(tab, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                new Insets(0, 0, 5, 0), 0, 0));

        buildLogPanel(tab);
        buildEmailPanel(tab);
        buildSyslogPanel(tab);
        
    }

    void buildLogPanel(JTabbedPane parent)
    {
        JPanel top = new JPanel(new GridBagLayout());
        parent.add(top, resources.getLabel("alertlog"));

        jckLogfileEnable = new JCheckBox(resources.getLabel("enablelogfile"));
        jckLogfileEnable.setSelected(props.notificationLogfile);
        top.add(jckLogfileEnable, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
                GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));

        // Built with four buttons, so this grid alone shows browse and clear, handled through
        // BUTTON_BROWSE and BUTTON_CLEAR in actionPerformed; column 0 of each row is used as a log
        // file name.
        logFileClientsTable = new SingleTable(props.logFileRecipients, new LogFileNotification().getClass(), 4);
        top.add(logFileClientsTable.build(), new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER,
                GridBagConstraints.BOTH, new Insets(0, 0, 5, 0), 0, 0));

    }
    
    /**
     * Opens a non-modal, read-only viewer owned by this dialog that shows the text
     * LogFile.readData returns for the named file.
     */
    void displayFile(String name)
    {
        logDialog = new JDialog(this);
        logDialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        logDialog.getContentPane().setLayout(new BorderLayout());
        JTextArea textWin = new JTextArea();
        textWin.setEditable(false);
        textWin.setBackground(Color.white);
        textWin.setForeground(Color.red);
        textWin.setFont(new Font("Dialog", Font.PLAIN, 12));

        String dir = ProductFrame.ppmHome;
        // The directory comes from the LOGINFILE_DIR system property, defaulting to
        // ProductFrame.ppmHome, and is joined to the name with the platform separator; for example
        // directory /opt/pma and name alerts.log give /opt/pma/alerts.log.
        String logfile = System.getProperty("LOGINFILE_DIR", dir)+System.getProperty("file.separator")+name;
        String data = LogFile.readData(logfile);
        
        textWin.append(data);

        JScrollPane paneLog = new JScrollPane(textWin);
        logDialog.getContentPane().add(paneLog, BorderLayout.CENTER);
        logDialog.setTitle(name);
        logDialog.pack();
        // DialogManager positions the viewer relative to this dialog before it becomes visible.
        DialogManager.centerToParent(this, logDialog);
        logDialog.setVisible(true);

    }


    void buildEmailPanel(JTabbedPane parent)
    {
        JPanel top = new JPanel(new GridBagLayout());
        parent.add(top, resources.getLabel("emailalerts"));

        jckEmailEnable = new JCheckBox(resources.getLabel("enableemail"));
        jckEmailEnable.setSelected(props.notificationEmail);
        top.add(jckEmailEnable, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));

        // The server, subject and sender fields start from props here and are set again by
        // readStatMonProps.
        jtSmtpServer = new JTextField(props.emailServerAdd, 20);
        top.add(new JLabel(resources.getLabel("smtpserver") + " :"), new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
                GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 5, 5, 5), 0, 0));
        top.add(jtSmtpServer, new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
                GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 5), 0, 0));
        
        
        jtSmtpSubject = new JTextField(props.emailSubject, 20);
        top.add(new JLabel(resources.getLabel("smtpsubject") + " :"), new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0,
                GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 5, 5, 5), 0, 0));
        top.add(jtSmtpSubject, new GridBagConstraints(1, 2, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
                GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 5), 0, 0));
        
        jtSmtpSender = new JTextField(props.emailSender, 20);
        top.add(new JLabel(resources.getLabel("smtpsender") + " :"), new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0,
                GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 5, 5, 5), 0, 0));
        top.add(jtSmtpSender, new GridBagConstraints(1, 3, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
                GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 5), 0, 0));

        
        // The port is shown as decimal text; saveStatMonProps parses it back and refuses the save
        // if it is not an integer.
        jtSmtpPort = new JTextField(String.valueOf(props.emailport), 6);
        top.add(new JLabel(resources.getLabel("smtpport") + " :"), new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0,
                GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 5, 5, 5), 0, 0));
        top.add(jtSmtpPort, new GridBagConstraints(1, 4, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
                GridBagConstraints.NONE, new Insets(0, 5, 5, 5), 0, 0));

        // Because newJobInstance creates jobs reflectively, the class given here must have an
        // accessible no-argument constructor.
        emailClientsTable = new SingleTable(props.emailRecipients, EmailNotification.class, 2);
        top.add(emailClientsTable.build(), new GridBagConstraints(0, 5, 2, 1, 1.0, 1.0, GridBagConstraints.CENTER,
                GridBagConstraints.BOTH, new Insets(0, 0, 5, 0), 0, 0));

    }

    void buildSyslogPanel(JTabbedPane parent)
    {
        JPanel top = new JPanel(new GridBagLayout());
        parent.add(top, resources.getLabel("syslog"));

        jckSyslogEnable = new JCheckBox(resources.getLabel("enablesyslog"));
        jckSyslogEnable.setSelected(props.notificationSyslog);
        top.add(jckSyslogEnable, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));

        // Placed at grid row 5 with width 2, matching the email layout, although this panel has
        // only the check box above it.
        syslogClientsTable = new SingleTable(props.sysLogRecipients, new SysLogNotification().getClass(), 2);
        top.add(syslogClientsTable.build(), new GridBagConstraints(0, 5, 2, 1, 1.0, 1.0, GridBagConstraints.CENTER,
                GridBagConstraints.BOTH, new Insets(0, 0, 5, 0), 0, 0));

    }

    /**
     * SingleTable.build calls this only for the buttons it lays out, so browse and clear on
     * two-button grids never get a listener and never reach actionPerformed.
     */
    void addButton(JButton button)
    {
        button.addActionListener(this);
    }

    /**
     * The first matching branch wins. Apply saves and keeps the dialog open, Ok closes only when
     * saving succeeded, and Cancel closes without saving anything further.
     */
    public void actionPerformed(ActionEvent e)
    {
        Object source = e.getSource();
        String cmd = e.getActionCommand();
        boolean success = false;

        if (cmd.equals("apply"))
        {
            success = endEdit();
        }
        else if (cmd.equals("ok"))
        {
            success = endEdit();
            if (success)
            {
                close_actionPerformed();
            }
        }
        else if (cmd.equals("cancel"))
        {
            close_actionPerformed();
        }
        else if (source == jbtnClearKnownPrinters)
        {
            this.knownPrintersModel.clear();
        }
        else if (source == jbtnDeleteKnownPrinter)
        {
            // let's get the selected values
            int ind[] = this.knownPrintersList.getSelectedIndices();
            // Removes from the highest selected index down so that each removal does not shift the
            // indices still waiting; for selections 1 and 3, index 3 goes first and index 1 still
            // names the same entry.
            for(int i = ind.length-1; i >= 0; i--)
            {
                knownPrintersModel.remove(ind[i]);
            }
        }
        else if (source == pollTable.buttons[BUTTON_ADD])
        {
            // The open cell editor is stopped before the poll grid changes its rows, so a
            // half-typed value is committed to the model first; the other grids add and remove
            // without this step.
            pollTable.endEdit();
            pollTable.add();
        }
        else if (source == pollTable.buttons[BUTTON_REMOVE])
        {
            pollTable.endEdit();
            pollTable.remove(pollTable.getSelectedRows());
        }

        else if (source == locatorSubnetsTable.buttons[BUTTON_ADD])
        {
            locatorSubnetsTable.add();
        }
        else if (source == locatorSubnetsTable.buttons[BUTTON_REMOVE])
        {
            locatorSubnetsTable.remove(locatorSubnetsTable.getSelectedRows());
        }

        else if (source == locatorRangesTable.buttons[BUTTON_ADD])
        {
            locatorRangesTable.add();
        }
        else if (source == locatorRangesTable.buttons[BUTTON_REMOVE])
        {
            locatorRangesTable.remove(locatorRangesTable.getSelectedRows());
        }

        else if (source == emailClientsTable.buttons[BUTTON_ADD])
        {
            emailClientsTable.add();
        }
        else if (source == emailClientsTable.buttons[BUTTON_REMOVE])
        {
            emailClientsTable.remove(emailClientsTable.getSelectedRows());
        }

        else if (source == syslogClientsTable.buttons[BUTTON_ADD])
        {
            syslogClientsTable.add();
        }
        else if (source == syslogClientsTable.buttons[BUTTON_REMOVE])
        {
            syslogClientsTable.remove(syslogClientsTable.getSelectedRows());
        }
        else if (source == logFileClientsTable.buttons[BUTTON_ADD])
        {
            logFileClientsTable.add();
        }
        else if (source == logFileClientsTable.buttons[BUTTON_REMOVE])
        {
            logFileClientsTable.remove(logFileClientsTable.getSelectedRows());
        }
        else if (source == logFileClientsTable.buttons[BUTTON_BROWSE])
        {
            // getSelectedRow returns -1 when nothing is selected, which leads to the error message
            // instead.
            int row = logFileClientsTable.getSelectedRow();
            if (row >= 0)
            {
                // Column 0 holds the file name; displayFile adds the log directory in front of it.
                String filename = logFileClientsTable.getValueAt(row, 0);
                displayFile(filename);
            }
            else
            {
                JOptionPane.showMessageDialog(this, resources.getMessage("selectRow"), resources
                        .getTitle("selectionError"), JOptionPane.ERROR_MESSAGE);
            }
        }
        else if (source == logFileClientsTable.buttons[BUTTON_CLEAR])
        {
            int row = logFileClientsTable.getSelectedRow();
            if (row >= 0)
            {
                // Unlike displayFile, LogFile is given the table value as it stands, without the
                // directory prefix. An IOException from open or clear is only printed, and no
                // message reaches the user.
                String filename = logFileClientsTable.getValueAt(row, 0);
                LogFile file = new LogFile(filename);
                try
                {
                    file.open();
                    file.clear();
                }
                catch (IOException ioe)
                {
                    System.out.println("LogFile clear error: " + ioe);
                }
            }

        }
    }

    /**
     * Stops the cell editors in all six grids first, so values still in an editor are in the
     * models that save() reads. props.save() runs only when saveStatMonProps succeeded; an
     * IOException from it is printed and turns the result to false, which keeps Ok from closing
     * the dialog.
     */
    private boolean endEdit()
    {
        boolean success = true;

        pollTable.endEdit();

        locatorSubnetsTable.endEdit();

        locatorRangesTable.endEdit();

        emailClientsTable.endEdit();

        syslogClientsTable.endEdit();

        logFileClientsTable.endEdit();

        success = saveStatMonProps();

        // save if success
        if (success)
        {
            try
            {
                props.save();
            }
            catch (IOException ioe)
            {
                System.out.println("Can not save Information" + ioe);
                success = false;
            }
        }

        return success;
    }

    /**
     * Copies every control into props and rebuilds each job Vector from its grid, returning false
     * after an error dialog on the first problem.
     */
    boolean saveStatMonProps()
    {
        boolean success = true;
        String title = "";
        String msg = "";
        int printNetWait, snmpPacing, smtpPort;

        // A non-numeric entry is reported before anything is stored in props.
        try
        {
            // new Integer does not trim its text, so blank input or 10 with a trailing space also
            // fails here; the dialog then shows the exception's own message.
            printNetWait = new Integer(jtPrintNetWait.getText()).intValue();
            snmpPacing = new Integer(jtSnmpPacing.getText()).intValue();
            smtpPort = new Integer(jtSmtpPort.getText()).intValue();
        }
        catch (NumberFormatException nfe)
        {
            JOptionPane.showMessageDialog(this, nfe.getMessage());
            return false;
        }

        // save status properties
        props.discovery = jckDiscoveryEnable.isSelected();
        props.discoverKnownPrinters = jckKnownPrintersDiscoveryEnable.isSelected();
        props.discoverPrintNet = jckPrintnetDiscoveryEnable.isSelected();
        props.discoverRanges = jckPollDiscoveryEnable.isSelected();
        props.polling = jckMonitorEnable.isSelected();
        props.notification = jckNotificationEnable.isSelected();
        props.notificationEmail = jckEmailEnable.isSelected();
        props.notificationSyslog = jckSyslogEnable.isSelected();
        props.notificationLogfile = jckLogfileEnable.isSelected();
        props.printNetWaitSecs = printNetWait;
        // snmpPacingMsec is assigned on the StatMonProps class itself, not on this props object.
        StatMonProps.snmpPacingMsec = snmpPacing;
        props.emailport = smtpPort;
        props.emailServerAdd = jtSmtpServer.getText();
        props.emailSender = jtSmtpSender.getText();
        props.emailSubject = jtSmtpSubject.getText();

        // Known printers are written before the grids, so they are already replaced in props even
        // if a grid below throws.
        saveKnownPrinters();
        
        // save information from tables
        try
        {
            // Grids save in this order. When one throws, the grids before it have already replaced
            // their job Vectors and the grids after it keep their old jobs. The fields set above
            // stay changed in memory, although endEdit then skips props.save().
            pollTable.save();
            locatorSubnetsTable.save();
            locatorRangesTable.save();
            emailClientsTable.save();
            syslogClientsTable.save();
            logFileClientsTable.save();
        }
        catch (StatusJob.StatusJobException e)
        {
            // problemType selects the message. Values 1 to 4 report a bad IP, subnet, mask or
            // gateway value prefixed by problemStr, and 5 reports a missing second address without
            // problemStr. For type 2 with problemStr 10.1.1, msg is "10.1.1: " followed by the
            // invalidSubnetAddress text and then the invalidIP text.
            switch (e.problemType)
            {
            case 1:
                title = resources.getTitle("invalidIP");
                msg = e.problemStr + ": " + resources.getMessage("invalidIpAddress") + resources.getMessage("invalidIP");
                break;
            case 2:
                title = resources.getTitle("invalidIP");
                msg = e.problemStr + ": " + resources.getMessage("invalidSubnetAddress")
                        + resources.getMessage("invalidIP");
                break;
            case 3:
                title = resources.getTitle("invalidIP");
                msg = e.problemStr + ": " + resources.getMessage("invalidSubnetMask")
                        + resources.getMessage("invalidIP");
                break;
            case 4:
                title = resources.getTitle("invalidIP");
                msg = e.problemStr + ": " + resources.getMessage("invalidGatewayAddress")
                        + resources.getMessage("invalidIP");
                break;
           case 5:
               title = resources.getTitle("missingSecondIP");
               msg = resources.getMessage("missingSecondIP");
               break;
            }
            JOptionPane.showMessageDialog(this, msg, title, JOptionPane.ERROR_MESSAGE);
            success = false;
        }

        return success;
    }
    
    /**
     * Replaces the stored entries with the list contents, storing each entry as both key and
     * value; duplicate list entries collapse into one key.
     */
    void saveKnownPrinters()
    {
        this.props.knownPrinters.clear();
        for (int i = 0; i < this.knownPrintersModel.size(); i++)
        {
            String val = this.knownPrintersModel.elementAt(i);
            this.props.knownPrinters.put(val, val);
        }
    }

    /**
     * Loads props into every control, overwriting the placeholder text, and has each grid rebuild
     * its rows from its current job Vector.
     */
    void readStatMonProps()
    {
        jckDiscoveryEnable.setSelected(props.discovery);
        jckKnownPrintersDiscoveryEnable.setSelected(props.discoverKnownPrinters);
        jckPrintnetDiscoveryEnable.setSelected(props.discoverPrintNet);
        jckPollDiscoveryEnable.setSelected(props.discoverRanges);
        jckMonitorEnable.setSelected(props.polling);
        jckNotificationEnable.setSelected(props.notification);
        jckEmailEnable.setSelected(props.notificationEmail);
        jckSyslogEnable.setSelected(props.notificationSyslog);
        jckLogfileEnable.setSelected(props.notificationLogfile);

        jtPrintNetWait.setText(String.valueOf(props.printNetWaitSecs));
        jtSnmpPacing.setText(String.valueOf(StatMonProps.snmpPacingMsec));

        jtSmtpPort.setText(String.valueOf(props.emailport));
        jtSmtpServer.setText(props.emailServerAdd);
        jtSmtpSender.setText(props.emailSender);
        jtSmtpSubject.setText(props.emailSubject);

        this.readKnownPrinters();
        
        pollTable.read();
        locatorSubnetsTable.read();
        locatorRangesTable.read();
        emailClientsTable.read();
        syslogClientsTable.read();
        logFileClientsTable.read();
    }
    
    /**
     * Appends each key of props.knownPrinters to the model without clearing it first, so it relies
     * on the model being empty, as it is when init calls it once; entries appear in the order
     * keys() returns them.
     */
    void readKnownPrinters()
    {
        Enumeration e = this.props.knownPrinters.keys();
        while(e.hasMoreElements())
        {
            this.knownPrintersModel.addElement((String)e.nextElement());
        }
    }

    /**
     * Hides the viewer and the dialog, resets the daemon's warnedAboutNoPollJobs flag to false,
     * disposes, and drops the owner reference. It does not save, so Cancel and the window's close
     * control discard edits not yet applied.
     */
    void close_actionPerformed()
    {
        setVisible(false);
        if(logDialog!= null)
        {
            logDialog.setVisible(false);
            logDialog.dispose();
        }
        ProductFrame.snmpPollerDaemon.warnedAboutNoPollJobs = false;
        dispose();
        productFrame = null;
    }

    public void dispose()
    {
        super.dispose();
    }

    public void update(Observable o, Object arg)
    {
    }

    /**
     * Couples one JTable to one Vector of StatusJob objects in props. read() turns jobs into rows
     * through getValues, and save() turns rows back into new jobs through setValues. jobClass
     * supplies fresh prototypes for headers, column widths, per-column choices and default rows.
     */
    class SingleTable
    {
        /**
         * All four buttons are created for every grid, but build() lays out and wires only the
         * first buttonNumbers of them.
         */
        JButton[] buttons = { new JButton(resources.getLabel("add")), new JButton(resources.getLabel("remove")), new JButton(resources.getLabel("browse")),
          new JButton(resources.getLabel("clear"))
        };

        JTable table = null;

        int buttonNumbers = 2;

        Vector jobs;

        Class jobClass;
        
        /**
         * Set by updateColumnWidths; until it is set, the model's first getValueAt call triggers
         * that method.
         */
        boolean widthsUpdated = false;

        /**
         * jobClass must be assigned before the column model below is created, because that model's
         * field initializer calls newJobInstance.
         */
        public SingleTable(Vector jobs, Class jobClass, int buttonNumbers)
        {
            this.jobs = jobs;
            this.jobClass = jobClass;

            TableColumnModel StatusJobColumnModel = new DefaultTableColumnModel() {

                // Evaluated once when the column model is created; addColumn then uses the counter
                // to give column n the minimum width columnWidths[n].
                int[] columnWidths = newJobInstance().getColumnWidths();

                int column = 0;

                public void addColumn(TableColumn tc)
                {
                    tc.setMinWidth(columnWidths[column++]);
                    super.addColumn(tc);
                }
            };

            // Because an explicit column model is passed, JTable does not create columns from the
            // model by itself, so the next line adds one column per header. Later setDataVector
            // calls keep these columns and their widths.
            table = new JTable(new SingleTableModel(newJobInstance().getColumnNames()), StatusJobColumnModel);
            table.createDefaultColumnsFromModel();

            this.buttonNumbers = buttonNumbers;

            // add data
            read();

            // add cell editor
            addCellEditors();
        }

        /**
         * Creates a blank job by reflection and calls its init; if either step throws, the
         * exception is swallowed and null is returned, and callers use the result directly.
         */
        StatusJob newJobInstance()
        {
            StatusJob job = null;
            try
            {
                job = (StatusJob)jobClass.newInstance();
                job.init();
            }
            catch (Exception e)
            {
            }
            return job;
        }

        /**
         * AUTO_RESIZE_OFF keeps the minimum widths instead of squeezing the columns to fit, so the
         * scroll pane can scroll sideways. The pane spans buttonNumbers grid rows so the buttons
         * stack in column 1 beside it.
         */
        public JPanel build()
        {
            JPanel top = new JPanel(new GridBagLayout());

            table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
            JScrollPane pane = new JScrollPane(table);
            pane.setPreferredSize(new Dimension(400, 150));
            top.add(pane, new GridBagConstraints(0, 0, 1, buttonNumbers, 1.0, 1.0, GridBagConstraints.CENTER,
                    GridBagConstraints.BOTH, new Insets(5, 5, 0, 5), 0, 0));

            for (int i = 0; i < buttonNumbers; i++)
            {
                top.add(buttons[i], new GridBagConstraints(1, i, 1, 1, 0.0, 0.0, GridBagConstraints.NORTH,
                        GridBagConstraints.HORIZONTAL, new Insets(5, 0, 0, 5), 0, 0));
                addButton(buttons[i]);
            }

            return top;

        }

        /**
         * Expects getColumnChoices to hold at least one entry per column. A String[] entry gives a
         * combo-box editor limited to those values, and null gives a text editor that starts on a
         * single click. Each call replaces the editors on all columns.
         */
        void addCellEditors()
        {
            int width = table.getModel().getColumnCount();
            Vector choices = getColumnChoices();

            for (int i = 0; i < width; i++)
            {
                String[] strs = ((String[])choices.elementAt(i));
                if (strs != null)
                {
                    JComboBox jcb = new JComboBox(strs);
                    setColumnEditor(i, new DefaultCellEditor(jcb));
                }
                else
                {
                    DefaultCellEditor dce = new DefaultCellEditor(new JTextField());
                    setColumnEditor(i, dce);
                    dce.setClickCountToStart(1);
                }
            }
        }

        public void setColumnEditor(int column, DefaultCellEditor editor)
        {
            table.getColumnModel().getColumn(column).setCellEditor(editor);
        }

        /**
         * stopCellEditing commits the editor's current value into the model; when no edit is in
         * progress nothing happens.
         */
        public void endEdit()
        {
            if (table.getCellEditor() != null)
            {
                table.getCellEditor().stopCellEditing();
            }
        }

        /**
         * Appends a row holding the default values of a freshly created job.
         */
        public void add()
        {
            ((SingleTableModel)table.getModel()).addRow(getDefaultValues());
            addCellEditors();
        }

        public Vector getDefaultValues()
        {
            return newJobInstance().getValues();
        }

        /**
         * Each row is the getValues vector of the job at the same position, so row i describes
         * element i of jobs until the user adds or removes rows.
         */
        public void read()
        {
            Vector vector = new Vector();
            for (int i = 0; i < jobs.size(); i++)
            {
                vector.addElement(((StatusJob)jobs.elementAt(i)).getValues());
            }

            SingleTableModel model = (SingleTableModel)table.getModel();
            model.setDataVector(vector);

            addCellEditors();
        }

        /**
         * All rows are converted into new jobs before the stored Vector is touched, so a
         * StatusJobException from setValues leaves the old jobs in place. StatusJob.remove is then
         * given the old Vector, and the new jobs are appended to that same Vector object, which
         * props keeps referencing.
         */
        public void save() throws StatusJob.StatusJobException
        {
            // get all table data
            Vector data = ((SingleTableModel)table.getModel()).getDataVector();
            Vector tmpJobs = new Vector();
            // build a job from each row
            Vector row;
            StatusJob job;
            for (int i = 0; i < data.size(); i++)
            {
                row = (Vector)data.elementAt(i);
                job = newJobInstance();
                job.setValues(row);
                tmpJobs.addElement(job);
            }

            // remove old
            StatusJob.remove(jobs);

            // save new vector
            jobs.addAll(tmpJobs);
            // Only the temporary Vector is emptied; the job objects stay in jobs.
            tmpJobs.removeAllElements();

        }

        /**
         * The selections must be valid model row indices in ascending order, as getSelectedRows
         * supplies them.
         */
        public void remove(int[] selections)
        {

            SingleTableModel model = (SingleTableModel)table.getModel();

            for (int i = selections.length - 1; i >= 0; i--)
            {
                for (int k = 0; k < model.getColumnCount(); k++)
                    table.getCellEditor(i, k).cancelCellEditing();
            }

            // Rows are removed from the last selection back; for rows 0 and 2, row 2 goes first so
            // index 0 still points at the intended row.
            for (int i = selections.length - 1; i >= 0; i--)
            {
                model.removeRow(selections[i]);
            }

            // Minimum widths from a fresh job are applied again after the rows change.
            updateColumnWidths();

        }
        
        public int size()
        {
            SingleTableModel model = (SingleTableModel)table.getModel();
            return(model.getRowCount());
        }

        public int[] getSelectedRows()
        {
            return table.getSelectedRows();
        }
        
        public int getSelectedRow()
        {
            return table.getSelectedRow();
        }
        
        /**
         * The cast assumes the cell holds a String, as the file names in the log-file grid do.
         */
        public String getValueAt(int row, int column)
        {
            Object value = table.getValueAt(row, column);
            return((String)value);
        }
        
        /**
         * Sets each positive width from a fresh job as that column's minimum, leaving columns with
         * zero or negative entries unchanged; the widths array must not be longer than the column
         * count.
         */
        public void updateColumnWidths()
        {
            TableColumnModel tcm = table.getColumnModel();
            
            int[] columnWidths = newJobInstance().getColumnWidths();
            for (int i = 0; i < columnWidths.length; i++ )
            {
                if (columnWidths[i] > 0)
                  tcm.getColumn(i).setMinWidth(columnWidths[i]);
            }
            widthsUpdated = true;
        
        }

        
        public Vector getColumnChoices()
        {
            return newJobInstance().getColumnChoices();
        }
        
        public Vector getDefaultData()
        {
            return newJobInstance().getValues();
        }

        /**
         * Column names and count come only from headers, not from the data, so every row is shown
         * with exactly headers.length columns.
         */
        class SingleTableModel extends DefaultTableModel
        {
            String[] headers;

            public SingleTableModel(String[] headers)
            {
                this.headers = headers;
            }

            /**
             * The class is taken from row 0. On an empty table the superclass fails for row 0, the
             * overriding getValueAt catches this and returns an empty string, so the column class
             * becomes String.
             */
            public Class getColumnClass(int c)
            {
                return getValueAt(0, c).getClass();
            }
            
            /**
             * Catches failures from the superclass, such as an index outside the data, prints the
             * position and job class, and returns an empty string instead of throwing.
             */
            public Object getValueAt(int row, int column)
            {
                if (!widthsUpdated)
                {
                    updateColumnWidths();                    
                }
                try
                {
                    return(super.getValueAt(row, column));
                }
                catch (Exception e)
                {
                  System.out.println("Error: SingleTableModel getValueAt(" + row + "," + column + ") for " + jobClass);  
                }
                return(new String(""));
            }


            /**
             * Wraps headers into the column-name Vector so that read() only has to pass rows;
             * DefaultTableModel then sizes each row to getColumnCount.
             */
            public void setDataVector(Vector data)
            {
                Vector names = new Vector();
                for (int i = 0; i < headers.length; i++)
                {
                    names.addElement(headers[i]);
                }
                setDataVector(data, names);
            }

            public int getColumnCount()
            {
                return headers.length;
            }

            public String getColumnName(int c)
            {
                return headers[c];
            }
          }
    }

}
