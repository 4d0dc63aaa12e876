/*
 * Shows a modal dialog listing the backups of one file, one table row per backup whose details can
 * be read, and reports what the user chose. The constructor fills the table through refreshTable,
 * and only when that leaves rows does it format the columns and block in setVisible until a button
 * hides the dialog. Each button handler records a result code before hiding. Afterwards the caller
 * reads getResult and, for OPEN or SAVE_AS, getSelectedFile, which maps the selected row back to
 * the files array kept in step with the table.
 */
package com.dalvivik.pma.backup;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import com.dalvivik.pma.ui.DialogPlacer;

public class BackupHistoryDialog
    extends JDialog {

  /**
   * Sentinel shared by result and selectedRow until a real value is set.
   */
  private static final int NO_RESULT = -1;
  public static final int CLOSE = 0;
  public static final int OPEN = 1;
  public static final int SAVE_AS = 2;
  public static final int CLEARED = 3;
  public static final int NO_BACKUPS = 4;
  public static final int EMPTY_HISTORY = 5;

  private int result;
  private int selectedRow;
  /**
   * Backup files in the same order as the table rows, so a row index picks its file directly.
   */
  private File[] files;
  private File file;

  /**
   * Create a {@link JDialog} displaying the backup history.
   *
   * @param frame (Frame) Owner frame. Can be null
   * @param file (File) Associated file.
   */
  public BackupHistoryDialog(Frame frame, File file) {
    super(frame, "Backup History for [ " + (file == null ? "N/A" : file.getPath()) + "]", true);

    result = NO_RESULT;
    selectedRow = NO_RESULT;
    files = null;

    initComponents();

    this.file = file;

    refreshTable();
    // refreshTable moves result away from NO_RESULT only when there is nothing to show, so the
    // constructor returns with the dialog never shown and the caller sees NO_BACKUPS or
    // EMPTY_HISTORY.
    if (result != NO_RESULT) {
      return;
    }

    // Nothing is selected yet, so both actions that need a row start disabled.
    openButton.setEnabled(false);
    saveAsButton.setEnabled(false);

    table.getSelectionModel().addListSelectionListener(new javax.swing.event.ListSelectionListener() {

      public void valueChanged(javax.swing.event.ListSelectionEvent e) {
        // Selection drags send intermediate events with the adjusting flag set; only the final
        // event updates the buttons, queued to run after the current event on the event thread.
        if (!e.getValueIsAdjusting()) {
          SwingUtilities.invokeLater(new Runnable() {

            public void run() {
              updateButtons();
            }
          });
        }
      }

    });

    // Some table formatting.
    table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);

    JTableHeader header = table.getTableHeader();
    header.setReorderingAllowed(false);

    // Fixed widths come from the pixel width of template strings in the table's own font, so they
    // follow the font size. Each of the first five columns is capped at that width and cannot be
    // resized.
    FontMetrics metrics = table.getFontMetrics(table.getFont());
    TableColumnModel columnModel = table.getColumnModel();

    TableColumn column = columnModel.getColumn(0);
    int width = metrics.stringWidth("WWWWWWWWWWWWWWWW");
    column.setPreferredWidth(width);
    column.setMaxWidth(width);
    column.setResizable(false);

    column = columnModel.getColumn(1);
    width = metrics.stringWidth("V9.99WW");
    column.setPreferredWidth(width);
    column.setMaxWidth(width);
    column.setResizable(false);

    column = columnModel.getColumn(2);
    width = metrics.stringWidth("FFFFFFFFW");
    column.setPreferredWidth(width);
    column.setMaxWidth(width);
    column.setResizable(false);

    column = columnModel.getColumn(3);
    width = metrics.stringWidth("00 WWW 0000");
    column.setPreferredWidth(width);
    column.setMaxWidth(width);
    column.setResizable(false);

    column = columnModel.getColumn(4);
    width = metrics.stringWidth("00:00:00W");
    column.setPreferredWidth(width);
    column.setMaxWidth(width);
    column.setResizable(false);

    column = columnModel.getColumn(5);
    // The notes column takes the remaining space at a preferred 1000 pixels and never less than
    // 800. With auto resize off, the table grows wider than the 700-pixel dialog, and the
    // always-shown horizontal scrollbar reaches the rest.
    width = 1000;
    column.setPreferredWidth(width);
    column.setMinWidth(800);
    column.setResizable(true);

    setSize(new Dimension(700, 350));
    DialogPlacer.place(frame, this);

    // Set before the modal setVisible blocks, so closing the window without pressing a button
    // still reports CLOSE.
    result = CLOSE;
    setVisible(true);

  }

  /**
   * Update the buttons to reflect the selection state in the table.
   */
  private void updateButtons() {

    // Stored so getSelectedFile can read it after the dialog is hidden; -1 means no row is
    // selected.
    selectedRow = table.getSelectedRow();
    openButton.setEnabled(selectedRow >= 0);
    saveAsButton.setEnabled(selectedRow >= 0);

  }

  /**
   * Rescan the backup info for the file this {@link JDialog} is associated with and refresh the
   * history table.
   */
  public void refreshTable() {

    DefaultTableModel tableModel = (DefaultTableModel) table.getModel();

    // Rows are removed from the last index down, which also clears the placeholder row built in
    // initComponents.
    int rows = tableModel.getRowCount();
    if (rows > 0) {
      while (--rows >= 0) {
        tableModel.removeRow(rows);
      }
    }

    // A null list ends the refresh with NO_BACKUPS and leaves files null.
    files = VersionBackup.listBackups(file);

    if (files == null) {
      result = NO_BACKUPS;
      return;
    }

    java.util.List<File> shown = new java.util.ArrayList<File>();
    for (int i = 0; i < files.length; i++) {
      String[] row = VersionBackup.readBackupDetails(files[i]);
      // Backups whose details cannot be read are skipped; files keeps only the shown ones, so
      // table rows stay in line with its entries.
      if (null != row) {
        tableModel.addRow(row);
        shown.add(files[i]);
      }
    }
    // Example: for backups a, b and c where b's details read as null, the table shows two rows and
    // files becomes {a, c}, so row 1 maps to c.
    files = shown.toArray(new File[shown.size()]);

    // Backups exist but none could be read, which is reported apart from the case with no backup
    // list at all.
    if (tableModel.getRowCount() == 0) {
      result = EMPTY_HISTORY;
    }

  }

  /**
   * Get the result from this {@link JDialog}.
   *
   * @return (int). One of {@link #CLOSE}, {@link #OPEN}, {@link #SAVE_AS} or {@link #CLEARED} or
   *         {@link #NO_RESULT}, {@link #NO_BACKUPS}, {@link #EMPTY_HISTORY}
   */
  public int getResult() {
    return result;
  }

  /**
   * Initialize UI components.
   */
  private void initComponents() {
    scrollBar = new JScrollBar();
    buttonPanel = new JPanel();
    clearButton = new JButton();
    openButton = new JButton();
    saveAsButton = new JButton();
    closeButton = new JButton();
    scrollPane = new JScrollPane();
    table = new JTable();

    scrollBar.setOrientation(JScrollBar.HORIZONTAL);

    buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));

    clearButton.setText("Clear");
    clearButton.addActionListener(new java.awt.event.ActionListener() {

      public void actionPerformed(java.awt.event.ActionEvent evt) {
        onClearClicked(evt);
      }
    });

    buttonPanel.add(clearButton);

    openButton.setText("Open");
    openButton.addActionListener(new java.awt.event.ActionListener() {

      public void actionPerformed(java.awt.event.ActionEvent evt) {
        onOpenClicked(evt);
      }
    });

    buttonPanel.add(openButton);

    saveAsButton.setText("Save As");
    saveAsButton.addActionListener(new java.awt.event.ActionListener() {

      public void actionPerformed(java.awt.event.ActionEvent evt) {
        onSaveAsClicked(evt);
      }
    });

    buttonPanel.add(saveAsButton);

    closeButton.setText("Close");
    closeButton.addActionListener(new java.awt.event.ActionListener() {

      public void actionPerformed(java.awt.event.ActionEvent evt) {
        onCloseClicked(evt);
      }
    });

    buttonPanel.add(closeButton);

    getContentPane().add(buttonPanel, BorderLayout.SOUTH);

    scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
    scrollPane.setHorizontalScrollBar(scrollBar);
    // The sample row only seeds the model, and refreshTable removes it before adding real rows.
    // Every column is a read-only String, and the six headers match the column indices 0 to 5 that
    // the constructor formats.
    table.setModel(new DefaultTableModel(new Object[][] {
        { "Application Name", "V1.00A", "189DDF46E", "08 Apr 2008", "15:30", null } }, new String[] {
            "Name", "Version", "Checksum", "Date", "Time", "Notes" }) {

      Class[] columnClasses = new Class[] { java.lang.String.class, java.lang.String.class,
          java.lang.String.class, java.lang.String.class, java.lang.String.class,
          java.lang.String.class };
      boolean[] editable = new boolean[] { false, false, false, false, false, false };

      @Override
      public Class getColumnClass(int columnIndex) {
        return columnClasses[columnIndex];
      }

      @Override
      public boolean isCellEditable(int rowIndex, int columnIndex) {
        return editable[columnIndex];
      }
    });
    scrollPane.setViewportView(table);

    getContentPane().add(scrollPane, BorderLayout.CENTER);

  }

  private void onClearClicked(ActionEvent evt) {
    int response = JOptionPane.showConfirmDialog(this,
        "Are you sure you want to clear the backup history?\nNote that this will delete all back-up files for\nfile ["
            + (file == null ? "N/A" : file.getPath()) + "]", "Clear Backup History",
        JOptionPane.OK_CANCEL_OPTION);

    // JOptionPane gives OK_OPTION and YES_OPTION the same value, 0, so pressing OK passes this
    // check. Cancelling or closing the prompt leaves both the dialog and the backups as they were.
    if (response == JOptionPane.YES_OPTION) {
      VersionBackup.deleteBackups(file);
      result = CLEARED;
      setVisible(false);
    }

  }

  private void onOpenClicked(ActionEvent evt) {
    // Setting the result and then hiding the dialog returns control from the modal setVisible call
    // in the constructor.
    result = OPEN;
    setVisible(false);
  }

  private void onSaveAsClicked(ActionEvent evt) {
    result = SAVE_AS;
    setVisible(false);
  }

  private void onCloseClicked(ActionEvent evt) {
    result = CLOSE;
    setVisible(false);
  }

  /**
   * Get the currently selected {@link File} (backup history). This method should be called after
   * the fact with respect to the request to show this {@link JDialog}.
   *
   * @return The {@link File} backup history that was selected (or null if there are no backups).
   *         The {@link File} is in fact a backup file stored in the folder used for backup
   *         purposes.
   */
  public File getSelectedFile() {
    // The stored row indexes files directly, which works because refreshTable keeps files aligned
    // with the table rows.
    return files.length > 0 ? files[selectedRow] : null;

  }

  private JButton clearButton;
  private JButton closeButton;
  private JButton openButton;
  private JButton saveAsButton;
  private JPanel buttonPanel;
  private JScrollBar scrollBar;
  private JScrollPane scrollPane;
  private JTable table;

}
