/*
 * Presents a window where the user picks one printer, lists the flash file entries stored on it,
 * downloads their data and saves selected entries to a local file. Button clicks arrive in
 * actionPerformed, and listing or uploading is then started on a background thread. There runTask
 * attaches and locks the printer, waits for the connection, runs the operation and unlocks the
 * printer again. The volatile uploading flag is shared between the Swing thread and that worker:
 * while it is set the frame is disabled, closing is refused and new tasks are turned away. Status
 * text goes through showStatus, whose timer restores the idle label after the requested number of
 * seconds.
 */
package com.dalvivik.pma.components;

import com.dalvivik.pma.layout.GridBagConstraintsCreator;
import com.dalvivik.pma.dialogs.WindowLocator;
import com.dalvivik.pma.pdb.DownloadObserver;
import com.dalvivik.pma.pdb.PrinterConnection;
import com.dalvivik.pma.pdb.PrinterDataBase;
import com.dalvivik.pma.products.ProductFrame;
import com.dalvivik.pma.util.FileChooser;
import com.dalvivik.pma.util.FileUploader;
import com.dalvivik.pma.util.BundleEntry;
import com.dalvivik.pma.util.MessageBundle;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.border.SoftBevelBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

@SuppressWarnings({"nls"})
public class FileManagerFrame extends JFrame implements ActionListener, java.util.Observer {

   // Operation codes passed to runTask; its switch acts only on MODE_LIST and MODE_UPLOAD.
   private final int MODE_IDLE = 0;
   private final int MODE_LIST = 1;
   private final int MODE_UPLOAD = 2;

   // Labels, titles and messages come from the bundle shared with ProductFrame, and the status
   // timer's action is registered in it by name.
   private MessageBundle messages = ProductFrame.resources;
   // Filled by loadPrinters; startFileList refuses to start until it holds at least one printer.
   private PrinterConnection printers[] = null;
   private PrinterDataBase database = null;

   private JButton fileInfoButton = new JButton(messages.getLabel("getFileInfo")); //$NON-NLS-1$
   private JButton uploadButton = new JButton(messages.getLabel("upload")); //$NON-NLS-1$
   private JButton updateButton = new JButton(messages.getLabel("update")); //$NON-NLS-1$
   private JButton saveAsButton = new JButton(messages.getLabel("saveas")); //$NON-NLS-1$
   private JButton clearButton = new JButton(messages.getLabel("clear")); //$NON-NLS-1$
   private JLabel statusLabel = new JLabel(messages.getLabel("idle")); //$NON-NLS-1$
   private javax.swing.Timer statusTimer;
   private JList printerList = new JList();
   private JList fileList = new JList();

   // Owner of the "upload in progress" dialogs shown by startFileList and startUpload; it always
   // refers to this frame, not to the constructor's parent argument.
   private JFrame parent = this;
   // Set by runTask for as long as a worker thread owns a printer and read from the Swing thread;
   // volatile makes the worker's writes visible there.
   private volatile boolean uploading = false;

   // Shared by both lists, so any selection change in either one recomputes the button states.
   private ListSelectionListener selectionListener = new ListSelectionListener() {

      @Override
	public void valueChanged(ListSelectionEvent e) {
         updateButtons();
      }
   };

   // While a task runs the whole frame is disabled. Otherwise the buttons follow the lists: with
   // an empty file list, File Info and Upload need a selected printer and Save As stays off.
   private void updateButtons() {

      if (!uploading) {
         setEnabled(true);
         int rows = fileList.getModel().getSize();
         int selected = printerList.getSelectedIndices().length;

         fileInfoButton.setEnabled((rows == 0) && (selected > 0));
         saveAsButton.setEnabled(false);

         // enable the save button if there are any files in the selected files
         if (rows != 0) {
            // Save As turns on if any selected entry already holds data, and Upload turns on if
            // any selected entry still lacks data. The checks only switch buttons on, so selecting
            // one downloaded entry and one undownloaded entry enables both, and selecting none
            // leaves both off.
            uploadButton.setEnabled(false);
            Object objs[] = fileList.getSelectedValues();
            boolean hasData = false;
            for (int i = 0; i < objs.length; i++) {
               if (objs[i] instanceof BundleEntry) {
                  hasData = ((BundleEntry) objs[i]).getData() != null;
                  if (!saveAsButton.isEnabled()) {
                     saveAsButton.setEnabled(hasData);
                  }
                  if (!uploadButton.isEnabled()) {
                     uploadButton.setEnabled(!hasData);
                  }
               }
            }
         } else {
            uploadButton.setEnabled(selected > 0);
         }
      } else {
         setEnabled(false);
      }
   }

   // The parent argument is used only to position the window. Setup errors are printed, not
   // rethrown.
   public FileManagerFrame(JFrame parent, PrinterDataBase db) {
      try {
         setTitle(messages.getTitle("fileManager")); //$NON-NLS-1$
         database = db;
         printerList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
         buildLayout();

         // place it
         WindowLocator.placeWindow(parent, this);

      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   @Override
	protected void processWindowEvent(WindowEvent e) {
      // A close request during a task only shows a notice, so the window stays open until runTask
      // has released the printer.
      if (e.getID() == WindowEvent.WINDOW_CLOSING && uploading) {
         JOptionPane.showMessageDialog(e.getWindow(), messages.getMessage("uploadInProgress"), messages.getTitle("information"), //$NON-NLS-1$ //$NON-NLS-2$
               JOptionPane.INFORMATION_MESSAGE);
      } else {
         super.processWindowEvent(e);
      }
   }

   private void buildLayout() throws Exception {
      Container pane = getContentPane();

      pane.setLayout(new GridBagLayout());

      JPanel panel1 = new JPanel(new BorderLayout());
      JPanel subPanel2 = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 5));
      subPanel2.add(updateButton);
      panel1.add(new JScrollPane(printerList), BorderLayout.CENTER);
      panel1.add(subPanel2, BorderLayout.SOUTH);

      JPanel panel2 = new JPanel(new BorderLayout());
      subPanel2 = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 5));
      subPanel2.add(clearButton);
      subPanel2.add(Box.createHorizontalStrut(5));
      subPanel2.add(saveAsButton);
      panel2.add(subPanel2, BorderLayout.SOUTH);
      panel2.add(new JScrollPane(fileList), BorderLayout.CENTER);
      panel2.setPreferredSize(new Dimension(100, 40));
      statusLabel.setBorder(new SoftBevelBorder(SoftBevelBorder.LOWERED));
      // Row 0 holds the captions. Columns 0 and 2 hold the printer and file panels over rows 1 to
      // 3, column 1 stacks Upload and File Info between them, and row 4 carries the status bar
      // across all three columns.
      pane.add(new JLabel(messages.getLabel("printerList")), new GridBagConstraintsCreator( //$NON-NLS-1$
            0, 0, 3, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 0, 5), 0, 0));
      pane.add(new JLabel(messages.getLabel("fileList")), new GridBagConstraintsCreator( //$NON-NLS-1$
            2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 0, 5), 0, 0));
      pane.add(panel1, new GridBagConstraintsCreator(
            0, 1, 1, 3, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 0, 0), 0, 0));
      pane.add(uploadButton, new GridBagConstraintsCreator(
            1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.SOUTHEAST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 0), 0, 0));
      pane.add(fileInfoButton, new GridBagConstraintsCreator(
            1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.SOUTHEAST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 0), 0, 0));
      pane.add(panel2, new GridBagConstraintsCreator(
            2, 1, 1, 3, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 0, 5), 0, 0));
      pane.add(statusLabel, new GridBagConstraintsCreator(
            0, 4, 3, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

      // Each StatusAction is stored in the bundle under its own name, so the timer can fetch it
      // back by that name.
      String actionNames[] = {"statusTimer"};
      for (int i = 0; i < actionNames.length; i++) {
         AbstractAction action = new StatusAction(this, actionNames[i]);
         messages.putAction(action.getValue(Action.NAME), action);
      }

      // The timer repeats every second. showStatus changes only its initial delay, so a message
      // lasts its requested seconds and after that the idle text is rewritten each second.
      statusTimer = new javax.swing.Timer(1000, messages.getAction("statusTimer"));
      statusTimer.start();

      // The action buttons start disabled; updateButtons enables them once the lists give a reason
      // to.
      saveAsButton.setEnabled(false);
      uploadButton.setEnabled(false);
      fileInfoButton.setEnabled(false);

      uploadButton.addActionListener(this);
      fileInfoButton.addActionListener(this);
      updateButton.addActionListener(this);
      saveAsButton.addActionListener(this);
      clearButton.addActionListener(this);

      fileList.addListSelectionListener(selectionListener);
      printerList.addListSelectionListener(selectionListener);
   }

   // Writes each selected entry that holds data as its header followed by its data, back to back,
   // into one file chosen by the user. Entries with null or empty data are skipped, and an empty
   // selection produces an empty file.
   public void saveFiles() {
      FileChooser fileChooser = new FileChooser("pff", "Vendor Flash File"); //$NON-NLS-1$ //$NON-NLS-2$
      int option = fileChooser.showSaveDialog(this);
      if (option == JFileChooser.APPROVE_OPTION) {
         try {
            File file = fileChooser.getSelectedFile();
            if (file != null) {

               Object[] selected = fileList.getSelectedValues();

               FileOutputStream out = new FileOutputStream(file);

               for (int i = 0; i < selected.length; i++) {
                  // Assumes every selected entry is a BundleEntry; any other entry throws and is
                  // reported by the catch below, leaving the save unfinished.
                  byte block[] = ((BundleEntry) selected[i]).getData();
                  if (block != null && block.length > 0) {
                     out.write(((BundleEntry) selected[i]).getHeader()); // Write the header
                     out.write(block); // Write the data
                  }
               }
               out.close();
            }
         } catch (Exception e) {
            // Any failure, including a file that cannot be opened, is reported in an error dialog.
            JOptionPane.showMessageDialog(this, e.toString(), messages.getTitle("information"), //$NON-NLS-1$
                  JOptionPane.ERROR_MESSAGE);
         }
      }
   }

   // Runs on a worker thread started by startFileList or startUpload. The synchronized
   // check-and-set lets only one task claim the uploading flag, and every early return below
   // clears the flag again so later clicks are not blocked.
   private void runTask(int operation) {
      synchronized (this) {
         if (uploading) {
            return;
         }
         uploading = true;
      }

      // The selection may be empty, since Upload can stay enabled after the printer is deselected.
      PrinterConnection printer = (PrinterConnection) printerList.getSelectedValue();
      if (printer == null) {
         showStatus(messages.getMessage("selectPrinter"), 10); //$NON-NLS-1$
         uploading = false;
         return;
      }
      String printerName = printer.getPrinterName();
      // The database looks the printer up again by name to get the connection that is actually
      // used; null means it could not be attached.
      printer = database.attachPrinter(printerName);
      if (printer == null) {
         showStatus(messages.getMessage("connectionFailed"), 10); //$NON-NLS-1$
         uploading = false;
         return;
      }

      // The lock is taken with this frame as owner, and each later exit releases it with the same
      // owner.
      if (!printer.tryLock(this)) {
         showStatus(messages.getMessage("couldNotGetExclusiveAccess"), 10); //$NON-NLS-1$
         uploading = false;
         return;
      }

      // Waits for the connection. The status shows "connecting" for up to 180 seconds meanwhile,
      // and on failure the lock is released before giving up.
      DownloadObserver observer = new DownloadObserver(printer);
      showStatus(messages.getLabel("connecting"), 180); 

      if (observer.waitForResult() == false) {
         showStatus(messages.getMessage("connectionFailed"), 10); //$NON-NLS-1$
         printer.unlock(this, 0);
         uploading = false;
         return;
      }

      // The wait cursor goes on, and updateButtons disables the frame because uploading is already
      // true.
      setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

      updateButtons();

      switch (operation) {
      case MODE_LIST:
         listFiles(printer);
         break;
      case MODE_UPLOAD:
         uploadFiles(printer);
         break;
      }

      // Teardown runs in reverse order of setup: stop observing, release the lock, clear the flag,
      // then re-enable the buttons and restore the cursor.
      observer.detach();
      printer.unlock(this, 0);

      uploading = false;
      updateButtons();
      setCursor(Cursor.getDefaultCursor());
   }

   // Asks the connection for the flash file list, with progress shown on statusLabel. A non-empty
   // result replaces the file list with every entry selected, an empty one reports that no files
   // were found, and null leaves both list and status unchanged.
   private void listFiles(PrinterConnection connection) {

      int index = printerList.getSelectedIndex();

      Vector list = connection.listFlashFilesWith(this, statusLabel);
      if (list != null) {
         if (list.size() > 0) {
            fileList.setListData(list);
            fileList.setSelectionInterval(0, list.size() - 1);
            fileList.repaint();

            showStatus(messages.getLabel("completed"), 10); 
         } else {
            showStatus(messages.getMessage("noFilesFound"), 10); //$NON-NLS-1$
         }
      }
   }

   // Fetches the data of each selected entry that has none yet. If the file list is empty it lists
   // the files first, which selects all of them, so an Upload on a fresh printer downloads every
   // entry.
   private void uploadFiles(PrinterConnection connection) {

      if (this.fileList.getModel().getSize() == 0) {
         listFiles(connection);
      }

      if (this.fileList.getModel().getSize() != 0) {
         showStatus(messages.getLabel("uploadFlashData"), 99); 

         int savedIndices[] = this.fileList.getSelectedIndices();
         Object[] objs = this.fileList.getSelectedValues();

         // loop through all selected files
         for (int i = 0; i < objs.length; i++) {
            BundleEntry curFile = (BundleEntry) objs[i];
            byte block[] = curFile.getData();
            // Entries that already hold data are skipped, so a repeated Upload only fetches what
            // is missing. Each download locks the entry's own printer, marks the entry busy and
            // selects it, so the list shows which entry is in progress.
            if (block == null || block.length == 0) {
               PrinterConnection printer = curFile.getPrinter();
               if (printer != null && printer.tryLock(this)) {
                  curFile.setBusy(true);
                  this.fileList.setSelectedValue(curFile, true);
                  block = printer.downloadBlockWith(curFile.getFileNumber(), this,
                        statusLabel);
                  curFile.setData(block);
                  printer.unlock(this, 0);
                  curFile.setBusy(false);
               }
            }
         }
         // Selecting each entry in turn replaced the user's selection, so the saved indices are
         // restored here.
         this.fileList.setSelectedIndices(savedIndices);
      } else {
         // When listing yields nothing, the printer lock is released for FileUploader, whose
         // String notifications reach the status bar through update. The entries it returns become
         // the file list, all of them selected. The lock is then taken again before control goes
         // back to runTask, which unlocks it.
         showStatus(
               "No file headers received, revert to old method.", 99); 
         connection.unlock(this, 0);

         FileUploader uploader = new FileUploader();
         observe(uploader);
         uploader.upload(connection, false);
         stopObserving(uploader);

         BundleEntry files[] = uploader.getFiles();
         if (files != null) {
            this.fileList.setListData(files);
            this.fileList.setSelectionInterval(0, files.length - 1);
         }
         connection.tryLock(this);
      }
      showStatus(messages.getLabel("completed"), 10); 
   }

   // Requires loadPrinters to have found printers and refuses while a task runs. Otherwise it
   // lists the files on a new thread, so the Swing thread stays responsive.
   private void startFileList() {

      if (printers == null || printers.length <= 0) {
         showStatus(messages.getMessage("selectPrinter"), 10); 
      } else if (uploading) {
         String msg = messages.getMessage("uploadInProgress");
         JOptionPane
               .showMessageDialog(parent, msg, messages.getTitle("information"),
                     JOptionPane.INFORMATION_MESSAGE);
      } else {
         Thread thread = new Thread() {
            @Override
			public void run() {
               runTask(MODE_LIST);
            }
         };
         thread.start();
      }
   }

   // Uses the same running-task guard as startFileList but no printer check, because runTask
   // itself reports a missing printer selection.
   private void startUpload() {
      if (uploading) {
         JOptionPane.showMessageDialog(parent, messages.getMessage("uploadInProgress"), messages.getTitle("information"), //$NON-NLS-1$ //$NON-NLS-2$
               JOptionPane.INFORMATION_MESSAGE);
      } else {
         Thread thread = new Thread() {
            @Override
			public void run() {
               runTask(MODE_UPLOAD);
            }
         };
         thread.start();
      }
   }

   @Override
	public void update(java.util.Observable o, Object arg) {
      if (arg instanceof String) {
         showStatus((String) arg, 99);
      }
   }

   // Shows the text at once and schedules the idle text after delay seconds. For example, a delay
   // of 10 sets an initial delay of 10000 ms, and the restart discards any pending reset left from
   // an earlier message.
   public void showStatus(String text, int delay) {
      statusLabel.setText(text);
      statusTimer.setInitialDelay(delay * 1000);
      statusTimer.restart();
   }

   private void observe(java.util.Observable o) {
      o.addObserver(this);
   }

   private void stopObserving(java.util.Observable o) {
      o.deleteObserver(this);
   }

   public boolean isUploading() {
      return uploading;
   }

   // Reloads the printers from the database, selects the first one and empties the file list.
   // Shows an error dialog and returns false when the database returns none.
   public boolean loadPrinters() {
      printers = database.getPrinters(null, true, true);
      if (printers.length == 0) {
         javax.swing.JOptionPane.showMessageDialog(this,
               messages.getMessage("onlyFoldersOrPrinters"), //$NON-NLS-1$
               messages.getTitle("selectionError"), //$NON-NLS-1$
               JOptionPane.ERROR_MESSAGE);
      }

      printerList.setListData(printers);
      if (printers.length > 0)
         printerList.setSelectedIndex(0);

      saveAsButton.setEnabled(false);
      fileList.setListData(new Object[0]);

      return printers.length > 0;
   }

   @Override
	public void actionPerformed(ActionEvent e) {
      Object source = e.getSource();

      if (source == uploadButton) {
         startUpload();
      } else if (source == fileInfoButton) {
         startFileList();
      } else if (source == updateButton) {
         loadPrinters();
      } else if (source == saveAsButton) {
         saveFiles();
      } else if (source == clearButton) {
         saveAsButton.setEnabled(false);
         fileList.setListData(new Object[0]);
      }
   }

   //
   // nested classes
   //

   static class StatusAction extends AbstractAction {
      /**
       * Frame whose status label this action resets; as a nested class, the action reads the
       * frame's private fields directly.
       */
      private final FileManagerFrame owner;

      public StatusAction(FileManagerFrame owner, String name) {
         super(name);
         this.owner = owner;
      }

      @Override
	public void actionPerformed(ActionEvent e) {
         Object source = e.getSource();
         String name = getValue(Action.NAME).toString();
         // The action's name selects its behaviour: "statusTimer" restores the idle label, and
         // "quit" hides the frame and ends the JVM. This frame registers only "statusTimer".
         if (name.equals("statusTimer")) {
            owner.statusLabel.setText(owner.messages.getLabel("idle")); //$NON-NLS-1$
         } else if (name.equals("quit")) { //$NON-NLS-1$
            owner.setVisible(false);
            System.exit(0);
         }
      }

   }

}
