/*
 * Lists printer and upgrade-file pairs in a table and downloads each file to its printer on a
 * background thread. Rows are added through addSelection or addTreeSelections. These append in
 * step to four parallel vectors indexed by row, and the table model rebuilds each cell from them
 * through rowData. The Upgrade button starts run, which queues each row through queueDownload,
 * throttled by a counter of download slots claimed through tryAcquireSlot and freed through
 * releaseSlot. It then polls the created DownloadTask objects until they stop. Cancel or closing
 * the window sets the cancelled flag and waits for run to finish before disposing.
 */
package com.dalvivik.pma.pdb;

import com.dalvivik.pma.layout.GridBagConstraintsCreator;
import com.dalvivik.pma.products.MainFrame;
import com.dalvivik.pma.util.FirmwareFile;
import com.dalvivik.pma.util.ResourceUiFactory;
import com.dalvivik.pma.util.PpmUtils;
import com.dalvivik.pma.window.ButtonDialog;
import com.dalvivik.pma.ui.DialogPlacer;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.table.DefaultTableModel;

public class FileDownloadFrame extends JFrame
    implements PrinterTreeConstants, PrinterCommConstants, Runnable,
               ActionListener
{
  /**
   * Shared by the nested classes through owner.messages for all labels and titles.
   */
  private ResourceUiFactory messages = MainFrame.resources;

  PrinterDataBase printerDataBase = null;
  DownloadTable downloadTable = new DownloadTable(this);

  JButton upgradeButton;
  JButton cancelButton;
  JLabel label;
  /**
   * Element i of each of these five vectors belongs to table row i, except tasks, which is indexed
   * by creation order. The four row vectors must always grow together.
   */
  Vector printerTrees = new Vector();
  Vector printerFolders = new Vector();
  Vector statusList = new Vector();
  Vector tasks = new Vector();
  Vector downloadModes = new Vector();
  /**
   * Number of rows added to the table so far. It is also the bound of the download loop in run.
   */
  int nextRow = 0;
  /**
   * Counts the DownloadTask objects appended to tasks. Only queueDownload appends, and it
   * increments this at the same time, so it equals tasks.size().
   */
  int activeTasks = 0;
  /**
   * Read and written only inside the synchronized slot methods.
   */
  int runningCount = 0;
  /**
   * Overridden in the constructor. If CONCURRENT_DL is not a number, parseInt throws, the
   * exception is caught, and this stays 1.
   */
  int maxConcurrent = 1; // max concurrent downloads
  private String[] modeNames = null;

  /**
   * Volatile because the event thread and the download thread both read and write these flags.
   */
  private volatile boolean cancelled = false;
  private volatile boolean running = false;

  public FileDownloadFrame(Frame owner) {
    try {
      buildLayout();
      DialogPlacer.centerOn(owner, this);
      // Runs after the layout is built, so a bad property value still leaves a usable window. For
      // example, an unset property gives 4 slots.
      maxConcurrent = Integer.parseInt(System.getProperty("CONCURRENT_DL", "4"));
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  void buildLayout()
      throws Exception {
    Container contentPane = getContentPane();
    GridBagLayout gridbag = new GridBagLayout();
    JScrollPane scrollPane;
    JPanel buttonPanel;
    contentPane.setLayout(gridbag);
    this.setSize(620, 320);
    setTitle(messages.getTitle("fileDownload"));
    // The array is indexed by download-mode value in rowData and run, so it needs an entry for
    // every mode used, including 6.
    modeNames = messages.getStringArray("downloadMode");
    this.addWindowListener(new SessionWindowCloser(this));
    scrollPane = new JScrollPane(downloadTable);
    upgradeButton = new JButton(messages.getString("upgrade"));
    upgradeButton.addActionListener(this);
    cancelButton = new JButton(messages.getString("cancel"));
    cancelButton.addActionListener(this);
    buttonPanel = new JPanel(new GridLayout());
    ( (GridLayout) buttonPanel.getLayout()).setHgap(5);

    contentPane.add(new JLabel(messages.getString("doubleClickToChangeMode")),
                    new GridBagConstraintsCreator(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
                                        GridBagConstraints.HORIZONTAL, new Insets(12, 12, 6, 6), 0, 0));
    contentPane.add(scrollPane,
                    new GridBagConstraintsCreator(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.WEST,
                                        GridBagConstraints.BOTH, new Insets(6, 12, 6, 6), 0, 0));
    contentPane.add(buttonPanel, new GridBagConstraintsCreator(0, 2, 1, 1, 0.0, 0.0,
        GridBagConstraints.EAST,
        GridBagConstraints.NONE,
        new Insets(5, 5, 5, 5), 0, 0));

    buttonPanel.add(upgradeButton, null);
    buttonPanel.add(cancelButton, null);
  }

  /** try to claim a download slot; return true if successful. */
  public synchronized boolean tryAcquireSlot() {
    // With maxConcurrent 4 and four downloads running, a fifth call returns false until a release.
    if (runningCount < maxConcurrent) {
      runningCount++;
      return true;
    }
    return false;
  }

  /** release a download slot after a task completes. */
  public synchronized void releaseSlot() {
    // Clamped at zero so that extra releases cannot push the count below zero, which would let
    // later claims run more than maxConcurrent downloads at once.
    runningCount--;
    if (runningCount < 0) {
      runningCount = 0;
    }
  }

  /**
   * Returns 0 for a missing or unreadable file and also for an empty one. Callers treat 0 as the
   * file not being found.
   */
  long fileSize(String name) {
    long size = 0;
    File file;
    RandomAccessFile randomFile;
    try {
      file = FirmwareFile.unwrapZipped(new File(name));
      randomFile = new RandomAccessFile(file, "r");
      size = randomFile.length();
      randomFile.close();
    } catch (IOException e) {}
    return size;
  }

  /**
   * Builds the four displayed cells for a row: printer name, mode name, status text and file path.
   * It is rebuilt on every cell read.
   */
  Vector rowData(int row) {
    Vector data = new Vector(4);
    PrinterTree printerNode = (PrinterTree) printerTrees.elementAt(row);
    PrinterTree folderNode = (PrinterTree) printerFolders.elementAt(row);

    data.addElement(printerNode.getText());
    data.addElement(modeNames[ ( (Integer) downloadModes.elementAt(row)).intValue()]);
    data.addElement(statusList.elementAt(row));
    data.addElement(folderNode.getText());
    return data;
  }

  void addNextRow() {
    // The post-increment keeps the table row number in step with the index used in the parallel
    // vectors, so rows must be added in the same order as their vector elements.
    downloadTable.addRow(rowData(nextRow++));
  }

  public void setStatus(String status, int row) {
    statusList.setElementAt(status, row);

    // A full data-changed event is fired because every cell is recomputed from the vectors. It is
    // also called from the download thread.
    DownloadTableModel model = (DownloadTableModel) downloadTable.getModel();
    model.fireTableDataChanged();
  }

  public void setDownloadMode(Integer mode, int row) {
    downloadModes.setElementAt(mode, row);

    DownloadTableModel model = (DownloadTableModel) downloadTable.getModel();
    model.fireTableDataChanged();
  }

  /**
   * Rejects the selection with an error dialog when nothing is selected or when any node of type 3
   * is selected directly. Each selected node of type 2 that is active and has an associated type-3
   * node becomes a row. Other nodes are skipped silently, so it can return true without adding
   * anything.
   */
  public boolean addSelection(PrinterDataBase pdb) {
    printerDataBase = pdb;
    if (pdb.treeControl.getSelectionCount() == 0) {
      JOptionPane.showMessageDialog(pdb.frame,
                                    messages.getMessage("selectPrinterOrFolder"),
                                    messages.getTitle("selectionError"), JOptionPane.ERROR_MESSAGE);
      return false;
    }
    if (pdb.getSelections(3).elements().hasMoreElements()) {
      JOptionPane.showMessageDialog(pdb.frame,
                                    messages.getMessage("onlyFoldersOrPrinters"),
                                    messages.getTitle("selectionError"), JOptionPane.ERROR_MESSAGE);
      return false;
    }
    Enumeration e = null;
    e = pdb.getSelections(2).elements();
    PrinterTree treeNode;
    while (e.hasMoreElements()) {
      treeNode = (PrinterTree) e.nextElement();
      PrinterTree fileNode = pdb.findAssociatedNode(treeNode, 3);

      if (pdb.isActive(treeNode) && fileNode != null) {
        printerTrees.addElement(treeNode);
        printerFolders.addElement(fileNode);

        // The initial status is decided by the file size alone, so an empty file is shown as not
        // found.
        if (fileSize(fileNode.getText()) != 0) {
          statusList.addElement(messages.getString("idle"));
        }
        else {
          statusList.addElement(messages.getString("fileNotFound"));
        }
        // The row's initial mode is copied from the file node, so later edits change only this
        // frame's copy.
        downloadModes.addElement(new Integer(fileNode.downloadMode));
        addNextRow();
      }
    }
    return true;
  }

  /**
   * Each element of selections must be a PrinterTree array holding a printer node at index 0 and a
   * file node at index 1. An empty vector returns false and adds no rows.
   */
  public boolean addSelections(PrinterDataBase pdb, Vector selections) {
    if (selections.size() == 0) {
      return false;
    }
    PrinterTree[][] selectionArray = new PrinterTree[selections.size()][];

    for (int i = 0; i < selections.size(); i++) {
      selectionArray[i] = ( (PrinterTree[]) selections.elementAt(i));
    }
    return addTreeSelections(pdb, selectionArray);
  }

  public boolean addTreeSelections(PrinterDataBase pdb,
                                   PrinterTree[][] selections) {
    printerDataBase = pdb;
    for (int i = 0; i < selections.length; i++) {
      // Pairs whose printer is not active or whose file node is null are skipped. Each pair must
      // have at least two elements.
      if (pdb.isActive(selections[i][0]) && selections[i][1] != null) {
        printerTrees.addElement(selections[i][0]);
        printerFolders.addElement(selections[i][1]);
        if (fileSize(selections[i][1].getText()) != 0) {
          statusList.addElement(messages.getString("idle"));
        }
        else {
          statusList.addElement(messages.getString("fileNotFound"));
        }
        downloadModes.addElement(new Integer(selections[i][1].downloadMode));
        addNextRow();
      }
    }
    return true;
  }

  /**
   * Reads bootFile line by line. It skips lines beginning with "#" and lines with fewer than two
   * tokens. The first line whose first token equals tag, ignoring case, supplies a directory name
   * from its second token. That directory is resolved against bootFile's own folder, and the
   * method returns the first entry there, in File.list order, whose name ends in ".PRG" in any
   * case and which is a regular file. Any failure returns null.
   */
  public static String findProgramFile(String bootFile, String tag) {
    String directoryName = null, fileName = null, line, name;
    StringTokenizer lineTokens;
    String pathName = null;
    FileReader fileReader = null;
    BufferedReader bufferedReader = null;
    File file;
    int i;

    try {
      fileReader = new FileReader(bootFile);
    }
    catch (Exception e) {
      System.out.println("Can't open " + bootFile);
      return null;
    }
    bufferedReader = new BufferedReader(fileReader);
    try {
      while ( (line = bufferedReader.readLine()) != null) {
        // The "#" test looks at the raw line, so a comment line that starts with whitespace is not
        // skipped and is tokenized like any other line.
        lineTokens = new StringTokenizer(line);
        if (line.startsWith("#"))
          continue;
        if (lineTokens.countTokens() < 2)
          continue;
        // Only the first matching line counts, even if a later line has the same tag.
        if (lineTokens.nextToken().toLowerCase().equals(tag.toLowerCase())) {
          directoryName = lineTokens.nextToken();
          break;
        }
      }
    }
    catch (IOException e) {
      System.out.println("Can't read " + bootFile);
      return null;
    }
    if (directoryName == null)
      return null;

    // For example, bootFile "/cd/boot.txt" gives the prefix "/cd/", and a directory token
    // "dir\sub" then becomes "/cd/dir/sub" on a system that uses "/". A bootFile without a
    // separator gives an empty prefix, so the directory is resolved against the working directory.
    fileName = bootFile.substring(0, bootFile.lastIndexOf(File.separatorChar) + 1);
    pathName = fileName + toPlatformPath(directoryName);
    file = new File(pathName);
    if (file != null && file.isDirectory()) {
      String[] list = file.list();
      // list returns null when the directory cannot be read.
      if (list == null) {
        return null;
      }

      String fs = File.separator;

      /* return the first .PRG file found in the directory */
      for (i = 0; i < list.length; i++) {
        name = pathName + fs + list[i];
        if (list[i].toUpperCase().endsWith(".PRG")) {
          file = new File(name);
          if (file != null && file.isFile()) {
            return name;
          }
        }
      }
    }
    else {
      System.out.println("Can't read directory " + pathName);
      return null;
    }
    return null;
  }

  /**
   * Rewrites every separator of the other style into the platform's own, so boot files can use
   * either style.
   */
  static String toPlatformPath(String path) {
    if (File.separatorChar == '/') {
      return path.replace('\\', '/');
    }
    else {
      return path.replace('/', '\\');
    }
  }

  public static String chooseCdPath(Frame owner) {
    CdPathDialog dialog = new CdPathDialog(owner);

    // show blocks until OK or Cancel hides the modal dialog.
    dialog.show();

    if (dialog.isOk()) {
      return dialog.getPath();
    }
    else {
      return null;
    }
  }

  /**
   * Runs on the download thread. It shows a wait status, then retries the slot every 100 ms and
   * stops waiting once a slot is claimed or cancelled is set. After that it checks the file's
   * signature and attaches the printer. On success the slot stays claimed by the new task; this
   * method itself releases it only on the failure paths.
   */
  void queueDownload(int row, int downloadMode) {
    setStatus(messages.getString("wait"), row);
    /* wait until we can grab a download slot (or cancelled) */
    while (!tryAcquireSlot() && !cancelled) {
      PpmUtils.pause(100);
    }
    PrinterTree folderNode = (PrinterTree) printerFolders.elementAt(row);
    PrinterTree printerNode = (PrinterTree) printerTrees.elementAt(row);

    try {
      File unwrappedFile = FirmwareFile.unwrapZipped(new File(folderNode.getText()));
      RandomAccessFile randomFile = new RandomAccessFile(FirmwareFile.unwrapZipped(
          unwrappedFile), "r");
      // The 10-byte header must begin with the signature; a shorter file leaves zero bytes and
      // fails the check.
      byte[] header = new byte[10];
      randomFile.read(header);
      randomFile.close();
      // The header bytes are decoded with the platform's default charset before the signature is
      // compared.
      if (!new String(header).startsWith("dalviVik")) {
        setStatus(messages.getString("invalid"), row);
        releaseSlot(); // release slot since no task was created
      }
      else {
        // On success the task is given the unwrapped file and the row, so it can report progress
        // through setStatus.
        PrinterConnection connection = printerDataBase.attachPrinter(printerNode.
            getPrinterName());
        // When attachPrinter returns null, the slot is released since no task was created.
        if (connection != null) {
          tasks.addElement(new DownloadTask(connection, unwrappedFile, row, this,
                                            downloadMode));
          activeTasks++;
        }
        else {
          releaseSlot();
        }
      }
    }
    catch (IOException e) {
      // Any read or unwrap failure is shown as file not found on that row.
      setStatus(messages.getString("fileNotFound"), row);
      releaseSlot();
    }
  }

  /**
   * Goes through the rows in order until cancelled. Rows in mode 6 only display that mode's name
   * and never claim a slot. After a fixed 5-second pause it polls every 100 ms. Each stopped task
   * is replaced in tasks by the "done" string, so it is counted only once, and it is then
   * cancelled. The loop ends when all tasks are counted or cancellation is requested. Clearing
   * running at the end is what lets dispose return.
   */
  public void run() {
    running = true;
    for (int i = 0; i < nextRow && !cancelled; i++) {
      Integer dm = (Integer) downloadModes.elementAt(i);
      if (dm.intValue() == 6) {
        setStatus(modeNames[dm.intValue()], i);
        continue;
      }
      queueDownload(i, dm.intValue());
    }

    /*
      Wait for the active tasks to complete.
     */
    PpmUtils.pause(5000);
    int finishedCount = 0;
    while (!cancelled && finishedCount < activeTasks) {
      PpmUtils.pause(100);
      // Scans only the first activeTasks entries, which is every task, since tasks only ever grows
      // with activeTasks.
      for (int i = 0; i < activeTasks; i++) {
        Object task = tasks.elementAt(i);
        if (task instanceof DownloadTask) {
          DownloadTask dt = (DownloadTask) task;
          if (!dt.isRunning()) {
            /*
               Replace the finished task with a marker and stop it.
             */
            tasks.setElementAt(messages.getString("done"), i);
            dt.cancel();
            ++finishedCount;
          }
        }
      }
    }
    // On cancellation, every task not yet replaced by the marker is cancelled.
    if (cancelled) {
      for (int i = 0; i < tasks.size(); i++) {
        Object task = tasks.elementAt(i);
        if (task instanceof DownloadTask) {
          DownloadTask dt = (DownloadTask) task;
          dt.cancel();
        }
      }
    }
    running = false;
  }

  public void actionPerformed(ActionEvent e) {
    Object source = e.getSource();
    if (source == upgradeButton) {
      // Disabled so that only one download thread is started. Nothing in this class enables it
      // again.
      upgradeButton.setEnabled(false);
      Thread t = new Thread(this);
      t.start();
    }
    else if (source == cancelButton) {
      dispose();
    }
  }

  /**
   * Called on the event thread by Cancel or by closing the window. It blocks in 100 ms steps until
   * run has cleared running, and returns at once if run was never started.
   */
  public void dispose() {
    cancelled = true;
    while (running) {
      PpmUtils.pause(100);
    }

    super.dispose();
  }

  void handleWindowClosing(WindowEvent ev) {
    dispose();
  }

  /**
   * Mode 1 cannot be edited, so only an information message is shown. Any other mode opens the
   * choice dialog preselected with the current mode.
   */
  void editDownloadMode(int rowNumber) {
    int theDownloadMode = ( (Integer) downloadModes.elementAt(rowNumber)).intValue();
    if (theDownloadMode == 1) {
      JOptionPane.showMessageDialog(this, messages.getMessage("preserveNotApplicable"),
                                    messages.getTitle("fileDownload"),
                                    JOptionPane.INFORMATION_MESSAGE);
    }
    else {
      new DownloadModeDialog(this, this, rowNumber, theDownloadMode);
    }
  }

/*
   Support classes.
  */

  static class DownloadTableModel
      extends DefaultTableModel
  {
    /**
     * Row and column counts come from the data vector that DownloadTable.addRow installs, while
     * every cell value is recomputed from the owner's vectors, so status and mode changes need
     * only an event to appear. No cell is editable.
     */
    private final FileDownloadFrame owner;

    DownloadTableModel(FileDownloadFrame ownerFrame) {
      owner = ownerFrame;
    }

    public boolean isCellEditable(int m, int n) {
      return false;
    }

    public Object getValueAt(int row, int col) {
      return ( (owner.rowData(row)).elementAt(col));
    }
  }

  static class DownloadTable
      extends JTable
  {
    Vector columnNames;
    Vector rows;
    private final FileDownloadFrame owner;

    public DownloadTable(FileDownloadFrame ownerFrame) {
      super();
      owner = ownerFrame;
      columnNames = new Vector(0);
      rows = new Vector(0);
      columnNames.addElement(owner.messages.getString("printer"));
      columnNames.addElement(owner.messages.getString("downloadingMode"));
      columnNames.addElement(owner.messages.getString("progress"));
      columnNames.addElement(owner.messages.getString("upgradeFile"));
      setIntercellSpacing(new Dimension(2, 2));
      // The model is replaced by one that reads the owner's vectors. The header names take effect
      // when addRow installs the data vector.
      setModel(new FileDownloadFrame.DownloadTableModel(owner));
    }

    /**
     * Each call reinstalls the whole accumulated row list together with the column names.
     */
    public void addRow(Vector row) {
      rows.addElement(row);
      ( (DefaultTableModel) getModel()).setDataVector(rows, columnNames);
    }

    /**
     * A double click opens the mode editor only while no download is running. The event is still
     * passed on so that normal selection works.
     */
    public void processMouseEvent(MouseEvent ev) {
      if (!owner.running && ev.getID() == MouseEvent.MOUSE_CLICKED &&
          ev.getClickCount() == 2 && getSelectedRow() >= 0) {
        owner.editDownloadMode(getSelectedRow());
      }
      super.processMouseEvent(ev);
    }
  }

  /**
   * Lets the user pick a download mode for one row with radio buttons and writes the choice back
   * through setDownloadMode on OK. Mode values map as follows: 2 is preserve none, 3 is
   * configuration only, 4 is flash only, 5 is both and 6 is skip. Any other value preselects both.
   */
  static class DownloadModeDialog extends ButtonDialog {
    ButtonGroup buttonGroup; // this is for the radio button
    JPanel optionPanel;
    JRadioButton noneButton, cfgOnlyButton, flashOnlyButton, cfgAndFlashButton,
        skipButton;
    JRadioButton[] modeButtons;
    int mode, rowIndex;
    private final FileDownloadFrame owner;

    public DownloadModeDialog(FileDownloadFrame ownerFrame, JFrame owner,
                              int row, int downloadMode) {
      super(owner);
      this.owner = ownerFrame;
      buttonGroup = new ButtonGroup();
      optionPanel = new JPanel();
      this.setTitle(ownerFrame.messages.getTitle("fileDownload"));
      // rowIndex and mode are assigned before setVisible, since buildContent and the OK handler
      // read them.
      rowIndex = row;
      this.mode = downloadMode;
      this.setVisible(true);
    }

    public void buildContent() {
      noneButton = new JRadioButton(owner.messages.getString("preserveNoneLong"), false);
      cfgOnlyButton = new JRadioButton(owner.messages.getString("preserveCfgOnlyLong"),
                                       false);
      flashOnlyButton = new JRadioButton(owner.messages.getString("preserveFlashOnlyLong"),
                                         false);
      cfgAndFlashButton = new JRadioButton(owner.messages.getString("preserveCfgAndFlashLong"),
                                           false);
      skipButton = new JRadioButton(owner.messages.getString("skipThisEntry"), false);

      // The order fixes the vertical order of the choices in the panel.
      modeButtons = new JRadioButton[] {
          noneButton, cfgOnlyButton, flashOnlyButton, cfgAndFlashButton, skipButton
      };

      optionPanel.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED),
                                             owner.messages.getString("downloadingMode")));
      optionPanel.setLayout(new GridLayout(0, 1));

      for (int i = 0; i < modeButtons.length; i++) {
        optionPanel.add(modeButtons[i]);
        buttonGroup.add(modeButtons[i]);
      }
      addToContentPanel(optionPanel, BorderLayout.CENTER);

      switch (mode) {
        case 2:
          noneButton.setSelected(true);
          break;

        case 3:
          cfgOnlyButton.setSelected(true);
          break;

        case 4:
          flashOnlyButton.setSelected(true);
          break;

        case 6:
          skipButton.setSelected(true);
          break;

        // Covers 5 and any other value, such as 0, by selecting configuration and flash.
        default:
          cfgAndFlashButton.setSelected(true);
      }
      pack();
    }

    public void actionPerformed(ActionEvent e) {
      // Any other action command only hides the dialog and leaves the row's mode unchanged.
      if (e.getActionCommand() == "ok") {
        if (noneButton.isSelected()) {
          owner.setDownloadMode(new Integer(2), rowIndex);
        }
        else if (cfgOnlyButton.isSelected()) {
          owner.setDownloadMode(new Integer(3),
                                rowIndex);
        }
        else if (flashOnlyButton.isSelected()) {
          owner.setDownloadMode(new Integer(4),
                                rowIndex);
        }
        else if (skipButton.isSelected()) {
          owner.setDownloadMode(new Integer(6), rowIndex);
        }
        else {
          owner.setDownloadMode(new Integer(5),
                                rowIndex);
        }
      }
      this.setVisible(false);
    }
  }
}
