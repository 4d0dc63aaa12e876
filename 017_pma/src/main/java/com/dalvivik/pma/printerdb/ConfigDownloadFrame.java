/*
 * Shows a table of selected printers, one row of download settings each, and queues a
 * configuration download for each enabled row. open checks the selection, turns each qualifying
 * printer into a DownloadJob in the shared rows vector, builds the JTable over that vector and
 * then lays out the window. That order matters because the model reads rows and buildWindow wraps
 * the table. The table model reads and writes DownloadJob fields directly, so edits become the
 * settings used when Upgrade is pressed. Queued tasks report back through update, and dispose
 * cancels every task still held by a row.
 */
package com.dalvivik.pma.printerdb;

import com.dalvivik.pma.layout.GridBagConstraintsCreator;
import com.dalvivik.pma.cfg.ConfigDataModel;
import com.dalvivik.pma.cfg.ConfigListener;
import com.dalvivik.pma.cfg.DownloadTask;
import com.dalvivik.pma.gui.DialogHelper;
import com.dalvivik.pma.products.ProductFrame;
import com.dalvivik.pma.util.MessageBundle;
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
        PrinterTreeConstants, ActionListener, ConfigListener, Observer {
    static MessageBundle messages = ProductFrame.messages;
    Frame parent;
    private static final int COL_ENABLE = 0;
    private static final int COL_PRINTER = 1;
    private static final int COL_PROGRESS = 2;
    private static final int COL_VALIDATE = 3;
    private static final int COL_PROGRAM = 4;
    private static final int COL_FLASH = 5;
    private static final int COL_POWER_UP = 6;
    /**
     * Columns 7 to 15 are the nine flag columns "F" and "1" to "8". Column minus COL_FIRST_FLAG
     * gives the stepFlags index 0 to 8, so column 9 ("2") is stepFlags[2].
     */
    private static final int COL_FIRST_FLAG = 7;
    private static final String columnNames[] = { messages.getString("enable"),
            messages.getString("printer"), messages.getString("progress"),
            messages.getString("validate"), messages.getString("program"),
            messages.getString("flash"), messages.getString("powerUp"), "F", "1", "2", "3",
            "4", "5", "6", "7", "8" };
    /**
     * List position minus one is stored as DownloadJob.modeIndex, so "existing" is -1, "factory"
     * is 0, and "3" at position 4 is 3.
     */
    private static final String updateModes[] = { messages.getString("existing"),
            messages.getString("factory"), "1", "2", "3", "4", "5", "6", "7", "8" };
    ThreadPool downloadQueue;
    JTable table;
    /**
     * Holds one DownloadJob per table row, in table row order. actionPerformed passes the index
     * into this vector to each DownloadTask.
     */
    Vector rows = new Vector();
    JButton upgradeButton;
    JButton cancelButton;

    public ConfigDownloadFrame(Frame parent) {
        this.parent = parent;
        // The second pool argument comes from the system property CONCURRENT_DL and defaults to 4.
        // A non-numeric value makes Integer.parseInt throw NumberFormatException out of this
        // constructor.
        downloadQueue = new ThreadPool(1, Integer.parseInt(System
                .getProperty("CONCURRENT_DL", "4")), 1000);
    }

    /**
     * Observer callback for the DownloadTasks registered in actionPerformed. It hands the
     * notification back to the task's own handleUpdate and ignores any other Observable.
     */
    public void update(Observable o, Object arg) {
        if (o instanceof DownloadTask) {
            ((DownloadTask) o).handleUpdate();
        }
    }

    /**
     * Must run after createTable, since the scroll pane is created around the table field; a null
     * table would give an empty scroll pane.
     */
    void buildWindow() {
        addWindowListener(new FClosure(this));

        Container c = getContentPane();
        c.setLayout(new GridBagLayout());
        setSize(620, 320);
        setTitle(messages.getTitle("configDownload"));

        JScrollPane scrollPane = new JScrollPane(table);
        upgradeButton = new JButton(messages.getString("upgrade"));
        upgradeButton.addActionListener(this);
        cancelButton = new JButton(messages.getString("cancel"));
        cancelButton.addActionListener(this);
        JPanel buttonPanel = new JPanel(new GridLayout());
        ((GridLayout) buttonPanel.getLayout()).setHgap(5);

        // With its 1.0 weights and BOTH fill, the scroll pane is the part that takes extra space
        // when the window is resized. The button panel stays at its preferred size below it.
        c.add(scrollPane, new GridBagConstraintsCreator(0, 1, 4, 1, 1.0, 1.0,
                GridBagConstraints.WEST, GridBagConstraints.BOTH,
                new Insets(6, 12, 6, 6), 0, 0));
        c.add(buttonPanel, new GridBagConstraintsCreator(0, 2, 1, 1, 0.0, 0.0,
                GridBagConstraints.EAST, GridBagConstraints.NONE,
                new Insets(5, 5, 5, 5), 0, 0));

        buttonPanel.add(upgradeButton, null);
        buttonPanel.add(cancelButton, null);

        DialogHelper.position(parent, this);
    }

    /**
     * Returns false without building anything when warnIfFoldersSelected reports a bad selection.
     * Otherwise rows, table and window are created in that order, and nothing here makes the frame
     * visible.
     */
    public boolean open(PrinterDataBase db) {
        if (warnIfFoldersSelected(db)) {
            return false;
        }
        addPrinterRows(db);
        createTable();
        buildWindow();
        return true;
    }

    private void addPrinterRows(PrinterDataBase db) {
        // Only active printers for which findAssociatedNode returns a node become rows. Other
        // selected printers are skipped without a message, so the table can end up empty.
        Enumeration e = db.getSelections(2).elements();
        while (e.hasMoreElements()) {
            PrinterTree leaf = (PrinterTree) e.nextElement();
            PrinterTree folder = db.findAssociatedNode(leaf, 0);
            if (db.isActive(leaf) && folder != null) {
                DownloadJob job = new DownloadJob();
                job.settings = new ConfigDataModel();
                job.printer = leaf;
                job.folderNode = folder;
                // Stored as a message key because getValueAt looks status up through messages.
                // This replaces DownloadJob's default, which already holds the looked-up text.
                job.status = "idle";
                job.stepFlags[0] = true;
                rows.addElement(job);
            }
        }
    }

    private void createTable() {
        table = new JTable(new ConfigTableModel((this)));
        // The power-up column is edited with a combo box of updateModes, so setValueAt receives
        // the chosen label string.
        table.getColumnModel().getColumn(COL_POWER_UP).setCellEditor(
                (new DefaultCellEditor(new JComboBox(updateModes))));
        // Each column's preferred width is the pixel width of its header in bold 13-point Dialog,
        // except printer and progress, which get 150. With auto-resize off these widths are kept,
        // and the scroll pane scrolls sideways instead of squeezing columns.
        FontMetrics fm = getFontMetrics(new Font("Dialog", Font.BOLD, 13));
        for (int i = 0; i < columnNames.length; i++) {
            int width = fm.stringWidth(columnNames[i]);
            if (i == COL_PRINTER || i == COL_PROGRESS) {
                width = 150;
            }
            table.getColumnModel().getColumn(i).setPreferredWidth(width);
        }
        table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
    }

    /**
     * Returns true, after showing an error dialog on the database frame, when selection group 0 or
     * group 3 has any element. The enumerations are used only to test for emptiness.
     */
    private boolean warnIfFoldersSelected(PrinterDataBase db) {
        Vector v = db.getSelections(0);
        Enumeration e = v.elements();
        Vector v2 = db.getSelections(3);
        Enumeration e2 = v2.elements();
        if (e.hasMoreElements() || e2.hasMoreElements()) {
            JOptionPane.showMessageDialog(db.frame, messages
                    .getMessage("onlyFoldersOrPrinters"), messages
                    .getTitle("selectionError"), JOptionPane.ERROR_MESSAGE);
            return true;
        }
        return false;
    }

    public void actionPerformed(ActionEvent e) {
        Object o = e.getSource();
        if (o == upgradeButton) {
            // Each Upgrade press queues a new task for every enabled row, whether or not an
            // earlier one is running. Disabled rows keep whatever task they already have.
            for (int i = 0; i < rows.size(); i++) {
                DownloadJob job = (DownloadJob) rows.elementAt(i);
                if (!job.enabled) {
                    continue;
                }
                // The ticked columns "F" and "1" to "8" are the configurations to download (slot
                // 10, the names, stays 0), the power-up column the one to power up in; the row
                // index is passed so updates can be matched to their row.
                int flags[] = new int[11];
                for (int c = 0; c < 9; c++) {
                    flags[c] = job.stepFlags[c] ? 1 : 0;
                }
                job.settings.powerUpConfig = job.modeIndex;
                DownloadTask dt = new DownloadTask(job.printer
                        .getPrinterProperties().getPrinterName(), job.settings,
                        flags, i);
                // Any earlier task for this row is cancelled before being replaced, so the row's
                // task field refers only to the latest one and dispose can reach it.
                if (job.task != null) {
                    job.task.cancel();
                }
                job.task = dt;
                // The observer is attached before the task is queued, so notifications sent once
                // the pool starts the task reach update.
                dt.addObserver(this);
                downloadQueue.add(dt);
            }
        } else if (o == cancelButton) {
            dispose();
        }
    }

    /**
     * Cancels every row's task and clears the reference before the window is released; the wait
     * cursor is shown during this loop.
     */
    public void dispose() {
        setWaitCursor(true);
        for (int i = 0; i < rows.size(); i++) {
            DownloadJob job = (DownloadJob) rows.elementAt(i);
            if (job.task != null) {
                job.task.cancel();
                job.task = null;
            }
        }
        super.dispose();
        setWaitCursor(false);
    }

    public void setWaitCursor(boolean on) {
        setCursor(new Cursor(on ? Cursor.WAIT_CURSOR : Cursor.DEFAULT_CURSOR));
    }

    /**
     * TableModel inner class
     */
    static class ConfigTableModel extends AbstractTableModel {
        /**
         * Kept so the model reads frame.rows live; rows added to the vector appear on the next
         * model call.
         */
        private final ConfigDownloadFrame frame;

        public ConfigTableModel(ConfigDownloadFrame frame) {
            this.frame = frame;
        }

        public int getColumnCount() {
            return columnNames.length;
        }

        public int getRowCount() {
            return frame.rows.size();
        }

        public Object getValueAt(int row, int column) {
            Object obj = null;
            if (row < frame.rows.size()) {
                DownloadJob job = (DownloadJob) frame.rows
                        .elementAt(row);
                int flagIndex = column - COL_FIRST_FLAG;
                if (flagIndex >= 0 && flagIndex < 9) {
                    obj = new Boolean(job.stepFlags[flagIndex]);
                } else {
                    switch (column) {
                    case COL_ENABLE:
                        obj = new Boolean(job.enabled);
                        break;
                    case COL_PRINTER:
                        if (job.printer == null
                                || job.printer.getPrinterProperties() == null) {
                            obj = "";
                        } else {
                            obj = job.printer.getPrinterProperties().getPrinterName();
                        }
                        break;
                    case COL_PROGRESS:
                        obj = messages.getString(job.status);
                        break;
                    case COL_VALIDATE:
                        obj = new Boolean(job.validateSelected);
                        break;
                    case COL_PROGRAM:
                        obj = new Boolean(job.programSelected);
                        break;
                    case COL_FLASH:
                        obj = new Boolean(job.flashSelected);
                        break;
                    case COL_POWER_UP:
                        // The index is shifted by one to undo modeIndex's -1 base; for example,
                        // modeIndex 0 shows updateModes[1], "factory".
                        obj = updateModes[job.modeIndex + 1];
                        break;
                    }
                }
            }
            return obj;
        }

        public String getColumnName(int column) {
            return columnNames[column];
        }

        /**
         * The class of row 0's value decides JTable's renderer and editor, so the Boolean columns
         * show as check boxes and the others as text.
         */
        public Class getColumnClass(int columnIndex) {
            return getValueAt(0, columnIndex).getClass();
        }

        /**
         * Only the printer name and progress columns are read-only; every flag, option and
         * power-up cell can be edited.
         */
        public boolean isCellEditable(int rowIndex, int columnIndex) {
            if (columnIndex == COL_PRINTER || columnIndex == COL_PROGRESS) {
                return false;
            } else {
                return true;
            }
        }

        public void setValueAt(Object value, int row, int column) {
            if (row < frame.rows.size()) {
                DownloadJob job = (DownloadJob) frame.rows
                        .elementAt(row);
                int flagIndex = column - COL_FIRST_FLAG;
                if (flagIndex >= 0 && flagIndex < 9) {
                    job.stepFlags[flagIndex] = ((Boolean) value)
                            .booleanValue();
                } else {
                    switch (column) {
                    case COL_ENABLE:
                        job.enabled = ((Boolean) value).booleanValue();
                        break;
                    case COL_VALIDATE:
                        job.validateSelected = ((Boolean) value)
                                .booleanValue();
                        break;
                    case COL_PROGRAM:
                        job.programSelected = ((Boolean) value)
                                .booleanValue();
                        break;
                    case COL_FLASH:
                        job.flashSelected = ((Boolean) value).booleanValue();
                        break;
                    case COL_POWER_UP:
                        // Linear search of updateModes for the chosen label. The match position
                        // minus one becomes modeIndex, so "2" at position 3 gives 2.
                        String s = (String) value;
                        int i = 0;
                        while (i < updateModes.length) {
                            if (s.equals(updateModes[i])) {
                                break;
                            }
                            i++;
                        }
                        job.modeIndex = i - 1;
                    }
                }
            }
        }
    }

}
