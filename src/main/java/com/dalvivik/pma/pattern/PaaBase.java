package com.dalvivik.pma.pattern;

import com.dalvivik.pma.paa.FormattedPattern;
import com.dalvivik.pma.paa.PaaEntity;
import com.dalvivik.pma.paa.PaaVariable;
import com.dalvivik.pma.paa.Pattern;
import com.dalvivik.pma.paa.PatternCharacter;
import com.dalvivik.pma.ui.DialogPlacer;
import com.dalvivik.pma.ui.PasswordDialog;
import com.dalvivik.pma.ui.RetryPasswordDialog;
import com.dalvivik.pma.connection.ChallengeVerifier;
import com.dalvivik.pma.util.PpmUtils;
import com.dalvivik.pma.util.ResourceUiFactory;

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
 * This class extends JFrame and can be viewed as the main component for running
 * the CST Manager application. Its features include a hierarchical tree for CST
 * Bundle validation, a tabbed pane whose tabs represent individual CSTs, data
 * editing abilities, testing, printing, status protocol and container editing,
 * loading/saving support, and menu & toolbar setup. There are two modes
 * to switch between: a traditional single tab pane and a dual layer tabbed
 * pane.
 */
public abstract class PaaBase extends JFrame implements ChangeListener
{
    /**
     * File name standing for all CST files.
     */
    public final static String ALL_CST_FILES = "CSTFILES.ALL";

	/**
	 * For validation; the version of CST that this object has knowledge of.
	 */
    public final static int MANAGER_VERSION = 7;

    /**
     * Lowest valid index.
     */
    public final static int FIRST_INDEX = 0;

    /**
     * Counter for generated bundle names.
     */
    private static int bundleCounter = 1;

	/**
	 * Reference to the external property file for CST info.
	 */
	public final static ResourceUiFactory cstResources =
	   new ResourceUiFactory('e', "com.dalvivik.pma.resources.CstManager");

	/**
	 * Reference to the external property file for maintenance resources.
	 */
	public final static ResourceUiFactory maintResources =
	   new ResourceUiFactory ('e', "com.dalvivik.pma.resources.Maint");

	/**
	 * There is only one of these per application instance. This is a reference
	 * to all the patterns, variables, etc. that have been defined.
	 */
	private static Vector[] containers =
	     {Pattern.container, PatternCharacter.container,
	      FormattedPattern.container, StatusProtocol.container,
	      PaaVariable.container};

	/**
	 * Unique index for the patterns container.
	 */
	public final static int PATTERN_INDEX = 0;

	/**
	 * Default index (patterns)
	 */
	public final static int DEFAULT_INDEX = PATTERN_INDEX;

	/**
	 * Unique index for the pattern characters container.
	 */
	public final static int PATTERN_CHAR_INDEX = 1;

	/**
	 * Unique index for the formatted patterns container.
	 */
	public final static int FORMATTED_INDEX = 2;

	/**
	 * Unique index for the protocol container.
	 */
	public final static int PROTOCOL_INDEX = 3;

	/**
	 * Unique index for the paa variable container.
	 */
	public final static int VARIABLE_INDEX = 4;

	/**
	 * Highest container index.
	 */
	public final static int MAX_INDEX = VARIABLE_INDEX;

	/**
	 * Number of bundles per page tab
	 */
	protected final static int BUNDLES_PER_TAB = 8;

	/**
	 * Max number of allowed bundles
	 */
	protected final static int MAX_BUNDLES = 64;

	/**
     * Insert (true) or overwrite (false) typing mode.
     */
	private static boolean insertMode = true;

    /**
     * Number of bytes used by the current CST bundle.
     */
    private static int bundleBytes = 0;

    /**
     * Prefix for generated bundle names.
     */
    protected final static String BUNDLE_PREFIX = "CSTBundle";

	/**
	 * The title of this application, read from the CST resources.
	 */
	protected String title = null;

	/**
     * Name of the bundle set; shown in the frame title and saved with the
     * first model.
     */
    protected String bundleName = BUNDLE_PREFIX + bundleCounter++;

	/**
     * Displays the share of space used by the current bundle.
     */
	private JProgressBar spaceBar = new JProgressBar(0, 100);

    private JLabel errorLabel = new JLabel("");

    private JLabel warningLabel = new JLabel("");

    /**
     * Displays a description of the current bundle.
     */
    protected JLabel statusLabel = new JLabel("");

    /**
     * Displays Insert/Overwrite mode.
     */
    private JLabel insertModeLabel = new JLabel("");

    /**
     * Contains one EntryTable per CST bundle.
     */
    protected Vector entryTables = new Vector<EntryTable>(MAX_BUNDLES);

    /**
     * Status bar at the bottom of the frame.
     */
    protected JPanel southPanel = new JPanel(new GridBagLayout());

	/**
	 * Holds the entry editor and its buttons.
	 */
	protected JPanel editorArea = new JPanel(new GridBagLayout());

	/**
     * Holds the tab area and the info/pattern/protocol buttons.
     */
	protected JPanel mainPanel = new JPanel(new BorderLayout());

	/**
	 *  Either a 2-layer PageTabbedPane or the singleTabPane
	 */
	protected JPanel tabArea = new JPanel(new BorderLayout());

	/*
	 * Tabbed pane for more than one tab
	 */
	protected JTabbedPane bundleTabs = new JTabbedPane(JTabbedPane.TOP);

	/**
	 * Single tabbed pane for one tab
	 */
	protected PageTabbedPane singleTabPane = new PageTabbedPane(FIRST_INDEX);

	/**
	 * One page pane per bundle tab.
	 */
    protected PageTabbedPane[] pageTabs = new PageTabbedPane[BUNDLES_PER_TAB];

    /**
     * Editor for the entry being built.
     */
    protected DataEditorPanel editorPanel;

    /**
     * Starting point of the CST Manager validation tree. All the CSTs Managed
     * by this PaaBase instance are added as children.
     */
    protected DefaultMutableTreeNode rootNode = new DefaultMutableTreeNode();

    /**
     * Displays errors and warnings found in the CST Bundle(s). Only visible
     * after a bundle has been validated.
     */
	protected ValidationTree validationTree = new ValidationTree(rootNode);

	/**
	 * Scrollpane that holds the validation tree.
	 */
	protected JScrollPane treeScroll = new JScrollPane(validationTree);

	/**
     * Divides the main panel & the validationTree after validation.
     * It is initially set to <code>VERTICAL_SPLIT</code>.
     */
    protected JSplitPane splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT,
    												mainPanel, null);

    /**
     * There is only one menuBar that is used regardless of the component in
     * focus.
     */
    protected JMenuBar menuBar;

    /**
     * The JToolBar only display the most common operations to perform as
     * quickly as possible.
     */
	protected JToolBar toolBar;

	/**
	 * Window for testing the current CST.
	 */
    protected CstEditorFrame testFrame = null;

    /**
     * How many validation problems exist for this <code>PaaBase</code>.
     */
	protected int problemCount = 0;

    protected int warningCount = 0;

    /**
     * Password saved with the bundle set.
     */
	protected static String password = "";

	//---------------------------------------------------------------------///

	private JButton newButton = new JButton();

    private JButton appendButton = new JButton();

    private JButton insertButton = new JButton();

    private JButton updateButton = new JButton();

	/**
     * This class is used for easy display/configuration of <code>Actions</code>
     * through the menu and toolbar. When an action is
     * performed, the menu item's name is it's <code>String</code> name.
     */
    class ActionHandler extends AbstractAction
    {
    	public ActionHandler(String actionName) { super(actionName); }

    	public void actionPerformed(ActionEvent e)
    	{
       		Object source = e.getSource();
    		String sourceString = getValue(NAME).toString();

    		if (sourceString.equals("new"))
    			newDocument();
    		else if (sourceString.equals("newcst"))
    			newBundle();
    		else if (sourceString.equals("open"))
    			openCst(null);
    		else if (sourceString.equals("reopen"))
    		{
    			JMenuItem mi = (JMenuItem)source;
    			openCst(mi.getText());
    		}
    		else if (sourceString.equals("close"))
    			resetDocument();
			else if (sourceString.equals("backupHistory"))
    			showBackupHistory();
    		else if (sourceString.equals("properties"))
    			showProperties();
			else if (sourceString.equals("save"))
    			saveCst(false);
			else if (sourceString.equals("saveas"))
    			saveCst(true);
		    else if (sourceString.equals("password"))
    			changePassword();
    		else if (sourceString.equals("print"))
    			print();
    		else if (sourceString.equals("rename"))
    			renameCst();
    		else if (sourceString.equals("import"))
    			importCst();
    		else if (sourceString.equals("cut"))
    			cut();
    		else if (sourceString.equals("copy"))
    			copy();
    		else if (sourceString.equals("paste"))
    			paste();
			else if (sourceString.equals("delete"))
				getCurrentModel().
			    	removeEntries(getCurrentTable().getSelectedRows());
			else if (sourceString.equals("selectall"))
				getCurrentTable().selectAll();
			else if (sourceString.equals("delcst"))
    			deleteCst();
			else if (sourceString.equals("newEntry"))
				loadEditorEntry(null);
			else if (sourceString.equals("appendEntry"))
				appendEntry(editorPanel.buildData());
			else if (sourceString.equals("insertEntry"))
    			insertEntry(editorPanel.buildData());
			else if (sourceString.equals("updateEntry"))
    			updateEntry(editorPanel.buildData());
			else if (sourceString.equals("testcst"))
    			showTestRunner();
			else if (sourceString.equals("upload"))
    			upload();
			else if (sourceString.equals("download"))
    			download();
			else if (sourceString.equals("validateBundle"))
    			validateBundles(true); // true means display if no error found
			else if (sourceString.equals("addInfo"))
				addInfo();
            else if (sourceString.equals("definePatterns"))
            	definePatterns();
            else if (sourceString.equals("defineProtocols"))
            	defineProtocols();
    		else if (sourceString.equals("about"))
    			showAbout(false);
            else if (sourceString.equals("quit"))
				quitApp();
    	}
    }

    /**
     * This class builds and handles the validation tree. The objects it
     * contains are of a <code>CstModel</code> type that represent the root
     * nodes, and <code>CstTreeNodeInfo</code> objects that represent the
     * child nodes for each CST bundle.
     */
    class ValidationTree extends JTree
    {
    	DefaultMutableTreeNode rootNode = null;

    	class ValidationCellRenderer extends DefaultTreeCellRenderer
    		implements TreeCellRenderer
    	{
    		Icon paaIcon = cstResources.getIcon("paa");
    		Icon errorIcon = cstResources.getIcon("error");
			Icon warningIcon = cstResources.getIcon("warning");

    		public Component getTreeCellRendererComponent(JTree tree,
												Object value,
												boolean sel,
												boolean expanded,
												boolean leaf,
												int row,
												boolean hasFocus)
    		{
    			super.getTreeCellRendererComponent(tree, value, sel,
												   expanded, leaf, row, hasFocus);
    			if (value instanceof DefaultMutableTreeNode)
				{
    				Object userObject = ((DefaultMutableTreeNode)value).getUserObject();

    				if (userObject instanceof CstTreeNodeInfo)
    				{
    					CstTreeNodeInfo nodeInfo = (CstTreeNodeInfo)userObject;

    					setIcon(nodeInfo.isError ? errorIcon : warningIcon);
    					setText(nodeInfo.text);
    				}
    				else if (userObject instanceof CstModel)
					{
    					setIcon(paaIcon);
    					CstModel model = (CstModel)userObject;
    					setText(model.getName());
    				}
    			}
    			return this;
    		}
    	}

        public ValidationTree(DefaultMutableTreeNode rootNode)
        {
        	super(rootNode);
        	this.rootNode = rootNode;

        	putClientProperty("JTree.lineStyle", "Angled");
        	setCellRenderer(new ValidationCellRenderer());
		}

		public void expandAll() {expandAll(rootNode);}

		private void expandAll(DefaultMutableTreeNode cNode)
		{
			Enumeration nodes = cNode.children();

			while (nodes.hasMoreElements())
			{
				DefaultMutableTreeNode childNode = (DefaultMutableTreeNode)nodes.nextElement();

				if (childNode.getChildCount() > 0)
      				expandAll(childNode);
			}
			expandPath(new TreePath(cNode.getPath()));
		}
	}

	class TableScrollPane extends JScrollPane
	{
		EntryTable table = null;

		public TableScrollPane(EntryTable table)
		{
			super(table);
			this.table = table;
			setBorder(null);
		}

		public void setViewportView(Component view)
		{
			if (view instanceof EntryTable)
			{
				super.setViewportView(view);
				table = (EntryTable)view;
			}
		}

		public CstModel getCstModel()
		{
			return (CstModel)table.getModel();
		}

		public EntryTable getTable()
		{
			return table;
		}
	}

	/**
	 * Tabbed pane holding one page of bundle tables.
	 */
	class PageTabbedPane extends JTabbedPane
	{
		public final int pageIndex;

		public PageTabbedPane(int pageIndex)
		{
			super(JTabbedPane.BOTTOM);
			this.pageIndex = pageIndex;
		}
	}

	/**
	 * This class is the table view of the single bundle's model data. It adds
	 * custom properties such as color, highlighting features, mouse and
	 * keyboard events.
	 */
	class EntryTable extends JTable
	{
		private CstEntry pendingEntry = null;
		ImageIcon  statusIcon  = cstResources.getIcon("check");

        public EntryTable(CstModel bundle)
        {
        	super(bundle);
			setAutoCreateColumnsFromModel(false);
			setDefaultRenderer((new CstEntry()).getClass(), new CstEntryRenderer());
            setIntercellSpacing(new Dimension (2,2));
            setRowHeight(20);

        	TableColumn column = getColumn(cstResources.getLabel("on"));
        	column.setMaxWidth(20);
        	column.setMinWidth(20);

        	// Disable column move
        	this.getTableHeader().setReorderingAllowed(false);

        	setBackground(Color.white);
        	ToolTipManager.sharedInstance().registerComponent(this);
		}
		public void tableChanged(TableModelEvent e)
		{
			super.tableChanged(e);

			switch (e.getType())
			{
				// There is no break after INSERT, so inserts fall through into the DELETE
				// handling. The status icon is reset to "check" before it is recomputed.
				case TableModelEvent.INSERT:
					setRowSelectionInterval(e.getLastRow(), e.getLastRow());
				case TableModelEvent.DELETE:
					statusIcon = cstResources.getIcon("check");
					updateStatusIcon();
					PageTabbedPane ptp = isSingleTabMode() ?
							singleTabPane : pageTabs[bundleTabs.getSelectedIndex()];
					ptp.setIconAt(ptp.getSelectedIndex(), statusIcon);
					updateTitle(hasUnsavedChanges());
					updateStatus();
			}
		}

		/**
		 * An error ends the scan at once, while a warning keeps scanning in case a later entry has
		 * an error.
		 */
		private void updateStatusIcon()
		{
			CstModel model = (CstModel)getModel();

			for (int i=0, n=model.getEntryList().size(); i<n; i++)
			{
				CstEntry entry = (CstEntry)model.getEntryList().elementAt(i);
				if (entry.hasError())
				{
					statusIcon = cstResources.getIcon("error");
					break;
				}
				else if (entry.hasWarning())
				{
					statusIcon = cstResources.getIcon("warning");
				}
			}
		}

		public Icon getStatusIcon()
		{
			return statusIcon;
		}

		/**
		 * An empty table skips the selection, since selecting row 0 in an empty table would throw.
		 */
		public void setRowSelectionInterval(int index0, int index1)
		{
			if (getRowCount() > 0)
			{
				super.setRowSelectionInterval(index0, index1);
				scrollRectToVisible(getCellRect(index1, 0, false));
			}
		}

		public void valueChanged(ListSelectionEvent e)
		{
			super.valueChanged(e);

			boolean selectedRows = getSelectedRowCount() > 0;
			cstResources.getAction("print").setEnabled(selectedRows);
			cstResources.setActionsEnabled(new String[]
				{"cut", "copy", "delete", "updateEntry"}, selectedRows);
		}

		public void processKeyEvent(KeyEvent e)
		{
			if (e.getID() == KeyEvent.KEY_PRESSED)
				handleKey(e);

			if (!e.isConsumed())
				super.processKeyEvent(e);
		}

		private void handleKey(KeyEvent e)
		{
			if (e.isControlDown())
			{
				switch (e.getKeyCode())
				{
					case KeyEvent.VK_UP: //<CRTL><up arrow>
						moveSelection(getSelectedRow() - 1);
						e.consume();
						break;
					case KeyEvent.VK_DOWN: //<CRTL><down arrow>
						moveSelection(getSelectedRow() + 1);
						e.consume();
						break;
					case KeyEvent.VK_C: //<CRTL><c>
						copy(); e.consume(); break;
					case KeyEvent.VK_V: //<CRTL><v>
						paste(); e.consume(); break;
					case KeyEvent.VK_X: //<CRTL><x>
						cut(); e.consume(); break;
				}
			}
			else
			{
				switch (e.getKeyCode())
				{
					case KeyEvent.VK_ENTER: //<enter>
					case KeyEvent.VK_SPACE: //<space>
						loadEditorEntry((CstEntry)getCurrentModel().
						getValueAt(getSelectedRow(), -1));
						e.consume();
						break;
					case KeyEvent.VK_DELETE: //<delete>
						getCurrentModel().
						removeEntries(getSelectedRows());
						revalidateAll();
						break;
				}
			}
		}

		/**
		 * A move removes the entry and reinserts it at the target index. Targets outside the row
		 * range are ignored.
		 */
		private void moveSelection(int newIndex)
		{
			int row = getSelectedRow();
			CstModel model = getCurrentModel();
			CstEntry selectedEntry = model.getEntry(row);

			if (newIndex >= 0 && newIndex < getRowCount())
			{
				model.removeEntry(row);
				model.insertEntry(selectedEntry, newIndex);
			}
		}

		public void processFocusEvent(FocusEvent e)
		{
			super.processFocusEvent(e);

			if (e.getID() == FocusEvent.FOCUS_GAINED)
			{
				refreshState();
				setEditActionsEnabled(getSelectedRowCount() > 0);
				cstResources.setActionEnabled("selectall", getRowCount() > 0);
			}
		}

		public String getToolTipText(MouseEvent e)
		{
			int row = rowAtPoint(e.getPoint());

			if (row != -1)
				return ((CstEntry)getCurrentModel().
					getValueAt(row, -1)).getMessage();
			return null;
		}

		protected void processMouseMotionEvent(MouseEvent e)
		{
			int id = e.getID();
			int mod = e.getModifiers();

			if (id == MouseEvent.MOUSE_DRAGGED && (mod & MouseEvent.BUTTON1_MASK) > 0)
			{
				int row = rowAtPoint(e.getPoint());
				if (row != -1 && row != getSelectedRow())
					moveSelection(row);
			}
			super.processMouseMotionEvent(e);
		}

		public void processMouseEvent(MouseEvent e)
		{
			switch (e.getID())
			{
				case MouseEvent.MOUSE_CLICKED:
					if ((e.getModifiers() & MouseEvent.BUTTON1_MASK) > 0)
					{
						if (e.getClickCount() == 2)
							loadEditorEntry((CstEntry)getCurrentModel().
								getValueAt(getSelectedRow(), -1));
					}
					break;
			}
			super.processMouseEvent(e);
		}
	}

	//---------------------------------------------------------------------///
	//						PaaBase methods
	//---------------------------------------------------------------------///

	protected abstract void importCst();
	/**
	 * Abstract methods that must be implemented by subclasses
	 */
	protected abstract void showAbout(boolean showWebButton);

	protected abstract void openCst(String selectedName);

	protected void showProperties() { }

	protected void showBackupHistory() { }

	protected abstract void saveCst(boolean useFileChooser);

	protected abstract void upload();

	protected abstract void download();

	protected abstract void print();

	protected abstract void copy();

	protected abstract void paste();

	protected abstract void cut();

	protected abstract void refreshState();

	protected abstract boolean hasUnsavedChanges();

	protected abstract String currentSubtitle();

	protected abstract void resetDisplay();

	/**
	 * This is the application constructor and can be called from an
	 * existing application base class or from a subclass.
	 */
	public PaaBase(String menuNodeName, String toolbarNodeName)
	{
		try
		{
			editorPanel = new DataEditorPanel();
			editorPanel.addCaretListenerToAll(caretListener);
			title = cstResources.getString("Title");
			initUi(menuNodeName, toolbarNodeName);

			// incoming window events
			enableEvents(AWTEvent.WINDOW_EVENT_MASK);
			updateStatus();
			dialog.setTitle(cstResources.getTitle("information"));
			dialog.setModal(false);
		}
		catch (Exception e) {e.printStackTrace();}
	}

    /**
     * Set up UI.
     */
    protected void initUi(String menuName, String toolbarName)
    	throws Exception
  	{
  		setSize(new Dimension(600, 500));

  		setTitle(title);
		Container contentPane = getContentPane();
		contentPane.setLayout(new BorderLayout());

		String [] allActions = new String[]
		{
			"new", "newcst", "open", "reopen", "close", "save", "saveas",
			"backupHistory", "properties", "password", "print", "rename", "import",
			"quit", "cut", "copy", "paste", "delete", "delcst", "selectall",
			"find", "replace", "testcst", "upload", "download", "validateBundle",
			"options", "jcbUpUseLastSelected", "jcbDownUseLastSelected", "help",
			"about", "inputFocus", "outputFocus", "insertMode", "newEntry",
			"appendEntry", "insertEntry", "updateEntry", "addInfo",
			"definePatterns", "defineProtocols"
		};

		for (int i = 0; i < allActions.length; i++)
		{
			AbstractAction a = new ActionHandler(allActions[i]);
			cstResources.putAction(a.getValue(Action.NAME), a);
		}

		cstResources.getAction("backupHistory").setEnabled(false);

		// SouthPanel Components
		spaceBar.setToolTipText(cstResources.getTooltip("spaceUsed"));
		spaceBar.setStringPainted(true);

		spaceBar.setBorder(new SoftBevelBorder(SoftBevelBorder.LOWERED));
		statusLabel.setBorder(new SoftBevelBorder(SoftBevelBorder.LOWERED));
		errorLabel.setBorder(new SoftBevelBorder(SoftBevelBorder.LOWERED));
		warningLabel.setBorder(new SoftBevelBorder(SoftBevelBorder.LOWERED));
		insertModeLabel.setBorder(new SoftBevelBorder(SoftBevelBorder.LOWERED));
		insertModeLabel.setText(insertMode ? cstResources.getLabel("insert") :
			cstResources.getLabel("overwrite"));

		// add components to SouthPanel
		southPanel.add(statusLabel,
			new GridBagConstraints(0,0, 1, 1, 1.0, 0.0,
				GridBagConstraints.EAST, GridBagConstraints.BOTH,
				new Insets(1, 0, 0, 1), 5, 0));

		southPanel.add(spaceBar,
			new GridBagConstraints(1, 0, 1, 1, 1.0, 1.0,
				GridBagConstraints.WEST, GridBagConstraints.BOTH,
				new Insets(1, 1, 0, 1), 5, 0));

		southPanel.add(errorLabel,
			new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0,
				GridBagConstraints.EAST, GridBagConstraints.BOTH,
				new Insets(1, 0, 0, 1), 5, 0));

		southPanel.add(warningLabel,
			new GridBagConstraints(3, 0, 1, 1, 0.0, 0.0,
				GridBagConstraints.EAST, GridBagConstraints.BOTH,
				new Insets(1, 0, 0, 1), 5, 0));

		southPanel.add(insertModeLabel,
			new GridBagConstraints(4, 0, 1, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.VERTICAL,
				new Insets(1, 0, 0, 1), 5, 0));

		contentPane.add(southPanel, BorderLayout.SOUTH);

		//Data Editor panel
		newButton.setAction(cstResources.getAction("newEntry"));
		newButton.setText(cstResources.getLabel("new"));
		appendButton.setAction(cstResources.getAction("appendEntry"));
		appendButton.setText(cstResources.getLabel("append"));
		insertButton.setAction(cstResources.getAction("insertEntry"));
		insertButton.setText(cstResources.getLabel("insert"));
		updateButton.setAction(cstResources.getAction("updateEntry"));
		updateButton.setText(cstResources.getLabel("update"));

		editorArea.add(editorPanel,
			new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0,
				GridBagConstraints.CENTER, GridBagConstraints.BOTH,
				new Insets(0, 5, 5, 5), 0, 0));

		JPanel buttonPanel = new JPanel(new GridBagLayout());
		buttonPanel.add(newButton,
			new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0,
				GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL,
				new Insets(0, 0, 0, 0), 0, 0));
		buttonPanel.add(appendButton,
			new GridBagConstraints(1, 1, 1, 1, 0.0, 1.0,
				GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
				new Insets(3, 0, 0, 0), 0, 0));
		buttonPanel.add(insertButton,
			new GridBagConstraints(1, 2, 1, 1, 0.0, 1.0,
				GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
				new Insets(0, 0, 3, 0), 0, 0));
		buttonPanel.add(updateButton,
			new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0,
			GridBagConstraints.SOUTH, GridBagConstraints.HORIZONTAL,
			new Insets(0, 0, 0, 0), 0, 0));

		editorArea.add(buttonPanel,
			new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.BOTH,
				new Insets(5, 5, 5, 5), 0, 0));

		editorArea.setBorder(new EtchedBorder());

		// MenuBar and toolbar
		menuBar = cstResources.createMenuBar(menuName);
		toolBar = cstResources.createToolBar(toolbarName);
		setJMenuBar(menuBar);

		toolBar.setFloatable(false);

		JPanel northPanel = new JPanel(new GridBagLayout());
		northPanel.add(toolBar,
			new GridBagConstraints(0, 0, 2, 1, 1.0, 1.0,
				GridBagConstraints.CENTER, GridBagConstraints.BOTH,
				new Insets(5, 0, 0, 0), 0, 0));

		northPanel.add(editorArea,
			new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0,
				GridBagConstraints.CENTER, GridBagConstraints.BOTH,
				new Insets(0, 0, 0, 0), 0, 0));


		//MainPanel Components ---------------------------------///
  		JPanel infoPanel = new JPanel(new GridLayout(1, 0, 2, 2));

		JButton addInfoButton = new JButton(
			cstResources.getTitle("editInfo"));
		addInfoButton.addActionListener(cstResources.getAction("addInfo"));

		JButton patternsButton = new JButton(
			cstResources.getLabel("definePatterns"));
		patternsButton.addActionListener(
			cstResources.getAction("definePatterns"));

		JButton protocolsButton = new JButton(
			cstResources.getLabel("defineProtocols"));
		protocolsButton.addActionListener(
			cstResources.getAction("defineProtocols"));

		infoPanel.add(addInfoButton);
		infoPanel.add(patternsButton);
		infoPanel.add(protocolsButton);

		tabArea.add(singleTabPane, BorderLayout.CENTER);
		mainPanel.add(infoPanel, BorderLayout.SOUTH);
		mainPanel.add(tabArea, BorderLayout.CENTER);

		addNewBundle();
		singleTabPane.addChangeListener(this);
		bundleTabs.addChangeListener(this);

		contentPane.add(splitPane, BorderLayout.CENTER);
		contentPane.add(northPanel, BorderLayout.NORTH);


		// Validation Components/Additional Settings -----------///
		splitPane.setDividerSize(0);
		validationTree.setRootVisible(false);
		loadEditorEntry(null);

		setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
    }

	/**
	 * Adds an empty bundle.
	 */
	protected void addNewBundle()
	{
		addBundle((CstModel)null);
	}

	private void addBundle(CstModel model)
	{
		// A new bundle is named from the next 1-based position, for example "CST-3" when two
		// tables exist.
		if (model == null)
			model = new CstModel("CST-" + (entryTables.size() + 1));

		entryTables.add(new EntryTable(model));

    	refreshTabs();
	}

	//Must be implemented by ChangeListener
	public void stateChanged(ChangeEvent e)
	{
		Object source = e.getSource();

		if (source instanceof JTabbedPane)
		{
			if (source instanceof PageTabbedPane)
			{
				TableScrollPane tsp = (TableScrollPane)
					((PageTabbedPane)source).getSelectedComponent();

				// select the first row
				EntryTable et = tsp.getTable();
				// Switching tabs selects the first row and focuses that table.
				et.setRowSelectionInterval(0, 0);
				et.requestFocus();
			}

			// figure other enabled/disabled stuff
			cstResources.getAction("print").setEnabled(false);
			updateStatus();
		}
		else if (source instanceof BoundedRangeModel)
		{
			Action a = cstResources.getAction("copy");
			if (a != null)
				a.setEnabled(((BoundedRangeModel)source).getMaximum() > 1);
		}
	}

	/**
	 * Use glassPane indicator when appropriate
	 */
	public void setEnabled(boolean enabled)
	{
		// Disabling only shows the glass pane with a wait cursor to block input;
		// Component.setEnabled is not called.
		getGlassPane().setVisible(!enabled);
		getGlassPane().setCursor(new
			Cursor(enabled ? Cursor.DEFAULT_CURSOR : Cursor.WAIT_CURSOR));
	}

    protected void loadEditorEntry(CstEntry cstEntry)
    {
		if (cstEntry == null)
			editorPanel.setData(new CstEntry(), true);
		else editorPanel.setData(cstEntry, false);
    }

    /**
	 * Used by all methods that add entries to verify the entry's validity.
	 * @param entry The entry to be added.
	 * @return true if the entry is valid.
	 */
    private boolean validateEntry(CstEntry entry)
    {
		if (entry.getInputs().size() <= 0)
		{
			JOptionPane.showMessageDialog(this,
				cstResources.getMessage("missingInput"),
				cstResources.getTitle("error"),
				JOptionPane.ERROR_MESSAGE);

			return false;
		}

		//check protocol commands
		if (entry.getType() == 10 /* 10 signifies protocol commands */
			&& !entry.hasAttribute(8, false))//If entry has no protocol command then this is invalid
		{
			JOptionPane.showMessageDialog(this,
				cstResources.getMessage("missingProtocol"),
				cstResources.getTitle("error"),
				JOptionPane.ERROR_MESSAGE);

			return false;
		}

		//check variable commands
		if (entry.getType() == 12 /* 12 signifies variable commands */
			&& !entry.hasAttribute(3, false)) //If entry has no variable command then this is invalid
		{
			JOptionPane.showMessageDialog(this,
				cstResources.getMessage("missingVariable"),
				cstResources.getTitle("error"),
				JOptionPane.ERROR_MESSAGE);
			return false;
		}
		else if (entry.hasUnknownEntity())
		{
			JOptionPane.showMessageDialog(this,
				"Could not find one or more PAA objects used by this entry.",
				cstResources.getTitle("error"),
				JOptionPane.ERROR_MESSAGE);
			return false;
		}
		// If it made it this far, it is valid
		return true;
    }

    /**
     * Appends entries if a spot is available.
     * @param pendingEntry The <code>CstEntry</code> to be appended.
     */
    private void appendEntry(CstEntry pendingEntry)
    {
    	if (!validateEntry(pendingEntry))
    		return;

    	CstModel model = getCurrentModel();
    	// indexOfEntry already appends an entry that fits and is no duplicate, and returns 0 then.
    	// Only a non-zero status followed by a Yes answer appends here.
    	int status = model.indexOfEntry(pendingEntry);

		// a non-zero status needs the user's answer before appending
		if (status != 0)
		{
			// stop operation unless user chooses 'yes'
			if (handleInsertStatus(status, cstResources.
				getLabel("append")) != JOptionPane.YES_OPTION)
				return;

			model.appendEntry(pendingEntry);
		}
    }

    /**
     * Inserts entries if a spot is available
     * @param pendingEntry The <code>CstEntry</code> to be inserted.
     */
    private void insertEntry(CstEntry pendingEntry)
    {
    	if (!validateEntry(pendingEntry))
    		return;

    	int row = getCurrentTable().getSelectedRow();
    	CstModel model = getCurrentModel();

    	// If the table has rows, a row must be selected first. An empty table passes row -1 to the
    	// model.
    	if (model.getRowCount() != 0 && row == -1)
    	{
    		JOptionPane.showMessageDialog(this,
    			cstResources.getMessage("selectEntryFirst"),
    			cstResources.getTitle("information"),
    			JOptionPane.INFORMATION_MESSAGE);
    	}
    	else
    	{
    		int status = model.addEntryAt(pendingEntry, row);

    		// a non-zero status needs the user's answer before inserting
    		if (status != 0)
    		{
    			// stop operation unless user chooses 'yes'
    			if (handleInsertStatus(status, cstResources.
    				getLabel("insert")) != JOptionPane.YES_OPTION)
    				return;

    			model.insertEntry(pendingEntry, row);
    		}
    	}
    }

    /**
     * Updates an entry if a current one exists at the selected entry.
     * @param pendingEntry The <code>CstEntry</code> to replace the selected
     * entry.
     */
    private void updateEntry(CstEntry pendingEntry)
    {
    	if (!validateEntry(pendingEntry))
    		return;

    	int pos = getCurrentTable().getSelectedRow();
    	CstEntry entry = getCurrentModel().getEntry(pos);
    	entry.copyFrom(pendingEntry);

    	// a changed model should always remember to fire
    	// the appropriate state
    	getCurrentModel().fireTableRowsUpdated(pos, pos);
    }

	/**
	 * Used throughout the application to display the total length of the
     * CST Bundle.
     *
	 * @return The total length in bytes of the CST Bundle.
	 */
	public int getTotalLength()
	{
		Enumeration bundles = entryTables.elements();
		int length = 0;

		while (bundles.hasMoreElements())
		{
			EntryTable paaBundle = (EntryTable)bundles.nextElement();
			length += ((CstModel)paaBundle.getModel()).getLength();
		}
		return length;
	}

    /**
     * Sections off the keys into categories that deal with the focus of
     * the component in use.
     *
     * @param e The <code>KeyEvent</code> passed along to the super
     * processKeyEvent(e); method.
     */
    public void processKeyEvent(KeyEvent e)
    {
    	// required for default inputs (the superclass)
    	super.processKeyEvent(e);

    	/** Highlighted menuitems should handle their own accelerators */
    	if (getFocusOwner() instanceof JMenuItem) return;

    	int mod = e.getModifiers();
    	int keyCode = e.getKeyCode();

    	switch (e.getID())
    	{
    		/** Component is the focused parent */
    		case KeyEvent.KEY_PRESSED:

    			// all interrupt key things updated here
    			if (keyCode == KeyEvent.VK_INSERT)
    			{
    				insertMode = !insertMode;
    				insertModeLabel.setText(
    					(insertMode ? cstResources.getLabel("insert") :
    					cstResources.getLabel("overwrite")));
    			}

    			// what to press when the focus has changed
    			else if ((mod & KeyEvent.ALT_MASK) != 0)
    			{
    				if (keyCode == KeyEvent.VK_I)
    					editorPanel.focusByKey('I');
    				else if (keyCode == KeyEvent.VK_O)
    					editorPanel.focusByKey('O');
    				else if (keyCode == KeyEvent.VK_S)
    					getCurrentTable().requestFocus();
    			}

    		/** Component is the focused child */
    		case KeyEvent.KEY_RELEASED:
    	}
    }

   /**
    * Reports a non-zero status of an add operation to the user.
    *
    * @param status The status returned by the model.
    * @param op The operation to be performed by name.
    * @return The selection made to either perform or cancel an operation.
    */
	private int handleInsertStatus(int status, String op)
	{
		int answer = JOptionPane.YES_OPTION;

		// Status 3 and unknown statuses answer 1 (NO_OPTION) after showing the error, so the
		// caller abandons the operation.
		if (status == 1) // OUT_OF_WORKSPACE
		{
			JOptionPane.showMessageDialog(this,
	        	cstResources.getMessage("outofworkspace"),
	        	cstResources.getTitle("error"),
	        	JOptionPane.ERROR_MESSAGE);
			// A value of 1 equals NO_OPTION, so the caller abandons the operation after an
			// out-of-workspace error.
			answer = 1;
		}
		else if (status == 2) // ENTRY_EXISTS
		{
			answer = JOptionPane.showConfirmDialog(this,
	        	cstResources.getMessage("entryduplication1")
				+ op + " "
				+ cstResources.getMessage("entryduplication2"),
				cstResources.getTitle("question"),
				JOptionPane.YES_NO_OPTION);
		}
		else if (status == 3) // ENTRY_DOES_NOT_EXIST
		{
			JOptionPane.showMessageDialog(this,
				cstResources.getMessage("entrydoesnotexist"),
				cstResources.getTitle("error"),
				JOptionPane.ERROR_MESSAGE);
			answer = 1;
		}
		else
		{
			JOptionPane.showMessageDialog(this,
				cstResources.getMessage("unknownerror"),
				cstResources.getTitle("error"),
				JOptionPane.ERROR_MESSAGE);
			answer = 1;
		}
		return answer;
	}

    /**
     * Terminates the application after checking for unsaved data and
     * returning the selected responses.
     * Called from both the window events and the menubar.
     */
	protected void quitApp()
	{
		int answer = confirmUnsavedChanges();
		if (answer == JOptionPane.NO_OPTION || !hasUnsavedChanges())
			System.exit(0);
	}

	/**
	 * Handles closing and activation of the frame.
	 *
	 * @param e The source of the WindowEvent.
	 */
	protected void processWindowEvent (WindowEvent e)
	{
		super.processWindowEvent(e);

		// incoming events from source to be exited
		if (e.getID() == WindowEvent.WINDOW_CLOSING)
			quitApp();
		else if (e.getID() == WindowEvent.WINDOW_ACTIVATED)
			refreshState();
	}

    /**
     * Prompts the user for a new CST Name and creates the new <code>
     * CstModel</code> that will a separate table.
     */
    private void newBundle()
    {
    	int size = entryTables.size();

    	// At most MAX_BUNDLES (64) bundles are allowed, which fills 8 pages of 8.
    	if (size < MAX_BUNDLES)
    	{
    		String defaultName = "CST-" + (size + 1);
    		String result = promptBundleName(defaultName);
    		if (result != null)
    		{
    			addBundle(new CstModel(result));
    			// size is the new bundle's 0-based index, since it was read before the add.
    			selectEntry(size);
    			loadEditorEntry(null);
    		}
    	}
    	else JOptionPane.showMessageDialog(this,
    		cstResources.getMessage("bundlefull"));
    }

    /**
	 * Prompts the user for a new CST Bundle Name.
	 * @param defaultName The current name of the <code>CstModel</code>.
	 */
	private String promptBundleName(String defaultName)
	{
		String result = null;
		boolean displayDialog = true;
		while (displayDialog)
		{
			boolean reshow = false;

			result = (String)JOptionPane.showInputDialog(this,
				cstResources.getMessage("inputcstname"),
				cstResources.getTitle("question"),
				JOptionPane.QUESTION_MESSAGE,
				null, null, defaultName);

			if (result != null)
			{
				// truncate invalid CST bundle names
				result = result.substring(0,
					Math.min(result.length(), 8)).trim();
				// check duplication
				Enumeration tables = entryTables.elements();
				while (tables.hasMoreElements())
				{
					EntryTable table = (EntryTable)tables.nextElement();
					CstModel model = (CstModel)table.getModel();
					if (result.equals(model.getName()))
					{
						JOptionPane.showMessageDialog(this,
							cstResources.getMessage("cstAlreadyExist"),
							cstResources.getTitle("information"),
							JOptionPane.INFORMATION_MESSAGE);

						// On a duplicate the dialog is shown again, prefilled with the rejected
						// name.
						reshow = true;
						defaultName = result;
						break;
					}
				}
				if (!reshow)
					displayDialog = false;
			}
			else displayDialog = false;
		}
		return result;
	}

    /**
     * Prompts the user if changes have been made and resets the document.
     */
    protected void newDocument()
    {
		if (confirmUnsavedChanges() != JOptionPane.CANCEL_OPTION)
			resetDocument();
    }

	/**
	 * Sets all input fields and displays to the system defaults.
	 */
	protected void resetDocument()
	{
		// Removes all entries
		entryTables.removeAllElements();

		// Creates a next CST bundle
		password = "";
		bundleName = BUNDLE_PREFIX + bundleCounter++;

		// Clears patterns, variables, etc.
		clearContainers();

		// Clears the validation tree
		clearValidation();

		// Adds a new bundle
		addNewBundle();

		// Clears the editor
		loadEditorEntry(null);

		resetDisplay();
		updateTitle(false);
		updateStatus();
	}

	protected void clearContainers()
	{
		for (int i=0; i<containers.length; i++)
			containers[i].removeAllElements();
	}

	private void renameCst()
	{
		CstModel model = getCurrentModel();
		String newName = promptBundleName(model.getName());

		if (newName != null)
		{
			PageTabbedPane tabPane = isSingleTabMode() ?
				singleTabPane : pageTabs[bundleTabs.getSelectedIndex()];
			tabPane.setTitleAt(tabPane.getSelectedIndex(), newName);
			model.setName(newName);
			updateTitle(hasUnsavedChanges());
			updateStatus();
		}
	}

//----------------------Creating PaaModels and Files -----------------------///

    Vector getBundleModels()
    {
    	Vector models = new Vector();
    	Enumeration tables = entryTables.elements();

    	while (tables.hasMoreElements())
    	{
    		EntryTable table = (EntryTable)tables.nextElement();
    		models.addElement(table.getModel());
    	}
    	return models;
    }


    /**
     * Parses a byte[] and returns the text stored with the first model,
     * or null if there is none.
     *
     * @param buf The byte[] that contains the CST data.
     */
    public static String readBundleName(byte [] buf)
    {
        try
        {
	        Vector bundles = parseBundles(buf);

			if (bundles.size() <= 0)
				return null;

            CstModel firstModel = (CstModel)bundles.elementAt(0);
            String text = firstModel.patternText;

            // An empty pattern text returns null, the same as having no bundles or a parse
            // failure.
            if (text.length() <= 0)
            	return null;
            return text;
        }
        catch (Exception e)
        {
           	return null;
        }
    }

    /**
     * All CST Files are organized as a byte[] with pointers at the front
     * of the buffer to each bundle and then the list of bundles.
     */
	public static Vector parseBundles(byte [] buf)
	{
		Vector bundles = new Vector();

		try
        {
            // read the header information first
            // by converting the header to an integer array
            DataInputStream reader = new DataInputStream(new ByteArrayInputStream(buf));
            // The first int is the header size in bytes, so dividing by 4 gives the pointer count;
            // the first pointer is implied as the header end. For example, 32 / 4 gives 8 slots.
            int count = reader.readInt() / 4;
		    int [] pointers = new int[count];
		    pointers[0] = count * 4;

		    for (int i=1; i<count; i++)
			    pointers[i] = reader.readInt();

            // iterate through the byte[] and add CstModels
		    for (int i=0; i<count && pointers[i] != 0; i++)
				bundles.addElement(new CstModel(reader));
        }
        catch (Exception e) {System.out.println("PaaBase.getCstBundle(byte [] buf) - " + e);}

		return bundles;
	}

    /**
     * Initializes all the program changes with the information parsed from
     * the CST byte[].
     *
     * @param bundles Data read from a file input stream.
     */
	protected void loadBundles(Vector bundles, boolean keepState)
	{
		int status = 0;

		// status constants
		int VALIDATED = 0x0001;
		int CHECK_VERSION_MODE = 0x0100;
		int CANCEL_FILE = 0x8000;

		try
		{
			Enumeration tables = bundles.elements();
			// check CST version
			while (tables.hasMoreElements() && (status & CANCEL_FILE) == 0)
			{
				CstModel model = (CstModel)tables.nextElement();

				// The version prompt is shown at most once per load; the VALIDATED bit stops it
				// from appearing for later models.
				if (((status & VALIDATED) == 0) &&
					model.getMaxVersion() >
					PaaBase.MANAGER_VERSION)
				{
					int answer = JOptionPane.showConfirmDialog(this,
						cstResources.getMessage("versionConflict") +
						"Manager ver: " + PaaBase.MANAGER_VERSION + "." + 0 +
						" -- CST ver: " + model.getMaxVersion() + "." + model.getPaaFlags(),
						cstResources.getTitle("warning"),
						JOptionPane.OK_CANCEL_OPTION,
						JOptionPane.WARNING_MESSAGE);

					status |= VALIDATED;

					if (answer != JOptionPane.YES_OPTION)
						status |= CANCEL_FILE;
				}

				// Once any status bit is set, every later model is removed from the vector,
				// including models that come after a confirmed version warning.
				if (status >= CHECK_VERSION_MODE)
					bundles.removeElement(model);
			}

			// upgrade is not wanted
			if ((status & CANCEL_FILE) > 0)
				return;

			// cycle all the bundles in the vector and load them into
			// the interface classes.
			Enumeration paaBundles = bundles.elements();
			entryTables.removeAllElements();
			boolean first = true;
			while (paaBundles.hasMoreElements())
			{
				CstModel model = (CstModel)paaBundles.nextElement();
				entryTables.addElement(new EntryTable(model));

				// Only the first model restores the password and refills the shared containers,
				// and only when keepState is false. The other models have their pattern text
				// cleared.
				if (first)
				{
					// get the containers for this initial bundle
					if (!keepState)
					{
						// sets the password
						ChallengeVerifier.initialize();
						password = ChallengeVerifier.decode(model.patternText);

						// table container clearing
						clearContainers();

						Enumeration entries = model.getPaaEntities().elements();
						while (entries.hasMoreElements())
						{
							PaaEntity paaEntity = (PaaEntity)entries.nextElement();
							paaEntity.getContainer().addElement(paaEntity);
						}
					}
					first = false;
				}
				else model.patternText = "";
			}

	        // clears and updates the GUI
			clearValidation();

			refreshTabs();
			selectEntry(0);
		}
		catch (Exception e)
		{
			System.out.println("PaaBase.setCstData(byte [] buf) - " + e);
		}
	}

    /**
     * Shows the retry password dialog.
     *
     * @return <code>true</code> if the dialog ended valid
     */
    public boolean promptRetryPassword(String title, String retryPwd)
    {
    	return PaaBase.askRetryPassword(this, title, retryPwd);
	}

	public static boolean askRetryPassword(JFrame parent, String title, String retryPwd)
	{
		RetryPasswordDialog dialog = new RetryPasswordDialog(parent, title, true);
		dialog.setSubtitle(retryPwd);
		dialog.setVisible(true);
		return dialog.isValid();
	}

	/**
	 * Regardless of the source of the action, this method is called with
	 * standard dialog panels for Save, Don't Save, and Cancel.
	 */
	protected int confirmUnsavedChanges()
	{
		// The method returns -1 when there are no unsaved changes, and callers treat anything but
		// CANCEL_OPTION as permission to go on.
		int answer = -1;
		if (hasUnsavedChanges())
		{
			answer =  JOptionPane.showConfirmDialog(this,
				cstResources.getMessage("datachanged"),
				getTitle(),
				JOptionPane.YES_NO_CANCEL_OPTION,
				JOptionPane.QUESTION_MESSAGE);

			if (answer == JOptionPane.YES_OPTION)
				saveCst(false);
		}
		return answer;
	}

	/**
	 * Similar to <code>confirmUnsavedChanges()</code> except it can
	 * return true if a cancel occurs.
	 */
	protected boolean confirmChanges(boolean isQuit)
	{
		boolean cancel = false;

		if (hasUnsavedChanges())
		{
			int whichSet = isQuit ? JOptionPane.YES_NO_CANCEL_OPTION : JOptionPane.
				YES_NO_OPTION;

			// save special case
			int answer = JOptionPane.showConfirmDialog(this,
				cstResources.getMessage("datachanged"),
				cstResources.getTitle("question"),
				whichSet,
				JOptionPane.QUESTION_MESSAGE);

			switch (answer)
			{
				case JOptionPane.YES_OPTION:
					saveCst(false);
					// On quit, a save that leaves changes pending, for example one the user
					// cancelled, still counts as a cancel.
					if (isQuit)
						cancel = hasUnsavedChanges();
					break;
				case JOptionPane.CANCEL_OPTION:
					cancel = true;
			}
		}
		return cancel;
	}

    /**
     * Takes all models from the bundles and writes an entire file: a header
     * of offsets followed by the bundles. Only the first model carries the
     * password, subtitle and bundle name.
     *
     * @return The format used to write to file.
     */
	protected byte [] toBytes() throws IOException
	{
		int count = entryTables.size();
		// The header always holds at least BUNDLES_PER_TAB slots, so unused slots stay zero and
		// end the parse. For example, 3 bundles still give a 32-byte header, and 10 bundles give
		// 40 bytes.
		int headerSize = Math.max(count, PaaBase.BUNDLES_PER_TAB) * 4;
		byte [] header = new byte[headerSize];
		ByteArrayOutputStream buffer = new ByteArrayOutputStream(count * 8192);
		DataOutputStream writer = new DataOutputStream(buffer);
		// The flag is 4 when there are more bundles than fit on one page and 1 otherwise. It is
		// raised to whatever each write returns, although the result is never stored.
		int paaFlags = count > BUNDLES_PER_TAB ? 4 : 1;

		for (int i=0; i<count; i++)
		{
			// load the pointer header
			PpmUtils.writeInt(headerSize + writer.size(), i * 4, header);

			// obtain the model representation of this bundle
			CstModel model = (CstModel)((EntryTable)entryTables.
				elementAt(i)).getModel();

			// Only the first model carries the encoded password, the subtitle, the bundle name and
			// the shared containers. Later models are written with empty pattern text and no
			// containers.
			if (i == 0)
			{
				if (password.trim().length() > 0)
				{
					ChallengeVerifier.initialize();
					model.patternText =
						ChallengeVerifier.encode(password);
				}
				else model.patternText = "";

				model.subtitle = currentSubtitle();

				model.extraText = bundleName;

				paaFlags = Math.max(model.write2(writer, containers), paaFlags);
			}
			else
			{
				model.subtitle = null;
				model.patternText = "";
				paaFlags = Math.max(model.write2(writer, null), paaFlags);
			}
		}

		byte [] bytes = new byte[headerSize + writer.size()];
		System.arraycopy(header, 0, bytes, 0, headerSize);
		System.arraycopy(buffer.toByteArray(), 0, bytes, headerSize, bytes.length - headerSize);
		return bytes;
	}

    /**
     * Modal prompt to set an optional CST password.
     */
    private void changePassword()
    {
    	PasswordDialog dialog = new PasswordDialog(
    		this,
    		cstResources.getMessage("setPassword"),
    		"",
    		"OptionPane.questionIcon");

		dialog.setPassword(password.trim());
		dialog.setVisible(true);

    	if (dialog.isValid())
    	{
    		String compacted = dialog.getPassword(false).trim();
    		
    		// Longer passwords only trigger a warning. buildPassword is then given 12 as its
    		// length argument.
    		if (compacted.length() > 12)
    			JOptionPane.showMessageDialog(this,
    										  cstResources.getMessage("passwordsLengthWarning"),
    										  cstResources.getTitle("warning"),
    										  JOptionPane.WARNING_MESSAGE);

			password = dialog.buildPassword(false, 12);
    	}
	}

    protected void addEntries(Vector entryList)
    {
    	// see if a selection exists
    	boolean insert = getCurrentTable().getSelectedColumnCount() > 0;

    	int len = entryList.size();

    	for (int i=0; i<len; i++)
    	{
    		Object o = entryList.elementAt(i);
    		if (!(o instanceof CstEntry)) continue;

    		if (insert)
    			insertEntry((CstEntry)o);
    		else appendEntry((CstEntry)o);
    	}
    }

	/**
	 * Asks for confirmation before deleting the currently selected bundle.
	 * If no other bundle is left, a new empty one is added.
	 */
	private void deleteCst()
	{
		if (JOptionPane.showConfirmDialog(this,
			cstResources.getMessage("deleteCst") + " " +
			getCurrentModel().getName() + "?",
			cstResources.getTitle("question"),
			JOptionPane.YES_NO_OPTION)
			!= JOptionPane.YES_OPTION)
			return;

		EntryTable table = getCurrentTable();
		int index = entryTables.indexOf(table);

		if (index != -1)
		{
			entryTables.removeElement(table);

			// It's got to have at least one bundle
			if (entryTables.size() == 0)
				entryTables.add(new EntryTable(
				new CstModel("CST-1")));

			refreshTabs();
		}
	}

	private void refreshTabs()
	{
		int surplusCount = entryTables.size();
		// Ceiling division with one page per 8 bundles: 8 bundles give 1 page, 9 give 2 and 64
		// give 8. This assumes at least one bundle exists.
		int tabCount = 1 + (surplusCount - 1) / BUNDLES_PER_TAB;

		PageTabbedPane newPane = null;

		if (tabCount == 1)
		{
			if (!isSingleTabMode())
			{
				bundleTabs.removeAll();
				tabArea.remove(bundleTabs);
				tabArea.add(singleTabPane, BorderLayout.CENTER, 0);

				// Destroy the pageTabs
				for (int i=0; i<pageTabs.length; i++)
				{
					if (pageTabs[i] != null)
					{
						pageTabs[i].removeChangeListener(this);
						pageTabs[i] = null;
					}
				}
			}

			// refresh the single pane
			fillTab(singleTabPane);
			newPane = singleTabPane;
		}
		else
		{
			if (isSingleTabMode())
			{
				tabArea.remove(singleTabPane);
				tabArea.add(bundleTabs, BorderLayout.CENTER, 0);
			}

			int bundleTabsSize = bundleTabs.getTabCount();

			for (int i=0; i< pageTabs.length; i++)
			{
				// add a pane
				if (i < tabCount)
				{
					if (pageTabs[i] == null)
					{
						pageTabs[i] = new PageTabbedPane(i);
						pageTabs[i].addChangeListener(this);
					}

					// refresh the pane
					fillTab(pageTabs[i]);

					if (i < bundleTabsSize)
						bundleTabs.setTitleAt(i, pageTabs[i].getName());
					else bundleTabs.addTab(pageTabs[i].getName(),
										   cstResources.getIcon("paa"),
										   pageTabs[i]);
				}

				// remove the pane
				else
				{
					if (pageTabs[i] != null)
					{
						pageTabs[i].removeChangeListener(this);
						pageTabs[i] = null;
					}

					// When i is past tabCount, the tab at tabCount is removed, because each
					// earlier removal shifts the remaining surplus tabs down.
					if (i < bundleTabsSize)
						bundleTabs.removeTabAt(tabCount);
				}
			}
			newPane = pageTabs[tabCount - 1];
			if (bundleTabs.getSelectedIndex() == -1)
				bundleTabs.setSelectedIndex(0);
		}

		// adds a disabled placeholder tab without a table
		newPane.addTab(BUNDLE_PREFIX, new TableScrollPane(null));
		newPane.setEnabledAt(newPane.getTabCount() - 1, false);
	}

	/**
	 * Refreshes the inner tabs of the parent pane (second layer of the
	 * 2-layer tabbedpane, or the single layer in the single tabpane).
	 */
	private void fillTab(PageTabbedPane parentPane)
	{
		int bundleCount = entryTables.size();
		int start = parentPane.pageIndex * BUNDLES_PER_TAB;
		int parentPaneSize = parentPane.getTabCount();

		// The page name is the 1-based bundle range, for example "9..12" for page 1 when there are
		// 12 bundles.
		parentPane.setName((start + 1) +
			".." + Math.min(start + BUNDLES_PER_TAB, bundleCount));

		// includes unused bundles to remove those if necessary
		for (int i=0; i<=BUNDLES_PER_TAB; i++)
		{
			int bundleIndex = start + i;

			// add a tab (table)
			if (bundleIndex < bundleCount &&
				i < BUNDLES_PER_TAB)
			{
				EntryTable table = (EntryTable)entryTables.elementAt(bundleIndex);
				CstModel model = (CstModel)table.getModel();

				if (i < parentPaneSize)
				{
					TableScrollPane tabScrollPane = (TableScrollPane)
						parentPane.getComponent(i);

					// replace the viewport
					if (tabScrollPane.getTable() != table ||
						table.getParent() != tabScrollPane.getViewport())
					{
						tabScrollPane.setViewportView(table);
						parentPane.setIconAt(i, table.getStatusIcon());
						parentPane.setTitleAt(i, model.getDisplayName());
						parentPane.setEnabledAt(i, true);
					}
				}

				// or create a new viewport
				else parentPane.addTab(model.getDisplayName(),
									   table.getStatusIcon(),
									   new TableScrollPane(table));
			}

			// remove an unwanted tab
			else if (i < parentPaneSize)
				parentPane.removeTabAt(parentPane.getTabCount() - 1);
		}
	}

	/**
	 * Displays an instance of CstEditorFrame with the appropriate Title.
	 */
	private void showTestRunner()
	{
		if (testFrame == null)
		{
		    testFrame = new CstEditorFrame(this,
				cstResources.getLabel("testcst") + " - " +
				getCurrentModel().getName());
	    	testFrame.setVisible(true);
	    }
	    else testFrame.setVisible(true);
	}

	/**
	 * Used when rebuilding tree information. 
	 * @param displayIfFound Shows a message when nothing was found.
	 * @return true if errors were found.
	 */ 
   	protected boolean validateBundles(boolean displayIfFound)
   	{
		// clean up current troubles first
		clearValidation();

		Vector duplicateCheck = new Vector();
		Vector models = getBundleModels();
		int cstCount = entryTables.size();

		for (int j=0; j<cstCount; j++)
		{
			CstModel model = (CstModel)models.elementAt(j);
			DefaultMutableTreeNode cstNode = new DefaultMutableTreeNode(model);

			// build the tree for this particular CstModel
			boolean hasProblems = model.buildTree(cstNode, models);
			boolean containsWarnings = model.getWarningCount() > 0;
			String name = model.getName();

			// if this bundle's name has not been tested against
			if (duplicateCheck.indexOf(name) == -1)
			{
				String nodes = " - [" + (j+1);
				boolean hasDuplicate = false;

				for (int k=j+1; k<cstCount; k++)
				{
					if (name.equals(((CstModel)models.elementAt(k)).getName()))
					{
						duplicateCheck.add(name);
						hasDuplicate = true;
						nodes += ("," + (k+1));
					}
				}

				if (hasDuplicate == true)
				{
					String append = nodes + "]";
					String prompt = cstResources.getMessage("duplicateNames1") +
		    		    "; " + cstResources.getMessage("duplicateNames2") +
	    				append;

					CstTreeNodeInfo nullTreeInfo =
							new CstTreeNodeInfo(null, prompt, -1, true);
					cstNode.add(new DefaultMutableTreeNode(nullTreeInfo, false));

					problemCount++;
					hasProblems = true;
				}
			}

			// Only bundles with errors or warnings get a node in the tree. Duplicate names add one
			// to the problem count beyond the model's own error count.
			if (hasProblems == true || containsWarnings == true)
			{
				rootNode.add(cstNode);
				problemCount += model.getProblemCount();
				warningCount += model.getWarningCount();
			}
		}

    	// rebuild the visual tree
    	((DefaultTreeModel)validationTree.getModel()).setRoot(rootNode);

		// Everything went smooth
		if (problemCount <= 0 && warningCount <= 0)
		{
			if (displayIfFound)
			{
				JOptionPane.showMessageDialog(this,
					cstResources.getMessage("noErrorOrWarningFound"),
					cstResources.getTitle("information"),
					JOptionPane.INFORMATION_MESSAGE);
			}
		}
		else
		{
			// displays the number of faults found in the bundleset
			validationTree.expandAll();
			splitPane.setRightComponent(treeScroll);
			splitPane.setDividerSize(4);
			splitPane.setDividerLocation(0.7D);
			warningLabel.setText(" " + cstResources.getLabel("warningCount") + ": " + warningCount);
			errorLabel.setText(" " + cstResources.getLabel("errorCount") + ": " + problemCount);
		}

		updateStatus();
		return problemCount > 0;
   	}

    protected void clearValidation()
    {
    	if (validationTree != null)
    	{
    		// clear the visuals
    		splitPane.setDividerSize(0);
    		splitPane.setRightComponent(null);

    		// clear the details
    		problemCount = 0;
    		warningCount = 0;

    		// clear the nodes
    		DefaultTreeModel tm = (DefaultTreeModel)validationTree.getModel();
    		DefaultMutableTreeNode treeRoot = (DefaultMutableTreeNode)tm.getRoot();
    		treeRoot.removeAllChildren();
    	}
    }

    /**
     * Edits the info of the current model and updates the display.
     */
    private void addInfo()
    {
    	CstModel model = getCurrentModel();

    	model.showEditor(this);

		updateTitle(hasUnsavedChanges());
		updateStatus();
    }

   /**
    * Shows the pattern editor and revalidates all entries if it ended valid.
    */
    private void definePatterns()
    {
		PatternEditorDialog patternEditor = new PatternEditorDialog(this);
		patternEditor.setVisible(true);

		if (patternEditor.isValid())
			revalidateAll();
    }

    /**
     * Performs after pattern or protocol changes to validate all available
     * information.
     */
    private void revalidateAll()
    {
		Enumeration entryTables = getBundleModels().elements();
		while (entryTables.hasMoreElements())
		{
			CstModel model = (CstModel)entryTables.nextElement();
			Enumeration cstEntries = model.getEntryList().elements();

			while (cstEntries.hasMoreElements())
				((CstEntry)cstEntries.nextElement()).hasUnknownEntity();

			model.fireTableDataChanged();
		}
	}

	/**
	 * Shows the modal protocol editor and replaces the protocol container
	 * if it ended valid.
	 */
	private void defineProtocols()
	{
		StatusResponseDialog protocolMaint = new StatusResponseDialog(this);
		protocolMaint.setProtocols(containers[PROTOCOL_INDEX]);
		protocolMaint.setModal(true);
		protocolMaint.setVisible(true);

		if (protocolMaint.isValid())
		{
			containers[PaaBase.PROTOCOL_INDEX].removeAllElements();
			containers[PaaBase.PROTOCOL_INDEX].
				addAll(protocolMaint.getProtocols());

			// rebuilds protocols
			revalidateAll();
		}
	}

	/**
	 * Safely retrieves the <code>CstModel</code> at the index.
	 */
	private CstModel getModelAt(int index)
	{
		CstModel model = null;

        if (index >= 0 && index < entryTables.size())
        {
			EntryTable table = (EntryTable)entryTables.elementAt(index);
			model = (CstModel)table.getModel();
		}
		return model;
	}

	public void selectEntry(int index)
	{
		int tableCount = entryTables.size();
		// The index is clamped into the valid range before the page and the tab are derived. For
		// example, index 10 selects page 1, tab 2.
		index  = (index < 0) ? 0 : (index >= tableCount) ? tableCount - 1 : index;

		if (!isSingleTabMode())
		{
			int which = index / BUNDLES_PER_TAB;
			bundleTabs.setSelectedIndex(which);
			pageTabs[which].setSelectedIndex(index % BUNDLES_PER_TAB);
		}
		else singleTabPane.setSelectedIndex(index);
	}

	/**
	 * Utility for fast selecting a bundle by name w/o the extra window
	 */
	private boolean selectByName(String cstName)
	{
		boolean success = false;
		EntryTable table = null;
		Enumeration tabs = entryTables.elements();

		while (tabs.hasMoreElements() && !success)
		{
			table = (EntryTable)tabs.nextElement();
			if (cstName.equals(((CstModel)table.getModel()).getName()))
			{
				selectEntry(entryTables.indexOf(table));
				success = true;
			}
		}
		return success;
	}

	private boolean isSingleTabMode()
	{
		// Single-tab mode is detected by which pane currently sits first in tabArea; refreshTabs
		// keeps this true by inserting at position 0.
		return tabArea.getComponent(0) == singleTabPane;
	}

	/**
	 * Utility for finding the selected entry index based on the type of
	 * tabbedPane
	 */
	public int getSelectedEntryIndex()
	{
		int index = -1;
		int pageIndex = bundleTabs.getSelectedIndex();

		if (isSingleTabMode())
			index = singleTabPane.getSelectedIndex();
		else
		{
			// This picks the selected page's pane and turns its tab index into a global bundle
			// index, for example page 1, tab 3 gives 11.
			int pageTabCount = pageTabs[pageIndex].getSelectedIndex();
			index = (pageIndex * BUNDLES_PER_TAB) + pageTabCount;
		}

		return index;
	}

    /**
     * Updates the frame title with the bundle name and a '*' when there
     * are changes.
     */
    public void updateTitle(boolean changes)
    {
    	setTitle(title + " - " + bundleName + (changes ? "*" : ""));
    }

	protected void updateStatus()
	{
		CstModel currModel = getCurrentModel();

		bundleBytes = currModel.getLength();

		// test CST Windows renamed as well
		if (testFrame != null)
		{
			testFrame.setTitle(cstResources.getLabel("testcst") +
				" - " + currModel.getName());
		}

    	// The bar shows the current bundle's share of 8192 bytes. For example, 2048 bytes shows
    	// 25.
    	spaceBar.setValue((bundleBytes * 100) / 8192);
    	errorLabel.setText(" " + cstResources.getLabel("errorCount") + ": " + problemCount);
    	warningLabel.setText(" " + cstResources.getLabel("warningCount") + ": " + warningCount);
		statusLabel.setText(currModel.getSummary());

		int tabIndex = bundleTabs.getSelectedIndex();
		PageTabbedPane which = isSingleTabMode() ?
			singleTabPane : pageTabs[tabIndex == -1 ? 0 : tabIndex];
		which.setTitleAt(which.getSelectedIndex(), currModel.getDisplayName());
	}

	private int getProblemCount()
	{
		return problemCount;
	}

	public int getWarningCount()
	{
		return warningCount;
	}

	public static boolean isInsertMode()
	{
		return insertMode;
	}

	/**
	 * Finds the entity with the given id in the container of the given type.
	 */
	public static PaaEntity findEntity(int id, int containerType)
	{
		Vector container = getContainer(containerType);

		if (container == null)
			return null;

		return findInVector(id, container);
	}

	public static boolean hasEntity(int id, int containerType)
	{
		Vector container = getContainer(containerType);

		if (container == null)
			return false;

	    PaaEntity entity = findInVector(id, container);
	    return entity != null;
	}

	public static PaaEntity findInVector(int id, Vector container)
	{
		if (container == null)
			return null;

		Enumeration entities = container.elements();

		while (entities.hasMoreElements())
		{
			Object element = entities.nextElement();

			if (element instanceof PaaEntity)
			{
				PaaEntity entity = (PaaEntity)element;

				if (entity.getId() == id)
					return entity;
			}
		}
		return null;
	}

	public static Vector getContainer(int index)
	{
		// Indexes outside FIRST_INDEX..MAX_INDEX return null instead of throwing.
		if (index >= FIRST_INDEX && index <= MAX_INDEX)
			return containers[index];
		return null;
	}

    public CstModel getCurrentModel()
    {
		return (CstModel)getCurrentTable().getModel();
    }

    protected EntryTable getCurrentTable()
    {
    	if (isSingleTabMode())
    	{
    		return ((TableScrollPane)singleTabPane.getSelectedComponent()).getTable();
    	}
		int index = bundleTabs.getSelectedIndex();
		// A missing page selection (-1) falls back to page 0.
		return ((TableScrollPane)
				pageTabs[Math.max(0, index)].
					getSelectedComponent()).getTable();
    }

	private void setEditActionsEnabled(boolean enabled)
	{
		cstResources.getAction("cut").setEnabled(enabled);
		cstResources.getAction("copy").setEnabled(enabled);
		cstResources.getAction("delete").setEnabled(enabled);
	}

	// ---- Dialog utilities ---->
	private JOptionPane optionPane = new JOptionPane("",
		JOptionPane.INFORMATION_MESSAGE,
		JOptionPane.DEFAULT_OPTION);

	/**
	 * One shared non-modal dialog serves showMessage. It is created at field initialization,
	 * before the constructor body sets its title.
	 */
	protected JDialog dialog = optionPane.
		createDialog(this, cstResources.getTitle("information"));

	private CaretListener caretListener =
		new CaretListener()
		{
			public void caretUpdate(CaretEvent e)
			{
				if (e.getSource() instanceof PatternTextPane)
				{
					refreshState();
					String [] names = new String[]
					{
						"copy", "cut", "delete"
					};
					cstResources.setActionsEnabled(names, e.getDot() != e.getMark());
					cstResources.setActionEnabled("selectall", false);
				}
			}
		};

	protected void showMessage(String key)
	{
		optionPane.setMessage(cstResources.getMessage(key));
		dialog.pack();
		DialogPlacer.place(this, dialog);
	}

	// Object[] example -- "Yes", "No", "Cancel"
	protected void showOptions(Object[] options, String key)
	{
		optionPane.setOptions(options);
		showMessage(key);
	}

	// example "yes no cancel"
	protected void showOptionKeys(String keys, String key)
	{
		StringTokenizer tokens = new StringTokenizer(keys, " ;,");
		String [] ops = new String[tokens.countTokens()];

		int index = 0;
		while (tokens.hasMoreTokens())
			ops[index++] = cstResources.getLabel(tokens.nextToken());

		showOptions(ops, key);
	}

	protected JFrame getFrame() {return this;}
}
