/*
 * Shows a one-window report of which active printers need a hardware upgrade, a software upgrade
 * or neither. showWizard first asks the owning product to refresh printer status. loadPrinterRows
 * then classifies each selected printer into an UpgradeTableModel, whose four parallel column
 * vectors hold the cell values. If any printer qualified, buildLayout places two count fields, an
 * explanatory text block, the table and a Close button in the frame. The per-category counters are
 * filled during loading and read during layout, so loading must come first. Closing by the window
 * or by the button goes through closeWizard, which notifies the owning product.
 */
package com.dalvivik.pma.components;

import com.dalvivik.pma.printerdb.PrinterDataBase;
import com.dalvivik.pma.printerdb.PrinterTree;
import com.dalvivik.pma.printerdb.PrinterTreeConstants;
import com.dalvivik.pma.products.Product;
import com.dalvivik.pma.util.MessageBundle;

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
 * Implements ActionListener itself so the Close button can register this frame as its listener.
 */
public class UpgradeWizard extends JFrame implements PrinterTreeConstants, ActionListener
{

   private PrinterDataBase printerDataBase = null;
   static final int MAX_ROWS = 10;
   private JTable table;
   private   JButton              closeButton;
   /**
    * Read-only field that displays softUpgradeCount; buildLayout sizes it and fills it.
    */
   private JTextField noUpgradeCountField = new JTextField ();
   /**
    * Read-only field that displays needsUpgradeCount, the printers matched by isUpgradeCandidate.
    */
   private JTextField hardUpgradeCountField = new JTextField ();
   private JTextArea orderText = new JTextArea ();
   private JTextArea contactText = new JTextArea ();
   protected MessageBundle    messages;
   private Product parent;
   private UpgradeTableModel tableModel;
   /**
    * Per-category totals filled once by loadPrinterRows. Each accepted printer increments exactly
    * one of them, so their sum equals the number of table rows.
    */
   private int needsUpgradeCount = 0;
   private int softUpgradeCount = 0;
   private int notNeededCount = 0;
   /**
    * Starts true and is cleared only when loadPrinterRows finds no qualifying printer; showWizard
    * builds the window only while it is true.
    */
   private boolean hasRows = true;
   /**
    * volatile so a write from one thread is seen by any thread that reads the flag; closeWizard
    * turns a close during a busy period into cancelRequested.
    */
   private volatile boolean busy = false;
   private volatile boolean cancelRequested = false;
   private static final String ZERO_ADDRESS = "00000000";

   /**
    * Stores the owner and the database but builds no window content, which waits for showWizard.
    * If the message bundle is missing the whole process exits with status 1, so a normal return
    * guarantees messages is non-null.
    */
   public UpgradeWizard (Product parent, PrinterDataBase printerDataBase)
   {
      this.parent = parent;
      this.printerDataBase = printerDataBase;

      try
      {
         messages  = new MessageBundle('e', "com.dalvivik.pma.resources.Snmp");
      }
      catch (MissingResourceException e)
      {
         System.out.println ("Resource file not found" + e);
         System.exit (1) ;
      }
   }

   /**
    * Returns true only when the status refresh succeeds, at least one printer qualifies and
    * building the window throws nothing.
    */
   public boolean showWizard ()
   {
      boolean rc = true;

      JOptionPane.showMessageDialog(null,
         "The Upgrade Wizard needs to update the status of your printers. \n" +
         "\nThis may take a few moments to complete.\n" +
         "Please press the OK button to continue.",
      "Printer Status Needs Updating", JOptionPane.INFORMATION_MESSAGE);
      // The updating flag is raised before the refresh and lowered on both the failure path and
      // the success path.
      parent.setStatusUpdating (true);
      // The second argument is 30 * 1000 = 30000. A false result ends the wizard before any table
      // model is created.
      if (parent.updateStatus (true, 30 * 1000L) == false)
      {
         JOptionPane.showMessageDialog(null,
            "The Upgrade Wizard could not update the status of all your printers.\n" +
            "You can try the Upgrade Wizard again or you can have your\n" +
            "System Administrator look at your network to determine\n" +
            "why it is responding so slowly.\n",
            "Printer Status Could Not Be Updated", JOptionPane.ERROR_MESSAGE);
         parent.setStatusUpdating (false);
         return false;
      }
      parent.setStatusUpdating (false);
      try
      {
         // The model must exist before loadPrinterRows runs, because that method appends straight
         // into the model's column vectors.
         tableModel = new UpgradeTableModel ();
         loadPrinterRows ();
         if (hasRows)
         {
            // Passing an explicit column model turns off JTable's automatic column creation.
            // createDefaultColumnsFromModel is therefore called to add the model's columns through
            // columnModel.addColumn, which assigns minimum widths by call order.
            table = new JTable (tableModel, columnModel);
            table.createDefaultColumnsFromModel();
            setTitle (messages.getText("upgradeWizard"));
            // dont want user to be able to resize
            setResizable (false);
            setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
            // addNotify makes the frame displayable before its layout is built.
            addNotify ();
            // A close from the title bar runs closeWizard, and DISPOSE_ON_CLOSE also disposes the
            // frame.
            addWindowListener(
               new WindowAdapter()
               {
                  public void windowClosing(WindowEvent e) { closeWizard (); }
               }
            );
            buildLayout ();
         }
         else
         {
            JOptionPane.showMessageDialog(null,
               "The Upgrade Wizard has not located any printers that \n" +
               " require software upgrades to access all PMU features.\n" +
               " If you feel that this is incorrect, we suggest that\n" +
               "you close the Update Wizard, highlight the top\n" +
               " folder and click Update Status from the Status\n" +
               " menu to perform a status update. Then retry\n" +
               " the Upgrade Wizard.",
            "No Upgrades Necessary", JOptionPane.WARNING_MESSAGE);
            rc = false;
         }
      }
      catch (Exception e)
      {
        // Any failure while loading or laying out is printed and reported to the caller only
        // through the false return.
        e.printStackTrace ();
        rc = false;
      }
      return rc;
   }

   /**
    * Assumes showWizard has already created table and that the counters hold their final values.
    * The table header is added to the Box by hand, since the table does not sit directly in its
    * own scroll pane.
    */
   void buildLayout ()
   {
      setSize (400, 550);


      noUpgradeCountField.setColumns(0);
      // Five digits are set first so that getPreferredSize measures room for a five-digit number
      // in this font. That size is pinned, and only then does the real count replace the text, so
      // a count such as 3 still gets the five-digit width.
      noUpgradeCountField.setText ("12345");
      noUpgradeCountField.setFont (new Font ("Helvetica", Font.PLAIN, 12));
      // set the height to same as text size
      noUpgradeCountField.setPreferredSize (noUpgradeCountField.getPreferredSize ());
      // ensure width will not grow larger (to the right)
      noUpgradeCountField.setMaximumSize (new Dimension (300, 30));
      // The soft-upgrade total goes in this field, which sits beside the upgradesRequired label.
      noUpgradeCountField.setText(Integer.toString (softUpgradeCount));
      noUpgradeCountField.setEditable (false);

      hardUpgradeCountField.setColumns(0);
      hardUpgradeCountField.setText ("12345");
      hardUpgradeCountField.setFont (new Font ("Helvetica", Font.PLAIN, 12));
      // set the height to same as text size
      hardUpgradeCountField.setPreferredSize (hardUpgradeCountField.getPreferredSize ());
      // ensure width will not grow larger (to the right)
      hardUpgradeCountField.setMaximumSize (new Dimension (300, 30));
      // The hardware total goes in this field, which sits beside the hardUpgradesRequired label.
      hardUpgradeCountField.setText(Integer.toString (needsUpgradeCount));
      hardUpgradeCountField.setEditable (false);

      // Build a vertical grouping of this information
      
      Box upBox = Box.createHorizontalBox ();
      JLabel l1 = new JLabel(messages.getString("upgradesRequired"));
      upBox.add (Box.createHorizontalStrut (15));
      upBox.add (l1);
      upBox.add (Box.createHorizontalStrut (87));
      // create a space to accept the 'softUpgradeCount'
      upBox.add (noUpgradeCountField);
      upBox.add (Box.createHorizontalGlue ());

      Box hardUpBox = Box.createHorizontalBox ();
      JLabel l2 = new JLabel(messages.getString("hardUpgradesRequired"));
      hardUpBox.add (Box.createHorizontalStrut (15));
      hardUpBox.add (l2);
      hardUpBox.add (Box.createHorizontalStrut (25));
      // create a space to accept the 'needsUpgradeCount'
      hardUpBox.add (hardUpgradeCountField);
      hardUpBox.add (Box.createHorizontalGlue ());

      // build how to order upgrades area

      orderText.setColumns(0);
      orderText.setText ("How to Order Upgrades: \n" +
                         "\nOnce you have identified the number of printers on \n" +
                         "your system which could be upgraded to support the \n" +
                         "new functions within the latest release of Acme's \n" +
                         "Printer Management Utility, please contact your Acme \n" +
                         "Sales Representative, or your authorized \n" +
                         "Acme reseller for information on how to upgrade.\n");
      orderText.setFont (new Font ("Helvetica", Font.PLAIN, 12));
      // set the height to same as text size
      orderText.setPreferredSize (orderText.getPreferredSize ());
      // keep the width within range
      orderText.setMaximumSize (new Dimension (100, 150));
      orderText.setEditable (false);


      contactText.setColumns(0);
      contactText.setText ("Or you may contact Acme directly at: \n" +
                           "\nAcme Corp \n" +
                           "Information Development \n" +
                           "Department 100A, Building 001A \n" +
                           "P.O. Box 1000\n" +
                           "Springfield, ST 00000-0000 \n" +
                           "\nFax: (555) 555-0100 ");
      contactText.setFont (new Font ("Helvetica", Font.PLAIN, 12));
      // set the height to same as text size
      contactText.setPreferredSize (contactText.getPreferredSize ());
      // keep the width within range
      contactText.setMaximumSize (new Dimension (200, 150));
      contactText.setEditable (false);

      Box textBox = Box.createHorizontalBox ();
      //set background to same as panel
      orderText.setBackground (textBox.getBackground ());
      contactText.setBackground (textBox.getBackground ());

      textBox.add (Box.createHorizontalStrut (15));
      textBox.add (orderText);
      textBox.add (Box.createHorizontalGlue ());

      // Build a vertical grouping of these two with the text boxes
      Box infoBox = Box.createVerticalBox ();
      infoBox.add (upBox);
      infoBox.add (hardUpBox);
      infoBox.add (textBox);
      infoBox.add (Box.createVerticalGlue ());

      // Build the button row
      closeButton = new JButton(messages.getString("close"));
      closeButton.addActionListener(this);

      Box buttonRow = Box.createHorizontalBox ();
      buttonRow.add (Box.createHorizontalStrut (20));
      buttonRow.add (closeButton);
      buttonRow.add (Box.createHorizontalGlue ());

      Box emptyBox = Box.createVerticalBox ();
      emptyBox.add (Box.createVerticalStrut ( 10));

      // Build a vertical grouping of the outer components
      Box outerBox = Box.createVerticalBox ();
      outerBox.setSize (400, 500);
      outerBox.add (infoBox);
      outerBox.add (Box.createVerticalGlue ());
      // The header is added separately because only a scroll pane wrapped directly around a JTable
      // shows its header automatically.
      outerBox.add (table.getTableHeader ());
      outerBox.add (table);
      outerBox.add (Box.createVerticalGlue ());
      outerBox.add (buttonRow);
      // Add the outer box to the frame
      JScrollPane scroll = new JScrollPane(outerBox);
      getContentPane().add(scroll, BorderLayout.CENTER);

      // pack sizes the frame to its content, but centerOnScreen then replaces that size, so the
      // final size comes from the screen dimensions.
      pack ();
      centerOnScreen ();
      setVisible (true);
   }

   /**
    * Filters and classifies the database selection. Each accepted printer is appended to all four
    * column vectors of tableModel, and a matching row vector is appended to rows. Every cell is
    * read from the column vectors through getValueAt, while setDataVector(rows, ...) gives
    * DefaultTableModel its row count, so both must gain exactly one entry per accepted printer.
    */
   public void loadPrinterRows ()
   {
      PrinterTree node;
      Vector rows = new Vector ();

      try
      {
         // Each element of the returned vector is cast to PrinterTree below.
         Vector selectedRoot = printerDataBase.getSelections (2);
         Enumeration e = selectedRoot.elements ();

         while (e.hasMoreElements ())
         {
            Vector rowData = new Vector ();

            node = (PrinterTree) e.nextElement ();
            // A printer is skipped if it is inactive, if property flag 3 is set, or if its code
            // level is below 2. Skipped nodes touch no vector and no counter.
            if (!printerDataBase.isActive (node))
               continue;
            if (node.getPrinterProperties ().hasFlag (3L))
               continue;
            if (node.getPrinterProperties ().getCodeLevel () < 2)
               continue;
            tableModel.getColumnVector (0).addElement (node);
            // Branch order matters here: a MAC match wins regardless of levels. A matched printer
            // with feature level 2 and code level 4 is therefore counted as a hardware upgrade,
            // not as notNeeded.
            if (isUpgradeCandidate (node))
            {
               tableModel.getColumnVector (1).addElement ("");
               tableModel.getColumnVector (2).addElement (messages.getString("needed"));
               tableModel.getColumnVector (3).addElement (messages.getString("10BaseT2"));

               rowData.addElement (node.getText ());
               rowData.addElement ("");
               rowData.addElement (messages.getString("needed"));
               rowData.addElement (messages.getString("10BaseT2"));
               needsUpgradeCount++;
            }
            else if (node.getPrinterProperties ().getFeatureLevel () < 3 &&
               node.getPrinterProperties ().getCodeLevel () >= 3)
            {
               tableModel.getColumnVector (1).addElement (messages.getString("notNeeded"));
               tableModel.getColumnVector (2).addElement (messages.getString("notNeeded"));
               tableModel.getColumnVector (3).addElement (messages.getString("upSoft2"));

               rowData.addElement (node.getText ());
               rowData.addElement (messages.getString("notNeeded2"));
               rowData.addElement (messages.getString("notNeeded"));
               rowData.addElement (messages.getString("upSoft2"));
               notNeededCount++;
            }
            else if (node.getPrinterProperties ().getCodeLevel () < 3 &&
               node.getPrinterProperties ().getFeatureLevel () >= 3)
            {
              tableModel.getColumnVector (1).addElement (messages.getString("needed"));
              tableModel.getColumnVector (2).addElement (messages.getString("notNeeded"));
              tableModel.getColumnVector (3).addElement (messages.getString("upSoft"));

              rowData.addElement (node.getText ());
              rowData.addElement (messages.getString("no"));
              rowData.addElement (messages.getString("notNeeded"));
              rowData.addElement ("");
              softUpgradeCount++;
            }
            else
            {
              tableModel.getColumnVector (1).addElement (messages.getString("needed"));
              tableModel.getColumnVector (2).addElement (messages.getString("notNeeded"));
              tableModel.getColumnVector (3).addElement (messages.getString("upSoft"));

              rowData.addElement (node.getText ());
              rowData.addElement (messages.getString("yes"));
              rowData.addElement (messages.getString("notNeeded"));
              rowData.addElement (messages.getString("upSoft"));
              softUpgradeCount++;
            }
            rows.addElement (rowData);
         }
         // The header vector serves as the column identifiers; cell values still come from the
         // overridden getValueAt.
         tableModel.setDataVector (rows, tableModel.getHeaders ());
         // If an exception occurs before this line, the check is skipped and hasRows keeps its
         // previous value.
         if (needsUpgradeCount + softUpgradeCount + notNeededCount == 0)
            hasRows = false;
      }
      catch (Exception e)
      {
         e.printStackTrace ();
      }
   }

   /**
    * The final size is 11/16 of the screen width and half of its height, centred. On a 1920x1080
    * screen that gives 1320x540, placed at (300, 270).
    */
   void centerOnScreen ()
   {
      Dimension dimScr = Toolkit.getDefaultToolkit().getScreenSize();
      setSize (dimScr.width * 11 / 16, dimScr.height * 8 / 16);
      Dimension dim = getSize();
      setLocation( (dimScr.width - dim.width)/2, (dimScr.height - dim.height)/2);
   }

   /**
    * ActionListener Interface
    */
   public void actionPerformed(ActionEvent e)
   {
      // Only the Close button registers this listener, so any other source is ignored.
      if (e.getSource() == closeButton)
      {
         closeWizard ();
      }
   }

   /**
    * Column indices shared by the column model, getColumnVector, getValueAt and setValueAt.
    */
   public static final int COL_PRINTER  = 0;
   public static final int COL_ACTION  = 1;
   public static final int COL_STATUS  = 2;
   public static final int COL_NOTES  = 3;

   /**
    * Assigns each column's minimum width by the order in which addColumn is called, not by the
    * column's model index: 150, then 100, 120 and 375. A fifth or later call matches no case and
    * never reaches super.addColumn, so that column is not shown. The counter is never reset, so
    * columns are expected to be added only once.
    */
   TableColumnModel columnModel = new DefaultTableColumnModel ()
   {
      int nextColumn = COL_PRINTER;

      public void addColumn(TableColumn tc)
      {
         switch (nextColumn)
         {
            case COL_PRINTER  :  tc.setMinWidth (150);
                                 super.addColumn (tc);
                                 break;
            case COL_ACTION   :  tc.setMinWidth (100);
                                 super.addColumn (tc);
                                 break;
            case COL_STATUS   :  tc.setMinWidth (120);
                                 super.addColumn (tc);
                                 break;
            case COL_NOTES    :  tc.setMinWidth (375);
                                 super.addColumn (tc);
                                 break;
         }
         nextColumn ++;
      }
   };
   
   // inner class to model the data
   class UpgradeTableModel extends DefaultTableModel
   {
      /**
       * Column data lives in four parallel vectors indexed by row: trees, column1Values,
       * column2Values and notes. Entry r of each vector describes the same printer, and headers
       * decides the column count.
       */
      Vector headers = new Vector ();
      Vector trees = new Vector ();
      // notes
      Vector notes = new Vector ();
      Vector column1Values = new Vector ();
      Vector column2Values = new Vector ();

      /**
       * The length of the softupgradeTableHeaders array sets the column count. With more than four
       * headers, getValueAt returns "" for the extra columns and columnModel does not show them.
       */
      public UpgradeTableModel ()
      {
         final String [] theHeaders = messages.getStringArray("softupgradeTableHeaders");
         for (int i = 0; i < theHeaders.length; i++)
            headers.addElement (theHeaders [i]);
      }

      /**
       * Counts the entries in trees rather than the rows held by DefaultTableModel.
       */
      public int size ()
      {
         return trees.size ();
      }

      public Vector     getTrees ()
      {
         return trees;
      }

      /**
       * Returns the live vector for columns 0 to 3, so callers append straight into the model. Any
       * other index gets a fresh empty vector, and anything added to it is lost.
       */
      public Vector getColumnVector (int column)
      {
         Vector rtnVect = new Vector ();

         switch (column)
         {
            case COL_PRINTER : rtnVect = trees; break;
            case COL_ACTION  : rtnVect = column1Values; break;
            case COL_STATUS  : rtnVect = column2Values; break;
            case COL_NOTES   : rtnVect = notes; break;
         }

         return rtnVect;
      }

      public Vector getHeaders ()
      {
         return headers;
      }

      public int getColumnCount()
      {
         return headers.size ();
      }

      public String getColumnName (int column)
      {
         return (String) headers.elementAt (column);
      }

      /**
       * Reads the value in row 0, so it needs at least one row; showWizard builds the table only
       * when hasRows is true.
       */
      public Class getColumnClass (int column)
      {
         return getValueAt (0, column).getClass ();
      }

      /**
       * Column 0 shows the display name from the printer's properties rather than the node itself;
       * out-of-range columns give an empty string.
       */
      public Object getValueAt (int row, int column)
      {
         switch (column)
         {
            case COL_PRINTER:  return ((PrinterTree) trees.elementAt (row)).getPrinterProperties ().getDisplayName ();
            case COL_ACTION :  return (String) column1Values.elementAt (row);
            case COL_STATUS :  return (String) column2Values.elementAt (row);
            case COL_NOTES  :  return (String) notes.elementAt (row);
            default    :  return "";
         }
      }

      /**
       * Writes go to the matching vector, then listeners are told about that one cell. Column 0
       * and unknown columns change nothing but still fire the update. Since isCellEditable is
       * always false, only code calls this method.
       */
      public void setValueAt (Object aValue, int row, int column)
      {
         int state = 0;

         switch (column)
         {
            case COL_ACTION  :   column1Values.setElementAt ((String) aValue, row);
                                 break;
            case COL_STATUS  :   column2Values.setElementAt ((String) aValue, row);
                                 break;
            case COL_NOTES   :   setNote ((String) aValue, row);
                                 break;
            default:
         }
         fireTableCellUpdated(row, column);
      }

      void setNote (String note, int row)
      {
         notes.setElementAt (note, row);
      }

      public boolean isCellEditable(int row, int col)
      {
         return false;
      }

      /**
       * Empties headers too, so getColumnCount returns 0 until headers are added again.
       */
      void clearAll ()
      {
         headers.clear ();
         trees.clear ();
         notes.clear ();
         column1Values.clear ();
         column2Values.clear ();
      }
   }
   
   /**
    * Matches only MAC addresses that begin with this fixed colon-separated prefix; an address
    * written with other separators does not match.
    */
   private boolean isUpgradeCandidate (PrinterTree tree)
   {
      return (tree.getPrinterProperties ().getMacAddress ().startsWith ("00:80:72:03"));
   }
   
   /**
    * closeWizard
    *
    *<code>closeWizard</code> flags a cancel request while busy
    *   and tells the parent that the wizard is closing.
    */
   public void closeWizard ()
   {
      // Both the window-close handler and the Close button call this. A close while busy is
      // recorded in cancelRequested, and the owner is notified in every case.
      if (busy)
         cancelRequested = true;
      parent.upgradeWizardClosed ();
   }

}
