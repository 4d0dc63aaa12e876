/*
 * Shows the barcode or RFID samples held by an OdvPrinter session's barcode database in a Swing
 * table, and adds rows as samples arrive. One constructor asks the product database for a printer,
 * creates a session on a fresh temporary file, starts it and owns it. The other wraps an existing
 * session and only works out RFID mode and the gen2 layout. Both end in initialize, which builds
 * the model, table, menus and status bar and starts a 2-second timer whose task calls fireNewRows.
 * BarcodeTableModel reads each cell on demand through the session, mapping view rows to source
 * rows while labels-only is checked. closeWindow stops the timer and, for owned sessions, closes
 * the session and deletes the temporary file.
 */
package com.dalvivik.pma.barcodeverify;

import com.dalvivik.pma.bvfy.BarcodeDeviation;
import com.dalvivik.pma.bvfy.BarcodeDeviationRenderer;
import com.dalvivik.pma.bvfy.OdvPrinter;
import com.dalvivik.pma.bvfy.OdvPrinterClient;
import com.dalvivik.pma.device.Printer;
import com.dalvivik.pma.pdb.PrinterDataBase;
import com.dalvivik.pma.pdb.PrinterConnection;
import com.dalvivik.pma.products.ProductFrame;
import com.dalvivik.pma.util.MessageBundle;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Event;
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
import javax.swing.Action;
import javax.swing.Box;
import javax.swing.DefaultListSelectionModel;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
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
Table view of barcode samples
*/
public class BarcodeVerificationFrame extends JFrame implements TableModelListener,
  OdvPrinterClient {

  /**
   * Static, so every frame and the static nested classes read the same bundle; each construction
   * loads it again.
   */
  static MessageBundle bundle = null;
  PrinterDataBase printerDb = null;
  /**
   * True only for frames that created their own session; it picks the connection status text over
   * the file name and makes closeWindow close the session and delete its temporary file.
   */
  boolean connected = false;
  /**
   * Set when printer selection is declined or the window closes; isClosed reports it.
   */
  boolean done = false;
  boolean dirty = false;
  JFrame parent = null;

  /** session that collects the data from the printer */
  OdvPrinter session;

  JMenuBar menuBar;

  /**
   * At most one details window is kept; opening another closes this one first.
   */
  com.dalvivik.pma.bvfy.BarcodeDetailsFrame detailsView = null;

  Timer refreshTimer = null;

  /**
   * Set by the session-wrapping constructor from the first summary record; together with rfidMode
   * and the product type it picks the header set, the cell mapping and the column widths.
   */
  boolean gen2 = false;

  BarcodeTableModel tableModel;

  /** Provide default column sizes. */
  TableColumnModel columnModel = new DefaultTableColumnModel() {
    /** number of columns added so far. */
    private int nextColumn = 0;
    // Sets preferred widths by arrival order: the first five columns get 80, the sixth 500, and
    // any later column is skipped instead of added. The counter is never reset, so only the first
    // six columns ever passed in reach the model; configureTable then widens some of them.
    public void addColumn(javax.swing.table.TableColumn column) {
      switch (nextColumn) {
        case 0:
          column.setPreferredWidth(80);
          super.addColumn(column);
          break;
        case 1:
          column.setPreferredWidth(80);
          super.addColumn(column);
          break;
        case 2:
          column.setPreferredWidth(80);
          super.addColumn(column);
          break;
        case 3:
          column.setPreferredWidth(80);
          super.addColumn(column);
          break;
        case 4:
          column.setPreferredWidth(80);
          super.addColumn(column);
          break;
        case 5:
          column.setPreferredWidth(500);
          super.addColumn(column);
          break;
        default :
          break;
      }
      nextColumn++;
    }
  };

  JTable table;

  JLabel statusLabel = new JLabel("");

  JCheckBox autoScrollBox;
  JCheckBox labelsOnlyBox;

  /** status bar along the bottom */
  Box southPanel = Box.createHorizontalBox();

  /** scroll pane containing the table. */
  JScrollPane scrollPane;

  /**
   * Only the session-wrapping constructor sets it true; it switches titles, headers, cell mapping,
   * column widths and the details view.
   */
  private boolean rfidMode = false;

  /**
   * Cached lazily by configureTable through loadClass.
   */
  static Class barcodeDeviationClass;

  public BarcodeVerificationFrame() {
    try {
      bundle = new MessageBundle('e', "com.dalvivik.pma.resources.BarcodeVfy");
    }
    catch (Exception ex) {
      System.out.println("Exception in constructor BarcodeVerificationFrame(),\n\n"
        + ex.toString());
    }
  }

  /**
  Create a controller for this printer and start it.
  */
  public BarcodeVerificationFrame(javax.swing.JFrame p) {
    this();
    connected = true;
    parent = p;

    printerDb = com.dalvivik.pma.products.ProductFrame.getDatabase();

    rfidMode = false;

    // If no printer gets selected, the frame marks itself closed and returns before any session or
    // window is made.
    if (!printerDb.mustBePrinterSelection(this)) {
      done = true;
      return;
    }

    // Only the bare name temp.dm is kept and any old file of that name is deleted, so the session
    // starts on a fresh file in the working directory.
    File f = new File("temp.dm");
    String fileName = f.getName();
    f.delete();
    f = null;
    session = new OdvPrinter(this, printerDb.getSelection().getPrinterProperties(),
      fileName);

    // The session is started before initialize builds the table, and loaded only after the window
    // is shown and the refresh timer is running.
    session.startNow();
    initialize();
    session.load();
  }

  /**
  Use the given verification session.
  * do not start the session.
  */
  public BarcodeVerificationFrame(javax.swing.JFrame p,
    OdvPrinter session) {
    this();
    parent = p;
    this.session = session;

    // Product types 3, 5 and 4 put the frame in RFID mode; any other type keeps the barcode
    // layout.
    if ( (ProductFrame.getProductType() == 3)
      || (ProductFrame.getProductType() == 5)
      || (ProductFrame.getProductType() == 4)) {
      rfidMode = true;
    }

    if (this.session.getBarcodeDatabase() != null) {
      try {
        // Element 7 of the first summary record decides gen2: a value of 2 or more gives true, 1
        // or less false. A null record gives false, and a read failure keeps the initial false.
        Object[] rec = this.session.getBarcodeDatabase().getOdvEntrySummary(0);
        if (rec == null) {
          gen2 = false;
        }
        else if (((Integer) rec[7]).intValue() > 1) {
          gen2 = true;
        }
        else {
          gen2 = false;
        }

      }
      catch (IOException ex) {
      }
    }

    // rfidMode and gen2 must be settled before this call, because the table model picks its
    // headers from them and configureTable sets widths from them.
    initialize();
  }

  void initialize() {
    CheckBoxListener checkListener = new CheckBoxListener();

    // Both boxes are built checked and then unchecked, which fires the listener; CheckBoxListener
    // ignores those events because tableModel is still null here.
    autoScrollBox = new JCheckBox(bundle.getString(
      "jcAutoScroll"), true);
    autoScrollBox.addItemListener(checkListener);
    autoScrollBox.setSelected(false);

    labelsOnlyBox = new JCheckBox(bundle.getString(
      "jcLabelsOnly"), true);
    labelsOnlyBox.addItemListener(checkListener);
    labelsOnlyBox.setSelected(false);

    // The frame is passed as both owner and frame, so the model reads the same instance through
    // either field.
    tableModel = new BarcodeTableModel(this, this);
    // With a column model supplied, JTable does not create the columns itself; configureTable does
    // it explicitly.
    table = new JTable(tableModel, columnModel);
    configureTable();
    buildLayout();
    // pack runs before centerWindow so the table has a width to measure.
    pack();

    // center on screen
    centerWindow();

    addWindowListener(new WindowCloseAdapter(this, this));

    // set the title
    if (rfidMode) {
      if ( (ProductFrame.getProductType() == 5)) {
        setTitle(bundle.getTitle(
          "epcdUtilViewer") + " [" + session.getName() + "]");
      }
      else {
        setTitle(bundle.getTitle("dvEPCViewer")
          + " [" + session.getName() + "]");
      }
    }
    else {
      setTitle(bundle.getTitle("Title")
        + " [" + session.getName() + "]");
    }
    updateStatus();
    setVisible(true);

    // The refresh task runs on a Timer thread, which hands the table update to the Swing event
    // thread, every 2000 ms after an initial 2000 ms delay; closeWindow cancels it.
    refreshTimer = new Timer();
    // tell table to refresh every 2 seconds
    refreshTimer.schedule(new RefreshTask(this), 2000, 2000);
  }

  /**
   * Sizes the frame to the table width, capped at 70% of the screen width, and to half the screen
   * height, then centers it. On a 1920x1080 screen with a 1400-pixel table the cap is 1920*7/10 =
   * 1344, giving a 1344x540 frame placed at (288, 270).
   */
  void centerWindow() {
    Toolkit tk = Toolkit.getDefaultToolkit();
    Dimension sd = tk.getScreenSize();

    // at most 70% of the screen width
    int width = table.getWidth();
    if ( ( (sd.width * 7 / 10)) < width) {
      width = sd.width * 7 / 10;
    }
    setSize(width, sd.height * 1 / 2);

    Dimension fd = this.getSize();

    // Center frame.
    this.setLocation( (sd.width - fd.width) / 2, (sd.height - fd.height) / 2);
  }

  void buildLayout() {
    // create the menu actions
    String[] actions = {
      "save", "close", "delete", "clear",
      "barcodeDetails", "odvReports"};

    for (int i = 0; i < actions.length; i++) {
      // Each MenuAction is registered in the bundle under its NAME, the key string passed to it,
      // before createMenuBar builds the menu bar.
      MenuAction action = new MenuAction(this, this, actions[i]);
      bundle.addAction(action.getValue(Action.NAME),
        action);
    }

    menuBar = bundle.createMenuBar();

    // setup the menu
    setJMenuBar(menuBar);

    scrollPane = new JScrollPane(table);
    getContentPane().add(scrollPane, BorderLayout.CENTER);
    getContentPane().add(southPanel, BorderLayout.SOUTH);

    southPanel.add(statusLabel);
    // The glue pushes the two check boxes to the right end of the status bar and leaves the status
    // text on the left.
    southPanel.add(Box.createHorizontalGlue());
    southPanel.add(labelsOnlyBox);
    southPanel.add(autoScrollBox);
  }

  void configureTable() {
    // setupRowClick turns row selection off, and setRowSelectionAllowed(true) below turns it back
    // on; openDetails and the menu actions depend on a selected row.
    setupHeaderClick(table);
    setupRowClick(table);

    // The frame listens to its own model, so every row event refreshes the status line.
    tableModel.addTableModelListener(this);

    table.setCellSelectionEnabled(false);
    table.setColumnSelectionAllowed(false);
    table.setRowSelectionAllowed(true);
    table.setSelectionMode(DefaultListSelectionModel.SINGLE_SELECTION);

    // The column model starts empty, so the columns are created here from the headers and pass
    // through the width rules in columnModel.
    table.createDefaultColumnsFromModel();

    // use horizontal scrolling
    table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);

    // render barcode deviations using custom renderer.
    table.setDefaultRenderer( (barcodeDeviationClass == null)
      ? (barcodeDeviationClass = loadClass(
      "com.dalvivik.pma.bvfy.BarcodeDeviation")) : barcodeDeviationClass,
      new BarcodeDeviationRenderer());

    // override the renderer for JLabel.
    TableColumnModel model = table.getColumnModel();
    // Column 1 always holds a JLabel status, which StatusCellRenderer colors.
    model.getColumn(1).setCellRenderer(new StatusCellRenderer(this));
    // Width overrides by layout: RFID gen1 widens column 2 to 300 for any product type; type 5
    // gen2 widens column 4 to 500; other RFID gen2 keeps the defaults; barcode mode widens column
    // 3 to 300.
    if ( (rfidMode) && (ProductFrame.getProductType() != 5)) {
      TableColumn column = model.getColumn(2);
      if (gen2 == false) {
        column.setPreferredWidth(300);
      }
    }
    else if ( (rfidMode) && (ProductFrame.getProductType() == 5)) {
      if (gen2 == false) {
        model.getColumn(2).setPreferredWidth(300);
      }
      else {
        model.getColumn(4).setPreferredWidth(500);
      }
    }
    else {
      model.getColumn(3).setPreferredWidth(300);
    }
  }

  /** Reports double clicks on a column header. */
  public void setupHeaderClick(JTable table) {
    /** needed for access from inner class. */
    final JTable tableView = table;

    // Don't select a column
    tableView.setColumnSelectionAllowed(false);

    // Handle mouse clicks
    MouseAdapter listMouseListener = new MouseAdapter() {
      // A double click on a header only prints the model column index; clicks that hit no column
      // return early.
      public void mouseClicked(MouseEvent event) {
        TableColumnModel columnModel = tableView.getColumnModel();
        // The index of the column whose header was clicked
        int vColIndex = columnModel.getColumnIndexAtX(event.getX());
        int mColIndex = tableView.convertColumnIndexToModel(vColIndex);

        // Return if not clicked on any column header
        if (mColIndex == -1) {
          return;
        }

        if (event.getClickCount() == 2) {
          System.out.println("Column = " + mColIndex);
          boolean ascending = (event.getModifiers() & Event.SHIFT_MASK) == 0;
        }
      }
    };

    // Install mouse listener
    JTableHeader th = tableView.getTableHeader();
    th.addMouseListener(listMouseListener);

  }

  /** Opens the details of a row on double click. */
  void setupRowClick(JTable table) {
    /** needed for access from inner class. */
    final JTable tableView = table;

    tableView.setRowSelectionAllowed(false);

    // Handle mouse clicks
    MouseAdapter listMouseListener = new MouseAdapter() {
      public void mouseClicked(MouseEvent event) {
        // The row comes from the y position divided by the row height, which assumes equal row
        // heights: y=47 with 16-pixel rows gives row 2. Clicks below the last row return early,
        // and openDetails then works from the current selection, not from r.
        int r = event.getY() / tableView.getRowHeight();

        // The clicked location is within the table's bounds
        if ( !(r < tableView.getRowCount() && r >= 0)) {
          return;
        }

        if (event.getClickCount() == 2) {
          openDetails();
        }
      }
    };

    // Install mouse listener
    tableView.addMouseListener(listMouseListener);
  }

  /**
  @param e called everytime model changed.
  */
  public void tableChanged(TableModelEvent e) {
    updateStatus();
  }

  /** note, this is the view row */
  public int selectedRow() {
    return table.getSelectedRow();
  }

  public void updateStatus() {
    // Connected frames show the translated session state plus the backlog text; frames over an
    // existing session show the ODV file name instead. Without a session nothing changes.
    if (session == null) {
      return;
    }

    if (connected) {
      statusLabel.setText("Connection Status: "
        + bundle.getString(
        session.getState()) + session.getBacklogText());
    }
    else {
      statusLabel.setText(bundle.getString("file")
        + " = " + session.getOdvFilename());
    }
  }

  // SUPPORT PRINTER CONTROLLER METHODS

  /**
  @return null if the record can't be read
  */
  public com.dalvivik.pma.bvfy.Barcode getBarcodeAt(int row) {
    return tableModel.getBarcode(row);
  }

  /** brings up the details view of the selected row. Used on double click.*/
  void openDetails() {
    // The selected view row is mapped to a source row because labels-only filtering can make the
    // two differ.
    int row = selectedRow();
    if (row >= 0) {
      if (detailsView != null) {
        detailsView.close();
      }
      // use table view to model row (in case labels-only is checked.)
      detailsView = new com.dalvivik.pma.bvfy.BarcodeDetailsFrame(rfidMode,
        getBarcodeAt(tableModel.toSourceRow(row)));
    }
  }

  /**
   * The methods from here to getExtDbBacklog give fixed answers: no external database entries,
   * indexes, tags or backlog, no quality report, a 300 dpi head and one printer.
   */
  public void addExtDbEntry(Object[] row) {
  }

  public int[] getExtDbPropertyIndexes() {
    return new int[0];
  }

  public boolean[] getExtDbPropertyInts() {
    return new boolean[0];
  }

  public boolean isClosed() {
    return done;
  }

  public String[] getPropertyTags() {
    return new String[0];
  }

  public boolean isExtDbOpen() {
    return false;
  }

  public boolean isQualityReportRequired() {
    return false;
  }

  public int getHeadDpi() {
    return 300;
  }

  public int countOdvPrinters() {
    return 1;
  }

  public int getExtDbBacklog() {
    return 0;
  }

  public void update(int i, String ip) {
    // Status text is refreshed only for connected frames; every call marks the frame dirty.
    if (connected) {
      updateStatus();
    }
    markDirty();
  }

  public void markDirty() {
    dirty = true;
  }

  public void updateSettings() {
  }

  public Printer attachPrinter(String ip) {
    // Printer lookup by address goes to the product database that the connecting constructor
    // fetched.
    return printerDb.attachPrinter(ip);
  }

  public void releasePrinter(Printer pm) {
    Printer pmm = pm;
  }

  // NON-PRINTER CONTROLLER METHODS

  void onWindowClosing(WindowEvent e) {
    closeWindow();
  }

  void closeWindow() {
    // The timer is cancelled first so no further refresh tasks are scheduled for a frame being
    // disposed.
    if (refreshTimer != null) {
      refreshTimer.cancel();
    }
    if (connected) {
      // Only connected frames own the session and the temporary file; a frame given an existing
      // session just disposes itself.
      session.close();

      // delete the temporary file
      File f;
      if (rfidMode) {
        f = new File("temp.dm");
      }
      else {
        f = new File("temp.odv");
      }
      f.delete();
      f = null;
    }
    dispose();
    // done is set after dispose, so isClosed turns true only once the window is gone.
    done = true;
  }

  void onCloseRequest() {
    closeWindow();
  }

  void save() {
  }

  /** Delete the selected row. */
  void deleteSelected() {
    // Removes the record behind the selected view row from the session database, then calls
    // fireNewRows through refreshRow.
    int row = selectedRow();
    if (row >= 0) {
      tableModel.refreshRow(tableModel.toSourceRow(row));
    }
  }

  /** Delete all rows. */
  void clearRows() {
    // An empty table returns before touching the database.
    if (tableModel.getRowCount() == 0) {
      return;
    }
    tableModel.clearAll();
  }

  /**
  @return the class specified by <code>clz</code>.
  @exception NoClassDefFoundError the specified class does not exist.
  */
  static Class loadClass(String clz) {
    // Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError, so the
    // lookup can sit inside the conditional expression in configureTable.
    try {
      return Class.forName(clz);
    }
    catch (ClassNotFoundException j) {
      throw new NoClassDefFoundError(j.getMessage());
    }
  }

  /** override this renderer for custom highlighting. */
  static class StatusCellRenderer extends DefaultTableCellRenderer {
    private final BarcodeVerificationFrame owner;

    StatusCellRenderer(BarcodeVerificationFrame owner) {
      this.owner = owner;
    }

    public Component getTableCellRendererComponent(JTable table,
      Object value,
      boolean isSelected,
      boolean hasFocus,
      int row,
      int column) {
      // Colors the status label itself rather than this renderer: text starting with Pass or Comm
      // Error keeps its default color, anything else turns red, and selection and focus are
      // ignored. Because getValueAt builds a new JLabel on each call, the red never carries over
      // to another cell.
      JLabel l = (JLabel) value;
      if ( (l.getText().indexOf("Pass") == 0)
        || (l.getText().indexOf("Comm Error") == 0)) {
        // do nothing
      }
      else {
        l.setForeground(Color.red);
      }

      return l;
    }
  }

  /** Store all ODV details here. */
  static class BarcodeTableModel extends AbstractTableModel {
    /**
     * Fixed at construction from rfidMode, gen2 and the product type; its length sets the column
     * count.
     */
    String[] headers;

    /** used to determine which data object to read from. */
    BarcodeVerificationFrame frame;

    /**
     * Last row index announced by fireNewRows; CheckBoxListener resets it to 0 so all rows are
     * announced again.
     */
    int shownRows;

    int rowOffset;

    private final BarcodeVerificationFrame owner;

    public BarcodeTableModel(BarcodeVerificationFrame owner,
      BarcodeVerificationFrame frame) {

      this.owner = owner;

      shownRows = 0;
      rowOffset = 0;

      this.frame = frame;

      if (frame.rfidMode) {
        if ( (owner.gen2 == true) && (ProductFrame.getProductType() != 5)) {
          headers = bundle.getStringArray(
            "rfidGen2TableHeaders");
        }
        else if ( (owner.gen2 == true)
          && (ProductFrame.getProductType() == 5)) {
          headers = bundle.getStringArray(
            "epcduGen2TableHeaders");
        }
        else {
          headers = bundle.getStringArray(
            "rfidMgrTableHeaders");
        }
      }
      else {
        headers = bundle.getStringArray(
          "odvMgrTableHeaders");
      }
    }

    public com.dalvivik.pma.bvfy.BarcodeDatabase getData() {
      return frame.session.getBarcodeDatabase();
    }

    /** will be different if labels-only mode is true. */
    int toSourceRow(int viewRow) {
      // With labels-only checked, view row n maps to the database index of the n-th label;
      // otherwise the two indexes are equal.
      return (frame.labelsOnlyBox.isSelected() && getData() != null)
        ? getData().getLabelIndex(viewRow) : viewRow;
    }

    /** update the rows displayed since last event.*/
    void fireNewRows() {
      // Announces only growth: n is the last row index, floored at 0, and rows shownRows through n
      // are reported as inserted. With shownRows 3 and 10 rows, rows 3 to 9 are reported and
      // shownRows becomes 9; an empty table reports nothing.
      int n = getRowCount() - 1;
      if (n < 0) {
        n = 0;
      }
      if (n > shownRows) {
        // fire an event
        fireTableRowsInserted(shownRows, n);

        // scroll visible if need be.
        if (frame.autoScrollBox.isSelected()) {
          // Scrolling is posted, so it runs after the table has taken the new rows.
          SwingUtilities.invokeLater(new Runnable() {
            public void run() {
              frame.table.scrollRectToVisible(frame.table.getCellRect(getRowCount() - 1,
                0, true));
            }
          });
        }
        shownRows = n;
      }
    }

    void reset() {
    }

    void refreshRow(int row) {
      // Removes one source row from the database; with no database nothing happens.
      if (getData() != null) {
        getData().remove(row);
        fireNewRows();
      }
    }

    void clearAll() {
      if (getData() != null) {
        getData().removeAll();
        fireNewRows();
      }
    }

    public int getRowCount() {
      if (getData() == null) {
        return 0;
      }
      // Labels-only counts label entries only, so both the count and the row numbering change when
      // the box is toggled.
      if (frame.labelsOnlyBox.isSelected()) {
        return getData().getLabelCount();
      }
      else {
        return getData().size();
      }
    }

    public int getColumnCount() {
      return headers.length;
    }

    /**
    Return the same column headers for each model.
    */
    public String getColumnName(int col) {
      return headers[col];
    }

    public Object getValueAt(int row, int col) {
      // Each cell rereads the summary record of the mapped source row, so the table follows the
      // database. Fields by mode: RFID gen1 shows 0, 1 and 3; RFID gen2 with product type other
      // than 5 shows 0, 1, a deviation from 2, then 4, 5 and 3; type 5 gen2 shows 0, 1, 4, 5 and
      // 3; barcode mode shows 0, 1, a deviation from 2 and 3.
      Object[] gtin = getRecord(toSourceRow(row));
      if ( (frame.rfidMode == true)
        && (owner.gen2 == false)) {
        switch (col) {
          case 0:
            return (String) gtin[0];
          case 1:
            return new JLabel( (String) gtin[1]);
          case 2:
            return (String) gtin[3];
        }
      }
      else if ( (frame.rfidMode == true)
        && (owner.gen2 == true) && (ProductFrame.getProductType() != 5)) {
        switch (col) {
          case 0:
            return (String) gtin[0];
          case 1:
            return new JLabel( (String) gtin[1]);
          case 2: {
            BarcodeDeviation field = new BarcodeDeviation();
            // A null deviation shows an empty label, 0x20000 shows the text Comm Error, and any
            // other value is handed to the BarcodeDeviation.
            Integer val = (Integer) gtin[2];
            if (val == null) {
              field.setAlternateView(new JLabel(""));
            }
            else if (val.intValue() == 0x20000) {
              field.setAlternateView(new JLabel("Comm Error"));
            }
            else {
              field.setValue(val);
            }
            return field;
          }
          case 3:
            return (String) gtin[4];
          case 4:
            return (String) gtin[5];
          case 5:
            return (String) gtin[3];

          default:
            return "";
        }
      }
      else if ( (frame.rfidMode == true)
        && (owner.gen2 == true) && (ProductFrame.getProductType() == 5)) {
        switch (col) {
          case 0:
            return (String) gtin[0];
          case 1:
            return new JLabel( (String) gtin[1]);
          case 2:
            return (String) gtin[4];
          case 3:
            return (String) gtin[5];
          case 4:
            return (String) gtin[3];

          default:
            return "";
        }
      }
      else {
        switch (col) {
          case 0: {
            return (String) gtin[0];
          }
          case 1: {
            return new JLabel( (String) gtin[1]);
          }
          case 2: {
            BarcodeDeviation field = new BarcodeDeviation();
            // Same deviation handling as the RFID gen2 branch.
            Integer val = (Integer) gtin[2];
            if (val == null) {
              field.setAlternateView(new JLabel(""));
            }
            else if (val.intValue() == 0x20000) {
              field.setAlternateView(new JLabel("Comm Error"));
            }
            else {
              field.setValue(val);
            }
            return field;
          }
          case 3: {
            return (String) gtin[3];
          }
          default: {
            return "";
          }

        }
      }
      // Reached only by RFID gen1 columns past 2.
      return "";
    }

    /** @return null if no such data. */
    public com.dalvivik.pma.bvfy.Barcode getBarcode(int row) {
      // A read failure is printed and gives null, as does a missing database.
      com.dalvivik.pma.bvfy.Barcode c = null;
      if (getData() != null) {
        try {
          c = getData().getBarcode(row);
        }
        catch (IOException ex) {
          System.out.println("Error reading ODV barcode " + ex);
        }
      }
      return c;
    }

    public Object[] getRecord(int row) {
      Object[] gtin = null;
      if (getData() != null) {
        try {
          gtin = getData().getOdvEntrySummary(row);
        }
        catch (IOException ex) {
          System.out.println("Error reading ODV barcode " + ex);
        }
      }
      return gtin;
    }

    /**
    Uses the class of the value in the first row.
    */
    public Class getColumnClass(int col) {
      // The class of the row-0 value decides the renderer, so each row of a column is expected to
      // hold the same type.
      if (getValueAt(0, col) == null) {
        System.out.println();
      }
      return getValueAt(0, col).getClass();
    }
  }

  static class WindowCloseAdapter extends WindowAdapter {
    BarcodeVerificationFrame frame;
    private final BarcodeVerificationFrame owner;

    WindowCloseAdapter(BarcodeVerificationFrame owner,
      BarcodeVerificationFrame frame) {

      this.owner = owner;
      this.frame = frame;
    }

    /**
     * Routes the window's close button through onWindowClosing to closeWindow.
     */
    public void windowClosing(WindowEvent e) {
      frame.onWindowClosing(e);
    }
  }

  class CheckBoxListener implements ItemListener {
    public void itemStateChanged(ItemEvent e) {
      ItemSelectable is = e.getItemSelectable();
      // Events before the model exists are ignored. Toggling either box resets shownRows so
      // fireNewRows reports every current row again under the new filter.
      if (tableModel == null) {
        return;
      }

      if ( (is == autoScrollBox) || (is == labelsOnlyBox)) {
        // reset the row count and update model
        tableModel.shownRows = 0;
        tableModel.fireNewRows();
      }
    }
  }

  static class MenuAction extends AbstractAction {
    BarcodeVerificationFrame frame;
    private final BarcodeVerificationFrame owner;

    public MenuAction(BarcodeVerificationFrame owner,
      BarcodeVerificationFrame parent,
      String text) {
      super(text);

      this.owner = owner;
      frame = parent;
    }

    public void actionPerformed(ActionEvent e) {
      Object o = e.getSource();
      // Dispatches on the action NAME, the key given in buildLayout; barcodeDetails does the same
      // as openDetails, and a name with no branch shows an information dialog.
      String name = getValue(Action.NAME).toString();
      if (name.equals("close")) {
        owner.closeWindow();
      }
      else if (name.equals("barcodeDetails")) {
        int row = owner.selectedRow();
        if (row >= 0) {
          if (owner.detailsView != null) {
            owner.detailsView.close();
          }
          owner.detailsView = new com.dalvivik.pma.bvfy.BarcodeDetailsFrame(owner.rfidMode,
            owner.getBarcodeAt(owner.tableModel.toSourceRow(row)));
        }
      }
      else if (name.equals("save")) {
        owner.save();
      }
      else if (name.equals("clear")) {
        owner.clearRows();
      }
      else if (name.equals("delete")) {
        owner.deleteSelected();
      }

      else {
        JOptionPane.showMessageDialog(this.frame,
          "No action defined yet for " + name,
          "Message",
          JOptionPane.INFORMATION_MESSAGE);
      }
    }
  }

  /**
   * Scheduled by initialize on a java.util.Timer; each run posts fireNewRows to the event thread,
   * which picks up rows the session added since the last run.
   */
  static class RefreshTask extends TimerTask {
    private final BarcodeVerificationFrame owner;

    public RefreshTask(BarcodeVerificationFrame owner) {
      this.owner = owner;
    }

    public void run() {
      // need to refresh the table view, on the event thread
      SwingUtilities.invokeLater(new Runnable() {
        public void run() {
          if (owner.tableModel != null) {
            owner.tableModel.fireNewRows();
          }
        }
      });
    }
  }
}
