package com.dalvivik.pma.cfg;

import com.dalvivik.pma.layout.GridBagConstraintsCreator;
import com.dalvivik.pma.gui.ActionRegistry;
import com.dalvivik.pma.gui.HelpDialog;
import com.dalvivik.pma.cstupload.CstNameReader;
import com.dalvivik.pma.cstupload.CstUploader;
import com.dalvivik.pma.printer.ConnectionWaiter;
import com.dalvivik.pma.printer.PrinterListener;
import com.dalvivik.pma.printer.PrinterMaintenance;
import com.dalvivik.pma.products.ConnectDialog;
import com.dalvivik.pma.products.ProductFrame;
import com.dalvivik.pma.util.FileChooser;
import com.dalvivik.pma.util.MessageBundle;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.WindowEvent;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Enumeration;
import java.util.Observable;
import java.util.Observer;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.ToolTipManager;
import javax.swing.border.BevelBorder;
import javax.swing.event.MenuKeyEvent;
import javax.swing.event.MenuKeyListener;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 *   This class implements the Configuration editor.
 */
public class ConfigEditor extends JFrame implements ConfigConstants,
		ActionListener, PrinterListener, Observer {

	/** all translatable strings come from here */
	public static MessageBundle bundle = new MessageBundle('e',
		"com.dalvivik.pma.resources.ConfigEdit");

	private String title = null;
	private String fileName = null;
	private String filePath = null;
	private String reportFileName = "cfgConvRpt.txt";
	private File reportFile; 

	static boolean languageLoading = false;
	static boolean uploadingAll = false;
	public static boolean migrationDone = false;

	private boolean dirtyFlag = false;	// set when the user has modified the setup file

	protected boolean factoryEditEnabled = false;

	public int activeCfg = 0;	// Currently selected configuration

	private JScrollPane scrollPane = null;  // need this scroller for display

	private ConfigTree menuTree = new ConfigTree(this);

	private DefaultTreeModel treeModel = null;

	protected PrinterConfig currentConfig = null;	// primary data model
	private PrinterConfig backupConfig = null;		// backup data model
	private PrinterConfig workingConfig = null;		// model currently in use

	private JComboBox langCombo = new JComboBox(); // selects display language
	private JComboBox configCombo = new JComboBox(); // selects displayed configuration
	int copyFromIndex = 0;
	int copyToIndex = -1;
	private JComboBox copyCombo = new JComboBox(); // selects the power-up configuration

	private JMenuBar menuBar; // main menu bar
	private JToolBar toolBar; // main toolbar
	private JLabel statusLabel = new JLabel(" "); // used for status information

	private char[] menuKeys; // keys to use for menu item selection/changes
	private String[] copyFromNames; // list of names for "copy from" selector
	private String[] copyToNames; // list of names for "copy to" selector

	public ProductFrame parent = null; // owning product frame

	private JLabel noConfigLabel;		// displays while no config is loaded

	String reportHeader = "*     Menu Path/Name                                                            *";
	private int lastCopyIndex = 0;
	private boolean backupPending = false;

    private ConfigEditor self; // used for passing this to dialogs
    private boolean reportWritten = true;
    private boolean migrationRunning = false;
	private boolean showHiddenMenus = true;
	private boolean shiftPressedFlag = true;
	private boolean expandedView = true;
	static final int VIEW_NORMAL = 0;
	static final int VIEW_MIGRATED = 1;
	static final int VIEW_MODIFIED = 2;
	static final int VIEW_REMOVED = 3;
	static final int VIEW_ORIGINAL = 4;
	private int viewMode = VIEW_NORMAL;

	private PmaCfgMenu reportMenu;

    private static final int SAVE_BEFORE_EXIT = 0;
    private static final int SAVE_BEFORE_OPEN = 1;
    private static final int SAVE_BEFORE_UPLOAD = 2;
	
	private ProgressDialog progressDialog = null;
	private int uploadResult;
	
	private static final String ADV_USER_TAG = "adv_user";
	private boolean debugFlag = false;
	/**
	 * Creates the configuration editor.
	 *
	 * @param pFrame the parent frame of this one
	 */
	public ConfigEditor(ProductFrame pFrame) {

		title = bundle.getTitleText("Title");
		setTitle(title);

		this.parent = pFrame;

		copyFromNames = new String[] {
			bundle.getLabel("factory"),
			" 1 ", " 2 ", " 3 ", " 4 ", " 5 ", " 6 ", " 7 ", " 8 ", bundle
					.getLabel("base")};
		copyToNames = new String[] {
			bundle.getLabel("existing"),
			bundle.getLabel("factory"),
			" 1 ", " 2 ", " 3 ", " 4 ", " 5 ", " 6 ", " 7 ", " 8 "};

		menuKeys = ProductFrame.getSharedPreferences().menuKeys;

		buildUi();
		self = this;
	}

	/**
	 * Asks to save pending changes and resets the selection state.
	 */
	private boolean confirmAndReset(boolean operation, boolean defaultable) {
		boolean rv = true;
		int msgtype = SAVE_BEFORE_UPLOAD;

		if (currentConfig != null) {
			currentConfig.closeEditors();
		}

		if (operation == true) {
			msgtype = SAVE_BEFORE_OPEN;
		} else {
			msgtype = SAVE_BEFORE_UPLOAD;
		}
		
		if (!confirmSaveChanges(defaultable, msgtype)) {
			rv = false;
		}
		
		activeCfg = 0;
		copyFromIndex = 0;
		copyToIndex = -1;

		setCursor(new Cursor(Cursor.WAIT_CURSOR));
		return rv;
	}
	
	
	final void loadMenus(boolean ok, boolean install, boolean disabledMenus, boolean showAlways, boolean hasStaticRules) {
		if (ok) {
			// The tree and combos read from workingConfig, so it has to point at the freshly
			// loaded model before anything is rebuilt.
			workingConfig = currentConfig;
			markAllEditable();  // ensure that all menus are editable
			if (install) {
				// create the advanced user menu
				for (int i=0; i < currentConfig.sectionsPresent.length; i++) {
					if (!currentConfig.sectionsPresent[i]) {
						continue;
					}
					// For each profile the shown code treats as loaded, the advanced-user menu is
					// rebuilt and that section's rules are applied before the two global rule
					// passes below run.
					currentConfig.updateAdvancedUser(currentConfig.getMenu(ADV_USER_TAG), i);
					currentConfig.ruleFiles.applyToSection(i);
				}
				// Rules that span all sections run after the per-section passes, first with true
				// and then with false, so they see the already-updated sections.
				currentConfig.ruleFiles.applyToAll(true);
				currentConfig.ruleFiles.applyToAll(false);
			}
			rebuildTree(disabledMenus, showAlways);
			scrollPane.setViewportView(menuTree);
			setEditingEnabled(true);
			if (!hasStaticRules) {
				setMigReportEnabled(false);
			}
			refreshConfigLabels(0);
			copyFrom(0);
			refreshLanguageCombo(0);
			// The backup is kept while a static-rules view is shown, because the original and
			// removed views read from backupConfig.
			if ((backupConfig != null) && !hasStaticRules) {
				backupConfig.releaseResources();
				backupConfig = null;
			}
		} else {
			// On failure the previous model comes back as currentConfig; nothing in this method
			// rebuilds the tree, so the old view stays on screen.
			restoreBackup();
		}
		setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
	} 
	
	
	/**
	 * This runs synchronously on the calling thread and blocks until the uploader finishes. The
	 * file type it reports is kept in uploadResult and later written into the paaSMTActive menu
	 * for every section.
	 */
	private String[] downloadSetup(PrinterMaintenance printer) {
		CstUploader downloader = new CstUploader(this, printer, true);
		downloader.addObserver(this);
		downloader.run();
		downloader.waitUntilDone();
		uploadResult = downloader.getFileType();
		return downloader.getCstNames();
	}
	
	
	/**
	 *   This method is called whenever one of the Observable classes contained
	 *   by this object has a change of interest.
	 *
	 * @param base the object triggering the update
	 * @param arg event data
	 */
	public void update(Observable base, Object arg) {
		if (base instanceof PrinterConfig) {
			handleConfigEvent((PrinterConfig) base, arg);
		} else if (base instanceof ConfigDownloader) {
			handleDownloadEvent((ConfigDownloader) base);
		} else if (base instanceof CstUploader) {
			handleUploadStatus(((CstUploader.UploadEvent) arg));
		}
	}

	private void handleUploadStatus(CstUploader.UploadEvent event) {
		int state = event.getState();
		// States below 100 and the states 101 to 103 all show the generic CST-info text; any other
		// state of 100 or more shows the event's own message.
		if (state >= 100) {
			switch (state) {
			case 101:
			case 102:
			case 103:
				break;
			default:
				setStatus(event.getMessage(), null);
				return;
			}
		}
		setStatus(bundle.getMessage("uploadingCstInfo"), null);
	}

	/**
	 *   Processes the receipt of an event from the printer configuration object.
	 *
	 * @param cfg printer configuration object
	 * @param obj configuration index for label updates
	 */
	private void handleConfigEvent(PrinterConfig cfg, Object obj) {
		// The entry suffix chooses the handling: "msg" shows the first argument, "cmd" acts on the
		// title, and "both" shows progress for the current operationMode.
		String type = cfg.getEntry();
		if (type.endsWith("msg")) {
			setStatus(cfg.getArgument(0), null);
		} else if (type.endsWith("cmd")) {
			String title = cfg.getTitle();
			if (title.equals("toggle_menus")) {
				setMigReportEnabled(true);
			} else if (title.equals("show")) {
				rebuildTree(false, true);
			} else if (title.equals("update_labels")) {
				// For "update_labels" the observer argument has to be an Integer config index; 0
				// refreshes every open editor.
				refreshConfigLabels(((Integer)obj).intValue());
			}
		} else if (type.endsWith("both")) {
			String title = cfg.getTitle();
			if (title.equals("received")) {
				// operationMode is set by the callers: 0 for normal, 1 for uploading a language, 2
				// for checking languages, and 3 is shown as a migration check.
				switch (cfg.operationMode) {
				case 0:
					setStatus(bundle.getLabel("uploadConfigs"), cfg.getArgument(0));
					break;
				case 1:
					setStatus(bundle.getLabel("uploadLang"), cfg.getArgument(0));
					break;
				case 2:
					setStatus(bundle.getLabel("verifyLangs"), cfg.getArgument(0));
					break;
				case 3:
					setStatus(bundle.getLabel("checkForMigration"), cfg.getArgument(0));
					break;
				}
			} else if (title.equals("complete")) {
				setStatus(cfg.getArgument(0), null);
			}
		}
	}

	void showMessage(String key) {
		String msg = bundle.getLabel(key);
		if (msg == null) {
			msg = key;
		}
		setStatus(msg, null);
	}

	private void handleDownloadEvent(ConfigDownloader downloader) {
		if (downloader.statusKey.equals("downloadConfig:cstInfo")) {
			setStatus(bundle.getMessage("uploadingCstInfo"), null);
		} else if (downloader.statusKey.equals("downloadConfig:cstWarning")) {
			// A CST warning is handed to CClosure together with the downloader instead of just
			// being shown on the status line.
			new CClosure(this, downloader, this).start();
		} else if (downloader.statusKey.equals("downloadConfig:cstError")) {
			String msg = downloader.getArgument(1);
			showMessage(msg);
			JOptionPane.showMessageDialog(this, msg + "\n\n" + downloader.getArgument(0), bundle.getDialogTitle("error"), JOptionPane.ERROR_MESSAGE);
		} else {
			setStatus(downloader.getArgument(0), null);
		}
	}

	private void addMenuNodes(MenuTreeNode parentNode, boolean showChanges,
			boolean migrating) {
		// nPos counts only the nodes actually inserted, so skipped children leave no gaps in the
		// tree model's indices.
		int cPos = 0, nPos = 0; // current and next positions in the parent node's children
		PmaCfgMenu parentMenu = (PmaCfgMenu) parentNode.getUserObject();

		if (parentMenu == null) {
			return;
		}
		// While migrating, a synthetic report entry is inserted at position 0 under save_menu; any
		// earlier report menu is disposed so only one exists.
		if (parentMenu.getTag().equals("save_menu") && migrating) {
			if (reportMenu != null) {
				reportMenu.dispose();
			}
			reportMenu = new PmaCfgMenu("report_warnings", workingConfig);
			MenuState rstat = new MenuState(reportMenu);
			rstat.setParentTag("save_menu");
			// Type 6 marks this state as the report entry; editSelected opens the migration report
			// dialog for it instead of a menu editor.
			rstat.setType(6);
			rstat.setHint("Double click to view migration settings report ");

			reportMenu.states.add(rstat);
			for (int i = 0; i < reportMenu.pchMessage.length; i++) {
				reportMenu.pchMessage[i] = "Migration Report";
			}
			MenuTreeNode resNode = new MenuTreeNode(reportMenu);
			parentMenu.addNode(resNode);
			treeModel.insertNodeInto(resNode, parentNode, nPos++);
		}

		if (parentMenu.children == null) {
			return;
		}

		while (cPos < parentMenu.children.size()) {
			int state = 0;
			PmaCfgMenu childMenu = null;

			childMenu = (PmaCfgMenu) parentMenu.children.elementAt(cPos++);
			if (childMenu == null) {
				continue;
			}
			if (childMenu.fFeature) {
				continue;
			}
			// Menus that are not editable, or that have no first message text, are never added to
			// the tree.
			if (!childMenu.isEditableMenu() || (childMenu.pchMessage[0] == null)) {
				continue; // skip all non-editable menus
			}
			state = PrinterConfig.getStateType(parentMenu, childMenu);
			if (showChanges && (state == 0)) {
				continue; // skip unchanged menus
			}
			if (state == 10) {
				continue; // state 10 menus are never shown
			}
			// When hidden menus are not shown, any access bit in 0x90 for the active configuration
			// hides the menu.
			if (!showHiddenMenus && ((childMenu.fAccess[childMenu.getActiveCfg()] & 0x90) != 0)) {
				continue; // skip menus whose access flags mark them hidden
			}
			// must be a valid menu ... add it to the tree
			MenuTreeNode childNode = new MenuTreeNode(childMenu);
			parentMenu.addNode(childNode);
			treeModel.insertNodeInto(childNode, parentNode, nPos++);
			if (childMenu.hasChildren()) {
				// when this child has sub-children, process them as well
				addMenuNodes(childNode, showChanges, migrating);
			}
		}
	}

	/**
	 *   Clears the previous contents of the tree, and then processes the
	 *   current configuration to rebuild the structure for the menu tree.
	 *
	 */
	private void rebuildTree(boolean disabledMenus, boolean showAlways) {
		// The original and removed views display the backup model; the other three views display
		// the current model.
		if (((viewMode == VIEW_NORMAL) || (viewMode == VIEW_MIGRATED) || (viewMode == VIEW_MODIFIED))) {
			workingConfig = currentConfig;
		} else {
			workingConfig = backupConfig;
		}
		// save_menu is created if it is missing, so the tree always has a root even when the model
		// is empty.
		PmaCfgMenu root_menu = getMenu("save_menu", true);
		MenuTreeNode root_node = new MenuTreeNode(root_menu); // root of the menu tree
		treeModel = new DefaultTreeModel(root_node); // UI model

		// recursively process the menu childen under the root menu
		addMenuNodes(root_node, disabledMenus, showAlways);

		menuTree.setModel(treeModel); // set the UI elements
		menuTree.setCellRenderer(new MenuCellRenderer()); // set the cell renderer to be used
		menuTree.putClientProperty("JTree.lineStyle", "Angled");
		// Selecting the root keeps hideSelected and hideSubtree from ever seeing a null selection
		// path right after a rebuild.
		menuTree.setSelectionPath(new TreePath(root_node.getPath()));
		ToolTipManager.sharedInstance().registerComponent(menuTree);
	}

	/**
	 * Recursively sets all menus contained under the passed parent to be editable.
	 * 
	 * 
	 * @param parent
	 *            parent whose children are starting point for the processing
	 */
	private void markEditable(PmaCfgMenu parent) {
		int ix = 0;

		// getChild returns null past the last child, and that ends the loop.
		while (true) {
			PmaCfgMenu child = parent.getChild(ix++);
			if (child == null) {
				break; // terminate if no more children
			}
			child.fEditable = true;
			if (child.hasChildren()) {
				markEditable(child);
			}
		}
	}

	/**
	 * Iterates through the menu table and marks all as editable.
	 */
	private void markAllEditable() {
		for (int i = 0; i < MENU_KEYS.length; i++) {
			PmaCfgMenu parent = getMenu(MENU_KEYS[i], false);
			if (parent != null) {
				parent.fEditable = true;
				markEditable(parent);
			}
		}
	}

	/**
	 *   This method gets the PmaCfgMenu object corresponding to the key passed to it.
	 *
	 * @param key name of the menu item being requested
	 * @param create true if a new instance of the requested menu item needs to be created if it does not exist
	 * @return instance of a PmaCfgMenu object if requested item exists in the system
	 */
	public PmaCfgMenu getMenu(String key, boolean create) {
		return PmaCfgMenu.getMenu(key, workingConfig, create);
	}

	/**
	 *   Determines an empty position on the screen. Steps diagonally from the
	 * top LHS and checks whether any already open menu editor sits at that point.
	 *
	 * @param menuSize rectangle dimensions of the menu being passed
	 */
	public Point findFreePosition(Dimension menuSize) {

		// Despite its name, this is the x position where each diagonal run starts.
		int verticalOffset = 0; // horizontal start of the current diagonal run
		Dimension MenuOffset = new Dimension(50, 50); // dialog positioning offset
		Point actPos = new Point(0, 0); // points at top LHS of position being checked

		Dimension tableSize = Toolkit.getDefaultToolkit().getScreenSize(); // size of the screen

		// Start a new diagonal run further right if no free slot is found
		while (true) {
			// initialise the Position to check, at the top of the run
			actPos.x = verticalOffset;
			actPos.y = 0;
			// if actPos + dialogsize > tableSize then we have got to the
			// end of the run
			while (((actPos.x + menuSize.width) < tableSize.width)
					&& ((actPos.y + menuSize.height) < tableSize.height)) {
				boolean positionFree = true;
				// need to check all open eMenu dialogs to determine if they overlap
				Enumeration iter = currentConfig.getMenus();
				while (iter.hasMoreElements()) {
					PmaCfgMenu menuPtr = (PmaCfgMenu) iter.nextElement(); // get next menu in list
					if (menuPtr.eMenu != null) { // if there is an editor on that menu item
						Point menuPosition = menuPtr.eMenu.getLocation(); // where is the top LHS of this menu
						if ((menuPosition.x == actPos.x)
								&& (menuPosition.y == actPos.y)) {
							// an editor already sits on this position
							positionFree = false;
						}
					}
				}
				if (positionFree) {
					return actPos; // found one, break out of the loop
				} else { // still not found a slot, try again
					actPos.x = actPos.x + MenuOffset.width;
					actPos.y = actPos.y + MenuOffset.height;
				}
			}

			// When a run fills up, the next one starts 33 pixels further right, since (50 * 2) / 3
			// = 33 in integer math. Once a run's start no longer fits, the last position checked
			// is returned even though it is occupied.
			if ((verticalOffset + menuSize.width) >= tableSize.width) {
				return actPos; // no more room to the right
			} else { // Nothing free in this run, start further right
				verticalOffset = verticalOffset + (MenuOffset.width * 2) / 3;
			}
		}
	}

	/**
	 * Uploads settings for a new language from the printer.
	 * @param printer the printer being communicated with.
	 * @param language language being loaded
	 */
	public void uploadLanguage(PrinterMaintenance printer, String language) {
		int languageNumber = currentConfig.indexOfLanguageName(language);
		// The 14 section flags hold 5 leading sections followed by one per language, so language n
		// is section 5 + n; language 0 is section 5.
		boolean[] sections = new boolean[14];
		sections[5+languageNumber] = true;
		// operationMode 1 makes progress events read as a language upload; it is always set back
		// to 0 afterwards.
		currentConfig.operationMode = 1;
		if (currentConfig.downloadSections(printer, sections, true, true) == true) {
			langCombo.setSelectedItem(language);
			currentConfig.language = languageNumber;
		} else { // download of the language failed
			JOptionPane.showMessageDialog(this,
		  		  bundle.getMessage("uploadFailed"),
		  		  bundle.getDialogTitle("error"),
		  		  JOptionPane.ERROR_MESSAGE);
			// If the download fails, the combo goes back to the language that was active before.
			langCombo.setSelectedItem(PrinterConfig.getLanguageName(currentConfig.languageNames[currentConfig.language]));
		}
		currentConfig.operationMode = 0;
	}

	/**
	 * Determines if the printer has the desired language loaded. This requires
	 * that a temporary version of the configuration be opened.
	 * @param printer the printer being communicated with
	 * @param language the language to be loaded
	 * 
	 * @return 'true' if the default configuration supports it
	 */
	private boolean hasLanguage(PrinterMaintenance printer, String language) {
		boolean rv = false;

		PrinterConfig newConfig = new PrinterConfig(this);
		// operationMode 2 makes progress read as language verification. The temporary model is
		// only used to read the language list and is then left alone.
		newConfig.operationMode = 2;
		if (newConfig.downloadFromPrinter(printer) == true) {
			String[] langNames = newConfig.loadLanguageNames();
			for (int i = 0; i < langNames.length; i++) {
				if (langNames[i].equals(PrinterConfig.getLanguageCode(language))) {
					rv = true;
					break;
				}
			}
		}
		newConfig.operationMode = 0;
		return rv;
	}

	/**
	 * Determines if a specific configuration profile is available for use (i.e. loaded).
	 * @param profileNumber- index of the configuration profile to be tested.
	 */
	public boolean isConfigValid(int profileNumber) {
		// Profiles range from 0 to 9: 0 is factory, 1 to 8 are user configurations, and 9 is base.
		// Factory and base always count as present.
		if (((profileNumber < 0) || (profileNumber > 9))) {
			return false; // invalid and should be detected elsewhere
		}
		if ((profileNumber == 0) || (profileNumber == 9)) {
			return true; // always valid if factory or base
		}
		return (currentConfig.sectionsPresent[profileNumber]);
	}

	/**
	 * Sets which configuration is displayed.
	 * @param cfg- index of the config being enabled
	 * @return true if the configuration is not loaded and was not selected
	 */
	public boolean setActiveConfig(int cfg) {
		// Only user profiles 1 to 8 can be missing. A true return means the selection was refused,
		// and activeCfg is left as it was.
		if ((cfg > 0) && (cfg < 9)) {
			if (workingConfig.sectionsPresent[cfg] != true) {
				return true;
			}
		}
		activeCfg = cfg;
		Enumeration iter = workingConfig.getMenus();
		while (iter.hasMoreElements()) {
			 PmaCfgMenu md = (PmaCfgMenu)iter.nextElement();
			 md.setActiveCfg(cfg);
		}
		return false;
	}

	/**
	 * Toggles the component as enabled/disabled.
	 * @param yesNo 'true' if enabling this component, 'false' disables it.
	 */
	public void setEnabled(boolean yesNo) {
		// Disabling shows the glass pane with a wait cursor; the glass pane then catches mouse
		// input over the window.
		getGlassPane().setVisible(!yesNo);
		getGlassPane().setCursor(new Cursor(yesNo ? Cursor.DEFAULT_CURSOR : Cursor.WAIT_CURSOR));
	}

	/**
	 * Updates the Language drop-down with the languages that are loaded in the selected
	 * configuration.
	 * @param language index of the language to be made the default
	 */
	public void refreshLanguageCombo(int language) {
		// The listener is removed while the combo is refilled, so that programmatic changes do not
		// look like a user picking a language.
		langCombo.removeActionListener(this);
		if (langCombo.getItemCount() > 0) langCombo.removeAllItems();
		String[] languageNames = workingConfig.loadLanguageNames();
		for (int i = 0; i < languageNames.length; i++) {
			// In loadState 2 only the languages flagged as loaded are listed; otherwise every
			// known language name is offered.
			if (workingConfig.loadState == 2) {
				if (workingConfig.languageLoaded[i]==true) {
					langCombo.addItem(PrinterConfig.getLanguageName(languageNames[i]));
				}
			} else {
				langCombo.addItem(PrinterConfig.getLanguageName(languageNames[i]));
			}
		}
		// The language argument is only used in the size check; the item selected comes from
		// workingConfig.language.
		if (langCombo.getItemCount() > language) {
			String name = languageNames[workingConfig.language];
			langCombo.setSelectedItem(PrinterConfig.getLanguageName(name));
		}
		langCombo.addActionListener(this);
	}
	
	
	private void updateMenuItems(int configNum) {
		boolean downloadable = true;
		String name;
		// A profile that is not present is shown in brackets, for example "[Name]", and its
		// copy-from, delete and download items are disabled.
		if (!workingConfig.sectionsPresent[configNum]) {
			name = new String("[" + workingConfig.getConfigName(configNum-1) + "]");
			downloadable = false;
		} else {
			name = workingConfig.getConfigName(configNum-1);
		}
		copyFromNames[configNum] = name;
		// copyToNames has an extra "existing" entry at index 0, so config n sits at n + 1 there
		// and at n in copyFromNames.
		copyToNames[configNum+1] = name;
		JMenuItem item = (JMenuItem)MessageBundle.findMenuItem(menuBar, "copyFrom"+configNum);
		item.setText(name);
		item.setEnabled(downloadable);
		item = (JMenuItem)MessageBundle.findMenuItem(menuBar, "copyTo"+configNum);
		item.setText(name);
		item = (JMenuItem)MessageBundle.findMenuItem(menuBar, "delete"+configNum);
		item.setText(name);
		item.setEnabled(downloadable);
		item = (JMenuItem)MessageBundle.findMenuItem(menuBar, "downld"+configNum);
		item.setText(name);
		item.setEnabled(downloadable);
	}

	/**
	 * Updates the configuration menu items and drop-downs to reflect the current data.
	 * @param cfg index of the configuration whose open editors are refreshed, 0 for all
	 */
	public void refreshConfigLabels(int cfg) {
		Enumeration iter = workingConfig.getMenus();
		for (int i = 1; i <= 8; i++) {
			updateMenuItems(i);	// update menu item labels
		}
		refreshCopyCombos();	// update combo-boxes
		while (iter.hasMoreElements()) {
			PmaCfgMenu md = (PmaCfgMenu)iter.nextElement();
			if (md.eMenu != null) {
				if (cfg == 0) {
					md.eMenu.refreshValues();
				} else {
					md.eMenu.refreshConfig(cfg);
				}
			}
		}
	}

	/**
	 * Handles operations specific to this level that are performed in response
	 * to combo-box selections.
	 *
	 * @param evt action event that is being processed
	 */
	public void actionPerformed(ActionEvent evt) {
		Object oSource = evt.getSource();
		int p;

		if ((oSource == configCombo) && (configCombo.getItemCount() > 0)) { // something has been selected
			p = configCombo.getSelectedIndex();
			// If the chosen profile is not loaded, the combo goes back to the active one; the tree
			// is redrawn either way.
			if (setActiveConfig(p) == true) {
				configCombo.setSelectedIndex(activeCfg); // undo selection
			}
			// now load/unload the menu specific to the selected configuration
			refreshTree();
		} else if (oSource == langCombo) {
			String language = (String)langCombo.getSelectedItem();
			int lang = workingConfig.indexOfLanguageName(language);
			// if not downloaded then ask for it .... otherwise just set it
			if (workingConfig.loadState == 2) {
				langCombo.setSelectedItem(language);
				workingConfig.language = lang;
				refreshTree();
			} else if (workingConfig.languageLoaded[lang] == false) {
				if (!languageLoading) {
					new LanguageUploadThread(this).start();
				}
			} else {
				langCombo.setSelectedItem(language);
				workingConfig.language = lang;
				refreshTree();
			}
		} else if ((oSource == copyCombo) && (copyCombo.isEnabled()) && (copyCombo.getItemCount() > 0)) {
			int copyTo = copyCombo.getSelectedIndex();
			// Combo index 0 means "existing" and is stored as powerUpNum -1; index k stands for
			// profile k - 1 and is accepted only if that profile is valid. Otherwise the last
			// accepted index is restored.
			if (((copyTo > 0) && (isConfigValid(copyTo-1)))) {
				copyCombo.setSelectedIndex(copyTo);
				lastCopyIndex = copyTo;
				currentConfig.powerUpNum = copyTo - 1;
			} else if (copyTo == 0) {
				copyCombo.setSelectedIndex(0);
				lastCopyIndex = copyTo;
				currentConfig.powerUpNum = copyTo - 1;
			} else {
				copyCombo.setSelectedIndex(lastCopyIndex);
			}
			copyCombo.revalidate();
		}
    }

	static class LanguageUploadThread extends Thread {
		private final ConfigEditor editor;
		LanguageUploadThread(ConfigEditor editor) {
			this.editor = editor;
		}
		@Override
		public void run() {
			// languageLoading is a static flag, so it is shared by every editor instance.
			languageLoading = true;
			try {
				PrinterMaintenance printer = editor.parent.selectAttachedPrinter(editor.self);
				if (!printer.isOpen()) {
					new ConnectDialog(editor.self, bundle.getDialogTitle("connecting")
							+ " [" + printer.getName() + "]", bundle
							.getMessage("connecting"), printer);
				}
				if (editor.hasLanguage(printer, (String)editor.langCombo.getSelectedItem()) == true) {
					editor.uploadLanguage(printer, (String)editor.langCombo.getSelectedItem());
					editor.refreshTree();
				} else {
					if (!printer.isHalted()) {
							JOptionPane.showMessageDialog(null,
						  		  bundle.getMessage("langUnsupported"),
						  		  bundle.getDialogTitle("warning"),
						  		  JOptionPane.WARNING_MESSAGE);
					}
					editor.langCombo.setSelectedItem(PrinterConfig.getLanguageName(editor.currentConfig.languageNames[editor.currentConfig.language]));
				}
			} catch (Exception e1) {
				// nothing can be done
			}
			languageLoading = false;
		}
	}
	
	static class UploadAllThread extends Thread {
		boolean[] sections;
		private final ConfigEditor editor;

		public UploadAllThread(ConfigEditor editor, boolean[] sections) {
			this.editor = editor;
			this.sections = sections;
		}

		@Override
		public void run() {
			editor.setStatus(bundle.getMessage("initiatingUpload"), null);
			uploadingAll = true;
			try {
				// The upload-all action stays disabled until run() finishes, and the static
				// uploadingAll flag also blocks a second start.
				bundle.getAction("upldAll").setEnabled(false);
				if (editor.confirmAndReset(false, true)) {
					editor.progressDialog = new ProgressDialog(editor.self);
					// The old model goes to backupConfig so that restoreBackup can bring it back
					// on any failure below. Its modified and migrated flags carry over to the new
					// model.
					editor.pushBackup();
					editor.currentConfig = new PrinterConfig(editor.self);
					if (editor.backupConfig != null) {
						editor.currentConfig.modified = editor.backupConfig.modified;
						editor.currentConfig.migrated = editor.backupConfig.migrated;
					} else {
						editor.currentConfig.modified = false;
						editor.currentConfig.migrated = false;
					}

					PrinterMaintenance printer = editor.parent
							.selectAttachedPrinter(editor.self);
					if (printer == null) {
						editor.showMessage(bundle.getMessage("noPrinterSelected"));
						// This exception only jumps to the catch block, which restores the backup.
						throw new Exception("No printer selected");
					}
					if (!printer.isOpen()) {
						new ConnectDialog(editor.self,
								bundle.getDialogTitle("connecting") + " ["
										+ printer.getName() + "]",
								bundle.getMessage("connecting"), printer);
					}

 					editor.currentConfig.setRuleSetNames(editor.downloadSetup(printer));
					// set up the variable to indicate its presence/absence
					PmaCfgMenu silMenu = new PmaCfgMenu("paaSMTActive", editor.currentConfig);
					// paaSMTActive records the uploader's file type in every section once the
					// sections have arrived.
					silMenu.SetEnumeration();
					silMenu.lInc = 3;
					editor.currentConfig.putMenu("paaSMTActive", silMenu);

					boolean ok = false;
					if (editor.currentConfig.downloadLanguages(printer, sections)) {
						editor.currentConfig.staticRulesLoaded = false;
						ok = editor.currentConfig.downloadSections(printer, sections, true, true);
						silMenu = editor.currentConfig.getMenu("paaSMTActive");
						for (int i = 0; i < editor.currentConfig.sectionsPresent.length; i++) {
							silMenu.setValue(editor.uploadResult, i);
						}
						if (!editor.currentConfig.staticRulesLoaded) {
							editor.currentConfig.ruleFiles.setModelPrefixes(editor.currentConfig.getPrinterModelPrefixes());
							editor.currentConfig.ruleFiles.loadStaticRules();
						}
						editor.migrationRunning = false;
						// A model loaded from the printer has no file behind it, so "save" goes
						// through saveAs.
						editor.fileName = null;
						editor.filePath = null;
						editor.setTitle(editor.title + " [" + printer.getName() + "]");
						editor.loadMenus(ok, true, false, false, false);
						if (ok && (editor.backupConfig != null)) {
							editor.backupConfig.releaseResources();
 							editor.backupConfig = null;
						}
					} else {
						editor.restoreBackup();
					}
				}
			} catch (Exception e1) {
				editor.restoreBackup();
			}
			if (editor.progressDialog != null) {
				editor.progressDialog.setVisible(false);
			}
			bundle.getAction("upldAll").setEnabled(true);
			editor.setStatus("", null);
			editor.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
			editor.viewMode = VIEW_NORMAL;
			uploadingAll = false;
		}
	}
	
	/**
	 * Places all of the GUI components onto the Config Host window.
	 */
	private void buildUi() {
		int i;
		// Each name becomes an action registered in the bundle. Names starting with copyFrom,
		// copyTo, delete and downld are parsed by character position in their handlers, so the
		// digit has to stay at that position.
		String[] actions = { "open", "save", "saveas", "close",
				"copyFromFact",	"jcbformatted", "jcbAdded", "jcbLocationChange",
				"jcbValueChange",
				"copyFrom1", "copyFrom2", "copyFrom3", "copyFrom4",
				"copyFrom5", "copyFrom6", "copyFrom7", "copyFrom8",
				"copyFromBase", "copyToFact", "copyTo1", "copyTo2",
				"copyTo3", "copyTo4", "copyTo5", "copyTo6",
				"copyTo7", "copyTo8", "delete1", "delete2",
				"delete3", "delete4", "delete5", "delete6",
				"delete7", "delete8", "names", "factoryEdit", "expandTree",
				"collapseTree", "refreshTree", "origMenus", "removedMenus",
				"migMenus", "modMenus", "angledLines", "horizLines", "noLines",
				"hide", "unhide", "hideSub", "unhideSub", "hideAll",
				"unhideAll", "migReport", "migrate", "migrateHelp", "downldAll", "downldNames",
				"downldFact", "downld1", "downld2", "downld3", "downld4", "downld5",
				"downld6", "downld7", "downld8", "upldAll"
			};

		for (i = 0; i < actions.length; i++) {
			AbstractAction aa = new MenuCommandAction(this, actions[i]);
			bundle.putAction(aa.getValue(Action.NAME), aa);
		}
		menuBar = bundle.createMenuBar();
		toolBar = bundle.createToolBar();

		setJMenuBar(menuBar);

        getContentPane().setLayout(new BorderLayout());

        langCombo.addActionListener(this);
        configCombo.addActionListener(this);
        copyCombo.addActionListener(this);

    	menuTree.setEditable(false);
    	// Key handling for the tree goes through CClosure2.
    	menuTree.addKeyListener(new CClosure2(this));
    	JMenuItem dl = MessageBundle.findMenuItem(menuBar, "subdownload");
    	dl.addMenuKeyListener(new MenuKeyListener() {

			@Override
			public void menuKeyPressed(MenuKeyEvent e) {
				if (e.isShiftDown()) {
					// Holding Shift in the download submenu clears shiftPressedFlag.
					shiftPressedFlag = false;
				}
			}

			@Override
			public void menuKeyReleased(MenuKeyEvent e) {
				// nothing
			}

			@Override
			public void menuKeyTyped(MenuKeyEvent e) {
				// nothing
			}
    		
    	});

        Container contentPane = getContentPane();
		contentPane.setLayout(new BorderLayout());

		contentPane.add(toolBar, BorderLayout.NORTH);

		Box statusPane = new Box(BoxLayout.Y_AXIS);
		contentPane.add(statusPane, BorderLayout.SOUTH);

		JPanel staticHeader = new JPanel(new GridBagLayout());
		staticHeader.setLayout(new GridBagLayout());
		statusPane.add(staticHeader);

		statusLabel.setBorder(new BevelBorder(BevelBorder.LOWERED));
		JPanel statusLine = new JPanel(new BorderLayout());
		statusLine.add(statusLabel, BorderLayout.CENTER);
		statusPane.add(statusLine);

		noConfigLabel = new JLabel("( " + bundle.getLabel("noConfigLoaded") + " )");
		noConfigLabel.setBackground(menuTree.getBackground());
		noConfigLabel.setOpaque(true);
		noConfigLabel.setVerticalAlignment(JLabel.TOP);

		scrollPane = new JScrollPane(noConfigLabel);
		scrollPane.setBackground(Color.white);

		contentPane.add(scrollPane, BorderLayout.CENTER);

		// The label variable names are swapped relative to their texts; the layout below places
		// each text beside the matching combo.
		JLabel languageLabel = new JLabel(bundle.getLabel("displayedConfig"));
		JLabel configLabel = new JLabel(bundle.getLabel("displayedLanguage"));
		JLabel defaultLabel = new JLabel(bundle.getLabel("powerUpConfig"));

		getGlassPane().addMouseListener(new GlassPaneMouseListener(this));
		getGlassPane().addMouseMotionListener(new MenuMouseMotionListener(this));

		// Add all of the labels and fields
		// Format : JLabel, row, column, numRows, numCols ... expandX, expandY, anchor, fill, insets, padX, padY
		staticHeader.add(configLabel, new GridBagConstraintsCreator(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.WEST,
			GridBagConstraints.NONE, (new Insets(0, 5, 0, 5)), 0, 0));
		staticHeader.add(langCombo, new GridBagConstraintsCreator(0, 1, 1, 1, 0.0, 1.0, GridBagConstraints.WEST,
			GridBagConstraints.HORIZONTAL, (new Insets(0, 5, 5, 5)), 0, 0));
		staticHeader.add(languageLabel, new GridBagConstraintsCreator(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
			GridBagConstraints.NONE, (new Insets(0, 5, 0, 5)), 0, 0));
		staticHeader.add(configCombo, new GridBagConstraintsCreator(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
			GridBagConstraints.HORIZONTAL, (new Insets(0, 5, 5, 5)), 0, 0));
		staticHeader.add(defaultLabel, new GridBagConstraintsCreator(2, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
			GridBagConstraints.NONE, (new Insets(0, 5, 0, 5)), 0, 0));
		staticHeader.add(copyCombo, new GridBagConstraintsCreator(2, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
			GridBagConstraints.HORIZONTAL, (new Insets(0, 5, 5, 5)), 0, 0));

		// All three combos take the language combo's preferred size so that the header columns
		// line up.
		Dimension comboSize = langCombo.getPreferredSize();
		langCombo.setPreferredSize(comboSize);
		configCombo.setPreferredSize(comboSize);
		copyCombo.setPreferredSize(comboSize);
		
		setEditingEnabled(false);
		MessageBundle.findMenuItem(menuBar, "subMigResults").setEnabled(false);
		bundle.getAction("migReport").setEnabled(false);

		ActionRegistry.register(parent, this);
	}

	/**
	 * Toggles some menu items on or off depending on if their operations are allowed to execute.
	 * @param enabled true if the editing actions are allowed to be selected
	 */
	private void setEditingEnabled(boolean enabled) {
		bundle.getAction("save").setEnabled(enabled);
		bundle.getAction("saveas").setEnabled(enabled);
		MessageBundle.findMenuItem(menuBar, "edit").setEnabled(enabled);
		MessageBundle.findMenuItem(menuBar, "view").setEnabled(enabled);
		MessageBundle.findMenuItem(menuBar, "subdownload").setEnabled(enabled);
		bundle.getAction("downldAll").setEnabled(enabled);
		bundle.getAction("migrate").setEnabled(enabled);
		langCombo.setEnabled(enabled);
		configCombo.setEnabled(enabled);
		copyCombo.setEnabled(enabled);
	}
	
	
	private void setMigReportEnabled(boolean enabled) {
		MessageBundle.findMenuItem(menuBar, "subMigResults").setEnabled(enabled);
		bundle.getAction("migReport").setEnabled(enabled);		
	}
	
	
	/**
	 * Enables/disables the tree and the menu bar sub-menus depending upon whether the
	 * application is doing an operation or is available for user input.
	 * @param enableAll true to enable all menu/key handling, given that no processing is owing
	 */
	public void setMenusEnabled(boolean enableAll) {
		MessageBundle.findMenuItem(menuBar, "file").setEnabled(enableAll);
		MessageBundle.findMenuItem(menuBar, "edit").setEnabled(enableAll);
		MessageBundle.findMenuItem(menuBar, "view").setEnabled(enableAll);
		MessageBundle.findMenuItem(menuBar, "migration").setEnabled(enableAll);
		MessageBundle.findMenuItem(menuBar, "subdownload").setEnabled(enableAll);
		bundle.getAction("migrate").setEnabled(enableAll);
		bundle.getAction("upldAll").setEnabled(enableAll);

		bundle.getAction("open").setEnabled(enableAll);
		bundle.getAction("save").setEnabled(enableAll);
		langCombo.setEnabled(enableAll);
		configCombo.setEnabled(enableAll);
		copyCombo.setEnabled(enableAll);

		if (enableAll) {
			// The selection model is taken from a new JTree because it was set to null while
			// disabled.
			JTree dummy = new JTree();
			menuTree.setSelectionModel(dummy.getSelectionModel());
			menuTree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
			enableEvents(AWTEvent.KEY_EVENT_MASK); // resume key events
		} else {
			// A null selection model blocks tree selection while an operation is running.
			menuTree.setSelectionModel(null);
			disableEvents(AWTEvent.KEY_EVENT_MASK); // suspend key events
		}
        menuTree.clearSelection();
        menuTree.setEnabled(enableAll);
        // toggle the cursor
		setCursor(new Cursor(enableAll ? Cursor.DEFAULT_CURSOR : Cursor.WAIT_CURSOR));
	}

	/**
	 * Brings up a dialog asking the user if the current config should be saved.
	 * @param defaultable- true to offer a 'Cancel' choice as well as 'Yes' and 'No'
	 * @return true if operations should continue
	 */
	private boolean confirmSaveChanges(boolean defaultable, int operation) {
		boolean rv = true;
		String message;

		// The prompt appears only when the model is marked modified. Migrated text comes first,
		// then uploaded text for loadState 1, then the text for the operation.
		if ((currentConfig != null) && currentConfig.modified) {
			int defaultOption = defaultable ? JOptionPane.YES_NO_CANCEL_OPTION : JOptionPane.YES_NO_OPTION;
			if (currentConfig.migrated) {
				message = bundle.getMessage("saveConvertedConfig");
			} else {
				if (currentConfig.loadState == 1) {
					message = bundle.getMessage("saveUploadedConfig");
				} else if (operation == SAVE_BEFORE_OPEN) {
					message = bundle.getMessage("saveBeforeOpen");
				} else if (operation == SAVE_BEFORE_UPLOAD) {
					message = bundle.getMessage("saveBeforeUpload");
				} else {
					message = bundle.getMessage("saveBeforeExit");
				}
				currentConfig.needsSave = false;
			}

			switch (JOptionPane.showConfirmDialog(this, message, bundle.getDialogTitle("question"), defaultOption)) {
			case JOptionPane.YES_OPTION:
				saveAs();
				// If Yes was chosen but the save was cancelled or failed, modified is still set,
				// and a cancellable prompt stops the operation.
				if (currentConfig.modified && defaultable) { // save didn't complete ... don't continue!
					rv = false;
				}
				break;
			case JOptionPane.NO_OPTION:
				// Choosing No drops the changes without asking again.
				currentConfig.modified = false;
				currentConfig.migrated = false;
				break;
			case JOptionPane.CLOSED_OPTION:
			case JOptionPane.CANCEL_OPTION:
				rv = false;
			}
		}
		return rv;
	}

	/**
	 *   Asks the parent frame to close this editor.
	 *
	 */
	public void notifyParentClosed() {
		parent.closeConfigEditor();
	}

	/**
	 * Cleans up dynamically allocated resources.
	 */
	public void dispose() {
		if (backupConfig != null) {
			backupConfig.releaseResources();
			backupConfig = null;
		}
		if (currentConfig != null) {
			currentConfig.releaseResources();
			currentConfig = null;
		}
		workingConfig = null;
		copyToNames = null;
		copyFromNames = null;
		if (reportMenu != null) {
			reportMenu.dispose();
		}
		super.dispose();
	}

	/**
	 * Displays a dialog indicating that the user is trying to do something to
	 * the factory information.
	 */
	void showFactoryError() {
		JOptionPane.showMessageDialog(this, bundle.getMessage("editFactory"), bundle
				.getDialogTitle("error"), JOptionPane.ERROR_MESSAGE);
	}

	/**
	 * Displays a dialog indicating that the user is trying to do something to
	 * the base profile.
	 */
	void showBaseError() {
		JOptionPane.showMessageDialog(this, bundle.getMessage("editBase"), bundle
				.getDialogTitle("error"), JOptionPane.ERROR_MESSAGE);
	}

	/**
	 *   Marks all nodes in the tree as changed, using the treeModel object.
	 * This results in the entire table of menu entries being redrawn.
	 *
	 */
	public void refreshTree() {
		if (treeModel != null) {
			MenuTreeNode rnode = (MenuTreeNode) (treeModel.getRoot());
			@SuppressWarnings("unchecked")
			Enumeration nodes = (Enumeration) rnode.breadthFirstEnumeration();
			while (nodes.hasMoreElements()) {
				MenuTreeNode cnode = (MenuTreeNode) nodes.nextElement();
				treeModel.nodeChanged(cnode);
			}
		}
	}

	/**
	 *   Marks the given node as changed so that it is redrawn.
	 *
	 * @param node node to redraw
	 */
	public void refreshNode(TreeNode node) {
		if (treeModel != null) {
			treeModel.nodeChanged(node);
		}
	}
	
	/**
	 *   This method is called from outside this object to refresh the tree nodes
	 * of a particular menu within the main tree.
	 *
	 * @param menu menu whose nodes are refreshed
	 */
	public void refreshSubtree(PmaCfgMenu menu) {
		@SuppressWarnings("unchecked")
		Enumeration nodes = menu.getNodes();
		while (nodes.hasMoreElements()) {
			TreeNode cnode = (TreeNode) nodes.nextElement();
			refreshNode(cnode);
		}
	}

	private void copyFrom(int copyFrom) {
		if (isConfigValid(copyFrom)) {
			Enumeration iter = workingConfig.getMenus();
			copyFromIndex = copyFrom;
			JMenuItem item = (JMenuItem)MessageBundle.findMenuItem(menuBar, "subcopyFrom");
			if (copyFromIndex == 0) {
				item.setText(bundle.getLabel("copyFrom")+" "+bundle.getLabel("factory"));
			} else if (copyFromIndex == 9) {
				item.setText(bundle.getLabel("copyFrom")+" "+bundle.getLabel("base"));
			} else {
				item.setText(new String(bundle.getLabel("copyFrom")+" "+workingConfig.getConfigName(copyFromIndex-1)));
			}
			while (iter.hasMoreElements()) {
				PmaCfgMenu md = (PmaCfgMenu)iter.nextElement();
				if (md.eMenu != null) {
					md.eMenu.setCopySource(copyFromIndex);
				}
			}
		}
	}

	void handleCopyFrom(String command) {
		if (command.equals("copyFromFact")) {
			copyFrom(0);
		} else if (command.equals("copyFromBase")) {
			copyFrom(9);
		} else {
			// The text after "copyFrom" is read as a single digit, so "copyFrom3" gives profile 3.
			copyFrom(command.charAt(8) - '0');
		}		
	}
	

	/**
	 *   Copies the values of one configuration into another.
	 *
	 */
	public void onCopyChanged(int copyFrom, int copyTo) {
		if (copyFrom != copyTo) {
			// Copying into the factory profile 0 needs factory editing turned on.
			if ((copyTo == 0) && (factoryEditEnabled == false)) {
				showFactoryError();
			} else {
				copyToIndex = copyTo;
				copyFrom(copyFrom);
				currentConfig.copyValueColumn(copyFrom, copyTo);
			}
		}
	}

	/**
	 *   Moves the selected node one place up the tree.
	 *
	 * @param node the node to be moved
	 */
	private void moveUp(MenuTreeNode node) {
		PmaCfgMenu menu = (PmaCfgMenu) (node.getUserObject());
		menu.menuPrev(activeCfg, currentConfig.ruleFiles);
		currentConfig.updateAdvancedUser(menu, activeCfg);
		refreshNode(node);
	}

	/**
	 *   Moves the selected node one place down the tree.
	 *
	 * @param node the node to be moved
	 */
	private void moveDown(MenuTreeNode node) {
		PmaCfgMenu menu = (PmaCfgMenu) (node.getUserObject());
		menu.menuNext(activeCfg, currentConfig.ruleFiles);
		currentConfig.updateAdvancedUser(menu, activeCfg);
		refreshNode(node);
	}
	
	/**
	 * Marks the menu as hidden or visible for the active configuration.
	 * 
	 * @param hide
	 *            'true' if you want to hide the menu
	 * @param menu
	 *            the menu to be marked
	 */
	private void setMenuHidden(PmaCfgMenu menu, boolean hide) {
		menu.setHide(activeCfg, hide);
		if (menu.eMenu != null) {
			menu.eMenu.refreshValues();
		}
	}

	/**
	 * Handles requests to hide a selected menu.
	 * 
	 * @param hide
	 */
	private void hideSelected(boolean hide) {
		MenuTreeNode node = getSelectedNode();
		if (node == null) {
			return;
		}
		// The root cannot be hidden this way.
		if (!node.equals(treeModel.getRoot())) { // skip the hide if the root is
												// selected rather than an item
												// underneath
			PmaCfgMenu menu = (PmaCfgMenu) (node.getUserObject());
			setMenuHidden(menu, hide);
			refreshNode(node);
		}
	}

	/**
	 * Ensures that every menu under the selected point in the tree is marked as
	 * hidden.
	 * 
	 * @param hide
	 *            'true' will set each to hidden, 'false' clears the hidden bit.
	 */
	private void hideSubtree(boolean hide) {
		MenuTreeNode node = (MenuTreeNode) menuTree.getSelectionPath().getLastPathComponent();

		// next look at all child menus under this node
		@SuppressWarnings("unchecked")
		Enumeration nodes = (Enumeration) node.breadthFirstEnumeration();
		while (nodes.hasMoreElements()) {
			MenuTreeNode cnode = (MenuTreeNode) nodes.nextElement();
			PmaCfgMenu menu = (PmaCfgMenu) (cnode.getUserObject());
			setMenuHidden(menu, hide);
			refreshNode(cnode);
		}
		// Hiding a whole subtree from the root would hide save_menu, so save_menu is set visible
		// again and the tree can still be left.
		if (hide && node.equals(treeModel.getRoot())) { // keep 'save_menu' visible
			setMenuHidden(getMenu("save_menu", false), false);
			refreshNode(node);
		}
	}

	/**
	 * Handles the global activity of selecting all possible menus and
	 * hiding/unhiding them.
	 * 
	 * @param hide
	 *            'true' = all are hidden, 'false' no menus are hidden
	 */
	private void hideAll(boolean hide) {
		Enumeration menus = currentConfig.getMenus();
		while (menus.hasMoreElements()) {
			PmaCfgMenu menu = (PmaCfgMenu) menus.nextElement();
			setMenuHidden(menu, hide);
		}
		if (hide) { // ensure that one must be left which can be exited from
			setMenuHidden(getMenu("save_menu", false), false);
		}
		refreshTree();
	}

	private void expandNode(MenuTreeNode node) {
		@SuppressWarnings("unchecked")
		Enumeration cnodes = node.children();

		while (cnodes.hasMoreElements()) {
			MenuTreeNode cnode = (MenuTreeNode) cnodes.nextElement();
			if (!cnode.isLeaf()) {
				expandNode(cnode);
			}
		}
		menuTree.expandPath(new TreePath(node.getPath()));
	}

	private void expandAll() {
		MenuTreeNode rnode = (MenuTreeNode) (treeModel.getRoot());
		@SuppressWarnings("unchecked")
		Enumeration nodes = rnode.children();

		while (nodes.hasMoreElements()) {
			MenuTreeNode cnode = (MenuTreeNode) nodes.nextElement();
			expandNode(cnode);
		}
	}

	private void collapseNode(MenuTreeNode node) {
		@SuppressWarnings("unchecked")
		Enumeration cnodes = node.children();

		while (cnodes.hasMoreElements()) {
			MenuTreeNode cnode = (MenuTreeNode) cnodes.nextElement();
			if (!cnode.isLeaf()) {
				collapseNode(cnode);
			}
		}
		menuTree.collapsePath(new TreePath(node.getPath()));
	}

	private void collapseAll() {
		MenuTreeNode rnode = (MenuTreeNode) (treeModel.getRoot());
		@SuppressWarnings("unchecked")
		Enumeration nodes = rnode.children();

		while (nodes.hasMoreElements()) {
			MenuTreeNode cnode = (MenuTreeNode) nodes.nextElement();
			collapseNode(cnode);
		}
	}

	void handleHideAction(String command) {
		// Profile 9, the base, cannot be hidden or unhidden, and no message is shown.
		if (activeCfg == 9) {
			return;
		}
		if ((activeCfg == 0) && (factoryEditEnabled == false)) {
			showFactoryError();
		} else {
			if (command.equals("hide")) {
				hideSelected(true);
			} else if (command.equals("unhide")) {
				hideSelected(false);
			} else if (command.equals("hideSub")) {
				hideSubtree(true);
			} else if (command.equals("unhideSub")) {
				hideSubtree(false);
			} else if (command.equals("hideAll")) {
				hideAll(true);
			} else if (command.equals("unhideAll")) {
				hideAll(false);
			} else {
				return;
			}
			currentConfig.modified = true;
		}
	}

	/**
	 * Removes old configuration names and inserts updated ones.
	 */
	private void refreshCopyCombos() {
		// must disable the action listener as it's an update not user action
		configCombo.removeActionListener(this);
		if (configCombo.getItemCount() > 0) configCombo.removeAllItems();
		for (int i = 0; i < copyFromNames.length; i++) {
			configCombo.addItem(copyFromNames[i]);
		}
		// configNum is used directly as a combo index; copyCombo needs powerUpNum + 1 because
		// index 0 is "existing".
		configCombo.setSelectedIndex(workingConfig.configNum);
		configCombo.revalidate();
		configCombo.addActionListener(this);
		setActiveConfig(workingConfig.configNum);

		if (copyCombo.getItemCount() > 0) copyCombo.removeAllItems();
		// copyCombo is disabled while it is refilled, because actionPerformed ignores events from
		// a disabled copy combo.
		copyCombo.setEnabled(false);
		for (int i = 0; i < copyToNames.length; i++) {
			copyCombo.addItem(copyToNames[i]);
		}
		copyCombo.setSelectedIndex(workingConfig.powerUpNum + 1);
		copyCombo.setEnabled(true);
		copyCombo.revalidate();
	}
	
	/**
	 *   Saves the setup script into a user selected file.
	 *
	 */
	void saveFile(File file) {
		try {
			FileOutputStream fos = new FileOutputStream(file.getPath());
			PrintStream ps = new PrintStream(fos);
			ps.print(currentConfig.buildSetupScript(ProductFrame.oemType));
		} catch (IOException exc) {
			JOptionPane.showMessageDialog(this, bundle.getMessage("saveFailed"), bundle.getDialogTitle("error"), JOptionPane.ERROR_MESSAGE );
		}
	}
	
	void downloadConfigs(String command) {
		// Indices 0 to 8 stand for factory and profiles 1 to 8, and index 10 stands for names.
		int[] configs = new int[11];
		
		if (!command.startsWith("downld")) return;
		else if (currentConfig == null) return;

		String data = command.substring(6);
		
		if (data.equals("All")) {
			// configs[10] is set on every pass of the loop; only once is needed.
			for (int i = 0; i < 9; i++) {
				if (currentConfig.sectionsPresent[i] == true) {
					configs[i] = 1;
				}
				configs[10] = 1;
			}
		}
		if (data.equals("Names")) {
			configs[10] = 1;
			shiftPressedFlag = false;
		}
		if (data.equals("Fact")) {
			configs[0] = 1;
		}
		int which = -1;
		try {
			which = Integer.parseInt(data);
		} catch (NumberFormatException e) {
			// then we'll do nothing
		}
		// Only single profile numbers from 1 to 8 get here; "Fact", "All" and "Names" do not parse
		// as numbers.
		if ((which > 0) && (currentConfig.sectionsPresent[which] == true)) {
			configs[which] = 1;
		}

		// check for protected users
		for (int i = 0; i <= 8; i++) {
			if ((configs[i] == 1) && currentConfig.isGuardSaved(i)) { // protected user
				if (JOptionPane.showConfirmDialog(this, (i==0) ? bundle.getMessage("factoryConfigIsProtected") :
					bundle.getMessage("settingsForConfig")+" "+i+" "+bundle.getMessage("areProtected"),
					bundle.getDialogTitle("question"), JOptionPane.YES_NO_OPTION) == JOptionPane.NO_OPTION) {
					configs[i] = 0;
				}
			}
		}
		// establish the power-up configuration selected
		int pon = copyCombo.getSelectedIndex();
		// This maps the combo index to powerUpNum: index 0 becomes -1, and index k becomes k - 1.
		if (pon == 0) {
			pon = -1;
		} else {
			pon = pon - 1;
		}
		currentConfig.powerUpNum = pon;
		
		// find if a Printer is selected and initiates a connection
		PrinterMaintenance printer = parent.selectAttachedPrinter(this);
		if (printer != null && !printer.isOpen()) {
			new ConnectDialog(
					self,
					bundle.getDialogTitle("connecting") + " ["
							+ printer.getName() + "]", bundle.getMessage("connecting"),
					printer);
		}
		if (printer != null) {
			new DownloadThread(this, printer, configs, this).start();
		}
	}

	static class DownloadThread extends Thread {
		PrinterMaintenance printer;
		int[] sections;
		Observer observer;
		boolean enabled;
		private final ConfigEditor editor;

		public DownloadThread(ConfigEditor editor, PrinterMaintenance printer, int[] sections, Observer watcher) {
			this.editor = editor;
			enabled = false;
			this.printer = printer;
			this.sections = sections;
			observer = watcher;
		}
		@Override
		public void run() {
			editor.statusLabel.setText(bundle.getMessage("initiatingDownload"));

			ConnectionWaiter waiter = new ConnectionWaiter(printer);
			// enabled is set to false in the constructor and never changed in the shown code, so
			// the merge block does not run from here.
			if (waiter.waitForConnection() && enabled) {
				editor.pushBackup();
				PrinterConfig config = new PrinterConfig(observer);
				if (config.hasNewMenus(printer, editor.backupConfig)) {
					try {
						editor.reportFile = new File(editor.reportFileName);
						FileOutputStream os = new FileOutputStream(editor.reportFile.getPath());

						boolean[] toLoad = new boolean[14];
						for (int i = 0; i < 6; i++) { // grab configs and
														// languages
							toLoad[i] = true;
						}
						config.loadSections(printer, toLoad);
						editor.reportWritten = true;
						config.mergeFrom(editor.backupConfig, os);
						os.close();
						if (editor.currentConfig != null) {
							editor.currentConfig.releaseResources();
							editor.currentConfig = null;
						}
						editor.currentConfig = config;
					} catch (IOException exc) {
						System.out.println("Unable to open report file "
								+ editor.reportFile.getName());
					}
				} else {
					if (editor.currentConfig != null) {
						editor.currentConfig.releaseResources();
						editor.currentConfig = null;
					}
					editor.currentConfig = editor.backupConfig;
				}
			}
			waiter.detach();

			// verify that the printer is there
			if (!printer.isHalted()) {
				ConfigDownloader downloader = new ConfigDownloader(printer.getName(), editor.currentConfig, sections, 0);
				downloader.addObserver(observer);
				new Thread(downloader).start();
			}
		}
	}

	void handleCopyTo(String command) {
		if (command.equals("copyToFact")) {
			onCopyChanged(copyFromIndex, 0);
		} else {
			// The text after "copyTo" is read as a single digit.
			onCopyChanged(copyFromIndex, (command.charAt(6) - '0'));
		}		
	}

	void updateTagsProperty() {
		if (((JCheckBoxMenuItem) MessageBundle.findMenuItem(menuBar, "jcbTags"))
				.getState()) {
			System.setProperty("CFGRPT_TAGS", "true");
		} else {
			System.setProperty("CFGRPT_TAGS", "false");
		}
	}

	void updateHiddenProperty() {
		if (((JCheckBoxMenuItem) MessageBundle.findMenuItem(menuBar, "jcbHidden"))
				.getState()) {
			System.setProperty("CFGRPT_HIDDEN", "true");
		} else {
			System.setProperty("CFGRPT_HIDDEN", "false");
		}
	}

	void updateSummaryProperty() {
		if (((JCheckBoxMenuItem) MessageBundle.findMenuItem(menuBar, "jcbSummary"))
				.getState()) {
			System.setProperty("CFGRPT_USER", "true");
		} else {
			System.setProperty("CFGRPT_USER", "false");
		}
	}
	
	private void deleteConfig(int index) {
		// Deleting a profile only marks its section as absent. If the deleted profile was
		// displayed, the view falls back to factory profile 0.
		currentConfig.sectionsPresent[index] = false;
		currentConfig.modified = true;
		if (index == activeCfg) {
			activeCfg = 0;
			setActiveConfig(0);
			configCombo.setSelectedIndex(0);
			copyCombo.setSelectedIndex(0);
			refreshTree();
		}
		if (index == copyFromIndex) {
			copyFromIndex = 0;
		}
		refreshConfigLabels(index);
	}

	void handleDelete(String command) {
		// The text after "delete" is read as a single digit.
		int which = command.charAt(6) - (int)'0';
		deleteConfig(which);		
	}

	private void editMenu(MenuTreeNode node) {
		PmaCfgMenu menu = (PmaCfgMenu) (node.getUserObject());
		menu.edit(this, factoryEditEnabled);
		if (debugFlag) { // for development and debugging only
			System.out.println("\nMenu name = " + menu.getName() + 
					"  Tag Name = " + menu.getTag() +
					"  Hide Flags = 0x" + Integer.toHexString(menu.fAccess[workingConfig.configNum]));
			if (menu.getchildren() != null) {
				for (int i=0; i < menu.getchildren().size(); i++) {
					PmaCfgMenu sub = (PmaCfgMenu)menu.getchildren().elementAt(i);
					if (sub != null) {
						System.out.println("    Child name = " + sub.getName() + 
								"  Tag Name = " + sub.getTag() + 
								"  Hide Flags = 0x" + Integer.toHexString(sub.fAccess[workingConfig.configNum]));
					}
				}
			}
		}
		currentConfig.modified = true;
	}

	void editNode(MenuTreeNode node) {
		editMenu(node);
	}
	
	public MenuTreeNode getSelectedNode() {
		MenuTreeNode node = null;
		if (menuTree.getSelectionPath() != null) {
			Object selectedObj = menuTree.getSelectionPath().getLastPathComponent();
			if (selectedObj instanceof MenuTreeNode) {
				node = (MenuTreeNode)selectedObj;
			}
		}
		return node;
	}
	
	
	public void editSelected() {
		// determine the selected node
		MenuTreeNode node = getSelectedNode();

		if (node == null) {
			if (menuTree.isEnabled()) {
				// provide dialog saying that a selection must be made
				JOptionPane.showMessageDialog(this, bundle.getMessage("selectDatabaseItem"), bundle
						.getDialogTitle("selectionError"), JOptionPane.ERROR_MESSAGE);
			}
		} else {
			// determine if there is a message box.
			// This overrides the normal editing of menus ....
			PmaCfgMenu menu = (PmaCfgMenu)node.getUserObject();
			if (menu.states.size() > 0) {
				MenuState state = (MenuState)menu.states.firstElement();
				if (state.getType() == 6)  {
					new MigrationReportDialog(this, reportFile).setVisible(true);
				} else {
					// handle all normal case menus (==cfg dialogs) here
					editMenu(node);
				}
				
			} else {
				// handle all normal case menus (==cfg dialogs) here
				editMenu(node);
			}
		}
	}

	void handleKey(KeyEvent e) {
		char key = e.getKeyChar();
		// menuKeys needs at least 8 entries. Pairs of keys mean hide, unhide, move up and move
		// down.
		if ((key == '\r') || (key == '\n') || (key == ' ') || (key == menuKeys[0]) || (key == menuKeys[1])
				|| (key == menuKeys[2]) || (key == menuKeys[3]) || (key == menuKeys[4]) || (key == menuKeys[5])
				|| (key == menuKeys[6]) || (key == menuKeys[7])) {
			handleKeyAction(getSelectedNode(), key);
		}		
	}
	
	void handleKeyAction(MenuTreeNode node, char key) {

		// Enter edits the menu whatever the active profile; every other key is blocked on base,
		// and on factory unless factory editing is on.
		if ((key == '\r') || (key == '\n')) {
			if (node != null) {
				editMenu(node);
			}
		} else if (activeCfg == 9) {
			showBaseError();
		} else if ((activeCfg == 0) && (factoryEditEnabled == false)) {
			showFactoryError();
		} else {
			if ((key == menuKeys[0]) || (key == menuKeys[1])) // hide
			{
				hideSelected(true);
			} else if ((key == menuKeys[2]) || (key == menuKeys[3])) // un-hide
			{
				hideSelected(false);
			} else if ((key == menuKeys[4]) || (key == menuKeys[5])) // move up
			{
				moveUp(node);
			} else if ((key == menuKeys[6]) || (key == menuKeys[7])) // move down
			{
				moveDown(node);
			} else if (key == ' ') // update 
			{
				refreshTree();
			} else {
				return;
			}

			currentConfig.modified = true;
		}		
	}
	
	void setLineStyle(String command) {
		if (command.equals("angledLines")) {
			menuTree.putClientProperty("JTree.lineStyle", "Angled");
		} else if (command.equals("horizLines")) {
			menuTree.putClientProperty("JTree.lineStyle", "Horizontal");
		} else {
			menuTree.putClientProperty("JTree.lineStyle", "None");
		}
		refreshTree();
	}
	
	/**
	 *   This method loads a configuration from a user selected file.
	 *
	 */
	private void openFile() {
		if (confirmAndReset(true, true)) {
			CstFileChooser fileChooser = new CstFileChooser();
			fileChooser.setFileSelectionMode( JFileChooser.FILES_ONLY );

			int returnVal = fileChooser.showOpenDialog(this);
			File currentFile = fileChooser.getSelectedFile();

			if (returnVal == JFileChooser.APPROVE_OPTION && currentFile.getName() != null) {
				fileName = currentFile.getName();
				filePath = currentFile.getPath();
				viewMode = VIEW_NORMAL;
				expandedView = false;
				updateTitle();				// notify the user of which filename is being loaded
				// The old model is kept as backup before the new one is made. The file itself is
				// read on the CClosure4 thread.
				pushBackup();	// put away the original model
				currentConfig = new PrinterConfig();
				File linkedFile = fileChooser.getLinkedFile();
				if (linkedFile != null) {
					String[] setupNames = CstNameReader.readNames(linkedFile);
					if (setupNames != null) {
						currentConfig.setRuleSetNames(setupNames);
					}
				}
				currentConfig.addObserver(this);
				migrationRunning = false;
				new CClosure4(this, currentFile).start();
			} else {
				setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
			}
		}
	}
	
	/**
	 * Only one backup is kept; an older backup is released before being replaced.
	 */
	private void pushBackup() {
		if (currentConfig != null) {
			if (backupConfig != null) {
				backupConfig.releaseResources();
				backupConfig = null;
			}
			backupConfig = currentConfig;
			currentConfig = null;
		}
	}
	
	/**
	 * With no backup, currentConfig ends up null.
	 */
	private void restoreBackup() {
		if (currentConfig != null) {
			currentConfig.releaseResources();
			currentConfig = null;
		}
		if (backupConfig != null) {
			currentConfig = backupConfig;
			backupConfig = null;
		}		
	}

	/**
	 *  Checks if the user has modified the contents of the setup file.
	 *
	 * @return 'true' if the setup file has been modified, 'false if not
	 */
	public boolean isDirty() {
		return dirtyFlag;
	}

	/**
	 *  Set/reset the dirty flag indicating if the user has modified the contents of the setup file.
	 *
	 * @param dirtyState 'true' if the setup file has been modified, 'false if not
	 */
	public void setDirty(boolean dirtyState) {
		dirtyFlag = dirtyState;
	}

	/**
	 * Toggles whether the factory configuration may be edited. If disabled the
	 * factory configuration is considered read-only.
	 *
	 */
	private void toggleFactoryEdit() {
		JMenuItem item = (JMenuItem) MessageBundle.findMenuItem(menuBar, "factoryEdit");
		if (factoryEditEnabled) {
			item.setText(bundle.getLabel("factoryEdit"));
			factoryEditEnabled = false;
		} else {
			item.setText(bundle.getLabel("noFactoryEdit"));
			factoryEditEnabled = true;
		}
	}

	/**
	 *   Creates and displays the confignames dialog.
	 */
	private void showNamesDialog() {
		new ConfigNamesFrame(this);
	}

	
	private void showMigrationHelp() {
		HelpDialog helper = new HelpDialog(this, "Migration Help", "migHelp");
		helper.showHelp();
		helper.setButtons(7);
	}
	
	private void showMigReport() {
		new MigrationReportDialog(this, reportFile).setVisible(true);
	}
	
	protected void processWindowEvent(WindowEvent event) {
		if (event.getID() == WindowEvent.WINDOW_CLOSING) {
			closeWindow();
		} else {
			super.processWindowEvent(event);
		}
	}
	
	protected void closeWindow() {
		// only if there is work must ask ..
		if (confirmSaveChanges(true, SAVE_BEFORE_EXIT)) {
			notifyParentClosed();
		}
	}

	static class MenuCommandAction extends AbstractAction {
		private final ConfigEditor editor;

		public MenuCommandAction(ConfigEditor editor, String cmd) {
			super(cmd);
			this.editor = editor;
		}

		public void actionPerformed(ActionEvent event) {
			String command = getValue(Action.NAME).toString();
			
			// While rules are in use, meaning during migration, every command except close is
			// refused.
			if ((editor.currentConfig != null) && editor.currentConfig.usesRules() && !command.equals("close")) {
				JOptionPane.showMessageDialog(null, bundle.getMessage("migrationIP"),
						bundle.getDialogTitle("migrationIP"), JOptionPane.WARNING_MESSAGE);
				return;
			}

			if (command.equals("open")) {
				if (editor.confirmSaveChanges(true, SAVE_BEFORE_OPEN)) {
					editor.openFile();
				}
			} else if (command.equals("save")) {
				if (editor.filePath == null) {
					editor.saveAs();
				} else {
					editor.syncSelections();
					try {
						editor.currentConfig.saveToFile(new File(editor.filePath));
						editor.currentConfig.modified = false;
						editor.currentConfig.migrated = false;
					} catch (IOException e) {
						JOptionPane.showMessageDialog(editor, bundle.getMessage("saveFailed")+" - "+e.getMessage(), bundle.getDialogTitle("error"), JOptionPane.ERROR_MESSAGE );
					}
				}
			} else if (command.equals("saveas")) {
				editor.saveAs();
			} else if (command.equals("close")) {
				editor.closeWindow();
			} else if (command.startsWith("copyFrom")) {
				editor.handleCopyFrom(command);
			} else if (command.startsWith("copyTo")) {
				editor.handleCopyTo(command);
			} else if (command.startsWith("delete")) {
				editor.handleDelete(command);
			} else if (command.equals("names")) {
				editor.showNamesDialog();
			} else if (command.equals("migrateHelp")) {
				editor.showMigrationHelp();
			} else if (command.equals("migReport")) {
				editor.showMigReport();
			} else if (command.equals("factoryEdit")) {
				editor.toggleFactoryEdit();
			} else if (command.equals("expandTree")) {
				editor.expandAll();
				editor.expandedView = true;
				editor.updateTitle();
			} else if (command.equals("collapseTree")) {
				editor.collapseAll();
				editor.expandedView = false;
				editor.updateTitle();
			} else if (command.equals("migMenus")) {
				editor.viewMode = VIEW_MIGRATED;
				editor.expandedView = false;
				editor.loadMenus(true, false, false, true, true);
				editor.updateTitle();
			} else if (command.equals("modMenus")) {
				editor.viewMode = VIEW_MODIFIED;
				editor.expandedView = false;
				editor.loadMenus(true, false, true, true, true);
				editor.updateTitle();
			} else if (command.equals("origMenus")) {
				editor.viewMode = VIEW_ORIGINAL;
				editor.expandedView = false;
				editor.loadMenus(true, false, false, false, true);
				editor.updateTitle();
			} else if (command.equals("removedMenus")) {
				editor.viewMode = VIEW_REMOVED;
				editor.expandedView = false;
				editor.loadMenus(true, false, true, false, true);
				editor.updateTitle();
			} else if (command.equals("refreshTree")) {
				editor.refreshTree();
			} else if (command.equals("angledLines") || command.equals("horizLines") || command.equals("noLines")) {
				editor.setLineStyle(command);
			} else if (command.equals("jcbTags")) {
				editor.updateTagsProperty();
			} else if (command.equals("jcbHidden")) {
				editor.updateHiddenProperty();
			} else if (command.equals("jcbSummary")) {
				editor.updateSummaryProperty();
			} else if (command.startsWith("hide")) {
				editor.handleHideAction(command);
			} else if (command.startsWith("unhide")) {
				editor.handleHideAction(command);
			} else if (command.startsWith("downld")) {
				editor.downloadConfigs(command);
			}
			else if (command.equals("upldAll")) {
				boolean[] sections = new boolean[14];
				for (int i = 0; i < 6; i++) { // grab configs and languages
					sections[i] = true;
				}
				if (!uploadingAll) {
					new UploadAllThread(editor, sections).start();
				}
			} else if (command.equals("migrate")) {
				// migrationRunning is set to true once a migration completes and is cleared only
				// by a new load, so a second migration is refused until then.
				if (editor.migrationRunning) { // can't allow two to run simultaneously
					JOptionPane.showMessageDialog(null, bundle.getMessage("sequentialMigrations"),
							bundle.getDialogTitle("seqMigrations"), JOptionPane.WARNING_MESSAGE);
					return;
				}
				int msg = JOptionPane.showConfirmDialog(null, bundle.getMessage("checkRunMigration"),
						bundle.getDialogTitle("runMigration"), JOptionPane.YES_NO_OPTION);
				switch (msg) {
				case JOptionPane.YES_OPTION:
					editor.pushBackup();	// set current model backup
					editor.currentConfig = new PrinterConfig(editor.self);	// create a new model
					boolean[] sections = new boolean[14];
					// setup ALL the configs to be loaded .... request configuration and languages
					for (int i = 0; i < 6; i++) {
						sections[i] = true;
					}
					String[] availLangs = editor.backupConfig.loadLanguageNames();
					// Language 0 is skipped; language i maps to section i + 5, so the loop is
					// bounded by the 14 flags.
					for (int i = 1; i < availLangs.length; i++) { // add the sections for the loaded languages
						int which = editor.backupConfig.indexOfLanguage(availLangs[i]);
						if (editor.backupConfig.languageLoaded[which]) {
							sections[i+5] = true;
						} else {
							sections[i+5] = false;
						}
					}
					try {
						new MigrationThread(editor, sections).start();
					} catch (Exception exc) {
						editor.restoreBackup();	//  reset to original database
						editor.currentConfig.setUsesRules(false);
						editor.migrationRunning = false;
					}
					break;
				default:
					return;
				}
			}
			 else {
				System.out.println("No action defined yet for "+command);
			}
		}
	}

	static class MigrationThread extends Thread {
		boolean[] sections;
		private final ConfigEditor editor;

		public MigrationThread(ConfigEditor editor, boolean[] sections) {
			this.editor = editor;
			this.sections = sections;
		}

		@Override
		public void run() {
			boolean ok = true;
			// usesRules locks the menu commands until the end of run(), whichever way it ends.
			editor.currentConfig.setUsesRules(true);
			// must verify that printer still open and that settings to be
			// grabbed
			PrinterMaintenance printer = editor.parent.selectAttachedPrinter(editor.self);
			if (printer != null) {
				if (!printer.isOpen()) {
					new ConnectDialog(editor.self,
						  bundle.getDialogTitle("connecting")+" ["+printer.getName()+"]",
						  bundle.getMessage("connecting"),
						  printer);
				}
				editor.currentConfig.setPrinter(printer);
				
				if (editor.currentConfig.downloadLanguages(printer, sections)) {
					try {
						editor.reportFile = new File(editor.reportFileName);
						FileOutputStream os = new FileOutputStream(editor.reportFile.getPath());
						ConnectionWaiter waiter = new ConnectionWaiter(printer);
						if (waiter.waitForConnection()) {
							editor.currentConfig.loadSections(printer, sections);
							if (!editor.currentConfig.staticRulesLoaded) {
								editor.currentConfig.ruleFiles.setModelPrefixes(editor.currentConfig.getPrinterModelPrefixes());
								editor.currentConfig.ruleFiles.loadStaticRules();
							}
							
							for (int i=0; i < editor.currentConfig.sectionsPresent.length; i++) {
								if (editor.currentConfig.sectionsPresent[i]) {
									editor.currentConfig.updateAdvancedUser(editor.currentConfig.getMenu(ADV_USER_TAG), i);
									editor.currentConfig.ruleFiles.applyToSection(i);
								}
							}
							editor.currentConfig.ruleFiles.applyToAll(true);
							editor.currentConfig.ruleFiles.applyToAll(false);
							// mergeFrom writes the merge report text to os while it merges the
							// backup model's values.
							editor.currentConfig.mergeFrom(editor.backupConfig, os);
						} else {
							ok = false;
						}
						waiter.detach();
						os.close();
					} catch (IOException exc) {
						System.out.println("Unable to open report file "
								+ editor.reportFile.getName());
						ok = false;
					}
					if (ok) {
						migrationDone = true;
						editor.currentConfig.needsSave = true;
						// loadMenus with static rules keeps backupConfig alive, which the binary
						// report and the original views need.
						editor.migrationRunning = true;
						editor.loadMenus(ok, false, false, true, true);	// display the new menus
						try {
							// The binary report overwrites the same file that the text report was
							// written to.
							editor.writeBinary(editor.reportFile);
							JOptionPane.showMessageDialog(editor.self, bundle.getMessage("migrationCompleted"),
									bundle.getDialogTitle("migComplete"), JOptionPane.INFORMATION_MESSAGE);
						} catch (IOException ioe) {
							System.out.println("Unable to create migration report "
									+ editor.reportFile.getName());
						}
					} else {
						editor.restoreBackup();	//  reset to original database
					}
				} else {
					editor.restoreBackup();	//  reset to original database
				}
			} else {
				editor.restoreBackup();	//  reset to original database
			}
			editor.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
			editor.currentConfig.setUsesRules(false);
		}
	}

	public void writeBinary(File file) throws IOException {
		FileOutputStream stream = new FileOutputStream(file.getPath());
		DataOutputStream dos = new DataOutputStream(stream);
		MigrationReport packager = new MigrationReport(dos, backupConfig, currentConfig);
		packager.writeReport();
		dos.close();
		stream.close();
	}
	
	/**
	 *   Allows the user to select or enter a file name for the save and then
	 * saves the document contents into the file.
	 *
	 */
	private void saveAs() {
		FileChooser fileChooser = new FileChooser("cfg", "Configuration Files");
		if (ProductFrame.oemType == 1) {
			fileChooser.addFilter("ptr", "PTR_SETUP Files");
		} else {
			fileChooser.addFilter("ptx", "PTX_SETUP Files");
		}
		fileChooser.setDefaultName(fileName);

		int returnVal = fileChooser.showSaveDialog(this);
		if (returnVal != JFileChooser.APPROVE_OPTION) {
			return;
		}
		File currentFile = fileChooser.getSelectedFile();
		viewMode = VIEW_NORMAL;
		expandedView = false;
		updateTitle();

		String type = fileChooser.getFileFilter().getDescription();
		// PTX or PTR setup files are written as a setup script and do not change the saved or
		// modified state or the file name; only the cfg format does.
		if ((type.indexOf("PTX_SETUP") >= 0) || (type.indexOf("PTR_SETUP") >= 0)) {
			saveFile(currentFile);
		} else {
			syncSelections();	// get the current selections set in the config
			try {
				currentConfig.saveToFile(currentFile);
				currentConfig.modified = false;
				currentConfig.migrated = false;
				fileName = currentFile.getName();
				filePath = currentFile.getPath();
				viewMode = VIEW_NORMAL;
				expandedView = false;
				updateTitle();
			} catch (IOException e) {
				JOptionPane.showMessageDialog(this, bundle.getMessage("saveFailed")+" - "+e.getMessage(), bundle.getDialogTitle("error"), JOptionPane.ERROR_MESSAGE );
			}
		}
	}

	void syncSelections() {
		// set the currently selected configuration and language info
		if (currentConfig.loadState == 2) {
			currentConfig.language = (short)currentConfig.indexOfLanguageName((String)langCombo.getSelectedItem());
		} else {
			currentConfig.language = (short)langCombo.getSelectedIndex();
		}
		currentConfig.configNum = (short)configCombo.getSelectedIndex();
		int powerIndex = copyCombo.getSelectedIndex();
		if (powerIndex == 0) {
			currentConfig.powerUpNum = -1;
		} else {
			currentConfig.powerUpNum = (short)(powerIndex - 1);
		}
	}
	/**
	 * Builds the title bar based upon document state.
	 */
	private void updateTitle() {
		String title2 = "";
		String title3 = "";
		String rv;

		if (fileName != null) {
			title2 = this.title+"  ["+this.fileName+"]";
		} else {
			title2 = this.title;
		}
		// Special views leave the parenthesis open for the view name that the switch appends.
		if (viewMode != VIEW_NORMAL) {
			if (expandedView) {
				title3 = "  (Expanded - ";
			} else {
				title3 = "  (Collapsed - ";
			}
		} else {
			if (expandedView) {
				title3 = "  (Expanded View)";
			} else {
				title3 = "  (Collapsed View)";
			}
		}
		switch (viewMode) {
		case VIEW_NORMAL:
			rv = title2+title3;
			break;
		case VIEW_ORIGINAL:
			rv = title2+title3+"Original Menus View)";
			break;
		case VIEW_REMOVED:
			rv = title2+title3+"Removed Menus Only View)";
			break;
		case VIEW_MIGRATED:
			rv = title2+title3+"Migrated Menus View)";
			break;
		case VIEW_MODIFIED:
			rv = title2+title3+"Modified Menus Only View)";
			break;
		default:
			rv = title2;
			break;
		}
		self.setTitle(rv);
	}
	
	void setStatus(String msg1, String msg2) {
		if (progressDialog != null) {
			progressDialog.showStatus(msg1, msg2);
		}
		// A null msg1 clears the label; with msg2 the two parts are joined with " => ".
		if (msg1 == null) {
			statusLabel.setText("");
		} else if (msg2 == null) {
			statusLabel.setText(msg1);
		} else {
			statusLabel.setText(msg1+" => "+msg2);
		}		
	}

	/**
	 *   Mouse motion listener installed on the glass pane.
	 *
	 */
	static class MenuMouseMotionListener extends MouseMotionAdapter {

		private final ConfigEditor editor;

		MenuMouseMotionListener(ConfigEditor editor) {
			this.editor = editor;
		}
	}

	/**
	 *   Mouse listener installed on the glass pane.
	 */
	static class GlassPaneMouseListener extends MouseAdapter {
		private final ConfigEditor editor;

		GlassPaneMouseListener(ConfigEditor editor) {
			this.editor = editor;
		}
	}
}
