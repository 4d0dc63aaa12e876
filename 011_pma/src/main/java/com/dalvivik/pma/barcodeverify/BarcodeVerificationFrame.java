/*
 * Shows barcode or RFID verification records in a Swing table that reads them from the verifier's
 * database through BarcodeTableModel. One constructor opens its own connection to the selected
 * printer, clears a temporary file and starts loading. The other wraps an existing LabelVerifier
 * and probes its first row to choose the gen2 layouts. buildUi creates the model, table, menus and
 * status bar, then starts a java.util.Timer whose task posts fireNewRows to the event thread every
 * two seconds so newly read rows appear. closeWindow cancels the timer, shuts down a verifier the
 * frame owns and disposes the frame.
 */
package com.dalvivik.pma.barcodeverify;

import com.dalvivik.pma.printerdb.PrinterDataBase;
import com.dalvivik.pma.products.ProductFrame;
import com.dalvivik.pma.util.MessageBundle;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.ItemSelectable;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.AbstractAction;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JMenuBar;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * The frame that hosts the barcode verification view.
 */

public class BarcodeVerificationFrame extends javax.swing.JFrame
              implements TableModelListener, BarcodeVerifier {

  

  /**
   * Static, so all frames share it; each constructor reloads it, and buildUi, the model and
   * updateStatus read it, so it must be loaded before buildUi runs. A load failure is only
   * printed.
   */
  static MessageBundle resources = null;
  
  PrinterDataBase printerDatabase = null;
  
  /**
   * True only for a frame that opened its own connection. updateStatus then shows connection state
   * instead of a file name, and closeWindow shuts down viewSource and deletes the temporary file.
   */
  boolean liveConnection = false;

  /**
   * Set when printer selection is declined or the window closes; isActive returns it.
   */
  boolean finished = false;
  
  boolean dirty = false;
  
  javax.swing.JFrame parent = null;
  LabelVerifier viewSource;
  JMenuBar menuBar;
  DetailsFrame detailsView = null;
  Timer refreshTimer = null;
  /**
   * Set only by the second constructor, before buildUi, because the model constructor reads it to
   * choose headers and getValueAt reads it to choose the column layout.
   */
  boolean gen2Mode = false;

  BarcodeTableModel tableModel;
  
  /**
   * Widths are assigned by the order in which columns are added: the first five get 80 pixels and
   * the sixth 500. Any later column is dropped. The counter never resets, so it counts every
   * addColumn call over the life of this model.
   */
  TableColumnModel columnModel = new DefaultTableColumnModel() {
	int columnIndex = 0;
	
	public void addColumn(TableColumn c) {
		switch (columnIndex) {
	    case 0:
	      c.setPreferredWidth(80);
	      super.addColumn(c);
	      break;
	      
	    case 1:
	      c.setPreferredWidth(80);
	      super.addColumn(c);
	      break;
	      
	    case 2:
	      c.setPreferredWidth(80);
	      super.addColumn(c);
	      break;
	      
	    case 3:
	      c.setPreferredWidth(80);
	      super.addColumn(c);
	      break;
	      
	    case 4:
	      c.setPreferredWidth(80);
	      super.addColumn(c);
	      break;
	   
	    case 5:
	      c.setPreferredWidth(500);
	      super.addColumn(c);
	      break;
	      
	    default:
		  break;
	    }
		columnIndex++;
	}
  };
  
  JTable table;

  JLabel statusLabel = new JLabel(""); 
  JCheckBox autoScrollBox;
  JCheckBox labelsOnlyBox;
  javax.swing.Box bottomPanel = javax.swing.Box.createHorizontalBox();
  javax.swing.JScrollPane scrollPane;
    /**
     * Set true only by the second constructor, for product types 3, 4 and 5; the live constructor
     * leaves it false.
     */
    private boolean rfidMode = false;

  public BarcodeVerificationFrame() {
    super();
    
    try {
      resources = new MessageBundle('e', "com.dalvivik.pma.resources.BarcodeVfy");
    }
    catch (Exception ex) {
      System.out.println ("Exception in constructor BarcodeVerificationFrame(),\n\n" + ex.toString());
    }

  }

  /**
   * Opens a live connection. If the database reports no usable printer selection, the frame is
   * marked finished and returns with no UI built and nothing shown.
   */
  public BarcodeVerificationFrame(javax.swing.JFrame parent) {
    this();

    liveConnection = true;

    this.parent = parent;
 
    printerDatabase = com.dalvivik.pma.products.ProductFrame.getDatabase();
    rfidMode = false;
    if (!printerDatabase.mustBePrinterSelection(this)){
    	finished = true;
    	return;
    }
    
    //delete the temporary file
    File f = new File("temp.dm");
    // Any leftover file is deleted before its bare name is handed to LabelVerifier.
    String pn = f.getName();
    f.delete();
    f = null;
    
    // The steps run in a fixed order: connect, build the UI (which starts the refresh timer), then
    // start loading, so the table is already polling when rows arrive.
    viewSource = new LabelVerifier(this, printerDatabase.getSelection().getPrinterProperties(),pn);
   
    viewSource.reconnect();
    
    buildUi();

    viewSource.startLoad();
  }

  public BarcodeVerificationFrame(javax.swing.JFrame parent, LabelVerifier viewSource) {
    this();
    
    this.parent = parent;

    this.viewSource = viewSource;
    
    if ((ProductFrame.getProductType() == 3) || (ProductFrame.getProductType() == 5) || (ProductFrame.getProductType() == 4))
	{
    	rfidMode = true;
	}
    // Reads record 0 and treats a value above 1 in its column 7 as gen2; for example, 2 selects
    // gen2 headers. No row or an IOException leaves gen2Mode false.
    if (viewSource.reader != null) {
    	try {
			Object[]pack = viewSource.reader.readRow(0);
			if (pack == null )
				gen2Mode = false;
			else {
                if ((Integer)pack[7] > 1)
                    gen2Mode = true;
                else
                    gen2Mode = false;
			}
		} catch (IOException e) {
			
		}
    }
    buildUi();
  }
  
  void buildUi() {
    CheckBoxListener boxListener = new CheckBoxListener();
    autoScrollBox = new JCheckBox(resources.getString("jcAutoScroll"), true);
    autoScrollBox.addItemListener(boxListener);
    // The boxes are created checked and then unchecked. The listener fires here, but tableModel is
    // still null, so it returns early.
    autoScrollBox.setSelected(false);
    
    labelsOnlyBox = new JCheckBox( resources.getString("jcLabelsOnly"), true);
    labelsOnlyBox.addItemListener(boxListener);
    labelsOnlyBox.setSelected(false);

    // Must come after rfidMode and gen2Mode are set, because the model picks its header array in
    // its constructor.
    tableModel = new BarcodeTableModel(this, this);
    
    table = new JTable(tableModel, columnModel);
    configureTable();
    
    layoutComponents();
    pack();
    centerWindow();
    
    addWindowListener(new FrameCloseListener(this, this));
    
    // Picks one of three title keys: EPCD for product type 5, EPC for the other RFID types, or the
    // prefixed barcode title.
    if (rfidMode) {
    	if (ProductFrame.getProductType() == 5) {
    		setTitle(resources.getText("epcdUtilViewer") + " ["
      			+ viewSource.getPrinterName() + "]");
    	}
    	else
    	{
      	setTitle(resources.getText("dvEPCViewer") + " ["
      			+ viewSource.getPrinterName() + "]");
    	}
    }
    else
  	setTitle(resources.getPrefixedString("Title") + " ["
  			+ viewSource.getPrinterName() + "]");
  	
  	
  	
    updateStatus();
    setVisible(true);
    
    // The timer polls for new rows on its own thread every 2 seconds, starting 2 seconds after the
    // frame is shown, and hands each table update to the event thread.
    refreshTimer = new Timer();
    refreshTimer.schedule(new RefreshTask(this), 2000, 2000);
  }

  /**
   * Width is the smaller of the table width and 70% of the screen width, and height is half the
   * screen. The frame is then centered. Example: a 1920x1080 screen and a 1060-pixel table give a
   * 1060x540 frame at (430, 270).
   */
  void centerWindow() {
    Dimension d = Toolkit.getDefaultToolkit().getScreenSize();

    // Desired initial size of frame -- The width is based on the
    // table's width, which may change as columns change widths.
    // The height is about half the screen height.

    int tableWidth = table.getWidth();
    int screenWidth = d.width * 7 / 10;
    setSize(screenWidth > tableWidth ? tableWidth : screenWidth
                                     , d.height * 1 / 2);

    Dimension s = getSize();
    setLocation((d.width - s.width) / 2, (d.height - s.height) / 2);
  }
  
  void layoutComponents() {
    AbstractAction m;
    
    // Allow all menus called by the menu bar to be picked up by message bundle.
    String []menus = {"save", "close", "delete", 
				      "clear", "barcodeDetails", "odvReports"};
    
    // Each name becomes a MenuAction registered in the bundle under its NAME. This must happen
    // before createMenuBar so the bar can bind its items to these actions.
    for (int index = 0; index < menus.length; index++) {
      m = new MenuAction(this, this, menus[index]);
      resources.putAction(m.getValue(javax.swing.Action.NAME), m);
    }

    menuBar = resources.createMenuBar();
    setJMenuBar(menuBar);

    scrollPane = new JScrollPane(table);
    this.getContentPane().add(scrollPane, BorderLayout.CENTER);
    this.getContentPane().add(bottomPanel, BorderLayout.SOUTH);
    
    bottomPanel.add(statusLabel);
    bottomPanel.add(javax.swing.Box.createHorizontalGlue());
    bottomPanel.add(labelsOnlyBox);
    bottomPanel.add(autoScrollBox);
  }

  void configureTable() {
    configureHeader(table);

    configureRows(table);

    // Register a listener to respond to new table data
    tableModel.addTableModelListener(this);

    // Configure the table's selection qualities.

    table.setCellSelectionEnabled(false);
    table.setColumnSelectionAllowed(false);
    table.setRowSelectionAllowed(true);
    table.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);

    // Columns are created through the custom column model, which sets their starting widths.
    table.createDefaultColumnsFromModel();

    table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);

    // Deviation values get their own renderer.

    table.setDefaultRenderer(barcodeDeviationClass == null ?
    		barcodeDeviationClass = loadClass ("com.dalvivik.pma.bvfy.BarcodeDeviation")
    		: barcodeDeviationClass, new DeviationCellRenderer());

    // Also add a special case just for the status column

    TableColumnModel model = table.getColumnModel();

    // Column 1 holds the JLabel status produced by getValueAt.
    TableColumn column = model.getColumn(1);
    column.setCellRenderer(new StatusCellRenderer(this));

    // Overrides the starting widths. RFID types other than 5 widen column 2 to 300 unless gen2.
    // Type 5 gen2 widens column 4 to 500, and type 5 otherwise widens column 2. Barcode mode
    // widens column 3 to 300.
    if (rfidMode && (ProductFrame.getProductType() != 5)){
      column = model.getColumn(2);
      if (! gen2Mode)
    	  column.setPreferredWidth(300);
    }
    else if (rfidMode && (ProductFrame.getProductType() == 5)){
    	if (gen2Mode){
          column = model.getColumn(4);
          column.setPreferredWidth(500);
    	}
    	else {
          column = model.getColumn(2);
          column.setPreferredWidth(300);
    	}
    }
    else {
      column = model.getColumn(3);
      column.setPreferredWidth(300);
    }

  }

  static Class barcodeDeviationClass;
  
  static Class loadClass (String className) {
    try {
      return (Class.forName(className));
    }
    catch (ClassNotFoundException ex) {
      throw (new NoClassDefFoundError(ex.getMessage()));
    }
  }
  
  /**
   * Expects the cell value to be a JLabel and returns that label itself. Its text turns red unless
   * it starts with "Pass" or "Comm Error". getValueAt builds a new label for each call, so the
   * color does not carry between cells.
   */
  static class StatusCellRenderer extends javax.swing.table.DefaultTableCellRenderer {
    private final BarcodeVerificationFrame frame;

	StatusCellRenderer(BarcodeVerificationFrame frame) {
      this.frame = frame;
    }

    public Component getTableCellRendererComponent(JTable table
      , Object value
      , boolean isSelected
      , boolean hasFocus
      , int rowIndex
      , int colIndex) {

      // Anything other than a pass or a communication error is shown in red.
      if ( ((JLabel)value).getText().indexOf("Pass") != 0 && ((JLabel)value).getText().indexOf("Comm Error") != 0)
      		((JLabel)value).setForeground(Color.red);
      return (JLabel)value;
    }
  }

  /**
   * knownRows holds the highest row index already announced to the table; fireNewRows compares it
   * with the current count.
   */
  static class BarcodeTableModel extends AbstractTableModel {
    String[] columnHeaders;
    BarcodeVerificationFrame frame;
    int knownRows, offset;
    private final BarcodeVerificationFrame outer;

    public BarcodeTableModel(BarcodeVerificationFrame outer, BarcodeVerificationFrame frame) {
      this.outer = outer;
	knownRows = 0;
      offset = 0;

      this.frame = frame;

      // Header keys: rfidGen2 or epcduGen2 for gen2 (epcdu when the product type is 5), rfidMgr
      // for other RFID, odvMgr for barcodes.
      if (frame.rfidMode) {
        if (outer.gen2Mode && (ProductFrame.getProductType() != 5))
            columnHeaders = resources.getStringArray("rfidGen2TableHeaders");
        else if (outer.gen2Mode && (ProductFrame.getProductType() == 5))
            columnHeaders = resources.getStringArray("epcduGen2TableHeaders");
        else
        columnHeaders = resources.getStringArray("rfidMgrTableHeaders");
      }
      else
      columnHeaders = resources.getStringArray("odvMgrTableHeaders");
    }
    
    /**
     * Helper function that requests the "current" database from the
     * view source.
     */

    public BarcodeDatabase getDataSet() {
    	return frame.viewSource.getReader();
    }

    /**
     * In labels-only mode the visible row is mapped to a record index by the database; otherwise
     * the index passes through unchanged. Both deleting and opening details rely on this mapping.
     */
    int toModelRow(int rowIndex) {
      if (frame.labelsOnlyBox.isSelected()) {
        if (getDataSet() != null)
          return getDataSet().toRecordIndex(rowIndex);
      }

      return rowIndex;
    }

    /**
     * Announces rows from knownRows up to the last index, with the count minus one clamped at 0.
     * Example: knownRows 0 and 5 rows give rowsInserted(0, 4), and knownRows becomes 4. With a
     * single row the last index is 0, so no event fires.
     */
    void fireNewRows() {
      int currentRowCount = getRowCount() - 1;
      
      if (currentRowCount < 0)
        currentRowCount = 0;

      if (currentRowCount > knownRows) {
        fireTableRowsInserted(knownRows, currentRowCount);

        // Scroll to the last row, if desired.

        if (frame.autoScrollBox.isSelected()) {
          // Schedule it for later execution.

          SwingUtilities.invokeLater(new Runnable() {
            // Deferred with invokeLater so the scroll runs after the table has processed the
            // insertion.
            public void run() {
              frame.table.scrollRectToVisible(
                frame.table.getCellRect(getRowCount()-1, 0, true));
            }
          });
        }

        knownRows = currentRowCount;
      }
    }

    void reset() {
    }

    void removeRow(int rowIndex) {
      if (getDataSet() != null) {
        getDataSet().remove(rowIndex);
        fireNewRows();
      }
    }

    void clearRows() {
      if (getDataSet() != null) {
        getDataSet().clear();
        fireNewRows();
      }
    }

    /**
     * The labels-only box switches between the database's label count and record count.
     */
    public int getRowCount() {
      if (getDataSet() == null)
        return 0;

      if (frame.labelsOnlyBox.isSelected())
        return getDataSet().getLabelCount();

      return getDataSet().getRecordCount();
    }

    public int getColumnCount() {
      return columnHeaders.length;
    }

    public String getColumnName(int column) {
      return columnHeaders[column];
    }

    /**
     * The row array's layout is fixed by mode. The view column order differs from the array order,
     * so row[3], row[4] and row[5] appear in different view columns per layout.
     */
    public Object getValueAt(int rowIndex, int columnIndex) {
      Object[] row = getRowData(toModelRow(rowIndex));

      if (frame.rfidMode && !(outer.gen2Mode)) {
        switch (columnIndex) {
          case 0 :
            return ((String) row[0]);
          case 1 : // status
            return new JLabel((String) row[1]);
          case 2 :
			 return ((String) row[3]);
          default :
            return "";
        }
      }
      else if (frame.rfidMode && outer.gen2Mode && (ProductFrame.getProductType() != 5)) {
          switch (columnIndex) {
          case 0 :
              return ((String) row[0]);
            case 1 : // status
              return new JLabel((String) row[1]);
            case 2 :
				BarcodeDeviation adapter = new BarcodeDeviation();
				Integer iValue = (Integer) row[2];
				if (iValue == null) {
					adapter.setAlternateView(new JLabel(""));
				}
				 else {
					// A null deviation shows blank, and the value 131072 is shown as the text
					// "Comm Error". Any other integer becomes the deviation value.
					if (iValue.intValue() == 131072)
						adapter.setAlternateView(new JLabel("Comm Error"));
					else
						adapter.setValue(iValue);
					}
                return adapter;
            case 3 :
              return ((String) row[4]);
            case 4 :
                return ((String) row[5]);
            case 5 :
              return ((String) row[3]);
            default :
              return "";
          }
        
        }
      else if (frame.rfidMode && outer.gen2Mode && (ProductFrame.getProductType() == 5)) {
          switch (columnIndex) {
          case 0 :
              return ((String) row[0]);
            case 1 : // status
              return new JLabel((String) row[1]);
            case 2 :
	              return ((String) row[4]);
            case 3 :
                return ((String) row[5]);
            case 4 :
              return ((String) row[3]);
            default :
              return "";
          }
      }
      else {
        switch (columnIndex) {
          case 0 :
            return ((String) row[0]);
            
          case 1 : // status
              return new JLabel((String) row[1]);

          case 2 :
				BarcodeDeviation adapter = new BarcodeDeviation();
				Integer iValue = (Integer) row[2];
				if (iValue == null)
					adapter.setAlternateView(new JLabel(""));
				else { if (iValue.intValue() == 131072)
					adapter.setAlternateView(new JLabel("Comm Error"));
				else
					adapter.setValue(iValue);
				}
				return adapter;
   
          case 3 : 
        	  return ((String) row[3]);
          default :
            return "";
        }
      }

    }

    /**
     * Returns null when there is no database or the read throws an IOException, which is only
     * printed.
     */
    public BarcodeReport getBarcodeAt(int index) {
      BarcodeReport barcode = null;

      if (getDataSet() != null) {
        try {
          barcode = getDataSet().readBarcode(index);
        }
        catch (IOException ex) {
          System.out.println("Error reading ODV barcode " + ex);
        }
      }

      return barcode;
    }

    public Object[] getRowData(int index) {
      Object[] row = null;

      if (getDataSet() != null) {
        try {
          row = getDataSet().readRow(index);
        }
        catch (IOException ex) {
          System.out.println("Error reading ODV barcode " + ex);
        }
      }

      return row;
    }

    /**
     * The column class is taken from the runtime type of row 0's value. Deviation columns
     * therefore report BarcodeDeviation and receive the renderer registered in configureTable.
     */
    public Class getColumnClass(int columnIndex) {
      if (getValueAt(0, columnIndex) == null) {
        System.out.println();
      }
      return getValueAt(0, columnIndex).getClass();
    }

  }

  public void configureHeader(JTable table) {
    // There is no column selection for this class.

    table.setColumnSelectionAllowed(false);

    // Now add the mouse listener to the header

    MClosure2 listener = new MClosure2(this, table);

    table.getTableHeader().addMouseListener(listener);
  }

  /**
   * Row selection is disabled here, but configureTable turns it back on right after this call.
   */
  void configureRows(JTable table) {
    table.setRowSelectionAllowed(false);

    // Also add a (mouse) listener to the table that figures out which row
    // was double-clicked and brings up the details view.

    table.addMouseListener(new MouseAdapter() {
      public void mouseClicked(MouseEvent e) {
        // The row comes from the click height. Example: a row height of 16 and y = 50 give row 3;
        // clicks past the last row are ignored.
        int row = e.getY() / table.getRowHeight();

        if (row >= table.getRowCount() || row < 0)
          return;

        if (e.getClickCount() == 2) {
          // openDetails uses the table's selected row, not the clicked row.
          openDetails();
        }
      }
    });
  }

  /**
   * Runs for every model event, including each periodic insertion, so the status line follows the
   * connection.
   */
  public void tableChanged(javax.swing.event.TableModelEvent e) {
    updateStatus();   
  }

  public int selectedRow() {
    return table.getSelectedRow();
  }

  /**
   * The connection state is a resource key translated through the bundle; the detail text is
   * appended untranslated.
   */
  public void updateStatus() {
    if (viewSource != null) {
      if (liveConnection) {
        statusLabel.setText("Connection Status: "+resources.getString(viewSource.getConnectionState())+viewSource.getConnectionDetail());
      }
      else
        statusLabel.setText(resources.getString("file") + " = " + viewSource.getFileName());
    }
  }

  public BarcodeReport barcodeAt(int index) {
    return tableModel.getBarcodeAt(index);
  }

  /**
   * Any open details window is closed first, so at most one is open. The view index is mapped to a
   * model row before the record is read.
   */
  void openDetails() {
    int index = selectedRow();
    
    if (index < 0)
      return;
    
    if (detailsView != null)
      detailsView.close();

    detailsView = new DetailsFrame(rfidMode, barcodeAt(tableModel.toModelRow(index)));
  }
  
  public void enqueue(Object[] row) {
  
     
  }

  public int[] getIndexes() {
    return (new int[0]);
  }

  //BarcodeVerifier interface implementation

  public boolean[] getMarks () {
	return ( new boolean[0] );
  }   
  
  public boolean isActive() {
     return finished;
  }   

  public boolean hasPending() {
    return false;    
  }
  
  public boolean isBusy() {
    return false;
  }

  public int getCount() { 
    return 300; 
  }
    
  public int getErrorCount() { 
     return 1;
  }
    
  public int getWarningCount() { 
    return  0;
  }
   
  /**
   * Ignores type and message; it only refreshes the status of a live connection and sets dirty.
   */
  public void logMessage (int type, String message) {
    if (liveConnection)
      updateStatus();
    markDirty();
  }
  
  public void markDirty() {
	dirty = true;  
  }
    
  public void flush() {
  
  }

  /**
   * Relies on printerDatabase, which only the live constructor sets.
   */
  public com.dalvivik.pma.status.PrinterSession findStatus(String printerName) {
    return printerDatabase.attachPrinter(printerName);
  }

  public void registerStatus(com.dalvivik.pma.status.PrinterSession session) {
    session = null;
  }
  
  /**
   * Forwards window closing to the owner so the timer and connection are released through
   * closeWindow.
   */
  static class FrameCloseListener extends WindowAdapter {
    BarcodeVerificationFrame owner;
    private final BarcodeVerificationFrame outer;

	FrameCloseListener(BarcodeVerificationFrame o, BarcodeVerificationFrame owner) {
      outer = o;
      this.owner = owner;
    }
    
    public void windowClosing(WindowEvent e) {
      owner.onWindowClosing(e);
    }
  }
  
  void onWindowClosing(WindowEvent e) {
    closeWindow();
  }
   
  /**
   * Either box resets knownRows to 0 and refires. This re-announces every row after the count or
   * the row mapping changes.
   */
  class CheckBoxListener implements ItemListener {
    public void itemStateChanged(ItemEvent e) {
      ItemSelectable itemSelectable = e.getItemSelectable();

      if (tableModel == null)
        return;

      if (itemSelectable == autoScrollBox || itemSelectable == labelsOnlyBox) {
        // After have changed aspects of the table display,
        // tell the model to re-render all the rows.

        tableModel.knownRows = 0;
        tableModel.fireNewRows();
      }

    }
  }

  /**
   * Runs on the timer thread; invokeLater moves all model and table access onto the Swing event
   * thread.
   */
  static class RefreshTask extends TimerTask {
    private final BarcodeVerificationFrame outer;

	public RefreshTask(BarcodeVerificationFrame outer) {
      this.outer = outer;
    }
    
    public void run() {
      // The table is told on the event thread.
      SwingUtilities.invokeLater(new Runnable() {
        public void run() {
          if (outer.tableModel != null) {
          	outer.tableModel.fireNewRows();
          }
        }
      });
    }
  }

  void onCloseRequest() {
	closeWindow();
  }
  
  /**
   * The timer is cancelled first so no more refreshes are posted. The temporary file deleted is
   * chosen by rfidMode.
   */
  void closeWindow() {
	  if (refreshTimer != null)
	      refreshTimer.cancel();
	  // The verifier and the temporary file are handled only for a frame that opened
	  // its own connection.
	  if (liveConnection) {
	      viewSource.shutdown();
	      File f;
	      if (rfidMode)
		      f = new File ("temp.dm");
	      else
	   	  f = new File ("temp.odv");
	      
	      f.delete();
	      f = null;
	  }
	  
	  dispose();
    finished = true;
  }
  
  void save() {
  
  }
  
  /**
   * The selected view row is mapped to a record index before removal, which matters in labels-only
   * mode.
   */
  void deleteSelected() {
    int selectedRow = selectedRow();
    
    if (selectedRow >= 0) {
      tableModel.removeRow(tableModel.toModelRow(selectedRow));
    }
  }
  
  /**
   * Does nothing when no rows are visible in the current mode.
   */
  void clearAll() {
    if (tableModel.getRowCount() == 0)
      return;
    
    tableModel.clearRows();
  }
  
  /**
   * Dispatches on the action NAME and calls the frame through outer; owner serves only as the
   * dialog parent. The barcodeDetails branch does the same as openDetails. Names without a branch,
   * such as odvReports, show an information dialog.
   */
  static class MenuAction extends AbstractAction {
    BarcodeVerificationFrame owner;
    private final BarcodeVerificationFrame outer;

	public MenuAction(BarcodeVerificationFrame o, BarcodeVerificationFrame owner, String name) {
      super(name);
      outer = o;
      this.owner = owner;
    }
    
    public void actionPerformed(ActionEvent e) {
      e.getSource();
      String name = this.getValue(javax.swing.Action.NAME).toString();
      
      if (name.equals("close")) {
		outer.closeWindow();
      }
      else if (name.equals("barcodeDetails")) {
        int index = outer.selectedRow();

        if (index < 0)
          return;

        if (outer.detailsView != null)
          outer.detailsView.close();

        outer.detailsView = new DetailsFrame(outer.rfidMode, outer.barcodeAt(outer.tableModel.toModelRow(index)));
      }
      else
      if (name.equals("save")) {
        outer.save();
      }
      else
      if (name.equals("clear")) {
        outer.clearAll();
      }
      else
      if (name.equals("delete")) {
        outer.deleteSelected();
      }
      else {
        javax.swing.JOptionPane.showMessageDialog(owner,
        	"No action defined yet for " + name, "Message",
        	javax.swing.JOptionPane.INFORMATION_MESSAGE);
      }
    }
  }
  
}
