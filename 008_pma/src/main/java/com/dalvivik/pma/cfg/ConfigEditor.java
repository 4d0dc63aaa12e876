/*
 * Runs a Swing editor window for printer configuration documents: a tree of configuration menus
 * backed by a PrinterConfigStore, with combos that choose the displayed slot, the language and the
 * power-up slot. A document comes from a file, from an upload off the printer, or from a migration
 * run. Each load first moves the current document into a one-level backup, so a failed load can
 * restore it. Menu commands go through MenuAction into the editor's methods, and background
 * threads talk to the printer and report progress back through the Observer update method to the
 * status line. Slot indices 0 to 9 mean the same thing everywhere: 0 factory, 1 to 8 user slots, 9
 * base.
 */
package com.dalvivik.pma.cfg;

import com.dalvivik.pma.layout.GridBagConstraintsCreator;
import com.dalvivik.pma.util.FileChooser;
import com.dalvivik.pma.util.ComponentLocator;
import com.dalvivik.pma.config.CaptureListener;
import com.dalvivik.pma.config.PrinterConnection;
import com.dalvivik.pma.config.PrinterLogin;
import com.dalvivik.pma.paa.ConfigFileLoader;
import com.dalvivik.pma.paa.DocumentUploader;
import com.dalvivik.pma.products.ConnectProgress;
import com.dalvivik.pma.products.ProductFrame;
import com.dalvivik.pma.gui.ComponentRegistry;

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
 * Frame for editing printer configurations as a menu tree, with selection of the displayed slot, language and
 * power-up configuration, upload from and download to a printer, and migration.
 */
public class ConfigEditor extends JFrame implements ConfigConstants, ActionListener, CaptureListener, Observer
{
    /**
     * Shared resource lookup for labels, messages, dialog titles, actions and menu items. It is
     * static, so every editor instance uses the one action table that buildMenus fills.
     */
    public static ComponentLocator resources = new ComponentLocator('e', "com.dalvivik.pma.resources.ConfigEdit");
    /**
     * Base window title read from resources; updateTitle and UploadThread append the file name or
     * printer name to it.
     */
    private String title = null;
    /**
     * Name and full path of the last opened or saved file. Both are null until then and after an
     * upload, and a null filePath makes the save command fall back to saveAs.
     */
    private String fileName = null;
    private String filePath = null;
    /**
     * A relative file name, so the migration report is written to the process working directory;
     * DownloadThread and MigrationThread both write to it.
     */
    private String reportFileName = "cfgConvRpt.txt";
    /**
     * Report file of the last merge; editSelected and showMigReport open it in a ReportViewer.
     */
    private File reportFile;
    /**
     * Static guards shared by all editors, set while a LanguageCheckThread or an UploadThread
     * runs, so that the language combo or the upload command does not start a second one.
     */
    static boolean langCheckRunning = false;
    static boolean uploadRunning = false;
    /**
     * Set when a migration thread finishes successfully; nothing in this class clears it.
     */
    public static boolean migrationDone = false;
    /**
     * Stored here and exposed through isEditing and setEditing for use by other classes.
     */
    private boolean editing = false;
    /**
     * When true, factory slot 0 may be edited, copied into, hidden or reordered; otherwise those
     * commands show the factory-protected error. toggleFactoryEdit flips it.
     */
    protected boolean factoryEditMode = false;
    /**
     * Slot currently displayed in the tree: 0 factory, 1 to 8 user slots, 9 base. Edits, moves and
     * hide commands apply to this slot.
     */
    public int activeConfig = 0;
    private JScrollPane treeScroll = null;
    /**
     * The tree is created once and reused; rebuildTree installs a new model on it at each rebuild.
     */
    private ConfigTree menuTree = new ConfigTree(this);
    private DefaultTreeModel treeModel = null;
    /**
     * workingDoc is the document being edited, savedDoc the previous one kept by backupWorking for
     * restoring or for migration comparison, and activeDoc points at one of those two according to
     * the view mode. Only workingDoc and savedDoc are disposed; dispose merely clears activeDoc.
     */
    protected PrinterConfigStore workingDoc = null;
    private PrinterConfigStore savedDoc = null;
    private PrinterConfigStore activeDoc = null;
    /**
     * Lists language names; refreshLanguages detaches its action listener while repopulating it.
     */
    private JComboBox languageCombo = new JComboBox();
    /**
     * Slot combo whose index equals the slot number, 0 to 9, matching configNames.
     */
    private JComboBox configCombo = new JComboBox();
    /**
     * selectedSlot is the copy-from source used by the copy-to commands; pendingSlot holds the
     * target of the last copyConfig call and is -1 after closeCurrent.
     */
    int selectedSlot = 0;
    int pendingSlot = -1;
    /**
     * Power-up combo. Index 0 is the existing setting and index n means slot n - 1, so
     * powerUpConfig equals the index minus one; compareIndex keeps the last accepted index so a
     * refused choice can be undone.
     */
    private JComboBox compareCombo = new JComboBox();
    private JMenuBar menuBar;
    private JToolBar toolBar;
    /**
     * Bottom status line. setStatus writes it, and DownloadThread also sets it directly.
     */
    private JLabel statusLabel = new JLabel(" ");
    /**
     * Eight shortcut characters from the shared preferences, used in pairs by handleKey: 0 and 1
     * hide, 2 and 3 unhide, 4 and 5 move back, 6 and 7 move forward.
     */
    private char[] menuKeys;
    /**
     * Display names by slot index; updateSlotItems rewrites entries 1 to 8 from the document and
     * brackets the undefined slots.
     */
    private String[] configNames;
    /**
     * Power-up names shifted by one place: entry 0 is the existing setting, entry 1 the factory
     * slot and entry n + 1 user slot n.
     */
    private String[] compareNames;
    /**
     * Product frame that supplies the selected printer and that quit asks to close this editor.
     */
    public ProductFrame parent = null;
    /**
     * Placeholder shown in the scroll pane until showView puts the tree into its viewport.
     */
    private JLabel emptyLabel;
    String menuHeader = "*     Menu Path/Name                                                            *";
    private int compareIndex = 0;
    private boolean saving = false;
    /**
     * This frame, kept for the nested thread and action classes, which pass it to dialogs,
     * connection progress and new stores.
     */
    private ConfigEditor self;
    private boolean reportReady = true;
    /**
     * Set after a successful migration thread; the migrate command refuses to start another one
     * until an open or an upload clears it.
     */
    private boolean migrationRunning = false;
    /**
     * When false, buildTreeNodes leaves out menus whose access flags for the active slot have
     * either of the 0x90 bits set.
     */
    private boolean showAll = true;
    /**
     * Cleared when shift is held on a key press in the download submenu, and by the names-only
     * download.
     */
    private boolean useSubdownload = true;
    /**
     * Whether the tree is treated as expanded; it only affects the title text built by
     * updateTitle.
     */
    private boolean expandedView = true;
    /**
     * View modes choose which document the tree shows: the normal, migrated and modified views use
     * workingDoc, and the removed and original views use savedDoc.
     */
    final static int VIEW_NORMAL = 0;
    final static int VIEW_MIGRATED = 1;
    final static int VIEW_MODIFIED = 2;
    final static int VIEW_REMOVED = 3;
    final static int VIEW_ORIGINAL = 4;
    private int viewMode = VIEW_NORMAL;
    /**
     * Tree entry for the migration report. It is recreated on each rebuild that adds the report,
     * and the earlier one is disposed.
     */
    private PmaCfgMenu reportMenu;
    private static final int KIND_PLAIN = 0;
    private static final int KIND_LIST = 1;
    private static final int KIND_TREE = 2;
    /**
     * Progress dialog created by an upload; setStatus forwards every message to it while it is
     * set.
     */
    private ProgressDialog progressDialog = null;

    /**
     * Constructor
     */
    public ConfigEditor(ProductFrame config)
    {
        super();
        title = resources.getString("Title");
        setTitle(title);
        parent = config;
        // Indexed by slot: the factory label at 0, numbered placeholders for 1 to 8 until
        // refreshSlots puts in the document's names, and the base label at 9.
        configNames = new String[] { resources.getLabel("factory"),
        " 1 ", " 2 ", " 3 ", " 4 ", " 5 ", " 6 ", " 7 ", " 8 ", resources.getLabel("base") };

        // The same names shifted one place, with the existing-setting label first, to match the
        // power-up combo indices.
        compareNames = new String[] { resources.getLabel("existing"),
        resources.getLabel("factory"), " 1 ", " 2 ", " 3 ", " 4 ", " 5 ",
        " 6 ", " 7 ", " 8 " };

        menuKeys = ProductFrame.getSharedPreferences().menuKeys;
        // Builds the menus, toolbar, combos and layout. No document is loaded yet, so buildMenus
        // leaves the editing controls disabled.
        buildMenus();
        // Assigned after buildMenus; the nested classes read it only when their commands run
        // later.
        self = this;
    }

    /**
     * Save changes if applicable and get ready to open or upload.
     */
    private boolean closeCurrent(boolean opening, boolean canCancel)
    {
        // Prepares to replace the document: closes any open menu editors, asks whether to save,
        // and resets the slot selection to the factory slot. fileAction 1 picks the
        // save-before-open prompt and 2 the save-before-upload prompt in confirmSave. The wait
        // cursor set here is reset by showView, by openFile when the chooser is cancelled, or at
        // the end of UploadThread.
        boolean okay = true;
        int fileAction = 1;
        if (workingDoc != null)
        {
            workingDoc.closeEditors();
        }
        if (! opening)
        {
            fileAction = 2;
        }
        // The slot reset below runs even when the answer was cancel; callers stop when this
        // returns false.
        okay = confirmSave(canCancel, fileAction);
        activeConfig = 0;
        selectedSlot = 0;
        pendingSlot = -1;
        setCursor(new Cursor(Cursor.WAIT_CURSOR));
        return okay;
    }

    /**
     * Finish showing a loaded configuration, or restore the previous one if loading failed.
     */
    final void showView(boolean okay, boolean forUpload, boolean filterNodes, boolean addReport, boolean addMigration)
    {
        // Called with the outcome of a load. On success the new working document becomes the
        // active one, its menus are made editable and the tree is rebuilt; on failure
        // restoreWorking brings the backup back.
        if (okay)
        {
            // activeDoc must point at the working document before makeAllEditable, because getMenu
            // looks menus up in activeDoc; rebuildTree later chooses it again from the view mode.
            activeDoc = workingDoc;
            makeAllEditable();
            // After an upload, the rules are applied for each slot present and then for both flag
            // values, so the data read from the printer reflects them before it is shown.
            if (forUpload)
            {
                for (int i = 0; i < workingDoc.configPresent.length; i++)
                {
                    if (workingDoc.configPresent[i])
                    {
                        workingDoc.rules.applySlot(i);
                    }
                }
                workingDoc.rules.applyFlag(true);
                workingDoc.rules.applyFlag(false);
            }
            // filterNodes and addReport pass straight to buildTreeNodes, which decides which menus
            // get nodes.
            rebuildTree(filterNodes, addReport);
            treeScroll.setViewportView(menuTree);
            setEditingEnabled(true);
            // Views of a migration keep the migration menus and savedDoc, which the original and
            // removed views and the report need. Any other load disables those menus and releases
            // the backup.
            if (! addMigration)
            {
                setMigrationMenuEnabled(false);
            }
            // Argument 0 makes the open menu editors refresh fully rather than relabel. The copy
            // source then goes back to the factory slot, and the language combo to the document's
            // language.
            refreshSlots(0);
            copyFromSlot(0);
            refreshLanguages(0);
            if ((savedDoc != null) && (! addMigration))
            {
                savedDoc.dispose();
                savedDoc = null;
            }
        } else
        {
            restoreWorking();
        }
        setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
    }

    /**
     * Read the list of names stored in the printer
     */
    private String[] readConfigNames(PrinterConnection connection)
    {
        // Runs a DocumentUploader synchronously on the calling thread, with this editor observing
        // its messages, and then returns the user slot names it collected.
        DocumentUploader uploader = new DocumentUploader(this, connection, true);
        uploader.addObserver(this);
        uploader.run();
        uploader.finish();
        return uploader.readUserNames();
    }

    /**
     * Update method to receive progress messages
     */
    public void update(Observable obj, Object arg)
    {
        // Single Observer entry point for stores, downloaders and uploaders, each sent to its own
        // handler. For an uploader the argument must be an UploadMessage.
        if (obj instanceof PrinterConfigStore)
        {
            onDocUpdate((PrinterConfigStore) obj, arg);
        } else if (obj instanceof ConfigDownloader)
        {
            onDownloadMessage((ConfigDownloader) obj);
        } else if (obj instanceof DocumentUploader)
        {
            onUploadMessage((DocumentUploader.UploadMessage) arg);
        }
    }

    private void onUploadMessage(DocumentUploader.UploadMessage msg)
    {
        // Codes of 100 or more show the message's own text, except 101, 102 and 103, which fall
        // through like lower codes to the upload-information status. Code 150 shows its text,
        // while 102 or 5 shows the resource message.
        int code = msg.getCode();
        if (code >= 100)
        {
            switch (code)
            {
                case 101:
                case 102:
                case 103:
                    break;
                default:
                    setStatus(msg.getText(), null);
                    return;
            }
        }
        setStatus(resources.getMessage("uploadingCstInfo"), null);
    }

    /**
     * Show progress reported by a configuration store.
     */
    private void onDocUpdate(PrinterConfigStore obj, Object arg)
    {
        // The suffix of the store's type chooses the handling: msg shows its first message, cmd
        // runs a named action, and both reports the progress of a phase.
        String type = obj.getType();
        if (type.endsWith("msg"))
        {
            setStatus(obj.getMessage(0), null);
        } else if (type.endsWith("cmd"))
        {
            String cmd = obj.getAction();
            // toggle_menus enables the migration result menus, show rebuilds the tree with the
            // report entry, and update_labels relabels the open editors for the Integer argument.
            if (cmd.equals("toggle_menus"))
            {
                setMigrationMenuEnabled(true);
            } else if (cmd.equals("show"))
            {
                rebuildTree(false, true);
            } else if (cmd.equals("update_labels"))
            {
                refreshSlots(((Integer) arg).intValue());
            }
        } else if (type.endsWith("both"))
        {
            String cmd = obj.getAction();
            if (cmd.equals("received"))
            {
                // The store's migrationMode picks the phase label. loadLanguage sets mode 1 and
                // hasLanguage sets mode 2 while they run, so their progress gets the language
                // labels; modes outside 0 to 3 show nothing.
                switch (obj.migrationMode)
                {
                    case 0:
                        setStatus(resources.getLabel("uploadConfigs"), obj
                        .getMessage(0));
                        break;
                    case 1:
                        setStatus(resources.getLabel("uploadLang"), obj
                        .getMessage(0));
                        break;
                    case 2:
                        setStatus(resources.getLabel("verifyLangs"), obj
                        .getMessage(0));
                        break;
                    case 3:
                        setStatus(resources.getLabel("checkForMigration"), obj
                        .getMessage(0));
                        break;
                    default:
                        break;
                }

            } else if (cmd.equals("complete"))
            {
                setStatus(obj.getMessage(0), null);
            }
        }
    }

    /**
     * Show the message corresponding to the referenced resource name if any
     */
    void showLocalized(String msgId)
    {
        // The argument is a resource key. When no label exists the key itself is shown, so callers
        // may also pass finished text, as UploadThread does.
        String msg = resources.getLabel(msgId);
        if (msg == null)
        {
            msg = msgId;
        }
        setStatus(msg, null);
    }

    /**
     * Handle messages from ConfigDownloader on down-load and communication progress
     */
    private void onDownloadMessage(ConfigDownloader msg)
    {
        String msgId;
        // Dispatches on the downloader's state string. A warning is handed to a CClosure thread
        // given this editor and the downloader. An error shows its resource label in the status
        // line, and a dialog shows the key with the downloader's first message. Any other state
        // shows the first message.
        if (msg.state.equals("downloadConfig:cstInfo"))
        {
            setStatus(resources.getMessage("uploadingCstInfo"), null);
        } else if (msg.state.equals("downloadConfig:cstWarning"))
        {
            new CClosure(this, msg, this).start();
        } else if (msg.state.equals("downloadConfig:cstError"))
        {
            msgId = msg.getMessage(1);
            showLocalized(msgId);
            JOptionPane.showMessageDialog(this, msgId + "\n\n"
            + msg.getMessage(0), resources.getDialogTitle("error"),
            JOptionPane.ERROR_MESSAGE);
        } else
        {
            setStatus(msg.getMessage(0), null);
        }
    }

    /**
     * Recursive method to build menu tree.
     */
    private void buildTreeNodes(MenuNode parent, boolean filterNodes, boolean addReport)
    {
        // addAt is the next child index under parent, so nodes keep the order of the menu's
        // children and come after the report entry when one is added.
        int addAt = 0;
        int state = 0;
        PmaCfgMenu parentMenu = (PmaCfgMenu) parent.getUserObject();
        // A node that carries no menu object gets no children.
        if (parentMenu != null)
        {
            // add report menu to save menu if directed
            if ((parentMenu.getTag().equals("save_menu")) && addReport)
            {
                if (reportMenu != null)
                {
                    reportMenu.dispose();
                }
                reportMenu = new PmaCfgMenu("report_warnings", activeDoc);
                MenuState warn = new MenuState(reportMenu);
                warn.setTag("save_menu");
                warn.setKind(6);
                warn.setMessage("Double click to view migration settings report ");
                reportMenu.states.add(warn);
                for (int i = 0; i < reportMenu.pchMessage.length; i++)
                {
                    reportMenu.pchMessage[i] = "Migration Report";
                }
                MenuNode warningNode = new MenuNode(reportMenu);
                // The node is recorded on its menu as well as in the model, so refreshSubtree can
                // find it through the menu.
                parentMenu.addNode(warningNode);
                treeModel.insertNodeInto(warningNode, parent, addAt++);
            }
            if (parentMenu.children != null)
            {
                // A child is shown only if it is not a feature, is editable and has a first
                // message, and its state code passes. With filterNodes the code must be nonzero,
                // and code 10 is left out in every case. When showAll is false, its access flags
                // for the active slot must have neither 0x90 bit. A skipped child takes its whole
                // subtree with it.
                for (int i = 0; i < parentMenu.children.size(); i++)
                {
                    state = 0;
                    PmaCfgMenu aMenu = (PmaCfgMenu) parentMenu.children.elementAt(i);
                    if (aMenu != null)
                    {
                        if (! aMenu.fFeature)
                        {
                            if (aMenu.isEditableMenu())
                            {
                                if (aMenu.pchMessage[0] != null)
                                {
                                    state = PrinterConfigStore.stateCode(parentMenu, aMenu);
                                    if ((! filterNodes) || (state != 0))
                                    {
                                        if (state != 10)
                                        {
                                            if (showAll || ((aMenu.fAccess[aMenu.getActiveCfg()] & 0x90) == 0))
                                            {
                                                MenuNode newNode = new MenuNode(aMenu);
                                                parentMenu.addNode(newNode);
                                                treeModel.insertNodeInto(newNode, parent, addAt++);
                                                // The recursion passes the same flags, so a filtered
                                                // view is filtered at every level.
                                                if (aMenu.hasChildren())
                                                {
                                                    buildTreeNodes(newNode, filterNodes, addReport);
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
    }

    /**
     * Rebuild the menu tree from the document of the current view.
     */
    private void rebuildTree(boolean filterNodes, boolean addReport)
    {
        // The document is chosen by view mode before anything else, because getMenu reads from
        // activeDoc.
        if ((viewMode == VIEW_NORMAL) || (viewMode == VIEW_MIGRATED) || (viewMode == VIEW_MODIFIED))
        {
            activeDoc = workingDoc;
        } else
        {
            activeDoc = savedDoc;
        }
        // The save menu, created if missing, becomes the root. A fresh model replaces the old one
        // on each call, so earlier nodes are dropped rather than updated.
        PmaCfgMenu root = getMenu("save_menu", true);
        MenuNode top = new MenuNode(root);
        treeModel = new DefaultTreeModel(top);
        buildTreeNodes(top, filterNodes, addReport);
        menuTree.setModel(treeModel);
        menuTree.setCellRenderer(new MenuTreeRenderer());
        menuTree.putClientProperty("JTree.lineStyle", "Angled");
        // Selecting the root gives the commands that act on the selection a node to start from.
        menuTree.setSelectionPath(new TreePath(top.getPath()));
        // JTree tooltips appear only for components registered with the shared ToolTipManager.
        ToolTipManager.sharedInstance().registerComponent(menuTree);
    }

    /**
     * Method to mark all submenus of a menu editable.
     */
    private void makeEditable(PmaCfgMenu menu)
    {
        // Walks the children by index until getChild returns null, marking each one editable and
        // recursing into those that have children; a menu without children leaves the loop at
        // once.
        int n = 0;
        PmaCfgMenu next;
        while (true)
        {
            next = menu.getChild(n++);
            if (next == null)
            {
                break;
            }
            next.fEditable = true;
            if (next.hasChildren())
            {
                makeEditable(next);
            }
        }
    }

    /**
     * Make all top-level menus editable and call recursive method to do their children.
     */
    private void makeAllEditable()
    {
        // MENU_KEYS comes from ConfigConstants. getMenu is called without create, so keys that
        // have no menu in activeDoc are skipped.
        for (int i = 0; i < MENU_KEYS.length; i++)
        {
            PmaCfgMenu next = getMenu(MENU_KEYS[i], false);
            if (next != null)
            {
                next.fEditable = true;
                makeEditable(next);
            }
        }
    }

    /**
     * Return the menu with the referenced name, optionally creating it.
     */
    public PmaCfgMenu getMenu(String name, boolean create)
    {
        // Looks the name up in activeDoc, so the result depends on the current view mode.
        return PmaCfgMenu.getMenu(name, activeDoc, create);
    }


    /**
     * Return a screen position for a dialog of the given size that no open menu editor occupies. Start from the upper
     * left corner, moving right and down until an empty space is found.
     */
    public Point findFreePosition(Dimension size)
    {
        // Scans diagonals from the top. Each diagonal starts at startX with y 0 and steps 50 right
        // and 50 down while the dialog still fits on screen, and the first point that no open menu
        // editor uses as its exact origin is returned. Example: a 1280 by 1024 screen and a 400 by
        // 300 dialog try (0,0), (50,50) and so on up to (700,700). The next diagonal then starts
        // at x 33, since 2 * 50 / 3 is 33 in integer arithmetic.
        int startX = 0;
        Dimension stepSize = new Dimension(50, 50);
        Point start = new Point(0, 0);
        Dimension full = Toolkit.getDefaultToolkit().getScreenSize();
        while (true)
        {
            start.x = startX;
            start.y = 0;
            while ((start.x + size.width < full.width)
            && (start.y + size.height < full.height))
            {
                boolean occupied = false;
                // Only an exact origin match counts as occupied; editors that overlap the spot
                // from other origins do not.
                for (Enumeration en = workingDoc.menuElements(); en
                .hasMoreElements();)
                {
                    PmaCfgMenu menu = (PmaCfgMenu) en.nextElement();
                    if (menu.eMenu != null)
                    {
                        Point menuOrigin = menu.eMenu.getLocation();
                        if ((menuOrigin.x == start.x)
                        && (menuOrigin.y == start.y))
                        {
                            occupied = true;
                        }
                    }
                }
                if (occupied)
                {
                    start.x += stepSize.width;
                    start.y += stepSize.height;
                } else
                {
                    return start;
                }
            }
            // When the width no longer fits from startX, the point reached last is returned as it
            // is.
            if ((startX + size.width) < full.width)
            {
                startX += (2 * stepSize.width) / 3;
            } else
            {
                return start;
            }
        }
    }

    /**
     * Load the given language from the printer into the working doc and select it.
     */
    public void loadLanguage(PrinterConnection connection, String code)
    {
        // Downloads only the requested language. In the 14-entry section mask, language index n
        // sits at entry 5 + n, so language 2 sets entry 7. migrationMode 1 labels the progress as
        // a language upload in onDocUpdate and is reset to 0 afterwards in both outcomes. On
        // failure the combo goes back to the document's current language.
        int lang = workingDoc.languageIndexOfName(code);
        boolean slots[] = new boolean[14];
        slots[5 + lang] = true;
        workingDoc.migrationMode = 1;
        if (workingDoc.download(connection, slots, true, true))
        {
            languageCombo.setSelectedItem(code);
            workingDoc.language = (short) lang;
        } else
        {
            JOptionPane.showMessageDialog(this, resources.getMessage("uploadFailed"), resources.getDialogTitle("error"),
            JOptionPane.ERROR_MESSAGE);
            languageCombo.setSelectedItem(PrinterConfigStore
            .languageCodeToName(workingDoc.languageNames[workingDoc.language]));
        }
        workingDoc.migrationMode = 0;
    }

    /**
     * Check that a language exists in the list of languages installed in the printer.
     */
    private boolean hasLanguage(PrinterConnection connection, String code)
    {
        // Reads the printer's language list into a temporary store with migrationMode 2, then
        // compares each installed code with the code for the given name. A failed read returns
        // false, as does a name with no match.
        boolean found = false;
        PrinterConfigStore cstInfo = new PrinterConfigStore(this);
        cstInfo.migrationMode = 2;
        if (cstInfo.downloadAll(connection))
        {
            String[] languages = cstInfo.loadLanguageNames();
            for (int i = 0; i < languages.length; i++)
            {
                if (languages[i].equals(PrinterConfigStore.nameToLanguageCode(code)))
                {
                    found = true;
                    break;
                }
            }
        }
        cstInfo.migrationMode = 0;
        return found;
    }

    /*
     * Return false if slot is not defined in the working document.
     */
    public boolean isSlotUsed(int slot)
    {
        // Factory slot 0 and base slot 9 count as used; slots 1 to 8 follow configPresent of the
        // working document.
        boolean used = true;
        if ((slot < 0) && (slot > 9))
        {
            used = false;
        }
        if ((slot != 0) && (slot != 9))
        {
            used = workingDoc.configPresent[slot];
        }
        return used;
    }

    /**
     * Select config slot to display or edit and return error code (true) if slot not defined
     */
    public boolean selectConfig(int slot)
    {
        // Slots 1 to 8 that are absent from activeDoc are refused with true, and activeConfig
        // stays unchanged. Any other slot, including 0 and 9, is accepted, and every menu of
        // activeDoc is switched to it so the tree and editors show that slot's values.
        boolean error = false;
        if ((slot > 0) && (slot < 9))
        {
            if (! activeDoc.configPresent[slot])
            {
                return true;
            }
        }
        activeConfig = slot;
        for (Enumeration menus = activeDoc.menuElements(); menus
        .hasMoreElements();)
        {
            PmaCfgMenu next = (PmaCfgMenu) menus.nextElement();
            next.setActiveCfg(slot);
        }
        return error;
    }

    /**
     * Block or unblock input with the glass pane and a wait cursor.
     */
    public void setEnabled(boolean enabled)
    {
        // Replaces the frame's own enabling. A visible glass pane, which has the mouse listeners
        // added in buildMenus, catches mouse input and shows the wait cursor; the frame itself is
        // not disabled.
        getGlassPane().setVisible(! enabled);
        getGlassPane().setCursor(
        new Cursor(enabled ? Cursor.DEFAULT_CURSOR : Cursor.WAIT_CURSOR));
    }

    /**
     * Populate the language selection combo with the languages of the active document.
     */
    public void refreshLanguages(int slot)
    {
        // The listener is removed while repopulating, so adding and selecting items does not run
        // actionPerformed and start a language load.
        languageCombo.removeActionListener(this);
        if (languageCombo.getItemCount() > 0)
        {
            languageCombo.removeAllItems();
        }
        String[] names = activeDoc.loadLanguageNames();
        for (int i = 0; i < names.length; i++)
        {
            // With loadState 2 only the languages marked loaded are listed; otherwise every
            // language of the document is listed.
            if (activeDoc.loadState == 2)
            {
                if (activeDoc.languageLoaded[i])
                {
                    languageCombo.addItem(PrinterConfigStore.languageCodeToName(names[i]));
                }
            } else
            {
                languageCombo.addItem(PrinterConfigStore.languageCodeToName(names[i]));
            }
        }
        // The slot argument is only compared with the item count. Called with 0, the document's
        // current language is selected whenever the list is not empty.
        if (languageCombo.getItemCount() > slot)
        {
            String code = names[activeDoc.language];
            languageCombo.setSelectedItem(PrinterConfigStore.languageCodeToName(code));
        }
        languageCombo.addActionListener(this);
    }

    /**
     * Update the names and menu items that show a slot's name; undefined slots are bracketed and disabled.
     */
    private void updateSlotItems(int slot)
    {
        // Slot is 1 to 8, and getConfigName takes a zero-based index, so slot 3 reads name 2. An
        // undefined slot gets its name in brackets and has its copy-from, delete and download
        // items disabled. Its copy-to item stays enabled, so the slot can be filled by copying.
        String name;
        boolean active = true;
        if (activeDoc.configPresent[slot])
        {
            name = activeDoc.getConfigName(slot - 1);
        } else
        {
            name = new String("[" + activeDoc.getConfigName(slot - 1) + "]");
            active = false;
        }
        configNames[slot] = name;
        // compareNames is shifted one place, so slot 3 updates entry 4.
        compareNames[slot + 1] = name;

        JMenuItem name_item = ComponentLocator.findMenuItem(menuBar, "copyFrom" + slot);
        name_item.setText(name);
        name_item.setEnabled(active);
        name_item = ComponentLocator.findMenuItem(menuBar, "copyTo" + slot);
        name_item.setText(name);
        name_item = ComponentLocator.findMenuItem(menuBar, "delete" + slot);
        name_item.setText(name);
        name_item.setEnabled(active);
        name_item = ComponentLocator.findMenuItem(menuBar, "downld" + slot);
        name_item.setText(name);
        name_item.setEnabled(active);
    }

    /**
     * Point all controls to the slot data structures, then refresh all open menu editors. With a nonzero argument
     * the editors update their labels for that value instead.
     */
    public void refreshSlots(int migrationMode)
    {
        // Relabels slots 1 to 8 and repopulates the combos; refreshSlotCombos also selects the
        // document's stored slot. Open editors then refresh fully for 0 or relabel for a nonzero
        // value; deleteSlot passes the deleted slot number here.
        Enumeration menus = activeDoc.menuElements();
        for (int i = 1; i <= 8; i++)
        {
            updateSlotItems(i);
        }
        refreshSlotCombos();
        while (menus.hasMoreElements())
        {
            PmaCfgMenu next = (PmaCfgMenu) menus.nextElement();
            if (next.eMenu != null)
            {
                if (migrationMode == 0)
                {
                    next.eMenu.refresh();
                } else
                {
                    next.eMenu.updateLabels(migrationMode);
                }
            }
        }
    }

    /**
     * Handle slot, language, and comparison selection events.
     */
    public void actionPerformed(ActionEvent ev)
    {
        // A refused slot puts the combo back on activeConfig; in both cases the tree is repainted
        // for the slot now active.
        Object menu = ev.getSource();
        if ((menu == configCombo) && (configCombo.getItemCount() > 0))
        {
            if (selectConfig(configCombo.getSelectedIndex()))
            {
                configCombo.setSelectedIndex(activeConfig);
            }
            refreshTree();
        } else if (menu == languageCombo)
        {
            // The language index comes from the selected name. It is applied at once when the
            // document's loadState is 2 or the language is already loaded. Otherwise a
            // LanguageCheckThread fetches it from the printer, unless one is already running.
            String code = (String) languageCombo.getSelectedItem();
            int oldLang = activeDoc.languageIndexOfName(code);
            if (activeDoc.loadState == 2)
            {
                languageCombo.setSelectedItem(code);
                activeDoc.language = (short) oldLang;
                refreshTree();
            } else if (! activeDoc.languageLoaded[oldLang])
            {
                if (! langCheckRunning)
                {
                    new LanguageCheckThread(this).start();
                }
            } else
            {
                languageCombo.setSelectedItem(code);
                activeDoc.language = (short) oldLang;
                refreshTree();
            }
        } else if ((menu == compareCombo) && (compareCombo.getItemCount() > 0))
        {
            // Index n stands for slot n - 1: index 1, the factory slot, passes isSlotUsed in every
            // case, and index 3, slot 2, passes only if slot 2 is present. Index 0 is the existing
            // setting. A refused choice brings back compareIndex.
            int slot = compareCombo.getSelectedIndex();
            if ((slot > 0) && (isSlotUsed(slot - 1)))
            {
                compareCombo.setSelectedIndex(slot);
                compareIndex = slot;
            } else if (slot == 0)
            {
                compareCombo.setSelectedIndex(0);
                compareIndex = slot;
            } else
            {
                compareCombo.setSelectedIndex(compareIndex);
            }
            compareCombo.revalidate();
        }
    }

    /**
     * Create the application menus by adding menu items from the global actions list to menus and setting the menu bar.
     */
    private void buildMenus()
    {

        // Each name becomes a MenuAction registered in resources under that name, before the menu
        // bar and toolbar are created from the resources.
        String[] actionNames = new String[] { "open", "save", "saveas", "close",
        "copyFromFact", "jcbformatted", "jcbAdded", "jcbLocationChange",
        "jcbValueChange", "copyFrom1", "copyFrom2", "copyFrom3",
        "copyFrom4", "copyFrom5", "copyFrom6", "copyFrom7", "copyFrom8",
        "copyFromBase", "copyToFact", "copyTo1", "copyTo2", "copyTo3",
        "copyTo4", "copyTo5", "copyTo6", "copyTo7", "copyTo8", "delete1",
        "delete2", "delete3", "delete4", "delete5", "delete6", "delete7",
        "delete8", "names", "factoryEdit", "expandTree", "collapseTree",
        "refreshTree", "origMenus", "removedMenus", "migMenus", "modMenus",
        "angledLines", "horizLines", "noLines", "hide", "unhide",
        "hideSub", "unhideSub", "hideAll", "unhideAll", "migReport",
        "migrate", "migrateHelp", "downldAll", "downldNames", "downldFact",
        "downld1", "downld2", "downld3", "downld4", "downld5", "downld6",
        "downld7", "downld8", "upldAll" };
        for (int i = 0; i < actionNames.length; i++)
        {
            AbstractAction action = new MenuAction(this, actionNames[i]);
            resources.addAction(action
            .getValue(AbstractAction.NAME), action);
        }
        menuBar = resources.createMenuBar();
        toolBar = resources.createToolBar();
        setJMenuBar(menuBar);
        getContentPane().setLayout(new BorderLayout());
        /*
         * Listen to the selection combos.
         */
        languageCombo.addActionListener(this);
        configCombo.addActionListener(this);
        compareCombo.addActionListener(this);
        menuTree.setEditable(false);
        // Keys typed in the tree go to a CClosure2 given this editor.
        menuTree.addKeyListener(new CClosure2(this));
        // Holding shift on a key press in the download menu turns sub-download off.
        ComponentLocator.findMenuItem(menuBar, "subdownload")
        .addMenuKeyListener(new MenuKeyListener()
        {
            public void menuKeyTyped(MenuKeyEvent ev)
            {
            }

            public void menuKeyPressed(MenuKeyEvent ev)
            {
                if (ev.isShiftDown())
                {
                    useSubdownload = false;
                }
            }

            public void menuKeyReleased(MenuKeyEvent ev)
            {
            }
        });
        /*
         * Assemble the content pane with a toolbar at the top, the selection combos and status line at the bottom,
         * and the menu tree taking up the rest of the space.
         */
        Container contentPane = getContentPane();
        contentPane.setLayout(new BorderLayout());
        contentPane.add(toolBar, BorderLayout.NORTH);
        // The bottom box stacks the combo row above the status line.
        Box statusBox = new Box(BoxLayout.Y_AXIS);
        contentPane.add(statusBox, BorderLayout.SOUTH);
        JPanel commandBar = new JPanel(new GridBagLayout());
        commandBar.setLayout(new GridBagLayout());
        statusBox.add(commandBar);
        statusLabel.setBorder(new BevelBorder(BevelBorder.LOWERED));
        JPanel labelHolder = new JPanel(new BorderLayout());
        labelHolder.add(statusLabel, BorderLayout.CENTER);
        statusBox.add(labelHolder);
        // Shown until a document loads; its background matches the tree's.
        emptyLabel = new JLabel("( " + resources.getLabel("noConfigLoaded") + " )");
        emptyLabel.setBackground(menuTree.getBackground());
        emptyLabel.setOpaque(true);
        emptyLabel.setVerticalAlignment(SwingConstants.TOP);
        treeScroll = new JScrollPane(emptyLabel);
        treeScroll.setBackground(Color.white);

        contentPane.add(treeScroll, BorderLayout.CENTER);
        JLabel confLabel = new JLabel(resources.getLabel("displayedConfig"));
        JLabel langLabel = new JLabel(resources.getLabel("displayedLanguage"));
        JLabel compLabel = new JLabel(resources.getLabel("powerUpConfig"));
        // These listeners let the glass pane catch mouse events while setEnabled(false) shows it.
        getGlassPane().addMouseListener(new GlassPaneMouseListener(this));
        getGlassPane().addMouseMotionListener(
        new GlassPaneMotionListener(this));
        // Three columns, each a label above its combo: language in column 0, displayed slot in
        // column 1 and power-up slot in column 2.
        commandBar.add(langLabel, new GridBagConstraintsCreator(0, 0, 1, 1, 1.0, 1.0,
        GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0,
        5, 0, 5), 0, 0));
        commandBar.add(languageCombo, new GridBagConstraintsCreator(0, 1, 1, 1, 0.0, 1.0,
        GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
        new Insets(0, 5, 5, 5), 0, 0));
        commandBar.add(confLabel, new GridBagConstraintsCreator(1, 0, 1, 1, 1.0, 0.0,
        GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0,
        5, 0, 5), 0, 0));
        commandBar.add(configCombo, new GridBagConstraintsCreator(1, 1, 1, 1, 0.0, 0.0,
        GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
        new Insets(0, 5, 5, 5), 0, 0));
        commandBar.add(compLabel, new GridBagConstraintsCreator(2, 0, 1, 1, 1.0, 0.0,
        GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0,
        5, 0, 5), 0, 0));
        commandBar.add(compareCombo, new GridBagConstraintsCreator(2, 1, 1, 1, 0.0, 0.0,
        GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
        new Insets(0, 5, 5, 5), 0, 0));
        // All three combos take the language combo's preferred size, which keeps them the same
        // width.
        Dimension pref = languageCombo.getPreferredSize();
        languageCombo.setPreferredSize(pref);
        configCombo.setPreferredSize(pref);
        compareCombo.setPreferredSize(pref);
        // No document is loaded yet, so save, edit, view, download, migrate and the combos start
        // disabled, as do the migration result menus.
        setEditingEnabled(false);
        ComponentLocator.findMenuItem(menuBar, "subMigResults").setEnabled(false);
        resources.getMenuItem("migReport").setEnabled(false);
        ComponentRegistry.register(parent, this);
    }

    private void setEditingEnabled(boolean enabled)
    {
        // Switches the controls that need a loaded document; showView enables them after a
        // successful load.
        resources.getMenuItem("save").setEnabled(enabled);
        resources.getMenuItem("saveas").setEnabled(enabled);
        ComponentLocator.findMenuItem(menuBar, "edit").setEnabled(enabled);
        ComponentLocator.findMenuItem(menuBar, "view").setEnabled(enabled);
        ComponentLocator.findMenuItem(menuBar, "subdownload").setEnabled(enabled);
        resources.getMenuItem("downldAll").setEnabled(enabled);
        resources.getMenuItem("migrate").setEnabled(enabled);
        languageCombo.setEnabled(enabled);
        configCombo.setEnabled(enabled);
        compareCombo.setEnabled(enabled);
    }

    private void setMigrationMenuEnabled(boolean enabled)
    {
        // Controls the migration results submenu and the report item. A toggle_menus command from
        // the store enables them, and showView disables them for loads that carry no migration
        // data.
        ComponentLocator.findMenuItem(menuBar, "subMigResults").setEnabled(enabled);
        resources.getMenuItem("migReport").setEnabled(enabled);
    }

    public void setControlsEnabled(boolean enabled)
    {
        // Locks or unlocks the whole window during long operations, including the file and
        // migration menus and the upload item.
        ComponentLocator.findMenuItem(menuBar, "file").setEnabled(enabled);
        ComponentLocator.findMenuItem(menuBar, "edit").setEnabled(enabled);
        ComponentLocator.findMenuItem(menuBar, "view").setEnabled(enabled);
        ComponentLocator.findMenuItem(menuBar, "migration").setEnabled(enabled);
        ComponentLocator.findMenuItem(menuBar, "subdownload").setEnabled(enabled);
        resources.getMenuItem("migrate").setEnabled(enabled);
        resources.getMenuItem("upldAll").setEnabled(enabled);
        resources.getMenuItem("open").setEnabled(enabled);
        resources.getMenuItem("save").setEnabled(enabled);
        languageCombo.setEnabled(enabled);
        configCombo.setEnabled(enabled);
        compareCombo.setEnabled(enabled);
        if (enabled)
        {
            // A fresh selection model is taken from a new JTree and limited to single selection.
            // It replaces the empty model installed when disabling.
            JTree tmp = new JTree();
            menuTree.setSelectionModel(tmp.getSelectionModel());
            menuTree.getSelectionModel().setSelectionMode(
            TreeSelectionModel.SINGLE_TREE_SELECTION);
            enableEvents(AWTEvent.KEY_EVENT_MASK);
        } else
        {
            // For null, JTree installs an empty selection model, so nothing can be selected while
            // disabled; the frame's key events are turned off too.
            menuTree.setSelectionModel(null);
            disableEvents(AWTEvent.KEY_EVENT_MASK);
        }
        menuTree.clearSelection();
        menuTree.setEnabled(enabled);
        setCursor(new Cursor(enabled ? Cursor.DEFAULT_CURSOR : Cursor.WAIT_CURSOR));
    }

    /**
     * Prompt before proceeding if the current configuration is dirty.
     */
    private boolean confirmSave(boolean optionalSave, int fileAction)
    {
        // Only a dirty working document prompts; otherwise this returns true. optionalSave adds a
        // cancel button. The message is checked in order: migrated, then loadState 1, then
        // fileAction 1 for open and 2 for upload, and anything else for exit, which closeWindow
        // gets by passing 0.
        boolean okay = true;
        if ((workingDoc != null) && (workingDoc.dirty))
        {
            String msg = "";
            int options = optionalSave ? JOptionPane.YES_NO_CANCEL_OPTION : JOptionPane.YES_NO_OPTION;
            if (workingDoc.migrated)
            {
                msg = resources.getMessage("saveConvertedConfig");
            } else
            {
                if (workingDoc.loadState == 1)
                {
                    msg = resources.getMessage("saveUploadedConfig");
                } else if (fileAction == 1)
                {
                    msg = resources.getMessage("saveBeforeOpen");
                } else if (fileAction == 2)
                {
                    msg = resources.getMessage("saveBeforeUpload");
                } else
                {
                    msg = resources.getMessage("saveBeforeExit");
                }
                // A document that is not migrated is marked writable before the prompt; a migrated
                // one keeps its read-only flag.
                workingDoc.readOnly = false;
            }
            int answer = JOptionPane.showConfirmDialog(this, msg, resources.getDialogTitle("question"), options);
            switch (answer)
            {

                // Yes saves through saveAs. With a cancellable prompt the result is false if the
                // document is still dirty afterwards, which happens when that dialog was
                // cancelled, saving failed, or a setup-format file was written. No discards the
                // changes by clearing the dirty and migrated flags. Closing the dialog reaches the
                // default branch and returns true.
                case JOptionPane.YES_OPTION:
                    saveAs();
                    if (workingDoc.dirty && optionalSave)
                    {
                        okay = false;
                    }
                    break;
                case JOptionPane.NO_OPTION:
                    workingDoc.dirty = false;
                    workingDoc.migrated = false;
                    break;
                case JOptionPane.CANCEL_OPTION:
                    okay = false;
                    break;
                default:
                    break;

            }
        }
        return okay;
    }

    /**
     * Close the editor through the parent frame.
     */
    public void quit()
    {
        // Closing is handed to the parent product frame.
        parent.closeConfigEditor();
    }

    /**
     * Free the memory consumed by the configuration data structures and menu trees
     */
    public void dispose()
    {
        // Releases the backup and working documents and the report menu; activeDoc only points at
        // one of them, so it is just cleared. The name arrays are dropped too, so the slot refresh
        // methods cannot run after this.
        if (savedDoc != null)
        {
            savedDoc.dispose();
            savedDoc = null;
        }
        if (workingDoc != null)
        {
            workingDoc.dispose();
            workingDoc = null;
        }
        activeDoc = null;
        compareNames = null;
        configNames = null;
        if (reportMenu != null)
        {
            reportMenu.dispose();
        }
    }

    void showFactoryProtected()
    {
        // Shared error for any attempt to change slot 0 outside factory edit mode.
        JOptionPane.showMessageDialog(this, resources.getMessage("editFactory"),
        resources.getDialogTitle("error"),
        JOptionPane.ERROR_MESSAGE);
    }

    /**
     * Mark all nodes changed to force a repaint with updated values.
     */
    public void refreshTree()
    {
        // Does nothing before the first tree is built. Marking each node changed, breadth first,
        // makes the tree render every label again with current values without rebuilding the
        // model.
        if (treeModel != null)
        {
            for (Enumeration en = ((MenuNode) treeModel.getRoot()).breadthFirstEnumeration(); en
            .hasMoreElements();)
            {
                treeModel.nodeChanged((MenuNode) en.nextElement());
            }
        }
    }

    /**
     * Mark a single tree node as changed and repaint with updated mark.
     */
    public void refreshNode(TreeNode node)
    {
        if (treeModel != null)
        {
            treeModel.nodeChanged(node);
        }
    }

    /**
     * Refresh all tree nodes that show the given menu.
     */
    public void refreshSubtree(PmaCfgMenu menu)
    {
        // Repaints each node recorded for the menu through addNode in buildTreeNodes.
        for (Enumeration en = menu.getNodes(); en.hasMoreElements();)
        {
            refreshNode((TreeNode) en.nextElement());
        }
    }

    /**
     * Select the copy-from slot, label the copy-from menu to match and pass the slot to all open menu editors.
     */
    private void copyFromSlot(int slot)
    {
        // Unused slots are ignored, and the copy source stays as it was. Slots 0 and 9 use the
        // factory and base labels; slots 1 to 8 use the document name at index slot - 1.
        if (isSlotUsed(slot))
        {
            Enumeration menus = activeDoc.menuElements();
            selectedSlot = slot;
            JMenuItem subLabel = ComponentLocator.findMenuItem(menuBar, "subcopyFrom");
            if (selectedSlot == 0)
            {
                subLabel.setText(resources.getLabel("copyFrom") + " " + resources.getLabel("factory"));
            } else if (selectedSlot == 9)
            {
                subLabel.setText(resources.getLabel("copyFrom") + " " + resources.getLabel("base"));
            } else
            {
                subLabel.setText(new String(resources.getLabel("copyFrom") + " " + activeDoc.getConfigName(selectedSlot - 1)));
            }
            while (menus.hasMoreElements())
            {
                PmaCfgMenu next = (PmaCfgMenu) menus.nextElement();
                if (next.eMenu != null)
                {
                    next.eMenu.setCopyFrom(selectedSlot);
                }
            }
        }
    }

    /**
     * Parse the slot number from the action command and call select to do the work.
     */
    void copyFromAction(String cmd)
    {
        // Commands copyFrom1 to copyFrom8 carry the slot digit at index 8, right after the
        // eight-letter prefix: copyFrom5 gives '5' - '0' = 5.
        if (cmd.equals("copyFromFact"))
        {
            copyFromSlot(0);
        } else if (cmd.equals("copyFromBase"))
        {
            copyFromSlot(9);
        } else
        {
            copyFromSlot(cmd.charAt(8) - '0');
        }
    }

    /**
     * Copy the source slot to the target slot. The factory slot can only be written in factory edit mode.
     */
    public void copyConfig(int sourceSlot, int targetSlot)
    {
        // Copying a slot onto itself does nothing. Before copying, the source becomes the
        // copy-from slot so open editors show it, and pendingSlot records the target.
        if (sourceSlot != targetSlot)
        {
            if (targetSlot == 0 && (! factoryEditMode))
            {
                showFactoryProtected();
            } else
            {
                pendingSlot = targetSlot;
                copyFromSlot(sourceSlot);
                workingDoc.copyConfig(sourceSlot, targetSlot);
            }
        }
    }

    /**
     * Move the menu of the node to the previous position in the active configuration.
     */
    private void movePrev(MenuNode node)
    {
        ((PmaCfgMenu) node.getUserObject()).menuPrev(activeConfig, workingDoc.rules);
        // The move is applied in the active slot using the working document's rules, and only the
        // moved node is repainted.
        refreshNode(node);
    }

    private void moveNext(MenuNode node)
    {
        ((PmaCfgMenu) node.getUserObject()).menuNext(activeConfig, workingDoc.rules);
        // Mirror of movePrev that moves the menu one place later in the active slot.
        refreshNode(node);
    }

    /**
     * Set the hidden state of a menu in the active configuration.
     */
    private void setMenuHidden(PmaCfgMenu menu, boolean hide)
    {
        // Changes only the active slot. An open editor for the menu is refreshed to match.
        menu.setHide(activeConfig, hide);
        if (menu.eMenu != null)
        {
            menu.eMenu.refresh();
        }
    }

    /**
     * Hide or unhide the selected menu unless it is the root.
     */
    private void hideSelected(boolean hide)
    {
        // Works on the current selection path; the root save menu is left alone.
        MenuNode selection = (MenuNode) menuTree.getSelectionPath()
        .getLastPathComponent();
        if (! selection.equals(treeModel.getRoot()))
        {
            setMenuHidden((PmaCfgMenu) selection.getUserObject(), hide);
            refreshNode(selection);
        }
    }

    /**
     * Hide or unhide the menu tree from the selected menu as the root. When hiding from the tree root, the save menu
     * stays visible.
     */
    private void hideSubtree(boolean hide)
    {
        // The breadth-first walk covers the selected node itself and all its descendants. Hiding
        // from the tree root would hide the save menu too, so it is made visible again afterwards.
        MenuNode root = (MenuNode) menuTree.getSelectionPath()
        .getLastPathComponent();
        for (Enumeration en = root.breadthFirstEnumeration(); en.hasMoreElements();)
        {
            MenuNode node = (MenuNode) en.nextElement();
            setMenuHidden((PmaCfgMenu) node.getUserObject(), hide);
            refreshNode(node);
        }
        if (hide && root.equals(treeModel.getRoot()))
        {
            setMenuHidden(getMenu("save_menu", false), false);
            refreshNode(root);
        }
    }

    /**
     * Handle all hide/unhide in tree from root.
     */
    private void hideAllMenus(boolean hide)
    {
        // Walks every menu of the working document, including menus the current filter leaves out
        // of the tree. When hiding, the save menu is made visible again, and then the whole tree
        // is repainted.
        for (Enumeration en = workingDoc.menuElements(); en.hasMoreElements();)
        {
            setMenuHidden((PmaCfgMenu) en.nextElement(), hide);
        }
        if (hide)
        {
            setMenuHidden(getMenu("save_menu", false), false);
        }
        refreshTree();
    }

    /**
     * Recursive method to make all nodes visible from tree browser.
     */
    private void expandNode(MenuNode treeNode)
    {
        // Children that have children of their own are expanded first, depth first, and then the
        // node itself; expanding a path also expands its ancestors.
        MenuNode node;
        Enumeration enum1 = treeNode.children();
        while (true)
        {
            if (enum1.hasMoreElements())
            {
                node = (MenuNode) enum1.nextElement();
                if (! node.isLeaf())
                {
                    expandNode(node);
                }
            } else
            {
                break;
            }
        }
        menuTree.expandPath(new TreePath(treeNode.getPath()));
    }

    /**
     * Expand the whole menu tree below the root.
     */
    private void expandAll()
    {
        // Expands each top-level child in turn.
        MenuNode root = (MenuNode) treeModel.getRoot();
        for (Enumeration en = root.children(); en.hasMoreElements();)
        {
            expandNode((MenuNode) en.nextElement());
        }
    }

    /**
     * Recursive method to collapse all nodes visible under all nodes in tree.
     */
    private void collapseNode(MenuNode treeNode)
    {
        // Descendants are collapsed before their parent, because JTree remembers the expanded
        // state of children under a collapsed parent; this order makes a later expansion show them
        // collapsed.
        MenuNode node;
        Enumeration enum1 = treeNode.children();
        while (true)
        {
            if (enum1.hasMoreElements())
            {
                node = (MenuNode) enum1.nextElement();
                if (! node.isLeaf())
                {
                    collapseNode(node);
                }
            } else
            {
                break;
            }
        }
        menuTree.collapsePath(new TreePath(treeNode.getPath()));
    }

    /**
     * Collapse the whole menu tree below the root.
     */
    private void collapseAll()
    {
        // The root itself is not collapsed, so the top-level menus stay visible.
        MenuNode root = (MenuNode) treeModel.getRoot();
        for (Enumeration en = root.children(); en.hasMoreElements();)
        {
            collapseNode((MenuNode) en.nextElement());
        }
    }

    /**
     * Parse the actions for hidden and unhidden menus and call the appropriate methods for those that affect the tree
     * display.
     */
    void handleHideCommand(String cmd)
    {
        // Hide commands are ignored on base slot 9 and refused on the factory slot outside factory
        // edit mode. An unknown command returns without marking the document dirty; the six known
        // ones mark it dirty.
        if (activeConfig == 9)
        {
            return;
        } else if ((activeConfig == 0) && (! factoryEditMode))
        {
            showFactoryProtected();
            return;
        }
        if (cmd.equals("hide"))
        {
            hideSelected(true);
        } else if (cmd.equals("unhide"))
        {
            hideSelected(false);
        } else if (cmd.equals("hideSub"))
        {
            hideSubtree(true);
        } else if (cmd.equals("unhideSub"))
        {
            hideSubtree(false);
        } else if (cmd.equals("hideAll"))
        {
            hideAllMenus(true);
        } else if (cmd.equals("unhideAll"))
        {
            hideAllMenus(false);
        } else
        {
            return;
        }
        workingDoc.dirty = true;
    }

    /**
     * Repopulate the slot name combos for each configuration slot to match slot names in the active slots.
     */
    private void refreshSlotCombos()
    {
        // The slot combo is filled while its listener is detached, set to the document's stored
        // slot, and that slot is passed to selectConfig directly, since no event reaches
        // actionPerformed.
        configCombo.removeActionListener(this);
        if (configCombo.getItemCount() > 0)
        {
            configCombo.removeAllItems();
        }
        for (int i = 0; i < configNames.length; i++)
        {
            configCombo.addItem(configNames[i]);
        }
        configCombo.setSelectedIndex(activeDoc.configNum);
        configCombo.revalidate();
        configCombo.addActionListener(this);
        selectConfig(activeDoc.configNum);
        // do this part with action listener still in place
        if (compareCombo.getItemCount() > 0)
        {
            compareCombo.removeAllItems();
        }
        for (int i = 0; i < compareNames.length; i++)
        {
            compareCombo.addItem(compareNames[i]);
        }
        // powerUpConfig -1 selects index 0, the existing setting; 0 selects index 1, the factory
        // slot; and 2 selects index 3, user slot 2.
        compareCombo.setSelectedIndex(activeDoc.powerUpConfig + 1);
        compareCombo.revalidate();
    }

    /**
     * Translate the current document to config format and print it to the file. Used for PTX_SETUP or PTR_SETUP
     * files only.
     */
    void saveToFile(File toSave)
    {
        // Writes the document as text in the format for ProductFrame.oemType, and shows the
        // save-failed error if the file cannot be opened. The dirty flag and the file name are
        // left unchanged.
        try
        {
            FileOutputStream out = new FileOutputStream(toSave.getPath());
            PrintStream ps = new PrintStream(out);
            ps.print(workingDoc.toConfigText(ProductFrame.oemType));
        } catch (IOException ex)
        {
            JOptionPane.showMessageDialog(this, resources.getMessage("saveFailed"), resources.getDialogTitle("error"),
            JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Use configuration data from the editor combo boxes to write the selected configurations to the printer.
     */
    void downloadSlots(String cmd)
    {
        // Mask of eleven flags: entries 0 to 8 are slots and entry 10 the slot names. The suffix
        // after the six-letter downld prefix chooses them: All marks every present slot plus the
        // names, Names marks only the names, Fact marks the factory slot, and a digit marks that
        // slot if it is present. Example: downld3 gives dest 3 and target 3, and sets entry 3 when
        // slot 3 exists.
        int[] downloads = new int[11];
        int target = -1;
        if (! cmd.startsWith("downld"))
        {
            return;
        } else if (workingDoc == null)
        {
            return;
        }
        String dest = cmd.substring(6);
        if (dest.equals("All"))
        {
            for (int i = 0; i < 9; i++)
            {
                if (workingDoc.configPresent[i])
                {
                    downloads[i] = 1;
                }
                downloads[10] = 1;
            }
        }
        if (dest.equals("Names"))
        {
            downloads[10] = 1;
            useSubdownload = false;
        }
        if (dest.equals("Fact"))
        {
            downloads[0] = 1;
        }
        try
        {
            // Suffixes that are not numbers, such as All, fail to parse and leave target at -1, so
            // only the branches above apply.
            target = Integer.parseInt(dest);
        } catch (NumberFormatException ex)
        {
            target = -1;
        }
        if ((target > 0) && (workingDoc.configPresent[target]))
        {
            downloads[target] = 1;
        }
        // Each chosen slot whose settings are guard-saved asks for confirmation; No removes it
        // from the mask, and closing the dialog keeps it.
        for (int i = 0; i <= 8; i++)
        {
            if (downloads[i] == 1 && workingDoc.isGuardSaved(i))
            {
                if (JOptionPane.showConfirmDialog(this, (i == 0 ? resources.getMessage("factoryConfigIsProtected")
                : resources.getMessage("settingsForConfig")
                + " " + i + " " + resources.getMessage("areProtected")), resources
                .getDialogTitle("question"), JOptionPane.YES_NO_OPTION) == JOptionPane.NO_OPTION)
                {
                    downloads[i] = 0;
                }
            }
        }
        // The power-up choice comes from the combo: index 0 becomes -1 and index n becomes slot n
        // - 1, stored before sending.
        int compare = compareCombo.getSelectedIndex();
        if (compare == 0)
        {
            compare = -1;
        } else
        {
            compare--;
        }
        workingDoc.powerUpConfig = (short) compare;
        // If attachSelectedPrinter returns null nothing is sent. A printer that is not connected
        // first gets a ConnectProgress dialog.
        PrinterConnection prn = parent.attachSelectedPrinter(this);
        if (prn != null && !prn.isConnected())
        {
        	new ConnectProgress(
        			self,
        			resources.getDialogTitle("connecting")+" ["+prn.getPrinterName()+"]",
        			resources.getMessage("connecting"),prn);
        }
        if (prn != null)
        {
            // The transfer runs on a DownloadThread, with this editor as the observer of its
            // progress.
            new DownloadThread(this,prn, downloads, this).start();
        }
    }

    /**
     * Parse destination and call paste to write data to it.
     */
    void copyToAction(String cmd)
    {
        // The source is the current copy-from slot. copyTo digits sit at index 6, after the
        // six-letter prefix, so copyTo4 targets slot 4.
        if (cmd.equals("copyToFact"))
        {
            copyConfig(selectedSlot, 0);
        } else
        {
            copyConfig(selectedSlot, cmd.charAt(6) - '0');
        }
    }

    /**
     * Set the property that controls whether details of contents will be collected in the report
     */
    void updateTagsProperty()
    {
        // Copies the jcbTags checkbox state into the CFGRPT_TAGS system property as true or false,
        // a setting for the whole process.
        if (((JCheckBoxMenuItem) ComponentLocator.findMenuItem(menuBar, "jcbTags")).getState())
        {
            System.setProperty("CFGRPT_TAGS", "true");
        } else
        {
            System.setProperty("CFGRPT_TAGS", "false");
        }
    }

    /**
     * Set the property that controls whether details of hidden objects will be collected in the report
     */
    void updateHiddenProperty()
    {
        // Same mapping for the jcbHidden checkbox and CFGRPT_HIDDEN.
        if (((JCheckBoxMenuItem) ComponentLocator.findMenuItem(menuBar, "jcbHidden")).getState())
        {
            System.setProperty("CFGRPT_HIDDEN", "true");
        } else
        {
            System.setProperty("CFGRPT_HIDDEN", "false");
        }
    }

    /**
     * Set the property that controls whether the user will get a summary of issues from the report on completion
     */
    void updateSummaryProperty()
    {
        // Same mapping for the jcbSummary checkbox and CFGRPT_USER.
        if (((JCheckBoxMenuItem) ComponentLocator.findMenuItem(menuBar, "jcbSummary")).getState())
        {
            System.setProperty("CFGRPT_USER", "true");
        } else
        {
            System.setProperty("CFGRPT_USER", "false");
        }
    }

    /**
     * Mark a slot as removed from the working document.
     */
    private void deleteSlot(int slot)
    {
        // Only the present flag is cleared and the document marked dirty; this method changes no
        // other slot data.
        workingDoc.configPresent[slot] = false;
        workingDoc.dirty = true;
        // If the displayed slot is deleted, the view falls back to factory slot 0 and the power-up
        // combo to the existing setting.
        if (slot == activeConfig)
        {
            activeConfig = 0;
            selectConfig(0);
            configCombo.setSelectedIndex(activeConfig);
            compareCombo.setSelectedIndex(0);
            refreshTree();
        }
        // A deleted copy source also falls back to the factory slot.
        if (slot == selectedSlot)
        {
            selectedSlot = 0;
        }
        // refreshSlots brackets the slot's name and disables its items; the nonzero slot number
        // makes open editors relabel instead of refreshing.
        refreshSlots(slot);
    }

    /**
     * Remove slot from document.
     */
    void deleteAction(String slot)
    {
        // delete5 has its digit at index 6, after the six-letter prefix, which gives slot 5.
        deleteSlot(slot.charAt(6) - '0');
    }

    /**
     * Edit the given menu.
     */
    private void editMenu(MenuNode node)
    {
        // The menu's own edit opens its editor with the factory-edit setting. The nodes showing
        // the menu are then repainted, and the document is marked dirty whether or not anything
        // changed.
        PmaCfgMenu selection = (PmaCfgMenu) node.getUserObject();
        selection.edit(this, factoryEditMode);
        refreshSubtree(selection);
        workingDoc.dirty = true;
    }

    /**
     * Open a dialog to edit the selected menu node.
     */
    void editNode(MenuNode node)
    {
        editMenu(node);
    }

    /**
     * Return the last selected node or null if no selection
     */
    public MenuNode getSelectedNode()
    {
        // Returns null when nothing is selected or when the last path element is not a MenuNode.
        MenuNode selected = null;
        if (menuTree.getSelectionPath() != null)
        {
            Object selection = menuTree.getSelectionPath().getLastPathComponent();
            if (selection instanceof MenuNode)
            {
                selected = (MenuNode) selection;
            }
        }
        return selected;
    }

    /**
     * Edit action on the selected menu, or show the migration report for the report entry
     */
    public void editSelected()
    {
        // With no selection, the error appears only while the tree is enabled, so a locked window
        // stays silent. A menu whose first state has kind 6, the report entry built in
        // buildTreeNodes, opens the report file; any other menu opens its editor.
        MenuNode node = getSelectedNode();
        if (node == null)
        {
            if (menuTree.isEnabled())
            {
                JOptionPane.showMessageDialog(this, resources.getMessage("selectDatabaseItem"),
                resources.getDialogTitle("selectionError"), JOptionPane.ERROR_MESSAGE);
            }
        } else
        {
            PmaCfgMenu selection = (PmaCfgMenu) node.getUserObject();
            if (selection.states.size() > 0)
            {
                if (((MenuState) selection.states.firstElement()).getKind() == 6)
                {
                    new ReportViewer(this, reportFile).setVisible(true);
                } else
                {
                    editMenu(node);
                }
            } else
            {
                editMenu(node);
            }
        }
    }

    /**
     * Determine the initial character of a keyboard event and call handle if it is one of the shortcut characters.
     */
    void onKeyTyped(KeyEvent ev)
    {
        // Enter, newline, space and the eight preference keys go to handleKey; any other character
        // is ignored.
        char code = ev.getKeyChar();
        if ((code == '\r') || (code == '\n')
        || (code == ' ') || (code == menuKeys[0])
        || (code == menuKeys[1])
        || (code == menuKeys[2])
        || (code == menuKeys[3])
        || (code == menuKeys[4])
        || (code == menuKeys[5])
        || (code == menuKeys[6])
        || (code == menuKeys[7]))
        {
            handleKey(getSelectedNode(), code);
        }
    }

    /**
     * Handle recognized database shortcut keystrokes.
     */
    void handleKey(MenuNode selection, char code)
    {
        // Enter edits the node in any slot, because it is checked before the slot rules. The other
        // keys are ignored on the base slot and refused on the factory slot outside factory edit
        // mode. Space only repaints the tree, yet like the other accepted keys it reaches the last
        // line and marks the document dirty.
        if ((code == '\r') || (code == '\n'))
        {
            editMenu(selection);
        } else if (activeConfig == 9)
        {
            return;
        } else if ((activeConfig == 0) && (! factoryEditMode))
        {
            showFactoryProtected();
            return;
        } else if ((code == menuKeys[0])
        || (code == menuKeys[1]))
        {
            hideSelected(true);
        } else if ((code == menuKeys[2])
        || (code == menuKeys[3]))
        {
            hideSelected(false);
        } else if ((code == menuKeys[4])
        || (code == menuKeys[5]))
        {
            movePrev(selection);
        } else if ((code == menuKeys[6])
        || (code == menuKeys[7]))
        {
            moveNext(selection);
        } else if (code == ' ')
        {
        	refreshTree();
        } else
        {
            return;
        }
        workingDoc.dirty = true;
    }

    /**
     * Parse the line style from the action command and set the line style client property on the top-level tree.
     */
    void setLineStyle(String cmd)
    {
        // JTree.lineStyle is the client property that the Metal look and feel reads; any command
        // other than angled or horizontal selects None.
        if (cmd.equals("angledLines"))
        {
            menuTree
            .putClientProperty("JTree.lineStyle", "Angled");
        } else if (cmd.equals("horizLines"))
        {
            menuTree.putClientProperty("JTree.lineStyle", "Horizontal");
        } else
        {
            menuTree.putClientProperty("JTree.lineStyle", "None");
        }
        refreshTree();
    }

    /**
     * Request a file to open and parse its contents if one is selected.
     */
    private void openFile()
    {
        // load configuration file to memory
        if (closeCurrent(true, true))
        {
            // closeCurrent has already asked about saving and set the wait cursor; a cancelled
            // chooser restores the default cursor below.
            ConfigFileChooser chooser = new ConfigFileChooser();
            chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
            int result = chooser.showOpenDialog(this);
            File file = chooser.getSelectedFile();
            if ((result == JFileChooser.APPROVE_OPTION)
            && (file.getName() != null))
            {
                // Title and view are reset before loading, so the new file name shows in the title
                // even if loading then fails.
                fileName = file.getName();
                filePath = file.getPath();
                viewMode = VIEW_NORMAL;
                expandedView = false;
                updateTitle();
                // The current document moves to savedDoc, so showView can restore it if the load
                // fails.
                backupWorking();
                workingDoc = new PrinterConfigStore();
                File savedFile = chooser.getSavedFile();
                // A saved file offered by the chooser supplies lines that are passed to
                // setFileNames; a null read leaves the new store's defaults.
                if (savedFile != null)
                {
                    String[] configLines = ConfigFileLoader
                    .readLines(savedFile);
                    if (configLines != null)
                    {
                        workingDoc.setFileNames(configLines);
                    }
                }
                // The editor observes the new store before loading, so its progress reaches
                // onDocUpdate. Clearing migrationRunning allows a new migration. The load itself
                // runs on a CClosure4 thread given this editor and the file.
                workingDoc.addObserver(this);
                migrationRunning = false;
                new CClosure4(this, file).start();
            } else
            {
                setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
            }
        }
    }

    private void backupWorking()
    {
        // Keeps one level of backup: an older backup is disposed, the working document moves to
        // savedDoc, and workingDoc stays null until the caller sets a new one. Without a working
        // document the existing backup is left as it is.
        if (workingDoc != null)
        {
            if (savedDoc != null)
            {
                savedDoc.dispose();
                savedDoc = null;
            }
            savedDoc = workingDoc;
            workingDoc = null;
        }
    }

    private void restoreWorking()
    {
        // Reverses backupWorking: the working document is disposed and replaced by the backup,
        // which is then cleared. Without a backup, workingDoc ends up null.
        if (workingDoc != null)
        {
            workingDoc.dispose();
            workingDoc = null;
        }
        if (savedDoc != null)
        {
            workingDoc = savedDoc;
            savedDoc = null;
        }
    }

    public boolean isEditing()
    {
        return editing;
    }

    public void setEditing(boolean isEditing)
    {
        editing = isEditing;
    }

    private void toggleFactoryEdit()
    {
        // The menu text names the action the next click will take.
        JMenuItem factEntry = ComponentLocator.findMenuItem(menuBar, "factoryEdit");
        if (factoryEditMode)
        {
            factEntry.setText(resources.getLabel("factoryEdit"));
            factoryEditMode = false;
        } else
        {
            factEntry.setText(resources.getLabel("noFactoryEdit"));
            factoryEditMode = true;
        }
    }

    private void showNames()
    {
        new NameDialog(this);
    }

    private void showMigrateHelp()
    {
        new MigrationHelpFrame(this);
    }

    private void showMigReport()
    {
        new ReportViewer(this, reportFile).setVisible(true);
    }

    protected void processWindowEvent(WindowEvent ev)
    {
        // Closing the window goes through the save prompt in closeWindow instead of the default
        // close handling; all other events pass on.
        if (ev.getID() == WindowEvent.WINDOW_CLOSING)
        {
            closeWindow();
        } else
        {
            super.processWindowEvent(ev);
        }
    }

    /**
     * Save any unsaved changes and then quit if they were saved
     */
    protected void closeWindow()
    {
        // fileAction 0 picks the save-before-exit prompt; a cancel keeps the window open.
        if (confirmSave(true, 0))
        {
            quit();
        }
    }

    private void saveAs()
    {
        // The second filter depends on ProductFrame.oemType: 1 offers PTR_SETUP, any other value
        // PTX_SETUP.
        FileChooser chooser = new FileChooser("cfg", "Configuration Files");
        if (ProductFrame.oemType == 1)
        {
            chooser.addFilter("ptr", "PTR_SETUP Files");
        } else
        {
            chooser.addFilter("ptx", "PTX_SETUP Files");
        }
        chooser.setFileName(fileName);
        int result = chooser.showSaveDialog(this);
        if (result == JFileChooser.APPROVE_OPTION)
        {
            File chosen = chooser.getSelectedFile();
            // View and title are reset as soon as a file is approved, before the save is tried.
            viewMode = VIEW_NORMAL;
            expandedView = false;
            updateTitle();
            String type = chooser.getFileFilter().getDescription();
            // The chosen filter's description decides the format. A setup filter writes config
            // text through saveToFile, which keeps the dirty flag and the file name. Any other
            // filter copies the combo selections into the document, saves it, clears the flags and
            // takes the new file name.
            if ((type.indexOf("PTX_SETUP") < 0) && (type.indexOf("PTR_SETUP") < 0))
            {
                syncSelections();
                try
                {
                    workingDoc.saveToFile(chosen);
                    workingDoc.dirty = false;
                    workingDoc.migrated = false;
                    fileName = chosen.getName();
                    filePath = chosen.getPath();
                    viewMode = VIEW_NORMAL;
                    expandedView = false;
                    updateTitle();
                } catch (IOException ex)
                {
                    JOptionPane.showMessageDialog(this, resources.getMessage("saveFailed") + " - " + ex.getMessage(),
                    resources.getDialogTitle("error"),
                    JOptionPane.ERROR_MESSAGE);
                }
            } else
            {
                saveToFile(chosen);
            }
        }
    }

    void syncSelections()
    {
        // The language index is looked up from the selected name, because the combo may list only
        // some of the document's languages.
        workingDoc.language = (short) workingDoc.languageIndexOfName((String) languageCombo.getSelectedItem());
        // configNum takes the slot combo index directly; power-up index 0 maps to -1 and index n
        // to n - 1, the inverse of refreshSlotCombos.
        workingDoc.configNum = (short) configCombo.getSelectedIndex();
        int power = compareCombo.getSelectedIndex();
        if (power == 0)
        {
            workingDoc.powerUpConfig = -1;
        } else
        {
            workingDoc.powerUpConfig = (short) (power - 1);
        }
    }

    public void writeReport(File toSave) throws IOException
    {
        // Writes the comparison of the backup and working documents through a ReportWriter; an
        // IOException goes to the caller.
        FileOutputStream fos = new FileOutputStream(toSave.getPath());
        DataOutputStream dos = new DataOutputStream(fos);
        new ReportWriter(dos, savedDoc, workingDoc).write();
        dos.close();
        fos.close();
    }

    private void updateTitle()
    {
        // Builds the title from the base title, the file name in brackets and the view. Example: a
        // collapsed migrated view of setup.cfg gives the base title, then [setup.cfg], then
        // (Collapsed - Migrated Menus View), while the normal view adds only (Collapsed View) or
        // (Expanded View).
        String viewSuffix = "";
        String mode;
        String newTitle = "";
        if (fileName != null)
        {
            newTitle = title + "  [" + fileName + "]";
        } else
        {
            newTitle = title;
        }
        if (viewMode != VIEW_NORMAL)
        {
            if (expandedView)
            {
                mode = "  (Expanded - ";
            } else
            {
                mode = "  (Collapsed - ";
            }
        } else
        {
            if (expandedView)
            {
                mode = "  (Expanded View)";
            } else
            {
                mode = "  (Collapsed View)";
            }
        }
        switch (viewMode)
        {
            case VIEW_NORMAL:
                newTitle += mode;
                break;
            case VIEW_MIGRATED:
                newTitle += (mode + "Migrated Menus View)");
                break;
            case VIEW_MODIFIED:
                newTitle += (mode + "Modified Menus Only View)");
                break;
            case VIEW_REMOVED:
                newTitle += (mode + "Removed Menus Only View)");
                break;
            case VIEW_ORIGINAL:
                newTitle += (mode + "Original Menus View)");
                break;
        }
        self.setTitle(newTitle);
    }

    /**
     * Show a message, with the state appended if given, in the status line and in the progress dialog if one is open.
     */
    void setStatus(String message, String state)
    {
        // The progress dialog gets the raw pair. The status line shows nothing for a null message,
        // the message alone without a state, or message => state when a state is given.
        if (progressDialog != null)
        {
            progressDialog.setMessages(message, state);
        }
        if (message == null)
        {
            statusLabel.setText("");
        } else if (state == null)
        {
            statusLabel.setText(message);
        } else
        {
            statusLabel.setText(message + " => " + state);
        }
    }

    /**
     * Action listener class that gives menus actions.
     */
    static class MenuAction extends AbstractAction
    {
        /**
         * Each action holds only the editor and its command name; the name is the command
         * dispatched below.
         */
        private final ConfigEditor editor;

        public MenuAction(ConfigEditor editor, String name)
        {
            super(name);
            this.editor = editor;
        }

        public void actionPerformed(ActionEvent ev)
        {
            // While the working document is auto-loading, which MigrationThread turns on for its
            // run, every command except close shows a warning and stops.
            String cmd = getValue(AbstractAction.NAME).toString();
            if ((editor.workingDoc != null) && editor.workingDoc.isAutoLoad()
            && (! cmd.equals("close")))
            {
                JOptionPane.showMessageDialog(null, resources.getMessage("migrationIP"),
                resources.getDialogTitle("migrationIP"),
                JOptionPane.WARNING_MESSAGE);
                return;
            }
            if (cmd.equals("open"))
            {
                // open asks about saving here and again through closeCurrent in openFile; the
                // second check prompts only if the document is still dirty.
                if (editor.confirmSave(true, 1))
                {
                    editor.openFile();
                }
            } else if (cmd.equals("save"))
            {
                // Without a file path, save works like save as. Otherwise the combo selections are
                // copied into the document and it is written to the same path in document format,
                // whatever format the file was opened from.
                if (editor.filePath == null)
                {
                    editor.saveAs();
                } else
                {
                    editor.syncSelections();
                    try
                    {
                        editor.workingDoc.saveToFile(new File(
                        editor.filePath));
                        editor.workingDoc.dirty = false;
                        editor.workingDoc.migrated = false;
                    } catch (IOException ex)
                    {
                        JOptionPane.showMessageDialog(editor, resources.getMessage("saveFailed") + " - " + ex.getMessage(),
                        resources.getDialogTitle("error"),
                        JOptionPane.ERROR_MESSAGE);
                    }
                }
            } else if (cmd.equals("saveas"))
            {
                editor.saveAs();
            } else if (cmd.equals("close"))
            {
                editor.closeWindow();
            } else if (cmd.startsWith("copyFrom"))
            {
                // Prefix matches: copyFrom, copyTo and delete commands each carry a slot suffix
                // that the editor parses.
                editor.copyFromAction(cmd);
            } else if (cmd.startsWith("copyTo"))
            {
                editor.copyToAction(cmd);
            } else if (cmd.startsWith("delete"))
            {
                editor.deleteAction(cmd);
            } else if (cmd.equals("names"))
            {
                editor.showNames();
            } else if (cmd.equals("migrateHelp"))
            {
                editor.showMigrateHelp();
            } else if (cmd.equals("migReport"))
            {
                editor.showMigReport();
            } else if (cmd.equals("factoryEdit"))
            {
                editor.toggleFactoryEdit();
            } else if (cmd.equals("expandTree"))
            {
                // Expanding or collapsing changes only the tree and the title; the view mode stays
                // as it is.
                editor.expandAll();
                editor.expandedView = true;
                editor.updateTitle();
            } else if (cmd.equals("collapseTree"))
            {
                editor.collapseAll();
                editor.expandedView = false;
                editor.updateTitle();
            } else if (cmd.equals("migMenus"))
            {
                // The four comparison views pass their flags to showView. Migrated shows
                // everything with the report entry, modified filters with the report, original
                // shows savedDoc unfiltered, and removed filters savedDoc. All keep migration
                // data, because addMigration is true.
                editor.viewMode = VIEW_MIGRATED;
                editor.expandedView = false;
                editor.showView(true, false, false, true, true);
                editor.updateTitle();
            } else if (cmd.equals("modMenus"))
            {
                editor.viewMode = VIEW_MODIFIED;
                editor.expandedView = false;
                editor.showView(true, false, true, true, true);
                editor.updateTitle();
            } else if (cmd.equals("origMenus"))
            {
                editor.viewMode = VIEW_ORIGINAL;
                editor.expandedView = false;
                editor.showView(true, false, false, false, true);
                editor.updateTitle();
            } else if (cmd.equals("removedMenus"))
            {
                editor.viewMode = VIEW_REMOVED;
                editor.expandedView = false;
                editor.showView(true, false, true, false, true);
                editor.updateTitle();
            } else if (cmd.equals("refreshTree"))
            {
                editor.refreshTree();
            } else if (cmd.equals("angledLines")
            || cmd.equals("horizLines") || cmd.equals("noLines"))
            {
                editor.setLineStyle(cmd);
            } else if (cmd.equals("jcbTags"))
            {
                editor.updateTagsProperty();
            } else if (cmd.equals("jcbHidden"))
            {
                editor.updateHiddenProperty();
            } else if (cmd.equals("jcbSummary"))
            {
                editor.updateSummaryProperty();
            } else if (cmd.startsWith("hide"))
            {
                // hide and unhide share handleHideCommand, which checks the exact command.
                editor.handleHideCommand(cmd);
            } else if (cmd.startsWith("unhide"))
            {
                editor.handleHideCommand(cmd);
            } else if (cmd.startsWith("downld"))
            {
                editor.downloadSlots(cmd);
            } else if (cmd.equals("upldAll"))
            {
                // Entries 0 to 5 of the mask are set and 6 to 13 stay false. The upload starts
                // only if no upload thread is running.
                boolean updateAll[] = new boolean[14];
                for (int i = 0; i < 6; i++)
                {
                    updateAll[i] = true;
                }
                if (! uploadRunning)
                {
                    new UploadThread(editor, updateAll).start();
                }
            } else if (cmd.equals("migrate"))
            {
                // Once a migration is shown, another one is blocked until a file is opened or an
                // upload replaces the document.
                if (editor.migrationRunning)
                {
                    JOptionPane.showMessageDialog(null, resources.getMessage("sequentialMigrations"),
                    resources.getDialogTitle("seqMigrations"),
                    JOptionPane.WARNING_MESSAGE);
                    return;
                }
                int result = JOptionPane.showConfirmDialog(null, resources.getMessage("checkRunMigration"),
                resources.getDialogTitle("runMigration"), JOptionPane.YES_NO_OPTION);
                if (result == JOptionPane.YES_OPTION)
                {
                    // The current document becomes the backup that the migration merges from and
                    // compares against, and a new empty store takes its place.
                    editor.backupWorking();
                    editor.workingDoc = new PrinterConfigStore(editor.self);
                    boolean slots[] = new boolean[14];
                    for (int i = 0; i < 6; i++)
                    {
                        slots[i] = true;
                    }
                    // Entries 0 to 5 are set. Each language from index 1 on controls entry i + 5
                    // and is requested only if the backup had it loaded: the second listed
                    // language, i = 1, controls entry 6.
                    String languages[] = editor.savedDoc.loadLanguageNames();
                    for (int i = 1; i < languages.length; i++)
                    {
                        int lIndex = editor.savedDoc
                        .languageIndexOfCode(languages[i]);
                        if (editor.savedDoc.languageLoaded[lIndex])
                        {
                            slots[i + 5] = true;
                        } else
                        {
                            slots[i + 5] = false;
                        }
                    }
                    try
                    {
                        // If the thread cannot be started, the backup is restored and the
                        // auto-load and running flags are cleared.
                        new MigrationThread(editor, slots).start();
                    } catch (Exception ex)
                    {
                        editor.restoreWorking();
                        editor.workingDoc.setAutoLoad(false);
                        editor.migrationRunning = false;
                    }
                }
            } else
            {
                System.out.println("No action defined yet for "
                + cmd);
            }
        }
    }

    /**
     * Class used to send the configuration to the printer
     */
    static class DownloadThread extends Thread
    {
        /**
         * ready starts false and is checked together with the login before the merge step.
         */
        boolean ready;
        PrinterConnection printer;

        int[] slots;

        Observer observer;
        private final ConfigEditor editor;

        public DownloadThread(ConfigEditor editor, PrinterConnection printer, int[] mask, Observer source)
        {
            this.editor = editor;
            ready = false;
            this.printer = printer;
            slots = mask;
            this.observer = source;
        }

        public void run()
        {
            // The status label is written directly from this worker thread.
            editor.statusLabel.setText(resources.getMessage("initiatingDownload"));
            PrinterLogin login = new PrinterLogin(printer);
            // With a successful login and ready set, the current document becomes the backup and a
            // new store checks the printer for new menus against it. New menus cause the first six
            // sections to be read and merged with the backup, which writes the report file;
            // otherwise the backup becomes the working document again.
            if (login.isLoggedIn() && ready)
            {
                editor.backupWorking();
                PrinterConfigStore work = new PrinterConfigStore(observer);
                if (work.checkNewMenus(printer, editor.savedDoc))
                {
                    try
                    {
                        editor.reportFile = new File(editor.reportFileName);
                        FileOutputStream fos = new FileOutputStream(editor.reportFile.getPath());
                        boolean all[] = new boolean[14];
                        for (int i = 0; i < 6; i++)
                        {
                            all[i] = true;
                        }
                        work.downloadSections(printer, all);
                        editor.reportReady = true;
                        work.mergeFrom(editor.savedDoc, fos);
                        fos.close();
                        if (editor.workingDoc != null)
                        {
                            editor.workingDoc.dispose();
                            editor.workingDoc = null;
                        }
                        editor.workingDoc = work;
                    } catch (IOException ex)
                    {
                        System.out.println("Unable to open report file "
                        + editor.reportFile.getName());
                    }
                } else
                {
                    if (editor.workingDoc != null)
                    {
                        editor.workingDoc.dispose();
                        editor.workingDoc = null;
                    }
                    editor.workingDoc = editor.savedDoc;
                }

            }

            // Logout runs whether or not the login succeeded.
            login.logout();
            // Only for a printer without language support is the mask sent by a ConfigDownloader
            // on its own thread; its progress reaches the observer, which onDownloadMessage
            // handles when the observer is this editor.
            if (! printer.supportsLanguages())
            {
                ConfigDownloader thread = new ConfigDownloader(printer
                .getPrinterName(), editor.workingDoc, slots,
                0);
                thread.addObserver(observer);
                new Thread(thread).start();
            }
        }
    }

    /**
     * Thread that checks the printer for the selected language and loads it, or restores the previous selection.
     */
    static class LanguageCheckThread extends Thread
    {
        private final ConfigEditor editor;

        LanguageCheckThread(ConfigEditor editor)
        {
            this.editor = editor;
        }

        public void run()
        {
            // The static flag blocks further checks from the language combo while this one runs.
            // It is cleared after the try block whether the check ends normally or with an
            // exception, which is discarded.
            langCheckRunning = true;
            try
            {
            	PrinterConnection prn = editor.parent.attachSelectedPrinter(editor.self);
                if (!prn.isConnected())
                {
                	new ConnectProgress(
                			editor.self,
                			resources.getDialogTitle("connecting")+" ["+prn.getPrinterName()+"]",
                			resources.getMessage("connecting"),prn);
                }
                // The combo's current name is checked against the printer's list; when it is
                // installed it is loaded and the tree repainted. Otherwise the combo goes back to
                // the working document's language, with a warning when the printer has no language
                // support.
                if (editor.hasLanguage(prn, (String) editor.languageCombo.getSelectedItem()))
                {
                    editor.loadLanguage(prn, (String) editor.languageCombo.getSelectedItem());
                    editor.refreshTree();
                } else
                {
                    if (! prn.supportsLanguages())
                    {
                        JOptionPane.showMessageDialog(null, resources.getMessage("langUnsupported"),
                        resources.getDialogTitle("warning"),
                        JOptionPane.WARNING_MESSAGE);
                    }
                    editor.languageCombo
                    .setSelectedItem(PrinterConfigStore
                    .languageCodeToName(editor.workingDoc.languageNames[editor.workingDoc.language]));
                }

            } catch (Exception ex)
            {
            }
            langCheckRunning = false;
        }
    }

    /**
     * Class to thread uploading of all configurations
     */
    static class UploadThread extends Thread
    {
        boolean selectedSlots[];
        private final ConfigEditor editor;

        public UploadThread(ConfigEditor editor, boolean slots[])
        {
            this.editor = editor;
            selectedSlots = slots;
        }

        public void run()
        {
        	PrinterConnection prn;
            // Runs the whole upload: shows a progress dialog, asks about saving through
            // closeCurrent, moves the current document to the backup, reads names, languages and
            // sections from the printer, and then shows the result. An exception restores the
            // backup, and the cleanup after the catch runs in both cases.
            editor.setStatus(resources.getMessage("initiatingUpload"), null);
            uploadRunning = true;
            try
            {
                editor.progressDialog = new ProgressDialog(editor.self);
                resources.getMenuItem("upldAll").setEnabled(false);
                if (editor.closeCurrent(false, true))
                {
                    editor.backupWorking();
                    // The new store takes over the backup's dirty and migrated flags, so unsaved
                    // work still prompts later.
                    editor.workingDoc = new PrinterConfigStore(editor.self);
                    if (editor.savedDoc != null)
                    {
                        editor.workingDoc.dirty = editor.savedDoc.dirty;
                        editor.workingDoc.migrated = editor.savedDoc.migrated;
                    } else
                    {
                        editor.workingDoc.dirty = false;
                        editor.workingDoc.migrated = false;
                    }
                    prn = editor.parent.attachSelectedPrinter(editor.self);
                    // With no printer a status is shown and the exception thrown here reaches the
                    // catch below, which restores the backup.
                    if (prn == null)
                    {
                        editor.showLocalized(resources.getMessage("noPrinterSelected"));
                        throw new Exception("No printer selected");
                    } else if (! prn.isConnected())
                    {
                    	new ConnectProgress(
                    			editor.self,
                    			resources.getDialogTitle("connecting")+" ["+prn.getPrinterName()+"]",
                    			resources.getMessage("connecting"),prn);
                    }
                    // Slot names come first, from a synchronous DocumentUploader run, then
                    // languages; a failed language read restores the backup.
                    editor.workingDoc.setFileNames(editor
                    .readConfigNames(prn));
                    if (editor.workingDoc.downloadLanguages(prn, selectedSlots))
                    {
                        // staticRulesLoaded is cleared so the download can show whether it loaded
                        // rules; if it did not, rules for the printer families are applied and
                        // committed.
                        editor.workingDoc.staticRulesLoaded = false;
                        boolean ok = editor.workingDoc.download(prn, selectedSlots, true, true);
                        // apply static rules if none were loaded
                        if (! editor.workingDoc.staticRulesLoaded)
                        {
                            editor.workingDoc.rules.applyFamilies(editor.workingDoc
                            .getPrinterFamilies());
                            editor.workingDoc.rules.commit();
                        }
                        // The document now comes from a printer, so file name and path are cleared
                        // and a later save asks for a file.
                        editor.migrationRunning = false;
                        editor.fileName = null;
                        editor.filePath = null;
                        editor.setTitle(editor.title + " [" + prn.getPrinterName() + "]");
                        // showView restores the previous document itself when ok is false. After a
                        // success the previous document is released.
                        editor.viewMode = VIEW_NORMAL;
                        editor.showView(ok, true, false, false, false);
                        if (ok)
                        {
                            if (editor.savedDoc != null)
                            {
                                editor.savedDoc.dispose();
                                editor.savedDoc = null;
                            }
                        }
                    } else
                    {
                        editor.restoreWorking();
                    }
                }
            } catch (Exception ex)
            {
                editor.restoreWorking();
            }
            if (editor.progressDialog != null)
            {
                // Cleanup for both outcomes: the dialog is hidden, upload re-enabled, the status
                // cleared, the view reset and the guard flag released.
                editor.progressDialog.hide();
            }
            resources.getMenuItem("upldAll").setEnabled(true);
            editor.setStatus("", null);
            editor.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
            editor.viewMode = VIEW_NORMAL;
            uploadRunning = false;
        }
    }

    /**
     * Class to thread migration
     */
    static class MigrationThread extends Thread
    {
        boolean selectedSlots[];
        private final ConfigEditor editor;

        public MigrationThread(ConfigEditor editor, boolean slots[])
        {
            this.editor = editor;
            selectedSlots = slots;
        }

        public void run()
        {
            // Marks the new store auto-loading for the run, which blocks other menu commands, and
            // clears the mark at the end on whichever document is then the working one.
            boolean ok = true;
            editor.workingDoc.setAutoLoad(true);
            PrinterConnection prn = editor.parent.attachSelectedPrinter(editor.self);
            // Without a printer, or when the language read fails, the backup is restored.
            if (prn != null)
            {
                if (!prn.isConnected())
                {
                	new ConnectProgress(
                			editor.self,
                			resources.getDialogTitle("connecting")+" ["+prn.getPrinterName()+"]",
                			resources.getMessage("connecting"),prn);
                }
                editor.workingDoc.setPrinterConnection(prn);
                if (editor.workingDoc.downloadLanguages(prn, selectedSlots))
                {
                    try
                    {
                        // The report file is opened before the login and receives the merge
                        // output. A failed login or an I/O error marks the run as failed.
                        editor.reportFile = new File(editor.reportFileName);
                        FileOutputStream fos = new FileOutputStream(editor.reportFile.getPath());
                        PrinterLogin login = new PrinterLogin(prn);
                        if (login.isLoggedIn())
                        {
                            // Sections are read and static rules applied if none were loaded. Then
                            // the rules are applied for each present slot and for both flag
                            // values, the same sequence showView uses after an upload, and finally
                            // the backup is merged in, writing the report.
                            editor.workingDoc.downloadSections(prn, selectedSlots);
                            // apply static rules if none were loaded
                            if (! editor.workingDoc.staticRulesLoaded)
                            {
                                editor.workingDoc.rules.applyFamilies(editor.workingDoc
                                .getPrinterFamilies());
                                editor.workingDoc.rules.commit();
                            }
                            for (int i = 0; i < editor.workingDoc.configPresent.length; i++)
                            {
                                if (editor.workingDoc.configPresent[i])
                                {
                                    editor.workingDoc.rules.applySlot(i);
                                }
                            }
                            editor.workingDoc.rules.applyFlag(true);
                            editor.workingDoc.rules.applyFlag(false);
                            editor.workingDoc.mergeFrom(editor.savedDoc, fos);
                        } else
                        {
                            ok = false;
                        }
                        login.logout();
                        fos.close();
                    } catch (IOException ex)
                    {
                        System.out.println("Unable to open report file "
                        + editor.reportFile.getName());
                        ok = false;
                    }
                    // On success the document becomes read-only and the running flag blocks
                    // further migrations. The result is shown with the report entry and migration
                    // menus kept, and writeReport then rewrites the report file from both
                    // documents before the completion message.
                    if (ok)
                    {
                        migrationDone = true;
                        editor.workingDoc.readOnly = true;
                        editor.migrationRunning = true;
                        editor.showView(ok, false, false, true, true);
                        try
                        {
                            editor.writeReport(editor.reportFile);
                            JOptionPane.showMessageDialog(editor.self, resources.getMessage("migrationCompleted"),
                            resources.getDialogTitle("migComplete"),
                            JOptionPane.INFORMATION_MESSAGE);
                        } catch (IOException ex)
                        {
                            System.out.println("Unable to create migration report "
                            + editor.reportFile.getName());
                        }
                    } else
                    {
                        editor.restoreWorking();
                    }
                } else
                {
                    editor.restoreWorking();
                }
            } else
            {
                editor.restoreWorking();
            }
            editor.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
            editor.workingDoc.setAutoLoad(false);
        }
    }

    static class GlassPaneMouseListener extends MouseAdapter
    {
        /**
         * An empty adapter; once it is registered, the glass pane takes mouse clicks while it is
         * visible.
         */
        private final ConfigEditor editor;

        GlassPaneMouseListener(ConfigEditor editor)
        {
            this.editor = editor;
        }
    }

    static class GlassPaneMotionListener extends MouseMotionAdapter
    {
        /**
         * Same for mouse motion, so moves and drags do not reach the components under the visible
         * glass pane.
         */
        private final ConfigEditor editor;

        GlassPaneMotionListener(ConfigEditor editor)
        {
            this.editor = editor;
        }
    }
}
