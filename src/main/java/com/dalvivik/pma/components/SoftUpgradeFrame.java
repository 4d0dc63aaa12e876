/*
 * Builds and shows a read-only table of the printers that could gain features through a software
 * or hardware upgrade, plus counts of each kind and ordering instructions. The caller constructs
 * the frame and then calls init. init first asks the parent frame to refresh printer status, then
 * fills the nested table model in initDataModel. Only if at least one printer qualifies does it
 * build the table and lay out the window in FrameInit. The three counters and the upgradesNeeded
 * flag are written by initDataModel and read afterwards by init and FrameInit, so that order of
 * calls must hold.
 */
package com.dalvivik.pma.components;

import com.dalvivik.pma.pdb.PrinterDataBase;
import com.dalvivik.pma.pdb.PrinterTree;
import com.dalvivik.pma.pdb.PrinterTreeConstants;
import com.dalvivik.pma.products.ProductFrame;
import com.dalvivik.pma.util.ResourceHandler;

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

public class SoftUpgradeFrame extends JFrame implements PrinterTreeConstants, ActionListener {

	/**
	 * Source of the printer selections and of each printer's active state, read in initDataModel.
	 */
	private PrinterDataBase pdb = null;
	static final int TableEntries = 10;
	private javax.swing.JTable PrinterList;
	private JButton closeBtn;

	private JTextField neededUpgrades = new JTextField();
	private JTextField neededHardware = new JTextField();
	private JTextArea howToOrder = new JTextArea();
	private JTextArea howToOrder2 = new JTextArea();
	protected ResourceHandler resources;
	private ProductFrame parent;
	private UpgradeSetupModel upgradeDataModel;

	private int neededHarwareCount = 0;
	private int neededLevelCount = 0;
	private int neededSoftwareCount = 0;
	private boolean upgradesNeeded = true;
	/**
	 * Both flags are read or written only in closeUpgrade: fInterrupted is set when closing while
	 * fRunning is true.
	 */
	private volatile boolean fRunning = false;
	private volatile boolean fInterrupted = false;

	private static final String PENDING_USN = "00000000";
	
	public static final int PRINTER_COL = 0; // Specification of column ordering and column numbers
	public static final int SOFTCOMP_COL = 1;
	public static final int HARDCOMP_COL = 2;
	public static final int COMMENT_COL = 3;

	/**
	 * Sets minimum widths of 150, 100, 120 and 375 pixels by arrival order, not by model index.
	 * The counter is never reset, so only the first four columns ever added to this model are
	 * kept; any later addColumn call is dropped.
	 */
	TableColumnModel upgradeColumnModel = new DefaultTableColumnModel() // Minimum widths for each column
	{
		int column = 0;
		public void addColumn(TableColumn tc) {
			
			switch (column) {
				case PRINTER_COL:
					tc.setMinWidth(150);
				super.addColumn(tc);
					break;
				case SOFTCOMP_COL:
					tc.setMinWidth(100);
				super.addColumn(tc);
					break;
				case HARDCOMP_COL:
					tc.setMinWidth(120);
				super.addColumn(tc);
					break;
				case COMMENT_COL:
					tc.setMinWidth(375);
				super.addColumn(tc);
					break;
			}
			column++;
		}
	};




	/**
	 * Keeps each column in its own parallel Vector indexed by row. getValueAt and setValueAt read
	 * and write these vectors, but getRowCount is inherited from DefaultTableModel. The row count
	 * therefore comes from the data vector passed to setDataVector, which must have one entry per
	 * element of printerNodes.
	 */
	class UpgradeSetupModel extends DefaultTableModel  {

		Vector headers = new Vector();
		Vector printerNodes = new Vector();
		Vector comment = new Vector();
		Vector softwareLevel = new Vector();
		Vector XbaseT = new Vector();

		public UpgradeSetupModel()  {
			// Column names come from the resource array, so getColumnCount equals that array's
			// length.
			String[] headersArray = resources.getArray("softupgradeTableHeaders");
			for (int i=0;i<headersArray.length;i++) {
				headers.addElement(headersArray[i]);
			}

		}
		public int getNumberOfRows () {
			return printerNodes.size();
		}

		public Vector getPrinterNodes () {
			return printerNodes;
		}

		/**
		 * Returns the live vector, so callers append rows by adding to it directly. An unknown
		 * column yields a new empty vector, and anything added to it is lost.
		 */
		public Vector getVectorAt(int column)  {
			Vector columnVector = new Vector();

			switch (column) {
				case PRINTER_COL:
					columnVector = printerNodes;
					break;
				case SOFTCOMP_COL:
					columnVector = softwareLevel;
					break;
				case HARDCOMP_COL:
					columnVector = XbaseT;
					break;
				case COMMENT_COL:
					columnVector = comment;
					break;
			}
			return columnVector;
		}

		public Vector getHeaders () {
			return headers;
		}

		public int getColumnCount()
		{
			return headers.size();
		}

		public String getColumnName(int c) {
			return (String)headers.elementAt(c);
		}

		/**
		 * Takes the class from row 0, so the column type depends on the first row's value.
		 */
		public Class getColumnClass(int c) {
			return getValueAt(0,c).getClass();
		}

		public Object getValueAt(int row, int column) {

			switch (column) {
				case PRINTER_COL:
					// The printer column stores PrinterTree nodes and shows their property name
					// rather than the node itself.
					return ((PrinterTree)printerNodes.elementAt(row)).getPrinterProperties().getName();
				case SOFTCOMP_COL:
					return (String)softwareLevel.elementAt(row);
				case HARDCOMP_COL:
					return (String)XbaseT.elementAt(row);
				case COMMENT_COL:
					return (String)comment.elementAt(row);
			}
			return "";
		}

		/**
		 * The printer column is ignored here, but a cell-update event is still fired for it. Since
		 * isCellEditable is always false, only code can call this.
		 */
		public void setValueAt(Object value, int row, int column) {
			boolean update = false;
			switch (column) {
				case SOFTCOMP_COL:
					softwareLevel.setElementAt((String)value, row);
					break;
				case HARDCOMP_COL:
					XbaseT.setElementAt((String)value, row);

					break;
				case COMMENT_COL:
					setComment((String)value, row);
					break;
			}
			fireTableCellUpdated(row,column);

		}

		void setComment(String val, int row){
			comment.setElementAt(val, row);
		}

		public boolean isCellEditable(int row, int column) {
			return false;
		}

		/**
		 * Also empties headers, which drops getColumnCount to zero.
		 */
		void clear() {
			headers.clear();
			printerNodes.clear();
			comment.clear();
			softwareLevel.clear();
			XbaseT.clear();
		}
	}


	/**
	 * Only stores references and loads the resource bundle; no components are built until init
	 * runs. A missing bundle ends the whole JVM with exit code 1.
	 */
	public SoftUpgradeFrame(ProductFrame parent, PrinterDataBase pdb) {
		this.parent = parent;
		this.pdb = pdb;

		try  {
			resources = new ResourceHandler('e', "com.dalvivik.pma.resources.Snmp");

		} catch (MissingResourceException mre) {
			System.out.println("Resource file not found" + mre);
			System.exit(1);
		}
	}

	/**
	 * Returns false if the status refresh does not finish, if no printer needs an upgrade, or if
	 * any exception occurs while building. The frame is shown only when it returns true.
	 */
	public boolean init () {
		boolean upgradeFrameStarted = true;
		JOptionPane.showMessageDialog(null, "The Upgrade Wizard needs to update the status of your printers. \n\nThis may take a few moments to complete.\nPlease press the OK button to continue.","Printer Status Needs Updating",JOptionPane.INFORMATION_MESSAGE); 
        parent.setWait(true); 
        // The 30000 value is passed as the status-refresh limit. On failure the wait state is
        // cleared before returning so the parent is not left busy.
        if (!parent.UpdateStatus_actionPerformed(true, 30000)) {
        	// Status update did not complete in time
			JOptionPane.showMessageDialog(null, "The Upgrade Wizard could not update the status of all your printers.\nYou can try the Upgrade Wizard again or you can have your\nSystem Administrator look at your network to determine\nwhy it is responding so slowly.\n","Printer Status Could Not Be Updated",JOptionPane.ERROR_MESSAGE);
			parent.setWait(false);
			upgradeFrameStarted = false;
			return upgradeFrameStarted;
		}
		parent.setWait(false);
        try  {
			// Must exist before initDataModel, which appends into its column vectors.
			upgradeDataModel = new UpgradeSetupModel();
			initDataModel();

			if (upgradesNeeded)  {
				// With an explicit column model JTable does not create columns on its own, so the
				// next call fills upgradeColumnModel from the model's four headers.
				PrinterList = new javax.swing.JTable(upgradeDataModel, upgradeColumnModel);
				PrinterList.createDefaultColumnsFromModel();

				setTitle(resources.getTitle("upgradeWizard"));
				setResizable(false);	// not resizable
				setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
				addNotify();
				// Window closing goes through closeUpgrade, the same path as the Close button, so
				// the parent is told in both cases.
				addWindowListener(new WindowAdapter()  {
					public void windowClosing(WindowEvent e)  {
						closeUpgrade();
					}
				});

				FrameInit();
			}
			else  {
				//Shows message that no printers need to be upgraded
				JOptionPane.showMessageDialog( null, "The Upgrade Wizard has not located any printers that \n require software upgrades to access all PMU features.\n If you feel that this is incorrect, we suggest that\nyou close the Update Wizard, highlight the top\n folder and click Update Status from the Status\n menu to perform a status update. Then retry\n the Upgrade Wizard.","No Upgrades Necessary", JOptionPane.WARNING_MESSAGE);
				upgradeFrameStarted = false;
			}
        } catch (Exception e) {
			e.printStackTrace();
			upgradeFrameStarted = false;
		}
		return upgradeFrameStarted;
	}

	/**
	 * Relies on PrinterList and the counters having been set by init and initDataModel.
	 */
	void FrameInit()  {
   	    // Set the frame size
		this.setSize(400, 550);
		neededUpgrades.setColumns(0);
		// The placeholder "12345" sizes the field to five characters; that preferred size is then
		// frozen before the real count replaces the text.
		neededUpgrades.setText("12345");
		neededUpgrades.setFont(new Font("Helvetica", Font.PLAIN, 12));
		neededUpgrades.setPreferredSize(neededUpgrades.getPreferredSize());
		neededUpgrades.setMaximumSize(new java.awt.Dimension(300, 30));
		neededUpgrades.setText(Integer.toString(neededLevelCount));
		neededUpgrades.setEditable(false);

		neededHardware.setColumns(0);
		neededHardware.setText("12345");
		neededHardware.setFont(new Font("Helvetica", Font.PLAIN, 12));
		neededHardware.setPreferredSize(neededHardware.getPreferredSize());
		neededHardware.setMaximumSize(new java.awt.Dimension(300, 30));
		neededHardware.setText(Integer.toString(neededHarwareCount));
		neededHardware.setEditable(false);

		Box authorizationBox = Box.createHorizontalBox();
		JLabel lblAuthorizationLevel = new JLabel(resources.getLabel("upgradesRequired"));
		authorizationBox.add(Box.createHorizontalStrut(15));
		authorizationBox.add(lblAuthorizationLevel);
		authorizationBox.add(Box.createHorizontalStrut(87));
		authorizationBox.add(neededUpgrades);
		authorizationBox.add(Box.createHorizontalGlue());

		Box hardwareCountBox = Box.createHorizontalBox();
		JLabel lblHardwareCount = new JLabel(resources.getLabel("hardUpgradesRequired"));
		hardwareCountBox.add(Box.createHorizontalStrut(15));
		hardwareCountBox.add(lblHardwareCount);
		hardwareCountBox.add(Box.createHorizontalStrut(25));
		hardwareCountBox.add(neededHardware);
		hardwareCountBox.add(Box.createHorizontalGlue());

		howToOrder.setColumns(0);
		howToOrder.setText("How to Order Upgrades: \n\nOnce you have identified the number of printers on \nyour system which could be upgraded to support the \nnew functions within the latest release of Contoso's \nPrinter Management Utility, please contact your Contoso \nSales Representative, or your authorized \nContoso reseller for information on how to upgrade.\n");
		howToOrder.setFont(new Font("Helvetica", Font.PLAIN, 12));
		howToOrder.setPreferredSize(howToOrder.getPreferredSize());
		howToOrder.setMaximumSize(new java.awt.Dimension(100, 150));
		howToOrder.setEditable(false);

		howToOrder2.setColumns(0);
		howToOrder2.setText("Or you may contact Contoso directly at: \n\nContoso \nCustomer Support \nDepartment 100, Building 1 \nP.O. Box 0000\nAnytown, XX 00000 \n\nFax: (555) 555-0100 ");
		howToOrder2.setFont(new Font("Helvetica", Font.PLAIN, 12));
		howToOrder2.setPreferredSize(howToOrder2.getPreferredSize());
		howToOrder2.setMaximumSize(new java.awt.Dimension(200, 150));
		howToOrder2.setEditable(false);

		Box howToOrderBox = Box.createHorizontalBox();
		// Giving the text areas the box background makes them look like labels rather than input
		// fields.
		howToOrder.setBackground(howToOrderBox.getBackground());
		howToOrder2.setBackground(howToOrderBox.getBackground());

		howToOrderBox.add(Box.createHorizontalStrut(15));
		howToOrderBox.add(howToOrder);
		howToOrderBox.add(Box.createHorizontalGlue());

		Box vMainBox = Box.createVerticalBox();
		vMainBox.add(authorizationBox);
		vMainBox.add(hardwareCountBox);
		vMainBox.add(howToOrderBox);
		vMainBox.add(Box.createVerticalGlue());

		closeBtn = new JButton(resources.getLabel("close"));
		closeBtn.addActionListener(this);

		Box buttonPanelBox = Box.createHorizontalBox();
		buttonPanelBox.add(Box.createHorizontalStrut(20));
		buttonPanelBox.add(closeBtn);
		buttonPanelBox.add(Box.createHorizontalGlue());

		Box vSpaceBox = Box.createVerticalBox();
		vSpaceBox.add(Box.createVerticalStrut(10));

		Box vWindowBox = Box.createVerticalBox();
		vWindowBox.setSize(400, 500);
		vWindowBox.add(vMainBox);
		vWindowBox.add(Box.createVerticalGlue());
		// The table is not the direct view of a JScrollPane, so its header is not installed
		// automatically and must be added as a separate component above it.
		vWindowBox.add(PrinterList.getTableHeader());
		vWindowBox.add(PrinterList);
		vWindowBox.add(Box.createVerticalGlue());
		vWindowBox.add(buttonPanelBox);

		JScrollPane windowScrollPane = new JScrollPane(vWindowBox);
		this.getContentPane().add(windowScrollPane, BorderLayout.CENTER);

		// Show this frame in the center of the screen
		this.pack();
		this.setGeometry();
		this.setVisible(true);
	}

	/**
	 * Keeps only printers that are active, not compatible at level 3, and whose second
	 * compatibility level is at least 2. Each kept printer goes into exactly one category, tested
	 * in order. Printers matching the MAC prefix count as hardware upgrades. Otherwise, level0
	 * below 3 with level1 at least 3 counts as software, and every remaining case counts toward
	 * neededLevelCount. For example, level0 2 and level1 3 counts as software, while level0 3 and
	 * level1 2, or both at 2, count as level upgrades.
	 */
	public void initDataModel () {
		PrinterTree printerNode;
		Enumeration printers;
		Vector item;
		// One entry per kept printer. Its size supplies the model's row count, while the displayed
		// cells come from the parallel vectors filled alongside it.
		Vector rows = new Vector();
		try  {
			printers = pdb.getSelections(2).elements();

			while (printers.hasMoreElements())  {
				item = new Vector();
				printerNode = (PrinterTree)printers.nextElement();
				if (pdb.isActive(printerNode) && !printerNode.getPrinterProperties().isCompatible(3) && (printerNode.getPrinterProperties().getCompatibilityLevel1() >= 2))  {
					upgradeDataModel.getVectorAt(PRINTER_COL).addElement(printerNode);

					if (is10BaseT(printerNode)) {
	 					upgradeDataModel.getVectorAt(SOFTCOMP_COL).addElement("");
						upgradeDataModel.getVectorAt(HARDCOMP_COL).addElement(resources.getLabel("needed") );
						upgradeDataModel.getVectorAt(COMMENT_COL).addElement(resources.getLabel("10BaseT2"));
						item.addElement(printerNode.getText());
						item.addElement("");
						item.addElement(resources.getLabel("needed"));
						item.addElement(resources.getLabel("10BaseT2"));
						neededHarwareCount++;
					} 
		 			else if (printerNode.getPrinterProperties().getCompatibilityLevel0() < 3 && printerNode.getPrinterProperties().getCompatibilityLevel1() >= 3)	{
	 					upgradeDataModel.getVectorAt(SOFTCOMP_COL).addElement(resources.getLabel("notNeeded"));
						upgradeDataModel.getVectorAt(HARDCOMP_COL).addElement(resources.getLabel("notNeeded"));
						upgradeDataModel.getVectorAt(COMMENT_COL).addElement(resources.getLabel("upSoft2"));
						item.addElement(printerNode.getText());
						item.addElement(resources.getLabel("notNeeded2"));
						item.addElement(resources.getLabel("notNeeded"));
						item.addElement(resources.getLabel("upSoft2"));
						// This count feeds only the upgradesNeeded test below; neither text field
						// shows it.
						neededSoftwareCount++;
					}
		 			else if (printerNode.getPrinterProperties().getCompatibilityLevel1() < 3 && printerNode.getPrinterProperties().getCompatibilityLevel0() >= 3)	{
	 					upgradeDataModel.getVectorAt(SOFTCOMP_COL).addElement(resources.getLabel("needed"));
						upgradeDataModel.getVectorAt(HARDCOMP_COL).addElement(resources.getLabel("notNeeded"));
						upgradeDataModel.getVectorAt(COMMENT_COL).addElement(resources.getLabel("upSoft"));
						item.addElement(printerNode.getText());
						item.addElement(resources.getLabel("no"));
						item.addElement(resources.getLabel("notNeeded"));
						item.addElement("");
						neededLevelCount++;
					}

					else {
	 					upgradeDataModel.getVectorAt(SOFTCOMP_COL).addElement(resources.getLabel("needed"));
						upgradeDataModel.getVectorAt(HARDCOMP_COL).addElement(resources.getLabel("notNeeded"));
						upgradeDataModel.getVectorAt(COMMENT_COL).addElement(resources.getLabel("upSoft"));
						item.addElement(printerNode.getText());
						item.addElement(resources.getLabel("yes"));
						item.addElement(resources.getLabel("notNeeded"));
						item.addElement(resources.getLabel("upSoft"));
						neededLevelCount++;
					}
					rows.addElement(item);
				}
			}

			// Sets the row count to rows.size() and fires a structure change. The headers vector
			// becomes the model's column identifiers.
			upgradeDataModel.setDataVector(rows, upgradeDataModel.getHeaders());

			// With all three counters at zero, init shows the no-upgrades message instead of the
			// frame.
			if (neededHarwareCount+neededLevelCount+neededSoftwareCount == 0)
				upgradesNeeded = false;
		} catch (Exception e) { e.printStackTrace();}
	}

    /**
     * set the geometry of upgrade frame
     */
	void setGeometry( )	{
		Dimension	screenSize	= Toolkit.getDefaultToolkit().getScreenSize();

		// Set the frame size
		this.setSize( screenSize.width * 11/16 , screenSize.height * 8/16 );

		// put this frame in the center of the screen
		Dimension frameSize = this.getSize();
		this.setLocation((screenSize.width - frameSize.width) / 2, (screenSize.height - frameSize.height) / 2);
	}

    public void actionPerformed(ActionEvent e) {
        Object source = e.getSource();
        // Only the Close button is registered with this listener, so other sources are ignored.
        if (source == closeBtn) {
			closeUpgrade();
        }
    }

	private boolean is10BaseT(PrinterTree printer) {
		// A MAC address beginning with this exact colon-separated prefix puts the printer in the
		// hardware-upgrade category.
		return printer.getPrinterProperties().getMACAddress().startsWith("00:80:72:03");
	}
	
	public void closeUpgrade() {
		if (fRunning){
			fInterrupted = true;
		}
		// The parent frame handles closing this window, so this method does not dispose it
		// directly.
		parent.closeSoftUpgradeFrame();
	}

}
