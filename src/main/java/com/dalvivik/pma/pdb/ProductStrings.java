/*
 * Printer status window: a frame holding a JTable whose rows are LedStatus objects kept in the
 * rows Vector, which the table model and both ribbon renderers are built on. The constructor
 * builds and shows the table, then starts a background thread. Its run method attaches each
 * active, named printer, adds a row for it and asks its ConnectionStatusField for status. Results
 * arrive through updateStatus, which matches rows by printer name, and refreshAll re-sends the
 * status request for every row. dispose cancels the loader, waits for it to finish, releases every
 * connection and empties the rows.
 */
package com.dalvivik.pma.pdb;

import com.dalvivik.pma.components.PrinterMonitor;
import com.dalvivik.pma.file.MessageBundle;
import com.dalvivik.pma.products.ProductFrame;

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
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;
import javax.swing.event.TableModelEvent;
import javax.swing.plaf.metal.MetalLookAndFeel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;

public class ProductStrings extends JFrame implements PrinterTreeConstants, Runnable {

    /**
     * Taken from ProductFrame.resources when the frame is created, and used for the connecting and
     * failure texts.
     */
    private MessageBundle messages = ProductFrame.resources;

  public static final Color colorControlHighlight       = SystemColor.controlHighlight;
  public static final Color colorBlack                  = Color.black;
  public static final Color colorTextHighlight          = SystemColor.textHighlight;

  public static final Color colorNormal                 = colorControlHighlight;
  public static final Color colorRed                    = Color.red;
  public static final Color colorBlue                   = Color.blue;
  public static final Color colorDefault                = colorControlHighlight;
  public static final SystemColor colorControl          = SystemColor.control;


  /**
   * dispose sets cancelled, then waits until run clears running at its end.
   */
  protected boolean              running                = true;
  protected boolean              cancelled              = false;

  protected boolean  selectedOnly               		  = false;      // to query only SELECTED printers.
  protected PrinterDataBase     	  dataBase           = null;

  protected JScrollPane scrollPane;
  /**
   * The renderers index this Vector by table row number, and the same Vector is handed to the
   * table model and to both ribbon renderers.
   */
  protected Vector rows = new Vector();
  protected Thread thread;

  private JTable table = null;

  RibbonSlider defaultRenderer = new RibbonSlider(rows);
  RemainingSliderRenderer statusRenderer = new RemainingSliderRenderer (rows);

    public ProductStrings(PrinterDataBase db, boolean selectedOnly) {
        super();
        dataBase              = db;
        this.selectedOnly     = selectedOnly;
        table = new JTable(new PrinterStatusTableModel (rows));
        table.setRowSelectionAllowed(false);

        // change the heights
        table.setRowHeight(30);

        table.setBackground (MetalLookAndFeel.getControl());

        // picks the ribbon renderer according to the connection state
        DefaultTableCellRenderer ribbonColumnRenderer = new DefaultTableCellRenderer() {
        	// Delegates by the row's connection state: states 2, 3 and 6 use the remaining-ribbon
        	// renderer, and any other state uses the default RibbonSlider. When the row has no
        	// connection, this plain renderer is returned unchanged.
        	public Component getTableCellRendererComponent(JTable table,
        			Object value, boolean isSelected, boolean hasFocus, int row, int col) {
        		Component c = this;
        		PrinterController  hfConnector= ( ( LedStatus ) rows.elementAt(row)).connection;
        		if (hfConnector != null) {
        			switch (hfConnector.getState()) {
        			case 2 :
        			case 3 :
        			case 6 :
        				c = statusRenderer.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, col);
        				break;
        			default :
        				c = 		    defaultRenderer.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, col);
        			}
        		}
						return c;
        	}
        };

        // good place to set renderers for the columns
        // set the ribbon as having more room as text

        TableColumn c = table.getColumn(PrinterStatusTableModel.printerNameKey);
        c.setPreferredWidth(100);
        c.setMinWidth(80);
        c = table.getColumn(PrinterStatusTableModel.panelMsgKey);
        c.setPreferredWidth(180);
        // The status column is pinned to 40 pixels by equal preferred, minimum and maximum widths.
        // The on column below is pinned to 20 pixels the same way.
        c = table.getColumn(PrinterStatusTableModel.statusKey);
        c.setPreferredWidth(40);
        c.setMaxWidth(40);
        c.setMinWidth(40);

        // centered status icon, no text
        c.setCellRenderer( new DefaultTableCellRenderer() {
        	public Component getTableCellRendererComponent(JTable table,
        			Object value, boolean isSelected, boolean hasFocus, int row, int col) {
        		// The superclass is not called, so the cell text stays empty. computeStatus picks
        		// the index into LED_ICONS.
        		LedStatus led = (LedStatus) rows.elementAt(row);
        		JLabel l = (JLabel)this;
        		l.setHorizontalAlignment(SwingConstants.CENTER);
        		l.setIcon(LedStatus.LED_ICONS[led.computeStatus()]);
        		return l;
        	}
        });

        c = table.getColumn(PrinterStatusTableModel.ribbonminderKey);
        c.setCellRenderer(ribbonColumnRenderer);
        c.setPreferredWidth(125);
        c.setMinWidth(125);

        c = table.getColumn(PrinterStatusTableModel.onKey);
        c.setPreferredWidth(20);
        c.setMaxWidth(20);
        c.setMinWidth(20);

        try {
            this.setTitle("Printer Status");
            Container contentPane = this.getContentPane();
            contentPane.setLayout(new BorderLayout());

            addWindowListener(new WindowCloseHandler(this));

            // Sizes and centres the frame before the table is added. pack() below then resizes it
            // to the preferred size but keeps the computed location.
            layoutWindow();

            scrollPane = new JScrollPane(table);
            scrollPane.setBorder(new BevelBorder(BevelBorder.LOWERED));
            scrollPane.setPreferredSize(new Dimension(500, 200));
            contentPane.add(scrollPane);

            pack();
            setVisible(true);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Started after the window is shown, and also when building the window threw, so printers
        // load while the table is visible.
        thread = new Thread(this);
        thread.start();
    }

    protected void layoutWindow(){
        // A quarter of each screen dimension, centred. For example, a 1920x1080 screen gives
        // 480x270 at (720, 405).
        Dimension size = Toolkit.getDefaultToolkit().getScreenSize();
        setSize((size.width * 1) / 4, (size.height * 1) / 4);
        Dimension frameSize = getSize();
        setLocation((size.width - frameSize.width) / 2, (size.height - frameSize.height) / 2);
    }

    public void run() {
      com.dalvivik.pma.device.PrinterProperties printerProperties = null;
      PrinterTree tree = null;
      Enumeration printers = null;
      Object item = null;
      LedStatus led;

      Vector   ts = new Vector();
      int j=0;
      setBusy(true); 

        // Either the printers currently selected in the database or every printer found from the
        // root.
        if (selectedOnly)  {
            printers = dataBase.getSelections(PTC_PRINTER).elements();
        }
        else {
    			printers = dataBase.findPrinters(dataBase.getRoot());
        }
        
        // cancelled is checked only between printers, so an attach already in progress finishes
        // before the loop stops.
        while ((printers != null) && (printers.hasMoreElements()) && (!cancelled)) {
          tree = (PrinterTree) printers.nextElement();
          printerProperties = tree.getPrinterProperties();

          // if it's not already added do it..
          if (ts.indexOf(printerProperties) == -1)
          {
        	  // Recorded before the checks below, so a properties object seen a second time is
        	  // skipped even if it was inactive or unnamed the first time.
        	  ts.addElement(printerProperties);
        	  
        	  // Inactive printers and printers with a null or empty name get no row.
        	  if (!(dataBase.isActive(tree) && (printerProperties.getName() != null)
        			  && (! printerProperties.getName().equals("")))) {
        		  continue;
        	  }
        		  
              led=new LedStatus();
              rows.addElement(led);
              led.label       = printerProperties.getName();
              // printer's ribbon alert setting will be used..
              led.flag = new Boolean(printerProperties.showRibbonStatus);
              led.key = messages.getMessage("connecting");
              
    		   // The row appears with the connecting text before attachPrinter runs.
    		   table.tableChanged (new TableModelEvent(table.getModel()));
  		  
              // A null connection leaves the row with the failure text and no status field, so
              // refreshAll and dispose skip it.
              led.connection  = dataBase.attachPrinter(led.label, null);
              if ( led.connection != null ) {
            	  led.statusField = new ConnectionStatusField(ProductStrings.this, led.connection);
                  led.statusField.sendCommand();
              }
              
              else {
                  led.key    = messages.getMessage("connectionFailed");
              }
              
    		  table.tableChanged (new TableModelEvent(table.getModel()));
          }
    	}
      
      // Clearing running lets a waiting dispose continue.
      setBusy(false); 
      running = false;
    }

    /**
     * Synchronized on the frame. Every row whose label equals the given name is updated, and i
     * tracks the row index for the single-row change event. The null check on rows covers calls
     * that arrive after dispose has cleared it.
     */
    public synchronized void updateStatus(String label, PrinterMonitor monitor) {
      Enumeration    enumeration;
      LedStatus      led;
      
      int i=0; // row iterator..
      if (rows != null) {
          enumeration = rows.elements();

          while( enumeration.hasMoreElements() ) {
            led = ( LedStatus ) enumeration.nextElement();
            if ((led != null) && (led.label != null) && (led.label.compareTo(label) == 0)) {
                led.enabled   = true;
                led.key       = monitor.getMessage(0)+" "+
                		monitor.getMessage(1);
                // fault takes isReady and connected takes isRunning as returned. The three ribbon
                // lengths become the row's low, mid and high limits.
                led.fault     = monitor.isReady();
                led.connected = monitor.isRunning();
                led.lowLimit  = new Integer(monitor.getRibbonLength());
                led.midLimit = new Integer(monitor.getCriticalRibbonLength());
                led.highLimit = new Integer(monitor.getRibbonUsed());
                led.level     = monitor.getRibbonLevel();
                
       		  table.tableChanged (new TableModelEvent(table.getModel(), i));
            }
            i++;
          }
      }

    }

    public void setBusy(boolean state) {
        if (state) {
        	setCursor(new Cursor(Cursor.WAIT_CURSOR));
        }
        else {
        	setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        }
    }

    public void refreshAll() {
      Enumeration    enumeration;
      LedStatus      led;
      
      enumeration = rows.elements();
      int i = 0;
      while( enumeration.hasMoreElements() ) {
       
    	led = ( LedStatus ) enumeration.nextElement();

        // Rows whose attach failed have no status field, but they are still repainted.
        if (led.statusField != null) {
            led.statusField.sendCommand();
        }
         
   		 table.tableChanged (new TableModelEvent(table.getModel(), i++));

      }
    }

    public void dispose() {
      Enumeration     enumeration;
      LedStatus       led;
      
      setBusy(true);
      // Stop the loader, then wait in 10 ms steps until run has cleared running, before touching
      // rows.
      cancelled = true;
      while (running) {
        try {
          Thread.sleep(10);
        }
        catch (InterruptedException e) {
        }
      }

      enumeration = rows.elements();
      while( enumeration.hasMoreElements() ) {
        led = ( LedStatus ) enumeration.nextElement();

        if (led.connection != null) {
        	// set the printer's alert pref...
            led.connection.getProperties().showRibbonStatus = led.flag.booleanValue();
            dataBase.releasePrinter( led.connection );

     	   try {
     		    // A one-second pause follows each released connection, so closing takes about one
     		    // second per connected printer.
     		    Thread.sleep(1000); // 1 sec
     	   }
     	   catch (InterruptedException e) {
     	   }
        }
        led.reset();
      }

      rows.removeAllElements(); // empty it.
   	  table.tableChanged (new TableModelEvent(table.getModel()));
      // rows is nulled after the table is told it is empty. updateStatus checks for null, so late
      // calls do nothing.
      rows = null;

      super.dispose();

      setBusy(false);
    }

    void onWindowClosing(WindowEvent e) {
        // A window close goes through the same full dispose, including the wait for the loader.
        dispose();
    }
}
