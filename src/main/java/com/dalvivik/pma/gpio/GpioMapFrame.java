/*
 * Provides a Swing editor window for a GpioProperties document that maps GPIO events to actions,
 * kept in one or more mapping tables. The top panel builds a single mapping from a description
 * field, an event combo and an action combo. Their parameter dialogs supply the event and action
 * objects that are added to, or replace rows in, the table of the selected tab. Each tab wraps a
 * MappingTableView over one MappingTable of the model's block 0, and tab order must match the
 * block's table order. Menu, toolbar and combo actions are MenuActionListener objects registered
 * by name in the static MessageBundle, and each one dispatches by that name to a frame method.
 * Documents load from and save to byte arrays of blocks. A subclass must call buildLayout before
 * showStatus is used, because the status timer is only created there.
 */
package com.dalvivik.pma.gpio;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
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
import javax.swing.ToolTipManager;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.TableModelEvent;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;

import com.dalvivik.pma.gui.PasswordDialog;
import com.dalvivik.pma.util.MessageBundle;

/**
 * Declared abstract, so a subclass creates the window. The frame is itself a
 * PropertyChangeListener, both for GpioBlock notifications and for two of its model's blocks, and
 * propertyChange tells them apart by property name.
 */
public abstract class GpioMapFrame extends JFrame implements GpioConstants, PropertyChangeListener {

	public static final String DEFAULT_FILE_NAME = "_gpiomap.dat";
	/**
	 * Shared process runtime; showManual uses it to start the Windows shell that opens the manual.
	 */
	public static java.lang.Runtime runtime = java.lang.Runtime.getRuntime();
	
	private final static int STATE_IDLE = 0;
    private final static int STATE_EDITING = 1;
    private final static int STATE_SAVED = 2;
    /**
     * Held in one static Border instance, which subPanel and every PropertyLabel all use.
     */
    private static Border loweredBevelBorder = javax.swing.BorderFactory.createLoweredBevelBorder();
    /**
     * Static and set once in the class initializer, so every frame in the JVM reads its titles,
     * labels, menus and named actions from the same bundle.
     */
    protected static MessageBundle resources;
    /**
     * Assigned only in the constructor and reset in place by newDocument and loadDocument.
     * Listeners that buildLayout attaches to its blocks therefore stay on the same model object.
     * The methods editing and selecting mappings declare a local named model that shadows this
     * field.
     */
    protected GpioProperties model;
    /**
     * Drives the trailing asterisk in the window title. setModified redraws the title; setVisible
     * writes the field directly.
     */
    protected boolean modified;
    protected JMenuBar menuBar;
    protected JToolBar toolBar;
    private String title;
    private JTextField descriptionField;
    private SelectableComboBox eventCombo;
    private SelectableComboBox actionCombo;
    private JCheckBox uninterruptedBox;
    private JLabel statusLabel;
    private JButton parametersButton;
    private JTabbedPane tabbedPane;
    private JCheckBox subBox;
    /**
     * Stays null until buildLayout creates it. Every tick fires the statusTimer action, which
     * overwrites the status text with the current date.
     */
    private javax.swing.Timer statusTimer;
    /**
     * Border of the event/action panel. Its title names the printer type and is rewritten by
     * loadDocument and refreshEntities.
     */
    private javax.swing.border.TitledBorder titledBorder;
    /**
     * The action and event parameter dialogs. buildMappingFromEditor reads the mapping's action
     * and event from them, not from the combo boxes, so the combo handlers must keep them in step.
     */
    private SetActionParameters actionPanel;
    private EventParametersDialog eventPanel;
    /**
     * Highest VersionBlock level that checkFileVersion accepts: a file at level 5 loads, a file at
     * level 6 is rejected.
     */
    public static final int MAX_FILE_VERSION = 5;
    /**
     * Shared by every MappingTableView, whose constructor reads them from the frame. They must
     * exist before the first table tab is created.
     */
    private KeyListener keyListener;
    private MouseListener mouseListener;
    
    static
    {
    	 resources = new MessageBundle('e', "com.dalvivik.pma.resources.GpioConfigManager");
    }
    
    /**
     * Builds the model, widgets and dialogs but no layout; buildLayout does that later. Both combo
     * boxes start with the entities for printer model 0. The two GpioBlock registrations deliver
     * the DocumentNameChanged and MODEL_CHANGED events that propertyChange handles.
     */
    public GpioMapFrame() {
    	super();
    	modified = false;
    	model = new GpioProperties();
    	GpioBlock.ADD_ChangeListener(this, "DocumentNameChanged");
    	GpioBlock.ADD_ChangeListener(this, "MODEL_CHANGED");
    	title = resources.getTitle("application");
    	descriptionField = new JTextField();
    	eventCombo = new SelectableComboBox(this, GpioEvent.getAvailableEvents(0));
    	actionCombo = new SelectableComboBox(this, GpioAction.getAvailableActions(0));
    	uninterruptedBox = new JCheckBox("Uninterrupted");
    	statusLabel = new PropertyLabel(this, "Status:");
    	parametersButton = new JButton();
    	// 3 is the Swing constant for BOTTOM, so tabs are drawn below the tables.
    	tabbedPane = new JTabbedPane(3);
    	subBox = new JCheckBox("Sub");
    	statusTimer = null;
    	// Starts with the thermal label. loadDocument and refreshEntities replace it once the
    	// printer model is known.
    	titledBorder = new javax.swing.border.TitledBorder(BorderFactory.createEtchedBorder(Color.white,new Color(134, 134, 134)),
    			new StringBuffer().append(resources.getTitle("event2Action"))
    				.append(" - ").
    				    append(resources.getLabel("thermal")).toString());
    	actionPanel = new SetActionParameters(this);
    	eventPanel = new EventParametersDialog(this, model);
    	keyListener = new KeyPressAdapter(this);
    	mouseListener = new DoubleClickAdapter(this);
    }
    
    /**
     * Returns true only when each table is free of flag 65536 and has active mappings. The loop
     * stops at the first table that fails, so later tables are neither judged nor checked for the
     * sub-routine warning. An empty table list returns true. Independently, a warning dialog
     * appears if any visited sub-routine table has no return action.
     */
    public boolean checkTables(){
		int tablesWithError = 0, tablesWithWarning = 0;
		MappingTable mtm;
		
		Enumeration e = getTables().elements();
		
		// tablesWithError is recomputed for each table. The loop can only reach the end with 0 if
		// every table passed; for example, with tables A (ok), B (no active mappings) and C, it
		// stops after B with 1.
		while (e.hasMoreElements() && tablesWithError == 0){
			mtm = (MappingTable)e.nextElement();
			
			if (mtm.isSubroutineTable() && !mtm.hasReturn()) {
				tablesWithWarning = 1;
			}
			
			//Is this table OK?
			tablesWithError = (!mtm.testTableFlag(65536) && mtm.hasActiveMappings()) ? 0 : 1;
			
		}
		
		// The warning flag is sticky and shown once, however many tables lack a return, and it
		// appears even when the method returns false.
		if (tablesWithWarning == 1){
			JOptionPane.showMessageDialog(this, 
            		"Some tables marked as 'Sub-routine' do not have\n" +
 					"a return to previous table action. This may\n" + 
 					"result in erratic behavior.\n", 
 					resources.getTitle("warning"), 
 					JOptionPane.WARNING_MESSAGE);
		}
		
		return tablesWithError == 0 ? true : false;
	}

    private void addTableTab(MappingTable mtm){
    	
    	MappingTableView table = new MappingTableView(this, mtm);
		
		tabbedPane.addTab(mtm.getName(), 
						  mtm.getIcon(), 
						  new JScrollPane(table));
		
		// Items with id 1280 in the action combo are enabled only while more than one tab exists.
		// Adding a second tab enables them; the first tab alone leaves them disabled.
		actionCombo.setEnabledForType(tabbedPane.getTabCount() > 1, 1280);
    }
    
    /**
     * Adds a new table to the model and tabbed pane.
     */
    private void addNewTable(boolean prompt) {
    	
    	// Block 0 of the model holds the mapping tables. The default name uses the current count
    	// plus one, so with two tables the new one is named "Table-3".
    	MappingTableBlock block = (MappingTableBlock)model.getBlock(0);
    	MappingTable newTable = new MappingTable();
    	
    	newTable.setName(
    			new StringBuffer().append("Table-").append(block.getTableCount() + 1).toString());
    	
    	// Short-circuit order matters: without a prompt the table is always added, while with a
    	// prompt a cancelled name dialog leaves both the model and the tabs unchanged.
    	if (!prompt || promptTableName(newTable)) {
	    	//Add the table to the model.
	    	block.addMappingTable(newTable);
	    	
	    	addTableTab(newTable);
	    	
	    	//Set cursor to new table tab.
	    	tabbedPane.setSelectedIndex(tabbedPane.getTabCount() - 1);
    	}
		
	}
   
	/**
	 * Removes the table behind the selected tab, after confirmation, from both the block and the
	 * tab pane at the same index. This relies on tab order matching the block's table order.
	 */
	private void removeCurrentTable(){

		int tabIndex = tabbedPane.getSelectedIndex();
		
		MappingTableBlock block = (MappingTableBlock)model.getBlock(0);
		MappingTable mtm = block.getMappingTableAt(tabIndex);
		
		//Delete table?
    	if (JOptionPane.showConfirmDialog(this, 
    									  "Are you sure to remove the [" + 
    									  	mtm.getName() +
    									  	 "] table?", 
    									  resources.getTitle("warning"), 
    									  JOptionPane.YES_NO_OPTION, 
    									  JOptionPane.WARNING_MESSAGE) 	!= JOptionPane.YES_OPTION)
    			return;
    	
    	// A return code of 3 from the block triggers the warning that mappings pointing at the
    	// removed table were disabled.
    	if (block.removeMappingTableAt(tabIndex) == 3)
	    	JOptionPane.showMessageDialog(this, 
										  "One or more mappings were disabled because they\n" +
										  "referenced the removed table. Plaese verify the\n" + 
										  "affected mappings.", 
										  resources.getTitle("warning"), 
										  JOptionPane.WARNING_MESSAGE);

    	//Remove the tab.
    	tabbedPane.removeTabAt(tabIndex);
    	
    	//Add another table if tab empty.
    	if (tabbedPane.getTabCount() == 0) addNewTable(false);
    	
    	// By this point a replacement table has been added if the last tab was removed. There is
    	// therefore always at least one tab, which getCurrentTableView's cast needs.
    	setModified(true);
	}

	/**
	 * Returns true and renames the table only when the dialog returns a String. Cancel yields
	 * null, and a null table skips the dialog; both return false. An empty entry is accepted as an
	 * empty name.
	 */
	private boolean promptTableName(MappingTable mtm) {
		Object identifier = null;
		boolean hasName = false;
		
		if (mtm != null) {
			identifier = JOptionPane.showInputDialog(this, 
											  "Enter name of mapping table (max 15 ch).", 
											  "Change Mapping Table Name", 
											  JOptionPane.QUESTION_MESSAGE, 
											  null, 
											  null, 
											  mtm.getName());
			if (hasName = (identifier instanceof String)) {
				String id = (String)identifier;
				// The name is cut to 15 characters before trimming. For example "  Long table name
				// here" becomes "  Long table na", then "Long table na", so the result can be
				// shorter than 15.
				id = id.substring(0, (Math.min(15, id.length())));
				mtm.setName(id.trim());
			}
		}
		return hasName;
	}

	/**
	 * Renames the selected tab's table and copies the new name onto the tab only when the prompt
	 * was accepted.
	 */
	private void renameCurrentTable(){
		int tabIndex = tabbedPane.getSelectedIndex();
		
		MappingTable mtm = ((MappingTableBlock)model.getBlock(0)).getMappingTableAt(tabIndex);
		
		if (promptTableName(mtm))
			tabbedPane.setTitleAt(tabIndex, mtm.getName());
	}
    
    /**
     * Entity container 6 of the model; callers cast each element to MappingTable.
     */
    protected Vector getTables(){
    	return model.getEntityContainer(6);
    }   
    
    /**
     * Creates the named actions, the menu bar, the toolbar and all panels, then wires the combos,
     * the status timer and the model listeners. It is meant to run once after construction. Model
     * option 1 decides whether the AGM-only controls are visible.
     */
    protected void buildLayout() throws Exception {
    	boolean isAgm = model.hasOption(1);
    	// Each name becomes an action registered in the bundle. The later getAction calls and
    	// MenuActionListener's dispatch look actions up by these exact strings.
    	String actionNames[] = {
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
			"definePowerUpConfig",
    	};
    	
    	//Create actions.
    	for (int i = 0; i < actionNames.length; i++){
    		// The action's NAME value is the string passed in, so it is registered under that
    		// name.
    		AbstractAction aa = new MenuActionListener(this, actionNames[i]);
    		resources.putAction(aa.getValue(AbstractAction.NAME), aa);
    	}
  
    	// Menu bar and toolbar are built from the bundle after the loop, once every named action
    	// has been registered.
    	menuBar = resources.getMenuBar("menubar");
    	setJMenuBar(menuBar);
    	
    	//Build and add toolbar.
    	toolBar = resources.getToolBar("toolbar");
		toolBar.setFloatable(false);
		
		// The button is created from the eventParameters action, so showMapping and onEventChanged
		// enable and disable the button through that action.
		JButton eventParametersButton = new JButton(resources.getAction("eventParameters"));
		eventParametersButton.setText(resources.getLabel("parameters") + "...");
		
		// Three-row grid: labels in column 0, description and combos in column 1, and the checkbox
		// and parameter buttons in column 2.
		JPanel opPanel = new JPanel(new GridBagLayout());
		opPanel.setBorder(titledBorder);    	
		
	    /* Event section. */
		opPanel.add(new JLabel(resources.getLabel("desrciption") + ":"), 
			new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, 
				new Insets(5, 5, 5, 11), 0, 0));
		opPanel.add(descriptionField, 
			new GridBagConstraints(1, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, 
				new Insets(5, 0, 5, 5), 0, 0));
		
		// The Uninterrupted option (mapping flag 2) is shown only when model option 1 is set.
		uninterruptedBox.setVisible(isAgm);
		opPanel.add(uninterruptedBox,
			new GridBagConstraints(2, 0, 1, 1, 0.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
				new Insets(5, 5, 5, 5), 0, 0));
		
		opPanel.add(new JLabel(resources.getLabel("event") + ":"), 
			new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, 
				GridBagConstraints.NONE, new Insets(5, 5, 5, 11), 0, 0));
		
		opPanel.add(eventCombo,	
			new GridBagConstraints(1, 1, 1, 1, 0.0, 1.0, GridBagConstraints.CENTER,GridBagConstraints.HORIZONTAL, 
				new Insets(5, 0, 5, 5), 0, 0));
		
		/* Action section. */
		opPanel.add(new JLabel(resources.getLabel("action") + ":"),
			new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, 
				new Insets(5, 5, 5, 11), 0, 0));
		
		opPanel.add(actionCombo, 
			new GridBagConstraints(1, 2, 1, 1, 0.0, 1.0, GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL, 
				new Insets(5, 0, 0, 5), 0, 0));
		
		opPanel.add(eventParametersButton, 
			new GridBagConstraints(2, 1, 1, 1, 0.0, 1.0, GridBagConstraints.EAST, GridBagConstraints.NONE, 
				new Insets(5, 5, 5, 5), 0, 0));
		opPanel.add(parametersButton, 
			new GridBagConstraints(2, 2, 1, 1, 0.0, 1.0, GridBagConstraints.EAST, GridBagConstraints.NONE, 
				new Insets(5, 5, 5, 5), 0, 0));
		
		
		// Buttons take their behaviour from the named actions, but setText replaces the action
		// name with a localized label.
		JButton newButton = new JButton(resources.getAction("newMapping"));
		JButton addButton = new JButton(resources.getAction("addMapping"));
		JButton updateButton = new JButton(resources.getAction("updateMapping"));
	   	
		addButton.setText(resources.getLabel("add"));
	    newButton.setText(resources.getLabel("new"));
	    updateButton.setText(resources.getLabel("update"));
	    
	    JPanel buttonPanel = new JPanel(new GridLayout(3, 1, 5, 5));
	   	buttonPanel.setBorder(
	   			BorderFactory.createCompoundBorder(
	   				BorderFactory.createEtchedBorder(Color.white, new Color(148, 145, 140)), 
	   				BorderFactory.createEmptyBorder(5, 5, 5, 5)));
	    
	   	buttonPanel.add(newButton, null);
	   	buttonPanel.add(addButton, null);
	   	buttonPanel.add(updateButton, null);
	
	   	JPanel topPanel = new JPanel(new GridBagLayout());
	    topPanel.add(opPanel,   new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, 
	    											   new Insets(5, 0, 5, 5), 0, 0));
	    topPanel.add(buttonPanel, new GridBagConstraints(1, 0, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, 
	    											   new Insets(13, 0, 7, 0), 0, 0));
	   
		JPanel tabbedPanel = new JPanel(new BorderLayout());
		tabbedPanel.add(tabbedPane, BorderLayout.CENTER);
			
		// Keeps the Sub checkbox in step with the selected table. Index -1 occurs when removeAll
		// empties the pane during newDocument or loadDocument, and the early return avoids reading
		// a missing table.
		tabbedPane.addChangeListener(
				new ChangeListener(){
					public void stateChanged(ChangeEvent ce){
	
						if (tabbedPane.getSelectedIndex() == -1){
							return;
						}
						
						MappingTable mtm = getCurrentModel();
						
						if (mtm != null)
							subBox.setSelected(mtm.isSubroutineTable());
					}
				});
		
		// Writes the checkbox state straight into the current table's sub-routine flag.
		subBox.addActionListener(
				new java.awt.event.ActionListener(){
					public void actionPerformed(java.awt.event.ActionEvent ae){
						MappingTable mtm = getCurrentModel();
						
						if (mtm != null)
							mtm.setSubroutineTable(subBox.isSelected());
					}
				});
		subBox.setToolTipText("Mark this table as sub-routine.");
		
		JPanel subPanel = new JPanel(new GridBagLayout());
		subPanel.setVisible(isAgm);
		subPanel.setBorder(loweredBevelBorder);
		subPanel.add(subBox, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, 
				GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0,0,0,0), 0, 0));
		
	    /* Construct content panel. */
	    JPanel contentPanel = new JPanel(new BorderLayout());
	    contentPanel.add(topPanel,   BorderLayout.NORTH);
	    contentPanel.add(tabbedPanel, BorderLayout.CENTER);
	    
	    /* IO Status panel. */
	    PropertyLabel ioLabel = new PropertyLabel(this, "00000000", "Initial Opto-Input state.", "INITIAL_INPUT");
	    // Each label shows a default value until a block fires a property change with the label's
	    // name. The three initial-state labels listen to configuration block 7.
	    PropertyLabel oiLabel = new PropertyLabel(this, "00000000", "Initial Opto-Output state.", "INITIAL_OUTPUT");
	    PropertyLabel irLabel = new PropertyLabel(this, "0000", "Initial relay state.", "INITIAL_RELAY");
	    
	    // Block 7 is the same configuration block that buildMappingFromEditor checks and switches
	    // for UCP mode.
	    ConfigurationBlock ce = (ConfigurationBlock)model.getBlock(7);
	    ce.addPropertyChangeListener(ioLabel);
	    ce.addPropertyChangeListener(oiLabel);
	    ce.addPropertyChangeListener(irLabel);
	    
	    // The level label starts hidden. The Ctrl+Alt+L binding set up below toggles it through
	    // VisibilityToggleAction.
	    PropertyLabel vpLabel = new PropertyLabel(this, "0", "GPIO firmware level required.", "REQUIRED_LEVEL_CHANGED");
	    PropertyLabel opLabel = new PropertyLabel(this, "B", "Printer firmware required: A = AGM Enabled, B = Basic.", "PRODUCT_OPTIONS_CHANGED");
	    
	    oiLabel.setVisible(isAgm);
	    irLabel.setVisible(isAgm);
	    opLabel.setVisible(isAgm);
	    
	    // Block 1 is the version block whose level and option changes update the level and product
	    // labels.
	    VersionBlock versionBlock = (VersionBlock)model.getBlock(1);
	    versionBlock.addPropertyChangeListener(vpLabel);
	    versionBlock.addPropertyChangeListener(opLabel);
	    vpLabel.setVisible(false);
	    
	    // The status text gets all extra width (weight 1.0). The value labels and the Sub panel
	    // keep their preferred width.
	    JPanel statusPanel = new JPanel(new GridBagLayout());
	    statusPanel.add(statusLabel,
	    	new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0,0,0,0), 0, 0));
	    
	    statusPanel.add(opLabel,
	    	new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0,0,0,0), 0, 0));
	    
	    statusPanel.add(vpLabel,
	    	new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0,0,0,0), 0, 0));
	    
	    statusPanel.add(ioLabel,
	    	new GridBagConstraints(3, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0,0,0,0), 0, 0));
	    
	    statusPanel.add(oiLabel,
	    	new GridBagConstraints(4, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0,0,0,0), 0, 0));
	    
	    statusPanel.add(irLabel,
	   		   	new GridBagConstraints(5, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0,0,0,0), 0, 0));
	    
	    statusPanel.add(subPanel,
	    		new GridBagConstraints(6, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.VERTICAL, new Insets(0,0,0,0), 0, 0));
	    
	    /* Teminate building content panel. */
    	Container cp = getContentPane();
    	cp.setLayout(new BorderLayout());
    	cp.add(toolBar, BorderLayout.NORTH);
    	cp.add(contentPanel, BorderLayout.CENTER);
    	cp.add(statusPanel, BorderLayout.SOUTH);
    	
    	//Set keyboard action to display Vers/Prod status label 
    	contentPanel.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_L, InputEvent.CTRL_DOWN_MASK | InputEvent.ALT_DOWN_MASK), "showLevelInfo"); 
    	// Bound with WHEN_IN_FOCUSED_WINDOW, so the shortcut works whichever component in the
    	// window has focus.
    	Action vpauto = new VisibilityToggleAction(this, vpLabel);
    	vpauto.putValue(Action.SHORT_DESCRIPTION, "Required level for printer firmware.");
    	contentPanel.getActionMap().put("showLevelInfo", vpauto);
    	
    	/* Set action listener for this control panel. */
	    eventCombo.setAction(resources.getAction("eventChanged"));
	    // Attached only after layout. A JComboBox fires its action on each selection change, so
	    // from here on selecting an entry runs onEventChanged or onActionChanged.
	    actionCombo.setAction(resources.getAction("actionChanged"));
	    parametersButton.setAction(resources.getAction("parameters"));
	    parametersButton.setText(resources.getLabel("parameters") + "...");   
	    
	    /* Disable update button. */
	    resources.getAction("updateMapping").setEnabled(false);
	    
	    /* Create status timer. */
	    statusTimer = new javax.swing.Timer(1000, resources.getAction("statusTimer"));
	    // Repeats every second. showStatus raises the initial delay so a message stays up before
	    // the date display resumes.
	    statusTimer.start();
	    
	    //Add listener to entity lists for modifications.
	    model.getBlock(32768).addPropertyChangeListener(this);
	    // Changes on blocks 32768 and 2 reach propertyChange, which reacts only to the
	    // DocumentNameChanged and MODEL_CHANGED names.
	    model.getBlock(2).addPropertyChangeListener(this);
	    
	    //Show initial title.
	    updateTitle();
	}
    
    /**
     * A closing event is dropped when exitApplication returns false, so the frame stays open.
     * Otherwise the normal JFrame handling runs.
     */
    protected void processWindowEvent(WindowEvent we) {
		if ((we.getID() == WindowEvent.WINDOW_CLOSING)
					&& (!exitApplication()))
				    return;
		super.processWindowEvent(we);
	}
    
    /**
     * The base version ends the JVM and never returns. A subclass can override it and return false
     * to keep the window open, or true to let the frame close.
     */
    protected boolean exitApplication() {
		System.exit(0);
		return false;
	}
    
    /**
     * Enter loads the selected row into the editor when a row is selected. Delete removes all
     * selected rows. Both consume the event so the table's own bindings for these keys do not also
     * run.
     */
    final void handleKeyEvent(java.awt.event.KeyEvent ke){
    	int keyCode = ke.getKeyCode();
		
		switch (keyCode){
			case KeyEvent.VK_ENTER:
				if (getCurrentTableView().getSelectedRowCount() > 0)
					editSelectedMapping();
				// Consumed even with no selection, so Enter never falls through to the table.
				ke.consume();
				break;
			case KeyEvent.VK_DELETE:
				deleteSelectedMappings();
				ke.consume();
				break;
		}
    }
    /**
     * Does nothing, and leaves the modified flag alone, when no row is selected.
     */
    private void deleteSelectedMappings(){
		MappingTableView table = getCurrentTableView();
		
		if (table.getSelectedRowCount() > 0){
			MappingTable model = (MappingTable)table.getModel();
			
			int[] rows = table.getSelectedRows();
			model.removeRows(rows);
			
			//Notify that model has changed.
			setModified(true);
			
			//Select the next row if not empty.
			int rowCount = table.getRowCount();
			
			if (rowCount > 0 ){
				// Selects the row that now sits where the first removed row was, clamped to the
				// last row. For example, deleting rows 3 and 4 from 5 rows leaves 3 rows, and row
				// min(3, 2) = 2 is selected.
				int row = Math.min(rows[0], rowCount - 1);
				table.getSelectionModel().setSelectionInterval(row, row);
			}else{
				// With the table empty there is no selection, so updating is disabled.
				resources.getAction("updateMapping").setEnabled(false);
			}
		}
	}
    
    /**
     * Starts an empty document with one unprompted default table. Tabs are removed before the
     * model is reset, and the static programNumber counter is advanced.
     */
    protected void newDocument(){
		tabbedPane.removeAll();
		// Static counter, so it advances across every frame each time a new document is started.
		GpioProgramDocument.programNumber++;
		model.reset();
		addNewTable(false);
		clearEditor();
		
		//Reset the UCP check for adding UCP mappings on a new program.
		checkUcp = true;
	}

    /**
     * Showing the window always begins a fresh document and discards the current model contents.
     * Both branches clear the modified flag without redrawing the title.
     */
    public void setVisible(boolean b){
    		    		    	
    	super.setVisible(b);
    	
    	if (!b){
    		modified = false;
    	} else {
    	  	modified = false;
    	  	newDocument();
    	}
    }

    /**
     * Resets the editor fields. Index 0 goes through SelectableComboBox.setSelectedIndex, which
     * ignores the call if item 0 is a group label or disabled. A real selection change fires the
     * combo's action.
     */
    private void clearEditor(){
    	descriptionField.setText("");
    	eventCombo.setSelectedIndex(0);
    	actionCombo.setSelectedIndex(0);
    	descriptionField.requestFocus();
    	uninterruptedBox.setSelected(false);
    }
    
    /**
     * Static, so it is shared by all frames. It stays true until a mapping needing UCP is built,
     * and only newDocument sets it back.
     */
    private static boolean checkUcp = true;
    /**
     * Appends the editor's mapping to the selected tab's table. Nothing is added when
     * buildMappingFromEditor returns null because the sub-routine prompt was declined.
     */
    private void addMapping(){
    	Mapping m = buildMappingFromEditor();
    	
    	if (m != null){
    		MappingTableView table = getCurrentTableView();
    		MappingTable mappingModel = (MappingTable)table.getModel();
    		
    		mappingModel.addRow(m);
    		
    		//Notify that model has changed.
    		setModified(true);
    	}
    }
    
    /**
     * Builds a new Mapping from the description field and the objects held by the two parameter
     * dialogs. It may first prompt to mark the table as sub-routine, returning null if declined,
     * and may prompt once per document to switch on UCP.
     */
    private Mapping buildMappingFromEditor(){
    	Mapping mapping = null;
    	GpioEvent event = eventPanel.getParameters();
    	GpioAction action = actionPanel.getGpioAction();
    	
    	//Create new mapping.
    	mapping = new Mapping(descriptionField.getText(), event, action, model);
    	// Flag 2 records the Uninterrupted checkbox; showMapping reads it back with testFlag(2).
    	if (uninterruptedBox.isSelected()) mapping.setFlag(2);
    	
    	//If mapping includes a 'return to previous table' action, prompt user to 
    	//to set the current table as sub-routine if not already set.
    	if (action instanceof SelectTableAction && ((SelectTableAction)action).isReturnAction()){
    		// A return-to-previous-table action is only accepted in a sub-routine table. Yes sets
    		// both the checkbox and the table flag; No discards the mapping.
    		MappingTable mtm = (MappingTable)getCurrentTableView().getModel();
    		
    		if (!mtm.isSubroutineTable()){
    			int opt = JOptionPane.showConfirmDialog(this, 
    					"This mapping requires that the current table is marked\n" +
    					"as a subroutine. Use the check box labeled 'Sub', located\n" + 
    					"on the status bar, to mark a table as sub-routine.\n\n" + 
    					"Would you like this to this now?",
                        resources.getTitle("warning"), 
                        JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
    			
    			if (opt == JOptionPane.YES_OPTION){
    				subBox.setSelected(true);
    				mtm.setSubroutineTable(true);
    			}else{
    				return null;
    			}
    		}
    	}
    	//Auto-enable UCP mode if the mapping requires it.
    	if (checkUcp){
    		// A UcpDataEvent, or a ReportAction with destination 6, clears checkUcp. Once cleared,
    		// the outer test fails on later calls, so the UCP prompt is offered at most once per
    		// document, whether accepted or not.
    		if (event instanceof UcpDataEvent){
    			checkUcp = false;
    		}
    		if (action instanceof ReportAction && ((ReportAction)action).getDestinationID() == 6 ){
    			checkUcp = false;
    		}
    		ConfigurationBlock ce = (ConfigurationBlock)model.getBlock(7);
    		// The prompt is skipped only if the configuration is already in mode 1 with UCP
    		// enabled. The mapping is returned whichever answer is given.
    		if (!checkUcp && (ce.getMode() != 1 || !ce.isUcpEnabled())){
    			if (JOptionPane.showConfirmDialog(this, 
    					"This mapping requires that the UCP port is enabled in the printer.\n" +
    					"This can either be done using the appropiate menu on the printer, or\n" +
    					"use the 'Enable UCP' option on the 'GPIO Configuration' dialog.\n" +
    					"Note that by selecting this option, the PXML port will be disabled.\n\n"+ 
    					"Would you like this option to be selected now?",
                        resources.getTitle("warning"), 
                        JOptionPane.YES_NO_OPTION, 
                        JOptionPane.WARNING_MESSAGE) == JOptionPane.YES_OPTION){
    				
    				ce.setMode(1);
    				ce.setUcpEnable(true);
    				
    			}
    		}
    	}
    	
    	return mapping;
    }
    
    /**
     * Rebuilds a mapping from the editor and puts it in place of the first selected row. The
     * update action is enabled only for a single-row selection, so there is exactly one.
     */
    private void updateSelectedMapping(){
    	Mapping modifiedMapping = null;
    	
    	modifiedMapping = buildMappingFromEditor();
    	
    	if (modifiedMapping != null){
    		MappingTableView table = getCurrentTableView();
    		int[] selectedRows = table.getSelectedRows();
    		
    		MappingTable mappingModel = (MappingTable)table.getModel();
    		
    		// The row index is read before the replacement, and then reselected so the edited row
    		// stays highlighted.
    		mappingModel.replaceRow(modifiedMapping, selectedRows[0]);
    		table.setRowSelectionInterval(selectedRows[0], selectedRows[0]);
    		
    		setModified(true);
    	}
    }
    
    /**
     * Select the mapping(s) selected in the table for editing.
     */
    final void editSelectedMapping(){
    	// getSelectedRow gives the first selected row. Callers are expected to have a selection,
    	// as handleKeyEvent checks.
    	MappingTableView table = getCurrentTableView();
    	MappingTable model = (MappingTable)table.getModel();
    	
    	//Show mapping parameters in the control panel.
    	showMapping(model.getMapping(table.getSelectedRow()));
    }
    
    /**
     * Loads a mapping into the editor by selecting the matching combo entries, then handing the
     * mapping's own event and action objects to the parameter dialogs so their values appear.
     */
    private void showMapping(Mapping m){
    	//Event:
    	GpioEvent event = null;
    	boolean eventFound = false;
    	
    	event = m.getGpioEvent();
    	GpioEvent e;
    	
    	// Events in groups Integer.MIN_VALUE, -2147483136 and -2147352576 are matched by event id.
    	// Any other event selects the first combo entry with the same group id.
    	if (event.groupID != Integer.MIN_VALUE && 
    		event.groupID != -2147483136 &&
			event.groupID != -2147352576){
    		for (int i  = 0, count  = eventCombo.getItemCount(); i < count && !eventFound; i++){
    			e = (GpioEvent)eventCombo.getItemAt(i);
    			if (event.groupID == e.groupID){
    				eventCombo.setSelectedIndex(i);
    				eventFound = true;
    			}
    		}
    	}else{
    		for (int i  = 0, count  = eventCombo.getItemCount(); i < count && !eventFound; i++){
    			e = (GpioEvent)eventCombo.getItemAt(i);
    			if (event.getEventId() == e.getEventId()){
    				eventCombo.setSelectedIndex(i);
    				eventFound = true;
    			}
    		}
    	}
    	
    	// Selecting a combo entry fires onEventChanged, which loads the combo item into
    	// eventPanel. setParameters here runs afterwards, so the mapping's own parameters replace
    	// the combo item's defaults.
    	if (!eventFound){
    		eventCombo.setSelectedIndex(0);
    	}else{
    		eventPanel.setParameters(event);
    	}
    	
    	// Enabled state follows the mapping's event, not the combo entry.
    	resources.getAction("eventParameters").setEnabled(event.hasParameters());
    	
    	//Action:
    	GpioAction action = m.getGpioAction();
    	boolean actionFound = false;
    	
    	for (int i  = 0, count  = actionCombo.getItemCount(); 
   				i < count && !actionFound; i++){
    		
    		GpioAction a = (GpioAction)actionCombo.getItemAt(i);
    		// A mapping action with id 785 is shown on the combo entry with id 784. Every other id
    		// must match exactly.
    		switch(action.id){
    			case 785:
    				if (a.id == 784){
    					actionCombo.setSelectedIndex(i);
    					actionFound = true;
    				}
    				break;
    			default:
    				if (a.id == action.id){
    					actionCombo.setSelectedIndex(i);
    					actionFound = true;
    				}
    		}
    	}
    	
    	// With no matching entry the combo falls back to index 0. onActionChanged is called
    	// directly so actionPanel follows the fallback entry.
    	if (!actionFound){
        	actionCombo.setSelectedIndex(0);
        	onActionChanged();
        }else{
        	actionPanel.setGpioAction(action);
        }
    	
    	// Enabled state follows the mapping's own action.
    	parametersButton.setEnabled(action.hasParameters());
    	
    	//Description:
    	descriptionField.setText(m.getName());
    	//uninterrupted
    	uninterruptedBox.setSelected(m.testFlag(2));
    }
    
    /**
     * Runs on every event combo selection. It resolves undefined entities, enables action 240 only
     * for event group -2147482624, and loads the chosen event into eventPanel. The parameter
     * dialog opens at the combo's lastLocation when pendingSelection is set.
     */
    private void onEventChanged(){
    	GpioEvent e = (GpioEvent)eventCombo.getSelectedItem();
		
		eventCombo.setPopupVisible(false);
		
		// State 1 offers to define the entity. If it is still undefined afterwards, control falls
		// through to the state-2 case, which reverts the combo to index 0 and continues with that
		// item.
		switch(e.getState()){
			case 1:
				if (handleUndefinedEntity(e)) break;
			case 2: //Back to default.
				eventCombo.pendingSelection = false;
				eventCombo.setSelectedIndex(0);
				e = (GpioEvent)eventCombo.getSelectedItem();
				break;
			default:
				break;
		}
		
		// Outside group -2147482624, id-240 actions are disabled; if one is currently selected,
		// the action combo is moved back to index 0.
		if (e.groupID == -2147482624){
			actionCombo.setEnabledForType(true, 240);
		}else{
			actionCombo.setEnabledForType(false, 240);
			if (((GpioEntity)actionCombo.getSelectedItem()).getId() == 240){
				actionCombo.setSelectedIndex(0);
			}
		}
		
		// Runs for every outcome, so eventPanel always holds the event the combo now shows.
		eventPanel.setParameters(e);
		
		if (e.hasParameters()){
			resources.getAction("eventParameters").setEnabled(true);
			
			// pendingSelection is a one-shot request and is cleared before the dialog opens. An
			// event without parameters leaves the flag set.
			if (eventCombo.pendingSelection){
				eventCombo.pendingSelection = false;
				showEventDialog(eventCombo.lastLocation);
			}
		}else{
			resources.getAction("eventParameters").setEnabled(false);
		}
    }
    
    /**
     * Mirrors onEventChanged for the action combo: undefined or state-2 actions revert to index 0,
     * actionPanel receives the resulting action, and the parameters dialog opens on a pending
     * selection.
     */
    private void onActionChanged(){

		GpioAction action = (GpioAction)actionCombo.getSelectedItem();
		
		actionCombo.setPopupVisible(false);
		
		switch(action.getState()){
			case 1:
				if (handleUndefinedEntity(action)) break;
			case 2: //Back to default.
				actionCombo.pendingSelection = false;
				actionCombo.setSelectedIndex(0);
				action = (GpioAction)actionCombo.getSelectedItem();
				break;
			default:
				break;
		}
		
		// Keeps actionPanel equal to the combo's current entry, which buildMappingFromEditor
		// relies on.
		actionPanel.setGpioAction(action);

		if (action.hasParameters()){
			parametersButton.setEnabled(true);
			if (actionCombo.pendingSelection){
				actionCombo.pendingSelection = false;
				showActionDialog(actionCombo.lastLocation);
			}
		}else{
			parametersButton.setEnabled(false);
		}
    }
    
    /**
     * Asks whether to define the missing entity. On yes it runs the bundle action named by the
     * entity's define command, such as defineTimers, with a synthetic event. It returns true only
     * if the entity's state is 0 afterwards; a declined prompt leaves state 1 and returns false.
     */
    private boolean handleUndefinedEntity(GpioBaseEntity entity){
    	if (JOptionPane.showConfirmDialog(	
    			this, 
    			resources.getMessage("entityNotDefined"),    			
    			resources.getTitle("warning"), 
    			JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION){
    		// A define command with no registered action is skipped.
    		Action a = resources.getAction(entity.getDefineCommand());
    		
    		if (a != null)
    			a.actionPerformed(
    				new ActionEvent(this, 0, "defineEntity"));
    	}
    	
    	// The state is checked after the define dialog, so a definition added there keeps the
    	// selection.
    	return (entity.getState() == 0);
    }
    
    /**
     * Scans the blocks of a saved document and returns the password string of the first
     * PasswordBlock. It returns null when none exists or any exception occurs, including an
     * unreadable block.
     */
    public static String readDocumentTitle(byte[] data){
    	
    	try{
	    	ByteArrayInputStream bais = new ByteArrayInputStream(data);
	    	DataInputStream dis = new DataInputStream(bais);
	    	
	    	GpioEntity b;
	    	// EMPTY is a shared reader; the blocks it reads go into the static GpioProperties.
	    	BlockEntity parser = BlockEntity.EMPTY;
	    	
	    	while (dis.available() > 0){
	    		
	    		b = parser.read(dis);
	    		
	    		if (b instanceof PasswordBlock){
	        		return ((PasswordBlock)b).getPassword();
	        	}
	    	}
	    }catch(Exception e){
	    	return null;
	    }
    	
    	return null;	
    }
    
    /**
     * Replaces the document with the blocks in data and rebuilds the tabs from them. Format errors
     * and other failures fall back to a new document with an error dialog; a read past the end
     * only warns and keeps what was loaded.
     */
    protected void loadDocument(byte[] data){
    	try{
	    	// Tabs are cleared before the model reset so the tab change listener sees an empty
	    	// pane rather than tables from the old document.
	    	tabbedPane.removeAll();
	    	model.reset();
	    	
	    	ByteArrayInputStream bais = new ByteArrayInputStream(data);
	    	DataInputStream dis = new DataInputStream(bais);
	    	
	    	GpioEntity b;
	    	BlockEntity parser = BlockEntity.EMPTY;
	    	
	    	// Blocks are handled in file order. The version check and the password dialog can
	    	// abort the load part way, after earlier tables have already been added.
	    	while (dis.available() > 0){
	    		
	    		b = parser.read(dis);
	    		
	    		if (b instanceof MappingTableBlock){
	    			loadTables((MappingTableBlock)b);
	    			continue;
	    		}
	    		
	    		if (b instanceof VersionBlock){
	        		checkFileVersion((VersionBlock)b);
	        		continue;
	        	}
	        	
	        	if (b instanceof PasswordBlock){
	        		showDescriptionDialog((PasswordBlock)b);
	        		continue;
	        	}
	    		
	    		// Names apply by tab index, so they only take effect if the tables block came
	    		// first; names for missing indexes are ignored.
	    		if (b instanceof MappingTableBlock.TablePropertyBlock) {
	    			loadTableNames((MappingTableBlock.TablePropertyBlock)b);
	    			continue;
	    		}
	    		
	    		// Blocks with id 65535, and any type not tested above, are read and skipped.
	    		if (b.getId() == 65535) continue;
	    	}
	    	
	    	// Needs the status timer, so buildLayout must already have run.
	    	showStatus("INFO: File loaded.", 10);
	    	
    	}catch(FileFormatException ffe){
			// A cancelled password dialog throws with a null message, so the user gets an empty
			// document without an error box.
			newDocument();
			if (ffe.getMessage() != null)
				JOptionPane.showMessageDialog(this, 
						ffe.getMessage(), 
	            		resources.getTitle("error"), 
	            		JOptionPane.ERROR_MESSAGE);
			
			return;
    	}catch(java.io.EOFException eof){
	    	// No newDocument here, so tables read before the truncation remain in the editor.
	    	JOptionPane.showMessageDialog(this, 
	            		"Warning, read beyond end of file.\nThe file may be corrupt.", 
	            		resources.getTitle("warning"), 
	            		JOptionPane.WARNING_MESSAGE);
	    	return;
	    }catch(Exception e){
	    	newDocument();
			JOptionPane.showMessageDialog(this, 
	            		"Error: reading data - "+ resources.getMessage(e.getMessage()), 
	            		resources.getTitle("error"), 
	            		JOptionPane.ERROR_MESSAGE);
			return;
		}finally{
			
			// Runs on every outcome, so the panel title always reflects the model's printer type,
			// 1 meaning impact and anything else thermal.
			titledBorder.setTitle(
		    		new StringBuffer()
		    			.append(resources.getTitle("event2Action"))
		    			.append(" - ")
		    			.append(model.getPrinterModel() == 1 ? 
		    					resources.getLabel("impact") : resources.getLabel("thermal"))
		    			.toString());
			
			repaint();
		}
    }
    
    /**
     * Rejects files whose level exceeds MAX_FILE_VERSION, and files requiring option 1 when this
     * model lacks it.
     */
    private void checkFileVersion(VersionBlock vb) throws FileFormatException{
    	
		// For example, a file at level 6 is refused while levels up to 5 load.
		if (vb.getLevel() > MAX_FILE_VERSION)
			throw new FileFormatException(this, resources.getMessage("versionToOld"), 
					FileFormatException.INVALID_FILE_VERSION);
		
		if (vb.hasOption(1) && !model.hasOption(1)){
			throw new FileFormatException(this, resources.getMessage("agmVersionRequired"),
					FileFormatException.AGM_REQUIRED);
		}
		
	}
    
    /**
     * Shows the password dialog for a protected document, with the document name as subject.
     */
    private void showDescriptionDialog(PasswordBlock pb) throws FileFormatException{

    	PasswordDialog pd = new PasswordDialog(this, pb.getPassword());
    	pd.setSubject(model.getDocumentName());
    	pd.setVisible(true);
    	
    	// Anything but a valid entry aborts the load as CANCELED with no message.
    	if (!pd.isValid()) throw new FileFormatException(this, null, FileFormatException.CANCELED);
    }
    
    /**
     * Adds a tab for each table in the block in block order, keeping tab index equal to table
     * index, then selects the first tab.
     */
    private void loadTables(MappingTableBlock b){
    
    	int tableCount = b.getTableCount();
    	
    	for (int i = 0; i < tableCount; i++){
    		addTableTab(b.getMappingTableAt(i));
    	}
    	
    	//Select first tab;
    	tabbedPane.setSelectedIndex(0);
    }
    
    /**
     * Copies stored names onto tab titles only; the MappingTable names are not changed, and
     * indexes past the tab count are dropped by setTabTitle.
     */
    private void loadTableNames(MappingTableBlock.TablePropertyBlock b){
    	 int tableCount = b.getCount();
    	 
    	 for (int i = 0; i < tableCount; i++){
 			setTabTitle(i, b.getName(i));
     	}
    }
    
    /**
     * Shows text immediately and holds it for the given seconds before the timer resumes writing
     * the date. For example, showStatus(msg, 10) keeps msg for 10 s, then the date refreshes every
     * second.
     */
    protected void showStatus(String text, int seconds){
		setStatusText(text);
		// The initial delay persists, so later restarts of the timer also wait this long before
		// the first tick.
		statusTimer.setInitialDelay(seconds * 1000);
		statusTimer.restart();
    }

    private void setStatusText(String text){
       statusLabel.setText(text);
    }
     
    /**
     * Carries one of the three codes. The message may be null, which loadDocument uses to skip the
     * error dialog for CANCELED.
     */
    private static class FileFormatException extends Exception {
    	public final static int CANCELED = 2;
    	public final static int INVALID_FILE_VERSION = 0;
    	public final static int AGM_REQUIRED = 1;
    	
    	private final GpioMapFrame frame;
    	public final int errorCode;
    	
    	public FileFormatException(GpioMapFrame owner, String message, int code){
    		super(message);
    		frame = owner;
    		errorCode = code;
    	}
    }
    
    /**
     * Adds nodes to root for every use of the given entity and returns true if any child was
     * added. For example, a root with 3 children that ends with 5 gives true. Types 0, 2 and 7 are
     * searched; any other type adds nothing and returns false.
     */
    public boolean populateUsageTree(int ofType, int action, javax.swing.tree.DefaultMutableTreeNode root){
    	
    	if (root == null) 
    		root = new javax.swing.tree.DefaultMutableTreeNode(this, true);
    	
    	int nodeCount = root.getChildCount();
    	
    	switch (ofType){
    		// Type 0 also searches entity container 1, then deliberately falls through to the
    		// table search used by types 2 and 7.
    		case 0:
    			populateEntityUsage(1, ofType, action, root); 
    		case 2:
    		case 7:
    			populateTableUsage(ofType, action, root);
    			break;
    	}

    	// Compares against the child count on entry, so nodes already in a caller's root are not
    	// counted.
    	return (root.getChildCount() > nodeCount);
    }
    
    /**
     * Each MappingTable adds its own matching nodes to root.
     */
    private boolean populateTableUsage(int ofType, int action, javax.swing.tree.DefaultMutableTreeNode root){
    	int count = root.getChildCount();
    	
    	Object[] list = getTables().toArray();
    	
    	for (int i = 0; i < list.length; i++){
    		((MappingTable)list[i]).usesGpioEntity(ofType, action, root);
    	}
    	
    	return (root.getChildCount() > count);
    }
    
    private boolean populateEntityUsage(int onType, int ofType, int action, javax.swing.tree.DefaultMutableTreeNode root){
    	int count = root.getChildCount();
    	
    	// A missing container is tolerated and contributes nothing.
    	Vector entities = model.getEntityContainer(onType);
    	
    	if (entities != null){
	    	Enumeration e = entities.elements();
	    	while (e.hasMoreElements()){
	    		((GpioBaseEntity)e.nextElement()).usesGpioEntity(ofType, action, root);
	    	}
    	}
    	return (root.getChildCount() > count);
    }
    
    /**
     * Out-of-range indexes, or an empty pane, yield "Not found.". Any result is trimmed.
     */
    protected String getTabTitle(int index) {
    	String identifier = "Not found.";
    	
    	int tabCount = tabbedPane.getTabCount();   	
    	if (tabCount > 0 && index >= 0 && index < tabCount){
			identifier = tabbedPane.getTitleAt(index);
		}
    	return identifier.trim();
    }
    
    /**
     * Silently ignores indexes outside the current tabs.
     */
    private void setTabTitle(int index, String title){
    	int tabCount = tabbedPane.getTabCount();   	
    	if (tabCount > 0 && index >= 0 && index < tabCount){			
			tabbedPane.setTitleAt(index, title);
		} 
    }
    
    protected int getSelectedTabIndex(){
    	return tabbedPane.getSelectedIndex();
    }
    
    protected MappingTableView getCurrentTableView(){
		// Assumes every tab holds a scroll pane around a MappingTableView, as addTableTab creates.
		return (MappingTableView)((JScrollPane)tabbedPane.getSelectedComponent()).getViewport().getView();
	}
    
    /**
     * Returns the table model behind the selected tab, which is what the Sub checkbox reads and
     * writes.
     */
    public MappingTable getCurrentModel(){
    	return (MappingTable)getCurrentTableView().getModel();
    }
    
    //PropertyChangeListener implementation:
    public void propertyChange(PropertyChangeEvent pce){
    	// A document name change only redraws the title. A model change reloads both combos for
    	// the current printer model and then reports table validation results.
    	String name = pce.getPropertyName();
    	if (name.equals("DocumentNameChanged"))
    		updateTitle();
    	else if (name.equals("MODEL_CHANGED")){
    		refreshEntities();
    		showTableErrors();
    	}
    }
    
    /**
     * Serialization is left entirely to model.write, and loadDocument reads the same block stream
     * back.
     */
    protected byte[] saveToBytes() throws IOException{
		// 10240 is only the starting capacity; the stream grows as needed.
		java.io.ByteArrayOutputStream bais = new java.io.ByteArrayOutputStream(10240);
		DataOutputStream dos = new DataOutputStream(bais);
		
		model.write(dos);
						
		return bais.toByteArray();
    }
    
    /**
     * Prepares the event dialog for the current event and centres it on point.
     */
    private void showEventDialog(Point point){

		try{
			//Select parameters panel.
			eventPanel.rebuildPanel();

			//Relocate the window to point the component.
			Dimension d = eventPanel.getSize();
			// rebuildPanel runs first so the size used here is the rebuilt one. The point is moved
			// left and up by half the size: (400, 300) with a 200 x 100 dialog becomes (300, 250).
			// The passed Point itself is changed.
			point.translate(-(int)(d.getWidth() / 2.0), -(int)(d.getHeight() / 2.0));
			eventPanel.setLocation(point);

			//Show parameters.
			eventPanel.setVisible(true);

		}catch(Exception e) {
			// Exceptions are printed and dropped, leaving the dialog hidden.
			System.out.println(e.getMessage());
		}
    }
    
    /**
     * Same placement as showEventDialog for the action dialog, after init prepares it for the
     * current action.
     */
    private void showActionDialog(Point point){

		try{
			//Select parameters panel.			
			actionPanel.init();

			//Relocate the window to point the component.
			Dimension d = actionPanel.getSize();
			point.translate(-(int)(d.getWidth() / 2.0), -(int)(d.getHeight() / 2.0));
			actionPanel.setLocation(point);

			//Show parameters.
			actionPanel.setVisible(true);

		}catch(Exception e) {
			System.out.println(e.getMessage());
		}
    }
    
    /**
     * Marks the document modified only when the configuration dialog reports a valid result.
     */
    private void openConfiguration(){
    	GpioConfigDialog dialog = new GpioConfigDialog(this);
    	
    	if (dialog.isValid()){
    		setModified(true);
    	}
    }
    
    /**
     * After valid data field changes, the dialogs are reloaded if the current selection is the
     * event with id 131072 or the action with id 1281, so they show the new definitions.
     */
    private void openDataFields(){
    	DataFieldsDialog dialog = new DataFieldsDialog(this, model);
    	
    	if (dialog.isValid()){
    		//Update the current event and action so they reflect the
    		//changed definitions.
    		
    		GpioEvent evt = (GpioEvent)eventCombo.getSelectedItem();
    		
    		// Only these ids are refreshed; other selections keep their dialog contents.
    		if (evt.getId() == 131072)
    			eventPanel.setParameters(evt);
    		
    		GpioAction ga = (GpioAction)actionCombo.getSelectedItem();
    		
    		if (ga.getId() == 1281)
    			actionPanel.setGpioAction(ga);    		
    	}
    }
    
    /**
     * After valid report changes, action id 1282 is reloaded into actionPanel if it is the current
     * selection.
     */
    private void openReports(){
    	ReportDefinitionDialog dialog = new ReportDefinitionDialog(this);
    	
    	if (dialog.isValid()){
    		GpioAction ga = (GpioAction)actionCombo.getSelectedItem();
    		
    		if (ga.getId() == 1282)
    			actionPanel.setGpioAction(ga);    		
    	}
    }
    
    /**
     * After valid timer changes, event id 131073 and action id 1283 are reloaded if currently
     * selected.
     */
    private void openTimers(){
    	TimerEditDialog ted = new TimerEditDialog(this, model);
    	
    	if (ted.isValid()){
    		GpioEvent evt = (GpioEvent)eventCombo.getSelectedItem();
    		
    		if (evt.getId() == 131073)
    			eventPanel.setParameters(evt);
    		
    		GpioAction ga = (GpioAction)actionCombo.getSelectedItem();
    		
    		if (ga.getId() == 1283)
    			actionPanel.setGpioAction(ga);    		
    	}
    }
    /**
     * Refreshes the event and action combo boxes with the entities
     * of the current mode (impact or thermal).
     */
    private void refreshEntities(){
    	// The actions are detached while the lists are rebuilt. removeAllItems and addItem change
    	// the selection and would otherwise run the change handlers on a half-filled combo.
    	int mode = model.getPrinterModel();
    	
    	//Refresh event list:
    	
    	//Unregister listener.
    	eventCombo.setAction(null);
    	
    	//Empty current list.
    	eventCombo.removeAllItems();
    	
    	Object[] list = GpioEvent.getAvailableEvents(mode);
    	
    	// Each entity is stamped with the current printer model as it is added.
    	for (int i = 0; i < list.length; i++){
    		eventCombo.addItem(list[i]);
    		((GpioBaseEntity)list[i]).printerModel = mode;
    	}
    	
    	//Refresh action list:
    	
    	//Unregister listener.
    	actionCombo.setAction(null);
    	
    	//Empty current list.
    	actionCombo.removeAllItems();
    	
    	//Repopulate new list.
    	list = GpioAction.getAvailableActions(mode);
    	
    	for (int i = 0; i < list.length; i++){
    		actionCombo.addItem(list[i]);
    		((GpioBaseEntity)list[i]).printerModel = mode;
    	}
    	
    	//Register listener.
    	eventCombo.setAction(resources.getAction("eventChanged"));
    	// Reattached once both lists are full; no selection event is fired for the new first
    	// items.
    	actionCombo.setAction(resources.getAction("actionChanged"));
    	
    	//Update document border.
    	titledBorder.setTitle(
    		new StringBuffer()
    			.append(resources.getTitle("event2Action"))
    			.append(" - ")
    			.append(mode == 1 ? 
    					resources.getLabel("impact") : resources.getLabel("thermal"))
    			.toString());
    	
    	repaint();
    }
    
    /**
     * Displays table validation errors and warnings if any.
     */
    private void showTableErrors(){
    	// Combines each table's validation result with OR. Bit 1 marks errors and bit 2 warnings,
    	// so rc = 3 shows both messages, followed by the common advice text.
    	int rc = 0;
    	MappingTable mtm;
    	
    	Enumeration e = getTables().elements();
    	
    	while (e.hasMoreElements()){
    		mtm = (MappingTable)e.nextElement();
    		// Every table is validated, with no early stop.
    		rc |= mtm.validateEntity();
    	}
    	
    	// With rc 0 no dialog is shown.
    	if (rc != 0){
    		String msg = "";
    		
    		if ((rc & 1) == 1)
    			msg = resources.getMessage("tableHasErrors");
    		if ((rc & 2) == 2)
    			msg += resources.getMessage("tableHasWarning");
    		
    		JOptionPane.showMessageDialog(this, 
            		msg +
    				resources.getMessage("tableErrorWarningAction"), 
    				resources.getTitle("warning"), 
    				JOptionPane.WARNING_MESSAGE);
    	} 
    }
    
    /**
     * Redraws the title only when the flag actually changes.
     */
    protected void setModified(boolean newModified){
    	if (modified != newModified){
    		modified = newModified;
    		updateTitle();
    	}
    }
    
    /**
     * Title format is application title, " - ", document name, and "*" while modified; for example
     * "App - doc1*".
     */
    private void updateTitle(){
    	super.setTitle(new StringBuffer()
							.append(title)
							.append(" - ")
							.append(model.getDocumentName())
							.append(modified ? "*" : "")
							.toString());
    }
    
    /**
     * Opens a window displaying the Gpio Mapping documentation.
     */
	void showManual() {
		// Looks for docs/gpioguide.doc under the working directory. On Windows it is opened
		// through the command shell; elsewhere a message points to the folder. Exceptions are
		// printed and dropped.
		try{
			String sep = System.getProperty("file.separator");
			String path = System.getProperty("user.dir");
			String folder = path + sep + "docs";
			String name = folder + sep + "gpioguide.doc";
			String os = System.getProperty("os.name").trim().toLowerCase();
			
			// A missing file gives a warning naming both the file and the folder.
			if ((new java.io.File(name)).exists()){
				// The os.name value is lower-cased, so any Windows variant starting with "win"
				// matches.
				if (os.startsWith("win")){
					runtime.exec("CMD /X /Q /C START \"\" \"" + name + "\"");
				} else {
					JOptionPane.showMessageDialog(this, 
							resources.getMessage("manual") + " '" + folder + "'.", 
							resources.getString("information"), 
							JOptionPane.INFORMATION_MESSAGE);
				}
			}else{
				JOptionPane.showMessageDialog(this, 
						resources.getMessage("manualNotFound1") + " 'gpioguide.doc' " +
						resources.getMessage("manualNotFound2") + " '" + folder + "' .", 
						resources.getTitle("warning"), 
						JOptionPane.WARNING_MESSAGE);
			}
		}catch(Exception e){
			System.out.println(e);
		}
		
	}
	
	/**
     * User defined JCOmbobox that conditionally selects items from the drop down
     * list. Each item in the combo box is identified by an entity that is either
     * enabled or disabled. When disabled, the item cannot be selected through
     * mouse pick or keyboard action.
     */
    static class SelectableComboBox extends JComboBox {
    	/**
    	 * One renderer instance draws every item, styling group labels and disabled entries.
    	 */
    	ItemCellRenderer renderer;
    	
    	private final GpioMapFrame frame;
    	
    	/**
    	 * Read and reset by onEventChanged and onActionChanged. When set, the parameter dialog
    	 * opens centred on lastLocation right after a selection.
    	 */
    	boolean pendingSelection;
    	java.awt.Point lastLocation;

    	/**
    	 * Creates the combo box.
    	 */
    	public SelectableComboBox(GpioMapFrame owner, Object[] items){
    		super(items);
    		
    		frame = owner;
    		//register item cell renderer
			renderer = new ItemCellRenderer(frame);
			pendingSelection = false;
			lastLocation = new java.awt.Point();
			
			this.setRenderer(renderer);
    	}
    	
    	/**
    	 * Programmatic and user selections both pass here. An index whose item is a group label
    	 * (id -268435456) or disabled is ignored, so the previous selection stays.
    	 */
    	public void setSelectedIndex(int index){
    		GpioBaseObject action = (GpioBaseObject)getItemAt(index);
    		
    		//Group labels and disabled items cannot be selected.
    		if (action.getId() == -268435456 || !action.getEnabled()) return;
    		
    		super.setSelectedIndex(index);
    	}
    	
    	/**
    	 * Enables/disables all items whose identifier equals
    	 * the specified type.
    	 */
    	public void setEnabledForType(boolean enabled, int type){ 
    		// The enabled flag lives on the item objects, so the renderer and setSelectedIndex
    		// both see the change on their next use.
    		GpioBaseObject action;
    		int count = getItemCount();
    		
    		for (int i = 0; i < count; i++){
    			action = (GpioBaseObject)getItemAt(i);
    			if (action.getId() == type){
    				action.setEnabled(enabled);
    			}
    		}
    	}

        /**
         * Creates a custom UI.
         */
        public void updateUI() {
	    	// JComboBox calls updateUI from its own constructor, before this subclass's fields are
	    	// assigned, and again on a look-and-feel change.
	    	setUI(new CustomComboBoxUi(this));
		}
    }
    
    /**
     * Renders combo entries as one reused JLabel. Each branch resets border and colours so no
     * style carries over from the previous cell. Disabled entries also carry a tooltip.
     */
    static class ItemCellRenderer extends JLabel implements ListCellRenderer, Serializable {
		protected Border emptyBorder;
		protected Border etchedBorder;
		private String tooltipText;
		
		private final GpioMapFrame frame;
		
		public ItemCellRenderer(GpioMapFrame owner){
			frame = owner;
			emptyBorder = new EmptyBorder(1, 1, 1, 1);
			etchedBorder = new EtchedBorder(EtchedBorder.LOWERED);
			tooltipText = null;
			setOpaque(true);
			setBorder(emptyBorder);
		}
		
		public java.awt.Dimension getPreferredSize(){

	    	java.awt.Dimension d = null;
	
	    	//Return the default size when empty.
	    	if (getText() == null || getText().equals("")){
	    		
	    		// A label with empty text measures almost no height, so a single space is measured
	    		// instead and then removed. Empty entries keep the same height as others.
	    		this.setText(" ");
	    		d = super.getPreferredSize();
	    		this.setText("");
	    		
	    	}else{
	    		d = super.getPreferredSize();
	    	}
	    	
	    	return d;
	    }


		public java.awt.Component getListCellRendererComponent(JList list,
												               Object value, int index, 
												               boolean isSelected,
															   boolean cellHasFocus){

			// Cleared for every cell so only disabled entries carry a tooltip.
			tooltipText = null;
			
			if (value instanceof GpioBaseObject){
				
				GpioBaseObject a = (GpioBaseObject)value;
				
				// Group labels use brightened selection colours and an etched border whether or
				// not they are selected.
				if (a.getId() == -268435456) {
					//Etched border
					setBorder(etchedBorder);
					//Group label
					setBackground(list.getSelectionBackground().brighter());
					setForeground(list.getSelectionForeground().brighter());
				} else if ( ! a.getEnabled() ) {
					//Simple border
					setBorder(emptyBorder);
					//Disabled action
					setBackground(list.getBackground());
					setForeground(SystemColor.inactiveCaption);
					tooltipText = a.getTooltipText();
				} else {
					//Simple border
					setBorder(emptyBorder);
					//Enabled entries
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
    			
			// Only the highlighted cell sets the list's tooltip, so the list shows the tip of the
			// entry under selection; a null tip clears it.
			if (isSelected){
				setToolTipText(tooltipText);
				list.setToolTipText(tooltipText);
			}
	
			return this;
		}
	}
    
    /**
     * Label that shows the value from property change events carrying its name. The two-argument
     * form has an empty name and a border only.
     */
    static class PropertyLabel extends JLabel implements PropertyChangeListener {
    	String propertyName;
    	
    	private final GpioMapFrame frame;
    	
    	public PropertyLabel(GpioMapFrame owner, String text, String tt, String name){
    		this(owner, text);
    		
    		// Registered with the shared tooltip manager so the tooltip set on the next line is
    		// shown.
    		ToolTipManager.sharedInstance().registerComponent(this);
    		this.setToolTipText(tt);
    		propertyName = name;
    	}
    	
    	public PropertyLabel(GpioMapFrame owner, String text){
    		super(text);
    		frame = owner;
    		propertyName = "";
    		setBorder(loweredBevelBorder);
    		setAlignmentX(0.5f);
    	}
    	
    	/**
    	 * PropertyChangeListener implementation.
    	 */
    	public void propertyChange(PropertyChangeEvent pce){
    		// Events with any other name are ignored.
    		if (pce.getPropertyName().equals(propertyName)){
    			// The propagation id takes precedence over the new value. An event with
    			// propagation id "A" and new value 5 shows "A"; with neither, the label is
    			// cleared.
    			Object value = pce.getPropagationId();
    			Object text = pce.getNewValue();
    			setText(value != null ? value.toString() : (text != null ? text.toString() : ""));
    		}
    	}
    }
    
    /**
     * One action per command name, registered in the bundle by buildLayout. actionPerformed
     * compares its own name against each command and calls the matching frame method; unmatched
     * names do nothing.
     */
    static class MenuActionListener extends AbstractAction{
    	
    	private final GpioMapFrame frame;
    	
    	public MenuActionListener(GpioMapFrame owner, String name){
    		super(name);
    		frame = owner;
    	}
    	   	
    	/**
    	 * cut, copy, paste, delete and selectall deliberately do nothing. eventParameters and
    	 * parameters expect a JButton source, whose screen position places the dialog.
    	 */
    	public void actionPerformed(ActionEvent ae){
    		Object source = ae.getSource();
    		String name = getValue(AbstractAction.NAME).toString();

    		if (name.equals("new"))
    			frame.newDocument();
    		else if(name.equals("newMapping"))
    			frame.clearEditor();
    		else if(name.equals("addMapping"))
    			frame.addMapping();
    		else if (name.equals("updateMapping"))
    			frame.updateSelectedMapping();
    		else if (name.equals("eventChanged"))
    			frame.onEventChanged();
    		else if (name.equals("actionChanged"))
    			frame.onActionChanged();
    		else if (name.equals("newMappingTable"))
    			frame.addNewTable(true);
    		else if (name.equals("deleteMappingTable"))
    			frame.removeCurrentTable();
    		else if (name.equals("renameMappingTable"))
    			frame.renameCurrentTable();
    		else if(name.equals("cut") || name.equals("copy") || name.equals("paste") || name.equals("delete"))
    			;
    		else if(name.equals("configuration"))
    			frame.openConfiguration();
    		else if(name.equals("defineDataFields"))
    			frame.openDataFields();
    		else if(name.equals("defineReports"))
    			frame.openReports();
    		else if(name.equals("defineTimers"))
    			frame.openTimers();
    		else if(name.equals("selectall"))
    			;
    		else if(name.equals("eventParameters"))
    			frame.showEventDialog(((JButton)source).getLocationOnScreen());
    		else if(name.equals("parameters"))
    			frame.showActionDialog(((JButton)source).getLocationOnScreen());
    		else if(name.equals("statusTimer"))
    			frame.setStatusText("" + new Date(System.currentTimeMillis()));
    		else if(name.equals("manual"))
    			frame.showManual();
    		else if(name.equals("quit"))
    			frame.exitApplication();
    	}
    }
    
    /**
     * Table of one MappingTable's mappings. It supports drag reordering with the left button,
     * selects newly inserted rows, and enables updateMapping only for a single selected row.
     */
    static class MappingTableView extends JTable{
		boolean dragging;
		private int dragRow;
		private final GpioMapFrame frame;
    	
    	DefaultTableCellRenderer headerRenderer;
    	
    	public MappingTableView(GpioMapFrame owner, MappingTable model){
    		super(model);
    		frame = owner;
    		dragging = false;
    		dragRow = -1;
    		headerRenderer = new IconTableCellRenderer(this);
    		
    		// Cells of Mapping type use GpioCellRenderer.
    		setDefaultRenderer(Mapping.class, new GpioCellRenderer());
    		
    		// Column 0 is fixed at 20 pixels. Column 1 is looked up but not adjusted.
    		TableColumn column = getColumn(model.getColumnName(0));
    		column.setMaxWidth(20);
    		column.setMinWidth(20);    		
    		
    		column = getColumn(model.getColumnName(1));
    		
    		// The frame's shared listeners give every table the same Enter/Delete and double-click
    		// handling.
    		this.addKeyListener(frame.keyListener);
    		this.addMouseListener(frame.mouseListener);
    		
    		this.getTableHeader().setDefaultRenderer(headerRenderer);
    		headerRenderer.setBorder(UIManager.getBorder("TableHeader.cellBorder"));
    		
    		this.getTableHeader().setReorderingAllowed(false);   
    		
    		this.setBackground(Color.white);

    		//Handle variable image sizes in mapping table.
    		Icon di = new Mapping().getIcon();
    		// Row height follows the default Mapping icon, or 15 pixels without one.
    		setRowHeight(di != null ? di.getIconHeight() : 15);
    	}
    	
    	/**
    	 * After an insert the first new row is selected; addMapping's appended row becomes the
    	 * selection, which also enables updateMapping.
    	 */
    	public void tableChanged(TableModelEvent e){
    		super.tableChanged(e);
    		
    		if (e.getType() == TableModelEvent.INSERT)
    			changeSelection(e.getFirstRow(), e.getColumn(), false, false);
    		
    	}
  	    
		/**
		 * A left-button press records the row under the pointer as the drag origin, and release
		 * clears it to -1.
		 */
		protected void processMouseEvent(MouseEvent e){
			int id = e.getID();
			
			// Uses the older modifier mask, set when the left button takes part in the event.
			if ((e.getModifiers() & e.BUTTON1_MASK) > 0){

				int row = rowAtPoint(e.getPoint());
				
				if (id == e.MOUSE_PRESSED){
					dragRow = row;
				}else if (id == e.MOUSE_RELEASED){
					dragRow = -1;
				}

			}
			
			super.processMouseEvent(e);			
		}
		
		/**
		 * While dragging with the left button, the held row moves each time the pointer reaches
		 * another row, and the selection follows it.
		 */
		protected void processMouseMotionEvent(MouseEvent e){
			int id = e.getID();
			
			if ((e.getModifiers() & e.BUTTON1_MASK) > 0){
				
				if (id == e.MOUSE_DRAGGED){
					
					int row = rowAtPoint(e.getPoint());
					// For example, pressing on row 2 and dragging onto row 3 moves 2 to 3.
					// Continuing onto row 4 moves 3 to 4, and dragRow tracks the row's new
					// position.
					if (row != -1 && row != dragRow){
						((MappingTable)getModel()).moveRow(dragRow, row);
						dragRow = row;
						setRowSelectionInterval(dragRow, dragRow);
					}
				}
			}
			
			super.processMouseMotionEvent(e);
		}
		
		
		/**
		 * Keeps updateMapping enabled exactly when one row is selected.
		 */
		public void valueChanged(ListSelectionEvent lse){
			
			super.valueChanged(lse);
			
			Action a = resources.getAction("updateMapping");
			
			if (a != null){
				ListSelectionModel selectionModel = (ListSelectionModel)lse.getSource();
				// A single row gives equal min and max; selecting rows 2 to 4, or clearing the
				// selection, disables updating.
				if (!selectionModel.isSelectionEmpty() && selectionModel.getMinSelectionIndex() == selectionModel.getMaxSelectionIndex()){
					a.setEnabled(true);
				}else{
					a.setEnabled(false);
				}
			}
		}
		
    }
}
