/*
 * Swing frame for viewing and editing printer configuration sets loaded from a file or read from a
 * connected printer, and for sending them back. Menu and tool-bar commands arrive as named
 * MenuAction objects and are dispatched to frame methods, while the language, displayed-config and
 * power-up combo boxes go through the frame's own actionPerformed. Every load runs through
 * prepareLoad and backupCurrent and is then settled by applyLoadedConfig or restoreBackup. As a
 * result currentConfig holds the new model, backupConfig the previous one until the load is
 * accepted, and workingConfig whichever of the two the view mode shows. Long printer operations
 * run on the nested thread classes, which report progress back through update as an Observer of
 * models and tasks.
 */
package com.dalvivik.pma.cfg;

import com.dalvivik.pma.layout.GridBagConstraintsCreator;
import com.dalvivik.pma.gui.FrameSetup;
import com.dalvivik.pma.gui.HelpDialog;
import com.dalvivik.pma.paa.CorrectionFileReader;
import com.dalvivik.pma.paa.PaaReadTask;
import com.dalvivik.pma.printer.Printer;
import com.dalvivik.pma.printer.PrinterSession;
import com.dalvivik.pma.printer.PrinterUser;
import com.dalvivik.pma.products.ConnectDialog;
import com.dalvivik.pma.products.Product;
import com.dalvivik.pma.util.FilteredFileChooser;
import com.dalvivik.pma.util.ResourceManager;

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
import javax.swing.SwingConstants;
import javax.swing.ToolTipManager;
import javax.swing.border.BevelBorder;
import javax.swing.event.MenuKeyEvent;
import javax.swing.event.MenuKeyListener;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * Implements ActionListener for its three combo boxes and Observer for the ConfigModel,
 * DownloadTask and PaaReadTask events routed through update. It is also a PrinterUser, so it can
 * be passed to the parent when asking for a printer.
 */
public class ConfigEditFrame
extends JFrame
implements ConfigConstants, ActionListener, PrinterUser, Observer {

	/**
	 * Shared resource manager for every string, caption, action and menu item that the frame and
	 * its nested classes look up; buildUi registers the MenuAction objects in it before the menu
	 * bar and tool bar are created.
	 */
	public static ResourceManager messages = new ResourceManager('e',"com.dalvivik.pma.resources.ConfigEdit");

	/****************************************************************************
	 * Data Elements
	 ****************************************************************************
	 */

	private String                title = null;					// frame title
	private String                fileName = null;				// "short" name of current file
	private String                filePath = null;				// absolute path of current file
	/**
	 * The report name is relative, so the migration report file is created in the process's
	 * current working directory; both DownloadThread and MigrateThread open it through reportFile.
	 */
	private String					  reportFileName = "cfgConvRpt.txt";
	private File					  reportFile;
	/**
	 * Static, so shared by every frame. checkingLanguage keeps a second LanguageCheckThread from
	 * starting while one runs. uploading, which UploadThread sets, makes the upldAll command do
	 * nothing while an upload is in progress.
	 */
	static boolean						  checkingLanguage = false;
	static boolean						  uploading = false;
	/**
	 * Set to true by MigrateThread after a successful migration and never cleared in this class.
	 */
	public static boolean			  migrationComplete = false;

	/**
	 * Read and written only through getProcessing and setProcessing; no method of this frame
	 * changes it.
	 */
	private boolean                     processing = false;

	/**
	 * While false, copying into, hiding within or stepping values of config 0 (factory) is refused
	 * with showFactoryEditError; toggleFactoryEdit flips it.
	 */
	protected boolean				  factoryEditMode = false;

	/**
	 * Index of the displayed config: 0 is factory, 1 to 8 are the numbered configs and 9 is base,
	 * matching the positions in configNames and in the config combo.
	 */
	public int                activeConfig = 0;				// active config num
	private JScrollPane             scrollPane         = null;
	private MenuTree			  menuTree           = new MenuTree(this);
	private DefaultTreeModel        treeModel          = null;
	/**
	 * Ownership: backupCurrent moves currentConfig into backupConfig, restoreBackup moves it back
	 * and releases the newer one, and applyLoadedConfig releases the backup once a load is
	 * accepted without reuse. workingConfig is only an alias and is never released itself.
	 * rebuildTree points it at backupConfig for the original and removed views and at
	 * currentConfig otherwise, and the tree, combos and copy menus all read from it.
	 */
	protected ConfigModel           currentConfig      = null;       // config loaded from printer or file
	private ConfigModel             backupConfig       = null;       // config before convert etc.
	private ConfigModel                 workingConfig	= null;       // may be current or a backup
	private JComboBox             languageCombo      = new JComboBox();
	private JComboBox             configCombo        = new JComboBox();
	/**
	 * copyFromIndex is the source config for the Copy To commands, and copyToIndex is the last
	 * copy target; prepareLoad resets them to factory and -1 on every load.
	 */
	int copyFromIndex = 0;
	int copyToIndex = -1;
	private JComboBox             defaultCombo       = new JComboBox();
	private JMenuBar              menuBar;
	private JToolBar              toolBar;
	private JLabel			        statusLabel = new JLabel(" ");
	/**
	 * Eight characters from the printer info. handleKeyOnNode pairs them: slots 0/1 hide, 2/3
	 * unhide, 4/5 step to the previous value and 6/7 step to the next value.
	 */
	private char[] menuKeys;  // top 8 menu hotkeys
	/**
	 * configNames is indexed by config number (0 factory, 1–8, 9 base) and fills the config combo.
	 * copySourceNames has an extra first entry, so config k sits at position k + 1, and it fills
	 * the power-up combo. updateCopyMenus rewrites entries 1–8 of both arrays, wrapping unused
	 * configs in brackets.
	 */
	private String[] configNames;
	private String[] copySourceNames;
	public Product parent = null;
	private JLabel noConfigLabel;
	String menuHeader = "*     Menu Path/Name                                                            *";

	/*****************************************************************************
	 *  State Data for Menu Operations
	 ****************************************************************************
	 */
	private int                         lastDefaultIndex = 0;
	private boolean							 pendingRefresh = false;
	/**
	 * Refers to this same frame but is assigned only at the end of the constructor, after buildUi,
	 * so anything reached during buildUi sees null. updateTitle and the worker threads use it as
	 * the window and dialog parent.
	 */
	private ConfigEditFrame			 frame;

	private boolean						 reportWritten = true;
	/**
	 * Set by MigrateThread after a successful migration. The migrate command refuses to run again
	 * until openConfig or UploadThread loads a new config and clears it.
	 */
	private boolean migrated = false;

	/**
	 * With the default true, addTreeNodes adds menus whatever their hide bits. When false, a child
	 * whose access flags for its active config have any of the bits in mask 0x90 set is left out
	 * of the tree.
	 */
	private boolean						 showHidden = true;
	/**
	 * Cleared when Shift is pressed in the download submenu, or when the names download runs.
	 * DownloadThread copies it into ready in its constructor and skips reading and migrating the
	 * printer's config when it is false. downloadConfigs sets it back to true after starting the
	 * thread.
	 */
	private boolean						 shiftNotHeld = true;
	/**
	 * Affects only the title text built by updateTitle. The expandTree and collapseTree commands
	 * set it, and loads, saves and view switches reset it to false.
	 */
	private boolean					expandedView = true;

	/****************************************************************************
	 * Constants local to ConfigEditFrame
	 ****************************************************************************
	 */

	static final int VIEW_NORMAL = 0;
	/**
	 * Selects which subset of menus the tree shows. VIEW_ORIGINAL and VIEW_REMOVED make
	 * rebuildTree read the backup model and the others the current one; updateTitle names the mode
	 * in the window title.
	 */
	static final int VIEW_MIGRATED = 1;
	static final int VIEW_MODIFIED = 2;
	static final int VIEW_REMOVED = 3;
	static final int VIEW_ORIGINAL = 4;


	private int						 viewMode = VIEW_NORMAL;

	/**
	 * Extra tree entry built by addTreeNodes for the migration report. It is disposed and
	 * recreated on each rebuild that adds a report node, and disposed again in dispose.
	 */
	private PmaCfgMenu			migrationReportMenu;

	//
	// Modes passed to confirmSave; they select the save prompt shown.
	final private static int MODE_NONE = 0;
	/**
	 * MODE_FILE and MODE_DEVICE pick the before-open and before-upload prompts; MODE_NONE falls
	 * through to the before-exit prompt.
	 */
	final private static int MODE_FILE = 1;
	final private static int MODE_DEVICE = 2;

	/**
	 * Created by UploadThread for the duration of an upload; while it is non-null, showStatus
	 * copies every status message into it as well.
	 */
	private ProgressDialog  progressDialog = null;

	/**
	 * PAA value that readNames takes from the printer; after uploading, UploadThread writes it
	 * into the paaSMTActive menu of each config slot.
	 */
	private int						paaSetting;

	/*****************************************************************************
	 *  Constants	local		to		ConfigEditFrame
	 ****************************************************************************
	 */
	private final static String ADV_USER_TAG ="adv_user";

	/**
	 * Turns on console dumps of menu names, tags and hide flags in editMenu; no method here sets
	 * it.
	 */
	private boolean						debugMenus = false;


	/**
	 * These two handler classes add no behaviour of their own. buildUi registers them on the glass
	 * pane so that, while that pane is visible, it has mouse listeners and mouse input stops there
	 * instead of reaching the tree and menus.
	 */
	static class MenuMouseMotionHandler extends MouseMotionAdapter {
		private final ConfigEditFrame owner;
		MenuMouseMotionHandler(ConfigEditFrame frame) {
			owner = frame;
		}
	}

	static class MenuMouseHandler extends MouseAdapter {
		private final ConfigEditFrame owner;
		MenuMouseHandler(ConfigEditFrame frame) {
			owner = frame;
		}
	}

	/**
	 * One action per command name, created in buildUi. actionPerformed dispatches every menu and
	 * tool-bar command by its name, mostly to methods of the owning frame.
	 */
	static class MenuAction
	extends AbstractAction {
		private final ConfigEditFrame owner;
		/*--------------------------------------------------------------------------
    		  Constructors
    		  --------------------------------------------------------------------------
    		 */

		public MenuAction(ConfigEditFrame frame, String name) {

			super(name);
			owner = frame;
		} // MenuAction

		/*--------------------------------------------------------------------------
    		  Methods
    		  --------------------------------------------------------------------------
    		 */

		/***************************************************************************
		 * Handle menu item selections  --- all menu events go here
		 ***************************************************************************
		 */
		public void actionPerformed(ActionEvent e) {

			// Commands are matched by exact name or by prefix. Prefixed groups such as copyFrom3
			// or downld5 carry the config number inside the name, and the handlers parse it from
			// there.
			String name = getValue(Action.NAME).toString();
			String compareLanguage;
			int i, j;

			// While a migration is running, every command except close is refused with a warning;
			// MigrateThread sets the migrating flag at its start and clears it when it ends.
			if (owner.currentConfig != null && owner.currentConfig.isMigrating() && !name.equals("close")) {
				JOptionPane.showMessageDialog(null, messages.getMessage("migrationIP"), messages.getCaption("migrationIP"), JOptionPane.WARNING_MESSAGE);
				return;
			}

			// --- file entry actions ---

			if (name.equals("open")) {
				// Open asks about unsaved changes first. A cancelled prompt, or a save that leaves
				// the model modified, stops the open.
				if (owner.confirmSave(true, MODE_FILE))
					owner.openConfig();

			} else if (name.equals("save")) {
				// Without a remembered path the user picks a file. Otherwise the combo selections
				// are copied into the model and it is saved in place; the modified and converted
				// flags are cleared only if save returns normally.
				if (owner.filePath == null)
					owner.saveAs();
				else {
					owner.syncConfigSelections();
					try {
						owner.currentConfig.save(new File(owner.filePath));
						owner.currentConfig.modified = false;
						owner.currentConfig.converted = false;
					} catch (IOException ex) {
						// a failed save leaves the config marked as modified
						JOptionPane.showMessageDialog(owner, messages.getMessage("saveFailed") + " - " + ex.getMessage(),
								messages.getCaption("error"), JOptionPane.ERROR_MESSAGE);
					}
				}
			} else if (name.equals("saveas")) {
				owner.saveAs();
			} else if (name.equals("close")) {
				owner.closeWindow();



				// --- edit menu entry actions ---
			} else if (name.startsWith("copyFrom")) {

				owner.handleCopyFrom(name);

			} else if (name.startsWith("copyTo")) {

				owner.handleCopyTo(name);

			} else if (name.startsWith("delete")) {
				owner.handleDelete(name);

				// --- view menu entry actions ---

			} else if (name.equals("names")) {
				owner.showNames();

			} else if (name.equals("migrateHelp")) {
				owner.showMigrationHelp();

			} else if (name.equals("migReport")) {
				owner.showMigrationReport();

			} else if (name.equals("factoryEdit")) {
				owner.toggleFactoryEdit();

			} else if (name.equals("expandTree")) {
				owner.expandAll();
				owner.expandedView = true;
				owner.updateTitle();

			} else if (name.equals("collapseTree")) {
				owner.collapseAll();
				owner.expandedView =false;
				owner.updateTitle();

			} else if (name.equals("migMenus")) {
				// The four view commands rebuild the tree from the already loaded models with
				// reuse true, which keeps the backup alive for the original and removed views. The
				// show and dialog flags are false/true for migrated, true/true for modified,
				// false/false for original and true/false for removed; show drops menus whose
				// status is 0 and dialog adds the report node.
				owner.viewMode = VIEW_MIGRATED;
				owner.expandedView = false;
				owner.applyLoadedConfig(true, false, false, true, true);
				owner.updateTitle();

			} else if (name.equals("modMenus")) {
				owner.viewMode = VIEW_MODIFIED;
				owner.expandedView = false;
				owner.applyLoadedConfig(true, false,  true, true, true);
				owner.updateTitle();

			} else if (name.equals("origMenus")) {
				owner.viewMode = VIEW_ORIGINAL;
				owner.expandedView = false;
				owner.applyLoadedConfig(true, false,  false, false, true);
				owner.updateTitle();

			} else if (name.equals("removedMenus")) {
				owner.viewMode = VIEW_REMOVED;
				owner.expandedView = false;
				owner.applyLoadedConfig(true, false, true, false, true);
				owner.updateTitle();

			} else if (name.equals("refreshTree")) {
				owner.refreshTree();

			} else if (name.equals("angledLines") || name.equals("horizLines") || name.equals("noLines")) {
				owner.setLineStyle(name);
				
			} else if (name.equals("jcbTags")) {
				// The three check-box items only copy their check state into the CFGRPT_TAGS,
				// CFGRPT_HIDDEN and CFGRPT_USER system properties.
				owner.updateTagsProperty();

			} else if (name.equals("jcbHidden")) {
				owner.updateHiddenProperty();

			} else if (name.equals("jcbSummary")) {
				owner.updateSummaryProperty();

			} else if (name.startsWith("hide")) {
				owner.handleHideCommand(name);
			} else if (name.startsWith("unhide")) {
				owner.handleHideCommand(name);
			} else if (name.startsWith("downld")) {
				owner.downloadConfigs(name);
			} else if (name.equals("upldAll")) {
				// Slots 0 through 5 of the fourteen-slot selection are set and slots 6 through 13
				// stay false. While the static uploading flag is set by a running UploadThread,
				// the command is ignored.
				boolean[] selection = new boolean[14];
				for (j = 0; j < 6; j++) {
					selection[j] = true;
				}
				if (!uploading) {
					new UploadThread(owner, selection).start();
				}
			} else if (name.equals("migrate")) {
				// Only one migration is allowed per loaded config: migrated stays true after a
				// successful run until a new config is opened or uploaded.
				if (owner.migrated) {
					JOptionPane.showMessageDialog(null, messages.getMessage("sequentialMigrations"), messages.getCaption("seqMigrations"), JOptionPane.WARNING_MESSAGE);
					return;
				}
				switch (JOptionPane.showConfirmDialog(null, messages.getMessage("checkRunMigration"), messages.getCaption("runMigration"), JOptionPane.YES_NO_OPTION)) {
				case JOptionPane.YES_OPTION :
					// The loaded model becomes the backup, which the migration report is written
					// against, and a fresh model receives the migrated data; each failure path in
					// MigrateThread calls restoreBackup to bring the old model back.
					owner.backupCurrent();
					owner.currentConfig = new ConfigModel(owner.frame);
					boolean[] selection = new boolean[14];
					for (i = 0; i < 6; i++) {
						selection[i] = true;
					}
					String[] names;
					names = owner.backupConfig.getLanguages();

					// Slot 5 + i stands for the language at index i. Slots 0–5 are already set, so
					// language 0 is always included, and each further language is included only if
					// it was loaded in the backup. For example, with three languages where only
					// index 2 is loaded, slots 0–5 and 7 are set and slot 6 stays false.
					for (i = 1; i < names.length; i++) {

						// decide which languages to upload/migrate

						compareLanguage = names[i];  
						j = owner.backupConfig.indexOfLanguage(compareLanguage);
						if (owner.backupConfig.languageLoaded[j])
							selection[i + 5] = true;
						else
							selection[i + 5] = false;
					}
					try {
						new MigrateThread(owner, selection).start();
					} catch (Exception e1) {
						owner.restoreBackup();
						owner.currentConfig.setMigrating(false);
						owner.migrated = false;
					}
				// A YES answer falls through to this return after starting the thread, and any
				// other answer returns here directly.
				default:
					return;
				}

			} else {

				System.out.println("No action defined yet for " + name);
			}
		}
	}


	/*****************************************************************************
	 *  Constructors -- Main class
	 ****************************************************************************
	 */

	/*****************************************************************************
	/** 
	 *		Constructor	for	ConfigEditFrame
	 */

	public ConfigEditFrame(	Product parent) {
		// Strings come from the resource bundle. Config numbers 1–8 start as padded literal
		// labels, which updateCopyMenus later replaces with the model's config names.
		title = messages.getTitle("Title");
		setTitle(title);
		this.parent = parent;

		configNames = new String[] {
				messages.getString("factory"), " 1 ", " 2 ", " 3 ", " 4 ", " 5 ", " 6 ", " 7 ", " 8 ", messages.getString("base") };

		copySourceNames = new String[] {
				messages.getString("existing"), messages.getString("factory"), " 1 ", " 2 ", " 3 ", " 4 ", " 5 ", " 6 ", " 7 ", " 8 " };

		// The eight navigation hotkeys come from the static printer info; handleKey and
		// handleKeyOnNode compare typed characters against them.
		menuKeys = Product.getPrinterInfo().menuKeys;


		// buildUi runs before frame is assigned, so frame is still null while it runs.
		buildUi();
		frame = this;

	} // ConfigEditFrame

	/*****************************************************************************
	 *  prepareLoad
	 ****************************************************************************
	 */

	private boolean prepareLoad(boolean open, boolean ask) {
		// First step of every load. It lets the current model prepare, asks about unsaved changes
		// (the file prompt for open, the device prompt for upload), and on agreement resets the
		// displayed and copy indexes and shows the wait cursor. It returns false only when
		// confirmSave refuses, and the caller then leaves the models as they were.
		boolean ok = true;
		int mode;
		if (currentConfig != null)
			currentConfig.prepareForLoad();

		if (open)
			mode = MODE_FILE;
		else 
			mode = MODE_DEVICE;

		// if whole current config ok, don't need to ask
		// to save it.
		if (!confirmSave(ask, mode)) {
			return(false);
		}
		// reset this on any load from any source
		activeConfig = 0;
		copyFromIndex = 0;
		copyToIndex = -1;
		setCursor(new Cursor(Cursor.WAIT_CURSOR));
		return(ok);
	}

	/*****************************************************************************
	 * applyLoadedConfig
	 ****************************************************************************
	 */

	final void applyLoadedConfig(boolean ok, boolean adv, boolean show, boolean dialog, boolean reuse){
		// Last step of a load or a view switch. On success it enables the editable menus and
		// optionally applies the advanced-user menu to every in-use config. It then rebuilds and
		// shows the tree, refreshes the copy menus, combos and languages, and releases the backup
		// unless reuse keeps it for the comparison views. On failure the previous model is
		// restored, and the cursor is reset either way.
		int i;
		if (ok) {
			// rebuildTree may switch workingConfig to the backup afterwards, so the menus enabled
			// next are the ones in the current model.
			workingConfig = currentConfig;
			enableAllMenus();
			if (adv) {
				for (i = 0; i < currentConfig.configInUse.length; i++ ) {
					if (currentConfig.configInUse[i]) {
						currentConfig.updateMenu(currentConfig.findMenu(ADV_USER_TAG),i);
						currentConfig.translator.markConfig(i);
					}
				}
				// Each in-use config is marked above, and then the translator is rebuilt once with
				// true and once with false.
				currentConfig.translator.rebuild(true);
				currentConfig.translator.rebuild(false);
			}

			rebuildTree(show, dialog);
			scrollPane.setViewportView(menuTree);
			enableFileActions(true);
			// Only a fresh load hides the migration results; view switches pass reuse true and
			// keep them available.
			if (!reuse) {
				enableMigrationMenus(false);
			}
			refreshConfigMenus(0);
			copyFromConfig(0);
			refreshLanguages(0);
			// remove backup if we accepted
			if ((backupConfig != null) && (!reuse)) {
				backupConfig.release(); // release backup
				backupConfig = null;
			}
		} else { 
			restoreBackup();
		}
		setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
	}

	/*****************************************************************************
	 * readNames
	 ****************************************************************************
	 */

	private String[] readNames(Printer printer){
		// Runs the PAA read task synchronously on the calling thread. The frame is added as
		// observer before run so that its status events reach handleTaskEvent, and finish is
		// called before paaSetting and the names are read.
		String[] names;

		PaaReadTask task = new PaaReadTask(this, printer, true);

		task.addObserver(this);
		task.run();
		// get result
		task.finish();
		paaSetting = task.getPaaSetting();
		names = task.getNames();
		return(names);
	}

	/*****************************************************************************
	 *  Class Methods
	 ****************************************************************************
	 */

	/*****************************************************************************
	 *  Observable Interface methods
	 ****************************************************************************
	 */

	/*****************************************************************************
	 *  update
	 ****************************************************************************
	 */

	public void update(Observable obs, Object o) {
		// Progress from models, download tasks and PAA reads arrives here and is routed by the
		// type of the observable; any other observable is ignored.
		if (obs instanceof ConfigModel) {
			handleConfigEvent((ConfigModel)obs, o);
		} else if (obs instanceof DownloadTask) {
			handleDownloadEvent((DownloadTask)obs);
		} else if (obs instanceof PaaReadTask) {
			handleTaskEvent((PaaReadTask.Status)o);
		}
	}

	/*****************************************************************************
	 * handleTaskEvent
	 ****************************************************************************
	 */

	private void handleTaskEvent(PaaReadTask.Status event) {
		int type;

		// Type codes below 100, and codes 101 to 103, show the generic uploading message; any
		// other code of 100 or more shows the event's own message. For example, type 104 shows its
		// message and type 102 the generic one.
		type = event.getType();

		if (type >= 100){
			switch (type) {
			case 101 :
			case 102:
			case 103:
				break;
			default:
				showStatus(event.getMessage(), null);
				return;
			}
		}
		showStatus(messages.getMessage("uploadingCstInfo"), null);
	}

	/*****************************************************************************
	 * handleConfigEvent
	 ****************************************************************************
	 */
	private void handleConfigEvent(ConfigModel c, Object arg){
		String tagName;
		String command;
		// The tag suffix selects the kind of event. msg shows argument 0, cmd runs a named
		// command, and both reports progress whose label depends on commandType; selectLanguage
		// sets commandType to 1 and isLanguageSupported to 2 while they run.
		tagName = c.getTagName();
		if (tagName.endsWith("msg")) {
			showStatus(c.getArg(0), null);
		} else if (tagName.endsWith("cmd")) {
			command = c.getCommand();
			if (command.equals("toggle_menus")) {
				enableMigrationMenus(true);
			} else if (command.equals("show")) {
				rebuildTree(false, true);
			} else if (command.equals("update_labels")) {
				// update_labels passes the changed config number as an Integer; refreshConfigMenus
				// treats 0 as a request to refresh every label.
				refreshConfigMenus(((Integer)arg).intValue());
			}
		} else if (tagName.endsWith("both")) {
			command = c.getCommand();
			if (command.equals("received")) {
				switch (c.commandType) {
				case 0 :
					showStatus(messages.getString("uploadConfigs"), c.getArg(0));
					break;
				case 1 :
					showStatus(messages.getString("uploadLang"), c.getArg(0));
					break;
				case 2 :
					showStatus(messages.getString("verifyLangs"), c.getArg(0));
					break;
				case 3 : 
					showStatus(messages.getString("checkForMigration"), c.getArg(0));
					break;
				default:
					break;
				}
			} else if (command.equals("complete")) {
				showStatus(c.getArg(0), null);
			}
		}
	}

	/**
	 * Shows the resource string for key, or the key itself when the resource manager returns null.
	 */
	void showTranslated(String key){
		String message;
		message = messages.getString(key);
		if (message == null) {
			message = key;
		}
		showStatus(message, null);
	}


	/*****************************************************************************
	 * handleDownloadEvent
	 ****************************************************************************
	 */
	private void handleDownloadEvent(DownloadTask task){
		// The info event shows a fixed message, and a warning starts a CClosure thread with the
		// task. An error shows its key in the status bar and in a dialog together with argument 0.
		// Any other event shows argument 0 as the status.
		if (task.eventName.equals("downloadConfig:cstInfo")) {
			showStatus(messages.getMessage("uploadingCstInfo"), null);
		} else if (task.eventName.equals("downloadConfig:cstWarning")) {
			CClosure thread = new CClosure(this, task, this);
			thread.start();
		} else if (task.eventName.equals("downloadConfig:cstError")) {
			String key = task.getArg(1);
			showTranslated(key);
			JOptionPane.showMessageDialog(this, key + "\n\n" + task.getArg(0), 
					messages.getCaption("error"), JOptionPane.ERROR_MESSAGE);
		} else {
			showStatus(task.getArg(0), null);
		}
	}

	/*****************************************************************************
	 * *  M o d e l	
	 *  Get model data into tree - - - - - - - - - - - - - - - - - - - - - - 
	 ****************************************************************************
	 */

	/*****************************************************************************
	 * addTreeNodes   Recursively read menus from config and push to tree for display
	 *****************************************************************************
	 */

	private void addTreeNodes(MenuTreeNode node, boolean show, boolean dialog) {

		// Works depth-first: each accepted child is added to its parent menu and inserted at the
		// next free index, then its own children are added before the next sibling. count grows
		// only for inserted nodes, so the insert indexes stay contiguous even when children are
		// skipped.
		PmaCfgMenu parentMenu,child;  
		MenuState state;
		MenuTreeNode childNode;
		int count = 0;
		

		parentMenu = (PmaCfgMenu)node.getUserObject(); // get data for root menu

		if (parentMenu == null)
			return;

		// With dialog set, the root gets an extra first child standing for the migration report.
		// Its single state has type 6, which editSelected recognises to open the report dialog
		// instead of a menu editor. The previous report menu is disposed first.
		if (parentMenu.getTag().equals("save_menu") && dialog) {
			if (migrationReportMenu != null)
				migrationReportMenu.dispose();
			migrationReportMenu = new PmaCfgMenu("report_warnings", workingConfig);
			state = new MenuState(migrationReportMenu);
			state.setTag("save_menu");
			state.setType(6);
			state.setText("Double click to view migration settings report ");
			migrationReportMenu.states.add(state);
			for (int z = 0; z < migrationReportMenu.pchMessage.length; z++){
				migrationReportMenu.pchMessage[z] = "Migration Report";
			}
			childNode = new MenuTreeNode(migrationReportMenu);
			parentMenu.addNode(childNode);
			treeModel.insertNodeInto(childNode,node, count++);
			
		}



		if (parentMenu.children != null) {
			for (int i = 0; i < parentMenu.children.size(); i++) { // traverse children adding each
				//to tree
				child = (PmaCfgMenu)parentMenu.children.elementAt(i);

					// Null slots, feature menus, non-editable menus and menus with no first
					// message text are skipped.
					if ((child == null) || (child.fFeature) || (!child.isEditableMenu()) || ( child.pchMessage[0] == null)) {
						continue;
					}

					// Status 10 is always left out; status 0 is left out only when show is set,
					// which the modified and removed views use.
					int state_ = ConfigModel.getMenuStatus(parentMenu, child);

					if ((show) && (state_ == 0)) // prevent unused print menus from showing up in expanded tree
						continue;

					if ((state_ == 10) ) {
						continue;
					}

					//
					// If we're supposed to show hidden menus, or the active config does not hide this menu, then
					// we should display it.
					//
					if (showHidden || ((child.fAccess[child.getActiveCfg()] & 0x90) == 0)) {
						childNode = new MenuTreeNode(child); // make a node out of child menu
						parentMenu.addNode(childNode);  // hook node to menu
						treeModel.insertNodeInto(childNode,node, count++);		// add to tree

						if (child.hasChildren())      // if child has kids, add them recursively
							addTreeNodes(childNode, show, dialog);
					}
			}
		}
	}

	/*****************************************************************************
	 * rebuildTree
	 *****************************************************************************
	 */

	private void rebuildTree(boolean show, boolean dialog) {

		// Builds a completely new tree model instead of updating the old one, so no node from a
		// previous model is reused. The line style is reset to Angled and the root is selected,
		// which overrides any earlier setLineStyle choice.
		MenuTreeNode root;
		PmaCfgMenu rootMenu;


		// if we were in a view that works with backup, get working config ready
		// to work on current
		if ((viewMode == VIEW_ORIGINAL) || (viewMode == VIEW_REMOVED)) {
			workingConfig = backupConfig;
		} else {
			workingConfig = currentConfig;
		}

		// The root menu is looked up by tag in workingConfig and created when missing.
		rootMenu = findMenu("save_menu", true);    // make a root menu 
		root = new MenuTreeNode(rootMenu);            // set as user object of the tree node
		treeModel = new DefaultTreeModel(root);       // now use as tree model




		addTreeNodes(root, show, dialog);                   // recursively add children to root
		menuTree.setModel(treeModel);                 // add tree model to tree and display
		menuTree.setCellRenderer(new MenuCellRenderer());
		menuTree.putClientProperty("JTree.lineStyle", "Angled");
		menuTree.setSelectionPath(new TreePath((root.getPath())));
		ToolTipManager.sharedInstance().registerComponent(menuTree); // add tool tip support
	}

	/*****************************************************************************
	 *  enableChildren -- marks all sub menus of a menu as editable
	 ****************************************************************************
	 */

	private void enableChildren(PmaCfgMenu m) {
		// Walks the children by index until getChild returns null, so a null at some index ends
		// the scan of that level; each child's descendants are marked recursively.
		int i;
		PmaCfgMenu child = null;

		for (i = 0;; i++) {
			child = m.getChild(i);
			if (child == null)
				break;
			child.fEditable = true;
			if (child.hasChildren())
				enableChildren(child);
		}
	}

	/**
	 * Marks every menu named in EDITABLE_MENU_TAGS, and all its descendants, as editable. Tags the
	 * working model lacks are skipped, not created.
	 */
	private void enableAllMenus() {
		PmaCfgMenu m;

		for (int i = 0; i < EDITABLE_MENU_TAGS.length; i++) {
			m = findMenu(EDITABLE_MENU_TAGS[i], false);
			if (m != null) {
				m.fEditable = true;
				enableChildren(m);
			}
		}
	}
	/**
	 * Looks up the tag in workingConfig, so in the original and removed views this searches the
	 * backup model.
	 */
	public PmaCfgMenu findMenu(String pchTag, boolean create) {
		return(PmaCfgMenu.getMenu(pchTag, workingConfig, create));
	}

	/*****************************************************************************
	 *  findFreePosition
	 *****************************************************************************
	 */

	public Point findFreePosition(Dimension dim) {
		// Finds a screen position for a new menu dialog that no open dialog occupies, comparing
		// exact top-left points only. From the top of a column it steps down-right by 50 pixels
		// while the dialog still fits, then moves the column right by 33 (50 × 2 / 3 in integer
		// arithmetic). For a 300 × 200 dialog on a 1024 × 768 screen, column 0 tries (0,0),
		// (50,50) and so on up to (550,550).
		Point location;
		Dimension increment;
		Dimension farEnd;
		PmaCfgMenu m;
		boolean inUse;
		int column = 0;

		increment = new Dimension(50,50);
		location = new Point(0,0);

		farEnd = Toolkit.getDefaultToolkit().getScreenSize();
		for (;;) {
			location.x = column;
			location.y = 0;
			// don't let dialog go off the screen
			while ((location.x + dim.width < farEnd.width) && (location.y + dim.height < farEnd.height)) {
				// see if location is in use
				inUse = false;
				Enumeration e = currentConfig.getMenus();
				while (e.hasMoreElements()) {
					m = (PmaCfgMenu)e.nextElement();
					if (m.eMenu!=null) {
						Point mp = m.eMenu.getLocation();
						if ((mp.x == location.x) && (mp.y == location.y))
							inUse = true;              // location is in use
					} // if currently doing a dialog
				} // for each menu
				// if not in use, return this location
				if (inUse == false )
					return location;
				// else move down as well and add another position
				location.x += increment.width;
				location.y += increment.height;
			} // for rows top to bottom
			// Once the column itself leaves no room, the while loop cannot run and (column, 0) is
			// returned unchecked. In the example above that happens at column 726, after 22 steps
			// of 33.
			if (column + dim.width >= farEnd.width)
				return location;
			// try to stagger open windows along the top
			column += increment.width * 2/3;
		} // for cols left to right
	}

	/*****************************************************************************
	 *  s e l e c t L a n g u a g e
	 ****************************************************************************
	 */

	public void selectLanguage(Printer printer, String language){

		// Uploads a single language from the printer; slot 5 plus the language's index is the only
		// one set. commandType 1 labels the model's progress events as language uploads and is
		// reset to 0 afterwards. On failure the combo goes back to the model's current language.
		int compareIndex = currentConfig.indexOfDisplayName(language);
		boolean[] selections = new boolean[14];
		selections[5+compareIndex] = true;    // mark to upload and migrate
		currentConfig.commandType = 1;
		if (currentConfig.upload(printer, selections, true, true)) {
			languageCombo.setSelectedItem(language);
			currentConfig.languageIndex = compareIndex;
		} else {
			JOptionPane.showMessageDialog(this, messages.getMessage("uploadFailed"), messages.getCaption("error"), JOptionPane.ERROR_MESSAGE);
			languageCombo.setSelectedItem(ConfigModel.toDisplayName(currentConfig.languageCodes[currentConfig.languageIndex]));
		}
		currentConfig.commandType = 0;
	}

	/*****************************************************************************
	 *  i s L a n g u a g e S u p p o r t e d
	 ****************************************************************************
	 */

	private boolean isLanguageSupported(Printer printer, String language){


		// Reads the printer's language list into a throwaway model, whose progress commandType 2
		// labels as verification. It then checks whether the code for the display name is in that
		// list; a failed read counts as unsupported.
		boolean supported = false;

		ConfigModel temp = new ConfigModel(this);
		temp.commandType = 2;
		if (temp.readLanguages(printer)) {
			String[] names = temp.getLanguages();
			for (int i = 0; i < names.length; i++) {
				if (names[i].equals(ConfigModel.toLanguageCode((language)))) {
					supported = true;
					break;
				}
			}
		}
		temp.commandType = 0;
		return(supported);
	}

	/*****************************************************************************
	 *  isConfigEnabled
	 ****************************************************************************
	 */

	public boolean isConfigEnabled(int set) {
		// Factory (0) and base (9) always count as enabled, configs 1–8 follow configInUse, and
		// any value outside 0–9 is refused.
		if ((set < 0) || (set > 9))
			return false;
		if ((set == 0) || (set == 9))
			return true;
		return currentConfig.configInUse[set]; 
	}

	/*****************************************************************************
	 *  setActiveConfig
	 ****************************************************************************
	 */

	public boolean setActiveConfig(int set) {

		// Returns true to reject a request for an unused config 1–8, leaving activeConfig
		// unchanged, and actionPerformed then puts the combo back. Otherwise every menu of the
		// working model is switched to the new config and false is returned; factory and base are
		// never rejected.
		PmaCfgMenu m;
		Enumeration e;

		if ((set > 0) && (set < 9) && (workingConfig.configInUse[set] == false))
			return(true);
		activeConfig = set;

		e = workingConfig.getMenus();
		while (e.hasMoreElements()) {
			m = (PmaCfgMenu)e.nextElement();
			m.setActiveCfg(set);
		}
		return(false);
	}
	/*****************************************************************************
	 *  setEnabled
	 ****************************************************************************
	 */

	public void setEnabled(boolean b) {
		// Does not call the JFrame version. Instead, while disabled, a visible glass pane with the
		// wait cursor covers the content and takes the mouse input through the handlers registered
		// in buildUi.
		getGlassPane().setVisible(!b);
		getGlassPane().setCursor(new Cursor(b?Cursor.DEFAULT_CURSOR:Cursor.WAIT_CURSOR));
	}

	/*****************************************************************************
	 * refreshLanguages
	 ****************************************************************************
	 */
	public void refreshLanguages(int drop){
		// The listener is removed while the combo is refilled, so the add and select calls do not
		// re-enter actionPerformed. When sourceType is 2 only loaded languages are listed;
		// otherwise all are listed and actionPerformed fetches an unloaded one on demand. The
		// model's current language is selected only when the combo holds more than drop items.
		String[] languages;

		languageCombo.removeActionListener(this);

		if (languageCombo.getItemCount() > 0) {
			languageCombo.removeAllItems();
		}

		languages = workingConfig.getLanguages();

		int i;
		for (i = 0; i < languages.length; i++ ) {
			if (workingConfig.sourceType == 2) {
				if (workingConfig.languageLoaded[i]) {
					languageCombo.addItem(ConfigModel.toDisplayName(languages[i]));
				}
			} else {
				languageCombo.addItem(ConfigModel.toDisplayName(languages[i]));
			}

		}

		if (languageCombo.getItemCount() > drop) {
			String str = languages[workingConfig.languageIndex];
			languageCombo.setSelectedItem(ConfigModel.toDisplayName(str));
		}
		languageCombo.addActionListener(this);
	}
	
	/*****************************************************************************
	 * updateCopyMenus
	 ****************************************************************************
	 */
	private void updateCopyMenus(int index){

		// For config index 1–8 it takes the model's name, calling getConfigName with the
		// zero-based index - 1, and updates both name arrays and the copyFrom, copyTo, delete and
		// downld items of that number. An unused config gets a bracketed name, and its copyFrom,
		// delete and downld items are disabled while copyTo stays enabled. Example: unused config
		// 3 named X is shown as [X].
		JMenuItem item;
		String tag;
		String pattern;
		String name;
		boolean enabled = true;

		if (workingConfig.configInUse[index]) {
			name = workingConfig.getConfigName(index -1);
		} else {
			name = new String("[" + workingConfig.getConfigName(index -1) + "]");
			enabled = false;
		}	
		configNames[index] = name;
		copySourceNames[index + 1] = name;

		pattern = "copyFrom";
		tag = pattern + index;
		item = ResourceManager.findMenuItem(menuBar, tag);
		item.setText(name);
		item.setEnabled(enabled);
		pattern = "copyTo";
		tag = pattern + index;
		item = ResourceManager.findMenuItem(menuBar, tag);
		item.setText(name);
		pattern = "delete";
		tag = pattern + index;
		item = ResourceManager.findMenuItem(menuBar, tag);
		item.setText(name);
		item.setEnabled(enabled);
		pattern = "downld";
		tag = pattern + index;
		item = ResourceManager.findMenuItem(menuBar, tag);
		item.setText(name);
		item.setEnabled(enabled);
	}
	
	/*****************************************************************************
	 *  refreshConfigMenus
	 ****************************************************************************
	 */

	public void refreshConfigMenus(int change) {
		// Rebuilds the labels for configs 1–8 and both combos, then notifies every open menu
		// dialog. A change of 0 refreshes all labels; any other value updates the labels of that
		// config number.
		int i;
		Enumeration e = workingConfig.getMenus();
		PmaCfgMenu m;

		for (i = 1; i <= 8; i++) {
			updateCopyMenus(i);
		}

		refreshConfigCombos();

		while (e.hasMoreElements()) {
			m = (PmaCfgMenu)e.nextElement();
			if (m.eMenu != null){
				if (change == 0) {
					m.eMenu.refreshLabels();
				} else {
					m.eMenu.updateLabels(change);
				}
			}
		}
	}


	/*************************************************************************************************
	/** * 	Action Event Handler for Configuration Edit Main Frame 
	 ****************************************************************************
	 */

	public void actionPerformed(ActionEvent actionEvent) {

		// Handles only the three combo boxes; the menu commands go through MenuAction.
		Object eventSource = actionEvent.getSource();


		if ((eventSource == configCombo) && (configCombo.getItemCount() > 0)) {

			// A rejected switch to an unused config restores the combo to the current active
			// config.
			if (setActiveConfig(configCombo.getSelectedIndex())) {
				configCombo.setSelectedIndex(activeConfig);
			}
			refreshTree();
		} else if (eventSource == languageCombo) {
			String s = (String)languageCombo.getSelectedItem();
			// Models with sourceType 2 switch language immediately. Others switch only when the
			// language is already loaded; otherwise a LanguageCheckThread is started, unless one
			// is running, and it either uploads the language from the printer or reverts the
			// combo.
			int drop = workingConfig.indexOfDisplayName(s);
			if (workingConfig.sourceType == 2) {
				languageCombo.setSelectedItem(s);
				workingConfig.languageIndex = drop;
				refreshTree();
			} else {
				if (!workingConfig.languageLoaded[drop]) {
					if (!checkingLanguage)
						new LanguageCheckThread(this).start();
				} else {
					languageCombo.setSelectedItem(s);
					workingConfig.languageIndex = drop;    
					refreshTree();          // update displayed language
				}
			}
		} else if ((eventSource == defaultCombo) && defaultCombo.isEnabled() && 
				defaultCombo.getItemCount() > 0) {
			// Position 0 means no power-up config (-1), and position k means config k - 1. A
			// choice whose config is not enabled falls back to the previous position; for example,
			// choosing position 6 while config 5 is unused restores lastDefaultIndex. Refills in
			// refreshConfigCombos run while the combo is disabled, so the guard above ignores
			// them.
			int selected = defaultCombo.getSelectedIndex();
			if ((selected > 0) && isConfigEnabled(selected-1)) {
				defaultCombo.setSelectedIndex(selected);
				lastDefaultIndex = selected;
				currentConfig.powerUpConfig = selected - 1;
			} else if (selected == 0) {
				defaultCombo.setSelectedIndex(0); // no default
				lastDefaultIndex = selected;
				currentConfig.powerUpConfig = selected - 1;
			} else
				defaultCombo.setSelectedIndex(lastDefaultIndex);
			defaultCombo.revalidate();
		}
	}


	/*****************************************************************************
	 * buildUi
	 ****************************************************************************
	 */
	private void buildUi() {

		int i;
		// Every command the menu bar and tool bar may refer to. Each gets a MenuAction registered
		// under its name before createMenuBar and createToolBar are called.
		String[] actionCanCommands = {
				"open", "save", "saveas","close",
				"copyFromFact", "jcbformatted", "jcbAdded", "jcbLocationChange", "jcbValueChange",
				"copyFrom1", "copyFrom2", "copyFrom3", "copyFrom4",	"copyFrom5","copyFrom6","copyFrom7",
				"copyFrom8", "copyFromBase", "copyToFact", "copyTo1", "copyTo2", "copyTo3", "copyTo4",
				"copyTo5","copyTo6","copyTo7","copyTo8",
				"delete1", "delete2", "delete3", "delete4", "delete5","delete6","delete7",
				"delete8", "names",   "factoryEdit", "expandTree", "collapseTree", "refreshTree",
				"origMenus","removedMenus","migMenus","modMenus","angledLines", "horizLines", "noLines","hide", "unhide",
				"hideSub","unhideSub","hideAll","unhideAll","migReport", "migrate", "migrateHelp", "downldAll",
				"downldNames", "downldFact", "downld1", "downld2", "downld3", 
				"downld4","downld5","downld6","downld7","downld8","upldAll"
		};

		for (i = 0; i < actionCanCommands.length; i++) {       // create action for each known command
			MenuAction a = new MenuAction(this, actionCanCommands[i]);
			messages.putAction((a.getValue(Action.NAME)), a);
		}
		menuBar = messages.createMenuBar();

		toolBar = messages.createToolBar();

		setJMenuBar(menuBar);                // add menu to frame   
		getContentPane().setLayout(new BorderLayout());

		languageCombo.addActionListener(this);
		configCombo.addActionListener(this);
		defaultCombo.addActionListener(this);
		menuTree.setEditable(false);
		menuTree.addKeyListener(new CClosure2(this));

		// Holding Shift while moving through the download submenu clears shiftNotHeld, so the next
		// download skips reading and migrating the printer's config first.
		ResourceManager.findMenuItem(menuBar, "subdownload").addMenuKeyListener(new MenuKeyListener(){
			public void menuKeyPressed(MenuKeyEvent e) {
				if (e.isShiftDown()) {
					shiftNotHeld = false;
				}
			}
			public void menuKeyReleased(MenuKeyEvent e){
			}
			public void menuKeyTyped(MenuKeyEvent e){
			}
		});


		Container cp = getContentPane();
		cp.setLayout(new BorderLayout());
		cp.add(toolBar, BorderLayout.NORTH);
		Box box = new Box(BoxLayout.Y_AXIS);
		cp.add(box,BorderLayout.SOUTH);

		JPanel jp = new JPanel(new GridBagLayout());
		jp.setLayout(new GridBagLayout());
		box.add(jp);

		statusLabel.setBorder(new BevelBorder(BevelBorder.LOWERED));

		JPanel statusPanel = new JPanel(new BorderLayout());
		statusPanel.add(statusLabel, BorderLayout.CENTER);
		box.add(statusPanel);

		// Placeholder shown in the scroll pane until applyLoadedConfig replaces it with the menu
		// tree.
		noConfigLabel = new JLabel("( " + messages.getString("noConfigLoaded") + " )");
		noConfigLabel.setBackground(menuTree.getBackground());
		noConfigLabel.setOpaque(true);
		noConfigLabel.setVerticalAlignment(SwingConstants.TOP);
		scrollPane = new JScrollPane(noConfigLabel); // attach to scroll pane
		scrollPane.setBackground(Color.white);
		cp.add(scrollPane, BorderLayout.CENTER);

		JLabel activeConfigLabel = new JLabel(messages.getString("displayedConfig"));
		JLabel activeLanguage = new JLabel(messages.getString("displayedLanguage"));
		JLabel defaultConfig = new JLabel(messages.getString("powerUpConfig"));

		getGlassPane().addMouseListener(new MenuMouseHandler(this));
		getGlassPane().addMouseMotionListener(new MenuMouseMotionHandler(this));

		jp.add(activeLanguage, new GridBagConstraintsCreator(0,0,1,1,1.0,1.0,GridBagConstraints.WEST, GridBagConstraints.NONE, 
				new Insets(0,5,0,5),0,0));
		jp.add(languageCombo,    new GridBagConstraintsCreator(0,1,1,1,0.0,1.0,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 
				new Insets(0,5,5,5),0,0));
		jp.add(activeConfigLabel,new GridBagConstraintsCreator(1,0,1,1,1.0,0.0,GridBagConstraints.WEST, GridBagConstraints.NONE,  
				new Insets(0,5,0,5),0,0));
		jp.add(configCombo,      new GridBagConstraintsCreator(1,1,1,1,0.0,0.0,GridBagConstraints.WEST,GridBagConstraints.HORIZONTAL, 
				new Insets(0,5,5,5),0,0));
		jp.add(defaultConfig,    new GridBagConstraintsCreator(2,0,1,1,1.0,0.0,GridBagConstraints.WEST, GridBagConstraints.NONE, 
				new Insets(0,5,0,5),0,0));
		jp.add(defaultCombo,     new GridBagConstraintsCreator(2,1,1,1,0.0,0.0,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 
				new Insets(0,5,5,5),0,0));
		// All three combos take the language combo's preferred size, so the three columns have
		// equal widths.
		Dimension size = languageCombo.getPreferredSize();
		languageCombo.setPreferredSize(size);
		configCombo.setPreferredSize(size);
		defaultCombo.setPreferredSize(size);
		// Save, edit, view, download and migrate stay disabled until applyLoadedConfig enables
		// them after a successful load. The migration results stay disabled until the model sends
		// the toggle_menus command.
		enableFileActions(false);             // until we open a config file
		ResourceManager.findMenuItem(menuBar, "subMigResults").setEnabled(false);
		messages.getAction("migReport").setEnabled(false);
		FrameSetup.init(parent, this);
	}



	/*****************************************************************************
	 *  Menu Operations
	 ****************************************************************************
	 */

	/*****************************************************************************
	 * enableFileActions
	 ****************************************************************************
	 */

	private void enableFileActions(boolean enabled) {
		messages.getAction("save").setEnabled(enabled);
		messages.getAction("saveas").setEnabled(enabled);
		ResourceManager.findMenuItem(menuBar, "edit").setEnabled(enabled);
		ResourceManager.findMenuItem(menuBar, "view").setEnabled(enabled);
		ResourceManager.findMenuItem(menuBar, "subdownload").setEnabled(enabled);
		messages.getAction("downldAll").setEnabled(enabled); 
		messages.getAction("migrate").setEnabled(enabled);
		languageCombo.setEnabled(enabled);
		configCombo.setEnabled(enabled);
		defaultCombo.setEnabled(enabled);
	}

	private void enableMigrationMenus(boolean enabled) {

		ResourceManager.findMenuItem(menuBar, "subMigResults").setEnabled(enabled);
		messages.getAction("migReport").setEnabled(enabled);
	}




	/*****************************************************************************
	 * enableEditing
	 ****************************************************************************
	 */
	public void enableEditing(boolean enabled) {

		// enable/disable all menus and if always-on disable clicking on tree too

		// enable top level menus
		ResourceManager.findMenuItem(menuBar, "file").setEnabled(enabled);
		// Locks or unlocks the whole frame around long operations. Disabling also removes the
		// tree's selection model and its key events. Enabling installs a fresh single-selection
		// model taken from a throwaway JTree.
		ResourceManager.findMenuItem(menuBar, "edit").setEnabled(enabled);
		ResourceManager.findMenuItem(menuBar, "view").setEnabled(enabled);
		ResourceManager.findMenuItem(menuBar, "migration").setEnabled(enabled);
		ResourceManager.findMenuItem(menuBar, "subdownload").setEnabled(enabled);

		//enable selected submenu and menu items

		messages.getAction("migrate").setEnabled(enabled);
		messages.getAction("upldAll").setEnabled(enabled); 
		messages.getAction("open").setEnabled(enabled); 
		messages.getAction("save").setEnabled(enabled); 
		languageCombo.setEnabled(enabled);
		configCombo.setEnabled(enabled);
		defaultCombo.setEnabled(enabled);
		// and if disabling tree clicks too, clear selections
		if (enabled) {
			JTree t = new JTree();
			menuTree.setSelectionModel(t.getSelectionModel());
			menuTree.getSelectionModel().setSelectionMode( TreeSelectionModel.SINGLE_TREE_SELECTION );
			enableEvents(AWTEvent.KEY_EVENT_MASK);
		} else {
			menuTree.setSelectionModel(null);
			disableEvents(AWTEvent.KEY_EVENT_MASK);
		}
		// show/clear tree selection and disable clicks
		menuTree.clearSelection();
		menuTree.setEnabled(enabled);
		setCursor(new Cursor(enabled?Cursor.DEFAULT_CURSOR:Cursor.WAIT_CURSOR));
	}

	/*****************************************************************************
	 * c o n f i r m S a v e
	 *	if something loaded, ask if ok to dispose in place of this
	 *	if not ok, return false and do nothing
	 ***************************************************************************
	 */

	private boolean  confirmSave(boolean choice, int mode) {

		// Returns true when the current model may be discarded. With choice set the prompt offers
		// Cancel, and a Yes whose save leaves the model modified also returns false; without
		// choice, a Yes returns true whatever the save did. No clears the modified and converted
		// flags. Converted models and models with sourceType 1 get their own prompts; otherwise
		// mode picks the open, upload or exit prompt.
		int     s;

		if (currentConfig != null) {
			if (currentConfig.modified) {
				String message;
				int optionType;
				if (choice) optionType = JOptionPane.YES_NO_CANCEL_OPTION;
				else optionType = JOptionPane.YES_NO_OPTION;
				if (currentConfig.converted) {
					message = messages.getMessage("saveConvertedConfig"); // do anyway if it was converted from old format
				} else {
					// catch change if uploaded
					if (currentConfig.sourceType == 1)
						message = messages.getMessage("saveUploadedConfig");
					else {
						if (mode == MODE_FILE)
							message = messages.getMessage("saveBeforeOpen");
						else if (mode == MODE_DEVICE)
							message = messages.getMessage("saveBeforeUpload");
						else 
							message = messages.getMessage("saveBeforeExit");
					}
					// Reached only for unconverted models and before the answer is known, so
					// migrationPending is cleared even when the user cancels.
					currentConfig.migrationPending = false;
				}

				s = JOptionPane.showConfirmDialog(this, message, messages.getCaption("question"), optionType);

				if (s == JOptionPane.YES_OPTION) {
					saveAs();
					if (choice && (currentConfig.modified == true)) {
						return(false); 
					}
				} else if ((s == JOptionPane.CANCEL_OPTION) || (s == JOptionPane.CLOSED_OPTION)) {
					return(false);
				} else if (s == JOptionPane.NO_OPTION) {  // chose to not save so no prob
					currentConfig.modified = false;
					currentConfig.converted = false;
				}
			}
		}
		return(true);
	}

	/*****************************************************************************
	 * Close class or to parent
	 *****************************************************************************
	 */

	public void closeToParent() {

		// Leaves closing to the parent product; closeWindow runs confirmSave before calling this.
		parent.closeConfigEdit();
	}

	/**
	 * Releases both models and the report menu before the window itself is disposed. Afterwards
	 * the models and name arrays are null, so no menu or combo handler can work on them.
	 */
	public void dispose()  {
		if (backupConfig != null) {
			backupConfig.release();
			backupConfig = null;
		}
		if (currentConfig != null) {
			currentConfig.release();
			currentConfig = null;
		}
		workingConfig = null;
		copySourceNames = null;
		configNames = null;
		if (migrationReportMenu != null)
			migrationReportMenu.dispose();
		super.dispose();
	}

	/*****************************************************************************
	 * showFactoryEditError
	 ****************************************************************************
	 */

	void showFactoryEditError() {
		JOptionPane.showMessageDialog(this, messages.getMessage("editFactory"), messages.getCaption("error"), JOptionPane.ERROR_MESSAGE);
	}

	/*****************************************************************************
	 * showBaseEditError
	 ****************************************************************************
	 */
	void showBaseEditError() {
		JOptionPane.showMessageDialog(this, messages.getMessage("editBase"), messages.getCaption("error"), JOptionPane.ERROR_MESSAGE);
	}

	/*****************************************************************************
	 * refreshTree
	 ****************************************************************************
	 */
	public void refreshTree() {
		// Only repaints: every node is reported as changed, breadth-first, but no node is added or
		// removed. Changes such as newly hidden menus therefore affect the tree's structure only
		// on the next rebuildTree.
		MenuTreeNode	  descendants;

		if (treeModel != null) {
			descendants = (MenuTreeNode)treeModel.getRoot();
			Enumeration e = descendants.breadthFirstEnumeration();
			while (e.hasMoreElements()) {
				descendants = (MenuTreeNode)e.nextElement();
				treeModel.nodeChanged(descendants);
			}
		}
	}

	public void refreshNode(TreeNode m) {			// notifies tree to refresh node
		if (treeModel != null) {
			treeModel.nodeChanged(m);
		}
	}

	/*****************************************************************************
	 *  refreshMenuNodes -- notifies all instances of menu associated with tree nodes
	 ****************************************************************************
	 */

	public void refreshMenuNodes(PmaCfgMenu m) {
		// A menu can back several tree nodes, which are collected through addNode; each one is
		// repainted.
		Enumeration e = m.getNodes();
		while (e.hasMoreElements()) {
			TreeNode n = (TreeNode)e.nextElement();
			refreshNode(n);
		}
	}

	/*****************************************************************************
	 *  Menu commands 
	 ****************************************************************************
	 */

	/*****************************************************************************
	 * copyFromConfig
	 ****************************************************************************
	 */
	private void copyFromConfig(int n) {

		// Changes the Copy To source only when isConfigEnabled accepts it. The submenu title names
		// factory (0), base (9) or config n through getConfigName(n - 1), and each open menu
		// dialog is told the new source.
		PmaCfgMenu m;
		Enumeration e;
		JMenuItem JMIncomingConfig;


		if (isConfigEnabled(n)) {
			e = workingConfig.getMenus();
			copyFromIndex = n;
			JMIncomingConfig = ResourceManager.findMenuItem(menuBar, "subcopyFrom");
			if (copyFromIndex == 0)
				JMIncomingConfig.setText(messages.getString("copyFrom")+ " "+ messages.getString("factory"));
			else if (copyFromIndex == 9)
				JMIncomingConfig.setText(messages.getString("copyFrom")+ " "+ messages.getString("base"));
			else 
				JMIncomingConfig.setText(new String(messages.getString("copyFrom")+ " "+ workingConfig.getConfigName(copyFromIndex -1)));
			while (e.hasMoreElements()) {
				m = (PmaCfgMenu)e.nextElement();
				if (m.eMenu != null){
					m.eMenu.setCopySource(copyFromIndex);
				}
			}
		}
	}

	/*****************************************************************************
	 * handleCopyFrom
	 ****************************************************************************
	 */
	void handleCopyFrom(String name) {
		// Numbered commands carry the digit at index 8, after the eight letters of copyFrom;
		// copyFrom3 gives '3' - '0' = 3.
		if (name.equals("copyFromFact"))
			copyFromConfig(0);
		else if (name.equals("copyFromBase"))
			copyFromConfig(9);
		else
			copyFromConfig(name.charAt(8)-'0');
	}

	/*****************************************************************************
	 * copyMenuSettings
	 ****************************************************************************
	 */

	public void copyMenuSettings(int from, int toward) {

		// Copying a config onto itself does nothing, and copying into factory needs factory edit
		// mode. Otherwise the source is also made the current Copy To source before the model
		// copies the settings.
		if (from == toward) {
			return;
		}

		if (toward == 0 && (!factoryEditMode)) {
			showFactoryEditError();
		} else {
			copyToIndex = toward;
			copyFromConfig(from);
			currentConfig.copyConfig(from, toward);
		}
	}

	/*****************************************************************************
	 * movePrevious / moveNext -- step the selected menu's value in the active config
	 ****************************************************************************
	 */
	private void movePrevious(MenuTreeNode node) {
		// Steps the menu's value back (moveNext steps forward) in the active config, writes it
		// into the model and repaints the node.
		PmaCfgMenu m = (PmaCfgMenu)node.getUserObject();
		m.menuPrev(activeConfig, currentConfig.translator);
		currentConfig.updateMenu(m, activeConfig);
		refreshNode(node);
	}

	private void moveNext(MenuTreeNode node) {
		PmaCfgMenu m = (PmaCfgMenu)node.getUserObject();
		m.menuNext(activeConfig, currentConfig.translator);
		currentConfig.updateMenu(m, activeConfig);
		refreshNode(node);
	}

	/*****************************************************************************
	 * setMenuHidden
	 ****************************************************************************
	 */
	private void setMenuHidden(PmaCfgMenu m, boolean hide) {
		// Sets the hide flag for the active config only, then refreshes the menu's open dialog if
		// one exists.
		m.setHide(activeConfig, hide);
		if (m.eMenu != null)
			m.eMenu.refreshLabels();
	}

	/**
	 * The root node is never hidden or unhidden individually.
	 */
	private void hideSelected(boolean hide) {
		MenuTreeNode node = getSelectedNode();
		if (node != null && !node.equals(treeModel.getRoot())) {
			setMenuHidden((PmaCfgMenu)node.getUserObject(), hide);
			refreshNode(node);
		}
	}

	/**
	 * Applies to the selected node and every descendant, in breadth-first order.
	 */
	private void hideSubtree(boolean hide) {
		MenuTreeNode selected = (MenuTreeNode)menuTree.getSelectionPath().getLastPathComponent();
		Enumeration e = selected.breadthFirstEnumeration();
		while (e.hasMoreElements()) {
			MenuTreeNode node = (MenuTreeNode)e.nextElement();
			setMenuHidden((PmaCfgMenu)node.getUserObject(), hide);
			refreshNode(node);
		}
		// the root menu itself always stays visible
		if (hide && selected.equals(treeModel.getRoot())) {
			setMenuHidden(findMenu("save_menu", false), false);
			refreshNode(selected);
		}
	}

	/**
	 * Hides or unhides every menu of the current model for the active config, including menus not
	 * in the tree, then repaints.
	 */
	private void hideAll(boolean hide) {
		Enumeration e = currentConfig.getMenus();
		while (e.hasMoreElements()) {
			setMenuHidden((PmaCfgMenu)e.nextElement(), hide);
		}
		// the root menu itself always stays visible
		if (hide) {
			setMenuHidden(findMenu("save_menu", false), false);
		}
		refreshTree();
	}

	/*****************************************************************************
	 * expandAll / collapseAll
	 ****************************************************************************
	 */
	private void expandNode(MenuTreeNode node) {
		// Non-leaf children are expanded before the node itself; leaves are skipped.
		Enumeration e = node.children();
		while (e.hasMoreElements()) {
			MenuTreeNode child = (MenuTreeNode)e.nextElement();
			if (!child.isLeaf())
				expandNode(child);
		}
		menuTree.expandPath(new TreePath(node.getPath()));
	}

	/**
	 * The root's own path is not touched; only the subtrees of its children are expanded, and
	 * collapseAll below collapses them the same way.
	 */
	private void expandAll() {
		Enumeration e = ((MenuTreeNode)treeModel.getRoot()).children();
		while (e.hasMoreElements()) {
			expandNode((MenuTreeNode)e.nextElement());
		}
	}

	private void collapseNode(MenuTreeNode node) {
		Enumeration e = node.children();
		while (e.hasMoreElements()) {
			MenuTreeNode child = (MenuTreeNode)e.nextElement();
			if (!child.isLeaf())
				collapseNode(child);
		}
		menuTree.collapsePath(new TreePath(node.getPath()));
	}

	private void collapseAll() {
		Enumeration e = ((MenuTreeNode)treeModel.getRoot()).children();
		while (e.hasMoreElements()) {
			collapseNode((MenuTreeNode)e.nextElement());
		}
	}

	/*****************************************************************************
	 * handleHideCommand
	 ****************************************************************************
	 */
	void handleHideCommand(String name) {
		// The base config (9) is ignored silently, and factory (0) needs factory edit mode. Only
		// the six known names mark the model modified; for example hideSub hides the selected
		// subtree, while an unknown name returns with nothing changed.
		if (activeConfig == 9)
			return;
		if (activeConfig == 0 && !factoryEditMode) {
			showFactoryEditError();
			return;
		}
		if (name.equals("hide")) {
			hideSelected(true);
		} else if (name.equals("unhide")) {
			hideSelected(false);
		} else if (name.equals("hideSub")) {
			hideSubtree(true);
		} else if (name.equals("unhideSub")) {
			hideSubtree(false);
		} else if (name.equals("hideAll")) {
			hideAll(true);
		} else if (name.equals("unhideAll")) {
			hideAll(false);
		} else
			return;
		currentConfig.modified = true;
	}

	/*****************************************************************************
	 * refreshConfigCombos
	 ****************************************************************************
	 */
	private void refreshConfigCombos() {
		// Refills both combos from the name arrays and reselects the model's stored active and
		// power-up configs, then applies the active config to all menus. The config combo's
		// listener is removed meanwhile; a power-up index of -1 maps to position 0.
		configCombo.removeActionListener(this);
		if (configCombo.getItemCount() > 0) {
			configCombo.removeAllItems();
		}
		for (int i = 0; i < configNames.length; i++) {
			configCombo.addItem(configNames[i]);
		}
		configCombo.setSelectedIndex(workingConfig.activeConfigIndex);
		configCombo.revalidate();
		configCombo.addActionListener(this);
		setActiveConfig(workingConfig.activeConfigIndex);

		if (defaultCombo.getItemCount() > 0) {
			defaultCombo.removeAllItems();
		}
		// disabled while refilling so actionPerformed ignores the item events
		defaultCombo.setEnabled(false);
		for (int i = 0; i < copySourceNames.length; i++) {
			defaultCombo.addItem(copySourceNames[i]);
		}
		defaultCombo.setSelectedIndex(workingConfig.powerUpConfig + 1);
		defaultCombo.setEnabled(true);
		defaultCombo.revalidate();
	}

	/*****************************************************************************
	 ************************ Main menu handler
	 * handleCopyTo
	 ****************************************************************************
	 */

	void handleCopyTo(String name) {
		// copyTo is six letters long, so the config digit is at index 6; the source is always the
		// current copyFromIndex.
		if (name.equals("copyToFact"))
			copyMenuSettings(copyFromIndex, 0);
		else
			copyMenuSettings(copyFromIndex, name.charAt(6)-'0');
	}

	/*****************************************************************************
	 *  updateTagsProperty
	 ****************************************************************************
	 */
	void updateTagsProperty() {
		// Mirrors the check item into a system property as true or false; the two methods below do
		// the same for their items.
		JCheckBoxMenuItem jcb = (JCheckBoxMenuItem)ResourceManager.findMenuItem(menuBar, "jcbTags");
		if (jcb.getState()) {
			System.setProperty("CFGRPT_TAGS","true");
		} else {
			System.setProperty("CFGRPT_TAGS","false");
		}	
	}

	/*****************************************************************************
	 *  updateHiddenProperty
	 ****************************************************************************
	 */
	void updateHiddenProperty() {
		JCheckBoxMenuItem jcb = (JCheckBoxMenuItem)ResourceManager.findMenuItem(menuBar, "jcbHidden");
		if (jcb.getState()) {
			System.setProperty("CFGRPT_HIDDEN","true");
		} else {
			System.setProperty("CFGRPT_HIDDEN","false");
		}	
	}

	/*****************************************************************************
	 *  updateSummaryProperty
	 ****************************************************************************
	 */
	void updateSummaryProperty() {
		JCheckBoxMenuItem jcb = (JCheckBoxMenuItem)ResourceManager.findMenuItem(menuBar, "jcbSummary");
		if (jcb.getState()) {
			System.setProperty("CFGRPT_USER","true");
		} else {
			System.setProperty("CFGRPT_USER","false");
		}	
	}

	/*****************************************************************************
	 *  deleteConfig
	 ****************************************************************************
	 */ 

	private void deleteConfig(int i) { // mark a config as free for other settings

		// Frees config i (1–8) in the model. If it was displayed, the view returns to factory and
		// both combos to position 0. A Copy To source equal to i falls back to factory. The labels
		// for i are then refreshed in the menus and in open dialogs.
		currentConfig.configInUse[i] = false;  // remove from list of used configs
		// need to deal with menu if the one we are deleting is also the active config
		// don't uncheck since we will rename and reuse from same button when needed
		currentConfig.modified = true;
		if (i == activeConfig) {		// if deleting active config, reset to factory
			activeConfig = 0;
			setActiveConfig(0);
			configCombo.setSelectedIndex(0);
			defaultCombo.setSelectedIndex(0);
			refreshTree();
		}
		if (i == copyFromIndex)
			copyFromIndex = 0;

		refreshConfigMenus(i);			// update delete/copy labels affected
	}

	/*****************************************************************************
	 * handleDelete
	 ****************************************************************************
	 */
	void handleDelete(String name) {
		// delete is six letters long, so delete4 gives config 4.
		deleteConfig(name.charAt(6)-'0');
	}


	/*****************************************************************************
	 *  editMenu
	 ****************************************************************************
	 */
	private void editMenu(MenuTreeNode node) {

		// Opens the menu's edit dialog, and marks the model modified as soon as the dialog has
		// been opened.
		PmaCfgMenu m = (PmaCfgMenu)node.getUserObject();
		m.edit(this, factoryEditMode);				// instantiate dialog from menu object
		if (debugMenus) {
			System.out.println("\nMenu name = " + m.getName() + 
					"  Tag Name = " + m.getTag() + 
					"  Hide Flags = 0x" + Integer.toHexString(m.fAccess[workingConfig.activeConfigIndex]));
			if (m.getchildren() != null) {
				for (int i=0; i<m.getchildren().size(); i++) {
					PmaCfgMenu kid = (PmaCfgMenu) m.getchildren().elementAt(i);
					if (kid != null) {
						System.out.println("    Child name = " + kid.getName() +
								"  Tag Name = " + kid.getTag() + 
								"  Hide Flags = 0x" + Integer.toHexString(kid.fAccess[workingConfig.activeConfigIndex]));
					}
				}
			}
		}
		currentConfig.modified = true;
	}

	void editNode(MenuTreeNode node) {
		editMenu(node);
	}


	/*****************************************************************************
	 * getSelectedNode
	 ****************************************************************************
	 */
	public MenuTreeNode getSelectedNode() {
		// Returns the last node of the selection path, or null when nothing is selected or the
		// last component is not a MenuTreeNode.
		Object o;

		if (menuTree.getSelectionPath() != null) {

			o = menuTree.getSelectionPath().getLastPathComponent();

			if (o instanceof MenuTreeNode)
				return (MenuTreeNode)o;
		}
		return null;
	}

	/*****************************************************************************
	 * editSelected
	 ****************************************************************************
	 */
	public void editSelected() {
		// With nothing selected, an error is shown only if the tree is enabled. The report node,
		// whose first state has type 6, opens the migration report; any other node opens its menu
		// editor.
		MenuTreeNode node = getSelectedNode();
		PmaCfgMenu selectedMenu;

		if (node == null) {
			if (menuTree.isEnabled())
				JOptionPane.showMessageDialog(this, messages.getMessage("selectDatabaseItem"), messages.getCaption("selectionError"), JOptionPane.ERROR_MESSAGE);
		} else {
			selectedMenu = (PmaCfgMenu)node.getUserObject();
			MenuState tempState;
			if (selectedMenu.states.size() > 0) {
				tempState = (MenuState)selectedMenu.states.firstElement();
				if (tempState.getType() == 6) {
					MigrationReportDialog report = new MigrationReportDialog(this, reportFile);
					report.setVisible(true);
				} else {editMenu(node);}
			} else {editMenu(node);}
		}
	}

	/*****************************************************************************
	 * handleKey
	 ****************************************************************************
	 */

	void handleKey(KeyEvent ke) {
		// Only Enter, newline, space and the eight printer menu keys are passed on to
		// handleKeyOnNode.
		char key;
		key = ke.getKeyChar();

		if (key == '\r' || key == '\n' || key == ' ' ||  key == menuKeys[0] || key == menuKeys[1] || key == menuKeys[2] ||
				key == menuKeys[3] || key == menuKeys[4] || key == menuKeys[5] || key == menuKeys[6] || key == menuKeys[7]) {
			handleKeyOnNode(getSelectedNode(), key);
		}
	}

	/*****************************************************************************
	 * handleKeyOnNode
	 ****************************************************************************
	 */

	void handleKeyOnNode(MenuTreeNode node, char key) {

		// Enter edits the node in any config. Other keys need an editable config: base shows an
		// error here, and factory needs factory edit mode. Space only repaints but still marks the
		// model modified, like the hide and step keys.
		if (key == '\r' || key == '\n') {
			editMenu(node);
		} else {
			if (activeConfig == 9) {
				showBaseEditError();
				return;
			} else if (activeConfig == 0 && !factoryEditMode) {
				showFactoryEditError();
				return;
			}

			if (key == menuKeys[0] || key == menuKeys[1]) {                               
				hideSelected(true);
			} else if (key == menuKeys[2] || key == menuKeys[3]) {                         
				hideSelected(false);
			} else if (key == menuKeys[4] || key == menuKeys[5]) {
				movePrevious(node);
			} else if (key == menuKeys[6] || key == menuKeys[7]) {
				moveNext(node);
			} else if (key == ' ') {
				refreshTree();
			} else
				return;
			currentConfig.modified = true;     // yes we pressed a key so save config if proceeding
		}
	}
	/*****************************************************************************
	 * setLineStyle
	 ****************************************************************************
	 */
	void setLineStyle(String s) {

		// Any name other than the two listed gives no lines; the next rebuildTree resets the style
		// to Angled.
		if (s.equals("angledLines")) {
			menuTree.putClientProperty("JTree.lineStyle","Angled");
		} else if (s.equals("horizLines")) {
			menuTree.putClientProperty("JTree.lineStyle","Horizontal");
		} else
			menuTree.putClientProperty("JTree.lineStyle","None");
		refreshTree();
	}


	/*****************************************************************************
	 * M e n u   O p e r a t i o n s
	 ****************************************************************************
	 */

	/*****************************************************************************
	 * openConfig
	 ****************************************************************************
	 */

	private void openConfig() {
		// The open flow is: prepareLoad, pick a file, move the current model to the backup, create
		// a new model and optionally seed it with names from the chooser's correction file, then
		// hand the load to a CClosure4 thread. Cancelling the chooser restores the cursor and
		// leaves both models as they were.
		File file, correctionFile;
		int returnVal;


		if (prepareLoad(true, true)) {
			OpenConfigChooser chooser = new OpenConfigChooser();
			chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
			returnVal = chooser.showOpenDialog(this);
			file = chooser.getSelectedFile();
			if ((returnVal != JFileChooser.APPROVE_OPTION) || (file.getName() == null)) {
				setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
				return;
			}

			fileName = file.getName();
			filePath = file.getPath();

			viewMode = VIEW_NORMAL;
			expandedView = false;
			updateTitle();

			// From here the previous model lives only in backupConfig, until it is either released
			// or restored.
			backupCurrent();

			currentConfig = new ConfigModel();
			correctionFile = chooser.getCorrectionFile();
			// A correction file picked in the chooser supplies the config names; when readLines
			// returns null, none are set.
			if (correctionFile != null) {
				String[] lines = CorrectionFileReader.readLines(correctionFile);
				if (lines != null)
					currentConfig.setNames(lines);
			}

			currentConfig.addObserver(this);
			migrated = false;
			// Loading runs on a separate thread; the observer is attached first so the model's
			// status events reach update.
			new CClosure4(this, file).start();			
		}
	}



	/*****************************************************************************
	 * backUpCurrent
	 ****************************************************************************
	 */
	private void backupCurrent() {
		// Moves the current model into the backup slot, releasing any older backup first;
		// currentConfig is null afterwards, so the caller must assign a new model. When there is
		// no current model nothing happens and an existing backup is kept.
		if (currentConfig != null) {
			if (backupConfig != null) {
				backupConfig.release();
				backupConfig = null;
			}
			backupConfig = currentConfig;
			currentConfig = null;
		}
	}

	/*****************************************************************************
	 * restoreBackup
	 ****************************************************************************
	 */
	private void restoreBackup() {

		// Releases the current model and puts the backup back in its place; with no backup,
		// currentConfig ends up null.
		if (currentConfig != null) {
			currentConfig.release();
			currentConfig = null;
		}
		if (backupConfig != null) {
			currentConfig = backupConfig;
			backupConfig = null;
		}
	}

	/*****************************************************************************
	 * getProcessing
	 ****************************************************************************
	 */
	public boolean getProcessing() {
		return(processing);
	}

	/*****************************************************************************
	 * setProcessing
	 ****************************************************************************
	 */
	public void setProcessing(boolean b) {
		processing = b;
	}

	/*****************************************************************************
	 * toggleFactoryEdit
	 ****************************************************************************
	 */

	private void toggleFactoryEdit() {
		// The item's text names the mode that the next click switches to.
		JMenuItem f = ResourceManager.findMenuItem(menuBar, "factoryEdit");

		if (factoryEditMode) {
			f.setText(messages.getString("factoryEdit"));
			factoryEditMode = false;
		} else {
			f.setText(messages.getString("noFactoryEdit"));
			factoryEditMode = true;
		}
	}

	/*****************************************************************************
	 * showNames
	 ****************************************************************************
	 */

	private void showNames() {
		new ConfigNamesDialog(this);
	}

	private void showMigrationHelp() {
		HelpDialog migHelp = new HelpDialog(this, "Migration Help", "migHelp");
		migHelp.display();
		migHelp.setPage(7);
	}

	private void showMigrationReport() {
		MigrationReportDialog report = new MigrationReportDialog(this, reportFile);
		report.setVisible(true);
	}

	/**
	 * Window closing goes through the save prompt instead of the default handling, so cancelling
	 * the prompt keeps the window open.
	 */
	protected void processWindowEvent(WindowEvent e) {
		if (WindowEvent.WINDOW_CLOSING == e.getID()) {
			closeWindow();
		} else {
			super.processWindowEvent(e);
		}
	}

	protected void closeWindow() {
		if (confirmSave(true, MODE_NONE))
			closeToParent();
	}

	/*****************************************************************************
	 * saveAs
	 ****************************************************************************
	 */

	private void saveAs() {

		// Two kinds of output. The setup-text filter for the printer type (ptr when printerType is
		// 1, otherwise ptx) writes the text report and leaves the file name and the modified flag
		// unchanged. The cfg filter copies the combos into the model, saves it and adopts the new
		// file name. The view is reset to normal as soon as a file is approved.
		String desc;
		File f;
		

		// we save only PTR_SETUP or PTX_SETUP to file,
		// or a binary config for downloading back to printer
		FilteredFileChooser chooser = new FilteredFileChooser("cfg", "Configuration Files");
		if (Product.printerType == 1)
			chooser.addFilter("ptr", "PTR_SETUP Files");
		else
			chooser.addFilter("ptx", "PTX_SETUP Files");
		// offer up previous name, including version if any
		chooser.setDefaultName(fileName);
		if (chooser.showSaveDialog(this) == JFileChooser.APPROVE_OPTION) {

			f =  chooser.getSelectedFile();
			viewMode = VIEW_NORMAL;
			expandedView = false;
			updateTitle();
			desc = chooser.getFileFilter().getDescription();
			// The selected filter's description decides the format, not the file name's extension.
			if (desc.indexOf("PTX_SETUP") >= 0 || desc.indexOf("PTR_SETUP") >= 0) {
				writeReport(f);
			} else {
				syncConfigSelections();
				try{
					currentConfig.save(f);
					currentConfig.modified = false;
					currentConfig.converted = false;
					fileName = f.getName();
					filePath = f.getPath();
					viewMode = VIEW_NORMAL;
					expandedView = false;
					updateTitle();
				} catch (IOException e) {
					JOptionPane.showMessageDialog(this, messages.getMessage("saveFailed") + " - " + e.getMessage(),
							messages.getCaption("error"), JOptionPane.ERROR_MESSAGE);
				}
			}
		}
	}

	/*****************************************************************************
	 * writeReport
	 ****************************************************************************
	 */
	void writeReport(File f) {

		// Writes the model's setup text for the current printer type to the chosen file; an I/O
		// error shows the save-failed message.
		try {
			FileOutputStream fos = new FileOutputStream(f.getPath());
			PrintStream wr = new PrintStream(fos);
			wr.print(currentConfig.toSetupText(Product.printerType));
		} catch (IOException e) {
			JOptionPane.showMessageDialog(this, messages.getMessage("saveFailed"), messages.getCaption("error"), JOptionPane.ERROR_MESSAGE);
		}
	}
	/*****************************************************************************
	 * downloadConfigs
	 ****************************************************************************
	 */

	void downloadConfigs(String name){
		// Builds an 11-slot selection: 0 is factory, 1–8 the numbered configs and 10 base. All
		// marks each in-use config 0–8 plus slot 10, Names marks only slot 10 and also skips the
		// printer read, Fact marks slot 0, and a number n marks slot n when config n is in use.
		// For example, downld3 with config 3 in use sets only slot 3.
		int[] selection = new int[11];
		String sub;
		int i = 0;

		if (!name.startsWith("downld")) return;

		if (currentConfig == null) return;

		sub = name.substring(6);

		if (sub.equals("All")) {
			for (i = 0; i < 9; i++) {
				if (currentConfig.configInUse[i])
					selection[i] = 1;
				selection[10] = 1;	      // base
			}
		}

		if (sub.equals("Names")) {
			selection [10] = 1;
			shiftNotHeld = false;
		}

		if (sub.equals("Fact"))
			selection[0] = 1;	      // factory

		try {
			// Non-numeric suffixes such as All, Names or Fact give -1 and add nothing here.
			i = Integer.parseInt(sub);
		} 
		catch (NumberFormatException e) {
			i = -1; // not a numbered config entry
		}
		if (i > 0 && currentConfig.configInUse[i])
			selection[i] = 1;

		// Each selected config that the model flags as protected gets a yes/no prompt, and the
		// answer No (value 1) drops it. Config 0 uses the factory message alone; other configs get
		// the settings message, their number and the protected message joined with spaces.
		for (i = 0; i <= 8; i++ ) {
			// ask before overwriting protected configs
			if (selection[i] == 1 && (currentConfig.isProtected(i) )) {
				if (JOptionPane.showConfirmDialog(this, i == 0  ? messages.getMessage("factoryConfigIsProtected") : messages.getMessage("settingsForConfig")
						+ " " + i + " " + messages.getMessage("areProtected"), messages.getCaption("question"), 
						JOptionPane.YES_NO_OPTION) == 1)
					selection[i] = 0;
			} 
		}

		// The power-up position is converted as in syncConfigSelections and stored in the model
		// before the download starts.
		int selected = defaultCombo.getSelectedIndex();
		if (selected == 0)
			selected = -1;
		else 
			selected = (selected - 1);
		currentConfig.powerUpConfig = selected;
		// A disconnected printer gets a ConnectDialog before the thread starts; with no printer,
		// nothing is sent.
		Printer printer = parent.getPrinter(this);
		if (printer != null && !printer.isConnected()){
			new ConnectDialog(frame, 
					messages.getCaption("connecting") + " [" + printer.getName() + "]" , messages.getMessage("connecting"), printer);
		}
		if (printer != null) {
			new DownloadThread(this, printer, selection, this).start();
		}
		// DownloadThread copied shiftNotHeld in its constructor, so resetting it here affects only
		// the next download.
		shiftNotHeld = true;
	}



	/*****************************************************************************
	 * DownloadThread -- sends the selected configurations to the printer
	 ****************************************************************************
	 */

	static class DownloadThread 
	extends Thread {
		/**
		 * Optionally reads and migrates the printer's current config, then sends the current model
		 * in a DownloadTask whose events go to the observer. ready holds the shiftNotHeld value
		 * captured at construction.
		 */
		Printer printer;
		int[] selection;
		Observer observer;
		boolean ready;
		private final ConfigEditFrame owner;
		public DownloadThread(ConfigEditFrame frame, Printer prt, int[] sel, Observer obs) {
			owner = frame;
			ready = frame.shiftNotHeld;
			printer = prt;
			selection = sel;
			observer = obs;
		}

		/************************************************************************************************
		 * run
		 ****************************************************************************
		 */

		public void run() {
			owner.statusLabel.setText(messages.getMessage("initiatingDownload"));
			PrinterSession session = new PrinterSession(printer);

			// Runs only when the session opens and ready is true. The current model is backed up,
			// a new model loads from the printer against that backup, is migrated with slots 0–5,
			// and its report is written against the backup; the new model then replaces the
			// current one. If loading fails, the backup becomes current again.
			if (session.open() && ready){ // now we are ready to read config from printer and asv for migration dialog

				//  Save aside current version in case we either get nothing or reject the config
				owner.backupCurrent();

				ConfigModel config;
				config = new ConfigModel(observer);

				// run thru a download/migration such as done during upload
				if (config.loadFrom(printer, owner.backupConfig)) {
					try {
						// setup report file
						owner.reportFile = new File(owner.reportFileName);
						FileOutputStream fos = new FileOutputStream(owner.reportFile.getPath());
						// download and migrate config 
						boolean[] selections = new boolean[14];
						for (int i = 0; i < 6; i++) {
							selections[i] = true;
						}
						config.migrate(printer, selections);
						owner.reportWritten = true;
						config.writeReport(owner.backupConfig, fos);
						fos.close();

						if (owner.currentConfig != null) {
							owner.currentConfig.release();
							owner.currentConfig = null;
						}
						owner.currentConfig = config;
					} catch (IOException e) {
						System.out.println("Unable to open report file " + owner.reportFile.getName());
					}
				} else {
					if (owner.currentConfig != null) {
						owner.currentConfig.release();
						owner.currentConfig = null;
					}
					owner.currentConfig = owner.backupConfig;
				}
			}
			session.close();
			// The send runs on its own thread whenever the printer is still connected, including
			// when the session did not open or the read was skipped.
			if (!printer.isDisconnected()) { // if there is still a connection
				DownloadTask task = new DownloadTask(printer.getName(), owner.currentConfig, selection, 0);
				task.addObserver(observer);
				new Thread(task).start(); // executes task in parallel
			} 
		}
	}


	/*****************************************************************************
	 * LanguageCheckThread
	 ****************************************************************************
	 */

	static class LanguageCheckThread 
	extends Thread {
		private final ConfigEditFrame owner;
		LanguageCheckThread(ConfigEditFrame frame) {
			owner = frame;
		}

		/****************************************************************************
		 * run
		 ****************************************************************************
		 */
		public void run() {

			// checkingLanguage stays raised for the whole run, so combo events cannot start a
			// second check. Any Exception is caught, so the flag is lowered again afterwards.
			Printer printer;
			checkingLanguage = true;
			try {
				printer = owner.parent.getPrinter(owner.frame);
				if (!printer.isConnected()){
					new ConnectDialog(owner.frame, 
							(messages.getCaption("connecting") + " [" + printer.getName() + "]"), messages.getMessage("connecting"), printer);
				}


				// get current value before deciding what to do
				if (owner.isLanguageSupported(printer, (String)owner.languageCombo.getSelectedItem())) {
					// The combo's current item is the language just chosen. A supported one is
					// uploaded and the tree repainted; otherwise a warning is shown (only while
					// the printer is still connected) and the combo is reset to the model's
					// current language.
					owner.selectLanguage(printer, (String)owner.languageCombo.getSelectedItem());
					owner.refreshTree();
				} else {
					if (!printer.isDisconnected()) {
						JOptionPane.showMessageDialog(null, messages.getMessage("langUnsupported"), messages.getCaption("warning"), JOptionPane.WARNING_MESSAGE);
					}
					// restore the previous selection
					owner.languageCombo.setSelectedItem(ConfigModel.toDisplayName(owner.currentConfig.languageCodes[owner.currentConfig.languageIndex]));
				}
			} catch (Exception e) {}
			checkingLanguage = false;
		}

	}

	/*****************************************************************************
	 * syncConfigSelections
	 ****************************************************************************
	 */

	void syncConfigSelections(){

		// The language index is looked up from the displayed name. The config combo position is
		// stored directly. Power-up index 0 becomes -1, and index k becomes config k - 1.
		currentConfig.languageIndex = (short)currentConfig.indexOfDisplayName((String)languageCombo.getSelectedItem());
		// Called before each cfg save, so the stored indexes match what the combos show.
		currentConfig.activeConfigIndex = (short)configCombo.getSelectedIndex();
		int selected = defaultCombo.getSelectedIndex();
		if (selected == 0)
			currentConfig.powerUpConfig = -1;
		else
			currentConfig.powerUpConfig = (short)(selected -1);
	}

	/*****************************************************************************
	 * saveBinary
	 ****************************************************************************
	 */
	public void saveBinary(File out) throws IOException{

		// ConfigWriter receives both the backup model and the current model and writes them
		// through a DataOutputStream on the given file.
		FileOutputStream fos = new FileOutputStream(out.getPath());
		DataOutputStream fout= new DataOutputStream(fos);
		ConfigWriter binWriter = new ConfigWriter(fout, backupConfig, currentConfig);
		binWriter.write();
		fout.close();
		fos.close();
	}

	/*****************************************************************************
	 * updateTitle
	 ****************************************************************************
	 */

	private void updateTitle() {
		// Joins the title, file name and view mode. For file a.cfg in the modified view,
		// collapsed, the result is the frame title followed by  [a.cfg]  (Collapsed - Modified
		// Menus Only View). It sets the title through frame, so it must not run before the
		// constructor finishes.
		String t;
		String view;

		if (fileName != null)
			t = title + "  [" + fileName + "]";
		else t = title;

		if (viewMode !=  VIEW_NORMAL) {
			if (expandedView)
				view = "  (Expanded - ";
			else view = "  (Collapsed - ";
		} else {
			if (expandedView)
				view = "  (Expanded View)";
			else view = "  (Collapsed View)";
		}
		switch (viewMode) {
		case VIEW_NORMAL:
			t = t + view;
			break;   
		case VIEW_MIGRATED:
			t = t + view + "Migrated Menus View)";
			break;
		case VIEW_MODIFIED:
			t = t + view + "Modified Menus Only View)";
			break;
		case VIEW_REMOVED:
			t=t + view + "Removed Menus Only View)";
			break;
		case VIEW_ORIGINAL:
			t=t + view + "Original Menus View)";
			break;
		}
		frame.setTitle(t);
	}

	/*****************************************************************************
	 * showStatus
	 ****************************************************************************
	 */
	void showStatus(String fixedMsg, String variableMsg){
		// Also copies each message into the progress dialog when one exists. A null fixed part
		// clears the label, and a variable part is appended after an arrow: (Uploading, 3) gives
		// Uploading => 3.
		if (progressDialog != null)
			progressDialog.setStatus(fixedMsg, variableMsg);
		if (fixedMsg == null)
			statusLabel.setText("");
		else if (variableMsg == null)
			statusLabel.setText(fixedMsg);
		else
			statusLabel.setText(fixedMsg + " => " + variableMsg);
	}

	/*****************************************************************************
	 * UploadThread -- reads the configurations from the printer
	 ****************************************************************************
	 */

	static class UploadThread extends Thread {

		/**
		 * Upload sequence: prepareLoad, back up the current model, create a fresh one carrying the
		 * old modified and converted flags, read the names and PAA value, and add the paaSMTActive
		 * menu. It then uploads the selected slots and accepts the result through
		 * applyLoadedConfig or restores the backup. Any exception, including a missing printer,
		 * restores the backup, and the cleanup after the try block runs in both cases.
		 */
		boolean[] selection;

		private final ConfigEditFrame owner;
		/*---------------------------------------------------------------------------
      Constructor
      ---------------------------------------------------------------------------
		 */

		public UploadThread(ConfigEditFrame frame, boolean[] selection) {
			owner = frame;
			this.selection = selection;
		}

		public void run() {
			Printer printer;

			owner.showStatus(messages.getMessage("initiatingUpload"), null);
			// Set first, so the upldAll command is ignored while this thread works; the action
			// itself is also disabled until the end of run.
			uploading = true;
			try {
				messages.getAction("upldAll").setEnabled(false);

				// prepareLoad sets the wait cursor and resets the active and copy indexes only
				// when the load proceeds. The cursor is reset at the end of run.
				if (owner.prepareLoad(false, true)) {

					// create a new dialog to show the progress of the upload
					owner.progressDialog = new ProgressDialog(owner.frame);

					owner.backupCurrent();

					owner.currentConfig = new ConfigModel(owner.frame);
					// Carrying the flags over means a later confirmSave still prompts about
					// changes that were never saved from the replaced model.
					if (owner.backupConfig != null) { // get saved flags for migration
						owner.currentConfig.modified = owner.backupConfig.modified;
						owner.currentConfig.converted = owner.backupConfig.converted;
					} else {
						owner.currentConfig.modified = false;
						owner.currentConfig.converted = false;
					}

					printer = owner.parent.getPrinter(owner.frame);
					// A missing printer is reported and then turned into an exception, so the
					// catch below restores the backup.
					if (printer == null) {
						owner.showTranslated(messages.getMessage("noPrinterSelected"));
						throw new Exception("No printer selected");
					}
					if (!printer.isConnected()) {
						new ConnectDialog(owner.frame, 
								messages.getCaption("connecting") + " [" + printer.getName() + "]" , messages.getMessage("connecting"), printer);
					}

					//First get a copy of the names currently on the printer
					owner.currentConfig.setNames(owner.readNames(printer));

					// The PAA menu is created as an enumeration with lInc 3 and registered under
					// its tag before prepareUpload runs.
					PmaCfgMenu paaMenu = new PmaCfgMenu("paaSMTActive", owner.currentConfig);
					paaMenu.SetEnumeration();
					paaMenu.lInc = 3;
					owner.currentConfig.addMenu("paaSMTActive", paaMenu);

					// get ready to do uploads
					if (owner.currentConfig.prepareUpload(printer, selection)) {

						owner.currentConfig.mergedMode = false;
						boolean success = owner.currentConfig.upload(printer, selection, true, true);

						// apply the PAA setting read from the printer to every config
						PmaCfgMenu newPaaMenu = owner.currentConfig.findMenu("paaSMTActive");
						// Every slot of configInUse gets the PAA value, whether that config is in
						// use or not.
						for (int i = 0; i < owner.currentConfig.configInUse.length; i++) {
							newPaaMenu.setValue(owner.paaSetting, i);
						}

						// Outside merged mode, the translator is rebuilt from the model's raw
						// table and cached; MigrateThread does the same.
						if (!owner.currentConfig.mergedMode) {
							owner.currentConfig.translator.setTable(owner.currentConfig.getRawTable());
							owner.currentConfig.translator.cache();
						}

						owner.migrated = false;

						// A printer-loaded model has no file, so a later save goes through saveAs.
						owner.fileName = null; // doesn't apply since not from file
						owner.filePath = null; 
						owner.setTitle(owner.title + " [" + printer.getName() + "]");
						// adv true applies the advanced-user menu to every in-use config. reuse
						// false hides the migration results and releases the backup on success,
						// and a failed upload restores the backup instead.
						owner.applyLoadedConfig(success, true, false, false, false);

						if ((success) && (owner.backupConfig != null)) { // get rid of original version
							owner.backupConfig.release();
							owner.backupConfig = null;
						}
					} else {
						owner.restoreBackup();
					}
				}
			} catch (Exception e) {
				owner.restoreBackup();
			}

			if (owner.progressDialog != null)
				owner.progressDialog.setVisible(false);
			messages.getAction("upldAll").setEnabled(true);
			owner.showStatus("", null);
			owner.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
			// The view resets to normal even when the load was refused or failed.
			owner.viewMode = VIEW_NORMAL;

			uploading = false;
		}
	}



	/*****************************************************************************
	 * MigrateThread
	 ****************************************************************************
	 */

	static class MigrateThread extends Thread{

		/**
		 * Runs the migration started by the migrate command after that command moved the loaded
		 * model into backupConfig and created an empty current one. Each failure path (no printer,
		 * a refused prepareUpload, a session that does not open, or an I/O error) restores the
		 * backup. On success the report is written and both models are kept for the comparison
		 * views.
		 */
		boolean[] selection;

		private final ConfigEditFrame owner;
		/*---------------------------------------------------------------------------
      Constructor
      ---------------------------------------------------------------------------
		 */

		public MigrateThread(ConfigEditFrame frame, boolean[] selection) {
			owner = frame;
			this.selection = selection;
		}

		public void run() {

			Printer printer;
			boolean ok = true;


			// While this flag is set, MenuAction refuses every command except close.
			owner.currentConfig.setMigrating(true);
			printer = owner.parent.getPrinter(owner.frame);
			if (printer != null) {
				if (!printer.isConnected()){
					new ConnectDialog(owner.frame, 
							(messages.getCaption("connecting") + " [" + printer.getName() + "]"), messages.getMessage("connecting"), printer);
				}

				owner.currentConfig.readPrinterInfo(printer);

				if (owner.currentConfig.prepareUpload(printer, selection)) {
					try {
						// setup report file
						owner.reportFile = new File(owner.reportFileName);
						// The report file is opened before the session, so an I/O error here skips
						// the migration and restores the backup.
						FileOutputStream fos = new FileOutputStream(owner.reportFile.getPath());
						// download and migrate config
						PrinterSession session = new PrinterSession(printer);
						if (session.open()) {
							owner.currentConfig.migrate(printer, selection);

							if (!owner.currentConfig.mergedMode) {
								owner.currentConfig.translator.setTable(owner.currentConfig.getRawTable());
								owner.currentConfig.translator.cache();
							}

							//Ok, now we need to set all menus to visible (Advanced User)
							for (int i = 0; i < owner.currentConfig.configInUse.length; i++ ) {
								if (owner.currentConfig.configInUse[i]) {
									owner.currentConfig.updateMenu(owner.currentConfig.findMenu(ADV_USER_TAG),i);
									owner.currentConfig.translator.markConfig(i);
								}
							}
							// The same translator rebuild that applyLoadedConfig performs when adv
							// is set.
							owner.currentConfig.translator.rebuild(true);
							owner.currentConfig.translator.rebuild(false);

							// The report is written against the backup, which still holds the
							// model as it was before migration.
							owner.currentConfig.writeReport(owner.backupConfig, fos);
						} else {
							ok = false;
						}
						session.close();
						fos.close();

					} catch (IOException e) {
						System.out.println("Unable to open report file " + owner.reportFile.getName());
						ok = false;
					}
					// On success the migration flags are raised, and the tree is rebuilt with the
					// report node (dialog true) while reuse keeps the backup for the original and
					// removed views.
					if (ok) {
						migrationComplete = true;
						owner.currentConfig.migrationPending = true;	
						owner.migrated = true;	    //signal successful migration
						owner.applyLoadedConfig(ok, false, false, true, true);
						try {
							owner.saveBinary(owner.reportFile);
							JOptionPane.showMessageDialog(owner.frame,messages.getMessage("migrationCompleted"), 
									messages.getCaption("migComplete"), JOptionPane.INFORMATION_MESSAGE);
						} catch (IOException e) {
							System.out.println("Unable to create migration report " + owner.reportFile.getName());
						}
					} else {
						owner.restoreBackup();
					}
				} else {
					owner.restoreBackup();
				}
			} else {
				owner.restoreBackup();
			}
			owner.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
			// Clears the flag on whichever model is current now: the migrated one or the restored
			// backup.
			owner.currentConfig.setMigrating(false);
		}
	}


}
