/*
 * Shows barcode verification or RFID records from a BarcodeVerifier in a Swing table, with menu
 * actions to inspect, delete or clear them. The one-argument constructor takes the printer
 * selected in the product database, builds its own verifier on a temporary file and starts it. The
 * two-argument constructor displays a verifier it is given and decides gen2 layout from that
 * verifier's first record. buildUi then creates a table model that reads every value from the
 * verifier's reader on demand, and schedules a Timer task that announces new rows on the Swing
 * event thread. Closing cancels that timer, and for a frame that owns its verifier it also shuts
 * the verifier down and deletes a temporary file.
 */
package com.dalvivik.pma.barcode;

import com.dalvivik.pma.event.PrinterSession;
import com.dalvivik.pma.bvfy.BarcodeDeviation;
import com.dalvivik.pma.bvfy.BarcodeDeviationRenderer;
import com.dalvivik.pma.device.PrinterProperties;
import com.dalvivik.pma.event.PrinterConfig;
import com.dalvivik.pma.pdb.PrinterDataBase;
import com.dalvivik.pma.products.ProductFrame;
import com.dalvivik.pma.util.ResourceUiFactory;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.ItemSelectable;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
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
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 */
public class BarcodeVerificationFrame extends JFrame implements TableModelListener, RecordSink {

	// manage our resource
	//
	static ResourceUiFactory resources = null;

	// application data values
	//
	PrinterDataBase printerDatabase = null;

	// ui operation state
	//
	boolean windowed = false; // this ui is open
	/**
	 * Set true when printer selection is declined in the constructor or when the window closes;
	 * isRunning reports this value.
	 */
	boolean closed = false;
	/**
	 * Set through markDirty each time setValue is called.
	 */
	boolean dirty = false;
	JFrame parent = null;

	// communications and operation context
	//
	BarcodeVerifier verifier;

	JMenuBar menuBar;

	// secondary ui
	BarcodeDetailsFrame detailsFrame = null;

	// periodic refresh of the table
	Timer refreshTimer = null;

	// gen2 rfid data
	boolean gen2 = false;

	/** display of current barcode or rfid data */
	JTable table;

	/** table data */
	BarcodeTableModel tableModel;

	/** columns */
	TableColumnModel columnModel = new DefaultTableColumnModel() {
		// Counts every addColumn call so each column gets its width by position: the first five 80
		// pixels, the sixth 500. A seventh or later column matches no case and is not added, so at
		// most six columns show.
		int columnIndex = 0;

		public void addColumn(TableColumn tc) {
			switch (columnIndex) {
			case 0:
				tc.setPreferredWidth(80);
				super.addColumn(tc);
				break;
			case 1:
				tc.setPreferredWidth(80);
				super.addColumn(tc);
				break;
			case 2:
				tc.setPreferredWidth(80);
				super.addColumn(tc);
				break;
			case 3:
				tc.setPreferredWidth(80);
				super.addColumn(tc);
				break;
			case 4:
				tc.setPreferredWidth(80);
				super.addColumn(tc);
				break;
			case 5:
				tc.setPreferredWidth(500);
				super.addColumn(tc);
				break;
			}
			columnIndex++;
		}
	};

	JLabel statusLabel = new JLabel("");
	JCheckBox autoScrollBox;
	JCheckBox labelsOnlyBox;
	Box bottomBar = Box.createHorizontalBox();

	JScrollPane scrollPane;

	/**
	 * True only when the two-argument constructor sees product type 7, 5 or 4. It selects the
	 * headers, the value layout, the title and which temporary file closeWindow deletes.
	 */
	private boolean rfidMode = false;

	/***************************************************************************
	 * create an instance of this ui
	 */
	public BarcodeVerificationFrame() {
		try {
			// resources is static, so each new frame replaces the instance every frame's inner
			// classes read; an exception is only printed and leaves resources as it was.
			resources = new ResourceUiFactory('e', "com.dalvivik.pma.resources.BarcodeVfy");
		}

		catch (Exception ex) {
			System.out.println("Exception in constructor BarcodeVerificationFrame(),\n\n" + ex.toString());

		}
	}

	/***************************************************************************
	 * create an instance of this ui in the context of another
	 * 
	 * @param parent
	 */
	public BarcodeVerificationFrame(JFrame parent) {
		this();
		// Marks this frame as owner of its verifier: refreshStatus then shows connection state,
		// and closeWindow shuts the verifier down.
		windowed = true;
		this.parent = parent;

		printerDatabase = ProductFrame.getDatabase();

		rfidMode = false;

		// If no printer gets selected the frame stays closed and unbuilt, with no verifier, UI or
		// timer.
		if (printerDatabase.mustBePrinterSelection(this) == false) {
			closed = true;
			return;
		}

		// eliminate prior data file
		//
		File tempFile = new File("temp.dm");
		// Only the bare file name goes to the verifier, and the file is deleted first so no
		// earlier data file remains.
		String tempName = tempFile.getName();
		tempFile.delete();
		tempFile = null;

		// the verifier identifies the printer by the session form of the selected printer's properties
		PrinterProperties props = printerDatabase.getSelection().getPrinterProperties();
		PrinterConfig config = new PrinterConfig();
		config.setPrinterName(props.getName());
		config.setIpAddress(props.getIpAddress());
		config.setTcpPort(props.getTcpPort());
		verifier = new BarcodeVerifier(this, config, tempName);

		// The verifier is restarted before the UI exists and started only after buildUi has made
		// the table, status label and timer.
		verifier.restartAsync();

		buildUi();

		// start immediately
		//
		verifier.start2();

		return;
	}

	/***************************************************************************
	 * create an instance of this ui in the context of another and manage the
	 * verifier
	 * 
	 * @param parent
	 * @param verifier
	 */
	public BarcodeVerificationFrame(JFrame parent, BarcodeVerifier verifier) {
		this();

		this.parent = parent;

		this.verifier = verifier;

		// Product types 7, 5 and 4 switch on RFID mode; any other type keeps barcode mode.
		if (ProductFrame.getProductType() == 7
				|| ProductFrame.getProductType() == 5 || ProductFrame.getProductType() == 4) {
			rfidMode = true;
		}

		// gen2 must be known before buildUi, because BarcodeTableModel picks its headers from it.
		// If element 7 of the first record is greater than 1, gen2 is true (2 gives true, 1 gives
		// false). A null reader, a null record or an IOException all leave gen2 false.
		if (verifier.labelReader != null) {
			try {
				Object[] values = verifier.labelReader.getRecordRow(0);
				if (values == null) {
					gen2 = false;
				}
				else if (((Integer) values[7]).intValue() > 1) {
					gen2 = true;
				}
				else
					gen2 = false;
			}
			catch (IOException ignore) {
			}
		}

		buildUi();
	}

	void buildUi() {
		// Order matters: the check boxes must exist before the model, whose getRowCount and
		// toModelRow read labelsOnlyBox; configureTable needs the model; centerOnScreen measures
		// the table after pack.
		SelectionChangeListener selectionListener = new SelectionChangeListener();

		// build bottom status bar
		//

		autoScrollBox = new JCheckBox(resources.getLabel("jcAutoScroll"), true);
		autoScrollBox.addItemListener(selectionListener);
		// The listener is attached before unchecking, so setSelected(false) fires
		// itemStateChanged, which returns early because tableModel is still null.
		autoScrollBox.setSelected(false);

		labelsOnlyBox = new JCheckBox(resources.getLabel("jcLabelsOnly"), true);
		labelsOnlyBox.addItemListener(selectionListener);
		labelsOnlyBox.setSelected(false);

		// build data table
		//
		tableModel = new BarcodeTableModel(this);
		// The custom columnModel gives each column its positional width as the table adds it.
		table = new JTable(tableModel, columnModel);
		configureTable();

		// construct user interface elements
		//
		buildMenus();

		pack();
		centerOnScreen();
		addWindowListener(new WindowCloseAdapter(this));

		// In RFID mode product type 5 uses the epcdUtilViewer title and other types dvEPCViewer;
		// barcode mode uses Title. Each title ends with the printer name in brackets.
		if (rfidMode) {
			if (ProductFrame.getProductType() == 5) {
				setTitle(resources.getTitle("epcdUtilViewer") + " [" + verifier.getPrinterName() + "]");
			}
			else {
				setTitle(resources.getTitle("dvEPCViewer") + " [" + verifier.getPrinterName() + "]");
			}
		}
		else
			setTitle(resources.getString("Title") + " [" + verifier.getPrinterName() + "]");

		// refresh current connection status
		//
		refreshStatus();

		setVisible(true);

		// start ui update
		//
		refreshTimer = new Timer();
		// New rows are announced every 2 seconds, starting 2 seconds after the frame opens. The
		// java.util.Timer thread hands each announcement to the Swing event thread.
		refreshTimer.schedule(new RefreshTask(), 2000, 2000);

	}

	/***************************************************************************
	 * size this window and center it on the screen.
	 */
	void centerOnScreen() {
		// Width is the smaller of the table's width and 70% of the screen width; height is half
		// the screen. For a 1920x1080 screen and a 600-pixel table this gives 600x540, placed at
		// (660, 270).
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		int w = table.getWidth();
		int wScaled = screenSize.width * 7 / 10;
		setSize(wScaled > w ? w : wScaled, screenSize.height * 1 / 2);

		Dimension frameSize = getSize();
		setLocation((screenSize.width - frameSize.width) / 2, (screenSize.height - frameSize.height) / 2);
	}

	/***************************************************************************
	 * construct user interface menu and toolbar actions
	 */
	void buildMenus() {

		// Each name becomes a ToolbarAction whose NAME is that command, registered in resources
		// under the same key so the menu bar resources builds can find it.
		String actionNames[] = {

		"save", "close", "delete", "clear", "barcodeDetails", "odvReports"

		};

		for (int i = 0; i < actionNames.length; i++) {
			Action a = new ToolbarAction(this, actionNames[i]);
			Object key = a.getValue(Action.NAME);

			resources.putAction(key, (AbstractAction) a);

		}

		// Fetched only after every action has been registered.
		menuBar = resources.getMenuBar();
		setJMenuBar(menuBar);

		scrollPane = new JScrollPane(table);
		getContentPane().add(scrollPane, BorderLayout.CENTER);

		getContentPane().add(bottomBar, BorderLayout.SOUTH);

		// The status label sits at the left, and the glue pushes both check boxes to the right
		// edge.
		bottomBar.add(statusLabel);
		bottomBar.add(Box.createHorizontalGlue());
		bottomBar.add(labelsOnlyBox);
		bottomBar.add(autoScrollBox);

	}

	/***************************************************************************
	 * set up the data table's appearance and behavior
	 */
	void configureTable() {
		addHeaderSortListener(table);
		addRowDoubleClickListener(table);

		tableModel.addTableModelListener(this);
		// Runs after addRowDoubleClickListener has turned row selection off, so single-row
		// selection ends up enabled.
		table.setCellSelectionEnabled(false);
		table.setColumnSelectionAllowed(false);
		table.setRowSelectionAllowed(true);
		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// Builds the columns through columnModel.addColumn, which applies the positional widths.
		table.createDefaultColumnsFromModel();

		table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);

		// Applies to columns whose class is BarcodeDeviation; getColumnClass takes the class from
		// row 0's value.
		table.setDefaultRenderer(BarcodeDeviation.class, new BarcodeDeviationRenderer());

		TableColumnModel columnModel = table.getColumnModel();
		// Column 1 values are JLabels built in getValueAt, so BarcodeCellRenderer draws them.
		columnModel.getColumn(1).setCellRenderer(new BarcodeCellRenderer());

		FontMetrics fm = table.getFontMetrics(table.getFont());

		// The data column is the first header whose trimmed text equals "data", ignoring case, or
		// else column 0. Its width is the widest current string plus 10 pixels: a widest string of
		// 240 pixels gives 250, and no rows gives 10.
		int dataCol = 0;
		int colCount = tableModel.getColumnCount();
		int rowCount = tableModel.getRowCount();
		int maxLen = 0;
		for (int c = 0; c < colCount; c++) {
			if (tableModel.getColumnName(c).trim().equalsIgnoreCase("data")) {
				dataCol = c;
				break;
			}
		}
		for (int r = 0; r < rowCount; r++) {
			Object cv = tableModel.getValueAt(r, dataCol);
			if (cv instanceof String) {
				int len = SwingUtilities.computeStringWidth(fm, (String) cv);
				if (len > maxLen) {
					maxLen = len;
				}
			}
		}
		maxLen += 10;

		TableColumn column = columnModel.getColumn(dataCol);

		column.setPreferredWidth(maxLen);

		// In RFID mode other than product type 5, column 2 gets 300 pixels only for non-gen2 data.
		// Barcode mode and type 5 widen column 3 instead. Either width replaces the data-column
		// width when it is the same column.
		if (rfidMode && ProductFrame.getProductType() != 5) {

			column = columnModel.getColumn(2);
			if (gen2 == false)
				column.setPreferredWidth(300);
		}
		else {
			column = columnModel.getColumn(3);
			column.setPreferredWidth(300);
		}
	}

	/***************************************************************************
	 * Add a listener to the table that reacts to clicks on header cells.
	 */
	public void addHeaderSortListener(JTable table) {
		final JTable target = table;

		target.setColumnSelectionAllowed(false);

		MouseAdapter columnListener = new MouseAdapter() {
			public void mouseClicked(MouseEvent evt) {
				// Converts the header x position to a model column; a click beyond the last column
				// yields -1 and is ignored. A double click only prints the column number.
				int col = target.getColumnModel().getColumnIndexAtX(evt.getX());
				col = target.convertColumnIndexToModel(col);
				if (evt.getClickCount() == 2 && col != -1) {
					System.out.println("Column = " + col);
					boolean ascending = (evt.getModifiers() & InputEvent.SHIFT_MASK) == 0;
				}
			}
		};

		JTableHeader th = target.getTableHeader();
		th.addMouseListener(columnListener);
	}

	/***************************************************************************
	 * Add a listener to the table that reacts to clicks on selection cells.
	 */
	void addRowDoubleClickListener(JTable table) {
		final JTable target = table;

		// configureTable turns row selection back on after this call.
		target.setRowSelectionAllowed(false);

		MouseAdapter rowListener = new MouseAdapter() {
			public void mouseClicked(MouseEvent evt) {
				// The row is derived from y and a fixed row height, and clicks below the last row
				// are ignored. A double click opens details for the selected row, not for the
				// computed one.
				int row = evt.getY() / target.getRowHeight();
				if (row >= target.getRowCount() || row < 0) {
					return;
				}

				else if (evt.getClickCount() == 2) {
					showDetails();
				}
			}
		};

		target.addMouseListener(rowListener);
	}

	/***************************************************************************
	 * model has changed, refresh the status line
	 * 
	 * @param e
	 */
	public void tableChanged(TableModelEvent e) {
		// Every model event, including the periodic row inserts, refreshes the status line.
		refreshStatus();
	}

	/***************************************************************************
	 * determine selected row for possible further action
	 * 
	 * @return - the selected row, or -1 if nothing selected
	 */
	public int getSelectedRow() {
		int selectedRow = table.getSelectedRow();
		return selectedRow;
	}

	/***************************************************************************
	 * update status
	 */
	public void refreshStatus() {
		// An owning frame shows the verifier's state label plus its backlog text; a frame given a
		// verifier shows the file label and location. Nothing changes while verifier is null.
		if (verifier != null) {
			if (windowed == true) {
				statusLabel.setText("Connection Status: " + resources.getLabel(verifier.getState()) + verifier.describeBacklog());
			}
			else {
				statusLabel.setText(resources.getLabel("file") + " = " + verifier.getLocation());
			}
		}
	}

	/***************************************************************************
	 * fetch full barcode data for selected barcode
	 * 
	 * @param row
	 * @return BarcodeReport
	 */
	public BarcodeReport getBarcode(int row) {
		BarcodeReport barcode = tableModel.getBarcodeAt(row);

		return barcode;
	}

	/***************************************************************************
	 * display selected barcode details in a popup window
	 */
	void showDetails() {
		// Only one details window stays open; the previous one is closed first. The view row goes
		// through toModelRow so labels-only filtering reads the matching record.
		int row = getSelectedRow();

		if (row >= 0) {
			if (detailsFrame != null) {
				detailsFrame.close();
			}
			detailsFrame = new BarcodeDetailsFrame(this.rfidMode, getBarcode(tableModel.toModelRow(row)));
		}
	}

	// RecordSink interface methods
	//

	public void enqueue(Object[] bundle) {
	}

	public int[] getFieldIndexes() {
		return new int[0];
	}

	public String[] getFieldNames() {
		return new String[0];
	}

	public boolean[] getFieldFlags() {
		return new boolean[0];
	}

	public boolean isRunning() {
		return closed;
	}

	public boolean isConnected() {
		return false;
	}

	public boolean isReady() {
		return false;
	}

	public int getCount() {
		return 300;
	}

	public int getErrorCount() {
		return 1;
	}

	public int getStatus() {
		return 0;
	}

	/**
	 * index and value are ignored; the call only refreshes status for an owning frame and marks
	 * the frame dirty.
	 */
	public void setValue(int index, String value) {
		if (windowed)
			refreshStatus();

		markDirty();
	}

	public void markDirty() {
		dirty = true;
	}

	public void reset() {
	}

	/**
	 * name is ignored; each call wraps the verifier's printerInfo in a new PrinterSession.
	 */
	public PrinterSession getField(String name) {
		return new PrinterSession(verifier.printerInfo);
	}

	public void setField(PrinterSession value) {
		value = null;
	}

	void onWindowClosing(WindowEvent e) {
		closeWindow();

	}

	/***************************************************************************
	 * stop updates, shut down the verifier and remove its temporary file when
	 * running standalone, then close this window
	 */
	void closeWindow() {
		// Cancelled first so no further refresh task gets scheduled for a disposed frame.
		if (refreshTimer != null) {
			refreshTimer.cancel();
		}
		if (windowed) {
			// Shutting down the verifier happens only for a frame that owns its verifier. A frame
			// given an existing verifier leaves it running.
			verifier.shutdown();

			File f;

			// The deleted file depends on rfidMode: temp.dm or temp.odv in the working directory.
			if (rfidMode) {
				f = new File("temp.dm");
			}
			else {
				f = new File("temp.odv");
			}
			f.delete();
			f = null;
		}
		this.dispose();
		closed = true;
	}

	void onCloseRequest() {
		closeWindow();
	}

	class WindowCloseAdapter extends WindowAdapter {
		BarcodeVerificationFrame frame;

		/**
		 * Forwards the window's close request to onWindowClosing, so the title bar close button
		 * runs the same shutdown as the close action.
		 */
		WindowCloseAdapter(BarcodeVerificationFrame frame) {
			this.frame = frame;
		}

		public void windowClosing(WindowEvent e) {
			frame.onWindowClosing(e);
		}
	}

	void saveData() {
	}

	void deleteSelected() {
		// The selected view row is mapped to the model row before deletion.
		int row = getSelectedRow();
		if (row >= 0) {
			tableModel.deleteRow(tableModel.toModelRow(row));
		}
	}

	void clearAll() {
		// An empty table is left untouched.
		if (tableModel.getRowCount() == 0) {
			return;
		}

		tableModel.clearRows();
	}

	/***************************************************************************
	 * re-fire row updates when a status bar check box changes
	 */
	class SelectionChangeListener implements ItemListener {
		/**
		 * Toggling either box resets lastRowCount to 0 and announces rows again from 0, because
		 * labels-only changes which records the model shows and how many rows it reports.
		 */
		public void itemStateChanged(ItemEvent e) {
			ItemSelectable box = e.getItemSelectable();
			if (tableModel == null) {
				return;
			}
			if (box == autoScrollBox || box == labelsOnlyBox) {
				tableModel.lastRowCount = 0;
				tableModel.fireNewRows();
			}
		}
	}

	/***************************************************************************
	 * shows status text in red unless it starts with "Pass" or "Comm Error"
	 */
	class BarcodeCellRenderer extends DefaultTableCellRenderer {
		/**
		 * Returns the value's own JLabel instead of this renderer. Text starting with "Pass" or
		 * "Comm Error" keeps its colour and anything else turns red; getValueAt builds a new label
		 * for every call, so the red never carries over.
		 */
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int rowIndex, int vColIndex) {
			JLabel statusLabel = (JLabel) value;
			if (statusLabel.getText().indexOf("Pass") == 0 || statusLabel.getText().indexOf("Comm Error") == 0) {
				;
			}
			else {
				statusLabel.setForeground(Color.red);
			}
			return statusLabel;
		}
	}

	/**
	 * Holds no rows of its own; each value is read from the verifier's reader when the table asks.
	 */
	class BarcodeTableModel extends AbstractTableModel {
		String headers[];
		BarcodeVerificationFrame frame;

		/**
		 * Last row index already announced; fireNewRows announces from here up to the current last
		 * index.
		 */
		int lastRowCount = 0;
		int unusedCount = 0;

		/** select the column headers for the current mode */
		public BarcodeTableModel(BarcodeVerificationFrame frame) {
			this.frame = frame;

			// gen2 RFID data uses rfidGen2TableHeaders, or epcduGen2TableHeaders for product type
			// 5. Other RFID data uses rfidMgrTableHeaders, and barcode mode uses
			// odvMgrTableHeaders.
			if (frame.rfidMode) {
				if (gen2 && ProductFrame.getProductType() != 5) {
					headers = resources.getTokens("rfidGen2TableHeaders");
				}
				else if (gen2 && ProductFrame.getProductType() == 5) {
					headers = resources.getTokens("epcduGen2TableHeaders");
				}
				else
					headers = resources.getTokens("rfidMgrTableHeaders");
			}
			else
				headers = resources.getTokens("odvMgrTableHeaders");
		}

		/***********************************************************************
		 * @return the barcode data source, or null
		 */
		public BarcodeDatabase getBarcodeSource() {
			// Looked up on every call; a null reader makes the model report no rows.
			return frame.verifier.getReader();
		}

		/***********************************************************************
		 * map row to back end row number
		 * 
		 * @param row
		 * @return
		 */
		int toModelRow(int row) {
			// With labels-only on, the view row becomes the source's label index; otherwise rows
			// map one to one.
			if (frame.labelsOnlyBox.isSelected() && getBarcodeSource() != null) {
				return getBarcodeSource().getLabelIndex(row);
			}
			else {
				return row;
			}
		}

		/***********************************************************************
		 * announce rows added since the last call, scrolling to the end if
		 * auto scroll is selected
		 */
		void fireNewRows() {
			// rows is the last row index, never below 0. With lastRowCount 0 and five rows it
			// fires inserts 0..4 and stores 4; with eight rows next time it fires 4..7 and stores
			// 7.
			int rows = getRowCount() - 1;
			if (rows < 0) {
				rows = 0;
			}

			if (rows > lastRowCount) {
				fireTableRowsInserted(lastRowCount, rows);
				if (frame.autoScrollBox.isSelected()) {
					// Scrolling is queued, so it runs after the table has taken the new rows.
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							frame.table.scrollRectToVisible(frame.table.getCellRect(getRowCount() - 1, 0, true));
						}
					});
				}
				lastRowCount = rows;
			}
			return;
		}

		void noop() {
		}

		/***********************************************************************
		 * delete the indicated row from the back-end database and update the
		 * display
		 * 
		 * @param row
		 */
		void deleteRow(int row) {
			if (getBarcodeSource() != null) {
				// Hands the model row to the source's onRecordAdded, then announces rows through
				// fireNewRows.
				getBarcodeSource().onRecordAdded(row);
				fireNewRows();
			}
		}

		void clearRows() {
			if (getBarcodeSource() != null) {
				getBarcodeSource().onOpened();
				fireNewRows();
			}
		}

		// AbstractTableModel interface methods
		//

		/***********************************************************************
		 * get the number of rows to be displayed
		 * 
		 * @see TableModel#getRowCount()
		 */
		public int getRowCount() {
			// A null source gives 0 rows. Labels-only uses getRecordCount, and otherwise
			// countRecords.
			if (getBarcodeSource() == null) {
				return 0;
			}
			else if (frame.labelsOnlyBox.isSelected()) {
				return getBarcodeSource().getRecordCount();
			}
			else {
				return getBarcodeSource().countRecords();
			}
		}

		public int getColumnCount() {
			return headers.length;
		}

		public String getColumnName(int c) {
			return headers[c];
		}

		public Object getValueAt(int r, int c) {
			// Four layouts map view columns to record elements. Non-gen2 RFID uses 0, 1, 3. gen2
			// RFID uses 0, 1, deviation of 2, then 4, 5, 3, or 0, 1, 4, 5, 3 for product type 5.
			// Barcode uses 0, 1, deviation of 2, 3. Columns without a case return "".
			Object[] rowData = getRowData(toModelRow(r));

			if (frame.rfidMode == true && gen2 == false) {

				switch (c) {
				case 0:
					return (String) rowData[0];
				case 1:
					return new JLabel((String) rowData[1]);
				case 2:
					return (String) rowData[3];
				}
			}
			else if (frame.rfidMode == true && gen2 == true && ProductFrame.getProductType() != 5) {

				switch (c) {
				case 0:
					return (String) rowData[0];
				case 1:
					return new JLabel((String) rowData[1]);
				case 2: {
					BarcodeDeviation dev = new BarcodeDeviation();
					Integer freq = (Integer) rowData[2];
					// A null value shows blank, 128*1024 (131072) shows "Comm Error", and any
					// other number becomes the deviation's value.
					if (null == freq) {
						dev.setAlternateView(new JLabel(""));
					}
					else if (freq.intValue() == 128 * 1024) {
						dev.setAlternateView(new JLabel("Comm Error"));
					}
					else {
						dev.setValue(freq);
					}
					return dev;
				}
				case 3: {
					return (String) rowData[4];
				}
				case 4: {
					return (String) rowData[5];
				}
				case 5: {
					return (String) rowData[3];
				}
				}

			}
			else if (frame.rfidMode == true && gen2 == true && ProductFrame.getProductType() == 5) {

				switch (c) {
				case 0:
					return (String) rowData[0];
				case 1:
					return new JLabel((String) rowData[1]);

				case 2: {
					return (String) rowData[4];
				}
				case 3: {
					return (String) rowData[5];
				}
				case 4: {
					return (String) rowData[3];
				}
				}

			}
			else {
				switch (c) {
				case 0:
					return (String) rowData[0];
				case 1:
					return new JLabel((String) rowData[1]);
				case 2: {
					BarcodeDeviation dev = new BarcodeDeviation();
					Integer grade = (Integer) rowData[2];
					if (null == grade) {
						dev.setAlternateView(new JLabel(""));
					}
					else if (grade.intValue() == 128 * 1024) {
						dev.setAlternateView(new JLabel("Comm Error"));
					}
					else {
						dev.setValue(grade);
					}
					return dev;
				}
				case 3:
					return (String) rowData[3];
				}

			}
			return "";
		}

		public BarcodeReport getBarcodeAt(int row) {
			// Returns null when there is no source or the read throws; the error is only printed.
			BarcodeReport b = null;

			if (getBarcodeSource() != null) {
				try {
					b = getBarcodeSource().getRecord(row);
				}
				catch (IOException e) {
					System.out.println("Error reading ODV barcode " + e);
				}
			}
			return b;
		}

		public Object[] getRowData(int row) {
			Object[] values = null;
			if (getBarcodeSource() != null) {
				try {
					values = getBarcodeSource().getRecordRow(row);
				}
				catch (IOException e) {
					System.out.println("Error reading ODV barcode " + e);
				}
			}
			return values;
		}

		public Class getColumnClass(int col) {
			// The class comes from row 0's value, so the first record decides which default
			// renderer a column gets.
			if (getValueAt(0, col) == null) {
				System.out.println();
			}
			return getValueAt(0, col).getClass();
		}
	}

	/***************************************************************************
	 * periodically announce newly arrived rows
	 */
	class RefreshTask extends TimerTask {

		public RefreshTask() {
		}

		/**
		 * Runs on the Timer thread and only queues fireNewRows onto the Swing event thread, where
		 * the model and table must be touched.
		 */
		public void run() {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					if (tableModel != null) {
						tableModel.fireNewRows();
					}
				}
			});
		}

	}

	/***************************************************************************
	 * menu and toolbar action dispatching on its command name
	 */
	class ToolbarAction extends AbstractAction {

		BarcodeVerificationFrame frame;

		public ToolbarAction(BarcodeVerificationFrame frame, String command) {
			super(command);
			this.frame = frame;
		}

		public void actionPerformed(ActionEvent e) {
			e.getSource();

			// Dispatches on the action's NAME. barcodeDetails repeats showDetails, and any command
			// without a branch shows an information dialog.
			String command = getValue(Action.NAME).toString();

			// do indicated action
			//
			if (command.equals("close")) {
				closeWindow();
			}
			else if (command.equals("barcodeDetails")) {
				int row = getSelectedRow();

				if (row >= 0) {
					if (detailsFrame != null) {
						detailsFrame.close();
					}

					detailsFrame = new BarcodeDetailsFrame(rfidMode, getBarcode(tableModel.toModelRow(row)));
				}
			}

			else if (command.equals("save")) {
				saveData();
			}
			else if (command.equals("clear")) {
				clearAll();
			}
			else if (command.equals("delete")) {
				deleteSelected();
			}

			else {
				JOptionPane.showMessageDialog(this.frame, "No action defined yet for " + command, "Message", JOptionPane.INFORMATION_MESSAGE);
			}
		}

	}

}
