/*
 * Lets the user send configuration files to several printers at once from a table with one row per
 * selected active printer that has an associated file node. init checks the selection, loads each
 * row's configuration model, builds the table and then the window, in that order because the
 * window wraps the table. The table model reads and writes the shared downloadables vector of
 * Downloadable rows. Upgrade queues one ConfigDownloader per enabled row that has no running
 * download on a thread pool, with this frame observing it. Cancel or closing the window disposes
 * them all.
 */
package com.dalvivik.pma.pdb;

import com.dalvivik.pma.cfg.ConfigDownloader;
import com.dalvivik.pma.cfg.PmaCfgDataModel;
import com.dalvivik.pma.cfg.PmaCfgTokens;
import com.dalvivik.pma.layout.DialogManager;
import com.dalvivik.pma.layout.GridBagConstraintsCreator;
import com.dalvivik.pma.products.ProductFrame;
import com.dalvivik.pma.util.ResourceHandler;
import com.dalvivik.pma.util.ThreadPool;

import java.awt.Container;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Enumeration;
import java.util.Observable;
import java.util.Observer;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

public class ConfigDownloadFrame extends JFrame implements
		PrinterTreeConstants, ActionListener, PmaCfgTokens, Observer {
	static ResourceHandler resources = ProductFrame.resources;
	Frame parent;
	/**
	 * Fixed column indices. Columns from factoryColumn onward are the nine configuration slots, so
	 * column 7 is slot 0 (header F) and column 15 is slot 8 (header 8).
	 */
	private static final int enableColumn = 0;
	private static final int printerColumn = 1;
	private static final int progressColumn = 2;
	private static final int validateColumn = 3;
	private static final int programColumn = 4;
	private static final int flashColumn = 5;
	private static final int powerupColumn = 6;
	private static final int factoryColumn = 7;
	/**
	 * Sixteen headers: seven labelled columns followed by F and 1 to 8, one per configuration
	 * slot. buildDownloadTable and getColumnCount both take their count from this array.
	 */
	private static final String[] columnNames = {
			resources.getLabel("enable"),
			resources.getLabel("printer"),
			resources.getLabel("progress"),
			resources.getLabel("validate"),
			resources.getLabel("program"),
			resources.getLabel("flash"),
			resources.getLabel("powerUp"),
			"F", "1", "2", "3", "4", "5", "6", "7", "8" };
	/**
	 * Power-up combo entries, indexed by Downloadable.powerup plus one: -1 selects the existing
	 * entry, 0 the factory entry, and 1 to 8 the matching digit.
	 */
	private static final String[] powerUpSelections = {
			resources.getLabel("existing"),
			resources.getLabel("factory"), "1", "2", "3", "4", "5", "6", "7",
			"8" };

	ThreadPool threadpool;
	JTable downloadTable;
	/**
	 * Rows of the table in display order; a row's position is also handed to its ConfigDownloader.
	 */
	Vector downloadables = new Vector();
	JButton upgrade;
	JButton cancel;

	public ConfigDownloadFrame(Frame parent) {
		this.parent = parent;
		// The pool's second argument comes from the CONCURRENT_DL system property and defaults to
		// 4. A non-numeric value makes parseInt throw here, before any window exists.
		threadpool = new ThreadPool(
				1,
				Integer.parseInt(System.getProperty("CONCURRENT_DL", "4")),
				1000);
	}

	/**
	 * Receives notifications from the ConfigDownloaders registered in actionPerformed;
	 * notifications from any other Observable are ignored.
	 */
	public void update(Observable obs, Object arg) {
		if (obs instanceof ConfigDownloader) {
			ConfigDownloader cdl = (ConfigDownloader) obs;
			cdl.getIndex();
		}
	}

	void buildGui() {
		// Closing the window goes through the overridden dispose, so running downloaders are
		// disposed as well.
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				dispose();
			}
		});
		Container c = getContentPane();
		c.setLayout(new GridBagLayout());
		setSize(620, 320);
		setTitle(resources.getTitle("configDownload"));
		// downloadTable must already exist, which is why init calls buildDownloadTable before this
		// method.
		JScrollPane listScrollPane = new JScrollPane(downloadTable);
		upgrade = new JButton(resources.getLabel("upgrade"));
		upgrade.addActionListener(this);
		cancel = new JButton(resources.getLabel("cancel"));
		cancel.addActionListener(this);
		JPanel buttonPanel = new JPanel(new GridLayout());
		((GridLayout) buttonPanel.getLayout()).setHgap(5);
		c.add(listScrollPane,
				new GridBagConstraintsCreator(0, 1, 4, 1, 1.0, 1.0,
						GridBagConstraints.WEST, GridBagConstraints.BOTH,
						new Insets(6, 12, 6, 6), 0, 0));
		c.add(buttonPanel,
				new GridBagConstraintsCreator(0, 2, 1, 1, 0, 0,
						GridBagConstraints.EAST, GridBagConstraints.NONE,
						new Insets(5, 5, 5, 5), 0, 0));
		buttonPanel.add(upgrade, null);
		buttonPanel.add(cancel, null);
		DialogManager.centerToParent(parent, this);
	}

	/**
	 * Returns false and builds nothing when the selection check shows its error dialog. Otherwise
	 * it fills the rows, then the table, then the window, and returns true without making the
	 * frame visible.
	 */
	public boolean init(PrinterDataBase pdb) {
		if (warnConfigOrPrintronFilesSelected(pdb)) {
			return false;
		}
		buildDownloadables(pdb);
		buildDownloadTable();
		buildGui();
		return true;
	}

	private void buildDownloadables(PrinterDataBase pdb) {
		// Walks selection list 2. A node yields a row only when pdb reports it active and it has
		// an associated node of kind 0; nodes failing either test are left out without notice.
		Enumeration printers = pdb
				.getSelections(2)
				.elements();
		while (printers.hasMoreElements()) {
			PrinterTree printerNode = (PrinterTree) printers.nextElement();
			PrinterTree fileNode = pdb.findAssociatedNode(printerNode,
					0);
			if (pdb.isActive(printerNode) && fileNode != null) {
				Downloadable dl = new Downloadable();
				dl.dm = new PmaCfgDataModel();
				// the configuration file the node names, read as the editor reads it
				java.io.File file = new java.io.File(fileNode.getText());
				// saved with the printer's rules it is a zip holding ptrConfigs.cfg, as the editor opens it
				if (com.dalvivik.pma.util.PpmUtils.isZipFile(file)) {
					// try-with-resources closes the archive once the entry file is obtained. If
					// opening or reading fails, file keeps the original path.
					try (java.util.zip.ZipFile zip = new java.util.zip.ZipFile(file)) {
						file = com.dalvivik.pma.util.PpmUtils.getFileFromZip(zip, "ptrConfigs.cfg");
					} catch (java.io.IOException e) {
						// read as it is then
					}
				}
				// open returns raw blocks when it can read the file. A null result falls back to
				// reading the file through PmaCfgFileAccess into the same model.
				byte[][] data = dl.dm.open(file);
				if (data != null) {
					dl.dm.parseRaw(data);
				} else {
					com.dalvivik.pma.cfg.PmaCfgFileAccess.getAccess().readCfgs(file, dl.dm);
				}
				dl.pn = printerNode;
				dl.fn = fileNode;
				// The progress column passes state through resources.getLabel, so it holds a
				// resource key.
				dl.state = "idle";
				// Only slot 0, the F column, starts ticked.
				dl.active[0] = true;
				downloadables.addElement(dl);
			}
		}
	}

	private void buildDownloadTable() {
		downloadTable = new JTable(new DownloadTableModel());
		// Power-up cells are edited through a combo box of powerUpSelections. The chosen string
		// comes back to setValueAt, which turns it into an index.
		downloadTable.getColumnModel().getColumn(powerupColumn).setCellEditor(
				new DefaultCellEditor(new JComboBox(powerUpSelections)));
		Font font = new Font("Dialog", Font.BOLD, 13);
		FontMetrics fontMetrics = getFontMetrics(font);

		// Each column is as wide as its header in bold 13-point Dialog, except printer and
		// progress, which get 150 pixels. For example, the one-character header 3 gives a narrow
		// check box column.
		for (int i = 0; i < columnNames.length; i++) {
			int width = fontMetrics.stringWidth(columnNames[i]);
			if (i == printerColumn || i == progressColumn) {
				width = 150;
			}
			downloadTable.getColumnModel().getColumn(i).setPreferredWidth(width);
		}
		// With auto-resize off the widths are kept, and the scroll pane scrolls sideways when the
		// sixteen columns exceed the view.
		downloadTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);

	}

	private boolean warnConfigOrPrintronFilesSelected(PrinterDataBase pdb) {
		// A non-empty selection list 0 or list 3 is enough to show the error and refuse. Only list
		// 2 feeds buildDownloadables.
		Enumeration cfgFiles = pdb.getSelections(
				0).elements();
		Enumeration dnlFiles = pdb.getSelections(
				3).elements();
		if (cfgFiles.hasMoreElements() || dnlFiles.hasMoreElements()) {
			JOptionPane.showMessageDialog(pdb.frame, resources
					.getMessage("onlyFoldersOrPrinters"), resources
					.getTitle("selectionError"), JOptionPane.ERROR_MESSAGE);
			return true;
		}
		return false;
	}

	public void actionPerformed(ActionEvent e) {
		Object source = e.getSource();
		if (source == upgrade) {
			for (int i = 0; i < downloadables.size(); i++) {
				Downloadable dl = (Downloadable) downloadables.elementAt(i);
				// Disabled rows are skipped, and so are rows whose downloader has not finished.
				// Pressing upgrade again therefore restarts only finished or never-started rows.
				if (!dl.enable || (dl.cdl != null && !dl.cdl.isDone())) {
					continue;
				}
				// Each ConfigDownloader sends the configurations the file holds (slots 0..8, 10 the
				// names) and gets its row index so notifications can be matched to a row.
				int[] dnlds = new int[11];
				// Slots 0 to 8 are 1 where the file loaded that configuration; slots 9 and 10 stay
				// 0.
				for (int c = 0; c < 9; c++) {
					dnlds[c] = dl.dm.configLoaded[c] ? 1 : 0;
				}
				ConfigDownloader cdl = new ConfigDownloader(dl.pn
						.getPrinterProperties().getName(), dl.dm, dnlds, i);
				// The new downloader replaces any finished one held by the row, so dispose can
				// reach it.
				dl.cdl = cdl;
				// The frame observes the downloader before it is queued.
				cdl.addObserver(this);
				threadpool.add(cdl);
			}
		} else if (source == cancel) {
			dispose();
		}
	}

	public void dispose() {
		// Shows a wait cursor while each row's downloader is disposed and cleared and then the
		// frame itself is disposed, and resets the cursor at the end.
		setWait(true);
		for (int i = 0; i < downloadables.size(); i++) {
			Downloadable dl = (Downloadable) downloadables.elementAt(i);
			if (dl.cdl != null) {
				dl.cdl.dispose();
				dl.cdl = null;
			}
		}
		super.dispose();
		setWait(false);
	}

	public void setWait(boolean fWait) {
		setCursor(new Cursor(fWait ? Cursor.WAIT_CURSOR : Cursor.DEFAULT_CURSOR));
	}

	/**
	 * Table view over downloadables. getValueAt and setValueAt both map columns 7 to 15 onto
	 * active slots 0 to 8 before the switch, and both ignore rows past the end.
	 */
	class DownloadTableModel extends AbstractTableModel {
		public DownloadTableModel() {
		}

		public int getColumnCount() {
			return columnNames.length;
		}

		public int getRowCount() {
			return downloadables.size();
		}

		public Object getValueAt(int row, int col) {
			Object result = null;
			if (row < downloadables.size()) {
				Downloadable dl = (Downloadable) downloadables.elementAt(row);
				// Example: column 9 gives cfg 2, the column headed 2. Columns below 7 give a
				// negative cfg and fall through to the switch.
				int cfg = col - factoryColumn;
				if (cfg >= 0 && cfg < 9) {
					result = new Boolean(dl.active[cfg]);
				} else {
					switch (col) {
					case enableColumn:
						result = new Boolean(dl.enable);
						break;
					case printerColumn:
						if (dl.pn == null || dl.pn.getPrinterProperties() == null) {
							result = "";
						} else {
							result = dl.pn.getPrinterProperties().getName();
						}
						break;
					case progressColumn:
						result = resources.getLabel(dl.state);
						break;
					case validateColumn:
						result = new Boolean(dl.update);
						break;
					case programColumn:
						result = new Boolean(dl.program);
						break;
					case flashColumn:
						result = new Boolean(dl.flash);
						break;
					case powerupColumn:
						// A powerup of -1 maps to entry 0, the existing label.
						result = powerUpSelections[dl.powerup + 1];
						break;
					}
				}
			}
			return result;
		}

		public String getColumnName(int column) {
			return columnNames[column];
		}

		public Class getColumnClass(int c) {
			// The class comes from row 0's value: Boolean for the flag and slot columns, and
			// String for printer, progress and power-up. This lets JTable use check boxes for the
			// Boolean columns.
			return getValueAt(0, c).getClass();
		}

		public boolean isCellEditable(int row, int col) {
			// Printer name and progress are display only; every other column, including the
			// power-up combo, is editable.
			if (col == printerColumn || col == progressColumn) {
				return false;
			} else {
				return true;
			}
		}

		public void setValueAt(Object aValue, int row, int col) {
			if (row < downloadables.size()) {
				Downloadable dl = (Downloadable) downloadables.elementAt(row);
				int cfg = col - factoryColumn;
				if (cfg >= 0 && cfg < 9) {
					dl.active[cfg] = ((Boolean) aValue).booleanValue();
				} else {
					switch (col) {
					case enableColumn:
						dl.enable = ((Boolean) aValue).booleanValue();
						break;
					case validateColumn:
						dl.update = ((Boolean) aValue).booleanValue();
						break;
					case programColumn:
						dl.program = ((Boolean) aValue).booleanValue();
						break;
					case flashColumn:
						dl.flash = ((Boolean) aValue).booleanValue();
						break;
					case powerupColumn:
						// Finds the chosen entry's position and stores one less: existing at 0
						// gives -1, factory at 1 gives 0, and 3 at position 4 gives 3.
						int i = 0;
						for (i = 0; i < powerUpSelections.length
								&& !((String) aValue)
										.equals(powerUpSelections[i]); i++)
							;
						dl.powerup = i - 1;
						break;
					}
				}
			}
		}
	}
}
