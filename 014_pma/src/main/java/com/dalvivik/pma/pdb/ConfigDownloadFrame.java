package com.dalvivik.pma.pdb;

import com.dalvivik.pma.layout.GridBagConstraintsCreator;
import com.dalvivik.pma.cfg.ConfigConstants;
import com.dalvivik.pma.cfg.ConfigModel;
import com.dalvivik.pma.cfg.DownloadTask;
import com.dalvivik.pma.gui.WindowPositioner;
import com.dalvivik.pma.products.ProductInfo;
import com.dalvivik.pma.util.LocalizedMessages;
import com.dalvivik.pma.util.TaskQueue;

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

/**
 * One window per batch of selected printers: show() fills the rows, builds the table and then the
 * UI, and the Upgrade button queues one DownloadTask per row.
 */
public class ConfigDownloadFrame
    extends JFrame
    implements PrinterTreeConstants, ActionListener, ConfigConstants, Observer {

  static LocalizedMessages strings = ProductInfo.localizedMessages; //get translated texts
  Frame parent;
  JTable table;
  JButton upgradeButton;
  JButton cancelButton;
  Vector rows = new Vector();
  TaskQueue downloadQueue;

  private static final int COLUMN_ENABLE = 0;
  private static final int COLUMN_PRINTER = 1;
  private static final int COLUMN_PROGRESS = 2;
  private static final int COLUMN_VALIDATE = 3;
  private static final int COLUMN_PROGRAM = 4;
  private static final int COLUMN_FLASH = 5;
  private static final int COLUMN_POWER_UP = 6;
  private static final int FIRST_CHECK_COLUMN = 7;

  private static final String[] columnNames = {
      strings.getString("enable"),
      strings.getString("printer"),
      strings.getString("progress"),
      strings.getString("validate"),
      strings.getString("program"),
      strings.getString("flash"),
      strings.getString("powerUp"),
      "F","1","2","3","4","5","6","7","8"
  };

  private static final String[] modeOptions = {
      strings.getString("existing"),
      strings.getString("factory"),
      "1","2","3","4","5","6","7","8"
  };

  public ConfigDownloadFrame(Frame parent) {
    this.parent = parent;
    // Reads CONCURRENT_DL as a decimal integer; a non-numeric value throws NumberFormatException
    // from the constructor.
    downloadQueue = new TaskQueue
        (1, Integer.parseInt(System.getProperty("CONCURRENT_DL", "4")), 1000);
    //concurrent downloads default to 4, overridable by the CONCURRENT_DL system property
  }


  /**
   * A download task changed - let it update its state
   * @param obs Observable
   * @param arg Object
   */
  public void update(Observable obs, Object arg) {
    // Only DownloadTask notifications are handled; any other Observable is ignored.
    if(obs instanceof DownloadTask) {
      ( (DownloadTask) obs).updateState();
    }
  }

  void buildUi(){
    //init UI
    this.addWindowListener(new FClosure(this));
    Container pane = getContentPane();
    pane.setLayout(new GridBagLayout());
    setSize(620, 320);
    setTitle(strings.getTitle("configDownload"));

    //JComponents init - first the downloads table
    JScrollPane tableScroll = new JScrollPane(table);
    upgradeButton = new JButton(strings.getString("upgrade"));
    upgradeButton.addActionListener(this);
    cancelButton = new JButton(strings.getString("cancel"));
    cancelButton.addActionListener(this);
    JPanel buttonPanel = new JPanel(new GridLayout());
    ( (GridLayout) buttonPanel.getLayout()).setHgap(5);

    //add all to the main frame
    pane.add(tableScroll,
             new GridBagConstraintsCreator(0, 1, 4, 1, 1.0, 1.0,
                                   GridBagConstraints.WEST,
                                   GridBagConstraints.BOTH,
                                   new Insets(6, 12, 6, 6), 0, 0));
    pane.add(buttonPanel,
             new GridBagConstraintsCreator(0, 2, 1, 1, 0.0, 0.0,
                                   GridBagConstraints.EAST,
                                   GridBagConstraints.NONE,
                                   new Insets(5, 5, 5, 5), 0, 0));
    buttonPanel.add(upgradeButton, null);
    buttonPanel.add(cancelButton, null);

    //done
    WindowPositioner.position(parent, this);
  }


  /**
   * Set up the dialog for the selected printers.
   * @return false if the selection contains folders, else true
   */
  public boolean show(PrinterDataBase myPdb) {
    //make sure only printers were selected, not folders
    if(hasFolderOrPrinterSelection(myPdb))
      return false;

    // Order matters: the table model reads rows, and buildUi() wraps the table created by
    // initTable().
    collectSelections(myPdb);
    initTable();
    buildUi();
    return true;
  }


/**
 * Collect all selected printers
 * @param myPdb PrinterDataBase
 */
  private void collectSelections(PrinterDataBase myPdb) {
    // Selection group 2 is treated as printers; each entry is cast to PrinterTree.
    Enumeration selectedPrinters = myPdb.getSelections(2).elements();
    while(selectedPrinters.hasMoreElements()) {
      PrinterTree printer = (PrinterTree) selectedPrinters.nextElement();
      PrinterTree diTreeNode = myPdb.findAssociatedNode(printer, 0);
      // Printers that are inactive or have no associated node are silently skipped, so the table
      // can end up with zero rows.
      if(myPdb.isActive(printer) && diTreeNode != null) {
        DownloadItem entry = new DownloadItem();
        entry.settings = new ConfigModel();
        entry.printer = printer;
        entry.parent = diTreeNode;
        // This raw key is later looked up through strings.getString in the Progress column.
        entry.status = "idle";
        // The first check column, "F", starts ticked for every row.
        entry.checks[0] = true;
        rows.addElement(entry);
      }
    }
  }


/**
 * initialize the upgrades table itself
 */
  private void initTable() {
    table = new JTable(new DownloadTableModel(this));

    //'Power Up' combo box in table
    table.getColumnModel().getColumn(COLUMN_POWER_UP).setCellEditor(new DefaultCellEditor(new JComboBox(modeOptions)));

    // Preferred widths come from the header text in a bold 13-point Dialog font; Printer and
    // Progress get a fixed 150 instead.
    FontMetrics metrics = getFontMetrics(new Font("Dialog", Font.BOLD, 13));
    for(int column = 0; column < columnNames.length; column++){
      int width = metrics.stringWidth(columnNames[column]);
      if (column == COLUMN_PRINTER || column == COLUMN_PROGRESS)
        width = 150;
      table.getColumnModel().getColumn(column).setPreferredWidth(width);
    }
    // With auto-resize off, the table keeps these widths and the scroll pane scrolls sideways.
    table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
  }


  /**
   * User can only select Printers (not Folders)
   * @return true, after showing an error, if folder selections are present,
   * else false
   */
  private boolean hasFolderOrPrinterSelection(PrinterDataBase myPdb){
    // Selection groups 0 and 3 are the folder kinds that block opening the dialog.
    Enumeration folders = myPdb.getSelections(0).elements();
    Enumeration printerFolders = myPdb.getSelections(3).elements();
    if (folders.hasMoreElements() || printerFolders.hasMoreElements()) {
      JOptionPane.showMessageDialog(myPdb.frame, strings.getMessage(
          "onlyFoldersOrPrinters"), strings.getTitle("selectionError"),
                                    JOptionPane.ERROR_MESSAGE);
      return true;
    }
    return false;
  }


  /**
   * Handle the upgrade and cancel buttons
   * @param e ActionEvent
   */
  public void actionPerformed(ActionEvent e) {
    Object source = e.getSource();

    if(source == upgradeButton) {
      // Each row's index i is passed as the task's last argument, so row order must not change
      // after queuing.
      for(int i=0 ; i < rows.size() ; i++){
        DownloadItem item = (DownloadItem)rows.elementAt(i);
        if(!item.selected)
          continue;

        // The ticked columns "F" and "1" to "8" are the configurations to download (slot 10, the
        // names, stays 0); the power-up column sets the one to power up in.
        int[] fileIndex = new int[11];
        for(int c = 0; c < 9; c++)
          fileIndex[c] = item.checks[c] ? 1 : 0;
        item.settings.powerUpConfig = item.powerUpMode;

        DownloadTask downLoadTask = new DownloadTask( item.printer.getPrinterProperties().getPrinterName(),
            item.settings,
            fileIndex,
            i);

        if(item.task != null)
          item.task.cancel();
        item.task = downLoadTask;
        downLoadTask.addObserver(this);
        downloadQueue.add(downLoadTask); //go queue, go!

      }

    } else if(source == cancelButton) {
      // dispose() below also cancels every queued task.
      this.dispose();
    }
  }

  /**
   * Cancels each row's task before closing, and clears the reference so a second dispose does not
   * cancel it again.
   */
  public void dispose(){
    this.setWaitCursor(true);
    for(int i = 0; i < rows.size(); i++) {
      DownloadItem item = (DownloadItem)rows.elementAt(i);
      if(item.task != null){
        item.task.cancel();
        item.task = null;
      }
    }
    super.dispose();
    this.setWaitCursor(false);
  }

  /**
   * make cursor as a waiting cursor
   * @param on - false mean normal cursor.
   */
  public void setWaitCursor(boolean on){
    this.setCursor(new Cursor(on?Cursor.WAIT_CURSOR : Cursor.DEFAULT_CURSOR));
  }


  /**
   * Table model over the download rows
   */
  static class DownloadTableModel extends AbstractTableModel {
    
    private final ConfigDownloadFrame frame;
    
    public DownloadTableModel(ConfigDownloadFrame frame) {
      this.frame = frame;
    }
    public int getColumnCount() {
      return columnNames.length;
    }

    public int getRowCount(){
      return frame.rows.size();
    }

    /**
     * Get the data for each row, column. The Objects shown in each cell get returned here
     * @param row int
     * @param column int
     * @return Object
     */
    public Object getValueAt(int row, int column) {
      Object value = null;
      // Row index beyond the current list gives null instead of an exception.
      if(row < frame.rows.size()) { //in case the number of rows changed
        DownloadItem item = (DownloadItem) frame.rows.elementAt(row);
        // Columns 7 to 15 map to checks[0..8]; for example, column 9 is checks[2], the "2" column.
        int index = column - FIRST_CHECK_COLUMN;
        if(index >= 0 && index < 9) {
          value = new Boolean(item.checks[index]);
        } else {
          switch(column) {
            case COLUMN_ENABLE:
              value = new Boolean(item.selected);
              break;
            case COLUMN_PRINTER:
              if (item.printer == null || item.printer.getPrinterProperties() == null)
                value = "";
              else
                value = item.printer.getPrinterProperties().getPrinterName(); //printer name
              break;
            case COLUMN_PROGRESS:
              value = frame.strings.getString(item.status);
              break;
            case COLUMN_VALIDATE:
              value = new Boolean(item.validate);
              break;
            case COLUMN_PROGRAM:
              value = new Boolean(item.program);  //value = program checkbox
              break;
            case COLUMN_FLASH:
              value = new Boolean(item.flash);  //value = flash checkbox
              break;
            case COLUMN_POWER_UP:
              // powerUpMode runs from -1 to 8, so adding one indexes modeOptions: -1 is
              // "existing", 0 is "factory", 3 is "3".
              value = modeOptions[item.powerUpMode + 1];
          }
        }
      }
      return value;
    }

    /**
     * @param column int
     * @return String
     */
    public String getColumnName(int column) {
      return columnNames[column];
    }

    public Class getColumnClass(int column) {
      // Uses row 0 to find the class, so an empty table throws NullPointerException here.
      return getValueAt(0, column).getClass();
    }

    /**
     * Printer-name and Progress columns are not editable
     * @param row int
     * @param column int
     * @return boolean
     */
    public boolean isCellEditable(int row, int column) {
      if(column == COLUMN_PRINTER || column == COLUMN_PROGRESS) {
        //no edit for the printer-name and progress columns
        return false;
      } else {
        return true;
      }
    }

    public void setValueAt(Object value, int row, int column) {
      if(row < frame.rows.size()) { //in case the number of rows changed
        DownloadItem item = (DownloadItem) frame.rows.elementAt(row);
        int index = column - FIRST_CHECK_COLUMN;
        if(index >= 0 && index < 9) {
          item.checks[index] = ( (Boolean) value).booleanValue();
        } else {
          switch(column) {
            case COLUMN_ENABLE:
              item.selected = ( (Boolean) value).booleanValue();
              break;
            case COLUMN_VALIDATE: //validate checkbox
              item.validate = ( (Boolean) value).booleanValue();
              break;
            case COLUMN_PROGRAM:
              item.program = ( (Boolean) value).booleanValue();
              break;
            case COLUMN_FLASH:
              item.flash = ( (Boolean) value).booleanValue(); //flash checkbox
              break;
            case COLUMN_POWER_UP: //power-up combo box
              // Text that matches no option gives power = length, so powerUpMode becomes
              // modeOptions.length - 1, which is out of range for getValueAt.
              int power = modeOptions.length;
              for(int i = 0; i < modeOptions.length; i++) {
                if( ( (String) value).equals(modeOptions[i])) {
                  power = i;
                  break;
                }
              }
              item.powerUpMode = power - 1;
              break;
          }
        }
      }
    }

  }

}
