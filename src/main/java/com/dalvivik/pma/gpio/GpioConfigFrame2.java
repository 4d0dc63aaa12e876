/*
 * Provides the main Swing window of an editor for GPIO programs: a GpioProperties document whose
 * MappingTable objects each appear as a tab holding a MappingGrid, plus an editor panel where a
 * description, an event and an action are combined into a Mapping that is appended to or replaces
 * a row of the current table. Menu and toolbar commands are ActionHandler objects registered by
 * name in the shared MessageBundle during buildUi and dispatched by that name to private handlers.
 * Programs are read from a byte image block by block in loadProgram and written back through
 * document.writeConfig in saveBytes. Document blocks notify the frame and the status labels by
 * PropertyChangeEvent, which keeps the title, the model-specific combo lists and the status bar
 * current. buildUi must run before the status methods and the combo handlers are used, since it
 * registers the actions and creates statusTimer.
 */
package com.dalvivik.pma.gpio;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.Timer;
import javax.swing.ToolTipManager;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.TableModelEvent;
import javax.swing.plaf.basic.BasicComboPopup;
import javax.swing.plaf.basic.ComboPopup;
import javax.swing.plaf.metal.MetalComboBoxUI;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.tree.DefaultMutableTreeNode;

import com.dalvivik.pma.dialog.NoteDialog;
import com.dalvivik.pma.util.MessageBundle;

/**
 * Base class for the GPIO configuration utility.
 */
public abstract class GpioConfigFrame2 extends JFrame implements GpioConstants, PropertyChangeListener {
    public static final String GPIO_MAP_FILE = "_gpiomap.dat";
    public static Runtime RUNTIME = Runtime.getRuntime();
    private static final int KIND_NONE = 0;
    private static final int KIND_FIRST = 1;
    private static final int KIND_SECOND = 2;
    /**
     * One bevel border instance shared by every StatusLabel and by the sub-routine mark panel on
     * the status bar.
     */
    private static Border LOWERED_BORDER = BorderFactory.createLoweredBevelBorder();
    /**
     * Loaded once in the static block; besides titles, labels and messages it is the registry of
     * named actions that buildUi fills and that the rest of the class looks up with getAction.
     */
    protected static MessageBundle resources;
    /**
     * Message text reused as the ConfigException message when a loaded file carries flag 1 but the
     * current document does not have flag 1.
     */
    protected static String REQUIRED_AGM_VERSION;
    static {
        // Runs at class initialisation, before any instance field initialiser such as title or
        // panelBorder calls resources, so those initialisers always find the bundle ready.
        resources = new MessageBundle('e', "com.dalvivik.pma.resources.GpioConfigManager");
        REQUIRED_AGM_VERSION = resources.getMessage("agmVersionRequired");
    }

    /**
     * Instance initialisers run in source order, so this field must stay above actionEditor and
     * eventEditor, which receive this same instance; moved below them, they would be given null.
     */
    protected GpioProperties document = new GpioProperties(this); // the GPIO program being edited
    /**
     * Normally changed through setModified, which also refreshes the title's trailing "*";
     * setVisible assigns it directly.
     */
    protected boolean modified = false; // true if data in memory needs saving

    protected JMenuBar menuBar;
    protected JToolBar toolBar;

    // UI definition
    private String title = resources.getTitle("application");
    private JTextField descriptionField = new JTextField();
    /**
     * Filled for model 0 at construction; refreshModel reloads it for the document's counter when
     * a MODEL_CHANGED event arrives.
     */
    private SelectorComboBox eventCombo = new SelectorComboBox(PrinterEvent.filterEvents(0));
    private SelectorComboBox actionCombo = new SelectorComboBox(GpioAction.getActionsForModel(0));
    /**
     * Drives Mapping flag 2: buildMapping sets the flag when ticked and showMapping ticks the box
     * from it. Hidden unless the document has flag 1.
     */
    private JCheckBox uninterruptedBox = new JCheckBox("Uninterrupted");
    /**
     * Shows timed messages from showStatus and, between them, the current date written by each
     * statusTimer tick.
     */
    private JLabel statusLabel = new StatusLabel("Status:");
    /**
     * Bound to the "parameters" action in buildUi; showMapping and onActionChanged enable it only
     * when the chosen action reports isActive().
     */
    private JButton parameterButton = new JButton();
    /**
     * Tab index i always corresponds to table i of the MappingTableList; deleteTable, renameTable
     * and restoreTitles depend on that alignment.
     */
    private JTabbedPane tabbedPane = new JTabbedPane(JTabbedPane.BOTTOM);
    /**
     * Mirrors isSubroutine() of the selected table: the tab change listener reads it in, its
     * action listener writes it back, and buildMapping may tick it.
     */
    private JCheckBox subBox = new JCheckBox("Sub");
    /**
     * Created in buildUi with a 1000 ms period; showStatus changes only its initial delay so a
     * message stays up for the requested seconds before the clock overwrites it.
     */
    private Timer statusTimer;
    /**
     * Title suffix is switched by loadProgram and refreshModel: the impact label when the document
     * counter is 1, the thermal label otherwise.
     */
    private TitledBorder panelBorder = new TitledBorder(
            BorderFactory.createEtchedBorder(
                    Color.white,
                    new Color(134, 134, 134)),
            resources.getTitle("event2Action") + " - " + resources.getLabel("thermal"));

    // Event/Action editors
    private ActionEditor2 actionEditor = new ActionEditor2(this, document);
    private EventEditor eventEditor = new EventEditor(this, document);

    /**
     * promptTableName keeps at most this many characters and then trims, so a 20-character entry
     * is cut to its first 15.
     */
    public static final int MAX_NAME_LENGTH = 15;
    /**
     * Static, so it is shared by every frame instance; resetProgram sets it and buildMapping
     * clears it on the first UCP-related mapping, which limits the UCP port prompt to once per
     * program.
     */
    private static boolean firstMappingPending = true;
    /**
     * Static; cleared for the rest of the run when the user ticks the check box in showAgmNotice.
     */
    protected static boolean showAgmWarning = true; // shows the AGM notice when true

    /**
     * Checks all mapping tables and warns about sub-routine tables without a return action.
     * @return true if no table reports a problem.
     */
    public boolean validateTables() {
        boolean valid = true;
        boolean missingReturn = false;
        // The loop stops at the first incomplete table or table with flag 65536, so later tables
        // are not checked for a missing return action either.
        Enumeration tables = getTables().elements();
        while (tables.hasMoreElements() && valid) {
            MappingTable table = (MappingTable)tables.nextElement();
            // A sub-routine without a return action only produces the warning below; it never
            // makes the result false.
            if (table.isSubroutine() && !table.hasReturnAction()) {
                missingReturn = true;
            }
            if (!table.isComplete()) {
                valid = false;
            }
            if (table.isFlagSet(65536)) {
                valid = false;
            }
        }
        // The warning is shown whether or not a table failed, and before the result is returned.
        if (missingReturn) {
            JOptionPane.showMessageDialog(this,
                    "Some tables marked as 'Sub-routine' do not have\n" +
                    "a return to previous table action. This may\n" +
                    "result in erratic behavior.\n",
                    resources.getTitle("warning"),
                    JOptionPane.WARNING_MESSAGE);
        }
        return valid;
    }

    /**
     * Inserts the mapping table specified by the parameter.
     * @param table - the new mapping table.
     */
    private void addTableTab(MappingTable table) {
        // Each tab holds a JScrollPane whose view is the grid; getCurrentTable unwraps exactly
        // this nesting, so the tab content must keep that shape.
        MappingGrid tableView = new MappingGrid(table);
        tabbedPane.addTab(table.getDescription(), table.getIcon(), new JScrollPane(tableView));
        // Action entries with id 1280 are made editable only once more than one tab exists: with
        // one tab they stay disabled, adding a second enables them.
        actionCombo.setEnabledForKind(tabbedPane.getTabCount() > 1, 1280);
    }

    /**
     * Handles the request to add a table to the document.
     * @param showDialog - true if a name dialog is to be shown.
     */
    private void newTable(boolean showDialog) {
        // Block 0 of the document is the MappingTableList; the new table is only added to it after
        // the name prompt succeeds.
        MappingTableList tables = (MappingTableList)document.getBlock(0);
        MappingTable table = new MappingTable(document);
        // Default name uses the current count plus one, so with two tables present the new one
        // starts as "Table-3".
        table.setName("Table-" + (tables.getTableCount() + 1));
        // With the dialog shown, cancelling discards the table completely; with showDialog false,
        // it is added under its default name without marking the program modified.
        if (!showDialog || promptTableName(table)) {
            tables.addTable(table);
            addTableTab(table);
            // Selecting the new last tab fires the tab change listener, which syncs subBox with
            // the new table.
            tabbedPane.setSelectedIndex(tabbedPane.getTabCount() - 1);
        }
    }

    /**
     * Handles the request to delete a table from the document.
     */
    private void deleteTable() {
        int position = tabbedPane.getSelectedIndex();
        MappingTableList tables = (MappingTableList)document.getBlock(0);
        // The selected tab index is used directly as the list index, relying on tabs and tables
        // being kept in the same order.
        MappingTable table = tables.getTable(position);

        String msg = "";

        // check for powerup table
        ConfigBlock config = (ConfigBlock)document.getBlock(7);
        // Block 7 is the ConfigBlock holding the power-up table index; a negative value means none
        // is set and skips all power-up handling below.
        int powerUpTable = config.getPowerUpTable();
        // With only one table there is no other table to name, since deleting it is followed by
        // creation of a fresh one.
        if (powerUpTable >= 0 && tables.getTableCount() > 1) {
            if (powerUpTable == position) {
                msg += "Removing power-up table!!\n";
                msg += "If removed, power-up table wil be set to table [";
                // Names the table that will sit at index 0 afterwards: deleting table 0 moves old
                // table 1 into index 0, otherwise table 0 stays first.
                MappingTable newPowerUpTable = tables.getTable(powerUpTable == 0 ? 1 : 0);
                msg += newPowerUpTable.getDescription() + "].\n\n";
            }
        }

        msg += "Are you sure to remove the [" + table.getDescription() + "] table?";
        // Anything but an explicit Yes, including closing the dialog, leaves the program
        // untouched.
        if (JOptionPane.showConfirmDialog(
                this,
                msg,
                resources.getTitle("warning"),
                JOptionPane.YES_NO_OPTION,
                JOptionPane.WARNING_MESSAGE) != JOptionPane.YES_OPTION) {
            return;
        }

        // A result of 3 triggers the notice about disabled mappings; other results pass silently.
        int result = tables.removeTable(position);
        if (result == 3) {
            JOptionPane.showMessageDialog(this,
                    "One or more mappings were disabled because they\n" +
                    "referenced the removed table. Please verify the\n" +
                    "affected mappings.",
                    resources.getTitle("warning"),
                    JOptionPane.WARNING_MESSAGE);
        }
        // The tab is removed after the list entry so both stay aligned by index.
        tabbedPane.removeTabAt(position);
        // A tab must always be selectable because getCurrentTable fails with none, so removing the
        // last table immediately creates an unnamed replacement.
        if (tabbedPane.getTabCount() == 0) {
            newTable(false);
        }

        // test for power-up table change
        if (powerUpTable == position) {
            config.setPowerUpTable(0); // reset to first
        } else if (powerUpTable > position) {
            config.setPowerUpTable(powerUpTable - 1);
        }
        setModified(true);
    }

    /**
     * Display a dialog where the name of the mapping table can be changed.
     * @param table - the table to rename.
     */
    private boolean promptTableName(MappingTable table) {
        // Stays null for a null table, so the method then returns false without showing anything.
        Object newName = null;
        if (table != null) {
            // create input dialog
            newName = JOptionPane.showInputDialog(
                    this,
                    "Enter name of mapping table (max " + MAX_NAME_LENGTH + " ch).",
                    "Change Mapping Table Name",
                    JOptionPane.QUESTION_MESSAGE,
                    null,
                    null,
                    table.getDescription());
            // A cancelled dialog returns null, which fails this test, so the name and modified
            // flag stay unchanged.
            if (newName instanceof String) {
                String name = (String)newName;
                // Truncates before trimming: "  Main table for line A" keeps "  Main table fo" and
                // becomes "Main table fo"; an empty entry is accepted as an empty name.
                table.setName(name.substring(0, Math.min(MAX_NAME_LENGTH, name.length())).trim());
                setModified(true);
            }
        }
        // True exactly when a name was applied, which newTable uses to decide whether to add the
        // table.
        return newName instanceof String;
    }

    /**
     * Handles the request to rename a mapping table.
     */
    private void renameTable() {
        int position = tabbedPane.getSelectedIndex();
        MappingTableList tables = (MappingTableList)document.getBlock(0);
        MappingTable table = tables.getTable(position);
        if (promptTableName(table)) {
            // Uses the table's description instead of the typed text, so the tab shows the
            // truncated, trimmed name.
            tabbedPane.setTitleAt(position, table.getDescription());
        }
    }

    /**
     * Gets the list of mapping tables currently loaded.
     * @return - a vector of objects of type [MappingTable].
     */
    protected Vector getTables() {
        // Entity group 6 of the document is iterated as MappingTable objects by validateTables,
        // collectTableUsage and showTableErrors.
        return document.getEntities(6);
    }

    /**
     * Called to initialize the start program window.
     * @throws Exception
     */
    protected void buildUi() throws Exception {
        // Document flag 1 controls the uninterrupted box, the sub-routine mark panel, the printer
        // firmware label and the opto-output and relay labels.
        boolean viewAdvancedFeatures = document.hasFlags(1);

        String[] actions = {
                "new",
                "quit",
                "parameters",
                "eventParameters",
                "newMapping",
                "addMapping",
                "updateMapping",
                "configuration",
                "eventChanged",
                "actionChanged",
                "statusTimer",
                "about",
                "manual",
                "deleteMappingTable",
                "newMappingTable",
                "renameMappingTable",
                "defineDataFields",
                "defineReports",
                "defineTimers",
                "definePowerUpConfig"
        };

        // Every name is wrapped in its own ActionHandler and registered before the menu bar, tool
        // bar and later getAction lookups in this method use the bundle.
        for (int i = 0; i < actions.length; i++) {
            ActionHandler handler = new ActionHandler(actions[i]);
            // The key is the handler's NAME value, which is the same string ActionHandler later
            // compares to choose its handler.
            resources.putAction(handler.getValue(Action.NAME), handler);
        }

        menuBar = resources.getMenuBar("menubar");
        setJMenuBar(menuBar);

        toolBar = resources.getToolBar("toolbar");
        toolBar.setFloatable(false);

        JButton eventParametersButton = new JButton(resources.getAction("eventParameters"));
        // Setting the action gives the button the action's text, so the localized label is applied
        // afterwards to replace it.
        eventParametersButton.setText(resources.getLabel("parameters") + "...");

        // Grid rows: 0 holds description and uninterrupted box, 1 the event combo and its
        // parameters button, 2 the action combo and its parameters button; column 0 holds
        // right-aligned labels.
        JPanel mappingPanel = new JPanel(new GridBagLayout()); // holds description, event and action parameters
        mappingPanel.setBorder(panelBorder);
        mappingPanel.add(
                new JLabel(resources.getLabel("desrciption") + ":"),
                new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
                        GridBagConstraints.EAST,
                        GridBagConstraints.NONE,
                        new Insets(5, 5, 5, 11),
                        0,
                        0));
        mappingPanel.add(
                descriptionField,
                new GridBagConstraints(1, 0, 1, 1, 1.0, 1.0,
                        GridBagConstraints.CENTER,
                        GridBagConstraints.HORIZONTAL,
                        new Insets(5, 0, 5, 5),
                        0,
                        0));
        uninterruptedBox.setVisible(viewAdvancedFeatures);
        mappingPanel.add(
                uninterruptedBox,
                new GridBagConstraints(2, 0, 1, 1, 0.0, 1.0,
                        GridBagConstraints.CENTER,
                        GridBagConstraints.HORIZONTAL,
                        new Insets(5, 5, 5, 5),
                        0,
                        0));
        mappingPanel.add(
                new JLabel(resources.getLabel("event") + ":"),
                new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
                        GridBagConstraints.EAST,
                        GridBagConstraints.NONE,
                        new Insets(5, 5, 5, 11),
                        0,
                        0));
        mappingPanel.add(
                eventCombo,
                new GridBagConstraints(1, 1, 1, 1, 0.0, 1.0,
                        GridBagConstraints.CENTER,
                        GridBagConstraints.HORIZONTAL,
                        new Insets(5, 0, 5, 5),
                        0,
                        0));
        mappingPanel.add(
                new JLabel(resources.getLabel("action") + ":"),
                new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0,
                        GridBagConstraints.EAST,
                        GridBagConstraints.NONE,
                        new Insets(5, 5, 5, 11),
                        0,
                        0));
        mappingPanel.add(
                actionCombo,
                new GridBagConstraints(1, 2, 1, 1, 0.0, 1.0,
                        GridBagConstraints.NORTH,
                        GridBagConstraints.HORIZONTAL,
                        new Insets(5, 0, 0, 5),
                        0,
                        0));
        mappingPanel.add(
                eventParametersButton,
                new GridBagConstraints(2, 1, 1, 1, 0.0, 1.0,
                        GridBagConstraints.EAST,
                        GridBagConstraints.NONE,
                        new Insets(5, 5, 5, 5),
                        0,
                        0));
        mappingPanel.add(
                parameterButton,
                new GridBagConstraints(2, 2, 1, 1, 0.0, 1.0,
                        GridBagConstraints.EAST,
                        GridBagConstraints.NONE,
                        new Insets(5, 5, 5, 5),
                        0,
                        0));

        // Bound to the registered actions that clear the editor, append a mapping and replace the
        // selected one; the following setText calls swap in the localized captions.
        JButton newButton = new JButton(resources.getAction("newMapping"));
        JButton addButton = new JButton(resources.getAction("addMapping"));
        JButton updateButton = new JButton(resources.getAction("updateMapping"));
        addButton.setText(resources.getLabel("add"));
        newButton.setText(resources.getLabel("new"));
        updateButton.setText(resources.getLabel("update"));

        // Three equal rows stack the buttons vertically with 5 px gaps.
        JPanel buttonPanel = new JPanel(new GridLayout(3, 1, 5, 5));
        buttonPanel.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createEtchedBorder(Color.white, new Color(148, 145, 140)),
                BorderFactory.createEmptyBorder(5, 5, 5, 5)));
        buttonPanel.add(newButton, null);
        buttonPanel.add(addButton, null);
        buttonPanel.add(updateButton, null);

        JPanel topPanel = new JPanel(new GridBagLayout());
        topPanel.add(mappingPanel, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 5, 5), 0, 0));
        topPanel.add(buttonPanel, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(13, 0, 7, 0), 0, 0));

        JPanel tablePanel = new JPanel(new BorderLayout()); // holds screen table
        tablePanel.add(tabbedPane, BorderLayout.CENTER);
        // Index -1 occurs after removeAll or when the last tab is removed; returning early avoids
        // getCurrentModel, which would fail with no selected tab.
        tabbedPane.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent evt) {
                if (tabbedPane.getSelectedIndex() == -1) {
                    return;
                }
                MappingTable table = getCurrentModel();
                if (table != null) {
                    subBox.setSelected(table.isSubroutine());
                }
            }
        });
        // Writes the check box state straight into the selected table's sub-routine setting.
        subBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                MappingTable table = getCurrentModel();
                if (table != null) {
                    table.setSubroutine(subBox.isSelected());
                }
            }
        });
        subBox.setToolTipText("Mark this table as sub-routine.");
        JPanel markPanel = new JPanel(new GridBagLayout());
        markPanel.setVisible(viewAdvancedFeatures);
        markPanel.setBorder(LOWERED_BORDER);
        markPanel.add(
                subBox,
                new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

        JPanel mainPanel = new JPanel(new BorderLayout()); // holds editor and tables
        mainPanel.add(topPanel, BorderLayout.NORTH);
        mainPanel.add(tablePanel, BorderLayout.CENTER);

        // Each label shows the value of its property key (INITIAL_INPUT and so on) fired by the
        // ConfigBlock, preferring the event's propagation id over its new value.
        StatusLabel optoInputStatus = new StatusLabel("00000000", "Initial Opto-Input state.", "INITIAL_INPUT");
        StatusLabel optoOutputStatus = new StatusLabel("00000000", "Initial Opto-Output state.", "INITIAL_OUTPUT");
        StatusLabel relayStatus = new StatusLabel("0000", "Initial relay state.", "INITIAL_RELAY");
        ConfigBlock config = (ConfigBlock)document.getBlock(7);
        config.addListener(optoInputStatus);
        config.addListener(optoOutputStatus);
        config.addListener(relayStatus);

        // Hidden at start; the Ctrl+Alt+L binding defined below toggles it.
        StatusLabel requiredLevel = new StatusLabel("0", "GPIO firmware level required.", "REQUIRED_LEVEL_CHANGED");
        StatusLabel requiredPrinterFirmware = new StatusLabel("B", "Printer firmware required: A = AGM Enabled, B = Basic.", "PRODUCT_OPTIONS_CHANGED");
        requiredPrinterFirmware.setVisible(viewAdvancedFeatures);
        optoOutputStatus.setVisible(viewAdvancedFeatures);
        relayStatus.setVisible(viewAdvancedFeatures);
        // Block 1 is the firmware file header; the frame itself also listens so
        // PRODUCT_OPTIONS_CHANGED can show the AGM notice.
        FirmwareFileEntry firmwareFile = (FirmwareFileEntry)document.getBlock(1);
        firmwareFile.addListener(requiredLevel);
        firmwareFile.addListener(requiredPrinterFirmware);
        firmwareFile.addListener(this);
        requiredLevel.setVisible(false);
        JPanel statusPanel = new JPanel(new GridBagLayout());
        // Only the general status label has weight 1.0, so it takes all extra width and the fixed
        // labels keep their preferred size.
        statusPanel.add(statusLabel, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        statusPanel.add(requiredPrinterFirmware, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        statusPanel.add(requiredLevel, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        statusPanel.add(optoInputStatus, new GridBagConstraints(3, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        statusPanel.add(optoOutputStatus, new GridBagConstraints(4, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        statusPanel.add(relayStatus, new GridBagConstraints(5, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        statusPanel.add(markPanel, new GridBagConstraints(6, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.VERTICAL, new Insets(0, 0, 0, 0), 0, 0));
        Container contentPane = getContentPane();
        contentPane.setLayout(new BorderLayout());
        contentPane.add(toolBar, BorderLayout.NORTH);
        contentPane.add(mainPanel, BorderLayout.CENTER);
        contentPane.add(statusPanel, BorderLayout.SOUTH);

        // define show required level action
        mainPanel.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(
                KeyStroke.getKeyStroke(KeyEvent.VK_L, KeyEvent.CTRL_DOWN_MASK | KeyEvent.ALT_DOWN_MASK),
                "showLevelInfo");
        // Bound to Ctrl+Alt+L in mainPanel's WHEN_IN_FOCUSED_WINDOW map, so the key works wherever
        // focus is in the frame; it flips the hidden required-level label.
        Action action = new AbstractAction() {
            public void actionPerformed(ActionEvent evt) {
                requiredLevel.setVisible(!requiredLevel.isVisible());
            }
        };
        action.putValue(Action.SHORT_DESCRIPTION, "Required level for printer firmware.");
        mainPanel.getActionMap().put("showLevelInfo", action);

        // From here on, selection changes in the combos fire onEventChanged and onActionChanged
        // through ActionHandler; refreshModel detaches these actions while it refills the lists.
        eventCombo.setAction(resources.getAction("eventChanged"));
        actionCombo.setAction(resources.getAction("actionChanged"));
        parameterButton.setAction(resources.getAction("parameters"));
        parameterButton.setText(resources.getLabel("parameters") + "...");
        // Stays disabled until MappingGrid.valueChanged sees exactly one selected row.
        resources.getAction("updateMapping").setEnabled(false);

        // status bar timer
        statusTimer = new Timer(1000, resources.getAction("statusTimer"));
        statusTimer.start();

        // Block 32768 is read as DocumentNameBlock in updateTitle; events from it and block 2 are
        // dispatched by name in propertyChange.
        document.getBlock(32768).addListener(this);
        document.getBlock(2).addListener(this);
        updateTitle();
    }

    /**
     * Calls the method [#exitApplication()] when this window is about to close.
     * @param evt - the window event.
     */
    @Override
    protected void processWindowEvent(WindowEvent evt) {
        if (evt.getID() == WindowEvent.WINDOW_CLOSING) {
            // When exitApplication returns false the closing event is dropped before reaching
            // JFrame, so an overriding subclass can veto closing; the base version halts the JVM
            // first.
            if (!exitApplication()) {
                return;
            }
        }
        super.processWindowEvent(evt);
    }

    /**
     * Called to end this application.
     */
    protected boolean exitApplication() {
        System.exit(0);
        return false;
    }

    /**
     * Called when the user presses a key while editing a mapping. The behavior is as follows:
     * <ul>
     * <li>ENTER - if one or more rows are selected, then bring up the mapping in the editor.
     * <li>DEL - if one or more rows are selected, then delete these mappings.
     * </ul>
     */
    private void onKeyPressed(KeyEvent evt) {
        // Reached through keyListener, which every MappingGrid registers.
        int keyCode = evt.getKeyCode();
        if (keyCode == KeyEvent.VK_ENTER) {
            MappingGrid table = getCurrentTable();
            if (table.getSelectedRowCount() > 0) {
                editSelectedMapping();
            }
            // Enter is consumed even with nothing selected, so JTable's own Enter binding never
            // moves the selection.
            evt.consume();
        } else if (keyCode == KeyEvent.VK_DELETE) {
            // deleteSelectedRows checks the selection itself, so Delete with no selection does
            // nothing except consume the key.
            deleteSelectedRows();
            evt.consume();
        }
    }

    /**
     * Deletes the rows highlighted by the user.
     */
    private void deleteSelectedRows() {
        MappingGrid table = getCurrentTable();
        if (table.getSelectedRowCount() > 0) {
            MappingTable model = (MappingTable)table.getModel();
            // All selected rows are handed to the model in one call.
            int[] rows = table.getSelectedRows();
            model.deleteRows(rows);
            setModified(true);
            int nrows = table.getRowCount();
            if (nrows > 0) {
                // Reselects at the first deleted index, clamped to the new last row: with 5 rows,
                // deleting rows 3 and 4 leaves 3 rows and min(3, 2) selects row 2.
                int row = Math.min(rows[0], nrows - 1);
                table.getSelectionModel().setSelectionInterval(row, row);
            } else {
                // With no rows left nothing can be updated, so the update action is disabled
                // explicitly.
                resources.getAction("updateMapping").setEnabled(false);
            }
        }
    }

    /**
     * Discards the previous program and creates a new one.
     */
    protected void newProgram() {
        // Protected so subclasses can override it; here it simply resets.
        resetProgram();
    }

    /**
     * Used to clear the current program and restart a new one.
     */
    protected void resetProgram() {
        // Tabs go first so that the tables created afterwards are the only ones shown.
        tabbedPane.removeAll();
        DocumentNameBlock.nextProgramNumber++;
        // Runs before newTable so the fresh table is added to the refreshed table list.
        document.refreshAll();
        newTable(false);
        // Selecting index 0 in the combos fires their handlers, so the editors follow the first
        // entries.
        clearEditor();

        firstMappingPending = true;

        // Comes last so the fresh program starts unmarked even after the table creation above.
        setModified(false);
    }

    /**
     * Shows or hides the main window. Showing it starts a new program.
     */
    @Override
    public void setVisible(boolean visible) {
        // Showing always discards the current content through resetProgram; hiding only clears the
        // modified flag.
        super.setVisible(visible);
        if (!visible) {
            modified = false;
        } else {
            modified = false;
            resetProgram();
        }
    }

    /**
     * Clears all fields in the editor.
     */
    private void clearEditor() {
        descriptionField.setText("");
        // Goes through SelectorComboBox.setSelectedIndex, which ignores a separator or
        // non-editable entry at that position and leaves the selection as it was.
        eventCombo.setSelectedIndex(0);
        actionCombo.setSelectedIndex(0);
        descriptionField.requestFocus();
        uninterruptedBox.setSelected(false);
    }

    /**
     * Add the current mapping to the database for the selected Mapping Table.
     */
    private void addMapping() {
        // Null when the user declines the sub-routine prompt; nothing is added then.
        Mapping mapping = buildMapping();
        if (mapping != null) {
            // Appends to the model of the selected tab; MappingGrid.tableChanged then selects the
            // inserted row.
            MappingTable.class.cast(getCurrentTable().getModel()).addMapping(mapping);
            setModified(true);
        }
    }

    /**
     * Builds the mapping from the components on screen.
     * @return - the mapping object or null if error.
     */
    private Mapping buildMapping() {
        // Entities come from the parameter editors, not the combos, so any parameters set in the
        // editor dialogs are carried into the mapping.
        PrinterEvent event = eventEditor.getEvent();
        GpioAction action = actionEditor.getAction();
        Mapping newMapping = new Mapping(descriptionField.getText(), event, action, document);
        if (uninterruptedBox.isSelected()) {
            // The same flag 2 that showMapping reads back into the check box.
            newMapping.setFlag(2);
        }
        // A return-to-previous table action needs a sub-routine table: accepting the prompt marks
        // the table and the box, declining returns null so neither add nor update happens.
        if (action instanceof SelectMappingTableAction &&
            ((SelectMappingTableAction)action).isReturnToPrevious()) {
            MappingTable table = (MappingTable)getCurrentTable().getModel();
            if (!(table).isSubroutine()) {
                if (JOptionPane.showConfirmDialog(
                        this,
                        "This mapping requires that the current table is marked\n" +
                        "as a subroutine. Use the check box labeled 'Sub', located\n" +
                        "on the status bar, to mark a table as sub-routine.\n\n" +
                        "Would you like this to this now?",
                        resources.getTitle("warning"),
                        JOptionPane.YES_NO_OPTION,
                        JOptionPane.QUESTION_MESSAGE) != JOptionPane.YES_OPTION) {
                    return null;
                }
                subBox.setSelected(true);
                table.setSubroutine(true);
            }
        }

        // check for first mapping. If this mapping uses the UCP event or action, then ask if to enable the UCP port
        if (firstMappingPending) {
            if (event instanceof UcpDataInEvent) {
                firstMappingPending = false;
            }
            if (action instanceof SendReportEvent) {
                SendReportEvent send = (SendReportEvent)action;
                if (send.getDestination() == 6) {
                    firstMappingPending = false;
                }
            }
            ConfigBlock config = (ConfigBlock)document.getBlock(7);
            if (!firstMappingPending) {
                // The prompt appears only when the configuration is not already in mode 1 with
                // monitoring enabled; Yes sets both.
                if (config.getMode() != 1 || !config.isMonitorEnabled()) {
                    if (JOptionPane.showConfirmDialog(
                            this,
                            "This mapping requires that the UCP port is enabled in the printer.\n" +
                            "This can either be done using the appropiate menu on the printer, or\n" +
                            "use the 'Enable UCP' option on the 'GPIO Configuration' dialog.\n" +
                            "Note that by selecting this option, the PXML port will be disabled.\n\n" +
                            "Would you like this option to be selected now?",
                            resources.getTitle("warning"),
                            JOptionPane.YES_NO_OPTION,
                            JOptionPane.WARNING_MESSAGE) == JOptionPane.YES_OPTION) {
                        config.setMode(1);
                        config.setMonitorEnabled(true);
                    }
                }
            }
        }
        return newMapping;
    }

    /**
     * Called to update a mapping that has been selected from the table.
     */
    private void updateMapping() {
        // Update is enabled only with a single row selected, so rows[0] is that row.
        Mapping newMapping = buildMapping();
        if (newMapping != null) {
            MappingGrid viewTable = getCurrentTable();
            int[] rows = viewTable.getSelectedRows();
            MappingTable table = MappingTable.class.cast(viewTable.getModel());
            table.setMappingAt(newMapping, rows[0]);

            // set the selection to the newly updated row
            viewTable.setRowSelectionInterval(rows[0], rows[0]);
            setModified(true);
        }
    }

    /**
     * Brings up the mapping editors for the selected mapping table.
     */
    private void editSelectedMapping() {
        MappingGrid viewTable = getCurrentTable();
        MappingTable table = MappingTable.class.cast(viewTable.getModel());
        // getSelectedRow gives the lowest selected row, so with several rows selected only the
        // first is loaded.
        showMapping(table.getMappingAt(viewTable.getSelectedRow()));
    }

    /**
     * Displays the mapping described by the parameter.
     * @param mapping - the mapping to show.
     */
    private void showMapping(Mapping mapping) {
        boolean event_shown = false;
        boolean action_shown = false;

        // first the event
        PrinterEvent event = mapping.getGpioEvent();
        GpioAction action = mapping.getGpioAction();
        PrinterEvent item;

        int count = eventCombo.getItemCount();

        // For these three categories each combo entry is matched by subclass, or by event code for
        // other entries; any other category matches by category number, with SensorEvent entries
        // matched by type. The loop stops at the first match.
        if (event.category == Integer.MIN_VALUE || event.category == -2147483136
                || event.category == -2147352576) {
            for (int i = 0; i < count && !event_shown; i++) {
                item = (PrinterEvent)eventCombo.getItemAt(i);
                if (item instanceof DataControllerEvent) {
                    event_shown = event instanceof DataControllerEvent;
                } else if (item instanceof PrintedEntity) {
                    event_shown = event instanceof PrintedEntity;
                } else if (item instanceof OverstrikeEvent) {
                    event_shown = event instanceof OverstrikeEvent;
                } else if (item instanceof SensorEvent) {
                    event_shown = event instanceof SensorEvent;
                } else {
                    event_shown = event.getEventCode() == item.getEventCode();
                }
                if (event_shown) {
                    eventCombo.setSelectedIndex(i);
                }
            }
        } else {
            for (int i = 0; i < count && !event_shown; i++) {
                item = (PrinterEvent)eventCombo.getItemAt(i);
                if (item instanceof SensorEvent) {
                    event_shown = event instanceof SensorEvent;
                } else {
                    event_shown = event.category == item.category;
                }
                if (event_shown) {
                    eventCombo.setSelectedIndex(i);
                }
            }
        }

        // Selecting an entry fires onEventChanged, which loads that entry into the editor;
        // setEvent then overrides it with the mapping's own event so its parameters are kept.
        // Reversing the order would lose them.
        if (!event_shown) {
            eventCombo.setSelectedIndex(0);
        } else {
            eventEditor.setEvent(event);
        }
        // enable parameter buttons
        resources.getAction("eventParameters").setEnabled(event.isActive());

        // then the action
        count = actionCombo.getItemCount();
        for (int i = 0; i < count && !action_shown; i++) {
            GpioAction entity = (GpioAction)actionCombo.getItemAt(i);
            // Action code 785 is shown under the entry with code 784; all other codes need an
            // entry with the same code.
            switch (action.code) {
            case 785: {
                if (entity.code == 784) {
                    actionCombo.setSelectedIndex(i);
                    action_shown = true;
                }
                break;
            }
            default: {
                if (entity.code == action.code) {
                    actionCombo.setSelectedIndex(i);
                    action_shown = true;
                }
                break;
            }
            }
        }
        // When no entry matches, entry 0 is chosen and onActionChanged is run explicitly so the
        // editor and button follow it; a match instead loads the mapping's own action after the
        // selection.
        if (!action_shown) {
            actionCombo.setSelectedIndex(0);
            onActionChanged();
        } else {
            actionEditor.setAction(action);
        }
        // enable parameter button
        parameterButton.setEnabled(action.isActive());

        // fill in the description
        descriptionField.setText(mapping.getDescription());

        // Reads flag 2, the same flag buildMapping sets from this box.
        uninterruptedBox.setSelected(mapping.testFlag(2));
    }

    /**
     * Called when the event combo box has changed.
     */
    private void onEventChanged() {
        // Status 1 asks the user to define the entity; if handleUndefined reports success the
        // entry stays, otherwise control falls into the status 2 branch, which reverts to entry 0.
        PrinterEvent event = (PrinterEvent)eventCombo.getSelectedItem();
        eventCombo.setPopupVisible(false);
        switch (event.getStatus()) {
        case 1: {
            if (handleUndefined(event)) {
                break;
            }
        }
        // no break
        case 2: {
            // Cleared before reselecting because setSelectedIndex re-enters this method through
            // the combo action; the nested call must not open the editor for entry 0.
            eventCombo.editorRequested = false;
            eventCombo.setSelectedIndex(0);
            event = (PrinterEvent)eventCombo.getSelectedItem();
            break;
        }
        }

        // Action entries with id 240 are editable only for events of category -2147482624; if one
        // is selected when they are disabled, the action combo reverts to entry 0.
        if (event.category == -2147482624) {
            actionCombo.setEnabledForKind(true, 240);
        } else {
            actionCombo.setEnabledForKind(false, 240);
            GpioEntity actionItem = (GpioEntity)actionCombo.getSelectedItem();
            if (actionItem.getId() == 240) {
                actionCombo.setSelectedIndex(0);
            }
        }

        // The editor always receives the resulting event, including entry 0 after a revert.
        eventEditor.setEvent(event);
        if (event.isActive()) {
            resources.getAction("eventParameters").setEnabled(true);
            // editorRequested is set only by the popup's mouse-release listener for active
            // entries, so the editor opens for mouse picks and never for keyboard selection.
            if (eventCombo.editorRequested) {
                eventCombo.editorRequested = false;
                showEventEditor(eventCombo.editorLocation);
            }
        } else {
            resources.getAction("eventParameters").setEnabled(false);
        }
    }

    /**
     * Called when the action combo box has changed.
     */
    private void onActionChanged() {
        GpioAction action = (GpioAction)actionCombo.getSelectedItem();
        actionCombo.setPopupVisible(false);
        // Mirrors onEventChanged: status 1 may be resolved by the user through handleUndefined,
        // status 2 or a failed definition reverts to entry 0.
        switch (action.getStatus()) {
        case 1: {
            if (handleUndefined(action)) {
                break;
            }
        }
        // no break
        case 2: {
            // Cleared first so the nested onActionChanged fired by setSelectedIndex(0) cannot open
            // the action editor.
            actionCombo.editorRequested = false;
            actionCombo.setSelectedIndex(0);
            action = (GpioAction)actionCombo.getSelectedItem();
            break;
        }
        }

        actionEditor.setAction(action);
        if (action.isActive()) {
            parameterButton.setEnabled(true);
            // Opens the editor centred at the point where the mouse released the popup entry, then
            // clears the request.
            if (actionCombo.editorRequested) {
                actionCombo.editorRequested = false;
                showActionEditor(actionCombo.editorLocation);
            }
        } else {
            parameterButton.setEnabled(false);
        }
    }

    /**
     * The selected entity requires user definition. Displays a message box and redirects the user to the dialog.
     * @param entity - the selected entity.
     * @return true if the entity has be successfully defined.
     */
    private boolean handleUndefined(GpioEntity2 entity) {
        // display warning
        int result = JOptionPane.showConfirmDialog(
                this,
                resources.getMessage("entityNotDefined"),
                resources.getTitle("warning"),
                JOptionPane.YES_NO_OPTION);
        // On Yes the action registered under the entity's action name runs synchronously with
        // command "defineEntity"; if no such action exists nothing runs.
        if (result == JOptionPane.YES_OPTION) {
            Action action = resources.getAction(entity.getActionName());
            if (action != null) {
                action.actionPerformed(new ActionEvent(this, 0, "defineEntity"));
            }
        }
        // Success is judged by re-reading the entity's status afterwards: 0 counts as defined,
        // regardless of the dialog answer.
        return entity.getStatus() == 0;
    }

    /**
     * Retrieves the GPIO program description.
     * @param bytes - the file byte image.
     * @return the description or null.
     */
    public static String readDescription(byte[] bytes) {
        // Any exception, including a truncated image, ends the scan and the method returns null.
        try {
            ByteArrayInputStream inputStream = new ByteArrayInputStream(bytes);
            DataInputStream in = new DataInputStream(inputStream);
            // BlockEntity.EMPTY is a shared static reader; pointing it at a throwaway
            // GpioProperties keeps the open document out of this scan, and loadProgram re-targets
            // it to the real document each time.
            BlockEntity reader = BlockEntity.EMPTY;
            reader.setDocument(new GpioProperties(null));
            while (in.available() > 0) {
                BlockEntity object = (BlockEntity)reader.read(in);
                // Stops at the first PasswordBlock and returns its getPassword() text; without one
                // the image is read to its end.
                if (object instanceof PasswordBlock) {
                    return ((PasswordBlock)object).getPassword();
                }
            }
        } catch (Exception e) {
            /* ignore... invalid file */
        }
        return null;
    }

    /**
     * Loads a GPIO program from its file image.
     * @param bytes - the file byte image.
     * @return true if the program was successfully loaded from the file.
     */
    protected boolean loadProgram(byte[] bytes) {
        BlockEntity block = null;
        try {
            // Tabs and document are cleared before reading. On ConfigException,
            // NullPointerException or any other exception the program is reset; on EOFException
            // the partly loaded content is kept and only a warning is shown. All failures return
            // false.
            tabbedPane.removeAll();
            document.refreshAll();
            ByteArrayInputStream inputStream = new ByteArrayInputStream(bytes);
            DataInputStream in = new DataInputStream(inputStream);
            BlockEntity reader = BlockEntity.EMPTY;
            reader.setDocument(document);
            FirmwareFileEntry header = null;
            // ByteArrayInputStream reports the exact bytes left, so the loop reads blocks until
            // the image is used up.
            while (in.available() > 0) {
                block = (BlockEntity)reader.read(in);
                // TableNames only renames tabs that already exist, since setTabTitle ignores
                // out-of-range indices, so titles take effect only when the table list is read
                // first.
                if (block instanceof MappingTableList) {
                    addTablesFrom(MappingTableList.class.cast(block));
                } else if (block instanceof FirmwareFileEntry) {
                    header = FirmwareFileEntry.class.cast(block);
                } else if (block instanceof PasswordBlock) {
                    showNote(PasswordBlock.class.cast(block));
                } else if (block instanceof MappingTableList.TableNames) {
                    restoreTitles(MappingTableList.TableNames.class.cast(block));
                } else if (block.code == 65535) {
                    /* done */
                }
                // Once a header has been read it is checked right after that block and again after
                // every later block, so an unsupported header aborts the load at once.
                if (header != null) {
                    checkHeader(header);
                }
            }
            // Shown for 10 seconds before the clock tick replaces it.
            showStatus("INFO: File loaded.", 10);
            return true;
        } catch (ConfigException e) {
            resetProgram();
            if (e.getMessage() != null) {
                JOptionPane.showMessageDialog(this, e.getMessage(), resources.getTitle("error"), JOptionPane.ERROR_MESSAGE);
            }
        } catch (EOFException e) {
            JOptionPane.showMessageDialog(
                    this,
                    "Warning, read beyond end of file.\nThe file may be corrupt.",
                    resources.getTitle("warning"),
                    JOptionPane.WARNING_MESSAGE);
        } catch (NullPointerException e) {
            resetProgram();
            JOptionPane.showMessageDialog(this, "Error: NullPointerException while reading data.\r\nREF: " +
                    (block == null ? "Bad Data Block" : block.getDescription()), resources.getTitle("error"), JOptionPane.ERROR_MESSAGE);
        } catch (Exception e) {
            resetProgram();
            JOptionPane.showMessageDialog(
                    this,
                    "Error: reading data - " + e.getMessage() + "\r\nREF: " +
                            (block == null ? "Bad Data Block" : block.getDescription()),
                    resources.getTitle("error"),
                    JOptionPane.ERROR_MESSAGE);
        } finally {
            // Runs on success and failure alike, so the panel title always follows the document
            // counter after a load attempt: 1 gives the impact label, other values the thermal
            // label.
            panelBorder.setTitle(resources.getTitle("event2Action") + " - " +
                    ((document.getCounter() == 1) ? resources.getLabel("impact") : resources.getLabel("thermal")));
            repaint();
        }
        return false;
    }

    /**
     * Checks that the file's firmware version and AGM features are supported by this program.
     * @param file - the file of interest.
     * @throws ConfigException
     */
    private void checkHeader(FirmwareFileEntry file) throws ConfigException {
        // Versions above 15 are rejected with error id 0; a file with flag 1 needs a document with
        // flag 1 and is otherwise rejected with id 1.
        if (file.getVersion() > 15) {
            throw new ConfigException(resources.getMessage("versionToOld"), 0);
        }
        if (file.hasFlag(1) && !document.hasFlags(1)) {
            throw new ConfigException(REQUIRED_AGM_VERSION, 1);
        }
    }

    /**
     * Displays the GPIO program note/passwd dialog.
     * @param rec
     * @throws ConfigException
     */
    private void showNote(PasswordBlock rec) throws ConfigException {
        // Shown with the block's text and the document name; when the dialog reports isValid()
        // false, a ConfigException with id 2 and no message aborts the load.
        NoteDialog notePage = new NoteDialog(this, rec.getPassword());
        com.dalvivik.pma.dialog.NoteDialog.class.cast(notePage).setFileName(document.getName());
        notePage.setVisible(true);
        if (!notePage.isValid()) {
            throw new ConfigException(null, 2);
        }
    }

    /**
     * Adds all the mapping tables to the current list.
     * @param tables - the source mapping list.
     */
    private void addTablesFrom(MappingTableList tables) {
        // Tabs are added in list order so tab i shows table i, then the first tab is selected.
        int count = tables.getTableCount();
        MappingTable table;
        for (int i = 0; i < count; i++) {
            table = (MappingTable)tables.getTable(i);
            addTableTab(table);
        }
        tabbedPane.setSelectedIndex(0);
    }

    /**
     * Restores the table titles from the list.
     * @param titles - the title list.
     */
    private void restoreTitles(MappingTableList.TableNames titles) {
        // Applies each stored name by position; names beyond the current tab count are ignored by
        // setTabTitle.
        int count = titles.getCount();
        for (int i = 0; i < count; i++) {
            setTabTitle(i, titles.getName(i));
        }
    }

    /**
     * Display a message in the status bar.
     * @param statusText - the message to display.
     * @param timeout - the time to display the message.
     */
    protected void showStatus(String statusText, int timeout) {
        // The timer waits timeout seconds before its first tick: a timeout of 10 gives an initial
        // delay of 10000 ms, after which the clock overwrites the message every second.
        setStatus(statusText);
        statusTimer.setInitialDelay(timeout * 1000);
        statusTimer.restart();
    }

    /**
     * Sets the status bar text.
     * @param statusText - the text to set.
     */
    private void setStatus(String statusText) {
        statusLabel.setText(statusText);
    }

    /**
     * Add all the references to the given GpioEntity to the parameter node.
     * @param group - the entity group id.
     * @param code - the entity code id.
     * @param node - the tree node to append the usage to.
     * @return true if there were any usages found.
     */
    public boolean addUsages(int group, int code, DefaultMutableTreeNode node) {
        // When node is null a local root node is created, so the caller learns only the boolean
        // result.
        if (node == null) {
            node = new DefaultMutableTreeNode(this, true);
        }
        int beforeCount = node.getChildCount();
        // Group 0 scans entity group 1 and then falls through to the table scan; groups 2 and 7
        // scan the tables only; any other group adds nothing and returns false.
        switch (group) {
        case 0: {
            collectEntityUsage(1, group, code, node);
        }
        // no break
        case 2:
        case 7: {
            collectTableUsage(group, code, node);
            break;
        }
        }
        // Compares child counts before and after, so only newly appended usages count.
        return node.getChildCount() > beforeCount;
    }

    /**
     * Interrogates all mapping tables and adds all references to outputs, strings, messages and timers.
     * @param group - the entity group id.
     * @param code - the entity code id.
     * @param node - the tree node to append the usages to.
     * @return true if there were any entries recorded.
     */
    private boolean collectTableUsage(int group, int code, DefaultMutableTreeNode node) {
        int beforeCount = node.getChildCount();
        // Each MappingTable appends its own references to the same node.
        Object[] table = getTables().toArray();
        for (int i = 0; i < table.length; i++) {
            ((MappingTable)table[i]).usesGpioEntity(group, code, node);
        }
        return node.getChildCount() > beforeCount;
    }

    /**
     * Interrogates the parameter entity collection and adds all references to mappings and/or tables.
     * @return true if there were entries added to the node.
     */
    private boolean collectEntityUsage(int ref_group, int group, int code, DefaultMutableTreeNode node) {
        int beforeCount = node.getChildCount();
        // A null entity vector for the group is allowed and simply adds nothing.
        Vector items = document.getEntities(ref_group);
        if (items != null) {
            Enumeration enum1 = items.elements();
            while (enum1.hasMoreElements()) {
                ((GpioEntity2)enum1.nextElement()).usesGpioEntity(group, code, node);
            }
        }
        return node.getChildCount() > beforeCount;
    }

    /**
     * Gets the text of a tab title at the selected index.
     * @param index - the index of the tab whose title to get.
     * @return the title of the tab or the string [Not found.] if the index is out of bounds.
     */
    protected String getTabTitle(int index) {
        // Out-of-range indices fall back to "Not found.": with 3 tabs, index 5 returns it. Either
        // result is trimmed.
        String title = "Not found.";
        int count = tabbedPane.getTabCount();
        if (count > 0 && index >= 0 && index < count) {
            title = tabbedPane.getTitleAt(index);
        }
        return title.trim();
    }

    /**
     * Sets the title of a selected tab.
     * @param index - the index of the tab whose title to set.
     * @param title - the new title.
     */
    private void setTabTitle(int index, String title) {
        // Indices outside the current tabs are ignored without any error.
        int count = tabbedPane.getTabCount();
        if (count > 0 && index >= 0 && index < count) {
            tabbedPane.setTitleAt(index, title);
        }
    }

    /**
     * Gets the index of the currently selected table.
     * @return the index of the selected tab in the table panel or -1 if tab cannot be found.
     */
    protected int getSelectedTabIndex() {
        return tabbedPane.getSelectedIndex();
    }

    /**
     * Gets the current mapping table.
     * @return the table that is currently being displayed in the table panel.
     */
    protected MappingGrid getCurrentTable() {
        // Unwraps the JScrollPane built in addTableTab; with no tab selected the cast yields null
        // and getViewport throws, which is why the tab change listener checks for index -1.
        return (MappingGrid)JScrollPane.class.cast(tabbedPane.getSelectedComponent()).getViewport().getView();
    }

    /**
     * Gets the data model for the currently selected table.
     * @return the model for the currently displayed table.
     */
    public MappingTable getCurrentModel() {
        // The grid's model is always the MappingTable passed to its constructor.
        return (MappingTable)getCurrentTable().getModel();
    }

    /**
     * Main writer for saving the GPIO program to file.
     * @throws IOException
     */
    protected byte[] saveBytes() throws IOException {
        // The 10 KB buffer is only an initial size and grows as needed; DataOutputStream does not
        // buffer, so the bytes are complete once writeConfig returns.
        ByteArrayOutputStream bout = new ByteArrayOutputStream(10 * 1024);
        DataOutputStream out = new DataOutputStream(bout);
        document.writeConfig(out);
        return bout.toByteArray();
    }

    /**
     * Shows the event parameter editor centered on the given screen location.
     * @param location - the screen location.
     */
    private void showEventEditor(Point location) {
        try {
            // prepare runs before getSize so the centring uses the prepared size: a 400 by 300
            // editor for a click at (1000, 500) gets its top-left at (800, 350). The passed Point
            // is shifted in place.
            eventEditor.prepare();
            Dimension size = eventEditor.getSize();
            location.translate(-(int)(size.getWidth() / 2.0), -(int)(size.getHeight() / 2.0));
            eventEditor.setLocation(location);
            eventEditor.setVisible(true);
        } catch (Exception e) {
            // On any exception the message is printed to standard output and the editor is not
            // shown.
            System.out.println(e.getMessage());
        }
    }

    /**
     * Shows the action parameter editor centered on the given screen location.
     * @param location - the screen location.
     */
    private void showActionEditor(Point location) {
        try {
            // Same centring as the event editor; the combo's stored editorLocation is shifted in
            // place but is overwritten on the next mouse release.
            actionEditor.prepare();
            Dimension size = actionEditor.getSize();
            location.translate(-(int)(size.getWidth() / 2.0), -(int)(size.getHeight() / 2.0));
            actionEditor.setLocation(location);
            actionEditor.setVisible(true);
        } catch (Exception e) {
            System.out.println(e.getMessage());
        }
    }

    /**
     * Shows the GPIO configuration dialog.
     */
    private void showConfiguration() {
        // The program is marked modified only when the dialog reports isValid() true.
        if (new ConfigurationDialog(this, document).isValid()) {
            setModified(true);
        }
    }

    /**
     * Shows the data field dialog and refreshes the editors that depend on data fields.
     */
    private void editDataFields() {
        if (new DataFieldsDialog(this, document).isValid()) {
            PrinterEvent event = (PrinterEvent)eventCombo.getSelectedItem();
            // After the dialog is accepted, the editors showing entities with id 131072 (event) or
            // 1281 (action) are reloaded so they pick up the changed field list.
            if (event.getId() == 131072) {
                eventEditor.setEvent(event);
            }
            GpioAction action = (GpioAction)actionCombo.getSelectedItem();
            if (action.getId() == 1281) {
                actionEditor.setAction(action);
            }
        }
    }

    /**
     * Shows the report dialog and refreshes the action editor if it shows a report.
     */
    private void editReports() {
        if (new ReportsDialog(this, document).isValid()) {
            GpioAction action = (GpioAction)actionCombo.getSelectedItem();
            // Only an action with id 1282 in the combo is reloaded after the report dialog is
            // accepted.
            if (action.getId() == 1282) {
                actionEditor.setAction(action);
            }
        }
    }

    /**
     * Shows the timer dialog and refreshes the editors that depend on timers.
     */
    private void editTimers() {
        if (new TimersDialog(this, document).isValid()) {
            PrinterEvent event = (PrinterEvent)eventCombo.getSelectedItem();
            // After the timer dialog is accepted, the event editor is reloaded for id 131073 and
            // the action editor for id 1283.
            if (event.getId() == 131073) {
                eventEditor.setEvent(event);
            }
            GpioAction action = (GpioAction)actionCombo.getSelectedItem();
            if (action.getId() == 1283) {
                actionEditor.setAction(action);
            }
        }
    }

    /*==================================================================================*\
     * Window event listeners
     *==================================================================================*/
    /**
     * Handles the keyboard event for specific keyboard gestures.
     */
    private KeyListener keyListener = new KeyAdapter() {
        // A single listener instance is shared by every MappingGrid, and onKeyPressed always works
        // on the selected tab's grid.
        public void keyPressed(KeyEvent evt) {
            onKeyPressed(evt);
        }
    };

    /**
     * Handles the mouse event for specific gestures.
     */
    private MouseListener mouseListener = new MouseAdapter() {
        public void mouseClicked(MouseEvent evt) {
            MappingGrid mappingGrid = getCurrentTable();
            // Comparing with the selected tab's grid means only clicks on the visible grid act; a
            // double click with a selection loads the first selected mapping.
            if (evt.getSource() == mappingGrid) {
                if (evt.getClickCount() == 2 && mappingGrid.getSelectedRowCount() > 0) {
                    editSelectedMapping();
                }
            }
        }
    };

    /*==================================================================================*\
     * Supporting classes
     *==================================================================================*/
    /**
     * This is the event handler for the menu system.
     */
    class ActionHandler extends AbstractAction {
        /**
         * Initializes a new object for the given name.
         * @param name - the action name.
         */
        public ActionHandler(String name) {
            // The name becomes the action's NAME value, used both as the registry key in buildUi
            // and as the dispatch key in actionPerformed.
            super(name);
        }

        /**
         * Dispatches the action to the matching handler method.
         */
        public void actionPerformed(ActionEvent e) {
            // The source is used only for the two parameter commands, where the button's screen
            // position places the editor.
            Object sourceComponent = e.getSource();
            // Dispatch compares the registered name with each branch in turn; names without a
            // matching branch do nothing.
            String action = getValue(Action.NAME).toString();
            if (action.equals("new")) {
                newProgram();
            } else if (action.equals("newMapping")) {
                clearEditor();
            } else if (action.equals("addMapping")) {
                addMapping();
            } else if (action.equals("updateMapping")) {
                updateMapping();
            } else if (action.equals("eventChanged")) {
                onEventChanged();
            } else if (action.equals("actionChanged")) {
                onActionChanged();
            } else if (action.equals("newMappingTable")) {
                newTable(true);
            } else if (action.equals("deleteMappingTable")) {
                deleteTable();
            } else if (action.equals("renameMappingTable")) {
                renameTable();
            } else if (action.equals("cut") || action.equals("copy") || action.equals("paste") || action.equals("delete") || action.equals("selectall")) {
                // not implemented
            } else if (action.equals("configuration")) {
                showConfiguration();
            } else if (action.equals("defineDataFields")) {
                editDataFields();
            } else if (action.equals("defineReports")) {
                editReports();
            } else if (action.equals("defineTimers")) {
                editTimers();
            } else if (action.equals("eventParameters")) {
                showEventEditor(((JButton)sourceComponent).getLocationOnScreen());
            } else if (action.equals("parameters")) {
                showActionEditor(((JButton)sourceComponent).getLocationOnScreen());
            } else if (action.equals("statusTimer")) {
                // Each status timer tick writes the current date and time over whatever the status
                // bar showed.
                setStatus("" + new Date(System.currentTimeMillis()));
            } else if (action.equals("manual")) {
                showManual();
            } else if (action.equals("quit")) {
                exitApplication();
            }
        }
    }

    /**
     * List of selectable components.
     */
    class SelectorComboBox extends JComboBox {
        ItemRenderer itemRenderer = new ItemRenderer();
        /**
         * Private, but the enclosing frame reads and clears both fields in onEventChanged and
         * onActionChanged, while the popup listener in updateUI sets them.
         */
        private boolean editorRequested = false;
        private Point editorLocation = new Point();

        /**
         * Initializes the combo box with the items from the array [item].
         */
        public SelectorComboBox(Object[] item) {
            super(item);
            setRenderer(itemRenderer);
        }

        /**
         * Selects the entry for the specified index unless it is a separator or not editable.
         * @param index - the index of the combo box entry to select.
         */
        public void setSelectedIndex(int index) {
            // Every entry is treated as a GpioOutputAction and given the document first, so
            // editability reflects the current document; the separator id and non-editable entries
            // leave the selection unchanged and fire no action.
            GpioOutputAction entry = (GpioOutputAction)getItemAt(index);
            entry.setConfig(document);
            if (entry.getId() != -268435456 && entry.isEditable()) {
                super.setSelectedIndex(index);
                return;
            }
        }

        /**
         * Switches enabled state of the matching entries.
         * @param enable - true if to enable the entry.
         * @param id - the matching ID.
         */
        public void setEnabledForKind(boolean enable, int id) {
            // Toggles editability of every entry with the given id; the renderer then greys
            // disabled ones and setSelectedIndex refuses them.
            int count = getItemCount();
            GpioOutputAction entry;

            for (int i = 0; i < count; i++) {
                entry = (GpioOutputAction)getItemAt(i);
                if (entry.getId() == id) {
                    entry.setEditable(enable);
                }
            }
        }

        /**
         * The UI manager has changed the L&F. Need to reset the UI.
         */
        public void updateUI() {
            // Called by the JComboBox constructor and on look-and-feel changes; it always installs
            // a Metal UI whose popup reacts to mouse release instead of press.
            setUI(new MetalComboBoxUI() {
                public ComboPopup createPopup() {
                    return new BasicComboPopup(comboBox) {
                        // We only override this one method, because we need
                        // to react on mouse release events, not just presses.
                        // (The method in BasicComboPopup is protected.)
                        protected MouseListener createListMouseListener() {
                            return new MouseAdapter() {
                                public void mouseReleased(MouseEvent evt) {
                                    // The separator and non-editable entries are ignored here, so
                                    // the popup stays open and nothing is selected.
                                    GpioOutputAction entry = (GpioOutputAction)comboBox.getItemAt(list.getSelectedIndex());
                                    if (entry.getId() == -268435456) {
                                        return;
                                    }
                                    if (!entry.isEditable()) {
                                        return;
                                    }
                                    Point pt = ((JComponent)evt.getSource()).getLocationOnScreen();
                                    // Converts the release point from list coordinates to screen
                                    // coordinates by adding the list's screen origin.
                                    editorLocation = evt.getPoint();
                                    editorLocation.translate(pt.x, pt.y);
                                    // Set before the selection because setSelectedIndex fires the
                                    // combo's action, whose handler reads editorRequested and
                                    // editorLocation to open the editor.
                                    editorRequested = entry.active;
                                    comboBox.setSelectedIndex(list.getSelectedIndex());
                                    comboBox.setPopupVisible(false);
                                    if (comboBox.isEditable() && comboBox.getEditor() != null) {
                                        comboBox.configureEditor(comboBox.getEditor(), comboBox.getSelectedItem());
                                    }
                                }
                            };
                        }
                    };
                }
            });
        }
    }

    /**
     * The cell renderer class used to determine how a list member is displayed.
     */
    class ItemRenderer extends JLabel implements ListCellRenderer, Serializable {
        protected Border plainBorder = new EmptyBorder(1, 1, 1, 1);
        protected Border selectedBorder = new EtchedBorder(EtchedBorder.LOWERED);
        private String tooltipText = null;

        public ItemRenderer() {
            setOpaque(true);
            setBorder(plainBorder);
        }

        /**
         * An empty label would have almost no height, so a space is measured instead to keep empty
         * rows the same height as others.
         */
        public Dimension getPreferredSize() {
            Dimension size;
            if ((getText() == null) || (getText().equals(""))) {
                setText(" ");
                size = super.getPreferredSize();
                setText("");
            } else {
                size = super.getPreferredSize();
            }
            return size;
        }

        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
            // Reset on every call so a previous row's tooltip never leaks to the next one.
            tooltipText = null;

            if (value instanceof GpioOutputAction) {
                GpioOutputAction entity = (GpioOutputAction)value;
                entity.setConfig(document);
                // Separator entries are drawn with an etched border and brightened selection
                // colours whether or not they are selected.
                if (entity.getId() == -268435456) {
                    setBorder(selectedBorder);
                    setBackground(list.getSelectionBackground().brighter());
                    setForeground(list.getSelectionForeground().brighter());
                } else if (!entity.isEditable()) {
                    setBorder(plainBorder);
                    setBackground(list.getBackground());
                    setForeground(SystemColor.inactiveCaption);
                    // Disabled entries are greyed and carry their validation error as tooltip, so
                    // hovering shows why they cannot be chosen.
                    tooltipText = entity.getValidationError();
                } else {
                    setBorder(plainBorder);
                    if (isSelected) {
                        setBackground(list.getSelectionBackground());
                        setForeground(list.getSelectionForeground());
                    } else {
                        setBackground(list.getBackground());
                        setForeground(list.getForeground());
                    }
                }
            }
            setFont(list.getFont());
            setText((value == null) ? "" : value.toString());
            // Only the selected (hovered) row sets the tooltip on the label and the list; editable
            // rows set null, which removes a previous tooltip.
            if (isSelected) {
                setToolTipText(tooltipText);
                list.setToolTipText(tooltipText);
            }
            return this;
        }
    }

    /**
     * Thrown when a problem is found while the user attempts to load a program.
     */
    private class ConfigException extends Exception {
        /**
         * The id of the cause of error that triggered this exception.
         */
        public final int errorCode;

        /**
         * Initializes a new exception.
         * @param message - the error message.
         * @param errorId - the error id.
         */
        public ConfigException(String message, int errorId) {
            // checkHeader uses id 0 for the version and 1 for the AGM flag; showNote uses id 2
            // with a null message.
            super(message);
            errorCode = errorId;
        }
    }

    /**
     * The status bar custom JLabel.
     */
    private class StatusLabel extends JLabel implements PropertyChangeListener {
        String propertyKey = "";

        /**
         * Registered with the shared ToolTipManager and given the property key whose change events
         * update its text.
         */
        public StatusLabel(String initText, String toolTip, String propertyKey) {
            this(initText);
            ToolTipManager.sharedInstance().registerComponent(this);
            setToolTipText(toolTip);
            this.propertyKey = propertyKey;
        }

        /**
         * Leaves propertyKey empty, so this label reacts only to events whose property name is
         * empty.
         */
        public StatusLabel(String initText) {
            super(initText);
            setBorder(LOWERED_BORDER);
            setAlignmentX(CENTER_ALIGNMENT);
        }

        /**
         * Called by the modified objects to notify the listeners of a new change.
         * @param evt - Notification parameters are in the constructor of [PropertyChangeEvent].
         */
        public void propertyChange(PropertyChangeEvent evt) {
            if (evt.getPropertyName().equals(propertyKey)) {
                Object propId = evt.getPropagationId();
                Object newValue = evt.getNewValue();
                // The propagation id wins over the new value: an event with propagation id "A"
                // shows "A" whatever its new value; with both null the text becomes empty.
                String newText = propId != null ? propId.toString() : newValue != null ? newValue.toString() : "";
                setText(newText);
            }
        }
    }

    /**
     * The user's document grid.
     */
    class MappingGrid extends JTable {
        boolean selectionLocked = false;
        /**
         * Row under the left-button press, or -1 when no drag is in progress.
         */
        private int dragRow = -1;
        /**
         * Header cells take the header's colours and font; column 0 gets no icon, columns 1 to 3
         * the mapping, event and action icons created once per grid.
         */
        DefaultTableCellRenderer cellRenderer = new DefaultTableCellRenderer() {
            Icon mappingIcon = new Mapping().getIcon();
            Icon eventIcon = new PrinterEvent().getIcon();
            Icon actionIcon = new GpioAction().getIcon();

            public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
                if (table != null) {
                    JTableHeader header = table.getTableHeader();
                    if (header != null) {
                        setForeground(header.getForeground());
                        setBackground(header.getBackground());
                        setFont(header.getFont());
                    }
                }
                switch (column) {
                case 0:
                    setIcon(null);
                    break;
                case 1:
                    setIcon(mappingIcon);
                    break;
                case 2:
                    setIcon(eventIcon);
                    break;
                case 3:
                    setIcon(actionIcon);
                    break;
                }
                setText((value == null) ? "" : value.toString());
                return this;
            }
        };

        public MappingGrid(MappingTable tableData) {
            super(tableData);
            // Cells whose column class is Mapping use MappingCellRenderer.
            setDefaultRenderer(Mapping.class, new MappingCellRenderer());
            // Column 0 is fixed at 20 px.
            TableColumn column = getColumn(tableData.getColumnName(0));
            column.setMaxWidth(20);
            column.setMinWidth(20);
            column = getColumn(tableData.getColumnName(1));
            addKeyListener(keyListener);
            addMouseListener(mouseListener);
            tableHeader.setDefaultRenderer(cellRenderer);
            cellRenderer.setBorder(UIManager.getBorder("TableHeader.cellBorder"));
            tableHeader.setReorderingAllowed(false);
            setBackground(Color.white);
            Icon icon = new Mapping().getIcon();
            // Row height follows the mapping icon, with 15 px when it has none.
            setRowHeight(icon != null ? icon.getIconHeight() : 15);
        }

        /**
         * Selects a newly inserted row.
         */
        public void tableChanged(TableModelEvent e) {
            super.tableChanged(e);
            int type = e.getType();
            if (type == TableModelEvent.INSERT) {
                // After an insert the first inserted row is selected, so a newly added mapping is
                // highlighted.
                changeSelection(e.getFirstRow(), e.getColumn(), false, false);
            }
        }

        protected void processMouseEvent(MouseEvent e) {
            int actionID = e.getID();
            int modifiers = e.getModifiers();
            // Only left-button events update the drag state: press stores the row, release ends
            // the drag.
            if ((modifiers & InputEvent.BUTTON1_MASK) > 0) {
                int row = rowAtPoint(e.getPoint());
                if (actionID == MouseEvent.MOUSE_PRESSED) {
                    dragRow = row;
                } else if (actionID == MouseEvent.MOUSE_RELEASED) {
                    dragRow = -1;
                }
            }
            super.processMouseEvent(e);
        }

        protected void processMouseMotionEvent(MouseEvent e) {
            int actionID = e.getID();
            int modifiers = e.getModifiers();
            if ((modifiers & InputEvent.BUTTON1_MASK) > 0) {
                if (actionID == MouseEvent.MOUSE_DRAGGED) {
                    int row = rowAtPoint(e.getPoint());
                    // Each time the pointer enters another row the model row moves there and the
                    // selection follows: pressing row 2 and dragging into row 3 moves 2 to 3, then
                    // into row 4 moves 3 to 4. Points outside any row are ignored.
                    if (row != -1 && dragRow != -1 && row != dragRow) {
                        ((MappingTable)getModel()).moveRow(dragRow, row);
                        dragRow = row;
                        setRowSelectionInterval(dragRow, dragRow);
                    }
                }
            }
            super.processMouseMotionEvent(e);
        }

        /**
         * Updates the selection change.
         */
        public void valueChanged(ListSelectionEvent evt) {
            super.valueChanged(evt);

            // handle button enabling
            Action action = resources.getAction("updateMapping");
            if (action != null) {
                ListSelectionModel source = (ListSelectionModel)evt.getSource();
                // Update is enabled only for exactly one selected row, when the lowest and highest
                // selected indices are equal.
                if (!source.isSelectionEmpty() && source.getMinSelectionIndex() == source.getMaxSelectionIndex()) {
                    action.setEnabled(true);
                } else {
                    action.setEnabled(false);
                }
            }
        }
    }

    /**
     * Called when a property of the document changes.
     * @param evt - the event description.
     */
    public void propertyChange(PropertyChangeEvent evt) {
        // The frame receives events from blocks 32768, 2 and 1 as registered in buildUi.
        String propertyName = evt.getPropertyName();
        if (propertyName.equals("DocumentNameChanged")) {
            updateTitle();
        } else if (propertyName.equals("PRODUCT_OPTIONS_CHANGED")) {
            // The propagation id carries the product option text checked by showAgmNotice.
            showAgmNotice(evt.getPropagationId().toString());
        } else if (propertyName.equals("MODEL_CHANGED")) {
            // The combos are rebuilt for the new model first, then any table problems caused by
            // the change are reported.
            refreshModel();
            showTableErrors();
        }
    }

    /**
     * Reloads the event and action lists for the current printer model.
     */
    private void refreshModel() {
        int printerModel = document.getCounter();
        // The combo actions are removed while the lists are refilled so adding and removing items
        // cannot fire the change handlers mid-update; they are restored afterwards.
        eventCombo.setAction(null);
        eventCombo.removeAllItems();
        actionCombo.setAction(null);
        actionCombo.removeAllItems();
        Object[] events = PrinterEvent.filterEvents(printerModel);
        for (int i = 0; i < events.length; i++) {
            eventCombo.addItem(events[i]);
            ((GpioEntity2)events[i]).printerModel = printerModel;
        }
        Object[] actions = GpioAction.getActionsForModel(printerModel);
        for (int i = 0; i < actions.length; i++) {
            actionCombo.addItem(actions[i]);
            ((GpioEntity2)actions[i]).printerModel = printerModel;
        }
        eventCombo.setAction(resources.getAction("eventChanged"));
        actionCombo.setAction(resources.getAction("actionChanged"));
        panelBorder.setTitle(resources.getTitle("event2Action") + " - " +
                (printerModel == 1 ? resources.getLabel("impact") : resources.getLabel("thermal")));
        repaint();
    }

    /**
     * Called when the model changes. If this change affects any of the tables, show a notice.
     */
    private void showTableErrors() {
        int flags = 0;
        Enumeration tables = getTables().elements();
        while (tables.hasMoreElements()) {
            MappingTable table = (MappingTable)tables.nextElement();
            // Flags from all tables are ORed: a table with 1 and another with 2 give 3, so both
            // the error and the warning text appear, followed by the action text.
            flags |= table.getErrorFlags();
        }
        if (flags != 0) {
            String msg = "";
            if ((flags & 1) == 1) {
                msg = resources.getMessage("tableHasErrors");
            }
            if ((flags & 2) == 2) {
                msg += resources.getMessage("tableHasWarning");
            }
            msg += resources.getMessage("tableErrorWarningAction");
            JOptionPane.showMessageDialog(this, msg, resources.getTitle("warning"), JOptionPane.WARNING_MESSAGE);
        }
    }

    /**
     * Shows a notice when an AGM feature is selected. If the check box on the message is checked, the notice is not
     * shown again.
     * @param versionId - the product option of the firmware.
     */
    private void showAgmNotice(String versionId) {
        // Only the product option "A" triggers the notice.
        if (!versionId.equals("A")) {
            return;
        }
        if (showAgmWarning) {
            JLabel message = new JLabel("<HTML>An AGM feature was selected.<br><br>Please note that the printer requires a <b>special<br>security key</b> in order to accept a GPIO program<br>file with AGM features.<br><br></HTML>");
            JCheckBox checkBox = new JCheckBox("Don't show this message again.", false);
            JPanel panel = new JPanel(new BorderLayout());
            panel.add(message, BorderLayout.CENTER);
            panel.add(checkBox, BorderLayout.SOUTH);
            JOptionPane.showMessageDialog(this, panel, resources.getTitle("warning") + " - AGM Feature Selected", JOptionPane.WARNING_MESSAGE);
            // Ticking the check box suppresses the notice for all frames for the rest of the run,
            // since the flag is static.
            showAgmWarning = !checkBox.isSelected();
        }
    }

    /**
     * Updates the window title with the document name and the modified mark.
     */
    private void updateTitle() {
        DocumentNameBlock name = (DocumentNameBlock)document.getBlock(32768);
        VersionControlBlock versionControl = (VersionControlBlock)document.getBlock(32771);
        // The title reads application title, " - ", document name and a trailing "*" when
        // modified.
        super.setTitle(title + " - " + name.getDocumentName() + (modified ? "*" : ""));
    }

    /**
     * Sets the modified flag and update the screen title.
     * @param modifiedFlag - true if the data has changed.
     */
    protected void setModified(boolean modifiedFlag) {
        // The title is refreshed only when the value actually changes.
        if (modified != modifiedFlag) {
            modified = modifiedFlag;
            updateTitle();
        }
    }

    /**
     * Shows where the user's manual files are located.
     */
    void showManual() {
        // The location shown is the "docs" folder under the working directory given by the
        // user.dir property.
        JOptionPane.showMessageDialog(
                null,
                "The user's manual is provided as a Word document and\n" +
                "as a htm file. You either need to have Microsoft Word\n" +
                "installed or a viewer that can display htm pages, e.g.\n" +
                "Internet Explorer.\n\n" +
                "The manual file is at the following location:\n\n" +
                System.getProperty("user.dir") + File.separatorChar + "docs" + File.separatorChar,
                "User's Manual Location",
                JOptionPane.INFORMATION_MESSAGE);
    }

}
