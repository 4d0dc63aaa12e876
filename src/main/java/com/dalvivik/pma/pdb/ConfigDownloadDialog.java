/*
 * A Swing window that lists the configuration files tied to the selected top-level printer nodes
 * and downloads each file to its printer. loadSelections fills parallel vectors with one entry per
 * table row, all sharing the same index. The upgrade button runs run() on a new thread, which
 * calls downloadOne row by row and then polls the ConfigDownloadThread workers it created, writing
 * a done or fail status for each. The number of downloads in progress is limited by a slot counter
 * capped at maxConcurrent. dispose sets aborted, waits for run() to return and cancels the workers
 * still listed.
 */
package com.dalvivik.pma.pdb;

import com.dalvivik.pma.layout.GridBagConstraintsCreator;
import com.dalvivik.pma.cfg.ConfigDownloadThread;
import com.dalvivik.pma.cfg.ConfigModel;
import com.dalvivik.pma.cfg.ConfigSaveObject;
import com.dalvivik.pma.cfg.ConfigTokens;
import com.dalvivik.pma.cfg.PrinterSettings;
import com.dalvivik.pma.dialogs.BaseDialog;
import com.dalvivik.pma.dialogs.WindowLocator;
import com.dalvivik.pma.products.ProductFrame;
import com.dalvivik.pma.util.MessageBundle;
import com.dalvivik.pma.util.PpmUtils;

import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.io.EOFException;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.util.Enumeration;
import java.util.Vector;
import java.util.zip.GZIPInputStream;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

public class ConfigDownloadDialog extends JFrame implements PrinterTreeConstants, Runnable, ActionListener, ConfigTokens {

	private MessageBundle messages = ProductFrame.resources;

	PrinterDataBase printerDataBase = null;

	SettingsTable settingsTable = new SettingsTable(this);

	JLabel hintLabel;
	JButton upgradeButton;
	JButton cancelButton;

	/**
	 * printerNodes, folderNodes, settingsList, saveObjects and statusList are parallel: element i
	 * of each describes table row i, so every one must grow by exactly one entry per row.
	 */
	Vector printerNodes = new Vector();
	Vector folderNodes = new Vector();
	Vector settingsList = new Vector();
	Vector saveObjects = new Vector();

	private volatile boolean aborted = false;
	private volatile boolean running = false;
	public Vector statusList = new Vector();

	/**
	 * Holds ConfigDownloadThread entries; run() replaces a finished one with a string, which is
	 * why readers check instanceof.
	 */
	Vector workers = new Vector();
	int rowCount = 0;
	/**
	 * activeCount counts workers created, which may be fewer than rowCount; activeSlots counts
	 * slots currently taken.
	 */
	int activeCount = 0;
	int activeSlots = 0, maxConcurrent = 1;

	public ConfigDownloadDialog(Frame parentFrame) {
		try {
			buildUI();
			WindowLocator.centerOnFrame(parentFrame, this);
			// The CONCURRENT_DL system property sets the slot limit, default 4. If the value is
			// not a number, or buildUI throws first, the exception is caught below and
			// maxConcurrent keeps its initial 1.
			maxConcurrent = Integer.parseInt(System.getProperty("CONCURRENT_DL",
					"4"));
		} catch (Exception error) {
			error.printStackTrace();
		}
	}

	public PrinterDataBase getPrinterDataBase() {
		return printerDataBase;
	}

	void buildUI() throws Exception {
		addWindowListener(new PrinterWindowCloseAdapter(this));
		Container cp = getContentPane();
		cp.setLayout(new GridBagLayout());
		setSize(620, 320);

		setTitle(messages.getTitle("configDownload"));

		hintLabel = new JLabel(messages.getString("doubleClickToChangeSettings"));

		JScrollPane settingsPane = new JScrollPane(settingsTable);

		upgradeButton = new JButton(messages.getString("upgrade"));
		upgradeButton.addActionListener(this);

		cancelButton = new JButton(messages.getString("cancel"));
		cancelButton.addActionListener(this);

		JPanel buttonPanel = new JPanel(new GridLayout());
		((GridLayout) buttonPanel.getLayout()).setHgap(5);

		cp.add(hintLabel, new GridBagConstraintsCreator(0, 0, 1, 1, 1.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(
						12, 12, 6, 6), 0, 0));

		cp.add(settingsPane, new GridBagConstraintsCreator(0, 1, 4, 1, 1.0, 1.0,
				GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(6, 12,
						6, 6), 0, 0));

		cp.add(buttonPanel, new GridBagConstraintsCreator(0, 2, 1, 1, 0.0, 0.0,
				GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5,
						5, 5), 0, 0));
		buttonPanel.add(upgradeButton, null);
		buttonPanel.add(cancelButton, null);

	}

	/**
	 * Synchronized because download threads and run() share the counter; with maxConcurrent 4 and
	 * four slots held, a fifth call returns false.
	 */
	public synchronized boolean tryAcquireSlot() {
		if (activeSlots < maxConcurrent) {
			activeSlots++;
			return true;
		} else
			return false;
	}

	/**
	 * Clamps at zero so a release without a matching acquire cannot push the count below zero and
	 * let more than maxConcurrent downloads through.
	 */
	public synchronized void releaseSlot() {
		activeSlots--;
		if (activeSlots < 0)
			activeSlots = 0;
	}

	/**
	 * Reads a gzip object stream holding the settings followed by an optional ConfigSaveObject. A
	 * file that ends after the settings gets a default ConfigSaveObject. Any other failure returns
	 * null and adds nothing, leaving the caller to add placeholders.
	 */
	PrinterSettings loadSettings(String filePath) {
		PrinterSettings settings;
		ConfigSaveObject saveObject;

		try {
			FileInputStream fis = new FileInputStream(filePath);
			GZIPInputStream gzis = new GZIPInputStream(fis);
			ObjectInputStream ois = ConfigModel.openSettingsStream(gzis);
			settings = (PrinterSettings) ois.readObject();
			try {
				saveObject = (ConfigSaveObject) ois.readObject();
			} catch (EOFException eof) {
				saveObject = new ConfigSaveObject();
			}
			ois.close();
		} catch (Exception error) {
			return null;
		}
		// Both vectors grow only on success, so the caller's node additions keep the same index.
		settingsList.addElement(settings);
		saveObjects.addElement(saveObject);
		return settings;
	}

	/**
	 * Builds the four table cells for row idx: printer text, folder text, status, and the settings
	 * text.
	 */
	Vector buildRow(int idx) {
		Vector v = new Vector(4);
		PrinterSettings settings = (PrinterSettings) settingsList
		.elementAt(idx);
		PrinterTree pt = (PrinterTree) printerNodes.elementAt(idx);
		PrinterTree ft = (PrinterTree) folderNodes.elementAt(idx);
		short n = ((ConfigSaveObject) saveObjects.elementAt(idx)).selectedPwrUpNum;

		v.addElement(pt.getText());
		v.addElement(ft.getText());
		v.addElement(statusList.elementAt(idx));
		// A selectedPwrUpNum of -1 adds no suffix and 0 shows as "F"; for example 3 gives "...
		// (PU=3)".
		if (n != -1) {
			if (n == 0)
				v.addElement(settings.toString() + " (PU=F)");
			else
				v.addElement(settings.toString() + " (PU=" + n + ")");
		} else {
			v.addElement(settings.toString());
		}
		return v;
	}

	void addRow() {
		// The post-increment makes the new row's index equal to the vector index just filled.
		settingsTable.addRow(buildRow(rowCount++));
	}

	/**
	 * Rows not yet added are ignored; otherwise all four cells are rewritten from the current
	 * vectors.
	 */
	public void refreshRow(int idx) {
		if (idx >= rowCount)
			return;
		Vector v = buildRow(idx);
		for (int c = 0; c < 4; c++)
			settingsTable.setValueAt(v.elementAt(c), idx, c);
	}

	/**
	 * Fails with an error dialog if anything is selected in categories 0 or 3. Otherwise it adds a
	 * row for each active category-2 node that has an associated node.
	 */
	public boolean loadSelections(PrinterDataBase pdb) {
		PrinterTree ft, rt;
		Vector printers, folders, topNodes;
		Enumeration printerEnum, folderEnum, topNodeEnum;

		printerDataBase = pdb;

		printers = pdb.getSelections(0);
		printerEnum = printers.elements();

		folders = pdb.getSelections(3);
		folderEnum = folders.elements();

		if (printerEnum.hasMoreElements() || folderEnum.hasMoreElements()) {
			JOptionPane
			.showMessageDialog(
					pdb.frame,
					messages.getMessage("onlyFoldersOrPrinters"),
					messages.getTitle("selectionError"),
					JOptionPane.ERROR_MESSAGE);
			return false;
		}

		topNodes = pdb.getSelections(2);
		topNodeEnum = topNodes.elements();
		while (topNodeEnum.hasMoreElements()) {
			rt = (PrinterTree) topNodeEnum.nextElement();
			ft = pdb.findAssociatedNode(rt, 0);
			if (pdb.isActive(rt) && ft != null) {
				// The associated node's text is used as the settings file path.
				if (loadSettings(ft.getText()) != null) {
					printerNodes.addElement(rt);
					folderNodes.addElement(ft);
					statusList.addElement(messages.getString("idle"));
					addRow();
				} else {
					// An unreadable file still gets a row, with default settings and a
					// fileNotFound status, so the parallel vectors stay aligned.
					settingsList.addElement(new PrinterSettings());
					saveObjects.addElement(new ConfigSaveObject());
					printerNodes.addElement(rt);
					folderNodes.addElement(ft);
					statusList.addElement(messages.getString("fileNotFound"));
					addRow();
				}
			}
		}
		return true;
	}

	void downloadOne(PrinterSettings settings, PrinterTree printerNode,
			int idx, int selectedPwrUpNum) {

		// Wait for a download slot to become available.
		while (!tryAcquireSlot() && !aborted) {
			PpmUtils.pause(100);
		}

		// When available() is zero or the run was aborted, nothing is attached and the slot is
		// given back in the else branch.
		if (settings.available() != 0 && !aborted) {
			boolean error = false;
			PrinterConnection connection = PrinterConnection.attach(printerDataBase, printerNode
					.getPrinterProperties().getName());
			if (connection != null) {
				DownloadObserver observer = new DownloadObserver(connection);
				// waitForResult blocks until the connection reports; the worker is created only if
				// the session is also ready.
				if (observer.waitForResult()) {
					if (connection.isSessionReady()) {
						ConfigDownloadThread worker = new ConfigDownloadThread(connection,
								settings, idx, this, selectedPwrUpNum);
						workers.addElement(worker);
						// Incremented after the worker is added, so run() never polls an index
						// that is not there yet.
						activeCount++;
					} else
						error = true;
				} else {
					error = true;
				}
				// The observer is removed on every path once a connection was attached.
				connection.deleteObserver(observer);
			} else {
				error = true;
			}

			if (error) {
				statusList.setElementAt(messages.getString("error"), idx);
				refreshRow(idx);

				// No worker was started, so release the slot used for this
				// download to keep later downloads from waiting on it.
				releaseSlot();
			}
		} else {
			releaseSlot();
		}
	}

	public void run() {
		ConfigDownloadThread worker;
		int finishedCount = 0;
		int i, workerIdx;

		running = true;
		// Rows are started in order; each call may block in downloadOne waiting for a slot.
		for (i = 0; i < rowCount && !aborted; i++) {
			downloadOne((PrinterSettings) settingsList.elementAt(i),
					(PrinterTree) printerNodes.elementAt(i), i,
					((ConfigSaveObject) saveObjects.elementAt(i)).selectedPwrUpNum);
		}

		// With no workers, activeCount is 0 and the loop is skipped; otherwise it polls every 500
		// ms until each worker has been counted once.
		while (!(finishedCount >= activeCount) && !aborted) {
			PpmUtils.pause(500);
			for (i = 0; i < activeCount; i++) {
				Object o = workers.elementAt(i);
				if (o instanceof ConfigDownloadThread) {
					worker = (ConfigDownloadThread) o;
					if (worker.isFinished()) {
						workerIdx = worker.getIndex();
						// Only a worker reporting 100 percent is marked done; any other finished
						// worker is marked fail.
						if (worker.getPercentComplete() == 100)
							statusList.setElementAt(messages.getString("done"),
									workerIdx);
						else
							statusList.setElementAt(messages.getString("fail"),
									workerIdx);
						refreshRow(workerIdx);
						// Replacing the entry with a string stops the instanceof check from
						// counting this worker again.
						workers.setElementAt(messages.getString("done"), i);
						worker.cancel();
						finishedCount++;
					}
				}
			}
		}
		// Clearing this lets dispose stop waiting.
		running = false;
	}

	public void actionPerformed(ActionEvent evt) {
		Object source = evt.getSource();
		if (source == upgradeButton) {
			// The running flag prevents a second run. Disabling the button also blocks the
			// double-click settings editor.
			if (!running) {
				new Thread(this).start();
				upgradeButton.setEnabled(false);
			}
		} else if (source == cancelButton) {
			dispose();
		}
	}

	/**
	 * Reached from the cancel button and from window closing. It waits for run() to return before
	 * cancelling workers, so run() cannot add or read workers during the cancel loop.
	 */
	public void dispose() {
		setBusyCursor(true);
		aborted = true;
		for (; running;) {
			PpmUtils.pause(100);
		}
		ConfigDownloadThread worker;
		for (int i = 0; i < workers.size(); i++) {
			Object o = workers.elementAt(i);
			if (o instanceof ConfigDownloadThread) {
				worker = (ConfigDownloadThread) o;
				worker.cancel();
			}
		}
		super.dispose();
		setBusyCursor(false);
	}

	public void setBusyCursor(boolean busy) {
		if (busy)
			setCursor(new Cursor(Cursor.WAIT_CURSOR));
		else
			setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
	}

	void onWindowClosing(WindowEvent event) {
		dispose();
	}

	/**
	 * Edits the row's own PrinterSettings and ConfigSaveObject objects, passing idx along with
	 * them.
	 */
	void openSettingsEditor(int idx) {
		BaseDialog settingsDialog;
		PrinterSettings settings = (PrinterSettings) settingsList.elementAt(idx);

		settingsDialog = new PrinterConfigDialog(settings, this, idx,
				(ConfigSaveObject) saveObjects.elementAt(idx));
		WindowLocator.centerOnFrame(this, settingsDialog);
		settingsDialog.setVisible(true);
	}

	static class ReadOnlyTableModel extends DefaultTableModel {
		// make the JTable read-only.
		private final ConfigDownloadDialog dialog;

		ReadOnlyTableModel(ConfigDownloadDialog dialog) {
			this.dialog = dialog;
		}

		public boolean isCellEditable(int i, int j) {
			return false;
		}
	}

	static class SettingsTable extends JTable {

		Vector columnNames;
		Vector rows;
		private final ConfigDownloadDialog dialog;

		public SettingsTable(ConfigDownloadDialog dialog) {
			super();
			this.dialog = dialog;
			columnNames = new Vector(0);
			rows = new Vector(0);
			columnNames.addElement(dialog.messages.getString("printer"));
			columnNames.addElement(dialog.messages.getString("upgradeFile"));
			columnNames.addElement(dialog.messages.getString("progress"));
			columnNames.addElement(dialog.messages.getString("configurations"));
			setIntercellSpacing(new Dimension(2, 2));
			setModel(new ReadOnlyTableModel(dialog));
		}

		/**
		 * Appends to the shared rows vector and resets the whole data vector, so every earlier row
		 * is kept.
		 */
		public void addRow(Vector newRow) {
			rows.addElement(newRow);
			((DefaultTableModel) getModel()).setDataVector(rows,
					columnNames);
		}

		public void processMouseEvent(MouseEvent evt) {
			switch (evt.getID()) {
			case MouseEvent.MOUSE_CLICKED:
				// Opens the editor only on a double click with a row selected, and only before a
				// download run has started, while upgrade is still enabled.
				if (evt.getClickCount() == 2 && getSelectedRow() >= 0
						&& dialog.upgradeButton.isEnabled()) {
					dialog.openSettingsEditor(getSelectedRow());
				}
				break;
			}
			super.processMouseEvent(evt);
		}
	}
}
