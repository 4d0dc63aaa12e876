/*
 * Lists the selected printers in a table, one editable row of download options each, and starts a
 * config download for every enabled row. setup first rejects a bad selection. populateRows then
 * builds a PrinterTreeNodeState for each active printer that has an associated node, setupTable
 * wraps those states in DownloadTableModel, and initGui lays out the window. The table model reads
 * and writes the states in rows directly, and the Upgrade handler turns each enabled row's flags
 * and power-up choice into a ConfigDownloader queued on the thread pool. dispose cancels every
 * downloader still held by a row.
 */
package com.dalvivik.pma.printerdb;

import com.dalvivik.pma.layout.GridBagConstraintsCreator;
import com.dalvivik.pma.cfg.ConfigConstants;
import com.dalvivik.pma.cfg.ConfigDownloader;
import com.dalvivik.pma.cfg.PmaCfgDataModel;
import com.dalvivik.pma.gui.WindowLocator;
import com.dalvivik.pma.pdb.PrinterDataBase;
import com.dalvivik.pma.pdb.PrinterTree;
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

/**
 * Downloads a config file to selected printers in the database. 
 *
 */
@SuppressWarnings("serial")
public class PrinterDownloadDialog extends JFrame implements
        PrinterTreeConstants, ActionListener, ConfigConstants, Observer
{
    /**
     * Declared before columnNames and modeNames because static initializers run in textual order;
     * placed after them, messages would still be null while those arrays are built.
     */
    static MessageBundle messages = ProductFrame.resources;
    Frame parent;

    /**
     * COL_FIRST_CHECK is where the nine check-box columns F and 1 to 8 begin, so columns 7 to 15
     * map to stateFlags[0] to stateFlags[8].
     */
    private static final int COL_ENABLE     = 0;
    private static final int COL_PRINTER    = 1;
    private static final int COL_PROGRESS   = 2;
    private static final int COL_VALIDATE   = 3;
    private static final int COL_PROGRAM    = 4;
    private static final int COL_FLASH      = 5;
    private static final int COL_POWER_UP   = 6;
    private static final int COL_FIRST_CHECK = 7;

    /**
     * Sixteen headers: seven localized ones followed by the nine flag columns; its length sets the
     * model's column count.
     */
    private static final String[] columnNames = {messages.getString("enable"),
       messages.getString("printer"), messages.getString("progress"),
       messages.getString("validate"), messages.getString("program"),
       messages.getString("flash"), messages.getString("powerUp"), "F","1","2","3","4","5","6","7","8"};

    /**
     * Choices for the power-up column; a row's rowIndex is its position here minus one, so -1
     * means the existing config, 0 factory, and 1 to 8 the numbered ones.
     */
    private static final String[] modeNames = {messages.getString("existing"),
       messages.getString("factory"), "1","2","3","4","5","6","7","8"};

    ThreadPool executor;
    JTable table;
    /**
     * One PrinterTreeNodeState per table row, shared by the table model and by the upgrade and
     * dispose handlers.
     */
    Vector rows = new Vector();

    JButton upgradeButton;
    JButton cancelButton;

    public PrinterDownloadDialog(Frame parent)
    {
        this.parent = parent;
        // The CONCURRENT_DL system property, default 4, is parsed as the pool's second argument; a
        // non-numeric value makes parseInt throw NumberFormatException and the constructor fails.
        this.executor = new ThreadPool(1, Integer.parseInt(System.getProperty("CONCURRENT_DL","4")), 1000);
    }

    public void update(Observable o, Object arg)
    {
        if (o instanceof ConfigDownloader)
        {
            ((ConfigDownloader)o).getIndex();
        }
    }

    /**
     * Wraps the table built by setupTable, so it must run after it; called earlier, the scroll
     * pane would wrap a null table and show nothing.
     */
    void initGui()
    {
        addWindowListener(new WindowAdapter()
        {
            public void windowClosing(WindowEvent e)
            {
                // Goes through the overridden dispose, so closing the window also cancels running
                // downloads.
                dispose();
            }
        });
        Container cp = getContentPane();
        cp.setLayout(new GridBagLayout());

        setSize(620, 320);
        setTitle(messages.getTitle("configDownload"));

        JScrollPane treeScroller = new JScrollPane(table);

        upgradeButton = new JButton(messages.getString("upgrade"));
        upgradeButton.addActionListener(this);
        cancelButton = new JButton(messages.getString("cancel"));
        cancelButton.addActionListener(this);

        JPanel buttonPanel = new JPanel(new GridLayout());
        ((GridLayout)buttonPanel.getLayout()).setHgap(5);

        // The table spans four grid columns and takes all spare space (weights 1.0, fill BOTH),
        // while the button row keeps its preferred size.
        cp.add(treeScroller, new GridBagConstraintsCreator(0, 1, 4, 1, 1.0, 1.0,
           GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(6, 12, 6, 6), 0, 0));
        cp.add(buttonPanel, new GridBagConstraintsCreator(0, 2, 1, 1, 0.0, 0.0,
           GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));

        buttonPanel.add(upgradeButton, null);
        buttonPanel.add(cancelButton, null);

        WindowLocator.centerOnFrame(parent, this);
    }


    /**
     * Returns false without building the frame when hasInvalidSelection reports an error;
     * otherwise it builds rows, table and layout in that order, because initGui needs the table
     * from setupTable.
     */
    public boolean setup(PrinterDataBase PrinterDataBase)
    {
        if (hasInvalidSelection(PrinterDataBase))
        {
            return false;
        }

        // populate the rows from the selected printers
        populateRows(PrinterDataBase);

        // initialize the table
        setupTable();

        // finally, initialize the gui
        initGui();
        return true;
    }

    private void populateRows(PrinterDataBase PrinterDataBase)
    {
        // Each selection from group 2 becomes a row unless the database reports it inactive or
        // findAssociatedNode(pnode, 0) returns null; if nothing qualifies, the table has no rows.
        Enumeration e = PrinterDataBase.getSelections(2).elements();
        while (e.hasMoreElements())
        {
            PrinterTree pnode = (PrinterTree)e.nextElement();
            PrinterTree cnode = PrinterDataBase.findAssociatedNode(pnode, 0);
            if (!PrinterDataBase.isActive(pnode) || cnode == null)
            {
                continue;
            }

            // make something to hold all the state in
            PrinterTreeNodeState rstate = new PrinterTreeNodeState();
            rstate.settings = new PmaCfgDataModel();
            rstate.treeRoot = pnode;
            rstate.selectedNode = cnode;
            // statusText is a message key, looked up through messages when the progress column is
            // read.
            rstate.statusText = "idle";
            // Only flag 0, the F column, starts ticked, so by default a download requests only
            // that slot.
            rstate.stateFlags[0] = true;
            rows.addElement(rstate);
        }
    }


    private void setupTable()
    {
        table = new JTable(new DownloadTableModel(this));
        // Column 6 is COL_POWER_UP; its combo box edits by mode name, which setValueAt maps back
        // to rowIndex.
        table.getColumnModel().getColumn(6).setCellEditor(new DefaultCellEditor(new JComboBox(modeNames)));
        // Each column width is its header's width in bold 13-point Dialog, except printer and
        // progress, which are fixed at 150 pixels; with auto-resize off these widths hold.
        FontMetrics fm = getFontMetrics(new Font("Dialog", Font.BOLD, 13));
        for (int ix = 0; ix < columnNames.length; ix++)
        {
            int colSize = fm.stringWidth(columnNames[ix]);
            if (ix == 1 || ix == 2)
            {
                colSize = 150;
            }
            table.getColumnModel().getColumn(ix).setPreferredWidth(colSize);
        }
        table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
    }

    /**
     * Shows an error dialog and returns true when selection group 0 or group 3 holds any element.
     */
    private boolean hasInvalidSelection(PrinterDataBase PrinterDataBase)
    {
        Enumeration ee = PrinterDataBase.getSelections(0).elements();
        Enumeration pe = PrinterDataBase.getSelections(3).elements();
        if (ee.hasMoreElements() || pe.hasMoreElements())
        {
            JOptionPane.showMessageDialog(PrinterDataBase.frame,
               messages.getMessage("onlyFoldersOrPrinters"),
               messages.getTitle("selectionError"),
               JOptionPane.ERROR_MESSAGE);
            return true;
        }
        return false;
    }

    public void actionPerformed(ActionEvent e)
    {
        Object source = e.getSource();
        if (source == upgradeButton)
        {
            // start a config download for each row
            for (int ix = 0; ix < rows.size(); ix++)
            {
                PrinterTreeNodeState rstate = (PrinterTreeNodeState)rows.elementAt(ix);
                // Rows unticked in the enable column are skipped but still use up their index ix.
                if (!rstate.visible)
                {
                    continue;
                }
                // The ticked columns "F" and "1" to "8" are the configurations to download (slot
                // 10, the names, stays 0), the power-up column the one to power up in; the row
                // index ix is each downloader's config index.
                int[] firmware = new int[11];
                // Example: with F and 3 ticked, stateFlags[0] and stateFlags[3] are true, giving
                // firmware {1,0,0,1,0,0,0,0,0,0,0}.
                for (int c = 0; c < 9; c++)
                {
                    firmware[c] = rstate.stateFlags[c] ? 1 : 0;
                }
                // Written into the row's own settings model, which populateRows created fresh for
                // this row.
                rstate.settings.powerUpConfig = rstate.rowIndex;

                ConfigDownloader dl = new ConfigDownloader(
                        		rstate.treeRoot.getPrinterProperties().getName(),
                 				rstate.settings, firmware,ix);

                // Kept so dispose can cancel it; the dialog also observes it to receive its
                // notifications.
                rstate.handler = dl;
                dl.addObserver(this);
                executor.add(dl);
            }



        }else if(source == cancelButton)
        {
        	dispose();
        }
    }

    /**
     * Overrides JFrame.dispose so every close path, the window close box or Cancel, first cancels
     * each row's downloader and clears the reference; the wait cursor covers that loop.
     */
    public void dispose()
    {
        setBusy(true);
        for (int ix = 0; ix < rows.size(); ix++)
        {
            PrinterTreeNodeState rstate = (PrinterTreeNodeState)rows.elementAt(ix);
            if (rstate.handler != null)
            {
                // cancel any running download
                rstate.handler.dispose();
                rstate.handler = null;
            }
        }
        super.dispose();
        setBusy(false);
    }

    public void setBusy(boolean val)
    {
        setCursor(new Cursor(val ? Cursor.WAIT_CURSOR : Cursor.DEFAULT_CURSOR));
    }

    /**
     * Adapts the dialog's rows vector for JTable: one row per state and columns from columnNames,
     * with values read and written directly on the state objects.
     */
    static class DownloadTableModel extends AbstractTableModel
    {
        private final PrinterDownloadDialog dialog;

        public DownloadTableModel(PrinterDownloadDialog pcDialog)
        {
            dialog = pcDialog;
        }

        public int getColumnCount()
        {
            return columnNames.length;
        }

        public int getRowCount()
        {
            return dialog.rows.size();
        }

        /**
         * Returns null for a row past the end or a column not handled below; flag and toggle
         * columns become Boolean values.
         */
        public Object getValueAt(int rowIndex, int colIndex)
        {
            Object returnValue = null;
            if (rowIndex < dialog.rows.size())
            {
                PrinterTreeNodeState rstate = (PrinterTreeNodeState)dialog.rows.elementAt(rowIndex);
                int fIndex = colIndex - COL_FIRST_CHECK;
                if (fIndex >= 0 && fIndex < 9) 
                {
                    returnValue = new Boolean(rstate.stateFlags[fIndex]); 
                }
                else
                {
                    switch (colIndex)
                    {
                        case COL_ENABLE:
                            returnValue = new Boolean(rstate.visible);
                            break;
                        case COL_PRINTER:
                            // Uses an empty string when the row has no tree root or properties, so
                            // the cell never shows null.
                            returnValue = rstate.treeRoot != null && rstate.treeRoot.getPrinterProperties() != null
                        	   ? rstate.treeRoot.getPrinterProperties().getName()
                               : "";
                            break;
                        case COL_PROGRESS:
                            returnValue = messages.getString(rstate.statusText);
                            break;
                        case COL_PROGRAM:
                            returnValue = new Boolean(rstate.expanded);
                            break;
                        case COL_VALIDATE:
                            returnValue = new Boolean(rstate.enabled);
                            break;
                        case COL_FLASH:
                            returnValue = new Boolean(rstate.selected);
                            break;
                        case COL_POWER_UP:
                            // Example: rowIndex 2 shows modeNames[3], the label "2".
                            returnValue = modeNames[rstate.rowIndex + 1];
                            break;
                    }
                }
            }
            return returnValue;
        }

        public String getColumnName(int column)
        {
            return columnNames[column];
        }

        /**
         * Takes the class of row 0's value, so Boolean columns get JTable's check-box rendering
         * and editing.
         */
        public Class getColumnClass(int c)
        {
            return getValueAt(0, c).getClass();
        }

        /**
         * Printer name and progress are display-only; every other column, including the power-up
         * combo, is editable.
         */
        public boolean isCellEditable(int row, int col)
        {
            return !(col == COL_PRINTER || col == COL_PROGRESS);
        }

        /**
         * The cast depends on the column: flag and toggle columns expect a Boolean, and power-up
         * expects the String chosen from modeNames; rows past the end are ignored.
         */
        public void setValueAt(Object aValue, int row, int col)
        {
            if (row < dialog.rows.size())
            {
                PrinterTreeNodeState rstate = (PrinterTreeNodeState)dialog.rows.elementAt(row);
                int fIndex = col  - COL_FIRST_CHECK;
                if (fIndex >= 0 && fIndex < 9) 
                {
                    rstate.stateFlags[fIndex] = ((Boolean)aValue).booleanValue();
                }
                else
                	{
                    switch (col)
                    {
                        case COL_ENABLE:
                            rstate.visible = ((Boolean)aValue).booleanValue();
                            break;
                        case COL_PROGRAM:
                            rstate.expanded = ((Boolean)aValue).booleanValue();
                            break;
                        case COL_VALIDATE:
                            rstate.enabled = ((Boolean)aValue).booleanValue();
                            break;
                        case COL_FLASH:
                            rstate.selected = ((Boolean)aValue).booleanValue();
                            break;
                        // Linear search for the chosen name; for "3", mIndex stops at 4 and
                        // rowIndex becomes 3.
                        case COL_POWER_UP:
                            int mIndex = 0;
                            for (; mIndex < modeNames.length && 
                                !((String)aValue).equals(modeNames[mIndex]); mIndex++);
                            rstate.rowIndex = mIndex - 1;
                            break;
                    }
                }
            }
        }
    }

}
