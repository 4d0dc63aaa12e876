/*
 * Shows a window that lists the user's selected, active printers and the upgrade each one needs,
 * after first making the parent frame refresh printer status. showWizard runs the sequence: it
 * waits on the parent's discovery, fills the inner UpgradeTableModel through loadPrinters, and
 * builds the frame with buildUi and centerOnScreen only when at least one printer qualified.
 * loadPrinters sorts each printer into one of three tallies, which buildUi then shows as read-only
 * counts. Closing, by the button or the window, goes back to the parent through closeWizard.
 */
package com.dalvivik.pma.components;

import com.dalvivik.pma.printerdb.PrinterDataBase;
import com.dalvivik.pma.printerdb.PrinterTree;
import com.dalvivik.pma.printerdb.PrinterTreeConstants;
import com.dalvivik.pma.products.ProductFrame;
import com.dalvivik.pma.util.ResourceUiFactory;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Enumeration;
import java.util.MissingResourceException;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * 
 * The Upgrade wizard, lists all the printers that are eligible for soft
 * upgrades.
 *          
 */

public class UpgradeWizard extends JFrame 
implements PrinterTreeConstants, ActionListener 
{
  private PrinterDataBase printerDataBase = null;
  static final int MAX_ROWS = 10;
  private JTable table;
  private JButton closeButton;
  private JTextField upgradesRequiredField = new JTextField();
  private JTextField hardUpgradesRequiredField = new JTextField();
  private JTextArea orderInfoArea = new JTextArea();
  private JTextArea contactInfoArea = new JTextArea();
  protected ResourceUiFactory strings;
  private ProductFrame parent;
  private UpgradeTableModel tableModel;
  /**
   * loadPrinters fills these tallies and buildUi shows them: printers needing a hardware upgrade,
   * printers needing a software upgrade, and printers needing neither.
   */
  private int hardUpgradeCount = 0;
  private int upgradeCount = 0;
  private int noUpgradeCount = 0;
  /**
   * Starts true and is cleared by loadPrinters only when all three tallies are zero.
   */
  private boolean hasUpgrades = true;
  private volatile boolean busy = false;
  private volatile boolean closeRequested = false;
  private static final String DEFAULT_CODE = "00000000";

  public static final int STATUS_NONE = 0;
  public static final int STATUS_SOFT = 1;
  public static final int STATUS_HARD = 2;
  public static final int STATUS_BOTH = 3;

  //
  // Following is a hack to set a fixed size of the columns
  //
  TableColumnModel columnModel = new DefaultTableColumnModel() {
    // Counts addColumn calls over the model's whole life and is never reset, so widths go to
    // columns by the order they arrive, not by model index.
    int columnIndex = 0;
    // Gives the first four columns added fixed minimum widths of 150, 100, 120 and 375 pixels, 745
    // in all. It drops any fifth or later column, so the table shows at most four columns whatever
    // the header list holds.
    public void addColumn(TableColumn c) {
      switch (columnIndex) {
      case 0 :
	c.setMinWidth(150);
	super.addColumn(c);
	break;
      case 1 :
	c.setMinWidth(100);
	super.addColumn(c);
	break;
      case 2 :
	c.setMinWidth(120);
	super.addColumn(c);
	break;
      case 3 :
	c.setMinWidth(375);
	super.addColumn(c);
	break;
      default :
	break;
      }
      // Incremented after every call, including dropped ones, so a second
      // createDefaultColumnsFromModel would remove the columns and add none back, because the
      // index is already past 3.
      columnIndex++;
    }
  
  };



  /**
   * Only stores the parent and the database; no UI is built until showWizard is called.
   */
  public UpgradeWizard(ProductFrame parent, PrinterDataBase PrinterDataBase) {
    this.parent = parent;
    this.printerDataBase  = PrinterDataBase;
    
    // Every later getTitle, getLabel and getTokens call reads through strings. A missing bundle
    // therefore ends the whole JVM through System.exit instead of throwing to the caller.
    try {
      strings = new ResourceUiFactory('e', "com.dalvivik.pma.resources.Snmp");
    } catch(MissingResourceException e) {
      System.out.println("Resource file not found" + e);
      System.exit(1);
    }
  }


  /**
   * Returns true only when the frame was built and shown. It returns false when discovery times
   * out, when no printer qualifies, or when building throws.
   */
  public boolean showWizard() {
    boolean show_ = true;
    
    JOptionPane.showMessageDialog(null, 
				  "The Upgrade Wizard needs to update the status of your printers. \n\nThis may take a few moments to complete.\nPlease press the OK button to continue.",
				  "Printer Status Needs Updating",
				  JOptionPane.INFORMATION_MESSAGE);
    parent.setWaitCursor(true);
    // wait up to 30 seconds for the status update to complete
    if (!parent.startDiscovery(true, 30000L)) {
      JOptionPane.showMessageDialog(null, 
				    "The Upgrade Wizard could not update the status of all your printers.\n" +
				    "You can try the Upgrade Wizard again or you can have your\n" +
				    "System Administrator look at your network to determine\n" +
				    "why it is responding so slowly.\n",
				    "Printer Status Could Not Be Updated",
				    JOptionPane.ERROR_MESSAGE);
      parent.setWaitCursor(false);
      return false;
    }
    parent.setWaitCursor(false);
    try {
      // The model must exist before loadPrinters runs, because loadPrinters appends straight into
      // its column vectors.
      tableModel = new UpgradeTableModel();
      loadPrinters();
      if (hasUpgrades) {
	// Passing an explicit column model turns off JTable's automatic column creation, so the
	// columns are created by hand on the next line, each one going through the width-setting
	// addColumn above.
	table = new JTable(tableModel, columnModel);
	table.createDefaultColumnsFromModel();
	
	setTitle(strings.getTitle("upgradeWizard")); 
	setResizable(false);
	
	// Closing hides and releases the frame; the listener below also notifies the parent through
	// closeWizard.
	setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
	addNotify();
	addWindowListener(new WindowAdapter() {
	    public void windowClosing(WindowEvent winevent) {
	      closeWizard();
	    }
	  });
	buildUi();
      }
      else {
	// Reached when loadPrinters counted no qualifying printer; the method then returns false
	// without building the frame.
	JOptionPane.showMessageDialog(null, 
				      "The Upgrade Wizard has not located any printers that \n" +
				      " require software upgrades to access all PMU features.\n" +
				      " If you feel that this is incorrect, we suggest that\n" +
				      "you close the Update Wizard, highlight the top\n" +
				      " folder and click Update Status from the Status\n" +
				      " menu to perform a status update. Then retry\n" +
				      " the Upgrade Wizard.", 
				      "No Upgrades Necessary",
				      JOptionPane.WARNING_MESSAGE);
	show_ = false;
      }
    }	catch (Exception e)  {
      // Any exception from loading or building is printed and reported to the caller as false.
      e.printStackTrace();
      show_ = false;
    }
    return show_;
  } // end of showWizard
  
  

  /**
   * Needs table to exist already, because it places the table header and body straight into a
   * vertical box instead of a scroll pane of their own; the whole box scrolls instead.
   */
  void buildUi() {
    // Only provisional: pack and then centerOnScreen replace this size.
    setSize(400,550);
    
    upgradesRequiredField.setColumns(0);
    // Putting in five placeholder digits and then freezing the preferred size makes the field as
    // wide as "12345" in this font, whatever the real count's width. The real count replaces the
    // text right after.
    upgradesRequiredField.setText("12345");
    upgradesRequiredField.setFont(new Font("Helvetica", Font.PLAIN, 12));
    upgradesRequiredField.setPreferredSize(upgradesRequiredField.getPreferredSize());
    upgradesRequiredField.setMaximumSize(new Dimension(300,30));
    upgradesRequiredField.setText(Integer.toString(upgradeCount));
    upgradesRequiredField.setEditable(false);
    
    hardUpgradesRequiredField.setColumns(0);
    // The same sizing step as above, for the hard-upgrade count.
    hardUpgradesRequiredField.setText("12345");
    hardUpgradesRequiredField.setFont(new Font("Helvetica", Font.PLAIN, 12));
    hardUpgradesRequiredField.setPreferredSize(hardUpgradesRequiredField.getPreferredSize());
    hardUpgradesRequiredField.setMaximumSize(new Dimension(300,30));
    hardUpgradesRequiredField.setText(Integer.toString(hardUpgradeCount));
    hardUpgradesRequiredField.setEditable(false);
    
    Box top1 = Box.createHorizontalBox();
    JLabel firstLabel = new JLabel(strings.getLabel("upgradesRequired"));
    top1.add(Box.createHorizontalStrut(15));
    top1.add(firstLabel);
    top1.add(Box.createHorizontalStrut(87));
    top1.add(upgradesRequiredField);
    top1.add(Box.createHorizontalGlue());
    
    Box top2 = Box.createHorizontalBox();
    JLabel hardLabel = new JLabel(strings.getLabel("hardUpgradesRequired"));
    top2.add(Box.createHorizontalStrut(15));
    top2.add(hardLabel);
    top2.add(Box.createHorizontalStrut(25));
    top2.add(hardUpgradesRequiredField);
    top2.add(Box.createHorizontalGlue());
    
    orderInfoArea.setColumns(0);
    orderInfoArea.setText("How to Order Upgrades: \n\n"+
			  "Once you have identified the number of printers on \n"+
			  "your system which could be upgraded to support the \n"+
			  "new functions within the latest release of Contoso's \n"+
			  "Printer Management Utility, please contact your Contoso \n"+
			  "Printing Systems Representative, or your authorized \n"+
			  "Contoso reseller for information on how to upgrade.\n");
    orderInfoArea.setFont(new Font("Helvetica", Font.PLAIN, 12));
    orderInfoArea.setPreferredSize(orderInfoArea.getPreferredSize());
    orderInfoArea.setMaximumSize(new Dimension(100,150));
    orderInfoArea.setEditable(false);
    
    contactInfoArea.setColumns(0);
    contactInfoArea.setText("Or you may contact Contoso directly at: \n\n"+
			    "Contoso Printing Systems \n" +
			    "Information Development \n" +
			    "Department 000A, Building 000A \n" +
			    "P.O. Box 0000\n" +
			    "Anytown, ST 00000-0000 \n\n" +
			    "Fax: (555) 555-0100 ");
    contactInfoArea.setFont(new Font("Helvetica", Font.PLAIN, 12));
    contactInfoArea.setPreferredSize(contactInfoArea.getPreferredSize());
    contactInfoArea.setMaximumSize(new Dimension(200,150));
    contactInfoArea.setEditable(false);
    
    
    Box bottom = Box.createHorizontalBox();
    // Matching the box's background makes the read-only text areas look like part of the
    // surrounding panel rather than input fields.
    orderInfoArea.setBackground(bottom.getBackground());
    contactInfoArea.setBackground(bottom.getBackground());
    bottom.add(Box.createHorizontalStrut(15));
    bottom.add(orderInfoArea);
    bottom.add(Box.createHorizontalGlue());

    Box topBox = Box.createVerticalBox();
    topBox.add(top1);
    topBox.add(top2);
    topBox.add(bottom);
    topBox.add(Box.createVerticalGlue());
    
    // The wizard listens to its own close button, and actionPerformed tells the source apart.
    closeButton = new JButton(strings.getLabel("close")); 
    closeButton.addActionListener(this);
    
    Box buttonBox = Box.createHorizontalBox();
    buttonBox.add(Box.createHorizontalStrut(20));
    buttonBox.add(closeButton);
    buttonBox.add(Box.createHorizontalGlue());
    
    
    Box spaceBox = Box.createVerticalBox();
    spaceBox.add(Box.createVerticalStrut(10));
    
    Box tableBox = Box.createVerticalBox();
    tableBox.setSize(400,500);
    tableBox.add(topBox);
    tableBox.add(Box.createVerticalGlue());
    tableBox.add(table.getTableHeader());
    tableBox.add(table);
    tableBox.add(Box.createVerticalGlue());
    tableBox.add(buttonBox);
    JScrollPane scrollPane = new JScrollPane(tableBox);
    getContentPane().add(scrollPane, BorderLayout.CENTER);
    
    // pack sizes the frame to its contents, but centerOnScreen then sets a size relative to the
    // screen, so the packed size does not last.
    this.pack();
    centerOnScreen();
    setVisible(true); 
  }
  

  /**
   * Walks the PrinterTree entries from getSelections(2) and keeps only active printers for which
   * hasFlag(3L) is false and whose version level is at least 2. Each kept printer adds one entry
   * to all four column vectors in the same order, so a row index means the same printer in every
   * column; getValueAt depends on this.
   */
  public void loadPrinters() {
    Vector allPrinters = new Vector();
    try {
      Enumeration selections = printerDataBase.getSelections(2).elements();
      while (selections.hasMoreElements()) {
	// Each kept printer adds one row to allPrinters. After setDataVector these rows only set the
	// model's row count, since getValueAt reads the four column vectors instead.
	Vector emailRow = new Vector();
	PrinterTree pTree =  (PrinterTree) selections.nextElement();
	if (printerDataBase.isActive(pTree)) {
	  if ( (!pTree.getPrinterProperties().hasFlag(3L)) && 
	       pTree.getPrinterProperties().getVersionLevel() >= 2   ) {
	    // Column 0 gets the printer before the branch, so every branch below must add exactly one
	    // entry to each of columns 1 to 3.
	    tableModel.getColumnData(0).addElement(pTree);
	    // The address test comes first, so a printer matching the prefix counts as a hard upgrade
	    // whatever its version levels are.
	    if (needsHardUpgrade(pTree) )  {
	      tableModel.getColumnData(1).addElement("");
	      tableModel.getColumnData(2).addElement(strings.getLabel("needed"));
	      tableModel.getColumnData(3).addElement(strings.getLabel("10BaseT2"));
	      
	      emailRow.addElement(pTree.getText());
	      emailRow.addElement("");
	      emailRow.addElement(strings.getLabel("needed"));
	      emailRow.addElement(strings.getLabel("10BaseT2"));
	      hardUpgradeCount++; 
	    } // end of needsHardUpgrade()
	    else if (pTree.getPrinterProperties().getSecondaryVersionLevel() < 3    &&
		     pTree.getPrinterProperties().getVersionLevel() >= 3) {
	      tableModel.getColumnData(1).addElement(strings.getLabel("notNeeded"));
	      tableModel.getColumnData(2).addElement(strings.getLabel("notNeeded"));
	      tableModel.getColumnData(3).addElement(strings.getLabel("upSoft2"));
	      
	      emailRow.addElement(pTree.getText());
	      emailRow.addElement(strings.getLabel("notNeeded2"));
	      emailRow.addElement(strings.getLabel("notNeeded"));
	      emailRow.addElement(strings.getLabel("upSoft2"));
	      noUpgradeCount++;
	    } // end of does not need soft upgrade
	    else if ( pTree.getPrinterProperties().getVersionLevel() < 3 &&
		      pTree.getPrinterProperties().getSecondaryVersionLevel() >= 3        )
	      {
		tableModel.getColumnData(1).addElement(strings.getLabel("needed"));
		tableModel.getColumnData(2).addElement(strings.getLabel("notNeeded"));
		tableModel.getColumnData(3).addElement(strings.getLabel("upSoft"));
		
		emailRow.addElement(pTree.getText());
		emailRow.addElement(strings.getLabel("no"));
		emailRow.addElement(strings.getLabel("notNeeded"));
		emailRow.addElement("");
		upgradeCount++;
	      }
	    else {
	      tableModel.getColumnData(1).addElement(strings.getLabel("needed"));
	      tableModel.getColumnData(2).addElement(strings.getLabel("notNeeded"));
	      tableModel.getColumnData(3).addElement(strings.getLabel("upSoft"));
	      
	      emailRow.addElement(pTree.getText());
	      emailRow.addElement(strings.getLabel("yes"));
	      emailRow.addElement(strings.getLabel("notNeeded"));
	      emailRow.addElement(strings.getLabel("upSoft"));
	      upgradeCount++;
	    }
	    allPrinters.addElement(emailRow );
	  }
	} // end of if active
      } // end of while tree
      // Replaces the superclass data with allPrinters and the header names, so the inherited
      // getRowCount returns the number of kept printers and matches the column vectors.
      tableModel.setDataVector(allPrinters, tableModel.getHeaders() );
      
      // hasUpgrades goes false only when no printer qualified at all; a list made up only of
      // printers needing no upgrade still opens the wizard.
      if ((hardUpgradeCount + upgradeCount + noUpgradeCount) == 0 )
	hasUpgrades = false;
    }	catch (Exception e)  {e.printStackTrace();}
  } // end of loadPrinters
  
  
  
  /**
   * Worked example on a 1920x1080 screen: the size becomes 1320x540 (11/16 of the width, half the
   * height) and the location becomes (300, 270), which centres the frame.
   */
  void centerOnScreen() {
    Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
    setSize((dim.width * 11)/16, (dim.height * 8)/16);
    Dimension frameSize = this.getSize();    
    setLocation((dim.width - frameSize.width)/2,(dim.height - frameSize.height)/2);  
  } // end of centerOnScreen
  
  
  
 
  /**
   * Keeps each table column in its own parallel Vector, with header names taken from the
   * "softupgradeTableHeaders" resource tokens. Only the column count and cell access are
   * overridden; the row count still comes from the inherited data vector.
   */
  class UpgradeTableModel extends DefaultTableModel {
    Vector headers = new Vector();
    Vector printers = new Vector();
    Vector softwareUpgrades = new Vector();
    Vector upgradeStatuses = new Vector();
    Vector upgradeNeeded = new Vector();
    
    public UpgradeTableModel() {
      String[] h = strings.getTokens("softupgradeTableHeaders");
      for (int i = 0; i < h.length; i++)
	headers.addElement(h[i]);
    }
    
    
    
    // GetHeader Vector
    public Vector getHeaders()  {  return headers; }
    public int getPrinterCount() { return printers.size(); }
    public Vector getPrinters() { return printers; }
    /**
     * Indexes 0 to 3 return the live backing vector, so callers append in place; any other index
     * returns a new empty vector, and additions to it are lost.
     */
    public Vector getColumnData(int index) {
      Vector v = new Vector();
      switch (index) {
      case 0: v = printers; break;
      case 1: v = upgradeStatuses; break;
      case 2: v = upgradeNeeded; break;
      case 3: v = softwareUpgrades; break;
      default:  break;
      }
      return v;
    }
    
    
    /**
     * The column count follows the header tokens, while the column model above accepts at most
     * four columns.
     */
    public int getColumnCount() {
      return headers.size();      
    }
    
    
    public String getColumnName(int column) {
      return (String) headers.elementAt(column);
    }
    
    
    
    /**
     * Reports the class of the cell in row 0, so at least one row must exist; showWizard creates
     * the JTable only after loadPrinters found a qualifying printer.
     */
    public Class getColumnClass(int c) {
      return getValueAt(0,c).getClass();
    }
    
    
    
    /**
     * Column 0 shows the printer's display name rather than the PrinterTree itself; any index
     * beyond 3 gives an empty string.
     */
    public Object getValueAt(int rowIndex, int columnIndex) {
      switch (columnIndex) {
      case 0:  return  ((PrinterTree) printers.elementAt(rowIndex)).getPrinterProperties().getDisplayName();
      case 1:  return (String) upgradeStatuses.elementAt(rowIndex);
      case 2:  return (String) upgradeNeeded.elementAt(rowIndex);
      case 3:  return (String) softwareUpgrades.elementAt(rowIndex);
      }
      return "";
    }
    
    
    
    /**
     * Writes to column 0 are ignored but still fire a cell update. Because isCellEditable is
     * always false, JTable editing never calls this method.
     */
    public void setValueAt(Object obj, int r, int c) {
      switch(c) {
      case 0: break;
      case 1: upgradeStatuses.setElementAt( (String) obj, r ); break;
      case 2: upgradeNeeded.setElementAt( (String) obj, r ); break;
      case 3: setSoftwareAt( (String) obj, r ); break;
      }
      fireTableCellUpdated(r, c);
    }
    
    
    void setSoftwareAt(String name, int r) {
      softwareUpgrades.setElementAt(name, r);
    }
    
    
    public boolean isCellEditable(int r, int c) {
      return false;
    }


    /**
     * Also clears the headers, so getColumnCount returns 0 until new headers are added.
     */
    void clearAll() {
      headers.clear();
      printers.clear();
      softwareUpgrades.clear();
      upgradeStatuses.clear();
      upgradeNeeded.clear();
    }
  } // end of UpgradeTableModel
  

    
    
  public void actionPerformed(ActionEvent evt) {
    // Only the close button is registered, and the source check keeps any other event from closing
    // the wizard.
    if (evt.getSource() == closeButton) {
      closeWizard();
    }
  } // End of actionPerformed
    
  
  private boolean needsHardUpgrade(PrinterTree pTree) {
    // An exact text-prefix match on the MAC address string, so an address written with another
    // separator, such as dashes, does not match.
    return pTree.getPrinterProperties().getMacAddress().startsWith("00:80:72:03");
  }
  
  

  /**
   * When busy is true the request is also recorded in closeRequested; in every case the parent is
   * asked to close the wizard.
   */
  public void closeWizard() {
    if (busy)
      closeRequested = true;
    parent.closeSoftUpgradeWizard();
  }


} // End of UpgradeWizard
