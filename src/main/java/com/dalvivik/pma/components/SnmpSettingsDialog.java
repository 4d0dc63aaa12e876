/*
 * Presents a modal, tabbed editor for the status monitor settings: discovery options, status
 * polling, and alert delivery by log file, e-mail and syslog. The constructor loads a
 * StatusMonitorConfig and the resource bundle. populate then builds every tab, creating one
 * EditableTablePanel for each row list held in the settings, copies the settings into the widgets
 * and shows the dialog. EditableTablePanel wraps a JTable whose rows are the getValues vectors of
 * StatusJob entries, and whose columns, widths and editors come from a freshly made entry of the
 * table's class. Apply and OK parse the number fields, copy the widgets back into the settings,
 * rebuild each row list through commitRows and save; every button event arrives through
 * actionPerformed.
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

import com.dalvivik.pma.ui.BaseDialog;
import com.dalvivik.pma.ui.DialogPlacer;
import com.dalvivik.pma.products.ProductFrame;
import com.dalvivik.pma.util.ResourceUiFactory;

/**
 * Dialog showing SNMP Settings Information
 */

public class SnmpSettingsDialog extends BaseDialog implements Observer
{

  /**
   * Indices into EditableTablePanel.buttons; actionPerformed compares the event source with the
   * button at each index. Tables built with a button count of 2 show only add and remove, while
   * the log file table, built with 4, also shows browse and clear.
   */
  public static int addButtonIndex = 0;
  public static int removeButtonIndex = 1;
  public static int browseButtonIndex = 2;
  public static int clearButtonIndex = 3;

  /**
   * Shared by every instance and replaced each time a dialog is constructed. The nested table
   * panels read it in their button initializers, so it must be set before populate builds any
   * table.
   */
  static ResourceUiFactory resources = null;
  /**
   * Owner returned by getOwner; closeWindow sets it back to null.
   */
  ProductFrame product = null;
  /**
   * The status monitor settings (status.pro), loaded at construction. Every edit in this dialog
   * writes into that same object.
   */
  StatusMonitorConfig settings = new StatusMonitorConfig();

  // option check boxes
  JCheckBox statusMonitoringCheck = null;
  JCheckBox printerDiscoveryCheck = null;
  JCheckBox knownPrinterDiscoveryCheck = null;
  JCheckBox printNetDiscoveryCheck = null;
  JCheckBox polledDiscoveryCheck = null;
  JCheckBox notificationCheck = null;
  JCheckBox logFileCheck = null;
  JCheckBox emailCheck = null;
  JCheckBox syslogCheck = null;

  JButton clearAllButton = null;
  JButton deletePrinterButton = null;
  JList printerList = null;
  /**
   * Holds the known printer names shown in printerList; loadPrinterList fills it from
   * settings.knownPrinters and storePrinterList writes it back there.
   */
  DefaultListModel printerListModel = new DefaultListModel();

  JTextField smtpServerField = null;
  JTextField smtpPortField = null;
  JTextField smtpSubjectField = null;
  JTextField smtpSenderField = null;
  JTextField pollIntervalField = null;
  JTextField responseWaitField = null;
  JPanel contentPanel = null;
  /**
   * Most recent log viewer opened by showLogFile; closeWindow hides and disposes it together with
   * this dialog.
   */
  JDialog logDialog = null;

  // table handlers
  EditableTablePanel statusPollingTable = null;
  EditableTablePanel printNetTable = null;
  EditableTablePanel polledTable = null;
  EditableTablePanel emailRecipientsTable = null;
  EditableTablePanel syslogTable = null;
  EditableTablePanel logFileTable = null;

  /**
   * Class Constructor.
   */
  public SnmpSettingsDialog(ProductFrame product)
  {
    // actionPerformed matches these same three strings as action commands before it checks any
    // other button.
    super(product, new String[] {"ok", "cancel", "apply"});
    this.product = product;
    // Settings are loaded before any tab is built, because each builder reads the flags and row
    // vectors held in this object.
    settings.load();

    // A failure here is only printed. resources then keeps whatever value it held before, which is
    // null if no dialog was constructed earlier.
    try {
      resources = new ResourceUiFactory('e',
          "com.dalvivik.pma.resources.Snmp");
    }
    catch (Exception e) {
      System.out.println("Resource file Snmp.properties was not found,\n\n"
          + e.toString());
    }

    // Set what happens when closing the dialog box without selections being
    // made.
    this.addWindowListener(new WindowAdapter()
    {
      @Override
      public void windowClosing(WindowEvent e) {
        // Closing through the window frame goes through closeWindow just as cancel does, so
        // nothing is applied or saved.
        closeWindow();
      }
    });

  }

  @Override
  public Window getOwner()
  {
    // Once closeWindow has cleared product, the owner falls back to the one known to the base
    // class.
    if (product == null) {
      return super.getOwner();
    }
    else {
      return (Window) product;
    }
  }

  /**
   * This is the main part of the dialog where the widgets are placed.
   */
  @Override
  public void populate()
  {
    contentPanel = new JPanel();
    this.setResizable(true);
    // The widgets, including every table panel, exist only after this call, so
    // loadFieldsFromSettings must follow it.
    buildContent(contentPanel);
    addToCenter(contentPanel, BorderLayout.CENTER);

    setTitle(resources.getTitle("statusMonitor"));
    // Overwrites the initial text set in the builders, such as the 100 in the pacing field, with
    // the loaded values.
    loadFieldsFromSettings();

    this.pack();
    this.setModal(true);
    // Because the dialog is modal, this call blocks until the dialog is hidden, so the following
    // line runs only after it closes.
    this.setVisible(true);
    this.setResizable(false);
  }

  void buildContent(JPanel p) {

    JTabbedPane tabs = new JTabbedPane();
    p.add(tabs, BorderLayout.NORTH);

    // Tabs appear in this order: discovery, status polling, alert delivery.
    buildDiscoveryTab(tabs);
    buildStatusPollingTab(tabs);
    buildAlertTab(tabs);

  }

  // PRINTER POLLING TAB
  void buildStatusPollingTab(JTabbedPane tabs) {
    JPanel tab = new JPanel(new GridBagLayout());
    tabs.add(tab, resources.getLabel("statuspollingoptions"));

    statusMonitoringCheck = new JCheckBox(resources
        .getLabel("enablestatusmonitoring"));
    // loadFieldsFromSettings sets this again from settings, and the same holds for every check box
    // and text field built in these methods.
    statusMonitoringCheck.setSelected(settings.polling);
    tab.add(statusMonitoringCheck, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0,
        GridBagConstraints.WEST, GridBagConstraints.NONE,
        new Insets(5, 5, 11, 5), 0, 0));

    tab.add(new JLabel(resources
        .getLabel("snmppacing") + " :"), new GridBagConstraints(1, 0, 1, 1,
        1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE,
        new Insets(5, 5, 11, 11), 0, 0));
    // The initial text is replaced with settings.snmpPacingMs by loadFieldsFromSettings, and
    // validateAndStore parses the field back into that setting.
    pollIntervalField = new JTextField("100", 10);
    tab.add(pollIntervalField, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0,
        GridBagConstraints.WEST, GridBagConstraints.NONE,
        new Insets(5, 0, 11, 5), 0, 0));

    // The class is only ever instantiated by reflection in newEntry, so it must have a public
    // no-argument constructor and be a StatusJob.
    statusPollingTable = new EditableTablePanel(settings.pollingJobs,
        (new PollEntry()).getClass(), 2);
    // The table spans all three grid columns below the check box and takes all extra space through
    // weights of 1.0 and fill BOTH.
    tab.add(statusPollingTable.buildPanel(), new GridBagConstraints(0, 1, 3, 1,
        1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(
            0, 0, 5, 0), 0, 0));
  }

  // DISCOVERY TAB
  void buildDiscoveryTab(JTabbedPane tabs) {
    JPanel tab = new JPanel(new GridBagLayout());
    tabs.add(tab, resources.getLabel("discovery"));

    printerDiscoveryCheck = new JCheckBox(resources
        .getLabel("enableprinterdiscovery"));
    printerDiscoveryCheck.setSelected(settings.discovery);
    tab.add(printerDiscoveryCheck, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0,
        GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
        new Insets(5, 5, 11, 5), 0, 0));

    // A nested tabbed pane holds the three discovery methods beneath the master discovery check
    // box.
    JTabbedPane discoveryTabs = new JTabbedPane();
    tab.add(discoveryTabs, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0,
        GridBagConstraints.NORTH, GridBagConstraints.BOTH, new Insets(0, 5, 5,
            5), 0, 0));

    buildPrintNetTab(discoveryTabs);
    buildPolledDiscoveryTab(discoveryTabs);
    buildKnownPrintersTab(discoveryTabs);

    // Selects the first nested tab, which is the PrintNet tab added first above.
    discoveryTabs.setSelectedIndex(0);

  }

  void buildKnownPrintersTab(JTabbedPane tabs) {
    JPanel tab = new JPanel(new GridBagLayout());
    tabs.add(tab, resources.getLabel("knownprintersdiscovery"));

    knownPrinterDiscoveryCheck = new JCheckBox(resources
        .getLabel("enableknownprinterdiscovery"));
    knownPrinterDiscoveryCheck.setSelected(settings.discoverKnownPrinters);
    tab.add(knownPrinterDiscoveryCheck, new GridBagConstraints(0, 0, 1, 1, 1.0,
        0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(5, 5,
            11, 5), 0, 0));

    // Starts empty; loadFieldsFromSettings fills it later through loadPrinterList.
    printerList = new JList(printerListModel);
    JScrollPane scrollList = new JScrollPane(printerList);
    tab.add(scrollList, new GridBagConstraints(0, 1, 1, 2, 1.0, 1.0,
        GridBagConstraints.NORTH, GridBagConstraints.BOTH,
        new Insets(0, 5, 5, 5), 0, 0));
    clearAllButton = new JButton(resources.getLabel("clearAllPrinters"));
    // Both buttons report to actionPerformed, which tells them apart by comparing the event
    // source.
    clearAllButton.addActionListener(this);
    deletePrinterButton = new JButton(resources.getLabel("deletePrinter"));
    deletePrinterButton.addActionListener(this);
    tab.add(clearAllButton, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0,
        GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL, new Insets(0,
            0, 5, 5), 0, 0));
    tab.add(deletePrinterButton, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0,
        GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL, new Insets(0,
            0, 5, 5), 0, 0));
  }

  void buildPrintNetTab(JTabbedPane tabs) {
    JPanel tab = new JPanel(new GridBagLayout());
    tabs.add(tab, resources.getLabel("printnetdiscovery"));

    printNetDiscoveryCheck = new JCheckBox(resources
        .getLabel("enableprintnetdiscovery"));
    printNetDiscoveryCheck.setSelected(settings.discoverPrintnet);
    tab.add(printNetDiscoveryCheck, new GridBagConstraints(0, 0, 1, 1, 0.0,
        0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5,
            5, 11), 0, 0));

    tab.add(new JLabel(resources.getLabel("printnetresponsewait") + " :"),
        new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.EAST,
            GridBagConstraints.NONE, new Insets(5, 0, 5, 11), 0, 0));
    // The initial text is replaced with settings.responseWait when the fields are loaded, and that
    // setting is also where apply stores the parsed value.
    responseWaitField = new JTextField("10", 10);
    tab.add(responseWaitField, new GridBagConstraints(2, 0, 1, 1, 1.0, 0.0,
        GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 0, 5, 5),
        0, 0));

    // Edits settings.printnetJobs in place: the panel keeps this same Vector, and commitRows
    // refills it.
    printNetTable = new EditableTablePanel(settings.printnetJobs,
        (new NetworkOptions()).getClass(), 2);
    tab.add(printNetTable.buildPanel(), new GridBagConstraints(0, 2, 3, 1, 1.0,
        1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(0, 0,
            5, 0), 0, 0));

  }

  void buildPolledDiscoveryTab(JTabbedPane tabs) {
    JPanel tab = new JPanel(new GridBagLayout());
    tabs.add(tab, resources.getLabel("polleddiscovery"));

    polledDiscoveryCheck = new JCheckBox(resources
        .getLabel("enablepolleddiscovery"));
    polledDiscoveryCheck.setSelected(settings.discoverPolling);
    tab.add(polledDiscoveryCheck, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0,
        GridBagConstraints.WEST, GridBagConstraints.NONE,
        new Insets(5, 5, 5, 5), 0, 0));

    // setValues on an entry may throw a StatusJobException during commitRows, which
    // validateAndStore turns into an error message.
    polledTable = new EditableTablePanel(settings.polledRanges,
        (new PolledIpRange()).getClass(), 2);
    tab.add(polledTable.buildPanel(), new GridBagConstraints(0, 1, 1, 1, 1.0,
        1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0,
            0, 5, 0), 0, 0));
  }

  // ALERT OPTIONS TAB
  void initAlertOptions() {
  }

  void buildAlertTab(JTabbedPane tabs) {
    JPanel tab = new JPanel(new GridBagLayout());
    tabs.add(tab, resources.getLabel("alertdeliveryoptions"));

    notificationCheck = new JCheckBox(resources.getLabel("enablenotification"));
    notificationCheck.setSelected(settings.notification);
    tab.add(notificationCheck, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0,
        GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5),
        0, 0));

    JTabbedPane alertTabs = new JTabbedPane();
    tab.add(alertTabs, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0,
        GridBagConstraints.CENTER, GridBagConstraints.BOTH,
        new Insets(0, 0, 5, 0), 0, 0));

    buildAlertLogTab(alertTabs);
    buildEmailTab(alertTabs);
    buildSyslogTab(alertTabs);
  }

  void buildAlertLogTab(JTabbedPane tabs) {
    JPanel tab = new JPanel(new GridBagLayout());
    tabs.add(tab, resources.getLabel("alertlog"));

    logFileCheck = new JCheckBox(resources.getLabel("enablelogfile"));
    logFileCheck.setSelected(settings.notificationLogfile);
    tab.add(logFileCheck, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0,
        GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5),
        0, 0));

    // The log file table is the only one built with four buttons, so browse and clear appear
    // beside add and remove.
    logFileTable = new EditableTablePanel(settings.logfileRecipients,
        (new LogFileRecord()).getClass(), 4);
    tab.add(logFileTable.buildPanel(), new GridBagConstraints(0, 1, 1, 1, 1.0,
        1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0,
            0, 5, 0), 0, 0));
  }

  void showLogFile(String fileName) {
    // Owned by this dialog and disposed when closed. The field keeps only the latest viewer, so
    // that closeWindow can close it.
    logDialog = new JDialog(this);
    logDialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
    logDialog.getContentPane().setLayout(new BorderLayout());
    JTextArea textArea = new JTextArea();
    textArea.setEditable(false);
    textArea.setBackground(Color.white);
    textArea.setForeground(Color.red);
    textArea.setFont(new Font("Dialog", Font.PLAIN, 12));

    String defaultDir = ProductFrame.ppmHome;
    // The LOGINFILE_DIR system property overrides the product home directory as the folder that
    // holds log files.
    String homedir = System.getProperty("LOGINFILE_DIR", defaultDir);

    // For example, a directory of logs and a file name of a.log give logs/a.log where the
    // separator is a slash; fileName comes from column 0 of the selected log file row.
    String absPath = homedir + System.getProperty("file.separator")
        + fileName;

    // The file content returned by LogFile.readData is appended in one piece and shown read-only
    // in red text.
    textArea.append(LogFile.readData(absPath));

    JScrollPane scrollPane = new JScrollPane(textArea);
    logDialog.getContentPane().add(scrollPane, BorderLayout.CENTER);
    logDialog.setTitle(fileName);
    logDialog.pack();
    // Placed relative to this dialog by DialogPlacer; the viewer is not modal, so setVisible
    // returns at once.
    DialogPlacer.place(this, logDialog);
    logDialog.setVisible(true);

  }

  void buildEmailTab(JTabbedPane tabs) {
    JPanel tab = new JPanel(new GridBagLayout());
    tabs.add(tab, resources.getLabel("emailalerts"));

    emailCheck = new JCheckBox(resources.getLabel("enableemail"));
    emailCheck.setSelected(settings.notificationEmail);
    tab.add(emailCheck, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
        GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5),
        0, 0));

    // The SMTP server field is backed by settings.emailAddress, and validateAndStore writes it
    // back there.
    smtpServerField = new JTextField(settings.emailAddress, 20);
    tab.add(new JLabel(resources.getLabel("smtpserver") + " :"),
        new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,
            GridBagConstraints.NONE, new Insets(0, 5, 5, 5), 0, 0));
    tab.add(smtpServerField, new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0,
        GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 5,
            5, 5), 0, 0));

    smtpSubjectField = new JTextField(settings.emailSubject, 20);
    tab.add(new JLabel(resources.getLabel("smtpsubject") + " :"),
        new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,
            GridBagConstraints.NONE, new Insets(0, 5, 5, 5), 0, 0));
    tab.add(smtpSubjectField, new GridBagConstraints(1, 2, 1, 1, 1.0, 0.0,
        GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 5,
            5, 5), 0, 0));

    smtpSenderField = new JTextField(settings.emailSender, 20);
    tab.add(new JLabel(resources.getLabel("smtpsender") + " :"),
        new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,
            GridBagConstraints.NONE, new Insets(0, 5, 5, 5), 0, 0));
    tab.add(smtpSenderField, new GridBagConstraints(1, 3, 1, 1, 1.0, 0.0,
        GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 5,
            5, 5), 0, 0));

    // The port is shown as text and parsed as an integer on apply; text that is not a number stops
    // the save.
    smtpPortField = new JTextField(String.valueOf(settings.emailPort), 6);
    tab.add(new JLabel(resources.getLabel("smtpport") + " :"),
        new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,
            GridBagConstraints.NONE, new Insets(0, 5, 5, 5), 0, 0));
    tab.add(smtpPortField, new GridBagConstraints(1, 4, 1, 1, 1.0, 0.0,
        GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 5, 5),
        0, 0));

    emailRecipientsTable = new EditableTablePanel(settings.emailRecipients,
        (new EmailRecipients()).getClass(), 2);
    tab.add(emailRecipientsTable.buildPanel(), new GridBagConstraints(0, 5, 2,
        1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
        new Insets(0, 0, 5, 0), 0, 0));

  }

  void buildSyslogTab(JTabbedPane tabs) {
    JPanel tab = new JPanel(new GridBagLayout());
    tabs.add(tab, resources.getLabel("syslog"));

    syslogCheck = new JCheckBox(resources.getLabel("enablesyslog"));
    syslogCheck.setSelected(settings.notificationSyslog);
    tab.add(syslogCheck, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
        GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5),
        0, 0));

    syslogTable = new EditableTablePanel(settings.syslogRecipients,
        (new SyslogRecipient()).getClass(), 2);
    tab.add(syslogTable.buildPanel(), new GridBagConstraints(0, 5, 2, 1, 1.0,
        1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0,
            0, 5, 0), 0, 0));

  }

  // tab action buttons
  void addButtonListener(JButton button) {
    // Every table button reports to this dialog, so actionPerformed must know each panel's buttons
    // by index.
    button.addActionListener(this);
  }

  // get the widget events
  @Override
  public void actionPerformed(ActionEvent ae)
  {
    // Source identity tells the widget buttons apart, while the action command identifies the base
    // dialog's ok, cancel and apply.
    Object source = ae.getSource();
    String command = ae.getActionCommand();
    int row;
    boolean isSaved;

    // Apply saves but keeps the dialog open, whatever the outcome.
    if (command.equals("apply")) {
      applyChanges();
    }
    else if (command.equals("ok")) {
      // OK closes only when validation and saving both succeed, so a bad number or address leaves
      // the dialog open with the error shown.
      isSaved = applyChanges();
      if (isSaved) {
        closeWindow();
      }
    }
    else if (command.equals("cancel")) {
      closeWindow();
    }
    else if (source == clearAllButton) {
      // Clearing only empties the list model; settings.knownPrinters changes only when
      // storePrinterList runs on apply or OK.
      printerListModel.clear();
    }
    else if (source == deletePrinterButton) {
      int[] toRemove = printerList.getSelectedIndices();
      // Indices are removed from highest to lowest, so each removal leaves the remaining lower
      // indices valid. With rows 1 and 3 selected, removing 3 first and then 1 deletes exactly
      // those two.
      for (int i = toRemove.length - 1; i >= 0; i--) {
        printerListModel.remove(toRemove[i]);
      }
    }
    // status poll area buttons
    else if (source == statusPollingTable.buttons[addButtonIndex]) {
      // Ends any cell edit first, so the typed value reaches the model before rows are added or
      // removed.
      statusPollingTable.stopEditing();
      statusPollingTable.addRow2(); // refresh
    }
    else if (source == statusPollingTable.buttons[removeButtonIndex]) {
      statusPollingTable.stopEditing();
      statusPollingTable.removeRows(statusPollingTable.selectedRows());
    }

    // printnet area buttons
    else if (source == printNetTable.buttons[addButtonIndex]) {
      printNetTable.addRow2(); // refresh
    }
    else if (source == printNetTable.buttons[removeButtonIndex]) {
      printNetTable.removeRows(printNetTable.selectedRows());
    }

    // Polled Discovery tab buttons
    else if (source == polledTable.buttons[addButtonIndex]) {
      polledTable.addRow2(); // refresh
    }
    else if (source == polledTable.buttons[removeButtonIndex]) {
      polledTable.removeRows(polledTable.selectedRows());
    }

    // email recipients
    else if (source == emailRecipientsTable.buttons[addButtonIndex]) {
      emailRecipientsTable.addRow2(); // refresh
    }
    else if (source == emailRecipientsTable.buttons[removeButtonIndex]) {
      emailRecipientsTable.removeRows(emailRecipientsTable.selectedRows());
    }

    // syslog recipients
    else if (source == syslogTable.buttons[addButtonIndex]) {
      syslogTable.addRow2(); // refresh
    }
    else if (source == syslogTable.buttons[removeButtonIndex]) {
      syslogTable.removeRows(syslogTable.selectedRows());
    }

    // log destinations
    else if (source == logFileTable.buttons[addButtonIndex]) {
      logFileTable.addRow2(); // refresh
    }
    else if (source == logFileTable.buttons[removeButtonIndex]) {
      logFileTable.removeRows(logFileTable.selectedRows());
    }
    else if (source == logFileTable.buttons[browseButtonIndex]) {
      row = logFileTable.selectedRow();
      if (row >= 0) {
        // Opens a viewer for the file named in column 0 of the selected row. With no row selected,
        // selectedRow gives -1 and the error message below is shown instead.
        showLogFile(logFileTable.valueAt(row, 0));
      }
      else {
        JOptionPane.showMessageDialog(this, resources.getMessage("selectRow"),
            resources.getTitle("selectionError"), JOptionPane.ERROR_MESSAGE);
      }
    }
    else if (source == logFileTable.buttons[clearButtonIndex]) {
      row = logFileTable.selectedRow();
      // The file named in column 0 is opened and cleared through LogFile; an IOException is only
      // printed to standard output.
      String logFileName = logFileTable.valueAt(row, 0);
      LogFile logFile = new LogFile(logFileName);
      try {
        logFile.open();
        logFile.clear();
      }
      catch (IOException e) {
        System.out.println("LogFile clear error: " + e);
      }
    }
  }

  // update entries in memory and save them
  private boolean applyChanges()
  {

    // Every table's active cell edit is ended first, because commitRows reads the model's data
    // vector, and a value still held in an editor would otherwise be left out.
    boolean isSaved = false;

    // save current field values
    statusPollingTable.stopEditing();
    printNetTable.stopEditing();
    polledTable.stopEditing();
    emailRecipientsTable.stopEditing();
    syslogTable.stopEditing();
    logFileTable.stopEditing();

    // Saving happens only after validation passes. On an IOException the result turns false, so OK
    // keeps the dialog open.
    isSaved = validateAndStore();
    if (isSaved) {
      try {
        settings.save();
      }
      catch (IOException e) {
        System.out.println("Can not save Information" + e);
        isSaved = false;
      }
    }
    return isSaved;
  }

  // check fields and save to memory
  boolean validateAndStore()
  {

    boolean isOK = true;
    int responseWait, snmpPacingMs, emailPort;
    // numberField follows the field currently being parsed, so the error message and the focus
    // point at the first field that fails. Example: with a response wait of 10 and a pacing of
    // abc, parsing stops at the pacing field, the message quotes abc and focus moves there.
    JTextField numberField = responseWaitField;
    try {
      responseWait = new Integer(numberField.getText());
      numberField = pollIntervalField;
      snmpPacingMs = new Integer(numberField.getText());
      numberField = smtpPortField;
      emailPort = new Integer(numberField.getText());
    }
    catch (NumberFormatException nfe) {
      JOptionPane.showMessageDialog(this, "\"" + numberField.getText() + "\" is not a valid number.", "",
          JOptionPane.ERROR_MESSAGE);
      numberField.requestFocus();
      // Returning here leaves settings untouched, since no setting is written until all three
      // numbers parse.
      return false;
    }

    settings.discovery = printerDiscoveryCheck.isSelected();
    settings.discoverKnownPrinters = knownPrinterDiscoveryCheck.isSelected();
    settings.discoverPrintnet = printNetDiscoveryCheck.isSelected();
    settings.discoverPolling = polledDiscoveryCheck.isSelected();
    settings.polling = statusMonitoringCheck.isSelected();

    settings.notification = notificationCheck.isSelected();
    settings.notificationEmail = emailCheck.isSelected();
    settings.notificationSyslog = syslogCheck.isSelected();
    settings.notificationLogfile = logFileCheck.isSelected();

    // The numbers were parsed from the field text above, before any setting was written.
    settings.responseWait = responseWait;
    settings.snmpPacingMs = snmpPacingMs;

    settings.emailPort = emailPort;
    settings.emailAddress = smtpServerField.getText();
    settings.emailSender = smtpSenderField.getText();
    settings.emailSubject = smtpSubjectField.getText();

    // Rebuilds settings.knownPrinters from the list before the tables commit.
    storePrinterList();

    // Commit all tables
    try {
      // Tables commit in this order. If one throws, those before it have already refilled their
      // settings vectors, and those after it keep their old rows.
      statusPollingTable.commitRows();
      printNetTable.commitRows();
      polledTable.commitRows();
      emailRecipientsTable.commitRows();
      syslogTable.commitRows();
      logFileTable.commitRows();

    }
    catch (StatusJob.StatusJobException e) {
      String title = "";
      String message = "";
      // Types 1 to 4 quote the invalid value from problemStr, type 5 shows only the resource
      // message, and any other type shows an empty title and message.
      switch (e.problemType) {
        case 1:
          title = resources.getTitle("invalidIP");
          message = e.problemStr + " is not a valid IP address.\n"
              + resources.getMessage("invalidIP");
          break;
        case 2:
          title = resources.getTitle("invalidIP");
          message = e.problemStr + " is not a valid subnet address.\n"
              + resources.getMessage("invalidIP");
          break;
        case 3:
          title = resources.getTitle("invalidIP");
          message = e.problemStr + " is not a valid subnet mask.\n"
              + resources.getMessage("invalidIP");
          break;
        case 4:
          title = resources.getTitle("invalidIP");
          message = e.problemStr + " is not a valid return gateway address.\n"
              + resources.getMessage("invalidIP");

          break;
        case 5:
          title = resources.getTitle("missingSecondIP");
          message = resources.getMessage("missingSecondIP");
          break;
      }

      JOptionPane.showMessageDialog(this, message, title,
          JOptionPane.ERROR_MESSAGE);

      // The check boxes, numbers, SMTP text and known printers have already been written into
      // settings at this point, but applyChanges does not save them when this returns false.
      isOK = false;
    }
    return isOK;
  }

  void storePrinterList()
  {
    // The map is rebuilt from scratch, with each name stored as both key and value, so duplicate
    // names collapse into one entry.
    settings.knownPrinters.clear();
    for (int i = 0; i < printerListModel.size(); i++) {
      String p = (String) printerListModel.elementAt(i);
      settings.knownPrinters.put(p, p);
    }
  }

  /**
   * load fields from memory
   */
  void loadFieldsFromSettings()
  {

    printerDiscoveryCheck.setSelected(settings.discovery);
    knownPrinterDiscoveryCheck.setSelected(settings.discoverKnownPrinters);
    printNetDiscoveryCheck.setSelected(settings.discoverPrintnet);
    polledDiscoveryCheck.setSelected(settings.discoverPolling);
    statusMonitoringCheck.setSelected(settings.polling);

    notificationCheck.setSelected(settings.notification);
    emailCheck.setSelected(settings.notificationEmail);
    syslogCheck.setSelected(settings.notificationSyslog);
    logFileCheck.setSelected(settings.notificationLogfile);

    responseWaitField.setText(String.valueOf(settings.responseWait));
    pollIntervalField.setText(String.valueOf(settings.snmpPacingMs));
    smtpPortField.setText(String.valueOf(settings.emailPort));
    smtpServerField.setText(settings.emailAddress);
    smtpSenderField.setText(settings.emailSender);
    smtpSubjectField.setText(settings.emailSubject);

    // populate list of known printers
    loadPrinterList();

    // Each table reloads from the same vector it was built on, which resets its rows and column
    // editors.
    statusPollingTable.reloadRows();
    printNetTable.reloadRows();
    polledTable.reloadRows();
    emailRecipientsTable.reloadRows();
    syslogTable.reloadRows();
    logFileTable.reloadRows();

  }

  // Load the list box with known printers
  void loadPrinterList()
  {
    Object key;
    // Names are appended in the key enumeration order of settings.knownPrinters, after whatever
    // the list model already holds.
    for (Enumeration e = settings.knownPrinters.keys(); e.hasMoreElements();) {
      key = e.nextElement();
      printerListModel.addElement(key);
    }

  }

  // close and dispose of the dialog
  void closeWindow()
  {

    // Hide the dialog box and get rid of it
    setVisible(false);
    // The log viewer is owned by this dialog but is also closed explicitly here.
    if (logDialog != null) {
      logDialog.setVisible(false);
      logDialog.dispose();
    }
    // (the built status poller keeps no dialog-open flag)
    dispose();
    // Clearing product makes getOwner fall back to the base class owner from now on.
    product = null;
  }

  @Override
  public void dispose()
  {
    // Only delegates to the base dialog.
    super.dispose();
  }

  /**
   * Registered as an Observer but ignores every notification.
   */
  public void update(Observable observable, Object data)
  {
  }

  /**
   * Manages a table of root config rows.
   */
  class EditableTablePanel
  {
    /**
     * All four buttons are created for each panel, but buildPanel shows and wires only the first
     * buttonCount of them, in the order given by the index constants.
     */
    JButton[] buttons = {new JButton(resources.getLabel("add")),
        new JButton(resources.getLabel("remove")),
        new JButton(resources.getLabel("browse")),
        new JButton(resources.getLabel("clear"))};
    JTable table = null;
    /**
     * Number of buttons shown and of grid rows the table spans; the constructor replaces this
     * default with its argument.
     */
    int buttonCount = 2;
    /**
     * The settings Vector itself, not a copy: reloadRows reads it and commitRows refills it, so
     * edits reach settings in place.
     */
    Vector rows;
    /**
     * StatusJob class that newEntry instantiates to supply column names, widths, choices, default
     * values and committed rows.
     */
    Class entryClass;

    /**
     * Set by applyColumnWidths; the model's getValueAt applies the widths the first time the
     * JTable reads a cell.
     */
    boolean widthsApplied = false;

    class RowTableModel extends DefaultTableModel
    {
      String[] columnNames;

      public RowTableModel(String[] names)
      {
        this.columnNames = names;
      }

      /* JTable uses this method to determine the default renderer/ editor for each cell.
       */
      @Override
      public Class getColumnClass(int c)
      {
        // Uses the class of the value in row 0. With an empty table the getValueAt override
        // returns an empty string, so the column is treated as String.
        return getValueAt(0, c).getClass();
      }

      // by overriding this method, all jtables using this model will have
      // column resizing applied
      @Override
      public Object getValueAt(int row, int col)
      {
        // Applies the minimum widths on the first cell read, once the JTable and its column model
        // exist.
        if (widthsApplied == false) {
          applyColumnWidths();
        }

        Object o;
        try {
          o = super.getValueAt(row, col);

        }
        catch (Exception e) {
          // A failed read, such as a row index out of range, is printed and answered with an empty
          // string instead of propagating.
          System.out.println("Error: SingleTableModel getValueAt(" + row + ","
              + col + ") for " + entryClass);
          o = new String("");
        }

        return o;
      }

      public void setRows(Vector newRows)
      {
        // setDataVector takes the column identifiers as a Vector, built here from the names fixed
        // at construction.
        Vector columnIds = new Vector();
        for (int i = 0; i < columnNames.length; i++) {
          columnIds.addElement(columnNames[i]);
        }
        super.setDataVector(newRows, columnIds);
      }

      @Override
      public int getColumnCount()
      {
        // Column count and names come from the entry class's names array, not from the stored
        // identifiers.
        return columnNames.length;
      }

      @Override
      public String getColumnName(int col)
      {
        return columnNames[col];
      }
    }

    /**
     * Keeps the caller's vector and entry class and builds the table with a column model that
     * applies each entry's minimum widths. It then loads the rows and sets the editors.
     */
    public EditableTablePanel(Vector rows, Class editPanelClass, int buttonCount)
    {
      this.rows = rows;
      this.entryClass = editPanelClass;

      // configure visual properties
      DefaultTableColumnModel tcm = new DefaultTableColumnModel()
      {
        // use this property to determine column widths
        int widths[] = newEntry().getColumnWidths();
        // Each column added takes the next width in order, so the entry must return at least one
        // width per column.
        int index = 0;

        @Override
        public void addColumn(TableColumn tc)
        {
          tc.setMinWidth(widths[index++]);
          super.addColumn(tc);
        }
      };

      this.table = new JTable(new RowTableModel(newEntry().getColumnNames()),
          tcm);
      // Needed because a JTable given its own column model does not create columns from the table
      // model by itself; this is where addColumn applies the widths.
      table.createDefaultColumnsFromModel();

      this.buttonCount = buttonCount;

      reloadRows();
      configureColumnEditors();

    }

    StatusJob newEntry()
    {
      StatusJob newEntry = null;
      try {
        // Needs a public no-argument constructor. Any exception from instantiation or init is
        // dropped, and null is returned.
        newEntry = (StatusJob) entryClass.newInstance();
        newEntry.init();
      }
      catch (Exception ex) {
      }
      return newEntry;
    }

    /** Builds the screen interface */
    public JPanel buildPanel()
    {
      JPanel p = new JPanel(new GridBagLayout());

      // With auto resize off, columns keep their widths, and the scroll pane scrolls sideways when
      // the columns are wider than the view.
      table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
      JScrollPane sp = new JScrollPane(table);
      sp.setPreferredSize(new Dimension(400, 150));
      // The scroll pane spans as many grid rows as there are buttons, and the buttons stack in
      // column 1 beside it.
      p.add(sp, new GridBagConstraints(0, 0, 1, buttonCount, 1.0, 1.0,
          GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5,
              0, 5), 0, 0));

      for (int i = 0; i < buttonCount; i++) {
        p.add(buttons[i], new GridBagConstraints(1, i, 1, 1, 0, 0,
            GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL, new Insets(
                5, 0, 0, 5), 0, 0));
        addButtonListener(buttons[i]);
      }

      return p;
    }

    /**
     * Sets a combo box or text field editor on each column.
     */
    void configureColumnEditors()
    {

      // configure column editors
      int numChoices = table.getModel().getColumnCount();
      Vector entryChoices = columnChoices();

      for (int i = 0; i < numChoices; i++) {
        // Element i of the entry's choice vector lists the combo box options for column i; null
        // means free text.
        String[] choices = (String[]) entryChoices.elementAt(i);

        if (choices != null) {
          JComboBox combo = new JComboBox(choices);
          setColumnEditor(i, new DefaultCellEditor(combo));
        }
        else {
          DefaultCellEditor cellEditor = new DefaultCellEditor(new JTextField());
          setColumnEditor(i, cellEditor);
          // Text cells start editing on a single click instead of the default double click.
          cellEditor.setClickCountToStart(1);
        }
      }
    }

    public void setColumnEditor(int column, DefaultCellEditor editor)
    {
      table.getColumnModel().getColumn(column).setCellEditor(editor);

    }

    /**
     * Stops any cell editing in progress
     */
    public void stopEditing()
    {
      // Only a cell being edited has an editor, and stopping it stores the typed value in the
      // model.
      if (table.getCellEditor() != null) {
        table.getCellEditor().stopCellEditing();
      }
    }

    /**
     * Adds a row with a default value
     */
    public void addRow2()
    {

      RowTableModel model = (RowTableModel) table.getModel();

      // The new row takes the values of a fresh entry and reaches settings only when commitRows
      // runs.
      model.addRow(defaultRowValues());

      // now refresh column editors
      configureColumnEditors();
    }

    /**
     * Creates a default row of values for this type of config table model. By
     * default, use initial values
     */
    public Vector defaultRowValues()
    {
      return newEntry().getValues();
    }

    /**
     * Copies values from rows into the table
     */
    public void reloadRows()
    {
      Vector data = new Vector();

      for (int i = 0; i < rows.size(); i++) {
        // Each entry's getValues vector becomes one table row, in the same order as rows.
        data.addElement(((StatusJob) rows.elementAt(i)).getValues());
      }

      ((RowTableModel) table.getModel()).setRows(data);
      // configure editors
      configureColumnEditors();

    }

    /**
     * Flushes changes from the GUI into the local rows
     */
    public void commitRows() throws StatusJob.StatusJobException
    {
      // Reads the table's current rows, including any added or removed ones, rather than the
      // settings vector.
      Vector data = ((RowTableModel) table.getModel()).getDataVector();

      Vector newRows = new Vector();

      for (int i = 0; i < data.size(); i++) {
        Vector values = (Vector) data.elementAt(i);
        // Each row becomes a new entry. setValues may throw, which aborts the loop before rows is
        // touched, leaving the settings vector as it was.
        StatusJob newRow = newEntry();
        newRow.setValues(values);
        newRows.addElement(newRow);
      }
      // release old rows
      StatusJob.remove(rows);

      // Adds the new entries to the settings vector itself; clearing newRows afterwards empties
      // only the local vector.
      rows.addAll(newRows);
      newRows.removeAllElements();

    }

    /**
     * Removes rows from the table with the given index
     */
    public void removeRows(int[] rowsToRemove)
    {
      RowTableModel model = (RowTableModel) table.getModel();
      // Cancel editing
      for (int i = rowsToRemove.length - 1; i >= 0; i--) {
        for (int col = 0; col < model.getColumnCount(); col++) {
          table.getCellEditor(i, col).cancelCellEditing();
        }
      }

      // Remove the rows
      for (int i = rowsToRemove.length - 1; i >= 0; i--) {
        // Removed from the highest index down, so earlier removals do not shift rows that are
        // still to be removed.
        model.removeRow(rowsToRemove[i]);
      }
      // Reapplies the minimum widths after the removal.
      applyColumnWidths();
    }

    public int rowCount()
    {
      return ((RowTableModel) table.getModel()).getRowCount();
    }

    /**
     * Returns an array of the row indices of the rows that are selected
     */
    public int[] selectedRows()
    {
      return table.getSelectedRows();

    }

    public int selectedRow()
    {
      return table.getSelectedRow();
    }

    public String valueAt(int row, int col)
    {
      // Cells are cast to String; the dialog reads only column 0 of the log file table this way.
      return (String) table.getValueAt(row, col);
    }

    /**
     * Applies the column widths of a new entry
     */
    public void applyColumnWidths()
    {
      TableColumnModel tcm = table.getColumnModel();
      int[] widths = newEntry().getColumnWidths();
      for (int i = 0; i < widths.length; i++) {
        // A width of zero or less leaves that column's minimum unchanged.
        if (widths[i] > 0)
          tcm.getColumn(i).setMinWidth(widths[i]);
      }
      widthsApplied = true;
    }

    /**
     * Creates an array indicating what editors are preferred for each column. If
     * the element is null, then a TextField is used
     */
    public Vector columnChoices()
    {
      // One element per column: a String array for a combo box, or null for a text field.
      return newEntry().getColumnChoices();
    }

    /**
     * Creates the initial values for creating a new empty row.
     */
    public Vector initialRowValues()
    {
      // Gives the same values as defaultRowValues, taken from a fresh entry.
      return newEntry().getValues();
    }
  }

}
