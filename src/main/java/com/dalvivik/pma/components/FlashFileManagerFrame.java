/*
 * Window that lists printers from a PrinterDataBase, fetches the flash file headers held by the
 * selected printer, downloads the data of selected entries and saves them to a local file. Button
 * clicks start worker threads, which call back into runOperation. That method connects to the
 * printer, locks the printer session, waits for a response, runs the listing or the download, and
 * then releases everything. The volatile uploadInProgress flag is the shared guard: it lets one
 * operation run at a time, disables the frame and blocks closing in the meantime. Status text set
 * through setStatus reverts to idle when statusTimer fires.
 */
package com.dalvivik.pma.components;

import com.dalvivik.pma.layout.GridBagConstraintsCreator;
import com.dalvivik.pma.pdb.PrinterDataBase;
import com.dalvivik.pma.pdb.PdbPrinter;
import com.dalvivik.pma.pdb.PrinterConnection;
import com.dalvivik.pma.pdb.ResponseWaiter;
import com.dalvivik.pma.products.ProductFrame;
import com.dalvivik.pma.ui.DialogPlacer;
import com.dalvivik.pma.util.FileChooser;
import com.dalvivik.pma.util.BundleEntry;
import com.dalvivik.pma.util.FileUploader;
import com.dalvivik.pma.util.ResourceUiFactory;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Observable;
import java.util.Observer;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.Timer;
import javax.swing.border.SoftBevelBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class FlashFileManagerFrame extends JFrame implements ActionListener, Observer {
  /**
   * Operation codes passed to runOperation; only ACTION_LIST and ACTION_UPLOAD select work in its
   * switch.
   */
  private final int ACTION_NONE = 0;
  private final int ACTION_LIST = 1;
  private final int ACTION_UPLOAD = 2;
  private ResourceUiFactory messages = ProductFrame.messages;
  /**
   * Filled by loadPrinters; startFileInfo refuses to start while this is null or empty.
   */
  private PdbPrinter[] printers = null;
  private PrinterDataBase database = null;
  private JButton getFileInfoButton = new JButton(this.messages.getString("getFileInfo"));
  private JButton uploadButton = new JButton(this.messages.getString("upload"));
  private JButton updateButton = new JButton(this.messages.getString("update"));
  private JButton saveAsButton = new JButton(this.messages.getString("saveas"));
  private JButton clearButton = new JButton(this.messages.getString("clear"));
  private JLabel statusLabel = new JLabel(this.messages.getString("idle"));
  private Timer statusTimer;
  private JList printerList = new JList();
  private JList fileList = new JList();
  private JFrame parent = this;

  /**
   * Volatile because worker threads set and clear it while the event thread reads it in
   * updateButtonStates, processWindowEvent and the start methods.
   */
  private volatile boolean uploadInProgress = false;
  /**
   * Shared by both lists, so a selection change in either one recomputes the button states.
   */
  private ListSelectionListener selectionListener = new ListSelectionListener() {
    public void valueChanged(ListSelectionEvent event) {
      FlashFileManagerFrame.this.updateButtonStates();
    }
  };

  /**
   * Recomputes enablement from the current selections; while an operation runs, it only disables
   * the whole frame. With files listed, Save As turns on if any selected entry has data, and
   * Upload turns on if any selected entry lacks it. For example, selecting one downloaded entry
   * and one empty entry enables both buttons.
   */
  private void updateButtonStates() {
    if (!this.uploadInProgress) {
      setEnabled(true);
      int statCount = this.fileList.getModel().getSize();
      boolean sel = this.printerList.getSelectedIndices().length > 0;
      // Fetching the listing is offered only while the file list is empty and a printer is
      // selected.
      this.getFileInfoButton.setEnabled((statCount == 0) && (sel));
      this.saveAsButton.setEnabled(false);
      if (statCount != 0) {
        this.uploadButton.setEnabled(false);
        Object[] list = this.fileList.getSelectedValues();
        for (int i = 0; i < list.length; i++)
          if ((list[i] instanceof BundleEntry)) {
            boolean hasData = ((BundleEntry)list[i]).getData() != null;
            if (!this.saveAsButton.isEnabled())
              this.saveAsButton.setEnabled(hasData);
            if (!this.uploadButton.isEnabled())
              this.uploadButton.setEnabled(!hasData);
          }
      }
      else {
        // With no files listed, Upload can still run, because uploadFlashData lists the files
        // first.
        this.uploadButton.setEnabled(sel);
      }
    }
    else {
      setEnabled(false);
    }
  }

  public FlashFileManagerFrame(JFrame parent, PrinterDataBase db) {
    try {
      setTitle(this.messages.getTitle("fileManager"));

      this.database = db;
      this.printerList.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);

      layoutComponents();

      DialogPlacer.centerFrame(parent, this);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  protected void processWindowEvent(WindowEvent event) {
    // 201 is WindowEvent.WINDOW_CLOSING; during an operation the close request is consumed and
    // only a message is shown, so the frame stays open.
    if ((event.getID() == 201) && (this.uploadInProgress))
      JOptionPane.showMessageDialog(event.getWindow(), this.messages.getMessage("uploadInProgress"), this.messages.getTitle("information"), JOptionPane.INFORMATION_MESSAGE);
    else
      super.processWindowEvent(event);
  }

  private void layoutComponents()
    throws Exception {
    Container content = getContentPane();
    content.setLayout(new GridBagLayout());

    Container sp = new JPanel(new BorderLayout());
    Container bp = new JPanel(new FlowLayout(0, 0, 5));
    bp.add(this.updateButton);
    sp.add(new JScrollPane(this.printerList), "Center");
    sp.add(bp, "South");

    Container fp = new JPanel(new BorderLayout());
    bp = new JPanel(new FlowLayout(0, 0, 5));
    bp.add(this.clearButton);
    bp.add(Box.createHorizontalStrut(5));
    bp.add(this.saveAsButton);
    fp.add(bp, "South");
    fp.add(new JScrollPane(this.fileList), "Center");
    fp.setPreferredSize(new Dimension(100, 40));

    this.statusLabel.setBorder(new SoftBevelBorder(1));

    content.add(new JLabel(this.messages.getString("printerList")), new GridBagConstraintsCreator(0, 0, 3, 1, 0.0D, 0.0D, 17, 0, new Insets(5, 5, 0, 5), 0, 0));

    content.add(new JLabel(this.messages.getString("fileList")), new GridBagConstraintsCreator(2, 0, 1, 1, 0.0D, 0.0D, 17, 0, new Insets(5, 5, 0, 5), 0, 0));

    content.add(sp, new GridBagConstraintsCreator(0, 1, 1, 3, 1.0D, 1.0D, 10, 1, new Insets(0, 5, 0, 0), 0, 0));

    content.add(this.uploadButton, new GridBagConstraintsCreator(1, 1, 1, 1, 0.0D, 0.0D, 14, 2, new Insets(0, 5, 5, 0), 0, 0));

    content.add(this.getFileInfoButton, new GridBagConstraintsCreator(1, 2, 1, 1, 0.0D, 0.0D, 14, 2, new Insets(0, 5, 5, 0), 0, 0));

    content.add(fp, new GridBagConstraintsCreator(2, 1, 1, 3, 1.0D, 1.0D, 10, 1, new Insets(0, 5, 0, 5), 0, 0));

    content.add(this.statusLabel, new GridBagConstraintsCreator(0, 4, 3, 1, 0.0D, 0.0D, 17, 1, new Insets(0, 0, 0, 0), 0, 0));

    // Registers the timer action in the shared messages object under its Name, so the next lines
    // can look it up by that name.
    String[] actions = { "statusTimer" };

    for (int i = 0; i < actions.length; i++) {
      AbstractAction action = new StatusAction(this, actions[i]);
      this.messages.putAction(action.getValue("Name"), action);
    }

    // The timer repeats every second. setStatus changes only its initial delay, so a message stays
    // up for that delay, and after that the label is reset to idle every second.
    this.statusTimer = new Timer(1000, this.messages.getAction("statusTimer"));
    this.statusTimer.start();

    // All action buttons start disabled until a selection change runs updateButtonStates.
    this.saveAsButton.setEnabled(false);
    this.uploadButton.setEnabled(false);
    this.getFileInfoButton.setEnabled(false);

    this.uploadButton.addActionListener(this);
    this.getFileInfoButton.addActionListener(this);
    this.updateButton.addActionListener(this);
    this.saveAsButton.addActionListener(this);
    this.clearButton.addActionListener(this);

    this.fileList.addListSelectionListener(this.selectionListener);
    this.printerList.addListSelectionListener(this.selectionListener);
  }

  /**
   * Writes each selected entry that has non-empty data into one file, as its header followed by
   * its data, in list order. Entries without data are skipped. Errors are printed and shown in a
   * dialog.
   */
  public void saveFiles()
  {
    FileChooser fc = new FileChooser("pff", "Dalvivik Flash File");
    if (fc.showSaveDialog(this) == 0) {
      try {
        File selFile = fc.getSelectedFile();

        if (selFile != null) {
          Object[] flist = this.fileList.getSelectedValues();
          FileOutputStream fos = new FileOutputStream(selFile);

          for (int i = 0; i < flist.length; i++) {
            byte[] data = ((BundleEntry)flist[i]).getData();

            if ((data != null) && (data.length > 0)) {
              fos.write(((BundleEntry)flist[i]).header());
              fos.write(data);
            }
          }

          fos.close();
        }
      } catch (Exception e) {
        e.printStackTrace();
        JOptionPane.showMessageDialog(this, e.toString(), this.messages.getTitle("information"), JOptionPane.ERROR_MESSAGE);
      }
    }
  }

  private void runOperation(int operation) {
    PrinterConnection printerSession;
    // Check and set under the monitor, so two worker threads cannot both start an operation; the
    // one that loses returns at once without touching the printer.
    synchronized (this) {
      if (this.uploadInProgress) return;
      this.uploadInProgress = true;
    }

    // Assumes a printer is selected in the printer list.
    String printerName = ((PdbPrinter)this.printerList.getSelectedValue()).getName();

    printerSession = PrinterConnection.attach(this.database, printerName);
    if (printerSession == null) {
      setStatus(this.messages.getMessage("connectionFailed"), 10);
      // Each early exit clears the flag itself; otherwise the frame would stay disabled and every
      // later operation would return at the guard.
      this.uploadInProgress = false;
      return;
    }

    if (!printerSession.tryLock(this)) {
      setStatus(this.messages.getMessage("couldNotGetExclusiveAccess"), 10);
      this.uploadInProgress = false;
      return;
    }

    ResponseWaiter waiter = new ResponseWaiter(printerSession);
    // Shows the connecting message for up to 180 seconds while waitForResult blocks.
    setStatus(this.messages.getString("connecting"), 180);

    if (!waiter.waitForResult()) {
      setStatus(this.messages.getMessage("connectionFailed"), 10);
      printerSession.unlock(this, 0);
      this.uploadInProgress = false;
      return;
    }

    // 3 is Cursor.WAIT_CURSOR; updateButtonStates now disables the frame because the flag is set.
    setCursor(Cursor.getPredefinedCursor(3));
    updateButtonStates();

    switch (operation) {
    case ACTION_LIST:
      listFiles(printerSession);
      break;
    case ACTION_UPLOAD:
      uploadFlashData(printerSession);
    }

    // The waiter is detached and the lock released before the flag is cleared, so the next
    // operation finds the session free.
    waiter.detach();
    printerSession.unlock(this, 0);

    this.uploadInProgress = false;
    updateButtonStates();
    setCursor(Cursor.getDefaultCursor());
  }

  private void listFiles(PrinterConnection printerSession) {
    int printerIndex = this.printerList.getSelectedIndex();
    // A null result leaves the list and the status unchanged. A non-empty result replaces the list
    // and selects every entry, so a download that follows covers all of them.
    Vector fileHeaders = printerSession.listFlashFilesWith(this, this.statusLabel);

    if (fileHeaders != null) {
      if (fileHeaders.size() > 0) {
        this.fileList.setListData(fileHeaders);
        this.fileList.setSelectionInterval(0, fileHeaders.size() - 1);
        this.fileList.repaint();
        setStatus(this.messages.getString("completed"), 10);
      } else {
        setStatus(this.messages.getMessage("noFilesFound"), 10);
      }
    }
  }

  private void uploadFlashData(PrinterConnection printerSession)
  {
    // Lists first when nothing is shown, so a download can start from an empty list within one
    // operation.
    if (this.fileList.getModel().getSize() == 0) {
      listFiles(printerSession);
    }

    if (this.fileList.getModel().getSize() != 0) {
      setStatus(this.messages.getString("uploadFlashData"), 99);
      int[] indices = this.fileList.getSelectedIndices();
      Object[] fileHeaders = this.fileList.getSelectedValues();

      for (int i = 0; i < fileHeaders.length; i++) {
        BundleEntry blk = (BundleEntry)fileHeaders[i];
        byte[] data = blk.getData();

        // Only entries still without data are fetched, each only when tryLock succeeds, so blocks
        // already fetched are not downloaded again.
        if (((data == null) || (data.length == 0)) && (printerSession != null) && (printerSession.tryLock(this))) {
          blk.setLoading(true);
          // Selecting the entry scrolls it into view while it loads; this changes the selection,
          // which is why the saved indices are restored after the loop.
          this.fileList.setSelectedValue(blk, true);
          blk.setData(printerSession.downloadBlockWith(blk.getName(), this, this.statusLabel));
          printerSession.unlock(this, 0);
          blk.setLoading(false);
        }
      }

      this.fileList.setSelectedIndices(indices);
    }
    else {
      setStatus("No file headers received, revert to old method.", 99);
      // Falls back to FileUploader when listing gave no headers. The lock is released for the
      // uploader and taken again afterwards, so the final unlock in runOperation still matches.
      printerSession.unlock(this, 0);
      FileUploader uploader = new FileUploader();
      // While observed, the uploader's String notifications appear in the status label through
      // update.
      observe(uploader);

      uploader.upload(printerSession, false);
      stopObserving(uploader);
      BundleEntry[] blocks = uploader.getFiles();

      if (blocks != null) {
        this.fileList.setListData(blocks);
        this.fileList.setSelectionInterval(0, blocks.length - 1);
      }

      printerSession.tryLock(this);
    }

    // The completed message is also shown after the fallback path.
    setStatus(this.messages.getString("completed"), 10);
  }

  private void startFileInfo()
  {
    // Requires that loadPrinters has found at least one printer.
    if ((this.printers != null) && (this.printers.length > 0)) {
      if (this.uploadInProgress) {
        JOptionPane.showMessageDialog(this.parent, this.messages.getMessage("uploadInProgress"), this.messages.getTitle("information"), JOptionPane.INFORMATION_MESSAGE);
      }
      else
        new FlashFileOperationThread(this).start();
    } else
      setStatus(this.messages.getMessage("selectPrinter"), 10);
  }

  private void startUpload()
  {
    // Unlike startFileInfo, this does not check that printers were loaded before starting the
    // thread.
    if (this.uploadInProgress) {
      JOptionPane.showMessageDialog(this.parent, this.messages.getMessage("uploadInProgress"), this.messages.getTitle("information"), JOptionPane.INFORMATION_MESSAGE);
    }
    else
      new FlashFileUploadThread(this).start();
  }

  public void update(Observable observable, Object arg)
  {
    // Only String arguments are shown, each held for 99 seconds; other notifications are ignored.
    if ((arg instanceof String)) {
      String message = (String)arg;
      setStatus(message, 99);
    }
  }

  public void setStatus(String text, int delayInSeconds)
  {
    this.statusLabel.setText(text);
    // Example: a delay of 10 makes the timer first fire after 10000 ms, when StatusAction resets
    // the label to idle.
    this.statusTimer.setInitialDelay(delayInSeconds * 1000);
    this.statusTimer.restart();
  }

  private void observe(Observable observable)
  {
    observable.addObserver(this);
  }

  private void stopObserving(Observable observable) {
    observable.deleteObserver(this);
  }

  public boolean isUploading() {
    return this.uploadInProgress;
  }

  /**
   * Replaces the printer list, selects the first printer and empties the file list, so any data
   * fetched before is dropped; returns whether any printer was found.
   */
  public boolean loadPrinters()
  {
    this.printers = this.database.getPrinters(null, true, true);

    if (this.printers.length == 0) {
      JOptionPane.showMessageDialog(this, this.messages.getMessage("onlyFoldersOrPrinters"), this.messages.getTitle("selectionError"), JOptionPane.ERROR_MESSAGE);
    }

    this.printerList.setListData(this.printers);
    if (this.printers.length > 0) {
      this.printerList.setSelectedIndex(0);
    }
    this.saveAsButton.setEnabled(false);

    this.fileList.setListData(new Object[0]);

    return this.printers.length > 0;
  }

  public void actionPerformed(ActionEvent event)
  {
    Object source = event.getSource();

    if (source == this.uploadButton)
      startUpload();
    else if (source == this.getFileInfoButton)
      startFileInfo();
    else if (source == this.updateButton)
      loadPrinters();
    else if (source == this.saveAsButton)
      saveFiles();
    else if (source == this.clearButton) {
      // Clearing drops all fetched entries together with their data.
      this.saveAsButton.setEnabled(false);

      this.fileList.setListData(new Object[0]);
    }
  }

  // Called by the worker threads to run an operation off the event thread.
  static void runOperation(FlashFileManagerFrame frame, int operation) {
    frame.runOperation(operation);
  }

  /**
   * Action keyed by its Name: "statusTimer" resets the status label, and "quit" hides the frame
   * and ends the JVM.
   */
  static class StatusAction extends AbstractAction {
    private final FlashFileManagerFrame owner;

    public StatusAction(FlashFileManagerFrame owner, String name) {
      super(name);
      this.owner = owner;
    }

    public void actionPerformed(ActionEvent e) {
      Object src = e.getSource();
      String command = getValue("Name").toString();

      if (command.equals("statusTimer"))
        this.owner.statusLabel.setText(this.owner.messages.getString("idle"));
      else if (command.equals("quit")) {
        this.owner.setVisible(false);
        System.exit(0);
      }
    }
  }
}
