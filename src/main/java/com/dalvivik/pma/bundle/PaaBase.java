/*
 * Provides the abstract main window for editing a bundle of CSTs, where each CST is a
 * CharacterSequenceTable model shown in an EntryTable. The tables sit in tab pages of eight: one
 * PageTabbedPane while there are at most eight, and a JTabbedPane of page panes beyond that. Menu
 * and toolbar commands are MenuActionHandler instances registered by name. They dispatch either to
 * the private editing methods here or to the abstract file, clipboard and printer hooks that
 * subclasses supply. Entries flow from the EntryEditor through validateEntry into the current
 * model. serializeBundle, parseBundle and setCstData convert the whole bundle to and from an
 * offset-indexed byte layout. Static state (the PAA entity containers, the password, insert mode
 * and the bundle counter) is shared by every instance.
 */
package com.dalvivik.pma.bundle;

import com.dalvivik.pma.paa.EntryValidationStatus;
import com.dalvivik.pma.paa.PaaEntity;

import com.dalvivik.pma.session.SessionCipher;
import com.dalvivik.pma.gui.PasswordDialog;
import com.dalvivik.pma.gui.PasswordDialog2;
import com.dalvivik.pma.gui.WindowLocator;
import com.dalvivik.pma.util.MessageBundle;
import com.dalvivik.pma.util.PpmUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BoundedRangeModel;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.SwingConstants;
import javax.swing.ToolTipManager;
import javax.swing.border.BevelBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.border.SoftBevelBorder;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.TableModelEvent;
import javax.swing.table.TableColumn;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreePath;

/**
 * Common user interface and operations for editing CST bundles.
 */

public abstract class PaaBase extends JFrame implements ChangeListener
{
    public static final String CST_FILES_ALL = "CSTFILES.ALL";

    public static final int TABS_PER_PAGE = 7;
    public static final int CST_CONTEXT_ID = 0;
    /**
     * Static, so it counts across every PaaBase instance; each default bundle file name takes the
     * next value, giving CSTBundle1.bnd, then CSTBundle2.bnd, and so on.
     */
    private static int bundleCounter = 1;

    public static final MessageBundle CST_MANAGER_RESOURCES =
        new MessageBundle('e', "com.dalvivik.pma.resources.CstManager");
    public static final MessageBundle MAINT_RESOURCES =
        new MessageBundle('e', "com.dalvivik.pma.resources.Maint");

    /**
     * Shared by all instances and indexed by the INDEX_ constants below. setCstData refills these
     * vectors from the first loaded table and serializeBundle writes them with the first table.
     * The protocol editor replaces a vector's contents in place rather than swapping the vector,
     * so references obtained through getContainer stay current.
     */
    private static Vector[] containers =
        {
            Pattern.container,
            PatternCharacter.container,
            FormattedPattern.container,
            StatusProtocol.container, PaaVariable.container
        };
    /**
     * Each index must match its element's position in the containers array above. INDEX_NONE
     * shares the value 0 with INDEX_PATTERN, and LAST_INDEX is the upper bound that getContainer
     * accepts.
     */
    public static final int INDEX_PATTERN = 0;
    public static final int INDEX_NONE = 0;
    public static final int INDEX_PATTERN_CHARACTER = 1;
    public static final int INDEX_FORMATTED_PATTERN = 2;
    public static final int INDEX_STATUS_PROTOCOL = 3;
    public static final int INDEX_PAA_VARIABLE = 4;
    public static final int LAST_INDEX = 4;

    /**
     * number of CST's that each tab page can hold
     */
    protected static final int MAX_ENTRIES_PER_TAB = 8;

    /**
     * Cap enforced by addCst. With eight tables per page and pageTabs sized by
     * MAX_ENTRIES_PER_TAB, 64 tables fill exactly eight pages.
     */
    protected static final int MAX_CST_COUNT = 64;

    /**
     * Static, so the Insert key toggles the mode for every open window at once; processKeyEvent
     * flips it and isInsertMode exposes it.
     */
    private static boolean insertMode = true;

    /**
     * Written by refreshStatus with the current table's total length before it is scaled into a
     * percentage for the space bar.
     */
    private static int usedSize = 0;
    protected static final String BUNDLE_PREFIX = "CSTBundle";

    private boolean dirty = false;

    protected String title = null;

    /**
     * This initializer runs once per instance and consumes one counter value; newBundle takes a
     * fresh value for each later unsaved bundle.
     */
    protected String bundleFileName =
        BUNDLE_PREFIX + (bundleCounter++) + ".bnd";

    /**
     * Range 0..100 because refreshStatus passes a percentage of capacity, not a byte count.
     */
    private JProgressBar spaceBar = new JProgressBar(0, 100);
    private JLabel errorLabel = new JLabel("");
    private JLabel warningLabel = new JLabel("");
    protected JLabel statusLabel = new JLabel("");
    private JLabel insertModeLabel = new JLabel("");

    /**
     * Holds one EntryTable per CST in bundle order. Page and tab positions, serialization order
     * and the 1-based indices in validation messages all derive from an element's position in this
     * vector.
     */
    protected Vector cstTables = new Vector(MAX_CST_COUNT);

    protected JPanel statusPanel = new JPanel(new GridBagLayout());
    protected JPanel entryPanel = new JPanel(new GridBagLayout());
    protected JPanel contentPanel = new JPanel(new BorderLayout());
    protected JPanel tabPanel = new JPanel(new BorderLayout());

    protected JTabbedPane cstTabs = new JTabbedPane(SwingConstants.TOP);
    /**
     * Used while the bundle has at most eight tables. isSinglePage tells which mode is active by
     * checking whether this pane is the first component of tabPanel.
     */
    protected PageTabbedPane singleTable =
        new PageTabbedPane(this, 0);
    /**
     * One slot per page. rebuildTabs creates panes for the pages it needs and nulls the rest, so
     * unused slots are null and the array length caps the page count.
     */
    protected PageTabbedPane[] pageTabs =
        new PageTabbedPane[MAX_ENTRIES_PER_TAB];

    protected EntryEditor entryEditor;
    protected DefaultMutableTreeNode rootNode = new DefaultMutableTreeNode();
    protected BundleTree bundleTree = new BundleTree(this, rootNode);
    protected JScrollPane treeScroll = new JScrollPane(bundleTree);
    /**
     * The lower half stays empty with a zero-size divider until validateBundle puts the error tree
     * there; clearValidation removes it again.
     */
    protected JSplitPane splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, contentPanel, null);

    protected JMenuBar menuBar;
    protected JToolBar toolBar;

    private JButton newButton = new JButton();
    private JButton appendButton = new JButton();
    private JButton insertButton = new JButton();
    private JButton updateButton = new JButton();

    protected CstManagerFrame testDialog = null;
    protected int errorCount = 0;
    protected int warningCount = 0;

    /**
     * Static and shared by all instances. serializeBundle encodes it into the first table's
     * prefix, and setCstData decodes it back when a bundle is loaded into an empty session.
     */
    protected static String password = "";
    /**
     * Declared before messageDialog on purpose: field initializers run in textual order, and
     * messageDialog is created from this pane.
     */
    private JOptionPane optionPane = new JOptionPane("", JOptionPane.INFORMATION_MESSAGE, JOptionPane.DEFAULT_OPTION);
    protected JDialog messageDialog =
        optionPane.createDialog(this, CST_MANAGER_RESOURCES.getString("information"));

    /**
     * imports entries from another bundle
     */
    protected abstract void importBundle();

    /**
     * pop up about dialog
     */
    protected abstract void showSplash(boolean showSystemInformation);

    /**
     * opens a bundle file
     */
    protected abstract void openBundle(String name);

    /**
     * saves a bundle file
     */
    protected abstract void saveBundle(boolean saveAs);

    /**
     * upload cst bundle to the printer
     */
    protected abstract void uploadBundle();

    /**
     * download cst bundle from the printer
     */
    protected abstract void downloadBundle();

    /**
     * print current CST entries
     */
    protected abstract void printEntries();

    /**
     * copies selected entries to system clipboard
     */
    protected abstract void copyEntries();

    /**
     * pastes entries from system clipboard
     */
    protected abstract void pasteEntries();

    /**
     * called when the focus or the selection of an editing component changes
     */
    protected abstract void onSelectionChanged();

    /**
     * cuts selected entries to system clipboard
     */
    protected abstract void cutEntries();

    /**
     * Only caret events from ColorScheme sources change the clipboard actions. A selection exists
     * when dot and mark differ, which enables copy, cut and delete. Select-all is turned off
     * whenever such a field reports a caret move.
     */
    private CaretListener caretListener = new CaretListener()
    {
        public void caretUpdate(CaretEvent event)
        {
            if (event.getSource() instanceof ColorScheme)
            {
                onSelectionChanged();
                CST_MANAGER_RESOURCES.setActionsEnabled(new String[] { "copy", "cut", "delete" }, event.getDot() != event.getMark());
                CST_MANAGER_RESOURCES.setActionEnabled("selectall", false);
            }
        }
    };

    /**
     * Order matters here. The editor must exist before buildUi places it, title must be set before
     * buildUi calls updateTitle, and refreshStatus needs the default table that buildUi creates.
     * Any exception is printed and swallowed, which can leave a partly built frame.
     */
    public PaaBase(String menuName, String toolbarName)
    {
        super();

        try
        {
            entryEditor = new EntryEditor();
            entryEditor.addCaretListenerToFields(caretListener);
            title = CST_MANAGER_RESOURCES.getTitle("Title");
            buildUi(menuName, toolbarName);
            // Window events must be enabled so that processWindowEvent receives WINDOW_CLOSING,
            // which is how closing is routed through exitApp.
            enableEvents(java.awt.AWTEvent.WINDOW_EVENT_MASK);
            refreshStatus();

            messageDialog.setTitle(CST_MANAGER_RESOURCES.getString("information"));
            messageDialog.setModal(false);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * builds user interface components
     */
    protected void buildUi(String menuName, String toolbarName) throws Exception
    {
        setSize(new Dimension(600, 500));
        updateTitle();
        Container container = getContentPane();
        container.setLayout(new BorderLayout());

        // Each name becomes a MenuActionHandler registered under that name. The menu bar, the
        // toolbar and the buttons below all look actions up by these names, so this registration
        // has to come first.
        String[] actions =
            {
                "new",
                "newcst",
                "open",
                "reopen",
                "close",
                "save",
                "saveas",
                "password",
                "print",
                "rename",
                "import",
                "quit",
                "cut",
                "copy",
                "paste",
                "delete",
                "delcst",
                "selectall",
                "find",
                "replace",
                "testcst",
                "upload",
                "download",
                "validateBundle",
                "options",
                "jcbUpUseLastSelected",
                "jcbDownUseLastSelected",
                "help",
                "about",
                "inputFocus",
                "outputFocus",
                "insertMode",
                "newEntry",
                "appendEntry",
                "insertEntry",
                "updateEntry",
                "addInfo",
                "definePatterns",
                "defineProtocols"
             };

        AbstractAction action;

        for (int i = 0; i < actions.length; ++i)
        {
            action = new MenuActionHandler(this, actions[i]);
            CST_MANAGER_RESOURCES.registerAction(action.getValue(Action.NAME), action);
        }

        spaceBar.setToolTipText(CST_MANAGER_RESOURCES.getToolTip("spaceUsed"));
        spaceBar.setStringPainted(true);
        spaceBar.setBorder(new SoftBevelBorder(BevelBorder.LOWERED));

        statusLabel.setBorder(new SoftBevelBorder(BevelBorder.LOWERED));
        errorLabel.setBorder(new SoftBevelBorder(BevelBorder.LOWERED));
        warningLabel.setBorder(new SoftBevelBorder(BevelBorder.LOWERED));
        insertModeLabel.setBorder(new SoftBevelBorder(BevelBorder.LOWERED));
        // Shows the static insertMode, which may already have been toggled in another window.
        insertModeLabel.setText(insertMode ? CST_MANAGER_RESOURCES.getLabel("insert") : CST_MANAGER_RESOURCES.getLabel("overwrite"));

        // Status bar columns from left to right: status text, space bar, error count, warning
        // count, insert mode. Only the first two columns get horizontal weight, so they absorb
        // extra width.
        statusPanel.add(statusLabel, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.BOTH, new Insets(1, 0, 0, 1), 5, 0));
        statusPanel.add(spaceBar, new GridBagConstraints(1, 0, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(1, 1, 0, 1), 5, 0));
        statusPanel.add(errorLabel, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.BOTH, new Insets(1, 0, 0, 1), 5, 0));
        statusPanel.add(warningLabel, new GridBagConstraints(3, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.BOTH, new Insets(1, 0, 0, 1), 5, 0));
        statusPanel.add(insertModeLabel, new GridBagConstraints(4, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.VERTICAL, new Insets(1, 0, 0, 1), 5, 0));

        container.add(statusPanel, BorderLayout.SOUTH);

        newButton.setAction(CST_MANAGER_RESOURCES.getAction("newEntry"));
        newButton.setText(CST_MANAGER_RESOURCES.getLabel("new"));
        appendButton.setAction(CST_MANAGER_RESOURCES.getAction("appendEntry"));
        appendButton.setText(CST_MANAGER_RESOURCES.getLabel("append"));
        insertButton.setAction(CST_MANAGER_RESOURCES.getAction("insertEntry"));
        insertButton.setText(CST_MANAGER_RESOURCES.getLabel("insert"));
        updateButton.setAction(CST_MANAGER_RESOURCES.getAction("updateEntry"));
        updateButton.setText(CST_MANAGER_RESOURCES.getLabel("update"));

        entryPanel.add(entryEditor, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 5, 5), 0, 0));

        JPanel buttonPanel = new JPanel(new GridBagLayout());
        buttonPanel.add(newButton, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
        buttonPanel.add(appendButton, new GridBagConstraints(1, 1, 1, 1, 0.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(3, 0, 0, 0), 0, 0));
        buttonPanel.add(insertButton, new GridBagConstraints(1, 2, 1, 1, 0.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 3, 0), 0, 0));
        buttonPanel.add(updateButton, new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0, GridBagConstraints.SOUTH, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));

        entryPanel.add(buttonPanel, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
        entryPanel.setBorder(new EtchedBorder());

        // The menu bar and toolbar are built only after every action is registered, so their items
        // can bind to the actions by name.
        menuBar = CST_MANAGER_RESOURCES.createMenuBar(menuName);
        toolBar = CST_MANAGER_RESOURCES.createToolBar(toolbarName);

        setJMenuBar(menuBar);
        toolBar.setFloatable(false);

        JPanel toolbarPanel = new JPanel(new GridBagLayout());
        toolbarPanel.add(toolBar, new GridBagConstraints(0, 0, 2, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 0, 0, 0), 0, 0));
        toolbarPanel.add(entryPanel, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

        JPanel infoButtonPanel = new JPanel(new GridLayout(1, 0, 2, 2));
        JButton editInfo = new JButton(CST_MANAGER_RESOURCES.getString("editInfo"));
        editInfo.addActionListener(CST_MANAGER_RESOURCES.getAction("addInfo"));

        JButton definePatterns = new JButton(CST_MANAGER_RESOURCES.getLabel("definePatterns"));
        definePatterns.addActionListener(CST_MANAGER_RESOURCES.getAction("definePatterns"));

        JButton defineProtocols = new JButton(CST_MANAGER_RESOURCES.getLabel("defineProtocols"));
        defineProtocols.addActionListener(CST_MANAGER_RESOURCES.getAction("defineProtocols"));

        infoButtonPanel.add(editInfo);
        infoButtonPanel.add(definePatterns);
        infoButtonPanel.add(defineProtocols);

        // singleTable is added first, so it is component 0 of tabPanel and isSinglePage stays true
        // until rebuildTabs swaps in cstTabs at that position.
        tabPanel.add(singleTable, BorderLayout.CENTER);
        contentPanel.add(infoButtonPanel, BorderLayout.SOUTH);
        contentPanel.add(tabPanel, BorderLayout.CENTER);
        // Creates CST-1 and runs rebuildTabs before the change listeners are attached, so building
        // the first tab does not trigger stateChanged.
        addDefaultTab();
        singleTable.addChangeListener(this);
        cstTabs.addChangeListener(this);

        container.add(splitPane, BorderLayout.CENTER);
        container.add(toolbarPanel, BorderLayout.NORTH);
        splitPane.setDividerSize(0);
        bundleTree.setRootVisible(false);

        // Starts with an empty editor. Closing is left to processWindowEvent, which exits only
        // when confirmDiscardChanges allows it.
        newEntry(null);
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
    }

    protected void addDefaultTab()
    {
        addTab((CharacterSequenceTable) null);
    }

    /**
     * A null model gets a default name from the count before adding; for example, with two tables
     * present the new one is named CST-3. Every add rebuilds all tabs.
     */
    private void addTab(CharacterSequenceTable model)
    {
        if (model == null)
        {
            model = new CharacterSequenceTable("CST-" + (cstTables.size() + 1));
        }

        cstTables.add(new EntryTable(this, model));
        rebuildTabs();
    }

    /**
     * Receives selection changes from singleTable, cstTabs and each page pane. A page-pane change
     * selects the first row of the newly shown table and focuses it. Any tab change disables print
     * and then refreshes the status bar. A BoundedRangeModel source enables copy only when its
     * maximum exceeds 1.
     */
    public void stateChanged(ChangeEvent ce)
    {
        Object source = ce.getSource();

        if (source instanceof JTabbedPane)
        {
            if (source instanceof PageTabbedPane)
            {
                // setRowSelectionInterval is the EntryTable override, which does nothing when the
                // table has no rows.
                EntryTable entryTable = ((TableScrollPane) ((PageTabbedPane) source).getSelectedComponent()).getEntryTable();
                entryTable.setRowSelectionInterval(0, 0);
                entryTable.requestFocus();
            }

            CST_MANAGER_RESOURCES.getAction("print").setEnabled(false);
            refreshStatus();
        }
        else if (source instanceof BoundedRangeModel)
        {
            Action action = CST_MANAGER_RESOURCES.getAction("copy");

            if (action != null)
            {
                action.setEnabled(((BoundedRangeModel) source).getMaximum() > 1);
            }
        }
    }

    /**
     * shows a wait cursor over the window while disabled
     */
    public void setEnabled(boolean enabled)
    {
        // Overrides without calling super, so the frame's components are never actually disabled.
        // Disabling shows the glass pane with a wait cursor, and enabling hides it and restores
        // the default cursor.
        getGlassPane().setVisible(!enabled);
        getGlassPane().setCursor(new Cursor(enabled ? Cursor.DEFAULT_CURSOR : Cursor.WAIT_CURSOR));
    }

    /**
     * prepares to create a new entry by bringing up an empty editor
     */
    protected void newEntry(CstEntry entry)
    {
        // A null entry loads a fresh CstEntry with the flag set to true. An existing entry, such
        // as the row the user opened from a table, is loaded with false.
        if (entry == null)
        {
            entryEditor.loadEntry(new CstEntry(), true);
        }
        else
        {
            entryEditor.loadEntry(entry, false);
        }
    }

    /**
     * checks if an entry is valid.
     */
    private boolean validateEntry(CstEntry entry)
    {
        // Checks run in this order and stop at the first failure, each with its own error dialog.
        // They reject no inputs, mode 10 without bit 8, mode 12 without bit 3, and finally a true
        // result from validateEntities, which is reported as PAA objects that cannot be found.
        if (entry.getInputs().size() <= 0)
        {
            JOptionPane.showMessageDialog(this, CST_MANAGER_RESOURCES.getMessage("missingInput"), CST_MANAGER_RESOURCES.getString("error"), JOptionPane.ERROR_MESSAGE);
            return false;
        }

        if ((entry.getMode() == 10) && !entry.hasBit(8, false))
        {
            JOptionPane.showMessageDialog(this, CST_MANAGER_RESOURCES.getMessage("missingProtocol"), CST_MANAGER_RESOURCES.getString("error"), JOptionPane.ERROR_MESSAGE);
            return false;
        }

        if ((entry.getMode() == 12) && !entry.hasBit(3, false))
        {
            JOptionPane.showMessageDialog(this, CST_MANAGER_RESOURCES.getMessage("missingVariable"), CST_MANAGER_RESOURCES.getString("error"), JOptionPane.ERROR_MESSAGE);
            return false;
        }

        if (entry.validateEntities())
        {
            JOptionPane.showMessageDialog(this, "Could not find one or more PAA objects used by this entry.", CST_MANAGER_RESOURCES.getString("error"), JOptionPane.ERROR_MESSAGE);
            return false;
        }

        return true;
    }

    /**
     * adds a printer code definition to the current table
     */
    private void appendEntry(CstEntry entry)
    {
        if (validateEntry(entry))
        {
            int errorCode;
            CharacterSequenceTable model = getCurrentCst();

            // A nonzero code is handled by handleEntryError. Only a YES answer, which comes from
            // the duplicate prompt, retries through addEntryIfAbsent. Workspace-full, entry-not-found
            // and unknown errors answer NO and abort.
            if ((errorCode = model.addEntryAtEnd(entry)) != 0)
            {
                if (handleEntryError(errorCode, CST_MANAGER_RESOURCES.getLabel("append")) != JOptionPane.YES_OPTION)
                {
                    return;
                }

                model.addEntryIfAbsent(entry);
            }
        }
    }

    /**
     * places a new printer code at the selected entry index.
     */
    private void insertEntry(CstEntry entry)
    {
        if (validateEntry(entry))
        {
            // With a non-empty table a row must be selected first. With an empty one,
            // selectedIndex is -1 and is passed to the model as is.
            int selectedIndex = getCurrentTable().getSelectedRow();
            CharacterSequenceTable model = getCurrentCst();

            if ((model.getRowCount() != 0) && (selectedIndex == -1))
            {
                JOptionPane.showMessageDialog(this, CST_MANAGER_RESOURCES.getMessage("selectEntryFirst"), CST_MANAGER_RESOURCES.getString("information"), JOptionPane.INFORMATION_MESSAGE);
            }
            else
            {
                // The checked insert reports the same codes as addEntryAtEnd. After a YES to the
                // duplicate prompt, insertEntry adds the entry at the same index without the
                // check.
                int errorCode = model.insertEntryChecked(entry, selectedIndex);

                if (errorCode != 0)
                {
                    if (handleEntryError(errorCode, CST_MANAGER_RESOURCES.getLabel("insert")) != JOptionPane.YES_OPTION)
                    {
                        return;
                    }

                    model.insertEntry(entry, selectedIndex);
                }
            }
        }
    }

    /**
     * updates the entry at selected index.
     */
    private void updateEntry(CstEntry entry)
    {
        if (validateEntry(entry))
        {
            // Uses the row selected in the current table. The update action is enabled only while
            // some row is selected; see EntryTable.valueChanged.
            int selectedIndex = getCurrentTable().getSelectedRow();

            //we don't replace the existing entry with an edited one, instead,
            //the existing one is updated from it. This way, any references to the
            //original entry is still valid.
            getCurrentCst().getEntry(selectedIndex).copyFrom(entry);
            // copyFrom changes the entry object in place, so the table has to be told explicitly
            // that this row changed in order to repaint it.
            getCurrentCst().fireTableRowsUpdated(selectedIndex, selectedIndex);
        }
    }

    /**
     * returns the total length of all CSTs in this bundle
     */
    public int getEntryCount()
    {
        // Sums getTotalLength over every table's model, the same measure that refreshStatus shows
        // for the current table alone.
        Enumeration enumeration = cstTables.elements();
        int entryCount = 0;

        while (enumeration.hasMoreElements())
        {
            entryCount +=
                ((CharacterSequenceTable) ((EntryTable) enumeration.nextElement()).getModel()).getTotalLength();
        }

        return entryCount;
    }

    /**
     * a brute-force way to get accelerator keys work
     */
    public void processKeyEvent(KeyEvent kev)
    {
        // Normal dispatch runs first; the frame-level shortcuts below are handled in addition to
        // it, never instead of it.
        super.processKeyEvent(kev);

        if (getFocusOwner() instanceof JMenuItem)
        {
            //JMenu item is triggered by KeyEvent directly
            //so we don't need to handle it here to trigger action
            return;
        }

        int modifiers = kev.getModifiers();
        int keyCode = kev.getKeyCode();

        switch (kev.getID())
        {
            case KeyEvent.KEY_PRESSED:

                // Insert toggles the static mode but updates only this window's label; other open
                // windows keep their old label text until they rebuild it.
                if (keyCode == KeyEvent.VK_INSERT)
                {
                    insertMode = !insertMode;
                    insertModeLabel.setText(insertMode ? CST_MANAGER_RESOURCES.getLabel("insert") : CST_MANAGER_RESOURCES.getLabel("overwrite"));
                }
                else if ((modifiers & KeyEvent.ALT_MASK) != 0)
                {
                    switch (keyCode)
                    {
                        case KeyEvent.VK_S:
                            getCurrentTable().requestFocus();

                            break;
                        case KeyEvent.VK_I:
                            entryEditor.focusField('I');

                            break;
                        case KeyEvent.VK_O:
                            entryEditor.focusField('O');

                            break;
                    }
                }

                break;
        }
    }

    /**
     * handles errors from appending or inserting an entry
     */
    private int handleEntryError(int errorCode, String action)
    {
        // Every branch overwrites this initial value. For the duplicate case, the action label is
        // placed between the two parts of the duplicate question.
        int returnValue = JOptionPane.YES_OPTION;

        switch (errorCode)
        {
            case 1: // out of workspace
                JOptionPane.showMessageDialog(this, CST_MANAGER_RESOURCES.getMessage("outofworkspace"), CST_MANAGER_RESOURCES.getString("error"), JOptionPane.ERROR_MESSAGE);
                // Workspace exhaustion, entry-not-found and unknown errors always abort.
                returnValue = JOptionPane.NO_OPTION;

                break;
            case 2: // duplicated entry
                returnValue =
                    JOptionPane.showConfirmDialog(this,
                        CST_MANAGER_RESOURCES.getMessage("entryduplication1") + action + " " + CST_MANAGER_RESOURCES.getMessage("entryduplication2"),
                        CST_MANAGER_RESOURCES.getString("question"), JOptionPane.YES_NO_OPTION);
                break;
            case 3: // entry does not exist
                JOptionPane.showMessageDialog(this, CST_MANAGER_RESOURCES.getMessage("entrydoesnotexist"), CST_MANAGER_RESOURCES.getString("error"), JOptionPane.ERROR_MESSAGE);
                returnValue = JOptionPane.NO_OPTION;

                break;
            default:
                JOptionPane.showMessageDialog(this, CST_MANAGER_RESOURCES.getMessage("unknownerror"), CST_MANAGER_RESOURCES.getString("error"), JOptionPane.ERROR_MESSAGE);
                returnValue = JOptionPane.NO_OPTION;
        }

        return returnValue;
    }

    /**
     * exits application
     */
    protected void exitApp()
    {
        // Any answer other than CANCEL exits, including NO_OPTION when nothing was dirty.
        // confirmDiscardChanges turns a save that leaves the bundle dirty into CANCEL, so the
        // window then stays open.
        if (confirmDiscardChanges() != JOptionPane.CANCEL_OPTION)
        {
            System.exit(0);
        }
    }

    /**
     * processes window events occurring on this component.
     */
    protected void processWindowEvent(WindowEvent e)
    {
        // The default close operation is DO_NOTHING_ON_CLOSE, so after super handles the event the
        // window stays open unless exitApp calls System.exit. Activation calls onSelectionChanged,
        // as a selection change would.
        super.processWindowEvent(e);

        switch (e.getID())
        {
            case WindowEvent.WINDOW_CLOSING:
                exitApp();

                break;
            case WindowEvent.WINDOW_ACTIVATED:
                onSelectionChanged();
        }
    }

    /**
     * asks for a name and adds a new CST to the bundle
     */
    private void addCst()
    {
        // The new table lands at index size, so selectCst(size) selects it, and the name prompt
        // defaults to CST-(size+1). A null name means the user cancelled, and nothing is added.
        int size = cstTables.size();

        if (size < MAX_CST_COUNT)
        {
            String name = askCstName("CST-" + (size + 1));

            if (name != null)
            {
                CharacterSequenceTable model = new CharacterSequenceTable(name);

                addTab(model);
                selectCst(size);
                newEntry(null);
            }
        }
        else
        {
            JOptionPane.showMessageDialog(this, CST_MANAGER_RESOURCES.getMessage("bundlefull"));
        }
    }

    /**
     * asks user for the name of the new cst he is trying to create.
     * The user supplied name can not be the same as one of the existing CSTs
     */
    private String askCstName(String name)
    {
        String userText = null;
        boolean cancelled = false;

        boolean duplicated = false;

        // Loops until the user cancels, returning null, or enters a name that no table has. After
        // a clash, the clashing text becomes the default for the next prompt. When renaming,
        // keeping the table's own name also counts as a clash.
        while (!cancelled)
        {
            userText =
                (String) JOptionPane.showInputDialog(this, CST_MANAGER_RESOURCES.getMessage("inputcstname"), CST_MANAGER_RESOURCES.getString("question"), JOptionPane.QUESTION_MESSAGE, null, null, name);

            if (userText == null)
            {
                cancelled = true;
            }
            else
            {
                duplicated = false;

                // Names are cut to eight characters and then trimmed. For example, '  ABCDEFGHIJ'
                // becomes '  ABCDEF' and then 'ABCDEF', so a stored name can be shorter than
                // eight. The duplicate check compares this shortened text.
                userText = userText.substring(0, Math.min(userText.length(), 8)).trim();

                Enumeration enumeration = cstTables.elements();

                while (enumeration.hasMoreElements())
                {
                    if (userText.equals(((CharacterSequenceTable) ((EntryTable) enumeration.nextElement()).getModel()).getName()))
                    {
                        JOptionPane.showMessageDialog(this, CST_MANAGER_RESOURCES.getMessage("cstAlreadyExist"),
                            CST_MANAGER_RESOURCES.getString("information"), JOptionPane.INFORMATION_MESSAGE);
                        duplicated = true;
                        name = userText;

                        break;
                    }
                }

                if (!duplicated)
                {
                    cancelled = true;
                }
            }
        }

        return userText;
    }

    /**
     * starts a new, empty bundle
     */
    protected void newBundle()
    {
        // Clears the tables, resets the password and file name, empties the shared PAA containers
        // and drops validation results. It then recreates CST-1 before anything reads the current
        // table, and resets the editor. setDirty(false) also refreshes the title with the new file
        // name.
        if (confirmDiscardChanges() != JOptionPane.CANCEL_OPTION)
        {
            cstTables.removeAllElements();
            password = "";
            bundleFileName = BUNDLE_PREFIX + (bundleCounter++) + ".bnd";
            clearEntryContainers();
            clearValidation();
            addDefaultTab();
            newEntry(null);

            setDirty(false);
            refreshStatus();
        }
    }

    /**
     * empties the PAA entity containers. This is needed when user elects to
     * create a new file, and before the containers are filled with data read
     * from a bundle
     */
    protected void clearEntryContainers()
    {
        // Empties each vector in place rather than replacing it. Because containers is static,
        // this affects every window and every reference held through getContainer.
        for (int i = 0; i < containers.length; i++)
        {
            containers[i].removeAllElements();
        }
    }

    /**
     * renames the CST selected by user in the bundle browser prompting user to
     * enter a new name.
     */
    private void renameCst()
    {
        CharacterSequenceTable model = getCurrentCst();
        String name = askCstName(model.getName());

        if (name != null)
        {
            // Retitles the tab currently selected on the visible page, which holds model because
            // model came from getCurrentCst.
            PageTabbedPane tabbedPane = isSinglePage() ? singleTable : pageTabs[cstTabs.getSelectedIndex()];

            tabbedPane.setTitleAt(tabbedPane.getSelectedIndex(), name);
            model.setName(name);
            setDirty(true);
            refreshStatus();
        }
    }

    /**
     * creates and returns a vector which holds all the CST models
     */
    Vector getModels()
    {
        // Returns a new vector in cstTables order, but its elements are the live models, so
        // changes made through it affect the bundle.
        Vector tableVector = new Vector();
        Enumeration enumeration = cstTables.elements();

        while (enumeration.hasMoreElements())
        {
            tableVector.addElement(((EntryTable) enumeration.nextElement()).getModel());
        }

        return tableVector;
    }

    /**
     * returns the prefix of the first cst in the bundle by reading data directly
     * from a byte buffer, or null if there is none
     */
    public static String getCstNameFromBytes(byte[] buf)
    {
        try
        {
            // parseBundle catches its own errors and returns the tables read so far, so corrupt
            // data gives an empty or short vector here; the catch below turns any other exception
            // into null.
            Vector tables = parseBundle(buf);
            
            if (tables.size() <= 0)
            {
                return null;
            }
            
            CharacterSequenceTable model = (CharacterSequenceTable) tables.elementAt(0);        
            
            if (model.prefix.length() <= 0)
            {
                return null;
            }
            else
            {
                return model.prefix;
            }
        }
        catch (Exception e)
        {
            return null;
        }
    }

    /**
     * parse a byte array and returns a vector of CharacterSequenceTables.
     */
    public static Vector parseBundle(byte[] buf)
    {
        int[] offset;
        Vector tables = new Vector();

        try
        {
            DataInputStream input =
                new DataInputStream(new ByteArrayInputStream(buf));

            // The first header word is the byte offset of the first table, which is also the
            // header length, so dividing by 4 gives the number of header slots. With
            // serializeBundle's minimum header of 32 bytes, maxTables is 8 and seven more offsets
            // are read. A first word below 4 gives zero slots, and the write to offset[0] then
            // throws, which yields an empty vector.
            int maxTables = input.readInt() / 4;
            offset = new int[maxTables];

            // first entry should always be present
            offset[0] = maxTables * 4;

            // read all other offsets,
            // any zero offset is the end of the offset table
            for (int i = 1; i < maxTables; i++)
            {
                offset[i] = input.readInt();
            }

            // create module models for each non-zero offset
            for (int i = 0; (i < offset.length) && (offset[i] != 0); i++)
            {
                // Stored offsets serve only to count tables. The stream already sits at the first
                // table, and each CharacterSequenceTable reads its data sequentially. For example,
                // offsets {32, 410, 900, 0, ...} give three tables, because the first zero ends
                // the count. Any exception stops reading and keeps the tables already built.
                tables.addElement(new CharacterSequenceTable(input));
            }
        }
        catch (Exception e)
        {
            System.out.println("PaaBase.getCstBundle(byte [] buf) - " + e);
        }

        return tables;
    }

    /**
     * puts the given CST tables into the bundle after checking their version.
     */
    protected void setCstData(Vector models, boolean entriesExisted)
    {
        // Bit flags in status. versionConflict records that the user was already asked, so only
        // the first table whose max sequence exceeds 7 triggers the prompt. terminate ends the
        // scan and makes the method return before the current tables are touched.
        int versionConflict = 1;
        int acceptBundle = 256;
        int terminate = 32768;

        int status = 0;
        
        try
        {
            Enumeration enumeration = models.elements();

            while (enumeration.hasMoreElements() &&
                ((status & terminate) == 0))
            {
                CharacterSequenceTable table = (CharacterSequenceTable) enumeration.nextElement();

                if (((status & versionConflict) == 0) &&
                    (table.getMaxSequence() > 7))
                {
                    //version conflict found
                    int response =
                        JOptionPane.showConfirmDialog(this,
                            CST_MANAGER_RESOURCES.getMessage("versionConflict") + "Manager ver: " + 7 + "." + 0 + " -- CST ver: " + table.getMaxSequence() + "." + table.getSequenceCounter(),
                            CST_MANAGER_RESOURCES.getString("warning"), JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE);

                    status |= versionConflict;

                    // OK_OPTION and YES_OPTION share the value 0 in JOptionPane, so pressing OK
                    // continues, while Cancel or closing the dialog sets terminate.
                    if (response != JOptionPane.YES_OPTION)
                    {
                        status |= terminate;
                    }
                }

                if (status >= acceptBundle)
                {
                    models.removeElement(table);
                }
            }

            if ((status & terminate) > 0)
            {
                return; //user elects not to load the conflicting bundle
            }

            enumeration = models.elements();
            // From here on the current tables are replaced by the loaded models, in the vector's
            // order.
            cstTables.removeAllElements();

            boolean isFirst = true;

            while (enumeration.hasMoreElements())
            {
                CharacterSequenceTable model = (CharacterSequenceTable) enumeration.nextElement();
                cstTables.addElement(new EntryTable(this, model));

                if (isFirst) //first entry in a bundle always carry paa information
                {
                    // With entriesExisted false, the loaded bundle replaces the session. The
                    // password is decoded from the first table's prefix, and the shared containers
                    // are refilled from that table's PAA entities, each added to the vector its
                    // own getContainer returns. With true, both are kept unchanged.
                    if (!entriesExisted)
                    {
                        // The key index is reset before decoding, matching the reset before
                        // encoding in serializeBundle.
                        SessionCipher.resetKeyIndex();
                        password = SessionCipher.decodeString(model.prefix);
                        clearEntryContainers();

                        Enumeration paaEntitites = model.getPaaEntities().elements();

                        while (paaEntitites.hasMoreElements())
                        {
                            PaaEntity paaEntity = (PaaEntity) paaEntitites.nextElement();
                            paaEntity.getContainer().addElement(paaEntity);
                        }
                    }

                    isFirst = false;
                }
                else
                {
                    //we do not allow any models other than the first one to carry password
                    model.prefix = "";
                }
            }

            // Old validation results refer to the replaced tables, so they are dropped before the
            // tabs are rebuilt and the first table is selected.
            clearValidation();
            rebuildTabs();
            selectCst(0);
        }
        catch (Exception e)
        {
            System.out.println("PaaBase.setCstData(byte [] buf) - " + e);
        }
    }

    /**
     * shows an edit dialog, returns true when it was confirmed.
     */
    public boolean showEditDialog(String title, String subject)
    {
        return showModalEditor(this, title, subject);
    }
    
    /**
     * This is a convenient method for displaying a password editor.
     *
     */
    public static boolean showModalEditor(JFrame owner, String title, String subject)
    {
        // The dialog is modal, so setVisible blocks until it closes and isValid is read only
        // afterwards.
        PasswordDialog dialog = new PasswordDialog(owner, title, true);
        dialog.setSubject(subject);
        dialog.setVisible(true);
        return dialog.isValid();
    }

    /**
     * inform user about changes made, prompt to save if necessary
     */
    protected int confirmDiscardChanges()
    {
        int response = JOptionPane.NO_OPTION;

        if (dirty)
        {
            // Answering YES saves first; a save that leaves the bundle dirty returns CANCEL. NO
            // clears the dirty flag so that later prompts do not repeat. CANCEL and a closed
            // dialog return CANCEL so the caller can abort.
            response =
                JOptionPane.showConfirmDialog(this, CST_MANAGER_RESOURCES.getMessage("datachanged"), getTitle()
                    , JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);

            switch (response)
            {
                // yes, save it first
                case JOptionPane.YES_OPTION:
                    saveBundle(false);
                    if (dirty)
                    {
                        response = JOptionPane.CANCEL_OPTION;
                    }

                    break;
                case JOptionPane.NO_OPTION:
                    setDirty(false); //we are not saving anything, so turn off the dirty flag

                    break;
                default:
                    response = JOptionPane.CANCEL_OPTION;

                    break;
            }
        }

        return response;
    }

    /**
     * inform user about changes, prompt to save changes if necessary
     * and returns true of canceled by user, returns false to proceed with closing.
     */
    protected boolean confirmClose(boolean cancellable)
    {
        // With cancellable false, only YES and NO are offered. YES uses save-as and aborts if the
        // bundle is still dirty afterwards. A dismissed dialog matches no case and returns false,
        // so closing proceeds.
        boolean aborted = false;

        if (dirty)
        {
            int optionType = cancellable ? JOptionPane.YES_NO_CANCEL_OPTION : JOptionPane.YES_NO_OPTION;
            int result = JOptionPane.showConfirmDialog(this, CST_MANAGER_RESOURCES.getMessage("datachanged"), CST_MANAGER_RESOURCES.getString("question"), optionType, JOptionPane.QUESTION_MESSAGE);

            switch (result)
            {
                // yes, save it first
                case JOptionPane.YES_OPTION:
                    saveBundle(true);

                    if (dirty) //another try if still dirty
                    {
                        aborted = true;
                    }

                    break;
                case JOptionPane.NO_OPTION:
                    dirty = false; //we are not saving anything, so turn off the dirty flag

                    break;
                case JOptionPane.CANCEL_OPTION:
                    aborted = true;

                    break;
            }
        }

        return aborted;
    }

    /**
     * returns the current bundle data in a byte buffer.
     */
    protected byte[] serializeBundle() throws IOException
    {
        // Layout: a header of max(tableCount, 8) four-byte slots, followed by each table's data.
        // Slot i receives the offset from the start of the buffer where table i begins, and unused
        // slots stay zero, which parseBundle reads as the end. For example, with three tables the
        // header is 32 bytes, slot 0 holds 32 and slot 1 holds 32 plus table 0's length.
        int tableCount = cstTables.size();
        int buflen = Math.max(tableCount, 8) * 4;
        byte[] dataBuffer = new byte[buflen];
        ByteArrayOutputStream byteStream = new ByteArrayOutputStream(tableCount * 8192);
        DataOutputStream output = new DataOutputStream(byteStream);
        
        int maxModuleId = (tableCount > 8) ? 4 : 0x01;

        for (int i = 0; i < tableCount; i++)
        {
            PpmUtils.writeInt(buflen + output.size(), i * 4, dataBuffer);

            CharacterSequenceTable model = (CharacterSequenceTable) ((EntryTable) cstTables.elementAt(i)).getModel();
            
            // Only the first table carries bundle-wide data: the encoded password or an empty
            // string as prefix, the file name as suffix, and the shared PAA containers written
            // along with its entries. Later tables get an empty prefix and null containers.
            if (i == 0)   // first CST
            {
                //password is only required by the first CST in this bundle
                if (password.trim().length() > 0)
                {
                    // Resetting the key index here mirrors setCstData, which resets it before
                    // decoding, so both directions start from the same cipher state.
                    SessionCipher.resetKeyIndex();
                    model.prefix = SessionCipher.encodeString(password);
                }
                else
                {
                    model.prefix = "";
                }

                model.suffix = bundleFileName;
                
                maxModuleId = Math.max(model.writeEntries(output,containers),maxModuleId);
            }
            else
            {
                model.prefix = "";                                      // prefix only used by the first CST
                maxModuleId = Math.max(model.writeEntries(output, null), maxModuleId);
            }
        }
        // The header and the stream data are joined into one array; data.length - buflen is
        // exactly the number of bytes written to the stream.
        byte[] data = new byte[buflen + output.size()];
        System.arraycopy(dataBuffer, 0, data, 0, buflen);
        System.arraycopy(byteStream.toByteArray(), 0, data, buflen, data.length - buflen);
        
        return data;
    }

    /**
     * changes the password
     */
    private void changePassword()
    {
        PasswordDialog2 dialog = new PasswordDialog2(this,
        CST_MANAGER_RESOURCES.getMessage("setPassword"), "", "OptionPane.questionIcon");
        // The current password is preloaded into the dialog. A confirmed entry longer than 12
        // characters only triggers a warning. The static password is written into the bundle at
        // the next serializeBundle.
        dialog.setPlainPassword(password.trim());
        dialog.setVisible(true);

        if (dialog.isValid())
        {
            int passwordLength = dialog.getPassword(false).trim().length();

            if (passwordLength > 12)
            {
                JOptionPane.showMessageDialog(this, CST_MANAGER_RESOURCES.getMessage("passwordsLengthWarning"), CST_MANAGER_RESOURCES.getString("warning"), JOptionPane.WARNING_MESSAGE);
            }

            password =                            //set the password up to the max char number
            dialog.getPasswordText(false, 12);
            dirty = true;
        }
    }

    /**
     * adds entries copied from another source (such as another bundle).
     * The entries are inserted when a column of the current table is
     * selected, otherwise appended.
     */
    protected void addEntries(Vector entries)
    {
        // Insert versus append is decided once, from the column selection, before any entry is
        // added. Each entry goes through insertEntry or appendEntry, so each is validated and may
        // raise its own dialog. Elements that are not CstEntry are skipped.
        boolean insert = (getCurrentTable().getSelectedColumnCount() > 0) ? true : false;

        for (int i = 0; i < entries.size(); i++)
        {
            Object element = entries.elementAt(i);

            if (element instanceof CstEntry)
            {
                if (insert)
                {
                    insertEntry((CstEntry) element);
                }
                else
                {
                    appendEntry((CstEntry) element);
                }
            }
        }
    }

    /**
     * deletes the currently selected CST table from the bundle
     */
    private void deleteCst()
    {
        int response =
            JOptionPane.showConfirmDialog(this,
                CST_MANAGER_RESOURCES.getMessage("deleteCst") + " " + getCurrentCst().getName() + "?",
                CST_MANAGER_RESOURCES.getString("question"),
                JOptionPane.YES_NO_OPTION);

        // Only an explicit YES deletes the table. Closing the dialog returns CLOSED_OPTION and
        // keeps it.
        if (response != JOptionPane.YES_OPTION)
        {
            return;
        }

        // The table is taken from the current selection. If the last table is removed, a new one
        // named CST-1 is added right away, so the bundle keeps at least one table.
        EntryTable selectedTable = getCurrentTable();

        if (cstTables.indexOf(selectedTable) != -1)
        {
            cstTables.removeElement(selectedTable);

            if (cstTables.size() == 0) // somebody deletes all tables?
            {
                cstTables.add(new EntryTable(this, new CharacterSequenceTable("CST-1")));
            }

            rebuildTabs();
        }
    }

    /**
     * rebuilds the content of the tab control. This method should be called
     * when a new bundle is created, a new CST is inserted or an existing CST
     * is deleted
     */
    private void rebuildTabs()
    {
        // Pages needed are 1 + (n - 1) / 8; for example, 8 tables need 1 page, 9 need 2 and 17
        // need 3. Integer division truncates toward zero, so an empty list also gives 1.
        int requiredPages =
            1 + ((cstTables.size() - 1) / MAX_ENTRIES_PER_TAB);

        PageTabbedPane newActive = null;

        if (requiredPages == 1)
        {
            // Switching back to single mode drops the pages. cstTabs is emptied and removed,
            // singleTable is reinserted at position 0 so isSinglePage sees it, and the page panes
            // stop reporting to stateChanged.
            if (!isSinglePage())
            {
                cstTabs.removeAll();

                tabPanel.remove(cstTabs);

                tabPanel.add(singleTable, BorderLayout.CENTER, 0);

                for (int i = 0; i < pageTabs.length; i++)
                {
                    if (pageTabs[i] != null)
                    {
                        pageTabs[i].removeChangeListener(this);
                        pageTabs[i] = null;
                    }
                }
            }

            newActive = singleTable;
            fillPageTab(newActive);
        }
        else
        {
            if (isSinglePage())
            {
                tabPanel.remove(singleTable);
                tabPanel.add(cstTabs, BorderLayout.CENTER, 0);
            }

            // Existing page tabs are retitled in place and missing ones are appended. Pages past
            // requiredPages are dropped from pageTabs, and their tabs are removed by removing
            // index requiredPages repeatedly, since each removal shifts the later tabs down.
            int existingPages = cstTabs.getTabCount();

            for (int pageIndex = 0; pageIndex < pageTabs.length; pageIndex++)
            {
                if (pageIndex < requiredPages)
                {
                    if (pageTabs[pageIndex] == null)
                    {
                        pageTabs[pageIndex] = new PageTabbedPane(this, pageIndex);
                        pageTabs[pageIndex].addChangeListener(this);
                    }

                    fillPageTab(pageTabs[pageIndex]);

                    if (pageIndex < existingPages)
                    {
                        cstTabs.setTitleAt(pageIndex, pageTabs[pageIndex].getName());
                    }
                    else
                    {
                        cstTabs.addTab(pageTabs[pageIndex].getName(), CST_MANAGER_RESOURCES.getIcon("paa"), pageTabs[pageIndex]);
                    }
                }
                else
                {
                    if (pageTabs[pageIndex] != null)
                    {
                        pageTabs[pageIndex].removeChangeListener(this);
                        pageTabs[pageIndex] = null;
                    }

                    if (pageIndex < existingPages)
                    {
                        cstTabs.removeTabAt(requiredPages);
                    }
                }
            }

            // The placeholder tab below always goes on the last page.
            newActive = pageTabs[requiredPages - 1];

            if (cstTabs.getSelectedIndex() == -1)
            {
                cstTabs.setSelectedIndex(0);
            }
        }

        // Appends a disabled placeholder tab with no table after the last CST. The next
        // fillPageTab call either gives this pane a table at that offset or removes it as a
        // surplus tab.
        newActive.addTab(BUNDLE_PREFIX, new TableScrollPane(this, null));
        newActive.setEnabledAt(newActive.getTabCount() - 1, false);
    }

    /**
     * fills a tab page with the CST tables that belong to it, reusing the
     * existing tabs and removing the ones no longer needed.
     */
    private void fillPageTab(PageTabbedPane tabbedPane)
    {
        int tableCount = cstTables.size();
        // The page covers tables firstIndex to firstIndex + 7, and its name lists the 1-based
        // range. For example, page 1 of a 10-table bundle covers indices 8 and 9 and is named
        // 9..10.
        int firstIndex = tabbedPane.pageIndex * MAX_ENTRIES_PER_TAB;
        int paneCount;

        paneCount = tabbedPane.getTabCount();
        tabbedPane.setName((firstIndex + 1) + ".." + Math.min((firstIndex + MAX_ENTRIES_PER_TAB), tableCount));

        // The loop runs one step past MAX_ENTRIES_PER_TAB so that a stale extra tab at that offset
        // is removed too. Tab panes are reused in place, and only the viewport, icon and title
        // change when the table at an offset differs or was moved into another pane.
        for (int offset = 0; offset <= MAX_ENTRIES_PER_TAB; offset++)
        {
            int index = firstIndex + offset;

            if ((index < tableCount) && (offset < MAX_ENTRIES_PER_TAB))
            {
                EntryTable tableToAdd = (EntryTable) cstTables.elementAt(index);
                CharacterSequenceTable model = (CharacterSequenceTable) tableToAdd.getModel();

                if (offset < paneCount)
                {
                    TableScrollPane pane = (TableScrollPane) tabbedPane.getComponent(offset);

                    // A pane is refreshed when it shows another table, or when its table has been
                    // moved into a different pane's viewport as tables shift between pages, since
                    // a Swing component has only one parent.
                    if (pane.getEntryTable() != tableToAdd
                        || tableToAdd.getParent() != pane.getViewport())
                    {
                        pane.setViewportView(tableToAdd);
                        tabbedPane.setIconAt(offset, tableToAdd.getStatusIcon());
                        tabbedPane.setTitleAt(offset, model.getHtmlName());
                        tabbedPane.setEnabledAt(offset, true);
                    }
                }
                else
                {
                    TableScrollPane pane = new TableScrollPane(this, tableToAdd);
                    tabbedPane.addTab(model.getHtmlName(), tableToAdd.getStatusIcon(), pane);
                }
            }
            else if (offset < paneCount)
            {
                // Surplus tabs are removed from the end, one for each offset past the last table
                // on this page.
                tabbedPane.removeTabAt(tabbedPane.getTabCount() - 1);
            }
        }
    }

    /**
     * pops up a cst test window which allows user to examine the current cst
     * printer code table
     */
    private void showTestDialog()
    {
        // The frame is created once, with the current CST's name in its title, and reused
        // afterwards; refreshStatus keeps that title in step with the selected CST.
        if (testDialog == null)
        {
            testDialog =
                new CstManagerFrame(this, CST_MANAGER_RESOURCES.getLabel("testcst") + " - " + getCurrentCst().getName());
            testDialog.setVisible(true);
        }
        else
        {
            testDialog.setVisible(true);
        }
    }

    /**
     * verifies all the contents of the bundle and shows the errors and
     * warnings found in a tree. Duplicated CST names are reported as errors.
     */
    protected boolean validateBundle(boolean report)
    {
        clearValidation();
        
        Vector errorCheckedNames = new Vector();
        Vector models = getModels();
        int tableCount = cstTables.size();

        for (int index = 0; index < tableCount; index++)
        {
            CharacterSequenceTable model = (CharacterSequenceTable) models.elementAt(index);
            // This local node shadows the rootNode field; this.rootNode is the tree root that
            // collects one child per reported table.
            DefaultMutableTreeNode rootNode = new DefaultMutableTreeNode(model);
            boolean hasError = model.buildErrorTree(rootNode, models);
            boolean canBeLoadedToPrinter = model.getEntryCount() > 0;
            String name = model.getName();

            // Each name is checked only at its first occurrence, and later tables with that name
            // are skipped because a match records the name. For example, tables named A, B, A, A
            // give one error, on the first A, listing [1,3,4].
            if (errorCheckedNames.indexOf(name) == -1) //have not checked this name yet
            {
                String duplicatedIndices = " - [" + (index + 1);
                boolean isDuplicated = false;

                for (int compareTo = index + 1; compareTo < tableCount; compareTo++)
                {
                    if (name.equals(((CharacterSequenceTable) models.elementAt(compareTo)).getName()))
                    {
                        errorCheckedNames.add(name);
                        isDuplicated = true;
                        duplicatedIndices += ("," + (compareTo + 1));
                    }
                }

                if (isDuplicated)
                {
                    duplicatedIndices += "]";

                    String errorMessage = CST_MANAGER_RESOURCES.getMessage("duplicateNames1") +
                        "; " + CST_MANAGER_RESOURCES.getMessage("duplicateNames2") + duplicatedIndices;
                    EntryValidationStatus message = new EntryValidationStatus(null, errorMessage, -1, true);
                    rootNode.add(new DefaultMutableTreeNode(message, false));
                    hasError = true;
                    errorCount++;
                }
            }

            // A table's node is added to the tree only when it has errors or at least one entry;
            // other tables are left out of the report.
            if (hasError || canBeLoadedToPrinter)
            {
                this.rootNode.add(rootNode);
                errorCount += model.getWarningCount();
                warningCount += model.getEntryCount();
            }
        }
        
        ((DefaultTreeModel) bundleTree.getModel()).setRoot(this.rootNode);

        // Any nonzero count opens the tree in the lower split at 70% of the height. When nothing
        // is found, the tree stays hidden and a message appears only if report is true.
        if ((errorCount > 0) || (warningCount > 0))
        {
            bundleTree.expandAll();
            splitPane.setRightComponent(treeScroll);
            splitPane.setDividerSize(4);
            splitPane.setDividerLocation(0.7);
            warningLabel.setText(" " + CST_MANAGER_RESOURCES.getLabel("warningCount") + ": " + warningCount);
            errorLabel.setText(" " + CST_MANAGER_RESOURCES.getLabel("errorCount") + ": " + errorCount);
        }
        else if (report)
        {
            JOptionPane.showMessageDialog(this, CST_MANAGER_RESOURCES.getMessage("noErrorOrWarningFound"), CST_MANAGER_RESOURCES.getString("information"), JOptionPane.INFORMATION_MESSAGE);
        }

        refreshStatus();

        return errorCount > 0; //true if errors were found
    }

    /**
     * clear dignostic properties
     */
    protected void clearValidation()
    {
        // Hides the tree, resets both counters and empties the root's children in place, so the
        // tree model keeps the same root object.
        if (bundleTree != null)
        {
            splitPane.setDividerSize(0);
            splitPane.setRightComponent(null);
            errorCount = 0;
            warningCount = 0;
            ((DefaultMutableTreeNode) ((DefaultTreeModel) bundleTree.getModel()).getRoot()).removeAllChildren();
        }
    }

    /**
     * changes information for the current table
     */
    private void addInfo()
    {
        // The boolean returned by the model's edit dialog becomes the new dirty state directly.
        setDirty(getCurrentCst().showEditDialog(this));

        refreshStatus();
    }

    /**
     * brings up pattern editor dialog for user to edit the pattern and
     * formatted pattern entries
     */
    private void showPatternDialog()
    {
        PatternEditorDialog dialog = new PatternEditorDialog(this);
        dialog.setVisible(true);

        // Only a confirmed dialog triggers revalidation; the PAA entities are shared, so the
        // entries of every table are rechecked.
        if (dialog.isValid())
        {
            refreshEntries();
        }
    }

    /**
     * revalidates entries in this bundle. This operation is called when
     * some PAA entities have been changed, added or deleted.
     */
    private void refreshEntries()
    {
        // Calls validateEntities on every entry of every table, ignoring the results here, then
        // fires a full data change per model so all rows repaint.
        Enumeration models = getModels().elements();

        while (models.hasMoreElements())
        {
            CharacterSequenceTable model = (CharacterSequenceTable) models.nextElement();
            Enumeration enumeration = model.getEntries().elements();

            while (enumeration.hasMoreElements())
            {
                CstEntry entry = (CstEntry) enumeration.nextElement();
                entry.validateEntities();
            }

            model.fireTableDataChanged();
        }
    }

    /**
     * brings up protocol editor dialog for user to edit
     * status protocol entries
     */
    private void showProtocolDialog()
    {
        EditablePanel dialog = new EditablePanel(this);
        // The dialog edits the shared status protocol vector. On confirmation its contents are
        // replaced in place, so code holding that vector through getContainer sees the new items.
        dialog.setItems(containers[INDEX_STATUS_PROTOCOL]);
        dialog.setModal(true);
        dialog.setVisible(true);
        if (dialog.isValid())
        {
            containers[INDEX_STATUS_PROTOCOL].removeAllElements();
            containers[INDEX_STATUS_PROTOCOL].addAll(dialog.getItems());
            refreshEntries();
        }
    }

    /**
     * returns the CST definition at specified index
     */
    private CharacterSequenceTable getCst(int index)
    {
        CharacterSequenceTable model = null;

        // Out-of-range indices, including negative ones, give null instead of an exception.
        if ((index >= 0) && (index < cstTables.size()))
        {
            model = ((CharacterSequenceTable) ((EntryTable) cstTables.elementAt(index)).getModel());
        }

        return model;
    }

    /**
     * selectes the specified CST at given index
     */
    public void selectCst(int index)
    {
        int size = cstTables.size();
        // The index is clamped into 0..size-1 and then split into page and tab. For example, with
        // 20 tables index 11 selects page 1, tab 3, and index 25 is clamped to 19, which is page
        // 2, tab 3.
        int workableIndex =
            (index < 0)
            ? 0
            : ((index >= size) ? (size - 1) : index);

        if (!isSinglePage())
        {
            int pageIndex = workableIndex / MAX_ENTRIES_PER_TAB;
            cstTabs.setSelectedIndex(pageIndex);
            pageTabs[pageIndex].setSelectedIndex(workableIndex % MAX_ENTRIES_PER_TAB);
        }
        else
        {
            singleTable.setSelectedIndex(workableIndex);
        }
    }

    /**
     * selects a CST by its name. Returns true if found, false otherwise
     */
    private boolean selectCstByName(String name)
    {
        EntryTable foundTable = null;
        boolean found = false;
        Enumeration enumeration = cstTables.elements();

        // Stops at the first table whose name matches; because names can repeat, a later table
        // with the same name is never selected this way.
        while (enumeration.hasMoreElements() && !found)
        {
            EntryTable table = (EntryTable) enumeration.nextElement();

            if (name.equals(((CharacterSequenceTable) table.getModel()).getName()))
            {
                selectCst(cstTables.indexOf(table));
                found = true;
            }
        }

        return found;
    }

    /**
     * returns true if single page is currently used to display cst tables
     */
    private boolean isSinglePage()
    {
        // Relies on rebuildTabs always placing the active tab container at index 0 of tabPanel.
        return tabPanel.getComponent(0) == singleTable;
    }

    /**
     * returns the index of the selected CST
     */
    public int getSelectedEntryIndex()
    {
        int tabIndex = cstTabs.getSelectedIndex();

        // In multi-page mode the bundle index is page * 8 + tab; for example, page 2, tab 1 gives
        // 17.
        return isSinglePage()
            ? singleTable.getSelectedIndex()
            : (tabIndex * MAX_ENTRIES_PER_TAB) + pageTabs[tabIndex].getSelectedIndex();
    }

    /**
     * set dirty flag and reflect it in title
     */
    public void setDirty(boolean dirty)
    {
        this.dirty = dirty;
        updateTitle();
    }

    /**
     * creates a title string based on the related data of this PaaBase Object
     */
    private void updateTitle()
    {
        // The title is the resource title, then the bundle file name, then an asterisk while
        // changes are unsaved, as in "<title> - CSTBundle1.bnd*".
        String buffer = " - " + bundleFileName;

        if (dirty)
        {
            buffer += "*";
        }

        setTitle(title + buffer);
    }

    /**
     * refresh status bar
     */
    protected void refreshStatus()
    {
        CharacterSequenceTable model = getCurrentCst();
        // Stored for the percentage below, computed against a capacity of 8192; for example, 2048
        // used gives 25 on a bar whose maximum is 100.
        usedSize = model.getTotalLength();

        if (testDialog != null)
        {
            testDialog.setTitle(CST_MANAGER_RESOURCES.getLabel("testcst") + " - " + model.getName());
        }

        spaceBar.setValue((usedSize * 100) / 8192);

        errorLabel.setText(" " + CST_MANAGER_RESOURCES.getLabel("errorCount") + ": " + errorCount);
        warningLabel.setText(" " + CST_MANAGER_RESOURCES.getLabel("warningCount") + ": " + warningCount);
        statusLabel.setText(model.getEmulationString());

        // Renames the selected tab of the visible page to the model's HTML name, so name edits
        // show at once. A page selection of -1 falls back to page 0.
        int index = cstTabs.getSelectedIndex();
        PageTabbedPane tabbedPane = isSinglePage()
            ? singleTable
            : pageTabs[(index == -1) ? 0 : index];

        tabbedPane.setTitleAt(tabbedPane.getSelectedIndex(), model.getHtmlName());
    }

    /**
     * returns the total number of errors in this bundle
     */
    private int getErrorCount()
    {
        return errorCount;
    }

    /**
     * returns the total number of warnings in the this bundle
     */
    public int getWarningCount()
    {
        return warningCount;
    }

    /**
     * Static, so the mode is shared with every window and can be read without an instance.
     */
    public static boolean isInsertMode()
    {
        return insertMode;
    }

    /**
     * finds an PAA entry in the specified container by id.
     */
    public static PaaEntity findEntryInContainer(int id, int containerIndex)
    {
        // An index outside 0..LAST_INDEX gives null instead of throwing.
        Vector container = getContainer(containerIndex);

        return (container == null) ? null
             : findEntryById(id, container);
    }

    /**
     * determines if an entry with given id is included in the specified container
     */
    public static boolean containsEntry(int id, int containerIndex)
    {
        Vector container = getContainer(containerIndex);

        return (container == null)
            ? false
            :(findEntryById(id, container) != null);
    }

    /**
     * search a vector for an PaaEntity by id.
     */
    public static PaaEntity findEntryById(int id, Vector entries)
    {
        // A linear scan that returns the first PaaEntity with this id. Elements of other types are
        // skipped, and a null vector gives null.
        if (entries == null)
        {
            return null;
        }

        PaaEntity toReturn = null;
        Enumeration enumeration = entries.elements();

        while (enumeration.hasMoreElements())
        {
            Object element = enumeration.nextElement();

            if (element instanceof PaaEntity)
            {
                if (((PaaEntity) element).getId() == id)
                {
                    toReturn = (PaaEntity) element;

                    break;
                }
            }
        }

        return toReturn;
    }

    /**
     * Returns the shared vector itself, so callers that change it change the bundle's PAA data.
     */
    public static Vector getContainer(int containerIndex)
    {
        return ((containerIndex >= 0) && (containerIndex <= LAST_INDEX))
            ? containers[containerIndex]
            : null;
    }

    public CharacterSequenceTable getCurrentCst()
    {
        // Goes through getCurrentTable, so it needs a selected tab that holds a real table.
        return (CharacterSequenceTable) getCurrentTable().getModel();
    }

    protected EntryTable getCurrentTable()
    {
        // In multi-page mode, a page selection of -1 is treated as page 0.
        if (isSinglePage())
        {
            return ((TableScrollPane) singleTable.getSelectedComponent()).getEntryTable();
        }
        else
        {
            int selectedIndex = cstTabs.getSelectedIndex();

            return ((TableScrollPane) pageTabs[Math.max(0, selectedIndex)].getSelectedComponent()).getEntryTable();
        }
    }

    private void setEditActionsEnabled(boolean enable)
    {
        CST_MANAGER_RESOURCES.getAction("cut").setEnabled(enable);
        CST_MANAGER_RESOURCES.getAction("copy").setEnabled(enable);
        CST_MANAGER_RESOURCES.getAction("delete").setEnabled(enable);
    }

    protected void showMessage(String key)
    {
        // Reuses the one non-modal dialog: the message is replaced, and the dialog is resized to
        // fit and centered over this frame.
        optionPane.setMessage(CST_MANAGER_RESOURCES.getMessage(key));
        messageDialog.pack();
        WindowLocator.centerOnFrame(this, messageDialog);
    }

    protected void showOptions(Object[] items, String key)
    {
        // Options set here stay on the shared pane and also apply to later showMessage calls.
        optionPane.setOptions(items);
        showMessage(key);
    }

    protected void showOptionList(String labels, String key)
    {
        // The labels string holds keys separated by spaces, semicolons or commas, each resolved
        // through getLabel; for example, "yes;no" gives two options.
        StringTokenizer tokenizer = new StringTokenizer(labels, " ;,");
        String[] options = new String[tokenizer.countTokens()];

        for (int i = 0; tokenizer.hasMoreTokens(); i++)
        {
            options[i] = CST_MANAGER_RESOURCES.getLabel(tokenizer.nextToken());
        }

        showOptions(options, key);
    }

    protected JFrame getFrame()
    {
        return this;
    }

    /**
     * A tree of validation results whose root holds one node per reported CST, each with
     * EntryValidationStatus children; the renderer picks icons from each node's user object.
     */
    static class BundleTree extends JTree
    {
        DefaultMutableTreeNode rootNode = null;
        private final PaaBase owner;

        public BundleTree(PaaBase mgr, DefaultMutableTreeNode rootNode)
        {
            super(rootNode);

            owner = mgr;
            this.rootNode = rootNode;
            
            putClientProperty("JTree.lineStyle", "Angled");
            setCellRenderer(new BundleTreeCellRenderer(this));
        }

        public void expandAll()
        {
            expandNode(rootNode);
        }

        /**
         * Children are expanded before the node itself, recursing only into nodes that have
         * children, so every branch ends up open.
         */
        private void expandNode(DefaultMutableTreeNode node)
        {
            Enumeration children = node.children();

            while (children.hasMoreElements())
            {
                DefaultMutableTreeNode child = (DefaultMutableTreeNode) children.nextElement();

                if (child.getChildCount() > 0)
                {
                    expandNode(child);
                }
            }

            expandPath(new TreePath(node.getPath()));
        }

        /**
         * The icons are looked up once, when the renderer is built, and reused for every cell.
         */
        static class BundleTreeCellRenderer extends DefaultTreeCellRenderer implements TreeCellRenderer
        {
            Icon paaIcon;
            Icon errorIcon;
            Icon warningIcon;
            private final BundleTree owner;

            BundleTreeCellRenderer(BundleTree bt)
            {
                owner = bt;
                paaIcon = CST_MANAGER_RESOURCES.getIcon("paa");
                errorIcon = CST_MANAGER_RESOURCES.getIcon("error");
                warningIcon = CST_MANAGER_RESOURCES.getIcon("warning");
            }

            public Component getTreeCellRendererComponent(
                JTree tree,
                Object value,
                boolean selected,
                boolean expanded,
                boolean leaf,
                int row,
                boolean hasFocus)
            {
                // The default renderer first sets colors and selection state. Icon and text are
                // then replaced for status and CST nodes, while other nodes keep the default look.
                super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);

                if (value instanceof DefaultMutableTreeNode)
                {
                    Object userObject = ((DefaultMutableTreeNode) value).getUserObject();

                    if (userObject instanceof EntryValidationStatus)
                    {
                        EntryValidationStatus message = (EntryValidationStatus) userObject;
                        setIcon(message.isError ? errorIcon : warningIcon);
                        setText(message.description);
                    }
                    else if (userObject instanceof CharacterSequenceTable)
                    {
                        setIcon(paaIcon);
                        setText(((CharacterSequenceTable) userObject).getName());
                    }
                }

                return this;
            }
        }
    }

    /**
     * One instance per action name; actionPerformed dispatches on the stored Action.NAME. "close"
     * behaves like "new", and "reopen" needs the event source to be a menu item whose text is the
     * file name. A registered name with no branch, such as "find", does nothing here.
     */
    static class MenuActionHandler extends AbstractAction
    {
        private final PaaBase owner;

        public MenuActionHandler(PaaBase owner, String name)
        {
            super(name);
            this.owner = owner;
        }

        public void actionPerformed(ActionEvent event)
        {
            Object source = event.getSource();
            String action = getValue(Action.NAME).toString();

            if (action.equals("new"))
            {
                owner.newBundle();
            }
            else if (action.equals("newcst"))
            {
                owner.addCst();
            }
            else if (action.equals("open"))
            {
                owner.openBundle(null);
            }
            else if (action.equals("reopen"))
            {
                JMenuItem item = (JMenuItem) source;
                owner.openBundle(item.getText());
            }
            else if (action.equals("close"))
            {
                owner.newBundle();
            }
            else if (action.equals("save"))
            {
                owner.saveBundle(false);
            }
            else if (action.equals("saveas"))
            {
                owner.saveBundle(true);
            }
            else if (action.equals("password"))
            {
                owner.changePassword();
            }
            else if (action.equals("print"))
            {
                owner.printEntries();
            }
            else if (action.equals("rename"))
            {
                owner.renameCst();
            }
            else if (action.equals("import"))
            {
                owner.importBundle();
            }
            else if (action.equals("cut"))
            {
                owner.cutEntries();
            }
            else if (action.equals("copy"))
            {
                owner.copyEntries();
            }
            else if (action.equals("paste"))
            {
                owner.pasteEntries();
            }
            else if (action.equals("delete"))
            {
                // Removes every selected row of the current table through the model in one call.
                owner.getCurrentCst().removeEntries(owner.getCurrentTable().getSelectedRows());
            }
            else if (action.equals("selectall"))
            {
                owner.getCurrentTable().selectAll();
            }
            else if (action.equals("delcst"))
            {
                owner.deleteCst();
            }
            else if (action.equals("newEntry"))
            {
                owner.newEntry(null);
            }
            else if (action.equals("appendEntry"))
            {
                // The three entry actions build a fresh entry from the editor each time and pass
                // it to the matching private method, which validates it first.
                owner.appendEntry(owner.entryEditor.buildEntry());
            }
            else if (action.equals("insertEntry"))
            {
                owner.insertEntry(owner.entryEditor.buildEntry());
            }
            else if (action.equals("updateEntry"))
            {
                owner.updateEntry(owner.entryEditor.buildEntry());
            }
            else if (action.equals("testcst"))
            {
                owner.showTestDialog();
            }
            else if (action.equals("upload"))
            {
                owner.uploadBundle();
            }
            else if (action.equals("download"))
            {
                owner.downloadBundle();
            }
            else if (action.equals("validateBundle"))
            {
                owner.validateBundle(true);
            }
            else if (action.equals("addInfo"))
            {
                owner.addInfo();
            }
            else if (action.equals("definePatterns"))
            {
                owner.showPatternDialog();
            }
            else if (action.equals("defineProtocols"))
            {
                owner.showProtocolDialog();
            }
            else if (action.equals("about"))
            {
                owner.showSplash(false);
            }
            else if (action.equals("quit"))
            {
                owner.exitApp();
            }
        }
    }

    /**
     * table showing the entries of one CST. Supports keyboard and mouse
     * editing, and moving entries with ctrl+up/down or by dragging.
     */
    static class EntryTable extends JTable
    {
        /**
         * statusIcon is the icon on this table's tab (check, warning or error), recomputed when
         * rows are inserted or deleted.
         */
        private CstEntry selectedEntry = null;
        ImageIcon statusIcon;
        private final PaaBase owner;

        public EntryTable(PaaBase bundleManager, CharacterSequenceTable model)
        {
            super(model);

            owner = bundleManager;
            statusIcon = CST_MANAGER_RESOURCES.getIcon("check");
            setAutoCreateColumnsFromModel(false); // we do not want to re-create columns
            setDefaultRenderer(new CstEntry().getClass(), new BundleCellRenderer());
            setIntercellSpacing(new Dimension(2, 2));
            setRowHeight(20);

            // The column whose header is the "on" label is fixed at 20 pixels. getColumn finds it
            // by that header value, so the label must match the model's column name.
            TableColumn column = getColumn(CST_MANAGER_RESOURCES.getLabel("on"));
            column.setMaxWidth(20);
            column.setMinWidth(20);
            getTableHeader().setReorderingAllowed(false);
            setBackground(Color.white);
            // Registration is what makes Swing query getToolTipText(MouseEvent) below.
            ToolTipManager.sharedInstance().registerComponent(this);
        }

        public void tableChanged(TableModelEvent e)
        {
            super.tableChanged(e);

            // INSERT selects the last inserted row and then shares DELETE's handling: the icon is
            // recomputed and set on a tab, and the bundle is marked dirty and refreshed. Other
            // event types leave the icon and dirty flag unchanged.
            switch (e.getType())
            {
                case TableModelEvent.INSERT:
                    // select the newly added row
                    int index = e.getLastRow();
                    setRowSelectionInterval(index, index);
                    // falls through
                case TableModelEvent.DELETE:
                    statusIcon = CST_MANAGER_RESOURCES.getIcon("check");
                    updateStatusIcon();

                    // The icon goes to the currently selected tab of whichever page is visible.
                    PageTabbedPane tabbedPane = owner.isSinglePage() ? owner.singleTable : owner.pageTabs[owner.cstTabs.getSelectedIndex()];
                    tabbedPane.setIconAt(tabbedPane.getSelectedIndex(), statusIcon);
                    owner.setDirty(true);
                    owner.refreshStatus();

                    break;
            
            }
        }

        /**
         * Any error wins and ends the scan, while a warning only sets the icon and scanning
         * continues. For example, [warning, ok, error] gives error and [ok, warning] gives
         * warning. With no issues, the check icon set by the caller stays.
         */
        private void updateStatusIcon()
        {
            Vector entries = ((CharacterSequenceTable) getModel()).getEntries();
            int size = entries.size();

            for (int i = 0; i < size; i++)
            {
                CstEntry entry = (CstEntry) entries.elementAt(i);

                if (entry.hasError())
                {
                    statusIcon = CST_MANAGER_RESOURCES.getIcon("error");

                    break;
                }
                else if (entry.hasWarning())
                {
                    statusIcon = CST_MANAGER_RESOURCES.getIcon("warning");
                }
            }
        }

        public Icon getStatusIcon()
        {
            return statusIcon;
        }

        /**
         * set selection to a row. make the row visible
         */
        public void setRowSelectionInterval(int startIndex, int endIndex)
        {
            // JTable throws IllegalArgumentException for rows outside its range, so an empty table
            // skips selection. After selecting, the end row is scrolled into view.
            if (getRowCount() > 0)
            {
                super.setRowSelectionInterval(startIndex, endIndex);
                scrollRectToVisible(getCellRect(endIndex, 0, false));
            }
        }

        public void valueChanged(ListSelectionEvent event)
        {
            super.valueChanged(event);
            // Print, cut, copy, delete and update all follow whether any row is selected.
            boolean tableSelected = getSelectedRowCount() > 0;

            CST_MANAGER_RESOURCES.getAction("print").setEnabled(tableSelected);
            CST_MANAGER_RESOURCES.setActionsEnabled(new String[] { "cut", "copy", "delete", "updateEntry" }, tableSelected);
        }

        public void processKeyEvent(KeyEvent e)
        {
            if (e.getID() == KeyEvent.KEY_PRESSED)
            {
                handleKeyCommand(e);
            }

            // Keys consumed by handleKeyCommand never reach JTable's own bindings; Delete is not
            // consumed, so it still passes on.
            if (!e.isConsumed())
            {
                super.processKeyEvent(e);
            }
        }

        private void handleKeyCommand(KeyEvent e)
        {
            if (!e.isControlDown())
            {
                switch (e.getKeyCode())
                {
                    case KeyEvent.VK_SPACE:
                    case KeyEvent.VK_ENTER:
                        // Space or Enter loads the selected entry into the editor; column -1 is
                        // how this model hands back the whole CstEntry for a row.
                        owner.newEntry((CstEntry) owner.getCurrentCst().getValueAt(getSelectedRow(), -1));
                        e.consume();

                        break;
                    case KeyEvent.VK_DELETE:
                        owner.getCurrentCst().removeEntries(getSelectedRows());
                        owner.refreshEntries();

                        break;
                }
            }
            else
            {
                switch (e.getKeyCode())
                {
                    case KeyEvent.VK_UP:
                        moveSelectedEntry(getSelectedRow() - 1);
                        e.consume();

                        break;
                    case KeyEvent.VK_DOWN:
                        moveSelectedEntry(getSelectedRow() + 1);
                        e.consume();

                        break;
                    case KeyEvent.VK_X:
                        owner.cutEntries();
                        e.consume();

                        break;
                    case KeyEvent.VK_C:
                        owner.copyEntries();
                        e.consume();

                        break;
                    case KeyEvent.VK_V:
                        owner.pasteEntries();
                        e.consume();

                        break;
                }
            }
        }

        /**
         * moves the selected entry to a new row
         */
        private void moveSelectedEntry(int newIndex)
        {
            // The target must be an existing row. The entry is taken out and reinserted, and when
            // the model reports the insert, tableChanged selects newIndex. The selection then
            // follows the moved entry, so repeated Ctrl+Up keeps moving the same one.
            int selectedIndex = getSelectedRow();
            CharacterSequenceTable model = owner.getCurrentCst();
            CstEntry entry = model.getEntry(selectedIndex);

            if ((newIndex >= 0) && (newIndex < getRowCount()))
            {
                model.removeEntry(selectedIndex);
                model.insertEntry(entry, newIndex);
            }
        }

        public void processFocusEvent(FocusEvent evt)
        {
            super.processFocusEvent(evt);
            switch (evt.getID())
            {
                // Gaining focus refreshes the edit actions from this table's selection and enables
                // select-all only when the table has rows.
                case FocusEvent.FOCUS_GAINED:
                    owner.onSelectionChanged();
                    owner.setEditActionsEnabled(getSelectedRowCount() > 0);
                    CST_MANAGER_RESOURCES.setActionEnabled("selectall", getRowCount() > 0);
                default:
            }
        }

        /**
         * return a tool tip for the row the mouse pointer is currently hovering over
         */
        public String getToolTipText(MouseEvent event)
        {
            int rowIndex = rowAtPoint(event.getPoint());
            String tip = null;

            // Points outside every row give no tooltip; otherwise the tip is the message of that
            // row's entry.
            if (rowIndex != -1)
            {
                tip = ((CstEntry)owner.getCurrentCst().getValueAt(rowIndex, -1)).getMessage();
            }

            return tip;
        }

        protected void processMouseMotionEvent(MouseEvent event)
        {
            int id = event.getID();
            int modifiers = event.getModifiers();

            if ((id == MouseEvent.MOUSE_DRAGGED) && ((modifiers & MouseEvent.BUTTON1_MASK) > 0))
            {
                int rowAtPoint = rowAtPoint(event.getPoint());

                // Dragging with button 1 onto another row moves the selected entry there, one move
                // per motion event, so the entry follows the pointer.
                if ((rowAtPoint != -1) && (rowAtPoint != getSelectedRow()))
                {
                    moveSelectedEntry(rowAtPoint);
                }
            }

            super.processMouseMotionEvent(event);
        }

        public void processMouseEvent(MouseEvent event)
        {
            switch (event.getID())
            {
                case MouseEvent.MOUSE_CLICKED:

                    // A left double-click loads the selected entry into the editor, like Space or
                    // Enter; the event still reaches JTable afterwards.
                    if (((event.getModifiers() & MouseEvent.BUTTON1_MASK) > 0) && (event.getClickCount() == 2))
                    {
                        owner.newEntry((CstEntry) owner.getCurrentCst().getValueAt(getSelectedRow(), -1));
                    }

                    break;
            }

            super.processMouseEvent(event);
        }
    }

    /**
     * Wraps one EntryTable, or none for the placeholder tab; fillPageTab swaps its table through
     * setViewportView.
     */
    static class TableScrollPane extends JScrollPane
    {
        EntryTable entryTable = null;
        private final PaaBase owner;

        public TableScrollPane(PaaBase bundleManager, EntryTable entryTable)
        {
            super(entryTable);

            owner = bundleManager;
            // Assigned after super because field initializers run after the superclass constructor
            // and would reset a value set during it.
            this.entryTable = entryTable;
            setBorder(null);
        }

        public void setViewportView(Component view)
        {
            // Only EntryTable views are accepted; any other component, including null, is ignored,
            // which keeps entryTable matching the viewport.
            if (view instanceof EntryTable)
            {
                super.setViewportView(view);
                entryTable = (EntryTable) view;
            }
        }

        public CharacterSequenceTable getCstModel()
        {
            return (CharacterSequenceTable) entryTable.getModel();
        }

        public EntryTable getEntryTable()
        {
            return entryTable;
        }
    }

    /**
     * Tabs sit at the bottom and hold up to eight CST tabs plus, on the last page, the
     * placeholder. pageIndex fixes which slice of cstTables fillPageTab puts here.
     */
    static class PageTabbedPane extends JTabbedPane
    {
        public final int pageIndex;
        private final PaaBase owner;

        public PageTabbedPane(PaaBase cstMgr, int index)
        {
            super(SwingConstants.BOTTOM);

            owner = cstMgr;
            pageIndex = index;
        }
    }
}
