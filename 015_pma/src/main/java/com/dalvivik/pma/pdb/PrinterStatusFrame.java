/*
 * Shows a live status table of printers, one SupplyStatus per row in the shared rows vector that
 * the table model and both slider renderers also read. The constructor builds the table, shows the
 * window and starts a worker thread running run, which walks either the selected printers or all
 * printers under the database root. For each distinct, active, named printer it adds a row,
 * attaches a session, waits for a response and, on success, hands the session to a
 * ConnectionStatusField. updateRow later fills a row from panel data by matching its label, and
 * refreshRows asks each row's callback again. dispose sets cancelled, waits until run clears
 * running, then writes each row's ribbon flag back to the printer properties, detaches and empties
 * the rows.
 */
package com.dalvivik.pma.pdb;

import com.dalvivik.pma.components.PanelModel;
import com.dalvivik.pma.products.MainFrame;
import com.dalvivik.pma.util.ResourceUiFactory;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.SystemColor;
import java.awt.event.WindowEvent;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;
import javax.swing.event.TableModelEvent;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;

public class PrinterStatusFrame extends JFrame implements PrinterTreeConstants, Runnable {

  // internationalized strings:
  private ResourceUiFactory strings = MainFrame.resources;

  public static final Color highlightColor = SystemColor.controlHighlight;

  public static final Color blackColor = Color.black;

  public static final Color selectionColor = SystemColor.textHighlight;

  public static final Color headerColor = highlightColor;

  public static final Color redColor = Color.red;

  public static final Color blueColor = Color.blue;

  public static final Color borderColor = highlightColor;

  public static final SystemColor controlColor = SystemColor.control;

  protected PrinterDataBase database = null;

  protected JScrollPane scrollPane;

  protected Vector rows = new Vector();

  protected Thread worker;

  /**
   * Starts true rather than being set inside run, so a dispose that comes before the worker thread
   * gets going still waits for it to finish.
   */
  protected boolean running = true;

  protected boolean cancelled = false;

  protected boolean selectedOnly = false; // true if we are monitoring only the selected printers

  /**
   * supply status table
   */
  private JTable table = null;

  /**
   * default renderer for the ribbon minder column
   */
  RibbonSlider statusRenderer = new RibbonSlider(rows);

  /**
   * renderer for the ribbon minder column in printer states 2, 3 and 6
   */
  RemainingSlider errorRenderer = new RemainingSlider(rows);

  /**
   * With selections true only the selected printers (selection kind 2) are monitored; otherwise
   * every printer found under the database root is monitored. The worker thread starts last, so
   * run works alongside the visible window.
   */
  public PrinterStatusFrame(PrinterDataBase database, boolean selections) {

    Container cp = null;

    this.database = database;
    this.selectedOnly = selections;

    // build the table:
    table = new JTable(new PrinterStatusTableModel(rows));
    table.setRowSelectionAllowed(false);
    table.setRowHeight(30);
    table.setBackground(javax.swing.plaf.metal.MetalLookAndFeel.getControl());
    TableColumn pnCol = null;
    pnCol = table.getColumn(PrinterStatusTableModel.printerNameColumn);
    pnCol.setPreferredWidth(100);
    pnCol.setMinWidth(80);
    pnCol = table.getColumn(PrinterStatusTableModel.panelMsgColumn);
    pnCol.setPreferredWidth(180);
    pnCol = table.getColumn(PrinterStatusTableModel.statusColumn);
    pnCol.setPreferredWidth(40);
    pnCol.setMaxWidth(40);
    pnCol.setMinWidth(40);
    // The status column ignores the cell value and picks an LED icon from SupplyStatus.ledIcons by
    // the row's getStatusIcon index, so that array must hold every index it can return.
    pnCol.setCellRenderer(new DefaultTableCellRenderer() {

      @Override
      public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        // Uses the view row directly as the index into rows, which relies on the table rows
        // staying in the same order as the vector.
        SupplyStatus ss = (SupplyStatus) rows.elementAt(row);

        // set alignment before setting value:
        this.setHorizontalAlignment(SwingConstants.CENTER);

        // set correct icon for the status:
        this.setIcon(SupplyStatus.ledIcons[ss.getStatusIcon()]);

        return this;
      }
    });

    // init column for the ribbon minder:
    pnCol = table.getColumn(PrinterStatusTableModel.ribbonminderColumn);
    pnCol.setCellRenderer(new DefaultTableCellRenderer() {

      @Override
      public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        Component c = this;

        // forward call according to the row's printer state:
        PrinterSession ps = ((SupplyStatus) rows.elementAt(row)).printerInfo;

        // With no session attached, c stays this renderer, returned without being set up for the
        // value.
        if (ps != null) {
          // Printer states 2, 3 and 6 are drawn by the RemainingSlider and every other state by
          // the RibbonSlider; for example state 3 goes to errorRenderer.
          switch (ps.getPrinterState()) {
            case 2:
            case 3:
            case 6:
              c = errorRenderer.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
              break;
            default:
              c = statusRenderer.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
              break;
          }
        }
        return c;
      }
    });

    pnCol.setPreferredWidth(125);
    pnCol.setMinWidth(125);
    pnCol = table.getColumn(PrinterStatusTableModel.onColumn);
    pnCol.setPreferredWidth(20);
    pnCol.setMaxWidth(20);
    pnCol.setMinWidth(20);
    try {
      this.setTitle("Printer Status");
      cp = this.getContentPane();
      cp.setLayout(new BorderLayout());
      this.addWindowListener(new WindowCloseAdapter(this));
      sizeAndCenter();
      scrollPane = new JScrollPane(table);
      scrollPane.setBorder(new BevelBorder(BevelBorder.LOWERED));
      scrollPane.setPreferredSize(new Dimension(500, 200));
      cp.add(scrollPane);
      this.pack();
      this.setVisible(true);
    } catch (Exception e) {
      e.printStackTrace();
    }

    worker = new Thread(this);
    worker.start();
  }

  protected void sizeAndCenter() {
    // this sets the size of the window explicitly:
    Dimension sz = java.awt.Toolkit.getDefaultToolkit().getScreenSize();
    // A quarter of the screen in each direction, e.g. 1920x1080 gives 480x270. The location is
    // centred from this size, while pack later resizes the window to its preferred size.
    setSize(sz.width * 1 / 4, sz.height * 1 / 4);
    sz = getSize();
    setLocation((java.awt.Toolkit.getDefaultToolkit().getScreenSize().width - sz.width) / 2, (java.awt.Toolkit.getDefaultToolkit().getScreenSize().height - sz.height) / 2);
  }

  public void run() {
    // Keyed by PrinterProperties, so a printer reached through several tree nodes gets only one
    // row.
    Vector visited = new Vector();
    Enumeration e = null;
    PrinterTree node = null;
    PrinterProperties pp = null;
    SupplyStatus ss = null;
    int rowNum = 0;

    setBusyCursor(true);

    try {
    // get a list of all printers:
    if (selectedOnly) {
      e = database.getSelections(2).elements();
    } else {
      e = database.findPrinters(database.getRoot());
    }

    // Checking cancelled on each pass lets dispose stop the scan between printers, because the
    // wait for a printer's response can take a while.
    while (e != null && e.hasMoreElements() && cancelled == false) {
      node = (PrinterTree) (e.nextElement());
      pp = node.getPrinterProperties();
      if (visited.indexOf(pp) == -1) {
        // printer not visited yet
        visited.addElement(pp);

        // add only printer that are valid, active and present:
        if (database.isActive(node) == true) {
          // The properties are already marked visited, so a printer with a blank name is skipped
          // for good.
          if (pp.getName() == null || pp.getName().equals("")) {
            continue;
          }
          ss = new SupplyStatus();
          rows.addElement(ss);
          ss.label = pp.getName();
          // Copied here and written back to the properties in dispose, so the ribbon display
          // setting outlives the window.
          ss.present = new Boolean(pp.showRibbonStatus);
          ss.text = strings.getMessage("connecting");
          // Fires the change before the attach so the row shows the connecting text while the
          // worker waits for the printer.
          table.tableChanged(new TableModelEvent(table.getModel()));
          // attach to each printer and take a snapshot of those parameters we
          // care about:
          ss.printerInfo = database.attachPrinter(ss.label, null);
          if (ss.printerInfo != null) {
            ss.details = new ResponseWaiter(ss.printerInfo);
            // Only a session that answered gets a ConnectionStatusField. On failure the waiter is
            // removed as an observer and the row keeps a null callback, so refreshRows skips it.
            if (ss.details.waitForResult() == true) {
              ss.callback = new ConnectionStatusField(this, ss.printerInfo);
              ss.callback.requestDisconnect();
            } else {
              // make sure to clean-up the unused observer:
              ss.printerInfo.deleteObserver(ss.details);
              ss.text = strings.getMessage("connectionFailed");
            }
          }
          table.tableChanged(new TableModelEvent(table.getModel()));
        }
      }
    }
    } finally {
      setBusyCursor(false);
      running = false;
    }
  }

  public synchronized void updateRow(String name, PanelModel model) {
    SupplyStatus ss = null;
    int i = 0;

    // dispose sets rows to null, so this guards against updates that arrive after the window has
    // closed.
    if (rows != null) {
      for (Enumeration e = rows.elements(); e.hasMoreElements();) {
        ss = (SupplyStatus) e.nextElement();
        if (ss != null && ss.label != null) {
          if (ss.label.compareTo(name) == 0) {
            // I found the correct row:
            ss.connected = true;
            ss.text = model.getLine(0) + " " + model.getLine(1);
            ss.faulty = model.isFaulty();
            ss.useThresholds = model.usesThresholds();
            ss.minLimit = new Integer(model.getMinLimit());
            ss.warnLimit = new Integer(model.getWarnLimit());
            ss.maxLimit = new Integer(model.getMaxLimit());
            ss.level = model.getLevel();
            table.tableChanged(new TableModelEvent(table.getModel(), i));
          }
        }
        i++;
      }
    }
  }

  public void setBusyCursor(boolean enable) {
    // busy cursor is hour-glass type:
    if (enable) {
      setCursor(new Cursor(Cursor.WAIT_CURSOR));
    } else {
      setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
    }
  }

  /**
   * 
   * This method is called when the refresh of rows is requested.
   * 
   * 
   */
  public void refreshRows() {
    SupplyStatus ss = null;
    int i = 0;
    // Each row that has a callback asks again for status; every row is then repainted, including
    // rows whose connection failed.
    for (Enumeration e = rows.elements(); e.hasMoreElements();) {
      ss = (SupplyStatus) e.nextElement();
      if (ss.callback != null) {
        ss.callback.requestDisconnect();
      }
      table.tableChanged(new TableModelEvent(table.getModel(), i++));
    }
  }// refreshRows

  public void dispose() {
    SupplyStatus ss = null;

    setBusyCursor(true);

    // Polls every 10 ms until run has left its loop, so the rows are not detached while the worker
    // is still adding to them.
    cancelled = true;
    // wait for the worker thread to exit:
    while (running) {
      try {
        Thread.sleep(10);
      } catch (InterruptedException e) {
        // NOP!
      }
    }

    for (Enumeration ue = rows.elements(); ue.hasMoreElements();) {
      ss = (SupplyStatus) ue.nextElement();
      // detach from each printer:
      if (ss.printerInfo != null) {
        // update appropriate entry in config:
        ss.printerInfo.getProperties().showRibbonStatus = ss.present.booleanValue();
        // detach from printer:
        ss.details.detach();
      }
      // Every row is cleared, including rows that never got a session.
      ss.clear();
    }

    rows.removeAllElements();
    table.tableChanged(new TableModelEvent(table.getModel()));
    // The renderers still hold the old, now empty vector, and updateRow sees null and does
    // nothing.
    rows = null;
    super.dispose();

    // reset cursor:
    setBusyCursor(false);
  } // dispose

  void onClose(WindowEvent e) {
    dispose();
  } // onClose

} // PrinterStatusFrame
