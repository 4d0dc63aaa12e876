package com.dalvivik.pma.pdb;

import com.dalvivik.pma.layout.GridBagConstraintsCreator;
import com.dalvivik.pma.cfg.ConfigConstants;
import com.dalvivik.pma.cfg.ConfigEditor;
import com.dalvivik.pma.cfg.ConfigSaveObject;
import com.dalvivik.pma.cfg.PrinterConfigReader;
import com.dalvivik.pma.cfg.PrinterSettings;
import com.dalvivik.pma.products.MainFrame;
import com.dalvivik.pma.util.ResourceUiFactory;
import com.dalvivik.pma.util.PpmUtils;
import com.dalvivik.pma.window.ButtonDialog;
import com.dalvivik.pma.ui.DialogPlacer;

import java.awt.Container;
import java.awt.Cursor;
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
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.Enumeration;
import java.util.Vector;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipFile;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

/**
 * 
 * Title: ConfigDownloadFrame
 * Description: Drives the config download to the selected printers<BR>
 *
 */
public class ConfigDownloadFrame extends JFrame implements PrinterTreeConstants, Runnable, ActionListener, ConfigConstants {
    
    // internationalized strings:
    private ResourceUiFactory strings = MainFrame.resources;
    PrinterDataBase database = null;
    ConfigTable table = new ConfigTable(this);
    JLabel hintLabel;
    JButton upgradeButton, cancelButton;
    Vector printerTrees = new Vector();
    Vector folderTrees = new Vector();
    Vector settingsList = new Vector(); // vector of PrinterSettings objects
    Vector configList = new Vector(); // vector of ConfigSaveObjects
    
    /**
     * cancelled flag
     */
    private volatile boolean cancelled = false;
    
    /**
     * running flag. this is for when the download is running
     */
    private volatile boolean running = false;
    
    /**
     * the current status text of each row
     */
    public Vector statusList = new Vector();
    /**
     * a vector of all the tasks, which is of either the string "done" or type PrinterConfigReader
     */
    Vector tasks = new Vector();
    /**
     * number of rows added to the table
     */
    int count = 0;
    /**
     * number of download tasks started
     */
    int activeTasks = 0;
    
    /**
     * number of download slots in use
     */
    int runningCount = 0;
    
    /**
     * maximum number of concurrent downloads
     */
    int maxConcurrent = 1;
    
    /**
     * the power up print interface names stored with the last loaded config, if any
     */
    private String[] pwrUpNames = null;
    
    /**
     * vector of the power up print interface names of each row (String[] or null)
     */
    Vector pwrUpNamesList = new Vector();

    /**
     * constructor
     * @param frame
     */
    public ConfigDownloadFrame(Frame frame) {
        try {
            buildUi();
            DialogPlacer.center(frame, this);
            maxConcurrent=Integer.parseInt(System.getProperty("CONCURRENT_DL","4"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * 
     *  Title: getDatabase
     *  Description: method to share the setting of the pdb
     *
     * @return 
     */
    public PrinterDataBase getDatabase(){
      return database;
    }// getDatabase
    
    /**
     * builds the frame's components
     * @throws Exception
     */
    void buildUi() throws Exception {
        this.addWindowListener(new CloseListener(this));
        Container cp = getContentPane();
        cp.setLayout(new GridBagLayout());
        this.setSize(620, 320);
        this.setTitle(strings.getTitle("configDownload"));
        
        hintLabel = new JLabel(strings.getLabel("doubleClickToChangeSettings"));
        JScrollPane scrollPane = new JScrollPane(table);
        upgradeButton = new JButton(strings.getLabel("upgrade"));
        upgradeButton.addActionListener(this);
        
        cancelButton = new JButton(strings.getLabel("cancel"));
        cancelButton.addActionListener(this);
        
        JPanel buttonPanel = new JPanel(new GridLayout());
        ((GridLayout)buttonPanel.getLayout()).setHgap(5);
        
        cp.add(hintLabel,
               new GridBagConstraintsCreator(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(12, 12, 6, 6), 0, 0));
        cp.add(scrollPane,
               new GridBagConstraintsCreator(0, 1, 4, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(6, 12, 6, 6), 0, 0));
        cp.add(buttonPanel,
               new GridBagConstraintsCreator(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
        buttonPanel.add(upgradeButton, null);
        buttonPanel.add(cancelButton, null);
    } // buildUi
    
    /**
     * 
     * aquires a download slot so that at most {@link #maxConcurrent} downloads will be done at once. 
     * 
     * @return true if there was a slot to grab ({@link #runningCount} was less then {@link #maxConcurrent}, wich increases {@link #runningCount}),false otherwise
     */
    public synchronized boolean tryAcquireSlot(){        
      if(runningCount < maxConcurrent){
        runningCount++;
        return true;
      }
      else{
        return false;
      }
    } // tryAcquireSlot
    
    /**
     * releases a download slot.
     */
    public synchronized void releaseSlot(){
      runningCount--;
      if(runningCount < 0){
        runningCount = 0;
      }
    }// releaseSlot
    
    /**
     * reads the settings stored in a plain or zipped config file and appends them to the lists.
     */
    PrinterSettings loadSettings(String filename) {
        File cfgFile = null;
        File theFile = new File(filename); // original or Zip file
      
      PrinterSettings s = null;
      ConfigSaveObject cfg = null;

      try {
        // check if this is a zipped config:
        if (PpmUtils.isZipFile(theFile)) {
          try {
            ZipFile zf = new ZipFile(theFile);
            cfgFile = PpmUtils.getFileFromZip(zf, "ptrConfigs.cfg");
          } catch( IOException ioe1 ){
            System.out.println( "Error reading Zip file => " + ioe1.getMessage());
          }
        }

        // if this is not a zip file (file is null) then we are an old config
        // w/ the original extension, use "theFile"
        if (cfgFile == null) {
          cfgFile = theFile;
        }

        FileInputStream fis = new FileInputStream(cfgFile);
        GZIPInputStream gzis = new GZIPInputStream(fis);
        ObjectInputStream ois = ConfigEditor.openSettingsStream(gzis);
        Object obj = ois.readObject();
        
        // read powerup print interfaces, if any
        if (obj instanceof String[]) {
          pwrUpNames = (String[]) obj;
          obj = ois.readObject();

        } else {
          pwrUpNames = null; // none
        }
              
        s = (PrinterSettings)obj;
        try {
          cfg = (ConfigSaveObject)ois.readObject(); // MUST be a ConfigSaveObject!!! 
        } catch( java.io.EOFException eofe ){
          // no ConfigSaveObject stored, use a new blank one
          cfg = new ConfigSaveObject();
        }
        ois.close();
      } catch (Exception e) {
        return null;
      }
      settingsList.addElement(s);
      configList.addElement(cfg);
      pwrUpNamesList.addElement(pwrUpNames);
      
      // return null if there was problem.
      return s;
    } // loadSettings
  
    /**
     * buildRow
     *
     *
     */
    Vector buildRow(int row) {
      Object nullObject = null;
      Vector rowVector = new Vector(4);
      PrinterSettings settings = (PrinterSettings)settingsList.elementAt(row);
      PrinterTree printer = (PrinterTree)printerTrees.elementAt(row);
      PrinterTree folder = (PrinterTree)folderTrees.elementAt(row);
      short pwrNum = ((ConfigSaveObject) configList.elementAt(row)).selectedPwrUpNum;
      rowVector.addElement(printer.getText());
      rowVector.addElement(folder.getText());
      rowVector.addElement(statusList.elementAt(row));
      if(pwrNum!=-1){
      if (pwrNum==0){
        rowVector.addElement(settings.toString() + " (PU=F)");
      }
      else{
        rowVector.addElement(settings.toString() + " (PU=" + pwrNum + ")");
      }
      }
      else{
      rowVector.addElement(settings.toString());
      }
      return (rowVector);
    } // buildRow
    
    /**
     * addRow
     */
    void addRow() {
        table.addRowData(buildRow(count++));
    } // AddRow
    
    /**
     * refreshRow
     */
    public void refreshRow(int row) {
        if (row < count) {
            Vector rowData = buildRow(row);
            for (int j = 0; j < 4; ++j)
                table.setValueAt(rowData.elementAt(j), row, j);
        }
    }// refreshRow
    
    public boolean loadSelections(PrinterDataBase database) {
        Enumeration e = null;
        
        PrinterTree p = null;
        this.database = database;
        Vector configFiles = (Vector)database.getSelections(0);
        Vector configFolders = (Vector)database.getSelections(3);
        
        if (configFiles.elements().hasMoreElements() || configFolders.elements().hasMoreElements()) {
            JOptionPane.showMessageDialog(database.frame, strings.getMessage("onlyFoldersOrPrinters"),
              strings.getTitle("selectionError"), JOptionPane.ERROR_MESSAGE);
            return false;
        }
        
        Vector printers = (Vector)database.getSelections(2);
                PrinterTree associatedFolder = null;
        for (e = printers.elements(); e.hasMoreElements();) {
            p = ((PrinterTree)e.nextElement());
                associatedFolder = database.findAssociatedNode(p, 0);
                if (!database.isActive(p) || associatedFolder == null) {
                    // skip inactive printers and printers without an associated node
                } else {
                    PrinterSettings returnedSettings = loadSettings(associatedFolder.getText());
                    if(returnedSettings!=null){
                    printerTrees.addElement(p);
                    folderTrees.addElement(associatedFolder);
                    statusList.addElement(strings.getLabel("idle"));
                    addRow();
                    }
                    else{
                    settingsList.addElement(new PrinterSettings());
                    configList.addElement(new ConfigSaveObject());
                    pwrUpNamesList.addElement(null);
                    printerTrees.addElement(p);
                    folderTrees.addElement(associatedFolder);
                    statusList.addElement(strings.getLabel("fileNotFound"));
                    addRow();
                    }
                }
        }
        return true;
    } // LoadSelections
  
    /**
     * startDownload
     * 
     * @param settings current settings
     * @param printer current printer tree
     * @param rowNum the number of the row, for status updating
     * @param pwrUpNum the power up print interface number
     *
     */
    void startDownload(PrinterSettings settings, PrinterTree printer, int rowNum, int pwrUpNum) {
      //look for a slot to download to.
      while(tryAcquireSlot() == false){
        if(cancelled == true){
          break;
        }
        PpmUtils.pause(100);
        
      }
      // do nothing if there are no settings (ie, don't download)
      if (settings.available() == 0 || cancelled == true) {
        releaseSlot();
        return;
      
      }// if
      boolean failed = false;
      PrinterSession session = database.attachPrinter(printer.getPrinterProperties().getName(), null);
      
      if (session != null) {
        ResponseWaiter waiter = new ResponseWaiter(session);
        if (waiter.waitForResult() == true) {
          if (session.isPortOpen()) {
            tasks.addElement(new PrinterConfigReader(session, settings, rowNum, this, pwrUpNum, (String[])pwrUpNamesList.elementAt(rowNum)));
            activeTasks++;
          }
          else {
            failed = true;
          }
        }
        else {
          failed = true;
        }
        session.deleteObserver(waiter);
      }
      else {
          failed = true;
      }
      
      if (failed ==true) {
        // mark the row as failed and refresh it:
        statusList.setElementAt(strings.getLabel("error"), rowNum);
        refreshRow(rowNum);
        releaseSlot();
      }
    } // startDownload
    
    public void run() {
      int waitingCount = 0; 
      running = true;
      for (int i = 0; i < count && cancelled == false; ++i) {
        startDownload((PrinterSettings)settingsList.elementAt(i), (PrinterTree)printerTrees.elementAt(i),
          i, ((ConfigSaveObject) configList.elementAt(i)).selectedPwrUpNum);
      }
      
      while (waitingCount < activeTasks && cancelled == false) {
        PpmUtils.pause(500);
        for (int i = 0; i < activeTasks; ++i) {
          Object task = tasks.elementAt(i);
          if (task instanceof PrinterConfigReader) {
            PrinterConfigReader reader = (PrinterConfigReader)task;
            if (reader.isFinished()) {
              int rowNum = reader.getRowIndex();
              int code = reader.getResultCode();
              if (reader.getProgress() == 100) {
                if (code == 1) {
                  statusList.setElementAt(strings.getLabel("cstWarning"), rowNum);
                }
                else {
                  statusList.setElementAt(strings.getLabel("done"), rowNum);
                }
              }
              else if (code == 3 || code == 2) {
                statusList.setElementAt(strings.getLabel("cstError"), rowNum);
              }
              else {
                statusList.setElementAt(strings.getLabel("fail"), rowNum);
              }
              refreshRow(rowNum);
              tasks.setElementAt(strings.getLabel("done"), i);
              reader.cancel();
              ++waitingCount;
            }
          }
        }
      }
      running = false;
    }
    
  public void actionPerformed(ActionEvent e) {
    Object o = e.getSource();
    if (o.equals(upgradeButton)) {
      //start thread running the "run" method
      if (running == false) {
        new Thread(this).start();
        upgradeButton.setEnabled(false);
      }
    }
    else if (o.equals(cancelButton)) {
      this.dispose();
    }
  }
  
  /**
   * cancels the frame
   * @see java.awt.Window#dispose()
   */
  public void dispose() {
    setBusyCursor(true);
    cancelled = true;
    
    //wait for running printer configs to stop:
    while (running == true) {
      PpmUtils.pause(100);
    }
    
    for(int i = 0; i < tasks.size(); ++i){
      Object task = tasks.elementAt(i);
      if(task instanceof PrinterConfigReader){
        ((PrinterConfigReader)task).cancel();
      }
    }
    
    super.dispose();
    setBusyCursor(false);
  }// dispose
  
  /**
   * setBusyCursor
   *
   *
   */
  public void setBusyCursor(boolean enable) {
    // busy cursor is hour-glass type:
    if (enable) {
      setCursor(new Cursor(Cursor.WAIT_CURSOR));
    } else {
      setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
    }
  } // setBusyCursor
  
  /**
   * called when the window is closed
   * @param e
   */
  void onClose(WindowEvent e) {
    dispose();
  } // onClose
  
  /**
   * opens the settings dialog for a row
   */
  void openSettingsDialog(int selectedRow) {
      ButtonDialog dialog = new DownloadSettingsDialog(
          (PrinterSettings)settingsList.elementAt(selectedRow),
          this,
          selectedRow, ((ConfigSaveObject) configList.elementAt(selectedRow)));
      DialogPlacer.center(this, dialog);
      dialog.setVisible(true);
  } // openSettingsDialog
  
  /**
   * class for the config download table
   */
  static class ConfigTable extends JTable {
    
    Vector columnNames, rowData;
    
    /**
     * the parent frame
     */
    private final ConfigDownloadFrame owner;
    
    public ConfigTable(ConfigDownloadFrame owner) {
      this.owner = owner;
      columnNames = new Vector(0);
      rowData = new Vector(0);
      columnNames.addElement(owner.strings.getLabel("printer"));
      columnNames.addElement(owner.strings.getLabel("upgradeFile"));
      columnNames.addElement(owner.strings.getLabel("progress"));
      columnNames.addElement(owner.strings.getLabel("configurations"));
      setIntercellSpacing(new Dimension(2, 2));
      setModel(new ConfigTableModel(owner));
    } // ConfigTable
    
    public void addRowData(Vector rowData) {
      this.rowData.addElement(rowData);
      ((DefaultTableModel)getModel()).setDataVector(this.rowData, columnNames);
    } // addRowData
    
    public void processMouseEvent(MouseEvent e) {
      switch (e.getID()) {
        case MouseEvent.MOUSE_CLICKED:
          if (e.getClickCount() == 2 && getSelectedRow() >= 0 && owner.upgradeButton.isEnabled()) {
                owner.openSettingsDialog(getSelectedRow());
            }
            break;
      }
      super.processMouseEvent(e);
    } // processMouseEvent
    
  } // Class

  /**
   * the model for the config table; its cells are read-only
   *
   */
  static class ConfigTableModel extends DefaultTableModel {
    
    /**
     * the parent frame
     */
    private final ConfigDownloadFrame owner;
    
    ConfigTableModel(ConfigDownloadFrame owner) {
      this.owner = owner;
    }// ConfigTableModel
    
    public boolean isCellEditable(int row, int col) {
      return false;
    } // isCellEditable
    
  } // class
  
} // class
