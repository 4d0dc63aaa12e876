/*
 * Adds file handling to the GPIO configuration frame: open, save and save-as, a recent-files list,
 * backup history, upload and download, and window settings kept in gpio.ini under the working
 * directory. Changes are tracked by hashing the serialized program into currentModel and comparing
 * that checksum with savedModel, a snapshot that is refreshed after each reset, load and
 * successful save. buildUi registers named actions that GpioMenuAction dispatches by name.
 * Subclasses supply the upload, the transfer to the printer, extra settings entries, the about box
 * and the user name.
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
import java.io.IOException;
import java.util.Enumeration;
import java.util.ListIterator;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.ToolTipManager;

import org.jdom.Element;

import com.dalvivik.pma.base.BackupHistoryDialog;
import com.dalvivik.pma.base.BackupManager;
import com.dalvivik.pma.base.ProgramVersion;
import com.dalvivik.pma.support.TS;
import com.dalvivik.pma.gui.WindowLocator;
import com.dalvivik.pma.util.FileChooser;
import com.dalvivik.pma.util.MessageBundle;
import com.dalvivik.pma.util.ProgramFile;
import com.dalvivik.pma.util.XmlAttributes;
import com.dalvivik.pma.util.XmlPropertyIO;

/**
 *************************************************************************************************
 * Adds some features to the GpioConfigFrame for the GpioEditor.
 * 
 *************************************************************************************************
 */
public abstract class GpioEditorFrame extends GpioConfigFrame2
{
  // Current Working Path
  protected static String fileSeparator = System.getProperty("file.separator");
  protected static String userDir = System.getProperty("user.dir");
  /**
   * Resolved once when the class loads; buildUi reads this file and saveSettings writes it.
   */
  protected static String gpioIniPath = userDir + fileSeparator + "gpio.ini";

  /**
   * Version info as it stood at the last reset, load or save; isModified compares checksums
   * against it, and it is the version info recorded when a backup is made.
   */
  protected ProgramVersion savedModel = new ProgramVersion();
  /**
   * A field initializer, so it runs after the superclass constructor; model must already be set up
   * by then.
   */
  protected ProgramVersion currentModel =
      ((VersionControlBlock) model.getBlock(32771)).getVersionInfo();

  private int maxRecentFiles = 7;

  protected File currentFile = null;
  /**
   * With the trimming rule in addRecentFile, the list holds at most maxRecentFiles + 1 entries.
   */
  private Vector recentFiles = new Vector(maxRecentFiles + 1);

  /**
   * Created once and reused for each showSettingsDialog call; the settings store also reads and
   * writes its state.
   */
  private SettingsDialog settingsDialog = new SettingsDialog(this, model);

  protected abstract boolean performUpload();

  protected abstract void sendToPrinter(byte b[]);

  protected abstract void loadUnknownEntry(Element e);

  protected abstract void saveExtraSettings(Element e);

  protected abstract void showAbout(boolean modal);

  protected abstract String getUserName();

  @Override
  public void buildUi() throws Exception
  {
    super.buildUi();
    Container c = getContentPane();

    String actionList[] =
    { "save", "saveas", "backupHistory", "properties", "open", "reopen", "upload",
        "download", "print", "jcbUpUseLastSelected", "jcbDownUseLastSelected", "about" };

    // Each name becomes a GpioMenuAction registered in resources before the menu bar and tool bar
    // are built from resources.
    for (int i = 0; i < actionList.length; i++)
    {
      AbstractAction action = new GpioMenuAction(actionList[i]);
      resources.putAction(action.getValue("Name"), action);
    }

    menuBar = resources.getMenuBar("menubar");
    setJMenuBar(menuBar);

    // The superclass tool bar is removed first so that only the replacement sits in the NORTH
    // slot.
    c.remove(toolBar);
    toolBar = resources.getToolBar("atktoolbar");
    toolBar.setFloatable(false);
    c.add(toolBar, BorderLayout.NORTH);

    GpioSettingsStore settingsStore = new GpioSettingsStore(gpioIniPath);
    // After a successful read the frame is still resized to 640x480 and centered, and Reopen is
    // enabled only if readBody added recent-file items.
    if (settingsStore.read())
    {
      setSize(640, 480);
      WindowLocator.centerOnScreen(this);
      JMenu reopenMenu = (JMenu) MessageBundle.findComponent(menuBar, "subReopen");
      reopenMenu.setEnabled(reopenMenu.getItemCount() > 0);
    }

    // Without flag 1 on the model, each listed item is disabled and given a tooltip; registering
    // with ToolTipManager lets the tooltip show on the disabled item.
    if (!model.hasFlags(1))
    {
      ToolTipManager ttm = ToolTipManager.sharedInstance();
      String disabledItems[] =
      { "deleteMappingTable", "newMappingTable", "defineDataFields", "defineReports",
          "defineTimers", "print" };
      JMenuItem mi;
      for (int i = 0; i < disabledItems.length; i++)
      {
        resources.setItemEnabled(disabledItems[i], false);

        mi = resources.getMenuItem(disabledItems[i]);
        if (mi != null)
        {
          ttm.registerComponent(mi);
          mi.setToolTipText("Advanced GPIO Manager required for this option.");
        }
      }
    }

    // Taking a baseline checksum and snapshot here makes a fresh frame report itself as
    // unmodified.
    updateChecksum();
    currentModel.copyTo(savedModel);

    // These two actions stay off until a file is loaded or saved.
    resources.getAction("backupHistory").setEnabled(false);
    resources.getAction("properties").setEnabled(false);
  }

  protected void handleBackupHistory()
  {
    BackupHistoryDialog backupDlg = new BackupHistoryDialog(this, currentFile);

    // Result 1 loads the selected backup, 2 extracts it to a chosen file, and 3 to 5 disable the
    // history action.
    switch (backupDlg.getResult())
    {
      case 1:
        if (confirmDiscardChanges() != JOptionPane.CANCEL_OPTION)
        {
          // The current version info is set aside and then copied into both currentModel and
          // savedModel after the load, so the loaded backup carries the version details held
          // before it.
          ProgramVersion saveVersion = new ProgramVersion();
          currentModel.copyTo(saveVersion);

          File tempFile = BackupManager.extractToTemp(backupDlg.getSelectedFile());
          ProgramFile pf = new ProgramFile();
          byte[] programBytes = pf.readFile(tempFile, "GPIO");
          // A nonzero status leaves the current program as it was, with no message.
          if (pf.getStatus() == 0)
          {
            super.loadProgram(programBytes);
            saveVersion.copyTo(currentModel);
            saveVersion.copyTo(savedModel);
          }
        }
        break;

      case 2:
        File savedFile = chooseSaveFile();
        if (savedFile != null)
        {
          BackupManager.extractBackupTo(backupDlg.getSelectedFile(), savedFile);
        }
        break;

      case 3:
      case 4:
      case 5:
        resources.getAction("backupHistory").setEnabled(false);
        break;
    }
  }

  protected void showProperties()
  {
    // The checksum is refreshed and the date stamped to now, so the properties shown match the
    // program in memory.
    updateChecksum();

    currentModel.setDate(System.currentTimeMillis());
    BackupManager.showFileProperties(this, currentModel);
  }

  /**
   * If the current program is modified, do a standard confirm dialog to see if the user wants to save or discard.
   * 
   * @return YES_OPTION,NO_OPTION or CANCEL_OPTION, or -1 when there are no changes.
   */
  protected int confirmDiscardChanges()
  {
    // Returning -1 when unmodified lets callers that test only for CANCEL_OPTION go ahead. On YES
    // the result of save is returned, so a cancelled or failed save comes back as CANCEL_OPTION
    // and stops the caller.
    int option = -1;

    if (isModified())
    {
      option = JOptionPane.showConfirmDialog(this, resources.getString("datachanged"), getTitle(),
          JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
      if (option == JOptionPane.YES_OPTION)
      {
        option = save(false);
      }
    }
    return option;
  }

  /**
   * Creates a new blank program after checking for unsaved changes.
   */
  @Override
  protected void newProgram()
  {
    if (confirmDiscardChanges() != JOptionPane.CANCEL_OPTION)
    {
      resetProgram();
    }
  }

  @Override
  protected void resetProgram()
  {
    super.resetProgram();

    // After the superclass reset, the baseline is re-taken and the file link cleared, so the next
    // save asks for a location.
    updateChecksum();
    currentModel.copyTo(savedModel);

    currentFile = null;

    resources.getAction("backupHistory").setEnabled(false);
    resources.getAction("properties").setEnabled(false);
  }

  private void openRecent(String file)
  {
    File f = new File(file);
    // A path that no longer exists is skipped before any prompt, so the user is never asked to
    // save for a missing file.
    if (f.exists() && confirmDiscardChanges() != JOptionPane.CANCEL_OPTION)
    {
      loadFile(f);
    }
  }

  private void upload()
  {
    // The upload runs on its own thread; the frame is disabled with a wait cursor during
    // performUpload and then brought to the front.
    Thread t = new Thread()
    {
      public void run()
      {
        if (confirmDiscardChanges() != JOptionPane.CANCEL_OPTION)
        {
          GpioEditorFrame.this.setEnabled(false);
          GpioEditorFrame.this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

          performUpload();

          GpioEditorFrame.this.setCursor(Cursor.getDefaultCursor());
          GpioEditorFrame.this.setEnabled(true);
          GpioEditorFrame.this.toFront();
        }
      }
    };
    t.start();
  }

  private void download()
  {
    // With no active mappings, the download stops after a warning dialog and a status message.
    if (checkTables() == false)
    {
      JOptionPane.showMessageDialog(this, resources.getString("noActiveMappings"),
          resources.getCaption("warning"), JOptionPane.WARNING_MESSAGE);

      showStatus(resources.getString("statusNoActiveMappings"), 6);
      return;
    }

    try
    {
      // NO still needs the version dialog, where -1 aborts, and CANCEL aborts at once. YES,
      // meaning already saved, and -1, meaning unmodified, go straight to sending the in-memory
      // bytes. Any exception is shown as an error dialog.
      switch (confirmDiscardChanges())
      {
        case JOptionPane.NO_OPTION:
          if (BackupManager.showVersionDialog(this, currentModel, "download") == -1)
          {
            return;
          }
          break;

        case JOptionPane.CANCEL_OPTION:
          return;
      }

      byte[] b = saveBytes();
      sendToPrinter(b);

    } catch (Exception e)
    {
      JOptionPane.showMessageDialog(this, e.toString(), resources.getCaption("warning"),
          JOptionPane.ERROR_MESSAGE);
    }
  }

  /**
   * Lets the user select a file to open after checking for unsaved changes.
   */
  private void openFile()
  {
    if (confirmDiscardChanges() != JOptionPane.CANCEL_OPTION)
    {
      FileChooser fc = new FileChooser("gpf;pca;map;gpc",
          "GPIO Program File");

      // Only an explicit cancel returns here; other results fall through to the null check on the
      // selected file.
      if (fc.showOpenDialog(this) == JFileChooser.CANCEL_OPTION)
      {
        return;
      }

      File selectedFile = fc.getSelectedFile();
      if (selectedFile != null)
      {
        loadFile(selectedFile);
      }
    }
  }

  protected int save(boolean saveAs)
  {
    // An invalid program may still be saved if the user agrees, and the file then records
    // valid=false through setValid.
    boolean valid = checkTables();
    File saveLocation = null;

    if (!valid)
    {
      if (JOptionPane.showConfirmDialog(this, resources.getString("noActiveMappings") + "\n"
          + resources.getString("saveAnyway"), resources.getCaption("question"),
          JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) == JOptionPane.NO_OPTION)
      {
        showStatus(resources.getString("statusNoActiveMappings"), 6);
        return JOptionPane.CANCEL_OPTION;
      }
    }

    // A new file or save-as always asks for a location. Otherwise confirmVersion decides: -1
    // aborts, 4 asks for a new location and resets the version info while keeping its name, and
    // anything else overwrites currentFile.
    if (currentFile == null || saveAs == true)
    {
      saveLocation = chooseSaveFile();

      // The application name is filled from the chosen file name only when it is still empty.
      if (saveLocation != null && currentModel.getName().equals(""))
      {
        BackupManager.ensureAppName(this, currentModel, FileChooser.nameFromFile(saveLocation));
      }
    } else
    {
      int result = BackupManager.confirmVersion(this, currentModel);

      switch (result)
      {
        case -1:
          return JOptionPane.CANCEL_OPTION;

        case 4:
          saveLocation = chooseSaveFile();
          if (saveLocation != null)
          {
            String oldName = currentModel.getName();
            currentModel.reset();
            currentModel.setName(oldName);
          }
          break;

        default:
          saveLocation = currentFile;
          if (isModified()) // back up only when there are changes
          {
            // The backup is made before overwriting and uses savedModel, the version info of the
            // last saved state.
            BackupManager.backupFile(saveLocation, savedModel,
                "Created on save by " + getUserName());
          }
      }
    }

    if (saveLocation != null)
    {
      try
      {
        model.setName(saveLocation.getName());
        // The order matters: updateChecksum hashes with the date zeroed and then restores the old
        // date, so the new timestamp set next is not part of the checksum.
        updateChecksum();
        currentModel.setDate(System.currentTimeMillis());

        ProgramFile pf = new ProgramFile();

        String source = "GPIO";
        byte[] id = new String(source).getBytes();

        // The id bytes "GPIO" match the tag that loadFile and handleBackupHistory pass to
        // readFile.
        pf.write(saveLocation, "_gpiomap.dat", (byte) 65, id);

        pf.setPayload(saveBytes());
        pf.setValid(valid);
        currentFile = saveLocation;
        // Snapshotting after the write makes isModified report false until the next edit.
        currentModel.copyTo(savedModel);

        addRecentFile(saveLocation);
        resources.getAction("backupHistory").setEnabled(BackupManager.hasBackups(currentFile));
        return JOptionPane.YES_OPTION;
      } catch (Exception e)
      {
        // The exception is only printed, and control falls to CANCEL_OPTION, so callers treat a
        // failed save like a cancel.
        System.out.println(e);
      }
    }

    return JOptionPane.CANCEL_OPTION;
  }

  private File chooseSaveFile()
  {
    FileChooser fc = new FileChooser("gpf;pca;map;gpc",
        "GPIO Program File");

    fc.setDirectory(model.getName());

    if (fc.showSaveDialog(this) == JFileChooser.APPROVE_OPTION)
    {
      return fc.getSelectedFile();
    }

    return null;
  }

  protected void loadFile(File f)
  {
    // currentFile != f compares references, so an equal path held in a new File object, as
    // openRecent creates, is loaded again.
    if (f != null && currentFile != f)
    {
      ProgramFile pf = new ProgramFile();
      byte[] program = pf.readFile(f, "GPIO");
      if (pf.getStatus() == 0)
      {
        // Calls this class's loadProgram, which clears currentModel before delegating.
        loadProgram(program);
        currentModel.copyTo(savedModel);
        currentFile = f;

        // Update the Recent files LL here.
        addRecentFile(f);

        resources.getAction("backupHistory").setEnabled(BackupManager.hasBackups(currentFile));
        resources.getAction("properties").setEnabled(true);
      } else
      {
        // On a read failure the user gets a beep and the reader's error text in the status bar,
        // and the open program is left alone.
        Toolkit.getDefaultToolkit().beep();
        showStatus(pf.getErrorMessage(), 4);
      }
    }
  }

  @Override
  protected boolean loadProgram(byte[] program)
  {

    // Cleared first so that version info from the previous program cannot carry over. If the name
    // is still empty after a successful load, one is assigned from the model name and the checksum
    // is recomputed.
    currentModel.reset();

    boolean result = super.loadProgram(program);
    if (result && currentModel.getName().equals(""))
    {
      BackupManager.ensureAppName(this, currentModel, FileChooser.defaultName(model.getName()));
      updateChecksum();
    }
    return result;
  }

  public boolean isModified()
  {
    // Recomputes the checksum on every call and also updates the inherited modified flag.
    updateChecksum();
    setModified(currentModel.getChecksum() != savedModel.getChecksum());
    return modified;
  }

  private void updateChecksum()
  {
    try
    {
      // The date and old checksum are zeroed while saveBytes is hashed, then the new sum is stored
      // and the date put back, so two saves of the same program at different times give the same
      // checksum.
      long date = currentModel.getDate();
      currentModel.setChecksum(0L);
      currentModel.setDate(0L);

      long sum = BackupManager.checksum(saveBytes());
      currentModel.setChecksum(sum);
      currentModel.setDate(date);
    } catch (IOException e1)
    {
      // An I/O failure is only printed.
      e1.printStackTrace();
    }

  }

  private void addRecentFile(File f)
  {
    JMenu reopenMenu = (JMenu) MessageBundle.findComponent(menuBar, "subReopen");
    JMenuItem menuItem = new JMenuItem();
    menuItem.setAction(resources.getAction("reopen"));
    // Menu positions mirror indexes in recentFiles, and indexOf matches by File.equals, which
    // compares paths. With 8 entries, a new file drops index 7 from both and is inserted at 0. A
    // file already listed at index 3 moves to 0, and one already at 0 causes no change.
    int idx = recentFiles.indexOf(f);

    // If file is not in LL...
    if (idx == -1)
    {
      if (recentFiles.size() > maxRecentFiles)
      {
        recentFiles.removeElementAt(maxRecentFiles);
        reopenMenu.remove(maxRecentFiles);
      }
      menuItem.setText(f.getPath());
      reopenMenu.insert(menuItem, 0);
      reopenMenu.setEnabled(true);
      recentFiles.insertElementAt(f, 0);
    }
    // ...else, if the file is in LL, and not already in position 0...
    else if (idx != 0)
    {
      recentFiles.removeElementAt(idx);
      reopenMenu.remove(idx);
      menuItem.setText(f.getPath());
      reopenMenu.insert(menuItem, 0);
      reopenMenu.setEnabled(true);
      recentFiles.insertElementAt(f, 0);

    }
  }

  protected void saveSettings()
  {
    GpioSettingsStore settingsStore = new GpioSettingsStore(gpioIniPath);
    // The result of the write is not used.
    if (settingsStore.write())
    {

    }
  }

  private void showSettingsDialog()
  {
    // The dialog is given the current table each time it opens, so it works on the table selected
    // now.
    settingsDialog.setTable(getCurrentTable());
    settingsDialog.setVisible(true);
  }

  protected class GpioSettingsStore extends XmlPropertyIO
  {
    public GpioSettingsStore(String inifilename)
    {
      super(inifilename, "PtnxPpmGpioSettings");
      version = "1.0";
    }

    @Override
    public void readBody(Element e)
    {
      TS.init();
      ListIterator elements = e.getChildren("Entry").listIterator();
      Element content;

      Element settingsEntry;
      JMenu reopenMenu = (JMenu) MessageBundle.findComponent(menuBar, "subReopen");

      // Each Entry holds either GpioSettings, a GpioFile, or something else that goes to the
      // subclass through loadUnknownEntry.
      while (elements.hasNext())
      {
        content = (Element) elements.next();

        settingsEntry = content.getChild("GpioSettings");
        if (settingsEntry != null)
        {
          Element s = content.getChild("GpioSettings");

          settingsDialog.readBody(s);

          // Missing attributes fall back to a position of 50,50 and a size of 600x400.
          int xpos = XmlAttributes.getInt(s, "xPos", 50);
          int ypos = XmlAttributes.getInt(s, "yPos", 50);
          int width = XmlAttributes.getInt(s, "width", 600);
          int height = XmlAttributes.getInt(s, "height", 400);

          GpioConfigFrame2.showAgmWarning = XmlAttributes.getBoolean(s, "showAgmMessage", true);

          setLocation(xpos, ypos);
          setSize(width, height);

          JCheckBoxMenuItem cb = (JCheckBoxMenuItem) MessageBundle.findComponent(menuBar,
              "jcbUpUseLastSelected");
          boolean use = XmlAttributes.getBoolean(s, "useLastUploadPrinter", false);
          cb.setSelected(use);

          cb = (JCheckBoxMenuItem) MessageBundle.findComponent(menuBar, "jcbDownUseLastSelected");
          use = XmlAttributes.getBoolean(s, "jcbDownUseLastSelected", false);
          cb.setSelected(use);
        } else
        {
          Element fileEntry;
          fileEntry = content.getChild("GpioFile");
          if (fileEntry != null)
          {
            Element f = content.getChild("GpioFile");
            File fTmp = new File(XmlAttributes.getString(f, "filePath", ""));
            // Files that no longer exist are dropped, and the rest are appended in document order,
            // keeping the saved recent-file order.
            if (fTmp.exists())
            {
              JMenuItem menuItem = new JMenuItem();
              menuItem.setAction(resources.getAction("reopen"));

              menuItem.setText(fTmp.getPath());
              reopenMenu.add(menuItem);
              recentFiles.addElement(fTmp);
            }
          } else
          {
            // may be an entry related to subclass
            loadUnknownEntry(content);
          }
        }
      }
    }

    @Override
    public void writeBody(Element e)
    {
      TS.init();
      Element content = new Element("Entry");
      Element s = new Element("GpioSettings");

      settingsDialog.writeBody(s);

      Point p = getLocation();
      XmlAttributes.putInt(s, "xPos", p.x, 50);
      XmlAttributes.putInt(s, "yPos", p.y, 50);

      Dimension d = getSize();
      XmlAttributes.putInt(s, "width", d.width, 600);
      XmlAttributes.putInt(s, "height", d.height, 400);

      XmlAttributes.putBoolean(s, "showAgmMessage", GpioConfigFrame2.showAgmWarning, true);

      JCheckBoxMenuItem cb = (JCheckBoxMenuItem) MessageBundle.findComponent(menuBar,
          "jcbUpUseLastSelected");
      // These flags are written only when checked; an absent attribute reads back as false.
      if (cb.isSelected())
      {
        XmlAttributes.putBoolean(s, "useLastUploadPrinter", true);
      }

      cb = (JCheckBoxMenuItem) MessageBundle.findComponent(menuBar, "jcbDownUseLastSelected");
      if (cb.isSelected())
      {
        XmlAttributes.putBoolean(s, "jcbDownUseLastSelected", true);
      }

      content.addContent(s);
      e.addContent(content);

      // method may have subclass specific entries...
      saveExtraSettings(e);

      // Written most recent first, matching the append order readBody uses.
      Enumeration files = recentFiles.elements();
      while (files.hasMoreElements())
      {
        File f = (File) files.nextElement();
        content = new Element("Entry");
        Element fileFragments = new Element("GpioFile");

        XmlAttributes.putString(fileFragments, "filePath", f.getPath(), "");

        content.addContent(fileFragments);
        e.addContent(content);
      }
    }
  }

  /**
   * Handles the menu and tool bar commands for GPIO.
   * 
   **************************************************************************************************
   */

  class GpioMenuAction extends AbstractAction
  {
    public GpioMenuAction(String name)
    {
      super(name);
    }

    public void actionPerformed(ActionEvent ev)
    {
      Object source = ev.getSource();
      // Dispatch is by the action's Name. For reopen the path comes from the text of the menu item
      // that fired, which addRecentFile or readBody set.
      String actionname = getValue("Name").toString();

      if (actionname.equals("open"))
      {
        openFile();
      } else if (actionname.equals("save"))
      {
        save(false);
      } else if (actionname.equals("saveas"))
      {
        save(true);
      } else if (actionname.equals("backupHistory"))
      {
        handleBackupHistory();
      } else if (actionname.equals("properties"))
      {
        showProperties();
      } else if (actionname.equals("upload"))
      {
        upload();
      } else if (actionname.equals("download"))
      {
        download();
      } else if (actionname.equals("reopen"))
      {
        JMenuItem mi = (JMenuItem) source;
        openRecent(mi.getText());
      } else if (actionname.equals("print"))
      {
        // The print action opens the settings dialog rather than printing.
        showSettingsDialog();
      } else if (actionname.equals("about"))
      {
        showAbout(false);
      }
    }
  }

}
