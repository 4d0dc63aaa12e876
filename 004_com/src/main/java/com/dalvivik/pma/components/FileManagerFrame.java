package com.dalvivik.pma.components;

import com.dalvivik.pma.layout.GridBagConstraintsCreator;
import com.dalvivik.pma.widget.OverlayRepository;
import com.dalvivik.pma.printerdb.PrinterDataBase;
import com.dalvivik.pma.event.PrinterWaiter;
import com.dalvivik.pma.ui.RetryPasswordDialog;
import com.dalvivik.pma.util.ExtensionFileChooser;
import com.dalvivik.pma.util.FlashFileUploader;
import com.dalvivik.pma.util.FlashImage;
import com.dalvivik.pma.util.ResourceUiFactory;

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

public class FileManagerFrame extends JFrame implements Observer
{
  private ResourceUiFactory resources = new ResourceUiFactory('e', "com.dalvivik.pma.resources.Maint");
  private PrinterDataBase printerDataBase = null;
  private JLabel statusLabel = new JLabel(resources.getLabel("idle"));
  private Timer statusTimer;
  private FfsStatus[] printers = new FfsStatus[0];
  private JList printerList = new JList()
  {
    public String getToolTipText(MouseEvent evt)
    {
      // get item index
      int index = locationToIndex(evt.getPoint());
      if(index == -1)
      {
        return null;
      }

      // get item
      Object item = getModel().getElementAt(index);

      // return the printer status
      if(item instanceof FfsStatus)
      {
        return ((FfsStatus)item).getStatusText();
      }
      return null;
    }
  };
  private FileListModel fileListModel = new FileListModel();
  private JList fileList = new JList(fileListModel);
  private volatile boolean busy = false;
  private ListSelectionListener selectionListener = new ListSelectionListener()
  {
    public void valueChanged(ListSelectionEvent evt)
    {
      // List selection changes made by the worker itself, such as scrolling to the entry being
      // loaded or deleted, are ignored here so they do not rebuild the file list mid-operation.
      if(FileManagerFrame.this.busy)
      {
        // ignore event while busy
        return;
      }

      Object obj = evt.getSource();
      if(obj == FileManagerFrame.this.printerList)
      {
        // printer list
        updateSelection();
      }
      else if(obj == FileManagerFrame.this.fileList)
      {
        // ffs list
        updateButtons();
      }
    }
  };

  public FileManagerFrame(JFrame owner, PrinterDataBase dataBase)
  {
    try
    {
      // initialize
      setTitle(resources.getTitle("fileManager"));
      printerDataBase = dataBase;
      printerList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

      // build layout
      buildLayout();

      // place frame
      com.dalvivik.pma.ui.DialogPlacer.place(owner, this);

      // register the tooltip manager
      ToolTipManager.sharedInstance().registerComponent(printerList);
    }
    catch(Exception ex)
    {
      ex.printStackTrace();
    }
  }

  /**
   * Reload the printer list
   * @see com.dalvivik.pma.printerdb.PrinterDataBase
   * @return true if the printerList contains at least one printer.
   */
  public boolean refreshPrinters()
  {
    return loadPrinters();
  }

  protected void processWindowEvent(WindowEvent evt)
  {
    if(evt.getID() == WindowEvent.WINDOW_CLOSING)
    {
      // Closing is refused while a worker runs, so the frame cannot be disposed with a printer
      // session still open.
      if(busy)
      {
        JOptionPane.showMessageDialog(evt.getWindow(),
                                      resources.getMessage("uploadInProgress"),
                                      resources.getTitle("information"),
                                      JOptionPane.INFORMATION_MESSAGE);
      }
      else
      {
        super.processWindowEvent(evt);
      }
    }
    else
    {
      super.processWindowEvent(evt);
    }
  }

  private void buildLayout() throws Exception
  {
    // add actions
    String[] arr =
    {
      "statusTimer",
      "getFileInfo",
      "upload",
      "reset",
      "delete",
      "optimize",
      "deleteAndOptimize",
      "saveas"
    };

    StatusAction temp;
    // Each action is registered under its own name, which StatusAction later reads back to choose
    // between the timer refresh and a background command.
    for(int i = 0; i < arr.length; i++)
    {
      temp = new StatusAction(arr[i]);
      resources.putAction(temp.getValue(AbstractAction.NAME), temp);
    }

    // build panels
    JButton showButton = new JButton(resources.getAction("getFileInfo"));
    showButton.setText(resources.getLabel("getFileInfo"));

    JButton uploadButton = new JButton(resources.getAction("upload"));
    uploadButton.setText(resources.getLabel("upload"));

    JButton resetButton = new JButton(resources.getAction("reset"));
    resetButton.setText("Refresh");

    JButton deleteButton = new JButton(resources.getAction("delete"));
    deleteButton.setText(resources.getLabel("delete"));

    JButton optimizeButton = new JButton(resources.getAction("optimize"));
    optimizeButton.setText(resources.getLabel("optimize"));

    JButton deleteOptimizeButton = new JButton(resources.getAction(
        "deleteAndOptimize"));
    deleteOptimizeButton.setText(resources.getLabel("deleteAndOptimize"));

    JButton saveAsButton = new JButton(resources.getAction("saveas"));
    saveAsButton.setText(resources.getLabel("saveas"));

    // status
    statusLabel.setBorder(new SoftBevelBorder(SoftBevelBorder.LOWERED));

    // printer list panel
    JPanel pnlPrinters = new JPanel(new GridBagLayout());
    pnlPrinters.add(new JLabel(resources.getLabel("printerList")),
                    new GridBagConstraintsCreator(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                                        GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
    pnlPrinters.add(resetButton,
                    new GridBagConstraintsCreator(1, 0, 1, 1, 1.0, 1.0, GridBagConstraints.EAST,
                                        GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));

    // button panel
    JPanel pnlButtons = new JPanel(new GridBagLayout());

    // get file info
    pnlButtons.add(showButton,
                   new GridBagConstraintsCreator(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTH,
                                       GridBagConstraints.HORIZONTAL, new Insets(0, 0, 5, 0), 0, 0));

    // optimize
    pnlButtons.add(optimizeButton,
                   new GridBagConstraintsCreator(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.NORTH,
                                       GridBagConstraints.HORIZONTAL, new Insets(0, 0, 5, 0), 0, 0));

    // separator
    pnlButtons.add(new JSeparator(),
                   new GridBagConstraintsCreator(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.NORTH,
                                       GridBagConstraints.HORIZONTAL, new Insets(0, 0, 5, 0), 0, 0));

    // upload
    pnlButtons.add(uploadButton,
                   new GridBagConstraintsCreator(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.NORTH,
                                       GridBagConstraints.HORIZONTAL, new Insets(0, 0, 5, 0), 0, 0));

    // delete
    pnlButtons.add(deleteButton,
                   new GridBagConstraintsCreator(0, 4, 1, 1, 0.0, 0.0, GridBagConstraints.NORTH,
                                       GridBagConstraints.HORIZONTAL, new Insets(0, 0, 5, 0), 0, 0));

    // delete and optimize
    pnlButtons.add(deleteOptimizeButton,
                   new GridBagConstraintsCreator(0, 5, 1, 1, 0.0, 0.0, GridBagConstraints.NORTH,
                                       GridBagConstraints.HORIZONTAL, new Insets(0, 0, 5, 0), 0, 0));

    // save
    pnlButtons.add(saveAsButton,
                   new GridBagConstraintsCreator(0, 6, 1, 1, 1.0, 1.0, GridBagConstraints.NORTH,
                                       GridBagConstraints.HORIZONTAL, new Insets(0, 0, 5, 0), 0, 0));

    // base panel
    JPanel basePanel = new JPanel(new GridBagLayout());

    // first column
    // printer list panel
    basePanel.add(pnlPrinters,
                  new GridBagConstraintsCreator(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
                                      GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 0), 0, 0));

    // list of printers
    JScrollPane scrollPrinters = new JScrollPane(printerList);
    scrollPrinters.setPreferredSize(new Dimension(250, 350));
    basePanel.add(scrollPrinters,
                  new GridBagConstraintsCreator(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER,
                                      GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

    // middle column - button panel
    basePanel.add(pnlButtons,
                  new GridBagConstraintsCreator(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.NORTH,
                                      GridBagConstraints.BOTH, new Insets(0, 5, 0, 5), 0, 0));

    // last column
    basePanel.add(new JLabel(resources.getLabel("fileList")),
                  new GridBagConstraintsCreator(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                                      GridBagConstraints.NONE, new Insets(5, 5, 0, 5), 0, 0));
    JScrollPane fileListPane = new JScrollPane(fileList);
    fileListPane.setPreferredSize(new Dimension(250, 350));
    basePanel.add(fileListPane,
                  new GridBagConstraintsCreator(2, 1, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER,
                                      GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

    Container cp = this.getContentPane();
    cp.setLayout(new BorderLayout());
    cp.add(basePanel, BorderLayout.CENTER);
    cp.add(statusLabel, BorderLayout.SOUTH);

    // Every 10 seconds the label falls back to the selected printer's status, unless showStatus
    // has restarted the timer with a longer delay.
    statusTimer = new Timer(10000, resources.getAction("statusTimer"));
    statusTimer.start();
    fileList.addListSelectionListener(selectionListener);
    printerList.addListSelectionListener(selectionListener);

    pack();
  }

  /**
   * Runs the action on a worker thread.
   * @param action the action handle.
   */
  private void runAction(final String action)
  {
    // Check and set of busy happen under one lock so two quick clicks cannot both start a worker;
    // the loser gets the "in progress" message instead.
    synchronized(this)
    {
      if(busy)
      {
        JOptionPane.showMessageDialog(this,
                                      resources.getMessage("uploadInProgress"),
                                      resources.getTitle("information"),
                                      JOptionPane.INFORMATION_MESSAGE);

        return;
      }
      else
      {
        busy = true;
      }
    }

    // run the action in the background
    Thread task = new Thread()
    {
      public void run()
      {
        try
        {
          setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
          dispatchAction(action);
        }
        catch(Exception e)
        {
          showStatus("Error proccessing '" + resources.getLabel(action) + "' - " + e.getMessage(), 10);
        }
        finally
        {
          // Cleared on every exit path, including failures, so a failed command never leaves the
          // frame refusing further actions or blocking the window close.
          busy = false;
          updateButtons();
          setCursor(Cursor.getDefaultCursor());
        }
      }
    };

    task.start();
  }

  /**
   * Dispatches the action.
   * @param action the action handle.
   * @throws Exception on error
   */
  private void dispatchAction(String action) throws Exception
  {
    if(action.equals("reset"))
    {
      loadPrinters();
    }
    else if( (action.equals("saveas")) )
    {
      saveSelectedFiles();
    }
    else
    {
      runPrinterCommand(action);
    }
  }

  /**
   * Run a firmware command action
   * @param action the action handle.
   * @throws Exception on error
   */
  private void runPrinterCommand(String action) throws Exception
  {
    // fetch printer status
    FfsStatus status;
    Object obj = printerList.getSelectedValue();
    if(obj instanceof FfsStatus)
    {
      status = (FfsStatus)obj;
    }
    else
    {
      throw new Exception(resources.getMessage("selectPrinter"));
    }

    // obtain session
    status.session = printerDataBase.attachPrinter(status.printerName);
    showStatus(resources.getLabel("connecting"), 180);

    if(status.session == null)
    {
      status.lastStatus = "Printer not found, use 'Refresh' option to sync with printer database.";
      throw new Exception(status.lastStatus);
    }

    // we need exclusive access
    if(! status.session.tryClaimOwner(this))
    {
      status.lastStatus = resources.getMessage("couldNotGetExclusiveAccess");
      throw new Exception(status.lastStatus);
    }

    // open session
    PrinterWaiter result = status.session.openSessionWithLabel(this, statusLabel);
    if(result != null)
    {
      try
      {
        // ffsState drives which buttons are enabled; a value above zero enables delete and, with
        // trashed space, optimize.
        status.ffsState = status.session.getFirmwareVersion();
        // run ffs command
        if(action.equals("getFileInfo"))
        {
          loadFileList(status, true);
        }
        else if(action.equals("optimize"))
        {
          optimizeFlash(status);
        }
        else if(action.equals("upload"))
        {
          uploadSelectedFiles(status);
        }
        else if(action.equals("delete"))
        {
          deleteSelectedFiles(status, false);
        }
        else if(action.equals("deleteAndOptimize"))
        {
          deleteSelectedFiles(status, true);
        }

        // mark status
        status.lastStatus = resources.getLabel(action) + " " + resources.getLabel("completed");
        showStatus(status.lastStatus, 3);
      }
      catch(Exception ex)
      {
        status.lastStatus = ex.getMessage();
        showStatus("Status '" + resources.getLabel(action) + "' - " + status.lastStatus, 10);
      }
      finally
      {
        printerList.repaint();

        // close
        result.detach();
      }
    }
    else
    {
      status.lastStatus = statusLabel.getText();
      showStatus("Status '" + resources.getLabel(action) + "' - " + status.lastStatus, 10);
    }
    // Runs after every path that opened or failed to open a session, ending the session countdown
    // for this frame.
    status.session.setCountdown(this, 0);
  }

  /**
   * Load the file list
   * @param ps the printer status.
   * @param allowFallback if no file headers are received and this
   *        parm is set, try loading files using the old method.
   * @throws Exception on error
   */
  private void loadFileList(FfsStatus ps, boolean allowFallback) throws Exception
  {
    ps.operation = 1;
    printerList.repaint();

    // first we need to load the counters
    ps.parseCounters(ps.session.fetchFlashFileInfo(this, statusLabel));

    Vector curFfsList = ps.session.listFlashFiles(this, statusLabel);
    // A null list means the printer sent no file headers; only then, and only when allowed, the
    // older bulk upload is tried. With fallback off, a null list is treated as an empty one.
    if( (curFfsList == null) && allowFallback)
    {
      showStatus("No file headers received, revert to old method.", 99);

      // try older method
      FlashFileUploader uploader = new FlashFileUploader();
      try
      {
        // The countdown is reset and ownership reclaimed afterwards, since the older uploader
        // drives the session on its own.
        ps.session.setCountdown(this, 0);
        observe(uploader);
        uploader.uploadFiles(ps.session, false, false);
        ps.fileList = uploader.getFiles();
      }
      catch(Exception ex)
      {
        ps.fileList = null;
      }
      finally
      {
        stopObserving(uploader);
        ps.session.tryClaimOwner(this);
      }
    }
    else
    {
      ps.fileList = (curFfsList == null) ? new Object[0] : curFfsList.toArray(); // convert to array
    }

    // strip panovly
    ps.operation = 5;
    if(ps.fileList != null)
    {
      // build the file list
      Object[] curFfsList1 = ps.fileList;
      FlashImage curFlashImage;

      // for each file
      ps.fileList = new FileEntry[curFfsList1.length];
      for(int i = 0; i < curFfsList1.length; i++)
      {
        curFlashImage = (FlashImage) curFfsList1[i];
        // Panovly overlay entries are left as null slots rather than removed, so the array keeps
        // the same length as the received list and indexes still match.
        if(!OverlayRepository.isPanovlyKey(curFlashImage.getName()))
        {
          // create new image
          FileEntry ff = new FileEntry();
          ff.image = curFlashImage;
          ps.fileList[i] = ff;
        }
      }
    }
    else if(allowFallback)
    {
      // initialize
      ps.fileList = new FileEntry[0];
    }

    // fill list
    fileListModel.setItems(ps.fileList);
    printerList.repaint();
    updateSelection();

    // no files?
    if(ps.fileList.length <= 0)
    {
      throw new Exception(resources.getMessage("noFilesFound"));
    }
  }

  /**
   * Optimize flash file system
   * @param ps the printer status.
   * @throws Exception on error
   */
  private void optimizeFlash(FfsStatus ps) throws Exception
  {
    // make sure we can talk
    if(ps.session.canSend())
    {
      ps.operation = 2;
      printerList.repaint();

      if(ps.session.optimizeFileSystem(this, statusLabel))
      {
        // disable the optimize action
        resources.getAction("optimize").setEnabled(false);

        ps.operation = 0;
        // Marked as unknown after optimizing, which disables delete until file info is fetched
        // again.
        ps.ffsState = -1;
      }
      else
      {
        throw new Exception(resources.getMessage("optimizeFailed"));
      }
    }
    else
    {
      throw new Exception(resources.getMessage("securityViolation"));
    }
  }

  /**
   * Upload selected files
   * @param ps the printer status.
   * @throws Exception on error
   */
  private void uploadSelectedFiles(FfsStatus ps) throws Exception
  {
    // we need to get the data now...
    ps.operation = 4;
    printerList.repaint();

    showStatus(resources.getLabel("uploadFlashData"), 99);

    // load images that have no data
    FlashImage image;
    int[] selidx = fileList.getSelectedIndices();
    Object[] itemsSelected = fileList.getSelectedValues();
    for(int j = 0; j < itemsSelected.length; j++)
    {
      FileEntry entry = (FileEntry)itemsSelected[j];
      image = entry.image;
      byte[] data = image.getData();
      // Only entries without data are read from the printer; ones already fetched are skipped.
      if( data == null || data.length == 0)
      {
        entry.state = 1;
        fileList.repaint();

        // let'em know...
        image.setLoading(true);
        fileList.setSelectedValue(entry, true); // scroll to

        // ok, get the data
        image.setData(ps.session.readFileBytes(image.getName(), this, statusLabel, entry.image.isFlag()));
        image.setLoading(false);

        entry.state = 0;
        fileList.repaint();
      }
    }

    // restore selection
    fileList.setSelectedIndices(selidx);
  }

  /**
   * Delete selected files
   * @param ps the printer status.
   * @param optimize if set optimize flash file system after deleting the files.
   * @throws Exception on error
   */
  private void deleteSelectedFiles(FfsStatus ps, boolean optimize) throws Exception
  {
    // make sure we can delete
    if(ps.session.canSend())
    {
      ps.operation = 3;
      printerList.repaint();

      Object[] itemsSelected = fileList.getSelectedValues();
      if( (itemsSelected == null) || (itemsSelected.length <= 0))
      {
        return;
      }

      FileEntry entry;
      for(int m = 0; m < itemsSelected.length; m++)
      {
        showStatus("Deleting file " + (m + 1) + "/" + itemsSelected.length, 99);
        entry = (FileEntry)itemsSelected[m];
        fileList.setSelectedValue(entry, true);

        FlashImage image = entry.image;
        entry.state = 2;
        fileList.repaint(); // repaint the list

        // An entry is removed from the model only when the printer confirms the delete; failed
        // entries stay listed.
        if(ps.session.deleteFile(image.getName(), this, statusLabel, entry.image.isFlag()))
        {
          // delete file
          fileListModel.removeElement(entry);
        }
        entry.state = 0;
        fileList.repaint(); // repaint the list
      }

      // After deleting, either optimize or reload the list without the fallback, so the view
      // reflects what the printer now holds.
      if(optimize)
      {
        optimizeFlash(ps);
      }
      else
      {
        loadFileList(ps, false);
      }
    }
    else
    {
      throw new Exception(resources.getMessage("securityViolation"));
    }
  }

  /**
   * Listen for observable updates.
   * @param obs the observable object.
   * @param obj the notification.
   */
  public void update(Observable obs, Object obj)
  {
    // update status
    if(obj instanceof String)
    {
      showStatus( (String) obj, 99);
    }
  }

  /**
   * Show status on status label for seconds provided
   * @param status the status text to show.
   * @param seconds the number of seconds to keep the status on the label.
   */
  public void showStatus(String status, int seconds)
  {
    statusLabel.setText(status);
    // The status timer is reused to clear the message: after the given delay it shows the selected
    // printer's status again. For example, 10 seconds gives a 10000 ms delay.
    statusTimer.setInitialDelay(seconds * 1000);
    statusTimer.restart();
  }

  /**
   * Start observing the observable object.
   * @param obs the observable object.
   */
  private void observe(Observable obs)
  {
    obs.addObserver(this);
  }

  /**
   * Stop observing from the observable object.
   * @param obs the observable object.
   */
  private void stopObserving(Observable obs)
  {
    obs.deleteObserver(this);
  }

  /**
   * Is this form busy?
   * @return boolean
   */
  public boolean isBusy()
  {
    return busy;
  }

  public void saveSelectedFiles() throws Exception
  {
    // display file chooser
    ExtensionFileChooser chooser = new ExtensionFileChooser("pff", "Acmeprint Flash File");
    if(chooser.showSaveDialog(this) == JFileChooser.APPROVE_OPTION)
    {

      File file = chooser.getSelectedFile();
      if(file != null)
      {

        // get selected files
        Object[] itemsSelected = fileList.getSelectedValues();

        // create the output stream
        FileOutputStream output = new FileOutputStream(file);

        // for each
        for(int i = 0; i < itemsSelected.length; i++)
        {
          FileEntry entry = (FileEntry)itemsSelected[i];
          byte[] data = entry.image.getData();
          // Entries with no data yet are skipped, so the output file holds only fetched images,
          // each as header followed by data.
          if(data != null && data.length > 0)
          {
            // process
            if( entry.state == 5 || processFile(entry) )
            {
              entry.state = 3;
              fileList.repaint();

              // write header bytes
              output.write(entry.image.getHeader());

              // write data bytes
              output.write(data);

              entry.state = 5;
              fileList.repaint();
            }
          }
        }

        output.close();
      }
    }
  }

  private boolean processFile(FileEntry entry)
  {
    entry.state = 4;
    fileList.repaint();

    // process
    String name = entry.image.getName().trim();
    String subTitle = null;

    boolean encryptedFile = false;
    // Only these two named files carry a description that needs confirming in a password dialog;
    // any other file is saved without a prompt.
    if(name.equals("_gpiomap.dat"))
    {
      subTitle = com.dalvivik.pma.gpio.GpioEditorFrame.readDescription(entry.image.getData());
    }
    else if(name.equals("CSTFILES.ALL"))
    {
      subTitle = com.dalvivik.pma.pattern.PaaBase.readDescription(entry.image.getData());
      encryptedFile = true;
    }

    if(subTitle != null)
    {
      RetryPasswordDialog dlg = new RetryPasswordDialog(this, subTitle, encryptedFile);
      dlg.setSubtitle(name);
      dlg.setVisible(true);

      if(dlg.isValid())
      {
        return true;
      }
      else
      {
        // State 6 marks an entry the user declined, and it is left out of the saved file.
        entry.state = 6;
        fileList.repaint();
        return false;
      }
    }
    return true;
  }

  /**
   * Load the printers
   * @return true if at least one printer was found.
   */
  private boolean loadPrinters()
  {
    // fetch the printers
    com.dalvivik.pma.printerdb.ObservablePrinterGroup[] groups = printerDataBase.
        getPrinters(printerDataBase.getRoot(), true, printerDataBase.getSelection() != null);

    // error?
    if(groups.length == 0)
    {
      // no printers where found.
      JOptionPane.showMessageDialog(this,
                                    resources.getMessage("onlyFoldersOrPrinters"),
                                    resources.getTitle("selectionError"),
                                    JOptionPane.ERROR_MESSAGE);
    }
    else
    {
      // initialize
      printers = new FfsStatus[groups.length];
      for(int i = 0; i < groups.length; i++)
      {
        printers[i] = new FfsStatus();
        printers[i].printerName = groups[i].getPrinterName();
      }

      // update the list
      fileListModel.setItems(new Object[0]);
      // The file list is cleared before the printers are replaced so it never shows files of a
      // printer no longer listed.
      printerList.setListData(printers);
      printerList.setSelectedIndex(0);

      //update the buttons
      resources.getAction("saveas").setEnabled(false);
    }

    return (groups.length > 0);
  }

  /**
   * Update component status
   */
  private void updateSelection()
  {
    // update the button status.
    Object obj = printerList.getSelectedValue();
    if(obj instanceof FfsStatus)
    {
      // intialize
      FfsStatus ps = (FfsStatus)obj;

      resources.getAction("getFileInfo").setEnabled(true);
      // Optimize is offered only when the firmware state is known and some flash space is trashed.
      resources.getAction("optimize").setEnabled(ps.ffsState > 0 &&
          (ps.trashedFlash > 0 || ps.emcTrashed > 0));

      // update the model.
      fileListModel.setItems(ps.fileList);
      if(fileListModel.getSize() > 0)
      {
        fileList.setSelectedIndex(0);
      }

      // update status
      if(!busy)
      {
        statusLabel.setText(ps.getStatusText());
      }
    }
    else
    {
      // disable all controls
      resources.getAction("getFileInfo").setEnabled(false);
      resources.getAction("optimize").setEnabled(false);
      fileListModel.setItems((Object[]) null);
    }

    updateButtons();
  }

  private void updateButtons()
  {
    if(fileList.getSelectedIndex() == -1)
    {
      resources.getAction("saveas").setEnabled(false);
      resources.getAction("upload").setEnabled(false);
      resources.getAction("delete").setEnabled(false);
      resources.getAction("deleteAndOptimize").setEnabled(false);
    }
    else
    {
      final Object[] itemsSelected = fileList.getSelectedValues();
      Action upload = resources.getAction("upload");
      Action saveAs = resources.getAction("saveas");
      upload.setEnabled(false);
      saveAs.setEnabled(false);

      for(int i = 0; i < itemsSelected.length; i++)
      {
        if(itemsSelected[i] instanceof FileEntry)
        {
          // Upload is enabled while any selected entry lacks data, and save while any has data;
          // both can be on together.
          if( ( ( (FileEntry)itemsSelected[i]).image.getData()) == null)
          {
            upload.setEnabled(true);
          }
          else
          {
            saveAs.setEnabled(true);
          }
        }
      }
      // update the buttons
      FfsStatus ps = (FfsStatus)printerList.getSelectedValue();
      resources.getAction("delete").setEnabled(ps.ffsState > 0);
      resources.getAction("deleteAndOptimize").setEnabled(ps.ffsState > 0);
    }
  }

  /**
   * Basic class to implement firmware action events.
   */
  class StatusAction extends AbstractAction
  {
    /**
     * Constructor
     * @param actionName the name of the action.
     */
    public StatusAction(String actionName)
    {
      super(actionName);
    }

    /**
     * Implementation of the action.
     * @param evt the action event.
     */
    public void actionPerformed(ActionEvent evt)
    {
      // fetch action name
      String action = getValue(NAME).toString();

      if(action.equals("statusTimer"))
      {
        // set ui status to the selected index printer status
        Object obj = printerList.getSelectedValue();
        if(obj instanceof FfsStatus)
        {
          FfsStatus ps = (FfsStatus)obj;
          statusLabel.setText(ps.getStatusText());
        }
        else
        {
          statusLabel.setText(resources.getLabel("idle"));
        }
      }
      else
      {
        // execute the action
        runAction(action);
      }
    }
  }
}
