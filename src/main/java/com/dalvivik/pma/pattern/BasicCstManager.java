/*
 * Implements the main editor window for bundles of CST entries. It opens and saves bundle files
 * through a FontFile codec, moves entries to and from the system clipboard, prints them, uploads
 * bundles from a printer and downloads them to one, and keeps window, printer and recent-file
 * settings in an ini file in the working directory. A VersionInfo named history describes the
 * document in memory, and a second one, baseline, holds its state at the last load, save, upload
 * or reset. Unsaved changes are found by recomputing history's checksum and comparing it with
 * baseline's, so each of those operations ends by copying history into baseline. Uploads run on a
 * background thread guarded by a shared static flag, and their results come back through an
 * observer that loads the received models into the editor.
 */
package com.dalvivik.pma.pattern;

import com.dalvivik.pma.backup.BackupHistoryDialog;
import com.dalvivik.pma.backup.VersionBackup;
import com.dalvivik.pma.backup.VersionInfo;
import com.dalvivik.pma.components.PrintSender;
import com.dalvivik.pma.connection.ChallengeVerifier;
import com.dalvivik.pma.event.PrinterConfig;
import com.dalvivik.pma.event.PrinterPropertiesDialog;
import com.dalvivik.pma.event.PrinterSession;
import com.dalvivik.pma.event.PrinterWaiter;
import com.dalvivik.pma.products.ProductIdentify;
import com.dalvivik.pma.products.ProductSplashWindow;
import com.dalvivik.pma.ui.DialogPlacer;
import com.dalvivik.pma.layout.RestoreMonitor;
import com.dalvivik.pma.util.AttributeHelper;
import com.dalvivik.pma.util.ExtensionFileChooser;
import com.dalvivik.pma.util.FileDownloader;
import com.dalvivik.pma.util.FlashImage;
import com.dalvivik.pma.util.FontFile;
import com.dalvivik.pma.util.ResourceUiFactory;
import com.dalvivik.pma.util.XmlPropertyIO;
import com.dalvivik.pma.paa.Pattern;
import com.dalvivik.pma.paa.PatternCharacter;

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
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.event.ChangeListener;

import org.jdom.Element;

/**
 * Editor frame built on PaaBase; menuBar, cstResources, statusLabel, title, bundleName, password
 * and problemCount are inherited fields that this class reads and, for bundleName, rewrites.
 */
public class BasicCstManager extends PaaBase implements ChangeListener {
    
    /**
     * Limit used by addRecentFile: once the list holds more than this many files, the element at
     * this index is dropped before a new one is put in front. Starting from 8 entries, one is
     * removed at index 7, leaving 7, and the insert brings it back to 8. Entries read from the ini
     * file are appended without this check.
     */
    private int  maxRecentFiles   = 7;
    protected static String fileSeparator = System.getProperty("file.separator");
    protected static String userDir = System.getProperty("user.dir");
    /**
     * Settings path, formed as the working directory, the platform separator and paa.ini.
     */
    protected static String iniPath   = userDir + fileSeparator + "paa.ini";

    /**
     * Flavor whose transfer data is the raw Vector of entries; paste accepts only this flavor,
     * while the two text flavors let other applications receive the trace text built by
     * CstSelection.
     */
    private static DataFlavor cstFlavor = new DataFlavor(CstSelection.class, "CST Selection");
    private static final DataFlavor[] cstFlavors = { cstFlavor, DataFlavor.stringFlavor,
                                                    DataFlavor.getTextPlainUnicodeFlavor() };
    
    /**
     * One codec serves both reading and writing. readBundleFile checks its error flags right after
     * readFontData, and saveToFile drives it through writeFile, writeData and updateHeader in that
     * order.
     */
    private FontFile fileCodec = new FontFile();

    /**
     * Printer settings kept between operations and written to the ini file; on reading, the first
     * PrinterProperty entry fills uploadPrinter and the second fills downloadPrinter.
     */
    protected PrinterConfig uploadPrinter = null;
    protected PrinterConfig downloadPrinter = null;
    
    /**
     * Most recent first; the indexes match the items of the Reopen submenu one to one, which
     * addRecentFile relies on when it removes an entry by index from both.
     */
    private Vector recentFiles = new Vector(maxRecentFiles+1);

    /**
     * Null while the document has no file: after a reset, after an upload, or before the first
     * save. saveToFile then asks for a path, and updateTitle shows bundleName plus .bnd.
     */
    protected File    currentFile = null;

    protected ProductIdentify product = null;
    
    /**
     * Supplies the restore location and size that writeProperties stores, instead of the live
     * frame bounds.
     */
    private RestoreMonitor windowGeometry = new RestoreMonitor(this);
    
    /**
     * State at the last load, save, upload or reset; only its checksum is compared, against
     * history's, to detect unsaved changes.
     */
    private VersionInfo baseline = new VersionInfo();
    /**
     * Version record of the document as it is now; its checksum is recomputed by
     * syncHistoryTimestamp before every comparison.
     */
    private VersionInfo history = new VersionInfo();
    
    /** Holds value of property lastBundleName. */
    private static String lastBundleName = null;
    
    
    /**
     * Set inside a synchronized block in performUpload so a second request shows a wait message
     * instead of starting. It is cleared when the uploader reports code 199, or on any path where
     * no upload is run.
     */
    static volatile boolean uploadInProgress=false;
    
    
    /** Creates a new instance of BasicCstManager */
    public BasicCstManager(ProductIdentify product) {
        // Settings are read before the splash and the title are set, so the stored window bounds
        // and the Reopen list are already in place. resetDisplay runs in finally, so the version
        // state and the properties and backup actions start cleared even when something fails.
        super("menubar", "toolbar");
        try {
            this.product = product;
            
            // Use Settings to load PAA settings
            Settings paaSettings = new Settings(iniPath);
            // Only after a successful read are the window placed and the Reopen menu enabled, and
            // the menu is enabled only when at least one recent file was listed.
            if (paaSettings.read()) {
                DialogPlacer.place(this);
                JMenu historyMenu = (JMenu)ResourceUiFactory.findMenuItem(menuBar,"subReopen");
                historyMenu.setEnabled(historyMenu.getItemCount() > 0);
            }

            showAbout(true);
            
            updateTitle(false);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            resetDisplay();
        }
    }
    
    @Override
    protected void refreshState() {
        // Enables paste whenever the clipboard holds any content at all, without checking for the
        // entry flavor; paste itself then ignores content it cannot use.
        cstResources.getAction("paste")
                .setEnabled(Toolkit.getDefaultToolkit()
                                   .getSystemClipboard()
                                   .getContents(this) != null);
    }
    
    @Override
    protected void importCst() {
        // The result is read as soon as setVisible returns. Only OK with at least one selected
        // bundle loads anything, and an empty selection shows the hasNoItems message. loadBundles
        // gets true here but false for files and uploads.
        ImportDialog id = new ImportDialog(this, title);
        id.setInitialBundles(getBundleModels());
        id.setVisible(true);
        if (id.getResult() == ImportDialog.RESULT_OK) {
            Vector v = id.getSelectedBundles();
            if (v.size() > 0) {
                try {
                    loadBundles(v, true);
                } catch (Exception e) {
                    System.out.println("Cstmanager.importActionPerformed() - " + e);
                }
            } else {
                JOptionPane.showMessageDialog(this, cstResources.getText("hasNoItems"), 
                                cstResources.getTitle("information"), 
                                JOptionPane.INFORMATION_MESSAGE);
            }
        }
    }
    
    @Override
    protected void resetDocument() {
        // Clearing currentFile makes the next save open a chooser and makes the title fall back to
        // bundleName.
        currentFile = null;
        super.resetDocument();
    }
    
    @Override
    protected void openCst(String fname) {
        // 2: a download is running
        if (confirmUnsavedChanges() == 2) {
            return;
        }

        // Without a name, a chooser for the bnd and cst extensions is shown. The editor entry is
        // cleared before the chooser opens, so cancelling leaves it empty.
        if (fname == null) {
            ExtensionFileChooser fc = new ExtensionFileChooser("bnd cst","CST Bundles (files)");
            loadEditorEntry(null);
            if (fc.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
                File selectedFile = fc.getSelectedFile();
                loadBundle(selectedFile);
            }
        } else {
            loadBundle(new File(fname));
        }
    }

    /**
     * Makes a file the current document. On success it records the file as current and most
     * recent, takes bundleName from its base name, rebuilds history from the subtitle read from
     * the file (or a default name when there is none), and copies history into baseline so the new
     * document counts as unchanged. Backup history is enabled only if backups of that file exist,
     * and the first entry of the current model is shown in the editor.
     */
    private void loadBundle(File selectedFile) {
        if (selectedFile != null && selectedFile.exists()) {
            // readBundleFile returns false before anything is loaded, so currentFile, the title
            // and history stay as they were.
            if (readBundleFile(selectedFile) == false) {
                return;
            }
            
            currentFile = selectedFile;
            addRecentFile(selectedFile);

            bundleName = ExtensionFileChooser.getBaseName(currentFile);

            // lastBundleName was just set by readBundleFile to the first model's subtitle; a null
            // value makes setBundleName fall back to a name built from bundleName.
            setBundleName(lastBundleName);
            // The checksum is computed over the loaded data before the copy into baseline, so
            // hasUnsavedChanges reports false until the user edits.
            syncHistoryTimestamp();
            history.copyTo(baseline);
            cstResources.getAction("backupHistory").setEnabled(VersionBackup.hasBackups(selectedFile));
            cstResources.getAction("properties").setEnabled(true);

            loadEditorEntry((CstEntry)getCurrentModel().getValueAt(0, -1));
            
            updateTitle(false);
            updateStatus();
        } else {
            JOptionPane.showMessageDialog(this,
                cstResources.getText("filenotfound"),
                cstResources.getText("fileerror"),
                JOptionPane.ERROR_MESSAGE);
        }
    }
    
    /**
     * Returns true only when the file decoded without codec errors, parsed into at least one
     * model, and any password check passed. The first model carries the pattern text that is
     * checked as a password and the subtitle that is kept in lastBundleName. A codec error is
     * shown here; an empty parse or a refused password returns false without a message from this
     * method.
     */
    private boolean readBundleFile(File selectedFile) {
        byte[] data = fileCodec.readFontData(selectedFile, "CSTF");
        if (fileCodec.getErrorFlags() != 0) { // Error loading file
            JOptionPane.showMessageDialog(this,
                                                    fileCodec.getErrorMessage(),
                                                    cstResources.getText("fileerror"),
                                                    JOptionPane.ERROR_MESSAGE);
        } else {
            Vector cstModels = parseBundles(data);
            
            if (cstModels.size() == 0) {
                return false;
            }
    
            CstModel load = (CstModel)cstModels.elementAt(0);
            
            if (load.patternText.length() > 0) {
                if (promptRetryPassword(load.patternText, selectedFile.getName()) == false) {
                    return false;
                }
            }

            loadBundles(cstModels, false);
            
            // Selects the first row of the table that loadBundles just filled.
            getCurrentTable().setRowSelectionInterval(0,0);

            lastBundleName = load.subtitle;
            return true;
        }
        return false;
    }

    @Override
    protected void saveCst(boolean saveAs) {
        // check for errors
        if (validateBundles(false)) {
            int resp = JOptionPane.showConfirmDialog(this,
                                                      cstResources.getText("bundleHasErrorSave"),
                                                      cstResources.getTitle("information"),
                                                      JOptionPane.YES_NO_OPTION);
            if (resp != JOptionPane.NO_OPTION) {
                saveToFile(saveAs);
            }
        } else {
            saveToFile(saveAs);
        }
    }
    
    /**
     * Picks the target in one of three ways. Save As, or a document with no file, uses a chooser
     * and names history after the file if it has no name yet. A version result of 4 uses a chooser
     * and a fresh history. Otherwise the current file is used after the previous state is backed
     * up and the time is stamped. A null target from a cancelled chooser writes nothing.
     */
    private void saveToFile(boolean saveAs) {
        File selectedFile = null;
        
        if (saveAs || currentFile == null) {
            selectedFile = chooseSaveFile();
            // An empty name means no version name has been set yet, so the chosen file's base name
            // is passed to ensureAppName.
            if (selectedFile != null && history.getName().equals("")) {
                VersionBackup.ensureAppName(this, history, 
                        ExtensionFileChooser.getBaseName(selectedFile));
            }
        } else {
            switch (VersionBackup.confirmVersion(this, history)) {
            case JOptionPane.CLOSED_OPTION:
                return;
            case 4:
                // save under a new name with a fresh history
                selectedFile = chooseSaveFile();
                if (selectedFile != null) {
                    String name = history.getName();
                    // Of the old history, only its name is carried over the reset.
                    history.reset();
                    history.setName(name);
                }
                break;
            default:
                // recordHistory runs before the timestamp changes; it backs up the file on disk,
                // described by baseline, only when the document differs from baseline.
                recordHistory("Save");
                history.setDate(System.currentTimeMillis()); // update timestamp
                selectedFile = currentFile;
                break;
            }
        }
        
        if (selectedFile != null) {
            try {
                // bundleName is taken from the previous file, before currentFile changes to the
                // selected file below.
                bundleName = ExtensionFileChooser.getBaseName(currentFile);
                syncHistoryTimestamp();
                fileCodec.writeFile(selectedFile,
                                    "CSTFILES.ALL",
                                    (byte) 65,
                                    "CSTF");

                fileCodec.writeData(toBytes());
                // The header records whether problemCount was zero when the data was written.
                fileCodec.updateHeader(problemCount == 0);
                // currentFile changes only after the write succeeds; an exception skips this and
                // the following steps and shows the exception text instead.
                currentFile = selectedFile;

                history.copyTo(baseline);
    
                addRecentFile(selectedFile);
                cstResources.getAction("backupHistory").setEnabled(VersionBackup.hasBackups(selectedFile));
                cstResources.getAction("properties").setEnabled(true);
            } catch (Exception ex) {
                JOptionPane.showMessageDialog(this,
                    ex.toString(),
                    cstResources.getText("fileerror"),
                    JOptionPane.ERROR_MESSAGE);
            }
        }
    }
    
    /**
     * Fills in bundleName as the suggested name and returns null on cancel, which every caller
     * treats as no save.
     */
    private File chooseSaveFile() {
        ExtensionFileChooser fc = new ExtensionFileChooser("bnd","CST Bundles");
        fc.setFileName2(bundleName);
        
        if (fc.showSaveDialog(this) == JFileChooser.APPROVE_OPTION) {
            return fc.getSelectedFile();
        } else {
            return null;
        }
    }
    
    /**
     * Inserts or moves the file to the front of both recentFiles and the Reopen submenu, keeping
     * their indexes aligned. A file already at the front changes nothing; a file elsewhere is
     * removed at its old index first, so [a, b, c] with c reopened becomes [c, a, b]. Matching
     * uses File.equals, so the same file reached through a different path string counts as new.
     */
    private void addRecentFile(File selectedFile) {
        JMenu historyMenu = (JMenu)ResourceUiFactory.findMenuItem(menuBar,"subReopen");
        JMenuItem menuItem = new JMenuItem();
        menuItem.setAction(cstResources.getAction("reopen"));
        int idx = recentFiles.indexOf(selectedFile);
        if (idx == -1)  {
            if (recentFiles.size() > maxRecentFiles)  {
                recentFiles.removeElementAt(maxRecentFiles);
                historyMenu.remove(maxRecentFiles);
            }
            menuItem.setText(selectedFile.getPath());
            historyMenu.insert(menuItem,0);
            historyMenu.setEnabled(true);
            recentFiles.insertElementAt(selectedFile, 0);
        } else if (idx != 0)  {
            recentFiles.removeElementAt(idx);
            historyMenu.remove(idx);
            menuItem.setText(selectedFile.getPath());
            historyMenu.insert(menuItem,0);
            historyMenu.setEnabled(true);
            recentFiles.insertElementAt(selectedFile, 0);
        }
    }
    
    @Override
    protected void cut() {
        Clipboard cp = Toolkit.getDefaultToolkit().getSystemClipboard();
        if (cp != null) {
            Component focused = getFocusOwner();
            EntryTable et = getCurrentTable();
            if (focused == et) {
                CstModel model = getCurrentModel();
                int [] rows = et.getSelectedRows();

                Vector vEntries = model.getEntries(rows);
                model.removeEntries(rows);

                CstSelection cstSelection = new CstSelection(vEntries);

                cp.setContents(cstSelection, cstSelection);
                cstResources.getAction("paste").setEnabled(true);
            }
        }
    }

    @Override
    protected void print() {
        String entriesText = "";
        String patternsText = "";
        String charactersText = "";
        String protocolsText = "";

        EntryTable et = getCurrentTable();
        int [] rows = et.getSelectedRows();

        CstModel model = getCurrentModel();

        Vector vectPatterns = new Vector();
        CstEntry cstEntry = null;
        for (int i = 0; i < rows.length; i++) {
            cstEntry = model.getEntry(rows[i]);
            entriesText += cstEntry.toTraceString(vectPatterns);
        }
        for(Enumeration e= vectPatterns.elements();e.hasMoreElements();) {
            Object element= e.nextElement();
            if(element instanceof Pattern) {
                Pattern pt= (Pattern)element;
                patternsText += pt.patternToString(vectPatterns);
            }
        }
        for(Enumeration e= vectPatterns.elements();e.hasMoreElements();) {
            Object element= e.nextElement();
            if(element instanceof PatternCharacter) {
                PatternCharacter pc= (PatternCharacter)element;
                charactersText += pc.patternCharacterToString();
            }
            else if (element instanceof StatusProtocol) {
                StatusProtocol sp = (StatusProtocol)element;
                protocolsText += sp.statusProtocolToString();
            }
        }

        PrintSender.printText(this, entriesText + patternsText + charactersText + protocolsText);
    }

    @Override
    protected void copy() {
        EntryTable et = getCurrentTable();
        Vector selection = getCurrentModel()
                                      .getEntries(et.getSelectedRows());
        CstSelection cstSelection = new CstSelection(selection);
        Toolkit.getDefaultToolkit().getSystemClipboard()
                                   .setContents(cstSelection, cstSelection);
    }

    @Override
    protected void paste() {
        Transferable cstSelection = Toolkit.getDefaultToolkit().getSystemClipboard()
                                                               .getContents(this);
        if (cstSelection != null) {
            try {
                cstSelection.getTransferDataFlavors();
                if (cstSelection.isDataFlavorSupported(cstFlavor)) {
                    addEntries((Vector) cstSelection.getTransferData(cstFlavor));
                }
            } catch (Exception e) {
                System.out.println("FH: CstManager.pasteActionPerformed() - " + e);
            }
        }
    }
    
    @Override
    protected void upload () {
        if (confirmUnsavedChanges() == 2) {
            return;
        }
        new Thread() {
            @Override
            public void run() {
                performUpload();
            }
        }.start();
    }
    
    /**
     * Claims the static flag, gets a printer session, waits for the printer, and then runs
     * CstUploader synchronously on this worker thread. Every path that does not reach uploader.run
     * clears the flag itself; after run, only the uploader's event with code 199 clears it.
     * waiter.detach runs whether or not the wait succeeded.
     */
    private void performUpload() {
        PrinterSession printer;

        // The check and the set happen inside one synchronized block, so two upload threads of
        // this window cannot both see false and both start.
        synchronized(this) {
            if (uploadInProgress) {
                statusLabel.setText("Upload in progress please wait...");
                return;
            } else {
                uploadInProgress=true;
            }
        }
        printer = getUploadPrinter();
        // A null session or a failed claim abandons the upload without a message and frees the
        // flag.
        if (printer != null && printer.tryClaimOwner(this)) {
            PrinterWaiter waiter = new PrinterWaiter(printer);
            if (waiter.waitForCompletion()) {
                final CstUploader uploader = new CstUploader(this, printer);
                uploader.addObserver(new Observer ()
                {
                    public void update (Observable o, Object arg)
                    {
                        CstUploader.UploadEvent e = (CstUploader.UploadEvent) arg;

                        int code = e.getCode();
                        if (code == 102) {
                            Vector cstModels = uploader.getCsts();
                            loadBundles(cstModels,false);
                            // The data comes from the printer and not from a file, so the file is
                            // cleared. The title then falls back to bundleName plus ".bnd", and
                            // backup history is switched off.
                            currentFile = null;
                            // The first uploaded model supplies bundleName from extraText and the
                            // history header from subtitle.
                            CstModel load = (CstModel)cstModels.elementAt(0);
                            bundleName = load.extraText;
                            setBundleName(load.subtitle);
                            history.copyTo(baseline);
                            cstResources.getAction("backupHistory").setEnabled(false);
                            cstResources.getAction("properties").setEnabled(true);
                            loadEditorEntry((CstEntry)load.getValueAt(0, -1));
                            updateTitle(false);
                        } else if (code == 199) {
                            uploadInProgress=false;
                        } else {
                            statusLabel.setText(e.getMessage());
                        }
                    }
                });
                uploader.run();
            } else {
                uploadInProgress = false;
            }
            waiter.detach();
            return;
        } else {
            uploadInProgress=false;
        }
    }

    /**
     * A null header gives history a default name via ensureAppName, from bundleName with its
     * extension stripped; otherwise history is filled by parsing the header string.
     */
    private void setBundleName(String title) {
        if (title == null) {
            VersionBackup.ensureAppName(this, history,
                    ExtensionFileChooser.stripExtension(bundleName));
        } else {
            history.parseHeader(title);
        }
    }
    
    @Override
    public void updateTitle(boolean bModified) {
        if (currentFile == null) {
            super.setTitle(title + " - " + bundleName + ".bnd" + (bModified ? "*" : ""));
        } else {
            setTitle(title + " - " + currentFile.getName() + (bModified ? "*" : ""));
        }
    }

    @Override
    public boolean hasUnsavedChanges() {
        syncHistoryTimestamp();
        return history.getChecksum() != baseline.getChecksum();
    }

    /**
     * Checksum and date are zeroed before serialising and restored afterwards, so the checksum
     * depends only on the content and not on itself or the save time; two saves of the same data
     * at different times get equal checksums. If toBytes throws, the stack trace is printed and
     * history keeps checksum 0 and date 0.
     */
    private void syncHistoryTimestamp() {
        try {
            long time = history.getDate();
            history.setChecksum(0);
            history.setDate(0);
            long checksum = VersionBackup.checksum(toBytes());
            history.setChecksum(checksum);
            history.setDate(time);
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }
    
    @Override
    public void showProperties() {
        syncHistoryTimestamp();
        VersionBackup.showFileProperties(this, history);
    }

    @Override
    public void showBackupHistory() {
        BackupHistoryDialog dlg = new BackupHistoryDialog(this, currentFile);
        switch (dlg.getResult()) {
        case 1:
            syncHistoryTimestamp();
            if (history.getChecksum() != baseline.getChecksum()) {
                try {
                    history.setDate(System.currentTimeMillis());
                    byte[] data = toBytes();
                    // The same bytes are passed both raw and wrapped by buildFontData, using the
                    // CSTFILES.ALL name and byte 65 that saveToFile also writes.
                    VersionBackup.writeBackup(currentFile, data, FontFile.buildFontData(data, "CSTFILES.ALL", (byte) 65, new byte[] { 0x43, 0x53, 0x54, 0x46 }, false), history, ("Created on open history item by " + product));
                } catch (IOException ex) {
                    Logger.getLogger(BasicCstManager.class.getName())
                          .log(Level.SEVERE, null, ex);
                }
            }
            // readBundleFile does not touch currentFile, so the restored content stays tied to the
            // original file and later saves go there.
            readBundleFile(VersionBackup.extractToTemp(dlg.getSelectedFile()));
            setBundleName(lastBundleName);
            history.copyTo(baseline);
            break;
        case 2:
            File selectedFile = chooseSaveFile();
            if (selectedFile != null) {
                VersionBackup.restoreBackup(dlg.getSelectedFile(), selectedFile);
            }
            break;
        case 3:
        case 4:
        case 5:
            cstResources.getAction("backupHistory").setEnabled(false);
            break;
        default:
            break;
        }
    }
    
    @Override
    protected void download() {
        if (validateBundles(false) == false) {
            try {
                switch (confirmUnsavedChanges()) {
                case 1:
                    if (VersionBackup.showVersionDialog(this, history, "download") == -1) {
                        return;
                    }
                    break;
                case 2:
                    return;
                }

                PrinterSession printer = getDownloadPrinter();
                if (printer != null) {
                    FlashImage image = new FlashImage("CSTFILES.ALL", "CSTF",
                                                      toBytes(),
                                                      (byte)65);
                    new Thread(new FileDownloader(this, printer, image,
                                                  password.length() > 0)).start();
                }
            } catch (Exception e) {
                // Exceptions from the dialogs or from building the image are only printed to
                // standard output.
                System.out.println(e);
            }
        } else {
            JOptionPane.showMessageDialog(this, cstResources.getText("bundleHasError"),
                                          cstResources.getTitle("information"),
                                          JOptionPane.INFORMATION_MESSAGE);
        }
    }
        

    /**
     * The properties dialog is skipped only when all three hold: use-last-selected is checked, a
     * printer is stored, and it is not the PAA_Dummy placeholder that writeProperties stores when
     * none was set up. The stored config is renamed Upload Printer and edited in place. An invalid
     * dialog returns null, and performUpload then skips the upload; each call wraps the config in
     * a new session.
     */
    protected PrinterSession getUploadPrinter() {
        if((!((JCheckBoxMenuItem)ResourceUiFactory.findMenuItem(menuBar,"jcbUpUseLastSelected")).getState()) || (uploadPrinter == null) || (uploadPrinter.getPrinterName().equals("PAA_Dummy"))){
            if (uploadPrinter == null) {
                uploadPrinter = new PrinterConfig();
            }
            uploadPrinter.setPrinterName("Upload Printer");
            PrinterPropertiesDialog ppd = new PrinterPropertiesDialog(this, uploadPrinter);
            if (ppd.isValid() == false) {
                return null;
            }
        }

        return new PrinterSession(uploadPrinter);
    }

    /**
     * Same rules as getUploadPrinter, using the download checkbox and config; a null result makes
     * download do nothing.
     */
    protected PrinterSession getDownloadPrinter() {
        if((!((JCheckBoxMenuItem)ResourceUiFactory.findMenuItem(menuBar,"jcbDownUseLastSelected")).getState()) || (downloadPrinter == null) || (downloadPrinter.getPrinterName().equals("PAA_Dummy"))) {
            if (downloadPrinter == null) {
                downloadPrinter = new PrinterConfig();
            }
            downloadPrinter.setPrinterName("Download Printer");
            PrinterPropertiesDialog ppd = new PrinterPropertiesDialog(this, downloadPrinter);
            if (ppd.isValid() == false) {
                    return null;
            }
        }
        return new PrinterSession(downloadPrinter);
    }
    
    @Override
    protected void showAbout(boolean on) {
        // the NOSPLASH property is only honoured when "on" is set
        if (on && System.getProperty("NOSPLASH", "false").toLowerCase().equals("true")) {
            return;
        }
        // With a null product there is no splash at all.
        if (product != null) {
            new ProductSplashWindow(this, product).setVisible(true);
        }
    }
        
    @Override
    protected void quitApp() {
        // Settings are written before the base class quits.
        saveSettings(); 
        super.quitApp();
    }

    protected void saveSettings() {
        // Builds a fresh Settings for iniPath and writes it; the result of write changes nothing
        // here.
        Settings settings = new Settings(iniPath);
        if (settings.write()) {
        }
    }
    
    /*
     * Holds settings information
     */
    
    class Settings extends XmlPropertyIO {
        public Settings(String path) {
            // Passes the file path and the root element name to XmlPropertyIO and sets the format
            // version.
            super(path, "PtnxPpmPaaSettings");
            version = "1.1";
        }

        /*
         * Initialize datastructures based on information provided by JDOM
         */

        @Override
        public void extractProperties(Element rootElement) {
            // Each Entry child is classified by which child it holds: PrinterProperty, PaaSettings
            // or PaaFile. Printer entries fill uploadPrinter and then downloadPrinter, skipping a
            // slot that is already set, so a third printer entry is ignored.
            ChallengeVerifier.check();
            ListIterator ltr = rootElement.getChildren("Entry").listIterator();
            JMenu historyMenu = (JMenu)ResourceUiFactory.findMenuItem(menuBar,"subReopen");
            while (ltr.hasNext()) {
                Element entry = (Element) ltr.next();
                if (entry.getChild("PrinterProperty") != null) {
                    PrinterConfig printer = PrinterConfig.fromXml(entry);
                    if (uploadPrinter == null) {
                        uploadPrinter = printer;
                    }
                    else if (downloadPrinter == null) {
                        downloadPrinter = printer;
                    }
                } 
                else if (entry.getChild("PaaSettings") != null) {
                    int xPos, yPos, width, height;
                    Element paaSettings = entry.getChild("PaaSettings");
                    // Missing attributes default to 50, 50, 600 by 400 and extended state 0, the
                    // same defaults passed to setIntIfChanged in writeProperties.
                    xPos = AttributeHelper.getInt(paaSettings, "xPos", 50);
                    yPos = AttributeHelper.getInt(paaSettings, "yPos", 50);
                    width = AttributeHelper.getInt(paaSettings, "width", 600);
                    height = AttributeHelper.getInt(paaSettings, "height", 400);
                    setLocation(xPos, yPos);
                    setSize(width, height);
                    setExtendedState(AttributeHelper.getInt(paaSettings, "extendedState", 0));

                    ((JCheckBoxMenuItem)ResourceUiFactory.findMenuItem(menuBar,"jcbUpUseLastSelected"))
                        .setSelected(AttributeHelper.getJdomBoolean(paaSettings, "useLastUploadPrinter", false));
                    
                    ((JCheckBoxMenuItem)ResourceUiFactory.findMenuItem(menuBar,"jcbDownUseLastSelected"))
                    .setSelected(AttributeHelper.getJdomBoolean(paaSettings, "jcbDownUseLastSelected", false));
                }
                else if (entry.getChild("PaaFile") != null) {
                    Element paaFile = entry.getChild("PaaFile");
                    // Only files that still exist are listed, and they are appended in file order,
                    // which writeProperties wrote most recent first.
                    File recentFile = new File(AttributeHelper.getString(paaFile, "filePath", ""));
                    if (recentFile.exists()) {
                        JMenuItem menuItem = new JMenuItem();
                        menuItem.setAction(cstResources.getAction("reopen"));
                        menuItem.setText(recentFile.getPath());
                        historyMenu.add(menuItem);
                        recentFiles.addElement(recentFile);
                    }
                }
            }

            historyMenu.setEnabled(historyMenu.getItemCount() > 0);
        }

        /*
         * Convert the data into an element used by JDOM to
         * create and write an XML file.
         */

        @Override
        public void writeProperties(Element rootElement) {
            // Writes one Entry for the window settings, one each for the upload and download
            // printer, and then one per recent file in most-recent-first order.
            ChallengeVerifier.check();
            Element entry, temp;

            entry = new Element("Entry");
            Element paaSettings = new Element("PaaSettings");
            Dimension preferredWindow;
            
            Point loc = windowGeometry.getRestoreLocation();
            AttributeHelper.setIntIfChanged(paaSettings, "xPos", loc.x, 50);
            AttributeHelper.setIntIfChanged(paaSettings, "yPos", loc.y, 50);
            preferredWindow = windowGeometry.getRestoreSize();
            AttributeHelper.setIntIfChanged(paaSettings, "width", preferredWindow.width, 600);
            AttributeHelper.setIntIfChanged(paaSettings, "height", preferredWindow.height, 400);
            // The iconified bit is masked off so the window does not start minimised; a state of
            // ICONIFIED plus MAXIMIZED_BOTH, 7, is saved as MAXIMIZED_BOTH, 6.
            AttributeHelper.setIntIfChanged(paaSettings, "extendedState", getExtendedState() & ~JFrame.ICONIFIED, 0);
            // Checkbox attributes are written only when set, which matches the false default used
            // when reading.
            if (((JCheckBoxMenuItem)ResourceUiFactory.findMenuItem(menuBar,"jcbUpUseLastSelected")).isSelected()) {
                paaSettings.setAttribute("useLastUploadPrinter", "true");
            }
            if (((JCheckBoxMenuItem)ResourceUiFactory.findMenuItem(menuBar,"jcbDownUseLastSelected")).isSelected()) {
                paaSettings.setAttribute("jcbDownUseLastSelected", "true");
            }
            
            entry.addContent(paaSettings);
            rootElement.addContent(entry);
            
            entry = new Element("Entry");
            // A missing printer is replaced by a placeholder named PAA_Dummy that stays in the
            // field, so the getters still show the dialog for it next time.
            if (uploadPrinter == null) {
                uploadPrinter = new PrinterConfig();
                uploadPrinter.setPrinterName("PAA_Dummy");
            }
            entry.addContent(uploadPrinter.toXml());
            rootElement.addContent(entry);
            
            entry = new Element("Entry");
            if (downloadPrinter == null) {
                downloadPrinter = new PrinterConfig();
                downloadPrinter.setPrinterName("PAA_Dummy");
            }
            entry.addContent(downloadPrinter.toXml());
            rootElement.addContent(entry);

            Enumeration fileEnumeration = recentFiles.elements();
            while (fileEnumeration.hasMoreElements()) {
                File recentFile = (File)fileEnumeration.nextElement();
                entry = new Element("Entry");
                Element fileEntry = new Element("PaaFile");
                AttributeHelper.setUrlEncodedString(fileEntry, "filePath", recentFile.getPath(), "");
                entry.addContent(fileEntry);
                rootElement.addContent(entry);
            }
        }
    }
    
    /**
     * A backup of currentFile, described by baseline and the operation name, is written only when
     * the document differs from baseline; hasUnsavedChanges also refreshes history's checksum
     * along the way.
     */
    private void recordHistory(String operation) {
        if (hasUnsavedChanges()) {
            VersionBackup.backupFile(currentFile, baseline, "Created on " + operation + " by " + product);
        }
    }
    
    @Override
    protected String currentSubtitle() {
        return history.toHeaderString();
    }
    
    @Override
    protected void resetDisplay() {
        history.reset();
        syncHistoryTimestamp();
        history.copyTo(baseline);
        cstResources.getAction("properties").setEnabled(false);
        cstResources.getAction("backupHistory").setEnabled(false);
        
    }

    /**
     * Clipboard content for a Vector of entries. The entry flavor returns the vector itself, and
     * the two text flavors return a trace text that is built once and cached in result, in the
     * same order as print: entries, patterns, then characters and protocols. The object is also
     * its own clipboard owner, and losing ownership does nothing.
     */
    class CstSelection implements Transferable, ClipboardOwner {
        Object data = null;
        String result = null;

        public CstSelection(Object data) {
            this.data = data;
        }

        public DataFlavor[] getTransferDataFlavors() {
            return cstFlavors;
        }

        public boolean isDataFlavorSupported(DataFlavor flavor) {
            for (int i = 0; i < cstFlavors.length; i++) {
                if (flavor.equals(cstFlavors[i])) {
                    return true;
                }
            }
            return false;
        }

        public Object getTransferData(DataFlavor flavor)
                              throws UnsupportedFlavorException, IOException {
            if (flavor.equals(cstFlavor)) {
                return data;
            } else if (flavor.equals(DataFlavor.stringFlavor) ||
                       flavor.equals(DataFlavor.getTextPlainUnicodeFlavor())) {
                if (result == null) {
                    result = "";
                    String patternsText = "";
                    String charactersText = "";
                    String protocolsText = "";
                    Vector vectPatterns = new Vector();
                    // Elements that are not CstEntry are skipped; the trace calls share
                    // vectPatterns exactly as in print.
                    for (Enumeration e = ((Vector)data).elements(); e.hasMoreElements(); ) {
                        Object element = e.nextElement();
                        if (element instanceof CstEntry) {
                            result += ((CstEntry)element).toTraceString(vectPatterns);
                        }
                    }
                    for(Enumeration e= vectPatterns.elements();e.hasMoreElements();) {
                        Object element= e.nextElement();
                        if(element instanceof Pattern) {
                            Pattern pt= (Pattern)element;
                            patternsText += pt.patternToString(vectPatterns);
                        }
                    }
                    for(Enumeration e= vectPatterns.elements();e.hasMoreElements();) {
                        Object element= e.nextElement();
                        if(element instanceof PatternCharacter) {
                            PatternCharacter pc= (PatternCharacter)element;
                            charactersText += pc.patternCharacterToString();
                        }
                        else if (element instanceof StatusProtocol) {
                            StatusProtocol sp = (StatusProtocol)element;
                            protocolsText += sp.statusProtocolToString();
                        }
                    }
                    result += patternsText + charactersText + protocolsText;
                }
                // stringFlavor gets the cached String; the plain Unicode text flavor gets a new
                // StringReader over the same text on each call.
                return flavor.equals(DataFlavor.stringFlavor)? result 
                        : new StringReader(result);
            } else {
                // Any flavor other than the three in cstFlavors is refused with
                // UnsupportedFlavorException.
                throw new UnsupportedFlavorException(flavor);
            }
        }

        public void lostOwnership(Clipboard clip, Transferable trans) {
        }
    }
}
