package com.dalvivik.pma.bundle;

import com.dalvivik.pma.session.SessionCipher;
import com.dalvivik.pma.components.PrintSender;
import com.dalvivik.pma.products.DismissableSplashWindow;
import com.dalvivik.pma.products.ProductBase;
import com.dalvivik.pma.status.JobWaiter;
import com.dalvivik.pma.status.PrinterPropertiesDialog;
import com.dalvivik.pma.status.PrinterSession;
import com.dalvivik.pma.status.PrinterSettings;
import com.dalvivik.pma.util.DownloadTask;
import com.dalvivik.pma.util.FileChooserDialog;
import com.dalvivik.pma.util.FlashFileEntry;
import com.dalvivik.pma.util.FontFile;
import com.dalvivik.pma.util.MessageBundle;
import com.dalvivik.pma.util.SettingsDocument;
import com.dalvivik.pma.util.XmlAttributeUtil;
import com.dalvivik.pma.gui.WindowLocator;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.util.Enumeration;
import java.util.ListIterator;
import java.util.Observable;
import java.util.Observer;
import java.util.Vector;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.event.ChangeListener;

import org.jdom.Element;

/**
 * BasicCstManager
 */
public class BasicCstManager extends PaaBase implements ChangeListener {

  /** the number of files to keep track of for reopening */
  private int maxRecentFiles = 7;

  /** the system file separator */
  protected static String fileSeparator = System.getProperty("file.separator");

  /** the working directory of the application */
  protected static String userDir = System.getProperty("user.dir");

  /** the one and only store for all the ini info */
  protected static String iniPath = userDir + fileSeparator + "paa.ini";

  /** clipboard flavor for copied table entries */
  private static DataFlavor cstFlavor = new DataFlavor(CstSelection.class, "CST Selection");

  /** the flavors offered by a clipboard selection */
  private static final DataFlavor[] flavors = {cstFlavor, DataFlavor.stringFlavor,
      DataFlavor.getTextPlainUnicodeFlavor()};

  /** handles loading and saving data models to bundle files */
  private FontFile bundleCodec = null;

  /** used to store the dialog choices for an upload */
  protected PrinterSettings uploadPrinter = null;

  /** used to store the dialog choices for an download */
  protected PrinterSettings downloadPrinter = null;

  /** a list of MRU files */
  private Vector recentFiles = null;

  /** the bundle file currently open, or null if not saved yet */
  protected File currentFile = null;

  private ProductBase products = null;

  /** used to forcibly prevent more than one upload from happening at a time*/
  static volatile boolean uploading = false;

  /**
   * Contructor for the Character Sequence Table manager.
   * @param products the product information shown in the splash window
   */
  public BasicCstManager(ProductBase products) {
    super("menubar", "toolbar");
    this.bundleCodec = new FontFile();
    this.recentFiles = new Vector(maxRecentFiles + 1);
    this.currentFile = null;
    this.uploadPrinter = null;
    this.downloadPrinter = null;
    this.products=products;

    try {
      boolean loaded = new SettingsStore(BasicCstManager.iniPath).readSettings();

      if(loaded) {
        WindowLocator.centerOnScreen(this);
        JMenu reopenMenu = (JMenu)MessageBundle.findComponent(menuBar, "subReopen");
        reopenMenu.setEnabled(reopenMenu.getItemCount() > 0);
      }
      showSplash(true);

    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Enables the paste action when the clipboard has contents.
   */
  protected void onSelectionChanged() {
    CST_MANAGER_RESOURCES.getAction("paste").setEnabled(Toolkit.
        getDefaultToolkit().getSystemClipboard().getContents(this) != null);
  }

  /**
   * Imports the tables chosen in the import dialog.
   */
  protected void importBundle() {
    BundleImportDialog importDialog = new BundleImportDialog(this, super.title);
    importDialog.setBundles(this.getModels());
    importDialog.setVisible(true);
    if (importDialog.getResult() == BundleImportDialog.RESULT_OK) {
      Vector bundles = importDialog.getBundles();
      if (bundles.size() > 0) {
        try {
          this.setCstData(bundles, true);
        } catch (Exception ex0) {
          System.out.println("Cstmanager.importActionPerformed() - " + ex0);
        }
      } else {
        JOptionPane.showMessageDialog(this, CST_MANAGER_RESOURCES.getString("hasNoItems"),
            CST_MANAGER_RESOURCES.getTitle("information"), JOptionPane.INFORMATION_MESSAGE
            );
      }
    }
  }

  /**
   * Override to make sure we handle "new" operations correctly.
   */
  protected void newBundle() {
    String oldName = this.bundleFileName;
    super.newBundle();

    // If new bundle name different than the current, we never saved it.
    if (!this.bundleFileName.equals(oldName)) {
      this.currentFile = null;
    }
  }

  /**
   * Opens a Character Sequence Table bundle by loading from the bundle file.
   *
   * @param path The fully qualified path of the file to be opened.
   */
  protected void openBundle(String path) {
    // Same entry count guard as uploadBundle: opening a bundle is refused while the count is 2.
    if (this.getEntryCount() == 2) {
      return;
    }

    // Prompt for path, then do the import.
    if (path == null) {
      FileChooserDialog chooser = new FileChooserDialog("bnd cst", "CST Bundles (files)");
      // The current entry is cleared before the chooser is shown, so it stays empty even if the
      // dialog is cancelled.
      newEntry(null);
      if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
        this.loadBundle(chooser.getSelectedFile());
      }
    } else {
      // Reopening the file that is already current is skipped, so picking it from the recent list
      // does not reload it or throw away unsaved edits.
      if ( (this.currentFile == null) || (!path.equals(this.currentFile.getPath()))) {
        this.loadBundle(new File(path));
      }
    }
  }

  private void loadBundle(File file) {
    if (file == null) {
      JOptionPane.showMessageDialog(this, CST_MANAGER_RESOURCES.getString("filenotfound"),
          CST_MANAGER_RESOURCES.getString("fileerror"), JOptionPane.ERROR_MESSAGE);
      return;
    }

    byte[] bytes = this.bundleCodec.readFontData(file, "CSTF");
    // Only an error flag of zero counts as a successful read; any other value shows the codec's
    // message and leaves the current data unchanged.
    if (bundleCodec.getErrorFlags() == 0) {
      Vector bundles = this.parseBundle(bytes);
      if (bundles.size() == 0) {
        return;
      }

      // Prompt for bundle import if there is a prefix in the import data
      CharacterSequenceTable first = (CharacterSequenceTable)bundles.
          elementAt(0);
      // A non-empty prefix on the first table asks for confirmation first; declining leaves the
      // current bundle and file untouched.
      if (first.prefix.length() > 0) {
        if (!this.showEditDialog(first.prefix, file.getName())) {
          return;
        }
      }

      // all set so load the bundle
      this.setCstData(bundles, false);
      // Row 0 is selected right after loading; this assumes the loaded table has at least one row.
      this.getCurrentTable().setRowSelectionInterval(0, 0);

      // The current file, recent list, name and clean state are updated only after the data has
      // loaded, so a cancelled or empty load leaves them as they were.
      this.currentFile = file;
      this.addRecentFile(this.currentFile);
      this.bundleFileName = this.currentFile.getName();
      this.setDirty(false);
      newEntry((CstEntry)this.getCurrentCst().getValueAt(0, -1));

    } else {
      JOptionPane.showMessageDialog(this, bundleCodec.getErrorMessage(),
          CST_MANAGER_RESOURCES.getString("fileerror"), JOptionPane.ERROR_MESSAGE);
    }
  }

  /**
   * Saves a Character Sequence Table bundle from the displayed values to
   * a file chosen with the file chooser dialog box.
   * @param saveAs boolean flag to determine if filename is derived from the
   * current open file (false) or a new one (true)
   */
  protected void saveBundle(boolean saveAs) {
    File saveFile = null;
    // validateBundle returns true when the bundle has errors; the user may still save, and
    // answering No (option 1) cancels.
    if (this.validateBundle(false)) {
      int abortSave = JOptionPane.showConfirmDialog(this, CST_MANAGER_RESOURCES.getString
          ("bundleHasErrorSave"),
          CST_MANAGER_RESOURCES.getTitle("information"), JOptionPane.YES_NO_OPTION);
      if (abortSave == 1) {
        return;
      }
    }

    if ( (saveAs) || (this.currentFile == null)) {
      FileChooserDialog chooser = new FileChooserDialog("bnd", "CST Bundles");
      chooser.setFileName2(this.bundleFileName);
      if (chooser.showSaveDialog(this) == JFileChooser.APPROVE_OPTION) {
        saveFile = chooser.getSelectedFile();
      }
    } else {
      saveFile = this.currentFile;
    }

    if (saveFile != null) {
      try {
        // The flash file name, the type byte 65 and the "CSTF" tag must match what downloadBundle
        // builds, and "CSTF" is also what loadBundle reads back.
        bundleCodec.writeFile(saveFile, "CSTFILES.ALL", (byte)65, "CSTF");
        bundleCodec.writeData(this.serializeBundle());
        // The finish call is told whether the error count is zero, so a bundle saved despite
        // errors is written with that state recorded.
        bundleCodec.updateHeader(super.errorCount == 0);

        // The current file and clean state change only after all writes succeed; an IOException
        // leaves the previous file as current.
        this.currentFile = saveFile;
        this.addRecentFile(this.currentFile);
        this.bundleFileName = this.currentFile.getName();
        this.setDirty(false);
      } catch (java.io.IOException ieo) {
        ieo.printStackTrace();
        JOptionPane.showMessageDialog(this, ieo.toString(),
            CST_MANAGER_RESOURCES.getString("fileerror"), JOptionPane.ERROR_MESSAGE);
      }
    }
  }

  /**
   * Adds a file to the "Recently Opened" menu, without adding
   * duplicates.
   *
   * @param theFile the file to put at the top of the menu
   */
  private void addRecentFile(File theFile) {
    JMenu openMenu = (JMenu)MessageBundle.findComponent(menuBar, "subReopen");
    JMenuItem item = new JMenuItem();
    item.setAction(CST_MANAGER_RESOURCES.getAction("reopen"));
    int index = this.recentFiles.indexOf(theFile);
    if (index == -1) {
      // The list can hold maxRecentFiles + 1 entries (8 when the limit is 7); when it is over the
      // limit, the entry at index maxRecentFiles is dropped before the new one goes in. The menu
      // and the vector must stay index-aligned for these removals to hit the same file.
      if (this.recentFiles.size() > this.maxRecentFiles) {
        this.recentFiles.removeElementAt(this.maxRecentFiles);
        openMenu.remove(this.maxRecentFiles);
      }
      item.setText(theFile.getPath());
      openMenu.insert(item, 0);
      openMenu.setEnabled(true);
      this.recentFiles.insertElementAt(theFile, 0);
    } else if (index != 0) {
      this.recentFiles.removeElementAt(index);
      openMenu.remove(index);
      item.setText(theFile.getPath());
      openMenu.insert(item, 0);
      openMenu.setEnabled(true);
      this.recentFiles.insertElementAt(theFile, 0);
    }
  }

  /**
   * Cuts the selected entries of the current table to the clipboard.
   */
  protected void cutEntries() {
    Clipboard cb = Toolkit.getDefaultToolkit().getSystemClipboard();
    if (cb != null) {
      Component component = this.getFocusOwner();
      EntryTable table = this.getCurrentTable();
      // The cut only happens when the table has focus, so a cut while a text field has focus does
      // not remove table rows.
      if (component == table) {
        CharacterSequenceTable cst = this.getCurrentCst();
        int[] rows = table.getSelectedRows();

        // Entries are cloned before they are removed, so the clipboard keeps its own copies after
        // the rows are gone.
        Vector cloned = cst.cloneEntries(rows);
        cst.removeEntries(rows);
        CstSelection stuff = new CstSelection(cloned);
        cb.setContents(stuff, stuff);
        CST_MANAGER_RESOURCES.getAction("paste").setEnabled(true);
      }
    }
  }

  /**
   * Prints the selected entries together with the patterns they use.
   */
  protected void printEntries() {
    String outString = "";
    String ptns = "";
    String chars = "";
    String stts = "";

    int[] rows = this.getCurrentTable().getSelectedRows();
    CharacterSequenceTable cst = this.getCurrentCst();

    // Add the text of the entries to the output string.
    Vector pattern_char_stat = new Vector();
    for (int i = 0; i < rows.length; i++) {
      CstEntry entry = cst.getEntry(rows[i]);
      // toDebugXml gathers the patterns, pattern characters and status protocols each entry uses
      // into the shared vector; the loops below print each kind in a separate section after all
      // entries.
      outString += entry.toDebugXml(pattern_char_stat);
    }

    // Add the text of the patterns used in the entries to the output string.
    for (Enumeration e = pattern_char_stat.elements(); e.hasMoreElements(); ) {
      Object entity = e.nextElement();
      if (entity instanceof Pattern) {
        ptns += ( (Pattern) entity).patternToString(pattern_char_stat);
      }
    }

    // Add the text of the pattern_char_stat used in the entries.
    for (Enumeration e = pattern_char_stat.elements(); e.hasMoreElements(); ) {
      Object entity = e.nextElement();
      if (entity instanceof PatternCharacter) {
        chars += ( (PatternCharacter) entity).patternCharacterToString();
      }
      else if (entity instanceof StatusProtocol) {
              stts += ( (StatusProtocol) entity).statusProtocolToString();
      }
    }

    // Print the contructed string.
    PrintSender.printText(this, outString + ptns + chars + stts);
  }

  /**
   * Copies the selected entries of the current table to the clipboard.
   */
  protected void copyEntries() {
    EntryTable table = this.getCurrentTable();
    CharacterSequenceTable cst = this.getCurrentCst();
    Vector cloned = cst.cloneEntries(table.getSelectedRows());
    CstSelection stuff = new CstSelection(cloned);
    Toolkit.getDefaultToolkit().getSystemClipboard().setContents(stuff, stuff);
  }

  /**
   * Pastes copied entries from the clipboard.
   */
  protected void pasteEntries() {
    Transferable data = Toolkit.getDefaultToolkit().getSystemClipboard().
        getContents(this);
    if (data != null) {
      try {
        // The returned flavor list is not used; only the table entry flavor is pasted, and text
        // clipboard contents are ignored.
        data.getTransferDataFlavors();
        if (data.isDataFlavorSupported(cstFlavor)) {
          this.addEntries( (Vector) data.getTransferData(cstFlavor));
        }
      } catch (Exception ex0) {
        System.out.println("FH: CstManager.pasteActionPerformed() - " + ex0);
      }
    }
  }

  /**
   * Runs an upload from the printer in a separate thread.
   */
  protected void uploadBundle() {
    // An entry count of exactly 2 blocks uploads here and also blocks openBundle, so both actions
    // treat that count the same way.
    if (this.getEntryCount() == 2) {
      return;
    }

    new Thread() {
      public void run() {
        BasicCstManager.this.upload();
      }
    }.start();
  }

  /**
   * Connects to the upload printer and runs the table upload, allowing
   * only one upload at a time.
   */
  final void upload() {
    // The check and set of the uploading flag happen together under the lock, so two upload
    // threads started back to back cannot both pass; the flag is static, so the rule spans every
    // manager instance in the process.
    synchronized(this) {
      if(uploading) {
        statusLabel.setText("Upload in progress please wait...");
               return;
           }
      uploading = true;
    }

    PrinterSession printer = this.selectUploadPrinter();
    // Each early return must clear the uploading flag by hand, otherwise every later upload would
    // be refused with the "in progress" message until the application restarts.
    if ( (printer == null) || !printer.connectWithDialog(this)) {
        uploading = false;
      return;
    }

    JobWaiter jobWaiter = new JobWaiter(printer);
    if (!jobWaiter.waitForCompletion()) {
        uploading = false;
      jobWaiter.detach();
      return;
    }

    final CstUploader uploader = new CstUploader(this, printer);
    uploader.addObserver(new Observer() {
      public void update(Observable updater, Object event) {
        CstUploader.UploadEvent uploadEvent = (CstUploader.UploadEvent)event;
        int state = uploadEvent.getState();
        // State 102 delivers the uploaded tables: they replace the current data, the result counts
        // as unsaved (no current file, dirty), and the bundle name is taken from the first table's
        // suffix. This branch assumes the uploader returns at least one table.
        if (state == 102) {
          Vector entries = uploader.getCsts();
          setCstData(entries, false);
          currentFile = null;
          CharacterSequenceTable newCst = (CharacterSequenceTable)entries.
              elementAt(0);
          bundleFileName = newCst.suffix;
          setDirty(true);
          newEntry((CstEntry)newCst.getValueAt(0, -1));
        } else if (state == 199) {
            uploading = false;
        } else {
          statusLabel.setText(uploadEvent.getMessage());
        }
      }
    });

    // The uploader runs on this worker thread, so the observer callbacks, including the table and
    // label updates, also run off the event thread.
    uploader.run();
    // The job waiter is detached only after the uploader has returned, so it stays attached for
    // the whole transfer.
    jobWaiter.detach();
  }

  /**
   * Downloads the bundle file to the chosen printer.
   */
  protected void downloadBundle() {
    // The download proceeds only when validateBundle reports no errors, the reverse of the warning
    // test in saveBundle.
    if (!this.validateBundle(false)) {
      try {
        PrinterSession printer = this.selectDownloadPrinter();
        if (printer != null) {
          FlashFileEntry file = new FlashFileEntry("CSTFILES.ALL", "CSTF",
                                         this.serializeBundle(), (byte) 65);
          // The download runs on its own thread; a non-empty password is passed as a flag to the
          // task.
          new Thread(new DownloadTask(this, printer, file,
                                      (this.password.length() > 0))).start();
        }
      } catch (Exception e) {
        System.out.println(e);
      }
    } else {
      JOptionPane.showMessageDialog(this, CST_MANAGER_RESOURCES.getString("bundleHasError"),
                                    CST_MANAGER_RESOURCES.getTitle("information"),
                                    JOptionPane.INFORMATION_MESSAGE);
    }
  }

  /**
   * Display the printer edit box to select upload defaults.
   * @return the session for the upload printer, or null if the dialog was not completed
   */
  protected PrinterSession selectUploadPrinter() {

    JCheckBoxMenuItem ck = (JCheckBoxMenuItem)MessageBundle.findComponent(menuBar, "jcbUpUseLastSelected");

    boolean useLastSelected = ck.getState();
    // The dialog is skipped only when reuse is checked and a real printer is stored; the
    // "PAA_Dummy" placeholder written by writeSettings always forces the dialog.
    if (!useLastSelected || (this.uploadPrinter == null) || this.uploadPrinter.getPrinterName().equals("PAA_Dummy")) {
      if (this.uploadPrinter == null) {
        this.uploadPrinter = new PrinterSettings();
      }
      // The stored name is replaced before the dialog opens, so a placeholder name never reaches
      // the session.
      this.uploadPrinter.setPrinterName("Upload Printer");
      PrinterPropertiesDialog dialog = new PrinterPropertiesDialog(this,
          this.uploadPrinter);
      if (dialog.isValid() == false) {
        return null;
      }
    }
    return new PrinterSession(this.uploadPrinter);
  }

  /**
   * Display the printer edit box to select download defaults.
   * @return the session for the download printer, or null if the dialog was not completed
   */
  protected PrinterSession selectDownloadPrinter() {

    JCheckBoxMenuItem ck = (JCheckBoxMenuItem)MessageBundle.findComponent(menuBar, "jcbDownUseLastSelected");

    boolean useLastSelected = ck.getState();
    // Same rule as the upload printer: the placeholder or a cleared checkbox forces the dialog.
    if (!useLastSelected || (this.downloadPrinter == null) || this.downloadPrinter.getPrinterName().equals("PAA_Dummy")) {
      if (this.downloadPrinter == null) {
        this.downloadPrinter = new PrinterSettings();
      }
      this.downloadPrinter.setPrinterName("Download Printer");
      PrinterPropertiesDialog dialog = new PrinterPropertiesDialog(this,
          this.downloadPrinter);
      if (dialog.isValid() == false) {
        return null;
      }
    }
    return new PrinterSession(this.downloadPrinter);
  }

  /**
   * Shows the splash window. When useSplash is set, the system property
   * NOSPLASH set to "true" suppresses it.
   * @param useSplash boolean
   */
  protected void showSplash(boolean useSplash) {
    if (useSplash) {
      // NOSPLASH is compared case-insensitively and only suppresses the splash when useSplash is
      // true.
      String noSplash = System.getProperty("NOSPLASH", "false");
      if (noSplash.toLowerCase().equals("true")) {
        return;
      }
    }

    if (this.products != null) {
      DismissableSplashWindow splash = new DismissableSplashWindow(this,
          this.products);
      splash.setVisible(true);
    }
  }

  /**
   * Saves the settings, then exits the app.
   */
  protected void exitApp() {
    this.saveSettings();
    super.exitApp();
  }

  /**
   * Writes the settings to the ini file.
   */
  protected void saveSettings() {
    SettingsStore settings = new SettingsStore(BasicCstManager.iniPath);
    if (!settings.writeSettings()) {
    }
  }

  /**
   * This class represents the transferable object that holds on to
   * copied table entries.
   */
  class CstSelection implements Transferable, ClipboardOwner {
    Object data = null;
    String result = null;

    /**
     * Constructor for the transferable object.
     * @param theData to be serialized for transfer from memory to the clipboard
     */
    public CstSelection(Object theData) {
      this.data = theData;
    }

    /**
     * Returns the flavors supported by this object, the first being the
     * table entry flavor.
     * @return An array of flavors this object implements.
     */
    public DataFlavor[] getTransferDataFlavors() {
      // The shared static array is returned, so callers must not change it.
      return flavors;
    }

    /**
     * Tests a flavor to see if this object supports it.
     * @param flavor The flavor to be tested for support.
     * @return boolean true - supported, false - not supported
     */
    public boolean isDataFlavorSupported(DataFlavor flavor) {
      for (int i = 0; i < flavors.length; i++) {
        if (flavor.equals(flavors[i])) {
          return true;
        }
      }
      return false;
    }

    /**
     * Returns a reference to this object's data for the specified flavor.
     * @param flavor the flavor of the data returned.
     * @return The data requested as an object, a String or a StringReader depending
     * on the requested flavor
     * @exception UnsupportedFlavorException
     * @exception IOException
     */
    public Object getTransferData(DataFlavor flavor) throws
        UnsupportedFlavorException, IOException {
      if (flavor.equals(cstFlavor)) {
        return this.data;
      } else if (flavor.equals(DataFlavor.stringFlavor) ||
                 flavor.equals(DataFlavor.getTextPlainUnicodeFlavor())) {
        // The text form is built once and cached; later requests reuse it even if the entries
        // change afterward.
        if (this.result == null) {
          this.result = "";
          String ptns = "";
          String chars = "";
          String stts = "";
          Vector pattern_char_stat = new Vector();
          for (Enumeration en = ( (Vector) this.data).elements();
               en.hasMoreElements(); ) {
            Object entity = en.nextElement();

            if (entity instanceof CstEntry) {
              this.result += ( (CstEntry) entity).toDebugXml(
                  pattern_char_stat);
            }

          }

          for (Enumeration e = pattern_char_stat.elements();
               e.hasMoreElements(); ) {
            Object entity = e.nextElement();
            if (entity instanceof Pattern) {
              ptns += ( (Pattern) entity).patternToString(pattern_char_stat);
            }
          }

         for (Enumeration e = pattern_char_stat.elements();
               e.hasMoreElements(); ) {
            Object entity = e.nextElement();
            if (entity instanceof PatternCharacter) {
              chars += ( (PatternCharacter) entity).patternCharacterToString();
            }
            else if (entity instanceof StatusProtocol) {
                               stts += ( (StatusProtocol) entity).statusProtocolToString();
            }
          }

          this.result += ptns + chars + stts;
        }

        if (flavor.equals(DataFlavor.stringFlavor)) {
          return this.result;
        } else {
          // The plain Unicode text flavor is served as a reader over the same cached text.
          return new StringReader(this.result);
        }
      } else {
        throw new UnsupportedFlavorException(flavor);
      }
    }

    /**
     * Invoked when this object looses its possession of the clipboard.
     * @param clipboard The clipboard.
     * @param contents The contents of the clipboard data
     */
    public void lostOwnership(Clipboard clipboard, Transferable contents) {
    }

  }

  /**
   * SettingsStore
   */
  class SettingsStore  extends SettingsDocument {

    /**
     * Creates the settings store for the given ini file.
     * @param filePath String
     */
    public SettingsStore(String filePath) {
      super(filePath, "PtnxPpmPaaSettings");
      super.version = "1.1";
    }
    /**
     * Restores printers, window bounds, options and recent files.
     * @param parent Element
     */
    public void read(Element parent) {
        // The permutation table index is reset before reading, and again before writing, so each
        // pass starts from the same index.
        SessionCipher.resetKeyIndex();
      ListIterator itr = parent.getChildren("Entry").listIterator();
      JMenu reopen = (JMenu)MessageBundle.findComponent(menuBar, "subReopen");

      while (itr.hasNext()) {
        Element child = (Element) itr.next();
        if (child.getChild("PrinterProperty") != null) {
          PrinterSettings printer = PrinterSettings.fromXmlElement(child);
          // Printer entries are assigned in file order: the first goes to upload, the second to
          // download, and any later ones are ignored. writeSettings writes them in that order.
          if (uploadPrinter == null) {
            uploadPrinter = printer;
          } else if (downloadPrinter == null) {
            downloadPrinter = printer;
          }

        } else if (child.getChild("PaaSettings") != null) {
          Element paa = child.getChild("PaaSettings");
          int xPos = XmlAttributeUtil.getIntAttribute(paa, "xPos", 50);
          int yPos = XmlAttributeUtil.getIntAttribute(paa, "yPos", 50);
          int width = XmlAttributeUtil.getIntAttribute(paa, "width", 600);
          int height = XmlAttributeUtil.getIntAttribute(paa, "height", 400);
          BasicCstManager.this.setLocation(xPos, yPos);
          BasicCstManager.this.setSize(width, height);
          JCheckBoxMenuItem ck_menu = (JCheckBoxMenuItem)MessageBundle.findComponent(menuBar, "jcbUpUseLastSelected");
          ck_menu.setSelected(XmlAttributeUtil.getBooleanAttribute(paa, "useLastUploadPrinter", false));
          ck_menu = (JCheckBoxMenuItem)MessageBundle.findComponent(menuBar, "jcbDownUseLastSelected");
          // The download checkbox is stored under its own menu name while the upload one uses
          // "useLastUploadPrinter"; reading and writing must use the same keys.
          ck_menu.setSelected(XmlAttributeUtil.getBooleanAttribute(paa, "jcbDownUseLastSelected", false));

        } else if (child.getChild("PaaFile") != null) {
          Element files = child.getChild("PaaFile");
          File file = new File(
              XmlAttributeUtil.getStringAttribute(files, "filePath", ""));
          // Recent files that no longer exist are dropped on load.
          if (file.exists()) {
            JMenuItem mru = new JMenuItem();
            mru.setAction(CST_MANAGER_RESOURCES.getAction("reopen"));
            mru.setText(file.getPath());
            reopen.add(mru);
            recentFiles.addElement(file);
          }
        }
      }
      reopen.setEnabled(reopen.getItemCount() > 0);
    }

    /**
     * Stores window bounds, options, printers and recent files.
     * @param parent Element
     */
    public void write(Element parent) {
      SessionCipher.resetKeyIndex();
      Element entry = new Element("Entry");
      Element paa = new Element("PaaSettings");
      Point pt = BasicCstManager.this.getLocation();

      // Values equal to the defaults (50, 50, 600, 400) are left out of the file; readSettings
      // falls back to the same defaults.
      XmlAttributeUtil.setIntAttributeIfDifferent(paa, "xPos", pt.x, 50);
      XmlAttributeUtil.setIntAttributeIfDifferent(paa, "yPos", pt.y, 50);
      Dimension d = BasicCstManager.this.getSize();
      XmlAttributeUtil.setIntAttributeIfDifferent(paa, "width", d.width, 600);
      XmlAttributeUtil.setIntAttributeIfDifferent(paa, "height", d.height, 400);
      JCheckBoxMenuItem ck_menu = (JCheckBoxMenuItem)MessageBundle.findComponent(menuBar, "jcbUpUseLastSelected");
      if (ck_menu.isSelected()) {
          XmlAttributeUtil.setBooleanAttribute(paa,"useLastUploadPrinter",true);
      }
      ck_menu = (JCheckBoxMenuItem)MessageBundle.findComponent(menuBar, "jcbDownUseLastSelected");
      if (ck_menu.isSelected()) {
          XmlAttributeUtil.setBooleanAttribute(paa, "jcbDownUseLastSelected",true);
      }
      entry.addContent(paa);
      parent.addContent(entry);

      entry = new Element("Entry");
      // A missing printer is saved as a "PAA_Dummy" placeholder so there are always two printer
      // entries; the select dialogs treat that name as unset.
      if (BasicCstManager.this.uploadPrinter == null) {
        BasicCstManager.this.uploadPrinter = new PrinterSettings();
        BasicCstManager.this.uploadPrinter.setPrinterName("PAA_Dummy");
      }
      entry.addContent(BasicCstManager.this.uploadPrinter.toXmlElement());
      parent.addContent(entry);

      entry = new Element("Entry");
      if (BasicCstManager.this.downloadPrinter == null) {
        BasicCstManager.this.downloadPrinter = new PrinterSettings();
        BasicCstManager.this.downloadPrinter.setPrinterName("PAA_Dummy");
      }
      entry.addContent(BasicCstManager.this.downloadPrinter.toXmlElement());
      parent.addContent(entry);

      for (Enumeration e = recentFiles.elements(); e.hasMoreElements(); ) {
        File file = (File) e.nextElement();
        entry = new Element("Entry");
        Element files = new Element("PaaFile");
        XmlAttributeUtil.setStringAttributeIfDifferent(files, "filePath",
            file.getPath(), "");
        entry.addContent(files);
        parent.addContent(entry);
      }
    }


  }

}
