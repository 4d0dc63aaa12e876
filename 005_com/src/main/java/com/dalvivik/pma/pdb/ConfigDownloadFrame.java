/*
 * Window that lists selected active printers in a table and queues a configuration download for
 * each ticked row. open checks the selection, fills entries with one PrinterDownloadState per
 * printer, builds the table over EntryTableModel and then lays out the window. This order matters
 * because layoutComponents wraps the table that createTable has already built. The table model
 * reads and writes the PrinterDownloadState objects in entries directly, so edits land in the same
 * objects that the upgrade button turns into ConfigDownloader tasks on the shared TaskPool.
 * Closing or cancelling cancels every downloader still attached to a row.
 */
package com.dalvivik.pma.pdb;

import com.dalvivik.pma.layout.GridBagConstraintsCreator;
import com.dalvivik.pma.cfg.ConfigConstants;
import com.dalvivik.pma.cfg.ConfigDownloader;
import com.dalvivik.pma.cfg.PrinterConfig;
import com.dalvivik.pma.gui.ActionRegistry;
import com.dalvivik.pma.products.ProductFrame;
import com.dalvivik.pma.util.MessageBundle;
import com.dalvivik.pma.util.TaskPool;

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

public class ConfigDownloadFrame extends JFrame
   implements PrinterTreeConstants, ActionListener, ConfigConstants, Observer {

   /**
    * Shared message source; columnNames and modeChoices below are built from it when the class
    * loads.
    */
   static MessageBundle strings = ProductFrame.messages;
   Frame parent;

   private final static int COL_ENABLE = 0;
   private final static int COL_PRINTER = 1;
   private final static int COL_PROGRESS = 2;
   private final static int COL_VALIDATE = 3;
   private final static int COL_PROGRAM = 4;
   private final static int COL_FLASH = 5;
   private final static int COL_POWER_UP = 6;
   /**
    * Columns from 7 upward map to enabledOptions[0..8]: column 7 is "F" and columns 8 to 15 are
    * "1" to "8", so 7 + 9 = 16 equals columnNames.length.
    */
   private final static int COL_FIRST_OPTION = 7;
   private final static String[] columnNames = { strings.getString("enable"), strings.getString("printer"),
      strings.getString("progress"), strings.getString("validate"), strings.getString("program"),
      strings.getString("flash"), strings.getString("powerUp"), "F", "1", "2", "3", "4", "5", "6", "7", "8" };

   /**
    * A choice's position is modeIndex + 1, so modeIndex -1 selects the first entry, 0 the second,
    * and 1 to 8 the numbered ones.
    */
   private final static String[] modeChoices = { strings.getString("existing"), strings.getString("factory"),
      "1", "2", "3", "4", "5", "6", "7", "8" };

   /**
    * Runs the ConfigDownloader tasks created by actionPerformed; its concurrency is set in the
    * constructor.
    */
   TaskPool downloadQueue;

   /**
    * Table model with no storage of its own: each row is the PrinterDownloadState at the same
    * index of the owner's entries vector, so row order is the order addSelectedPrinters added
    * them.
    */
   class EntryTableModel extends AbstractTableModel {

      private final ConfigDownloadFrame owner;

      public EntryTableModel(ConfigDownloadFrame parent) {
         owner = parent;
      }

      public int getColumnCount() {
         return columnNames.length;
      }

      public int getRowCount() {
         return owner.entries.size();
      }

      public Object getValueAt(int row, int column) {
         Object val = null;
         // Rows past the end of entries yield null instead of throwing.
         if (row < owner.entries.size()) {
            PrinterDownloadState status = (PrinterDownloadState) owner.entries.elementAt(row);
            if (column >= COL_FIRST_OPTION && column < (COL_FIRST_OPTION + 9)) {
               val = new Boolean(status.enabledOptions[column - COL_FIRST_OPTION]);
            } else {
               switch (column) {
               case COL_ENABLE:
                  val = new Boolean(status.selected);
                  break;

               case COL_PRINTER:
                  if (status.printer != null && status.printer.getPrinterProperties() != null) {
                     val = status.printer.getPrinterProperties().getPrinterName();
                  } else {
                     val = "";
                  }
                  break;

               case COL_PROGRESS:
                  val = strings.getString(status.status);
                  break;

               // The validate column shows programFlag and the program column shows validateFlag;
               // setValueAt writes the same fields for the same columns, so both switches must be
               // changed together.
               case COL_VALIDATE:
                  val = new Boolean(status.programFlag);
                  break;

               case COL_PROGRAM:
                  val = new Boolean(status.validateFlag);
                  break;

               case COL_FLASH:
                  val = new Boolean(status.flashFlag);
                  break;

               case COL_POWER_UP:
                  // Example: modeIndex 2 shows modeChoices[3], which is "2".
                  val = modeChoices[status.modeIndex + 1];
                  break;
               }
            }
         }
         return val;
      }

      public String getColumnName(int column) {
         return columnNames[column];
      }

      public Class getColumnClass(int column) {
         // Column classes come from the value in row 0, so flag columns get Boolean and render as
         // checkboxes while the rest are String.
         return getValueAt(0, column).getClass();
      }

      public boolean isCellEditable(int row, int column) {
         // Printer name and progress are read-only; every other column, including the options and
         // power-up, can be edited.
         if (column == COL_PRINTER || column == COL_PROGRESS) {
            return false;
         }
         return true;
      }

      public void setValueAt(Object data, int row, int column) {
         if (row < owner.entries.size()) {
            PrinterDownloadState status = (PrinterDownloadState) owner.entries.elementAt(row);
            if (column >= COL_FIRST_OPTION && column < (COL_FIRST_OPTION + 9)) {
               status.enabledOptions[column - COL_FIRST_OPTION] = ((Boolean) data).booleanValue();
            } else {
               switch (column) {
               case COL_PROGRAM:
                  status.validateFlag = ((Boolean) data).booleanValue();
                  break;

               case COL_VALIDATE:
                  status.programFlag = ((Boolean) data).booleanValue();
                  break;

               case COL_FLASH:
                  status.flashFlag = ((Boolean) data).booleanValue();
                  break;

               case COL_POWER_UP: {
                  // index -1 stands for the first choice
                  int i;
                  // Linear search for the chosen text, the inverse of getValueAt's modeIndex + 1:
                  // choosing "3" stops at i = 4 and stores modeIndex 3.
                  for (i = 0; i < modeChoices.length && !((String) data).equals(modeChoices[i]); i++) {
                  }
                  status.modeIndex = i - 1;
                  break;
               }

               case COL_ENABLE:
                  status.selected = ((Boolean) data).booleanValue();
                  break;
               }
            }
         }
      }
   }

   /**
    * One PrinterDownloadState per listed printer, shared by the table model, actionPerformed and
    * dispose.
    */
   Vector entries = new Vector();
   JTable table;

   JButton upgradeButton;
   JButton cancelButton;

   public ConfigDownloadFrame(Frame parent) {
      this.parent = parent;
      // Concurrency comes from the CONCURRENT_DL system property and is 4 when the property is
      // unset; a non-numeric value makes Integer.parseInt throw, so no frame is created.
      downloadQueue = new TaskPool(Thread.MIN_PRIORITY, Integer.parseInt(System.getProperty(
         "CONCURRENT_DL", "4")), 1000);
   }

   public void update(Observable o, Object arg) {
      if (o instanceof ConfigDownloader) {
         ConfigDownloader sender = (ConfigDownloader) o;
         sender.getConfigIndex();
      }
   }

   /**
    * Must run after createTable, because the scroll pane wraps the table field as it is at this
    * point; open keeps that order.
    */
   void layoutComponents() {
      addWindowListener(new WindowAdapter() {

         // Goes through the overridden dispose, so closing the window also cancels running
         // downloads.
         public void windowClosing(WindowEvent e) {
            dispose();
         }
      });

      Container container = getContentPane();
      container.setLayout(new GridBagLayout());
      setSize(620, 320);
      this.setTitle(strings.getTitle("configDownload"));
      JScrollPane scroll = new JScrollPane(table);
      upgradeButton = new JButton(strings.getString("upgrade"));
      upgradeButton.addActionListener(this);
      cancelButton = new JButton(strings.getString("cancel"));
      cancelButton.addActionListener(this);
      JPanel panel = new JPanel(new GridLayout());
      ((GridLayout) panel.getLayout()).setHgap(5);
      container.add(scroll, new GridBagConstraintsCreator(0, 1, 4, 1, // x, y, width, height
         1.0, 1.0, // wx, wy
         GridBagConstraints.WEST, // anchor
         GridBagConstraints.BOTH, // fill
         new Insets(6, 12, 6, 6), // insets
         0, 0)); // pads
      // Button row sits below the table, anchored east; GridLayout gives both buttons the same
      // width.
      container.add(panel, new GridBagConstraintsCreator(0, 2, 1, 1, // x, y, width, height
         0.0, 0.0, // wx, wy
         GridBagConstraints.EAST, // anchor
         GridBagConstraints.NONE, // fill
         new Insets(5, 5, 5, 5), // insets
         0, 0)); // pads
      panel.add(upgradeButton, null);
      panel.add(cancelButton, null);
      ActionRegistry.register(parent, this);
   }

   /**
    * Returns true once the frame has been filled and laid out, and false when validateSelection
    * rejected the selection; the method does not call setVisible.
    */
   public boolean open(PrinterDataBase pdb) {
      boolean valid = validateSelection(pdb);
      if (!valid) {
         addSelectedPrinters(pdb);
         createTable();
         layoutComponents();
         return true;
      } else {
         return false;
      }
   }

   private void addSelectedPrinters(PrinterDataBase pdb) {
      // Only nodes that pdb reports as active and that have an associated node from
      // findAssociatedNode get a row; other nodes are skipped without notice.
      Enumeration e = pdb.getSelections(2).elements();
      while (e.hasMoreElements()) {
         PrinterTree tnode = (PrinterTree) e.nextElement();
         PrinterTree ptree = pdb.findAssociatedNode(tnode, 0);
         if (pdb.isActive(tnode)) {
            if (ptree != null) {
               PrinterDownloadState status = new PrinterDownloadState();
               status.properties = new PrinterConfig();
               status.printer = tnode;
               status.associatedNode = ptree;
               // Status holds a message key, which is looked up in strings when the progress
               // column is drawn.
               status.status = "idle";
               // The "F" option column starts ticked for every new row.
               status.enabledOptions[0] = true;
               entries.addElement(status);
            }
         }
      }
   }

   private void createTable() {
      table = new JTable(new EntryTableModel(this));
      table.getColumnModel().getColumn(COL_POWER_UP).setCellEditor(
         new DefaultCellEditor(new JComboBox(modeChoices)));
      // Each column starts as wide as its header text in bold 13-point Dialog, except printer and
      // progress, which are fixed at 150 pixels. Auto-resize is off, so the table scrolls sideways
      // instead of squeezing columns.
      FontMetrics fm = this.getFontMetrics(new Font("Dialog", Font.BOLD, 13));
      for (int i = 0; i < columnNames.length; i++) {
         int w = fm.stringWidth(columnNames[i]);
         if (i == COL_PRINTER || i == COL_PROGRESS) {
            w = 150;
         }
         table.getColumnModel().getColumn(i).setPreferredWidth(w);
      }
      table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
   }

   /**
    * Returns true, after showing an error dialog, when any selection of kind 0 or kind 3 exists;
    * false means the frame may be opened.
    */
   private boolean validateSelection(PrinterDataBase pdb) {
      Enumeration folders = pdb.getSelections(0).elements();
      Enumeration servers = pdb.getSelections(3).elements();
      if (folders.hasMoreElements() || servers.hasMoreElements()) {
         JOptionPane.showMessageDialog(pdb.frame, strings.getMessage("onlyFoldersOrPrinters"), strings
            .getTitle("selectionError"), JOptionPane.ERROR_MESSAGE);
         return true;
      }
      return false;
   }

   /*
    * Message Actions
    */

   public void actionPerformed(ActionEvent e) {
      Object o = e.getSource();
      if (o == upgradeButton) {
         // Skips rows that are unticked or whose earlier downloader has not finished, so pressing
         // the button again starts only rows that are idle or done.
         for (int i = 0; i < entries.size(); i++) {
            PrinterDownloadState status = (PrinterDownloadState) entries.elementAt(i);
            if (!status.selected) {
               continue;
            }
            // The ticked columns "F" and "1" to "8" are the configurations to download (slot 10,
            // the names, stays 0), the power-up column the one to power up in; the row index i
            // lets the downloader report which entry it is.
            int[] configs = new int[11];
            for (int c = 0; c < 9; c++) {
               configs[c] = status.enabledOptions[c] ? 1 : 0;
            }

            if (status.sender != null && !status.sender.isFinished()) {
               continue;
            }
            // Copies the power-up choice into the row's config; -1 is passed through unchanged.
            status.properties.powerUpNum = status.modeIndex;
            ConfigDownloader sender = new ConfigDownloader(status.printer
               .getPrinterProperties().getPrinterName(), status.properties, configs, i);
            status.sender = sender;
            sender.addObserver(this);
            downloadQueue.addTask(sender);
         }
      } else if (o == cancelButton) {
         dispose();
      }
   }

   /**
    * Cancels and detaches every row's downloader before the window goes away, with the wait cursor
    * shown meanwhile; both the window close and the cancel button end up here.
    */
   public void dispose() {
      setBusyCursor(true);
      for (int i = 0; i < entries.size(); i++) {
         PrinterDownloadState status = (PrinterDownloadState) entries.elementAt(i);
         if (status.sender != null) {
            status.sender.cancel();
            status.sender = null;
         }
      }
      super.dispose();
      setBusyCursor(false);
   }

   public void setBusyCursor(boolean isBusy) {
      Cursor cursor = new Cursor(isBusy ? Cursor.WAIT_CURSOR : Cursor.DEFAULT_CURSOR);
      setCursor(cursor);
   }
}
