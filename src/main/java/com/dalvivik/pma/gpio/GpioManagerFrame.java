/*
 * Handles files, printer transfer and stored settings for the GPIO manager window, and leaves the
 * printer exchange and extra settings entries to subclasses. MenuAction routes each named menu or
 * tool bar command to a private method of the frame. Open, reopen, upload and clear each call
 * confirmDiscardChanges first, and that call may itself save. Program files are read and written
 * through PrinterFontFile. The recent-file list is kept in step with the Reopen submenu.
 * SettingsFile stores the window geometry, two menu check boxes and the recent files in gpio.ini.
 */
package com.dalvivik.pma.gpio;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.Enumeration;
import java.util.ListIterator;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.ToolTipManager;

import org.jdom.Element;

import com.dalvivik.pma.auth.AuthenticationInfo;
import com.dalvivik.pma.gui.ActionRegistry;
import com.dalvivik.pma.util.FileChooser;
import com.dalvivik.pma.util.MessageBundle;
import com.dalvivik.pma.util.PrinterFontFile;
import com.dalvivik.pma.util.XmlPropertyIO;
import com.dalvivik.pma.util.XmlUtils;

public abstract class GpioManagerFrame extends PanelDialog {
  protected static String fileSeparator = System.getProperty("file.separator");
  
  protected static String userDir = System.getProperty("user.dir");

  protected static String iniPath;

  private int maxRecentFiles;

  protected File currentFile;

  private Vector recentFiles;

  private PrintPanel settingsDialog;

  static {
    // Resolves once per class load to gpio.ini in the directory the JVM was started in.
    iniPath = userDir + fileSeparator + "gpio.ini";
  }

  public GpioManagerFrame() {
    super();

    maxRecentFiles = 7;
    currentFile = null;
    // The list can hold maxRecentFiles + 1 entries. updateRecentMenu trims only when the size is
    // above 7 and then inserts: with 8 entries it removes index 7, leaving 7, then inserts to get
    // 8 again.
    recentFiles = new Vector(maxRecentFiles + 1);

    // One print settings dialog is created and reused. SettingsFile reads its settings from the
    // GpioSettings element and writes them back there.
    settingsDialog = new PrintPanel(this, document);
  }

  /**
   * Must be implemented in subclass.
   */
  protected abstract void uploadFromPrinter();

  /**
   * Must be implemented in subclass.
   */
  protected abstract void sendToPrinter(byte[] config);

  /**
   * Must be implemented in subclass.
   */
  protected abstract void loadEntry(Element entry);

  /**
   * Must be implemented in subclass.
   */
  protected abstract void writeExtraEntries(Element e);

  protected abstract void showAbout(boolean fromMenu);

  public void initUI() throws Exception {
    super.initUI();

    String[] tmp;
    AbstractAction action;
    JMenuItem menuItem;
    Container cont = getContentPane();

    tmp = new String[] { "save", "saveas", "open", "reopen", "upload",
                        "download", "print", "jcbUpUseLastSelected",
                        "jcbDownUseLastSelected", "about" };

    // Each command is registered under its name in the bundle before the menu bar and tool bar are
    // built from that same bundle.
    for (int i = 0; i < tmp.length; i++) {
      action = new MenuAction(this, tmp[i]);
      resources.putAction(action.getValue(AbstractAction.NAME),
                         action);
    }

    menuBar = resources.getMenuBar("menubar");
    setJMenuBar(menuBar);

    // The tool bar set up by the superclass is replaced with the one built from "atktoolbar".
    cont.remove(toolBar);
    toolBar = resources.getToolBar("atktoolbar");
    toolBar.setFloatable(false);
    cont.add(toolBar, BorderLayout.NORTH);

    SettingsFile sfile = new SettingsFile(iniPath);
    // The 640x480 size and the ActionRegistry registration apply only when read() returns true.
    // The Reopen submenu is then enabled only if it holds items, such as those readBody adds for
    // recent files that still exist.
    if (sfile.read() == true) {
      setSize(640, 480);

      ActionRegistry.register(this);

      JMenu recent =
          (JMenu) resources.findComponent(menuBar, "subReopen");
      recent.setEnabled(recent.getItemCount() > 0);
    }

    // Without document option 1, six commands are disabled. Each one that has a menu item gets a
    // tooltip explaining why; names with no menu item are skipped by the null check.
    if (!document.isOptionSet(1)) {
      ToolTipManager ttm = ToolTipManager.sharedInstance();

      tmp = new String[] { "deleteMappingTable", "newMappingTable",
                          "defineDataFields", "defineReports",
                          "defineTimers", "print" };

      for (int i = 0; i < tmp.length; i++) {
        resources.setItemEnabled(tmp[i], false);

        menuItem = resources.getMenuItem(tmp[i]);
        if (menuItem != null) {
          ttm.registerComponent(menuItem);
          menuItem.setToolTipText("Advanced GPIO Manager required for this option.");
        }
      }
    }
  }

  /**
   * Asks whether modified data should be saved before it is discarded.
   * Returns JOptionPane.CANCEL_OPTION if the operation is to be aborted.
   */
  protected int confirmDiscardChanges() {
    // NO_OPTION is the default, so unmodified data is discarded without asking.
    int rsp = JOptionPane.NO_OPTION;
    String title = getTitle();

    if (modified == true) {
      rsp = JOptionPane.showConfirmDialog(this,
                                         resources.getString("datachanged"), title,
                                         JOptionPane.YES_NO_CANCEL_OPTION,
                                         JOptionPane.QUESTION_MESSAGE);
      // Closing the dialog counts as cancel, which aborts the caller.
      if (rsp == JOptionPane.CLOSED_OPTION) {
        rsp = JOptionPane.CANCEL_OPTION;
      }
      // Yes saves in place. saveFile returns CANCEL_OPTION when the user backs out or the write
      // fails, so that result aborts the pending discard.
      if (rsp == JOptionPane.YES_OPTION) {
        rsp = saveFile(false);
      }
    }

    return rsp;
  }

  /**
   * Clears all data, or prompts user to save over modified data.
   */
  protected void clear() {
    if (confirmDiscardChanges() != JOptionPane.CANCEL_OPTION) {
      super.clear();
      currentFile = null;
    }
  }

  /**
   * Opens a file from the recent file list.
   * @param path	file path to open
   */
  private void openRecentFile(String path) {
    File file = new File(path);
    // A file that no longer exists is skipped with no prompt, because the existence check runs
    // before confirmDiscardChanges.
    if (file.exists() && confirmDiscardChanges() != JOptionPane.CANCEL_OPTION) {
      loadFile(file);
    }
  }

  private void startUpload() {
    // The confirmation and upload run on a new thread. The window is disabled with a wait cursor
    // during uploadFromPrinter, then it beeps, is restored and is brought to the front.
    Thread thread = new Thread() {

      public void run() {
        if (confirmDiscardChanges() != JOptionPane.CANCEL_OPTION) {
          setEnabled(false);
          setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

          uploadFromPrinter();

          Toolkit.getDefaultToolkit().beep();

          setCursor(Cursor.getDefaultCursor());
          setEnabled(true);
          toFront();
        }
      }
    };

    thread.start();
  }

  private void startDownload() {
    // Do not allow the transfer without active mapping table
    if (!validateTables()) {
      JOptionPane.showMessageDialog(this,
                                      resources.getString("noActiveMappings"),
                                      resources.getTitleText("warning"),
                                      JOptionPane.WARNING_MESSAGE);
      setStatus(resources.getString("statusNoActiveMappings"),
                6);
      return;
    }
    try {
      // An exception from saveData or sendToPrinter is reported to the user in a message dialog.
      sendToPrinter(saveData());
    }
    catch (Exception e) {
      JOptionPane.showMessageDialog(this, e.toString(),
                                      resources.getTitleText("warning"),
                                      JOptionPane.ERROR_MESSAGE);
    }
  }

  /**
   * Opens a dialog to let the user designate a file to load.
   */
  private void openFile() {
    if (confirmDiscardChanges() != JOptionPane.CANCEL_OPTION) {
      // The chooser accepts the gpf, pca, map and gpc extensions.
      FileChooser chooser = new FileChooser("gpf;pca;map;gpc",
                                           "GPIO Program File");

      // Only an explicit cancel returns here; any other result reaches getSelectedFile, whose null
      // result is checked.
      if (chooser.showOpenDialog(this) == JFileChooser.CANCEL_OPTION) {
        return;
      }
      File file = chooser.getSelectedFile();
      if (file != null) {
        loadFile(file);
      }
    }
  }

  /**
   * Opens a dialog to allow the user to save (or save as) the current file.
   */
  protected int saveFile(boolean saveAs) {
    File file;
    FileChooser chooser;
    // Validity is computed once. It decides whether to prompt, and it is later passed to
    // finishFontFile.
    boolean validData = validateTables();
    int choice = JOptionPane.YES_OPTION;
    StringBuffer warning;

    // Prompt for invalid data
    if (!validData) {
      warning = new StringBuffer(resources.getString("noActiveMappings"));
      warning.append("\n" + resources.getString("saveAnyway"));
      choice = JOptionPane.showConfirmDialog(this, warning.toString(),
                                               resources.getTitleText("question"),
                                               JOptionPane.YES_NO_OPTION,
                                               JOptionPane.QUESTION_MESSAGE);
      // Only No aborts. Closing the dialog returns CLOSED_OPTION (-1), which is not NO_OPTION (1),
      // so the save goes on.
      if (choice == JOptionPane.NO_OPTION) {
        setStatus(resources.getString("statusNoActiveMappings"),
                  6);
        return JOptionPane.CANCEL_OPTION;
      }
    }

    file = null;

    // Determine output file
    if ((currentFile != null) && (saveAs == false)) {
      // Use the current file if it exists
      file = currentFile;
    }
    else {
      // Prompt for file name
      chooser = new FileChooser("gpf;pca;map;gpc", "GPIO Program File");
      // The document's name is suggested as the default file name.
      chooser.setDefaultName(document.getName());
      choice = chooser.showSaveDialog(this);
      // Any result other than approve, such as cancel or an error, aborts with CANCEL_OPTION.
      if (choice != JFileChooser.APPROVE_OPTION) {
        return JOptionPane.CANCEL_OPTION;
      }

      file = chooser.getSelectedFile();
    }

    if (file != null) {
      try {
        PrinterFontFile ffio = new PrinterFontFile();

        // The write happens in three steps on one PrinterFontFile, and their order matters.
        // writeFontFile starts the container with the entry name, type byte 'A' and the GPIO tag.
        // writeBytes adds the data. finishFontFile closes it. The document name is updated before
        // saveData runs.
        ffio.writeFontFile(file, "_gpiomap.dat", (byte) 'A', new String("GPIO").getBytes());

        document.setName(file.getName());

        ffio.writeBytes(saveData());

        ffio.finishFontFile(validData);
        // currentFile, the recent menu and the modified flag change only after finishFontFile
        // returns without an exception.
        currentFile = file;
        updateRecentMenu(file);
        setModified(false);
      }
      catch (Exception e) {
        // The exception is printed to standard output and reported as CANCEL_OPTION, so callers
        // treat the save as aborted and modified stays true.
        System.out.println(e);
        return JOptionPane.CANCEL_OPTION;
      }
    }

    return JOptionPane.YES_OPTION;
  }

  /**
   * Loads the specified file.
   * @param file The file to load.
   */
  protected void loadFile(File file) {
    // Files are compared by reference, not by path. openRecentFile always builds a new File, so
    // reopening the current file from the recent list still reloads it.
    if (file == null || currentFile == file) {
      return;
    }

    PrinterFontFile ffio = new PrinterFontFile();
    byte[] data;

    data = ffio.readFontFile(file, "GPIO");
    // Any nonzero error flag leaves the current data and file untouched. The user hears a beep and
    // sees the reader's message with status type 4.
    if (ffio.getErrorFlags() == 0) {
      loadData(data);
      currentFile = file;

      document.setName(currentFile.getName());

      updateRecentMenu(file);
      setModified(false);
    }
    else {
      Toolkit.getDefaultToolkit().beep();
      int newOpType = 4;
      setStatus(ffio.getErrorMessage(), newOpType);
    }
  }

  /**
   * Updates the Recently Used menu.
   * @param file The file that was just loaded.
   */
  private void updateRecentMenu(File file) {
    int ndx;
    JMenu recent =
        (JMenu) resources.findComponent(menuBar, "subReopen");
    JMenuItem menuItem = new JMenuItem();
    // Every item shares the "reopen" action, and MenuAction reads the path back from the item's
    // text. setAction sets the text to the action's name, so setText must come after it.
    menuItem.setAction(resources.getAction("reopen"));

    // There are three cases, with indexOf matching through File.equals. A new file goes to the
    // front, after the oldest entry beyond index 7 is removed. A known file that is not first is
    // moved to the front. A file already first is left as it is.
    if ((ndx = recentFiles.indexOf(file)) == -1) {

      if (recentFiles.size() > maxRecentFiles) {
        recentFiles.removeElementAt(maxRecentFiles);
        recent.remove(maxRecentFiles);
      }

      menuItem.setText(file.getPath());
      recent.insert(menuItem, 0);
      recent.setEnabled(true);

      recentFiles.insertElementAt(file, 0);
    }
    else if (ndx != 0) {
      recentFiles.removeElementAt(ndx);
      // The menu item is removed at the same index as the list entry, which relies on the two
      // keeping the same order.
      recent.remove(ndx);
      menuItem.setText(file.getPath());
      recent.insert(menuItem, 0);
      recent.setEnabled(true);

      recentFiles.insertElementAt(file, 0);
    }
  }

  /*
   * Writes the current settings to the settings file.
   */
  protected void loadSettingsFile() {
    // The result of write() has no effect here.
    SettingsFile sfile = new SettingsFile(iniPath);
    if (sfile.write() == true) {
    }
  }

  private void showPrintSettings() {
    // The dialog is reused, so it gets the current table view each time before it is shown.
    settingsDialog.setTableView(this.getCurrentTableView());
    settingsDialog.setVisible(true);
  }

  /**
   * Reads and writes the GPIO settings file.
   */
  protected class SettingsFile extends XmlPropertyIO {

    public SettingsFile(String iniPath) {
      // Sets the root element name and the version "1.0" for the settings document.
      super(iniPath, "PtnxPpmGpioSettings");
      version = "1.0";
    }

    /**
     * Reads the window settings, the recent files and the other entries.
     * @param root	root element of the xml doc
     */
    public void readBody(Element root) {
      AuthenticationInfo.isLightVersion();

      Element entry, child;
      // Each Entry is handled by its first matching child: GpioSettings, then GpioFile, and
      // anything else goes to the subclass through loadEntry.
      ListIterator iter = root.getChildren("Entry").listIterator();
      MessageBundle p = PanelDialog.resources;
      JMenu recent =
          (JMenu) p.findComponent(menuBar, "subReopen");
      JCheckBoxMenuItem menuItem;

      File file;
      JMenuItem mi;
      int x, y, height, width;

      while (iter.hasNext()) {
        entry = (Element) iter.next();
        if ((child = entry.getChild("GpioSettings")) != null) {
          settingsDialog.readSettings(child);

          // The defaults 50, 50, 600 and 400 apply when an attribute is absent, and writeBody
          // passes the same defaults to setInt.
          x = XmlUtils.getInt(child, "xPos", 50);
          y = XmlUtils.getInt(child, "yPos", 50);
          width = XmlUtils.getInt(child, "width", 600);
          height = XmlUtils.getInt(child, "height", 400);

          setLocation(x, y);
          setSize(width, height);

          menuItem =
              ((JCheckBoxMenuItem) p.findComponent(menuBar,
                                                  "jcbUpUseLastSelected"));
          // The upload check box is stored under "useLastUploadPrinter", while the download one
          // uses its menu name as the key. These keys must match those in writeBody.
          menuItem
              .setSelected(XmlUtils.getBoolean(child, "useLastUploadPrinter",
                                               false));

          menuItem =
              ((JCheckBoxMenuItem) p.findComponent(menuBar,
                                                  "jcbDownUseLastSelected"));
          menuItem.setSelected(XmlUtils.getBoolean(child,
                                                   "jcbDownUseLastSelected",
                                                   false));

        }
        else if ((child = entry.getChild("GpioFile")) != null) {
          file = new File(XmlUtils.getString(child, "filePath", ""));
          // Files that no longer exist are dropped here, so they disappear from gpio.ini at the
          // next write. Items are appended in stored order, so the newest-first order is kept.
          if (file.exists()) {
            mi = new JMenuItem();
            mi.setAction(resources.getAction("reopen"));
            mi.setText(file.getPath());

            recent.add(mi);
            recentFiles.addElement(file);
          }
        }
        else {
          loadEntry(entry);
        }
      }
    }

    /**
     * Writes the window settings, the extra entries and the recent files.
     * @param root	root element of the xml doc
     */
    public void writeBody(Element root) {
      AuthenticationInfo.isLightVersion();

      Element entry, child;
      Point point;
      Dimension dim;

      entry = new Element("Entry");
      child = new Element("GpioSettings");
      // The dialog's settings and the window geometry share the same GpioSettings element.
      settingsDialog.writeSettings(child);

      point = getLocation();
      XmlUtils.setInt(child, "xPos", point.x, 50);
      XmlUtils.setInt(child, "yPos", point.y, 50);

      dim = getSize();
      XmlUtils.setInt(child, "width", dim.width, 600);
      XmlUtils.setInt(child, "height", dim.height, 400);

      MessageBundle p = PanelDialog.resources;
      JCheckBoxMenuItem menuItem =
          ((JCheckBoxMenuItem) p.findComponent(menuBar,
                                              "jcbUpUseLastSelected"));
      // A check box state is written only when it is selected; when absent, it reads back through
      // the false default in readBody.
      if (menuItem.isSelected()) {
        XmlUtils.setBoolean(child, "useLastUploadPrinter", true);
      }

      menuItem =
          ((JCheckBoxMenuItem) p.findComponent(menuBar,
                                              "jcbDownUseLastSelected"));
      if (menuItem.isSelected()) {
        XmlUtils.setBoolean(child, "jcbDownUseLastSelected", true);
      }

      entry.addContent(child);
      root.addContent(entry);

      // Subclass entries are placed after GpioSettings and before the recent files.
      writeExtraEntries(root); // add child element in subclass

      File file;
      // Recent files are written newest first, one Entry each, and readBody appends them back in
      // the same order.
      Enumeration ef = recentFiles.elements();
      while (ef.hasMoreElements()) {
        file = (File) ef.nextElement();
        entry = new Element("Entry");
        child = new Element("GpioFile");

        XmlUtils.setString(child, "filePath", file.getPath(), "");
        entry.addContent(child);

        root.addContent(entry);
      }

    }

  }

  // Handles the menu and toolbar actions.
  static class MenuAction extends AbstractAction {
    /**
     * The nested class reaches the frame's private methods through this reference.
     */
    private final GpioManagerFrame frame;

    public MenuAction(GpioManagerFrame frame, String name) {
      super(name);
      this.frame = frame;
    }

    public void actionPerformed(ActionEvent e) {
      Object source = e.getSource();
      // Commands are dispatched on the action's NAME, the key used when registering it in initUI.
      // The two check box commands have no branch here.
      String cmd = getValue(Action.NAME).toString();

      if (cmd.equals("open")) {
        frame.openFile();
      }
      else if (cmd.equals("save")) {
        frame.saveFile(false);
      }
      else if (cmd.equals("saveas")) {
        frame.saveFile(true);
      }
      else if (cmd.equals("upload") == true) {
        frame.startUpload();
      }
      else if (cmd.equals("download") == true) {
        frame.startDownload();
      }
      else if (cmd.equals("reopen")) {
        // For reopen, the event source is the menu item whose text holds the path set by
        // updateRecentMenu or readBody.
        JMenuItem menuItem = (JMenuItem) source;
        frame.openRecentFile(menuItem.getText());
      }
      else if (cmd.equals("print")) {
        frame.showPrintSettings();
      }
      else if (cmd.equals("about")) {
        frame.showAbout(false);
      }
    }
  }
}
