package com.dalvivik.pma.bundle;

import com.dalvivik.pma.util.PpmUtils;
import com.dalvivik.pma.messages.ActionLog;
import com.dalvivik.pma.util.LocalizedStrings;
import com.dalvivik.pma.window.PasswordDialog;
import com.dalvivik.pma.window.PasswordDialog2;
import com.dalvivik.pma.window.WindowCentering;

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
import java.awt.event.InputEvent;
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
import javax.swing.AbstractButton;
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
 * Base frame for the CST bundle editors.
 * <P>
 * It defines the bundle command bar, menu and status panel. It maintains
 * a collection of CstTable objects (up to 64) which it organizes among the tabs
 * of one or more tabbed panes depending upon how many CST models exist.
 *
 */
abstract public class PaaBase
extends      JFrame
implements   ChangeListener
{
  /**
   * Major version of the manager, compared with the version of loaded CSTs.
   * 
   */
  public static final int VERSION_MAJOR = 6;

  /**
   * A constant to represent "none".
   * 
   */
  public static final int NONE = 0;

  /**
   * Resources of the CST manager.
   * 
   */
  public static final LocalizedStrings cstResources   =
      new LocalizedStrings ('e',
          "com.dalvivik.pma.resources.CstManager");

  /**
   * Resources of the maintenance functions.
   * 
   */
  public static final LocalizedStrings maintResources =
      new LocalizedStrings ('e',
          "com.dalvivik.pma.resources.Maint");

  /**
   * The master list of all containers.
   * 
   */
  private static Vector [] containers =
      { Pattern.container, PatternCharacter.container,
        FormattedPattern.container, StatusProtocol.container,
        PaaVariable.container };

  /**
   * A constant used as a return value defining the type of a PAA entity (0).
   * 
   */
  public static final int   TYPE_PATTERN        = 0,

  /**
   * A constant used as a return value defining the type of a PAA entity (0).
   * 
   */
  TYPE_PATTERN_ALT    = TYPE_PATTERN,

  /**
   * A constant used as a return value defining the type of a PAA entity (1).
   * 
   */
  TYPE_PATTERN_CHARACTER  = 1,

  /**
   * A constant used as a return value defining the type of a PAA entity (2).
   * 
   */
  TYPE_FORMATTED_PATTERN  = 2,

  /**
   * A constant used as a return value defining the type of a PAA entity (3).
   * 
   */
  TYPE_STATUS_PROTOCOL  = 3,

  /**
   * A constant used as a return value defining the type of a PAA entity (4).
   * 
   */
  TYPE_PAA_VARIABLE   = 4,

  /**
   * A constant used as a return value defining the type of a PAA entity (4).
   * 
   */
  TYPE_VARIABLE_ALT   = TYPE_PAA_VARIABLE;

  /**
   * Constant defining the max. no. of CSTs per tab page.
   * 
   */
  protected static final int ENTRIES_PER_TAB = 8;

  /**
   * Constant defining the maximum number of CSTs in the tool.
   * 
   */
  protected static final int MAX_ENTRIES = 64;

  /**
   * Flag defining insert vs. overwrite mode (shared state).
   * 
   */
  private static boolean          insertMode  = true;

  /**
   * Number of bytes used by the current CST.
   * 
   */
  private static int              usedBytes   = 0;

  /**
   * String used where no file name is known.
   * 
   */
  protected static final String   DEFAULT_TITLE                 =
      "Untitled";

  /**
   * The modified flag indicating the bundle has unsaved changes.
   * 
   */
  protected boolean               modified                      =
      false;

  /**
   * Title of the frame.
   * 
   */
  protected String                title =
      null;

  /**
   * Filename of the content displayed in the GUI.
   * 
   */
  protected String                fileName                      =
      DEFAULT_TITLE;

  /**
   * Shows the space used by the current CST.
   * 
   */
  private JProgressBar            spaceUsedBar    = new JProgressBar(0, 100);

  /**
   * Indicator for the error count in the status panel.
   * 
   */
  private JLabel                  errorLabel                    =
      new JLabel("");

  /**
   * Indicator for the warning count in the status panel.
   * 
   */
  private JLabel                  warningLabel                  =
      new JLabel("");

  /**
   * Status text of the current CST.
   * 
   */
  protected JLabel                entryCountLabel               =
      new JLabel("");

  /**
   * Shows whether insert or overwrite mode is active.
   * 
   */
  private JLabel                  insertModeLabel               =
      new JLabel("");

  /**
   * All CST tables of the bundle; all entries in the vector are of class
   * CstTable.
   * 
   */
  protected Vector                entries   = new Vector(MAX_ENTRIES);

  /**
   * Where status gets displayed (counters and space used).
   * 
   */
  protected JPanel                statusPanel                   =
      new JPanel(new GridBagLayout());

  /**
   * Holds the entry editor and its command buttons.
   * 
   */
  protected JPanel                cstPanel                      =
      new JPanel(new GridBagLayout());

  /**
   * Where the main screen components sit.
   * <P>
   * It is contained by <b>splitPane</b> and holds the tabbed panes and a
   * panel of buttons.
   * 
   */
  protected JPanel                centerPanel                   =
      new JPanel(new BorderLayout());

  /**
   * Where the tabbed panes get added.
   * <P>
   * It is a child of <b>centerPanel</b>.
   * 
   */
  protected JPanel                tabHolder                     =
      new JPanel(new BorderLayout());

  /**
   * The level 1 tabbed pane; contains only tabs of <b>TabPane</b> class.
   * 
   */
  protected JTabbedPane           pageTabs                      =
      new JTabbedPane(JTabbedPane.TOP);

  /**
   * The level 2 tabbed pane; contains tabs of class <b>TableScrollPane</b>.
   * Replaces <b>pageTabs</b> when all CSTs fit on a single page.
   * 
   */
  protected TabPane               singleTabs  =
      new TabPane(this, 0);

  /**
   * Array to store up to 8 level 2 tab panes.
   * 
   */
  protected TabPane []            tabPanes  = new TabPane [ENTRIES_PER_TAB];

  /**
   * The editor panel used to edit an entry.
   * 
   */
  protected EntryPanel            entryEditor;

  /**
   * This is the top node of the results collected during a bundle validation
   * cycle. It contains child nodes for each CST, each with their own message
   * leaves.
   * 
   */
  protected DefaultMutableTreeNode rootNode                     =
      new DefaultMutableTreeNode();

  /**
   * Used to hold the tree used for validation results.
   * 
   */
  protected EntryTree             tree        =
      new EntryTree(this, rootNode);

  /**
   * A scrollpane to display the tree.
   * 
   */
  protected JScrollPane           treeScroll  = new JScrollPane(tree);

  /**
   * Splits the center panel and the validation tree.
   * 
   */
  protected JSplitPane            splitPane                     =
      new JSplitPane(JSplitPane.VERTICAL_SPLIT, centerPanel, null);

  /**
   * The menu bar for the main screen.
   * 
   */
  protected JMenuBar              menuBar;

  /**
   * An toolbar for main screen command buttons.
   * 
   */
  protected JToolBar              toolBar;

  /**
   * A command button to clear the editor panel for a new entry.
   * 
   */
  private JButton                 newButton                     =
      new JButton();

  /**
   * A command button to append an entry at the end of the current CST.
   * 
   */
  private JButton                 appendButton                  =
      new JButton();

  /**
   * A command button to insert a new entry at the selected row.
   * 
   */
  private JButton                 insertButton                  =
      new JButton();

  /**
   * A command button to update the selected entry from the editor panel.
   * 
   */
  private JButton                 updateButton                  =
      new JButton();

  /**
   * Dialog used to test the CST.
   * 
   */
  protected TestDialog            testDialog  = null;

  /**
   * The current number of errors found by the last validation.
   * 
   */
  protected int                   errorCount                    = 0;

  /**
   * The current number of warnings found by the last validation.
   * 
   */
  protected int                   warningCount                  = 0;

  /**
   * CST password, stored encoded in the first CST of the bundle.
   * 
   */
  protected static String         password                      =
      "";

  /**
   * Used to display information messages.
   * 
   */
  private JOptionPane             optionPane                    =
      new JOptionPane("", JOptionPane.INFORMATION_MESSAGE,
          JOptionPane.DEFAULT_OPTION);
  /**
   * Dialog used to hold <b>optionPane</b> so we can reuse dialog but show
   * different messages using <b>showMessage</b> method.
   * 
   */
  protected JDialog               optionDialog                  =
      optionPane.createDialog(this,
          cstResources.getTitle("information"));

  /**
   * Caret listener that updates actions according to text component state.
   * 
   */
  private CaretListener           caretListener                 =
      new CaretListener() {

    /**
     * Updates clipboard actions when caret moves.
     */
    public void caretUpdate(CaretEvent e) {
      if (e.getSource() instanceof ColorPalette) {
        // Caret moves in a ColorPalette first flush pending edits, then enable cut, copy and
        // delete only when text is selected (dot differs from mark).
        flushEditing();
        cstResources.setActionsEnabled(new String [] {"copy", "cut", "delete"},
            e.getDot() != e.getMark());
        cstResources.setActionEnabled("selectall", false);
      }
    }
  };

  /**
   * Handles the import command.
   * 
   */
  abstract protected void importCst ();

  /**
   * Shows the about box.
   * 
   */
  abstract protected void showAbout (boolean forLaunch);
  
  /**
   * Open a file, specifying pathname or null to prompt for file name.
   * 
   * @param pathname
   */
  abstract protected void openFile (String pathname);

  /**
   * Save a file, specifying whether to always prompt for file name.
   * 
   * @param saveAs
   */
  abstract protected void saveFile (boolean saveAs);

  /**
   * Handles the upload command.
   * 
   */
  abstract protected void uploadCst ();

  /**
   * Handles the download command.
   * 
   */
  abstract protected void downloadCst ();

  /**
   * Handles the print command.
   * 
   */
  abstract protected void printCst ();

  /**
   * Copies the selection.
   * 
   */
  abstract protected void copySelection ();

  /**
   * Pastes into the selection.
   * 
   */
  abstract protected void pasteSelection ();

  /**
   * Stores pending user input.
   * 
   */
  abstract protected void flushEditing ();

  /**
   * Cuts the selection.
   * 
   */
  abstract protected void cutSelection ();

  /**
   * Default constructor
   */
  public PaaBase (String menuName, String toolName) {
    try {
      entryEditor = new EntryPanel();
      entryEditor.addCaretListener(caretListener);

      title = cstResources.getText("Title");
      initLayout(menuName, toolName);
      // Window events are enabled so processWindowEvent sees the close and activate events.
      enableEvents(AWTEvent.WINDOW_EVENT_MASK);
      refreshStatus (false);

      optionDialog.setTitle(cstResources.getTitle("information"));
      optionDialog.setModal(false);
    } catch (Exception ex) {
      // A failure during setup is only printed, and the frame is left partly built.
      ex.printStackTrace();
    }
  }

  protected void initLayout(String menuName, String toolName) throws Exception {
    setSize(new Dimension(600, 500));
    setTitle(title);
    Container content = getContentPane();
    content.setLayout(new BorderLayout());

    //
    // Initialize actions
    //
    String actionNames [] =
        { "new", "newcst", "open", "reopen", "close", "save", "saveas",
          "password", "print", "rename", "import", "quit", "cut", "copy",
          "paste", "delete", "delcst", "selectall", "find", "replace",
          "testcst", "upload", "download", "validateBundle", "options",
          "jcbUpUseLastSelected", "jcbDownUseLastSelected", "help", "about",
          "inputFocus", "outputFocus", "insertMode", "newEntry", "appendEntry",
          "insertEntry", "updateEntry", "addInfo", "definePatterns",
          "defineProtocols" };

    for (int i = 0; i < actionNames.length; i++) {
      AbstractAction action = new CommandAction(this, actionNames[i]);
      cstResources.register(action.getValue(Action.NAME), action);
    }

    //
    // Status panel.
    //
    spaceUsedBar.setToolTipText(cstResources.getToolTip("spaceUsed"));
    spaceUsedBar.setStringPainted(true);
    spaceUsedBar.setBorder(new SoftBevelBorder(SoftBevelBorder.LOWERED));

    entryCountLabel.setBorder(new SoftBevelBorder(SoftBevelBorder.LOWERED));
    errorLabel.setBorder(new SoftBevelBorder(SoftBevelBorder.LOWERED));
    warningLabel.setBorder(new SoftBevelBorder(SoftBevelBorder.LOWERED));
    insertModeLabel.setBorder(new SoftBevelBorder(SoftBevelBorder.LOWERED));
    insertModeLabel.setText(isInsertMode() ? cstResources.getLabel(
        "insert"): cstResources.getLabel("overwrite"));

    statusPanel.add(entryCountLabel, 
        new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0
            , GridBagConstraints.EAST, GridBagConstraints.BOTH
            , new Insets(1, 0, 0, 1), 5, 0));
    statusPanel.add(spaceUsedBar, 
        new GridBagConstraints(1, 0, 1, 1, 1.0, 1.0
            , GridBagConstraints.WEST, GridBagConstraints.BOTH
            , new Insets(1, 1, 0, 1), 5, 0));
    statusPanel.add(errorLabel, 
        new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0
            , GridBagConstraints.EAST, GridBagConstraints.BOTH
            , new Insets(1, 0, 0, 1), 5, 0));
    statusPanel.add(warningLabel, 
        new GridBagConstraints(3, 0, 1, 1, 0.0, 0.0
            , GridBagConstraints.EAST, GridBagConstraints.BOTH
            , new Insets(1, 0, 0, 1), 5, 0));
    statusPanel.add(insertModeLabel, 
        new GridBagConstraints(4, 0, 1, 1, 0.0, 0.0
            , GridBagConstraints.WEST, GridBagConstraints.VERTICAL
            , new Insets(1, 0, 0, 1), 5, 0));

    content.add(statusPanel, BorderLayout.SOUTH);

    //
    // Entry editor and its command buttons.
    //
    newButton.setAction(cstResources.getAction("newEntry"));
    newButton.setText(cstResources.getLabel("new"));
    appendButton.setAction(cstResources.getAction("appendEntry"));
    appendButton.setText(cstResources.getLabel("append"));
    insertButton.setAction(cstResources.getAction("insertEntry"));
    insertButton.setText(cstResources.getLabel("insert"));
    updateButton.setAction(cstResources.getAction("updateEntry"));
    updateButton.setText(cstResources.getLabel("update"));

    cstPanel.add(entryEditor, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0
        , GridBagConstraints.CENTER, GridBagConstraints.BOTH
        , new Insets(0, 5, 5, 5), 0, 0));

    JPanel buttonsPanel = new JPanel(new GridBagLayout());

    buttonsPanel.add(newButton,     new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0
        , GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
    buttonsPanel.add(appendButton,  new GridBagConstraints(1, 1, 1, 1, 0.0, 1.0
        , GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(3, 0, 0, 0), 0, 0));
    buttonsPanel.add(insertButton,  new GridBagConstraints(1, 2, 1, 1, 0.0, 1.0
        , GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 3, 0), 0, 0));
    buttonsPanel.add(updateButton,  new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0
        , GridBagConstraints.SOUTH, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));

    cstPanel.add(buttonsPanel,      new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0
        , GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));

    cstPanel.setBorder(new EtchedBorder());

    menuBar = cstResources.getMenuBar (menuName);

    toolBar =
        cstResources.getToolBar (toolName);

    setJMenuBar (menuBar);
    toolBar.setFloatable (false);
    JPanel northPanel = new JPanel (new GridBagLayout());
    northPanel.add(toolBar, 
        new GridBagConstraints(0, 0, 2, 1, 1.0, 1.0
            , GridBagConstraints.CENTER, GridBagConstraints.BOTH
            , new Insets(5, 0, 0, 0), 0, 0));
    northPanel.add(cstPanel,
        new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0
            , GridBagConstraints.CENTER, GridBagConstraints.BOTH
            , new Insets(0, 0, 0, 0), 0, 0));

    //
    // Buttons below the tabbed panes.
    //
    JButton ediEntBtn = 
        new JButton(cstResources.getTitle("editInfo"));
    ediEntBtn.addActionListener(cstResources.getAction("addInfo"));

    JButton extPatternsBtn =
        new JButton(cstResources.getLabel("definePatterns"));
    extPatternsBtn.addActionListener(cstResources.getAction("definePatterns"));

    JButton extProtocolsBtn =
        new JButton(cstResources.getLabel("defineProtocols"));
    extProtocolsBtn.addActionListener(cstResources.getAction("defineProtocols"));

    JPanel bottomPanel = new JPanel (new GridLayout (1, 0, 2, 2));
    bottomPanel.add (ediEntBtn);
    bottomPanel.add (extPatternsBtn);
    bottomPanel.add (extProtocolsBtn);

    tabHolder.add(singleTabs, BorderLayout.CENTER);
    centerPanel.add(bottomPanel, BorderLayout.SOUTH);
    centerPanel.add(tabHolder, BorderLayout.CENTER);
    // addCst needs tabHolder to hold singleTabs already, because refreshTabs checks component 0 to
    // pick the tab mode.
    addCst ();
    
    //
    // Register for changes in page and individual CST tab selections.
    //
    singleTabs.addChangeListener (this);
    pageTabs.addChangeListener (this);

    content.add (splitPane, BorderLayout.CENTER);
    content.add (northPanel, BorderLayout.NORTH);

    splitPane.setDividerSize (0);
    tree.setRootVisible (false);
    // The editor starts with a new empty entry, and the table listeners are registered before
    // that.
    editEntry (null);

    setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
  }

  /**
   * Add a <b>CstTable</b> instance showing a new <b>CstBundleTable</b> to the
   * collection.
   */
  protected void addCst () {
    insertCst (entries.size(), (CstBundleTable) null);
  }

  /**
   * Adds a new default CST.
   * 
   * @param index
   *          Requested position (the CST is appended)
   */
  private void addCstAt (int index) {
    insertCst (index, (CstBundleTable) null);
  }

  /**
   * Appends a table for the given model and refreshes the tabs.
   * 
   * @param index
   *          Requested position (the CST is appended)
   * @param cst
   *          The CstBundleTable to add. If null, an empty CST with the
   *          default name is created.
   */
  private void insertCst (int index, CstBundleTable cst) {
    if (cst == null) {
      cst = new CstBundleTable ("CST-" + (entries.size() + 1));
    }
    entries.add (new CstTable (this, cst));

    refreshTabs ();
  }

  /**
   * Detects notification of a selection change of one of the tab panes, or
   * of a bounded range model.
   * @see javax.swing.event.ChangeListener#stateChanged(javax.swing.event.ChangeEvent)
   */
  public void stateChanged (ChangeEvent e) {
    Object eventSource =
        e.getSource();

    if (eventSource instanceof JTabbedPane) {
      if (eventSource instanceof TabPane) {
        // A disabled placeholder tab can't be selected by the user, so the selected component is
        // expected to hold a table. A table with no rows is skipped by the overridden
        // setRowSelectionInterval.
        CstTable table = ((TableScrollPane) ((TabPane) eventSource).getSelectedComponent ()).getTable ();
        table.setRowSelectionInterval (0, 0);
        table.requestFocus ();
      }

      // Any tab change disables print until a row is selected again; valueChanged enables it from
      // the selection.
      cstResources.getAction("print").setEnabled (false);

      refreshStatus (modified);
    }
    else if (eventSource instanceof BoundedRangeModel) {
      Action act = cstResources.getAction("copy");
      if (act != null) {
        // Copy is enabled only when the range model's maximum is above 1.
        act.setEnabled (((BoundedRangeModel) eventSource).getMaximum() > 1);
      }
    }
  }

  /**
   * Turns the glasspane on or off along with its busy cursor.
   */
  public void setEnabled (boolean value) {
    // Disabling shows the glass pane, which takes the mouse input, and sets a wait cursor. It does
    // not call the JFrame method, so the frame itself stays enabled.
    getGlassPane ().setVisible (!value);
    getGlassPane ().setCursor (new Cursor (value ? Cursor.DEFAULT_CURSOR
        : Cursor.WAIT_CURSOR));
  }

  /**
   * Loads an entry into the editor panel, or a new empty entry if null.
   * 
   * @param sourceEntry
   */
  protected void editEntry (CstEntry sourceEntry) {

    if (sourceEntry == null) {
      entryEditor.setEntry (new CstEntry(), true);
    }
    else {
      entryEditor.setEntry (sourceEntry, false);
    }
  }

  /**
   * Confirm an entry is valid, showing an error message otherwise.
   * 
   * @return true if it complies.
   */
  private boolean validateEntry (CstEntry candidate) {
    // An entry is rejected when it has no inputs. Command 10 also needs flag 8, and the entry must
    // not reference any PAA object missing from the containers.
    if (candidate.getInputs ().size () <= 0) {
      JOptionPane.showMessageDialog (this, cstResources
          .getMessage ("missingInput"), cstResources
          .getTitle ("error"),
          JOptionPane.ERROR_MESSAGE);
      return false;
    } else if ((candidate.getCommand () == 10)
        && !candidate.containsFlag (8,
            false)) {
      JOptionPane.showMessageDialog (this,
          cstResources
          .getMessage ("missingProtocol"), cstResources
          .getTitle ("error"),
          JOptionPane.ERROR_MESSAGE);
      return false;
    } else if (candidate.hasUnmappedEntity ()) {
      JOptionPane.showMessageDialog (this,
          "Could not find one or more PAA objects used by this entry.",
          cstResources.getTitle ("error"),
          JOptionPane.ERROR_MESSAGE);
      return false;
    } else {
      return true;
    }
  }

  /**
   * Append a new entry at the end of the current table.
   * 
   * @param candidate
   *          The entry to append.
   */
  private void appendEntry (CstEntry candidate) {
    if (validateEntry (candidate)) {
      CstBundleTable model =
          getCurrentModel ();
      // Result codes follow handleAddResult: 1 means no workspace is left, 2 means a duplicate
      // that the user may accept, and 3 means the entry does not exist. Any other non-zero code is
      // unknown.
      int addResult = model.checkAppend (candidate);

      //
      // A non-zero result is reported; the entry is then added if the user
      // agrees.
      //
      if (addResult != 0) {
        if (handleAddResult (addResult, cstResources.getLabel ("append")) != JOptionPane.OK_OPTION) {
          return;
        }
      }
      model.add (candidate);
    }
  }

  /**
   * Insert a new entry at the current selected position.
   * 
   * @param candidate
   *          The entry to insert.
   */
  private void insertEntry (CstEntry candidate) {
    if (validateEntry (candidate)) {
      int entryIndex =
          getCurrentTable ().getSelectedRow ();
      CstBundleTable model =
          getCurrentModel ();

      // An insert position is required once the table has rows. On an empty table, -1 is passed
      // through to checkInsert.
      if ((model.getRowCount () != 0) && (entryIndex == -1)) {
        JOptionPane.showMessageDialog (this, cstResources
            .getMessage ("selectEntryFirst"),
            cstResources
            .getTitle ("information"), JOptionPane.INFORMATION_MESSAGE);
      } else {
        int addResult =
            model.checkInsert (candidate, entryIndex);
        if (addResult != 0) {
          if (handleAddResult (addResult, cstResources.getLabel ("insert")) != JOptionPane.OK_OPTION) {
            return;
          }
        }
        model.insert (candidate, entryIndex);
      }
    }
  }

  /**
   * Update the selected entry from another instance.
   * 
   * @param candidate
   *          The entry whose content is copied into the selected entry.
   */
  private void updateEntry (CstEntry candidate) {
    if (validateEntry (candidate)) {
      int entryIndex =
          getCurrentTable ().getSelectedRow ();
      // An empty table gives a selected row of -1, and entryAt is called with it.
      getCurrentModel ().entryAt (entryIndex).copyFrom (candidate);
      getCurrentModel ().fireTableRowsUpdated (entryIndex, entryIndex);
      refreshStatus (true);
    }
  }

  /**
   * Returns the space used by all CSTs.
   * 
   * @return the sum of the bytes used by each CST model.
   */
  public int totalRowCount () {

    Enumeration enumE =
        entries.elements ();
    int count = 0;

    while (enumE.hasMoreElements ()) {
      count += ((CstBundleTable) ((CstTable) enumE.nextElement ()).getModel ()).getUsedBytes ();
    }

    return count;
  }

  /**
   * Detects certain key combinations to provide some shortcuts.
   * 
   */
  public void processKeyEvent (KeyEvent e) {
    super.processKeyEvent (e);

    //
    // Don't bother processing events not related to frame (e.g. menu).
    //
    if (!(getFocusOwner () instanceof JMenuItem)) {
      int modifiers =
          e.getModifiers ();
      int keyCode = e.getKeyCode ();

      switch (e.getID ()) {
        case KeyEvent.KEY_PRESSED:
          // The INS key toggles the shared static mode and updates the label; it applies to every
          // instance.
          if (keyCode == KeyEvent.VK_INSERT) {
            insertMode =
                !insertMode;
            insertModeLabel.setText (isInsertMode() ? cstResources.getLabel("insert")
                : cstResources.getLabel("overwrite"));
          } else if ((modifiers & KeyEvent.ALT_MASK) != 0) {
            if (keyCode == KeyEvent.VK_I) {
              entryEditor.runShortcut ('I');
            } else if (keyCode == KeyEvent.VK_O) {
              entryEditor.runShortcut ('O');
            } else if (keyCode == KeyEvent.VK_S) {
              getCurrentTable ().requestFocus ();
            }
          }
          break;
        default:
          break;
      }
    }
  }

  /**
   * Decode what action to perform according to result of an entry addition.
   * This method shows a dialog for the result.
   * 
   * @param addResult
   *          Result code of the addition.
   * @param operation
   *          Localized operation name (append, insert) for message
   *          composition.
   * @return <b>JOptionPane.OK_OPTION</b> to go on with the addition;
   *         otherwise do not add.
   */
  private int handleAddResult (int addResult, String operation) {
    int answer =
        JOptionPane.OK_OPTION;
    switch (addResult) {
      case 1:
        JOptionPane.showMessageDialog (this, cstResources
            .getMessage ("outofworkspace"),
            cstResources
            .getTitle ("error"), JOptionPane.ERROR_MESSAGE);
        // Any value other than OK_OPTION cancels the addition. Codes 3 and unknown codes also
        // cancel it after the error dialog.
        answer = JOptionPane.OK_OPTION + 1;
        break;
      case 2:
        answer =
            JOptionPane
            .showConfirmDialog (this,
                cstResources.getMessage ("entryduplication1")
                + operation + " " + cstResources.getMessage ("entryduplication2"),
                cstResources
                .getTitle ("question"), JOptionPane.YES_NO_OPTION);
        break;
      case 3:
        JOptionPane.showMessageDialog (this, cstResources
            .getMessage ("entrydoesnotexist"),
            cstResources
            .getTitle ("error"), JOptionPane.ERROR_MESSAGE);
        answer = JOptionPane.OK_OPTION + 1;
        break;
      default:
        JOptionPane.showMessageDialog (this, cstResources
            .getMessage ("unknownerror"),
            cstResources
            .getTitle ("error"), JOptionPane.ERROR_MESSAGE);
        answer = JOptionPane.OK_OPTION + 1;
        break;
    }

    return answer;
  }

  /**
   * Exits the application unless the user cancels the discard prompt.
   */
  protected void exitApp () {
    if (confirmDiscard () != JOptionPane.CANCEL_OPTION) {
      System.exit (0);
    }
  }

  /**
   * Empty action handler.
   */
  public void actionPerformed (ActionEvent e) {
  }

  /**
   * Detects clicks on the closing X to run our own close operation
   * (<b>exitApp</b>), and flushes editing on activation.
   */
  protected void processWindowEvent (WindowEvent event) {
    super.processWindowEvent (event);
    
    // The window uses DO_NOTHING_ON_CLOSE, so the close button only exits through exitApp after
    // the discard prompt.
    if (event.getID() == WindowEvent.WINDOW_CLOSING) {
      exitApp ();
    }
    else if (event.getID () == WindowEvent.WINDOW_ACTIVATED) {
      flushEditing();
    }
  }

  /**
   * Prompts for a name and adds a new CST, then selects it.
   */
  private void newCst () {
    // The bundle is capped at 64 CSTs here. Loading a file and addCst do not check the limit.
    int index = entries.size();

    if (index < MAX_ENTRIES) {
      String name =
          promptCstName ("CST-" + (index + 1));

      if (name != null) {
        insertCst (index, new CstBundleTable (name));

        selectEntry (index);
        editEntry ((CstEntry) null);
      }
    } else {
      JOptionPane
          .showMessageDialog (this,
              cstResources.getMessage ("bundlefull"));
    }
  }

  /**
   * Prompt user for a name of a CST not used yet.
   * 
   * @param suggestedName
   *          Name presented as default.
   * @return String containing valid name entered by user, or <b>null</b> if
   *         cancelled.
   */
  private String promptCstName (String suggestedName) {
    boolean isValid =
        false;
    String name = null;

    while (!isValid) {
      boolean nameExists =
          false;

      name =
          (String) JOptionPane.showInputDialog (this, cstResources
              .getMessage ("inputcstname"), cstResources
              .getTitle ("question"),
              JOptionPane.QUESTION_MESSAGE, null, null, suggestedName);

      //
      // User cancelled; leave.
      //
      if (name == null) {
        isValid = true;
      } else {
        int length =
            name.length ();

        // Names are cut to 8 characters before trimming, so a padded name can end up shorter than
        // 8.
        if (length > 8) {
          name = name.substring (0, 8);
        }
        name = name.trim ();

        //
        // Compare against all existing CST names.
        //
        Enumeration enumE =
            entries.elements ();
        while (enumE.hasMoreElements ()) {
          // Names are compared exactly, after truncation and trimming. When a name is already
          // taken, it becomes the suggestion on the next prompt so the user can change it.
          if (name.equals (((CstBundleTable) ((CstTable) enumE.nextElement ()).getModel ()).getCstName ())) {
            JOptionPane
                .showMessageDialog (this, cstResources
                    .getMessage ("cstAlreadyExist"),
                    cstResources.getTitle ("information"),
                    JOptionPane.INFORMATION_MESSAGE);
            nameExists = true;
            suggestedName = name;
            break;
          }
        }

        //
        // Accept if name available.
        //
        if (!nameExists) {
          isValid = true;
        }
      }
    }

    return name;
  }

  /**
   * Initializes the GUI as a new Untitled bundle, unless the user cancels
   * the discard prompt.
   */
  protected void newBundle () {

    if (confirmDiscard() != JOptionPane.CANCEL_OPTION) {

      //
      // Reset bundle-related components and data model.
      //
      entries.removeAllElements ();
      password =
          "";
      fileName = DEFAULT_TITLE;

      clearContainers ();
      clearTree ();

      //
      // We must auto-create a CST to have model-related components in
      // a valid state.
      //
      addCst ();
      editEntry ((CstEntry) null);
      refreshStatus (false);
    }
  }

  /**
   * Empties all PAA entity containers.
   */
  protected void clearContainers () {

    for (int i = 0; i < containers.length; i++) {
      containers[i].removeAllElements ();
    }
  }

  /**
   * Renames the current CST after prompting for a valid name.
   */
  private void renameCst () {
    CstBundleTable model =
        getCurrentModel ();
    // The current name is offered and is itself found among the entries, so renaming to the same
    // name is refused as a duplicate.
    String name =
        promptCstName (model.getCstName ());

    if (name != null) {
      JTabbedPane tabs =
          isSingleTabMode() ? singleTabs
              : tabPanes[pageTabs.getSelectedIndex ()];
      int selectedIndex =
          tabs.getSelectedIndex ();
      tabs.setTitleAt (selectedIndex, name);
      model.setCstName (name);
      refreshStatus (true);
    }
  }

  /**
   * Build a vector holding all models.
   * 
   * @return Vector containing all models.
   */
  Vector getModels () {
    Enumeration enumE =
        entries.elements ();
    CstTable table;
    Vector models =
        new Vector();

    while (enumE.hasMoreElements ()) {
      table =
          (CstTable) enumE.nextElement ();
      models.addElement ((CstBundleTable) table.getModel ());
    }
    return models;
  }

  /**
   * Reads the CST models contained in the binary representation of a
   * bundle.
   * 
   * @param sourceData Binary bundle data.
   * @return Vector of the CST models read.
   */
  public static Vector readCstBundle (byte [] sourceData) {
    Vector cstTables = new Vector();

    try {
      DataInputStream dis =
          new DataInputStream( new ByteArrayInputStream(sourceData));

      //
      // The header is a table of 32-bit offsets; the first one is the
      // header size.
      //
      int limit = dis.readInt() / 4;
      // The first offset read is the header size in bytes, so the header holds size/4 slots; slot
      // 0 is filled from that size and slots 1..limit-1 are read from the stream. For example, a
      // first value of 32 gives 8 slots, and 7 more ints are read.
      int [] indexes = new int [limit];
      indexes[0] = limit * 4;
      for (int i = 1; i < limit ; i++) {
        indexes[i] = dis.readInt();
      }

      // A zero offset ends the list, so unused header slots must be written as zero. Each model is
      // read in sequence from the stream; the offsets are only counted, not used to seek.
      for (int i = 0; i < limit && indexes[i] != 0; i++) {
        cstTables.addElement( new CstBundleTable(dis) );
      }
      return cstTables;
    } catch (Exception ex) {
      // Any read failure is swallowed here and the models read so far are returned, so a truncated
      // bundle yields a partial list rather than an exception.
      System.out.println("PaaBase.getCstBundle(byte [] buf) - " + ex);
    }

    return cstTables;
  }

  /**
   * Replaces the CST tables with the given models, after checking their
   * versions.
   * 
   * @param bundles
   *          A vector containing the CST models.
   * @param skipLoad
   *          true to keep the current PAA entities and password.
   */
  protected void setCstData (Vector bundles, boolean skipLoad) {

    //
    // Flags controlling the flow:
    // warningSent (0x01): the version warning was shown once.
    // quitBit     (0x100): any value at or above it removes the model.
    // abortBit    (0x8000): stop, do not load anything.
    //
    int warningSent =
        0x01, quitBit = 0x0100, abortBit = 0x08000, decodeFlags = 0x0;

    try {
      Enumeration enumE =
          bundles.elements ();

      //
      // First pass: check the versions.
      //
      while (enumE.hasMoreElements () && ((decodeFlags & abortBit) == 0)) {
        // Removing the current element from the Vector while enumerating it can skip the next
        // element. This only happens on the path that returns right after the loop.
        CstBundleTable newModel = (CstBundleTable) enumE.nextElement ();

        // The version dialog is shown at most once per load. Later models newer than VERSION_MAJOR
        // are accepted without asking again.
        if ((decodeFlags & warningSent) == 0) {
          if (newModel.getVersionMajor () > VERSION_MAJOR) {
            int answer =
                JOptionPane.showConfirmDialog (this,
                    cstResources.getMessage ("versionConflict") 
                    + "Manager ver: " + VERSION_MAJOR 
                    + "." + 0
                    + " -- CST ver: " + newModel.getVersionMajor () 
                    + "." + newModel.getVersionMinor (),
                    cstResources.getTitle ("warning"),
                    JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE);
            decodeFlags |= warningSent;

            if (answer != JOptionPane.OK_OPTION) {
              decodeFlags |= abortBit;
            }
          }
        }

        // Once the abort bit (0x8000) is set, decodeFlags is at least 0x100, so the current model
        // is removed. The warning bit alone (0x01) stays below 0x100 and removes nothing.
        if (decodeFlags >= quitBit) {
          bundles.removeElement (newModel);
        }
      }

      // On abort, nothing is changed: the entries, password and containers all keep their old
      // state.
      if ((decodeFlags & abortBit) > 0) {
        return;
      }

      //
      // Now erase and build the tool's CST table array.
      //
      Enumeration enumD =
          bundles.elements ();
      CstBundleTable newModel;
      boolean firstOne =
          true;

      // The current tables are dropped only after the version check passes. If bundles is empty,
      // entries stays empty, and selectEntry(0) then clamps the index to -1.
      entries.removeAllElements ();

      while (enumD.hasMoreElements ()) {
        newModel =
            (CstBundleTable) enumD.nextElement ();
        entries.addElement (new CstTable (this, newModel));

        //
        // The first CST carries the password and the PAA entities.
        //
        if (firstOne == true) {
          // With skipLoad, the password and PAA entities already in memory are kept; only the
          // tables are replaced.
          if (!skipLoad) {
            ActionLog.init ();
            // ActionLog.init() is called before each decode or encode, here and in buildCstBundle.
            password = ActionLog.decode (newModel.encodedPassword);

            clearContainers ();
            Enumeration enumEntities =
                newModel.getEntities ().elements ();

            while (enumEntities.hasMoreElements ()) {
              PaaEntity entity = (PaaEntity) enumEntities.nextElement ();
              // Each entity goes into the container it names itself, so the containers are cleared
              // first to keep entities from an earlier bundle out.
              entity.getContainer ().addElement (entity);
            }
          }
          firstOne = false;
        }

        //
        // Clear the password of the other CSTs.
        //
        else {
          // Passwords on later CSTs are cleared so that only the first CST's password is ever kept
          // or written.
          newModel.encodedPassword = "";
        }
      }

      clearTree ();
      refreshTabs ();
      selectEntry (0);

    } catch (Exception ex) {
      // Failures are only logged. Tables may already be replaced when this happens while the tabs
      // are not yet refreshed.
      System.out.println ("PaaBase.setCstData(byte [] buf) - " + ex );
    }
  }

  /**
   * Shows the password dialog with this frame as parent.
   * 
   * @param title
   *          The header to use for the dialog
   * @param key
   *          The key passed to the dialog
   * @return true if valid, false if cancelled
   */
  public boolean promptText (String title, String key) {
    return PaaBase.showTextDialog (this, title, key);
  }

  /**
   * Shows a modal password dialog.
   * 
   * @param parent
   *          Parent frame of the dialog.
   * @param title
   *          Window title.
   * @param key
   *          The key passed to the dialog.
   * @return boolean Ok/Valid (if true) or cancelled (if false).
   */
  public static boolean showTextDialog (JFrame parent, String title, String key) {
    PasswordDialog passDialog =
        new PasswordDialog (parent, title, true);
    passDialog.setIdentity (key);
    passDialog.setVisible (true);
    // Returns the dialog's isValid result after the modal dialog closes.
    return passDialog.isValid ();
  }

  /**
   * Asks whether to save unsaved changes before they are discarded.
   * 
   * @return the user's answer; JOptionPane.CANCEL_OPTION means the caller
   *         should not go on. Returns YES_NO_CANCEL's "No" value (1) when
   *         nothing was modified.
   */
  protected int confirmDiscard () {
    int output =
        JOptionPane.NO_OPTION;
    if (modified) {
      output =
          JOptionPane.showConfirmDialog (this, cstResources
              .getMessage ("datachanged"),
              getTitle (),
              JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
      switch (output) {
        case JOptionPane.YES_OPTION:
          // A YES answer is returned as cancel when the bundle is still modified after the save.
          saveFile (false);
          if (modified) {
            output = JOptionPane.CANCEL_OPTION;
          }
          break;
        case JOptionPane.NO_OPTION:
          modified = false;
          break;
        // Cancel and a closed dialog both leave modified set. A closed dialog
        // (CLOSED_OPTION, -1) is returned as cancel.
        default:
          output = JOptionPane.CANCEL_OPTION;
          break;
      }
    }
    return output;
  }

  /**
   * Prompt where user can choose to save or discard modifications, or abort
   * current operation.
   * 
   * @param displayCancel
   *          Display cancel option.
   * @return true if the operation should not go on.
   */
  protected boolean confirmSaveChanges (boolean displayCancel) {
    boolean output =
        false;
    if (modified) {
      int messageType =
          displayCancel ? JOptionPane.YES_NO_CANCEL_OPTION
              : JOptionPane.YES_NO_OPTION;
      switch (JOptionPane
          .showConfirmDialog (this, cstResources
              .getMessage ("datachanged"),
              cstResources.getTitle ("question"),
              messageType, JOptionPane.QUESTION_MESSAGE)) {
        case JOptionPane.YES_OPTION:
          // YES saves with a prompt; if the bundle is still modified afterwards, for example
          // because the save was cancelled, the operation is stopped.
          saveFile (true);
          if (modified) {
            output =
                true;
          }
          break;
        case JOptionPane.NO_OPTION:
          modified =
              false;
          break;
        case JOptionPane.CANCEL_OPTION:
          output =
              true;
          break;
        default:
          break;
      }
    }
    return output;
  }

  /**
   * Builds the binary bundle: a header of 32-bit offsets followed by the
   * CST models. The first CST carries the encoded password, the file name
   * and the PAA entities.
   * 
   * @return the bundle bytes.
   * @throws IOException
   */
  protected byte [] buildCstBundle () throws IOException {
    int cstCount = entries.size ();
    // The header always has at least 8 slots of 4 bytes, so a bundle of 1 to 8 CSTs has a 32 byte
    // header and the unused slots stay zero. That zero is what ends the loop in readCstBundle.
    int headerSize = Math.max (cstCount, 8) * 4;
    byte [] header = new byte [headerSize];
    ByteArrayOutputStream bos = new ByteArrayOutputStream (cstCount * 8192);
    DataOutputStream dos = new DataOutputStream (bos);
    // maxResult starts at 4 above 8 CSTs and at 1 otherwise, then keeps the largest value returned
    // by write. It is not used after the loop.
    int maxResult = cstCount > 8 ? 4 : 1;

    for (int i = 0; i < cstCount; i++) {
      // Each offset is absolute from the start of the bundle: the header size plus the bytes
      // already written. With 3 CSTs, the first offset is 32.
      PpmUtils.writeInt (headerSize + dos.size (), i * 4, header);
      CstBundleTable model = (CstBundleTable) ((CstTable) entries.elementAt (i)).getModel ();

      // Only the first CST carries the encoded password, the file name and the PAA entity
      // containers; the others are written with an empty password and no containers. setCstData
      // relies on this layout when it loads.
      if (i == 0) {
        if (password.trim ().length () > 0) {
          ActionLog.init ();
          model.encodedPassword = ActionLog.encode (password);
        } else {
          model.encodedPassword = "";
        }
        model.fileName = fileName;
        maxResult = Math.max (model.write (dos, containers), maxResult);
      } else {
        model.encodedPassword = "";
        maxResult = Math.max (model.write (dos, null), maxResult);
      }
    }

    // The final array is the header followed by the stream body, so the offsets written above line
    // up with the body bytes.
    byte [] data = new byte [headerSize + dos.size ()];
    System.arraycopy (header, 0, data, 0, headerSize);
    System.arraycopy (bos.toByteArray (), 0, data, headerSize, data.length - headerSize);
    return data;
  }

  /**
   * Prompts for a new CST password.
   */
  private void changePassword () {
    PasswordDialog2 passDialog =
        new PasswordDialog2 (this, cstResources.getMessage ("setPassword"), "",
            "OptionPane.questionIcon");
    passDialog.setPassword (password.trim ());
    passDialog.setVisible (true);

    if (passDialog.isValid ()) {
      if (passDialog.getPassword (false).trim ().length () > 12) {
        JOptionPane.showMessageDialog (this, cstResources
            .getMessage ("passwordsLengthWarning"),
            cstResources.getTitle ("warning"), JOptionPane.WARNING_MESSAGE);
      }
      // The password is limited to 12 characters; the length warning is shown first when the
      // entered password is longer.
      password = passDialog.getTruncatedPassword (false, 12);
      modified = true;
    }
  }

  /**
   * Adds a set of CstEntry objects to the current table: inserted if a
   * column is selected, otherwise appended.
   * 
   * @param sourceEntries
   *          Vector - a list of objects; only CstEntry objects are added.
   */
  protected void addEntries (Vector sourceEntries) {

    // This local flag only chooses insert or append for this batch and hides the static INS-key
    // mode. It checks selected columns, not rows.
    boolean insertMode =
        (getCurrentTable ().getSelectedColumnCount () > 0);
    int entryCount =
        sourceEntries.size ();

    for (int i = 0; i < entryCount; i++) {
      Object obj =
          sourceEntries.elementAt (i);

      if (obj instanceof CstEntry) {
        if (insertMode == true) {
          insertEntry ((CstEntry) obj);
        } else {
          appendEntry ((CstEntry) obj);
        }
      }
    }
  }

  /**
   * Deletes the current CST after confirmation. A default CST is created
   * if none is left.
   */
  private void deleteCst () {
    int answer =
        JOptionPane.showConfirmDialog (this, cstResources
            .getMessage ("deleteCst")
            + " "
            + getCurrentModel ().getCstName ()
            + "?", cstResources.getTitle ("question"),
            JOptionPane.YES_NO_OPTION);

    // Only an explicit YES goes on to delete; NO or closing the dialog (-1) stops the deletion.
    if (answer != JOptionPane.YES_OPTION) {
      return;
    }

    CstTable currentTable =
        getCurrentTable ();
    int index =
        entries.indexOf (currentTable);

    if (index != -1) {
      entries.removeElement (currentTable);

      // At least one CST must always exist, so deleting the last one creates a fresh "CST-1".
      if (entries.size () == 0) {
        entries.add (new CstTable (this, new CstBundleTable ("CST-1")));
      }
      refreshTabs ();
    }
  }

  /**
   * Adds, removes or updates table pages to <b>pageTabs</b> accordingly.
   * Handles switching between the single <b>singleTabs</b> pane and the
   * <b>pageTabs</b> collection.
   */
  private void refreshTabs () {

    // This is the number of pages of 8 CSTs, rounded up. With 9 entries it is 2; with 1 to 8
    // entries it is 1; with 0 entries it is also 1, because (-1)/8 is 0.
    int tabLevels =
        1 + (entries.size () - 1) / ENTRIES_PER_TAB;
    JTabbedPane sourceTabs =
        null;

    // More than one page moves the display from singleTabs to pageTabs. The pane is inserted at
    // index 0 because isSingleTabMode tests component 0.
    if (tabLevels != 1) {
      if (isSingleTabMode()) {
        tabHolder.remove (singleTabs);
        tabHolder.add (pageTabs, BorderLayout.CENTER, 0);
      }

      //
      // Either extend pane tabs or reduce their collection.
      //
      int existingLevels =
          pageTabs.getTabCount ();
      int maxLevels =
          tabPanes.length;
      for (int i = 0; i < maxLevels; i++) {

        if (i < tabLevels) {

          //
          // Create tab pane if it doesn't exist.
          //
          if (tabPanes[i] == null) {
            tabPanes[i] = new TabPane (this, i);
            tabPanes[i].addChangeListener (this);
          }
          updateTabPage (tabPanes[i]);

          //
          // Either update an existing page tab, or add a new one.
          //
          if (i < existingLevels) {
            pageTabs.setTitleAt (i, tabPanes[i].getName ());
          } else {
            pageTabs.addTab (tabPanes[i].getName (),
                cstResources.getIcon ("paa"),
                tabPanes[i]);
          }
        }

        //
        // Remove extra page.
        //
        else {
          if (tabPanes[i] != null) {
            tabPanes[i].removeChangeListener (this);
            tabPanes[i] = null;
          }
          if (i < existingLevels) {
            // The removal always uses index tabLevels. Each removal shifts the later tabs down, so
            // removing that index repeatedly strips every page past the last one needed.
            pageTabs.removeTabAt (tabLevels);
          }
        }
        // After the loop, sourceTabs is the last page, which receives the placeholder tab.
        sourceTabs =
            tabPanes[tabLevels - 1];
      }
      // This makes sure a page is selected, since getCurrentTable and refreshStatus index tabPanes
      // by the page selection.
      if (pageTabs.getSelectedIndex() == -1) {
        pageTabs.setSelectedIndex (0);
      }
    }

    //
    // Back to single, remove all pages and release their listeners.
    //
    else {
      // Going back to a single page removes the listeners of the page panes and drops them, so
      // that fresh panes are created if the bundle grows again.
      if (!isSingleTabMode()) {
        pageTabs.removeAll ();
        tabHolder.remove (pageTabs);
        tabHolder.add (singleTabs, BorderLayout.CENTER, 0);
        for (int j = 0; j < tabPanes.length; j++) {
          if (tabPanes[j] != null) {
            tabPanes[j].removeChangeListener (this);
            tabPanes[j] = null;
          }
        }
      }
      updateTabPage (singleTabs);
      sourceTabs =
          singleTabs;
    }

    //
    // Add a disabled placeholder tab as last.
    //
    sourceTabs.addTab ("Untitled", new TableScrollPane (this, null));
    sourceTabs.setEnabledAt (sourceTabs.getTabCount () - 1, false);
  }

  /**
   * Fills a tab pane with the CST tables of its page.
   */
  private void updateTabPage (TabPane targetPane) {
    int entryCount =
        entries.size ();
    int entryIndex =
        targetPane.index * ENTRIES_PER_TAB;
    int currentTabs =
        targetPane.getTabCount ();

    //
    // Adjust tab page range numbering.
    //
    targetPane.setName ((entryIndex + 1) + ".."
        + Math.min ((entryIndex + ENTRIES_PER_TAB), entryCount));

    int maxIndex =
        ENTRIES_PER_TAB;
    
    // This loop runs 9 times (0..8), one past ENTRIES_PER_TAB, so that a leftover ninth tab, such
    // as the placeholder, is also visited for removal.
    for (int i = 0; i <= maxIndex; i++) {
      int tempIndex =
          i + entryIndex;

      if ((tempIndex < entryCount) && (i < ENTRIES_PER_TAB)) {
        CstTable table =
            (CstTable) entries.elementAt (tempIndex);
        CstBundleTable model =
            (CstBundleTable) table.getModel ();

        //
        // Reuse an existing tab, changing it only if it shows another table.
        //
        if (i < currentTabs) {
          TableScrollPane scrollPane =
              (TableScrollPane) targetPane.getComponent (i);

          // An existing tab is only changed when it shows a different table. A renamed or edited
          // CST in the same slot keeps its old title and icon here; refreshStatus updates the
          // selected tab instead.
          if ((scrollPane.getTable () != table)
              || (scrollPane.getViewport ().getView () != table)) {
            scrollPane.setViewportView (table);
            targetPane.setIconAt (i, table.getStatusIcon ());
            targetPane.setTitleAt (i, model.getDisplayName ());
            targetPane.setEnabledAt (i, true);
          }
        }
        
        //
        // Add tab for a table not shown yet.
        //
        else {
          targetPane.addTab (model.getDisplayName (), table.getStatusIcon (),
              new TableScrollPane (this, table));
        }
      }

      //
      // .. or extra tab not used: remove it.
      //
      else {
        if (i < currentTabs) {
          // Extra tabs are removed from the end, one per unused slot that still has a tab.
          targetPane.removeTabAt (targetPane.getTabCount () - 1);
        }
      }
    }
  }

  /**
   * Shows the test dialog, creating it the first time.
   * 
   */
  private void testCst () {

    if (testDialog == null) {
      testDialog =
          new TestDialog (this, cstResources.getLabel ("testcst") + " - "
              + getCurrentModel ().getCstName ());
      // The dialog is created once, and its title is kept in step with the current CST by
      // refreshStatus.
      testDialog.setVisible (true);
    } else {
      testDialog.setVisible (true);
    }
  }

  /**
   * Validates all CSTs and shows the errors and warnings found in a tree
   * below the tables. Also reports CSTs sharing the same name.
   *
   * @param verbose true to show a message when nothing was found.
   * @return boolean <b>true</b> if errors were found.
   */
  protected boolean validateBundle (boolean verbose) {

    clearTree ();

    Vector names =
        new Vector();
    Vector sourceModels =
        getModels();
    int entryCount =
        entries.size();
    for (int i = 0; i < entryCount; i++) {
      CstBundleTable model =
          (CstBundleTable) sourceModels.elementAt (i);

      //
      // <b>nodeIsDirty</b> is set if the model added messages to its node,
      // <b>tableIsDirty</b> if the model has warnings.
      //
      DefaultMutableTreeNode table =
          new DefaultMutableTreeNode (model);
      // Each CST node is built before it is known whether it belongs in the tree; it is added only
      // if it has messages or warnings.
      boolean nodeIsDirty =
          model.addNodes (table, sourceModels);
      boolean tableIsDirty =
          model.getWarningTotal() > 0;
      String name =
          model.getCstName();

      //
      // Check the name is unique (if not already reported).
      //
      if (names.indexOf (name) == -1) {
        String message =
            " - [" + (i + 1);
        boolean duplicateFound =
            false;
        for (int j = i + 1; j < entryCount; j++) {
          if (name.equals (((CstBundleTable) sourceModels.elementAt (j)).getCstName ())) {
            names.add (name);
            duplicateFound = true;
            message += "," + (j + 1);
          }
        }

        //
        // If a duplicate was found, add a child node with the error
        // message listing the positions.
        //
        if (duplicateFound) {
          message += "]";
          message =
              cstResources.getMessage ("duplicateNames1") + "; "
                  + cstResources.getMessage ("duplicateNames2")
                  + message;
          MessageNode msgNode =
              new MessageNode (null, message,
                  -1,
                  true);
          table.add (new DefaultMutableTreeNode (msgNode, false));
          errorCount++;
          nodeIsDirty = true;
        }
      }

      //
      // Add node to tree if an error/warning was found.
      //
      if (nodeIsDirty || tableIsDirty) {
        rootNode.add (table);
        // Counters are added to the totals only for CSTs shown in the tree. clearTree reset them
        // at the start of validation.
        errorCount +=
            model.getErrorTotal();
        warningCount +=
            model.getWarningTotal();
      }
    }

    ((DefaultTreeModel) tree.getModel ()).setRoot (rootNode);

    // The tree pane is shown only when something was found. With no results it stays hidden,
    // because clearTree removed it.
    if ((errorCount > 0) || (warningCount > 0)) {
      tree.refreshExpanded ();
      splitPane.setRightComponent (treeScroll);
      splitPane.setDividerSize (4);
      splitPane.setDividerLocation (0.7);

      warningLabel.setText (" " + cstResources.getLabel ("warningCount") + ": "
          + warningCount);
      errorLabel.setText (" " + cstResources.getLabel ("errorCount") + ": "
          + errorCount);
    } else if (verbose) {
      JOptionPane
      .showMessageDialog (this, cstResources
          .getMessage ("noErrorOrWarningFound"),
          cstResources
          .getTitle ("information"), JOptionPane.INFORMATION_MESSAGE);
    }

    refreshStatus (modified);
    return (errorCount > 0);
  }

  /**
   * Hides the validation tree, clears its nodes and the counters.
   */
  protected void clearTree () {

    if (tree != null) {
      splitPane.setDividerSize (0);
      splitPane.setRightComponent (null);
      errorCount = 0;
      warningCount = 0;
      ((DefaultMutableTreeNode) ((DefaultTreeModel) (tree.getModel ())).getRoot ()).removeAllChildren ();
    }
  }

  /**
   * Lets the user edit the information of the current CST.
   */
  private void addInfo () {
    refreshStatus (getCurrentModel ().addInfo (this));
  }

  /**
   * Shows the pattern editor and refreshes the entries if it was accepted.
   * 
   */
  private void definePatterns () {
    PatternEditorPanel extEditDlg = new PatternEditorPanel (this);
    extEditDlg.show ();

    if (extEditDlg.isValid ()) {
      refreshEntries ();
    }
  }

  /**
   * Rechecks the PAA objects used by all entries and refreshes all tables.
   * @see CstBundleTable#fireTableDataChanged()
   */
  private void refreshEntries() {

    Enumeration enumE = getModels().elements();

    while (enumE.hasMoreElements()) {
      CstBundleTable bodyModel = (CstBundleTable) enumE.nextElement();

      Enumeration enumD = bodyModel.getEntryList().elements();
      while (enumD.hasMoreElements()) {
        CstEntry candidate = ((CstEntry) enumD.nextElement());
        // The return value is ignored; the call is made for its effect on the entry's mapping
        // state before the table is redrawn.
        candidate.hasUnmappedEntity();
      }
      bodyModel.fireTableDataChanged();
    }
  }

  /**
   * Shows the protocol dialog and replaces the status protocols if it was
   * accepted.
   * 
   */
  private void defineProtocols () {
    ProtocolDialog extEditDlg = 
        new ProtocolDialog (this);
    extEditDlg.setProtocols(containers[TYPE_STATUS_PROTOCOL]);
    extEditDlg.setModal(true);
    extEditDlg.show();

    if (extEditDlg.isValid ()) {

      //
      // Wipe out current protocols and re-add all from dialog.
      //
      containers[TYPE_STATUS_PROTOCOL].removeAllElements();
      // The protocol container is cleared and refilled in place, so code holding this Vector sees
      // the new contents.
      containers[TYPE_STATUS_PROTOCOL].addAll (extEditDlg.getProtocols ());
      refreshEntries ();
    }
  }

  /**
   * Retrieves the <b>CstBundleTable</b> at an index.
   * 
   * @param entryIndex
   *          Index in collection.
   * @return CstBundleTable model or null if out of range.
   */
  private CstBundleTable getModelAt (int entryIndex) {
    CstBundleTable entryModel = null;

    if ((entryIndex >= 0) && (entryIndex < entries.size())) {
      entryModel = (CstBundleTable) ((CstTable) entries.elementAt (entryIndex)).getModel ();
    }
    return entryModel;
  }

  /**
   * Selects the tab of the CST at an index.
   * 
   * @param index
   *          Index of the CST, clamped to the valid range.
   */
  public void selectEntry (int index) {
    int entryCount = entries.size();

    // The index is clamped into 0..size-1, so -5 selects the first CST and 100 selects the last
    // one.
    int entryIndex = index < 0 ? 0 
        : (index >= entryCount ? (entryCount - 1) : index);

    if (!isSingleTabMode()) {

      //
      // Select the page, then the tab within the page.
      //
      int pageLevel = entryIndex / ENTRIES_PER_TAB;
      // The page is selected first, because the tab index within a page is relative: entry 10 is
      // page 1, tab 2.
      pageTabs.setSelectedIndex (pageLevel);
      tabPanes[pageLevel].setSelectedIndex (entryIndex % ENTRIES_PER_TAB);
    } else {
      singleTabs.setSelectedIndex (entryIndex);
    }
  }

  /**
   * Selects the CST with the given name.
   * 
   * @param name Name of a CST table.
   * @return true if table was found.
   */
  private boolean selectByName (String name) {

    CstTable candidate =
        null;
    boolean output =
        false;
    Enumeration enumE =
        entries.elements ();

    while (enumE.hasMoreElements () && !output) {
      candidate =
          (CstTable) enumE.nextElement ();
      if (name.equals (((CstBundleTable) candidate.getModel()).getCstName())) {
        selectEntry (entries.indexOf (candidate));
        output = true;
      }
    }
    return output;
  }

  /**
   * Returns whether the single tab pane is shown.
   * 
   * @return boolean <b>true</b> if only one page is used
   */
  private boolean isSingleTabMode () {
    return (tabHolder.getComponent (0) == singleTabs);
  }

  /**
   * Returns the index of the selected CST.
   * 
   * @return index of the selected CST in the collection.
   */
  public int getSelectedEntryIndex () {
    int selectedPageIndex =
        pageTabs.getSelectedIndex ();
    // In paged mode the global index is page*8 plus the tab within the page, which is the inverse
    // of selectEntry.
    return isSingleTabMode() ? singleTabs.getSelectedIndex ()
        : selectedPageIndex * ENTRIES_PER_TAB
        + tabPanes[selectedPageIndex].getSelectedIndex ();
  }

  /**
   * Sets the modified flag and updates the title, the space used, the
   * counters, the status text and the title of the current tab.
   * 
   * @param status New value of the modified flag.
   */
  protected void refreshStatus (boolean status) {

    modified = status;

    CstBundleTable model = getCurrentModel();
    // This reads the current model on every refresh, so at least one CST must always exist.
    // newBundle and deleteCst keep that true.
    usedBytes = model.getUsedBytes();

    //
    // Set the window title to the new filename.
    //
    setTitle (title + " - " + fileName);

    if (testDialog != null) {
      testDialog.setTitle (cstResources.getLabel ("testcst") + " - "
          + model.getCstName ());
    }

    //
    // Percentage of the 8192 bytes used.
    //
    spaceUsedBar.setValue (usedBytes * 100 / 8192);

    errorLabel.setText (" " + cstResources.getLabel ("errorCount") + ": "
        + getErrorCount ());
    warningLabel.setText (" " + cstResources.getLabel ("warningCount") + ": "
        + getWarningCount ());

    entryCountLabel.setText (model.getStatusText ());
    
    int tabIndex = pageTabs.getSelectedIndex ();
    JTabbedPane tabToRefresh =
        isSingleTabMode() ? singleTabs
            : tabPanes[(tabIndex == -1 ? 0 : tabIndex)];

    tabToRefresh.setTitleAt (tabToRefresh.getSelectedIndex (),
        model.getDisplayName ());
  }

  /**
   * Returns the number of errors found by the last validation.
   * 
   * @return int the error count.
   */
  private int getErrorCount () {
    return (errorCount);
  }

  /**
   * Returns the number of warnings found by the last validation.
   * 
   * @return int the warning count.
   */
  public int getWarningCount () {
    return warningCount;
  }

  /**
   * Returns whether insert mode is active; toggled by the INS key.
   * 
   * @return boolean <b>true</b> for insert, <b>false</b> for overwrite.
   */
  public static boolean isInsertMode () {
    return insertMode;
  }

  /**
   * Returns the PAA entity of the given type and id, if it exists.
   * 
   * @param targetId
   *          the id of the entity.
   * @param type
   *          One of the TYPE_ constants.
   * @return PaaEntity - the matching entity, or <b>null</b> if there is no
   *         match.
   */
  public static PaaEntity findEntry (int targetId, int type) {
    Vector container = getContainer (type);
    return (container == null ? null : findEntryIn (targetId, container));
  }

  /**
   * Returns whether a PAA entity exists for a specified <b>id</b> and
   * <b>type</b>.
   * 
   * @param targetId
   *          Id of the entity to check.
   * @param type
   *          One of the TYPE_ constants.
   * @return <b>true</b> if entity exists.
   */
  public static boolean containsEntry (int targetId, int type) {
    Vector container = getContainer (type);
    return (container == null ? false : null != findEntryIn (targetId,
        container));
  }

  /**
   * Returns the PAA entity with the matching ID in the given container.
   * 
   * @param targetId
   *          the id of the entity.
   * @param container
   *          The container to search.
   * @return PaaEntity - One object in the list with this id, otherwise
   *         <b>null</b>.
   */
  public static PaaEntity findEntryIn (int targetId, Vector container) {

    if (container == null) {
      return null;
    }
    for (Enumeration enumE = container.elements(); enumE.hasMoreElements ();) {
      Object obj = enumE.nextElement();

      if (obj instanceof PaaEntity) {
        if (((PaaEntity) obj).getId () == targetId) {
          return (PaaEntity) obj;
        }
      }
    }
    return null;
  }

  /**
   * Returns the PAA container of the selected type (or <b>null</b>).
   * 
   * @param type
   *          One of the TYPE_ constants.
   * @return Vector Specific container included in <b>containers</b>.
   */
  public static Vector getContainer (int type) {
    // Only types 0..4 index the containers array; any other type returns null instead of throwing.
    if ((type < 0) || (type > 4)) {
      return null;
    }
    return containers[type];
  }

  /**
   * Returns the model of the current table.
   * 
   * @return CstBundleTable model of the selected CST.
   */
  public CstBundleTable getCurrentModel () {
    return (CstBundleTable) getCurrentTable ().getModel ();
  }

  /**
   * Returns the selected CstTable.
   * 
   * @return <B>CstTable</b> shown in the selected tab.
   */
  protected CstTable getCurrentTable () {

    if (isSingleTabMode()) {
      return ((TableScrollPane) singleTabs.getSelectedComponent ()).getTable ();
    } else {
      int index = pageTabs.getSelectedIndex ();
      // If no page is selected (-1), this falls back to page 0 so the lookup does not index
      // tabPanes with -1.
      return ((TableScrollPane) tabPanes[Math.max (0, index)].getSelectedComponent ()).getTable ();
    }
  }

  /**
   * Utility for enabling Cut, Copy, Delete command items.
   * 
   * @param enable
   *          <b>true</b> to set the clipboard group enabled.
   */
  private void setClipboardEnabled (boolean enable) {
    cstResources.getAction("cut").setEnabled (enable);
    cstResources.getAction("copy").setEnabled (enable);
    cstResources.getAction("delete").setEnabled (enable);
  }

  /**
   * Show a single message from the resources.
   *
   * @param key The key to use when retrieving the message.
   */
  protected void showMessage(String key) {
    optionPane.setMessage(cstResources.getMessage(key));
    optionDialog.pack();
    // The dialog is packed again for each message so its size follows the new text, then centred
    // on this frame. It is non-modal, set up in the constructor.
    WindowCentering.centerOn(PaaBase.this
        , optionDialog);
  }

  /**
   * Show the option pane with a set of options and a message.
   *
   * @param options The options array.
   * @param key The key to use when retrieving the message.
   */
  protected void showOptions(Object [] options, String key) {
    optionPane.setOptions(options);
    showMessage(key);
  }

  /**
   * Show the option pane with options given as a list of label keys.
   *
   * @param keySet The label keys of the options, separated by spaces,
   * semicolons or commas.
   * @param key The key to use when retrieving the message.
   */
  protected void showMessageKeys(String keySet, String key) {

    StringTokenizer st = new StringTokenizer(keySet, " ;,");
    // The array is sized from the token count before the tokens are read, so runs of separators
    // create no empty labels.
    String [] messages = new String[(st.countTokens())];

    int index = 0;
    while (st.hasMoreTokens()) {
      messages[index++] = cstResources.getLabel(st.nextToken());
    }

    showOptions(messages, key);
  }

  /**
   * Get frame for modal dialogs.
   *
   * @return JFrame this frame.
   */
  protected JFrame getFrame () {
    return this;
  }

  /**
   * Tree showing the validation messages of the CSTs.
   * 
   */
  static class EntryTree extends JTree {

    /*
     * Root node of the tree.
     */
    DefaultMutableTreeNode root;

    /* Reference to client GUI class. */
    private final PaaBase owner;

    /**
     * Class constructor.
     * 
     */
    public EntryTree (PaaBase owner, DefaultMutableTreeNode toop) {
      super (toop);
      this.owner = owner;
      // The field is set to the root passed in, which is the frame's rootNode, so refreshExpanded
      // walks the same nodes that validateBundle fills.
      root = null;
      root = toop;
      putClientProperty ("JTree.lineStyle", "Angled");
      setCellRenderer (new ErrorTreeRenderer (this));
    }

    /**
     * Expands all nodes of the tree.
     */
    public void refreshExpanded () {
      expandAll (root);
    }

    /**
     * Expands the node and all its descendants having children.
     * 
     * @param parent
     */
    private void expandAll (DefaultMutableTreeNode parent) {

      Enumeration enumE = parent.children ();
      DefaultMutableTreeNode treeNode;

      while (enumE.hasMoreElements ()) {
        treeNode =
        (DefaultMutableTreeNode) enumE.nextElement ();
        // Children are expanded before their parent, and leaves are skipped, so every branch that
        // has messages is opened.
        if (treeNode.getChildCount () > 0) {
          expandAll (treeNode);
        }
      }
      expandPath (new TreePath (parent.getPath ()));
    }

    /**
     * Renderer showing error and warning icons for message nodes and the
     * CST name for table nodes.
     * 
     */
    static class ErrorTreeRenderer 
    extends DefaultTreeCellRenderer implements TreeCellRenderer {

      /**
       * Icons for CST, error and warning nodes.
       */
      Icon paaIcon, errorIcon, warningIcon;

      /**
       * Tree using this renderer.
       */
      private final EntryTree owner;

      /**
       * Constructor for the renderer.
       * 
       * @param parentTree
       */
      ErrorTreeRenderer (EntryTree parentTree) {
        owner = parentTree;
        paaIcon = cstResources.getIcon ("paa");
        errorIcon =
            cstResources.getIcon ("error");
        warningIcon =
            cstResources.getIcon ("warning");
      }

      /**
       * Sets icon and text according to the node type.
       * 
       */
      public Component getTreeCellRendererComponent (JTree tree, Object value,
          boolean isSelected, boolean isExpanded,
          boolean leaf, int row, boolean focus) {
        // The default renderer sets colours and selection first; only the icon and text are
        // replaced for message and CST nodes.
        super.getTreeCellRendererComponent (tree, value, isSelected, isExpanded,
            leaf, row, focus);

        if (value instanceof DefaultMutableTreeNode) {
          DefaultMutableTreeNode node = (DefaultMutableTreeNode) value;
          Object nodeHandle = node.getUserObject ();

          if (nodeHandle instanceof MessageNode) {
            MessageNode msgNode = (MessageNode) nodeHandle;
            setIcon (msgNode.error ? errorIcon : warningIcon);
            setText (msgNode.message);
          }

          else if (nodeHandle instanceof CstBundleTable) {
            setIcon (paaIcon);
            setText (((CstBundleTable) nodeHandle).getCstName ());
          }
        }
        return this;
      }
    };
  }

  /**
   * Action class dispatching the commands by their name.
   * 
   */
  static class CommandAction 
  extends AbstractAction {

    /** Reference to client GUI class. */
    private final PaaBase owner;

    /**
     * Class constructor.
     * 
     * @param owner
     * @param actionName
     */
    public CommandAction (PaaBase owner, String actionName) {
      super (actionName);
      this.owner = owner;
    }

    /**
     * Performs the command named by this action.
     * 
     * @see javax.swing.AbstractAction#actionPerformed(java.awt.event.ActionEvent)
     */
    public void actionPerformed (ActionEvent e) {

      Object source = e.getSource ();
      String command = getValue (Action.NAME).toString ();

      if (command.equals ("new")) {
        owner.newBundle ();
      } else if (command.equals ("newcst")) {
        owner.newCst ();
      } else if (command.equals ("open")) {
        owner.openFile (null);
      } else if (command.equals ("reopen")) {
        // reopen must come from a menu item whose text is the path to open; any other source
        // throws a ClassCastException.
        AbstractButton menuItem = (JMenuItem) source;
        owner.openFile (menuItem.getText ());
      } else if (command.equals ("close")) {
        owner.newBundle();
      } else if (command.equals ("save")) {
        owner.saveFile (false);
      } else if (command.equals ("saveas")) {
        owner.saveFile (true);
      } else if (command.equals ("password")) {
        owner.changePassword ();
      } else if (command.equals ("print")) {
        owner.printCst ();
      } else if (command.equals ("rename")) {
        owner.renameCst ();
      } else if (command.equals ("import")) {
        owner.importCst ();
      }
      else if (command.equals ("cut")) {
        owner.cutSelection ();
      } else if (command.equals ("copy")) {
        owner.copySelection ();
      } else if (command.equals ("paste")) {
        owner.pasteSelection ();
      } else if (command.equals ("delete")) {
        owner.getCurrentModel ().removeRows (owner.getCurrentTable ().getSelectedRows ());
      } else if (command.equals ("selectall")) {
        owner.getCurrentTable ().selectAll ();
      }
      else if (command.equals ("delcst")) {
        owner.deleteCst ();
      } else if (command.equals ("newEntry")) {
        owner.editEntry ((CstEntry) null);
      } else if (command.equals ("appendEntry")) {
        owner.appendEntry (owner.entryEditor.getEditedEntry ());
      } else if (command.equals ("insertEntry")) {
        owner.insertEntry (owner.entryEditor.getEditedEntry ());
      } else if (command.equals ("updateEntry")) {
        owner.updateEntry (owner.entryEditor.getEditedEntry ());
      } else if (command.equals ("testcst")) {
        owner.testCst ();
      } else if (command.equals ("upload")) {
        owner.uploadCst ();
      } else if (command.equals ("download")) {
        owner.downloadCst ();
      } else if (command.equals ("validateBundle")) {
        owner.validateBundle (true);
      } else if (command.equals ("addInfo")) {
        owner.addInfo ();
      } else if (command.equals ("definePatterns")) {
        owner.definePatterns ();
      } else if (command.equals ("defineProtocols")) {
        owner.defineProtocols ();
      }
      else if (command.equals ("about")) {
        owner.showAbout (false);
      } else if (command.equals ("quit")) {
        owner.exitApp ();
      }
    }
  }

  /**
   * Table showing a {@link CstBundleTable CstBundleTable} model.
   */
  static class CstTable 
  extends JTable {

    /** Reference to client GUI class. */
    private final PaaBase owner;

    /** Selected table entry, or <b>null</b> for none. */
    private CstEntry      selectedEntry = null;

    /** Icon showing whether the model has errors or warnings. */
    ImageIcon statusIcon  =
        cstResources.getIcon ("check");

    /**
     * Constructor using the owner frame and the table model.
     */
    public CstTable (PaaBase owner, CstBundleTable model) {
      super (model);
      this.owner = owner;
      // Columns are not rebuilt from model changes. The "on" column is looked up by its localized
      // header, so the model must use that same label.
      setAutoCreateColumnsFromModel (false);

      setDefaultRenderer (new CstEntry ().getClass (), new PatternCellRenderer ());

      //
      // Cell spacing and row height.
      //
      setIntercellSpacing (new Dimension (2, 2));
      setRowHeight (20);

      //
      // Fixed width of the "on" column.
      //
      TableColumn tc =
          getColumn (cstResources.getLabel ("on"));
      tc.setMaxWidth (20);
      tc.setMinWidth (20);

      getTableHeader ().setReorderingAllowed (false);
      setBackground (Color.white);

      //
      // Register with the tooltip manager so row tooltips are shown.
      //
      ToolTipManager.sharedInstance ().registerComponent (this);
    }

    /**
     * Lets focus traversal keys go to the focus manager.
     * 
     */
    public boolean isManagingFocus () {
      return false;
    }

    /**
     * Selects an inserted row, and on insert or delete updates the status
     * icon of the tab and marks the bundle modified.
     * 
     * @see javax.swing.JTable#tableChanged(javax.swing.event.TableModelEvent)
     */
    public void tableChanged (TableModelEvent event) {
      super.tableChanged (event);

      switch (event.getType ()) {
      // INSERT selects the new row and then falls through into DELETE on purpose, so both kinds of
      // change refresh the icon and mark the bundle modified.
      case TableModelEvent.INSERT:
        int row = event.getLastRow ();
        setRowSelectionInterval (row, row);

      case TableModelEvent.DELETE:

        // The icon is reset to "check" before the scan so that a table whose problems are gone
        // shows clean again.
        statusIcon = cstResources.getIcon ("check");
        updateStatusIcon ();
        JTabbedPane tabs = owner.isSingleTabMode() ?
            owner.singleTabs : owner.tabPanes[owner.pageTabs.getSelectedIndex()];
        tabs.setIconAt (tabs.getSelectedIndex (),
            statusIcon);

        owner.refreshStatus (true);
        break;

      default:
        break;
      }
    }

    /**
     * Sets the status icon to error or warning if an entry has one.
     * 
     */
    private void updateStatusIcon () {

      Vector entries =
          ((CstBundleTable) getModel ()).getEntryList ();
      int entryCount =
          entries.size ();

      for (int i = 0; i < entryCount; i++) {
        CstEntry entry =
            (CstEntry) entries.elementAt (i);

        // An error wins over warnings and stops the scan. A warning is only kept if no later entry
        // has an error.
        if (entry.isError ()) {
          statusIcon = cstResources.getIcon ("error");
          break;
        } else if (entry.isWarning ()) {
          statusIcon = cstResources.getIcon ("warning");
        }
      }
    }

    /**
     * Returns icon shown to reflect status of the table.
     * 
     * @return Icon status icon
     */
    public Icon getStatusIcon () {
      return statusIcon;
    }

    /**
     * Selects a range of rows, if any, and scrolls to it.
     * 
     * @param index0
     *          Starting row.
     * @param index1
     *          Ending row.
     */
    public void setRowSelectionInterval (int index0, int index1) {
      if (getRowCount () > 0) {
        // An empty table has no row 0, so the selection and scroll are skipped instead of
        // throwing.
        super.setRowSelectionInterval (index0, index1);
        scrollRectToVisible (getCellRect (index1, 0, false));
      }
    }

    /**
     * Updates row-related commands when the selection changes.
     * 
     * @param event
     *          A valueChanged event.
     */
    public void valueChanged (ListSelectionEvent event) {
      super.valueChanged (event);

      boolean enable =
          getSelectedRowCount () > 0;
      cstResources.getAction("print").setEnabled (enable);
      cstResources.setActionsEnabled (new String [] {"cut", "copy", "delete", "updateEntry"}, enable);
    }

    /**
     * Handles keyboard shortcuts before the default processing.
     * 
     * @see javax.swing.JTable#processKeyEvent(java.awt.event.KeyEvent)
     */
    public void processKeyEvent (KeyEvent e) {
      if (e.getID () == KeyEvent.KEY_PRESSED) {
        handleKey (e);
      }
      // Shortcuts that consume the event keep the default JTable handling, such as Ctrl+C copy or
      // Enter moving to the next row, from running as well.
      if (!e.isConsumed ()) {
        super.processKeyEvent (e);
      }
    }

    /**
     * Implementation used by <b>processKeyEvent</b>.
     * 
     * @param event
     *          KeyEvent
     */
    private void handleKey (KeyEvent event) {

      if (event.isControlDown ()) {
        switch (event.getKeyCode ()) {

          //
          // Copy selection.
          //
          case KeyEvent.VK_C:
            owner.copySelection ();
            event.consume ();
            break;

          //
          // Paste into selection.
          //
          case KeyEvent.VK_V:
            owner.pasteSelection();
            event.consume ();
            break;

          //
          // CTRL+X Cut selection.
          //
          case KeyEvent.VK_X:
            owner.cutSelection();
            event.consume ();
            break;

          //
          // CTRL+UP/DOWN move the selected entry.
          //
          case KeyEvent.VK_UP:
            // Ctrl+Up and Ctrl+Down move the selected entry by one row. moveEntry ignores a target
            // outside the table, so the first and last rows stay where they are.
            moveEntry (getSelectedRow () - 1);
            event.consume ();
            break;

          case KeyEvent.VK_DOWN:
            moveEntry (getSelectedRow () + 1);
            event.consume ();
            break;
          default:
            break;
        }
      } else {
        switch (event.getKeyCode ()) {

          //
          // SPACE or ENTER: edit the selected row.
          //
          case KeyEvent.VK_ENTER:
          case KeyEvent.VK_SPACE:
            owner.editEntry ((CstEntry) owner.getCurrentModel ().getValueAt (getSelectedRow (), -1));
            event.consume ();
            break;

          //
          // DELETE: remove the selected entries.
          //
          case KeyEvent.VK_DELETE:
            owner.getCurrentModel ().removeRows (getSelectedRows ());
            // After removing rows, all entries are checked again for unmapped PAA objects and
            // every table is redrawn.
            owner.refreshEntries();
            break;
          default:
            break;
        }
      }
    }

    /**
     * Moves the selected entry to another row.
     * 
     * @param destIndex
     *          Destination row.
     */
    private void moveEntry (int destIndex) {
      int sourceIndex =
          getSelectedRow ();
      CstBundleTable model =
          owner.getCurrentModel ();
      // entryAt is called with the selected row, which is -1 when nothing is selected.
      CstEntry sourceEntry =
          model.entryAt (sourceIndex);

      if ((destIndex >= 0) && (destIndex < getRowCount ())) {
        // The entry is removed and then reinserted at the destination. Both steps fire table
        // events, and the insert event selects the moved row.
        model.removeAt (sourceIndex);
        model.insert (sourceEntry, destIndex);
      }
    }

    /**
     * On focus gain, flushes editing and updates the clipboard and select
     * all commands.
     */
    public void processFocusEvent (FocusEvent event) {
      super.processFocusEvent (event);

      if (event.getID () == FocusEvent.FOCUS_GAINED) {
        owner.flushEditing();
        owner.setClipboardEnabled (getSelectedRowCount () > 0);
        cstResources.setActionEnabled ("selectall", getRowCount () > 0);
      }
    }

    /**
     * Shows the error message of the entry under the mouse.
     */
    public String getToolTipText (MouseEvent event) {
      int row =
          rowAtPoint (event.getPoint ());
      String toolTip =
          null;
      if (row != -1) {
        toolTip =
            ((CstEntry) owner.getCurrentModel ().getValueAt (row, -1)).getErrorMessage ();
      }
      return toolTip;
    }

    /**
     * Dragging with the first mouse button moves the selected entry to the
     * row under the mouse.
     * 
     * @param event
     *          MouseEvent object generated by user actions.
     */
    protected void processMouseMotionEvent (MouseEvent event) {
      int id =
          event.getID ();
      int modifiers =
          event.getModifiers ();

      if ((id == MouseEvent.MOUSE_DRAGGED)
          && ((modifiers & InputEvent.BUTTON1_MASK) > 0)) {
        int rowNo =
            rowAtPoint (event.getPoint ());

        // Moving only when the row under the mouse differs from the selection keeps a drag inside
        // one row from firing repeated moves.
        if ((rowNo != -1) && (rowNo != getSelectedRow ())) {
          moveEntry (rowNo);
        }
      }

      super.processMouseMotionEvent (event);
    }

    /**
     * A double click with the first button edits the selected entry.
     * 
     * @param event
     *          MouseEvent object generated by user actions.
     */
    public void processMouseEvent (MouseEvent event) {
      switch (event.getID ()) {
        case MouseEvent.MOUSE_CLICKED:
          // getValueAt is called with column -1 to get the whole CstEntry of the row rather than
          // one cell value.
          if (((event.getModifiers () & InputEvent.BUTTON1_MASK) > 0)
              && (event.getClickCount () == 2)) {
            owner.editEntry ((CstEntry) owner.getCurrentModel ().getValueAt (getSelectedRow (),
                -1));
          }
          break;
        default:
          break;
      }
      super.processMouseEvent (event);
    }
  }

  /**
   * Class used as a scrollable view for a given cst table.
   * 
   */
  static class TableScrollPane 
  extends JScrollPane {

    CstTable  table = null;

    /** Reference to client GUI class. */
    private final PaaBase owner;

    /**
     * Constructor for a view of a table.
     * 
     * @param table
     *          The table to show, or null.
     */
    public TableScrollPane (PaaBase owner, CstTable table) {
      super (table);
      this.owner = owner;
      this.table = table;
      setBorder (null);
    }

    /**
     * Shows another table; other components are ignored. Used from
     * <b>updateTabPage</b>.
     * 
     * @see #getTable()
     */
    public void setViewportView (Component view) {
      // Only CstTable views are accepted, so that table and the viewport always match. Other
      // views, including the null passed through the constructor, are dropped.
      if (view instanceof CstTable) {
        super.setViewportView (view);
        table = (CstTable) view;
      }
    }

    /**
     * Returns the model of the shown table.
     * 
     * @return CstBundleTable model of the table.
     */
    public CstBundleTable getCstModel () {
      // The placeholder pane has a null table, so calling this on it throws.
      return (CstBundleTable) table.getModel ();
    }

    /**
     * Returns the shown table.
     * 
     * @return CstTable object shown in this pane.
     */
    public CstTable getTable () {
      return table;
    }
  }

  /**
   * Tabbed pane holding the CST tables of one page.
   * 
   */
  static class TabPane 
  extends javax.swing.JTabbedPane {

    /**
     * Index of the page in the collection.
     */
    public final int index;

    /** Reference to client GUI class. */
    private final PaaBase owner;

    /**
     * Constructor with tabs placed at the bottom.
     * 
     * @param owner
     *          The owner frame.
     * @param index
     *          The page index.
     */
    public TabPane (PaaBase owner, int index) {
      super (JTabbedPane.BOTTOM);
      this.owner = owner;
      this.index = index;
    }
  }
}
