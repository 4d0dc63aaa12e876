/*
 * Swing editor window for a GpioManager's event-to-action mapping configuration. The user fills a
 * form with a description, an event combo, an action combo and their parameter dialogs, then adds
 * the result as a Mapping to the selected tab; each tab holds a MappingTable in a JScrollPane,
 * backed by a GpioTableModel that the manager owns. Menu, toolbar and button commands are
 * ActionHandler objects registered by name in the shared resource manager, and each one calls back
 * into the frame. loadFromBytes rebuilds the tabs from a block stream, checking the password and
 * version blocks on the way, and toBytes writes the manager back out. buildUi must run first,
 * because it creates the status timer and registers the named actions that the other methods look
 * up.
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
import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComboBox;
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
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.Timer;
import javax.swing.ToolTipManager;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.tree.DefaultMutableTreeNode;

import com.dalvivik.pma.util.LocalizedStrings;
import com.dalvivik.pma.window.PasswordDialog;

abstract public class GpioConfigFrame extends JFrame implements GpioConstants, PropertyChangeListener {

  //STATIC DATA
  public static Runtime runtime = Runtime.getRuntime();
  private static final int STATE_NONE = 0;
  private static final int STATE_ACTIVE = 1;
  private static final int STATE_PENDING = 2;
  private static Border loweredBorder = BorderFactory.createLoweredBevelBorder();

  //RESOURCES
  protected static LocalizedStrings resourceManager = new LocalizedStrings('e', "com.dalvivik.pma.resources.GpioConfigManager");

  /**
   * Owns every block, entity and table model shown here; the frame passes itself in and hands this
   * same manager to each dialog and renderer.
   */
  protected GpioManager config = new GpioManager(this);
  /**
   * Set through setDirty after each edit, cleared when the window is shown or hidden; a true value
   * adds a trailing "*" to the title.
   */
  protected boolean dirty = false;

  //UI CONTROLS
  protected JMenuBar menuBar;
  protected JToolBar toolBar;
  /**
   * Starts as the localized application name; buildUi prefixes it once with "Advanced " or "Basic
   * ", and setDirty reuses it for each title rebuild.
   */
  private String title = resourceManager.getString("application");
  private JTextField descriptionField = new JTextField();
  /**
   * Both combos start from the mode-0 event and action lists; refreshComboBoxes refills them when
   * the manager's mode changes.
   */
  private EventComboBox eventCombo = new EventComboBox(this, GpioEvent.getEvents(0));
  private EventComboBox actionCombo = new EventComboBox(this, GpioAction.getActions(0));
  /**
   * Left-hand status cell: showStatus writes messages here, and the status timer then overwrites
   * it with the current date.
   */
  private JLabel statusLabel = new StatusLabel(this, "Status:");
  private JButton parametersButton = new JButton();
  private JTabbedPane tabbedPane = new JTabbedPane(JTabbedPane.BOTTOM);
  private Timer statusTimer;

  /**
   * Title of the form panel; loadFromBytes and refreshComboBoxes reset its suffix to the impact or
   * thermal label from the current mode.
   */
  private TitledBorder panelBorder = new TitledBorder(BorderFactory.createEtchedBorder(Color.white, new Color(134, 134, 134)), resourceManager.getString("event2Action") + " - " + resourceManager.getLabel("thermal"));

  /**
   * Both parameter dialogs are built once and reused; buildMappingFromForm reads the current event
   * parameters and action from them.
   */
  private ActionParametersDialog actionDialog = new ActionParametersDialog(this, config);
  private EventParameterDialog eventDialog = new EventParameterDialog(this, config);

  //CONSTANTS
  public static final int MAX_TABS = 3;

  //EVENT HANDLERS
  private KeyListener keyListener = new A7Closure(this);

  private MouseListener mouseListener = new A7Closure2(this);

  // true when every mapping table passes its own check
  public boolean allTablesValid() {
    // Walks the models of all tables in the manager, not just the visible tab, and stops at the
    // first that fails; with no tables the result is true.
    Enumeration tables = getMappingTables().elements();
    while (tables.hasMoreElements()) {
      if (!((GpioTableModel)tables.nextElement()).isValid()) {
        return false;
      }
    }
    return true;
  }

  private void addDefaultTable() {
    // Asks mapping block 0 for a new table model and shows it as a new tab.
    addMappingTab( ( (MappingBlock)config.getEntity(0) ).addNewTable());
  }

  private void addMappingTab(GpioTableModel model){
    // Wrapping in a JScrollPane is relied on by getSelectedTable and renameMappingTable, which
    // unwrap the viewport view back to the MappingTable.
    MappingTable mappingTable = new MappingTable(this, model);
    tabbedPane.addTab(model.getName(), model.getIcon(), new JScrollPane(mappingTable));
    // Action items with id 1280 are enabled only while more than one tab exists; with a single tab
    // they show greyed and cannot be selected in the combo.
    actionCombo.setItemsEnabled(tabbedPane.getTabCount()>1, 1280);
  }

  private void addNewMappingTable() {
    addDefaultTable();
    // Selects the tab just appended before renaming, because renameMappingTable acts on the
    // selected tab.
    tabbedPane.setSelectedIndex(tabbedPane.getTabCount()-1);
    renameMappingTable();
  }

  private void deleteMappingTable() {
    int tabIndex = tabbedPane.getSelectedIndex();
    // The block's returned code decides the warning below; the tab is removed at the same index
    // afterwards, so tab order must match the block's table order.
    int result = ( (MappingBlock)config.getEntity(0) ).removeTable(tabIndex);

    // Code 3 means some mappings pointing at the removed table were disabled, so the user is told
    // to check them.
    if(result == 3){
      JOptionPane.showMessageDialog(this, "One or more mappings were disabled because they\nreferenced the removed table. Plaese verify the\naffected mappings.", resourceManager.getString("warning"), JOptionPane.WARNING_MESSAGE);
    }

    tabbedPane.removeTabAt(tabIndex);
    setDirty(true);
  }

  private void renameMappingTable() {
    int tableIndex = tabbedPane.getSelectedIndex();

    // With no tab selected the index is -1 and nothing happens.
    if (tableIndex >= 0) {
      Object result = null;

      result = JOptionPane.showInputDialog(this,
                                           "Enter name of mapping table (max 15 ch).",
                                           "Change Mapping Table Name",
                                           JOptionPane.QUESTION_MESSAGE,
                                           null,
                                           null,
                                           tabbedPane.getTitleAt(tableIndex));

      // A cancelled dialog returns null and fails this test, so the name stays as it was.
      if (result instanceof String) {
        String name = (String)result;
        // Truncates before trimming: "  Long Table Name ABC" keeps its first 15 characters, "
        // Long Table Na", which trims to "Long Table Na".
        name = name.substring(0, Math.min(15, name.length())).trim();
        ( (GpioTableModel)( (MappingTable)( (JScrollPane)tabbedPane.getComponentAt(tableIndex)).getViewport().
         getView()).getModel()).setName(name);
        setTabTitle(tableIndex, name);
      }
    }
  }

  protected Vector getMappingTables() {
    // Entity type 6 in the manager holds the table models; index 0 of this vector is the tab that
    // buildUi and reset show first.
    return config.getEntities(6);
  }

  protected void buildUi() throws Exception {

    // Manager flag 1 picks the "Advanced " or "Basic " title prefix and is also checked against a
    // loaded file's version block.
    boolean hasAdvancedFlags = config.hasFlags(1);

    title = (hasAdvancedFlags ? "Advanced " : "Basic ") + title;
    setTitle(title + " - " + config.getHeader());

    String[] actionNames = {
        "new", "quit",
        "parameters", "eventParameters","newMapping", "addMapping", "updateMapping", "configuration",
        "eventChanged", "actionChanged", "statusTimer",
        "about", "manual", "deleteMappingTable", "newMappingTable", "renameMappingTable", "defineDataFields",
        "defineReports", "defineTimers", "definePowerUpConfig"
    };

    AbstractAction action;
    // Each name becomes an ActionHandler registered under that name; this must run before the menu
    // bar, toolbar and getAction calls below, which find the actions by name.
    for (int i = 0; i < actionNames.length; i++) {
      action = new ActionHandler(this, actionNames[i]);
      resourceManager.register(action.getValue(Action.NAME), action);
    }

    menuBar = resourceManager.getMenuBar("menubar");
    setJMenuBar(menuBar);

    toolBar = resourceManager.getToolBar("toolbar");
    toolBar.setFloatable(false);

    AbstractButton eventParametersButton = new JButton(resourceManager.getAction("eventParameters"));
    eventParametersButton.setText(resourceManager.getLabel("parameters") + "...");

    JPanel controlsPanel = new JPanel(new GridBagLayout());
    controlsPanel.setBorder(panelBorder);
    controlsPanel.add(new JLabel(resourceManager.getLabel("desrciption") + ":"), new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 11), 0, 0));
    controlsPanel.add(descriptionField, new GridBagConstraints(1, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 5, 5), 0, 0));
    controlsPanel.add(new JLabel(resourceManager.getLabel("event") + ":"), new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 11), 0, 0));
    controlsPanel.add(eventCombo, new GridBagConstraints(1, 1, 1, 1, 0.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 5, 5), 0, 0));
    controlsPanel.add(new JLabel(resourceManager.getLabel("action") + ":"), new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 11), 0, 0));
    controlsPanel.add(actionCombo, new GridBagConstraints(1, 2, 1, 1, 0.0, 1.0, GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 0, 5), 0, 0));
    controlsPanel.add(eventParametersButton, new GridBagConstraints(2, 1, 1, 1, 0.0, 1.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
    controlsPanel.add(parametersButton, new GridBagConstraints(2, 2, 1, 1, 0.0, 1.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));

    AbstractButton newMappingButton = new JButton(resourceManager.getAction("newMapping"));
    AbstractButton addMappingButton = new JButton(resourceManager.getAction("addMapping"));
    AbstractButton updateMappingButton = new JButton(resourceManager.getAction("updateMapping"));

    addMappingButton.setText(resourceManager.getLabel("add"));
    newMappingButton.setText(resourceManager.getLabel("new"));
    updateMappingButton.setText(resourceManager.getLabel("update"));

    JPanel buttonPanel = new JPanel(new GridLayout(3, 1, 5, 5));
    buttonPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEtchedBorder(Color.white, new Color(148, 145, 140)), BorderFactory.createEmptyBorder(5, 5, 5, 5)));
    buttonPanel.add(newMappingButton, null);
    buttonPanel.add(addMappingButton, null);
    buttonPanel.add(updateMappingButton, null);

    JPanel topPanel = new JPanel(new GridBagLayout());
    topPanel.add(controlsPanel, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 5, 5), 0, 0));
    topPanel.add(buttonPanel, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(13, 0, 7, 0), 0, 0));

    JPanel tabsPanel = new JPanel(new BorderLayout());
    tabsPanel.add(tabbedPane, BorderLayout.CENTER);

    JPanel centerPanel = new JPanel(new BorderLayout());
    centerPanel.add(topPanel, BorderLayout.NORTH);
    centerPanel.add(tabsPanel, BorderLayout.CENTER);

    // These three cells listen for the named properties of the settings block, and the two below
    // listen to the version block; each shows the new value whenever its property fires.
    StatusLabel inputsStateLabel = new StatusLabel(this, "00000000", "Initial Opto-Input state.", "INITIAL_INPUT");
    StatusLabel outputsStateLabel = new StatusLabel(this, "00000000", "Initial Opto-Output state.", "INITIAL_OUTPUT");
    StatusLabel relayStateLabel = new StatusLabel(this, "0000", "Initial relay state.", "INITIAL_RELAY");

    AbstractGpioBlock gpioSettings = (GpioSettings)config.getEntity(7);
    gpioSettings.addListener(inputsStateLabel);
    gpioSettings.addListener(outputsStateLabel);
    gpioSettings.addListener(relayStateLabel);

    StatusLabel requiredLevelLabel = new StatusLabel(this, "0", "GPIO firmware level required.", "REQUIRED_LEVEL_CHANGED");
    StatusLabel productOptionsLabel = new StatusLabel(this, "B", "Printer firmware required: A = AGM Enabled, B = Basic.", "PRODUCT_OPTIONS_CHANGED");

    AbstractGpioBlock versionBlock = (VersionBlock)config.getEntity(1);
    versionBlock.addListener(requiredLevelLabel);
    versionBlock.addListener(productOptionsLabel);

    JPanel bottomPanel = new JPanel(new GridBagLayout());
    bottomPanel.add(statusLabel, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
    bottomPanel.add(productOptionsLabel, new GridBagConstraints(1, 0, 1, 1, 0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
    bottomPanel.add(inputsStateLabel, new GridBagConstraints(3, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
    bottomPanel.add(outputsStateLabel, new GridBagConstraints(4, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
    bottomPanel.add(relayStateLabel, new GridBagConstraints(5, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

    Container content = getContentPane();
    content.setLayout(new BorderLayout());
    content.add(toolBar, BorderLayout.NORTH);
    content.add(centerPanel, BorderLayout.CENTER);
    content.add(bottomPanel, BorderLayout.SOUTH);

    eventCombo.setAction(resourceManager.getAction("eventChanged"));
    actionCombo.setAction(resourceManager.getAction("actionChanged"));
    parametersButton.setAction(resourceManager.getAction("parameters"));

    parametersButton.setText(resourceManager.getLabel("parameters") + "...");
    resourceManager.getAction("updateMapping").setEnabled(false);

    // Shows the first table so the form has a tab before reset; reset below clears the tabs and
    // adds the first table again after resetting the manager.
    addMappingTab( (GpioTableModel)getMappingTables().elementAt(0));

    clearInputs();

    // Fires every second; its action writes the current date to the status cell, and showStatus
    // lengthens the first delay so a message stays up for a while.
    statusTimer = new Timer(1000, resourceManager.getAction("statusTimer"));
    statusTimer.start();

    reset();
  }

  // a window close is vetoed when confirmClose() returns false
  protected void processWindowEvent(WindowEvent e){
    if(e.getID() == WindowEvent.WINDOW_CLOSING && !confirmClose())
      return;
    super.processWindowEvent(e);
  }

  /**
   * Ends the JVM at once with status 0; processWindowEvent and the quit command both go through
   * here.
   */
  protected boolean confirmClose(){
    System.exit(0);
    return false;
  }

  private void handleKeyPress(KeyEvent evt) {
    int code = evt.getKeyCode();
    // Enter loads the selected mapping into the form only when a row is selected, but the key is
    // consumed either way so the table doesn't move the selection.
    if (code == KeyEvent.VK_ENTER) {
      if (getSelectedTable().getSelectedRowCount() > 0) {
        editSelectedMapping();
      }
      evt.consume();
    }
    else if (code == KeyEvent.VK_DELETE) {
      deleteSelectedMappings();
      evt.consume();
    }
  }

  private void deleteSelectedMappings() {
    JTable table = getSelectedTable();

    if (table.getSelectedRowCount() > 0) {
      GpioTableModel tableModel = (GpioTableModel)table.getModel();
      int selectedRows[] = table.getSelectedRows();
      tableModel.removeMappings(selectedRows);
      setDirty(true);

      // Reselects one row near the deleted block: removing rows 3 and 4 of 5 leaves 3 rows, so row
      // min(3, 2) = 2 is selected; an empty table disables update instead.
      int rows = table.getRowCount();
      if (rows > 0) {
        int row = Math.min(selectedRows[0], rows - 1);
        table.getSelectionModel().setSelectionInterval(row, row);
      }
      else {
        resourceManager.getAction("updateMapping").setEnabled(false);
      }

    }
  }

  protected void reset() {
    // Tabs are cleared before the manager reset so no tab keeps a table model that the reset has
    // replaced.
    tabbedPane.removeAll();
    config.resetAll();
    addMappingTab( (GpioTableModel)getMappingTables().elementAt(0));
    clearInputs();
  }

  /**
   * Showing the window always starts from a fresh configuration, and both hiding and showing clear
   * the dirty flag.
   */
  public void setVisible(boolean state) {
    super.setVisible(state);
    if (!state) {
      dirty = false;
    }
    else {
      dirty = false;
      reset();
    }
  }

  private void clearInputs() {
    descriptionField.setText("");
    // Index 0 is selected through EventComboBox.setSelectedIndex, which ignores separator and
    // disabled items, so selection can stay unchanged if item 0 is one of them.
    eventCombo.setSelectedIndex(0);
    actionCombo.setSelectedIndex(0);
    descriptionField.requestFocus();
  }

  private void addMapping() {
    // The action carries its target table index in value2; when action 1280 targets the tab
    // currently selected, the action dialog opens first so the user can confirm or change it.
    Mapping mapping = buildMappingFromForm();
    GpioAction action = mapping.getGpioAction();

    // if this action goes to the current table show parameters dialog to confirm
    if (action.getId() == 1280 && getSelectedTabIndex() == action.value2) {
      // show dialog to select Goto table
      showActionDialog();
      // Cancelling the dialog aborts the add, and nothing is marked dirty.
      if (actionDialog.getResult() != JOptionPane.OK_OPTION) {
        return;
      }
      //update Mapping with new action
      mapping = buildMappingFromForm();
    }

    ( (GpioTableModel)getSelectedTable().getModel()).addMapping(mapping);
    setDirty(true);
  }

  private Mapping buildMappingFromForm() {
    // A new Mapping is built from the current form each time, using the parameters held by the two
    // dialogs rather than the combo items.
    return new Mapping(descriptionField.getText(), eventDialog.getEventParameters(), actionDialog.getAction(), config);
  }

  private void updateMapping() {
    JTable table = getSelectedTable();
    int[] selection = table.getSelectedRows();

    // only a single selection is updated
    if(selection.length == 1){
      ((GpioTableModel)table.getModel()).replaceMapping(buildMappingFromForm(), selection[0]);
      // Restores the row selection after the model replaces the row, keeping the update button
      // enabled.
      table.setRowSelectionInterval(selection[0], selection[0]);
      setDirty(true);
    }
  }

  /**
   * Assumes exactly one row matters: only the lead selected row is shown, via
   * JTable.getSelectedRow.
   */
  final void editSelectedMapping() {
    JTable table = getSelectedTable();
    GpioTableModel model = (GpioTableModel)table.getModel();
    showMapping(model.getMapping(table.getSelectedRow()));
  }

  private void showMapping(Mapping mapping) {

    GpioEvent gpioEvent = mapping.getGpioEvent();
    GpioAction gpioAction = mapping.getGpioAction();

    //SET Combo-Boxes
    boolean found = false;
    GpioEvent event;
    int count = eventCombo.getItemCount();

    // For these three category values the combo is matched by event id; for every other category
    // the first combo item in the same category is taken.
    if (gpioEvent.category != Integer.MIN_VALUE &&
        gpioEvent.category != -2147483136 &&
        gpioEvent.category != -2147352576) {

      for (int i = 0; i < count && !found; i++) {
        event = (GpioEvent)eventCombo.getItemAt(i);
        if (gpioEvent.category == event.category) {
          eventCombo.setSelectedIndex(i);
          found = true;
        }
      }
    }
    else {
      for (int i = 0; i < count && !found; i++) {
        event = (GpioEvent)eventCombo.getItemAt(i);
        if (gpioEvent.id == event.id) {
          eventCombo.setSelectedIndex(i);
          found = true;
        }
      }
    }
    // Parameters are loaded into the dialog only when a matching combo item was found; otherwise
    // the form falls back to item 0.
    if (!found) {
      eventCombo.setSelectedIndex(0);
    }
    else {
      eventDialog.loadEventParameters(gpioEvent);
    }

    resourceManager.getAction("eventParameters").setEnabled(gpioEvent.hasParameters());

    found = false;
    count = actionCombo.getItemCount();

    for (int i = 0; i < count && !found; i++) {
      GpioAction action = (GpioAction)actionCombo.getItemAt(i);
      switch (gpioAction.id) {
        // A stored action with id 785 is shown as combo item 784, since the combo is matched on
        // that id instead.
        case 785:
          if (action.id == 784) {
            actionCombo.setSelectedIndex(i);
            found = true;
          }
          break;

        default:
            if (action.id == gpioAction.id) {
              actionCombo.setSelectedIndex(i);
              found = true;
            }
            break;
      }
    }
    // onActionChanged is called so the action dialog and parameters button follow the fallback
    // item rather than the stored action.
    if (!found) {
      actionCombo.setSelectedIndex(0);
      onActionChanged();
    }
    else {
      actionDialog.setAction(gpioAction);
    }

    parametersButton.setEnabled(gpioAction.hasParameters());
    descriptionField.setText(mapping.getName());
  }

  private void onEventChanged() {
    GpioEvent gpioEvent = (GpioEvent)eventCombo.getSelectedItem();
    eventCombo.setPopupVisible(false);

    // Missing reference 1 asks whether to define the entity; if it is still undefined afterwards,
    // the case falls through to 2 and the combo reverts to item 0.
    switch (gpioEvent.getMissingRef()) {
      case 1:
        if (checkEntityDefined(gpioEvent)) break;
      case 2:
        eventCombo.setSelectedIndex(0);
        gpioEvent = (GpioEvent)eventCombo.getSelectedItem();
        break;
      default:
        break;
    }

    // Action items with id 240 are usable only for this event category; switching to another
    // category disables them and clears that action if it was selected.
    if (gpioEvent.category == -2147482624) {
      actionCombo.setItemsEnabled(true, 240);
    }
    else {
      actionCombo.setItemsEnabled(false, 240);
      if ( ( (GpioEntity)actionCombo.getSelectedItem()).getId() == 240) {
        actionCombo.setSelectedIndex(0);
      }
    }

    eventDialog.loadEventParameters(gpioEvent);
    resourceManager.getAction("eventParameters").setEnabled(gpioEvent.hasParameters());
  }

  private void onActionChanged() {
    GpioAction action = (GpioAction)actionCombo.getSelectedItem();
    actionCombo.setPopupVisible(false);

    // Same missing-reference handling as onEventChanged: 1 offers to define the entity, and 2, or
    // a failed define, reverts to item 0.
    switch (action.getMissingRef()) {
      case 1:
        if (checkEntityDefined(action)) break;
      case 2:
        actionCombo.setSelectedIndex(0);
        action = (GpioAction)actionCombo.getSelectedItem();
        break;
      default:
        break;
    }

    actionDialog.setAction(action);
    parametersButton.setEnabled(action.hasParameters());
  }

  private boolean checkEntityDefined(AbstractGpioEntity entity) {
    // The dialog offers Yes/No, and YES_OPTION shares the value 0 with OK_OPTION, so Yes passes
    // this test and runs the entity's define action by its registered name.
    if (JOptionPane.showConfirmDialog(this, resourceManager.getText("entityNotDefined"), resourceManager.getString("warning"), JOptionPane.YES_NO_OPTION) == JOptionPane.OK_OPTION) {
      ActionListener action = resourceManager.getAction(entity.getDefineKeyword());
      if (action != null) {
        action.actionPerformed(new ActionEvent(this, 0, "defineEntity"));
      }
    }
    // The result is read from the entity after the dialog, so a successful define clears the
    // missing reference and keeps the selection.
    return entity.getMissingRef() == 0;
  }


  protected void loadFromBytes(byte[] bytes) {

    try {
      tabbedPane.removeAll();
      // The mode is saved before the reset so the combo lists are rebuilt only if the loaded file
      // switches mode.
      int prevMode = config.getMode();

      config.resetAll();
      ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
      DataInputStream in = new DataInputStream(bais);
      // A shared no-op block acts as the reader: read returns each typed block in turn, and the
      // manager set here receives the data it parses.
      AbstractGpioBlock parser = AbstractGpioBlock.NOOP_BLOCK;
      parser.setManager(config);

      // Reads until the byte array is used up; mapping blocks create tabs, and the table name
      // block must follow them, since setTabTitle ignores indexes without a tab.
      while (in.available() > 0) {
        AbstractGpioEntity block = (AbstractGpioBlock)parser.read(in);

        if (block instanceof MappingBlock) {
          loadTables( (MappingBlock)block);
          continue;

        }
        if (block instanceof VersionBlock) {
          continue;

        }
        if (block instanceof PasswordBlock) {
          // A failed password raises GpioException and stops the load before any later block is
          // read.
          checkPassword( (PasswordBlock)block);
          continue;

        }
        if (block instanceof MappingBlock.TableNameBlock) {
          loadTableTitles( (MappingBlock.TableNameBlock)block);
          continue;
        }
        // Blocks with id 65535, and any type not handled above, are skipped.
        if (block.id == 65535) {
          continue;
        }
      }

      // get version and validate
      validateVersion( (VersionBlock)config.getEntity(1));

      if (prevMode != config.getMode()) {
        refreshComboBoxes();
      }

    }
    catch (GpioException gpioexc) {
      // Any failure shows its message for 10 seconds and resets to an empty configuration,
      // dropping whatever was partly loaded.
      showStatus(gpioexc.getMessage(), 10);
      reset();
    }
    catch (Exception e) {
      showStatus("Error: reading data - " + resourceManager.getText(e.getMessage()) + " - ", 10);
      reset();
    }
    finally {
      // Runs on success and failure alike; mode 1 gives the impact label and every other mode the
      // thermal label.
      panelBorder.setTitle(resourceManager.getString("event2Action") + " - " + (config.getMode() == 1 ? resourceManager.getLabel("impact") : resourceManager.getLabel("thermal")));
      repaint();
    }
  }

  private void validateVersion(VersionBlock block) throws GpioException {
    // Files needing level 4 or higher are rejected with code 0; a file flagged 1 needs a manager
    // with flag 1, else code 1.
    if (block.getLevel() > 3) {
      throw new GpioException(this, resourceManager.getText("versionToOld"), 0);
    }

    if (block.hasFlag(1) && !config.hasFlags(1)) {
      throw new GpioException(this, resourceManager.getText("agmVersionRequired"), 1);
    }
  }

  private void checkPassword(PasswordBlock block) throws GpioException {
    // The dialog is given the expected password from the block and shown before its isValid result
    // is checked; a failed check gives code 2.
    PasswordDialog passwordDialog = new PasswordDialog(this, block.getPassword());
    passwordDialog.setIdentity(config.getHeader());
    passwordDialog.setVisible(true);
    if (!passwordDialog.isValid()) {
      throw new GpioException(this, resourceManager.getText("password"), 2);
    }
  }

  private void loadTables(MappingBlock mappings) {

    int tableCount = mappings.getTableCount();

    for (int i = 0; i < tableCount; i++){
      addMappingTab(mappings.getTable(i));
    }

    // The first tab is selected after all tabs are added.
    tabbedPane.setSelectedIndex(0);
  }

  private void loadTableTitles(MappingBlock.TableNameBlock block) {
    int tableCount = block.getTableCount();
    for (int i = 0; i < tableCount; i++)
      setTabTitle(i, block.getTableNameAt(i));
  }

  protected void showStatus(String msg, int duration) {
    setStatusText(msg);
    // The duration is in seconds: 10 gives 10000 ms before the timer's first tick, after which it
    // fires every 1000 ms and replaces the message with the date.
    statusTimer.setInitialDelay(duration * 1000);
    statusTimer.restart();
  }

  private void setStatusText(String msg) {
    statusLabel.setText(msg);
  }

  /**
   * A null parent becomes a new root holding this frame; since the method returns only a boolean,
   * the caller then learns only whether anything was found.
   */
  public boolean addTreeNodes(int id, int index, DefaultMutableTreeNode parent) {
    if (parent == null) {
      parent = new DefaultMutableTreeNode(this, true);
    }

    // report results by examining new child count
    int count = parent.getChildCount();

    // check each entity type to see if it makes use of entity
    switch (id) {
      // Id 0 checks entities of type 1 and then falls through to the table scan; ids 2 and 7 scan
      // only the tables; other ids add nothing and return false.
      case 0:
        addTreeNodesOfType(1, id, index, parent);
      case 2:
      case 7:
        addTreeNodesFromTables(id, index, parent);
        break;
      default:
        break;
    }

    return parent.getChildCount() > count;
  }

  private boolean addTreeNodesFromTables(int id, int data, DefaultMutableTreeNode parent) {
    int count = parent.getChildCount();
    // Each table model appends its own child nodes for mappings that use the entity; the result
    // compares the child count before and after.
    Object[] tables = getMappingTables().toArray();
    for (int i = 0; i < tables.length; i++){
      ((GpioTableModel)tables[i]).usesGpioEntity(id, data, parent);
    }
    return (parent.getChildCount() > count);
  }

  private boolean addTreeNodesOfType(int type, int id, int index, DefaultMutableTreeNode parent) {
    int count = parent.getChildCount();
    // A null vector for this type adds nothing and returns false.
    Vector entities = config.getEntities(type);

    if (entities != null) {
      for (Enumeration i = entities.elements(); i.hasMoreElements(); ) {
        ( (AbstractGpioEntity)i.nextElement()).usesGpioEntity(id, index, parent);
      }
    }

    return parent.getChildCount() > count;
  }

  protected String getTabTitle(int index) {
    // Out-of-range indexes, or a pane without tabs, give the fallback text "Not found."; every
    // result is trimmed.
    String value = "Not found.";
    int size = tabbedPane.getTabCount();

    if (size > 0 && index >= 0 && index < size) {
      value = tabbedPane.getTitleAt(index);
    }

    return value.trim();
  }

  private void setTabTitle(int index, String value) {
    int size = tabbedPane.getTabCount();

    if (size > 0 && index >= 0 && index < size) {
      tabbedPane.setTitleAt(index, value);
    }
  }

  protected int getSelectedTabIndex() {
    return tabbedPane.getSelectedIndex();
  }

  protected MappingTable getSelectedTable() {
    // Relies on every tab's component being a JScrollPane that wraps a MappingTable, as
    // addMappingTab creates.
    return (MappingTable) ( (JScrollPane)tabbedPane.getSelectedComponent()).getViewport().getView();
  }

  protected byte[] toBytes() throws IOException {
    // 10240 is only the starting buffer size; ByteArrayOutputStream grows as the manager writes.
    ByteArrayOutputStream baos = new ByteArrayOutputStream(10240);
    config.save(new DataOutputStream(baos));
    return baos.toByteArray();
  }

  private void showEventDialog(Point location) {
    // centered horizontally on the button
    eventDialog.setLocation(location.x - (eventDialog.getSize().width / 2), location.y);
    eventDialog.setVisible(true);
  }

  private void showActionDialog() {
    Point location = parametersButton.getLocationOnScreen();
    // centered horizontally on the button
    actionDialog.setLocation(location.x - (actionDialog.getSize().width / 2), location.y);
    actionDialog.setVisible(true);
  }

  private void openConfiguration() {
    int mode = config.getMode();
    // The mode is read before the dialog runs; if the dialog changes it, the combos are rebuilt
    // and every table is revalidated against the new mode.
    if (new GpioConfigDialog(this, config).isValid()) {
      setDirty(true);
      if (mode != config.getMode()) {
        refreshComboBoxes();
        showTableErrors();
      }
    }
  }

  private void openDataFieldsDialog() {
    if (new DataFieldsDialog(this, config).isValid()) {
      // After the data fields are edited, the dialogs reload only when the selected event or
      // action is one that reads them (ids 131072 and 1281), so their parameter lists stay
      // current.
      GpioEvent event = (GpioEvent)eventCombo.getSelectedItem();
      if (event.getId() == 131072) {
        eventDialog.loadEventParameters(event);
      }

      GpioAction action = (GpioAction)actionCombo.getSelectedItem();
      if (action.getId() == 1281) {
        actionDialog.setAction(action);
      }
    }
  }

  private void openReportsDialog() {
    // After reports are edited, only a selected action with id 1282 is pushed back into the action
    // dialog.
    if (new ReportDefinitionDialog(this, config).isValid()) {
      GpioAction action = (GpioAction)actionCombo.getSelectedItem();
      if (action.getId() == 1282) {
        actionDialog.setAction(action);
      }
    }
  }

  private void openTimersDialog() {
    // After timers are edited, reloads an event with id 131073 and an action with id 1283 if
    // either is selected.
    if (new TimerDialog(this, config).isValid()) {
      GpioEvent event = (GpioEvent)eventCombo.getSelectedItem();
      if (event.getId() == 131073) {
        eventDialog.loadEventParameters(event);
      }

      GpioAction action = (GpioAction)actionCombo.getSelectedItem();
      if (action.getId() == 1283) {
        actionDialog.setAction(action);
      }
    }
  }

  private void refreshComboBoxes() {
    int mode = config.getMode();

    // The combos' actions are detached while the lists are cleared and refilled, so the selection
    // changes don't run onEventChanged or onActionChanged on a half-built list; they are
    // reattached afterwards.
    eventCombo.setAction(null);
    eventCombo.removeAllItems();

    actionCombo.setAction(null);
    actionCombo.removeAllItems();

    Object[] events = GpioEvent.getEvents(mode);
    for (int i = 0; i < events.length; i++) {
      eventCombo.addItem(events[i]);
    }

    Object[] actions = GpioAction.getActions(mode);
    for (int i = 0; i < actions.length; i++) {
      actionCombo.addItem(actions[i]);
    }

    eventCombo.setAction(resourceManager.getAction("eventChanged"));
    actionCombo.setAction(resourceManager.getAction("actionChanged"));

    panelBorder.setTitle(resourceManager.getString("event2Action") + " - " + (mode == 1 ? resourceManager.getLabel("impact") : resourceManager.getLabel("thermal")));

    repaint();
  }

  public void showTableErrors() {
    int validationCode = 0;
    Enumeration elements = getMappingTables().elements();

    while (elements.hasMoreElements()) {
      // Table codes are OR-ed: one table returning 1 (errors) and another 2 (warnings) gives 3,
      // and both messages are shown.
      validationCode |= ( (GpioTableModel)elements.nextElement()).validateMappings();
    }

    if (validationCode != 0) {
      String message = "";

      if ( (validationCode & 1) == 1) {
        message = resourceManager.getText("tableHasErrors");
      }

      if ( (validationCode & 2) == 2) {
        message += resourceManager.getText("tableHasWarning");
      }

      JOptionPane.showMessageDialog(this, message + resourceManager.getText("tableErrorWarningAction"), resourceManager.getString("warning"),
                                    JOptionPane.WARNING_MESSAGE);
    }
  }

  protected void setDirty(boolean state) {
    dirty = state;
    // The title is built from the stored title, the mode label (0 gives thermal, any other mode
    // gives impact), the manager header, and "*" when dirty.
    setTitle(title + " - "
             + (config.getMode() == 0 ? resourceManager.getLabel("thermal") : resourceManager.getLabel("impact")) + " - "
             + config.getHeader() + (dirty ? "*" : ""));
  }

  void openManual() {
    try {
      // The guide is looked for as docs/gpioguide.doc under the working directory, joined with the
      // platform separator.
      String dirname = (System.getProperty("user.dir")).toString();
      String os = (System.getProperty("os.name")).toString().trim().toLowerCase();

      String fn = System.getProperty("file.separator");
      String filename = "gpioguide.doc";

      dirname += fn + "docs";

      fn = dirname + fn + filename;

      File file = new File(fn);
      if (file.exists()) {
        // Only Windows launches the file, through CMD START with an empty window title; other
        // systems just get a message naming the folder.
        if (os.startsWith("win")) {
          this.runtime.exec(new String[] {"CMD", "/X", "/Q", "/C", "START", "\"\"", "\"" + fn + "\""});
        }
        else {
          JOptionPane.showMessageDialog(this, resourceManager.getText("manual") + " '" + dirname + "'.", resourceManager.getString("information"),
                                        JOptionPane.INFORMATION_MESSAGE);
        }
      }
      else {
        JOptionPane.showMessageDialog(this, resourceManager.getText("manualNotFound1") + " '" + filename + "' " + resourceManager.getText("manualNotFound2") + " '" + dirname + "' .",
                                      resourceManager.getString("warning"), JOptionPane.WARNING_MESSAGE);
      }
    }
    catch (Exception e) {
      // Any failure, including a launch error, is only printed to standard output.
      System.out.println(e);
    }
  }

  //BEGIN PropertyChangeListener IMPLEMENTATION
  public void propertyChange(PropertyChangeEvent evt) {
    String event = evt.getPropertyName();
    Object value = evt.getNewValue();
    Object source = evt.getSource();

  }

  /**
   * Static bridge that lets listener objects outside the instance call the private key handler.
   */
  static void access$000(GpioConfigFrame frame, KeyEvent event) {
    frame.handleKeyPress(event);
  }

  /**
   * Table view for one GpioTableModel: renders Mapping cells, forwards keys and clicks to the
   * frame, and reorders rows by dragging with button 1.
   */
  static class MappingTable extends JTable {
    boolean modified;
    /**
     * Row under the pointer when button 1 was pressed, or -1 when no drag is in progress.
     */
    private int dragRow;
    DefaultTableCellRenderer headerRenderer;
    private final GpioConfigFrame outer;

    public MappingTable(final GpioConfigFrame frame, GpioTableModel model) {
      super(model);
      outer = frame;
      modified = false;
      dragRow = -1;

      headerRenderer = new A7Closure5(this);
      setDefaultRenderer(Mapping.class, new GpioCellRenderer());

      // The first column is fixed at 20 pixels wide.
      TableColumn column = getColumn(model.getColumnName(0));
      column.setMaxWidth(20);
      column.setMinWidth(20);

      column = getColumn(model.getColumnName(1));

      addKeyListener(frame.keyListener);
      addMouseListener(frame.mouseListener);
      tableHeader.setDefaultRenderer(headerRenderer);
      headerRenderer.setBorder(UIManager.getBorder("TableHeader.cellBorder"));
      tableHeader.setReorderingAllowed(false);
      setBackground(Color.white);

      Mapping mapping = new Mapping();
      Icon icon = mapping.getIcon();
      // Row height follows a default Mapping's icon height, or 15 pixels when it has no icon.
      setRowHeight((icon != null) ? icon.getIconHeight() : 15);
    }

    protected void processMouseEvent(MouseEvent e) {
      int id = e.getID();

      // Only events with button 1 held start or end a drag; all events still go on to JTable.
      if ( (e.getModifiers() & MouseEvent.BUTTON1_MASK) > 0) {

        int row = rowAtPoint(e.getPoint());
        if (id == MouseEvent.MOUSE_PRESSED) {
          dragRow = row;
        }
        else if (id == MouseEvent.MOUSE_RELEASED) {
          dragRow = -1;
        }
      }

      super.processMouseEvent(e);
    }

    protected void processMouseMotionEvent(MouseEvent e) {
      int id = e.getID();
      int drop;

      if ( (e.getModifiers() & MouseEvent.BUTTON1_MASK) > 0) {
        if (id == MouseEvent.MOUSE_DRAGGED) {
          drop = rowAtPoint(e.getPoint());
          // Each drag event moves the mapping from dragRow to the row under the pointer and makes
          // that row the new dragRow, so the dragged mapping follows the cursor as it moves.
          if (drop != -1 && drop != dragRow) {
            // drop row needs to be moved
            GpioTableModel model = (GpioTableModel)getModel();
            model.moveMapping(dragRow, drop);
            dragRow = drop;
            // reselect dragged row
            setRowSelectionInterval(dragRow, dragRow);
          }
        }
      }
      super.processMouseMotionEvent(e);
    }

    // toggle update button depending on state of selection
    public void valueChanged(ListSelectionEvent e) {
      super.valueChanged(e);
      Action action = resourceManager.getAction("updateMapping");
      if (action != null) {
        ListSelectionModel selectionModel = (ListSelectionModel) e.getSource();
        // Update is enabled only when exactly one row is selected, that is, when the selection's
        // minimum and maximum indexes are equal.
        if(!selectionModel.isSelectionEmpty() && selectionModel.getMinSelectionIndex() == selectionModel.getMaxSelectionIndex()){
          action.setEnabled(true);
        }else{
          action.setEnabled(false);
        }
      }

    }
  }

  /**
   * Combo for both events and actions: items are treated as OutputAction, and each item gets the
   * frame's manager before it is checked or drawn.
   */
  static class EventComboBox extends JComboBox {
    ItemRenderer renderer;
  private final GpioConfigFrame outer;

    public EventComboBox(GpioConfigFrame frame, Object[] items) {
      super(items);
      outer = frame;
      renderer = new ItemRenderer(outer);
      setRenderer(renderer);
    }

    // separators and disabled items cannot be selected
    public void setSelectedIndex(int index) {
      OutputAction item = (OutputAction)getItemAt(index);
      item.setManager(outer.config);
      // Items with id -268435456 and disabled items are refused silently, leaving the previous
      // selection in place.
      if (item.getId() != -268435456 && item.isEnabled()) {
        super.setSelectedIndex(index);
      }
    }

    public void setItemsEnabled(boolean value, int id) {
      int count = getItemCount();
      for (int i = 0; i < count; i++) {
        OutputAction item = (OutputAction)getItemAt(i);
        // Every item with the given id is switched, not just the first match.
        if (item.getId() == id) {
          item.setEnabled(value);
        }
      }
    }

    public void updateUI() {
      // Installs its own combo UI each time the look and feel is updated.
      setUI(new A7Closure3(this));
    }
  }

  /**
   * One instance per command name; actionPerformed compares its own NAME value to choose which
   * frame method to run.
   */
  static class ActionHandler
      extends AbstractAction {
    private final GpioConfigFrame outer;

    public ActionHandler(GpioConfigFrame frame, String name) {
      super(name);
      outer = frame;
    }

    public void actionPerformed(ActionEvent e) {
      Object source = e.getSource();
      String name = getValue(Action.NAME).toString();

      if (name.equals("new")) {
        outer.reset();
      }
      else if (name.equals("newMapping")) {
        outer.clearInputs();
      }
      else if (name.equals("addMapping")) {
        outer.addMapping();
      }
      else if (name.equals("updateMapping")) {
        outer.updateMapping();
      }
      else if (name.equals("eventChanged")) {
        outer.onEventChanged();
      }
      else if (name.equals("actionChanged")) {
        outer.onActionChanged();
      }
      else if (name.equals("newMappingTable")) {
        outer.addNewMappingTable();
      }
      else if (name.equals("deleteMappingTable")) {
        outer.deleteMappingTable();
      }
      else if (name.equals("renameMappingTable")) {
        outer.renameMappingTable();
      }
      else if (name.equals("cut") || name.equals("copy") || name.equals("paste")
               || name.equals("delete")) {

      }
      else if (name.equals("configuration")) {
        outer.openConfiguration();
      }
      else if (name.equals("defineDataFields")) {
        outer.openDataFieldsDialog();
      }
      else if (name.equals("defineReports")) {
        outer.openReportsDialog();
      }
      else if (name.equals("defineTimers")) {
        outer.openTimersDialog();
      }
      else if (name.equals("selectall")) {

      }
      else if (name.equals("eventParameters")) {
        // The event dialog is placed at the button that fired the command, so this command expects
        // its source to be a JButton.
        outer.showEventDialog(((JButton) source).getLocationOnScreen());
      }
      else if (name.equals("parameters")) {
        outer.showActionDialog();
      }
      else if (name.equals("statusTimer")) {
        outer.setStatusText("" + new Date(System.currentTimeMillis()));
      }
      else if (name.equals("manual")) {
        outer.openManual();
      }
      else if (name.equals("quit")) {
        outer.confirmClose();
      }
    }
  }

  private static class GpioException extends Exception {

    /**
     * Codes used in this file: 0 for a version level too new, 1 for a missing flag, 2 for a failed
     * password.
     */
    public final int errorCode;
    private final GpioConfigFrame outer;

    public GpioException(GpioConfigFrame frame, String msg, int code) {
      super(msg);
      outer = frame;
      errorCode = code;
    }
  }

  /**
   * Draws combo items: separators get an etched border, disabled items are greyed with a tooltip
   * explaining why, and the rest use the list's normal colors.
   */
  static class ItemRenderer extends JLabel implements ListCellRenderer, Serializable {
    protected Border emptyBorder;
    protected Border etchedBorder;
    private String tooltipText;
    private final GpioConfigFrame outer;

    public ItemRenderer(GpioConfigFrame frame) {
      super();
      outer = frame;
      emptyBorder = new EmptyBorder(1, 1, 1, 1);
      etchedBorder = new EtchedBorder(EtchedBorder.LOWERED);
      tooltipText = null;
      setOpaque(true);
      setBorder(emptyBorder);
    }

    public Dimension getPreferredSize() {
      Dimension size;
      String value = getText();

      // An empty label is measured with a single space, so empty items still get a full line's
      // height; the text is then restored.
      if (value != null && !value.equals("")) {
        size = super.getPreferredSize();
      }
      else {
        setText(" ");
        size = super.getPreferredSize();
        setText("");
      }
      return size;

    }

    public Component getListCellRendererComponent(JList list,
                                                  Object value,
                                                  int index,
                                                  boolean isSelected,
                                                  boolean cellHasFocus) {

      OutputAction item = (OutputAction)value;
      item.setManager(outer.config);
      tooltipText = null;

      if (item.getId() == -268435456) {
        setBorder(etchedBorder);
        setBackground(list.getSelectionBackground().brighter());
        setForeground(list.getSelectionForeground().brighter());
      }
      else {
        if (!item.isEnabled()) {
          setBorder(emptyBorder);
          setBackground(list.getBackground());
          setForeground(SystemColor.inactiveCaption);
          // A disabled item's tooltip comes from its requirement error; other items have no
          // tooltip.
          tooltipText = item.getRequirementError();
        }
        else {
          setBorder(emptyBorder);
          if (isSelected) {
            setBackground(list.getSelectionBackground());
            setForeground(list.getSelectionForeground());
          }
          else {
            setBackground(list.getBackground());
            setForeground(list.getForeground());
          }
        }
      }

      setFont(list.getFont());
      setText( (value == null) ? "" : value.toString());

      // Only the selected item sets the tooltip, on both the label and the list, so the list shows
      // the selected item's explanation.
      if (isSelected) {
        setToolTipText(tooltipText);
        list.setToolTipText(tooltipText);
      }

      return this;
    }
  }

  private static class StatusLabel
      extends JLabel
      implements PropertyChangeListener {
    /**
     * Property name this label reacts to; the two-argument constructor leaves it empty.
     */
    String propertyName;
    private final GpioConfigFrame outer;

    public StatusLabel(GpioConfigFrame frame, String label, String toolTipText, String eventPropertyName) {
      this(frame, label);

      // The tooltip manager registration makes the label's tooltip show up when the pointer rests
      // on it.
      ToolTipManager.sharedInstance().registerComponent(this);
      setToolTipText(toolTipText);
      propertyName = eventPropertyName;
    }

    public StatusLabel(GpioConfigFrame frame, String label) {
      super(label);
      outer = frame;
      propertyName = "";
      setBorder(loweredBorder);
      setAlignmentX(Component.CENTER_ALIGNMENT);
    }

    public void propertyChange(PropertyChangeEvent evt) {
      if (evt.getPropertyName().equals(propertyName)) {
        Object propagationId = evt.getPropagationId();
        Object newValue = evt.getNewValue();

        // Prefers the event's propagation id, then the new value, and shows an empty string when
        // both are null.
        setText(propagationId != null ? propagationId.toString() : (newValue != null ? newValue.toString() : ""));
      }
    }
  }
}
