package com.dalvivik.pma.barcodeverify;

import com.dalvivik.pma.pdb.PrinterConnection;
import com.dalvivik.pma.pdb.PrinterDataBase;
import com.dalvivik.pma.products.ProductFrame;
import com.dalvivik.pma.util.MessageBundle;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.ItemSelectable;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowEvent;
import java.io.File;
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
import javax.swing.table.TableColumnModel;

////////////////////////////////////////////////////////////////////////////////

/**
 * Displays and maintains the list of bar codes received from the process.
 */
////////////////////////////////////////////////////////////////////////////////

public class BarcodeVerificationFrame extends JFrame implements TableModelListener, OdvPrinterHost
{
  static MessageBundle resources = null;     ///<Localized texts and menus
  boolean connectedMode = false;      ///<If created with window parent
  boolean closed = false;             ///<Whether it was closed
  BarcodeGroup session;               ///<Session used to report
  JFrame parent;                      ///<ODV Printer that created this
  JMenuBar menuBar;                   ///<Contains menus
  BarcodeDetailsFrame detailsWindow = null; ///<Details window
  Timer refreshTimer = null;          ///<Refresh the window
  BarcodeTableModel tableModel;       ///<Contains the data mode
  TableColumnModel columnModel =
      new BarcodeColumnModel( this );  ///<Fixed number of columns
  JTable table;                       ///<Table showing the bar code values
  JLabel statusLabel = new JLabel( ""); ///<Label showing the connection status or the file name
  JCheckBox autoScrollBox;                       ///<Auto scroll option
  JCheckBox labelsOnlyBox;                       ///<Whether only labels checked
  Box buttonBox = Box.createHorizontalBox();     ///<Row of control
  JScrollPane scrollPane;                        ///<Scolling mechanism
  static PrinterDataBase printerDatabase = null; ///<All the printers
  boolean dirty = false;                         ///<Set when an update is reported

  /**
   * Constructor called when the user is not monitoring an odv process. The bar codes are obtained manually either from
   * an external file or a user generated file containing a group of barcodes .
   */
  public BarcodeVerificationFrame() {

    // If loading the bundle fails, resources stays null, and buildUi will later throw on it.
    try {
      resources = new MessageBundle( 'e',
                                     "com.dalvivik.pma.resources.BarcodeVfy");
    }
    catch( Exception ex ) {
      System.out.println( (new StringBuffer()).append(
          "Exception in constructor BarcodeVerificationFrame(),\n\n").append(ex.
          toString()).toString());
    }
  }

  /**
   * Constructor used when the user is monitoring an odv process. In this case, the parent frame must be the product
   * frame.
   *
   * @param parent
   */
  public BarcodeVerificationFrame( JFrame parent ) {
    // The parent is cast to ProductFrame below, so it must be one.
    this();
    connectedMode = true;
    this.parent = parent;

    // Check the database and make sure a printer has been selected (or created)
    ProductFrame pf = (ProductFrame) parent;
    printerDatabase = ProductFrame.getPrinterDataBase();
    // If the user makes no printer selection, the frame is marked closed and no UI is built, so
    // callers must check isClosed.
    if( !printerDatabase.mustBePrinterSelection( this ) ) { //ok no printer selection hence
      closed = true;
      return;
    }
    //Now we can create the session with that printer
    PrinterConnection pc = null;
    (new File( "temp.odv")).delete(); //will rewrite it
    session = new BarcodeGroup(this, printerDatabase. getSelection().
                               getPrinterProperties(), "temp.odv");
    // The session is opened before the UI is built, and monitoring starts only after the table
    // exists to receive updates.
    session.open();
    buildUi();
    session.startMonitoring();
  }

  /**
   * Constructor used when the user wants to run the bar code verification sofware independently of any job. In this
   * case the odv bar code file will be used. Cheking the close men item in the file dialog or the standard window close
   * will close this odv program.
   *
   * @param parent
   * @param session
   */
  public BarcodeVerificationFrame( JFrame parent, BarcodeGroup session) {
    this();
    this.parent = parent;
    this.session = session;
    // Now build the table containing the barcode
    buildUi();
  }

  /**
   * Builds the user interface common for all constructors
   */
  void buildUi() {
    // Instantiate the check boxes
    ItemChangeListener listener = new ItemChangeListener();
    autoScrollBox = new JCheckBox("", true);
    autoScrollBox.setText( BarcodeVerificationFrame.resources.getText( "jcAutoScroll"));
    autoScrollBox.addItemListener( listener );
    // The constructor checks the boxes, and setting them false here fires the listener. The
    // listener returns early because tableModel is still null.
    autoScrollBox.setSelected( false );
    labelsOnlyBox = new JCheckBox("", true);
    labelsOnlyBox.setText( BarcodeVerificationFrame.resources.getText( "jcLabelsOnly"));
    labelsOnlyBox.addItemListener( listener );
    labelsOnlyBox.setSelected( false );
    // Instantiate and add row listener
    tableModel = new BarcodeTableModel( this );
    table = new JTable( tableModel, columnModel );
    // The table is configured before the layout, because the renderers and listeners must be in
    // place before pack.
    configureTable();
    buildLayout();
    // Now adjust the size to accomodate the loaded data
    pack();
    centerOnScreen();
    addWindowListener(new BarcodeFrameCloser( this ) );
    setTitle(resources.getString( "Title" ) + " [" + session.getName() + ']');
    updateStatus();
    setVisible(true);
    refreshTimer = new Timer();
    // Refreshes the table every 2 seconds, starting after 2 seconds. The timer thread is cancelled
    // when the window is closed.
    refreshTimer.schedule(new RefreshTask( this ), 2000, 2000);
  }

  /**
   * Standard function so as to center the window on the screen.
   */
  void centerOnScreen() {
    Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
    int hdim1 = table.getWidth();
    // The width is capped at 70% of the screen and the height is half the screen. For example, a
    // 1920x1080 screen gives at most 1344x540.
    int hdim2 = dim.width * 7 / 10;
    if( hdim2 > hdim1 )
      hdim2 = hdim1;
    setSize( hdim2, dim.height * 1 / 2);
    Dimension wdim = getSize();
    setLocation((dim.width - wdim.width) / 2, (dim.height - wdim.height) / 2);
  }


  /**
   * Builds the standard menus looking them up in the java properties file
   */
  void buildLayout() {
    String names[] = new String[] {
        "save", "close",
        "delete", "clear", "barcodeDetails", "odvReports"};
    for( int i = 0; i < names.length; i++ ) {
      ToolbarAction action = new ToolbarAction(this, this, names[i]);
      // Actions are registered under their names before createMenuBar, which looks them up in the
      // bundle.
      resources.putAction(action.getValue(Action.NAME), action);
    }
    menuBar = resources.createMenuBar();
    setJMenuBar(menuBar);
    // Now add the tables
    scrollPane = new JScrollPane( table );
    getContentPane().add( scrollPane, BorderLayout.CENTER );
    // Now add the button box
    getContentPane().add( buttonBox, BorderLayout.SOUTH );
    buttonBox.add( statusLabel );
    buttonBox.add( Box.createHorizontalGlue() );
    buttonBox.add( labelsOnlyBox );
    buttonBox.add( autoScrollBox );
  }

  /**
   * Behavior common for all constructors
   */
  void configureTable() {
    attachHeaderListener(table);
    attachRowListener( table );
    tableModel.addTableModelListener( this );
    // Make sure we do not use columns, rows or cell selection as we do
    // not need these features. It seems inconsequential
    table.setCellSelectionEnabled( false );
    table.setColumnSelectionAllowed( false );
    table.setRowSelectionAllowed( true );
    table.setSelectionMode( ListSelectionModel.SINGLE_SELECTION);
    // Create the column headers
    table.createDefaultColumnsFromModel();
    table.setAutoResizeMode( JTable.AUTO_RESIZE_OFF );
    //register vumeter renderer
    table.setDefaultRenderer( BarcodeDeviation.class,
                             new BarcodeCellRenderer());
    // Column 1 always holds JLabel values, which StatusCellRenderer requires.
    table.getColumnModel().getColumn( 1).setCellRenderer( new StatusCellRenderer());
  }

  public void attachHeaderListener(JTable table) {
    JTable mainTable = table;
    mainTable.setColumnSelectionAllowed(false);
    HeaderClickListener listMouseListener =
        new HeaderClickListener(this, mainTable);
    mainTable.getTableHeader().addMouseListener(listMouseListener);
  }

  /**
   * Adds the line mouse click listener so as to process double clicks.
   *
   * @param table
   */
  void attachRowListener( JTable table ) {
    JTable mainTable = table;
    // This overrides the setRowSelectionAllowed(true) call made before it in configureTable.
    mainTable.setRowSelectionAllowed(false);
    mainTable.addMouseListener( new RowClickListener( this, mainTable));
  }

  /**
   * Whether a change has occured (adds of removes)
   *
   * @param tme
   */
  public void tableChanged(TableModelEvent tme) {
    updateStatus();
  }
 /**
  * Returns the selected row from the table
  *
  * @return
  */
  public int getSelectedRow() {
    return table.getSelectedRow();
  }

  /**
   * Updates the status with the list of barcodes
   */
  public void updateStatus() {
    if (connectedMode)
      statusLabel.setText(
          (new StringBuffer()).append("Connection Status: ").append(
          resources.getText(session.getStatusKey()) ).append(session.getStatusText()).toString());
    else
      statusLabel.setText(
          (new StringBuffer()).append(resources.getText( "file")).append(" = ").append(
          session.getFileName()).toString());
  }

  /**
   * Returns the table item at row idx
   *
   * @param row
   * @return
   */
  public BarcodeReport getItem(int row) {
    return tableModel.getBarcode(row);
  }

  /**
   * Refreshes the table
   */
  public void periodicRefresh() {
    if (tableModel != null)
      tableModel.refresh();
  }

  ////////////////////////////////////////////////////////////////////////////////

  /**
   * Refreshes the table model data every 2 seconds so as to update the window in case connect mode is enabled.
   */
  static class RefreshTask extends TimerTask
  {
    private final BarcodeVerificationFrame outer;

    public RefreshTask( BarcodeVerificationFrame outer) {
      this.outer = outer;
    }

      public void run() {
          // The table is refreshed on the event thread, not on the timer thread.
          SwingUtilities.invokeLater(new Runnable() {
              public void run() {
                  outer.periodicRefresh();
              }
          });
      }
  }
  ////////////////////////////////////////////////////////////////////////////////

  void openDetails() {
    // Only opens one details window at a time: any previous one is closed first.
    int idx = getSelectedRow();
    if (idx >= 0) {
      if (detailsWindow != null)
        detailsWindow.closeDetails();
      detailsWindow = new BarcodeDetailsFrame(idx, getItem( idx ) );
    }
  }

  ////////////////////////////////////////////////////////////////////////////////

  static class ToolbarAction extends AbstractAction
  {
    BarcodeVerificationFrame frame;          ///<Wrapper parent frame
    private final BarcodeVerificationFrame outer; ///<Wrapping window

    public ToolbarAction(BarcodeVerificationFrame outer, BarcodeVerificationFrame frame,
                  String name) {
      super(name);
      this.outer = outer;
      this.frame = frame;
    }

      public void actionPerformed(ActionEvent e) {
          // The commands come from the names registered in buildLayout. "odvReports" has no branch
          // here and falls through to the message dialog.
          e.getSource();
          String cmd = getValue(Action.NAME).toString();
          if(cmd.equals("close")) {
              outer.closeWindow();
          }
          else if (cmd.equals("barcodeDetails")) {
              int idx = outer.getSelectedRow();
              if (idx >= 0) {
                  if (outer.detailsWindow != null) {
                      outer.detailsWindow.closeDetails();
                  }
                  outer.detailsWindow = new BarcodeDetailsFrame(idx, outer.getItem(idx));
              }
          }
          else if (cmd.equals("save")) {
              outer.save();
          }
          else if (cmd.equals("clear")) {
              outer.clearRows();
          }
          else if (cmd.equals("delete")) {
              outer.deleteSelected();
          }
          else
              JOptionPane.showMessageDialog(frame,
                                            (new StringBuffer()).append("No action defined yet for ").append(
                  cmd).toString(), "Message", 1);
      }

  }
  ////////////////////////////////////////////////////////////////////////////////

  // Odv Window Simulation: no external database is used here
  public boolean isExtDbOpen() {
      return false;
  }
  public void addExtDbEntry(Object[] values) {
  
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

  public int[] getExtDbPropertyIndexes() {
      return new int[0];
  }

  public boolean[] getExtDbPropertyInts() {
      return new boolean[0];
  }

  public int getExtDbBacklog() {
      return 0;
  }

  public boolean isClosed() {
      return closed;
  }

  /**
   * The row and text are ignored. The update is only marked as dirty.
   */
  public void update(int rNumber, String forWhat) {
      markDirty();
  }

  public void markDirty() {
      dirty = true;
  }

   public void updateSettings() {
  }

  public com.dalvivik.pma.pdb.PrinterConnection attachPrinter(String portName) {
      return printerDatabase.attachPrinter(portName);
  }

  public void releasePrinter(com.dalvivik.pma.pdb.PrinterConnection pc) {
      pc = null;
  }

  void onWindowClosing(WindowEvent e) {
    closeWindow();
  }

  void closeWindow() {
      if( refreshTimer != null )
        refreshTimer.cancel();
      // Only connected mode owns a temp file.
      if(connectedMode) {
        session.close();
        (new File( "temp.odv")).delete();
      }
      dispose();
      closed = true;

  }


  void handleClose() {
        closeWindow();
  }

  void save() {

  }

  void deleteSelected() {
    int idx = getSelectedRow();
    if( idx >= 0 )
      tableModel.removeRow( tableModel.toDataRow( idx ) );
  }


  /**
   * Clears all the barcode reports
   */
  void clearRows() {
    // Returns early when there are no rows, so clearRows is not called on an empty model.
    if( tableModel.getRowCount() == 0 )
      return;
    tableModel.clearRows();
  }


  ////////////////////////////////////////////////////////////////////////////////

  class ItemChangeListener implements ItemListener
  {
    /**
      * Listener to the labels checkbox, and the auto scroll checkbox
      * @param event The event triggered
      */
     public void itemStateChanged(ItemEvent event) {
       ItemSelectable control = event.getItemSelectable();
       if( tableModel == null ) {
         return;
       }
       if (control == autoScrollBox) {
           tableModel.refresh();
       }
       else if (control == labelsOnlyBox) {
           tableModel.refresh();
       }
     }
  }

}
