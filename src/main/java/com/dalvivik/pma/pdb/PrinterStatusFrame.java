/*
 * Opens a window with a table of printers taken from the database, then fills and updates it from
 * a background worker started in the constructor. The worker, run, takes either the selected
 * printer nodes or all printers under the root. It skips repeated properties and inactive or
 * unnamed entries, adds a LedState row for each remaining printer, and connects to it to begin
 * status reporting. The rows vector is shared by the table model, the cell renderers, run,
 * updateStatus and dispose. dispose stops and waits for the worker, detaches each connection,
 * restores each printer's ribbon-status flag and discards the rows.
 */
package com.dalvivik.pma.pdb;

import com.dalvivik.pma.device.PrinterProperties;
import com.dalvivik.pma.components.PrinterStatus2;
import com.dalvivik.pma.products.ProductFrame;
import com.dalvivik.pma.util.MessageBundle;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.SystemColor;
import java.awt.Toolkit;
import java.awt.event.WindowEvent;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.border.BevelBorder;
import javax.swing.event.TableModelEvent;
import javax.swing.plaf.metal.MetalLookAndFeel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * The PrinterStatusFrame lists the active printers of the database
 * (or only the selected ones) with their panel message and ribbon status.
 */

public class PrinterStatusFrame extends JFrame implements PrinterTreeConstants, Runnable {

    private MessageBundle messages = ProductFrame.resources;
    
    public static final Color controlHighlight = SystemColor.controlHighlight;
    public static final Color black = Color.black;
    public static final Color textHighlight = SystemColor.textHighlight;
    public static final Color rowHighlight = controlHighlight;
    public static final Color red = Color.red;
    public static final Color blue = Color.blue;
    public static final Color cellHighlight = controlHighlight;
    public static final SystemColor control = SystemColor.control;
   
    /**
     * Both flags are volatile because the worker and the thread calling dispose each read and
     * write them.
     */
    protected volatile boolean running = true;
    protected volatile boolean stopRequested = false;
    protected boolean selectedOnly = false;
    
    protected PrinterDataBase database = null;
    protected JScrollPane scrollPane;
    /**
     * A row's index in this vector is its table row index, which the renderers and the row
     * TableModelEvents rely on.
     */
    protected Vector rows = new Vector();
    protected Thread worker;

    private JTable table = null;
    /**
     * Two renderer instances over the same rows, one for each ribbon display style; the ribbon
     * column renderer picks one per row.
     */
    RibbonSlider defaultRenderer = new RibbonSlider(rows);
    RibbonSlider alternateRenderer = new RibbonSlider(rows);
    
    public PrinterStatusFrame(PrinterDataBase dataBase, boolean selectedOnly) {

	this.database = dataBase;
	this.selectedOnly = selectedOnly;
	table = new JTable(new PrinterTableModel(rows));
	table.setRowSelectionAllowed(false); 
	table.setRowHeight(30);
	table.setBackground(MetalLookAndFeel.getControl());
	
        TableColumn printerColumn = table.getColumn(PrinterTableModel.printerNameHeader);
	printerColumn.setPreferredWidth(100);
	printerColumn.setMinWidth(80);

	TableColumn panelMsgColumn = table.getColumn(PrinterTableModel.panelMsgHeader);
	panelMsgColumn.setPreferredWidth(180);

	TableColumn statusColumn = table.getColumn(PrinterTableModel.statusHeader);
	statusColumn.setPreferredWidth(40);
	statusColumn.setMaxWidth(40);
	statusColumn.setMinWidth(40);
	statusColumn.setCellRenderer(new DefaultTableCellRenderer(){
		public Component getTableCellRendererComponent(JTable table,
							       Object value,
							       boolean isSelected,
							       boolean hasFocus, int row, int column) {
		    // The row's LED state is used as an index into LedState.ledIcons.
		    LedState printer = (LedState)rows.elementAt(row);
		    setHorizontalAlignment(CENTER);
		    setIcon(LedState.ledIcons[printer.getLedState()]);
		    return this;
		}});

	TableColumn ribbonMinderColumn = table.getColumn(PrinterTableModel.ribbonminderHeader);
	ribbonMinderColumn.setCellRenderer(new DefaultTableCellRenderer(){
		public Component getTableCellRendererComponent(JTable table,
							       Object value,
							       boolean isSelected,
							       boolean hasFocus,
							       int row, int column) {
		    Component returnValue = this;
		    LedState ledState = (LedState) rows.elementAt(row);
		    PrinterConnection printer = ledState.printer;
		    // When the row has no connection yet, or attach returned null, this plain renderer is
		    // returned as it is.
		    if (printer != null) {
			// Modes 2, 3 and 6 show the ribbon level instead of the slider
			switch (printer.getMode())
		        {
			    case 2:
			    case 3:
			    case 6:
				returnValue = alternateRenderer.
				    getTableCellRendererComponent(table,
								  value,
								  isSelected,
								  hasFocus,
								  row, column);
			    break;

			    default:

				returnValue = defaultRenderer.
				    getTableCellRendererComponent(table,
								  value,
								  isSelected,
								  hasFocus,
								  row, column);
			    break;
			}
		    }
		    return returnValue;
		}});
	ribbonMinderColumn.setPreferredWidth(125);
	ribbonMinderColumn.setMinWidth(125);
	
	TableColumn onColumn = table.getColumn(PrinterTableModel.onHeader);
	onColumn.setPreferredWidth(20);
	onColumn.setMaxWidth(20);
	onColumn.setMinWidth(20);
	
	try {
	    this.setTitle("Printer Status");
	    Container contents = getContentPane();
	    contents.setLayout(new BorderLayout());
	    addWindowListener(new WindowCloseAdapter(this));
	    // Sets a quarter-screen size and a centred location. pack() below then replaces the size
	    // with the preferred size, but the location is kept.
	    centerWindow();

	    scrollPane = new JScrollPane(table);
	    scrollPane.setBorder(new BevelBorder(BevelBorder.LOWERED));
	    scrollPane.setPreferredSize(new Dimension (500, 200));

	    contents.add(scrollPane);
	    pack();
	    setVisible(true);

	} catch (Exception e) {
	    // Unable to Construct Frame
	    e.printStackTrace();
	}
	// The worker starts even if building the frame failed above; it fills the rows through run.
	worker = new Thread(this);
	worker.start();
    }

    /**
     * Sizes the frame to a quarter of the screen and centers it.
     */
    protected void centerWindow() {
	Dimension screenDimensions = Toolkit.getDefaultToolkit().getScreenSize();
	// Integer math, e.g. a 1920x1080 screen gives 480x270, placed at (720, 405).
	setSize(screenDimensions.width * 1/4, screenDimensions.height * 1/4);
	Dimension windowSize = getSize();
	setLocation((screenDimensions.width - windowSize.width) / 2,
		    (screenDimensions.height - windowSize.height) / 2);
    }

    /**
     * Connects to each printer and fills the table rows.
     */
    public void run()  {

	Enumeration printers = null;
	PrinterTree printerTree = null;
	PrinterProperties pprops = null;
	Vector printerProps = new Vector();

	// Shows the wait cursor while the worker connects to printers.
	setBusy(true);
	try {
        if (selectedOnly) {
	    printers = database.getSelections(PTC_PRINTER).elements();
	} else {
	    printers = database.findPrinters(database.getRoot());
	}

	// The stop flag is checked only here, so a printer already being connected finishes before the
	// loop ends.
	while (printers != null && printers.hasMoreElements() && !stopRequested) {

	    printerTree = (PrinterTree) printers.nextElement();
	    pprops = printerTree.getPrinterProperties();

	    // Several tree nodes can share one PrinterProperties. Only the first node met for a given
	    // properties object is considered, even if that node turns out to be inactive, because the
	    // entry is recorded before the active check.
	    if (printerProps.indexOf(pprops) == -1) {
		printerProps.addElement(pprops);
		if (database.isActive(printerTree)
		    && pprops.getName() != null
		    && !pprops.getName().equals("")) {

		    LedState ledState = new LedState();
		    // The row is added and shown as connecting before attach, so the table shows progress
		    // during the blocking connect.
		    rows.addElement(ledState);
		    ledState.printerName = pprops.getName();
		    // Keeps the printer's original showRibbonStatus so dispose can put it back.
		    ledState.offlineFlag = new Boolean(pprops.showRibbonStatus);
		    ledState.statusText = messages.getText("connecting");
		    table.tableChanged(new TableModelEvent(table.getModel()));
		    ledState.printer = PrinterConnection.attach(database, ledState.printerName);
		    if ( ledState.printer != null) {
			ledState.statusSource = new DownloadObserver(ledState.printer);
			// On failure the observer is removed and the row reports the failed connection. A row
			// whose attach returned null keeps the connecting text.
			if (ledState.statusSource.waitForResult()) {
			    ledState.statusField = new StatusTextField(this, ledState.printer);
			    ledState.statusField.requestUpdate();
			} else {
			    ledState.printer.deleteObserver(ledState.statusSource);
			    ledState.statusText = messages.getText("connectionFailed");
			}
		    }
		    table.tableChanged(new TableModelEvent(table.getModel()));
		}
	    }
	}
	} finally {
	setBusy(false);
	// dispose() busy-waits on this flag, so it must be cleared on every exit path of run(). The
	// finally block clears it even when an exception is thrown above.
	running = false;
	}
    }

    /**
     * Update a printer's status.
     */
    public synchronized void updateStatus(String printer, PrinterStatus2 source) {
        // rows is null after dispose, so late calls do nothing.
        if (rows != null) {
	    Enumeration printers = rows.elements();
	    int row = 0;
	    while (printers.hasMoreElements()) {
		LedState status = (LedState) printers.nextElement();
		if (status != null &&
		    status.printerName != null &&
		    status.printerName.compareTo(printer) == 0) {
		    status.connected = true;
		    // The row text is the first two message lines joined by a space.
		    status.statusText = 
			source.getMessage(0) +
			" " +
			source.getMessage(1);
		    status.offline = source.getFaultActive();
		    status.flashing = source.getTextMode();
		    status.currentValue = new Integer(source.getPages());
		    status.warningThreshold = new Integer(source.getCopies());
		    status.errorThreshold = new Integer(source.getJobCount());
		    status.lastState = source.getIndex();
		    table.tableChanged(new TableModelEvent(table.getModel(), row));
		}
		row++;
	    }
	}
    }

    public void setBusy(boolean busy) {
	if (busy) {
	    setCursor(new Cursor(Cursor.WAIT_CURSOR));
	} else {
	    setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
	}
    }

    public void refreshRows() {
	Enumeration states = rows.elements();
	int row = 0;
	while (states.hasMoreElements()) {
	    LedState state = (LedState) states.nextElement();
	    // Rows without a status field, such as failed connections, are still repainted.
	    if (state.statusField != null) {
		state.statusField.requestUpdate();
	    }
	    table.tableChanged(new TableModelEvent(table.getModel(), row++));
	}
    }

    /**
     * Dispose the frame.
     */
    public void dispose() {
	
	setBusy(true);
	// Waiting first keeps the worker from adding rows while they are walked and cleared below;
	// running is polled every 10 ms.
	stopRequested = true;
	while (running) {
	    try {
		Thread.sleep(10);
	    } catch (InterruptedException ie) {
	    }
	}
	
	Enumeration states = rows.elements();
	while (states.hasMoreElements()) {
	    LedState state = (LedState) states.nextElement();
	    if (state.printer != null) {
		// Restores the ribbon-status flag saved when the row was created.
		state.printer.getProperties().showRibbonStatus =
		    state.offlineFlag.booleanValue();
		state.statusSource.detach();
	    }
	    state.reset();
	}
	rows.removeAllElements();
	table.tableChanged(new TableModelEvent(table.getModel()));
	// After this, updateStatus calls do nothing.
	rows = null;
	super.dispose();
	setBusy(false);
    }

    /**
     * Window Listener:
     *
     * <p>Disposes the frame when its window is closed.
     *
     */
    void onWindowClosing(WindowEvent event){
        // Closing the window runs the full dispose sequence, including waiting for the worker.
        dispose();
	}
}
