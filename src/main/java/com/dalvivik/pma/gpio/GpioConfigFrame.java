/*
 * Edits a table of GPIO event-to-action mappings and saves it as a file, or sends it to a printer
 * and reads it back. Selecting a row copies its Mapping into `workingMapping`, which the name
 * field and the two combos edit. Add and Update then write that copy back into the MappingTable
 * model. `mapping` holds the row being edited, and `modified` drives both the title asterisk and
 * the discard prompt. Saved data is two 16-bit header words followed by the model's own data,
 * stored under the entry "_gpiomap.dat" tagged "GPIO". Menu, toolbar and button commands all go
 * through one ActionHandler per named action registered in `resources`.
 */
package com.dalvivik.pma.gpio;

import com.dalvivik.pma.pdb.PrinterConnection;
import com.dalvivik.pma.products.ProductFrame;
import com.dalvivik.pma.util.BundleReader;
import com.dalvivik.pma.util.PrinterDownloadTask;
import com.dalvivik.pma.util.FileUploader;
import com.dalvivik.pma.util.BundleEntry;
import com.dalvivik.pma.util.MessageBundle;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.Observable;
import java.util.Observer;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.ToolTipManager;
import javax.swing.UIManager;
import javax.swing.border.CompoundBorder;
import javax.swing.border.TitledBorder;
import javax.swing.plaf.metal.MetalRadioButtonUI;

/**
 * GPIO configuration frame
 *
 */
public class GpioConfigFrame extends JFrame {
    /**
     * Static, so the nested button and handler classes can use it too. It supplies labels,
     * messages and icons, and holds the actions that buildLayout registers by name and later
     * fetches with getAction.
     */
    public static MessageBundle resources =
        new MessageBundle('e', "com.dalvivik.pma.resources.GpioConfigManager");

    private JMenuBar menuBar;
    private JToolBar toolBar;
    /**
     * Null when the frame is opened on its own; the upload and download commands are registered
     * only when a parent is given, because both call parent.promptForPrinter.
     */
    private ProductFrame parent = null;
    /**
     * Printers chosen last for upload and download; they are reused without a prompt while the
     * matching "use last selected" menu check item is ticked.
     */
    private PrinterConnection uploadDevice = null;
    private PrinterConnection downloadDevice = null;
    /**
     * Changed only through setModified, so the title's asterisk always matches it;
     * confirmDiscardChanges prompts only while it is true.
     */
    private boolean modified = false;
    private String title = resources.getString("application");
    private String fileName = "new.gpc";
    private JTextField nameField = new JTextField();
    private JComboBox eventCombo;
    private JComboBox actionCombo;
    /**
     * Each tick of the status timer overwrites this text with the current date and time.
     */
    private JLabel statusLabel = new JLabel("Status: Ok");
    /**
     * Package-private; loadFromBytes replaces its model, so code must fetch the model through
     * table.getModel() each time rather than keep a reference.
     */
    JTable table = new JTable(new MappingTable());
    /**
     * Kept as a field because onActionChanged enables or disables it directly.
     */
    private JButton paramsButton = new JButton();
    // mapping from the table that the editor updates
    private Mapping mapping = new Mapping();
    // editor's copy of the mapping, not yet stored in the table
    private Mapping workingMapping = new Mapping();
    private InputStatePanel inputStatePanel = new InputStatePanel(this);
    /**
     * Fires every second to show the clock; showStatus delays its next tick so that a message
     * stays visible for a while.
     */
    private Timer statusTimer;
    /**
     * Null until a file is opened or saved, and reset to null after an upload, so the next Save
     * asks for a file.
     */
    protected File currentFile = null;
    // first header word of the GPIO file
    private int initialState = 0;

    /**
     * The event combo's entries, shared by every frame because they are static; findEventItem maps
     * any stored event back to one of these.
     */
    public static GpioEvent[] gpioEvents = {
        new GpioEvent("Input Opto-coupler", 256),
        new GpioEvent("Printer Error", 848),
        new GpioEvent("Printer Warning", 850),
        new GpioEvent("Printer Powered Up", 512),
        new GpioEvent("Printer Offline", 513),
        new GpioEvent("Printer Online", 514),
        new GpioEvent("Label Present", 775),
        new GpioEvent("Label Taken", 807),
        new GpioEvent("Printer Starts Printing", 515),
        new GpioEvent("Printer Ends Printing", 516),
        new GpioEvent("Ready To Print", 522),
        new GpioEvent("Start Paper Move", 517),
        new GpioEvent("End Paper Move", 518),
        new GpioEvent("Start Data Processing", 519),
        new GpioEvent("End Data Processing", 520),
        new GpioEvent("Printer Buffers Empty", 521),
    };

    // the actions this frame offers (ids of the built GpioAction)
    public static GpioAction[] gpioActions = {
        new GpioAction("Output Opto-coupler", GpioAction.ACTION_GPIO_OPTO_COUPLER),
        new GpioAction("Output Relay", GpioAction.ACTION_GPIO_RELAY),
        new GpioAction("Printer Offline", GpioAction.ACTION_OFFLINE),
        new GpioAction("Printer Online", GpioAction.ACTION_ONLINE),
        new GpioAction("On/Offline Switch", GpioAction.ACTION_ON_OFFLINE_SWITCH),
        new GpioAction("Form Feed", GpioAction.ACTION_FROM_FEED),
        new GpioAction("Reprint Last Page", GpioAction.ACTION_REPRINT),
        new GpioAction("Start Printing", GpioAction.ACTION_START_PRINT),
        new GpioAction("Pause Printing", GpioAction.ACTION_PAUSE_PRINT),
        new MovePaperAction(),
        new GpioAction("Clear Buffer", GpioAction.ACTION_CLEAR_BUFFER),
        new GpioAction("Reply to Host", GpioAction.ACTION_REPLY_TO_HOST)
    };

    /**
     * Installed at the end of buildLayout; it forwards only key presses that come from the mapping
     * table.
     */
    private KeyListener keyListener = new KeyAdapter() {
        public void keyPressed(KeyEvent e) {
            if(e.getSource() == table)
                handleKeyPressed(e);
        }
    };

    /**
     * A double-click with at least one row selected loads the selected row into the editor, the
     * same as pressing Enter.
     */
    private MouseListener mouseListener = new MouseAdapter() {
        public void mouseClicked(MouseEvent e) {
            if(e.getSource() == table) {
                if(e.getClickCount() == 2) {
                    if(table.getSelectedRowCount() > 0) {
                        editMapping();
                    }
                }
            }
        }
    };

    /**
     * Standalone use: no parent, so there are no printer upload or download commands.
     */
    public GpioConfigFrame() {
        this(null);
    }

    /**
     * buildLayout must run before resetEditor, which selects items in the combos it creates. Any
     * exception is printed and the frame is left as far as it got.
     */
    public GpioConfigFrame(ProductFrame parent) {
        try {
            setTitle(title + " - " + fileName);
            this.parent = parent;
            buildLayout();
            setLocation(100, 80);
            pack();
            setVisible(true);
            resetEditor();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Builds the actions, menus, toolbar, editor panel, mapping table and status bar. The actions
     * are registered first because every later step fetches them by name through
     * resources.getAction.
     */
    private void buildLayout() throws Exception {
        Container pane = getContentPane();
        pane.setLayout(new BorderLayout());
        String[] actions = null;

        // Without a parent, no upload, download or "use last selected" names are registered.
        if(parent == null) {
            actions = new String[] {"new", "open", "save", "saveas",
                                    "print", "quit", "parameters",  "eventParameters",
                                    "newMapping", "addMapping", "updateMapping",
                                    "eventChanged", "actionChanged", "statusTimer"};
        } else {
            actions = new String[] {"new","open", "save","saveas",
                                    "quit", "upload", "download",
                                    "jcbUpUseLastSelected", "jcbDownUseLastSelected",
                                    "parameters", "eventParameters",
                                    "newMapping", "addMapping", "updateMapping",
                                    "eventChanged", "actionChanged", "statusTimer"};
        }

        // Each handler's NAME is its command string, and ActionHandler.actionPerformed dispatches
        // on that NAME, so a name listed here needs a matching branch to do anything.
        for(int i = 0; i < actions.length; i++) {
            AbstractAction action = new ActionHandler(this, actions[i]);
            resources.putAction(action.getValue(Action.NAME), action);
        }

        // fire this timer every second to update the clock
        statusTimer = new Timer(1000, resources.getAction("statusTimer"));
        // showStatus later restarts this timer with a longer initial delay.
        statusTimer.start();
        menuBar = resources.createMenuBar("menubar");
        setJMenuBar(menuBar);

        // The combos hold the shared static entries. Binding an action makes each selection
        // change, including programmatic ones, call onEventChanged or onActionChanged.
        eventCombo = new JComboBox(gpioEvents);
        eventCombo.setAction(resources.getAction("eventChanged"));
        actionCombo = new JComboBox(gpioActions);
        actionCombo.setAction(resources.getAction("actionChanged"));
        toolBar = resources.createToolBar("toolbar");
        toolBar.setFloatable(false);

        JPanel pnlMappingEdit = new JPanel(new BorderLayout());
        TitledBorder titledBorder =
            new TitledBorder(BorderFactory.createEtchedBorder(Color.white,
                                                              new Color(134, 134, 134)),
                             resources.getString("event2Action"));
        JPanel pnlNorth = new JPanel(new GridBagLayout());
        // The event parameters button follows the enabled state of its action, which
        // onEventChanged sets. The action parameters button is enabled directly.
        paramsButton.setAction(resources.getAction("parameters"));
        paramsButton.setText(resources.getLabel("parameters") + "...");
        JButton eventParamsButton = new JButton(resources.getAction("eventParameters"));
        eventParamsButton.setText(resources.getLabel("parameters") + "...");
        JPanel pnlFields = new JPanel(new GridBagLayout());
        pnlFields.setBorder(titledBorder);

        JButton newMappingButton = new JButton(resources.getAction("newMapping"));
        newMappingButton.setText(resources.getLabel("new"));
        JButton addMappingButton = new JButton(resources.getAction("addMapping"));
        addMappingButton.setText(resources.getLabel("add"));
        JButton updateMappingButton = new JButton(resources.getAction("updateMapping"));
        updateMappingButton.setText(resources.getLabel("update"));

        CompoundBorder compoundBorder =
            BorderFactory.createCompoundBorder(BorderFactory.createEtchedBorder(Color.white,
                                                                                new Color(148, 145, 140)),
                                               BorderFactory.createEmptyBorder(5, 5, 5, 5));
        JPanel pnlButtons = new JPanel(new GridLayout(3, 1, 5, 5));
        pnlButtons.setBorder(compoundBorder);
        // Renders cells in any table column whose class is Mapping.
        table.setDefaultRenderer(Mapping.class, new MappingCellRenderer());

        pane.add(toolBar, BorderLayout.NORTH);
        pane.add(pnlMappingEdit, BorderLayout.CENTER);

        // initial GPIO input state panel
        JPanel pnlInputState = new JPanel(new GridBagLayout());
        pnlInputState.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEtchedBorder(Color.white,
                                                                                                   new Color(148, 145, 140)),
                                                                   BorderFactory.createEmptyBorder(0, 0, 0, 0)));
        pnlInputState.add(new JLabel("Initial GPIO Input State:"),
                          new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.SOUTHEAST,
                                                 GridBagConstraints.NONE, new Insets(0, 0, 9, 11), 0, 0));
        pnlInputState.add(inputStatePanel,
                          new GridBagConstraints(1, 0, 1, 1, 0.0, 1.0, GridBagConstraints.CENTER,
                                                 GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));

        // first map page with the mapping table; the second tab is disabled
        JPanel pnlFirstPage = new JPanel(new BorderLayout());
        pnlFirstPage.add(new JScrollPane(table), BorderLayout.CENTER);
        pnlFirstPage.add(pnlInputState, BorderLayout.SOUTH);
        JTabbedPane tabPane = new JTabbedPane(JTabbedPane.BOTTOM);
        tabPane.addTab("Map 1", pnlFirstPage);
        tabPane.addTab("Map 2", new JScrollPane(new JTable(1, 10)));
        tabPane.setEnabledAt(1, false);

        pnlMappingEdit.add(tabPane, BorderLayout.CENTER);
        pnlMappingEdit.add(pnlNorth, BorderLayout.NORTH);
        pnlNorth.add(pnlFields, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0,
                                                       GridBagConstraints.CENTER,
                                                       GridBagConstraints.HORIZONTAL,
                                                       new Insets(5, 0, 5, 5), 0, 0));
        // Grid of the editor fields: column 0 holds the labels, column 1 the inputs and column 2
        // the parameter buttons. Row 0 is the name, row 1 the event and row 2 the action.
        pnlFields.add(nameField, new GridBagConstraints(1, 0, 1, 1, 1.0, 1.0,
                                                        GridBagConstraints.CENTER,
                                                        GridBagConstraints.HORIZONTAL,
                                                        new Insets(5, 0, 5, 5), 0, 0));
        pnlFields.add(new JLabel(resources.getLabel("action") + ":"),
                      new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0,
                                             GridBagConstraints.CENTER,
                                             GridBagConstraints.NONE,
                                             new Insets(5, 5, 5, 11), 0, 0));
        pnlFields.add(new JLabel(resources.getLabel("event") + ":"),
                      new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
                                             GridBagConstraints.NORTH,
                                             GridBagConstraints.NONE,
                                             new Insets(5, 5, 5, 11), 0, 0));
        pnlFields.add(eventCombo, new GridBagConstraints(1, 1, 1, 1, 0.0, 1.0,
                                                         GridBagConstraints.CENTER,
                                                         GridBagConstraints.HORIZONTAL,
                                                         new Insets(5, 0, 5, 5), 0, 0));
        pnlFields.add(actionCombo, new GridBagConstraints(1, 2, 1, 1, 0.0, 1.0,
                                                          GridBagConstraints.NORTH,
                                                          GridBagConstraints.HORIZONTAL,
                                                          new Insets(5, 0, 0, 5), 0, 0));
        pnlFields.add(new JLabel(resources.getLabel("name") + ":"),
                      new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
                                             GridBagConstraints.CENTER,
                                             GridBagConstraints.NONE,
                                             new Insets(5, 5, 5, 11), 0, 0));
        pnlFields.add(eventParamsButton, new GridBagConstraints(2, 1, 1, 1, 0.0, 1.0,
                                                                GridBagConstraints.EAST,
                                                                GridBagConstraints.NONE,
                                                                new Insets(5, 5, 5, 5), 0, 0));
        pnlFields.add(paramsButton, new GridBagConstraints(2, 2, 1, 1, 0.0, 1.0,
                                                           GridBagConstraints.EAST,
                                                           GridBagConstraints.NONE,
                                                           new Insets(5, 5, 5, 5), 0, 0));
        // The New, Add and Update buttons sit in a column to the right of the field panel and
        // stretch to its height.
        pnlNorth.add(pnlButtons, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0,
                                                        GridBagConstraints.CENTER,
                                                        GridBagConstraints.BOTH,
                                                        new Insets(13, 0, 7, 0), 0, 0));
        pnlButtons.add(newMappingButton, null);
        pnlButtons.add(addMappingButton, null);
        pnlButtons.add(updateMappingButton, null);

        // The status bar sits along the bottom of the frame and shows either the clock or the
        // latest message from showStatus.
        statusLabel.setBorder(BorderFactory.createLoweredBevelBorder());
        JPanel pnlStatus = new JPanel(new GridLayout());
        pnlStatus.add( statusLabel, null);
        pane.add(pnlStatus, BorderLayout.SOUTH);

        // add listeners after table has been updated
        table.addKeyListener(keyListener);
        table.addMouseListener(mouseListener);
    }

    /**
     * Enter loads the selection into the editor and Delete removes the selected rows. Consuming
     * the event stops the table's own key binding for Enter from moving the selection afterwards;
     * Enter is consumed even when no row is selected.
     */
    void handleKeyPressed(KeyEvent e) {

        int code = e.getKeyCode();
        if(code == KeyEvent.VK_ENTER) {
            if(table.getSelectedRowCount() > 0) {
                editMapping();
            }
            e.consume();
        } else if(code == KeyEvent.VK_DELETE) {
            deleteSelectedRows();
            e.consume();
        }
    }
    /**
     * Deletes current selection in table
     */
    private void deleteSelectedRows() {
        // With nothing selected this does nothing and leaves the modified flag as it is.
        if(table.getSelectedRowCount() > 0) {
            ((MappingTable)table.getModel()).removeRows(table.getSelectedRows());
            setModified(true);
        }
    }
    /**
     * Action to create a new configuration file
     */
    private void newFile() {
        // Cancel aborts. Yes (already saved) and No both go on to clear the table.
        int ret = confirmDiscardChanges();
        if(ret == JOptionPane.CANCEL_OPTION) {
            return;
        }
        currentFile = null;
        ((MappingTable)table.getModel()).removeAll();
        // With no row being edited, a following Update appends a new row through updateMapping's
        // null branch instead of writing to a removed one.
        mapping = null;
        showMapping(new Mapping());
        // Clears all eight input state buttons.
        inputStatePanel.setStateBits(0);
        // Passing false clears the modified flag and the title's asterisk.
        setFileName("new.gpc", false);
    }
    private void setFileName(String fileName, boolean changed) {
        // The name must be stored before setModified, which rebuilds the title from it.
        this.fileName = fileName;
        setModified(changed);
    }
    /**
     * Clears the mapping editor to be ready for new edits
     */
    private void resetEditor() {
        // Only the editor is cleared; `mapping` still points at the last edited row, so Update
        // after New writes into that row while Add appends. Selecting index 0 fires the combos'
        // actions, so the new working copy takes the first event and action entries and the
        // parameter buttons follow them.
        workingMapping = new Mapping();
        nameField.setText("");
        eventCombo.setSelectedIndex(0);
        actionCombo.setSelectedIndex(0);
    }
    /**
     * Accept the current editing mapping and add it to the table
     */
    private void addMapping() {
        MappingTable model = (MappingTable)table.getModel();
        // The name is read from the field only now, while the combos and dialogs have already
        // written the event and action into the working copy.
        workingMapping.setName(nameField.getText());
        // A clone is stored, so later edits do not reach the table until the next Add or Update.
        // `mapping` then points at the new row, so Update edits it. Pressing Add twice gives two
        // equal rows.
        mapping = (Mapping)workingMapping.clone();
        model.addRow(mapping);
        setModified(true);
    }
    /**
     * Accepts changes in editor to update currently selected mapping
     */
    private void updateMapping() {
        // Without a row to edit, for instance after New file, Update behaves like Add with a fresh
        // Mapping.
        if(mapping == null) {
            mapping = new Mapping();
            ((MappingTable)table.getModel()).addRow(mapping);
        }
        mapping.setName(nameField.getText());
        // Copies clones of the event and action into the existing row object instead of replacing
        // it, so the row keeps its place in the model.
        mapping.setGpioEvent((GpioEvent)workingMapping.getGpioEvent().clone());
        mapping.setGpioAction((GpioAction)workingMapping.getGpioAction().clone());
        ((MappingTable)table.getModel()).fireTableDataChanged();
        setModified(true);
    }
    /**
     * Copies selected row's mapping to the editor
     */
    final void editMapping() {
        // getSelectedRow gives the first selected row, so with several selected only the first is
        // loaded. The object from the model becomes the target of later Updates.
        mapping = ((MappingTable)table.getModel()).getMapping(table.getSelectedRow());
        showMapping(mapping);
    }
    /**
     * Copies given mapping's infomration to the editor
     */
    private void showMapping(Mapping mapping) {
        // Null gives a blank editor. Otherwise the editor works on a clone, so the table row stays
        // untouched until Update.
        if(mapping == null) {
            workingMapping = new Mapping();
        } else {
            workingMapping = (Mapping)mapping.clone();
        }
        nameField.setText(workingMapping.getName());
        // A stored event may carry an id that no combo entry has, so the combo shows its group
        // entry instead. Setting both combos fires their change handlers, which also set the
        // parameter buttons for the loaded mapping.
        eventCombo.setSelectedItem(findEventItem(workingMapping.getGpioEvent()));
        actionCombo.setSelectedItem(workingMapping.getGpioAction());
    }
    /**
     * Action to invoke when event is changed using the event combo
     */
    private void onEventChanged() {
        // Changes the working event object in place rather than swapping it. When the chosen entry
        // is the one the event already maps to, its id is left as it is. Example: an opto-coupler
        // event whose id differs from 256 maps to "Input Opto-coupler"; choosing that entry keeps
        // the id, while choosing "Printer Online" sets id 514 and that name.
        GpioEvent item = (GpioEvent)eventCombo.getSelectedItem();
        GpioEvent event = workingMapping.getGpioEvent();
        // the event id holds its parameters: keep them while the entry stays the same
        if(findEventItem(event) != item) {
            event.setId(item.getId());
            event.setName(item.getName());
        }
        // Disabling the action also disables the button bound to it.
        resources.getAction("eventParameters").setEnabled(event.hasParameters());
    }
    /**
     * Combo entry of an event: all opto-coupler, all error and all warning ids share one entry.
     */
    private static GpioEvent findEventItem(GpioEvent event) {
        for(int i = 0; i < gpioEvents.length; i++) {
            GpioEvent item = gpioEvents[i];
            if(item.getId() == event.getId()
               || (item.groupID == event.groupID && (item.groupID == GpioEvent.GROUP_OPTO_COUPLER
                   || item.groupID == GpioEvent.GROUP_ERRORS || item.groupID == GpioEvent.GROUP_WARNINGS))) {
                return item;
            }
        }
        return event;
    }
    /**
     * Action to invoke when action is changed using the action combo
     */
    private void onActionChanged() {
        // Action entries are compared by id. Choosing the same kind keeps the current parameters.
        GpioAction item = (GpioAction)actionCombo.getSelectedItem();
        GpioAction action = workingMapping.getGpioAction();
        // a kind of action is its own class (move paper): take a copy of the entry
        if(item.getId() != action.getId()) {
            // Cloning the entry keeps parameter dialogs from editing the shared static entry and
            // keeps the entry's own class, such as MovePaperAction.
            action = (GpioAction)item.clone();
            workingMapping.setGpioAction(action);
        }
        paramsButton.setEnabled(action.hasParameters());
    }

    protected int confirmDiscardChanges() {
        int ret = JOptionPane.NO_OPTION;
        // When nothing is modified, NO_OPTION is returned so callers carry on without asking. Only
        // CANCEL_OPTION stops a caller. YES saves first and lets the caller continue only when the
        // save cleared the modified flag.
        if(modified) {
            ret = JOptionPane.showConfirmDialog(this, resources.getMessage("datachanged"),
                                                getTitle(),
                                                JOptionPane.YES_NO_CANCEL_OPTION,
                                                JOptionPane.QUESTION_MESSAGE);
            switch(ret) {
                case JOptionPane.YES_OPTION:
                    saveFile(false);
                    // saveFile leaves the flag set when the table is empty, the chooser is
                    // dismissed or writing fails. The caller then gets Cancel and keeps the
                    // current data.
                    if(modified)
                        ret = JOptionPane.CANCEL_OPTION;
                    break;
                case JOptionPane.NO_OPTION:
                    setModified(false);
                    break;
                // Both Cancel and closing the dialog without a choice end here.
                default:
                    ret = JOptionPane.CANCEL_OPTION;
                    break;
            }
        }
        return ret;
    }
    /**
     * After the discard check the user picks a file; dismissing the chooser leaves no selected
     * file and nothing changes. A zero error flag from BundleReader means the "GPIO" data was
     * read. It is then loaded, becomes the current file and is marked unmodified; otherwise the
     * reader's message is shown for 4 seconds.
     */
    private void openFile() {
        int rtn = confirmDiscardChanges();
        if(rtn == JOptionPane.CANCEL_OPTION)
            return;
        JFileChooser chooser = new JFileChooser();
        chooser.showOpenDialog(this);
        File file = chooser.getSelectedFile();
        if(file != null) {
            BundleReader reader = new BundleReader();
            byte[] data = reader.readFile(file, "GPIO");
            if(reader.getErrorFlags() == 0) {
                loadFromBytes(data);
                currentFile = file;
                setFileName(currentFile.getName(), false);
                showStatus("File loaded", 4);
            } else {
                Toolkit.getDefaultToolkit().beep();
                showStatus(reader.getErrorMessage(), 4);
            }
        }
    }

    /**
     * DataInputStream reads big-endian 16-bit words and sign-extends them, so a header word of
     * 0xFFFF becomes -1 in initialState. The table gets whatever model model.read returns, and the
     * input state buttons are then set from configuration block 7. If reading fails, the error is
     * printed. A failure before setModel keeps the old table, though initialState may already hold
     * the new value. The modified flag is left to the caller.
     */
    protected void loadFromBytes(byte[] data) {
        try {
            ByteArrayInputStream bis = new ByteArrayInputStream(data);
            DataInputStream dis = new DataInputStream(bis);
            initialState = dis.readShort();
            dis.readShort();    // second header word is read but ignored
            MappingTable model = (MappingTable)table.getModel();
            table.setModel((MappingTable)model.read(dis));
            inputStatePanel.setStateBits(((ConfigurationBlock)GpioProperties.getBlock(7)).getInputState());
        } catch(Exception ex) {
            System.out.println(ex);
        }
    }

    /**
     * restart drops any pending tick and waits the initial delay before the next one. Example:
     * seconds 4 keeps the message 4 seconds before the clock overwrites it, after which the timer
     * ticks every 1000 ms. It must be called on the event thread; background callers use
     * invokeLater.
     */
    protected void showStatus(String msg, int seconds) {
        statusLabel.setText(msg);
        statusTimer.setInitialDelay(seconds * 1000);
        statusTimer.restart();
    }

    /**
     * Saves the current table as a GPIO configuration file
     *
     * @param rename when true asks user for new file name
     */
    private void saveFile(boolean rename) {
        // An empty table is never written; the user is told instead.
        if(((MappingTable)table.getModel()).getRowCount() <= 0) {
            showStatus("No mappings available, please add at least one mapping.", 6);
            return;
        }
        File file = null;
        // Save reuses the current file. Save As, or a frame with no file yet, asks for one, and
        // dismissing the chooser saves nothing.
        if(currentFile != null && rename == false) {
            file = currentFile;
        } else {
            JFileChooser chooser = new JFileChooser();
            chooser.showSaveDialog(this);
            file = chooser.getSelectedFile();
        }
        if (file != null) {
          try {
            BundleReader reader = new BundleReader();
            // Uses the same entry name, type byte and "GPIO" tag as the BundleEntry built for
            // download.
            reader.writeFile(file, "_gpiomap.dat", (byte)'A', (new String("GPIO")).getBytes());
            reader.writeRaw(buildFileBytes());
            reader.finishWrite();
            // Reached only after a full write, so a failed save keeps the old file, name and
            // modified flag.
            currentFile = file;
            setFileName(currentFile.getName(), false);
          }
          catch (Exception ex) {
            System.out.println(ex);
          }
        }
      }

    /**
     * Layout: a 16-bit initialState, a 16-bit word 1, then the model's data. loadFromBytes reads
     * the same two words and drops the second. initialState is the word last loaded, or 0 in a
     * frame that has loaded nothing; the state buttons do not change it.
     */
    private byte[] buildFileBytes() throws IOException {
        MappingTable model = (MappingTable)table.getModel();
        ByteArrayOutputStream bos = new ByteArrayOutputStream(10240);
        DataOutputStream dos = new DataOutputStream(bos);
        dos.writeShort(initialState);
        dos.writeShort(1);  // second header word is always 1
        // The buttons' bits go into the static GpioAction.initialIoAction before the model is
        // written, so anything read during model.write sees the panel's current state.
        GpioAction.initialIoAction.inputStateBitMask = inputStatePanel.getStateBits();
        model.write(dos);
        return bos.toByteArray();
    }
    /**
     * Shows dialog for event parameters
     *
     */
    private void showEventDialog(Point loc) {
        // The dialog edits the working copy's event, which reaches the table only on Add or
        // Update. loc is the button's top-left on screen, so the dialog is centred on the button's
        // left edge. Example: loc (400, 300) with a dialog 200 wide gives (300, 300).
        GpioEvent action = workingMapping.getGpioEvent();
        Component dlg = new EventParameterDialog(this, action);
        dlg.setLocation(loc.x - dlg.getSize().width/2, loc.y);
        dlg.setVisible(true);
    }
    /**
     * Shows dialog for action parameters
     *
     */
    private void showActionDialog(Point loc) {
        // Same as showEventDialog, for the working copy's action; it too reaches the table only on
        // Add or Update.
        GpioAction action = workingMapping.getGpioAction();
        Component dlg = new ActionParametersDialog(this, action);
        dlg.setLocation(loc.x - dlg.getSize().width/2, loc.y);
        dlg.setVisible(true);
    }
    /**
     * Will cause the file uploader to run on a new thread
     *
     */
    private void startUploadThread() {
        // The transfer blocks, so it runs off the event thread; uploadFromPrinter hands every
        // Swing step back to the event thread.
        new Thread() {
                public void run() {
                    uploadFromPrinter();
                }
        }.start();
    }
    /**
     * Uploads configuration data from the currently selected printer
     *
     */
    final void uploadFromPrinter() {
        // This runs on the upload thread: the dialogs, the frame and the table are handled on the
        // event thread, and only the transfer runs here.
        final int[] rtn = new int[1];
        // The one-element array lets the Runnable report the dialog's answer, because the
        // anonymous class can only capture final locals. invokeAndWait blocks this thread until
        // the prompt is answered.
        try {
            SwingUtilities.invokeAndWait(new Runnable() {
                    public void run() {
                        rtn[0] = confirmDiscardChanges();
                        if(rtn[0] == JOptionPane.CANCEL_OPTION)
                            return;
                        setEnabled(false);
                        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                        JCheckBoxMenuItem item =
                            (JCheckBoxMenuItem)MessageBundle.findMenuItem(menuBar, "jcbUpUseLastSelected");
                        // The user is asked for a printer unless "use last selected" is ticked and
                        // a printer has been chosen before. A null answer skips the transfer.
                        if(item.getState() == false || uploadDevice == null) {
                            uploadDevice = parent.promptForPrinter(GpioConfigFrame.this);
                        }
                    }
            });
        } catch (Exception ex) {
            System.out.println(ex);
            return;
        }
        // Cancel returns before the frame is disabled, so there is nothing to re-enable.
        if(rtn[0] == JOptionPane.CANCEL_OPTION)
            return;

        if(uploadDevice != null) {
            FileUploader uploader = new FileUploader();
            // Progress messages arrive on this background thread and are passed to the event
            // thread before showStatus touches the label.
            uploader.addObserver(new Observer() {
                    public void update(Observable o, final Object arg) {
                        SwingUtilities.invokeLater(new Runnable() {
                                public void run() {
                                    showStatus((String)arg, 10);
                                }
                        });
                    }
            });
            // Runs the transfer here; the result is final so the Runnable below can use it.
            final BundleEntry file = uploader.openFile(uploadDevice, "_gpiomap.dat");
            SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        if(file != null) {
                            loadFromBytes(file.getData());
                            // Uploaded data is not tied to a file. The name comes from the printer
                            // and the data is marked modified, so leaving it later prompts to
                            // save.
                            currentFile = null;
                            setFileName(uploadDevice.getPrinterName() + ".gpc", true);
                            showStatus("File uploaded", 8);
                        }
                        Toolkit.getDefaultToolkit().beep();
                    }
            });
        }
        // Queued after the load above, so the frame is re-enabled only after the data is shown.
        // This also runs when no printer was chosen.
        SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    setEnabled(true);
                    setCursor(Cursor.getDefaultCursor());
                }
        });
    }
    /**
     * Downloads data to the user selected printer
     *
     */
    private void downloadToPrinter() {
        // Runs on the event thread. The prompt and the file bytes are done here, and only
        // PrinterDownloadTask runs on a new thread, so the table is read before the thread starts.
        // Any exception, including one from buildFileBytes, is shown as an error dialog.
        try {
            JCheckBoxMenuItem item =
                (JCheckBoxMenuItem)MessageBundle.findMenuItem(menuBar, "jcbDownUseLastSelected");
            if(item.getState() == false || downloadDevice == null) {
                downloadDevice = parent.promptForPrinter(this);
            }
            if(downloadDevice != null) {
                BundleEntry file = new BundleEntry("_gpiomap.dat", "GPIO",
                                               buildFileBytes(), (byte)'A');

                Thread t = new Thread(new PrinterDownloadTask(parent, this,
                                                              downloadDevice,
                                                              file));
                t.start();
            }
        } catch (Exception ex) {
            JOptionPane.showMessageDialog(this, ex.toString(), resources.getTitle("warning"), JOptionPane.ERROR_MESSAGE);
        }
    }

    protected void setModified(boolean b) {
        modified = b;
        // Example: fileName "new.gpc" with b true gives "<application> - new.gpc*".
        setTitle(title + " - " + fileName + (b ? "*" : ""));
    }

    /**
     * LED-style toggle for one opto-coupler input, with its number shown above the icon. bitIndex
     * is the 1-based label, while InputStatePanel uses the 0-based array index, so the button
     * labelled 1 is bit 0.
     */
    static class StateRadioButton extends JRadioButton {
        int bitIndex = 0;
        ToolTipManager tipManager;
        int savedDismissDelay;
        public static final int HOVER_DISMISS_DELAY = 10000;

        public StateRadioButton(GpioConfigFrame frame, int bit) {
            super( "" + bit, resources.getIcon("ledIcon"), false);
            this.bitIndex = bit;
            // ToolTipManager is one shared instance, so the delay in effect at construction is
            // saved to restore on exit.
            tipManager = ToolTipManager.sharedInstance();
            savedDismissDelay = tipManager.getDismissDelay();

            setVerticalTextPosition(TOP);
            setHorizontalTextPosition(CENTER);
            ((MetalRadioButtonUI)UIManager.getUI(this)).getDefaultTextIconGap(this);
            setSelectedIcon(resources.getIcon("ledSelec"));
            setFocusPainted(false);
            setPressedIcon(resources.getIcon("ledPress"));
            setRolloverIcon(resources.getIcon("ledRoll"));
            setRolloverSelectedIcon(resources.getIcon("ledSRoll"));
            tipManager.registerComponent(this);
        }

        /**
         * While the pointer is over the button, tooltips stay for 10 seconds; leaving restores the
         * saved delay. The change is on the shared manager, so it applies to any tooltip shown
         * meanwhile. super keeps normal clicks and rollover working.
         */
        public void processMouseEvent(MouseEvent e) {
            int id = e.getID();
            if(id == MouseEvent.MOUSE_ENTERED) {
                tipManager.setDismissDelay(HOVER_DISMISS_DELAY);
            } else if(id == MouseEvent.MOUSE_EXITED) {
                tipManager.setDismissDelay(savedDismissDelay);
            }
            super.processMouseEvent(e);
        }

        public String getToolTipText() {
            // Built on each request, so the picture follows the current selection.
            String text = "<html>Input Opto-coupler <b>"+bitIndex+"</b> - <i>initial state =</i> ";
            if (isSelected()) {
                text += "<IMG src=" + resources.getResourceUrl("optosel") + " alt=Image Not found!><P>";
            } else {
                text += "<IMG src=" + resources.getResourceUrl("optoicon") + " alt=Image Not found!><P>";
            }
            text += "<P><b>Explanation:</b><P><P>";
            text += "If an event is asigned to above Opto-coupler and the event's state<P>";
            text += "does not match it's initial state, de action mapped to the event<P>";
            text += "will be performed at power up.";

            return text+"</html>";
        }
    }

    /**
     * Eight buttons in one row with no ButtonGroup, so each one toggles on its own and any mix can
     * be set.
     */
    static class InputStatePanel extends JPanel {
        private JRadioButton[] radioButtons;

        public InputStatePanel(GpioConfigFrame frame) {
            radioButtons = new JRadioButton[8];
            setLayout(new GridBagLayout());
            for(int i = 0; i < radioButtons.length; i++) {
                radioButtons[i] = new StateRadioButton(frame, i+1);
                add(radioButtons[i], new GridBagConstraints(i, 0, 1, 1, 1.0, 1.0,
                                                            GridBagConstraints.CENTER,
                                                            GridBagConstraints.BOTH,
                                                            new Insets(5, 0, 5, 0), 0, 0));
            }
        }


        /**
         * Button i sets bit i. Example: the buttons labelled 1 and 3 selected give 1 | 4 = 5.
         */
        public int getStateBits() {
            int bits = 0;
            for(int i = 0; i < radioButtons.length; i++) {
                if(radioButtons[i].isSelected()) {
                    bits |= 1 << i;
                }
            }

            return bits;
        }

        /**
         * Only the low eight bits are used; higher bits are ignored. Example: 5 selects the
         * buttons labelled 1 and 3 and clears the rest.
         */
        public void setStateBits(int stateBits) {
            for(int i = 0; i < radioButtons.length; i++) {
                radioButtons[i].setSelected((stateBits & (1 << i)) > 0);
            }
        }
    }

    /**
     * One instance per registered name; actionPerformed picks the frame method by comparing this
     * action's NAME, not the event's command.
     */
    static class ActionHandler extends AbstractAction {
        private final GpioConfigFrame frame;

        public ActionHandler(GpioConfigFrame frame, String name) {
            super(name);
            this.frame = frame;
        }

        public void actionPerformed(ActionEvent e) {
            Object source = e.getSource();
            String cmd = getValue(Action.NAME).toString();
            if (cmd.equals("new")) {
                frame.newFile();
            }
            else if (cmd.equals("open")) {
                frame.openFile();
            }
            else if (cmd.equals("save")) {
                frame.saveFile(false);
            }
            else if (cmd.equals("saveas")) {
                frame.saveFile(true);
            }
            else if (cmd.equals("newMapping")) {
                frame.resetEditor();
            }
            else if (cmd.equals("addMapping")) {
                frame.addMapping();
            }
            else if (cmd.equals("updateMapping")) {
                frame.updateMapping();
            }
            else if (cmd.equals("eventChanged")) {
                frame.onEventChanged();
            }
            else if (cmd.equals("actionChanged")) {
                frame.onActionChanged();
            }
            else if (cmd.equals("cut")) ;
            else if (cmd.equals("copy")) ;
            else if (cmd.equals("paste")) ;
            else if (cmd.equals("delete")) ;
            else if (cmd.equals("selectall")) ;
            else if (cmd.equals("upload")) {
                frame.startUploadThread();
            }
            else if (cmd.equals("download")) {
                frame.downloadToPrinter();
            }
            else if (cmd.equals("eventParameters")) {
                // The parameter branches take the screen position of the button that fired them to
                // place the dialog.
                frame.showEventDialog(((JButton)source).getLocationOnScreen());
            }
            else if (cmd.equals("parameters")) {
                frame.showActionDialog(((JButton)source).getLocationOnScreen());
            }
            else if (cmd.equals("statusTimer")) {
                // Runs on every timer tick and replaces any status message with the current date
                // and time.
                frame.statusLabel.setText("" + new Date(System.currentTimeMillis()));
            }
            else if (cmd.equals("quit")) {
                // Quit only hides the frame; it does not check for unsaved changes, and the status
                // timer keeps running.
                frame.setVisible(false);
            }
        }
    }
}
