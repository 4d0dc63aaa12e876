/*
 * Settings window for status monitoring, discovery and alert delivery, built on one StatusConfig
 * that the constructor loads before any control exists. The tab builders create checkboxes, number
 * fields and six EditableTablePanel tables, and loadSettings then copies the config into them.
 * Each table is bound to one Vector inside the config and edits rows in its own table model until
 * Apply. Apply commits any open cell edit, copies every control back through saveSettings and then
 * calls settings.save(). Every button is registered through addButton, so all clicks, including
 * those on the nested table panels' buttons, are handled in actionPerformed by comparing the event
 * source with the stored button fields.
 */
package com.dalvivik.pma.components;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Enumeration;
import java.util.Observable;
import java.util.Observer;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultCellEditor;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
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
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import com.dalvivik.pma.dialogs.WindowLocator;
import com.dalvivik.pma.products.ProductFrame;
import com.dalvivik.pma.util.MessageBundle;

public class StatusMonitorFrame extends JFrame implements Observer, ActionListener {

    /**
     * Static, so the nested static EditableTablePanel can read it when its buttons are created.
     * Each new frame reassigns it, and it must be set before buildContent runs, because every
     * label and button text is looked up here.
     */
    static MessageBundle bundle = null;
    /**
     * Owning product window; this class uses it only as the frame to center on.
     */
    ProductFrame printer = null;

    // keep reference to the settings object
    // the built main window's poller keeps no StatusConfig: the frame loads its own from status.pro
    StatusConfig settings = new StatusConfig();

    // Status Monitoring Panel
    JCheckBox statusMonitorBox = null;
    /**
     * Each checkbox mirrors one boolean in settings: loadSettings writes the flag into the box and
     * saveSettings reads it back.
     */
    JCheckBox printerDiscoveryBox = null;
    JCheckBox knownPrinterDiscoveryBox = null;
    JCheckBox printNetDiscoveryBox = null;
    JCheckBox polledDiscoveryBox = null;
    JCheckBox notificationBox = null;
    JCheckBox logFileBox = null;
    JCheckBox emailBox = null;
    JCheckBox syslogBox = null;
    /**
     * actionPerformed identifies these buttons by reference, so they must be the same instances
     * that addButton registered.
     */
    JButton applyButton = null;
    JButton cancelButton = null;

    // Known Printer Settings Panel
    JButton clearAllPrintersButton = null;
    JButton deletePrinterButton = null;
    /**
     * Shown on the known-printers tab; it displays printerListModel, and its selection drives the
     * delete button.
     */
    JList printerList = null;
    /**
     * Created with the field so it exists before the list that shows it. Its elements are the
     * address strings that savePrinterList stores as keys of settings.knownPrinters.
     */
    DefaultListModel printerListModel = new DefaultListModel();

    // e-mail settings
    JTextField smtpServerField = null;
    /**
     * Holds the port as text; saveSettings parses it with Integer, so a non-numeric value stops
     * Apply before any setting changes.
     */
    JTextField smtpPortField = null;
    JTextField smtpSubjectField = null;
    JTextField smtpSenderField = null;

    /**
     * Both fields are parsed as integers on Apply and are overwritten by loadSettings when the
     * frame is built, so the literal texts given when they are created are never what the user
     * first sees.
     */
    JTextField pollingPacingField = null;
    JTextField printNetWaitField = null;

    // holds the settings tabs
    JPanel topPanel = null;

    // log viewer window, closed together with this frame
    JFrame logViewerFrame = null;

    //===========================================================================
    // Settings: Constructor to display the dialog
    //
    public StatusMonitorFrame(ProductFrame printer) {
        // Kept only to center this frame and the log viewer's parent chain on it.
        this.printer = printer;
        // Must run before buildContent, because every tab builder reads flags, strings and row
        // vectors from settings when it creates its controls.
        settings.load();

        // If this fails, only a message is printed and bundle keeps its previous value.
        try {
            bundle = new MessageBundle('e', "com.dalvivik.pma.resources.Snmp");
        } catch (Exception ex) {
            System.out.println(
                    "Exception in construct SnmpWalkFrame(),\n\n"
                    + ex.toString());
        }

        // Closing from the title bar does nothing by itself. WindowCloseListener sends it to
        // closeWindow, so both paths close the same way.
        setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);

        // buildContent ends with pack, so the frame already has its final size when it is centered
        // next.
        buildContent();
        WindowLocator.centerOnFrame(printer, this);
        // Pairs with DO_NOTHING_ON_CLOSE above, so a title-bar close reaches closeWindow and
        // disposes the log viewer too.
        addWindowListener(new WindowCloseListener(this));
        setVisible(true);
    }

    //===========================================================================
    // Settings: build the user interface
    //
    void buildContent() {
        // Holds the tab pane built by addTabs; it is the upper half of the scrolled content.
        topPanel = new JPanel();
        addTabs(topPanel);

        // apply/cancel buttons
        Container bottomPanel = new JPanel();
        Box bottomBox = new Box(BoxLayout.X_AXIS);
        applyButton = new JButton(bundle.getString("apply"));
        cancelButton = new JButton(bundle.getString("cancel"));
        // The Box overload of addButton fixes the button at 100x35 and registers this frame as its
        // listener.
        addButton(bottomBox, applyButton);
        bottomBox.add(Box.createRigidArea(new Dimension(5, 0)));
        // The glue after the fixed 5-pixel gap takes up any extra width between Apply and Cancel.
        bottomBox.add(Box.createHorizontalGlue());
        addButton(bottomBox, cancelButton);
        bottomPanel.add(bottomBox);

        // package up the panels into the content pane
        Container holdingPanel = new Box(BoxLayout.Y_AXIS);
        holdingPanel.add(topPanel);
        holdingPanel.add(bottomPanel);
        // The whole settings content scrolls as one unit when the window is smaller than its
        // packed size.
        JScrollPane tempScrollPane = new JScrollPane(holdingPanel);
        getContentPane().add(tempScrollPane);

        setTitle(bundle.getTitleString("statusMonitor"));

        // Must come after addTabs, since it sets every checkbox and field and refreshes all six
        // table panels; before that those fields are still null.
        loadSettings();

        // Sizes the window to the preferred sizes of its content, including the fixed 400x150
        // table areas.
        pack();
    }

    //===========================================================================
    // Settings: fill a tabbed pane
    //
    void addTabs(JPanel panel) {
        // Tabs are added in order Discovery, Status Polling, Alert Delivery, which gives their
        // indices 0, 1 and 2.
        JTabbedPane tabbedPane = new JTabbedPane();
        panel.add(tabbedPane, java.awt.BorderLayout.NORTH);
		
        addDiscoveryTab(tabbedPane);
		
        addStatusPollingTab(tabbedPane);

        addAlertTab(tabbedPane);
    }
	//===========================================================================
    // Settings: StatusPolling panel
    //
	EditableTablePanel statusPollingPanel = null;
    /**
     * Builds the polling tab: an enable box, the SNMP pacing field, and a table bound to
     * settings.pollingJobs. The table is appended after the tab is added; it still shows because
     * it goes into the same container.
     */
    void addStatusPollingTab(JTabbedPane tabbedPane) {
        Container statusMonitorPanel = new Box(BoxLayout.Y_AXIS);
        Container boxPanel = new Box(BoxLayout.X_AXIS);

        boxPanel.add(Box.createRigidArea(new Dimension(5, 0)));
		
        statusMonitorBox = new JCheckBox(bundle.getString("enablestatusmonitoring"));
        // Set here from settings and set again by loadSettings, so the later call decides the
        // shown state.
        statusMonitorBox.setSelected(settings.pollingEnabled);
        boxPanel.add(statusMonitorBox);
		
        boxPanel.add(Box.createHorizontalGlue());
        statusMonitorPanel.add(boxPanel);
        statusMonitorPanel.add(Box.createRigidArea(new Dimension(0, 20)));
		
        Container netPanel = new Box(BoxLayout.X_AXIS);
        statusMonitorPanel.add(netPanel);
		
        netPanel.add(Box.createRigidArea(new Dimension(5, 0)));
        netPanel.add(new JLabel(bundle.getString("snmppacing")));
        netPanel.add(Box.createRigidArea(new Dimension(5, 0)));
        pollingPacingField = new JTextField("100", 10);
        // Capping the maximum at the preferred size keeps the horizontal Box from stretching the
        // 10-column field across the row.
        pollingPacingField.setMaximumSize(pollingPacingField.getPreferredSize());
        netPanel.add(pollingPacingField);
		
        netPanel.add(Box.createHorizontalGlue());
        statusMonitorPanel.add(Box.createRigidArea(new Dimension(0, 20)));

        tabbedPane.add(statusMonitorPanel, bundle.getString("statuspollingoptions"));

        // The table panel keeps a reference to settings.pollingJobs itself, so saveEntries later
        // rewrites that vector. The PollJob class is used to make fresh entries for column names,
        // default rows and combo choices.
        statusPollingPanel = new EditableTablePanel(this, settings.pollingJobs, new PollJob().getClass(), EditableTablePanel.TABLE_ONLY);
		
        statusMonitorPanel.add(statusPollingPanel.buildPanel());
    }

    //===========================================================================
    // Settings: Printer Discovery panel
    //
    void addDiscoveryTab(JTabbedPane tabbedPane) {
        // Builds the Discovery tab: a master enable box above a nested tab pane with one tab per
        // discovery method.
        Container boxPanel = new Box(BoxLayout.Y_AXIS);
        tabbedPane.add(boxPanel, bundle.getString("discovery"));

        Container row1 = new Box(BoxLayout.X_AXIS);
        row1.add(Box.createRigidArea(new Dimension(5, 0)));
        printerDiscoveryBox = new JCheckBox(bundle.getString("enableprinterdiscovery"));
        printerDiscoveryBox.setSelected(settings.discoveryEnabled);
        row1.add(printerDiscoveryBox);
        row1.add(Box.createHorizontalGlue());
        boxPanel.add(row1);
        boxPanel.add(Box.createRigidArea(new Dimension(0, 20)));
		
        // add tabbed pane to contain each discovery type's tab
        JTabbedPane discoveryTabbedPane = new JTabbedPane();
        boxPanel.add(discoveryTabbedPane);
		
        // The calls below fix the nested tab order as PrintNet (0), polled (1), known printers
        // (2).
        addPrintNetTab(discoveryTabbedPane);

        addPolledDiscoveryTab(discoveryTabbedPane);
		
        addKnownPrintersTab(discoveryTabbedPane);
		
        // Opens the nested pane on the PrintNet tab, index 0.
        discoveryTabbedPane.setSelectedIndex(0);
    }
	//---------------------------------------------------------------------------
    // Known Printers Tab
    //
    void addKnownPrintersTab(JTabbedPane tabbedPane) {
        // Known-printers tab: an enable box, the address list and buttons that clear the list or
        // delete selected entries. Changes here reach settings.knownPrinters only on Apply.
        Container boxPanel = new Box(BoxLayout.Y_AXIS);
        tabbedPane.add(boxPanel, bundle.getString("knownprintersdiscovery"));

        Container row1 = new Box(BoxLayout.X_AXIS);
        row1.add(Box.createRigidArea(new Dimension(5, 0)));
        knownPrinterDiscoveryBox = new JCheckBox(bundle.getString("enableknownprinterdiscovery"));
        knownPrinterDiscoveryBox.setSelected(settings.knownPrintersEnabled);
        row1.add(knownPrinterDiscoveryBox);
        row1.add(Box.createHorizontalGlue());
        boxPanel.add(row1);

        printerList = new JList(printerListModel);
        JScrollPane tempScrollPane = new JScrollPane(printerList);
        boxPanel.add(tempScrollPane);
        boxPanel.add(Box.createRigidArea(new Dimension(0, 5)));

        // build button bar
        JPanel buttonBar = new JPanel();
        boxPanel.add(buttonBar);
        buttonBar.setLayout(new BoxLayout(buttonBar, BoxLayout.X_AXIS));
        buttonBar.add(Box.createHorizontalGlue());
        clearAllPrintersButton = new JButton(bundle.getString("clearAllPrinters"));
        // The JPanel overload of addButton registers this frame, so these clicks land in
        // actionPerformed.
        addButton(buttonBar, clearAllPrintersButton);
        deletePrinterButton = new JButton(bundle.getString("deletePrinter"));
        addButton(buttonBar, deletePrinterButton);
		
        boxPanel.add(Box.createRigidArea(new Dimension(0, 5)));
		
    }
    //---------------------------------------------------------------------------
    // PrintNet Tab
    //
    EditableTablePanel printNetPanel = null;
    /**
     * PrintNet tab: an enable box with a response-wait field on the same row, then a table bound
     * to settings.printnetJobs.
     */
    void addPrintNetTab(JTabbedPane tabbedPane) {
        Container boxPanel = new Box(BoxLayout.Y_AXIS);
        tabbedPane.add(boxPanel, bundle.getString("printnetdiscovery"));

        boxPanel.add(Box.createRigidArea(new Dimension(0, 10)));

        Container row1 = new Box(BoxLayout.X_AXIS);
        boxPanel.add(row1);
        row1.add(Box.createRigidArea(new Dimension(5, 0)));
		
        printNetDiscoveryBox = new JCheckBox(bundle.getString("enableprintnetdiscovery"));
        printNetDiscoveryBox.setSelected(settings.printnetEnabled);
        row1.add(printNetDiscoveryBox);
		
        row1.add(Box.createHorizontalGlue());
        row1.add(new JLabel(bundle.getString("printnetresponsewait")));
        row1.add(Box.createRigidArea(new Dimension(5, 0)));
        printNetWaitField = new JTextField("10", 10);
        printNetWaitField.setMaximumSize(printNetWaitField.getPreferredSize());
        row1.add(printNetWaitField);

        // Rows are SubnetConfig entries; TABLE_ONLY gives only Add and Remove buttons.
        printNetPanel = new EditableTablePanel(this, settings.printnetJobs, new SubnetConfig().getClass(), EditableTablePanel.TABLE_ONLY);
        boxPanel.add(printNetPanel.buildPanel());
		
        boxPanel.add(Box.createRigidArea(new Dimension(0, 10)));

        Container row2 = new Box(BoxLayout.X_AXIS);
        boxPanel.add(row2);
        row2.add(Box.createRigidArea(new Dimension(5, 0)));
        row2.add(new JLabel(bundle.getString("polledranges")));
        row2.add(Box.createHorizontalGlue());
    }
    //---------------------------------------------------------------------------
    // Status Polled Discovery Tab
    //
    EditableTablePanel polledPanel = null;
    /**
     * Polled discovery tab: label, enable box, and a table of PolledRange entries bound to
     * settings.polledRanges.
     */
    void addPolledDiscoveryTab(JTabbedPane tabbedPane) {
        Container boxPanel = new Box(BoxLayout.Y_AXIS);
        tabbedPane.add(boxPanel, bundle.getString("polleddiscovery"));
		
        boxPanel.add(Box.createRigidArea(new Dimension(0, 10)));

        Container row1 = new Box(BoxLayout.X_AXIS);
        boxPanel.add(row1);
        row1.add(Box.createRigidArea(new Dimension(5, 0)));
        row1.add(new JLabel(bundle.getString("polledranges")));
        row1.add(Box.createHorizontalGlue());

        Container row2 = new Box(BoxLayout.X_AXIS);
        boxPanel.add(row2);
        row2.add(Box.createRigidArea(new Dimension(5, 0)));
		
        polledDiscoveryBox = new JCheckBox(bundle.getString("enablepolleddiscovery"));
        polledDiscoveryBox.setSelected(settings.pollingDiscoveryEnabled);
        row2.add(polledDiscoveryBox);
		
        row2.add(Box.createHorizontalGlue());

        polledPanel = new EditableTablePanel(this, settings.polledRanges, new PolledRange().getClass(), EditableTablePanel.TABLE_ONLY);
        boxPanel.add(polledPanel.buildPanel());
    }
	
    void emptyHook() {
    }

    //===========================================================================
    // Settings: Alert Delivery panel
    //
    void addAlertTab(JTabbedPane tabbedPane) {
        // Alert Delivery tab: a master notification box above a nested pane whose tabs, in order,
        // are log file, e-mail and syslog.
        Container boxPanel = new Box(BoxLayout.Y_AXIS);
        tabbedPane.add(boxPanel, bundle.getString("alertdeliveryoptions"));

        Container row1 = new Box(BoxLayout.X_AXIS);
        boxPanel.add(row1);
        row1.add(Box.createRigidArea(new Dimension(5, 0)));
        notificationBox = new JCheckBox(bundle.getString("enablenotification"));
        notificationBox.setSelected(settings.notificationEnabled);
        row1.add(notificationBox);
        row1.add(Box.createHorizontalGlue());
		
        boxPanel.add(Box.createRigidArea(new Dimension(0, 20)));

        // tabbed pane contains tabs for each notification type
        JTabbedPane pane = new JTabbedPane();
        boxPanel.add(pane);

        addLogTab(pane);
		
        addEmailTab(pane);
		
        addSyslogTab(pane);
    }
    //---------------------------------------------------------------------------
    // Log File Tab
    //
    EditableTablePanel logFilePanel = null;
    /**
     * Log tab: the only table built with TABLE_BROWSE_AND_CLEAR, so it also gets Browse and Clear
     * buttons, which read the file name from column 0 of the selected row.
     */
    void addLogTab(JTabbedPane tabbedPane) {
        Container boxPanel = new Box(BoxLayout.Y_AXIS);
        tabbedPane.add(boxPanel, bundle.getString("alertlog"));

        Container row1 = new Box(BoxLayout.X_AXIS);
        boxPanel.add(row1);
        row1.add(Box.createRigidArea(new Dimension(5, 0)));
        logFileBox = new JCheckBox(bundle.getString("enablelogfile"));
        logFileBox.setSelected(settings.logfileEnabled);
        row1.add(logFileBox);
        row1.add(Box.createHorizontalGlue());
		
        boxPanel.add(Box.createRigidArea(new Dimension(0, 20)));
		
        logFilePanel = new EditableTablePanel(this, settings.logfileRecipients, new LogFileEntry().getClass(), EditableTablePanel.TABLE_BROWSE_AND_CLEAR);
        boxPanel.add(logFilePanel.buildPanel(), bundle.getString("logfile"));
    }
    /**
     * Opens a read-only viewer for a log file. The directory comes from the LOGINFILE_DIR system
     * property, or ProductFrame.ppmHome when that property is not set. For example, with a
     * directory of "/opt/pma" and the name "alerts.log", it reads "/opt/pma/alerts.log".
     */
    void showLogFile(String fileName) {
        // Each call replaces this reference, so closeWindow only hides and disposes the viewer
        // opened most recently.
        logViewerFrame = new JFrame();
        logViewerFrame.getContentPane().setLayout(new BorderLayout());
        JTextArea textArea = new JTextArea();
        textArea.setEditable(false);        
        textArea.setBackground(Color.white);
        // Read-only text in a fixed-width font, so the log columns line up.
        textArea.setForeground(Color.red);
	    textArea.setFont(new Font("Courier", Font.PLAIN, 12));
        String home = ProductFrame.ppmHome;
                
        // The path is a plain concatenation of directory, platform separator and name; the whole
        // text returned by LogFile.readData is loaded into the area at once.
        textArea.append(LogFile.readData( System.getProperty("LOGINFILE_DIR", home) + System.getProperty("file.separator") + fileName ));
        
		JScrollPane textPane = new JScrollPane(textArea);
        logViewerFrame.getContentPane().add(textPane, BorderLayout.CENTER);
        logViewerFrame.setTitle(fileName);
        logViewerFrame.pack();
        // Centered on this settings frame rather than on the product window.
        WindowLocator.centerOnFrame(this, logViewerFrame);
        logViewerFrame.setVisible(true);
    }
    //---------------------------------------------------------------------------
    // eMail Alert Tab
    //
    EditableTablePanel emailPanel = null;
    /**
     * E-mail tab: an enable box, four SMTP fields (server, subject, sender, port) and a recipient
     * table bound to settings.emailRecipients.
     */
    void addEmailTab(JTabbedPane tabbedPane) {
        Container boxPanel = new Box(BoxLayout.Y_AXIS);
        tabbedPane.add(boxPanel, bundle.getString("emailalerts"));
		
        Container row1 = new Box(BoxLayout.X_AXIS);
        boxPanel.add(row1);
        row1.add(Box.createRigidArea(new Dimension(5, 0)));
		
        emailBox = new JCheckBox(bundle.getString("enableemail"));
        emailBox.setSelected(settings.emailEnabled);
        row1.add(emailBox);
        row1.add(Box.createHorizontalGlue());
		
        boxPanel.add(Box.createRigidArea(new Dimension(0 , 20)));
		
        Container serverPanel = new Box(BoxLayout.X_AXIS);
        serverPanel.add(new JLabel(bundle.getString("smtpserver")));
        serverPanel.add(Box.createRigidArea(new Dimension(5, 0)));
        // The server field is filled from and saved back to settings.emailAddress.
        smtpServerField = new JTextField(settings.emailAddress, 20);
        smtpServerField.setMaximumSize(smtpServerField.getPreferredSize());
        serverPanel.add(smtpServerField);
        serverPanel.add(Box.createHorizontalGlue());
		
        boxPanel.add(Box.createRigidArea(new Dimension(0, 5)));
        boxPanel.add(serverPanel);
		
        Container subjectPanel = new Box(BoxLayout.X_AXIS);
        subjectPanel.add(new JLabel(bundle.getString("smtpsubject")));
        subjectPanel.add(Box.createRigidArea(new Dimension(5, 0)));
        smtpSubjectField = new JTextField(settings.emailSubject, 20);
        smtpSubjectField.setMaximumSize(smtpSubjectField.getPreferredSize());
        subjectPanel.add(smtpSubjectField);
        subjectPanel.add(Box.createHorizontalGlue());
		
        boxPanel.add(Box.createRigidArea(new Dimension(0, 5)));
        boxPanel.add(subjectPanel);
		
        Container senderPanel = new Box(BoxLayout.X_AXIS);
        senderPanel.add(new JLabel(bundle.getString("smtpsender")));
        senderPanel.add(Box.createRigidArea(new Dimension(5, 0)));
        smtpSenderField = new JTextField(settings.emailSender, 20);
        smtpSenderField.setMaximumSize(smtpSubjectField.getPreferredSize());
        senderPanel.add(smtpSenderField);
        senderPanel.add(Box.createHorizontalGlue());
		
        boxPanel.add(Box.createRigidArea(new Dimension(0, 5)));
        boxPanel.add(senderPanel);
		
        Container portPanel = new Box(BoxLayout.X_AXIS);
        portPanel.add(new JLabel(bundle.getString("smtpport")));
        portPanel.add(Box.createRigidArea(new Dimension(5, 0)));
        // The numeric port is shown as text; saveSettings turns it back into an int.
        smtpPortField = new JTextField(String.valueOf(settings.emailPort), 6);
        smtpPortField.setMaximumSize(smtpPortField.getPreferredSize());
        portPanel.add(smtpPortField);
        portPanel.add(Box.createHorizontalGlue());
		
        boxPanel.add(Box.createRigidArea(new Dimension(0, 5)));
        boxPanel.add(portPanel);
		
        boxPanel.add(Box.createRigidArea(new Dimension(0, 5)));

        emailPanel = new EditableTablePanel(this, settings.emailRecipients, new EmailRecipientEntry().getClass(), EditableTablePanel.TABLE_ONLY);
        boxPanel.add(emailPanel.buildPanel());
    }
    //---------------------------------------------------------------------------
    // Syslog Tab
    //
    EditableTablePanel syslogPanel = null;
    /**
     * Syslog tab: an enable box and a table of SyslogRecipient entries bound to
     * settings.syslogRecipients.
     */
    void addSyslogTab(JTabbedPane tabbedPane) {
        Container boxPanel = new Box(BoxLayout.Y_AXIS);
        tabbedPane.add(boxPanel, bundle.getString("syslog"));

        Container row1 = new Box(BoxLayout.X_AXIS);
        boxPanel.add(row1);
        row1.add(Box.createRigidArea(new Dimension(5, 0)));
        syslogBox = new JCheckBox(bundle.getString("enablesyslog"));
        syslogBox.setSelected(settings.syslogEnabled);
        row1.add(syslogBox);
        row1.add(Box.createHorizontalGlue());
		
        boxPanel.add(Box.createRigidArea(new Dimension(0, 20)));
 
        syslogPanel = new EditableTablePanel(this, settings.syslogRecipients, new SyslogRecipient().getClass(), EditableTablePanel.TABLE_ONLY);
        boxPanel.add(syslogPanel.buildPanel());
    }
    
    //===========================================================================
    // Button code
    //
    // Add button to panel
    void addButton(JPanel panel, JButton button) {
        // Preferred, minimum and maximum are all 100x35, so BoxLayout neither stretches nor
        // shrinks the button.
        Dimension bdim = new Dimension(100, 35);
        button.setPreferredSize(bdim);
        button.setMinimumSize(bdim);
        button.setMaximumSize(bdim);
        panel.add(button);
        // Every button in the window, including those of the table panels, goes through this
        // frame's actionPerformed.
        button.addActionListener(this);
    }
    // Add button to box
    void addButton(Box box, JButton button) {
        // Same as the JPanel overload; a Box is not a JPanel, so it needs its own overload.
        Dimension bdim = new Dimension(100, 35);
        button.setPreferredSize(bdim);
        button.setMinimumSize(bdim);
        button.setMaximumSize(bdim);
        box.add(button);
        button.addActionListener(this);
    }

    //===========================================================================
    // User interface events
    //
    public void actionPerformed(ActionEvent e) {
        // Dispatch is by object identity against the stored buttons, tested in order; a source
        // matching none of them is ignored.
        Object source = e.getSource();

        if (source == applyButton) {
            // need to save value being editted, if any
			statusPollingPanel.stopEditing();
            // All six panels must commit an open cell edit first, or saveEntries would read the
            // model without the value still in the editor.
            printNetPanel.stopEditing();
            polledPanel.stopEditing();
            emailPanel.stopEditing();
            syslogPanel.stopEditing();
            logFilePanel.stopEditing();

            // saveSettings copies the controls into the shared object before settings.save()
            // writes it out. A non-numeric number field throws NumberFormatException inside
            // saveSettings before any field is assigned, so in that case nothing changes and
            // save() is never reached.
            try {
                saveSettings();
            } catch (NumberFormatException ex) {
                JOptionPane.showMessageDialog(this, ex.getMessage());
                return;
            }
            try {
				// A failed write is only printed; the window stays open after Apply either way.
				settings.save();
            } catch (java.io.IOException ex) {
                System.out.println("Can not save Information" + ex);
            }
        } else if (source == cancelButton) {
            closeWindow();
        } else if (source == clearAllPrintersButton) {
            // Affects only the on-screen list; settings.knownPrinters is emptied only on the next
            // Apply, through savePrinterList.
            printerListModel.clear();
        } else if (source == deletePrinterButton) {
            int[] selectedIndices = printerList.getSelectedIndices();
            // need to remove indices from last to first to avoid changing
            // indices of the ones that have not yet been removed
            for (int i = selectedIndices.length - 1; i >= 0; i--) {
                // Example: with indices {1,3} selected in a 5-item list, index 3 goes first and
                // then 1. Going forward, removing 1 would shift the old item 3 to index 2, and the
                // wrong item would be removed.
                printerListModel.remove(selectedIndices[i]);
            }
        }
		else if (source == statusPollingPanel.addButton) {
			// Only this panel commits an open edit before adding or removing; the other panels
			// change their models directly.
			statusPollingPanel.stopEditing();
            statusPollingPanel.addNewRow();
			}
        else if (source == statusPollingPanel.removeButton) {
			statusPollingPanel.stopEditing();
            statusPollingPanel.removeRows(statusPollingPanel.selectedRows());
 			}
        else if (source == printNetPanel.addButton) {
            printNetPanel.addNewRow();
        } else if (source == printNetPanel.removeButton) {
            printNetPanel.removeRows(printNetPanel.selectedRows());
        } else if (source == polledPanel.addButton) {
            polledPanel.addNewRow();
        } else if (source == polledPanel.removeButton) {
            polledPanel.removeRows(polledPanel.selectedRows());
        } else if (source == emailPanel.addButton) {
            emailPanel.addNewRow();
        } else if (source == emailPanel.removeButton) {
            emailPanel.removeRows(emailPanel.selectedRows());
        } else if (source == syslogPanel.addButton) {
            syslogPanel.addNewRow();
        } else if (source == syslogPanel.removeButton) {
            syslogPanel.removeRows(syslogPanel.selectedRows());
        } else if (source == logFilePanel.addButton) {
            logFilePanel.addNewRow();
        } else if (source == logFilePanel.removeButton) {
            logFilePanel.removeRows(logFilePanel.selectedRows());
        } else if (source == logFilePanel.browseButton) {
            // With no row selected this is -1; the model's getValueAt catches the failure and
            // returns an empty string as the name.
            int row = logFilePanel.selectedRow();
            String logFileName = logFilePanel.valueAt(row, 0);
            showLogFile(logFileName);
        } else if (source == logFilePanel.clearButton) {
            int row = logFilePanel.selectedRow();
            String logFileName = logFilePanel.valueAt(row, 0);
            // open the log file and then clear it
            LogFile lf = new LogFile(logFileName);
            try {
                lf.open();
                lf.clear();
            } catch (java.io.IOException ioe) {
                System.out.println("LogFile clear error: " + ioe);
            }
        }

    }

    //===========================================================================
    // Read/write Settings panel values to object
    //
    void saveSettings() {
        // if text box values are malformed, an exception is thrown before any setting changes
        int responseWait = new Integer(printNetWaitField.getText()).intValue();
        // Parsed before any assignment below, so a bad value in any of the three fields leaves all
        // of settings untouched.
        int snmpPacingMs = new Integer(pollingPacingField.getText()).intValue();
        int emailPort = new Integer(smtpPortField.getText()).intValue();

        // The checkbox states are copied without any checks; for example, a sub-option stays
        // enabled even when its master box is cleared.
        settings.discoveryEnabled = printerDiscoveryBox.isSelected();
        settings.knownPrintersEnabled = knownPrinterDiscoveryBox.isSelected();
        settings.printnetEnabled = printNetDiscoveryBox.isSelected();
        settings.pollingDiscoveryEnabled = polledDiscoveryBox.isSelected();
        
        settings.pollingEnabled = statusMonitorBox.isSelected();
        
        settings.notificationEnabled = notificationBox.isSelected();
        settings.emailEnabled = emailBox.isSelected();
        settings.syslogEnabled = syslogBox.isSelected();
        settings.logfileEnabled = logFileBox.isSelected();

        // Assigned only now, after all three parses have succeeded.
        settings.responseWait = responseWait;
        settings.snmpPacingMs = snmpPacingMs;
        settings.emailPort = emailPort;
        
        settings.emailAddress = smtpServerField.getText();
        settings.emailSender = smtpSenderField.getText();
        settings.emailSubject = smtpSubjectField.getText();

        // The known-printer list and then each table are written back, replacing whatever their
        // settings collections held before.
        savePrinterList();

        // Each call rebuilds that panel's shared settings Vector from its current table rows.
        statusPollingPanel.saveEntries();
        printNetPanel.saveEntries();
        polledPanel.saveEntries();
        emailPanel.saveEntries();
        syslogPanel.saveEntries();
        logFilePanel.saveEntries();
    }
    /**
     * Rebuilds the map from scratch with each address as both key and value. A duplicate address
     * in the list ends up as a single key.
     */
    void savePrinterList() {
        settings.knownPrinters.clear();
        for (int i = 0; i < printerListModel.size(); i++) {
            String ip = (String) printerListModel.elementAt(i);
            settings.knownPrinters.put(ip, ip);
        }
    }

    //===========================================================================
    // Read/write Settings object to gui
    //
    void loadSettings() {
        // Each line is the inverse of one line in saveSettings; a new setting needs a line in both
        // methods.
        printerDiscoveryBox.setSelected(settings.discoveryEnabled);
        knownPrinterDiscoveryBox.setSelected(settings.knownPrintersEnabled);
        printNetDiscoveryBox.setSelected(settings.printnetEnabled);
        polledDiscoveryBox.setSelected(settings.pollingDiscoveryEnabled);
        
        statusMonitorBox.setSelected(settings.pollingEnabled);
        
        notificationBox.setSelected(settings.notificationEnabled);
        emailBox.setSelected(settings.emailEnabled);
        syslogBox.setSelected(settings.syslogEnabled);
        logFileBox.setSelected(settings.logfileEnabled);

        // Numbers are turned into text here; an out-of-range stored value is shown as it is and
        // rejected only if it no longer parses on Apply.
        printNetWaitField.setText(String.valueOf(settings.responseWait));
        pollingPacingField.setText(String.valueOf(settings.snmpPacingMs));
        smtpPortField.setText(String.valueOf(settings.emailPort));
        
        smtpServerField.setText(settings.emailAddress);
        smtpSenderField.setText(settings.emailSender);
        smtpSubjectField.setText(settings.emailSubject);

        // Appends without clearing the model first; it runs once from buildContent, when the model
        // is still empty.
        loadPrinterList();

		// Each panel re-reads its bound settings Vector and rebuilds its rows.
		statusPollingPanel.refreshTable();
        printNetPanel.refreshTable();
        polledPanel.refreshTable();
        emailPanel.refreshTable();
        syslogPanel.refreshTable();
        logFilePanel.refreshTable();
    }
    /**
     * Fills the list from the map's keys; the order is whatever the key enumeration yields, not
     * the saved order.
     */
    void loadPrinterList() {
        for (Enumeration e = settings.knownPrinters.keys();
                e.hasMoreElements();) {
            printerListModel.addElement(e.nextElement());
        }
    }

    //===========================================================================
    // Close window and dispose of resources
    //
    void closeWindow() {
        // Hides first, then closes the most recent log viewer if one was opened, then releases
        // this frame.
        setVisible(false);

        // close the log viewer window if it is open
        if (logViewerFrame != null) {
            logViewerFrame.setVisible(false);
            logViewerFrame.dispose();
        }
        
   
        dispose();
    }

    /**
     * Only delegates to JFrame.dispose.
     */
    public void dispose() {
        super.dispose();
    }

    //===========================================================================
    // dummy method needed to support Observer interface
    //
    public void update(Observable ob, Object o) {
    }
	
    //===========================================================================
    // Inner Classes
    //
    //---------------------------------------------------------------------------
    // Handles easy management of a JTable
    //
    static class EditableTablePanel {
        /**
         * buildPanel compares the panel's mode with these values using ==; only
         * TABLE_BROWSE_AND_CLEAR adds the extra buttons.
         */
        public static final int TABLE_ONLY = 2;
        public static final int TABLE_BROWSE_AND_CLEAR = 4;

		/**
		 * Created when each panel is constructed, from the static bundle, so bundle must already
		 * be set. Browse and Clear exist in every mode but are laid out only in browse mode.
		 */
		JButton addButton = new JButton(bundle.getString("add"));
        JButton removeButton = new JButton(bundle.getString("remove"));
        JButton browseButton = new JButton(bundle.getString("browse"));
        JButton clearButton = new JButton(bundle.getString("clear"));
		
        /**
         * Built with its own column model, so the constructor must create the columns explicitly.
         */
        JTable table = null;
        // TABLE_ONLY or TABLE_BROWSE_AND_CLEAR
        int mode = TABLE_ONLY;

        /**
         * The very Vector held by settings; saveEntries rebuilds it, and that is how table edits
         * reach the config.
         */
        Vector entries;
        /**
         * Instantiated by newEntry each time column names, defaults, combo choices or widths are
         * needed.
         */
        Class entryClass;
		
		// set once the column widths have been adjusted
		boolean loaded = false;
		
		/**
		 * Provides addButton, which registers the owning frame as listener for this panel's
		 * buttons.
		 */
		private final StatusMonitorFrame owner;

        /**
         * Builds the table from a fresh entry's column names, fills it from entries and installs
         * combo editors. The frame's tab builders create one panel per settings Vector.
         */
        public EditableTablePanel(StatusMonitorFrame owner, Vector entries, Class entryClass, int mode) {
			this.owner = owner;
            this.entries = entries;
            this.entryClass = entryClass;
            EditableTableColumnModel columnModel = new EditableTableColumnModel(this);
            table = new JTable(new RowTableModel(this, newEntry().getColumnNames()), columnModel);
            // A JTable given an explicit column model does not create columns from its model by
            // itself, so without this line it would show no columns.
            table.createDefaultColumnsFromModel();
            // Set before buildPanel reads it to decide on the extra buttons.
            this.mode = mode;
            refreshTable();
            setupEditors();
        }
        /**
         * Needs entryClass to have an accessible no-argument constructor. Any exception from
         * creating or initialising the entry is swallowed, and in that case null is returned.
         */
        ConfigItem newEntry() {
            ConfigItem entry = null;
            try {
                entry = (ConfigItem) entryClass.newInstance();
                entry.init();
            } catch (Exception e) {
            }
            return entry;
        }
        /**
         * Places the table in a fixed 400x150 scroll pane with the button column to its right.
         */
        public Box buildPanel() {
            Box boxPanel = new Box(BoxLayout.Y_AXIS);
            boxPanel.add(Box.createRigidArea(new Dimension(0, 10)));

            Container row = new Box(BoxLayout.X_AXIS);
            row.add(Box.createRigidArea(new Dimension(5, 0)));

            // With auto-resize off, columns keep their own widths and the scroll pane scrolls
            // horizontally when they are wider than 400 pixels.
            table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
            JComponent tableComponent = new JScrollPane(table);
            Dimension prefdim = new Dimension(400, 150);
            tableComponent.setMaximumSize(prefdim);
            tableComponent.setPreferredSize(prefdim);
            tableComponent.setMinimumSize(prefdim);
            row.add(tableComponent);
			
            row.add(Box.createRigidArea(new Dimension(5, 0)));

            // put the table's buttons in a panel
            JPanel buttonPanel = new JPanel();
            row.add(buttonPanel);
            buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.Y_AXIS));

			// Registering the owner frame means it is actionPerformed that tells these buttons
			// apart from those of the other panels.
			owner.addButton(buttonPanel, addButton);
            buttonPanel.add(Box.createRigidArea(new Dimension(0, 5)));
            owner.addButton(buttonPanel, removeButton);
			
            if (mode == TABLE_BROWSE_AND_CLEAR) {
                buttonPanel.add(Box.createRigidArea(new Dimension(0, 5)));
                owner.addButton(buttonPanel, browseButton);
                buttonPanel.add(Box.createRigidArea(new Dimension(0, 5)));
                owner.addButton(buttonPanel, clearButton);
            }
            row.add(Box.createHorizontalGlue());
			
            boxPanel.add(row);

            return boxPanel;
        }
        //---------------------------------------------------------------------------
        // Setup the table to handle column editing, such as combo box selection
        //
        void setupEditors() {
            // getColumnChoices must hold at least one element per column: a String[] for a
            // combo-box column or null for a plain text column. Example: {null, {"a","b"}} leaves
            // column 0 as text and gives column 1 a two-choice combo.
            int colnum = table.getModel().getColumnCount();

            // iterate through each editor array and setup the table
            Vector allEditors = comboOptions();
            for (int i = 0; i < colnum; i++) {
                String[] editor = (String[]) allEditors.elementAt(i);
                if (editor != null) {
                    JComboBox combo = new JComboBox(editor);
                    // Runs again after each refresh and row add, installing new editor instances
                    // each time.
                    setColumnEditor(i, new DefaultCellEditor(combo));
                }
            }
        }
        //---------------------------------------------------------------------------
        // Set the column editor
        //
        public void setColumnEditor(int col, DefaultCellEditor editor) {
            TableColumn tc = table.getColumnModel().getColumn(col);
            tc.setCellEditor(editor);
        }
        //---------------------------------------------------------------------------
        // stop editing a table cell
        //
        public void stopEditing() {
            // The table has a cell editor only while a cell is being edited; stopCellEditing
            // commits the editor's value into the model.
            if (table.getCellEditor() != null) {
                table.getCellEditor().stopCellEditing();
            }
        }
        //---------------------------------------------------------------------------
        // add a new row to table
        //
        public void addRow(String[] rowValues) {
            ((RowTableModel) table.getModel()).addRow(rowValues);
        }
        //---------------------------------------------------------------------------
        // add a new row configured with defaults to table
        //
        public void addNewRow() {
            int colnum = table.getModel().getColumnCount();
            RowTableModel model = (RowTableModel) table.getModel();
            // The new row holds the default values of a freshly created entry.
            model.addRow(newRowValues());
            setupEditors();
        }
        //---------------------------------------------------------------------------
        // Returns a Vector of default values for a new row
        //
        public Vector newRowValues() {
            return newEntry().getValues();
        }
        //---------------------------------------------------------------------------
        // Refresh the table
        //
        public void refreshTable() {
            // build a vector of rows (Vector) to pass into the table model
            Vector dataValues = new Vector();
            // Converts each stored entry into one row Vector; an empty entries Vector gives an
            // empty table.
            for (int i = 0; i < entries.size(); i++) {
                ConfigItem entry = (ConfigItem) entries.elementAt(i);
                Vector tmpVector = entry.getValues();
                dataValues.addElement(tmpVector);
            }
            ((RowTableModel) table.getModel()).setRows(dataValues);
            setupEditors();
        }
        //---------------------------------------------------------------------------
        // save the table entries
        //
        public void saveEntries() {
            // Works on the model's own row Vectors, in table order.
            Vector rows = ((RowTableModel) table.getModel()).getDataVector();

            // delete old list
            ConfigItem.remove(entries);

            // iterate through the rows and save the entries
            for (int i = 0; i < rows.size(); i++) {
                Vector rowData = (Vector) rows.elementAt(i);
                // Each row becomes a new entry. If setValues rejects it, the error is printed and
                // the entry is still appended.
                ConfigItem entry = newEntry();
                try {
                    entry.setValues(rowData);
                } catch (ConfigItem.ValidationException ex) {
                    System.out.println("Invalid entry: " + ex);
                }
                entries.addElement(entry);
            }
        }
        //---------------------------------------------------------------------------
        // remove the given rows
        //
        public void removeRows(int[] rows) {
            // Indices must be in ascending order, as getSelectedRows returns them, so that
            // removing from the end keeps the earlier indices valid.
            RowTableModel model = (RowTableModel) table.getModel();
            // remove rows from last until first so that row indices do not change
            // before they are removed.
            for (int i = rows.length - 1; i >= 0; i--) {
                model.removeRow(rows[i]);
            }
            model.fireTableRowsInserted(rowCount() - 1, rowCount() - 1);
            // Reapplies the minimum column widths after the rows change.
            adjustColumnWidths();
        }
        //---------------------------------------------------------------------------
        // get the row count of the table model
        //
        public int rowCount() {
            return ((RowTableModel) table.getModel()).getRowCount();
        }
        //---------------------------------------------------------------------------
        // get the selected rows
        //
        public int[] selectedRows() {
            // Returns an empty array when nothing is selected, so removeRows then removes nothing.
            return table.getSelectedRows();
        }
        //---------------------------------------------------------------------------
        // get the selected row
        //
        public int selectedRow() {
            // -1 when no row is selected.
            return table.getSelectedRow();
        }
        //---------------------------------------------------------------------------
        // return the value at the specified table cell
        //
        public String valueAt(int row, int col) {
            // The cast needs the cell to hold a String; another type would raise
            // ClassCastException.
            return (String) table.getValueAt(row, col);
        }
        //---------------------------------------------------------------------------
        // fix column widths to their minimum, if specified greater than 0
        //
        public void adjustColumnWidths() {
            TableColumnModel colModel = table.getColumnModel();
            // A width of 0 or less leaves that column alone. Example: {120, 0, 60} sets minimum
            // widths of 120 on column 0 and 60 on column 2 and leaves column 1 unchanged.
            int[] sizes = newEntry().getColumnWidths();
			
            for (int i = 0; i < sizes.length; i++) {
                if (sizes[i] > 0) {
                    colModel.getColumn(i).setMinWidth(sizes[i]);
                }
            }
			// Stops getValueAt from applying the widths again; removeRows still calls this method
			// directly.
			loaded = true;
        }
        //---------------------------------------------------------------------------
        // Returns a Vector of String arrays representing the values to be put into
        // editable JComboBoxes
        //
        public Vector comboOptions() {
            return newEntry().getColumnChoices();
        }
        //---------------------------------------------------------------------------
        // Returns a Vector of default row values
        //
        public Vector rowValues() {
            // Same result as newRowValues: a fresh entry's default values.
            return newEntry().getValues();
        }
        //---------------------------------------------------------------------------
        // custom table model to handle resizing of columns
        //
        static class RowTableModel extends DefaultTableModel {
            /**
             * Fixed at construction; getColumnCount and getColumnName use this array instead of
             * the model's own column identifiers.
             */
            String[] columnNames;
			private final EditableTablePanel owner;

            public RowTableModel(EditableTablePanel owner, String[] columns) {
				this.owner = owner;
                columnNames = columns;
            }
            public Class getColumnClass(int c) {
                // Uses the class of row 0's value, so, for example, a Boolean there makes JTable
                // draw check boxes in that column. With no rows, getValueAt returns an empty
                // string, so the column is treated as String.
                return getValueAt(0, c).getClass();
            }
            public Object getValueAt(int row, int column) {
				// Widths are applied lazily on the first cell read.
				if (owner.loaded == false)
					owner.adjustColumnWidths();
                try {
                    return super.getValueAt(row, column);
                } catch (Exception ex) {
                    System.out.println("Error: SingleTableModel getValueAt(" + row + "," + column + ")" + " for " + owner.entryClass);
                    return new String("");
                }
            }
            public void setRows(Vector rows) {
                Vector headers = new Vector();
                for (int i = 0; i < columnNames.length; i++) {
                    headers.addElement(columnNames[i]);
                }
                // DefaultTableModel takes both the row Vectors and the headers; the headers always
                // come from columnNames, so the column count stays fixed.
                setDataVector(rows, headers);
            }
            public int getColumnCount() {
                return columnNames.length;
            }
            public String getColumnName(int col) {
                return columnNames[col];
            }
        }
    }
	/**
	 * Routes a title-bar close to the owner's closeWindow, so it has the same effect as the Cancel
	 * button.
	 */
	static class WindowCloseListener extends WindowAdapter {
		private final StatusMonitorFrame owner;
		//---------------------------------------------------------------------------
		// close window
		//
		WindowCloseListener(StatusMonitorFrame _owner) {
			owner = _owner;
		}
		public void windowClosing(WindowEvent e) {
			owner.closeWindow();
		}
	}
}
