/*
 * Shows a window listing the active printers picked in the printer database and downloads
 * configuration sections to them in the background. open checks the selection, turns each
 * qualifying printer into a DownloadEntry, and then builds the table and the window, in that order
 * because the window wraps the finished table. The table model reads and writes the shared entries
 * vector directly, so each edit lands in the entry that Upgrade later turns into a
 * ConfigDownloader. Each downloader is queued on taskQueue with this frame as its observer. Cancel
 * and the window's close box both go through dispose, which tears down every task before the frame
 * itself.
 */
package com.dalvivik.pma.printerdb;

import com.dalvivik.pma.layout.GridBagConstraintsCreator;
import com.dalvivik.pma.cfg.ConfigConstants;
import com.dalvivik.pma.cfg.ConfigDownloader;
import com.dalvivik.pma.cfg.PmaCfgDataModel;
import com.dalvivik.pma.pdb.PrinterDataBase;
import com.dalvivik.pma.pdb.PrinterTree;
import com.dalvivik.pma.products.ProductFrame;
import com.dalvivik.pma.ui.DialogPlacer;
import com.dalvivik.pma.util.ResourceUiFactory;
import com.dalvivik.pma.util.TaskExecutor;

import java.awt.Container;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Enumeration;
import java.util.Observable;
import java.util.Observer;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

public class ConfigDownloadFrame extends JFrame implements PrinterTreeConstants, ActionListener, ConfigConstants, Observer {
  /**
   * Shared with the product frame; the static header and option labels below are looked up from it
   * once, when the class loads.
   */
  static ResourceUiFactory strings = ProductFrame.messages;
  
  Frame parent;

  static final private int COL_ENABLE = 0;
  static final private int COL_PRINTER = 1;
  static final private int COL_PROGRESS = 2;
  static final private int COL_VALIDATE=3;
  static final private int COL_PROGRAM=4;
  static final private int COL_FLASH=5;
  static final private int COL_POWERUP=6;
  /**
   * First of nine check columns: column 7 is "F" and columns 8 to 15 are "1" to "8", mapping to
   * checks[0] through checks[8].
   */
  static final private int COL_FIRST_CHECK=7;

  /**
   * Header text in column order; its 16 entries set the column count, so it must stay aligned with
   * the COL_ constants and the nine check columns.
   */
  private static final String columnNames[] = { strings.getLabel("enable"),
                                                strings.getLabel("printer"),
                                                strings.getLabel("progress"),
                                                strings.getLabel("validate"),
                                                strings.getLabel("program"),
                                                strings.getLabel("flash"),
                                                strings.getLabel("powerUp"),
                                                "F",
                                                "1",
                                                "2",
                                                "3",
                                                "4",
                                                "5",
                                                "6",
                                                "7",
                                                "8" };
  /**
   * Power-up choices; an entry's selectedOption is its index here minus one, so -1 picks
   * "existing", 0 picks "factory" and 1 to 8 the numbered ones.
   */
  private static final String flashOptions[] = { strings.getLabel("existing"),
                                                 strings.getLabel("factory"),
                                                 "1",
                                                 "2",
                                                 "3",
                                                 "4",
                                                 "5",
                                                 "6",
                                                 "7",
                                                 "8" };

  TaskExecutor taskQueue;

  JTable table;
  /**
   * One entry per table row, in row order; the row index is also the index handed to each
   * ConfigDownloader.
   */
  Vector<DownloadEntry> entries = new Vector<DownloadEntry>();
  JButton upgradeButton;
  JButton cancelButton;

  public ConfigDownloadFrame(Frame parent) {
    this.parent=parent;
    // The second argument comes from the CONCURRENT_DL system property, 4 when unset; a
    // non-numeric value makes this constructor throw NumberFormatException.
    taskQueue = new TaskExecutor(1, Integer.parseInt(System.getProperty("CONCURRENT_DL", "4")), 1000);
  }
  public void update(Observable observer, Object arg) {
    if (observer instanceof ConfigDownloader) {
      ConfigDownloader config = (ConfigDownloader)observer;
      config.getIndex();
    }
  }
  /**
   * Needs createTable to have run first, since the scroll pane wraps the current table.
   */
  void buildWindow() {
    // Closing from the title bar reaches the overridden dispose, so running tasks are torn down
    // just as with Cancel.
    addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent e) {
        dispose();
      }
    });

    Container container = getContentPane();
    container.setLayout(new GridBagLayout());

    setSize(620, 320);
    setTitle(strings.getTitle("configDownload"));

    JScrollPane scrollPane = new JScrollPane(table);

    upgradeButton=new JButton(strings.getLabel("upgrade"));
    upgradeButton.addActionListener(this);
    cancelButton=new JButton(strings.getLabel("cancel"));
    cancelButton.addActionListener(this);

    // A default GridLayout is a single row, so the two buttons sit side by side at equal width.
    JPanel buttonPanel = new JPanel(new GridLayout());
    ((GridLayout)buttonPanel.getLayout()).setHgap(5);

    container.add(scrollPane,
                  new GridBagConstraintsCreator(0, 1, 4, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.BOTH,
                                      new Insets(6, 12, 6, 6), 0, 0));

    container.add(buttonPanel, new GridBagConstraintsCreator(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,
                                                  GridBagConstraints.NONE, new Insets(5,5,5,5), 0, 0));

    buttonPanel.add(upgradeButton, null);
    buttonPanel.add(cancelButton, null);

    // position relative to the parent frame
    DialogPlacer.place(parent, this);
  }
  /**
   * Returns false and builds nothing when kind 0 or kind 3 nodes are selected; a selection with no
   * usable printers still succeeds with an empty table.
   */
  public boolean open(PrinterDataBase db) {
    // validate selections
    if (hasInvalidSelection(db)) {
      return false;
    }

    loadEntries(db);

    createTable();

    buildWindow();

    return true;
  }
  private void loadEntries(PrinterDataBase db) {
    Enumeration<PrinterTree> pe = db.getSelections(2).elements();

    while (pe.hasMoreElements()) {
      // get printer and its associated node
      PrinterTree printerTree = pe.nextElement();
      // Pairs each kind 2 selection with its associated kind 0 node; inactive printers and those
      // without such a node are skipped silently.
      PrinterTree parentNode = db.findAssociatedNode(printerTree, 0);

      // only active printers with an associated node
      if (db.isActive(printerTree) && parentNode!=null) {
        // create entry record for each selection
        DownloadEntry entry = new DownloadEntry();
        entry.config = new PmaCfgDataModel();
        entry.printerTree = printerTree;
        entry.parentNode = parentNode;
        // A key, not text, because the progress column passes statusKey through getLabel on every
        // read.
        entry.statusKey = "idle";
        // Ticks "F" by default, so a new row downloads that section unless the user clears it.
        entry.checks[0] = true;

        entries.addElement(entry);
      }
    }
  }
  private void createTable() {
    table = new JTable(new ConfigTableModel());
    // The combo box limits power-up edits to flashOptions strings, which setValueAt maps back to
    // an index.
    table.getColumnModel().getColumn(COL_POWERUP).setCellEditor(new DefaultCellEditor(new JComboBox(flashOptions)));
    // Each column is as wide as its header in bold 13-point Dialog, except printer and progress at
    // a fixed 150 pixels; with auto-resize off these widths hold and the table scrolls sideways.
    FontMetrics fm=getFontMetrics(new Font("Dialog", Font.BOLD, 13));
    for (int i=0;i<ConfigDownloadFrame.columnNames.length; i++) {
      int w=fm.stringWidth(ConfigDownloadFrame.columnNames[i]);
      if (i==COL_PRINTER || i==COL_PROGRESS) {
        w=150;
      }
      table.getColumnModel().getColumn(i).setPreferredWidth(w);
    }
    table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
  }
  /**
   * An empty selection passes; any kind 0 or kind 3 node brings up a modal error and a true
   * result.
   */
  private boolean hasInvalidSelection(PrinterDataBase db) {
    boolean result=false;

    // verify selections, show an error if other node types are selected
    Enumeration fe = db.getSelections(0).elements();
    Enumeration pe = db.getSelections(3).elements();
    if (fe.hasMoreElements() || pe.hasMoreElements()) {
      // show modal error dialog
      JOptionPane.showMessageDialog(db.frame, strings.getMessage("onlyFoldersOrPrinters"),
                                    strings.getTitle("selectionError"), JOptionPane.ERROR_MESSAGE);

      result=true;
    }

    return result;
  }
  public void actionPerformed(ActionEvent e) {
    Object source=e.getSource();
    if (source == upgradeButton) {
      // create the task and start the download
      for (int i=0; i<entries.size(); i++) {
        DownloadEntry entry = entries.elementAt(i);
        // Skips disabled rows and rows whose task is still running, so pressing Upgrade again only
        // restarts rows that are new or finished.
        if (!entry.enabled || (entry.task != null && !entry.task.isDone())) {
          continue;
        }
        // The ticked check columns "F" and "1" to "8" are the sections to download (slot 10, the
        // names, stays 0); the power-up column sets the configuration to power up in.
        int[] selectedSections=new int[11];
        // Copies the nine ticks into slots 0 to 8; ticking "F" and "3" sets slots 0 and 3 to 1,
        // and slot 9 also stays 0.
        for (int c=0; c<9; c++) {
          selectedSections[c]=entry.checks[c] ? 1 : 0;
        }
        entry.config.powerUpConfig=entry.selectedOption;
        
        ConfigDownloader task = new ConfigDownloader(entry.printerTree.getPrinterProperties().getName(),
                                                     entry.config, selectedSections, i);

        // Kept on the entry so dispose can reach the task whether or not it has started.
        entry.task = task;
        task.addObserver(this);
        taskQueue.submit(task);
      }
    } else if (source == cancelButton) {
      dispose();
    }
  }
  /**
   * Shows a wait cursor while each task is disposed and its slot cleared, then closes the window.
   */
  public void dispose() {
    setBusyCursor(true);
    // cancel all running tasks
    for (int i=0; i<entries.size(); i++) {
      DownloadEntry entry = entries.elementAt(i);
      if (entry.task!=null) {
        entry.task.dispose();
        entry.task=null;
      }
    }

    super.dispose();

    setBusyCursor(false);
  }
  public void setBusyCursor(boolean state) {
    setCursor(new Cursor((state?Cursor.WAIT_CURSOR:Cursor.DEFAULT_CURSOR)));
  }
  class ConfigTableModel extends AbstractTableModel {
    public ConfigTableModel() {
    }
    /** {@inheritDoc} */
    public int getColumnCount() {
      return ConfigDownloadFrame.columnNames.length;
    }
    /** {@inheritDoc} */
    public int getRowCount() {
      return entries.size();
    }
    /** {@inheritDoc} */
    public Object getValueAt(int row, int col) {
      Object data = null;

      if (row < entries.size()) {
        // get entry data
        DownloadEntry entry = entries.elementAt(row);

        // Columns 7 to 15 give index 0 to 8; for example column 9 reads checks[2], the "2" column.
        int index=col-COL_FIRST_CHECK;
        if (index>=0 && index<9) {
          data=new Boolean(entry.checks[index]);
        } else {
          switch (col) {
            case COL_ENABLE:
              data = new Boolean(entry.enabled);
              break;
            case COL_PRINTER:
              if (entry.printerTree!=null && entry.printerTree.getPrinterProperties()!=null) {
                data=entry.printerTree.getPrinterProperties().getName();
              } else {
                data="";
              }
              break;
            case COL_PROGRESS:
              data = strings.getLabel(entry.statusKey);
              break;
            case COL_VALIDATE:
              data = new Boolean(entry.validate);
              break;
            case COL_PROGRAM:
              data=new Boolean(entry.program);
              break;
            case COL_FLASH:
              data=new Boolean(entry.flash);
              break;
            case COL_POWERUP:
              // selectedOption runs from -1 to 8, so adding one indexes flashOptions 0 to 9.
              data=flashOptions[entry.selectedOption + 1];
              break;
          }
        }
      }

      return data;
    }
    /** {@inheritDoc} */
    public String getColumnName(int column) {
      return ConfigDownloadFrame.columnNames[column];
    }
    /** {@inheritDoc} */
    public Class getColumnClass(int column) {
      // The class of row 0's value picks the renderer and editor, so Boolean columns show as check
      // boxes.
      return getValueAt(0, column).getClass();
    }
    /** {@inheritDoc} */
    public boolean isCellEditable(int row, int col) {
      boolean enable;
      switch (col) {
        case COL_PROGRESS:
        case COL_PRINTER:
          enable = false;
          break;
        default:
          enable = true;
          break;
      }
      return enable;
    }
    /** {@inheritDoc} */
    public void setValueAt(Object value, int row, int col) {
      if (row < entries.size()) {
        DownloadEntry entry = entries.elementAt(row);

        int index=col-COL_FIRST_CHECK;
        if (index>=0 && index<9) {
          entry.checks[index]=((Boolean)value).booleanValue();
        } else {
          switch (col) {
            case COL_ENABLE:
              entry.enabled = ((Boolean)value).booleanValue();
              break;
            case COL_VALIDATE:
              entry.validate=((Boolean)value).booleanValue();
              break;
            case COL_PROGRAM:
              entry.program=((Boolean)value).booleanValue();
              break;
            case COL_FLASH:
              entry.flash=((Boolean)value).booleanValue();
              break;
            case COL_POWERUP:
              // Stores the chosen string's position minus one; "3" sits at index 4 and becomes 3,
              // "existing" at index 0 becomes -1.
              int i;
              for (i=0; i<flashOptions.length; i++) {
                if (((String)value).equals(flashOptions[i])) {
                  break;
                }
              }
              entry.selectedOption=i-1;
              break;
          }
        }
      }
    }
  }
}
