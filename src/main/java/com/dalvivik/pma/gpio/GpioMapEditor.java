/*
 * Abstract main editor window that adds file handling, printer transfer and persisted window
 * settings to GpioBase. buildLayout registers ActionHandler commands, builds the menu bar and
 * toolbar, reads settings from gpio.ini in the working directory, and starts an empty document
 * whose later edits set a global SAVE_NEEDED flag. New, open, reopen and upload first go through
 * promptSaveChanges, which can save, discard or cancel. Documents are FontFile containers holding
 * getDownloadData output. Each successful load or save moves the file to the top of the reopen
 * submenu, which SettingsFile writes back together with the window geometry.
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

import com.dalvivik.pma.scramble.BitScrambler;
import com.dalvivik.pma.gui.WindowLocator;
import com.dalvivik.pma.util.FileChooserDialog;
import com.dalvivik.pma.util.FontFile;
import com.dalvivik.pma.util.MessageBundle;
import com.dalvivik.pma.util.ResourceHandler;
import com.dalvivik.pma.util.SettingsDocument;
import com.dalvivik.pma.util.XmlAttributeUtil;

/**
 * Abstract editor frame that adds file open/save, recent files, upload/download and persisted
 * window settings on top of GpioBase; subclasses supply the printer transfer and extra
 * settings entries.
 */
public abstract class GpioMapEditor extends GpioBase {

  // utility fields

  protected static String fileSeparator;
  protected static String userDir;
  protected static String iniFilePath;

  static {
    fileSeparator = System.getProperty("file.separator");
    userDir       = System.getProperty("user.dir");
    // The path resolves against the process working directory: a working directory of /opt/app
    // with a slash separator gives /opt/app/gpio.ini.
    iniFilePath   = new StringBuffer().append(userDir).append(fileSeparator).append("gpio.ini").toString();
  }

  // dynamic fields

  private int maxRecentFiles = 7;

  /**
   * Null until a file is loaded or saved. While it is null, saveFile asks for a target, and
   * loadFile compares against it by reference.
   */
  protected File currentFile = null;

  /**
   * Newest first, kept index-aligned with the items of the subReopen menu. addRecentFile trims
   * only when the size exceeds maxRecentFiles, so the list holds up to maxRecentFiles + 1 entries,
   * which is the initial capacity.
   */
  private Vector recentFiles = new Vector(maxRecentFiles + 1);


  /**
   * Created during field initialisation, before buildLayout runs; the document is the static
   * GpioProperties.
   */
  private GpioPrintSetup settingsDialog = new GpioPrintSetup(this, new GpioProperties());

  
  // UI builder

  public void buildLayout() throws Exception {

    // GpioBase setup runs first. The menu bar and the toolbar built below replace what it created.
    super.init();
    
    Container contentPane = getContentPane();

    // add actions
    String[] actionNames = {"save", "saveas", "open", "reopen", "upload", "download", 
                            "print",
                            "jcbUpUseLastSelected", "jcbDownUseLastSelected",
                            "about"};
    // Each command is registered under its name before the menu bar and toolbar are built from the
    // resource definitions.
    for (int i = 0 ; i < actionNames.length ; i++) {
      AbstractAction act = new ActionHandler(this, actionNames[i]);
      resources.putCommand(act.getValue(Action.NAME), act);
    }

    // build menubar
    ResourceHandler bundle = resources;
    menuBar1 = bundle.createMenubar("menubar");
    setJMenuBar(menuBar1);

    // build toolbar
    contentPane.remove(jToolBar1);
    // The toolbar from the base layout has already been removed. It is replaced by one built from
    // the atktoolbar resource, fixed at the top edge.
    bundle = resources;
    jToolBar1 = bundle.createToolbar("atktoolbar");
    jToolBar1.setFloatable(false);
    contentPane.add(jToolBar1, BorderLayout.NORTH);


    
    // restore last opened settings if available
    if(new SettingsFile(iniFilePath).readSettings()) {
      // When readSettings returns true, the frame is set to 640 by 480 and centred. The reopen
      // submenu is then enabled only if entries were read into it.
      setSize(640, 480);
      WindowLocator.centerOnScreen(this);

      bundle = resources;
      JMenu recent = (JMenu) MessageBundle.findMenu(menuBar1, "subReopen");
      recent.setEnabled(recent.getItemCount() > 0);
    }

    // without the advanced manager, disable the advanced menu options and explain why in a tooltip
    if(!GpioProperties.hasOption(1)) {
      ToolTipManager ttm = ToolTipManager.sharedInstance();
      String[] menuItemNames = { "deleteMappingTable", "newMappingTable", "defineDataFields", "defineReports", "defineTimers", "print"};
      for(int i=0; i< menuItemNames.length; i++) {
        // The option is disabled through its action. The explanatory tooltip is attached only when
        // the resources define a menu item of that name.
        resources.enableAction(menuItemNames[i], false);
        JMenuItem mi = resources.getMenuItem(menuItemNames[i]);
        if (mi != null) {
          ttm.registerComponent(mi);
          mi.setToolTipText("Advanced GPIO Manager required for this option.");
        }
      }
    }
    // the first empty document; edits mark it modified from here on
    resetGpioConfig();
    // The flag is cleared after the reset and before the listener is attached. The reset itself
    // therefore never counts as an edit, while every later data change marks the document
    // modified.
    setModified(false);
    GpioBlock.ADD_ChangeListener(evt -> setModified(true), GpioBlock.PROPERTY_DATA_CHANGED);
  }

  /**
   * The flag lives in a ResourceHandler property, not in this object, and the title is refreshed
   * on every call.
   */
  protected void setModified(boolean modified) {
    ResourceHandler.SET_BOOLEAN_PROPERTY("SAVE_NEEDED", modified);
    updateTitle();
  }

  boolean isSaveNeeded() {
    return ResourceHandler.GET_BOOLEAN_PROPERTY("SAVE_NEEDED");
  }

  /**
   * Returns NO_OPTION when nothing needs saving. Yes saves and returns saveFile's result, which is
   * CANCEL_OPTION when the save was abandoned. No clears the flag. Any other answer maps to
   * CANCEL_OPTION, which every caller treats as a reason to stop.
   */
  protected int promptSaveChanges() {
    int result = JOptionPane.NO_OPTION;

    if (isSaveNeeded()) {
      result = JOptionPane.showConfirmDialog(this,
                                             resources.getMessage("datachanged"),
                                             getTitle(),
                                             JOptionPane.YES_NO_CANCEL_OPTION,
                                             JOptionPane.QUESTION_MESSAGE);
      switch (result) {
        case JOptionPane.YES_OPTION :
          result = saveFile(false);
          break;
        case JOptionPane.NO_OPTION :
          setModified(false);
          break;
        default :
          result = JOptionPane.CANCEL_OPTION;
          break;
      }
    }
    return result;
  }

  /**
   * currentFile is cleared so that the next plain save asks for a file name.
   */
  void newGpioConfigActionPerformed() {
    if( promptSaveChanges() != JOptionPane.CANCEL_OPTION) {
      resetGpioConfig();
      setModified(false);
      currentFile = null;
    }
  }

  /**
   * A path that no longer exists is ignored without any prompt or message.
   */
  private void openRecent(String path) {
    File file = new File(path);
    if(file.exists()) {
      if (promptSaveChanges() != JOptionPane.CANCEL_OPTION) {
        loadFile(file);
      }
    }
  }

  private void upload() {
    // The save prompt and performUpload run on a new thread, off the Swing event thread. The frame
    // is disabled and shows a wait cursor until performUpload returns, then it beeps, is
    // re-enabled and comes to the front.
    new Thread() {
      public void run() {
        if (promptSaveChanges() != JOptionPane.CANCEL_OPTION) {
          setEnabled(false);
          setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
          performUpload();
          Toolkit.getDefaultToolkit().beep();
          setCursor(Cursor.getDefaultCursor());
          setEnabled(true);
          toFront();
        }
      }
    }.start();
  }

  
  /**
   * Called from the upload thread while the frame is disabled, after any pending changes were
   * saved or discarded.
   */
  protected abstract void performUpload();

  private void download() {
    // Unlike upload, this runs on the calling thread and does not ask to save first.
    if(!isDownloadable()) {
      JOptionPane.showMessageDialog(this, resources.getMessage("noActiveMappings"), resources.getTitle("warning"), JOptionPane.WARNING_MESSAGE);
      showStatus(resources.getMessage("statusNoActiveMappings"), 6);
      return;
    }

    // Any exception from serialising or sending is reported to the user in a message dialog.
    try {
      sendToPrinter(getDownloadData());
    }catch (Exception ex) {
      JOptionPane.showMessageDialog(this, ex.toString(), resources.getTitle("warning"), JOptionPane.ERROR_MESSAGE);
    }
  }
  
  /**
   * Receives the bytes from getDownloadData. Any exception it throws is caught in download and
   * shown in an error dialog.
   */
  protected abstract void sendToPrinter(byte[] gpioMapArray);


  private void openFile() {
    if (promptSaveChanges() != JOptionPane.CANCEL_OPTION) {
      FileChooserDialog fc = new FileChooserDialog("gpf;pca;map;gpc", "GPIO Program File");
      // Only CANCEL_OPTION returns here. Other chooser results fall through to the null check on
      // the selected file.
      if (fc.showOpenDialog(this) == JFileChooser.CANCEL_OPTION) {
        return;
      }
      File new_file = fc.getSelectedFile();
      if (new_file != null) {
        loadFile(new_file);
      }
    }
  }

  /**
   * Saves the document. Prompts the user for a file when no file is set yet or saveAs is true.
   */
  protected int saveFile(boolean saveAs) {

    // check for active mappings
    boolean bValid = isDownloadable();
    // Without active mappings the user may still save. Only the answer No abandons the save with
    // CANCEL_OPTION. bValid is kept and later passed to updateHeader.
    if(!bValid) {
      String msg = new StringBuffer().append(resources.getMessage("noActiveMappings"))
                                     .append("\n")
                                     .append(resources.getMessage("saveAnyway"))
                                     .toString();
      int ret = JOptionPane.showConfirmDialog(this, msg, resources.getTitle("question"), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
      if(ret == JOptionPane.NO_OPTION) {
        showStatus(resources.getMessage("statusNoActiveMappings"), 6);
        return JOptionPane.CANCEL_OPTION;
      }
    }

    File outFile = null;
  
    if (currentFile == null || saveAs) {
      FileChooserDialog fc = new FileChooserDialog("gpf;pca;map;gpc", "GPIO Program File");
      fc.setFileName2(GpioProperties.getDocumentName());
      // Any chooser result other than approve cancels the save, so promptSaveChanges callers stop.
      if (fc.showSaveDialog(this) != JFileChooser.APPROVE_OPTION) {
        return JOptionPane.CANCEL_OPTION;
      }
      outFile = fc.getSelectedFile();
    } else {
      outFile = currentFile;
    }

    if (outFile != null) {
      try {
        FontFile fontFile = new FontFile();
        // The container is opened with entry name _gpiomap.dat, 'A' and the GPIO tag. loadFile
        // passes the same GPIO tag to readFontData.
        fontFile.writeFile(outFile, "_gpiomap.dat", (byte) 'A', new String("GPIO").getBytes());
        GpioProperties.setDocumentName(outFile.getName());
        fontFile.writeData(getDownloadData());
        // The document name was set before getDownloadData ran, so any use of that name during
        // serialising sees the new file name.
        fontFile.updateHeader(bValid);

        // Bookkeeping runs only after every write has succeeded. On an exception the document
        // stays modified and CANCEL_OPTION is returned.
        currentFile = outFile;
        addRecentFile(outFile);
        setModified(false);
      }catch (Exception ex) {
        System.out.println(ex);
        return JOptionPane.CANCEL_OPTION;
      }
    }
    return JOptionPane.YES_OPTION;
  }

  /**
   * Load the specified file into the hierarchy.
   */
  protected void loadFile(File file) {
    // The comparison is by reference, so reopening the same path with a new File object loads
    // again. A null file is ignored.
    if (file != null && (currentFile != file)) {
      FontFile fontFile = new FontFile();
      byte[] data = fontFile.readFontData(file, "GPIO");
      // Any nonzero error flag rejects the data. Nothing is parsed, the current document and file
      // stay as they were, and the reader's message goes to showStatus.
      if (fontFile.getErrorFlags() == 0) {
        parseData(data);
        currentFile = file;
        GpioProperties.setDocumentName(currentFile.getName());
        
        addRecentFile(file);
        // The flag is cleared after parsing, so any change events fired during parseData do not
        // leave the document marked modified.
        setModified(false);
      }else {
        Toolkit.getDefaultToolkit().beep();
        showStatus(fontFile.getErrorMessage(), 4);
      }
    } 
  }
  
  /**
   * Moves the file to the front of both recentFiles and the subReopen menu, relying on the two
   * staying index-aligned. Matching uses File.equals. With 8 entries and maxRecentFiles at 7, a
   * new file first drops index 7 and is then inserted at 0, so the list stays at 8. A file already
   * at index 0 causes no change.
   */
  private void addRecentFile(File file) {
    // update the reopen submenu
    ResourceHandler bundle = resources;
    JMenu recent = (JMenu) MessageBundle.findMenu(menuBar1, "subReopen");
    
    // create the menuitem
    JMenuItem menuItem = new JMenuItem();
    // Every item shares the reopen action. ActionHandler takes the path from the clicked item's
    // text.
    menuItem.setAction(resources.getAction("reopen"));
    
    // update the order of menuitems
    int index = recentFiles.indexOf(file);
    if(index == -1) {
      if(recentFiles.size() > maxRecentFiles) {
        recentFiles.removeElementAt(maxRecentFiles);
        recent.remove(maxRecentFiles);
      }
      menuItem.setText(file.getPath());
      recent.insert(menuItem, 0);
      recent.setEnabled(true);
      // update the internal map
      recentFiles.insertElementAt(file, 0);
    } else if(index != 0) {
      recentFiles.removeElementAt(index);
      recent.remove(index);
      menuItem.setText(file.getPath());
      recent.insert(menuItem, 0);
      recent.setEnabled(true);
      // update the internal map
      recentFiles.insertElementAt(file, 0);
    }
  }

  
  /**
   * Writes the settings dialog values, window geometry, checkbox states, subclass entries and
   * recent files to gpio.ini.
   */
  protected void persistSettings() {
    new SettingsFile(iniFilePath).writeSettings();
  }
  
  
  /**
   * Receives the whole Entry element for every entry that has neither a GpioSettings nor a
   * GpioFile child.
   */
  abstract protected void readOtherEntry(Element values);

  /**
   * Called after the GpioSettings entry and before the recent-file entries, so subclass entries
   * sit between them in the document.
   */
  abstract protected void writeOtherEntries(Element root);

  /**
   * The about command calls this with false.
   */
  protected abstract void onVisibleChanged(boolean visible);

  /**
   * The dialog receives the currently selected table before it is shown.
   */
  private void showSettings() {
    settingsDialog.setSelection(getSelectedTable());
    settingsDialog.setVisible(true);
  }


  /**
   * Maps editor state to and from the settings document, one Entry child per piece of state. read
   * and write must agree on element and attribute names.
   */
  protected class SettingsFile extends SettingsDocument {

    public SettingsFile(String docPath) {
      super(docPath, "PtnxPpmGpioSettings");
      version = "1.0";
    }

    public void read(Element root) {
      
      // Both read and write reset the BitScrambler table index before touching any entries.
      BitScrambler.resetTableIndex();
      
      ListIterator iter = root.getChildren("Entry").listIterator();
  
      ResourceHandler bundle = resources;
      // Recent files are appended in document order. Because write stores them newest first, the
      // menu order is restored. Paths that no longer exist are skipped.
      JMenu recent = (JMenu) MessageBundle.findMenu(menuBar1, "subReopen");
      while (iter.hasNext()) {
        Element entry = (Element) iter.next();
  
        if (entry.getChild("GpioSettings") != null) {
          Element values = entry.getChild("GpioSettings");
  
          settingsDialog.read(values);
  
          // Missing attributes fall back to 50, 50 and 600 by 400, the same defaults write uses to
          // omit unchanged values.
          int x        = XmlAttributeUtil.getIntAttribute(values, "xPos", 50);
          int y        = XmlAttributeUtil.getIntAttribute(values, "yPos", 50);
          int width    = XmlAttributeUtil.getIntAttribute(values, "width",  600);
          int height   = XmlAttributeUtil.getIntAttribute(values, "height", 400);
  
          setLocation(x,y);
          setSize(width,height);
  
          // read the upload checkbox settings
          bundle = resources;
          ((JCheckBoxMenuItem)MessageBundle.findMenu(GpioMapEditor.this.menuBar1, "jcbUpUseLastSelected")).setSelected(XmlAttributeUtil.getBooleanAttribute(values, "useLastUploadPrinter", false));
          // The download checkbox is stored under jcbDownUseLastSelected, while the upload one
          // uses useLastUploadPrinter. read and write must keep these names in step.
          bundle = resources;
          ((JCheckBoxMenuItem)MessageBundle.findMenu(GpioMapEditor.this.menuBar1, "jcbDownUseLastSelected")).setSelected(XmlAttributeUtil.getBooleanAttribute(values, "jcbDownUseLastSelected", false));
        }else if(entry.getChild("GpioFile") != null) {
          // recent files
          Element element = entry.getChild("GpioFile");
          File f = new File(XmlAttributeUtil.getStringAttribute(element, "filePath", ""));
          if(f.exists()) {
            JMenuItem menuItem = new JMenuItem();
            menuItem.setAction(resources.getAction("reopen"));
            menuItem.setText(f.getPath());
            recent.add(menuItem);
            
            // update the internal map
            recentFiles.addElement(f);
          }
          
        }else {
          // Any other entry is handed to the subclass.
          readOtherEntry(entry);
        }
      }
    }
  
  
  
  
    public void write(Element root) {
      
      BitScrambler.resetTableIndex();
      
      Element entry = null;
      Element values = null;
  
      if(true) {    
        entry = new Element("Entry");
        values = new Element("GpioSettings");
        
        settingsDialog.write(values);
        
        Point location   = GpioMapEditor.this.getLocation();
        // An attribute is left out when it equals the default. A window at x 50 writes no xPos,
        // and read restores 50.
        XmlAttributeUtil.setIntAttributeIfDifferent(values, "xPos", location.x, 50);
        XmlAttributeUtil.setIntAttributeIfDifferent(values, "yPos", location.y, 50);
  
        Dimension pSize = GpioMapEditor.this.getSize();
        XmlAttributeUtil.setIntAttributeIfDifferent(values, "width",  pSize.width, 600);
        XmlAttributeUtil.setIntAttributeIfDifferent(values, "height", pSize.height, 400);
  
        ResourceHandler bundle = resources;
        // Checkbox attributes are written only when selected. On reading, an absent attribute
        // means false.
        if( ((JCheckBoxMenuItem)MessageBundle.findMenu(GpioMapEditor.this.menuBar1, "jcbUpUseLastSelected")).isSelected()) {
          XmlAttributeUtil.setBooleanAttribute(values, "useLastUploadPrinter", true);
        }
        bundle = resources;
        if( ((JCheckBoxMenuItem)MessageBundle.findMenu(GpioMapEditor.this.menuBar1, "jcbDownUseLastSelected")).isSelected()) {
          XmlAttributeUtil.setBooleanAttribute(values, "jcbDownUseLastSelected", true);
        }
        
        entry.addContent(values);
        root.addContent(entry);
      }
  
      writeOtherEntries(root);


      // recent files
      Enumeration e = recentFiles.elements();
      // One Entry per file, written newest first, the order read rebuilds.
      while(e.hasMoreElements()) {
        File f = (File)e.nextElement();
        entry = new Element("Entry");
        values = new Element("GpioFile");
        XmlAttributeUtil.setStringAttributeIfDifferent(values, "filePath", f.getPath(), "");
        entry.addContent(values);
        root.addContent(entry);
      }
    }
  } // SettingsFile
  
  /**
   * Dispatches each registered command by the NAME value given at construction. Names with no
   * branch here, such as the two jcb checkbox commands, do nothing when triggered; their state is
   * read from the checkbox menu items themselves.
   */
  static class ActionHandler extends AbstractAction {
    private final GpioMapEditor editor;

    public ActionHandler(GpioMapEditor edit, String action) {
      super(action);
      editor = edit;
    }

    public void actionPerformed(ActionEvent evt) {
      Object src = evt.getSource();
      
      String action = this.getValue(NAME).toString();
      
      if (action.equals("open")) {
        editor.openFile();
      }else if (action.equals("save")) {
        editor.saveFile(false);
      }else if (action.equals("saveas")) {
        editor.saveFile(true);
      }else if (action.equals("upload")) {
        editor.upload();
      }else if (action.equals("download")) {
        editor.download();
      }else if (action.equals("reopen")){
        // For reopen, the event source must be the menu item, whose text holds the path set by
        // addRecentFile or SettingsFile.read.
        JMenuItem menuItem = (JMenuItem) src;
        editor.openRecent(menuItem.getText());
      }else if (action.equals("print")) {
        editor.showSettings();
      }else if (action.equals("about")) {
        editor.onVisibleChanged(false);
      }
    }
  } // ActionHandler

}
