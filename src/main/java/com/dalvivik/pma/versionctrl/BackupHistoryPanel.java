/*
 * Shows a modal dialog that lists the backup files kept for one file and reports which action the
 * user chose. The constructor fills the table through initHistoryTable, which asks
 * VersionControlUtils for the backups and then for each backup's version info. If that fails or
 * yields no rows, the dialog is never shown and option holds the failure code. Otherwise
 * setVisible blocks until a button hides the dialog. The caller then reads getOption and, for open
 * or save-as, getSelectedFile, whose index is the row last recorded by updateButtonState.
 */
package com.dalvivik.pma.versionctrl;

import com.dalvivik.pma.layout.DialogManager;

import java.awt.BorderLayout;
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
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class BackupHistoryPanel extends JDialog {
  /**
   * Holds only while construction is in progress; any other value right after initHistoryTable
   * means loading stopped and the dialog must not be shown.
   */
  private static final                    int OPTION_INIT = -1;
  public static final                     int OPTION_CLOSE = 0;
  public static final                     int OPTION_OPEN = 1;
  public static final                     int OPTION_SAVE_AS = 2;
  public static final                     int OPTION_CLEAR = 3;
  public static final                     int OPTION_INIT_FAILED = 4;
  public static final                     int OPTION_NO_HISTORY_FOUND = 5;

  /**
   * Result the caller reads after the modal dialog returns; the buttons set it, or
   * initHistoryTable sets one of the two failure codes.
   */
  private int                             option = OPTION_INIT;
  /**
   * Table row last seen by updateButtonState, or -1 when nothing is selected.
   */
  private int                             selectedRow = -1;
  /**
   * Backup files in the same order as the table rows; initHistoryTable rebuilds it to drop entries
   * that produced no row.
   */
  private File                            bFiles[] = null;
  private File                            file = null;

  public BackupHistoryPanel(Frame owner, File file) {
    // The third argument makes the dialog modal, so the setVisible(true) at the end of the
    // constructor does not return until the dialog is hidden.
    super(owner,"Backup History for [ "+(file == null ? "N/A": file.getPath())+"]",true);
    initComponents();
    this.file = file;
    initHistoryTable();
    // Loading failed or found nothing, so return without showing; getOption then gives
    // OPTION_INIT_FAILED or OPTION_NO_HISTORY_FOUND.
    if (option != OPTION_INIT) {
      return;
    }
    // Open and Save As need a selected row, so they start disabled until the listener sees one.
    jbtnOpen.setEnabled(false);
    jbtnSaveAs.setEnabled(false);
    jtblHistoryTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
      public void valueChanged(ListSelectionEvent e) {
        // Skips the intermediate events of an adjusting selection such as a drag, and refreshes
        // the buttons once the selection settles, queued to run after the current event has been
        // handled.
        if (!e.getValueIsAdjusting()) {
          SwingUtilities.invokeLater(new Runnable() {
            public void run() {
              updateButtonState();
            }
          });
        }
      }
    });
    // With auto-resize off, the columns keep their set widths and the always-present horizontal
    // scroll bar handles the wide Notes column.
    jtblHistoryTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
    jtblHistoryTable.getTableHeader().setReorderingAllowed(false);
    FontMetrics fm = jtblHistoryTable.getFontMetrics(jtblHistoryTable.getFont());
    TableColumnModel cModel = jtblHistoryTable.getColumnModel();
    TableColumn column = cModel.getColumn(0);
    // Each fixed column is sized from sample text measured in the table's own font and capped at
    // that width, so it cannot grow.
    int size = fm.stringWidth("WWWWWWWWWWWWWWWW");
    column.setPreferredWidth(size);
    column.setMaxWidth(size);
    column.setResizable(false);
    column = cModel.getColumn(1);
    size = fm.stringWidth("V9.99WW");
    column.setPreferredWidth(size);
    column.setMaxWidth(size);
    column.setResizable(false);
    column = cModel.getColumn(2);
    size = fm.stringWidth("FFFFFFFFW");
    column.setPreferredWidth(size);
    column.setMaxWidth(size);
    column.setResizable(false);
    column = cModel.getColumn(3);
    size = fm.stringWidth("00 WWW 0000");
    column.setPreferredWidth(size);
    column.setMaxWidth(size);
    column.setResizable(false);
    column = cModel.getColumn(4);
    size = fm.stringWidth("00:00:00W");
    column.setPreferredWidth(size);
    column.setMaxWidth(size);
    column.setResizable(false);
    // Notes takes the remaining space and the user may widen it; with its 800-pixel minimum the
    // table is wider than the 700-pixel dialog, so horizontal scrolling comes into play.
    column = cModel.getColumn(5);
    column.setPreferredWidth(1000);
    column.setMinWidth(800);
    column.setResizable(true);
    setSize(new Dimension(700,350));
    DialogManager.centerToParent(owner, this);
    // Set before showing, so closing the window by its frame rather than a button still reports
    // OPTION_CLOSE.
    option = OPTION_CLOSE;
    setVisible(true);
  }

  private void updateButtonState() {
    selectedRow = jtblHistoryTable.getSelectedRow();
    jbtnOpen.setEnabled(selectedRow >= 0);
    jbtnSaveAs.setEnabled(selectedRow >= 0);
  }

  /**
   * Repopulates the table from the backups of the current file; file must be set first, which is
   * why the constructor assigns it before this call.
   */
  public void initHistoryTable() {
    DefaultTableModel model = (DefaultTableModel)jtblHistoryTable.getModel();
    int rowCount = model.getRowCount();
    if (rowCount > 0) {
      // Counts down from the last row so removing a row never shifts the index of a row still to
      // be removed; this also drops the placeholder row from initComponents.
      while(--rowCount >= 0) {
        model.removeRow(rowCount);
      }
    }
    bFiles = VersionControlUtils.getBackupHistory(file);
    if (bFiles == null) {
      option = OPTION_INIT_FAILED;
      return;
    }
    List<File> shownFiles = new ArrayList<File>();
    for (int i=0;i<bFiles.length; ++i) {
      String bckInfo[] = VersionControlUtils.getVersionInfo(bFiles[i]);
      // A backup whose version info can't be read gets no row and is left out of bFiles, which
      // keeps row i and bFiles[i] in step.
      if (bckInfo == null) {
        continue;
      }
      model.addRow(bckInfo);
      shownFiles.add(bFiles[i]);
    }
    bFiles = shownFiles.toArray(new File[shownFiles.size()]);
    // For example, three backups that all return null info give zero rows and
    // OPTION_NO_HISTORY_FOUND, whereas getBackupHistory returning null gives OPTION_INIT_FAILED.
    if (model.getRowCount() == 0) {
      option = OPTION_NO_HISTORY_FOUND;
      return;
    }
  }

  public int getOption() {
    return option;
  }

  private void initComponents() { 
    jsbHorhistory = new JScrollBar();
    jpnlButtonPanel = new JPanel();
    jbtnClear = new JButton();
    jbtnOpen = new JButton();
    jbtnSaveAs = new JButton();
    jbtnClose = new JButton();
    jsphistoryTable = new JScrollPane();
    jtblHistoryTable = new JTable();

    jsbHorhistory.setOrientation(JScrollBar.HORIZONTAL);

    jpnlButtonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));

    jbtnClear.setText("Clear");
    jbtnClear.addActionListener(new ActionListener() { 
      public void actionPerformed(ActionEvent evt) { 
        jbtnClearActionPerformed(evt);
      }
    });
    jpnlButtonPanel.add(jbtnClear);

    jbtnOpen.setText("Open");
    jbtnOpen.addActionListener(new ActionListener() { 
      public void actionPerformed(ActionEvent evt) { 
        jbtnOpenActionPerformed(evt);
      }
    });
    jpnlButtonPanel.add(jbtnOpen);

    jbtnSaveAs.setText("Save As");
    jbtnSaveAs.addActionListener(new ActionListener() { 
      public void actionPerformed(ActionEvent evt) { 
        jbtnSaveAsActionPerformed(evt);
      }
    });
    jpnlButtonPanel.add(jbtnSaveAs);

    jbtnClose.setText("Close");
    jbtnClose.addActionListener(new ActionListener() { 
      public void actionPerformed(ActionEvent evt) { 
        jbtnCloseActionPerformed(evt);
      }
    });
    jpnlButtonPanel.add(jbtnClose);

    getContentPane().add(jpnlButtonPanel, BorderLayout.SOUTH);

    jsphistoryTable.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
    jsphistoryTable.setHorizontalScrollBar(jsbHorhistory);
    // The single sample row is removed by initHistoryTable before loading; all six columns report
    // String and refuse edits.
    jtblHistoryTable.setModel(new DefaultTableModel(
      new Object [][] {
        {"Application Name", "V1.00A", "189DDF46E", "08 Apr 2008", "15:30", null}
      },
      new String [] {
        "Name", "Version", "Checksum", "Date", "Time", "Notes"
      }
    ) {
      Class[] types = new Class [] { String.class, String.class, String.class, String.class, String.class, String.class };
      boolean[] canEdit = new boolean [] { false, false, false, false, false, false };

      public Class getColumnClass(int columnIndex) { 
        return types [columnIndex];
      }

      public boolean isCellEditable(int rowIndex, int columnIndex) { 
        return canEdit [columnIndex];
      }
    }
    );
    jsphistoryTable.setViewportView(jtblHistoryTable);
    
    getContentPane().add(jsphistoryTable, BorderLayout.CENTER);
  }

  private void jbtnClearActionPerformed(ActionEvent evt) {
    // Cancel or closing the confirm box leaves the dialog open with nothing changed; only OK
    // deletes the backups and hides the dialog with OPTION_CLEAR.
    int clearOption = JOptionPane.showConfirmDialog(this, "Are you sure you want to clear the backup history?\nNote that this will delete all back-up files for\nfile ["+(file == null ? "N/A": file.getPath())+"]","Clear Backup History",JOptionPane.OK_CANCEL_OPTION);
    if (clearOption == JOptionPane.OK_OPTION) {
      VersionControlUtils.clearBackupHistory(file);
      option = OPTION_CLEAR;
      setVisible(false);
    }
  }

  private void jbtnOpenActionPerformed(ActionEvent evt) {
    // Hiding the modal dialog lets the constructor return, after which the caller reads the
    // option.
    option = OPTION_OPEN;
    setVisible(false);
  }

  private void jbtnSaveAsActionPerformed(ActionEvent evt) {
    option = OPTION_SAVE_AS;
    setVisible(false);
  }

  private void jbtnCloseActionPerformed(ActionEvent evt) {
    option = OPTION_CLOSE;
    setVisible(false);
  }
    
  /**
   * Only meaningful after OPTION_OPEN or OPTION_SAVE_AS, which the buttons allow only once a row
   * is selected. bFiles holds only the backups shown, so row indexes match it.
   */
  public File getSelectedFile() {
    return bFiles.length>0 ? bFiles[selectedRow]:null;
  }

  private JButton  jbtnClear;
  private JButton  jbtnClose;
  private JButton  jbtnOpen;
  private JButton  jbtnSaveAs;
  private JPanel   jpnlButtonPanel;
  private JScrollBar     jsbHorhistory;
  private JScrollPane    jsphistoryTable;
  private JTable         jtblHistoryTable;
}
