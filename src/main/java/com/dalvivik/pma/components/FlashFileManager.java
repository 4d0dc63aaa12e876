/*
 * Shows a window listing the printers from a printer database and, for the selected printer, the
 * files held in its flash file system, with buttons to fetch the file list, read file contents
 * from the printer, delete files, optimize the flash and save loaded files to a local file. Every
 * button is an action registered in the resource handler under its key, and pressing one runs
 * processAction, which sets managerBusy and hands the key to executeAction on a new thread.
 * Printer work goes through performPrinterAction, which attaches the printer, takes exclusive
 * access, dispatches on the key, records lastStatus and releases access. Button enabling is
 * recomputed by printerListSelectionChanged and fileListSelectionChanged from the selected
 * printer's ffsVersion and trashed counters and from whether each file has data. A Swing timer,
 * rearmed by updateStatus, puts the selected printer's tool tip or the idle label back into the
 * status bar.
 */
package com.dalvivik.pma.components;

import com.dalvivik.pma.device.DefaultPrinterObserver;
import com.dalvivik.pma.device.Printer;
import com.dalvivik.pma.gpio.GpioBase;
import com.dalvivik.pma.layout.DialogManager;
import com.dalvivik.pma.layout.GridBagConstraintsCreator;
import com.dalvivik.pma.layout.PasswordValidator;
import com.dalvivik.pma.oppanel.OverlayRepository;
import com.dalvivik.pma.paa.PaaBase;
import com.dalvivik.pma.pdb.PrinterDataBase;
import com.dalvivik.pma.util.FileHandler;
import com.dalvivik.pma.util.FlashFileUploader;
import com.dalvivik.pma.util.PrinterFile;
import com.dalvivik.pma.util.ResourceHandler;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Observable;
import java.util.Observer;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.ListSelectionModel;
import javax.swing.Timer;
import javax.swing.ToolTipManager;
import javax.swing.border.SoftBevelBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class FlashFileManager extends JFrame implements Observer
{
   /**
    * Holds the labels and messages, and also the action objects that jbInit registers; every later
    * getAction lookup depends on that registration having run.
    */
   private ResourceHandler   resources      = new ResourceHandler('e', "com.dalvivik.pma.resources.Maint");
   private PrinterDataBase   pdb            = null;
   private JLabel            jlblStatus     = new JLabel(resources.getLabel("idle"));
   /**
    * Created in jbInit, so updateStatus and the timer action work only after jbInit has completed.
    */
   private Timer             statusTimer;
   /**
    * One entry per printer from the last reset; it starts empty and is replaced as a whole by
    * resetPrinterListActionPerformed.
    */
   private PrinterFlashFileSystemInfo        printerInfo[]  = new PrinterFlashFileSystemInfo[0];
   
   /**
    * Printer list whose per-row tool tip comes from the entry's getToolTip; returns null when
    * locationToIndex finds no row (for example an empty list) or the row is not a
    * PrinterFlashFileSystemInfo.
    */
   private JList             jlPrinterList  = new JList(){
						public String getToolTipText(MouseEvent me)
                        {
                          int row = locationToIndex(me.getPoint());   
						  if(row == -1) return null;
                          
						  Object element = getModel().getElementAt(row);
                        
                          if(element instanceof PrinterFlashFileSystemInfo)
                          {
                            PrinterFlashFileSystemInfo pffsInfo = (PrinterFlashFileSystemInfo)element; 
                            return pffsInfo.getToolTip();
                          }
                          return null;
                        }
   							      };
   
   private FileListModel     fileListModel  = new FileListModel();
   private JList             jlFileList     = new JList<>(fileListModel);
   
   /**
    * Volatile because it is set on the event thread and cleared on the worker thread; it blocks
    * new actions, window closing and selection handling while an operation runs.
    */
   private volatile boolean  managerBusy    = false;
    
   /**
    * Any exception during setup is printed and swallowed, so the window can exist even when jbInit
    * stopped partway.
    */
   public FlashFileManager(JFrame mfrm, PrinterDataBase pdb)
   {
     try 
     {
        this.setTitle(resources.getTitle("fileManager"));
        this.pdb = pdb;
        jlPrinterList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        jbInit();
        DialogManager.centerToParent(mfrm, this); 
        // Registration is what makes Swing call the overridden getToolTipText of the printer list.
        ToolTipManager.sharedInstance().registerComponent(jlPrinterList);
     } 
     catch (Exception e) 
     {
        e.printStackTrace();
     }
   }

   /**
    * Fills the printer list; returns false when the database yields no printers, after an error
    * dialog has been shown.
    */
   public boolean init()
   {
    return resetPrinterListActionPerformed();
   }
    
   /**
    * A close request while an operation runs only shows a message and skips the superclass, so the
    * window stays open; all other events pass through unchanged.
    */
   protected void processWindowEvent(WindowEvent e) 
   {
     if((e.getID() == WindowEvent.WINDOW_CLOSING) && managerBusy)
     {
      JOptionPane.showMessageDialog(e.getWindow(), resources.getMessage("uploadInProgress"), resources.getTitle("information"), JOptionPane.INFORMATION_MESSAGE);
     }
     else
     {  
      super.processWindowEvent(e);
     }
   }


  /**
   * Actions must be registered before the buttons are built, because each button looks its action
   * up by key; the "statusTimer" key gets an action but no button.
   */
  private void jbInit() throws Exception
  {
   
    String buttonKeys[] = {"statusTimer", "getFileInfo","upload", "reset", "delete", "optimize", "deleteAndOptimize", "saveas"};
    
    for(int i=0; i<buttonKeys.length; i++)
    {
      FlashFileManagerAction a = new FlashFileManagerAction(buttonKeys[i]);
      // The key under which the action is stored is its Action.NAME, which is the key string given
      // to the constructor, so lookups by key find it.
      resources.putCommand(a.getValue(Action.NAME).toString(), a);
    }
    
    JButton jbtnGetFiles = new JButton(resources.getAction("getFileInfo"));
      jbtnGetFiles.setText(resources.getLabel("getFileInfo"));
    JButton jbtnUpload = new JButton(resources.getAction("upload"));
      jbtnUpload.setText(resources.getLabel("upload"));
    // The button runs the "reset" action but carries the "refresh" label.
    JButton jbtnUpdate = new JButton(resources.getAction("reset"));    
      jbtnUpdate.setText(resources.getLabel("refresh"));
    JButton jbtnDelete = new JButton(resources.getAction("delete"));
      jbtnDelete.setText(resources.getLabel("delete"));
    JButton jbtnOptimze = new JButton(resources.getAction("optimize"));
      jbtnOptimze.setText(resources.getLabel("optimize"));
    JButton jbtnDelAndOptimze = new JButton(resources.getAction("deleteAndOptimize"));
      jbtnDelAndOptimze.setText(resources.getLabel("deleteAndOptimize"));
    JButton jbtnSave = new JButton(resources.getAction("saveas"));
      jbtnSave.setText(resources.getLabel("saveas"));
   
   jlblStatus.setBorder(new SoftBevelBorder(SoftBevelBorder.LOWERED));
   
   JPanel jpnlAbovePL = new JPanel(new GridBagLayout());
      jpnlAbovePL.add(new JLabel(resources.getLabel("printerList")), new GridBagConstraintsCreator(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, 0, new Insets(0, 0, 0, 0), 0, 0));
      jpnlAbovePL.add(jbtnUpdate, new GridBagConstraintsCreator(1, 0, 1, 1, 1.0, 1.0, GridBagConstraints.EAST, 0, new Insets(0, 0, 0, 0), 0, 0));
      
   JPanel jpnlOptions = new JPanel(new GridBagLayout());
      jpnlOptions.add(jbtnGetFiles,new GridBagConstraintsCreator(0, 0, 1, 1, 0, 0, GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 5, 0), 0, 0));
      jpnlOptions.add(jbtnOptimze, new GridBagConstraintsCreator(0, 1, 1, 1, 0, 0, GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 5, 0), 0, 0));
      
      jpnlOptions.add(new JSeparator(), new GridBagConstraintsCreator(0, 2, 1, 1, 0, 0, GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 5, 0), 0, 0));
      
      jpnlOptions.add(jbtnUpload, new GridBagConstraintsCreator(0, 3, 1, 1, 0, 0, GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 5, 0), 0, 0));
      jpnlOptions.add(jbtnDelete, new GridBagConstraintsCreator(0, 4, 1, 1, 0, 0, GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 5, 0), 0, 0));
      jpnlOptions.add(jbtnDelAndOptimze, new GridBagConstraintsCreator(0, 5, 1, 1, 0, 0, GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 5, 0), 0, 0));
      // The last button takes weight 1.0 so it absorbs the spare space and, with NORTH anchoring,
      // keeps the column of buttons packed at the top.
      jpnlOptions.add(jbtnSave, new GridBagConstraintsCreator(0, 6, 1, 1, 1.0, 1.0, GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 5, 0), 0, 0));
      
   JPanel jpnlCenter = new JPanel(new GridBagLayout());
      jpnlCenter.add(jpnlAbovePL, new GridBagConstraintsCreator(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 0), 0, 0));
      JScrollPane jspPrinterList = new JScrollPane(jlPrinterList);
      jspPrinterList.setPreferredSize(new Dimension(250,350));
      jpnlCenter.add(jspPrinterList, new GridBagConstraintsCreator(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
      jpnlCenter.add(jpnlOptions, new GridBagConstraintsCreator(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.NORTH, GridBagConstraints.BOTH, new Insets(0, 5, 0, 5), 0, 0));
      jpnlCenter.add(new JLabel(resources.getLabel("fileList")), new GridBagConstraintsCreator(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, 0, new Insets(5, 5, 0, 5), 0, 0));
      JScrollPane jspFileList = new JScrollPane(jlFileList);
      jspFileList.setPreferredSize(new Dimension(250,350));
      jpnlCenter.add(jspFileList, new GridBagConstraintsCreator(2, 1, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
   
   Container c = this.getContentPane();
      c.setLayout(new BorderLayout());
      c.add(jpnlCenter, BorderLayout.CENTER);
      c.add(jlblStatus, BorderLayout.SOUTH);
    
    // The first tick comes after 10 s and later ticks every 10 s; updateStatus changes only the
    // initial delay, so a status message stays for its own time and the 10 s cycle follows.
    statusTimer = new Timer(10000, resources.getAction("statusTimer"));
    statusTimer.start();

    // One listener serves both lists and tells them apart by event source.
    jlFileList.addListSelectionListener(listSelectionListener);
    jlPrinterList.addListSelectionListener(listSelectionListener);
   
    pack();
  }  
  
  /**
   * A single action class serves every key; actionPerformed branches on the stored name.
   */
  class FlashFileManagerAction extends AbstractAction {

    public FlashFileManagerAction(String text) {
      super(text);
    }

    public void actionPerformed(ActionEvent e) 
    {
      String act = getValue(Action.NAME).toString();
      
      // Timer ticks run on the event thread and bypass the busy check, so the status bar can be
      // reset even while an operation is running.
      if(act.equals("statusTimer"))
      {
          Object selected = jlPrinterList.getSelectedValue();
          if(selected instanceof PrinterFlashFileSystemInfo)
          {
            PrinterFlashFileSystemInfo pffsInfo = (PrinterFlashFileSystemInfo)selected; 
            jlblStatus.setText(pffsInfo.getToolTip());
          }
          else
          {
            jlblStatus.setText(resources.getLabel("idle"));
          }
      }
      else
      {
        processAction(act);
      }
      
    }
  }

  /**
   * The check and the set happen together under the lock, so of two quick clicks only the first
   * starts a thread and the second gets the busy message.
   */
  private void processAction(final String act)
  {
      synchronized(this)
      {
        if(managerBusy)
        {
          JOptionPane.showMessageDialog(this, resources.getMessage("uploadInProgress"), resources.getTitle("information"), JOptionPane.INFORMATION_MESSAGE);
          return;  
        }
        managerBusy = true;
      }
      
      // The action runs off the event thread so the window keeps repainting and can show progress
      // while the printer is contacted.
      Thread t = new Thread()
      {
        public void run()
        {
            try
            {
              
              FlashFileManager.this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
              executeAction(act);
             
            }
            catch(Exception e)
            {
              // Any failure not handled deeper ends up in the status bar for 10 s, prefixed with
              // the action's label.
              FlashFileManager.this.updateStatus(ResourceHandler.getMessageText("ffs23") + " '" + resources.getLabel(act) + "' - " + e.getMessage(), 10);
            }
            finally
            { 
              // The selection listener ignored events while the flag was set, so after clearing it
              // the button states are recomputed here.
              managerBusy = false;
              fileListSelectionChanged();
              FlashFileManager.this.setCursor(Cursor.getDefaultCursor());
            }
        }
      };
      
      t.start();
      
  }

  /**
   * "reset" and "saveas" need no printer; every other key goes through performPrinterAction.
   */
  private void executeAction(String act) throws Exception
  {
      if(act.equals("reset"))
      {
         resetPrinterListActionPerformed(); 
      }
      else if(act.equals("saveas"))
      {
         saveFlashFiles();
      }
      else
      {
         performPrinterAction(act); 
      }

  }
  
  private void performPrinterAction(String act) throws Exception
  {
      Object selected = jlPrinterList.getSelectedValue();
      
      if(!(selected instanceof PrinterFlashFileSystemInfo))
      {
        throw new Exception(resources.getMessage("selectPrinter"));
      }
                        
      PrinterFlashFileSystemInfo printerInfo = (PrinterFlashFileSystemInfo)selected;
      // The printer is attached again on each action, replacing any reference kept from an earlier
      // action.
      printerInfo.printer = pdb.attachPrinter(printerInfo.printerName);
      
      // A 180 s delay keeps the timer from overwriting the connecting message while the connection
      // is set up.
      updateStatus(resources.getLabel("connecting"), 180);  
      
      // The reason is stored in lastStatus before throwing, so the entry keeps it after
      // processAction reports the failure.
      if (printerInfo.printer == null)
      {
         printerInfo.lastStatus = ResourceHandler.getMessageText("ffs20") + " '" + ResourceHandler.getLabelText("refresh") + "' " + ResourceHandler.getMessageText("ffs21");
         throw new Exception(printerInfo.lastStatus);  
      }

      // Failing here throws before any observer exists, so there is nothing to release and
      // giveUpExclusiveAccess is not reached.
      if (printerInfo.printer.getExclusiveAccess(this) == false)
      {
        printerInfo.lastStatus = resources.getMessage("couldNotGetExclusiveAccess");
        throw new Exception(printerInfo.lastStatus);
      }

      // A null observer takes the else branch, where the status label text at that moment is
      // recorded as the reason.
      DefaultPrinterObserver printerObserver = printerInfo.printer.getObserverForExclusiveOwner(this, jlblStatus);
      
      if (printerObserver != null)
      {
        try
        {
          // ffsVersion is read before dispatching; fileListSelectionChanged enables delete only
          // when it is above zero.
          printerInfo.ffsVersion = printerInfo.printer.getFlashFileVersion();
          
          if (act.equals("getFileInfo"))
          {
            getFilesActionPerformed(printerInfo, true);
          }
          else if (act.equals("optimize"))
          {
            optimizeActionPerformed(printerInfo);
          }
          else if (act.equals("upload"))
          {
            uploadData(printerInfo);
          }
          else if (act.equals("delete"))
          {
            deleteFilesActionPerformed(printerInfo, false);
          }
          else if (act.equals("deleteAndOptimize"))
          {
            deleteFilesActionPerformed(printerInfo, true);
          }
          
          // Success is shown for 3 s; an unmatched key also reaches this line and reports
          // completion.
          printerInfo.lastStatus = resources.getLabel(act) + " " + resources.getLabel("completed");
          updateStatus(printerInfo.lastStatus, 3);
        }
        catch(Exception e)
        {
          // Failures from the dispatched action are handled here as status text, so the disconnect
          // and the release of access below still run.
          printerInfo.lastStatus = e.getMessage();
          updateStatus(ResourceHandler.getLabelText("status") + " '" + resources.getLabel(act) + "' - " + printerInfo.lastStatus, 10);   
        }
        finally
        {
          jlPrinterList.repaint();
          printerObserver.disconnect();
        }
      }
      else
      {
        printerInfo.lastStatus = jlblStatus.getText();
        updateStatus(ResourceHandler.getLabelText("status") + " '" + resources.getLabel(act) + "' - " + printerInfo.lastStatus, 10);
      }
      
      // Reached on both branches once exclusive access was obtained, so access is released whether
      // or not the action succeeded.
      printerInfo.printer.giveUpExclusiveAccess(this, 0);
      
  }
  
  /**
   * With byUser true, a printer that returns no headers is read through FlashFileUploader instead;
   * with byUser false it is treated as having no files.
   */
  private void getFilesActionPerformed(PrinterFlashFileSystemInfo pInfo, boolean byUser) throws Exception
  {
      pInfo.status = 1;
      jlPrinterList.repaint();
      pInfo.setFlashFileInfo(pInfo.printer.getFlashFileInfo(this, jlblStatus));
      // Headers come back as null when unavailable, which selects the fallback path below when the
      // user asked.
      Vector files = pInfo.printer.getFlashFileHeaders(this, jlblStatus);
      if(files == null && byUser)
      {
        updateStatus(ResourceHandler.getMessageText("ffs22"), 99);  
        // The fallback shows its status for 99 s; the uploader reports progress as String
        // notifications, which update() forwards to the status bar.
        FlashFileUploader upLoader = new FlashFileUploader();
            
        try
        {
           // Exclusive access is given up while the uploader runs and taken back in finally, so
           // performPrinterAction's later release still matches a held access; any uploader
           // failure leaves files null.
           pInfo.printer.giveUpExclusiveAccess(this, 0);
           addStatusUpdater(upLoader);
           upLoader.uploadFiles(pInfo.printer, false, false);
           pInfo.files = upLoader.getFiles();
        }
        catch(Exception e)
        {
          pInfo.files = null;
        }
        finally
        {
          removeStatusUpdater(upLoader);
          pInfo.printer.getExclusiveAccess(this);
        }
      }
      else
      {
           // For example, null headers with byUser false give an empty array, which then raises
           // noFilesFound below.
           pInfo.files = (files != null) ? files.toArray() : new Object[0];
      }

      pInfo.status = 5;
      
      if(pInfo.files != null)
      {
        // Each raw entry that is not an overlay is wrapped in a PrinterFileInfo, in the same order;
        // overlay entries get no wrapper and take no place in the wrapped array.
        Object printerFiles[] = pInfo.files;
        Vector<PrinterFileInfo> kept = new Vector<PrinterFileInfo>();
        
        for(int i=0; i<printerFiles.length; i++)
        {
          // Each raw entry is assumed to be a PrinterFile; for example, three entries with an
          // overlay in the middle leave two wrappers.
          PrinterFile printerFile = (PrinterFile)printerFiles[i];
          
          if(!OverlayRepository.isOverlay(printerFile.getName())) // overlay files are left out of the file array
          {
            PrinterFileInfo pfi = new PrinterFileInfo();
            pfi.printerFile = printerFile;
            kept.add(pfi);
          }
          
        }
        pInfo.files = kept.toArray(new PrinterFileInfo[kept.size()]);
      }
      else if(byUser)
      {
        pInfo.files = new PrinterFileInfo[0];
      }
      
      fileListModel.setListData(pInfo.files);
      jlPrinterList.repaint();
      // Recomputes the buttons for the new list; this also selects the first file when there is
      // one.
      printerListSelectionChanged();
      
      // An empty result is thrown, and performPrinterAction shows it as the action's status.
      if(pInfo.files.length <= 0)
      {
        throw new Exception(resources.getMessage("noFilesFound"));
      }
      
  }

  /**
   * Needs full access; after a successful optimize the button is disabled and ffsVersion becomes
   * -1, so delete stays disabled until the file info is fetched again.
   */
  private void optimizeActionPerformed(PrinterFlashFileSystemInfo  pInfo) throws Exception
  {
      if (!pInfo.printer.haveFullAccess())
      {
        throw new Exception(resources.getMessage("securityViolation"));
      }

      pInfo.status = 2;
      jlPrinterList.repaint();
      
      if (!pInfo.printer.optimizeAndReboot(this, jlblStatus))
      {
        throw new Exception(resources.getMessage("optimizeFailed"));
      }
      
      resources.getAction("optimize").setEnabled(false);      
      pInfo.status = 0;
      pInfo.ffsVersion = -1;
  }
  
  private void uploadData(PrinterFlashFileSystemInfo  pInfo) throws Exception
  {
      pInfo.status = 4;
      jlPrinterList.repaint();
      updateStatus(resources.getLabel("uploadFlashData"), 99);
      // The selection is saved first because each fetched file is selected in turn below to show
      // progress.
      int indices[] = jlFileList.getSelectedIndices();
      Object objects[] = jlFileList.getSelectedValues();
      
      for(int i=0; i<objects.length; i++)
      {
        PrinterFileInfo pfi = (PrinterFileInfo)objects[i];
        PrinterFile file = pfi.printerFile;
        byte fileData[] = file.getData();
        
        // Only files with no data or empty data are read; files already loaded are skipped.
        if(fileData == null || fileData.length == 0)
        {
          pfi.status = 1;
          jlFileList.repaint();
          file.setLoading(true);
          jlFileList.setSelectedValue(pfi, true);
          // The file's own destination flag is passed along with its name when reading its
          // contents.
          file.setData(pInfo.printer.getFileData(file.getName(), this, jlblStatus, pfi.printerFile.isDestinedForEFC()));
          file.setLoading(false);
          pfi.status = 0;
          jlFileList.repaint();
        }
        
      }
      
      // Restores the selection the user had before the loop moved it.
      jlFileList.setSelectedIndices(indices);
      
  }
  
  
  /**
   * Needs full access; each file is removed from the list only when the printer reports the delete
   * succeeded, and a failed delete leaves the file in place.
   */
  private void deleteFilesActionPerformed(PrinterFlashFileSystemInfo pInfo, boolean optimize) throws Exception
  {
      if (!pInfo.printer.haveFullAccess())
      {
        throw new Exception(resources.getMessage("securityViolation"));
      }

      pInfo.status = 3;
      jlPrinterList.repaint();
      // The selection is taken once before the loop, because removing entries from the model
      // changes what the list holds.
      Object fileInfo[] = jlFileList.getSelectedValues();
  
      if(fileInfo == null || fileInfo.length <= 0)
      {
        // An empty selection returns without error, so performPrinterAction still reports the
        // action as completed.
        return;
      }
      
      for (int i=0; i<fileInfo.length; i++)
      {
        // Progress is shown as position over count, for example 2/5 for the second of five
        // selected files.
        updateStatus(ResourceHandler.getMessageText("ffs24") + " " + (i+1) + "/" + fileInfo.length, 99);
        PrinterFileInfo pfi = (PrinterFileInfo)fileInfo[i];
        jlFileList.setSelectedValue(pfi, true);
        PrinterFile file = pfi.printerFile;
        pfi.status = 2;
        jlFileList.repaint();
        
        if (pInfo.printer.deleteFlashFile(file.getName(), this, jlblStatus, pfi.printerFile.isDestinedForEFC()))
        {
          fileListModel.removeElement(pfi);
        }
        
        pfi.status = 0;
        jlFileList.repaint();  
      }

      if (optimize)
      {
        optimizeActionPerformed(pInfo);
      }
      else
      {
        // force to update the button status
        
        getFilesActionPerformed(pInfo, false);
      }

      
  }
  
  
 /**
  * Implementation of the observer 
  *
  */
  public void update(Observable o, Object arg)
  {
    // Only String notifications reach the status bar, each for 99 s; other arguments are ignored.
    if(arg instanceof String)
    {
       updateStatus((String)arg, 99);
    }
  }
    
  /**
   * The delay is given in seconds; for example 3 becomes an initial delay of 3000 ms, and restart
   * drops any tick that was pending.
   */
  public void updateStatus(String message, int timeInSeconds)
  {
      jlblStatus.setText(message);
      statusTimer.setInitialDelay(timeInSeconds*1000);
      statusTimer.restart();
  }
  
  private void addStatusUpdater(Observable o)
  {
      o.addObserver(this);
  }
  
  private void removeStatusUpdater(Observable o)
  {
      o.deleteObserver(this);
  }
  
  /**
   * True while any action runs, not only while reading file contents.
   */
  public boolean isUploading()
  {
      return managerBusy;
  }
  
  /**
   * Writes each selected file that holds data into one local file in selection order, its header
   * followed by its data; files without data are skipped.
   */
  public void saveFlashFiles() throws Exception
  { 
      FileHandler fileHandler = new FileHandler("pff", "Dalvivik " + ResourceHandler.getLabelText("flashFile"));
      
      if(fileHandler.showSaveDialog(this) == JFileChooser.APPROVE_OPTION)
      {
          File file = fileHandler.getSelectedFile();
          
          if(file == null)
          {
            return;
          }
          else
          {
            Object files[]= jlFileList.getSelectedValues();
            FileOutputStream fos = new FileOutputStream(file);
            
            for(int i=0; i<files.length; i++)
            {
                PrinterFileInfo pfi = (PrinterFileInfo)files[i];
                byte[] data = pfi.printerFile.getData();
                
                if(data != null && data.length > 0)
                {
                    // Status 5 is set right after a file is written, so a file saved once skips
                    // the password check on later saves.
                    if (pfi.status == 5 || checkPassword(pfi))
                    {
	                    pfi.status = 3;
	                    jlFileList.repaint();
	                    fos.write(pfi.printerFile.getHeader());
	                    fos.write(data);
	                    pfi.status = 5;
	                    jlFileList.repaint();
                    }
                }
            }
            
            fos.close();
          }
      }
  }

/**
 * Only two trimmed file names carry a password, which is taken from the file's own data; every
 * other file passes without a dialog.
 */
private boolean checkPassword(PrinterFileInfo pfi) {
	pfi.status = 4;
	jlFileList.repaint();
	String fileName = pfi.printerFile.getName().trim();
	String password = null;
	boolean decrypt = false;
	
	if (fileName.equals("_gpiomap.dat")) {
		password = GpioBase.getPassword(pfi.printerFile.getData());
	} else if (fileName.equals("CSTFILES.ALL")) {
		password = PaaBase.getPassword(pfi.printerFile.getData());
		decrypt = true;
	}
	
	if (password != null) {
		// Shown modally; a failed validation marks the file with status 6 and the caller leaves it
		// out of the saved file.
		PasswordValidator pwDlg = new PasswordValidator(this, password, decrypt);
		pwDlg.setIdentifier(fileName);
		pwDlg.setVisible(true);
		if (!pwDlg.isValid()) {
			pfi.status = 6;
			jlFileList.repaint();
			return false;
		}
	}	
	return true;
}

  private boolean resetPrinterListActionPerformed()
  {
      // Printers are gathered from the database root; the third argument is true whenever the
      // database has a selection.
      Printer printerArray[] =  pdb.getPrinters(pdb.getRoot(), true, (pdb.getSelection() != null));
      
      if (printerArray.length == 0)
      {
        JOptionPane.showMessageDialog(this,
                                  resources.getMessage("onlyFoldersOrPrinters"),
                                  resources.getTitle("selectionError"),
                                  JOptionPane.ERROR_MESSAGE);       
      }
      else
      {
        // New entries drop any file lists, versions or statuses fetched for the previous entries.
        printerInfo = new PrinterFlashFileSystemInfo[printerArray.length];
      
        for(int i=0; i<printerArray.length; i++)
        {
          printerInfo[i] = new PrinterFlashFileSystemInfo();
          printerInfo[i].printerName = printerArray[i].getName();
        }
              
        fileListModel.setListData(new Object[0]);
        jlPrinterList.setListData(printerInfo);
        // Selecting the first row fires the selection listener; through the reset action the
        // manager is busy, so the buttons are only recomputed later in processAction's finally
        // block.
        jlPrinterList.setSelectedIndex(0);
        resources.getAction("saveas").setEnabled(false);
      }
      
      return (printerArray.length > 0);
  }
    
  private void printerListSelectionChanged()
  {
     Object selected = jlPrinterList.getSelectedValue();
     
     if(selected instanceof PrinterFlashFileSystemInfo)
     {
         PrinterFlashFileSystemInfo pInfo = (PrinterFlashFileSystemInfo)selected;
     
         resources.getAction("getFileInfo").setEnabled(true);
         // Optimize is enabled only when a version has been read and at least one of the two
         // trashed counters is positive.
         resources.getAction("optimize").setEnabled(pInfo.ffsVersion > 0 && 
                                                    (pInfo.mainFlashTrashed > 0 || pInfo.efcFlashTrashed > 0));
     
         fileListModel.setListData(pInfo.files);
         
         if(fileListModel.getSize() > 0)
         {
           jlFileList.setSelectedIndex(0);
         }
     
         if(!managerBusy)
         {
           jlblStatus.setText(pInfo.getToolTip());
         }
     
     }
     else
     {
         resources.getAction("getFileInfo").setEnabled(false);
         resources.getAction("optimize").setEnabled(false);
         fileListModel.setListData((Object[])null);     
     }
     fileListSelectionChanged();
  }
  
  /**
   * Upload is enabled when any selected file has null data and save when any has data, so a mixed
   * selection enables both; delete needs ffsVersion above zero.
   */
  private void fileListSelectionChanged()
  {
     if(jlFileList.getSelectedIndex() == -1)
     {
         resources.getAction("saveas").setEnabled(false);
         resources.getAction("upload").setEnabled(false);
         resources.getAction("delete").setEnabled(false);
         resources.getAction("deleteAndOptimize").setEnabled(false);
     }
     else
     {
         Object objects[] = jlFileList.getSelectedValues();
         
         Action uploadAction = resources.getAction("upload"); 
         Action saveAction = resources.getAction("saveas");
         uploadAction.setEnabled(false);
         saveAction.setEnabled(false);
        
         for(int i=0; i<objects.length; i++)
         {
            if(objects[i] instanceof PrinterFileInfo)
            {
               PrinterFile pf = ((PrinterFileInfo)objects[i]).printerFile;
               
               if(pf.getData() == null)
               {
                  uploadAction.setEnabled(true);
               }
               else
               {
                  saveAction.setEnabled(true);
               }
            }
         }
         
         // Files are listed only for a selected printer, so a file selection implies that this
         // cast finds a PrinterFlashFileSystemInfo.
         PrinterFlashFileSystemInfo pInfo = (PrinterFlashFileSystemInfo)jlPrinterList.getSelectedValue();
         
         resources.getAction("delete").setEnabled(pInfo.ffsVersion > 0);
         resources.getAction("deleteAndOptimize").setEnabled(pInfo.ffsVersion > 0);
     }
  }

  /**
   * Events are dropped while busy, because the worker thread changes selections to show progress
   * and would otherwise trigger button updates partway through an operation.
   */
  private ListSelectionListener listSelectionListener = new ListSelectionListener(){
  
    public void valueChanged(ListSelectionEvent e)
    {
      if(managerBusy)
      return;
      
      Object source = e.getSource();
      
      if(source == jlPrinterList)
      {
        printerListSelectionChanged();
      }
      else if(source == jlFileList)
      {
        fileListSelectionChanged();
      }
    }
  
  };



}
