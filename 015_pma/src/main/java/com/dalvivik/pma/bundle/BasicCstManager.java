/*
 * Provides a Swing window for editing bundles of CstEntry rows. Bundles are loaded from and saved
 * to files through one shared BundleCodec. Selected entries are cut, copied and pasted through the
 * system clipboard in a CstSelection, which offers them either as the entry Vector or as formatted
 * text. Opened and saved files feed a most-recent-first list of at most 8 files, mirrored in the
 * reopen submenu. SettingsIO restores window geometry, two menu options and that list from paa.ini
 * in the constructor and writes them back on exit. Uploads run on their own thread, guarded by the
 * static uploadInProgress flag, and both printer targets return null here.
 */
package com.dalvivik.pma.bundle;

import com.dalvivik.pma.components.PrintHelper;
import com.dalvivik.pma.pdb.PrinterProperties;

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

import javax.swing.Action;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.event.ChangeListener;

import org.jdom.Element;

import com.dalvivik.pma.messages.ActionLog;
import com.dalvivik.pma.products.ProductInfo;
import com.dalvivik.pma.products.MainFrame;
import com.dalvivik.pma.products.ProductSplashWindow;
import com.dalvivik.pma.pdb.PrinterSession;
import com.dalvivik.pma.pdb.ResponseWaiter;
import com.dalvivik.pma.util.BundleCodec;
import com.dalvivik.pma.util.FileChooser;
import com.dalvivik.pma.util.FileDataBlock;
import com.dalvivik.pma.util.FileDownloadTask;
import com.dalvivik.pma.util.LocalizedStrings;
import com.dalvivik.pma.util.XmlAttributes;
import com.dalvivik.pma.util.XmlPropertyIO;
import com.dalvivik.pma.window.WindowCentering;

/**
 * The Cstmanager provides a GUI for managing CST bundles.
 */
public class BasicCstManager extends PaaBase implements ChangeListener {

	/**
	 * The settings file path is built from user.dir, so paa.ini is read from and written to the
	 * JVM's working directory.
	 */
	protected static String fileSeparator = System.getProperty("file.separator");
	protected static String userDir = System.getProperty("user.dir");
	protected static String iniPath = userDir + fileSeparator + "paa.ini";

	/**
	 * Clipboard payload holding the Vector of entries that was cut or copied; its text form is
	 * built on the first text request and cached in result.
	 */
	class CstSelection implements Transferable, ClipboardOwner {
		Object data = null;

		String result = null;

		public CstSelection(Object data) {
			this.data = data;
		}

		@Override
		public DataFlavor[] getTransferDataFlavors() {
			return flavors;
		}

		@Override
		public boolean isDataFlavorSupported(DataFlavor flavor) {
			for (int i = 0; i < flavors.length; i++) {
				if (flavor.equals(flavors[i])) {
					return (true);
				}
			}

			return (false);
		}

		/**
		 * The object flavor returns the held data object itself; the two text flavors share one
		 * cached string. Any other flavor throws UnsupportedFlavorException.
		 */
		@Override
		public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException {
			if (flavor.equals(cstFlavor)) {
				return data;
			} else if (flavor.equals(DataFlavor.stringFlavor) || flavor.equals(DataFlavor.plainTextFlavor)) {
				// result is built only once, so later text requests return the text as it was
				// first formatted, even if the entries have since changed.
				if (result == null) {
					CstEntry entry;
					Pattern pattern;
					StatusProtocol thepctrl = null;
					PatternCharacter thepchars = null;

					result = "";
					String patternString = "";
					String pcharString = "";
					String pctrlString = "";
					Vector allPatterns = new Vector();
					// format source string from vector...
					for (Enumeration e = ((Vector) data).elements(); e.hasMoreElements();) {
						Object object = e.nextElement();
						if (object instanceof CstEntry) {
							entry = (CstEntry) object;
							result += entry.formatEntry(allPatterns);
						}
					}

					// append the patterns referenced by the entries
					for (Enumeration a = allPatterns.elements(); a.hasMoreElements();) {
						Object aPatternObject = a.nextElement();
						if (aPatternObject instanceof Pattern) {
							pattern = (Pattern) aPatternObject;
							patternString += pattern.patternToString(allPatterns);
						}
					}
					// append the pattern characters and status protocols
					for (Enumeration b = allPatterns.elements(); b.hasMoreElements();) {
						Object aPatternObject = b.nextElement();
						if (aPatternObject instanceof PatternCharacter) {
							thepchars = (PatternCharacter) aPatternObject;
							pcharString += thepchars.patternCharacterToString();
						} else if (aPatternObject instanceof StatusProtocol) {
							thepctrl = (StatusProtocol) aPatternObject;
							pctrlString += thepctrl.statusProtocolToString();
						}
					}
					result += patternString + pcharString + pctrlString;
				}

				// stringFlavor receives the String; plainTextFlavor receives a Reader over the
				// same text.
				if (flavor.equals(DataFlavor.stringFlavor)) {
					return result;
				} else {
					return new StringReader(result);
				}
			} else {
				throw new UnsupportedFlavorException(flavor);
			}
		}

		@Override
		public void lostOwnership(Clipboard clipboard, Transferable contents) {
		}

	}

	/**
	 * Used for both loading and saving; after readFile, getStatus and getErrorMessage describe
	 * that read.
	 */
	private BundleCodec codec = new BundleCodec();

	/** Reference to first instance of {@link PrinterProperties}. */
	protected PrinterProperties printerProps = null;

	/** Reference to second instance of {@link PrinterProperties}. */
	protected PrinterProperties secondaryPrinterProps = null;

	/**
	 * Newest first, at most 8 files. addRecentFile relies on index i of this list matching item i
	 * of the reopen submenu.
	 */
	private Vector recentFiles = new Vector(8);

	protected File currentFile = null;

	JFrame parent = null;

	/**
	 * Static and volatile, so every instance and thread sees one flag. uploadBundle sets it, and
	 * its failure paths or the uploader's state 199 clear it.
	 */
	static volatile boolean uploadInProgress = false;

	/**
	 * Persists settings as XML under the root name and version given here; readBody applies stored
	 * values to the window and menus, writeBody collects them again.
	 */
	class SettingsIO extends XmlPropertyIO {
		public SettingsIO(String filename) {
			super(filename, "PtnxPpmPaaSettings");
			this.version = "1.1";
		}

		/**
		 * Each Entry holds either PaaSettings or PaaFile. Missing attributes fall back to position
		 * 50,50, size 600 by 400 and unchecked options. The option attribute names must match
		 * those used in writeBody.
		 */
		@Override
		public void readBody(Element body) {
			ActionLog.init();
			int xpos, ypos, width, height;
			Element entryItems;
			Element settingsItem;
			File file;
			Element fileItem;
			ListIterator e = body.getChildren("Entry").listIterator();
			JMenu reopenMenu = (JMenu) LocalizedStrings.getComponent(menuBar, "subReopen");
			for (; e.hasNext();) {
				entryItems = (Element) e.next();
				if (entryItems.getChild("PaaSettings") != null) {
					settingsItem = entryItems.getChild("PaaSettings");
					xpos = XmlAttributes.getInt(settingsItem, "xPos", 50);
					ypos = XmlAttributes.getInt(settingsItem, "yPos", 50);
					width = XmlAttributes.getInt(settingsItem, "width", 600);
					height = XmlAttributes.getInt(settingsItem, "height", 400);
					setLocation(xpos, ypos);
					setSize(width, height);

					JCheckBoxMenuItem option1 = (JCheckBoxMenuItem) LocalizedStrings.getComponent(menuBar, "jcbUpUseLastSelected");
					option1.setSelected(XmlAttributes.getBoolean(settingsItem, "useLastUploadPrinter", false));
					JCheckBoxMenuItem option2 = (JCheckBoxMenuItem) LocalizedStrings.getComponent(menuBar, "jcbDownUseLastSelected");
					option2.setSelected(XmlAttributes.getBoolean(settingsItem, "jcbDownUseLastSelected", false));
				} else if (entryItems.getChild("PaaFile") != null) {
					fileItem = entryItems.getChild("PaaFile");
					file = new File(XmlAttributes.getString(fileItem, "filePath", ""));

					// Files that no longer exist are dropped here, so they are also missing from
					// the next write.
					if (file.exists()) {
						JMenuItem mi = new JMenuItem();
						mi.setAction(cstResources.getAction("reopen"));
						mi.setText(file.getPath());
						reopenMenu.add(mi);
						recentFiles.addElement(file);
					}
				}
			}
			// The submenu stays disabled when no stored file survived.
			reopenMenu.setEnabled(reopenMenu.getItemCount() > 0);
		}

		/**
		 * Writes one Entry with PaaSettings, then one Entry per recent file in list order, so the
		 * next read restores the same newest-first order.
		 */
		@Override
		public void writeBody(Element body) {
			ActionLog.init();
			Element entryItems = new Element("Entry");

			Element paaSettings = new Element("PaaSettings");
			Point position = getLocation();
			XmlAttributes.setInt(paaSettings, "xPos", position.x, 50);
			XmlAttributes.setInt(paaSettings, "yPos", position.y, 50);
			Dimension dimension = getSize();
			XmlAttributes.setInt(paaSettings, "width", dimension.width, 600);
			XmlAttributes.setInt(paaSettings, "height", dimension.height, 400);

			JCheckBoxMenuItem option1 = (JCheckBoxMenuItem) LocalizedStrings.getComponent(menuBar, "jcbUpUseLastSelected");
			// An option is written only when checked; an unchecked option is left absent, which
			// readBody reads back as false.
			if (option1.isSelected()) {
				XmlAttributes.setBoolean(paaSettings, "useLastUploadPrinter", true);
			}

			JCheckBoxMenuItem option2 = (JCheckBoxMenuItem) LocalizedStrings.getComponent(menuBar, "jcbDownUseLastSelected");
			if (option2.isSelected()) {
				XmlAttributes.setBoolean(paaSettings, "jcbDownUseLastSelected", true);
			}

			entryItems.addContent(paaSettings);
			body.addContent(entryItems);

			File file;
			Element fileItem;
			for (Enumeration e = recentFiles.elements(); e.hasMoreElements();) {
				file = (File) e.nextElement();

				entryItems = new Element("Entry");
				fileItem = new Element("PaaFile");
				XmlAttributes.setString(fileItem, "filePath", file.getPath(), "");
				entryItems.addContent(fileItem);
				body.addContent(entryItems);
			}
		}
	}

	/**
	 * Marks clipboard contents as entries from this program; pasteSelection accepts only this
	 * flavor.
	 */
	private static DataFlavor cstFlavor = new DataFlavor(CstSelection.class, "CST Selection");

	/**
	 * The flavors are listed in preference order: the object form first, then the two text forms.
	 */
	private static final DataFlavor[] flavors = { cstFlavor, DataFlavor.stringFlavor, DataFlavor.plainTextFlavor };

	/**
	 * Used only by showAbout; when null, no splash window is shown.
	 */
	private ProductInfo productConfig = null;

	/**
	 * Constructs a new cstmanager.
	 */
	public BasicCstManager(ProductInfo products) {
		super("menubar", "toolbar");
		// Any exception during setup is printed and swallowed, so the window is still constructed
		// with whatever state was reached.
		try {
			productConfig = products;

			SettingsIO settings = new SettingsIO(iniPath);
			if (settings.read()) {
				WindowCentering.center(this);
				JMenu reopenMenu = (JMenu) LocalizedStrings.getComponent(menuBar, "subReopen");
				reopenMenu.setEnabled(reopenMenu.getItemCount() > 0);
			}

			// Passing true lets the NOSPLASH property suppress the splash window.
			showAbout(true);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	protected void flushEditing() {
		Action pasteAction = cstResources.getAction("paste");
		Transferable pasteItem = Toolkit.getDefaultToolkit().getSystemClipboard().getContents(this);
		pasteAction.setEnabled(pasteItem != null);
	}

	/**
	 * Imports {@link CstEntry CstEntries} chosen in the import dialog and adds them to the table.
	 */
	protected void importCst() {
		// Entries are added only when the dialog is approved and returns at least one entry. An
		// empty result shows a message, cancelling does nothing, and exceptions from setCstData
		// are only printed.
		FhImportDialog dialog = new FhImportDialog(this, title);
		dialog.setModels(getModels());
		dialog.setVisible(true);
		if (dialog.getResult() == FhImportDialog.APPROVE_OPTION) {
			// only make modifications if we have items to manipulate
			Vector entries = dialog.getImportedEntries();
			if (entries.size() > 0) {
				try {
					setCstData(entries, true);
				} catch (Exception ex) {
					System.out.println("Cstmanager.importActionPerformed() - " + ex);
				}
			} else {
				JOptionPane.showMessageDialog(this, cstResources.getString("hasNoItems"), cstResources.getTitle("information"), JOptionPane.INFORMATION_MESSAGE);
				return;
			}
		}
	}

	/**
	 * Creates a new empty bundle
	 */
	@Override
	protected void newBundle() {
		// currentFile is cleared only when the base reset fileName to "Untitled", so a later save
		// asks for a file.
		super.newBundle();
		if (fileName.equals("Untitled")) {
			currentFile = null;
		}
	}

	/**
	 * Opens a file. If no file is provided, then a file dialog will appear.
	 * 
	 * @param file
	 *            the file to open or null for a dialog.
	 */
	@Override
	protected void openFile(String file) {
		// Opening is refused while getState() returns 2; uploadCst uses the same check.
		if (getState() == 2) {
			return;
		}

		// A null argument shows a chooser for bnd and cst files, after editEntry(null) is called.
		if (file == null) {
			FileChooser chooser = new FileChooser("bnd cst", "CST Bundles (files)");
			editEntry(null);
			if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
				chooser.getSelectedFile();

				File f = chooser.getSelectedFile();
				loadBundle(f);
			}
		} else {
			// skip if the file is already loaded
			if (currentFile == null || !file.equals(currentFile.getPath())) {
				loadBundle(new File(file));
			}
		}
	}

	/**
	 * A codec status of 0 lets the bundle be parsed; any other status shows the codec's error
	 * message. An empty parse result returns silently. When element 0 names a required file,
	 * promptText decides whether to go on. Only after setCstData are the first row selected, the
	 * modified flag cleared, the file recorded and the first entry opened.
	 */
	private void loadBundle(File file) {
		if (file != null) {
			byte[] data = codec.readFile(file, "CSTF");
			if (codec.getStatus() == 0) {
				Vector vector = readCstBundle(data);
				if (vector.size() == 0) {
					return;
				}

				CstBundleTable model = (CstBundleTable) vector.elementAt(0);
				if (model.requiredFileName.length() > 0 && !promptText(model.requiredFileName, file.getName())) {
					return;
				}
				setCstData(vector, false);
				getCurrentTable().setRowSelectionInterval(0, 0);
				modified = false;
				currentFile = file;
				addRecentFile(currentFile);
				fileName = currentFile.getName();
				refreshStatus(false);

				editEntry((CstEntry) getCurrentModel().getValueAt(0, -1));
			} else {
				JOptionPane.showMessageDialog(this, codec.getErrorMessage(), cstResources.getString("fileerror"), JOptionPane.ERROR_MESSAGE);
			}
		} else {
			JOptionPane.showMessageDialog(this, cstResources.getString("filenotfound"), cstResources.getString("fileerror"), JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * Saves the current bundle to a file.
	 * 
	 * @param as
	 *            if true, will prompt to choose a file.
	 */
	@Override
	protected void saveFile(boolean as) {
		// When validateBundle(false) returns true, the user is asked to confirm; only No cancels,
		// so closing the dialog still saves.
		if (validateBundle(false)) {
			if (JOptionPane.showConfirmDialog(this, cstResources.getString("bundleHasErrorSave"), cstResources.getTitle("information"), JOptionPane.YES_NO_OPTION) == JOptionPane.NO_OPTION) {
				return;
			}
		}

		File file = null;
		// The chooser appears for Save As or when no file is known; cancelling leaves file null
		// and nothing is written.
		if (as || currentFile == null) {
			FileChooser chooser = new FileChooser("bnd", "CST Bundles");
			if (chooser.showSaveDialog(this) == JFileChooser.APPROVE_OPTION) {
				file = chooser.getSelectedFile();
			}
		} else {
			file = currentFile;
		}

		if (file != null) {
			// save cst
			try {
				// The same id, entry name and type tag are used by downloadCst's FileDataBlock.
				byte id = 0x41;
				codec.setPayload(serializeBundle());
				// A bundle saved despite errors is written with the valid flag false.
				codec.setValid(errorCount == 0);
				codec.writeFile(file, "CSTFILES.ALL", id, "CSTF");
				currentFile = file;
				addRecentFile(currentFile);
				fileName = currentFile.getName();
				refreshStatus(false);
			} catch (IOException ex) {
				ex.printStackTrace();
				JOptionPane.showMessageDialog(this, ex.toString(), cstResources.getString("fileerror"), JOptionPane.ERROR_MESSAGE);
			}
		}
	}

	/**
	 * A new file goes to the front; when 8 are already held, index 7 is first dropped from both
	 * list and menu. A file already at position p > 0 moves to the front, and one at 0 changes
	 * nothing. Adding C to [A,B,C] finds position 2 and gives [C,A,B].
	 */
	private void addRecentFile(File theFile) {
		int position = recentFiles.indexOf(theFile);
		JMenu reopenMenu = (JMenu) LocalizedStrings.getComponent(menuBar, "subReopen");
		JMenuItem mi;
		if (position == -1) {
			if (recentFiles.size() >= 8) {
				recentFiles.removeElementAt(7);
				reopenMenu.remove(7);
			}
			mi = new JMenuItem();
			mi.setAction(cstResources.getAction("reopen"));
			mi.setText(theFile.getPath());
			reopenMenu.insert(mi, 0);
			reopenMenu.setEnabled(true);
			recentFiles.insertElementAt(theFile, 0);
		} else if (position != 0) {
			recentFiles.removeElementAt(position);
			reopenMenu.remove(position);
			mi = new JMenuItem();
			mi.setAction(cstResources.getAction("reopen"));
			mi.setText(theFile.getPath());
			reopenMenu.insert(mi, 0);
			reopenMenu.setEnabled(true);
			recentFiles.insertElementAt(theFile, 0);
		}
	}

	/**
	 * Cuts the currently selected {@link CstEntry CstEntries} and places them on the system clipboard. The vector of {@link CstEntry CstEntries} are transfered with their unique flavor, as a string and a plain text file.
	 */
	@Override
	protected void cutSelection() {
		Clipboard sysClipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
		if (sysClipboard != null) {
			Component owner = getFocusOwner();
			JTable table = getCurrentTable();
			// Only acts when the table has focus. Rows are removed from the model before the
			// entries reach the clipboard, and paste is then enabled.
			if (owner == table) {
				CstBundleTable model = getCurrentModel();
				int rows[] = table.getSelectedRows();
				// extract Fh entries
				Vector vector = model.getEntries(rows);

				// remove Entries
				model.removeRows(rows);
				CstSelection selection = new CstSelection(vector);
				sysClipboard.setContents(selection, selection);
				cstResources.getAction("paste").setEnabled(true);
			}
		}
	}

	/**
	 * Builds the same text layout as CstSelection, but from the selected rows in selection order,
	 * and sends it to PrintHelper.
	 */
	protected void printCst() {

		String entireString = "";
		String pString = "";
		String pcString = "";
		String psString = "";

		int rows[] = getCurrentTable().getSelectedRows();

		CstEntry entry;

		CstBundleTable model = getCurrentModel();
		Vector selectedPatterns = new Vector();

		for (int i = 0; i < rows.length; i++) {
			entry = model.getEntry(rows[i]);
			entireString += entry.formatEntry(selectedPatterns);
		}
		for (Enumeration e = selectedPatterns.elements(); (e.hasMoreElements());) {
			Object selectedObject = e.nextElement();
			if (selectedObject instanceof Pattern) {
				pString += ((Pattern) selectedObject).patternToString(selectedPatterns);
			}
		}
		for (Enumeration f = selectedPatterns.elements(); (f.hasMoreElements());) {
			Object backObject = f.nextElement();
			if (backObject instanceof PatternCharacter) {
				pcString += ((PatternCharacter) backObject).patternCharacterToString();
			} else if (backObject instanceof StatusProtocol) {
				psString += ((StatusProtocol) backObject).statusProtocolToString();
			}
		}

		entireString = entireString + pString + pcString + psString;

		PrintHelper.printText(this, entireString);
	}

	/**
	 * Copies the currently selected {@link CstEntry CstEntries} to the system clipboard. The vector of {@link CstEntry CstEntries} are transfered with their unique flavor, as a string and a plain text file.
	 */
	@Override
	protected void copySelection() {

		// Unlike cut, this does not check focus or a null clipboard and leaves the rows in place.
		JTable table = getCurrentTable();
		CstBundleTable model = getCurrentModel();

		Vector vector = model.getEntries(table.getSelectedRows());
		CstSelection selection = new CstSelection(vector);
		Clipboard sysClipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
		sysClipboard.setContents(selection, selection);
	}

	/**
	 * Pastes {@link CstEntry CstEntries} from the system clipboard to the current table.
	 */
	@Override
	protected void pasteSelection() {
		// Only the object flavor is pasted; plain text on the clipboard is ignored, and any
		// exception is printed. The Vector passed to addEntries is the one the clipboard holds.
		Vector vector;
		Transferable contents = Toolkit.getDefaultToolkit().getSystemClipboard().getContents(this);
		if (contents != null) {
			try {
				contents.getTransferDataFlavors();
				if (contents.isDataFlavorSupported(cstFlavor)) {
					vector = (Vector) contents.getTransferData(cstFlavor);
					addEntries(vector);
				}
			} catch (Exception ex) {
				System.out.println("FH: CstManager.pasteActionPerformed() - " + ex);
			}
		}
	}

	/**
	 * Refused while getState() returns 2. Otherwise uploadBundle runs on a new thread, so the
	 * caller does not wait for the printer.
	 */
	@Override
	protected void uploadCst() {
		if (getState() == 2) {
			return;
		}
		Thread uploadThread = new Thread() {
			@Override
			public void run() {
				uploadBundle();
			}
		};
		uploadThread.start();
	}

	/**
	 * The flag is checked and set together under a lock on this instance, so a second call here
	 * shows a wait message and returns.
	 */
	void uploadBundle() {
		synchronized (this) {
			if (uploadInProgress) {
				entryCountLabel.setText("Upload in progress please wait...");
				return;
			}
			uploadInProgress = true;
		}

		// A null session or a failed connect clears the flag at the end; a failed wait clears it
		// in the else branch.
		final PrinterSession session = getUploadTarget();
		if (session != null && session.connectIfNeeded(BasicCstManager.this)) {

			ResponseWaiter waiter = new ResponseWaiter(session);
			if (waiter.waitForResult()) {
				// State 102 replaces the table data with the uploaded bundle and clears
				// currentFile, so a later save asks for a file. It names the document after
				// element 0 and opens the first entry. State 199 clears the upload flag. Every
				// other state shows its text in the status label.
				final CstUploader uploader = new CstUploader(this, session);
				uploader.addObserver(new Observer() {
					@Override
					public void update(Observable observable, Object obj) {
						CstUploader.UploadMessage message = (CstUploader.UploadMessage) obj;
						int msgID = message.getState();
						if (msgID == 102) {
							Vector uplodedCsts = uploader.getCsts();
							setCstData(uplodedCsts, false);
							currentFile = null;
							CstBundleTable theModel = (CstBundleTable) uplodedCsts.elementAt(0);
							// name the document temporarily
							fileName = theModel.displayName;
							refreshStatus(true);

							editEntry((CstEntry) theModel.getValueAt(0, -1));
						} else if (msgID == 199) {
							uploadInProgress = false;
						} else {
							entryCountLabel.setText(message.getText());
						}
					}
				});
				// run is called directly, so this thread blocks until the uploader finishes; the
				// waiter is detached afterwards on both wait outcomes.
				uploader.run();
			} else {
				uploadInProgress = false;
			}
			waiter.detach();
			return;
		}
		uploadInProgress = false;
	}

	@Override
	protected void downloadCst() {
		// A true result from validateBundle(false) blocks the download with a message.
		if (validateBundle(false)) {
			JOptionPane.showMessageDialog(this, cstResources.getString("bundleHasError"), cstResources.getTitle("information"), JOptionPane.INFORMATION_MESSAGE);
			return;
		}

		try {
			// With the null target returned here, nothing is sent. Otherwise a FileDownloadTask
			// thread sends the serialized bundle, with its last argument true when a password is
			// set.
			PrinterSession session = getDownloadTarget();
			if (session != null) {
				FileDataBlock data = new FileDataBlock("CSTFILES.ALL", "CSTF", serializeBundle(), (byte) 0x41);
				new Thread(new FileDownloadTask((MainFrame) parent, this, session, data, (password.length() > 0))).start();
			}
		} catch (Exception e) {
			System.out.println(e);
		}
	}

	/**
	 * Is invoked by {@link #uploadBundle() uploadBundle} to obtain an active {@link PrinterSession} instance to the source printer. In this class, this method returns <code>null</code>. Derived versions for specialized applications are expected to override this method.
	 * 
	 * @return an instance to the printer, or <code>null</code> if not connected.
	 */
	protected PrinterSession getUploadTarget() {
		return null;
	}

	@Override
	protected PrinterSession getDownloadTarget() {
		// Returning null makes downloadCst stop after validation.
		return null;
	}

	/**
	 * This method creates a new splash screen and displays it.
	 * 
	 * @param splash
	 *            if true, the NOSPLASH system property may suppress the window.
	 */
	protected void showAbout(boolean splash) {
		// With splash true, NOSPLASH set to true in any letter case suppresses the window; with
		// false it is shown whenever productConfig is set.
		if (splash) {
			String isNoSplash = System.getProperty("NOSPLASH", "false");
			if ((isNoSplash.toLowerCase()).equals("true")) {
				return;
			}
		}

		if (productConfig != null) {
			ProductSplashWindow pw = new ProductSplashWindow(this, productConfig);
			pw.show();
		}
	}

	/**
	 * Saves some settings like window position and misc options before exiting the application.
	 */
	@Override
	protected void exitApp() {
		// Settings are written before the base exit handling runs, so geometry and recent files
		// are captured first.
		saveSettings();
		super.exitApp();
	}

	/**
	 * Saves some settings like window position and misc options.
	 */
	protected void saveSettings() {
		SettingsIO settings = new SettingsIO(iniPath);
		// The result of write is not acted on, so a failed write goes unreported.
		if (settings.write()) {

		}
	}

}
