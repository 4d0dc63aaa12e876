/*
 * Shows barcode verification results from a VerifySession in a table window, for one of two cases:
 * the connecting constructor opens a session on the selected printer and writes a fresh capture
 * file, and the other constructor shows a session that already exists. ResultsTableModel reads its
 * rows from the session's BarcodeDatabase. Every two seconds a java.util.Timer task hands
 * notifyRowsAdded to the Swing thread, which announces any new rows and can auto-scroll to the
 * last one. Menu actions registered through ComponentLocator lead to close, save, delete, clear
 * and details. closeWindow stops the timer and, for a connecting frame, closes the session and
 * deletes the capture file.
 */
package com.dalvivik.pma.barcodeverify;

import com.dalvivik.pma.pdb.PrinterDataBase;
import com.dalvivik.pma.products.ProductFrame;
import com.dalvivik.pma.util.ComponentLocator;
import com.dalvivik.pma.config.PrinterConnection;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.ItemSelectable;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumnModel;

/*
 * 
 *   class	    BarcodeVerificationFrame
 *
 *   description    window that allows user to view results of band scans.
 *
 */

public class BarcodeVerificationFrame extends JFrame 
	implements TableModelListener, OdvCaptureFrame
{
    /**
     * Static, so it is shared by every frame and by the static nested classes, which read headers
     * and labels from it; each frame's constructor replaces it.
     */
    static ComponentLocator resources = null;

    /**
     * Assigned only by the connecting constructor, so a frame built from an existing session sees
     * whatever an earlier connecting frame stored here.
     */
    static PrinterDataBase printerDataBase = null;

    /**
     * True only for a frame built by the connecting constructor; it selects the status text in
     * updateStatus and whether closeWindow closes the session and deletes the capture file.
     */
    boolean connected = false;
    
    /**
     * Reported by isFinished; set when printer selection is refused, when the capture file cannot
     * be opened, or when the window closes.
     */
    boolean finished = false;

    boolean updated = false;
    
    JFrame parent = null;
        
    VerifySession verifier;
    
    JMenuBar menuBar;
        
    /**
     * At most one details window is kept; a new one closes the previous one first.
     */
    DetailsFrame detailsFrame = null;

    Timer refreshTimer = null;
    
    ResultsTableModel tableModel;

    /**
     * Because a column model is given to the JTable constructor, the table does not create columns
     * itself; configureTable fills this model with createDefaultColumnsFromModel.
     */
    TableColumnModel columnModel = new EClosure(this);

    JTable  table; 
    
    JLabel statusLabel = new JLabel("");
    
    JCheckBox autoScrollBox;

    JCheckBox labelsOnlyBox;

    Box bottomPanel = Box.createHorizontalBox();
    
    JScrollPane tableScroll;


    /**
     * True when the product type is 3 or 4; it picks the ".dm" capture file name and the other
     * title key.
     */
    private boolean dataMatrix = false;

    /**
     * Loads the shared resources; if this fails the exception is printed and construction carries
     * on.
     */
    public BarcodeVerificationFrame()
    {
                try
                {
                	resources = new ComponentLocator('e', "com.dalvivik.pma.resources.BarcodeVfy");
                }
                catch (Exception e)
                {
                        System.out.println("Exception in constructor BarcodeVerificationFrame(),\n\n" + e.toString());        
                } 
    }

    /**
     * Constructor for a frame connected to the selected printer.
     * 
    */
    public BarcodeVerificationFrame(JFrame parent)
    {
    	
        // Runs first so that resources are loaded before initialize reads labels from them.
        this();
        connected = true;
        this.parent = parent;
        ProductFrame p = (ProductFrame) parent;

        printerDataBase = ProductFrame.getPrinterDatabase();
                        
        // When selection is refused the method returns before any session or window exists, and
        // isFinished then reports true.
        if (!printerDataBase.mustBePrinterSelection(this))
        {
            finished = true;
            return;
        }

        if ((ProductFrame.getProductType() == 3) || (ProductFrame.getProductType() == 4))
        {
            dataMatrix = true;
        	
        }
        
        File captureFile;
        if (dataMatrix)
        {
            captureFile = new File("temp.dm");
        }
        else
        {
            captureFile = new File("temp.odv");
        }
        // Only the name ("temp.dm" when dataMatrix, otherwise "temp.odv") is passed on; the old
        // file is deleted first so the session opens a fresh one.
        String fileName = captureFile.getName();
        captureFile.delete();
        captureFile = null;
        verifier = new VerifySession(this, printerDataBase.getSelection().getPrinterProperties(), fileName);
        // The order is fixed: open the capture file, start the session, build the window (the
        // table reads the session's database), and connect last.
        if (verifier.openCaptureFile())
        {
            verifier.start();
            initialize();
            verifier.connect();
        }
        else
        {
            // No window is shown; isFinished reports true.
            finished = true;
        }
        
    }
    
    /**
     * Constructor for a frame showing an existing session.
     * 
    */
    public BarcodeVerificationFrame(JFrame parent, VerifySession verifier)
    {
        // connected stays false, so closing this frame leaves the given session open and its
        // capture file in place.
        this();
        this.parent = parent;
        this.verifier = verifier;
        
        if ((ProductFrame.getProductType() == 3) || (ProductFrame.getProductType() == 4))
        {
            dataMatrix = true;
        }
        
        initialize();
    }
        
    void initialize()
    {
        // One listener serves both checkboxes.
        FilterItemListener fil = new FilterItemListener();
        autoScrollBox = new JCheckBox(resources.getString("jcAutoScroll"), true);
        autoScrollBox.addItemListener(fil);
        // The listener is already attached, so this deselect fires itemStateChanged while
        // tableModel is still null; the listener's null guard makes it return.
        autoScrollBox.setSelected(false);
        
        labelsOnlyBox = new JCheckBox(resources.getString("jcLabelsOnly"), true);
        labelsOnlyBox.addItemListener(fil);
        labelsOnlyBox.setSelected(false);

        // The frame passes itself as both owner and frame.
        tableModel = new ResultsTableModel(this, this);
        table = new JTable(tableModel, columnModel);
        
        configureTable();
        layoutComponents();

        // pack lays out the components so the table has a width; centerWindow then replaces the
        // packed size.
        pack();
        centerWindow();
        
        // catch the close event so we can stop the verifier
        addWindowListener(new WindowCloseAdapter(this, this));

        if (dataMatrix)
        {
            // The data matrix case uses the "dvEPCViewer" text and the other case the "Title"
            // text, each followed by the session's file name in brackets.
            setTitle(resources.getText("dvEPCViewer") + " [" + verifier.getFileName() + "]");
        }
        else
        {
            setTitle(resources.getTitleText("Title") + " [" + verifier.getFileName() + "]");
        }
        // Sets the status text before the window becomes visible; after that, tableChanged keeps
        // it current.
        updateStatus();
        setVisible(true); 
        
        // The timer polls for new rows every 2000 ms after a 2000 ms delay; closeWindow cancels
        // it.
        refreshTimer = new Timer();
        refreshTimer.schedule(new RefreshTask(this), 2000, 2000);
    }
    
    /**
     * The width is the smaller of 70% of the screen width and the table width, and the height is
     * half the screen. For example, on a 1920-pixel screen with a 900-pixel table, idealWidth is
     * 1344, which is larger than 900, so the width becomes 900.
     */
    void centerWindow()
    {
        Toolkit toolkit = Toolkit.getDefaultToolkit();
        Dimension ss = toolkit.getScreenSize();

        // ensure window isn't too wide
        int maxWidth   = table.getWidth();
        int idealWidth = ss.width * 7 / 10;
        if (idealWidth > maxWidth)
        {
            idealWidth = maxWidth;
        }
        setSize(idealWidth, ss.height * 1 / 2);

        Dimension ms = getSize();
        // Centres the window using the final size.
        setLocation((ss.width - ms.width) / 2, (ss.height - ms.height) / 2);            
    }
    
    void layoutComponents()
    {
        AbstractAction action;

        // register the actions used by the menu bar
        String[] actions = {"save", "close", "delete", "clear", "barcodeDetails", "odvReports" };
        // Each name becomes a ToolbarAction registered under its NAME value. Registration must
        // come before createMenuBar so the menu items find their actions. "odvReports" has no
        // branch in actionPerformed, so it shows the "No action defined yet" message.
        for (int i = 0; i < actions.length; i += 1)
        {
            action = new ToolbarAction(this, this, actions[i]);
            resources.registerAction(action.getValue(Action.NAME), action);
        }
        
        menuBar = resources.createMenuBar();
        setJMenuBar(menuBar);
        
        // BorderLayout string constraints: the table fills the centre and the status bar sits
        // below it.
        tableScroll = new JScrollPane(table);
        getContentPane().add(tableScroll, "Center");
        getContentPane().add(bottomPanel, "South");
        
        // The glue pushes the two checkboxes to the right edge and leaves the status label on the
        // left.
        bottomPanel.add(statusLabel);
        bottomPanel.add(Box.createHorizontalGlue());
        bottomPanel.add(labelsOnlyBox);
        bottomPanel.add(autoScrollBox);
    }

    /**
     * Configure the table.
     */	
    void configureTable()
    {
        // setup column header click handling
        setupHeader(table);

        // add mouse handling for table rows
		setupRowClicks(table);
        
        // listen for table data changes
        tableModel.addTableModelListener(this);

        // set cell selection properties        
		table.setCellSelectionEnabled(false);
        // Called after setupRowClicks, which turns row selection off; the next line turns it back
        // on so getSelectedRow works for delete and details.
        table.setColumnSelectionAllowed(false);
        table.setRowSelectionAllowed(true);
        
        // Single selection means getSelectedRow identifies exactly the row used by delete and
        // details.
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        
        //table auto resize
        table.createDefaultColumnsFromModel();
        // Columns keep their own widths, and the scroll pane scrolls horizontally instead of
        // squeezing them.
        table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);

        // custom renderer for deviation values
        table.setDefaultRenderer((barcodeDeviationClass == null ? (barcodeDeviationClass = classForName("com.dalvivik.pma.bvfy.BarcodeDeviation")) : barcodeDeviationClass), new BarcodeCellRenderer());
		
	    // Works only because the createDefaultColumnsFromModel call above has filled the column
	    // model; column 1 holds the JLabel status values.
	    table.getColumnModel().getColumn(1).setCellRenderer(new StatusCellRenderer(this));
    }

    /**
     * Setup column header click handling.
     * 
     * @param table the JTable object.
     */	
    public void setupHeader(JTable table)
    {
		// do not allow column selection 
    	table.setColumnSelectionAllowed(false);
        
     	// add listener for clicks in table header
    	EClosure2 hcl = new EClosure2(this, table);
    	// The header mouse listener is attached to the table header, not to the table body.
    	table.getTableHeader().addMouseListener(hcl);
    }

    void setupRowClicks(JTable table)
    {
    	// Row selection is off here; configureTable turns it back on after this call.
    	table.setRowSelectionAllowed(false);
    	
    	// Double-clicks on a row reach openDetails through this listener.
    	RowClickListener rcl = new RowClickListener(this, table);
		table.addMouseListener(rcl);
    }
    
    /**
     * Called when a change is made to the contents of the table.
     * 
     */	
    public void tableChanged(TableModelEvent e)
    {
        // update the status label
        updateStatus();        
    }
    
    /**
     * Returns the selected row from the table, assuming selection
     * is being used and row selection is allowed.
     */
    public int getSelectedRow()
    {
        // Returns -1 when no row is selected; every caller here checks for a value of 0 or more.
        return table.getSelectedRow();
    }

	/**
	 * Updates the status line at the bottom of the frame.
	 * 
	 */
	public void updateStatus()
	{
	    // Connected frames show the localized session status plus its backlog text; other frames
	    // show the localized "file" label and the session's display name.
	    if (connected)
        {
	        statusLabel.setText("Connection Status: " + resources.getString(verifier.getStatus()) + verifier.getBacklogText());
        }
	    else
        {
	        statusLabel.setText(resources.getString("file") + " = " + verifier.getDisplayName());
        }
	}

	/**
	 * Returns the barcode that was selected in the table view, as determined by the index.
	 * 
	 * @param index the index that correlates to the record where all barcode info stored is kept
	 */
	public Barcode getBarcodeAt(int index)
	{
	    // The argument is a barcode index, not a table row; callers convert it first with
	    // toBarcodeIndex.
	    return tableModel.getBarcode(index);
	}

    // ====================

    /**
     * Implement required methods from OdvCaptureFrame interface.
     * 
     */
	public void onDataLoaded(Object[] values)
	{
	}

    /**
     * The OdvCaptureFrame methods from here down return fixed values or do nothing, except
     * isFinished, onPrinterEvent and attachPrinter.
     */
    public int[] getIndices()
    {
        return new int[0];
    }

    public boolean[] getFlags()
    {
        return new boolean[0];
    }

    public boolean isFinished()
    {
        return finished;
    }

    public boolean isReadOnly()
    {
        return false;
    }
    
    public boolean canSave()
    {
        return false;
    }

    public int getPollInterval()
    {
        return 300;
    }

    public int getDefaultMode()
    {
        return 1;
    }

    public int getStatus()
    {
        return 0;
    }
    
    /**
     * Every printer event, whatever its code or message, only sets the updated flag.
     */
    public void onPrinterEvent(int event, String msg)
    {
        markUpdated();
    }
    
    public void markUpdated()
    {
        updated = true;
    }

    public void onRefresh()
    {
    }
    
    /**
     * Delegates to the static printer database set by a connecting frame.
     */
    public PrinterConnection attachPrinter(String printerName)
    {
        return printerDataBase.attachPrinter(printerName);
    }
    
    public void setConnection(PrinterConnection c)
    {
    }
    
    // ====================
	
    /**
     * Class to encapsulate data contained in results table.
     * 
     */
	static class ResultsTableModel extends AbstractTableModel
	{
		/**
		 * Column titles come from the "odvMgrTableHeaders" string array, and the column count
		 * follows its length.
		 */
		String[] headers;

		BarcodeVerificationFrame frame;

	    /**
	     * Despite the name, this holds the last row index already announced to the table, because
	     * notifyRowsAdded stores getRowCount() minus 1.
	     */
	    int rowCount;

	    int lastRow;

	    /**
	     * The frame builds this model with itself as both owner and frame.
	     */
	    private final BarcodeVerificationFrame owner;

        /**
         * Construct an instance of this class.
         * 
         * @param owner Enclosing window.
         * @param frm Parent window for this class.
        */
	    public ResultsTableModel(BarcodeVerificationFrame owner, BarcodeVerificationFrame frm)
	    {
	        this.owner = owner;
            rowCount = 0;
            lastRow = 0;
	        frame = frm;
	        
	        headers = resources.getStringArray("odvMgrTableHeaders");
	    }
	    
	    /**
	     * Null when the session has no database; every accessor below checks for this.
	     */
	    public BarcodeDatabase getResults()
	    {
	        return frame.verifier.getBarcodeDatabase();
	    }

        /**
         * Returns a real index to a record, given the index value
         * used for the table row.  That is, this method returns the 
         * correct index value for a barcode, using the table models 
         * view of the barcode data as a reference for the search.
         * 
         * @param tableIndex row index in the table
         * @return index of the barcode record
         */       
        int toBarcodeIndex(int tableIndex)
        {
            // With labels-only checked, the database maps the table row to a record index;
            // otherwise the row is the index. For example, with the box unchecked, row 5 maps to
            // record 5.
            return frame.labelsOnlyBox.isSelected() && getResults() != null ? getResults().getIndex(tableIndex) : tableIndex;
        }

	    /**
	     * Announces only growth. It takes the last row index, clamps it at 0, and fires an insert
	     * from the last announced index up to it. When the count has not grown, nothing is fired
	     * and rowCount keeps its value.
	     */
	    void notifyRowsAdded()
	    {
	        int rows = getRowCount()-1;
	        
	        if (rows < 0)
	        {
	            rows = 0;
	        }
	        
	        if (rows > rowCount)
	        {
	            // For example, with rowCount 3 and 7 rows, rows is 6, so rows 3 through 6 are
	            // announced and rowCount becomes 6.
	            fireTableRowsInserted(rowCount, rows);
	            
		        if (frame.autoScrollBox.isSelected())
		        {
		            // The scroll is queued, so it runs after the table has taken the new rows.
		            SwingUtilities.invokeLater(new ScrollToLastRowTask(this));
		        }
		        // The queued scroll reads getRowCount when it runs, not this stored value.
		        rowCount = rows;
	        }
	    }

	    void refresh()
	    {
	    }

        /**
         * The index is already a barcode index; deleteSelected converts the table row before
         * calling this.
         */
        void deleteRow(int index)
        {
            if (getResults() != null)
            {
                getResults().noteRecord(index);
                notifyRowsAdded();
            }
        }

        void clearRows()
        {
            if (getResults() != null)
            {
                getResults().onClose();
                notifyRowsAdded();
            }
        }

	    public int getRowCount()
        {
	        if (getResults() == null)
            {
                return 0;
            }
            else
            {
                // Labels-only mode counts with getNextIndex; otherwise the count is countRecords.
                return frame.labelsOnlyBox.isSelected() ? getResults().getNextIndex() : getResults().countRecords();
            }
        }

        public int getColumnCount()
        {
            return headers.length;
        }

        public String getColumnName(int index)
        {
            return headers[index];
        }

        /**
         * The table row is mapped to a barcode index first. Column 0 and column 3 give strings,
         * column 1 a JLabel for StatusCellRenderer, column 2 a BarcodeDeviation, and any other
         * column an empty string.
         */
        public Object getValueAt(int row, int col)
        {
            Object[] rowData = getRowData(toBarcodeIndex(row));
            switch (col)
            {
                case 0:
                    return (String)rowData[0];
                    
                case 1:
                    // A new JLabel is made on each call, so colour changes by the status renderer
                    // don't carry over to other cells or repaints.
                    return new JLabel((String)rowData[1]);
                
                case 2:
                {
                    BarcodeDeviation comp = new BarcodeDeviation();
                    Integer value = (Integer)rowData[2];
                    // A null value shows a blank cell, 131072 shows the text "Comm Error", and any
                    // other value is set as the deviation value.
                    if (value == null)
                    {
                        comp.setAlternateView(new JLabel(""));
                    }
                    else if (value.intValue() == 131072)
                    {
                        comp.setAlternateView(new JLabel("Comm Error"));
                    }
                    else
                    {
                        comp.setValue(value);
                    }
                    
                    return comp;
                }
                
                case 3:
                    return (String)rowData[3];
            }
            return "";
        }

        public Barcode getBarcode(int row)
        {
            Barcode barcode = null;
            if (getResults() != null)
            {
                try
                {
                    // A read failure is printed and null is returned.
                    barcode = getResults().getRecordData(row);
                }
                catch (IOException ioe)
                {
                    System.out.println("Error reading ODV barcode " + ioe);
                }
            }
            return barcode;
        }

        public Object[] getRowData(int row)
        {
            Object[] rowData = null;
            if (getResults() != null)
            {
                try
                {
                    rowData = getResults().getRecordFields(row);
                }
                catch (IOException ioe)
                {
                    System.out.println("Error reading ODV barcode " + ioe);
                }
            }
            return rowData;
        }

        public Class getColumnClass(int c)
        {
            // The class comes from row 0's value; for column 2 that is BarcodeDeviation, so the
            // renderer registered for that class in configureTable applies.
            return getValueAt(0, c).getClass();
        }
    }
	
	/**
	 * Class that responds to toggling of the auto-scroll and
	 * labels-only checkboxes.
	 * 
	 */
	class FilterItemListener implements ItemListener
	{
	    /**
	     * Toggling either box resets the announced index to 0 and announces the rows again, so the
	     * view picks up the new filter or scroll setting.
	     */
	    public void itemStateChanged(ItemEvent e)
	    {
	        ItemSelectable source = e.getItemSelectable();
            
            // Null during initialize, when the checkboxes are deselected before the model exists.
            if (tableModel == null)
            {
                return;
            }
            
	        if (source == autoScrollBox || source == labelsOnlyBox)
	        {
	            tableModel.rowCount = 0;
	            tableModel.notifyRowsAdded();
	        }
	    }
	}
	
	/**
	 * Class to provide simple actions attached to the menu items
	 * of the window.
	 * 
	**/
	static class ToolbarAction extends AbstractAction
	{
	    BarcodeVerificationFrame frame;

	    private final BarcodeVerificationFrame owner;

	    public ToolbarAction(BarcodeVerificationFrame owner, BarcodeVerificationFrame fr, String name)
	    {
	        super(name);
	        this.owner = owner;
	        frame = fr;
	    }
	    
	    public void actionPerformed(ActionEvent e)
	    {
            Object source = e.getSource();
	        // The command is the name given at construction, not the event source.
	        String command = getValue(Action.NAME).toString();

            if (command.equals("close"))
            {
                owner.closeWindow();
            }
            else if (command.equals("barcodeDetails"))
            {
                int selected = owner.getSelectedRow();
                if (selected >= 0)
                {
                    if (owner.detailsFrame != null)
                    {
                        owner.detailsFrame.close();
                    }
                    // Works like openDetails: it closes any previous details window and converts
                    // the table row to a barcode index before the lookup.
                    owner.detailsFrame = new DetailsFrame(selected, owner.getBarcodeAt(owner.tableModel.toBarcodeIndex(selected)));
                }
            }
            else if (command.equals("save"))
            {
                owner.save();
            }
            else if (command.equals("clear"))
            {
                owner.clearResults();
            }
            else if (command.equals("delete"))
            {
                owner.deleteSelected();
            }
	        else
	        {
	            // Reached by "odvReports" and by any name without a branch above.
	            JOptionPane.showMessageDialog(frame, "No action defined yet for " + command, "Message", JOptionPane.INFORMATION_MESSAGE);
	        }
	    }
	}	
	
    /**
     * Called by RowClickListener on a double-click; it does nothing when no row is selected.
     */
    void openDetails()
    {
        int selected = getSelectedRow();
        if (selected >= 0)
        {
            if (detailsFrame != null)
            {
                detailsFrame.close();
            }
            detailsFrame = new DetailsFrame(selected, getBarcodeAt(tableModel.toBarcodeIndex(selected)));
        }
    }
    
    /**
     * Receive window closing event so we can stop the verifier.
     */
    void onWindowClosing(WindowEvent e)
    {
        closeWindow();
    }
    
    /**
     * Cancelling the timer first stops further refresh tasks from touching a disposed window.
     */
    void closeWindow()
    {
        if (refreshTimer != null)
        {
            refreshTimer.cancel();
        }
        if (connected)
        {
            // Session and temporary capture file belong only to a connected frame; a frame
            // viewing an existing session only disposes itself.
            verifier.close();
            
            File captureFile;
            if (dataMatrix)
            {
                captureFile = new File("temp.dm");
            }
            else
            {
                captureFile = new File("temp.odv");
            }
            
            captureFile.delete();
            captureFile = null;
        }
        
        dispose();
        // Set after dispose, so isFinished reports true once the window is gone.
        finished = true;
    }
    
    void requestClose()
    {
        closeWindow();
    }
    
    void save()
    {
    }

    /**
     * Converts the selected table row to a barcode index before deleting; nothing happens without
     * a selection.
     */
    void deleteSelected()
    {
        int toDelete = getSelectedRow();
        if (toDelete >= 0)
        {
            tableModel.deleteRow(tableModel.toBarcodeIndex(toDelete));
        }
    }

    void clearResults()
    {
        // When the table is empty the database is left untouched.
        if (tableModel.getRowCount() == 0)
        {
            return;
        }
        tableModel.clearRows();
    }

    /**
     * Renderer for the label status column.
     * 
     */
    static class StatusCellRenderer extends DefaultTableCellRenderer 
    {
        private final BarcodeVerificationFrame owner;

        StatusCellRenderer(BarcodeVerificationFrame owner)
        {
            this.owner = owner;
        }

        /**
         * The value is the JLabel made by column 1 of the table model. Text that starts with
         * "Pass" or "Comm Error" keeps its default colour, and any other text turns red. The label
         * itself is returned, so this renderer's own selection colours are not applied.
         */
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row , int column)
        {
            Component comp = null;
            JLabel label = (JLabel)value;
            if (label.getText().indexOf("Pass") == 0 || label.getText().indexOf("Comm Error") == 0)
            {
                comp = label;
            }
            else
            {
                label.setForeground(Color.red);
                comp = label;
            }
            
            return comp;
        }
    }

    static class WindowCloseAdapter extends WindowAdapter
    {
        BarcodeVerificationFrame frame;
        private final BarcodeVerificationFrame owner;

        WindowCloseAdapter(BarcodeVerificationFrame owner, BarcodeVerificationFrame fr)
        {
            this.owner = owner;
            frame = fr;
        }
        
        public void windowClosing(WindowEvent e)
        {
            // Delegates to the frame, which runs closeWindow.
            frame.onWindowClosing(e);
        }
    }

    /**
     * Runs on the timer thread and hands the table update to the Swing event thread.
     */
    static class RefreshTask extends TimerTask
    {
        private final BarcodeVerificationFrame owner;

        public RefreshTask(BarcodeVerificationFrame owner)
        {
            this.owner = owner;
        }
        public void run()
        {
            SwingUtilities.invokeLater(new Runnable()
            {
                public void run()
                {
                    // Skips the update while the model does not exist yet.
                    if (owner.tableModel != null)
                    {
                        owner.tableModel.notifyRowsAdded();
                    }
                }
            });
        }
    }

    /**
     * Filled on first use by configureTable through classForName and reused afterwards.
     */
    static Class barcodeDeviationClass;
    static Class classForName(String className)
    {
        try
        {
            return Class.forName(className);
        }
        catch (ClassNotFoundException cnfe)
        {
            // Turns the checked ClassNotFoundException into an Error, so callers need no throws
            // clause.
            throw new NoClassDefFoundError(cnfe.getMessage());
        }
    }    
}
