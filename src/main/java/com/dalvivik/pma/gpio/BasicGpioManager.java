/*
 * Runs a GPIO configuration document as an abstract Swing frame: it builds menus and toolbar from
 * resource keys, opens and saves configurations as flash files with backups, keeps a recent-files
 * list and persists window, print and printer settings to gpio.ini in the user directory. Whether
 * a save is needed is decided by comparing a CRC32 of the current download data, kept in vBase,
 * with the checksum held in versionControl, which is refreshed after each new, open and save. The
 * PROCESSING flag suppresses checksum updates and change notifications while data is being
 * rebuilt. Subclasses supply device upload and download, printer settings, the about dialog and
 * the product string, and init must run first because it registers the actions and creates
 * menuBar1, which later lookups depend on.
 */
package com.dalvivik.pma.gpio;

import com.dalvivik.pma.layout.DialogManager;
import com.dalvivik.pma.session.SecurityCheck;
import com.dalvivik.pma.util.FileHandler;
import com.dalvivik.pma.util.FlashFile;
import com.dalvivik.pma.util.ResourceHandler;
import com.dalvivik.pma.util.XmlPropertyIO;
import com.dalvivik.pma.util.XmlUtils;
import com.dalvivik.pma.versionctrl.BackupHistoryPanel;
import com.dalvivik.pma.versionctrl.VersionControlBase;
import com.dalvivik.pma.versionctrl.VersionControlUtils;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.ListIterator;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.ToolTipManager;

import org.jdom.Element;

/**
 * <p>Title: BasicGpioManager.java</p>
 * <p>Description: Basic class for GPIO Manager</p>
 */
public abstract class BasicGpioManager extends GpioBase {

	/** file separator */
	protected static String separator = System.getProperty("file.separator");
	/** user directory */
	protected static String userDir = System.getProperty("user.dir");
	/** GPIO properties file */
	protected static String propsFileName = userDir + separator + "gpio.ini";
	/** version control base */
	protected VersionControlBase versionControl = new VersionControlBase();
	/**
	 * Version details of the current document, taken from the shared properties block;
	 * versionControl is the snapshot it is compared with to decide whether a save is needed.
	 */
	private VersionControlBase vBase = ((VersionControlBlock) GpioProperties
	 .getBlock(32771)).getVersionControlBase();
	/**
	 * With a value of 7 the recent list holds up to 8 files, and index 7 is the entry dropped when
	 * a new file arrives at a full list.
	 */
	private int MAX_HISTORY_INDEX = 7;
	/** file */
	protected File file = null;
	/**
	 * Kept in the same order as the items of the reopen submenu, so an index in one must match the
	 * same index in the other.
	 */
	private Vector recentFiles = new Vector(MAX_HISTORY_INDEX + 1);
	private GpioPrintModule printModule = new GpioPrintModule(this);

	/**
	 * Upload flash file
	 * @return boolean
	 */
	protected abstract boolean uploadFlashFile();

	/**
	 * Download flash file
	 * @param data byte[]
	 */
	protected abstract void downloadFlashFile(byte[] data);

	/**
	 * Extract printer properties
	 * @param elem Element
	 */
	protected abstract void extractPrinterProperties(Element elem);

	/**
	 * Write printer properties
	 * @param elem Element
	 */
	protected abstract void writePrinterProperties(Element elem);

	/**
	 * Indicator parameter on about dialog
	 * @param indicatorEnable boolean
	 */
	protected abstract void aboutActionPerformed(boolean indicatorEnable);

	/**
	 * Returns product info/version string which identifies the current release.
	 * @return String
	 */
	protected abstract String getProductInfo();

	/**
	 * Initialize GUI
	 * @throws Exception
	 */
	@Override
	public void init() throws Exception {
		super.init();
		Container contentPane = getContentPane();
		// Each key becomes a GpioManagerAction registered under its own name, so the menubar and
		// toolbar created next can bind to it; the reopen menu items built later reuse the
		// "reopen" action.
		String[] actionKeys = {"save", "saveas", "backupHistory", "properties", "open", "reopen", "upload", "download", "print", "jcbUpUseLastSelected", "jcbDownUseLastSelected", "about"};
		for (int i = 0; i < actionKeys.length; i++) {
			AbstractAction action = new GpioManagerAction(actionKeys[i]);
			resources.putCommand(action.getValue(Action.NAME), action);
		}
		menuBar1 = resources.createMenubar("menubar");
		setJMenuBar(menuBar1);
		// The base class toolbar is removed and replaced by one built from the "atktoolbar"
		// resources.
		contentPane.remove(jToolBar1);
		jToolBar1 = resources.createToolbar("atktoolbar");
		jToolBar1.setFloatable(false);
		contentPane.add(jToolBar1, BorderLayout.NORTH);
		// Reading gpio.ini applies the saved bounds, check boxes and recent files through
		// XmlGpio.extractProperties; when it succeeds the frame is then set to 640x480 and
		// centered, and the reopen submenu is enabled only if it received items.
		XmlGpio xmlReader = new XmlGpio(propsFileName);
		if (xmlReader.read()) {// reading properties file
			setSize(640, 480);
			DialogManager.centerToScreen(this);
			JMenu reopenMenu = (JMenu) ResourceHandler.getMenuItem(menuBar1, "subReopen");
			reopenMenu.setEnabled(reopenMenu.getItemCount() > 0);
		}
		// Without option 1 the listed actions are disabled and their menu items get a tooltip;
		// registering each item with the ToolTipManager is what makes that tooltip appear.
		if (!GpioProperties.hasOption(1)) {
			ToolTipManager ttm = ToolTipManager.sharedInstance();
			String[] disabledActions = {"deleteMappingTable", "newMappingTable", "defineDataFields", "defineReports", "defineTimers", "print"};
			for (int i = 0; i < disabledActions.length; i++) {
				resources.enableAction(disabledActions[i], false);
				JMenuItem menuItem = resources.getMenuItem(disabledActions[i]);
				if (menuItem != null) {
					ttm.registerComponent(menuItem);
					menuItem.setToolTipText("Advanced GPIO Manager required for this option.");
				}
			}
		}
		// Backup history and properties stay disabled until a file is opened or saved.
		resources.getAction("backupHistory").setEnabled(false);
		resources.getAction("properties").setEnabled(false);
		// Sets up an empty document with a matching baseline checksum, so the frame starts with
		// nothing to save; after this the listener marks the document changed on DATA_CHANGED
		// events.
		newGpioConfig();
		GpioBlock.ADD_ChangeListener(propertyChangeListener, "DATA_CHANGED");
	}

	/**
	 * Dispatches on its own NAME rather than on the event; the event source is used only for
	 * reopen, where the clicked menu item's text is the file path. The two check-box keys have no
	 * branch here, and their state is read and written by XmlGpio.
	 */
	class GpioManagerAction extends AbstractAction {
		public GpioManagerAction(String text) {
			super(text);
		}

		public void actionPerformed(ActionEvent e) {
			Object source = e.getSource();
			String act = getValue(Action.NAME).toString();
			if (act.equals("open")) {
				openActionPerformed();
			}
			else if (act.equals("save")) {
				saveActionPerformed(false);
			}
			else if (act.equals("saveas")) {
				saveActionPerformed(true);
			}
			else if (act.equals("backupHistory")) {
				backupHistoryActionPerformed();
			}
			else if (act.equals("properties")) {
				propertiesActionPerformed();
			}
			else if (act.equals("upload")) {
				uploadActionPerformed();
			}
			else if (act.equals("download")) {
				downloadActionPerformed();
			}
			else if (act.equals("reopen")) {
				JMenuItem mi = (JMenuItem) source;
				reopenActionPerformed(mi.getText());
			}
			else if (act.equals("print")) {
				printActionPerformed();
			}
			else if (act.equals("about")) {
				aboutActionPerformed(false);
			}
		}
	}

	/**
	 * Option 1 opens the selected backup, first writing a backup of the current data stamped with
	 * the current time when it has unsaved changes; option 2 copies the selected backup to a
	 * chosen path; options 3 to 5 disable the action.
	 */
	protected void backupHistoryActionPerformed() {
		byte[] fileData;
		BackupHistoryPanel bhp = new BackupHistoryPanel(this, file);
		switch (bhp.getOption()) {
		case 1: // open selected backup
			if (isSaveNeeded()) {
				try {
					vBase.setLongDate(System.currentTimeMillis());
					fileData = getDownloadData();
					VersionControlUtils.createBackup(file
					 , fileData
					 , FlashFile.getHeader(fileData
					 , "_gpiomap.dat"
					 , (byte) 65
					 , new byte[]{71, 80, 73, 79}
					 , false)
					 , vBase
					 , "Created on open history item by " + getProductInfo());
				}
				catch (IOException ex) {
					Logger.getLogger(BasicGpioManager.class.getName()).log(Level.SEVERE, null, ex);
				}
			}
			{
				// The backup is read with the "GPIO" tag and replaces the current data and
				// snapshot only when the read reports error 0; the file field is left unchanged,
				// so a later save still targets the current file.
				File bFile = VersionControlUtils.getCleanFile(bhp.getSelectedFile());
				FlashFile flashFile = new FlashFile();
				fileData = flashFile.read(bFile, "GPIO");
				if (flashFile.getError() == 0) {
					parseGpioData(fileData);
					vBase.copy(versionControl);
					updateTitle();
				}
			}
			break;
		case 2: // save selected backup as
			File saveAsfile = getFile();
			if (saveAsfile != null) {
				VersionControlUtils.saveBackupFile(bhp.getSelectedFile(), saveAsfile);
			}
			break;
		case 3:
		case 4:
		case 5:
			resources.getAction("backupHistory").setEnabled(false);
			break;
		}
	}

	protected void propertiesActionPerformed() {
		VersionControlUtils.showInformationDialog(this, vBase);
	}

	/**
	 * Returns CLOSED_OPTION when nothing needs saving, so callers carry on; closing the dialog
	 * counts as cancel, and Yes returns the save result, so a failed or abandoned save yields
	 * CANCEL_OPTION and stops the caller, while No passes through.
	 */
	protected int checkIfSaveNeeded() {
		int option = JOptionPane.CLOSED_OPTION;
		if (isSaveNeeded()) {
			option = JOptionPane.showConfirmDialog(this, resources
			 .getMessage("datachanged"), getTitle(), JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
			if (option == JOptionPane.CLOSED_OPTION) {
				option = JOptionPane.CANCEL_OPTION;
			}
			if (option == JOptionPane.YES_OPTION) {
				option = saveActionPerformed(false);
			}
		}
		return option;
	}

	@Override
	protected void newGpioConfigActionPerformed() {
		if (checkIfSaveNeeded() != JOptionPane.CANCEL_OPTION) {
			newGpioConfig();
		}
	}

	/**
	 * PROCESSING is set around resetGpioConfig so change events raised by the reset neither mark
	 * the document changed nor trigger checksum updates.
	 */
	protected void newGpioConfig() {
		ResourceHandler.SET_BOOLEAN_PROPERTY("PROCESSING", true);
		resetGpioConfig();
		file = null;
		resources.getAction("backupHistory").setEnabled(false);
		resources.getAction("properties").setEnabled(false);
		vBase.setApplicationName(GpioProperties.getDocumentName());
		ResourceHandler.SET_BOOLEAN_PROPERTY("PROCESSING", false);
		ResourceHandler.SET_BOOLEAN_PROPERTY("SAVE_NEEDED", false);
		// Checksum is computed only after PROCESSING is cleared, and copying vBase into
		// versionControl then makes both checksums equal, so isSaveNeeded starts false.
		updateCheckSum();
		vBase.copy(versionControl);
		checkChanges();
		updateTitle();
	}

	private void reopenActionPerformed(String filePath) {
		File f = new File(filePath);
		// A path that no longer exists is ignored; because openFile compares File references, the
		// new File built here always passes that check, so reopening the current document reloads
		// it.
		if (f.exists() && checkIfSaveNeeded() != JOptionPane.CANCEL_OPTION) {
			openFile(f);
		}
	}

	private void uploadActionPerformed() {
		// Runs on a new thread; the frame is disabled and shows a wait cursor for the duration of
		// uploadFlashFile, then is re-enabled and brought to the front.
		new Thread() {
			public void run() {
				if (checkIfSaveNeeded() != JOptionPane.CANCEL_OPTION) {
					BasicGpioManager.this.setEnabled(false);
					BasicGpioManager.this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
					uploadFlashFile();
					BasicGpioManager.this.setCursor(Cursor.getDefaultCursor());
					BasicGpioManager.this.setEnabled(true);
					BasicGpioManager.this.toFront();
				}
			}
		}.start();
	}

	private void downloadActionPerformed() {
		// Download is refused when there is nothing downloadable, with both a warning dialog and a
		// status message.
		if (!isDownloadable()) {// nothing to download
			JOptionPane.showMessageDialog(this, resources
			 .getMessage("noActiveMappings")
			 , resources.getTitle("warning")
			 , JOptionPane.WARNING_MESSAGE);
			showStatus(resources.getMessage("statusNoActiveMappings"), 6);
			return;
		}
		try {
			// No means the user declined to save pending changes, and confirmVersion can still
			// abort with -1; Yes, after a successful save, and CLOSED, when nothing needed saving,
			// go straight to download. Any exception is shown in an error dialog.
			switch (checkIfSaveNeeded()) {
			case JOptionPane.NO_OPTION:
				if (VersionControlUtils.confirmVersion(this, vBase, "download") == -1) {
					return;
				}
				break;
			case JOptionPane.CANCEL_OPTION:
				return;
			}
			downloadFlashFile(getDownloadData());
		}
		catch (Exception e) {
			JOptionPane.showMessageDialog(this, e.toString(), resources.getTitle("warning"), JOptionPane.ERROR_MESSAGE);
		}
	}

	private void openActionPerformed() {
		if (checkIfSaveNeeded() != JOptionPane.CANCEL_OPTION) {
			FileHandler fc = new FileHandler("gpf;pca;map;gpc", "GPIO " + ResourceHandler.getLabelText("programFile"));
			// A dialog result of 1 ends the action without opening anything.
			if (fc.showOpenDialog(this) == 1) {
				return;
			}
			File openedFile = fc.getSelectedFile();
			if (openedFile != null) {
				openFile(openedFile);
			}

		}
	}

 	/**
 	 * Returns YES_OPTION only after a successful write and CANCEL_OPTION otherwise, which
 	 * checkIfSaveNeeded hands back to its callers. With no active mappings the user must confirm
 	 * before saving at all.
 	 */
 	protected int saveActionPerformed(boolean saveAs) {
		boolean isDownloadable = isDownloadable(), saveNeeded = isSaveNeeded();
		if (!isDownloadable
		 && JOptionPane.showConfirmDialog(this, resources
		 .getMessage("noActiveMappings")
		 + "\n" + resources
		 .getMessage("saveAnyway")
		 , resources.getTitle("question")
		 , JOptionPane.YES_NO_OPTION
		 , JOptionPane.QUESTION_MESSAGE) == JOptionPane.NO_OPTION) {
			showStatus(resources.getMessage("statusNoActiveMappings"), 6);
			return JOptionPane.CANCEL_OPTION;
		}
		File newFile = null;
		// For a plain save, confirmVersion result -1 aborts, 4 asks for a new file and resets the
		// version details while keeping the application name, and any other result backs up the
		// existing file if there are changes and then overwrites it.
		if (file != null && !saveAs) { //save operation
			switch (VersionControlUtils.confirmVersion(this, vBase)) {
			case -1: // Error
				return JOptionPane.CANCEL_OPTION;
			case 4: // save as a new file
				newFile = getFile();
				if (newFile != null) {
					String aName = vBase.getApplicationName();
					vBase.reset();
					vBase.setApplicationName(aName);
				}
				break;
			default:
				if (saveNeeded) {
					VersionControlUtils.createBackup(file
					 , versionControl
					 , "Created on save by " + getProductInfo());
				}
				newFile = file;
			}
		}
		else {//saveAs operation
			// The first save of a new document forces the user to give an application name, and
			// that name with spaces turned into underscores becomes the name proposed in the save
			// dialog.
			if (file == null) { //new file
				vBase.setApplicationName("");
				VersionControlUtils.forceApplicationName(this, vBase, GpioProperties.getDocumentName());
				GpioProperties.setDocumentName(vBase.getApplicationName()
				 .replace(' ', '_'));
			}
			newFile = getFile();
		}
		if (newFile != null) {
			try {
				GpioProperties.setDocumentName(newFile.getName());
				vBase.setLongDate(System.currentTimeMillis());
				FlashFile flashFile = new FlashFile();// building flash file in-memory
				// Setting the DEFINE_INTERNAL_GPIO property to ON, in any case, selects the
				// alternate entry name and header bytes; openFile uses the same switch to read
				// files with the "Prot" tag instead of "GPIO".
				if (System.getProperty("DEFINE_INTERNAL_GPIO", "OFF").toUpperCase().equals("ON")) {
					flashFile.open(newFile, "_gpioint.bin"
					 , (byte) 65
					 , new byte[]{80, 114, 111, 116});
				}
				else {
					flashFile.open(newFile, "_gpiomap.dat"
					 , (byte) 65
					 , new byte[]{71, 80, 73, 79});
				}
				byte[] downloadData = getDownloadData();
				flashFile.write(downloadData);
				flashFile.close(isDownloadable);
				// State changes only after the write completes: file, snapshot, SAVE_NEEDED, title
				// and history are updated together. If anything throws, the error is logged and
				// CANCEL_OPTION is returned with file and snapshot unchanged, though the document
				// name set above remains.
				file = newFile;
				vBase.copy(versionControl);
				ResourceHandler.SET_BOOLEAN_PROPERTY("SAVE_NEEDED", false);
				updateTitle();
				updateFileHistory(newFile);
				resources.getAction("backupHistory").setEnabled(VersionControlUtils.hasBackupHistory(file));
				return JOptionPane.YES_OPTION;
			}
			catch (Exception ex) {
				Logger.getLogger(BasicGpioManager.class.getName()).log(Level.SEVERE, "Save Failed...", ex);
			}
		}
		return JOptionPane.CANCEL_OPTION;
	}

	/**
	 * Returns the chosen file only when the save dialog returns 0, and null otherwise, which
	 * callers treat as cancel.
	 */
	private File getFile() {
		FileHandler fc = new FileHandler("gpf;pca;map;gpc", "GPIO " + ResourceHandler.getLabelText("programFile"));
		fc.setFileName(GpioProperties.getDocumentName());
		return fc.showSaveDialog(this) == 0 ? fc.getSelectedFile() : null;
	}

	protected void openFile(File newFile) {
		// File objects are compared by reference, so the same path given as another File instance
		// is still loaded.
		if (newFile != null && file != newFile) {
			FlashFile flashFile = new FlashFile();
			byte[] fileData = System.getProperty("DEFINE_INTERNAL_GPIO", "OFF").toUpperCase().equals("ON")
			? flashFile.read(newFile, "Prot")
			: flashFile.read(newFile, "GPIO");
			// On a read error the current document is untouched; the frame beeps and shows the
			// error description in the status bar.
			if (flashFile.getError() == 0) {
				parseGpioData(fileData);
				vBase.copy(versionControl);
				updateTitle();
				file = newFile;
				updateFileHistory(newFile);
				resources.getAction("backupHistory").setEnabled(VersionControlUtils.hasBackupHistory(file));
				resources.getAction("properties").setEnabled(true);
			}
			else {
				Toolkit.getDefaultToolkit().beep();
				showStatus(flashFile.getErrorDiscription(), 4);
			}
		}
	}

	/**
	 * vBase is reset so the version details come only from the parsed data; if no application name
	 * results, the user must supply one, defaulting to the document name without extension. A
	 * failed parse falls back to an empty configuration.
	 */
	protected boolean parseGpioData(byte[] gpioData) {
		ResourceHandler.SET_BOOLEAN_PROPERTY("PROCESSING", true);
		vBase.reset();
		boolean parsedOk = parseData(gpioData);
		if (parsedOk) {
			if (vBase.getApplicationName().equals("")) {
				VersionControlUtils.forceApplicationName(this, vBase
				 , FileHandler.getNameWithoutExtension(GpioProperties.getDocumentName()));
			}
		}
		else {
			newGpioConfig();
		}
		checkChanges();
		updateCheckSum();
		ResourceHandler.SET_BOOLEAN_PROPERTY("PROCESSING", false);
		ResourceHandler.SET_BOOLEAN_PROPERTY("SAVE_NEEDED", false);
		return parsedOk;
	}

	/**
	 * Recomputes the current checksum on every call, so the answer reflects the data itself rather
	 * than the SAVE_NEEDED flag.
	 */
	@Override
	public boolean isSaveNeeded() {
		updateCheckSum();
		return vBase.getLongCheckSum() != versionControl.getLongCheckSum();
	}

	/**
	 * Skipped while PROCESSING is set. Checksum and date are zeroed while the data is built so the
	 * CRC32 does not vary with them, then the date is restored; if building the data throws, both
	 * are left at 0.
	 */
	private void updateCheckSum() {
		if (ResourceHandler.GET_BOOLEAN_PROPERTY("PROCESSING")) {
			return;
		}
		try {
			long currentDate = vBase.getLongDate();
			vBase.setCheckSum(0L);
			vBase.setLongDate(0);
			long newChecksum = VersionControlUtils.getCRC32Checksum(getDownloadData());
			vBase.setCheckSum(newChecksum);
			vBase.setLongDate(currentDate);
		} catch (IOException ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Moves the file to the front of both the list and the submenu, matching by File.equals. With
	 * 8 entries a new file drops index 7 and is inserted at 0, keeping 8; a file at index 3 is
	 * removed and reinserted at 0; a file already at 0 changes nothing.
	 */
	private void updateFileHistory(File file) {
		JMenu menu = (JMenu) ResourceHandler.getMenuItem(menuBar1, "subReopen");
		JMenuItem mi = new JMenuItem();
		mi.setAction(resources.getAction("reopen"));
		int index = recentFiles.indexOf(file);
		if (index == -1) {// new file name
			int historySize = recentFiles.size();
			if (historySize > MAX_HISTORY_INDEX) {
				recentFiles.removeElementAt(MAX_HISTORY_INDEX);
				menu.remove(MAX_HISTORY_INDEX);
			}
			mi.setText(file.getPath());
			menu.insert(mi, 0);
			menu.setEnabled(true);
			recentFiles.insertElementAt(file, 0);
		}
		else if (index != 0) {// finding this one in the recent history list
			recentFiles.removeElementAt(index);
			menu.remove(index);
			mi.setText(file.getPath());
			menu.insert(mi, 0);
			menu.setEnabled(true);
			recentFiles.insertElementAt(file, 0);
		}
	}

	/**
	 * Writes the current settings to gpio.ini through XmlGpio.writeProperties; the result of the
	 * write is not acted on.
	 */
	protected void saveProperties() {
		XmlGpio xmlWriter = new XmlGpio(propsFileName);
		if (xmlWriter.write()) {
		}
	}

	/**
	 * Preselects the currently selected table before the print module is shown.
	 */
	private void printActionPerformed() {
		printModule.setSelection(getSelectedTable());
		printModule.setVisible(true);
	}

	/**
	 * <p/>
	 * Title: Reader and Writer for the tool properties
	 * </p>
	 */
	protected class XmlGpio extends XmlPropertyIO {

		/**
		 * Names the settings root element and marks the settings format as version 1.0.
		 */
		public XmlGpio(String fileName) {
			super(fileName, "PtnxPpmGpioSettings");
			version = "1.0";
		}

		/**
		 * Read all the tool parameters
		 * @param baseElement Element
		 */
		@Override
		public void extractProperties(Element baseElement) {
			SecurityCheck.resetKey();
			// Each Entry holds either GpioSettings, a GpioFile or something else, which is handed
			// to the subclass as printer properties, so the order of entries does not matter when
			// reading.
			ListIterator listIterator = baseElement.getChildren("Entry").listIterator();
			JMenu reopenMenu = (JMenu) ResourceHandler.getMenuItem(menuBar1, "subReopen");
			while (listIterator.hasNext()) {
				Element node = (Element) listIterator.next();
				if (node.getChild("GpioSettings") != null) {
					Element gpioEntry = node.getChild("GpioSettings");
					printModule.extractProperties(gpioEntry);
					// Defaults of 50, 50, 600 and 400 apply when the attributes are missing;
					// writeProperties passes the same values as defaults.
					int xPos = XmlUtils.getIntAttribute(gpioEntry, "xPos", 50);
					int yPos = XmlUtils.getIntAttribute(gpioEntry, "yPos", 50);
					int width = XmlUtils.getIntAttribute(gpioEntry, "width", 600);
					int height = XmlUtils.getIntAttribute(gpioEntry, "height", 400);
					showAgmMessage=XmlUtils.getBooleanAttribute(gpioEntry, "showAgmMessage", true);
					setLocation(xPos, yPos);
					setSize(width, height);
					JCheckBoxMenuItem menu = (JCheckBoxMenuItem) ResourceHandler.getMenuItem(menuBar1, "jcbUpUseLastSelected");
					menu.setSelected(XmlUtils.getBooleanAttribute(gpioEntry, "useLastUploadPrinter", false));
					menu = (JCheckBoxMenuItem) ResourceHandler.getMenuItem(menuBar1, "jcbDownUseLastSelected");
					menu.setSelected(XmlUtils.getBooleanAttribute(gpioEntry, "jcbDownUseLastSelected", false));

				}
				else if (node.getChild("GpioFile") != null) {
					Element gpioFile = node.getChild("GpioFile");
					File f = new File(XmlUtils.getStringAttribute(gpioFile, "filePath", ""));
					// Files that no longer exist are dropped here, adding each kept file to both
					// the submenu and recentFiles so their indices stay aligned.
					if (f.exists()) {
						JMenuItem mi = new JMenuItem();
						mi.setAction(resources.getAction("reopen"));
						mi.setText(f.getPath());
						reopenMenu.add(mi);
						recentFiles.addElement(f);
					}
				}
				else { //all printer communication properties.
					extractPrinterProperties(node);
				}
			}
		}

		/**
		 * Save all the tool parameters
		 * @param baseElement Element
		 */
		@Override
		public void writeProperties(Element baseElement) {
			SecurityCheck.resetKey();
			Element entry = new Element("Entry");
			Element gpioElement = new Element("GpioSettings");
			printModule.writeProperties(gpioElement);
			Point p = getLocation();
			XmlUtils.setIntAttribute(gpioElement, "xPos", p.x, 50);
			XmlUtils.setIntAttribute(gpioElement, "yPos", p.y, 50);
			Dimension dim = getSize();
			XmlUtils.setIntAttribute(gpioElement, "width", dim.width, 600);
			XmlUtils.setIntAttribute(gpioElement, "height", dim.height, 400);
			XmlUtils.setBooleanAttribute(gpioElement, "showAgmMessage", showAgmMessage, true);
			JCheckBoxMenuItem menu = (JCheckBoxMenuItem) ResourceHandler.getMenuItem(menuBar1, "jcbUpUseLastSelected");
			// Each check-box attribute is written only when selected; when absent, reading yields
			// false.
			if (menu.isSelected()) {
				XmlUtils.setBooleanAttribute(gpioElement, "useLastUploadPrinter", true);
			}
			menu = (JCheckBoxMenuItem) ResourceHandler.getMenuItem(menuBar1, "jcbDownUseLastSelected");
			if (menu.isSelected()) {
				XmlUtils.setBooleanAttribute(gpioElement, "jcbDownUseLastSelected", true);
			}
			entry.addContent(gpioElement);
			baseElement.addContent(entry);
			// Subclass printer entries go between the settings entry and the file entries.
			writePrinterProperties(baseElement);
			// Recent files are written most recent first and read back with addElement, which
			// keeps the same order.
			Enumeration enumeration = recentFiles.elements();
			while (enumeration.hasMoreElements()) {
				File f = (File) enumeration.nextElement();
				entry = new Element("Entry");
				Element gpioFile = new Element("GpioFile");
				XmlUtils.setStringAttribute(gpioFile, "filePath", f.getPath(), "");
				entry.addContent(gpioFile);
				baseElement.addContent(entry);
			}
		}
	}
	/* implementation for getting updated value whenever a data is changed */
	private PropertyChangeListener propertyChangeListener = new PropertyChangeListener() {
		// Only DATA_CHANGED events outside PROCESSING mark the document changed and refresh the
		// title, so events raised during loads and resets are ignored.
		public void propertyChange(PropertyChangeEvent evt) {
			String property = evt.getPropertyName();
			if (property.equals("DATA_CHANGED") && !ResourceHandler.GET_BOOLEAN_PROPERTY("PROCESSING")) {
				ResourceHandler.SET_BOOLEAN_PROPERTY("SAVE_NEEDED", true);
				updateTitle();
			}
		}
	};
}
