/*
 * Implements the main window for editing character sequence table (CST) bundles: it opens, saves,
 * imports, prints and moves bundles through the clipboard, and it uploads bundles from printers
 * and downloads them to printers. Window geometry, printer choices and a recent-files list persist
 * in an XML settings file through the inner XmlPaa class, and the inner CstSelection class carries
 * copied entries. Two VersionControlBase objects track changes: vBase describes the current
 * content, and vOpenedBase is the baseline taken after each open, save or upload. Comparing their
 * CRC32 checksums decides whether the bundle is dirty. Backups of the baseline are made before an
 * overwrite.
 */
package com.dalvivik.pma.paa;

import com.dalvivik.pma.components.PrintModule;
import com.dalvivik.pma.device.DefaultPrinterObserver;
import com.dalvivik.pma.device.Printer;
import com.dalvivik.pma.device.PrinterProperties;
import com.dalvivik.pma.device.PropertyEditor;
import com.dalvivik.pma.layout.DialogManager;
import com.dalvivik.pma.layout.RestoreMonitor;
import com.dalvivik.pma.products.ProductIdentify;
import com.dalvivik.pma.products.ProductSplashWindow;
import com.dalvivik.pma.session.SecurityCheck;
import com.dalvivik.pma.util.FileHandler;
import com.dalvivik.pma.util.FlashFile;
import com.dalvivik.pma.util.FlashFileDownloader;
import com.dalvivik.pma.util.PrinterFile;
import com.dalvivik.pma.util.ResourceHandler;
import com.dalvivik.pma.util.XmlPropertyIO;
import com.dalvivik.pma.util.XmlUtils;
import com.dalvivik.pma.versionctrl.BackupHistoryPanel;
import com.dalvivik.pma.versionctrl.VersionControlBase;
import com.dalvivik.pma.versionctrl.VersionControlUtils;

import java.awt.Dimension;
import java.awt.Frame;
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

import javax.swing.Action;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.event.ChangeListener;

import org.jdom.Element;

public class BasicCstManager extends PaaBase implements ChangeListener {
   
    /**
     * Highest index kept in the recent-files list, so the history holds at most eight files
     * (indexes 0 to 7).
     */
    private int MAX_HISTORY_INDEX = 7;
    protected static String separator  = System.getProperty("file.separator");    
    protected static String userDir = System.getProperty("user.dir");
    /**
     * The settings file is named paa.ini and lives in the JVM working directory, not in the user's
     * home directory.
     */
    protected static String propsFileName = userDir + separator + "paa.ini";
     
    private static DataFlavor  cstSelectionFlavor = new DataFlavor(CstSelection.class, "CST Selection");
    /**
     * The order of this array is the order in which CstSelection advertises its flavors: the
     * private CST flavor first, then the two text flavors.
     */
    private static final DataFlavor[] dataFlavors = {
     cstSelectionFlavor,DataFlavor.stringFlavor, DataFlavor.getTextPlainUnicodeFlavor()};
    
    private FlashFile ptxFlashFile = new FlashFile();
    protected PrinterProperties uploadPrinterProps = null;
    protected PrinterProperties downloadPrinterProps = null;
    
    /**
     * Kept in step with the items of the Reopen menu: index i of this list and item i of the menu
     * refer to the same file, so updateFileHistory removes and inserts at matching positions in
     * both.
     */
    private Vector recentFiles = new Vector(8); 
    
    protected File file = null;
    
    protected ProductIdentify productIdentify = null;
  
    private RestoreMonitor restoreMonitor = new RestoreMonitor(this);
    
    /**
     * Baseline version info, taken when a bundle is opened, saved, uploaded or cleared;
     * isSaveNeeded compares its checksum with that of vBase.
     */
    private VersionControlBase vOpenedBase = new VersionControlBase();
    
    /**
     * Version info for the content as it is now; its checksum is recomputed by updateCheckSum
     * before each comparison or display.
     */
    private VersionControlBase vBase = new VersionControlBase();
    
  
    public BasicCstManager(ProductIdentify productIdentify) {
   
       super("menubar","toolbar");
       
       try {
        
            this.productIdentify = productIdentify;
        
         // Loading the settings can fill the upload and download printer properties, the window
         // bounds and the Reopen menu.
         XmlPaa xmlReader = new XmlPaa(propsFileName);
         
         if (xmlReader.read()) {            
           
             DialogManager.centerToScreen(this);
             JMenu reopenMenu = (JMenu) ResourceHandler.getMenuItem(menuBar1, "subReopen");             
             // The Reopen menu stays disabled when no stored file still exists on disk.
             reopenMenu.setEnabled(reopenMenu.getItemCount() > 0);             
         }
         
         // The splash is passed true so that the NOSPLASH system property can suppress it at
         // startup.
         aboutActionPerformed(true);
         
         this.setSaveNeeded(false);
         
       }catch (Exception e) {
       
        e.printStackTrace();
       
       } finally{
        
           // Because this is in finally, the version state is reset and the properties and
           // backup-history actions are disabled even if reading the settings threw.
           clearVersionInfo();
           
       }
    }

    protected void checkClipboardContents() {
        Action action = resources.getAction("paste");        
        Clipboard cb = Toolkit.getDefaultToolkit().getSystemClipboard();
        // Paste is enabled whenever the clipboard holds anything at all, whatever its flavor;
        // pasteActionPerformed later ignores content that is not in the CST flavor.
        action.setEnabled(cb.getContents(this) != null);
    }  
    
    protected void importActionPerformed() {
        
     ImportDialog dialog = new ImportDialog(this, title);       
     
     // The dialog is preloaded with the CSTs already in the editor, and it returns the complete
     // new destination list.
     dialog.setDestinationElements(getAvailableCST());      
     dialog.setVisible(true);
     
     if (dialog.getOption() == ImportDialog.OK_OPTION) {        
         Vector newData = dialog.getDestinationElements();    
         if (newData.size() > 0) {
            try{
               // Passing true here differs from the false used when opening, reading or uploading
               // a bundle.
               setCstData(newData, true);
            } catch (Exception e) {
               System.out.println("Cstmanager.importActionPerformed() - " + e);
            }
         }
         else {
              JOptionPane.showMessageDialog(this, 
                                           resources.getMessage("hasNoItems"), 
                                           resources.getTitle("information"), 
                                           JOptionPane.INFORMATION_MESSAGE);
      } 
       
    }
}      
    protected void newBundle() {
      // The file is cleared before the base class resets, so that setSaveNeeded builds the title
      // from documentName plus ".bnd" rather than from an old file name.
      this.file = null;
      super.newBundle();
    }
             
          protected void openActionPerformed(String fileName) {      
    	  // Nothing happens if the user cancels the unsaved-changes prompt; a yes or no answer
    	  // lets the open go ahead.
    	  if (checkIfSaveNeeded() != JOptionPane.CANCEL_OPTION) {
             if (fileName == null) {
                FileHandler filer = new FileHandler("bnd cst", ResourceHandler.getLabelText("cstBundle") + " " + ResourceHandler.getLabelText("file"));
                // The entry editor is cleared before the chooser is shown.
                editEntry(null);
                
                if ( filer.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
                    File newFile = filer.getSelectedFile();
                    openFile(newFile);
                }
             }
             else {
                  openFile(new File(fileName));
             }
         }        
    }  
    
    /**
     * Carries the version info string of the bundle read last, from readFile to the callers that
     * then pass it to checkVersionInfo.
     */
    private static String tmpS = null;
    
    private void openFile(File newFile) {
    	
    	// A missing or null file only produces the file-not-found message; the current bundle
    	// stays as it is.
    	if (newFile != null && newFile.exists()) {
    		if (!readFile(newFile))
    			return;
            // The file is assigned only after readFile succeeds, so a failed read keeps the
            // previous file and title.
            file = newFile;
            updateFileHistory(newFile); 
            documentName = FileHandler.getFileNameWithoutExtension(file);
            // checkVersionInfo runs after documentName is set, because a bundle without version
            // info gets an application name derived from documentName.
            checkVersionInfo(tmpS);
            updateCheckSum();
            // The baseline is taken after the checksum update, so a freshly opened bundle compares
            // as clean.
            vBase.copy(vOpenedBase);
            resources.getAction("backupHistory").setEnabled(VersionControlUtils.hasBackupHistory(newFile)); 
            resources.getAction("properties").setEnabled(true); 
            // Selects the first entry of the current CST in the editor.
            editEntry((CstEntry)getCurrentCST().getValueAt(0, -1)); 
            setSaveNeeded(false);
            updateStatus();
    	} else {
            JOptionPane.showMessageDialog(this, 
                     resources.getMessage("filenotfound"), 
                     resources.getMessage("fileerror"), JOptionPane.ERROR_MESSAGE);
         }
    	 
    }
    
    private boolean readFile(File file) {
    	// Reads the file's CST payload; any nonzero error code aborts before any editor state is
    	// touched.
    	byte[] buf = ptxFlashFile.read(file,"CSTF");
        
        if (ptxFlashFile.getError() != 0) {            
        	
            JOptionPane.showMessageDialog(
               BasicCstManager.this, 
               ptxFlashFile.getErrorDiscription(), 
               resources.getMessage("fileerror"), JOptionPane.ERROR_MESSAGE);
            
            return false;
        }
         
        Vector newBundle = getCstBundle(buf);
        
        // An empty bundle returns false without a message.
        if (newBundle.size() == 0) {
           return false; // exit
        }
         CharacterSequenceTable cst = (CharacterSequenceTable)newBundle.elementAt(0);
         // Only the first table's password protects the bundle; an empty password skips the
         // prompt.
         if (cst.password.length() > 0) {
           if (!validatePassword(cst.password, file.getName()))
              return false;
         }                
         
        setCstData(newBundle, false);
        // If, after setCstData, the first table in the editor does not show the table that was
        // just read, the read counts as failed.
        if (((CstTable) cstBundle.elementAt(0)).getModel() != cst)
           return false;
        getCurrentCstTable().setRowSelectionInterval(0, 0);   
        tmpS = cst.sVersionInfo;
        return true;
    }
    
    protected void saveActionPerformed(boolean saveAs) {	
    	 // A true result from validateBundle leads to the "has errors" prompt, so a bundle with
    	 // errors can still be saved if the user answers yes.
    	 if (validateBundle(false)) {
             int result = JOptionPane.showConfirmDialog(this, 
                            resources.getMessage("bundleHasErrorSave"),
                            resources.getTitle("information"),
                            JOptionPane.YES_NO_OPTION);      
             if (result == JOptionPane.NO_OPTION) {
                 return;
             }
         }
    	saveFile(saveAs);
    }
    
    private void saveFile(boolean saveAs) {
        File saveFile = null;
    	 if (!saveAs && file != null) {
	    	  // The value 4 from confirmVersion routes a plain save into a save-as with fresh
	    	  // version info that keeps only the application name. Closing the dialog aborts the
	    	  // save. Any other answer backs up the old baseline, stamps the current time and
	    	  // overwrites the current file.
	    	  switch(VersionControlUtils.confirmVersion(this, vBase)) {
	    	  case 4:
	    		  saveFile = getFile();
	    		  if ( saveFile != null) {		    			    		
	    			  String aName = vBase.getApplicationName();
		    		  vBase.reset();
		    		  vBase.setApplicationName(aName);
	    		  }
	    		  break;
	    	  case JOptionPane.CLOSED_OPTION	:
	    		  return;
	    	  default   :
	    		  // The backup must come before the write, because createBackup stores
	    		  // vOpenedBase, which still describes the file on disk.
	    		  createBackup("Save");
	    		  vBase.setLongDate(System.currentTimeMillis());
	    		  saveFile = file;
	    		  break;
	    	  } // end case 
	      } else { // else saveAs is true	      
	    	  saveFile = getFile();
	    	  // On save-as, a bundle without an application name has one forced from the new
	    	  // file's base name.
	    	  if (saveFile != null && vBase.getApplicationName().equals(""))
	    		  VersionControlUtils.forceApplicationName(this, vBase, FileHandler.getFileNameWithoutExtension(saveFile));
	      }
    	 
	      if (saveFile != null ) {
	    	  try {
	    		  
	    		  // documentName and the checksum are refreshed first, so the data that is written
	    		  // carries the new name and its checksum matches what is saved.
	    		  documentName = FileHandler.getFileNameWithoutExtension(saveFile);
	    		  updateCheckSum();
                  ptxFlashFile.open(saveFile, "CSTFILES.ALL", (byte)65, "CSTF");
                  ptxFlashFile.write(getDownloadData());        
                  // The file is finalized according to whether errorCount is zero.
                  ptxFlashFile.close((errorCount == 0));
                  file = saveFile;
                  // After a successful write the written state becomes the new baseline for dirty
                  // checks; an exception in the block is reported and the baseline is left
                  // unchanged.
                  vBase.copy(vOpenedBase);
                  updateFileHistory(saveFile);
                  resources.getAction("backupHistory").setEnabled(VersionControlUtils.hasBackupHistory(saveFile));
                  resources.getAction("properties").setEnabled(true);
              } catch (Exception e) {
                  JOptionPane.showMessageDialog(this, e.getMessage(),
                     resources.getMessage("fileerror"), JOptionPane.ERROR_MESSAGE);
              }
	      }

    }
    
    private File getFile() {
    	FileHandler filer = new FileHandler("bnd", ResourceHandler.getLabelText("cstBundle"));
        // The save chooser is prefilled with the current document name and accepts the bnd
        // extension only; cancelling returns null.
        filer.setFileName(documentName);
        
        if ( filer.showSaveDialog(this) == JFileChooser.APPROVE_OPTION) {
           return filer.getSelectedFile();
        }
    	return null;
    }
	
    private void updateFileHistory(File file) {
        JMenu menu = (JMenu)ResourceHandler.getMenuItem(menuBar1, "subReopen");
        JMenuItem mi = new JMenuItem();
        mi.setAction(resources.getAction("reopen"));
        
        int index = recentFiles.indexOf(file);        
        
        // A new file goes to the front. When the list already holds eight files (size 8 > 7), the
        // entry at index 7 is dropped from both the list and the menu, so the size stays at eight
        // after the insert.
        if (index == -1){
           int historySize = recentFiles.size();
           if (historySize > MAX_HISTORY_INDEX ) { //Keep fixed size
             recentFiles.removeElementAt(MAX_HISTORY_INDEX);
             menu.remove(MAX_HISTORY_INDEX);
           }
           mi.setText(file.getPath());
           menu.insert(mi,0);
           menu.setEnabled(true);
           recentFiles.insertElementAt(file,0);
        }
        else 
         if (index != 0) {
            recentFiles.removeElementAt(index);
            menu.remove(index);
            mi.setText(file.getPath());
            menu.insert(mi,0);
            menu.setEnabled(true);
            recentFiles.insertElementAt(file,0);
        }
    }    
    
    protected void cutActionPerformed() {
        Clipboard clip = Toolkit.getDefaultToolkit().getSystemClipboard();
      
        if (clip != null) {
            Object focusOwner = getFocusOwner();
            CstTable currentTable = getCurrentCstTable();
            
            // Cut works only while the current table has focus, so cutting text in other fields is
            // not handled here.
            if (focusOwner == currentTable) {
                CharacterSequenceTable cst = getCurrentCST();
                int[] entryArray = currentTable.getSelectedRows();    
                // The entries are copied before removal, because removing first would shift the
                // selected row indexes.
                Object clipboardData = cst.getEntries(entryArray);
                cst.removeEntries(entryArray); 
                CstSelection cd = new CstSelection(clipboardData);
                // The selection object is both content and owner; its lostOwnership does nothing.
                clip.setContents(cd, cd);
                resources.getAction("paste").setEnabled(true);
            }
        }     
     }     
     
    protected void printActionPerformed(){
      
        String result = "";
        String usedPatterns = "";
        String usedPatternCharacters = "";
        String usedProtocols = "";
        
        int[] entryArray = getCurrentCstTable().getSelectedRows();       
        CharacterSequenceTable cst = getCurrentCST();
        
       Vector usedObjects = new Vector();
        
       // Each entry appends its text and records in usedObjects the patterns, pattern characters
       // and protocols it refers to, so each shared object is printed once after all entries.
       for (int i = 0; i < entryArray.length; i++) {
          CstEntry entry = cst.getEntryAt(entryArray[i]);
          result += entry.cstEntryToString(usedObjects);
       }   
        
       Enumeration enumeration = usedObjects.elements();
      
       // Patterns are handled in a pass before characters and protocols. patternToString receives
       // the same list, so anything it records there can be picked up by the later pass.
       while (enumeration.hasMoreElements()) { // retrieve all used Patterns
           Object usedObject = enumeration.nextElement();
      
           if (usedObject instanceof Pattern) {            
               usedPatterns += ((Pattern)usedObject).patternToString(usedObjects);
           }  
       }
      
       enumeration = usedObjects.elements();
        
       while (enumeration.hasMoreElements()) { // retrieve all used PatternCharacters
        Object usedObject = enumeration.nextElement();
        
        if (usedObject instanceof PatternCharacter) {            
            usedPatternCharacters += ((PatternCharacter)usedObject).patternCharacterToString();
        }
        else
            if (usedObject instanceof StatusProtocol) {
                usedProtocols += ((StatusProtocol)usedObject).statusProtocolToString();
            } 
       }
      
       // Output order: the selected entries, then patterns, then pattern characters, then status
       // protocols.
       result += usedPatterns + usedPatternCharacters + usedProtocols;
        
       PrintModule.print(this, result);
    }
     
    protected void copyActionPerformed() {
        CstTable cstTable = getCurrentCstTable(); 
         CharacterSequenceTable cst = getCurrentCST();
            
        // Copies the currently selected rows of the current table; an empty selection still places
        // a selection object on the clipboard.
        Object clipboardData = cst.getEntries(cstTable.getSelectedRows());
    
        CstSelection cstSelection = new CstSelection(clipboardData);
        Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();        
        clipboard.setContents(cstSelection, cstSelection);
    }     
    
    protected void pasteActionPerformed() {
       Clipboard clip = Toolkit.getDefaultToolkit().getSystemClipboard();
       Transferable contents = clip.getContents(this);
      
       if (contents != null) {         
         try {

            // This call's result is not used.
            contents.getTransferDataFlavors();
            
            // Only the private CST flavor is pasted; plain text from other programs is ignored
            // without a message.
            if (contents.isDataFlavorSupported(cstSelectionFlavor)) {
                Object content = contents.getTransferData(cstSelectionFlavor);                
                appendVector((Vector)content);
            }
         }
         catch(Exception e) {
             System.out.println("FH: CstManager.pasteActionPerformed() - " + e);
         }
       }
     }
    
    protected void uploadActionPerformed() {
    	// The upload replaces the editor content, so unsaved changes are checked for first, on the
    	// calling thread, before the worker starts.
    	if (checkIfSaveNeeded() == JOptionPane.CANCEL_OPTION) 
    		return;
      
    	// The upload runs on its own thread so the UI does not block while connecting to the
    	// printer.
    	new Thread() {
    		  public void run() {
    			  uploadCstBundle();
    		  }
      }.start();
    }  
    
    /**
     * Static, so at most one upload runs across all instances; uploadCstBundle sets it and the
     * observer or the failure branches clear it.
     */
    static volatile boolean isUploading = false;
    
    private void uploadCstBundle() {  
    	// The check and set happen under the same lock, so two upload threads started close
    	// together cannot both pass.
    	synchronized(this){
    		if (isUploading ) {
    			lblCstInfo.setText("Upload in progress please wait...");		
    			return;
    		} else { // this is the thread instance , which will do the upload
    			isUploading = true;
    		}
    	}
    	
        Printer printer = getUploadPrinter();
          
        
        // When no printer is chosen or connecting is refused, the flag is cleared so a later
        // upload can start.
        if (printer != null && printer.connectingAllowed(this)){
       	   
       	   DefaultPrinterObserver observer = new DefaultPrinterObserver(printer);
       	     
       	   if (observer.waitUntilConnected()) {
       	      final CstUploader uploader = new CstUploader(this, printer);
       	      
       	   	  uploader.addObserver(
       	   		new Observer() {
       	   			
                    public void update(Observable src, Object arg) {
                    	 
                    	 // Reacts to each state the uploader reports: status 102 with a non-empty
                    	 // bundle loads it, status 199 clears the uploading flag, and any other
                    	 // status shows its message in the info label.
                    	 CstUploader.UploadState uploadState = (CstUploader.UploadState)arg;
                    	 int status = uploadState.getStatus();
                    	 
                    	  if (status == 102 && uploader.getCstBundle().size() > 0) {
                    		  
                        	  Vector v = uploader.getCstBundle();                                          	  
                         	  setCstData(v, false);
                              // An uploaded bundle has no file, so the title falls back to
                              // documentName, and the backup history is disabled because there is
                              // no file to hold backups.
                              file = null;
                              CharacterSequenceTable cst = (CharacterSequenceTable)v.elementAt(0);                             
                              documentName = cst.documentName;
                              checkVersionInfo(cst.sVersionInfo);
                              // The uploaded state becomes the baseline, so the bundle compares as
                              // clean until it is edited.
                              vBase.copy(vOpenedBase);       
                              resources.getAction("backupHistory").setEnabled(false); 
                              resources.getAction("properties").setEnabled(true); 
                              editEntry((CstEntry)cst.getValueAt(0, -1));             
                              setSaveNeeded(false);
                              
                    	  } else if (status == 199){
                    		  isUploading = false;
                    		  
                    	  }else {
                         		  lblCstInfo.setText(uploadState.getMessage());
                    	   }
                       }  
            }
            ); 
       	       // run is called directly, so the upload executes on this worker thread, and
       	       // observer callbacks arrive from the uploader's thread rather than the event
       	       // dispatch thread.
       	       uploader.run();
       	  } else 
       		  isUploading = false;
       	
       	  // Disconnect follows the upload whether or not a connection was made.
       	  observer.disconnect();     
        } else
        	isUploading = false;
      
    }  
    
    private void checkVersionInfo(String vInfo) {
    	
    	// A bundle without version info gets an application name forced from documentName;
    	// otherwise the stored info is parsed into vBase.
    	if (vInfo == null) {      		
    		VersionControlUtils.forceApplicationName(this, vBase, FileHandler.getNameWithoutExtension(documentName) );
    	} else {
    	   
    		vBase.setVersionInfo(vInfo);
    	}
    		
    }
    
    public void setSaveNeeded(boolean b) {
    	// Only the title changes here. With no file and documentName "demo", passing true gives
    	// title + " - demo.bnd*"; with a file, its name replaces "demo.bnd".
    	if (file == null) {
    		setTitle(title + " - " + documentName + ".bnd" + (b ? "*" : ""));
    	}  else    		
    		setTitle(title + " - " + file.getName() + (b ? "*" : ""));
    }
    
    public boolean isSaveNeeded() {
    	updateCheckSum();
    	
    	// A dirty check by checksum: any edit that changes the download data makes the two CRC32
    	// values differ.
    	return vBase.getLongCheckSum() != vOpenedBase.getLongCheckSum();
    	
    }
    
    private void updateCheckSum() {
    	try {
    		// The checksum and date are set to 0 while the CRC32 of the download data is computed,
    		// and the date is restored afterwards. On an IOException both stay 0 and the stack
    		// trace is printed.
    		long currentDate = vBase.getLongDate();
    		vBase.setCheckSum(0);
    		vBase.setLongDate(0);
			long newChecksum = VersionControlUtils.getCRC32Checksum(getDownloadData());
			vBase.setCheckSum(newChecksum);
			vBase.setLongDate(currentDate);
		} catch (IOException e) {
			e.printStackTrace();
		}
    }
    
    public void propertiesActionPerformed() {
    	// Recomputes the checksum so the dialog shows values for the current content.
    	updateCheckSum();
    	VersionControlUtils.showInformationDialog(this, vBase); 
    }
    
    /**
     * Perform an action on the Backup history menu
     */
    public void backUpHistoryActionPerformed() {
    	BackupHistoryPanel bhp = new BackupHistoryPanel(this, file);
    	// Option 2 writes the selected backup to a file the user picks. Option 1 loads the backup
    	// into the editor. Options 3 to 5 disable the backup-history action. Anything else does
    	// nothing.
    	switch(bhp.getOption()) {
    	case 2 : // Save to disk
			File bckFile = getFile();
			if (bckFile != null)
				VersionControlUtils.saveBackupFile(bhp.getSelectedFile(), bckFile);    		
			break;
    
		case 1: // open as
			updateCheckSum();
			// Before a backup is loaded over unsaved changes, the current content is saved as a
			// backup with its header and a fresh timestamp, so the edits are not lost.
			if (vBase.getLongCheckSum() != vOpenedBase.getLongCheckSum() ) {
				try {
					vBase.setLongDate(System.currentTimeMillis());
					byte[] fileData = getDownloadData();
					VersionControlUtils.createBackup(file, fileData, FlashFile.getHeader(fileData,"CSTFILES.ALL" ,(byte)65, new byte[]{67, 83, 84, 70}, false), vBase, "Created on open history item by " + productIdentify);
				} catch (IOException e) {				
					Logger.getLogger(BasicCstManager.class.getName()).log(Level.SEVERE, null, e);
				}
			}
			File selectedFile = bhp.getSelectedFile();
			// The selected backup is passed through getCleanFile before it is read.
			selectedFile = VersionControlUtils.getCleanFile(selectedFile);
				
			// The file field is not changed, so a later save still targets the original bundle
			// file.
			if (!readFile(selectedFile))
				break;
			checkVersionInfo(tmpS);
			vBase.copy(vOpenedBase);
			break;
    	
    	case 3:
    	case 4:
    	case 5:
    		resources.getAction("backupHistory").setEnabled(false);
    		break;
    	default	:
    		break;
    	}
    }

    protected void downloadActionPerformed() { 
    	
      // Download goes ahead only when validateBundle returns false; a true result shows the "has
      // errors" message instead.
      if (!validateBundle(false)) {
      try {
    	  
    	// A no answer to the save prompt still asks for a version confirmation, and closing that
    	// dialog aborts; cancel aborts; any other answer falls through to the download.
    	switch (checkIfSaveNeeded()) {       		      	      
    	    case JOptionPane.NO_OPTION: 
    	    	  int ans = VersionControlUtils.confirmVersion(this, vBase, "download");
    	          if (ans == JOptionPane.CLOSED_OPTION)
    	           	  return;
    	          break;
    	    case JOptionPane.CANCEL_OPTION:
    	    	return;		
    	    	
        } 
    	    
        Printer downloadPrinter = getDownloadPrinter();
      
        if (downloadPrinter != null) {
          // Builds the printer file from the same download data and header parameters that
          // saveFile writes to disk.
          PrinterFile printerFile = new PrinterFile("CSTFILES.ALL", "CSTF", getDownloadData(), (byte)65);
          // The downloader gets its own thread and is told whether the bundle has a password.
          new Thread(new FlashFileDownloader(this, downloadPrinter ,printerFile,  
                          (password.length() > 0))).start();
        }
      }
      catch(Exception e) {
         System.out.println(e);
      }   
     } 
	  else {       
          JOptionPane.showMessageDialog(this, resources.getMessage("bundleHasError"), resources.getTitle("information"), JOptionPane.INFORMATION_MESSAGE);
      }
    }  
    
    protected Printer getUploadPrinter() {      
      JCheckBoxMenuItem jcbMenu = (JCheckBoxMenuItem)ResourceHandler.getMenuItem(menuBar1, "jcbUpUseLastSelected");
      
      // The user is asked for a printer when "use last selected" is off, when nothing is stored,
      // or when the stored entry is the PAA_Dummy placeholder that writeProperties creates.
      // Cancelling or entering invalid data in the editor returns null.
      if (!jcbMenu.getState() ||  uploadPrinterProps == null || uploadPrinterProps.getName().equals("PAA_Dummy")) {
        if (uploadPrinterProps == null) {
          uploadPrinterProps = new PrinterProperties();
        }
        // The name is set before the properties editor opens.
        uploadPrinterProps.setName("Upload Printer");
         PropertyEditor pe = new PropertyEditor(this, uploadPrinterProps);
        
        if (!pe.isValid())
           return null;
      }
      
      return new Printer(uploadPrinterProps);
    }  
   
    protected Printer getDownloadPrinter() {
      
      JCheckBoxMenuItem jcbMenu = (JCheckBoxMenuItem)ResourceHandler.getMenuItem(menuBar1, 
                                                        "jcbDownUseLastSelected");
     
      // Same rules as getUploadPrinter, applied to the download printer settings and the
      // jcbDownUseLastSelected menu item.
      if (!jcbMenu.getState() || downloadPrinterProps == null || downloadPrinterProps.getName().equals("PAA_Dummy")) {
          
         if (downloadPrinterProps == null) {
            downloadPrinterProps = new PrinterProperties();
          }
         
         downloadPrinterProps.setName("Download Printer");
         PropertyEditor pe = new PropertyEditor(this, downloadPrinterProps);
          
         if (!pe.isValid())
           return null;
      }
      
      return new Printer(downloadPrinterProps);
    }
         
    
     protected void aboutActionPerformed(boolean checkProperties) {
       
        if (checkProperties) {
            // With checkProperties true, a NOSPLASH property equal to "true" (in any case)
            // suppresses the splash; the About menu path passes false and always shows it.
            String disabled = System.getProperty("NOSPLASH", "false");
            if (disabled.toLowerCase().equals("true"))
                return;
        }
        
        if (productIdentify != null) {           
           new ProductSplashWindow(this, productIdentify).setVisible(true);                      
        }
     }
   
    protected void quitActionPerformed(){
         // Settings are written before the base class handles the quit.
         saveProperties();
         
         super.quitActionPerformed();
     }
     
    protected void saveProperties(){

      XmlPaa xmlWriter = new XmlPaa(propsFileName);
           
      // The result of the write is not used.
      if (xmlWriter.write()){}

    }

     /** Creates a backup of the opened version if saving is needed.
     */
     private void createBackup(String action) {
         // Backs up the baseline rather than the current content, and only when the bundle is
         // dirty.
         if (isSaveNeeded()) {       	 
        	 VersionControlUtils.createBackup(file, vOpenedBase, "Created on " + action + " by " + productIdentify);
         }
     }

	protected String getVersionInfo() {
		return vBase.getVersionInfo();
	}
	
	protected void clearVersionInfo() {		
		// Resets vBase, computes a checksum for the current content and makes it the baseline, so
		// the bundle starts out clean.
		vBase.reset();
		updateCheckSum();
		vBase.copy(vOpenedBase);
		resources.getAction("properties").setEnabled(false); 
		resources.getAction("backupHistory").setEnabled(false); 	
	}
    
   /*
    * Xml Class for handling PAA settings and history
    */
    class XmlPaa extends XmlPropertyIO {
       	
       	public XmlPaa(String fileName) {
       		super(fileName, "PtnxPpmPaaSettings");
       		version = "1.1";
       	}
       	
       	/**
       	 * Rebuilds the in-memory settings from the XML body. It resets the SecurityCheck key
       	 * first, then walks each Entry, which can hold printer properties, window settings or a
       	 * recent file.
       	 */
       	public void extractProperties(Element body) {            
            
            SecurityCheck.resetKey();
            
            ListIterator listIterator = body.getChildren("Entry").listIterator();
            
            JMenu reopenMenu = (JMenu) ResourceHandler.getMenuItem(menuBar1, "subReopen");
            
            while (listIterator.hasNext()) {
                    
                Element node = (Element) listIterator.next();
                
                if (node.getChild("PrinterProperty") != null) {
                    
                    PrinterProperties props = PrinterProperties.decodeXmlElement(node);
                    
                    // there can be only upto two printers in the used printer history
                    if (uploadPrinterProps == null) {
                        uploadPrinterProps = props;
                     
                    } else {
                        if (downloadPrinterProps == null) {
                            downloadPrinterProps = props;
                        }
                    } // else too many printers defined, skip additional
                    
                }else { 

                     if (node.getChild("PaaSettings") != null) {
                         
                        Element paaEntry = node.getChild("PaaSettings");
                        
                        // Missing attributes fall back to a 600 by 400 window at 50,50 and the
                        // normal frame state.
                        int xPos = XmlUtils.getIntAttribute(paaEntry, "xPos", 50); 
                        int yPos = XmlUtils.getIntAttribute(paaEntry, "yPos", 50);
                        int width = XmlUtils.getIntAttribute(paaEntry, "width", 600); 
                        int height = XmlUtils.getIntAttribute(paaEntry, "height", 400);
                        
                        setLocation(xPos, yPos);
                        setSize(width, height);

                        setExtendedState(XmlUtils.getIntAttribute(paaEntry, "extendedState", Frame.NORMAL));
                        
                        JCheckBoxMenuItem menu = (JCheckBoxMenuItem)ResourceHandler.getMenuItem(menuBar1, "jcbUpUseLastSelected");
                        
                        // The attribute names here must match the ones writeProperties uses,
                        // including the different naming of the upload and download keys.
                        menu.setSelected(XmlUtils.getBooleanAttribute(paaEntry, "useLastUploadPrinter", false));
                        
                        menu = (JCheckBoxMenuItem)ResourceHandler.getMenuItem(menuBar1, "jcbDownUseLastSelected");
                        
                        menu.setSelected(XmlUtils.getBooleanAttribute(paaEntry, "jcbDownUseLastSelected", false));
                        
                     } else {
                         if (node.getChild("PaaFile") != null) {
                           
                             Element paaFile = node.getChild("PaaFile");
                             
                             File f = new File(XmlUtils.getUTF8StringAttribute(paaFile, "filePath", ""));
                             // Files that no longer exist are dropped, so the Reopen menu and
                             // recentFiles list only files that are still there, in stored order.
                             if (f.exists()) {
                                 JMenuItem mi = new JMenuItem();
                                 mi.setAction(PaaBase.resources.getAction("reopen"));
                                 mi.setText(f.getPath());
                                 reopenMenu.add(mi);
                                 recentFiles.addElement(f);
                             }
                          }
                     }
                }    
            }
            
            reopenMenu.setEnabled(reopenMenu.getItemCount() > 0);
           
            
       	}
       	
       	public void writeProperties(Element body) {
       		
       		SecurityCheck.resetKey();
       		
       		Element entry = new Element("Entry");
       		
       		Element paaElement = new Element("PaaSettings");
       		// Stores the restore bounds from the RestoreMonitor rather than the current bounds, so
       		// a maximized window reopens with its normal size.
       		Point p = restoreMonitor.getRestoreLocation();
       		
       		XmlUtils.setIntAttribute(paaElement, "xPos", p.x, 50);
       		XmlUtils.setIntAttribute(paaElement, "yPos", p.y, 50);
       		
       		Dimension dim = restoreMonitor.getRestoreSize();
       		
       		XmlUtils.setIntAttribute(paaElement, "width", dim.width, 600);
       		XmlUtils.setIntAttribute(paaElement, "height", dim.height, 400);
       		
       		// The iconified bit is masked out, so the window never starts minimized.
       		XmlUtils.setIntAttribute(paaElement, "extendedState", getExtendedState() & (~Frame.ICONIFIED), Frame.NORMAL);
       		
       		JCheckBoxMenuItem menu = (JCheckBoxMenuItem)ResourceHandler.getMenuItem(menuBar1, "jcbUpUseLastSelected");
       		
       		if (menu.isSelected())
       			XmlUtils.setBooleanAttribute(paaElement, "useLastUploadPrinter", true);
       		
       		menu = (JCheckBoxMenuItem)ResourceHandler.getMenuItem(menuBar1, "jcbDownUseLastSelected");
       		
       		if (menu.isSelected())
       			XmlUtils.setBooleanAttribute(paaElement, "jcbDownUseLastSelected", true);
       		
       		entry.addContent(paaElement);
       		body.addContent(entry);
       		
       		//Write PrinterProperties to the PAA settings for upload
       		entry = new Element("Entry");
       		// A missing printer is written as a PAA_Dummy placeholder, so there are always exactly
       		// two printer entries, upload first; the getters treat that name as "not chosen".
       		if (uploadPrinterProps == null) {
       			uploadPrinterProps = new PrinterProperties();
       			uploadPrinterProps.setName("PAA_Dummy");
       		}
       			
       		entry.addContent(uploadPrinterProps.encodeXmlElement());
       		body.addContent(entry);
       		
       		//Write PrinterProperties to the PAA settings for download
       			
       		entry = new Element("Entry");
       		if (downloadPrinterProps == null) {
       			downloadPrinterProps = new PrinterProperties();
       			downloadPrinterProps.setName("PAA_Dummy");
       		}
       			
       		entry.addContent(downloadPrinterProps.encodeXmlElement());
       		body.addContent(entry);
       		
       		// Recent files are written newest first, matching the order of the Reopen menu.
       		Enumeration enumeration = recentFiles.elements();
       		
       		while (enumeration.hasMoreElements()) {
       	        
       	        File f = (File)enumeration.nextElement();
       	        
       	        entry = new Element("Entry");
       	        
       	        Element paaFile = new Element("PaaFile");
       	        XmlUtils.setUTF8StringAttribute(paaFile, "filePath", f.getPath(), "");
       	        
       	        entry.addContent(paaFile);               
       	        body.addContent(entry);
       		}
       		       		
       	}
     	
        
    }  
    
    class CstSelection implements Transferable, ClipboardOwner{
        /**
         * The entries being transferred; getTransferData casts them to a Vector when building
         * text.
         */
        Object data = null;
        /**
         * Cached text form, built on the first text request and reused afterwards.
         */
        String result = null;
        
        public CstSelection(Object data){
            this.data = data;
        }
          
        public DataFlavor[] getTransferDataFlavors() {
           return dataFlavors;  
        }  
          
        /**
         * Accepts only the three flavors in dataFlavors, compared with equals.
         */
        public boolean isDataFlavorSupported(DataFlavor flavor) {
          
           for (int i=0; i<dataFlavors.length; i++)
              if (flavor.equals(dataFlavors[i])) {
                 return true;
              }
              
           return false;
        }
        
        public Object getTransferData(DataFlavor flavor) 
              throws UnsupportedFlavorException, IOException {
            
              // The CST flavor returns the original object itself, not a copy.
              if (flavor.equals(cstSelectionFlavor)) {  
                  return data;
              }
              else
                  if (flavor.equals(DataFlavor.stringFlavor) || flavor.equals(DataFlavor.getTextPlainUnicodeFlavor())) {  
                      
                      if (result == null) {
                    
                        result = "";
                        String usedPatterns = "";
                        String usedPatternCharacters = "";
                        String usedProtocols = "";
                    
                        Vector usedObjects = new Vector();
                        Vector entries = (Vector)data;            
                        Enumeration enumeration = entries.elements();
          
                        while (enumeration.hasMoreElements()) {
           
                           Object entry = enumeration.nextElement();
           
                           // Elements that are not CstEntry objects are skipped in the text form.
                           if (entry instanceof CstEntry) {
                              result += ((CstEntry)entry).cstEntryToString(usedObjects);
                            }
                        }         
           
                        enumeration = usedObjects.elements();
           
                        while (enumeration.hasMoreElements()) {
        
                             Object usedObject = enumeration.nextElement();       
             
                             // Builds the text the same way as printActionPerformed: patterns
                             // first, then pattern characters and protocols, so objects the
                             // patterns record can be picked up by the later pass.
                             if (usedObject instanceof Pattern) {            
                                usedPatterns += ((Pattern)usedObject).patternToString(usedObjects);
                             }  
                        }
           
                        enumeration = usedObjects.elements();
           
                        while (enumeration.hasMoreElements()) {
           
                          Object usedObject = enumeration.nextElement();
           
                          if (usedObject instanceof PatternCharacter) {            
                              usedPatternCharacters += ((PatternCharacter)usedObject).patternCharacterToString();
                          }
                          else if (usedObject instanceof StatusProtocol) {
                              usedProtocols += ((StatusProtocol)usedObject).statusProtocolToString();
                           } 
                         }                
         
                         result += usedPatterns + usedPatternCharacters +
                                   usedProtocols;        
                    }

                    // stringFlavor gets a String, and the plain-text Unicode flavor gets a
                    // StringReader over the same text.
                    if (flavor.equals(DataFlavor.stringFlavor)) {
                        return result;
                    } else {
                        return new StringReader(result);
                    }
                  }
                  else 
                     throw new UnsupportedFlavorException(flavor);
        }
        
        /**
         * Losing clipboard ownership needs no cleanup.
         */
        public void lostOwnership(Clipboard clipboard, Transferable contents) {}
    }
        
}
