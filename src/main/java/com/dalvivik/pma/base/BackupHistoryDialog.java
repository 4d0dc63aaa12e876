/*
 * Shows the backup history of one file in a modal dialog and reports how the user closed it. The
 * constructor builds the widgets and calls loadHistory. If no backups can be listed or read, it
 * returns without ever showing the dialog. Otherwise it sizes the columns and shows the dialog,
 * which blocks until a button hides it. The backups array is kept in the same order as the table
 * rows, and selectedRow, set by the selection listener, indexes it, so getResult and then
 * getSelectedFile give the caller the chosen action and file.
 */
package com.dalvivik.pma.base;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import com.dalvivik.pma.gui.WindowLocator;

/**
 * A dialog for viewing the backup history of a file.
 */
public class BackupHistoryDialog extends JDialog {

	/**
	 * Sentinel shared by result (no outcome decided yet) and selectedRow (no row selected).
	 */
	private static final int NO_SELECTION = -1;

	/**
	 * Result codes returned by getResult. The buttons set CLOSE, OPEN, SAVE_AS and CLEARED.
	 * loadHistory sets NO_FILE and EMPTY before the dialog is shown.
	 */
	public static final int RESULT_CLOSE = 0;

	public static final int RESULT_OPEN = 1;

	public static final int RESULT_SAVE_AS = 2;

	public static final int RESULT_CLEARED = 3;

	public static final int RESULT_NO_FILE = 4;

	public static final int RESULT_EMPTY = 5;

	// The file whose backup history will be displayed
	private File file;

	/**
	 * Stays NO_SELECTION unless loadHistory reports a failure; the constructor sets it to CLOSE
	 * just before showing the dialog.
	 */
	private int result = NO_SELECTION;

	private int selectedRow = NO_SELECTION;

	/**
	 * After loadHistory this holds only the backups whose info could be read, in table-row order,
	 * so a row index maps straight to its file.
	 */
	private File[] backups = null;

	private JButton clearButton;

	private JButton closeButton;

	private JButton openButton;

	private JButton saveAsButton;

	private JPanel buttonPanel;

	private JScrollBar scrollBar;

	private JScrollPane scrollPane;

	private JTable historyTable;

	/**
	 * Creates a new BackupHistoryDialog with the specified parent frame and file.
	 * 
	 * @param parent
	 *                   Parent frame for the dialog.
	 * @param file
	 *                   File to view the backup history of.
	 */
	public BackupHistoryDialog(Frame parent, File file) {
		// The third argument makes the dialog modal, so setVisible(true) at the end of the
		// constructor blocks until a button handler hides it.
		super(parent, "Backup History for [ " + (file == null ? "N/A" : file.getPath()) + "]", true);

		// Components must exist before loadHistory uses historyTable's model.
		initComponents();

		// Must be assigned before loadHistory, which lists backups for this file.
		this.file = file;

		// If the backup history can't be loaded then return immediately
		loadHistory();
		// NO_FILE or EMPTY: the dialog is never shown and the caller reads that code.
		if (result != NO_SELECTION) {
			return;
		}

		// No row starts selected, so the actions that need a backup start disabled.
		openButton.setEnabled(false);
		saveAsButton.setEnabled(false);

		historyTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {

			public void valueChanged(ListSelectionEvent e) {
				// Adjusting events fire while a selection is still being dragged, so they are
				// skipped. invokeLater reads the selection only after the event has finished.
				if (!e.getValueIsAdjusting()) {
					SwingUtilities.invokeLater(new Runnable() {

						public void run() {
							updateButtons();
						}
					});
				}
			}
		});

		// With auto-resize off the columns keep the widths set below, and the wide Notes column is
		// reached through the horizontal scroll bar.
		historyTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		historyTable.getTableHeader().setReorderingAllowed(false);

		FontMetrics fm = historyTable.getFontMetrics(historyTable.getFont());
		TableColumnModel columnModel = historyTable.getColumnModel();

		// Name column
		TableColumn column = columnModel.getColumn(0);
		// Widths are measured in the table's own font from sample strings of wide glyphs, giving
		// room for up to 16 name characters.
		int size = fm.stringWidth("WWWWWWWWWWWWWWWW");
		column.setPreferredWidth(size);
		column.setMaxWidth(size);
		column.setResizable(false);

		// Version column
		column = columnModel.getColumn(1);
		// Fits the longest label formatVersion produces, a one-digit version, two revision digits
		// and two level letters.
		size = fm.stringWidth("V9.99WW");
		column.setPreferredWidth(size);
		column.setMaxWidth(size);
		column.setResizable(false);

		// Checksum column
		column = columnModel.getColumn(2);
		// Eight hex digits, as getChecksumHex produces, plus one character of margin.
		size = fm.stringWidth("FFFFFFFFW");
		column.setPreferredWidth(size);
		column.setMaxWidth(size);
		column.setResizable(false);

		// Date column
		column = columnModel.getColumn(3);
		size = fm.stringWidth("00 WWW 0000");
		column.setPreferredWidth(size);
		column.setMaxWidth(size);
		column.setResizable(false);

		// Time column
		column = columnModel.getColumn(4);
		size = fm.stringWidth("00:00:00W");
		column.setPreferredWidth(size);
		column.setMaxWidth(size);
		column.setResizable(false);

		// Note column
		column = columnModel.getColumn(5);
		// Preferred 1000 and minimum 800 make the table wider than the 700-pixel dialog, which is
		// why the horizontal scroll bar is always shown.
		size = 1000;
		column.setPreferredWidth(size);
		column.setMinWidth(800);
		column.setResizable(true);

		setSize(new Dimension(700, 350));

		WindowLocator.positionOver(parent, this);

		// Default outcome when the dialog is closed without a button, for example from its title
		// bar.
		result = RESULT_CLOSE;
		setVisible(true);
	}

	private void updateButtons() {
		// getSelectedRow returns -1 when nothing is selected, which disables both buttons.
		selectedRow = historyTable.getSelectedRow();

		openButton.setEnabled(selectedRow >= 0);
		saveAsButton.setEnabled(selectedRow >= 0);
	}

	/**
	 * Rebuilds the table from BackupManager. It only ever sets result on failure and never resets
	 * it.
	 */
	public void loadHistory() {
		DefaultTableModel model = (DefaultTableModel) historyTable.getModel();

		// Clear the previous history
		int row = model.getRowCount();
		if (row > 0) {
			// Rows are removed from last to first so the remaining indices stay valid.
			while (--row >= 0) {
				model.removeRow(row);
			}
		}

		backups = BackupManager.listBackups(file);

		// A null listing means there is nothing to show for this file.
		if (backups == null) {
			result = RESULT_NO_FILE;
			return;
		}

		List<File> shown = new ArrayList<File>();
		// Walks the listing from last to first, so rows appear in the reverse of listBackups'
		// order. Entries whose info reads back as null are skipped and left out of backups.
		for (int i = backups.length - 1; i >= 0; i--) {
			String[] rowData = BackupManager.readBackupInfo(backups[i]);

			if (rowData != null) {
				model.addRow(rowData);
				shown.add(backups[i]);
			}
		}
		// Keep backups in the same order as the table rows.
		backups = shown.toArray(new File[shown.size()]);

		// Reached both for an empty listing and when every entry was unreadable.
		if (model.getRowCount() == 0) {
			result = RESULT_EMPTY;
		}
	}

	public int getResult() {
		return result;
	}

	// Private Methods -------------------------------------------------------

	/**
	 * This method is called from within the constructor to
	 * initialize the form.
	 */
	private void initComponents() {
		scrollBar = new JScrollBar();
		buttonPanel = new JPanel();
		clearButton = new JButton();
		openButton = new JButton();
		saveAsButton = new JButton();
		closeButton = new JButton();
		scrollPane = new JScrollPane();
		historyTable = new JTable();

		scrollBar.setOrientation(JScrollBar.HORIZONTAL);

		buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));

		clearButton.setText("Clear");
		clearButton.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent evt) {
				onClearClicked(evt);
			}
		});

		buttonPanel.add(clearButton);

		openButton.setText("Open");
		openButton.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent evt) {
				onOpenClicked(evt);
			}
		});

		buttonPanel.add(openButton);

		saveAsButton.setText("Save As");
		saveAsButton.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent evt) {
				onSaveAsClicked(evt);
			}
		});

		buttonPanel.add(saveAsButton);

		closeButton.setText("Close");
		closeButton.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent evt) {
				onCloseClicked(evt);
			}
		});

		buttonPanel.add(closeButton);

		getContentPane().add(buttonPanel, java.awt.BorderLayout.SOUTH);

		scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);
		scrollPane.setHorizontalScrollBar(scrollBar);

		// loadHistory always clears this sample row before adding real ones.
		historyTable.setModel(new DefaultTableModel(
				new Object[][] {
						{ "Application Name", "V1.00A", "189DDF46E", "08 Apr 2008", "15:30", null } }, new String[] { "Name", "Version", "Checksum",
						"Date", "Time", "Notes" }) {

			// Every column is text and none is editable, so the table is read-only.
			Class[] columnClasses = new Class[] { String.class, String.class, String.class, String.class, String.class, String.class };

			boolean[] editable = new boolean[] { false, false, false, false, false, false };

			@Override
			public Class getColumnClass(int col) {
				return columnClasses[col];
			}

			@Override
			public boolean isCellEditable(int row, int col) {
				return editable[col];
			}
		});

		scrollPane.setViewportView(historyTable);

		getContentPane().add(scrollPane, java.awt.BorderLayout.CENTER);
	}

	private void onClearClicked(ActionEvent evt) {
		int option = JOptionPane.showConfirmDialog(this,
				("Are you sure you want to clear the backup history?\nNote that this will delete all back-up files for\nfile ["
						+ (file == null ? "N/A" : file.getPath()) + "]"),
				"Clear Backup History", JOptionPane.OK_CANCEL_OPTION);

		// With OK_CANCEL_OPTION the OK answer has the same value as YES_OPTION. Cancel or closing
		// the prompt leaves the history dialog open.
		if (option == JOptionPane.YES_OPTION) {
			BackupManager.deleteBackups(file);
			result = RESULT_CLEARED;
			setVisible(false);
		}
	}

	/**
	 * Reachable only with a row selected, since updateButtons enables this button only then.
	 */
	private void onOpenClicked(ActionEvent evt) {
		result = RESULT_OPEN;
		setVisible(false);
	}

	private void onSaveAsClicked(ActionEvent evt) {
		result = RESULT_SAVE_AS;
		setVisible(false);
	}

	private void onCloseClicked(ActionEvent evt) {
		result = RESULT_CLOSE;
		setVisible(false);
	}

	/**
	 * Valid only after RESULT_OPEN or RESULT_SAVE_AS, when selectedRow is a row index; with no
	 * selection the index is -1.
	 */
	public File getSelectedFile() {
		return backups[selectedRow];
	}
}
