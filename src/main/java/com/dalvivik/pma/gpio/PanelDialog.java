/*
 * Provides the main editing window for a GPIO mapping document: a tabbed set of mapping tables, an
 * editor strip with a description field and event and action pickers, and a status bar. initUI
 * registers one MenuAction per command name in the shared resource bundle, and each MenuAction
 * calls back into a private method here. The GpioProperties document is shared by the tabs, the
 * combos (through setConfig), the parameter dialogs and the load and save paths. loadData rebuilds
 * the tabs from blocks read from a byte array, and saveData writes the whole document back out.
 * initUI must run before menu commands or setStatus are used, because it creates the registered
 * actions and the status timer.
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
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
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
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.tree.DefaultMutableTreeNode;

import com.dalvivik.pma.g.NoteDialog;
import com.dalvivik.pma.util.MessageBundle;

public abstract class PanelDialog extends JFrame implements GpioEntity, PropertyChangeListener {

  /**
   * Thrown from checkVersion and showNote inside the loadData read loop. loadData catches it,
   * resets the editor with clear, and shows the message only when it is non-null, so code 2 (an
   * aborted note) ends the load with no dialog.
   */
  private static class LoadException extends Exception {

    public final int errorCode; // 0 = version, 1 = Opt A, 2 = aborted

    private final PanelDialog owner;

    public LoadException(final PanelDialog anOwner, final String msg, final int code) {
      super(msg);
      owner = anOwner;
      errorCode = code;
    }
  }

  public static final String MAP_FILE_NAME = "_gpiomap.dat";

  public static Runtime runtime = Runtime.getRuntime();

  private static final int MODE_INITIAL = 0;

  private static final int MODE_SECOND = 1;

  private static final int MODE_THIRD = 2;

  /**
   * A single Border instance shared by every PropertyLabel and by the sub-routine panel. Swing
   * borders can be painted on many components at once.
   */
  private static Border loweredBorder = BorderFactory.createLoweredBevelBorder();

  /**
   * Static, so nested classes such as MappingTableView and MenuAction can look up the actions
   * registered in initUI by name, without holding a reference to the frame.
   */
  protected static MessageBundle resources;

  static {
    resources = new MessageBundle('e', "com.dalvivik.pma.resources.GpioConfigManager");
  }

  /**
   * The one configuration model for this window, built with the frame passed in. The dialogs,
   * combos, load and save paths all read and write this same instance, and document.refresh
   * empties it.
   */
  protected GpioProperties document = new GpioProperties(this);

  /**
   * Dirty flag that updateTitle shows as a trailing '*'. Change it through setModified so the
   * title stays in step; setVisible is the only place that writes the field directly.
   */
  protected boolean modified = false;

  protected JMenuBar menuBar;

  protected JToolBar toolBar;

  private String title = PanelDialog.resources.getString("application");

  private JTextField descriptionField = new JTextField();

  /**
   * Both combos start with the level 0 lists. refreshModels swaps in the lists for the document's
   * mode when a MODEL_CHANGED event arrives.
   */
  private EntityComboBox eventCombo = new EntityComboBox(this, GpioEvent.listEvents(0));

  private EntityComboBox actionCombo = new EntityComboBox(this, GpioAction.listActions(0));

  /**
   * When checked, buildMapping sets flag 2 on the new mapping. It is shown only when option 1 is
   * set on the document.
   */
  private JCheckBox uninterruptedCheck = new JCheckBox("Uninterrupted");

  private JLabel statusLabel = new PropertyLabel(this, "Status:");

  /**
   * Enabled only while the chosen action reports isInverted. Clicking it opens the action dialog
   * centred on the button.
   */
  private JButton parametersButton = new JButton();

  private JTabbedPane tabbedPane = new JTabbedPane(JTabbedPane.BOTTOM);

  /**
   * Mirrors the selected table's flag. The tab change listener reads it from the table, and its
   * action listener writes it back through setConditionsSuspended.
   */
  private JCheckBox subCheck = new JCheckBox("Sub");

  /**
   * Repeats every 1000 ms and writes the current date into the status label. setStatus raises the
   * initial delay and restarts it, so a message stays visible for that long before the next tick
   * overwrites it.
   */
  private Timer statusTimer;

  /**
   * loadData and refreshModels rewrite this title to name the impact or thermal mode, depending on
   * whether the document mode is 1.
   */
  private TitledBorder titledBorder = new TitledBorder(BorderFactory.createEtchedBorder(Color.white, new Color(134, 134, 134)),
                                                       PanelDialog.resources.getString("event2Action") + " - "
                                                           + PanelDialog.resources.getLabel("thermal"));

  /**
   * Created once and reused for every mapping; showMapping, onActionChanged and the define methods
   * push the current action into it.
   */
  private ActionEditorDialog actionDialog = new ActionEditorDialog(this, document);

  /**
   * Created once and reused. buildMapping takes the event from this dialog, not from the combo, so
   * the dialog must hold the settings for the combo's current item.
   */
  private EventParameterDialog eventDialog = new EventParameterDialog(this, document);

  public static final int MAX_SUPPORTED_VERSION = 8;

  /**
   * Static, so it is shared by every window. It is set false once a mapping uses a UcpDataIn event
   * or a SendReport action with target 6, which stops the UCP prompt in buildMapping. Only clear
   * sets it back to true.
   */
  private static boolean checkUcpNeeded = true;

  /**
   * Attached to every MappingTableView by its constructor, so all tabs share this one instance.
   */
  private KeyListener keyListener = new FClosure(this);

  private MouseListener mouseListener = new FClosure2(this);

  /**
   * Returns false as soon as a table has state 65536 or has no enabled mappings. The loop stops at
   * that table, so tables after it are not checked for the sub-routine warning. A flagged table
   * without an active condition action only triggers the warning and does not change the result.
   * With no tables at all, the method returns true and shows nothing.
   */
  public boolean validateTables() {
    boolean tablesOk = true;
    boolean subWarning = false;

    final Enumeration enumeration = getTables().elements();
    // The tablesOk test ends the scan at the first failing table.
    while (enumeration.hasMoreElements() && tablesOk) {
      final MappingTable model = (MappingTable) enumeration.nextElement();
      if (model.isFlagSet() && !model.hasActiveConditionAction()) {
        subWarning = true; // ignore, just warn
      }
      // Either condition fails the whole check; a table is judged by both its state bit and its
      // enabled mappings.
      if (model.hasState(65536) || !model.hasEnabledMappings()) {
        tablesOk = false;
      }
    }
    if (subWarning == true) {
      JOptionPane
          .showMessageDialog(
              PanelDialog.this,
              "Some tables marked as 'Sub-routine' do not have\na return to previous table action. This may\nresult in erratic behavior.\n",
              resources.getString("warning"), JOptionPane.WARNING_MESSAGE);
    }
    return tablesOk;
  }

  /**
   * The view is wrapped in a JScrollPane because getCurrentTableView unwraps the viewport to find
   * it. Items with ID 1280 are enabled only while more than one tab exists: adding the second tab
   * makes the count 2, which turns them on.
   */
  private void addTable(final MappingTable model) {
    final MappingTableView view = new MappingTableView(this, model);
    tabbedPane.addTab(model.getName(), model.getIcon(), new JScrollPane(view));
    actionCombo.setItemsEnabled(tabbedPane.getTabCount() > 1, 1280);
  }

  /**
   * The default name counts the block's tables before this one is added; with two tables the new
   * one is "Table-3". With promptName, cancelling the name dialog leaves the table out of both the
   * block and the tabs.
   */
  private void newTable(final boolean promptName) {
    final MappingBlock block = (MappingBlock) document.getEntity(0);
    final MappingTable model = new MappingTable(document);
    model.setName("Table-" + (block.getTableCount() + 1));
    if (!promptName || promptTableName(model)) {
      // The table goes into the block before the tab is added, which keeps tab index i matched to
      // block table i.
      block.addTable(model);
      addTable(model);
      tabbedPane.setSelectedIndex(tabbedPane.getTabCount() - 1); // select new tab
    }
  }

  /**
   * The selected tab index is used as the block table index; this relies on addTable being called
   * in block order. After confirmation the table is removed from the block, and if that empties
   * the pane a fresh default table is added, so a tab is always selected for getCurrentTableView.
   */
  private void removeTable() {
    final int selection = tabbedPane.getSelectedIndex();
    final MappingBlock block = (MappingBlock) document.getEntity(0);
    final MappingTable model = block.getTable(selection);
    final int button = JOptionPane.showConfirmDialog(this,
                                                     "Are you sure to remove the [" + model.getName() + "] table?",
                                                     resources.getString("warning"), JOptionPane.YES_NO_OPTION,
                                                     JOptionPane.WARNING_MESSAGE);
    if (button != JOptionPane.YES_OPTION) {
      return;
    }
    // A return value of 3 from the block triggers the warning about mappings that were disabled;
    // any other value removes the table silently.
    final int count = block.removeTable(selection);
    if (count == 3) {
      JOptionPane
          .showMessageDialog(
              this,
              "One or more mappings were disabled because they\nreferenced the removed table. Plaese verify the\naffected mappings.",
              resources.getString("warning"), JOptionPane.WARNING_MESSAGE);
    }
    tabbedPane.removeTabAt(selection);
    if (tabbedPane.getTabCount() == 0) {
      // Passing false skips the name prompt, so the replacement table is created even if the user
      // would cancel.
      newTable(false);
    }
    setModified(true);
  }

  /**
   * Returns true only when the dialog returns a String; a cancel returns null, and a null model
   * never opens the dialog. The text is cut to 15 characters and then trimmed: "Conveyor Station
   * A" (18 characters) becomes "Conveyor Statio". An empty entry is accepted, and the document is
   * marked modified even if the name is unchanged.
   */
  private boolean promptTableName(final MappingTable model) {
    Object result = null;
    if (model != null) {
      result = JOptionPane.showInputDialog(this, "Enter name of mapping table (max 15 ch).", "Change Mapping Table Name",
                                           JOptionPane.QUESTION_MESSAGE, null, null, model.getName());
      if (result instanceof String) {
        final String name = (String) result;
        model.setName(name.substring(0, Math.min(15, name.length())).trim());
        setModified(true);
      }
    }
    return (result instanceof String);
  }

  /**
   * Uses the selected tab index as the block table index, and updates the tab only when the prompt
   * was accepted.
   */
  private void renameTable() {
    final int selection = tabbedPane.getSelectedIndex();
    final MappingTable model = ((MappingBlock) document.getEntity(0)).getTable(selection);
    if (promptTableName(model)) {
      tabbedPane.setTitleAt(selection, model.getName()); // rename tab
    }
  }

  /**
   * Entity group 6 of the document holds the MappingTable instances that validateTables,
   * findUsesInTables and showTableWarnings walk.
   */
  protected Vector getTables() {
    return (document.getEntities(6));
  }

  /**
   * Builds the whole window. Every command name is registered as an action before the menu bar,
   * the toolbar and the getAction lookups run, so those lookups find them. Option 1 on the
   * document controls whether the uninterrupted check, the sub panel and the output, relay and
   * option labels are visible. The method ends by starting the status timer and subscribing this
   * frame to entities 32768 and 2, whose events propertyChange handles.
   */
  protected void initUI() throws Exception {

    final boolean agmEnabled = document.isOptionSet(1);

    // create actions and register with resource manager
    final String[] names = {
        "new", "quit", "parameters", "eventParameters", "newMapping", "addMapping", "updateMapping", "configuration", "eventChanged",
        "actionChanged", "statusTimer", "about", "manual", "deleteMappingTable", "newMappingTable", "renameMappingTable",
        "defineDataFields", "defineReports", "defineTimers", "definePowerUpConfig" };

    // Each MenuAction is registered under its own NAME value, which is the string from the array;
    // MenuAction.actionPerformed dispatches on that same string.
    for (int i = 0; i < names.length; i++) {
      final AbstractAction action = new MenuAction(this, names[i]);
      PanelDialog.resources.registerAction(action.getValue(Action.NAME), action);
    }

    menuBar = PanelDialog.resources.getMenuBar("menubar");
    setJMenuBar(menuBar);

    toolBar = PanelDialog.resources.getToolBar("toolbar");
    toolBar.setFloatable(false);

    // fields panel
    final JButton eventDialogButton = new JButton(resources.getAction("eventParameters"));
    eventDialogButton.setText(resources.getLabel("parameters") + "...");

    final JPanel fieldsPanel = new JPanel(new GridBagLayout());
    fieldsPanel.setBorder(titledBorder);

    fieldsPanel.add(new JLabel(resources.getLabel("desrciption") + ":"), new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.EAST,
                                                                                                GridBagConstraints.NONE, new Insets(5, 5, 5, 11), 0, 0));
    fieldsPanel.add(descriptionField, new GridBagConstraints(1, 0, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 5, 5), 0,
                                                             0));
    uninterruptedCheck.setVisible(agmEnabled);
    fieldsPanel.add(uninterruptedCheck, new GridBagConstraints(2, 0, 1, 1, 0, 1, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0,
                                                               0));

    fieldsPanel.add(new JLabel(resources.getLabel("event") + ":"), new GridBagConstraints(0, 1, 1, 1, 0, 0, GridBagConstraints.EAST,
                                                                                          GridBagConstraints.NONE, new Insets(5, 5, 5, 11), 0, 0));
    fieldsPanel.add(eventCombo, new GridBagConstraints(1, 1, 1, 1, 0, 1, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 5, 5), 0, 0));
    fieldsPanel.add(new JLabel(resources.getLabel("action") + ":"), new GridBagConstraints(0, 2, 1, 1, 0, 0, GridBagConstraints.EAST,
                                                                                           GridBagConstraints.NONE, new Insets(5, 5, 5, 11), 0, 0));
    fieldsPanel.add(actionCombo, new GridBagConstraints(1, 2, 1, 1, 0, 1, GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 0, 5), 0, 0));
    fieldsPanel.add(eventDialogButton, new GridBagConstraints(2, 1, 1, 1, 0, 1, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
    fieldsPanel.add(parametersButton, new GridBagConstraints(2, 2, 1, 1, 0, 1, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));

    // button panel
    final JButton newButton = new JButton(resources.getAction("newMapping"));
    final JButton addButton = new JButton(resources.getAction("addMapping"));
    final JButton updateButton = new JButton(resources.getAction("updateMapping"));
    addButton.setText(resources.getLabel("add"));
    newButton.setText(resources.getLabel("new"));
    updateButton.setText(resources.getLabel("update"));

    // One column of three equal cells, so the New, Add and Update buttons get the same size.
    final JPanel buttonsPanel = new JPanel(new GridLayout(3, 1, 5, 5));
    buttonsPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEtchedBorder(Color.white, new Color(148, 145, 140)), BorderFactory
        .createEmptyBorder(5, 5, 5, 5)));
    buttonsPanel.add(newButton, null);
    buttonsPanel.add(addButton, null);
    buttonsPanel.add(updateButton, null);

    final JPanel northPanel = new JPanel(new GridBagLayout());
    northPanel.add(fieldsPanel, new GridBagConstraints(0, 0, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 5, 5), 0, 0));
    northPanel.add(buttonsPanel, new GridBagConstraints(1, 0, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(13, 0, 7, 0), 0, 0));

    // tabbed/table panel
    final JPanel centerPanel = new JPanel(new BorderLayout());
    centerPanel.add(tabbedPane, BorderLayout.CENTER);

    // keep the sub-routine check box in sync with the selected table
    tabbedPane.addChangeListener(new ChangeListener() {
      public void stateChanged(final ChangeEvent event) {
        if (tabbedPane.getSelectedIndex() == -1) {
          return;
        }
        final MappingTable model = getCurrentModel();
        if (model != null) {
          subCheck.setSelected(model.isFlagSet());
        }
      }
    });
    // Writes the box state into whichever table is selected when the box is clicked; changing tabs
    // does not write anything back.
    subCheck.addActionListener(new ActionListener() {
      public void actionPerformed(final ActionEvent event) {
        final MappingTable model = getCurrentModel();
        if (model != null) {
          model.setConditionsSuspended(subCheck.isSelected());
        }
      }
    });
    subCheck.setToolTipText("Mark this table as sub-routine.");

    final JPanel subPanel = new JPanel(new GridBagLayout());
    subPanel.setVisible(agmEnabled);
    subPanel.setBorder(loweredBorder);
    subPanel.add(subCheck, new GridBagConstraints(0, 0, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

    final JPanel mainPanel = new JPanel(new BorderLayout());
    mainPanel.add(northPanel, BorderLayout.NORTH);
    mainPanel.add(centerPanel, BorderLayout.CENTER);

    // status bar panel
    final PropertyLabel inputLabel = new PropertyLabel(this, "00000000", "Initial Opto-Input state.", "INITIAL_INPUT");
    final PropertyLabel outputLabel = new PropertyLabel(this, "00000000", "Initial Opto-Output state.", "INITIAL_OUTPUT");
    final PropertyLabel relayLabel = new PropertyLabel(this, "0000", "Initial relay state.", "INITIAL_RELAY");

    final ConfigurationBlock config = (ConfigurationBlock) document.getEntity(7);
    config.addListener(inputLabel);
    config.addListener(outputLabel);
    config.addListener(relayLabel);

    // Hidden from the status bar. It is still subscribed to the version block, and it is passed to
    // the Ctrl+Alt+L action registered below.
    final PropertyLabel levelLabel = new PropertyLabel(this, "0", "GPIO firmware level required.", "REQUIRED_LEVEL_CHANGED");
    final PropertyLabel optionLabel = new PropertyLabel(this, "B", "Printer firmware required: A = AGM Enabled, B = Basic.", "PRODUCT_OPTIONS_CHANGED");
    optionLabel.setVisible(agmEnabled);
    outputLabel.setVisible(agmEnabled);
    relayLabel.setVisible(agmEnabled);
    final VersionBlock version = (VersionBlock) document.getEntity(1);
    version.addListener(levelLabel);
    version.addListener(optionLabel);
    levelLabel.setVisible(false);

    final JPanel statusPanel = new JPanel(new GridBagLayout());
    statusPanel.add(statusLabel, new GridBagConstraints(0, 0, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
    statusPanel.add(optionLabel, new GridBagConstraints(1, 0, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
    statusPanel.add(levelLabel, new GridBagConstraints(2, 0, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
    statusPanel.add(inputLabel, new GridBagConstraints(3, 0, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
    statusPanel.add(outputLabel, new GridBagConstraints(4, 0, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
    statusPanel.add(relayLabel, new GridBagConstraints(5, 0, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
    statusPanel.add(subPanel, new GridBagConstraints(6, 0, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.VERTICAL, new Insets(0, 0, 0, 0), 0, 0));

    // add components to content pane
    final Container pane = this.getContentPane();
    pane.setLayout(new BorderLayout());
    pane.add(toolBar, BorderLayout.NORTH);
    pane.add(mainPanel, BorderLayout.CENTER);
    pane.add(statusPanel, BorderLayout.SOUTH);

    // register Level Click accelerator
    mainPanel.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_L, InputEvent.CTRL_DOWN_MASK | InputEvent.ALT_DOWN_MASK),
                                                                 "showLevelInfo");
    final Action levelAction = new FClosure5(this, levelLabel);
    levelAction.putValue(Action.SHORT_DESCRIPTION, "Required level for printer firmware.");
    mainPanel.getActionMap().put("showLevelInfo", levelAction);

    // Each combo fires its action when an item is selected, so this connects selection to
    // onEventChanged and onActionChanged. refreshModels detaches these actions and attaches them
    // again around list rebuilds.
    eventCombo.setAction(resources.getAction("eventChanged"));
    actionCombo.setAction(resources.getAction("actionChanged"));
    parametersButton.setAction(resources.getAction("parameters"));
    parametersButton.setText(resources.getLabel("parameters") + "...");
    // Starts disabled; MappingTableView.valueChanged turns it on only while exactly one row is
    // selected.
    resources.getAction("updateMapping").setEnabled(false);
    // The timer repeats, so from now on the status label shows the date each second, except while
    // a setStatus message is waiting out its initial delay.
    statusTimer = new Timer(1000, resources.getAction("statusTimer"));
    statusTimer.start();

    // register for notifications
    document.getEntity(32768).addListener(this);
    document.getEntity(2).addListener(this);

    updateTitle();
  }

  /**
   * A window-closing event is passed on only when confirmQuit returns true. Returning without
   * calling super drops the close request. With the confirmQuit shown here, System.exit ends the
   * process before it returns.
   */
  protected void processWindowEvent(final WindowEvent event) {
    if (event.getID() == WindowEvent.WINDOW_CLOSING) {
      if (!confirmQuit()) {
        return;
      }
    }
    super.processWindowEvent(event);
  }

  /**
   * Quits the program.
   * @return <code>false</code> always, but calls <code>System.exit(0)</code> to quit program.
   */
  protected boolean confirmQuit() {
    System.exit(0);

    return false;
  }

  /**
   * Reached from the shared key listener on each table view. Enter loads the selected row into the
   * editor only when a row is selected, and Delete removes the selected rows. Both keys are
   * consumed, so the table's own bindings for them do not run.
   */
  private void handleKeyPress(final KeyEvent event) {
    final int code = event.getKeyCode();
    if (code == KeyEvent.VK_ENTER) {
      if (getCurrentTableView().getSelectedRowCount() > 0) {
        editMapping();
      }
      event.consume();
    } else if (code == KeyEvent.VK_DELETE) {
      deleteMappings();
      event.consume();
    }
  }

  /**
   * After removal, the row at the old first selected index is selected, clamped to the new last
   * row. If rows 3 and 4 of 5 are removed, 3 rows remain and min(3, 2) selects row 2. If no rows
   * remain, the update action is disabled directly, because no selection event will do it.
   */
  private void deleteMappings() {
    final MappingTableView view = getCurrentTableView();

    if (view.getSelectedRowCount() > 0) {
      final MappingTable model = (MappingTable) view.getModel();
      final int[] selection = view.getSelectedRows();

      model.removeMappings(selection);
      setModified(true);
      final int rows = view.getRowCount();
      if (rows > 0) {
        final int select = Math.min(selection[0], rows - 1);
        view.getSelectionModel().setSelectionInterval(select, select);
      } else {
        resources.getAction("updateMapping").setEnabled(false);
      }
    }
  }

  /**
   * Clear the current configuration and start with a default table.
   */
  protected void clear() {
    // clear current tabs
    tabbedPane.removeAll();
    // Static counter on DocumentNameBlock, raised once for each cleared document.
    DocumentNameBlock.programCounter++;
    document.refresh(); // clear previous data
    newTable(false);
    resetEditor();
    checkUcpNeeded = true;
    setModified(false);
  }

  /**
   * Overrides <code>JFrame.setVisible</code>.
   * @param b <code>true</code> to make the dailog visible; <code>false</code> to hide
   * the dialog.
   */
  public void setVisible(final boolean b) {
    super.setVisible(b);
    if (!b) {
      modified = false;
    } else {
      modified = false;
      clear();
    }
  }

  /** Clear the edit fields, set focus to description and option */
  private void resetEditor() {
    descriptionField.setText("");
    eventCombo.setSelectedIndex(0);
    actionCombo.setSelectedIndex(0);
    descriptionField.requestFocus();
    uninterruptedCheck.setSelected(false);
  }

  /** Create a mapping and add it to the current mapping table. */
  private void addMapping() {
    final Mapping newMapping = buildMapping();
    if (newMapping != null) {
      final MappingTableView view = getCurrentTableView();
      final MappingTable model = (MappingTable) view.getModel();
      model.addMapping(newMapping);
      setModified(true);
    }
  }

  /** Builds a new mapping and returns the new instance, otherwise returns <code>null</code>. */
  private Mapping buildMapping() {
    final GpioEvent event = eventDialog.getSettings();
    final GpioAction action = actionDialog.getAction();
    final Mapping newMapping = new Mapping(descriptionField.getText(), event, action, document);

    if (uninterruptedCheck.isSelected()) {
      newMapping.setFlag(2);
    }

    if (action instanceof SelectMappingTable) {
      if (((SelectMappingTable) action).isReturnToPrevious()) {
        final MappingTableView view = getCurrentTableView();
        final MappingTable model = (MappingTable) view.getModel();
        if (!model.isFlagSet()) {
          final int reply = JOptionPane
              .showConfirmDialog(
                  this,
                  "This mapping requires that the current table is marked\n"
                      + "as a subroutine. Use the check box labeled 'Sub', located\n"
                      + "on the status bar, to mark a table as sub-routine.\n\n"
                      + "Would you like this to this now?", resources.getString("warning"), JOptionPane.YES_NO_OPTION,
                  JOptionPane.QUESTION_MESSAGE);
          if (reply == JOptionPane.YES_OPTION) {
            subCheck.setSelected(true);
            model.setConditionsSuspended(true);
          } else {
            return (null);
          }
        }
      }
    }

    // Once either trigger clears the flag, the check is off until clear, even if the user declines
    // the prompt that follows.
    if (checkUcpNeeded) {
      if (event instanceof UcpDataIn) {
        checkUcpNeeded = false;
      }
      if (action instanceof SendReport && ((SendReport) action).getTarget() == 6) {
        checkUcpNeeded = false;
      }

      final ConfigurationBlock config = (ConfigurationBlock) document.getEntity(7);
      // The prompt appears only if a trigger was found and the configuration is not both in mode 1
      // and timer-enabled. Mode 1 with the timer on means no prompt; mode 0 or the timer off means
      // a prompt, and accepting it sets both.
      if (!checkUcpNeeded && (config.getMode() != 1 || !config.isTimerEnabled())) {
        final int reply = JOptionPane
            .showConfirmDialog(
                this,
                "This mapping requires that the UCP port is enabled in the printer.\n"
                    + "This can either be done using the appropiate menu on the printer, or\n"
                    + "use the 'Enable UCP' option on the 'GPIO Configuration' dialog.\n"
                    + "Note that by selecting this option, the PXML port will be disabled.\n\n"
                    + "Would you like this option to be selected now?", resources.getString("warning"), JOptionPane.YES_NO_OPTION,
                JOptionPane.WARNING_MESSAGE);
        if (reply == JOptionPane.YES_OPTION) {
          config.setMode(1);
          config.setTimerEnabled(true);
        }
      }
    }

    return (newMapping);
  }

  /**
   * Create a mapping and reload it into the current selected mapping table. The existing mapping object is replaced by a new.
   */
  private void updateMapping() {

    final Mapping newMapping = buildMapping();
    if (newMapping != null) {
      final MappingTableView view = getCurrentTableView();
      final int[] selection = view.getSelectedRows();
      final MappingTable model = (MappingTable) view.getModel();
      model.replaceMapping(newMapping, selection[0]);
      view.setRowSelectionInterval(selection[0], selection[0]);
      setModified(true);
    }
  }

  /**
   * Loads the selected mapping into the edit fields.
   */
  final void editMapping() {
    final MappingTableView view = getCurrentTableView();
    final MappingTable model = (MappingTable) view.getModel();

    showMapping(model.getMappingAt(view.getSelectedRow()));
  }

  /**
   * Display the specified mapping in the edit dialogs.
   * @param mapping the mapping to display
   */
  private void showMapping(final Mapping mapping) {
    boolean match = false;

    final GpioEvent event = mapping.getGpioEvent();
    final GpioAction action = mapping.getGpioAction();

    final int count = eventCombo.getItemCount();
    // Type codes other than these three match on typeCode. Any SensorEvent matches any SensorEvent
    // entry whatever its code. The three listed codes are compared with getCode instead, with
    // label printing and sensor entries matched by class.
    if (event.typeCode != Integer.MIN_VALUE && event.typeCode != -2147483136 && event.typeCode != -2147352576) {
      // The !match test stops at the first matching entry, so if several entries match, the
      // earliest wins.
      for (int i = 0; i < count && !match; i++) {
        final GpioEvent item = (GpioEvent) eventCombo.getItemAt(i);
        if (item instanceof SensorEvent) {
          match = event instanceof SensorEvent;
        } else {
          match = (event.typeCode == item.typeCode);
        }
        if (match) {
          eventCombo.setSelectedIndex(i);
        }
      }
    } else {
      for (int i = 0; i < count && !match; i++) {
        final GpioEvent item = (GpioEvent) eventCombo.getItemAt(i);
        if (item instanceof LabelPrintingAction) {
          match = event instanceof LabelPrintingAction;
        } else if (item instanceof SensorEvent) {
          match = event instanceof SensorEvent;
        } else {
          match = (event.getCode() == item.getCode());
        }
        if (match) {
          eventCombo.setSelectedIndex(i);
        }
      }
    }
    if (!match) { // event not in selection anymore
      eventCombo.setSelectedIndex(0);
    } else {
      eventDialog.loadSettings(event);
    }
    resources.getAction("eventParameters").setEnabled(event.isInverted());

    match = false;
    final int actions = actionCombo.getItemCount();
    for (int i = 0; i < actions && !match; i++) {
      final GpioAction actionItem = (GpioAction) actionCombo.getItemAt(i);
      switch (action.type) {
        // An action of type 785 is shown under the combo entry of type 784; every other type needs
        // an entry with the same type.
        case 785:
          if (actionItem.type == 784) {
            actionCombo.setSelectedIndex(i);
            match = true;
          }
          break;
        default:
          if (actionItem.type == action.type) {
            actionCombo.setSelectedIndex(i);
            match = true;
          }
      }
    }

    if (match) {
      actionDialog.setAction(action);
    } else {
      actionCombo.setSelectedIndex(0);
      onActionChanged();
    }
    parametersButton.setEnabled(action.isInverted());

    descriptionField.setText(mapping.getDescription());
    uninterruptedCheck.setSelected(mapping.testFlag(2));
  }

  /**
   * Requirement 1 offers to define the missing entity; if it is still undefined afterwards, the
   * case falls through into requirement 2, which resets to "none". pendingChange is cleared before
   * the reset so that the dialog is not opened for "none". Label printing then controls the items
   * with ID 240, and the event dialog opens at the combo's last location only when a pending
   * change is consumed.
   */
  private void onEventChanged() {
    GpioEvent item = (GpioEvent) eventCombo.getSelectedItem();
    eventCombo.setPopupVisible(false);
    switch (item.getRequirement()) {
      case 1:
        if (offerEntityDefinition(item)) {
          break;
        }
        // entity still undefined, fall back to none
      case 2:
        eventCombo.pendingChange = false;
        eventCombo.setSelectedIndex(0); // none
        item = (GpioEvent) eventCombo.getSelectedItem(); // none
        break;
      default: break;
    }

    // check for labeled printing
    if (item.typeCode == -2147482624) {
      actionCombo.setItemsEnabled(true, 240);
    } else {
      actionCombo.setItemsEnabled(false, 240);
      if (((GpioEntity2) actionCombo.getSelectedItem()).getId() == 240) {
        actionCombo.setSelectedIndex(0);
      }
    }

    eventDialog.loadSettings(item);
    if (item.isInverted()) {
      resources.getAction("eventParameters").setEnabled(true);
      // The flag is cleared before the dialog opens, so a single selection opens it at most once.
      if (eventCombo.pendingChange) {
        eventCombo.pendingChange = false;
        showEventDialog(eventCombo.lastLocation);
      }
    } else {
      resources.getAction("eventParameters").setEnabled(false);
    }
  }

  /**
   * Follows the same requirement steps as onEventChanged, but for the action combo and action
   * dialog. The action dialog is reloaded before the button state is set, so the parameters button
   * always reflects the item now selected.
   */
  private void onActionChanged() {
    GpioAction item = (GpioAction) actionCombo.getSelectedItem();
    actionCombo.setPopupVisible(false);
    switch (item.getRequirement()) {
      case 1:
        if (offerEntityDefinition(item)) {
          break;
        }
        // entity still undefined, fall back to none
      case 2:
        actionCombo.pendingChange = false;
        actionCombo.setSelectedIndex(0); // none
        item = (GpioAction) actionCombo.getSelectedItem(); // none
        break;
      default: break;
    }
    actionDialog.setAction(item);
    if (item.isInverted()) {
      parametersButton.setEnabled(true);
      if (actionCombo.pendingChange) {
        actionCombo.pendingChange = false;
        showActionDialog(actionCombo.lastLocation);
      }
    } else {
      parametersButton.setEnabled(false);
    }
  }

  /**
   * On Yes, runs the define action named by the item directly, with the command "defineEntity". It
   * then checks the item's requirement again and returns true only if it is now 0. Declining
   * therefore returns false for an item that still needs its entity.
   */
  private boolean offerEntityDefinition(final DisplayItem item) {
    final int response = JOptionPane.showConfirmDialog(this, resources.getErrorText("entityNotDefined"),
                                                       resources.getString("warning"), JOptionPane.YES_NO_OPTION);
    if (response == JOptionPane.YES_OPTION) {
      final Action action = resources.getAction(item.getActionName());
      if (action != null) {
        action.actionPerformed(new ActionEvent(this, 0, "defineEntity"));
      }
    }
    return (item.getRequirement() == 0);
  }

  /** Returns the password of the first password block in the data, or <code>null</code>. */
  public static String readTextFromBytes(final byte[] bytes) {
    try {
      final ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
      final DataInputStream dis = new DataInputStream(bais);
      final BlockEntity reader = BlockEntity.EMPTY;

      reader.setConfig(new GpioProperties(null));
      while (dis.available() > 0) {
        final BlockEntity block = (BlockEntity) reader.read(dis);
        if (block instanceof PasswordBlock) {
          return (((PasswordBlock) block).getPassword());
        }
      }
      return null;
    } catch (final Exception ex) {
      return null;
    }
  }

  /**
   * Load GPIO mapping settings from byte array.
   * @param bytes GPIO data to load
   * @return <code>true</code> if successful, <code>false</code> otherwise
   */
  protected boolean loadData(final byte[] bytes) {
    try {
      // clear current tabs
      tabbedPane.removeAll();
      document.refresh(); // clear previous data
      final ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
      final DataInputStream dis = new DataInputStream(bais);
      final BlockEntity reader = BlockEntity.EMPTY;
      // The reader writes parsed blocks into this window's document, which refresh has just
      // emptied.
      reader.setConfig(document);
      while (dis.available() > 0) {
        final BlockEntity block = (BlockEntity) reader.read(dis);
        if (block instanceof MappingBlock) {
          loadTables((MappingBlock) block);
        } else if (block instanceof VersionBlock) {
          checkVersion((VersionBlock) block);
        } else if (block instanceof PasswordBlock) { // Show note to user
          showNote((PasswordBlock) block);
        } else if (block instanceof MappingBlock.TableNameBlock) {
          // Titles are applied by index to tabs that already exist, so this block has an effect
          // only after the mapping block has created the tabs.
          applyTabTitles((MappingBlock.TableNameBlock) block);
        } else if (block.type == 65535) {
        }
      }
      setStatus("INFO: File loaded.", 10);
      return true;
    } catch (final LoadException le) {
      // clear also resets the modified flag and adds a default table, so the window is left
      // usable.
      clear();
      if (le.getMessage() != null) {
        JOptionPane.showMessageDialog(PanelDialog.this, le.getMessage(), resources
            .getString("error"), JOptionPane.ERROR_MESSAGE);
      }
      return false;
    } catch (final EOFException eof) {
      JOptionPane.showMessageDialog(PanelDialog.this, "Warning, read beyond end of file.\n" + "The file may be corrupt.", resources
          .getString("warning"), JOptionPane.WARNING_MESSAGE);
      return false;
    } catch (final Exception ex) {
      clear();
      JOptionPane.showMessageDialog(PanelDialog.this, "Error: reading data - "
          + resources.getErrorText(ex.getMessage()), resources.getString("error"), JOptionPane.ERROR_MESSAGE);
      return false;
    } finally {
      titledBorder.setTitle(resources.getString("event2Action") + " - "
          + (document.getMode() == 1 ? resources.getLabel("impact") : resources.getLabel("thermal")));
      repaint();
    }
  }

  /**
   * Version 8 is accepted and 9 is rejected with code 0. A file whose version block requires
   * option 1 is refused with code 1 when the document does not have that option set.
   */
  private void checkVersion(final VersionBlock version) throws LoadException {
    if (version.getVersion() > MAX_SUPPORTED_VERSION) {
      throw new LoadException(this, resources.getErrorText("versionToOld"), 0);
    }
    if (version.requiresOption(1) && !document.isOptionSet(1)) {
      throw new LoadException(this, resources.getErrorText("agmVersionRequired"), 1);
    }
  }

  /**
   * Bring up note dialog.
   * @param block GPIO block with password to be queried
   * @throws LoadException with code 2 if the dialog was not confirmed
   */
  private void showNote(final PasswordBlock block) throws LoadException {
    final NoteDialog notes = new NoteDialog(this, block.getPassword());
    // initialize
    notes.setDocumentName(document.getName());
    notes.setVisible(true);

    if (!notes.isValid()) {
      throw new LoadException(this, null, 2);
    }
  }

  /**
   * Add a tab for each table of the block.
   * @param tag block with the mapping tables
   */
  private void loadTables(final MappingBlock tag) {
    final int count = tag.getTableCount();
    for (int i = 0; i < count; i++) {
      addTable(tag.getTable(i));
    }
    tabbedPane.setSelectedIndex(0); // select first one
  }

  /**
   * setTabTitle ignores indexes with no tab, so names for tables beyond the current tab count are
   * dropped.
   */
  private void applyTabTitles(final MappingBlock.TableNameBlock block) {
    final int count = block.getTableCount();
    for (int i = 0; i < count; i++) {
      setTabTitle(i, block.getTableName(i));
    }
  }

  /**
   * Display specified text in status label and restart the status timer.
   * @param text the new text to display
   * @param seconds the number of seconds before the timer fires
   */
  protected void setStatus(final String text, final int seconds) {
    setStatusText(text);
    statusTimer.setInitialDelay(seconds * 1000);
    statusTimer.restart();
  }

  private void setStatusText(final String text) {
    statusLabel.setText(text);
  }

  /**
   * Find if the specified GPIO entity is used anywhere in the main mapping tree. References found are added below <code>origin</code>.
   * @param type the type of GPIO entity
   * @param id the entity identifier
   * @param origin the node to add references to or <code>null</code> to start a new tree
   * @return whether any references were found
   */
  public boolean collectUsages(final int type, final int id, DefaultMutableTreeNode origin) {
    if (origin == null) {
      origin = new DefaultMutableTreeNode(this, true); // created new tree
    }
    final int level2count = origin.getChildCount();

    switch (type) {
      case 0:
        findUsesInEntities(1, type, id, origin);
      case 2:
      case 7:
        findUsesInTables(type, id, origin);
        break;
      default:
        break;
    }

    return (origin.getChildCount() > level2count);
  }

  /**
   * Find usages of given entity in the mapping tables and all it's contained mappings.
   * @param type the entity type
   * @param id the entity identifier
   * @param origin the tree node to append results to.
   * @return whether any references were found
   */
  private boolean findUsesInTables(final int type, final int id, final DefaultMutableTreeNode origin) {
    final int count = origin.getChildCount();
    final Object[] tables = getTables().toArray();
    for (int i = 0; i < tables.length; i++) {
      final MappingTable table = (MappingTable) tables[i];
      table.usesGpioEntity(type, id, origin);
    }
    return (origin.getChildCount() > count);
  }

  /**
   * Find usages of given entity in the entities of the specified document level.
   * @param level the level in the GPIO document tree
   * @param type the entity type
   * @param id the entity identifier
   * @param origin the tree node to append results to.
   * @return whether any references were found
   */
  private boolean findUsesInEntities(final int level, final int type, final int id, final DefaultMutableTreeNode origin) {
    final int count = origin.getChildCount();
    final Vector items = document.getEntities(level);
    if (items != null) {
      final Enumeration enumeration = items.elements();
      while (enumeration.hasMoreElements()) {
        final DisplayItem item = (DisplayItem) enumeration.nextElement();
        item.usesGpioEntity(type, id, origin);
      }
    }
    return (origin.getChildCount() > count);
  }

  /**
   * Returns the tab title of the specified table. If the table does not exist "Not found." is returned.
   * @return the title for the specified tab.
   */
  protected String getTabTitle(final int tab) {
    String title = "Not found.";
    final int count = tabbedPane.getTabCount();
    if (count > 0 && tab >= 0 && tab < count) {
      title = tabbedPane.getTitleAt(tab);
    }
    return (title.trim());
  }

  /**
   * Sets the tab title of the specified table. Nothing is changed if the table does not exist.
   * @param tab the tab to change
   * @param title the new title
   */
  private void setTabTitle(final int tab, final String title) {
    final int count = tabbedPane.getTabCount();
    if (count > 0 && tab >= 0 && tab < count) {
      tabbedPane.setTitleAt(tab, title);
    }
  }

  /**
   * Returns the index of the currently selected tab. Returns -1 if no tab is selected.
   * @return the selected tab index
   */
  protected int getSelectedTabIndex() {
    return (tabbedPane.getSelectedIndex());
  }

  /**
   * Returns the current mapping table view of the selected tab. Note that the tabs must have a <code>JScrollPane</code> attached.
   * @return the selected mapping table (view)
   */
  protected MappingTableView getCurrentTableView() {
    return ((MappingTableView) ((JScrollPane) tabbedPane.getSelectedComponent()).getViewport().getView());
  }

  /**
   * Returns the current mapping table model of the selected tab. Note that the tabs must have a <code>JScrollPane</code> attached.
   * @return the selected mapping table (model)
   */
  public MappingTable getCurrentModel() {
    return ((MappingTable) getCurrentTableView().getModel());
  }

  /**
   * The 10240 bytes are only the starting capacity; the stream grows as needed. Saving does not
   * clear the modified flag.
   */
  protected byte[] saveData() throws IOException {
    final ByteArrayOutputStream baos = new ByteArrayOutputStream(10240);

    document.writeTo(new DataOutputStream(baos));

    return (baos.toByteArray());
  }

  /** Show the event parameter dialog */
  private void showEventDialog(final Point anchor) {
    try {
      eventDialog.rebuildPanel();
      Dimension size = eventDialog.getSize();
      anchor.translate(-(int) (size.getWidth() / 2.0D), -(int) (size.getHeight() / 2.0D));
      eventDialog.setLocation(anchor);
      eventDialog.setVisible(true);
    } catch (final Exception ex) {
      System.out.println(ex.getMessage());
    }
  }

  /** Show the action parameter dialog */
  private void showActionDialog(final Point anchor) {
    try {
      actionDialog.layoutEditor();
      final Dimension size = actionDialog.getSize();
      anchor.translate(-(int) (size.getWidth() / 2.0D), -(int) (size.getHeight() / 2.0D));
      actionDialog.setLocation(anchor);
      actionDialog.setVisible(true);
    } catch (final Exception ex) {
      System.out.println(ex.getMessage());
    }
  }

  /** Show the Configuration dialog */
  private void showConfiguration() {
    final ConfigurationDialog dialog = new ConfigurationDialog(this, document);
    if (dialog.isValid()) {
      setModified(true);
    }
  }

  /** Show data fields configuration dialog */
  private void defineDataFields() {
    final DataFieldsDialog dialog = new DataFieldsDialog(this, document);
    if (dialog.isValid()) {
      final GpioEvent item = (GpioEvent) eventCombo.getSelectedItem();
      if (item.getId() == 131072) {
        eventDialog.loadSettings(item);
      }

      final GpioAction action = (GpioAction) actionCombo.getSelectedItem();
      if (action.getId() == 1281) {
        actionDialog.setAction(action);
      }
    }
  }

  /** Show report definition dialog */
  private void defineReports() {
    final ReportsDialog dialog = new ReportsDialog(this, document);
    if (dialog.isValid()) {
      final GpioAction item = (GpioAction) actionCombo.getSelectedItem();
      if (item.getId() == 1282) {
        actionDialog.setAction(item);
      }
    }
  }

  /** Show timer definition dialog */
  private void defineTimers() {
    final TimerDialog dialog = new TimerDialog(this, document);
    if (dialog.isValid()) {
      final GpioEvent event = (GpioEvent) eventCombo.getSelectedItem();
      if (event.getId() == 131073) {
        eventDialog.loadSettings(event);
      }
      final GpioAction action = (GpioAction) actionCombo.getSelectedItem();
      if (action.getId() == 1283) {
        actionDialog.setAction(action);
      }
    }
  }

  /** Reload the event and action lists for the current mode */
  private void refreshModels() {
    final int level = document.getMode();
    eventCombo.setAction(null); // remove registered action because we are resetting the lists
    eventCombo.removeAllItems();
    actionCombo.setAction(null); // remove registered action because we are resetting the lists
    actionCombo.removeAllItems();
    // add new items to lists
    Object[] items = GpioEvent.listEvents(level);
    for (int i = 0; i < items.length; i++) {
      eventCombo.addItem(items[i]);
      ((DisplayItem) items[i]).level = level;
    }

    items = GpioAction.listActions(level);
    for (int i = 0; i < items.length; i++) {
      actionCombo.addItem(items[i]);
      ((DisplayItem) items[i]).level = level;
    }
    eventCombo.setAction(resources.getAction("eventChanged"));
    actionCombo.setAction(resources.getAction("actionChanged"));

    titledBorder.setTitle(resources.getString("event2Action") + " - "
        + (level == 1 ? resources.getLabel("impact") : resources.getLabel("thermal")));
    repaint();
  }

  /**
   * Validate all mappings and show messages if anything is invalid.
   */
  private void showTableWarnings() {
    int returnedState = 0;
    final Enumeration enumeration = getTables().elements();
    while (enumeration.hasMoreElements()) {
      final MappingTable model = (MappingTable) enumeration.nextElement();
      final int state = model.validateMappings();
      returnedState |= state;
    }

    if (returnedState != 0) {
      String display = "";
      if ((returnedState & 1) == 1) {
        display = resources.getErrorText("tableHasErrors");
      }
      if ((returnedState & 2) == 2) {
        display += resources.getErrorText("tableHasWarning");
      }
      display += resources.getErrorText("tableErrorWarningAction");
      JOptionPane.showMessageDialog(this, display, resources.getString("warning"), JOptionPane.WARNING_MESSAGE);
    }
  }

  /**
   * Set modified state and update title if necessary.
   * @param modified flag indicating state to set
   */
  protected void setModified(final boolean modified) {
    if (this.modified != modified) {
      this.modified = modified;
      updateTitle();
    }
  }

  /** Update the title to display new document name or indicate modified state. */
  private void updateTitle() {
    super.setTitle(title + " - " + document.getName() + (modified ? "*" : ""));
  }

  /**
   * Show where the user's manual is located, relative to the working directory in "docs".
   */
  void showManual() {
    JOptionPane.showMessageDialog(null, "The user's manual is provided as a word docucument.\n"
        + "and as a htm file. You either need to have Microsoft Word\n" + "installed or a viewer that can display htm pages, e.g.\n"
        + "Internet Explorer.\n\n" + "The manual file is at the following location:\n\n" + System.getProperty("user.dir") + File.separatorChar + "docs"
        + File.separatorChar, "User's Manual Location", JOptionPane.INFORMATION_MESSAGE);
  }

  /**
   * A mode change rebuilds the combo lists first and then validates the mappings again, because
   * mappings may no longer fit the new lists.
   */
  public void propertyChange(final PropertyChangeEvent e) {
    final String property = e.getPropertyName();
    if (property.equals("DocumentNameChanged")) {
      updateTitle();
    } else if (property.equals("MODEL_CHANGED")) {
      refreshModels();
      showTableWarnings(); // validate mappings again
    }
  }

  /**
   * Forwards a key event to the private handleKeyPress, so listener classes outside this class can
   * reach it.
   */
  static void access$000(final PanelDialog dialog, final KeyEvent event) {
    dialog.handleKeyPress(event);
  }

  /** Keeps listening for changes in Document */
  private static class PropertyLabel extends JLabel implements PropertyChangeListener {
    String propertyName;

    private final PanelDialog owner;

    public PropertyLabel(final PanelDialog owner, final String initialText, final String tooltip, final String changeID) {
      this(owner, initialText);
      ToolTipManager.sharedInstance().registerComponent(this);
      setToolTipText(tooltip);
      propertyName = changeID;
    }

    public PropertyLabel(final PanelDialog owner, final String initialText) {
      super(initialText);
      this.owner = owner;
      propertyName = "";
      setBorder(loweredBorder);
      setAlignmentX(0.5f);
    }

    public void propertyChange(final PropertyChangeEvent e) {
      if ((e.getPropertyName()).equals(propertyName)) {
        final Object id = e.getPropagationId();
        final Object value = e.getNewValue();
        setText(id != null ? id.toString() : (value != null ? value.toString() : ""));
      }
    }

  } // end of PropertyLabel

  /**
   * A table view for one MappingTable. Dragging with the left button reorders mappings, the
   * selection controls the update action, and the owner's key and mouse listeners are attached to
   * it.
   */
  static class MappingTableView extends JTable {
    boolean dragging;

    private int dragRow;

    DefaultTableCellRenderer headerRenderer;

    private final PanelDialog owner;

    /**
     * Column 0 is fixed at 20 pixels. The row height follows the height of the default mapping
     * icon, or 15 when that icon is null.
     */
    public MappingTableView(final PanelDialog owner, final MappingTable model) {
      super(model);
      this.owner = owner;
      dragging = false;
      dragRow = -1;
      headerRenderer = new FClosure9(this);

      setDefaultRenderer(Mapping.class, new ActionCellRenderer());
      final TableColumn header0 = getColumn(model.getColumnName(0));
      header0.setMaxWidth(20);
      header0.setMinWidth(20);

      getColumn(model.getColumnName(1));

      addKeyListener(owner.keyListener);
      addMouseListener(owner.mouseListener);

      this.getTableHeader().setDefaultRenderer(headerRenderer);
      headerRenderer.setBorder(UIManager.getBorder("TableHeader.cellBorder"));

      this.getTableHeader().setReorderingAllowed(false);
      this.setBackground(Color.white);
      final Icon mappingIcon = new Mapping().getIcon();
      this.setRowHeight(mappingIcon != null ? mappingIcon.getIconHeight() : 15);
    }

    /** Overridden to extend in order to set a selected row */
    public void tableChanged(final TableModelEvent e) {
      super.tableChanged(e);
      if (e.getType() == TableModelEvent.INSERT) {
        this.changeSelection(e.getFirstRow(), e.getColumn(), false, false);
      }
    }

    /**
     * A left-button press records the row under the pointer as the drag origin, and the release
     * clears it back to -1. rowAtPoint gives -1 outside the rows.
     */
    protected void processMouseEvent(final MouseEvent e) {
      final int id = e.getID();
      if ((e.getModifiers() & InputEvent.BUTTON1_MASK) > 0) {
        final int row = rowAtPoint(e.getPoint());
        if (id == MouseEvent.MOUSE_PRESSED) {
          dragRow = row;
        } else if (id == MouseEvent.MOUSE_RELEASED) {
          dragRow = -1;
        }
      }
      super.processMouseEvent(e);
    }

    /**
     * Each time a left-button drag enters another row, the mapping is moved from dragRow to that
     * row and the drag continues from there. Pressing on row 2 and dragging down gives moves 2→3
     * and then 3→4, and the selection follows the mapping.
     */
    protected void processMouseMotionEvent(final MouseEvent e) {
      final int id = e.getID();
      if ((e.getModifiers() & InputEvent.BUTTON1_MASK) > 0 && id == MouseEvent.MOUSE_DRAGGED) {
        final int row = rowAtPoint(e.getPoint());
        if (row != -1 && row != dragRow) {
          final MappingTable model = (MappingTable) getModel();
          model.moveMapping(dragRow, row);
          dragRow = row;
          setRowSelectionInterval(dragRow, dragRow);
        }
      }
      super.processMouseMotionEvent(e);
    }

    /**
     * Enables Update only while exactly one row is selected: a single row has equal minimum and
     * maximum indexes, and an empty or multi-row selection disables it.
     */
    public void valueChanged(final ListSelectionEvent e) {
      super.valueChanged(e);
      final Action action = resources.getAction("updateMapping");
      if (action != null) {
        final ListSelectionModel model = (ListSelectionModel) e.getSource();
        if (!model.isSelectionEmpty() && (model.getMinSelectionIndex() == model.getMaxSelectionIndex())) {
          action.setEnabled(true);
        } else {
          action.setEnabled(false);
        }
      }
    }

  } // end of MappingTableView

  /** Combo with specialized renderer. */
  static class EntityComboBox extends JComboBox {
    EntityCellRenderer renderer;

    /**
     * Read and cleared by onEventChanged and onActionChanged; when set, they open the parameter
     * dialog centred on lastLocation.
     */
    boolean pendingChange;
    Point lastLocation;

    private final PanelDialog owner;

    public EntityComboBox(final PanelDialog owner, final Object[] items) {
      super(items);
      this.owner = owner;
      renderer = new EntityCellRenderer(owner);
      pendingChange = false;
      lastLocation = new Point();
      setRenderer(renderer);
    }

    /**
     * Items with ID -268435456 and disabled items are not selected, and the call then changes
     * nothing. The config is set before the checks, so isEnabled is evaluated against the current
     * document.
     */
    public void setSelectedIndex(final int index) {
      final ComboItem item = (ComboItem) this.getItemAt(index);
      // must update config first
      item.setConfig(owner.document);
      if (item.getId() != -268435456 && item.isEnabled()) {
        super.setSelectedIndex(index);
      }
    }

    /**
     * Enable or disable all items with the specified ID.
     * @param enable the new enabled state
     * @param id the item ID
     */
    public void setItemsEnabled(final boolean enable, final int id) {
      final int count = getItemCount();
      for (int i = 0; i < count; i++) {
        final ComboItem item = (ComboItem) this.getItemAt(i);
        if (item.getId() == id) {
          item.setEnabledFlag(enable);
        }
      }
    }

    /**
     * Reinstalls the custom UI whenever the look and feel is updated, so the combo keeps it after
     * a theme change.
     */
    public void updateUI() {
      setUI(new FClosure6(this));
    }
  } // end of EntityComboBox

  /**
   * Routes a command to the owner by its NAME. Names without a branch here, and the cut, copy,
   * paste, delete and selectall branches, do nothing.
   */
  static class MenuAction extends AbstractAction {
    private final PanelDialog owner;

    public MenuAction(final PanelDialog owner, final String name) {
      super(name);
      this.owner = owner;
    }

    public void actionPerformed(final ActionEvent event) {
      final Object source = event.getSource();
      final String action = getValue(NAME).toString();

      if (action.equals("new")) {
        owner.clear();
      } else if (action.equals("newMapping")) {
        owner.resetEditor();
      } else if (action.equals("addMapping")) {
        owner.addMapping();
      } else if (action.equals("updateMapping")) {
        owner.updateMapping();
      } else if (action.equals("eventChanged")) {
        owner.onEventChanged();
      } else if (action.equals("actionChanged")) {
        owner.onActionChanged();
      } else if (action.equals("newMappingTable")) {
        owner.newTable(true);
      } else if (action.equals("deleteMappingTable")) {
        owner.removeTable();
      } else if (action.equals("renameMappingTable")) {
        owner.renameTable();
      } else if (action.equals("cut") || action.equals("copy") || action.equals("paste") || action.equals("delete")) {
      } else if (action.equals("configuration")) {
        owner.showConfiguration();
      } else if (action.equals("defineDataFields")) {
        owner.defineDataFields();
      } else if (action.equals("defineReports")) {
        owner.defineReports();
      } else if (action.equals("defineTimers")) {
        owner.defineTimers();
      } else if (action.equals("selectall")) {
      } else if (action.equals("eventParameters")) {
        // The dialog is centred on the screen position of the button that fired the action.
        owner.showEventDialog(((JButton) source).getLocationOnScreen());
      } else if (action.equals("parameters")) { // show parameter dialog from button click
        owner.showActionDialog(((JButton) source).getLocationOnScreen());
      } else if (action.equals("statusTimer")) {
        // Each timer tick replaces the status text with the current date and time.
        owner.setStatusText("" + new Date(System.currentTimeMillis()));
      } else if (action.equals("manual")) {
        owner.showManual();
      } else if (action.equals("quit")) {
        owner.confirmQuit();
      }
    }
  } // end of MenuAction

  /** Renderer to support editable items */
  static class EntityCellRenderer extends JLabel implements ListCellRenderer, Serializable {
    protected Border plainBorder;
    protected Border selectedBorder;
    private String tooltipText;
    private final PanelDialog owner;

    public EntityCellRenderer(final PanelDialog owner) {
      this.owner = owner;
      plainBorder = new EmptyBorder(1, 1, 1, 1);
      selectedBorder = new EtchedBorder(EtchedBorder.LOWERED);
      tooltipText = null;
      setOpaque(true);
      setBorder(plainBorder);
    }

    /**
     * Override superclass to always return a dimension that is at least 1 high so that editable list entries have the correct height
     * if the first one does not have any text.
     * @return a preffered size
     */
    public Dimension getPreferredSize() {
      final Dimension size;

      if (this.getText() == null || this.getText().equals("")) {
        this.setText(" ");
        size = super.getPreferredSize();
        this.setText("");
      } else {
        size = super.getPreferredSize();
      }

      return (size);
    }

    /**
     * The item's config is set before its ID and enabled state are read, as in
     * EntityComboBox.setSelectedIndex. The tooltip is written only for the selected row: a
     * disabled selected item shows its panel error, and any other selected item sets the tooltip
     * to null, which clears it.
     */
    public Component getListCellRendererComponent(final JList list, final Object value, final int index, final boolean isSelected,
        final boolean hasFocus) {

      tooltipText = null;
      if (value instanceof ComboItem) {
        final ComboItem item = (ComboItem) value;
        // must update config first
        item.setConfig(owner.document);
        if (item.getId() == -268435456) {
          setBorder(selectedBorder);
          setBackground(list.getSelectionBackground().brighter());
          setForeground(list.getSelectionForeground().brighter());
        } else if (!item.isEnabled()) {
          setBorder(plainBorder);
          setBackground(list.getBackground());
          setForeground(SystemColor.inactiveCaption);
          tooltipText = item.getPanelError();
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
      setText(value == null ? "" : value.toString());
      if (isSelected) {
        setToolTipText(tooltipText);
        list.setToolTipText(tooltipText);
      }
      return (this);
    }
  } // end of EntityCellRenderer
}
