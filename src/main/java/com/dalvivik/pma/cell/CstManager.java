package com.dalvivik.pma.cell;

import com.dalvivik.pma.layout.GridBagConstraintsCreator;
import com.dalvivik.pma.components.PrintTask;
import com.dalvivik.pma.ctrlport.ControlPort;
import com.dalvivik.pma.ctrlport.ProtocolReader;
import com.dalvivik.pma.file.ByteStreamDecoder;
import com.dalvivik.pma.file.FileChooser;
import com.dalvivik.pma.file.FirmwareFile;
import com.dalvivik.pma.file.MessageBundle;
import com.dalvivik.pma.layout.PasswordDialog;
import com.dalvivik.pma.layout.WindowLayout;
import com.dalvivik.pma.pdb.PrinterController;
import com.dalvivik.pma.products.ProductFrame;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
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
import javax.swing.SwingConstants;
import javax.swing.border.EtchedBorder;
import javax.swing.border.SoftBevelBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreePath;

/**
 * Frame for editing CST bundles and moving them between files and printers.
 */
public class CstManager extends JFrame implements ChangeListener, TableModelListener, Transferable, ClipboardOwner {
  protected static final int MAX_CSTS = 8;
  
  public static final int FLAG_CONFIRM = 1;
  public static final int FLAG_NONE = 0;
  
  public static final short TYPE_TEXT = 0;
  public static final short TYPE_NUMBER = 1;
  protected static File currentFile;

  public static final MessageBundle resources =
      new MessageBundle('e',
                        "com.dalvivik.pma.resources.CstManager");

  private int cstCount = 1;
  private static boolean insertMode = true;
  private static DataFlavor[] flavors = {
      new DataFlavor(new Vector().getClass(), "CST Selection"),
      new DataFlavor(new String().getClass(), "CST Selection")
  };
  private static int spaceUsed = 0;
  private boolean dirty = false;

  private FirmwareFile codec = new FirmwareFile();

  // GUI properties
  private String title = null;
  private JProgressBar spaceBar = new JProgressBar(0, 100);
  private JLabel errorLabel = new JLabel("");
  private JLabel warningLabel = new JLabel("");
  private JLabel usageLabel = new JLabel("");
  private JLabel insertModeLabel = new JLabel(resources.getLabel("insert"));
  private PrinterController uploadPrinter = null;
  private PrinterController downloadPrinter = null;

  // Data Objects
  protected CharacterSequenceTable currentCst;
  protected Vector cstList = new Vector(MAX_CSTS);
  protected Vector tableList = new Vector(MAX_CSTS);
  protected Vector clipboardItems = new Vector();

  // GUI components
  protected JPanel bottomPanel = new JPanel(new GridBagLayout());
  protected JPanel topPanel = new JPanel(new BorderLayout());
  protected JPanel toolPanel = new JPanel(new GridBagLayout());
  protected JTabbedPane tabs = new JTabbedPane(SwingConstants.BOTTOM);
  protected EntryEditor editorPanel;

  protected DefaultMutableTreeNode rootNode = new DefaultMutableTreeNode();
  protected BundleTree tree = new BundleTree(this, rootNode);
  protected JScrollPane treeScroll = new JScrollPane(tree);
  protected JSplitPane splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT,
                                                  tabs, null);

  private JButton newButton = new JButton(resources.getLabel("new"));
  private JButton appendButton = new JButton(resources.getLabel("append"));
  private JButton insertButton = new JButton(resources.getLabel("insert"));
  private JButton updateButton = new JButton(resources.getLabel("update"));

  // Current operands
  private Command currentEntry = null;

  protected EntryTable currentTable;
  protected JMenuBar menuBar;
  protected JToolBar toolBar;
  protected Toolkit toolkit;
  protected ProductFrame parent = null; // Parent Dialog
  protected ScriptEditorFrame testDialog = null;

  protected int errorCount = 0;
  protected int warningCount = 0;

  public CstManager() {
	  this(null);
  }

  public CstManager(ProductFrame parent) {
    try {
      this.parent = parent;
      editorPanel = new EntryEditor(this);
      title = resources.getText("Title");
      buildLayout();
      enableEvents(AWTEvent.WINDOW_EVENT_MASK);
      refreshView(false);
      if (parent != null) {
        WindowLayout.placeDialog(parent, this);
      }
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  private void buildLayout() throws Exception {
    this.setSize(new Dimension(600, 500));
    this.setTitle(title);
    Container content = this.getContentPane();
    content.setLayout(new BorderLayout());

    getGlassPane().addMouseListener(new GlassPaneMouseBlocker(this));

    getGlassPane().addKeyListener(new GlassPaneKeyBlocker(this));

    getGlassPane().addMouseMotionListener(new GlassPaneMotionBlocker(this));
    String[] actionCommands = {
      "new", "newcst", "open", "close", "save", "saveas",
      "print", "rename", "import", "quit",
      "cut", "copy", "paste",
      "delete", "delcst", "selectall",
      "find", "replace", "testcst",
      "upload", "download", "validateBundle",
      "options",
      "jcbUpUseLastSelected", "jcbDownUseLastSelected",
      "help", "about", "inputFocus", "outputFocus", "insertMode",
      "newEntry", "appendEntry", "insertEntry", "updateEntry", "addInfo"
    };
    for (int i = 0; i < actionCommands.length; i++) {
      AbstractAction a = new ActionHandler(this, actionCommands[i]);
      resources.putAction(a.getValue(Action.NAME), a);
    }

    spaceBar.setToolTipText(resources.getToolTip("spaceUsed"));
    spaceBar.setStringPainted(true);
    spaceBar.setBorder(new SoftBevelBorder(SoftBevelBorder.LOWERED));
    usageLabel.setBorder(new SoftBevelBorder(SoftBevelBorder.LOWERED));
    errorLabel.setBorder(new SoftBevelBorder(SoftBevelBorder.LOWERED));
    warningLabel.setBorder(new SoftBevelBorder(SoftBevelBorder.LOWERED));
    insertModeLabel.setBorder(new SoftBevelBorder(SoftBevelBorder.LOWERED));
    bottomPanel.add(usageLabel, new GridBagConstraintsCreator(0, 0, 1, 1,
                                                    1, 0,
                                                    GridBagConstraints.EAST,
                                                    GridBagConstraints.BOTH,
                                                    new Insets(1, 0, 0, 1),
                                                    5, 0));
    bottomPanel.add(spaceBar, new GridBagConstraintsCreator(1, 0, 1, 1,
                                                  1, 1,
                                                  GridBagConstraints.WEST,
                                                  GridBagConstraints.BOTH,
                                                  new Insets(1, 1, 0, 1),
                                                  5, 0));
    bottomPanel.add(errorLabel, new GridBagConstraintsCreator(2, 0, 1, 1,
                                                    0, 0,
                                                    GridBagConstraints.EAST,
                                                    GridBagConstraints.BOTH,
                                                    new Insets(1, 0, 0, 1),
                                                    5, 0));
    bottomPanel.add(warningLabel, new GridBagConstraintsCreator(3, 0, 1, 1,
                                                      0, 0,
                                                      GridBagConstraints.EAST,
                                                      GridBagConstraints.BOTH,
                                                      new Insets(1, 0, 0, 1),
                                                      5, 0));
    bottomPanel.add(insertModeLabel, new GridBagConstraintsCreator(4, 0, 1, 1,
                                                         0, 0,
                                                         GridBagConstraints.
                                                         WEST,
                                                         GridBagConstraints.
                                                         VERTICAL,
                                                         new Insets(1, 0, 0, 1),
        5, 0));
    content.add(bottomPanel, BorderLayout.SOUTH);

    newButton.addActionListener(resources.getAction("newEntry"));
    appendButton.addActionListener(resources.getAction("appendEntry"));
    insertButton.addActionListener(resources.getAction("insertEntry"));
    updateButton.addActionListener(resources.getAction("updateEntry"));
    toolPanel.add(newButton, new GridBagConstraintsCreator(0, 0, 1, 1,
                                                 0, 0,
                                                 GridBagConstraints.CENTER,
                                                 GridBagConstraints.BOTH,
                                                 new Insets(5, 5, 5, 5),
                                                 0, 0));
    toolPanel.add(appendButton, new GridBagConstraintsCreator(0, 1, 1, 1,
                                                    0, 0,
                                                    GridBagConstraints.CENTER,
                                                    GridBagConstraints.
                                                    BOTH,
                                                    new Insets(5, 5, 5, 5),
        0, 0));
    toolPanel.add(insertButton, new GridBagConstraintsCreator(0, 2, 1, 1,
                                                    0, 0,
                                                    GridBagConstraints.CENTER,
                                                    GridBagConstraints.
                                                    BOTH,
                                                    new Insets(5, 5, 5, 5),
        0, 0));
    toolPanel.add(updateButton, new GridBagConstraintsCreator(0, 3, 1, 1,
                                                    1, 0,
                                                    GridBagConstraints.CENTER,
                                                    GridBagConstraints.
                                                    NONE,
                                                    new Insets(5, 5, 5, 5),
        0, 0));

    menuBar = resources.createMenuBar(parent == null ? "menubara" : "menubar");
    setJMenuBar(menuBar);
    toolBar = resources.createToolBar(parent == null ? "toolbara" : "toolbar");
    toolBar.setFloatable(false);
    JPanel editPanel = new JPanel(new BorderLayout());
    editPanel.add(editorPanel, BorderLayout.CENTER);
    editPanel.add(toolPanel, BorderLayout.EAST);
    editPanel.setBorder(new EtchedBorder());

    topPanel.add(toolBar, BorderLayout.NORTH);
    topPanel.add(editPanel, BorderLayout.CENTER);
    tabs.addChangeListener(this);
    for (int i = 0; i < MAX_CSTS; i++) {
      addCstTab("CST-" + (i + 1), false);
    }
    tabs.setEnabledAt(0, true);
    currentTable = (EntryTable) tableList.elementAt(0);
    currentCst = (CharacterSequenceTable)cstList.elementAt(0);

    content.add(splitPane, BorderLayout.CENTER);
    content.add(topPanel, BorderLayout.NORTH);
    splitPane.setDividerSize(0);
    tree.setRootVisible(false);
    // Make sure the editor panel is looking at Nothing for starters...
    editorPanel.setEntry(new Command());
    ByteCell.setHighlightColor(currentTable.getSelectionBackground());
    setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
    toolkit = Toolkit.getDefaultToolkit();
  }

  private void addCstTab(String name, boolean enabled) {
	CharacterSequenceTable table = new CharacterSequenceTable(name);
	cstList.addElement(table);

	EntryTable newTable = new EntryTable(this, table);
    tableList.addElement(newTable);
	table.addTableModelListener(this);

	// Whatever you add to a JTabbedPane component has to be an object of
	// type java.awt.component, so make it a container.
	Container container = new JPanel(new BorderLayout());
	container.add(new JScrollPane(newTable), BorderLayout.CENTER);

	// Create a JPanel object to hold application-related buttons
	Container buttonPanel = new JPanel(new GridLayout(1,0,5,5));
	JButton  editButton = new JButton();
	editButton.addActionListener(resources.getAction("addInfo"));
	editButton.setText(resources.getCaption("editInfo"));
	buttonPanel.add(editButton);
	container.add(buttonPanel,  BorderLayout.SOUTH);
	
	int tabId = tabs.getTabCount();
	tabs.add(name, container);
	tabs.setEnabledAt(tabId, enabled);
    tabs.setIconAt(tabId, resources.getIcon("check"));
    tabs.setDisabledIconAt(tabId, resources.getIcon("disabledcst"));
  }

  public void stateChanged(ChangeEvent e) {
    if (e.getSource() == tabs) {
      int index = tabs.getSelectedIndex();
      currentCst = (CharacterSequenceTable) cstList.elementAt(index);
      currentTable = (EntryTable) tableList.elementAt(index);
      currentTable.getSelectionModel().clearSelection();
      refreshView(dirty);
    }
  }

  public void setEnabled(boolean enabled) {
    getGlassPane().setVisible(!enabled);
    getGlassPane().setCursor(new Cursor(enabled ? Cursor.DEFAULT_CURSOR :
                                        Cursor.WAIT_CURSOR));
  }

  private void newEntry() {
    currentEntry = new Command();
    editorPanel.setEntry(currentEntry);
  }

  private boolean validateEntry(Command entry) {
    boolean valid = true;
    if (entry.getInputs().size() <= 0) {
      JOptionPane.showMessageDialog(this,
          resources.getMessage("missingInput"),
          resources.getCaption("information"),
          JOptionPane.INFORMATION_MESSAGE);
      valid = false;
    }
    return valid;
  }

  private void appendEntry(Command entry) {
    if (validateEntry(entry)) {
      int error = currentCst.addEntry(entry);
      if (error != 0) {
        if (handleEntryError(error, resources.getLabel("append")) == FLAG_NONE) {
          currentEntry = entry;
          currentCst.appendEntry(currentEntry);
        }
      }
      else {
        currentEntry = entry;
      }
    }
  }

  private void insertEntry(Command entry) {
    if (validateEntry(entry)) {
      int row = currentTable.getSelectedRow();
      if ( (currentCst.getRawSize() != 0) &&
          (row == -1)) {
        JOptionPane.showMessageDialog(this,
                                      resources.getMessage("selectEntryFirst"),
                                      resources.getCaption("information"),
                                      JOptionPane.INFORMATION_MESSAGE);
      }
      else {
        int error = currentCst.insertEntry(entry, row);
        if (error != 0) {
          if (handleEntryError(error, resources.getLabel("insert")) == FLAG_NONE) {
            currentEntry = entry;
            currentCst.putEntry(currentEntry, row);
          }
        }
        else {
          currentEntry = (Command) entry.clone();
        }
      }
    }
  }

  private void updateEntry(Command entry) {
    if (validateEntry(entry)) {
      int error = currentCst.replaceEntry(currentEntry, entry, false);
      if (error != 0) {
        if (handleEntryError(error, resources.getLabel("update")) == FLAG_NONE) {
          currentCst.replaceEntry(currentEntry, entry, true);
          currentEntry = entry;
        }
      }
      else {
        currentEntry = entry;
      }
    }
  }

  public int countEntries() {
    int size = 0;
    for (int i = 0; i < MAX_CSTS; i++) {
      if (tabs.isEnabledAt(i)) {
        CharacterSequenceTable cst = (CharacterSequenceTable) cstList.
            elementAt(i);
        size = size + cst.getHeaderSize();
      }
    }
    return size;
  }

  public void processKeyEvent(KeyEvent e) {
    super.processKeyEvent(e);
    if (! (getFocusOwner() instanceof JMenuItem)) {
      int modifiers = e.getModifiers();
      int code = e.getKeyCode();
      switch (e.getID()) {
        case KeyEvent.KEY_PRESSED:
          if (code == KeyEvent.VK_INSERT) {
            insertMode = ! insertMode;
            insertModeLabel.setText(insertMode ? resources.getLabel("insert") :
                                    resources.getLabel("overwrite"));
          }
          else if ((modifiers & InputEvent.ALT_MASK) != 0) {
            if (code == KeyEvent.VK_I) {
              editorPanel.focusField('I');
            }
            else if (code == KeyEvent.VK_O) {
              editorPanel.focusField('O');
            }
            else if (code == KeyEvent.VK_S) {
              currentTable = (EntryTable) tableList.elementAt(tabs.getSelectedIndex());
              currentTable.requestFocus();
            }
          }
      }
    }
  }

  private int handleEntryError(int error, String operation) {
    int result = FLAG_NONE;
    switch (error) {
      case 1:
        JOptionPane.showMessageDialog(this,
                                      resources.getMessage("outofworkspace"),
                                      resources.getCaption("error"),
                                      JOptionPane.ERROR_MESSAGE);
        result = FLAG_CONFIRM;
        break;
      case 2:
        result = JOptionPane.showConfirmDialog(this,
                                               resources.getMessage("entryduplication1") +
                                               operation + " " +
                                               resources.getMessage("entryduplication2"),
                                               resources.getCaption("question"),
                                               JOptionPane.YES_NO_OPTION);
        break;
      case 3:
        JOptionPane.showMessageDialog(this,
                                      resources.getMessage("entrydoesnotexist"),
                                      resources.getCaption("error"),
                                      JOptionPane.ERROR_MESSAGE);
        break;
      default:
        JOptionPane.showMessageDialog(this,
                                      resources.getMessage("unknownerror"),
                                      resources.getCaption("error"),
                                      JOptionPane.ERROR_MESSAGE);

    }
    return result;
  }

  private void quitApp() {
	if (confirmDiscard() != JOptionPane.CANCEL_OPTION){
	  if (parent == null)
		  System.exit(0);
      else
    	  dispose();
	}
  }

  protected void exit(boolean closeOption) {
	if (! checkUnsavedChanges(closeOption)){
		dispose();
	}
  }

  public void requestExit() {
	exit(false);
  }
	  
  public void onAction(ActionEvent e) {
	  
  }
	  
  protected void processWindowEvent(WindowEvent e) {
	super.processWindowEvent(e);
	if (e.getID() == WindowEvent.WINDOW_CLOSING){
	  quitApp();
	}
  }

  private void newCst() {
    if (cstCount < MAX_CSTS) {
      CharacterSequenceTable cst = (CharacterSequenceTable) cstList.elementAt(
          cstCount);
      String name = promptCstName("CST-" + (cstCount + 1), cstCount);
      if (name != null) {
        currentCst = cst;
        currentCst.reset();
        currentCst.setName(name);
        currentCst.setEncodedPassword(getCst(0).getEncodedPassword());
        tabs.setSelectedIndex(cstCount);
        tabs.setTitleAt(cstCount, name);
        tabs.setEnabledAt(cstCount, true);
        editorPanel.setEntry(new Command());
        cstCount++;
        refreshView(true);
      }
    }
    else {
      JOptionPane.showMessageDialog(this, resources.getMessage("bundlefull"));
    }
  }

  private String promptCstName(String name, int index) {
    boolean complete = false;
    String result = null;
    while (!complete) {
      result = (String) JOptionPane.showInputDialog(this,
          resources.getMessage("inputcstname"),
          resources.getCaption("question"), JOptionPane.QUESTION_MESSAGE, null,
          null, name);
      if (result != null) {
        result = result.substring(0,
                                  Math.min(result.length(),
                                           8)).
            trim();
        int i = 0;
        for (i = 0; i < MAX_CSTS; i++) {
          if (tabs.isEnabledAt(i)) {
            CharacterSequenceTable cst = (CharacterSequenceTable) cstList.
                elementAt(i);
            if ( (i != index) && result.equals(cst.getName())) {
              JOptionPane.showMessageDialog(this,
                                            resources.getMessage("cstAlreadyExist"),
                                            resources.getCaption("information"),
                                            JOptionPane.INFORMATION_MESSAGE);
              name = result;
              break;
            }
          }
        }
        if (i == MAX_CSTS) {
          complete = true;
        }
      }
      else {
        complete = true;
      }
    }
    return result;
  }

  private void renameCst() {
    int index = tabs.getSelectedIndex();
    String name = promptCstName(currentCst.getName(), index);
    if (name != null) {
      currentCst.setName(name);
      tabs.setTitleAt(index, name);
      refreshView(true);
    }
  }

  Vector getEnabledCsts() {
    Vector result = new Vector();
    for (int i = 0; i < MAX_CSTS; i++) {
      if (tabs.isEnabledAt(i)) {
        result.addElement(cstList.elementAt(i));
      }
    }
    return result;
  }

  private void importBundle() {
    BundleSelectDialog flowDlg =
        new BundleSelectDialog(this,
                               title);
    flowDlg.setItems(getEnabledCsts());
    flowDlg.setVisible(true);
    if (flowDlg.getResult() == flowDlg.RESULT_OK) {
      Vector v = flowDlg.getItems();
      if (v.size() > 0) {
        try {
          setCstData(v);
        }
        catch (Exception ex) {
          System.out.println("Cstmanager.importActionPerformed() - " +
                             ex);
        }
      }
      else {
        JOptionPane.showMessageDialog(this,
                                      resources.getMessage("hasNoItems"),
                                      resources.getCaption("information"),
                                      JOptionPane.INFORMATION_MESSAGE);

      }
    }
  }

  private void openBundle() {
    if (confirmDiscard() != JOptionPane.CANCEL_OPTION) {
      FileChooser fc = new FileChooser("bnd cst",
                                       "CST Bundles (files)");
      int returnVal = fc.showOpenDialog(this);
      switch (returnVal) {
        case FileChooser.APPROVE_OPTION:
          File file = fc.getSelectedFile();
          if (file != null) {
            byte[] data = codec.readFile(file, "CSTF");
            if (codec.getErrorFlags() == 0) { // File was read without errors
              setCstData(parseBundle(data));
              currentEntry = (Command) currentCst.getValueAt(0, -1);
              currentTable.setRowSelectionInterval(0, 0);
              editorPanel.setEntry(currentEntry);
              dirty = false;
              currentFile = file;
              clearErrorTree();
              refreshView(false);
            }
            else { // File has errors
              JOptionPane.showMessageDialog(this,
                                            codec.getErrorMessage(),
                  resources.getMessage("fileerror"),
                  JOptionPane.ERROR_MESSAGE);
            }
          }
          else {
            JOptionPane.showMessageDialog(this,
                                          resources.getMessage("filenotfound"),
                                          resources.getMessage("fileerror"),
                                          JOptionPane.ERROR_MESSAGE);

          }
          break;
        default:
          ;
      }
    }
  }

  public static Vector parseBundleBytes(byte [] buf) {
    return parseBundle(buf);      
  }
  
  public static Vector parseBundle(byte [] buf) {
    Vector cstList = new Vector();
    try {
      DataInputStream lut = new DataInputStream(new ByteArrayInputStream(buf));
      int length = lut.readInt() / 4;
      if ((length <= 0) || (length > buf.length / 4)) {
        throw new IOException("Invalid bundle header length: " + length);
      }
      int [] offsets = new int [length];
      offsets[0] = length * 4;
      for(int i = 1; i < length; i++) {
        offsets[i] = lut.readInt();
      }
      int i = 0;
      while(i < length && offsets[i++] != 0) {
        cstList.addElement(new CharacterSequenceTable(lut));
      }
      return cstList;
    }
    catch(IOException ex) {
      System.out.println("CstManager.getCstBundle(byte [] buf) - " + ex);
      cstList.removeAllElements();
    }
    return cstList;
  }
  
  private void setCstData(Vector cstList) {
    int state = 0;

    // Constants used as flags for state management
    int VERSION_NOTIFY = 0x01;
    int PASSWORD_REJECT = 0x100;
    int DISCARD_CST = 0x100;
    int ABORT = 0x08000;
    
    try {
      Vector v = new Vector();
      v.addElement("");
  
      Enumeration e = cstList.elements();
      while (e.hasMoreElements() && ((state & ABORT) == 0)) {
      	
        CharacterSequenceTable cst = (CharacterSequenceTable) e.nextElement();
        /*
         * Warn once if a CST is newer than this manager's version.
         */
        if ( (state & VERSION_NOTIFY) == 0) {
          if (cst.getMaxRevision() > 1) {
            int rc = JOptionPane.showConfirmDialog(this,
                resources.getMessage("versionConflict") +
                "Manager ver: " + 1 + "." + 0 +
                " -- CST ver: " + cst.getMaxRevision() + "." +
                cst.getRevision(),
                resources.getCaption("warning"),
                JOptionPane.OK_CANCEL_OPTION,
                JOptionPane.WARNING_MESSAGE);
            /*
             * Set version notify flag and check for abort.
             */
            state |= VERSION_NOTIFY;
            if (rc != JOptionPane.OK_OPTION) {
              state |= ABORT;
            }
          }
        }
        /*
         * Ask for each distinct password once, unless an abort has been set.
         */
        String pw = cst.getEncodedPassword();
        // Clear PW reject bit.
        state &= ~PASSWORD_REJECT;
        if ( (state & ABORT) == 0) {
          if (!v.contains(pw)) {
            PasswordDialog passwd = new PasswordDialog(this,
                cst.getEncodedPassword(),true);
            passwd.setUserName(cst.getName());
            passwd.setVisible(true);
            /*
             * Setting result accordingly
             */
            if (!passwd.isValid()) {
              state |= PASSWORD_REJECT;
            }
            v.addElement(pw);
          }
        }
        /*
         * Discard cst?
         */
        if (state >= DISCARD_CST) {
          cstList.removeElement(cst);
        }
      }
      /*
       * Copy the accepted CSTs into the tables and reset the rest
       */
      if ( (state & ABORT) == 0) {
        int size = cstList.size();
        cstCount = 0;
        for (int i = 0; i < MAX_CSTS; i++) {
          if (i < size) {
            CharacterSequenceTable cst = (CharacterSequenceTable) this.cstList.
                elementAt(i);
            cst.copyFrom( (CharacterSequenceTable) cstList.elementAt(i));
            tabs.setTitleAt(i, cst.getName());
            tabs.setEnabledAt(i, true);
            cstCount++;
          }
          else {
            resetCst(i, false);
          }
        }
        clearErrorTree();
        selectCst(0);
      }
    }
    catch (Exception ex) {
      System.out.println("CstManager.setCstData(byte [] buf) - " + ex);
    }
  }

  private void newBundle() {
	if (confirmDiscard() != JOptionPane.CANCEL_OPTION){
	    for (int i = 0; i < MAX_CSTS; i++) {
	        resetCst(i, i==0);
	    }
	    selectCst(0);
	    cstCount = 1;
	    clearErrorTree();
	    currentFile = null;
	    editorPanel.setEntry(new Command());
	    refreshView(false);
	}
  }
  
  private void resetCst(int index,boolean enabled) {
    CharacterSequenceTable cst = (CharacterSequenceTable) cstList.
        elementAt(index);
    cst.reset();
    cst.setName("CST-" + (index + 1));
    tabs.setEnabledAt(index, enabled);
    tabs.setTitleAt(index, cst.getName());
  }

  private int confirmDiscard() {
	int result = JOptionPane.NO_OPTION;
    if (dirty == true) {
      result = JOptionPane.showConfirmDialog(this,
                                             resources.getMessage("datachanged"),
                                             getTitle(),
                                             JOptionPane.YES_NO_CANCEL_OPTION,
                                             JOptionPane.QUESTION_MESSAGE);
      switch (result) {
        case JOptionPane.YES_OPTION:
        	saveBundle(false);
        	break;
        case JOptionPane.NO_OPTION:
            dirty = false;
            break;
      }
    }
    return result;
  }

  protected boolean checkUnsavedChanges(boolean closeOption) {
    boolean cont = false;
    if (dirty == true) {
      int type = (closeOption)?JOptionPane.YES_NO_CANCEL_OPTION:JOptionPane.YES_NO_OPTION;
      switch (JOptionPane.showConfirmDialog(this,
                                            resources.getMessage("datachanged"),
                                            resources.getCaption("question"),
                                            type,
                                            JOptionPane.QUESTION_MESSAGE)) {
        case JOptionPane.YES_OPTION:
        	saveBundle(true);
        	cont = dirty; // If still dirty, return true
        	break;
        case JOptionPane.CANCEL_OPTION:
            cont = true; // User selected to cancel operation
            break;
        case JOptionPane.NO_OPTION: // User selected to continue without saving
            dirty = false; // Pretend we saved our file
            break;
      }
    }
    return cont;
  }

  private void saveBundle(boolean saveAs) {
    validateBundle(false);
    File file = null;
    if ( (saveAs == false) && (currentFile != null)) {
      file = currentFile;
    }
    else {
      FileChooser fc = new FileChooser("bnd",
                                       "CST Bundles");
      if (fc.showSaveDialog(this) == FileChooser.APPROVE_OPTION) {
        file = fc.getSelectedFile();
      }
    }
    if (file != null) {
      try {
        codec.createFile(file, "CSTFILES.ALL", (byte) 'A', "CSTF");
        codec.writeData(toBytes());
        codec.finish(errorCount == 0);
        currentFile = file;
        dirty = false;
      }
      catch (IOException ex) {
    	  ex.printStackTrace(); 
      }
    }
  }

  private byte [] toBytes() throws IOException { 
	return serialize(cstList, cstCount);
  }
  
  private byte [] serialize(final Vector tables, final  int size) throws IOException {
	ByteArrayOutputStream bytes = new ByteArrayOutputStream(size * 8192);
    DataOutputStream bufs = new DataOutputStream(bytes);
    final int TERMINATOR = 0;
    final int HEADER_SIZE = (MAX_CSTS + TERMINATOR) * 4;
	int offset = HEADER_SIZE; // Offset to first CST image
	for (int i = 0; i < MAX_CSTS; i++) {
	    if (i < size) {
	        bufs.writeInt(offset);
	        CharacterSequenceTable cst = (CharacterSequenceTable) tables.
	            elementAt(i);
	            offset += (cst.computeSize()*2); // Compute array offset
	        }
	        else {
	          bufs.writeInt(TERMINATOR); // Unused slot
	        }
	      }
	      for (int i = 0; i < size; i++) {
	        CharacterSequenceTable cst = (CharacterSequenceTable)tables.elementAt(i);
	        cst.write(bufs);
	      }
    return bytes.toByteArray();
  }
  
  private void cutSelection(Clipboard cb) {
    if ( (cb != null) && (getFocusOwner() == currentTable)) {
      int[] indices = currentTable.getSelectedRows();
      clipboardItems = currentCst.getEntries(indices);
      currentCst.removeEntries(indices);
      cb.setContents(this, this);
    }
  }

  private void printCst(){
	    int[] indices = currentTable.getSelectedRows();
	    CharacterSequenceTable cst = currentCst;
	    if (indices.length>0){
		    Graphics g = PrintTask.beginJob(this);
		    if(g != null)
		    {
		      Command entry = null;
		      int pageWidth = PrintTask.getPageSize().width;
		      int pageHeight = PrintTask.getPageSize().height;
		      int layout = 0;
		      Font font = new Font("Courier",Font.PLAIN, 10);
		      FontMetrics fm = this.getFontMetrics(font);
		      g.setFont(font);
		      for(int i=0; i < indices.length; i++) {
		        entry = cst.getEntry(indices[i]);
		        g = entry.paint(g, font, fm, pageWidth, pageHeight,layout);
		        layout = entry.getPosition();
		      }
			  PrintTask.endJob(true);
			}
	    }
	    else {
	    	JOptionPane.showMessageDialog(this,
	                resources.getMessage("noItemsSelected"),
	                resources.getCaption("information"),
	                JOptionPane.INFORMATION_MESSAGE);
	    }
  }
  
  private void copySelection(Clipboard cb) {
    if ( (cb != null) && (getFocusOwner() == currentTable)) {
      clipboardItems = currentCst.getEntries(currentTable.getSelectedRows());
      cb.setContents(this, this);
    }
  }

  private void pasteFromClipboard(Clipboard cb) {
    Transferable clip;
    if (cb != null) {
      clip = cb.getContents(this);
      if (clip != null) {
        DataFlavor[] flavors = clip.getTransferDataFlavors();
        try {
          for (int i = 0; i < flavors.length; i++) {
            Object item = clip.getTransferData(flavors[i]);
            if (item instanceof Vector) {
              pasteEntries( (Vector) item);
              i = flavors.length;
            }
            else if (item instanceof String) {
              pasteText( (String) item);
              i = flavors.length;
            }
          }
        }
        catch (Exception ex) {
          System.out.println(ex);
        }
      }
    }
  }

  private void pasteText(String buffer) {
    Component owner = getFocusOwner();
    if (owner == currentTable) { /* Contents of buffer is from a command
                                                                                            entry */
      switch (currentTable.getSelectedColumn()) {
        case 0:
        case 1: /* Paste is destined for INPUT cell column */
        	
          if (insertMode) { 
            appendEntry(new Command(buffer, (short) 1, ""));
          }
          else {
            Command savedEntry = currentEntry;
            currentEntry = currentCst.getEntry(currentTable.getSelectedRow());
            Command entry = (Command) currentEntry.clone();
            entry.setInputString(buffer);
            updateEntry(entry);
            currentEntry = savedEntry;
          }
          break;
        case 2: /* Paste is destined for LITERAL cell column */
          if (insertMode) {
            appendEntry(new Command("", (short) 1, buffer));
          }
          else {
            currentCst.getEntry(currentTable.getSelectedRow()).setOutputString(
                buffer);
          }
          break;
      }
    }
    else { /* Contents of buffer is text from the input field */
      editorPanel.forwardValue(buffer,owner);
    }
  }

  private void pasteEntries(Vector entries) {
    Object item;
    for (int i = 0; i < entries.size(); i++) {
      item = entries.elementAt(i);
      if (item instanceof Command) {
        insertMode = true;
        if (insertMode) {
          insertEntry( (Command) item);
        }
        else {
          appendEntry( (Command) item);
        }
      }
    }
  }

  private void deleteCst() {
	int index = tabs.getSelectedIndex();
	if (cstCount > 1){
		--cstCount;
	    for (int i = index; i < cstCount; i++) {
	      CharacterSequenceTable nextCst = (CharacterSequenceTable)
	          cstList.elementAt(i + 1);
	      CharacterSequenceTable currentCst = (CharacterSequenceTable)
	          cstList.elementAt(i);
	      try {
	    	  currentCst.copyFrom(nextCst);
	      }
	      catch (Exception ex) {}
	      tabs.setTitleAt(i, currentCst.getName());
	    }
	    if (index < cstCount){
		    resetCst(cstCount, false);
	    }else if (index > 0){
		    resetCst(index, false);
		    --index;
	    }
	}
	else {
	      resetCst(index, true);
	}
	selectCst(index);
  }

  private void testCst() {
    if (getCurrentCst().getRowCount() > 0) {
      if (testDialog == null){
    	  testDialog = new ScriptEditorFrame(this, resources.getLabel("testcst") + " - " + currentCst.getName());
    	  testDialog.setVisible(true);
      }
      else{
    	  testDialog.setVisible(true);
      }
    }
    else {
      JOptionPane.showMessageDialog(this,
                                    resources.getMessage("testCstError"),
                                    resources.getLabel("testcst"),
                                    JOptionPane.ERROR_MESSAGE);
    }
  }

  private boolean validateBundle(boolean userRequested) {
    clearErrorTree();  // Prepare to add new items to the error tree
    boolean identicalNames = false;
    Vector cstList = getEnabledCsts();
    Enumeration e = cstList.elements();
    while (e.hasMoreElements()) {
      CharacterSequenceTable cst = (CharacterSequenceTable) e.nextElement();
      DefaultMutableTreeNode cstNode = new DefaultMutableTreeNode(cst);
      boolean error = cst.validate(cstNode, cstList);
      boolean warning = (cst.getWarningCount() > 0);
      if(error || warning) {
        rootNode.add(cstNode);
        errorCount += cst.getErrorCount();
        warningCount += cst.getWarningCount();
      }
      if(!identicalNames) {
        Enumeration it = cstList.elements();
        while(it.hasMoreElements() && !identicalNames) {
          CharacterSequenceTable check = (CharacterSequenceTable)it.nextElement();
          if(check != cst) {
            String s = cst.getName();
            String t = check.getName();
            if(s.equals(t)) {
              identicalNames = true;
            }
          }
        }
      }
    }
    if(identicalNames == true) {
      ++errorCount;
      String errmsg = "Bundle: " + resources.getMessage("duplicateNames1") +
          "; " + resources.getMessage("duplicateNames2");
      ListEntry info = new ListEntry(null, errmsg, -1, true);
      DefaultMutableTreeNode item = new DefaultMutableTreeNode(info, false);
      rootNode.add(item);
    }
    ( (DefaultTreeModel) tree.getModel()).setRoot(rootNode);
    if ( (errorCount > 0) || (warningCount > 0)) {
      tree.refresh();
      splitPane.setRightComponent(treeScroll);
      splitPane.setDividerSize(4);
      splitPane.setDividerLocation(0.7);
      warningLabel.setText(" " + resources.getLabel("warningCount") + ": " +
                           warningCount);
      errorLabel.setText(" " + resources.getLabel("errorCount") + ": " +
                         errorCount);

	  if (!userRequested && errorCount> 0) {
        JOptionPane.showMessageDialog(this,
                                      resources.getMessage("bundleHasError"),
                                      resources.getCaption("information"),
                                      JOptionPane.INFORMATION_MESSAGE);
      }
    }
    else if(userRequested){
        JOptionPane.showMessageDialog(this,
            resources.getMessage("noErrorOrWarningFound"),
            resources.getCaption("information"),
            JOptionPane.INFORMATION_MESSAGE);
      }
    refreshView(dirty);
    return errorCount > 0;
  }

  private void clearErrorTree() {
    if (tree != null) {
      splitPane.setDividerSize(0);
      splitPane.setRightComponent(null);
      errorCount = 0;
      warningCount = 0;
      ( (DefaultMutableTreeNode) ( (DefaultTreeModel) tree.getModel()).
       getRoot()).removeAllChildren();
    }
  }

  private void uploadBundle() {
	if (confirmDiscard() != JOptionPane.CANCEL_OPTION) {
		new UploadThread(this, this);
	}
  }

  static class UploadThread
      extends Thread {
    private final CstManager outer;
    protected JFrame parentFrame;
    protected ProtocolReader connection;
    private String initCommand = "INITCSTF";
    protected ByteStreamDecoder decoder = new ByteStreamDecoder();
    protected StringBuffer received = new StringBuffer();
    boolean finished = false;

    public UploadThread(CstManager owner, JFrame parentFrame) {
      this.outer = owner;
      this.parentFrame = parentFrame;
      start();
    }

    public void run() {
      int state = 0; // Waiting for response from printer
      JCheckBoxMenuItem jcbUseLastSelected =
          (JCheckBoxMenuItem)
          MessageBundle.findMenuItem(outer.menuBar, "jcbUpUseLastSelected");
      if (jcbUseLastSelected.getState() && outer.uploadPrinter != null) {
        outer.uploadPrinter = ProductFrame.getPdb().attachPrinter(outer.uploadPrinter.getName2(), parentFrame);
      }
      else {
        outer.uploadPrinter = outer.parent.chooseAndAttachPrinter(parentFrame);
      }
      JOptionPane infoPanel = new JOptionPane("", JOptionPane.INFORMATION_MESSAGE,
                                              JOptionPane.DEFAULT_OPTION);
      JDialog messageBox = infoPanel.createDialog(parentFrame,
          ProductFrame.resources.getCaption("information"));
      messageBox.setModal(false);

      if (outer.uploadPrinter != null ) {
    	if (outer.uploadPrinter.connection.getSoftwareId() <= 3) {
          infoPanel.setOptions(new String[] { resources.getLabel("ok") });
          String[] lines = ProductFrame.resources.getMessageLines("printerSoftwareTooOld");
          String text = "";
          for (int i = 0; i < lines.length; i++) {
            text += lines[i] + "\n";
          }
          infoPanel.setMessage(text);
          infoPanel.setVisible(true);
          messageBox.pack();
    	}else{
	        jcbUseLastSelected.setState(true);
	        this.connection = outer.uploadPrinter.connection.sessionWorker;
	        this.connection.writeStream(this, this.initCommand);
	        infoPanel.setMessage(resources.getMessage("sendinguploadcmd"));
	        JLabel label = new JLabel("0 byte(s) received");
	        infoPanel.setOptions(new Object[] {label});
	        messageBox.pack();
	        messageBox.setVisible(true);
	        outer.uploadPrinter.connection.sendOptionalTimeout("\u0007U".getBytes(), false);
	
	        infoPanel.setMessage(resources.getMessage("waitingforresponse"));
	        messageBox.pack();
	
	        int totalReceived = 0;
	        while (finished == false) {
	          if (this.connection.availableBytes(this, this.initCommand) > 0) {
	            byte[] bytes = this.connection.readStreamBytes(this, this.initCommand);
	            totalReceived += bytes.length;
	            label.setText(totalReceived + " byte(s) received");
	            for (int i = 0; (i < bytes.length) && (finished == false); i++) {
	              if (state == 0) { // Printer hasn't responded yet
	                if (bytes[i] == 0x30) {
	                  finished = true;
	                  infoPanel.setOptions(new String[] { resources.getLabel("ok") });
	                  infoPanel.setMessage(resources.getMessage("printerhasnocsts"));
	                }
	                else {
	                  infoPanel.setMessage(resources.getMessage("uploadingcst"));
	                }
	                messageBox.pack();
	                state = 1;
	              }
	              else if (bytes[i] == 6) { /* Printer finished uploading the
	                                                                                      file. Therefore close this task */
	                finished = true;
	                infoPanel.setOptions(new String[] { resources.getLabel("ok") });
	                infoPanel.setMessage(resources.getMessage("uploadingcomplete"));
	                messageBox.pack();
	                byte[] received = this.received.toString().getBytes();
	                if (received.length > 0) {
	                  outer.setCstData(parseBundle(received));
	                  outer.dirty = true;
	                  outer.currentEntry = (Command) outer.currentCst.getValueAt(0, -1);
	                  outer.editorPanel.setEntry(outer.currentEntry);
	                }
	              }
	              else {
	                switch (decoder.decode(bytes[i])) {
	                  case -1:
	                    infoPanel.setOptions(new String[] { resources.getLabel("ok") });
	                    infoPanel.setMessage(resources.getMessage("uploaderror"));
	                    infoPanel.setMessageType(JOptionPane.ERROR_MESSAGE);
	                    messageBox.pack();
	                    finished = true;
	                    this.received.setLength(0); // Make received buffer empty
	                    // fall through
	                  case 2:
	                    this.received.append(new String(this.decoder.getData()));
	                    break;
	                }
	              }
	            }
	          }
	          else { // No data available. See if user quit the messagebox...
	            if (messageBox.isVisible() == false) {
	              finished = true;
	            }
	            else {
	              try {
	                Thread.sleep(50);
	              }
	              catch (Exception ex) {}
	            }
	          }
	        }
    	}
        if (this.connection != null) {
          this.connection.removeStream(this, this.initCommand);
        }
        ProductFrame.getPdb().releasePrinter(outer.uploadPrinter);
      }
      else {
        infoPanel.setOptions(new String[] {resources.getLabel("ok") });
        infoPanel.setMessage(ProductFrame.resources.getMessage("connectionFailed"));
        infoPanel.setVisible(true);
        messageBox.pack();
      }
    }

    public void cancel() {
      this.finished = true;
    }
  }

  private void downloadBundle() {
	if (parent != null) {
	  new DownloadThread(this, this);
	}
  }

  static class DownloadThread
      extends Thread {
    private final CstManager outer;
    protected CstManager owner;

    public DownloadThread(CstManager outer, CstManager caller) {
      this.outer = outer;
      this.owner = caller;
      this.start();
    }

    public void run() {
      boolean error = false;
      MessageBundle resources = ProductFrame.resources;
      JCheckBoxMenuItem jcbUseLastSelected =
          (JCheckBoxMenuItem)
          MessageBundle.findMenuItem(outer.menuBar, "jcbDownUseLastSelected");
      if (jcbUseLastSelected.getState() && outer.downloadPrinter != null) {
        outer.downloadPrinter = ProductFrame.getPdb().attachPrinter(outer.downloadPrinter.getName2(), owner);
      }
      else {
        outer.downloadPrinter = outer.parent.chooseAndAttachPrinter(owner);
      }
      JOptionPane infoPanel = new JOptionPane("", JOptionPane.INFORMATION_MESSAGE,
                                              JOptionPane.DEFAULT_OPTION);
      JDialog messageBox = infoPanel.createDialog(owner,
                                                  resources.getCaption("information"));
      messageBox.setModal(false);

      if (outer.downloadPrinter == null) {
        infoPanel.setOptions(new String[] {
                             ProductFrame.resources.getLabel("ok") });
        infoPanel.setMessage(resources.getMessage("connectionFailed"));
        messageBox.setVisible(true);
      }
      else if (outer.downloadPrinter.connection.statusNotifier.getStatus() == 20) {
        infoPanel.setOptions(new String[] {
                             ProductFrame.resources.getLabel("ok") });
        infoPanel.setMessage(resources.getMessage("wrongPassword"));
        messageBox.setVisible(true);
        outer.downloadPrinter.release();
      }
      else {
        jcbUseLastSelected.setState(true);
        if ( (outer.downloadPrinter.getAccessMethod() == 0) &&
            (outer.downloadPrinter.getDownloadMode() == 0)) {
          outer.downloadPrinter.closeWindows();
        }
        infoPanel.setMessage(CstManager.resources.getMessage("sendingdownloadcmd"));
        messageBox.setVisible(true);
        outer.downloadPrinter.connection.sendOptionalTimeout(
            new byte[] {0x0E, outer.downloadPrinter.getDownloadFlag(),
            (byte) ('A' + outer.downloadPrinter.getDownloadTimeout())}, false);
        try {
          int time = 20;
          infoPanel.setMessage(CstManager.resources.getMessage("waitingToEnterDownloadMode"));
          JLabel label = new JLabel("T-" + time + "s");
          infoPanel.setOptions(new Object[] {label});
          messageBox.pack();
          while (time-- > 0) {
            Thread.sleep(1000);
            label.setText("T-" + time + "s");
          }
          label.setText("");
        }
        catch (InterruptedException ie) { /* Proceed */}
        infoPanel.setMessage(CstManager.resources.getMessage("download"));
        messageBox.pack();
        ControlPort port = outer.downloadPrinter.connection.controlPort;
        if (outer.downloadPrinter.getAccessMethod() == 0) { // This access method needs the auxiliary port
          if (outer.downloadPrinter.connection.connectNetwork()) {
            port = outer.downloadPrinter.connection.probePort;
          }
          else {
            error = true;
          }
        }
        if (error == false) {
          try {
        	JProgressBar pb = new JProgressBar(0, 100);
            pb.setStringPainted(true);
            infoPanel.setOptions(new Object[] {pb});
            outer.downloadPrinter.connection.setTimerSuppressed(true);
            byte[] file = outer.toBytes();
            if (file.length > 0) { // Bundle contains data, so please send!
              byte[] bundle = new FirmwareFile().buildRecord(file,
                  "CSTFILES.ALL", (byte) 'A', "CSTF");
              port.writeBytes(bundle, 0);
              pb.setValue(bundle.length * 100 / (file.length + bundle.length));
              port.writeBytes(file, 0);
              pb.setValue(100);
              infoPanel.setOptions(new String[] { ProductFrame.resources.getLabel("ok") });
              infoPanel.setMessage(CstManager.resources.getMessage("rebooting"));
              messageBox.pack();
            }
            outer.downloadPrinter.connection.setTimerSuppressed(false);
          }
          catch (Exception ioe) {
            error = true;
          }
          if (outer.downloadPrinter.getAccessMethod() == 0) {
            outer.downloadPrinter.connection.disconnectNetwork();
          }
        }
        outer.downloadPrinter.release();
      }
    }
  }

  private void addInfo() {
	String encodedPW = currentCst.getEncodedPassword();
	refreshView(currentCst.showEditDialog(this));
	  
	String newEncodedPW = currentCst.getEncodedPassword();
	if(!encodedPW.equals(newEncodedPW)) {
		// Apply the new password to every CST of the bundle.
	    CharacterSequenceTable cst;
	    int i = 0;
	    cst = getCst(i);
	    while(cst != null) {
	        cst.setEncodedPassword(newEncodedPW);      
	        cst = getCst(i++);
	    }
	}
  }
  
  private CharacterSequenceTable getCst(int index) {
    CharacterSequenceTable cst = null;
    if ((index >= 0) && (index < cstCount)){
      cst = (CharacterSequenceTable) cstList.elementAt(index);
    }
    return cst;
  }

  public void tableChanged(TableModelEvent e) {
    Object source = e.getSource();
    if (source instanceof CharacterSequenceTable) { // CST dataModel has changed
      int index = 0;
      CharacterSequenceTable cst = (CharacterSequenceTable) source;
      index = cstList.indexOf(cst);
      tabs.setIconAt(index, resources.getIcon("check"));
      Vector entries = cst.entryList();
      int element = 0, length = entries.size();
      for(element = 0; element < length; element++) {
        Command entry = (Command) entries.elementAt(element);
        if (entry.isError()) {
          tabs.setIconAt(index, resources.getIcon("error"));
          element = length;
        }
        else if(entry.isWarning()) {
          tabs.setIconAt(index, resources.getIcon("warning"));
        }
      }
      refreshView(true);
    }
  }

  public void selectCst(int index) {
    int cstIndex = index;
    if (index <0){
    	cstIndex = cstCount-1;
    }else if (index >= cstCount){
    	cstIndex = 0;
    }
    currentCst = (CharacterSequenceTable) cstList.elementAt(cstIndex);
    currentTable = (EntryTable) tableList.elementAt(cstIndex);
    tabs.setSelectedIndex(cstIndex);
    refreshView(dirty);
  }

  boolean selectCstByName(String name) {
    /*
     * Makes the CST with the given name the current one.
     */
    int index = 0;
    while ( (index < cstCount) &&
            (name.equals(
        ( (CharacterSequenceTable) cstList.elementAt(index)).getName()) == false)) {
      index++;
    }
    if (index != cstCount) {
      // Found name in bundle, set new index here
      currentCst = (CharacterSequenceTable) cstList.elementAt(index);
      refreshView(dirty);
      return true;
    }
    return false;
  }

  public int getSelectedCstIndex() {
    return tabs.getSelectedIndex();
  }

  protected void refreshView(boolean dirty) {
    this.dirty = dirty;
    spaceUsed = currentCst.getHeaderSize();
    if (currentFile != null) {
      setTitle(title + " - " + currentFile.getName());
    }
    else {
      setTitle(title);
    }
	if (testDialog != null){
        testDialog.setTitle(resources.getLabel("testcst") + " - "+currentCst.getName());
	}
    spaceBar.setValue(spaceUsed * 100 / 8192);
    errorLabel.setText(" " + resources.getLabel("errorCount") + ": " + errorCount);
    warningLabel.setText(" " + resources.getLabel("warningCount") + ": " +
                         warningCount);
    usageLabel.setText(" " + currentCst.describeFlags());
  }

  private int getErrorCount() {
    return errorCount;
  }

  public int getWarningCount() {
    return warningCount;
  }

  public static boolean isInsertMode() {
    return insertMode;
  }

  public CharacterSequenceTable getCurrentCst() {
    return currentCst;
  }

  public DataFlavor[] getTransferDataFlavors() {
    return flavors;
  }

  public boolean isDataFlavorSupported(DataFlavor flavor) {
    return flavor.equals(flavors[0]);
  }

  public Object getTransferData(DataFlavor flavor) throws
      UnsupportedFlavorException, IOException {
    String text = "";
    if (flavor.equals(flavors[0])) {
      return clipboardItems;
    }
    else if (flavor.equals(flavors[1])) {
      for (int i = 0; i < clipboardItems.size(); i++) {
        Object item = clipboardItems.elementAt(i);
        if (item instanceof Command) {
          text += ( (Command) item).toString();
        }
      }
      return text;
    }
    else {
      throw new UnsupportedFlavorException(flavor);
    }
  }

  public void lostOwnership(Clipboard clipboard, Transferable contents) {}

  static class ActionHandler
	    extends AbstractAction {
	  private final CstManager outer;

	  public ActionHandler(CstManager cf, String name) {
	    super(name);
	    this.outer = cf;
	  }

	  public void actionPerformed(ActionEvent e) {
	    Object source = e.getSource();
	    String actionName = getValue("Name").toString();
	    if (actionName.equals("new")) {
	      outer.newBundle();
	    }
	    else if (actionName.equals("newcst")) {
	      outer.newCst();
	    }
	    else if (actionName.equals("open")) {
	      outer.openBundle();
	    }
	    else if (actionName.equals("close")) {
	      outer.newBundle();
	    }
	    else if (actionName.equals("save")) {
	      outer.saveBundle(false);
	    }
	    else if (actionName.equals("saveas")) {
	      outer.saveBundle(true);
	    }
	    else if (actionName.equals("print")) {
	        outer.printCst();
	    }
	    else if (actionName.equals("rename")) {
	      outer.renameCst();
	    }
	    else if (actionName.equals("import")) {
	      outer.importBundle();
	    }
	    else if (actionName.equals("cut")) {
	      outer.cutSelection(outer.toolkit.getSystemClipboard());
	    }
	    else if (actionName.equals("copy")) {
	      outer.copySelection(outer.toolkit.getSystemClipboard());
	    }
	    else if (actionName.equals("paste")) {
	      outer.pasteFromClipboard(outer.toolkit.getSystemClipboard());
	    }
	    else if (actionName.equals("delete")) {
	      outer.currentCst.removeEntries(outer.currentTable.getSelectedRows());
	    }
	    else if (actionName.equals("selectall")) {
	      outer.currentTable.selectAll();
	    }
	    else if (actionName.equals("delcst")) {
	      outer.deleteCst();
	    }
	    else if (actionName.equals("newEntry")) {
	      outer.newEntry();
	    }
	    else if (actionName.equals("appendEntry")) {
	      outer.appendEntry(outer.editorPanel.getEntry());
	    }
	    else if (actionName.equals("insertEntry")) {
	      outer.insertEntry(outer.editorPanel.getEntry());
	    }
	    else if (actionName.equals("updateEntry")) {
	      outer.updateEntry(outer.editorPanel.getEntry());
	    }
	    else if (actionName.equals("testcst")) {
	      outer.testCst();
	    }
	    else if (actionName.equals("upload")) {
	      outer.uploadBundle();
	    }
	    else if (actionName.equals("download")) {
	      if(! outer.validateBundle(false)){
	    	outer.downloadBundle();
	      }
	    }
	    else if (actionName.equals("validateBundle")) {
	      outer.validateBundle(true);
	    }
	    else if (actionName.equals("addInfo")) {
	      outer.addInfo();
	    }
	    else if (actionName.equals("quit")) {
	      outer.quitApp();
	    }
	  }
  }

  static class EntryTable
	  extends JTable {
	  private Command selectedEntry = null;
	  private final CstManager outer;
	  
	  public EntryTable(CstManager owner, CharacterSequenceTable table) {
	    super(table);
	    this.outer = owner;
	    selectedEntry = null;
	    setBorder(new EtchedBorder(EtchedBorder.RAISED));
	    setAutoCreateColumnsFromModel(false);
	    setDefaultRenderer(new Command().getClass(), new CommandCellRenderer()); 
	    setIntercellSpacing(new Dimension(2, 2));
	    setRowHeight(18);
	    getTableHeader().setReorderingAllowed(false);
	    setBackground(Color.white);
	  }

	  public void tableChanged(TableModelEvent e) {
	    super.tableChanged(e);
	    if (e.getType() == TableModelEvent.INSERT) {
	      int row = e.getLastRow();
	      setRowSelectionInterval(row, row);
	    }
	  }

	  public void setRowSelectionInterval(int anchor, int lead) {
	    if (getRowCount() > 0) {
	      super.setRowSelectionInterval(anchor, lead);
	      scrollRectToVisible(getCellRect(lead, 0, false));
	    }
	  }

	  public void processKeyEvent(KeyEvent e) {
	    switch (e.getID()) {
	      case KeyEvent.KEY_PRESSED:
	        handleKeyPress(e);
	        break;
	      case KeyEvent.KEY_RELEASED:
	        handleCtrlArrow(e);
	        break;
	    }
	    if (!e.isConsumed()) {
	      super.processKeyEvent(e);
	    }
	  }

	  private void handleKeyPress(KeyEvent e) {
	    switch (e.getKeyCode()) {
	      case KeyEvent.VK_DELETE:
	        outer.currentCst.removeEntries(getSelectedRows());
	        break;
	      case KeyEvent.VK_SPACE:
	      case KeyEvent.VK_ENTER:
	        outer.currentEntry = (Command) outer.currentCst.
	            getValueAt(getSelectedRow(), -1);
	        outer.editorPanel.setEntry(outer.currentEntry);
	        e.consume();
	        break;
	      case KeyEvent.VK_DOWN:
	        if (e.isControlDown()) {
	          moveEntry(getSelectedRow() + 1);
	          e.consume();
	        }
	        break;
	      case KeyEvent.VK_UP:
	        if (e.isControlDown()) {
	          moveEntry(getSelectedRow() - 1);
	          e.consume();
	        }
	        break;
	    }
	  }

	  private void moveEntry(int row) {
	    int index = getSelectedRow();
	    Command entry = outer.currentCst.getEntry(index);
	    if ( (row >= 0) && (row < getRowCount())) {
	      outer.currentCst.removeEntry(index);
	      outer.currentCst.putEntry(entry, row);
	    }
	  }

	  private void handleCtrlArrow(KeyEvent event) {
	    if ( (event.getModifiers() & InputEvent.CTRL_MASK) != 0) {
	      int code = event.getKeyCode();
	      if (code == KeyEvent.VK_LEFT) { // Move Back one CST
	        outer.selectCst(outer.cstList.indexOf(outer.currentCst) - 1);
	      }
	      else if (code == KeyEvent.VK_RIGHT) {
	        outer.selectCst(outer.cstList.indexOf(outer.currentCst) + 1);
	      }
	    }
	  }

	  public void processFocusEvent(FocusEvent event) {
	    super.processFocusEvent(event);
	    if (event.getID() == FocusEvent.FOCUS_GAINED) {
	      outer.currentTable = this;
	      outer.currentCst = (CharacterSequenceTable)
	          outer.cstList.elementAt(outer.tabs.getSelectedIndex());
	    }
	  }

	  protected void processMouseMotionEvent(MouseEvent event) {
	    Point p = event.getPoint();
	    int r = rowAtPoint(p);
	    if ( (r != -1) && ( (event.getModifiers() & MouseEvent.BUTTON1_MASK) > 0)) {
	      if (event.getID() == MouseEvent.MOUSE_DRAGGED) {
	        if (getSelectedRow() != r) {
	          moveEntry(r);
	        }
	      }
	      else {
	    	String mlt = ((Command)outer.currentCst.getValueAt(r, -1)).getMessage();
	        setToolTipText(mlt.length()>0?mlt:null);
	        super.processMouseMotionEvent(event);
	      }
	    }
	  }

	  public void processMouseEvent(MouseEvent event) {
	    switch (event.getID()) {
	      case MouseEvent.MOUSE_CLICKED:
	        if ( ( (event.getModifiers() & MouseEvent.BUTTON1_MASK) > 0) &&
	            (event.getClickCount() == 2)) {
	          outer.currentEntry = (Command) outer.currentCst.
	              getValueAt(getSelectedRow(), -1);
	          outer.editorPanel.setEntry(outer.currentEntry);
	        }
	    }
	    super.processMouseEvent(event);
	  }
	}

	static class BundleTree
	  extends JTree {
	  DefaultMutableTreeNode rootNode = null;
	  
	  public BundleTree(CstManager cf, DefaultMutableTreeNode root) {
	    super(root);
	    this.rootNode = root;
	    putClientProperty("JTree.lineStyle", "Angled");
	    setCellRenderer(new BundleTreeRenderer(this));
	  }

	  public void refresh() {
	    expandAll(rootNode);
	  }

	  private void expandAll(DefaultMutableTreeNode node) {
	    Enumeration children = node.children();
	    while (children.hasMoreElements()) {
	      DefaultMutableTreeNode child = (DefaultMutableTreeNode)
	          children.nextElement();
	      if (child.getChildCount() > 0) {
	        expandAll(child);
	      }
	    }
	    expandPath(new TreePath(node.getPath()));
	  }

	  static class BundleTreeRenderer
		  extends DefaultTreeCellRenderer
		  implements TreeCellRenderer {

	  Icon cstIcon;
	  Icon errorIcon;
	  Icon warningIcon;

	  BundleTreeRenderer(BundleTree tree) {
		  cstIcon = resources.getIcon("paa");
		  errorIcon = resources.getIcon("error");
		  warningIcon = resources.getIcon("warning");
	  }

	  public Component getTreeCellRendererComponent(JTree tree, Object value,
		      boolean selected,
		      boolean expanded, boolean leaf,
		      int row, boolean hasFocus) {
		    super.getTreeCellRendererComponent(tree, value, selected, expanded,
		                                       leaf, row, hasFocus);
		    if (value instanceof DefaultMutableTreeNode) {
		      DefaultMutableTreeNode node = (DefaultMutableTreeNode) value;
		      Object userObject = node.getUserObject();
		      if (userObject instanceof ListEntry) {
		        ListEntry entry = (ListEntry) userObject;
		        setIcon(entry.marked ? errorIcon : warningIcon);
		        setText(entry.label);
		      }
		      else if (userObject instanceof CharacterSequenceTable) {
		        setIcon(cstIcon);
		        setText( ( (CharacterSequenceTable) userObject).getName());
		      }
		    }
		    return this;
		  }
	  }
	}
}
