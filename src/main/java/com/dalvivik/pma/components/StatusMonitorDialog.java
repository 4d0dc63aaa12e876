/*
 * A non-modal Swing dialog for editing the one discovery and alert settings object held by
 * ProductFrame.snmpTrapServer. It lays out nested tabs of checkboxes, text fields and
 * RecordTablePanel tables, and each table is bound to one Vector inside that settings object.
 * loadSettings copies the settings into the widgets. On ok or apply, pending cell edits are
 * committed, collectSettings copies every widget back into the settings, and settings.save writes
 * them. actionPerformed routes the dialog buttons by action command and routes the list and table
 * buttons by source identity. Closing disposes the dialog and any open log window, clears the trap
 * server's running flag and calls the product frame's disposeStatusProps.
 */
package com.dalvivik.pma.components;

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
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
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

import com.dalvivik.pma.hexview.BaseDialog;
import com.dalvivik.pma.hexview.ConfigSupport;
import com.dalvivik.pma.products.ProductFrame;
import com.dalvivik.pma.util.MessageBundle;

public class StatusMonitorDialog extends BaseDialog implements Observer {
  /**
   * Positions in RecordTablePanel.buttons, in the same add, remove, browse, clear order the
   * RecordTablePanel constructor builds the array; actionPerformed relies on this order to find
   * each panel's buttons.
   */
  public static int ADD_INDEX    = 0;
  public static int REMOVE_INDEX = 1;
  public static int BROWSE_INDEX = 2;
  public static int CLEAR_INDEX  = 3;

  /**
   * Static because RecordTablePanel reads it to label its buttons, so it must be loaded before any
   * panel is built. It is reassigned by every constructor, and if loading fails it keeps its
   * earlier value, which is null on a first failure.
   */
  static MessageBundle resources = null;
  ProductFrame product           = null;

  /**
   * Read once per dialog; every widget edits this shared object directly, so collectSettings
   * changes it in place for every other holder of the same reference.
   */
  DiscoverySettings settings    = ProductFrame.snmpTrapServer.discoverySettings;

  JCheckBox statusMonitoringCheckBox = null;
  JCheckBox printerDiscoveryCheckBox	= null;
  JCheckBox knownPrinterDiscoveryCheckBox = null;
  JCheckBox printNetDiscoveryCheckBox	= null;
  JCheckBox polledDiscoveryCheckBox = null;
  JCheckBox notificationCheckBox	= null;
  JCheckBox logFileCheckBox 		= null;
  JCheckBox emailCheckBox = null;
  JCheckBox syslogCheckBox = null;
 
  JButton clearAllButton		= null;
  JButton deleteButton		= null;

  JList		knownPrinterList 	= null;
  /**
   * Filled from the keys of settings.knownPrinters by loadKnownPrinters and written back by
   * storeKnownPrinters.
   */
  DefaultListModel knownPrinterModel 	= new DefaultListModel();

  JTextField smtpServerField		= null;
  JTextField smtpPortField		= null;
  JTextField smtpSubjectField		= null;
  JTextField smtpSenderField          = null;
  JTextField pacingField		= null;
  JTextField printNetWaitField	= null;

  JPanel tabPanel = null;

  RecordTablePanel pollingTable		= null;
  RecordTablePanel printNetTable		= null;
  RecordTablePanel polledTable		= null;
  RecordTablePanel emailTable			= null;
  RecordTablePanel syslogTable		= null;
  RecordTablePanel logTable			= null;

  /**
   * Shows the status monitor settings dialog.
   *
   * @param f the owning product frame
   */
  public StatusMonitorDialog(ProductFrame f) {

    // The three strings are the action commands that actionPerformed compares against for the
    // dialog's own buttons.
    super(null, new String[] {"ok", "cancel", "apply"});

    product = f;

    try {
      // A failure here is only printed, so the later resources.getString and getLabel calls run
      // against whatever value the static field already holds.
      resources = new MessageBundle('e', "com.dalvivik.pma.resources.Snmp");
    } catch (Exception e) {
      System.out.println("Exception in construct SnmpWalkFrame(),\n\n" + e.toString());
    }

    // handle window events by ourselves
    addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent ev) {
        closeWindow();
      }
    });

    // Resizing stays on while the content is built, packed and shown, and is turned off only after
    // the dialog is visible.
    setResizable(true);

    buildContent();

    setModal(false);

    setVisible(true);
    setResizable(false);
  }

  /**
   * The superclass was given a null owner, so the product frame is reported as owner whenever one
   * was passed in.
   */
  public Window getOwner() {

    return (product == null) ? super.getOwner() : product;
  }

  /**
   * Order matters: addTabs must create every widget before loadSettings touches them, and pack
   * comes last so sizes reflect the loaded text.
   */
  public void buildContent() {

    tabPanel = new JPanel();
    addTabs(tabPanel);

    addContent(tabPanel, BorderLayout.CENTER);

    setTitle(resources.getString("statusMonitor"));
    loadSettings();
    pack();
  }

  /**
   * Tabs appear in build order: discovery, then status polling, then alert delivery.
   */
  void addTabs(JPanel tabPanel) {

    JTabbedPane tabbedPane = new JTabbedPane();
    tabPanel.add(tabbedPane, BorderLayout.NORTH);

    buildDiscoveryTab(tabbedPane);
    buildPollingTab(tabbedPane);
    buildAlertTab(tabbedPane);
  }

  /* build tab pages */
  void buildPollingTab(JTabbedPane tabbedPane) {

    // Row 0 holds the enable checkbox and the pacing label and field; row 1 holds the polling
    // table, spanning all three columns and taking all spare space.
    JPanel panel = new JPanel(new GridBagLayout());
    tabbedPane.add(panel, resources.getLabel("statuspollingoptions"));

    statusMonitoringCheckBox = new JCheckBox(resources.getLabel("enablestatusmonitoring"));
    statusMonitoringCheckBox.setSelected(settings.statusMonitoring);

    panel.add(statusMonitoringCheckBox, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
            GridBagConstraints.NONE, new Insets(5, 5, 11, 5), 0, 0));

    // pacing
    JLabel jpacingLabel = new JLabel(resources.getLabel("snmppacing") + " :");

    panel.add(jpacingLabel, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.EAST,
            GridBagConstraints.NONE, new Insets(5, 5, 11, 11), 0, 0));

    // The "100" is a placeholder; loadSettings replaces it with settings.pacing before the dialog
    // is packed.
    pacingField = new JTextField("100", 10);

    panel.add(pacingField, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
            GridBagConstraints.NONE, new Insets(5, 0, 11, 5), 0, 0));

    // The throwaway PollRange instance only supplies the row class that the panel instantiates by
    // reflection. A count of 2 shows only the add and remove buttons.
    pollingTable = new RecordTablePanel(this, settings.pollingRanges, new PollRange().getClass(),
            2);

    panel.add(pollingTable.buildPanel(), new GridBagConstraints(0, 1, 3, 1, 1.0, 1.0,
            GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 5, 0), 0, 0));
  }

  /**
   * The discovery page holds its own inner tabbed pane with PrintNet, polled and known-printer
   * sub-tabs, and index 0 makes PrintNet the first one shown.
   */
  void buildDiscoveryTab(JTabbedPane tabbedPane) {

    JPanel panel = new JPanel(new GridBagLayout());
    tabbedPane.add(panel, resources.getLabel("discovery"));

    printerDiscoveryCheckBox = new JCheckBox(resources.getLabel("enableprinterdiscovery"));
    printerDiscoveryCheckBox.setSelected(settings.printerDiscovery);

    panel.add(printerDiscoveryCheckBox, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST,
            GridBagConstraints.NONE, new Insets(5, 5, 11, 5), 0, 0));

    JTabbedPane tabPane = new JTabbedPane();

    panel.add(tabPane, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.NORTH,
            GridBagConstraints.BOTH, new Insets(0, 5, 5, 5), 0, 0));

    buildPrintNetTab(tabPane);
    buildPolledTab(tabPane);
    buildKnownPrintersTab(tabPane);

    tabPane.setSelectedIndex(0);

  }

  /**
   * The list spans grid rows 1 and 2, so the clear-all and delete buttons stack beside it; both
   * report to this dialog's actionPerformed, which tells them apart by source.
   */
  void buildKnownPrintersTab(JTabbedPane tabbedPane) {

    JPanel panel = new JPanel(new GridBagLayout());
    tabbedPane.add(panel, resources.getLabel("knownprintersdiscovery"));

    knownPrinterDiscoveryCheckBox = new JCheckBox(resources.getLabel("enableknownprinterdiscovery"));
    knownPrinterDiscoveryCheckBox.setSelected(settings.knownPrinterDiscovery);

    panel.add(knownPrinterDiscoveryCheckBox, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST,
            GridBagConstraints.NONE, new Insets(5, 5, 11, 5), 0, 0));

    knownPrinterList = new JList(knownPrinterModel);

    panel.add(new JScrollPane(knownPrinterList), new GridBagConstraints(0, 1, 1, 2, 1.0, 1.0, GridBagConstraints.NORTH,
            GridBagConstraints.BOTH, new Insets(0, 5, 5, 5), 0, 0));

    clearAllButton = new JButton(resources.getLabel("clearAllPrinters"));
    clearAllButton.addActionListener(this);

    deleteButton = new JButton(resources.getLabel("deletePrinter"));
    deleteButton.addActionListener(this);

    panel.add(clearAllButton, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.NORTH,
            GridBagConstraints.HORIZONTAL, new Insets(0, 0, 5, 5), 0, 0));

    panel.add(deleteButton, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.NORTH,
            GridBagConstraints.HORIZONTAL, new Insets(0, 0, 5, 5), 0, 0));
  }

  void buildPrintNetTab(JTabbedPane tabbedPane) {

    JPanel panel = new JPanel(new GridBagLayout());
    tabbedPane.add(panel, resources.getLabel("printnetdiscovery"));

    printNetDiscoveryCheckBox = new JCheckBox(resources.getLabel("enableprintnetdiscovery"));
    printNetDiscoveryCheckBox.setSelected(settings.printNetDiscovery);

    panel.add(printNetDiscoveryCheckBox, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
            GridBagConstraints.NONE, new Insets(5, 5, 5, 11), 0, 0));

    JLabel jprintNetWaitLabel = new JLabel(resources.getLabel("printnetresponsewait") + " :");

    panel.add(jprintNetWaitLabel, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.EAST,
            GridBagConstraints.NONE, new Insets(5, 0, 5, 11), 0, 0));

    // Like the pacing field, this "10" is replaced by settings.printNetWait in loadSettings.
    printNetWaitField = new JTextField("10", 10);

    panel.add(printNetWaitField, new GridBagConstraints(2, 0, 1, 1, 1.0, 0.0, GridBagConstraints.EAST,
            GridBagConstraints.NONE, new Insets(5, 0, 5, 5), 0, 0));

    printNetTable = new RecordTablePanel(this, settings.printNetRanges,
            new DiscoveryRange().getClass(), 2);

    panel.add(printNetTable.buildPanel(), new GridBagConstraints(0, 2, 3, 1, 1.0, 1.0,
            GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(0, 0, 5, 0), 0, 0));
  }

  void buildPolledTab(JTabbedPane tabbedPane) {

    JPanel panel = new JPanel(new GridBagLayout());
    tabbedPane.add(panel, resources.getLabel("polleddiscovery"));

    polledDiscoveryCheckBox = new JCheckBox(resources.getLabel("enablepolleddiscovery"));
    polledDiscoveryCheckBox.setSelected(settings.polledDiscovery);

    panel.add(polledDiscoveryCheckBox, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0,
            GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));

    // Polled discovery uses IpRange rows with only the add and remove buttons.
    polledTable = new RecordTablePanel(this, settings.polledRanges, new IpRange().getClass(), 2);
    panel.add(polledTable.buildPanel(), new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0,
            GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 5, 0), 0, 0));
  }

  void noOp() {

  }

  /**
   * The alert page nests three sub-tabs, log file, email and syslog, under its own enable
   * checkbox.
   */
  void buildAlertTab(JTabbedPane tabbedPane) {

    JPanel panel = new JPanel(new GridBagLayout());
    tabbedPane.add(panel, resources.getLabel("alertdeliveryoptions"));

    notificationCheckBox = new JCheckBox(resources.getLabel("enablenotification"));
    notificationCheckBox.setSelected(settings.notification);

    panel.add(notificationCheckBox, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0,
            GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));

    JTabbedPane tabPane = new JTabbedPane();

    panel.add(tabPane, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER,
            GridBagConstraints.BOTH, new Insets(0, 0, 5, 0), 0, 0));

    buildLogTab(tabPane);
    buildEmailTab(tabPane);
    buildSyslogTab(tabPane);
  }

  void buildLogTab(JTabbedPane tabbedPane) {

    JPanel panel = new JPanel(new GridBagLayout());
    tabbedPane.add(panel, resources.getLabel("alertlog"));

    logFileCheckBox = new JCheckBox(resources.getLabel("enablelogfile"));
    logFileCheckBox.setSelected(settings.logFileEnabled);

    panel.add(logFileCheckBox, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0,
            GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));

    // The log table is the only one built with 4 buttons, which adds browse and clear to add and
    // remove; browse and clear act on the selected row's first column.
    logTable = new RecordTablePanel(this, settings.logRanges, new DatedLogWriter().getClass(), 4);
    panel.add(logTable.buildPanel(), new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0,
            GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 5, 0), 0, 0));
  }

  /**
   * Holds only the most recently opened log window; each showLogFile call overwrites it, and
   * closeWindow disposes just this one.
   */
  JFrame logFrame = null;

  /**
   * Opens a separate read-only frame showing one log file, using the named file's whole text read
   * by LogFile.readText.
   */
  void showLogFile(String fileSpec) {

    logFrame = new JFrame();
    logFrame.getContentPane().setLayout(new BorderLayout());
    JTextArea text = new JTextArea();
    text.setEditable(false);
    text.setBackground(Color.white);
    text.setForeground(Color.red);
    text.setFont(new Font("Courier", Font.PLAIN, 12));

    String homeDir = ProductFrame.ppmHome;
    // The directory comes from the LOGINFILE_DIR system property and falls back to
    // ProductFrame.ppmHome. Example: with the property unset, ppmHome "/opt/pma", fileSpec
    // "alerts.log" and a "/" separator, this builds "/opt/pma/alerts.log". Despite its name,
    // reportdir ends up holding the full file path.
    String reportdir = System.getProperty("LOGINFILE_DIR", homeDir);
    reportdir += System.getProperty("file.separator");
    reportdir += fileSpec;

    text.append(LogFile.readText(reportdir));
    JScrollPane scrollP = new JScrollPane(text);
    logFrame.getContentPane().add(scrollP, BorderLayout.CENTER);
    logFrame.setTitle(fileSpec);
    logFrame.pack();

    // Positions the log frame over this dialog before it is shown.
    ConfigSupport.centerWindow(this, logFrame);

    logFrame.setVisible(true);
    return;
  }

  void buildEmailTab(JTabbedPane tabbedPane) {

    JPanel panel = new JPanel(new GridBagLayout());
    tabbedPane.add(panel, resources.getLabel("emailalerts"));

    emailCheckBox = new JCheckBox(resources.getLabel("enableemail"));
    emailCheckBox.setSelected(settings.emailEnabled);

    panel.add(emailCheckBox, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
            GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));

    // The email text fields start from the current settings; the port is converted to text and is
    // parsed back to an Integer in collectSettings.
    smtpServerField = new JTextField(settings.smtpServer, 20);

    panel.add(new JLabel(resources.getLabel("smtpserver") + " :"), new GridBagConstraints(0, 1, 1,
            1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 5, 5, 5),
            0, 0));
    panel.add(smtpServerField, new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
            GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 5), 0, 0));

    smtpSubjectField = new JTextField(settings.smtpSubject, 20);
    panel
            .add(new JLabel(resources.getLabel("smtpsubject") + " :"), new GridBagConstraints(0, 2,
                    1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0,
                            5, 5, 5), 0, 0));
    panel.add(smtpSubjectField, new GridBagConstraints(1, 2, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
            GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 5), 0, 0));

    smtpSenderField = new JTextField(settings.smtpSender, 20);
    panel.add(new JLabel(resources.getLabel("smtpsender") + " :"), new GridBagConstraints(0, 3, 1, 1,
            0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 5, 5, 5), 0, 0));
    panel.add(smtpSenderField, new GridBagConstraints(1, 3, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
            GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 5), 0, 0));

    smtpPortField = new JTextField(String.valueOf(settings.smtpPort), 6);
    panel
            .add(new JLabel(resources.getLabel("smtpport") + " :"), new GridBagConstraints(0, 4, 1,
                    1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0,
                            5, 5, 5), 0, 0));
    panel.add(smtpPortField, new GridBagConstraints(1, 4, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
            GridBagConstraints.NONE, new Insets(0, 5, 5, 5), 0, 0));

    // Email recipients are EmailRow records managed with the add and remove buttons.
    emailTable = new RecordTablePanel(this, settings.emailRows, new EmailRow().getClass(), 2);

    panel.add(emailTable.buildPanel(), new GridBagConstraints(0, 5, 2, 1, 1.0, 1.0,
            GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 5, 0), 0, 0));
  }

  void buildSyslogTab(JTabbedPane tabbedPane) {

    JPanel panel = new JPanel(new GridBagLayout());
    tabbedPane.add(panel, resources.getLabel("syslog"));

    syslogCheckBox = new JCheckBox(resources.getLabel("enablesyslog"));
    syslogCheckBox.setSelected(settings.syslogEnabled);

    panel.add(syslogCheckBox, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
            GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));

    // The table is placed at grid row 5 with nothing in rows 1 to 4; GridBagLayout gives empty
    // rows no height, so it sits directly under the checkbox.
    syslogTable = new RecordTablePanel(this, settings.syslogRanges, new PollSink().getClass(), 2);
    panel.add(syslogTable.buildPanel(), new GridBagConstraints(0, 5, 2, 1, 1.0, 1.0,
            GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 5, 0), 0, 0));
  }

  /**
   * Called by RecordTablePanel.buildPanel for each button it shows, so table buttons are routed
   * into actionPerformed.
   */
  void listenTo(JButton button) {

    button.addActionListener(this);
  }

  /**
   * Dialog buttons are matched first by action command; the list and table buttons are then
   * matched by object identity. Every panel owns all four buttons even when it shows two, so each
   * index lookup is in range.
   */
  public void actionPerformed(ActionEvent ev) {

    Object s = ev.getSource();
    String command = ev.getActionCommand();

    // A bad number aborts the save with only a printed message. For ok, this also skips
    // closeWindow, so the dialog stays open for correction.
    if (command.equals("apply")) {
      try {
        saveSettings();
      } catch (NumberFormatException e) {
        System.out.println("Invalid number in settings: " + e);
      }
    } else if (command.equals("ok")) {
      try {
        saveSettings();
        closeWindow();
      } catch (NumberFormatException e) {
        System.out.println("Invalid number in settings: " + e);
      }
    } else if (command.equals("cancel")) {
      closeWindow();	
    } else if (s == clearAllButton) {
      knownPrinterModel.clear();	
    } else if (s == deleteButton) {
      // Indices are removed from the highest down so earlier removals don't shift the ones still
      // pending; for a selection of [1, 3], index 3 goes first, then 1.
      int indices[] = knownPrinterList.getSelectedIndices();

      for (int i = indices.length - 1; i >= 0; i--)
      knownPrinterModel.remove(indices[i]);

    } else if (s == pollingTable.buttons[ADD_INDEX]) {
      // Only the polling table ends an active cell edit before adding or removing; the other
      // tables go straight to the model.
      pollingTable.stopEditing();
      pollingTable.addRow2();	
    } else if (s == pollingTable.buttons[REMOVE_INDEX]) {
      pollingTable.stopEditing();
      pollingTable.removeRows(pollingTable.selectedRows());	
    } else if (s == printNetTable.buttons[ADD_INDEX]) {
      printNetTable.addRow2();	
    } else if (s == printNetTable.buttons[REMOVE_INDEX]) {
      printNetTable.removeRows(printNetTable.selectedRows());	
    } else if (s == polledTable.buttons[ADD_INDEX]) {
      polledTable.addRow2();	
    } else if (s == polledTable.buttons[REMOVE_INDEX]) {
      polledTable.removeRows(polledTable.selectedRows());	
    } else if (s == emailTable.buttons[ADD_INDEX]) {
      emailTable.addRow2();	
    } else if (s == emailTable.buttons[REMOVE_INDEX]) {
      emailTable.removeRows(emailTable.selectedRows());	
    } else if (s == syslogTable.buttons[ADD_INDEX]) {
      syslogTable.addRow2();	
    } else if (s == syslogTable.buttons[REMOVE_INDEX]) {
      syslogTable.removeRows(syslogTable.selectedRows());	
    } else if (s == logTable.buttons[ADD_INDEX]) {
      logTable.addRow2();	
    } else if (s == logTable.buttons[REMOVE_INDEX]) {
      logTable.removeRows(logTable.selectedRows());	
    } else if (s == logTable.buttons[BROWSE_INDEX]) {
      int rownum = logTable.selectedRow();
      // Column 0 of the selected log row supplies the file name; showLogFile prefixes the log
      // directory to it.
      String fileSpec = logTable.valueAt(rownum, 0);
      showLogFile(fileSpec);
    } else if (s == logTable.buttons[CLEAR_INDEX]) {

      int rownum = logTable.selectedRow();
      String fileSpec = logTable.valueAt(rownum, 0);

      // The bare name from the table is passed straight to LogFile here, with no directory
      // prefixed as in showLogFile. A failure to clear is only printed, and a thrown IOException
      // skips close.
      LogFile logFile = new LogFile(fileSpec);
      try {
        logFile.clear();
        logFile.close();
      } catch (java.io.IOException e) {
        System.out.println("LogFile clear error: " + e);
      }
    }
  }

  /**
   * NumberFormatException from collectSettings is not caught here and reaches actionPerformed. An
   * IOException from save is only printed, and the in-memory settings stay changed.
   */
  private void saveSettings() {

    // stopEditing CellEditors since a single cell may still be selected
    pollingTable.stopEditing();
    // A cell still being edited keeps its text in the editor, not the model, so without these
    // calls saveRows would miss that value.
    printNetTable.stopEditing();
    polledTable.stopEditing();
    emailTable.stopEditing();
    syslogTable.stopEditing();
    logTable.stopEditing();

    collectSettings();

    try {
      settings.save();
    } catch (IOException ex) {
      System.out.println("Can not save Information" + ex);
    }

  }

  /**
   * Copies every widget into the shared settings, then rebuilds the known-printer map and each
   * table's record Vector from the current table contents.
   */
  void collectSettings() {

    // Non-numeric text throws NumberFormatException here, before any setting is changed, and save
    // is not reached.
    Integer printNetWait = new Integer(printNetWaitField.getText());
    // An empty field also fails to parse here, so a cleared pacing or port field blocks the whole
    // save.
    Integer pacing = new Integer(pacingField.getText());
    Integer smtpPort = new Integer(smtpPortField.getText());

    settings.printerDiscovery = printerDiscoveryCheckBox.isSelected();
    settings.knownPrinterDiscovery = knownPrinterDiscoveryCheckBox.isSelected();
    settings.printNetDiscovery = printNetDiscoveryCheckBox.isSelected();
    settings.polledDiscovery = polledDiscoveryCheckBox.isSelected();
    settings.statusMonitoring = statusMonitoringCheckBox.isSelected();
    settings.notification = notificationCheckBox.isSelected();
    settings.emailEnabled = emailCheckBox.isSelected();
    settings.syslogEnabled = syslogCheckBox.isSelected();
    settings.logFileEnabled = logFileCheckBox.isSelected();

    settings.printNetWait  = printNetWait;
    settings.pacing = pacing;
    settings.smtpPort = smtpPort;
    settings.smtpServer = smtpServerField.getText();
    settings.smtpSender = smtpSenderField.getText();
    settings.smtpSubject = smtpSubjectField.getText();

    storeKnownPrinters();

    pollingTable.saveRows();
    printNetTable.saveRows();
    polledTable.saveRows();
    emailTable.saveRows();
    syslogTable.saveRows();
    logTable.saveRows();
  }

  /**
   * Each printer string is stored as both key and value, so duplicate list entries collapse to one
   * map entry. Every list element must be a String or the cast fails.
   */
  void storeKnownPrinters() {

    String printer;
    settings.knownPrinters.clear();
    for (int i = 0; i < knownPrinterModel.size(); i++) {
      printer = (String)knownPrinterModel.elementAt(i);
      settings.knownPrinters.put(printer, printer);
    }
  }

  /**
   * Mirrors collectSettings field by field; a new setting has to be added to both methods to
   * round-trip.
   */
  void loadSettings() {

    printerDiscoveryCheckBox.setSelected(settings.printerDiscovery);
    knownPrinterDiscoveryCheckBox.setSelected(settings.knownPrinterDiscovery);
    printNetDiscoveryCheckBox.setSelected(settings.printNetDiscovery);
    polledDiscoveryCheckBox.setSelected(settings.polledDiscovery);
    statusMonitoringCheckBox.setSelected(settings.statusMonitoring);
    notificationCheckBox.setSelected(settings.notification);
    emailCheckBox.setSelected(settings.emailEnabled);
    syslogCheckBox.setSelected(settings.syslogEnabled);
    logFileCheckBox.setSelected(settings.logFileEnabled);

    printNetWaitField.setText(String.valueOf(settings.printNetWait));
    pacingField.setText(String.valueOf(settings.pacing));
    smtpPortField.setText(String.valueOf(settings.smtpPort));
    smtpServerField.setText(settings.smtpServer);
    smtpSenderField.setText(settings.smtpSender);
    smtpSubjectField.setText(settings.smtpSubject);

    loadKnownPrinters();

    pollingTable.loadRows();
    printNetTable.loadRows();
    polledTable.loadRows();
    emailTable.loadRows();
    syslogTable.loadRows();
    logTable.loadRows();
  }

  /**
   * Appends without clearing the model. This is correct only because each dialog starts with a new
   * empty model and calls this once. Entries follow the map's key enumeration order, not the order
   * they were saved in.
   */
  void loadKnownPrinters() {

    for (Enumeration e = settings.knownPrinters.keys(); e.hasMoreElements();)
      knownPrinterModel.addElement(e.nextElement());

  }
	
  /**
   * Shared by ok, cancel and window close. The dialog is hidden first, then any log window is
   * disposed, the trap server's running flag is cleared and the product frame releases its
   * reference through disposeStatusProps.
   */
  void closeWindow() {

    setVisible(false);

    if (logFrame != null) {
      logFrame.setVisible(false);
      logFrame.dispose();
    }

    ProductFrame.snmpTrapServer.running = false;
    dispose();
    product.disposeStatusProps();

  }

  public void dispose() {

    super.dispose();
  }

  public void update(Observable o, Object arg) {
  }

  /**
   * Binds one Vector of TableRow records from the settings to an editable JTable. The row class is
   * instantiated by reflection to supply column names, widths, editor choices and default values.
   * Row data moves between that Vector and the table model only in loadRows and saveRows, and
   * saveRows refills the same Vector object the settings hold.
   */
  static class RecordTablePanel {

    /**
     * Always four buttons; buttonCount decides how many buildPanel shows and registers, so the
     * rest never fire.
     */
    JButton[] buttons;
    JTable    table;
    int         buttonCount;
    Vector rows;
    Class       rowClass;

    /**
     * Set by applyColumnWidths; SingleTableModel.getValueAt checks it so that widths are applied
     * lazily on the first cell read.
     */
    boolean columnsSized;

    StatusMonitorDialog dialog;

    public RecordTablePanel( StatusMonitorDialog dialog, Vector rows,
              Class rowClass, int buttonCount) {

      this.dialog = dialog;
      buttons = new JButton[]{
        new JButton(StatusMonitorDialog.resources.getLabel("add")),
        new JButton(StatusMonitorDialog.resources.getLabel("remove")),
        new JButton(StatusMonitorDialog.resources.getLabel("browse")),
        new JButton(StatusMonitorDialog.resources.getLabel("clear"))
      };
      table = null;
      // Temporary; the caller's count replaces it once the table is built.
      this.buttonCount = 2;
      columnsSized = false;

      this.rows        = rows;
      // rowClass must be set before the table is created, because both the model's column names
      // and the column model's width array come from newRow.
      this.rowClass    = rowClass;

      // Because a column model is passed in, JTable does not create columns by itself, so
      // setDataVector's structure changes leave these columns in place. Each addColumn takes the
      // next width in order, so width i goes to column i as long as the row class returns at least
      // as many widths as names.
      table = new JTable( new SingleTableModel(this,newRow().columnNames()),
                                  new DefaultTableColumnModel() {
          int[] columnWidths = newRow().columnWidths();
          int nextColumn     = 0;
                              
          public void addColumn(TableColumn column) {
          // we need to set pixel widths; setMinWidth is used for that

            column.setMinWidth(columnWidths[nextColumn++]);
            super.addColumn(column);
          }
                              
        });

      // Needed because the supplied column model starts empty; this adds one column per model
      // column, which consumes the width array once.
      table.createDefaultColumnsFromModel();

      this.buttonCount = buttonCount;
      loadRows();

      setupEditors();
    }

    /**
     * Requires rowClass to have an accessible no-argument constructor. Any failure in creation or
     * init is swallowed and null is returned, and every caller dereferences the result directly.
     */
    TableRow newRow() {

      TableRow r = null;
      try {
        r = (TableRow)rowClass.newInstance();
        r.init();
      } catch (Exception e) {
      }

      return r;
    }

    /**
     * The scroll pane spans buttonCount grid rows so the shown buttons stack to its right.
     * AUTO_RESIZE_OFF keeps the per-column minimum widths and lets the table scroll sideways in
     * the 400 by 150 view.
     */
    public JPanel buildPanel() {

      JPanel panel = new JPanel(new GridBagLayout());

      table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);

      JScrollPane scrollP = new JScrollPane(table);
      scrollP.setPreferredSize(new Dimension(400, 150));

      panel.add(scrollP, new GridBagConstraints(0, 0, 1, buttonCount, 1.0, 1.0,
                GridBagConstraints.CENTER,  GridBagConstraints.BOTH, new Insets(5, 5, 0, 5), 0, 0));

      for (int ndx = 0; ndx < buttonCount; ndx++) {
        panel.add(buttons[ndx], new GridBagConstraints(1, ndx, 1, 1, 0.0, 0.0,
                GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 0, 5),
                0, 0));

        dialog.listenTo(buttons[ndx]);
      }

      return (panel);
    }

    /**
     * Installs one editor per model column: a non-null String array from the row class becomes
     * combo-box choices, and null gives a text editor that starts on one click. The spec Vector
     * needs at least as many entries as there are columns.
     */
    void setupEditors() {

      int cols = table.getModel().getColumnCount();

      DefaultCellEditor defaultCellEditor;

      Vector editorSpecs = editorSpecs();
      String[] editorSpec;
      
      for (int columnNdx = 0; columnNdx < cols; columnNdx++) {
        editorSpec = (String[])editorSpecs.elementAt(columnNdx);
        if (editorSpec != null) {
          JComboBox cb = new JComboBox(editorSpec);
          setCellEditor2(columnNdx, new DefaultCellEditor(cb));
        } else {
          defaultCellEditor = new DefaultCellEditor(new JTextField());
          setCellEditor2(columnNdx, defaultCellEditor);
          defaultCellEditor.setClickCountToStart(1); // default is 2
        }
      }
    }

    public void setCellEditor2(int column, DefaultCellEditor editor) {

      table.getColumnModel().getColumn(column).setCellEditor(editor);
    }

    public void stopEditing() {

      if (table.getCellEditor() != null)
        table.getCellEditor().stopCellEditing();

    }

    /**
     * Appends the default values of a new record and then reinstalls the editors for every column.
     */
    public void addRow2() {

      ((SingleTableModel)table.getModel()).addRow(newRowData());
      setupEditors();
    }

    public Vector newRowData() {

      return newRow().getValues();
    }

    /**
     * Converts each TableRow in the settings Vector to its value Vector and replaces the whole
     * model data with them, so earlier unsaved table edits are discarded.
     */
    public void loadRows() {

        Vector tableRows = new Vector();
        for (int ndx = 0; ndx < rows.size(); ndx++ )
          tableRows.addElement( ((TableRow)rows.elementAt(ndx)).getValues() );

        ((SingleTableModel)table.getModel()).setRows(tableRows);

        setupEditors();
      }

    /**
     * Empties the shared Vector and refills it with one new record per table row, each built from
     * that row's value Vector; the settings see the result because the Vector is the same object.
     */
    public void saveRows() {

      Vector tableRows = ((SingleTableModel)table.getModel()).getDataVector();
      TableRow.clearRows(rows);

      for (int ndx = 0; ndx < tableRows.size(); ndx++ ) {
        Vector rowValues = (Vector)tableRows.elementAt(ndx);

        TableRow tableRow = newRow();
        tableRow.setValues(rowValues);
        rows.addElement(tableRow);
      }
    }

    /**
     * Editors are cancelled first so that no pending edit survives the removal. Rows are then
     * removed from the highest selected index down; for [0, 2, 5], that is 5, 2, then 0.
     */
    public void removeRows(int[] rowSelections) {

      SingleTableModel model = (SingleTableModel)table.getModel();

      for (int row = rowSelections.length - 1; row >= 0; row--)
        for (int col = 0; col < model.getColumnCount(); col++)
          table.getCellEditor(row,col).cancelCellEditing();

      for (int row = rowSelections.length - 1; row >= 0; row--)
        model.removeRow(rowSelections[row]);

      applyColumnWidths();
    }

    public int rowCount() {

      return ((SingleTableModel)table.getModel()).getRowCount();
    }

    public int[] selectedRows() {

      return (table.getSelectedRows());
    }

    public int selectedRow() {

      return (table.getSelectedRow());
    }

    public String valueAt(int row, int col) {

      return (String)table.getValueAt(row,col);
    }

    /**
     * Only positive widths are applied; a zero or negative entry leaves that column's minimum
     * width unchanged.
     */
    public void applyColumnWidths() {

      TableColumnModel columnModel = table.getColumnModel();
      int[] columnWidths = newRow().columnWidths();

      for (int ndx = 0; ndx < columnWidths.length; ndx++)
        if (columnWidths[ndx] > 0)
          columnModel.getColumn(ndx).setMinWidth(columnWidths[ndx]);

      columnsSized = true;
    }

    public Vector editorSpecs() {

      return newRow().getEditorSpecs();

    }

    public Vector columnDefaults() {

      return newRow().getValues();
    }

    /**
     * A DefaultTableModel whose column names come from a fixed array, separate from the data
     * vector; getColumnCount reports the array length whatever the data holds.
     */
    static class SingleTableModel extends DefaultTableModel {

      String[] columnNames;
      RecordTablePanel carrier;

      public SingleTableModel(RecordTablePanel carrier, String[] columnNames) {
        this.carrier = carrier;
        this.columnNames = columnNames;
      }

      /**
       * The class is taken from row 0. On an empty table the read fails inside getValueAt, which
       * returns "", so every column then reports String.
       */
      public Class getColumnClass(int colNdx) {

        return (getValueAt(0, colNdx).getClass());
      }

      /**
       * The first cell read applies column widths. An out-of-range row or column is logged with
       * the row class and turns into an empty string instead of an exception.
       */
      public Object getValueAt(int row, int column) {

        if (carrier.columnsSized == false) {
          carrier.applyColumnWidths();
        }
        try {
          return (super.getValueAt(row, column));
        } catch (Exception e) {
          System.out.println("Error: SingleTableModel getValueAt(" + row + "," + column + ") for " +
                             carrier.rowClass);
          return (new String(""));
        }
      }

      /**
       * setDataVector takes the column identifiers as a Vector, so the name array is copied into
       * one; the rows argument replaces all existing data.
       */
      public void setRows(Vector rows) {

        Vector columnNames = new Vector();
        for (int ndx = 0; ndx < this.columnNames.length; ndx++)
          columnNames.addElement(this.columnNames[ndx]);
        setDataVector(rows,columnNames);
      }

      public int getColumnCount() {

        return (columnNames.length);
      }

      public String getColumnName(int nameNo) {

        return (columnNames[nameNo]);
      }
    }
  }
}
