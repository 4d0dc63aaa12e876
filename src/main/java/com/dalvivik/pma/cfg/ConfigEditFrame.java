/*
 * Swing window for editing printer menu configurations. It holds the session being edited and an
 * optional backup session, and shows one of them as a tree of menus rooted at 'save_menu'.
 * Menu-bar actions, combo-box choices and key presses become edits on that session. Opening a
 * file, uploading from a printer, migrating and a full download each move the current session into
 * the backup slot first, then either keep the new model or put the backup back through
 * restoreSession. Printer work runs on the nested Thread subclasses, which report progress through
 * the Observer callback into the status line, while the static connectInProgress and
 * uploadInProgress flags stop a second connect or upload from starting.
 */
package com.dalvivik.pma.cfg;

import com.dalvivik.pma.layout.GridBagConstraintsCreator;
import com.dalvivik.pma.bundle.CstUploader;
import com.dalvivik.pma.status.PrinterSession;
import com.dalvivik.pma.util.FileChooserDialog;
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
 * The frame is the Observer for sessions, downloaders and CST uploaders. As an ActionListener it
 * is registered only on the three combo boxes; menu and toolbar commands arrive through MenuAction
 * instead.
 */
public class ConfigEditFrame extends JFrame
    implements ConfigConstants, ActionListener, com.dalvivik.pma.status.PrinterConstants, Observer {

	/**
	 * Static, so every frame and the nested static thread and action classes share it for labels,
	 * messages and menu-item lookup; initUi registers each MenuAction here before the menu bar and
	 * toolbar are built from it.
	 */
	public static MessageBundle resources = new MessageBundle('e', "com.dalvivik.pma.resources.ConfigEdit");

	private String title = null;
	private String openedName = null;
	private String openedPath = null;

	/**
	 * A relative name, so the report is written in the process working directory. reportFile is
	 * assigned only by DownloadThread and MigrateThread and is what ReportViewer is given, so it
	 * is null until one of them has run.
	 */
	private String reportFileName = "cfgConvRpt.txt";
	private File reportFile;

	/**
	 * Static, so the flags are shared by every frame in the process: ConnectThread and
	 * UploadThread set them while they run, and actionPerformed and MenuAction check them before
	 * starting another thread of the same kind.
	 */
	static boolean connectInProgress = false;
	static boolean uploadInProgress = false;
    public static boolean migrationDone = false;
    private boolean busy = false;

    /**
     * Configuration indexes used throughout are 0 for factory, 1 to 8 for the numbered
     * configurations and 9 for base; factoryEditing must be on before configuration 0 can be
     * edited, hidden or copied into.
     */
    protected boolean factoryEditing = false;
	public int activeConfig = 0;

	private JScrollPane treeScroll = null;
	private ConfigTree tree = new ConfigTree( this);
	private DefaultTreeModel treeModel = null;

	/**
	 * session is the model being edited and backupSession the one it replaced during an open,
	 * upload, download or migration. activeSession is whichever of the two the tree and combos
	 * show: rebuildTree picks it from viewMode, and findMenu, selectConfig and the label code all
	 * read it.
	 */
	protected ConfigModel session = null;
	private ConfigModel backupSession = null;
	private ConfigModel activeSession = null;

	private JComboBox languageCombo = new JComboBox();
	private JComboBox configCombo = new JComboBox();

	/**
	 * copySource is a configuration index 0 to 9 chosen through the copyFrom items; copyDest stays
	 * -1 until copyConfig records a destination.
	 */
	int copySource = 0;
    int copyDest = -1;
	private JComboBox powerUpCombo = new JComboBox();

	private JMenuBar menuBar;
	private JToolBar toolBar;

	private JLabel statusLabel = new JLabel(" ");

	/**
	 * onKeyTyped and handleKey read indexes 0 to 7, so the preference array needs at least eight
	 * entries: two keys each for hide, unhide, move up and move down.
	 */
	private char[] menuKeys;

	/**
	 * copyFromNames is indexed by configuration number; copyToNames is shifted by one, with
	 * 'existing' at 0, so the power-up combo index minus one gives the configuration number and
	 * combo index 0 maps to -1.
	 */
	private String[] copyFromNames;
	private String[] copyToNames;

	public com.dalvivik.pma.products.ProductFrame parent = null;
	private JLabel placeholderLabel;
	String header = "*     Menu Path/Name                                                            *";

	/**
	 * The last accepted power-up combo index, used to put the combo back when a choice refers to a
	 * configuration that is not loaded.
	 */
	private int powerUpIndex = 0;
	@SuppressWarnings("unused")
	private boolean unusedFlag = false;

	private ConfigEditFrame frame;

    /**
     * migrating is set only after a successful migration and blocks another one until openFile or
     * UploadThread clears it.
     */
    private boolean reportWritten = true;
	private boolean migrating = false;

	/**
	 * When showHidden is false, addMenuNodes leaves out menus whose access flags mark them hidden.
	 * fullDownload is cleared by Shift on the download menu or by a names-only download, and
	 * handleDownload sets it back once the thread has copied it. expandedView only changes the
	 * title text.
	 */
	private boolean showHidden = true;
	private boolean fullDownload = true;
	private boolean expandedView = true;

	/**
	 * NORMAL, MIGRATED and MODIFIED show the edited session; REMOVED and ORIGINAL make rebuildTree
	 * show the backup session instead.
	 */
	static final int VIEW_NORMAL = 0;
	static final int VIEW_MIGRATED = 1;
	static final int VIEW_MODIFIED = 2;
	static final int VIEW_REMOVED = 3;
	static final int VIEW_ORIGINAL = 4;
	private int viewMode = VIEW_NORMAL;

	/**
	 * Synthetic menu for the migration report entry: it is rebuilt under 'save_menu' on each
	 * render with renderModified set, the previous one being disposed first, and it is disposed
	 * again with the frame.
	 */
	private PmaCfgMenu reportMenu;

	private static final int CONFIRM_YES = 0;
	private static final int CONFIRM_NO = 1;
	private static final int CONFIRM_CANCEL = 2;

	/**
	 * uploadDialog is created by UploadThread, and showStatus mirrors text into it while it is
	 * set. uploadResult holds the CST type read by uploadConfigNames; UploadThread writes it into
	 * every configuration slot of the 'paaSMTActive' menu.
	 */
	private ConfigUploadDialog uploadDialog = null;
	private int uploadResult;

	/**
	 * The name tables and menu keys are filled before initUi builds the menus. frame is assigned
	 * last, since only updateTitle and the threads read it and none of them run during initUi.
	 */
	public ConfigEditFrame(com.dalvivik.pma.products.ProductFrame parent) {
		this.title = resources.getString("Title");
		this.setTitle(title);
		this.parent = parent;

		// Ten entries matching configuration numbers 0 to 9; the numbered middle entries are
		// overwritten by updateCopyMenuLabels with the session's configuration names, or with
		// bracketed names for configurations that are not loaded.
		this.copyFromNames = new String[] {
			resources.getLabel("factory"), " 1 ", " 2 ", " 3 ", " 4 ", " 5 ", " 6 ", " 7 ", " 8 ",
			resources.getLabel("base")
		};
		// These ten entries fill powerUpCombo, so a session powerUpConfig of -1 selects index 0
		// and configuration 3 selects index 4.
		this.copyToNames = new String[] {
		    resources.getLabel("existing"), resources.getLabel("factory"), " 1 ", " 2 ", " 3 ", " 4 ", " 5 ", " 6 ", " 7 ", " 8 "
		};

		this.menuKeys = com.dalvivik.pma.products.ProductFrame.getPreferences().menuKeys;
		this.initUi();
		this.frame = this;
	}

	/**
	************************************************************************
	* Makes sure the active configuration, if any, is saved.  The 'open'
	* flag selects the prompt text (open or upload); 'allowCancel' offers
	* a Cancel button that aborts the action.  Resets the selected
	* configuration and copy indexes and shows the wait cursor.
	************************************************************************
	*/

	private boolean prepareSession(boolean open, boolean allowCancel) {
		boolean done = true;

		// context picks the prompt in confirmSaveChanges: 1 asks to save before opening, 2 before
		// uploading, and 0 (used by closeWindow) before exiting.
		int context = 1;

		if (session != null) {
			session.closeEditors();
		}

		if (!open) {
			context = 2;
		}

		// A refused save stops here, before the resets below.
		if (!confirmSaveChanges(allowCancel, context)) {
			return false;
		}

		// Reached only once the save question is settled. The wait cursor set below is put back by
		// applySession, by openFile when the chooser is cancelled, or by UploadThread at its end.
		activeConfig = 0;
		copySource = 0;
        copyDest = -1;

		setCursor(new Cursor(Cursor.WAIT_CURSOR));

		return done;
	}

	/**
	*************************************************************************
	* Shows a newly activated configuration in the tree, or restores the
	* backup session when 'enable' is false.
	*************************************************************************
	*/

	final void applySession(boolean enable, boolean cfgUpload, boolean filterByState, boolean renderModified, boolean makeBackup) {
		// cfgUpload re-applies the rule store to every loaded configuration. filterByState and
		// renderModified pass through to addMenuNodes. makeBackup true keeps the backup session
		// alive and leaves the migration-report menus as they are, so the view modes and the
		// report can still compare the two models.
		if (enable) {
		    activeSession = session;
		    markEditableMenus();
		    if (cfgUpload) {
               // Each loaded configuration index is handed to the store with setCaseIndex before
               // applyRules runs, first with true and then with false; MigrateThread follows the
               // same order.
               for (int i=0; i < session.configLoaded.length; i++) {
                    if (session.configLoaded[i]) {
                        session.store.setCaseIndex(i);
                    }
               }
               session.store.applyRules(true);
               session.store.applyRules(false);
		    }

		    // rebuildTree chooses activeSession again from viewMode, so in the removed and
		    // original views the tree shows the backup even though activeSession was just set to
		    // the edited session.
		    rebuildTree(filterByState, renderModified);

		    // Replaces the "no configuration" placeholder label, which initUi put in the scroll
		    // pane, with the tree.
		    treeScroll.setViewportView(tree);
		    setSessionControls(enable);

		    if (!makeBackup) {
		    	setMigReportEnabled(false);
		    }

		    updateLabels(0); // One value for all
		    setCopySource(0); // Set copy menus to factory setting

		    // The argument 0 means the current language is selected whenever the combo holds at
		    // least one item.
		    refreshLanguageCombo(0);

		    // Without makeBackup the old model is no longer needed; after an upload this leaves
		    // backupSession null, so UploadThread's later disposal finds nothing to do.
		    if (backupSession != null && !makeBackup) {
		    	backupSession.dispose();
		    	backupSession = null;
		    }
		} else {
		    // The disabled branch only swaps the sessions: the tree, combos and session controls
		    // are left as they were.
		    restoreSession();
		}

		setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
	}

	/***************************************************************************
	* Uploads the configuration file names from the printer and records the
	* CST type found. Returns a string array of names.
	***************************************************************************
	*/

	private String[] uploadConfigNames(PrinterSession printer) {
		CstUploader cstUploader = new CstUploader(this, printer, true);
		// With the frame registered as observer, each upload event goes through update to
		// onUploadStatus and appears in the status line.
		cstUploader.addObserver(this);
		// run is called directly rather than through a new Thread, so the upload runs on the
		// calling thread (UploadThread in this class); awaitCompletion follows before the type and
		// names are read.
		cstUploader.run();

		cstUploader.awaitCompletion();
		uploadResult = cstUploader.getCstType();

		return cstUploader.getCstNames();
	}

    /**
     * Dispatches on the class of the observable. An argument is used only for the 'update_labels'
     * command (as an Integer) and for CstUploader events (as an UploadEvent); other observables
     * are ignored.
     */
    public void update(Observable o, Object arg) {
	   if (o instanceof ConfigModel) {
	       onConfigEvent((ConfigModel) o, arg);
	   }
	   else
	    if (o instanceof ConfigDownloader) {
	       onDownloadEvent((ConfigDownloader) o);
	    }
	    else
	     if (o instanceof CstUploader) {
	        onUploadStatus((CstUploader.UploadEvent) arg);
	     }
    }

    private void onUploadStatus(CstUploader.UploadEvent evt) {

    	int status = evt.getState();

    	// States below 100, and 101 to 103, show the generic uploading-CST message; any other
    	// state of 100 or more shows the event's own message. For example 5 or 102 shows
    	// 'uploadingCstInfo', while 100 or 150 shows evt.getMessage().
    	if (status >= 100) {
    		switch(status) {
    			case 101:
    			case 102:
    			case 103:
    				break;
    			default:
    				showStatus(evt.getMessage(), null);
    				return;
    		}
    	}

    	showStatus(resources.getMessage("uploadingCstInfo"), null);
    }


    private void onConfigEvent(ConfigModel session, Object state) {
	   String color, value;

	   // The suffix of the observed state selects the handling: "msg" shows the first message,
	   // "cmd" runs a named command, and "both" combines a status label with a message. Any other
	   // suffix is ignored.
	   value = session.getObservedState();

	   if (value.endsWith("msg")) {
	       showStatus(session.getObservedMsg(0), null);
	   }
	   else
	    if (value.endsWith("cmd")) {
	       color = session.getObservedCommand();

	       if (color.equals("toggle_menus")) {
	           setMigReportEnabled(true);
	       }
	       else
	        if (color.equals("show")) {
	           rebuildTree(false, true);
	        }
	        else
	         if (color.equals("update_labels")) {
                // The observer argument must be an Integer here; it becomes the updateLabels
                // index, where 0 refreshes every open editor.
                updateLabels(((Integer) state).intValue());
	         }
	    }
	    else
	     if (value.endsWith("both")) {
	        value = session.getObservedCommand();

	        if (value.equals("received")) {
		        // loadLanguage sets mode 1 and isLanguageSupported sets mode 2, and both reset it
		        // to 0 afterwards; a mode outside 0 to 3 leaves the status line unchanged for a
		        // 'received' event.
		        switch(session.migrationMode)
		        {
		            case 0:
                        showStatus(resources.getLabel("uploadConfigs"), session.getObservedMsg(0));
		                break;

		            case 1:
                        showStatus(resources.getLabel("uploadLang"), session.getObservedMsg(0));
		                break;

		            case 2:
                        showStatus(resources.getLabel("verifyLangs"), session.getObservedMsg(0));
		                break;

		            case 3:
                        showStatus(resources.getLabel("checkForMigration"), session.getObservedMsg(0));
		                break;
		        }
            }
            else
             if (value.equals("complete")) {
                showStatus(session.getObservedMsg(0), null);
	        }
	   }
    }

    /**
     * UploadThread passes an already-resolved message here rather than a key; when that text has
     * no label entry, the fallback shows it as it is.
     */
    void showMessageKey(String key) {
    	// Looks the key up as a label; falls back to the key itself.
    	String msg = resources.getLabel(key);

    	if (msg == null) {
    		msg = key;
    	}

        showStatus(msg, null);

    }

	private void onDownloadEvent(ConfigDownloader cfg) {
		// The observable state string selects the handling, and any state not listed falls through
		// to showing the first observed message.
		if (cfg.observableState.equals("downloadConfig:cstInfo")) {
		    showStatus(resources.getMessage("uploadingCstInfo"), null);
		}
		else
		if (cfg.observableState.equals("downloadConfig:cstWarning")) {
		    // A CST warning is handed to CstWarningThread on its own thread, so this observer callback
		    // returns without waiting for it.
		    new CstWarningThread(this, cfg, this).start();
		}
		else
		 if (cfg.observableState.equals("downloadConfig:cstError")) {
		    // Message 1 serves twice: as a label key for the status line, and as the first line of
		    // the error dialog, with message 0 below it.
		    String option = cfg.getObservedMsg(1);

		    showMessageKey(option);

		    JOptionPane.showMessageDialog(this, option + "\n\n" + cfg.getObservedMsg(0), resources.getTitle("error"), JOptionPane.ERROR_MESSAGE);
		}
		else {
			showStatus(cfg.getObservedMsg(0), null);
		}
	}

	/**
	************************************************************************
	* Adds nodes for the specified tree node and all subnodes that are
	* below the specified node in the hierarchy.  Set the 'filterByState'
	* flag to leave out menus whose state code is 0; menus with state
	* code 10 are never added.  With 'renderModified' set, a migration
	* report node is placed under the 'save_menu' node.
	************************************************************************
	*/

    private void addMenuNodes(ConfigTreeNode node, boolean filterByState, boolean renderModified) {
	   // inc is the next child position under node. When the report node is added it takes
	   // position 0, so the menu children follow it.
	   int inc = 0;
	   @SuppressWarnings("unused")
	   int unusedCount = 0;

	   // Get the menu associated with this node

	   PmaCfgMenu m = (PmaCfgMenu) node.getUserObject();

	   if (m != null) {

	   	   // Only a node whose menu is tagged 'save_menu' gets the report entry, and
	   	   // renderModified is passed down the recursion unchanged.
	   	   if (m.getTag().equals("save_menu") && renderModified) {
	   	   	   if (reportMenu != null) {
	   	   	   	  reportMenu.dispose();
	   	   	   }

	   	   	   // The report menu is bound to activeSession, so it belongs to whichever model the
	   	   	   // tree is showing.
	   	   	   reportMenu = new PmaCfgMenu("report_warnings", activeSession);

               MenuPath p = new MenuPath(reportMenu);
               p.setTitle("save_menu");
               p.setDepth(6);  // Position 6 marks the report entry
               p.setHint("Double click to view migration settings report ");
               reportMenu.states.add(p);

	   	   	   // Every pchMessage slot gets the same text, so the entry reads the same whichever
	   	   	   // slot the renderer uses.
	   	   	   for (int i = 0; i < reportMenu.pchMessage.length; i++) {
	   	   	   	  reportMenu.pchMessage[i] =  "Migration Report";
	   	   	   }

	   	   	   ConfigTreeNode reportNode = new ConfigTreeNode(reportMenu);

	   	   	   // Append report node to the 'save_menu' node's child collection

	   	   	   m.addNode(reportNode);
	   	   	   // m.addNode links the menu to its tree node so refreshNodes can later repaint every
	   	   	   // node that shows this menu.
	   	   	   treeModel.insertNodeInto(reportNode, node, inc++);
	   	   }

	   	   if (m.children != null) {
	            for (int i = 0; i < m.children.size(); i++) {
		           int itemState = 0;

		           PmaCfgMenu cfgItem = (PmaCfgMenu) m.children.elementAt(i);

				   if (cfgItem != null) {
					   // Feature items are skipped together with all their submenus, since
					   // recursion happens only for nodes that were added.
					   if (!cfgItem.fFeature) {

							// Only editable menus with a first message are listed;
							// markEditableMenus sets fEditable on the subtrees under the MENU_KEYS
							// roots before a tree is built.
							if (cfgItem.isEditableMenu() && (cfgItem.pchMessage[0] != null)) {
								itemState = ConfigModel.getStateCode(m, cfgItem);

								// With filterByState false, state 0 passes; state 10 is left out
								// in both cases. For example, with filtering on, state 0 is
								// skipped and state 3 is added, while state 10 is skipped with or
								// without filtering.
								if (!filterByState || itemState != 0) {
									if (itemState != 10) {
				            			// With showHidden set every menu passes; otherwise a menu
				            			// is kept only when its access flags for its active
				            			// configuration have neither of the bits 0x80 and 0x10
				            			// set.
				            			if (showHidden || ((cfgItem.fAccess[cfgItem.getActiveCfg()] & 0x90) == 0)) {
					         				ConfigTreeNode treeNode = new ConfigTreeNode(cfgItem);
				            				m.addNode(treeNode);
						        			treeModel.insertNodeInto(treeNode, node, inc++); // Append this node to the parent's child collection
				            				if (cfgItem.hasChildren()) {
               		                 			addMenuNodes(treeNode, filterByState, renderModified); // Add any submenus for this item
				            				}
		        						}
                                	}
                            	}
                        	}
                    	}
                	}
	            }
	        }
	   }
    }

	/**
	 * Builds a new tree model rooted at 'save_menu' from the session that
	 * belongs to the current view mode.
	 */
	private void rebuildTree(boolean filterByState, boolean renderModified) {
		// The removed and original views read the backup model; every other mode reads the edited
		// session.
		if (viewMode != VIEW_NORMAL && viewMode != VIEW_MIGRATED && viewMode != VIEW_MODIFIED) {
			activeSession = backupSession;
		} else {
			activeSession = session;
		}

		// create is true so the root menu exists even in a model that lacks one.
		PmaCfgMenu rootMenu = findMenu("save_menu", true);
		ConfigTreeNode rootNode = new ConfigTreeNode(rootMenu);

		// A new model is built on each call, so the previous ConfigTreeNode objects are dropped
		// rather than updated.
		treeModel = new DefaultTreeModel(rootNode);
		addMenuNodes(rootNode, filterByState, renderModified);

		tree.setModel(treeModel);
		tree.setCellRenderer(new ConfigTreeCellRenderer());
		tree.putClientProperty("JTree.lineStyle", "Angled");
		// Selecting the root gives key handling and getSelectedNode a starting node.
		tree.setSelectionPath(new TreePath(rootNode.getPath()));

		ToolTipManager.sharedInstance().registerComponent(tree);
	}

	/**
	 * Walks children by index until getChild returns null, so the first null ends the scan of that
	 * level; every descendant reached becomes editable.
	 */
	private void markEditable(PmaCfgMenu menu) {
		int i = 0;

		while (true) {
			PmaCfgMenu child = menu.getChild(i++);

			if (child == null) {
				return;
			}

			child.fEditable = true;

			if (child.hasChildren()) {
				markEditable(child);
			}
		}
	}

	private void markEditableMenus() {
		// Tags missing from the model are skipped because the lookup is made with create false.
		for (int i = 0; i < ConfigConstants.MENU_KEYS.length; i++) {
			PmaCfgMenu m = findMenu(ConfigConstants.MENU_KEYS[i], false);

			if (m != null) {
				m.fEditable = true;
				markEditable(m);
			}
		}
	}

	/**
	 * Lookups follow activeSession, so in the removed and original views they resolve against the
	 * backup model.
	 */
	public PmaCfgMenu findMenu(String tag, boolean create) {
		return PmaCfgMenu.getMenu(tag, activeSession, create);
	}

	/**
	 * Finds a screen position for a window of the given size that no open
	 * menu editor already occupies, stepping diagonally across the screen.
	 */
	public Point findFreeLocation(Dimension size) {
		// Each pass steps 50 pixels right and down from (startX, 0) while the window still fits on
		// screen. A spot counts as taken only when an open editor sits at exactly that point. For
		// a 300 by 200 window the first pass tries (0,0), (50,50) and so on; the next pass starts
		// at x = 33, since 50 * 2 / 3 = 33.
		int startX = 0;
		Dimension step = new Dimension(50, 50);
		Point point = new Point(0, 0);
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();

		while (true) {
			point.x = startX;
			point.y = 0;

			while (point.x + size.width < screenSize.width && point.y + size.height < screenSize.height) {
				boolean taken = false;
				// Open editors are found through session, not activeSession.
				Enumeration e = session.getMenuElements();

				while (e.hasMoreElements()) {
					PmaCfgMenu m = (PmaCfgMenu) e.nextElement();

					if (m.eMenu != null) {
						Point location = m.eMenu.getLocation();

						if (location.x == point.x && location.y == point.y) {
							taken = true;
						}
					}
				}

				if (!taken) {
					return point;
				}

				point.x += step.width;
				point.y += step.height;
			}

			// Once a pass cannot start with the full width on screen, the search stops and returns
			// the position it last reached.
			if (startX + size.width >= screenSize.width) {
				return point;
			}

			startX += step.width * 2 / 3;
		}
	}

	public void loadLanguage(PrinterSession printer, String language) {
		int index = session.indexOfDisplayName(language);
		// Language n is requested as section 5 + n, so language index 2 sets sections[7]; the
		// 14-slot layout matches the selection arrays built by the upload and migrate actions.
		boolean[] sections = new boolean[14];

		sections[5 + index] = true;
		// Mode 1 makes 'received' events show the language-upload label in onConfigEvent.
		session.migrationMode = 1;

		if (session.downloadSections(printer, sections, true, true)) {
			languageCombo.setSelectedItem(language);
			session.currentLanguage = index;
		} else {
			JOptionPane.showMessageDialog(this, resources.getMessage("uploadFailed"), resources.getTitle("error"), JOptionPane.ERROR_MESSAGE);
			// On failure the combo is put back to the name of the language currently in use.
			languageCombo.setSelectedItem(ConfigModel.tagToDisplayName(session.languageTags[session.currentLanguage]));
		}

		session.migrationMode = 0;
	}

	private boolean isLanguageSupported(PrinterSession printer, String language) {
		boolean found = false;
		// A separate probe model is downloaded so the session being edited is left untouched; it
		// is built with this frame as observer, so its events reach the status line.
		ConfigModel probe = new ConfigModel(this);

		// Mode 2 makes 'received' events show the verify-languages label while the probe
		// downloads.
		probe.migrationMode = 2;

		if (probe.downloadFromPrinter(printer)) {
			String[] tags = probe.loadLanguageTags();

			for (int i = 0; i < tags.length; i++) {
				// The display name is turned into a tag and compared with each tag the printer
				// reported; the first match ends the loop.
				if (tags[i].equals(ConfigModel.displayNameToTag(language))) {
					found = true;
					break;
				}
			}
		}

		probe.migrationMode = 0;

		return found;
	}

	/**
	 * Returns whether the configuration is available; factory (0) and
	 * base (9) always are.
	 */
    public boolean isConfigEnabled(int index) {
    	if (index < 0 && index > 9) {
    		return false;
    	}

    	// Factory and base are accepted without consulting the session; other indexes are looked
    	// up in session.configLoaded, not activeSession.
    	if (index == 0 || index == 9) {
    		return true;
		}

		return session.configLoaded[index];
    }

    /**
     * The result is true when the selection is refused: for example, index 3 with configLoaded[3]
     * false returns true and leaves activeConfig unchanged. Indexes 0 and 9 are always accepted,
     * and on success every menu element gets the new active configuration.
     */
    public boolean selectConfig(int index) {
	    PmaCfgMenu m;
	    boolean error = false;

        if (index > 0 && index < 9) {
	    	if (!activeSession.configLoaded[index]) {
	       		error = true;
	    	}
        }

        if (!error) {
        	activeConfig = index;
            Enumeration e = activeSession.getMenuElements();

	        while (e.hasMoreElements()) {
	    		m = (PmaCfgMenu) e.nextElement();
	            m.setActiveCfg(index);
	        }
        }

		return error;
	}

	/**
	**********************************************************************
	 * Blocks input through the glass pane and shows the wait cursor
	 * while disabled.
	 **********************************************************************
	 */

	public void setEnabled( boolean status) {
    	// Overrides JFrame.setEnabled without calling the superclass: the frame stays enabled, and
    	// a visible glass pane carrying mouse listeners takes mouse input away from the components
    	// beneath it.
    	getGlassPane().setVisible(!status);
    	getGlassPane().setCursor(new Cursor(status ? Cursor.DEFAULT_CURSOR : Cursor.WAIT_CURSOR));
    }

	/**
	**********************************************************************
	 * Populates the languageCombo list with language names available
	 * for the current configuration.
	 **********************************************************************
	 */

	public void refreshLanguageCombo(int reset) {
	    // The listener is removed while items change, so removing and adding entries does not run
	    // actionPerformed as if the user had chosen a language.
	    languageCombo.removeActionListener(this);

    	if (languageCombo.getItemCount() > 0) {
	        languageCombo.removeAllItems();
	    }

        String[] list = activeSession.loadLanguageTags();

	    for (int i = 0; i < list.length; i++) {
	    	// In the STATE_LOADED state only languages whose sectionLoaded flag is set are listed,
	    	// so combo positions no longer equal tag indexes; syncCombosToSession counts the gaps
	    	// back in.
	    	if (activeSession.loadState == ConfigModel.STATE_LOADED) {
		    	if (activeSession.sectionLoaded[i]) {
					languageCombo.addItem( ConfigModel.tagToDisplayName(list[i])); // add the language to the combo box
		    	}
		    } else {
				languageCombo.addItem( ConfigModel.tagToDisplayName(list[i])); // add the language to the combo box
	    	}
		}

	    // Callers pass 0, so the current language is selected as soon as the combo holds any item;
	    // it is matched by display name, not by position.
	    if (languageCombo.getItemCount() > reset) {
		    String tag = list[activeSession.currentLanguage]; // Get the current language
            languageCombo.setSelectedItem(ConfigModel.tagToDisplayName(tag));
	    }

		languageCombo.addActionListener(this);
	}

	/**
	 * Conditionally enables the menu copyFrom, delete and download items,
	 * and updates their text.
	 */
	private void updateCopyMenuLabels(int n)
	{
		String name;
		boolean enable = true;

		// n runs from 1 to 8, while configuration names are zero-based, hence n - 1. For example,
		// n = 3 and not loaded with name "X" stores "[X]" in copyFromNames[3] and copyToNames[4],
		// and disables the copyFrom3, delete3 and downld3 items.
		if (activeSession.configLoaded[n])
		{
		    name = activeSession.getConfigName(n-1);
		}
		else
		{
		    name = new String("[" + activeSession.getConfigName(n-1) + "]");
		    enable = false;
		}

		this.copyFromNames[n] = name;
		this.copyToNames[n+1] = name;

    // Attempts to look up which menu item refers to 1, 2, 3, etc.

		JMenuItem item = MessageBundle.findMenuItem(menuBar, "copyFrom" + n);

        item.setText(name);
        item.setEnabled(enable);

    // copyToNames array has a locale'd name at [0] for the 'existing' item,
    // with factory in position [1].

        MessageBundle.findMenuItem(menuBar, "copyTo" + n).setText(name);         // 1 to 8

        item = MessageBundle.findMenuItem(menuBar, "delete" + n);
        item.setText(name);
        item.setEnabled(enable);

        item = MessageBundle.findMenuItem(menuBar, "downld" + n);
        item.setText(name);
        item.setEnabled(enable);
	}

	/**
	 * Updates the comboboxes and the copy menu labels with menu names
	 * from the currently loaded configuration.
	 *
	 * <p>The index value indicates what updates should occur. A value
	 * of 0 forces updating all labels; otherwise, this indicates the
	 * only menu item that needs its label changed.</p>
	 */
	public void updateLabels(int updateIndex) {
		Enumeration e = activeSession.getMenuElements();
	    PmaCfgMenu item;
	    int num;

	    // All eight slots are relabelled whatever updateIndex is; only the editor refresh below
	    // depends on it.
	    for( num=1; num<=8; num++) {
	        updateCopyMenuLabels( num);
	    }

        // refreshConfigCombos also calls selectConfig with the session's stored configuration
        // number, so this call makes that configuration the displayed one again.
        refreshConfigCombos();

		while (e.hasMoreElements()) {
			item = (PmaCfgMenu) e.nextElement();

			// Only menus with an open editor window are refreshed.
			if (item.eMenu == null) {
            	continue;
			}

			if (updateIndex == 0) {	// [all]
				item.eMenu.update();
            } else {
				item.eMenu.update(updateIndex);
			}
		}
	}

	public void actionPerformed(ActionEvent e) {
		Object source = e.getSource();
		String text;
		int num;

        // The item-count check ignores events fired while the combo is empty.
        if (source == configCombo && configCombo.getItemCount() > 0) {
        	if (selectConfig(configCombo.getSelectedIndex())) {
        	    configCombo.setSelectedIndex(activeConfig);  // Reset display to current if the selection was refused
        	}

			refreshTree();
		} else if (source == languageCombo) {
			text = (String) languageCombo.getSelectedItem(); // Get the language name being requested
			num = activeSession.indexOfDisplayName(text);

			// In the STATE_LOADED state the combo lists only loaded languages, so the choice can
			// be shown at once.
			if (activeSession.loadState == ConfigModel.STATE_LOADED) {
				languageCombo.setSelectedItem(text);

				activeSession.currentLanguage = num;
				refreshTree();
			} else {
			    // A language that is not loaded yet is fetched from the printer.

	            if (!activeSession.sectionLoaded[num]) {
	            	// A language not yet loaded is fetched on ConnectThread; while one runs,
	            	// further requests are ignored and the combo keeps the requested name until
	            	// the thread resets it.
	            	if (!connectInProgress) {
						(new ConnectThread(this)).start();
	            	}
	        	} else {
	            	languageCombo.setSelectedItem(text);
	            	activeSession.currentLanguage = num;
					refreshTree();
	        	}
			}

		} else if (source == powerUpCombo) {
			// refreshConfigCombos disables this combo while refilling it, so the events its refill
			// fires are ignored here.
			if (powerUpCombo.isEnabled() && powerUpCombo.getItemCount() > 0) {

		        int index = powerUpCombo.getSelectedIndex();

				// Combo index minus one is the configuration number. For example, index 1 is
				// factory and is always accepted; index 4 is configuration 3 and is accepted only
				// if it is loaded; a refused index puts back powerUpIndex.
				if (index > 0 && isConfigEnabled(index - 1)) {
						powerUpCombo.setSelectedIndex(index);
						powerUpIndex = index;

						session.powerUpConfig = index - 1;
				} else if (index == 0) {
						powerUpCombo.setSelectedIndex(index);
						powerUpIndex  = index;

						session.powerUpConfig = index - 1; // 'no change' if zero, else corresponding package number
				} else {
					powerUpCombo.setSelectedIndex(powerUpIndex);
				}

				powerUpCombo.revalidate();
			}
		}
	}

	/**
	 * Registers the menu actions and builds the menu bar, toolbar, tree
	 * area, selector combo boxes and status line.
	 */
	private void initUi() {
		// Create the menu

        String[] actives = { "open","save","saveas","close",
        	"copyFromFact","jcbformatted","jcbAdded","jcbLocationChange","jcbValueChange",
        	"copyFrom1","copyFrom2","copyFrom3","copyFrom4",
			"copyFrom5","copyFrom6","copyFrom7","copyFrom8","copyFromBase",
			"copyToFact","copyTo1","copyTo2","copyTo3","copyTo4",
			"copyTo5","copyTo6","copyTo7","copyTo8",
			"delete1","delete2","delete3","delete4",
			"delete5","delete6","delete7","delete8",
			"names","factoryEdit",
			"expandTree","collapseTree","refreshTree",
			"origMenus","removedMenus","migMenus","modMenus",
			"angledLines","horizLines","noLines",
			"hide","unhide","hideSub","unhideSub","hideAll","unhideAll",
			"migReport","migrate","migrateHelp",
			"downldAll","downldNames","downldFact",
			"downld1","downld2","downld3","downld4",
			"downld5","downld6","downld7","downld8",
			"upldAll"
		};

		// Each action is registered under its name, so createMenuBar and createToolBar can attach
		// it to the item or button of the same name; MenuAction then switches on that name.
		for (int i = 0; i < actives.length; i++) {
            MenuAction active = new MenuAction(this, actives[i]);  // This define the routine that will be called when this action is used

            resources.register(active.getValue(Action.NAME), active);
		}

		this.menuBar = resources.createMenuBar();
		this.toolBar = resources.createToolBar();
        this.setJMenuBar(menuBar);

		getContentPane().setLayout(new BorderLayout());

		languageCombo.addActionListener(this);
		configCombo.addActionListener(this);
		powerUpCombo.addActionListener(this);

        tree.setEditable(false);
        tree.addKeyListener(new TreeKeyListener(this));

		// Holding Shift while using the 'subdownload' menu clears fullDownload for the next
		// download.
		JMenuItem item = MessageBundle.findMenuItem(menuBar, "subdownload");

		// The flag is cleared on a key press with Shift held while that menu has keyboard focus,
		// and handleDownload hands it to the next DownloadThread.
		item.addMenuKeyListener(
        	new MenuKeyListener() {
        		public void menuKeyPressed(MenuKeyEvent e) {
					if (e.isShiftDown()) {
        				fullDownload = false;
				    }
				}

				public void menuKeyTyped(MenuKeyEvent e) {}
				public void menuKeyReleased(MenuKeyEvent e) {}
			}
		);

	    Container cp = this.getContentPane();
	    cp.setLayout(new BorderLayout());

	    cp.add(toolBar, BorderLayout.NORTH);

	    Box southBox = new Box(BoxLayout.Y_AXIS);
	    cp.add(southBox, BorderLayout.SOUTH);

	    JPanel panel = new JPanel(new GridBagLayout());
	    panel.setLayout(new GridBagLayout());

	    southBox.add(panel);

	    // Add status label to the bottom of the screen

	    statusLabel.setBorder(new BevelBorder(BevelBorder.LOWERED));

	    JPanel statusPanel = new JPanel(new BorderLayout());
	    statusPanel.add(statusLabel, BorderLayout.CENTER);

	    southBox.add(statusPanel);

	    // Add tree to the middle

	    placeholderLabel = new JLabel("( " + resources.getLabel("noConfigLoaded") + " )");
	    placeholderLabel.setBackground(tree.getBackground());
	    placeholderLabel.setOpaque(true);
	    placeholderLabel.setVerticalAlignment(JLabel.TOP);

	    // The placeholder stays in the scroll pane until applySession replaces it with the tree.
	    this.treeScroll = new JScrollPane( placeholderLabel);
	    treeScroll.setBackground(Color.white);

	    cp.add(treeScroll, BorderLayout.CENTER);

	    Insets in5x5 = new Insets(0,5,0,5);

	    JLabel c = new JLabel(resources.getLabel("displayedConfig"));
	    JLabel l = new JLabel(resources.getLabel("displayedLanguage"));
	    JLabel p = new JLabel(resources.getLabel("powerUpConfig"));

	    // These listeners give the glass pane something to deliver mouse events to, so when
	    // setEnabled(false) shows it, clicks do not reach the frame's components.
	    getGlassPane().addMouseListener( new GlassMouseHandler(this));
	    getGlassPane().addMouseMotionListener( new GlassMouseMotionHandler(this));

	    panel.add(l, new GridBagConstraintsCreator(0,0,1,1,1.0,1.0,GridBagConstraints.WEST,GridBagConstraints.NONE,in5x5,0,0));
	    panel.add(languageCombo, new GridBagConstraintsCreator(0,1,1,1,0.0,1.0,GridBagConstraints.WEST,GridBagConstraints.HORIZONTAL,new Insets(0, 5, 5, 5),0,0));

	    panel.add(c, new GridBagConstraintsCreator(1,0,1,1,1.0,0.0,GridBagConstraints.WEST,GridBagConstraints.NONE,in5x5,0,0));
	    panel.add(configCombo, new GridBagConstraintsCreator(1,1,1,1,0.0,0.0,GridBagConstraints.WEST,GridBagConstraints.HORIZONTAL,new Insets(0, 5, 5, 5),0,0));

	    panel.add(p, new GridBagConstraintsCreator(2,0,1,1,1.0,0.0,GridBagConstraints.WEST,GridBagConstraints.NONE,in5x5,0,0));
	    panel.add(powerUpCombo, new GridBagConstraintsCreator(2,1,1,1,0.0,0.0,GridBagConstraints.WEST,GridBagConstraints.HORIZONTAL,new Insets(0, 5, 5, 5),0,0));

		// All three combos take the language combo's preferred size, measured while it is still
		// empty, so the three columns line up.
		Dimension d = languageCombo.getPreferredSize();
		languageCombo.setPreferredSize(d);
		configCombo.setPreferredSize(d);
		powerUpCombo.setPreferredSize(d);

    	// Session-dependent controls start disabled and are enabled by applySession once a model
    	// is shown.
    	setSessionControls(false);

		MessageBundle.findMenuItem(menuBar, "subMigResults").setEnabled(false);
		resources.getMenuItem("migReport").setEnabled(false);

    	com.dalvivik.pma.gui.WindowLocator.placeWindow(parent, this);
    }

    /**
     * Turns on or off the controls that need a loaded session; the migration-report items are
     * handled separately by setMigReportEnabled.
     */
    private void setSessionControls(boolean onOffSwitch) {
    	resources.getMenuItem("save").setEnabled(onOffSwitch);
    	resources.getMenuItem("saveas").setEnabled(onOffSwitch);

      	MessageBundle.findMenuItem(menuBar, "edit").setEnabled(onOffSwitch);
      	MessageBundle.findMenuItem(menuBar, "view").setEnabled(onOffSwitch);
      	MessageBundle.findMenuItem(menuBar, "subdownload").setEnabled(onOffSwitch);

      	resources.getMenuItem("downldAll").setEnabled(onOffSwitch);
      	resources.getMenuItem("migrate").setEnabled(onOffSwitch);

      	languageCombo.setEnabled(onOffSwitch);
      	configCombo.setEnabled(onOffSwitch);
      	powerUpCombo.setEnabled(onOffSwitch);
    }

	/**
	 * Enabled when a session sends the 'toggle_menus' command, and disabled by applySession when
	 * no backup is kept.
	 */
	private void setMigReportEnabled(boolean onOffSwitch) {
    	MessageBundle.findMenuItem(menuBar, "subMigResults").setEnabled(onOffSwitch);
    	resources.getMenuItem("migReport").setEnabled(onOffSwitch);
	}

	/**
	 * Broader than setSessionControls: also covers the file and migration menus, upload and open,
	 * the tree's selection model and key events, and the cursor.
	 */
	public void setMenusEnabled(boolean status) {
		JMenuItem menu;
        JMenuItem item;

		JMenuItem fileMenu = MessageBundle.findMenuItem(menuBar,"file");
		fileMenu.setEnabled(status);

		menu = MessageBundle.findMenuItem(menuBar,"edit");
		menu.setEnabled(status);

		menu = MessageBundle.findMenuItem(menuBar,"view");
		menu.setEnabled(status);

		menu = MessageBundle.findMenuItem(menuBar,"migration");
		menu.setEnabled(status);

		item = MessageBundle.findMenuItem(menuBar,"subdownload");

		item.setEnabled(status);

		item = resources.getMenuItem("migrate");
		item.setEnabled(status);

		item = resources.getMenuItem("upldAll");
		item.setEnabled(status);

		item = resources.getMenuItem("open");
		item.setEnabled(status);

		item = resources.getMenuItem("save");
		item.setEnabled(status);

		languageCombo.setEnabled(status);
		configCombo.setEnabled(status);
		powerUpCombo.setEnabled(status);

		if (status) {
		    // Disabling set the selection model to null, so enabling borrows a fresh one from a
		    // throwaway JTree.
		    JTree t = new JTree();

		    tree.setSelectionModel(t.getSelectionModel());
	  		tree.getSelectionModel().setSelectionMode( TreeSelectionModel.SINGLE_TREE_SELECTION);
	  		enableEvents(AWTEvent.KEY_EVENT_MASK);
		} else {
		    tree.setSelectionModel(null);
	  		disableEvents(AWTEvent.KEY_EVENT_MASK);
		}

		tree.clearSelection();
		tree.setEnabled(status);

		setCursor( new Cursor(!status ? Cursor.WAIT_CURSOR : Cursor.DEFAULT_CURSOR));
	}

	/**
	 *************************************************************************
	 * Checks if any changes need to be saved in the current config. session.
	 *
	 * <p>If 'allowCancel' is true the prompt offers a Cancel button, and
	 * a cancelled save also cancels the caller's action.</p>
	 *
	 * <p>Returns false if the caller's action should not go ahead.</p>
	 *************************************************************************
	 */

	private boolean confirmSaveChanges(boolean allowCancel, int context) {
	    // A missing or clean session returns true without any prompt.
	    boolean good = true;
	    String message = "";
	    int dialogType = 0;

	    if (session != null && session.dirty) {
	        dialogType = (allowCancel) ? JOptionPane.YES_NO_CANCEL_OPTION : JOptionPane.YES_NO_OPTION;

			// A migrated session always uses the converted-config prompt and keeps refreshPending;
			// the other prompts clear refreshPending before the question is asked.
			if(session.migrated) {
	            message = resources.getMessage("saveConvertedConfig");
			}
			else
			{
				if (session.loadState == ConfigModel.STATE_IMPORTED) {
		            message = resources.getMessage("saveUploadedConfig");
    			} else
    			if (context == 1) {
	            	message = resources.getMessage("saveBeforeOpen");
    	        } else
	            if (context == 2) {
	                message = resources.getMessage("saveBeforeUpload");
	            } else {
                	message = resources.getMessage("saveBeforeExit");
	            }

			    session.refreshPending = false;
			}

    	    switch (JOptionPane.showConfirmDialog(this, message, resources.getTitle("question"), dialogType)) {
        		case JOptionPane.YES_OPTION: {
            		saveAs();

           	    	// saveAs leaves dirty set when the chooser is cancelled or the write fails;
           	    	// with allowCancel that stops the caller, but without it a Yes lets the action
           	    	// continue unsaved.
           	    	if (session.dirty && allowCancel) {
            	    	// The save was not completed
                    	good = false;
           	    	}
           	    	break;
                }

    			// No clears both flags, so the same question is not asked again by a later prompt.
    			case JOptionPane.NO_OPTION: {
                	session.dirty = false;
    			    session.migrated = false;
    			    break;
            	}

    			// Closing the dialog counts as Cancel, even for the Yes/No form.
    			case JOptionPane.CLOSED_OPTION:
    			case JOptionPane.CANCEL_OPTION: {
			   	    good = false;
			   	    break;
			    }
			}
		}

		return good;
	}

	public void notifyParentClosed() {
		setVisible(false);
		dispose();
	}

	/**
	 * Disposes both models and the report menu before the window itself; activeSession is only
	 * cleared, since it always refers to one of the two models.
	 */
	public void dispose() {
		if (backupSession != null) {
		    backupSession.dispose();
		    backupSession = null;
		}

		if (session != null) {
		    session.dispose();
		    session = null;
		}

		activeSession = null;

		copyToNames = null;
		copyFromNames = null;
		if (reportMenu != null) {
	   	   	reportMenu.dispose();
	    }
		super.dispose();
	}

	void showEditFactoryError() {
		JOptionPane.showMessageDialog(this, resources.getMessage("editFactory"), resources.getTitle("error"), JOptionPane.ERROR_MESSAGE);
	}

	/**
	 * Calls nodeChanged on every node breadth-first, so labels repaint after a language or
	 * configuration change without rebuilding the tree.
	 */
	public void refreshTree() {
		if (treeModel != null) {
	    	// Refreshes every node in the tree

			Enumeration items = ((ConfigTreeNode) treeModel.getRoot()).breadthFirstEnumeration();
			ConfigTreeNode node;

			while (items.hasMoreElements()) {
	           node = (ConfigTreeNode)(items.nextElement());
		       treeModel.nodeChanged(node);
		    }
		}
	}

	/**
	 * The null check covers calls made before any session has built a model.
	 */
	public void nodeChanged(TreeNode node) {
		if (treeModel != null) {
			treeModel.nodeChanged(node);
		}
	}

	/**
	************************************************************************
	* Refreshes the tree nodes that show the specified menu.
	************************************************************************
	*/

	public void refreshNodes(PmaCfgMenu m) {
		// The nodes come from the links that addMenuNodes made with addNode, so a menu shown in
		// several places is repainted everywhere.
		Enumeration e = m.getNodes();

		while (e.hasMoreElements()) {
			nodeChanged((TreeNode) e.nextElement());
		}
	}

	private void setCopySource(int n)
	{
	    // Unloaded configurations 1 to 8 are refused, leaving copySource and the menu label
	    // unchanged.
	    if(isConfigEnabled(n) ==  false) {
	    	return;
	    }

	    Enumeration e = activeSession.getMenuElements();

        copySource = n;
        JMenuItem item = MessageBundle.findMenuItem(menuBar, "subcopyFrom");  // label text changes to indicate set value

        // The submenu label names the current source: factory for 0, base for 9, otherwise
        // configuration name n - 1 from activeSession.
        if(copySource  == 0) {
        	item.setText(resources.getLabel("copyFrom") + " " + resources.getLabel("factory"));
        } else {
            if (copySource == 9) {
            	item.setText(resources.getLabel("copyFrom") + " " + resources.getLabel("base"));
            } else {
            	item.setText(new String(resources.getLabel("copyFrom") + " " + activeSession.getConfigName(copySource-1)));
            }
        }

        // Each open editor is told the new source as well.
        while (e.hasMoreElements()) {
            PmaCfgMenu m = (PmaCfgMenu) e.nextElement();

            if (m.eMenu != null) {
		        m.eMenu.setSource(copySource);
	        }
	    }
	}

	void handleCopyFrom(String name) {
	    if (name.equals("copyFromFact")) {
	    	setCopySource(0);
	    } else {
	        if(name.equals("copyFromBase")) {
		        setCopySource(9);
	        } else {
	            // The digit after "copyFrom" gives the index, for example "copyFrom3" gives '3' -
	            // '0' = 3.
	            setCopySource( name.charAt(8) - '0');
	        }
	    }
	}

	public void copyConfig(int src, int dest) {
		if (src == dest) {
			return;
		}

	    // Copying into the factory configuration needs factory editing enabled.

	    if (dest == 0 && !factoryEditing) {
	    	// The copy goes ahead for any other destination, including one not loaded; copySource
	    	// is updated first so open editors show the new source.
	    	showEditFactoryError();
	    } else {
	        this.copyDest = dest;
	        setCopySource(src);
	    	session.copyValue(src, dest);
	    }
	}

	/**
	 * Reordering is done by the menu for the active configuration through the session's store;
	 * only this node is repainted, and the tree is not rebuilt.
	 */
	private void moveMenuUp(ConfigTreeNode node) {
    	((PmaCfgMenu) node.getUserObject()).menuPrev(activeConfig, session.store);
		this.nodeChanged(node);
	}

	private void moveMenuDown(ConfigTreeNode node) {
    	((PmaCfgMenu) node.getUserObject()).menuNext(activeConfig, session.store);
		this.nodeChanged(node);
	}

	/**
	 * Hidden state is kept per configuration, so it changes only for activeConfig, and an open
	 * editor is refreshed to match.
	 */
	private void setMenuHidden(PmaCfgMenu m, boolean status) {
		m.setHide(activeConfig, status);

	    if (m.eMenu != null) {
		    m.eMenu.update();
	    }
	}

	private void hideSelected(boolean status) {
		ConfigTreeNode node = getSelectedNode();

    	// Change hidden state of current node only

    	if (node != null && !node.equals(treeModel.getRoot())) {
	    	// The root node is excluded by the check above, so 'save_menu' is never hidden this
	    	// way.
	    	setMenuHidden((PmaCfgMenu) node.getUserObject(), status);
	    	this.nodeChanged(node);
		}
	}

	/**
	 * breadthFirstEnumeration starts at the selected node, so the node itself changes along with
	 * everything below it.
	 */
	private void hideSubtree(boolean status) {
		ConfigTreeNode rootNode = getSelectedNode();
		if (rootNode == null) {
			return;
		}

		// Change hidden state of all nodes below current node

		Enumeration children = rootNode.breadthFirstEnumeration();
		ConfigTreeNode node;

    	while (children.hasMoreElements()) {
	        node = (ConfigTreeNode) children.nextElement();
			setMenuHidden((PmaCfgMenu) node.getUserObject(), status);
			this.nodeChanged(node);
	    }

	    // The root 'save_menu' stays visible.

    	if (status) {
    	    // Hiding from the root would hide 'save_menu' as well, so the root is made visible
    	    // again afterwards.
    	    if (rootNode.equals(treeModel.getRoot())) {
                setMenuHidden(findMenu("save_menu", false), false);
                this.nodeChanged(rootNode);
			}
		}
	}

	/**
	 * Goes over every menu in session, including menus the tree does not list; the full refresh
	 * afterwards repaints them all.
	 */
	private void hideAllMenus(boolean status) {
		Enumeration elements = session.getMenuElements();

    	while (elements.hasMoreElements()) {
			setMenuHidden((PmaCfgMenu) elements.nextElement(), status);
		}

		if (status) {
            setMenuHidden(findMenu("save_menu", false), false);
    	}

		refreshTree();
	}

	/**
	 * Children are expanded before their parent, recursing only into nodes that are not leaves.
	 */
	private void expandNode(ConfigTreeNode node) {
		// Make sure sub-parts of this node are expanded, depth-first,
		// before expanding this node.

		Enumeration e = node.children();
		ConfigTreeNode treeNode;

		while (e.hasMoreElements()) {
	    	treeNode = (ConfigTreeNode)(e.nextElement());

    		if (!treeNode.isLeaf()) {
				expandNode(treeNode);
			}
		}

    	tree.expandPath( new TreePath(node.getPath()));
	}

	private void expandAll() {
		ConfigTreeNode node;
		// Starting from the root's children leaves the root's own expanded state as it is.
		Enumeration e = ((ConfigTreeNode) treeModel.getRoot()).children();  // The node is the save menu's tree node

		while (e.hasMoreElements()) {
	    	node = (ConfigTreeNode) e.nextElement();
		    expandNode(node);
		}
	}

	private void collapseNode(ConfigTreeNode node) {
		// Make sure sub-parts of this node are collapsed, depth-first,
		// before collapsing this node.

		Enumeration e = node.children();
		ConfigTreeNode treeNode;

		while (e.hasMoreElements()) {
	    	treeNode = (ConfigTreeNode)(e.nextElement());

    		if (!treeNode.isLeaf()) {
				collapseNode(treeNode);
			}
		}

    	tree.collapsePath( new TreePath(node.getPath()));
	}

	/**
	 * Only the root's children are collapsed, so the first level under 'save_menu' stays visible.
	 */
	private void collapseAll() {
		ConfigTreeNode node;
		Enumeration children = ((ConfigTreeNode) treeModel.getRoot()).children();  // The node is the save menu's tree node

		while (children.hasMoreElements()) {
	    	node = (ConfigTreeNode) children.nextElement();
		    collapseNode( node);
		}
	}

	void handleHideAction(String name)
	{
	    // Base configuration changes are ignored silently, while factory changes without factory
	    // editing show an error.
	    if (activeConfig == 9)				// Base config cannot be changed
	        return;

	    if(activeConfig == 0 && !factoryEditing) {
	    	showEditFactoryError();
	    } else {
	        if (name.equals("hide")) // Hide
			    hideSelected(true);
	        else
		    if (name.equals("unhide")) // Unhide
			    hideSelected(false);
	        else
		    if (name.equals("hideSub")) // Hide 'subtree'
			    hideSubtree(true);
	        else
		    if (name.equals("unhideSub")) // Unhide 'subtree'
			    hideSubtree(false);
	        else
		    if (name.equals("hideAll")) // Hide All
			    hideAllMenus(true);
		    else
		    if (name.equals("unhideAll")) // Unhide All
			    hideAllMenus(false);
		    else {
		    	return;
		    }

	        // dirty is set only when one of the six names matched.
	        session.dirty = true;
		}
	}

	private void refreshConfigCombos() {
		// Fill the two pick lists containing config. names

		configCombo.removeActionListener(this); // Reset the list

    	// The listener is removed while configCombo is refilled, which is why selectConfig is
    	// called explicitly below.
    	if (configCombo.getItemCount() > 0) {
	        configCombo.removeAllItems();
	    }

        int i;

	    for( i=0; i < copyFromNames.length; i++) {
			configCombo.addItem( copyFromNames[i]);
	    }

	    // currentCfgNum is used as a combo index, so it must lie between 0 and 9.
	    configCombo.setSelectedIndex( activeSession.currentCfgNum);	// Match list selection to configuration number
	    configCombo.revalidate(); // revalidate the combo box

		configCombo.addActionListener(this);

	    selectConfig( activeSession.currentCfgNum);

		if (powerUpCombo.getItemCount() > 0) {
	        powerUpCombo.removeAllItems();
	 	}

		// Disabling rather than removing the listener makes actionPerformed ignore the events the
		// refill fires.
		powerUpCombo.setEnabled(false);

	    for( i=0; i < copyToNames.length; i++) {
	        powerUpCombo.addItem( copyToNames[i]);
	    }

        // powerUpConfig -1 selects index 0, the 'existing' entry; configuration n selects index n
        // + 1.
        powerUpCombo.setSelectedIndex(activeSession.powerUpConfig + 1);

	    powerUpCombo.setEnabled(true);
	    powerUpCombo.revalidate(); // revalidate the combo box
    }

    /**
     * Writes the session's setup script, built for the product's OEMCfgID, as text; a failure to
     * open the file shows the save-failed error.
     */
    void saveReport(File output) {
        PrintStream pw = null;
        FileOutputStream out = null;
        String data = "";

        try {
	   	   	out = new FileOutputStream(output.getPath());
	    	pw = new java.io.PrintStream(out);
	   	   	data = session.buildSetupScript(com.dalvivik.pma.products.ProductFrame.OEMCfgID);
	    	pw.print(data);
    	}
	    catch (java.io.IOException e) {
	         JOptionPane.showMessageDialog(this, resources.getMessage("saveFailed"), resources.getTitle("error"), JOptionPane.ERROR_MESSAGE);
	    }
	}

	/***************************************************************************
	* Download the specified package group to the printer.  The suffix can have
	* one of these values:
	* <UL>
	* <LI>All - every enabled configuration and the names.
	* <LI>Names - only the names.
	* <LI>Fact - only the factory configuration.
	* <LI>1-8 - the specified configuration number.
	* </UL>
	* Protected configurations are only sent after confirmation.
	***************************************************************************
	*/

	void handleDownload(String name) {
		String suffix;
		// Indexes 0 to 8 are configurations, 0 being factory, and index 10 asks for the names;
		// index 9 is never set here.
		int[] flags = new int[11];
		int elementIndex;
		int configIndex;

	    if (!name.startsWith("downld")) {
	        return;
	    }

	    if (session == null) {
	     	return;
	    }

	    // The text after "downld", for example "All", "Names", "Fact" or "4".
	    suffix = name.substring(6);
	    if (suffix.equals("All")) {
	        // Only loaded configurations are flagged, and the names are always included with
	        // "All".
	        for (int i = 0; i < 9; i++) {
		        if (session.configLoaded[i]) {
		            flags[i] = 1; // Download Configuration num
		        }

		        flags[10] = 1; // Download names as well
			}
	    }


	    if (suffix.equals("Names")) {
		    flags[10] = 1;

	        // A names-only download also clears fullDownload, so the thread skips the
	        // compare-and-merge step for it.
	        fullDownload = false;
	    }

	    if (suffix.equals("Fact")) {
	    	flags[0] = 1; // Download Factory config
	    }

	    configIndex = -1;
	    // Non-numeric suffixes leave configIndex at -1; "downld4" gives 4, which is flagged only
	    // if configuration 4 is loaded.
	    try {
    	    configIndex = Integer.parseInt(suffix);
		}
		catch(java.lang.NumberFormatException e)
		{
		}

	    if (configIndex > 0) {
	        if (session.configLoaded[configIndex]) {
		    	flags[configIndex] = 1;
	        }
	    }

		// A flagged configuration that isGuardSaved reports as protected is asked about; answering
		// No drops it from this download.
		for (int i = 0; i <= 8; i++) {
		    if (flags[i] == 1) {
		    	if (session.isGuardSaved(i))	{
		    		if (JOptionPane.showConfirmDialog( this,
			       		(i == 0 ? resources.getMessage("factoryConfigIsProtected") : resources.getMessage("settingsForConfig") + " " + i + " " + resources.getMessage("areProtected")),
			       		resources.getTitle("question"),
			       		JOptionPane.YES_NO_OPTION) == JOptionPane.NO_OPTION) {
		            	flags[i] = 0; // Don't download this setting
		            }
		        }
		    }
		}

    	// Combo index 0 becomes -1 and index n becomes n - 1, the same mapping syncCombosToSession
    	// uses.
    	elementIndex = powerUpCombo.getSelectedIndex();

    	if (elementIndex  == 0) {
			// Report as no selection
            elementIndex = -1;
    	}
    	else {
    		elementIndex -= 1; // Convert from combo BOX element number (incl. [no selection]) to session's selection # (config settings only)
    	}

        session.powerUpConfig = (short) elementIndex;
    	PrinterSession printer = parent.selectAttachedPrinter(this);

    	// A status dialog is shown only when the printer is not already busy; the download thread
    	// starts either way.
    	if (printer != null && !printer.isBusy()) {
    	    new com.dalvivik.pma.products.StatusDialog(frame, resources.getTitle("connecting") + " [" + printer.getSessionName() + "]", resources.getMessage("connecting"), printer);
    	}

    	if (printer != null) {
    		// DownloadThread copies fullDownload in its constructor, which runs before the reset
    		// below, so a cleared value still applies to this download.
    		new DownloadThread(this, printer, flags, this).start();
    	}
    	fullDownload = true; // Shift or "Names" skip the comparison for this download only
    }

	void handleCopyTo(String name) {
	    if (name.equals("copyToFact")) {
	    	copyConfig(copySource, 0);
	    }
	    else {
	    	// The digit after "copyTo" gives the destination, for example "copyTo5" gives 5.
	    	copyConfig(copySource, name.charAt(6) - '0');
	    }
    }

	/**
	 * The check box state is stored JVM-wide as the string "true" or "false"; the two methods
	 * below do the same for their own check boxes and properties.
	 */
	void updateTagsProperty() {
    	if (((JCheckBoxMenuItem)MessageBundle.findMenuItem(menuBar, "jcbTags")).getState()) {
    	   System.setProperty("CFGRPT_TAGS", "true");
    	} else {
    	   System.setProperty("CFGRPT_TAGS", "false");
    	}
    }

    void updateHiddenProperty() {
    	if (((JCheckBoxMenuItem)MessageBundle.findMenuItem(menuBar, "jcbHidden")).getState()) {
    	   System.setProperty("CFGRPT_HIDDEN", "true");
    	} else {
    	   System.setProperty("CFGRPT_HIDDEN", "false");
    	}
    }

    void updateSummaryProperty() {
        if (((JCheckBoxMenuItem)MessageBundle.findMenuItem(menuBar, "jcbSummary")).getState()) {
    	   System.setProperty("CFGRPT_USER", "true");
    	} else {
    	   System.setProperty("CFGRPT_USER", "false");
    	}
    }

    private void deleteConfig(int configIndex) {
	    // Marks the slot unloaded and the session dirty; the configuration's contents are not
	    // cleared here.
	    session.configLoaded[configIndex] = false;
	    session.dirty = true;

	    if (configIndex == activeConfig) {
	        // The deleted configuration was displayed; switch to factory settings.

		    activeConfig = 0;

        	// Deleting the displayed configuration switches to factory, resets both combos to
        	// index 0 and repaints the tree. For example, deleting 3 while 3 is shown ends with
        	// activeConfig 0 and 'existing' as power-up.
        	selectConfig(0);

			configCombo.setSelectedIndex(0);
            powerUpCombo.setSelectedIndex(0);
            refreshTree();
	    }

	    if (configIndex == copySource) {
		    copySource = 0;
	    }

		// updateLabels brackets and disables the deleted slot's menu items and refreshes open
		// editors for that index.
		updateLabels(configIndex);
	}

	void handleDeleteAction(String name) {
		// The digit after "delete" gives the index, for example "delete7" gives 7.
		deleteConfig(name.charAt(6)-'0');
	}

	private void editMenu(ConfigTreeNode node) {
		PmaCfgMenu menu = (PmaCfgMenu) node.getUserObject();

        // The session is marked dirty after the editor returns, whether or not anything changed.
        new ConfigMenuEditor(this, menu, 1, factoryEditing).showEditor();
		refreshNodes(menu);
		session.dirty = true;
	}

	void editNode(ConfigTreeNode node) {
        editMenu(node);
	}

	/**
	 * Returns null when nothing is selected or the selected object is not a ConfigTreeNode.
	 */
	public ConfigTreeNode getSelectedNode() {
		ConfigTreeNode node = null;

		if (tree.getSelectionPath() != null) {
           Object lastComponent = tree.getSelectionPath().getLastPathComponent();

           if (lastComponent instanceof ConfigTreeNode ) {
               node = (ConfigTreeNode)lastComponent;
           }
		}

		return node;
	}

    public void activateSelected() {
        ConfigTreeNode node = getSelectedNode();

        if (node == null) {
			 // The error is shown only while the tree is enabled, so nothing appears while
			 // setMenusEnabled(false) is in effect.
			 if (tree.isEnabled()) {
				JOptionPane.showMessageDialog(this, resources.getMessage("selectDatabaseItem"), resources.getTitle("selectionError"), JOptionPane.ERROR_MESSAGE);
			 }
	    }
	    else {
	        PmaCfgMenu menu = (PmaCfgMenu) node.getUserObject();

            if (menu.states.size() > 0) {
                // Only the report entry that addMenuNodes builds has a first MenuPath at depth 6,
                // so it opens the report viewer with reportFile instead of an editor.
                if (((MenuPath) menu.states.firstElement()).getDepth() == 6) {
                    // The migration report entry
                    (new ReportViewer(this, reportFile)).setVisible(true);
                }
				else {
				    editMenu(node);
				}
	        } else {
				editMenu(node);
			}
	    }
    }

	void onKeyTyped(KeyEvent e) {
		char nKey = e.getKeyChar();
	   	char[] keys = menuKeys;
        ConfigTreeNode node;

		// Only Enter, Return, space and the eight configured keys reach handleKey; every other key
		// is ignored.
		if ( (nKey == '\r') || (nKey == '\n') || (nKey == ' ') || // carriage return or spacebar
		     (nKey == keys[0]) || (nKey == keys[1]) || // hide
		     (nKey == keys[2]) || (nKey == keys[3]) || // unhide
		     (nKey == keys[4]) || (nKey == keys[5]) || // move up
		     (nKey == keys[6]) || (nKey == keys[7])) { // move down

		    node = getSelectedNode();
		    handleKey(node, nKey);
        }
	}

	void handleKey(ConfigTreeNode node, char nKey) {
		char[] keys = menuKeys;

		// Enter opens the editor before the configuration checks, so it works for base and for
		// factory without factory editing.
		if (nKey == '\r' || nKey == '\n') {
			editMenu( node);
		}
		else
		if (activeConfig == 9) {
		    return;
    	}
		else
		if (activeConfig == 0 && !factoryEditing) {
		    showEditFactoryError();
		}
		else {
		    if (nKey == keys[0] || nKey == keys[1]) {	// Hide
			   	hideSelected (true);
		    }
		    else
		    if (nKey == keys[2] || nKey == keys[3]) {	// Unhide
			   	hideSelected (false);
    		}
		    else
		    if (nKey == keys[4] || nKey == keys[5]) { 	// Move Up
			   	moveMenuUp(node);
    		}
		    else
		    if (nKey == keys[6] || nKey == keys[7]) {	// Move Down
				moveMenuDown(node);
		    }
		    else
		    if (nKey == ' ') {	// SPACE bar
				// Space only repaints, yet it still falls through and marks the session dirty.
				refreshTree();
    		}
		    else {
		    	return;
		    }

	    	// Regardless of change, mark the session 'dirty'

			session.dirty = true;
		}
	}

	void handleLineStyle(String menuName) {
		if (menuName.equals("angledLines")) {
		    // "JTree.lineStyle" is the client property that the Metal look and feel reads for tree
		    // connector lines.
		    tree.putClientProperty("JTree.lineStyle", "Angled");
		}
		else
		if (menuName.equals("horizLines")) {
		    tree.putClientProperty("JTree.lineStyle", "Horizontal");
		}
		else {
		    tree.putClientProperty("JTree.lineStyle", "None");
		}

		refreshTree();
    }

	private void openFile() {
		// Reached from the open action after the save question was settled, so prepareSession
		// finds the session clean and only does its resets and sets the wait cursor.
		if (prepareSession(true, true)) {
            ConfigFileChooser chooser = new ConfigFileChooser();

            chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);

	        int returnVal = chooser.showOpenDialog(this);
		    File binary = chooser.getSelectedFile();

	        // getSelectedFile is read before the result is checked, but the approve test comes
	        // first in the condition, so a cancelled chooser never reaches getName.
	        if (returnVal == JFileChooser.APPROVE_OPTION && binary.getName() != null) {
                openedName = binary.getName();
                openedPath = binary.getPath();
				viewMode = VIEW_NORMAL;
                expandedView = false;
				updateTitle();

                // The old model becomes the backup and an empty one replaces it; the linked
                // language file, when present, supplies the saved language names.
                backupSession();
				session = new ConfigModel();
				File langFile = chooser.getLinkedFile();

				if (langFile != null) {
                    String[] entries = com.dalvivik.pma.bundle.BundleFiles.getEntryNames(langFile);

                    if (entries != null) {
                    	session.setSavedLanguages(entries);
                    }
                }

				// The observer is registered before the load thread starts, so the first status
				// events already reach the status line.
				session.addObserver(this);
				migrating = false;

				(new ConfigFileLoadThread(this, binary)).start();
            } else {
	            // prepareSession set the wait cursor, so a cancelled chooser has to put it back.
	            setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
            }
	    }
    }

	// Moves the current session to the backup slot, disposing of any
	// older backup.

	private void backupSession() {
		if (session != null) {

			if (backupSession != null) {
	            backupSession.dispose();
				backupSession = null;
			}

		    backupSession = session;
		    session = null;
        }
    }

	// Disposes of the current session and makes the backup current again.

	private void restoreSession() {

		// If there is no backup, the session is left null.
		if (session != null) {
            session.dispose();
            session = null;
		}

        if (backupSession != null) {
            session = backupSession;
            backupSession = null;
        }
    }

	public boolean isBusy() {
    	return busy;
    }

    public void setBusy(boolean b) {
		busy = b;
	}

	private void toggleFactoryEdit() {
		JMenuItem item = MessageBundle.findMenuItem(menuBar, "factoryEdit");

		// The menu item always offers the opposite of the current state.
		if (factoryEditing) {
			item.setText(resources.getLabel("factoryEdit"));
			factoryEditing = false;
		} else {
			item.setText(resources.getLabel("noFactoryEdit"));
			factoryEditing = true;
		}
	}

	private void showNames() {
		new NameEditorFrame(this);
	}

	private void showMigHelp() {
		com.dalvivik.pma.layout.PmaHelpViewer help = new com.dalvivik.pma.layout.PmaHelpViewer(this, "Migration Help", "migHelp");
		help.init();
		// Opens the viewer on the help set named "migHelp", with 7 as its last page.
		help.setLastPage(7);
	}

	private void showMigReport() {
		new ReportViewer(this, reportFile).setVisible(true);
	}

	protected void processWindowEvent(WindowEvent e) {
		// Closing does not reach the superclass, so the default close operation never runs; the
		// window goes away only when confirmSaveChanges agrees.
		if (e.getID() == WindowEvent.WINDOW_CLOSING) {
			closeWindow();
		} else {
			super.processWindowEvent(e);
		}
	}

	protected void closeWindow() {
		if (confirmSaveChanges(true, 0)) {
			notifyParentClosed();
		}
	}

	private void saveAs() {
        FileChooserDialog chooser = new FileChooserDialog("cfg", "Configuration Files");

        // The setup-text filter offered depends on the product's OEMCfgID: 1 gets the PTR filter,
        // any other value the PTX filter.
        if (com.dalvivik.pma.products.ProductFrame.OEMCfgID == 1) {
            chooser.addFilter("ptr", "PTR_SETUP Files");
        } else {
        	chooser.addFilter("ptx", "PTX_SETUP Files");
        }

        chooser.setFileName2(openedName);

        int returnVal = chooser.showSaveDialog(this);

	    if (returnVal == JFileChooser.APPROVE_OPTION) {
            File binary = chooser.getSelectedFile();

			viewMode = VIEW_NORMAL;
            expandedView = false;
			updateTitle();

            String file = chooser.getFileFilter().getDescription();

			// A setup-text save writes the text report and returns before dirty, migrated or
			// openedName change, so the session still counts as unsaved.
			if (file.indexOf("PTX_SETUP") >= 0 || file.indexOf("PTR_SETUP") >= 0) {
				saveReport(binary); // Write the setup text file
				return;
			}

            // The combo selections are copied into the session first so the saved file records the
            // displayed language, configuration and power-up choice.
            syncCombosToSession(); // Updates the *selected* int values

    	    try {
			    session.saveToFile(binary);
	    	    session.dirty = false;
     		    session.migrated = false;  // Clear any 'unsaved changes' flags
            	openedName = binary.getName();
            	openedPath = binary.getPath();
				viewMode = VIEW_NORMAL;
            	expandedView = false;
				updateTitle();
	        }
    	    catch (IOException e) {
	            JOptionPane.showMessageDialog(this, resources.getMessage("saveFailed") + " - " + e.getMessage(), resources.getTitle("error"), JOptionPane.ERROR_MESSAGE);
	        }
	    }
    }

    void syncCombosToSession() {
        // Languages are stored by tag index. When loadState 2 has filtered the list, the combo
        // index skips the languages not loaded, so those are counted back in.
        int lang = languageCombo.getSelectedIndex();
        // For example, with loaded flags true, false, true and combo index 1: i = 0 is loaded, i =
        // 1 is not, so lang becomes 2; i = 2 is loaded and the loop stops, giving tag index 2.
        for (int i = 0; activeSession.loadState == ConfigModel.STATE_LOADED && i <= lang && i < activeSession.sectionLoaded.length; i++) {
            if (!activeSession.sectionLoaded[i]) lang++;
        }
        session.currentLanguage = (short) lang;
        session.currentCfgNum = (short) configCombo.getSelectedIndex();

    	int port = powerUpCombo.getSelectedIndex();

    	if (port == 0) {
    		session.powerUpConfig = -1; // Map to *no selection*
    	}
    	else {
    		session.powerUpConfig = (short) (port - 1); // Convert from combo BOX element number (incl. [no selection]) to session's selection #
    	}
    }

    /**
     * The report compares backupSession, the model before migration, with session, the model after
     * it, so both must be set when this runs.
     */
    public void writeMigrationReport(File f) throws IOException {
       	FileOutputStream fix = new FileOutputStream(f.getPath());
       	DataOutputStream ds = new DataOutputStream(fix);

       	ConfigReportWriter configReportWriter = new ConfigReportWriter(ds, backupSession, session);
       	configReportWriter.writeReport();

		ds.close();
		fix.close();
	}

	private void updateTitle() {
		String titleText = "";
		String mode = "";

		if (openedName != null) {
	        titleText = title + "  [" + openedName + "]";
        } else {
        	titleText = title;
        }

        // Example: viewMode VIEW_MODIFIED, collapsed, file "a.cfg" gives the resource title
        // followed by "  [a.cfg]  (Collapsed - Modified Menus Only View)".
        if (viewMode != VIEW_NORMAL) {
            if (expandedView) {
                mode = "  (Expanded - ";
            } else {
                mode = "  (Collapsed - ";
            }
        } else {
            if (expandedView) {
                mode = "  (Expanded View)";
            } else {
                mode = "  (Collapsed View)";
            }
        }

        switch (viewMode) {
		case VIEW_NORMAL:
		    titleText += mode;
		    break;
		case VIEW_MIGRATED:
		    titleText += mode + "Migrated Menus View)";
		   	break;
		case VIEW_MODIFIED:
		    titleText += mode + "Modified Menus Only View)";
		   	break;
		case VIEW_REMOVED:
		    titleText += mode + "Removed Menus Only View)";
		   	break;
		case VIEW_ORIGINAL:
		    titleText += mode + "Original Menus View)";
		   	break;
		}

        frame.setTitle(titleText);
	}

	void showStatus(String state, String config)
	{
		// The upload dialog receives the raw values; only the frame's label formats them, with "
		// => " between state and config.
		if (uploadDialog != null)
		{
		    uploadDialog.setText(state, config);
		}

		if (state == null)
		{
		    this.statusLabel.setText("");
		}
		else
		if (config == null)
		{
		    this.statusLabel.setText(state);
		}
		else
		{
		    this.statusLabel.setText(state + " => " + config);
		}
	}

	/**
	 * Neither glass-pane handler overrides anything; registering them is what makes the visible
	 * glass pane absorb mouse input.
	 */
	static class GlassMouseMotionHandler extends MouseMotionAdapter {
    	private final ConfigEditFrame outer;

		GlassMouseMotionHandler(ConfigEditFrame outer) {
			this.outer = outer;
		}
	}

	static class GlassMouseHandler extends MouseAdapter {
    	private final ConfigEditFrame outer;

		GlassMouseHandler(ConfigEditFrame outer) {
			this.outer = outer;
		}
	}

	static class MenuAction extends AbstractAction {
    	private final ConfigEditFrame outer;

		public MenuAction(ConfigEditFrame outer, String name) {
			super(name);
			this.outer = outer;
		}

	    /**
	     * Every menu and toolbar command lands here, and the action's name string selects the
	     * frame method to call.
	     */
	    public void actionPerformed( ActionEvent e) {
	        String action = getValue(Action.NAME).toString();

			// While a migration has set the session's save request, every action except close is
			// refused with a warning.
			if ((outer.session != null) && (outer.session.getSaveRequested()) && !(action.equals("close"))) {
			    JOptionPane.showMessageDialog(null, resources.getMessage("migrationIP"), resources.getTitle("migrationIP"), JOptionPane.WARNING_MESSAGE);
			    return;
			}

	        if (action.equals("open")) {
	        	if (outer.confirmSaveChanges(true, 1)) {
		    	    outer.openFile();
				}
	        } else if (action.equals("save")) {
	            // Without a saved path, Save behaves as Save As. Write errors on the known path
	            // are reported and leave dirty set.
	            if (outer.openedPath == null) {
	    	        // Without a stored path this behaves as Save As; with one, write errors are
	    	        // shown and the dirty and migrated flags stay set.
	    	        outer.saveAs(); // Triggers a SaveAs function if the file has never been saved before
                } else {
                    outer.syncCombosToSession(); // Updates the *selected* int values

				    try {
				    	outer.session.saveToFile(new File(outer.openedPath));
				   	    outer.session.dirty = false;
		      		    outer.session.migrated = false;
                    } catch (IOException e1) {
                        JOptionPane.showMessageDialog(outer, resources.getMessage("saveFailed") + " - " + e1.getMessage(), resources.getTitle("error"), JOptionPane.ERROR_MESSAGE);
                    }
		        }
	        } else if (action.equals("saveas")) {
	    	    outer.saveAs();
	        } else if (action.equals("close")) {
        	    outer.closeWindow();
	        } else if (action.startsWith("copyFrom")) {
                outer.handleCopyFrom(action);
	        } else if (action.startsWith("copyTo")) {
                outer.handleCopyTo(action);
	        } else if (action.startsWith("delete")) {
                outer.handleDeleteAction(action);
	        } else if (action.equals("names")) {
            	outer.showNames();
	        } else if (action.equals("migrateHelp")) {
                outer.showMigHelp();
	        } else if (action.equals("migReport")) {
    	    	outer.showMigReport();
	        } else if (action.equals("factoryEdit")) {
            	outer.toggleFactoryEdit ();
	        } else if (action.equals("expandTree")) {
            	// The title is updated after expanding or collapsing so its "Expanded" or
            	// "Collapsed" text matches the tree.
            	outer.expandAll();
            	outer.expandedView = true;
				outer.updateTitle();
	        } else if (action.equals("collapseTree")) {
                outer.collapseAll();
        	    outer.expandedView = false;
			    outer.updateTitle();
	        } else if (action.equals("migMenus")) {
            	// The migrated and modified views render the report node, and modified also drops
            	// state-0 menus; all four view actions pass makeBackup true so the backup
            	// survives.
            	outer.viewMode = VIEW_MIGRATED;
            	outer.expandedView = false;
				outer.applySession(true, false, false, true, true);
		        outer.updateTitle();
	        } else if (action.equals("modMenus")) {
		        outer.viewMode = VIEW_MODIFIED;
    	        outer.expandedView = false;
                outer.applySession(true, false, true, true, true);
	            outer.updateTitle();
	        } else if (action.equals("origMenus")) {
	        	outer.viewMode = VIEW_ORIGINAL;
	        	outer.expandedView = false;
            	outer.applySession(true, false, false, false, true);
            	outer.updateTitle();
	        } else if (action.equals("removedMenus")) {
            	outer.viewMode = VIEW_REMOVED;
            	outer.expandedView = false;
            	outer.applySession(true, false, true, false, true);
            	outer.updateTitle();
	        } else if (action.equals("refreshTree")) {
                outer.refreshTree();
	        } else if (action.equals("angledLines") ||
                       action.equals("horizLines") ||
                       action.equals("noLines")) {
                outer.handleLineStyle(action);
	        } else if (action.equals("jcbTags")) {
                outer.updateTagsProperty();
	        } else if (action.equals("jcbHidden")) {
                outer.updateHiddenProperty();
	        } else if (action.equals("jcbSummary")) {
                outer.updateSummaryProperty();
	        } else if (action.startsWith("hide")) { // Provides for the [hide] and [hideSub] options
                outer.handleHideAction(action);
	        } else if (action.startsWith("unhide")) { // Provides for the [unhide] and [unhideSub] options
                outer.handleHideAction(action);
	        } else if (action.startsWith("downld")) {
                outer.handleDownload(action);
	        } else if (action.equals("upldAll")) {
                // Only the first six sections are requested; no language sections are selected for
                // this upload.
                boolean[] selection = new boolean[14];

                for (int i=0; i < 6; i++)
                {
                    selection[i] = true;
                }

               	// A second upload is not started while one is running.
               	if (!uploadInProgress)
               	{
                    (new UploadThread(outer, selection)).start();
               	}
	        } else if (action.equals("migrate")) {
                if (outer.migrating)
                {
                    JOptionPane.showMessageDialog(null, resources.getMessage("sequentialMigrations"), resources.getTitle("seqMigrations"), JOptionPane.WARNING_MESSAGE);
                    return;
                }

                int usrResponse = JOptionPane.showConfirmDialog(null, resources.getMessage("checkRunMigration"),resources.getTitle("runMigration"), JOptionPane.YES_NO_OPTION);

                switch (usrResponse)
                {
                    case JOptionPane.YES_OPTION: break;
                    default : return;
                }

                // The displayed model becomes the backup that the migration merges from and the
                // report compares against.
                outer.backupSession(); // Now encapsulates currently displayed session
                outer.session = new ConfigModel(outer.frame);

                boolean[] selection = new boolean[14];

                for (int i=0; i < 6; i++) {
                    selection[i] = true;
                }

                // Languages follow the load state of the backup session.

                String[] languageTags = outer.backupSession.loadLanguageTags();

                // Language tag i maps to section i + 5 and follows whether that language was
                // loaded in the backup; tag 0 maps to section 5, which the loop above already set.
                for (int i=1; i < languageTags.length; i++)
                {
                    int position= outer.backupSession.indexOfLanguage(languageTags[i]);

                  	if (outer.backupSession.sectionLoaded[position])
                  	{
                        selection[i+5] = true;
                  	}
                    else
                    {
                        selection[i+5] = false;
                    }
                }

            	try
            	{
            	    // If the thread cannot be started, the backup is restored and the save request
            	    // and migrating flags are cleared.
            	    new MigrateThread(outer, selection).start();
                }
            	catch(Exception e2)
            	{
            	    outer.restoreSession();
                    outer.session.setSaveRequested(false);
                    outer.migrating = false;
            	}
	        } else {
                System.out.println("No action defined yet for " + action);
	        }
        }
    }

	/**
	 * Runs a download to the printer: it waits for the printer's jobs, optionally reconciles the
	 * edited model with what the printer holds, then starts a ConfigDownloader for the flagged
	 * sections.
	 */
	static class DownloadThread extends Thread {
	    PrinterSession printer;
	    int[] selection;
	    Observer observer;
	    boolean ready;
        private final ConfigEditFrame outer;

	    public DownloadThread(ConfigEditFrame outer, PrinterSession printer, int[] selection, Observer observer) {
            super();
			this.outer = outer;
	    	// ready is a snapshot of fullDownload taken when the thread is built, before
	    	// handleDownload resets the field.
	    	ready = outer.fullDownload;
	    	this.printer = printer;
	    	this.selection = selection;
	    	this.observer = observer;
	    }

	    public void run() {

		    outer.statusLabel.setText(resources.getMessage("initiatingDownload"));
		    com.dalvivik.pma.status.JobWaiter waiter = new com.dalvivik.pma.status.JobWaiter(printer);

		    // The compare-and-merge step runs only when the wait succeeds and a full download was
		    // requested; otherwise the current session is downloaded as it is.
		    if (waiter.waitForCompletion() && ready) {
	            outer.backupSession(); // Save the modified version as a backup
                ConfigModel live = new ConfigModel( observer);

                // When compareWith returns true, the first six sections are loaded from the
                // printer into a new model, the edited backup is merged into it while the report
                // is written, and that model replaces the session.
                if (live.compareWith( printer, outer.backupSession)) {
           	       	try {
   	                    outer.reportFile = new File(outer.reportFileName);
    	                FileOutputStream out = new FileOutputStream(outer.reportFile.getPath());

                        boolean[] sections = new boolean[14];
                        int i;

                        for (i=0; i<6; i++) {
                            sections[i] = true;
                        }

                        live.loadFromPrinter(printer, sections);
    	                outer.reportWritten = true;
    	                live.mergeFrom(outer.backupSession, out);
    	                out.close();

    	                if (outer.session != null) {
    	                	outer.session.dispose();
    	                    outer.session = null;
    	                }

    	                // The merged model from the printer becomes the session.
    	                outer.session = live;
               	    }

               		catch (IOException e) {
                   		System.out.println("Unable to open report file " + outer.reportFile.getName());
	                }
                } else {
    	            if (outer.session != null) {
    	               	outer.session.dispose();
    	            	outer.session = null;
    	        	}

    	            // The backup becomes live again

                   	outer.session = outer.backupSession;
               	}
		    }

		    waiter.detach();

		    // The downloader runs on its own thread and reports to the observer; it is skipped
		    // when the printer session was cancelled.
		    if (!printer.isCancelled()) {
            	ConfigDownloader cfg = new ConfigDownloader(printer.getSessionName(), outer.session, selection, 0);

	    	    cfg.addObserver(observer);
	        	new Thread(cfg).start();
		    }
	    }
	}

	/**
	 * Fetches one language from the printer after checking that the printer offers it.
	 */
	static class ConnectThread extends Thread {
	    private final ConfigEditFrame outer;

        ConnectThread(ConfigEditFrame outer) {
            super();
            this.outer = outer;
        }

	    public void run() {
	    	// Any exception in the body is reported and the combo reset, then the flag is cleared at the end.
	    	connectInProgress = true;

	    	try {
	    		// A null printer makes the next call throw, which the catch turns into the
	    		// upload-failed message and a combo reset.
	    		PrinterSession printer = outer.parent.selectAttachedPrinter(outer.frame);

	    		if (!printer.isBusy()) {
	    		    new com.dalvivik.pma.products.StatusDialog(outer.frame,
	    		    resources.getTitle("connecting") + " [" + printer.getSessionName() + "]",
	    		    resources.getMessage("connecting"), printer);
	    		}

	            if (outer.isLanguageSupported(printer, (String) outer.languageCombo.getSelectedItem())) {
		        	outer.loadLanguage(printer, (String) outer.languageCombo.getSelectedItem());
		        	outer.refreshTree();
		    	}
		    	else {
		    		if (!printer.isCancelled()) {
	    	            JOptionPane.showMessageDialog(null, resources.getMessage("langUnsupported"), resources.getTitle("warning"), JOptionPane.WARNING_MESSAGE);
			        }

				    // On an unsupported language the combo goes back to the language currently in
				    // use.
				    outer.languageCombo.setSelectedItem(ConfigModel.tagToDisplayName(outer.session.languageTags[outer.session.currentLanguage]));
			    }
			}
			catch (Exception e) {
	    	    JOptionPane.showMessageDialog(null, resources.getMessage("uploadFailed"), resources.getTitle("error"), JOptionPane.ERROR_MESSAGE);
	    	    outer.languageCombo.setSelectedItem(ConfigModel.tagToDisplayName(outer.session.languageTags[outer.session.currentLanguage]));
	    	}

	    	ConfigEditFrame.connectInProgress = false;
	    }
    }

	/**
	 * Replaces the session with one uploaded from a printer: configuration names and the CST type
	 * first, then languages and sections, then rules; any failure restores the previous model.
	 */
	static class UploadThread extends Thread {
	    boolean[] selection;
        private final ConfigEditFrame outer;

        public UploadThread(ConfigEditFrame outer, boolean[] selection) {
            super();
            this.outer = outer;
            this.selection = selection;
        }

	    public void run() {
			outer.showStatus(resources.getMessage("initiatingUpload"), null);

    	    // The flag is cleared at the end of run on every path, including an exception.
    	    ConfigEditFrame.uploadInProgress = true;
    	    boolean ok = false;

    	    try {
    	    	// The dialog exists before any status is sent, so showStatus mirrors progress into
    	    	// it.
    	    	outer.uploadDialog = new ConfigUploadDialog(outer.frame);
                resources.getMenuItem("upldAll").setEnabled(false);

                // If the save question is refused, no session is swapped and the method goes
                // straight to its cleanup.
                if (outer.prepareSession(false, true)) {

					outer.backupSession(); // Session becomes backup, new session created
                    outer.session = new ConfigModel(outer.frame);

                    // The unsaved flags carry over from the old model, so a later save prompt
                    // still appears if the old model had unsaved changes.
                    if (outer.backupSession != null) {
                          outer.session.dirty = outer.backupSession.dirty;
                          outer.session.migrated = outer.backupSession.migrated;
                    } else {
                          outer.session.dirty = false;
                          outer.session.migrated = false;
                    }

                	PrinterSession printer = outer.parent.selectAttachedPrinter(outer.frame);

                    if (printer == null) {
                		outer.showMessageKey(resources.getMessage("noPrinterSelected"));
                        // The exception leads to the catch below, which restores the backup model.
                        throw new Exception("No printer selected");
                    }

    	            if (!printer.isBusy()) {
    		    		new com.dalvivik.pma.products.StatusDialog(outer.frame, resources.getTitle("connecting") + " [" + printer.getSessionName() + "]", resources.getMessage("connecting"), printer);
    		        }

            		// Extract the configuration names first

            		outer.session.setSavedLanguages(outer.uploadConfigNames(printer));

		    		// Create a 'fake menu' for special purpose handling.

                    PmaCfgMenu paaSetting = new PmaCfgMenu("paaSMTActive", outer.session);
                    // The menu is registered in the session before the download, and fetched again
                    // afterwards before uploadResult is written into each configuration slot.
                    paaSetting.SetEnumeration();

                    paaSetting.lInc = 3;
                    outer.session.putMenu("paaSMTActive", paaSetting);

              		// If the language download fails, sections are not requested and the backup is
              		// restored.
              		if (outer.session.downloadLanguages(printer, selection)) {
              		    outer.session.rulesLoaded = false;
              		    ok = outer.session.downloadSections(printer, selection, true, true);

      		   	   		paaSetting = outer.session.getMenu("paaSMTActive");

                   		for (int i=0; i < outer.session.configLoaded.length; i++) {
							paaSetting.setValue(outer.uploadResult, i);
               		    }

               		    // When the download did not bring rules, the defaults for the printer
               		    // families are loaded.
               		    if (!outer.session.rulesLoaded) {
				       		outer.session.store.setPlatform( outer.session.getPrinterFamilies());
			       		   	outer.session.store.loadDefaultRules();
               		    }

    					outer.migrating = false;
						outer.openedName = null; // Tree is for a printer upload, not a file.
        			    outer.openedPath = null;

   						outer.setTitle(outer.title + " [" + printer.getSessionName() + "]");
						// With ok false, applySession restores the backup itself, so the
						// restoreSession below runs only while a backup is still held.
						outer.applySession(ok, true, false, false, false);

   	        			// On success the backup is no longer needed and is disposed, unless
   	        			// applySession already released it.
   	        			if (!ok && outer.backupSession != null) {
    	            		outer.restoreSession();
			        	}
			        	else
			         	if (outer.backupSession != null) {
			         		outer.backupSession.dispose();
           		      		outer.backupSession = null;
               		  	}
           			}
           		    else
                    {
                        outer.restoreSession();
                    }
           		}
		   	}
	    	catch (Exception e)
	    	{
	   	        outer.restoreSession();
	    	}

	    	if (outer.uploadDialog != null) {
	    		outer.uploadDialog.setVisible(false);
	    	}

    	    // Cleanup shared by every path: upload is enabled again, the status and cursor are
    	    // reset and the view returns to normal.
    	    resources.getMenuItem("upldAll").setEnabled(true);
    	    outer.showStatus("", null);
	        outer.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
	        outer.viewMode = VIEW_NORMAL;

       		ConfigEditFrame.uploadInProgress = false;
    	}
	}

	/**
	 * Migrates the backed-up model onto a fresh model read from the printer: it loads languages
	 * and sections, applies the rules per configuration, merges the old settings while writing the
	 * report file, then shows the result and writes the migration report.
	 */
	static class MigrateThread extends Thread {
	    boolean[] selection;
        private final ConfigEditFrame outer;

        public MigrateThread(ConfigEditFrame outer, boolean[] selection) {
            super();
            this.outer = outer;
            this.selection = selection;
        }

	    public void run() {
	   	    boolean ok = true;

            // The save request blocks other menu actions until the end of run clears it.
            outer.session.setSaveRequested(true);
            PrinterSession printer = outer.parent.selectAttachedPrinter(outer.frame);

            if (printer != null) {
    	    	if (!printer.isBusy()) {
    		        new com.dalvivik.pma.products.StatusDialog(outer.frame, resources.getTitle("connecting") + " [" + printer.getSessionName() + "]", resources.getMessage("connecting"), printer);
                }

              	outer.session.setPrinterLink(printer);

	            if (outer.session.downloadLanguages( printer, selection)) {
	       	   		try
	       	   		{
	       	    		outer.reportFile = new File(outer.reportFileName);
	        			FileOutputStream out = new FileOutputStream(outer.reportFile.getPath());

				        com.dalvivik.pma.status.JobWaiter waiter = new com.dalvivik.pma.status.JobWaiter(printer);

	       	    		// Sections are loaded only after the printer's jobs finish; a failed wait
	       	    		// sets ok false and the backup is restored.
	       	    		if (waiter.waitForCompletion()) {
            				outer.session.loadFromPrinter(printer, selection);

					  	   	if (!outer.session.rulesLoaded) {
    					       	outer.session.store.setPlatform(outer.session.getPrinterFamilies());
				       	   		outer.session.store.loadDefaultRules();
					   	   	}

					   	   	for (int i=0; i < outer.session.configLoaded.length; i++) {
					   	        if (outer.session.configLoaded[i]) {
					   	        	outer.session.store.setCaseIndex(i);
		       	                }
                        	}

	                		// Rules run after every loaded configuration has been registered with
	                		// setCaseIndex, first with true and then with false, matching
	                		// applySession's upload path.
	                		outer.session.store.applyRules(true);
                			outer.session.store.applyRules(false);

                			// Settings from the backup are merged into the new model, and the
                			// merge output goes to the report file stream.
                			outer.session.mergeFrom(outer.backupSession, out);
                   		}
	                	else {
	                     	ok = false;
	                	}

    		   	    	waiter.detach();
	        	    	out.close();

					}
					catch (IOException e) {
				    	System.out.println("Unable to open report file " + outer.reportFile.getName());
			       		ok = false;
           			}

	       			// ok is false after an IOException or a failed wait; the backup is then restored
	       			// below.
	       			if (ok) {
	       				// A successful run marks the session for refresh and sets migrating, which
	       				// blocks another migration until a new open or upload clears it.
	       				ConfigEditFrame.migrationDone = true;
            			outer.session.refreshPending = true;
        				outer.migrating = true;
						// makeBackup true keeps the backup so that writeMigrationReport can
						// compare both models after the tree is shown.
						outer.applySession(ok, false, false, true, true);
						try {
						    outer.writeMigrationReport(outer.reportFile);
					        JOptionPane.showMessageDialog(outer.frame, resources.getMessage("migrationCompleted"), resources.getTitle("migComplete"), JOptionPane.INFORMATION_MESSAGE);
						}
						catch (IOException e) {
						    System.out.println("Unable to create migration report " + outer.reportFile.getName());
        				}
        			} else {
       	    	    	outer.restoreSession();
       	    		}
				}
				else {
               		outer.restoreSession();
				}
			}
			else {
		   		outer.restoreSession();
			}

			// The cursor reset and the cleared save request run on every path, so menu actions
			// work again after a failed migration.
			outer.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
			outer.session.setSaveRequested(false);
		}
	}

}
