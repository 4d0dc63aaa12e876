package com.dalvivik.pma.update;

import com.dalvivik.pma.device.Printer;
import com.dalvivik.pma.device.PrinterCommConstants;
import com.dalvivik.pma.device.PrinterProperties;
import com.dalvivik.pma.layout.DialogManager;
import com.dalvivik.pma.layout.GridBagConstraintsCreator;
import com.dalvivik.pma.pdb.PrinterDataBase;
import com.dalvivik.pma.pdb.PrinterTree;
import com.dalvivik.pma.pdb.PrinterTreeConstants;
import com.dalvivik.pma.products.ProductFrame;
import com.dalvivik.pma.util.DownloadFileUtils;
import com.dalvivik.pma.util.FileHandler;
import com.dalvivik.pma.util.FlashFile;
import com.dalvivik.pma.util.PpmUtils;
import com.dalvivik.pma.util.PrinterArchive;
import com.dalvivik.pma.util.ProgramFile;
import com.dalvivik.pma.util.ResourceHandler;
import com.dalvivik.pma.util.SwingWorker;
import com.dalvivik.pma.util.ThreadPool;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.MissingResourceException;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.jar.JarFile;

import javax.swing.AbstractAction;
import javax.swing.DefaultListModel;
import javax.swing.DefaultListSelectionModel;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;

/**
 * Frame that lists the selected printers as Updateables, lets the user choose per printer what to
 * download or restore, and runs one UpdateDownloader per printer on a thread pool. The list model
 * updateables and the table model updateModel are filled side by side, so a table row and list
 * entry with the same index refer to the same Updateable.
 */
public class UpdatePrinterFrame extends JFrame
                               implements PrinterTreeConstants,
                                          PrinterCommConstants,
                                          ActionListener,
                                          java.util.Observer,
                                          TableModelListener {

    /**
     * Model column indexes of the update table. tableChanged, isCellEditable and
     * UpdateTableModel.addRow all rely on this order, and columnNames must list its headers in the
     * same order.
     */
    public static final int COLUMN_PRINTER = 0;
    public static final int COLUMN_DOWNLOAD_PROGRAM = 1;
    public static final int COLUMN_RESTORE_CONFIG = 2;
    public static final int COLUMN_RESTORE_USER_FILES = 3;
    public static final int COLUMN_DOWNLOAD_CONFIG = 4;
    public static final int COLUMN_DOWNLOAD_USER_FILES = 5;

    /**
     * Card ids for selectCard. CARD_LIST shows per-printer status text during an update, and
     * CARD_TABLE shows the editable option table.
     */
    public static final byte CARD_LIST = 0;
    public static final byte CARD_TABLE = 1;

    static ResourceHandler resources = null;
    java.awt.Frame parent;
    PrinterDataBase pdb;

    private JMenuBar upfMenuBar;

    ThreadPool threadpool;

    DefaultListModel updateables = new DefaultListModel();
    JList updateList = new JList(updateables);
    UpdateTableModel updateModel = new UpdateTableModel();
    UpdateTable updateTable = new UpdateTable(updateModel);
    JPanel cardPanel = new JPanel();
    CardLayout cardPanelLayout = new CardLayout();

    JButton jbStart;
    JButton jbUpdateList;
    JButton jbSettings;

    String currentFilename = null;
    Thread listThread = null;

    // uset to get around swing nuances with invokeLater
    SwingWorker worker = null;

    // uset to determine whether or not to perform an automatic migration
    // from ethernet file to flash and ephemeral settings files to printer.
    private boolean useMigration = false;

    /**
     * Tracks which card is showing, so the Settings button knows whether to read the selection
     * from the table or from the list.
     */
    byte card;
    /**
     * Set when a run finishes or is aborted. It keeps Start disabled until the printer list is
     * re-read, so the same set is not downloaded twice by accident.
     */
    boolean updateCompleteFlag = false;
    private javax.swing.Timer exitTimer;

    /**
     * Same as this. Inner listeners use it as the owner of the warning dialogs.
     */
    UpdatePrinterFrame self = null;

    /**
     * Constructor
     *
     * @param parent
     */
    public UpdatePrinterFrame(java.awt.Frame parent) {
        this.parent = parent;
    }

    /**
     * Init the frame.
     *
     * @param pdb printer database
     * @return boolean true if success
     */
    public boolean init(PrinterDataBase pdb) {
        // The worker below reads pdb, so it has to be set before the worker starts.
        this.pdb = pdb;
        this.self = this;

        // Hardwire that there is only one thread for outside callers.
        // If property is set, then use it VS default.
        this.threadpool = new ThreadPool(1, Integer.parseInt(System.getProperty("CONCURRENT_DL", "4")), 1000);

        // load resources and menu bar
        loadMyResources();

        // build list
        buildList();

        // build table
        buildTable();

        // start gui
        buildGui();

        // Add selected printers to GUI via a worker.
        worker = new SwingWorker () {

            // Runs on the worker thread. addPrinters may show an error dialog from here, and it
            // fills both models, including rows that are visible on the table card.
            public Object construct() {

                // change mouse cursor
                UpdatePrinterFrame.this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

                // add selected printers to GUI
                addPrinters();

                // reset cursor to default
                UpdatePrinterFrame.this.setCursor(Cursor.getDefaultCursor());

                // No result is used. The printers are added as a side effect.
                return null;
            }
        };

        // start the worker
        worker.start();

        // Always returns true. Failures in loading the printers only show up as dialogs or console
        // output.
        return true;
    }

    /**
     * load resources
     */
    void loadMyResources() {

        // load the properties file
        try {
            // On a missing bundle the method returns early, which leaves both the commands and the
            // menu bar unset.
            resources = new ResourceHandler('e',"com.dalvivik.pma.resources.PrinterUpdate");
        } catch (MissingResourceException mre) {
            System.out.println("Resource file not found - " + mre);
            return;
        }

        // get the commands
        String actionKeys[] = {
                "new", "open", "save", "saveas", "exit",
                "newtask", "clonetask", "deletetask",
                "exitTimer"
        };

        // Each action is registered under its own NAME, so the menu entries built below can find
        // their command by key.
        for (int i=0; i<actionKeys.length; i++) {
            AbstractAction action = new UpdateAction(actionKeys[i]);
            resources.putCommand(action.getValue(AbstractAction.NAME), action);
        }

        // create menu bar
        upfMenuBar = resources.createMenubar();
    }

    /**
     * Menu command that dispatches on its NAME string. Names that are not handled only print a
     * console line.
     */
    class UpdateAction extends AbstractAction {

        public UpdateAction(String text) {
            super(text);
        }

        public void actionPerformed(ActionEvent e) {
            String act = getValue(AbstractAction.NAME).toString();
            // This clears the list model only. The table model keeps its rows.
            if (act.equals("new")) { updateables.removeAllElements();
            } else if (act.equals("open")) { open();
            } else if (act.equals("save")) { if (currentFilename == null) saveAs(); else save(new File(currentFilename));
            } else if (act.equals("saveas")) { saveAs();
            } else if (act.equals("exit")) { close();
            } else if (act.equals("newtask")) { updateables.addElement(new Updateable(new PrinterProperties()));
            } else if (act.equals("clonetask")) {
                // Clone adds the same Updateable instance a second time and does not make a copy.
                // Edits to either entry show in both.
                int index = updateList.getSelectedIndex();
                if (index >= 0) {
                    Updateable upd = (Updateable)updateables.elementAt(index);
                    updateables.addElement(upd);
                }
            } else if (act.equals("deletetask")) {
                int index = updateList.getSelectedIndex();
                if (index >= 0) updateables.removeElementAt(index);
            } else { System.out.println("No action defined yet for " + act); }
        }
    }

    /**
     * open file
     */
    void open() {
        // Only ".bds" batch download set files are offered.
        FileHandler filer = new FileHandler("bds", "Batch Download Set");
        filer.setFileSelectionMode(JFileChooser.FILES_ONLY);
        int option = filer.showOpenDialog(this);
        File file = filer.getSelectedFile();
        // Tasks are loaded only when the user approves the dialog. The title below is changed
        // whenever a file was picked, even if the dialog was cancelled or the load failed.
        if (option == JFileChooser.APPROVE_OPTION && file != null && file.getName() != null) loadTasks(file);
        if (file != null) setTitle(ProductFrame.resources.getTitle("fileDownload")+"  ["+file.getName()+"]" );
    }

    /**
     * save file
     */
    void saveAs() {
        // On approval the tasks are written, and the bare file name is remembered for later plain
        // saves.
        FileHandler filer = new FileHandler("bds", "Batch Download Set");
        if (filer.showSaveDialog(this) == JFileChooser.APPROVE_OPTION) {
            File file = filer.getSelectedFile();
            save(file);
            // Only the name is kept, not the path. A later "save" therefore writes into the
            // current working directory, not the chosen folder.
            currentFilename = file.getName();
            setTitle(ProductFrame.resources.getTitle("fileDownload")+"  ["+currentFilename+"]" );
        }
    }

    /**
     * Saves the given file.
     * @param file
     */
    void save(File file) {
        // The document is built from the list model, not from the table.
        Document doc = saveTasks();

        try {
            FileOutputStream stream = new FileOutputStream(file);
            // Indents with three spaces and adds newlines.
            XMLOutputter outputter = new XMLOutputter("   ", true);
            outputter.output(doc, stream);
            // If output throws, the stream is not closed here.
            stream.close();
        }
        catch (FileNotFoundException fnf) {
            System.out.println("The file " + file.getName() + " could not be created.");

            // nothing was written, drop the file reference.
            file = null;
        }
        catch (IOException ioe) {
            System.out.println("Could not write the document to " + file.getName());
        }
    }

    /**
     * Save task list.
     * @return Document
     */
    Document saveTasks() {
        // Root element name that loadTasks expects to read back. Each Updateable is written under
        // it.
        Element root = new Element("PrinterUpdateTasks");
        Document doc = new Document(root);
        root = doc.getRootElement();

        Object objs[] = updateables.toArray();
        Updateable.save(root, objs);

        return doc;
    }

    /**
     * Replaces the list contents with the tasks read from the file. Returns false on XML or other
     * errors, and the current list is kept in that case, because it is only cleared after parsing
     * succeeds.
     */
    boolean loadTasks(File file) {
        boolean success = true;

        try {
            // External general and parameter entities are turned off, so a task file cannot pull
            // in outside files or URLs while it is parsed.
            SAXBuilder builder = new SAXBuilder();
            // do not resolve external entities
            builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
            builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            Document doc = builder.build(file);
            Element root = doc.getRootElement();
            Updateable[] uds = Updateable.load(root);

            // This runs only after the whole file has parsed. The table model is not refilled.
            updateables.clear();
            for (int i=0; i<uds.length; i++) updateables.addElement(uds[i]);
        } catch (JDOMException e1) {
            System.out.println("Unable to read file " + file.getName()+"\n"+
                               "XML Error: "+e1.getMessage());
            success = false;
        } catch (Exception e) {
            System.out.println("Unable to read file " + file.getName()+"\n"+
                               "Error: "+e.getMessage());
            success = false;
        }

        return success;
    }

    /**
     * define gui
     */
    void buildGui() {
        // Closing the window goes through the listener below. During an update, the user must
        // confirm the abort before the frame closes.
        setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
        this.addWindowListener(new WindowAdapter() {
                               public void windowClosing(WindowEvent e) {
                                    if (isInUpdateMode()) {
                                        if (askAboutAbort()) close();
                                    }
                                    else {
                                        close();
                                    }
                               }});

        Container c = getContentPane();
        c.setLayout(new GridBagLayout());

        // Initial size in pixels, before the frame is centred over its parent.
        setSize(620, 320);
        setTitle(ProductFrame.resources.getTitle("fileDownload") );

        cardPanel.setLayout(cardPanelLayout);
        JScrollPane listScrollPane = new JScrollPane(updateList);
        JScrollPane tableScrollPane = new JScrollPane(updateTable);

        // create components
        jbStart = new JButton(resources.getLabel("start"));
        jbStart.setToolTipText(ResourceHandler.getTooltipText("startDownloadProcess"));
        jbStart.addActionListener(this);

        jbUpdateList = new JButton(resources.getLabel("updateList"));
        jbUpdateList.setToolTipText(ResourceHandler.getTooltipText("refreshPrinterList"));
        jbUpdateList.addActionListener(this);

        jbSettings = new JButton(resources.getLabel("settings"));
        jbSettings.setToolTipText(ResourceHandler.getTooltipText("viewDownloadDettings"));
        jbSettings.addActionListener(this);

        JPanel buttonPanel = new JPanel(new GridLayout());
        ((GridLayout)buttonPanel.getLayout()).setHgap(5);

        // create the layout of the gui
        cardPanel.add(tableScrollPane, "Table");
        cardPanel.add(listScrollPane, "List");
        selectCard(CARD_TABLE);

        // The card panel spans 4 grid columns on row 1 and takes all extra space. The buttons sit
        // on row 2.
        c.add(cardPanel, new GridBagConstraintsCreator(0, 1, 4, 1, 1.0, 1.0, GridBagConstraints.WEST,
                           GridBagConstraints.BOTH, new Insets(6, 12, 6, 6), 0, 0));

        c.add(buttonPanel, new GridBagConstraintsCreator(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                           GridBagConstraints.NONE, new Insets(5, 10, 5, 5), 0, 0));
        buttonPanel.add(jbStart, null);
        buttonPanel.add(jbUpdateList, null);

        c.add(jbSettings, new GridBagConstraintsCreator(1, 2, 1, 1, 0.5, 0.0, GridBagConstraints.EAST,
                          GridBagConstraints.NONE, new Insets(5, 10, 5, 5), 10, 0));

        // Center within parent
        DialogManager.centerToParent(parent, this);

        // Sets the button states. No row is selected yet, so Settings starts out disabled.
        updateControls();
    }

    /**
     * build list in gui
     */
    void buildList() {
        updateList.setCellRenderer(new UpdateListCellRenderer());
        DefaultListSelectionModel dlsm = new DefaultListSelectionModel();
        // Single selection, because the settings dialog edits exactly one Updateable.
        dlsm.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        updateList.setSelectionModel(dlsm);
        updateList.addMouseListener(new ListAction(this));
    }

    /**
     * build table in gui
     */
    void buildTable() {
        // Edits in the table reach the Updateables through tableChanged.
        updateModel.addTableModelListener(this);
        updateTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        updateTable.addMouseListener(new TableListAction(this));
        updateTable.getTableHeader().addMouseListener(new TableHeaderAction(this));
    }

    /**
     * This method adds the selected printers to the list and the table.
     */
    public void addPrinters() {
        // Creates one Updateable per active selected printer and adds it to both the list and the
        // table, at the same index. If nothing is selected, it shows an error.
        Updateable upd;
        // Caches file type lookups by file name, so a file shared by several printers is
        // classified only once per call.
        Hashtable knownFiles = new Hashtable();

        // get selected printers
        PrinterTree printers[] = getUpgradablePrinters(pdb);

        // See if any were selected
        if (printers.length > 0) {

            // for each printer, create updateable objects
            for (int i=0; i<printers.length; i++) {
                // The properties are cloned, so later changes to the Updateable do not touch the
                // printer database entry.
                upd = new Updateable((PrinterProperties)printers[i].getPrinterProperties().clone());
                setUpdateableProperties(upd, printers[i], knownFiles);
                updateables.addElement(upd);
                updateModel.addRow(upd);
            }
        }
        else {
            JOptionPane.showMessageDialog(this, resources.getMessage("noPrintersSelected"),
                                               resources.getTitle("selectionError"),
                                               JOptionPane.ERROR_MESSAGE );

            this.cardPanel.repaint();
        }
    }

    /**
     * Sets the download options of upd from the files attached to printerNode. The first program
     * file and the first config file found are used. Every flash file and URL is gathered, and
     * archive contents are opened. Without a program file, the flags are cleared, and if an
     * archive is present the frame is also closed.
     */
    void setUpdateableProperties(Updateable upd, PrinterTree printerNode, Hashtable knownFiles) {

        String sw = null;
        int swType = 0;
        String cfg = null;
        // Every config file is collected, not just the first, and ends up in upd.configList.
        ArrayList configArrayList = new ArrayList(); // collection of all updateable config files
        int cfgType = 0;

        Vector flashfiles = new Vector();
        Vector flashurls = new Vector(); // holds the path to each flash file's location

        // find all files within printer
        PrinterTree[] dlFileNodes = pdb.findAssociatedNodes(printerNode, 3);

        // get type of each and look for software and config
        int type = 0;
        // File nodes are taken in the order findAssociatedNodes returns them. That order decides
        // which program and config file count as "first".
        for (int i=0; i<dlFileNodes.length; i++) {
            String name = dlFileNodes[i].getText();
            type = 0;

            // see if the file has already been checked
            Object knownFile = null;
            // The type comes from the cache when the same name was already seen for this or an
            // earlier printer.
            if ((knownFile = knownFiles.get(name)) != null) {
                type = ((Integer)knownFile).intValue();
            }
            else {
                type = DownloadFileUtils.getFileType(name);
                knownFiles.put(name, new Integer(type));
            }

            // program files
            if ((type == 2) ||
                (type == 3) ||
                (type == 11) ||
                (type == 12)) {
                // for the first software file found, set as ours
                if (sw == null) {
                    // Maps file types 2, 3, 11 and any other program type to software types 1 to
                    // 4.
                    sw = name;
                    if (type == 2) swType = 1;
                    else if (type == 3) swType = 2;
                    else if (type == 11) swType = 3;
                    else swType = 4;
                }
            }
            // configuration files
            else if ((type == 4) ||
                     (type == 5)) {
                // for the first config file found, set as ours
                configArrayList.add(new Updateable.ConfigInfo(name,type)); // store this config file info
                // Only the first config file becomes the one downloaded. Type 4 maps to 1, and
                // everything else here maps to 2.
                if (cfg == null) {
                    cfg = name;
                    cfgType = (type == 4) ? 1 : 2;
                }
            }
            else if (type == 6) {
                // if flash file, add to vector for flash files
                flashfiles.addElement(name);
                // Any flash file or URL turns on both flash flags.
                upd.additionalFlashFiles = true;
                upd.copyAdditionalFlash = true;
            }
            else if (type == 7) {
                // if flash file url, add to vector for flash file urls
                flashurls.addElement(name);
                upd.additionalFlashFiles = true;
                upd.copyAdditionalFlash = true;
            }
            // archives holding program, configuration and flash files
            else if ((type == 9) ||
                     (type == 10)) {

                // Each entry holds the type at [0] and a file name at [2].
                Object[][] files = DownloadFileUtils.getDownloadFilesFromArchive(name, type);

                for (int j=0; j<files.length; j++) {
                    // This reuses type, which holds the outer file's type. That is harmless only
                    // because this branch is the last one checked in this iteration.
                    type = ((Integer)files[j][0]).intValue();

                    // A program file inside the archive replaces any earlier one, even though the
                    // direct-file rule keeps the first. swType takes the mapped value 1, as for
                    // a direct file of this type.
                    if (type == 2) {
                        sw = (String)files[j][2];
                        swType = 1;
                    }

                    if (type == 4) {
                        // The archive's own name is stored, not the entry name, and cfgType takes
                        // the raw value 4.
                        cfg = name;
                        cfgType = type;
                    }

                    if (type == 6) {
                        flashfiles.addElement(files[j][2]);
                    }
                }
            }
            // printer archive
            else if (type == 16) {
                try {
                    // A printer archive. Its saved configs and flash files turn on the matching
                    // restore options, and the flash files are added as URLs.
                    upd.par = new PrinterArchive(new JarFile(name));
                    upd.par.read();
                    if (upd.par.configSettings.size() > 0) {
                        upd.restoreConfigs = true;
                    }
                    if (upd.par.flashFiles.size() > 0) {
                        for (int j = 0; j < upd.par.flashFiles.size(); j++) {
                            flashurls.addElement(((File)upd.par.flashFiles.elementAt(j)).getAbsolutePath());
                        }
                        upd.restoreFlashFiles = true;
                    }
                }
                catch (IOException e) {
                    // An archive that cannot be read is only logged. upd.par may then hold a
                    // partly read archive or stay null.
                    e.printStackTrace();
                }
            }
        }

        // if software not found, scream error
        if (sw != null) {
            // A program file was found: download it, and name the backup after the printer, for
            // example "Line1.par".
            upd.software = sw;
            upd.softwareType = swType;
            upd.downloadProgramFile = true;
            upd.backup = printerNode.getPrinterProperties().getName()+".par";
            upd.saveBackup = false;

            // Without an archive, restore is turned on by default. With an archive, these flags
            // were already set from its contents above.
            if (upd.par == null) {
                upd.restoreConfigs = true;
                upd.restoreFlashFiles = true;
            }
            upd.requestExclusiveAccess = true;
        }
        else {
            // An archive is present but there is no program file to pair with it. The user is
            // told, every option is cleared, and the frame closes itself after 1.5 s.
            if (upd.par != null) {
                JOptionPane.showMessageDialog(this, resources.getMessage("noProgramFile")+printerNode.getPrinterName()+resources.getMessage("noProgramFileCont"),
                                                    resources.getTitle("noProgramFileError"),
                                                    JOptionPane.ERROR_MESSAGE);
                upd.restoreConfigs = false;
                upd.restoreFlashFiles = false;
                upd.downloadProgramFile = false;
                upd.useNewSettings = false;
                upd.additionalFlashFiles = false;
                upd.copyAdditionalFlash = false;
                this.cardPanel.repaint();

                // start the exit timer in order to close the update printers frame shortly.
                startExitTimer();
            }
            upd.requestExclusiveAccess = false;
        }

        // A model config turns off restoring configs, because the two options exclude each other.
        // This runs after the code above, so it overrides it.
        if (cfg != null) {
            upd.configuration = cfg;
            upd.useNewSettings = true;
            upd.restoreConfigs = false;
            upd.configurationType = cfgType;
            upd.configList =  (Updateable.ConfigInfo[])configArrayList.toArray(new Updateable.ConfigInfo[configArrayList.size()]); // convert collection to an array
        }

        // Each URL is given a destination code from 1 to 6, as returned by getFileDestination.
        if (flashurls.size() > 0) {
            upd.flashUrls = new String[flashurls.size()];
            for (int i=0; i<flashurls.size(); i++) {
                upd.flashUrls[i] = (String)flashurls.elementAt(i);
            }

            // create the file destination array
            upd.flashFileDest = new int[flashurls.size()];
            for (int i=0; i < flashurls.size(); i++) {
                switch (getFileDestination((String) flashurls.elementAt(i))) {
                    case 1 :
                        upd.flashFileDest[i] = 1;
                        break;
                    case 2 :
                        upd.flashFileDest[i] = 2;
                        break;
                    case 3 :
                        upd.flashFileDest[i] = 3;
                        break;
                    case 4 :
                        upd.flashFileDest[i] = 4;
                        break;
                    case 5 :
                        upd.flashFileDest[i] = 5;
                        break;
                    default :
                        upd.flashFileDest[i] = 6;
                        break;
                }
            }
            // Clears only the local vector. The URLs stay in upd.flashUrls.
            flashurls.removeAllElements();
        }
    }

    /**
     * starts the exit timer, so the update printers frame
     * will exit after 1.5 seconds.
     */
    private void startExitTimer() {
        // The event goes to actionPerformed, which closes the frame. The timer repeats, but
        // close() stops it in dispose.
        exitTimer = new javax.swing.Timer(1500, this);
        exitTimer.start();
    }

    /**
     * Determines the file destination of the passed in flash file.
     * The file destination may be one of the following:
     *      1 - single header, printer flash
     *      2 - single header, EFC
     *      3 - several headers, printer flash only
     *      4 - several headers, EFC only
     *      5 - several headers, EFC and printer flash
     *      6 - no headers or unreadable file
     *
     * @param flashFileName String
     * @return int The file destination of the passed in flash file.
     */
    private int getFileDestination(String flashFileName) {

        /* retrieve the destination where the file should be placed */
        int fileDest = 1;
        // A null header list, meaning the file could not be read, and an empty one both give 6.
        Vector headers = FlashFile.getFlashFileHeaders(flashFileName);

        if (headers != null) {
            int size = headers.size();

            if (size == 0) {
                fileDest = 6;
            }
            else if (size == 1) {
                // With one header, a non-EFC destination keeps the default of 1.
                if (FlashFile.isFileDestEFC((byte[])headers.elementAt(0))) {
                    fileDest = 2;
                }
            }
            else if (size > 1) {
                boolean foundEFCDest = false;
                boolean foundPrinterFlash = false;

                for (int i=0; i < size; i++) {

                    if (FlashFile.isFileDestEFC((byte[])headers.elementAt(i))) {
                        foundEFCDest = true;
                    }
                    else {
                        foundPrinterFlash = true;
                    }
                }

                // Both kinds of destination give 5, only EFC gives 4, and only printer flash gives
                // 3.
                if (foundPrinterFlash && foundEFCDest) {
                    fileDest = 5;
                }
                else if (foundEFCDest) {
                    fileDest = 4;
                }
                else {
                    fileDest = 3;
                }
            }
        }
        else {
            fileDest = 6;
        }

        return fileDest;
    }

    /*
     *  Select all checked printers.
     *
     *  @param pdb printer database
     *  @return PrinterTree[] array of printerTree nodes
     */
    public static PrinterTree[] getUpgradablePrinters(PrinterDataBase pdb) {
        // Keeps only those selected printers that pdb reports as active, in selection order.
        // Returns an empty array when there are none.
        Vector ptrSelections = new Vector(); // printer selections
        PrinterTree printerNode;
        PrinterTree[] retval = null;

        // get selected printers
        Enumeration printers = pdb.getSelections(2).elements();

        // add selected printers to list
        while(printers.hasMoreElements()) {
            printerNode = (PrinterTree)printers.nextElement();

            // if this node is active, add to list
            if (pdb.isActive(printerNode)) {
                ptrSelections.addElement(printerNode);
            }
        }

        // turn selections into an array
        retval = new PrinterTree[ptrSelections.size()];
        for (int i=0; i<retval.length; i++) {
            retval[i] = (PrinterTree)ptrSelections.get(i);
        }

        return retval;
    }

    /*
     *  Sort the files by type. PrinterTree array [0] = program, [1] = other
     *
     *  @param nodes files to sort
     *  @return PrinterTree[][] two arrays of files sorted by type
      */
    public static PrinterTree[][] sortFlashFiles(PrinterTree[] nodes) {
        // Splits nodes into files that ProgramFile says hold a DC program, an EC program or an
        // ethernet file, and all other files. ret[0] holds the first group and ret[1] the rest.
        Vector pgm = new Vector();
        Vector other = new Vector();

        // file handler
        for (int i=0; i<nodes.length; i++) {
            ProgramFile pf = new ProgramFile(nodes[i].getText());

            // A new object is never null, so every node goes into one of the two groups.
            if (pf != null) {
                if (pf.hasDcProgram() ||
                    pf.hasEcProgram() ||
                    pf.hasEthernetFile())
                {
                    pgm.add(nodes[i]);
                }
                else {
                    other.add(nodes[i]);
                }
            }
        }

        PrinterTree[][] ret = new PrinterTree[2][];
        ret[0] = PrinterDataBase.vectorToNodeArray(pgm);
        ret[1] = PrinterDataBase.vectorToNodeArray(other);

        return ret;
    }

    /**
     * Process events from comm processes.
     *
     * @param obs Observable
     * @param arg Object
     */
    public void update(java.util.Observable obs, Object arg) {
        // Called from the downloader threads. It builds each printer's status text and puts the
        // Updateable back into the list so the row repaints.
        if (obs instanceof UpdateDownloader) {
            UpdateDownloader udl = (UpdateDownloader)obs;
            String mode = udl.getObservedMode();
            String state = udl.getObservedState();

            if (udl.upd != null) {
                // update messages
                if (mode.equals("Printer")) {
                    // "Printer" mode messages start a session line. If the previous message was
                    // marked to be kept, it stays shown instead.
                    if (udl.upd.keepLastMsg == false) {
                        // put in session header message
                        if (udl.upd.sessionMsg == true) {
                            // The first session message after another session message resets the
                            // saved text.
                            udl.upd.lastMsg = "";
                        }

                        udl.upd.statusMessage = " " + ResourceHandler.getMessageText("sessionHeader") + " => " + udl.getObservedMsg(1);
                        udl.upd.sessionMsg = true;
                    }
                    else {
                        udl.upd.statusMessage = udl.upd.lastMsg;
                    }
                }
                else {
                    if (state.endsWith(":msg") || // msg
                        state.endsWith(":both")) { // both (msg and action)
                        udl.upd.statusMessage = mode + ": " + udl.getObservedMsg(1);

                        // keep last message
                        if (mode.equals("Rebooting") ||
                            mode.equals("Downloading Program") ||
                            mode.equals("Preserving")  ||
                            mode.equals("Preserving Configurations"))
                        {
                            udl.upd.keepLastMsg = true;
                        }
                        else {
                            udl.upd.keepLastMsg = false;
                        }

                        // save message and reset session message
                        udl.upd.lastMsg = udl.upd.statusMessage;
                        udl.upd.sessionMsg = false;
                    }
                }

                // Setting the element again fires a change event, so the list redraws this row.
                // upd.index has to match its position in the list.
                updateables.set(udl.upd.index, udl.upd);
            }
        }
    }

    /**
     * Sets the status text directly without any repaint. A bad index throws from elementAt.
     */
    void upgradeState(String msg, int index) {
        Updateable ug = (Updateable)updateables.elementAt(index);
        if (ug != null) {
            ug.statusMessage = msg;
        }
    }

    // Interface Methods ##########################

    /**
     * Initialize frame with printers to be upgraded
     * @param pdb printer database
     * @param nodes vector of units to download
     * @return boolean true is successful
     */
    public boolean init(PrinterDataBase pdb, Vector nodes) {

        // check for empty
        if (nodes.size() == 0) {
            // Returns false for an empty vector. Every element must be a PrinterTree[], or the
            // cast throws.
            return false; // nothing to do
        }

        // load up nodes from vector of units
        PrinterTree[][] pt = new PrinterTree[nodes.size()][];
        for (int i=0; i<nodes.size(); i++) {
            pt[i] = (PrinterTree [])nodes.elementAt(i);
        }
        return init(pdb, pt);
    }

    /**
     * Initialize frame with printers to be upgraded
     * @param pdb
     * @return boolean true is successful
     */
    public boolean init(PrinterDataBase pdb, PrinterTree[][] nodes) {
        // Only the database is stored. The nodes are not used and no GUI is built.
        this.pdb = pdb;
        return true;
    }

    /**
     * Query printer for printer type
     * @param printer Printer to query
     * @param cdPath Object location of cd table file
     * @param owner Object owning object
     * @return String type
     */
    public static String getPrinterType(Printer printer, Object cdPath, Object owner) {
        // Loads the CD table from cdPath and asks the printer for its emulation type.
        TypeOfEmulation toe = new TypeOfEmulation();
        toe.init(cdPath);
        return toe.GetTypeOfEmulation(printer, owner);
    }

    /**
     * Parse cd table file for printer type.
     * @param indexfilename String file name of cd table
     * @param printertype String printer type like CD-G09
     * @return String filename or null of not found
     */
    public static String getCdFilenameFromPrinterType(String indexfilename, String printertype) {
        // Reads an index file of "type path" lines, where "#" lines are skipped and the type is
        // matched without regard to case. The path is resolved against the index file's directory.
        // Returns the first ".PRG" file found in that directory, or null at any failure.
        String filename = null;
        String path = null;
        FileReader fr = null;

        // try to open file
        try {
            fr = new FileReader(indexfilename);
        } catch(Exception e) {
            System.out.println("Can't open " + indexfilename);
            return null;
        }

        // read lines until found or done
        BufferedReader rdr = new BufferedReader(fr);
        try {
            String line;

            while((line = rdr.readLine()) != null) {
                StringTokenizer st = new StringTokenizer(line);

                // ignore comment lines
                if (line.startsWith("#")) { /* ignore */ }
                else if (st.countTokens() >= 2) {
                    String type = st.nextToken();

                    if (type.toLowerCase().equals(printertype.toLowerCase())) {
                        // The first matching line wins. Only its second token is used, so paths
                        // containing spaces are cut short.
                        path = st.nextToken();
                        break;
                    }
                }
            }
        } catch (IOException e) {
            System.out.println("Can't read " + indexfilename);
            return null;
        }

        // see if found
        if (path == null) {
            return null; // not found
        }

        // open path for filter files
        String root = indexfilename.substring(0, indexfilename.lastIndexOf(File.separatorChar) + 1);
        path = root + convertFileSeparators(path);
        File f = new File(path);
        if (f != null && f.isDirectory()) {
            // do nothing yet
        }
        else {
            System.out.println("Can't read directory " + path);
            return null;
        }

        // get list of files, should only be 1; see if it's a filter file
        String [] filelist = f.list();
        // list() returns null on an I/O error.
        if(filelist == null) return null;
        String sep = File.separator;
        for (int i=0; i<filelist.length; i++) {
            String name = path + sep + filelist[i];
            // find filter
            if (filelist[i].toUpperCase().endsWith(".PRG")) {
                f = new File(name);
                if (f != null && f.isFile()) {
                    filename = name;
                    break;
                }
            }
        }

        return filename;
    }

    /**
     * @param str String
     */
    static String convertFileSeparators(String str) {
        // Separators in the index may be written either way, and they are turned into the local
        // one.
        if (File.separatorChar == '/') {
            return str.replace('\\', '/');
        }
        else {
            return str.replace('/', '\\');
        }
    }

    boolean isInUpdateMode() {
        // The button colour doubles as the update-mode flag. enteringUpdateMode and
        // leavingUpdateMode must set and clear it together.
        return jbStart.getBackground() == Color.red;
    }

    synchronized void enteringUpdateMode() {
        // During a run the status list is shown instead of the option table.
        selectCard(UpdatePrinterFrame.CARD_LIST);
        // Forced to false, so the prompt below never runs and addUpdateThread always clears
        // upd.useMigration.
        useMigration = false; // no longer used

        // get user input on migration from cusdor ethernet and ephemeral to printer and flash files
        if (useMigration) {
            int option = JOptionPane.showConfirmDialog(this, resources.getMessage("useMigration"), resources.getTitle("migrateSettings"), JOptionPane.OK_OPTION);

            if (option == JOptionPane.OK_OPTION) {
                useMigration = true;
            }
            else {
                useMigration = false;
            }
        }

        // TODO - disable menu
        jbStart.setBackground(Color.red);
        jbStart.setText(resources.getLabel("abort"));
        jbStart.setToolTipText(ResourceHandler.getTooltipText("abortAllDownloads"));

        // Cleared here. It is set again when the run ends.
        updateCompleteFlag = false;
        updateControls();
    }

    synchronized void leavingUpdateMode() {
        // TODO - re-enable menu
        jbStart.setBackground(UIManager.getColor("Button.background"));
        jbStart.setText(resources.getLabel("start"));
        // A literal English tooltip, unlike the resource text used elsewhere.
        jbStart.setToolTipText("Start download process.");
        // Stops the same run from being started again until the list is refreshed.
        updateCompleteFlag = true;
        updateControls();
    }

    /**
     * update button states
     */
    synchronized void updateControls() {
        // During an update only Start, which now reads Abort, stays usable.
        if (isInUpdateMode()) {
            jbUpdateList.setEnabled(false);
            jbSettings.setEnabled(false);
        }
        else {
            jbUpdateList.setEnabled(true);
            if (updateTable.getSelectedRow() < 0) jbSettings.setEnabled(false);
            else jbSettings.setEnabled(true);

            // After a run, Start stays off until Update List clears the flag.
            if (updateCompleteFlag) jbStart.setEnabled(false);
            else jbStart.setEnabled(true);
        }
    }

    /**
     * displays the abort question dialog box.
     * @return boolean true if yes was pressed by user
     *                 false otherwise
     */
    private boolean askAboutAbort() {
        boolean continueAborting = false;

        // Returns true only when the user presses OK.
        int option = JOptionPane.showConfirmDialog(this, resources.getMessage("abortQuestion"),
                                                         resources.getTitle("question"),
                                                         JOptionPane.OK_OPTION);

        if (option == JOptionPane.OK_OPTION) {
            continueAborting = true;
        }

        return continueAborting;
    }

    /**
     * Add update thread to thread pool.
     *
     * @param index int index of item to be updated
     */
    void addUpdateThread(int index) {

        // Resets the run state of one Updateable and queues a downloader for it. The index is
        // stored so the status updates can find the list entry again.
        Updateable upd = (Updateable)updateables.elementAt(index);
        if ((upd.restoreConfigs || upd.configuration != null) && useMigration) upd.useMigration = true;
        else upd.useMigration = false;
        upd.index = index;
        upd.interrupted = false;
        upd.statusMessage = "";
        upd.lastMsg = "";

        UpdateDownloader udl = new UpdateDownloader(upd, pdb, this);
        udl.addObserver(this);
        // The pool decides when the downloader actually runs.
        threadpool.add(udl);
    }

    /**
     * Only sets a flag. The downloader is expected to check it and stop on its own.
     */
    void interruptUpdateThread(int index) {
        ((Updateable)updateables.elementAt(index)).interrupted = true;
    }

    /**
     * The string names must match those given in buildGui.
     */
    void selectCard(byte card) {
        this.card = card;
        if (card == CARD_TABLE) cardPanelLayout.show(cardPanel, "Table");
        else cardPanelLayout.show(cardPanel, "List");
    }

    // Listener Methods ##################################

    /**
     * Handle command buttons
     * @param e ActionEvent
     */
    public void actionPerformed(java.awt.event.ActionEvent e) {
        Object source = e.getSource();
        if (source == jbSettings) {
            if (card == CARD_TABLE) {
                if (updateTable.getSelectedRow() >= 0) {
                    // The settings target comes from the visible card: the selected table row, or
                    // the selected list entry.
                    updatePropertiesWithDialog(this, (Updateable)updateModel.getValueAt(updateTable.getSelectedRow(), COLUMN_PRINTER));
                }
                else {
                    JOptionPane.showMessageDialog(this, resources.getMessage("selectPrinter"),
                                                        resources.getTitle("selectPrinter"),
                                                        JOptionPane.WARNING_MESSAGE);
                }
            }
            else {
                updatePropertiesWithDialog(this, (Updateable)updateList.getSelectedValue());
            }
        }
        else if (e.getSource() == jbStart) {

            // process start: add update threads
            if (isInUpdateMode() == false) {

                enteringUpdateMode();

                // One downloader for each Updateable, including any that have nothing selected to
                // do.
                for (int i=0; i<updateables.size(); i++) {
                    addUpdateThread(i);
                }

                // create a thread to watch the threadPool
                new Thread() {
                    public void run() {
                        while (threadpool.isIdle() == false) {
                            try {
                                Thread.sleep(10000); // just sleep
                            }
                            catch (InterruptedException e) {}
                        }

                        leavingUpdateMode();
                    }
                }.start();


            }
            // abort: ask user first
            else {
                // On abort every task is flagged and the UI leaves update mode right away, even
                // though the threads may still be finishing.
                if (askAboutAbort()) {
                    // tell threads to interrupt
                    for (int i=0; i<updateables.size(); i++) {
                        interruptUpdateThread(i);
                    }

                    leavingUpdateMode();
                }
            }
        }
        // process update: reread list of printers
        else if (e.getSource() == jbUpdateList) {
            // remove printers from gui list, add printers
            jbUpdateList.setEnabled(false);
            // Both models are emptied before they are refilled, so the indexes stay aligned.
            updateables.clear();
            updateModel.clear();
            selectCard(CARD_TABLE);
            addPrinters();
            updateCompleteFlag = false;
            updateControls();
        }

        // This is checked separately, because the exit timer is not one of the buttons.
        if (e.getSource() == exitTimer) {
            close();
        }
    }

    /**
     * close frame plus stop all threads previously running.
     *
     * Methodology: dispose, then clear the parent's reference
     *              to the update printers frame.
     */
    public void close() {
        // dispose may block until running downloads are idle. The parent's reference is cleared
        // afterwards.
        this.setVisible(false);
        this.dispose();

        ((ProductFrame)this.parent).updatePrintersFrame = null; // clear the open frame
    }

    /**
     * Dispose of swing class.
     */
    public void dispose() {

        // stop the exit timer
        if (exitTimer != null) {
            exitTimer.stop();
            exitTimer = null;
        }

        // stop worker
        if (worker != null) {
            // Stops the printer-loading worker if it is still running.
            worker.interrupt();
        }

        // set all upd's to be considered interrupted
        for (int i=0; i<updateables.size(); i++) {
            // Flags every task so the running downloaders can stop.
            Updateable upd = (Updateable)updateables.elementAt(i);
            upd.interrupted = true;
        }

        // if threadpool is not idle wait for it to become idle
        while (threadpool.isIdle() == false) {
            PpmUtils.pause(100); // just sleep so as to not beat up cpu
        }

        // dispose of threadpool and super
        threadpool.dispose();
        // The pool has to be disposed before the frame.
        super.dispose();
    }

    /**
     * display the updatePrinterSettingsDialog for the passed in Updateable to allow the user to change
     * their set of changables. Updateables read from a printer archive can not be changed.
     *
     * @param parent java.swing.JFrame containing the updatePrinterSettingsDialog.
     * @param updateable Updateable containing the settings that may be changed.
     */
    void updatePropertiesWithDialog(JFrame parent, Updateable updateable) {

        if (parent == null || updateable == null) {
            return;
        }

        // Updateables that come from a printer archive cannot be edited.
        if (updateable.par != null) {
            JOptionPane.showMessageDialog(self, resources.getMessage("noChanges"),
                                          resources.getTitle("noChangesAllowed"),
                                          JOptionPane.WARNING_MESSAGE);
            return;
        }

        // A snapshot taken before the dialog edits updateable in place. Assigning it back below
        // only changes the local variable, so a cancelled dialog is not undone in the caller's
        // object.
        Updateable oldUpdateable = (Updateable)PpmUtils.deepClone(updateable);

        parent.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

        UpdatePrinterSettingsDialog dlg = new UpdatePrinterSettingsDialog(parent, updateable, false);
        parent.setCursor(Cursor.getDefaultCursor());

        dlg.setVisible(true);

        if (dlg.isValid() == false) {
            updateable = oldUpdateable;
        }
    }

    /**
     * Asks the user for the cd path.
     * @param frame Frame owning the dialog
     * @return String path or null if cancelled
     */
    public static String getCdPath(Frame frame) {
        // Returns the path only when the dialog reports valid input. Otherwise returns null.
        CdPathDialog dlg = new CdPathDialog(frame);
        dlg.setVisible(true);
        if (dlg.isOk()) {
            return dlg.getPath();
        }
        return null;
    }

    /**
     * Copies edited table cells into their updateables and keeps
     * dependent cells consistent.
     * @param e TableModelEvent
     */
    public void tableChanged(TableModelEvent e) {
        // Reacts to cell updates only. Inserts and deletes are ignored.
        if (e.getType() != TableModelEvent.UPDATE) {
            return;
        }

        int firstRow = e.getFirstRow();
        int lastRow = e.getLastRow();

        // The first and last row from a row-level event also cover header changes. A whole-table
        // event would give a last row of Integer.MAX_VALUE.
        for (int i = firstRow; i <= lastRow; i++) {
            Updateable upd = (Updateable)updateModel.getValueAt(i, COLUMN_PRINTER);

            switch (e.getColumn()) {
                case COLUMN_DOWNLOAD_PROGRAM : {
                    boolean newValue = ((Boolean)updateModel.getValueAt(i, COLUMN_DOWNLOAD_PROGRAM)).booleanValue();
                    // Turning the program download off clears both restore cells. Turning it back
                    // on restores the values saved in upd. Either way this fires nested events for
                    // those columns.
                    if (newValue != upd.downloadProgramFile) {
                        // restoring is only possible when the program file is downloaded
                        if (!newValue) {
                            // setValueAt refuses cells that are not editable, and isCellEditable
                            // still reads the old downloadProgramFile. This order therefore
                            // decides whether the restore cells get cleared.
                            boolean savedRestoreConfigs = upd.restoreConfigs;
                            boolean savedRestoreFlashFiles = upd.restoreFlashFiles;
                            updateModel.setValueAt(new Boolean(false), i, COLUMN_RESTORE_CONFIG);
                            updateModel.setValueAt(new Boolean(false), i, COLUMN_RESTORE_USER_FILES);
                            upd.restoreConfigs = savedRestoreConfigs;
                            upd.restoreFlashFiles = savedRestoreFlashFiles;
                        }
                        else {
                            upd.downloadProgramFile = true;
                            updateModel.setValueAt(new Boolean(upd.restoreConfigs), i, COLUMN_RESTORE_CONFIG);
                            updateModel.setValueAt(new Boolean(upd.restoreFlashFiles), i, COLUMN_RESTORE_USER_FILES);
                        }
                    }
                    upd.downloadProgramFile = ((Boolean)updateModel.getValueAt(i, COLUMN_DOWNLOAD_PROGRAM)).booleanValue();
                    break;
                }

                case COLUMN_RESTORE_CONFIG : {
                    Object value = updateModel.getValueAt(i, COLUMN_RESTORE_CONFIG);
                    if (value != null) {
                        // restoring and downloading a configuration exclude each other
                        if (((Boolean)value).booleanValue()) {
                            updateModel.setValueAt(new Boolean(false), i, COLUMN_DOWNLOAD_CONFIG);
                        }
                        upd.restoreConfigs = ((Boolean)value).booleanValue();
                    }
                    break;
                }

                case COLUMN_RESTORE_USER_FILES : {
                    Object value = updateModel.getValueAt(i, COLUMN_RESTORE_USER_FILES);
                    if (value != null) {
                        upd.restoreFlashFiles = ((Boolean)value).booleanValue();
                    }
                    break;
                }

                case COLUMN_DOWNLOAD_CONFIG : {
                    Object value = updateModel.getValueAt(i, COLUMN_DOWNLOAD_CONFIG);
                    if (value != null) {
                        // Mirrors the rule for the restore column. The two options are never both
                        // on.
                        if (((Boolean)value).booleanValue()) {
                            updateModel.setValueAt(new Boolean(false), i, COLUMN_RESTORE_CONFIG);
                        }
                        upd.useNewSettings = ((Boolean)value).booleanValue();
                    }
                    break;
                }

                case COLUMN_DOWNLOAD_USER_FILES :
                    // Has no null check, unlike the other columns. A null cell throws here.
                    upd.copyAdditionalFlash = ((Boolean)updateModel.getValueAt(i, COLUMN_DOWNLOAD_USER_FILES)).booleanValue();
                    break;

                default :
                    break;
            }
        }
    }

    // Event adapters ##############
    class ListAction extends MouseAdapter implements ActionListener {
        /**
         * The list and table listeners keep their own copy of the dialog helper, and unlike the
         * frame's version it has no archive check.
         */
        UpdatePrinterFrame upf;

        public ListAction(UpdatePrinterFrame upf) {
            this.upf = upf;
        }

        public void mouseClicked(MouseEvent e) {
            // can not do anything while in update mode
            if (isInUpdateMode()) {
                return;
            }
            // double click shows dialog
            if (e.getClickCount() == 2) {
                updatePropertiesWithDialog(upf, (Updateable)upf.updateList.getSelectedValue());
            }
        }

        public void actionPerformed(ActionEvent e) { }

        /**
         * display the updatePrinterSettingsDialog for the passed in Updateable to allow the user to change
         * their set of changables.
         *
         * @param parent java.swing.JFrame containing the updatePrinterSettingsDialog.
         * @param updateable Updateable containing the settings that may be changed.
         */
        void updatePropertiesWithDialog(JFrame parent, Updateable updateable) {

            if (parent == null || updateable == null) {
                return;
            }

            Updateable oldUpdateable = (Updateable)PpmUtils.deepClone(updateable);

            parent.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

            UpdatePrinterSettingsDialog dlg = new UpdatePrinterSettingsDialog(parent, updateable, false);
            parent.setCursor(Cursor.getDefaultCursor());

            dlg.setVisible(true);

            if (dlg.isValid() == false) {
                updateable = oldUpdateable;
            }
        }
    }

    class TableListAction extends MouseAdapter implements ActionListener {
        UpdatePrinterFrame upf;

        public TableListAction(UpdatePrinterFrame upf) {
            this.upf = upf;
        }

        public void mouseClicked(MouseEvent e) {
            // can not do anything while in update mode
            if (isInUpdateMode()) {
                return;
            }
            
            // double click shows dialog
            if (e.getClickCount() == 2) {
                // A double-click with no selected row gives -1, so getValueAt returns null and
                // nothing happens.
                Updateable upd = (Updateable)upf.updateModel.getValueAt(upf.updateTable.getSelectedRow(), COLUMN_PRINTER);
                if (upd != null) {
                    if (upd.par != null) {
                        JOptionPane.showMessageDialog(self, resources.getMessage("noChanges"),
                                resources.getTitle("noChangesAllowed"),
                                JOptionPane.WARNING_MESSAGE);
                    } else {
                        updatePropertiesWithDialog(upf, upd); 
                    }
                }
            }

            // Refreshes Settings after any click, since the selection may have changed.
            UpdatePrinterFrame.this.updateControls();
        }

        public void actionPerformed(ActionEvent e) { }

        /**
         * display the updatePrinterSettingsDialog for the passed in Updateable to allow the user to change
         * their set of changables.
         *
         * @param parent java.swing.JFrame containing the updatePrinterSettingsDialog.
         * @param updateable Updateable containing the settings that may be changed.
         */
        void updatePropertiesWithDialog(JFrame parent, Updateable updateable) {

            if (parent == null || updateable == null) {
                return;
            }

            Updateable oldUpdateable = (Updateable)PpmUtils.deepClone(updateable);

            parent.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

            UpdatePrinterSettingsDialog dlg = new UpdatePrinterSettingsDialog(parent, updateable, false);
            parent.setCursor(Cursor.getDefaultCursor());

            dlg.setVisible(true);

            if (dlg.isValid() == false) {
                updateable = oldUpdateable;
            }
        }
    }

    class TableHeaderAction extends MouseAdapter implements ActionListener {
        UpdatePrinterFrame upf;

        public TableHeaderAction(UpdatePrinterFrame upf) {
            this.upf = upf;
        }

        public void mouseClicked(MouseEvent e) {
            // can not do anything while in update mode
            if (isInUpdateMode()) {
                return;
            }
            // double click
            if (e.getClickCount() == 2) {
                Point p = e.getPoint();
                // Converts the view column to the model column, so the toggle still works after
                // columns are dragged.
                int index = upf.updateTable.getColumnModel().getColumnIndexAtX(p.x);
                int realIndex =
                    upf.updateTable.getColumnModel().getColumn(index).getModelIndex();
                
                // The printer column holds objects, not Booleans.
                if (realIndex == 0) return; // handle name column in table listener
                
                int rows = upf.updateModel.getRowCount();
                // true only if every editable cell of the column is checked
                boolean newValue = true;
                for (int i = 0; i < rows; i++) {
                    // check to see if we can edit
                    if (upf.updateModel.isCellEditable(i, realIndex)) {
                        Boolean value = (Boolean)upf.updateModel.getValueAt(i, realIndex);
                        if (value != null) newValue &= value.booleanValue();
                    }
                }
                newValue = !newValue; // flip the value
                // update all the rows for this column
                for (int i = 0; i < rows; i++) {
                    // setValueAt skips cells that are not editable, and shows a warning for
                    // archive rows.
                    upf.updateModel.setValueAt(new Boolean(newValue), i, realIndex);
                }
                System.out.println("Header Selected: "+realIndex);
            }
        }

        public void actionPerformed(ActionEvent e) { }
    }

    class UpdateListCellRenderer extends JLabel implements ListCellRenderer {
        /**
         * Draws the printer name and IP address, then the status in blue, starting at least 150 px
         * from the left.
         */
        Border noFocusBorder = new EmptyBorder(0, 0, 0, 0);
        Updateable ug = null;

        public UpdateListCellRenderer() {
            setOpaque(true);
        }

        public Component getListCellRendererComponent(
            JList list, Object value, int index, boolean isSelected, boolean hasFocus) {
                // value must be an Updateable. paint uses the last one set here.
                ug = (Updateable)value;
                setText(ug.statusMessage);
                setBackground(isSelected ? list.getSelectionBackground() : list.getBackground());
                setForeground(isSelected ? list.getSelectionForeground() : list.getForeground());
                setFont(list.getFont());
                setBorder((hasFocus) ? UIManager.getBorder("List.focusCellHighlightBorder") : noFocusBorder);
                return this;
            }

        public void paint(Graphics g) {
            FontMetrics fm = g.getFontMetrics();

            g.setColor(this.getBackground());
            g.fillRect(0, 0, this.getWidth(), this.getHeight());

            this.getBorder().paintBorder(this, g, 0, 0, getWidth(), getHeight());
            g.setColor(this.getForeground());
            g.setFont(this.getFont());

            Insets insets = this.getInsets();
            int x = insets.left;
            int y = insets.top + fm.getAscent();

            String str = ug.printerProperties.getName() + " (" + ug.printerProperties.getIpAddress() + "): ";
            g.drawString(str, x, y);
            x += fm.stringWidth(str);
            // Keeps status text lined up at 150 px when names are short. Longer labels push it to
            // the right.
            x = (x > 150) ? x : 150;

            str = ug.statusMessage;
            g.setColor(Color.blue);
            g.drawString(str, x, y);
        }
    }

    class UpdateTableModel extends AbstractTableModel {
        /**
         * Each row is {Updateable, program, restore config, restore flash, download config,
         * download flash}. The order must match the COLUMN_ constants.
         */
        private String[] columnNames = { ResourceHandler.getLabelText("printer"), ResourceHandler.getTitleText("programTab"), ResourceHandler.getLabelText("restoreConfig"), ResourceHandler.getLabelText("restoreFlash"), ResourceHandler.getLabelText("configurationFile"), ResourceHandler.getTitleText("flashFilesTab") };
        private ArrayList dataArray = new ArrayList();

        public int getColumnCount() { return columnNames.length; }

        public int getRowCount() { return dataArray.size(); }

        public String getColumnName(int col) { return columnNames[col]; }

        public Object getValueAt(int row, int col) {
            // Out-of-range rows, including -1 for no selection, give null instead of throwing.
            if (row < 0 || row >= dataArray.size()) {
                return null;
            }

            Object[] rowData = (Object[])dataArray.get(row);

            if (rowData == null) {
                return null;
            }

            return rowData[col];
        }

        /*
         * JTable uses this method to determine the default renderer/
         * editor for each cell.  If we didn't implement this method,
         * then the last column would contain text ("true"/"false"),
         * rather than a check box.
         */
        public Class getColumnClass(int c) {
            // Column 0 holds Updateable objects, and every other column holds Booleans shown as
            // check boxes.
            Class columnClass = null;

            try {
                if (c == 0) {
                    columnClass = Class.forName("com.dalvivik.pma.update.Updateable");
                }
                else {
                    columnClass = Class.forName("java.lang.Boolean");
                }
            } catch (Exception e) {  }

            return columnClass;
        }

        /**
         * The printer name column is never editable; the restore columns are
         * editable only when the program file is to be downloaded.
         */
        public boolean isCellEditable(int row, int col) {

            // This reads through the outer updateModel field, which is this same model.
            Updateable upd = (Updateable)updateModel.getValueAt(row, COLUMN_PRINTER);

            // if printer / name cell
            if (col == 0) {
                return false; // no printer / name cells will be editable
            }

            // if column is OTHER than the printer/name column
            switch (col) {
                case 1 : return true;         // program file cells are always editable.

                // The restore columns follow upd.downloadProgramFile, not the program cell.
                // tableChanged must update the field before these cells can be edited.
                case 2 : return upd.downloadProgramFile; // restoring configurations not editable when program file is not chosen to be updated.

                case 3 : return upd.downloadProgramFile; // restoring flash files not editable when program file is not chosen to be updated.

                case 4 : return  true;        // downloading model configuration is always editable.

                case 5 : return true;         // copy model flash file cells are always editable.
            }

            return false;
        }

        public void setValueAt(Object value, int row, int col) {

            if (isCellEditable(row, col) == false) {
                return;
            }

            // Archive rows refuse all edits and show a warning. A header toggle can therefore show
            // this warning once for every archive row.
            Updateable upd = (Updateable)updateModel.getValueAt(row, COLUMN_PRINTER);

            // if PAR, JUST TELL USER
            if(upd.par != null)
            {
                JOptionPane.showMessageDialog(self, resources.getMessage("noChanges"),
                                                resources.getTitle("noChangesAllowed"),
                                                JOptionPane.WARNING_MESSAGE);
                return;
            }

            Object[] rowData = (Object[])dataArray.get(row);
            if (rowData == null) {
                rowData = new Object[getColumnCount()];
                dataArray.set(row, rowData);
            }
            rowData[col] = value;
            // The change event leads to tableChanged, which copies the value into the Updateable.
            fireTableCellUpdated(row, col);
         }

        /**
         * Adds a new row based on the given Updateable.
         */
        public void addRow(Updateable upd) {
            // construct new row array
            Object[] rowData = new Object[getColumnCount()];
            // The cells are copied from the flags of upd, which must be fully set up before this
            // call.
            if (rowData.length > 0) {
                rowData[0] = upd;
                rowData[1] = new Boolean(upd.downloadProgramFile);
                rowData[2] = new Boolean(upd.restoreConfigs);
                rowData[3] = new Boolean(upd.restoreFlashFiles);
                rowData[4] = new Boolean(upd.useNewSettings);
                rowData[5] = new Boolean(upd.copyAdditionalFlash);
            }
            // add to table model
            dataArray.add(rowData);
            int row = dataArray.size()-1;
            fireTableRowsInserted(row, row);
        }

        /**
         * Adds a new row without an Updateable.
         */
        public void addRow() {
            // Passing null makes the row-building step above throw.
            addRow(null);
        }

        public void clear() {
            int row = dataArray.size();
            dataArray.clear();
            // This reports the range 0 to size, which is one past the last removed row.
            fireTableRowsDeleted(0, row);
        }

        private void printDebugData() {
            int numRows = getRowCount();
            int numCols = getColumnCount();

            for (int i=0; i < numRows; i++) {
                System.out.print("    row " + i + ":");
                for (int j=0; j < numCols; j++) {
              }
              System.out.println();
            }
            System.out.println("--------------------------");
        }
    }

    class UpdateTableHeader extends JTableHeader {
        /**
         * One tooltip per model column. The seventh entry has no matching column.
         */
        protected String[] columnToolTips = {
            ResourceHandler.getLabelText("printerName"),
            ResourceHandler.getLabelText("downloadProgramFile")+" - "+ResourceHandler.getMessageText("doubleClickHeader"),
            ResourceHandler.getLabelText("restoreConfiguration")+" - "+ResourceHandler.getMessageText("doubleClickHeader"),
            ResourceHandler.getLabelText("restoreFlashFiles1")+" - "+ResourceHandler.getMessageText("doubleClickHeader"),
            ResourceHandler.getLabelText("downloadConfigurationFile")+" - "+ResourceHandler.getMessageText("doubleClickHeader"),
            ResourceHandler.getLabelText("downloadFlashFiles")+" - "+ResourceHandler.getMessageText("doubleClickHeader"),
            ResourceHandler.getLabelText("backupPrinter")+" - "+ResourceHandler.getMessageText("doubleClickHeader")
        };

        public UpdateTableHeader(TableColumnModel columnModel) {
            super(columnModel);
        }

        public String getToolTipText(MouseEvent e) {
            Point p = e.getPoint();
            // Converts the view column to the model column.
            int index = columnModel.getColumnIndexAtX(p.x);
            int realIndex =
                columnModel.getColumn(index).getModelIndex();

            return columnToolTips[realIndex];
        }
    }

    class UpdateTable extends JTable {

        /**
         * constructor
         * @param tableModel TableModel passed into super().
         */
        public UpdateTable(TableModel tableModel) {
            super(tableModel);
            TableColumn column = null;

            // Only the first five columns get a width. The sixth keeps the default.
            for (int i = 0; i < 5; i++) {
                column = getColumnModel().getColumn(i);
                // for the firt column make it wider,
                // its our friendly name of printer
                if (i == 0) {
                    column.setPreferredWidth(200);
                }
                else {
                    column.setPreferredWidth(50);
                }
            }
        }

        /**
         * @return header showing a tool tip per column
         */
        protected JTableHeader createDefaultTableHeader() {
            // Installs the header that shows a tooltip for each column.
            return new UpdateTableHeader(columnModel);
        }

        /**
         *  This method is used to return a tool tip.
         */
        public String getToolTipText(MouseEvent e) {
            String tip = null;
            java.awt.Point p = e.getPoint();
            rowAtPoint(p);
            int colIndex = columnAtPoint(p);
            // Tooltips follow the model column, so they stay correct when columns are moved.
            int realColumnIndex = convertColumnIndexToModel(colIndex);

            // if within the printer name column
            switch (realColumnIndex) {
                case 0 : tip = ResourceHandler.getTooltipText("updatePrinterFrame1"); break; // name cells

                case 1 : tip = ResourceHandler.getTooltipText("updatePrinterFrame2"); break; // downloading program tool tip

                case 2 : tip = ResourceHandler.getTooltipText("updatePrinterFrame3"); break; // overwriting configurations file to printer

                case 3 : tip = ResourceHandler.getTooltipText("updatePrinterFrame4"); break; // overwriting user files file to printer

                case 4 : tip = ResourceHandler.getTooltipText("updatePrinterFrame5"); break; // downloading model configuration file to printer

                case 5 : tip = ResourceHandler.getTooltipText("updatePrinterFrame6"); break; // copy model tables and fonts

                default : tip = super.getToolTipText(e);
            }

            return tip;
        }
    }
}
