/*
 * Provides the abstract main window of a CST editor: a workspace of up to 64 CST tables, an entry
 * editor that builds one Command at a time, and a validation result tree. Named actions registered
 * in the resource bundle all dispatch through MenuActionHandler to the frame's private workspace,
 * entry and CST operations, while subclasses supply file, clipboard, print and transfer behaviour.
 * The tables live in cstTables in workspace order and are shown eight per tab, either in one
 * bottom tab strip or, past eight, in a page tab holding one strip per page, and refreshTabs must
 * be called after any change to that vector. Password, patterns, definitions and protocols are
 * static and shared by all frames; they are written with the first CST of a serialized bundle and
 * restored from it by loadCstData. updateStatus recomputes the dirty flag, title, space bar and
 * counters and is called after most edits.
 */
package com.dalvivik.pma.attribute;

import com.dalvivik.pma.util.MessageBundle;
import com.dalvivik.pma.util.PpmUtils;
import com.dalvivik.pma.hexview.DialogUtils;
import com.dalvivik.pma.hexview.PasswordCheckDialog;
import com.dalvivik.pma.hexview.PasswordDialog;
import com.dalvivik.pma.crypto.PasswordCodec;

import java.awt.AWTEvent;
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
import javax.swing.ToolTipManager;
import javax.swing.WindowConstants;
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

abstract public class PaaMainFrame extends JFrame implements ChangeListener {

    /**
     * Compared with the version stored in each loaded CST; a higher CST version triggers the
     * conflict prompt in loadCstData.
     */
    static final public int          MANAGER_VERSION = 5;
    static final public int          MINOR_VERSION   = 0;
    final static public MessageBundle resources      = new MessageBundle('e', "com.dalvivik.pma.resources.CstManager");
    /**
     * These three vectors are static, so every frame instance sees and replaces the same lists,
     * and the find methods search them by id.
     */
    static protected Vector          protocols       = new Vector();
    static protected Vector          patterns        = new Vector();
    static protected Vector          definitions     = new Vector();
    /**
     * Number of CST tabs per strip; refreshTabs, refreshPageTab, selectCst and getSelectedCstIndex
     * all map a workspace index to page index / 8 and tab index % 8.
     */
    final static protected int       ENTRIES_PER_TAB = 8;
    /**
     * Upper bound checked by newCst before a CST is added.
     */
    final static protected int       MAX_CSTS        = 64;
    /**
     * Static, so toggling Insert in one frame changes the mode every caller of isInsertMode sees.
     */
    private static boolean           insertMode      = true;
    /**
     * Holds the used space of the CST last shown by updateStatus, which scales it against 8192 for
     * the progress bar.
     */
    private static int               usedSpace       = 0;
    final private static String      DEFAULT_NAME    = "Untitled";

    protected boolean                dirty           = false;
    protected String                 title           = null;
    protected String                 documentName    = DEFAULT_NAME;
    private JProgressBar             spaceUsedBar    = new JProgressBar(0, 100);
    private JLabel                   errorLabel      = new JLabel("");
    private JLabel                   warningLabel    = new JLabel("");
    private JLabel                   statusLabel     = new JLabel("");
    private JLabel                   insertModeLabel = new JLabel("");
    /**
     * Each element is an EntryTable whose model is a Cst; the vector position is the workspace
     * index used by selectCst, refreshPageTab and the bundle header.
     */
    protected Vector                 cstTables       = new Vector(MAX_CSTS);
    protected JPanel                 statusPanel     = new JPanel(new GridBagLayout());
    protected JPanel                 entryPanel      = new JPanel(new GridBagLayout());
    protected JPanel                 treePanel       = new JPanel(new BorderLayout());
    protected JPanel                 tabPanel        = new JPanel(new BorderLayout());
    protected JTabbedPane            pageTabs        = new JTabbedPane(JTabbedPane.TOP);
    /**
     * Page index 0; this strip is the one shown while the workspace has eight or fewer CSTs.
     */
    protected CstTabbedPane          singleCstTab    = new CstTabbedPane(this, 0);
    /**
     * One strip per page while more than eight CSTs exist; slots beyond the page count are null,
     * and they are created and dropped by refreshTabs.
     */
    protected PaaMainFrame.CstTabbedPane[] pageTabArray = new CstTabbedPane[ENTRIES_PER_TAB];
    protected CommandEditor          entryEditor     = null;
    /**
     * Holds one child per CST that has errors or warnings after validateBundle; clearValidation
     * empties it.
     */
    protected DefaultMutableTreeNode resultRoot      = new DefaultMutableTreeNode();
    protected CstTree                resultTree      = new CstTree(this, resultRoot);
    protected JScrollPane            resultScroll    = new JScrollPane(resultTree);    
    /**
     * Starts with no lower component and a zero divider; validateBundle puts resultScroll there
     * only when something was found.
     */
    protected JSplitPane             splitPane       = new JSplitPane(JSplitPane.VERTICAL_SPLIT, treePanel, null);
    protected JMenuBar               menuBar         = null;
    protected JToolBar               toolBar         = null;

    private JButton                  newButton       = new JButton(resources.getLabel("new"));
    private JButton                  appendButton    = new JButton(resources.getLabel("append"));
    private JButton                  insertButton    = new JButton(resources.getLabel("insert"));
    private JButton                  updateButton    = new JButton(resources.getLabel("update"));
    /**
     * The Command the editor was last loaded with; updateEntry passes it to Cst.updateCommand as
     * the entry to replace.
     */
    private Command                  currentEntry    = null;
    protected TestDialog             testDialog      = null;
    protected int                    errorCount      = 0;
    protected int                    warningCount    = 0;
    /**
     * Plain text of the workspace password, static like the shared vectors; it is encoded only
     * when written into the first CST.
     */
    protected static String          password        = "";
    private JOptionPane              optionPane      = new JOptionPane("", JOptionPane.INFORMATION_MESSAGE, JOptionPane.DEFAULT_OPTION);
    /**
     * Must be declared after optionPane, since field initializers run in order and createDialog
     * needs the pane; showMessage reuses this one dialog.
     */
    protected JDialog                messageDialog   = optionPane.createDialog(this, resources.getTitle("information"));

    protected abstract void importData();

    protected abstract void openDocument();

    protected abstract void saveDocument(boolean saveAs);

    protected abstract void upload();

    protected abstract void download();

    protected abstract void printDocument();

    protected abstract void copy();

    protected abstract void paste();

    protected abstract void refreshEditState();

    protected abstract void cut();

    /**
     * Exceptions during setup are only printed, so a failure leaves a partly built frame.
     * entryEditor is created first because initUi places it and loadEntry fills it; updateStatus
     * runs last because it needs a selected table to read its model.
     */
    public PaaMainFrame(String menuResource, String toolBarResource) {
        try {
            entryEditor = new CommandEditor();
            entryEditor.addCaretListener(caretListener);
            title = resources.getString("Title");
            initUi(menuResource, toolBarResource);
            enableEvents(AWTEvent.WINDOW_EVENT_MASK);
            updateStatus(false);
            messageDialog.setTitle(PaaMainFrame.resources.getTitle("information"));
            messageDialog.setModal(false);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Actions are registered in resources before any button or bar fetches them by name, since
     * getAction is called right after the loop. Closing the window is routed through
     * processWindowEvent and confirmQuit instead of disposing it directly.
     */
    protected void initUi(String menuResource, String toolBarResource) throws Exception {
        setSize(new Dimension(600, 500));
        setTitle(title);
        Container thisPane = getContentPane();
        thisPane.setLayout(new BorderLayout());

        // Each name becomes a MenuActionHandler; names without a branch in actionPerformed, such
        // as "find" or "about", are registered but do nothing when fired.
        final String actions[] = { "new", "newcst", "open", "close", "save", "saveas", "password", "print", "rename", "import", "quit", "cut", "copy", "paste", "delete", "delcst", "selectall", "find", "replace", "testcst", "upload", "download", "validateBundle", "options", "jcbUpUseLastSelected", "jcbDownUseLastSelected", "help", "about", "inputFocus", "outputFocus", "insertMode", "newEntry", "appendEntry", "insertEntry", "updateEntry",
            "addInfo", "definePatterns", "defineProtocols" };

        for (int i = 0; i < actions.length; i++) {
            AbstractAction action = new MenuActionHandler(this, actions[i]);
            resources.putAction(action.getValue(Action.NAME), action);
        }

        spaceUsedBar.setToolTipText(resources.getTooltip("spaceUsed"));
        spaceUsedBar.setStringPainted(true);
        spaceUsedBar.setBorder(new SoftBevelBorder(SoftBevelBorder.LOWERED));
        statusLabel.setBorder(new SoftBevelBorder(SoftBevelBorder.LOWERED));
        errorLabel.setBorder(new SoftBevelBorder(SoftBevelBorder.LOWERED));
        warningLabel.setBorder(new SoftBevelBorder(SoftBevelBorder.LOWERED));
        insertModeLabel.setBorder(new SoftBevelBorder(SoftBevelBorder.LOWERED));
        insertModeLabel.setText(insertMode ? resources.getLabel("insert") : resources.getLabel("overwrite"));
        statusPanel.add(statusLabel, new GridBagConstraints(0, 0, 1, 1, 1, 0, GridBagConstraints.EAST, GridBagConstraints.BOTH, new Insets(1, 0, 0, 1), 5, 0));
        statusPanel.add(spaceUsedBar, new GridBagConstraints(1, 0, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(1, 1, 0, 1), 5, 0));
        statusPanel.add(errorLabel, new GridBagConstraints(2, 0, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.BOTH, new Insets(1, 0, 0, 1), 5, 0));
        statusPanel.add(warningLabel, new GridBagConstraints(3, 0, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.BOTH, new Insets(1, 0, 0, 1), 5, 0));
        statusPanel.add(insertModeLabel, new GridBagConstraints(4, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.VERTICAL, new Insets(1, 0, 0, 1), 5, 0));
        thisPane.add(statusPanel, BorderLayout.SOUTH);

        newButton.addActionListener(resources.getAction("newEntry"));
        appendButton.addActionListener(resources.getAction("appendEntry"));
        insertButton.addActionListener(resources.getAction("insertEntry"));
        updateButton.addActionListener(resources.getAction("updateEntry"));
        entryPanel.add(entryEditor, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 5, 5), 0, 0));
        JPanel tmpEnryPanel = new JPanel(new GridBagLayout());
        tmpEnryPanel.add(newButton, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
        tmpEnryPanel.add(appendButton, new GridBagConstraints(1, 1, 1, 1, 0.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(3, 0, 0, 0), 0, 0));
        tmpEnryPanel.add(insertButton, new GridBagConstraints(1, 2, 1, 1, 0.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 3, 0), 0, 0));
        tmpEnryPanel.add(updateButton, new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0, GridBagConstraints.SOUTH, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
        entryPanel.add(tmpEnryPanel, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
        entryPanel.setBorder(new EtchedBorder());

        menuBar = resources.createMenuBar(menuResource);
        toolBar = resources.createToolBar(toolBarResource);
        setJMenuBar(menuBar);
        toolBar.setFloatable(false);
        JPanel pane1 = new JPanel(new GridBagLayout());
        pane1.add(toolBar, new GridBagConstraints(0, 0, 2, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 0, 0, 0), 0, 0));
        pane1.add(entryPanel, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        JPanel treePanelButtons = new JPanel(new GridLayout(1, 0, 2, 2));
        JButton definitionButton = new JButton(resources.getTitle("editInfo"));
        definitionButton.addActionListener(resources.getAction("addInfo"));
        JButton patternButton = new JButton(resources.getLabel("definePatterns"));
        patternButton.addActionListener(resources.getAction("definePatterns"));
        JButton protocolButton = new JButton(resources.getLabel("defineProtocols"));
        protocolButton.addActionListener(resources.getAction("defineProtocols"));
        treePanelButtons.add(definitionButton);
        treePanelButtons.add(patternButton);
        treePanelButtons.add(protocolButton);
        tabPanel.add(singleCstTab, BorderLayout.CENTER);
        treePanel.add(treePanelButtons, BorderLayout.SOUTH);
        treePanel.add(tabPanel, BorderLayout.CENTER);
        // Gives the empty workspace its first CST, named CST-1, so a current table exists before
        // updateStatus and loadEntry need one.
        addDefaultCst();
        // Added after the first CST's tabs are built, so building them does not call stateChanged.
        singleCstTab.addChangeListener(this);
        thisPane.add(splitPane, BorderLayout.CENTER);
        thisPane.add(pane1, BorderLayout.NORTH);
        splitPane.setDividerSize(0);
        resultTree.setRootVisible(false);
        loadEntry(null);
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
    }

    private void addDefaultCst() {
        addCst(cstTables.size(), (Cst) null);
    }

    private void addCstAt(int index) {
        addCst(index, (Cst) null);
    }

    /**
     * The index argument is not read: the new table is always appended, then refreshTabs rebuilds
     * the strips. A null cst gets a default name from the count after adding, so an empty
     * workspace yields CST-1 and one with three tables yields CST-4.
     */
    private void addCst(int index, Cst cst) {
        if (cst == null) {
            int count = cstTables.size() + 1;
            cst = new Cst("CST-" + count);
        }
        cstTables.add(new EntryTable(this, cst));
        refreshTabs();
    }

    /**
     * Tab changes select the first row of the newly shown table and refresh the status without
     * changing the dirty flag; the row selection is harmless on an empty table because
     * EntryTable.setRowSelectionInterval ignores it. A BoundedRangeModel source enables copy only
     * when its maximum exceeds 1.
     */
    public void stateChanged(ChangeEvent evt) {
        Object src = evt.getSource();
        if (src instanceof JTabbedPane) {
            if (src instanceof CstTabbedPane) {
                EntryScrollPane esp = (EntryScrollPane) ((CstTabbedPane) src).getSelectedComponent();
                EntryTable table = esp.getTable();
                table.setRowSelectionInterval(0, 0);
                table.requestFocus();
            }
            resources.getAction("print").setEnabled(false);
            updateStatus(dirty);
        } else if (src instanceof BoundedRangeModel) {
            Action action = resources.getAction("copy");
            if (action != null) {
                action.setEnabled(((BoundedRangeModel) src).getMaximum() > 1);
            }
        }
    }

    /**
     * Shows the glass pane with a wait cursor while disabled and hides it again when enabled, in
     * place of JFrame's own enabling.
     */
    public void setEnabled(boolean enable) {
        getGlassPane().setVisible(!enable);
        getGlassPane().setCursor(new Cursor(enable ? Cursor.DEFAULT_CURSOR : Cursor.WAIT_CURSOR));
    }

    /**
     * Loads the given entry into the editor, or a new empty one if null.
     */
    protected void loadEntry(Command entry) {
        // A null entry starts a fresh Command; the second argument tells the editor whether it is
        // a new entry or an existing one from the table.
        if (entry == null) {
            currentEntry = new Command();
            entryEditor.setCommand(currentEntry, true);
        } else {
            currentEntry = entry;
            entryEditor.setCommand(currentEntry, false);
        }
    }

    /**
     * Rejects entries with no input cells, and entries whose mode is 10 unless hasExtraFlags() is
     * true, telling the user why in each case.
     */
    private boolean validateEntry(Command entry) {
        if (entry.getInputCells().size() <= 0) {
            JOptionPane.showMessageDialog(this, resources.getMessage("missingInput"), resources.getTitle("information"), JOptionPane.INFORMATION_MESSAGE);
            return false;
        }

        if (entry.getMode() == 10 && !entry.hasExtraFlags()) {
            JOptionPane.showMessageDialog(this, resources.getMessage("missingProtocol"), resources.getTitle("information"), JOptionPane.INFORMATION_MESSAGE);
            return false;
        }
        return true;
    }

    /**
     * A non-zero check result is explained by showEntryError, and the command is appended only
     * when the user answers OK.
     */
    private void appendEntry(Command entry) {
        if (validateEntry(entry)) {
            Cst cst = getCstModel();
            int result = cst.checkAppend(entry);
            if (result != 0) {
                // OK_OPTION and YES_OPTION are both 0 in JOptionPane, so only a Yes to the
                // duplicate question lets the change through; codes 1, 3 and unknown return
                // NO_OPTION.
                if (showEntryError(result, resources.getLabel("append")) == JOptionPane.OK_OPTION) {
                    currentEntry = entry;
                    cst.appendCommand(currentEntry);
                }
            } else {
                currentEntry = entry;
            }
        }
    }

    /**
     * Inserts at the selected row of the current table. A non-empty table with no selection is
     * refused with a message; an empty table passes row -1 to checkInsert.
     */
    private void insertEntry(Command entry) {
        if (validateEntry(entry)) {
            EntryTable table = getCurrentTable();
            int row = table.getSelectedRow();
            Cst cst = getCstModel();
            if ((cst.getRowCount() != 0) && (row == -1)) {
                JOptionPane.showMessageDialog(this, resources.getMessage("selectEntryFirst"), resources.getTitle("information"), JOptionPane.INFORMATION_MESSAGE);
            } else {
                int result = cst.checkInsert(entry, row);
                if (result != 0) {
                    if (showEntryError(result, resources.getLabel("insert")) == JOptionPane.OK_OPTION) {
                        currentEntry = entry;
                        cst.insertCommand(currentEntry, row);
                    }
                } else {
                    currentEntry = (Command) entry.clone();
                }
            }
        }
    }

    /**
     * Uses Cst.updateCommand twice: the call with false returns the check result, and only after
     * the user accepts a non-zero result is it repeated with true.
     */
    private void updateEntry(Command entry) {
        if (validateEntry(entry)) {
            Cst cst = getCstModel();
            int result = cst.updateCommand(currentEntry, entry, false);
            if (result != 0) {
                if (showEntryError(result, resources.getLabel("update")) == JOptionPane.OK_OPTION) {
                    cst.updateCommand(currentEntry, entry, true);
                    currentEntry = entry;
                }
            } else {
                currentEntry = entry;
            }
        }
    }

    /**
     * Sums getUsedSpace over every CST model in the workspace.
     */
    public int countEntries() {
        int count = 0;
        Enumeration e = cstTables.elements();
        while (e.hasMoreElements()) {
            Cst table = (Cst) ((EntryTable) e.nextElement()).getModel();
            count += table.getUsedSpace();
        }
        return count;
    }

    /**
     * Handles the insert-mode toggle and the Alt shortcuts.
     */
    public void processKeyEvent(KeyEvent evt) {
        // The superclass runs first; keys arriving while a menu item has focus are left to Swing's
        // menu handling.
        super.processKeyEvent(evt);
        if (getFocusOwner() instanceof JMenuItem) {
            return; // let Swing handle it
        }

        int modifiers = evt.getModifiers();
        int key = evt.getKeyCode();
        switch (evt.getID()) {
        case KeyEvent.KEY_PRESSED:
            // Insert toggles the static mode and relabels the status field; break skips the Alt
            // checks for this key.
            if (key == KeyEvent.VK_INSERT) {
                insertMode = !insertMode;
                insertModeLabel.setText(insertMode ? resources.getLabel("insert") : resources.getLabel("overwrite"));
                break;
            }
            if ((modifiers & KeyEvent.ALT_MASK) != 0) {
                if (key == KeyEvent.VK_I) {
                    entryEditor.handleShortcut('I');
                } else if (key == KeyEvent.VK_O) {
                    entryEditor.handleShortcut('O');
                } else if (key == KeyEvent.VK_S) {
                    getCurrentTable().requestFocus();
                }
            }
            break;
        }
    }

    /**
     * Maps check codes to dialogs: 1 is out of space and returns NO_OPTION; 2 is a duplicate and
     * returns the user's yes/no answer; 3 and unknown codes show an error and return
     * NO_OPTION.
     */
    private int showEntryError(int result, String caption) {
        int option = JOptionPane.NO_OPTION;
        switch (result) {
        case 1:
            JOptionPane.showMessageDialog(this, resources.getMessage("outofworkspace"), resources.getTitle("error"), JOptionPane.ERROR_MESSAGE);
            option = JOptionPane.NO_OPTION;
            break;
        case 2:
            option = JOptionPane.showConfirmDialog(this, resources.getMessage("entryduplication1") + caption + " " + resources.getMessage("entryduplication2"), resources.getTitle("question"), JOptionPane.YES_NO_OPTION);
            break;
        case 3:
            JOptionPane.showMessageDialog(this, resources.getMessage("entrydoesnotexist"), resources.getTitle("error"), JOptionPane.ERROR_MESSAGE);
            break;
        default:
            JOptionPane.showMessageDialog(this, resources.getMessage("unknownerror"), resources.getTitle("error"), JOptionPane.ERROR_MESSAGE);
        }
        return option;
    }

    /**
     * Exits only if checkUnsaved did not end in cancel, which includes a Yes whose save left the
     * document dirty.
     */
    protected void confirmQuit() {
        if (checkUnsaved() != JOptionPane.CANCEL_OPTION) {
            System.exit(0);
        }
    }

    public void handleAction(ActionEvent evt) {
    }

    /**
     * WINDOW_CLOSING reaches here because the frame does nothing on close by itself; activation
     * refreshes the edit actions through the subclass.
     */
    protected void processWindowEvent(WindowEvent evt) {
        super.processWindowEvent(evt);
        switch (evt.getID()) {
        case WindowEvent.WINDOW_CLOSING:
            confirmQuit();
            break;
        case WindowEvent.WINDOW_ACTIVATED:
            refreshEditState();
            break;
        }
    }

    /**
     * Refuses once 64 CSTs exist. The proposed name uses the next number, e.g. CST-4 with three
     * tables, and a cancelled name dialog adds nothing; a new CST is selected and the editor
     * cleared.
     */
    private void newCst() {
        int index = cstTables.size();
        if (index < MAX_CSTS) {
            String name = askCstName("CST-" + (index + 1));
            if (name != null) {
                addCst(index, new Cst(name));
                selectCst(index);
                loadEntry(null);
            }
        } else {
            JOptionPane.showMessageDialog(this, resources.getMessage("bundlefull"));
        }
    }

    /**
     * Loops until the user cancels (null is returned) or enters a name no CST already has. Input
     * is cut to 8 characters before trimming, so "ABCDEFGHIJ" becomes "ABCDEFGH"; a clash shows a
     * message and asks again with the clashing name as default.
     */
    private String askCstName(String defaultName) {
        String name = null;
        String title = resources.getTitle("question");
        String msg = resources.getMessage("inputcstname");
        boolean done = false;
        while (!done) {
            boolean nameExists = false;
            name = (String) JOptionPane.showInputDialog(this, msg, title, JOptionPane.QUESTION_MESSAGE, null, null, defaultName);
            if (name == null) {
                done = true;
                continue;
            }
            name = name.substring(0, Math.min(name.length(), 8)).trim();
            Enumeration e = cstTables.elements();
            while (e.hasMoreElements()) {
                Cst cst = (Cst) ((EntryTable) e.nextElement()).getModel();
                if (name.equals(cst.getName())) {
                    JOptionPane.showMessageDialog(this, resources.getMessage("cstAlreadyExist"), resources.getTitle("information"), JOptionPane.INFORMATION_MESSAGE);
                    nameExists = true;
                    defaultName = name;
                    break;
                }
            }
            if (!nameExists) {
                done = true;
            }
        }
        return name;
    }

    /**
     * The tab that shows the renamed CST is found the same way as in getCurrentTable, its title is
     * updated, and the workspace is marked modified.
     */
    private void renameCst() {
        Cst cst = getCstModel();
        String name = askCstName(cst.getName());
        if (name != null) {
            CstTabbedPane tabPane = isSingleTabMode() ? singleCstTab : pageTabArray[pageTabs.getSelectedIndex()];
            tabPane.setTitleAt(tabPane.getSelectedIndex(), name);
            cst.setName(name);
            updateStatus(true);
        }
    }

    /**
     * get the models of all CST tables in the workspace.
     * @return Vector a collection of CST
     */
    Vector getCstModels() {
        Vector cstModels = new Vector();
        Enumeration e = cstTables.elements();
        while (e.hasMoreElements()) {
            cstModels.addElement(((EntryTable) e.nextElement()).getModel());
        }
        return cstModels;
    }

    /**
     * get a Vector of CSTs from a byte array.
     * @param data array of bytes containing one ore more CST
     */
    public static Vector parseCstBundle(byte[] data) {
        Vector csts = new Vector();
        try {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));

            // read bundle header entries
            int offsets[] = new int[in.readInt() / 4];
            offsets[0] = offsets.length * 4;
            for (int i = 1; i < offsets.length; i++) {
                offsets[i] = in.readInt();
            }
            for (int i = 0; i < offsets.length; i++) {
                if (offsets[i] == 0) {
                    break;
                }
                Cst cst = new Cst(in);
                csts.addElement((Cst) cst);
            }
        } catch (IOException ex) {
            System.out.println("PaaMainFrame.getCstBundle(byte [] buf) - " + ex);
        }
        return csts;
    }

    /**
     * The first pass warns at most once about a CST version newer than MANAGER_VERSION; declining
     * sets CANCEL_ALL, which ends the pass and leaves the workspace as it was.
     */
    protected void loadCstData(Vector csts, boolean imported) {
        int status = 0;
        final int VERSION_WARNING = 0x0001;
        final int REJECT_CST = 0x0100;
        final int CANCEL_ALL = 0x8000;
        try {
            Enumeration e = csts.elements();
            while (e.hasMoreElements() && ((status & CANCEL_ALL) == 0)) {
                Cst cst = (Cst) e.nextElement();
                if (((status & VERSION_WARNING) == 0) && (cst.getVersion() > MANAGER_VERSION)) {
                    status |= VERSION_WARNING;
                    int option = JOptionPane.showConfirmDialog(this, resources.getMessage("versionConflict") + "Manager ver: " + MANAGER_VERSION + "." + MINOR_VERSION + " -- CST ver: " + cst.getVersion() + "." + cst.getMinorVersion(), resources.getTitle("warning"), JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE);
                    if (option != JOptionPane.OK_OPTION) {
                        status |= CANCEL_ALL;
                    }
                }
                // Once CANCEL_ALL is set, status exceeds REJECT_CST, so the CST that caused the
                // cancel is removed from the caller's vector before the loop stops.
                if (status >= REJECT_CST) {
                    csts.removeElement(cst);
                }
            }
            if ((status & CANCEL_ALL) > 0) {
                return;
            }
            // The workspace is replaced only after every version check passed.
            Enumeration e1 = csts.elements();
            cstTables.removeAllElements();
            boolean firstCst = true;
            while (e1.hasMoreElements()) {
                Cst cst = (Cst) e1.nextElement();
                cstTables.addElement(new EntryTable(this, cst));
                // Only the first CST carries the shared password, definitions, patterns and
                // protocols, mirroring serializeCsts. An opened document replaces the static lists
                // with them; an import keeps the current ones.
                if (firstCst) {
                    if (!imported) {
                        PasswordCodec.init();
                        password = PasswordCodec.decode(cst.password);
                        definitions.removeAllElements();
                        if (cst.definitions != null) {
                            definitions.addAll(cst.definitions);
                        }
                        patterns.removeAllElements();
                        if (cst.patterns != null) {
                            patterns.addAll(cst.patterns);
                        }
                        protocols.removeAllElements();
                        if (cst.protocols != null) {
                            protocols.addAll(cst.protocols);
                        }
                    }
                    firstCst = false;
                } else {
                    // Later CSTs drop any shared data so only the first table holds it when the
                    // workspace is saved again.
                    cst.password = "";
                    cst.patterns = null;
                    cst.definitions = null;
                    cst.protocols = null;
                }
            }
            // Old validation results refer to the replaced tables, so they are cleared before the
            // tabs are rebuilt and the first CST selected.
            clearValidation();
            refreshTabs();
            selectCst(0);
        } catch (Exception ex) {
            System.out.println("PaaMainFrame.setCstData(byte [] buf) - " + ex);
        }
    }

    /**
     * Shows the password check dialog over this frame.
     */
    public boolean promptInput(String title, String passwd) {
        return showTextInput(this, title, passwd);
    }

    /**
     * Shows a password check dialog and returns whether it was accepted.
     */
    public static boolean showTextInput(JFrame parent, String title, String passwd) {
        // The dialog is created modal, so setVisible blocks until it closes and isValid then
        // reports the outcome.
        PasswordCheckDialog dialog = new PasswordCheckDialog(parent, title, true);
        dialog.checkPassword(passwd);
        dialog.setVisible(true);
        return dialog.isValid();
    }

    /**
     * Unless the user cancels the unsaved-changes prompt, clears every table and the shared static
     * data, then starts over with CST-1 and an empty editor.
     */
    private void newWorkspace() {
        if (checkUnsaved() != JOptionPane.CANCEL_OPTION) {
            cstTables.removeAllElements();
            password = "";
            definitions.removeAllElements();
            patterns.removeAllElements();
            protocols.removeAllElements();
            clearValidation();
            addDefaultCst();
            loadEntry(null);
        }
    }

    /**
     * Returns NO_OPTION without asking when nothing changed. Yes saves in place and turns into
     * CANCEL_OPTION if the document is still dirty afterwards; No discards by clearing the dirty
     * flag.
     */
    protected int checkUnsaved() {
        int option = JOptionPane.NO_OPTION;
        if (dirty) {
            String msg = resources.getMessage("datachanged");
            option = JOptionPane.showConfirmDialog(this, msg, getTitle(), JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
            switch (option) {
            case JOptionPane.YES_OPTION:
                saveDocument(false);
                if (dirty) {
                    option = JOptionPane.CANCEL_OPTION;
                }
                break;
            case JOptionPane.NO_OPTION:
                dirty = false;
                break;
            }
        }
        return option;
    }

    /**
     * Same prompt as checkUnsaved but returns true when the caller should stop, and Yes goes
     * through save-as. Without cancelable only Yes and No are offered.
     */
    protected boolean saveIfChanged(boolean cancelable) {
        boolean isCanceled = false;
        if (dirty) {
            String msg = resources.getMessage("datachanged");
            int option = JOptionPane.showConfirmDialog(this, msg, resources.getTitle("question"), cancelable ? JOptionPane.YES_NO_CANCEL_OPTION : JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
            switch (option) {
            case JOptionPane.YES_OPTION:
                saveDocument(true);
                if (dirty) {
                    isCanceled = true;
                }
                break;
            case JOptionPane.NO_OPTION:
                dirty = false;
                break;
            case JOptionPane.CANCEL_OPTION:
                isCanceled = true;
            }
        }
        return isCanceled;
    }

    /**
     * Builds a bundle that parseCstBundle reads back: a header of max(n, 8) int slots, then each
     * CST in turn. Slot i holds the byte offset of CST i from the start of the bundle, i.e. header
     * length plus bytes already written; unused slots stay zero. Example: two CSTs of 100 and 200
     * bytes give a 32-byte header with 32 and 132 and six zeros, 332 bytes in all. More than eight
     * tables set flag 4 for every write.
     */
    protected byte[] serializeCsts() throws IOException {
        int numberOfTables = cstTables.size();
        byte[] offsetBuffer = new byte[Math.max(numberOfTables, 8) * 4];
        ByteArrayOutputStream result = new ByteArrayOutputStream(numberOfTables * 8192);
        DataOutputStream out = new DataOutputStream(result);
        int flags = numberOfTables > 8 ? 4 : 0;

        // the header holds the offset of each CST, counted from the start
        // of the bundle.
        for (int i = 0; i < numberOfTables; i++) {
            // Written before the table itself, so out.size() is exactly where this CST's data will
            // start inside the data section.
            PpmUtils.writeInt(offsetBuffer.length + out.size(), i * 4, offsetBuffer);
            Cst table = (Cst) ((EntryTable) cstTables.elementAt(i)).getModel();

            // the password, patterns, definitions and protocols are stored
            // only in the first table.
            if (i == 0) {
                // A blank or whitespace-only password is stored as an empty string instead of
                // being encoded.
                if (password.trim().length() > 0) {
                    PasswordCodec.init();
                    table.password = PasswordCodec.encode(password);
                } else {
                    table.password = "";
                }
                // The shared lists are attached to the first table here so they travel with the
                // bundle.
                table.patterns = patterns;
                table.definitions = definitions;
                table.protocols = protocols;
            } else {
                table.password = "";
            }
            table.write(out, i == 0, flags);
        }
        // The header was filled while writing, so it is copied in front of the data only now.
        byte[] dstBuf = new byte[offsetBuffer.length + out.size()];
        System.arraycopy(offsetBuffer, 0, dstBuf, 0, offsetBuffer.length);
        System.arraycopy(result.toByteArray(), 0, dstBuf, offsetBuffer.length, dstBuf.length - offsetBuffer.length);
        return dstBuf;
    }

    /**
     * Longer passwords than 12 characters trigger a warning, and the stored value is taken from
     * readPassword with 12 as its limit argument; a cancelled dialog leaves the password
     * unchanged.
     */
    private void changePassword() {
        PasswordDialog dialog = new PasswordDialog(this, resources.getMessage("setPassword"), "", "OptionPane.questionIcon");
        dialog.setPlainPassword(password.trim());
        dialog.setVisible(true);
        if (dialog.isValid()) {
            String plainPassword = dialog.getPassword(false).trim();
            if (plainPassword.length() > 12) {
                JOptionPane.showMessageDialog(this, resources.getMessage("passwordsLengthWarning"), resources.getTitle("warning"), JOptionPane.WARNING_MESSAGE);
            }
            password = dialog.readPassword(false, 12);
        }
    }

    /**
     * If the current table has selected columns, each pasted Command is inserted at the selected
     * row; otherwise each is appended. Other objects in the clipboard vector are skipped.
     */
    protected void pasteEntries(Vector clip) {
        int cols[] = getCurrentTable().getSelectedColumns();
        boolean inserting = cols.length > 0;
        Object dataRow[] = clip.toArray();
        for (int i = 0; i < dataRow.length; i++) {
            Object tmpObj = dataRow[i];
            if (tmpObj instanceof Command) {
                if (inserting) {
                    insertEntry((Command) tmpObj);
                } else {
                    appendEntry((Command) tmpObj);
                }
            }
        }
    }

    /**
     * After confirmation the current table is removed; if it was the last one a fresh CST-1 takes
     * its place, so the workspace always keeps a table. The dirty flag is set directly here,
     * without updateStatus.
     */
    private void deleteCst() {
        int option = JOptionPane.showConfirmDialog(this, resources.getMessage("deleteCst") + " " + getCstModel().getName() + "?", resources.getTitle("question"), JOptionPane.YES_NO_OPTION);
        if (option != JOptionPane.YES_OPTION) {
            return;
        }

        EntryTable table = getCurrentTable();
        if (cstTables.indexOf(table) != -1) {
            cstTables.removeElement(table);
            if (cstTables.size() == 0) {
                cstTables.add(new EntryTable(this, new Cst("CST-1")));
            }
            refreshTabs();
            dirty = true;
        }
    }

    /**
     * Page count is 1 + (n - 1) / 8 with integer division, so 8 CSTs give one strip, 9 give two
     * and 17 give three. Moving between one strip and the paged view swaps which component sits at
     * position 0 of tabPanel, which isSingleTabMode checks.
     */
    private void refreshTabs() {
        int numberOfTabs = 1 + (cstTables.size() - 1) / ENTRIES_PER_TAB;
        JTabbedPane activeTab = null;
        if (numberOfTabs == 1) {
            if (!isSingleTabMode()) {
                pageTabs.removeAll();
                tabPanel.remove(pageTabs);
                tabPanel.add(singleCstTab, BorderLayout.CENTER, 0);
                for (int i = 0; i < pageTabArray.length; i++) {
                    if (pageTabArray[i] != null) {
                        pageTabArray[i].removeChangeListener(this);
                        pageTabArray[i] = null;
                    }
                }
            }
            refreshPageTab(singleCstTab);
            activeTab = singleCstTab;
        } else {
            if (isSingleTabMode()) {
                tabPanel.remove(singleCstTab);
                tabPanel.add(pageTabs, BorderLayout.CENTER, 0);
            }
            // Pages that still exist get their title refreshed; new pages are created with this
            // frame as change listener and added. Pages past the new count are dropped, each
            // removal at index numberOfTabs because later tabs shift down.
            int tabCount = pageTabs.getTabCount();
            for (int i = 0; i < pageTabArray.length; i++) {
                if (i < numberOfTabs) {
                    if (pageTabArray[i] == null) {
                        pageTabArray[i] = new CstTabbedPane(this, i);
                        pageTabArray[i].addChangeListener(this);
                    }
                    refreshPageTab(pageTabArray[i]);
                    if (i < tabCount) {
                        pageTabs.setTitleAt(i, pageTabArray[i].getName());
                    } else {
                        pageTabs.addTab(pageTabArray[i].getName(), resources.getIcon("paa"), pageTabArray[i]);
                    }
                } else {
                    if (pageTabArray[i] != null) {
                        pageTabArray[i].removeChangeListener(this);
                        pageTabArray[i] = null;
                    }
                    if (i < tabCount) {
                        pageTabs.removeTabAt(numberOfTabs);
                    }
                }
            }
            activeTab = pageTabArray[numberOfTabs - 1];
            if (pageTabs.getSelectedIndex() == -1) {
                pageTabs.setSelectedIndex(0);
            }
        }
        // A disabled "Untitled" tab is added at the end of the last strip after every rebuild;
        // refreshPageTab removes surplus tabs from the end, so this placeholder is dropped and
        // re-added each time.
        activeTab.addTab(DEFAULT_NAME, new EntryScrollPane(this, null));
        activeTab.setEnabledAt(activeTab.getTabCount() - 1, false);
    }

    /**
     * Shows CSTs from page index * 8 onward, naming the strip by its range, e.g. page 1 of a
     * 13-CST workspace is "9..13". The loop runs one step past eight so a strip that held eight
     * CSTs plus the placeholder also loses its ninth tab. Extra tabs are removed from the end.
     */
    private void refreshPageTab(CstTabbedPane tabbedPane) {
        int numberOfCsts = cstTables.size();
        int startFrom = tabbedPane.index * ENTRIES_PER_TAB;
        int tabCount = tabbedPane.getTabCount();
        tabbedPane.setName((startFrom + 1) + ".." + Math.min((startFrom + ENTRIES_PER_TAB), numberOfCsts));
        for (int j = 0; j <= ENTRIES_PER_TAB; j++) {
            int cstIndex = startFrom + j;
            if (cstIndex < numberOfCsts && j < ENTRIES_PER_TAB) {
                EntryTable table = (EntryTable) cstTables.elementAt(cstIndex);
                Cst cst = (Cst) table.getModel();
                if (j < tabCount) {
                    EntryScrollPane pane1 = (EntryScrollPane) tabbedPane.getComponent(j);
                    // A tab is updated only when it now shows another table or its table was
                    // moved to another pane, to avoid needless repaints.
                    if (pane1.getTable() != table || table.getParent() != pane1.getViewport()) {
                        pane1.setViewportView(table);
                        tabbedPane.setIconAt(j, table.getIcon());
                        tabbedPane.setTitleAt(j, cst.getDisplayName());
                        tabbedPane.setEnabledAt(j, true);
                    }
                } else {
                    tabbedPane.addTab(cst.getDisplayName(), table.getIcon(), new EntryScrollPane(this, table));
                }
            } else {
                if (j < tabCount) {
                    tabbedPane.removeTabAt(tabbedPane.getTabCount() - 1);
                }
            }
        }
    }

    /**
     * The dialog is built once with the current CST's name and then only shown again; updateStatus
     * keeps its title in step with the selected CST.
     */
    private void openTestDialog() {
        if (testDialog == null) {
            testDialog = new TestDialog(this, resources.getLabel("testcst") + " - " + getCstModel().getName());
            testDialog.setVisible(true);
        } else {
            testDialog.setVisible(true);
        }
    }

    /**
     * do validation on CST tables in the workspace.
     * @return true if errors were found.
     */
    protected boolean validateBundle(boolean isVerbose) {
        clearValidation();
        Vector cstNames = new Vector();
        Vector cstModels = getCstModels();
        int size = cstTables.size();
        for (int i = 0; i < size; i++) {
            Cst cst = (Cst) cstModels.elementAt(i);
            DefaultMutableTreeNode cstNode = new DefaultMutableTreeNode(cst);
            boolean hasError = cst.buildTree(cstNode, cstModels);
            boolean hasWarning = (cst.countWarnings() > 0);
            String name = cst.getName();
            // A name is checked against later CSTs only the first time it is seen. For names A, B,
            // A the first A reports positions "[1,3]" and adds A to cstNames, so the third CST
            // does not report it again; each duplicate group counts as one error.
            if (cstNames.indexOf(name) == -1) {
                boolean duplicated = false;
                String errorDetail = " - [" + (i + 1);
                for (int j = i + 1; j < size; j++) {
                    Cst tmpCst = (Cst) cstModels.elementAt(j);
                    if (name.equals(tmpCst.getName())) {
                        cstNames.add(name);
                        duplicated = true;
                        errorDetail = errorDetail + "," + (j + 1);
                    }
                }
                if (duplicated) {
                    errorDetail = errorDetail + "]";
                    String txt = resources.getMessage("duplicateNames1") + "; " + resources.getMessage("duplicateNames2") + errorDetail;
                    ValidationMessage msg = new ValidationMessage(null, txt, -1, true);
                    cstNode.add(new DefaultMutableTreeNode(msg, false));
                    errorCount++;
                    hasError = true;
                }
            }

            if (hasError || hasWarning) {
                resultRoot.add(cstNode);
                errorCount += cst.countErrors();
                warningCount += cst.countWarnings();
            }
        }
        ((DefaultTreeModel) resultTree.getModel()).setRoot(resultRoot);

        boolean hasErrors = errorCount > 0;
        // Found problems open the result pane below the tables at 70% of the height and update
        // both counters; a clean run reports success only when verbose.
        if ((errorCount > 0) || (warningCount > 0)) {
            resultTree.refresh();
            splitPane.setRightComponent(resultScroll);
            splitPane.setDividerSize(4);
            splitPane.setDividerLocation(0.7);
            warningLabel.setText(" " + resources.getLabel("warningCount") + ": " + warningCount);
            errorLabel.setText(" " + resources.getLabel("errorCount") + ": " + errorCount);
        } else if (isVerbose) {
            JOptionPane.showMessageDialog(this, resources.getMessage("noErrorOrWarningFound"), resources.getTitle("information"), JOptionPane.INFORMATION_MESSAGE);
        }
        updateStatus(dirty);
        return hasErrors;
    }

    /**
     * Hides the result pane, resets both counters and empties whatever root the tree model
     * currently holds.
     */
    private void clearValidation() {
        if (resultTree != null) {
            splitPane.setDividerSize(0);
            splitPane.setRightComponent(null);
            errorCount = 0;
            warningCount = 0;
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) ((DefaultTreeModel) resultTree.getModel()).getRoot();
            node.removeAllChildren();
        }
    }

    /**
     * editInfo's return value becomes the new dirty flag.
     */
    private void addInfo() {
        updateStatus(getCstModel().editInfo(this));
    }

    /**
     * The dialog works on the shared definitions and patterns, and a valid close replaces the
     * static vectors with its results; the table is repainted to show the new data.
     */
    private void definePatterns() {
        PatternDialog patternDialog = new PatternDialog(this);
        patternDialog.setDefinitions(definitions);
        patternDialog.setPatterns(patterns);
        patternDialog.show();
        if (patternDialog.isValid()) {
            definitions = patternDialog.getDefinitions();
            patterns = patternDialog.getPatterns();
            getCurrentTable().repaint();
        }
    }

    /**
     * Same pattern as definePatterns, but for the shared protocols, with the dialog made modal
     * before show.
     */
    private void defineProtocols() {
        ProtocolDialog protocolDialog = new ProtocolDialog(this);
        protocolDialog.setProtocols(protocols);
        protocolDialog.setModal(true);
        protocolDialog.show();
        if (protocolDialog.isValid()) {
            protocols = protocolDialog.getProtocols();
            getCurrentTable().repaint();
        }
    }

    /**
     * Returns null for any index outside the workspace.
     */
    private Cst getCstAt(int index) {
        Cst cst = null;
        if (index >= 0 && index < cstTables.size()) {
            cst = (Cst) ((EntryTable) cstTables.elementAt(index)).getModel();
        }
        return cst;
    }

    /**
     * select the specified CST by index
     */
    public void selectCst(int newSelectedIndex) {
        int size = cstTables.size();
        int index1 = (newSelectedIndex < 0) ? 0 : ((newSelectedIndex >= size) ? (size - 1) : newSelectedIndex);
        if (!isSingleTabMode()) {
            int tabIndex = index1 / ENTRIES_PER_TAB;
            pageTabs.setSelectedIndex(tabIndex);
            pageTabArray[tabIndex].setSelectedIndex(index1 % ENTRIES_PER_TAB);
        } else {
            singleCstTab.setSelectedIndex(index1);
        }
    }

    // select the specified CST by name
    private boolean selectCstByName(String name) {
        EntryTable table = null;
        boolean found = false;
        Enumeration e = cstTables.elements();
        while (e.hasMoreElements() && !found) {
            table = (EntryTable) e.nextElement();
            if (name.equals(((Cst) table.getModel()).getName())) {
                selectCst(cstTables.indexOf(table));
                found = true;
            }
        }
        return found;
    }

    /**
     * Single-strip mode is recognised by singleCstTab sitting at component 0 of tabPanel, which
     * refreshTabs keeps in place.
     */
    private boolean isSingleTabMode() {
        return (tabPanel.getComponent(0) == singleCstTab);
    }

    /**
     * In paged mode the workspace index is page * 8 plus the tab within the page, e.g. page 1, tab
     * 3 gives 11.
     */
    public int getSelectedCstIndex() {
        int tabIndex = pageTabs.getSelectedIndex();
        return isSingleTabMode() ? singleCstTab.getSelectedIndex() : tabIndex * ENTRIES_PER_TAB + pageTabArray[tabIndex].getSelectedIndex();
    }

    /**
     * Sets dirty to the given value instead of or-ing it, so callers pass the current flag to
     * refresh without a change. The bar shows used space as a percentage of 8192, e.g. 2048 gives
     * 25. When no page is selected the first page's tab title is updated.
     */
    protected void updateStatus(boolean modified) {
        dirty = modified;
        Cst cst = getCstModel();
        usedSpace = cst.getUsedSpace();
        setTitle(title + " - " + documentName);
        if (testDialog != null) {
            testDialog.setTitle(resources.getLabel("testcst") + " - " + cst.getName());
        }
        spaceUsedBar.setValue((usedSpace * 100) / 8192);
        errorLabel.setText(" " + resources.getLabel("errorCount") + ": " + errorCount);
        warningLabel.setText(" " + resources.getLabel("warningCount") + ": " + warningCount);
        statusLabel.setText(cst.getStatusText());
        int tabIndex = pageTabs.getSelectedIndex();
        CstTabbedPane pane = isSingleTabMode() ? singleCstTab : pageTabArray[tabIndex == -1 ? 0 : tabIndex];
        pane.setTitleAt(pane.getSelectedIndex(), cst.getDisplayName());
    }

    private int getErrorCount() {
        return errorCount;
    }

    public int getWarningCount() {
        return warningCount;
    }

    public static boolean isInsertMode() {
        return insertMode;
    }

    /**
     * Linear search of the shared list by id; returns null when no element matches, as do
     * findProtocol and findDefinition.
     */
    public static Pattern findPattern(int id) {
        Enumeration en = patterns.elements();
        while (en.hasMoreElements()) {
            Pattern pat = (Pattern) en.nextElement();
            if (pat.getId() == id) {
                return pat;
            }
        }
        return null;
    }

    public static Protocol findProtocol(int id) {
        Enumeration en = protocols.elements();
        while (en.hasMoreElements()) {
            Protocol protocol = (Protocol) en.nextElement();
            if (protocol.getId() == id) {
                return protocol;
            }
        }
        return null;
    }

    public static Definition findDefinition(int id) {
        Enumeration en = definitions.elements();
        while (en.hasMoreElements()) {
            Definition def = (Definition) en.nextElement();
            if (def.getId() == id) {
                return def;
            }
        }
        return null;
    }

    public Cst getCstModel() {
        return (Cst) getCurrentTable().getModel();
    }

    /**
     * Goes through the selected tab's scroll pane; with no page selected the first page is used.
     */
    protected EntryTable getCurrentTable() {
        if (isSingleTabMode()) {
            return ((EntryScrollPane) singleCstTab.getSelectedComponent()).getTable();
        }
        int selectedIndex = Math.max(0, pageTabs.getSelectedIndex());
        return ((EntryScrollPane) pageTabArray[selectedIndex].getSelectedComponent()).getTable();
    }

    private void setEditActionsEnabled(boolean value) {
        resources.getAction("cut").setEnabled(value);
        resources.getAction("copy").setEnabled(value);
        resources.getAction("delete").setEnabled(value);
    }

    /**
     * Uses the one shared non-modal dialog; options set by the overload below stay on the option
     * pane for later calls.
     */
    protected void showMessage(String key) {
        optionPane.setMessage(resources.getMessage(key));
        messageDialog.pack();
        DialogUtils.show(this, messageDialog);
    }

    protected void showMessage(Object[] options, String key) {
        optionPane.setOptions(options);
        showMessage(key);
    }

    /**
     * Shows a message whose buttons carry the labels of the keys listed in optionKeys.
     */
    protected void showMessageWithOptions(String optionKeys, String key) {
        // Keys may be separated by spaces, semicolons or commas, so "ok;cancel" yields two button
        // labels.
        StringTokenizer tokenizer = new StringTokenizer(optionKeys, " ;,");
        String[] labels = new String[tokenizer.countTokens()];
        int i = 0;
        while (tokenizer.hasMoreTokens()) {
            labels[i++] = resources.getLabel(tokenizer.nextToken());
        }
        showMessage(labels, key);
    }

    protected JFrame getFrame() {
        return this;
    }

    /**
     * Only carets of EditorField fields count: a non-empty selection (dot differs from mark)
     * enables copy, cut and delete, and select-all is turned off while editing.
     */
    private CaretListener caretListener = new CaretListener() {
        public void caretUpdate(CaretEvent evt) {
            if (evt.getSource() instanceof EditorField) {
                refreshEditState();
                resources.setActionsEnabled(new String[] { "copy", "cut", "delete" }, (evt.getDot() != evt.getMark()));
                resources.setActionEnabled("selectall", false);
            }
        }
    };

    /**
     * Dispatches the named actions to the frame.
     */
    static class MenuActionHandler extends AbstractAction {
        private final PaaMainFrame frame;
        public MenuActionHandler(PaaMainFrame frame, String name) {
            super(name);
            this.frame = frame;
        }

        /**
         * Dispatches on the action's NAME; "close" clears the workspace the same way as "new", and
         * "delete" removes the selected rows of the current table.
         */
        public void actionPerformed(ActionEvent evt) {
            Object src = evt.getSource();
            String command = getValue(Action.NAME).toString();
            if (command.equals("new")) {
                frame.newWorkspace();
            } else if (command.equals("newcst")) {
                frame.newCst();
            } else if (command.equals("open")) {
                frame.openDocument();
            } else if (command.equals("close")) {
                frame.newWorkspace();
            } else if (command.equals("save")) {
                frame.saveDocument(false);
            } else if (command.equals("saveas")) {
                frame.saveDocument(true);
            } else if (command.equals("password")) {
                frame.changePassword();
            } else if (command.equals("print")) {
                frame.printDocument();
            } else if (command.equals("rename")) {
                frame.renameCst();
            } else if (command.equals("import")) {
                frame.importData();
            } else if (command.equals("cut")) {
                frame.cut();
            } else if (command.equals("copy")) {
                frame.copy();
            } else if (command.equals("paste")) {
                frame.paste();
            } else if (command.equals("delete")) {
                frame.getCstModel().removeCommands(frame.getCurrentTable().getSelectedRows());
            } else if (command.equals("selectall")) {
                frame.getCurrentTable().selectAll();
            } else if (command.equals("delcst")) {
                frame.deleteCst();
            } else if (command.equals("newEntry")) {
                frame.loadEntry(null);
            } else if (command.equals("appendEntry")) {
                frame.appendEntry(frame.entryEditor.getCommand());
            } else if (command.equals("insertEntry")) {
                frame.insertEntry(frame.entryEditor.getCommand());
            } else if (command.equals("updateEntry")) {
                frame.updateEntry(frame.entryEditor.getCommand());
            } else if (command.equals("testcst")) {
                frame.openTestDialog();
            } else if (command.equals("upload")) {
                frame.upload();
            } else if (command.equals("download")) {
                frame.download();
            } else if (command.equals("validateBundle")) {
                frame.validateBundle(true);
            } else if (command.equals("addInfo")) {
                frame.addInfo();
            } else if (command.equals("definePatterns")) {
                frame.definePatterns();
            } else if (command.equals("defineProtocols")) {
                frame.defineProtocols();
            } else if (command.equals("quit")) {
                frame.confirmQuit();
            }

        }
    }

    /**
     * index is the page number this strip shows; refreshPageTab multiplies it by 8 to find its
     * first CST.
     */
    static class CstTabbedPane extends JTabbedPane {
        public final int index;
        private final PaaMainFrame frame;
        public CstTabbedPane(PaaMainFrame frame, int index) {
            super(JTabbedPane.BOTTOM);
            this.frame = frame;
            this.index = index;
        }
    }

    /**
     * Constructed with null for the placeholder tab; setViewportView accepts only an EntryTable so
     * the table field always names what the viewport shows.
     */
    static class EntryScrollPane extends JScrollPane {
        EntryTable table = null;
        private final PaaMainFrame frame;
        public EntryScrollPane(PaaMainFrame frame, EntryTable vport) {
            super(vport);
            this.frame = frame;
            table = vport;
            setBorder(null);
        }

        public void setViewportView(Component comp) {
            if (comp instanceof EntryTable) {
                super.setViewportView(comp);
                table = (EntryTable) comp;
            }
        }

        public Cst getCstModel() {
            return (Cst) table.getModel();
        }

        public EntryTable getTable() {
            return table;
        }
    }

    /**
     * Columns are not rebuilt from model changes, and the "on" column is fixed at 20 pixels;
     * Command cells use CommandCellRenderer, and the table is registered for tooltips.
     */
    static class EntryTable extends JTable {
        private Command  selectedCommand = null;
        ImageIcon        statusIcon      = resources.getIcon("check");
        private final PaaMainFrame frame;

        public EntryTable(PaaMainFrame frame, Cst model) {
            super(model);
            this.frame = frame;
            setAutoCreateColumnsFromModel(false);
            setDefaultRenderer(new Command().getClass(), new CommandCellRenderer());
            setIntercellSpacing(new Dimension(2, 2));
            setRowHeight(20);
            TableColumn onColumn = getColumn(resources.getLabel("on"));
            onColumn.setMaxWidth(20);
            onColumn.setMinWidth(20);
            getTableHeader().setReorderingAllowed(false);
            setBackground(Color.white);
            ToolTipManager.sharedInstance().registerComponent(this);
        }

        public boolean isManagingFocus() {
            return false;
        }

        /**
         * An INSERT selects the new last row and then runs into the DELETE case, so both recompute
         * the status icon, set it on the selected tab of the visible strip and mark the workspace
         * modified.
         */
        public void tableChanged(TableModelEvent evt) {
            super.tableChanged(evt);
            switch (evt.getType()) {
            case TableModelEvent.INSERT:
                int row = evt.getLastRow();
                setRowSelectionInterval(row, row);
            case TableModelEvent.DELETE:
                statusIcon = resources.getIcon("check");
                updateIcon();
                CstTabbedPane pane = frame.isSingleTabMode() ? frame.singleCstTab : frame.pageTabArray[frame.pageTabs.getSelectedIndex()];
                pane.setIconAt(pane.getSelectedIndex(), statusIcon);
                frame.updateStatus(true);
                break;
            }
        }

        /**
         * An entry with an error sets the error icon and stops; a matched entry sets the warning
         * icon, which a later error still overrides. Callers reset to the check icon first.
         */
        private void updateIcon() {
            Vector cmdList = ((Cst) getModel()).getCommands();
            int size = cmdList.size();
            for (int i = 0; i < size; i++) {
                Command cmd = (Command) cmdList.elementAt(i);
                if (cmd.hasError()) {
                    statusIcon = resources.getIcon("error");
                    break;
                } else if (cmd.isMatched()) {
                    statusIcon = resources.getIcon("warning");
                }
            }
        }

        public Icon getIcon() {
            return statusIcon;
        }

        /**
         * Does nothing on an empty table, where JTable would reject the row range, and otherwise
         * scrolls the last selected row into view.
         */
        public void setRowSelectionInterval(int index0, int index1) {
            if (getRowCount() > 0) {
                super.setRowSelectionInterval(index0, index1);
                scrollRectToVisible(getCellRect(index1, 0, false));
            }
        }

        /**
         * Print, cut, copy and delete follow whether any row is selected.
         */
        public void valueChanged(ListSelectionEvent evt) {
            super.valueChanged(evt);
            boolean hasValues = getSelectedRowCount() > 0;
            resources.getAction("print").setEnabled(hasValues);
            resources.setActionsEnabled(new String[] { "cut", "copy", "delete" }, hasValues);
        }

        /**
         * to be able to process key events before the JTable is handling them.
         */
        public void processKeyEvent(KeyEvent evt) {
            if (evt.getID() == KeyEvent.KEY_PRESSED) {
                handleKey(evt);
            }
            // Consumed keys never reach JTable, which keeps it from also moving the selection on
            // Ctrl+Up/Down or acting on Enter.
            if (!evt.isConsumed()) {
                super.processKeyEvent(evt);
            }
        }

        private void handleKey(KeyEvent evt) {
            // Ctrl+C, Ctrl+X and Ctrl+V call the frame but are not consumed, so JTable's own
            // handling of them still runs.
            if (evt.isControlDown()) {
                switch (evt.getKeyCode()) {
                case KeyEvent.VK_C:
                    frame.copy();
                    break;
                case KeyEvent.VK_X:
                    frame.cut();
                    break;
                case KeyEvent.VK_V:
                    frame.paste();
                    break;
                case KeyEvent.VK_UP:
                    moveRow(getSelectedRow() - 1);
                    evt.consume();
                    break;
                case KeyEvent.VK_DOWN:
                    moveRow(getSelectedRow() + 1);
                    evt.consume();
                    break;
                }
            } else {
                switch (evt.getKeyCode()) {
                case KeyEvent.VK_DELETE:
                    frame.getCstModel().removeCommands(getSelectedRows());
                    break;
                case KeyEvent.VK_ENTER:
                case KeyEvent.VK_SPACE:
                    // Enter or Space loads the selected row's Command into the editor; the model
                    // is asked for column -1 and the result cast to Command.
                    frame.loadEntry((Command) frame.getCstModel().getValueAt(getSelectedRow(), -1));
                    evt.consume();
                    break;
                }
            }
        }

        /**
         * Moves the selected entry to newRow by removing then re-inserting it; targets outside
         * 0..rowCount-1 are ignored, so Ctrl+Up on row 0 does nothing.
         */
        private void moveRow(int newRow) {
            int oldRow = getSelectedRow();
            Cst cstModel = frame.getCstModel();
            Command rowData = cstModel.getCommandAt(oldRow);
            if (newRow >= 0 && newRow < getRowCount()) {
                cstModel.removeCommand(oldRow);
                cstModel.insertCommand(rowData, newRow);
            }
        }

        public void processFocusEvent(FocusEvent evt) {
            super.processFocusEvent(evt);
            // Gaining focus refreshes the edit actions from this table's selection and enables
            // select-all only when it has rows.
            if (evt.getID() == FocusEvent.FOCUS_GAINED) {
                frame.refreshEditState();
                frame.setEditActionsEnabled(getSelectedRowCount() > 0);
                resources.setActionEnabled("selectall", getRowCount() > 0);
            }
        }

        /**
         * get the tooltip text of the entry under the mouse.
         * @param evt mouse event
         */
        public String getToolTipText(MouseEvent evt) {
            String tip = null;
            int row = rowAtPoint(evt.getPoint());
            if (row != -1) {
                // Reads the current table's model, looked up through the frame, for the row under
                // the pointer.
                Cst log = (Cst) frame.getCstModel();
                tip = ((Command) log.getValueAt(row, -1)).getMessage();
            }
            return tip;
        }

        /**
         * to be able to drag and move an entry on the same table alone.
         */
        protected void processMouseMotionEvent(MouseEvent evt) {
            int id = evt.getID();
            int modifiers = evt.getModifiers();
            // Dragging with the left button moves the selected entry to each row the pointer
            // crosses, one move per differing row.
            if (id == MouseEvent.MOUSE_DRAGGED && (modifiers & MouseEvent.BUTTON1_MASK) > 0) {
                int row = rowAtPoint(evt.getPoint());
                if (row != -1 && row != getSelectedRow()) {
                    moveRow(row);
                }
            }
            super.processMouseMotionEvent(evt);
        }

        /**
         * to be able to double click
         */
        public void processMouseEvent(MouseEvent evt) {
            switch (evt.getID()) {
            case MouseEvent.MOUSE_CLICKED:
                if ((evt.getModifiers() & MouseEvent.BUTTON1_MASK) > 0) {
                    // A left double click loads the selected row into the editor; the superclass
                    // still processes every mouse event afterwards.
                    if (evt.getClickCount() == 2) {
                        frame.loadEntry((Command) frame.getCstModel().getValueAt(getSelectedRow(), -1));
                    }
                }
                break;
            }
            super.processMouseEvent(evt);
        }
    }

    static class CstTree extends JTree {
        DefaultMutableTreeNode rootNode = null;
        private final PaaMainFrame frame;
        public CstTree(PaaMainFrame frame, DefaultMutableTreeNode rootNode) {
            super(rootNode);
            this.frame = frame;
            this.rootNode = rootNode;
            putClientProperty("JTree.lineStyle", "Angled");
            setCellRenderer(new ResultCellRenderer(this));
        }

        public void refresh() {
            expandNode(rootNode);
        }

        /**
         * Expands children that have children first, then the node itself, so the whole result
         * tree is opened.
         */
        private void expandNode(DefaultMutableTreeNode node) {
            Enumeration children = node.children();
            while (children.hasMoreElements()) {
                DefaultMutableTreeNode child = (DefaultMutableTreeNode) children.nextElement();
                if (child.getChildCount() > 0) {
                    expandNode(child);
                }
            }
            expandPath(new TreePath(node.getPath()));
        }

        /**
         * Cell renderer for the validation results.
         */
        static class ResultCellRenderer extends DefaultTreeCellRenderer implements TreeCellRenderer {
            Icon paaIcon     = null;
            Icon errorIcon   = null;
            Icon warningIcon = null;
            private final CstTree cstTree;
            ResultCellRenderer(CstTree tree) {
                this.cstTree = tree;
                paaIcon = PaaMainFrame.resources.getIcon("paa");
                errorIcon = PaaMainFrame.resources.getIcon("error");
                warningIcon = PaaMainFrame.resources.getIcon("warning");
            }

            /**
             * Validation messages get the error or warning icon according to their error flag; CST
             * nodes show the CST icon and name. Any other user object keeps the default rendering.
             */
            public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {
                super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
                if (value instanceof DefaultMutableTreeNode) {
                    Object obj = ((DefaultMutableTreeNode) value).getUserObject();
                    if (obj instanceof ValidationMessage) {
                        ValidationMessage msg = (ValidationMessage) obj;
                        setIcon(msg.error ? errorIcon : warningIcon);
                        setText(msg.text);
                    } else if (obj instanceof Cst) {
                        setIcon(paaIcon);
                        setText(((Cst) obj).getName());
                    }
                }
                return this;
            }
        }
    }
}
