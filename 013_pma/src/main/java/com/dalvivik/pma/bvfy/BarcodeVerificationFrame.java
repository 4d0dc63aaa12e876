/*
 * Shows the entries of an ODV printer's barcode database in a table window, either by opening its
 * own connection to the printer selected in the product database (the one-argument constructor) or
 * by wrapping an OdvPrinter that is already connected. The frame serves as the printer's
 * OdvPrinterClient: update calls only set a flag or refresh the status line, while a
 * java.util.Timer task runs every 2 seconds, moves to the event thread and asks the table model to
 * announce new rows. The model fetches each cell on demand from the printer's BarcodeDatabase, and
 * its column layout depends on allowRfid, rfidExtended and the product type, so both must be
 * settled before init builds the model. Closing cancels the timer, closes a standalone connection,
 * deletes its temporary file and disposes the window.
 */
package com.dalvivik.pma.bvfy;

import com.dalvivik.pma.device.Printer;
import com.dalvivik.pma.pdb.PrinterDataBase;
import com.dalvivik.pma.products.ProductFrame;
import com.dalvivik.pma.util.ResourceHandler;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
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

public class BarcodeVerificationFrame extends JFrame implements TableModelListener,
                                                                OdvPrinterClient
{
  /**
   * Static and reassigned by every constructor, so all open frames and all inner classes share the
   * most recently loaded resource bundle.
   */
  static ResourceHandler resources = null;
  PrinterDataBase  pdb  = null;
  boolean          standalone = false;
  boolean          closed = false;
  boolean          dataChanged = false;
  JFrame           parent = null;
  OdvPrinter       odvPtr;
  JMenuBar         menuBar1;
  BarcodeDetailsFrame detailsFrame = null;
  Timer            timer = null;
  boolean          rfidExtended = false;

  BarcodeTableModel barcodeModel;

  /**
   * Widths depend only on the order of addColumn calls, not on which column is added. The first
   * five calls get 80 pixels and the sixth gets 500, and any later call adds nothing because the
   * counter has no matching case. buildBarcodeTable later overrides some of these widths.
   */
  TableColumnModel barcodeColumnModel = new DefaultTableColumnModel() {
    int column=0;
    public void addColumn(TableColumn tc) {
      switch (column) {
        case 0:
          tc.setPreferredWidth( 80 );
          super.addColumn(tc);
          break;
        case 1:
          tc.setPreferredWidth( 80 );
          super.addColumn(tc);
          break;
        case 2:
          tc.setPreferredWidth( 80 );
          super.addColumn(tc);
          break;
        case 3:
          tc.setPreferredWidth( 80 );
          super.addColumn(tc);
          break;
        case 4:
          tc.setPreferredWidth( 80 );
          super.addColumn(tc);
          break;
        case 5:
          tc.setPreferredWidth( 500 );
          super.addColumn(tc);
          break;
      }
      column++;
    }
  };

  JTable barcodeTable;
  JLabel statusLine = new JLabel("");
  JCheckBox  jcAutoScroll;
  JCheckBox  jcLabelsOnly;
  Box bottomBox = Box.createHorizontalBox();
  JScrollPane scrollpane;

  private boolean allowRfid = false;

  /**
   * The constructor simply loads the common resources
   */
  public BarcodeVerificationFrame() {
    // load message resources
    try {
      // If loading fails, the exception is only printed and resources keeps its previous value
      // (null in the first frame), so init would then fail on its first label lookup.
      resources = new ResourceHandler('e',"com.dalvivik.pma.resources.BarcodeVfy");
    }
    catch (Exception e) {
      System.out.println("Exception in constructor BarcodeVerificationFrame(),\n\n" + e.toString());
    }
  }

  /** Constructor called when the frame is run on stand alone mode (no external ODV connection)
   */
  public BarcodeVerificationFrame(JFrame parent)
  {
    this();
    standalone = true;
    this.parent = parent;

    // cache reference to Product Data Base
    pdb = ProductFrame.getPdb();

    allowRfid = false;

    // Make sure there is a selected printer
    if (! pdb.mustBePrinterSelection(this))
    {
      closed = true;
      return;
    }

    // must get rid of old temporary file
    File file = new File("temp.dm");
    String tempFileName = file.getName();
    file.delete();
    file = null;

    // make up a connection to the printer and retrieve data
    odvPtr = new OdvPrinter(this, pdb.getSelection().getPrinterProperties(), tempFileName);
    // The connection is started and the table and timer are built by init before load is asked to
    // read the data.
    odvPtr.startNow();

    // internal initializations
    init();

    // Now load data from file
    odvPtr.load();
  }

  /** Normal constructor, when connection to external printer is established
   */
  public BarcodeVerificationFrame( JFrame parent, OdvPrinter odvPtr)
  {
    this();

    this.parent = parent;
    this.odvPtr = odvPtr;
    // Type 5 also gets its own title and column layout further down.
    if ((ProductFrame.getProductType() == 7)
     || (ProductFrame.getProductType() == 5)
     || (ProductFrame.getProductType() == OdvBarcodeRfid.PRODUCT_ODV_RFID))
      allowRfid = true;

    if (odvPtr.bdb != null) {
      try {
        // Reads the first entry and treats its element 7 as a layout version: above 1 selects the
        // extended RFID columns. With no entry, or on an IOException, rfidExtended stays false.
        Object[] data = odvPtr.bdb.getOdvEntrySummary(0);
        if (data == null)
          rfidExtended = false;
        else {
          int version = ((Integer) data[7]).intValue();
          if (version > 1)
            rfidExtended = true;
          else
            rfidExtended = false;
        }
      }
      catch(IOException ioe) {
      }
    }

    // internal initializations
    init();
  }

  void init()
  {
    CheckBoxListener checkBoxListener = new CheckBoxListener();
    // The box is created checked and then unchecked, which fires the listener. barcodeModel is
    // still null at that point, so CheckBoxListener returns early.
    jcAutoScroll = new JCheckBox(resources.getLabel("jcAutoScroll"), true);
    jcAutoScroll.addItemListener(checkBoxListener);
    jcAutoScroll.setSelected(false);

    jcLabelsOnly = new JCheckBox(resources.getLabel("jcLabelsOnly"), true);
    jcLabelsOnly.addItemListener(checkBoxListener);
    jcLabelsOnly.setSelected(false);

    // The model constructor reads allowRfid and rfidExtended, so both must be set before this
    // line.
    barcodeModel = new BarcodeTableModel(this);
    barcodeTable = new JTable(barcodeModel, barcodeColumnModel);
    buildBarcodeTable();
    buildFrame();
    pack();
    // Runs after pack so that the table has a real width. For example, on a 1920x1080 screen with
    // a 900-pixel table, the width is min(900, 1344) = 900 and the height is 540, placed at (510,
    // 270).
    setGeometry();
    addWindowListener(new BarcodeVerificationFrame_this_windowAdapter(this));
    if (allowRfid) {
      if (ProductFrame.getProductType() == 5)
        setTitle(resources.getTitle("epcdUtilViewer") + " [" + odvPtr.getName() + "]");
      else
        setTitle(resources.getTitle("dvEPCViewer") + " [" + odvPtr.getName() + "]");
    }
    else
      setTitle(resources.getTitle("") + " [" + odvPtr.getName() + "]");
    updateStatusLine();

    setVisible(true);

    // background process to periodically refresh the table from the database
    timer = new Timer();
    // Polls every 2 seconds after an initial 2-second delay; the task runs on the Timer thread
    // and hands the table update to the event thread.
    timer.schedule( new StatusUpdateTask(), 2000L, 2000L );

  }

  void setGeometry() {
    Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
    // size it according to screen size
    int tableWidth = barcodeTable.getWidth();
    int screenWidth = screenSize.width * 7/10;
    int width = screenWidth > tableWidth ? tableWidth : screenWidth;
    setSize(width, screenSize.height * 1/2);
    Dimension frameSize = getSize();
    setLocation((screenSize.width - frameSize.width) / 2,
                (screenSize.height - frameSize.height) / 2);
  }

  void buildFrame() {
    String[] actionKeys = {"save", "close", "delete", "clear",
                           "barcodeDetails", "odvReports",
                         };

    // Each action is stored in resources under its own key name before createMenubar is called.
    // Keys with no branch in BarcodeVerifierAction, such as odvReports, end up in the information
    // dialog.
    for (int i = 0; i < actionKeys.length; i++)
    {
      AbstractAction action = new BarcodeVerifierAction(this, actionKeys[i]);
      resources.putCommand( action.getValue("Name"), action);
    }

    menuBar1 = resources.createMenubar();
    setJMenuBar(menuBar1);

    scrollpane = new JScrollPane(barcodeTable);
    getContentPane().add(scrollpane, BorderLayout.CENTER);
    getContentPane().add(bottomBox, BorderLayout.SOUTH);

    // alignment refers to floating left to right
    bottomBox.add(statusLine);
    // The glue pushes both check boxes to the right edge, leaving the status text on the left.
    bottomBox.add(Box.createHorizontalGlue());
    bottomBox.add(jcLabelsOnly);
    bottomBox.add(jcAutoScroll);
  }

  void buildBarcodeTable() {
    addMouseListenerToHeaderInTable(barcodeTable);
    addDetailsSelectionListener( barcodeTable  );
    barcodeModel.addTableModelListener( this );
    barcodeTable.setCellSelectionEnabled(false);
    barcodeTable.setColumnSelectionAllowed( false );
    // addDetailsSelectionListener, called just above, turns row selection off; this line turns it
    // back on, and getSelectedRow relies on that.
    barcodeTable.setRowSelectionAllowed( true );
    barcodeTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

    // Because the table was given its own column model, columns are created here, one addColumn
    // call per header, in order.
    barcodeTable.createDefaultColumnsFromModel();

    barcodeTable.setAutoResizeMode( JTable.AUTO_RESIZE_OFF );

    // getColumnClass reports BarcodeDeviation for the deviation column, which sends those cells to
    // this renderer.
    barcodeTable.setDefaultRenderer( BarcodeDeviation.class, new BarcodeDeviationRenderer() );
    TableColumnModel tcm = barcodeTable.getColumnModel();
    TableColumn failureColumn = tcm.getColumn( 1 );
    // Column 1 holds a JLabel status in every layout of getValueAt.
    failureColumn.setCellRenderer( new FailureCellRenderer() );

    FontMetrics fm = barcodeTable.getFontMetrics(barcodeTable.getFont());
    int columnCount = barcodeModel.getColumnCount();
    int rowCount = barcodeModel.getRowCount();
    int largestWidth = 0;

    // find the "data" column, then loop through its rows to find the
    // longest column width.  The widest field can vary if the labels
    // are included (wider than the individual label lines)

    int dataColumn = 0;
    boolean found = false;

    // Looks for a header named "data", ignoring case and surrounding spaces. If none is found,
    // column 0 is the one sized.
    for( int ii=0; ii<columnCount && !found; ii++ )
    {
      String name = barcodeModel.getColumnName(ii);

      if( name.trim().equalsIgnoreCase("data") )
      {
        dataColumn = ii;
        found = true;
      }
    }

    for( int ii=0; ii<rowCount; ii++ )
    {
      Object value = barcodeModel.getValueAt(ii, dataColumn);

      // Only String cells are measured; JLabel and BarcodeDeviation cells are skipped. With no
      // rows, the column gets only the 10-pixel padding.
      if( value instanceof String )
      {
        int width = SwingUtilities.computeStringWidth( fm, (String)value );

        if (width > largestWidth)
        {
            largestWidth = width;
        }
      }
    }
    largestWidth += 10;

    TableColumn column = tcm.getColumn(dataColumn);
    column.setPreferredWidth(largestWidth);
    // In the non-extended RFID layout, column 2 holds the EPC and is widened; in the extended
    // non-type-5 layout, its widths are left as set by the column model.
    if ( allowRfid && (ProductFrame.getProductType() != 5) ) {
      TableColumn tc = tcm.getColumn(2);
      if (!rfidExtended)
        tc.setPreferredWidth( 300 );
    }
    else {
      TableColumn tc = tcm.getColumn(3);
      tc.setPreferredWidth( 300 );
    }
  }

  /** This method handles the double click from the column header in the table
   *  by reporting the clicked model column.
   */
  public void addMouseListenerToHeaderInTable(JTable table) {
    final JTable tableView = table;
    tableView.setColumnSelectionAllowed(false);
    MouseAdapter listMouseListener = new MouseAdapter() {
      public void mouseClicked(MouseEvent event) {
        TableColumnModel columnModel = tableView.getColumnModel();
        int viewColumn = columnModel.getColumnIndexAtX(event.getX());
        // Converting to the model index keeps the reported column correct after the user reorders
        // columns. The index is -1 when the click lies past the last column.
        int column = tableView.convertColumnIndexToModel(viewColumn);

        if (event.getClickCount() == 2 && column != -1) {
          System.out.println("Column = " + column);

          int shiftPressed = event.getModifiers()&InputEvent.SHIFT_MASK;
          boolean ascending = (shiftPressed == 0);

        }
      }
    };


    JTableHeader th = tableView.getTableHeader();
    th.addMouseListener(listMouseListener);
  }

  // listener to the mouse double click
  void addDetailsSelectionListener(JTable table) {
    final JTable tableView = table;
    tableView.setRowSelectionAllowed(false);
    MouseAdapter listMouseListener = new MouseAdapter() {
        public void mouseClicked(MouseEvent event) {
          // Assumes that all rows have the same height. For example, with 16-pixel rows a click at
          // y=40 maps to row 2. Clicks below the last row are ignored.
          int row = event.getY() / tableView.getRowHeight();

          if (row >= tableView.getRowCount() || row < 0) {
            return;
          }

          if (event.getClickCount() == 2) {
            // Opens the details for the current selection, not for the row computed above.
            viewDetails_actionPerformed();
          }
        }
      };

    tableView.addMouseListener(listMouseListener);
  }

  public void tableChanged( TableModelEvent evt )
  {
    // Every model event, including the row inserts fired by databaseChanged, refreshes the status
    // text.
    updateStatusLine();
  }

  public int getSelectedRow()
  {
    return barcodeTable.getSelectedRow();
  }

  public void updateStatusLine() {
     // Standalone frames show the connection state and backlog; frames wrapping an external
     // connection show the ODV file name.
     if (odvPtr != null) {
       if (standalone) {
         statusLine.setText("Connection Status: " + resources.getLabel(odvPtr.getState()) + odvPtr.getBacklogText());
       }
       else {
         statusLine.setText(resources.getLabel("file") + " = " + odvPtr.getOdvFilename());
       }
     }
  }

  public Barcode getBarcode(int index)
  {
    return barcodeModel.getBarcode( index );
  }

  void viewDetails_actionPerformed()
  {
    int sequence = getSelectedRow();

    if (sequence >= 0) {
      // Only one details window is kept: the previous one is closed before a new one opens. The
      // view row is mapped through getLabelIndex so that the database index is used.
      if (detailsFrame != null)
        detailsFrame.close();
      detailsFrame = new BarcodeDetailsFrame(allowRfid, this.getBarcode(barcodeModel.getLabelIndex(sequence)));
   }
  }

  /** Method implementation of OdvPrinterClient
   */
  public void addExtDbEntry(Object[] data) {
  }

  /** Method implementation of OdvPrinterClient
   *  Dummy implementation.
   */
  public int[] getExtDbPropertyIndexes() {
    int []dummy = {};
    return dummy;
  }

  /** Method implementation of OdvPrinterClient
   *  Dummy implementation.
   */
  public String[] getPropertyTags() {
    String []dummy = {};
    return dummy;
  }

  /** Method implementation of OdvPrinterClient
   *  Dummy implementation.
   */
  public boolean[] getExtDbPropertyInts() {
    boolean []dummy = {};
    return dummy;
  }

  /** Method implementation of OdvPrinterClient
   */
  public boolean isClosed() {
    return closed;
  }

  /** Method implementation of OdvPrinterClient
   *  We currently don't support external databases
   */
  public boolean isExtDbOpen() {
    return false;
  }

  /** Method implementation of OdvPrinterClient
   */
  public boolean isQualityReportRequired() {
    // Barcode Verifier doesn't support quality reports
    return false;
  }

  /** Method implementation of OdvPrinterClient
   *  Just return 300
   */
  public int getHeadDpi() {
    return 300;
  }

  /** Method implementation of OdvPrinterClient
   *  Just return 1
   */
  public int countOdvPrinters() {
    return 1;
  }

  public int getExtDbBacklog() {
    return 0;
  }

  /**
   * Both arguments are ignored; only the status line (in standalone mode) and the change flag
   * react.
   */
  public void update(int settingRecommendation, String error) {
    if (standalone) {
      updateStatusLine();
    }
    update();
  }

  public void update() {
    dataChanged = true;
  }

  public void updateSettings() {
  }

  public Printer attachPrinter(String name) {
    return pdb.attachPrinter(name);
  }

  public void releasePrinter(Printer printer) {
    printer = null;
  }

  void this_windowClosing(WindowEvent e)
  {
    close_actionPerformed();
  }

  void close_actionPerformed()
  {
    // close the timer in every case
    if (timer != null)
      timer.cancel();
    if (standalone) {
      odvPtr.close();

      // clean up. Delete the temporary
      File file;
      // The file to delete is chosen by allowRfid, which is false for standalone frames built
      // here.
      if (allowRfid)
        file = new File("temp.dm");
      else
        file = new File("temp.odv");
      file.delete();
      file = null;
    }
    dispose();
    // Set last; isClosed reports it to the OdvPrinter.
    closed = true;
  }

  void close()
  {
    close_actionPerformed();
  }

  void save_actionPerformed()
  {
  }

  void delete_actionPerformed()
  {
    int sequence = getSelectedRow();

    if (sequence >= 0) {
      // Maps the selected view row to its database index before removing it.
      barcodeModel.remove(barcodeModel.getLabelIndex(sequence));
    }
  }

  void clear_actionPerformed()
  {
    if (barcodeModel.getRowCount() == 0)
      return;

    barcodeModel.removeAll();
  }

  class StatusUpdateTask extends TimerTask
  {
    public StatusUpdateTask() {
    }

    public void run() {
      SwingUtilities.invokeLater( new Runnable() {
        public void run() {
          if (barcodeModel != null)
          {
            // Checked because the timer could fire before init has assigned the model.
            barcodeModel.databaseChanged();
          }
        }
      });
    }
  }

  // listener for the menus
  class BarcodeVerifierAction extends AbstractAction {
    BarcodeVerificationFrame parent;


    public BarcodeVerifierAction(BarcodeVerificationFrame parent, String text) {
      super(text);
      this.parent = parent;
    }

    public void actionPerformed(ActionEvent e) {
      Object src = e.getSource();
      // Commands are matched by the action's Name, which is the key passed to the constructor in
      // buildFrame.
      String act = getValue("Name").toString();

      if (act.equals("close"))
        close_actionPerformed();
      else if (act.equals("barcodeDetails")) {
        // Duplicates viewDetails_actionPerformed so that the menu and a double-click behave alike.
        int sequence = getSelectedRow();
        if (sequence >= 0) {
          if (detailsFrame != null)
            detailsFrame.close();
          detailsFrame = new BarcodeDetailsFrame(allowRfid, getBarcode(barcodeModel.getLabelIndex(sequence)));
       }
      }
      else if (act.equals("save"))
        save_actionPerformed();
      else if (act.equals("clear"))
        clear_actionPerformed();
      else if (act.equals("delete"))
        delete_actionPerformed();
        // fall into this generic case if action not defined yet
        else
          JOptionPane.showMessageDialog(parent, "No action defined yet for " + act,
                                        "Message", JOptionPane.INFORMATION_MESSAGE);
    }
  }

  class BarcodeVerificationFrame_this_windowAdapter extends java.awt.event.WindowAdapter {
    BarcodeVerificationFrame adaptee;

    BarcodeVerificationFrame_this_windowAdapter(BarcodeVerificationFrame adaptee) {
      this.adaptee = adaptee;
    }

    public void windowClosing(WindowEvent e) {
      adaptee.this_windowClosing(e);
    }
  }

  class BarcodeTableModel extends AbstractTableModel {
    String[] headers;
    BarcodeVerificationFrame parent;
    /**
     * Last row index already announced to the table; databaseChanged fires inserts only for rows
     * beyond it.
     */
    int lastRow = 0;
    int lastVisibleRow = 0;

    public BarcodeTableModel(BarcodeVerificationFrame parent) {
      this.parent = parent;
      // The header array fixes the column count, and it must match the case layouts in getValueAt.
      if (parent.allowRfid) {
        if (rfidExtended && ProductFrame.getProductType() != 5)
           headers = resources.getArray("rfidGen2TableHeaders");
        else if (rfidExtended && ProductFrame.getProductType() == 5)
           headers = resources.getArray("epcduGen2TableHeaders");
        else
           headers = resources.getArray("rfidMgrTableHeaders");
      }
      else
        headers = resources.getArray("odvMgrTableHeaders");
    }

    public BarcodeDatabase getBdb() {
      return parent.odvPtr.getBarcodeDatabase();
    }

    int getLabelIndex(int indx) {
      // With "labels only" checked, a view row is translated by the database into the index of the
      // matching label entry; otherwise view and database indexes are the same.
      boolean labels = parent.jcLabelsOnly.isSelected();
      if (labels && (getBdb() != null))
        return getBdb().getLabelIndex(indx);
      else
        return indx;
    }

    /**
     * For example, with lastRow 0 and 5 rows, newLastRow is 4, rows 0..4 are announced as inserted
     * and lastRow becomes 4. A later call with 5 or fewer rows fires nothing.
     */
    void databaseChanged() {
      int newLastRow = getRowCount()-1;
      if (newLastRow < 0)
        newLastRow = 0;

      if (newLastRow > lastRow) {
        fireTableRowsInserted(lastRow, newLastRow);
        if (parent.jcAutoScroll.isSelected()) {
          // invoke later to force a scroll to the last row
          SwingUtilities.invokeLater( new Runnable() {
            public void run() {
              // Scrolling is deferred, so it runs after the table has taken the new rows.
              parent.barcodeTable.scrollRectToVisible(parent.barcodeTable.getCellRect(getRowCount()-1,  0, true) );
            }
          });
        }
        lastRow = newLastRow;
      }

    }

    void databaseChanged1() {
    }

    void remove(int indx) {
      if (getBdb() != null) {
        // The refresh that follows only announces growth, so a shrinking count fires no event from
        // here.
        getBdb().remove(indx);
        databaseChanged();
      }
    }

    void removeAll() {
      if (getBdb() != null) {
        getBdb().removeAll();
        databaseChanged();
      }
    }

    public int getRowCount() {
      // With "labels only" checked, only label entries are counted; otherwise every database entry
      // is counted.
      if (getBdb() == null)
        return 0;
      else if (parent.jcLabelsOnly.isSelected())
        return getBdb().getLabelCount();
      else
        return getBdb().size();
    }

    public int getColumnCount() {
      return headers.length;
    }

   public String getColumnName(int c) {
      return headers[c];
    }

    public Object getValueAt(int row, int column) {
      Object[] data;
      // Each call reads a fresh summary from the database, so values are not cached. Elements used
      // are 0 index, 1 status text, 2 deviation, 3 printed data, 4 EPC and 5 EPC set.
      data = getOdvEntrySummary(getLabelIndex(row));

      if ((parent.allowRfid) && (! rfidExtended)) {
        switch (column) {
          case 0:
            return (String) data[0];  // Index
          case 1:
            return new JLabel((String) data[1]);
          case 2:
            return (String) data[3];  // EPC
        }
      }
      else if ((parent.allowRfid) && (rfidExtended) && (ProductFrame.getProductType() != 5)) {
        switch (column) {
          case 0:
            return (String) data[0];  // Index
          case 1:
            return new JLabel((String) data[1]);
          case 2: // Preparatory Deviation
            BarcodeDeviation deviation = new BarcodeDeviation();
            Integer devval = (Integer) data[2];
            // A missing value shows an empty label, and the value 131072 is shown as "Comm Error";
            // any other value goes to the deviation itself.
            if (devval == null)
              deviation.setAlternateView(new JLabel(""));
            else if (devval.intValue() == 131072)
              deviation.setAlternateView(new JLabel("Comm Error"));
            else
              deviation.setValue(devval);
            return deviation;
          case 3:
            return (String) data[4];  // EPC
          case 4:
            return (String) data[5];  // EPC set 
          case 5:
            return (String) data[3]; // Printed Data
        }
      }
      else if ((parent.allowRfid) && (rfidExtended) && (ProductFrame.getProductType() == 5)) {
        switch (column) {
          case 0:
            return (String) data[0];  // Index
          case 1:
            return new JLabel((String) data[1]);
          case 2:
            return (String) data[4];  // EPC
          case 3: 
            return (String) data[5]; //EPC set 
          case 4:
            return (String) data[3]; // Printed Data
        }
      }
      else {
        switch (column) {
          case 0:
            return (String) data[0];  // Index
          case 1:
            return new JLabel((String) data[1]);
          case 2: // Preparatory Deviation
            BarcodeDeviation deviation = new BarcodeDeviation();
            Integer devval = (Integer) data[2];
            if (devval == null)
              deviation.setAlternateView(new JLabel(""));
            else if (devval.intValue() == 131072)
              deviation.setAlternateView(new JLabel("Comm Error"));
            else
              deviation.setValue(devval);
            return deviation;
          case 3:
            return (String) data[3]; // Printed Data
        }
      }
      // Reached for a column that the active layout does not define, so such cells show empty
      // text.
      return "";
    }


    public Barcode getBarcode(int indx) {
      Barcode barcode = null;
      if (getBdb() != null) {
        try {
          // Returns null when there is no database or when the read fails; the IOException is only
          // printed.
          barcode = getBdb().getBarcode(indx);
        }
        catch(IOException ioe) {
           System.out.println("Error reading ODV barcode " + ioe);
        }
      }
      return barcode;
    }

    public Object[] getOdvEntrySummary(int indx) {
      Object[] data = null;
      if (getBdb() != null) {
        try {
          data = getBdb().getOdvEntrySummary(indx);
        }
        catch(IOException ioe) {
           System.out.println("Error reading ODV barcode " + ioe);
        }
      }
      return data;
    }

    // the column class is taken from the value in the first row
    public Class getColumnClass(int c) {
      Object value = getValueAt(0, c);
      if (value == null)
        System.out.println();
      // The class comes from row 0's value, so it depends on the first entry's data. Columns that
      // fall through getValueAt report String.
      return getValueAt(0, c).getClass();
    }

  }

  // used for printing failed results in red
  class FailureCellRenderer extends DefaultTableCellRenderer {
    public Component getTableCellRendererComponent( JTable table, Object value,
      boolean isSelected, boolean hasFocus, int row, int column )
    {
      JLabel label = (JLabel) value;
      // Red is applied unless the text starts with "Pass" or "Comm Error". For example, "Fail"
      // turns red while "Pass" keeps the default color. The label itself is returned, so
      // isSelected and hasFocus have no effect on how it looks.
      if ((label.getText().indexOf("Pass") != 0) && (label.getText().indexOf("Comm Error") != 0))  {
        label.setForeground( Color.red );
      }
      return label;
    }
  }

  class CheckBoxListener implements ItemListener
  {
    public CheckBoxListener() {
    }

    public void itemStateChanged(ItemEvent e) {
      Object source = e.getItemSelectable();
      if (barcodeModel == null)
          return;

      if ((source == jcAutoScroll) || (source == jcLabelsOnly)) {
        // Resetting lastRow makes the next databaseChanged announce every row from 0 again, since
        // switching views changes both the count and the row mapping.
        barcodeModel.lastRow = 0;
        barcodeModel.databaseChanged();
      }
    }
  }
}
