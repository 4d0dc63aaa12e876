/*
 * Edits the status monitor configuration in a modal tabbed dialog with three tabs: discovery
 * (print-net, polled and known-printer sub-tabs), status polling, and alert delivery (log, email
 * and syslog sub-tabs). The constructor loads a StatusMonitorConfig, and buildContent builds the
 * tabs, copies the settings into the widgets and shows the dialog. OK and Apply run
 * collectSettings, which parses and validates the widgets back into that same object before
 * clearAndSave writes it. Each table is a RecordTablePanel that converts between a Vector of
 * ConfigItem records held by the settings and the row vectors of its RecordTableModel. Table
 * buttons and the known-printer buttons all report to actionPerformed.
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
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumnModel;

import com.dalvivik.pma.gui.ButtonDialog;
import com.dalvivik.pma.gui.WindowLocator;
import com.dalvivik.pma.products.ProductFrame;
import com.dalvivik.pma.util.MessageBundle;

/**
 * Acts as the ActionListener for the known-printer buttons and every shown table button, so those
 * clicks all meet in actionPerformed.
 */
public class ConfigurationDialog extends ButtonDialog implements Observer {
  /**
   * Positions in each RecordTablePanel.buttons array, matching the order the panel creates them:
   * add, remove, browse, clear.
   */
  public static int        BUTTON_ADD_INDEX = 0;
  public static int        BUTTON_REMOVE_INDEX = 1;
  public static int        BUTTON_BROWSE_INDEX = 2;
  public static int        BUTTON_CLEAR_INDEX = 3;
  /**
   * Shared by every instance and read by the static RecordTablePanel for its button labels; it is
   * reassigned in each constructor, and if loading fails it keeps its earlier value, which is null
   * for the first dialog.
   */
  static MessageBundle     resources = null;
  ProductFrame             product = null;
  /**
   * Single configuration object: loaded in the constructor, read by the build methods and
   * loadSettingsIntoUi, written by collectSettings; its record vectors are handed to the tables by
   * reference.
   */
  StatusMonitorConfig      settings = new StatusMonitorConfig();
  JCheckBox                statusCheckBox = null;
  JCheckBox                discoveryCheckBox = null;
  JCheckBox                knownPrintersCheckBox = null;
  JCheckBox                printNetCheckBox = null;
  JCheckBox                polledCheckBox = null;
  JCheckBox                notificationCheckBox = null;
  JCheckBox                logFileCheckBox = null;
  JCheckBox                emailCheckBox = null;
  JCheckBox                syslogCheckBox = null;
  JButton                  clearAllButton = null;
  JButton                  deleteButton = null;
  JList                    printerList = null;
  /**
   * Backs the known-printers list; filled from the settings.knownPrinters keys and copied back by
   * saveKnownPrinters.
   */
  DefaultListModel         printerListModel = new DefaultListModel();
  JTextField               smtpServerField = null;
  JTextField               smtpPortField = null;
  JTextField               smtpSubjectField = null;
  JTextField               smtpSenderField = null;
  JTextField               pollingPacingField = null;
  JTextField               printNetWaitField = null;
  JPanel                   contentPanel = null;
  /**
   * Holds the most recent log viewer so closeDialog can close it along with the dialog; each
   * Browse replaces the reference.
   */
  JDialog                  logDialog = null;

  /**
   * One table per record vector; actionPerformed compares event sources against their buttons
   * arrays, so all six must be built before any click arrives.
   */
  RecordTablePanel         statusPollingTable = null;
  RecordTablePanel         printNetTable = null;
  RecordTablePanel         polledTable = null;
  RecordTablePanel         emailTable = null;
  RecordTablePanel         syslogTable = null;
  RecordTablePanel         logTable = null;

  public ConfigurationDialog(ProductFrame owner) {
    // The three labels become the dialog buttons whose action commands actionPerformed matches;
    // resources must be set here before buildContent, because every tab and RecordTablePanel reads
    // its labels from it.
    super(owner, new String[] {"ok", "cancel", "apply"});
    product = owner;
    try {
      resources = new MessageBundle('e', "com.dalvivik.pma.resources.Snmp");
    } catch (Exception e) {
      System.out.println("Resource file Snmp.properties was not found,\n\n"+e.toString());
    }
    addWindowListener(new ConfigurationDialogCloser(this));
    // the settings file the built status poller reads (status.pro)
    settings.load();
  }

  /**
   * Reports the product frame while it is set; once closeDialog clears product, it falls back to
   * the owner recorded by the superclass.
   */
  public Window getOwner() {return (product == null ? super.getOwner() : product);}

  //---------------------------- buildContent ----------------------------//
  //
  //    Exit:     dialog content is built and shown modally
  //
  //----------------------------------------------------------------------//

  public void buildContent() {
    contentPanel = new JPanel();
    setResizable(true);

    // Tabs must exist before loadSettingsIntoUi runs, because it dereferences every checkbox,
    // field and table that the build methods assign.
    buildTabs(contentPanel);
    addToMessagePanel(contentPanel, BorderLayout.CENTER);
    setTitle(resources.getTitle("statusMonitor"));
    // Overwrites placeholder texts, such as the pacing field's "100", with the loaded values
    // before the first layout.
    loadSettingsIntoUi();
    // pack sizes the dialog from preferred sizes, including each table's 400 by 150 scroll pane,
    // while the dialog is still resizable.
    pack();
    setModal(true);
    // Because the dialog is modal, this call blocks until the dialog is hidden, so the following
    // line runs only after it closes.
    setVisible(true);
    setResizable(false);
  }

  void buildTabs(JPanel panel) {
    JTabbedPane tabbedPane = new JTabbedPane();
    panel.add(tabbedPane, BorderLayout.NORTH);
    // Tab order follows the call order: discovery first, then status polling, then alert delivery.
    buildDiscoveryTab(tabbedPane);
    buildStatusPollingTab(tabbedPane);
    buildAlertTabs(tabbedPane);
  }

  /**
   * Lays out the polling checkbox in column 0 and the pacing label and field in columns 1 and 2.
   * Below them, the polling-job table spans all three columns with both weights set, so it takes
   * the extra space.
   */
  void buildStatusPollingTab(JTabbedPane tabbedPane) {
    JPanel tab = new JPanel(new GridBagLayout());
    tabbedPane.add(tab, resources.getLabel("statuspollingoptions"));
    statusCheckBox = new JCheckBox(resources.getLabel("enablestatusmonitoring"));
    statusCheckBox.setSelected(settings.polling);
    tab.add(statusCheckBox, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0,
            GridBagConstraints.WEST, GridBagConstraints.NONE,
            new Insets(5, 5, 11, 5), 0, 0));
    tab.add(new JLabel(resources.getLabel("snmppacing")+" :"), new GridBagConstraints
            (1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.EAST,
            GridBagConstraints.NONE, new Insets(5, 5, 11, 11), 0, 0));
    pollingPacingField = new JTextField("100", 10);
    tab.add(pollingPacingField,
            new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
            GridBagConstraints.NONE, new Insets(5, 0, 11, 5), 0, 0
    ));
    // The last argument 2 shows only the add and remove buttons; the table edits
    // settings.pollingJobs in place.
    statusPollingTable = new RecordTablePanel(this, settings.pollingJobs, (new PollEntry()).getClass(),
                                              2);
    tab.add(statusPollingTable.buildPanel(), new GridBagConstraints(0, 1, 3, 1,
            1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
            new Insets(0, 0, 5, 0), 0, 0));
  }

  /**
   * Nests a second tabbed pane under the discovery checkbox; its sub-tabs appear in the order
   * print-net, polled, known printers, and the first one is selected.
   */
  void buildDiscoveryTab(JTabbedPane tabbedPane) {
    JPanel tab = new JPanel(new GridBagLayout());
    tabbedPane.add(tab, resources.getLabel("discovery"));
    discoveryCheckBox = new JCheckBox(resources.getLabel("enableprinterdiscovery"));
    discoveryCheckBox.setSelected(settings.discovery);
    tab.add(discoveryCheckBox, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0,
            GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
            new Insets(5, 5, 11, 5), 0, 0));
    JTabbedPane tabbedPane2 = new JTabbedPane();
    tab.add(tabbedPane2, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.NORTH,
                                                GridBagConstraints.BOTH,
                                                new Insets(0, 5, 5, 5), 0, 0));
    buildPrintNetTab(tabbedPane2);
    buildPolledTab(tabbedPane2);
    buildKnownPrintersTab(tabbedPane2);
    tabbedPane2.setSelectedIndex(0);
  }

  void buildKnownPrintersTab(JTabbedPane tabbedPane) {
    JPanel tab = new JPanel(new GridBagLayout());
    tabbedPane.add(tab, resources.getLabel("knownprintersdiscovery"));
    knownPrintersCheckBox = new JCheckBox(resources.getLabel("enableknownprinterdiscovery"));
    knownPrintersCheckBox.setSelected(settings.discoverKnownPrinters);
    tab.add(knownPrintersCheckBox, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0,
            GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
            new Insets(5, 5, 11, 5), 0, 0));
    printerList = new JList(printerListModel);
    // The list spans grid rows 1 and 2, so the clear-all and delete buttons stack beside it in
    // column 1, one per row.
    tab.add(new JScrollPane(printerList), new GridBagConstraints(0, 1, 1, 2,
            1.0, 1.0, GridBagConstraints.NORTH, GridBagConstraints.BOTH, new Insets(0, 5, 5, 5), 0, 0));
    clearAllButton = new JButton(resources.getLabel("clearAllPrinters"));
    // The dialog itself handles both buttons, and actionPerformed tells them apart by event
    // source.
    clearAllButton.addActionListener(this);
    deleteButton = new JButton(resources.getLabel("deletePrinter"));
    deleteButton.addActionListener(this);
    tab.add(clearAllButton, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.NORTH,
                                                   GridBagConstraints.HORIZONTAL,
                                                   new Insets(0, 0, 5, 5), 0, 0));
    tab.add(deleteButton, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.NORTH,
                                                 GridBagConstraints.HORIZONTAL,
                                                 new Insets(0, 0, 5, 5), 0, 0));
  }

  void buildPrintNetTab(JTabbedPane tabbedPane) {
    JPanel tab = new JPanel(new GridBagLayout());
    tabbedPane.add(tab, resources.getLabel("printnetdiscovery"));
    printNetCheckBox = new JCheckBox(resources.getLabel("enableprintnetdiscovery"));
    printNetCheckBox.setSelected(settings.discoverPrintnet);
    tab.add(printNetCheckBox, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                                                     GridBagConstraints.NONE, new Insets(5, 5, 5, 11),
                                                     0, 0));
    tab.add(new JLabel(resources.getLabel("printnetresponsewait")+" :"), new GridBagConstraints(1, 0, 1, 1, 1.0,
                                                                       0.0, GridBagConstraints.EAST,
                                                                       GridBagConstraints.NONE,
                                                                       new Insets(5, 0, 5, 11), 0, 0));
    // The initial "10" is replaced by settings.responseWait in loadSettingsIntoUi.
    printNetWaitField = new JTextField("10", 10);
    tab.add(printNetWaitField, new GridBagConstraints(2, 0, 1, 1, 1.0, 0.0, GridBagConstraints.EAST,
                                                      GridBagConstraints.NONE,
                                                      new Insets(5, 0, 5, 5), 0, 0));
    printNetTable = new RecordTablePanel(this, settings.printnetJobs, (new NetworkOptions()).getClass(),
                                         2);
    // The table sits in grid row 2; row 1 holds no component, so GridBagLayout gives it no height.
    tab.add(printNetTable.buildPanel(), new GridBagConstraints(0, 2, 3, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST,
                                                               GridBagConstraints.BOTH,
                                                               new Insets(0, 0, 5, 0), 0, 0));
  }

  void buildPolledTab(JTabbedPane tabbedPane) {
    JPanel tab = new JPanel(new GridBagLayout());
    tabbedPane.add(tab, resources.getLabel("polleddiscovery"));
    polledCheckBox = new JCheckBox(resources.getLabel("enablepolleddiscovery"));
    polledCheckBox.setSelected(settings.discoverPolling);
    tab.add(polledCheckBox, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0,
            GridBagConstraints.WEST, GridBagConstraints.NONE,
            new Insets(5, 5, 5, 5), 0, 0));
    polledTable = new RecordTablePanel(this, settings.polledRanges, (new PolledIpRange()).getClass(),
                                       2);
    tab.add(polledTable.buildPanel(), new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER,
                                                             GridBagConstraints.BOTH,
                                                             new Insets(0, 0, 5, 0), 0, 0));
  }

  void placeholder() {}

  /**
   * Places the notification checkbox above a nested tabbed pane that holds the log, email and
   * syslog sub-tabs in that order.
   */
  void buildAlertTabs(JTabbedPane tabbedPane) {
    JPanel tab = new JPanel(new GridBagLayout());
    tabbedPane.add(tab, resources.getLabel("alertdeliveryoptions"));
    notificationCheckBox = new JCheckBox(resources.getLabel("enablenotification"));
    notificationCheckBox.setSelected(settings.notification);
    tab.add(notificationCheckBox, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0,
            GridBagConstraints.WEST, GridBagConstraints.NONE,
            new Insets(5, 5, 5, 5), 0, 0));
    JTabbedPane tabbedPane2 = new JTabbedPane();
    tab.add(tabbedPane2, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER,
                                                GridBagConstraints.BOTH, new Insets(0, 0, 5, 0), 0, 0));
    buildLogTab(tabbedPane2);
    buildEmailTab(tabbedPane2);
    buildSyslogTab(tabbedPane2);
  }

  void buildLogTab(JTabbedPane tabbedPane) {
    JPanel tab = new JPanel(new GridBagLayout());
    tabbedPane.add(tab, resources.getLabel("alertlog"));
    logFileCheckBox = new JCheckBox(resources.getLabel("enablelogfile"));
    logFileCheckBox.setSelected(settings.notificationLogfile);
    tab.add(logFileCheckBox, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
                                                    GridBagConstraints.NONE,
                                                    new Insets(5, 5, 5, 5), 0, 0));
    // Passing 4 shows all four buttons, so this is the only table with browse and clear, which
    // actionPerformed handles through BUTTON_BROWSE_INDEX and BUTTON_CLEAR_INDEX.
    logTable = new RecordTablePanel(this, settings.logfileRecipients, (new LogFileRecord()).getClass(),
                                    4);
    tab.add(logTable.buildPanel(), new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER,
                                                          GridBagConstraints.BOTH,
                                                          new Insets(0, 0, 5, 0), 0, 0));
  }

  /**
   * Opens a modeless, read-only viewer owned by this dialog, showing the text LogFile.readData
   * returns for the named file.
   */
  void showLogFile(String logFileName) {
    logDialog = new JDialog(this);
    // Disposed when closed; closeDialog also disposes the last viewer opened.
    logDialog.setDefaultCloseOperation(javax.swing.JDialog.DISPOSE_ON_CLOSE);
    logDialog.getContentPane().setLayout(new BorderLayout());
    JTextArea textArea = new JTextArea();
    textArea.setEditable(false);
    textArea.setBackground(Color.white);
    textArea.setForeground(Color.red);
    textArea.setFont(new Font("Courier", Font.PLAIN, 12));
    String homedir = ProductFrame.ppmHome;
    // The directory comes from the LOGINFILE_DIR system property and defaults to
    // ProductFrame.ppmHome; for example, directory "logs" and name "a.log" on a system whose
    // separator is "/" give fpath "logs/a.log".
    String fname = System.getProperty("LOGINFILE_DIR", homedir);
    String fpath = fname+System.getProperty("file.separator")+logFileName;
    textArea.append(LogFile.readData(fpath));
    JScrollPane scrollPane = new JScrollPane(textArea);
    logDialog.getContentPane().add(scrollPane, BorderLayout.CENTER);
    logDialog.setTitle(logFileName);
    logDialog.pack();
    // Passed to WindowLocator after pack, so the viewer's size is already set when it is placed.
    WindowLocator.positionOver(this, logDialog);
    logDialog.setVisible(true);
  }

  void buildEmailTab(JTabbedPane tabbedPane) {
    JPanel tab = new JPanel(new GridBagLayout());
    tabbedPane.add(tab, resources.getLabel("emailalerts"));
    emailCheckBox = new JCheckBox(resources.getLabel("enableemail"));
    emailCheckBox.setSelected(settings.notificationEmail);
    tab.add(emailCheckBox, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                                                  GridBagConstraints.NONE,
                                                  new Insets(5, 5, 5, 5), 0, 0));
    // The SMTP server field is backed by settings.emailAddress, and collectSettings writes it back
    // there.
    smtpServerField = new JTextField(settings.emailAddress, 20);
    tab.add(new JLabel(resources.getLabel("smtpserver")+" :"), new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,
                                                          GridBagConstraints.NONE,
                                                          new Insets(0, 5, 5, 5), 0, 0));
    tab.add(smtpServerField, new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
                                                    GridBagConstraints.HORIZONTAL,
                                                    new Insets(0, 5, 5, 5), 0, 0));
    smtpSubjectField = new JTextField(settings.emailSubject, 20);
    tab.add(new JLabel(resources.getLabel("smtpsubject")+" :"), new GridBagConstraints(0, 2, 1, 1, 0.0,
                                                          0.0, GridBagConstraints.EAST,
                                                          GridBagConstraints.NONE,
                                                          new Insets(0, 5, 5, 5), 0, 0));
    tab.add(smtpSubjectField, new GridBagConstraints(1, 2, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                                                     new Insets(0, 5, 5, 5), 0, 0));
    smtpSenderField = new JTextField(settings.emailSender, 20);
    tab.add(new JLabel(resources.getLabel("smtpsender")+" :"), new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,
                                                 GridBagConstraints.NONE,
                                                 new Insets(0, 5, 5, 5), 0, 0));
    tab.add(smtpSenderField, new GridBagConstraints(1, 3, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
                                                    GridBagConstraints.HORIZONTAL,
                                                    new Insets(0, 5, 5, 5), 0, 0));
    // The port number is shown as text; collectSettings parses it back and rejects a non-numeric
    // entry.
    smtpPortField = new JTextField(String.valueOf(settings.emailPort), 6);
    tab.add(new JLabel(resources.getLabel("smtpport")+" :"), new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,
                                                           GridBagConstraints.NONE,
                                                           new Insets(0, 5, 5, 5), 0, 0));
    tab.add(smtpPortField, new GridBagConstraints(1, 4, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
                                                  GridBagConstraints.NONE, new Insets(0, 5, 5, 5),
                                                  0, 0));
    emailTable = new RecordTablePanel(this, settings.emailRecipients, (new EmailRecipients()).getClass(),
                                      2);
    // Labels sit in column 0 aligned east and fields in column 1; the recipients table spans both
    // columns in row 5.
    tab.add(emailTable.buildPanel(), new GridBagConstraints(0, 5, 2, 1, 1.0, 1.0, GridBagConstraints.CENTER,
                                                            GridBagConstraints.BOTH,
                                                            new Insets(0, 0, 5, 0), 0, 0));
  }

  void buildSyslogTab(JTabbedPane tabbedPane) {
    JPanel tab = new JPanel(new GridBagLayout());
    tabbedPane.add(tab, resources.getLabel("syslog"));
    syslogCheckBox = new JCheckBox(resources.getLabel("enablesyslog"));
    syslogCheckBox.setSelected(settings.notificationSyslog);
    tab.add(syslogCheckBox, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                                                   GridBagConstraints.NONE,
                                                   new Insets(5, 5, 5, 5), 0, 0));
    syslogTable = new RecordTablePanel(this, settings.syslogRecipients, (new SyslogRecipient()).getClass(),
                                       2);
    // Placed in grid row 5 under the checkbox; the empty rows between them take no height.
    tab.add(syslogTable.buildPanel(), new GridBagConstraints(0, 5, 2, 1, 1.0, 1.0, GridBagConstraints.CENTER,
                                                             GridBagConstraints.BOTH,
                                                             new Insets(0, 0, 5, 0), 0, 0));
  }

  /**
   * Called by RecordTablePanel.buildPanel for each button it shows; this is how table buttons
   * reach actionPerformed.
   */
  void addButtonListener(JButton button) {button.addActionListener(this);}

  //---------------------------- actionPerformed-------------------------//
  //
  //    Entry:    ActionEvent
  //
  //    Exit:     dialog and table button actions are handled
  //
  //----------------------------------------------------------------------//

  public void actionPerformed(ActionEvent evt) {
    Object source = evt.getSource();
    String command = evt.getActionCommand();
    // Dialog buttons are matched by action command first; the remaining branches identify the list
    // and table buttons by comparing the event source.
    if (command.equals("apply")) {
      applySettings();
    } else if (command.equals("ok")) {
      // OK closes only when applying succeeds, so a parse, validation or save failure keeps the
      // dialog open.
      if (applySettings()) {
        closeDialog();
      }
    } else if (command.equals("cancel")) {
      // Cancel closes without collecting the widgets; anything an earlier Apply stored stays in
      // settings and on disk.
      closeDialog();
    } else if (source == clearAllButton) {
      printerListModel.clear();
    } else if (source == deleteButton) {
      int[] selectedIndices = printerList.getSelectedIndices();
      // Indices are removed from highest to lowest so earlier removals do not shift later ones.
      // With {1, 3}, index 3 goes first and then 1, whereas removing 1 first would move the old
      // index 3 to 2.
      for (int i = selectedIndices.length-1; i >= 0; i--) {printerListModel.remove(selectedIndices[i]);}
    } else if (source == statusPollingTable.buttons[BUTTON_ADD_INDEX]) {
      // Committing an open cell edit first keeps typed text from being lost when the row set
      // changes.
      statusPollingTable.stopEditing();
      statusPollingTable.addNewRow();
    } else if (source == statusPollingTable.buttons[BUTTON_REMOVE_INDEX]) {
      statusPollingTable.stopEditing();
      statusPollingTable.deleteRows(statusPollingTable.selectedRows());
    } else if (source == printNetTable.buttons[BUTTON_ADD_INDEX]) {
      printNetTable.addNewRow();
    } else if (source == printNetTable.buttons[BUTTON_REMOVE_INDEX]) {
      printNetTable.deleteRows(printNetTable.selectedRows());
    } else if (source == polledTable.buttons[BUTTON_ADD_INDEX]) {
      polledTable.addNewRow();
    } else if (source == polledTable.buttons[BUTTON_REMOVE_INDEX]) {
      polledTable.deleteRows(polledTable.selectedRows());
    } else if (source == emailTable.buttons[BUTTON_ADD_INDEX]) {
      emailTable.addNewRow();
    } else if (source == emailTable.buttons[BUTTON_REMOVE_INDEX]) {
      emailTable.deleteRows(emailTable.selectedRows());
    } else if (source == syslogTable.buttons[BUTTON_ADD_INDEX]) {
      syslogTable.addNewRow();
    } else if (source == syslogTable.buttons[BUTTON_REMOVE_INDEX]) {
      syslogTable.deleteRows(syslogTable.selectedRows());
    } else if (source == logTable.buttons[BUTTON_ADD_INDEX]) {
      logTable.addNewRow();
    } else if (source == logTable.buttons[BUTTON_REMOVE_INDEX]) {
      logTable.deleteRows(logTable.selectedRows());
    } else if (source == logTable.buttons[BUTTON_BROWSE_INDEX]) {
      // getSelectedRow returns -1 when no row is selected, which sends control to the error
      // message instead of reading a row.
      int[] selectedRows = { logTable.selectedRow()};
      if ( selectedRows[0] >= 0) {
        // Column 0 of the log table holds the log file name passed to the viewer.
        String logName = logTable.valueAt(selectedRows[0], 0);
        showLogFile(logName);
      } else {
        JOptionPane.showMessageDialog(this, resources.getMessage("selectRow"),
                                                           resources.getTitle("selectionError"),
                                                           javax.swing.JOptionPane.ERROR_MESSAGE);
      }
    } else if (source == logTable.buttons[BUTTON_CLEAR_INDEX]) {
      int[] selectedRows = { logTable.selectedRow()};
      // Takes the selected row's column 0 name and empties that log through LogFile open and
      // clear; an IOException is printed to standard output.
      String logName = logTable.valueAt(selectedRows[0], 0);
      LogFile m_logFile = new LogFile(logName);
      try {
        m_logFile.open();
        m_logFile.clear();
      } catch (IOException e) {
        System.out.println("LogFile clear error: "+e);
      }
    }
  }

  /**
   * Commits every table's open cell edit, collects and validates the widgets into settings, and
   * writes them with clearAndSave only when collection succeeded. Returns false on a collection
   * failure or on an IOException from saving.
   */
  private boolean applySettings() {
    boolean ok = true;
    // Without these calls, a cell still being edited keeps its text in the editor, and
    // saveRecords, which reads the model's data vector, would miss it.
    statusPollingTable.stopEditing();
    printNetTable.stopEditing();
    polledTable.stopEditing();
    emailTable.stopEditing();
    syslogTable.stopEditing();
    logTable.stopEditing();
    ok = collectSettings();
    if (ok) {
      try {
        settings.clearAndSave();
      } catch (IOException ioe) {
        System.out.println("Can not save Information"+ioe);
        ok = false;
      }
    }
    return ok;
  }

  /**
   * Parses the three number fields before writing anything, then copies checkboxes, numbers,
   * texts, known printers and every table's records into settings. Returns false after showing a
   * message when a number or a table record is rejected.
   */
  boolean collectSettings() {
    boolean ok = true;
    int responseWait, snmpPacingMs, emailPort;
    // numberField always names the field being parsed, so when parsing throws, the message quotes
    // that field's text and focus moves to it. For example, with pacing "abc" the first parse
    // succeeds, numberField is then pollingPacingField, and "abc" is reported.
    JTextField numberField = printNetWaitField;
    try {
      responseWait = (new Integer(numberField.getText())).intValue();
      numberField = pollingPacingField;
      snmpPacingMs = (new Integer(numberField.getText())).intValue();
      numberField = smtpPortField;
      emailPort = (new Integer(numberField.getText())).intValue();
    } catch (NumberFormatException nfe) {
      JOptionPane.showMessageDialog(this, "\""+numberField.getText()+"\" is not a valid number.", "",
                                    javax.swing.JOptionPane.ERROR_MESSAGE);
      numberField.requestFocus();
      // Returning here leaves settings unchanged, because no assignment has happened yet.
      return false;
    }
    settings.discovery = discoveryCheckBox.isSelected();
    settings.discoverKnownPrinters = knownPrintersCheckBox.isSelected();
    settings.discoverPrintnet = printNetCheckBox.isSelected();
    settings.discoverPolling = polledCheckBox.isSelected();
    settings.polling = statusCheckBox.isSelected();
    settings.notification = notificationCheckBox.isSelected();
    settings.notificationEmail = emailCheckBox.isSelected();
    settings.notificationSyslog = syslogCheckBox.isSelected();
    settings.notificationLogfile = logFileCheckBox.isSelected();
    // The numbers were parsed from the field text above, before any setting was written.
    settings.responseWait = responseWait;
    settings.snmpPacingMs = snmpPacingMs;
    settings.emailPort = emailPort;
    settings.emailAddress = smtpServerField.getText();
    settings.emailSender = smtpSenderField.getText();
    settings.emailSubject = smtpSubjectField.getText();
    saveKnownPrinters();
    try {
      // Tables save in this order. If one throws, the tables before it have already replaced their
      // records and the widget values above are already in settings, but applySettings then skips
      // writing to disk.
      statusPollingTable.saveRecords();
      printNetTable.saveRecords();
      polledTable.saveRecords();
      emailTable.saveRecords();
      syslogTable.saveRecords();
      logTable.saveRecords();
    } catch (ConfigItem.ValidationException ve) {
      String errorMsg = "";
      String errorTitle = "";
      // problemType selects the message: 1 to 4 name problemStr as a bad IP address, subnet
      // address, subnet mask or return gateway, and 5 uses the missing-second-IP texts; any other
      // value shows an empty message and title.
      switch (ve.problemType) {
        case 1:
          errorTitle = resources.getTitle("invalidIP");
          errorMsg = ve.problemStr+" is not a valid IP address.\n"+resources.getMessage("invalidIP");
          break;
        case 2:
          errorTitle = resources.getTitle("invalidIP");
          errorMsg = ve.problemStr+" is not a valid subnet address.\n"+resources.getMessage("invalidIP");
          break;
        case 3:
          errorTitle = resources.getTitle("invalidIP");
          errorMsg = ve.problemStr+" is not a valid subnet mask.\n"+resources.getMessage("invalidIP");
          break;
        case 4:
          errorTitle = resources.getTitle("invalidIP");
          errorMsg = ve.problemStr+" is not a valid return gateway address.\n"+resources.getMessage("invalidIP");
          break;
        case 5:
          errorTitle = resources.getTitle("missingSecondIP");
          errorMsg = resources.getMessage("missingSecondIP");
          break;
      }
      JOptionPane.showMessageDialog(this, errorMsg, errorTitle, javax.swing.JOptionPane.ERROR_MESSAGE);
      ok = false;
    }
    return ok;
  }

  /**
   * Rebuilds settings.knownPrinters from the list, using each address as both key and value, so an
   * address listed twice is stored under one key.
   */
  void saveKnownPrinters() {
    settings.knownPrinters.clear();
    for (int i = 0; i < printerListModel.size(); i++) {
      String ip = (String)printerListModel.elementAt(i);
      settings.knownPrinters.put(ip, ip);
    }
  }

  /**
   * Copies every setting into its widget and reloads each table from its record vector; it
   * dereferences all widget fields, so it must run after buildTabs.
   */
  void loadSettingsIntoUi() {
    discoveryCheckBox.setSelected(settings.discovery);
    knownPrintersCheckBox.setSelected(settings.discoverKnownPrinters);
    printNetCheckBox.setSelected(settings.discoverPrintnet);
    polledCheckBox.setSelected(settings.discoverPolling);
    statusCheckBox.setSelected(settings.polling);
    notificationCheckBox.setSelected(settings.notification);
    emailCheckBox.setSelected(settings.notificationEmail);
    syslogCheckBox.setSelected(settings.notificationSyslog);
    logFileCheckBox.setSelected(settings.notificationLogfile);
    printNetWaitField.setText(String.valueOf(settings.responseWait));
    pollingPacingField.setText(String.valueOf(settings.snmpPacingMs));
    smtpPortField.setText(String.valueOf(settings.emailPort));
    smtpServerField.setText(settings.emailAddress);
    smtpSenderField.setText(settings.emailSender);
    smtpSubjectField.setText(settings.emailSubject);
    // Appends to the list model as it stands; buildContent calls this once, on the empty model
    // created with the dialog.
    loadKnownPrinters();
    statusPollingTable.reloadTable();
    printNetTable.reloadTable();
    polledTable.reloadTable();
    emailTable.reloadTable();
    syslogTable.reloadTable();
    logTable.reloadTable();
  }

  void loadKnownPrinters() {
    Enumeration e = settings.knownPrinters.keys();
    while (e.hasMoreElements()) {printerListModel.addElement(e.nextElement());}
  }

  /**
   * Hides and disposes the log viewer, if one was opened, together with the dialog, then clears
   * product so getOwner falls back to the superclass owner.
   */
  void closeDialog() {
    setVisible(false);
    if (logDialog != null) {
      logDialog.setVisible(false);
      logDialog.dispose();
    }
    dispose();
    product = null;
  }

  public void dispose() {
    super.dispose();
  }

  public void update(Observable observable, Object arg) {
  }

  /**
   * Binds one Vector of ConfigItem records to a JTable. reloadTable turns each record into a row
   * through getValues, and saveRecords rebuilds records from rows through setValues. recordClass
   * supplies fresh records for column names, widths, choices and new rows.
   */
  static class RecordTablePanel {

    /**
     * The same Vector the settings object holds; saveRecords changes its contents in place, so
     * settings sees the edited records without any reassignment.
     */
    Vector items;

    Class recordClass;
    /**
     * False until loadColumnWidths first runs; the table model checks it on each cell read so the
     * widths are applied once.
     */
    boolean loaded;
    private final ConfigurationDialog dialog;

    public RecordTablePanel(ConfigurationDialog dialog, Vector items, Class recordClass,
                            int rowCount) {
      this.dialog = dialog;
      // Array order fixes the BUTTON_*_INDEX positions: add, remove, browse, clear.
      buttons = new JButton[] { new JButton(resources.getLabel("add")), new JButton(resources.getLabel("remove")),
                new JButton(resources.getLabel("browse")), new JButton(resources.getLabel("clear"))
      };
      table = null;
      this.rowCount = 2;
      this.loaded = false;
      // items and recordClass are set before newRecord supplies the column names below, because
      // newRecord instantiates recordClass.
      this.items = items;
      this.recordClass = recordClass;
      SettingsTableColumnModel tcModel;
      tcModel = new SettingsTableColumnModel(this);
      table = new JTable(new RecordTableModel(this, newRecord().getColumnNames()),
                         tcModel);
      // A JTable given its own column model does not create columns from the table model
      // automatically, so this call fills SettingsTableColumnModel from the record's column names.
      table.createDefaultColumnsFromModel();
      // Final button count: 2 for most tables and 4 for the log table.
      this.rowCount = rowCount;
      reloadTable();
      setupEditors();
    }

    /**
     * Creates a record through recordClass's no-argument constructor and runs init on it; any
     * exception is swallowed and null is returned.
     */
    ConfigItem newRecord() {
      ConfigItem item = null;
      try {
        item = (ConfigItem)recordClass.newInstance();
        item.init();
      } catch (Exception e) {}
      return item;
    }

    /**
     * Every panel creates all four buttons, but buildPanel shows and wires only the first rowCount
     * of them.
     */
    JButton[] buttons;
    JTable table;
    // number of buttons shown beside the table
    int rowCount;

    public JPanel buildPanel() {
      JPanel panel = new JPanel(new GridBagLayout());
      // With automatic resizing off, the minimum widths from loadColumnWidths hold, and a wide
      // table scrolls horizontally.
      table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
      JScrollPane scrollPane = new JScrollPane(table);
      scrollPane.setPreferredSize(new Dimension(400, 150));
      // The scroll pane spans rowCount grid rows, so each shown button gets its own row in column
      // 1 beside it.
      panel.add(scrollPane, new GridBagConstraints(0, 0, 1, rowCount, 1.0, 1.0,
                                                   GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(
              5, 5, 0, 5), 0, 0));
      for (int i = 0; i < rowCount; i++) {
        panel.add(buttons[i], new GridBagConstraints(1, i, 1, 1, 0.0, 0.0,
                                                     GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL, new Insets(
                5, 0, 0, 5), 0, 0));
        // Registering here makes the dialog receive these clicks; a button that is not shown is
        // never registered.
        dialog.addButtonListener(buttons[i]);
      }
      return panel;
    }

    /**
     * Installs one editor per column from the record's column choices: a String[] gives a combo
     * box of those choices, and null gives a text field. It is rerun after each reload and each
     * added row.
     */
    void setupEditors() {
      int columnCount = table.getModel().getColumnCount();
      Vector choices = columnChoices();
      for (int i = 0; i < columnCount; i++) {
        DefaultCellEditor editor;
        String[] items = (String[])choices.elementAt(i);
        if (items != null) {
          JComboBox comboBox = new JComboBox(items);
          editor = new DefaultCellEditor(comboBox);
          setColumnEditor(i, editor);
        } else {
          editor = new DefaultCellEditor(new JTextField());
          setColumnEditor(i, editor);
          // The text editor starts on a single click instead of DefaultCellEditor's default of two
          // clicks for text fields.
          editor.setClickCountToStart(1);
        }
      }
    }

    public void setColumnEditor(int column, DefaultCellEditor editor) {
      table.getColumnModel().getColumn(column).setCellEditor(editor);
    }

    /**
     * stopCellEditing commits the editor's value into the model; nothing happens when no cell is
     * being edited.
     */
    public void stopEditing() {
      if (table.getCellEditor() != null) {table.getCellEditor().stopCellEditing();}
    }

    /**
     * Appends a row holding the values of a freshly initialised record, then reinstalls the
     * editors.
     */
    public void addNewRow() {
      ((RecordTableModel)table.getModel()).addRow(newRowData());
      setupEditors();
    }

    public Vector newRowData() {return newRecord().getValues();}

    /**
     * Replaces all table rows with the getValues vectors of the current records, one row per
     * record in vector order; an empty vector gives an empty table.
     */
    public void reloadTable() {
      Vector values = new Vector();
      for (int i = 0; i < items.size(); i++) {
        values.addElement(((ConfigItem)items.elementAt(i)).getValues());
      }
      ((RecordTableModel)table.getModel()).setRows(values);
      setupEditors();
    }

    /**
     * Turns each model row into a new record through setValues, collecting them in temp. The
     * shared items vector changes only after every row has converted, so a ValidationException
     * from a row leaves items as it was.
     */
    public void saveRecords() throws ConfigItem.ValidationException {
      Vector rows = ((RecordTableModel)table.getModel()).getDataVector();
      Vector temp = new Vector();
      for (int i = 0; i < rows.size(); i++) {
        Vector rowData = (Vector)rows.elementAt(i);
        ConfigItem item;
        item = newRecord();
        item.setValues(rowData);
        temp.addElement(item);
      }
      // ConfigItem.remove is applied to the shared vector before the converted records are
      // appended.
      ConfigItem.remove(items);
      items.addAll(temp);
      temp.removeAllElements();
    }

    /**
     * Removes the given model rows from the highest index down, so {0, 2} removes row 2 and then
     * row 0; afterwards it reapplies the column minimum widths.
     */
    public void deleteRows(int[] selectedRows) {
      RecordTableModel tableModel = (RecordTableModel)table.getModel();
      for (int i = selectedRows.length-1; i >= 0; i--) {
        for (int column = 0; column < tableModel.getColumnCount(); column++) {
          table.getCellEditor(i, column).cancelCellEditing();
        }
      }
      for (int i = selectedRows.length-1; i >= 0; i--) {tableModel.removeRow(selectedRows[i]);}
      loadColumnWidths();
    }

    public int countRows() {return ((RecordTableModel)table.getModel()).getRowCount();}

    public int[] selectedRows() {return table.getSelectedRows();}

    public int selectedRow() {return table.getSelectedRow();}

    /**
     * The result is cast to String, so column values read this way must be Strings.
     */
    public String valueAt(int row, int column) {
      return(String)table.getValueAt(row, column);
    }

    /**
     * Sets each positive width from the record as its column's minimum width and leaves columns
     * with zero or negative widths alone. Setting loaded stops the model from calling this again
     * on every read.
     */
    public void loadColumnWidths() {
      TableColumnModel tcm = table.getColumnModel();
      int[] widths = newRecord().getColumnWidths();
      for (int i = 0; i < widths.length; i++) {
        if (widths[i] > 0) {tcm.getColumn(i).setMinWidth(widths[i]);}
      }
      loaded = true;
    }

    /**
     * One element per column, which setupEditors reads as a String[] or null.
     */
    public Vector columnChoices() {return newRecord().getColumnChoices();}

    public Vector rowValues() {return newRecord().getValues();}

    //
    // JTable model used by the Configuration Dialog
    //
    static class RecordTableModel extends DefaultTableModel {

      /**
       * Column names come from the record; getColumnCount and getColumnName answer from this array
       * rather than from the superclass identifiers, so the columns exist even before setRows
       * runs.
       */
      String[] columnNames;
      private final RecordTablePanel panel;

      public RecordTableModel(RecordTablePanel panel, String[] menuItems) {
        this.panel = panel;
        this.columnNames = menuItems;
      }

      /**
       * Uses the value in row 0. With no rows, the failing read is caught in getValueAt, which
       * returns an empty String, so the column class is String.
       */
      public Class getColumnClass(int c) {return getValueAt(0, c).getClass();}

      public Object getValueAt(int row, int col) {
        // The first cell read from the table triggers loadColumnWidths, applying the widths once
        // the table is displaying.
        if (!panel.loaded) {panel.loadColumnWidths();}
        // A read outside the data, such as row 0 of an empty table, is printed and answered with
        // an empty String instead of throwing.
        try {return super.getValueAt(row, col);} catch (Exception e) {
          System.out.println("Error: SingleTableModel getValueAt("+row+","+col+") for "+panel.recordClass);
          return (Object)new String("");
        }
      }

      public void setRows(Vector values) {
        Vector columnIds = new Vector();
        for (int i = 0; i < columnNames.length; i++) {
          columnIds.addElement(columnNames[i]);
        }
        // setDataVector replaces every row and resets the column identifiers to the record's
        // column names.
        setDataVector(values, columnIds);
      }

      public int getColumnCount() {return columnNames.length;}

      public String getColumnName(int column) {return columnNames[column];}
    }
  }
}
