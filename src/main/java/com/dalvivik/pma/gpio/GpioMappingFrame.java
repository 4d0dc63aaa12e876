/*
 * Provides the Swing window for editing tabs of event-to-action mappings. A form at the top holds
 * a description, an event combo, an action combo and option flags, and it builds a Mapping that is
 * added to, or replaces a row in, the MappingTable on the selected tab. Every command is a
 * MenuActionHandler registered by name in resources. Menus, buttons, combos and the status timer
 * look those actions up by name, and each one dispatches back to a private frame method. Documents
 * are read record by record from an uncompressed byte array through the shared RecordReader and
 * written back by entityTable.writeTo. entityTable is the state that tabs, combos, popups,
 * renderers and dialogs all share. initComponents must run before the frame is shown, because
 * setVisible(true) resets the document through the tabs and combos it creates.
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
import javax.swing.SwingConstants;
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
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.tree.DefaultMutableTreeNode;

import com.dalvivik.pma.dialog.PasswordDialog;
import com.dalvivik.pma.util.ComponentLocator;

/**
 * Abstract, so only a subclass can be created. It also listens for property changes so the window
 * title follows the document name.
 */
public abstract class GpioMappingFrame
   extends JFrame
   implements GpioConstants, PropertyChangeListener
{
  public static final String mapFileName = "_gpiomap.dat";

  /**
   * Shared Runtime that openManual uses to start the external viewer on Windows.
   */
  public static Runtime runtime = Runtime.getRuntime();
   
  private static final int STATE_NONE = 0;
  private static final int STATE_ONE = 1;
  private static final int STATE_TWO = 2;

  /**
   * One lowered bevel border, shared by every StatusLabel and by the sub-routine checkbox panel.
   */
  private static Border loweredBorder = BorderFactory.createLoweredBevelBorder();


  /**
   * Supplies the titles, labels, messages, menu bar, tool bar and named actions. initComponents
   * registers each MenuActionHandler here under its name, and the rest of the class fetches
   * actions back by that same string, so a misspelt name returns a different or missing action.
   */
  protected static ComponentLocator resources = new ComponentLocator( 'e',
      "com.dalvivik.pma.resources.GpioConfigManager" );

  /** All entities defined. */
  protected EntityTable entityTable = new EntityTable( this );

  /** Document changed flag. */
  protected boolean modified = false;

  protected JMenuBar menuBar;
  protected JToolBar toolBar;


  /**
   * Fixed start of the window title; updateTitle appends the file name and the modified marker.
   */
  private String title = resources.getTitle( "application" );

  private JTextField descriptionField = new JTextField();
  /**
   * Filled with the mode-0 lists here; refreshEntities refills both combos whenever the entity
   * table mode changes.
   */
  private SelectionComboBox eventCombo = new SelectionComboBox(this, EventEntity.getEvents(0));
  private SelectionComboBox actionCombo = new SelectionComboBox(this, GpioAction.getActionsByFlag(0));
  /**
   * When checked, createMapping sets flag 2 on the new mapping. It is visible only when
   * entityTable has option 1.
   */
  private JCheckBox uninterruptedBox = new JCheckBox( "Uninterrupted" );
  /**
   * Its text is overwritten with the current time on each statusTimer tick, so messages stay only
   * until the next tick.
   */
  private JLabel statusLabel = new StatusLabel(this, "Status:" );
  private JButton parametersButton = new JButton();
  private JTabbedPane tabbedPane = new JTabbedPane( SwingConstants.BOTTOM );

  /**
   * Mirrors the disabled ("sub-routine") state of the selected tab's model; a tab change listener
   * and an action listener keep the two in step.
   */
  private JCheckBox subCheckBox = new JCheckBox("Sub");

  /**
   * Fires the "statusTimer" action every 1000 ms. showTimedStatus delays the next tick so that a
   * message stays readable.
   */
  private Timer statusTimer;

  /**
   * The title shows the mode label and is rewritten by loadData and refreshEntities: mode 1 gives
   * "impact", any other mode gives "thermal".
   */
  private TitledBorder groupBorder = new TitledBorder(
      BorderFactory.createEtchedBorder(Color.white, new Color(134, 134, 134)),
      resources.getTitle("event2Action") + " - " + (resources.getLabel( "thermal" ) ));

  /**
   * Holds the parameters of the chosen action. createMapping reads the action from here, not from
   * the combo, so every change of combo selection must also call setAction.
   */
  private ActionPopup actionPopup = new ActionPopup( this, entityTable );

  /**
   * Event counterpart of actionPopup. createMapping takes the event from here, so it must be kept
   * in step with eventCombo through setEvent.
   */
  private EventPopup eventPopup = new EventPopup( this, entityTable );


    /**
     * checkVersion rejects a loaded document whose firmware version is above this value. For
     * example, version 5 fails and version 4 loads.
     */
    public static final int MAX_VERSION = 4;






  /**
   * One listener instance is shared by every MappingTable; the MappingTable constructor attaches
   * it.
   */
  private KeyListener keyListener = new A7Closure(this);

  /**
   * Shared the same way as keyListener; each new MappingTable adds it.
   */
  private MouseListener mouseListener = new A7Closure2(this);


  /**
   * Checks every mapping model. The result is false if any model has no enabled mappings, and true
   * when there are no models at all. Separately, one warning dialog appears if any model marked
   * disabled lacks a special action; that warning does not change the returned value.
   */
  public boolean validateTables() {

    boolean valid = true;

    boolean hasError = false;

    Enumeration e = getMappingTables().elements();

    MappingTableModel model;

    while( e.hasMoreElements() ) {

      model = (MappingTableModel)e.nextElement();

      if( model.isDisabled() && !model.hasSpecialAction() ) {

        hasError = true;
      }

      if( !model.hasEnabledMappings() ) {

        valid = false;
      }
    }

    if( hasError == true ) {

      JOptionPane.showMessageDialog(
        this,
        "Some tables marked as 'Sub-routine' do not have\n" +
        "a return to previous table action. This may\n" +
        "result in erratic behavior.\n",
        resources.getTitle( "warning" ),
        JOptionPane.WARNING_MESSAGE
      );
    }

    return valid;
  }


  /**
   * Asks entity 0, the Table entity, for a fresh model and shows it as a new last tab.
   */
  private void addInitialTable() {

    Table tbl = (Table)entityTable.getEntity(0);

    addTab( tbl.createModel() );
  }


  /**
   * Each tab holds a JScrollPane whose viewport view is the MappingTable; getCurrentTable and
   * renameTable depend on that nesting.
   */
  private void addTab( MappingTableModel model )
  {

    MappingTable table = new MappingTable( this, model );

    tabbedPane.addTab(
        model.getName(),
        model.getTableIcon(),
        new JScrollPane( table )
    );

    // Action items of type 1280 are enabled only while there are two or more tabs. For example,
    // adding the second tab makes the count 2, which enables them.
    actionCombo.setEnabledForCode( tabbedPane.getTabCount() > 1, 1280 );
  }


  /**
   * The new tab is selected before renameTable runs, because renameTable works on the selected
   * index.
   */
  private void addNewTable() {

    addInitialTable();
    tabbedPane.setSelectedIndex( tabbedPane.getTabCount() - 1 );
    renameTable();
  }


  /**
   * Removes the selected tab. If the Table entity reports usage status 3 for that index, the user
   * is first warned that affected mappings were disabled. The tab is removed whatever the status.
   */
  private void deleteTable() {

    int idx = tabbedPane.getSelectedIndex();

    Table tbl = (Table)entityTable.getEntity(0);

    int status = tbl.getUsageStatus( idx );

    if( status == 3 ) {

      JOptionPane.showMessageDialog(
        this,
        "One or more mappings were disabled because they\n"+
        "referenced the removed table. Plaese verify the\n"+
        "affected mappings.",
        resources.getTitle( "warning" ),
        JOptionPane.WARNING_MESSAGE
      );
    }

    tabbedPane.removeTabAt( idx );

    setModified( true );
  }


  /**
   * Renames the selected tab and its model together. Cancelling returns null, which fails the
   * instanceof test, so nothing changes.
   */
  private void renameTable() {

    int idx = tabbedPane.getSelectedIndex();

    if( idx < 0 ) return;

    Object name = JOptionPane.showInputDialog(
      this,
      "Enter name of mapping table (max 15 ch).",
      "Change Mapping Table Name",
      JOptionPane.QUESTION_MESSAGE,
      null, null,
      tabbedPane.getTitleAt(idx)
    );

    if( name instanceof String ) {

      String tableName = (String)name;

      // Cuts the name to at most 15 characters and then trims it. For example, "  Long table name
      // here" becomes "  Long table na", which trims to "Long table na".
      int size = Math.min( 15, tableName.length() );

      tableName = tableName.substring( 0, size ).trim();

      JScrollPane comp = (JScrollPane)tabbedPane.getComponentAt(idx);

      MappingTable table = (MappingTable)comp.getViewport().getView();

      ((MappingTableModel)table.getModel()).setName( tableName );

      setTableTitle( idx, tableName );
    }
  }


  /**
   *  Returns the mapping table models of the document.
   */
  protected Vector getMappingTables()
  {
    // Category 6 of entityTable holds the MappingTableModel of every tab, in tab order.
    return entityTable.getEntities(6);
  }


  /**
   * Builds the whole window. Actions must be registered before the menu bar, tool bar and buttons
   * are built, because those look actions up by name.
   */
  protected void initComponents()
      throws Exception
  {
    JButton cmp;

    // Option 1 decides whether the uninterrupted box, the sub-routine panel and several status
    // labels are shown.
    boolean agmEnabled = entityTable.hasOption( 1 );

    String actionCodes[] = { "new", "quit", "parameters", "eventParameters", "newMapping",
      "addMapping", "updateMapping", "configuration", "eventChanged", "actionChanged",
      "statusTimer", "about", "manual", "deleteMappingTable", "newMappingTable",
      "renameMappingTable", "defineDataFields", "defineReports", "defineTimers",
      "definePowerUpConfig" };

    // Each handler's Name is its command string; MenuActionHandler.actionPerformed dispatches on
    // that Name.
    for( int i = 0; i < actionCodes.length; i++ ) {

      AbstractAction action = new MenuActionHandler( this, actionCodes[i] );

      resources.addAction( action.getValue( "Name" ), action );
    }

    menuBar = resources.getMenuBar( "menubar" );
    setJMenuBar( menuBar );

    toolBar = resources.getToolBar( "toolbar" );
    toolBar.setFloatable( false );

    // First button: opens the event parameter popup through the "eventParameters" action.
    cmp = new JButton( resources.getAction( "eventParameters" ));
    ((JButton)cmp).setText( resources.getLabel( "parameters" ) + "..." );

    // Three-column grid of label, input and extra control, one row each for description, event and
    // action.
    JPanel entityPanel = new JPanel( new GridBagLayout() );
    entityPanel.setBorder( groupBorder );

    entityPanel.add(
        new JLabel( resources.getLabel( "desrciption" ) + ":" ),
        new GridBagConstraints( 0, 0, 1, 1, 0, 0, GridBagConstraints.EAST,
      GridBagConstraints.NONE, new Insets( 5, 5, 5, 11 ), 0, 0 ) );

    entityPanel.add(
        descriptionField,
        new GridBagConstraints( 1, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER,
      GridBagConstraints.HORIZONTAL, new Insets( 5, 0, 5, 5 ), 0, 0 ) );

    uninterruptedBox.setVisible( agmEnabled );

    entityPanel.add(
        uninterruptedBox,
        new GridBagConstraints( 2, 0, 1, 1, 0, 1, GridBagConstraints.CENTER,
      GridBagConstraints.HORIZONTAL, new Insets( 5, 5, 5, 5 ), 0, 0 ) );


    entityPanel.add(
        new JLabel( resources.getLabel( "event" ) + ":" ),
        new GridBagConstraints( 0, 1, 1, 1, 0, 0, GridBagConstraints.EAST,
      GridBagConstraints.NONE, new Insets( 5, 5, 5, 11 ), 0, 0 ) );

    entityPanel.add(
        eventCombo,
        new GridBagConstraints( 1, 1, 1, 1, 0, 1, GridBagConstraints.CENTER,
      GridBagConstraints.HORIZONTAL, new Insets( 5, 0, 5, 5 ), 0, 0 ) );


    entityPanel.add(
        new JLabel( resources.getLabel( "action" ) + ":" ),
        new GridBagConstraints( 0, 2, 1, 1, 0, 0, GridBagConstraints.EAST,
      GridBagConstraints.NONE, new Insets( 5, 5, 5, 11 ), 0, 0 ) );

    entityPanel.add(
        actionCombo,
        new GridBagConstraints( 1, 2, 1, 1, 0, 1, GridBagConstraints.NORTH,
      GridBagConstraints.HORIZONTAL, new Insets( 5, 0, 0, 5 ), 0, 0 ) );

    entityPanel.add(
        cmp,
        new GridBagConstraints( 2, 1, 1, 1, 0, 1,
      GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets( 5, 5, 5, 5 ), 0, 0 ) );

    entityPanel.add(
        parametersButton,
        new GridBagConstraints( 2, 2, 1, 1, 0, 1,
      GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets( 5, 5, 5, 5 ), 0, 0 ) );

    // cmp is reused here for the "new mapping" button, which clears the form.
    cmp = new JButton( resources.getAction( "newMapping" ));
    JButton addButton = new JButton( resources.getAction( "addMapping" ));
    JButton updateButton = new JButton( resources.getAction( "updateMapping" ));

    addButton.setText( resources.getLabel( "add" ) );
    cmp.setText( resources.getLabel( "new" ) );
    updateButton.setText( resources.getLabel( "update" ) );

    JPanel btnPanel = new JPanel( new GridLayout( 3, 1, 5, 5 ) );

    btnPanel.setBorder( BorderFactory.createCompoundBorder(
      BorderFactory.createEtchedBorder( Color.white, new Color( 148, 145, 140 )),
      BorderFactory.createEmptyBorder( 5, 5, 5, 5 )
    ) );

    btnPanel.add( cmp, null );
    btnPanel.add( addButton, null );
    btnPanel.add( updateButton, null );

    JPanel compositePanel = new JPanel( new GridBagLayout() );

    compositePanel.add(
        entityPanel,
        new GridBagConstraints( 0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER,
      GridBagConstraints.HORIZONTAL, new Insets( 5, 0, 5, 5 ), 0, 0 ) );

    compositePanel.add(
        btnPanel,
        new GridBagConstraints( 1, 0, 1, 1, 0, 0, GridBagConstraints.CENTER,
      GridBagConstraints.BOTH, new Insets( 13, 0, 7, 0 ), 0, 0 ) );

    JPanel mappingPanel = new JPanel(new BorderLayout());

    mappingPanel.add( tabbedPane, BorderLayout.CENTER );

    // Keeps subCheckBox in step with the selected tab. The -1 guard covers removeAll and the
    // moment before the first tab exists.
    tabbedPane.addChangeListener( new ChangeListener()
      {
          public void stateChanged(ChangeEvent e)
          {

            if(tabbedPane.getSelectedIndex() == -1) return;

            MappingTableModel model = getCurrentModel();

            if(model != null) subCheckBox.setSelected(model.isDisabled());
          }
      }
  );

  // Writes the checkbox state into the selected model's disabled flag.
  subCheckBox.addActionListener( new ActionListener()
      {
          public void actionPerformed(ActionEvent e) {

            MappingTableModel model = getCurrentModel();

            if( model == null ) return;

            model.setDisabled(subCheckBox.isSelected());
          }
      }
    );

    subCheckBox.setToolTipText( "Mark this table as sub-routine." );


    JPanel tblPanel = new JPanel( new GridBagLayout() );

    // The sub-routine checkbox panel appears only when option 1 is present.
    tblPanel.setVisible( agmEnabled );

    tblPanel.setBorder(loweredBorder );

    tblPanel.add(
      subCheckBox,
      new GridBagConstraints( 0, 0, 1, 1, 1.0, 1.0,
      GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets( 0, 0, 0, 0 ), 0, 0 ) );

    JPanel centerPanel = new JPanel( new BorderLayout() );

    centerPanel.add( compositePanel, BorderLayout.NORTH );
    centerPanel.add( mappingPanel, BorderLayout.CENTER );

    // Each label shows its default text until a PropertyChangeEvent whose name matches its last
    // argument reaches it. These three are handed to the ActionSettings entity (entity 7).
    StatusLabel inputLabel = new StatusLabel( this, "00000000", "Initial Opto-Input state.", "INITIAL_INPUT" );
    StatusLabel outputLabel = new StatusLabel( this, "00000000", "Initial Opto-Output state.", "INITIAL_OUTPUT" );
    StatusLabel relayLabel = new StatusLabel( this, "0000", "Initial relay state.", "INITIAL_RELAY" );

    ActionSettings actionSettings = (ActionSettings)entityTable.getEntity(7);

    actionSettings.addLabel( inputLabel );
    actionSettings.addLabel( outputLabel );
    actionSettings.addLabel( relayLabel );

    // These two labels are handed to the FirmwareRequirements entity (entity 1), which loadData
    // later passes to checkVersion.
    StatusLabel versionLabel = new StatusLabel( this, "0", "GPIO firmware level required.", "REQUIRED_LEVEL_CHANGED" );
    StatusLabel codeLabel = new StatusLabel( this, "B",
        "Printer firmware required: A = AGM Enabled, B = Basic.", "PRODUCT_OPTIONS_CHANGED" );

    codeLabel.setVisible( agmEnabled );
    inputLabel.setVisible( agmEnabled );
    relayLabel.setVisible( agmEnabled );

    FirmwareRequirements firmReq = (FirmwareRequirements)entityTable.getEntity(1);

    firmReq.addLabel( versionLabel );
    firmReq.addLabel( codeLabel );

    JPanel statusPanel = new JPanel( new GridBagLayout() );

    statusPanel.add( statusLabel, new GridBagConstraints( 0, 0, 1, 1, 1, 1, GridBagConstraints.CENTER,
        GridBagConstraints.BOTH, new Insets( 0, 0, 0, 0 ), 0, 0 ) );

    statusPanel.add( codeLabel, new GridBagConstraints( 1, 0, 1, 1, 0, 0, GridBagConstraints.CENTER,
        GridBagConstraints.BOTH, new Insets( 0, 0, 0, 0 ), 0, 0 ) );

    statusPanel.add( inputLabel, new GridBagConstraints( 3, 0, 1, 1, 0, 0, GridBagConstraints.CENTER,
        GridBagConstraints.BOTH, new Insets( 0, 0, 0, 0 ), 0, 0 ) );

    statusPanel.add( outputLabel, new GridBagConstraints( 4, 0, 1, 1, 0, 0, GridBagConstraints.CENTER,
        GridBagConstraints.BOTH, new Insets( 0, 0, 0, 0 ), 0, 0 ) );

    statusPanel.add( relayLabel, new GridBagConstraints( 5, 0, 1, 1, 0, 0, GridBagConstraints.CENTER,
        GridBagConstraints.BOTH, new Insets( 0, 0, 0, 0 ), 0, 0 ) );

    statusPanel.add( tblPanel, new GridBagConstraints( 6, 0, 1, 1, 0, 0, GridBagConstraints.CENTER,
        GridBagConstraints.VERTICAL, new Insets( 0, 0, 0, 0 ), 0, 0 ) );


    Container Cntr = getContentPane();
    Cntr.setLayout( new BorderLayout() );

    Cntr.add( toolBar, BorderLayout.NORTH );

    Cntr.add( centerPanel, BorderLayout.CENTER );


    Cntr.add( statusPanel, BorderLayout.SOUTH );

    // The combos get their actions only after layout is complete. refreshEntities detaches and
    // reattaches these same actions.
    eventCombo.setAction( resources.getAction( "eventChanged" ));
    actionCombo.setAction( resources.getAction( "actionChanged" ));
    parametersButton.setAction( resources.getAction( "parameters" ));
    parametersButton.setText( resources.getLabel( "parameters" ) + "..." );

    // Stays disabled until MappingTable.valueChanged sees exactly one row selected.
    resources.getAction( "updateMapping" ).setEnabled( false );

    // Assumes entityTable already holds at least one mapping model; elementAt(0) throws on an
    // empty vector.
    MappingTableModel model = (MappingTableModel)getMappingTables().elementAt(0);

    addTab( model );

    resetFields();

    // Ticks every second; each tick writes the current time into the status label.
    statusTimer = new Timer( 1000, resources.getAction( "statusTimer" ));

    statusTimer.start();

    // Entity 32768 reports "DocumentNameChanged" to propertyChange, which refreshes the title.
    entityTable.getEntity( 32768 ).addListener( this );

    updateTitle();
  }


  /**
   * Asks to quit when WINDOW_CLOSING is received and drops the event if quit() returns false.
   */
  protected void processWindowEvent( WindowEvent evt ) {

    if( evt.getID() == WindowEvent.WINDOW_CLOSING ) {

      // The base quit ends the process. An override that returns false drops the event, so the
      // window stays open.
      if( quit() == false )
        return;
    }

    super.processWindowEvent( evt );
  }


  /**
   * Ends the JVM with exit status 0.
   */
  protected boolean quit()
  {
    System.exit(0);

    return false;
  }


  /**
   * Enter loads the selected mapping into the form, and Delete removes all selected rows.
   * Consuming the event stops JTable's own key bindings, such as Enter moving the selection down,
   * from also acting on it.
   */
  final void handleKey( KeyEvent evt )
  {
    int key = evt.getKeyCode();

    if( key == KeyEvent.VK_ENTER ) {

      MappingTable table = getCurrentTable();

      if( table.getSelectedRowCount() > 0 )
        editSelectedMapping();

      evt.consume();
    }
    else if( key == KeyEvent.VK_DELETE ) {

      deleteSelectedMappings();

      evt.consume();
    }
  }


  /**
   * After removal, selects the row at the first removed index, limited to the last remaining row.
   * For example, removing rows {3,4} from 5 leaves 3 rows, so min(3, 2) selects row 2. An emptied
   * table disables "updateMapping" instead.
   */
  private void deleteSelectedMappings() {

    MappingTable table = getCurrentTable();

    if( table.getSelectedRowCount() > 0 ) {

      MappingTableModel model = (MappingTableModel)table.getModel();

      int rows[] = table.getSelectedRows();

      model.removeMappings( rows );

      setModified( true );

      int rowCount = table.getRowCount();

      if( rowCount > 0 ) {

        int idx = Math.min( rows[0], rowCount -1 );

        table.getSelectionModel().setSelectionInterval( idx, idx );
      }
      else resources.getAction( "updateMapping" ).setEnabled( false );
    }
  }


  /**
   * Clears the tabs before clearing entityTable, then shows the first model of the cleared table.
   * It relies on clear() leaving at least one model in category 6.
   */
  protected void resetDocument() {

    tabbedPane.removeAll();
    // Increments the shared DocumentState counter on each reset.
    DocumentState.count++;
    entityTable.clear();
    addTab( (MappingTableModel)getMappingTables().elementAt(0) );
    resetFields();
  }


  /**
   * Both branches clear modified. Showing the frame also resets to an empty document, so any data
   * loaded before setVisible(true) is discarded.
   */
  public void setVisible( boolean show )
  {
    super.setVisible( show );

    if( show == false ) {

      modified = false;
    }
    else {

      modified = false;
      resetDocument();
    }
  }


  /**
   * Returns the form to its blank state. Index 0 of each combo must be selectable, because
   * SelectionComboBox ignores separator and unselectable entries.
   */
  private void resetFields() {

    descriptionField.setText("");

    eventCombo.setSelectedIndex( 0 );
    actionCombo.setSelectedIndex( 0 );

    descriptionField.requestFocus();

    uninterruptedBox.setSelected( false );
  }


  /**
   * Appends to the model of the selected tab and marks the document modified.
   */
  private void addMapping() {

    ((MappingTableModel)getCurrentTable().getModel()).addMapping( createMapping() );

    setModified( true );
  }


  /**
   * Builds a mapping from the description field and the event and action held by the two popups.
   * Flag 2 records the uninterrupted checkbox.
   */
  private Mapping createMapping()
  {
    Mapping mapping = new Mapping( descriptionField.getText(),
      eventPopup.getEvent(), actionPopup.getAction(), entityTable );

    if( uninterruptedBox.isSelected() ) {

      mapping.setFlag( 2 );
    }

    return mapping;
  }


  /**
   * Acts only when exactly one row is selected. The row is selected again after replacement so
   * that the update action stays usable for it.
   */
  private void updateMapping()
  {
    MappingTable table = getCurrentTable();

    int row[] = table.getSelectedRows();

    if( row.length == 1 ) {

      ((MappingTableModel)table.getModel()).replaceMapping( createMapping(), row[0] );

      table.setRowSelectionInterval( row[0], row[0] );

      setModified( true );
    }
  }


  /**
   * getSelectedRow gives the first selected row; handleKey calls this only when at least one row
   * is selected.
   */
  final void editSelectedMapping()
  {
    MappingTable table = getCurrentTable();

    Mapping mapping = ((MappingTableModel)table.getModel())
        .getMapping( table.getSelectedRow() );

    showMapping( mapping );
  }


  /**
   * Loads a mapping into the form, choosing the combo entries that match its event and action and
   * syncing the popups so their parameters show.
   */
  private void showMapping( Mapping mapping )
  {
    int i, len;

    boolean set = false;

    EventEntity event = mapping.getGpioEvent();
    GpioAction action = mapping.getGpioAction();

    len = eventCombo.getItemCount();

    // For these three event ids, entries are matched by key; for all other ids, by id. If nothing
    // matches, the event combo falls back to index 0.
    if( event.id == Integer.MIN_VALUE
            || event.id == -2147483136
                || event.id == -2147352576 ) {

      for( i = 0; i < len && set == false; i++ ) {

        EventEntity item = (EventEntity)eventCombo.getItemAt( i );

        if( event.getKey() == item.getKey() ) {

          eventCombo.setSelectedIndex( i );
          set = true;
        }
      }
    }
    else {

      for( i = 0; i < len && set == false; i++ ) {

        EventEntity item = (EventEntity)eventCombo.getItemAt( i );

        if( event.id == item.id ) {

          eventCombo.setSelectedIndex( i );
          set = true;
        }
      }
    }

    if( set == false )
      eventCombo.setSelectedIndex( 0 );
    else eventPopup.setEvent( event );

    resources.getAction( "eventParameters" ).setEnabled( event.hasParameters() );


    set = false;
    len = actionCombo.getItemCount();

    for( i = 0; i < len && set == false; i++ ) {

      GpioAction item = (GpioAction)actionCombo.getItemAt( i );

      // An action with code 785 is shown under the combo entry with code 784; every other code
      // needs an exact match.
      switch( action.code ) {
      case 785:
        if( item.code == 784 ) {

          actionCombo.setSelectedIndex( i );
          set = true;
        }
        break;

      default:
        if( item.code == action.code ) {

          actionCombo.setSelectedIndex( i );
          set = true;
        }
      }
    }

    // With no matching action, index 0 is selected and onActionChanged syncs the popup and the
    // parameters button with it.
    if( set == false ) {

      actionCombo.setSelectedIndex( 0 );
      onActionChanged();
    } else actionPopup.setAction( action );

    parametersButton.setEnabled( action.hasParameters() );


    descriptionField.setText( mapping.getDescription() );

    uninterruptedBox.setSelected( mapping.testFlag( 2 ) );
  }


  /**
   * Runs when the event selection changes. An entity with status 1 asks the user to define it
   * first, and status 2 is refused at once.
   */
  private void onEventChanged()
  {
    EventEntity event = (EventEntity)eventCombo.getSelectedItem();

    eventCombo.setPopupVisible(false);

    switch( event.getStatus() ) {
    case 1:

      // If the entity is defined after confirmation, break keeps the choice. Otherwise control
      // falls through to case 2, which reverts to index 0. For example, answering "No" leaves
      // status 1, so confirm returns false and index 0 is selected.
      if( confirmUndefinedEntity( event ) ) break;

    case 2:
      eventCombo.setSelectedIndex( 0 );

      event = (EventEntity)eventCombo.getSelectedItem();
    }

    // Action entries of type 240 are offered only for this one event id. For any other event they
    // are disabled, and a selected type-240 action is replaced by index 0.
    if( event.id == -2147482624 ) {

      actionCombo.setEnabledForCode( true, 240 );
    }
    else {

      actionCombo.setEnabledForCode( false, 240 );

      // If selected, fix it.
      if( ((TypedEntity)actionCombo.getSelectedItem()).getType()
          == 240 )
        actionCombo.setSelectedIndex( 0 );
    }

    eventPopup.setEvent( event );

    resources.getAction( "eventParameters" ).setEnabled( event.hasParameters() );
  }


  /**
   * Same status handling as onEventChanged, applied to the action combo; it then syncs actionPopup
   * and the parameters button.
   */
  private void onActionChanged()
  {
    GpioAction action = (GpioAction)actionCombo.getSelectedItem();

    actionCombo.setPopupVisible(false);

    switch( action.getStatus() ) {
    case 1:

      if( confirmUndefinedEntity( action ) ) break;

    case 2:
      actionCombo.setSelectedIndex( 0 );

      action = (GpioAction)actionCombo.getSelectedItem();
    }

    actionPopup.setAction( action );

    parametersButton.setEnabled( action.hasParameters() );
  }


  /**
   * On "Yes", runs the action named by the entity with command "defineEntity". It then checks the
   * status again, so an entity defined during that action counts as accepted (status 0).
   */
  private boolean confirmUndefinedEntity( GpioEntity entity )
  {
    if( JOptionPane.showConfirmDialog(
      this,
      resources.getMessage( "entityNotDefined" ),
      resources.getTitle( "warning" ),
      JOptionPane.YES_NO_OPTION
    ) == JOptionPane.YES_OPTION ) {

      Action action = resources.getAction( entity.getActionName() );

      if( action != null )
        action.actionPerformed( new ActionEvent( this, 0, "defineEntity" ));
    }

    return entity.getStatus() == 0;
  }



  /**
   * Scans a document with a throwaway EntityTable as owner, so the open document is untouched, and
   * returns the name of the first TableNameRecord. It returns null if none is found or any
   * exception occurs. The shared reader keeps that throwaway owner until loadData sets it again.
   */
  public static String extractTableName( byte[] uncompressedData )
  {
    try {

      ByteArrayInputStream bais = new ByteArrayInputStream( uncompressedData );
      DataInputStream dis = new DataInputStream( bais );

      RecordReader reader = RecordReader.reader;
      reader.setOwner( new EntityTable( null ) );

      RecordReader r = null;

      while( dis.available() > 0 ) {

        if( (r = (RecordReader)reader.read( dis )) instanceof TableNameRecord )
          return ((TableNameRecord)r).getName();
      }
    }
    catch( Exception exx ) {}

    return null;
  }


  /**
   * Replaces the document with the one in the byte array. Tabs and entities are cleared, then
   * records are read until the stream is empty.
   */
  protected void loadData( byte[] uncompressedData )
  {
    try {

      tabbedPane.removeAll();

      int oldMode = entityTable.getMode();

      entityTable.clear();

      ByteArrayInputStream bais = new ByteArrayInputStream( uncompressedData );
      DataInputStream dis = new DataInputStream( bais );

      RecordReader reader = RecordReader.reader;
      reader.setOwner( entityTable );

      RecordReader r;

      while( dis.available() > 0 ) {


        // Table records add one tab per model. TableNameRecord opens the password check, and a
        // failure aborts the load. A MappingSet renames tabs by position, so it takes effect only
        // after the Table record has created the tabs.
        r = (RecordReader)reader.read( dis );

        if( r instanceof Table )
          loadTable( (Table)r );

        else if( r instanceof FirmwareRequirements )
          {}

        else if( r instanceof TableNameRecord )
          checkPassword( (TableNameRecord)r );

        else if( r instanceof Table.MappingSet )
          loadMappings( (Table.MappingSet)r );

        else if( r.code == 65535 )
          {}
      }

      // Rejects the document after all records are read, using the FirmwareRequirements entity now
      // held in entityTable.
      checkVersion( (FirmwareRequirements)entityTable.getEntity( 1 ) );

      // A changed mode means the combo lists are out of date, so they are rebuilt.
      if( oldMode != entityTable.getMode() )
        refreshEntities();
    }
    catch( ConfigException cfge ) {

      // A ConfigException message stays in the status line for 10 seconds, and the document is
      // reset to empty.
      showTimedStatus( cfge.getMessage(), 10 );

      resetDocument();
    }
    catch( Exception exx ) {

      // Any other exception's message is used as a resource key to find the text that is shown.
      showTimedStatus( "Error: reading data - "
                    + resources.getMessage( exx.getMessage() )
                    + " - ", 10 );

      resetDocument();
    }
    finally {

      // Runs on success and failure alike, so the group title always matches the final mode.
      groupBorder.setTitle(
          resources.getTitle( "event2Action" ) + " - "
        + (entityTable.getMode() == 1 ? resources.getLabel( "impact" )
            : resources.getLabel( "thermal" )) );

      repaint();
    }
  }


  /**
   * Error code 0 means the version is above MAX_VERSION. Error code 1 means the document requires
   * option 1 but entityTable lacks it.
   */
  private void checkVersion( FirmwareRequirements firmReq)
      throws ConfigException
  {
    if( firmReq.getVersion() > MAX_VERSION ) {
        
      throw new ConfigException( this, resources.getMessage( "versionToOld" ), 0 );
    }
    
    if( firmReq.requires( 1 ) &&
        !entityTable.hasOption( 1 ) ) {
      
      throw new ConfigException( this, resources.getMessage( "agmVersionRequired" ), 1 );
    }
  }


  /**
   * Shows the password dialog for the named record. Unless the dialog reports valid, the load
   * fails with error code 2.
   */
  private void checkPassword( TableNameRecord option )
      throws ConfigException
  {
    PasswordDialog dlg = new PasswordDialog( this, option.getName() );

    dlg.setFileName( entityTable.getFileName() );
    dlg.setVisible( true );

    if( !dlg.isValid() ) {

      throw new ConfigException( this, resources.getMessage( "password" ), 2 );
    }
  }


  /**
   * Adds a tab for each model the record holds and then selects the first tab.
   */
  private void loadTable( Table table )
  {
    int count = table.getTableCount();

    for( int i = 0; i < count; i++ )
      addTab( table.getTable(i) );

    tabbedPane.setSelectedIndex( 0 );
  }


  /**
   * Applies names by index; setTableTitle skips any index with no tab.
   */
  private void loadMappings( Table.MappingSet mapSet )
  {
    int count = mapSet.getNameCount();

    for( int i = 0; i < count; i++ )
      setTableTitle( i, mapSet.getName(i) );
  }


  //
  // Status Label Support.
  //
  protected void showTimedStatus( String msg, int seconds )
  {
    // The initial delay sets when the next tick, which overwrites the message, fires. For example,
    // 10 seconds gives 10000 ms, after which ticks return to every 1000 ms.
    setStatus( msg );
    statusTimer.setInitialDelay( seconds * 1000 );
    statusTimer.restart();
  }


  private void setStatus( String msg )
  {
    statusLabel.setText( msg );
  }


  /**
   * Adds a tree node for each place that refers to the given entity. Category 0 first searches the
   * category-1 entities and then falls through to the model search; categories 2 and 7 search only
   * the models, and any other category finds nothing. Returns true if nodes were added. A null
   * parent gets a new root whose user object is this frame, but that root is not returned.
   */
  public boolean findUsages( int category, int code, DefaultMutableTreeNode parent )
  {
    if( parent == null )
      parent = new DefaultMutableTreeNode( this, true );

    int startCount = parent.getChildCount();

    switch( category ) {
    case 0:

        findTableUsages( 1, category, code, parent );
    case 2:
    case 7:

        findEntityUsages( category, code, parent );
        break;
    }

    return parent.getChildCount() > startCount;
  }


  /**
   * Each model appends its own matches under parent; the count before and after shows whether
   * anything was found.
   */
  private boolean findEntityUsages( int category, int code, DefaultMutableTreeNode parent )
  {
    int startCount = parent.getChildCount();

    Object[] tables = getMappingTables().toArray();

    for( int i = 0; i < tables.length; i++ )
      ((MappingTableModel)tables[i]).usesGpioEntity( category, code, parent );

    return parent.getChildCount() > startCount;
  }


  /**
   * A missing category vector (null) simply yields no matches.
   */
  private boolean findTableUsages( int fromCategory, int category, int code,
                                   DefaultMutableTreeNode parent )
  {
    int startCount = parent.getChildCount();

    Vector tables = entityTable.getEntities( fromCategory );

    if( tables != null ) {

      Enumeration e = tables.elements();

      while( e.hasMoreElements() )
        ((GpioEntity)e.nextElement()).usesGpioEntity( category, code, parent );
    }

    return parent.getChildCount() > startCount;
  }


  /**
   * Returns "Not found." for an index outside the tab range. The title is trimmed either way.
   */
  protected String getTableTitle( int index )
  {
    String title = "Not found.";

    int count = tabbedPane.getTabCount();

    if( count > 0 && index >= 0 && index < count )
      title = tabbedPane.getTitleAt( index );

    return title.trim();
  }


  /**
   * Out-of-range indexes are ignored silently.
   */
  private void setTableTitle( int index, String title )
  {
    int count = tabbedPane.getTabCount();

    if( count > 0 && index >= 0 && index < count )
      tabbedPane.setTitleAt( index, title );
  }


  protected int getSelectedTableIndex() {

    return tabbedPane.getSelectedIndex();
  }


  /**
   * Relies on the JScrollPane nesting from addTab. With no tab selected, getSelectedComponent is
   * null and the cast chain throws.
   */
  protected MappingTable getCurrentTable()
  {
    return (MappingTable)((JScrollPane)tabbedPane.getSelectedComponent()).getViewport().getView();
  }


  public MappingTableModel getCurrentModel()
  {
    return (MappingTableModel)getCurrentTable().getModel();
  }


  protected byte[] toBytes()
      throws IOException
  {
     // Only the starting buffer capacity; the stream grows as the document needs.
     int size = 10240;

     ByteArrayOutputStream baos = new ByteArrayOutputStream( size );

     entityTable.writeTo( new DataOutputStream( baos ) );

     return baos.toByteArray();
  }


  private void showEventPopup( Point pos )
  {
    // Centres the popup horizontally on the given point. For example, a 300-pixel popup at x=500
    // is placed at x=350.
    eventPopup.setLocation( pos.x - eventPopup.getSize().width / 2, pos.y );
    eventPopup.setVisible( true );
  }


  /**
   * Positioned like showEventPopup, but centred on the parameters button's screen position.
   */
  private void showActionPopup()
  {
    Point pos = parametersButton.getLocationOnScreen();

    actionPopup.setLocation( pos.x - actionPopup.getSize().width / 2, pos.y );

    actionPopup.setVisible( true );
  }


  /**
   * An accepted dialog marks the document modified. If the dialog changed the mode, the combos are
   * rebuilt. Table errors are reported last, against the new settings.
   */
  private void openConfiguration()
  {
    int oldMode = entityTable.getMode();

    ConfigDialog dlg = new ConfigDialog( this, entityTable );

    if( dlg.isValid() ) {

      setModified( true );

      if( oldMode != entityTable.getMode() )
        refreshEntities();

      showTableErrors();
    }
  }


  private void openDataFields() {

    DataFieldsDialog dlg = new DataFieldsDialog( this, entityTable );

    if( dlg.isValid() ) {

      EventEntity event = (EventEntity)eventCombo.getSelectedItem();

      // After definitions change, popups whose selected entries have these types (131072 and 1281)
      // are refreshed so they show the new definitions.
      if( event.getType() == 131072 )
          eventPopup.setEvent( event );

      GpioAction action = (GpioAction)actionCombo.getSelectedItem();

      if( action.getType() == 1281 )
          actionPopup.setAction( action );
    }
  }


  private void openReports() {

    ReportsDialog dlg = new ReportsDialog( this, entityTable );

    if( dlg.isValid() ) {

      GpioAction action = (GpioAction)actionCombo.getSelectedItem();

      // Only an action of type 1282 depends on report definitions, so only it is refreshed.
      if( action.getType() == 1282 )
        actionPopup.setAction( action );
    }
  }


  private void openTimers() {

    TimersDialog dlg = new TimersDialog( this, entityTable );

    if( dlg.isValid() ) {

      EventEntity event = (EventEntity)eventCombo.getSelectedItem();

      // Timer definitions affect event type 131073 and action type 1283, so those selections are
      // refreshed.
      if( event.getType() == 131073 )
          eventPopup.setEvent( event );

      GpioAction action = (GpioAction)actionCombo.getSelectedItem();

      if( action.getType() == 1283 )
          actionPopup.setAction( action );
    }
  }


  private void refreshEntities()
  {
    Object entities[];

    int mode = entityTable.getMode();

    // Actions are detached before items are removed and added. Otherwise each selection change
    // during the refill would fire eventChanged or actionChanged on a half-filled list.
    eventCombo.setAction( null );
    eventCombo.removeAllItems();
    actionCombo.setAction( null );
    actionCombo.removeAllItems();

    entities = EventEntity.getEvents( mode );
    for( int i = 0; i < entities.length; i++ )
      eventCombo.addItem( entities[i] );

    entities = GpioAction.getActionsByFlag( mode );
    for( int i = 0; i < entities.length; i++ )
      actionCombo.addItem( entities[i] );

    eventCombo.setAction( resources.getAction( "eventChanged" ) );
    actionCombo.setAction( resources.getAction( "actionChanged" ) );

    groupBorder.setTitle(
        resources.getTitle( "event2Action" ) + " - "
      + (mode == 1 ? resources.getLabel( "impact" ) :
      resources.getLabel( "thermal" )) );

    repaint();
  }


  /**
   * ORs together the status of every model's validateMappings: bit 1 adds the error text and bit 2
   * the warning text. For example, statuses 1 and 2 give 3, so both texts are shown, followed by
   * the suggested action.
   */
  public void showTableErrors()
  {
    int status = 0;

    Enumeration models = getMappingTables().elements();

    MappingTableModel model;

    while( models.hasMoreElements() ) {

      model = (MappingTableModel)models.nextElement();

      status |= model.validateMappings();
    }

    if( status != 0 ) {

      String title = "";

      if( (status & 1) == 1 )
        title += resources.getMessage( "tableHasErrors" );

      if( ( status & 2 ) == 2 )
        title += resources.getMessage( "tableHasWarning" );

      title += resources.getMessage( "tableErrorWarningAction" );

      JOptionPane.showMessageDialog(
          this,
          title,
          resources.getTitle( "warning" ),
          JOptionPane.WARNING_MESSAGE
        );
    }
  }


  /**
   * The title is rebuilt only when the flag actually changes.
   */
  protected void setModified( boolean newValue )
  {
    if( modified != newValue ) {

      modified = newValue;
      updateTitle();
    }
  }


  private void updateTitle()
  {
    // The title is the application title, " - ", the file name, and a trailing "*" while there are
    // unsaved changes.
    super.setTitle( title + " - " + entityTable.getFileName() + (modified ? "*" : "") );
  }


  /**
   * Looks for docs/gpioguide.doc under the working directory. On Windows it opens the file through
   * CMD START. On other systems it only tells the user the directory, and a missing file produces
   * a warning instead. Exceptions are printed to standard output.
   */
  void openManual()
  {
     try {

        String separator = System.getProperty( "file.separator" );
        String manualDir = System.getProperty( "user.dir" ) + separator + "docs";
        String manualFile = manualDir + separator + "gpioguide.doc";
        String os = System.getProperty( "os.name" );

        os = os.trim().toLowerCase();

        if( (new File( manualFile ) ).exists() ) {

            if( os.startsWith( "win" ) ) {

              // START takes its first quoted argument as the window title, so the empty "" makes
              // sure the quoted path is read as the file to open.
              String cmd = "CMD /X /Q /C START \"\" \"" + manualFile + "\"";

              runtime.exec( cmd );
            }
            else JOptionPane.showMessageDialog( this, resources.getMessage( "manual" )
                + " '" + manualDir + "'.", resources.getTitle( "information" ),
                JOptionPane.INFORMATION_MESSAGE );
        }
        else JOptionPane.showMessageDialog(
                this,
                resources.getMessage( "manualNotFound1" )
            +   " 'gpioguide.doc' "
            +   resources.getMessage( "manualNotFound2" )
            +   " '" + manualDir + "' .",
                resources.getTitle( "warning" ),
                JOptionPane.WARNING_MESSAGE
        );
    }
    catch (Exception ex) {
        System.out.println(ex);

    }
  }


  /**
   * Registered with entity 32768 in initComponents; every other property name is ignored.
   */
  public void propertyChange( PropertyChangeEvent evt )
  {
    if( evt.getPropertyName().equals( "DocumentNameChanged" ) ) {

      updateTitle();
    }
  }


  //
  // Inner Classes.
  //
  static class MappingTable
      extends JTable
  {
    boolean dragging;
    DefaultTableCellRenderer headerRenderer;
    /**
     * Row currently under a left-button drag, or -1 when no drag is active. It moves along with
     * the dragged mapping.
     */
    private int dragStartRow;

    private final GpioMappingFrame frame;

    public MappingTable( GpioMappingFrame frame, MappingTableModel model ) {
      super( model );

      this.frame = frame;

      dragging = false;
      dragStartRow = -1;


      headerRenderer = new A7Closure7( this );

      // The Class object is looked up once and cached in the static mappingClass; later tables
      // reuse it.
      setDefaultRenderer(
          mappingClass == null ? (mappingClass
          = classForName( "com.dalvivik.pma.gpio.Mapping" ))
          : mappingClass, new MappingRenderer());


      TableColumn column = getColumn( model.getColumnName(0) );

      // The first column is fixed at 20 pixels wide.
      column.setMaxWidth( 20 );
      column.setMinWidth( 20 );

      column = getColumn( model.getColumnName(1) );


      addKeyListener( frame.keyListener );
      addMouseListener( frame.mouseListener );

      tableHeader.setDefaultRenderer( headerRenderer );

      headerRenderer.setBorder( UIManager.getBorder( "TableHeader.cellBorder" ) );
      // Column reordering is disabled, so displayed columns stay in model order.
      tableHeader.setReorderingAllowed( false );


      setBackground( Color.white );

      Icon icon = (new Mapping()).getIcon();
      // Rows are as tall as the Mapping icon, or 15 pixels when there is no icon.
      setRowHeight( icon != null ? icon.getIconHeight() : 15 );
    }

    // Dragging with the left button moves the mapping to the row under the pointer.
    protected void processMouseEvent( MouseEvent evt )
    {
      int id = evt.getID();

      // Only left-button events change drag state: a press records the row under the pointer,
      // which is -1 outside any row, and a release clears it.
      if( (evt.getModifiers() & InputEvent.BUTTON1_MASK) > 0 ) {

        int row = rowAtPoint( evt.getPoint() );

        if( id == MouseEvent.MOUSE_PRESSED ) {

          dragStartRow = row;
        }
        else if( id == MouseEvent.MOUSE_RELEASED ) {

          dragStartRow = -1;
        }
      }

      super.processMouseEvent( evt );
    }


    protected void processMouseMotionEvent( MouseEvent evt )
    {
      int id = evt.getID();

      if( (evt.getModifiers() & InputEvent.BUTTON1_MASK) > 0 ) {

        if( id == MouseEvent.MOUSE_DRAGGED ) {

          int row = rowAtPoint( evt.getPoint() );

          // Each time the pointer enters a different row, the dragged mapping moves there and the
          // start row follows. For example, press on row 2 and drag over rows 3 and 4: the mapping
          // moves 2→3, then 3→4.
          if( row != -1 && row != dragStartRow) {

            ((MappingTableModel)getModel()).moveMapping( dragStartRow, row );

            dragStartRow = row;

            setRowSelectionInterval( dragStartRow, dragStartRow );
          }
        }
      }

      super.processMouseMotionEvent( evt );
    }


    /**
     * Keeps "updateMapping" in step with the selection. It is enabled only when exactly one row is
     * selected (min equals max); for example, rows 2 to 4 disable it.
     */
    public void valueChanged( ListSelectionEvent evt )
    {
      super.valueChanged( evt );

      Action updateAction = resources.getAction (
          "updateMapping" );

      if( updateAction != null ) {

        ListSelectionModel selectionModel = (ListSelectionModel)evt.getSource();

        if( selectionModel.isSelectionEmpty() == false
                && selectionModel.getMinSelectionIndex()
                    == selectionModel.getMaxSelectionIndex() )
          updateAction.setEnabled( true );
        else updateAction.setEnabled( false );
      }
    }
  }
  /* End of Inner Class      */


  static class SelectionComboBox
      extends JComboBox
  {
    EntryRenderer renderer;

    private final GpioMappingFrame frame;

    public SelectionComboBox( GpioMappingFrame frame, Object[] items ) {
      super (items);

      this.frame = frame;

      renderer = new EntryRenderer( frame );

      setRenderer( renderer );
    }


    /**
     * Attaches the item to the frame's entityTable before querying it. Separator entries (type
     * -268435456) and unselectable entries are ignored: the call returns with the old selection
     * unchanged.
     */
    public void setSelectedIndex( int selection )
    {
      EntityItem item = (EntityItem)getItemAt( selection );

      item.setOwner( frame.entityTable );

      if( item.getType() == -268435456 || item.isSelectable() == false )
        return;

      super.setSelectedIndex( selection );
    }


    /**
     * Enables or disables every entry of the given type, one by one.
     */
    public void setEnabledForCode( boolean enable, int entityCode ) {

      int count = getItemCount();

      for( int i = 0; i < count; i++ ) {

        EntityItem item = (EntityItem)getItemAt( i );

        if( item.getType() == entityCode )
          item.setEnabled( enable );
      }
    }

    /**
     * JComboBox calls updateUI from its own constructor, before frame is assigned, so the UI
     * delegate cannot depend on frame.
     */
    public void updateUI(){

      setUI( new A7Closure5( this ) );
    }
  }
  /* End of Inner Class   */


  static class MenuActionHandler
      extends AbstractAction
  {
    private final GpioMappingFrame frame;

    /**
     * The name passed in is both the action's Name and the command that actionPerformed dispatches
     * on.
     */
    public MenuActionHandler( GpioMappingFrame frame, String action ) {

      super( action );

      this.frame = frame;
    }

    /**
     * Dispatches on the action's Name to the matching frame method; names it does not recognise do
     * nothing.
     */
    public void actionPerformed( ActionEvent evt ) {

      Object source = evt.getSource();
      String action = getValue( "Name" ).toString();

      if( action.equals( "new" ) ) {

        frame.resetDocument();
      }
      else if( action.equals( "newMapping" ) ) {

        frame.resetFields();
      }
      else if( action.equals( "addMapping" ) ) {

        frame.addMapping();
      }
      else if( action.equals( "updateMapping" ) ) {

        frame.updateMapping();
      }
      else if( action.equals( "eventChanged" ) ) {

        frame.onEventChanged();
      }
      else if( action.equals( "actionChanged" ) ) {

        frame.onActionChanged();
      }
      else if( action.equals( "newMappingTable" ) ) {

        frame.addNewTable();
      }
      else if( action.equals( "deleteMappingTable" ) ) {

        frame.deleteTable();
      }
      else if( action.equals( "renameMappingTable" ) ) {

        frame.renameTable();
      }
      else if (action.equals( "cut" ) || action.equals( "copy" )
          || action.equals( "paste" ) || action.equals( "delete" )) {
        // Clipboard actions are ignored.
      }
      else if( action.equals( "configuration" ) ) {

        frame.openConfiguration();
      }
      else if( action.equals( "defineDataFields" ) ) {

        frame.openDataFields();
      }
      else if( action.equals( "defineReports" ) ) {

        frame.openReports();
      }
      else if( action.equals( "defineTimers" ) ) {

        frame.openTimers();
      }
      else if (action.equals( "selectall" ) ) {
        // Ignored.
      }
      else if( action.equals( "eventParameters" ) ) {

        // The source is cast to JButton, so this command must come from a button; its screen
        // position anchors the popup.
        frame.showEventPopup( ((JButton)source).getLocationOnScreen() );
      }

      // Parameters button was pressed.
      else if( action.equals( "parameters" ) ) {

        frame.showActionPopup();
      }
      else if( action.equals( "statusTimer" ) ) {

        Date time = new Date( System.currentTimeMillis() );

        // Writes Date.toString() of the current time into the status label; this is the tick that
        // ends a timed message.
        frame.setStatus( "" + time );
      }
      else if( action.equals( "manual" ) ) {

        frame.openManual();
      }
      else if( action.equals( "quit" ) ) {

        frame.quit();
      }
    }
  }
  /* End of Inner Class   */


  static Class mappingClass;


  /**
   * Turns the checked ClassNotFoundException into a NoClassDefFoundError, so callers need no
   * catch.
   */
  static Class classForName( String className )
  {
    try {

      return Class.forName( className );
    }
    catch( ClassNotFoundException cnfe ) {

      throw new java.lang.NoClassDefFoundError( cnfe.getMessage() );
    }
  }



  private static class ConfigException extends Exception {

    /**
     * 0 for an unsupported version, 1 for a missing required option, 2 for a failed password
     * check.
     */
    public final int errorCode;

    private final GpioMappingFrame frame;

    public ConfigException( GpioMappingFrame frame, String msg, int error )
    {
      super( msg );

      this.frame = frame;

      errorCode = error;
    }
  }
  /* End Of Inner Class */




  /**
   * A label that shows the value of a named property.
   *
   */
  private static class StatusLabel
      extends JLabel
      implements PropertyChangeListener
  {
    /**
     * Only events with exactly this name update the text; the two-argument constructor leaves it
     * empty.
     */
    String propertyName;

    private final GpioMappingFrame frame;

    public StatusLabel( GpioMappingFrame frame, String text, String toolTipText, String propertyName )
    {
      this( frame, text );

      // Registers with the shared ToolTipManager so the tooltip set next is shown.
      ToolTipManager.sharedInstance().registerComponent( this );

      setToolTipText( toolTipText );

      this.propertyName = propertyName;
    }


    public StatusLabel( GpioMappingFrame frame, String text )
    {
      super( text );

      this.frame = frame;

      this.propertyName = "";
      setBorder( loweredBorder );
      setAlignmentX( 0.5f );
    }


    public void propertyChange( PropertyChangeEvent evt )
    {
      // Shows the event's propagation id if it has one, otherwise the new value, otherwise an
      // empty string.
      if( evt.getPropertyName().equals( propertyName ) ) {

        Object oldValue = evt.getPropagationId();
        Object newValue = evt.getNewValue();

        setText(
            oldValue != null ? oldValue.toString() :
          (newValue != null ? newValue.toString() : "") );
      }
    }
  }
  /* End Inner Class Define */


  static class EntryRenderer
      extends JLabel
      implements ListCellRenderer, Serializable
  {
    protected Border plainBorder;
    protected Border selectedBorder;
    private String tooltipText;

    private final GpioMappingFrame frame;

    public EntryRenderer( GpioMappingFrame frame )
    {
      this.frame = frame;

      plainBorder = new EmptyBorder (1, 1, 1, 1);
      selectedBorder = new EtchedBorder (EtchedBorder.LOWERED);
      tooltipText = null;

      setOpaque (true);
      setBorder (plainBorder);
    }


    /**
     * An empty label would measure almost no height, so a single space is measured and the text
     * set back to empty. Blank entries then get the same row height as non-blank ones.
     */
    public Dimension getPreferredSize()
    {
      Dimension cd;

      if( getText() != null && getText().equals("") == false )
        cd = super.getPreferredSize();
      else {

        setText( " " );
        cd = super.getPreferredSize();
        setText( "" );
      }

      return cd;
    }


    /**
     * A single label instance is reconfigured and returned for every cell. Separators get an
     * etched border and brightened selection colours, and unselectable entries are greyed with
     * their error text as tooltip.
     */
    public Component getListCellRendererComponent( JList list, Object value,
      int index, boolean isSelected, boolean cellHasFocus )
    {
      EntityItem item = (EntityItem)value;

      item.setOwner( frame.entityTable );

      tooltipText = null;

      if( item.getType() == -268435456 ) {

        setBorder( selectedBorder );
        setBackground( list.getSelectionBackground().brighter() );
        setForeground( list.getSelectionForeground().brighter() );

      }
      else if( item.isSelectable() == false ) {

        setBorder( plainBorder );
        setBackground( list.getBackground() );
        setForeground( SystemColor.inactiveCaption );
        tooltipText = item.getError();
      }
      else {

        setBorder( plainBorder );

        if( isSelected == true ) {

          setBackground( list.getSelectionBackground() );
          setForeground( list.getSelectionForeground() );
        }
        else {

          setBackground( list.getBackground() );
          setForeground( list.getForeground() );
        }
      }

      setFont( list.getFont() );
      setText( value == null ? "" : value.toString() );

      // The tooltip is copied to the list only for the selected cell, so the list shows why the
      // highlighted entry is unavailable; a selectable entry clears it with null.
      if( isSelected == true ) {

        setToolTipText( tooltipText );
        list.setToolTipText( tooltipText );
      }

      return this;
    }
  }
  /* End of Inner Class   */
}
/* End of "GpioMappingFrame" class.   */
