package com.dalvivik.pma.components;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;

import com.dalvivik.pma.ctrlport.TextStreamThread;
import com.dalvivik.pma.gui.ActionRegistry;
import com.dalvivik.pma.pdb.PrinterConnection;
import com.dalvivik.pma.util.FileChooser;

/**
 * Window that displays the configuration printout.
 */
public class ConfigPrintWindow extends DatabaseFrame {
  // save for deallocation
  protected TextStreamThread controlPortPcfg;
  protected TextStreamThread controlPortElog;
  protected JMenuBar menuBar;

  // buffer to cache configuration information
  protected CaptureTextArea outputArea;

  // captured data not yet saved
  public boolean dirty;
  public boolean errorLogCleared;

  // capture data size
  private int captureBufferSize;

  private FlushDialogThread captureWorker = null;
  private boolean capturing = false; // set once data has been captured

  /**
   * Constructor Creates a configuration window to capture the print output or
   * error log.
   */
  public ConfigPrintWindow(Frame frame, PrinterConnection session) {
    // Load the window's resources
    super(frame, session, "com.dalvivik.pma.resources.ConfigPrint");
    controlPortPcfg = new TextStreamThread(this, "INITPCFG", true);
    controlPortElog = new TextStreamThread(this, "INITELOG", true);

    dirty = false;
    errorLogCleared = false;

    String resourceString = resources.getLabel("Title");
    setTitle(resourceString + " [" + session.getPrinterName() + "]");
    try {
      captureBufferSize = Integer.parseInt(System.getProperty("INFOCAP_BUF_SIZE", "200000"));
    }
    catch (NumberFormatException e) {
      captureBufferSize = 200000;
    }
  }

  /**
   * Initialize the Configuration Print Window
   */
  public boolean loadData() {
    // Add the text area and put it in a scroll panel
    outputArea = new CaptureTextArea();
    outputArea.setForeground(Color.blue);
    outputArea.setEditable(false);
    outputArea.setFont(new Font("Courier", Font.PLAIN, 14));
    getContentPane().add(new JScrollPane(outputArea));

    String[] commandsOther = {"saveas", "print", "clear", "close", "current", "factory", "powerup"
        , "allconfigs", "config1", "config2", "config3", "config4", "config5", "config6", "config7", "config8"
        , "allerrors", "clearerrors", "filesystem"};
    String[] commandsP7 = {"saveas", "print", "clear", "close", "currentshort", "currentlong", "factory", "powerup"
        , "allconfigs", "config1", "config2", "config3", "config4", "config5", "config6", "config7", "config8"
        , "allerrors", "clearerrors", "filesystem"};
    String[] commands;

    // Create the Menu Actions
    if (database.getMode() != 8 && database.getMode() != 7) {
      commands = commandsOther;
    }
    else {
      commands = commandsP7;
    }
    for (int i = 0; i < commands.length; i++) {
      AbstractAction action = new MenuActionHandler(this, this, commands[i]);
      // Register each action under its name
      resources.registerAction(action.getValue(Action.NAME), action);
    }

    // Create the Menu Bar
    if (database.getMode() != 8 && database.getMode() != 7) {
      menuBar = resources.createMenuBar();
    }
    else {
      menuBar = resources.createMenuBar("menubar_p7");
    }
    this.setJMenuBar(menuBar);
    ActionRegistry.register(parent, this);

    controlPortPcfg.start();
    controlPortElog.start();

    // Display the window
    setVisible(true); // Display window

    // Everything succeeded so return true
    return true;
  }

  /**
   * Confirm Save First to File. If dirty, the dialog box is displayed to ask
   * to Save first.
   * 
   * @param saveIt true if the dialog also offers a cancel option.
   * @return true if the operation should be aborted.
   */
  protected boolean confirmSaveFirst(boolean saveIt) {
    boolean abort = false;
    if (dirty) {
      int optionType = saveIt ? JOptionPane.YES_NO_CANCEL_OPTION : JOptionPane.YES_NO_OPTION;
      int answer = JOptionPane.showConfirmDialog(
          this,
          resources.getMessage("saveFirst"),
          resources.getDialogTitle("question"),
          optionType);
      switch (answer) {
        case JOptionPane.YES_OPTION :
          saveToFile();
          if (dirty)
            // saving must have failed, so abort operation
            abort = true;
          break;
        case JOptionPane.NO_OPTION :
          dirty = false;
          break;
        default :
          abort = true;
          break;
      } // switch
    } // if dirty
    return abort;
  }

  /**
   * Releases the control port readers.
   */
  public void dispose() {
    super.dispose();
    controlPortPcfg.requestStop();
    controlPortPcfg = null;
    controlPortElog.requestStop();
    controlPortElog = null;
  }

  /**
   * Confirm Save and close config print display if dialog is dirty.
   */
  protected void confirmClose() {
    if (!confirmSaveFirst(true)) {
      super.closeWindow();
    }
  }

  /**
   * Close config print display. If dirty, confirm save before closing.
   */
  public void closeWindow() {
    // In this case, we give the user a chance to save, but
    // we don't care what their response is.
    confirmSaveFirst(false);
    super.closeWindow();
  } // closeWindow

  /**
   * Invoked when a window is changing states.
   */
  protected void processWindowEvent(WindowEvent event) {
    switch (event.getID()) {
      case WindowEvent.WINDOW_CLOSING :
        confirmClose();
        break;
      default :
        super.processWindowEvent(event);
        break;
    }
  }

  /**
   * Save the output text to a file. Bring up a dialog to prompt the user for a
   * file name.
   */
  void saveToFile() {
    FileChooser dialog = new FileChooser("txt", "Information Capture File");
    dialog.setFileSelectionMode(JFileChooser.FILES_ONLY);
    int returnVal = dialog.showSaveDialog(this);
    File file = dialog.getSelectedFile();
    if (returnVal == JFileChooser.APPROVE_OPTION && file != null) {
      try {
        FileOutputStream ostream = new FileOutputStream(file.getPath());
        byte[] buffer = outputArea.getText().getBytes();
        ostream.write(buffer);
        ostream.close();
        dirty = false;
      }
      catch (IOException e) {
        System.out.println(e);
      }
    }
  }

  /**
   * Clear the printer's error log.
   */
  void clearErrorLog() {
    if (database.isSessionReady()) {
      // Clear the error log only if the user want to proceed!!!!
      if (JOptionPane.showConfirmDialog(
          this,
          resources.getMessage("sureToClearErrorLog"),
          resources.getDialogTitle("question"),
          JOptionPane.YES_NO_CANCEL_OPTION) == JOptionPane.YES_OPTION) {
        outputArea.setCursor(new Cursor(Cursor.WAIT_CURSOR));
        database.sendTextSync("\u0007" + "B", false);
        errorLogCleared = true;
      }
    }
    else {
      // Display a message indicating the security level is insufficient in
      // order to execute the command.
      JOptionPane.showMessageDialog(
          this,
          resources.getMessage("supervisorAccessRequired"),
          resources.getDialogTitle("error"),
          JOptionPane.ERROR_MESSAGE);
    }
  } // clearErrorLog

  /**
   * Method called when the capture has finished. Reports when no data was
   * captured and stops the capture worker.
   * 
   * @param type String name of the data read thread that terminated
   */
  public void markDone(String type) {
    if (!capturing) {
      String message = null;
      if (errorLogCleared) {
        message = resources.getMessage("errorLogCleared");
        errorLogCleared = false;
      }
      else {
        message = resources.getMessage("noDataCaptured");
      }
      JOptionPane.showMessageDialog(
          this,
          message,
          resources.getDialogTitle("information"),
          JOptionPane.INFORMATION_MESSAGE);
    }
    outputArea.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
    if (captureWorker != null) {
      captureWorker.showFlushComplete();
      captureWorker = null;
    }
    capturing = false;
  } // finishCapture

  /**
   * Save the data captured from the printer and display it in a terminal window
   * in the application.
   * 
   * @param type String name of the data read thread that terminated
   * @param byteBuffer Input stream from the printer
   */
  public void append2(String type, byte[] byteBuffer) {
    if (byteBuffer.length > 0) {
      // Save the data in the text area and display it at the same time.
      int freeSpace = captureBufferSize - outputArea.getText().length();
      if (freeSpace >= byteBuffer.length) {

        // first byte of error log will be ASCII 10 (linefeed). swallow first
        // byte to avoid newline at start, as that looks bad
        if (!(outputArea.getText().length() == 0 && byteBuffer[0] == 10)) {
          outputArea.append(new String(byteBuffer));
        }
        else {
          outputArea.append(new String(byteBuffer, 1, byteBuffer.length - 1));
        }

      }
      else {
        outputArea.append(new String(byteBuffer, 0, freeSpace));
      }
      outputArea.setCaretPosition(outputArea.getText().length());

      capturing = true;
      dirty = true; // Data captured

      // if the window buffer is full, start a capture worker
      if (outputArea.getText().length() >= captureBufferSize) {
        if (captureWorker == null) {
          captureWorker = new FlushDialogThread();
          captureWorker.create(this);
          captureWorker.start();
        }
      }
    } // if byteBuffer.length
  } // appendCapture

  /**
   * Returns the instance of the PrinterMaintenance object.
   * 
   * @return PrinterMaintenance
   */
  public PrinterConnection getSession() {
    return database;
  }

  public int getStatusCode() {
    return 4;
  }

  /**
   * MenuActionHandler class implements the Menu actions by the user.
   */
  static class MenuActionHandler extends AbstractAction {
    JFrame parentFrame;
    private final ConfigPrintWindow owner;

    /**
     * Constructor.
     */
    public MenuActionHandler(ConfigPrintWindow parent, JFrame pframe, String name) {
      super(name);
      owner = parent;
      parentFrame = pframe;
    }

    /**
     * Action performed by the menu.
     */
    public void actionPerformed(ActionEvent e) {
      Object source = e.getSource();
      String name = getValue(Action.NAME).toString();

      if (name.equals("saveas")) {
        owner.saveToFile();
      }
      else if (name.equals("print")) {
        PrintJobTask.printText(parentFrame, owner.outputArea.getText());
      }
      else if (name.equals("clear")) {
        owner.outputArea.setText("");
        owner.dirty = false;
      }
      else if (name.equals("close")) {
        owner.confirmClose();
      }
      else if (name.equals("clearerrors")) {
        owner.clearErrorLog();
      }
      else {
        // Otherwise, set the waiting cursor as we talk to the printer
        owner.outputArea.setCursor(new Cursor(Cursor.WAIT_CURSOR));

        // Send the control code to the printer
        if (owner.database.getMode() != 8 && owner.database.getMode() != 7) {
          if (name.equals("current")) {
            owner.database.sendTextSync("\u0005" + "A", false);
          }
          else if (name.equals("factory")) {
            owner.database.sendTextSync("\u0005" + "B", false);
          }
          else if (name.equals("powerup")) {
            owner.database.sendTextSync("\u0005" + "C", false);
          }
          else if (name.equals("allconfigs")) {
            owner.database.sendTextSync("\u0005" + "D", false);
          }
          else if (name.equals("config1")) {
            owner.database.sendTextSync("\u0005" + "E", false);
          }
          else if (name.equals("config2")) {
            owner.database.sendTextSync("\u0005" + "F", false);
          }
          else if (name.equals("config3")) {
            owner.database.sendTextSync("\u0005" + "G", false);
          }
          else if (name.equals("config4")) {
            owner.database.sendTextSync("\u0005" + "H", false);
          }
          else if (name.equals("config5")) {
            owner.database.sendTextSync("\u0005" + "I", false);
          }
          else if (name.equals("config6")) {
            owner.database.sendTextSync("\u0005" + "J", false);
          }
          else if (name.equals("config7")) {
            owner.database.sendTextSync("\u0005" + "K", false);
          }
          else if (name.equals("config8")) {
            owner.database.sendTextSync("\u0005" + "L", false);
          }
          else if (name.equals("allerrors")) {
            owner.database.sendTextSync("\u0007" + "A", false);
          }
          else if (name.equals("filesystem")) {
            owner.database.sendTextSync("\u0012" + "A", false);
          }
          else {
            JOptionPane.showMessageDialog(
                parentFrame,
                "No action defined yet for " + name,
                "Message",
                JOptionPane.INFORMATION_MESSAGE);
          }
        }
        else {
          if (name.equals("currentshort")) {
            owner.database.sendTextSync("\u0005" + "A", false);
          }
          else if (name.equals("currentlong")) {
            owner.database.sendTextSync("\u0005" + "B", false);
          }
          else if (name.equals("factory")) {
            owner.database.sendTextSync("\u0005" + "C", false);
          }
          else if (name.equals("powerup")) {
            owner.database.sendTextSync("\u0005" + "D", false);
          }
          else if (name.equals("allconfigs")) {
            owner.database.sendTextSync("\u0005" + "E", false);
          }
          else if (name.equals("config1")) {
            owner.database.sendTextSync("\u0005" + "F", false);
          }
          else if (name.equals("config2")) {
            owner.database.sendTextSync("\u0005" + "G", false);
          }
          else if (name.equals("config3")) {
            owner.database.sendTextSync("\u0005" + "H", false);
          }
          else if (name.equals("config4")) {
            owner.database.sendTextSync("\u0005" + "I", false);
          }
          else if (name.equals("config5")) {
            owner.database.sendTextSync("\u0005" + "J", false);
          }
          else if (name.equals("config6")) {
            owner.database.sendTextSync("\u0005" + "K", false);
          }
          else if (name.equals("config7")) {
            owner.database.sendTextSync("\u0005" + "L", false);
          }
          else if (name.equals("config8")) {
            owner.database.sendTextSync("\u0005" + "M", false);
          }
          else if (name.equals("allerrors")) {
            owner.database.sendTextSync("\u0007" + "A", false);
          }
          else if (name.equals("filesystem")) {
            owner.database.sendTextSync("\u0012" + "A", false);
          }
          else {
            JOptionPane.showMessageDialog(
                parentFrame,
                "No action defined yet for " + name,
                "Message",
                JOptionPane.INFORMATION_MESSAGE);
          } // else
        } // else
      } // else
    } // actionPerformed
  } // MenuActionHandler

} // ConfigPrintWindow
